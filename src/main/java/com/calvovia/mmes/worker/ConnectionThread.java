package com.calvovia.mmes.worker;

import com.calvovia.mmes.broker2.BrokerProfile;

import java.awt.Window;
import java.util.ResourceBundle;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Base thread of the MQTT tasks (mqtt.MqttTaskBase for v3, mqtt2.ImportTaskBase for v5). It holds
 * the broker profile, the bundle and the owner window that the task bases assign, and builds the
 * client id and the broker URL they connect with.
 */
public class ConnectionThread extends Thread
{
	protected BrokerProfile  settings;
	protected ResourceBundle messages;
	protected Window         parentWindow;
	protected String         clientId;

	/**
	 * Takes the profile's client id. If BrokerProfile.appendNumber is set, a
	 * six digit number is appended, so several tasks can be connected to one broker at the same
	 * time. The profile dialog limits the id to 17 characters in that case, 23 otherwise.
	 */
	protected void initClientId()
	{
		clientId = settings.clientId;
		if (settings.appendNumber)
		{
			clientId = clientId + String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
		}
	}

	/**
	 * The broker URI, e.g. "tcp://localhost:1883". BrokerProfile.sslEnabled selects "ssl://".
	 */
	protected String buildUrl()
	{
		String scheme = settings.sslEnabled ? "ssl://" : "tcp://";

		return scheme + settings.host + ":" + settings.port;
	}
}
