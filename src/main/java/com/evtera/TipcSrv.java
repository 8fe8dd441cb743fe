package com.evtera;

/** Interface for a server connection service (client). Contains
  * top level service functions such as creating and destroying, as
  * well as registering message callbacks.
  * A service object can call <code>add..Cb</code>
  * (something like, <code>addProcessCb</code>) to register a message callback.
  * To send messages, call <code>send(TipcMsg)</code>. To deliver messages
  * to the registered callbacks, call <code>check(int, double)</code>,
  * <code>next(double)</code> or <code>flush()</code>.
  */

public interface TipcSrv extends TipcConnClient {

    /** destroy flag
      * @see #DISCONNECT_GMD_SUCCESS
      * @see #DISCONNECT_WARM
      * @see #destroy(int)
      */

    public static final short DISCONNECT_GMD_FAILURE = (short)0;

    /** destroy flag
      * @see #DISCONNECT_GMD_FAILURE
      * @see #DISCONNECT_GMD_SUCCESS
      * @see #destroy(int)
      */

    public static final short DISCONNECT_WARM = (short)1;

    /** destroy flag
      * @see #DISCONNECT_GMD_FAILURE
      * @see #DISCONNECT_WARM
      * @see #destroy(int)
      */

    public static final short DISCONNECT_GMD_SUCCESS = (short)2;

    /** none state, not connected to any server
      */

    public static final int CONN_NONE = 0;

    /** warm state
      */

    public static final int CONN_WARM = 1;

    /** full state, connected to a server
      */

    public static final int CONN_FULL = 2;

    /** Creates the service.
      * @return <code>true</code> if the service is created successfully, <code>false</code> otherwise
      */

    public boolean create() throws TipcException;


    /** Creates the service with the given connection mode.
      * @param mode connection mode
      */

    public boolean create(int mode) throws TipcException;


    /** Destroys the service.
      * @param destroy_flag one of the destroy flags
      */

    public void destroy(int destroy_flag) throws TipcException;


    /** Waits for a message to be received or for a timeout.
      * @param timeout - maximum time to wait for incoming message
      * @return message available or null
      * @see #check
      */

    public TipcMsg next(double timeout) throws TipcException;


    /** Checks for messages.
      * @param flags - check flags
      * @param timeout - maximum time to wait for incoming message
      * @return boolean status if the check was successful
      * @see #flush
      * @see #next
      */

    public boolean check(int flags, double timeout) throws TipcException;


    /** Sends a message from this service.
      */

    public void send(TipcMsg msg) throws TipcException;


    /** Flushes outgoing messages.
      * @see #check(int, double)
      */

    public void flush() throws TipcException;

    /** Gets the connection status for this Server.
      */

    public boolean getConnStatus();


    /** Checks if the service is running.
      */

    public boolean isRunning() throws TipcException;


    /** Check if the given subject exists in the current subscription
      * list.
      * @param subject subject string to check
      * @see #getSubjectLb
      */

    public boolean getSubjectSubscribe(String subject);


    /** Check if the given subject is load balanced in the current
      * subscription list.
      * @param subject subject string to check
      * @see #getSubjectSubscribe
      */

    public boolean getSubjectLb(String subject) throws TipcException;


    /** To get the Server Logical Connection Name (LCN) for this Server
      * @return a String which is the LCN
      */

    public String getServerLCN();


    /** To get the name of the server connected to this TipcSrv.
      * @return a String which is the server's name
      */

    public String getServerName();


    /**
      * Gets the unique subject which this TipcSrv service owns.
      * @return a <code>String</code> which is the unique subject
      */

    public String  getUniqueSubject();


    /** To get the list of subject strings that the client is subscribed to
      * @return a String[] of subjects
      */

    public String[]  getSubscribedList();


    /** To set the subscribed status of the given subject.
      *
      * @param subject subject string to change subscription
      * @param isSubscribed to add a subscription or remove a subscription
      * @see #setSubjectSubscribeLb(String,boolean,boolean)
      */

    public void setSubjectSubscribe(String subject, boolean isSubscribed) throws TipcException;


    /** To set the subscription status and load balancing status of the given subject.
      *
      * @param subject subject string to change subscription
      * @param isSubscribed to add a subscription or remove a subscription
      * @param isLoadBalanced to flag whether the subject is load balanced or not
      * @see #setSubjectSubscribe
      */


    public void setSubjectSubscribeLb(String subject, boolean isSubscribed, boolean isLoadBalanced)
        throws TipcException;

    /** Deletes a guaranteed message on the server.
      */

    public void gmdMsgServerDelete(TipcMsg msg) throws TipcException;


    /** Initialize the service to use guaranteed
      * message delivery.
      * @return <code>true</code> if gmd is initialized
      */

    public boolean subjectGmdInit() throws TipcException;


    /** Initialize the service to use load
      * balanced message delivery.
      * @return <code>true</code> if load balancing is initialized
      */

    public boolean subjectLbInit() throws TipcException;

    /**
     * Returns a TipcCb handle of the type that removeCreateCb takes.
     */
    public TipcCb addCreateCb(TipcCreateCb cb, Object arg);

    /**
     * Same as the overload above, with an explicit short priority.
     */
    public TipcCb addCreateCb(TipcCreateCb cb, short pri, Object arg);

    /**
     * Takes the same callback and argument as addCreateCb, without the priority.
     */
    public TipcCb lookupCreateCb(TipcCreateCb cb, Object arg) throws TipcException;

    /**
     * Registers a process callback for one message type on one subject.
     */
    public TipcCb addProcessCb(TipcProcessCb cb, TipcMt mt, String subject, Object arg);

    /**
     * Same as the overload above, with an explicit short priority.
     */
    public TipcCb addProcessCb(TipcProcessCb cb, TipcMt mt, String subject, short pri, Object arg);

    /**
     * Registers a process callback on a subject without naming a message type.
     */
    public TipcCb addProcessCb(TipcProcessCb cb, String subject, Object arg);

    /**
     * Same as the overload above, with an explicit short priority.
     */
    public TipcCb addProcessCb(TipcProcessCb cb, String subject, short pri, Object arg);

    /**
     * Takes the same callback, message type, subject and argument as addProcessCb, without the
     * priority.
     */
    public TipcCb lookupProcessCb(TipcProcessCb cb, TipcMt mt, String subject, Object arg) throws TipcException;

    /**
     * Matches the addProcessCb overloads that take no message type.
     */
    public TipcCb lookupProcessCb(TipcProcessCb cb, String subject, Object arg) throws TipcException;

    /**
     * Returns a TipcCb handle of the type that removeDestroyCb takes.
     */
    public TipcCb addDestroyCb(TipcDestroyCb cb, Object arg);

    /**
     * Same as the overload above, with an explicit short priority.
     */
    public TipcCb addDestroyCb(TipcDestroyCb cb, short pri, Object arg);

    /**
     * Takes the same callback and argument as addDestroyCb, without the priority.
     */
    public TipcCb lookupDestroyCb(TipcDestroyCb cb, Object arg) throws TipcException;

    /**
     * Takes the handle returned by addCreateCb or lookupCreateCb.
     */
    public void removeCreateCb(TipcCb cb) throws TipcException;

    /**
     * Takes the handle returned by addDestroyCb or lookupDestroyCb.
     */
    public void removeDestroyCb(TipcCb cb) throws TipcException;

}
