package com.evtera;

/** 
    Message types contain information about the types and number of fields
    contained in a TipcMsg.  
    
    <p>This interface contains
    public constants defining the number for all of the predefined TIBCO EvteRa
    message types, e.g., KEEP_ALIVE_CALL, CONNECT_CALL, etc.

    <p>For messages that it receives,  TIBCO EvteRa will not automatically perform
    field-checking.  The following constants are for internally generated and
    processed messages, and should not be specified for
    user-defined messages.


    <hr><table border><thead><tr><th>Constant Fields</th>
	<th>Value</th><th>Message</th></tr>
    </thead><tbody><tr><td>SERVER_STOP_RESULT</td>
	<td>-3</td><td>Message type for RTserver-RTclient communication</td></tr>
    <tr><td>SERVER_STOP_CALL</td>
	<td>-4</td><td>Message type for RTserver-RTclient communication</td></tr>
    <tr><td>DISCONNECT</td>
	<td>-5</td><td>Message type for Connection loss</td></tr>
    <tr><td>CONN_INIT</td>
	<td>-10</td><td>Message type for RTserver-RTclient communication</td></tr>
    <tr><td>GMD_ACK</td>
	<td>-11</td><td>Message type for guaranteed delivery</td></tr>
    <tr><td>GMD_NACK</td>
	<td>-12</td><td>Message type for guaranteed delivery</td></tr>
    <tr><td>GMD_FAILURE</td>
	<td>-13</td><td>Message type for guaranteed delivery</td></tr>
    <tr><td>GMD_DELETE</td>
	<td>-14</td><td>Message type for guaranteed delivery</td></tr>
    <tr><td>GMD_STATUS_RESULT</td>
	<td>-15</td><td>Message type for guaranteed delivery</td></tr>
    <tr><td>GMD_STATUS_CALL</td>
	<td>-16</td><td>Message type for guaranteed delivery</td></tr>
    <tr><td>KEEP_ALIVE_RESULT</td>
	<td>-18</td><td>Message type for keeping alive client connections</td></tr>
    <tr><td>KEEP_ALIVE_CALL</td>
	<td>-19</td><td>Message type for keeping alive client connections</td></tr>
    <tr><td>BOOLEAN_DATA</td>
	<td>-20</td><td>Message type for boolean variables</td></tr>
    <tr><td>ENUM_DATA</td>
	<td>-21</td><td>Message type for enum variables</td></tr>
    <tr><td>NUMERIC_DATA</td>
	<td>-22</td><td>Message type for numeric variables</td></tr>
    <tr><td>STRING_DATA</td>
	<td>-23</td><td>Message type for string variables</td></tr>
    <tr><td>HISTORY_BOOLEAN_DATA</td>
	<td>-24</td><td>Message type for start of list of boolean hvars</td></tr>
    <tr><td>HISTORY_ENUM_DATA</td>
	<td>-25</td><td>Message type for start of list of enum hvars</td></tr>
    <tr><td>HISTORY_NUMERIC_DATA</td>
	<td>-26</td><td>Message type for start of list of numeric hvars</td></tr>
    <tr><td>HISTORY_STRING_DATA</td>
	<td>-27</td><td>Message type for start of list of string hvars</td></tr>
    <tr><td>END_OF_FRAME</td>
	<td>-28</td><td>Message type for the end of a data frame</td></tr>
    <tr><td>TIME</td>
	<td>-29</td><td>Message type for system time</td></tr>
    <tr><td>CONTROL</td>
	<td>-30</td><td>Message type for hvar onOff bit change</td></tr>
    <tr><td>VAR_VALUE_RESULT</td>
	<td>-31</td><td>Message type for Value data hvar request</td></tr>
    <tr><td>VAR_VALUE_CALL</td>
	<td>-32</td><td>Message type for Value data hvar request</td></tr>
    <tr><td>INFO</td>
	<td>-40</td><td>Message type for Informational msg TER display</td></tr>
    <tr><td>ALERT</td>
	<td>-41</td><td>Message type for Alert msg TER display</td></tr>
    <tr><td>CANCEL_ALERT</td>
	<td>-42</td><td>Message type for Cancel Alert msg from operator</td></tr>
    <tr><td>WARNING</td>
	<td>-43</td><td>Message type for Warning TER msg display</td></tr>
    <tr><td>CANCEL_WARNING</td>
	<td>-44</td><td>Message type for Cancel Warning msg from operator</td></tr>
    <tr><td>OBJ_FG</td>
	<td>-45</td><td>Message type for Object Foreground update msg</td></tr>
    <tr><td>OBJ_BG</td>
	<td>-46</td><td>Message type for Object Background update msg</td></tr>
    <tr><td>VAR_FG</td>
	<td>-47</td><td>Message type for Var Foreground update msg</td></tr>
    <tr><td>VAR_BG</td>
	<td>-48</td><td>Message type for Var Background update msg</td></tr>
    <tr><td>POPUP</td>
	<td>-49</td><td>Message type for Attribute popup msg</td></tr>
    <tr><td>POPDOWN</td>
	<td>-50</td><td>Message type for Attribute popdown msg</td></tr>
    <tr><td>VIEW_DATA</td>
	<td>-51</td><td>Message type for Runtime Viewer/Builder msgs</td></tr>
    <tr><td>OBJECT_DATA</td>
	<td>-54</td><td>Message type for complete Object data transfer</td></tr>
    <tr><td>RULE_CREATE</td>
	<td>-60</td><td>Message type for Rules Create request</td></tr>
    <tr><td>RULE_DESTROY</td>
	<td>-61</td><td>Message type for Rules Destroy request</td></tr>
    <tr><td>SUBJECT_RETRIEVE</td>
	<td>-73</td><td>Message type for RTclient-RTserver communication</td></tr>
    <tr><td>CONNECT_CALL</td>
	<td>-75</td><td>Message type for CONNECTION msg between RTserver-RTclient</td></tr>
    <tr><td>SUBJECT_SET_SUBSCRIBE</td>
	<td>-76</td><td>Message type for RTclient-RTserver communication</td></tr>
    <tr><td>GMD_INIT_CALL</td>
	<td>-78</td><td>Message type for RTclient-RTserver communication</td></tr>
    <tr><td>ANY</td>
	<td>-79</td><td>Has execute attribute and included in a userEvent msg if
	enclosed object is to be executed</td></tr>
    <tr><td>MON_PROJECT_NAMES_SET_WATCH</td>
	<td>-400</td><td>monitor </td></tr>
    <tr><td>MON_PROJECT_NAMES_STATUS</td>
	<td>-401</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_NAMES_SET_WATCH</td>
	<td>-402</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_NAMES_STATUS</td>
	<td>-403</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_NAMES_SET_WATCH</td>
	<td>-404</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_NAMES_STATUS</td>
	<td>-405</td><td>monitor </td></tr>
    <tr><td>MON_SUBJECT_NAMES_SET_WATCH</td>
	<td>-406</td><td>monitor </td></tr>
    <tr><td>MON_SUBJECT_NAMES_STATUS</td>
	<td>-407</td><td>monitor </td></tr>
    <tr><td>MON_SUBJECT_SUBSCRIBE_SET_WATCH</td>
	<td>-408</td><td>monitor </td></tr>
    <tr><td>MON_SUBJECT_SUBSCRIBE_STATUS</td>
	<td>-409</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_SUBSCRIBE_SET_WATCH</td>
	<td>-410</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_SUBSCRIBE_STATUS</td>
	<td>-411</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_TIME_SET_WATCH</td>
	<td>-412</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_TIME_STATUS</td>
	<td>-413</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_BUFFER_SET_WATCH</td>
	<td>-414</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_BUFFER_STATUS</td>
	<td>-415</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_MSG_RECV_SET_WATCH</td>
	<td>-416</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_MSG_RECV_STATUS</td>
	<td>-417</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_MSG_SEND_SET_WATCH</td>
	<td>-418</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_MSG_SEND_STATUS</td>
	<td>-419</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_CONN_SET_WATCH</td>
	<td>-420</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_CONN_STATUS</td>
	<td>-421</td><td>monitor </td></tr>
    <tr><td>MON_PROJECT_NAMES_POLL_RESULT</td>
	<td>-430</td><td>monitor </td></tr>
    <tr><td>MON_PROJECT_NAMES_POLL_CALL</td>
	<td>-431</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_NAMES_POLL_RESULT</td>
	<td>-432</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_NAMES_POLL_CALL</td>
	<td>-433</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_NAMES_POLL_RESULT</td>
	<td>-434</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_NAMES_POLL_CALL</td>
	<td>-435</td><td>monitor </td></tr>
    <tr><td>MON_SUBJECT_NAMES_POLL_RESULT</td>
	<td>-436</td><td>monitor </td></tr>
    <tr><td>MON_SUBJECT_NAMES_POLL_CALL</td>
	<td>-437</td><td>monitor </td></tr>
    <tr><td>MON_SUBJECT_SUBSCRIBE_POLL_RESULT</td>
	<td>-438</td><td>monitor </td></tr>
    <tr><td>MON_SUBJECT_SUBSCRIBE_POLL_CALL</td>
	<td>-439</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_SUBSCRIBE_POLL_RESULT</td>
	<td>-440</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_SUBSCRIBE_POLL_CALL</td>
	<td>-441</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_GENERAL_POLL_RESULT</td>
	<td>-442</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_GENERAL_POLL_CALL</td>
	<td>-443</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_TIME_POLL_RESULT</td>
	<td>-444</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_TIME_POLL_CALL</td>
	<td>-445</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_BUFFER_POLL_RESULT</td>
	<td>-446</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_BUFFER_POLL_CALL</td>
	<td>-447</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_OPTION_POLL_RESULT</td>
	<td>-448</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_OPTION_POLL_CALL</td>
	<td>-449</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_MSG_TYPE_POLL_RESULT</td>
	<td>-450</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_MSG_TYPE_POLL_CALL</td>
	<td>-451</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_CB_POLL_RESULT</td>
	<td>-452</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_CB_POLL_CALL</td>
	<td>-453</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_MSG_TRAFFIC_POLL_RESULT</td>
	<td>-454</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_MSG_TRAFFIC_POLL_CALL</td>
	<td>-455</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_SUBJECT_POLL_RESULT</td>
	<td>-456</td><td>monitor </td></tr>
    <tr><td>MON_CLIENT_SUBJECT_POLL_CALL</td>
	<td>-457</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_GENERAL_POLL_RESULT</td>
	<td>-458</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_GENERAL_POLL_CALL</td>
	<td>-459</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_TIME_POLL_RESULT</td>
	<td>-460</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_TIME_POLL_CALL</td>
	<td>-461</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_BUFFER_POLL_RESULT</td>
	<td>-462</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_BUFFER_POLL_CALL</td>
	<td>-463</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_OPTION_POLL_RESULT</td>
	<td>-464</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_OPTION_POLL_CALL</td>
	<td>-465</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_CONN_POLL_RESULT</td>
	<td>-466</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_CONN_POLL_CALL</td>
	<td>-467</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_ROUTE_POLL_RESULT</td>
	<td>-468</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_ROUTE_POLL_CALL</td>
	<td>-469</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_MSG_TRAFFIC_POLL_RESULT</td>
	<td>-470</td><td>monitor </td></tr>
    <tr><td>MON_SERVER_MSG_TRAFFIC_POLL_CALL</td>
	<td>-471</td><td>monitor </td></tr>
    </tbody></table><hr>

    @see TipcSvc
    @see TipcSrv
    @see TipcMsg
    */
public interface TipcMt extends TipcDefs
{
    /**
     * Every predefined message type number is negative.
     */
    public int SERVER_STOP_RESULT   =  -3;

    /**
     * Each _CALL request is numbered one below its _RESULT reply, as in -3 and -4.
     */
    public int SERVER_STOP_CALL   =  -4;

    public int DISCONNECT   =  -5;

    public int CONN_INIT   =  -10;

    public int GMD_ACK   =  -11;

    public int GMD_NACK   =  -12;

    public int GMD_FAILURE   =  -13;

    public int GMD_DELETE   =  -14;

    public int GMD_STATUS_RESULT   =  -15;

    public int GMD_STATUS_CALL   =  -16;

    public int KEEP_ALIVE_RESULT   =  -18;

    /**
     * The numbers -17 and -33 to -39 are not assigned here.
     */
    public int KEEP_ALIVE_CALL   =  -19;

    /* ********************************************** */
    /* HVAR message types */
    /* ********************************************** */
    /*
    * DV message types.
    */
    public int BOOLEAN_DATA   =  -20;

    public int ENUM_DATA   =  -21;

    public int NUMERIC_DATA   =  -22;

    public int STRING_DATA   =  -23;

    /*
    * Historical DV message types.
    */
    public int HISTORY_BOOLEAN_DATA   =  -24;

    public int HISTORY_ENUM_DATA   =  -25;

    public int HISTORY_NUMERIC_DATA   =  -26;

    public int HISTORY_STRING_DATA   =  -27;

    public int END_OF_FRAME   =  -28;

    public int TIME   =  -29;

    public int CONTROL   =  -30;

    /**
     * The request and reply pair follows the same pattern: VAR_VALUE_CALL is one below
     * VAR_VALUE_RESULT.
     */
    public int VAR_VALUE_RESULT   =  -31;

    public int VAR_VALUE_CALL   =  -32;

    /**
     * The notification types occupy -40 to -51. Each CANCEL_ type is one below the type it
     * cancels, for example ALERT -41 and CANCEL_ALERT -42.
     */
    public int INFO   =  -40;

    public int ALERT   =  -41;

    public int CANCEL_ALERT   =  -42;

    public int WARNING   =  -43;

    public int CANCEL_WARNING   =  -44;

    public int OBJ_FG   =  -45;

    public int OBJ_BG   =  -46;

    public int VAR_FG   =  -47;

    public int VAR_BG   =  -48;

    public int POPUP   =  -49;

    public int POPDOWN   =  -50;

    public int VIEW_DATA   =  -51;

    public int OBJECT_DATA   =  -54;

    public int RULE_CREATE   =  -60;

    public int RULE_DESTROY   =  -61;

    public int SUBJECT_RETRIEVE   =  -73;

    /**
     * The connect and subscription types run downward from -73 to -79 without gaps.
     */
    public int CONNECT_RESULT   =  -74;

    public int CONNECT_CALL   =  -75;

    public int SUBJECT_SET_SUBSCRIBE   =  -76;

    public int GMD_INIT_RESULT   =  -77;

    public int GMD_INIT_CALL   =  -78;

    public int ANY   =  -79;

    /* ********************************************** */
    /* Monitor message types */
    /* ********************************************** */
    public int T_MON_FIRST_MT   =  -400;

    /**
     * Each SET_WATCH request has an even number, and its STATUS message is the next odd number
     * below it, so the STATUS number is the SET_WATCH number minus one.
     */
    public int MON_PROJECT_NAMES_SET_WATCH   =  -400;

    public int MON_PROJECT_NAMES_STATUS   =  -401;

    public int MON_CLIENT_NAMES_SET_WATCH   =  -402;

    public int MON_CLIENT_NAMES_STATUS   =  -403;

    public int MON_SERVER_NAMES_SET_WATCH   =  -404;

    public int MON_SERVER_NAMES_STATUS   =  -405;

    public int MON_SUBJECT_NAMES_SET_WATCH   =  -406;

    public int MON_SUBJECT_NAMES_STATUS   =  -407;

    public int MON_SUBJECT_SUBSCRIBE_SET_WATCH   =  -408;

    public int MON_SUBJECT_SUBSCRIBE_STATUS   =  -409;

    public int MON_CLIENT_SUBSCRIBE_SET_WATCH   =  -410;

    public int MON_CLIENT_SUBSCRIBE_STATUS   =  -411;

    public int MON_CLIENT_TIME_SET_WATCH   =  -412;

    public int MON_CLIENT_TIME_STATUS   =  -413;

    public int MON_CLIENT_BUFFER_SET_WATCH   =  -414;

    public int MON_CLIENT_BUFFER_STATUS   =  -415;

    public int MON_CLIENT_MSG_RECV_SET_WATCH   =  -416;

    public int MON_CLIENT_MSG_RECV_STATUS   =  -417;

    public int MON_CLIENT_MSG_SEND_SET_WATCH   =  -418;

    public int MON_CLIENT_MSG_SEND_STATUS   =  -419;

    /**
     * The watch types end at -421. The numbers -422 to -429 are not assigned, and poll types begin
     * at -430.
     */
    public int MON_SERVER_CONN_SET_WATCH   =  -420;

    public int MON_SERVER_CONN_STATUS   =  -421;

    /**
     * Each poll reply (POLL_RESULT) has an even number, and its request (POLL_CALL) is one below
     * it.
     */
    public int MON_PROJECT_NAMES_POLL_RESULT   =  -430;

    /**
     * TipcMon sends only the POLL_CALL and SET_WATCH numbers. The STATUS and POLL_RESULT numbers
     * arrive at the callbacks.
     */
    public int MON_PROJECT_NAMES_POLL_CALL   =  -431;

    public int MON_CLIENT_NAMES_POLL_RESULT   =  -432;

    public int MON_CLIENT_NAMES_POLL_CALL   =  -433;

    public int MON_SERVER_NAMES_POLL_RESULT   =  -434;

    public int MON_SERVER_NAMES_POLL_CALL   =  -435;

    public int MON_SUBJECT_NAMES_POLL_RESULT   =  -436;

    public int MON_SUBJECT_NAMES_POLL_CALL   =  -437;

    public int MON_SUBJECT_SUBSCRIBE_POLL_RESULT   =  -438;

    public int MON_SUBJECT_SUBSCRIBE_POLL_CALL   =  -439;

    public int MON_CLIENT_SUBSCRIBE_POLL_RESULT   =  -440;

    public int MON_CLIENT_SUBSCRIBE_POLL_CALL   =  -441;

    public int MON_CLIENT_GENERAL_POLL_RESULT   =  -442;

    public int MON_CLIENT_GENERAL_POLL_CALL   =  -443;

    public int MON_CLIENT_TIME_POLL_RESULT   =  -444;

    public int MON_CLIENT_TIME_POLL_CALL   =  -445;

    public int MON_CLIENT_BUFFER_POLL_RESULT   =  -446;

    public int MON_CLIENT_BUFFER_POLL_CALL   =  -447;

    public int MON_CLIENT_OPTION_POLL_RESULT   =  -448;

    public int MON_CLIENT_OPTION_POLL_CALL   =  -449;

    public int MON_CLIENT_MSG_TYPE_POLL_RESULT   =  -450;

    public int MON_CLIENT_MSG_TYPE_POLL_CALL   =  -451;

    public int MON_CLIENT_CB_POLL_RESULT   =  -452;

    public int MON_CLIENT_CB_POLL_CALL   =  -453;

    public int MON_CLIENT_MSG_TRAFFIC_POLL_RESULT   =  -454;

    public int MON_CLIENT_MSG_TRAFFIC_POLL_CALL   =  -455;

    public int MON_CLIENT_SUBJECT_POLL_RESULT   =  -456;

    public int MON_CLIENT_SUBJECT_POLL_CALL   =  -457;

    public int MON_SERVER_GENERAL_POLL_RESULT   =  -458;

    public int MON_SERVER_GENERAL_POLL_CALL   =  -459;

    public int MON_SERVER_TIME_POLL_RESULT   =  -460;

    public int MON_SERVER_TIME_POLL_CALL   =  -461;

    public int MON_SERVER_BUFFER_POLL_RESULT   =  -462;

    public int MON_SERVER_BUFFER_POLL_CALL   =  -463;

    public int MON_SERVER_OPTION_POLL_RESULT   =  -464;

    public int MON_SERVER_OPTION_POLL_CALL   =  -465;

    public int MON_SERVER_CONN_POLL_RESULT   =  -466;

    public int MON_SERVER_CONN_POLL_CALL   =  -467;

    public int MON_SERVER_ROUTE_POLL_RESULT   =  -468;

    public int MON_SERVER_ROUTE_POLL_CALL   =  -469;

    public int MON_SERVER_MSG_TRAFFIC_POLL_RESULT   =  -470;

    /**
     * Last monitor type. Any new monitor type must keep the even/odd pairing, or code that pairs
     * requests with replies would mismatch.
     */
    public int MON_SERVER_MSG_TRAFFIC_POLL_CALL   =  -471;

  
    /**
     * The instance methods describe a single message type. The delivery mode, priority, user
     * property, timeout, load-balancing and local-delivery settings correspond to the same-named
     * settings on TipcMsg.
     */
    public void destroy();
    public String getGrammar();
    public String getName();
    public int getNum();
    public int getDeliveryMode();
    /**
     * The setters declared with TipcBadArgumentException reject values that are out of range for
     * the setting.
     */
    public void setDeliveryMode(int deliveryMode)
        throws TipcBadArgumentException;
    public short getPriority();
    public void setPriority(short priority);
    /**
     * Clears the priority to an unknown state, separate from setting any particular short value.
     */
    public void setPriorityUnknown();
    public int getUserProp();
    public void setUserProp(int userProp);
    public double getDeliveryTimeout();
    /**
     * The timeout is given in seconds, as it is on TipcMsg.
     */
    public void setDeliveryTimeout(double t)
        throws TipcBadArgumentException;
    public int getLbMode();
    public void setLbMode(int lbMode)
        throws TipcBadArgumentException;
    public boolean getLocalDelivery();
    public void setLocalDelivery(boolean localDelivery);
}
