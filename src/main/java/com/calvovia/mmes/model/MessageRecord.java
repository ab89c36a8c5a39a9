/*
 * Copies a message's header fields, without the payload, into an editable record. It is created
 * either fresh, stamped with the current time in a given zone, or from an existing PublishMessage.
 * The record keeps only the payload length, and neither the length nor the properties can change
 * after construction.
 */
package com.calvovia.mmes.model;

import java.util.GregorianCalendar;

import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

/**
 * The header of a message as shown and edited in MessageHeaderPanel and as stored in a backup:
 * everything but the payload, whose length it keeps.
 */
public class MessageRecord
{
	/**
	 * Only the length of the payload is kept. With no setter, it stays as it was at construction.
	 */
	private int            payloadLength = 0;
	private int            messageId = 0;
	private int            qos = 0;
	private boolean        duplicate = false;
	private boolean        mutable = true;
	private boolean        retained = false;
	private String         date;
	private String         time;
	private String         topic = "";
	private MqttProperties properties = null;

	/**
	 * A new header, dated now in the given time zone (BrokerProfile.timeZoneId).
	 */
	public MessageRecord(String timeZoneId)
	{
		// A single calendar instant feeds both the date and the time, so the two always describe
		// the same moment even across midnight. A null or empty zone id formats in the local zone.
		GregorianCalendar now = new GregorianCalendar();
		date = PublishMessage.format(PublishMessage.DATE_PATTERN, timeZoneId, now);
		time = PublishMessage.format(PublishMessage.TIME_PATTERN, timeZoneId, now);
	}

	/**
	 * The header of an existing message.
	 */
	public MessageRecord(PublishMessage message)
	{
		// The length is read once here. A later setPayload on the source message does not change
		// this record.
		payloadLength = message.getPayloadLength();
		messageId     = message.getMessageId();
		qos           = message.getQos();
		duplicate     = message.isDuplicate();
		mutable       = message.isMutable();
		retained      = message.isRetained();
		date          = message.getDate();
		time          = message.getTime();
		topic         = message.getTopic();
		// The same MqttProperties object the message holds is stored here, so changes made to it
		// through either holder are seen by both.
		properties    = message.getProperties();
	}

	public int getPayloadLength()
	{
		return payloadLength;
	}

	public int getMessageId()
	{
		return messageId;
	}

	public void setMessageId(int messageId)
	{
		this.messageId = messageId;
	}

	public int getQos()
	{
		return qos;
	}

	public void setQos(int qos)
	{
		this.qos = qos;
	}

	public boolean isDuplicate()
	{
		return duplicate;
	}

	public void setDuplicate(boolean duplicate)
	{
		this.duplicate = duplicate;
	}

	public boolean isMutable()
	{
		return mutable;
	}

	public void setMutable(boolean mutable)
	{
		this.mutable = mutable;
	}

	public boolean isRetained()
	{
		return retained;
	}

	public void setRetained(boolean retained)
	{
		this.retained = retained;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public String getTopic()
	{
		return topic;
	}

	public void setTopic(String topic)
	{
		this.topic = topic;
	}

	public MqttProperties getProperties()
	{
		return properties;
	}
}
