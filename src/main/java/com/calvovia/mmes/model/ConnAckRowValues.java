/*
 * Turns one message's MQTT v5 properties into display values, one per ConnAckColumns id. Each
 * getValue call reads the message's current properties, picks the matching Paho getter, renders
 * booleans through the bundle's true/false texts, and maps anything missing to "". The message and
 * bundle are fixed at construction.
 */
package com.calvovia.mmes.model;

import java.util.ResourceBundle;

import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

/**
 * The MQTT v5 property values of one PublishMessage, by ConnAckColumns id, shown as
 * MqttPropertiesPanel shows them. Absent properties, and every property of a v3 message, give "".
 */
public class ConnAckRowValues
{
	private PublishMessage message;
	private ResourceBundle bundle;

	public ConnAckRowValues(PublishMessage message, ResourceBundle bundle)
	{
		this.message = message;
		this.bundle  = bundle;
	}

	/**
	 * The properties are read on every call rather than cached, so a later setProperties on the
	 * message shows up on the next read.
	 */
	public Object getValue(int propertyId)
	{
		MqttProperties p = message.getProperties();
		// A message with no properties object, such as an MQTT 3 message, gives "" for every id,
		// including the boolean ones.
		if (p == null)
		{
			return "";
		}

		// The value stays null for an unknown id or an absent property, and the return step turns
		// that null into "".
		Object value = null;
		switch (propertyId)
		{
			case ConnAckColumns.ASSIGNED_CLIENT_IDENTIFIER:
				value = p.getAssignedClientIdentifier();
				break;
			case ConnAckColumns.CONTENT_TYPE:
				value = p.getContentType();
				break;
			case ConnAckColumns.CORRELATION_DATA:
				// Decoded with the platform default charset, as in MqttPropertiesPanel.
				if (p.getCorrelationData() != null)
				{
					value = new String(p.getCorrelationData());
				}
				break;
			case ConnAckColumns.MAXIMUM_PACKET_SIZE:
				value = p.getMaximumPacketSize();
				break;
			case ConnAckColumns.MAXIMUM_QOS:
				value = p.getMaximumQoS();
				break;
			case ConnAckColumns.MESSAGE_EXPIRY_INTERVAL:
				value = p.getMessageExpiryInterval();
				break;
			case ConnAckColumns.PAYLOAD_FORMAT:
				// The payload format is passed straight to flag, so this row always shows the true
				// or false text.
				value = flag(p.getPayloadFormat());
				break;
			case ConnAckColumns.RECEIVE_MAXIMUM:
				value = p.getReceiveMaximum();
				break;
			case ConnAckColumns.RETAIN_AVAILABLE:
				// Retain-available is a boxed Boolean that can be null. Checking it first lets an
				// absent value fall through to "" instead of being unboxed.
				if (p.isRetainAvailable() != null)
				{
					value = flag(p.isRetainAvailable().booleanValue());
				}
				break;
			case ConnAckColumns.SERVER_KEEP_ALIVE:
				value = p.getServerKeepAlive();
				break;
			case ConnAckColumns.SERVER_REFERENCE:
				value = p.getServerReference();
				break;
			case ConnAckColumns.SESSION_EXPIRY_INTERVAL:
				value = p.getSessionExpiryInterval();
				break;
			case ConnAckColumns.SHARED_SUBSCRIPTION_AVAILABLE:
				// This flag, and the next and the wildcard one, go to flag with no null check,
				// unlike RETAIN_AVAILABLE.
				value = flag(p.isSharedSubscriptionAvailable());
				break;
			case ConnAckColumns.SUBSCRIPTION_IDENTIFIERS_AVAILABLE:
				value = flag(p.isSubscriptionIdentifiersAvailable());
				break;
			case ConnAckColumns.SUBSCRIPTION_IDENTIFIER:
				value = p.getSubscriptionIdentifier();
				break;
			case ConnAckColumns.SUBSCRIPTION_IDENTIFIERS:
				// Shown in list form, e.g. [1, 2].
				value = p.getSubscriptionIdentifiers();
				break;
			case ConnAckColumns.TOPIC_ALIAS:
				value = p.getTopicAlias();
				break;
			case ConnAckColumns.TOPIC_ALIAS_MAXIMUM:
				value = p.getTopicAliasMaximum();
				break;
			case ConnAckColumns.WILDCARD_SUBSCRIPTIONS_AVAILABLE:
				value = flag(p.isWildcardSubscriptionsAvailable());
				break;
			case ConnAckColumns.WILL_DELAY_INTERVAL:
				value = p.getWillDelayInterval();
				break;
			default:
				break;
		}
		// Numeric getters return boxed values, so an absent one arrives as null and is shown as
		// "". A present value such as 60 is returned as the number itself.
		return (value == null) ? "" : value;
	}

	private String flag(boolean value)
	{
		// Both keys must exist in the bundle, or ResourceBundle.getString throws
		// MissingResourceException.
		return bundle.getString(value ? "dialog.true" : "dialog.false");
	}
}
