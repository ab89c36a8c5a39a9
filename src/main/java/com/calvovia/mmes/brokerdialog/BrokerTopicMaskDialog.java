/*
 * Presents a non-modal dialog where the user picks a broker profile and a topic mask, plus a
 * refresh rate and two CSV options, before monitoring starts. The constructor opens the broker
 * database, builds a menu bar and a docking layout with a toolbar, a broker list on one side and
 * the topic panel in a working area, then disables its owner frame. Without a valid license file,
 * the add-group and add-broker controls are switched off once one group exists, and add-broker
 * also once that group holds a broker. Pressing Go validates the input, stores the mask history
 * and last-used profile, closes the dialog and then tells the registered listener, which reads the
 * choices back through the getters.
 */
package com.calvovia.mmes.brokerdialog;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.CWorkingArea;
import bibliothek.gui.dock.common.DefaultMultipleCDockable;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.action.CButton;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.theme.ThemeMap;
import bibliothek.gui.dock.layout.DockableProperty;
import bibliothek.gui.dock.station.split.SplitDockPathProperty;
import bibliothek.gui.dock.station.split.SplitDockPathProperty.Node;
import bibliothek.gui.dock.toolbar.CToolbarContentArea;
import bibliothek.gui.dock.toolbar.location.CToolbarAreaLocation;

import com.calvovia.AppResources;
import com.calvovia.common.license.LicenseChecker;
import com.calvovia.common.license.MachineId;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.dialog.InputDialog;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.docking.ToolbarButton;
import com.calvovia.common.gui.docking.ToolbarItems;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.license.LicenseConfig;
import com.calvovia.common.license.LicenseKeyStore;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.brokergroup.BrokerGroupPanel;
import com.calvovia.mmes.brokergroup.NewGroupAction;
import com.calvovia.mmes.prefs.ClientSettings;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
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
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class BrokerTopicMaskDialog extends JDialog implements ActionListener {
	/**
	 * When true, the topic panel shows an extra note label under the Go button.
	 */
	private boolean           show30TopicNote = false;
	private DockFrame         owner = null;
	private ActionListener    actionListener;
	/**
	 * Docking controller built in initDockLayout; calculateBrokerWidth walks its dockables to find
	 * the broker panel's current split.
	 */
	private CControl          dockControl = null;
	private CWorkingArea      workingArea = null;
	private CGrid             grid = null;
	/**
	 * Stays null until createBrokerDockable returns, so the first calculateBrokerWidth call during
	 * that build falls back to brokerPanelPercent.
	 */
	private DefaultSingleCDockable   brokerDockable = null;
    private DefaultMultipleCDockable topicDockable = null;
    private JScrollPane              scrollPane;
    
	/**
	 * Replaced by rebuildBrokerDock, so other code must read this field rather than hold on to an
	 * older panel.
	 */
	private BrokerGroupPanel  brokerProfilePanel;
    JComboBox                 maskComboBox;
    private JTextField        refreshRateField;
    private JCheckBox         writeCsvBox;
    private JCheckBox         appendCsvBox;
    JButton                   goButton;

    private JMenuItem           addGroupMenuItem;
    private JMenuItem           addBrokerMenuItem;
    private JMenuItem           helpMenuItem;
    private CButton             addGroupButton;
    private CButton             addBrokerButton;
    private CButton             refreshButton;
    private CButton             helpButton;
    
    /**
     * Set only by onGo once a broker is selected and the refresh rate parses; null before that.
     */
    private BrokerProfile     selectedProfile;
    private ClientSettings    settings;
    /**
     * Opened in the constructor and reloadState and closed by closeDialog, so each reopen of the
     * dialog must go through reloadState before the store is used again.
     */
    private BrokerDatabase       profileStore = null;
    private boolean           readOnly;
    /**
     * Set when the longest stored broker name exceeds 26 characters; it widens the dialog and the
     * broker column.
     */
    private boolean           wideLayout = false;
    
    private InputDialog       dialogState;
    
    /**
     * Default broker share of the dialog width, used when the broker dockable has no readable
     * split location yet.
     */
    private int               brokerPanelPercent = 30;
    private int               topicPanelPercent = 70;
    
    private ResourceBundle    messages;
    
	/**
	 * Constructs the dialog.
	 *
	 * @param show30TopicNote show the "up to 30 topics" note
	 * @param aBundle resource bundle for the texts
	 * @param owner owning frame
	 * @param owning dialog title
	 */
	public BrokerTopicMaskDialog(boolean show30TopicNote, ResourceBundle aBundle, DockFrame owner, String owning)
	{
		// The third argument false makes the dialog non-modal; blocking the owner is done by hand
		// with setEnabled below.
		super(owner, owning, false);
		
		this.show30TopicNote = show30TopicNote;
		messages = aBundle;
		this.owner = owner;
		
		setTitle(messages.getString("dialog.topicstomonitortitle"));
				
		// read the last used from the config
        settings = new ClientSettings();
        
        try
		{
			// The database must be open before initDockLayout, because the broker panel built
			// there reads its groups from profileStore.
			profileStore = new BrokerDatabase();
			profileStore.openDatabase();
			// For example, a longest name of 30 characters sets wideLayout, giving an 825-pixel
			// width and a 37/63 split instead of 750 and 30/70.
			if (profileStore.getLongestBrokerNameLength() > 26)
				wideLayout = true;
		}
        catch (ClassNotFoundException e)
		{
        	e.printStackTrace();
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(this.owner, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(this.owner, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
        
        if (wideLayout)
        	setSize(825, 575);
        else
        	setSize(750, 575);
		getContentPane().setLayout(new BorderLayout());

		// Menus come before the dock layout and the license block, since that block disables menu
		// items and toolbar buttons that both steps create.
		createMenus();
		initDockLayout();
		
        //
   	    // Setup the window state listener to capture dialog closes.
   	    //
   	    DialogWindowCloseListener listener = new DialogWindowCloseListener(this);
   	    // Lets the window-close button route through the dialog's own close handling.
   	    addWindowListener(listener);

		//---------------------------------------------------------------------------
		// Without a license only one group with one broker can be added
		//---------------------------------------------------------------------------		
		if (verifyLicense() == false)
		{
			// Counts come from the panel built in initDockLayout; only the first group name is
			// checked for brokers.
			if (brokerProfilePanel.groupCount() >= 1)
			{
				addGroupMenuItem.setEnabled(false);
				addGroupButton.setEnabled(false);
			    String [] sortedGroupNames = brokerProfilePanel.getGroupNames();
	    	    if (sortedGroupNames.length > 0)
	    		{
	    		   // For example, one group holding one broker disables both add actions, while
	    		   // one empty group disables only add-group.
	    		   int count = profileStore.countBrokersInGroup(sortedGroupNames[0]);
	    		   if (count >= 1) 
	    		   {
	    			   addBrokerMenuItem.setEnabled(false);
					   addBrokerButton.setEnabled(false);
	    		   }
	    		}
			}		
		}
		
		// Blocks the owner frame while the dialog is open; closeDialog enables it again.
		this.getOwner().setEnabled(false);
        if (owner != null)
  	   	   this.setLocationRelativeTo(owner);
        
        // Mirrors the default locale's reading direction onto every child component.
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		else
			this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	}

	/**
	 * Prepares the already built dialog for reuse: reopens the database that closeDialog closed,
	 * reapplies the license limits and blocks the owner again. It does not resize the window or
	 * rebuild the dock layout, so a wideLayout change only affects a fresh dialog.
	 */
	public void reloadState()
	{
		// read the last used from the config
        settings = new ClientSettings();
        
        try
		{
			// A new BrokerDatabase is created here, but the existing broker panel keeps the store
			// it was built with until rebuildBrokerDock runs.
			profileStore = new BrokerDatabase();
			profileStore.openDatabase();
			if (profileStore.getLongestBrokerNameLength() > 26)
				wideLayout = true;
		}
        catch (ClassNotFoundException e)
		{
        	e.printStackTrace();
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(this.owner, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(this.owner, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
        
		//---------------------------------------------------------------------------
		// Without a license only one group with one broker can be added
		//---------------------------------------------------------------------------		
		if (verifyLicense() == false)
		{
			// Same limits as in the constructor, applied against the current panel's groups.
			if (brokerProfilePanel.groupCount() >= 1)
			{
				addGroupMenuItem.setEnabled(false);
				addGroupButton.setEnabled(false);
			    String [] sortedGroupNames = brokerProfilePanel.getGroupNames();
	    	    if (sortedGroupNames.length > 0)
	    		{
	    		   int count = profileStore.countBrokersInGroup(sortedGroupNames[0]);
	    		   if (count >= 1) 
	    		   {
	    			   addBrokerMenuItem.setEnabled(false);
					   addBrokerButton.setEnabled(false);
	    		   }
	    		}
			}		
		}
		
		// Must pair with closeDialog, which re-enables the owner.
		this.getOwner().setEnabled(false);
        if (owner != null)
  	   	   this.setLocationRelativeTo(owner);
	}
	
	/**
	 * Derives the pixel width handed to a new BrokerGroupPanel from the dialog width and the
	 * broker column's share, minus 70 pixels.
	 */
	private int calculateBrokerWidth()
	{
	   int totalWidth = (int) this.getSize().getWidth();
	   int percent = brokerPanelPercent;
	   // Scans every registered dockable and keeps the split percentage of the one equal to
	   // brokerDockable; entries without a base location are skipped.
	   if (brokerDockable != null)
	   {
		   int count = dockControl.getCDockableCount();
		   for (int index = 0; index < count; index++)
		   {
			    CDockable aDockable = dockControl.getCDockable(index);
			    CLocation aLocation = aDockable.getBaseLocation();
			    if (aLocation == null)
			    	continue;
			    if ( (brokerDockable != null) && (aDockable.equals(brokerDockable)) )
				{
					percent = getSplitPercent(aLocation);
				}
		   }
	   }

	   // For example, a 750-pixel dialog at 30 percent gives 225, and subtracting 70 yields 155;
	   // at 825 pixels and 37 percent it gives 305 minus 70, that is 235.
	   int value = (totalWidth * percent) / 100;
	   value = value - 70;

	   return value;
	}
	
	/**
	 * Converts a dockable's split-dock path into a whole-number percentage by multiplying 100 by
	 * the size of each left or right node on the path. A location that is not a split path returns
	 * 100.
	 */
	private int getSplitPercent(CLocation aLocation)
	{
		double percent = 100.0;
		
		DockableProperty aProperty = aLocation.findProperty();
        if (aProperty instanceof SplitDockPathProperty)
        {
        	SplitDockPathProperty dockPathLocation = (SplitDockPathProperty) aProperty;
        	// Node sizes are fractions, so a single LEFT node of size 0.3 turns 100.0 into 30.0,
        	// and a further RIGHT node of 0.5 would give 15.0.
        	Iterator iter = dockPathLocation.iterator();
        	while (iter.hasNext())
        	{
        		Node node = (Node) iter.next();
        		// Nodes with any other location leave the running product unchanged.
        		switch (node.getLocation())
        		{
        			case LEFT:
        				percent = percent * node.getSize();
        				break;
        			case RIGHT:
        				percent = percent * node.getSize();
        				break;
        			default:
        				break;
        		}
        	}
        }        

		return (int) percent;
	}
	
	/**
	 * Each menu item is bound to this dialog as listener with a command string; actionPerformed
	 * dispatches on those same strings.
	 */
	private void createMenus()
	{
		 JMenuBar mb = new JMenuBar();
         setJMenuBar(mb);
         
         JMenu  fileMenu = new JMenu(messages.getString("menu.file"));
         mb.add(fileMenu);
                           
         JMenu helpMenu = new JMenu(messages.getString("menu.help"));
         mb.add(helpMenu);
          
         // The returned item is kept in a field so the license limits can disable it later.
         fileMenu.add(addGroupMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.addgroup") + "...", "images/16/application-cascade.png", this, "AddGroup", 0, 
        		                                                                 KeyEvent.VK_UNDEFINED, true));
         fileMenu.addSeparator();
         fileMenu.add(addBrokerMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.addbrkr") + "...", "images/16/chart-organisation-add.png", this, "AddQMgr", 0, 
         		                                                                  KeyEvent.VK_UNDEFINED, true));
         fileMenu.addSeparator();
         fileMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.refreshbrkrdock"), "images/16/synchronize.png", this, "RebuildBrkrDock", 0, 
                                                                                KeyEvent.VK_UNDEFINED, true));
         fileMenu.addSeparator();
         fileMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.close"), "images/16/exit.gif", this, "CloseCmd", 0, 
                                                                      KeyEvent.VK_UNDEFINED, true));
         
         helpMenu.add(helpMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.help") + "...", "images/16/help.gif", this, "Help", 0, 
        		                                                                 KeyEvent.VK_UNDEFINED, true));
         // F1 opens the help document through the same "Help" command as the toolbar button.
         helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));    
	}
	
	/**
	 * Builds four toolbar buttons that share command strings with the menu items and places them,
	 * with spacers between, on the toolbar side chosen in the application settings.
	 */
	private void createToolbarButtons(CControl aControl, CToolbarContentArea aToolbar)
	{ 
		AppSettings appSettings = new AppSettings(MMES.class);
		CToolbarAreaLocation northToolbarLocation;
		// toolbar position: 0 = north, 1 = east, 2 = south, 3 = west
		if (appSettings.getToolbarPosition() == 0)
		{
			// Despite its name, the variable holds whichever side the setting selects; any value
			// outside 0 to 3 falls back to the north toolbar.
			northToolbarLocation = aToolbar.getNorthToolbar().getStationLocation();
		}
		else if (appSettings.getToolbarPosition() == 1)
		{
			northToolbarLocation = aToolbar.getEastToolbar().getStationLocation();
		}
		else if (appSettings.getToolbarPosition() == 2)
		{
			northToolbarLocation = aToolbar.getSouthToolbar().getStationLocation();
		}
		else if (appSettings.getToolbarPosition() == 3)
		{
			northToolbarLocation = aToolbar.getWestToolbar().getStationLocation();
		}
		else
		{
			northToolbarLocation = aToolbar.getNorthToolbar().getStationLocation();
		}
		
		// Add-group and add-broker buttons are kept in fields because the license limits disable
		// them alongside the matching menu items.
		addGroupButton = new ToolbarButton(messages.getString("menu.addgroup"), new ImageIcon(AppResources.class.getResource("images/24/application-cascade.png")), "AddGroup", true, this);
		addBrokerButton = new ToolbarButton(messages.getString("menu.addbrkr"), new ImageIcon(AppResources.class.getResource("images/24/chart-organisation-add.png")), "AddQMgr", true, this);
		refreshButton = new ToolbarButton(messages.getString("menu.refreshbrkrdock"), new ImageIcon(AppResources.class.getResource("images/24/synchronize.png")), "RebuildBrkrDock", true, this);
		helpButton = new ToolbarButton(messages.getString("menu.help"), new ImageIcon(AppResources.class.getResource("images/24/help.png")), "Help", true, this);
		
		// Each item index reads tbcount before the increment while the following argument sees it
		// afterwards, so the first button lands at item 0 with 1 passed, the first spacer at item
		// 1 with 2, and so on up to item 6.
		int tbcount = 0;
        ToolbarItems.addButton(aControl, northToolbarLocation.group(0).toolbar(0,0).item(tbcount++), tbcount, addGroupButton);
        ToolbarItems.addSpacer(aControl, northToolbarLocation.group(0).toolbar(0,0).item(tbcount++), tbcount);
        ToolbarItems.addButton(aControl, northToolbarLocation.group(0).toolbar(0,0).item(tbcount++), tbcount, addBrokerButton);
        ToolbarItems.addSpacer(aControl, northToolbarLocation.group(0).toolbar(0,0).item(tbcount++), tbcount);
        ToolbarItems.addButton(aControl, northToolbarLocation.group(0).toolbar(0,0).item(tbcount++), tbcount, refreshButton);
        ToolbarItems.addSpacer(aControl, northToolbarLocation.group(0).toolbar(0,0).item(tbcount++), tbcount);
        ToolbarItems.addButton(aControl, northToolbarLocation.group(0).toolbar(0,0).item(tbcount++), tbcount, helpButton);
	}
	
	/**
	 * Creates the docking control, toolbar area, broker dockable and topic working area, then
	 * restores the stored group selection. It relies on profileStore and wideLayout having been
	 * set by the caller.
	 */
	private void initDockLayout()
	{
	    int brokerPercent = 30;
	    int topicPercent = 70;
	           
	    dockControl = new CControl();
	    dockControl.setTheme( ThemeMap.KEY_ECLIPSE_THEME );

	    // The toolbar content area is added to the dialog itself and later hosts the grid in its
	    // center area.
	    CToolbarContentArea toolbar = new CToolbarContentArea( dockControl, "base" );
	    dockControl.addStationContainer( toolbar );
	    this.add( toolbar );

	    workingArea = dockControl.createWorkingArea( "work" );
	    grid = new CGrid( dockControl );

	    if (wideLayout)
	    {
	       brokerPercent = 37;
	       topicPercent = 63;
	    }
	         
	    createToolbarButtons(dockControl, toolbar);
	    
	    // The broker dockable is created before the grid so it can be placed in it; this call also
	    // creates brokerProfilePanel.
	    brokerDockable = createBrokerDockable("brkrs", messages.getString("dialog.mqttbrokers"));

	    // In a left-to-right locale the broker column sits at x 0 and the work area starts at the
	    // broker percentage; in right-to-left the work area starts at 0 and the broker column
	    // starts at the topic percentage, for example 70 with a 30/70 split.
	    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
	       grid.add( 0, 0, brokerPercent, 100, brokerDockable );
	       grid.add( brokerPercent, 0, topicPercent, 100, workingArea );
		}
	    else
	    {
	       grid.add( topicPercent, 0, brokerPercent, 100, brokerDockable );
	       grid.add( 0, 0, topicPercent, 100, workingArea );
	    }
	    // Deploying the grid puts the layout into effect; the topic dockable is shown into the
	    // working area only after that.
	    toolbar.getCenterArea().deploy( grid );

	    // Needs workingArea from above, because createTopicDockable shows its dockable there.
	    this.createTopicDockable("openTopic", messages.getString("dialog.topicstomonitortitle"));

	    if ( brokerDockable != null )
			brokerDockable.toFront();

	    if ( topicDockable != null )
	    	topicDockable.toFront();
	    
	    // Reselects the group stored in the settings once the panel is in place.
	    brokerProfilePanel.selectStoredGroup();
	    
	    // Focus is requested on a later event-queue turn, after the dialog has been laid out.
	    SwingUtilities.invokeLater(new FocusRequestTask(this));

		if (verifyLicense() == true)
			readOnly = true;
		else
			readOnly = false;
	 }
	
	 /**
	  * Wraps a new broker panel in a scroll pane with an always-visible vertical bar and puts it
	  * in a fixed dockable that cannot be closed, detached, minimized or maximized.
	  */
	 private DefaultSingleCDockable createBrokerDockable(String aId, String aTitle)
	 {
		 // The width is computed while brokerDockable is still null, so it uses the default
		 // 30-percent share even in the wide layout.
		 brokerProfilePanel = new BrokerGroupPanel(profileStore, owner, false, null, calculateBrokerWidth(), messages);
		 scrollPane = new JScrollPane(brokerProfilePanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		 DefaultSingleCDockable dockable = new DefaultSingleCDockable(aId, aTitle);
		    
		 dockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/mqtt.png")));
		 dockable.setCloseable(false);
		 dockable.setExternalizable(false);
		 dockable.setMinimizable(false);
		 dockable.setMaximizable(false);
		 if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			 scrollPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		 else
			 scrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		 dockable.add(scrollPane);
		 
		 return dockable;
	 }
	 
	 /**
	  * Builds the topic dockable with no factory, locks its window actions like the broker
	  * dockable, and shows it inside the working area.
	  */
	 private void createTopicDockable(String aId, String aTitle)
	 {
	    topicDockable = new DefaultMultipleCDockable(null);

	    topicDockable.setTitleIcon( new ImageIcon(AppResources.class.getResource("images/16/listtopic.png")) );
	    topicDockable.setTitleText( aTitle );
	    topicDockable.setCloseable( false );
	    topicDockable.setExternalizable( false );
	    topicDockable.setRemoveOnClose( true );
	    topicDockable.setMinimizable( false );
	    topicDockable.setMaximizable( false );
	    
	    topicDockable.add(this.buildTopicPanel());
	    workingArea.show(topicDockable);
	 }
	 
	 /**
	  * set up topic panel
	  *
	  * @return the panel with the topic mask and the options
	  */
	 private JPanel buildTopicPanel()
	 {
		// On macOS the inner panels get 2-pixel insets instead of 5.
		String osName = System.getProperty("os.name");
	    osName = osName.toLowerCase();  
	    boolean isMac = osName.startsWith("mac");

	    LC lc = new LC();
	    AC ac = new AC();
        AC ac2 = new AC();
        
	    JPanel panel = new JPanel(new MigLayout(lc,ac,ac2));
	    
	    // The Go button is 55 pixels wider than its label text, with 90 pixels as the floor; a
	    // 20-pixel label gives 75, which is raised to 90.
	    int width = TextWidthCalculator.getTextWidth(messages.getString("button.go"), new JButton());
		width += 55;
		if (width < 90)
			width = 90;	    
	    Dimension buttonSize = new Dimension(width, 25);

	    LC lc2 = new LC();
	    lc2.insets("5");
	    if (isMac)
	    {
	       lc2 = new LC();
	       lc2.insets("2");
	    }
	     
	    JPanel topicMaskPanel = new JPanel(new MigLayout(lc2,ac,ac2));
	    topicMaskPanel.setBorder(BorderFactory.createTitledBorder(" " + messages.getString("dialog.topicstomonitortitle") + " "));
	    topicMaskPanel.add(new JLabel(messages.getString("dialog.mask")+": "));

	    maskComboBox = new JComboBox();
	    // The combo box must exist before populateMaskCombo, which also sets its font and makes it
	    // editable; the preferred size set afterwards overrides the one set there.
	    this.populateMaskCombo();
	    maskComboBox.addActionListener(this);
	    maskComboBox.setPreferredSize(new Dimension(275, 25));
	    topicMaskPanel.add(maskComboBox,"span 2, wrap");
	    
	    panel.add(topicMaskPanel, "span 4, wrap");
	        
	    JPanel optionsPanel = new JPanel(new MigLayout(lc2,ac,ac2));
	    optionsPanel.setBorder(BorderFactory.createTitledBorder(" " + messages.getString("dialog.options") + " "));
	    refreshRateField = new JTextField(4);
	    // Starts from the stored refresh rate; the text is only parsed later by isRefreshRateValid
	    // and getRefreshRate.
	    refreshRateField.setText(settings.getBrokerRefreshRate() + "");
	    refreshRateField.setHorizontalAlignment(JTextField.RIGHT);
	    optionsPanel.add(refreshRateField);
	    optionsPanel.add(new JLabel(messages.getString("dialog.refreshrateinseconds")),"span 3, wrap");
	    
	    writeCsvBox = new JCheckBox(messages.getString("cb.writedatatocsv"));
	    // CSV writing starts checked and appending starts unchecked on every build.
	    writeCsvBox.setSelected(true);
	    optionsPanel.add(writeCsvBox,"span 4, wrap");
	    
	    appendCsvBox = new JCheckBox(messages.getString("cb.appenddatatocsv"));
	    optionsPanel.add(appendCsvBox,"span 4, wrap");
	    
	    panel.add(optionsPanel, "span 4, wrap");

	    goButton = new JButton(messages.getString("button.go"));
	    goButton.setToolTipText(messages.getString("button.go"));
	    goButton.addActionListener(this);
	    goButton.setPreferredSize(buttonSize);
	    goButton.setIcon(new ImageIcon(AppResources.class.getResource("images/16/system-restart.png")));
	    goButton.setVerticalTextPosition(SwingConstants.CENTER);
	    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
	    	goButton.setHorizontalTextPosition(SwingConstants.LEFT);
		else
			goButton.setHorizontalTextPosition(SwingConstants.RIGHT);

	    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			panel.add(goButton, "span 4, align right, wrap para");
		else
			panel.add(goButton, "span 4, align left, wrap para");
	    
	    if (show30TopicNote)
 		   panel.add(new JLabel(messages.getString("lbl.upto30topics")), "span 4, wrap");
	    
	    // One key listener goes on the dialog and each input control so its key handling applies
	    // whichever control has focus.
	    DialogKeyListener keyListener = new DialogKeyListener(this);
	    this.addKeyListener(keyListener);
	    goButton.addKeyListener(keyListener);
	    writeCsvBox.addKeyListener(keyListener);
	    appendCsvBox.addKeyListener(keyListener);
	    refreshRateField.addKeyListener(keyListener);
	    maskComboBox.addKeyListener(keyListener);
	    
	    if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			panel.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	    else
	    	panel.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	     
	    return panel;
	 }
	 
	 /**
	  * Gets the broker profile selected when Go was pressed
	  *
	  * @return the selected broker profile
	  */
	 public BrokerProfile getSelectedProfile()
	 {
	    return selectedProfile;
	 }
	 
	 /**
	  * Returns the current combo text, or "#" when it is empty or null; in that case the list is
	  * also cleared and reloaded from the stored mask history.
	  */
	 public String getSelectedMask()
	 {
	    String mask = (String) maskComboBox.getSelectedItem();
	        
	    if ( ("".equals(mask) ) || (mask == null) )
	    {
	       mask = "#";
	       maskComboBox.removeAllItems();
	       this.populateMaskCombo();
	    }
	        
	    return mask;
	 }
	 
	 /**
	  * Returns the parsed refresh rate, or 60 when the field holds anything that is not an
	  * integer, including an empty field.
	  */
	 public int getRefreshRate()
	 {
	    int retValue = 60;
	    String rateStr = "";
	    try
	    {
	       rateStr = refreshRateField.getText();
	       retValue = Integer.parseInt(rateStr);
	    }
	    catch (Exception e)
	    {
	    	retValue = 60;
	    }	        
	    return retValue;
	 }
	 
	 public boolean isWriteDataToCsv()
	 {
	    return writeCsvBox.isSelected();
	 }
	 
	 public boolean isAppendDataToCsv()
	 {
	    return appendCsvBox.isSelected();
	 }
	 
	 
	 /**
	  * Enables or disables only the refresh-rate field; the stored text and getRefreshRate are not
	  * affected.
	  */
	 public void setRefreshEnabled(boolean aValue)
	 {
	    refreshRateField.setEnabled(aValue);
	 }
	 
	 /**
	  * Holds a single listener; a later call replaces the earlier one, and onGo notifies it after
	  * the dialog closes.
	  */
	 public void setActionListener(ActionListener listener)
	 {
	    this.actionListener = listener;
	 }
	 
	 /**
	  * Verification of the license key
	  * @return true only when the license file check succeeds
	  */
	 private boolean verifyLicense()
	 {
		 // A license file is checked only when one is configured; a 'G' result is the only outcome
		 // that yields true.
		 boolean retValue = false;
		 
		 String version = "";
		 
		 LicenseChecker lc = new LicenseChecker();
		 
		 // check the license file, if one is configured
		 LicenseConfig license = new LicenseConfig(MMES.class);
		 String licenseFilename = license.getLicenseFile();
		 String stamp = "";
		 if ("".equals(licenseFilename) == false)
		 {
			 stamp = license.getStamp();
			 version = "MMES";
			 // The check combines the product string, the configured file and stamp, the machine
			 // id and a stored key.
			 char result = lc.checkLicenseFile(version, licenseFilename, stamp, MachineId.getId(), LicenseKeyStore.getKey());
		     if (result == 'G')
			 { 
				retValue = true;
			 }
		     else
		     {
				retValue = false;
		     }
		 }
		 else
		 {
			 retValue = false;
		 }
		 
		 // Falls back to the registration check when the file check did not succeed; a failed
		 // registration closes the debug log and ends the whole process, so this method can
		 // terminate the application.
		 if (retValue == false)
		 {
			 version = "MMES";
	 		 boolean licensed = lc.checkRegistration(version, MachineId.getId(), LicenseKeyStore.getKey(), MMES.class);
	 		 if (licensed == true)
	 		 {
	 			retValue = false;
	 		 }
	 		 else
	 		 {
					retValue = false;
	 			    DebugLog.close();
					System.exit(0);			    
	 		 }
		 }
		 
		 return retValue;
	 }
	 
	 /**
	  * Appends the stored masks to the combo box, skipping null entries, and sets its font from
	  * two system properties; it does not clear existing items, so callers clear first where
	  * needed.
	  */
	 private void populateMaskCombo()
	 {
	    String [] masks = settings.getTopicMasks();
	    // The size property is parsed as an integer, so both font properties must be set before
	    // the dialog is built.
	    maskComboBox.setFont(new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name"), Font.PLAIN, Integer.valueOf(System.getProperty("Calvovia.Font.Fixed.Width.Size")).intValue()));
	    maskComboBox.setPreferredSize(new Dimension(150, 24));
	    maskComboBox.setEditable(true);
	    for (int i=0; i < masks.length; i++)
	    {
	       if (masks[i] == null)
	          continue;
	       maskComboBox.addItem(masks[i]);
	    }        
	 }

	 /**
	  * Handles menu items, toolbar buttons, the Go button and the mask combo box, dispatching on
	  * the action command.
	  */
	 @Override
	 public void actionPerformed(ActionEvent event)
	 {
		 Object source = event.getSource();
		 String actionCmd = event.getActionCommand();
		 // Toolbar buttons supply their own command, which replaces the event's action command.
		 if (source instanceof ToolbarButton)
	  	   actionCmd = ((ToolbarButton)source).getCommand();
		 
		 // Go is matched by identity before any command test; combo-box events carry Swing's
		 // default command and end up in the final logging branch.
		 if (source == goButton)
		 {
		    onGo();		    
		 }
		 else if (actionCmd.equals("CloseCmd"))
		 {
		    closeDialog();
		 }
		 else if (actionCmd.equals("AddGroup"))
		 {
		    NewGroupAction action = new NewGroupAction(profileStore, brokerProfilePanel, messages, owner);
		    action.showNewGroupDialog();
		 }
		 else if (actionCmd.equals("AddQMgr"))
		 {
		    brokerProfilePanel.chooseGroupForNewBroker(true);
		 }
		 else if (actionCmd.equals("RebuildBrkrDock"))
		 {
			rebuildBrokerDock();
			if (topicDockable != null)
			   topicDockable.toFront();
		 }
		 else if (actionCmd.equals("Help"))
		 {
			try
			{
				BrowserLauncher.openDocument(System.getProperty("Calvovia.User.Guide"));
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				new MessageDialog(this, e1.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}				
		 }
		 else
		 {
			 // Unknown commands are only logged.
			 DebugLog.log("actionCmd=" + actionCmd);
		 }
	 }
	 
	 /**
	  * Replaces the broker panel with a freshly built one so it reflects current database contents
	  * and the current column width, then swaps it into the existing scroll pane.
	  */
	 private void rebuildBrokerDock()
	 {
		int width = calculateBrokerWidth();
		DebugLog.log("handleRebuildBrkrDock() width=" + width);
		brokerProfilePanel = new BrokerGroupPanel(profileStore, owner, false, null, calculateBrokerWidth(), messages);

	    brokerProfilePanel.selectStoredGroup();
	    // Orientation must be reapplied because the new panel did not exist when the scroll pane's
	    // orientation was last set.
	    scrollPane.setViewportView(brokerProfilePanel);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			scrollPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		else
			scrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	    // Revalidate and repaint make the swapped viewport view appear at once.
	    scrollPane.revalidate();
	    scrollPane.repaint();
	 }
	 
	 /**
	  * Validates the selection and refresh rate, stores mask history and last-used profile, closes
	  * the dialog, then notifies the listener. Storing happens before closeDialog because both
	  * steps read the broker panel and settings, and closeDialog closes the database.
	  */
	 final void onGo()
	 {
		 // Without a selected broker, only a warning is shown and the dialog stays open.
		 if (brokerProfilePanel.hasSelection() == false)
		 {
		    new MessageDialog(this, messages.getString("popup.selectbrokerprofile"), messages.getString("popup.warning"), JOptionPane.INFORMATION_MESSAGE, null);
		 }
		 else if (isRefreshRateValid() == false)
		 {
		    new MessageDialog(this, messages.getString("popup.invalidnumber"), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		 }
		 else
		 {
		    // Captured before closing so the listener can read it through getSelectedProfile.
		    selectedProfile = brokerProfilePanel.getSelectedProfile();
		    
		    String mask = (String) maskComboBox.getSelectedItem();
		        
		    // An empty or null mask reloads the combo box from history, as in getSelectedMask.
		    if ( ("".equals(mask) ) || (mask == null) )
		    {
		       mask = "#";
		       maskComboBox.removeAllItems();
		       this.populateMaskCombo();	        
		    }
		    
		    saveMaskHistory();
		    persistLastAccessed();
		    
		    closeDialog();
				
			// The listener runs after the dialog is hidden, with the dialog as event source and
			// its class name as command.
			if (actionListener != null)
			{
				ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "BrokerTopicMaskDialog");
				actionListener.actionPerformed(actionEvent);
			}				
		 }		 
	 }
	 
	 /**
	  * Accepts any text that Integer.parseInt accepts, so zero and negative numbers pass; an empty
	  * field fails.
	  */
	 private boolean isRefreshRateValid()
	 {
	    boolean retValue = true;
	    String numStr = "";
	    int value = 0;
	    
	    numStr = refreshRateField.getText();
	        
	    try
	    {
	       value = Integer.parseInt(numStr);
	    }
	    catch (Exception e)
	    {
	       retValue = false;
	    }
	        
	    return retValue;
	 }
	 
	 /**
	  * Stores the selected profile and its group title when either differs from the stored values,
	  * then asks the owner to rebuild its broker dock. The owner must implement ActionListener for
	  * that cast to succeed.
	  */
	 private void persistLastAccessed()
	 {
	    if (selectedProfile != null)
		{
			String foldPanelName = brokerProfilePanel.getSelectedGroup().getHeader().getTitle();
						 
		 	DebugLog.log("getLastAccessedBrokerProfile()="+settings.getLastAccessedBrokerProfile());
			DebugLog.log("cpp.commProfileName="+selectedProfile.name);
			DebugLog.log("getLastAccessFoldPanel()="+settings.getLastAccessedFoldPanel());
			DebugLog.log("foldPanelName="+foldPanelName);
						 
			// The group title comes from the header of the panel's selected group, compared
			// against the stored fold panel name.
			if ( (selectedProfile.name.equals(settings.getLastAccessedBrokerProfile()) == false) ||
			        (foldPanelName.equals(settings.getLastAccessedFoldPanel()) == false) )
			{
			   settings.setLastAccessedBrokerProfile(selectedProfile.name);
			   settings.setLastAccessedFoldPanel(brokerProfilePanel.getSelectedGroup().getHeader().getTitle());
			
			   if (owner != null)
			   {
				  ActionEvent newEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "RebuildBrkrDock");
				  ((ActionListener)owner).actionPerformed(newEvent);
			   }
			}
		}	    	    
	 }
	 
	 /**
	  * Saves up to 11 masks: the selected mask first, then combo items in list order.
	  */
	 private void saveMaskHistory()
	 {
	    // Slot 0 always holds the selected mask; slots 1 onward are filled by saveIndex.
	    String [] masks = new String[11];
	    int count = maskComboBox.getItemCount();
	    if (count > 11)
	        count = 11;
	        
	    masks[0] = (String) maskComboBox.getSelectedItem();
	    int saveIndex = 1;
	        
	    // Only the first 11 combo items are looked at; empty strings and "#" are skipped.
	    for (int i=0; i < count; i++)
	    {
	       String item = (String) maskComboBox.getItemAt(i);
	            
	       if (("".equals(item)) || ("#".equals(item)))
	          continue;
	            
	       boolean add = true;
	            
	       // An item is left out when it equals an entry in one of the slots checked before it,
	       // which keeps the selected mask from appearing twice.
	       for (int j=0; j < i; j++)
	       {
	          if (item.equals(masks[j]))
	          {
	              add = false;
	              break;
	          }
	       }
	            
	       if (add)
	       {
	          masks[saveIndex++] = item;
	       }
	    }
	    settings.setTopicMasks(masks);
	        
	    // The last-used profile and group are saved together with the mask history whenever a
	    // profile is selected.
	    if (selectedProfile != null)
	    {
	       settings.setLastAccessedBrokerProfile(selectedProfile.name);
	       settings.setLastAccessedFoldPanel(brokerProfilePanel.getSelectedGroup().getHeader().getTitle());
	    }
	 }
	 
	 /**
	  * Re-enables the owner, hides the dialog and closes the database; reloadState reopens the
	  * database before the dialog is used again.
	  */
	 final void closeDialog()
	 {
	    this.getOwner().setEnabled(true);
	    this.setVisible(false);    
	    // The null check covers a database that could not be created in the constructor or
	    // reloadState.
	    if (profileStore != null)
		{
			profileStore.closeDatabase();
		}
	 }
}
