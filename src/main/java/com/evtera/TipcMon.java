package com.evtera;

/**
Methods for monitoring TIBCO EvteRa clients and servers.

<p>'Poll' methods request information from clients and servers in the form
of messages. These messages are dispatched to callbacks created with one
of the 'create' methods from the TipcSvc class, and must be
processed inside those callbacks.

<p>'Set watch' methods (a.k.a 'updateWatch' methods) tell the
listed client or server to send messages describing that client or
server automatically. If the 'create' method is called
with the INITIAL_VALUE flag, a POLL message for that watch is
automatically sent when the watch is created.

<p>The identification string, included in watch messages and poll requests,
is used to discriminate amongst different callbacks.

<p>Use the getClientNamesWatch method to determine whether a callback
has been established to monitor the specified event. The returned value is
accurate only if the callback was established using the same identification
string that the user provided for TIBCO EvteRa when initializing
a monitoring event. This string is queried and modified with the
setIdentStr and getIdentStr methods.

<p>Subjects can be specified as either absolute or relative. If a subject
for a monitor call is relative, it is made absolute within the context of the
server's current user name/rtEnv combination. Recall that subjects in each
unique user name/rtEnv combination are distinct from the subjects in every
other user name/rtEnv combination.

<p>If no subject is specified for a monitor call (i.e., if it is null),
then that call monitors the specified events on all clients or servers.
A client or server name can also be specified as the special wildcard
string <tt>@</tt>. While this string can be used with all subjects,
it is useful mainly with setClientMsgRecvWatch,
setClientMsgSendWatch, getClientMsgRecvWatch,
and getClientMsgSendWatch.

<p>These monitoring calls might return an exception indicating the
monitor could not be completed. Some possible causes for these exceptions are:

<ul>
<li>Bad subject
<li>Wildcard requested for server with <tt>clientName</tt> that does not end in '*'
<li>Scope field too long
<li>Client connection current state invalid
<li>Monitoring not allowed
<li>Monitoring not allowed for that subject
<li>Out of memory
</ul>
*/
public class TipcMon {

    /**
     * Default identification string; it is read and replaced only through the synchronized
     * getIdentStr and setIdentStr, so callers on other threads see the latest value.
     */
    private static String identStr = "RTclient";

    /** Wildcard name matching all clients or servers. */
    public static final String ALL = "@";
    
    /**
     * Builds a poll request addressed to the server. When name is null no name field is appended,
     * so the request covers all clients or servers.
     */
    static private TipcMsg makePollMsg(int msgType, String name) {
        // The cast relies on createMsg returning the implementation class, which is the only type
        // that offers setMonitorScope.
        TipcMsgImpl poll = (TipcMsgImpl)TipcSvc.createMsg(msgType);
        try {
            // The scope is read from the ss.monitor_scope option on every call, so a change to
            // that option affects the next poll without a restart.
            poll.setMonitorScope(Tut.getOptionStr("ss.monitor_scope"));
        } catch (TipcException e) {
            Tut.warning(e);
            poll.setMonitorScope("/*");
        }
        // The name is made absolute here, so a relative name is resolved against the current user
        // name and rtEnv before it is sent.
        if (name != null)
            poll.appendStr(TipcSvc.makeSubjectAbsolute(name));
        // Poll requests, like watch messages, are addressed to "/_server", which no default
        // subject prefix changes.
        poll.setDest("/_server");
        return poll;
    }

    /** 
     * Turn on (<tt>onOff == true</tt>) or off (<tt>onOff == false</tt>) the specified watch.
     * Only add the watch if it does not exist, and only remove it if
     * it exists.
     */
    static private void updateWatch(int msgType, boolean onOff, String subject)
        throws TipcException
    {
        // A watch with one subject is the two-subject form with no monitor field.
        updateWatch(msgType, onOff, subject, (String)null);
    }

    /** 
     * Method used for watches that involve two subjects.
     *@param monitee the TIBCO EvteRa subject being monitored
     *@param monitor the TIBCO EvteRa subject used to monitor the <tt>monitee</tt>
     */
    static private synchronized void updateWatch(int msgType, boolean onOff, String monitee, String monitor)
        throws TipcException
    {
        // The subject is made absolute before the registry lookup, so relative and absolute
        // spellings of one subject map to the same MonWatch entry.
        if (monitee != null)
            monitee = TipcSvc.makeSubjectAbsolute(monitee);
        // A message is built and sent only when the requested state differs from the recorded one.
        // Turning on a watch that is already on, or off one that is already off, does nothing.
        if (MonWatch.exists(msgType, monitee, monitor) != onOff) {

            TipcMsgImpl watch = (TipcMsgImpl)TipcSvc.createMsg(msgType);
            try {
                // This handler catches only TipcNotFoundException, whereas makePollMsg catches any
                // TipcException. Any other failure while reading the option propagates to the
                // caller.
                watch.setMonitorScope(Tut.getOptionStr("ss.monitor_scope"));
            } catch (TipcNotFoundException e) {
                Tut.warning(e);
                watch.setMonitorScope("/*");
            }
            watch.setDest("/_server");

            // Field order is monitee, then monitor, then the on/off flag. A null subject is left
            // out, so the flag moves forward in the message.
            if (monitee != null)
                watch.appendStr(monitee);
            if (monitor != null)
                watch.appendStr(monitor);

            // The on/off flag is always the last field, sent as int4 1 for on and 0 for off.
            watch.appendInt4(onOff ? 1 : 0); // watch value == ON or OFF

            // The local registry is updated before the send and whether or not a server is
            // running, so exists() reflects the requested state even if nothing was transmitted.
            if (onOff == true)
                new MonWatch(watch, msgType, monitee, monitor);
            else
                MonWatch.remove(msgType, monitee, monitor);

            TipcSrv rtp = TipcSvc.getSrv();
            // With no running server the message is not sent, but the recorded state has already
            // changed.
            if (rtp.isRunning())
                rtp.send(watch);
        }
    }

    static public void clientBufferPoll(String clientName)
        throws TipcException
    {
        TipcMsg msg = makePollMsg(TipcMt.MON_CLIENT_BUFFER_POLL_CALL, clientName);
        TipcSvc.getSrv().send(msg);
    }

    static public void clientCbPoll(String clientName)
        throws TipcException
    {
        TipcMsg msg = makePollMsg(TipcMt.MON_CLIENT_CB_POLL_CALL, clientName);
        TipcSvc.getSrv().send(msg);
    }

    static public void clientGeneralPoll(String clientName)
        throws TipcException
    {
        TipcMsg msg = makePollMsg(TipcMt.MON_CLIENT_GENERAL_POLL_CALL, clientName);
        TipcSvc.getSrv().send(msg);
    }

    static public void clientMsgTrafficPoll(String clientName)
        throws TipcException
    {
        TipcMsg msg = makePollMsg(TipcMt.MON_CLIENT_MSG_TRAFFIC_POLL_CALL, clientName);
        TipcSvc.getSrv().send(msg);
    }

    /**
     * The message name follows the client name as a second string field and is not made absolute.
     */
    static public void clientMsgTypePoll(String clientName, String msgName)
        throws TipcException
    {
        TipcMsg msg = makePollMsg(TipcMt.MON_CLIENT_MSG_TYPE_POLL_CALL, clientName);
        msg.appendStr(msgName);
        TipcSvc.getSrv().send(msg);
    }

    static public void clientNamesPoll()
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_CLIENT_NAMES_POLL_CALL, null);
        TipcSvc.getSrv().send(msg);
    }

    /**
     * The option name is appended as given, without subject resolution.
     */
    static public void clientOptionPoll(String clientName, String optName)
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_CLIENT_OPTION_POLL_CALL, clientName);
        msg.appendStr(optName);
        TipcSvc.getSrv().send(msg);
    }
    /**
     * The subject name is made absolute before it is appended, unlike the option and message names
     * in the neighbouring polls.
     */
    static public void clientSubjectPoll(String clientName, String subjectName)
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_CLIENT_SUBJECT_POLL_CALL, clientName);
        msg.appendStr(TipcSvc.makeSubjectAbsolute(subjectName));
        TipcSvc.getSrv().send(msg);
    }

    static public void clientSubscribePoll(String clientName)
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_CLIENT_SUBSCRIBE_POLL_CALL, clientName);
        TipcSvc.getSrv().send(msg);
    }

    static public void clientTimePoll(String clientName)
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_CLIENT_TIME_POLL_CALL, clientName);
        TipcSvc.getSrv().send(msg);
    }

    static public void projectNamesPoll()
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_PROJECT_NAMES_POLL_CALL, null);
        TipcSvc.getSrv().send(msg);
    }

    /**
     * The buffer type is passed through makeSubjectAbsolute, just like a subject.
     */
    static public void serverBufferPoll(String serverName, String bufferType)
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_SERVER_BUFFER_POLL_CALL, serverName);
        msg.appendStr(TipcSvc.makeSubjectAbsolute(bufferType));
        TipcSvc.getSrv().send(msg);
    }

    static public void serverConnPoll()
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_SERVER_CONN_POLL_CALL, null);
        TipcSvc.getSrv().send(msg);
    }

    static public void serverGeneralPoll(String serverName)
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_SERVER_GENERAL_POLL_CALL, serverName);
        TipcSvc.getSrv().send(msg);
    }

    /**
     * The message type string is also made absolute before it is appended.
     */
    static public void serverMsgTrafficPoll(String serverName, String msgType)
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_SERVER_MSG_TRAFFIC_POLL_CALL, serverName);
        msg.appendStr(TipcSvc.makeSubjectAbsolute(msgType));
        TipcSvc.getSrv().send(msg);
    }

    static public void serverNamesPoll()
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_SERVER_NAMES_POLL_CALL, null);
        TipcSvc.getSrv().send(msg);
    }

    static public void serverOptionPoll(String serverName, String optName)
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_SERVER_OPTION_POLL_CALL, serverName);
        msg.appendStr(optName);
        TipcSvc.getSrv().send(msg);
    }

    static public void serverRoutePoll(String serverName, String subjectName)
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_SERVER_ROUTE_POLL_CALL, serverName);
        msg.appendStr(TipcSvc.makeSubjectAbsolute(subjectName));
        TipcSvc.getSrv().send(msg);
    }

    static public void serverTimePoll(String serverName)
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_SERVER_TIME_POLL_CALL, serverName);
        TipcSvc.getSrv().send(msg);
    }

    static public void subjectNamesPoll()
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_SUBJECT_NAMES_POLL_CALL, null);
        TipcSvc.getSrv().send(msg);
    }

    /**
     * The subject becomes the name field of the poll and is made absolute inside makePollMsg.
     */
    static public void subjectSubscribePoll(String subject) 
        throws TipcException
    {   
        TipcMsg msg = makePollMsg(TipcMt.MON_SUBJECT_SUBSCRIBE_POLL_CALL, subject);
        TipcSvc.getSrv().send(msg);
    }

    static public void setClientNamesWatch(boolean onOff)
        throws TipcException
    {
        updateWatch(TipcMt.MON_CLIENT_NAMES_SET_WATCH, onOff, null);
    }

    static public void setClientTimeWatch(String clientName, boolean onOff)
        throws TipcException
    {
        updateWatch(TipcMt.MON_CLIENT_TIME_SET_WATCH, onOff, clientName);
    }

    static public void setClientBufferWatch(String clientName, boolean onOff)
        throws TipcException
    {
        updateWatch(TipcMt.MON_CLIENT_BUFFER_SET_WATCH, onOff, clientName);
    }

    /**
     *@param monitor the TIBCO EvteRa subject used to monitor messages received
     *by the <tt>monitee</tt>
     */
    static synchronized public void setClientMsgRecvWatch(String monitee, String monitor, boolean onOff)
        throws TipcException
    {
        updateWatch(TipcMt.MON_CLIENT_MSG_RECV_SET_WATCH, onOff, monitee, monitor);
    }

    /**
     *@param monitor the TIBCO EvteRa subject used to monitor messages sent by the <tt>monitee</tt>
     */
    static synchronized public void setClientMsgSendWatch(String monitee, String monitor, boolean onOff)
        throws TipcException
    {
        updateWatch(TipcMt.MON_CLIENT_MSG_SEND_SET_WATCH, onOff, monitee, monitor);
    }

    static public void setClientSubscribeWatch(String clientName, boolean onOff)
        throws TipcException
    {
        updateWatch(TipcMt.MON_CLIENT_SUBSCRIBE_SET_WATCH, onOff, clientName);
    }

    static public void setProjectNamesWatch(boolean onOff)
        throws TipcException
    {
        updateWatch(TipcMt.MON_PROJECT_NAMES_SET_WATCH, onOff, null);
    }

    static public void setServerConnWatch(boolean onOff)
        throws TipcException
    {
        updateWatch(TipcMt.MON_SERVER_CONN_SET_WATCH, onOff, null);
    }

    static public void setServerNamesWatch(boolean onOff)
        throws TipcException
    {
        updateWatch(TipcMt.MON_SERVER_NAMES_SET_WATCH, onOff, null);
    }
    
    static public void setSubjectNamesWatch(boolean onOff)
        throws TipcException
    {
        updateWatch(TipcMt.MON_SUBJECT_NAMES_SET_WATCH, onOff, null);
    }

    /**
     * The argument is passed to updateWatch as the monitee subject and is made absolute there.
     */
    static public void setSubjectSubscribeWatch(String serverName, boolean onOff)
        throws TipcException
    {
        updateWatch(TipcMt.MON_SUBJECT_SUBSCRIBE_SET_WATCH, onOff, serverName);
    }

    /**
     * Reports only the locally recorded state, not what the server holds.
     */
    static public boolean getClientNamesWatch()
        throws TipcException
    {
        return MonWatch.exists(TipcMt.MON_CLIENT_NAMES_SET_WATCH, null, null);
    }

    static public boolean getClientTimeWatch(String subject)
        throws TipcException
    {
        // The subject is made absolute here so the lookup key matches the one that updateWatch
        // stored.
        subject = TipcSvc.makeSubjectAbsolute(subject);
        return MonWatch.exists(TipcMt.MON_CLIENT_TIME_SET_WATCH, subject);
    }

    static public boolean getClientBufferWatch(String subject)
        throws TipcException
    {
        subject = TipcSvc.makeSubjectAbsolute(subject);
        return MonWatch.exists(TipcMt.MON_CLIENT_BUFFER_SET_WATCH, subject);
    }

    static public boolean getClientMsgRecvWatch(String subject, String monitor)
        throws TipcException
    {
        subject = TipcSvc.makeSubjectAbsolute(subject);
        // The monitor subject is not made absolute, either here or in updateWatch, so it must be
        // given in the same form that was used when setting the watch.
        return MonWatch.exists(TipcMt.MON_CLIENT_MSG_RECV_SET_WATCH, subject, monitor);
    }

    static public boolean getClientMsgSendWatch(String subject, String monitor)
        throws TipcException
    {
        subject = TipcSvc.makeSubjectAbsolute(subject);
        return MonWatch.exists(TipcMt.MON_CLIENT_MSG_SEND_SET_WATCH, subject, monitor);
    }

    static public boolean getClientSubscribeWatch(String subject)
        throws TipcException
    {
        subject = TipcSvc.makeSubjectAbsolute(subject);
        return MonWatch.exists(TipcMt.MON_CLIENT_SUBSCRIBE_SET_WATCH, subject);
    }

    static public boolean getProjectNamesWatch()
        throws TipcException
    {
        return MonWatch.exists(TipcMt.MON_PROJECT_NAMES_SET_WATCH, null);
    }

    static public boolean getServerConnWatch()
        throws TipcException
    {
        return MonWatch.exists(TipcMt.MON_SERVER_CONN_SET_WATCH, null);
    }

    static public boolean getServerNamesWatch()
        throws TipcException
    {
        return MonWatch.exists(TipcMt.MON_SERVER_NAMES_SET_WATCH, null);
    }

    static public boolean getSubjectNamesWatch()
        throws TipcException
    {
        return MonWatch.exists(TipcMt.MON_SUBJECT_NAMES_SET_WATCH, null);
    }

    static public boolean getSubjectSubscribeWatch(String subject)
        throws TipcException
    {
        subject = TipcSvc.makeSubjectAbsolute(subject);
        return MonWatch.exists(TipcMt.MON_SUBJECT_SUBSCRIBE_SET_WATCH, subject);
    }

    /**
     * Set the identification string used to discriminate amongst different callbacks.
     * The identification string can be set to anything the user wants;  by default, 
     * it is set to "RTclient".  This identification string is used to discriminate between
     * watch messages that are sent for a specific watch and different callbacks.
     * That is,  if two callbacks have been established to process a MON_SERVER_CONN_STATUS
     * watch message,  both callbacks will receive the watch for the message;  only after the 
     * watch message has been received and processed will the callback check its identification 
     * string with that in the watch to determine if it was the sender. 
     */
    static public synchronized void setIdentStr(String ident) {
        identStr = ident;
    }

    /** 
     * Retrieve the identification string.
     */
    static public synchronized String getIdentStr() {
        return identStr;
    }
}
