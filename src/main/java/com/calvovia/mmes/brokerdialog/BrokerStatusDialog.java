/*
 * Builds a non-modal Swing dialog with a docking layout: a broker group panel in a fixed side
 * dock, and a monitor panel with a Go button in a working area, plus a menu bar and a toolbar
 * whose commands all route through actionPerformed by command string. The constructor opens the
 * broker database and sizes the window from the longest broker name. It then builds the menus and
 * the docks before the license gating, because that gating touches menu items, toolbar buttons and
 * the broker panel created there, and it disables the owner window. Go checks for a selection,
 * stores the chosen profile, closes the dialog and then notifies the registered selection
 * listener; closeDialog re-enables the owner and closes the database.
 */
package com.calvovia.mmes.brokerdialog;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.CWorkingArea;
import bibliothek.gui.dock.common.DefaultMultipleCDockable;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.MultipleCDockableFactory;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.CButton;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.layout.DockableProperty;
import bibliothek.gui.dock.station.split.SplitDockPathProperty;
import bibliothek.gui.dock.station.split.SplitDockPathProperty.Node;
import bibliothek.gui.dock.themes.color.TabColor;
import bibliothek.gui.dock.toolbar.CToolbarContentArea;
import bibliothek.gui.dock.toolbar.location.CToolbarAreaLocation;
import bibliothek.gui.dock.util.Priority;

import com.calvovia.AppResources;
import com.calvovia.common.gui.docking.ToolbarButton;
import com.calvovia.common.gui.docking.ToolbarItems;
import com.calvovia.mmes.DockFrame;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Acts as the ActionListener for every menu item, toolbar button and the Go button created here,
 * so the command strings given at creation must match the ones tested in actionPerformed.
 */
@SuppressWarnings("serial")
public class BrokerStatusDialog extends JDialog implements ActionListener 
{
	/**
	 * Package-visible because NewGroupAction uses it as the parent of its warning boxes.
	 */
	DockFrame   parentWindow = null;
    /**
     * Set by setSelectionListener; while it is null, Go only saves the selection and closes the
     * dialog.
     */
    private ActionListener     selectionListener;
    private CControl           dockControl = null;
    private CWorkingArea       workingArea = null;
    private CGrid              dockGrid = null;
    /**
     * Null until createBrokersDockable returns; computeTableWidth checks it to decide whether a
     * docked location can be measured.
     */
    private DefaultSingleCDockable brokersDockable = null;
    private DefaultMultipleCDockable topicDockable  = null;
    private JScrollPane        scrollPane;

    /**
     * Replaced by rebuildBrokerDock, so every read in this class goes through the field and sees
     * the current panel.
     */
    com.calvovia.mmes.brokergroup.BrokerGroupPanel      brokerList;

    JButton goButton;

    private JMenuItem addGroupMenuItem;
    private JMenuItem addBrokerMenuItem;
    private JMenuItem helpMenuItem;

    private CButton addGroupButton;
    private CButton addBrokerButton;
    private CButton refreshButton;
    private CButton helpButton;

    private com.calvovia.mmes.broker2.BrokerProfile selectedProfile;
    private com.calvovia.mmes.prefs.ClientSettings monitorSettings;

    /**
     * Opened in the constructor and again in refresh, closed in closeDialog; NewGroupAction reads
     * it directly to look up and insert groups.
     */
    com.calvovia.mmes.broker.BrokerDatabase     database = null;
    /**
     * Set at the end of initDocking from checkLicense; true when the license key check succeeded.
     */
    private boolean                     restricted;
    /**
     * Becomes true once any broker name is longer than 26 characters; it widens the dialog and the
     * broker dock.
     */
    private boolean                     wideLayout = false;

    /**
     * Created for each Add Group request; NewGroupAction reads its result and text when the input
     * dialog fires.
     */
    com.calvovia.common.gui.dialog.InputDialog groupNameDialog;

    /**
     * Split of the dock grid between broker dock and working area in percent; the two add up to
     * 100, and initDocking changes them to 37/63 for the wide layout.
     */
    private int            leftWidthPercent = 30;
    private int            rightWidthPercent = 70;
    ResourceBundle      messages = null;
    
    /**
     * Ctor.
     * @param  msgs          the resource bundle for the dialog texts
     * @param  parentWindow  the Frame this dialog lives inside of
     * @param  title         the title to be placed in the title bar
     */
    public BrokerStatusDialog(ResourceBundle msgs, DockFrame parentWindow, String title)
    {
        // Passing false makes the dialog non-modal; the owner is disabled by hand further down
        // instead.
        super(parentWindow, title, false);
        messages = msgs;
        this.parentWindow = parentWindow;
        // The title argument is replaced here by the localized title.
        setTitle(messages.getString("menu.brkrstatusmonitor"));  //$NON-NLS-1$

        monitorSettings = new com.calvovia.mmes.prefs.ClientSettings();

        try
        {
            database = new com.calvovia.mmes.broker.BrokerDatabase();
            database.openDatabase();

            // A broker name of, say, 30 characters exceeds 26 and switches on the wide layout; on
            // either exception the dialog is still built, with the error shown in a message box.
            if (database.getLongestBrokerNameLength() > 26)
            {
                wideLayout = true;
            }
        }
        catch(ClassNotFoundException cnfe)
        {
            cnfe.printStackTrace();
            com.calvovia.common.gui.util.DebugLog.log("Error: " + cnfe.getMessage()); //$NON-NLS-N$
            new com.calvovia.common.gui.dialog.MessageDialog(this.parentWindow,
            		cnfe.getLocalizedMessage(), 
            		messages.getString("popup.error"),
            		JOptionPane.ERROR_MESSAGE, null); //$NON-NLS-N$
        }
        catch(SQLException sqle)
        {
            sqle.printStackTrace();
            com.calvovia.common.gui.util.DebugLog.log("Error: " + sqle.getMessage()); //$NON-NLS-N$
            new com.calvovia.common.gui.dialog.MessageDialog(this.parentWindow,
            		sqle.getLocalizedMessage(), 
            		messages.getString("popup.error"),
            		JOptionPane.ERROR_MESSAGE, null); //$NON-NLS-N$
        }

        // The size must be set before initDocking, because createBrokersDockable reads getSize
        // through computeTableWidth to size the broker panel.
        if (wideLayout)
        {
            setSize(825, 575);
        }
        else
        {
            setSize(750, 575);
        }

        getContentPane().setLayout(new BorderLayout());

        // Menus come first and docking second: the gating below disables menu items made by
        // createMenuBar, and toolbar buttons and brokerList made inside initDocking.
        createMenuBar();
        initDocking();
        
        addWindowListener(new BrokerStatusWindowListener(this));

        // When checkLicense returns false without exiting, adding groups is disabled once one
        // group exists, and adding brokers is disabled once the first listed group holds a broker.
        if (!checkLicense())
        {
	        if (brokerList.groupCount() >= 1)
	        {
	            addGroupMenuItem.setEnabled(false);
                addGroupButton.setEnabled(false);
                String[] groupNames = brokerList.getGroupNames();
                if (groupNames.length > 0)
                {
    		        int count = database.countBrokersInGroup(groupNames[0]);
    		        if (count >= 1)
    		        {
    	    	        addBrokerMenuItem.setEnabled(false);
	    	            addBrokerButton.setEnabled(false);
    		        }
                }
	        }
        }

        // The owner stays disabled until closeDialog re-enables it, giving modal-like behaviour
        // from a non-modal dialog.
        getOwner().setEnabled(false);
        if (parentWindow != null)
        {
            setLocationRelativeTo(parentWindow);
        }
        // Orientation follows the default locale's writing direction and is applied to the whole
        // component tree after all components exist.
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
            applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else
        {
            applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
    }
    
    /**
     * Reopens the database, re-runs the license gating on the existing menu items and buttons,
     * disables the owner again and recentres; it does not resize the dialog or rebuild the docks.
     */
    public void refresh()
    {
        monitorSettings = new com.calvovia.mmes.prefs.ClientSettings();

        try
        {
            database = new com.calvovia.mmes.broker.BrokerDatabase();
            database.openDatabase();

            if (database.getLongestBrokerNameLength() > 26)
            {
                wideLayout = true;
            }
        }
        catch(ClassNotFoundException cnfe)
        {
            cnfe.printStackTrace();
            com.calvovia.common.gui.util.DebugLog.log("Error: " + cnfe.getMessage()); //$NON-NLS-N$
            new com.calvovia.common.gui.dialog.MessageDialog(this.parentWindow,
            		cnfe.getLocalizedMessage(), 
            		messages.getString("popup.error"),
            		JOptionPane.ERROR_MESSAGE, null); //$NON-NLS-N$
        }
        catch(SQLException sqle)
        {
            sqle.printStackTrace();
            com.calvovia.common.gui.util.DebugLog.log("Error: " + sqle.getMessage()); //$NON-NLS-N$
            new com.calvovia.common.gui.dialog.MessageDialog(this.parentWindow,
            		sqle.getLocalizedMessage(), 
            		messages.getString("popup.error"),
            		JOptionPane.ERROR_MESSAGE, null); //$NON-NLS-N$
        }

        // Same gating as in the constructor, so a group or broker added since the last showing can
        // now disable the add actions.
        if (!checkLicense())
        {
	        if (brokerList.groupCount() >= 1)
	        {
	            addGroupMenuItem.setEnabled(false);
                addGroupButton.setEnabled(false);
                String[] groupNames = brokerList.getGroupNames();
                if (groupNames.length > 0)
                {
    		        int count = database.countBrokersInGroup(groupNames[0]);
    		        if (count >= 1)
    		        {
    	    	        addBrokerMenuItem.setEnabled(false);
	    	            addBrokerButton.setEnabled(false);
    		        }
	        	}
	        }
        }

		getOwner().setEnabled(false);
		if (parentWindow != null)
		{
            setLocationRelativeTo(parentWindow);
		}
    }
    
    /**
     * Compute the width of the table based on the width of the top level frame 
     * and the percentage the left hand panel is of the size.
     * @return width of the left hand panel in pixels.
     */    
    private int computeTableWidth()
    {
		int width = (int)getSize().getWidth();
		
		int percent = leftWidthPercent;
		
		// Before the broker dock exists, the default percent is used; afterwards the percent is
		// derived from the split location reported for the broker dock.
		if (brokersDockable != null)
		{
			int count = dockControl.getCDockableCount();
			for (int i = 0; i < count; i++)
			{
				CDockable dockable = dockControl.getCDockable(i);
				CLocation location = dockable.getBaseLocation();
				if (location != null)
				{
					if (brokersDockable != null)
					{
						// The loop scans every registered dockable, but only the broker dock's
						// location is measured.
						if (dockable.equals(brokersDockable))
						{
							percent = computeWidthPercent(location);
						}
					}
				}
			}
		}
		// Example: a 750-pixel dialog at 30 percent gives 750*30/100 = 225, and removing 70 leaves
		// 155 pixels; integer division truncates.
		width = width * percent / 100;
		return width-70; // remove size for scrollbar and frame borders
    }
    
    /**
     * Starts at 100 and multiplies by the size fraction of each LEFT or RIGHT node in the split
     * path, ignoring other nodes. A LEFT node of 0.37 yields 37, and nested LEFT 0.5 then RIGHT
     * 0.6 yield 30. A location that is not a split path yields 100, and the cast truncates any
     * fraction.
     */
    private int computeWidthPercent(CLocation location)
    {
    	double percent = 100;
        DockableProperty property = location.findProperty();
        if (property instanceof SplitDockPathProperty)
        {
            SplitDockPathProperty split = (SplitDockPathProperty)property;

            for( Iterator<Node> i = split.iterator(); i.hasNext(); )
            {
                Node node = i.next();
                switch (node.getLocation())
                {
                	case LEFT:
                		percent = percent * node.getSize();
                		break;
                	case RIGHT:
                		percent = percent * node.getSize();
                		break;
                }
            }
        }
        return (int)percent;
    }
    
    /**
     * Create menu bar.
     */
    private void createMenuBar() 
    {
    	JMenuBar mbar = new JMenuBar(); 
    	setJMenuBar(mbar);

        JMenu  fileMenu = new JMenu(messages.getString("menu.file"));  //$NON-NLS-1$
        mbar.add(fileMenu);

        JMenu  helpMenu = new JMenu(messages.getString("menu.help"));  //$NON-NLS-1$
        mbar.add(helpMenu);

        // The action commands given to the factory ("AddGroup", "AddQMgr", "RebuildBrkrDock",
        // "CloseCmd", "Help") are what actionPerformed dispatches on; the toolbar buttons reuse
        // the same strings.
        addGroupMenuItem = 
        	com.calvovia.common.gui.menu.MenuItemFactory.create(messages.getString("menu.addgroup") + "...",   //$NON-NLS-1$ //$NON-NLS-2$
        		    "images/16/application-cascade.png",  //$NON-NLS-1$
        		    this,
        		    "AddGroup",
        		    0, 0, true); //$NON-NLS-N$
        fileMenu.add(addGroupMenuItem);

        fileMenu.addSeparator();

        addBrokerMenuItem = 
        	com.calvovia.common.gui.menu.MenuItemFactory.create(messages.getString("menu.addbrkr") + "...",  //$NON-NLS-1$ //$NON-NLS-2$
        		    "images/16/chart-organisation-add.png",  //$NON-NLS-1$
        		    this,
        		    "AddQMgr",
        		    0, 0, true); //$NON-NLS-N$
        fileMenu.add(addBrokerMenuItem);

        fileMenu.addSeparator();

        // The Rebuild Broker Dock Menu Item.
        fileMenu.add(
        	com.calvovia.common.gui.menu.MenuItemFactory.create(messages.getString("menu.refreshbrkrdock"),  //$NON-NLS-1$
        		    "images/16/synchronize.png",  //$NON-NLS-1$
        		    this,
        		    "RebuildBrkrDock",
        		    0, 0, true)); //$NON-NLS-N$
        fileMenu.addSeparator();

        fileMenu.add(
        	com.calvovia.common.gui.menu.MenuItemFactory.create(messages.getString("menu.close"),  //$NON-NLS-1$
        		    "images/16/exit.gif",  //$NON-NLS-1$
        		    this,
        		    "CloseCmd",
        		    0, 0, true)); //$NON-NLS-N$

        helpMenuItem = 
        	com.calvovia.common.gui.menu.MenuItemFactory.create(messages.getString("menu.help") + "...",  //$NON-NLS-1$ //$NON-NLS-2$
        		    "images/16/help.gif",  //$NON-NLS-1$
        		    this,
        		    "Help",
        		    0, 0, true); //$NON-NLS-N$
        // F1 triggers the Help command through this accelerator.
        helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        helpMenu.add(helpMenuItem);
    }

    
	/**
	 * Places four toolbar buttons, with separators between them, into one toolbar of the area
	 * chosen by the stored toolbar setting.
	 */
	private void createToolbars(CControl control, CToolbarContentArea toolbar)
    {
		//
		// Complex code to just position the buttons in the toolbar
		//
		int i = 0;
		
		CToolbarAreaLocation location = null;
		com.calvovia.common.gui.settings.AppSettings settings = new com.calvovia.common.gui.settings.AppSettings(com.calvovia.mmes.MMES.class);
		// Setting values 0 to 3 select north, east, south and west; any other value falls back to
		// north.
		if (settings.getToolbarLocation() == 0)
		{
			location = toolbar.getNorthToolbar().getStationLocation();
		}
		else if (settings.getToolbarLocation() == 1)
		{
			location = toolbar.getEastToolbar().getStationLocation();
		}
		else if (settings.getToolbarLocation() == 2)
		{
			location = toolbar.getSouthToolbar().getStationLocation();
		}
		else if (settings.getToolbarLocation() == 3)
		{
			location = toolbar.getWestToolbar().getStationLocation();
		}
		else
		{
			location = toolbar.getNorthToolbar().getStationLocation();
		}

		// These buttons must exist before the constructor's license gating, which disables
		// addGroupButton and addBrokerButton.
		addGroupButton = new ToolbarButton(messages.getString("menu.addgroup"), new ImageIcon(AppResources.class.getResource("images/24/application-cascade.png")), "AddGroup", true, this); //$NON-NLS-N$ //$NON-NLS-N$
		
		addBrokerButton = new ToolbarButton(messages.getString("menu.addbrkr"), new ImageIcon(AppResources.class.getResource("images/24/chart-organisation-add.png")), "AddQMgr", true, this); //$NON-NLS-N$ //$NON-NLS-N$
		
		refreshButton = new ToolbarButton(messages.getString("menu.refreshbrkrdock"), new ImageIcon(AppResources.class.getResource("images/24/synchronize.png")), "RebuildBrkrDock", true, this); //$NON-NLS-N$ //$NON-NLS-N$

		helpButton = new ToolbarButton(messages.getString("menu.help"), new ImageIcon(AppResources.class.getResource("images/24/help.png")), "Help", true, this); //$NON-NLS-N$ //$NON-NLS-N$

		//
		// This is the top level of the toolbars
		//
		ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(i++), i, addGroupButton);
		// Java evaluates arguments left to right, so item(i++) uses the old i and the following
		// argument sees the incremented one: across these calls the items get indexes 0 to 6 and
		// the second arguments run from 1 to 7.
		ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(i++), i);
		ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(i++), i, addBrokerButton);
		ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(i++), i);
		ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(i++), i, refreshButton);
		ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(i++), i);
		ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(i++), i, helpButton);
    }
    
    private void initDocking() 
    {
	    // The order here matters: control and theme, toolbar area registered as a station
	    // container, working area and grid, then toolbar buttons and docks, then deployment.
	    dockControl = new CControl();
	    dockControl.setTheme("eclipse");
        // Publishing at client priority overrides the theme's tab colours with the application's
        // scheme.
        dockControl.getController().getColors()
            .publish(Priority.CLIENT, TabColor.KIND_TAB_COLOR, new com.calvovia.common.gui.docking.TabColorScheme());

	    CToolbarContentArea toolbar = new CToolbarContentArea(dockControl, "base" ); 
        dockControl.addStationContainer(toolbar);
	    // The toolbar area is the dialog's whole content; its centre area later receives the grid.
	    add(toolbar);	    
	    workingArea = dockControl.createWorkingArea("work"); //$NON-NLS-N$
	    dockGrid = new CGrid(dockControl);

        // Wide layout is only used where the Broker names are longer
        if (wideLayout)
        {
        	// In the wide layout the broker dock gets 37 percent, for example 825*37/100 = 305
        	// pixels before the 70-pixel deduction.
        	leftWidthPercent  = 37;
        	rightWidthPercent = 63;
        }

        createToolbars(dockControl, toolbar);
	    
	    // brokersDockable is still null while this runs, so computeTableWidth uses
	    // leftWidthPercent: 750*30/100-70 = 155 pixels, or 305-70 = 235 in the wide layout.
	    brokersDockable = createBrokersDockable("brkrs", messages.getString("dialog.mqttbrokers"));  //$NON-NLS-1$
	    
        // Grid values are x, y, width and height in percent; left to right, the broker dock spans
        // 0 to 30 and the working area 30 to 100.
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight() )
        {
	        dockGrid.add( 0.0, 0.0, leftWidthPercent, 100.0, new CDockable[]{ brokersDockable });  // 30.0
	        dockGrid.add( leftWidthPercent, 0.0, rightWidthPercent, 100.0, new CDockable[]{ workingArea });         // 70.0
        }
        else
        {
	        // Right to left mirrors this: the broker dock spans 70 to 100 and the working area 0
	        // to 70, or 63 to 100 and 0 to 63 in the wide layout.
	        dockGrid.add( rightWidthPercent, 0.0, leftWidthPercent, 100.0, new CDockable[]{ brokersDockable });  // 30.0
	        dockGrid.add( 0.0, 0.0, rightWidthPercent, 100.0, new CDockable[]{ workingArea });         // 70.0
        }
	        
        // Deployment follows all grid additions; the topic dockable is added afterwards through
        // workingArea.show.
        toolbar.getCenterArea().deploy(dockGrid);

        // Needs the working area created above, because the topic dockable is shown in it.
        createTopicDockable("openTopic", messages.getString("menu.brkrstatusmonitor")); //$NON-NLS-N$

        if (brokersDockable != null)
        {
        	brokersDockable.toFront();
        }
        
        if (topicDockable != null)
        {
        	// Brought forward after the broker dock, so the monitor panel is the last one moved to
        	// the front.
        	topicDockable.toFront();
        }
        
        brokerList.selectStoredGroup();

        // checkLicense can end the process when verification fails; otherwise restricted mirrors
        // its result.
        if (checkLicense())
        {
        	restricted = true;
        }
        else
        {
        	restricted = false;
        }
    }
    
    /**
     * Wraps a new broker group panel, sized from computeTableWidth, in a scroll pane with an
     * always-visible vertical bar, inside a dock that cannot be closed, externalized, minimized or
     * maximized.
     */
    private DefaultSingleCDockable createBrokersDockable(String id, String text) 
    {
        brokerList = new com.calvovia.mmes.brokergroup.BrokerGroupPanel(database, parentWindow, false, null, computeTableWidth(), messages);
        // Kept in a field so rebuildBrokerDock can swap its viewport view without recreating the
        // dock.
        scrollPane = new JScrollPane(brokerList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        DefaultSingleCDockable dockable = new DefaultSingleCDockable(id, text);
    	dockable.getColors().setColor("myTop",    com.calvovia.mmes.broker2.AppConstants.COLOR_LIGHT_GREEN.brighter()); //$NON-NLS-1$
    	dockable.getColors().setColor("myBottom", com.calvovia.mmes.broker2.AppConstants.COLOR_LIGHT_GREEN.darker()); //$NON-NLS-1$
        dockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/mqtt.png"))); 
        dockable.setCloseable(false);
        dockable.setExternalizable(false);
        dockable.setMinimizable(false);
        dockable.setMaximizable(false);
        
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
        	scrollPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else
        {
        	scrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }

        dockable.add(scrollPane);
        return dockable;
    }
    
    private void createTopicDockable(String id, String text) 
    {
        // Built without a factory; its only content is the monitor panel.
        topicDockable = new DefaultMultipleCDockable((MultipleCDockableFactory)null );
    	topicDockable.getColors().setColor("myTop",    com.calvovia.mmes.broker2.AppConstants.COLOR_LIGHT_GREEN.brighter()); //$NON-NLS-1$
    	topicDockable.getColors().setColor("myBottom", com.calvovia.mmes.broker2.AppConstants.COLOR_LIGHT_GREEN.darker()); //$NON-NLS-1$
        topicDockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/listtopic.png"))); //$NON-NLS-N$
        topicDockable.setTitleText(text);
        topicDockable.setCloseable(false);
        topicDockable.setExternalizable(false);
        topicDockable.setRemoveOnClose(true);
        topicDockable.setMinimizable(false);
        topicDockable.setMaximizable(false);

        topicDockable.add(createMonitorPanel());

        workingArea.show(topicDockable);
    }
    
    private JPanel createMonitorPanel()
    {
		LC lc = new LC();
		AC cols = new AC();
		AC rows = new AC();
	   	JPanel panel = new JPanel( new MigLayout(lc, cols, rows) ); 
		panel.setBorder(BorderFactory.createTitledBorder(" " + messages.getString("menu.brkrstatusmonitor") + " ")); //$NON-NLS-1$
		Dimension dim  = new Dimension();
		Dimension dim2 = new Dimension();
    	// The Go button is 90 pixels wide when user.language is en or en_US, and 100 otherwise.
    	if ("en".equals(System.getProperty("user.language")) ||   //$NON-NLS-1$ //$NON-NLS-2$
    		"en_US".equals(System.getProperty("user.language")))  //$NON-NLS-1$ //$NON-NLS-2$
    	{
    		dim.setSize(90, 28);
    		dim2.setSize(100, 25);
    	}
    	else
    	{
    		dim.setSize(100, 28);
    		dim2.setSize(150, 25);
    	}
        

		JLabel label = new JLabel(messages.getString("dialog.startmonitoring") + ": "); //$NON-NLS-N$

	    goButton = new JButton(messages.getString("button.go")); //$NON-NLS-N$
	    goButton.setToolTipText(messages.getString("button.go")); //$NON-NLS-N$
	    // The dialog itself handles the click; actionPerformed matches goButton by identity before
	    // any command string is checked.
	    goButton.addActionListener(this);
	    goButton.setPreferredSize(dim);
	    goButton.setMinimumSize(dim);
	    
	    goButton.setIcon(new ImageIcon(AppResources.class.getResource("images/16/system-restart.png"))); //$NON-NLS-N$
	    goButton.setVerticalTextPosition(SwingConstants.CENTER);
	    goButton.setHorizontalTextPosition(SwingConstants.LEFT);

        panel.add(label);
        // In MigLayout, "skip 5" leaves five empty cells between the label and the button, and
        // "wrap" ends the row.
        panel.add(goButton, "skip 5, wrap"); //$NON-NLS-N$

        // One key listener serves both the dialog and the Go button: Escape closes the dialog, and
        // Enter on the Go button starts monitoring.
        BrokerStatusKeyListener listener = new BrokerStatusKeyListener(this);

        addKeyListener(listener);
        goButton.addKeyListener(listener);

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
     * Returns the selected profile
     * @return  the selected profile  
     */
    public com.calvovia.mmes.broker2.BrokerProfile getSelectedProfile()
    {
        return selectedProfile;
    }

    /**
     * Register a listener with the dialog GO button
     * @param  al   a listener
     */
    public void setSelectionListener(ActionListener al)
    {
        selectionListener = al;
    }
    
    /**
     * Returns true only when a stored license key is present and the checker answers 'G' for it.
     * Otherwise it runs verify, and a failed verify closes the debug log and exits the process, so
     * a false result means verify passed.
     */
    private boolean checkLicense()
    {
    	boolean status = false;
    	
        //
        // Check license
        // 
        com.calvovia.common.license.LicenseChecker lChecker = new com.calvovia.common.license.LicenseChecker();
        com.calvovia.common.license.LicenseConfig lc = new com.calvovia.common.license.LicenseConfig(com.calvovia.mmes.MMES.class);
        if (!"".equals(lc.getLicenseKey())) //$NON-NLS-N$
        {
        	if ('G' == lChecker.checkLicenseKey("MMES", lc.getLicenseKey(), lc.getLicenseId(), com.calvovia.common.license.MachineId.getId(), com.calvovia.common.license.LicenseKeyStore.getKey()))
            {
            	return true;
            }
        }
        
        if (!lChecker.verify("MMES", com.calvovia.common.license.MachineId.getId(), com.calvovia.common.license.LicenseKeyStore.getKey(), com.calvovia.mmes.MMES.class))
        {
            com.calvovia.common.gui.util.DebugLog.close();
            System.exit(0);
        }
    	
	    return status;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
		Object            source = ae.getSource();
		String            actionCommand = ae.getActionCommand();

        // For toolbar buttons the command is read from the button itself rather than from the
        // event.
        if ( source instanceof ToolbarButton ) 
        {
			actionCommand = ((ToolbarButton)source).getActionCommand();
        }
		
		// goButton is tested by identity first, because it has no explicit action command and its
		// event carries the button text.
		if (source == goButton)
		{
			startMonitoring();
		}
        else if (actionCommand.equals("CloseCmd")) //$NON-NLS-1$
        {
            closeDialog();
        }
        else if (actionCommand.equals("AddGroup")) //$NON-NLS-1$
        {
            // The input dialog receives a NewGroupAction that validates and stores the name;
            // keeping the dialog in groupNameDialog lets that action read the result.
            groupNameDialog = new com.calvovia.common.gui.dialog.InputDialog(this, 
            		messages.getString("popup.newgroupnamequestion"), //$NON-NLS-1$
            		messages.getString("popup.newgroupnametitle"), //$NON-NLS-1$
            		3, 
            		null, 
            		null,
            		new NewGroupAction(this));
        }
        else if (actionCommand.equals("AddQMgr")) //$NON-NLS-1$
        {
             brokerList.chooseGroupForNewBroker(true);
        }
        else if (actionCommand.equals("RebuildBrkrDock")) //$NON-NLS-1$
        {
            // After the rebuild, the monitor panel is brought forward again.
            rebuildBrokerDock();

            if (topicDockable != null)
            {
            	topicDockable.toFront();
            }
        }
        else if (actionCommand.equals("Help")) //$NON-NLS-N$
        {
            try 
            {
	            com.calvovia.common.gui.util.BrowserLauncher.open(System.getProperty("Calvovia.User.Guide")); 
			}
            catch (Exception e) 
            {
            	e.printStackTrace();
                new com.calvovia.common.gui.dialog.MessageDialog(this, 
                		e.getLocalizedMessage(), 
                		messages.getString("popup.error"),
            		    JOptionPane.ERROR_MESSAGE, null); //$NON-NLS-N$
			}
        }
        else
        {
            // Unknown commands are only logged.
            com.calvovia.common.gui.util.DebugLog.log("actionCmd=" + actionCommand); //$NON-NLS-N$
        }
	}

	/**
	 * Builds a fresh broker group panel from the current database and dock width, and swaps it
	 * into the existing scroll pane, so the dock itself is kept. Orientation is applied again
	 * because the new panel has none set.
	 */
	private void rebuildBrokerDock() 
	{
        int width = computeTableWidth();
        com.calvovia.common.gui.util.DebugLog.log("handleRebuildBrkrDock() width=" + width); //$NON-NLS-N$
        brokerList = new com.calvovia.mmes.brokergroup.BrokerGroupPanel(database, parentWindow, false, null, 
        		computeTableWidth(), messages); 
        brokerList.selectStoredGroup();
        scrollPane.setViewportView(brokerList);
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
        	scrollPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else
        {
        	scrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
        // revalidate and repaint make the swapped view lay out and paint at once.
        scrollPane.revalidate();
        scrollPane.repaint();
	}

	/**
	 * Package-visible so BrokerStatusKeyListener can call it on Enter.
	 */
	final void startMonitoring()
	{
        // A broker profile must be selected
        if (!brokerList.hasSelection())
        {  	
            new com.calvovia.common.gui.dialog.MessageDialog(this, 
            		messages.getString("popup.selectbrokerprofile"),  //$NON-NLS-1$
            		messages.getString("popup.warning"), 
            		JOptionPane.INFORMATION_MESSAGE, null); //$NON-NLS-N$
        }
        else if (!isInputValid())
        {
            new com.calvovia.common.gui.dialog.MessageDialog(this, 
            		messages.getString("popup.invalidnumber"),  //$NON-NLS-1$ //$NON-NLS-N$
            		messages.getString("popup.error"), 
            		JOptionPane.ERROR_MESSAGE, null); //$NON-NLS-N$
        }
        else 
        {
            // The profile is captured and saved before closeDialog closes the database, and the
            // listener runs only after the dialog is hidden, so it can read getSelectedProfile
            // from the event source.
            selectedProfile = brokerList.getSelectedProfile();
            saveSelection();
        
            closeDialog();
            
            // The event's source is this dialog, and its command is the fixed string
            // "BrkrTopicMaskDialog".
            if (selectionListener != null)
            {
                // create our own AWT ActionEvent
                selectionListener.actionPerformed(new ActionEvent(this,
                                                                  ActionEvent.ACTION_PERFORMED, 
                                                                  "BrkrTopicMaskDialog")); //$NON-NLS-N$
            }       
        }
	}

    /**
     * Validates the input; there is nothing to check at present.
     * @return always true
     */
    private boolean isInputValid() 
    {
		return true;
    }

    /**
     * Save the current selection/entry for a return visit to the dialog
     */
    private void saveSelection()
    {
        // Nothing is saved when no profile was selected; otherwise the profile name and the title
        // of the selected group's fold panel are stored for the next visit.
        if (selectedProfile != null) 
        {
            monitorSettings.setLastAccessedBrokerProfile(selectedProfile.name);
            monitorSettings.setLastAccessedFoldPanel(brokerList.getSelectedGroup().getFoldPanel().getTitle());
        }
    }

    /**
     * Shared by the Close command, Escape, window closing and Go; it hides the dialog rather than
     * disposing of it.
     */
    final void closeDialog()
    {
	    // Undoes the setEnabled(false) from the constructor and refresh.
	    getOwner().setEnabled(true);
	    setVisible(false);
	    if (database != null)
	    {
	    	database.closeDatabase();
	    }
	}
}
