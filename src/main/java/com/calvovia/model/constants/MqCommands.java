/*
 * String command values, each different from the others in this class, grouped by area. They are
 * compile-time constants, inlined into every class compiled against them, so changing a value
 * needs those classes rebuilt. Only REFRESH shares its text with ActionCommands, so a listener
 * handling both sets cannot tell those two apart by the string alone.
 */
package com.calvovia.model.constants;

public class MqCommands {

	public final static String CONNECT = "Connect";
	public final static String DISCONNECT = "Disconnect";
	public final static String REFRESH = "Refresh";
	
	public final static String OPEN_Q = "OpenQ";
	public final static String REFRESH_Q = "RefreshQ";
	public final static String CLOSE_Q = "CloseQ";
	public final static String CLOSE_ALL_Q = "CloseAllQ";
	public final static String LIST_Q = "ListQ";
	/**
	 * CLEAR_Q and its ByID, ByTime and ByMatchString variants are four separate values; "ClearQ"
	 * is a prefix of the other three, so only an exact equals tells them apart.
	 */
	public final static String CLEAR_Q = "ClearQ";
	public final static String CLEAR_Q_BY_ID = "ClearQByID";
	public final static String CLEAR_Q_BY_TIME = "ClearQByTime";
	public final static String CLEAR_Q_BY_MATCH_STRING = "ClearQByMatchString";
	public final static String IMPORT_MSG = "ImportMsg";
	public final static String EXPORT_MSG = "ExportMsg";
	/**
	 * TEST ("Test") and TESTING ("Testing") further down are different values, and "Test" is a
	 * prefix of "Testing".
	 */
	public final static String TEST = "Test";
	
	public final static String OPEN_TOPIC = "OpenTopic";
	public final static String CLOSE_TOPIC = "CloseTopic";
	public final static String CLOSE_ALL_TOPIC = "CloseAllTopic";
	public final static String LIST_TOPIC = "ListTopic";
	
	public final static String BACKUP = "Backup";
	public final static String RESTORE = "Restore";
	
	/**
	 * Every value in this group ends in "Msg" except COPY_CELL; EDIT_XML_MSG and EDIT_HEX_MSG are
	 * separate from the plain EDIT_MSG.
	 */
	public final static String CUT_MSG = "CutMsg";
	public final static String COPY_MSG = "CopyMsg";
	public final static String COPY_CELL = "CopyCell";
	public final static String PASTE_MSG = "PasteMsg";
	public final static String EDIT_MSG = "EditMsg";
	public final static String EDIT_XML_MSG = "EditXmlMsg";
	public final static String EDIT_HEX_MSG = "EditHexMsg";
	public final static String INSERT_MSG = "InsertMsg";
	public final static String DUPLICATE_MSG = "DuplicateMsg";
	public final static String FORWARD_MSG = "ForwardMsg";
	public final static String DELETE_MSG = "DeleteMsg";
	
	/**
	 * SHOW_TOGGLE_MQMD is a value of its own, distinct from both SHOW_MQMD and HIDE_MQMD.
	 */
	public final static String SHOW_TOGGLE_MQMD = "ShowToggleMQMD";
	public final static String EDIT_MQMD = "EditMQMD";
	public final static String SEARCH_MQMD = "SearchMQMD";
	public final static String SEARCH_NEXT_MQMD = "SearchNextMQMD";
    public final static String SHOW_MQMD = "ShowMQMD";
    public final static String HIDE_MQMD = "HideMQMD";
	public final static String CUSTOMIZE_MQMD = "CustomizeMQMD";
	
	public final static String GET_SERVER = "GetServer";
	public final static String PUT_SERVER = "PutServer";
	public final static String SIM_CLIENT = "SIMClient";
	public final static String SIM_SERVER = "SIMServer";
	
	/**
	 * QUEUE_MONITOR and QSTATS_MONITOR both end in "Monitor", so a suffix test matches both;
	 * compare the whole value instead.
	 */
	public final static String QUEUE_MONITOR = "QueueMonitor";
	public final static String QSTATS_MONITOR = "QStatsMonitor";
	public final static String VISUAL_QUEUE_DEPTH = "VisualQueueDepth";
	
	public final static String SORT_ASCENDING = "SortAscending";
	public final static String SORT_DESCENDING = "SortDescending";
	public final static String BY_QNAME = "ByQName";
	public final static String BY_QTYPE = "ByQType";
	public final static String BY_CUR_DEPTH = "ByCurDepth";
	public final static String BY_IPPROCS = "ByIpprocs";
	public final static String BY_OPPROCS = "ByOpprocs";

	public final static String BY_TOPIC_STRING = "ByTopicString";
	public final static String BY_TOPIC_NAME = "ByTopicName";
	public final static String BY_DURABLE = "ByDurable";
	public final static String BY_PERSISTENCE = "ByPersistence";
	public final static String BY_PUBLICATIONS = "ByPublications";
	public final static String BY_SUBSCRIPTIONS = "BySubscriptions";
	public final static String BY_PUB_COUNT = "ByPubCount";
	public final static String BY_SUB_COUNT = "BySubCount";
	
	/**
	 * SAVE_Q and ENABLE_SAVE_Q differ, but "SaveQ" is the tail of "EnableSaveQ", so an endsWith
	 * test would match both.
	 */
	public final static String SAVE_Q = "SaveQ";

	public final static String ENABLE_SAVE_Q = "EnableSaveQ";

	public final static String GET_ALL_DATA = "GetAllData";

	public final static String OBJECTS = "Objects";
	public final static String STATUSES = "Statuses";
	public final static String MONITORING = "Monitoring";
	public final static String ACTIVITY_TRACES = "ActivityTraces";
	public final static String TESTING = "Testing";
	public final static String AUTHORIZATIONS = "Authorizations";

	/**
	 * The NEW_..._CHL values share the prefix "New" and the suffix "Chl", so only the whole string
	 * tells them apart.
	 */
	public final static String NEW_AMQP_CHL = "NewAMQPChl";
	public final static String NEW_CLIENTCONN_CHL = "NewClientconnChl";
	public final static String NEW_CLUS_SENDER_CHL = "NewClusSenderChl";
	public final static String NEW_CLUS_RECEIVER_CHL = "NewClusReceiverChl";
	public final static String NEW_RECEIVER_CHL = "NewReceiverChl";
	public final static String NEW_REQUESTER_CHL = "NewRequesterChl";
	public final static String NEW_SENDER_CHL = "NewSenderChl";
	public final static String NEW_SERVER_CHL = "NewServerChl";
	public final static String NEW_SERVER_CONN_CHL = "NewServerConnChl";
	public final static String NEW_MQTT_CHL = "NewMQTTChl";
	
	public final static String PURGE = "Purge";
	public final static String RESOLVE = "Resolve";
	public final static String PING = "Ping";
	public final static String RESET = "Reset";
  
}
