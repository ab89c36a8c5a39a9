package com.calvovia.mmes.model;

/**
 * The seven values of a topic's status table (table.ConnectionTableModel), filled by the browse
 * tasks. The property names do not say what they hold: UserName = clean session (yes/no text),
 * Password = client id, WillTopic = MQTT version, Qos = granted QoS, KeepAlive = timeout,
 * WillMessage = topic string, WillPayload = broker URL.
 */
public class ConnectOptions
{
	private String userName = "";
	private String password = "";
	private String willTopic = "";
	private String qos = "";
	private String keepAlive = "";
	private String willMessage = "";
	private String willPayload = "";

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getWillTopic()
	{
		return willTopic;
	}

	public void setWillTopic(String willTopic)
	{
		this.willTopic = willTopic;
	}

	public String getQos()
	{
		return qos;
	}

	public void setQos(String qos)
	{
		this.qos = qos;
	}

	public String getKeepAlive()
	{
		return keepAlive;
	}

	public void setKeepAlive(String keepAlive)
	{
		this.keepAlive = keepAlive;
	}

	public String getWillMessage()
	{
		return willMessage;
	}

	public void setWillMessage(String willMessage)
	{
		this.willMessage = willMessage;
	}

	public String getWillPayload()
	{
		return willPayload;
	}

	public void setWillPayload(String willPayload)
	{
		this.willPayload = willPayload;
	}
}
