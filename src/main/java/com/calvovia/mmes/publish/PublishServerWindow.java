/*
 * A Swing window that publishes messages to one topic on one broker. The user picks a topic, a
 * message source (the text area, a text file or a backup file), a delay, a thread count and a
 * message cap, then starts a set of publisher threads. The constructor builds the menus, the popup
 * and the grid layout, and the window acts as the single ActionListener, so every button, radio
 * and menu command comes back through actionPerformed. startPublishing fills the shared publishers
 * array and resets the counters; updateCounter, onPublishingDone, stopPublishing, closeWindow and
 * shutdown read or clear that same state.
 */
package com.calvovia.mmes.publish;

import com.calvovia.AppResources;
import com.calvovia.common.gui.components.IconButton;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.dialogs.DialogHelper;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.util.FileUtil;
import com.calvovia.extras.menu.ExtraMenuBuilder;
import com.calvovia.extras.menu.ExtraMenuCommands;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.about.PutServerInfo;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.dialogs2.OpenTopicDialog;
import com.calvovia.mmes.monitor.mqtt.FilePublishTask;
import com.calvovia.mmes.monitor.task.ConnectionWatcher;
import com.calvovia.mmes.mqtt.monitor.PublishServer;
import com.calvovia.mmes.prefs.UiSettings;
import com.calvovia.mmes.tools.ToolLauncher;
import com.calvovia.mmes.tools.ToolsMenuBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * Implements ActionListener itself, so the buttons, radios and menu items all pass this window as
 * their listener and are told apart in actionPerformed by command string or by source object.
 */
public class PublishServerWindow extends DockFrame implements ActionListener
{
	/**
	 * Kept in a field so the dialog made by openTopicDialog stays reachable while it is open; a
	 * new one replaces it on each Select.
	 */
	OpenTopicDialog 		topicDialog;
	
	/**
	 * Every publisher is built from this profile; its name also feeds the title and the topic
	 * field, and its mqttVersion picks the publisher class.
	 */
	BrokerProfile 			connection;
	/**
	 * enableControls and disableControls call getName on this, so it must not be null when either
	 * of them runs.
	 */
	ConnectionEntry			topic;
	/**
	 * Preferences keyed on PutServerInfo.class; the constructor reads the saved location from them
	 * and saveWindowBounds writes size and location back.
	 */
	private AppSettings 	prefs;
	/**
	 * Stays null if the constructor throws before the assignment; shutdown checks for null before
	 * closing it, and openTopicDialog passes it on as it is.
	 */
	private BrokerDatabase  database   = null;
	/**
	 * Replaced on every browse, so it only ever refers to the most recent file dialog.
	 */
	DialogHelper 			fileChooser;

	/**
	 * Window number shown in the title as "[P<index>]", both at construction and whenever controls
	 * are enabled or disabled.
	 */
	private int 			index;
	
	JButton					selectTopicButton;

	JTextField 				topicField;
	
	/**
	 * Delay, thread and cap fields are parsed only when publishing starts, so edits made while
	 * threads run have no effect on those threads.
	 */
	private JTextField 		delayField;
	private JTextField      threadsField;
	private JTextField 		maxMessagesField;
	
	private JRadioButton 	textFileRadio;
	private JRadioButton 	backupFileRadio;
	private JRadioButton 	screenRadio;
	JTextField 				textFileField;
	private JButton			browseTextFileButton;
	JTextField 				backupFileField;
	private JButton			browseBackupFileButton;
	JTextArea 				messageArea;
	private JScrollPane     scrollPane;
	
	/**
	 * Reset to "0" by startPublishing together with elapsedTimeField; this class writes nothing
	 * else into them, and both are package-visible.
	 */
	JTextField              messagesPerSecondField;
	/**
	 * Written by updateCounter (possibly throttled) and always by onPublishingDone with the final
	 * count.
	 */
	private JTextField      totalWrittenField;
	JTextField              elapsedTimeField;

	JButton					startButton;
	JButton					stopButton;
	JButton					closeButton;
 
    JPopupMenu 				popupMenu;

	private JMenuItem		startMenuItem;
	private JMenuItem		stopMenuItem;
	private JMenuItem		closeMenuItem;
	private JMenuItem		helpMenuItem;

	/**
	 * A new one-second Swing timer is made on every start, with a RateTimerListener that receives
	 * this window.
	 */
	Timer 					rateTimer;
	/**
	 * Set true by stopPublishing and onPublishingDone and set false by startPublishing; shutdown
	 * cancels and interrupts threads only while this is false.
	 */
	boolean 				stopRequested     = false;
	/**
	 * Incremented once per updateCounter call; it is an int, so a run of more than
	 * Integer.MAX_VALUE messages would wrap.
	 */
	int 					messageCount      = 0;
	int 					completedCount    = 0;
	/**
	 * -1 means the field was blank, which the label on the form describes as unlimited; any other
	 * value comes straight from Integer.parseInt and is not range-checked.
	 */
	private long 			maxMessages       = 0;
	/**
	 * Always at least 1 once startPublishing has parsed it, because zero, negative and unparsable
	 * input are all turned into 1.
	 */
	private int             threadCount       = 0;
	/**
	 * Besides being passed to every publisher, this value decides in updateCounter whether the
	 * display is throttled.
	 */
	private long 			delay             = 0;	

	/**
	 * Must be loaded before anything reads a string, which is why loadBundle is the first real
	 * step of the constructor.
	 */
	ResourceBundle       	bundle            = null;

	/**
	 * One entry per thread, indexed by the thread number passed to each publisher; null whenever
	 * nothing is running, because stop, close, done and shutdown all clear it.
	 */
	private ConnectionWatcher[]    	publishers;
	
    /**
     * Builds the whole window in a fixed order: bundle, preferences, text area, title, database,
     * icon and location, button size, menus, then the grid rows, listeners, initial enabling,
     * orientation, and finally pack and show.
     */
    public PublishServerWindow(BrokerProfile conn, ConnectionEntry tpc, int window_count_index)
    {
        this.connection = conn;
     	this.topic = tpc;
     	this.index = window_count_index;

     	// Runs before the title and every label, all of which read from the bundle.
     	loadBundle(Locale.getDefault());

     	this.prefs = new AppSettings(PutServerInfo.class);
     	
     	// create the message area of the window
		this.messageArea = new JTextArea(10, 40);
		// The popup listener is attached to the text area only, so cut, copy, paste and token
		// insertion apply to that area.
		this.messageArea.addMouseListener(new PopupMouseListener(this));
    	this.scrollPane = new JScrollPane(messageArea);
    	
        String title = bundle.getString("menu.publishserver") + " [P" + window_count_index + "]";
		this.setTitle(title);
		
		// Database errors are logged and shown in a dialog but do not stop construction, so the
		// window still opens with whatever database state was reached before the exception.
		try {
			this.database = new BrokerDatabase();
			this.database.openDatabase();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			DebugLog.log("Error: " + e.getMessage());
        	JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE);
		} catch (SQLException e) {
			e.printStackTrace();
			DebugLog.log("Error: " + e.getMessage());
        	JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE);
		}

		// The icon path is resolved relative to the package of AppResources.
		URL url = AppResources.class.getResource("images/publish_server.png");
		ImageIcon image = new ImageIcon(url);
		this.setIconImage(image.getImage());
        // Restores the last saved location, defaulting to (0, 0) when nothing has been stored.
        Point backupXY = this.prefs.getWindowLocation(0, 0);
        this.setLocation(backupXY);
        
		// Each label is measured against a fresh JButton so the width comes from a button's own
		// font.
		int select_width = TextWidthCalculator.getTextWidth(bundle.getString("button.select"), new JButton());
		int browse_width = TextWidthCalculator.getTextWidth(bundle.getString("button.browse"), new JButton());
		int start_width = TextWidthCalculator.getTextWidth(bundle.getString("button.start"), new JButton());
		int stop_width = TextWidthCalculator.getTextWidth(bundle.getString("button.stop"), new JButton());
		int close_width = TextWidthCalculator.getTextWidth(bundle.getString("button.close"), new JButton());
		
		// Keeps the widest of the five labels so that all fixed-size buttons share one size and
		// every label fits.
		int biggest_width = select_width;
		if (browse_width > biggest_width)
		{
			biggest_width = browse_width;
		}
		if (start_width > biggest_width)
		{
			biggest_width = start_width;
		}
		if (stop_width > biggest_width)
		{
			biggest_width = stop_width;
		}
		if (close_width > biggest_width)
		{
			biggest_width = close_width;
		}
		
		// Adds 55 pixels of room to the widest label, with a floor of 90; a 30-pixel label gives
		// 85, which is raised to 90, while a 60-pixel label gives 115.
		int width = biggest_width + 55;
		if (width < 90)
		{
			width = 90;
		}
		Dimension standard_button_dim = new Dimension(width, 25);
		
		buildMenuBar();
		
		buildPopupMenu();
		
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// The anchor follows the reading direction of the default locale, so rows hug the left
		// edge in left-to-right locales and the right edge otherwise.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
	        gbc.anchor = GridBagConstraints.WEST;
	    }
		else
		{
	        gbc.anchor = GridBagConstraints.EAST;
		}
		
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
     	// One GridBagConstraints object is reused for every add, and addToPanel and
     	// addToContentPane set only the grid cells, so insets and anchor must be reset before each
     	// component that needs different values.
     	gbc.insets = new Insets(10,10,0,0);
     	
        JLabel hostLbl = new JLabel(bundle.getString("dialog.topicstring") + 
        		                    " @ " +
        		                    bundle.getString("dialog.mqttbroker") + " ");
        hostLbl.setForeground(Color.black);
        addToContentPane(hostLbl, gbc, 0, 0, 1, 1);
        
        // The field is left empty unless the connection has a non-blank name; otherwise it reads
        // "topic @ connection".
        String connection_name = "";
        if (conn.name != null && ! "".equals(conn.name))
        {
        	connection_name = tpc.getName() + " @ " + conn.name;
        }
        
     	gbc.insets = new Insets(2,10,0,0);
     	
     	// Read-only: the topic can change only through the Select button and the topic dialog.
     	this.topicField = new JTextField(connection_name, 34);
     	this.topicField.setEditable(false);
     	this.topicField.addActionListener(this);
        addToContentPane(this.topicField, gbc, 0, 1, 4, 1);
        
     	gbc.insets = new Insets(2,10,0,0);
        
        // actionPerformed recognises this button by comparing the source object, not by its
        // "Select" command.
        this.selectTopicButton = new IconButton(bundle.getString("button.select"), this, 
				"images/16/opentopic.png", standard_button_dim, true, "Select");
        addToContentPane(this.selectTopicButton, gbc, 4, 1, 1, 1);
        
        ////////////////////////////////////////////////////////////////////////////////////// 
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
	        gbc.anchor = GridBagConstraints.WEST;
	    }
		else
		{
	        gbc.anchor = GridBagConstraints.EAST;
		}
		
		// Nested panel holding the delay, thread and cap fields with their labels in rows 0 to 3
		// of its own grid.
		JPanel controls_top_panel = new JPanel(new GridBagLayout());
        
     	gbc.insets = new Insets(8,10,0,0);
        // Defaults are a delay of 0, one thread and a cap of 100.
        this.delayField = new JTextField("0", 5);
     	// Numeric fields align toward the trailing edge, right in left-to-right locales and left
     	// otherwise.
     	if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    		this.delayField.setHorizontalAlignment(JTextField.RIGHT);
    	else
    		this.delayField.setHorizontalAlignment(JTextField.LEFT);
        this.delayField.addActionListener(this);
        addToPanel(controls_top_panel, this.delayField, gbc, 0, 0, 1, 1);
        
        gbc.insets = new Insets(8,5,0,0);
        JLabel delayFieldLbl = new JLabel(bundle.getString("lbl.delaybetweenputs"));
        delayFieldLbl.setForeground(Color.black);
        addToPanel(controls_top_panel, delayFieldLbl, gbc, 1, 0, 4, 1);
        
        gbc.insets = new Insets(5,10,0,0);
        this.threadsField = new JTextField("1", 5);
     	if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    		this.threadsField.setHorizontalAlignment(JTextField.RIGHT);
    	else
    		this.threadsField.setHorizontalAlignment(JTextField.LEFT);
        this.threadsField.addActionListener(this);
        addToPanel(controls_top_panel, this.threadsField, gbc, 0, 1, 1, 1);
        
        gbc.insets = new Insets(5,5,0,0);
        JLabel threadsFieldLbl = new JLabel(bundle.getString("lbl.numberofthreads"));
        threadsFieldLbl.setForeground(Color.black);
        addToPanel(controls_top_panel, threadsFieldLbl, gbc, 1, 1, 5, 1);
        
        gbc.insets = new Insets(5,10,0,0);
        this.maxMessagesField = new JTextField("100", 5);
     	if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    		this.maxMessagesField.setHorizontalAlignment(JTextField.RIGHT);
    	else
    		this.maxMessagesField.setHorizontalAlignment(JTextField.LEFT);
        this.maxMessagesField.addActionListener(this);
        addToPanel(controls_top_panel, this.maxMessagesField, gbc, 0, 2, 1, 1);
        
        gbc.insets = new Insets(5,5,0,0);
        JLabel maxMesagesFieldLbl = new JLabel(bundle.getString("lbl.maxnumbermessagestopublished"));
        maxMesagesFieldLbl.setForeground(Color.black);
        addToPanel(controls_top_panel, maxMesagesFieldLbl, gbc, 1, 2, 5, 1);
        
        gbc.insets = new Insets(0,5,0,0);
        JLabel blankLbl = new JLabel(bundle.getString("lbl.blankunlimited"));
        blankLbl.setForeground(Color.black);
        addToPanel(controls_top_panel, blankLbl, gbc, 1, 3, 5, 1);
        
    	gbc.insets = new Insets(5,0,0,0);
        // The numeric-controls panel takes content rows 4 to 6 across all five columns, below the
        // topic row.
        addToContentPane(controls_top_panel, gbc, 0, 4, 5, 3);
 
        JPanel messages_panel = new JPanel(new GridBagLayout());
		messages_panel.setBorder(BorderFactory.createTitledBorder(" " + bundle.getString("lbl.datasource") + " "));
        this.textFileRadio = new JRadioButton(bundle.getString("radio.loadfromtextfile"));
        this.backupFileRadio = new JRadioButton(bundle.getString("radio.loadfrombkupfile"));
        this.screenRadio = new JRadioButton(bundle.getString("radio.loadfromscreen"));
    	
    	gbc.insets = new Insets(0,0,0,0);
        // The group makes the three source radios mutually exclusive; once the screen radio is
        // selected one of them always stays on.
        ButtonGroup left_buttonGroup = new ButtonGroup();
        left_buttonGroup.add(this.textFileRadio);
        left_buttonGroup.add(this.backupFileRadio);
        left_buttonGroup.add(this.screenRadio);

    	gbc.insets = new Insets(0,5,0,5);
        this.textFileRadio.addActionListener(this);
        addToPanel(messages_panel, this.textFileRadio, gbc, 0, 0, 3, 1);

    	gbc.insets = new Insets(2,5,5,5);
        this.textFileField = new JTextField("", 32);
        this.textFileField.setEditable(false);
        addToPanel(messages_panel, this.textFileField, gbc, 0, 1, 2, 1);

    	gbc.insets = new Insets(2,5,5,5);
        this.browseTextFileButton = new JButton(bundle.getString("button.browse"));
        this.browseTextFileButton.setToolTipText(bundle.getString("button.browse"));
        this.browseTextFileButton.setPreferredSize(standard_button_dim);
        this.browseTextFileButton.addActionListener(this);
        addToPanel(messages_panel, this.browseTextFileButton, gbc, 2, 1, 1, 1);
        // Both browse buttons start disabled because the screen radio is the one selected by
        // default, which matches what the radio branches of actionPerformed would set.
        this.browseTextFileButton.setEnabled(false);

    	gbc.insets = new Insets(0,5,0,5);
        this.backupFileRadio.addActionListener(this);
        addToPanel(messages_panel, this.backupFileRadio, gbc, 0, 2, 3, 1);

    	gbc.insets = new Insets(2,5,5,5);
        backupFileField = new JTextField("", 32);
        backupFileField.setEditable(false);
        addToPanel(messages_panel, backupFileField, gbc, 0, 3, 2, 1);

    	gbc.insets = new Insets(2,5,5,5);
        this.browseBackupFileButton = new JButton(bundle.getString("button.browse"));
        this.browseBackupFileButton.setToolTipText(bundle.getString("button.browse"));
        this.browseBackupFileButton.setPreferredSize(standard_button_dim);
        this.browseBackupFileButton.addActionListener(this);
        addToPanel(messages_panel, this.browseBackupFileButton, gbc, 2, 3, 1, 1);
        this.browseBackupFileButton.setEnabled(false);

    	gbc.insets = new Insets(0,5,0,5);
        this.screenRadio.setSelected(true);
        this.screenRadio.addActionListener(this);
        addToPanel(messages_panel, this.screenRadio, gbc, 0, 4, 3, 1);
        
        gbc.insets = new Insets(2,5,0,5);
        // The scroll pane wrapping messageArea sits under the screen radio at row 5 of the source
        // panel.
        addToPanel(messages_panel, this.scrollPane, gbc, 0, 5, 5, 3);
    	
    	gbc.insets = new Insets(10,10,0,10);
        addToContentPane(messages_panel, gbc, 0, 7, 5, 8);

        // Statistics panel; content row 100 simply orders it after the source panel, because
        // GridBagLayout compares row numbers rather than counting empty rows.
        JPanel stat_panel = new JPanel(new GridBagLayout());
    	gbc.insets = new Insets(0,10,0,5);
        JLabel messagesPerSecondLbl = new JLabel(bundle.getString("lbl.messagespersecond"));
        messagesPerSecondLbl.setForeground(Color.black);
        addToPanel(stat_panel, messagesPerSecondLbl, gbc, 0, 0, 3, 1);
        this.messagesPerSecondField = new JTextField("0", 6);
        this.messagesPerSecondField.setEditable(false);
     	if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    		this.messagesPerSecondField.setHorizontalAlignment(JTextField.RIGHT);
    	else
    		this.messagesPerSecondField.setHorizontalAlignment(JTextField.LEFT);
        addToPanel(stat_panel, this.messagesPerSecondField, gbc, 3, 0, 1, 1);
        
        gbc.insets = new Insets(2,10,0,5);
        JLabel totalMessagesLbl = new JLabel(bundle.getString("lbl.totalmessageswritten"));
        totalMessagesLbl.setForeground(Color.black);
        addToPanel(stat_panel, totalMessagesLbl, gbc, 0, 1, 3, 1);
        this.totalWrittenField = new JTextField("0", 6);
        this.totalWrittenField.setEditable(false);
     	if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    		this.totalWrittenField.setHorizontalAlignment(JTextField.RIGHT);
    	else
    		this.totalWrittenField.setHorizontalAlignment(JTextField.LEFT);
        addToPanel(stat_panel, this.totalWrittenField, gbc, 3, 1, 1, 1);
        
        JLabel elapsedTimeLbl = new JLabel(bundle.getString("lbl.elapsedtime"));
        elapsedTimeLbl.setForeground(Color.black);
        addToPanel(stat_panel, elapsedTimeLbl, gbc, 0, 2, 3, 1);
        this.elapsedTimeField = new JTextField("0", 6);
        this.elapsedTimeField.setEditable(false);
     	if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
    		this.elapsedTimeField.setHorizontalAlignment(JTextField.RIGHT);
    	else
    		this.elapsedTimeField.setHorizontalAlignment(JTextField.LEFT);
        addToPanel(stat_panel, this.elapsedTimeField, gbc, 3, 2, 1, 1);
        
        gbc.insets = new Insets(5,0,0,0);
        addToContentPane(stat_panel, gbc, 0, 100, 4, 3);
        
        JPanel controlPanel = new JPanel(new GridBagLayout());
    	gbc.insets = new Insets(0,0,0,0);

        // The Start and Stop buttons use the same command strings as the File menu items, so both
        // reach the same branches of actionPerformed.
        this.startButton = new IconButton(bundle.getString("button.start"), this, 
                "images/16/green_ball.gif", standard_button_dim, false, "StartCmd");
     	addToPanel(controlPanel, this.startButton, gbc, 0, 0, 1, 1);
        
        gbc.insets = new Insets(5,0,0,0);
        this.stopButton = new IconButton(bundle.getString("button.stop"), this, 
				         "images/16/stop_sign_red.gif", standard_button_dim, false, "StopCmd");
        addToPanel(controlPanel, this.stopButton, gbc, 0, 1, 1, 1);
        
        gbc.insets = new Insets(5,0,0,0);
        this.closeButton = new IconButton(bundle.getString("button.close"), this, 
				"images/16/document-close-3.png", standard_button_dim, true, "CloseCmd");
        addToPanel(controlPanel, this.closeButton, gbc, 0, 2, 1, 1);
        
    	// The button column is centred at column 4, beside the statistics panel in the same row.
    	gbc.anchor = GridBagConstraints.CENTER;
     	gbc.insets = new Insets(15,5,10,0);
        addToContentPane(controlPanel, gbc, 4, 100, 1, 3);
        
     	// A single key listener instance is shared by the frame and its main controls.
     	DialogKeyListener dklTmp = new DialogKeyListener(this);
		
		this.addKeyListener(dklTmp);
		this.topicField.addKeyListener(dklTmp);
		this.selectTopicButton.addKeyListener(dklTmp);
		this.startButton.addKeyListener(dklTmp);
		this.stopButton.addKeyListener(dklTmp);
		this.closeButton.addKeyListener(dklTmp);
		
		WindowCloseListener wclTmp = new WindowCloseListener(this);
		this.addWindowListener(wclTmp);

		// Enabling is skipped for an unnamed connection, so the controls keep their
		// construction-time states; enableControls would otherwise read the topic and connection
		// names.
		if (conn.name != null && ! "".equals(conn.name))
		{
			enableControls();
		}
		
		// Applied after every child has been added, so the chosen orientation reaches the whole
		// component tree.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	    }
		else
		{
			this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
		// pack sizes the window from the preferred sizes before it is shown; the saved size is not
		// applied here.
		pack();
		
		setVisible(true);
		validate();
	}

	/**
	 * Negative values are clamped to 0 before saving, so a window dragged to x = -8 is stored at x
	 * = 0.
	 */
	final void saveWindowBounds()
    {
    	Dimension dim = this.getSize();
    	int width = (int) dim.getWidth();
    	int height = (int) dim.getHeight();
    	this.prefs.setWindowSize( width >= 0 ? width : 0, height >= 0 ? height : 0 );
    	 	
    	Point location = this.getLocation();
    	int x = (int) location.getX();
    	int y = (int) location.getY();
    	this.prefs.setWindowLocation( x >= 0 ? x : 0, y >= 0 ? y : 0 );
    }
    
	/**
	 * The File items share command strings with the buttons; the MQTT Tools and Tools menus are
	 * filled by builders that get this window as listener, so their commands reach the
	 * ToolLauncher and ExtraMenuCommands branches of actionPerformed.
	 */
	private void buildMenuBar()
	{
		// build the menu bar
		// ===================================================================
		JMenuBar menubar  = new JMenuBar();

		// build the File menu
        JMenu fileMenu = new JMenu(bundle.getString("menu.file"));
        menubar.add(fileMenu);
        
 		// build the MQTT Tools menu
        JMenu mqttMenu = new JMenu(bundle.getString("menu.mqtttools"));
        menubar.add(mqttMenu);

         // build the Tools menu
        JMenu toolsMenu = new JMenu(bundle.getString("menu.tools"));
        menubar.add(toolsMenu);

		// build the Help menu
        JMenu aboutMenu = new JMenu(bundle.getString("menu.help"));
        menubar.add(aboutMenu);

        // build the File menu
        // =====================================================================
		this.startMenuItem = MenuItemFactory.createMenuItem(bundle.getString("button.start"), 
				"images/16/green_ball.gif",
				this, "StartCmd",
				KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true);
		fileMenu.add(startMenuItem);
		
		this.stopMenuItem = MenuItemFactory.createMenuItem(bundle.getString("button.stop"), 
				"images/16/stop_sign_red.gif",
				this, "StopCmd",
				KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, false);
		fileMenu.add(stopMenuItem);
		
		this.closeMenuItem = MenuItemFactory.createMenuItem(bundle.getString("menu.close"), 
				"images/16/exit.gif",
				this, "CloseCmd",
				KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true);
		fileMenu.add(closeMenuItem);
		       
        // build the MQTT Tools menu
        // =====================================================================
        ToolsMenuBuilder tmb = new ToolsMenuBuilder(bundle);
        tmb.addMenuItems(mqttMenu, this);
        
        // build the Tools menu
        // =====================================================================
        ExtraMenuBuilder emb = new ExtraMenuBuilder();
        emb.addMenuItems(toolsMenu, this);
          
        // build the Help menu
        // =====================================================================
		this.helpMenuItem = MenuItemFactory.createMenuItem(bundle.getString("menu.help") + "...",
				"images/16/help.gif",
				this, "Help",
				KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true);
		// F1 fires the Help item, which actionPerformed handles only if neither tool launcher
		// claims the "Help" command first.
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
	 * Cut, Copy and Paste send their commands to actionPerformed, which applies them to
	 * messageArea; the token submenu items go instead to an InsertTopicAction, each carrying its
	 * token text as the action command.
	 */
	private void buildPopupMenu()
	{
		// Logs an empty message when the popup is built.
		DebugLog.log("");	
		this.popupMenu = new JPopupMenu();
		
		this.popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.cut"), 
				"images/16/cut.png",
				this, "Cut",
				KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true));
    	
		this.popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.copy"), 
				"images/16/copy.png",
				this, "Copy",
				KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true));

		this.popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.paste"), 
				"images/16/paste.png",
				this, "Paste",
				KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true));
		
    	this.popupMenu.addSeparator();
    	
    	JMenu sub_menu = new JMenu(bundle.getString("menu.inserttoken"));
    	
    	this.popupMenu.add(sub_menu);
  	
  		// A single InsertTopicAction instance serves all ten token items; the command string tells
  		// it which token was chosen.
  		InsertTopicAction insertTopicAction = new InsertTopicAction(this);
    	
    	sub_menu.add(MenuItemFactory.createTextMenuItem("${BrokerName}", 
        		insertTopicAction, "${BrokerName}",
        		KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true));
       	sub_menu.add(MenuItemFactory.createTextMenuItem("${Date}", 
        		insertTopicAction, "${Date}",
        		KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true));
       	sub_menu.add(MenuItemFactory.createTextMenuItem("${DateTime}", 
        		insertTopicAction, "${DateTime}",
        		KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true));
       	sub_menu.add(MenuItemFactory.createTextMenuItem("${FileName}", 
        		insertTopicAction, "${FileName}",
        		KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true));
       	sub_menu.add(MenuItemFactory.createTextMenuItem("${Hostname}", 
        		insertTopicAction, "${Hostname}",
        		KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true));
       	sub_menu.add(MenuItemFactory.createTextMenuItem("${LoopCounter}", 
        		insertTopicAction, "${LoopCounter}",
        		KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true));
       	sub_menu.add(MenuItemFactory.createTextMenuItem("${Thread}", 
        		insertTopicAction, "${Thread}",
        		KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true));
       	sub_menu.add(MenuItemFactory.createTextMenuItem("${Time}", 
        		insertTopicAction, "${Time}",
        		KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true));
       	sub_menu.add(MenuItemFactory.createTextMenuItem("${TopicString}", 
        		insertTopicAction, "${TopicString}",
        		KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true));
       	sub_menu.add(MenuItemFactory.createTextMenuItem("${UserId}", 
        		insertTopicAction, "${UserId}",
        		KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, true));

		// The popup is not part of the frame's tree, so it needs its own orientation call.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			this.popupMenu.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	    }
		else
		{
			this.popupMenu.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
	}

	/**
	 * Changes the shared constraints in place, setting only grid position and span; the anchor,
	 * insets, fill and weights from earlier calls carry over.
	 */
	private void addToPanel (JPanel panel_to_use, Component c, GridBagConstraints constraints, int x, int y, int width, int height)
	{
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = width;
		constraints.gridheight = height;
		panel_to_use.add(c, constraints);
	}
	
	/**
	 * Same as addToPanel but targets the frame's content pane.
	 */
	private void addToContentPane (Component c, GridBagConstraints constraints, int x, int y, int width, int height)
	{
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = width;
		constraints.gridheight = height;
		getContentPane().add(c, constraints);
	}
	
	/**
	 * Handle the buttons, radio buttons and menu items of the window
	 */
	@Override
	public void actionPerformed(ActionEvent ae) 
	{
		// Branch order matters: fixed commands first, then source identity, then clipboard, then
		// the two launchers, then Help, and anything left over is only logged.
		String cmdStr = ae.getActionCommand();
		Object obj = ae.getSource();
		
		// Created for each event to supply the separate-JVM flag used by both tool launchers.
		final UiSettings uiSettings = new UiSettings();
		
		if (cmdStr.equals("StartCmd"))
		{
			startPublishing();
		}
		else if (cmdStr.equals("StopCmd"))
		{
			stopPublishing();
		}
		else if (cmdStr.equals("CloseCmd"))
		{
			closeWindow();
		}
		else if (obj == this.selectTopicButton)
		{
			openTopicDialog();
		}
		else if (obj == this.browseTextFileButton)
		{
			browseTextFile();
		}
		else if (obj == this.browseBackupFileButton)
		{
			browseBackupFile();
		}
		else if (obj == this.textFileRadio)
		{
			this.browseTextFileButton.setEnabled(true);
			this.browseBackupFileButton.setEnabled(false);
			this.messageArea.setEnabled(false);
		}
		else if (obj == this.backupFileRadio)
		{
			this.browseTextFileButton.setEnabled(false);
			this.browseBackupFileButton.setEnabled(true);
			this.messageArea.setEnabled(false);
		}
		else if (obj == this.screenRadio)
		{
			this.browseTextFileButton.setEnabled(false);
			this.browseBackupFileButton.setEnabled(false);
			this.messageArea.setEnabled(true);
		}
		else if (cmdStr.equals("Cut"))
		{
			this.messageArea.cut();
		}
		else if (cmdStr.equals("Copy"))
		{
			this.messageArea.copy();
		}
		else if (cmdStr.equals("Paste"))
		{
			this.messageArea.paste();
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
			try {
				// The guide location comes from the Calvovia.User.Guide system property, which
				// is null when unset. Any failure opening it is shown in an error dialog rather
				// than thrown.
				BrowserLauncher.open(System.getProperty("Calvovia.User.Guide"));
			} catch (Exception e) {
				e.printStackTrace();
				new MessageDialog(this, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
		else
		{
			// Unknown commands are logged, not reported to the user.
			DebugLog.log(cmdStr + " - NOT defined!!!");
		}
	}

	/**
	 * Gives the dialog the database, the bundle and this window, with a ReloadAction on this
	 * window as its open listener.
	 */
	final void openTopicDialog()
    {
		this.topicDialog = new OpenTopicDialog(this.database, this.bundle, this, null);
		this.topicDialog.setOpenListener(new ReloadAction(this));
		this.topicDialog.setVisible(true);
    }
    
    /**
     * The start directory is the last directory stored in the preferences keyed on MMES.class; the
     * chosen file is handled by ImportBackupAction on this window.
     */
    public void browseTextFile()
    {
     	AppSettings prefs = new AppSettings(MMES.class);

		ImportBackupAction ibAction = new ImportBackupAction(this);
    	fileChooser = new DialogHelper(this, ibAction);
        fileChooser.open(new File(prefs.getLastDirectory()));
     }
    
    /**
     * Same start directory as browseTextFile, but the result goes to OpenBackupAction, and a
     * BackupFileFilter is set on the helper.
     */
    public void browseBackupFile()
    {
     	AppSettings prefs = new AppSettings(MMES.class);

		OpenBackupAction obAction = new OpenBackupAction(this);
    	fileChooser = new DialogHelper(this, obAction);
        fileChooser.open(new File(prefs.getLastDirectory()));
        fileChooser.setFileFilter(new BackupFileFilter(this));
    }
    
	/**
	 * Parses the inputs, rejects an empty screen source, disables controls, resets counters,
	 * starts the rate timer, then starts threadCount publishers, with the source kind deciding
	 * whether each one gets a file path or the message bytes.
	 */
	final void startPublishing()
	{
		try
		{
			// A bad delay, or a bad non-blank cap at 750, jumps to the outer catch before any
			// control or counter has changed.
			this.delay = Integer.parseInt(this.delayField.getText().trim());
			
			if (this.maxMessagesField.getText() == null || "".equals(this.maxMessagesField.getText().trim()))
			{
				this.maxMessages = -1;
			}
			else
			{
				this.maxMessages = Integer.parseInt(this.maxMessagesField.getText().trim());
			}
			
			try
			{
				// Thread count is forgiving: "0", "-3" and "abc" all become 1, and the field is
				// rewritten to show "1".
				this.threadCount = Integer.parseInt(this.threadsField.getText().trim());
				if (threadCount < 1)
				{
					threadCount = 1;
					this.threadsField.setText("1");
				}
			}
			catch (NumberFormatException nfe)
			{
	   			threadCount = 1;
	   			this.threadsField.setText("1");				
			}
			
			// check if the user wanted to load the PUT messages 
			// from the GUI but the scree area is blank
			// ================================================
		   	if (this.screenRadio.isSelected() && 
		    	 (this.messageArea.getText() == null || 
		          "".equals(this.messageArea.getText())) )
		   	{
		   		new MessageDialog(this, bundle.getString("popup.textareaempty"), 
		   				                bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		   		return;
		   	}
			
			// all good - disable the controls so the user can't 
			// muck with the counting
			disableControls();
			
			byte[] bytes = null;
			
	    	// reset the counters
	    	this.messageCount      = 0;
	        this.completedCount    = 0;
		   	messagesPerSecondField.setText("0");
		   	totalWrittenField.setText("0");
		   	elapsedTimeField.setText("0");
		   	
		    // Cleared before the threads start so that a later shutdown knows they are live.
		    stopRequested     = false;
		    
		    // create and start the rate timer
		    // =================================
		    rateTimer = new Timer(1000, new RateTimerListener(this));
		    // The timer starts before any thread, so the rate display runs from the first message.
		    rateTimer.start();
		    
	        // Start the set of threads running
			// ================================
		    publishers = new ConnectionWatcher[threadCount];
	        DebugLog.log("lNumberOfThreads=" + threadCount + " : mps.length=" + this.publishers.length);
	        
	        // check if the user wanted to load the PUT messages 
	        // from the back up file created on disk
	        // ================================================
		   	if (this.backupFileRadio.isSelected())
		   	{
				for (int i=0; i < threadCount; i++)
		    	{
                    // The task class depends only on whether connection.mqttVersion equals element 1 or
                    // element 2 of MQTT_VERSION_CODES. Any other value uses PublishServer. Either
                    // task is stored and cancelled through the ConnectionWatcher type.
                    if (this.connection.mqttVersion == AppConstants.MQTT_VERSION_CODES[1] ||
                    	this.connection.mqttVersion == AppConstants.MQTT_VERSION_CODES[2] )
                    {
      					// Backup-file publishers receive the file path text, so each thread does
      					// its own reading.
      					this.publishers[i] = new FilePublishTask (this.connection, this.topic, 
                                this.backupFileField.getText(), 
                                this.delay, 
                                this.maxMessages, i, bundle, this);
						this.publishers[i].start();
                    }
                    else
                    {
						this.publishers[i] = new PublishServer (this.connection, this.topic, 
				                                                this.backupFileField.getText(), 
		                                                        this.delay, 
		                                                        this.maxMessages, i, bundle, this);
						this.publishers[i].start();
                    }
                    try {
			            // A 10 ms pause after each start spreads the thread starts, so four
			            // threads add about 40 ms; an interrupt only cuts one pause short.
			            Thread.sleep(10);	
	                } catch (InterruptedException ie)
	                {
	                    // left empty on purpose
	                }
		    	}
		   	}
		   	else if (this.screenRadio.isSelected() || this.textFileRadio.isSelected())
		   	{
		   		// Screen text is encoded with the platform default charset; file content is read
		   		// once, and the same byte array is passed to every thread.
		   		if (this.screenRadio.isSelected() == true)
		   		{
		   			// get the messages from the screen
		   			bytes = this.messageArea.getText().getBytes();
		   		}
		   		else
		   		{
		   			// get the messages from the text file
		   			try {
						bytes = FileUtil.readBytes(this.textFileField.getText());
					} catch (IOException e) {
		   			    DebugLog.log("IOException: Error: " + e);
		   				new MessageDialog(this, "IOException: Error: " + e, bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		   				// no thread was started, so reset the window for another try
		   				this.publishers = null;
		   				stopPublishing();
		   				return;
					}
		   		}
		   		
		   		// Start the set of threads running
		   		for (int i=0; i < threadCount; i++)
		    	{
                    // Same version-based choice of publisher class as in the backup-file loop.
                    if (this.connection.mqttVersion == AppConstants.MQTT_VERSION_CODES[1] ||
                		this.connection.mqttVersion == AppConstants.MQTT_VERSION_CODES[2] )
                    {
      					this.publishers[i] = new FilePublishTask (this.connection, this.topic, 
                                bytes, 
                                this.delay, 
                                this.maxMessages, i, bundle, this);
						this.publishers[i].start();
                    }
                    else
                    {
						this.publishers[i] = new PublishServer (this.connection, this.topic, 
                                bytes, 
                                this.delay, 
                                this.maxMessages, i, bundle, this);
						this.publishers[i].start();
                    }
		    	   try {
			           Thread.sleep(10);	
	               } catch (InterruptedException ie)
	               {
	                   // left empty on purpose
	               }
		    	}
		   	}
		}
		catch (NumberFormatException nfe)
		{
			// Reached only from the delay or cap parse, since the thread parse has its own catch.
			new MessageDialog(this, bundle.getString("popup.invalidnumber"), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
	}
	
    /**
     * Safe to call with nothing running: a null array is skipped and the controls are simply
     * re-enabled.
     */
    final void stopPublishing()
	{
   		stopRequested = true;
   		
    	// tell each thread to stop
		if (this.publishers != null)
		{
	        for (int i=0; i < this.publishers.length; i++)
	        {
	        	// Each publisher is cancelled through the ConnectionWatcher type, whichever class
	        	// it actually is.
	        	this.publishers[i].cancel();
	        }
    	   publishers = null;
		}
        
    	enableControls();
	}
	
    /**
     * Cancels and clears the publishers before shutdown, so shutdown's own cancel loop is skipped;
     * the bounds are saved before the frame is disposed.
     */
    final void closeWindow()
    {
		// tell each thread to stop
		if (this.publishers != null)
		{
	        for (int i=0; i < this.publishers.length; i++)
	        {
	        	this.publishers[i].cancel();
	        }
    	   publishers = null;
		}

    	saveWindowBounds();
    	
    	shutdown();
    }
    
    /**
     * The title includes the topic and connection names, and the browse button or text area is
     * enabled only for the selected source; Start is enabled and Stop disabled for both button and
     * menu item.
     */
    final void enableControls()
    {
        // Set the title of the window
        String title = bundle.getString("menu.publishserver") + " [P" + index + "] - " + this.topic.getName() + " @ " + this.connection.name;
		this.setTitle(title);
		
		this.selectTopicButton.setEnabled(true);
		this.delayField.setEnabled(true);
		this.maxMessagesField.setEnabled(true);
		if (this.textFileRadio.isSelected())
		{
			this.browseTextFileButton.setEnabled(true);
		}
	   	if (this.backupFileRadio.isSelected())
	   	{
			this.browseBackupFileButton.setEnabled(true);
	   	}
	   	if (this.screenRadio.isSelected())
	   	{
	   		this.messageArea.setEnabled(true);
	   	}
		this.textFileRadio.setEnabled(true);
		this.backupFileRadio.setEnabled(true);
		this.screenRadio.setEnabled(true);
		this.startMenuItem.setEnabled(true);
		this.stopMenuItem.setEnabled(false);
		this.closeMenuItem.setEnabled(true);
		this.startButton.setEnabled(true);
		this.stopButton.setEnabled(false);
		this.closeButton.setEnabled(true);
    }
    
    /**
     * Mirror of enableControls: every input and Start are locked, leaving Stop as the only enabled
     * action.
     */
    private void disableControls()
    {
        // Set the title of the window
        String title = bundle.getString("menu.publishserver") + " [P" + index + "] - " + this.topic.getName() + " @ " + this.connection.name;
		this.setTitle(title);
		
		this.selectTopicButton.setEnabled(false);
		this.delayField.setEnabled(false);
		this.maxMessagesField.setEnabled(false);
		this.browseTextFileButton.setEnabled(false);
		this.browseBackupFileButton.setEnabled(false);
		this.messageArea.setEnabled(false);
		this.textFileRadio.setEnabled(false);
		this.backupFileRadio.setEnabled(false);
		this.screenRadio.setEnabled(false);
		this.startMenuItem.setEnabled(false);
		this.stopMenuItem.setEnabled(true);
		this.closeMenuItem.setEnabled(false);
		this.startButton.setEnabled(false);
		this.stopButton.setEnabled(true);
		this.closeButton.setEnabled(false);
    }
    
    /**
     * With a delay under 25 ms and a cap over 100, the field is refreshed only on multiples of
     * ten: 37 gives 37/10*10 = 30, so it is skipped, while 40 is shown. An unlimited cap (-1) is
     * not over 100, so every count is shown.
     */
    public void updateCounter()
	{
		this.messageCount++;
	
     	if (this.delay < 25)
     	{
     		if (this.maxMessages > 100)
     		{
            	if (this.messageCount/10*10 == this.messageCount)
            	{
 			    	this.totalWrittenField.setText(Integer.toString(this.messageCount));
            	}
     		}
     		else
     		{
			    this.totalWrittenField.setText(Integer.toString(this.messageCount));
     		}
     	}
     	else
     	{
     		this.totalWrittenField.setText(Integer.toString(this.messageCount));
     	}
	}
	
    /**
     * Writes the exact final count, which a throttled display may have missed (for example 347),
     * and returns the window to its idle state.
     */
    public void onPublishingDone()
	{
        this.stopRequested = true;
    	this.publishers = null;

     	this.totalWrittenField.setText(Integer.toString(this.messageCount));
    	
    	enableControls();
	}
	
	void shutdown()
    {
		// Cancels and also interrupts the threads, but only when publishers exist and no stop has
		// been recorded.
		if (this.publishers != null  && stopRequested == false  && this.publishers != null) 
		{
		    for (int i=0; i < publishers.length; i++)
		    {
		    	this.publishers[i].cancel();
		    	this.publishers[i].interrupt();
		    }
	    	this.publishers = null;
		}
		// Reset so the flag does not carry over from a stop or completion.
		stopRequested = false;

		if (this.database != null)
    	{
    		database.closeDatabase();
    	}
		
   		// Hidden, then disposed to release the frame's native resources.
   		setVisible(false);
		dispose();
    }
 	
    private void loadBundle(Locale loc)
    {
    	// ResourceBundle falls back from the given locale to more general bundles; if none exists
    	// it throws MissingResourceException, which would abort the constructor.
    	bundle = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang", loc);
    }

	/**
	 * Required by DockFrame; here the connection, topic and flags passed in are ignored.
	 */
	@Override
	public void open(BrokerProfile connection, ConnectionEntry topic, boolean autoStart, boolean keepOpen) 
	{
		// left empty on purpose
	}
}
