package com.evtera;

/**
  * The TipcSvc class provides factory methods for EvteRa objects.
  *
  */

public class TipcSvc
{
  /** shared lock object */
  final static Object lock = new Object();

  /** singleton TipcSrv */
  private static TipcSrvImpl srv = null;

  /**
    * See <code>TipcMt</code>.
    */
  public static TipcMt createMt(String name, int num, String xstr)
      throws TipcException
  {
    return new TipcMtImpl(name, num, xstr);
  } // createMt()

  /**
    * See <code>TipcMt</code>.
    */
  public static TipcMt lookupMt(String name)
  {
    return TipcMtImpl.findByName(name);
  } // lookupMt()

  /**
    * See <code>TipcMt</code>.
    */
  public static TipcMt lookupMt(int num)
  {
    return TipcMtImpl.findByNum(num);
  } // lookupMt()


  /**
    * See <code>TipcMsg</code>.
    */
  public static TipcMsg createMsg(TipcMt mt)
  {
    // Unknown message type numbers from lookupMt end up here and give null, not an exception.
    if (null == mt) {
      return(null);
    }
    return new TipcMsgImpl(mt);
  } // createMsg()

  /**
    * See <code>TipcMsg</code>.
    */
  public static TipcMsg createMsg(int num)
  {
    return createMsg(TipcSvc.lookupMt(num));
  } // createMsg()

  /**
    * See <code>TipcMsg</code>.
    */
  public static TipcMsg createMsg(byte[] protoBuf, int dataEncoding)
      throws TipcException
  {
    return(new TipcMsgImpl(protoBuf, dataEncoding));
  } // createMsg()

  /**
    * See <code>TipcMsg</code>.
    */
  public static TipcMsg createMsg(byte[] protoBuf, int off, int len, 
      int protocolId, int dataEncoding)
      throws TipcException
  {
    return(new TipcMsgImpl(protoBuf, off, len, protocolId, 
	  dataEncoding));
  } // createMsg()

  /**
    * See <code>TipcConnClient</code>.
    */
  public static TipcConnClient createConnClient(String cn)
      throws TipcException
  {
    return(new TipcConnClientImpl(cn));
  } // createConnClient()

  /**
    * See <code>TipcConnServer</code>.
    */
  public static TipcConnServer createConnServer(String cn)
      throws TipcException
  {
    return(new TipcConnServerImpl(cn));
  } // createConnServer()

  /**
    * See <code>TipcSrv</code>.
    */
  public static TipcSrv createSrv()
  {
    TipcSrvImpl newSrv;
    TipcProperties oldProps, newProps;

    // Create a new TipcProperties group and add it
    // to the chain of options.

    oldProps = Tut.getProperties();
    // Each new server gets its own property layer over the shared properties, so its settings do
    // not change the global ones.
    newProps = new TipcProperties(oldProps);

    newSrv = new TipcSrvImpl(newProps);

    // Truncates the millisecond clock to int, so the local pid is a time-based number, not the
    // operating system process id.
    newSrv.setLocalPid((int) System.currentTimeMillis());

    try {
      // Failures setting these two options are ignored and the server is still returned.
      newSrv.setOption("ss.unique_subject",
	  Tut.createUniqueSubject(newSrv.getLocalPid()));
    
      String gidOpt;
    
      // Dashes in the GUID text are changed to underscores and prefixed with "cn".
      gidOpt = "cn" + Tut.guidToStr(Tut.createGuid(), 0).replace('-', 
	  '_');
      newSrv.setOption("ss.connection_name", gidOpt);
    } catch (TipcException e)
    {
    }
    return newSrv;
  } // createSrv()

  /**
    * See <code>TipcSrv</code>.
    *
    * Returns the shared TipcSrv, creating it on first use.
    *
    */
  public synchronized static TipcSrv getSrv()
  {
    // Built directly on the shared properties, unlike createSrv, so options set on it change the
    // global properties.
    if (null == TipcSvc.srv) {
      TipcSvc.srv = new TipcSrvImpl(Tut.getProperties());
    }
    return(TipcSvc.srv);
  } // getSrv()

  /**
    * Checks whether string is valid literal subject or pattern.
    *
    * @param subject the subject to check
    */
  public static boolean validSubject(String subject)
  {
    return(SubjectChecker.isValid(subject));
  } // validSubject()

  /**
    * Checks whether subject matches subscription pattern.
    */
  public static boolean matchSubjects(String subject, String pattern)
  {
    return(SubjectChecker.match(subject, pattern));
  } // matchSubjects()

  /**
    * Create a subject table: SubjectTable2Impl if
    * Tut.isJavaVersionAtLeast(1, 2), else SubjectTableImpl.
    */
  protected static SubjectTable createSubjectTable()
  {
    if (Tut.isJavaVersionAtLeast(1, 2)) {
      return(new SubjectTable2Impl());
    }
    return(new SubjectTableImpl());
  } // createSubjectTable()

  /**
    * Create a string hash table: HashMapImpl if
    * Tut.isJavaVersionAtLeast(1, 2), else HashTableImpl.
    */
  protected static StringHash createStringHash()
  {
    if (Tut.isJavaVersionAtLeast(1, 2)) {
      return(new HashMapImpl());
    }
    return(new HashTableImpl());
  } // createStringHash()

  /**
    * Make a subject name absolute (if needed).
    */
  public static String makeSubjectAbsolute(String subj)
  {
    return(SubjectChecker.makeAbsolute(subj));
  } // makeSubjectAbsolute()

} // class TipcSvc
