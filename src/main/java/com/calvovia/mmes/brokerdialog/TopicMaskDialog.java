/*
 * Shows a modeless Swing dialog where the user picks an MQTT broker profile from a docked group
 * tree and enters a topic, data type and optional tag name to monitor. The constructor opens the
 * broker database, builds the menu bar, then the docking layout (toolbar, broker tree dockable,
 * topic panel dockable) and applies license-based limits. It disables the owner frame until
 * closeDialog re-enables it. Menu items, toolbar buttons and widgets all report to
 * actionPerformed, which dispatches on the event source or action command. On a valid submit,
 * topic history and the last profile go to ClientSettings, the dialog closes and the registered
 * listener receives "BrokerTopicMaskDialog" so it can read the getters.
 */
package com.calvovia.mmes.brokerdialog;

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
import bibliothek.gui.dock.toolbar.CToolbarArea;
import bibliothek.gui.dock.toolbar.CToolbarContentArea;
import bibliothek.gui.dock.toolbar.location.CToolbarAreaLocation;

import com.calvovia.AppResources;
import com.calvovia.common.license.LicenseChecker;
import com.calvovia.common.license.MachineId;
import com.calvovia.common.license.LicenseKeyStore;
import com.calvovia.common.gui.dialog.InputDialog;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.license.LicenseConfig;
import com.calvovia.common.gui.docking.ToolbarButton;
import com.calvovia.common.gui.docking.ToolbarItems;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.components.QosComboBox;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.brokergroup.BrokerGroupPanel;
import com.calvovia.mmes.brokergroup.NewGroupAction;
import com.calvovia.mmes.prefs.ClientSettings;
import com.calvovia.mmes.prefs.RecentHistory;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class TopicMaskDialog extends JDialog implements ActionListener
{
	private DockFrame mainFrame = null;
    private ActionListener actionListener;
    private CControl dockControl = null;
	private CWorkingArea workingArea = null;
    private CGrid grid = null;
    private DefaultSingleCDockable brokerDockable = null;
	private DefaultMultipleCDockable topicDockable = null;
	private JScrollPane scrollPane;
	private BrokerGroupPanel brokerTree;
	/**
	 * Package-private so FocusTopicComboTask can focus it; created in createTopicPanel and then
	 * filled by loadTopicHistory.
	 */
	JComboBox topicCombo;
	private JComboBox dataTypeCombo;
	private JTextField tagNameField;
	JButton goButton;
	private JMenuItem addGroupMenuItem;
	private JMenuItem addBrokerMenuItem;
	private JMenuItem helpMenuItem;
	private CButton addGroupButton;
	private CButton addBrokerButton;
	private CButton refreshButton;
	private CButton helpButton;
	private BrokerProfile selectedProfile;
    private ClientSettings settings;
    private BrokerDatabase configStore = null;
	/**
	 * Written by initDocking from checkLicense; checkLicense itself returns true only after a
	 * successful online check.
	 */
	private boolean licensed;
	/**
	 * Set when the database reports a longest broker name over 26, which widens the dialog from
	 * 750 to 825 and the broker column from 30% to 37%.
	 */
	private boolean wideLayout = false;
	private InputDialog statusHolder;
	/**
	 * Fallback percentage in getBrokerPanelWidth while the broker dockable has no location; it
	 * stays 30 even in the wide layout.
	 */
	private int leftPercent  = 30;;
	private int rightPercent = 70;
	private ResourceBundle bundle;

	/**
	 * Setup order matters: the database and wideLayout must be ready before setSize and
	 * initDocking, and the menu items and toolbar buttons must exist before the license limits
	 * disable them.
	 */
	public TopicMaskDialog(ResourceBundle b, DockFrame frame, String theTitle)
    {
        // The false flag makes the dialog modeless; the owner is instead blocked explicitly with
        // setEnabled(false) further down.
        super(frame, theTitle, false);
        bundle = b;
        mainFrame = frame;
        // Replaces the title passed to super with the localized one from the bundle.
        setTitle(bundle.getString("dialog.topicdatatomonitortitle"));
        settings = new ClientSettings();
        // On a driver or SQL failure the error is logged and shown, but construction continues
        // with whatever configStore holds.
        try
        {
			configStore = new BrokerDatabase();
			configStore.openDatabase();
			if (configStore.getLongestBrokerNameLength() > 26)
			{
				wideLayout = true;
			}
		}
        catch (ClassNotFoundException e)
        {
			e.printStackTrace();
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(mainFrame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
        catch (SQLException e)
        {
			e.printStackTrace();
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(mainFrame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
        // Sizing happens before initDocking because getBrokerPanelWidth reads the dialog width,
        // e.g. 825*30/100-70 = 177 pixels in the wide layout.
        if (wideLayout)
        {
        	setSize(825, 575);
        }
        else
        {
        	setSize(750, 575);
        }
        getContentPane().setLayout(new BorderLayout());
        buildMenuBar();
        initDocking();
        addWindowListener(new DialogCloseListener(this));
		// Unlicensed use allows one group with one broker: once any group exists adding groups is
		// disabled, and once the first group holds a broker adding brokers is too.
		if (this.checkLicense() == false && brokerTree.groupCount() >= 1 )
		{
			addGroupMenuItem.setEnabled(false);
			addGroupButton.setEnabled(false);
			String[] topics = brokerTree.getGroupNames();
			if (topics.length > 0 )
			{
		        int count = configStore.countBrokersInGroup(topics[0]);
		        if (count >= 1)
		        {
					addBrokerMenuItem.setEnabled(false);
					addBrokerButton.setEnabled(false);
		        }
			}
		}
		// Blocks the owner while this modeless dialog is open; each close path goes through
		// closeDialog, which re-enables it.
		getOwner().setEnabled(false);
        if (frame != null)
        {
			setLocationRelativeTo(frame);
        }
		// Mirrors the default locale's text direction on every child created so far.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
	        applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
	        applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
    } // end of TopicMaskDialog ctor --------------------------------------------------------------------------------------

	/**
	 * Repeats the constructor's settings, database and license steps so a hidden dialog can be
	 * reused; it disables the owner again, so the caller is expected to show the dialog
	 * afterwards.
	 */
	public void reloadSettings()
	{
        settings = new ClientSettings();
        try
        {
			configStore = new BrokerDatabase();
			configStore.openDatabase();
			if (configStore.getLongestBrokerNameLength() > 26)
			{
				wideLayout = true;
			}
		}
        catch (ClassNotFoundException e)
        {
			e.printStackTrace();
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(mainFrame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
        catch (SQLException e)
        {
			e.printStackTrace();
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(mainFrame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		if (this.checkLicense() == false && brokerTree.groupCount() >= 1 )
		{
			addGroupMenuItem.setEnabled(false);
			addGroupButton.setEnabled(false);
			
			String[] topics = brokerTree.getGroupNames();
			if (topics.length > 0 )
			{
		        int count = configStore.countBrokersInGroup(topics[0]);
		        if (count >= 1)
		        {
					addBrokerMenuItem.setEnabled(false);
					addBrokerButton.setEnabled(false);
		        }
			}
		}
		getOwner().setEnabled(false);
        if (mainFrame != null)
        {
			setLocationRelativeTo(mainFrame);
        }
	}
	// end of reloadSettings() -----------------------------------------------------------------------------
	
	private int getBrokerPanelWidth()
	{
		// Computes the broker tree width from the dialog width and the broker column's share,
		// minus 70 pixels, e.g. 750 wide at 30% gives 225-70 = 155.
		int width = (int)getSize().getWidth();

        int percent = leftPercent; // start at default
        // During initDocking this runs before brokerDockable is assigned, so the first tree always
        // uses leftPercent; later calls from rebuildBrokerPanel read the dockable's actual split
        // location.
        if (brokerDockable != null)
        {
	        int count = dockControl.getCDockableCount();
	        for (int index=0;index<count;index++)
	        {
	            CDockable cDockable = dockControl.getCDockable(index);
	            CLocation location = cDockable.getBaseLocation();
	            if (location != null)
	            {
	            	if (brokerDockable != null)
	            	{
		            	if (cDockable.equals(brokerDockable))
		            	{
			            	percent = getLocationPercent(location);
		            	}
	            	}
	            }
	        }
        }
        return (width * percent / 100) - 70;
	}

	/**
	 * Multiplies 100 by the size fraction of every LEFT or RIGHT node on the dockable's split
	 * path, ignoring other directions, e.g. LEFT 0.5 then RIGHT 0.6 gives 30; a non-split location
	 * yields 100.
	 */
	private int getLocationPercent(CLocation location)
	{
        double result = 100.0;
        DockableProperty property = location.findProperty();
        if (property instanceof SplitDockPathProperty)
        {
            SplitDockPathProperty path = (SplitDockPathProperty)property;
            for (SplitDockPathProperty.Node node : path)
            {
            	SplitDockPathProperty.Location side = node.getLocation();
            	switch (side)
            	{
            	case LEFT:  result *= node.getSize(); break;
            	case RIGHT: result *= node.getSize(); break;
            	default: 
            		break;
            	}
            }
        }
        // The cast truncates, so 29.9 becomes 29.
        return (int)result;
	}

	/**
	 * Each item's action command matches a toolbar button's, so menu and toolbar share the same
	 * branches in actionPerformed.
	 */
	private void buildMenuBar()
	{
		JMenu menu = null;

		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		// build first menu
		menu = new JMenu(bundle.getString("menu.file"));
		menuBar.add(menu);
		JMenu helpMenu = new JMenu(bundle.getString("menu.help"));
		menuBar.add(helpMenu);

		// Group and broker items are kept in fields so the license limits can disable them later.
		addGroupMenuItem = MenuItemFactory.createMenuItem(bundle.getString("menu.addgroup") + "...", "images/16/application-cascade.png", this, "AddGroup", 0, 0, true);
		menu.add(addGroupMenuItem);
		menu.addSeparator();
		addBrokerMenuItem = MenuItemFactory.createMenuItem(bundle.getString("menu.addbrkr") + "...", "images/16/chart-organisation-add.png", this, "AddQMgr", 0, 0, true);
		menu.add(addBrokerMenuItem);
		menu.addSeparator();
		menu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.refreshbrkrdock"), "images/16/synchronize.png", this, "RebuildBrkrDock", 0, 0, true));
		menu.addSeparator();
		menu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.close"), "images/16/exit.gif", this, "CloseCmd", 0, 0, true));

        helpMenuItem = MenuItemFactory.createMenuItem(bundle.getString("menu.help") + "...", "images/16/help.gif", this, "Help", 0, 0, true);
        // F1 opens the user guide through the same "Help" command as the menu item.
        helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		helpMenu.add(helpMenuItem);
	} // end of buildMenuBar() --------------------------------------------------------------------------------------------

	/**
	 * Places four buttons with separators between them on one toolbar whose side comes from the
	 * stored toolbar position.
	 */
	private void addToolbarButtons(CControl control, CToolbarContentArea area)
	{
		int      y = 0;
		CToolbarAreaLocation areaLocation;
        AppSettings appSettings = new AppSettings(MMES.class);
		// Positions 0 to 3 select north, east, south and west; any other value falls back to
		// north.
		if (appSettings.getToolbarPosition() == 0)
		{
			CToolbarArea toolBarArea = area.getNorthToolbar();
			areaLocation = toolBarArea.getStationLocation(); 
		}
		else if (appSettings.getToolbarPosition() == 1)
		{
			CToolbarArea toolBarArea = area.getEastToolbar();
			areaLocation = toolBarArea.getStationLocation(); 
		}
		else if (appSettings.getToolbarPosition() == 2)
		{
			CToolbarArea toolBarArea = area.getSouthToolbar();
			areaLocation = toolBarArea.getStationLocation(); 
		}
		else if (appSettings.getToolbarPosition() == 3)
		{
			CToolbarArea toolBarArea = area.getWestToolbar();
			areaLocation = toolBarArea.getStationLocation(); 
		}
		else // default position
		{
			CToolbarArea toolBarArea = area.getNorthToolbar();
			areaLocation = toolBarArea.getStationLocation(); 
		}
	
		addGroupButton = new ToolbarButton(bundle.getString("menu.addgroup"), 
				                           new ImageIcon(AppResources.class.getResource("images/24/application-cascade.png")), 
				                           "AddGroup", Boolean.valueOf(true), this);
		addBrokerButton = new ToolbarButton(bundle.getString("menu.addbrkr"), 
				                            new ImageIcon(AppResources.class.getResource("images/24/chart-organisation-add.png")), 
				                            "AddQMgr", Boolean.valueOf(true), this);	            
		refreshButton = new ToolbarButton(bundle.getString("menu.refreshbrkrdock"), 
                                          new ImageIcon(AppResources.class.getResource("images/24/synchronize.png")), 
                                          "RebuildBrkrDock", Boolean.valueOf(true), this);
		helpButton = new ToolbarButton(bundle.getString("menu.help"), 
                                       new ImageIcon(AppResources.class.getResource("images/24/help.png")), 
                                       "Help", Boolean.valueOf(true), this);
	
		// Java evaluates arguments left to right, so item(y++) gets the current index and the next
		// argument already sees the increment, e.g. item(0) with 1, then item(1) with 2.
		ToolbarItems.addButton(control, areaLocation.group(0).toolbar(0, 0).item(y++), y, addGroupButton);	
		ToolbarItems.addSeparator(control, areaLocation.group(0).toolbar(0, 0).item(y++), y);	
		ToolbarItems.addButton(control, areaLocation.group(0).toolbar(0, 0).item(y++), y, addBrokerButton);	
		ToolbarItems.addSeparator(control, areaLocation.group(0).toolbar(0, 0).item(y++), y);	
		ToolbarItems.addButton(control, areaLocation.group(0).toolbar(0, 0).item(y++), y, refreshButton);
		ToolbarItems.addSeparator(control, areaLocation.group(0).toolbar(0, 0).item(y++), y);	
		ToolbarItems.addButton(control, areaLocation.group(0).toolbar(0, 0).item(y++), y, helpButton);
	}
	
	/**
	 * Builds the docking control, toolbar, broker tree and topic panel; it must follow
	 * buildMenuBar and the database opening, and brokerTree is only valid after it returns.
	 */
	private void initDocking()
	{
		// these % are for left-to-right
		int brokerPercent = 30;
		int workPercent = 70;
		                                                                                         
        dockControl = new CControl();
		
        dockControl.setTheme("eclipse");
        
        CToolbarContentArea contentArea = new CToolbarContentArea(dockControl, "base" );
        dockControl.addStationContainer( contentArea );
        add(contentArea);

		workingArea = dockControl.createWorkingArea("work");
        grid = new CGrid(dockControl);
        
		// Widens the broker column so long broker names fit, with the work area shrinking to keep
		// the total at 100.
		if (wideLayout)
		{
			brokerPercent = 37;
			workPercent = 63;
		}
        
		addToolbarButtons(dockControl, contentArea);

        brokerDockable = createBrokerDockable("brkrs", bundle.getString("dialog.mqttbrokers"));

        // Grid coordinates are percentages; in right-to-left locales the broker column sits at x =
        // workPercent, e.g. 70 to 100, and the work area starts at 0.
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
            grid.add( 0, 0, brokerPercent, 100, brokerDockable);
			grid.add( brokerPercent, 0, workPercent, 100, workingArea);
        }
        else
		{
            grid.add(workPercent, 0, brokerPercent, 100, brokerDockable);
			grid.add( 0, 0, workPercent, 100, workingArea);
		}
		contentArea.getCenterArea().deploy(grid);

		// The working area created above must exist before the topic dockable can be shown in it.
		addTopicDockable("openTopic", bundle.getString("dialog.topicdatatomonitortitle"));
		if (brokerDockable != null)
			brokerDockable.toFront();
		// Bringing the topic dockable forward last leaves it as the active one.
		if (topicDockable != null)
			topicDockable.toFront();
		brokerTree.selectStoredGroup();

		// Deferred with invokeLater so the focus request runs after the current event work, when
		// the combo box can take focus.
		SwingUtilities.invokeLater(new FocusTopicComboTask(this));
		
		if (checkLicense())
		{
			this.licensed = true;
		}
		else
		{
			this.licensed = false;
		}
	} // end of initDocking() -------------------------------------------------------------------

	/**
	 * As a side effect assigns brokerTree and scrollPane, which initDocking, the constructor and
	 * rebuildBrokerPanel rely on.
	 */
	private DefaultSingleCDockable createBrokerDockable(String ID, String title)
	{
        // Reads configStore, so the database must already be open; the width comes from
        // getBrokerPanelWidth with the default percentage.
        brokerTree = new BrokerGroupPanel(configStore, mainFrame, false, null, this.getBrokerPanelWidth(), bundle);
        scrollPane = new JScrollPane(brokerTree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        DefaultSingleCDockable brokerTreeDockable = new DefaultSingleCDockable(ID, title);
		brokerTreeDockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/mqtt.png")));
		// The broker panel cannot be closed, detached, minimized or maximized, keeping the
		// two-column layout fixed.
		brokerTreeDockable.setCloseable(false);
		brokerTreeDockable.setExternalizable(false);
		brokerTreeDockable.setMinimizable(false);
		brokerTreeDockable.setMaximizable(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
			scrollPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else
		{
			scrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
        brokerTreeDockable.add( scrollPane );
        return brokerTreeDockable;
	} // end of createBrokerDockable() --------------------------------------------------------------------

	/**
	 * Wraps the topic panel in a dockable and shows it in workingArea, so workingArea must be
	 * created first.
	 */
	private void addTopicDockable(String ID, String title)
	{
		topicDockable = new DefaultMultipleCDockable(null, new CAction[0]);
		topicDockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/listtopic.png")));
		topicDockable.setTitleText(title);
		topicDockable.setCloseable(false);
		topicDockable.setExternalizable(false);
		topicDockable.setRemoveOnClose(true);
		topicDockable.setMinimizable(false);
		topicDockable.setMaximizable(false);
		topicDockable.add(createTopicPanel());
		workingArea.show(topicDockable);
	}
	
	/**
	 * Lays out the topic combo, data type combo, tag name field and Go button in nested MigLayout
	 * panels.
	 */
	private JPanel createTopicPanel()
	{
		boolean isMac = System.getProperty("os.name").toLowerCase().startsWith("mac");
		
		LC lc1 = new LC();
		AC ac1 = new AC();
		AC ac2 = new AC();
		JPanel panel1 = new JPanel(new MigLayout(lc1, ac1, ac2));
		
		JButton btn = new JButton();
		// The Go button width is the label's text width plus 55, at least 90, e.g. text width 20
		// gives 75, raised to 90.
		int w = TextWidthCalculator.getTextWidth(bundle.getString("button.go"), btn);
		w += 55;
		if (w < 90)
		{
			w = 90;
		}
		Dimension d = new Dimension(w, 25);
		
		LC lc2 = new LC();
		lc2 = new LC().insets("5");
		// Mac systems get tighter 2-pixel insets instead of 5.
		if (isMac)
		{
			lc2 = new LC().insets("2");
		}
		JPanel panel2 = new JPanel(new MigLayout(lc2, ac1, ac2));
		
		TitledBorder border = BorderFactory.createTitledBorder(" " + bundle.getString("dialog.topicdatatomonitortitle") + " ");
		panel2.setBorder(border);
		JLabel label = new JLabel(bundle.getString("dialog.topicstring") + ": ");
		panel2.add(label, "wrap");
		topicCombo = new JComboBox();
		// Called before the listener is added, so items added while loading history never reach
		// actionPerformed.
		this.loadTopicHistory();
		topicCombo.addActionListener(this);
		// Overrides the 200-pixel preferred width that loadTopicHistory sets.
		topicCombo.setPreferredSize(new Dimension(275, 25));
		panel2.add(topicCombo, "span 2, wrap");
		panel1.add(panel2, "span 4, wrap");
		
		JPanel panel3 = new JPanel(new MigLayout(lc2, ac1, ac2));
		
		border = BorderFactory.createTitledBorder(" " + bundle.getString("lbl.typeofmessagedata") + " ");
		panel3.setBorder(border);
		// Option order defines getDataType: 0 raw, 1 XML, 2 JSON; actionPerformed enables the tag
		// name field only for indexes above 0.
		dataTypeCombo = new QosComboBox(new String[] { bundle.getString("cb.data.raw"),
                                                       bundle.getString("cb.data.xml"),
                                                       bundle.getString("cb.data.json") }, this, 0);
		dataTypeCombo.setPreferredSize(new Dimension(60, 25));
		panel3.add(dataTypeCombo, "span 4, wrap");
		
		JLabel label2 = new JLabel(bundle.getString("lbl.fieldtagname") + ":");
		panel3.add(label2, "span 2");
		tagNameField = new JTextField(20);
		// Starts disabled to match the rule applied for index 0 in actionPerformed.
		tagNameField.setEnabled(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			tagNameField.setHorizontalAlignment(SwingConstants.LEFT);
		}
		else
		{
			tagNameField.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		panel3.add(tagNameField, "span 2, wrap");
		panel1.add(panel3, "span 4, wrap");

		goButton = new JButton(bundle.getString("button.go"));
		goButton.setToolTipText(bundle.getString("button.go"));
		goButton.addActionListener(this);
		goButton.setPreferredSize(d);
		goButton.setIcon(new ImageIcon(AppResources.class.getResource("images/16/system-restart.png")));
		goButton.setVerticalTextPosition(SwingConstants.CENTER);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
			goButton.setHorizontalTextPosition(SwingConstants.LEFT);
        }
        else
		{
			goButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		}

		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			panel1.add(goButton, "span 4, align right, wrap para");
		}
		else
		{
			panel1.add(goButton, "span 4, align left, wrap para");
		}
		
		// Now add the escape key listener
		EscapeKeyListener key = new EscapeKeyListener(this);
		// One listener instance is registered on the dialog, the topic combo and the Go button.
		this.addKeyListener(key);
		goButton.addKeyListener(key);
		topicCombo.addKeyListener(key);
		
		// Applied last so the direction reaches every nested panel and component added above.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
			panel1.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else
		{
			panel1.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		return panel1;
	} // end of createTopicPanel() -------------------------------------------------------------------------------

	/**
	 * Null until submitTopic has accepted a topic with a selected broker.
	 */
	public BrokerProfile getSelectedProfile()
	{
		return selectedProfile;
	}

	public String getSelectedTopic()
	{
		return (String)this.topicCombo.getSelectedItem();
	}

	/**
	 * Index into the raw, XML and JSON options created in createTopicPanel.
	 */
	public int getDataType()
	{
		return this.dataTypeCombo.getSelectedIndex();
	}

	public String getTagName()
	{
		return this.tagNameField.getText().trim();
	}

	/**
	 * Holds one listener; a later call replaces it. submitTopic notifies it after the dialog has
	 * closed.
	 */
	public void setActionListener(ActionListener listener)
	{
        actionListener = listener;
	}
	
	/**
	 * Returns true only when a non-empty stored key passes the online check with status 'G';
	 * otherwise the local check runs and the result stays false.
	 */
	private boolean checkLicense() 
	{
		boolean result = false;
		LicenseChecker check = new LicenseChecker();
		LicenseConfig license = new LicenseConfig(MMES.class);
		
		// check for online license
		if ("".equals(license.getLicenseKey()) == false)
		{
			char status = check.checkOnlineLicense("MMES",
					                license.getLicenseKey(), 
					                license.getLicenseUser(),
					                MachineId.getMachineId(),
					                LicenseKeyStore.getKey());
			if ('G' == status)
			{
				return true;
			}
		}
			
		// a valid local license still reports false; only an invalid one ends the program
		if (check.checkLocalLicense("MMES",
				           MachineId.getMachineId(),
				           LicenseKeyStore.getKey(),
				           MMES.class) == false)
		{
			DebugLog.close();
			System.exit(0);
		}
	    return result;
	}
	
	private void loadTopicHistory()
    {
        // Font name and size come from system properties; a size that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        Font f = new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name"), 
        		          Font.PLAIN, 
        		          Integer.valueOf(System.getProperty("Calvovia.Font.Fixed.Width.Size")).intValue());
		topicCombo.setFont(f);
		topicCombo.setPreferredSize(new Dimension(200, 24));
		topicCombo.setEditable(true);
        // History is stored per broker profile, so topics come from the last accessed profile, and
        // nothing loads while that name is empty.
        String source = settings.getLastAccessedBrokerProfile();
        if ("".equals(source) == false)
		{
	    	RecentHistory history = new RecentHistory(source);
			ConnectionEntry[] entries = history.getRecentTopics();
			// Reads the first 10 recent entries, skipping null slots.
			for (int i=0; i<10; i++)
			{
				if (entries[i] != null)
				{
					topicCombo.addItem(entries[i].getName());
				}
			}
		}
    }
	
	/**
	 * Dispatches first by source for the data type combo and Go button, then by action command for
	 * menu and toolbar actions; the topic combo's own events fall through to the debug log.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		Object eventSource = event.getSource();
		String actionCmd = event.getActionCommand();
		
		// Toolbar button events are routed by the button's own action command rather than the
		// event's.
		if (eventSource instanceof ToolbarButton)
		{
			actionCmd = ((ToolbarButton)eventSource).getActionCommand();
		}

		// Tested before the command checks so data type changes never reach the command branches.
		if (eventSource == dataTypeCombo)
		{
			int selected = dataTypeCombo.getSelectedIndex();
			if (selected == 0)
			{
				tagNameField.setEnabled(false);
			}
			else
			{
				tagNameField.setEnabled(true);
			}
		}
		else if (eventSource == goButton)
		{
			// The user can also trigger submitTopic directly since it is package-visible.
			this.submitTopic();
		}
		else if (actionCmd.equals( "CloseCmd" ))
		{
			closeDialog();
		}
		else if (actionCmd.equals( "AddGroup" ))
		{
			new NewGroupAction(configStore, brokerTree, bundle, mainFrame).showNewGroupDialog();
		}
		else if (actionCmd.equals( "AddQMgr" ))
		{
			brokerTree.chooseGroupForNewBroker(true);
		}
		else if (actionCmd.equals( "RebuildBrkrDock" ))
		{
			this.rebuildBrokerPanel();
			if (topicDockable != null)
				topicDockable.toFront();
		}
		else if (actionCmd.equals( "Help" ))
		{
			try
			{
				BrowserLauncher.openUrl(System.getProperty("Calvovia.User.Guide"));
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				new MessageDialog(this, e1.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
		else
		{
			// Unknown commands, such as the topic combo's "comboBoxChanged", are only logged.
			DebugLog.log("actionCmd=" + actionCmd);
		}
	}

	private void setDataTypeEnabled(boolean b)
	{
		this.dataTypeCombo.setEnabled(b);
	}
	
	/**
	 * Replaces the broker tree with a fresh panel read from the database and swaps it into the
	 * existing scroll pane, keeping the dockable itself.
	 */
	private void rebuildBrokerPanel()
	{
        int width = getBrokerPanelWidth();
        DebugLog.log("handleRebuildBrkrDock() width=" + width);
        // By now brokerDockable exists, so the width reflects the panel's current split share
        // rather than the default.
        brokerTree = new BrokerGroupPanel(configStore, mainFrame, false, null, this.getBrokerPanelWidth(), bundle);
    	brokerTree.selectStoredGroup();
    	// The old tree is simply dropped from the viewport; brokerTree now points to the new one.
    	scrollPane.setViewportView(brokerTree);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
			scrollPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else
		{
			scrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
        // Forces layout and painting of the swapped viewport contents.
        scrollPane.revalidate();
        scrollPane.repaint();
	}
	
	/**
	 * Requires a broker selection and a valid topic; it then saves history and the last profile,
	 * closes the dialog and notifies the listener, in that order.
	 */
	final void submitTopic()
	{
		// Without a selected broker an informational message is shown and nothing is saved or
		// closed.
		if (brokerTree.hasSelection() == false)
		{
			new MessageDialog(this, 
					bundle.getString("popup.selectbrokerprofile"),
					bundle.getString("popup.warning"), 
					JOptionPane.INFORMATION_MESSAGE, 
					null);
            return;
		}
		
		if (this.validateTopic())
		{
			// Captured before closing so getSelectedProfile has a value when the listener runs.
			selectedProfile = brokerTree.getSelectedProfile();
			String topic = (String)topicCombo.getSelectedItem();
			// Reloading restores the combo items after they are cleared.
			if ("".equals(topic) || topic == null)
			{
				topic = "#";
				topicCombo.removeAllItems();
				this.loadTopicHistory();
			}
			this.saveTopicHistory();
			this.saveLastProfile();
			// Closing comes before notification, so the listener sees a hidden dialog with an
			// enabled owner; the getters still read the live components.
			closeDialog();
			
			if (actionListener != null)
			{
	            // The command "BrokerTopicMaskDialog" identifies this dialog's submit to the
	            // listener.
	            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "BrokerTopicMaskDialog"));
			}
		}
	} // end of submitTopic() -----------------------------------------------------------------------------
	
	/**
	 * Rejects an empty topic and any topic containing '#', '+' or '*', each with its own error
	 * dialog.
	 */
	private boolean validateTopic()
	{
		boolean result = false;
		
		String value = (String)topicCombo.getSelectedItem();
		if ("".equals(value) || value == null)
		{
			new MessageDialog(this, bundle.getString("popup.specifytopicstring"), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			return false;
		}
		// Only single concrete topics pass, e.g. "plant/line1/temp" is accepted while
		// "plant/+/temp" is rejected.
		if (value.indexOf('#') != -1 || value.indexOf('+') != -1 || value.indexOf('*') != -1)
		{
			new MessageDialog(this, bundle.getString("popup.specifytopicstringwithoutwildcards"), 
					bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			return false;
		}
		result = true;
		return result;
	}
	
	/**
	 * Stores the selected profile name and its group title only when either differs from the
	 * stored values.
	 */
	private void saveLastProfile()
	{
		if (selectedProfile != null)
		{
			String val1 = brokerTree.getSelectedGroup().getHeader().getTitle();
			DebugLog.log("getLastAccessedBrokerProfile()=" + settings.getLastAccessedBrokerProfile());
			DebugLog.log("cpp.commProfileName=" + selectedProfile.name);
			DebugLog.log("getLastAccessFoldPanel()=" + settings.getLastAccessedFoldPanel());
			DebugLog.log("foldPanelName=" + val1);
			
			// Both the profile name and the group title must match for the stored values to count
			// as unchanged.
			if (selectedProfile.name.equals(settings.getLastAccessedBrokerProfile()) && val1.equals(settings.getLastAccessedFoldPanel()) )
			{
				// nothing changed
			}
			else
			{
				settings.setLastAccessedBrokerProfile(selectedProfile.name);
				settings.setLastAccessedFoldPanel(brokerTree.getSelectedGroup().getHeader().getTitle());

				// mainFrame is cast to ActionListener and sent "RebuildBrkrDock" so the main
				// window refreshes its broker dock.
				if (mainFrame != null)
				{
					((ActionListener) mainFrame).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "RebuildBrkrDock"));
				}
			}
		}
	}

	/**
	 * Builds an 11-slot array with the selected topic first, followed by distinct combo items, and
	 * stores it as the topic masks.
	 */
	private void saveTopicHistory()
	{
		int count = 11;
		String[] history = new String[count];
		
		int comboCount = topicCombo.getItemCount();
		if (comboCount > 11)
		{
			comboCount = 11;
		}
		// Slot 0 always holds the current selection, even if it also appears among the items.
		history[0] = (String)topicCombo.getSelectedItem();
		int index = 1;
		// Only the first 11 combo items are considered.
		for (int i=0;i<comboCount;i++)
		{
			String topic = (String)topicCombo.getItemAt(i);
			// Blank items and the lone "#" are never stored.
			if ("".equals(topic) || "#".equals(topic))
			{
				continue;
			}
			boolean bFound = false;
			// Duplicate check against earlier slots, e.g. selection "x/y" with items "#", "x/y"
			// stores just "x/y" and leaves the other slots null.
			for (int j=0;j<i;j++)
			{
				if (topic.equals(history[j]))
				{
					bFound = true;
					break;
				}						
			}			
			if (bFound == false)
			{
				history[index++] = topic;
			}
		}
		settings.setTopicMasks(history);
		
		// Also records the selected profile and group title in settings.
		if (selectedProfile != null)
		{
			settings.setLastAccessedBrokerProfile(selectedProfile.name);
			settings.setLastAccessedFoldPanel(brokerTree.getSelectedGroup().getHeader().getTitle());
		}
	}
	
	/**
	 * The single shutdown path used by the title-bar close, the Close command and submitTopic.
	 */
	final void closeDialog()
	{
		// Undoes the setEnabled(false) from the constructor or reloadSettings.
		getOwner().setEnabled(true);
		// Hides without disposing, so reloadSettings can reuse the dialog and the getters keep
		// working.
		setVisible(false);
		if (configStore != null)
		{
			configStore.closeDatabase();
		}
	}

} // end of TopicMaskDialog.java ---------------------------------------------------------------------------------------------
