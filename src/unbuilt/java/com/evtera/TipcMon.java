/*
 * Builds monitoring request messages addressed to "/_server" and sends them over a TipcSrv
 * connection. There are two kinds: one-shot polls and persistent watches that are switched on and
 * off. Poll methods build their message with buildPollMsg, append any extra string fields, and
 * send at once. Watch setters go through setWatch or setCongestionWatch into setWatchImpl, which
 * checks and updates the watch registry kept by TipcSrvImpl, then sends only while the connection
 * is running. The get*Watch methods only query that registry. Each overload without a TipcSrv
 * argument works on TipcSvc.getSrv().
 */
package com.evtera;

public class TipcMon  {
   
   public static final String ALL = "@";
    
   /**
    * Every member is static, so the package-private constructor is never needed to use the class
    * from outside the package.
    */
   TipcMon() {}
   
   /**
    * Shared start of every poll: a message of type pmt whose scope comes from the
    * "ss.monitor_scope" option and whose first field, when dest is given, is dest made absolute.
    * Callers may append more fields before sending.
    */
   private static TipcMsg buildPollMsg(TipcSrv srv, int pmt, String dest)
                       throws TipcException {
       // The connection check runs before the message is created, so a failing check throws and
       // nothing is built or sent.
       srv.check(1, 0.0);

       TipcMsgImpl msg = (TipcMsgImpl)TipcSvc.createMsg(pmt);
       try {
            msg.setScope(srv.getOptionStr("ss.monitor_scope"));
       } catch (TipcException e) {
           Trace.warning("TipcMon", e.getMessage());
           msg.setScope("/*");
       }
       // A null dest leaves the message without this field; the names and connection polls rely on
       // that and pass null.
       if (null != dest) {
           msg.appendStr(srv.makeSubjectAbsolute(dest));
       }
       msg.setDest("/_server");
       return msg;
   }   
   // -482 is the server congestion watch, -486 the client congestion watch.
   private static void setWatch(TipcSrv srv, int wmt, boolean a, String subj) 
                       throws TipcException {
       // Congestion watch types need two watermark integers, so this overload refuses them; the -1
       // values passed on mean "no integers" to setWatchImpl.
       Tut.affirm(wmt != -482
                  && wmt != -486, 
                  "Too few parameters to set a congestion watch!");
       setWatchImpl(srv, wmt, a, subj, null, -1, -1);
   }
   
   /**
    * Same as the four-argument form but carries a second string t, which setWatchImpl appends
    * after the subject and also uses as part of the registry key.
    */
   private static void setWatch(TipcSrv srv, int wmt, boolean a, String subj, String t) 
                       throws TipcException {
       Tut.affirm(wmt != -482
                  && wmt != -486, 
                  "Too few parameters to set a congestion watch!");
       setWatchImpl(srv, wmt, a, subj, t, -1, -1);
   }
   
   private static void setCongestionWatch(TipcSrv srv, int wmt, boolean a, 
            String subject, int h_wmark, int l_wmark) throws TipcException {
       // Only the client congestion type may come this way; the server congestion watch calls
       // setWatchImpl directly because it also needs a second string.
       Tut.affirm(wmt == -486, 
            "Only client congestion watch accepts a String with two ints!");
       setWatchImpl(srv, wmt, a, subject, null, h_wmark, l_wmark);
   }
   
   /**
    * Synchronized on the class, so the registry check, the registry update and the send happen as
    * one step with respect to the other synchronized TipcMon methods. h_wmark and l_wmark use -1
    * to mean absent, and both must be absent or both present.
    */
   private static synchronized void setWatchImpl(TipcSrv srv, int wmt, boolean a, 
           String subj, String t, int h_wmark, int l_wmark) throws TipcException {
       srv.check(1, 0.0);

       if (null != subj) {
           // The subject is made absolute before the registry lookup so that lookups, stored
           // entries and the sent field all use the same form.
           subj = srv.makeSubjectAbsolute(subj);
       }

       /* Cannot set a watch that already exists with the same parameters,
          and cannot unset one that doesn't exist. */
       TipcSrvImpl my_srv = (TipcSrvImpl)srv;
       boolean exists = my_srv.hasWatch(wmt, subj, t);
       // Cases: a=true, the watch exists and its parameters match, gives
       // TipcAlreadyExistsException; a=false with no watch gives TipcNotFoundException. If a=true
       // and the watch exists with different parameters (say other watermarks), the test fails and
       // the code falls through to replace it. a=true with no watch adds one, and a=false with a
       // watch removes it.
       if (exists == a && (!a || my_srv.watchMatches(wmt, subj, t, 
                                         h_wmark, l_wmark))) {
           if (a) {
               throw new TipcAlreadyExistsException(TipcSvc.lookupMt(wmt).getName());
           }
           throw new TipcNotFoundException(TipcSvc.lookupMt(wmt).getName());
       }

       TipcMsgImpl msg = (TipcMsgImpl)TipcSvc.createMsg(wmt);
       try {
            msg.setScope(srv.getOptionStr("ss.monitor_scope"));
       } catch (TipcNotFoundException e) {
           Trace.warning("TipcMon", e.getMessage());
           msg.setScope("/*");
       }

       msg.setDest("/_server");
       
       // Field order is subject, then t, then the two watermarks, then the on/off flag. For
       // example, a client congestion watch on "a" with 100/10 turned on gives fields: absolute
       // "a", 100, 10, 1.
       if (subj != null) {
           msg.appendStr(subj);
       }

       if (t != null) {
           msg.appendStr(t);
       }

       // The affirm runs after the high mark is already appended, so a failing affirm leaves a
       // half-built message; the registry is untouched at that point and nothing is sent.
       if (h_wmark != -1) {
           msg.appendInt4(h_wmark);
           Tut.affirm(l_wmark != -1,
                "Cannot have one integer argument without the other");
           msg.appendInt4(l_wmark);
       } else {
           Tut.affirm(l_wmark == -1,
                "Cannot have one integer argument without the other");
       }

       // Last field is 1 to set the watch and 0 to clear it.
       msg.appendInt4(a?1:0);

       // Don't forget to remember/forget the watch.
       if (a) {
           // This branch is the "exists with different parameters" case: the old entry is dropped
           // first so the registry holds only the new parameters and message.
           if (a == exists) {
               my_srv.forgetWatch(wmt, subj, t);
               my_srv.rememberWatch(msg, wmt, subj, t, h_wmark, l_wmark);
           } else {
               my_srv.rememberWatch(msg, wmt, subj, t, h_wmark, l_wmark);
           }
       } else {
           my_srv.forgetWatch(wmt, subj, t);
       }
       // The registry changes even when the connection is not running; in that case nothing is
       // sent now and only the recorded entry reflects the call.
       if (srv.isRunning()) {
           srv.send(msg);
       }

   }
   
   
   public static void clientBufferPoll(TipcSrv srv, String client) 
    throws TipcException {
    // Each poll pairs a message type code with buildPollMsg; here the client name becomes the
    // single, absolute field.
    srv.send(buildPollMsg(srv, -447, client));
    }
    
   /**
    * Each poll overload without a TipcSrv forwards to the connection returned by TipcSvc.getSrv()
    * and otherwise behaves the same.
    */
   public static void clientBufferPoll(String client) 
    throws TipcException {
    clientBufferPoll(TipcSvc.getSrv(), client);
    }
    
   public static void clientCbPoll(TipcSrv srv, String client) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -453, client));
    }
    
   public static void clientCbPoll(String client) 
    throws TipcException {
    clientCbPoll(TipcSvc.getSrv(), client);
    }
    
   public static void clientGeneralPoll(TipcSrv srv, String client) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -443, client));
    }
    
   public static void clientGeneralPoll(String client) 
    throws TipcException {
    clientGeneralPoll(TipcSvc.getSrv(), client);
    }
        
   public static void clientInfoPoll(TipcSrv srv, String client) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -481, client));
    }
    
   public static void clientInfoPoll(String client) 
    throws TipcException {
    clientInfoPoll(TipcSvc.getSrv(), client);
    }
        
   public static void clientExtPoll(TipcSrv srv, String client) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -489, client));
    }
    
   public static void clientExtPoll(String client) 
    throws TipcException {
    clientExtPoll(TipcSvc.getSrv(), client);
    }
    
   public static void clientCpuPoll(TipcSrv srv, String client) 
    throws TipcException {
     srv.send(buildPollMsg(srv, -477, client));
    }
    
   public static void clientCpuPoll(String client) 
    throws TipcException {
    clientCpuPoll(TipcSvc.getSrv(), client);
    }
        
   public static void clientMsgTrafficPoll(TipcSrv srv, String client) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -455, client));
    }
    
   public static void clientMsgTrafficPoll(String client) 
    throws TipcException {
    clientMsgTrafficPoll(TipcSvc.getSrv(), client);
    }

   public static void clientMsgTypePoll(TipcSrv srv, String client, String mt) 
    throws TipcException {
    // The message type name is appended after the client as a second field and is not made
    // absolute.
    TipcMsg msg = buildPollMsg(srv, -451, client);
    msg.appendStr(mt);
    srv.send(msg);
    }
    
   public static void clientMsgTypePoll(String client, String mt) 
    throws TipcException {
    clientMsgTypePoll(TipcSvc.getSrv(), client, mt);
    }

   public static void clientMsgTypeExPoll(TipcSrv srv, String client, String mt) 
    throws TipcException {
    // Same layout as clientMsgTypePoll, sent under a different message type code.
    TipcMsg msg = buildPollMsg(srv, -1501, client);
    msg.appendStr(mt);
    srv.send(msg);
    }
    
   public static void clientMsgTypeExPoll(String client, String mt) 
    throws TipcException {
    clientMsgTypeExPoll(TipcSvc.getSrv(), client, mt);
    }
        
   public static void clientNamesPoll(TipcSrv srv) 
    throws TipcException {
    // Passing null as dest produces a message with no fields at all.
    srv.send(buildPollMsg(srv, -433, null));
    }
    
   public static void clientNamesPoll() 
    throws TipcException {
    clientNamesPoll(TipcSvc.getSrv());
    }
        
   public static void clientNamesNumPoll(TipcSrv srv) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -473, null));
    }
    
   public static void clientNamesNumPoll() 
    throws TipcException {
    clientNamesNumPoll(TipcSvc.getSrv());
    }
            
   public static void clientOptionPoll(TipcSrv srv, String client, String opt) 
    throws TipcException {
    // The option name is appended as given, after the absolute client name.
    TipcMsg msg = buildPollMsg(srv, -449, client);
    msg.appendStr(opt);
    srv.send(msg);
    }
    
   public static void clientOptionPoll(String client, String opt) 
    throws TipcException {
    clientOptionPoll(TipcSvc.getSrv(), client, opt);
    }
    
   public static void clientSubjectPoll(TipcSrv srv, String client, String subj) 
    throws TipcException {
    // The subject is validated before any check or message creation, so a bad subject throws
    // TipcBadArgumentException and nothing is sent.
    if (!SubjectChecker.isValid(subj)) {
        throw new TipcBadArgumentException("bad subject "+subj);
    }
    TipcMsg msg = buildPollMsg(srv, -457, client);
    // Both fields are absolute: the client from buildPollMsg, the subject here.
    msg.appendStr(srv.makeSubjectAbsolute(subj));
    srv.send(msg);
    }
    
   public static void clientSubjectPoll(String client, String subj) 
    throws TipcException {
    clientSubjectPoll(TipcSvc.getSrv(), client, subj);
    }
        
   public static void clientSubjectExPoll(TipcSrv srv, String client, String subj) 
    throws TipcException {
    if (!SubjectChecker.isValid(subj)) {
        throw new TipcBadArgumentException("bad subject "+subj);
    }
    // Same checks and layout as clientSubjectPoll with a different message type code.
    TipcMsg msg = buildPollMsg(srv, -1503, client);
    msg.appendStr(srv.makeSubjectAbsolute(subj));
    srv.send(msg);
    }
    
   public static void clientSubjectExPoll(String client, String subj) 
    throws TipcException {
    clientSubjectExPoll(TipcSvc.getSrv(), client, subj);
    }
            
   public static void clientSubscribePoll(TipcSrv srv, String client) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -441, client));
    }   
   public static void clientSubscribePoll(String client) 
    throws TipcException {
    clientSubscribePoll(TipcSvc.getSrv(), client);
    }
        
   public static void clientSubscribeNumPoll(TipcSrv srv, String client) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -475, client));
    }
    
   public static void clientSubscribeNumPoll(String client) 
    throws TipcException {
    clientSubscribeNumPoll(TipcSvc.getSrv(), client);
    }
        
   public static void clientTimePoll(TipcSrv srv, String client) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -445, client));
    }
    
   public static void clientTimePoll(String client) 
    throws TipcException {
    clientTimePoll(TipcSvc.getSrv(), client);
    }
     
   public static void clientVersionPoll(TipcSrv srv, String client) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -491, client));
    }
    
   public static void clientVersionPoll(String client) 
    throws TipcException {
    clientVersionPoll(TipcSvc.getSrv(), client);
    }
        
   public static void projectNamesPoll(TipcSrv srv) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -431, null));
    }
    
   public static void projectNamesPoll() 
    throws TipcException {
    projectNamesPoll(TipcSvc.getSrv());
    }
            
   public static void serverBufferPoll(TipcSrv srv, String server, String client) 
    throws TipcException {
    // The server name is the first field and the client the second; both are made absolute.
    TipcMsg msg = buildPollMsg(srv, -463, server);
    msg.appendStr(srv.makeSubjectAbsolute(client));
    srv.send(msg);
    }
    
   public static void serverBufferPoll(String server, String client) 
    throws TipcException {
    serverBufferPoll(TipcSvc.getSrv(), server, client);
    }
    
   public static void serverConnPoll(TipcSrv srv) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -467, null));
    }
    
   public static void serverConnPoll() 
    throws TipcException {
    serverConnPoll(TipcSvc.getSrv());
    }
        
   public static void serverGeneralPoll(TipcSrv srv, String server) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -459, server));
    }
    
   public static void serverGeneralPoll(String server) 
    throws TipcException {
    serverGeneralPoll(TipcSvc.getSrv(), server);
    }
        
   public static void serverCpuPoll(TipcSrv srv, String server) 
    throws TipcException {
     srv.send(buildPollMsg(srv, -479, server));
    }
    
   /**
    * The argument, though named client, is forwarded as the server name.
    */
   public static void serverCpuPoll(String client) 
    throws TipcException {
    serverCpuPoll(TipcSvc.getSrv(), client);
    }
            
   public static void serverMsgTrafficPoll(TipcSrv srv, String server, 
                                           String client) 
    throws TipcException {
    // Same two-field layout as serverBufferPoll: absolute server, then absolute client.
    TipcMsg msg = buildPollMsg(srv, -471, server);
    msg.appendStr(srv.makeSubjectAbsolute(client));
    srv.send(msg);
    }
    
   public static void serverMsgTrafficPoll(String server, String client)
    throws TipcException {
    serverMsgTrafficPoll(TipcSvc.getSrv(), server, client);
    }
        
   public static void serverMsgTrafficExPoll(TipcSrv srv, String server, 
                                           String client) 
    throws TipcException {
    TipcMsg msg = buildPollMsg(srv, -1505, server);
    msg.appendStr(srv.makeSubjectAbsolute(client));
    srv.send(msg);
    }
    
   public static void serverMsgTrafficExPoll(String server, String client)
    throws TipcException {
    serverMsgTrafficExPoll(TipcSvc.getSrv(), server, client);
    }
        
   public static void serverNamesPoll(TipcSrv srv) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -435, null));
    }
    
   public static void serverNamesPoll() 
    throws TipcException {
    serverNamesPoll(TipcSvc.getSrv());
    }
    
   public static void serverOptionPoll(TipcSrv srv, String server, String s) 
    throws TipcException {
    // The option string is appended unchanged after the absolute server name.
    TipcMsg msg = buildPollMsg(srv, -465, server);
    msg.appendStr(s);
    srv.send(msg);
    }

   public static void serverOptionPoll(String server, String s) 
    throws TipcException {
    serverOptionPoll(TipcSvc.getSrv(), server, s);
    }

   public static void serverRoutePoll(TipcSrv srv, String server, String client) 
    throws TipcException {
    // Absolute server, then absolute client, as in the other two-name server polls.
    TipcMsg msg = buildPollMsg(srv, -469, server);
    msg.appendStr(srv.makeSubjectAbsolute(client));
    srv.send(msg);
    }
    
   public static void serverRoutePoll(String server, String client) 
    throws TipcException {
    serverRoutePoll(TipcSvc.getSrv(), server, client);
    }
    
   public static void serverTimePoll(TipcSrv srv, String server) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -461, server));
    }
    
   public static void serverTimePoll(String server) 
    throws TipcException {
    serverTimePoll(TipcSvc.getSrv(), server);
    }
        
   public static void serverStartTimePoll(TipcSrv srv, String server) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -495, server));
    }
    
   public static void serverStartTimePoll(String server) 
    throws TipcException {
    serverStartTimePoll(TipcSvc.getSrv(), server);
    }
    
   public static void serverVersionPoll(TipcSrv srv, String server) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -493, server));
    }
    
   public static void serverVersionPoll(String server) 
    throws TipcException {
    serverVersionPoll(TipcSvc.getSrv(), server);
    }
    
   public static void subjectNamesPoll(TipcSrv srv) 
    throws TipcException {
    srv.send(buildPollMsg(srv, -437, null));
    }
    
   public static void subjectNamesPoll() 
    throws TipcException {
    subjectNamesPoll(TipcSvc.getSrv());
    }   
        
   public static void subjectSubscribePoll(TipcSrv srv, String subj) 
    throws TipcException {
    // The validated subject travels in the dest slot, so it is the only field and is made absolute
    // by buildPollMsg.
    if (!SubjectChecker.isValid(subj)) {
        throw new TipcBadArgumentException("bad subject "+subj);
    }
    srv.send(buildPollMsg(srv, -439, subj));
    }
    
   public static void subjectSubscribePoll(String subj) 
    throws TipcException {
    subjectSubscribePoll(TipcSvc.getSrv(), subj);
    }   
    
   public static void setClientNamesWatch(TipcSrv srv, boolean a)
            throws TipcException {
        // Watches with no subject are keyed in the registry by a null subject and t.
        setWatch(srv, -402, a, null);
    }
   
   public static void setClientNamesWatch(boolean a)
            throws TipcException {
        setWatch(TipcSvc.getSrv(), -402, a, null);
    }
   
   public static void setClientTimeWatch(TipcSrv srv, String s, boolean a) 
                      throws TipcException {
       setWatch(srv, -412, a, s);
   }
   
   public static void setClientTimeWatch(String s, boolean a) 
                      throws TipcException {
       setWatch(TipcSvc.getSrv(), -412, a, s);
   }
    
   public static void setClientBufferWatch(TipcSrv srv, String s, boolean a) 
                      throws TipcException {
       setWatch(srv, -414, a, s);
   }
   
   public static void setClientBufferWatch(String s, boolean a) 
                      throws TipcException {
       setWatch(TipcSvc.getSrv(), -414, a, s);
   }
   
   public static void setClientCongestionWatch(TipcSrv srv, String s, boolean a, 
                      int hwm, int lwm) throws TipcException {

       // Accepted range is 0 <= lwm <= hwm. For example, hwm=100 with lwm=150 or lwm=-1 is
       // rejected, while lwm=hwm=50 passes.
       if ((lwm > hwm) || (lwm < 0)) {
           throw new TipcBadArgumentException("Low water "+lwm+
                " must be less than high water "+hwm+" and greater than 0.");
       }
       setCongestionWatch(srv, -486, a, s, hwm, lwm);

   }
   
   public static void setClientCongestionWatch(boolean a, String s, int hwm, int lwm) 
                      throws TipcException {
       // This overload takes the flag first and passes the watermarks straight on without the
       // range check above, so only the pairing affirm in setWatchImpl applies.
       setCongestionWatch(TipcSvc.getSrv(), -486, a, s, hwm, lwm);
   }

   public static synchronized void setClientMsgRecvWatch(TipcSrv srv, 
                                              String mt, String host, 
                                              boolean a) throws TipcException {
       // The message type name goes in the subject slot, so setWatchImpl makes it absolute like a
       // subject; host is the second string and is appended and keyed unchanged.
       setWatch(srv, -416, a, mt, host);
   }
   
   public static synchronized void setClientMsgRecvWatch(String mt, String host, 
                                              boolean a) throws TipcException {
       setWatch(TipcSvc.getSrv(), -416, a, mt, host);
   }

   public static synchronized void setClientMsgSendWatch(TipcSrv srv, String mt, 
                                              String host, boolean a) 
                      throws TipcException {
       // Same layout as setClientMsgRecvWatch under the send watch code.
       setWatch(srv, -418, a, mt, host);
   }
   
   public static synchronized void setClientMsgSendWatch(String mt, 
                                              String host, boolean a) 
                      throws TipcException {
       setWatch(TipcSvc.getSrv(), -418, a, mt, host);
   }
    
   public static void setClientSubscribeWatch(TipcSrv srv, String s, boolean a) 
                      throws TipcException {
       setWatch(srv, -410, a, s);
   }
    
   public static void setClientSubscribeWatch(String s, boolean a) 
                      throws TipcException {
       setWatch(TipcSvc.getSrv(), -410, a, s);
   }
    
   public static void setProjectNamesWatch(TipcSrv srv, boolean a) 
                      throws TipcException {
       setWatch(srv, -400, a, null);
   }
    
   public static void setProjectNamesWatch(boolean a) 
                      throws TipcException {
       setWatch(TipcSvc.getSrv(), -400, a, null);
   }
    
   public static void setServerConnWatch(TipcSrv srv, boolean a) 
                      throws TipcException {
       setWatch(srv, -420, a, null);
   }
    
   public static void setServerConnWatch(boolean a) 
                      throws TipcException {
       setWatch(TipcSvc.getSrv(), -420, a, null);
   }
    
   public static void setServerNamesWatch(TipcSrv srv, boolean a) 
                      throws TipcException {
       setWatch(srv, -404, a, null);
   }
    
   public static void setServerNamesWatch(boolean a) 
                      throws TipcException {
       setWatch(TipcSvc.getSrv(), -404, a, null);
   }
    
   public static void setSubjectNamesWatch(TipcSrv srv, boolean a) 
                      throws TipcException {
       setWatch(srv, -406, a, null);
   }
    
   public static void setSubjectNamesWatch(boolean a) 
                      throws TipcException {
       setWatch(TipcSvc.getSrv(), -406, a, null);
   }
       
   public static void setSubjectSubscribeWatch(TipcSrv srv, String s, boolean a) 
                      throws TipcException {
       // Both overloads validate the subject themselves before any connection access, so a bad
       // subject throws without touching the registry.
       if (!SubjectChecker.isValid(s)) {
           throw new TipcBadArgumentException("bad subject "+s);
       }
       setWatch(srv, -408, a, s);
   }
    
   public static void setSubjectSubscribeWatch(String s, boolean a) 
                      throws TipcException {
       if (!SubjectChecker.isValid(s)) {
           throw new TipcBadArgumentException("bad subject "+s);
       }
       setWatch(TipcSvc.getSrv(), -408, a, s);
   }
   
   public static void setServerCongestionWatch(TipcSrv srv, boolean a, String server, 
                 String client, int hwm, int lwm) throws TipcException {

       if ((lwm > hwm) || (lwm < 0)) {
           throw new TipcBadArgumentException("Low water "+lwm+
                " must be less than high water "+hwm+" and greater than 0.");
       }

       // setWatch refuses -482 and setCongestionWatch accepts only -486, so this call goes
       // straight to setWatchImpl. The server name takes the subject slot and becomes absolute,
       // and the client is appended raw as t.
       setWatchImpl(srv, -482, a, server, client, hwm, lwm);
   }
   
   public static void setServerCongestionWatch(boolean a, String server, 
                 String client, int hwm, int lwm) throws TipcException {

       // Unlike the overload above, this one does not check the watermark range before calling
       // setWatchImpl.
       setWatchImpl(TipcSvc.getSrv(), -482, a, server, client, hwm, lwm);
   }

   public static void setServerMaxClientLicensesWatch(TipcSrv srv, boolean a, 
               String subject) throws TipcException {
       // The four-argument setWatch here and the five-argument call with a null t below reach
       // setWatchImpl with the same arguments.
       setWatch(srv, -484, a, subject);
   }

   public static void setServerMaxClientLicensesWatch(boolean a, 
               String subject) throws TipcException {
       setWatch(TipcSvc.getSrv(), -484, 
                a, subject, null);
   }

   public static boolean getClientNamesWatch(TipcSrv srv)
                         throws TipcException {
       // Getters only read the TipcSrvImpl registry: no connection check runs and no message is
       // sent.
       return ((TipcSrvImpl)srv).hasWatch(-402, null, null);
   }

   public static boolean getClientTimeWatch(TipcSrv srv, String s) 
                      throws TipcException {
       // The subject is made absolute so that it matches the key setWatchImpl stored.
       return ((TipcSrvImpl)srv).hasSubjectWatch(-412, 
                                      srv.makeSubjectAbsolute(s));
   }
   
   public static boolean getClientBufferWatch(TipcSrv srv, String s) 
                      throws TipcException {
       return ((TipcSrvImpl)srv).hasSubjectWatch(-414, 
                                      srv.makeSubjectAbsolute(s));
   }
   
   public static boolean getClientCongestionWatch(TipcSrv srv, String s) 
                      throws TipcException {
       // Congestion watches are looked up by subject alone; the stored watermarks play no part in
       // the answer.
       return ((TipcSrvImpl)srv).hasSubjectWatch(-486, 
                                      srv.makeSubjectAbsolute(s));
   }
    
   public static boolean getClientMsgRecvWatch(TipcSrv srv, String s, String c) 
                      throws TipcException {
       // Only the first string is made absolute; the second is compared as given, matching how
       // setWatchImpl stored it.
       return ((TipcSrvImpl)srv).hasWatch(-416, 
                                      srv.makeSubjectAbsolute(s), c);
   }

   public static boolean getClientMsgSendWatch(TipcSrv srv, String s, String c) 
                      throws TipcException {
       return ((TipcSrvImpl)srv).hasWatch(-418, 
                                      srv.makeSubjectAbsolute(s), c);
   }

   public static boolean getClientSubscribeWatch(TipcSrv srv, String s) 
                      throws TipcException {
       return ((TipcSrvImpl)srv).hasSubjectWatch(-410, 
                                      srv.makeSubjectAbsolute(s));
   }
    
   public static boolean getProjectNamesWatch(TipcSrv srv) 
                      throws TipcException {
       // The cast selects the String overload of hasSubjectWatch for a null subject, the key used
       // by subject-less watches.
       return ((TipcSrvImpl)srv).hasSubjectWatch(-400, (String)null);
   }
    
   public static boolean getServerConnWatch(TipcSrv srv) 
                      throws TipcException {
       return ((TipcSrvImpl)srv).hasSubjectWatch(-420, (String)null);
   }
    
   public static boolean getServerNamesWatch(TipcSrv srv) 
                      throws TipcException {
       return ((TipcSrvImpl)srv).hasSubjectWatch(-404, (String)null);
   }
    
   public static boolean getSubjectNamesWatch(TipcSrv srv) 
                      throws TipcException {
       return ((TipcSrvImpl)srv).hasSubjectWatch(-406, (String)null);
   }
    
   public static boolean getSubjectSubscribeWatch(TipcSrv srv, String s) 
                      throws TipcException {
       // Validation runs before the registry lookup, so a bad subject throws rather than returning
       // false.
       if (!SubjectChecker.isValid(s)) {
           throw new TipcBadArgumentException("bad subject "+s);
       }
       return ((TipcSrvImpl)srv).hasSubjectWatch(-408, 
                  srv.makeSubjectAbsolute(s));
   }
   
   public static boolean getServerCongestionWatch(TipcSrv srv, String s, String c) 
                      throws TipcException {
       // Keyed like setServerCongestionWatch: absolute server plus the client string as given.
       return ((TipcSrvImpl)srv).hasWatch(-482, 
                   srv.makeSubjectAbsolute(s), c);
   }

   public static boolean getServerMaxClientLicensesWatch(TipcSrv srv, String s) 
                      throws TipcException {
       return ((TipcSrvImpl)srv).hasSubjectWatch(-484, 
                   srv.makeSubjectAbsolute(s));
   }


   /**
    * Getter overloads without a TipcSrv query the registry of TipcSvc.getSrv().
    */
   public static boolean getClientNamesWatch()
                         throws TipcException {
      return getClientNamesWatch(TipcSvc.getSrv());
   }

   public static boolean getClientTimeWatch(String s)
                         throws TipcException {
       return getClientTimeWatch(TipcSvc.getSrv(), s);
   }

   public static boolean getClientBufferWatch(String s)
                         throws TipcException {
       return getClientBufferWatch(TipcSvc.getSrv(), s);
   }

   public static boolean getClientCongestionWatch(String s)
                         throws TipcException {
       return getClientCongestionWatch(TipcSvc.getSrv(), s);
   }
    
   public static boolean getClientMsgRecvWatch(String s, String c)
                         throws TipcException {
       return getClientMsgRecvWatch(TipcSvc.getSrv(), s, c);
   }

   public static boolean getClientMsgSendWatch(String s, String c)
                         throws TipcException {
       return getClientMsgSendWatch(TipcSvc.getSrv(), s, c);
   }

   public static boolean getClientSubscribeWatch(String s)
                         throws TipcException {
       return getClientSubscribeWatch(TipcSvc.getSrv(), s);
   }

   public static boolean getProjectNamesWatch()
                         throws TipcException {
       return getProjectNamesWatch(TipcSvc.getSrv());
   }

   public static boolean getServerConnWatch()
                         throws TipcException {
       return getServerConnWatch(TipcSvc.getSrv());
   }

   public static boolean getServerNamesWatch()
                         throws TipcException {
       return getServerNamesWatch(TipcSvc.getSrv());
   }

   public static boolean getSubjectNamesWatch()
                         throws TipcException {
       return getSubjectNamesWatch(TipcSvc.getSrv());
   }

   public static boolean getSubjectSubscribeWatch(String s)
                         throws TipcException {
       return getSubjectSubscribeWatch(TipcSvc.getSrv(), s);
   }

   public static boolean getServerCongestionWatch(String s, String c)
                         throws TipcException {
       return getServerCongestionWatch(TipcSvc.getSrv(), s, c);
   }

   public static boolean getServerMaxClientLicensesWatch(String s)
                         throws TipcException {
       return getServerMaxClientLicensesWatch(TipcSvc.getSrv(), s);
   }

   /**
    * A null ident is ignored, and a TipcException from setting the option is swallowed, so callers
    * get no sign that the value was not stored.
    */
   public static synchronized void setIdentStr(String ident) {
       if (null != ident) {
           try {
               Tut.setOption("ss.monitor_ident", ident);
           } catch (TipcException e) {
           }
       }
   }
           
   /**
    * Returns the "ss.monitor_ident" option when it can be read; any TipcException from the lookup
    * yields "RTclient" instead.
    */
   public static String getIdentStr() {
       try {
           return Tut.getOptionStr("ss.monitor_ident");
       } catch (TipcException e) {
       }
       return "RTclient";
   }
   

}
