/*
 * Manages one client connection to a message server and everything that depends on it. create
 * reads the "ss." options, tries the configured server addresses and protocols with retries, runs
 * the connect handshake, and then fires the create callbacks and replays buffered messages.
 * Subscribed subjects live in the subjects table, and process callbacks live in a two-level table
 * keyed by message type and destination. process uses that table to dispatch incoming messages.
 * connState is shared by every path: send, flush, next and check reconnect through connectIfNeeded
 * unless it is 2. The logging message-type tables can change only while connState is neither 2 nor
 * 3. A lost connection goes through a warm disconnect and a delayed reconnect.
 */
package com.evtera;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

class TipcSrvImpl extends TipcConnClientImpl implements TipcSrv
{
  /**
   * Set true only at the end of a successful create and set false by create, destroy and
   * disconnectWarm. getConnStatus and isRunning read it, while most other paths test connState
   * instead.
   */
  private boolean connected  = false;
  /**
   * True after a mode-1 create or a warm disconnect. While it is set, subscription changes stay in
   * the local table only, and flush refuses to run if auto-connect is off.
   */
  private boolean warm       = false;
  private Object lock        = new Object();
  /**
   * Create and destroy callbacks are held in priority queues that are created lazily on first
   * registration. Each TipcCb records its queue in ownerList.
   */
  private Queue createCbs    = null;
  private Queue destroyCbs   = null;
  /**
   * Keyed first by TipcMt, or TipcSvc.MAGIC_KEY for every type, and then by absolute lower-cased
   * destination, or MAGIC_KEY for none. Each key leads to a Queue of TipcCb. disconnect sets this
   * back to null.
   */
  private Hashtable processCbs = null;
  /**
   * Incremented in addProcessCb and decremented in removeProcessCb when j.b holds for the
   * destination. While it is positive, collectMatchingCbs compares every destination key with
   * matchSubjects instead of doing one exact lookup.
   */
  private int lbSubjectCount = 0;
  /**
   * Guards the lost-connection handler against re-entry. Errors raised while it is true are
   * printed and dropped.
   */
  private boolean inErrorHandler  = false;
  /**
   * Set by the error handler before the warm disconnect, so that disconnectWarm does not try to
   * send a DISCONNECT over the broken link. create clears it after a successful reconnect.
   */
  private boolean connectionLost  = false;
  private static boolean legacyFlag = false;
  /**
   * Each of the three log tables maps an Integer message type number to its TipcMt. They are
   * filled by logAddMt before connecting and passed to the MsgLogger callbacks as cbData.
   */
  Hashtable	  dataLogMts     = null;
  Hashtable 	  statusLogMts   = null; 
  Hashtable	  internalLogMts = null;
  /**
   * Maps a log file name to its open PrintWriter, so that loggers naming the same file share one
   * writer.
   */
  Hashtable	  logWriters 	 = null;
  /**
   * Maps a lower-cased absolute subject to its SubjectEntry, which keeps the original case. Access
   * is synchronized on the table itself.
   */
  SubjectTable	  subjects 	 = null;
  Credentials 	  credentials	 = null;
  /**
   * Maps an Integer message type to a Vector of pending entries, in the order they were queued.
   */
  Hashtable 	  pendingMsgs 	 = null;
  /**
   * Holds the "protocol:node[:address]" string built by buildServerAddress for the address
   * currently being tried or connected.
   */
  String 	  serverLcn 	 = null;
  /**
   * Values set in this class: 0 after a disconnect, 1 once tryConnect has a link, 2 after the
   * handshake in create completes, and 3 after a warm disconnect or a lost connection.
   */
  int 	          connState 	 = 0;
  /**
   * Limits the wait for each handshake reply in connectToServer, sendIdentRequest, sendOpenRequest
   * and sendSubscriptions.
   */
  private double  connectTimeout = 30.0;
  /**
   * Read from the enum option registered in the constructor and sent as a short in the DISCONNECT,
   * connect and open messages.
   */
  private int     disconnectMode  = 0;
  /**
   * The delay passed to Tut.sleep between failed rounds of connection attempts in create.
   */
  private double  startDelay     = 1.0;
  private int	  maxStartTries  = 5;
  private boolean autoConnect    = true;
  private Vector  controlMsgs    = null;
  /**
   * When this option is set and its boolean value is false, send and sendRpc drop messages without
   * sending them.
   */
  private TipcOption msgSendOption = null;
  /**
   * The absolute form of o(), set in create and on first use by send. It is written as the sender
   * of outgoing and DISCONNECT messages.
   */
  private String  uniqueSubject  = null;
  /**
   * Registered once by create and removed around deliberate disconnects so that they do not
   * trigger a reconnect. disconnect sets it to null, so that the next create registers a new
   * handler.
   */
  TipcErrorCb     errorCb        = null;
  
  
  
  /**
   * This is the error callback for the connection. Any error reported by the base class is treated
   * as a lost connection, which starts a warm disconnect followed by a delayed reconnect.
   */
  class ipcSrvErrorHandler implements TipcErrorCb
  {
    public void error(int code, String msg, Object arg)
    {
      // Errors raised by disconnectWarm or connectIfNeeded inside handleLostConnection arrive back
      // here. They are ignored so that the handler does not recurse.
      if (inErrorHandler) {
	Tut.out("Recursive error detected ..\n");
        return;
      }
      handleLostConnection(code, msg);
      
    }

    
    
    /**
     * Steps run in this order: mark the state, turn off auto-flush with -1, disconnect warm, wait
     * computeReconnectDelay, then reconnect. Every failure is swallowed, so the method always
     * returns with inErrorHandler cleared. If the reconnect fails, connState stays 3 and the next
     * send, flush or next retries it through connectIfNeeded.
     */
    void handleLostConnection(int code, String msg)
    {
      double delay;
      Tut.warning("lost connection: " + msg);
      // connectionLost and state 3 must be set before disconnectWarm runs, because disconnectWarm
      // skips the DISCONNECT message only when connectionLost is true.
      inErrorHandler  = true;
      connectionLost  = true;
      connState 	  = 3;
      try { setAutoFlushSize(-1); }               catch (TipcException te) { }
      try { disconnectWarm(); }               catch (TipcException te) { }
      // A delay of 0, which happens when the configured maximum is below 1, reconnects at once
      // without sleeping.
      try { delay = computeReconnectDelay();
            if (delay > 0)  {
	      Tut.out("Waiting before reconnecting.");
              Tut.sleep(delay);
            }
            connectIfNeeded();  
      }
      catch (Exception te) { }
      // This is reached on both success and failure, because every exception above is caught.
      inErrorHandler  = false;
      return;			    
    }	
  }
  
  /**
   * Installed in create only when the link reports ss.link.broadcast as true. It drops messages
   * whose destination this client has not subscribed to.
   */
  class SubjectFilter implements TipcMsgFilter 
	  {
		  public boolean filter(TipcMsg msg) 
		  {
			  String dest = msg.getDest();
			  // A message with no destination, or one sent to "_client", is always accepted.
			  if (dest == null || dest.equalsIgnoreCase("_client"))
				  return true;
			  // The match uses the lower-cased destination against the subject table under that
			  // table's lock. A message to a subject with no match in the table is rejected here,
			  // before its mode is looked at.
			  synchronized (subjects) 
			       {
		  		if (!subjects.subjectMatches(dest.toLowerCase()))
		  		{
		  			return false;
		  		}
		       }

		       // When getLbMode returns 0 the message is accepted. For any other mode, the message
		       // is accepted only if the distribution list contains this client's absolute o()
		       // subject, compared case-insensitively. A null list rejects the message.
		       if (msg.getLbMode() == 0)
		  		return true;

		       String[] distList = ((TipcMsgImpl) msg).e();

		       if (distList != null)
  		       {
  		       	        String uniqueSub = makeSubjectAbsolute(o());

  		       	        for (int i = 0; i < distList.length; i++) 
  		       		{
  		       			if (distList[i].equalsIgnoreCase(uniqueSub))
  		       				return true;
  		       		}
  		       }

		       return false;
		  }
	  }

	   /**
	    * Handles a GMD failure message. The message carries the original message, a module name,
	    * an error code and a send timestamp. The callback logs these and then deletes both the
	    * local and the server copy of the original.
	    */
	   class ServerGMDFailureCb implements TipcProcessCb
	   {
		   public void process(TipcMsg msg, Object cbData) 
		   {
			   TipcMsg origMsg = null;

			   try 
			   {
				   // The fields are read in order: the embedded message first, then the string,
				   // the int and the double that follow it.
				   msg.setCurrent(0);
				   origMsg = msg.nextMsg();
				   double deliveryTimeout = msg.getDeliveryTimeout();
				   // If the delivery timeout cannot be copied onto the original message, it is
				   // skipped silently, and the warning and deletes still happen.
				   try {
					   origMsg.setDeliveryTimeout(deliveryTimeout);
				   } catch(TipcException te) {
				   }

				   // Replaces the marker value -666 with the az field. The adjusted value is not
				   // used after this point.
				   if (deliveryTimeout == -666) deliveryTimeout = TipcSrvImpl.this.az;

				   String moduleName = msg.nextStr();
				   int    gmdError   = msg.nextInt4();
				   // The timestamp is in seconds, so 1.5 becomes 1500 ms for Date.
				   double timeStamp  = msg.nextReal8();

				   Tut.warning("GMD failure.  The following message was " + 
					    "originally sent at " + new Date((long) (timeStamp * 1000)) + 
					    ".  Error code = <" + gmdError + ">.");

				   origMsg.print();
			   } catch (TipcException te) {
				   te.printStackTrace();
				   Tut.warning("Corrupt GMD_FAILURE message.");

				   // A corrupt failure message leaves both copies in place, because the deletes
				   // below are never reached.
				   return;
			   }

			   // Delete the message that just failed.

			   try {
				   // The two deletes are in separate try blocks, so a failure to delete the local
				   // copy still lets the server delete be sent.
				   gmdMsgDelete(origMsg);
			   } catch (TipcException te) {
				   Tut.warning("Can't delete local copy of GMD msg: " + 				
						te.getMessage());
			   }

			   try {
				   gmdMsgServerDelete(origMsg);
			   } catch (TipcException te) {
				   Tut.warning("Can't delete server copy of GMD msg: " + 				
						te.getMessage());
			   }	
		   }
	   }

	   /**
	    * Create callback registered by the constructor. After a full connect, it resends every
	    * pending message and flushes through the TipcSrv passed as cbData.
	    */
	   class MonCreate implements TipcCreateCb
	   {
		   public void create(Object cbData)
		   {
			   // A mode-1 (warm) create also fires create callbacks. It leaves connState below 2,
			   // so nothing is resent in that case.
			   if (connState != 2)
				   return;

			   TipcSrv s = (TipcSrv) cbData;

			   try {
				   resendPendingMsgs();
				   s.flush();
			   }
			   catch (TipcException te) {
				   Tut.warning("error trying to reconstruct watch list: " + 
						te.getMessage());
			   }

			   return;
		   }
	   }
	  
	   /**
	    * Handles CONTROL messages by their first string field. "quit", "quit force" and "exit" end
	    * the JVM, but only if the ss.enable_control_msgs option lists "quit" or "_all". A field
	    * starting with "echo" prints the text after the first space, so "echo hi there" prints "hi
	    * there", and a bare "echo" prints "echo" because indexOf returns -1. Any other text is
	    * reported as unsupported.
	    */
	   class ControlHandler implements TipcProcessCb
	   {
		   public void process(TipcMsg msg, Object cbData)
		   {
			   TipcSrvImpl ths = (TipcSrvImpl) cbData;
			   TipcMt      mt  = msg.getType();

			   Tut.expect(mt.getNum() == TipcMt.CONTROL, "ControlHandler: got " + 
					"unexpected msg <" + mt.getName() + ">");	
			   String str = null;
			   // If the first field cannot be read, the message is ignored.
			   try {
				   msg.setCurrent(0);
				   str = msg.nextStr();
			   } 

			   catch (TipcException e) { return; }

			   if (str.equals("quit") || 
				str.equals("quit force") || 
				str.equals("exit"))
			   {
				   try {
					   boolean die = false;
					   // If this option cannot be read, the handler returns without exiting.
					   Enumeration e = TipcSrvImpl.this.getOption("ss.enable_control_msgs").
					   getValueList().elements();
					   
					   while (e.hasMoreElements()) {
						   String s = (String) e.nextElement();
						   if ( s.equals("quit") || s.equals("_all"))
							   { die = true; break; }
					   }
					   if (die)
						   System.exit(0);
				   }
				   catch (TipcException te) { return; } 
			   }
			   else if (str.startsWith("echo"))
				   Tut.out(str.substring(str.indexOf(' ') + 1));

			   else
				   Tut.out("Received unsupported CONTROL message: " + 
					"\"" + str + "\"");
		   }
	   }
	   
	   /**
	    * Logs each message read from or written to the link to one file. Only message types whose
	    * numbers are keys in the Hashtable passed as cbData are logged. One instance is made per
	    * log option in create.
	    */
	   class MsgLogger implements TipcWriteCb, TipcReadCb
	   {
		   private String logFile = null;

		   MsgLogger(String filename)
		   {
			   logFile = new String(filename);
		   }

		   public void read(TipcMsg msg, Object cbData)
		   {
			   // The Integer key must match how logAddMt stores the type number, which is new
			   // Integer(mt.getNum()).
			   if (((Hashtable) cbData).containsKey(
				new Integer(msg.getType().getNum()))) {
				   // A file that fails to open yields null, and the message is skipped. The open
				   // is tried again on the next logged message, because failures are not cached.
				   PrintWriter pw = TipcSrvImpl.this.openLogFile(logFile);

				   if (pw != null)
					   ((TipcMsgImpl) msg).log(pw);
			   }
		   }
	   
		   public void write(TipcMsg msg, Object cbData)
		   {
			   if (((Hashtable) cbData).containsKey(
				new Integer(msg.getType().getNum()))) {
				   PrintWriter pw = TipcSrvImpl.this.openLogFile(logFile);

				   if (pw != null)
					   ((TipcMsgImpl) msg).log(pw);
			   }
		   }

	   }
   
	   /**
	    * Temporary read callback used by processCacheRequest. received becomes true once a message
	    * whose destination equals the watched subject (case-insensitively) passes through the
	    * link.
	    */
	   class CacheReadCb implements TipcReadCb
	   {
		   boolean received = false;

		   public void read(TipcMsg msg, Object cbData)
		   {
			   String subject = (String) cbData;

			   if (msg.getDest() != null && 
				msg.getDest().equalsIgnoreCase(subject))
			   { received = true; }
		   }
	   }


	   /**
	    * Value stored in the subjects table. The subject keeps its original case, and the table
	    * key is the lower-cased form. lbMode is sent as 1 or 0 in the subscription arrays.
	    */
	   class SubjectEntry
	   {
		   String  subject;
		   boolean lbMode;

		   SubjectEntry(String subject, boolean lbMode)
		   {
			   this.subject = subject;
			   this.lbMode  = lbMode;
		   }
	   }

	   /**
	    * Builds the subject table and the monitor unless ss.disable_monitoring is true, and
	    * registers MonCreate. It also adds the short and long names of the disconnect modes
	    * (gmd_failure, warm and gmd_success map to 0, 1 and 2), and registers the GMD failure
	    * callback for type number -13.
	    */
	   TipcSrvImpl(TipcProperties p)
	   {
		   super(p);
		   // Locks on the runtime class, so constructors running at the same time for this class
		   // take turns through this block.
		   synchronized (getClass()) {
			   if (subjects == null) {
				   subjects = TipcSvc.createSubjectTable();
				   boolean disableMon = false;
				   // A missing or unreadable option leaves monitoring enabled.
				   try { disableMon = getOptionBool("ss.disable_monitoring"); }
				   catch (TipcException ex) { }
				   if (!disableMon)
					   av = new Monitor(this);
				   else
					   Tut.warning("Monitoring is disabled.");
				   addCreateCb(new MonCreate(), this);
			   
				   try {
					   // Both the "disconnect_" names and the short names map to the same values,
					   // so either spelling can be given in ss.server_disconnect_mode.
					   TipcOption o = getOption("ss.server_disconnect_mode");  
					   o.addEnumMapLegalValue("disconnect_gmd_failure", 0);
					   o.addEnumMapLegalValue("disconnect_warm", 1);
					   o.addEnumMapLegalValue("disconnect_gmd_success", 2);
					   o.addEnumMapLegalValue("gmd_failure", 0);
					   o.addEnumMapLegalValue("warm", 1);
					   o.addEnumMapLegalValue("gmd_success", 2);
				   }
				   catch (TipcException ex) {
				   Tut.warning(ex); }
			   }
			   else
				   Tut.warning("TipcSrv constructor called more than once.");
		   }	
		   // The failure callback is added only when at is null, and at then holds the handle that
		   // was returned.
		   if (at == null) {
			   try {
				   at = addProcessCb(new ServerGMDFailureCb(), 
				    -13, null);
			   } catch(TipcException ex) {
				   Tut.warning("error adding GMD_FAILURE callback " +
				    ex.getMessage());
			   }
		   }
	   }

    /* (non-Javadoc)
     * @see com.evtera.TipcSrv#addCreateCb(com.evtera.TipcCreateCb, java.lang.Object)
     */
    synchronized public TipcCb addCreateCb(TipcCreateCb cb, Object data)
    {
    	// Registers with the default priority 0.
    	return addCreateCb(cb, (short) 0, data);    	
    }

    /* (non-Javadoc)
     * @see com.evtera.TipcSrv#addCreateCb(com.evtera.TipcCreateCb, short, java.lang.Object)
     */
    synchronized public TipcCb addCreateCb(TipcCreateCb cb, 
                                           short priority, 
                                           Object data)
    {
    	// Callbacks fire in the queue's priority order. The queue is created on first use, so
    	// fireCreateCbs treats a null queue as empty.
    	if (createCbs == null)
		createCbs = new Queue();

	    TipcCb cb2 = new TipcCb(cb, null, data);
    
    	// The callback records its own queue in ownerList, so that a(cb) can remove it later without a
    	// search.
    	createCbs.add(cb2, priority);
    	cb2.setPriority(priority);
    	cb2.ownerList = createCbs;
    	a(cb2, 5);
    
    	return cb2;    	
    }

    /* (non-Javadoc)
     * @see com.evtera.TipcSrv#addDestroyCb(com.evtera.TipcDestroyCb, java.lang.Object)
     */
    synchronized public TipcCb addDestroyCb(TipcDestroyCb cb, Object data)
    {
    	return addDestroyCb(cb, (short) 0, data);    	
    }

    /* (non-Javadoc)
     * @see com.evtera.TipcSrv#addDestroyCb(com.evtera.TipcDestroyCb, short, java.lang.Object)
     */
    synchronized public TipcCb addDestroyCb(TipcDestroyCb cb, 
                                            short priority, 
                                            Object data)
    {
    	// Destroy callbacks are queued the same way as create callbacks. They run from
    	// fireDestroyCbs at the end of each kind of disconnect.
    	if (destroyCbs == null)
	    destroyCbs = new Queue();
	    
		TipcCb cb2 = new TipcCb(cb, null, data);
	    
    	destroyCbs.add(cb2, priority);
    	cb2.setPriority(priority);
    	cb2.ownerList = destroyCbs;
    	a(cb2, 6);
    	
    	return cb2;    	
    }

    /**
     * Appends to q every callback in dests whose destination key fits dest, keeping priority order
     * through Queue.add. A null dests table adds nothing.
     */
    void collectMatchingCbs(Queue q, Hashtable dests, String dest)
    {
		if (dests == null) return;
			
		synchronized (dests) {
    	    // Wildcard path: each destination key, plus the MAGIC_KEY queue that applies to every
    	    // destination, is compared with TipcSvc.matchSubjects. This is a full scan of the
    	    // table for every message.
    	    if (lbSubjectCount > 0 || j.b(dest))
    	    {
    	    	Enumeration e = dests.keys();
    	    	while (e.hasMoreElements()) 
    	    	{
    	    		Object ds = e.nextElement();

    	    		if (ds == TipcSvc.MAGIC_KEY || TipcSvc.matchSubjects((String) ds, dest))
    	    			copyCbs((Queue) dests.get(ds), q);
    	    	} // for elements
    	    } // if cbQueue
    	    else 
    	    {
    	    	// Exact path: only the queue for the lower-cased destination and the MAGIC_KEY
    	    	// queue are copied. A missing queue is null and copyCbs ignores it.
    	    	copyCbs((Queue) dests.get(dest.toLowerCase()), q);
    	    	copyCbs((Queue) dests.get(TipcSvc.MAGIC_KEY), q);
    	    } // else
    	} // synchronized dests
    }

    /**
     * Registers with the default priority 0.
     */
    public TipcCb addProcessCb(TipcProcessCb cb, 
                               TipcMt mt, 
                               String dest, 
                               Object data)
    {
		return addProcessCb(cb, mt, dest, (short) 0, data);
    }

    
    /**
     * Stores the callback under its message type, or MAGIC_KEY when mt is null, and then under its
     * destination. A null destination or "_client" is stored under MAGIC_KEY. The callback's flag
     * f is set when an equal callback already exists in the same queue or in another destination
     * queue that matches dest. process skips flagged callbacks, so such a callback is not called a
     * second time.
     */
    public TipcCb addProcessCb(TipcProcessCb cb, 
                               TipcMt mt, 
                               String dest, 
                               short priority, 
                               Object data)
    {
		Hashtable dests = null;
		Queue cbQueue   = null;
		Object d1 = null;
		Object d2 = null;
			
		TipcCb cb2 = new TipcCb(cb, mt, data);
	    
		// Lazy creation happens outside the lock, and the lock is on this same table.
		if (processCbs == null)
		    processCbs = new Hashtable();
		    
		synchronized (processCbs) {
			cb2.setPriority(priority);
		    // The subject is made absolute and lower case. "_client" and null are both stored
		    // under TipcSvc.MAGIC_KEY.
		    String absDest = makeSubjectAbsolute(dest);
		    
		    if (absDest != null) {
			absDest = absDest.toLowerCase();
			if (absDest.equals("_client"))
			    absDest = null;
		    }

		    // The stored destination is read back by removeProcessCb and rewritten by
		    // setDefaultSubjectPrefix.
		    cb2.e = absDest;
		    // The table has two levels: message type, or TipcSvc.MAGIC_KEY for all types, then
		    // destination, each leading to a queue ordered by priority.
		    d1 = (absDest == null) ? TipcSvc.MAGIC_KEY : absDest;
		    d2 = (mt   == null) ? TipcSvc.MAGIC_KEY : mt;
			
		    // Both levels are created on demand. A new type gets a fresh destination table holding
		    // one empty queue.
		    dests = (Hashtable) processCbs.get(d2);
			
		    if (dests == null) {
			dests = new Hashtable();
			cbQueue = new Queue();
			processCbs.put(d2, dests);
			dests.put(d1, cbQueue);
		    }
		    else {

			cbQueue = (Queue) dests.get(d1); 
			
			if (cbQueue == null) {
			    cbQueue = new Queue();
			    dests.put(d1, cbQueue);
			}		
		    }
			
		    // Compares with the callbacks already in the target queue before cb2 is added, so cb2
		    // cannot match itself.
		    if (findMatchingCb(cbQueue, cb2) != null)
			cb2.f = true;
		    
		    cbQueue.add(cb2, priority);
		    cb2.ownerList = cbQueue;
		    
		    // The raw dest, not the absolute form, is tested here.
		    if (j.b(dest))
			lbSubjectCount++;

		    /* Mark the callback as a duplicate if another matching 
		     * subject queue already holds an equal callback. */

		    if (dest != null && lbSubjectCount > 0)
		    {
			// Only destination keys that match dest through matchSubjects are checked. The queue
			// cb2 was just added to is skipped, since it was checked above.
			Enumeration e = dests.keys();
			while (e.hasMoreElements()) {
			    Object ds = e.nextElement();
			    if (ds.equals(TipcSvc.MAGIC_KEY)) 
				continue;
			    else {
				String ds_string = (String) ds;

				if (TipcSvc.matchSubjects(ds_string, dest)) {
				    Queue se_q = (Queue) dests.get(ds_string);
            	    
				    // Make sure we are not looking at the same 
				    // queue mentioned in the add.
				    
				    if (se_q.equals(cbQueue))
					continue;
				    
				    if (findMatchingCb(se_q, cb2) != null)
					{ cb2.f = true; break; }
				}
			    }
			}
		    }
		    
		    a(cb2, 1);
		}       
        return cb2;
    }

    public TipcCb addProcessCb(TipcProcessCb cb, String subject, Object data)
    {
        return addProcessCb(cb, null, subject, (short) 0, data);
    }
    
    public TipcCb addProcessCb(TipcProcessCb cb, 
                               String subject, 
                               short priority, 
                               Object data)
    {
        return addProcessCb(cb, null, subject, priority, data);
    }
    
   
    /**
     * Adds or removes the absolute form of subj in the subject table and returns that absolute
     * form. Adding a subject that is already present, or removing one that is missing, leaves the
     * table unchanged.
     */
    private String updateSubjectTable(String subj, boolean add, boolean lbMode)
    {
		String moniker = makeSubjectAbsolute(subj);
		String key     = moniker.toLowerCase();
		
		synchronized (subjects) {
		    // The key is lower-cased, so "/A/b" and "/a/B" are the same entry.
		    if (subjects.containsKey(key)) {
			if (!add)
			    subjects.remove(key);
			}
		    else if (add) {
			SubjectEntry proto = new SubjectEntry(moniker, lbMode);
			subjects.put(key, proto);
		    }		    
		}
		return moniker;
	}

    /**
     * Appends one option record to msg. The record holds the option name, the short 3, the value
     * string, the required flag as 1 or 0, and an empty string array. Protected options are
     * skipped, and an unknown name only logs a warning.
     */
    private void appendPollOption(TipcMsg msg, String key)
			  throws TipcException
    {
		TipcOption o = null;
		String vals[] = null;
		String rvalue = null;
			
		// A name that is not found as given is retried with "ss." in front, so "project" also
		// finds "ss.project". An exception from the retry propagates to the caller.
		try { o = super.properties.getOption(key); }
		catch (TipcException e) { o = super.properties.
				getOption(new StringBuffer("ss.").
				append(key).toString());  }

		if (o == null)
		{
		    Tut.warning("ignoring request in poll for non-existant" + 
				" option <" + key + ">");
		    return;
		}

		// Protected options add nothing to the message.
		if (o.isProtected()) return;
			
		rvalue = o.getValueStr();
			
		if (rvalue == null) {
		    rvalue = new String("");
		}	
			
		vals = new String[1];
			
		// vals is a one-slot array, and appendStrArray is asked for a count of 0 from it, so the
		// last field is always empty.
		msg.appendStr(key);
		msg.appendInt2((short) 3);
		msg.appendStr(rvalue);
		msg.appendInt4(o.isRequired() ? 1 : 0);
		msg.appendStrArray(vals, 0, 0);
		
    }

	/**
	 * Calls each create callback in queue order with its own argument. An index that cannot be
	 * peeked is skipped, and exceptions thrown by a callback propagate to create.
	 */
	private void fireCreateCbs()
    {
    	boolean happy = true;
			
		if (createCbs == null || createCbs.size() <= 0)
		    return;

		for (int n = 0; n < createCbs.size(); n++)
		{
		    TipcCb cb = null;
		    TipcCreateCb cbf = null;

		    // size() is checked on each pass, so a callback that changes the queue changes how far
		    // the loop goes.
		    try  { cb = (TipcCb) createCbs.peekAt(n); } 
		    catch (TipcBadArgumentException te) { continue; }
			
		    cbf  = (TipcCreateCb) cb.getCb();
		    cbf.create(cb.getArgument());
		}
		return;	
    }

     /**
      * Calls each destroy callback in queue order. It is run at the end of disconnect and
      * disconnectWarm.
      */
     private void fireDestroyCbs()
     {
    	boolean happy = true;
			
		if (destroyCbs == null || destroyCbs.size() <= 0)
		    return;

		for (int n = 0; n < destroyCbs.size(); n++)
		{
		    TipcCb cb = null;
		    TipcDestroyCb cbf = null;

		    try  { cb = (TipcCb) destroyCbs.peekAt(n); } 
		    catch (TipcBadArgumentException te) { continue; }
			
			cbf  = (TipcDestroyCb) cb.getCb();
		    cbf.destroy(cb.getArgument());
		}
		return;	
     }

    /**
     * Connects if needed and then repeats super.check until it returns. Every TipcException except
     * TipcInterruptedException is swallowed and the call is retried.
     */
    public boolean check(int max, double timeout) throws TipcException
    {					
		connectIfNeeded();
				
		for ( ; ; )
		{
		    try  { return super.check(max, timeout); }
		    catch (TipcException te) {
				if (te instanceof TipcInterruptedException) 
				    throw te; 
		    }
		}
    }

    /**
     * Does nothing when connState is 2. Otherwise it re-reads ss.server_auto_connect, treating a
     * missing option as true. When auto-connect is off it returns without connecting and without
     * an error. When auto-connect is on and create fails, it throws TipcIOException.
     */
    private void connectIfNeeded() throws TipcException
    {
		if (connState == 2)
		    return;

		try  { autoConnect = getOptionBool("ss.server_auto_connect"); }
		catch (TipcNotFoundException te) { autoConnect = true; }
			
		if (autoConnect && !create())
		    throw new TipcIOException("Connection refused");
    }

    /**
     * Copies every callback from src into dest at its own priority. src itself is left unchanged.
     * A null src adds nothing.
     */
    void copyCbs(Queue src, Queue dest)
    {
		if (src == null) return;
		
		for (int n = 0; n < src.size(); n++)
			try {
			    TipcCb cb = (TipcCb) src.peekAt(n);
			    dest.add(cb, cb.getPriority());
			}
			catch (TipcBadArgumentException te) {
			    // peekAt failing for an index below size() is turned into an assertion error.
			    throw new TipcAssertionException("corrupt callback list");
		   }
    }

    /**
     * Full connect, using mode 2.
     */
    public boolean create() throws TipcException
    {
		return create(2);
    }

    
    /**
     * Mode 1 prepares a warm session without contacting a server. Any other mode reads the
     * options, sets up logging, tries the addresses with retries, runs the handshake, and moves to
     * state 2. After the lock is released, it replays buffered messages. Returns false only when
     * ss.server_start_max_tries is not positive or when every attempt fails. Returns true at once
     * if already in state 2.
     */
    public boolean create(int requestedMode) throws TipcException
    {
		Vector addrs     = null;
		Vector protos    = null;
		int maxTries     = 1;
        Enumeration e    = null;
			
		// The lock on this instance keeps two callers from connecting at once. A second caller
		// waits here and then returns true at the state check.
		synchronized (this) {
		    if (connState == 2)
			return true;
	
		    connected = false;
			
		    try {  
			
			// If any option read throws, the rest of this block is skipped. The fields it has not
			// reached yet keep their earlier values, and create goes on.
			addrs  = getOption("ss.server_names").getValueList();
			protos = getOption("ss.default_protocols").getValueList();

			autoConnect = getOptionBool("ss.server_auto_connect");
			// A mode-2 create always connects, whatever ss.server_auto_connect says. The option
			// value itself is kept for later connectIfNeeded calls.
			if (requestedMode == 2)
				autoConnect = true;
			
			connectTimeout = getOptionDouble("ss.connect_call_timeout");
			disconnectMode = getOption("ss.server_disconnect_mode").
				getValueEnumMap();
			msgSendOption = getOption("ss.server_msg_send");
			super.setTimeout(0, 
						     getOptionDouble("ss.server_read_timeout"));
			super.setTimeout(1, 
						     getOptionDouble("ss.server_write_timeout"));
			super.setTimeout(2, 
						     getOptionDouble("ss.server_keep_alive_timeout"));
			super.setTimeout(3, 
						     getOptionDouble("ss.server_delivery_timeout"));
			super.setAutoFlushSize(getOptionInt("ss.server_auto_flush_size"));
			
			// multiple start attempts
			maxTries = getOptionInt("ss.server_start_max_tries");
			// With max tries of 0, the connection loop below would never run, so the call gives up
			// here.
			if (maxTries <= 0 ) {
			    Tut.warning("server_start_max_tries = " + maxTries + " Value less than or equal to zero is INVALID");
			    return false;
			}
			         
			controlMsgs = getOption("ss.enable_control_msgs").
				getValueList();

			// Every name in ss.subjects is added to the subject table with lbMode true, ahead of
			// the handshake that sends the subject list.
			e = getOption("ss.subjects").getValueList().elements();
			while (e.hasMoreElements()) {
			    updateSubjectTable((String)e.nextElement(), true, true);
			}
			
			startDelay = getOptionDouble("ss.server_start_delay");
			
		    }
		    catch(TipcException swallow) {
			    Tut.warning("Cannot set a server option: " + swallow.getMessage());
			}
			// Add the defaults before any user message logging will work
			try {
			    // logAddMt throws once connState is 2 or 3, so the defaults are added only from
			    // state 0. That is the first connect, or one after a full disconnect.
			    if(connState == 0) {
		    	addDefaultLogMts();
		    }
			    MsgLogger dataReader     = null;
			    MsgLogger statusReader   = null;
			    MsgLogger internalReader = null;
			    MsgLogger dataWriter     = null;
			    MsgLogger statusWriter   = null;
			    MsgLogger internalWriter = null;
			    			
			    // Each of the six options starts one logger when it names a non-empty file. An
			    // empty value turns that log off. getOptionStr failing stops the rest of the
			    // logging setup with one warning.
			    String logFile = getOptionStr("ss.log_in_data");
			    if (logFile.length() > 0) {
					dataReader = new MsgLogger(logFile);
					addReadCb(dataReader, dataLogMts);
					Tut.out("Now logging incoming data-related messages to <" + logFile + ">.");
			    }
			    logFile = getOptionStr("ss.log_out_data");
			    if (logFile.length() > 0) {
					dataWriter = new MsgLogger(logFile);
					addWriteCb(dataWriter, dataLogMts);
					Tut.out("Now logging outgoing data-related messages to <" + logFile + ">.");
			    }
			    logFile = getOptionStr("ss.log_in_status");
			    if (logFile.length() > 0) {
					statusReader = new MsgLogger(logFile);
					addReadCb(statusReader, statusLogMts);
					Tut.out("Now logging incoming status messages to <" + logFile + ">.");
			    }
			    logFile = getOptionStr("ss.log_out_status");
			    if (logFile.length() > 0) {
					statusWriter = new MsgLogger(logFile);
					addWriteCb(statusWriter, statusLogMts);
					Tut.out("Now logging outgoing status messages to <" + logFile + ">.");
			    }
			    logFile = getOptionStr("ss.log_in_internal");
			    if (logFile.length() > 0) {
					internalReader = new MsgLogger(logFile);
					addReadCb(internalReader, internalLogMts);
					Tut.out("Now logging incoming internal messages to <" + logFile + ">.");
			    }
			    logFile = getOptionStr("ss.log_out_internal");
			    if (logFile.length() > 0) {
					internalWriter = new MsgLogger(logFile);
					addWriteCb(internalWriter, internalLogMts);
					Tut.out("Now logging outgoing internal messages to <" + logFile + ">.");
			    }
			    
			    // In state 3 the loggers that were just added are looked up again and removed.
			    updateLogCbs(dataReader, statusReader, internalReader, dataWriter, statusWriter, internalWriter);
			}
			catch (TipcException ste) {
			    Tut.warning("Cannot initialize message logging: " + ste.getMessage());
			}
				
				

		    // Warm mode returns here with the create callbacks fired, but with no server contact
		    // and connState unchanged. For that reason MonCreate does nothing on this path.
		    if (requestedMode == 1) {
				
				warm      = true;
				p();
				try { setAutoFlushSize(-1); } catch (TipcException swallow) { }
				
				
				fireCreateCbs();
				return true;
		    }
			
		    warm = false;
			
		    // Addresses after a "_random" entry are shuffled, and the marker is removed before the
		    // attempts start.
		    addrs = randomizeServerList(addrs);
			
			boolean isConnected = false;
		    
			// With a max tries value of 3, tryConnect runs up to three times, sleeping startDelay
			// after the first two failures. After the third failure l() is called and false is
			// returned.
			for(int i=1; i<=maxTries; i++)
			{
			    isConnected = tryConnect(addrs, protos);
			    if(isConnected == true)
				break;
				else if(i == maxTries)
				{
					try{ l(); }
					catch(TipcException ee) {}
					return isConnected;
				}

				try 
					{ Tut.sleep(startDelay); }
					
				catch(InterruptedException ee) {
				    throw new TipcInterruptedException(ee.getMessage()); }	
			}
			
			// If we get here we've connected to an RTserver.
		    
			connectHandshake();
			// Runs after connectHandshake has succeeded. The link properties are read back, and a
			// SubjectFilter is added to a2 when the link reports broadcast.
			super.link.ioctl(2, "START_DATA_CHANNEL");
			Properties linkProps = new Properties();
			if (super.link.ioctl(0, linkProps)) {
			    String bcstsetting = linkProps.getProperty("ss.link.broadcast");
			    if (new Boolean(bcstsetting).booleanValue())
					a2.addFilter(null, new SubjectFilter());
			}
		    
			// Computed after the handshake, which may have set the default subject prefix, so the
			// sender name is absolute.
			uniqueSubject = makeSubjectAbsolute(o());
		    connected     = true;

			// After a lost connection the existing handler stays registered, so a reconnect from
			// state 3 does not add a second one.
			if (connState != 3 && errorCb == null) {
			    errorCb       = new ipcSrvErrorHandler();
			    addErrorCb(errorCb, null);
			}
			
			// register control msg handler 
		    if (au == null)
		    	au = addProcessCb(new ControlHandler(), 
					      TipcSvc.lookupMt(TipcMt.CONTROL), this);
		
		    // State 2 is set before gmdResend and the create callbacks. Sends made from them then
		    // pass connectIfNeeded without re-entering create.
		    connState     = 2;
		    super.x = 1; 
		    
		    // A SecurityException from the resend is ignored, and the connect still counts as
		    // successful.
		    try {
		    	gmdResend();
		    }
		    catch(SecurityException sex) { }

		    // Create callbacks fire only after connState is 2, so MonCreate resends the pending
		    // messages at this point.
		    fireCreateCbs();
		}
			
		Tut.out("Connected to <" +serverLcn+ "> RTserver.");
		a1 = null;
		connectionLost = false;
		
		// Replay the queued messages that are not guaranteed
		Queue qq        = null;
		TipcMsgImpl msg = null;
		// Buffered messages are decoded from ba and bb and sent in priority order. Messages whose
		// delivery mode is 2 are left out. This runs outside the lock, and send finds connState
		// already 2.
		qq = decodeQueuedMsgs();
	   	
		if(qq != null)
		{
			// The count is taken once, because each remove shrinks the queue.
			int n = qq.size();
			
			for(int j = 0 ; j < n; j++)
			{
				msg = (TipcMsgImpl)qq.remove();
				if(msg.getDeliveryMode() != 2)
					send(msg);
			}		
		}
		
		return true;
    }
    
    /*
     * Overloaded connect method to support creating a stub client connection
     * accepts a constant representing the chosen api model
     * and an opaque data blob. 
     */
    public boolean create(int requestedMode, byte[] data) throws TipcException
    {	
    	// Credentials take the requested mode and the data blob. The connection itself is always
    	// made with mode 2, and having credentials makes connectHandshake use the ident, open and
    	// subscription exchange.
    	credentials =  new Credentials(requestedMode, data); 
    	return this.create(2);
    }

    /**
     * Appends a pending entry to the Vector for its message type. The table and the Vector are
     * created on first use, and entries of one type stay in the order they were queued.
     */
    void queuePendingMsg(TipcMsg msg, int type, String dest, String sender, 
	    			     int sstart, int send)
    {
		Integer    key = new Integer(type);
		d pmsg = null;
		Vector     v = null;
	
		if (pendingMsgs == null)
		    pendingMsgs = new Hashtable();
		else
		    v = (Vector) pendingMsgs.remove(key);
			
		if (v == null)
		    v = new Vector();
			
		// The entry keeps the message with its type, destination, sender and the two ints.
		// resendPendingMsgs sends the message again, and matchPendingMsg and removePendingMsg
		// match on the other fields.
		pmsg = new d(msg, type, dest, sender, sstart, send);
		v.addElement(pmsg);
			
		pendingMsgs.put(key, v);
    }
    
    
    /*
     * Overloaded disconnect  method that accepts a connection mode option (warm , disconnect etc)
     */
    public void destroy() throws TipcException
    {
    	destroy(0);
    }
    
    /**
     * Mode 1 does a warm disconnect, and 0 or any other value does a full disconnect. Exceptions
     * are swallowed, including the not-connected error from disconnect.
     */
    public void destroy(int connmode) throws TipcException
    {
    	try {
		    synchronized (this) {
		    	connected = false;
				switch(connmode)
				{	
					case 0 :
						disconnect();
						break;
					case 1 :
						disconnectWarm();
						break;
					default :
						disconnect();	
				}
		    }
		}
		catch(TipcException ex){}
	}
	
	   /**
	    * Full disconnect. From state 3 it only tears down the base connection. Otherwise it sends
	    * a DISCONNECT with disconnectMode, flushes, tears down, and resets the subject table. Both
	    * paths fire the destroy callbacks and clear the process callbacks, the wildcard count, the
	    * error handler and the pending messages.
	    */
	   private void disconnect() throws TipcException
	   {
		   TipcMsg msg     = null;
		   
		   
		   // Throws when connState is 0. destroy() swallows this, so callers of destroy see no
		   // error.
		   if (connState == 0)
			   throw new TipcSrvNotConnectedException("Not connected to server");

		   	if (connState == 3) {
		   		super.destroy();
			    connState   = 0;
			    fireDestroyCbs();
		   	} else {

		   		TipcCb cb = null;
		   		
				// The error handler is removed first, so that a failure while sending the
				// DISCONNECT does not start a reconnect.
				if ( (cb = lookupErrorCb(errorCb, null)) != null)
					removeErrorCb(cb);
				    
				try {
				    msg = TipcSvc.createMsg(TipcMt.DISCONNECT);
				    msg.setSender(uniqueSubject);
				    msg.setDest("_server");
				    msg.appendInt2((short) disconnectMode);
				    send(msg);
				    flush();
					super.destroy();
					connState 	= 0;
					// Reached only if the send, flush and teardown all succeed. If any of them
					// throws, connState and the subject table stay as they were.
					this.subjects = TipcSvc.createSubjectTable();
				    
				} catch (TipcException swallow) { }
				
				// Unlocks the prefix, project and unique-subject options that
				// setDefaultSubjectPrefix made read-only, so they can be changed before the next
				// connect.
				try { setOptionsReadOnly(false); }
				catch (TipcException swallow) { }
				
				fireDestroyCbs();
			}   
	
			processCbs   = null;
			lbSubjectCount = 0;
			errorCb       = null; 
			
			clearPendingMsgs();
	    }

	   /**
	    * Moves to state 3 and tears down the link with m(), while keeping the callbacks and
	    * subject table for the next create. The DISCONNECT message is sent only if the connection
	    * was not already lost.
	    */
	   private void disconnectWarm() throws TipcException
	   {

			TipcMsg msg = null;
			TipcCb cb   = null;
		    
			warm      = true;
			connState = 3;
			connected = false;

			// On a lost connection the handler is left in place, and cb stays null, so nothing is
			// re-added below.
			if (!connectionLost)
			{	
				if ( (cb = lookupErrorCb(errorCb, null)) != null)
				    removeErrorCb(cb);

				sendDisconnect();
			}

			super.m();
		    
			// Puts back the handler that was removed around the DISCONNECT, so later link errors
			// still reach it.
			if (cb != null)
				addErrorCb((TipcErrorCb) cb.getCb(), null);
			        
			try { setOptionsReadOnly(false); }
			catch (TipcException swallow) { }
			
			fireDestroyCbs();	
	    }

    /**
     * Returns the first callback in the queue for which entry.a(cb) holds, or null. An exception
     * while scanning also gives null.
     */
    TipcCb findMatchingCb(Queue cbQueue, TipcCb cb)
    {
		int n = 0;
		TipcCb entry = null;

		try {
		    for (n = 0; n < cbQueue.size(); n++) {
				entry = (TipcCb) cbQueue.peekAt(n);
				if (entry.a(cb)) return entry;
		    }	
		} catch (TipcException swallow) { }
		return null;
    }

    /**
     * Tries each address with each protocol until b(serverLcn) succeeds, then sets state 1.
     * Returns false when every combination fails. An address that already names a protocol is
     * tried once, because its failure breaks out of the protocol loop.
     */
    private boolean tryConnect(Vector addrs, Vector protos)
							   throws TipcException
	{
		int  nAddr  = 0;
		int  nProto = 0;
		String proto = null;
		String tmpAddr = null;
		
		for (nAddr = 0; nAddr < addrs.size(); nAddr++) {

			tmpAddr = (String) addrs.elementAt(nAddr);
			
		    // The "|| nProto == 0" part makes the inner loop run once with an empty protocol when
		    // no default protocols are configured.
		    for (nProto = 0; 
				 nProto < protos.size() || nProto == 0; 
				 nProto++) { 
					 
					 proto = "";
						 
			    if (protos.size( ) > 0)
					proto = (String) protos.elementAt(nProto);
					
			    Tut.out("Attempting connection to <" + tmpAddr + 
					   "> RTserver.");
					// serverLcn keeps the last string tried, so after a total failure it names the
					// last attempt.
					serverLcn = buildServerAddress(tmpAddr, proto);
			    try {
					b(serverLcn);
					connState = 1;
					super.x = 2;
					return true;
			    }
			    catch (TipcIOException e) {
					Tut.warning("lost connection: " +  
								e.getMessage());
					// An address that names its own protocol is not 
					// retried with the other protocols.
					if (tmpAddr.indexOf(':') >= 0 || 
						LinkFactory.hasDriver(
														 tmpAddr.toLowerCase().trim()))
						break;
			    }
			}
		}	
		return false;
	}
	
	/**
	 * Builds "protocol:node[:address]" from a server name. An optional start_always,
	 * start_on_demand or start_never prefix is removed first. For example,
	 * "start_always:tcp:host1" becomes "tcp:host1", which has two tokens and gives "tcp:host1:"
	 * plus the default address for tcp, or just "tcp:host1" when that default is null.
	 */
	private String buildServerAddress(String client_addr, String proto)
	{
		String node = null;
		String protocol = null;
		String address = null;
		String tmpAddr = null;
				
		StringTokenizer st = null;
		
		// The name is lower-cased and trimmed, so the result is always lower case.
		tmpAddr = client_addr.toLowerCase().trim();
		
		if (tmpAddr.startsWith("start_always") ||
			tmpAddr.startsWith("start_on_demand") ||
			tmpAddr.startsWith("start_never")) 
		{
			int op = tmpAddr.indexOf(":");
			if (op != -1)
				tmpAddr = tmpAddr.substring(op+1);
		}
		
		// Tokens are split on ':'. One token is either a protocol with a driver or a bare node,
		// two tokens are protocol and node, and three or more use only the first three.
		st = new StringTokenizer(tmpAddr, ":");
		
		switch(st.countTokens())
		 {
			// A single token naming a driver connects to the local node with that driver's default
			// address. Otherwise the token is taken as the node and the proto argument is used.
			case 1:
				if (LinkFactory.hasDriver(tmpAddr))
				{
					protocol = tmpAddr;
					node     = Tut.getNode();
					address  = LinkFactory.getDefaultAddress(tmpAddr);
				}
				else
				{
					protocol = proto;
					node     = tmpAddr;
					address  = LinkFactory.getDefaultAddress(proto);
				}
				break;
			case 2:
				protocol = st.nextToken();
				node     = st.nextToken();
				address  = LinkFactory.getDefaultAddress(protocol);
				break;
			default:
				protocol = st.nextToken();
				node     = st.nextToken();
				address  = st.nextToken();			
		}
	
		// "_node" in the node position is replaced by the local node name.
		if (node.equals("_node"))
			node = Tut.getNode();
			
		return new String(protocol + ":" + node + 
			((address != null) ? ":" + address : ""));
	}

    /**
     * Refuses to flush a warm connection when auto-connect is off. Otherwise it connects if needed
     * and flushes, swallowing any error except an interrupt. A missing ss.server_auto_connect
     * option throws from the first line.
     */
    public void flush() throws TipcException
    {
		autoConnect = getOptionBool("ss.server_auto_connect");
			
		if (warm && !autoConnect)
		    throw new TipcSrvNotConnectedException("connection is warm, cannot flush");
		connectIfNeeded();
			
	    try  { super.flush(); }
	    catch (TipcException te) {
			if (te instanceof TipcInterruptedException) 
			    throw te; 
	    }	
    } 
    
    /**
     * Derives the delay from the characters of o(). The char codes are summed and taken modulo the
     * integer part of ss.server_max_reconnect_delay, which defaults to 30. For a string "ab" the
     * sum is 97 + 98 = 195, and 195 % 30 = 15. Clients with different names thus tend to wait
     * different times, and the result is always below the maximum.
     */
    double computeReconnectDelay() 
    {
		double maxdelay = 30;
		try { maxdelay = getOptionDouble("ss.server_max_reconnect_delay");} 
		catch (TipcException e) { }

		// A maximum below 1, such as 0.5, would give a modulo of zero, so the method returns no
		// delay instead.
		if (maxdelay < 1)
		    return 0;
			
		String me = o();

		long demand = 0;
		int i = 0;
		while (i < me.length()) {
		    demand += me.charAt(i);
		    i++;
		}
				
		return demand % (long) maxdelay;
    }
    
    /**
     * Both report the connection state; getConnStatusEx returns the full connState value.
     */
    public boolean getConnStatus() { return connected; }
    public int getConnStatusEx() { return connState; }
    
    /**
     * Returns the registered handle of this instance's error handler, or null if the lookup
     * throws.
     */
    public TipcCb getDefaultErrorCb()
    {
		TipcCb rcb = null;
		TipcErrorCb cb = null;
			
		try { rcb = lookupErrorCb(errorCb, null); }
		catch (TipcException e) { return null; }
		return rcb;
    }
    
    /**
     * Returns the cached writer for a file name, opening it on first use. FileWriter is opened
     * without append, so an existing file is emptied the first time it is logged to in this
     * process. Returns null when the file cannot be opened.
     */
    private PrintWriter openLogFile(String filename) 
    {
	    if (logWriters == null)
	    	logWriters = new Hashtable();
	    	
	    if (!logWriters.containsKey(filename))
	    {	    	
			try {
		    	FileWriter fw = new FileWriter(filename);
		    	BufferedWriter bw = new BufferedWriter(fw);
		    	PrintWriter    pw = new PrintWriter(bw);

		    	logWriters.put(filename, pw);
			}
			catch (Exception e) {
		    	Tut.warning("Could not open message log file <" + filename + 
			    ">: " + e.getMessage());
		
		    	return null;
			}
	    }
    
       return (PrintWriter) logWriters.get(filename);
    }
    
    /**
     * Returns 8 bytes per message queued in a2, in queue order. Three queued messages give a
     * 24-byte array. When a message fails, its id is skipped and the offset does not advance, so
     * later ids move forward and the last 8 bytes stay zero.
     */
    public byte[] getMonitorQueueIds() 
    {
		int offset = 0;
		synchronized (a2) {
		    int n = a2.getQueueLength();
		    byte ids[] = new byte[n * 8];

		    for (int i = 0; i < n; i++) {
			TipcMsgImpl msg = null;

			try { 
				msg = (TipcMsgImpl) a2.peek(i);
			    System.arraycopy(msg.getMonitorId(), 0, ids, 
					     offset, 8); 
			    offset += 8;
			}
			catch (Exception e) { e.printStackTrace(); }
		    }
		    return ids;
		}
    }

    public String getServerLCN()
    {
		return serverLcn;
    }
    
    /**
     * Returns the text between the first and last ':' of serverLcn. For example, "tcp:host1:5101"
     * gives "host1". Returns null before any address has been tried.
     */
    public String getServerName() 
    {
		if (serverLcn == null) 
		    return null;

		int left  = serverLcn.indexOf(':');
		int right = serverLcn.lastIndexOf(':');
			
		return serverLcn.substring(left + 1, right);	
    }
    
    /**
     * Looks up the subject lower-cased but without making it absolute, so a relative name finds
     * only an entry whose key is stored in that same form. Throws if the subject is absent.
     */
    public boolean getSubjectLb(String subject) throws TipcNotFoundException 
    { 
		boolean mode = false;
		SubjectEntry se = null;
		
		synchronized(subjects) {
		    se = (SubjectEntry) subjects.get(subject.toLowerCase());
			if (se == null)
		    	throw new TipcNotFoundException("subject not subscribed to.");
		    else
		    	mode = se.lbMode;
		}
		return mode;
    }

    /**
     * Like getSubjectLb, this uses the lower-cased name as given and takes no lock on the table.
     */
    public boolean getSubjectSubscribe(String subject) 
    {
		return subjects.containsKey(subject.toLowerCase());	
    }

    /**
     * Returns the original-case subjects in the table's enumeration order, or null if the table
     * was never created.
     */
    public String[] getSubscribedList()
    {
		if (subjects == null)
		    return null;
			
		synchronized (subjects) {
		    String as[] = new String[subjects.size()];
		    Enumeration e = subjects.elements();
		    int i = 0;

		    while (e.hasMoreElements())
			as[i++] = ((SubjectEntry) e.nextElement()).subject;
		    return as;
	
		}	
	}

    /**
     * Returns null when a needed connect fails, instead of throwing.
     */
    public String getUniqueSubject() 
    { 
		try { connectIfNeeded(); }
		catch (TipcException e) {  return null; }
		return super.getUniqueSubject();
    }

    /**
     * Decodes messages laid end to end in ba, up to bb bytes, into a priority queue. For packets
     * of 40 and 60 bytes with bb of 100, the offset goes 0, 40, 100 and then stops. Returns null
     * when ba is null.
     */
    Queue decodeQueuedMsgs()
    {
		Queue q     = null;
		int off     = 0;
		int len     = 0;
		TipcMsgImpl msg = null;
		byte b[]    = this.ba;

		len = this.bb;
		
		if (b == null)
		    return q;
		
		q = new Queue();

		msg = null;
		
		// The loop ends exactly when the offset reaches len. A decode error ends it early, and the
		// messages decoded so far are returned.
		while (off!=len)
		{
		    // When decoding fails, where the next message starts is not known, so decoding stops.
		    try { msg = new TipcMsgImpl(b, off); }
		    catch (TipcException te) { break; }

		    if (msg != null)
		    {
			off += msg.getPacketSize();
			q.add(msg, msg.getPriority());
			msg = null;
			continue;
		    }
		    break;		
		}
		return q;
    }

    /**
     * Sends a GMD_DELETE to "_server" carrying only the sequence number of the given message.
     */
    public void gmdMsgServerDelete(TipcMsg deleteMsg) throws TipcException 
    {
		TipcMsg delMsg = TipcSvc.createMsg(TipcMt.GMD_DELETE);
		delMsg.setDest("_server");
		delMsg.appendInt4(deleteMsg.getSeqNum());
		send(delMsg);
    }
    
    /**
     * Asks the server for the GMD status of a message by its sequence number.
     */
    public void gmdMsgStatus(TipcMsg statusMsg) throws TipcException 
    {
        TipcMsg msg = TipcSvc.createMsg(TipcMt.GMD_STATUS_CALL);
        msg.setDest("_server");
        msg.appendInt4(statusMsg.getSeqNum());
        send(msg);
    }

    /**
     * The key "@" appends every option, and any other key appends just that one. The whole walk
     * holds the properties lock so the option set cannot change mid-walk.
     */
    protected void pollOption(TipcMsg msg, String key)
			  throws TipcException
    {
		if (key.equals("@"))
		{	
		    Enumeration e = null;
		    synchronized (super.properties) {
				e = super.properties.optionNames();
				while (e.hasMoreElements())
				    appendPollOption(msg, (String) e.nextElement());
		    }
		}
		else
		    appendPollOption(msg, key);
    }

  /**
   * Fills the three log tables with their default message type numbers: calls with 0 go to the
   * data table, 1 to the status table and 2 to the internal table. Each call goes through
   * logAddMt, so a number that TipcSvc.lookupMt cannot find throws and stops the rest of the list.
   */
  private void addDefaultLogMts() throws TipcException
{
    // Default data message types
    logAddMt(0, -20);
    logAddMt(0, -21);
    logAddMt(0, -22);
    logAddMt(0, -23);
    logAddMt(0, -24);
    logAddMt(0, -25);
    logAddMt(0, -26);
    logAddMt(0, -27);
    logAddMt(0, -28);
    logAddMt(0, -29);
    logAddMt(0, -30);
    logAddMt(0, -31);
    logAddMt(0, -32);
    logAddMt(0, -51);
    logAddMt(0, -54);
    // Default status message types
    logAddMt(1, -40);
    logAddMt(1, -41);
    logAddMt(1, -42);
    logAddMt(1, -43);
    logAddMt(1, -44);
    logAddMt(1, -45);
    logAddMt(1, -46);
    logAddMt(1, -47);
    logAddMt(1, -48);
    logAddMt(1, -49);
    logAddMt(1, -50);
    // Default internal message types
    logAddMt(2, -3);
    logAddMt(2, -4);
    logAddMt(2, -5);
    logAddMt(2, -10);
    logAddMt(2, -11);
    logAddMt(2, -12);
    logAddMt(2, -13);
    logAddMt(2, -14);
    logAddMt(2, -15);
    logAddMt(2, -16);
    logAddMt(2, -18);
    logAddMt(2, -19);
    logAddMt(2, -60);
    logAddMt(2, -61);
    logAddMt(2, -73);
    logAddMt(2, -74);
    logAddMt(2, -75);
    logAddMt(2, -82);
    logAddMt(2, -83);
    logAddMt(2, -84);
    logAddMt(2, -85);
    logAddMt(2, -86);
    logAddMt(2, -87);
    logAddMt(2, -88);
    logAddMt(2, -89);
    logAddMt(2, -76);
    logAddMt(2, -11600);
    logAddMt(2, -11601);
    logAddMt(2, -77);
    logAddMt(2, -78);
    logAddMt(2, -79);
    logAddMt(2, -80);
    logAddMt(2, -81);
    logAddMt(2, -400);
    logAddMt(2, -401);
    logAddMt(2, -402);
    logAddMt(2, -403);
    logAddMt(2, -404);
    logAddMt(2, -405);
    logAddMt(2, -406);
    logAddMt(2, -407);
    logAddMt(2, -408);
    logAddMt(2, -409);
    logAddMt(2, -410);
    logAddMt(2, -411);
    logAddMt(2, -412);
    logAddMt(2, -413);
    logAddMt(2, -414);
    logAddMt(2, -415);
    logAddMt(2, -486);
    logAddMt(2, -487);
    logAddMt(2, -416);
    logAddMt(2, -417);
    logAddMt(2, -418);
    logAddMt(2, -419);
    logAddMt(2, -420);
    logAddMt(2, -421);
    logAddMt(2, -482);
    logAddMt(2, -483);
    logAddMt(2, -484);
    logAddMt(2, -485);
    logAddMt(2, -430);
    logAddMt(2, -431);
    logAddMt(2, -432);
    logAddMt(2, -433);
    logAddMt(2, -473);
    logAddMt(2, -472);
    logAddMt(2, -434);
    logAddMt(2, -435);
    logAddMt(2, -436);
    logAddMt(2, -437);
    logAddMt(2, -438);
    logAddMt(2, -439);
    logAddMt(2, -440);
    logAddMt(2, -441);
    logAddMt(2, -474);
    logAddMt(2, -475);
    logAddMt(2, -442);
    logAddMt(2, -443);
    logAddMt(2, -480);
    logAddMt(2, -481);
    logAddMt(2, -476);
    logAddMt(2, -477);
    logAddMt(2, -444);
    logAddMt(2, -445);
    logAddMt(2, -446);
    logAddMt(2, -447);
    logAddMt(2, -448);
    logAddMt(2, -449);
    logAddMt(2, -450);
    logAddMt(2, -451);
    logAddMt(2, -452);
    logAddMt(2, -453);
    logAddMt(2, -454);
    logAddMt(2, -455);
    logAddMt(2, -456);
    logAddMt(2, -457);
    logAddMt(2, -488);
    logAddMt(2, -489);
    logAddMt(2, -458);
    logAddMt(2, -459);
    logAddMt(2, -478);
    logAddMt(2, -479);
    logAddMt(2, -460);
    logAddMt(2, -461);
    logAddMt(2, -462);
    logAddMt(2, -463);
    logAddMt(2, -464);
    logAddMt(2, -465);
    logAddMt(2, -466);
    logAddMt(2, -467);
    logAddMt(2, -468);
    logAddMt(2, -469);
    logAddMt(2, -470);
    logAddMt(2, -471);
    logAddMt(2, -900);
} 

/**
 * In state 3, removes each logger that create has just added again, matching each one by its
 * table. Lookup failures are ignored, as are loggers that were never added. In any other state it
 * does nothing.
 */
void updateLogCbs(MsgLogger dataReader , MsgLogger statusReader, MsgLogger internalReader,
				  MsgLogger dataWriter, MsgLogger statusWriter, MsgLogger internalWriter) 
{
	try { 
		if(connState == 3 ) 
		{
			Object tmp = null;
			tmp = lookupReadCb(dataReader, dataLogMts);
			if(tmp != null)
				removeReadCb((TipcCb)tmp);
			tmp = lookupWriteCb(dataWriter, dataLogMts);
			if(tmp != null)
				removeWriteCb((TipcCb)tmp);
			tmp = lookupReadCb(statusReader, statusLogMts);
			if(tmp != null)
				removeReadCb((TipcCb)tmp);		
			tmp = lookupWriteCb(statusWriter, statusLogMts);
			if(tmp != null)
				removeWriteCb((TipcCb)tmp);
			tmp = lookupReadCb(internalReader, internalLogMts);
			if(tmp != null)
				removeReadCb((TipcCb)tmp);
			tmp = lookupWriteCb(internalWriter, internalLogMts);
			if(tmp != null)
				removeWriteCb((TipcCb)tmp);		
		}
	} catch(TipcException ex) {}
}
	  
    /**
     * Calls j() and then connects only when not yet connected. Returns true when already
     * connected, otherwise create's result.
     */
    public boolean isRunning() throws TipcException
    {
		boolean rc = true;
		j();
		if (!connected)
		    rc = create();
		return rc;
    }

    /**
     * Resolves the number through TipcSvc.lookupMt, so unknown types throw TipcNotFoundException.
     */
    public void logAddMt(int type, int id) throws TipcException
    {
		if (connState == 2 ||
		    connState == 3)
		    throw new TipcSrvAlreadyConnectedException("already connected cannot add to logging");
	
		TipcMt mt = TipcSvc.lookupMt(id);
		if (mt == null)
		   throw new TipcNotFoundException("message type not found");
		    
		logAddMt(type, mt);
    }

    /**
     * Adds a type to the data (0), status (1) or internal (2) table. The tables can change only
     * outside states 2 and 3, because create passes them to the loggers while it connects. Adding
     * the same type twice keeps the first entry.
     */
    public void logAddMt(int type, TipcMt mt) throws TipcException
    {
		if ( (connState == 2 ) || (connState == 3) )
			throw new TipcSrvAlreadyConnectedException("already connected cannot add to logging");
		
		switch (type)
		{
			case 0:
				if (dataLogMts == null)
					dataLogMts = new Hashtable();
				if (!dataLogMts.containsKey( new Integer( mt.getNum() ) ))
					dataLogMts.put( new Integer( mt.getNum() ), mt );
				break;
				
			case 1:
				if (statusLogMts == null)
					statusLogMts = new Hashtable();
				if (!statusLogMts.containsKey( new Integer( mt.getNum() ) ))
					statusLogMts.put( new Integer( mt.getNum() ), mt );
				break;
				
			case 2:
				if (internalLogMts == null)
					internalLogMts = new Hashtable();
				if (!internalLogMts.containsKey( new Integer( mt.getNum() ) ))
					internalLogMts.put( new Integer( mt.getNum() ), mt );
				break;
				
			default:
				throw new TipcBadArgumentException("bad message logging type");
				
		}
    }

    /**
     * Removal has the same state rule as adding, including the same exception message.
     */
    public void logRemoveMt(int type, int id) throws TipcException
    {
		if (connState == 2 ||
		    connState == 3)
		    throw new TipcSrvAlreadyConnectedException("already connected cannot add to logging");

		TipcMt mt = TipcSvc.lookupMt(id);
		if (mt == null)
		   throw new TipcNotFoundException("message type not found");
		    
		logRemoveMt(type, mt);
    }

    /**
     * Removes a type from one table. A table that was never created gives no error, while an
     * existing table without the type throws TipcNotFoundException.
     */
    public void logRemoveMt(int type, TipcMt mt) throws TipcException
    {
		if ( (connState == 2 ) || (connState == 3) )
			throw new TipcSrvAlreadyConnectedException("already connected cannot add to logging");
		
		switch (type)
		{
			case 0:
				if (dataLogMts != null && dataLogMts.remove(new Integer(mt.getNum())) == null)
					throw new TipcNotFoundException("message type not being logged");
				break;
				
			case 1:
				if (statusLogMts != null && statusLogMts.remove(new Integer(mt.getNum())) == null)
					throw new TipcNotFoundException("message type not being logged");
				break;
				
			case 2:
				if (internalLogMts != null && internalLogMts.remove(new Integer(mt.getNum())) == null)
					throw new TipcNotFoundException("message type not being logged");
				break;
				
			default:
				throw new TipcBadArgumentException("bad message logging type");
				
		}
    }

	/* (non-Javadoc)
	 * @see com.evtera.TipcSrv#lookupCreateCb(com.evtera.TipcCreateCb, java.lang.Object)
	 */
	public TipcCb lookupCreateCb(TipcCreateCb cb, Object data)
			throws TipcException
	{
		// Uses the same lookup as lookupDestroyCb, with no message type, against the
		// create-callback queue.
		return a(createCbs, cb, null, data);
	}

	/* (non-Javadoc)
	 * @see com.evtera.TipcSrv#lookupDestroyCb(com.evtera.TipcDestroyCb, java.lang.Object)
	 */
	public TipcCb lookupDestroyCb(TipcDestroyCb cb, Object data)
			throws TipcException
	{
		return a(destroyCbs, cb, null, data);
	}

  
    /* (non-Javadoc)
     * @see com.evtera.TipcSrv#lookupProcessCb(com.evtera.TipcProcessCb, com.evtera.TipcMt, java.lang.String, java.lang.Object)
     */
    public TipcCb lookupProcessCb(TipcProcessCb cb, TipcMt mt, String dest, Object data)
                    throws TipcException
    {
	    Queue   cbQueue = null;
	    Hashtable dests   = null;

	    	// The destination is normalised the same way addProcessCb stores it, which is absolute
	    	// and lower-cased.
	    	dest = makeSubjectAbsolute(dest);
	    	if (dest != null)
	    		dest = dest.toLowerCase();

			if (processCbs == null) return null;

			// A null type selects the table of callbacks registered for every type.
			if (mt == null)              //lookup wildcard table 
				dests = (Hashtable) processCbs.get(TipcSvc.MAGIC_KEY);
	    else
				dests = (Hashtable) processCbs.get(mt); 

			if (dests == null) return null;

			if (dest != null)              
				cbQueue = (Queue) dests.get(dest);
			else
				cbQueue = (Queue) dests.get(TipcSvc.MAGIC_KEY);

			if (cbQueue == null) return null;

			synchronized (cbQueue) {
				for (int n = 0; n < cbQueue.size(); n++)
				{
					TipcCb cb2 = (TipcCb) cbQueue.peekAt(n); 
					Object cbData = cb2.getArgument();
			
					// Returns the first callback in the queue whose argument equals data, or whose
					// argument is null when data is null.
					if (cbData == null && data == null) return cb2;
					if (data != null && data.equals(cbData)) return cb2; 
				}
			}	

		return null;
    }
	 
    /* (non-Javadoc)
     * @see com.evtera.TipcSrv#lookupProcessCb(com.evtera.TipcProcessCb, java.lang.String, Object)
     */
    public TipcCb lookupProcessCb(TipcProcessCb cb, String dest, Object data)
                    throws TipcException
    {
	    return lookupProcessCb(cb, null, dest, data);
    }

    /**
     * In state 3 the messages come from a7 instead of the link. With a7.c at zero or below, the
     * method sleeps for timeout and returns null; a timeout of -1 means 1. Otherwise it takes one
     * message from a7.b() and returns what h produces for it, or null. In other states it connects
     * if needed and delegates to the base class.
     */
    public TipcMsg next(double timeout) throws TipcException
    {
		boolean isBadProto = false;
		TipcMsg msg        = null;
		TipcMsg nmsg       = null;
		
		connectIfNeeded();
		
		if (connState == 3) {
			if (a7 != null)
			{	
				synchronized (a7) {
			    	if (a7.c <= 0) {
						try {  Tut.sleep(timeout == -1.0 ? 1.0 : timeout); }
						catch (InterruptedException e) {
					    	throw new TipcInterruptedException(e.getMessage());
						}
						return null;
					}
			
					msg = a7.b();
					if (msg != null && (nmsg = h(msg)) != null)
					    return nmsg;
					
					return null;
				}
			}
			return null;
		} 
		
		return super.next(timeout);
	}

    /**
     * Gives the message to the base handler e first, then collects callbacks from the table for
     * its type and the table for every type. It runs every collected callback whose f flag is
     * clear, in priority order. Falls back to c only when neither step handled the message.
     */
    public void process(TipcMsg msg) throws TipcException
    {
		boolean handled = super.e(msg);
		if (processCbs != null)
		{	
		    Hashtable dests   = null;
		    Queue cbQueue = null;
			String dest = null;
			
		    dest = msg.getDest();
		    // A message with no destination is matched as if sent to o().
		    if (dest == null)
				dest = o();
			
		    cbQueue = new Queue();
			
		    collectMatchingCbs(cbQueue, (Hashtable) 
					  (processCbs.get(msg.getType())), dest);

		    collectMatchingCbs(cbQueue, (Hashtable) 
			      	    (processCbs.get(TipcSvc.MAGIC_KEY)), dest);

		    int num = cbQueue.size();
		    if (num > 0) {
			handled = true;
			for (int n = 0; n < num; n++) {

			    TipcCb cb = (TipcCb) cbQueue.peekAt(n);

			    // Flagged callbacks still count as handled, so c is skipped whenever any callback
			    // matched.
			    if (!cb.f)
				((TipcProcessCb) cb.getCb()).
					process(msg, cb.getArgument()); 
			    }
			}
		}
		if (!handled)
		    super.c(msg);    
	}

    /**
     * Bit 2 of connMode (for example connMode 2 or 3) subscribes and fetches the cached messages
     * synchronously, processing them here. Bit 1 alone subscribes and asks the cache for the
     * messages without waiting. Any other value throws.
     */
    public void processCacheRequest(String subject, int connMode, boolean lbSubj, TipcCache cache) 
		   					 		throws TipcException
    {
		if ((connMode & 2) == 2) 
		{
			CacheReadCb cb = new CacheReadCb();
			// The temporary read callback watches for a live message on the subject, so that the
			// cached replay below is skipped once fresh data has already arrived.
			TipcCb origCb = addReadCb(cb, subject);
			try {
				setSubjectSubscribeLb(subject, lbSubj, true);
				// Each field of the reply is itself a message, and each is processed in order.
				TipcMsg msg = cache.requestMsgsRpc(subject, 1, -1.0);
				if (msg != null && !cb.received) {
			    	int numFields = msg.getNumFields();
			    	for ( int i=0; i<numFields; i++) {
						process(msg.nextMsg());
			    	}
				}
			} finally {
				// The temporary read callback is removed only on the synchronous path, also
				// when subscribing or the request fails.
				removeReadCb(origCb);
			}
		}
		else if ((connMode & 1) == 1) 
		{
		    // The asynchronous path adds no read callback, so cached and live messages can both be
		    // processed.
		    setSubjectSubscribeLb(subject, lbSubj, true);
			cache.requestMsgs(subject); 
		}	
		else
		    throw new TipcException("Invalid flag passed in for type T_SUBJ_CACHE");
	}

    /**
     * Entries after the first "_random" are shuffled, and every "_random" entry is dropped. For
     * example, [a, _random, b, c, d] keeps a first and returns b, c and d in random order. Without
     * a marker the input Vector is returned unchanged. With a marker, the input is shuffled in
     * place and a new Vector is returned.
     */
    private Vector randomizeServerList(Vector v)
    {
		int begin = -1;
		
		for (int i = 0; i < v.size(); i++) {
		    if (((String) v.elementAt(i)).equalsIgnoreCase("_random")) {
				begin = i;
				break;
	    	}
		} 
		
		if (begin < 0)
	   	 	return v;
		    
		// len counts the entries after the marker. With one or none left there is nothing to
		// shuffle.
		int len = v.size() - begin - 1;
		
		if (begin >= 0 && len > 1) {
			Random random = new Random(System.currentTimeMillis());
			for (int i = begin + 1; i < v.size(); i++) {
		    	Object o = v.elementAt(i);
		    	// Math.abs brings a negative remainder into 0..len-1, so n always falls after the
		    	// marker.
		    	int n = begin + 1 + java.lang.Math.abs(random.nextInt() % len);	
            	v.setElementAt(v.elementAt(n), i);
		    	v.setElementAt(o, n);
			}
		}

		Vector v2 = new Vector();
			
		for (int i = 0; i < v.size(); i++) {
		    if (!((String) v.elementAt(i)).equalsIgnoreCase("_random"))
				v2.addElement(v.elementAt(i));
		}

		return v2;
    }

    public void removeCreateCb(TipcCb cbToRemove) throws TipcException
    {
		a(cbToRemove);
    }
    
    public void removeDestroyCb(TipcCb cbToRemove) throws TipcException
    {
		a(cbToRemove);
    }

    /**
     * If the destination passes j.b, the wildcard count is decremented. If the callback itself was
     * active (f clear), the first matching queue holding an equal callback has that callback's
     * flag cleared, so it takes over being called. The callback is then removed from its own
     * queue.
     */
    synchronized public void removeProcessCb(TipcCb cbToRemove) throws TipcException
    {
		String dest = cbToRemove.e;
		Object dest2 = null;
			
		if (j.b(dest)) {
		    lbSubjectCount--;
			
		    // A flagged callback was never being called, so removing it needs no handover.
		    if (!cbToRemove.f && processCbs != null) {
			Hashtable s = null;
			Queue se = null;
			// The type stored on the callback selects the table, and a null type means the table
			// for every type.
			Object d1 = cbToRemove.b;
			
			if (d1 == null)
			    d1 = TipcSvc.MAGIC_KEY;
			
			s = (Hashtable) processCbs.get(d1);
			
			if (s != null) {
			    Enumeration e = s.keys();
			    while (e.hasMoreElements()) {
				Object ds = e.nextElement();
				if (ds.equals(TipcSvc.MAGIC_KEY))
				    continue;
				else {
				    String ds_string = (String) ds;
				    if (TipcSvc.matchSubjects(dest,
							      ds_string)==true)
					{
					    // check to see if this subject queue
					    // has a matching callback.
					    
					    TipcCb se_cb = null;
					    se_cb = findMatchingCb((Queue)
						s.get(ds_string),cbToRemove);
					    
					    // Only one equal callback is reactivated, and the search stops there.
					    if (se_cb != null) {
						se_cb.f = false;
						break;
					    }				
					}
				}
			    } 
			}		
		    }
		}
		a(cbToRemove);
    }

    /**
     * Removes only the first entry of that type that matches, even if several would.
     */
    void removePendingMsg(int type, String mstart, String mend)
    {
		if (pendingMsgs != null)
		{	
		    Integer key = new Integer(type);
		    Vector v    = (Vector) pendingMsgs.get(key);
		    
			for (int i = 0; v != null && i<v.size(); i++)
			{
			    d pmsg = (d) v.elementAt(i);
			    if (pmsg.a(type, mstart, mend) == true) {
				v.removeElementAt(i);
				return;
			    }
			}
		}
		return;
    }
    
    /**
     * Drops every pending entry at once. disconnect calls this.
     */
    void clearPendingMsgs()
    {
		pendingMsgs = null;
    }

    /**
     * Sends every pending message again, with all types held under the table's lock, but leaves
     * them queued. MonCreate calls this after each full connect.
     */
    void resendPendingMsgs() throws TipcException
    {
		if (pendingMsgs == null)
		    return;
		    
	    Enumeration e = null;
	    Enumeration p = null;
	    Vector      v = null;
		
		synchronized (pendingMsgs) {
		    e = pendingMsgs.elements();
			while (e.hasMoreElements())
			{
			    v = (Vector) e.nextElement();
				p = v.elements();
				while (p.hasMoreElements())
				    send(((d) p.nextElement()).a);
			}
		}				
    }

  /**
   * Waits for the next message of type wtype. In state 3 it scans a7 and returns the first message
   * of that type after passing it through h, removing it from a7; with no match it sleeps for the
   * timeout and returns null. In other states it delegates, retrying after any error except an
   * interrupt.
   */
  public TipcMsg searchType(double timeout, TipcMt wtype)
	throws TipcException
{
	boolean isBadProto = false;
	TipcMsg msg        = null;
	TipcMsg nmsg       = null;

	TipcSearcherMtImpl t = new TipcSearcherMtImpl(false);
	connectIfNeeded();

	for (; ; ) {
		if (connState == 3) 
			{
			if (a7 != null)
				     { synchronized (a7) {
					       if (a7.c <= 0) 
					      {
						      try {  Tut.sleep(timeout == -1.0 ? 1.0 : timeout); }
						      catch (InterruptedException e) {
								throw new TipcInterruptedException(e.getMessage());
						      	}		
						      return null;
					      	} // if (a7.c <=0) 

					       // Messages for which h returns null are passed over and stay in a7.
					       for (int i = 0; i<a7.a(); i++)
						      	if ((msg = h(a7.a(i))) != null) 
							 	{
									nmsg = msg;

									if (t.search(nmsg, wtype)) 
							  			{
											a7.b(i);
											return nmsg;	
									    }
								} // if (msg != null)

					       	try {  Tut.sleep(timeout == -1.0 ? 1.0 : timeout);   }
					       	catch (InterruptedException e) {
								throw new TipcInterruptedException(e.getMessage());
					       	}
					       	return null;
				   	} // synchronized (a7)
			     	} // if (a7 != null) 

			else return null;
	      	} // connState

		// The loop runs again only when the base search throws a non-interrupt error. It then
		// re-checks connState, so a switch to state 3 during the wait is noticed.
		try {
		   return super.searchType(timeout, wtype);
		}
		catch (TipcException te) {
			if (te instanceof TipcInterruptedException) 
				throw te;	
		}
	}
}


    /**
     * Sends msg with this client's unique subject as sender and an absolute, validated
     * destination. A null destination goes to "/_server". The caller's sender and destination are
     * put back afterwards, so the same message can be sent again unchanged.
     */
    public void send(TipcMsg msg) throws TipcException
    {
		String  origSender = null;
		String  origDest   = null;
			
		// When the send option is false the message is dropped without error.
		if (msgSendOption != null && msgSendOption.getValueBool() != true )
			return;
			
		origSender = msg.getSender();
		origDest   = msg.getDest();
		connectIfNeeded();

		// Delivery mode 3 needs a remote protocol version of at least 76.
		if (remoteProtocolVersion < 76 && msg.getDeliveryMode() == 3)
			throw new TipcProtocolMismatchException("Remote protocol version: " + remoteProtocolVersion);
		
		if (uniqueSubject == null)
		    uniqueSubject = makeSubjectAbsolute(o());
		msg.setSender(uniqueSubject);
		    
		if (origDest == null)
		    msg.setDest("/_server");
		else {
		    if (!TipcSvc.validSubject(origDest))
			throw new TipcBadArgumentException("bad subject " + origDest);
		    else
			msg.setDest(makeSubjectAbsolute(origDest));
			}
			
		// Send failures are not thrown to the caller. In state 3, if the connection was not lost,
		// the error is passed to b with its number and text.
		try { super.send(msg); }
		catch (TipcException e) {
			if (connState == 3 && !connectionLost )
				b(e.getErrNum(), e.getMessage());
			} 
		msg.setSender(origSender);
		msg.setDest(origDest);

    }
  
  /**
   * Sends the whole subject table to the server in one request, adding the client's own subject
   * first with lbMode false, and waits for the reply. Subjects the server rejects produce
   * warnings, and only a missing reply throws.
   */
  void sendSubscriptions() throws TipcException
  {
		 if (!getSubjectSubscribe(o()))
		     updateSubjectTable(o(), true, false);

		 String[] local_subjects = new String[subjects.size()];
		 int[]    lbModes        = new int[subjects.size()];
		 Enumeration e   = this.subjects.elements();
		 // The two arrays are filled in the same enumeration pass, so index i describes one
		 // subject in both.
		 for (int i = 0; e.hasMoreElements(); i++) {
		     SubjectEntry se = (SubjectEntry) e.nextElement();
		     local_subjects[i] = se.subject;
		     lbModes[i]        = (se.lbMode ? 1 : 0);
		 }

		 TipcMsg msg = TipcSvc.createMsg(TipcSvc.lookupMt(-11601));
		 msg.appendStrArray(local_subjects);
		 msg.appendInt4Array(lbModes);
		 msg.appendInt4(1);
		 
		a((TipcMsgImpl) msg);

		n();
		Object t = null;
		// Waits up to connectTimeout for a reply of type number -11600. On timeout l() is called
		// and TipcTimeoutException is thrown.
		msg =  searchTypeNoFlush(connectTimeout, -11600); 
		if (msg == null) {
			super.l();
		 	throw new TipcTimeoutException("waiting for server to reply");	
		}
		// The first field of the message is the array of subjects sent to the server

		msg.setCurrent(0);
		String[] subjects_sent = null;
		subjects_sent = msg.nextStrArray();

		// The return code for each of the subscriptions follows. 

		msg.setCurrent(3);
		// Field 3 holds one return code per subject, in the same order as the subject array in
		// field 0. A non-zero code only logs a warning.
		int[] retCodes = msg.nextInt4Array();

		for (int i=0; i<retCodes.length; i++) {
			if (retCodes[i] != 0)
	    		Tut.warning("Could not subscribe to <" + subjects_sent[i] + ">: " +
				TutError.toString(retCodes[i]));
		}
  }

    /**
     * Sends the identification string and waits for the type -82 reply. A non-zero code in field 1
     * tears down the link and throws TipcAccessDeniedException carrying that code.
     */
    void sendIdentRequest() throws TipcException
    {
		TipcMsg msg     = null;
		int     retCode = 0;
	
		msg = TipcSvc.createMsg(TipcSvc.lookupMt(TipcMt.CLIENT_CONNECT_CALL));
		msg.appendStr(TipcMon.getIdentStr());
		a((TipcMsgImpl) msg);
		n();
		
		Object t = null;
	
		msg =  searchTypeNoFlush(connectTimeout, -82); 
		if (msg == null) {
			super.l();
		 	throw new TipcTimeoutException("waiting for server to reply");	
		}
		msg.setCurrent(1);
		if ((retCode = msg.nextInt4()) != 0) {
	    	Tut.warning("Could not create connection to server: " +
			TutError.toString(retCode));
	    	super.l();
	    	TipcException te = new TipcAccessDeniedException("client connect");
	    	te.setErrNum(retCode);
	    	throw te;
		}
	}
    
  /**
   * Sends the credentials' API value and data, o(), the project, the int 1 and the disconnect
   * mode, then waits for the type -84 reply. A zero code gives success and the returned name
   * becomes the default subject prefix.
   */
  void sendOpenRequest() throws TipcException
  {
  		TipcMsg msg = null;
  		TipcMt mt  = null;
  		mt  = TipcSvc.lookupMt(TipcMt.CLIENT_OPEN_CALL);
  		msg = TipcSvc.createMsg(mt);

		msg.appendInt4(credentials.getApi());
  		msg.appendBinary(credentials.getData());
  		msg.appendStr(o());
	    msg.appendStr(getOptionStr("ss.project"));
  		msg.appendInt4(1);
  		msg.appendInt2((short) disconnectMode);

  		a((TipcMsgImpl) msg);
  		n();
  		
		Object t = null;
		
		msg =  searchTypeNoFlush(connectTimeout, -84); 
		if (msg == null) {
			super.l();
		 	throw new TipcTimeoutException("waiting for server to reply");	
		}

		msg.setCurrent(0);
		int retCode  = msg.nextInt4();
		String lcn   = msg.nextStr();

		if (retCode != 0) {
	    	Tut.warning("Could not create connection to server: "+TutError.toString(retCode));
	    	super.l();
	    	TipcException te = new TipcAccessDeniedException("client open");
	    	te.setErrNum(retCode);
	    	throw te;
		}
		// This must run before sendSubscriptions, which it precedes in connectHandshake, so that
		// relative subjects in the table have become absolute before they are sent.
		setDefaultSubjectPrefix(lcn);
  }
    
  /**
   * Builds the connect request for the remote protocol version, with the project, the
   * identification string, the disconnect mode and the subject list. It then waits for the reply.
   * Success is signalled by a return code of 1: the client's own subject is recorded and the
   * returned name becomes the subject prefix. Any other code tears down and throws with the
   * server's text.
   */
  void connectToServer() throws TipcException
  {
		TipcMsg msg     = null;
		int     retCode = 0;
	
		// Below version 74 the old request type is used and the reply type -74 is awaited.
		// Otherwise the newer type is used and -80 is awaited, together with two extra trailing
		// fields.
		if (remoteProtocolVersion < 74) {
		    msg = TipcSvc.createMsg(TipcSvc.lookupMt(TipcMt.CONNECT_CALL));
		    retCode = -74;
		}
		else {
		    msg = TipcSvc.createMsg(TipcSvc.lookupMt(TipcMt.CONNECT_CALL_74));
		    retCode = -80;
		}
	
		// A missing ss.project option falls back to "rtworks".
		try {
		    msg.appendStr(getOptionStr("ss.project"));
		    }
		catch (TipcNotFoundException e) {
		    msg.appendStr("rtworks");
		    }
		msg.appendStr(TipcMon.getIdentStr());
		msg.appendInt2((short) disconnectMode);
	
		String[] local_subjects = null;
		int[] lbModes = null;
		// When the client's own subject is not yet in the table, slot 0 is reserved for it with
		// lbMode 0 and the table entries start at index 1. With two table entries, the arrays have
		// length 3 and i starts at 3 - 2 = 1.
		if (!getSubjectSubscribe(o()))
		    {
		    	local_subjects = new String[subjects.size() + 1];
		    	lbModes        = new int[subjects.size() + 1];
		    	local_subjects[0] = o();
		    	lbModes[0]        = 0;
		    }
		else
		    {
		    	local_subjects = new String[subjects.size()];
		    	lbModes  = new int[subjects.size()];
		    }
			
		Enumeration e = subjects.elements();
		int i=0;
		for (i = (local_subjects.length - subjects.size()); 
		     e.hasMoreElements(); i++) {
		    SubjectEntry se = (SubjectEntry) e.nextElement();
		    local_subjects[i] = se.subject;
		    lbModes[i]        = (se.lbMode ? 1 : 0);
		} 
	
		msg.appendStrArray(local_subjects);
		msg.appendInt4Array(lbModes);
	
		// The bit mask is 3 when ss._novell_lac is true and 0 otherwise, including when that
		// option is missing.
		if (remoteProtocolVersion >= 74) {
	    	int bitMask = 0;
	    	try {
				if (getOptionBool("ss._novell_lac"))
		    		bitMask |= 3;
				}
	    	catch (TipcNotFoundException tnfe) { }
	    	msg.appendInt4(bitMask);
	    	msg.appendStr("");
		}
	
		a((TipcMsgImpl) msg);
		n();
			
		Object t = null;
			
	    // retCode here holds the reply type chosen above. It is reused for the server's return
	    // code after the reply arrives.
	    msg =  searchTypeNoFlush(connectTimeout, retCode); 
	    if (msg == null) {
	    	super.l();
	    	throw new TipcTimeoutException("waiting for RTserver to reply");	}
	
    	msg.setCurrent(0);
    	retCode  = msg.nextInt4();
    	String info = msg.nextStr();
    	Tut.affirm(info != null, "corrupt connect reply message from RTserver");
    	String lcn  = msg.nextStr();
    	Tut.affirm(lcn != null, "corrupt connect reply message from RTserver");
	
        if (retCode == 1) { 
			if (!getSubjectSubscribe(o()))
			    updateSubjectTable(o(), true, false);
			setDefaultSubjectPrefix(lcn);
			}
        else {
	    	Tut.warning("Could not create connection to server: "+
			 info);
	    	super.l();
	    	throw new TipcAccessDeniedException(info);
		}
  }
    
    /**
     * Queues a DISCONNECT with the current mode through a(...) and n(). All errors are swallowed,
     * because this runs while the connection is being torn down.
     */
    private void sendDisconnect() 
    {
		TipcMsg msg = null;
			
		try {
		    msg = TipcSvc.createMsg(TipcMt.DISCONNECT);
		    msg.setSender(uniqueSubject);
		    msg.setDest("_server");	
		    msg.appendInt2((short) disconnectMode);
		    a((TipcMsgImpl) msg);
		    n();
		} catch (TipcException swallow) { }
    
    }

    /**
     * Sends msg the same way as send and waits for a reply. Returns null when sending is disabled
     * or the call fails, and restores the caller's sender and destination as send does.
     */
    public TipcMsg sendRpc(TipcMsg msg, double timeout) throws TipcException
    {
		String  origSender = null;
		String  origDest   = null;
		TipcMsg reply      = null;
		
		if (msgSendOption != null && msgSendOption.getValueBool() != true )
			return null;

		origSender = msg.getSender();
		origDest   = msg.getDest();
		connectIfNeeded();
	
		if (remoteProtocolVersion < 76 && msg.getDeliveryMode() == 3)
			throw new TipcProtocolMismatchException("Remote protocol version: " + remoteProtocolVersion);
		
		if (uniqueSubject == null)
		    uniqueSubject = makeSubjectAbsolute(o());
		msg.setSender(uniqueSubject);
		    
		if (origDest == null)
		    msg.setDest("/_server");
		else {
		    if (!TipcSvc.validSubject(origDest))
			throw new TipcBadArgumentException("bad subject " + origDest);
		    else
			msg.setDest(makeSubjectAbsolute(origDest));
			}
	
		// Any failure becomes a null reply. In state 3 with the connection not lost, the error is
		// first passed to b.
		try  { reply = super.sendRpc(msg, timeout); }
				
			catch (TipcException e) {
				if (connState == 3 && !connectionLost)
					b(e.getErrNum(), e.getMessage());
				reply = null;
		}

		msg.setSender(origSender);
		msg.setDest(origDest);
		
		return reply;

    }
    
    /**
     * Without credentials a single connect exchange is used. With credentials from create(int,
     * byte[]) or setUsernamePassword, the ident, open and subscription requests run in that order.
     */
    void connectHandshake() throws TipcException
    {
		if (credentials == null) {
			connectToServer();
		} else {
			sendIdentRequest();
			sendOpenRequest();	
			sendSubscriptions();
		}
    }
    
    /**
     * Always updates the local table. The server is told only when not warm; in warm mode the
     * change reaches the server with the subject list of the next connect.
     */
    private void updateSubscription(String subj, boolean add, boolean lbMode)
			  throws TipcException
    {
		String moniker = updateSubjectTable(subj, add, lbMode);
		if (!warm)
		{
		    TipcMsg msg = TipcSvc.createMsg(TipcMt.SUBJECT_SET_SUBSCRIBE);

		    Tut.affirm(msg != null);
		    msg.setDest("_server");
		    msg.appendStr(moniker);
		    msg.appendInt4(add    ? 1 : 0);
		    msg.appendInt4(lbMode ? 1 : 0);
		    send(msg);
		    flush();
		}	
    } 

    /**
     * Subscribes or unsubscribes with lbMode true.
     */
    public void setSubjectSubscribe(String subject, boolean add) throws TipcException
    {
    	setSubjectSubscribeLb(subject, add, true);
    }

    /**
     * Adding with option 1 goes through the cache path using subHash as the TipcCache, and option
     * 0 is a plain subscribe. Removal ignores option. The add flag, which is true on this path, is
     * passed as the lbMode for the cache request.
     */
    public void setSubjectSubscribeEx(String subject, boolean add, 
					  int option, int connMode, 
					  Object subHash) throws TipcException
    {
    	if (add)
	    {
	    	if (option == 1)
				processCacheRequest(subject, connMode, add, (TipcCache) subHash);
	    	else if (option == 0)
				setSubjectSubscribeLb(subject, add, true);
	    	else
				throw new TipcException(
					      "Invalid type passed in");	
	    }
    	else
			setSubjectSubscribeLb(subject, add, true);
    }
    
    	/**
    	 * Connects if needed and strips trailing slashes, so "a/b//" becomes "a/b". Invalid
    	 * subjects, names ending in "/_server" and the client's own unique subject are rejected.
    	 * Adding a subject already present or removing one that is absent throws; otherwise the
    	 * table and server are updated.
    	 */
    	public void setSubjectSubscribeLb(String subj, boolean add, boolean lbSubj)
		   throws TipcException 
	{
		boolean isSubscribed = false;

		connectIfNeeded();


		while (subj.endsWith("/")) {
		subj = subj.substring(0, subj.length() - "/".length());
		}

		String abs_subj = makeSubjectAbsolute(subj);
		// The own-subject check compares absolute forms case-insensitively. Clients therefore
		// cannot subscribe or unsubscribe their own unique subject through this method.
		if (!TipcSvc.validSubject(subj) || abs_subj.endsWith("/_server") ||
			abs_subj.toLowerCase().equals(makeSubjectAbsolute(
			o()).toLowerCase())) 
		{
	    	throw new TipcBadArgumentException("bad subject " + subj);
		}

		isSubscribed = false;

		synchronized (subjects) 
		{
	    	isSubscribed = subjects.containsKey(abs_subj.toLowerCase());
	    }

	    // The presence check and the update take separate locks, so the table can change between
	    // them.
	    if (add && isSubscribed) {
			throw new TipcAlreadySubscribedException(subj);
	    } else if (!add && !isSubscribed) {
			throw new TipcNotSubscribedException(subj);
  		}

	    updateSubscription(abs_subj, add, lbSubj);
	}
	
	/**
	 * Credentials can be set only outside states 2 and 3. They make the next connect use the
	 * ident, open and subscription exchange.
	 */
	public void setUsernamePassword(String username, String password) throws TipcException {
		if ((connState == 2 ) || (connState == 3) )
			throw new TipcSrvAlreadyConnectedException("already connected");
		
		credentials = new BasicCredentials(username, password);
	}
    
    /**
     * Both init methods always return false.
     */
    public boolean subjectGmdInit() throws TipcException
    {
		return false;
    }

    public boolean subjectLbInit() throws TipcException
    {
		return false;
    }

    /**
     * Sets ss.default_subject_prefix to the server-given prefix unless it already holds an
     * absolute value starting with "/". It then makes relative subjects and callback destinations
     * absolute under the new prefix and locks the prefix, unique-subject and project options
     * read-only.
     */
    void setDefaultSubjectPrefix(String prefix) throws TipcException
    {
		TipcOption o = null;
	
		try {
		    String s = getOptionStr("ss.default_subject_prefix");
		    // A user-set prefix starting with "/" is kept, and only locked. A missing or relative
		    // one is replaced by the server's.
		    if (s == null || (!s.startsWith("/")))
			o = setOption("ss.default_subject_prefix", prefix);
		    else
			o = getOption("ss.default_subject_prefix");
		    if (o != null)
			o.setReadOnly(true);
		}
		catch (TipcNotFoundException e) {
			o = setOption("ss.default_subject_prefix", prefix);
		    o.setReadOnly(true);
		}
	
		// Each relative subject entry is re-keyed under its absolute lower-cased form, and its
		// stored subject becomes absolute.
		Enumeration e = subjects.elements();
		while (e.hasMoreElements()) {
			SubjectEntry proto = (SubjectEntry) e.nextElement();
	    	if (!proto.subject.startsWith("/")) {
				subjects.remove(proto.subject.toLowerCase());
		    	proto.subject = new String(makeSubjectAbsolute(proto.subject));
				subjects.put(proto.subject.toLowerCase(), proto);
	    	}
		}
	
		// The unique subject is recomputed under the new prefix and fixed read-only until
		// disconnect unlocks it.
		o = setOption("ss.unique_subject", makeSubjectAbsolute(o()));
		o.setReadOnly(true);
	
		try {
		    o = getOption("ss.project");
		    if (o != null)
			o.setReadOnly(true);
		}
		catch (TipcException e2) { }

		// Each relative destination key is replaced by its absolute form, and the stored
		// destination of every callback in that queue is updated to match.
		if (processCbs != null)
		{	Enumeration ec = processCbs.keys();
			while (ec.hasMoreElements()) 
			{
				Hashtable s = (Hashtable) processCbs.get(ec.nextElement());
		
				Enumeration es = s.keys();
				while (es.hasMoreElements()) 
				{
			    	Object ds = es.nextElement();
			    	if (ds == TipcSvc.MAGIC_KEY)
						continue;
				    else 
					{
				    	String ds_string = (String) ds;
				    	if (!ds_string.startsWith("/")) 
						{
						    Queue q = (Queue) s.get(ds_string);
						    for (int i=0; i<q.size(); i++)
							((TipcCb) q.peekAt(i)).e = 
							    new String(makeSubjectAbsolute(ds_string));
						    s.remove(ds_string);
						    s.put(new String(makeSubjectAbsolute(ds_string)), q);
						}
					}	
				}
			}
		}

    }

    /**
     * Applies the same read-only flag to the prefix, project and unique-subject options. A missing
     * option throws from getOption.
     */
    void setOptionsReadOnly(boolean ro) throws TipcException
    {
		TipcOption o = null;
		o = getOption("ss.default_subject_prefix");
		if (o != null)
		    o.setReadOnly(ro);
		o = getOption("ss.project");
		if (o != null)
		    o.setReadOnly(ro);
		o = getOption("ss.unique_subject");
		if (o != null)
		    o.setReadOnly(ro);
    }

    /**
     * The -1 values are passed for both int fields.
     */
    boolean hasPendingMsg(int type, String mstart)
    {
		return matchPendingMsg(type, mstart, null, -1, -1);
    }

    boolean hasPendingMsgFor(int type, String mstart, String cmdKey)
    {
		return matchPendingMsg(type, mstart, cmdKey, -1, -1);
    }

    /**
     * Returns true when any pending entry of that type passes its a(...) check with these
     * arguments, and false when there are no entries of that type.
     */
    boolean matchPendingMsg(int type, String mstart, String cmdKey, 
	    						int sstart, int send)
    {
		if (pendingMsgs == null)
		    return false;
		    
		Integer  key = new Integer(type);
		Vector   v   = (Vector) pendingMsgs.get(key);
		
		if (v == null)
		    return false;
		    
		Enumeration p = v.elements();
		while (p.hasMoreElements())
			{
			    d msg = (d) p.nextElement();
			    if (msg.a(type, mstart, cmdKey, sstart, send))
				return true;
	 		    }
		return false;
    }

}
