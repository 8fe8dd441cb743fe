/*
 * Counts traffic for one server connection and answers monitoring requests about it. As read and
 * write callback it counts messages and packet bytes in totals, per destination subject and per
 * message type name, and it forwards copies of traffic to watchers. MonitorCatchPolls builds poll
 * replies from those counters and from options. MonitorCatchWatches adds or removes senders in the
 * watch tables that read and write consult.
 */
package com.evtera;

import java.util.Hashtable;

class Monitor implements TipcReadCb, TipcWriteCb, TipcDefs {

    /**
     * Each table maps a key to a Queue of watcher destinations. listSend looks keys up by message
     * type name and by _all.
     */
    Hashtable readWatchReceiver, writeWatchReceiver ;
    TipcSrv srv ;
    int bytesRead ;
    int bytesWritten ;
    int msgsRead ;
    int msgsWritten ;
    /**
     * Per-name counters, created on first use by getGroup.
     */
    class MonitorGroup {
	MonitorGroup (String name) { this.name = name ; }
	String name ;
	int bytesRead ;
	int bytesWritten ;
	int msgsRead ;
	int msgsWritten ;
    }
    Hashtable subjects, messageTypes ;

    /**
     * Answers each poll with a message whose type number is one above the poll's, addressed back
     * to the poll's sender. Most replies start with this client's unique subject. If that option,
     * or a field read from the poll, is missing, nothing is sent.
     */
    class MonitorCatchPolls implements TipcProcessCb {
	public void process (TipcMsg msg, Object useArg) {
	    int num = msg.getType().getNum() ;

	    // A null reply means no message can be built, and the poll is ignored.
	    TipcMsg reply = TipcSvc.createMsg(num + 1) ;

	    if (reply == null) return ;
	    reply.setDest (msg.getSender()) ;

	    String srvName = null ;
	    try {
		srvName = Tut.getOptionStr("ss.unique_subject") ;
	    } catch (TipcException e) {
		return ;
	    }
	    switch (num) {
	    case TipcMt.MON_CLIENT_GENERAL_POLL_CALL:
		reply.appendStr(srvName) ;
		reply.appendStr(TipcMon.getIdentStr()) ;
		reply.appendStr(Tut.getNode()) ;
		try {
		    reply.appendStr(Tut.getOptionStr("ss.user_name")) ;
		    reply.appendInt4(Tut.getStartTime()) ;
		    reply.appendStr(Tut.getOptionStr("ss.project")) ;
		} catch (TipcException e) {
		    return ;
		}
		reply.appendStr(srv.getServerName()) ;
		reply.appendStr("java") ;
		reply.appendInt4(0) ;
		reply.appendInt4(0) ;
		reply.appendInt2((short) 1) ;
		reply.appendInt2((short) 2) ;
		reply.appendStr(srv.getServerLCN()) ;
		reply.appendInt4Array(new int[1]) ;
		reply.appendStrArray(new String[0]) ;
		reply.appendStrArray(srv.getSubscribedList()) ;
		break ;
	    case TipcMt.MON_CLIENT_BUFFER_POLL_CALL:
		reply.appendStr(srvName) ;
		reply.appendInt4(srv.getNumQueued()) ;
		// This requires the server object to be a TipcSrvImpl; any other class throws
		// ClassCastException here.
		TipcSrvImpl simpl = (TipcSrvImpl) srv ;
		reply.appendInt4(simpl.getReadQueueSize()) ;
		reply.appendInt4(simpl.getReadBufferSize()) ;
		reply.appendInt4(simpl.getWriteBufferSize()) ;
		break ;
	    case TipcMt.MON_CLIENT_TIME_POLL_CALL:
		reply.appendStr(srvName) ;
		reply.appendReal8(Tut.getCurrentTime()) ;
		reply.appendStr(" ") ;
		reply.appendReal8(Tut.getWallTime()) ;
		reply.appendStr(" ") ;
		reply.appendReal8(0.0) ;
		reply.appendInt4(0) ;
		break ;
	    case TipcMt.MON_CLIENT_CB_POLL_CALL:
		reply.appendStr(srvName) ;
		// Callback counts go out in the order kinds 2, 3, 1, then a fixed 0, then kinds 0, 4, 5
		// and 6.
		reply.appendInt4(cbCount[2]) ;
		reply.appendInt4(cbCount[3]) ;
		reply.appendInt4(cbCount[1]) ;
		reply.appendInt4(0) ;
		reply.appendInt4(cbCount[0]) ;
		reply.appendInt4(cbCount[4]) ;
		reply.appendInt4(cbCount[5]) ;
		reply.appendInt4(cbCount[6]) ;
		break ;
	    case TipcMt.MON_CLIENT_MSG_TYPE_POLL_CALL:
		reply.appendStr(srvName) ;
		String mtname = null ;
		try {
		    // Rewind the poll, skip its first string and read the second string as the message
		    // type name.
		    msg.setCurrent(0) ;
		    msg.nextStr() ;
		    mtname = msg.nextStr() ;
		} catch (TipcException e) {
		    reply = null ;
		    break ;
		}
		// An unknown type name leaves reply null, so no answer is sent.
		TipcMt mt = TipcSvc.lookupMt(mtname) ;
		if (mt != null) {
		    reply.appendStr(mtname) ;
		    reply.appendInt4(mt.getNum()) ;
		    reply.appendStr(mt.getGrammar()) ;
		    reply.appendInt4(1) ;
		    reply.appendInt2(mt.getPriority()) ;
		    reply.appendInt4(mt.getDeliveryMode()) ;
		    reply.appendInt4(mt.getUserProp()) ;
		    reply.appendInt4(0) ;
		    reply.appendInt4(0) ;
		    reply.appendInt4(0) ;
		    reply.appendInt4(0) ;
		    // Here reads come before writes; the subject reply below puts writes first.
		    MonitorGroup g = (MonitorGroup) messageTypes.get(mtname) ;
		    if (g != null) {
			reply.appendInt4(g.msgsRead) ;
			reply.appendInt4(g.msgsWritten) ;
			reply.appendInt4(g.bytesRead) ;
			reply.appendInt4(g.bytesWritten) ;
		    } else {
			reply.appendInt4(0) ;
			reply.appendInt4(0) ;
			reply.appendInt4(0) ;
			reply.appendInt4(0) ;
		    }
		} else {
		    reply = null ;
		}
		break ;
	    case TipcMt.MON_CLIENT_OPTION_POLL_CALL:
		reply.appendStr(srvName) ;
		String optionName = null ;
		String optionValue = null ;
		try {
		    msg.setCurrent(0) ;
		    msg.nextStr() ;
		    optionName = msg.nextStr() ;
		    // Option names arrive without the ss. prefix, which is added before lookup. An unknown
		    // option drops the reply.
		    optionValue = Tut.getOptionStr("ss."+optionName) ;
		} catch (TipcException e) {
		    reply = null ;
		    break ;
		}
		reply.appendStr(optionName) ;
		reply.appendInt2((short)0) ;
		reply.appendStr(optionValue) ;
		reply.appendInt4(0) ;
		reply.appendStrArray(new String[0]) ;

		break ;
	    // This reply carries three empty string arrays and, unlike the other replies, no unique
	    // subject.
	    case TipcMt.MON_CLIENT_NAMES_POLL_CALL:
		/* empty lists */
		reply.appendStrArray(new String[0]) ;
		reply.appendStrArray(new String[0]) ;
		reply.appendStrArray(new String[0]) ;
		break ;
	    case TipcMt.MON_CLIENT_SUBJECT_POLL_CALL:
		reply.appendStr(srvName) ;
		String subj = null ;
		try {
		    msg.setCurrent (0) ;
		    msg.nextStr() ;
		    subj = msg.nextStr() ;
		    reply.appendStr(subj) ;
		} catch (TipcException e) {
		    reply = null ;
		    break ;
		} 
		// A subject not yet seen in traffic gets four zeros.
		MonitorGroup g = (MonitorGroup) subjects.get(subj) ;
		if (g != null) {
		    reply.appendInt4(g.msgsWritten) ;
		    reply.appendInt4(g.msgsRead) ;
		    reply.appendInt4(g.bytesWritten) ;
		    reply.appendInt4(g.bytesRead) ;
		} else {
		    reply.appendInt4(0) ;
		    reply.appendInt4(0) ;
		    reply.appendInt4(0) ;
		    reply.appendInt4(0) ;
		}
		break ;
	    case TipcMt.MON_CLIENT_SUBSCRIBE_POLL_CALL:
		reply.appendStr(srvName) ;
		reply.appendStrArray(srv.getSubscribedList()) ;
		break ;
	    // Totals over all traffic, without the status messages that read and write skip.
	    case TipcMt.MON_CLIENT_MSG_TRAFFIC_POLL_CALL:
		reply.appendStr(srvName) ;
		reply.appendInt4(msgsWritten) ;
		reply.appendInt4(msgsRead) ;
		reply.appendInt4(
		    bytesWritten) ;
		reply.appendInt4(bytesRead) ;
		break ;
	    default:
		/* dont know what to do here */
		break ;

	    }
	    // Replies set to null above are dropped, and a send error is only logged.
	    if (reply != null) {
		try {
		    srv.send(reply) ;
		} catch (TipcException e) {
		    Tut.warning("error trying to reply to monitoring message: "+e.getMessage()) ;
		}
	    }
	}
    }
    /**
     * The second string of a watch request names what to watch, and the integer after it chooses
     * the action. Only the receive and send watch types change state; the other registered watch
     * types return at once.
     */
    class MonitorCatchWatches implements TipcProcessCb {
	public void process(TipcMsg msg, Object useArg) {
	    Hashtable toTell ;
	    int num = msg.getType().getNum() ;
	    switch (num) {
	    case TipcMt.MON_CLIENT_MSG_RECV_SET_WATCH:
		toTell = readWatchReceiver ;
		break ;
	    case TipcMt.MON_CLIENT_MSG_SEND_SET_WATCH:
		toTell = writeWatchReceiver ;
		break ;
	    default:
		return ;
	    }
	    String sender = msg.getSender() ;
	    String srvName = null ;
	    try {
		srvName = Tut.getOptionStr("ss.unique_subject") ;
	    } 
	    catch (TipcException e) {
		Tut.warning("unique_subject option not set");
		return ;
	    }
	    String subject = null ;
	    int action ;

	    try {
		msg.setCurrent(0) ;
		msg.nextStr() ;
		subject = msg.nextStr() ;
		action = msg.nextInt4() ;
	    } 
	    catch (TipcException e) {
		e.printStackTrace() ;
		Tut.warning("corrupt watch request") ;
		return ;
	    }
	    synchronized(toTell) {
		Queue q = (Queue) toTell.get(subject) ;
		// Action 1 appends the sender, so a repeated request lists it twice. Any other action
		// removes every entry equal to the sender.
		if (action == 1) {
		    if (q == null) q = new Queue() ;
		    q.add(sender) ;
		    toTell.put(subject, q) ;
		} else if (q != null) {
		    for (int i=0; i<q.size(); i++) {
			try {
			    if (((String)q.peekAt(i)).equals(sender)) {
				// The i-- makes the loop test the same index again after a removal.
				q.removeAt(i--) ;
			    }
			} catch (TipcException e) {}
		    }
		}
	    }
	}
    }


    MonitorCatchPolls poller ;
    MonitorCatchWatches watcher ;


    /**
     * Holds the number of callbacks per kind, indexed by getKind. It has eight slots, so a kind
     * outside 0 to 7 throws ArrayIndexOutOfBoundsException.
     */
    int cbCount[] ;

    Monitor (TipcSrv srv) {
	this.srv = srv ;

	subjects = new Hashtable() ;
	messageTypes = new Hashtable() ;

	this.srv.addReadCb (this, null) ;
	this.srv.addWriteCb (this, null) ;

	poller = new MonitorCatchPolls() ;
	watcher = new MonitorCatchWatches() ;

	readWatchReceiver = new Hashtable() ;
	writeWatchReceiver = new Hashtable() ;
	
	cbCount = new int[8] ;

	try {
	    this.srv.addProcessCb (poller, TipcMt.MON_CLIENT_CB_POLL_CALL, null) ;
	    this.srv.addProcessCb (poller, TipcMt.MON_CLIENT_GENERAL_POLL_CALL, null) ;
	    this.srv.addProcessCb (poller, TipcMt.MON_CLIENT_MSG_TYPE_POLL_CALL, null) ;
	    this.srv.addProcessCb (poller, TipcMt.MON_CLIENT_MSG_TRAFFIC_POLL_CALL, null) ;
	    this.srv.addProcessCb (poller, TipcMt.MON_CLIENT_SUBJECT_POLL_CALL, null) ;
	    this.srv.addProcessCb (poller, TipcMt.MON_CLIENT_OPTION_POLL_CALL, null) ;
	    this.srv.addProcessCb (poller, TipcMt.MON_CLIENT_TIME_POLL_CALL, null) ;
	    this.srv.addProcessCb (poller, TipcMt.MON_CLIENT_SUBSCRIBE_POLL_CALL, null) ;
	    this.srv.addProcessCb (poller, TipcMt.MON_CLIENT_BUFFER_POLL_CALL, null) ;
	    this.srv.addProcessCb (poller, TipcMt.MON_CLIENT_NAMES_POLL_CALL, null) ;


	    this.srv.addProcessCb (watcher, TipcMt.MON_CLIENT_BUFFER_SET_WATCH, null) ;
	    this.srv.addProcessCb (watcher, TipcMt.MON_CLIENT_NAMES_SET_WATCH, null) ;
	    this.srv.addProcessCb (watcher, TipcMt.MON_CLIENT_SUBSCRIBE_SET_WATCH, null) ;
	    this.srv.addProcessCb (watcher, TipcMt.MON_CLIENT_TIME_SET_WATCH, null) ;
	    this.srv.addProcessCb (watcher, TipcMt.MON_CLIENT_MSG_SEND_SET_WATCH, null) ;
	    this.srv.addProcessCb (watcher, TipcMt.MON_CLIENT_MSG_RECV_SET_WATCH, null) ;
	} catch (TipcException e) {
	    // A failure skips the remaining registrations, but the counters still work.
	    Tut.warning ("error adding process callbacks for monitoring "+e.getMessage()) ;
	}
    }

    public void read (TipcMsg msg, Object useArg) {
	TipcMt mt = msg.getType() ;
	int mtNum = mt.getNum() ;
	int pktSize = msg.getPacketSize() ;
	// Status messages are skipped so the copies that listSend produces are neither counted nor
	// forwarded again through this callback.
	if (mtNum == TipcMt.MON_CLIENT_MSG_SEND_STATUS || 
	    mtNum == TipcMt.MON_CLIENT_MSG_RECV_STATUS) { return ; }
	msgsRead++ ;
	bytesRead += pktSize ;
	// Example: a 120-byte packet to /a of type T adds 1 message and 120 bytes to the totals, to
	// group /a in subjects and to group T in messageTypes. A message without a destination skips
	// the subject group.
	synchronized (this) {
	    MonitorGroup g ;
	    g = getGroup(subjects, msg.getDest()) ;
	    if (g != null) { g.msgsRead++ ; g.bytesRead += pktSize ; }
	    g = getGroup(messageTypes, mt.getName()) ;
	    if (g != null) { g.msgsRead++ ; g.bytesRead += pktSize ; }
	    if (readWatchReceiver != null && readWatchReceiver.size() > 0) {
		listSend (readWatchReceiver, msg, TipcMt.MON_CLIENT_MSG_RECV_STATUS) ;
	    }
	}
    }
    /**
     * Mirrors read for outgoing messages, feeding the write counters and the send watchers.
     */
    public void write (TipcMsg msg, Object useArg) {
	TipcMt mt = msg.getType() ;
	int mtNum = mt.getNum() ;
	int pktSize = msg.getPacketSize() ;
	if (mtNum == TipcMt.MON_CLIENT_MSG_SEND_STATUS || 
	    mtNum == TipcMt.MON_CLIENT_MSG_RECV_STATUS) { return ; }
	msgsWritten++ ;
	bytesWritten += pktSize ;
	synchronized (this) {
	    MonitorGroup g ;
	    g = getGroup(subjects, msg.getDest()) ;
	    if (g != null) { g.msgsWritten++ ; g.bytesWritten += pktSize ; }
	    g = getGroup(messageTypes, mt.getName()) ;
	    if (g != null) { g.msgsWritten++ ; g.bytesWritten += pktSize ; }
	    if (writeWatchReceiver != null && writeWatchReceiver.size() > 0) {
		listSend (writeWatchReceiver, msg, TipcMt.MON_CLIENT_MSG_SEND_STATUS) ;
	    }
	}
    }
    /**
     * Forwards to watchers of the message's type name and then to watchers of _all, so a
     * destination in both lists gets two copies.
     */
    void listSend (Hashtable toTell, TipcMsg msg, int type) {
	Queue x =(Queue) toTell.get(msg.getType().getName()) ;
	if (x != null) listSend (x, msg, type) ;
	Queue y =(Queue) toTell.get("_all") ;
	if (y != null) listSend (y, msg, type) ;
    }
    /**
     * Each copy carries this client's unique subject, the whole original message and two zero
     * integers. The first failure stops the loop, so later watchers get no copy.
     */
    void listSend (Queue q, TipcMsg msg, int type) {
	TipcMsg trans ;
	for (int i=0; i< q.size(); i++) {
	    trans = TipcSvc.createMsg(type) ;
	    try {
		trans.setDest((String)q.peekAt(i)) ;
		trans.appendStr(Tut.getOptionStr("ss.unique_subject")) ;
		trans.appendMsg(msg) ;
		trans.appendInt4(0) ;
		trans.appendInt4(0) ;
		srv.send(trans) ;
	    } catch (TipcException e) {
		Tut.warning("msg recv watch table corrupt");
		return ;
	    }
	}
    }

    /**
     * Finds or creates the counter group for a name. A null name returns null, and callers skip
     * it.
     */
    MonitorGroup getGroup (Hashtable group, String name) {
	if (name != null) {
	    MonitorGroup g = (MonitorGroup) group.get(name) ;
	    if (g == null) {
		g = new MonitorGroup(name) ;
		group.put(name, g) ;
	    }
	    return g ;
	}
	return null ;
    }

    /**
     * Adjusts the count for the callback's kind, which the callback poll reports.
     */
    void addCb (TipcCb cb) {
	cbCount[cb.getKind()]++ ;
    }
    void rmCb (TipcCb cb) {
	cbCount[cb.getKind()]-- ;
    }

}
