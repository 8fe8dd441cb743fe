package com.evtera;

/**
 * TipcCache - client access to a SmartCache server: message requests,
 * durable subscriptions and GMD sessions.
 */
public class TipcCache
{
    private final float version = 1.1f;
    private SmartCacheMsgTypes msgTypes = new SmartCacheMsgTypes();
    /**
     * These message instances are reused for every call. Each call clears their fields before
     * filling them.
     */
    private TipcMsg requestMsg = TipcSvc.createMsg(-10051);
    private TipcMsg responseMsg = TipcSvc.createMsg(-10050);
    private TipcMsg requestStartMsg = TipcSvc.createMsg(-10052);
    private TipcMsg requestStopMsg = TipcSvc.createMsg(-10053);
    private TipcMsg configMsg = TipcSvc.createMsg(-10067);
    private TipcMsg gmdAckMsg = TipcSvc.createMsg(-10054);
    private TipcMsg gmdInitMsg = TipcSvc.createMsg(-10055);
    private TipcMsg gmdFinishMsg = TipcSvc.createMsg(-10056);
    private TipcMsg gmdFlushMsg = TipcSvc.createMsg(-10057);
    private TipcSrv srv = TipcSvc.getSrv();
    private TipcCb readCb = null;

    /**
       * Constructor - creates the SmartCache options with their default values
       */

    public TipcCache()
    {
     try {
            String sSubject = "/smartcache";
            String sTimeout = "10.0";

            // Throws if the options already exist. That aborts initOptions and is only printed.
            Tut.createOption("smartcache.request_subject", sSubject);
            Tut.createOption("smartcache.request_timeout", sTimeout);

            // now that we created options,  call initOptions to create the rest
            initOptions();

     } catch(TipcException e) {
          System.out.println("Exception encountered while initializing");
          e.printStackTrace();
      }
    }

    /**
     * Constructor - uses the given server and sets the request subject and timeout
     * @param the_srv TipcSrv
     * @param sSubject String
     * @param sTimeout String
     */
    public TipcCache(TipcSrv the_srv, String sSubject, String sTimeout)
    {
     try {
            srv = the_srv;
            try {
              // If the options already exist, initOptions is skipped. The setOption calls below
              // still apply the given subject and timeout.
              Tut.createOption("smartcache.request_subject", sSubject);
              Tut.createOption("smartcache.request_timeout", sTimeout);
              // now that we created options,  call initOptions to create the rest
              initOptions();
            } catch (TipcAlreadyExistsException e)
            {
              // already exists means it is OK
            }

            srv.setOption("smartcache.request_subject", sSubject);
            srv.setOption("smartcache.request_timeout", sTimeout);

     } catch(TipcException e) {
          System.out.println("Exception encountered while initializing");
          e.printStackTrace();
      }
    }

  /* this will init all the required options
     * except smartcache.request_subject and smartcache.request_timeout,
     * since these options are defined in the constructor.
     */
   private void initOptions() throws TipcException
   {
     Tut.createOption("smartcache.use_config_server", "false");

     Tut.createOption("smartcache.lb_mode", "LB_ROUND_ROBIN");

     Tut.createOption("smartcache.mtd_file_name", "mtd.cm");

     Tut.createOption("smartcache.config_server_lcn", "tcp:_node:5201");

     Tut.createOption("smartcache.config_server_name", "/configserver");
   }

  public float getVersion()
  {
    return version;
  }

  /**
   * requestMsgs - asks the cache server to send all cached messages matching
   *  sCcl to this client.
   * @param sCcl String
   * @throws TipcException
   */
  public void requestMsgs(String sCcl) throws TipcException
  {
      // calls requestMsgs with max_count "-1" indicating all messages
      // and timeout "-1" indicating no timeout -- wait indefinitely
      requestMsgs(sCcl, -1, -1);
  }

  /**
   * requestMsgs - asks the cache server to send all cached messages matching
   *  sCcl to this client, up to max_count.
   * @param sCcl String
   * @param iMaxCount int
   * @throws TipcException
   */
  public void requestMsgs(String sCcl, int iMaxCount) throws TipcException
  {
      // calls requestMsgs with timeout "-1" indicating no timeout -- wait indefinitely
      requestMsgs(sCcl, iMaxCount, -1);
  }

   /**
   * requestMsgs - asks the cache server to send all cached messages matching
   *  sCcl to this client until dTimeout.
   * @param sCcl String
   * @param dTimeout double
   * @throws TipcException
   */
  public void requestMsgs(String sCcl, double dTimeout) throws TipcException
  {
      // calls requestMsgs with max_count "-1" indicating all messages
      requestMsgs(sCcl, -1, dTimeout);
  }

  private int getLbMode()
  {
    // An unknown lb_mode string, or a failure to read the option, falls back to round robin (1).
    int iMode = 1;

    try {
      String tmpStr;
      tmpStr = srv.getOptionStr("smartcache.lb_mode");


      if(tmpStr.equalsIgnoreCase("LB_ROUND_ROBIN")) {
              iMode = 1;
      }
      else if(tmpStr.equalsIgnoreCase("LB_WEIGHTED")) {
              iMode = 2;
      }
      else if(tmpStr.equalsIgnoreCase("LB_SORTED")) {
              iMode = 3;
      }

    } catch(TipcException e){
        iMode = 1;
    }
    return iMode;
  }

  public TipcMsg requestMsgsRpc(String sCcl, int iMaxCount, double dTimeout)
      throws TipcException
  {
    // clear the properties of the message instance
    requestMsg.setNumFields(0);

    // now start filling in the data in the message instance
    requestMsg.setDest(srv.getOptionStr("smartcache.request_subject"));
    // the request is load balanced among all subscribers of the request subject,
    // according to the smartcache.lb_mode option
    requestMsg.setLbMode(getLbMode());
    // The cache server reads the fields in this order: CCL, max count, timeout.
    requestMsg.appendStr(sCcl);
    requestMsg.appendInt4(iMaxCount);
    requestMsg.appendReal8(dTimeout);

      srv.send(requestMsg);
      srv.flush();

      // wait for the response message, up to smartcache.request_timeout
      TipcMt tmptm = TipcSvc.lookupMt(-10050);
      // The wait is bounded by smartcache.request_timeout, not by dTimeout, which is only sent to
      // the server. requestMsgs treats a null result as no answer.
      TipcMsg response = srv.searchType(srv.getOptionDouble("smartcache.request_timeout"),
                                        tmptm);

      return response;
  }

  /**
   * requestMsgs - asks the cache server to send all cached messages matching
   *  sCcl to this client, up to max_count, until dTimeout
   * @param sCcl String
   * @param iMaxCount int
   * @param dTimeout double
   * @throws TipcException
   */
  public void requestMsgs(String sCcl, int iMaxCount, double dTimeout)
      throws TipcException
  {
    // This local variable hides the responseMsg field.
    TipcMsg responseMsg = requestMsgsRpc(sCcl, iMaxCount, dTimeout);
    if (responseMsg != (TipcMsg)null)
    {
      // Each field of the response is a nested message, and each one is passed to srv.process.
      int iMax = responseMsg.getNumFields();

      for( int i = 0 ; i < iMax; i++) {

          TipcMsg internalMsg = responseMsg.nextMsg();

          // process 'internal' message!

          srv.process(internalMsg);

      }
    } else {
      // cache did not respond!
      throw new TipcException("Unable to contact SmartCache");
    }
  }

  /**
   * requestStart - durable subscription using given Cache Command Language (CCL) sCcl
   * @param sCcl String
   */
  public void requestStart(String sCcl)
  {
    requestStart(sCcl, -1, -1);
  }

  /**
   * requestStart - durable subscription using given Cache Command Language (CCL) sCcl
   * until dTimeout
   * @param sCcl String
   * @param dTimeout double
   */
  public void requestStart(String sCcl, double dTimeout)
  {
    requestStart(sCcl, -1, dTimeout);
  }

  /**
   * requestStart - durable subscription using given Cache Command Language (CCL) sCcl
   * up to iMaxCount
   * @param sCcl String
   * @param iMaxCount int
   */
  public void requestStart(String sCcl, int iMaxCount)
  {
    requestStart(sCcl, iMaxCount, -1);
  }

  /**
   * requestStart - durable subscription using given Cache Command Language (CCL) sCcl
   * up to iMaxCount, until dTimeout
   * @param sCcl String
   * @param iMaxCount int
   * @param dTimeout double
   */
  public void requestStart(String sCcl, int iMaxCount, double dTimeout)
  {

    try {
      // clear the properties of the message instance
      requestStartMsg.setNumFields(0);

      // now start filling in the data in the message instance
      requestStartMsg.setDest(srv.getOptionStr("smartcache.request_subject"));
      // Same field order as requestMsgsRpc: CCL, max count, timeout.
      requestStartMsg.appendStr(sCcl);
      requestStartMsg.appendInt4(iMaxCount);
      requestStartMsg.appendReal8(dTimeout);

      srv.send(requestStartMsg);
      srv.flush();

    } catch (TipcException e)
    {
      System.out.println("exception caught");
      e.printStackTrace();
    }
  }

  /**
   * requestStop - remove the durable subscription  corresponding to the given
   * CCL specified by sCcl
   * @param sCcl String
   */
  public void requestStop(String sCcl)
  {
     try {

       // clear the properties of the message instance
       requestStopMsg.setNumFields(0);

       requestStopMsg.setDest(srv.getOptionStr("smartcache.request_subject"));
       requestStopMsg.appendStr(sCcl);

       // send the string
       srv.send(requestStopMsg);
       srv.flush();

    } catch (TipcException e)
    {
      System.out.println("exception caught");
      e.printStackTrace();
    }
  }

  public void GMDInit(String sGmdSession)
  {
    try {

      String sGmdAckSub = srv.getOptionStr("ss.unique_subject");

      gmdAckCb gmdAckCb1 = new gmdAckCb();

      // Any earlier ack callback is removed, so this instance keeps at most one.
      if(null != readCb)
      {
          srv.removeReadCb(readCb);
      }
      // The argument becomes the ack destination in gmdAckCb.read.
      readCb = srv.addReadCb(gmdAckCb1, TipcMt.GMD_ACK, sGmdAckSub);

      gmdInitMsg.setDest(sGmdSession);
      gmdInitMsg.setNumFields(0);
      gmdInitMsg.setCurrent(0);
      gmdInitMsg.appendStr(sGmdAckSub);

      srv.send(gmdInitMsg);

    } catch (TipcException e)
    {
      System.out.println("exception caught in smartCache");
      e.printStackTrace();
    }
  }
  public void GMDFinish(String sGmdSession)
  {
    try {
      String sGmdAckSub = srv.getOptionStr("ss.unique_subject");

      // readCb is not cleared, so a later GMDInit removes it once more before adding a new one.
      if(null != readCb)
      {
          srv.removeReadCb(readCb);
      }
      gmdFinishMsg.setDest(sGmdSession);
      gmdFinishMsg.setNumFields(0);
      gmdFinishMsg.setCurrent(0);
      gmdFinishMsg.appendStr(sGmdAckSub);



      // send the string
      srv.send(gmdFinishMsg);

    } catch (TipcException e)
    {
      System.out.println("exception caught in smartCache");
      e.printStackTrace();
    }
  }

  public void GMDFlush(String sUserNDE,
                       String sGmdAckSub,
                       String sGmdSession)
  {
    try
    {
      gmdFlushMsg.setDest(sGmdSession);
      gmdFlushMsg.setNumFields(0);
      gmdFlushMsg.setCurrent(0);
      gmdFlushMsg.appendStr(sUserNDE);
      gmdFlushMsg.appendStr(sGmdAckSub);
      srv.send(gmdFlushMsg);
    } catch (TipcException e)
    {
      System.out.println("exception caught in smartCache");
      e.printStackTrace();
    }
  }

  static TipcMsg getGmdAckMsg(TipcCache tr)
  {
        return tr.gmdAckMsg;
  }

  static TipcSrv getSrv(TipcCache tr)
  {
      return tr.srv;
  }

  // gmdAckCb - answers each received GMD message with an ack to the subject given as argument
  public class gmdAckCb implements TipcReadCb
  {
        public gmdAckCb()
        {
        }

        public void read(TipcMsg tm, Object obj)
        {
          try {

                String destSub  = tm.getDest();

                // Rewinds so the first int4 field is read as the sequence number, whatever was
                // read before.
                tm.setCurrent(0);

                int seqno = tm.nextInt4();

                // The shared gmdAckMsg is refilled on each call. The ack carries the original
                // destination and the sequence number.
                getGmdAckMsg(TipcCache.this).setDest((String)obj);
                getGmdAckMsg(TipcCache.this).setNumFields(0);
                getGmdAckMsg(TipcCache.this).setCurrent(0);
                getGmdAckMsg(TipcCache.this).appendStr(destSub);
                getGmdAckMsg(TipcCache.this).appendInt4(seqno);

                getSrv(TipcCache.this).send(getGmdAckMsg(TipcCache.this));
            } catch (TipcException e)
              {
                System.out.println("exception caught in smartCache");
                e.printStackTrace();
              }
        }
  }

}
