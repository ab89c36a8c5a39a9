/*
 * Holds the seven text values shown in a topic's status table. The browse tasks fill it through
 * the setters, and the table reads it back through the getters. Every value is kept as display
 * text, not parsed.
 */
package com.calvovia.mmes.model;

/**
 * The seven values of a topic's status table (table.ConnectionTableModel), filled by the browse
 * tasks. cleanSession is the yes/no text and qos the granted QoS.
 */
public class ConnectOptions
{
	/**
	 * Every field starts as "", so a table that reads the options before a browse task fills them
	 * shows blanks rather than null. The setters store whatever they are given, null included.
	 */
	private String cleanSession = "";
	private String clientId = "";
	private String mqttVersion = "";
	private String qos = "";
	private String timeout = "";
	private String topic = "";
	private String brokerUrl = "";

	public String getCleanSession()
	{
		return cleanSession;
	}

	public void setCleanSession(String cleanSession)
	{
		this.cleanSession = cleanSession;
	}

	public String getClientId()
	{
		return clientId;
	}

	public void setClientId(String clientId)
	{
		this.clientId = clientId;
	}

	public String getMqttVersion()
	{
		return mqttVersion;
	}

	public void setMqttVersion(String mqttVersion)
	{
		this.mqttVersion = mqttVersion;
	}

	public String getQos()
	{
		return qos;
	}

	public void setQos(String qos)
	{
		this.qos = qos;
	}

	public String getTimeout()
	{
		return timeout;
	}

	public void setTimeout(String timeout)
	{
		this.timeout = timeout;
	}

	public String getTopic()
	{
		return topic;
	}

	public void setTopic(String topic)
	{
		this.topic = topic;
	}

	public String getBrokerUrl()
	{
		return brokerUrl;
	}

	public void setBrokerUrl(String brokerUrl)
	{
		this.brokerUrl = brokerUrl;
	}
}
