/*
 * Builds a Swing window that shows a broker's $SYS statistics in read-only text fields and handles
 * the window's start, stop, close, tool and help commands. Each field is stored in topicFields
 * under the topic name whose value it shows, so a value can be routed to its field with one
 * lookup. Start opens a BrokerStatusDialog whose selection listener is a ResetAction bound to this
 * window. Status commands ("WMQActionDone", "WMQActionMoreData", "WMQActionError") either stamp
 * the refresh time or set the failed flag and restore the idle controls. Closing saves the window
 * bounds and disposes the window, and componentResized keeps the window from shrinking below its
 * base size.
 */
package com.calvovia.mmes.about.window;

import com.calvovia.AppResources;
import com.calvovia.common.gui.components.BorderUtil;
import com.calvovia.common.gui.widgets.ClockLabel;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.extras.menu.ExtraMenuBuilder;
import com.calvovia.extras.menu.ExtraMenuCommands;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.about.BrokerStatusMonitorInfo;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.brokerdialog.BrokerStatusDialog;
import com.calvovia.mmes.prefs.UiSettings;
import com.calvovia.mmes.monitor.task.Stoppable;
import com.calvovia.mmes.tools.ToolLauncher;
import com.calvovia.mmes.tools.ToolsMenuBuilder;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * The application's Broker Status Monitor
 */
public class BrokerStatusMonitor extends DockFrame implements ActionListener, ComponentListener
{
	/**
	 * Minimum and initial width in pixels, before extraWidth is added.
	 */
	private final static int baseWidth  = 650;
	/**
	 * Not final because the constructor raises it to 800 on macOS; being static, that change holds
	 * for every later instance too.
	 */
	private static int baseHeight = 780;
				
	/**
	 * Kept so the instance number can be read later; the title already uses the constructor
	 * argument.
	 */
	@SuppressWarnings("unused")
	int instanceNumber = 0;
	/**
	 * Set once a run stops or errors. While true, "WMQActionDone" and "WMQActionMoreData" no
	 * longer update the clock or the last-refreshed time, and shutdown skips cancelling the
	 * worker.
	 */
	boolean failed = false;

	private JToolBar toolBar;

	/**
	 * Per-window settings store, keyed by BrokerStatusMonitorInfo; it supplies the saved location
	 * and the extra-width choice and receives the bounds on close.
	 */
	private AppSettings settings;

	/**
	 * Created on the first start and reused afterwards, so repeated starts refresh one dialog
	 * instead of opening new ones.
	 */
	BrokerStatusDialog connectionDialog;

	/**
	 * The running task, if any. Stop and shutdown cancel and interrupt it, then drop the
	 * reference.
	 */
	Stoppable worker;
	
	protected ClockLabel clock;
	
	/**
	 * The start and stop controls exist both as menu items and as toolbar buttons; setRunning
	 * keeps the two pairs in step.
	 */
	private JMenuItem startMenuItem;
	private JMenuItem stopMenuItem;
	private JButton stopButton;
	private JButton startButton;

	/**
	 * Shows the HH:mm:ss time of the last successful refresh.
	 */
	JTextField lastRefreshedField;
	
	/**
	 * Maps each $SYS topic name to its display field. Several topics share one field, so both
	 * spellings of a statistic land in the same box. Hashtable takes no null keys or values, and
	 * putting an existing key replaces the old field.
	 */
	Hashtable<String,JTextField> topicFields = new Hashtable<String,JTextField>();

	/**
	 * Either 0 or 100; it widens both the initial size and the minimum width enforced in
	 * componentResized.
	 */
	private int extraWidth = 0;
	
	/**
	 * Loaded before anything else in the constructor, because every label, menu and title string
	 * is read from it.
	 */
	ResourceBundle messages = null;

	/**
	 * The order of steps matters: the bundle must load before any getString call, settings must
	 * exist before useExtraWidth and getLocation, and the size fields must be final before
	 * setSize. For example, on macOS with extra width on, the window opens at 750 by 800.
	 */
	public BrokerStatusMonitor(final int instanceNumber)
	{
		this.instanceNumber = instanceNumber;
		
		// Must come first; messages is still null until this call returns.
		loadBundle(Locale.getDefault());
		
		// Registered before setSize below, so any resize event from that call is already checked
		// against the minimum.
		addComponentListener(this);

		settings = new AppSettings(BrokerStatusMonitorInfo.class);

		if (System.getProperty("os.name").toLowerCase().startsWith("mac"))
		{
			baseHeight = 800;
		}

        if (settings.useExtraWidth())
        {
            extraWidth = 100;
        }
		
		// The title ends in a bracketed tag built from "BSM" and the instance number, e.g.
		// "[BSM2]" for instance 2, which tells open monitor windows apart.
		setTitle(messages.getString("menu.brkrstatusmonitor") + " [" + "BSM" + instanceNumber + "]");
		
		// getResource resolves the path relative to the AppResources package.
		URL url = AppResources.class.getResource("images/broker_status_monitor.png");
		ImageIcon icon = new ImageIcon(url);
		setIconImage(icon.getImage());		
		
		setSize(baseWidth + extraWidth, baseHeight);
		// "fill" lets the docked status panel stretch with the window.
		getContentPane().setLayout(new MigLayout("fill"));
		// Falls back to the top-left corner when no location was saved.
		setLocation(settings.getLocation(0, 0));

        // The menu bar must exist before the window is shown, and both it and the toolbar keep
        // references to the start and stop controls used by setRunning.
        createMenuBar();
		createToolBar();

		// Closing through the window decoration is handled by CloseWindowListener rather than by
		// the Close command in actionPerformed.
		addWindowListener(new CloseWindowListener(this));
		// Added after the toolbar. MigLayout docks components in the order they are added, so the
		// toolbar takes the top edge and the panel docks below it.
		add(createStatusPanel(), "north");

		// Mirrors the whole frame for right-to-left locales; the menu bar and toolbar apply the
		// same check on their own.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{			
			applyComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			applyComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);						
		}

		// validate runs after the frame becomes visible so the layout is recomputed with the final
		// size.
		setVisible(true);
		validate();
	}
	
	/**
	 * Lays out a grid of label and field pairs in sections (broker, summary, clients, messages,
	 * published messages, moving averages), registering each field in topicFields under the topic
	 * or topics it shows. Every field starts empty and is read-only, and numeric fields are
	 * right-aligned.
	 */
	private JPanel createStatusPanel()
    {
		boolean isMac = System.getProperty("os.name").toLowerCase().startsWith("mac");
		
		LC lc = new LC();
		
		// On macOS the panel uses tighter 2-pixel insets, and each section ends with a plain
		// "wrap" instead of "wrap para". Together these offset the larger default height there.
		if (isMac)
		{
			lc = new LC().insets("2");
		}
		
		AC columnConstraints = new AC();		
		AC rowConstraints = new AC();
		
		// Labels sit against the edge nearest their field: right-aligned in left-to-right locales,
		// left-aligned otherwise.
		String LABEL_ALIGNMENT = null;
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{			
			LABEL_ALIGNMENT = "right";
		}
		else
		{
			LABEL_ALIGNMENT = "left";
		}
		
		JPanel brokerPanel = new JPanel(new MigLayout(lc, columnConstraints, rowConstraints));
		// Each section starts with a titled separator from BorderUtil.
		BorderUtil.addSeparator(brokerPanel, messages.getString("dialog.mqttbroker"));

		brokerPanel.add(new JLabel(messages.getString("lbl.version") + ": "), LABEL_ALIGNMENT);
		JTextField versionField = new JTextField("", 30);
		versionField.setEditable(false);
		topicFields.put("$SYS/broker/version", versionField);
		// "span 3" lets the long version string cover the remaining columns of this row, while
		// uptime below shares a row with its label.
		brokerPanel.add(versionField, "span 3");
		
		brokerPanel.add(new JLabel(messages.getString("lbl.status.uptime") + ": "), LABEL_ALIGNMENT);
		JTextField uptimeField = new JTextField("", 15);
		uptimeField.setEditable(false);
		uptimeField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/uptime", uptimeField);
		// "span 2, wrap" ends the first row after the uptime field.
		brokerPanel.add(uptimeField, "span 2, wrap");

		brokerPanel.add(new JLabel(messages.getString("lbl.status.timestamp") + ": "), LABEL_ALIGNMENT);
		JTextField timestampField = new JTextField("", 30);
		timestampField.setEditable(false);
		topicFields.put("$SYS/broker/timestamp", timestampField);
		brokerPanel.add(timestampField, "span 3, wrap");
		
		brokerPanel.add(new JLabel(messages.getString("lbl.status.changeset") + ": "), LABEL_ALIGNMENT);
		JTextField changesetField = new JTextField("", 30);
		changesetField.setEditable(false);
		topicFields.put("$SYS/broker/changeset", changesetField);
		if (isMac)
		{
			brokerPanel.add(changesetField, "span 3, wrap");
		}
		else
		{
			// "wrap para" adds MigLayout's paragraph gap after the row, which visually separates
			// this section from the next.
			brokerPanel.add(changesetField, "span 3, wrap para");
		}
		
		BorderUtil.addSeparator(brokerPanel, messages.getString("lbl.summary"));
		
		brokerPanel.add(new JLabel(messages.getString("lbl.status.subscriptions") + ": "), LABEL_ALIGNMENT);
		JTextField subscriptionsField = new JTextField("", 10);
		subscriptionsField.setEditable(false);
		subscriptionsField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/subscriptions/count", subscriptionsField);
		brokerPanel.add(subscriptionsField, "wrap");

		brokerPanel.add(new JLabel(messages.getString("lbl.status.bytesreceived") + ": "), LABEL_ALIGNMENT);
		JTextField bytesReceivedField = new JTextField("", 10);
		bytesReceivedField.setEditable(false);
		bytesReceivedField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/bytes/received", bytesReceivedField);
		// The same field is registered under both topic spellings, so whichever topic the broker
		// publishes fills this box. If both arrive, the later value wins.
		topicFields.put("$SYS/broker/load/bytes/received", bytesReceivedField);
		brokerPanel.add(bytesReceivedField);
		
		brokerPanel.add(new JLabel(messages.getString("lbl.status.bytessent") + ": "), LABEL_ALIGNMENT);
        JTextField bytesSentField = new JTextField("", 10);
		bytesSentField.setEditable(false);
		bytesSentField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/bytes/sent", bytesSentField);
		topicFields.put("$SYS/broker/load/bytes/sent", bytesSentField);
		if (isMac)
		{
			brokerPanel.add(bytesSentField, "wrap");
		}
		else
		{
			brokerPanel.add(bytesSentField, "wrap para");
		}
		
		BorderUtil.addSeparator(brokerPanel, messages.getString("lbl.clients"));
		
		// The clients section packs two pairs per row and only wraps where a "wrap" constraint
		// appears, so expired, maximum and total run on in sequence.
		brokerPanel.add(new JLabel(messages.getString("lbl.status.connected") + ": "), LABEL_ALIGNMENT);
		JTextField connectedField = new JTextField("", 10);
		connectedField.setEditable(false);
		connectedField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/clients/connected", connectedField);
		brokerPanel.add(connectedField);

		brokerPanel.add(new JLabel(messages.getString("lbl.status.disconnected") + ": "), LABEL_ALIGNMENT);
		JTextField disconnectedField = new JTextField("", 10);
		disconnectedField.setEditable(false);
		disconnectedField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/clients/disconnected", disconnectedField);
		brokerPanel.add(disconnectedField, "wrap");

		brokerPanel.add(new JLabel(messages.getString("lbl.status.expired") + ": "), LABEL_ALIGNMENT);
		JTextField expiredField = new JTextField("", 10);
		expiredField.setEditable(false);
		expiredField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/clients/expired", expiredField);
		brokerPanel.add(expiredField);

		brokerPanel.add(new JLabel(messages.getString("lbl.status.maximum") + ": "), LABEL_ALIGNMENT);
		JTextField maximumField = new JTextField("", 10);
		maximumField.setEditable(false);
		maximumField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/clients/maximum", maximumField);
		brokerPanel.add(maximumField);

		brokerPanel.add(new JLabel(messages.getString("lbl.status.total") + ": "), LABEL_ALIGNMENT);
		JTextField totalField = new JTextField("", 10);
		totalField.setEditable(false);
		totalField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/clients/total", totalField);
		if (isMac)
		{
			brokerPanel.add(totalField, "wrap");	
		}
		else
		{
			brokerPanel.add(totalField, "wrap para");
		}
		
		BorderUtil.addSeparator(brokerPanel, messages.getString("lbl.messagesummary"));
		
		// The message summary uses the same two-pairs-per-row pattern as the client counts.
		brokerPanel.add(new JLabel(messages.getString("lbl.status.received") + ": "), LABEL_ALIGNMENT);
		JTextField receivedField = new JTextField("", 10);
		receivedField.setEditable(false);
		receivedField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/messages/received", receivedField);
		brokerPanel.add(receivedField);

		brokerPanel.add(new JLabel(messages.getString("lbl.status.sent") + ": "), LABEL_ALIGNMENT);
		JTextField sentField = new JTextField("", 10);
		sentField.setEditable(false);
		sentField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/messages/sent", sentField);
		brokerPanel.add(sentField, "wrap");

		brokerPanel.add(new JLabel(messages.getString("lbl.status.inflight") + ": "), LABEL_ALIGNMENT);
		JTextField inflightField = new JTextField("", 10);
		inflightField.setEditable(false);
		inflightField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/messages/inflight", inflightField);
		// The constraint here is the label alignment string ("right" or "left"), so this field
		// follows the label alignment rather than the default cell alignment.
		brokerPanel.add(inflightField, LABEL_ALIGNMENT);

		brokerPanel.add(new JLabel(messages.getString("lbl.status.retained") + ": "), LABEL_ALIGNMENT);
		JTextField retainedField = new JTextField("", 10);
		retainedField.setEditable(false);
		retainedField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/messages/retained/count", retainedField);
		brokerPanel.add(retainedField);

		brokerPanel.add(new JLabel(messages.getString("lbl.status.stored") + ": "), LABEL_ALIGNMENT);
		JTextField storedField = new JTextField("", 10);
		storedField.setEditable(false);
		storedField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/messages/stored", storedField);
		if (isMac)
		{
			brokerPanel.add(storedField, "wrap");
		}
		else
		{
			brokerPanel.add(storedField, "wrap para");
		}
		
		BorderUtil.addSeparator(brokerPanel, messages.getString("lbl.publishedmessages"));
		
		brokerPanel.add(new JLabel(messages.getString("lbl.status.received") + ": "), LABEL_ALIGNMENT);
		JTextField publishReceivedField = new JTextField("", 10);
		publishReceivedField.setEditable(false);
		publishReceivedField.setHorizontalAlignment(JTextField.RIGHT);
		// Both topic paths for published-message counts point to one field, as with bytes received
		// and sent above.
		topicFields.put("$SYS/broker/messages/publish/received", publishReceivedField);
		topicFields.put("$SYS/broker/publish/messages/received", publishReceivedField);
		brokerPanel.add(publishReceivedField);

		brokerPanel.add(new JLabel(messages.getString("lbl.status.sent") + ": "), LABEL_ALIGNMENT);
		JTextField publishSentField = new JTextField("", 10);
		publishSentField.setEditable(false);
		publishSentField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/messages/publish/sent", publishSentField);
		topicFields.put("$SYS/broker/publish/messages/sent", publishSentField);
		brokerPanel.add(publishSentField);

		brokerPanel.add(new JLabel(messages.getString("lbl.status.dropped") + ": "), LABEL_ALIGNMENT);
		JTextField publishDroppedField = new JTextField("", 10);
		publishDroppedField.setEditable(false);
		publishDroppedField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/messages/publish/dropped", publishDroppedField);
		topicFields.put("$SYS/broker/publish/messages/dropped", publishDroppedField);
		if (isMac)
		{
			brokerPanel.add(publishDroppedField, "wrap");
		}
		else
		{
			brokerPanel.add(publishDroppedField, "wrap para");
		}
		
		// The moving-average section is a four-column table: a row label, then the 1, 5 and 15
		// minute fields.
		BorderUtil.addSeparator(brokerPanel, messages.getString("lbl.movingaverage"));
		// "skip" leaves the label column empty so the three headers sit over the 1, 5 and 15
		// minute field columns.
		brokerPanel.add(new JLabel(messages.getString("lbl.status.oneminute") + ": "), "skip, center");
		brokerPanel.add(new JLabel(messages.getString("lbl.status.fiveminutes") + ": "), "center");
		brokerPanel.add(new JLabel(messages.getString("lbl.status.fifteenminutes") + ": "), "center, wrap");
		
		// Each moving-average row registers three topics, ending in 1min, 5min and 15min, and adds
		// no label between its fields.
		brokerPanel.add(new JLabel(messages.getString("lbl.status.connections") + ": "), LABEL_ALIGNMENT);
		JTextField conn_1minField = new JTextField("", 10);
		conn_1minField.setEditable(false);
		conn_1minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/connections/1min", conn_1minField);
		brokerPanel.add(conn_1minField);

		JTextField conn_5minField = new JTextField("", 10);
	    conn_5minField.setEditable(false);
	    conn_5minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/connections/5min", conn_5minField);
		brokerPanel.add(conn_5minField);

		JTextField conn_15minField = new JTextField("", 10);
		conn_15minField.setEditable(false);
		conn_15minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/connections/15min", conn_15minField);
		brokerPanel.add(conn_15minField, "wrap");	
		
		brokerPanel.add(new JLabel(messages.getString("lbl.status.socketscount") + ": "), LABEL_ALIGNMENT);
		JTextField sockets_1minField = new JTextField("", 10);
		sockets_1minField.setEditable(false);
		sockets_1minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/sockets/1min", sockets_1minField);
		brokerPanel.add(sockets_1minField);

		JTextField sockets_5minField = new JTextField("", 10);
	    sockets_5minField.setEditable(false);
	    sockets_5minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/sockets/5min", sockets_5minField);
		brokerPanel.add(sockets_5minField);

		JTextField sockets_15minField = new JTextField("", 10);
		sockets_15minField.setEditable(false);
		sockets_15minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/sockets/15min", sockets_15minField);
		brokerPanel.add(sockets_15minField, "wrap");	
		
		brokerPanel.add(new JLabel(messages.getString("lbl.status.bytesreceived") + ": "), LABEL_ALIGNMENT);
		JTextField bytes_received_1minField = new JTextField("", 10);
		bytes_received_1minField.setEditable(false);
		bytes_received_1minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/bytes/received/1min", bytes_received_1minField);
		brokerPanel.add(bytes_received_1minField);

		JTextField bytes_received_5minField = new JTextField("", 10);
	    bytes_received_5minField.setEditable(false);
	    bytes_received_5minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/bytes/received/5min", bytes_received_5minField);
		brokerPanel.add(bytes_received_5minField);

		JTextField bytes_received_15minField = new JTextField("", 10);
		bytes_received_15minField.setEditable(false);
		bytes_received_15minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/bytes/received/15min", bytes_received_15minField);
		brokerPanel.add(bytes_received_15minField, "wrap");	
		
		brokerPanel.add(new JLabel(messages.getString("lbl.status.bytessent") + ": "), LABEL_ALIGNMENT);
		JTextField bytes_sent_1minField = new JTextField("", 10);
		bytes_sent_1minField.setEditable(false);
		bytes_sent_1minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/bytes/sent/1min", bytes_sent_1minField);
		brokerPanel.add(bytes_sent_1minField);

		JTextField bytes_sent_5minField = new JTextField("", 10);
	    bytes_sent_5minField.setEditable(false);
	    bytes_sent_5minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/bytes/sent/5min", bytes_sent_5minField);
		brokerPanel.add(bytes_sent_5minField);

		JTextField bytes_sent_15minField = new JTextField("", 10);
		bytes_sent_15minField.setEditable(false);
		bytes_sent_15minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/bytes/sent/15min", bytes_sent_15minField);
		brokerPanel.add(bytes_sent_15minField, "wrap");	
		
		brokerPanel.add(new JLabel(messages.getString("lbl.status.messagesreceived") + ": "), LABEL_ALIGNMENT);
		JTextField messages_received_1minField = new JTextField("", 10);
		messages_received_1minField.setEditable(false);
		messages_received_1minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/messages/received/1min", messages_received_1minField);
		brokerPanel.add(messages_received_1minField);

		JTextField messages_received_5minField = new JTextField("", 10);
	    messages_received_5minField.setEditable(false);
	    messages_received_5minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/messages/received/5min", messages_received_5minField);
		brokerPanel.add(messages_received_5minField);

		JTextField messages_received_15minField = new JTextField("", 10);
		messages_received_15minField.setEditable(false);
		messages_received_15minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/messages/received/15min", messages_received_15minField);
		brokerPanel.add(messages_received_15minField, "wrap");	
		
		brokerPanel.add(new JLabel(messages.getString("lbl.status.messagessent") + ": "), LABEL_ALIGNMENT);
		JTextField messages_sent_1minField = new JTextField("", 10);
		messages_sent_1minField.setEditable(false);
		messages_sent_1minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/messages/sent/1min", messages_sent_1minField);
		brokerPanel.add(messages_sent_1minField);

		JTextField messages_sent_5minField = new JTextField("", 10);
	    messages_sent_5minField.setEditable(false);
	    messages_sent_5minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/messages/sent/5min", messages_sent_5minField);
		brokerPanel.add(messages_sent_5minField);

		JTextField messages_sent_15minField = new JTextField("", 10);
		messages_sent_15minField.setEditable(false);
		messages_sent_15minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/messages/sent/15min", messages_sent_15minField);
		brokerPanel.add(messages_sent_15minField, "wrap");	
		
		brokerPanel.add(new JLabel(messages.getString("lbl.status.publishreceived") + ": "), LABEL_ALIGNMENT);
		JTextField publish_received_1minField = new JTextField("", 10);
		publish_received_1minField.setEditable(false);
		publish_received_1minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/publish/received/1min", publish_received_1minField);
		brokerPanel.add(publish_received_1minField);

		JTextField publish_received_5minField = new JTextField("", 10);
	    publish_received_5minField.setEditable(false);
	    publish_received_5minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/publish/received/5min", publish_received_5minField);
		brokerPanel.add(publish_received_5minField);

		JTextField publish_received_15minField = new JTextField("", 10);
		publish_received_15minField.setEditable(false);
		publish_received_15minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/publish/received/15min", publish_received_15minField);
		brokerPanel.add(publish_received_15minField, "wrap");	
		
		brokerPanel.add(new JLabel(messages.getString("lbl.status.publishsent") + ": "), LABEL_ALIGNMENT);
		JTextField publish_sent_1minField = new JTextField("", 10);
		publish_sent_1minField.setEditable(false);
		publish_sent_1minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/publish/sent/1min", publish_sent_1minField);
		brokerPanel.add(publish_sent_1minField);

		JTextField publish_sent_5minField = new JTextField("", 10);
	    publish_sent_5minField.setEditable(false);
	    publish_sent_5minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/publish/sent/5min", publish_sent_5minField);
		brokerPanel.add(publish_sent_5minField);

		JTextField publish_sent_15minField = new JTextField("", 10);
		publish_sent_15minField.setEditable(false);
		publish_sent_15minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/publish/sent/15min", publish_sent_15minField);
		brokerPanel.add(publish_sent_15minField, "wrap");	
		
		brokerPanel.add(new JLabel(messages.getString("lbl.status.publishdropped") + ": "), LABEL_ALIGNMENT);
		JTextField publish_dropped_1minField = new JTextField("", 10);
		publish_dropped_1minField.setEditable(false);
		publish_dropped_1minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/publish/dropped/1min", publish_dropped_1minField);
		brokerPanel.add(publish_dropped_1minField);

		JTextField publish_dropped_5minField = new JTextField("", 10);
	    publish_dropped_5minField.setEditable(false);
	    publish_dropped_5minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/publish/dropped/5min", publish_dropped_5minField);
		brokerPanel.add(publish_dropped_5minField);

		JTextField publish_dropped_15minField = new JTextField("", 10);
		publish_dropped_15minField.setEditable(false);
		publish_dropped_15minField.setHorizontalAlignment(JTextField.RIGHT);
		topicFields.put("$SYS/broker/load/publish/dropped/15min", publish_dropped_15minField);
		brokerPanel.add(publish_dropped_15minField, "wrap");	
        // Returned without being added; the constructor docks it north.
        return brokerPanel;
    }

	/**
	 * Builds the File, MQTT tools, Tools and Help menus. Every item is given this window as its
	 * listener, so each selection reaches actionPerformed as its command string ("StartCmd",
	 * "StopCmd", "CloseCmd", "Help" or a tool command).
	 */
	private void createMenuBar()
    {
		JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu(messages.getString("menu.file"));
        menuBar.add(fileMenu);

        JMenu mqttToolsMenu = new JMenu(messages.getString("menu.mqtttools"));
        menuBar.add(mqttToolsMenu);
        
        JMenu toolsMenu = new JMenu(messages.getString("menu.tools"));
        menuBar.add(toolsMenu);
        
        JMenu helpMenu = new JMenu(messages.getString("menu.help"));
        menuBar.add(helpMenu);

        startMenuItem = MenuItemFactory.createMenuItem(messages.getString("button.start"), "images/16/green_ball.gif", this, "StartCmd", 0, 0, true);
        fileMenu.add(startMenuItem);
        
        // The final flag is false here and true for start, matching the toolbar, where stop starts
        // disabled.
        stopMenuItem = MenuItemFactory.createMenuItem(messages.getString("button.stop"), "images/16/stop_sign_red.gif", this, "StopCmd", 0, 0, false);
        fileMenu.add(stopMenuItem);
        
        JMenuItem item = MenuItemFactory.createMenuItem(messages.getString("menu.close"), "images/16/exit.gif", this, "CloseCmd", 0, 0, true); 
        fileMenu.add(item);

        // The builder fills the MQTT tools menu with items whose commands are later handled in
        // actionPerformed through ToolLauncher.launch.
        ToolsMenuBuilder b = new ToolsMenuBuilder(messages);
        b.addMenuItems(mqttToolsMenu, this);
        
        // The extra menu's commands are likewise handled in actionPerformed through
        // ExtraMenuCommands.launch.
        ExtraMenuBuilder c = new ExtraMenuBuilder();
        c.addMenuItems(toolsMenu, this);
        
        item = MenuItemFactory.createMenuItem(messages.getString("menu.help") + "...", "images/16/help.gif", this, "Help", 0, 0, true);
        helpMenu.add(item);
        // F1 triggers the same "Help" command as clicking the item.
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{			
			menuBar.applyComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			menuBar.applyComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);						
		}
		
        setJMenuBar(menuBar);        
    }

	/**
	 * Builds the fixed toolbar: start and stop buttons, a spacer, a clock and the last-refreshed
	 * field. The field reference is kept for the refresh handlers.
	 */
	private void createToolBar()
    {
    	toolBar = new JToolBar();
    	
		// FlowLayout alignment follows reading direction, so the buttons start at the leading
		// edge.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{			
			toolBar.setLayout(new FlowLayout(FlowLayout.LEFT));
		}
		else
		{
			toolBar.setLayout(new FlowLayout(FlowLayout.RIGHT));
		}		
		
    	toolBar.setBorder(BorderFactory.createEtchedBorder());
    	startButton = createToolButton("images/16/green_ball.gif", messages.getString("button.start"), messages.getString("button.start"), "StartCmd", this, true);
    	toolBar.add(startButton);
    	stopButton = createToolButton("images/16/stop_sign_red.gif", messages.getString("button.stop"), messages.getString("button.stop"), "StopCmd", this, false);
    	toolBar.add(stopButton);
    	
    	// A blank label serves as fixed-width spacing between the buttons and the clock.
    	toolBar.add(new JLabel("           "));
    	clock = new ClockLabel("clock", 8);
    	toolBar.add(clock);
    	toolBar.add(new JLabel(messages.getString("popup.lastrefreshed")));
    	// Eight columns fit the eight characters of an HH:mm:ss timestamp.
    	lastRefreshedField = new JTextField("", 8);
    	toolBar.add(lastRefreshedField);
    	lastRefreshedField.setEditable(false);
    	lastRefreshedField.setHorizontalAlignment(JTextField.CENTER);

    	// A non-floating toolbar cannot be dragged out of the window, so it stays docked above the
    	// status panel.
    	toolBar.setFloatable(false);

    	if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{			
    		toolBar.applyComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			toolBar.applyComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);						
		}

		add(toolBar, "north");
    }
	
	/**
	 * Width is the measured text width plus 55 pixels, with a floor of 90; height is always 25.
	 * For example, text 30 pixels wide gives 85, which is raised to 90, while text 60 pixels wide
	 * gives 115.
	 */
	private static JButton createToolButton(String imageLocation, String text, String altText, String actionCommand, ActionListener listener, boolean enabled)
    {
    	// A throwaway label supplies the font that TextWidthCalculator measures with.
    	JLabel junk = new JLabel();
    	int aTWidth = TextWidthCalculator.getTextWidth(text, junk);
    	int width = aTWidth + 55;
    	if (width < 90)
    	{
    		width = 90;
    	}
    	Dimension buttonSize  = new Dimension(width, 25);
    	
    	JButton button = new JButton(text);
        if (imageLocation != null)
        {
            URL url = AppResources.class.getResource(imageLocation);
            button.setIcon(new ImageIcon(url));
        }
        button.setToolTipText(altText);
        button.setActionCommand(actionCommand);
        button.setPreferredSize(buttonSize);
        // Buttons are enabled by default, so only the disabled case needs a call.
        if (enabled == false)
        {
        	button.setEnabled(enabled);
        }
        button.addActionListener(listener);
        
        return button;
    }
	
	/**
	 * Passing true enables both start controls and disables both stop controls; passing false does
	 * the reverse. The error and stop paths in this class pass true, returning the window to a
	 * state where a new start is possible.
	 */
	void setRunning(boolean running)
	{
		if (running)
		{			
			startButton.setEnabled(true);
			stopButton.setEnabled(false);
			startMenuItem.setEnabled(true);
			stopMenuItem.setEnabled(false);
		}
		else
		{
			startButton.setEnabled(false);
			stopButton.setEnabled(true);
			startMenuItem.setEnabled(false);
			stopMenuItem.setEnabled(true);			
		}
	}
	
    /**
     * this method stores the size and location of the window before exiting
     */
    final void saveWindowBounds()
    {
        // Width, height and position are each clamped at zero before storing, so a negative
        // coordinate is never persisted. For example, a window at (-8, 20) is saved at (0, 20).
        Dimension d = getSize();
        int iWidth = (int) d.getWidth();
        int iHeight = (int) d.getHeight();
        
        if (iWidth < 0) iWidth = 0;
        if (iHeight < 0) iHeight = 0;
        
        settings.setSize(iWidth, iHeight);

        Point p = getLocation();
        int iX = (int) p.getX();
        int iY = (int) p.getY();
        
        if (iX < 0) iX = 0;
        if (iY < 0) iY = 0;

        settings.setLocation(iX, iY);
    }
	
	/**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e)
    {
    	// Events are handled in two passes. The first if-block reacts to status commands, then the
    	// second chain checks the source or command for start, stop, close, tools and help. The
    	// status commands are not excluded from the second chain, so they are also checked against
    	// every command below.
    	Object obj = e.getSource();
    	String actionCommand = e.getActionCommand();	
    	
    	// Built fresh on each event, so the separate-JVM choice passed to both launchers reflects
    	// the current stored settings.
    	UiSettings uiSettings = new UiSettings();
    	
    	// A new formatter on every call, so no formatter instance is shared between events.
    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    	   	
    	if (actionCommand.equals("WMQActionDone"))
    	{
    		// Once failed is set, late "WMQActionDone" events no longer move the clock or the
    		// refresh time.
    		if (!failed)
        	{			
    			DebugLog.log("Time is: not here.");
    			clock.update(true);
    			lastRefreshedField.setText(sdf.format(new Date()));
        	}
    	}
    	else if (actionCommand.equals("WMQActionError"))
    	{
    		// An error ends the run: the worker reference is dropped without cancelling it, and
    		// the start controls come back.
    		failed = true;
    		worker = null;
    		setRunning(true);
    	}
    	
    	// Either the button source or the command string triggers a start, so the toolbar button
    	// and the File menu item behave the same.
    	if ((obj == startButton) || (actionCommand.equals("StartCmd")))
    	{
    		// The first start creates the dialog and attaches a ResetAction bound to this window;
    		// later starts only refresh it before showing it again.
    		if (connectionDialog == null)
        	{
    			connectionDialog = new BrokerStatusDialog(messages, this, null);
    			connectionDialog.setSelectionListener(new ResetAction(this));
        	}
    		else
    		{
    			connectionDialog.refresh();
    		}
    		connectionDialog.setVisible(true);
    	}
    	else if ((obj == stopButton) || (actionCommand.equals("StopCmd")))
    	{
    		// The flag is set before cancelling, so any notification the worker sends while
    		// stopping is ignored by the refresh handlers.
    		failed = true;
    		if (worker != null)
    		{
    			worker.cancel();
    			worker.interrupt();
    		}
    		worker = null;
    		setRunning(true);
    	}
		else if (actionCommand.equals("CloseCmd"))
		{
			// Bounds are saved before shutdown, because dispose follows inside shutdown.
			saveWindowBounds();
			shutdown();
		}
	    else if (ToolLauncher.launch(uiSettings.isSeparateJVM(), actionCommand))
	    {
		    // the launch method did all the work
	    }
	    else if (ExtraMenuCommands.launch(uiSettings.isSeparateJVM(), actionCommand))
	    {
		    // the extra launch method did all the work
	    }
		else if (actionCommand.equals("Help"))
		{
			// The guide location is read from the Calvovia.User.Guide system property. Any failure
			// is printed and shown in an error dialog rather than thrown out of the event handler.
			try {
				BrowserLauncher.openUrl(System.getProperty("Calvovia.User.Guide"));
			}
			catch(Exception ex) {
				ex.printStackTrace();
				new MessageDialog(this, ex.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
    	else
    	{
    		// Commands that no branch matched are only logged.
    		DebugLog.log("BSM: Unknown action command: " + actionCommand);
    	}
	} 
    
    /**
     * Status handler called with a command string instead of an event. It uses "WMQActionMoreData"
     * to mark a refresh, and on error it sets failed and restores the start controls, but unlike
     * actionPerformed it leaves the worker reference in place.
     */
    public void onChildAction(String actionCommand)
    {
    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    	
    	if (actionCommand.equals("WMQActionMoreData"))
    	{
    		// Skipped after a failure or stop, so the displayed refresh time stays at the last
    		// good update.
    		if (!failed)
    		{ 			
    			clock.update(true);
    			lastRefreshedField.setText(sdf.format(new Date()));
    		}
    	}
    	else if (actionCommand.equals("WMQActionError"))
    	{
    		failed = true;
    		setRunning(true);
    	}
    	else
    	{
    		DebugLog.log("childCalling: Unknown action=" + actionCommand);
    	}
    }
   
    @Override
	public void open(BrokerProfile profile, ConnectionEntry entry, boolean silent,
			boolean autoConnect) {
	}
    
    /**
     * shutdown, cleanup and exit
     */
    void shutdown()
    {
    	// The worker is cancelled and interrupted only if no stop or error already ended the run;
    	// either way the flag and reference are then reset.
    	if (worker != null)
    	{
    		if (!failed)
    		{
	    		worker.cancel();
	    		worker.interrupt();
    		}
    	}
    	failed = true;
    	worker = null;
     	
		// Hides the window first, then releases its native resources with dispose.
		setVisible(false);
		dispose();
    }

    /**
     * set the locale and load the correct language resource bundle.
     */
	private void loadBundle(Locale locale)
	{		
        // getBundle throws MissingResourceException when no bundle for this base name can be
        // found, and it falls back to the default bundle when the locale has none.
        messages = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang", locale);
	}
	
	/**
	 * Invoked when the component's size changes.
	 */
	public void componentResized(ComponentEvent e)
	{
		// Enforces a minimum size. For example, dragging a non-macOS window without extra width to
		// 600 by 700 resets it to 650 by 780. The setSize call fires another resize event, which
		// then passes both checks, so there is no loop.
		int myWidth = getWidth();
		int myHeight = getHeight();
		boolean needToResize = false;
		// The minimum width includes extraWidth, so with extra width on the floor is 750.
		if (myWidth < (baseWidth + extraWidth))
		{
			myWidth = baseWidth + extraWidth;
			needToResize = true;
		}
		if (myHeight < baseHeight)
		{
			myHeight = baseHeight;
			needToResize = true;
		}
		if (needToResize)
		{
			setSize(myWidth, myHeight);
		}
	}

	public void componentMoved(ComponentEvent e) 
	{
	}

	public void componentShown(ComponentEvent e) 
	{
	}

	public void componentHidden(ComponentEvent e) 
	{
	}
}
