/*
 * Builds the general tab of a broker connection dialog: host and port, MQTT session options, a
 * time zone choice, an icon strip, and a Save/Cancel/Test row. loadSettings copies a BrokerProfile
 * into the widgets, then has BrokerIconPanel rebuild the icon buttons from selectedIcon. The
 * getters read the widgets back with fallback defaults. validateInput checks the host, port and
 * client id length before they are used. The selectedIcon field is shared with BrokerIconPanel and
 * BrokerIconAction: loadSettings seeds it, and a click on an icon overwrites it.
 */
package com.calvovia.mmes.connection.ui;

import com.calvovia.common.gui.components.BorderUtil;
import com.calvovia.common.gui.components.QosComboBox;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.license.LicenseKeyStore;
import com.calvovia.model.LabeledCount;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.l2fprod.common.swing.JButtonBar;
import com.l2fprod.common.swing.plaf.blue.BlueishButtonBarUI;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ConnectionPanel extends JPanel implements ActionListener
{
    /**
     * Package-private so FocusRequester can give it focus.
     */
    JTextField      hostField;
    private JTextField      portField;
    private JComboBox       cleanSessionBox;
    private JComboBox       mqttVersionBox;
    private JTextField      clientIdField;
    private JCheckBox       appendNumberCheck;
    private JTextField      connectionTimeoutField;
    private JTextField      keepAliveField;
    private JComboBox       timeZoneBox;
    /**
     * Holds the chosen icon file name. It is read by the icon loaders and by getSelectedIcon, and
     * written by loadSettings and by BrokerIconAction on each click.
     */
    String        		    selectedIcon;
    private JDialog         ownerDialog = null;
	private ResourceBundle  resourceBundle = null;
	private BrokerIconPanel brokerIconPanel;
	
	/**
	 *  Constructor
	 */
	public ConnectionPanel(JDialog theOwner, ResourceBundle theBundle, KeyListener theKeyListener)
	{
		super();
		
		this.ownerDialog    = theOwner;
		this.resourceBundle = theBundle;

		String osName = System.getProperty("os.name");
		
		// The button panel sits at a slightly different offset on the Mac.
		boolean isMac = osName.toLowerCase().startsWith("mac");

		// MigLayout alignment units, used by the pos constraint near the end to place the button
		// panel vertically as a fraction of the available height.
		String posOffset = "0.97al";
		if (isMac)
		{
			posOffset = "0.98al";
		}
		
		Dimension cbSizeEN = new Dimension();
		Dimension cbSizeHE = new Dimension();
		if ("en".equals(System.getProperty("user.language")))
		{
			cbSizeEN.setSize(70, 25);
			cbSizeHE.setSize(85, 25);
		}
		else
		{
			cbSizeEN.setSize(80, 25);
			cbSizeHE.setSize(110, 25);
		}

		LC lc = new LC();
        AC ac = new AC();
        AC ar = new AC();
        setLayout(new MigLayout(lc, ac, ar));
        
	    Dimension shortBoxSize = new Dimension();
	    shortBoxSize.setSize(80, 25);
	    
	    Dimension longBoxSize  = new Dimension();
	    longBoxSize.setSize(200, 25);
	    
        this.setBorder(BorderFactory.createTitledBorder(" " + resourceBundle.getString("tp.tabs.general") + " "));
	    BorderUtil.addSection(this, resourceBundle.getString("dialog.network"));
	    
		add(new JLabel(resourceBundle.getString("dialog.hostname") + ": "));
	    this.hostField = new JTextField("", 35);
	    this.hostField.addActionListener(this);
	    add(this.hostField, "span 2, wrap");

	    add(new JLabel(resourceBundle.getString("dialog.port") + ": "));
	    this.portField = new JTextField("1883", 6);
	    this.portField.addActionListener(this);
	    this.portField.setHorizontalAlignment(SwingConstants.RIGHT);
		// Numbers are aligned to the right in left-to-right locales and to the left in
		// right-to-left ones.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			portField.setHorizontalAlignment(SwingConstants.RIGHT);
	    }
		else
		{
			portField.setHorizontalAlignment(SwingConstants.LEFT);
		}
	    add(this.portField, "wrap para");
	    
	    BorderUtil.addSection(this, resourceBundle.getString("dialog.session"));

	    add(new JLabel(resourceBundle.getString("cb.cleansession") + ": "));
	    // Item 0 is "yes", meaning clean session. isCleanSession and loadSettings both depend on
	    // this index order.
	    this.cleanSessionBox = new QosComboBox(new String [] {resourceBundle.getString("button.yes"), resourceBundle.getString("button.no")}, this, 0, shortBoxSize);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			((JLabel) cleanSessionBox.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
	    }
		else
		{
			((JLabel) cleanSessionBox.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		}
	    add(cleanSessionBox, "span 2, wrap");

	    add(new JLabel(resourceBundle.getString("lbl.mqttversion") + ": "));
	    this.mqttVersionBox = new JComboBox();
    	// Items are added in the same order as MQTT_VERSION_CODES, because loadSettings selects by
    	// index in that array. The first item shows a localized "default" label instead of its
    	// name.
    	mqttVersionBox.addItem(new LabeledCount(resourceBundle.getString("lbl.default"), AppConstants.MQTT_VERSION_CODES[0]));
	    mqttVersionBox.addItem(new LabeledCount(AppConstants.MQTT_VERSION_NAMES[1], AppConstants.MQTT_VERSION_CODES[1]));
	    mqttVersionBox.addItem(new LabeledCount(AppConstants.MQTT_VERSION_NAMES[2], AppConstants.MQTT_VERSION_CODES[2]));
	    mqttVersionBox.addItem(new LabeledCount(AppConstants.MQTT_VERSION_NAMES[3], AppConstants.MQTT_VERSION_CODES[3]));
	    mqttVersionBox.setPreferredSize(shortBoxSize);
	    mqttVersionBox.addActionListener(this);

		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			((JLabel) mqttVersionBox.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
	    }
		else
		{
			((JLabel) mqttVersionBox.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		add(mqttVersionBox, "wrap");
	    
	    add(new JLabel(resourceBundle.getString("lbl.clientid") + ": "));
	    // The default client id has an "MMES_" prefix plus a generated suffix; getClientId uses
	    // the same form when the field is blank.
	    this.clientIdField = new JTextField("MMES_" + LicenseKeyStore.generateSuffix(), 35);
	    this.clientIdField.addActionListener(this);
	    add(clientIdField, "span 2, wrap");

	    this.appendNumberCheck = new JCheckBox(resourceBundle.getString("cb.appendnumbertoclientid"));
	    this.appendNumberCheck.setSelected(true);
	    this.appendNumberCheck.addActionListener(this);
	    add(this.appendNumberCheck, "span 4, wrap");

	    add(new JLabel(resourceBundle.getString("lbl.connectiontimeout") + ": "));
	    // The default of 60 matches the getter's fallback for a blank field.
	    this.connectionTimeoutField = new JTextField("60", 6);
	    this.connectionTimeoutField.addActionListener(this);
	    this.connectionTimeoutField.setHorizontalAlignment(SwingConstants.RIGHT);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			connectionTimeoutField.setHorizontalAlignment(SwingConstants.RIGHT);
	    }
		else
		{
			connectionTimeoutField.setHorizontalAlignment(SwingConstants.LEFT);
		}
	    add(this.connectionTimeoutField, "span 2, wrap");
	    
	    add(new JLabel(resourceBundle.getString("lbl.keepAliveInterval") + ": "));
	    this.keepAliveField = new JTextField("60", 6);
	    this.keepAliveField.addActionListener(this);
	    this.keepAliveField.setHorizontalAlignment(SwingConstants.RIGHT);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			keepAliveField.setHorizontalAlignment(SwingConstants.RIGHT);
	    }
		else
		{
			keepAliveField.setHorizontalAlignment(SwingConstants.LEFT);
		}
	    add(this.keepAliveField, "span 2, wrap para");
	    
        add(new JLabel(resourceBundle.getString("cb.timezone") + ": "), "span 3, wrap");    
        // Starts with no items; the loop below fills it with every available zone.
        this.timeZoneBox = new QosComboBox(new String [] { }, this, 0);
        this.timeZoneBox.setPreferredSize(new Dimension(230,25));
        add(timeZoneBox, "span 3, wrap para");

		String localZoneId = TimeZone.getDefault().getID();
		DebugLog.log("Local TimeZone=" + localZoneId);

		List<String> timeZoneList = buildTimeZoneList();
		for(int i=0; i<timeZoneList.size();i++)
		{
			String zone = timeZoneList.get(i);
			this.timeZoneBox.addItem(zone);
			// This is a substring test, so when several entries contain the local ID, the last one
			// in sorted order stays selected. If none contains it, the box keeps its initial
			// selection.
			if (zone.contains(localZoneId))
			{
				DebugLog.log("TZ i=" + i + " : Zone=" + timeZoneList.get(i));
				this.timeZoneBox.setSelectedIndex(i);
			}
		}
		
		BorderUtil.addSection(this, resourceBundle.getString("dialog.icon"));
	    add(new JLabel(resourceBundle.getString("dialog.brkricon") + ": "), "span 2, wrap");
	    
        // An empty horizontal bar; BrokerIconPanel lays it out, and its loaders add the icon
        // buttons to it.
        JButtonBar buttonBar = new JButtonBar(SwingConstants.HORIZONTAL);
        buttonBar.setUI(new BlueishButtonBarUI());
        
    	brokerIconPanel = new BrokerIconPanel(this, theOwner, buttonBar);
        
	    // Icons sit in one row, so only horizontal scrolling is offered; each arrow click moves 10
	    // pixels.
	    JScrollPane scrollPane = new JScrollPane(brokerIconPanel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	    scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
	    add(scrollPane, "spanx, wrap");
	    

		// Absolute position: horizontally at the trailing edge (1.0al for left-to-right, 0.0al for
		// right-to-left), and vertically at posOffset.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
		    add(new ButtonPanel(theOwner, this, resourceBundle, theKeyListener), "pos 1.0al " + posOffset);
        }
		else
		{
			add(new ButtonPanel(theOwner, this, resourceBundle, theKeyListener), "pos 0.0al " + posOffset);
		}

	    // Attaching the caller's key listener to the panel and each input lets the same key
	    // handling apply wherever focus is.
	    addKeyListener(theKeyListener);
	    hostField.addKeyListener(theKeyListener);
	    portField.addKeyListener(theKeyListener);
	    cleanSessionBox.addKeyListener(theKeyListener);
	    mqttVersionBox.addKeyListener(theKeyListener);
	    clientIdField.addKeyListener(theKeyListener);
	    appendNumberCheck.addKeyListener(theKeyListener);
	    connectionTimeoutField.addKeyListener(theKeyListener);
	    keepAliveField.addKeyListener(theKeyListener);
	    brokerIconPanel.addKeyListener(theKeyListener);

		// This must run after all children are added, since it sets orientation only on components
		// already in the tree.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
		else
		{
			this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
	}


	/**
	 * Formats each available zone ID as "(<utc label><offset>) <id>" using its raw offset, so
	 * daylight saving is ignored. It then sorts the strings as text, which puts all '+' offsets
	 * before '-' ones. Among negative offsets, "-01:00" comes before "-10:00".
	 */
	private List<String> buildTimeZoneList()
	{
		String[] theZones = TimeZone.getAvailableIDs();
		List<String> resultList = new ArrayList<String>(theZones.length);
		for (String zoneId : theZones)
		{
			TimeZone tz     = TimeZone.getTimeZone(zoneId);
			String   offset = formatUtcOffset(tz.getRawOffset());

			String timeZoneString = String.format("(%s%s) %s", resourceBundle.getString("lbl.utc"), offset, zoneId);
			resultList.add(timeZoneString);
		}        	

    	Collections.sort(resultList);
    	
    	return resultList;
	}


	private String formatUtcOffset(int offsetMillis)
	{
	    if (offsetMillis == 0)
	    {
	        return "+00:00";
	    }

	    // toHours truncates toward zero and the leftover minutes are made positive. For -12600000
	    // ms, hours are -3, minutes are -210 - (-180) = -30, giving 30, so the result is "-03:30".
	    // For 19800000 ms, the result is "+05:30".
	    long offsetHours   = TimeUnit.MILLISECONDS.toHours(offsetMillis);
	    long offsetMinutes = TimeUnit.MILLISECONDS.toMinutes(offsetMillis) - TimeUnit.HOURS.toMinutes(offsetHours);
	    offsetMinutes = Math.abs(offsetMinutes);

	    // %+03d always prints a sign and pads to two digits, e.g. 5 becomes "+05".
	    return String.format("%+03d:%02d", offsetHours, offsetMinutes);
	}

	
	/**
	 * Fields register this panel as their listener, so Enter presses and combo changes arrive here
	 * and are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent theEvent)
	{
		// no-op
	}

		
	/**
	 * Copies a profile into the widgets. The time zone list is rebuilt only when the profile names
	 * a zone; otherwise the constructor's local-zone choice stays. selectedIcon is assigned before
	 * the icons load, because the loader reads it to pick the selected button. When theFocusFlag
	 * is set, focus moves to the host field.
	 */
	public void loadSettings(BrokerProfile theProfile, boolean theFocusFlag)
	{
       	this.hostField.setText(theProfile.host);
       	this.portField.setText(theProfile.port+"");
       	if (theProfile.cleanSession)
       	{
       		this.cleanSessionBox.setSelectedIndex(0);
       	}
       	else
       	{
       		this.cleanSessionBox.setSelectedIndex(1);
       	}
       	// Selects the first item whose code equals the profile's version. If no code matches, the
       	// previous selection is left unchanged.
       	for(int i=0; i<AppConstants.MQTT_VERSION_CODES.length; i++)
       	{
       		if (theProfile.mqttVersion == AppConstants.MQTT_VERSION_CODES[i])
       		{
       			this.mqttVersionBox.setSelectedIndex(i);
       			break;
       		}
       	}
       	this.clientIdField.setText(theProfile.clientId);
       	this.appendNumberCheck.setSelected(theProfile.appendNumber);
       	this.connectionTimeoutField.setText(theProfile.connectionTimeout+"");
       	this.keepAliveField.setText(theProfile.keepAliveInterval+"");

		if ( (theProfile.timeZoneId != null) && (!"".equals(theProfile.timeZoneId)) )
		{
			// Clearing first stops repeated loads from appending duplicate zones; selection uses
			// the same substring rule as the constructor.
			this.timeZoneBox.removeAllItems();
			List<String> timeZoneList = buildTimeZoneList();
			for(int i=0; i<timeZoneList.size();i++)
			{
				String zone = timeZoneList.get(i);
				this.timeZoneBox.addItem(zone);
				if (zone.contains(theProfile.timeZoneId))
				{
					DebugLog.log("TZ index=" + i + " : Zone=" + timeZoneList.get(i));
					this.timeZoneBox.setSelectedIndex(i);
				}
			}
		}
		
       	selectedIcon = theProfile.iconName;
       	brokerIconPanel.loadBundledIcons();
   		
		if (theFocusFlag)
		{
			// Queued with invokeLater, so the focus request runs after the events currently being
			// processed.
			SwingUtilities.invokeLater(new FocusRequester(this));
		}		
	}


	public String getHostname()
	{
		return this.hostField.getText().trim();
	}
	public String getPortText()
	{
		return this.portField.getText().trim();
	}
	/**
	 * A blank field yields 1883. Non-numeric text makes parseInt throw NumberFormatException,
	 * which validateInput does not check for.
	 */
	public int getPort()
	{
		int port = 1883;
		if (! "".equals(this.portField.getText().trim()) )
		{
			port = Integer.parseInt(this.portField.getText().trim());
		}
		return port;
	}
	public boolean isCleanSession()
	{
		return (this.cleanSessionBox.getSelectedIndex() == 0);
	}
	public int getMqttVersion()
	{
		// The selected LabeledCount carries the MQTT version code in count, which is what gets
		// returned rather than the label.
		return ((LabeledCount) this.mqttVersionBox.getSelectedItem()).count;
	}
	public String getClientId()
	{
		// A blank field yields a newly generated default id built the same way as in the
		// constructor.
		String value = this.clientIdField.getText().trim();
		if ( "".equals(value) )
		{
			value = "MMES_" + LicenseKeyStore.generateSuffix();
		}
		return value;
	}
	public boolean isAppendNumber()
	{
		return this.appendNumberCheck.isSelected();
	}
	/**
	 * A blank field yields 60. Non-numeric text throws NumberFormatException from parseInt;
	 * getKeepAliveInterval behaves the same way.
	 */
	public int getConnectionTimeout()
	{
		int value = 60;
		if ( ! "".equals(this.connectionTimeoutField.getText().trim()) )
		{
			value = Integer.parseInt(this.connectionTimeoutField.getText().trim());
		}
		return value;
	}
	public int getKeepAliveInterval()
	{
		int value = 60;
		if ( ! "".equals(this.keepAliveField.getText().trim()) )
		{
			value = Integer.parseInt(this.keepAliveField.getText().trim());
		}
		return value;
	}
	/**
	 * Recovers the bare zone ID from the display string built by buildTimeZoneList. With a label
	 * of UTC, "(UTC+01:00) Europe/Paris" has ')' at index 10, and substring(12) skips it and the
	 * following space to give "Europe/Paris".
	 */
	public String getTimeZoneId()
	{
		String zoneId = "";
		String theTimeZone = (String) timeZoneBox.getSelectedItem();
		int index = theTimeZone.indexOf(")");
		if (index != -1)
		{
			zoneId = theTimeZone.substring(index+2);
			DebugLog.log("selected timezone='" + zoneId + "'");
		}
		else
		{
			// Without a closing parenthesis the text is not in the built format, so the JVM
			// default zone is returned.
			zoneId = TimeZone.getDefault().getID();
			DebugLog.log("Cannot find selected TimeZone, using TimeZone=" + zoneId);
		}
		return zoneId;
	}
	public String getSelectedIcon()
	{
		return selectedIcon;
	}

	/*
	 *  Validate some of the input fields
	 */
	public boolean validateInput()
	{
		boolean result = true;
		
		if ( "".equals(hostField.getText().trim()) )
		{
			result = false;
			@SuppressWarnings("unused")
			MessageDialog md = new MessageDialog(ownerDialog, resourceBundle.getString("popup.requiredhostname"), resourceBundle.getString("popup.warning"), JOptionPane.WARNING_MESSAGE, null);
		}
		else if ( "".equals(portField.getText().trim()) )
		{
			result = false;
			@SuppressWarnings("unused")
			MessageDialog md = new MessageDialog(ownerDialog, resourceBundle.getString("popup.requiredportnumber"), resourceBundle.getString("popup.warning"), JOptionPane.WARNING_MESSAGE, null);
		}
		// With a number appended the client id may have at most 17 characters,
		// otherwise at most 23.
		else if (appendNumberCheck.isSelected() && clientIdField.getText().trim().length() > 17)
		{
			result = false;
			@SuppressWarnings("unused")
			MessageDialog md = new MessageDialog(ownerDialog, resourceBundle.getString("cb.clientidexceeded23chars"), resourceBundle.getString("popup.warning"), JOptionPane.WARNING_MESSAGE, null);
		}
		else if (!appendNumberCheck.isSelected() && clientIdField.getText().trim().length() > 23)
		{
			result = false;
			@SuppressWarnings("unused")
			MessageDialog md = new MessageDialog(ownerDialog, resourceBundle.getString("cb.clientidexceeded23chars"), resourceBundle.getString("popup.warning"), JOptionPane.WARNING_MESSAGE, null);
		}
		
		return result;
	}
}
