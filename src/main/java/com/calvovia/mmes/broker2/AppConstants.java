/*
 * Holds the application's shared constants, and nothing creates an instance or keeps state. Most
 * values are string keys: action names, feature names and short codes, preference keys, viewer
 * identifiers and broker statistic names, which other classes look up by exact text. The remaining
 * values are int codes, parallel MQTT version tables, report type characters and two colors.
 * Several constants share a value, so code that compares against one of them also matches the
 * others.
 */
package com.calvovia.mmes.broker2;

import java.awt.Color;

public class AppConstants
{
    /**
     * File name of the user guide document; it is a bare name, so whatever opens it decides which
     * directory it is resolved against.
     */
    public  static final String  USER_GUIDE_FILE         = "MMES_User_Guide.pdf";

    /**
     * File name of the license properties file; like the guide, it carries no directory part.
     */
    public  static final String  LICENSE_FILE            = "mmes.license.properties";
    
    /**
     * Action names are plain strings, so sender and receiver must both use these constants; a
     * retyped literal with different text would simply fail to match.
     */
    public  static final String  WMQ_ACTION_DONE                 = "WMQActionDone";
    public  static final String  WMQ_ACTION_MORE_DATA            = "WMQActionMoreData";
    public  static final String  WMQ_ACTION_ERROR                = "WMQActionError";
    public  static final String  WMQ_ACTION_LIST_QUEUES          = "WMQActionListOfQueues";
    public  static final String  WMQ_ACTION_RESTORE_QUEUE_DONE   = "WMQActionRestoreQueueDone";

    public static final String WMQ_ACTION_IMPORT_MESSAGES_DONE = "WMQActionImportMessagesDone";

    public static final String WMQ_ACTION_BROWSE_MESSAGES_DONE = "WMQActionBrowseMessagesDone";

    public static final String WMQ_ACTION_QUEUE_STATUS = "WMQActionQueueStatus";

    /**
     * Key under which a time interval value is stored or passed.
     */
    public  static final String  TIME_INTERVAL_KEY       = "TimeInterval";
    /**
     * Key that signals the Escape key was pressed.
     */
    public  static final String  ESC_KEY_PRESSED         = "EscKeyPressed";

    /**
     * Both APP_NAME and APP_TITLE are "MMES", so changing one leaves the other as it was.
     */
    public  static final String  APP_NAME                = "MMES";
    
    /**
     * Feature names, one per tool window or action; each is a distinct string, so any of them can
     * serve as a map key or command name.
     */
    public  static final String  LIST_DISCOVERED_TOPICS  = "ListDiscoveredTopics";
    public  static final String  DISCOVER_TOPICS         = "DiscoverTopics";
    public  static final String  ORGANIZE_DISCOVERED_TOPICS  = "OrganizeDiscoveredTopics";
    public  static final String  FIND_DELETE_RETAINED    = "FindDeleteRetainedMessages";
    public  static final String  PUBLISH_SERVER          = "PublishServer";
    public  static final String  SUBSCRIBE_SERVER        = "SubscribeServer";
    public  static final String  BROKER_STATUS_MONITOR   = "BrokerStatusMonitor";
    public  static final String  PING_BROKER             = "PingBroker";
    public  static final String  MESSAGE_MOVING_AVERAGE  = "MessageMovingAverage";
    
    public static final String VISUAL_MESSAGE_COUNT = "VisualMessageCount";
    public static final String VISUALIZE_MESSAGE_DATA = "VisualizeMessageData";

    public  static final String  APP_TITLE               = "MMES";
    
    /**
     * Short codes that sit beside the feature names above; the code shown here does not link any
     * code to a feature.
     */
    public  static final String  FDRM_CODE       = "FDRM";
    public  static final String  DT_CODE         = "DT";
    public  static final String  SUB_CODE        = "SUB";
    public  static final String  PUB_CODE        = "PUB";
    public  static final String  BSM_CODE        = "BSM";
    public  static final String  PB_CODE         = "PB";
    public  static final String  MMA_CODE        = "MMA";
    public static final String VMC_CODE = "VMC"; 
    public static final String VMD_CODE = "VMD";
    
    /**
     * Key for a setting tied to the ColumnMP column.
     */
    public  static final String  COLUMN_MP                      = "ColumnMP";
    
    /**
     * Keys for what was last used; each list-style key has a matching COUNT key, which holds how
     * many entries are stored under that list.
     */
    public  static final String  LAST_ACCESSED_BROKER_PROFILE   = "LastAccessedBrokerProfile";
    public  static final String  LAST_ACCESSED_TOPIC            = "LastAccessedTopic";
    public  static final String  LAST_ACCESSED_TOPIC_COUNT      = "LastAccessedTopicCount";
    public  static final String  LAST_ACCESSED_SUBSCRIPTION     = "LastAccessedSubscription";
    public  static final String  LAST_ACCESSED_SUBSCRIPTION_COUNT = "LastAccessedSubscriptionCount";

    /**
     * Topic mask list and its count, kept in the same list-plus-count pattern as the keys above.
     */
    public static final String LAST_ACCESSED_TOPIC_MASK = "LastAccessedTopicMask";
    public static final String LAST_ACCESSED_TOPIC_MASK_COUNT = "LastAccessedTopicMaskCount";

    /**
     * Key that remembers the fold panel that was last open.
     */
    public static final String LAST_ACCESSED_FOLD_PANEL = "LastAccessedFoldPanel";

    /**
     * Field keys for a topic's name, QoS and retained flag; TOPIC_QOS and TOPIC_RETAINED have the
     * same text as TOPIC_QOS_SETTING and TOPIC_RETAINED_SETTING below.
     */
    public static final String TOPIC_NAME = "TopicName";
    public static final String TOPIC_QOS = "TopicQoS";
    public static final String TOPIC_RETAINED = "TopicRetained";

    /**
     * Field keys for a subscription, named like the topic keys but with different text, so topic
     * and subscription values never collide.
     */
    public static final String SUBSCRIPTION_NAME = "SubscriptionName";
    public static final String SUBSCRIPTION_QOS = "SubscriptionQoS";
    public static final String SUBSCRIPTION_RETAINED = "SubscriptionRetained";

    /**
     * Subscription mask list and its count.
     */
    public  static final String  LAST_ACCESSED_SUBSCRIPTION_MASK = "LastAccessedSubscriptionMask";
    public  static final String  LAST_ACCESSED_SUBSCRIPTION_MASK_COUNT = "LastAccessedSubscriptionMaskCount";
    
    /**
     * Topic filter list and its count.
     */
    public  static final String  LAST_ACCESSED_TOPIC_FILTER     = "LastAccessedTopicFilter";
    public  static final String  LAST_ACCESSED_TOPIC_FILTER_COUNT = "LastAccessedTopicFilterCount";

    /**
     * General setting keys: an entry's name, whether to run a separate JVM, the settings directory
     * and column size.
     */
    public  static final String  NAME_KEY                = "Name";
    public  static final String  SEPARATE_JVM    = "SeparateJVM";
    public  static final String  SETTINGS_DIRECTORY      = "SettingsDirectory";
    public  static final String  COLUMN_SIZE             = "ColumnSize";
    
    /**
     * Table behaviour flags: whether the table scrolls on its own and whether new rows go at the
     * top.
     */
    public  static final String  AUTO_SCROLL_TABLE                 = "AutoScrollTable";
    public  static final String  NEW_MESSAGE_AT_TOP                = "NewMessageAtTop";
    
    /**
     * Each SHOW key is paired with a POSITION key of the same suffix, so a panel's visibility and
     * its place are stored as two separate settings.
     */
    public  static final String  SHOW_BROKER    = "ShowBroker";
    public  static final String  SHOW_STATUS    = "ShowStatus";
    public  static final String  SHOW_MH        = "ShowMH";
    public  static final String  SHOW_MP        = "ShowMP";
    
    public  static final String  POSITION_BROKER     = "PositionBroker";
    public  static final String  POSITION_STATUS     = "PositionStatus";
    public  static final String  POSITION_MH         = "PositionMH";
    public  static final String  POSITION_MP         = "PositionMP";
    
    /**
     * Widths of the main window's left and right docks.
     */
    public  static final String  MAIN_LEFT_DOCK_WIDTH     = "MainLeftDockWidth";
    public  static final String  MAIN_RIGHT_DOCK_WIDTH    = "MainRightDockWidth";
    
    /**
     * Message editor display options and the warn-on-empty and message-property handling keys.
     */
    public  static final String  SHOW_GUTTER_IN_MSG_EDIT   = "ShowGutterInMsgEdit";
    public  static final String  WRAP_TEXT_IN_MSG_EDIT     = "WrapTextInMsgEdit";
    public  static final String  WARN_ON_EMPTY             = "WarnOnEmpty";
    public  static final String  HANDLING_MESSAGE_PROPERTIES    = "HandlingMessageProperties";
    
    /**
     * Refresh-rate keys, one for broker data and one for the main window status.
     */
    public  static final String  BROKER_REFRESH_RATE               = "BrokerRefreshRate";
    public  static final String  MAIN_WINDOW_STATUS_REFRESH_RATE   = "MainWindowStatusRefreshRate";
    
    /**
     * Export options: whether each message goes to its own file, and whether trailer text is
     * appended, with the trailer kept under TRAILER_TEXT.
     */
    public  static final String  EACH_MESSAGE_SEPARATE_FILE        = "EachMessageSeparateFile";
    public  static final String  APPEND_TRAILER_TEXT               = "AppendTrailerText";
    public  static final String  TRAILER_TEXT                      = "TrailerText";

    /**
     * These have exactly the text of TOPIC_RETAINED and TOPIC_QOS, so a value written under either
     * name is read back under the other.
     */
    public  static final String  TOPIC_RETAINED_SETTING            = "TopicRetained";
    public  static final String  TOPIC_QOS_SETTING                 = "TopicQoS";

    /**
     * Key for whether a topic backup starts a new file.
     */
    public static final String TOPIC_BACKUP_NEW_FILE = "TopicBackupNewFile";

    /**
     * Page size used when no other size is given.
     */
    public  static final int    DEFAULT_PAGE_SIZE    = 50;
    /**
     * Equal to the 60-second connectionTimeout default in BrokerProfile. That class uses its own
     * literal, so changing this value does not change it.
     */
    public  static final int    DEFAULT_TIMEOUT_SECONDS = 60;
    
    /**
     * MODE_NONE, INDEX_NONE, KIND_ZERO and STATE_ZERO are all 0, so comparing a value with the
     * wrong one of them still matches.
     */
    public static final int    MODE_NONE            = 0;
    public static final int    INDEX_NONE           = 0;
    public static final int    INDEX_FIRST          = 1;
    public static final int    INDEX_SECOND         = 2;
    public static final int    INDEX_THIRD          = 3;
    /**
     * LEVEL_SECOND and LEVEL_THIRD equal INDEX_SECOND and INDEX_THIRD (2 and 3).
     */
    public static final int    LEVEL_SECOND         = 2;
    public static final int    LEVEL_THIRD          = 3;
    public static final int    KIND_ZERO            = 0;
    public static final int    KIND_ONE             = 1;
    /**
     * Named only by their value; the name records the number and not what it means, so the name
     * must change along with the value.
     */
    public static final int    CODE_21              = 21;
    public static final int    CODE_27              = 27;
    
    /**
     * Viewer identifiers mix styles, such as "HEXEDIT" next to "XMLViewer" and "None", so always
     * refer to them through the constants rather than retyping the text.
     */
    public  static final String VIEWER_OTHER             = "OTHER";
    public  static final String VIEWER_NONE              = "None";
    public  static final String VIEWER_STRING            = "String";
    public  static final String VIEWER_HEX_EDIT          = "HEXEDIT";
    public  static final String VIEWER_XML               = "XMLViewer";
    public  static final String VIEWER_JSON              = "JSONViewer";
    public  static final String VIEWER_CSV               = "CSVViewer";
    public  static final String VIEWER_FIX               = "FIXViewer";
    public static final String VIEWER_FIXED_WIDTH = "FixedWidthViewer";
    public  static final String VIEWER_HEX_EBCDIC        = "HEXEBCDIC";
    
    /**
     * Key for the message editor panel.
     */
    public  static final String MP_MSG_EDIT_KEY          = "MP_Msg_Edit";

    /**
     * Like CODE_21 and CODE_27, named only by its value.
     */
    public  static final int CODE_26 = 26;

    /**
     * Pair of 0 and 1 states; STATE_ZERO also equals the other zero constants above.
     */
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;

    /**
     * Further codes named only by their value.
     */
    public static final int CODE_99 = 99;
    public static final int CODE_200 = 200;
    public static final int CODE_300 = 300;
    public static final int CODE_400 = 400;
    public static final int CODE_500 = 500;
    public static final int CODE_600 = 600;
    public static final int CODE_700 = 700;
    public static final int CODE_1101 = 1101;
    public static final int CODE_1102 = 1102;
    
    /**
     * Parallel to MQTT_VERSION_CODES: index i of one matches index i of the other, so "3.1.1" at
     * index 2 goes with code 4, and "Default" at index 0 goes with code 0.
     */
    public static final String[] MQTT_VERSION_NAMES =
    { "Default", "3.1", "3.1.1", "5.0" };
    
    /**
     * Code 0 is the default that BrokerProfile.mqttVersion starts with; both arrays must keep the
     * same length and order.
     */
    public static final int[] MQTT_VERSION_CODES = { 0, 3, 4, 5 };
    
    /**
     * Broker statistic names; CHANGESET and CONNECTION have no STAT_ prefix but belong to the same
     * set of names.
     */
    public static final String STAT_BYTES_RECEIVED = "Bytes_Received";
    public static final String STAT_BYTES_SENT = "Bytes_Sent";
    public static final String CHANGESET = "Changeset";
    public static final String STAT_CLIENTS_CONNECTED = "Clients_Connected";
    public static final String STAT_CLIENTS_DISCONNECTED = "Clients_Disconneted";
    public static final String STAT_CLIENTS_EXPIRED = "Clients_Expired";
    public static final String STAT_CLIENTS_MAXIMUM = "Clients_Maximum";
    public static final String STAT_CLIENTS_TOTAL = "Clients_Total";
    public static final String CONNECTION = "Connection";
    public static final String STAT_LOAD_BYTES_RECEIVED = "Load_Bytes_Received";
    public static final String STAT_LOAD_BYTES_SENT = "Load_Bytes_Sent";
    public static final String STAT_LOAD_CONNECTIONS = "Load_Connections";
    public static final String STAT_LOAD_MESSAGES_RECEIVED = "Load_Messages_Received";
    public static final String STAT_LOAD_MESSAGES_SENT = "Load_Messages_Sent";
    public static final String STAT_LOAD_PUBLISH_DROPPED = "Load_Publish_Dropped";
    public static final String STAT_LOAD_PUBLISH_RECEIVED = "Load_Publish_Received";
    public static final String STAT_LOAD_PUBLISH_SENT = "Load_Publish_Sent";
    public static final String STAT_LOAD_SOCKETS_COUNT = "Load_Sockets_Count";
    public static final String STAT_MESSAGES_INFLIGHT = "Messages_Inflight";
    public static final String STAT_MESSAGES_PUBLISH_DROPPED = "Messages_Publish_Dropped";
    public static final String STAT_MESSAGES_PUBLISH_RECEIVED = "Messages_Publish_Received";
    public static final String STAT_MESSAGES_PUBLISH_SENT = "Messages_Publish_Sent";
    public static final String STAT_MESSAGES_RECEIVED = "Messages_Received";
    public static final String STAT_MESSAGES_RETAINED = "Messages_Retained";
    public static final String STAT_MESSAGES_SENT = "Messages_Sent";
    public static final String STAT_MESSAGES_STORED = "Messages_Stored";
    public static final String STAT_SUBSCRIPTIONS_COUNT = "Subscriptions_Count";
    public static final String STAT_TIME_STAMP = "Time_Stamp";
    public static final String STAT_UPTIME = "Uptime";
    public static final String STAT_VERSION = "Version";

    /**
     * Role numbers 1 to 3; nothing in these classes stands for 0.
     */
    public static final int ROLE_ONE = 1;
    public static final int ROLE_TWO = 2;
    public static final int ROLE_THREE = 3;

    /**
     * Report type characters; 'R' is the default for ReportOptions.reportType.
     */
    public static final char CHAR_REPORT_R = 'R';
    public static final char CHAR_REPORT_H = 'H';
    public static final char CHAR_REPORT_E = 'E';
    
    /**
     * Light green is RGB (102, 255, 102), and dark green is a darker green at (74, 181, 74).
     */
    public static final Color COLOR_LIGHT_GREEN = new Color(102, 255, 102);
    public static final Color COLOR_DARK_GREEN = new Color(74, 181, 74);

    /**
     * Single-character flags 'P' and 'S'.
     */
    public static final char CHAR_P = 'P';

    public static final char CHAR_S = 'S';
}
