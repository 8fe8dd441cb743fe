/*
 * Declares what a connection client offers: sending, flushing and RPC; reading, processing and
 * searching received messages; GMD operations, timeouts, counters and options; and registration of
 * callbacks of several kinds. Registration follows one pattern for each kind. An add method
 * returns a TipcCb, the matching lookup takes the same callback, type and argument and returns a
 * TipcCb, and remove takes a TipcCb. Type-filtered methods come as a TipcMt overload and an int
 * overload; among the add methods, only the int ones declare TipcException.
 */
package com.evtera;

import java.io.InputStream;

/**
 * TipcConnClient - Facilitates message transmission and reception.
 */
public interface TipcConnClient{

    /**
     * Timeout kinds are byte codes 0 to 4; a byte widens to int implicitly, so these pass into
     * getTimeout(int) or setTimeout(int, double) without a cast.
     */
    byte TIMEOUT_READ = 0;

    byte TIMEOUT_WRITE = 1;

    byte TIMEOUT_KEEP_ALIVE = 2;

    byte TIMEOUT_DELIVERY = 3;

   byte TIMEOUT_CONNECT = 4;

   /**
    * Interface fields are implicitly public static final; these error codes are ints, unlike the
    * byte timeout codes above.
    */
   int ERROR_TIMEOUT =  9;

   int ERROR_FAILURE_DETECTED = 514;

   int ERROR_GMD_SENDER_TIMEOUT = 518;


    /**
     * destroy - releases links, listeners, and associated resources for use by the
     * garbage collector
     * @throws TipcException
     */
    public void destroy() throws TipcException;

    /**
     * Like setTimeout it takes an int code and a double, but it answers with a boolean.
     */
    public boolean check(int option,
                         double value) throws TipcException;

    public boolean keepAlive() throws TipcException;
    public void flush() throws TipcException;
    public void send(TipcMsg msg) throws TipcException;
    /**
     * Unlike send, this returns a TipcMsg and takes a timeout given as a double.
     */
    public TipcMsg sendRpc(TipcMsg msg, double timeout) throws TipcException;
    /**
     * mainLoop and read report their outcome for the given timeout as a boolean, while next
     * returns a message.
     */
    public boolean mainLoop(double timeout) throws TipcException;
    public void insert(TipcMsg msg, int idx) throws TipcException;
    public void process(TipcMsg msg) throws TipcException;
    public boolean read(double timeout) throws TipcException;
    public TipcMsg next(double timeout) throws TipcException;
    /**
     * search takes a TipcSearcher together with an Object argument, while searchType takes only
     * the type, as a TipcMt or as an int code.
     */
    public TipcMsg search(double timeout, TipcSearcher searcher, Object var) throws TipcException;
    public TipcMsg searchType(double timeout, TipcMt type) throws TipcException;
    public TipcMsg searchType(double timeout, int type) throws TipcException;
    public String getGmdDir() throws TipcException;
    /**
     * These take the message they act on; gmdResend and gmdFileDelete take none, so they cannot be
     * narrowed to one message.
     */
    public void gmdMsgAck(TipcMsg msg) throws TipcException;
    public void gmdMsgResend(TipcMsg msg) throws TipcException;
    public void gmdResend() throws TipcException;
    public void gmdMsgDelete(TipcMsg msg) throws TipcException;
    public void gmdFileDelete() throws TipcException;

    /**
     * These return TipcCb handles, the same type that the add methods hand out and the remove
     * methods accept.
     */
    public TipcCb getDefaultGmdFailureCb();
    public TipcCb getDefaultControlCb();
    public String getArch();


    /**
     * Of the getters without arguments, only getGmdDir declares TipcException; getTimeout, which
     * takes a type code, does too.
     */
    public int getAutoFlushSize();

    public boolean getBlockMode();

    public int getGmdNumPending();

    public String getNode();

    public int getPid();

    public int getNumQueued();

    public double getTimeout(int type) throws TipcException;

    public String getUniqueSubject();
    public String getUser();

    /**
     * Each traffic counter comes as an int form and as a long form ending in 8; an int tops out at
     * 2147483647, so only the long forms can carry larger counts.
     */
    public int getTrafficBytesRecv();

    public long getTrafficBytesRecv8();

    public int getTrafficBytesSent();

    public long getTrafficBytesSent8();

    public int getTrafficMsgsRecv();

    public long getTrafficMsgsRecv8();

    public int getTrafficMsgsSent();

    public long getTrafficMsgsSent8();

    public int getReadBufferSize();

    public int getWriteBufferSize();

    /**
     * Of these two setters, only setAutoFlushSize declares TipcException.
     */
    public void setAutoFlushSize(int newSize) throws TipcException;

    public void setBlockMode(boolean enable);

    public void setTimeout(int option, double arg) throws TipcException;

    /**
     * Each kind has an overload with a short priority; the returned TipcCb keeps a priority that
     * setPriority can change later, which re-sorts the list holding it.
     */
    public TipcCb addDefaultCb(TipcDefaultCb cb, Object var);

    public TipcCb addDefaultCb(TipcDefaultCb cb, short priority, Object var);

    /**
     * The type filter comes as a TipcMt or as an int code; only the int overloads declare
     * TipcException.
     */
    public TipcCb addProcessCb(TipcProcessCb cb, TipcMt type, Object var);

    public TipcCb addProcessCb(TipcProcessCb cb, TipcMt type, short priority, Object var);

    public TipcCb addProcessCb(TipcProcessCb cb, int type, Object var) throws TipcException;

    public TipcCb addProcessCb(TipcProcessCb cb, int type, short priority, Object var) throws
        TipcException;

    public TipcCb addEncryptCb(TipcEncryptCb cb, TipcMt type, Object var);

    public TipcCb addEncryptCb(TipcEncryptCb cb, TipcMt type, short priority, Object var);

    public TipcCb addEncryptCb(TipcEncryptCb cb, int type, Object var) throws TipcException;

    public TipcCb addEncryptCb(TipcEncryptCb cb, int type, short priority, Object var) throws
        TipcException;

    public TipcCb addDecryptCb(TipcDecryptCb cb, TipcMt type, Object var);

    public TipcCb addDecryptCb(TipcDecryptCb cb, TipcMt type, short priority, Object var);

    public TipcCb addDecryptCb(TipcDecryptCb cb, int type, Object var) throws TipcException;

    public TipcCb addDecryptCb(TipcDecryptCb cb, int type, short priority, Object var) throws
        TipcException;

    public TipcCb addWriteBufferChangeCb(TipcWriteBufferChangeCb cb, Object var);

    public TipcCb addWriteBufferChangeCb(TipcWriteBufferChangeCb cb, short priority, Object var);

    public TipcCb addQueueCb(TipcQueueCb cb, TipcMt type, Object var);

    public TipcCb addQueueCb(TipcQueueCb cb, TipcMt type, short priority, Object var);

    public TipcCb addQueueCb(TipcQueueCb cb, int type, Object var) throws TipcException;

    public TipcCb addQueueCb(TipcQueueCb cb, int type, short priority, Object var) throws TipcException;

    /**
     * Error, default and write-buffer-change callbacks take no type filter; read and write
     * callbacks also have forms without one.
     */
    public TipcCb addErrorCb(TipcErrorCb cb, Object var);

    public TipcCb addErrorCb(TipcErrorCb cb, short priority, Object var);

    public TipcCb addReadCb(TipcReadCb cb, Object var);

    public TipcCb addReadCb(TipcReadCb cb, short priority, Object var);

    public TipcCb addReadCb(TipcReadCb cb, TipcMt type, Object var);

    public TipcCb addReadCb(TipcReadCb cb, TipcMt type, short priority, Object var);

    public TipcCb addReadCb(TipcReadCb cb, int type, Object var) throws TipcException;

    public TipcCb addReadCb(TipcReadCb cb, int type, short priority, Object var) throws TipcException;

    public TipcCb addWriteCb(TipcWriteCb cb, Object var);

    public TipcCb addWriteCb(TipcWriteCb cb, short priority, Object var);

    public TipcCb addWriteCb(TipcWriteCb cb, TipcMt type, Object var);

    public TipcCb addWriteCb(TipcWriteCb cb, TipcMt type, short priority, Object var);

    public TipcCb addWriteCb(TipcWriteCb cb, int type, Object var) throws TipcException;

    public TipcCb addWriteCb(TipcWriteCb cb, int type, short priority, Object var) throws TipcException;

    /**
     * Each lookup takes the same callback, type and argument as its add; TipcCb stores such a
     * triple, and its matches method compares one using equals.
     */
    public TipcCb lookupDefaultCb(TipcDefaultCb cb, Object var) throws TipcException;

    public TipcCb lookupProcessCb(TipcProcessCb cb, TipcMt type, Object var) throws TipcException;

    public TipcCb lookupProcessCb(TipcProcessCb cb, int type, Object var) throws TipcException;

    public TipcCb lookupEncryptCb(TipcEncryptCb cb, TipcMt type, Object var) throws TipcException;

    public TipcCb lookupEncryptCb(TipcEncryptCb cb, int type, Object var) throws TipcException;

    public TipcCb lookupDecryptCb(TipcDecryptCb cb, TipcMt type, Object var) throws TipcException;

    public TipcCb lookupDecryptCb(TipcDecryptCb cb, int type, Object var) throws TipcException;

    public TipcCb lookupWriteBufferChangeCb(TipcWriteBufferChangeCb cb, Object var) throws
        TipcException;

    public TipcCb lookupQueueCb(TipcQueueCb cb, TipcMt type, Object var) throws TipcException;

    public TipcCb lookupQueueCb(TipcQueueCb cb, int type, Object var) throws TipcException;

    public TipcCb lookupErrorCb(TipcErrorCb cb, Object arg) throws TipcException;

    public TipcCb lookupReadCb(TipcReadCb cb, Object var) throws TipcException;

    public TipcCb lookupReadCb(TipcReadCb cb, TipcMt type, Object var) throws TipcException;

    public TipcCb lookupReadCb(TipcReadCb cb, int type, Object var) throws TipcException;

    public TipcCb lookupWriteCb(TipcWriteCb cb, Object var) throws TipcException;

    public TipcCb lookupWriteCb(TipcWriteCb cb, TipcMt type, Object var) throws TipcException;

    public TipcCb lookupWriteCb(TipcWriteCb cb, int type, Object var) throws TipcException;

    /**
     * Each remove takes a TipcCb handle, such as one returned by an add or lookup method.
     */
    public void removeDefaultCb(TipcCb cb) throws TipcException;

    public void removeProcessCb(TipcCb cb) throws TipcException;

    public void removeErrorCb(TipcCb cb) throws TipcException;

    public void removeReadCb(TipcCb cb) throws TipcException;

    public void removeWriteCb(TipcCb cb) throws TipcException;

    public void removeEncryptCb(TipcCb cb) throws TipcException;

    public void removeDecryptCb(TipcCb cb) throws TipcException;

    public void removeWriteBufferChangeCb(TipcCb cb) throws TipcException;

    public void removeQueueCb(TipcCb cb) throws TipcException;

    /**
     * setOption returns a TipcOption, while the typed getters below return the value as a String,
     * int, double or boolean.
     */
    public TipcOption setOption(String node, String value) throws TipcException;

    public TipcOption getOption(String key) throws TipcException;

    public String getOptionStr(String key) throws TipcException;

    public int getOptionInt(String key) throws TipcException;

    public double getOptionDouble(String key) throws TipcException;

    public boolean getOptionBool(String key) throws TipcException;

    /**
     * loadOptionsFile - loads options from a filename
     * @param filename String
     */
    public void loadOptionsFile(String filename) throws TipcException;

    /**
     * loadOptionsURL - loads options from a URL.
     * @param url String
     */
    public void loadOptionsURL(String url) throws TipcException;

    /**
     * loadOptionsStream - loads options from an InputStream
     * @param in InputStream
     */
    public void loadOptionsStream(InputStream in) throws TipcException;

    /**
     * getProperties - Retrieves the TipcProperties associated with this
     * session.
     * @return properties TipcProperties
     */
    public TipcProperties getProperties();

    /**
     * makeSubjectAbsolute - changes a relative subject to an absolute subject
     * @param subject String
     * <p>
     * @return String The new subject
     */
    public String makeSubjectAbsolute(String subject);

    /**
     * getQueueSize - Retrieve the queue size
     * @return int queue size entries
     */
    public int getQueueSize();
}
