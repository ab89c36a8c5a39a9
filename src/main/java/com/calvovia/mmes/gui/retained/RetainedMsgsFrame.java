/*
 * Runs a search for topics with retained messages on a broker the user picks, lists each distinct
 * topic found, and lets the user delete the retained messages of chosen topics. Start (toolbar,
 * File menu or Enter on the button) opens a TopicSelectDialog, whose TopicSelectAction fills
 * broker and topicInfo, starts a search worker and switches to the running state. logTopic adds
 * each new topic to seenTopics and the text area. Stop cancels the worker and shows the collected
 * topics in a TopicsDialog, whose OK leads through DeleteRetainedAction and ConfirmDeleteAction.
 * These helper classes share state by working directly on the frame's package-private fields.
 */
package com.calvovia.mmes.gui.retained;

import com.calvovia.AppResources;
import com.calvovia.common.gui.dialog.ConfirmDialog;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.extras.menu.ExtraMenuCommands;
import com.calvovia.extras.menu.ExtraMenuBuilder;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.about.VisualMessageCountInfo;
import com.calvovia.mmes.brokerdialog.TopicSelectDialog;
import com.calvovia.mmes.brokerdialog.TopicsDialog;
import com.calvovia.mmes.monitor.task.RetainedSearchTask;
import com.calvovia.mmes.tools.ToolLauncher;
import com.calvovia.mmes.tools.ToolsMenuBuilder;
import com.calvovia.mmes.prefs.UiSettings;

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

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * This class creates a frame based window for finding topics that hold
 * retained messages.
 */
public class RetainedMsgsFrame extends DockFrame implements ActionListener, ComponentListener {

	/**
	 * Lower bounds for the frame's size. componentResized grows the window back to them, and the
	 * constructor opens the frame at exactly this size.
	 */
	private static final int MIN_WIDTH  = 750;
	private static final int MIN_HEIGHT = 550;

	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Data declarations                                                     */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	ConfirmDialog  deleteDialog;
	/**
	 * Created by openTopicPicker; TopicSelectAction reads the chosen topic and broker from it and
	 * then sets it back to null. deleteDialog, declared just above, is likewise set by
	 * DeleteRetainedAction and cleared by ConfirmDeleteAction.
	 */
	TopicSelectDialog topicPicker;
	/**
	 * Both are set only by TopicSelectAction. Until then they are null, and the window titles
	 * leave out the topic and broker.
	 */
	BrokerProfile  broker;					// Save for later
	ConnectionEntry   topicInfo;				// Save for later
	/**
	 * Shown in every title as [FRMn]; for instance number 3 the title contains [FRM3].
	 */
	private int       instanceNumber = 0;
	/**
	 * Set by showRetainedTopics on each Stop and cleared to null by ConfirmDeleteAction once the
	 * confirmation is answered.
	 */
	TopicsDialog topicListDialog = null;

	/**
	 * The running search, or null when none runs; cancelWorker, closeWindow and onWorkerFinished
	 * reset it to null.
	 */
	RetainedSearchTask worker = null;
	/**
	 * False only while a search started by TopicSelectAction has not been cancelled or finished.
	 * shutdown cancels and interrupts the worker only when this is false.
	 */
	boolean            cancelled = false;

	private JToolBar               toolBar;
	private AppSettings            windowSettings;	// Persisted window sizes
	private UiSettings             appSettings;		// Application options
	private BrokerDatabase         database = null;

	/**
	 * Used as a set of topic names: keys are the names and every value is "1". TopicSelectAction
	 * clears it when a new search starts.
	 */
	Hashtable seenTopics = new Hashtable();			// Topics shown in window

	/**
	 * Created by buildToolBar; ActionKeyListener compares key event sources with these two
	 * buttons.
	 */
	JButton   startButton;
	JButton   stopButton;
	/**
	 * Read-only; TopicSelectAction writes the chosen topic and broker name into it.
	 */
	JTextField topicField;
	JTextArea messageArea;

	private JMenuItem             startMenuItem;
	private JMenuItem             stopMenuItem;
	private JMenuItem             closeMenuItem;
	private JMenuItem             helpMenuItem;

	/**
	 * Loaded first in the constructor, since every label, title and error popup in this window
	 * reads its text from this bundle.
	 */
	ResourceBundle                messages		= null;

	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Constructors                                                          */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	/**
	 * This constructor expects a single parameter which is the instance number
	 * for this specific window.
	 * 
	 * @param instanceNo instance number
	 */
	public RetainedMsgsFrame(int instanceNo) {
		// The order matters: the bundle is loaded before any text is used, and buildToolBar must
		// run before the key listener is attached to startButton and stopButton, which it creates.
		this.instanceNumber = instanceNo;
        
		loadBundle(Locale.getDefault());
		
		addComponentListener(this);
				
		boolean isMac = System.getProperty("os.name").toLowerCase().startsWith("mac");
		
		LC lc = new LC().fill();
		// On macOS the layout constraints are replaced with an inset of "2" and lose fill().
		if (isMac) {
			lc = new LC().insets("2");
		}
		AC colConstraints = new AC();
		AC rowConstraints = new AC();
		setLayout(new MigLayout(lc, colConstraints, rowConstraints)); 
        
		// Recover application settings
		windowSettings = new AppSettings(VisualMessageCountInfo.class);
		appSettings = new UiSettings();
		
		// open the broker database
		try {
			// A failure here is logged and shown in an error popup, but the frame is still built
			// and shown.
			database = new BrokerDatabase();
			database.openDatabase();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
			DebugLog.log("Error: "+ex.getMessage());
			JOptionPane.showMessageDialog(null, ex.getLocalizedMessage(), 
					messages.getString("popup.error"),
					JOptionPane.ERROR_MESSAGE);
        } catch (SQLException ex) {
			ex.printStackTrace();
			DebugLog.log("Error: "+ex.getMessage());
			JOptionPane.showMessageDialog(null, ex.getLocalizedMessage(), 
					messages.getString("popup.error"),
					JOptionPane.ERROR_MESSAGE);
        }
		
        setSize(MIN_WIDTH, MIN_HEIGHT);
 		setTitle(messages.getString("menu.findretainedmsgs") + " [FRM" + this.instanceNumber + "]");

		URL url = AppResources.class.getResource("images/findretainedmsgs.png");
		ImageIcon image = new ImageIcon(url);
		setIconImage(image.getImage());

        // Position the window
        Dimension prefSize;
        Point location;
        int    locationX = 0;
        int    locationY = 0;

        // The saved location is used, with 0,0 passed as the default.
        location = windowSettings.loadLocation(locationX, locationY);
        setLocation(location);

		prefSize = new Dimension();
        prefSize.setSize(70, 25);
		
		prefSize = new Dimension();
        prefSize.setSize(90, 25);
		
		buildMenuBar();
        buildToolBar();
		
	    // Allow user to run actions using an enter key press
		ActionKeyListener keyListener = new ActionKeyListener(this);
        this.addKeyListener(keyListener);
		startButton.addKeyListener(keyListener);
		stopButton.addKeyListener(keyListener);
        
        // Close the Window and App via the Standard Close, [X], button on the Window
        this.addWindowListener(new CloseWindowListener(this));

        // The top panel holds the read-only topic field and the scrolling list of found topics;
        // the toolbar was added to the same north position in buildToolBar.
        add(buildTopPanel(), "north");

		// Orientation follows the default locale, as it does for the menu bar and toolbar.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		} else {
			applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
        
        setVisible(true);
		validate();
	}
	
	/**
	 * Lays out a label, the read-only topic field, a second label and the scrolling text area that
	 * logTopic writes to.
	 */
	private JPanel buildTopPanel() {
		
		boolean isMac = System.getProperty("os.name").toLowerCase().startsWith("mac");
		
		LC lc = new LC();
		if (isMac) {
			lc = new LC().insets("2");
		}
				
		AC colConstraints = new AC();
		AC rowConstraints = new AC();
        JPanel topPanel = new JPanel(new MigLayout(lc, colConstraints, rowConstraints));
		
		JLabel lbl = new JLabel( messages.getString("dialog.topicstring") + " @ " + messages.getString("dialog.mqttbroker") + " ");
		topPanel.add( lbl, "span 3, wrap");
		topicField = new JTextField("", 42);
		topicField.setEditable(false);
		topPanel.add(topicField, "span 6, growx, wrap para");

		lbl = new JLabel( messages.getString("lbl.topicswithretainedmsgs") + ": ");
		topPanel.add( lbl, "span 3, wrap");

        messageArea = new JTextArea();
        messageArea.setLineWrap(false);
        messageArea.setEditable(false);
		// Font name and size come from system properties. The size property must hold an integer,
		// or Integer.valueOf throws NumberFormatException.
		Font f = new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name"), Font.PLAIN, Integer.valueOf( System.getProperty("Calvovia.Font.Fixed.Width.Size")) );
        messageArea.setFont(f);
        JScrollPane sp = new JScrollPane(messageArea, 
				                         JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				                         JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
		// The scroll pane spans the remaining columns and rows and grows with the window, but
		// never below 720 by 370.
		topPanel.add(sp, new CC().spanX().growX(100f).spanY().growY().minWidth("720").minHeight("370").wrap("10"));
        
		return topPanel;
	}
	
	/*-----------------------------------------------------------------------*/
	/*                                                                       */
	/* Methods                                                               */
	/*                                                                       */
	/*-----------------------------------------------------------------------*/
	/**
	 * This method is used to save the size and location of this window to
	 * the persisted settings.
	 */
	final void saveWindowBounds() {
		// Persists the current size and location through windowSettings, clamping negative values
		// to 0; a window at location -8,40 is saved at 0,40.
		int width, height, locationX, locationY;
		Dimension dim = getSize();
		width  = (int)dim.getWidth();
		height = (int)dim.getHeight();
		
		if (width < 0) {
			width = 0;
		}
		if (height < 0) {
			height = 0;
		}
        windowSettings.saveSize(width, height);
		
		Point point = getLocation();
		locationX = (int)point.getX();
		locationY = (int)point.getY();
		if (locationX < 0) {
			locationX = 0;
		}
		if (locationY < 0) {
			locationY = 0;
		}
		windowSettings.saveLocation(locationX, locationY);
	}
	
	/**
	 * Builds the menu bar
	 */
	private void buildMenuBar() {
		// Menus are added as File, Tools, Help, so getMenu(0), getMenu(1) and getMenu(2) below
		// return them in that order.
		JMenu     menu;
		
		// Create the menu bar
		JMenuBar mainMenuBar = new JMenuBar();

        menu = new JMenu(messages.getString("menu.file"));
		mainMenuBar.add(menu);

		menu = new JMenu(messages.getString("menu.tools"));
		mainMenuBar.add(menu);

		menu = new JMenu(messages.getString("menu.help"));
		mainMenuBar.add(menu);

		// Create the menu items on File menu
		menu = mainMenuBar.getMenu(0);

		// The File items use the same action commands as the toolbar buttons, so actionPerformed
		// serves both. Stop starts disabled, matching stopButton.
		startMenuItem = MenuItemFactory.createMenuItem(messages.getString("button.start") , "images/16/green_ball.gif" , this, "StartCmd", 0, 0, true);
		menu.add(startMenuItem);
		stopMenuItem = MenuItemFactory.createMenuItem(messages.getString("button.stop") , "images/16/stop_sign_red.gif", this, "StopCmd", 0, 0, false);
		menu.add(stopMenuItem);
		closeMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.close")  , "images/16/exit.gif", this, "CloseCmd", 0, 0, true);
		menu.add(closeMenuItem);
		
		// Create the menu items on Tools menu
		menu = mainMenuBar.getMenu(1);

        ToolsMenuBuilder builder = new ToolsMenuBuilder(messages);
        builder.addMenuItems(menu, this);
        
		// Add the Extra tools menu items to the menu
        menu = mainMenuBar.getMenu(1);
        new ExtraMenuBuilder().addMenuItems(menu, this);
		
		// Create the menu items on Help menu
		menu = mainMenuBar.getMenu(2);

        helpMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.help") + "..." , "images/16/help.gif"       , this, "Help"      , 0, 0, true );
        helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        menu.add(helpMenuItem);
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			mainMenuBar.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		} else {
			mainMenuBar.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
		setJMenuBar(mainMenuBar);
	}
	
	/**
	 * Builds the button toolbar
	 */
	private void buildToolBar () {

    	// Builds a fixed, non-floating toolbar with Start enabled and Stop disabled, aligned to
    	// the locale's reading direction.
    	toolBar = new JToolBar();
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
	    	toolBar.setLayout(new FlowLayout(FlowLayout.LEFT));
		} else {
			toolBar.setLayout(new FlowLayout(FlowLayout.RIGHT));
		}
    	toolBar.setBorder(BorderFactory.createEtchedBorder());

    	startButton = createToolButton("images/16/green_ball.gif", messages.getString("button.start"), messages.getString("button.start"), "StartCmd", this, true);
    	toolBar.add(startButton);
		stopButton = createToolButton("images/16/stop_sign_red.gif", messages.getString("button.stop"), messages.getString("button.stop"), "StopCmd", this, false);
    	toolBar.add(stopButton);
    	
		toolBar.setFloatable(false);
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			toolBar.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		} else {
			toolBar.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
    	this.add(toolBar, "north");
	}
	
	/**
	 * Utility method to create a tool button
	 * 
	 * @param    imageName The image name
	 * @param    text The text for the button
	 * @param    altText The alt / tooltip text
	 * @param    actionCommand The action command
	 * @param    listener The listener
	 * @param    enabled Whether the button starts enabled
	 * 
	 * @return   The tool button
	 */
	private static JButton createToolButton(String imageName, String text, String altText, String actionCommand, 
			                                ActionListener listener, boolean enabled) {
	    // Create and initialize the button
		JLabel label = new JLabel();
		// The button width is the text width plus 55, raised to at least 90. Text 20 wide gives
		// 75, which becomes 90; text 60 wide gives 115.
		int button_width = TextWidthCalculator.getTextWidth(text, label);

		button_width += 55;

		if (button_width < 90) {
			button_width = 90;
		}
		
		Dimension buttonSize = new Dimension(button_width, 25);
		
	    JButton button = new JButton(text);
	    if (imageName != null) {
	        URL url = AppResources.class.getResource(imageName);
			ImageIcon icon = new ImageIcon(url);
			button.setIcon(icon);
	    }
	    button.setToolTipText(altText);
	    button.setActionCommand(actionCommand);
		button.setPreferredSize(buttonSize);
		// A new JButton is already enabled, so only the disabled case needs a call.
		if (enabled == false) {
			button.setEnabled(enabled);
		}
	
	    button.addActionListener(listener);

	    return button;
	}

	/**
	 * This is the method called when a menu item is selected.
	 * 
	 * @param evt instance of ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
        // Commands are tested in order: the three frame commands, then ToolLauncher and
        // ExtraMenuCommands, which end the chain when they return true, then Help. Anything left
        // is only logged.
        String command = evt.getActionCommand();
		
        if (command.equals("StartCmd")) {
        	openTopicPicker();
		}
        else if (command.equals("StopCmd")) {
        	showRetainedTopics();
		}
		else if (command.equals("CloseCmd")) {
			closeWindow();
		}
        else if (ToolLauncher.launch(appSettings.isSeparateJVM(), command)) {
        } 
		else if (ExtraMenuCommands.handleCommand(appSettings.isSeparateJVM(), command)) {
        } 
        else if (command.equals("Help")) {
            try {
				// The user guide URL comes from a system property; any exception from opening it
				// is shown in an error MessageDialog.
				BrowserLauncher.openUrl(System.getProperty("Calvovia.User.Guide"));
			} catch (Exception ex) {
				ex.printStackTrace();
		    	new MessageDialog(this, ex.getLocalizedMessage(), messages.getString("popup.error"), 
		    			JOptionPane.ERROR_MESSAGE, null);
			}
        } 
        else {
        	DebugLog.log(command + " - NOT defined!!!");
        }
    }

	@Override
	public void open(BrokerProfile broker, ConnectionEntry topic, boolean wildcard, boolean sys) {
	}

	/**
	 * Builds a new picker for each Start; TopicSelectAction does the rest once the user confirms a
	 * topic.
	 */
	public void openTopicPicker() {
		
        topicPicker = new TopicSelectDialog(database, messages, this, null);
        topicPicker.setActionListener(new TopicSelectAction(this));
        topicPicker.setVisible(true);
	}
	
	/**
	 * Sets cancelled before cancelling, so shutdown will not cancel or interrupt the worker again.
	 * With no worker, only the flag changes.
	 */
	final void cancelWorker() {
		// Tell the worker to stop and exit
		cancelled = true;
		if (worker != null) {
			worker.cancel();
			worker = null;
		}
	}
	
	/**
	 * Stops the search, then copies the keys of seenTopics into an array for a new TopicsDialog
	 * whose OK runs DeleteRetainedAction.
	 */
	final void showRetainedTopics() {
		cancelWorker();
		setStoppedState();

		// Hashtable enumeration order need not match the order the topics were logged. An empty
		// table gives an empty list, and the dialog still opens.
		String[] topics = new String[seenTopics.size()];
		Enumeration enu = seenTopics.keys();
		int i = 0;
		while (enu.hasMoreElements()) {
			topics[i++] = (String) enu.nextElement();
		}
		
		topicListDialog = new TopicsDialog(messages, this, messages.getString("lbl.topicswithretainedmsgs"));
		topicListDialog.setProfile(this.broker);
		topicListDialog.setTopics(topics);
		topicListDialog.setOkListener(new DeleteRetainedAction(this));
		topicListDialog.setVisible(true);
	}
	
	/**
	 * Used by the Close menu item. It cancels any worker directly without setting cancelled, so
	 * shutdown then finds worker null and skips it.
	 */
	private void closeWindow() {
		if (worker != null) {
			worker.cancel();
			worker = null;
		}
		saveWindowBounds();
		shutdown();
	}

	/**
	 * Restores the title and the enabled state of the menu items and buttons for an idle window.
	 */
	private void setStoppedState() {

		// Both titles use "[FRM" plus the instance number, as the constructor does.
		// The topic and broker are appended only when both are set.
		if (this.broker == null || this.topicInfo == null) {
			setTitle(messages.getString("menu.findretainedmsgs") + " [FRM" + this.instanceNumber + "]");
		}
		else {
			setTitle(messages.getString("menu.findretainedmsgs") + " [FRM" + this.instanceNumber + "] - "+this.topicInfo.getName()+" "+ messages.getString("jframe.titleon") + " " + this.broker.name);
		}
		
		startMenuItem.setEnabled(true);
		stopMenuItem.setEnabled(false);
		closeMenuItem.setEnabled(true);
		startButton.setEnabled(true);
		stopButton.setEnabled(false);
	}
	
	/**
	 * Close is disabled while running, so only Stop or the window [X] end a running search from
	 * this window.
	 */
	final void setRunningState() {

		if (this.broker == null || this.topicInfo == null) {
			setTitle(messages.getString("menu.findretainedmsgs") + " [FRM" + this.instanceNumber + "]");
		}
		else {
			setTitle(messages.getString("menu.findretainedmsgs") + " [FRM" + this.instanceNumber + "] - "+this.topicInfo.getName()+" "+ messages.getString("jframe.titleon") + " " + this.broker.name);
		}
		
		startMenuItem.setEnabled(false);
		stopMenuItem.setEnabled(true);
		closeMenuItem.setEnabled(false);
		startButton.setEnabled(false);
		stopButton.setEnabled(true);		
	}
	
	/**
	 * Adds a topic, with a millisecond timestamp, to the text area and seenTopics only the first
	 * time it is reported. The new-message-at-top setting chooses between inserting at the top and
	 * appending at the bottom.
	 */
	public void logTopic(String topicName) {
		
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

		if (seenTopics.containsKey(topicName)) {
			return;
		}
        
		if (appSettings.isNewMessageAtTop()) {
			messageArea.insert(timeStampFormat.format(new Date()) + " " + topicName + "\n", 0);
		}
		else {
			messageArea.append(timeStampFormat.format(new Date()) + " " + topicName + "\n");
		}
		seenTopics.put(topicName, "1"); // Insert the topic in the hash so that it is only seen once.
	}

	/**
	 * Marks the search as ended and returns the controls to the idle state, so a later shutdown
	 * does not cancel this worker.
	 */
	public void onWorkerFinished() {
		cancelled = true;
		worker = null;
		setStoppedState();
	}
	
	/**
	 * The worker is cancelled and interrupted first only if one exists and is still marked
	 * running. Then the database is closed if one was created, and the frame is hidden and
	 * disposed.
	 */
	void shutdown() {
		if (worker != null) {
			if (!cancelled) {
				worker.cancel();
				worker.interrupt();				
			}
		}

		if (database != null) {
			database.closeDatabase();
	    }
		
		setVisible(false);
		dispose();
	}
    
    private void loadBundle(Locale loc) {
    	messages = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang", loc);
    }

	/**
	 * Invoked when the component has been made visible.
	 * 
	 * @param e attributes about the event
	 */
	public void componentShown(ComponentEvent e) {
	}

	/**
	 * Invoked when the component's size changes.
	 * 
	 * @param e attributes about the event
	 */
	public void componentResized(ComponentEvent e) {		    
		// Grows the window back to at least 750 by 550. A resize to 600 by 800 becomes 750 by 800,
		// while a size at or above both bounds is left alone.
		boolean resized = false;
		
		int width = this.getWidth(); 
		int height = this.getHeight(); 

		if (width < MIN_WIDTH) {
			width = MIN_WIDTH;
			resized = true;
		}
		
		if (height < MIN_HEIGHT) {
			height = MIN_HEIGHT;
			resized = true;
		}
		
		if (resized) {
			this.setSize(width, height);
		}
	}

	/**
	 * Invoked when the component's position changes.
	 * 
	 * @param e attributes about the event
	 */
	public void componentMoved(ComponentEvent e) {
	}
	
	/**
	 * Invoked when the component has been made invisible.
	 * 
	 * @param e attributes about the event
	 */
	public void componentHidden(ComponentEvent e) {
	}
}
