/*
 * Runs an MQTT topic discovery session in its own window: it lists each newly seen topic with a
 * timestamp and, when stopped, offers the collected topics for saving. The Start command opens a
 * topic selection dialog. Its StartAction records the chosen topic and broker profile, clears
 * earlier results and launches a discovery worker that is given this window. The Stop command
 * cancels that worker, returns the controls to their stopped state and passes the keys of
 * discoveredTopics to a topics dialog, whose SaveTopicsAction writes them to the broker database.
 * The helper classes in this package read and write the window's package-private fields directly,
 * so those fields are state shared between them.
 */
package com.calvovia.mmes.discover;

import com.calvovia.AppResources;
import com.calvovia.extras.menu.ExtraMenuBuilder;
import com.calvovia.extras.menu.ExtraMenuCommands;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.brokerdialog.TopicSelectDialog;
import com.calvovia.mmes.dialogs2.TopicsDialog;
import com.calvovia.mmes.prefs.UiSettings;
import com.calvovia.mmes.tools.ToolLauncher;
import com.calvovia.mmes.tools.ToolsMenuBuilder;
import com.calvovia.mmes.worker.CancellableTask;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * This class is the main window for discovering MQTT topics. 
 *
 */
public class DiscoverWindow extends DockFrame implements ActionListener, ComponentListener
{
	/**
	 * Minimum frame size in pixels. It is also the initial size, and componentResized snaps any
	 * smaller size back up to it.
	 */
	private static final int MIN_WIDTH = 650;
	private static final int MIN_HEIGHT = 550;
	/**
	 * Set by showConnectDialog and read by StartAction, which sets it back to null once a run has
	 * started.
	 */
	TopicSelectDialog    startDialog;
    BrokerProfile        connection;
    ConnectionEntry      topic;
    /**
     * Sequence number shown in the title, for example as DT3 while stopped and D3 while running.
     */
    private int          version;
    
	/**
	 * Non-null only from showTopics until SaveTopicsAction has read its topics and cleared it.
	 */
	TopicsDialog         topicsDialog = null;
	
	/**
	 * The current discovery thread, or null when none is held; StartAction sets it, and
	 * stopDiscovery, closeFrame and onDiscoveryStopped clear it.
	 */
	CancellableTask      discoveryWorker = null;
	/**
	 * False only while a run started by StartAction is active; hideAndDispose cancels and
	 * interrupts a held worker only while this is false.
	 */
	boolean              stopped = false;
	
	private JToolBar		toolBar;
	private AppSettings       windowBounds;		
    private UiSettings 		viewOptions;
    
    /**
     * Stays null if creating the database throws; if only opening fails, the instance is kept and
     * hideAndDispose still closes it.
     */
    BrokerDatabase database = null;
    /**
     * Used as a set: the keys are topic strings and each value is the placeholder "1". StartAction
     * clears it at the start of every run.
     */
    Hashtable			   discoveredTopics = new Hashtable();

	// toolbar buttons
	JButton startButton, stopButton;
	
	/**
	 * Read-only display of "topic @ profile" for the current run.
	 */
	JTextField 				topicField;
	/**
	 * Read-only, timestamped list of the distinct topics seen in the current run.
	 */
	JTextArea				topicArea;
	
	// menu items
	private JMenuItem startItem, stopItem, closeItem, helpItem;

	// Internationalization
    ResourceBundle bundle = null;

	
	/**
	 * Constructor of the DiscoverWindow which takes no arguments.
	 */
	public DiscoverWindow()
	{
	    super();

	    // Taken once per window, so two discovery windows show different numbers in their titles.
	    version = MMES.nextSequenceNumber();
		
	    loadBundle(Locale.getDefault());  // initialize locale before the menu bar is created
	    
		// Registers this window's own componentResized, which enforces the minimum size.
		addComponentListener(this);
		
		LC lc = new LC().fill();
		AC colAC = new AC();
		AC rowAC = new AC();
		// The content pane uses MigLayout with fill, so docked components can stretch across the
		// frame.
		this.getContentPane().setLayout(new MigLayout(lc, colAC, rowAC));
		
	    windowBounds = new AppSettings(DiscoverWindow.class);	// understands saved prefs	 
		viewOptions = new UiSettings();	 	  

       // A failed database load or open is only logged and reported in an error dialog, and the
       // window is still built. The bundle was loaded before this point so that the dialog title
       // can be localized.
       try
		{
			// define your database
			database = new BrokerDatabase();
			
			// open your database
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
        
        // frame (window)
		setSize(MIN_WIDTH, MIN_HEIGHT);
		// Initial title in the stopped form, using the DT tag and no topic or profile yet.
		setTitle(bundle.getString("menu.discovertopics") + " [DT" + version + "]");

		// The icon is loaded as a classpath resource relative to AppResources.
		URL image_file = AppResources.class.getResource("images/discover_green.png");
		
		ImageIcon iconimage = new ImageIcon(image_file);
		setIconImage(iconimage.getImage());

	    // Get and set my location on the screen
		Point p1 = windowBounds.getWindowLocation(0,0);
		setLocation(p1);
		
		Dimension dim1 = new Dimension();
		dim1.setSize(70, 25);

		Dimension dim2 = new Dimension();
		dim2.setSize(90, 25);

		// create and setup the menu and tool bar
		buildMenuBar();
		buildToolBar();
		
		// One listener serves the frame and both buttons; it reacts only to Enter typed on a
		// button.
		EnterKeyHandler theKeyListener = new EnterKeyHandler(this);
		addKeyListener(theKeyListener); 
		startButton.addKeyListener(theKeyListener);
		stopButton.addKeyListener(theKeyListener);
				
		// Makes the window's close button stop discovery, save the window bounds and dispose the
		// window.
		WindowCloseHandler wndHandler = new WindowCloseHandler(this);
		this.addWindowListener(wndHandler);

		// build the content panel and add it to the frame
		JPanel discoverPanel = this.buildTopicPanel();
		// Added after the tool bar with the same north dock, so it sits beneath the tool bar.
		this.add(discoverPanel, "north");
		
		// Mirrors the default locale's writing direction across the whole frame.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		    this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        else
            this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		
		// show the JFrame
		this.setVisible(true);
		// Lays the frame out again now that all components are added.
		this.validate();
	}
	
	/**
	 * Lays out the topic label, the read-only topic field, a second label and the scrolling topic
	 * list.
	 */
	private JPanel buildTopicPanel()
	{	
		// On macOS the panel insets are reduced to 2.
		boolean isMac = (System.getProperty("os.name").toLowerCase().startsWith("mac"));
		LC lc = new LC();
		if (isMac)
			lc = new LC().insets("2");
		AC colAC = new AC();
		AC rowAC = new AC();
		JPanel topicPanel = new JPanel(new MigLayout(lc, colAC, rowAC));

		// The label text joins the topic and broker strings with " @ ", matching the "topic @
		// profile" text that StartAction puts in the field below.
		JLabel topicLabel = new JLabel(bundle.getString("dialog.topicstring") + " @ " + bundle.getString("dialog.mqttbroker") + " ");
		topicPanel.add(topicLabel, "span 3, wrap");
		
		// This field is 42 columns wide and read-only; StartAction fills it with "topic @
		// profile".
		topicField = new JTextField("", 42);
		topicField.setEditable(false);
		// The field spans 6 columns, grows horizontally and is followed by a paragraph-sized gap.
		topicPanel.add(topicField, "span 6, growx, wrap para");
		
		JLabel topicsDiscoveredLabel = new JLabel(bundle.getString("dialog.topicsdiscovered") + ": ");
		topicPanel.add(topicsDiscoveredLabel, "span 3, wrap");
		
	    // create topics text area
		topicArea = new JTextArea();
		// Line wrapping is off, so long topics scroll horizontally instead of wrapping.
		topicArea.setLineWrap(false);
		topicArea.setEditable(false);
		// Calvovia.Font.Fixed.Width.Size must hold an integer. If it is missing or not a
		// number, Integer.valueOf throws NumberFormatException.
		topicArea.setFont(new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name"), Font.PLAIN, Integer.valueOf(System.getProperty("Calvovia.Font.Fixed.Width.Size")).intValue()));
		// Both scroll bars appear only when the text exceeds the visible area.
		JScrollPane tscrollPane = new JScrollPane(topicArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);	
		CC tcc = new CC();
		// The list takes all remaining width and height, with a floor of 600 by 370 pixels.
		tcc.spanX().growX(100f).spanY().growY().minWidth("600").minHeight("370").wrap("10");
		topicPanel.add(tscrollPane, tcc);
		
		return topicPanel;
	}

    /**
     * Writes the current size and location to windowBounds, clamping negative values to 0. For
     * example, a window at (-8, 40) is stored at (0, 40). Called by closeFrame and
     * WindowCloseHandler before disposal.
     */
    final void saveWindowBounds()
    {
        int w = 0;
        int h = 0;
        
    // get the size of window
        Dimension wd = this.getSize();
        
        w = (int)wd.getWidth();
        h = (int)wd.getHeight();
        if(w < 0)
            w = 0;               // window best width
        if(h < 0)
            h = 0;               // window best height

        windowBounds.setWindowSize(w,h);
     
    // get the location of window    
        int x = 0;
        int y = 0;
        
        Point p = this.getLocation();
        x = (int)p.getX();
        y = (int)p.getY();
        
        // check x and y values
        if (x < 0)
            x = 0;      //best X
        if (y < 0)
            y = 0;      //best Y
            
        windowBounds.setWindowLocation(x, y);
    }   

	/**
	 * Builds the File, Tools and Help menus. Start and Close begin enabled and Stop disabled,
	 * which matches showStoppedState. Each item sends its command string to actionPerformed.
	 */
	private void buildMenuBar()
	{
		final JMenuBar jmb = new JMenuBar();

		//Create the FILE menu and add it to the menu bar.
	    JMenu menu = new JMenu(bundle.getString("menu.file"));
	    jmb.add(menu);
	    
	    JMenu toolsItem = new JMenu(bundle.getString("menu.tools"));
	    jmb.add(toolsItem);

	    JMenu menu4 = new JMenu(bundle.getString("menu.help"));
	    jmb.add(menu4);

		// The command strings StartCmd, StopCmd and CloseCmd are shared with the tool bar buttons,
		// so menu and buttons take the same path through actionPerformed.
		startItem = MenuItemFactory.createMenuItem(bundle.getString("button.start"), "images/16/green_ball.gif", this, "StartCmd", 0, 0, true);
		menu.add(startItem); 

		stopItem = MenuItemFactory.createMenuItem(bundle.getString("button.stop"), "images/16/stop_sign_red.gif", this, "StopCmd", 0, 0, false);
		menu.add(stopItem); 
		
		closeItem = MenuItemFactory.createMenuItem(bundle.getString("menu.close"), "images/16/exit.gif", this, "CloseCmd", 0, 0, true);
		menu.add(closeItem);

		// add the supported tools
		new ToolsMenuBuilder(bundle).addMenuItems(toolsItem, this);
		
		// add the extra tools
		new ExtraMenuBuilder().addMenuItems(toolsItem, this);
		
		helpItem = MenuItemFactory.createMenuItem(bundle.getString("menu.help") + "...", "images/16/help.gif", this, "Help", 0, 0, true);
		// F1 triggers Help without opening the menu.
		helpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		menu4.add(helpItem); 

		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		    jmb.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        else
            jmb.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

    	// The menu bar's orientation is set before it is installed, following the default locale's
    	// direction.
    	setJMenuBar(jmb);
	}

	/**
	 * Creates a fixed tool bar with Start enabled and Stop disabled, and docks it north in the
	 * frame.
	 */
	private void buildToolBar()
	{
	    //create a toolbar
		toolBar = new JToolBar();
		// Buttons flow from the left for left-to-right locales and from the right otherwise.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		    toolBar.setLayout(new FlowLayout(FlowLayout.LEFT));
		else
            toolBar.setLayout(new FlowLayout(FlowLayout.RIGHT));
		toolBar.setBorder(BorderFactory.createEtchedBorder());
		
		// Create and add the START button
	    startButton = createToolButton("images/16/green_ball.gif",
				bundle.getString("button.start"),
				bundle.getString("button.start"),
	            "StartCmd",
				this,
				true);
		toolBar.add(startButton);
		
		// Create and add the STOP button
	    stopButton = createToolButton("images/16/stop_sign_red.gif",
				bundle.getString("button.stop"),
				bundle.getString("button.stop"),
	            "StopCmd",
				this,
				false);
		toolBar.add(stopButton);

		/*
		 * Set it so that the toolbar cannot be dragged out from the JFrame
		 */
		toolBar.setFloatable(false);   
	    
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 	    
		    toolBar.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        else
            toolBar.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		// Added before the topic panel, so it is the topmost north-docked component.
		this.add(toolBar, "north");
	}

	/**
	 * Create a toolbar button with the standard settings.
	 * 
	 * @param imgName
	 *            the icon image name (on classpath)
	 * @param altText
	 *            the alternative text
	 * @param tip
	 *            tooltip text
	 * @param actionName
	 *            the action
	 * @param listener
	 *            the intended action listener
	 * @param enabled
	 *            enabled
	 * @return JButton
	 */
	private static JButton createToolButton(String imgName, String altText, String tip, String actionName, ActionListener listener, boolean enabled)
	{
		URL imageURL;
		JButton button;

		// The width is the text width plus 55 pixels, with a minimum of 90. Text 30 pixels wide
		// gives 85, which is raised to 90, while text 50 wide gives 105. The height is always 25.
		int width = TextWidthCalculator.measureWidth(altText, new JLabel());
		width = width + 55;
		if (width < 90)
			width = 90;

		Dimension dim = new Dimension();
		dim.setSize(width, 25);

		button = new JButton(altText);

		if (imgName != null)
		{
			// Look for the image.
			imageURL = AppResources.class.getResource(imgName);
			button.setIcon(new ImageIcon(imageURL));
		}

		// Set the tool tip.
		button.setToolTipText(tip);

		// Set the action command.
		button.setActionCommand(actionName);

		// Specify the button's preferred size.
		button.setPreferredSize(dim);

		// Buttons start enabled, so a call is needed only to disable one.
		if (enabled == false)
			button.setEnabled(enabled);

		// Listen for this button's action events.
		button.addActionListener(listener);
		return button;
	}

	/**
	 * Dispatches by command string. ToolLauncher and ExtraMenuCommands are asked in turn before
	 * the Help check, and a true result from either ends the dispatch there.
	 */
	@Override
	public void actionPerformed(final ActionEvent evt)
	{
		String cmd = evt.getActionCommand();

		if (cmd.equals("StartCmd"))
		{
			showConnectDialog();
		}
		else if (cmd.equals("StopCmd"))
		{
			// Stop both ends the run and opens the dialog for saving the collected topics.
			showTopics();
		}
		else if (cmd.equals("CloseCmd"))
		{
			closeFrame();
		}
		else if (ToolLauncher.launch(viewOptions.isSeparateJVM(), cmd))
		{
			// cool - it was a tool command
			return;
		}
		else if (ExtraMenuCommands.isExtraCommand(viewOptions.isSeparateJVM(), cmd))
		{
			// cool - it was an extra menu command
			return;
		}
		else if (cmd.equals("Help"))
		{
			try
			{
				// The user guide location comes from the Calvovia.User.Guide system property.
				// Any failure is reported in an error dialog.
				BrowserLauncher.openUrl(System.getProperty("Calvovia.User.Guide"));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				new MessageDialog(DiscoverWindow.this, 
						          ex.getLocalizedMessage(), 
					      		  bundle.getString("popup.error"),
					      		  JOptionPane.ERROR_MESSAGE,
					      		  null);
			}
		}
		else
		{
		    // Commands that nothing above recognises are only logged.
		    DebugLog.log(cmd + " - NOT defined!!!");
		}
	}

    /**
     * Builds a new selection dialog on every call, with StartAction as its action listener.
     */
    public void showConnectDialog()
    {
		startDialog = new TopicSelectDialog(database, bundle, this, null);	    
		startDialog.setActionListener(new StartAction(this));
		startDialog.setVisible(true);
    }

    /**
     * Marks the run stopped before cancelling, so that hideAndDispose will not cancel the same
     * worker again.
     */
    final void stopDiscovery()
    {
    	stopped = true;
		if (discoveryWorker != null)
		{
	    	discoveryWorker.cancel();
	    	discoveryWorker = null;
		}

    }
    
    /**
     * Stops discovery, restores the stopped controls and opens the save dialog listing every
     * distinct topic collected.
     */
    final void showTopics()
    {
    	stopDiscovery();
		showStoppedState();

		// The array is sized to the key count and filled in the Hashtable's enumeration order,
		// which need not match the order in which topics arrived.
		String[] topics = new String[discoveredTopics.size()];
		Enumeration e = discoveredTopics.keys();
		for (int i=0; e.hasMoreElements(); i++)
		{
			topics[i] = (String)e.nextElement();
		}
		
		topicsDialog = new TopicsDialog(bundle, this, bundle.getString("dialog.topicsdiscovered"));
		topicsDialog.setProfile(connection);
		topicsDialog.setTopics(topics, true);
		// SaveTopicsAction reads the dialog's topics back through the topicsDialog field.
		topicsDialog.setActionListener(new SaveTopicsAction(this));		
		topicsDialog.setVisible(true);
    }
    
	/**
	 * Cancels any worker, saves the window bounds and disposes the window. It is reached from the
	 * Close command, which showRunningState disables during a run.
	 */
	private void closeFrame()
	{
	    if (discoveryWorker != null)
	    {
	        discoveryWorker.cancel();
	        discoveryWorker = null;
	    }
	    
	    this.saveWindowBounds();
	    this.hideAndDispose();
	}
	
	/**
	 * The stopped title uses the tag DT. It names the topic and profile only when both are set.
	 */
	private void showStoppedState()
	{
		// With both a topic and a profile set, the title reads: title text [DT3] - topic name, the
		// "titleon" string, profile name.
		if (connection != null && topic != null)
			this.setTitle(bundle.getString("menu.discovertopics") + " [DT" + version + "]" + " - " + topic.getName() + " " + bundle.getString("jframe.titleon") + " " + connection.name); 
		else
			this.setTitle(bundle.getString("menu.discovertopics") + " [DT" + version + "]"); 
		 
		// Stopped state: Start and Close are enabled and Stop is disabled, in both the menu and
		// the tool bar.
		startItem.setEnabled(true);
		stopItem.setEnabled(false);
		closeItem.setEnabled(true);
		
		startButton.setEnabled(true);
		stopButton.setEnabled(false);
	}
	
	/**
	 * The running counterpart of showStoppedState: it uses the tag D instead of DT, disables Start
	 * and Close and enables Stop, so the window cannot be closed from the menu during a run.
	 */
	final void showRunningState()
	{
		if (connection != null && topic != null)
			this.setTitle(bundle.getString("menu.discovertopics") + " [D" + version + "]" + " - " + topic.getName() + " " + bundle.getString("jframe.titleon") + " " + connection.name); 
		else
			this.setTitle(bundle.getString("menu.discovertopics") + " [D" + version + "]"); 
		 
		startItem.setEnabled(false);
		stopItem.setEnabled(true);
		closeItem.setEnabled(false);
		
		startButton.setEnabled(false);
		stopButton.setEnabled(true);
	}
	
	/**
	 * Adds a topic only the first time it appears in the current run; a repeat leaves the list
	 * unchanged. When the new-at-top option is set, the line is inserted at offset 0, otherwise it
	 * is appended.
	 */
	public void addTopic(String topic)
	{
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	    
		if (discoveredTopics.containsKey(topic) == false)
		{
			if (viewOptions.isNewMessageAtTop())
				topicArea.insert(sdf.format(new Date()) + " " + topic + "\n", 0);
			else
				topicArea.append(sdf.format(new Date()) + " " + topic + "\n");
			// Recording the topic after writing it makes a later call with the same string fail
			// the check above.
			discoveredTopics.put(topic, "1");
		}
	}
	
	/**
	 * Clears the worker and marks the run stopped without cancelling anything, then restores the
	 * stopped controls.
	 */
	public void onDiscoveryStopped()
	{
		stopped = true;
		discoveryWorker = null;
		
		showStoppedState();
	}
	 
	/**
	 * Cancels and interrupts a worker still marked as running, closes the database if one was
	 * created, then hides and disposes the frame.
	 */
	void hideAndDispose()
	{
	    // stop any running workers
	    
	    if (discoveryWorker != null && stopped == false)
	    {
	    	discoveryWorker.cancel();
	    	discoveryWorker.interrupt();
	    }
	    if (database != null)
	    	database.closeDatabase();
	    
	    this.setVisible(false);
	    
	    this.dispose();
	}
    
	private void loadBundle(Locale locale)
	{
		// Resolves the Lang bundle in the com.calvovia.mmes.lang package for the given locale;
		// every user-visible string in the window comes from it.
		bundle = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang", locale);
	}
	
	/**
	 * If either dimension drops below its minimum, the frame is resized with that dimension
	 * raised. For example, 500 by 600 becomes 650 by 600 and 700 by 400 becomes 700 by 550.
	 */
	@Override
	public void componentResized(ComponentEvent ce)
	{
		boolean did_resize = false;
		int nw = getWidth();
		int nh = getHeight();
		if (nw < MIN_WIDTH)
		{
			nw = MIN_WIDTH;
			did_resize = true;
		}
		if (nh < MIN_HEIGHT)
		{
			nh = MIN_HEIGHT;
			did_resize = true;
		}
		if (did_resize)
		{
			this.setSize(nw, nh);
		} 
	}

	/**
	 * Only resizing is acted on; move, show and hide events are ignored.
	 */
	@Override
	public void componentMoved(ComponentEvent event) 
	{	
	}

	@Override
	public void componentShown(ComponentEvent event) 
	{
	}

	@Override
	public void componentHidden(ComponentEvent event) 
	{
	}

	/**
	 * The override does nothing here; this window gets its topic and profile from the start
	 * dialog.
	 */
	@Override
	public void open(BrokerProfile brokerProfile_, ConnectionEntry connection_, boolean restore, boolean tabbed)
	{
	}
}
