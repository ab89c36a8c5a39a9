/*
 * Runs a non-modal docking dialog in which the user picks a broker from a grouped panel on one
 * side and, in a working area on the other, types or picks a topic string with a QoS level and
 * retained flag, or lists discovered topics that match a filter. The constructor sizes the window
 * and builds the menu bar, then initDocking builds the toolbar, the broker dockable and the topic
 * dockable inside a CControl grid; the owner frame stays disabled until closeDialog re-enables it.
 * Every menu item, toolbar button and combo box reports to actionPerformed, which dispatches on
 * the event source first and then on the action command. A successful open stores the choice in
 * selectedEntry and selectedBroker, writes the filter list and recent-topic history to prefs,
 * hides the dialog and only then notifies openListener.
 */
package com.calvovia.mmes.dialogs2;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.CWorkingArea;
import bibliothek.gui.dock.common.DefaultMultipleCDockable;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.CButton;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.layout.DockableProperty;
import bibliothek.gui.dock.station.split.SplitDockPathProperty;
import bibliothek.gui.dock.themes.color.TabColor;
import bibliothek.gui.dock.toolbar.CToolbarContentArea;
import bibliothek.gui.dock.toolbar.location.CToolbarAreaLocation;
import bibliothek.gui.dock.util.Priority;

import com.calvovia.AppResources;
import com.calvovia.common.license.LicenseKeyStore;
import com.calvovia.common.license.LicenseChecker;
import com.calvovia.common.license.MachineId;
import com.calvovia.model.LabeledCount;
import com.calvovia.common.gui.dialog.InputDialog;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.docking.TabColorScheme;
import com.calvovia.common.gui.docking.ToolbarButton;
import com.calvovia.common.gui.docking.ToolbarItems;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.license.LicenseConfig;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.gui.components.IconButton;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.components.QosComboBox;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.brokergroup.BrokerGroupPanel;
import com.calvovia.mmes.prefs.ClientSettings;
import com.calvovia.mmes.prefs.RecentHistory;
import com.calvovia.mmes.prefs.UiSettings;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * The dialog is its own ActionListener, so menu items, toolbar buttons, buttons and combo boxes
 * built here all pass their events to actionPerformed.
 */
public class OpenTopicDialog extends JDialog
							implements ActionListener
{
	/**
	 * Also cast to ActionListener in saveBrokerProfiles to ask the frame to rebuild its broker
	 * dock, so the frame passed in must implement ActionListener when that path runs.
	 */
	DockFrame                      mainFrame = null;
	/**
	 * Fired with command "OPENTOPICDIALOG" only after a successful openTopic, once the dialog is
	 * already hidden.
	 */
	private ActionListener         openListener;
	/**
	 * Only tested for null in listTopics: when set, the discovery dialog gets a
	 * CommandSelectAction as its open listener, otherwise none.
	 */
	ActionListener                 selectionListener = null;
	/**
	 * Starts true and is set false only by the CloseCmd branch of actionPerformed.
	 */
	boolean                        confirmed = true;
	/**
	 * Replaced by a new ListOfTopicDialog on every listTopics call.
	 */
	ListOfTopicDialog              discoveryDialog = null;
	private CControl               dockControl = null;
	private CWorkingArea           workingArea = null;
	private CGrid                  grid = null;
	private DefaultSingleCDockable brokerDockable = null;
	/**
	 * Replaced, with the previous one hidden, each time createTopicDockable runs.
	 */
	private DefaultMultipleCDockable topicDockable = null;
	private JScrollPane            brokerScrollPane;
	BrokerGroupPanel               brokerPanel;
	/**
	 * Editable, so its items are ConnectionEntry objects from the history, while a typed value
	 * arrives as a plain object until actionPerformed wraps it in a ConnectionEntry.
	 */
	JComboBox                      topicComboBox;
	private JComboBox              qosComboBox;
	private JCheckBox              retainedCheckBox;
	JButton                        openButton;
	JButton                        listButton;
	private JComboBox              filterComboBox;
	private JMenuItem              addGroupMenuItem;
	private JMenuItem              addBrokerMenuItem;
	private JMenuItem              helpMenuItem;
	private CButton                addGroupButton;
	private CButton                addBrokerButton;
	private CButton                refreshButton;
	private CButton                helpButton;
	/**
	 * Set by openTopic and read by saveBrokerProfiles and by the open listener through
	 * getSelectedEntry.
	 */
	ConnectionEntry                selectedEntry;
	BrokerProfile                  selectedBroker;
	private UiSettings             profileSettings;
	private ClientSettings         topicSettings;
	BrokerDatabase                 topicRegistry = null;
	private boolean                licensed;
	/**
	 * Chosen in the constructor from the longest broker name and read later by initDocking, so it
	 * must be set before initDocking runs.
	 */
	private boolean                wideLayout = false;
	InputDialog                    newGroupDialog;
	/**
	 * The two percentages always add up to 100 and give the horizontal split between the broker
	 * dockable and the working area; initDocking changes them to 37 and 63 for the wide layout.
	 */
	private int                    leftWidthPercent = 30;
	private int                    rightWidthPercent = 70;
	ResourceBundle                 messages = null;

	
	/*
	 * Constructor
	 */
	public OpenTopicDialog(BrokerDatabase topicRegistry,
						   ResourceBundle messages,
						   DockFrame mainFrame, 
			               String strTitle)
	{
		// The false makes the dialog non-modal; modality is imitated further down by disabling the
		// owner window.
		super(mainFrame, strTitle, false); 
		
		// save passed parameters
		this.topicRegistry = topicRegistry;
		this.messages = messages;
		this.mainFrame = mainFrame;
		
		// set the title
		this.setTitle(messages.getString("menu.opentopic"));
		
		// load the topic information from the prefs file
		topicSettings = new ClientSettings();
		
		// load the broker profile settings from the prefs file
		profileSettings = new UiSettings();
		
		// check to see if we have long broker names and if so use a wider layout
		int len = topicRegistry.getLongestBrokerNameLength();
		// Names longer than 26 characters switch to the wide layout, which makes the dialog 825
		// pixels wide instead of 750 and gives the broker side 37 percent instead of 30.
		if (len > 26)
		{
			wideLayout = true;
		}
		
		// set the size
		if (wideLayout)
			this.setSize(825, 575);
		else
			this.setSize(750, 575);
		
		// The size and wideLayout must be set before initDocking, because getBrokerPanelWidth
		// reads the dialog width while the broker panel is being created.
		this.getContentPane().setLayout(new java.awt.BorderLayout());

		// build a menu bar
		buildMenuBar();
			
		// Creates brokerPanel and, through buildToolbar, the toolbar buttons, so the license block
		// below can use them only after this call.
		initDocking();
		
		// Handle window closing correctly.
        this.addWindowListener(new ParentWindowCloseAdapter(this));
  		
        // verifyLicense can end the whole process when the installation check fails; when it
        // returns false the dialog stays open with limited editing.
        if (verifyLicense() == false)
        {
  			// Without a license, one group is the limit: once a group exists, adding groups is
  			// disabled on both the menu and the toolbar.
  			if (brokerPanel.groupCount() >= 1)
  			{
  				addGroupMenuItem.setEnabled(false);
  				addGroupButton.setEnabled(false);
  				
  				String[] groups = brokerPanel.getGroupNames();
  				if (groups.length > 0)
  				{
  					// Only the first group is counted; for example, with one group that already
  					// holds one broker, adding brokers is disabled as well.
  					int count = topicRegistry.countBrokersInGroup(groups[0]);
  					if (count >= 1)
  					{
  						addBrokerMenuItem.setEnabled(false);
  						addBrokerButton.setEnabled(false);
  					}
  				}
  			}
        }
  		
  		// disable the owner while this dialog is shown
  		getOwner().setEnabled(false);

  		// Centre the dialog box
  		if (mainFrame != null)
  			this.setLocationRelativeTo(mainFrame);
  		
  		// Applied last so that the whole component tree built above follows the direction of the
  		// default locale.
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
	 * Returns the pixel width handed to BrokerGroupPanel: the dialog width times the broker side's
	 * share, minus 70. For example, 750 wide at 30 percent gives 750 * 30 / 100 = 225, so 155; in
	 * the wide layout 825 * 37 / 100 = 305, so 235.
	 */
	private int getBrokerPanelWidth()
	{
		double value;
		int width = (int) this.getSize().getWidth();

		int percent = this.leftWidthPercent;

		// While createBrokerDockable is still running, brokerDockable has not been assigned, so
		// that first call always uses leftWidthPercent; later calls such as rebuildBrokerPanel
		// read the current split from the docking layout.
		if (this.brokerDockable != null)
		{
			int count = this.dockControl.getCDockableCount();
			for (int i = 0; i < count; i++)
			{
				CDockable dock = dockControl.getCDockable(i);
				
				CLocation loc = dock.getBaseLocation();
				if (loc != null)
				{
					// Only the broker dockable's base location counts; every other registered
					// dockable is skipped.
					if ((this.brokerDockable != null) && (dock.equals(this.brokerDockable)))
					{
						percent = getLocationPercent(loc);
					}
				}
			}
		}
		
		// width * percent / 100 is integer arithmetic, so the result is truncated before it
		// reaches the double.
		value = width * percent / 100;
		return (int) value - 70;
	}
	
	/**
	 * Turns a split-path location into a whole percentage: starting at 100, the value is
	 * multiplied by the size of each LEFT or RIGHT node on the path, and other node kinds do not
	 * change it. A single LEFT node of size 0.3 gives about 30; a location that is not a split
	 * path gives 100. The cast truncates the result.
	 */
	private int getLocationPercent(CLocation loc)
	{
		double value = 100;
		DockableProperty property = loc.findProperty();
		if (property instanceof SplitDockPathProperty)
		{
			@SuppressWarnings("rawtypes")
			Iterator it = ((SplitDockPathProperty)property).iterator();
			while( it.hasNext() ){
				SplitDockPathProperty.Node n = (SplitDockPathProperty.Node)it.next();
				switch( n.getLocation() ){
					case LEFT:
						value = value * n.getSize();
						break;
					case RIGHT:
						value = value * n.getSize();
						break;
				}
			}
		}

		return (int) value;
	}
	
	/*
	 * Build the menu bar at the top of the dialog 
	 */
	private void buildMenuBar()
	{
		// Each item gets this dialog as listener plus a command string ("AddGroup", "AddQMgr",
		// "RebuildBrkrDock", "CloseCmd", "Help"), and actionPerformed matches on those exact
		// strings.
		JMenuBar menuBar = new JMenuBar();
		
		this.setJMenuBar(menuBar);
		  
	    // Create the Menu(s) and add to the menu bar 
	    JMenu fileMenu = new JMenu(messages.getString("menu.file"));
	    JMenu helpMenu = new JMenu(messages.getString("menu.help"));
	  
	    menuBar.add(fileMenu);
	    menuBar.add(helpMenu);
	    
	    //---------------------------------------------------------
	    // File menu items
	    //---------------------------------------------------------
	    fileMenu.add(addGroupMenuItem = 
	    		     MenuItemFactory.createMenuItem(messages.getString("menu.addgroup")+"...", 
		                   		 	 "images/16/application-cascade.png", 
		                   		 	 this, "AddGroup", 0, 0, true));  
	    fileMenu.addSeparator();
	    // The field keeps the add-group and add-broker items so the constructor can disable them
	    // when no license is present.
	    fileMenu.add(addBrokerMenuItem = 
	    		     MenuItemFactory.createMenuItem(messages.getString("menu.addbrkr")+"...", 
		                               "images/16/chart-organisation-add.png",
		                               this, "AddQMgr", 0, 0, true));
	    fileMenu.addSeparator();
	    fileMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.refreshbrkrdock"), 
		   		 						 "images/16/synchronize.png", 
		   		 						 this, "RebuildBrkrDock", 0, 0, true));
	    fileMenu.addSeparator();
	    fileMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.close"), 
		   		 						 "images/16/exit.gif", this, "CloseCmd", 0, 0, true));	 

	    //---------------------------------------------------------
	    // Help menu items
	    //---------------------------------------------------------
	    helpMenu.add(helpMenuItem = 
	    	   	     MenuItemFactory.createMenuItem(messages.getString("menu.help")+"...", 
		   		 		 "images/16/help.gif", this, "Help", 0, 0, true));
	    // F1 opens help the same way as the Help menu item and toolbar button.
	    helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
	}
	
	/*
	 * Build the toolbar at the top of the dialog 
	 */
    private void buildToolbar(CControl control, CToolbarContentArea toolbar) 
    {
    	// The stored toolbar location 0, 1, 2 or 3 selects the north, east, south or west toolbar;
    	// any other value falls back to north.
    	AppSettings als = new AppSettings(MMES.class);
        
    	CToolbarAreaLocation location = null;
        
    	if (als.getToolbarLocation() == 0)
        	location = toolbar.getNorthToolbar().getStationLocation();
        else if (als.getToolbarLocation() == 1)
        	location = toolbar.getEastToolbar().getStationLocation();
        else if (als.getToolbarLocation() == 2)
        	location = toolbar.getSouthToolbar().getStationLocation();
        else if (als.getToolbarLocation() == 3)
        	location = toolbar.getWestToolbar().getStationLocation();
        else
        	location = toolbar.getNorthToolbar().getStationLocation();

    	int index = 0;
    	
    	// Toolbar buttons carry the same command strings as the menu items; actionPerformed reads
    	// them back through ToolbarButton.getCommand.
    	addGroupButton = new ToolbarButton(messages.getString("menu.addgroup"), 
    									   new ImageIcon(AppResources.class.getResource("images/24/application-cascade.png")),
                                           "AddGroup",
                                           true, this);

    	addBrokerButton = new ToolbarButton(messages.getString("menu.addbrkr"), 
										    new ImageIcon(AppResources.class.getResource("images/24/chart-organisation-add.png")),
										    "AddQMgr",
										    true, this);

    	refreshButton = new ToolbarButton(messages.getString("menu.refreshbrkrdock"), 
                                          new ImageIcon(AppResources.class.getResource("images/24/synchronize.png")),
                                          "RebuildBrkrDock",
                                          true, this);

    	helpButton = new ToolbarButton(messages.getString("menu.help"), 
                                       new ImageIcon(AppResources.class.getResource("images/24/help.png")),
                                       "Help",
                                       true, this);
        
    	// Java evaluates arguments left to right, so item(index++) takes the old index while the
    	// next argument already sees the increased one: the first button goes to item 0 with 1,
    	// the first separator to item 1 with 2, and so on up to item 6 with 7.
    	ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(index++), index, addGroupButton);
        ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(index++), index);
        ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(index++), index, addBrokerButton);
        ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(index++), index);
        ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(index++), index, refreshButton);
        ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(index++), index);
        ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(index++), index, helpButton);
    }

    private void initDocking() 
    {
        dockControl = new CControl();
        // The colours published at CLIENT priority replace the tab colours of the chosen theme.
        dockControl.setTheme("eclipse"); //$NON-NLS-1$
        dockControl.getController().getColors().publish(Priority.CLIENT, TabColor.KIND_TAB_COLOR, new TabColorScheme());
        
        // The toolbar area is the top-level station for the dialog; the grid with the broker
        // dockable and the working area is later placed in its centre area.
        CToolbarContentArea toolbar = new CToolbarContentArea(dockControl, "base");
        dockControl.addStationContainer(toolbar);
        this.add(toolbar);
        
        // The working area with id "work" is where createTopicDockable shows the topic dockable.
        workingArea = dockControl.createWorkingArea("work");
        grid = new CGrid(dockControl);

        if (wideLayout)
        {
        	leftWidthPercent = 37;
            rightWidthPercent = 63;
        }
        
        buildToolbar(dockControl, toolbar);
        
        brokerDockable = createBrokerDockable("brkrs", messages.getString("dialog.mqttbrokers"));
        
        // For left-to-right the broker sits at x 0 and the working area starts at
        // leftWidthPercent; for right-to-left the two swap, so with 30/70 the working area covers
        // 0 to 70 and the broker 70 to 100.
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
        	grid.add(0, 0, this.leftWidthPercent, 100, brokerDockable);
        	grid.add(leftWidthPercent, 0, this.rightWidthPercent, 100, workingArea);
        }
        else
        {
        	grid.add(rightWidthPercent, 0, this.leftWidthPercent, 100, brokerDockable);
        	grid.add(0, 0, this.rightWidthPercent, 100, workingArea);
        }
        
        // The topic dockable is created only after this deploy, because workingArea.show needs the
        // working area to be in place.
        toolbar.getCenterArea().deploy(grid);

        createTopicDockable("openTopic", messages.getString("menu.topic"));
        
        // The topic dockable is brought to front last, so it ends up focused.
        if (brokerDockable != null)
        	brokerDockable.toFront();
        
        if (topicDockable != null)
        	topicDockable.toFront();
        
       	// select the broker host that was last accessed
		brokerPanel.selectStoredGroup();
		
		// request the focus on first response
        SwingUtilities.invokeLater( new FocusRequestTask(this) );
        
        // Repeats the license check, so the installation check here can also end the process.
        if (verifyLicense())
        {
            licensed = true;
        }
        else
        {
            licensed = false;
        }
    }

    /**
     * Assigns the brokerPanel field as a side effect; the returned dockable is stored by the
     * caller, so getBrokerPanelWidth sees no broker dockable during this call.
     */
    private DefaultSingleCDockable createBrokerDockable(String id, String title)
	{
    	brokerPanel = new BrokerGroupPanel(topicRegistry, mainFrame, false, this, getBrokerPanelWidth(), messages);
		// The vertical scrollbar is always shown, which keeps the space left for the panel the
		// same whether or not it scrolls.
		brokerScrollPane = new JScrollPane(brokerPanel, 
				 							  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				 							  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		DefaultSingleCDockable dockable = new DefaultSingleCDockable(id, title);
		// "myTop" and "myBottom" set the light green gradient keys; the topic dockable uses the
		// same pair.
		dockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
		dockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());
		dockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/mqtt.png")));
		// The broker dockable cannot be closed, detached, minimised or maximised, so it always
		// stays in the grid.
		dockable.setCloseable(false);
		dockable.setExternalizable(false);
		dockable.setMinimizable(false);
		dockable.setMaximizable(false);

		//setup the locale orientation
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
	    	brokerScrollPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	    else
	    	brokerScrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			
		dockable.add(brokerScrollPane);
		
		return dockable;
	}
    
    private void createTopicDockable(String id, String title)
    {
        // Hiding the previous dockable before replacing the field removes the old topic view;
        // setRemoveOnClose below lets the docking control drop it.
        if (topicDockable != null)
            topicDockable.setVisible(false);
        topicDockable = new DefaultMultipleCDockable(null, new CAction[0]);
        topicDockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
        topicDockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());
        topicDockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/topic.png")));
        topicDockable.setTitleText(title);
        topicDockable.setCloseable(false);
        topicDockable.setExternalizable(false);
    	topicDockable.setRemoveOnClose(true);
        topicDockable.setMinimizable(false);
        topicDockable.setMaximizable(false);
        // buildTopicPanel creates new controls and reassigns the combo box, checkbox and button
        // fields, so each call discards the previous controls and reloads their content from
        // prefs.
        topicDockable.add(buildTopicPanel());

        workingArea.show(topicDockable);
    }
    
	/**
	 * Builds the Open Topic group (topic, QoS, retained, Open) and the discovered-topics group
	 * (filter, List), presets QoS and retained from the most recent history entry and attaches the
	 * key handler. The same LC and AC objects are shared by all three MigLayouts.
	 */
	private JPanel buildTopicPanel()
	{
		// create the layout manager
		LC lc = new LC();
		AC ac = new AC();
		AC ar = new AC();

		// add the layout manager
		JPanel panel = new JPanel(new MigLayout(lc, ac, ar));

		// Both buttons get one size: the wider label plus 55, but no less than 90. Labels 40 and
		// 30 wide give 95; labels 20 and 15 wide give 75, raised to 90.
		int width = TextWidthCalculator.getTextWidth(messages.getString("button.open"), new JButton());
		int width2 = TextWidthCalculator.getTextWidth(messages.getString("button.list"), new JButton());
		
		if (width2 > width)
			width = width2;
		
		width += 55;
		
		if (width < 90)
			width = 90;
		
		Dimension buttonDim = new Dimension(width, 25); 
		
		JPanel openTopicPanel = new JPanel(new MigLayout(lc, ac, ar));
		openTopicPanel.setBorder(BorderFactory.createTitledBorder(" " + messages.getString("menu.opentopic") + " "));
		
		openTopicPanel.add(new JLabel(messages.getString("dialog.topicstring") + ": "), "wrap");
		topicComboBox = new JComboBox();
		populateTopicCombo();
        topicComboBox.addActionListener(this);
		openTopicPanel.add(topicComboBox, "span 5");
		openButton = new IconButton(messages.getString("button.open"), 
									 this, "images/16/opentopic.png", buttonDim, true, "OpenTopic");
	    openTopicPanel.add(openButton, "wrap para");
	    openTopicPanel.add(new JLabel(messages.getString("cb.qualityofservice") + ": "));
	    
	    // Each QoS item carries its level 0, 1 or 2 as its value and sits at the index equal to
	    // that level; the level number is appended for left-to-right locales and prefixed
	    // otherwise.
	    LabeledCount[] qosItems = new LabeledCount[3];
	    
	    //setup the locale orientation
  		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
	    {
	    	qosItems[0] = new LabeledCount(messages.getString("qos.atmostonce") + " (" + 0 + ")", 0);
	    	qosItems[1] = new LabeledCount(messages.getString("qos.atleastonce") + " (" + 1 + ")", 1);
	    	qosItems[2] = new LabeledCount(messages.getString("qos.exactlyonce") + " (" + 2 + ")", 2);    	
	    }
  		else
  		{
  			qosItems[0] = new LabeledCount("(0) " + messages.getString("qos.atmostonce"), 0);
	    	qosItems[1] = new LabeledCount("(1) " + messages.getString("qos.atleastonce"), 1);
	    	qosItems[2] = new LabeledCount("(2) " + messages.getString("qos.exactlyonce"), 2);    	
  		}
  		
	    // Code later relies on the selected index being the QoS level, through getQos and setQos
	    // with setSelectedIndex and getSelectedIndex.
	    qosComboBox = new QosComboBox(qosItems, this, 1, new Dimension(110, 25));
  		  		
  		//setup the locale orientation
  		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
  	    {
  	    	((JLabel)qosComboBox.getRenderer()).setHorizontalAlignment(JLabel.LEFT);
  	    }
  	    else
  	    {
  	    	((JLabel)qosComboBox.getRenderer()).setHorizontalAlignment(JLabel.RIGHT);
  	    }     
  		
	    openTopicPanel.add(qosComboBox, "wrap");
	    retainedCheckBox = new JCheckBox(messages.getString("cb.retained"));
        retainedCheckBox.addActionListener(this);
	    openTopicPanel.add(retainedCheckBox);
	    
	    panel.add(openTopicPanel, "wrap");

	    JPanel discoveredPanel = new JPanel(new MigLayout(lc, ac, ar));
	    discoveredPanel.setBorder(BorderFactory.createTitledBorder(" " + messages.getString("dialog.topicsdiscovered") + " "));
	    discoveredPanel.add(new JLabel(messages.getString("dialog.filter") + ": "));
	    filterComboBox = new JComboBox();
	    populateFilterCombo();
        filterComboBox.addActionListener(this);
        filterComboBox.setPreferredSize(new Dimension(175, 25));
        
        //setup the locale orientation
  		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
  	    {
  	    	((JLabel)filterComboBox.getRenderer()).setHorizontalAlignment(JLabel.LEFT);
  	    }
  	    else
  	    {
  	    	((JLabel)filterComboBox.getRenderer()).setHorizontalAlignment(JLabel.RIGHT);
  	    }     

	    discoveredPanel.add(filterComboBox, "span 2");
	    listButton = new IconButton(messages.getString("button.list"), 
				 						this, "images/16/listtopic.png", buttonDim, true, "ListDiscoveredTopics");
	    discoveredPanel.add(listButton, "wrap");
	    
	    panel.add(discoveredPanel, "wrap");
	    
        // The first item is the most recent topic, so its stored QoS and retained flag preset the
        // controls.
        if (topicComboBox.getItemCount() > 0)
        {
            // No selected index yet so pick the most recent one
       		ConnectionEntry entry = (ConnectionEntry) topicComboBox.getItemAt(0);
       		if (entry != null)
       		{
       			// Works only because the QoS items are ordered so that index equals level; a
       			// stored QoS outside 0 to 2 would not match any item.
       			qosComboBox.setSelectedIndex(entry.getQos());
       			retainedCheckBox.setSelected(entry.isRetained());
       		}
        }
        
        // add the keyboard shortcuts like enter and escape
        ParentKeyAdapter pka = new ParentKeyAdapter(this);
        this.addKeyListener(pka);
        openButton.addKeyListener(pka);
        listButton.addKeyListener(pka);
        topicComboBox.addKeyListener(pka);
        qosComboBox.addKeyListener(pka);
        retainedCheckBox.addKeyListener(pka);
        filterComboBox.addKeyListener(pka);

  		//setup the locale orientation
  		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
  	    {
  	    	panel.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
  	    }
  	    else
  	    {
  	    	panel.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
  	    }     

  		return panel;
	}
	
	/**
	 * Rebuilds the topic dockable under the "dialog.opentitle" heading, discarding the current
	 * topic controls, and brings the broker dockable to front last.
	 */
	public void showTopicDock()
	{
		createTopicDockable("openTopic", messages.getString("dialog.opentitle"));
		
		if (topicDockable != null)
			topicDockable.toFront();
		
		if (brokerDockable != null)
			brokerDockable.toFront();
	}
	
	/**
	 * Whether the dialog was left without the Close command.
	 * 
	 * @return false if the Close command was used, true otherwise.
	 */
	public boolean isConfirmed()
	{
		return confirmed;
	}
	
	public ConnectionEntry getSelectedEntry()
	{
		return selectedEntry;
	}
	
	public void setSelectedEntry(ConnectionEntry entry)
	{
		this.selectedEntry = entry;
	}
	
	public BrokerProfile getSelectedBroker()
	{
		return selectedBroker;
	}

	/**
	 * Only the QoS and retained controls are affected; the topic field and buttons stay as they
	 * are.
	 */
	public void setControlsEnabled(boolean enabled)
	{
		qosComboBox.setEnabled(enabled);
		retainedCheckBox.setEnabled(enabled);
	}
	
	/**
	 * The listener is called when the OpenTopic Action is performed.
	 * 
	 * @param listener the listener to be notified when an action is performed.
	 */
	public void setOpenListener(ActionListener listener)
	{
		openListener = listener;
	}
	
	/**
	 * The listener is called when the Selection Action is performed.
	 * 
	 * @param listener the listener to be notified when an action is performed.
	 */
	public void setSelectionListener(ActionListener listener)
	{
		selectionListener = listener;
	}

	/**
	 * When a license key is stored, it is checked with the licensee, the machine id and the key
	 * store value, and only a result of 'G' returns true. Otherwise the installation check runs:
	 * if it fails, the debug log is shut down and the JVM exits with status 0; if it passes, false
	 * is returned and the dialog works in unlicensed mode.
	 */
	private boolean verifyLicense()
    {
    	LicenseChecker lc = new LicenseChecker();
    	LicenseConfig lcfg = new LicenseConfig(MMES.class);
    	
        if ("".equals(lcfg.getLicenseKey()) == false)
    	{
    		char rc = lc.checkLicenseKey("MMES", lcfg.getLicenseKey(), lcfg.getLicensee(), MachineId.getId(), LicenseKeyStore.getKey());
        
	        if (rc == 'G')
	        {
	        	return true;
	        }
    	}
        
    	// This check is reached both when no key is stored and when the stored key is rejected.
    	boolean rc = lc.checkInstallation("MMES", MachineId.getId(), LicenseKeyStore.getKey(), MMES.class);
		if (rc == false)  // exit if this check fails
    	{
			DebugLog.shutdown();
			
			System.exit(0);
    	}

    	return false;
    }
    
    private void populateTopicCombo()
    {
		// The font name and size come from system properties; Integer.valueOf throws
		// NumberFormatException if the size property is missing or not a number.
		Font font = new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name"), 
    	     				 Font.PLAIN, 
    	     				 Integer.valueOf(System.getProperty("Calvovia.Font.Fixed.Width.Size")).intValue());
        topicComboBox.setFont(font);
        topicComboBox.setPreferredSize(new Dimension(350, 24));
        topicComboBox.setEditable(true);
        
        // The history comes from the broker profile the prefs record as last accessed, not from
        // the current selection in the broker panel; an empty name leaves the combo empty.
        String lastAccessed = topicSettings.getLastAccessedBrokerProfile();
        if ("".equals(lastAccessed) == false)
        {
        	RecentHistory hist = new RecentHistory(lastAccessed);
        	
        	ConnectionEntry[] entries = hist.getRecentTopics();
        	
        	// Reads exactly ten slots, so getRecentTopics must return an array of at least ten;
        	// empty slots are skipped and order is kept, most recent first.
        	for (int i = 0; i < 10; i++)
        	{
        		if (entries[i] != null)
        		{
        			topicComboBox.addItem(entries[i]);
        		}
        	}
        }
    }
    
    /**
     * Fills the filter combo from prefs, skipping null slots; listTopics calls it again after
     * clearing the combo to reset the list.
     */
    private void populateFilterCombo()
    {
    	String[] filters = topicSettings.getTopicFilters();
    	
		Font font = new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name"), 
    	     				 Font.PLAIN, 
    	     				 Integer.valueOf(System.getProperty("Calvovia.Font.Fixed.Width.Size")).intValue());
        filterComboBox.setFont(font);
        filterComboBox.setPreferredSize(new Dimension(150, 24));
        filterComboBox.setEditable(true);
        
        for (int i = 0; i < filters.length; i++)
        {
        	if (filters[i] != null)
        		filterComboBox.addItem(filters[i]);
        }
    }
	    
	@Override
    public void actionPerformed(ActionEvent ae) 
    {
    	Object source = ae.getSource();     
    	String actionCmd = ae.getActionCommand();     
                  
	    // For toolbar clicks the command comes from the button's own command, so the string checks
	    // below treat toolbar and menu actions the same.
	    if (source instanceof ToolbarButton)
	    {
    		// handle the Toolbar click event (if any)
    		ToolbarButton tb = (ToolbarButton) source;
    		actionCmd = tb.getCommand();
    		source = tb;
	    }
        
    	// Source checks come before command checks, so the Open and List buttons are handled by
    	// identity whatever their action command is.
    	if (source == openButton)                                   // open topic
        {
        	openTopic();
        }
    	else if (source == listButton)                            	// discover topic(s)
        {
        	listTopics();
        }
    	else if (actionCmd.equals("CloseCmd"))                      // close dialog
        {
	      	confirmed = false;
    	  	closeDialog();
    	}
	  	else if ((source == topicComboBox) && (actionCmd.equals("comboBoxChanged")) )
	  	{

	  		// A typed string is wrapped in a ConnectionEntry with the current QoS and retained
	  		// settings and put first; selecting index 0 raises another comboBoxChanged, which
	  		// comes back here with a ConnectionEntry and copies those same values back into the
	  		// controls.
	  		Object selection = topicComboBox.getSelectedItem();
	  		if (selection != null)
	  		{
	  			if (selection instanceof ConnectionEntry)
	  			{
		  			ConnectionEntry entry = (ConnectionEntry) selection;
		  			qosComboBox.setSelectedIndex(entry.getQos());
		  			retainedCheckBox.setSelected(entry.isRetained());
	  			}
	  			else
	  			{
	  				ConnectionEntry entry = new ConnectionEntry();
	  				entry.setName(topicComboBox.getSelectedItem().toString());
	  				entry.setQos(qosComboBox.getSelectedIndex());
	  				entry.setRetained(retainedCheckBox.isSelected());
	  				topicComboBox.insertItemAt(entry, 0);
	  				topicComboBox.setSelectedIndex(0);
	  			}
	  		}
	  	}
	  	else if (actionCmd.equals("AddGroup"))	// addgroup
  	{
  		// The dialog reports the entered group name through AddGroupAction; nothing else happens
  		// here.
  		newGroupDialog = new InputDialog(this, messages.getString("popup.newgroupnamequestion"), 
  										 messages.getString("popup.newgroupnametitle"), 3, null, null, new AddGroupAction(this));
  	}
  	else if (actionCmd.equals("AddQMgr"))	// addqmgr
  	{
  		brokerPanel.chooseGroupForNewBroker(true);
  	}
	  	else if (actionCmd.equals("RebuildBrkrDock"))           	// rebuild broker selection dockable window
  	{
  		// The rebuilt panel may change focus, so the topic dockable is brought back to front
  		// afterwards.
  		rebuildBrokerPanel();
  		
  		if (topicDockable != null)
  			topicDockable.toFront();
  	}
	  	else if (actionCmd.equals("BrkrSelectionChanged"))
	  	{
	  		// The topic list is refilled from the profile stored as last accessed in the prefs.
	  		topicComboBox.removeAllItems();
	  		populateTopicCombo();
	  	}
	    else if (actionCmd.equals("Help"))                      	// help
        {
	    	try 
		    {
	    		// The guide's location comes from a system property; any failure is printed and
	    		// shown in an error dialog without closing this one.
	    		BrowserLauncher.openDocument(System.getProperty("Calvovia.User.Guide"));
		    }
		    catch (Exception exc)
		    {
		    	exc.printStackTrace();
		    	
      		    new MessageDialog(this,
      			  		               exc.getLocalizedMessage(),      			 
      				               	   messages.getString("popup.error"),
      				                   JOptionPane.ERROR_MESSAGE,
      				                   null); 
		    }
        }
    	else
    	{
    		// Anything unmatched, such as a comboBoxChanged event from the filter combo, is only
    		// written to the debug log.
    		DebugLog.log("actionCmd=" + actionCmd);
    	}
	}
	
	private void rebuildBrokerPanel()
	{
		// Called once the broker dockable exists, so the width follows the current split position
		// rather than the default percentage.
		int width = getBrokerPanelWidth();
		DebugLog.log("handleRebuildBrkrDock() width=" + width);
		
		// A new panel is built rather than the old one refreshed, so it picks up groups and
		// brokers added since the dialog opened.
		brokerPanel = new BrokerGroupPanel(topicRegistry, this.mainFrame, false, this, getBrokerPanelWidth(), messages);
		
		// select the broker host that was last accessed
		brokerPanel.selectStoredGroup();
		
		// replace the viewport view so the width is recalculated
		brokerScrollPane.setViewportView(brokerPanel);
		
	    // setup the text orientation
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
    	{
			// The new panel arrives without orientation, so the direction is applied to the scroll
			// pane tree again.
			brokerScrollPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    	}
	    else
	    {
	    	brokerScrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	    }
	    
		brokerScrollPane.revalidate();
		brokerScrollPane.repaint();
	}

	/**
	 * Turns the topic field into selectedEntry and, when a broker is selected and the name is not
	 * empty, saves prefs, closes the dialog and fires openListener. A null selection gives the
	 * same error as an empty name, but the broker check comes before the empty-name check.
	 */
	final void openTopic()
	{
		Object selection = topicComboBox.getSelectedItem();
		if (selection != null)
		{
			if (selection instanceof ConnectionEntry)
			{
				selectedEntry = (ConnectionEntry) selection;
			}
			else
			{
				selectedEntry = new ConnectionEntry();
				selectedEntry.setName(topicComboBox.getSelectedItem().toString());
			}
			
			// When the item is a ConnectionEntry from the combo, this changes that list object in
			// place, so the saved history gets the current QoS and retained values.
			selectedEntry.setQos(qosComboBox.getSelectedIndex());
			selectedEntry.setRetained(retainedCheckBox.isSelected());
			
			if (brokerPanel.hasSelection() == false)
			{
			      new MessageDialog(this, 
			    		  								  messages.getString("popup.selectbrokerprofile"),
			                                              messages.getString("popup.warning"),                      
			                                              JOptionPane.INFORMATION_MESSAGE,
			                                              null); 
			}
			else if ("".equals(selectedEntry.getName()))
			{
			      new MessageDialog(this, 
			    		  								  messages.getString("popup.specifytopicstring"),
			                                              messages.getString("popup.error"),                      
			                                              JOptionPane.ERROR_MESSAGE,
			                                              null); 
			}
			else
			{
				// Prefs are saved and the dialog closed before openListener fires, so the listener
				// reads getSelectedEntry and getSelectedBroker from an already hidden dialog.
				selectedBroker = brokerPanel.getSelectedProfile();
				
				// Both save steps run before closeDialog while the controls still hold the user's
				// values; saveBrokerProfiles needs selectedEntry and selectedBroker already set.
				saveTopicFilters();
	      		
	      		saveBrokerProfiles();
	      		
	      		closeDialog();
	   	    
	   	    	if (openListener != null)
	   	    	{
	   	    		openListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OPENTOPICDIALOG"));
	   	    	}
			}
		}
		else
		{
		      new MessageDialog(this, 
					                  messages.getString("popup.specifytopicstring"),
		                              messages.getString("popup.error"),                      
		                              JOptionPane.ERROR_MESSAGE,
		                              null); 
		}
	}
	
	/**
	 * Opens a new ListOfTopicDialog showing the topics the registry has discovered for the
	 * selected broker that match the filter. An empty or missing filter becomes "*" and the filter
	 * combo is reset from prefs.
	 */
	final void listTopics()
	{
		if (brokerPanel.hasSelection() == false)
		{
		      new MessageDialog(this, 
		    		  								  messages.getString("popup.selectbrokerprofileitem"),
		                                              messages.getString("popup.warning"),                      
		                                              JOptionPane.INFORMATION_MESSAGE,
		                                              null); 
		}
		else
		{
			selectedBroker = brokerPanel.getSelectedProfile();
			
			String filter = (String) filterComboBox.getSelectedItem();
			if ("".equals(filter) || (filter == null))
			{
				filter = "*";
				filterComboBox.removeAllItems();
				populateFilterCombo();
			}
			
			// The lookup uses the broker's id, while history and prefs key on its name.
			String topics[] = topicRegistry.getDiscoveredTopics(selectedBroker.id, filter);
			discoveryDialog = new ListOfTopicDialog(messages, this, null);
			
			// NewItemAction receives the topic picked in the discovery dialog; the open listener
			// is attached only when an external selectionListener exists.
			discoveryDialog.setSelectListener(new NewItemAction(this));
			
			if (selectionListener != null)
			{	
				discoveryDialog.setOpenListener(new CommandSelectAction(this));
			}
			else
			{
				discoveryDialog.setOpenListener(null);
			}
			
			discoveryDialog.setTopics(topics);
			discoveryDialog.setVisible(true);
			
			// The empty warning is shown when no topic matched the filter.
			if (topics.length < 1)
				discoveryDialog.showEmptyWarning();
		}
	}
	
	/**
	 * Saves the filter history: slot 0 holds the current selection or typed text, and later slots
	 * hold combo items, with at most 11 items read. Empty and "*" items are never stored after
	 * slot 0, and an item is skipped when it equals an array slot below its own combo index.
	 */
	final void saveTopicFilters()
	{
		String filters[] = new String[11];
		    		
		int count = filterComboBox.getItemCount();
		if (count > 11)
			count = 11;
      		
		filters[0] = (String) filterComboBox.getSelectedItem();
      		
		int m = 1;
		for (int i = 0; i < count; i++)
      	{
			String filter = (String) filterComboBox.getItemAt(i);
			if (("".equals(filter) == false) && 
			    ("*".equals(filter) == false))
			{
				boolean add = true;
				for (int z = 0; z < i; z++)
				{
					if (filter.equals(filters[z]))
					{
						add = false;
						break;
					}
				}
				if (add)
				{
					filters[m] = filter;
					m++;
				}
			}
      	}
      		
		// get value of the initial discover filter text value and go save it in prefs
		topicSettings.setTopicFilters(filters);
  	}
	
	private void saveBrokerProfiles()
	{
  		// Saves up to 11 recent topics for the selected broker, most recent first: slot 0 is a new
  		// entry with the opened name and current QoS and retained, then combo items with other
  		// names follow in their order. For example, items x, y, z with y opened are saved as y, x,
  		// z.
  		ConnectionEntry entries[] = new ConnectionEntry[11];
  		    		
  		int count = topicComboBox.getItemCount();
  		if (count > 11)
  			count = 11;
  		
  		entries[0] = new ConnectionEntry();
  		entries[0].setName(selectedEntry.getName());
  		entries[0].setQos(qosComboBox.getSelectedIndex());
  		entries[0].setRetained(retainedCheckBox.isSelected());
  		int m = 1;
  		for (int i = 0; i < count; i++)
  		{
  			ConnectionEntry entry = (ConnectionEntry) topicComboBox.getItemAt(i);
  			// Comparing by name removes the older copy of the opened topic, so it appears only
  			// once, in slot 0.
  			boolean notMatch = entry.getName().equals(selectedEntry.getName()) == false; 
			if (notMatch)
			{
				entries[m] = entry;
				m++;
			}
      	}
  		
  		if(selectedBroker != null)
  		{
	  		RecentHistory hist = new RecentHistory(selectedBroker.name);
	  		hist.setRecentTopics(entries);
	  		
	  		String str = brokerPanel.getSelectedGroup().getFoldPanel().getPanelName();
  			DebugLog.log("getLastAccessedBrokerProfile()=" + topicSettings.getLastAccessedBrokerProfile());
  			DebugLog.log("cpp.commProfileName=" + selectedBroker.name);
  			DebugLog.log("getLastAccessFoldPanel()=" + topicSettings.getLastAccessedFoldPanel());
  			DebugLog.log("foldPanelName=" + str);
	  		// The last accessed profile and fold panel are written, and the main frame asked to
	  		// rebuild its broker dock, only when either one differs from what the prefs already
	  		// hold.
	  		if ((selectedBroker.name.equals(topicSettings.getLastAccessedBrokerProfile()) == false) ||
	  		    (str.equals(topicSettings.getLastAccessedFoldPanel()) == false))
	  		{
      			topicSettings.setLastAccessedBrokerProfile(selectedBroker.name);
      			topicSettings.setLastAccessedFoldPanel(brokerPanel.getSelectedGroup().getFoldPanel().getPanelName());

      			// rebuild the broker panel
      			if (mainFrame != null)
      			{
	      			((ActionListener) mainFrame).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "RebuildBrkrDock"));
      			}
      		}
  		}
	}
  	
    /**
     * The owner is re-enabled before hiding, undoing the disable done in the constructor. The
     * dialog is only hidden, so listeners can still read getSelectedEntry and getSelectedBroker
     * afterwards.
     */
    final void closeDialog() 
    {  
       	getOwner().setEnabled(true);
       	this.setVisible(false);
    }
}
