/*
 * Opens an asynchronous MQTT client for a broker profile, for subclasses that then publish through
 * the protected client field. connect builds the client from the inherited URL and client id with
 * in-memory persistence, registers the given callback and connects. When the profile asks for a
 * password it first tries credentials kept in CredentialStore under the profile name, then a login
 * dialog, saving newly entered credentials only after a successful connect. buildConnectOptions
 * turns profile fields into connection options, including user name, will message and a TLS socket
 * factory. Subclasses disconnect the client themselves.
 */
package com.calvovia.mmes.mqtt2;

import com.calvovia.common.crypto.PasswordCipher;
import com.calvovia.common.prefs.CredentialStore;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.report.SecurityUtils;
import com.calvovia.mmes.worker.ConnectionThread;
import com.calvovia.mmes.dialogs.LoginDialog;

import java.awt.Window;
import java.util.ResourceBundle;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttAsyncClient;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;

public class ImportTaskBase extends ConnectionThread 
{
    /**
     * Null until connect runs; each connect call replaces it with a new client.
     */
    protected MqttAsyncClient         client; 
    /**
     * Rebuilt on every connectClient call from the current profile fields, including credentials
     * just loaded or entered.
     */
    protected MqttConnectionOptions   options;

    public ImportTaskBase(BrokerProfile settings, 
                          ResourceBundle messages, 
                          Window parentWindow)
    {
        // These are inherited fields; the profile object is kept by reference, so credentials
        // written into it later are visible to the caller too.
        this.settings     = settings;
        this.messages     = messages;
        this.parentWindow = parentWindow;
    }

    /**
     * connectClient either returns true or throws, so a false result comes only from a login
     * dialog that was not confirmed; connection errors reach the caller as MqttException.
     */
    protected boolean connect(MqttCallback callback) throws MqttException
    {
        boolean result = true;

        // The client id must be set before the client is built below.
        this.initClientId();

        MemoryPersistence persistence = new MemoryPersistence();

        DebugLog.log("BrokerURL="+ this.buildUrl());
        DebugLog.log("ClientId="+ this.clientId);
        client = new MqttAsyncClient(this.buildUrl(), this.clientId, persistence);
        client.setCallback(callback);

        if (this.settings.promptForPassword) {
            boolean promptForLogin = false;
            // Stored credentials have the form "user;encryptedPassword"
            String value = CredentialStore.load(this.settings.name);
            if (value != null) {
                // A value such as "u1;x9" splits into two parts; an extra ";" or an empty password
                // part gives another count, and the entry is deleted before prompting.
                String[] subValues = value.split(";");
                if (subValues.length == 2) {
                    this.settings.userId   = subValues[0];
                    // Writes into the shared profile so buildConnectOptions picks the values up.
                    this.settings.password = PasswordCipher.decrypt(subValues[1]);

                    result = connectClient();
                } else {
                    CredentialStore.remove(this.settings.name);
                    promptForLogin = true;
                }
            } else {
                promptForLogin = true;
            }

            if (promptForLogin) {
                result = loginAndConnect();
            }

            if (!result) {
                // Runs only on a false result, so a dismissed login dialog also deletes any stored
                // entry.
                CredentialStore.remove(this.settings.name);
            }
        } else {
            result = connectClient();
        }
        return result;
    }

    private boolean loginAndConnect() throws MqttException
    {
        boolean result = false;

        LoginDialog dialog = new LoginDialog(this.settings.name, this.messages, this.parentWindow); 
        // The third value is shown as host and port, for example "h1(1883)".
        dialog.setValues(this.settings.userId, this.settings.name, this.settings.host +"("+ this.settings.port +")");
        dialog.setVisible(true);
        // Only result 1 counts as confirmed; otherwise the profile is left unchanged and false is
        // returned.
        if (dialog.getResult() == 1) {
            this.settings.userId   = dialog.getUserId();
            this.settings.password = dialog.getPassword();

            result = connectClient();
            if (result) {
                // Saved only after the connect succeeded, in the same "user;encryptedPassword"
                // form that connect reads.
                String encryptedPassword = PasswordCipher.encrypt(dialog.getPassword());
                CredentialStore.save(this.settings.name, this.settings.userId+";"+encryptedPassword);
            }
        }
        return result;
    }

    private boolean connectClient() throws MqttException
    {
        boolean result = true;

        options = buildConnectOptions();

        // connect is asynchronous; waitForCompletion blocks until the broker answers or throws
        // MqttException, which makes this method effectively synchronous.
        IMqttToken token = this.client.connect(options, null, null);
        DebugLog.log("1. conOpt.getMqttVersion()="+ options.getMqttVersion());
        token.waitForCompletion();
        DebugLog.log("2. conOpt.getMqttVersion()="+ options.getMqttVersion());

        return result;
    }

    private MqttConnectionOptions buildConnectOptions() throws MqttException
    {
        MqttConnectionOptions result = new MqttConnectionOptions();
        // Paho takes both the connection timeout and the keep-alive interval in seconds.
        result.setConnectionTimeout(this.settings.connectionTimeout);
        result.setKeepAliveInterval(this.settings.keepAliveInterval);
        // The profile's clean-session flag is used as the MQTT 5 clean-start flag.
        result.setCleanStart(this.settings.cleanSession);

        // A password is sent only together with a non-empty user name; getBytes uses the platform
        // default charset.
        if ( (this.settings.userId != null) && (! "".equals(this.settings.userId)) ) {
            result.setUserName(this.settings.userId);
            if ( (this.settings.password != null) && (! "".equals(this.settings.password)) ) {
                result.setPassword(this.settings.password.getBytes());
            }
        }

        // A will is registered only when both willTopic and willMessage are non-null and non-empty.
        if ( (this.settings.willTopic != null) && (! "".equals(this.settings.willTopic)) 
             && (this.settings.willMessage != null) && (! "".equals(this.settings.willMessage)) ) {
            // The will payload also uses the default charset, and no MQTT 5 properties are
            // attached.
            MqttMessage message = new MqttMessage(this.settings.willMessage.getBytes(), 
                                                  this.settings.willQos, 
                                                  this.settings.willRetained, 
                                                  null);
            result.setWill(this.settings.willTopic, message);
        }

        // Without sslEnabled, or with sslType outside 0..4, no socket factory is set and
        // the client's default applies.
        if (this.settings.sslEnabled) {
            // The socket factories throw I/O and security errors; they reach the caller as the
            // MqttException that every failed connect throws.
            try {
                // The case numbers select the socket factory source: 0 the default, 1 a CA file, 2
                // a trust store, 3 PEM files with a personal store, 4 trust and personal key
                // stores.
                switch (this.settings.sslType) {
                    case 0:  result.setSocketFactory(SecurityUtils.createDefaultSocketFactory(settings.tlsProtocol));
                             break;
                    case 1:  result.setSocketFactory(SecurityUtils.createSocketFactoryFromCa(settings.caFile, settings.tlsProtocol));
                             break;
                    case 2:  result.setSocketFactory(SecurityUtils.createSocketFactoryFromKeyStore(settings.trustStore, settings.trustStorePassword, settings.tlsProtocol));
                             break;
                    case 3:  result.setSocketFactory(SecurityUtils.createSocketFactoryFromPemFiles(settings.caFile, 
                                                                                                   settings.personalFile, 
                                                                                                   settings.personalStore, 
                                                                                                   settings.personalStorePassword, 
                                                                                                   settings.tlsProtocol,
                                                                                                   settings.pemFormatted));
                             break;
                    case 4:  result.setSocketFactory(SecurityUtils.createSocketFactoryFromKeyStores(settings.trustStore, 
                                                                                                    settings.trustStorePassword, 
                                                                                                    settings.personalStore, 
                                                                                                    settings.personalStorePassword, 
                                                                                                    settings.keyPairPassword, 
                                                                                                    settings.tlsProtocol,
                                                                                                    settings.pemFormatted));
                             break;
                }
            }
            catch (Exception e) {
                // Wrapping keeps the original exception as the cause while fitting the method's
                // throws clause.
                throw new MqttException(e);
            }
        }

        return result;
    }
}
