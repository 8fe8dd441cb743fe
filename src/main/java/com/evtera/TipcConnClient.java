package com.evtera;

/**
 * Client side of a TIPC connection. TipcDefs.TIMEOUT_FOREVER is documented for setTimeout() and
 * TipcDefs.NO_AUTO_FLUSH for setAutoFlushSize().
 */
public interface TipcConnClient
{
    /** 
     * Enums for timeout kinds.
     * 
     * <br>Method: setTimeout()
     * <p>Sets timeout to be used in future delivery related methods.
     * 
     * TIMEOUT_READ Specifies the period of time that a TIPC connection read may block.
     *
     * TIMEOUT_WRITE Specifies the period of time that a TIPC connection write may block.
     *
     * TIMEOUT_KEEP_ALIVE Specifies the period of time prior to sending a keep alive packet on a TIPC connection.
     *
     * TIMEOUT_DELIVERY Specifies the period of time allowed for the Server to receive an RPC request.
     *
     */
    public static final byte TIMEOUT_READ     = 0;
    
    /**
     * Timeout kinds are bytes, but setTimeout() and getTimeout() take an int, so these widen
     * without a cast.
     */
    public static final byte TIMEOUT_WRITE    = 1;

    public static final byte TIMEOUT_KEEP_ALIVE   = 2;

    /**
     * The four timeout kinds run 0 to 3 with no gaps.
     */
    public static final byte TIMEOUT_DELIVERY = 3;

    /**
     * Error codes are ints and are separate from the byte timeout kinds.
     */
    public static final int ERROR_TIMEOUT = 9;

    
    /* ERROR_FAILURE_DETECTED - This error indicates that a failure of the remote
     * side of the connection was detected.
     */
    public static final int ERROR_FAILURE_DETECTED = 514;


    /** 
     * <br>Method: check()
     * <p>This routine allows the user an opportunity to wait for data or for place to write data.
     * 
     */
     public boolean check(int ioCheck, double timeout) throws TipcException; 

    /** 
     * <br>Method: destroy()
     * <p>This routine destroys the connection.
     */
     public void destroy() throws TipcException; 

    public boolean keepAlive() throws TipcException;
    public void flush() throws TipcException;

    /** 
     * <br>Method: getArch()
     * <p>This routine gets the Client Byte architecture.
     */
     public String getArch();

    /** 
     * <br>Method: getAutoFlushSize()
     * <p>This routine returns the Client auto flush size.
     */
     public int getAutoFlushSize();

    /** 
     * <br>Method: getBlockMode()
     * <p>This routine returns a flag that tells if block mode operations are on or off.
     */
     public boolean getBlockMode();

    /** 
     * <br>Method: getGmdNumPending()
     * <p>This routine allows the user to get the number of GMD messages pending acknowledgment.
     */
     public int getGmdNumPending();

    /** 
     * <br>Method: getNode()
     * <p>This routine allows the user to get the node name associated with a Client session.
     */
     public String getNode();

    /** 
     * <br>Method: getNumQueued()
     * <p>This routine returns the number of messages queued but not written to the socket.
     */
     public int getNumQueued();

    /** 
     * <br>Method: getTimeout()
     * <p>This routine allows the user to get the timeout values.
     */
     public double getTimeout(int timeoutKind) throws TipcException; 

    /** 
     * <br>Method: getUniqueSubject()
     * <p>This routine allows a program to get a uniquely generated String.
     */
     public String getUniqueSubject();

    /** 
     * <br>Method: getUser()
     * <p>This routine allows the user to get the user name associated with a Client session.
     */
     public String getUser();

    /** 
     * <br>Method: setAutoFlushSize()
     * <p>This routine allows the user to set the client auto flush size.
     */
     public void setAutoFlushSize(int autoFlushSize) throws TipcException; 

    /** 
     * <br>Method: setBlockMode()
     * <p>This routine allows the user to set the block mode.
     */
     public void setBlockMode(boolean on);

    /** 
     * <br>Method: setTimeout()
     * <p>This routine sets the timeout.
     */
     public void setTimeout(int timeoutKind, double newTimeout) throws TipcException; 

    /** 
     * <br>Method: addDefaultCb()
     * <p>This routine adds a default callback to the default callback list.
     */
     public TipcCb addDefaultCb(TipcDefaultCb defaultCb, Object arg);

    /** 
     * <br>Method: addDefaultCb()
     * <p>This routine adds a default callback with a Priority to the default callback list.
     */
     public TipcCb addDefaultCb(TipcDefaultCb defaultCb, short priority ,Object arg);
    /** 
     * <br>Method: addProcessCb()
     * <p>This routine adds a Process callback for a particular message type to the Process callback list.
     */
     public TipcCb addProcessCb(TipcProcessCb processCb, TipcMt type, Object arg);
     /**
      * Priority overloads take a short. TipcCb stores it as an int and sorts higher priorities
      * first.
      */
     public TipcCb addProcessCb(TipcProcessCb processCb, TipcMt type, short priority, Object arg);
     /**
      * Overloads taking a numeric type ID declare TipcException, unlike the TipcMt forms.
      */
     public TipcCb addProcessCb(TipcProcessCb processCb, int typeID, Object arg) throws TipcException;
     /**
      * Each add returns the TipcCb that the matching remove method takes.
      */
     public TipcCb addProcessCb(TipcProcessCb processCb, int typeID, short priority, Object arg) throws TipcException;

    /** 
     * <br>Method: addErrorCb()
     * <p>This routine adds an Error callback to the Error callback list.
     */
     public TipcCb addErrorCb(TipcErrorCb errorCb, Object arg);
     /**
      * Short priority as for process callbacks. The returned TipcCb is what removeErrorCb() takes.
      */
     public TipcCb addErrorCb(TipcErrorCb errorCb, short priority, Object arg);
    /** 
     * <br>Method: addReadCb()
     * <p>This routine adds a Read callback to the Read callback list.
     */
     public TipcCb addReadCb(TipcReadCb readCb, Object arg);
     /**
      * The returned TipcCb is what removeReadCb() takes.
      */
     public TipcCb addReadCb(TipcReadCb readCb, short priority, Object arg);

    /** 
     * <br>Method: addWriteCb()
     * <p>This routine adds a Write callback to the Write callback list.
     */
     public TipcCb addWriteCb(TipcWriteCb writeCb, Object arg);
     /**
      * The returned TipcCb is what removeWriteCb() takes.
      */
     public TipcCb addWriteCb(TipcWriteCb writeCb, short priority, Object arg);

    /** 
     * <br>Method: lookupDefaultCb()
     * <p>This routine looks for the default callback on the default callback list.
     */
     public TipcCb lookupDefaultCb(TipcDefaultCb defaultCb, Object arg) throws TipcException;

    /** 
     * <br>Method: lookupProcessCb()
     * <p>This routine looks for the process callback on the process callback list for a given process type.
     */
     public TipcCb lookupProcessCb(TipcProcessCb processCb, TipcMt type, Object arg) throws TipcException;
     /**
      * Numeric type ID form of the lookup above.
      */
     public TipcCb lookupProcessCb(TipcProcessCb processCb, int typeId, Object arg) throws TipcException;

    /** 
     * <br>Method: lookupErrorCb()
     * <p>This routine looks for the error callback on the error callback list.
     */
     public TipcCb lookupErrorCb(TipcErrorCb errorCb, Object arg) throws TipcException;

    /** 
     * <br>Method: lookupReadCb()
     * <p>This routine looks for the Read callback on the Read callback list.
     */
     public TipcCb lookupReadCb(TipcReadCb readCb, Object arg) throws TipcException;

    /** 
     * <br>Method: lookupWriteCb()
     * <p>This routine looks for a Write callback on the Write callback list.
     */
     public TipcCb lookupWriteCb(TipcWriteCb writeCb, Object arg) throws TipcException;

    /** 
     * <br>Method: removeDefaultCb()
     * <p>This routine removes a default callback from the default callback list.
     */
     public void removeDefaultCb(TipcCb cb) throws TipcException; 

    /** 
     * <br>Method: removeProcessCb()
     * <p>This routine removes a process callback from the process callback list.
     */
     public void removeProcessCb(TipcCb cb) throws TipcException; 

    /** 
     * <br>Method: removeErrorCb()
     * <p>This routine removes a Error callback from the Error callback list.
     */
     public void removeErrorCb(TipcCb cb) throws TipcException; 

    /** 
     * <br>Method: removeReadCb()
     * <p>This routine removes a Read callback from the Read callback list.
     */
     public void removeReadCb(TipcCb cb) throws TipcException; 

    /** 
     * <br>Method: removeWriteCb()
     * <p>This routine removes a Write callback from the Write callback list.
     */
     public void removeWriteCb(TipcCb cb) throws TipcException; 

    /** 
     * <br>Method: getDefaultGmdFailureCb()
     * <p>This routine allows the user to get the default callback used for delivery failure.
     */
     public TipcCb getDefaultGmdFailureCb();
    /** 
     * <br>Method: send()
     * <p>This routine writes a TIPC message to the output buffer of the client.
     */
     public void send(TipcMsg msg) throws TipcException; 

    /** 
     * <br>Method: sendRpc()
     * <p>This routine writes a TIPC message to the output buffer of the client and waits for a response from the Server.
     */
     public TipcMsg sendRpc(TipcMsg msg, double timeout) throws TipcException; 

    /** 
     * <br>Method: mainLoop()
     * <p>This routine supplies the main processing loop for the callbacks.
     */
     public boolean mainLoop(double timeout) throws TipcException; 

    /** 
     * <br>Method: insert()
     * <p>This routine inserts a message at the specified location.For example, if pos==0 then the message will be placed at the head of the message queue.
     */
     public void insert(TipcMsg msg, int pos) throws TipcException; 

    /** 
     * <br>Method: process()
     * <p>This routine processes a TIPC message without reading from the socket.
     */
     public void process(TipcMsg msg) throws TipcException; 

    /** 
     * <br>Method: read()
     * <p>This routine reads available data from the socket and enqueues received TIPC messages.
     */
     public boolean read(double timeout) throws TipcException; 

    /** 
     * <br>Method: next()
     * <p>This routine reads and delivers a message.If a message is already queued then it will be returned otherwise this call waits up to timeout for the next message.
     */
     public TipcMsg next(double timeout) throws TipcException; 

    /** 
     * <br>Method: search()
     * <p>This routine searches the queued TIPC messages for the first message accepted by the searcher.
     */
     public TipcMsg search(double timeout, TipcSearcher searcher, Object arg) throws TipcException; 

    /** 
     * <br>Method: searchType()
     * <p>This routine searches the queued TIPC messages for the first one matching a specific message type.
     */
     public TipcMsg searchType(double timeout, TipcMt type) throws TipcException; 
     /**
      * Numeric type ID form of searchType().
      */
     public TipcMsg searchType(double timeout, int type) throws TipcException; 

    /** 
     * <br>Method: gmdMsgAck()
     * <p>This routine sends an Acknowledgement for a GMD message.
     */
     public void gmdMsgAck(TipcMsg msg) throws TipcException; 

    /** 
     * <br>Method: gmdMsgResend()
     * <p>This routine resends a GMD message.
     */
     public void gmdMsgResend(TipcMsg msg) throws TipcException; 

    /** 
     * <br>Method: gmdResend()
     * <p>This routine resends all messages that have not been acknowledged.
     */
     public void gmdResend() throws TipcException; 

    /** 
     * <br>Method: gmdMsgDelete()
     * <p>This routine deletes a message from the GMD pending list.
     */
     public void gmdMsgDelete(TipcMsg msg) throws TipcException; 

}
