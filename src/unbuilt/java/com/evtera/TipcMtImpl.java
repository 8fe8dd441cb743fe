/*
 * Keeps a registry, shared across the whole process, of message types, each with a name, a number,
 * a grammar string and delivery settings, held in two static hashtables keyed by name and by
 * number. Constructing an instance checks that both keys are free and then registers it in both
 * tables, while destroy removes it again. The first constructor or lookupMt call creates the
 * tables and registers the fixed standard types, so those names and numbers are always taken
 * before any other type. Setters enforce ranges for delivery mode, load-balance mode and timeout,
 * and other fields take any value.
 */
package com.evtera;

import java.util.Dictionary;
import java.util.Hashtable;

/** The implementation of the message type interface.
 */

class TipcMtImpl implements TipcMt {
    /* mt_dict_by_name is a dictionary of all TipcMtImpls by name
       mt_dict_by_num is a dictionary of all TipcMtImpls by number
    */
    static Dictionary mt_dict_by_num;
    /**
     * Stays null until initStdTypes assigns it together with mt_dict_by_num; the constructor and
     * both lookupMt overloads call initStdTypes first, so they never read it while it is null.
     */
    static Dictionary mt_dict_by_name;
    /**
     * Shared by all instances and never reset, so generated names keep counting up for the life of
     * the class; destroying an unnamed type does not lower it.
     */
    static int unkMt;           /* count of unknown mts created */
    /**
     * Set only after createStdTypes returns, while initStdTypes itself tests mt_dict_by_num
     * instead; that is what lets the constructor calls made during createStdTypes pass through
     * without starting the setup again.
     */
    static boolean stdTypesMade; /* true when standard mts have been created */

    String name;
    /**
     * Kept boxed because it is the key in mt_dict_by_num; getNum unboxes it.
     */
    Integer number;
    String grammar;
    byte delivery_mode;
    short priority;
    int user_prop;
    /**
     * Starts at -1, and setDeliveryTimeout rejects negatives, so once set it cannot be put back to
     * -1 through that setter.
     */
    double delivery_timeout;
    byte lb_mode;
    /**
     * Not assigned in the constructor, so a new type starts with the Java default of false.
     */
    boolean local_delivery;

    /* constructor */

    TipcMtImpl(String mtName,int mtNumber,String mtGrammar) throws TipcAlreadyExistsException {

        // Running this first registers the standard types before any other, so a later type that
        // reuses a standard name or number is rejected below; when createStdTypes is the caller
        // the tables already exist and initStdTypes returns at once.
        if (!stdTypesMade) {initStdTypes();} /* creates std mt's if necessary */

        // A null grammar is stored as a single space, so after construction the grammar field is
        // never null.
        if (mtGrammar == null)
        {
            this.grammar = new String(" ");
        }
        else
        {
            this.grammar = new String(mtGrammar);
        }
        // Both duplicate checks run before anything is put into the tables, so a constructor that
        // throws leaves both tables unchanged; the number is checked first, so a type that clashes
        // on both number and name reports the number.
        if (lookupMt(mtNumber) != null)
        {
            throw new TipcAlreadyExistsException("a message type using number " +
                                                 mtNumber + " already exists");
        }
        this.number = new Integer(mtNumber);
        if (mtName == null)
        {
            // Unnamed message types get consecutive names such as "unknown_mt_0", "unknown_mt_1";
            // the counter advances only for null names and only after the number check passes.
            // A generated name that a type already uses is skipped.
            do {
                this.name = new String("unknown_mt_" + unkMt++);
            } while (lookupMt(this.name) != null);
        }
        else
        {
            // An explicit name must be unused: for example, a new type named "info" with a fresh
            // number passes the number check above but fails here, because "info" is a standard
            // type.
            if (lookupMt(mtName) != null)
            {
                throw new TipcAlreadyExistsException("a message type using name " +
                                                     "\"" + mtName + "\" already exists");
            }
            this.name = new String(mtName);
        }
        // A new type starts with delivery mode 0, priority 0, user property 0 and load-balance
        // mode 0, all within the ranges the setters accept.
        this.delivery_mode = 0;
        this.priority = 0;
        this.user_prop = 0;
        this.delivery_timeout = -1;
        this.lb_mode = 0;

        // Registration happens only here, after every check has passed, so each registered type
        // can be found under both its number and its name.
        mt_dict_by_num.put(this.number,this);
        mt_dict_by_name.put(this.name,this);
    }

    /**
     * Removes the entries under this type's number and name, which frees both for a later
     * constructor call; the object keeps its field values and its getters still work.
     */
    public void destroy() {
        mt_dict_by_num.remove(this.number);
        mt_dict_by_name.remove(this.name);
    }

    /* get fields */

    public int getDeliveryMode() { return(this.delivery_mode); }
    public String getGrammar() { 
        /* if grammar is null, return verbose signifier */
        return((this.grammar == null) ? "<verbose>" : this.grammar); }
    public String getName() { return(this.name); }
    public int getNum() { return(this.number.intValue()); }
    public short getPriority() { return(this.priority); }
    public int getUserProp() { return(this.user_prop); }
    public double getDeliveryTimeout() { return(this.delivery_timeout); }
    public int getLbMode() { return(this.lb_mode); }
    public boolean getLocalDelivery() { return(this.local_delivery); }

    /* set fields */

    public void setDeliveryMode(int deliveryMode) throws TipcBadArgumentException {
        // Only 0, 1 and 2 are accepted; any other value, for example 3, throws and leaves
        // delivery_mode as it was.
        switch(deliveryMode)
        {
        case 0 :
        case 1 :
        case 2 :
            this.delivery_mode = (byte) deliveryMode;
            break;
        default :
            throw new TipcBadArgumentException("invalid delivery mode");
        }
    }

    public void setPriority(short priority) { this.priority = priority; }

    /**
     * Stores -1; setPriority can store the same value, since it takes any short without checks.
     */
    public void setPriorityUnknown() { this.priority = (short) -1; }

    public void setUserProp(int prop) { this.user_prop = prop; }

    /**
     * Zero and positive values are stored, while a negative one throws before the field changes;
     * for example, -0.5 throws and 0.0 is kept.
     */
    public void setDeliveryTimeout(double timeout) throws TipcBadArgumentException {
        if (timeout < 0)
        {
            throw new TipcBadArgumentException("invalid delivery timeout");
        }
        this.delivery_timeout = timeout;
    }

    /**
     * Accepts 0 through 3, one more value than setDeliveryMode allows; for example, 3 is stored as
     * a byte, while 4 throws and leaves lb_mode unchanged.
     */
    public void setLbMode(int lbMode) throws TipcBadArgumentException {
        switch(lbMode)
        {
        case 0 :
        case 1 :
        case 2 :
        case 3 :
            this.lb_mode = (byte) lbMode;
            break;
        default :
            throw new TipcBadArgumentException("invalid lb mode");
        }
    }

    public void setLocalDelivery(boolean localDelivery) { this.local_delivery = localDelivery; }


    /* find a tipc message type in our mt dict by various criteria */

    static TipcMt lookupMt(String name) {
        if (!stdTypesMade) {initStdTypes();} /* creates std mt's if necessary */
        // Returns null when no type has this name; a null name makes Hashtable.get throw
        // NullPointerException.
        return((TipcMt)mt_dict_by_name.get(name));
    }

    static TipcMt lookupMt(int number) {
        if (!stdTypesMade) {initStdTypes();} /* creates std mt's if necessary */
        // A newly boxed Integer works as the key because Hashtable compares keys with equals,
        // which for Integer compares the int values; a null result means no type uses this number.
        return((TipcMt)mt_dict_by_num.get(new Integer(number)));
    }

    /**
     * Synchronized on the class, so two threads cannot both create the tables and the standard
     * types: a second caller waits, then finds mt_dict_by_num set and returns. Java monitors are
     * reentrant, so the nested calls that createStdTypes makes on the same thread do not block.
     */
    static synchronized void initStdTypes() {
        if (mt_dict_by_num == null) {
            /* we lock our dictionaries for writing in this routine to make
               sure that no other thread gets a handle to uninitialized
               dictionaries */
            mt_dict_by_num = new Hashtable();
            mt_dict_by_name = new Hashtable();
            // The tables must be assigned before this call, since each constructor it runs puts
            // entries into them and calls initStdTypes again.
            createStdTypes();   /* create std msg types */
            stdTypesMade = true; /* std msg types have been created */
        }
    }

    /**
     * Builds each standard type through the normal constructor, so every name and number in this
     * list must be distinct; a clash throws TipcAlreadyExistsException, which the catch below
     * turns into TipcAssertionException.
     */
    static void createStdTypes() {

        /* this routine creates the standard message types */

        try
        {
            // connection, guaranteed delivery and keep alive types
            new TipcMtImpl("connect_call",CONNECT_CALL,"id /*project*/ str /*ident*/ int2 /*disconnect_mode*/ str_array /*init_subjects_to_subscribe*/ int4_array /*load balancing override for each subject*/");
            new TipcMtImpl("connect_result",CONNECT_RESULT,"bool /*status*/ str /*info*/ str /*default_subject_prefix*/");
            new TipcMtImpl("server_stop_call",SERVER_STOP_CALL,"int4 /*stop_type*/");
            new TipcMtImpl("server_stop_result",SERVER_STOP_RESULT,"str /*message*/");
            new TipcMtImpl("disconnect",DISCONNECT,"int2 /*disconnect_mode*/");
            new TipcMtImpl("conn_init",CONN_INIT,"id /*unique_subject*/ id /*node*/ id /*user*/ int4 /*pid*/ id /*arch*/");
            new TipcMtImpl("gmd_ack",GMD_ACK,"int4 /*seq_num*/");
            new TipcMtImpl("gmd_nack",GMD_NACK,"int4 /*seq_num*/ str /*failed_proc_name*/ int4 /*err_num*/");
            new TipcMtImpl("gmd_failure",GMD_FAILURE,"msg /*undelivered_msg*/ str /*failed_proc_name*/ int4 /*err_num*/ real8 /*send_time*/");
            new TipcMtImpl("gmd_delete",GMD_DELETE,"int4 /*seq_num*/");
            new TipcMtImpl("gmd_status_result",GMD_STATUS_RESULT,"int4 /*seq_num*/ str_array /*success_client_names*/ str_array /*failure_client_names*/ str_array /*pending_client_names*/ ");
            new TipcMtImpl("gmd_status_call",GMD_STATUS_CALL,"int4 /*seq_num*/");
            new TipcMtImpl("keep_alive_call",KEEP_ALIVE_CALL,"/*empty*/");
            new TipcMtImpl("keep_alive_result",KEEP_ALIVE_RESULT,"/*empty*/");
            new TipcMtImpl("gmd_init_result",GMD_INIT_RESULT,"str /* subject name */");
            new TipcMtImpl("gmd_init_call",GMD_INIT_CALL,"str /* subject name */"); 


            new TipcMtImpl("boolean_data",BOOLEAN_DATA,"{ id bool }");
            new TipcMtImpl("enum_data",ENUM_DATA,"{ id id }");
            new TipcMtImpl("numeric_data",NUMERIC_DATA,"{ id real8 }");
            new TipcMtImpl("string_data",STRING_DATA,"{ id str }");
            new TipcMtImpl("history_boolean_data",HISTORY_BOOLEAN_DATA,"real8 { id bool }");
            new TipcMtImpl("history_enum_data",HISTORY_ENUM_DATA,"real8 { id id }");
            new TipcMtImpl("history_numeric_data",HISTORY_NUMERIC_DATA,"real8 { id real8 }");
            new TipcMtImpl("history_string_data",HISTORY_STRING_DATA,"real8 { id str }");
            new TipcMtImpl("end_of_frame",END_OF_FRAME,"/*empty*/");
            new TipcMtImpl("time",TIME,"real8");
            new TipcMtImpl("control",CONTROL,"str");
            new TipcMtImpl("info",INFO,"str");
            new TipcMtImpl("alert",ALERT,"id str");
            new TipcMtImpl("cancel_alert",CANCEL_ALERT,"id str");
            new TipcMtImpl("warning",WARNING,"id str");
            new TipcMtImpl("cancel_warning",CANCEL_WARNING,"id str");
            new TipcMtImpl("obj_fg",OBJ_FG,"id id");
            new TipcMtImpl("obj_bg",OBJ_BG,"id id");
            new TipcMtImpl("var_fg",VAR_FG,"id id");
            new TipcMtImpl("var_bg",VAR_BG,"id id");
            new TipcMtImpl("popup",POPUP,"id");
            new TipcMtImpl("popdown",POPDOWN,"id");
            new TipcMtImpl("view_data",VIEW_DATA,"id binary");
            // The grammar "verbose" is stored as that literal word, and getGrammar returns it
            // unchanged rather than the "<verbose>" text it gives for a null grammar.
            new TipcMtImpl("object_data",OBJECT_DATA,"verbose");
            // These two are registered under literal numbers instead of named constants, and the
            // duplicate-number check treats them like any other entry.
            new TipcMtImpl("var_get_value_call",-32,"str_array");
            new TipcMtImpl("var_get_value_result",-31,"verbose");
            new TipcMtImpl("subject_set_subscribe",SUBJECT_SET_SUBSCRIBE,"id /*subject*/ bool /*subscribe_flag*/ bool /*load balancing on/off*/");
            new TipcMtImpl("subject_retrieve",SUBJECT_RETRIEVE,"id /*subject*/");
            new TipcMtImpl("rule_create",RULE_CREATE,"str str str real8 real8 real8 int4 int4 int4 str str str str");
            new TipcMtImpl("rule_destroy",RULE_DESTROY,"str");
            /* monitoring message types */
            new TipcMtImpl("mon_project_names_set_watch",MON_PROJECT_NAMES_SET_WATCH,"verbose");
            new TipcMtImpl("mon_project_names_status",MON_PROJECT_NAMES_STATUS,"verbose");
            new TipcMtImpl("mon_client_names_set_watch",MON_CLIENT_NAMES_SET_WATCH,"verbose");
            new TipcMtImpl("mon_client_names_status",MON_CLIENT_NAMES_STATUS,"verbose");
            new TipcMtImpl("mon_server_names_set_watch",MON_SERVER_NAMES_SET_WATCH,"verbose");
            new TipcMtImpl("mon_server_names_status",MON_SERVER_NAMES_STATUS,"verbose");
            new TipcMtImpl("mon_subject_names_set_watch",MON_SUBJECT_NAMES_SET_WATCH,"verbose");
            new TipcMtImpl("mon_subject_names_status",MON_SUBJECT_NAMES_STATUS,"verbose");
            new TipcMtImpl("mon_subject_subscribe_set_watch",MON_SUBJECT_SUBSCRIBE_SET_WATCH,"verbose");
            new TipcMtImpl("mon_subject_subscribe_status",MON_SUBJECT_SUBSCRIBE_STATUS,"verbose");
            new TipcMtImpl("mon_client_subcribe_set_watch",-410,"verbose");
            new TipcMtImpl("mon_client_subscribe_status",MON_CLIENT_SUBSCRIBE_STATUS,"verbose");
            new TipcMtImpl("mon_client_time_set_watch",MON_CLIENT_TIME_SET_WATCH,"verbose");
            new TipcMtImpl("mon_client_time_status",MON_CLIENT_TIME_STATUS,"verbose");
            new TipcMtImpl("mon_client_buffer_set_watch",MON_CLIENT_BUFFER_SET_WATCH,"verbose");
            new TipcMtImpl("mon_client_buffer_status",MON_CLIENT_BUFFER_STATUS,"verbose");
            new TipcMtImpl("mon_client_msg_recv_set_watch",MON_CLIENT_MSG_RECV_SET_WATCH,"verbose");
            new TipcMtImpl("mon_client_msg_recv_status",MON_CLIENT_MSG_RECV_STATUS,"verbose");
            new TipcMtImpl("mon_client_msg_send_set_watch",MON_CLIENT_MSG_SEND_SET_WATCH,"verbose");
            new TipcMtImpl("mon_client_msg_send_status",MON_CLIENT_MSG_SEND_STATUS,"verbose");
            new TipcMtImpl("mon_server_con_set_watch",-420,"verbose");
            new TipcMtImpl("mon_server_conn_status",MON_SERVER_CONN_STATUS,"verbose");
            new TipcMtImpl("mon_project_names_poll_result",MON_PROJECT_NAMES_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_project_names_poll_call",MON_PROJECT_NAMES_POLL_CALL,"verbose");
            new TipcMtImpl("mon_client_names_poll_result",MON_CLIENT_NAMES_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_client_names_poll_call",MON_CLIENT_NAMES_POLL_CALL,"verbose");
            new TipcMtImpl("mon_server_names_poll_result",MON_SERVER_NAMES_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_server_names_poll_call",MON_SERVER_NAMES_POLL_CALL,"verbose");
            new TipcMtImpl("mon_subject_names_poll_result",MON_SUBJECT_NAMES_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_subject_names_poll_call",MON_SUBJECT_NAMES_POLL_CALL,"verbose");
            new TipcMtImpl("mon_subject_subscribe_poll_result",MON_SUBJECT_SUBSCRIBE_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_subject_subscribe_poll_call",MON_SUBJECT_SUBSCRIBE_POLL_CALL,"verbose");
            new TipcMtImpl("mon_client_subscribe_poll_result",MON_CLIENT_SUBSCRIBE_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_client_subscribe_poll_call",MON_CLIENT_SUBSCRIBE_POLL_CALL,"verbose");
            new TipcMtImpl("mon_client_general_poll_result",MON_CLIENT_GENERAL_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_client_general_poll_call",MON_CLIENT_GENERAL_POLL_CALL,"verbose");
            new TipcMtImpl("mon_client_time_poll_result",MON_CLIENT_TIME_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_client_time_poll_call",MON_CLIENT_TIME_POLL_CALL,"verbose");
            new TipcMtImpl("mon_client_buffer_poll_result",MON_CLIENT_BUFFER_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_client_buffer_poll_call",MON_CLIENT_BUFFER_POLL_CALL,"verbose");
            new TipcMtImpl("mon_client_option_poll_result",MON_CLIENT_OPTION_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_client_option_poll_call",MON_CLIENT_OPTION_POLL_CALL,"verbose");
            new TipcMtImpl("mon_client_msg_type_poll_result",MON_CLIENT_MSG_TYPE_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_client_msg_type_poll_call",MON_CLIENT_MSG_TYPE_POLL_CALL,"verbose");
            new TipcMtImpl("mon_client_cb_poll_result",MON_CLIENT_CB_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_client_cb_poll_call",MON_CLIENT_CB_POLL_CALL,"verbose");
            new TipcMtImpl("mon_client_msg_traffic_poll_result",MON_CLIENT_MSG_TRAFFIC_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_client_msg_traffic_poll_call",MON_CLIENT_MSG_TRAFFIC_POLL_CALL,"verbose");
            new TipcMtImpl("mon_client_subject_poll_result",MON_CLIENT_SUBJECT_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_client_subject_poll_call",MON_CLIENT_SUBJECT_POLL_CALL,"verbose");
            new TipcMtImpl("mon_server_general_poll_result",MON_SERVER_GENERAL_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_server_general_poll_call",MON_SERVER_GENERAL_POLL_CALL,"verbose");
            new TipcMtImpl("mon_server_time_poll_result",MON_SERVER_TIME_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_server_time_poll_call",MON_SERVER_TIME_POLL_CALL,"verbose");
            new TipcMtImpl("mon_server_buffer_poll_result",MON_SERVER_BUFFER_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_server_buffer_poll_call",MON_SERVER_BUFFER_POLL_CALL,"verbose");
            new TipcMtImpl("mon_server_option_poll_result",MON_SERVER_OPTION_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_server_option_poll_call",MON_SERVER_OPTION_POLL_CALL,"verbose");
            new TipcMtImpl("mon_server_conn_poll_result",MON_SERVER_CONN_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_server_conn_poll_call",MON_SERVER_CONN_POLL_CALL,"verbose");
            new TipcMtImpl("mon_server_route_poll_result",MON_SERVER_ROUTE_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_server_route_poll_call",MON_SERVER_ROUTE_POLL_CALL,"verbose");
            new TipcMtImpl("mon_server_msg_traffic_poll_result",MON_SERVER_MSG_TRAFFIC_POLL_RESULT,"verbose");
            new TipcMtImpl("mon_server_msg_traffic_poll_call",MON_SERVER_MSG_TRAFFIC_POLL_CALL,"verbose");
            new TipcMtImpl("any",ANY,"verbose");
        }
        catch (TipcAlreadyExistsException e) {
            // The caught exception's message is dropped. Because createStdTypes declares no
            // checked exceptions, TipcAssertionException must be unchecked, so it reaches whoever
            // started the setup, such as the first constructor or lookupMt call.
            throw new TipcAssertionException("error creating std. msg types");
        };

    }

}
