/*
 * Non-modal dialog that edits a broker profile through four panels: connection, credentials, TLS
 * and last will. A TabPanel button bar shows one panel at a time. setProfile fills the panels, and
 * getProfile assembles a new BrokerProfile from their current values. Save and Test both validate
 * every panel first. Save then hides the dialog and notifies the listener; Test builds a test task
 * chosen by MQTT version. The owner window is disabled while the dialog is built and re-enabled by
 * dismiss, which Cancel, Escape and the window close button all reach.
 */
package com.calvovia.mmes.dialogs;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.connection.ui.ConnectionPanel;
import com.calvovia.mmes.connection.ui.LastWillPanel;
import com.calvovia.mmes.connection.ui.SslTlsPanel;
import com.calvovia.mmes.connection.ui.UserCredentialsPanel;
import com.calvovia.mmes.monitor.task.Stoppable;
import com.l2fprod.common.swing.JButtonBar;
import com.l2fprod.common.swing.plaf.blue.BlueishButtonBarUI;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

/**
 * Dialog for editing a broker profile.
 */
public class BrokerProfileDialog extends JDialog implements ActionListener 
{
	/**
	 * Notified only after a successful save; it may stay null.
	 */
	private ActionListener		  listener;
	/**
	 * Filled by setBrokerName or setProfile and copied into the name of the profile that
	 * getProfile returns.
	 */
	private String                    brokerName = null;
	/**
	 * The panel fields are package-visible because TabPanel reads them to build its tabs.
	 */
	ConnectionPanel                   generalPanel;
	UserCredentialsPanel  			  credentialsPanel;
	SslTlsPanel             		  sslPanel;
	LastWillPanel            		  lwtPanel;
	/**
	 * Decides which title setBrokerName uses and is passed to generalPanel.loadSettings, so
	 * setNewProfile must be called before those two methods.
	 */
	private boolean                   newProfile;
	
	/**
	 * Package-visible so TabPanel can read the tab labels.
	 */
	ResourceBundle        bundle = null;
   
	/**Constructor
	 * 
	 * @param bundle resource bundle
	 * @param parent owner dialog
	 * @param title dialog title
	 */
	public BrokerProfileDialog(ResourceBundle bundle, JDialog parent, String title) 
	{
		// false makes the dialog non-modal; buildUi disables the owner instead.
		super(parent, title, false);

		this.bundle = bundle;
		
	    buildUi();
		
		if ( parent != null ) 
		{
			setLocationRelativeTo(parent);
		}
	}
	
	/**Constructor
	 * 
	 * @param bundle resource bundle
	 * @param parent owner frame
	 * @param title dialog title
	 */
	public BrokerProfileDialog(ResourceBundle bundle, JFrame parent, String title) 
	{
		super(parent, title, false);

		this.bundle = bundle;
		
	    buildUi();
		
		if ( parent != null ) 
		{
			setLocationRelativeTo(parent);
		}
	}
	
	/**
	 * The panels must exist before the TabPanel is created, because TabPanel reads them from this
	 * dialog's fields. The title set here is replaced when setBrokerName runs.
	 */
	private void buildUi()
	{
	    setTitle(this.bundle.getString("dialog.newbrokerprofile"));
	    setMinimumSize(new Dimension(600, 580));
        getContentPane().setLayout(new BorderLayout());
        
		// create panels now
		EscKeyListener escKeyListener = new EscKeyListener(this);
		this.addKeyListener(escKeyListener);
		
		generalPanel = new ConnectionPanel(this, bundle, escKeyListener);
		credentialsPanel = new UserCredentialsPanel(this, bundle, escKeyListener);
		sslPanel = new SslTlsPanel(this, bundle, escKeyListener);
		lwtPanel = new LastWillPanel(this, bundle, escKeyListener);
		
		// build main ui of this dialog
		
		final JButtonBar buttonBar = new JButtonBar(SwingConstants.VERTICAL);
		buttonBar.setUI(new BlueishButtonBarUI());
	    add(BorderLayout.CENTER, new TabPanel(this, this, buttonBar) );
	    
		// Routing the window close button through dismiss makes sure the owner is re-enabled.
		addWindowListener(new CloseListener(this));

		// disable the owner while this dialog is open
		if (getOwner() != null)
		{
			// Because the dialog is non-modal, the disabled owner is what keeps input away from it
			// until dismiss enables it again.
			getOwner().setEnabled(false);
		}
		pack();
		
	    // Runs after pack and applies the default locale's direction to the whole component tree.
	    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
	    {
	    	this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	    } 
	    else 
	    {
	    	this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	    }
	}

	public void setListener(ActionListener listener) 
	{
		this.listener = listener;
	}
	
	public void setNewProfile(boolean bNew)
	{
		newProfile = bNew;
	}
	
	/**
	 * For example, name "broker1" gives the bundle's new-profile or profile title text followed by
	 * " - broker1".
	 */
	public void setBrokerName(String name)
	{
		brokerName = name;
		
		if (newProfile)
		{
			this.setTitle(this.bundle.getString("dialog.newbrokerprofile") + " - " + name);
		}
		else
		{
			this.setTitle(this.bundle.getString("dialog.brokerprofiletitle") + " - " + name);
		}
	}
	
	/**
	 * Overwrites the broker name with the profile's own name and pushes the settings into each of
	 * the four panels.
	 */
	public void setProfile(BrokerProfile profile)
	{
		brokerName = profile.name;
		generalPanel.loadSettings(profile, newProfile);
		credentialsPanel.setSettings(profile);
		sslPanel.setSettings(profile);
		lwtPanel.setSettings(profile);
	}

	/**
	 * Each call reads every panel afresh into a new BrokerProfile; the name comes from the field,
	 * not from a panel.
	 */
	public BrokerProfile getProfile() 
	{
		BrokerProfile profile = new BrokerProfile();
		
		// general panel
		profile.name = this.brokerName;
		profile.host = generalPanel.getHostname(); 
		profile.port = generalPanel.getPort();
		profile.cleanSession = generalPanel.isCleanSession();
		profile.mqttVersion = generalPanel.getMqttVersion();
		profile.clientId = generalPanel.getClientId();
		profile.appendNumber = generalPanel.isAppendNumber();
		profile.connectionTimeout = generalPanel.getConnectionTimeout();
		profile.keepAliveInterval = generalPanel.getKeepAliveInterval();
		profile.timeZoneId = generalPanel.getTimeZoneId();
		profile.iconName = generalPanel.getSelectedIcon();
		
		// Credentials Panel
        profile.userId = this.credentialsPanel.getUsername();
        profile.password = this.credentialsPanel.getPassword();
        profile.promptForPassword = this.credentialsPanel.isPromptForPassword();
        
		// Tls Panel
        profile.sslEnabled = this.sslPanel.isSslEnabled();
        profile.sslType = this.sslPanel.getSslType();
        profile.tlsProtocol = this.sslPanel.getProtocol();
        profile.pemFormatted = this.sslPanel.isPemFormatted();
        profile.caFile = this.sslPanel.getCaFile();
        profile.personalFile = this.sslPanel.getPersonalFile();
        profile.trustStore = this.sslPanel.getTrustStore();
        profile.trustStorePassword = this.sslPanel.getTrustStorePassword();
        profile.personalStore = this.sslPanel.getPersonalStore();
        profile.personalStorePassword = this.sslPanel.getPersonalStorePassword();
        profile.keyPairPassword = this.sslPanel.getKeyPairPassword();
        
		// Lwt Panel
        profile.willQos = this.lwtPanel.getQos();
        profile.willRetained = this.lwtPanel.isRetained();
        profile.willTopic = this.lwtPanel.getTopic();
        profile.willMessage = this.lwtPanel.getMessage();
        
		return profile;
	}

	/**
	 * Save, Test, Cancel and EscKeyPressed are handled; Cancel and EscKeyPressed both dismiss, and
	 * any other command is only logged.
	 */
	@Override
	public void actionPerformed(final ActionEvent actionEvent) 
	{
		final String actionCmd = actionEvent.getActionCommand();
		if (actionCmd.equals("SaveFile")) 
		{
			if (save())
			{
				;
			}
		} 
		else if (actionCmd.equals("Cancel")) 
		{
			dismiss();
		} 
		else if (actionCmd.equals("Test")) 
		{
			test();
		} 
		else if ("EscKeyPressed".equals(actionCmd)) 
		{
			dismiss();
		} 
		else 
		{
			DebugLog.log("BrokerProfileDialog: actionCmd=" + actionCmd);
		}
	}
	
	/**
	 * Returns true only when every panel passes validation. The dialog is hidden before the
	 * listener is called; it is not disposed, so the listener can still read getProfile.
	 */
	private boolean save()
	{
		boolean bRetval = false;
		
		if (checkFields())
		{
			prepareSave();
			bRetval = true;
			dismiss();
		    if (listener != null)
		    {
		    	ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "COMMPROFILESDIALOG");
		    	listener.actionPerformed(ae);
		    }
		}
		
		return bRetval;
	}
	
	/**
	 * Index 1 or 2 of MQTT_VERSION_CODES selects the tester from the mqtt package, and any other
	 * version selects the one from mqtt2.
	 */
	private boolean test()
	{
		boolean bRetval = false;
		
		if (checkFields())
		{
			bRetval = true;
            BrokerProfile bp = getProfile();
            
            Stoppable task = null;
            if (bp.mqttVersion == AppConstants.MQTT_VERSION_CODES[1] ||
                bp.mqttVersion == AppConstants.MQTT_VERSION_CODES[2])
            {
                task = new com.calvovia.mmes.mqtt.MqttTestBroker(bp, bundle, this);
            }
            else
            {
                task = new com.calvovia.mmes.mqtt2.MqttTestBroker(bp, bundle, this);
                
            }
            task.cancel();
		}
		
		return bRetval;
	}

	private void prepareSave()
	{
	}

	/**
	 * Called from EscKeyListener and TabKeyListener.
	 */
	final void onEscape() 
	{
        dismiss();
	}

	/**
	 * Hides the dialog without disposing it, so the panel values survive and the dialog can be
	 * shown again.
	 */
	final void dismiss() 
	{
		if (getOwner() != null)
		{
			getOwner().setEnabled(true);
		}
		setVisible(false);
	}
	
	/**
	 * Stops at the first panel that fails, checked in the order general, credentials, TLS, last
	 * will; an invalid general panel means the later panels are not checked.
	 */
	private boolean checkFields()
	{
		boolean bRetval = true;
		
		if (this.generalPanel.validateInput() == false)
		{
			bRetval = false;
		}
		else if (this.credentialsPanel.validatePassword() == false)
		{
			bRetval = false;
		}
		else if (this.sslPanel.isComplete() == false)
		{
			bRetval = false;
		}
		else if (this.lwtPanel.isComplete() == false)
		{
			bRetval = false;
		}
		
		return bRetval;
	}
}
