/*
 * A non-modal dialog where the user picks a broker profile from a docked group panel and enters a
 * topic, QoS level and retained flag. The constructor builds the menu bar, then the docking
 * layout: the broker panel sits on the leading side and the topic form in a working area. Menu and
 * toolbar commands all go through actionPerformed. The owner window stays disabled until
 * closeDialog. A successful submitTopic fills the topic and broker results, clears the cancelled
 * flag, closes, and notifies the registered listener. Without a valid license, adding groups and
 * brokers is switched off once limits are reached.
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
import bibliothek.gui.dock.themes.color.TabColor;
import bibliothek.gui.dock.toolbar.CToolbarContentArea;
import bibliothek.gui.dock.toolbar.location.CToolbarAreaLocation;
import bibliothek.gui.dock.util.Priority;

import com.calvovia.mmes.MMES;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.brokergroup.BrokerGroupPanel;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.common.license.LicenseChecker;
import com.calvovia.common.license.MachineId;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.components.QosComboBox;
import com.calvovia.common.gui.dialog.InputDialog;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.docking.TabColorScheme;
import com.calvovia.common.gui.docking.ToolbarButton;
import com.calvovia.common.gui.docking.ToolbarItems;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.license.LicenseConfig;
import com.calvovia.common.license.LicenseKeyStore;
import com.calvovia.model.LabeledCount;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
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
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class OpenTopicDialog extends JDialog implements ActionListener
{
	/**
	 * The owner frame; it is also the parent for messages from AddProfileAction and is passed to
	 * every broker panel.
	 */
	DockFrame                     frame                    = null;
	/**
	 * Called once with the command OPENTOPICDIALOG after a successful submit; it may stay null.
	 */
	private ActionListener        listener;
	/**
	 * Starts true and becomes false only in submitTopic after the results are filled; CloseCmd
	 * sets it back to true.
	 */
	private boolean               cancelled                = true;
	private CControl              dockControl              = null;
	/**
	 * Hosts the topic dockable; each showTopicDockable call shows its new form here.
	 */
	private CWorkingArea          workingArea              = null;
	private CGrid                 dockGrid                 = null;
	/**
	 * computeBrokerWidth looks for this dockable among the control's dockables to read its split
	 * share.
	 */
	private DefaultSingleCDockable brokerDockable           = null;
	private DefaultMultipleCDockable topicDockable          = null;
	/**
	 * Kept so that rebuildBrokerPanel can put a new panel into the same viewport without
	 * rebuilding the dockable.
	 */
	private JScrollPane brokerScroll;

	/**
	 * Package-visible so AddProfileAction can add new groups; rebuildBrokerPanel replaces it.
	 */
	BrokerGroupPanel brokerPanel;
	/**
	 * Read by TopicDialogKeyListener and FocusTopicFieldTask through this field; buildTopicPanel
	 * replaces it on every form rebuild.
	 */
	JTextField       topicField;
	private JComboBox         qosCombo;
	private JCheckBox         retainedCheck;
	JButton          openButton;
	private JMenuItem              addGroupItem;
	private JMenuItem              addBrokerItem;
	private JMenuItem              helpItem;
	/**
	 * The toolbar buttons are kept, like the menu items, so the license limits in the constructor
	 * can disable them.
	 */
	private CButton 			   addGroupButton;
	private CButton 			   addBrokerButton;
	private CButton 			   refreshButton;
	private CButton 			   helpButton;
	/**
	 * Null until submitTopic succeeds or setTopicResult is called.
	 */
	private ConnectionEntry              topicResult;
	private BrokerProfile              brokerResult;
	BrokerDatabase database                       = null;
	private boolean               licensed;
	/**
	 * Set in the constructor before initDocking, which reads it to widen the broker column.
	 */
	private boolean               wideLayout               = false;

	/**
	 * Replaced on each AddGroup command; AddProfileAction reads the chosen option and the typed
	 * text from the current instance.
	 */
	InputDialog addGroupDialog;
	
	// Docking size adjustments:
    private int leftWidthPercent	 = 30;
    /**
     * The two percentages add to 100: 30/70 by default, and 37/63 once initDocking sees
     * wideLayout.
     */
    private int contentWidthPercent  = 70;  // what is left over from left docking window
	
	ResourceBundle messages = null; 
	
	/**
	 * The build order matters: the license limits below use brokerPanel, the menu items and the
	 * toolbar buttons, which exist only after createMenuBar and initDocking have run.
	 */
	public OpenTopicDialog(String initialTopic, BrokerDatabase database, ResourceBundle messages, DockFrame frame, String pipeName)
	{
		// The false makes the dialog non-modal; the owner is blocked instead by disabling it
		// further down and re-enabling it in closeDialog.
		super(frame, pipeName, false);
		this.database = database;
		this.messages = messages;
		this.frame    = frame;
		
		setTitle(messages.getString("menu.opentopic") );
		
        // A longest broker name length above 26 selects the wide layout: 825 pixels wide instead
        // of 750, and a 37/63 split in initDocking.
        if (database.getLongestBrokerNameLength() > 26) {
        	wideLayout = true;
        }		
        if (wideLayout) {
        	setSize(825, 575);
        }
        else {
			setSize(750, 575);
        }
		
		getContentPane().setLayout(new BorderLayout());
		createMenuBar();
		initDocking();

		addWindowListener(new DialogWindowCloser(this));

		// Limits without a license: once any group exists, adding groups is disabled. If the first
		// listed group also holds a broker, adding brokers is disabled too. For example, one group
		// with one broker turns both off, while one empty group leaves Add broker on.
		if (!checkLicense()) {
			if (brokerPanel.groupCount() >= 1) {
				addGroupItem.setEnabled(false);
				addGroupButton.setEnabled(false);
				String groups1[] = brokerPanel.getGroupNames();
				if (groups1.length > 0) {
					if (database.countBrokersInGroup(groups1[0]) >= 1) {
						addBrokerItem.setEnabled(false);
						addBrokerButton.setEnabled(false);
					}
				}
			}	
		}
		
		// This must come after initDocking, because the topic field only exists once
		// buildTopicPanel has run.
		topicField.setText(initialTopic);

		// The owner stays disabled until closeDialog, so it cannot be used while this dialog is
		// up.
		getOwner().setEnabled(false);
		if (frame != null) {
			setLocationRelativeTo(frame);
		}
        
		if (ComponentOrientation.getOrientation(java.util.Locale.getDefault()).isLeftToRight()) {
    		applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else {
     	    applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    	}  
	}
	
    /**
     * Gives the pixel width handed to a broker panel: the dialog width times the broker column
     * percentage, divided by 100, minus 70. The percentage is leftWidthPercent unless
     * brokerDockable is found with a base location, whose split share then replaces it. During
     * initDocking brokerDockable is still null, so the default applies. Example: 750 wide at 30
     * percent gives 750*30/100-70 = 155.
     */
    private int computeBrokerWidth()
    {
        int width = (int)getSize().getWidth();
        int localLeftWidthPercent = leftWidthPercent;

        if (brokerDockable != null) {
	        // get the location
	        int count = dockControl.getCDockableCount();
	
	        for (int i=0; i < count; i++) {
	            CDockable dockable = dockControl.getCDockable(i);
	            CLocation location = dockable.getBaseLocation();
	
	            if (location != null) {
		    	    if (brokerDockable != null) {
				    	if (dockable.equals(brokerDockable)) {
					    	localLeftWidthPercent = getSplitPercent(location);
					    }
		    	    }
	            }
	        }
        }
        // Multiplying before dividing keeps integer precision; dividing 30 by 100 first would give
        // 0.
        return width * localLeftWidthPercent / 100 - 70;
    }  
    
    /**
     * Starts at 100 and multiplies by the size of each LEFT or RIGHT node on the split path, so
     * nested splits compound. Other node locations are skipped. Example: LEFT 0.5 then RIGHT 0.6
     * gives 100*0.5*0.6 = 30. A property that is not a split path leaves 100. The int cast
     * truncates, so 29.9 becomes 29.
     */
    private int getSplitPercent(CLocation loc)
    {
        double x = 100;
        DockableProperty loc2 = loc.findProperty();
        if (loc2 instanceof SplitDockPathProperty) {
            SplitDockPathProperty loc3 = (SplitDockPathProperty) loc2;
            for (Iterator<SplitDockPathProperty.Node> it = loc3.iterator(); it.hasNext(); ) {
                SplitDockPathProperty.Node node = it.next();
                switch (node.getLocation()) {
                    case LEFT:
                        x = x * node.getSize();
                        break;
                    case RIGHT:
                        x = x * node.getSize();
                        break;

                    default:
                        break;
                }
            }
        }
        return (int) x;
    } 	
 
	/**
	 * Builds the File and Help menus. Each item sends its command string (AddGroup, AddQMgr,
	 * RebuildBrkrDock, CloseCmd, Help) to actionPerformed, the same strings the toolbar buttons
	 * carry. The add items are kept in fields so the license limits can disable them.
	 */
	private void createMenuBar()
	{
		final JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		final JMenu fileMenu = new JMenu(messages.getString("menu.file") );
		menuBar.add(fileMenu);
		final JMenu helpMenu = new JMenu(messages.getString("menu.help") );
		menuBar.add(helpMenu);		
		
		addGroupItem = MenuItemFactory.createMenuItem(messages.getString("menu.addgroup") + "...", "images/16/application-cascade.png",
                 this, "AddGroup", 0, KeyEvent.VK_UNDEFINED, true);
		fileMenu.add(addGroupItem);	
		fileMenu.addSeparator();
		addBrokerItem = MenuItemFactory.createMenuItem(messages.getString("menu.addbrkr") + "...", "images/16/chart-organisation-add.png",
                 this, "AddQMgr", 0, KeyEvent.VK_UNDEFINED, true);
		fileMenu.add(addBrokerItem);
	 	fileMenu.addSeparator();
	 	fileMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.refreshbrkrdock"), "images/16/synchronize.png",
                 this, "RebuildBrkrDock", 0, KeyEvent.VK_UNDEFINED, true) );
		fileMenu.addSeparator();
		fileMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.close"), "images/16/exit.gif",
                this, "CloseCmd", 0, KeyEvent.VK_UNDEFINED, true) );
		
		// Help menu
		helpItem = MenuItemFactory.createMenuItem(messages.getString("menu.help") + "...", "images/16/help.gif",
                this, "Help", 0, KeyEvent.VK_UNDEFINED, true);
		helpMenu.add(helpItem);
		// F1 opens help directly, without the menu.
		helpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
	}

	/**
	 * Puts four buttons with separators between them into one toolbar, on the side given by the
	 * stored toolbar position: 0 north, 1 east, 2 south, 3 west, and any other value north.
	 */
	private void createToolbars(final CControl control, CToolbarContentArea base)
	{
		int index = 0;
		final AppSettings psetting = new AppSettings(MMES.class);
		CToolbarAreaLocation location = null;
		if (psetting.getToolbarPosition() == 0) {
			location = base.getNorthToolbar().getStationLocation();
		}
		else if (psetting.getToolbarPosition() == 1) {
			location = base.getEastToolbar().getStationLocation();
		}
		else if (psetting.getToolbarPosition() == 2) {
			location = base.getSouthToolbar().getStationLocation();
		}
		else if (psetting.getToolbarPosition() == 3) {
			location = base.getWestToolbar().getStationLocation();
		}
		else {
			location = base.getNorthToolbar().getStationLocation();
		}

		// These command strings match the menu items; actionPerformed reads them through the
		// button's getCommand.
		addGroupButton   = new ToolbarButton(messages.getString("menu.addgroup"), new ImageIcon(com.calvovia.AppResources.class.getResource("images/24/application-cascade.png")), "AddGroup", true, this);
		addBrokerButton  = new ToolbarButton(messages.getString("menu.addbrkr"), new ImageIcon(com.calvovia.AppResources.class.getResource("images/24/chart-organisation-add.png")), "AddQMgr", true, this);
		refreshButton    = new ToolbarButton(messages.getString("menu.refreshbrkrdock"), new ImageIcon(com.calvovia.AppResources.class.getResource("images/24/synchronize.png")), "RebuildBrkrDock", true, this);
		helpButton       = new ToolbarButton(messages.getString("menu.help"), new ImageIcon(com.calvovia.AppResources.class.getResource("images/24/help.png")), "Help", true, this);
		
		// Arguments are evaluated left to right, so item(index++) uses the old value and the next
		// argument sees the incremented one. The first call gets item(0) and 1, the last gets
		// item(6) and 7.
		ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(index++), index, addGroupButton);
		ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(index++), index);
		ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(index++), index, addBrokerButton);
		ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(index++), index);
		ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(index++), index, refreshButton);
		ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(index++), index);
		ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(index++), index, helpButton);
	}

	/**
	 * The order of steps is needed. The content area is registered before toolbars are placed on
	 * it. The split percentages are fixed before the broker dockable is created and laid out. The
	 * grid is deployed before the topic form is shown in the working area. Finally the stored
	 * group is selected, focus is deferred, and the license state is recorded.
	 */
	private void initDocking()
	{
		dockControl = new CControl();
		dockControl.setTheme("eclipse");
		dockControl.getController().getColors().publish(Priority.CLIENT, TabColor.KIND_TAB_COLOR, new TabColorScheme() );
		final CToolbarContentArea base = new CToolbarContentArea(dockControl, "base");
		dockControl.addStationContainer(base);
		add(base);

		workingArea = dockControl.createWorkingArea("work");
		dockGrid    = new CGrid(dockControl);
		
		// Gives the broker column more room for long names; computeBrokerWidth and the grid below
		// both use these values.
		if (wideLayout) {
			leftWidthPercent    = 37;
			contentWidthPercent = 63;
		}

		createToolbars(dockControl, base);
		brokerDockable = createBrokerDockable("brkrs", messages.getString("dialog.mqttbrokers"));
    	
		// Left to right places the brokers at x 0 and the working area after them; right to left
		// mirrors this, with the working area at x 0. With 30/70, the brokers span 0 to 30 and the
		// work area 30 to 100.
		if (ComponentOrientation.getOrientation(java.util.Locale.getDefault()).isLeftToRight()) {
            dockGrid.add(    0.0, 0.0, leftWidthPercent, 100.0, brokerDockable);
            dockGrid.add(leftWidthPercent, 0.0, contentWidthPercent, 100.0, workingArea);        // working area 
	    }
	    else {
            dockGrid.add(   contentWidthPercent, 0.0, leftWidthPercent, 100.0, brokerDockable);
            dockGrid.add(0.0, 0.0, contentWidthPercent, 100.0, workingArea);                    // working area 	
		}
		
	    base.getCenterArea().deploy(dockGrid);
	    
		showTopicDockable("openTopic", messages.getString("menu.topic"));
	    
		if (brokerDockable != null) {
		    brokerDockable.toFront();
		}
		if (topicDockable != null) {
    	    topicDockable.toFront();	    	
	    }
		// brokerPanel exists only after createBrokerDockable, so the stored group can be restored
		// only at this point.
		brokerPanel.selectStoredGroup();
		
		// Focus the topic field once pending events are processed
		javax.swing.SwingUtilities.invokeLater(new FocusTopicFieldTask(this));
		
		licensed = checkLicense();
	}
	
	/**
	 * Builds a fixed dockable that cannot be closed, externalized, minimized or maximized. It
	 * wraps the broker group panel, sized by computeBrokerWidth and with this dialog as its
	 * listener, in a scroll pane whose vertical bar is always shown.
	 */
	private DefaultSingleCDockable createBrokerDockable(final String id, final String title)
	{
		// Assigning brokerPanel and brokerScroll here is a side effect that submitTopic, the
		// constructor and rebuildBrokerPanel rely on.
		brokerPanel  = new BrokerGroupPanel(database, frame, false, this, computeBrokerWidth(), messages);
	    brokerScroll = new JScrollPane(brokerPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		final DefaultSingleCDockable dockable = new DefaultSingleCDockable(id, title);
        
        // Applying color coding 
        dockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
        dockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());
		dockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
		dockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());		
		
        dockable.setTitleIcon(new ImageIcon(com.calvovia.AppResources.class.getResource("images/16/mqtt.png")));
		dockable.setCloseable(false);
		dockable.setExternalizable(false);
		dockable.setMinimizable(false);
		dockable.setMaximizable(false);
        // The scroll pane follows the locale direction so the panel lays out on the same side as
        // the grid.
        if (ComponentOrientation.getOrientation(java.util.Locale.getDefault()).isLeftToRight()) {
    		brokerScroll.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else {
     		brokerScroll.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    	}
		dockable.add(brokerScroll);
		return dockable;
	}
	
	private void showTopicDockable(final String id, final String title)
	{
		// Every call closes the old dockable and builds a new dockable and a new form.
		// buildTopicPanel then replaces topicField, openButton, qosCombo and retainedCheck with
		// fresh instances.
		if (topicDockable != null) {
			// The previous form is hidden before its replacement is created; its dockable has
			// setRemoveOnClose(true).
			topicDockable.setVisible(false);
		}
		// Created without a factory and with an empty action array.
		topicDockable = new DefaultMultipleCDockable(null, new CAction[0]);

        // Applying color coding 
        topicDockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
        topicDockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());		
        
        topicDockable.setTitleIcon(new ImageIcon(com.calvovia.AppResources.class.getResource("images/16/topic.png")));
        topicDockable.setTitleText(title);
        topicDockable.setCloseable(false);
        topicDockable.setExternalizable(false);
        topicDockable.setRemoveOnClose(true);
        topicDockable.setMinimizable(false);
        topicDockable.setMaximizable(false);
		
		JPanel panel  = buildTopicPanel();
		
		topicDockable.add(panel);
		
		// Must run after the grid is deployed, since the working area only becomes part of the
		// layout then.
		workingArea.show(topicDockable);
	}
	
    /**
     * Builds the Open topic form: the topic field and Open button, a QoS combo for levels 0 to 2,
     * and a Retained box. All are wired to this dialog as action listener and to one shared key
     * listener. It reassigns topicField, openButton, qosCombo and retainedCheck, so other classes
     * reach the current controls through the dialog's fields.
     */
    private JPanel buildTopicPanel() {
        LC lc = new LC();
        AC colC = new AC();
        AC rowC = new AC();
        
        // Both MigLayouts get the same lc, colC and rowC objects.
        JPanel pnlTopic = new JPanel(new MigLayout(lc,colC,rowC));  // lc,colC,rowC
        Dimension buttonLrgSize = new Dimension();
        Dimension textMidSize   = new Dimension();
        Dimension comboMidSize  = new Dimension();
		// When user.language is en or en_US the Open button is 70 pixels wide, otherwise 80, and
		// 25 high either way.
		if ("en".equals(System.getProperty("user.language")) || "en_US".equals(System.getProperty("user.language"))) {
            buttonLrgSize.setSize(70, 25);
		}
		else {
	        buttonLrgSize.setSize(80, 25);
		}
		textMidSize.setSize(250, 25);
		comboMidSize.setSize(350, 25);

        JPanel pnlOpen = new JPanel(new MigLayout(lc,colC,rowC));
        pnlOpen.setBorder(BorderFactory.createTitledBorder(" " + messages.getString("menu.opentopic") + " "));
        JLabel lblTopic = new JLabel(messages.getString("dialog.topicstring") + ": ");		
        pnlOpen.add(lblTopic, "wrap");
		// Not editable here; the constructor fills it from initialTopic, and submitTopic reads it.
		topicField = new JTextField("", 42);
		topicField.setEditable(false);
		topicField.addActionListener(this);
		pnlOpen.add(topicField, "span 5");
        openButton = new JButton(messages.getString("button.open"));
        openButton.setToolTipText(messages.getString("button.open"));
        openButton.setPreferredSize(buttonLrgSize);
        openButton.addActionListener(this);
        pnlOpen.add(openButton, "wrap para");

        JLabel lblQos = new JLabel(messages.getString("cb.qualityofservice") + ": ");
        pnlOpen.add(lblQos);
    	// Each entry pairs a label with its QoS number. The number follows the text in
    	// left-to-right locales, as in " (1)", and comes first otherwise, as in "(1) ".
    	LabeledCount[] qosItems = new LabeledCount[3];
	    if (ComponentOrientation.getOrientation(java.util.Locale.getDefault()).isLeftToRight()) {
        	qosItems[0] = new LabeledCount(messages.getString("qos.atmostonce") + " (" + 0 + ")", 0);
            qosItems[1] = new LabeledCount(messages.getString("qos.atleastonce") + " (" + 1 + ")", 1);
            qosItems[2] = new LabeledCount(messages.getString("qos.exactlyonce") + " (" + 2 + ")", 2);
        }
        else {
            qosItems[0] = new LabeledCount("(0) " + messages.getString("qos.atmostonce"), 0);
            qosItems[1] = new LabeledCount("(1) " + messages.getString("qos.atleastonce"), 1);
            qosItems[2] = new LabeledCount("(2) " + messages.getString("qos.exactlyonce"), 2);        
	    }
        // submitTopic stores getSelectedIndex as the QoS; this equals the level because the items
        // sit at indexes 0, 1 and 2 in level order.
        qosCombo = new QosComboBox(qosItems, this, 1, new Dimension(110, 25));
        if (ComponentOrientation.getOrientation(java.util.Locale.getDefault()).isLeftToRight()) {
        	((JLabel)qosCombo.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
        }	
        else {
        	((JLabel)qosCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);	
        }
        pnlOpen.add(qosCombo, "wrap");
        retainedCheck = new JCheckBox(messages.getString("cb.retained"));
        retainedCheck.addActionListener(this);
        pnlOpen.add(retainedCheck, "wrap para");        
		
		pnlTopic.add(pnlOpen, "wrap");

		// One listener instance serves the dialog and all four controls, so Escape and Enter work
		// from any of them.
		TopicDialogKeyListener tdKeyListener = new TopicDialogKeyListener(this);
		this.addKeyListener(tdKeyListener);
		openButton.addKeyListener(tdKeyListener);
		topicField.addKeyListener(tdKeyListener);
		qosCombo.addKeyListener(tdKeyListener);
		retainedCheck.addKeyListener(tdKeyListener);
        if (ComponentOrientation.getOrientation(java.util.Locale.getDefault()).isLeftToRight()) {
        	pnlTopic.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else {
        	pnlTopic.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
		return pnlTopic;
    } 
	
	/**
	 * Rebuilds the topic form under the dialog title and brings both dockables forward, the broker
	 * one last. The new controls start empty, because nothing here copies the old values across.
	 */
	public void showTopicDialog()
	{
		showTopicDockable("openTopic", messages.getString("dialog.opentitle"));
	    if (topicDockable != null) {
    	    topicDockable.toFront();	    	
	    }
		if (brokerDockable != null) {
		    brokerDockable.toFront();
		}
	}

	/**
	 * True unless the last close came from a successful submit.
	 */
	public boolean getCancelled()
	{
		return cancelled;
	}
	
	public ConnectionEntry getTopicResult()
	{
		return topicResult;
	}
	
	public void setTopicResult(ConnectionEntry topic)
	{
		topicResult = topic;
	}
	
	public BrokerProfile getBrokerResult()
	{
		return brokerResult;
	}

    /**
     * Acts only on the QoS combo and Retained box of the current form.
     */
    public void setControlsEnabled(boolean enabled)
    {
        qosCombo.setEnabled(enabled);
        retainedCheck.setEnabled(enabled);        
    }
	
	public void setActionListener(ActionListener al)
	{
		listener = al;
	}

	/**
	 * Returns true only when a non-empty stored key passes checkKey with the result 'G'. Otherwise
	 * it runs the installation check, and if that fails it flushes the debug log and exits the
	 * process with status 0. So a caller only gets false after the installation check has passed.
	 */
	private boolean checkLicense() {
	    LicenseChecker lac = new LicenseChecker();
	    LicenseConfig lc = new LicenseConfig(MMES.class);
		if (!"".equals(lc.getLicenseKey())) {
			if (lac.checkKey("MMES", lc.getLicenseKey(), lc.getLicenseOwner(), MachineId.getId(), LicenseKeyStore.getKey()) == 'G') {
				return true;
			}
	    }
		// Without a valid key the application may only continue when the installation check passes
	    if (!lac.checkInstallation("MMES", MachineId.getId(), LicenseKeyStore.getKey(), MMES.class)) {
	    	// Flushing first writes pending log output before System.exit stops the JVM.
	    	DebugLog.flush();
	    	System.exit(0);
	    }
	    return false;
	}

	/**
	 * Dispatches menu, toolbar and Open button events. The Open button is matched by identity
	 * before any command check. Unknown commands are only logged.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		Object src = ae.getSource();
		String actionCmd = ae.getActionCommand();

		if (src instanceof ToolbarButton) {
			ToolbarButton btn = (ToolbarButton)src;
			// A ToolbarButton supplies its command through getCommand, so toolbar and menu events
			// compare the same strings.
			actionCmd = btn.getCommand();
		}
		
		if (src == openButton) {
			submitTopic();
		}
		else if (actionCmd.equals("CloseCmd")) {
			cancelled = true;
			closeDialog();
		}
		else if (actionCmd.equals("AddGroup")) {
            // Stored so that AddProfileAction, the dialog's callback, can read the chosen option
            // and the typed name.
            addGroupDialog = new InputDialog(this, messages.getString("popup.newgroupnamequestion"),
                    messages.getString("popup.newgroupnametitle"), JOptionPane.QUESTION_MESSAGE, null, null,
                    new AddProfileAction(this));
		}
        else if (actionCmd.equals("AddQMgr")) {
			brokerPanel.chooseGroupForNewBroker(true);
		}
        else if (actionCmd.equals("RebuildBrkrDock")) {
        	// After the rebuild the topic dockable is brought forward again.
        	rebuildBrokerPanel();
        	if (topicDockable != null) {
	    	    topicDockable.toFront();
	    	}
		}
        else if (actionCmd.equals("Help")) {
			try {
	    		// The guide location comes from a system property; any exception is printed and
	    		// shown in an error dialog.
	    		BrowserLauncher.openUrl(System.getProperty("Calvovia.User.Guide"));
	    	}
	    	catch (Exception e) {
	    		e.printStackTrace();
		   	    new MessageDialog(this, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	    	}
		}		
		else {
			DebugLog.log("actionCmd=" + actionCmd);
		}
	}
    
    /**
     * Creates a broker panel sized from the current split and restores its stored group. It places
     * the panel in the existing scroll pane, then revalidates and repaints so the viewport shows
     * it. This panel gets a null listener, while the one from createBrokerDockable gets this
     * dialog.
     */
    private void rebuildBrokerPanel() {
    	// This width only feeds the log line; the constructor call below computes its own.
    	int width = computeBrokerWidth();
       	DebugLog.log("handleRebuildBrkrDock() width=" + width );       	
       	brokerPanel  = new BrokerGroupPanel(database, frame, false, null, computeBrokerWidth(), messages);
		brokerPanel.selectStoredGroup();
	    brokerScroll.setViewportView(brokerPanel);
        if (ComponentOrientation.getOrientation(java.util.Locale.getDefault()).isLeftToRight()) {
    		brokerScroll.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else {
     		brokerScroll.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    	}	    	
	    brokerScroll.revalidate();
	    brokerScroll.repaint();
    }

    /**
     * Needs a selected broker and a non-blank topic; each failed check shows its own message and
     * leaves the dialog open. The blank check trims, but the stored name does not, so "  a/b " is
     * kept with its spaces. The listener is called last, after the results are set and the dialog
     * is closed, so it can read them through the getters.
     */
    final void submitTopic()
	{
		if (!brokerPanel.hasSelection()) {
			new MessageDialog(this, messages.getString("popup.selectbrokerprofile"), messages.getString("popup.warning"), JOptionPane.INFORMATION_MESSAGE, null);
		}
		else if ("".equals(topicField.getText().trim())) {
			new MessageDialog(this, messages.getString("popup.specifytopicstring"), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		else {
			brokerResult = brokerPanel.getSelectedProfile();
		    topicResult = new ConnectionEntry();
		    topicResult.setName(topicField.getText() );
		    // The combo index is used as the QoS level, so 0, 1 or 2.
		    topicResult.setQos(qosCombo.getSelectedIndex() );
		    topicResult.setRetained(retainedCheck.isSelected() );
		    topicResult.setBrokerName(brokerResult.name);
		    topicResult.setBrokerId(brokerResult.id);
		    cancelled = false;
			closeDialog();
			if (listener != null) {
	    		listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OPENTOPICDIALOG") );
			}
		}
	}
	
	/**
	 * Shared by the window closer, Escape, CloseCmd and submitTopic. It leaves cancelled
	 * unchanged, so closing without a submit keeps the previous value.
	 */
	final void closeDialog()
	{
		getOwner().setEnabled(true);
		setVisible(false);
	}

}
