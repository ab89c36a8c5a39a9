/*
 * Gives each of twenty MQTT v5 properties a fixed integer id, 0 to 19, and lists those ids in one
 * public array that sets the order in which the properties appear. ConnAckRowValues switches on
 * the same ids to fetch each value.
 */
package com.calvovia.mmes.model;

/**
 * Ids of the MQTT v5 properties shown by MqttPropertiesTableModel, one per row, in the row order
 * of its labels.
 */
public class ConnAckColumns
{
	/**
	 * The ids are compile-time constants because ConnAckRowValues uses them as case labels. They
	 * must stay distinct, or two switch cases would collide.
	 */
	static final int ASSIGNED_CLIENT_IDENTIFIER          = 0;
	static final int CONTENT_TYPE                        = 1;
	static final int CORRELATION_DATA                    = 2;
	static final int MAXIMUM_PACKET_SIZE                 = 3;
	static final int MAXIMUM_QOS                         = 4;
	static final int MESSAGE_EXPIRY_INTERVAL             = 5;
	static final int PAYLOAD_FORMAT                      = 6;
	static final int RECEIVE_MAXIMUM                     = 7;
	static final int RETAIN_AVAILABLE                    = 8;
	static final int SERVER_KEEP_ALIVE                   = 9;
	static final int SERVER_REFERENCE                    = 10;
	static final int SESSION_EXPIRY_INTERVAL             = 11;
	static final int SHARED_SUBSCRIPTION_AVAILABLE       = 12;
	static final int SUBSCRIPTION_IDENTIFIERS_AVAILABLE  = 13;
	static final int SUBSCRIPTION_IDENTIFIER             = 14;
	static final int SUBSCRIPTION_IDENTIFIERS            = 15;
	static final int TOPIC_ALIAS                         = 16;
	static final int TOPIC_ALIAS_MAXIMUM                 = 17;
	static final int WILDCARD_SUBSCRIPTIONS_AVAILABLE    = 18;
	static final int WILL_DELAY_INTERVAL                 = 19;

	/**
	 * The ids are listed in ascending order, so a position equals its id: COLUMN_INDEXES[14] is
	 * SUBSCRIPTION_IDENTIFIER. Reordering this array changes only the display order. A new id also
	 * needs a case in ConnAckRowValues.getValue, or it falls to the default branch and shows "".
	 */
	public static final int[] COLUMN_INDEXES = {ASSIGNED_CLIENT_IDENTIFIER, CONTENT_TYPE, CORRELATION_DATA, MAXIMUM_PACKET_SIZE,
	                                            MAXIMUM_QOS, MESSAGE_EXPIRY_INTERVAL, PAYLOAD_FORMAT, RECEIVE_MAXIMUM, RETAIN_AVAILABLE,
	                                            SERVER_KEEP_ALIVE, SERVER_REFERENCE, SESSION_EXPIRY_INTERVAL, SHARED_SUBSCRIPTION_AVAILABLE,
	                                            SUBSCRIPTION_IDENTIFIERS_AVAILABLE, SUBSCRIPTION_IDENTIFIER, SUBSCRIPTION_IDENTIFIERS,
	                                            TOPIC_ALIAS, TOPIC_ALIAS_MAXIMUM, WILDCARD_SUBSCRIPTIONS_AVAILABLE, WILL_DELAY_INTERVAL};
}
