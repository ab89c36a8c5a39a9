/*
 * Non-modal dialog where the user picks a broker from a grouped tree and types a topic mask, then
 * hands that choice to a listener. The constructor builds a menu bar and a docking layout with a
 * broker column beside a topic panel, mirrored for right-to-left locales, and disables the owner
 * window. When the license check fails, adding groups or brokers is limited. Menu items and
 * toolbar buttons send shared command strings to actionPerformed. Submitting fills selection and
 * brokerProfile, saves mask history and the last used broker, closes the dialog and sends
 * OPENTOPICDIALOG to the listener.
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
import bibliothek.gui.dock.layout.DockableProperty;
import bibliothek.gui.dock.station.split.SplitDockPathProperty;
import bibliothek.gui.dock.station.split.SplitDockPathProperty.Node;
import bibliothek.gui.dock.themes.color.TabColor;
import bibliothek.gui.dock.toolbar.CToolbarContentArea;
import bibliothek.gui.dock.toolbar.location.CToolbarAreaLocation;
import bibliothek.gui.dock.util.Priority;

import com.calvovia.AppResources;
import com.calvovia.common.license.LicenseChecker;
import com.calvovia.common.license.MachineId;
import com.calvovia.common.license.LicenseKeyStore;
import com.calvovia.common.gui.dialog.InputDialog;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.docking.TabColorScheme;
import com.calvovia.common.gui.docking.ToolbarButton;
import com.calvovia.common.gui.docking.ToolbarItems;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.license.LicenseConfig;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.brokergroup.BrokerGroupPanel;
import com.calvovia.mmes.prefs.ClientSettings;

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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class TopicSelectDialog extends JDialog implements ActionListener
{
    /**
     * Package-visible so AddGroupAction can parent its warnings here; saveLastAccessed also casts
     * it to ActionListener.
     */
    DockFrame parentFrame = null;
    private ActionListener actionListener;
    /**
     * Starts true and only the Close command clears it, so closing with the window button or
     * Escape still reports true.
     */
    private boolean confirmed = true;
    
    private CControl dockControl = null;
    private CWorkingArea workArea = null;
    private CGrid dockGrid = null;
    private DefaultSingleCDockable brokerDockable = null;
    private DefaultMultipleCDockable topicDockable = null;
    private JScrollPane treeScrollPane;
    
    /**
     * rebuildBrokerDock replaces this panel, and the helper classes read it through this field, so
     * they reach whichever panel is current.
     */
    BrokerGroupPanel topicTree;
    /**
     * Editable, so its selected item is whatever mask the user typed or picked.
     */
    JComboBox maskCombo;
    JButton goButton;
    
    private JMenuItem addGroupItem;
    private JMenuItem addBrokerItem;
    private JMenuItem helpItem;
    
    private CButton addGroupButton;
    private CButton addBrokerButton;
    private CButton refreshButton;
    private CButton helpButton;
    
    /**
     * Built anew on every submit attempt, even one that then fails validation; null before the
     * first attempt.
     */
    private ConnectionEntry selection;
    /**
     * Set only after a submit passes validation, from the broker selected in the tree.
     */
    private BrokerProfile brokerProfile;
    private ClientSettings settings;
    BrokerDatabase appConfig = null;
    
    private boolean licensed;
    /**
     * True when the longest broker name exceeds 26 characters; it widens the dialog and gives the
     * broker column a larger share.
     */
    private boolean wideLayout = false;

    /**
     * Replaced on each AddGroup command; AddGroupAction reads the user's result and text from this
     * field.
     */
    InputDialog addGroupPopup;

    /**
     * Percentages of the grid width for the broker column and the topic area; they sum to 100,
     * 30/70 by default or 37/63 in the wide layout.
     */
    private int leftPercent = 30;
    private int rightPercent = 70;

    ResourceBundle messages = null;
    
    /**
     * Constructs the dialog used to select a broker and a topic mask
     * 
     * @param bnapp the broker database
     * @param msgs the resource bundle with the localized texts
     * @param frame the parent Frame from which the dialog is displayed 
     * @param title the String to display in the dialog's title bar
     */
    public TopicSelectDialog (BrokerDatabase bnapp, ResourceBundle msgs, DockFrame frame, String title)
    {
        // Not modal; the owner is disabled further down instead, and closeDialog enables it again.
        super(frame, title, false);  /* not modal */
        
        this.appConfig = bnapp;
        this.messages = msgs;
        this.parentFrame = frame;
        // The title from the bundle replaces the title argument passed to super.
        this.setTitle(messages.getString("dialog.selecttopictreetitle"));
        settings = new ClientSettings();  
        
        // For example, a 27-character broker name makes the dialog 825 pixels wide instead of 750.
        if (bnapp.getLongestBrokerNameLength() > 26)
        {
	        wideLayout = true;
        }
        
        if (wideLayout)
        {
	        setSize(825, 575);
        }
        else
        {
	        setSize(750, 575);
        }
        
        getContentPane().setLayout(new BorderLayout());

        // Add the menu bar
        createMenuBar();

        // Add the docking area and the tool bar
        initDocking();

        addWindowListener(new DialogCloseAdapter(this));

        // The menu bar and docking must exist before this block, since it disables their items;
        // checkLicense may end the application rather than return.
        if (!checkLicense())
        {
            // check if at least one broker group is configured 
            // and if so then do not allow user to add a broker OR group
            if (topicTree.groupCount() >= 1)
            {
                // Unlicensed use allows one group: once any group exists, adding more is disabled
                // in both the menu and the toolbar.
                addGroupItem.setEnabled(false);
                addGroupButton.setEnabled(false);
                String[] groupNames = topicTree.getGroupNames();
                // get the number of brokers in the first or default broker group
                if (groupNames.length > 0)
                {
	                // Only the first name returned by getGroupNames is counted; a single broker
	                // there also disables adding brokers.
	                int numOfBrokers = bnapp.countBrokersInGroup(groupNames[0]);
		            if (numOfBrokers >= 1)
		            {	            	
		                addBrokerItem.setEnabled(false);
		                addBrokerButton.setEnabled(false);
		            }
                }
            }
        }

        // The owner stays disabled until closeDialog, so the user works only in this dialog while
        // it is open.
        getOwner().setEnabled(false);
        
        if (frame != null)
        { 
            setLocationRelativeTo(frame);
        }
        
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
     * Pixel width offered to the broker tree: the broker dockable's current split share when it
     * can be found, otherwise leftPercent, applied to the dialog width less 70. Example: 750 wide
     * at 30% gives 225 - 70 = 155. During construction the brokerDockable field is still null, so
     * leftPercent is used.
     */
    private int computeLeftWidth()
    {
        int width = (int) getSize().getWidth();

        int percent = this.leftPercent;

        if (this.brokerDockable != null)
        {
            // Walks every registered dockable to find the broker column's base location; other
            // dockables are ignored.
            int size = dockControl.getCDockableCount();

            for (int i = 0; i < size; i++)
            {
                CDockable dockable = dockControl.getCDockable(i);
                CLocation location = dockable.getBaseLocation();

                if (location != null)
                {
                    if ((this.brokerDockable != null) && dockable.equals(this.brokerDockable))
                    {
                        percent = getLocationPercent(location);
                    }
                }
            }
        }

        // Multiplying before dividing keeps integer precision: 825 * 37 = 30525, divided by 100
        // gives 305.
        int diff = width * percent / 100;

        diff -= 70;

        return diff;
    }

    /**
     * Starts at 100 and multiplies in the size of each LEFT or RIGHT step of the split path, so
     * nested splits compound: LEFT 0.3 then RIGHT 0.5 gives 100 * 0.3 * 0.5 = 15. TOP and BOTTOM
     * steps, and locations that are not split paths, leave it unchanged, so the result can be 100.
     */
    private int getLocationPercent(CLocation location)
    {
        double valueDefault = 100.0;

        DockableProperty property = location.findProperty();

        if (property instanceof SplitDockPathProperty)
        {
            SplitDockPathProperty paths = (SplitDockPathProperty) property;
            Iterator<Node> iter = paths.iterator();

            while (iter.hasNext())
            {
                Node node = iter.next();
                double tempTop = valueDefault;

                switch (node.getLocation())
                {
                    case LEFT:
                    case RIGHT:
                    {
                        double tempPercentage = node.getSize();

                        valueDefault = tempPercentage * tempTop;
                        break;
                    }

                    case TOP:
                    case BOTTOM:
                    default:
                    {
                        break;
                    }
                }
            }
        }

        // The cast truncates, so 15.9 becomes 15.
        return (int) valueDefault;
    }

    /**
     * Makes the menu to display on the top of the dialog
     */
    private void createMenuBar()
    {
		// Every item gets this dialog as listener and a command string that actionPerformed
		// dispatches on; the two add items are kept in fields so the constructor can disable them.
		JMenuBar menubar = new JMenuBar();
		setJMenuBar(menubar);
		JMenu menu = new JMenu(messages.getString("menu.file"));
		menubar.add(menu);
		
		JMenu helpMenu = new JMenu(messages.getString("menu.help"));
		menubar.add(helpMenu);
	
		// File menu
		addGroupItem = MenuItemFactory.createMenuItem(messages.getString("menu.addgroup") + "...", "images/16/application-cascade.png", this, "AddGroup", 0, 0, true);
		menu.add(addGroupItem);
		menu.addSeparator();
		addBrokerItem = MenuItemFactory.createMenuItem(messages.getString("menu.addbrkr") + "...", "images/16/chart-organisation-add.png", this, "AddQMgr", 0, 0, true);
		menu.add(addBrokerItem);
		menu.addSeparator();
		menu.add(MenuItemFactory.createMenuItem(messages.getString("menu.refreshbrkrdock"), "images/16/synchronize.png", this, "RebuildBrkrDock", 0, 0, true));
		menu.addSeparator();
		menu.add(MenuItemFactory.createMenuItem(messages.getString("menu.close"), "images/16/exit.gif", this, "CloseCmd", 0, 0, true));
	
		//	Help menu
		helpItem = MenuItemFactory.createMenuItem(messages.getString("menu.help") + "...", "images/16/help.gif", this, "Help", 0, 0, true);
		helpMenu.add(helpItem);
		// F1 fires the same Help command as the menu item.
		helpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    }

    /**
     * Adds the tool bar buttons to the tool bar area chosen in the preferences
     * @param control the dock control
     * @param toolbar the content area holding the tool bars
     */
    private void addToolbarButtons(CControl control, CToolbarContentArea toolbar)
    {
        // Running slot index on the toolbar. Java evaluates item(ii++) before the following ii
        // argument, so each call gets slot n and then n + 1: the first button gets 0 and 1, the
        // help button gets 6 and 7.
        int ii = 0;
        Object actualItem = null;
        AppSettings appSettings = new AppSettings(MMES.class);

        // 0 = north, 1 = east, 2 = south, 3 = west
        CToolbarAreaLocation tbloc = null;
        // Stored positions 0 to 3 map to north, east, south and west; any other value falls back
        // to north.
        if (appSettings.getToolbarPosition() == 0)
        {
            tbloc = toolbar.getNorthToolbar().getStationLocation();
        }
        else if (appSettings.getToolbarPosition() == 1)
        {
            tbloc = toolbar.getEastToolbar().getStationLocation();
        }
        else if (appSettings.getToolbarPosition() == 2)
        {
            tbloc = toolbar.getSouthToolbar().getStationLocation();
        }
        else if (appSettings.getToolbarPosition() == 3)
        {
            tbloc = toolbar.getWestToolbar().getStationLocation();
        }
        else
        {
            tbloc = toolbar.getNorthToolbar().getStationLocation();
        }

        // The toolbar buttons carry the same command strings as the menu items; actionPerformed
        // reads them through getCommand.
        this.addGroupButton = new ToolbarButton(this.messages.getString("menu.addgroup"), new ImageIcon(AppResources.class.getResource("images/24/application-cascade.png")), "AddGroup", Boolean.valueOf(true), this);
        this.addBrokerButton = new ToolbarButton(this.messages.getString("menu.addbrkr"), new ImageIcon(AppResources.class.getResource("images/24/chart-organisation-add.png")), "AddQMgr", Boolean.valueOf(true), this);
        this.refreshButton = new ToolbarButton(this.messages.getString("menu.refreshbrkrdock"), new ImageIcon(AppResources.class.getResource("images/24/synchronize.png")), "RebuildBrkrDock", Boolean.valueOf(true), this);
        this.helpButton = new ToolbarButton(this.messages.getString("menu.help"), new ImageIcon(AppResources.class.getResource("images/24/help.png")), "Help", Boolean.valueOf(true), this);
        
        ToolbarItems.addButton(control, tbloc.group(0).toolbar(0, 0).item(ii++), ii, addGroupButton);
        
        ToolbarItems.addSeparator(control, tbloc.group(0).toolbar(0, 0).item(ii++), ii);
        
        ToolbarItems.addButton(control, tbloc.group(0).toolbar(0, 0).item(ii++), ii, this.addBrokerButton);
        
        ToolbarItems.addSeparator(control, tbloc.group(0).toolbar(0, 0).item(ii++), ii);
        
        ToolbarItems.addButton(control, tbloc.group(0).toolbar(0, 0).item(ii++), ii, this.refreshButton);
        
        ToolbarItems.addSeparator(control, tbloc.group(0).toolbar(0, 0).item(ii++), ii);
        
        ToolbarItems.addButton(control, tbloc.group(0).toolbar(0, 0).item(ii++), ii, this.helpButton);
    }
    
    private void initDocking()
    {
        dockControl = new CControl();
        
        dockControl.setTheme("eclipse");
        
        TabColorScheme colorScheme = new TabColorScheme();
        // Publishes the custom tab colors at client priority so they apply to this control's tabs.
        dockControl.getController().getColors().publish(Priority.CLIENT, TabColor.KIND_TAB_COLOR, colorScheme);
        
        CToolbarContentArea toolbarContentArea = new CToolbarContentArea(dockControl, "base");
        dockControl.addStationContainer(toolbarContentArea);
        
        add(toolbarContentArea);
        workArea = dockControl.createWorkingArea("work");
        dockGrid = new CGrid(dockControl);

        // Must be set before the broker dockable is created and the grid is laid out, since both
        // read these percentages.
        if (wideLayout)
        {
	        this.leftPercent = 37;
	        this.rightPercent = 63;
        }

        addToolbarButtons(dockControl, toolbarContentArea);
        
        // Also creates topicTree, which the rest of this method and the constructor use.
        brokerDockable = createBrokerDockable("brkrs", this.messages.getString("dialog.mqttbrokers"));
               
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
            // Left to right: broker column at x = 0 with width leftPercent, work area after it;
            // with 30/70 the broker column spans 0 to 30 and the work area 30 to 100.
            dockGrid.add(0, 0, leftPercent, 100, new CDockable[]{brokerDockable});
            dockGrid.add(leftPercent, 0, rightPercent, 100, new CDockable[]{workArea});
        }
        else
        {
            // Right to left mirrors this: the work area starts at 0 and the broker column starts
            // at rightPercent, spanning 70 to 100 with 30/70.
            dockGrid.add(rightPercent, 0, leftPercent, 100, new CDockable[]{brokerDockable});
            dockGrid.add(0, 0, rightPercent, 100, new CDockable[]{workArea});
        }
        
        toolbarContentArea.getCenterArea().deploy(dockGrid);
        
        // The topic panel is created after the grid is deployed and is shown in the working area
        // placed there.
        createTopicDockable("openTopic", this.messages.getString("dialog.topictree"));
    
        // Front
        if (brokerDockable != null)
        {
            brokerDockable.toFront();
        }
        if (topicDockable != null)
        {
            topicDockable.toFront();
        }
        
        // Needs topicTree from createBrokerDockable, so it must follow that call.
        topicTree.selectStoredGroup();
        
        // Deferred so the focus request runs after the current event work, once the dialog is set
        // up.
        SwingUtilities.invokeLater(new MaskFieldFocusTask(this));
        
        // A second license check; like the one in the constructor, it can end the application.
        if (checkLicense())
        {
            this.licensed = true;
        }
        else
        {
            this.licensed = false;
        }
    }
    
    /**
     * The dialog is passed to the broker panel as its listener, and the tree width comes from
     * computeLeftWidth. The local variable shadows the field, which is still null during that
     * call.
     */
    private DefaultSingleCDockable createBrokerDockable(String dockID, String desc)
    {
        topicTree = new BrokerGroupPanel(this.appConfig, this.parentFrame, false, this, computeLeftWidth(), this.messages);
        treeScrollPane = new JScrollPane(topicTree, 22, 30);
        DefaultSingleCDockable brokerDockable = new DefaultSingleCDockable(dockID, desc);
        brokerDockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
        brokerDockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());
        brokerDockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
        brokerDockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());
        brokerDockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/mqtt.png")));
        // The broker column stays fixed in the dialog: it cannot be closed, detached, minimized or
        // maximized.
        brokerDockable.setCloseable(false);
        brokerDockable.setExternalizable(false);
        brokerDockable.setMinimizable(false);
        brokerDockable.setMaximizable(false);
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
            treeScrollPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else
        {
            treeScrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
        brokerDockable.add(treeScrollPane);
        
        return brokerDockable;
    }
    
    private void createTopicDockable(String dockID, String desc)
    {
        // Created without a factory and added straight to the working area below.
        topicDockable = new DefaultMultipleCDockable(null);
        topicDockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
        topicDockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());
        topicDockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/topic.png")));
        topicDockable.setTitleText(desc);
        topicDockable.setCloseable(false);
        topicDockable.setExternalizable(false);
        topicDockable.setRemoveOnClose(true);
        topicDockable.setMinimizable(false);
        topicDockable.setMaximizable(false);
        topicDockable.add(createTopicPanel());
        this.workArea.show(topicDockable);
    }

    /**
     * Creates the "Topic Mask" Panel
     * @return the panel with the Topic Mask inputs
     */
	private JPanel createTopicPanel()
	{
	    // Go button width is the label width plus 55, at least 90: a 30-pixel label gives 85,
	    // raised to 90.
	    int width = TextWidthCalculator.getTextWidth(this.messages.getString("button.go"), new JButton());
        width += 55;
        if (width < 90)
        {
            width = 90;
        }
		Dimension buttonDim = new Dimension(width, 25);
		
        LC lc = new LC();
        AC colConstr = new AC();                  	
        AC cellConstr =  new AC();
		// Both panels reuse the same constraint objects, so they share layout and column settings.
		JPanel panel = new JPanel(new MigLayout(lc,colConstr,cellConstr));

		JPanel propertiesPanel = new JPanel(new MigLayout(lc,colConstr,cellConstr));
		TitledBorder title0;
		title0 = BorderFactory.createTitledBorder("");
		propertiesPanel.setBorder(title0);
		
		propertiesPanel.add(new JLabel(messages.getString("dialog.mask") + ": "));
		maskCombo = new JComboBox();
        // Filled before this dialog becomes its listener, so any action events fired while items
        // are added reach no listener.
        populateMaskCombo();
        maskCombo.addActionListener(this);
        // Both system properties must be set; the size must parse as an integer, or
        // Integer.valueOf throws.
        maskCombo.setFont(new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name"), 
								   Font.PLAIN, 
								   Integer.valueOf(System.getProperty("Calvovia.Font.Fixed.Width.Size")).intValue()));
        maskCombo.setPreferredSize(new Dimension(150, 25));
        maskCombo.setEditable(true);
		propertiesPanel.add(maskCombo, "span 2, wrap"); 
		
		panel.add(propertiesPanel,"span 4, wrap para");
		
		goButton = new JButton(messages.getString("button.go"));
		goButton.setToolTipText(messages.getString("button.go"));
		goButton.addActionListener(this);
		goButton.setPreferredSize(buttonDim);
		goButton.setIcon(new ImageIcon(AppResources.class.getResource("images/16/system-restart.png")));
		goButton.setVerticalTextPosition(SwingConstants.CENTER);
		// Left to right puts the label before the icon and the button at the right edge; right to
		// left reverses both.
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
			panel.add(goButton, "span 4, align right, wrap");
		}
		else
		{
			panel.add(goButton, "span 4, align left, wrap");			
		}

		// One adapter serves the dialog, the Go button and the combo, so Escape works from each of
		// them.
		DialogKeyAdapter dka = new DialogKeyAdapter(this);
		this.addKeyListener(dka);
        goButton.addKeyListener(dka);
        maskCombo.addKeyListener(dka);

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
     * Returns if the dialog box was confirmed by the user, or if they
     * instead closed it with the "Close" command
     * 
     * @return false if the dialog box was closed with the "Close" command, true otherwise 
     */
    public boolean isConfirmed()
    {
	    return confirmed;
    }
    
    /**
     * Returns the entry built from the user's choice, or null if none was chosen
     * @return the entry with the selected topic mask, or null if none was chosen
     */
    public ConnectionEntry getSelection()
    {
	    return selection;
    }
    
    public void setSelection (ConnectionEntry reference)
    {
	    selection = reference;
    }
    
    public BrokerProfile getBrokerProfile()
    {   
        return brokerProfile;
    }
    
    /**
     * Sets this topic dialog's action listener messages to be sent to this listener
     * 
     * @param reference the action listener to receive messages from this dialog
     */
    public void setActionListener(ActionListener reference)
    {
	    actionListener = reference;
    }
    
    /**
     * Checks the license. Returns true only when the stored license key is verified;
     * exits the application when the fallback license check fails.
     */  
    private boolean checkLicense()
    {
        // rc is never set to true, so any path that reaches the end returns false.
        boolean rc = false;
        int retries = 0;

        LicenseChecker licenseChecker = new LicenseChecker();
        LicenseConfig licenseConfig = new LicenseConfig(MMES.class);

        // With a stored key, a verify status of 'G' returns true; any other status falls through
        // to the fallback check.
        if (!"".equals(licenseConfig.getLicenseKey()))
        {
            char verifyStatus = licenseChecker.verifyLicenseKey("MMES", licenseConfig.getLicenseKey(), licenseConfig.getRegisteredName(), MachineId.getId(), LicenseKeyStore.getKey());
            if ('G' != verifyStatus)
            {
                retries = 0;
            }
            else
            {
                return true;
            }
        }

        // retries is 0 on every path that reaches here, so the fallback runs whenever the stored
        // key did not verify.
        if (retries < 1)
        {
            retries = 0;

            // If the fallback validation fails, the log is closed and the process exits with
            // status 0; if it succeeds, the method still returns false.
            if (!licenseChecker.validateLicense("MMES", MachineId.getId(), LicenseKeyStore.getKey(), MMES.class))
            {
                // without a valid license the application exits
                DebugLog.close();
                System.exit(0);
            }
        }
        
        return rc;
    }

    private void populateMaskCombo()
    {
        // The saved mask array can contain unfilled null slots, so those are skipped.
        String[] masks = this.settings.getTopicMasks();
                
        for (int i=0; i < masks.length; i++)
        {
            if (masks[i] != null)
            {
                maskCombo.addItem(masks[i]);
            }
        }
    }
    
    /**
     * Invoked when an action occurs
     */
    public void actionPerformed(ActionEvent e)
    {
        // Toolbar buttons supply their command through getCommand, which replaces the event's
        // action command.
        Object source = e.getSource();
        String actionCmd = e.getActionCommand();
        if (source instanceof ToolbarButton)
        {
            actionCmd = ((ToolbarButton)source).getCommand();
        }
        
        // The Go button is matched by source before any command comparison.
        if (source == goButton)
        {
        	submitTopic();
        }
        else if (actionCmd.equals("CloseCmd"))
        {
            // Only this path reports the dialog as not confirmed.
            confirmed = false;
            closeDialog();
        }
        else if (actionCmd.equals("AddGroup"))
        {
            // The popup is kept in a field because AddGroupAction reads its result and text from
            // it.
            addGroupPopup = new InputDialog (this,  
                                             this.messages.getString("popup.newgroupnamequestion"),
                                             this.messages.getString("popup.newgroupnametitle"),
                                             JOptionPane.QUESTION_MESSAGE,
                                             null,
                                             null,
                                             new AddGroupAction(this));
        }
        else if (actionCmd.equals("AddQMgr"))
        {
            // Hands adding a broker to the tree panel; the true argument is passed through
            // unchanged.
            this.topicTree.chooseGroupForNewBroker(true);
        }
        else if (actionCmd.equals("RebuildBrkrDock"))
        {
            // Rebuilding the tree can leave the broker column in front, so the topic panel is
            // brought back.
            rebuildBrokerDock();
            if (this.topicDockable != null)
            {
                this.topicDockable.toFront();
            }
        }
        else if (actionCmd.equals("BrkrSelectionChanged"))
        {
            // nothing to do
        }
        else if (actionCmd.equals("Help"))
        {
            try
            {
            	// The guide's address comes from a system property; any failure is shown in an
            	// error dialog.
            	BrowserLauncher.openUrl(System.getProperty("Calvovia.User.Guide"));
            }
            catch(Exception e2)
            {
                e2.printStackTrace();
                new MessageDialog(this, e2.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
                return;
            }
        }
        else
        {
            // Unmatched commands, such as the mask combo's own action events, are only logged.
            DebugLog.log("actionCmd=" + actionCmd);
        }
    }
    
    private void rebuildBrokerDock()
    {
        // The tree width is computed from the broker column's current share; it is computed again
        // for the new panel below.
        int width = computeLeftWidth();
        DebugLog.log("handleRebuildBrkrDock() width=" + width);
        
        // Unlike the panel built in createBrokerDockable, this one gets no listener; replacing the
        // field lets AddGroupAction and submitTopic reach the new panel.
        this.topicTree = new BrokerGroupPanel(this.appConfig, this.parentFrame, false, null, computeLeftWidth(), this.messages);
        
        this.topicTree.selectStoredGroup();
        // Swaps the new panel into the existing scroll pane, so the dockable and its layout are
        // kept.
        this.treeScrollPane.setViewportView(this.topicTree);
        
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
            this.treeScrollPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else
        {
            this.treeScrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
        
        this.treeScrollPane.revalidate();
        this.treeScrollPane.repaint();
    }
       
	final void submitTopic()
    {
	    // selection is replaced before any check, so a failed attempt still leaves a new entry
	    // behind.
	    selection = new ConnectionEntry();
	    
	    String maskField = (String) maskCombo.getSelectedItem();
        selection.setName(maskField.trim());
        
        // Every entry built here uses QoS 0 and is not retained.
        selection.setQos(0);
	    selection.setRetained(false);

	    // A broker must be selected in the tree before the mask is checked.
	    if (this.topicTree.hasSelection() == false)
	    {
            new MessageDialog(this, messages.getString("popup.selectbrokerprofile"), messages.getString("popup.warning"), JOptionPane.INFORMATION_MESSAGE, null);
            return;
	    }

	    // Make sure the user has specified a topic name
	    if ("".equals(selection.getName()))
	    {
	        // A blank mask, after trimming, is refused and the dialog stays open.
	        new MessageDialog(this, messages.getString("popup.specifytopicstring"), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	    }
	    else
	    {
            this.brokerProfile = this.topicTree.getSelectedProfile();
            
            if ( ("".equals(maskField.trim())) || (maskField == null) )
            {
                maskField = "#";
                maskCombo.removeAllItems();
                populateMaskCombo();
            }
            
            // Mask history is saved before the last-accessed broker and group.
            saveMaskHistory();
            saveLastAccessed();
            
	        // The dialog is hidden and the owner re-enabled before the listener hears
	        // OPENTOPICDIALOG.
	        closeDialog();
            
            if (actionListener != null)
            {
                actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OPENTOPICDIALOG"));
            }
	    }
    }
	
    private void saveLastAccessed()
    {
        // Stores the broker and group only when either differs from what the settings hold, then
        // asks the parent frame to rebuild its broker dock; the parent frame must implement
        // ActionListener for that cast.
        if (this.brokerProfile != null)
        {
            String name = this.topicTree.getSelectedGroup().getFoldPanel().getPanelName();
            
            DebugLog.log("getLastAccessedBrokerProfile()=" + this.settings.getLastAccessedBrokerProfile());
            DebugLog.log("cpp.name=" + this.brokerProfile.name);
            
            DebugLog.log("getLastAccessedFoldPanel()=" + this.settings.getLastAccessedFoldPanel());
            DebugLog.log("foldPanelName=" + name);
            
            if ( (this.brokerProfile.name.equals(settings.getLastAccessedBrokerProfile()) == false)
                 || (name.equals(this.settings.getLastAccessedFoldPanel()) == false) )
            {
                this.settings.setLastAccessedBrokerProfile(this.brokerProfile.name);
                this.settings.setLastAccessedFoldPanel(this.topicTree.getSelectedGroup().getFoldPanel().getPanelName());
                
                if (this.parentFrame != null)
                {
                    ((ActionListener) this.parentFrame).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "RebuildBrkrDock"));
                }
            }
        }
    }
    
    /**
     * Saves a copy of the current mask in the combo box and makes it available at next usage
     */
    private void saveMaskHistory()
    {
        // Slot 0 holds the current mask and slots 1 to 10 hold earlier distinct masks. Example:
        // selected "a/b" with items "a/b", "c", "#" saves "a/b", "c" and nine nulls.
        String[] topicMasks = new String[11];
        String str = null;

        int ii = 1;
        int j;

        int count = maskCombo.getItemCount();
        
        // Only the first 11 combo items are examined.
        if (count > 11)
        {
            count = 11;
        }

        // Stored without filtering, so even "" or "#" can take slot 0.
        topicMasks[0] = (String) maskCombo.getSelectedItem();

        // Copies the SelectMask settings from the maskMenu, ignoring "" and "#" items
        for (int i = 0; i < count; ++i)
        {
            str = (String) maskCombo.getItemAt(i);
            
            // Blank and "#" entries never enter slots 1 to 10.
            if( ("".equals(str)) || ("#".equals(str)) )
            {
                continue;
            }

            // Verifies that the current setting is not a duplicate of one already in the history
            boolean unique = true;
            
            // Compares against slot 0 as well, so the current mask is not stored twice.
            for (j = 0; j < ii; ++j)
            {
                if( str.equals(topicMasks[j]) )
                {
                    unique = false;
                    break;
                }
            }

            // A unique setting was discovered, so it is added to the mask history array while there is room
            if (unique && ii < topicMasks.length)
            {
                // Once all 11 slots are filled, further distinct items are dropped.
                topicMasks[ii] = str;
                ii++;
            }
        }

        this.settings.setTopicMasks(topicMasks);
        // Also records the selected broker and group, so they are stored before saveLastAccessed
        // runs.
        if (this.brokerProfile != null)
        {
            this.settings.setLastAccessedBrokerProfile(this.brokerProfile.name);
            this.settings.setLastAccessedFoldPanel(this.topicTree.getSelectedGroup().getFoldPanel().getPanelName());
        }
    }
    
    /**
     * Closes out this dialog box and returns control to the parent window
     */
    final void closeDialog()
    {
	    // Undoes the owner disabling done in the constructor; the dialog is hidden, not disposed,
	    // so callers can still read getSelection and getBrokerProfile.
	    getOwner().setEnabled(true);
	    setVisible(false);
    }
}
