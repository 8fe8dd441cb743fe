/*
 * Runs one client end of a message connection over a Link. A handshake thread swaps a fixed-size
 * format struct, then init() sends a CONN_INIT message and waits for the peer's. From then on a
 * daemon reader thread decodes messages into readMsgQueue, and a daemon writer thread flushes the
 * buffered output stream whenever flushLink() signals it. Callers pull messages with next(),
 * search() or mainLoop(), and handleReadMsg() screens each message once for read callbacks,
 * guaranteed-delivery (GMD) acking, duplicates and keep alives. Background threads never throw to
 * callers; they store lastException, which checkForErrors() rethrows on the caller's thread after
 * tearing the connection down.
 */
package com.evtera;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as its own TipcDataInput and TipcDataOutput: messages decode through readFully() from sin
 * and encode through write() into sout, so the message classes never touch the link's streams
 * directly.
 */
class TipcConnClientImpl implements TipcDataInput, TipcDataOutput, TipcConnClient, TipcDefs {

    /**
     * connState moves from CONN_DOWN to CONN_INIT once the handshake struct has been read, to
     * CONN_UP at the end of init(), and back to CONN_DOWN in destroyNoFlush(); send(), sendRpc()
     * and keepAlive() require CONN_UP, while flush() only rejects CONN_DOWN.
     */
    static final int CONN_DOWN = 0;
    static final int CONN_UP = 1;
    static final int CONN_INIT = 2;
    /**
     * Length of the handshake struct: it is written as the size field, read back as one block, and
     * subtracted from the remote size to find how much extra data follows.
     */
    static final int CONN_INIT_SIZE = 16;
    /**
     * Only used here as the chunk size for skipping extra handshake bytes, so a large remote size
     * is consumed in pieces of at most 4096.
     */
    static final int OUT_BUFFER_RESIZE_INC = 4096;
    /**
     * Set by ConnInitThread from the first int of the remote handshake struct.
     */
    int remoteProtocolVersion;

    /**
     * Performs the raw format handshake on the link's own streams before the reader thread starts
     * using sin, so init() can join it with a timeout. It reports failure only through
     * outer.lastException and success only by setting connState to CONN_INIT, which init() then
     * tests.
     */
    static class ConnInitThread extends Thread {
        private TipcConnClientImpl outer;
        private InputStream in;

        private OutputStream out;

        ConnInitThread(TipcConnClientImpl outer, InputStream in, OutputStream out) {
            this.outer = outer;
            this.outer = outer;
            this.in = in;
            this.out = out;
        }

        // packet structure, all integers:
        // -------------------------------
        // connection (protocol) version
        // size of packet (header + any optional stuff)
        // integer format
        // real format
        // ===============================
        //
        // NOTE: no character format is written or read here.
        public void run() {

            // step 1: write out (local) struct
            try {
                // Writing the local struct before reading the remote one means this thread never
                // waits on the peer before its own data is out.
                final WireBlock wb = new WireBlock(CONN_INIT_SIZE);

                wb.writeInt(TipcCommon.PROTOCOL_VERSION);
                wb.writeInt(CONN_INIT_SIZE);
                wb.writeInt(INT_BIG_ENDIAN);
                wb.writeInt(REAL_IEEE);

                // The flush pushes the struct out now instead of leaving it in any buffer of the
                // raw stream while this thread goes on to block reading the peer's struct.
                this.out.write(wb.getData(), 0, wb.length());
                this.out.flush();
            } catch (final IOException e) {
                final TipcIOException te =
                        new TipcIOException("writing CONN_INIT struct: " + e.getMessage());

                // lastException is guarded by the outer object's monitor, the same lock
                // checkForErrors() takes to read and clear it.
                synchronized (this.outer) {
                    this.outer.lastException = te;
                }

                // Returning leaves connState unchanged; checkForErrors() in init() then throws the
                // stored exception.
                return;
            }

            // step 2: read in (remote) struct
            try {
                // One block of CONN_INIT_SIZE fills the four fields below; the remote formats are
                // stored on the outer object and passed to every msg.readWire() call in
                // ReaderThread.
                final WireBlock wb = new WireBlock(this.in, CONN_INIT_SIZE);

                this.outer.remoteProtocolVersion = wb.nextInt();

                // The remote's own length for its struct, which may exceed ours if it sends extra
                // fields.
                int size = wb.nextInt();

                this.outer.remoteIntFormat = wb.nextInt();
                this.outer.remoteRealFormat = wb.nextInt();

                /* skip any remaining data in struct */
                size -= CONN_INIT_SIZE;

                // Worked example: a remote size of 24 leaves 8 extra bytes, skipped in one chunk
                // of 8; a size of 10000 leaves 9984, skipped as 4096, 4096 and 1792. A size below
                // 16 is only warned about, since the 16 bytes were already read.
                if (size > 0) {
                    while (size > 0) {
                        final int chunk = Math.min(size, OUT_BUFFER_RESIZE_INC);
                        // Each WireBlock is built only to consume chunk bytes from the stream; the
                        // data is discarded.
                        new WireBlock(this.in, chunk);
                        size -= chunk;
                    }
                } else if (size < 0)
                    Tut.warning("corrupt size on CONN_INIT: " + size);

            } catch (final TipcException e) {
                // Read failures arrive as TipcException from WireBlock and are reported the same
                // way as write failures.
                final TipcIOException te =
                        new TipcIOException("reading CONN_INIT struct: " + e.getMessage());

                synchronized (this.outer) {
                    this.outer.lastException = te;
                }

                return;
            }

            // Only reached when both halves succeeded; init() reads this field after join() to
            // tell success from a timeout.
            this.outer.connState = CONN_INIT;
        }
    }

    /**
     * Decodes messages from the link in a loop and queues them for caller threads. It is a daemon,
     * so it cannot keep the JVM alive, and it ends on an InterruptedException or on the first read
     * error.
     */
    static class ReaderThread extends Thread {
        private TipcConnClientImpl outer;

        ReaderThread(TipcConnClientImpl outer) {
            this.outer = outer;
            this.outer = outer;
            setDaemon(true);
        }

        public void run() {
            while (true) {
                // A fresh message object each pass, since the previous one now sits in
                // readMsgQueue.
                final TipcMsgImpl msg = new TipcMsgImpl();

                try {
                    // readWire pulls bytes back through outer.readFully(), so this blocks on sin
                    // until a whole message has arrived or the stream ends.
                    msg.readWire(this.outer,
                                 this.outer.remoteIntFormat,
                                 this.outer.remoteRealFormat,
                                 this.outer.remoteCharFormat);
                } catch (final Exception e) {
                    // Only an InterruptedException counts as a normal stop and leaves
                    // lastException unset; anything else, including the connection dropped error
                    // from readFully(), is stored for checkForErrors().
                    if (e instanceof InterruptedException) // normal
                    {
                        return;
                    }

                    synchronized (this.outer) {
                        this.outer.lastException = new TipcIOException("reader: " + e.getMessage());
                    }

                    // Waking queue waiters lets a caller blocked in checkInternal() reach
                    // checkForErrors() instead of sleeping out its full wait.
                    synchronized (this.outer.readMsgQueue) {
                        this.outer.readMsgQueue.notifyAll();
                    }

                    return;
                }

                synchronized (this.outer.readMsgQueue) {
                    // The priority passed to add() decides the message's place in the queue;
                    // notifyAll wakes every caller waiting in check or search.
                    this.outer.readMsgQueue.add(msg, msg.getPriority());
                    this.outer.readMsgQueue.notifyAll();
                }

                // lastReadTime is in whole seconds. checkTimeouts() compares it with
                // readTimeout to decide when to send a keep alive. It is set without the
                // connection's lock, which a caller may hold while it waits for this reader.
                this.outer.lastReadTime = System.currentTimeMillis() / 1000;
            }
        }
    }

    /**
     * Performs the blocking flush of sout on its own thread so flushLink() can bound the wait by
     * writeTimeout. ready and done form a handshake with flushLink() under this thread's monitor:
     * ready is true only while run() is parked in wait(), and done is false from then until the
     * flush that follows has finished.
     */
    static class WriterThread extends Thread {
        private TipcConnClientImpl outer;
        boolean done;
        boolean ready;

        WriterThread(TipcConnClientImpl outer) {
            this.outer = outer;
            this.outer = outer;
            setDaemon(true);
            // Starts as done with nothing ready; flushLink() spins until run() has reached its
            // first wait() and set ready.
            this.done = true;
            this.ready = false;
        }

        public void run() {
            try {
                while (true) {
                    synchronized (this) {
                        this.done = false;
                        this.ready = true;
                        // wait() releases this thread's monitor, which lets flushLink(), holding
                        // the same monitor, call notify() and then wait for done.
                        wait();
                        this.ready = false;
                    }

                    // The flush runs outside the monitor, so flushLink() can time out on its own
                    // wait while a slow write is still in progress.
                    this.outer.sout.flush();

                    synchronized (this) {
                        this.done = true;
                        // Wakes flushLink(), which checks elapsed time once its wait returns.
                        notifyAll();
                    }
                }
            } catch (final InterruptedException e) {
                // On interruption, waiters are still woken so a flushLink() in progress does not
                // sleep for its full timeout.
                synchronized (this) {
                    notifyAll();
                }

                return;
            } catch (final Exception e) {
                synchronized (this.outer) {
                    this.outer.lastException = new TipcIOException("writer: " + e.getMessage());
                }

                synchronized (this) {
                    notifyAll();
                }

                return;
            }
        }
    }

    /**
     * Spool entry for one guaranteed-delivery message in sentMsgs, keyed by its sequence number.
     * ackTime is the wall-clock millisecond after which checkTimeouts() turns the entry into a
     * GMD_FAILURE.
     */
    class GMDitem {
        TipcMsg msg;
        Integer seqNum;
        long ackTime;
        double sendWallTime;

        GMDitem(TipcMsg msg, double timeout) {
            this.msg = msg;
            this.seqNum = new Integer(this.msg.getSeqNum());

            // -1 marks a message with no delivery timeout of its own; the connection default is
            // then also stored on the message, so a later resend keeps it.
            double dt = this.msg.getDeliveryTimeout();

            if (dt == -1) {
                // not set - set to default delivery timeout
                try {
                    this.msg.setDeliveryTimeout(timeout);
                } catch (final TipcBadArgumentException e) {
                }
                // dt takes the default even if setDeliveryTimeout rejected it, so a deadline is
                // still computed.
                dt = timeout;
            }

            // milli-second precision only
            this.ackTime = System.currentTimeMillis() + (long) (dt * 1000.0);

            // ackTime above is, for example, now + 2500 ms when dt is 2.5; sendWallTime is kept so
            // gmdFailure() and the NACK path can report when the message went out.
            this.sendWallTime = Tut.getWallTime();
        }
    }

    /**
     * Default GMD failure callback
     */
    class GMDFailureCb implements TipcProcessCb {
        /**
         * Registered by init() for GMD_FAILURE. It reads the fields in the order gmdFailure() and
         * the NACK branch of handleReadMsg() append them: the failed message, a string, an int
         * error code, then a wall time that is not read here. It warns, prints the message and
         * removes it from the spool.
         */
        public void process(TipcMsg failureMsg, Object arg) {
            try {
                // get the message that failed
                failureMsg.setCurrent(0);

                final TipcMsg msg = failureMsg.nextMsg();

                double dt = msg.getDeliveryTimeout();

                // Reports the connection default when the message carries -1, matching how GMDitem
                // filled in the deadline.
                if (dt == -1) {
                    dt = TipcConnClientImpl.this.deliveryTimeout;
                }

                failureMsg.nextStr();
                final int errCode = failureMsg.nextInt4();
                Tut.warning("GMD_FAILURE." + " After " + dt + " seconds." +

                            " Error code = <" + errCode + ">.");

                msg.print();

                // Removing the spool entry stops checkTimeouts() from building another failure for
                // the same message on its next pass.
                gmdMsgDelete(msg);
            } catch (final TipcException e) {
                e.printStackTrace();
                Tut.warning("corrupt GMD_FAILURE message.");
            }
        }
    }

    /**
     * Matches the two type numbers keepAlive() waits on: -18, which keepAlive() takes as a live
     * reply, and -19, which keepAlive() answers before searching again.
     */
    class keepAliveHelper implements TipcSearcher {
        public boolean search(TipcMsg msg, Object arg) {
            final TipcMt mt = msg.getType();
            final int mtNum = mt.getNum();

            return mtNum == -19 || mtNum == -18;
        }
    }

    /**
     * Search test that matches a message whose type number equals arg; argIsNum chooses whether
     * arg is read as an Integer or as a TipcMt, so callers must pass the matching kind or the cast
     * fails.
     */
    class searchTypeHelper implements TipcSearcher {
        boolean argIsNum;

        // if not, then it's a TipcMt

        searchTypeHelper(boolean argIsNum) {
            this.argIsNum = argIsNum;
        }

        public boolean search(TipcMsg msg, Object arg) {
            int type;

            if (this.argIsNum) {
                type = ((Integer) arg).intValue();
            } else {
                type = ((TipcMt) arg).getNum();
            }

            if (msg.getType().getNum() == type) {
                return true;
            }

            return false;
        }
    }

    /**
     * Defaults used until ConnInitThread replaces the int and real formats with the peer's values;
     * the char format is not changed by the handshake and is passed as is to every readWire().
     */
    int remoteIntFormat = 1;
    int remoteRealFormat = 2;
    int remoteCharFormat = 437;

    // ////////////////////////////////////////////////////////////////////
    // CONN_INIT stuff, state variables (read in from other client)

    String remoteUniqueSubject;

    /**
     * These peer details are filled from the CONN_INIT reply at the end of init() and exposed
     * through getNode(), getArch() and getUser().
     */
    String remoteNode;
    String remoteArch;
    String remoteUser;
    int remotePid;
    String localUniqueSubject;
    /**
     * Buffered wrappers over the link's streams: sin feeds readFully() on the reader thread, and
     * sout collects write() output until flushLink() has the writer thread flush it.
     */
    TipcBufferedInputStream sin;
    TipcBufferedOutputStream sout;

    Link link;

    /**
     * Shared between the reader thread, which adds, and caller threads, which remove; its monitor
     * is also the condition used to signal new messages and reader errors.
     */
    Queue readMsgQueue; // incoming messages

    int connState = CONN_DOWN;
    /**
     * Callback queues are created on first add, so each stays null until a callback of its kind is
     * registered; processCallbacks holds one Queue per message type.
     */
    Queue defaultCallbacks; // TipcDefaultCb
    Hashtable processCallbacks; // <Queue> TipcProcessCb, hashed by TipcMt
    Queue globalProcessCallbacks; // TipcProcessCb
    Queue errorCallbacks; // TipcErrorCb
    Queue readCallbacks; // TipcReadCb
    Queue writeCallbacks; // TipcWriteCb
    volatile long lastReadTime = 0; // seconds (System.currentTimeMillis() / 1000L)
    /**
     * Seconds, like lastReadTime; checkTimeouts() compares it with keepAliveTimeout while
     * keepAlivePending is set.
     */
    long lastKeepAliveSent;
    /**
     * keepAlivePending is true from sending a keep-alive call until a result arrives or
     * checkTimeouts() gives up; keepAliveWaiting is true only while keepAlive() itself is
     * searching, and decides whether handleReadMsg() hands the result message on.
     */
    boolean keepAlivePending = false;
    boolean keepAliveWaiting = false; // keepAlive() searches for the -18
    /**
     * pendingAcks maps a received GMD sequence number to the messages with that number not yet
     * acked through gmdMsgAck(); hsnTable maps a sender to the highest sequence number acked from
     * it. initHsn() creates both together.
     */
    Hashtable pendingAcks; // Vector<TipcMsg>
    Hashtable hsnTable; // <int>
    /**
     * Created on the first guaranteed send; the key is the Integer sequence number, so a resend
     * with the same number replaces its earlier entry.
     */
    Hashtable sentMsgs; // GMDitem (spool)
    /**
     * Next sequence number to assign; it starts at 1 and skips 0 when it wraps, as send() shows.
     */
    int outboundSeqNum = 1;

    /**
     * Buffer size for sin and, through the initializer of autoFlushSize further down, the default
     * auto flush threshold; that initializer sees 32767 only because this field is declared first.
     */
    int READ_BUFFER_SIZE = 32767;

    // ////////////////////////////////////////////////////////////////////
    // The monitor

    TipcCb defaultGmdFailureCb;
    /**
     * When set, the add methods register new callbacks with it and removeCb() unregisters them.
     */
    Monitor monitor;

    // ////////////////////////////////////////////////////////////////////
    // Blocking flag and values

    double readTimeout = 30.0; // seconds
    /**
     * All four timeouts are in seconds and are read and written by index 0 to 3 through
     * getTimeout() and setTimeout(); a value of 0 switches off the matching check in
     * checkTimeouts(), and a negative read timeout makes init() join without limit.
     */
    double writeTimeout = 30.0;
    double keepAliveTimeout = 5.0;
    double deliveryTimeout = 30.0;

    /**
     * When false, checkInternal() returns at once instead of waiting for a message, as long as
     * readTimeout is nonzero.
     */
    boolean blockMode = true;

    // local fields

    TipcException lastException;

    // /////////////////////////////////////////////////////////////////

    private ReaderThread reader = null;

    private WriterThread writer;

    private ConnInitThread connInit;

    // ///////////////////////////////////////////////////////////////////////

    int autoFlushSize = READ_BUFFER_SIZE;

    /**
     * Leaves the connection without a link or streams; initConn() must run before other methods,
     * since they use the queue and streams that init() creates.
     */
    TipcConnClientImpl() {
        this.readMsgQueue = null;
        this.link = null;
        this.sin = null;
        this.sout = null;
    }

    //////////////////////////////////////////////////////////////////
    // TipcConnClient public stuff
    // //////////////////////////////////////////////////////////////

    public TipcConnClientImpl(String name) throws TipcException {
        this.readMsgQueue = null;
        this.link = null;
        this.sin = null;
        this.sout = null;

        // Creates the link from name through LinkFactory, then runs the full handshake; the
        // constructor throws if either fails.
        initConn(name);
    }

    /**
     * Uses an already created link and runs the handshake on it.
     */
    public TipcConnClientImpl(Link link) throws TipcException {
        this.link = link;

        this.readMsgQueue = null;
        this.sin = null;
        this.sout = null;

        init();
    }

    // ////////////////////////////////////////////////////////////////////
    // Ctor helper function

    void initConn(String name) throws TipcException {
        // Any link set before is replaced.
        this.link = LinkFactory.createClient(name);

        init();
    }

    /**
     * Brings the connection from nothing to CONN_UP in a fixed order: streams and queue, then the
     * raw struct handshake on a separate thread, then the CONN_INIT message exchange. Each failure
     * path after the struct exchange destroys the link before throwing.
     */
    private void init() throws TipcException {
        Tut.affirm(this.link != null, "link not initialized");

        this.sin =
                new TipcBufferedInputStream(this.link.getInputStream(),
                                            this.READ_BUFFER_SIZE);

        this.sout = new TipcBufferedOutputStream(this.link.getOutputStream());

        // An existing queue is kept, so messages already in it survive a further call through
        // initConn().
        if (this.readMsgQueue == null) {
            this.readMsgQueue = new Queue();
        }

        // Resetting lastReadTime stops checkTimeouts() from counting time before the handshake as
        // silence and sending an immediate keep alive.
        this.lastReadTime = System.currentTimeMillis() / 1000;

        // Clears an error left from an earlier connection so it is not thrown for this one.
        this.lastException = null;

        // //////////////////////////////////////////////
        //
        // exchange the CONN_INIT struct
        //
        // //////////////////////////////////////////////

        this.connInit =
                new ConnInitThread(this, this.link.getInputStream(), this.link
                        .getOutputStream());

        // The struct exchange runs on its own thread so the join below can give up after
        // readTimeout.
        this.connInit.start();

        try {
            if (this.readTimeout < 0) {
                this.connInit.join();
            } else {
                // A join that times out or is interrupted just returns; the connState test below
                // tells failure apart.
                this.connInit.join(Tut.cvtTimeout(this.readTimeout));
            }
        } catch (final InterruptedException e) {
        }

        // Rethrows an I/O error stored by ConnInitThread before the timeout test, so a failed
        // exchange is reported with its real cause.
        checkForErrors();

        // connState is still CONN_DOWN here when the thread has not finished in time.
        if (this.connState != CONN_INIT) {
            // timed out
            this.link.destroy();

            throw new TipcTimeoutException("establishing connection. (struct)");
        }

        // //////////////////////////////////////////////////////////
        //
        // Write the CONN_INIT message
        //
        // //////////////////////////////////////////////////////////

        final TipcMsg msg = TipcSvc.createMsg(TipcMt.CONN_INIT);

        Tut.affirm(msg != null, "can't create CONN_INIT msg");

        try {
            // If building the message throws TipcNotFoundException, the connection is closed and
            // an assertion error names the missing property.
            msg.appendStr(getLocalUniqueSubject());
            msg.appendStr(Tut.getOptionStr("ss.user_name"));
            msg.appendStr(Tut.getNode());
            msg.appendInt4(Tut.getStartTime());
            msg.appendStr("java");
        } catch (final TipcNotFoundException e) {
            destroyNoFlush();

            throw new TipcAssertionException("required property not set: " + e.getMessage());
        }

        // Reader and writer start before the first send: flushLink() below waits for the writer to
        // reach ready, and the reply can only arrive through the reader.
        this.reader = new ReaderThread(this);
        this.reader.start();

        this.writer = new WriterThread(this);
        this.writer.start();

        // sendNoCheck bypasses send(), which would reject the message because connState is still
        // CONN_INIT; it also skips write callbacks and GMD spooling.
        sendNoCheck((TipcMsgImpl) msg);

        flushLink();

        // The NoFlush search passes false to checkInternal(), so it does not go through flush();
        // it waits up to readTimeout for a CONN_INIT reply and leaves other messages queued.
        final TipcMsg reply = searchTypeNoFlush(this.readTimeout, TipcMt.CONN_INIT);

        if (reply == null) {
            destroyNoFlush();

            throw new TipcTimeoutException("establishing connection. (msg)");
        }

        try {
            // The reply has the fields in the order we send them (subject, user, node, pid, arch).
            reply.setCurrent(0); // 0-based

            this.remoteUniqueSubject = reply.nextStr();
            this.remoteUser = reply.nextStr();
            this.remoteNode = reply.nextStr();
            this.remotePid = reply.nextInt4();
            this.remoteArch = reply.nextStr();
        } catch (final TipcNotFoundException e) {
            destroyNoFlush();

            throw new TipcMsgException("corrupt CONN_INIT msg");
        }

        // Registered only once per object, so a second init() through initConn() does not add a
        // second default failure handler.
        if (this.defaultGmdFailureCb == null) {
            this.defaultGmdFailureCb =
                    addProcessCb(new GMDFailureCb(), TipcMt.GMD_FAILURE, null);
        }

        // CONN_UP is set last, so send() refuses to send until every step above has passed.
        this.connState = CONN_UP;
    }

    /**
     * Tries to push out queued output first; a flush error is ignored so the link is still torn
     * down.
     */
    public void destroy() throws TipcException {
        try {
            flush();
        } catch (final TipcException e) {
        }

        destroyNoFlush();
    }

    /**
     * connState is set first so concurrent send() calls fail at once; the reader and writer are
     * then interrupted, and each treats InterruptedException as a normal stop.
     */
    void destroyNoFlush() throws TipcException {
        this.connState = CONN_DOWN;

        // stop the reader and writer threads
        if (this.reader != null) {
            this.reader.interrupt();
        }

        if (this.writer != null) {
            this.writer.interrupt();
        }

        // no link when the connection was never made
        if (this.link != null) {
            this.link.destroy();
        }
    }

    /**
     * Mode 0 waits up to timeout seconds for an inbound message, mode 1 returns true at once, and
     * any other mode throws. Before the mode is read, queued output is flushed unless auto flush
     * is off, and timeouts are checked.
     */
    public boolean check(int mode, double timeout) throws TipcException {
        return checkInternal(mode, timeout, true);
    }

    /**
     * flag false skips the flush, so the handshake search in init() does not go through flush().
     */
    boolean checkInternal(int mode, double timeout, boolean flag) throws TipcException {
        if (flag) {
            if (this.autoFlushSize != -1) {
                flush();
            }
        }

        checkTimeouts();

        switch (mode) {

        case 0:

            if (this.readMsgQueue.size() > 0) {
                return true;
            }

            checkForErrors();

            // A zero timeout is a poll that reports only what is already queued.
            if (timeout == 0) {
                return false;
            }

            // Non-blocking mode returns false without waiting, but only while readTimeout is
            // nonzero.
            if (!this.blockMode && this.readTimeout != 0) {
                checkForErrors();
                checkTimeouts();

                return false;
            }

            // Elapsed time is counted in whole seconds and the timeout truncated: a timeout of 2.5
            // keeps waiting while fewer than 2 whole seconds have passed, and a timeout below 1
            // exits after the first wait.
            final long now1 = System.currentTimeMillis() / 1000;
            final long _timeout = (long) timeout;
            long now2 = 0;

            while (true) {
                synchronized (this.readMsgQueue) {
                    if (this.readMsgQueue.size() > 0) {
                        return true;
                    }

                    try {
                        // Each wait is capped by shorterTimeout(), so checkForErrors() and
                        // checkTimeouts() run at least once per read or delivery timeout, even
                        // during a long or endless wait.
                        this.readMsgQueue.wait(shorterTimeout(timeout));
                    } catch (final InterruptedException e) {
                    }

                    if (this.readMsgQueue.size() > 0) {
                        return true;
                    }
                }

                // -1 means wait forever; the loop then only ends through a queued message or an
                // exception from the checks.
                if (timeout == -1) {
                    checkForErrors();
                    checkTimeouts();

                    continue; /* forever */
                }

                // now2 holds the elapsed whole seconds and is only used in this test.
                if ((now2 = System.currentTimeMillis() / 1000 - now1) < _timeout) {
                    checkForErrors();
                    checkTimeouts();

                    continue;
                }

                break;
            }

            checkForErrors();
            checkTimeouts();

            return false;

        case 1:
            return true;

        default:
            throw new TipcBadArgumentException("check mode is invalid");
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // keep alive stuff
    private void answerKeepAlive() throws TipcException {
        // Replies to a keep-alive call and flushes at once instead of leaving the reply to the
        // auto flush threshold.
        final TipcMsg reply = TipcSvc.createMsg(TipcMt.KEEP_ALIVE_RESULT);
        Tut.affirm(reply != null);
        send(reply);
        flush();
    }

    /**
     * Called from checkTimeouts() after a silence longer than readTimeout; lastKeepAliveSent, set
     * after the flush, starts the keepAliveTimeout clock that checkTimeouts() uses to declare
     * failure.
     */
    void queueKeepAlive() throws TipcException {
        this.keepAlivePending = true;

        final TipcMsg keepAlive = TipcSvc.createMsg(TipcMt.KEEP_ALIVE_CALL);

        send(keepAlive);

        flush();

        this.lastKeepAliveSent = System.currentTimeMillis() / 1000;
    }

    /**
     * Sends a keep-alive call and searches up to keepAliveTimeout at a time for the result,
     * answering keep-alive calls met on the way. It returns true early, without sending, when a
     * keep alive is already pending, and false when no result arrives or an I/O error occurs.
     */
    public boolean keepAlive() throws TipcException {
        if (this.keepAlivePending) {
            return true;
        }

        synchronized (this) {
            if (this.connState != CONN_UP) {
                throw new TipcIOException("connection is down.");
            }

            this.keepAlivePending = true;
            // keepAliveWaiting makes handleReadMsg() return true for the result message, so the
            // search below can see it instead of it being consumed.
            this.keepAliveWaiting = true;

            boolean alive;

            try {
                final TipcMsg keepAlive = TipcSvc.createMsg(TipcMt.KEEP_ALIVE_CALL);
                send(keepAlive);
                this.lastKeepAliveSent = System.currentTimeMillis() / 1000;

                while (true) {
                    // search() flushes first through checkInternal(), which sends the call written
                    // above.
                    final TipcMsg m =
                            search(this.keepAliveTimeout, new keepAliveHelper(), null);

                    if (m == null) {
                        alive = false;
                        break;
                    }

                    final TipcMt mt = m.getType();

                    if (mt.getNum() == -18) {
                        alive = true;
                        break;
                    }

                    Tut.affirm(mt.getNum() == -19);
                    // Any match that is not -18 must be -19, which is answered before the loop
                    // searches again with a fresh keepAliveTimeout.
                    answerKeepAlive();
                }
            } catch (final TipcIOException e) {
                alive = false;
            }

            // Both flags are cleared whether or not a result came, so later reads consume result
            // messages again and checkTimeouts() may queue new keep alives.
            this.keepAlivePending = false;
            this.keepAliveWaiting = false;

            return alive;
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // SEND

    public void flush() throws TipcException {
        // Only a down connection is rejected, so flushing also works during the CONN_INIT phase. A
        // write timeout from flushLink() goes to the error callbacks with code 9 instead of being
        // thrown; flushLink() has already closed the connection by then.
        if (this.connState == CONN_DOWN) {
            throw new TipcIOException("connection is down.");
        }

        try {
            flushLink();
        } catch (final TipcTimeoutException e) {
            callErrorCallbacks(9, "write timeout");
        }
    }

    /**
     * Hands the contents of sout to the writer thread and waits up to writeTimeout for it to
     * finish; being synchronized on the connection means only one flush runs the handshake at a
     * time. Returns at once when nothing is queued.
     */
    synchronized void flushLink() throws TipcException {
        if (this.sout.numQueued() < 1) {
            return;
        }

        try {
            synchronized (this.writer) {
                // Waits in 10 ms steps until the writer thread is parked in wait(), because a
                // notify sent before then would be lost.
                while (!this.writer.ready) {
                    Thread.yield();
                    this.writer.wait(10);
                }

                final long startTime = System.currentTimeMillis();

                long timeout = Tut.cvtTimeout(this.writeTimeout);

                // notify() only takes effect once this thread releases the writer's monitor in the
                // wait below.
                this.writer.notify();

                // done is false here unless the writer already finished, so the wait normally
                // lasts until the writer's notifyAll or the timeout.
                if (!this.writer.done) {
                    if (timeout < 0) {
                        this.writer.wait();
                    } else {
                        this.writer.wait(timeout);
                    }
                }

                // Elapsed time beyond writeTimeout counts as a failed flush: the connection is
                // closed and TipcTimeoutException thrown, which flush() turns into an error
                // callback.
                if (System.currentTimeMillis() - startTime > timeout) {
                    destroyNoFlush();

                    throw new TipcTimeoutException("flush");
                }
            }
        } catch (final InterruptedException e) {
        }

        // Picks up a failure the writer thread stored while flushing.
        checkForErrors();
    }

    /**
     * Messages go through sendNoCheck() into sout and reach the link on the next flush, whether
     * explicit, through check or search, or automatically in write() once more than autoFlushSize
     * bytes are queued. Guaranteed messages first get a sequence number and a spool entry.
     */
    public void send(TipcMsg msg) throws TipcException {
        if (this.connState != CONN_UP) {
            throw new TipcIOException("connection is down.");
        }

        checkForErrors();

        final TipcMsgImpl msgImpl = (TipcMsgImpl) msg;

        // Resent messages skip write callbacks, which ran for the first send.
        if (!msgImpl.getResendMode()) {
            callWriteCallbacks(msg);
        }

        if (msg.getDeliveryMode() != DELIVERY_BEST_EFFORT) {
            if (msg.getDeliveryTimeout() == -1.0) {
                msg.setDeliveryTimeout(this.deliveryTimeout);
            }

            // Numbering, spooling and writing happen under one lock, so guaranteed messages enter
            // sout in sequence-number order.
            synchronized (this) {
                if (!msgImpl.getResendMode()) {
                    msgImpl.setSeqNum(this.outboundSeqNum);
                    this.outboundSeqNum++;
                    // 0 is never assigned: after the counter wraps past Integer.MAX_VALUE and
                    // climbs through the negatives, -1 + 1 gives 0, which is bumped to 1.
                    if (this.outboundSeqNum == 0) {
                        this.outboundSeqNum++;
                    }
                }

                // A resent message keeps its old number and replaces the spool entry under the
                // same key, with a fresh ackTime.
                final GMDitem e = new GMDitem(msg, this.deliveryTimeout);

                if (this.sentMsgs == null) {
                    this.sentMsgs = new Hashtable();
                }

                this.sentMsgs.put(e.seqNum, e);

                sendNoCheck(msgImpl);
            }
        } else {
            sendNoCheck(msgImpl);
        }
    }

    /**
     * Serialises the message through this object's write(), which may call flushLink() when the
     * auto flush size is passed.
     */
    void sendNoCheck(TipcMsgImpl msg) throws TipcException {
        msg.writeWire(this);
    }

    /**
     * Sends msg and waits up to timeout seconds for a message whose type number is one more than
     * the request's; a request of type 100 waits for type 101. Returns null on timeout, and other
     * incoming messages stay queued.
     */
    public TipcMsg sendRpc(TipcMsg msg, double timeout) throws TipcException {
        if (this.connState != CONN_UP) {
            throw new TipcException("connection is down.");
        }

        checkForErrors();

        // the result type number follows the request type number
        final TipcMt mt = TipcSvc.lookupMt(msg.getType().getNum() + 1);
        if (mt != null) {
            send(msg);
            return searchType(timeout, mt);
        }

        throw new TipcNotFoundException("result message type not defined.");
    }

    /**
     * Processes messages until next() returns null, meaning the time passed with nothing
     * delivered, so the result is always false. Each message is destroyed after its callbacks, so
     * callbacks must not keep it.
     */
    public boolean mainLoop(double timeout) throws TipcException {
        while (true) {
            final TipcMsg msg = next(timeout);

            if (msg == null) {
                return false;
            }

            process(msg);
            msg.destroy();
            Thread.yield();
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // READ

    public void insert(TipcMsg msg, int pos) throws TipcBadArgumentException {
        // -1 adds by priority, a position of 0 or more goes through insertAt, and other negatives
        // throw; waiters are then woken so a blocked check or search sees the message.
        if (pos == -1) // put at end
        {
            this.readMsgQueue.add(msg, msg.getPriority());
        } else if (pos < 0) {
            throw new TipcBadArgumentException("position is negative");
        } else {
            this.readMsgQueue.insertAt(msg, pos);
        }

        synchronized (this.readMsgQueue) {
            this.readMsgQueue.notifyAll();
        }
    }

    /**
     * Runs every process callback for the message's type plus the global ones; default callbacks
     * run only when neither kind exists.
     */
    public void process(TipcMsg msg) throws TipcException {
        if (!callProcessCallbacks(msg)) {
            // no process callback handled the message
            callDefaultCallbacks(msg);
        }
    }

    /**
     * Returns true when at least one callback was found, whatever those callbacks did.
     */
    boolean callProcessCallbacks(TipcMsg msg) {
        boolean result = false;

        final TipcMt type = msg.getType();
        // processCallbacks is keyed by the TipcMt object, so this lookup relies on TipcMt's equals
        // and hashCode.
        Queue callbacks = (Queue) this.processCallbacks.get(type);

        int size = (callbacks != null) ? callbacks.size() : 0;

        int i = 0;

        if (this.globalProcessCallbacks != null) {
            final int num_global_cbs = this.globalProcessCallbacks.size();

            // Global callbacks are added into a copy of the queue for this type, so one pass
            // below calls both kinds in priority order and the type's queue stays as it is. With
            // no typed callbacks, the global queue is used directly.
            if (callbacks != null) {
                synchronized (this.globalProcessCallbacks) {
                    size = callbacks.size();

                    TipcCb cb;
                    final Queue typed = callbacks;
                    callbacks = new Queue();
                    copyCbList(typed, callbacks);
                    for (i = 0; i < num_global_cbs; ++i) {
                        try {
                            cb = (TipcCb) this.globalProcessCallbacks.peekAt(i);
                        } catch (final TipcBadArgumentException e) { continue; }

                        callbacks.add(cb, cb.getPriority());
                    }
                }
            } else {
                callbacks = this.globalProcessCallbacks;
            }
        }

        if (callbacks != null) {
            // The queue's lock is held while callbacks run, so removeCb() on the same queue from
            // another thread waits until dispatch ends.
            synchronized (callbacks) {
                size = callbacks.size();

                if (size > 0) {
                    result = true;
                    for (i = 0; i < size; i++) {
                        try {
                            final TipcCb cb = (TipcCb) callbacks.peekAt(i);
                            ((TipcProcessCb) cb.getCb()).process(msg, cb.getArgument());
                        } catch (final TipcBadArgumentException e) {
                            Tut.warning("callback table corrupt");
                            // Stops dispatching at the first unreadable index; result stays true.
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /*************************************************************************
     * Copies cbs from one list to another.
     ************************************************************************/
    void copyCbList(Queue fromList, Queue toList) {
        // Copies keep each callback's own priority, so merging with the global list orders both
        // kinds together.
        if (fromList == null) return;
        for (int i = 0; i < fromList.size(); i++) {
            try {
                TipcCb cb = (TipcCb) fromList.peekAt(i);
                toList.add(cb, cb.getPriority());
            } catch (TipcBadArgumentException e) {
                // Unlike dispatch, an unreadable index here is treated as an internal error and
                // thrown.
                throw new TipcAssertionException(
                    "corrupt callback list");
	    }
        }
    }

    /**
     * Calls each default callback in queue order; an unreadable entry is skipped with a warning.
     */
    void callDefaultCallbacks(TipcMsg msg) {
        if (this.defaultCallbacks != null) {
            TipcCb cb;

            for (int i = 0; i < this.defaultCallbacks.size(); i++) {
                try {
                    cb = (TipcCb) this.defaultCallbacks.peekAt(i);
                } catch (final TipcBadArgumentException e) {
                    Tut.warning("can't examine default callback " + i);
                    continue;
                }

                ((TipcDefaultCb) cb.getCb()).handle(msg, cb.getArgument());
            }
        }
    }

    /**
     * Same as check(0, timeout): true when a message is queued within the timeout.
     */
    public boolean read(double timeout) throws TipcException {
        return check(0, timeout);
    }

    /**
     * Removes and returns the next message that handleReadMsg() accepts, looping within the
     * timeout when messages are consumed internally, such as keep alives, acks and duplicates.
     * Returns null when the time runs out.
     */
    public TipcMsg next(double timeout) throws TipcException {
        final long initialTime = System.currentTimeMillis() / 1000;
        TipcMsg msg;
        final long _timeout = (long) timeout;
        double leftOver = timeout;
        long currentTime = 0;

        do {
            msg = null;

            // leftOver shrinks each pass; for example, timeout 10 with 3 seconds gone gives 7, so
            // the total wait stays near timeout.
            if (checkInternal(0, leftOver, true)) {
                msg = (TipcMsg) this.readMsgQueue.remove();
            }

            if (msg != null) {
                if (handleReadMsg(msg)) {
                    return msg;
                }

                msg = null;
            }

            // Only whole seconds are counted. With timeout 0 the body runs once; with -1,
            // checkInternal waits without limit, but a message consumed internally ends the call
            // with null, since elapsed time is never below -1.
            currentTime = System.currentTimeMillis() / 1000;
        } while (timeout != 0
                 && currentTime - initialTime < _timeout
                 && (leftOver = (_timeout - (currentTime - initialTime))) > 0);

        return msg;
    }

    /**
     * Removes and returns the first queued message for which test.search() is true, waiting up to
     * timeout seconds, or forever for a negative timeout; messages that do not match stay queued
     * in place.
     */
    public TipcMsg search(double timeout, TipcSearcher test, Object arg) throws TipcException {
        return searchInternal(timeout, test, arg, true);
    }

    TipcMsg searchNoFlush(double timeout, TipcSearcher test, Object arg) throws TipcException {
        return searchInternal(timeout, test, arg, false);
    }

    /**
     * heartBeat is passed to checkInternal() as its flush flag. The whole search holds
     * readMsgQueue's lock, and its waits release it so the reader can add messages and notify.
     */
    public TipcMsg searchInternal(double timeout,
                                  TipcSearcher test,
                                  Object arg,
                                  boolean heartBeat) throws TipcException {
        TipcMsg msg;

        final long initTime = System.currentTimeMillis();

        synchronized (this.readMsgQueue) {
            // checkInternal() returns false only when nothing arrived in time, so an empty queue
            // ends the search with null before any scan.
            if (checkInternal(0, timeout, heartBeat)) {
                while (true) {
                    for (int i = 0; i < this.readMsgQueue.size(); i++) {
                        try {
                            msg = (TipcMsg) this.readMsgQueue.peekAt(i);

                            // Messages that handleReadMsg() consumes, such as acks and duplicates,
                            // are removed during the scan; i-- keeps the next message from being
                            // skipped after the shift.
                            if (!handleReadMsg(msg)) {
                                this.readMsgQueue.removeAt(i); /* automatically destroyed */
                                i--;

                                continue;
                            }

                            // handleReadMsg() has marked the message as read, so a message left in
                            // the queue returns true at once on later scans without being
                            // processed again.
                            if (test.search(msg, arg)) {
                                this.readMsgQueue.removeAt(i);

                                return msg;
                            }
                        } catch (final TipcBadArgumentException e1) {
                            throw new TipcAssertionException("inbound queue corrupt.");
                        }

                        // rejected
                    }

                    // nothing matched, wait for more messages
                    try {
                        // After each wake, the whole queue is scanned again from the start.
                        if (timeout < 0) {
                            this.readMsgQueue.wait(); // free up lock.
                        }

                        else {
                            // Each wait is the full timeout, not what is left; the elapsed check
                            // below ends the search once timeout seconds have passed.
                            this.readMsgQueue.wait(Tut.cvtTimeout(timeout));
                        }
                    } catch (final InterruptedException e1) {
                        // An interrupt ends the search as a timeout would.
                        return null;
                    }

                    // Elapsed milliseconds become whole seconds before the comparison, so 2999 ms
                    // counts as 2.
                    if (timeout != -1
                        && (System.currentTimeMillis() - initTime) / 1000L >= timeout) {
                        return null;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Screens a message on its first read and says whether the caller should receive it. A later
     * call for the same message returns true at once, so read callbacks and GMD bookkeeping never
     * repeat even though searchInternal() may examine it many times.
     */
    boolean handleReadMsg(TipcMsg msg) throws TipcException {
        final TipcMsgImpl msgImp = (TipcMsgImpl) msg;

        if (msgImp.getBeenRead()) {
            return true;
        }

        msgImp.setBeenRead(true);

        callReadCallbacks(msg);

        // Section: handle GMD acking

        if (msg.getDeliveryMode() != DELIVERY_BEST_EFFORT) {
            // A guaranteed message is recorded for a later gmdMsgAck() and checked by two
            // duplicate tests.
            initHsn();

            final int seqNum = msg.getSeqNum();
            String sender = msg.getSender();

            // A message without a sender is filed under the peer's unique subject.
            if (sender == null) {
                sender = getUniqueSubject();
            }

            // check for duplicate message
            // 1. check pending acks list

            synchronized (this.pendingAcks) {
                final Integer key = new Integer(seqNum);
                Vector list = (Vector) this.pendingAcks.get(key);

                // An existing list means a message with this number is still unacked; the new one
                // is dropped only if it is a resend and an entry with the same ack address is
                // already waiting.
                if (list != null) {
                    final String ackTo = msgImp.getAckTo();
                    String str = ackTo;

                    if (str == null) {
                        str = msgImp.getSender();

                        if (str == null) {
                            Tut.warning("msg in pending acks list w/ null sender");
                        }
                    }

                    if (str != null) {
                        for (int i = 0; i < list.size(); ++i) {
                            final TipcMsgImpl pending = (TipcMsgImpl) list.elementAt(i);

                            if (pending == null) {
                                Tut.warning("corrupt pending acks list");
                            } else if (str.equals(pending.getAckTo()) && msgImp.getResendMode()) {
                                return false;
                            }
                        }
                    }
                } else {
                    list = new Vector();
                }

                // setConn and setAckTo give the message what gmdMsgAck() and ackNoCheck() need to
                // reply; the message is then listed as awaiting an ack under its number.
                msgImp.setConn(this);
                msgImp.setAckTo(sender);

                list.addElement(msg);
                this.pendingAcks.put(key, list);
            }

            // 2. check hsn table

            synchronized (this.hsnTable) {
                final Integer key = (Integer) this.hsnTable.get(sender);

                if (key != null) {
                    final int hsn = key.intValue();

                    // Duplicate when the number is at or below the sender's highest acked one, or
                    // when hsn is far negative and the number far positive, an old number from
                    // before a wrap. Example: hsn 5 makes 5 and 3 duplicates; hsn -2000000000
                    // makes 1500000000 a duplicate.
                    if ((hsn < -1000000000 && seqNum > 1000000000)
                             || seqNum <= hsn) {
                        // duplicate message: ACK it again if it was resent

                        if (msgImp.getResendMode()) {
                            // A resent duplicate is acked again; a duplicate that is not a resend
                            // is dropped without an ack.
                            ackNoCheck(msg);
                        }

                        return false;
                    }
                }
            }
        }

        // Section:
        // handle keep alive and keep alive ack, and gmd ack and nack.

        switch (msg.getType().getNum()) {
        case TipcMt.KEEP_ALIVE_CALL:
            // Keep-alive calls are answered here and never delivered to callers.
            answerKeepAlive();

            return false; // ignore

        // -18 is the answer type answerKeepAlive() sends. Receiving it ends the pending keep
        // alive, which stops checkTimeouts() from raising a keep-alive failure. It is handed on
        // only to a keepAlive() call that searches for it.
        case TipcMt.KEEP_ALIVE_RESULT:
            this.keepAlivePending = false;

            return this.keepAliveWaiting;

        // An ack removes the spooled message, so checkTimeouts() raises no failure for it.
        case TipcMt.GMD_ACK:
            try {
                msg.setCurrent(0);

                final int seqNum = msg.nextInt4();
                final Integer key = new Integer(seqNum);

                if (this.sentMsgs != null) {
                    this.sentMsgs.remove(key);
                } else {
                    Tut.warning("got ACK, but have not sent any GMD messages");
                }
            } catch (final TipcNotFoundException e) {
                Tut.warning("corrupt ACK message");
            }

            return false;

        // A NACK should carry three fields: sequence number, a name and an error number. When the
        // spool still holds the message, it becomes a GMD_FAILURE processed at once, in the same
        // field order gmdFailure() uses.
        case TipcMt.GMD_NACK:
            TipcMsg failure;

            Tut.expect(msg.getNumFields() == 3, "corrupt NACK message");

            try {
                msg.setCurrent(0);

                final int seqNum = msg.nextInt4();
                final String failedProcName = msg.nextStr();
                final int errNum = msg.nextInt4();

                failure = TipcSvc.createMsg(TipcMt.GMD_FAILURE);

                if (this.sentMsgs != null) {
                    final GMDitem failedMsg =
                            (GMDitem) this.sentMsgs.remove(new Integer(seqNum));

                    if (failedMsg != null) {
                        failure.setDest(getLocalUniqueSubject()); // for cb
                        failure.appendMsg(failedMsg.msg);
                        failure.appendStr(failedProcName);
                        failure.appendInt4(errNum);
                        failure
                                .appendReal8(failedMsg.sendWallTime);

                        process(failure);
                    }
                }
            } catch (final TipcNotFoundException e) {
                Tut.warning("corrupt NACK message");
            }

            return false;

        default:
            // not handled above
            break;
        }

        // Ordinary message types reach the caller.
        return true;
    }

    // ////////////////////////////////////////////////////////////////////
    // GMD

    synchronized void initHsn() {
        // Both tables are replaced together when either is missing, so after the first guaranteed
        // message they exist as a pair.
        if (this.hsnTable == null || this.pendingAcks == null) {
            this.hsnTable = new Hashtable();
            this.pendingAcks = new Hashtable();
        }
    }

    /**
     * Acks a received guaranteed message: removes it from pendingAcks, raises the sender's highest
     * acked number, then sends GMD_ACK. Does nothing when no matching pending entry exists, so
     * acking twice sends one ack.
     */
    public void gmdMsgAck(TipcMsg replyMsg) throws TipcException {
        // 1. remove from pending acks list

        initHsn();
        final Integer key = new Integer(replyMsg.getSeqNum());
        final TipcMsgImpl msgImpl = (TipcMsgImpl) replyMsg;
        final String sender = msgImpl.getAckTo();

        Tut.affirm(sender != null, "ack to property not set for message");

        synchronized (this.pendingAcks) {
            final Vector v = (Vector) this.pendingAcks.remove(key);

            if (v == null) {
                return;
            }

            boolean fail = true; // assume failure

            for (int i = 0; i < v.size(); ++i) {
                final TipcMsgImpl pending = (TipcMsgImpl) v.elementAt(i);

                // Matches by ack address, which handleReadMsg() set to the sender.
                if (sender.equals(pending.getAckTo())) {
                    v.removeElementAt(i);

                    fail = false;
                    break;
                }
            }

            if (fail) {
                return;
            }
        }

        // 2. update highest sequence number for sender

        synchronized (this.hsnTable) {
            final Integer i = (Integer) this.hsnTable.remove(sender);
            final Integer last_seq_num = i;

            // A message that is not a resend always becomes the new highest number. A resend only
            // does when it is higher, except in the wrapped case with the old value far negative
            // and the new one far positive; for example, last 10 and resent 12 gives 12.
            if (last_seq_num != null) {
                final int seqNum = key.intValue();

                final int lastSeqNum = last_seq_num.intValue();

                // wrap around

                if (!msgImpl.getResendMode()
                     || ((lastSeqNum >= -1000000000 || seqNum <= 1000000000) && seqNum > lastSeqNum)) {
                    this.hsnTable.put(sender, key);
                }
            } else {
                // First ack recorded for this sender.
                this.hsnTable.put(sender, key);
            }
        }

        // The ack goes out through send(), so it needs the connection up and is subject to auto
        // flush like any other output.
        ackNoCheck(replyMsg);
    }

    /**
     * Resend mode makes send() keep the existing sequence number and skip write callbacks, and
     * makes a receiver running handleReadMsg() ack a duplicate again; the flag is cleared after
     * sending.
     */
    public void gmdMsgResend(TipcMsg m) throws TipcException {
        final TipcMsgImpl msgImp = (TipcMsgImpl) m;

        msgImp.setResendMode(true);

        send(m);

        msgImp.setResendMode(false);
    }

    public void gmdResend() throws TipcException {
        // resend every spooled message, ordered by sequence number; none was ever spooled
        // when sentMsgs is null
        if (this.sentMsgs == null) {
            return;
        }

        // Each item is placed before the first queued item with a lower sequence number, so higher
        // numbers sit nearer index 0; an item with no lower one is added with add().
        final Queue q = new Queue();

        int ti;

        // sentMsgs is locked only while building the list; the resends below run outside it, and
        // each resend replaces its own spool entry.
        synchronized (this.sentMsgs) {
            for (final Enumeration e = this.sentMsgs.elements(); e.hasMoreElements();) {
                final GMDitem ditem = (GMDitem) e.nextElement();
                boolean foundOne = false;
                final int seqNum = ditem.seqNum.intValue();

                // add in "reverse" sorted order.

                for (int i = 0; i < q.size(); ++i) {
                    try {
                        final GMDitem iter = (GMDitem) q.peekAt(i);

                        if (iter.seqNum.intValue() < seqNum) {
                            q.insertAt(ditem, i);

                            foundOne = true;
                            break;
                        }
                    } catch (final TipcException ex) {
                        Tut.warning("corrupt list resending messages");
                        return;
                    }
                }

                if (!foundOne) {
                    q.add(ditem);
                }
            }
        }

        // send messages in this order

        final int count = q.size();

        // count is fixed before the loop, so exactly the collected items are resent.
        for (ti = 0; ti < count; ++ti) {
            final GMDitem iter = (GMDitem) q.remove();

            gmdMsgResend(iter.msg);
        }
    }

    /**
     * Removes a message from the spool by sequence number and throws when it is not there;
     * sentMsgs must already exist, that is, at least one guaranteed message was sent.
     */
    public void gmdMsgDelete(TipcMsg msg) throws TipcException {
        final Integer key = new Integer(msg.getSeqNum());

        final Object ditem = this.sentMsgs.remove(key);

        if (ditem == null) {
            throw new TipcNotFoundException("message " + key + " is not in spool");
        }
    }

    /**
     * Builds a GMD_ACK carrying the sequence number, addressed to the message's ack address; when
     * the message names a sender server, the ack's server list is set to that one server. It goes
     * through send(), so write callbacks see it.
     */
    void ackNoCheck(TipcMsg msg) throws TipcException {
        final TipcMsg ack = TipcSvc.createMsg(TipcMt.GMD_ACK);

        Tut.affirm(ack != null, "couldn't look up ACK message type");

        final TipcMsgImpl msgImpl = (TipcMsgImpl) msg;
        final TipcMsgImpl ackImpl = (TipcMsgImpl) ack;
        final String str = msgImpl.getSenderServer();

        if (str != null) {
            final String[] dsl = new String[] { str, };

            ackImpl.setDestServerList(dsl);
        }

        ack.setDest(msgImpl.getAckTo());
        ack.appendInt4(msg.getSeqNum());

        send(ack);
    }

    // ///////////////////////////////////////////////////////////
    // SPECIAL SEARCH PERMUTATIONS

    public TipcMsg searchType(double timeout, TipcMt mt) throws TipcException {
        // Uses the TipcMt form of the helper; the Integer forms below compare plain type numbers.
        return search(timeout, new searchTypeHelper(false), mt);
    }

    public TipcMsg searchType(double timeout, int type) throws TipcException {
        final Integer i = new Integer(type);
        return search(timeout, new searchTypeHelper(true), i);
    }

    /**
     * Used by init() for the CONN_INIT reply; it goes through checkInternal() without flushing.
     */
    public TipcMsg searchTypeNoFlush(double timeout, int type) throws TipcException {
        final Integer i = new Integer(type);
        return searchInternal(timeout, new searchTypeHelper(true), i, false);
    }

    // ////////////////////////////////////////////////////////////////////
    // Callback related public and helper functions
    // ////////////////////////////////////////////////////////////////////

    synchronized void checkForErrors() throws TipcException {
        // Each stored error is thrown once: it is cleared, the connection destroyed and error
        // callbacks told, then it is rethrown on the caller's thread. This takes the connection's
        // lock, the same one the background threads use to store it.
        if (this.lastException != null) {
            final TipcException e = this.lastException;
            this.lastException = null;

            destroyNoFlush();
            callErrorCallbacks(ERROR_FAILURE_DETECTED, e.getMessage());

            throw e;
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // Attribute get/set helper functions
    // ////////////////////////////////////////////////////////////////////

    public String getArch() {
        return this.remoteArch;
    }

    public int getAutoFlushSize() {
        return this.autoFlushSize;
    }

    public boolean getBlockMode() {
        return this.blockMode;
    }

    /**
     * Counts sequence numbers awaiting gmdMsgAck(), not individual messages.
     */
    public int getGmdNumPending() {
        if (this.pendingAcks != null) {
            return this.pendingAcks.size();
        }

        return 0;
    }

    public String getNode() {
        return this.remoteNode;
    }

    public int getNumQueued() {
        return this.readMsgQueue.size();
    }

    /**
     * Index 0 is read, 1 write, 2 keep alive and 3 delivery, all in seconds; other indexes throw.
     */
    public synchronized double getTimeout(int type) throws TipcException {
        switch (type) {
        case 0:
            return this.readTimeout;

        case 1:
            return this.writeTimeout;

        case 2:
            return this.keepAliveTimeout;

        case 3:
            return this.deliveryTimeout;

        default:
            throw new TipcBadArgumentException("timeout_type is not valid");
        }
    }

    public synchronized String getUniqueSubject() {
        return this.remoteUniqueSubject;
    }

    /**
     * Computed once and cached. An option value that starts with a slash is used as is; otherwise
     * the prefix option is prepended and a slash added if still missing, so abc with prefix /apps/
     * gives /apps/abc and with prefix apps gives /appsabc. If a lookup throws, it warns and
     * returns null, trying again next call.
     */
    synchronized String getLocalUniqueSubject() {
        if (this.localUniqueSubject == null) {
            try {
                final String str = Tut.getOptionStr("ss.unique_subject");

                if (str.startsWith("/")) {
                    this.localUniqueSubject = str;
                } else {
                    final String prefix = Tut.getOptionStr("ss.default_subject_prefix");
                    final String tmp = prefix + str;

                    if (tmp.startsWith("/")) {
                        this.localUniqueSubject = tmp;
                    } else {
                        this.localUniqueSubject = "/" + tmp;
                    }
                }
            } catch (final TipcException e) {
                Tut.warning("unique subject option is not set");
            }
        }

        return this.localUniqueSubject;
    }

    public String getUser() {
        return this.remoteUser;
    }

    public TipcCb getDefaultGmdFailureCb() {
        return this.defaultGmdFailureCb;
    }

    /**
     * -1 turns auto flush off, so write() never flushes by itself and check() and search() skip
     * their flush; 0 flushes after every write that leaves bytes queued.
     */
    public synchronized void setAutoFlushSize(int size) throws TipcBadArgumentException {
        if (size < 0 && size != -1) {
            throw new TipcBadArgumentException("auto flush size is negative = " + size);
        }

        this.autoFlushSize = size;
    }

    public synchronized void setBlockMode(boolean mode) {
        this.blockMode = mode;
    }

    /**
     * Negative values are rejected, so a negative readTimeout, which init() treats as no limit,
     * cannot be set here.
     */
    public synchronized void setTimeout(int type, double value) throws TipcBadArgumentException {
        if (value < 0) {
            throw new TipcBadArgumentException("timeout is negative");
        }

        switch (type) {
        case 0:
            this.readTimeout = value;
            break;

        case 1:
            this.writeTimeout = value;
            break;

        case 2:
            this.keepAliveTimeout = value;
            break;

        case 3:
            this.deliveryTimeout = value;
            break;

        default:
            throw new TipcBadArgumentException("timeout_type is not valid");
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // ADD CALLBACK ABSTRACTION
    // ////////////////////////////////////////////////////////////////////

    // ////////////////////////////////////////////////////////////////////
    // default callbacks

    public synchronized TipcCb addDefaultCb(TipcDefaultCb cb, Object arg) {
        return addDefaultCb(cb, (short) 0, arg);
    }

    /**
     * The priority sets the queue position and is stored on the TipcCb, where copyCbList() reads
     * it back; the owner list lets removeCb() find the entry without knowing its kind.
     */
    public synchronized TipcCb addDefaultCb(TipcDefaultCb cb, short priority, Object arg) {
        final TipcCb tipcCb = new TipcCb(cb, null, arg);

        if (this.defaultCallbacks == null) {
            this.defaultCallbacks = new Queue();
        }

        this.defaultCallbacks.add(tipcCb, priority);

        tipcCb.setPriority(priority);
        tipcCb.setOwnerList(this.defaultCallbacks);

        addMonitorCb(tipcCb, 0);

        return tipcCb;
    }

    // ////////////////////////////////////////////////////////////////////
    // process callbacks

    public synchronized TipcCb addProcessCb(TipcProcessCb cb, TipcMt mt, Object arg) {
        return addProcessCb(cb, mt, (short) 0, arg);
    }

    public TipcCb addProcessCb(TipcProcessCb cb, int msgNum, Object arg)
        throws TipcBadArgumentException {
        return addProcessCb(cb, msgNum, (short) 0, arg);
    }

    public TipcCb addProcessCb(TipcProcessCb cb, int msgNum, short priority, Object arg)
        throws TipcBadArgumentException {
        // Number 0 is accepted even when lookupMt(0) finds no type, in which case the callback
        // becomes global; any other unknown number throws.
        if (msgNum == 0 || TipcSvc.lookupMt(msgNum) != null) {
            return addProcessCb(cb, TipcSvc.lookupMt(msgNum), priority, arg);
        }

        throw new TipcBadArgumentException("msg type number <" + msgNum + "> is not valid.");
    }

    /**
     * A null type puts the callback on the global list, which callProcessCallbacks() runs for
     * every message; any other type goes into the queue hashed under that type.
     */
    public synchronized TipcCb addProcessCb(TipcProcessCb cb,
                                            TipcMt mt,
                                            short priority,
                                            Object arg) {
        final TipcCb tipcCb = new TipcCb(cb, mt, arg);

        if (mt == null) // add in global callback list
        {
            if (this.globalProcessCallbacks == null) {
                this.globalProcessCallbacks = new Queue();
            }

            this.globalProcessCallbacks.add(tipcCb, priority);
            tipcCb.setOwnerList(this.globalProcessCallbacks);
        } else {
            // add to hashed callback table

            if (this.processCallbacks == null) {
                this.processCallbacks = new Hashtable();
            }

            addHashedCb(this.processCallbacks, tipcCb, mt, priority);
        }

        // The number passed to addMonitorCb() is the callback kind the monitor sees: 0 default, 1
        // process, 2 read, 3 write, 4 error.
        addMonitorCb(tipcCb, 1);

        return tipcCb;
    }

    // ////////////////////////////////////////////////////////////////////
    // error callbacks

    public synchronized TipcCb addErrorCb(TipcErrorCb cb, Object arg) {
        return addErrorCb(cb, (short) 0, arg);
    }

    public synchronized TipcCb addErrorCb(TipcErrorCb cb, short priority, Object arg) {
        final TipcCb tipcCb = new TipcCb(cb, null, arg);

        if (this.errorCallbacks == null) {
            this.errorCallbacks = new Queue();
        }

        this.errorCallbacks.add(tipcCb, priority);

        tipcCb.setPriority(priority);
        tipcCb.setOwnerList(this.errorCallbacks);

        addMonitorCb(tipcCb, 4);

        return tipcCb;
    }

    // ////////////////////////////////////////////////////////////////////
    // read callbacks

    public synchronized TipcCb addReadCb(TipcReadCb cb, Object arg) {
        return addReadCb(cb, (short) 0, arg);
    }

    public synchronized TipcCb addReadCb(TipcReadCb cb, short priority, Object arg) {
        final TipcCb tipcCb = new TipcCb(cb, null, arg);

        if (this.readCallbacks == null) {
            this.readCallbacks = new Queue();
        }

        this.readCallbacks.add(tipcCb, priority);

        tipcCb.setPriority(priority);
        tipcCb.setOwnerList(this.readCallbacks);

        addMonitorCb(tipcCb, 2);

        return tipcCb;
    }

    // ////////////////////////////////////////////////////////////////////
    // write callbacks

    public synchronized TipcCb addWriteCb(TipcWriteCb cb, Object arg) {
        return addWriteCb(cb, (short) 0, arg);
    }

    public synchronized TipcCb addWriteCb(TipcWriteCb cb, short priority, Object arg) {
        final TipcCb tipcCb = new TipcCb(cb, null, arg);

        if (this.writeCallbacks == null) {
            this.writeCallbacks = new Queue();
        }

        this.writeCallbacks.add(tipcCb, priority);

        tipcCb.setPriority(priority);
        tipcCb.setOwnerList(this.writeCallbacks);

        addMonitorCb(tipcCb, 3);

        return tipcCb;
    }

    /**
     * A null key is stored under TipcSvc.MAGIC_KEY, since Hashtable rejects null keys.
     */
    void addHashedCb(Hashtable table, TipcCb cb, Object key, int priority) {
        Object tableKey = key;

        if (key == null) {
            tableKey = TipcSvc.MAGIC_KEY;
        }

        Queue v = (Queue) table.get(tableKey);

        if (v == null) {
            v = new Queue();
            table.put(tableKey, v);
        }

        v.add(cb, priority);
        cb.setOwnerList(v); // now you can remove a cb w/out looking up by key
    }

    // ////////////////////////////////////////////////////////////////////
    // LOOK UP CALLBACK ABSTRACTION
    // ////////////////////////////////////////////////////////////////////

    public TipcCb lookupDefaultCb(TipcDefaultCb cb, Object arg) throws TipcException {
        return lookupCb(this.defaultCallbacks, cb, null, arg);
    }

    public TipcCb lookupProcessCb(TipcProcessCb cb, int msgNum, Object arg) throws TipcException {
        return lookupProcessCb(cb, TipcSvc.lookupMt(msgNum), arg);
    }

    public TipcCb lookupProcessCb(TipcProcessCb cb, TipcMt mt, Object arg) throws TipcException {
        return lookupHashedCb(this.processCallbacks, cb, mt, arg);
    }

    public TipcCb lookupErrorCb(TipcErrorCb cb, Object arg) throws TipcException {
        return lookupCb(this.errorCallbacks, cb, null, arg);
    }

    public TipcCb lookupReadCb(TipcReadCb cb, Object arg) throws TipcException {
        return lookupCb(this.readCallbacks, cb, null, arg);
    }

    public TipcCb lookupWriteCb(TipcWriteCb cb, Object arg) throws TipcException {
        return lookupCb(this.writeCallbacks, cb, null, arg);
    }

    /**
     * Follows addHashedCb()'s null-key rule, so lookups find entries stored under MAGIC_KEY.
     */
    TipcCb lookupHashedCb(Hashtable table, Object cb, Object key, Object arg) throws TipcException {
        if (table == null) {
            return null;
        }

        Object tableKey = key;

        if (key == null) {
            tableKey = TipcSvc.MAGIC_KEY;
        }

        final Queue queue = (Queue) table.get(tableKey);

        return lookupCb(queue, cb, tableKey, arg);
    }

    /**
     * Returns the first callback in queue order whose match() accepts cb, key and arg, or null; a
     * null queue means no callback of that kind was ever added.
     */
    TipcCb lookupCb(Queue queue, Object cb, Object key, Object arg) throws TipcException {
        if (queue == null) {
            return null;
        }

        synchronized (queue) {
            for (int i = 0; i < queue.size(); i++) {
                final TipcCb tipcCb = (TipcCb) queue.peekAt(i);

                if (tipcCb.match(cb, key, arg)) {
                    return tipcCb;
                }
            }
        }

        return null;
    }

    // ////////////////////////////////////////////////////////////////////
    // Remove call back abstraction
    // ////////////////////////////////////////////////////////////////////

    public void removeDefaultCb(TipcCb cb) throws TipcException {
        removeCb(cb);
    }

    public void removeProcessCb(TipcCb cb) throws TipcException {
        removeCb(cb);
    }

    public void removeErrorCb(TipcCb cb) throws TipcException {
        removeCb(cb);
    }

    public void removeReadCb(TipcCb cb) throws TipcException {
        removeCb(cb);
    }

    public void removeWriteCb(TipcCb cb) throws TipcException {
        removeCb(cb);
    }

    /**
     * Finds the callback by equals() in the queue it was added to, removes it and unregisters it
     * from the monitor. Throws TipcNotFoundException when it was already removed, and an assertion
     * error when it never had an owner list.
     */
    void removeCb(TipcCb tipcCb) throws TipcException {
        final Queue owner = (Queue) tipcCb.getOwnerList();

        if (owner != null) {
            synchronized (owner) {
                // iterate over list and look for cb

                for (int i = 0; i < owner.size(); i++) {
                    TipcCb queued;

                    queued = (TipcCb) owner.peekAt(i);

                    if (tipcCb.equals(queued)) {
                        owner.removeAt(i);

                        if (this.monitor != null) {
                            this.monitor.rmCb(tipcCb);
                        }

                        return;
                    }
                }
            }

            throw new TipcNotFoundException("cb does not exist");
        } else {
            throw new TipcAssertionException("corrupt cb.  owner list not set");
        }
    }

    /**
     * Sum of the packet sizes of queued inbound messages, unlike getReadBufferSize(), which counts
     * bytes still waiting in sin.
     */
    int getReadQueueSize() {
        int size = 0;

        synchronized (this.readMsgQueue) {
            for (int i = 0; i < this.readMsgQueue.size(); ++i) {
                try {
                    final TipcMsg msg = (TipcMsg) this.readMsgQueue.peekAt(i);
                    size += msg.getPacketSize();
                } catch (final TipcException e) { }
            }
        }

        return size;
    }

    synchronized int getReadBufferSize() { return this.sin.available(); }

    synchronized int getWriteBufferSize() { return this.sout.numQueued(); }

    // ////////////////////////////////////////////////////////////////////
    // readTimeout, GMD etc. functionality

    void checkTimeouts() throws TipcException {
        // Called on every check: it scans the spool for passed deadlines, then decides whether to
        // send or give up on a keep alive.
        final long now = System.currentTimeMillis();

        Queue failureMsgs = null;

        if (this.sentMsgs != null && this.deliveryTimeout != 0) {
            synchronized (this.sentMsgs) {
                final Enumeration e = this.sentMsgs.elements();

                while (e.hasMoreElements()) {
                    final GMDitem i = (GMDitem) e.nextElement();

                    // Expired items stay in sentMsgs here; the default failure callback removes
                    // them through gmdMsgDelete().
                    if (i.ackTime < now) {
                        if (failureMsgs == null) {
                            failureMsgs = new Queue();
                        }

                        failureMsgs.add(gmdFailure(i.msg, i.sendWallTime));
                    }
                }
            }

            // process outside the lock, beware of reentrancy

            if (failureMsgs != null) {
                for (TipcMsg m; (m = (TipcMsg) failureMsgs.remove()) != null;) {
                    process(m);
                }
            }
        }

        // Keep-alive checks use whole seconds: with readTimeout 30, a last read at second 100 and
        // now at 131, 31 > 30, so a keep alive is queued.
        final long secondsNow = now / 1000;

        // check on keep alive timeouts

        synchronized (this) {
            if (!this.keepAlivePending) {
                if (this.readTimeout != 0
                     && secondsNow - this.lastReadTime > this.readTimeout) {
                    queueKeepAlive();
                }
            } else {
                if (this.keepAliveTimeout != 0
                     && secondsNow - this.lastKeepAliveSent > this.keepAliveTimeout) {
                    // Clearing pending lets a later silence queue a fresh keep alive after the
                    // error is reported; the connection itself is not closed here.
                    this.keepAlivePending = false;
                    callErrorCallbacks(ERROR_FAILURE_DETECTED, "keep alive failure");
                }
            }
        }
    }

    /**
     * Builds the same four-field GMD_FAILURE layout as the NACK branch of handleReadMsg(), with
     * fixed name and error values since no NACK supplied them, addressed to the local subject for
     * process callbacks.
     */
    TipcMsg gmdFailure(TipcMsg m, double sendWallSeconds) {
        final TipcMsg ret = TipcSvc.createMsg(TipcMt.GMD_FAILURE);

        ret.setDest(getLocalUniqueSubject());

        ret.appendMsg(m);
        ret.appendStr("next");
        ret.appendInt4(9);
        ret.appendReal8(sendWallSeconds);

        return ret;
    }

    // ////////////////////////////////////////////////////////////////////
    // callback functionality format and call

    synchronized void callReadCallbacks(TipcMsg msg) {
        // The size is read once before the loop, and the connection lock is held throughout, as it
        // is for the write and error dispatchers.
        TipcCb cb;

        if (this.readCallbacks != null) {
            final int i = this.readCallbacks.size();

            for (int j = 0; j < i; ++j) {
                try {
                    cb = (TipcCb) this.readCallbacks.peekAt(j);
                } catch (final TipcException e) {
                    continue;
                }

                ((TipcReadCb) cb.getCb()).read(msg, cb.getArgument());
            }
        }
    }

    /**
     * Runs in send() before a message is numbered or written, so callbacks see it as the caller
     * built it.
     */
    synchronized void callWriteCallbacks(TipcMsg msg) {
        TipcCb cb;

        if (this.writeCallbacks != null) {
            final int i = this.writeCallbacks.size();

            for (int j = 0; j < i; ++j) {
                try {
                    cb = (TipcCb) this.writeCallbacks.peekAt(j);
                } catch (final TipcException e) {
                    continue;
                }

                ((TipcWriteCb) cb.getCb()).write(msg, cb.getArgument());
            }
        }
    }

    /**
     * Used for write timeouts, stored background failures and keep-alive failures; each passes its
     * own type code and text.
     */
    synchronized void callErrorCallbacks(int type, String str) {
        TipcCb cb;

        if (this.errorCallbacks != null) {
            final int i = this.errorCallbacks.size();

            for (int j = 0; j < i; ++j) {
                try {
                    cb = (TipcCb) this.errorCallbacks.peekAt(j);
                } catch (final TipcException e) {
                    continue;
                }

                ((TipcErrorCb) cb.getCb()).error(type, str, cb.getArgument());
            }
        }
    }

    // ///////////////////////////////////////////////////////////////
    // Misc functionality

    public void readFully(byte[] dst) throws TipcException {
        readFully(dst, 0, dst.length);
    }

    /**
     * Blocks until exactly length bytes are read, looping over short reads, so 100 bytes arriving
     * as 60 and then 40 take two reads. End of stream throws, which the reader thread turns into
     * lastException.
     */
    public void readFully(byte[] dst, int offset, int length) throws TipcException {
        int off = offset;
        int len = length;
        int numRead;

        do {
            numRead = this.sin.read(dst, off, len);

            if (numRead == -1) {
                throw new TipcIOException("connection dropped.");
            }

            if ((len -= numRead) == 0) {
                return;
            }

            off += numRead;
        } while (true);
    }

    public void write(byte[] src) throws TipcException {
        write(src, 0, src.length);
    }

    /**
     * Appends to sout and flushes at once when more than autoFlushSize bytes are queued; with the
     * default 32767, a write bringing the total to 32768 calls flushLink().
     */
    public void write(byte[] src, int offset, int length) throws TipcException {
        this.sout.write(src, offset, length);

        if (this.autoFlushSize != -1 && this.sout.numQueued() > this.autoFlushSize) {
            flushLink();
        }
    }

    /**
     * The kind is only set when a monitor is present.
     */
    void addMonitorCb(TipcCb cb, int cbType) {
        if (this.monitor != null) {
            cb.setKind(cbType);
            this.monitor.addCb(cb);
        }
    }

    /**
     * Returns a wait in milliseconds no longer than timeout, readTimeout or deliveryTimeout,
     * ignoring those that are not positive, so periodic checks keep running. Example: timeout 60
     * with read 30 and delivery 45 gives 30000. A timeout of 0 or less uses readTimeout, else
     * deliveryTimeout, else 30000.
     */
    long shorterTimeout(double timeout) {
        double t = timeout;

        if (timeout <= 0) {
            if (this.readTimeout <= 0) {
                if (this.deliveryTimeout <= 0) {
                    return 30000L;
                }

                return (long) (this.deliveryTimeout * 1000.0);
            }

            return (long) (this.readTimeout * 1000.0);
        }

        if (t > this.readTimeout && this.readTimeout > 0) {
            t = this.readTimeout;
        }

        if (t > this.deliveryTimeout && this.deliveryTimeout > 0) {
            t = this.deliveryTimeout;
        }

        return (long) (t * 1000.0);
    }
}
