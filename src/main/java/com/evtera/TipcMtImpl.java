package com.evtera;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Registry of message types, each indexed by number and by name in two static tables. A number or
 * name can be held by only one live instance at a time.
 */
class TipcMtImpl implements TipcMt{
    
    static Dictionary   numToType,
                        nameToType;
    /**
     * Created lazily by initKeyEntries on the first setKey. It stays null until then, so every
     * reader must test for null.
     */
    static Hashtable keyEntries = null;
    
    /**
     * Source of the suffix for generated names. It only advances when a type is built with a null
     * name and its number is free.
     */
    static int unnamedCount = 0;
    /**
     * Set only after the standard types are registered. Constructors that run during registration
     * still see false and call init again.
     */
    static boolean initialized = false;
    
    String name,
           grammar;
    Integer num;
    byte deliveryMode;
    short priority;
    boolean compression;
    /**
     * Starts at -1.0, which setDeliveryTimeout can never store because it rejects negatives. The
     * messages of this type, and the connection's guaranteed delivery, read -1 as never set.
     */
    double deliveryTimeout;
    byte lbMode;
    boolean localDelivery;
    int userProp;
    
    
    TipcMtImpl(String name, int num, String grammar) throws TipcAlreadyExistsException
    {
        // Ensures the standard types are registered before any number or name check, so user types
        // cannot take a reserved number or name.
        if (!initialized)
        {
            init();
        }
        // A null grammar is stored as a single space, so the constructor never leaves grammar
        // null.
        if (null == grammar)
        {   
            this.grammar = new String(" ");  
        } else {
        	
        	this.grammar = new String(grammar);
        }
        // The number is checked before the name. On a clash the constructor throws before the
        // counter advances or anything is registered.
        if (findByNum(num) != null)
        {
            throw new TipcAlreadyExistsException("a message type using number " + num + " already exists");
        } 
        this.num = new Integer(num);
        // A null name becomes "unknown_mt_" plus the counter, for example "unknown_mt_0" and then
        // "unknown_mt_1". A generated name that a type already uses is skipped.
        if (null == name)
        {   
            do {
                this.name = new String("unknown_mt_" + unnamedCount++);
            } while (null != findByName(this.name));
        } else {
            if (null == findByName(name) ) {
                this.name = new String(name);
            } else {
                throw new TipcAlreadyExistsException("a message type using name \"" + name + "\" already exists");
            }
        }
        deliveryMode = 0;
        priority = 0;
        userProp = 0;
        compression = false;
        deliveryTimeout = -1.0;
        lbMode = 0;
        // Registration is the last step, so a constructor that throws leaves both tables
        // unchanged.
        numToType.put(this.num, this);
        nameToType.put(this.name, this);
    }
    
    /**
     * Unregisters the type so its number and name can be reused. Any key entry stored under the
     * number is left in keyEntries, and a later type with the same number will see it.
     */
    public void destroy()
    {
        numToType.remove(num);
        nameToType.remove(name);
    }

    public int getDeliveryMode()
    {
        return (int)deliveryMode;
    }

    public String getGrammar()
    {   
        // The constructor never stores a null grammar, so this branch is reached only if the field
        // is nulled after construction.
        if (grammar == null) 
        {   return "<verbose>"; 
        } else {
            return grammar;
        }
    }

    public String getName()
    {
        return name;
    }

    public int getNum()
    {
        return num.intValue();
    }

    public short getPriority()
    {
        return priority;
    }

    public int getUserProp()
    {
        return userProp;
    }

    public boolean getCompression()
    {
        return compression;
    }

    public double getDeliveryTimeout()
    {
        return deliveryTimeout;
    }


    public int getLbMode()
    {
        return lbMode;
    }

    public boolean getLocalDelivery()
    {
        return localDelivery;
    }


    /**
     * Accepts only 0 to 3, which always fit in the byte field.
     */
    public void setDeliveryMode(int mode) throws TipcBadArgumentException
    {
        switch (mode)
        {
        case 0:
        case 1:
        case 2:
        case 3:
            deliveryMode = (byte)mode;
            break;
        default:
            throw new TipcBadArgumentException("invalid delivery mode");
        }
    }

    public void setPriority(short priority)
    {
        this.priority = priority;
    }

    /**
     * Stores -1. setPriority also accepts -1, so the two cannot be told apart after the fact.
     */
    public void setPriorityUnknown()
    {
	this.priority = -1;
    }

    public void setUserProp(int userProp)
    {
        this.userProp = userProp;
    }

    public void setCompression(boolean compression)
    {
        this.compression = compression;
    }

    public void setDeliveryTimeout(double deliveryTimeout) throws TipcBadArgumentException
    {
        // Zero is accepted. NaN also passes, because the comparison with NaN is false.
        if (deliveryTimeout < 0.0)
        {
            throw new TipcBadArgumentException("invalid delivery timeout");
        }
        this.deliveryTimeout = deliveryTimeout;
    }

    /**
     * Same 0 to 3 range and byte storage as the delivery mode.
     */
    public void setLbMode(int lbMode) throws TipcBadArgumentException
    {
        switch (lbMode)
        {
        case 0:
        case 1:
        case 2:
        case 3:
            this.lbMode = (byte)lbMode;
            break;
        default:
            throw new TipcBadArgumentException("invalid lb mode");
        } 
    }

    public void setLocalDelivery(boolean doUse)
    {
        localDelivery = doUse; 
    }


    /**
     * Hashtable rejects null keys, so a null name throws NullPointerException here. The
     * constructor handles a null name before it calls this method.
     */
    static TipcMt findByName(String name)
    {
        if (!initialized)
        {
           init();
        }
        return (TipcMt)nameToType.get(name);
    }

    static TipcMt findByNum(int num)
    {
        if (!initialized)
        {
           init();
        }
        return (TipcMt)numToType.get(new Integer(num));
    }

    /**
     * Tests the tables rather than the flag. The tables are assigned before registerStandardTypes
     * runs, so each nested call made by a constructor (reentrant on the same lock) sees them and
     * returns without registering twice.
     */
    static synchronized void init()
    {
        if (numToType == null)
        {
	    numToType = new Hashtable();
	    nameToType = new Hashtable();
	    registerStandardTypes();
            initialized = true;
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one table.
     */
    static synchronized void initKeyEntries()
    {
	if (keyEntries == null)
	    {
		keyEntries = new Hashtable();
	    } 
    }

    /**
     * Locks on this instance, not on the class, so it is not serialized with initKeyEntries.
     */
    synchronized boolean isKeyEntriesMissing()
    {
	boolean rc=true;
	if (null!=keyEntries) 
	    {
		rc=false;
	    } 
	return rc;
    }

    // returns a copy of the key with 13 added to each byte
    byte[] addOffset(byte[] rawKey)
    {
	byte[] rawKey2;
	// Copies the key by round-tripping it through a String. The loop is bounded by the input
	// length.
	rawKey2 = new String(rawKey).getBytes();
	int len=rawKey.length;
	for (int i=0; i<len; i++)
	    {
		// Byte arithmetic wraps. For example 65 becomes 78, and 250 (stored as -6) becomes 7.
		// removeOffset undoes this exactly.
		rawKey2[i] += 13;
	    } 
	return rawKey2;
    }

    // returns a copy of the key with 13 subtracted from each byte
    byte[] removeOffset(byte[] rawKey)
    {
	byte[] rawKey2;
	rawKey2 = new String(rawKey).getBytes();
	int len=rawKey.length;
	for (int i=0; i<len; i++)
	    {
		// The inverse of addOffset. For example 78 becomes 65 and 7 becomes -6 (250 unsigned).
		rawKey2[i] -= 13;
	    }
	return rawKey2;
    }


    /**
* Stores a key for this mt. The key is kept with an offset added to each byte.
* Passing null clears a stored key.
* 
 @param key the key bytes, or null for no key
* @return boolean: always true
* @exception TipcException: If the same key is already stored, or null is passed
          while no key is stored.
    */
    public boolean setKey(byte[] key) throws TipcException
    {
	KeyEntry kentry;

	kentry = null;
	if (keyEntries == null)
	    {
		initKeyEntries();
	    }
	
	// Key entries are keyed by type number, not by instance.
	kentry = (KeyEntry)keyEntries.get(new Integer(this.getNum()));
	if (null != kentry)
	    {
		if (null != key)
		    {
			// When a key is already stored, the same key (compared after removing the offset) is
			// rejected. A different key leaves the stored key unchanged and still returns true.
			if (null != kentry.key)
			    {
				//check the key for a match
				byte[] rcv_key = removeOffset(kentry.key);
				if (new String(rcv_key).equals(new String(key)))
				    {
					throw new TipcAlreadyExistsException("a key already exists for this mt");
				    } 
			    }
			else 
			    {
				// The entry exists but its key was cleared earlier, so the new key is stored with
				// the offset added.
				kentry.key = new byte[key.length];
				System.arraycopy(addOffset(key), 0, kentry.key, 0, key.length);
				keyEntries.put(new Integer(this.getNum()), kentry);
			    }
		    }
		else // if no key is provided
		    {
			// Clearing is refused when there is nothing to clear.
			if (null == kentry.key)
			    {
				throw new TipcAlreadyExistsException("a key already exists for this mt");
			    }
			else 
			    {
				kentry.key = null;
				keyEntries.put(new Integer(this.getNum()), kentry);
			    }
		    }
	    }
	else //we don't have a key yet
	    {
		// The first call for this number creates the entry and its function objects. A null key is
		// allowed here and creates an entry with no key.
		kentry = new KeyEntry();
		if (null == key)
		    {
			kentry.key = null;
		    }
		else 
		    {kentry.key = new byte[key.length];
		    System.arraycopy(addOffset(key), 0, kentry.key, 0, key.length);}
		EncryptFunc ef = new EncryptFunc();
		DecryptFunc df = new DecryptFunc();
		kentry.encryptFunc = ef;
		kentry.decryptFunc = df;
		keyEntries.put(new Integer(this.getNum()), kentry);
	    } 
	return true;
    }

    KeyEntry getKeyEntry()
    {
	KeyEntry key = null;
	// Returns null when no key was ever set for any type, and also when none was set for this
	// number.
	if (null == keyEntries)
	    {
		key = null;
	    } 
	else 
	    {
		Integer num = new Integer(this.getNum());
		key = (KeyEntry)keyEntries.get(num);
	    }
	return key;
    }
    
    /**
* Setting an encrypt function callback is not supported.
* 
 @param f This parameter can be any object that implements
          the TipcMsgEncryptFuncInterface interface. 
* @param userData This parameter can be any Java object.
* @exception TipcAccessDeniedException: Always throws this exception.
    */
    public boolean setEncryptFunc(TipcMsgEncryptFuncInterface f, Object userData) throws TipcException
    {
	// This method always throws. The only function objects are the placeholders that setKey
	// installs.
	throw new TipcAccessDeniedException("setEncryptFunc is no longer a supported function, please contact TIBCO support for more information.\n");
    }
    
    public Object getEncryptFunc()
    {
	Object o = null;
	Integer num = new Integer(this.getNum());
	KeyEntry ke = null;
	// Returns null when the table or the entry is missing.
	if (null != keyEntries)
	    {
		ke = (KeyEntry)keyEntries.get(num);
		if (null != ke)
		    {
			o = ke.encryptFunc;
		    }
		else {
		    o = null;
		}
	    }
	return o;
    }
    
    /**
* Setting a decrypt function callback is not supported.
* 
 @param f This parameter can be any object that implements
          the TipcMsgDecryptFuncInterface interface. 
* @param userData This parameter can be any Java object.
* @exception TipcAccessDeniedException: Always throws this exception.
    */
    public boolean setDecryptFunc(TipcMsgDecryptFuncInterface f, Object userData) throws TipcException
    {
	throw new TipcAccessDeniedException("setDecryptFunc is no longer a supported function, please contact TIBCO support for more information.\n");
    }

    public Object getDecryptFunc()
    {
	Object o = null;
	Integer num = new Integer(this.getNum());
	KeyEntry ke = null;
	// Returns null when the table or the entry is missing.
	if (null == keyEntries)
	    {
		return null;
	    }
	ke = (KeyEntry)keyEntries.get(num);
	if (null != ke)
	    {
		o = ke.decryptFunc;
	    }
	else {
	    return null;
	}
	return o;
    }

    class EncryptFunc implements TipcMsgEncryptFuncInterface {
    	/**
    	 * Prints a notice and returns the body it was given, unchanged. The key and user data are
    	 * ignored.
    	 */
    	public byte[] encrypt_func( byte[] msgBody, byte[] keyData, Object userData ) {
            System.out.println("encrypt_func is no longer a supported function, please contact TIBCO support for more information.\n");

	    return msgBody;
	} 
    }
    
    class DecryptFunc implements TipcMsgDecryptFuncInterface {
    	/**
    	 * Prints a notice and returns the body it was given, unchanged.
    	 */
    	public byte[] decrypt_func( byte[] msgBody, byte[] keyData, Object userData ) {
            System.out.println("decrypt_func is no longer a supported function, please contact TIBCO support for more information.\n");
            return msgBody;
	}
    }




    /**
     * Runs once, from inside init while the class lock is held. Every number and every name below
     * must be unique. Any clash raises an assertion error and aborts initialization, so check the
     * list before adding a type.
     */
    static void registerStandardTypes()
    {
        try 
        {
            // Each constructor registers itself, so the result does not need to be kept.
            new TipcMtImpl(
                    "connect_call",
                     -75,
                     "id /*project*/ "
                     + "str /*ident*/ "
                     + "int2 /*disconnect_mode*/ "
                     + "str_array /*init_subjects_to_subscribe*/ "
                     + "int4_array /*load balancing override for each subject*/");
            new TipcMtImpl(
                    "connect_result",
                     -74,
                     "bool /*status*/ "
                     + "str /*info*/ "
                     + "str /*default_subject_prefix*/");
            new TipcMtImpl(
                    "connect_call_74",
                     -81,
		     "id /*project*/ "
		     + "str /*ident*/ "
		     + "int2 /*disconnect_mode*/ "
		     + "str_array /*init_subjects_to_subscribe*/ "
                     + "int4_array /*load balancing override for each subject*/ "
                     + "int4      /*client flags*/ "
                     + "str       /*user credentials (username/password)*/");
            new TipcMtImpl(
                    "connect_result_74",
                     -80,
                     "bool /*status*/ "
                     + "str /*info*/ "
                     + "str /*default_subject_prefix*/");
	     new TipcMtImpl(
		   "server_stop_call",
		    -4,
		    "int4 /*stop_type*/");
            new TipcMtImpl(
                    "server_stop_result",
                     -3,
                     "str /*message*/");
            new TipcMtImpl(
                    "disconnect",
                     -5,
                     "int2 /*disconnect_mode*/");
            new TipcMtImpl(
                    "conn_init",
                     -10,
                     "id /*unique_subject*/ "
                     + "id /*node*/ "
                     + "id /*user*/ "
                     + "int4 /*pid*/ "
                     + "id /*arch*/");
            new TipcMtImpl(
                    "gmd_ack",
                     -11,
                     "int4 /*seq_num*/");
            new TipcMtImpl(
                    "gmd_nack",
                     -12,
                     "int4 /*seq_num*/ "
                     + "str /*failed_proc_name*/ "
                     + "int4 /*err_num*/");
            new TipcMtImpl(
                    "gmd_failure",
                     -13,
                     "msg /*undelivered_msg*/ str /*failed_proc_name*/ "
                     + "int4 /*err_num*/ real8 /*send_time*/");
            new TipcMtImpl(
                    "gmd_delete",
                     -14,
                     "int4 /*seq_num*/");
            new TipcMtImpl(
                    "gmd_status_result",
                     -15,
                     "int4 /*seq_num*/ "
                     + "str_array /*success_client_names*/ "
                      + "str_array /*failure_client_names*/ "
                      + "str_array /*pending_client_names*/ ");
            new TipcMtImpl(
                    "gmd_status_call",
                     -16,
                     "int4 /*seq_num*/");
            new TipcMtImpl(
                    "keep_alive_call",
                     -19,
                     "/*empty*/");
            new TipcMtImpl(
                    "keep_alive_result",
                     -18,
                     "/*empty*/");
	    new TipcMtImpl(
                    "gmd_init_result",
                     -77,
                     "str /* subject name */");
          new TipcMtImpl(
                    "gmd_init_call",
                     -78,
                     "str /* subject name */");
            new TipcMtImpl(
                    "boolean_data",
                     -20,
                     "{ id bool }");
            new TipcMtImpl(
                    "enum_data",
                     -21,
                     "{ id id }");
            new TipcMtImpl(
                    "numeric_data",
                     -22,
                     "{ id real8 }");
            new TipcMtImpl(
                    "string_data",
                     -23,
                     "{ id str }");
            new TipcMtImpl(
                    "history_boolean_data",
                     -24,
                     "real8 { id bool }");
            new TipcMtImpl(
                    "history_enum_data",
                     -25,
                     "real8 { id id }");
            new TipcMtImpl(
                    "history_numeric_data",
                     -26,
                     "real8 { id real8 }");
            new TipcMtImpl(
                    "history_string_data",
                     -27,
                     "real8 { id str }");
            new TipcMtImpl(
                    "end_of_frame",
                     -28,
                     "/*empty*/");
            new TipcMtImpl(
                    "time",
                     -29,
                     "real8");
            new TipcMtImpl(
                    "control",
                     -30,
                     "str");
            new TipcMtImpl(
                    "info",
                     -40,
                     "str");
	    new TipcMtImpl(
                   "encrypt_msg",
		    -900,
		    "int binary");
            new TipcMtImpl(
                    "alert",
                     -41,
                     "id str");
            new TipcMtImpl(
                    "cancel_alert",
                     -42,
                     "id str");
            new TipcMtImpl(
                    "warning",
                     -43,
                     "id str");
            new TipcMtImpl(
                    "cancel_warning",
                     -44,
                     "id str");
            new TipcMtImpl(
                    "obj_fg",
                     -45,
                     "id id");
            new TipcMtImpl(
                    "obj_bg",
                     -46,
                     "id id");
            new TipcMtImpl(
                    "var_fg",
                     -47,
                     "id id");
            new TipcMtImpl(
                    "var_bg",
                     -48,
                     "id id");
            new TipcMtImpl(
                    "popup",
                     -49,
                     "id");
            new TipcMtImpl(
                    "popdown",
                     -50,
                     "id");
            new TipcMtImpl(
                    "view_data",
                     -51,
                     "id binary");
            new TipcMtImpl(
                    "object_data",
                     -54,
                     "verbose");
            new TipcMtImpl(
                    "var_get_value_call",
                     -32,
                     "str_array");
            new TipcMtImpl(
                    "var_get_value_result",
                     -31,
                     "verbose");

            new TipcMtImpl(
                    "subject_set_subscribe",
                     -76,
                     "id /*subject*/ bool /*subscribe_flag*/ bool /*load balancing on/off*/");
            new TipcMtImpl(
                    "subject_retrieve",
                     -73,
                     "id /*subject*/");
            new TipcMtImpl(
                    "rule_create",
                     -60,
                     "str str str real8 real8 real8 int4 int4 int4 str str str str");
            new TipcMtImpl(
                    "rule_destroy",
                     -61,
                     "str");
            new TipcMtImpl(
                    "mon_project_names_set_watch",
                     -400,
                     "verbose");
            new TipcMtImpl(
                    "mon_project_names_status",
                     -401,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_names_set_watch",
                     -402,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_names_status",
                     -403,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_names_set_watch",
                     -404,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_names_status",
                     -405,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_names_set_watch",
                     -406,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_names_status",
                     -407,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_subscribe_set_watch",
                     -408,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_subscribe_status",
                     -409,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subcribe_set_watch",
                     -410,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subscribe_status",
                     -411,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_time_set_watch",
                     -412,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_time_status",
                     -413,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_buffer_set_watch",
                     -414,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_buffer_status",
                     -415,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_congestion_set_watch",
                     -486,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_congestion_status",
                     -487,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_recv_set_watch",
                     -416,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_recv_status",
                     -417,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_send_set_watch",
                     -418,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_send_status",
                     -419,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_conn_set_watch",
                     -420,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_conn_status",
                     -421,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_congestion_set_watch",
                     -482,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_congestion_status",
                     -483,
                     "verbose");
            new TipcMtImpl(
		    "mon_server_max_licenses_set_watch",
		    -484,
		    "verbose");
	    new TipcMtImpl(
		    "mon_server_max_client_licenses_status",
		    -485,
		    "verbose");
            new TipcMtImpl(
                    "mon_project_names_poll_result",
                     -430,
                     "verbose");
            new TipcMtImpl(
                    "mon_project_names_poll_call",
                     -431,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_names_poll_result",
                     -432,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_names_poll_call",
                     -433,
                     "verbose");
            new TipcMtImpl(
	            "mon_client_names_num_poll_result",
	            -472,
                     "verbose");
            new TipcMtImpl(
	            "mon_client_names_num_poll_call",
	            -473,
                     "verbose");	    
            new TipcMtImpl(
                    "mon_server_names_poll_result",
                     -434,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_names_poll_call",
                     -435,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_names_poll_result",
                     -436,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_names_poll_call",
                     -437,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_subscribe_poll_result",
                     -438,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_subscribe_poll_call",
                     -439,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subscribe_poll_result",
                     -440,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subscribe_poll_call",
                     -441,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subscribe_num_poll_result",
                     -474,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subscribe_num_poll_call",
                     -475,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_cpu_poll_result",
                     -476,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_cpu_poll_call",
                     -477,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_general_poll_result",
                     -442,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_general_poll_call",
                     -443,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_info_poll_result",
                     -480,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_info_poll_call",
                     -481,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_time_poll_result",
                     -444,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_time_poll_call",
                     -445,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_buffer_poll_result",
                     -446,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_buffer_poll_call",
                     -447,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_option_poll_result",
                     -448,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_option_poll_call",
                     -449,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_type_poll_result",
                     -450,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_type_ex_poll_result",
                     -1500,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_type_poll_call",
                     -451,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_type_ex_poll_call",
                     -1501,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_cb_poll_result",
                     -452,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_cb_poll_call",
                     -453,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_traffic_poll_result",
                     -454,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_traffic_poll_call",
                     -455,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subject_poll_result",
                     -456,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subject_ex_poll_result",
                     -1502,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subject_poll_call",
                     -457,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subject_ex_poll_call",
                     -1503,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_general_poll_result",
                     -458,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_general_poll_call",
                     -459,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_cpu_poll_result",
                     -478,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_cpu_poll_call",
                     -479,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_time_poll_result",
                     -460,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_time_poll_call",
                     -461,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_buffer_poll_result",
                     -462,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_buffer_poll_call",
                     -463,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_option_poll_result",
                     -464,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_option_poll_call",
                     -465,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_conn_poll_result",
                     -466,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_conn_poll_call",
                     -467,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_route_poll_result",
                     -468,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_route_poll_call",
                     -469,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_msg_traffic_poll_result",
                     -470,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_msg_traffic_ex_poll_result",
                     -1504,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_msg_traffic_poll_call",
                     -471,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_msg_traffic_ex_poll_call",
                     -1505,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_extension_poll_result",
                     -488,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_extension_poll_call",
                     -489,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_version_poll_result",
                     -490,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_version_poll_call",
                     -491,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_version_poll_result",
                     -492,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_version_poll_call",
                     -493,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_start_time_poll_result",
                     -494,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_start_time_poll_call",
                     -495,
                     "verbose");
            new TipcMtImpl(
                    "any",
                     -79,
                     "verbose");
            // Delivery mode 3 is within the accepted range, so this catch only satisfies the
            // checked exception.
            try 
            {
                // setDeliveryMode runs after the constructor has already registered the type.
                new TipcMtImpl(
                        "jms_stream",
                         -910,
                         "verbose").setDeliveryMode(3);
                new TipcMtImpl(
                        "jms_map",
                         -911,
                         "verbose").setDeliveryMode(3);
                new TipcMtImpl(
                        "jms_text",
                         -912,
                         "str").setDeliveryMode(3);
                new TipcMtImpl(
                        "jms_object",
                         -913,
                         "binary").setDeliveryMode(3);
                new TipcMtImpl(
                        "jms_bytes",
                         -914,
                         "binary").setDeliveryMode(3);
            } catch (TipcBadArgumentException baex)
            {   
                throw new TipcAssertionException("error creating std. msg types");
            }

            new TipcMtImpl(
                    "client_connect_result",
                     -82,
                     "str int4");
            new TipcMtImpl(
                    "client_connect_call",
                     -83,
                     "str");
            new TipcMtImpl(
                    "client_open_result",
                     -84,
                     "int4 str");
            new TipcMtImpl(
                    "client_open_call",
                     -85,
                     "int4 binary str id int4 int2");
            new TipcMtImpl(
                    "client_auth_challenge_result",
                     -86,
                     "int4 int4 binary");
            new TipcMtImpl(
                    "client_auth_challenge_call",
                     -87,
                     "int4 binary");
            new TipcMtImpl(
                    "batch_subject_set_subscribe_result",
                     -11600,
                     "str_array int4_array bool int4_array");
            new TipcMtImpl(
                    "batch_subject_set_subscribe",
                     -11601,
                     "str_array int4_array bool");
            new TipcMtImpl(
                    "client_close_result",
                     -88,
                     "int4");
            new TipcMtImpl(
                    "client_close_call",
                     -89,
                     "int2");
        } catch (TipcAlreadyExistsException aeex)
        {   
            // Reaching this point means two entries in the list share a number or a name.
            throw new TipcAssertionException("error creating std. msg types");
        }
    }
}
