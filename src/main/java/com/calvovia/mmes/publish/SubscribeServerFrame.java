/*
 * Lets the user pick a broker profile and topic through OpenTopicDialog, which is backed by
 * BrokerDatabase. It then runs a TopicSource worker chosen by the profile's MQTT version and shows
 * the count and latest payload reported through the worker's callbacks. Start and Stop swap the
 * enabled state of the buttons and menu items together through enableControls and disableControls.
 * pendingStops lets a Stop the user made absorb the worker's later stopped callback, and
 * closeWindow stops any worker, saves the window's size and location, and closes the database.
 */
package com.calvovia.mmes.publish;

import com.calvovia.AppResources;
import com.calvovia.common.gui.components.IconButton;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.extras.menu.ExtraMenuBuilder;
import com.calvovia.extras.menu.ExtraMenuCommands;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.about.GetServerInfo;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.dialogs2.OpenTopicDialog;
import com.calvovia.mmes.monitor.task.TopicSource;
import com.calvovia.mmes.prefs.UiSettings;
import com.calvovia.mmes.tools.ToolLauncher;
import com.calvovia.mmes.tools.ToolsMenuBuilder;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Subscribe server tool window: subscribes to one topic of a broker and shows the newest message
 * that arrives and how many have arrived. The worker is monitor.mqtt.MqttSubscribeServer (MQTT
 * 3.1/3.1.1) or mqtt.monitor.MqttSubscribeServer (MQTT 5).
 */
public class SubscribeServerFrame extends DockFrame implements ActionListener
{
	/**
	 * This is set when Select is pressed, read when OPENTOPICDIALOG arrives, and then cleared to
	 * null.
	 */
	OpenTopicDialog 		topicDialog;

	/**
	 * enableControls dereferences both connection and topic, so each must be non-null before any
	 * path that enables the controls.
	 */
	BrokerProfile 			connection;
	ConnectionEntry			topic;
	private AppSettings 	prefs;
	private BrokerDatabase  database = null;
	private int 			index;

	/**
	 * Non-null only while this window considers a run active. Stop, close and an unrequested
	 * onWorkerStopped each clear it.
	 */
	private TopicSource		subscriber;
	private int 			messageCount = 0;
	/**
	 * Counts the Stop commands whose worker has not yet reported onWorkerStopped.
	 */
	private int 			pendingStops = 0;

	JButton					selectTopicButton;
	JTextField 				topicField;
	private JTextField		messageCountField;
	private JTextArea 		messageArea;

	JButton					startButton;
	JButton					stopButton;
	JButton					closeButton;

	private JMenuItem		startMenuItem;
	private JMenuItem		stopMenuItem;
	private JMenuItem		closeMenuItem;

	ResourceBundle       	bundle = null;

	/**
	 * conn must be non-null because conn.name is read. tpc is used only when that name is
	 * non-empty. The index appears in the title as [S<index>].
	 */
	public SubscribeServerFrame(BrokerProfile conn, ConnectionEntry tpc, int window_count_index)
	{
		DebugLog.log("");
		this.connection = conn;
		this.topic = tpc;
		this.index = window_count_index;

		bundle = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang", Locale.getDefault());
		// The window location is read from, and size and location are saved to, settings keyed by
		// GetServerInfo.class.
		this.prefs = new AppSettings(GetServerInfo.class);

		// A database failure is reported; the window still opens, but no topic can be selected.
		try
		{
			this.database = new BrokerDatabase();
			this.database.openDatabase();
		}
		catch (ClassNotFoundException e)
		{
			DebugLog.log("Error: " + e.getMessage());
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE);
		}
		catch (SQLException e)
		{
			DebugLog.log("Error: " + e.getMessage());
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE);
		}

		this.setTitle(bundle.getString("menu.subscribeserver") + " [S" + index + "]");
		this.setIconImage(new ImageIcon(AppResources.class.getResource("images/16/subscribe_server.png")).getImage());
		// With no saved location the window opens at 0,0.
		this.setLocation(this.prefs.getWindowLocation(0, 0));

		// Every button gets the widest caption plus 55 px, never below 90 px.
		int width = TextWidthCalculator.getTextWidth(bundle.getString("button.select"), new JButton());
		width = Math.max(width, TextWidthCalculator.getTextWidth(bundle.getString("button.start"), new JButton()));
		width = Math.max(width, TextWidthCalculator.getTextWidth(bundle.getString("button.stop"), new JButton()));
		width = Math.max(width, TextWidthCalculator.getTextWidth(bundle.getString("button.close"), new JButton()));
		// If the widest caption measures 40 px, buttons are 95 px wide. At 30 px, max(85, 90)
		// gives 90. The height is always 25.
		Dimension buttonDim = new Dimension(Math.max(width + 55, 90), 25);

		buildMenuBar();

		setLayout(new MigLayout(new LC(), new AC(), new AC()));

		add(new JLabel(bundle.getString("dialog.topicstring") + " @ " + bundle.getString("dialog.mqttbroker") + " "), "span 2, wrap");

		// When the profile has no name the field starts empty and Start stays disabled until a
		// topic is picked.
		String connection_name = "";
		if (conn.name != null && ! "".equals(conn.name))
		{
			connection_name = tpc.getName() + " @ " + conn.name;
		}
		// Read-only; the topic is chosen with the Select button.
		this.topicField = new JTextField(connection_name, 40);
		this.topicField.setEditable(false);
		add(this.topicField, "growx");
		this.selectTopicButton = new IconButton(bundle.getString("button.select"), this,
				"images/16/opentopic.png", buttonDim, true, "Select");
		add(this.selectTopicButton, "wrap para");

		JPanel countPanel = new JPanel(new MigLayout(new LC().insets("0"), new AC(), new AC()));
		countPanel.add(new JLabel(bundle.getString("lbl.status.messagesreceived") + ":"));
		this.messageCountField = new JTextField("0", 7);
		this.messageCountField.setEditable(false);
		// The count sits at the trailing edge in both reading directions.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			this.messageCountField.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		else
		{
			this.messageCountField.setHorizontalAlignment(SwingConstants.LEFT);
		}
		countPanel.add(this.messageCountField);
		add(countPanel, "span 2, wrap");

		add(new JLabel(bundle.getString("dialog.messagetext")), "span 2, wrap");
		this.messageArea = new JTextArea(12, 40);
		this.messageArea.setEditable(false);
		// grow and push give the message area any extra space when the window is resized.
		add(new JScrollPane(this.messageArea), "span 2, grow, push, wrap para");

		JPanel buttonPanel = new JPanel(new MigLayout(new LC().insets("0"), new AC(), new AC()));
		this.startButton = new IconButton(bundle.getString("button.start"), this,
				"images/16/green_ball.gif", buttonDim, false, "StartCmd");
		buttonPanel.add(this.startButton);
		this.stopButton = new IconButton(bundle.getString("button.stop"), this,
				"images/16/stop_sign_red.gif", buttonDim, false, "StopCmd");
		buttonPanel.add(this.stopButton);
		this.closeButton = new IconButton(bundle.getString("button.close"), this,
				"images/16/document-close-3.png", buttonDim, true, "CloseCmd");
		buttonPanel.add(this.closeButton);
		add(buttonPanel, "span 2");

		this.addWindowListener(new SubscribeWindowListener(this));

		// Start is enabled only once a broker and topic are known.
		if (conn.name != null && ! "".equals(conn.name))
		{
			enableControls();
		}

		// This runs after every component has been added, because applyComponentOrientation only
		// reaches components already in the tree.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}

		// pack sizes the window from its components' preferred sizes. Only the saved location is
		// reused here.
		pack();

		setVisible(true);
		validate();
	}

	/**
	 * This must run before enableControls, which touches the menu items. Start, Stop and Close use
	 * the same action commands as the buttons, so both reach the same branches of actionPerformed.
	 */
	private void buildMenuBar()
	{
		JMenuBar menubar = new JMenuBar();
		JMenu fileMenu = new JMenu(bundle.getString("menu.file"));
		menubar.add(fileMenu);
		JMenu mqttMenu = new JMenu(bundle.getString("menu.mqtttools"));
		menubar.add(mqttMenu);
		JMenu toolsMenu = new JMenu(bundle.getString("menu.tools"));
		menubar.add(toolsMenu);
		JMenu aboutMenu = new JMenu(bundle.getString("menu.help"));
		menubar.add(aboutMenu);

		this.startMenuItem = MenuItemFactory.createMenuItem(bundle.getString("button.start"), "images/16/green_ball.gif",
				this, "StartCmd", KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, false);
		fileMenu.add(this.startMenuItem);
		this.stopMenuItem = MenuItemFactory.createMenuItem(bundle.getString("button.stop"), "images/16/stop_sign_red.gif",
				this, "StopCmd", KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, false);
		fileMenu.add(this.stopMenuItem);
		this.closeMenuItem = MenuItemFactory.createMenuItem(bundle.getString("menu.close"), "images/16/exit.gif",
				this, "CloseCmd", KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true);
		fileMenu.add(this.closeMenuItem);

		// Items in the tools and extras menus report to this window. Their commands reach the
		// ToolLauncher and ExtraMenuCommands branches of actionPerformed.
		new ToolsMenuBuilder(bundle).addMenuItems(mqttMenu, this);

		new ExtraMenuBuilder().addMenuItems(toolsMenu, this);

		JMenuItem helpMenuItem = MenuItemFactory.createMenuItem(bundle.getString("menu.help") + "...", "images/16/help.gif",
				this, "Help", KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true);
		helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		aboutMenu.add(helpMenuItem);

		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			menubar.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			menubar.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}

		setJMenuBar(menubar);
	}

	/**
	 * Checks run in a fixed order: the three fixed commands, the Select button by source, the
	 * dialog's confirmation, the two launchers, and then Help. Anything left over is only logged.
	 * UiSettings is read on each event, so the separate-JVM choice is always current.
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		DebugLog.log("");
		String cmdStr = ae.getActionCommand();
		final UiSettings uiSettings = new UiSettings();

		if (cmdStr.equals("StartCmd"))
		{
			startSubscribing();
		}
		else if (cmdStr.equals("StopCmd"))
		{
			stopSubscribing();
		}
		else if (cmdStr.equals("CloseCmd"))
		{
			closeWindow();
		}
		else if (ae.getSource() == this.selectTopicButton)
		{
			// A new dialog is built on each press, and the reference is kept so the
			// OPENTOPICDIALOG branch can read its selection.
			this.topicDialog = new OpenTopicDialog(this.database, this.bundle, this, null);
			this.topicDialog.setOpenListener(this);
			this.topicDialog.setVisible(true);
		}
		else if (cmdStr.equals("OPENTOPICDIALOG"))
		{
			// The topic dialog was confirmed: take its broker and topic.
			this.connection = this.topicDialog.getSelectedBroker();
			this.topic = this.topicDialog.getSelectedEntry();
			this.topicField.setText(this.topic.getName() + " @ " + this.connection.name);
			this.topicDialog = null;
			enableControls();
		}
		else if (ToolLauncher.launch(uiSettings.isSeparateJVM(), cmdStr))
		{
			/* the command was processed */
		}
		else if (ExtraMenuCommands.launch(uiSettings.isSeparateJVM(), cmdStr))
		{
			/* the command was processed */
		}
		else if (cmdStr.equals("Help"))
		{
			try
			{
				// The guide address comes from the Calvovia.User.Guide system property. Any
				// failure to open it is logged and shown in an error dialog rather than thrown.
				BrowserLauncher.openUrl(System.getProperty("Calvovia.User.Guide"));
			}
			catch (Exception e)
			{
				DebugLog.log("Error: " + e.getMessage());
				new MessageDialog(this, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
		else
		{
			DebugLog.log(cmdStr + " - NOT defined!!!");
		}
	}

	/**
	 * The count and text are cleared before the worker starts, so the previous run's values never
	 * mix with new ones. disableControls runs first so Start cannot be pressed twice.
	 */
	private void startSubscribing()
	{
		this.messageCount = 0;
		this.messageCountField.setText("0");
		this.messageArea.setText("");

		disableControls();

		// The codes at positions 1 and 2 of AppConstants.MQTT_VERSION_CODES select the
		// monitor.mqtt worker. Every other code selects the mqtt.monitor one.
		if (this.connection.mqttVersion == AppConstants.MQTT_VERSION_CODES[1] ||
			this.connection.mqttVersion == AppConstants.MQTT_VERSION_CODES[2])
		{
			this.subscriber = new com.calvovia.mmes.monitor.mqtt.MqttSubscribeServer(this.connection, this.topic, bundle, this);
		}
		else
		{
			this.subscriber = new com.calvovia.mmes.mqtt.monitor.MqttSubscribeServer(this.connection, this.topic, bundle, this);
		}
		// subscriber is assigned before start, so the worker's first onMessageReceived already
		// finds a source to read.
		this.subscriber.start();
	}

	/**
	 * Asks the worker to end its loop; it disconnects within about half a second.
	 */
	private void stopSubscribing()
	{
		// Counting the stop lets onWorkerStopped ignore the old worker's callback. Example: Stop
		// makes pendingStops 1, Start begins a new run, and when the old callback arrives it drops
		// pendingStops to 0 and returns, so the new subscriber is not cleared.
		if (this.subscriber != null)
		{
			this.pendingStops++;
			this.subscriber.stopSubscribing();
			this.subscriber = null;
		}
		enableControls();
	}

	/**
	 * Unlike Stop, this does not count a pending stop, since the window is going away.
	 */
	final void closeWindow()
	{
		if (this.subscriber != null)
		{
			this.subscriber.stopSubscribing();
			this.subscriber = null;
		}

		Dimension dim = this.getSize();
		// Negative sizes or positions are saved as 0. A window at -8,-8 is stored at 0,0.
		this.prefs.setWindowSize(Math.max((int) dim.getWidth(), 0), Math.max((int) dim.getHeight(), 0));
		Point location = this.getLocation();
		this.prefs.setWindowLocation(Math.max((int) location.getX(), 0), Math.max((int) location.getY(), 0));

		// The database is null only if its constructor threw. An object whose open failed is still
		// closed here.
		if (this.database != null)
		{
			this.database.closeDatabase();
		}
		setVisible(false);
		dispose();
	}

	/**
	 * Requires non-null topic and connection. The title gains "topic @ broker", and Stop is off
	 * because no run is active.
	 */
	private void enableControls()
	{
		this.setTitle(bundle.getString("menu.subscribeserver") + " [S" + index + "] - " + this.topic.getName() + " @ " + this.connection.name);
		this.selectTopicButton.setEnabled(true);
		this.startMenuItem.setEnabled(true);
		this.stopMenuItem.setEnabled(false);
		this.closeMenuItem.setEnabled(true);
		this.startButton.setEnabled(true);
		this.stopButton.setEnabled(false);
		this.closeButton.setEnabled(true);
	}

	/**
	 * Select and Close are disabled during a run, so the topic cannot be changed and the window
	 * cannot be closed through these controls until Stop.
	 */
	private void disableControls()
	{
		this.selectTopicButton.setEnabled(false);
		this.startMenuItem.setEnabled(false);
		this.stopMenuItem.setEnabled(true);
		this.closeMenuItem.setEnabled(false);
		this.startButton.setEnabled(false);
		this.stopButton.setEnabled(true);
		this.closeButton.setEnabled(false);
	}

	/**
	 * Called by the worker after it has disconnected.
	 */
	public void onWorkerStopped()
	{
		DebugLog.log("");
		// A stop the user already handled is consumed here, since Stop has re-enabled the controls
		// itself.
		if (this.pendingStops > 0)
		{
			this.pendingStops--;
			return;
		}
		// Reached only when the worker ended without a pending Stop, so the window returns to its
		// idle state.
		this.subscriber = null;
		enableControls();
	}

	/**
	 * Called by the worker for each message; the worker keeps only the newest payload. A message
	 * can still arrive after Stop, before the worker has disconnected.
	 */
	public void onMessageReceived()
	{
		DebugLog.log("");
		// subscriber is read once into a local, so a Stop that clears the field between the check
		// and the use cannot cause a null dereference.
		TopicSource source = this.subscriber;
		// The count grows even for a message that arrives after Stop, but that message's payload
		// is not shown because the source is null.
		this.messageCount++;
		this.messageCountField.setText(Integer.toString(this.messageCount));
		if (source != null)
		{
			this.messageArea.setText(source.getLastPayload());
		}
	}

	/**
	 * Does nothing in this window; subscribing starts only from the Start command.
	 */
	@Override
	public void open(BrokerProfile connection, ConnectionEntry topic, boolean autoStart, boolean keepOpen)
	{
		// left empty on purpose
	}
}
