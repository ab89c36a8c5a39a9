package com.calvovia.mmes.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

/**
 * One received (or restored) MQTT message: topic, payload, QoS, retained, message id, duplicate,
 * the v5 properties, and the date and time it was received, written in the broker profile's time
 * zone (BrokerProfile.timeZoneId holds that zone id).
 */
public class PublishMessage
{
	static final String DATE_PATTERN = "yyyy/MM/dd";
	static final String TIME_PATTERN = "HH:mm:ss.SSS";

	private String         topic = "";
	private byte[]         payload = new byte[0];
	private int            qos = 0;
	private boolean        retained = false;
	private int            messageId = 0;
	private boolean        duplicate = false;
	private boolean        mutable = true;
	private String         date;
	private String         time;
	private MqttProperties properties = null;

	/**
	 * An empty message stamped with the current date and time.
	 */
	public PublishMessage(String timeZoneId)
	{
		this("", new byte[0], 0, false, 0, false, timeZoneId, new GregorianCalendar());
	}

	public PublishMessage(String topic, byte[] payload, int qos, boolean retained, int messageId, boolean duplicate, String timeZoneId, GregorianCalendar received)
	{
		this.topic     = topic;
		this.payload   = payload;
		this.qos       = qos;
		this.retained  = retained;
		this.messageId = messageId;
		this.duplicate = duplicate;
		this.date      = format(DATE_PATTERN, timeZoneId, received);
		this.time      = format(TIME_PATTERN, timeZoneId, received);
	}

	/**
	 * Formats the calendar's instant in the given zone id; an empty or null id means the local zone.
	 */
	static String format(String pattern, String timeZoneId, Calendar when)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		if (timeZoneId != null && !"".equals(timeZoneId))
		{
			sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		}
		return sdf.format(when.getTime());
	}

	public String getTopic()
	{
		return topic;
	}

	public byte[] getPayload()
	{
		return payload;
	}

	public void setPayload(byte[] payload)
	{
		this.payload = payload;
	}

	public int getPayloadLength()
	{
		return payload.length;
	}

	public int getQos()
	{
		return qos;
	}

	public void setQos(int qos)
	{
		this.qos = qos;
	}

	public boolean isRetained()
	{
		return retained;
	}

	public void setRetained(boolean retained)
	{
		this.retained = retained;
	}

	public int getMessageId()
	{
		return messageId;
	}

	public void setMessageId(int messageId)
	{
		this.messageId = messageId;
	}

	public boolean isDuplicate()
	{
		return duplicate;
	}

	/**
	 * Received messages are always mutable; the flag is shown in the properties table and kept in
	 * backups (MQTT_MESSAGES.Mutable).
	 */
	public boolean isMutable()
	{
		return mutable;
	}

	public String getDate()
	{
		return date;
	}

	public String getTime()
	{
		return time;
	}

	public MqttProperties getProperties()
	{
		return properties;
	}

	public void setProperties(MqttProperties properties)
	{
		this.properties = properties;
	}
}
