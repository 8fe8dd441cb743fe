package com.evtera;

/**
  Defines the Java-language interface to the message type data structure.

*/
public interface TipcMt
  extends TipcDefs
  {
    /**
      Destroys this message type.
      */
    public void destroy();

    /**
      Returns a <code>String</code> representing the
      grammar of this message type.

      @return A string representation of the message grammar.
      */
    public String getGrammar();

    /**
      Returns the name of this message type.

      @return The message type name
      */
    public String getName();

    /**
      Returns the number of this message type.

      @return The message type number.
      */
    public int getNum();

    /** Get default delivery mode for this message type.
	@return an int representing the delivery mode
	*/
    public int getDeliveryMode();

    /** Set default delivery mode for this message type.
     * @param enumerated_value the delivery mode
     */
    public void setDeliveryMode(int enumerated_value) throws TipcBadArgumentException ;
    
    /** Get default compression for this message type.
	@return true if this message type has compression on by default, false otherwise.
	*/
    public boolean getCompression();
    
    /** Sets default compression for this message type.
	@param value sets the compression for this message type to this value.
	*/
    public void setCompression(boolean value);
    
    /** Get default priority for this message type.
	@return a short representing the priority level
	*/
    public short getPriority();
    
    /** Sets default priority for this message type.
	@param value a short representing the priority
	*/
    public void setPriority(short value);
    
    /** Make default priority "unknown" for this message type.
	*/
    public void setPriorityUnknown();
    
    
    /** Get default user property for this message type.
	@return an int representing the user property value
	*/
    public int getUserProp();
    
    /** Sets default user property for this message type.
	@param value an int representing the user property value
	*/
    
    public void setUserProp(int value);
    
    /** Get default delivery timeout for this message type.
	@return a double representing the message delivery timeout
	*/
    public double getDeliveryTimeout();
    
    /** Sets default delivery timeout for this message type.
	@param value a double representing the message delivery timeout
	*/
    public void setDeliveryTimeout(double value)
      throws TipcBadArgumentException;

    /** Get default load balancing mode for this message type.
	@return an int representing the load balancing mode
	*/
    public int getLbMode();
    
    /** Sets default load balancing mode for this message type.
	@param value an int representing the load balancing mode
	*/
    public void setLbMode(int value)
      throws TipcBadArgumentException;
    
    /** Get default "local delivery" setting for this message type.
	@return true if only local delivery
	*/
    public boolean getLocalDelivery();
    
    /** Sets default "local delivery" setting for this message type.
	@param value true if local delivery only
	*/
    public void setLocalDelivery(boolean value);
    
    /**
     * Sets the key to be used for encryption and decryption.
     * @param key A byte array representing the key  
     */
    public boolean setKey(byte[] key)
	throws TipcException;
    

    /**
     * Sets an encryption function for this object. 
     * @param encFun The function to be registered.
     * @param param User param.
     * @throws TipcException
     */
    public boolean setEncryptFunc(TipcMsgEncryptFuncInterface encFun,
				  Object param) throws TipcException;
    
    /**
     * Gets the currently registered encryption function.
     */
    public Object getEncryptFunc();

    /**
     * Sets a decryption function for this object. 
     * @param decFun The function to be registered.
     * @param param User param.
     * @throws TipcException
     */
    public boolean setDecryptFunc(TipcMsgDecryptFuncInterface decFun,
				  Object param) throws TipcException;
    
    /**
     * Gets the currently registered decryption function.
     */
    public Object getDecryptFunc();


    /**
     * Built-in message type numbers are negative; getNum of a message type returns one of these
     * for the predefined types.
     */
    public final static int SERVER_STOP_RESULT = -3;
    public final static int SERVER_STOP_CALL = -4;
    public final static int DISCONNECT = -5;
    public final static int CONN_INIT = -10;
    public final static int GMD_ACK = -11;
    public final static int GMD_NACK = -12;
    public final static int GMD_FAILURE = -13;
    public final static int GMD_DELETE = -14;
    public final static int GMD_STATUS_RESULT = -15;
    public final static int GMD_STATUS_CALL = -16;
    public final static int KEEP_ALIVE_RESULT = -18;
    public final static int KEEP_ALIVE_CALL = -19;
    public final static int BOOLEAN_DATA = -20;
    public final static int ENUM_DATA = -21;
    public final static int NUMERIC_DATA = -22;
    public final static int STRING_DATA = -23;
    public final static int HISTORY_BOOLEAN_DATA = -24;
    public final static int HISTORY_ENUM_DATA = -25;
    public final static int HISTORY_NUMERIC_DATA = -26;
    public final static int HISTORY_STRING_DATA = -27;
    public final static int END_OF_FRAME = -28;
    public final static int TIME = -29;
    public final static int CONTROL = -30;
    public final static int VAR_VALUE_RESULT = -31;
    public final static int VAR_VALUE_CALL = -32;
    public final static int INFO = -40;
    public final static int ALERT = -41;
    public final static int CANCEL_ALERT = -42;
    public final static int WARNING = -43;
    public final static int CANCEL_WARNING = -44;
    public final static int OBJ_FG = -45;
    public final static int OBJ_BG = -46;
    public final static int VAR_FG = -47;
    public final static int VAR_BG = -48;
    public final static int POPUP = -49;
    public final static int POPDOWN = -50;
    public final static int VIEW_DATA = -51;
    public final static int OBJECT_DATA = -54;
    public final static int RULE_CREATE = -60;
    public final static int RULE_DESTROY = -61;
    public final static int SUBJECT_RETRIEVE = -73;
    public final static int CONNECT_RESULT = -74;
    public final static int CONNECT_CALL = -75;
    public final static int SUBJECT_SET_SUBSCRIBE = -76;
    public final static int GMD_INIT_RESULT = -77;
    public final static int GMD_INIT_CALL = -78;
    /**
     * ANY is a message type number in the same range as the others, so it must not be reused for a
     * specific type.
     */
    public final static int ANY = -79;
    /**
     * These carry the same meaning as CONNECT_RESULT and CONNECT_CALL under separate numbers; the
     * suffix is part of the name and is kept as is.
     */
    public final static int CONNECT_RESULT_74 = -80;
    public final static int CONNECT_CALL_74 = -81;
    public final static int CLIENT_CONNECT_RESULT = -82;
    public final static int CLIENT_CONNECT_CALL = -83;
    public final static int CLIENT_OPEN_RESULT = -84;
    public final static int CLIENT_OPEN_CALL = -85;
    public final static int CLIENT_AUTH_CHALLENGE_RESULT = -86;
    public final static int CLIENT_AUTH_CHALLENGE_CALL = -87;
    public final static int CLIENT_CLOSE_RESULT = -88;
    public final static int CLIENT_CLOSE_CALL = -89;

    /**
     * Batch subscribe types lie far outside the main negative block, so range checks over the
     * block above do not cover them.
     */
    public final static int BATCH_SUBJECT_SET_SUBSCRIBE_RESULT =
      -11600;
    public final static int BATCH_SUBJECT_SET_SUBSCRIBE = 
      -11601;
    
    
    /**
     * Marks the start of the monitoring block; it equals MON_PROJECT_NAMES_SET_WATCH, the first
     * type in that block.
     */
    public final static int T_MON_FIRST_MT = -400;
    /**
     * Start of the extended monitoring block; it equals MON_CLIENT_MSG_TYPE_EX_POLL_RESULT.
     */
    public final static int T_MON_EX_FIRST_MT = -1500;
    
    /**
     * Monitoring types run downward from -400 in pairs: a SET_WATCH or POLL_RESULT at the even
     * number followed by the STATUS or POLL_CALL one lower, e.g. -430 and -431.
     */
    public final static int MON_PROJECT_NAMES_SET_WATCH = -400;
    public final static int MON_PROJECT_NAMES_STATUS = -401;
    public final static int MON_CLIENT_NAMES_SET_WATCH = -402;
    public final static int MON_CLIENT_NAMES_STATUS = -403;
    public final static int MON_SERVER_NAMES_SET_WATCH = -404;
    public final static int MON_SERVER_NAMES_STATUS = -405;
    public final static int MON_SUBJECT_NAMES_SET_WATCH = -406;
    public final static int MON_SUBJECT_NAMES_STATUS = -407;
    public final static int MON_SUBJECT_SUBSCRIBE_SET_WATCH = -408;
    public final static int MON_SUBJECT_SUBSCRIBE_STATUS = -409;
    public final static int MON_CLIENT_SUBSCRIBE_SET_WATCH = -410;
    public final static int MON_CLIENT_SUBSCRIBE_STATUS = -411;
    public final static int MON_CLIENT_TIME_SET_WATCH = -412;
    public final static int MON_CLIENT_TIME_STATUS = -413;
    public final static int MON_CLIENT_BUFFER_SET_WATCH = -414;
    public final static int MON_CLIENT_BUFFER_STATUS = -415;
    public final static int MON_CLIENT_MSG_RECV_SET_WATCH = -416;
    public final static int MON_CLIENT_MSG_RECV_STATUS = -417;
    public final static int MON_CLIENT_MSG_SEND_SET_WATCH = -418;
    public final static int MON_CLIENT_MSG_SEND_STATUS = -419;
    public final static int MON_SERVER_CONN_SET_WATCH = -420;
    public final static int MON_SERVER_CONN_STATUS = -421;
    /**
     * The poll pairs restart at -430, leaving -422 to -429 unassigned between the watch and poll
     * groups.
     */
    public final static int MON_PROJECT_NAMES_POLL_RESULT = -430;
    public final static int MON_PROJECT_NAMES_POLL_CALL = -431;
    public final static int MON_CLIENT_NAMES_POLL_RESULT = -432;
    public final static int MON_CLIENT_NAMES_POLL_CALL = -433;
    public final static int MON_SERVER_NAMES_POLL_RESULT = -434;
    public final static int MON_SERVER_NAMES_POLL_CALL = -435;
    public final static int MON_SUBJECT_NAMES_POLL_RESULT = -436;
    public final static int MON_SUBJECT_NAMES_POLL_CALL = -437;
    public final static int MON_SUBJECT_SUBSCRIBE_POLL_RESULT = -438;
    public final static int MON_SUBJECT_SUBSCRIBE_POLL_CALL = -439;
    public final static int MON_CLIENT_SUBSCRIBE_POLL_RESULT = -440;
    public final static int MON_CLIENT_SUBSCRIBE_POLL_CALL = -441;
    public final static int MON_CLIENT_GENERAL_POLL_RESULT = -442;
    public final static int MON_CLIENT_GENERAL_POLL_CALL = -443;
    public final static int MON_CLIENT_TIME_POLL_RESULT = -444;
    public final static int MON_CLIENT_TIME_POLL_CALL = -445;
    public final static int MON_CLIENT_BUFFER_POLL_RESULT = -446;
    public final static int MON_CLIENT_BUFFER_POLL_CALL = -447;
    public final static int MON_CLIENT_OPTION_POLL_RESULT = -448;
    public final static int MON_CLIENT_OPTION_POLL_CALL = -449;
    public final static int MON_CLIENT_MSG_TYPE_POLL_RESULT = -450;
    public final static int MON_CLIENT_MSG_TYPE_POLL_CALL = -451;
    public final static int MON_CLIENT_CB_POLL_RESULT = -452;
    public final static int MON_CLIENT_CB_POLL_CALL = -453;
    public final static int MON_CLIENT_MSG_TRAFFIC_POLL_RESULT = -454;
    public final static int MON_CLIENT_MSG_TRAFFIC_POLL_CALL = -455;
    public final static int MON_CLIENT_SUBJECT_POLL_RESULT = -456;
    public final static int MON_CLIENT_SUBJECT_POLL_CALL = -457;
    public final static int MON_SERVER_GENERAL_POLL_RESULT = -458;
    public final static int MON_SERVER_GENERAL_POLL_CALL = -459;
    public final static int MON_SERVER_TIME_POLL_RESULT = -460;
    public final static int MON_SERVER_TIME_POLL_CALL = -461;
    public final static int MON_SERVER_BUFFER_POLL_RESULT = -462;
    public final static int MON_SERVER_BUFFER_POLL_CALL = -463;
    public final static int MON_SERVER_OPTION_POLL_RESULT = -464;
    public final static int MON_SERVER_OPTION_POLL_CALL = -465;
    public final static int MON_SERVER_CONN_POLL_RESULT = -466;
    public final static int MON_SERVER_CONN_POLL_CALL = -467;
    public final static int MON_SERVER_ROUTE_POLL_RESULT = -468;
    public final static int MON_SERVER_ROUTE_POLL_CALL = -469;
    public final static int MON_SERVER_MSG_TRAFFIC_POLL_RESULT = -470;
    public final static int MON_SERVER_MSG_TRAFFIC_POLL_CALL = -471;
    public final static int MON_CLIENT_NAMES_NUM_POLL_RESULT = -472;
    public final static int MON_CLIENT_NAMES_NUM_POLL_CALL = -473;
    public final static int MON_CLIENT_SUBSCRIBE_NUM_POLL_RESULT = -474;
    public final static int MON_CLIENT_SUBSCRIBE_NUM_POLL_CALL = -475;
    public final static int MON_CLIENT_CPU_POLL_RESULT = -476;
    public final static int MON_CLIENT_CPU_POLL_CALL = -477;
    public final static int MON_SERVER_CPU_POLL_RESULT = -478;
    public final static int MON_SERVER_CPU_POLL_CALL = -479;
    public final static int MON_CLIENT_INFO_POLL_RESULT = -480;
    public final static int MON_CLIENT_INFO_POLL_CALL = -481;
    public final static int MON_SERVER_CONGESTION_SET_WATCH = -482;
    public final static int MON_SERVER_CONGESTION_STATUS = -483;
    public final static int MON_SERVER_MAX_CLIENT_LICENSES_SET_WATCH = -484;
    public final static int MON_SERVER_MAX_CLIENT_LICENSES_STATUS = -485;
    public final static int MON_CLIENT_CONGESTION_SET_WATCH = -486;
    public final static int MON_CLIENT_CONGESTION_STATUS = -487;
    public final static int MON_EXT_POLL_RESULT = -488;
    public final static int MON_EXT_POLL_CALL = -489;

    // These have the SAME value as their respective MON_EXT_
    // poll call/result messages.

    public final static int MON_CLIENT_EXT_POLL_RESULT = -488;
    /**
     * Because these repeat -488 and -489, a switch over type numbers cannot list both names as
     * separate cases.
     */
    public final static int MON_CLIENT_EXT_POLL_CALL = -489;

    public final static int MON_CLIENT_VERSION_POLL_RESULT = -490;
    public final static int MON_CLIENT_VERSION_POLL_CALL = -491;
    public final static int MON_SERVER_VERSION_POLL_RESULT = -492;
    public final static int MON_SERVER_VERSION_POLL_CALL = -493;
    public final static int MON_SERVER_START_TIME_POLL_RESULT = -494;
    public final static int MON_SERVER_START_TIME_POLL_CALL = -495;

    /**
     * Extended poll types follow the same even result, odd call pairing as the main monitoring
     * block, starting at -1500.
     */
    public final static int MON_CLIENT_MSG_TYPE_EX_POLL_RESULT = -1500;
    public final static int MON_CLIENT_MSG_TYPE_EX_POLL_CALL = -1501;
    public final static int MON_CLIENT_SUBJECT_EX_POLL_RESULT = -1502;
    public final static int MON_CLIENT_SUBJECT_EX_POLL_CALL = -1503;
    public final static int MON_SERVER_MSG_TRAFFIC_EX_POLL_RESULT = -1504;
    public final static int MON_SERVER_MSG_TRAFFIC_EX_POLL_CALL = -1505;

    public final static int ENCRYPT = -900;

    /**
     * The JMS types occupy consecutive numbers from -910 down to -914.
     */
    public final static int JMS_STREAM = -910;
    public final static int JMS_MAP = -911;
    public final static int JMS_TEXT = -912;
    public final static int JMS_OBJECT = -913;
    public final static int JMS_BYTES = -914;
    
    /**
     * Marks the start of the DBI block and equals DBI_ADAPTER_REQUEST, its first type.
     */
    public final static int T_MT_DBI_START = -11100;

    public final static int DBI_ADAPTER_REQUEST = -11100;
    public final static int DBI_ADAPTER_REPLY = -11101;



  }
