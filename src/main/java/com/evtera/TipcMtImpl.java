/*
 * Keeps a process-wide registry of message types, each with a unique number and a unique name, and
 * holds per-type settings such as delivery mode, priority, compression, delivery timeout and
 * load-balancing mode. Two static Hashtables index every registered instance by number and by
 * name; the constructor inserts into both and destroy removes from both. The first constructor
 * call or lookup runs init, which builds the tables and then registers the built-in types through
 * the same constructor, so their numbers and names are taken before any caller's type. A separate
 * static table, created lazily by setKey, maps a type number to a KeyEntry holding an offset copy
 * of a key and placeholder encrypt and decrypt objects that return the message body unchanged.
 */
package com.evtera;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Instances register themselves during construction, so creating one is also what makes it
 * findable by number or name; the object then carries the mutable per-type settings read through
 * the getters below.
 */
class TipcMtImpl implements TipcMt{
    
    /**
     * Both tables point at the same instances: numToType is keyed by an Integer of the type
     * number, nameToType by the name String. They are declared as Dictionary but built as
     * Hashtable in init, so neither takes a null key; the constructor ensures a non-null name
     * before inserting.
     */
    static Dictionary   numToType,
                        nameToType;
    /**
     * Maps an Integer type number to its KeyEntry and is shared by all types. It stays null until
     * the first setKey call on any type, so getKeyEntry, getEncryptFunc and getDecryptFunc return
     * null until then.
     */
    static Hashtable keyEntries = null;
    
    /**
     * Suffix for generated names, shared by all instances and only increasing; it also advances
     * for generated names that are skipped because a type already holds them.
     */
    static int unnamedCount = 0;
    /**
     * Set by init only after the built-in types are registered. Until then every constructor call
     * and lookup re-enters init, which returns at once once numToType exists.
     */
    static boolean initialized = false;
    
    String name,
           grammar;
    /**
     * Kept boxed because this Integer is the key stored in numToType; destroy passes it back to
     * remove the entry.
     */
    Integer num;
    /**
     * Only 0 to 3 reach this field through setDeliveryMode; the constructor starts it at 0 and the
     * jms_ built-in types are set to 3.
     */
    byte deliveryMode;
    /**
     * setPriority stores any short, and setPriorityUnknown stores -1, so a -1 here can come from
     * either call.
     */
    short priority;
    boolean compression;
    /**
     * Starts at -1.0, which setDeliveryTimeout can never store because it rejects negatives. The
     * messages of this type, and the connection's guaranteed delivery, read -1 as never set.
     */
    double deliveryTimeout;
    /**
     * Limited to 0 to 3 by setLbMode; starts at 0.
     */
    byte lbMode;
    /**
     * Not assigned in the constructor, so it holds Java's default false until setLocalDelivery is
     * called.
     */
    boolean localDelivery;
    /**
     * Free-form value, 0 on construction, stored and returned without any check.
     */
    int userProp;
    
    
    /**
     * Checks run before any table is touched: number first, then name, so a duplicate number
     * throws without consuming an unnamedCount value, and any throw leaves both tables unchanged.
     * The grammar is copied as given; null becomes a single space, so a type built with a null
     * grammar reports " " from getGrammar.
     */
    TipcMtImpl(String name, int num, String grammar) throws TipcAlreadyExistsException
    {
        // Lets the first type created, before any lookup, still trigger registration of the
        // built-in types; during that registration initialized is still false, so each nested
        // constructor call re-enters init, which returns immediately.
        if (!initialized)
        {
            init();
        }
        if (null == grammar)
        {   
            this.grammar = new String(" ");  
        } else {
        	
        	this.grammar = new String(grammar);
        }
        // The lookup covers the built-in types as well, so their numbers cannot be reused by a
        // caller's type.
        if (findByNum(num) != null)
        {
            throw new TipcAlreadyExistsException("a message type using number " + num + " already exists");
        } 
        this.num = new Integer(num);
        // A null name becomes "unknown_mt_" plus the counter, for example "unknown_mt_0" and then
        // "unknown_mt_1". A generated name that a type already uses is skipped.
        if (null == name)
        {   
            // If explicit names "unknown_mt_0" and "unknown_mt_1" already exist and the counter is
            // 0, the loop tries both, settles on "unknown_mt_2" and leaves the counter at 3.
            do {
                this.name = new String("unknown_mt_" + unnamedCount++);
            } while (null != findByName(this.name));
        } else {
            // An explicit name must be new; the match is exact and case-sensitive because
            // Hashtable compares String keys with equals.
            if (null == findByName(name) ) {
                this.name = new String(name);
            } else {
                throw new TipcAlreadyExistsException("a message type using name \"" + name + "\" already exists");
            }
        }
        // Each new type starts from these fixed values rather than copying any other type's
        // settings.
        deliveryMode = 0;
        priority = 0;
        userProp = 0;
        compression = false;
        deliveryTimeout = -1.0;
        lbMode = 0;
        // Registration comes last, after both checks and all defaults, so a lookup never returns a
        // type whose fields are still unset.
        numToType.put(this.num, this);
        nameToType.put(this.name, this);
    }
    
    /**
     * Removes this type from both lookup tables so its number and name can be taken by a new
     * instance. Holders of a reference can still use the object, and keyEntries is not touched
     * here.
     */
    public void destroy()
    {
        numToType.remove(num);
        nameToType.remove(name);
    }

    /**
     * Widens the stored byte; setDeliveryMode only stores 0 to 3, so that is the range this class
     * produces.
     */
    public int getDeliveryMode()
    {
        return (int)deliveryMode;
    }

    public String getGrammar()
    {   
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

    /**
     * Unboxes num; setKey and the key getters use this value as their keyEntries key.
     */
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

    /**
     * Returns -1.0 until setDeliveryTimeout stores a value, and zero or more afterwards.
     */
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
     * Accepts 0, 1, 2 or 3 and narrows to a byte; any other int, such as 4 or -1, throws and
     * leaves the current mode unchanged.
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

    /**
     * No range check, unlike the two mode setters; 32767 or -5 are stored as given.
     */
    public void setPriority(short priority)
    {
        this.priority = priority;
    }

    /**
     * Stores -1, a value setPriority also accepts, so getPriority cannot tell the two calls apart.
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

    /**
     * Rejects only values below zero: 0.0 is stored, while -0.5 throws and the previous timeout
     * stays.
     */
    public void setDeliveryTimeout(double deliveryTimeout) throws TipcBadArgumentException
    {
        if (deliveryTimeout < 0.0)
        {
            throw new TipcBadArgumentException("invalid delivery timeout");
        }
        this.deliveryTimeout = deliveryTimeout;
    }

    /**
     * Same 0 to 3 rule as setDeliveryMode; a rejected value leaves lbMode unchanged.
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
     * Exact-match lookup that returns null when no type has the name; a null name reaches
     * Hashtable.get, which throws NullPointerException for it.
     */
    static TipcMt findByName(String name)
    {
        if (!initialized)
        {
           init();
        }
        return (TipcMt)nameToType.get(name);
    }

    /**
     * Boxes the number to match the Integer keys; Integer equality means any Integer with the same
     * value finds the entry.
     */
    static TipcMt findByNum(int num)
    {
        if (!initialized)
        {
           init();
        }
        return (TipcMt)numToType.get(new Integer(num));
    }

    /**
     * Synchronized on the class so two threads cannot both build the tables. numToType is assigned
     * before registerStandardTypes runs, and that order matters: each built-in constructor calls
     * init again on the same thread, the lock is reentrant, and the null check then fails, so the
     * nested call returns without rebuilding.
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
     * Creates the shared key table once; synchronized on the class with the same null check, so
     * concurrent first calls from setKey end up with a single table.
     */
    static synchronized void initKeyEntries()
    {
	if (keyEntries == null)
	    {
		keyEntries = new Hashtable();
	    } 
    }

    /**
     * True while keyEntries has not been created, that is before the first setKey call on any
     * type.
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
	rawKey2 = new String(rawKey).getBytes();
	int len=rawKey.length;
	for (int i=0; i<len; i++)
	    {
		// Byte arithmetic wraps: 65 becomes 78, while 120 becomes -123 because 133 does not fit in
		// a signed byte.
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
		// Reverses addOffset byte by byte, including the wrap: 78 becomes 65 and -123 becomes 120,
		// so a stored key can be compared with a plain one.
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
	// The key table is created by the first setKey call on any type.
	if (keyEntries == null)
	    {
		initKeyEntries();
	    }
	
	// The entry for this type's number, if any, decides the path: an existing entry given a key,
	// an existing entry given null, or a fresh entry.
	kentry = (KeyEntry)keyEntries.get(new Integer(this.getNum()));
	if (null != kentry)
	    {
		if (null != key)
		    {
			if (null != kentry.key)
			    {
				//check the key for a match
				byte[] rcv_key = removeOffset(kentry.key);
				// The stored copy carries the offset, so it is shifted back first; both sides then
				// become Strings and are compared with equals. Storing {1,2} and then calling
				// setKey({1,2}) throws here.
				if (new String(rcv_key).equals(new String(key)))
				    {
					throw new TipcAlreadyExistsException("a key already exists for this mt");
				    } 
			    }
			else 
			    {
				// Reached when an entry exists but its key was cleared. An offset copy of the new
				// key is stored, so later changes to the caller's array do not affect the stored
				// key.
				kentry.key = new byte[key.length];
				System.arraycopy(addOffset(key), 0, kentry.key, 0, key.length);
				// Puts the same object back under the same number; the entry was already changed
				// in place.
				keyEntries.put(new Integer(this.getNum()), kentry);
			    }
		    }
		else // if no key is provided
		    {
			// setKey(null) on a type with no entry creates an entry without a key, so a second
			// setKey(null) lands here and throws.
			if (null == kentry.key)
			    {
				throw new TipcAlreadyExistsException("a key already exists for this mt");
			    }
			else 
			    {
				// Clears only the key; the entry and its encrypt and decrypt objects stay, so
				// getEncryptFunc and getDecryptFunc still return them.
				kentry.key = null;
				keyEntries.put(new Integer(this.getNum()), kentry);
			    }
		    }
	    }
	else //we don't have a key yet
	    {
		// First call for this number: an entry is created even when key is null, so later getters
		// return the placeholder function objects.
		kentry = new KeyEntry();
		if (null == key)
		    {
			kentry.key = null;
		    }
		else 
		    {kentry.key = new byte[key.length];
		    System.arraycopy(addOffset(key), 0, kentry.key, 0, key.length);}
		// One pair of function objects is made per entry here and kept across all later setKey
		// calls for this number.
		EncryptFunc ef = new EncryptFunc();
		DecryptFunc df = new DecryptFunc();
		kentry.encryptFunc = ef;
		kentry.decryptFunc = df;
		keyEntries.put(new Integer(this.getNum()), kentry);
	    } 
	// Every path that does not throw returns true.
	return true;
    }

    /**
     * Returns null both when no key table exists yet and when this type's number has no entry;
     * callers cannot tell these cases apart.
     */
    KeyEntry getKeyEntry()
    {
	KeyEntry key = null;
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
	throw new TipcAccessDeniedException("setEncryptFunc is no longer a supported function, please contact TIBCO support for more information.\n");
    }
    
    /**
     * Returns the EncryptFunc held in this type's KeyEntry, or null when there is no table or no
     * entry; the declared type is Object, so callers must cast it.
     */
    public Object getEncryptFunc()
    {
	Object o = null;
	// Boxes this type's number as the lookup key, the same key setKey stored under.
	Integer num = new Integer(this.getNum());
	KeyEntry ke = null;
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

    /**
     * Same lookup as getEncryptFunc written with early returns: null for no table or no entry,
     * otherwise the DecryptFunc that setKey created.
     */
    public Object getDecryptFunc()
    {
	Object o = null;
	Integer num = new Integer(this.getNum());
	KeyEntry ke = null;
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

    /**
     * Placeholder stored in each new KeyEntry. As an inner class each instance holds a reference
     * to the TipcMtImpl that created it. encrypt_func prints a notice to standard output and
     * returns the same msgBody array, ignoring keyData and userData.
     */
    class EncryptFunc implements TipcMsgEncryptFuncInterface {
    	public byte[] encrypt_func( byte[] msgBody, byte[] keyData, Object userData ) {
            System.out.println("encrypt_func is no longer a supported function, please contact TIBCO support for more information.\n");

	    return msgBody;
	} 
    }
    
    /**
     * Decrypt-side counterpart of EncryptFunc: prints a notice and returns msgBody unchanged,
     * ignoring keyData and userData.
     */
    class DecryptFunc implements TipcMsgDecryptFuncInterface {
    	public byte[] decrypt_func( byte[] msgBody, byte[] keyData, Object userData ) {
            System.out.println("decrypt_func is no longer a supported function, please contact TIBCO support for more information.\n");
            return msgBody;
	}
    }




    /**
     * Registers the built-in types through the normal constructor, so they land in the same tables
     * and pass the same duplicate checks. Numbers come from constants reachable through TipcMt,
     * with a few given as literals. A duplicate number or name among them throws
     * TipcAlreadyExistsException, which the outer catch turns into TipcAssertionException; this
     * method declares no checked exception, so that wrapper is unchecked and escapes through init.
     */
    static void registerStandardTypes()
    {
        try 
        {
            // The new instance is not kept in a variable; it stays reachable through numToType and
            // nameToType.
            new TipcMtImpl(
                    "connect_call",
                     CONNECT_CALL,
                     "id /*project*/ "
                     + "str /*ident*/ "
                     + "int2 /*disconnect_mode*/ "
                     + "str_array /*init_subjects_to_subscribe*/ "
                     + "int4_array /*load balancing override for each subject*/");
            new TipcMtImpl(
                    "connect_result",
                     CONNECT_RESULT,
                     "bool /*status*/ "
                     + "str /*info*/ "
                     + "str /*default_subject_prefix*/");
            new TipcMtImpl(
                    "connect_call_74",
                     CONNECT_CALL_74,
		     "id /*project*/ "
		     + "str /*ident*/ "
		     + "int2 /*disconnect_mode*/ "
		     + "str_array /*init_subjects_to_subscribe*/ "
                     + "int4_array /*load balancing override for each subject*/ "
                     + "int4      /*client flags*/ "
                     + "str       /*user credentials (username/password)*/");
            new TipcMtImpl(
                    "connect_result_74",
                     CONNECT_RESULT_74,
                     "bool /*status*/ "
                     + "str /*info*/ "
                     + "str /*default_subject_prefix*/");
	     new TipcMtImpl(
		   "server_stop_call",
		    SERVER_STOP_CALL,
		    "int4 /*stop_type*/");
            new TipcMtImpl(
                    "server_stop_result",
                     SERVER_STOP_RESULT,
                     "str /*message*/");
            new TipcMtImpl(
                    "disconnect",
                     DISCONNECT,
                     "int2 /*disconnect_mode*/");
            new TipcMtImpl(
                    "conn_init",
                     CONN_INIT,
                     "id /*unique_subject*/ "
                     + "id /*node*/ "
                     + "id /*user*/ "
                     + "int4 /*pid*/ "
                     + "id /*arch*/");
            new TipcMtImpl(
                    "gmd_ack",
                     GMD_ACK,
                     "int4 /*seq_num*/");
            new TipcMtImpl(
                    "gmd_nack",
                     GMD_NACK,
                     "int4 /*seq_num*/ "
                     + "str /*failed_proc_name*/ "
                     + "int4 /*err_num*/");
            new TipcMtImpl(
                    "gmd_failure",
                     GMD_FAILURE,
                     "msg /*undelivered_msg*/ str /*failed_proc_name*/ "
                     + "int4 /*err_num*/ real8 /*send_time*/");
            new TipcMtImpl(
                    "gmd_delete",
                     GMD_DELETE,
                     "int4 /*seq_num*/");
            new TipcMtImpl(
                    "gmd_status_result",
                     GMD_STATUS_RESULT,
                     "int4 /*seq_num*/ "
                     + "str_array /*success_client_names*/ "
                      + "str_array /*failure_client_names*/ "
                      + "str_array /*pending_client_names*/ ");
            new TipcMtImpl(
                    "gmd_status_call",
                     GMD_STATUS_CALL,
                     "int4 /*seq_num*/");
            // Grammar strings are stored exactly as written, including the text inside the comment
            // markers; the constructor does not parse them.
            new TipcMtImpl(
                    "keep_alive_call",
                     KEEP_ALIVE_CALL,
                     "/*empty*/");
            new TipcMtImpl(
                    "keep_alive_result",
                     KEEP_ALIVE_RESULT,
                     "/*empty*/");
	    new TipcMtImpl(
                    "gmd_init_result",
                     GMD_INIT_RESULT,
                     "str /* subject name */");
          new TipcMtImpl(
                    "gmd_init_call",
                     GMD_INIT_CALL,
                     "str /* subject name */");
            new TipcMtImpl(
                    "boolean_data",
                     BOOLEAN_DATA,
                     "{ id bool }");
            new TipcMtImpl(
                    "enum_data",
                     ENUM_DATA,
                     "{ id id }");
            new TipcMtImpl(
                    "numeric_data",
                     NUMERIC_DATA,
                     "{ id real8 }");
            new TipcMtImpl(
                    "string_data",
                     STRING_DATA,
                     "{ id str }");
            new TipcMtImpl(
                    "history_boolean_data",
                     HISTORY_BOOLEAN_DATA,
                     "real8 { id bool }");
            new TipcMtImpl(
                    "history_enum_data",
                     HISTORY_ENUM_DATA,
                     "real8 { id id }");
            new TipcMtImpl(
                    "history_numeric_data",
                     HISTORY_NUMERIC_DATA,
                     "real8 { id real8 }");
            new TipcMtImpl(
                    "history_string_data",
                     HISTORY_STRING_DATA,
                     "real8 { id str }");
            new TipcMtImpl(
                    "end_of_frame",
                     END_OF_FRAME,
                     "/*empty*/");
            new TipcMtImpl(
                    "time",
                     TIME,
                     "real8");
            new TipcMtImpl(
                    "control",
                     CONTROL,
                     "str");
            new TipcMtImpl(
                    "info",
                     INFO,
                     "str");
	    new TipcMtImpl(
                   "encrypt_msg",
		    -900,
		    "int binary");
            new TipcMtImpl(
                    "alert",
                     ALERT,
                     "id str");
            new TipcMtImpl(
                    "cancel_alert",
                     CANCEL_ALERT,
                     "id str");
            new TipcMtImpl(
                    "warning",
                     WARNING,
                     "id str");
            new TipcMtImpl(
                    "cancel_warning",
                     CANCEL_WARNING,
                     "id str");
            new TipcMtImpl(
                    "obj_fg",
                     OBJ_FG,
                     "id id");
            new TipcMtImpl(
                    "obj_bg",
                     OBJ_BG,
                     "id id");
            new TipcMtImpl(
                    "var_fg",
                     VAR_FG,
                     "id id");
            new TipcMtImpl(
                    "var_bg",
                     VAR_BG,
                     "id id");
            new TipcMtImpl(
                    "popup",
                     POPUP,
                     "id");
            new TipcMtImpl(
                    "popdown",
                     POPDOWN,
                     "id");
            new TipcMtImpl(
                    "view_data",
                     VIEW_DATA,
                     "id binary");
            // The monitoring types below use the grammar string "verbose", which getGrammar
            // returns unchanged.
            new TipcMtImpl(
                    "object_data",
                     OBJECT_DATA,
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
                     SUBJECT_SET_SUBSCRIBE,
                     "id /*subject*/ bool /*subscribe_flag*/ bool /*load balancing on/off*/");
            new TipcMtImpl(
                    "subject_retrieve",
                     SUBJECT_RETRIEVE,
                     "id /*subject*/");
            new TipcMtImpl(
                    "rule_create",
                     RULE_CREATE,
                     "str str str real8 real8 real8 int4 int4 int4 str str str str");
            new TipcMtImpl(
                    "rule_destroy",
                     RULE_DESTROY,
                     "str");
            new TipcMtImpl(
                    "mon_project_names_set_watch",
                     MON_PROJECT_NAMES_SET_WATCH,
                     "verbose");
            new TipcMtImpl(
                    "mon_project_names_status",
                     MON_PROJECT_NAMES_STATUS,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_names_set_watch",
                     MON_CLIENT_NAMES_SET_WATCH,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_names_status",
                     MON_CLIENT_NAMES_STATUS,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_names_set_watch",
                     MON_SERVER_NAMES_SET_WATCH,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_names_status",
                     MON_SERVER_NAMES_STATUS,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_names_set_watch",
                     MON_SUBJECT_NAMES_SET_WATCH,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_names_status",
                     MON_SUBJECT_NAMES_STATUS,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_subscribe_set_watch",
                     MON_SUBJECT_SUBSCRIBE_SET_WATCH,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_subscribe_status",
                     MON_SUBJECT_SUBSCRIBE_STATUS,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subcribe_set_watch",
                     -410,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subscribe_status",
                     MON_CLIENT_SUBSCRIBE_STATUS,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_time_set_watch",
                     MON_CLIENT_TIME_SET_WATCH,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_time_status",
                     MON_CLIENT_TIME_STATUS,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_buffer_set_watch",
                     MON_CLIENT_BUFFER_SET_WATCH,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_buffer_status",
                     MON_CLIENT_BUFFER_STATUS,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_congestion_set_watch",
                     MON_CLIENT_CONGESTION_SET_WATCH,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_congestion_status",
                     MON_CLIENT_CONGESTION_STATUS,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_recv_set_watch",
                     MON_CLIENT_MSG_RECV_SET_WATCH,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_recv_status",
                     MON_CLIENT_MSG_RECV_STATUS,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_send_set_watch",
                     MON_CLIENT_MSG_SEND_SET_WATCH,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_send_status",
                     MON_CLIENT_MSG_SEND_STATUS,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_conn_set_watch",
                     MON_SERVER_CONN_SET_WATCH,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_conn_status",
                     MON_SERVER_CONN_STATUS,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_congestion_set_watch",
                     MON_SERVER_CONGESTION_SET_WATCH,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_congestion_status",
                     MON_SERVER_CONGESTION_STATUS,
                     "verbose");
            new TipcMtImpl(
		    "mon_server_max_licenses_set_watch",
		    -484,
		    "verbose");
	    new TipcMtImpl(
		    "mon_server_max_client_licenses_status",
		    MON_SERVER_MAX_CLIENT_LICENSES_STATUS,
		    "verbose");
            new TipcMtImpl(
                    "mon_project_names_poll_result",
                     MON_PROJECT_NAMES_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_project_names_poll_call",
                     MON_PROJECT_NAMES_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_names_poll_result",
                     MON_CLIENT_NAMES_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_names_poll_call",
                     MON_CLIENT_NAMES_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
	            "mon_client_names_num_poll_result",
	            MON_CLIENT_NAMES_NUM_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
	            "mon_client_names_num_poll_call",
	            MON_CLIENT_NAMES_NUM_POLL_CALL,
                     "verbose");	    
            new TipcMtImpl(
                    "mon_server_names_poll_result",
                     MON_SERVER_NAMES_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_names_poll_call",
                     MON_SERVER_NAMES_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_names_poll_result",
                     MON_SUBJECT_NAMES_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_names_poll_call",
                     MON_SUBJECT_NAMES_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_subscribe_poll_result",
                     MON_SUBJECT_SUBSCRIBE_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_subject_subscribe_poll_call",
                     MON_SUBJECT_SUBSCRIBE_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subscribe_poll_result",
                     MON_CLIENT_SUBSCRIBE_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subscribe_poll_call",
                     MON_CLIENT_SUBSCRIBE_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subscribe_num_poll_result",
                     MON_CLIENT_SUBSCRIBE_NUM_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subscribe_num_poll_call",
                     MON_CLIENT_SUBSCRIBE_NUM_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_cpu_poll_result",
                     MON_CLIENT_CPU_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_cpu_poll_call",
                     MON_CLIENT_CPU_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_general_poll_result",
                     MON_CLIENT_GENERAL_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_general_poll_call",
                     MON_CLIENT_GENERAL_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_info_poll_result",
                     MON_CLIENT_INFO_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_info_poll_call",
                     MON_CLIENT_INFO_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_time_poll_result",
                     MON_CLIENT_TIME_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_time_poll_call",
                     MON_CLIENT_TIME_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_buffer_poll_result",
                     MON_CLIENT_BUFFER_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_buffer_poll_call",
                     MON_CLIENT_BUFFER_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_option_poll_result",
                     MON_CLIENT_OPTION_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_option_poll_call",
                     MON_CLIENT_OPTION_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_type_poll_result",
                     MON_CLIENT_MSG_TYPE_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_type_ex_poll_result",
                     MON_CLIENT_MSG_TYPE_EX_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_type_poll_call",
                     MON_CLIENT_MSG_TYPE_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_type_ex_poll_call",
                     MON_CLIENT_MSG_TYPE_EX_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_cb_poll_result",
                     MON_CLIENT_CB_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_cb_poll_call",
                     MON_CLIENT_CB_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_traffic_poll_result",
                     MON_CLIENT_MSG_TRAFFIC_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_msg_traffic_poll_call",
                     MON_CLIENT_MSG_TRAFFIC_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subject_poll_result",
                     MON_CLIENT_SUBJECT_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subject_ex_poll_result",
                     MON_CLIENT_SUBJECT_EX_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subject_poll_call",
                     MON_CLIENT_SUBJECT_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_subject_ex_poll_call",
                     MON_CLIENT_SUBJECT_EX_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_general_poll_result",
                     MON_SERVER_GENERAL_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_general_poll_call",
                     MON_SERVER_GENERAL_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_cpu_poll_result",
                     MON_SERVER_CPU_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_cpu_poll_call",
                     MON_SERVER_CPU_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_time_poll_result",
                     MON_SERVER_TIME_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_time_poll_call",
                     MON_SERVER_TIME_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_buffer_poll_result",
                     MON_SERVER_BUFFER_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_buffer_poll_call",
                     MON_SERVER_BUFFER_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_option_poll_result",
                     MON_SERVER_OPTION_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_option_poll_call",
                     MON_SERVER_OPTION_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_conn_poll_result",
                     MON_SERVER_CONN_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_conn_poll_call",
                     MON_SERVER_CONN_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_route_poll_result",
                     MON_SERVER_ROUTE_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_route_poll_call",
                     MON_SERVER_ROUTE_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_msg_traffic_poll_result",
                     MON_SERVER_MSG_TRAFFIC_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_msg_traffic_ex_poll_result",
                     MON_SERVER_MSG_TRAFFIC_EX_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_msg_traffic_poll_call",
                     MON_SERVER_MSG_TRAFFIC_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_msg_traffic_ex_poll_call",
                     MON_SERVER_MSG_TRAFFIC_EX_POLL_CALL,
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
                     MON_CLIENT_VERSION_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_client_version_poll_call",
                     MON_CLIENT_VERSION_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_version_poll_result",
                     MON_SERVER_VERSION_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_version_poll_call",
                     MON_SERVER_VERSION_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_start_time_poll_result",
                     MON_SERVER_START_TIME_POLL_RESULT,
                     "verbose");
            new TipcMtImpl(
                    "mon_server_start_time_poll_call",
                     MON_SERVER_START_TIME_POLL_CALL,
                     "verbose");
            new TipcMtImpl(
                    "any",
                     ANY,
                     "verbose");
            // setDeliveryMode accepts 3, so its TipcBadArgumentException path is not taken for
            // these calls; the catch maps such a failure to the same assertion as the outer catch.
            try 
            {
                // Chaining works because the constructor registers the instance before
                // setDeliveryMode runs, so the registered type itself ends up with mode 3.
                new TipcMtImpl(
                        "jms_stream",
                         JMS_STREAM,
                         "verbose").setDeliveryMode(3);
                new TipcMtImpl(
                        "jms_map",
                         JMS_MAP,
                         "verbose").setDeliveryMode(3);
                new TipcMtImpl(
                        "jms_text",
                         JMS_TEXT,
                         "str").setDeliveryMode(3);
                new TipcMtImpl(
                        "jms_object",
                         JMS_OBJECT,
                         "binary").setDeliveryMode(3);
                new TipcMtImpl(
                        "jms_bytes",
                         JMS_BYTES,
                         "binary").setDeliveryMode(3);
            } catch (TipcBadArgumentException baex)
            {   
                throw new TipcAssertionException("error creating std. msg types");
            }

            new TipcMtImpl(
                    "client_connect_result",
                     CLIENT_CONNECT_RESULT,
                     "str int4");
            new TipcMtImpl(
                    "client_connect_call",
                     CLIENT_CONNECT_CALL,
                     "str");
            new TipcMtImpl(
                    "client_open_result",
                     CLIENT_OPEN_RESULT,
                     "int4 str");
            new TipcMtImpl(
                    "client_open_call",
                     CLIENT_OPEN_CALL,
                     "int4 binary str id int4 int2");
            new TipcMtImpl(
                    "client_auth_challenge_result",
                     CLIENT_AUTH_CHALLENGE_RESULT,
                     "int4 int4 binary");
            new TipcMtImpl(
                    "client_auth_challenge_call",
                     CLIENT_AUTH_CHALLENGE_CALL,
                     "int4 binary");
            // A literal number like this one is checked only at registration, so a clash with any
            // constant's value would surface as a TipcAssertionException from init.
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
                     CLIENT_CLOSE_RESULT,
                     "int4");
            new TipcMtImpl(
                    "client_close_call",
                     CLIENT_CLOSE_CALL,
                     "int2");
        } catch (TipcAlreadyExistsException aeex)
        {   
            // The TipcAlreadyExistsException text, which names the clashing number or name, is not
            // carried into this message.
            throw new TipcAssertionException("error creating std. msg types");
        }
    }
}
