/*
 * Builds and runs a Swing window that times an MQTT ping against one broker topic and shows the
 * elapsed times. The constructor opens the broker database and lays out a topic row, a message
 * size field, one checkbox and read-only result field per measurement, and Start, Stop and Close
 * buttons mirrored in a File menu. Start parses the size, clears the results and hands the ticked
 * batch sizes, the broker profile and this frame to a worker object. Action commands named by the
 * time constants make actionPerformed copy each value from that worker into its field, while
 * onMessageReceived and onPingStopped update the count and the controls. enableIdleControls and
 * enableRunningControls set which of Start, Stop, Select and Close are usable, and closing cancels
 * any worker, stores the bounds and closes the database.
 */
package com.calvovia.mmes.about.window;

import com.calvovia.AppResources;
import com.calvovia.common.gui.components.BorderUtil;
import com.calvovia.common.gui.components.IconButton;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.extras.menu.ExtraMenuBuilder;
import com.calvovia.extras.menu.ExtraMenuCommands;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.about.PingBrokerInfo;
import com.calvovia.mmes.monitor.mqtt.BenchmarkRunner;
import com.calvovia.mmes.brokerdialog.OpenTopicDialog;
import com.calvovia.mmes.monitor.task.Statistics;
import com.calvovia.mmes.mqtt.monitor.PingSubscriber;
import com.calvovia.mmes.tools.ToolLauncher;
import com.calvovia.mmes.tools.ToolsMenuBuilder;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.prefs.UiSettings;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * The user interface for a Ping Broker window.
 * 
 */
public class PingFrame extends DockFrame implements ActionListener, ComponentListener
{
    // ----- Static -----------------------------------------------------------
    public static final String CONNECTION_TIME_CMD = "ConnectionTime";
    /**
     * Together with CONNECTION_TIME_CMD, each of these action commands makes actionPerformed copy
     * one result from pingWorker into the matching text field.
     */
    public static final String DISCONNECT_TIME_CMD = "DisconnectTime";
    public static final String ONE_MSG_TIME_CMD = "OneMsgTime";
    public static final String TEN_MSGS_TIME_CMD = "TenMsgsTime";
    public static final String HUNDRED_MSGS_TIME_CMD = "HundredMsgsTime";
    public static final String THOUSAND_MSGS_TIME_CMD = "ThousandMsgsTime";
    public static final String TEN_THOUSAND_MSGS_TIME_CMD = "TenThousandMsgsTime";
    public static final String HUNDRED_THOUSAND_MSGS_TIME_CMD = "HundredThousandMsgsTime";
    /**
     * Smallest window size in pixels that componentResized allows; the constructor also starts
     * from this size, widened by extraWidth.
     */
    private static final int MIN_WIDTH = 500;
    private static final int MIN_HEIGHT = 350;
    
    // ----- Members ---------------------------------------------------------
    OpenTopicDialog topicChooser;
    /**
     * brokerSettings and connectionInfo are replaced by TopicSelectAction when a topic is chosen;
     * startPing passes whatever they hold at that moment to the worker.
     */
    BrokerProfile brokerSettings;
    ConnectionEntry connectionInfo = new ConnectionEntry();
    private int brokerNumber;
    /**
     * Worker of the current run: set in startPing and cleared by stopPing, closeWindow and
     * onPingStopped; the result branches of actionPerformed read from it.
     */
    private Statistics pingWorker;
    /**
     * Set by stopPing and onPingStopped and cleared only in hideAndDispose, where true means the
     * worker needs no cancelling.
     */
    private boolean stopped = false;
    private AppSettings appSettings;
    private UiSettings session;
    /**
     * Opened in the constructor, handed to every OpenTopicDialog and closed in hideAndDispose when
     * not null.
     */
    private BrokerDatabase database = null;
    /**
     * Messages counted in the current run; reset to 0 by startPing and raised by
     * onMessageReceived.
     */
    private int msgsReceivedCount = 0;
    
    /**
     * Package-visible so PingKeyListener can compare event sources and TopicSelectAction can set
     * the topic text.
     */
    JButton selectButton;
    JTextField topicField;
    /**
     * Ping message size as typed, starting at 100; startPing parses it on each start.
     */
    private JTextField msgSizeField;
    /**
     * The six batch boxes go to the worker as a flag array; the connection and disconnection boxes
     * only decide whether their times are shown.
     */
    private JCheckBox connectionTimeBox;
    private JCheckBox oneMsgBox;
    private JCheckBox tenMsgsBox;
    private JCheckBox hundredMsgsBox;
    private JCheckBox thousandMsgsBox;
    private JCheckBox tenThousandMsgsBox;
    private JCheckBox hundredThousandMsgsBox;
    private JCheckBox disconnectTimeBox;
    /**
     * Read-only result fields: startPing blanks them all and actionPerformed fills them one by one
     * as result commands arrive.
     */
    private JTextField connectionTimeField;
    private JTextField oneMsgTimeField;
    private JTextField tenMsgsTimeField;
    private JTextField hundredMsgsTimeField;
    private JTextField thousandMsgsTimeField;
    private JTextField tenThousandMsgsTimeField;
    private JTextField hundredThousandMsgsTimeField;
    private JTextField disconnectTimeField;
    private JTextField msgsReceivedField;
    
    /**
     * Package-visible so PingKeyListener can tell which button a typed key came from.
     */
    JButton startButton;
    JButton stopButton;
    JButton closeButton;
    /**
     * Menu twins of the Start, Stop and Close buttons, enabled and disabled together with them.
     */
    private JMenuItem startItem;
    private JMenuItem stopItem;
    private JMenuItem closeItem;
    private JMenuItem helpItem;

    /**
     * 100 when the stored settings ask for a wide window, else 0.
     */
    private int extraWidth = 0;
	private ResourceBundle bundle = null;

    /**
     * Builds the whole window for one broker profile; brokerNumber appears only in the title, as
     * PB followed by the number, e.g. [PB3]. The frame is packed and shown before the constructor
     * returns.
     */
    public PingFrame(BrokerProfile brokerSettings, int brokerNumber)
    {
	this.brokerSettings = brokerSettings;
	this.brokerNumber = brokerNumber;

	// Mac clients get two-pixel outer insets and no paragraph gap after the select and button
	// rows.
	boolean isMacClient = (System.getProperty("os.name").toLowerCase().startsWith("mac"));
		
    // Must run first: the error dialogs, the title and every label below read the bundle.
    loadBundle(Locale.getDefault());
    addComponentListener(this);
	
    LC lc = new LC();
    
    if (isMacClient == true)
    {
    	lc = new LC().insets("2");
    }
    AC ac = new AC();
    AC ar = new AC();
 
    // The same empty column and row constraints are reused by both inner panels.
    setLayout(new MigLayout(lc, ac, ar));
    
    try
    {
    	// A failed open only logs and shows an error dialog; construction goes on either way.
    	database = new BrokerDatabase();
        database.openDatabase();
    }
    catch (ClassNotFoundException ex)
    {
       ex.printStackTrace();
       DebugLog.log("Error: " + ex.getMessage());
       JOptionPane.showMessageDialog(null, ex.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE);
    }
    catch (SQLException ex)
    {
       ex.printStackTrace();
       DebugLog.log("Error: " + ex.getMessage());
       JOptionPane.showMessageDialog(null, ex.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE);
    }

	appSettings = new AppSettings(PingBrokerInfo.class);

    session = new UiSettings();
    
    if (appSettings.isWide())
    {
       this.extraWidth = 100;
    }

    // pack() at the end replaces this size with the preferred one, and componentResized then holds
    // the minimum.
    setSize(MIN_WIDTH + this.extraWidth, MIN_HEIGHT);
    // E.g. broker number 3 gives the localised ping broker text followed by [PB3].
    setTitle(bundle.getString("menu.pingbroker") + " [" + "PB" + brokerNumber + "]");

    URL url = AppResources.class.getResource("images/knmap.png");
    this.setIconImage(new ImageIcon(url).getImage());
    setLocation(appSettings.getWindowLocation(0, 0));

    int oldWidth, newWidth;
    // All four buttons share one width: the widest of their four labels plus 55 px, at least 90.
    // E.g. labels of 30, 42, 38 and 35 px give 97, while a widest label of 20 px gives 75, raised
    // to 90.
    newWidth = TextWidthCalculator.measureWidth(bundle.getString("button.select"), new JButton());

    oldWidth = TextWidthCalculator.measureWidth(bundle.getString("button.start"), new JButton());
    if (oldWidth > newWidth)
    {
       newWidth = oldWidth;
    }
    oldWidth = TextWidthCalculator.measureWidth(bundle.getString("button.stop"), new JButton());
    if (oldWidth > newWidth)
    {
       newWidth = oldWidth;
    }
    oldWidth = TextWidthCalculator.measureWidth(bundle.getString("button.close"), new JButton());
    if (oldWidth > newWidth)
    {
       newWidth = oldWidth;
    }
    newWidth = newWidth + 55;
    
    if (newWidth < 90)
    {
       newWidth = 90;
    }
    Dimension buttonDimension = new Dimension(newWidth, 25);  
    Dimension labelBoxDimension = new Dimension();
    labelBoxDimension.setSize(60, 25);

    // ----- Build Menubar -----
    
    buildMenuBar();
    
    // ----- Add label -----
    
    add(new JLabel(bundle.getString("dialog.topicstring") + " @ " + bundle.getString("dialog.mqttbroker") + " "), "span 8, wrap");
	
    // ----- Load the topic field -----
    
    topicField = new JTextField("", 45);
    // Read-only; only TopicSelectAction fills it after a topic is confirmed.
    topicField.setEditable(false);
    add(topicField, "span 8, growx");
    
    // actionPerformed recognises this button by its source, not by a command string.
    selectButton = new IconButton(bundle.getString("button.select"), this, "images/16/opentopic.png", buttonDimension, true, "Select");
    // The four branches differ only in alignment, which follows the text direction, and in the
    // trailing paragraph gap, which Mac clients skip.
    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
    {
      if (isMacClient == true)
      {
	     add(selectButton, "align left, wrap");
      }
      else
      {
         add(selectButton, "align left, wrap para");
      }
    }
    else
    {
      if (isMacClient == true)
      {
         add(selectButton, "align right, wrap");
      }
      else
      {
         add(selectButton, "align right, wrap para");
      }
    }
    
    // ----- Load ping message size -----
    
    msgSizeField = new JTextField("100", 5);
    
    // Numbers sit at the trailing edge: right for left-to-right locales, left otherwise; every
    // result field below repeats this rule.
    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    {
       msgSizeField.setHorizontalAlignment(SwingConstants.RIGHT);
    }
    else
    {
       msgSizeField.setHorizontalAlignment(SwingConstants.LEFT);
    }
    // Enter here also reaches actionPerformed; a text field with no command set reports its text,
    // e.g. 100, which then runs through the whole command chain and ends in the debug log if
    // nothing claims it.
    msgSizeField.addActionListener(this);
    add(msgSizeField);
    JLabel pingMsgSizeLabel = new JLabel(bundle.getString("lbl.pingmsgsize"));
    pingMsgSizeLabel.setForeground(Color.black);
    add(pingMsgSizeLabel, "span 7, wrap para");
    
    // ----- Information panel -----
    
    JPanel connectionPanel = new JPanel(new MigLayout(new LC().insets("2").fill(), ac, ar));
    // Each row below is a checkbox followed by a read-only result field, and the field's wrap ends
    // the row.
    BorderUtil.titleBorder(connectionPanel, bundle.getString("lbl.elapsedtimeinseconds"));
    
    connectionTimeBox = new JCheckBox(bundle.getString("lbl.connectiontime")+":");
    // Connection, 1, 10 and 100 message and disconnection boxes start ticked; 1000, 10000 and
    // 100000 start unticked.
    connectionTimeBox.setSelected(true);
    connectionPanel.add(connectionTimeBox);
    connectionTimeField = new JTextField("", 10);
    connectionTimeField.setEditable(false);
    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    {
       connectionTimeField.setHorizontalAlignment(SwingConstants.RIGHT);
    }
    else
    {
       connectionTimeField.setHorizontalAlignment(SwingConstants.LEFT);
    }
    connectionPanel.add(connectionTimeField, "wrap");
    
    oneMsgBox = new JCheckBox(bundle.getString("lbl.elapsedtimefor1msg")+":");
    oneMsgBox.setSelected(true);
    connectionPanel.add(oneMsgBox);
    oneMsgTimeField = new JTextField("", 10);
    oneMsgTimeField.setEditable(false);
    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    {
       oneMsgTimeField.setHorizontalAlignment(SwingConstants.RIGHT);
    }
    else
    {
       oneMsgTimeField.setHorizontalAlignment(SwingConstants.LEFT);
    }
    connectionPanel.add(oneMsgTimeField, "wrap");
    
    tenMsgsBox = new JCheckBox(bundle.getString("lbl.elapsedtimefor10msg")+":");
    tenMsgsBox.setSelected(true);
    connectionPanel.add(tenMsgsBox);
    tenMsgsTimeField = new JTextField("", 10);
    tenMsgsTimeField.setEditable(false);
    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    {
       tenMsgsTimeField.setHorizontalAlignment(SwingConstants.RIGHT);
    }
    else
    {
       tenMsgsTimeField.setHorizontalAlignment(SwingConstants.LEFT);
    }
    connectionPanel.add(tenMsgsTimeField, "wrap");
    
    hundredMsgsBox = new JCheckBox(bundle.getString("lbl.elapsedtimefor100msg")+":");
    hundredMsgsBox.setSelected(true);
    connectionPanel.add(hundredMsgsBox);
    hundredMsgsTimeField = new JTextField("", 10);
    hundredMsgsTimeField.setEditable(false);
    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    {
       hundredMsgsTimeField.setHorizontalAlignment(SwingConstants.RIGHT);
    }
    else
    {
       hundredMsgsTimeField.setHorizontalAlignment(SwingConstants.LEFT);
    }
    connectionPanel.add(hundredMsgsTimeField, "wrap");
    
    thousandMsgsBox = new JCheckBox(bundle.getString("lbl.elapsedtimefor1000msg")+":");
    connectionPanel.add(thousandMsgsBox);
    thousandMsgsTimeField = new JTextField("", 10);
    thousandMsgsTimeField.setEditable(false);
    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    {
       thousandMsgsTimeField.setHorizontalAlignment(SwingConstants.RIGHT);
    }
    else
    {
       thousandMsgsTimeField.setHorizontalAlignment(SwingConstants.LEFT);
    }
    connectionPanel.add(thousandMsgsTimeField, "wrap");
    
    tenThousandMsgsBox = new JCheckBox(bundle.getString("lbl.elapsedtimefor10000msg")+":");
    connectionPanel.add(tenThousandMsgsBox);
    tenThousandMsgsTimeField = new JTextField("", 10);
    tenThousandMsgsTimeField.setEditable(false);
    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    {
       tenThousandMsgsTimeField.setHorizontalAlignment(SwingConstants.RIGHT);
    }
    else
    {
       tenThousandMsgsTimeField.setHorizontalAlignment(SwingConstants.LEFT);
    }
    connectionPanel.add(tenThousandMsgsTimeField, "wrap");
    
    hundredThousandMsgsBox = new JCheckBox(bundle.getString("lbl.elapsedtimefor100000msg")+":");
    connectionPanel.add(hundredThousandMsgsBox);
    hundredThousandMsgsTimeField = new JTextField("", 10);
    hundredThousandMsgsTimeField.setEditable(false);
    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    {
       hundredThousandMsgsTimeField.setHorizontalAlignment(SwingConstants.RIGHT);
    }
    else
    {
       hundredThousandMsgsTimeField.setHorizontalAlignment(SwingConstants.LEFT);
    }
    connectionPanel.add(hundredThousandMsgsTimeField, "wrap");
    
    disconnectTimeBox = new JCheckBox(bundle.getString("lbl.disconnectiontime")+":");
    disconnectTimeBox.setSelected(true);
    connectionPanel.add(disconnectTimeBox);
    disconnectTimeField = new JTextField("", 10);
    disconnectTimeField.setEditable(false);
    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    {
       disconnectTimeField.setHorizontalAlignment(SwingConstants.RIGHT);
    }
    else
    {
       disconnectTimeField.setHorizontalAlignment(SwingConstants.LEFT);
    }
    // wrap para leaves a paragraph gap before the received-count row.
    connectionPanel.add(disconnectTimeField, "wrap para");
    
    JLabel messagesReceivedLabel = new JLabel(bundle.getString("lbl.status.messagesreceived")+":");
    messagesReceivedLabel.setForeground(Color.black);
    connectionPanel.add(messagesReceivedLabel);
    msgsReceivedField = new JTextField("", 7);
    msgsReceivedField.setEditable(false);
    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    {
       msgsReceivedField.setHorizontalAlignment(SwingConstants.RIGHT);
    }
    else
    {
       msgsReceivedField.setHorizontalAlignment(SwingConstants.LEFT);
    }
    connectionPanel.add(msgsReceivedField, "wrap para");
    
    add(connectionPanel, "span 8");
    
    // ----- Button panel -----
    
    JPanel buttonPanel = new JPanel(new MigLayout(new LC().insets("2"), ac, ar));
    
    startButton = new IconButton(bundle.getString("button.start"), this, "images/16/green_ball.gif", buttonDimension, false, "StartCmd");
    buttonPanel.add(startButton, "wrap");
    stopButton = new IconButton(bundle.getString("button.stop"), this, "images/16/stop_sign_red.gif", buttonDimension, false, "StopCmd");
    buttonPanel.add(stopButton, "wrap");
    closeButton = new IconButton(bundle.getString("button.close"), this, "images/16/document-close-3.png", buttonDimension, true, "CloseCmd");
    buttonPanel.add(closeButton, "wrap");
    
    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
    {
      if (isMacClient == true)
      {
       	add(buttonPanel, "align left, wrap");
      }
      else
      {
       	add(buttonPanel, "align left, wrap para");
      }
    }
    else
    {
      if (isMacClient == true)
      {
      	add(buttonPanel, "align right, wrap");
      }
      else
      {
         add(buttonPanel, "align right, wrap para");
      }
    }
    // One listener serves the frame, the topic field and all four buttons, telling them apart by
    // event source.
    KeyListener kl = new PingKeyListener(this);
    addKeyListener(kl);
    topicField.addKeyListener(kl);
    selectButton.addKeyListener(kl);
    startButton.addKeyListener(kl);
    stopButton.addKeyListener(kl);
    closeButton.addKeyListener(kl);
    // Closing from the title bar goes through PingWindowListener, which stops a run before saving
    // bounds and disposing.
    this.addWindowListener(new PingWindowListener(this));
    
    // With a named broker profile the controls start idle; with a null or empty name they keep the
    // state given when they were created until TopicSelectAction calls enableIdleControls.
    if (brokerSettings.name != null &&
        "".equals(brokerSettings.name) == false)
    {
       enableIdleControls();
    }
    
    // Applied after all children are added, because applyComponentOrientation only reaches
    // components already in the container.
    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
    {
      this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    }
    else
    {
      this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    }
    pack(); 

    setVisible(true);
    
    this.validate();
   }
    
    
	/**
     * Stores the current window size and location, clamped to zero.
     */
	final void saveBounds()
	{
	  int height, width;
	  Dimension sz = getSize();
	  width = (int) sz.getWidth();
	  height = (int) sz.getHeight();
	  if (width < 0)
		 width = 0;
	  if (height < 0)
	     height = 0;
	  appSettings.saveSize(width, height);
		
	  int x_pos, y_pos;
	  Point p = getLocation();
	  x_pos = (int) p.getX();
	  y_pos = (int) p.getY();
	  // E.g. a window at (-8, 40) is saved as (0, 40); called from closeWindow and from
	  // PingWindowListener.
	  if (x_pos < 0)
		 x_pos = 0;
	  if (y_pos < 0)
		 y_pos = 0;
	  appSettings.saveLocation(x_pos, y_pos);
	}
	
    /**
     * Creates the File, MQTT tools, tools and help menus; the two tool builders receive this
     * frame, and actionPerformed passes commands it does not own to ToolLauncher and
     * ExtraMenuCommands.
     */
    private void buildMenuBar()
	{
	    JMenuBar menuBar = new JMenuBar();
	    JMenu fileMenu = new JMenu(bundle.getString("menu.file"));
	    menuBar.add(fileMenu);
	    JMenu mqttToolsMenu = new JMenu(bundle.getString("menu.mqtttools"));
	    menuBar.add(mqttToolsMenu);
	    JMenu extraMenu = new JMenu(bundle.getString("menu.tools"));
	    menuBar.add(extraMenu);
	    JMenu helpMenu = new JMenu(bundle.getString("menu.help"));
		menuBar.add(helpMenu);
		
		// The items reuse the button command strings, so each menu item and its button share one
		// branch in actionPerformed.
		startItem = MenuItemFactory.create(bundle.getString("button.start"), "images/16/green_ball.gif", this, "StartCmd", 0, 0, false);
	    fileMenu.add(startItem);
	    stopItem = MenuItemFactory.create(bundle.getString("button.stop"), "images/16/stop_sign_red.gif", this, "StopCmd", 0, 0, false);
	    fileMenu.add(stopItem);
	    closeItem = MenuItemFactory.create(bundle.getString("menu.close"), "images/16/exit.gif", this, "CloseCmd", 0, 0, true);
	    fileMenu.add(closeItem);
	    
	    ToolsMenuBuilder toolsBuilder = new ToolsMenuBuilder(bundle);
	    toolsBuilder.addMenuItems(mqttToolsMenu, this);
	    
	    ExtraMenuBuilder builder = new ExtraMenuBuilder();
		builder.addMenuItems(extraMenu, this);
		
		helpItem = MenuItemFactory.create(bundle.getString("menu.help")+"...", "images/16/help.gif", this, "Help", 0, 0, true);
	    // F1 opens the help branch of actionPerformed.
	    helpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
	    helpMenu.add(helpItem);	    
	   
	    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
	    {
	      menuBar.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	    }
	    else
	    {
	      menuBar.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	    }
	    
	    setJMenuBar(menuBar);
	}
   
    
	/**
	 * Dispatches in a fixed order: the frame's own commands, the select button by source, the
	 * eight result commands, then tool and extra commands, help, and finally a debug log line for
	 * anything unclaimed. The empty tool and extra branches mean the call itself did the work and
	 * returned true.
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
	   double value=0.0;
	   // Up to nine fraction digits, no trailing zeros and no grouping, with the default locale's
	   // separator: 1.25 shows as 1.25 and 2.0 as 2.
	   DecimalFormat df = new DecimalFormat("#.#########");

       String actionCommand = evt.getActionCommand();
       Object src = evt.getSource();

       if (actionCommand.equals("StartCmd"))
       {
          startPing();
       }
       else if (actionCommand.equals("StopCmd"))
       {
          stopPing();
       }
       else if (actionCommand.equals("CloseCmd"))
       {
          closeWindow();
       }
       else if (src == selectButton)
       {
          openTopicChooser();
       }
       else if (actionCommand.equals(CONNECTION_TIME_CMD))
       {
    	  // Connection and disconnection times are shown only when their box is ticked; the batch
    	  // times below are written without checking their boxes.
    	  if (this.connectionTimeBox.isSelected() == true)
    	  {
    	     // Every result branch reads from pingWorker, so it expects a run to be active when
    	     // its command arrives.
    	     value = pingWorker.getConnectionTime();
    	     this.connectionTimeField.setText(df.format(value));
    	  }
       }   
       else if (actionCommand.equals(ONE_MSG_TIME_CMD))
       {
          value = pingWorker.getOneMsgTime();
          this.oneMsgTimeField.setText(df.format(value));
       }
       else if (actionCommand.equals(TEN_MSGS_TIME_CMD))
       {
          value = pingWorker.getTenMsgsTime();
          this.tenMsgsTimeField.setText(df.format(value));
       }
       else if (actionCommand.equals(HUNDRED_MSGS_TIME_CMD))
       {
          value = pingWorker.getHundredMsgsTime();
          this.hundredMsgsTimeField.setText(df.format(value));
       }
       else if (actionCommand.equals(THOUSAND_MSGS_TIME_CMD))
       {
          value = pingWorker.getThousandMsgsTime();
          this.thousandMsgsTimeField.setText(df.format(value));
       }
       else if (actionCommand.equals(TEN_THOUSAND_MSGS_TIME_CMD))
       {
          value = pingWorker.getTenThousandMsgsTime();
          this.tenThousandMsgsTimeField.setText(df.format(value));
       }
       else if (actionCommand.equals(HUNDRED_THOUSAND_MSGS_TIME_CMD))
       {
          value = pingWorker.getHundredThousandMsgsTime();
          this.hundredThousandMsgsTimeField.setText(df.format(value));
       }
       else if (actionCommand.equals(DISCONNECT_TIME_CMD))
       {
    	  if (this.disconnectTimeBox.isSelected() == true)
    	  {
             value = pingWorker.getDisconnectTime();
             this.disconnectTimeField.setText(df.format(value));
    	  }
          // A disconnect result returns the window to idle even when its box is unticked.
          this.enableIdleControls();
       }
       else if (ToolLauncher.launch(session.isSeparateJVM(), actionCommand) == true)
       {
       }
       else if (ExtraMenuCommands.run(session.isSeparateJVM(), actionCommand) == true)
       {
       }
       else if (actionCommand.equals("Help"))
       {
         try
         {
           // The guide location comes from a system property; any exception while opening it is
           // shown in an error dialog.
           BrowserLauncher.openUrl(System.getProperty("Calvovia.User.Guide"));
         }
         catch (Exception ex)
         {
           ex.printStackTrace();
           new MessageDialog(this, ex.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
         }
       }
       else
       {
    	   DebugLog.log(actionCommand + " - NOT defined!!!");
       }
    }
	
	/**
	 * Opens a fresh chooser each time; TopicSelectAction reads the result back through the
	 * topicChooser field and then clears it, so only one chooser is tracked at a time.
	 */
	final void openTopicChooser() 
	{ 
		topicChooser = new OpenTopicDialog("calvovia/mmes/ping", database, bundle, this, null);
		topicChooser.setActionListener(new TopicSelectAction(this));
		topicChooser.setVisible(true);
    }
	

	/**
	 * Resets the counter, validates the size, blanks the results, switches to running controls and
	 * starts a worker chosen by MQTT version.
	 */
	final void startPing() 
	{
	   msgsReceivedCount = 0;
	   msgsReceivedField.setText(Integer.toString(msgsReceivedCount));
	   boolean[] msgSizes = new boolean[6];

	   try
	   {
          // parseInt accepts any int, sign included, so only empty or non-numeric text reaches the
          // catch: " 250 " is trimmed to 250, while "abc" shows the invalid-number dialog and
          // leaves results and controls as they were.
          int pingMsgSize = Integer.parseInt(this.msgSizeField.getText().trim());
          
          // Flag order is 1, 10, 100, 1000, 10000 and 100000 messages; the worker receives the
          // array as built here.
          msgSizes[0] = this.oneMsgBox.isSelected();
          msgSizes[1] = this.tenMsgsBox.isSelected();
          msgSizes[2] = this.hundredMsgsBox.isSelected();
          msgSizes[3] = this.thousandMsgsBox.isSelected();
          msgSizes[4] = this.tenThousandMsgsBox.isSelected();
          msgSizes[5] = this.hundredThousandMsgsBox.isSelected();
        
          connectionTimeField.setText("");
          disconnectTimeField.setText("");
          oneMsgTimeField.setText("");
          tenMsgsTimeField.setText("");
          hundredMsgsTimeField.setText("");
          thousandMsgsTimeField.setText("");
          tenThousandMsgsTimeField.setText("");
          hundredThousandMsgsTimeField.setText("");
          msgsReceivedField.setText("");
          
          // From here Start, Select and Close stay disabled until enableIdleControls runs again,
          // after Stop, a disconnect result or onPingStopped.
          enableRunningControls();
       
          // An MQTT version equal to entry 1 or 2 of MQTT_VERSION_CODES runs BenchmarkRunner; any other
          // value runs PingSubscriber. Both receive the same arguments and this frame.
          if ( (this.brokerSettings.mqttVersion == AppConstants.MQTT_VERSION_CODES[1]) ||
               (this.brokerSettings.mqttVersion == AppConstants.MQTT_VERSION_CODES[2]) )
          {
        	 pingWorker = new BenchmarkRunner(msgSizes, brokerSettings, connectionInfo, 
        			                          pingMsgSize, bundle, this);
        	 pingWorker.start();
          }
          else
          {
             pingWorker = new PingSubscriber(msgSizes, brokerSettings, connectionInfo, 
                                             pingMsgSize, bundle, this);
             pingWorker.start();
          }
	   }
	   catch (NumberFormatException ex)
	   {
		  new MessageDialog(this, bundle.getString("popup.invalidnumber"), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	   }
	}
	  
	/**
	 * Cancels and drops any worker, then returns to idle; with no worker it only sets stopped and
	 * resets the controls.
	 */
	final void stopPing() 
	{
       stopped = true;
       
       if (this.pingWorker != null)
       {
          this.pingWorker.cancel();
       }
       this.pingWorker = null;
	   enableIdleControls();
    }
	
    /**
     * Used by the Close button, the Close menu item and keys handled by PingKeyListener; the
     * worker is cancelled and nulled first, so hideAndDispose skips its own cancel.
     */
    final void closeWindow()
    {
    	if (this.pingWorker != null)
        {
           this.pingWorker.cancel();
           this.pingWorker = null;
        }
    	
        saveBounds();
        hideAndDispose();
    }

	/**
     * Called when ready to enable controls.
     */
	final void enableIdleControls()
    {
        // Adds the chosen topic and broker to the title, e.g. with broker 3: [PB3] - topic name,
        // the localised on text, broker name; brokerSettings must not be null here.
        this.setTitle(bundle.getString("menu.pingbroker") + " [" + "PB" + brokerNumber + "] - " +
                       connectionInfo.getName() + " " + bundle.getString("jframe.titleon") + " " + brokerSettings.name);
         
        // Idle state: Select, Start and Close usable and Stop not; enableRunningControls sets the
        // exact opposite.
        this.selectButton.setEnabled(true);
        this.startItem.setEnabled(true);
        this.stopItem.setEnabled(false);
        this.closeItem.setEnabled(true);
        this.startButton.setEnabled(true);
        this.stopButton.setEnabled(false);
        this.closeButton.setEnabled(true);
     }
	
	/**
     * Called when ready to disable controls.
     */
	private void enableRunningControls()
    {
        this.setTitle(bundle.getString("menu.pingbroker") + " [" + "PB" + brokerNumber + "] - " +
                      connectionInfo.getName() + " " + bundle.getString("jframe.titleon") + " " + brokerSettings.name);
     
       	this.selectButton.setEnabled(false);
        this.startItem.setEnabled(false);
        this.stopItem.setEnabled(true);
        this.closeItem.setEnabled(false);
        this.startButton.setEnabled(false);
        this.stopButton.setEnabled(true);
        this.closeButton.setEnabled(false);
     }
	
	/**
	 * End-of-run callback; unlike stopPing it does not cancel, it only drops the worker reference
	 * and returns to idle.
	 */
	public void onPingStopped()
	{
		stopped = true;
		pingWorker = null;
	    enableIdleControls();
	}

	/**
	 * Counts one received message and shows the running total since the last start.
	 */
	public void onMessageReceived()
	{
		msgsReceivedCount++;
		msgsReceivedField.setText(Integer.toString(msgsReceivedCount));
	}
	
	/**
     * Nothing to do for this window.
     */
	@Override
	public void open(BrokerProfile brokerProfile, ConnectionEntry connectionEntry, boolean wide, boolean separateJvm) 
	{
	}
	
	/**
     * Stops a running worker, closes the database and disposes the window.
     */
	void hideAndDispose() 
	{
       // Cancels and interrupts only a worker that is still set and not already stopped; stopPing
       // and closeWindow both null the worker before this runs.
       if ( (this.pingWorker != null) &&
            (this.stopped == false) )
       {
    	   this.pingWorker.cancel();
    	   this.pingWorker.interrupt();
       }
       stopped = false;
       
       if (this.database != null)
       {
          this.database.closeDatabase();
       }
       
       setVisible(false);
       dispose();
    }
	
	private void loadBundle(Locale locale)
	{
		// Reads the Lang bundle for the given locale; a missing bundle throws
		// MissingResourceException and the frame cannot be built.
		bundle = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang", locale);
	}
	
	/**
	 * Keeps the window from shrinking below its minimum size.
	 */
	@Override
	public void componentResized(ComponentEvent evt)
	{
	   int width = this.getWidth();
	   int height = this.getHeight();
	   boolean resize = false;
	   
	   // E.g. a window dragged to 450x400 is set back to 500x400, and one at 520x300 becomes
	   // 520x350.
	   if (width < MIN_WIDTH)
	   {
	      resize = true;
		  width = MIN_WIDTH;
	   }
	   if (height < MIN_HEIGHT)
	   {
		  resize = true;
	      height = MIN_HEIGHT;
	   }
	   if (resize == true)
	   {
	      setSize(width, height);
	   }
	}

	/**
	 * Moves need no handling here; saveBounds reads the location when the window closes.
	 */
	@Override
	public void componentMoved(ComponentEvent evt)
	{   
	}

	@Override
	public void componentShown(ComponentEvent evt)
	{  
	}

	@Override
	public void componentHidden(ComponentEvent evt)
	{  
	}
}
