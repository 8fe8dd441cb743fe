package com.evtera;

/**
  * Client interface to the EvteRa server.
  *
  * @see TipcConn
  *
  */

public interface TipcSrv extends TipcConnClient
{
    /**
     * The DISCONNECT_ and plain GMD_/WARM sets use the same numbers 0 to 2.
     */
    short DISCONNECT_GMD_FAILURE = 0;
    short DISCONNECT_WARM = 1;
    short DISCONNECT_GMD_SUCCESS = 2;

    short GMD_FAILURE = 0;
    short WARM = 1;
    short GMD_SUCCESS = 2;

    /**
     * Values returned by getConnStatusEx.
     */
    int CONN_NONE = 0;
    int CONN_WARM = 1;
    int CONN_FULL = 2;

    int LOG_DATA = 0;
    int LOG_STATUS = 1;
    int LOG_INTERNAL = 2;

    int SUBEX_TYPE_NONE = 0;
    int SUBEX_TYPE_CACHE = 1;

    /**
     * Bit flags, so they may be combined with bitwise OR.
     */
    int SUBEX_CACHE_FLAG_INITIAL_LOAD = 0x0001;
    int SUBEX_CACHE_FLAG_LATEST_MSG = 0x0002;

    public boolean create(int capabilities, byte[] panelTitle) throws TipcException;

    boolean create() throws TipcException;

    boolean create(int capabilities) throws TipcException;

    void destroy(int capabilities) throws TipcException;

    /**
      * Send a message.
      *
      */
    void send(TipcMsg msg) throws TipcException;

    /**
      * Send a remote procedure call message and return the reply.
      *
      */
    TipcMsg sendRpc(TipcMsg msg, double waitTime) throws TipcException;

    /**
      * Flush outgoing messages.
      *
      */
    void flush() throws TipcException;

    /**
      * Check an I/O source, waiting up to waitTime.
      *
      */
    boolean check(int ioSource, double waitTime) throws TipcException;

    /**
      * Return the next message, waiting up to waitTime.
      *
      */
    TipcMsg next(double waitTime) throws TipcException;

    /**
      * Delete a message from the server's Guaranteed Message Delivery (GMD)
      * list.
      *
      */
    void gmdMsgServerDelete(TipcMsg msg) throws TipcException;

    /**
      * Request the Guaranteed Message Delivery (GMD) status of a message.
      *
      */
    void gmdMsgStatus(TipcMsg msg) throws TipcException;


    /**
      * Return true if connected to the server.
      *
      */
    boolean getConnStatus();

    /**
      * Return the connection status (CONN_NONE, CONN_WARM or CONN_FULL).
      *
      */
    int getConnStatusEx();

    /**
     * Unlike getConnStatus, this may throw TipcException.
     */
    boolean isRunning() throws TipcException;

    /**
      * Return true if subscribed to the subject.
      *
      */
    boolean getSubjectSubscribe(String subject);
    
    /**
      * Return true if subscribed to the subject with load balancing.
      *
      */
    boolean getSubjectLb(String subject) throws TipcException;


    /**
      * Return the logical connection name of the current server.
      *
      */
    String getServerLCN();

    /**
      * Return the name of the current server.
      *
      */
    String getServerName();

    /**
      * Return the unique subject of this client.
      *
      */
    String getUniqueSubject();

    /**
      * This method returns a list of all subscribed subjects.
      *
      */
    String[] getSubscribedList();

    /**
      * Set the subscription to a subject, with extra settings.
      *
      */
    void setSubjectSubscribeEx(String subject, boolean remote,
	    int reliability, int qlength, Object userData)
      throws TipcException;

    /**
      * Set the subscription to a subject.
      *
      */
    void setSubjectSubscribe(String subject, boolean remote)
    throws TipcException;

    /**
      * Set the load balanced subscription to a subject.
      *
      */
    void setSubjectSubscribeLb(String subject, boolean active, 
	    boolean callback)
      throws TipcException;

    /**
      * Add a create callback.
      *
      */
    TipcCb addCreateCb(TipcCreateCb cb, Object arg);

    /**
      * Add a create callback.
      *
      */
    TipcCb addCreateCb(TipcCreateCb cb, short closure, Object arg);

    /**
      * Look up a create callback.
      *
      */
    TipcCb lookupCreateCb(TipcCreateCb cb, Object arg)
    throws TipcException;

    /**
      * Add a process callback.
      *
      */
    TipcCb addProcessCb(TipcProcessCb cb, TipcMt mt, String subject,
	    Object arg);

    /**
      * Add a process callback.
      *
      */
    TipcCb addProcessCb(TipcProcessCb cb, TipcMt mt, String subject,
	    short closure, Object arg);

    /**
      * Add a process callback.
      *
      */
    TipcCb addProcessCb(TipcProcessCb cb, String subject, Object arg);

    /**
      * Add a process callback.
      *
      */
    TipcCb addProcessCb(TipcProcessCb cb, String subject, short closure,
	    Object arg);

    /**
      * Look up a process callback.
      *
      */
    TipcCb lookupProcessCb(TipcProcessCb cb, TipcMt mt,
	    String subject, Object arg) throws TipcException;

    /**
      * Look up a process callback.
      *
      */
    TipcCb lookupProcessCb(TipcProcessCb cb, String subject, Object arg)
    throws TipcException;

    /**
      * Add a destroy callback.
      * 
      */
    TipcCb addDestroyCb(TipcDestroyCb cb, Object arg);

    /**
      * Add a destroy callback.
      *
      */
    TipcCb addDestroyCb(TipcDestroyCb cb, short closure,
	    Object arg);

    /**
      * Look up a destroy callback.
      *
      */
    TipcCb lookupDestroyCb(TipcDestroyCb cb, Object arg)
    throws TipcException;

    /**
     * Takes the handle returned by addCreateCb.
     */
    void removeCreateCb(TipcCb cb) throws TipcException;

    /**
     * Takes the handle returned by addDestroyCb.
     */
    void removeDestroyCb(TipcCb cb) throws TipcException;

    /**
     * Same as the int form but names the message type by object.
     */
    void logAddMt(int stage, TipcMt mt) throws TipcException;

    /**
      * Configure whether to log messages.
      *
      */
    void logAddMt(int stage, int mt) throws TipcException;

    void logRemoveMt(int stage, TipcMt mt)
    throws TipcException;

    /**
      * Configure whether to log messages.
      *
      */
    void logRemoveMt(int stage, int mt) throws TipcException;

    /**
     * Returns the default error callback.
     *
     */
    TipcCb getDefaultErrorCb();

    /**
     * Set the username and password for this client.
     */
    void setUsernamePassword(String username, String password)
	throws TipcException;
}
