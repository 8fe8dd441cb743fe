package com.evtera;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*****************************************************************************
 * Implementation of features available when connecting to an RTserver.
 ****************************************************************************/
class TipcSrvImpl extends TipcConnClientImpl implements TipcSrv {

    // Set to true when a connection to the RTserver is ready.
    private boolean serverRunning = false;

    // Set when create() is called in warm mode; no connection is made
    // and flush() refuses to run.
    private boolean holdingWarm = false;

    // Serializes create() calls so that only one runs at a time.
    private Object createLock = new Object();

    // Defaults for server_names entries without a protocol or port.
    private final static String defServerPort  = "5101";
    private final static String defServerProto = "tcp";

    // Used for determining if this is the first connection to an RTserver,
    // or if it is a reconnect, which waits before trying again.
    private boolean everBeenConnected = false;

    // Callback tables.
    private Queue createCallbacks;
    private Queue destroyCallbacks;

    // Hash table of subject-specific callback tables, keyed by message type.
    private Hashtable subjectCallbacks;

    // Keep a count of how many times a wildcard subject has been
    // used in a call to add_process_cb().
    private int wildcardSubjectCbCount;

    // Shared subscription table and server selection state.
    static Hashtable subjectTable = null;
    /**
     * This round-robin index into ss.server_names is static and shared by all instances.
     */
    static int  nextServer;
    /**
     * This is static, so every instance reports the server chosen last by any instance.
     */
    static String serverLCN = null; // lcn of the last chosen server
    private double socketConnectTimeout = 5.0;
    private int serverDisconnectMode = 0;
    private double serverStartDelay = 2.0;
    private int serverStartMaxTries = 5;
    private boolean serverAutoConnect = true;
    private Vector enableControlMsgs;
    private boolean serverMsgSend = true;
    private String senderName;
    private double serverMaxReconnectDelay = 30.0;    

    /*************************************************************************
     * Sets up the shared subscription table, monitoring and the default
     * callbacks.
     ************************************************************************/
    TipcSrvImpl() {

	// Initialize stuff that only needs to be initialized once per uproc.
	// The non-static variables are still initialized for each real oject.
        synchronized (getClass()) {
            // subjectTable is static, so this block runs only for the first instance in the
            // process. Only that instance gets the monitor, the MonCreate callback and the control
            // callback; later instances only warn.
            if (subjectTable == null) {

                subjectTable = new Hashtable();

                // A missing or failing ss.disable_monitoring option leaves monitoring enabled.
                boolean disableMonitor = false;
                try {
                    disableMonitor = Tut.getOptionBool("ss.disable_monitoring");
		} catch (TipcException e) {}             
                if (!disableMonitor) {    
                    // Create monitor object.
                    monitor = new Monitor(this);
                } else {
                    Tut.warning("Monitoring is disabled.");
                }

                // add create callback to resend monitoring watches.
                addCreateCb(new MonCreate(), this);
                
                // add generic control callback
                addProcessCb(new ControlHandler(), TipcSvc.lookupMt(TipcMt.CONTROL), this);
    
		try {
		    TipcOption o = 
		    	Tut.getOption("ss.server_disconnect_mode");
		    // These enum values are read back in create() through getValueEnumMap and are sent as
		    // the disconnect mode with the connect message and by destroy().
		    o.addEnumMapLegalValue("disconnect_gmd_failure", 0);
		    o.addEnumMapLegalValue("disconnect_warm", 1);
		    o.addEnumMapLegalValue("disconnect_gmd_success", 2);
		} catch (TipcException e) {
		    Tut.warning(e);
		}
            } else {
                Tut.warning("TipcSrv constructor called more than once.");
	    }
        }
        // The GMD_FAILURE callback is added only while defaultGmdFailureCb is still null.
        if (defaultGmdFailureCb == null) {
            try {
                defaultGmdFailureCb = 
                    addProcessCb(new ServerGMDFailureCb(), TipcMt.GMD_FAILURE, null);
            } catch (TipcException e) {
                Tut.warning("error adding GMD_FAILURE callback " + 
                    e.getMessage());
	    }
	}
    }

    /*************************************************************************
     * Connects to the RTserver with a full connection.
     * @return false if the connection failed.
     ************************************************************************/
    public boolean create()
        throws TipcException
    {
        // A plain create() uses mode 2, a full connection.
        return create(2);
    }
    
    /*************************************************************************
     * Connects to an RTserver taken from the ss.server_names option.
     * <p>
     * Server options are read first.  In warm mode (1) nothing more is
     * done.  Otherwise servers are tried until a link is made (or, without
     * ss.server_auto_connect, the first failure returns false), the
     * connect message with all subscriptions is sent and the reply is
     * awaited.  On success the create callbacks are called.
     *
     * @param connectMode the connection mode; 1 holds the connection warm.
     * @return false if the connection failed.
     ************************************************************************/
    public boolean create(int connectMode)
        throws TipcException
    {     
        // Only one create runs at a time; if already connected, return.
        synchronized(createLock) {
            // connState 1 means the link is already up; checkSrvInit treats it the same way.
            if (connState == 1) {
                    return true;
            }
    
            // getConnStatus() reports false from here until the RTserver has accepted the connect
            // message.
            serverRunning = false;
    		
	    // All options are read in one try block. The first failing option stops the rest: earlier
	    // options keep their new values and later ones keep their old values.
	    try {
	        serverAutoConnect = Tut.getOptionBool("ss.server_auto_connect");
		socketConnectTimeout =
		    Tut.getOptionDouble("ss.socket_connect_timeout");
		serverDisconnectMode =
		    Tut.getOption("ss.server_disconnect_mode").getValueEnumMap();
                serverMsgSend = Tut.getOptionBool("ss.server_msg_send");
		setTimeout(0,
		    Tut.getOptionDouble("ss.server_read_timeout"));
		setTimeout(1,
		    Tut.getOptionDouble("ss.server_write_timeout"));
		setTimeout(2,
		    Tut.getOptionDouble("ss.server_keep_alive_timeout"));
		setTimeout(3,
		    Tut.getOptionDouble("ss.server_delivery_timeout"));
		setAutoFlushSize(
		    Tut.getOptionInt("ss.server_auto_flush_size"));
               
                enableControlMsgs = 
                    Tut.getOption("ss.enable_control_msgs").getValueList();

                for (Enumeration e = 
                        Tut.getOption("ss.subjects").getValueList().elements();
                        e.hasMoreElements();
                    ) {
                    addSubjectToTable((String) e.nextElement(), true, false);
	        }
	        serverMaxReconnectDelay = 
		    Tut.getOptionDouble("ss.server_max_reconnect_delay");
	    } catch (TipcException e) {
	        Tut.warning(new StringBuffer().
			    append("Cannot set a server option: ").
			    append(e.getMessage()).toString());
	    }
	    // Warm mode (1) returns true without connecting. holdingWarm then makes flush() throw
	    // until create() is called in another mode.
	    if (connectMode == 1) {
	        holdingWarm = true;
                return true;
	    } else {
	        holdingWarm = false;
		boolean connected = false;       	
        	// There is no retry limit here. With ss.server_auto_connect true, the loop runs until
        	// initConn succeeds on some server.
        	while (connected == false) {
		    // everBeenConnected is set only after a full handshake. The first create() therefore
		    // tries servers without this delay, and every attempt after that waits it before each
		    // server.
		    if (everBeenConnected) {

			// Wait a delay derived from the unique subject before
			// reconnecting.
    	                try {

    			    String ln = getLocalUniqueSubject();
			    long jitter = 0;
            	            for (int i = 0; i < ln.length(); i++) {
            	                jitter = jitter + (long) ln.charAt(i);
            	            }
			    // The delay is the sum of the unique subject's character codes modulo
			    // ss.server_max_reconnect_delay, so each process waits its own fixed time and
			    // reconnects are spread out. For example, "ab" gives 97 + 98 = 195, and 195 % 30 =
			    // 15. A maximum delay below 1 casts to 0, the modulo throws ArithmeticException,
			    // and the catch below only warns, so there is no wait.
			    jitter = jitter % (long) serverMaxReconnectDelay;

                            System.out.println("Waiting before reconnecting.");

			    Tut.sleep(jitter);
                
                        } catch (Exception e) {
                            Tut.warning(e);
                        }
                    }
           	    String serv = nextServerLCN(); 
		    try {
		        System.out.println(new StringBuffer().
				append("Attempting connection to <").
				append(serv).append("> RTserver.").toString());
			initConn(serv);
			connected = true;
		    } catch (TipcException e) {
		        Tut.warning(new StringBuffer().
				    append("lost connection: ").
				    append(e.getMessage()).toString());
		    }
		    if (connected == false) {
		        // Without auto connect, the first failed server ends create(). The partial link is
		        // torn down with super.destroy() and its errors are ignored.
		        if (serverAutoConnect == false) {
                            try {
				super.destroy();
			    } catch (TipcException e) {}
			    return false;
			}

		        // Wait before retrying the server.
		        try {
                            Tut.sleep(serverStartDelay);
		        } catch (InterruptedException e) {}
		    }
			
                }
            }

            // Connection succeeded, so now, send the server connect message
            // and wait for a response.
            try {
                // The connect message fields are, in order: project, ident string, disconnect mode
                // as int2, subject array, load-balancing array. The reply is read below in its own
                // fixed order.
                TipcMsg connect = TipcSvc.createMsg(TipcSvc.lookupMt(TipcMt.CONNECT_CALL));
    
                try {
                    connect.appendStr(Tut.getOptionStr("ss.project"));
		} catch (TipcNotFoundException e) {
		    // A missing ss.project option sends "rtworks" instead.
		    connect.appendStr("rtworks");
		}
                connect.appendStr(TipcMon.getIdentStr());
                connect.appendInt2((short) serverDisconnectMode);
    
                // Since we always subscribe to our local unique subject, add
                // it befor constructing the lists for subscriptions.
                if (getSubjectSubscribe(getLocalUniqueSubject()) == false) {
                    addSubjectToTable(getLocalUniqueSubject(), true, false);
		}
    
                // Construct and send the list of all subscribed subjects.
                String subjects[] = new String[subjectTable.size()];
                int lbs[] = new int[subjectTable.size()];
    
                // i and j always advance together, so lbs[k] is the load-balancing flag (1 or 0)
                // of subjects[k].
                int i = 0;
                int j = 0;
                for (Enumeration e = subjectTable.keys();
                    e.hasMoreElements();
                ) {
                    subjects[i] = (String) e.nextElement();
                    if (((Boolean)subjectTable.get(subjects[i])).booleanValue()){
                        lbs[j++] = 1;
                    } else {
                        lbs[j++] = 0;
                    }
                    i++;
                }
                connect.appendStrArray(subjects);
                connect.appendInt4Array(lbs);
                // sendNoCheck and flushLink are used because this class's send() returns without
                // sending when ss.server_msg_send is false, and it calls checkSrvInit, which can
                // call create() again on this thread. Java monitors are reentrant, so createLock
                // does not block that call.
                sendNoCheck((TipcMsgImpl) connect);
                flushLink();

		// Wait for the RTserver's connect reply.
		Object rtpMatch = null;
                TipcMsg msg = null;
		try {
                    // This waits up to ss.socket_connect_timeout for a reply of type -74. A null
                    // result means the wait timed out.
                    msg = searchTypeNoFlush(socketConnectTimeout, TipcMt.CONNECT_RESULT);
                    if (msg == null) {    
                        Tut.warning("timed out waiting for RTserver to reply.");
                        super.destroy();
                        return false;
                    }
                } catch (TipcException e) {
                    Tut.warning(new StringBuffer().
				append("error waiting for RTserver to reply: ").
                                append(e.getMessage()).toString());
                    super.destroy();
                    return false;
                }
                
                int result; 
                String serverVersion; 
                String uprocSubjectPrefix;
                
                try {
                    // Process the reply from the server.
		    msg.setCurrent(0);
                    result = msg.nextInt4();
                    serverVersion = msg.nextStr();
                    Tut.affirm(serverVersion != null, 
                        "corrupt connect reply message from RTserver");
                    uprocSubjectPrefix = msg.nextStr();
                    Tut.affirm(uprocSubjectPrefix != null, 
                        "corrupt connect reply message from RTserver");
                } catch (TipcNotFoundException e) {
                    Tut.warning(new StringBuffer()
		    		.append("Error processing RTserver connection reply: ")
                                .append(e.getMessage()).toString());
                    super.destroy();
                    return false;
		}
                    
                if (result != 1) {
                    Tut.warning(
                        new StringBuffer().
                            append("RTserver denied access: ").
                            append(serverVersion).toString());
                    super.destroy();
                    return false;
                }
    
                // Now save the server's assigned subject prefix for this
                // uproc as the default subject.  An already existing value
                // will be kept.
                try {
                    String oldDeflt = 
                		Tut.getOptionStr("ss.default_subject_prefix");
                    // A prefix already set in the option is kept. The server's prefix is stored
                    // only when the option is empty or missing.
                    if ((oldDeflt == null) || (oldDeflt.equals(""))) {
                        Tut.setOption("ss.default_subject_prefix", 
                            			uprocSubjectPrefix);
		    }
                } catch (TipcNotFoundException e) {
                    Tut.setOption("ss.default_subject_prefix",
                            uprocSubjectPrefix);
		}

                // Now make all our existing generic subjects relative to
                // our prefix.
                for (Enumeration e = subjectTable.keys();
                            e.hasMoreElements(); ) {
                    String key = (String) e.nextElement();
		    // Keys starting with "/" are absolute and stay as they are. Any other key has the
		    // prefix prepended as is, with no separator added. For example, prefix "/p/" and "sub"
		    // give "/p/sub".
		    if (!key.startsWith("/")) {
                        Boolean lb = (Boolean) subjectTable.get(key);
                        subjectTable.remove(key);
                        key = new String(uprocSubjectPrefix+key);
                        subjectTable.put(key, lb);
                    }
		}
            } catch (TipcException e) {
                Tut.warning(
                    new StringBuffer().append("RTserver closed connection (connect_call) ").append(e.getMessage()).toString());
               super.destroy();
               return false;
            }
    
            // The sender is fixed only after the handshake, so later sends carry the absolute
            // unique subject.
            senderName = TipcSvc.makeSubjectAbsolute(getLocalUniqueSubject());
            serverRunning = true;
    
            // Call create callbacks for this tutil object.
            if ((createCallbacks != null) && (createCallbacks.size() > 0)) {
                // Create callbacks run in queue order while createLock is still held. A callback
                // that calls create() on this thread gets true from the connState check.
                for (int j = 0; j < createCallbacks.size(); j++) {
                    TipcCb cb;
                    
                    try {
                        cb = (TipcCb) createCallbacks.peekAt(j);
                    } catch (TipcBadArgumentException e) {
    
                        // This shouldn't happen.
                        continue;
			}
                    ((TipcCreateCb) cb.getCb()).create(cb.getArgument());
		}
	    }
    
            everBeenConnected = true;
	}
	// This is printed only after a full connect, because the warm, already-connected and failure
	// paths all return earlier.
	System.out.println(new StringBuffer().
		append("Connected to <").
		append(serverLCN).append("> RTserver.").toString());
        return true;
    }
    
    /*************************************************************************
     * Disconnects from the RTserver.
     * <p>
     * A disconnect message carrying the disconnect mode is sent and
     * flushed, the connection is closed and the destroy callbacks are
     * called.  Errors while disconnecting are ignored.
     ************************************************************************/
    public void destroy()
        throws TipcException
    {
	// destroy() uses the mode of the ss.server_disconnect_mode option.
	destroy(serverDisconnectMode);       
    }

    public void destroy(int destroyMode)
        throws TipcException
    {

      try {
          // serverRunning is cleared before sending, so getConnStatus() reports false even if the
          // disconnect fails. Send and flush errors are dropped here. They are the connection's own:
          // this class's would connect first, so a lost or never made connection is not made again
          // only to be closed.
          synchronized(this) {
  
          serverRunning = false;
    
            // Send a disconnection message.
            TipcMsg disconnect = TipcSvc.createMsg(TipcMt.DISCONNECT);       
            disconnect.setSender(senderName);
            disconnect.setDest("_server");
                
            disconnect.appendInt2((short) destroyMode);
            super.send(disconnect);

	    super.flush();
	      
            super.destroy();
        }
      } catch(TipcException e) { }

      // Call the destroy callbacks supplied by the user.
      callDestroyCallbacks();
    }

    /*************************************************************************
     * Call the destroy callbacks supplied by the user.
     ************************************************************************/
    private void callDestroyCallbacks() {
	// Issue the callbacks.
	if ((destroyCallbacks != null) && (destroyCallbacks.size() > 0)) {
            int j;
            for (j = 0; j < destroyCallbacks.size(); j++) {
                TipcCb cb;
                
                try {
                    cb = (TipcCb) destroyCallbacks.peekAt(j);
                } catch (TipcBadArgumentException e) {
   
                    // This shouldn't happen.
                    continue;
		}
                ((TipcDestroyCb) cb.getCb()).destroy(cb.getArgument());
	    }
	}
    }

    /*************************************************************************
     * Runs the main loop, connecting first if needed.  On an error the
     * loop is retried until the timeout has passed.
     * @see TipcConnClientImpl#mainLoop
     ************************************************************************/
    public boolean mainLoop(double time_out)
        throws TipcException
    {
        // startTime stays 0 only when checkSrvInit threw before the main loop first started, and
        // that returns false at once. time_out is measured from the first attempt, so retries end.
        long startTime = 0;
        while (true) {
            try {
                checkSrvInit();
                if (startTime == 0) {
                    startTime = System.currentTimeMillis();
                }
                return super.mainLoop(time_out);
            } catch (TipcException e) {
                if (startTime == 0) {
	           return false;
	        }
                // Give up once the timeout has passed.
                if ((System.currentTimeMillis() - startTime) >
                                            Tut.cvtTimeout(time_out))
                    return false;
            }
        }
    }
    
    /*************************************************************************
     * Checks the connection, reconnecting after a lost connection.
     * @param where what to check for
     * @param time_out a timeout
     * @return the result of the check
     ************************************************************************/
    public boolean check(int where, double time_out)
        throws TipcException
    {
        // This repeats until super.check returns. Each failure runs the destroy callbacks and
        // reconnects, and only an exception from the reconnect leaves the loop.
        while (true) {
            try {
                return super.check(where, time_out);
            } catch (TipcException e) {
                warnAndReconnect();
            }
        }
    }

    /*************************************************************************
     * Sends a msg to the RTserver.
     * <p>
     * Nothing is sent if ss.server_msg_send is false.  The sender is set
     * to this process's unique subject and the destination is made absolute
     * (or "/_server" if none); both are restored afterwards.  A failed send
     * causes a reconnect.
     * @param msg a msg to send
     ************************************************************************/
    public void send(TipcMsg msg)
        throws TipcException
    {        

        // With ss.server_msg_send false, nothing is sent and the msg is left untouched.
        if (!serverMsgSend) {
            return;
        }
        // The caller's sender and destination are restored after the send, so a reused msg keeps
        // its original fields. If warnAndReconnect throws, the restore is skipped.
        String saveSender = msg.getSender();
        String saveDest = msg.getDest();
	
        checkSrvInit();

        if (senderName == null) {
            senderName = 
            TipcSvc.makeSubjectAbsolute(getLocalUniqueSubject());
	}
        msg.setSender(senderName);

        // If it's a client server message, default the destination.
        if (msg.getDest() == null) {
            msg.setDest("/_server");
        } else {
            msg.setDest(TipcSvc.makeSubjectAbsolute(msg.getDest()));
        }

        try {
	    super.send(msg);
	} catch (TipcException e) {
	    // The msg is not sent again after reconnecting.
	    warnAndReconnect();
	}
        msg.setSender(saveSender);
        msg.setDest(saveDest);
    }

    /*************************************************************************
     * Gets the next message, reconnecting after a lost connection.
     ************************************************************************/
    public TipcMsg next(double timeout)
        throws TipcException
    {
        while (true) {
            try {
                return super.next(timeout);
            } catch (TipcException e) {
                warnAndReconnect();
            }
        }
    }
    
    /*************************************************************************
     * Write the buffer to the RTserver.
     * <p>
     * Fails if the connection is held warm.  Connects first if needed;
     * a failed flush causes a reconnect.
     ************************************************************************/
    public void flush()
        throws TipcException
    {
        // The warm check comes before checkSrvInit, so flushing a warm connection never triggers a
        // connect.
        if (holdingWarm) {
            throw new TipcException(
                new StringBuffer().append("connection is warm, cannot flush").toString());
        }
        checkSrvInit();
        try {
	    super.flush();
	} catch (TipcException e) {
	    warnAndReconnect();
	}
    }
    
    /*************************************************************************
     * Uses a local hash table to iterate over processing callbacks.
     ************************************************************************/
    public void process(TipcMsg msg)
        throws TipcException
    {
        boolean calledAny = super.callProcessCallbacks(msg);
    
        if (subjectCallbacks != null) {

            Object rtpMatch = null;
            // Check the subject callbacks for this message type and the
            // ones registered for all message types.
            String subject = msg.getDest();
            // A message with no destination is matched as if it were sent to this process's unique
            // subject.
            if (subject == null) {
                subject = getLocalUniqueSubject();
			}

            // The matching callbacks are copied into a new list before any is called. Callbacks
            // added or removed while this message is being dispatched do not change what runs for
            // it.
            Queue tmpCbList = new Queue();
            addMatches(tmpCbList, 
                (Hashtable) subjectCallbacks.get( msg.getType()), subject);
            addMatches(tmpCbList, 
                (Hashtable) subjectCallbacks.get(TipcSvc.MAGIC_KEY), subject);
    
            int numCbs = tmpCbList.size();
            if (numCbs > 0) {
                calledAny = true;
                for (int j = 0; j < numCbs; j++) {
                    TipcCb cb = (TipcCb) tmpCbList.peekAt(j);
                    ((TipcProcessCb) cb.getCb()).process(msg, cb.getArgument());
                }
            }            
	}
	
    
        // The default callbacks run only when no type callback and no subject callback took the
        // message.
        if (calledAny == false) {
            super.callDefaultCallbacks(msg);
	}
    }
    
    // Given a subject to message type hash table, add the matches of
    // the passed in subject to the given cb list.
    void addMatches(Queue cbList, Hashtable matchingList, String subject) {
    
        if (matchingList != null) {
            synchronized (matchingList) {

                if (wildcardSubjectCbCount > 0) {

		    // iterate the list of all subjects looking for matches
                    for (Enumeration e = matchingList.keys();
                                e.hasMoreElements();) {
                        Object keySet = e.nextElement();
			// MAGIC_KEY is tested by reference first, so it matches every subject without going
			// through matchSubjects.
			if ((keySet == TipcSvc.MAGIC_KEY) ||
			    (TipcSvc.matchSubjects((String)keySet, subject))){
                            copyCbList((Queue) matchingList.get(keySet),cbList);
			}
		    }
                } else {
                    copyCbList((Queue) matchingList.get(subject), cbList);
                    copyCbList((Queue) matchingList.get(TipcSvc.MAGIC_KEY),
                               cbList);
                }
	    }
	}
    }
    
    /*************************************************************************
     * Warns about a lost connection, calls the destroy callbacks and
     * reconnects.
     ************************************************************************/
    private void warnAndReconnect()
        throws TipcException
    {
        // The destroy callbacks run before the reconnect. The create callbacks run inside create()
        // once the new connection is accepted.
        Tut.warning("lost connection");
    
	// Call the destroy callbacks.
        callDestroyCallbacks();
        checkSrvInit();      // does the actual reconnect
    }
    
    
    /*************************************************************************
     * Automatically call create() if not connected, looping until it
     * succeeds.
     * If the value of server_auto_connect is false, then do nothing.
     ************************************************************************/
    private void checkSrvInit()
        throws TipcException
    {
	if (connState == 1) {
                // The no-op case.
	        return;
	} else {
            try {
                // A missing ss.server_auto_connect option counts as true. When it is false, this
                // returns with no connection, and callers go on unconnected.
                serverAutoConnect = Tut.getOptionBool("ss.server_auto_connect");
		    
            } catch (TipcNotFoundException e) {
                serverAutoConnect = true;
            }
    
            if (serverAutoConnect == false) {
                return;
            }    
            // This loops as long as create() returns false, for example on repeated reply timeouts
            // or denials.
            while (create() == false) {
                continue;
	    }
	}
    }

    public boolean subjectGmdInit() throws TipcException
    {
        return false;
    }

    public boolean subjectLbInit() throws TipcException
    {
        return false;
    }

    
    /*************************************************************************
     * Returns true or false depending on whether currently connected.
     * @return true if currently connected to a server
     ************************************************************************/
    public boolean getConnStatus()
    {
	return serverRunning;
    }
    
    /*************************************************************************
     * Returns the unique subject, connecting first if needed.
     * @return  the unique subject of this tutil object, or
     *          null if an error has occured
     ************************************************************************/
    public String getUniqueSubject(){

        try {
            checkSrvInit();
        } catch (TipcException e) {
            return null;
        }
        return super.getUniqueSubject();
    }
    
    /*************************************************************************
     * Checks whether connected to the server, connecting if not.
     * @return true  if currently connected
     *         false if disconnected.
     ************************************************************************/
    public boolean isRunning()
        throws  TipcException
    {
        boolean ret = true;
	if (!serverRunning) {
	    // This makes a single create() attempt, not checkSrvInit's loop, and returns its result.
	    ret = create();
	}
        return ret;
    }
    
    /*************************************************************************
     * Asks the server to delete its copy of a GMD message.
     * @param msg   the GMD message
     ************************************************************************/
    public void gmdMsgServerDelete(TipcMsg msg)
        throws TipcException
    {
        // The GMD delete message carries only the sequence number of the message being deleted.
        TipcMsg gmdDelMsg = TipcSvc.createMsg(TipcMt.GMD_DELETE);
        gmdDelMsg.setDest("_server");
        gmdDelMsg.appendInt4(msg.getSeqNum());
        send(gmdDelMsg);
    }
    
    /*************************************************************************
     * Checks whether the given subject is subscribed to.
     *
     * @param subject the subject to check
     * @return true  if already subscribed to
     *         false if not subscribed
     ************************************************************************/
    public boolean getSubjectSubscribe(String subject) {
        // The key is looked up exactly as given, not made absolute, so callers must pass the
        // absolute form stored in the table.
        return subjectTable.containsKey(subject);
    }
    
    /*************************************************************************
     * Returns the load balancing parameter for the given message subject.
     *
     * @param subject the subject to return a LB parameter for
     * @return the load balancing parameter for the given message subject.
     * If the subject was not found to be subscribed to, then 
     * an error is generated.
     ************************************************************************/
    public boolean getSubjectLb(String subject)
        throws TipcNotFoundException
    {
	boolean ret;
	synchronized(subjectTable) {
            // Same exact-key rule as getSubjectSubscribe; an unknown subject throws rather than
            // returning false.
            if (subjectTable.containsKey(subject) == false) {
                throw new TipcNotFoundException("subject not subscribed to.");
	    }
	    ret = ((Boolean) subjectTable.get(subject)).booleanValue();
	}
	return ret;
    }
    
    /*************************************************************************
     * Sets subject subscription information locally and on the server.
     *
     * @param subject to add/delete subscribe for
     * @param newSub true if add to subscribe list, false if delete
     *        from the subscribe list.
     ************************************************************************/
    public void setSubjectSubscribe(String subject, boolean newSub)
        throws  TipcException
    {
        // A plain subscribe always asks for load balancing.
        setSubjectSubscribeLb(subject, newSub, true);
    }
    
    
    /*************************************************************************
     * Sets subject subscription and load balancing information.
     ************************************************************************/
    public void setSubjectSubscribeLb(
        String subject,
        boolean newSub,
        boolean lb)
        throws  TipcException
    {
        String subj;
    
        // no subscription to the _server subject
        subj = TipcSvc.makeSubjectAbsolute(subject);
        // Subjects ending in "/_server" and the local unique subject are refused. Both are handled
        // by the connection itself.
        if (subj.endsWith("/_server") ||
            (subj.equals(getLocalUniqueSubject()))) {
            throw new TipcBadArgumentException("bad subject " + subject);
	}
        // The caller's subject is passed on, and addSubjectToTable makes it absolute.
        setSubLb(subject, newSub, lb);
    }
    
    /*************************************************************************
     * Updates the subscription table and sends the subscription change
     * to the RTserver.
     * @param subject The subject to subscribe.
     * @param newSub Flag indicating to subscribe (false unsubscribes).
     * @param lb Flag indicating whether to subscribe to load balancing.
     ************************************************************************/
    private void setSubLb(
        String subject, boolean newSub, boolean lb)
        throws TipcException
    {
        checkSrvInit();      // connects if not connected
        // The table is updated before the message is sent, so the local table changes even if the
        // send fails. The subject returned is absolute, and that form goes to the RTserver.
        subject = addSubjectToTable(subject, newSub, lb);
        // Subscribe message fields, in order: subject, 1 or 0 to subscribe, 1 or 0 for load
        // balancing.
        TipcMsg subCallMsg = TipcSvc.createMsg(TipcMt.SUBJECT_SET_SUBSCRIBE);
        Tut.affirm(subCallMsg != null); 
        subCallMsg.setDest("_server");
        subCallMsg.appendStr(subject);
        subCallMsg.appendInt4((newSub)? 1: 0);
        subCallMsg.appendInt4((lb)? 1: 0);
        send(subCallMsg);
        flush();
    }
    
    /*************************************************************************
     * Add/change data for a subject to the subscription table.
     ************************************************************************/
    private String addSubjectToTable(
        String subject, boolean newSub, boolean lb)
    {
	subject = TipcSvc.makeSubjectAbsolute(subject);
        synchronized(subjectTable) {
            // An existing entry keeps its load-balancing flag. Subscribing again with a different
            // lb changes only what is sent to the RTserver. Removing an unknown subject leaves the
            // table unchanged.
            if (subjectTable.containsKey (subject) != false) {
                if (newSub == false) {
	            subjectTable.remove(subject);
		}
            } else {
                if (newSub != false) {
                    subjectTable.put(subject, Boolean.valueOf(lb));
		}
            }
	}
        return subject;
    }
    

    /*************************************************************************
     * Adds a callback for the given message type to the TipcSrv object.
     *
     * @param cb        Callback to call.
     * @param msgType Message type to monitor, or null for all of them.
     * @param subject Destination subject to match.
     * @param argument Argument to passed with the callback.
     * @return Callback information.
     * @see TipcProcessCb
     ************************************************************************/
    public synchronized TipcCb addProcessCb(
        TipcProcessCb cb, TipcMt msgType, String subject, Object argument)
    {
        return addProcessCb(cb, msgType, subject, 
	(short) 0, argument);
    }

    /*************************************************************************
     * Adds a callback for all messages to the TipcSrv object.
     * @param cb Callback to call.
     * @param argument Argument to passed with the callback.
     * @return Callback information.
     ************************************************************************/
    public synchronized TipcCb addProcessCb(TipcProcessCb cb, String destSub, 
        Object argument) {
        return addProcessCb(cb, null, destSub, 
	(short) 0, argument);
    }

    /*************************************************************************
     * Adds a callback for all messages to the TipcSrv object.
     * @param cb Callback to call.
     * @param priority Priority of the callback.
     * @param argument Argument to passed with the callback.
     * @return Callback information.
     ************************************************************************/
    public synchronized TipcCb addProcessCb(TipcProcessCb cb, 
        String destSub, short priority, Object argument) {
        return addProcessCb(cb, null, destSub, priority, argument);
    }

    /*************************************************************************
     * Adds a callback for the given message type to the TipcSrvImpl object.
     *
     * @param cb        the callback to call
     * @param msgType       the message type to monitor, or null for all
     * @param destSub       the destination subject to match
     * @param priority      priority of the callback
     * @param argument      an argument to passed with the callback
     * @return  callback information
     ************************************************************************/
    public synchronized TipcCb addProcessCb(
        TipcProcessCb cb, TipcMt msgType, String destSub, 
            short priority, Object argument) {
        
        // No duplicate check: adding the same callback twice
        // registers it twice.

        TipcCb foo = new TipcCb(cb, msgType, argument);
    
        // Save the callbacks in a hash table, keyed by the message type.
    
        if (subjectCallbacks == null) {
            subjectCallbacks = new Hashtable();
	}

        foo.setPriority(priority);

        // A null subject and a null message type are both stored under MAGIC_KEY, and
        // lookupProcessCb and process() read them back under that key.
        String absSub = TipcSvc.makeSubjectAbsolute(destSub);
        foo.setSubject(absSub);
        Object realSub = absSub;
        if (absSub == null) {
            realSub = TipcSvc.MAGIC_KEY;
        }

        Object realMsgType = msgType;
        if (msgType == null) {
            realMsgType = TipcSvc.MAGIC_KEY;
        }
	// first, look for the table for this msg type, creates one if none
        Hashtable cbTable = (Hashtable) subjectCallbacks.get(realMsgType);

	// next, find or insert the list for the subject
        Queue cbList;
        if (cbTable == null) {
            cbTable = new Hashtable();
            cbList = new Queue();
            subjectCallbacks.put(realMsgType, cbTable);
	    cbTable.put(realSub, cbList);
	} else {
	    cbList = (Queue) cbTable.get(realSub);
	    if (cbList == null) {
	        cbList = new Queue();
	        cbTable.put(realSub, cbList);
	    }
	}
	cbList.add(foo, priority);
        foo.setOwnerList(cbList);

        // if it's wildcarded, increment the count so we'll check all subjects
        // when we decode a message
        if (destSub != null && (destSub.indexOf("*") >= 0 || 
    	    destSub.indexOf("...") >= 0)) wildcardSubjectCbCount++;
   
        addMonitorCb(foo, 1);

        return foo;
    }
    
    /*************************************************************************
     * Looks for a processing callback for all message types.  If the
     * callback exists, the previously added TipcCb object is returned,
     * if not, null is returned.
     *
     * @param cb        the callback to look for
     * @param subject   the subject it was added for
     * @param arg       arg passed with the callback
     * @return  callback info, or null if no match
     ************************************************************************/
    public TipcCb lookupProcessCb(TipcProcessCb cb, String subject, Object arg)
        throws TipcException {
        return lookupProcessCb (cb, null, subject, arg);
    }
    /*************************************************************************
     * Looks for a processing callback.
     * If the callback exists, the previously added TipcCb object
     * is returned, if not, null is returned.
     *
     * @param cb        the callback to look for
     * @param msgType   the msg type it was added for, or null for all
     * @param subject   the subject it was added for
     * @param arg       arg passed with the callback
     * @return  callback info, or null if no match
     ************************************************************************/
    public TipcCb lookupProcessCb(TipcProcessCb cb, 
        TipcMt msgType, String subject, Object arg)
        throws TipcException {

	TipcCb foo;
        String absSub = TipcSvc.makeSubjectAbsolute(subject);
        Object realMt = msgType;
        if (msgType == null) realMt = TipcSvc.MAGIC_KEY;
        Object realSub = absSub;
        if (absSub == null) realSub = TipcSvc.MAGIC_KEY;
	Hashtable cbTable = null;
	Queue cbList = null;

        if (subjectCallbacks == null) {
            return null;
        }
        // Narrow the search for the proper list of callbacks.
        cbTable = (Hashtable) subjectCallbacks.get(realMt);
    
        if (cbTable == null) {
            return null;
        }
    
        cbList = (Queue) cbTable.get(realSub);
    
        if (cbList == null) {
            return null;
        }

        // The first entry whose argument equals arg, or whose argument is null like arg, is
        // returned.
        synchronized (cbList) {
            for (int j = 0; j < cbList.size(); j++) {
                foo = (TipcCb) cbList.peekAt(j);

                // If both are NULL, then it's fine.
                Object existingArg = foo.getArgument();
    
                // Two null arguments count as a match.
                if ((existingArg == null) && (arg == null)) {
                    return foo;
                }
    
                // If one of them is NULL, then the other isn't.
                if ((existingArg == null) || (arg == null)) {
                    continue;
                }
    
                if (existingArg.equals(arg)) {
                    return foo;
                }
            }
            return null;
        }
    }

    /*************************************************************************
     * Adds a callback to be called after a successful connection has
     * been made to an RTserver.
     * <br>TipcCreateCb
     ************************************************************************/
    public synchronized TipcCb addCreateCb(TipcCreateCb cb, Object argument) {
        return addCreateCb(cb, (short) 0, argument);
    }
    
    /*************************************************************************
     * Adds a callback to be called after a successful connection has
     * been made to an RTserver.
     * <br>TipcCreateCb
     ************************************************************************/
    public synchronized TipcCb addCreateCb(
        TipcCreateCb createCb, short priority, Object argument) {
        if (createCallbacks == null) {
            createCallbacks = new Queue();
	}

        TipcCb baseCallback = new TipcCb(createCb, (TipcMt) null, argument);
        createCallbacks.add(baseCallback, priority);
	baseCallback.setPriority(priority);
	baseCallback.setOwnerList(createCallbacks);

	addMonitorCb(baseCallback, 5);
        return baseCallback;
    }

    /*************************************************************************
     * Looks for a create callback.
     * <br>TipcCreateCb
     ************************************************************************/
    public TipcCb lookupCreateCb(TipcCreateCb createCb, Object arg)
        throws TipcException
    {
        return lookupCb(createCallbacks, createCb, null, arg);
    }

    /*************************************************************************
     * Adds a callback to be called when the connection to an RTserver
     * is destroyed or lost.
     * <br>TipcDestroyCb
     ************************************************************************/
    public synchronized TipcCb addDestroyCb(TipcDestroyCb cb, Object argument) {
        return addDestroyCb(cb, (short) 0, argument);
    }
    
    /*************************************************************************
     * Adds a callback to be called when the connection to an RTserver
     * is destroyed or lost.
     * <br>TipcDestroyCb
     ************************************************************************/
    public synchronized TipcCb addDestroyCb(
            TipcDestroyCb cb, short priority, Object argument) {
        
        if (destroyCallbacks == null) {
            destroyCallbacks = new Queue();
	}
        
        TipcCb newCb = new TipcCb(cb, (TipcMt) null, argument);
        
        destroyCallbacks.add(newCb, priority);
	newCb.setPriority(priority);
        
	newCb.setOwnerList(destroyCallbacks);

	addMonitorCb(newCb, 6);
        return newCb;
    }

    /*************************************************************************
     * Looks for a destroy callback.
     * <br>TipcDestroyCb
     ************************************************************************/
    public TipcCb lookupDestroyCb(TipcDestroyCb cb, Object arg)
        throws TipcException
    {
        return lookupCb(destroyCallbacks, cb, null, arg);
    }

    /*************************************************************************
     * Remove a callback added earlier with addProcessCb.
     * @param cb a callback to remove
     ************************************************************************/
    public void removeProcessCb(TipcCb cb)
        throws TipcException {

        // Removing a wildcard callback lowers the count, so exact lookups are used again once no
        // wildcard callbacks are left.
        synchronized (cb) { // ONLY TipcProcessCb HAS SUBJECTS
            String subject = cb.getSubject();
            if (subject != null && (subject.indexOf("*") >= 0 || 
	        subject.indexOf("...") >= 0)) wildcardSubjectCbCount--;
        }
        removeCb(cb);
    }
    
    /*************************************************************************
     * Remove a create callback.
     * <br>TipcCb
     ************************************************************************/
    public void removeCreateCb(TipcCb cb)
        throws TipcException
    {
        removeCb(cb);
    }
    
    /*************************************************************************
     * Remove a destroy callback.
     * <br>TipcCb
     ************************************************************************/
    public void removeDestroyCb(TipcCb cb)
        throws TipcException
    {
        removeCb(cb);
    }
    

    /*************************************************************************
     * Returns the lcn of the last chosen server, or null if none.
     *
     * @return The lcn of the server or null.
     ************************************************************************/
    public String getServerLCN() {
        return serverLCN;
    }
    
    /*************************************************************************
     * Returns the server name taken from the server lcn, or null if none.
     *
     * @return The name of the server or null.
     ************************************************************************/
    public String getServerName() {
        if (serverLCN == null)
            return null;
        // The server name is the text between the first and the last colon. For example,
        // "tcp:host:5101" gives "host" and "tcp:a:b:c" gives "a:b". Every value nextServerLCN
        // stores has at least two colons.
        int index = serverLCN.indexOf (':');
        int index2 = serverLCN.lastIndexOf (':');
        return serverLCN.substring(index + 1, index2);
    }
    
    /*************************************************************************
     * Returns the subscribed subjects.
     ************************************************************************/
    public String[] getSubscribedList() {
        if (subjectTable == null)
            return null;
        String[] subjectList = new String[subjectTable.size()];

		int i = 0;
        for (Enumeration e = subjectTable.keys();
                    e.hasMoreElements();) {
            subjectList[i++] = (String) e.nextElement();
	}

        return subjectList;
    }
    
    /*************************************************************************
     * Finds a new server LCN to connect to from ss.server_names, going
     * round the list.
     *
     * @return A server name to connect to next, or null if none is valid.
     ************************************************************************/
    private String nextServerLCN() {
        Vector serverList;
        Object rtpMatch = null;

	try {
	    serverList = Tut.getOption("ss.server_names").getValueList();
	} catch (TipcException e) {
	    return null;
	}

        // nextServer is static, so all instances share one pass round ss.server_names and each
        // call resumes after the entry used last time. A call looks at each entry at most once. A
        // null entry ends the search with null and no warning.
        for (int i = 0; i < serverList.size(); i++) {
	    if (nextServer >= serverList.size()) {
	        nextServer = 0;
	    }
            String name = (String) serverList.elementAt(nextServer++);
            if (name == null) {
	       return null;
	    }
    
            int ppos = name.indexOf(":");
    
            if (ppos == -1) {
	        // no colons
	        if (name.equals("_random")) {
		    // The skipped entry still uses up one of this call's iterations through i.
		    continue; // but see i++
	        }
                else 
	        {
		    // A bare host gets the default protocol and port, so "host" becomes "tcp:host:5101".
		    serverLCN = new StringBuffer().append(defServerProto).
				append(":").append(name).
				append(":").append(defServerPort).toString();
		    return serverLCN;
	        }
	    } else {
	        // there are colons

                if ( name.startsWith("start_always") || 
		     name.startsWith("start_on_demand") ||
                     name.startsWith("start_never")) 
	        {
                    // The start_always, start_on_demand or start_never prefix is dropped.
                    // "start_never:host" becomes "tcp:host:5101", and "start_never:host:6000" goes
                    // on below as "host:6000".
                    name = name.substring(ppos+1);
                    ppos = name.indexOf(":");
		    if (ppos == -1) {
	                // no colons
	                if (name.equals("_random")) {
		            continue; // but see i++
			}
	                else 
	                {
		            serverLCN = new StringBuffer().
		    	        append(defServerProto).append(":").
				append(name).append(":").
				append(defServerPort).toString();	
		            return serverLCN;
	                }
		    }
		}
		// Two or more colons are used exactly as written, for example "tcp:host:6000".
		if (name.indexOf(":", ppos+1) != -1) {
		    // at least two colons--assume a real LCN form
		    serverLCN = name;
		    return serverLCN;
		}
      
                // one colon, should be port number
		try {
		    // With one colon and a numeric tail, the tail is the port: "host:6000" becomes
		    // "tcp:host:6000".
		    Integer.parseInt(name.substring(ppos+1));
		    serverLCN = new StringBuffer().
		    	append(defServerProto).append(":").
			append(name).toString();
                    return serverLCN;
		} catch (NumberFormatException e) {
		    // not a port, maybe a protocol
		    if (name.startsWith("tcp")) {
		        serverLCN = new StringBuffer().
			    append(name).append(":").
			    append(defServerPort).toString();
                        return serverLCN;
		    } else {
		        Tut.warning(
			    new StringBuffer().
			    	append("Protocol in server_names entry <").
		                append(name).append(">") .
                    append(" is invalid.").toString());
		    }
		}
            }
	}
        Tut.warning("No valid entries in server_names.");
        return null;
    }

    /*************************************************************************
     * Callback for generic control messages.
     ************************************************************************/
    class ControlHandler implements TipcProcessCb 
    {
        /*********************************************************************
         * Handles a control message; a quit command exits the process if
         * "quit" is listed in ss.enable_control_msgs.
         * @param msg   a msg to process
         * @param arg   an argument to pass
         ********************************************************************/
        public void process(TipcMsg msg, Object arg) {

            TipcSrvImpl serv = (TipcSrvImpl) arg;
            TipcMt msgType = msg.getType();
            Tut.expect(msgType.getNum()== TipcMt.CONTROL, 
		    new StringBuffer().
			append("ControlHandler: got unexpected msg <").
			append(msgType.getName()).append(">").toString());
        
            // Only the quit commands are supported.
        
            Object rtpMatch = null;
            String command;
            try {
                command = msg.nextStr();
            } catch (TipcException e) {
                // A control message without a command string is ignored.
                return;
            }            
            // "quit", "quit force" and "exit" all exit, but only when "quit" is listed in
            // ss.enable_control_msgs. The match is exact and case-sensitive.
            if (command.equals("quit") || 
		command.equals("quit force") ||
		command.equals("exit")) {
		try {
                    Vector allowed = 
			Tut.getOption("ss.enable_control_msgs").getValueList();
		    boolean gotIt = false;
		    for (Enumeration e = allowed.elements();
			e.hasMoreElements();) {

                        String possiblity = (String) e.nextElement();
                        if (possiblity.equals("quit")) {
                            gotIt = true;
			    break;
			}
		    }
			
		    // Allowed, so exit.
		    if (gotIt) {
			System.exit(0);
		    }
		} catch (TipcException e) {
		    return;
		}
            } else {
                Tut.warning(
		   new StringBuffer().
			append("Received unsupported CONTROL message: \"").
			append(command).append("\"").toString());
            }
        }
    }

    /*************************************************************************
     * Callback for GMD_FAILURE messages.
     ************************************************************************/
    class ServerGMDFailureCb implements TipcProcessCb 
    {
        /*********************************************************************
         * Handles the case when guaranteed delivery fails: warns, prints
         * the original message and deletes the local and server copies.
         * @param failMsg   the message to process.
         * @param arg       an argument.
         *
         ********************************************************************/
        public void process(TipcMsg failMsg, Object arg) {
            TipcMsg msg = null;
            int code;
            double timeout;
    
            // Get original GMD msg, timeout and error code.
            try {
                failMsg.setCurrent(0);
                msg = failMsg.nextMsg();
                // A delivery timeout of -1.0 on the original message means the connection's
                // deliveryTimeout applies, and that value is reported.
                timeout = msg.getDeliveryTimeout();
                if (timeout == -1.0)
                    timeout = deliveryTimeout;
                // The GMD_FAILURE layout is: original msg, a string that is skipped here, then the
                // int4 error code.
                failMsg.nextStr();
                code = failMsg.nextInt4();
                Tut.warning(
                    new StringBuffer().
                        append("GMD_FAILURE. After ").
                        append(timeout).append(" seconds. ").
                        append("Error code = <").append(code).append(">.").toString());
                msg.print();
            } catch (TipcException e) {
		e.printStackTrace();
                Tut.warning("Corrupt GMD_FAILURE message.");
                return;
            }
    
            // Delete the local GMD copy.
            try {
                // The local and server deletes are tried independently, so a failed local delete
                // does not stop the server delete.
                gmdMsgDelete(msg);
            } catch (TipcException e) {
                Tut.warning(
                    new StringBuffer().
                        append("Can't delete local copy of GMD msg: ").
                        append(e.getMessage()).toString());
            }
    
            // Delete the server GMD copy.
            try {
                gmdMsgServerDelete(msg);
            } catch (TipcException e) {
                Tut.warning(
                    new StringBuffer().
                        append("Can't delete server copy of GMD msg: ").
                        append(e.getMessage()).toString());
            }
        }
    
    }

    /*************************************************************************
     * Create callback that re-sends the monitoring watch list when
     * connecting to the server.
     ************************************************************************/
    class MonCreate implements TipcCreateCb 
    {
        /*********************************************************************
         * After (re)connecting, register our watch list again.
         * @param arg   the TipcSrv object
         ********************************************************************/
        public void create(Object arg) {
            // The argument is the TipcSrv that registered this callback in the constructor.
            TipcSrv serv = (TipcSrv) arg;
            try {
                MonWatch.resendWatches(serv);
                serv.flush();
            }
            catch (TipcException e) {
                    Tut.warning(
                    new StringBuffer().
                        append("error trying to reconstruct watch list: ").
                        append(e.getMessage()).toString());
            }
        }
    }

} // end TipcSrvImpl
