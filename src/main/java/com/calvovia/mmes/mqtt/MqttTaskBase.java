/*
 * Shared connection setup for the MQTT tasks: it holds the asynchronous client and builds it from
 * the broker profile kept in the inherited settings field. Subclasses call connect once at the
 * start of run, passing themselves as the callback, then use client directly and disconnect it
 * themselves. connect chooses between stored credentials, a login dialog and a plain connect.
 * Every actual connection goes through connectClient, with options built from the profile,
 * including an optional last will and TLS socket factory. The profile's userId and password fields
 * are overwritten with whichever credentials were used.
 */
package com.calvovia.mmes.mqtt;

import com.calvovia.common.crypto.PasswordCipher;
import com.calvovia.common.prefs.CredentialStore;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.report.SecurityUtils;
import com.calvovia.mmes.worker.ConnectionThread;
import com.calvovia.mmes.dialogs.LoginDialog;

import java.awt.Window;
import java.util.ResourceBundle;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttTaskBase extends ConnectionThread {
    /**
     * Replaced by each connect call and null before the first one, which the subclasses'
     * disconnect code checks for.
     */
    protected MqttAsyncClient client;
     
    public MqttTaskBase(BrokerProfile inProfile, ResourceBundle inMessages, Window inWindow) {
    	settings     = inProfile;
    	messages     = inMessages;
    	parentWindow = inWindow;
    }
    
    /**
     * Returns false only when credentials are prompted for and the login dialog gives a result
     * other than 1. Failures of the connection itself surface as exceptions thrown from
     * waitForCompletion.
     */
    protected boolean connect(MqttCallback callback) throws Exception {
	    boolean connected = false;

	    initClientId();
		MemoryPersistence persistence = new MemoryPersistence();

		int retry = 1;
        DebugLog.log("BrokerURL=" + buildUrl());
        DebugLog.log("ClientId=" + clientId);
        
    	// MemoryPersistence keeps in-flight message state in memory only, so nothing is written to
    	// disk for this client.
    	client = new MqttAsyncClient(buildUrl(), clientId, persistence);

        // Set before connecting, so callbacks are in place from the start of the connection.
        client.setCallback(callback);

        // use the stored credentials if present, otherwise ask the user for them
        if (settings.promptForPassword) {
            String temp = CredentialStore.load(settings.name);
            if (temp != null) {
            	// Stored entries have the form "userId;encryptedPassword". Anything that does not
            	// split into exactly two parts, for example a user id containing ";", is removed
            	// and the user is asked again.
            	String tempArr[] = temp.split(";");
            	if (tempArr.length == 2) {
            		settings.userId   = tempArr[0];
            		settings.password = PasswordCipher.decrypt(tempArr[1]);
            		// If this connect throws, the exception leaves connect and the stored entry is
            		// kept, because the removal below is skipped.
            		connected = connectClient();
            	}
            	else {
            		// remove the stored credentials
            		CredentialStore.remove(settings.name);
            		connected = loginAndConnect();
            	}
            }
            else {
        		connected = loginAndConnect();
            }

            // Reached with false only after the login dialog returned a result other than 1, so
            // that outcome also drops any saved entry.
            if (!connected) {
            	CredentialStore.remove(settings.name);
            }
        }
        else {
        	connected = connectClient();
        }

		return connected;
    }
    
	/**
	 * Prefills the dialog with the current user id and a "host(port)" label. Only a result of 1
	 * takes the entered user id and password and connects. Credentials are saved, with the
	 * password passed through PasswordCipher.encrypt, only after that connection succeeded.
	 */
	private boolean loginAndConnect() throws Exception {
		boolean connected = false;
        LoginDialog loginDialog = new LoginDialog(settings.name, messages, parentWindow);
        loginDialog.setValues(settings.userId, settings.name, settings.host + "(" + settings.port + ")");
        loginDialog.setVisible(true);
        if (loginDialog.getResult() == 1) {
            settings.userId   = loginDialog.getUserId();
            settings.password = loginDialog.getPassword();
    		connected = connectClient();
    		if (connected) {
                String encrypted = PasswordCipher.encrypt(loginDialog.getPassword());
                CredentialStore.save(settings.name, settings.userId + ";" + encrypted);
    		}
        }
		return connected;
	}
    
	private boolean connectClient() throws Exception {
		// Waits until the connect finishes; a failure is thrown by waitForCompletion, so reaching
		// the return means the client is connected.
		IMqttToken token = client.connect(buildConnectOptions(), null, null);
		token.waitForCompletion();
		return true;
	}
	
	private MqttConnectOptions buildConnectOptions() throws Exception {
		MqttConnectOptions options = new MqttConnectOptions();
		options.setConnectionTimeout(settings.connectionTimeout);
		options.setKeepAliveInterval(settings.keepAliveInterval);
		options.setCleanSession(settings.cleanSession);
		options.setMqttVersion(settings.mqttVersion);
		
		// A password is sent only together with a non-empty user name.
		if (settings.userId != null && !"".equals(settings.userId)) {
			options.setUserName(settings.userId);
			if (settings.password != null && !"".equals(settings.password)) {
				options.setPassword(settings.password.toCharArray());
			}
		}
		// A will is set only when both topic and message are non-empty; getBytes encodes the
		// message with the platform default charset.
		if (settings.willTopic != null && !"".equals(settings.willTopic) && settings.willMessage != null && !"".equals(settings.willMessage)) {
			options.setWill(settings.willTopic, settings.willMessage.getBytes(), settings.willQos, settings.willRetained);
		}

		// sslType selects how the socket factory is built. A value outside 0 to 4 leaves the
		// options without a factory even though sslEnabled is set.
		if (settings.sslEnabled) {
			switch (settings.sslType) {
			case 0:
				options.setSocketFactory(SecurityUtils.createDefaultSocketFactory(settings.tlsProtocol));
				break;
			case 1:
				options.setSocketFactory(SecurityUtils.createSocketFactoryFromCa(settings.caFile, settings.tlsProtocol));
				break;
			case 2:
				options.setSocketFactory(SecurityUtils.createSocketFactoryFromKeyStore(settings.trustStore,	settings.trustStorePassword, settings.tlsProtocol));
				break;
			case 3:
				options.setSocketFactory(SecurityUtils.createSocketFactoryFromPemFiles(settings.caFile,
						settings.personalFile,
						settings.personalStore, 
						settings.personalStorePassword, 
						settings.tlsProtocol, 
						settings.pemFormatted));
				break;
			case 4:
				options.setSocketFactory(SecurityUtils.createSocketFactoryFromKeyStores(settings.trustStore,
						settings.trustStorePassword, 
						settings.personalStore, 
						settings.personalStorePassword, 
						settings.keyPairPassword, 
						settings.tlsProtocol, 
						settings.pemFormatted));
				break;
			}
		}

		return options;
	}  	
}
