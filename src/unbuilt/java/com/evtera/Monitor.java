/*
 * Turns a server connection into a monitorable client: it answers monitoring polls, keeps traffic
 * statistics and reports to clients that asked to watch traffic, buffers or congestion. The
 * constructor registers this object as the connection's traffic callback and registers one inner
 * process callback per monitoring request type. traffic() updates the per-destination and per-type
 * tables and forwards copies of matching messages to the receivers listed in the watch tables.
 * MonitorCatchPolls reads those tables, the callback counters and connection figures to build
 * replies; MonitorCatchWatches edits the watch tables; the buffer and congestion watchers attach
 * per-requester queue and write-buffer callbacks. MonitorCatchExtensionPoll replies with the named
 * fields that the putNamed methods store in state, and both sides lock on state.
 */
package com.evtera;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Each instance serves one connection and is usable as soon as its constructor returns, since the
 * constructor itself attaches it to the connection's traffic and process callbacks.
 */
class Monitor
implements TipcTrafficCb, TipcDefs
{
	/**
	 * Connection that is monitored and that every reply is sent through; several paths cast it to
	 * TipcSrvImpl or TipcConnClientImpl, so it must be of that implementation.
	 */
	TipcSrv server;

	/**
	 * Maps a message type name to its StatsEntry; rows are created lazily by getStats from
	 * traffic() and read by the type poll.
	 */
	Hashtable typeStats;
	/**
	 * Maps a destination string to its StatsEntry, filled in the same way as typeStats and read by
	 * the subject poll.
	 */
	Hashtable destStats;
	/**
	 * Key to Queue of sender strings; outgoing traffic is matched against it and answered with
	 * message type -417, and MonitorCatchWatches edits it for requests numbered -416.
	 */
	Hashtable recvWatches = null;
	Hashtable sendWatches = null;
	/**
	 * Keyed by the sender of a buffer watch request, at most one QueueEntry per sender.
	 */
	Hashtable bufferWatches = null;
	/**
	 * Keyed by the sender of a congestion watch request, at most one CongestionEntry per sender,
	 * carrying that sender's water marks and state.
	 */
	Hashtable congestionWatches = null;
	MonitorCatchPolls catchPolls = null;
	MonitorCatchWatches catchWatches = null;
	MonitorBufferWatcher bufferWatcher = null;
	MonitorCongestionWatcher congestionWatcher = null;
	MonitorCatchExtensionPoll extensionPoll = null;
	/**
	 * Single message whose named fields form the extension state; every access locks on this
	 * object so a copy for a poll never sees a half-written field.
	 */
	TipcMsg state;

	/**
	 * Twelve counters indexed by TipcCb.callbackType, so a callbackType outside 0..11 makes the
	 * increment and decrement throw ArrayIndexOutOfBoundsException.
	 */
	int counts[];

	/**
	 * The tables and callback objects are created before any registration below, because a
	 * registered callback may run and read them as soon as it is added.
	 */
	Monitor(TipcSrv serv)
	{
		server = serv;

		//-- init the stats tables
		destStats = new Hashtable();
		typeStats  = new Hashtable();

		//-- will call the traffic() callback for every message
		((TipcSrvImpl)server).addTrafficCb((TipcTrafficCb)this,null);

		//-- allocate registered callbacks
		catchPolls = new MonitorCatchPolls();
		catchWatches = new MonitorCatchWatches();
		bufferWatcher = new MonitorBufferWatcher();
		congestionWatcher = new MonitorCongestionWatcher();
		extensionPoll = new MonitorCatchExtensionPoll();

		//-- init the watch subject tables
		recvWatches = new Hashtable();
		sendWatches = new Hashtable();
		bufferWatches = new Hashtable();
		congestionWatches = new Hashtable();

		counts = new int[12];

		// Created once and reused for the object's whole life; the putNamed methods mutate it in
		// place rather than replacing it.
		state = TipcSvc.createMsg(TipcMt.MON_EXT_POLL_RESULT);

		// All registrations share one try, so if one addProcessCb throws, the ones after it are
		// skipped while those before it stay registered; only a warning reports it.
		try
		{
			//-- register the callbacks that catch poll and watch messages
			server.addProcessCb(catchPolls, TipcMt.MON_CLIENT_BUFFER_POLL_CALL, null);

			//-- register callbacks that catch buffer-change watch messages
			server.addProcessCb(bufferWatcher, TipcMt.MON_CLIENT_BUFFER_SET_WATCH, null);
			server.addProcessCb(congestionWatcher, TipcMt.MON_CLIENT_CONGESTION_SET_WATCH, null);

			server.addProcessCb(catchPolls, TipcMt.MON_CLIENT_CB_POLL_CALL, null);
			server.addProcessCb(catchPolls, TipcMt.MON_CLIENT_GENERAL_POLL_CALL, null);
			server.addProcessCb(catchPolls, TipcMt.MON_CLIENT_INFO_POLL_CALL, null);
			server.addProcessCb(catchPolls, TipcMt.MON_CLIENT_CPU_POLL_CALL, null);

			server.addProcessCb(catchWatches, TipcMt.MON_CLIENT_MSG_RECV_SET_WATCH, null);
			server.addProcessCb(catchWatches, TipcMt.MON_CLIENT_MSG_SEND_SET_WATCH, null);

			server.addProcessCb(catchPolls, TipcMt.MON_CLIENT_MSG_TRAFFIC_POLL_CALL, null);
			server.addProcessCb(catchPolls, TipcMt.MON_CLIENT_MSG_TYPE_POLL_CALL, null);
			server.addProcessCb(catchPolls, TipcMt.MON_CLIENT_NAMES_POLL_CALL, null);
			server.addProcessCb(catchPolls, TipcMt.MON_CLIENT_NAMES_NUM_POLL_RESULT, null);

			server.addProcessCb(catchWatches, TipcMt.MON_CLIENT_NAMES_SET_WATCH, null);
			server.addProcessCb(catchPolls, TipcMt.MON_CLIENT_OPTION_POLL_CALL, null);

			server.addProcessCb(catchPolls, TipcMt.MON_CLIENT_SUBJECT_POLL_CALL, null);
			server.addProcessCb(catchPolls, TipcMt.MON_CLIENT_SUBSCRIBE_POLL_CALL, null);
			server.addProcessCb(catchPolls, TipcMt.MON_CLIENT_SUBSCRIBE_NUM_POLL_CALL, null);
			server.addProcessCb(catchWatches, TipcMt.MON_CLIENT_SUBSCRIBE_SET_WATCH, null);
			server.addProcessCb(catchPolls, TipcMt.MON_CLIENT_TIME_POLL_CALL, null);

			server.addProcessCb(catchWatches, TipcMt.MON_CLIENT_TIME_SET_WATCH, null);

			//-- callback to read in extension 'state' messages
			server.addProcessCb(extensionPoll, TipcMt.MON_EXT_POLL_CALL, null);

		}
		catch(TipcException e)
		{
			// The constructor still completes after this warning, leaving monitoring partly wired
			// rather than failing the caller.
			Tut.warning("error adding process callbacks for monitoring " + e.getMessage());
		}
	}



//----------
	void incrementCount(
		TipcCb cb)
	{
		// Not synchronized, so increments from concurrent threads on the same slot can be lost.
		counts[cb.callbackType]++;
	}



//----------
	void deleteNamed(
		String fieldName)
			throws TipcException
	{
		// Takes the same lock as the extension poll, so a field is never removed while a reply is
		// being copied from state.
		synchronized(state)
		{
			state.deleteNamedField(fieldName);
		}
	}



//------------------------
	void putNamedBinary(
		String fieldName, byte value[])
			throws TipcException
	{
		// Every putNamed method follows this pattern: update when the name is present, add
		// otherwise, so each name appears at most once in state.
		synchronized(state)
		{
			// A null array fails with NullPointerException on value.length before state is
			// touched; the check and the write happen under one lock, so two threads cannot both
			// add the same name.
			if(state.existsNamed(fieldName))
				state.updateNamedBinary(fieldName, value, 0, value.length);
			else
				state.addNamedBinary(fieldName, value, 0, value.length);
		}
	}



//-----------------
	void putNamedBool(
		String fieldName, boolean value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedBool(fieldName, value);
			else
				state.addNamedBool(fieldName, value);
		}
	}



//---------------------------
	void putNamedBoolArray(
		String fieldName, boolean[] value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedBoolArray(fieldName, value, 0, value.length);
			else
				state.addNamedBoolArray(fieldName, value, 0, value.length);
		}
	}



//-----------------
	void putNamedInt2(
		String fieldName, short value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedInt2(fieldName, value);
			else
				state.addNamedInt2(fieldName, value);
		}
	}



//---------------------------
	void putNamedInt2Array(
		String fieldName, short[] value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedInt2Array(fieldName, value, 0, value.length);
			else
				state.addNamedInt2Array(fieldName, value, 0, value.length);
		}
	}



//----------------
	void putNamedInt4(
		String fieldName, int value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedInt4(fieldName, value);
			else
				state.addNamedInt4(fieldName, value);
		}
	}



//--------------------------
	void putNamedInt4Array(
		String fieldName, int[] value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedInt4Array(fieldName, value, 0, value.length);
			else
				state.addNamedInt4Array(fieldName, value, 0, value.length);
		}
	}



//------------------
	void putNamedInt8(
		String fieldName, long value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedInt8(fieldName, value);
			else
				state.addNamedInt8(fieldName, value);
		}
	}



//----------------------------
	void putNamedInt8Array(
		String fieldName, long[] value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedInt8Array(fieldName, value, 0, value.length);
			else
				state.addNamedInt8Array(fieldName, value, 0, value.length);
		}
	}



//-----------------
	void putNamedReal4(
		String fieldName, float value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedReal4(fieldName, value);
			else
				state.addNamedReal4(fieldName, value);
		}
	}



//--------------------------
	void putNamedReal4Array(
		String fieldName, float[] value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedReal4Array(fieldName, value, 0, value.length);
			else
				state.addNamedReal4Array(fieldName, value, 0, value.length);
		}
	}



//-----------------
	void putNamedReal8(
		String fieldName, double value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedReal8(fieldName, value);
			else
				state.addNamedReal8(fieldName, value);
		}
	}



//---------------------------
	void putNamedReal8Array(
		String fieldName, double[] value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedReal8Array(fieldName, value, 0, value.length);
			else
				state.addNamedReal8Array(fieldName, value, 0, value.length);
		}
	}



//----------------
	void putNamedStr(
		String fieldName, String value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedStr(fieldName, value);
			else
				state.addNamedStr(fieldName, value);
		}
	}



//--------------------------
	void putNamedStrArray(
		String fieldName, String[] value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedStrArray(fieldName, value, 0, value.length);
			else
				state.addNamedStrArray(fieldName, value, 0, value.length);
		}
	}



//----------------
	void putNamedUtf8(
		String fieldName, String value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedUtf8(fieldName, value);
			else
				state.addNamedUtf8(fieldName, value);
		}
	}



//--------------------------
	void putNamedUtf8Array(
		String fieldName, String[] value)
			throws TipcException
	{
		synchronized(state)
		{
			if(state.existsNamed(fieldName))
				state.updateNamedUtf8Array(fieldName, value, 0, value.length);
			else
				state.addNamedUtf8Array(fieldName, value, 0, value.length);
		}
	}



//----------------------------------------------------------
// Monitoring traffic tables section
//----------------------------------------------------------
//---------------------


	//-- Inner class StatsEntry
	//----------------------------------------------------------
	//
	class StatsEntry
	{
		/**
		 * Key the row was created for, either a destination or a message type name depending on
		 * which table holds it.
		 */
		String key;
		/**
		 * The byte and count totals are int, so they wrap to negative after 2147483647, e.g. two
		 * sends of 1500000000 bytes leave sentBytes negative.
		 */
		int sentBytes = 0;
		int recvBytes = 0;
		int sentCount = 0;
		int recvCount = 0;

		StatsEntry(String keyStr)
		{
			key = keyStr;
		}
	};



//---------------------
	StatsEntry getStats(Hashtable table, String key)
	{
		// Returns the row for key, creating and storing an all-zero row on first use; a null key
		// returns null and stores nothing, so callers must test the result.
		StatsEntry entry = null;

		if(key != null)
		{
			// For example, the first message to destination "/a" stores a new row under "/a" and
			// later calls return that same row.
			if((entry = (StatsEntry)table.get(key)) == null)
			{
				entry = new StatsEntry(key);
				table.put(key, entry);
			}
		}

		return entry;
	}



//---------------------
	void notifyWatchers(
		Hashtable watches,
		TipcMsg notMsg,
		int mt)
	{
		Queue list;
		// Watchers are found under the notified message's type name and, separately, under "@", so
		// a receiver listed under both gets two copies.
		if((list = (Queue)watches.get(notMsg.getType().getName())) != null)
		{
			notifyWatcherQueue(list, notMsg, mt);
		}

		// "@" acts as a catch-all key; its queue is notified for every message regardless of type.
		if((list = (Queue)watches.get("@")) != null)
		{
			notifyWatcherQueue(list, notMsg, mt);
		}
	}



//----------------------
	void notifyWatcherQueue(
		Queue list,
		TipcMsg notMsg,
		int mt)
	{
		// Sends one new message of type mt to each receiver in list; only mt -417 and -419 lead to
		// a send, any other value builds messages and sends none.
		TipcMsgImpl notMsgImpl = (TipcMsgImpl)notMsg;
		TipcSrvImpl serv = (TipcSrvImpl)server;

		// size() is read every turn, so the loop covers the queue as it stands while it runs;
		// callers hold the Monitor lock, which MonitorCatchWatches also takes before editing the
		// queues.
		for(int i=0; i < list.size(); i++)
		{
			TipcMsg newmsg = TipcSvc.createMsg(mt);
			// The -417 notice carries this client's unique subject, the watched message, two Int4
			// values 1 and 0, and two binary identifiers; the -419 notice carries only the subject
			// and the message.
			if(mt == -417)
			{
				try
				{
					newmsg.setDest((String)list.peekAt(i));

					newmsg.appendStr(server.getOptionStr("ss.unique_subject"));

					newmsg.appendMsg(notMsg);

					newmsg.appendInt4(1);

					newmsg.appendInt4(0);
					newmsg.appendBinary(notMsgImpl.getMonitorId());
					newmsg.appendBinary(serv.getMonitorQueueIds());

					// A send error is not caught separately from the building steps, so any
					// TipcException here also lands in the warning and break below.
					server.send(newmsg);
				}
				catch(TipcException e)
				{
					// break abandons the rest of the queue, so one bad receiver entry stops
					// notices to every receiver after it.
					Tut.warning("msg recv watch table corrupt");
					break;
				}
			}
			else if(mt == -419)
			{
				try
				{
					newmsg.setDest((String)list.peekAt(i));

					newmsg.appendStr(server.getOptionStr("ss.unique_subject"));
					newmsg.appendMsg(notMsg);
					server.send(newmsg);
				}
				catch(TipcException e)
				{
					Tut.warning("msg send watch table corrupt");
					break;
				}
			}
		}
	}



//----------------------------------------------------------
// Section: Monitoring buffer watches table section
//----------------------------------------------------------
//
//------------------------


	//-- Inner class QueueEntry
	//----------------------------------------------------------
	//
	class QueueEntry
	{
		/**
		 * Receiver the buffer status reports go to; the same string is the key of this entry in
		 * bufferWatches.
		 */
		String sender;
		String uniqueSubject;

		QueueEntry(String send, String subject)
		{
			sender = send;
			uniqueSubject = subject;
		}
	}


	//---------------------
	//
	QueueEntry getBufferWatch(
		String send, String subject)
	{
		QueueEntry entry = null;

		// An existing entry is returned unchanged, so the subject passed with a later request from
		// the same sender is ignored until that entry is removed.
		if((entry = (QueueEntry)bufferWatches.get(send)) == null)
		{
			entry = new QueueEntry(send, subject);
			bufferWatches.put(send, entry);
		}

		return entry;
	}




	//----------------------------------------------------------
	// 
	//  Inner-class CongestionEntry
	//
	class CongestionEntry
	{
		/**
		 * affirm in the constructor rejects a null sender or subject before the entry can be
		 * stored.
		 */
		String			sender;			//-- unique_subject of sender who set the watch
		String			uniqueSubject;  //-- subject taken from the watch request
		int			highWater;		//-- high water mark
		int			lowWater;		//-- low water mark
		/**
		 * Starts false, so the first report is sent only once the write buffer goes above
		 * highWater.
		 */
		boolean		congested;		//-- whether the write buffer is above the high water mark

		CongestionEntry(String send, String unique, int highMark, int lowMark)
		{
			Tut.affirm(send != null);
			Tut.affirm(unique != null);

			this.sender = send;
			this.uniqueSubject = unique;
			this.highWater = highMark;
			this.lowWater = lowMark;
			this.congested = false; 
		}
	}


	//---------------------
	//
	CongestionEntry getCongestionWatch(String send, String unique_subject, int highMark, int lowMark)
	{
		CongestionEntry entry = null;

		// As with buffer watches, a repeat request from a sender with an entry keeps the first
		// water marks; new marks take effect only after the watch is cleared.
		if((entry = (CongestionEntry)congestionWatches.get(send)) == null)
		{
			entry = new CongestionEntry(send, unique_subject, highMark, lowMark);
			congestionWatches.put(send, entry);
		}

		return entry;
	}


	
	//----------------------------------------------------------
	// Section: Callback methods
	//
	//---------------
	void decrementCount(
		TipcCb cb)
	{
		// Mirror of incrementCount on the same slot, with the same index range and no locking.
		counts[cb.callbackType]--;
	}




//--------------------
// TipcTrafficCb methods
//--------------------

	public void traffic(
		TipcMsg msg, boolean send, int size, Object arg)
	{
		TipcMt mt;
		StatsEntry entry;

		// Called for each message the connection sends or receives; send tells the direction and
		// size is added to the byte totals.
		mt = msg.getType();
		int mtNum = mt.getNum();

		//-- lockout monitoring messages
		switch(mtNum)
		{
		// These types return before any counting or watcher notification, so they never show in
		// the statistics or in watch notices.
		case TipcMt.MON_CLIENT_MSG_SEND_STATUS:
		case TipcMt.MON_CLIENT_MSG_RECV_STATUS:
		case TipcMt.DISCONNECT:
		case TipcMt.CONN_INIT:
		case TipcMt.CONNECT_RESULT:
		case TipcMt.CONNECT_RESULT_74:
		case TipcMt.CONNECT_CALL:
		case TipcMt.CONNECT_CALL_74:
			return;
		default:
			break;
		}

		// The lock on this covers both table updates and the watcher notification, which keeps
		// totals consistent with what watchers are told and serialises with MonitorCatchWatches.
		synchronized(this)
		{
			// Update destination statistics
			//----------------------------------------------------------
			entry = getStats(destStats, msg.getDest());
			// Null when the message has no destination, in which case only the type table is
			// updated.
			if(entry != null)
			{
				if(send)
				{
					entry.sentCount++;
					entry.sentBytes += size;
				}
				else
				{
					entry.recvCount++;
					entry.recvBytes += size;
				}
			}

			// Example: sending a 200-byte message to "/a" adds 1 to sentCount and 200 to sentBytes
			// in both the "/a" row and the row for its type name.
			entry = getStats(typeStats, mt.getName());

			if(entry != null)
			{
				if(send)
				{
					entry.sentCount++;
					entry.sentBytes += size;
				}
				else
				{
					entry.recvCount++;
					entry.recvBytes += size;
				}
			}

			//-- find any senders or receivers watching for this message's
			//-- subject (different hashtables)

			if(send)
			{
				// Outgoing messages notify the recvWatches table with -417 and incoming ones
				// notify sendWatches with -419; the tables are skipped when empty.
				if((recvWatches != null) && (recvWatches.size() > 0))
				{
					notifyWatchers(recvWatches, msg, -417);
				}
			}
			else
			{
				if((sendWatches != null) && (sendWatches.size() > 0))
				{
					notifyWatchers(sendWatches, msg, -419);
				}
			}
		}
	}




//----------------------------------------------------------
// Section: Inner process callback class that responds to any server
//  poll messages
//----------------------------------------------------------
//
//---------------
	class MonitorCatchPolls
		implements TipcProcessCb
	{
		//---------------
		private void appendStats(
			TipcMsg msg,
			String key,
			Hashtable table)
		{
			// Appends four Int4 values for key in the order received count, sent count, received
			// bytes, sent bytes; a key with no row gets four zeros rather than being omitted.
			StatsEntry entry = null;

			// Only subject poll results carry the key itself before the numbers; type poll replies
			// append the name before calling this.
			if(msg.getType().getNum() == TipcMt.MON_CLIENT_SUBJECT_POLL_RESULT)
				msg.appendStr(key);

			if((entry = (StatsEntry)table.get(key)) == null)
			{
				msg.appendInt4(0);
				msg.appendInt4(0);
				msg.appendInt4(0);
				msg.appendInt4(0);
			}
			else
			{
				msg.appendInt4(entry.recvCount);
				msg.appendInt4(entry.sentCount);
				msg.appendInt4(entry.recvBytes);
				msg.appendInt4(entry.sentBytes);
			}
		}



		//---------------
		public void process(
			TipcMsg msgIn, Object arg)
		{
			// Builds the reply as the message type numbered one above the request, e.g. a request
			// numbered N gets a reply numbered N+1 addressed to the requester.
			TipcMsg reply;
			int type = msgIn.getType().getNum();
			String unique;

			// If no message can be created for that number the request is dropped silently.
			if((reply = TipcSvc.createMsg(type + 1)) == null)
			{
				return;
			}

			reply.setDest(msgIn.getSender());

			try
			{
				// Without the unique_subject option no reply is sent for any poll, since every
				// reply starts with that subject.
				unique = server.getOptionStr("ss.unique_subject");
			}
			catch(TipcException e)
			{
				return;
			}

			// A registered type with no case here still gets the bare reply created above, with no
			// fields, sent to the requester.
			switch(type)
			{
			// The Info reply field order is what the requesting side expects, so fields must not
			// be reordered or removed; the user name and project fall back to empty strings when
			// the option lookup throws.
			case TipcMt.MON_CLIENT_INFO_POLL_CALL:
				reply.appendStr(unique);
				reply.appendStr(TipcMon.getIdentStr());
				reply.appendStr(Tut.getNode());
				try
				{
					reply.appendStr(server.getOptionStr("ss.user_name"));
				}
				catch(TipcException e)
				{
					reply.appendStr("");
				}
				// Fixed values follow: a language string, two zero Int4 values, Int2 values 1 and
				// 2, the server name, the subscription count and -1.0 for the final Real4.
				reply.appendInt4(((TipcSrvImpl)server).getLocalPid());
				try
				{
					reply.appendStr(server.getOptionStr("ss.project"));
				}
				catch(TipcException e)
				{ 
					reply.appendStr("");
				}

				reply.appendStr(server.getUniqueSubject());

				reply.appendStr("java");
				reply.appendInt4(0);
				reply.appendInt4(0);
				reply.appendInt2((short)1);
				reply.appendInt2((short)2);
				reply.appendStr(server.getServerLCN());
				reply.appendInt4(server.getSubscribedList().length);
				reply.appendReal4(-1.0F);
				break;

			// The figure after the subject is always -1.0; no measurement is taken here.
			case TipcMt.MON_CLIENT_CPU_POLL_CALL:
				reply.appendStr(unique);
				reply.appendReal4(-1.0F);
				break;

			case TipcMt.MON_CLIENT_SUBSCRIBE_NUM_POLL_CALL:
				reply.appendStr(unique);
				reply.appendInt4(server.getSubscribedList().length);
				break;

			// The request's second string names the destination to report, with "@" meaning every
			// destination row; the first string is read and discarded.
			case TipcMt.MON_CLIENT_SUBJECT_POLL_CALL:
			{
				reply.appendStr(unique);
				String msgType;
				try
				{
					// setCurrent(0) rewinds the request so the fields are read from the start
					// regardless of any earlier reads.
					msgIn.setCurrent(0);
					msgIn.nextStr();
					msgType = msgIn.nextStr();
				}
				catch(TipcException e)
				{
					// A request that cannot be parsed gets no reply at all, because the null reply
					// skips the final send.
					reply = null;
					break;
				}

				// For "@" each row is appended with its key by appendStats; an unknown single name
				// is still answered, with four zeros.
				if(msgType.equals("@"))
					for(Enumeration e = destStats.keys();
							e.hasMoreElements();)
						appendStats(reply, (String)e.nextElement(),
								    destStats);
				else
					appendStats(reply, msgType, destStats);
				break;
			}

			// These totals come from the connection's own counters, not from destStats or
			// typeStats, so they include the message types traffic() skips.
			case TipcMt.MON_CLIENT_MSG_TRAFFIC_POLL_CALL:
				reply.appendStr(unique);
				reply.appendInt4(server.getTrafficMsgsSent());
				reply.appendInt4(server.getTrafficMsgsRecv());
				reply.appendInt4(server.getTrafficBytesSent());
				reply.appendInt4(server.getTrafficBytesRecv());
				break;

			case TipcMt.MON_CLIENT_CB_POLL_CALL:
				reply.appendStr(unique);
				// Counter slots are sent in the order 2, 3, 1, 7, 0, 4, 5, 6; slots 8 to 11 are
				// never reported by this poll.
				reply.appendInt4(counts[2]);
				reply.appendInt4(counts[3]);
				reply.appendInt4(counts[1]);
				reply.appendInt4(counts[7]);
				reply.appendInt4(counts[0]);
				reply.appendInt4(counts[4]);
				reply.appendInt4(counts[5]);
				reply.appendInt4(counts[6]);
				break;

			// Same request layout as the subject poll; the reply has one block per type name.
			case TipcMt.MON_CLIENT_MSG_TYPE_POLL_CALL:
			{
				reply.appendStr(unique);
				String msgType;

				try
				{
					msgIn.setCurrent(0);
					msgIn.nextStr();
					msgType = msgIn.nextStr();
				}
				catch(TipcException e)
				{
					Tut.warning("error parsing monitoring poll");
					msgIn.print();
					reply = null;
					break;
				}

				TipcMt mt;
				// For "@" the block for each name seen in traffic is name, number, grammar, the
				// constant 1, priority, delivery mode, user property, four callback counters, then
				// the four traffic figures.
				if(msgType.equals("@"))
				{
					for(Enumeration e = typeStats.keys();
							e.hasMoreElements();)
					{
						String name = (String)e.nextElement();
						reply.appendStr(name);

						mt = TipcSvc.lookupMt(name);

						// When the lookup misses in the "@" loop the name has already been
						// appended, so that entry carries only its name and the loop moves on.
						if(mt == null)
							Tut.warning("messageTypes table is corrupt");
						else
						{
							reply.appendInt4(mt.getNum());
							reply.appendStr(mt.getGrammar());
							reply.appendInt4(1);
							reply.appendInt2(mt.getPriority());
							reply.appendInt4(mt.getDeliveryMode());
							reply.appendInt4(mt.getUserProp());
							reply.appendInt4(counts[2]);
							reply.appendInt4(counts[3]);
							reply.appendInt4(counts[1]);
							reply.appendInt4(counts[7]);
							appendStats(reply, name, typeStats);
						}
					}
				}
				else
				{
					// An unknown type name gets no reply, like a poll that can't be parsed.
					mt = TipcSvc.lookupMt(msgType);
					if(mt == null)
					{
						reply = null;
						break;
					}
					reply.appendStr(msgType);
					reply.appendInt4(mt.getNum());
					reply.appendStr(mt.getGrammar());
					reply.appendInt4(1);
					reply.appendInt2(mt.getPriority());
					reply.appendInt4(mt.getDeliveryMode());
					reply.appendInt4(mt.getUserProp());
					// The callback counters are global, so every type block carries the same four
					// values; only the appendStats part differs per type.
					reply.appendInt4(counts[2]);
					reply.appendInt4(counts[3]);
					reply.appendInt4(counts[1]);
					reply.appendInt4(counts[7]);
					appendStats(reply, msgType, typeStats);
				}
				break;
			}

			// The second string of the request names the option, and pollOption appends its data
			// to the reply; a parse or lookup error drops the reply.
			case TipcMt.MON_CLIENT_OPTION_POLL_CALL:
			{
				TipcSrvImpl serv = (TipcSrvImpl)server;
				reply.appendStr(unique);
				try
				{
					msgIn.setCurrent(0);
					msgIn.nextStr();
					serv.pollOption(reply, msgIn.nextStr());
				}
				catch(TipcException e)
				{
					Tut.warning("can't parse client_option_poll message");
					msgIn.print();
					reply = null;
					break;
				}
				break;
			}

			// Reply carries the number of queued messages, the queue size and the read and write
			// buffer sizes, the same four figures the buffer watcher sends.
			case TipcMt.MON_CLIENT_BUFFER_POLL_CALL:
			{
				reply.appendStr(unique);
				reply.appendInt4(server.getNumQueued());
				TipcConnClientImpl serv = (TipcSrvImpl)server;
				reply.appendInt4(serv.getQueueSize());
				reply.appendInt4(serv.getReadBufferSize());
				reply.appendInt4(serv.getWriteBufferSize());
				break;
			}

			// The final Real8 and Int4 are constant zeros.
			case TipcMt.MON_CLIENT_TIME_POLL_CALL:
				reply.appendStr(unique);
				reply.appendReal8(Tut.getCurrentTime());
				reply.appendStr(Tut.getCurrentTimeStr());
				reply.appendReal8(Tut.getWallTime());
				reply.appendStr(Tut.getWallTimeStr());
				reply.appendReal8(0.0);
				reply.appendInt4(0);
				break;

			// Shares its leading fields with the Info poll, then ends with an empty Int4 array, an
			// empty string array and the subscribed subjects instead of a count and a Real4.
			case TipcMt.MON_CLIENT_GENERAL_POLL_CALL:
				reply.appendStr(unique);
				reply.appendStr(TipcMon.getIdentStr());
				reply.appendStr(Tut.getNode());
				try
				{
					reply.appendStr(server.getOptionStr("ss.user_name"));
				}
				catch(TipcException e)
				{
					reply.appendStr("");
				}
				reply.appendInt4(((TipcSrvImpl)server).getLocalPid());
				try
				{
					reply.appendStr(server.getOptionStr("ss.project"));
				}
				catch(TipcException e)
				{ 
					reply.appendStr("");
				}

				reply.appendStr(server.getUniqueSubject());

				reply.appendStr("java");
				reply.appendInt4(0);
				reply.appendInt4(0);
				reply.appendInt2((short)1);
				reply.appendInt2((short)2);
				reply.appendStr(server.getServerLCN());
				reply.appendInt4Array(new int[0]);
				reply.appendStrArray(new String[0]);
				reply.appendStrArray(server.getSubscribedList());
				break;

			case TipcMt.MON_CLIENT_SUBSCRIBE_POLL_CALL:
				reply.appendStr(unique);
				reply.appendStrArray(server.getSubscribedList());
				break;

			default:
				break;
			}

			// reply is null only when a case chose not to answer; send errors are logged and the
			// request is not retried.
			if(reply != null)
				try
				{
					server.send(reply);
				}
				catch(TipcException e)
				{
					Tut.warning("error trying to reply to monitoring " +
								"message: " + e.getMessage());
				}
		}
	}


	//----------------------------------------------------------
	// Inner section: Inner class that replies to extension polls with
	//  the named fields of the state message
	//-----------------------------
	class MonitorCatchExtensionPoll implements TipcProcessCb
	{
		//---------------
		public void process(
			TipcMsg msgIn, Object arg)
		{
			// Any TipcException from building or sending abandons the reply with a warning, so the
			// requester may receive nothing.
			try
			{
				TipcMsg replyMsg = TipcSvc.createMsg(TipcMt.MON_EXT_POLL_RESULT);
				replyMsg.setDest(msgIn.getSender());
				replyMsg.appendStr(server.getOptionStr("ss.unique_subject"));

				// Holding the state lock for the whole copy keeps the field count and the fields
				// consistent with each other while putNamed calls wait.
				synchronized(state)
				{
					// The count is appended as a positional Int4 before the copied named fields,
					// so it tells the reader how many named fields follow.
					replyMsg.appendInt4(((TipcMsgImpl)state).getNamedFieldCount());
					TipcMsgEnumerator fields =
						state.getEnumerator();

					while(fields.hasMoreElements())
					{
						TipcMsgEnumeratorElement elem =
							(TipcMsgEnumeratorElement)fields.nextElement();

						// Each numeric field type code selects the add method of matching kind, so
						// a value keeps its kind in the reply; arrays are copied whole from offset
						// 0.
						switch(elem.getType())
						{
						case 2:
							replyMsg.addNamedBinary(elem.getName(),
								elem.getBinary(), 0, elem.getBinary().length);
							break;
						case 75:
							replyMsg.addNamedBool(elem.getName(), elem.getBool());
							break;
						case 76:
							replyMsg.addNamedBoolArray(elem.getName(),
								elem.getBoolArray(), 0, elem.getBoolArray().length);
							break;
						case 5:
							replyMsg.addNamedInt2(elem.getName(), elem.getInt2());
							break;
						case 6:
							replyMsg.addNamedInt2Array(elem.getName(),
								elem.getInt2Array(), 0, elem.getInt2Array().length);
							break;
						case 7:
							replyMsg.addNamedInt4(elem.getName(), elem.getInt4());
							break;
						case 8:
							replyMsg.addNamedInt4Array(elem.getName(),
								elem.getInt4Array(), 0, elem.getInt4Array().length);
							break;
						case 9:
							replyMsg.addNamedInt8(elem.getName(), elem.getInt8());
							break;
						case 10:
							replyMsg.addNamedInt8Array(elem.getName(),
								elem.getInt8Array(), 0, elem.getInt8Array().length);
							break;
						case 11:
							replyMsg.addNamedReal4(elem.getName(), elem.getReal4());
							break;
						case 12:
							replyMsg.addNamedReal4Array(elem.getName(),
								elem.getReal4Array(), 0, elem.getReal4Array().length);
							break;
						case 13:
							replyMsg.addNamedReal8(elem.getName(), elem.getReal8());
							break;
						case 14:
							replyMsg.addNamedReal8Array(elem.getName(),
								elem.getReal8Array(), 0, elem.getReal8Array().length);
							break;
						case 3:
							replyMsg.addNamedStr(elem.getName(), elem.getStr());
							break;
						case 4:
							replyMsg.addNamedStrArray(elem.getName(),
								elem.getStrArray(), 0, elem.getStrArray().length);
							break;
						case 73:
							replyMsg.addNamedUtf8(elem.getName(), elem.getUtf8());
							break;
						case 74:
							replyMsg.addNamedUtf8Array(elem.getName(),
								elem.getUtf8Array(), 0, elem.getUtf8Array().length);
							break;
						// A field of an unlisted type is left out of the reply, yet it was already
						// counted above, so the count can exceed the fields sent.
						default:
							Tut.out("Unexpected field type `" + elem.getType() +
								"` in extension message.");
						}
					}
				}
				// Send the message
				//----------------------------------------------------------
				server.send(replyMsg);
			}
			catch(TipcException e)
			{
				Tut.warning("error trying to reply to monitoring " +
							"message: " + e.getMessage());
			}
		}
	}


	//----------------------------------------------------------
	// Inner section: Inner class that maintains watches on subjects
	//  for msgs sent or received
	//----------------------------------------------------------
	//
	//---------------
	class MonitorCatchWatches
		implements TipcProcessCb
	{
		//---------------
		public void process(
			TipcMsg msgIn, Object cbArg)
		{
			// Edits the watch table chosen by request number: -416 edits recvWatches, -418 edits
			// sendWatches, and any other number is ignored.
			Hashtable table;
			int num = msgIn.getType().getNum();
			if(num == -416)
				table = recvWatches;
			else if(num == -418)
				table = sendWatches;
			else
				return;

			String sender = msgIn.getSender();
			try
			{
				// Result unused; the call only stops watch changes when the unique_subject option
				// is unavailable.
				server.getOptionStr("ss.unique_subject");
			}
			catch(TipcException e)
			{
				Tut.warning("unique_subject option not set");
				return;
			}

			String subject;
			int action;
			try
			{
				// Request layout is a leading string that is skipped, the subject to watch, then
				// an Int4 action where 1 adds and anything else removes.
				msgIn.setCurrent(0);
				msgIn.nextStr();
				subject = msgIn.nextStr();
				action = msgIn.nextInt4();
			}
			catch(TipcException e)
			{
				e.printStackTrace();

				Tut.warning("corrupt watch request");
				return;
			}

			Queue list;
			// The traffic callback walks the watch tables under the monitor's own lock.
			synchronized(Monitor.this)
			{
				list = (Queue)table.get(subject);
				// Adding does not check for the sender already being present, so repeated requests
				// queue the same sender several times and it then gets one notice per copy.
				if(action == 1)
				{
					if(list == null)
						list = new Queue();
					list.add(sender);
					// Storing the queue back is needed only when it was just created; the existing
					// queue is mutated in place.
					table.put(subject, list);
				}
				else
				{
					// A remove for a subject with no queue does nothing, and an emptied queue
					// stays in the table.
					if(list != null)
						for(int i = 0; i < list.size(); i++)
						{
							try
							{
								// After removeAt(i) the loop looks at i again, where the next
								// entry has moved, so every entry for the sender goes.
								if(((String)list.peekAt(i)).equals(sender))
									list.removeAt(i--);
							}
							catch(TipcException e)
							{
							}
						}
				}
			}
		}
	}



//----------------------------------------------------------
// Section: Send queue watch support
//----------------------------------------------------------
//
// MonitorBufferWatcher: implements support for responding to (un)set buffer
//  change watch messages. Deals with unique_subject option
//-----------------------
	class MonitorBufferWatcher
		implements TipcProcessCb, TipcQueueCb
	{
		//---------------
		public void process(
			TipcMsg msgIn, Object cbArg)
		{
			// Handles both setting and clearing a buffer watch; the set flag is read as any
			// nonzero Int4 meaning set.
			QueueEntry entry = null;
			int action = 0;
			TipcMsgImpl msgInImpl = (TipcMsgImpl)msgIn;
			TipcMsg replyMsg = null;

			try
			{
				// Result unused; without the unique_subject option the request is ignored.
				server.getOptionStr("ss.unique_subject");
			}
			catch(TipcException e)
			{
				return;
			}

			try
			{
				msgIn.setCurrent(0);
				msgIn.nextStr();
				int nextInt4 = msgIn.nextInt4();
				if(nextInt4 == 0)
					action = 0;
				else
					action = 1;
			}
			catch(TipcException e)
			{
				e.printStackTrace();
				Tut.warning("corrupt buffer_set_watch request");
				return;
			}

			// The entry is fetched or created before the action is known, so even a clear request
			// from a sender without a watch first stores an entry and then removes it below.
			if(msgInImpl.getSender() != null)
			{
				entry = getBufferWatch(msgInImpl.getSender(),
									   msgInImpl.getMonitorSubject());
			}

			if((action != 0) && (msgInImpl.getSender() != null))
			{
				int mt = msgIn.getType().getNum();
				// The entry is the callback argument, which is how queue_cb later knows where to
				// send status.
				server.addQueueCb(this, null, entry);
				// The acknowledgement uses the type numbered one below the request and carries the
				// sender, queue count and the three sizes.
				replyMsg = TipcSvc.createMsg(mt - 1);
				TipcMsgImpl replyMsgImpl = (TipcMsgImpl)replyMsg;
				replyMsg.setDest(msgInImpl.getSender());
				// The reply keeps the monitor subject from the request so the status reaches the
				// same subject.
				replyMsgImpl.monitorSubject = msgInImpl.getMonitorSubject();
				replyMsg.appendStr(msgInImpl.getSender());
				replyMsg.appendInt4(server.getNumQueued());
				TipcConnClientImpl serv = (TipcSrvImpl)server;
				replyMsg.appendInt4(serv.getQueueSize());
				replyMsg.appendInt4(serv.getReadBufferSize());
				replyMsg.appendInt4(serv.getWriteBufferSize());
			}
			else
			{
				TipcCb cb = null;
				// getBufferWatch keyed the entry by this sender, so the test matches whenever an
				// entry was found or created.
				if(msgInImpl.getSender().equals(entry.sender))
				{
					try
					{
						cb = server.lookupQueueCb(this,
												  null,
												  entry);
					}
					catch(TipcException e)
					{
					}
					// The queue callback is removed only when the lookup finds it; errors on
					// lookup or removal are ignored and the table entry is removed anyway.
					if(cb != null)
					{
						try
						{
							server.removeQueueCb(cb);
						}
						catch(TipcException e)
						{
						}
					}
					// After this removal a new set request creates a fresh entry with the subject
					// it carries.
					bufferWatches.remove(msgInImpl.getSender());
				}
			}

			try
			{
				if(replyMsg != null)
					server.send(replyMsg);
			}
			catch(TipcException e)
			{
				Tut.warning("error trying to reply to monitoring " +
							"message: " + e.getMessage());
			}
		}


		//---------------
		//---------------
		public void queue_cb(
			TipcMsg msgIn,
			boolean dropped,
			int numQueued,
			Object cbArg)
		{
			QueueEntry entry;
			// Called by the connection for queue changes; cbArg is the QueueEntry registered in
			// process.
			int type = msgIn.getType().getNum();
			entry = (QueueEntry)cbArg;

			String unique;
			try
			{
				// unique is needed both as the sender of the status and as its first field, so
				// without it no status is sent.
				unique = server.getOptionStr("ss.unique_subject");
			}
			catch(TipcException e)
			{
				return;
			}

			// Messages of type -415 cause no status report.
			if(type == -415)
				return;

			// Now create and send the message
			//----------------------------------------------------------
			TipcMsg replyMsg = TipcSvc.
				createMsg(TipcMt.MON_CLIENT_BUFFER_STATUS);
			TipcMsgImpl replyMsgImpl = (TipcMsgImpl)replyMsg;
			// Status goes to the watcher recorded in the entry, not to the sender of the message
			// that changed the queue.
			replyMsg.setDest(entry.sender);
			replyMsgImpl.setSender(unique);
			replyMsgImpl.monitorSubject = entry.uniqueSubject;
			// this client's unique subject
			replyMsg.appendStr(unique);
			replyMsg.appendInt4(server.getNumQueued());
			TipcConnClientImpl serv = (TipcSrvImpl)server;
			replyMsg.appendInt4(serv.getQueueSize());
			replyMsg.appendInt4(serv.getReadBufferSize());
			replyMsg.appendInt4(serv.getWriteBufferSize());

			// Send the message
			//----------------------------------------------------------
			try
			{
				if(replyMsg != null)
					server.send(replyMsg);
			}
			catch(TipcException e)
			{
				Tut.warning("error trying to reply to monitoring " +
							"message: " + e.getMessage());
			}
		}
	}  // Inner Class MonitorBufferWatcher


	//----------------------------------------------------------
	// 
	//  Inner Class MonitorCongestionWatcher
	// Section:  Watches for client congestion as set with ss.congestion_set_watch.
	//
	class MonitorCongestionWatcher
		implements TipcProcessCb, TipcWriteBufferChangeCb
	{
		//---------------
		//---------------
		//
		public void changed(TipcMt type, boolean congested, Object serv) 
		{
			// serv is the CongestionEntry registered with addWriteBufferChangeCb, not a server
			// object.
			Tut.affirm(serv != null);
			TipcMsg replyMsg = null;
			CongestionEntry entry = null;
			String unique;

			entry = (CongestionEntry)serv;

			//-- check preconditions
			//-----------------------------------------------------------------
			//
			try
			{
				unique = server.getOptionStr("ss.unique_subject");
			}
			catch(TipcException e)
			{
				return;
			}

			//-- is this msg type to be ignored?
			//-----------------------------------------------------------------
			if(type != null)
			{
				// Changes caused by the listed type numbers are ignored, and -487 only counts
				// while the entry is congested; a null type skips both checks.
				int num = type.getNum();
				//-- ignore these msg types
				//-------------------------------------------------------------
				if(		num == -5
						|| num == -10
						|| num == -75
						|| num == -81)

					return;

				//-- ignore this msg if not previously was congested
				//-------------------------------------------------------------
				if(num == -487 && !entry.congested)
						return;

			}

			//-- construct congestion msg
			//-----------------------------------------------------------------
			TipcConnClientImpl srvImpl = (TipcSrvImpl)server;
			// Compares against the current write buffer size, so a report reflects the size when
			// this callback runs.
			int sendQSize = srvImpl.getWriteBufferSize();

			// Hysteresis: a congested entry clears only below lowWater, a clear one becomes
			// congested only above highWater, so sizes between the marks send nothing.
			if(entry.congested) //-- been above the high water mark
			{
				//-- if q is below low water mark now
				//-------------------------------------------------------------
				       if(sendQSize < entry.lowWater)
					{
					// Example: with high 1000 and low 200, a size of 1200 sets congested and
					// reports 1200 and 1000 with true; 500 sends nothing; 150 clears it and
					// reports 150 and 200 with false.
					entry.congested = false;
					replyMsg = TipcSvc.createMsg(TipcMt.MON_CLIENT_CONGESTION_STATUS);
					TipcMsgImpl replyMsgImpl = (TipcMsgImpl)replyMsg;
					replyMsg.setDest(entry.sender);
					replyMsgImpl.setSender(unique);
					replyMsgImpl.monitorSubject = entry.uniqueSubject;
					// Both status messages share this layout: size, the mark that was crossed,
					// this client's unique subject, then the new state.
					replyMsg.appendInt4(sendQSize);
					replyMsg.appendInt4(entry.lowWater);
					// this client's unique subject
					replyMsg.appendStr(unique);
					// send state
					replyMsg.appendBool(false);
				}
			}
			else if(srvImpl.getWriteBufferSize() > entry.highWater) //--been below the high water mark
			{
				// A size exactly equal to highWater does not trigger this branch, just as a size
				// equal to lowWater does not clear it.
				entry.congested = true;
				replyMsg = TipcSvc.createMsg(TipcMt.MON_CLIENT_CONGESTION_STATUS);
				TipcMsgImpl replyMsgImpl = (TipcMsgImpl)replyMsg;
				replyMsg.setDest(entry.sender);
				replyMsgImpl.setSender(unique);
				replyMsgImpl.monitorSubject = entry.uniqueSubject;
				replyMsg.appendInt4(sendQSize);
				replyMsg.appendInt4(entry.highWater);
				// this client's unique subject
				replyMsg.appendStr(unique);
				// send state
				replyMsg.appendBool(true);
			}

			if(replyMsg != null)
			{
				try
				{
					server.send(replyMsg);
				}
				catch(TipcException e)
				{
					Tut.warning("error trying to reply to monitoring " +
							"message: " + e.getMessage());
				}
			}
		}

		//---------------
		//---------------
		public void process(TipcMsg msgIn, Object serv)
		{
			// Sets or clears a congestion watch for the requester, in the same way the buffer
			// watcher does, but sends no acknowledgement.
			CongestionEntry congestenter = null;
			int action = 0;
			TipcMsgImpl msgInImpl = (TipcMsgImpl)msgIn;
			int highWater, lowWater;

			try
			{
				server.getOptionStr("ss.unique_subject");
			}
			catch(TipcException e)
			{
				return;
			}

			//-- After a leading string, the congestion_set_watch msg
			//-- holds high_water,low_water,set_flag

			try
			{
				// Fields are read in order after a skipped leading string: high mark, low mark,
				// set flag; a short or malformed request is logged and dropped.
				msgIn.setCurrent(0);
				msgIn.nextStr();
				highWater = msgIn.nextInt4();	// high water mark
				lowWater = msgIn.nextInt4();			// low water mark

				int nextInt4 = msgIn.nextInt4();	// set flag
				if(nextInt4 == 0)
					action = 0;
				else
					action = 1;
			}
			catch(TipcException e)
			{
				e.printStackTrace();
				Tut.warning("corrupt congestion_set_watch request");
				return;
			}

			// The marks read here are used only when this sender has no entry yet, since
			// getCongestionWatch returns an existing entry unchanged.
			if(msgInImpl.getSender() != null)
			{
				congestenter = getCongestionWatch(msgInImpl.getSender(),
								                  msgInImpl.getMonitorSubject(), 
										          highWater,
										          lowWater);
			}

			if((action != 0) && (msgInImpl.getSender() != null))
			{
				// The entry is the callback argument, so changed() receives the state for this
				// requester and each requester keeps its own congested flag.
				server.addWriteBufferChangeCb(this, congestenter);
			}
			else
			{
				TipcCb cb = null;
				// Clearing looks up the callback by this object and entry, removes it if found,
				// and removes the table entry even when the lookup or removal failed.
				if(msgInImpl.getSender().equals(congestenter.sender))
				{
					try
					{
						cb = server.lookupWriteBufferChangeCb(this,
												              congestenter);
					}
					catch(TipcException e)
					{
					}
					if(cb != null)
					{
						try
						{
							server.removeWriteBufferChangeCb(cb);
						}
						catch(TipcException e)
						{
						}
					}
					congestionWatches.remove(msgInImpl.getSender());
				}
			}
		}
	}  // Inner Class MonitorCongestionWatcher


//----------------------------------------------------------
}  // class Monitor section
