/*
 * Builds a Swing dialog for composing a message, with a menu bar and a DockingFrames toolbar that
 * share one set of action command strings and a docking working area holding a message data tab
 * and a message header tab. The constructor builds the menus and docking and disables the owner
 * window, and showDialog then adds the two tabs. Until showDialog runs, the methods that read the
 * data tab or the header panel have nothing to work on. actionPerformed forwards editing commands
 * to the data panel, closes the dialog, or closes it and then notifies the listener given to
 * setActionListener. Tab focus, reported through TabFocusListener, switches menu items and toolbar
 * buttons via setTabButtonsEnabled, and closeDialog re-enables the owner and destroys the docking
 * control.
 */
package com.calvovia.mmes.dialogs2;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.CWorkingArea;
import bibliothek.gui.dock.common.DefaultMultipleCDockable;
import bibliothek.gui.dock.common.MultipleCDockable;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.CButton;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.intern.DefaultCDockable;
import bibliothek.gui.dock.common.location.AbstractStackholdingLocation;
import bibliothek.gui.dock.common.location.CStackLocation;
import bibliothek.gui.dock.themes.color.TabColor;
import bibliothek.gui.dock.toolbar.CToolbarContentArea;
import bibliothek.gui.dock.toolbar.location.CToolbarAreaLocation;
import bibliothek.gui.dock.util.Priority;

import com.calvovia.AppResources;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.docking.TabColorScheme;
import com.calvovia.common.gui.docking.ToolbarButton;
import com.calvovia.common.gui.docking.ToolbarItems;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.dialogs.BaseDialog;
import com.calvovia.mmes.editor.AbstractTextPanel;
import com.calvovia.mmes.editor.WrapTextPanel;
import com.calvovia.mmes.messageheader.MessageHeaderPanel;
import com.calvovia.mmes.model.MessageRecord;
import com.calvovia.mmes.prefs.UiSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * This dialog implements the Insert Message dialog.
 */
public class InsertMessageDialog extends BaseDialog implements ActionListener, ComponentListener
{
    /**
     * These two values serve both as the initial size set in the constructor and as the floor that
     * componentResized restores after each resize.
     */
    private static final int MIN_WIDTH  = 750;
    private static final int MIN_HEIGHT = 720;

    private CControl dockControl = null;
    /**
     * Package-private so DockableFilter can compare a dockable's working area against it; every
     * tab added by addDockable is placed in this area.
     */
    CWorkingArea workingArea     = null;
    /**
     * Holds only the working area, spread over the whole 100 by 100 grid, and is deployed to the
     * center of the toolbar content area.
     */
    private CGrid grid           = null;

    private DefaultMultipleCDockable headerDockable = null;
    /**
     * The first component of this dockable's content pane is the data panel that getMessageData
     * and actionPerformed read; it stays null until showDialog runs.
     */
    private DefaultMultipleCDockable dataDockable   = null;

    /**
     * A new panel is created each time showMessageData runs, so this always refers to the most
     * recent one.
     */
    private WrapTextPanel dataPanel;
    private MessageHeaderPanel headerPanel;

    private UiSettings settings;

    /**
     * The buttons here and the menu items below are kept in fields so setTabButtonsEnabled can
     * switch them whenever a different tab gains focus.
     */
    private CButton   loadFileButton;
    private CButton   publishButton;
    private CButton   copyButton;
    private CButton   pasteButton;
    private CButton   findButton;
    private CButton   helpButton;

    private JMenuItem loadFileMenuItem;
    private JMenuItem publishMenuItem;
    private JMenuItem undoMenuItem;
    private JMenuItem redoMenuItem;
    private JMenuItem copyMenuItem;
    private JMenuItem pasteMenuItem;
    private JMenuItem findMenuItem;
    private JMenuItem replaceMenuItem;
    private JCheckBoxMenuItem wrapCheckBox;
    private JMenuItem selectAllMenuItem;
    private JMenuItem unselectAllMenuItem;
    private JMenuItem helpMenuItem;

    /**
     * This listener receives ImportMessageDialog or EXPORTMESSAGEDIALOG events after the dialog
     * has closed; while it is null, closing sends nothing.
     */
    private ActionListener actionListener;

    /**
     * Supplies the header panel and the time zone id for the initial MessageRecord.
     */
    private BrokerProfile profile;

    private ConnectionEntry topic = null;
    private boolean done                  = false;

    private ResourceBundle messages       = null;

    /**
     * Instantiates a new insert message dialog.
     *
     * @param profile the broker profile
     * @param messages the resource bundle
     * @param parent the parent
     * @param title the title
     */
    public InsertMessageDialog(BrokerProfile profile, ResourceBundle messages, JFrame parent, String title)
    {
        super(parent, title, false);
        this.profile = profile;
        this.messages    = messages;

        // setTitle runs after the superclass constructor, so the dialog shows the bundle's
        // menu.insertmsg text rather than the title argument.
        setTitle(messages.getString("menu.insertmsg"));

        // The dialog listens to its own component events so that componentResized can keep it at
        // least MIN_WIDTH by MIN_HEIGHT.
        this.addComponentListener(this);

        Dimension buttonSize = new Dimension();
        String uiLang = System.getProperty("user.language");
        if ("en".equals(uiLang))
        {
            buttonSize.setSize(80, 25);
        }
        else
        {
            buttonSize.setSize(90, 25);
        }

        getContentPane().setLayout(new BorderLayout());
        setSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));

        settings = new UiSettings();

 
        // Both builders must finish before showDialog, because setTabButtonsEnabled dereferences
        // the menu items made here and the toolbar buttons made inside createDocking.
        createMenuBar();
        createDocking();

        // Closing through the window frame goes to closeDialog, the same path as the Close menu
        // item, so the owner is re-enabled and the docking control is destroyed.
        this.addWindowListener(new DialogCloseListener(this));
        // Input to the owner window stays blocked while this dialog is up; closeDialog is where it
        // is turned back on.
        getOwner().setEnabled(false);

        if (parent != null)
        {
            // The dialog is centered over the parent only when one is given.
            setLocationRelativeTo(parent);
        }

        // Orientation is applied after the menus and docking exist, because
        // applyComponentOrientation reaches only the components already in the tree; showDialog
        // applies it again once the tabs have been added.
        if(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
           applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else
        {
           applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
    }

    /**
     * Creates the menu bar.
     */
    private void createMenuBar()
    {
        // The four top-level menus are File, Edit, View and Help in that order, each titled from
        // the bundle.
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu   = new JMenu(messages.getString("menu.file"));
        menuBar.add(fileMenu);
        JMenu editMenu   = new JMenu(messages.getString("menu.edit"));
        menuBar.add(editMenu);
        JMenu viewMenu   = new JMenu(messages.getString("menu.view"));
        menuBar.add(viewMenu);
        JMenu helpMenu   = new JMenu(messages.getString("menu.help"));
        menuBar.add(helpMenu);

        /*
         * the File menu
         */
        loadFileMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.loadfromfile") + "...",
                                                          "images/16/loadfromdisk.png",
                                                          this,
                                                          "LoadFile",
                                                          0,
                                                          0,
                                                          true);
        fileMenu.add(loadFileMenuItem);
        fileMenu.addSeparator();
        // SaveQ is the publish command: actionPerformed closes the dialog and then reports it to
        // the action listener as EXPORTMESSAGEDIALOG.
        publishMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.publishtotopic"),
                                                         "images/16/savetotopic.png", 
                                                         this, 
                                                         "SaveQ", 
                                                         0, 
                                                         0, 
                                                         true);
        fileMenu.add(publishMenuItem);
        fileMenu.addSeparator();
        // CloseCmd is handled the same way as Cancel and only closes the dialog.
        fileMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.close"),
                                                    "images/16/exit.gif",
                                                    this,
                                                    "CloseCmd",
                                                    0,
                                                    0,
                                                    true));

        /* 
         * the Edit Menu 
         */
        
        undoMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.undo"), 
                "images/16/undo.gif", 
                this, 
                "Undo", 
                0, 
                KeyEvent.VK_Z, 
                false);
        editMenu.add(undoMenuItem);
        redoMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.redo"), 
                "images/16/redo.gif", 
                this, 
                "Redo", 
                0, 
                KeyEvent.VK_Y, 
                false);
        editMenu.add(redoMenuItem);
        editMenu.addSeparator();
        copyMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.copy"), 
                                                      "images/16/copy.png", 
                                                      this, 
                                                      "Copy", 
                                                      0, 
                                                      KeyEvent.VK_C, 
                                                      true);
        editMenu.add(copyMenuItem);
        pasteMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.paste"), 
                                                       "images/16/paste.png", 
                                                       this, 
                                                       "Paste",
                                                       0, 
                                                       KeyEvent.VK_V, 
                                                       true);
        editMenu.add(pasteMenuItem);
        editMenu.addSeparator();
        findMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.find") + "...", 
                                                      "images/16/find.gif", 
                                                      this, 
                                                      "Find", 
                                                      0, 
                                                      KeyEvent.VK_F, 
                                                      true);
        editMenu.add(findMenuItem);
        
        // Replace is forwarded to the data panel like the other editing commands; this item has no
        // icon, and setTabButtonsEnabled does not switch it.
        replaceMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.replace") + "...", null, this,
                "Replace", 0, KeyEvent.VK_H, true);
        editMenu.add(replaceMenuItem);

        /*
         * the View menu
         */
        wrapCheckBox = new JCheckBoxMenuItem(messages.getString("menu.wraptext"));
        // Wrap is forwarded to the data panel; the checkbox starts selected, and showMessageData
        // copies its state into each new panel's line wrap setting.
        wrapCheckBox.setActionCommand("Wrap");
        wrapCheckBox.setSelected(true);
        wrapCheckBox.addActionListener(this);
        viewMenu.add(wrapCheckBox);
        selectAllMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.selectall"),
                                                           "images/16/select_all.gif",
                                                           this,
                                                           "SelectAll",
                                                           0,
                                                           KeyEvent.VK_A,
                                                           true);
        viewMenu.add(selectAllMenuItem);
        unselectAllMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.unselectall"),
                                                           "images/16/unselect_all.gif",
                                                           this,
                                                           "UnselectAll",
                                                           0,
                                                           KeyEvent.VK_U,
                                                           true);
        viewMenu.add(unselectAllMenuItem);

        /*
         * the Help menu
         */
        helpMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.help") + "...",
                                                      "images/16/help-16.png",
                                                      this,
                                                      "Help",
                                                      0,
                                                      0,
                                                      true);
        // The Help item gets F1 as its accelerator, with no modifier key.
        helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        helpMenu.add(helpMenuItem);

        // The menu bar follows the default locale's direction, so a right-to-left locale gets a
        // right-to-left menu bar.
        if(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
        	menuBar.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else
        {
        	menuBar.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }

        this.setJMenuBar(menuBar);
    }

    /**
     * Creates the toolbar.
     *
     * @param control the control
     * @param contentArea the content area
     */
    private void createToolbar(CControl control, CToolbarContentArea contentArea)
    {
        // idx is the next free slot in the toolbar and grows by one for each button or separator
        // added.
        int idx = 0;
        CToolbarAreaLocation location = null;
        // A local AppSettings tied to MMES supplies the toolbar side; it hides the UiSettings
        // field of the same name inside this method.
        AppSettings settings = new AppSettings(MMES.class);

        // toolbar position: 0 = north, 1 = east, 2 = south, 3 = west
        if (settings.getToolbarPosition() == 0)
        {
            location = contentArea.getNorthToolbar().getStationLocation();
        }
        else if (settings.getToolbarPosition() == 1)
        {
            location = contentArea.getEastToolbar().getStationLocation();
        }
        else if (settings.getToolbarPosition() == 2)
        {
            location = contentArea.getSouthToolbar().getStationLocation();
        }
        else if (settings.getToolbarPosition() == 3)
        {
            location = contentArea.getWestToolbar().getStationLocation();
        }
        else
        {
            // Any stored value outside 0 to 3 falls back to the north toolbar, the same result as
            // 0.
            location = contentArea.getNorthToolbar().getStationLocation();            
        }
        
        // Each button uses the same command string as the matching menu item, and actionPerformed
        // reads it through ToolbarButton.getCommand, so a button and its menu item take the same
        // branch.
        loadFileButton = new ToolbarButton(messages.getString("menu.loadfromfile"),   
                                           new ImageIcon(AppResources.class.getResource("images/24/loadfromdisk.png")), 
                                           "LoadFile", 
                                           Boolean.valueOf(true), 
                                           this);

        publishButton = new ToolbarButton(messages.getString("menu.publishtotopic"),       
                                        new ImageIcon(AppResources.class.getResource("images/24/savetotopic.png")), 
                                        "SaveQ", 
                                        Boolean.valueOf(true), 
                                        this);        

        copyButton = new ToolbarButton(messages.getString("menu.copymsg"),   
                                       new ImageIcon(AppResources.class.getResource("images/24/copy.png")), 
                                       "Copy", 
                                       Boolean.valueOf(true), 
                                       this);

        pasteButton = new ToolbarButton(messages.getString("menu.pastemsg"),   
                                       new ImageIcon(AppResources.class.getResource("images/24/paste.png")), 
                                       "Paste", 
                                       Boolean.valueOf(true), 
                                       this);

        findButton = new ToolbarButton(messages.getString("menu.find"),          
                                       new ImageIcon(AppResources.class.getResource("images/24/find.png")), 
                                       "Find", 
                                       Boolean.valueOf(true), 
                                       this);   
        
        helpButton = new ToolbarButton(messages.getString("menu.help"),          
                                       new ImageIcon(AppResources.class.getResource("images/24/help-24.png")), 
                                       "Help", 
                                       Boolean.valueOf(true), 
                                       this);   
        
        // Java evaluates arguments from left to right, so item(idx++) gets the slot before the
        // increment and the next argument gets the value after it. The first call therefore uses
        // slot 0 with 1, and the help button uses slot 9 with 10. All ten entries go into group 0,
        // toolbar (0, 0), in this order: load, separator, publish, separator, copy, paste,
        // separator, find, separator, help.
        ToolbarItems.addToolbarButton(control, location.group(0).toolbar(0, 0).item(idx++), idx, loadFileButton);
        ToolbarItems.addToolbarSeparator(control, location.group(0).toolbar(0, 0).item(idx++), idx);
        ToolbarItems.addToolbarButton(control, location.group(0).toolbar(0, 0).item(idx++), idx, publishButton);
        ToolbarItems.addToolbarSeparator(control, location.group(0).toolbar(0, 0).item(idx++), idx);
        ToolbarItems.addToolbarButton(control, location.group(0).toolbar(0, 0).item(idx++), idx, copyButton);
        ToolbarItems.addToolbarButton(control, location.group(0).toolbar(0, 0).item(idx++), idx, pasteButton);
        ToolbarItems.addToolbarSeparator(control, location.group(0).toolbar(0, 0).item(idx++), idx);
        ToolbarItems.addToolbarButton(control, location.group(0).toolbar(0, 0).item(idx++), idx, findButton);
        ToolbarItems.addToolbarSeparator(control, location.group(0).toolbar(0, 0).item(idx++), idx);
        ToolbarItems.addToolbarButton(control, location.group(0).toolbar(0, 0).item(idx++), idx, helpButton);
    }

    /*
     * Setup the docking perspective.
     */
    private void createDocking()
    {
        // Build main panel for docking
        dockControl = new CControl();
        dockControl.setTheme("eclipse");
        // Publishing TabColorScheme at Priority.CLIENT for the tab color kind makes it the source
        // of tab colors under the eclipse theme.
        dockControl.getController().getColors().publish(Priority.CLIENT, TabColor.KIND_TAB_COLOR, new TabColorScheme());

        // The content area with id base holds the toolbars and the center area. It is registered
        // as a station container before any dockable is placed, and add() puts it in the
        // BorderLayout center of the content pane.
        CToolbarContentArea contentArea = new CToolbarContentArea(dockControl, "base");
        dockControl.addStationContainer(contentArea);
        add(contentArea);
        
        // The working area with id work is where addDockable puts each tab, and DockableFilter
        // matches against it.
        workingArea = dockControl.createWorkingArea("work");

        grid = new CGrid(dockControl);
        
        createToolbar(dockControl, contentArea);
         
        // The grid contains only the working area, covering the full 100 by 100 extent, so the
        // working area fills the center once it is deployed.
        grid.add(0, 0, 100, 100, new CDockable[]{workingArea});

        //  Deploy grid to the center area
        contentArea.getCenterArea().deploy(grid);
    }

    /**
     * This method adds a new dockable to the working area and places it
     * next to the dockable that last had the focus.
     * 
     * @param tabTitle The title of the new dockable
     * @param icon The icon for the new dockable, can be <code>null</code>
     * @param component The content area component of the dockable
     * @param order The tab number reported when the dockable gains the focus
     * @return The new dockable
     */
    private DefaultMultipleCDockable addDockable(String tabTitle, String icon, JComponent component, int order)
    {
        // The dockable is created with no factory and no extra title actions.
        DefaultMultipleCDockable dockable = new DefaultMultipleCDockable(null, new CAction[0]);
        // Two named colors are set from the app's light green, one brighter and one darker.
        dockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
        dockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());

        if (icon != null)
        {
            // The icon name is resolved under images/16 relative to AppResources; a null icon
            // leaves the title without one.
            dockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/" + icon)));
        }
        dockable.setTitleText(tabTitle);
        // Tabs cannot be closed, externalized, minimized or maximized, so they stay inside the
        // working area.
        dockable.setCloseable(false);
        dockable.setExternalizable(false);
        dockable.setRemoveOnClose(true);
        dockable.setMinimizable(false);
        dockable.setMaximizable(false);

        // The order value becomes the tab number that focusing this tab passes to
        // setTabButtonsEnabled: 0 or 1 for the data tab, and 1102 for the header tab.
        TabFocusListener focusListener = new TabFocusListener(this, order);
        dockable.addFocusListener(focusListener);

     	dockable.add(component);
     	// The dockable joins the working area before its location is looked up. findDockLocation
     	// reads the focus history, so the new tab is stacked with the visible working-area
     	// dockable that was focused most recently; when there is none, null is passed.
     	workingArea.add(dockable);
     	dockable.setLocation(findDockLocation());
        dockable.setVisible(true);

        return dockable;
    }

    /**
     * This method replaces the component in an already existing dockable.
     * 
     * @param dockable The dockable to replace the component in
     * @param component The new component to display
     * @param tabTitle The text title of the dockable
     * @param icon The icon of the dockable
     */
    private void replaceDockableContent(MultipleCDockable dockable, JComponent component, String tabTitle, String icon)
    {
    	// 	Find the current content panel
        Container contentPane = ((DefaultCDockable) dockable).getContentPane();

        // Remove the current content
        contentPane.remove(0);

        // Add the new content
        contentPane.add(component);

        // Change title and icon
        ((DefaultMultipleCDockable) dockable).setTitleText(tabTitle);
        ((DefaultMultipleCDockable) dockable).setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/" + icon)));

        // Brings the updated tab to the front of its stack.
        if (dockable != null)
        {
            ((DefaultCDockable) dockable).toFront();
        }
    }

    /**
     * Creates a fresh WrapTextPanel, clears it, copies line wrap from the View menu checkbox and
     * adds the panel as the message data tab. textIcon chooses text.png with tab number 1,
     * otherwise document-new.png with 0; both numbers enable the full set of editing controls in
     * setTabButtonsEnabled.
     */
    private void showMessageData(boolean textIcon)
    {
       dataPanel = new WrapTextPanel(this, messages);
       dataPanel.clear();
       // wrapCheckBox already exists here because the constructor runs createMenuBar first.
       dataPanel.setLineWrap(this.wrapCheckBox.isSelected());

       if (textIcon)
       {
          dataDockable = addDockable(messages.getString("popup.messagedata"), "text.png", dataPanel, 1);
       }
       else
       {
          dataDockable = addDockable(messages.getString("popup.messagedata"), "document-new.png", dataPanel, 0);
       }

       // The panel is oriented after it has been placed in its dockable, following the default
       // locale's direction.
       if(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
       {
          dataPanel.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
       }
       else
       {
          dataPanel.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
       }
    }
    
    /**
     * Builds the header panel for the broker profile and adds it as the header tab with tab number
     * 1102, the value that disables loading, editing, copy and find.
     */
    private void showMessageHeader()
    {
       headerPanel = new MessageHeaderPanel(false, this.profile, messages, this);
       // The header starts from a fresh MessageRecord built from the profile's time zone id.
       headerPanel.setHeader(new MessageRecord(this.profile.timeZoneId));
       headerDockable = addDockable(messages.getString("dialog.messageheader"), "properties.gif", headerPanel, 1102);
    }
    
    /**
     * Finds where a new dockable should go: the stack that holds the visible working-area dockable
     * focused most recently. A dockable inside a tab stack has a CStackLocation, so its parent is
     * taken to reach the stack-holding location, and stack() on that location means joining the
     * same stack. The method returns null when no such dockable exists or its location holds no
     * stack.
     */
    private CLocation findDockLocation()
    {
		CDockable current = findFocusedDockable();
		if( current == null ){
			return null;
		}
		CLocation location = current.getBaseLocation();
		if( location instanceof CStackLocation ){
			location = location.getParent();
		}

		if( location instanceof AbstractStackholdingLocation ){
			return ((AbstractStackholdingLocation) location).stack();
		}

		return null;
}

    /**
     * Looks up the control's focus history through DockableFilter, so only visible dockables of
     * this dialog's working area count; findDockLocation treats a null result as none found.
     */
    private CDockable findFocusedDockable(){
		DockableFilter filter = new DockableFilter(this);
		return workingArea.getControl().getFocusHistory().getFirst( filter );
	}

    
    /**
     * Call this method to show the dialog.
     */
    public void showDialog()
    {
       // showDialog must run before getHeader, setHeader, getMessageData or any action command,
       // because those read headerPanel or dataDockable, which stay null until now. The data tab
       // is added first and the header tab second, and the header tab's placement uses the focus
       // history. Tab number 1 then enables every editing control to match the data tab brought to
       // the front. The method does not call setVisible itself.
       showMessageData(true);
       showMessageHeader();
       setTabButtonsEnabled(1);
       
       if (dataDockable != null)
       {
          dataDockable.toFront();
       }

       // Orientation is applied again so the newly added tabs and panels take the locale's
       // direction.
       if(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
       {
          applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
       }
       else
       {
          applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
       }
    }

    /**
     * Sets the topic.
     *
     * @param topic the new topic
     */
    public void setTopic(ConnectionEntry topic)
    {
        this.topic = topic;
    }
    
    /**
     * This method sets header for the dialog.
     * 
     * @param mdata the header for this dialog.
     */
    public void setHeader(MessageRecord mdata)
    {
        // headerPanel is created by showDialog, so this call and getHeader depend on it having
        // run.
        this.headerPanel.setHeader(mdata);
    }
    
    /**
     * This method returns the header set in the dialog.
     * 
     * @return The header set in the dialog.
     */
    public MessageRecord getHeader()
    {
        return this.headerPanel.getHeader();
    }
    
    /**
     * Gets the message data.
     *
     * @return the message data
     */
    public byte[] getMessageData()
    {
    	// Takes the first component of the data tab's content pane, which addDockable filled with
    	// the data panel, and returns its contents as bytes through getByteData; the cast relies
    	// on that component being an AbstractTextPanel.
    	AbstractTextPanel panel = (AbstractTextPanel)((DefaultCDockable) dataDockable).getContentPane().getComponent(0);
    	
        return panel.getByteData();
    }
        
    /**
     * Checks if is done.
     *
     * @return true, if is done
     */
    public boolean isDone()
    {
        return done;
    }

    /**
     * Sets the action listener.
     *
     * @param actionListener the new action listener
     */
    public void setActionListener(ActionListener actionListener)
    {
        // Only one listener is kept, so a later call replaces the earlier one.
        this.actionListener = actionListener;
    }

    /*
     * Called by the ActionListener to handle button presses.
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        Object   source = ae.getSource();
        String actionCmd = ae.getActionCommand();
        
        // A toolbar button's own command replaces the event's action command, so buttons and menu
        // items with the same string take the same branch below.
        if (source instanceof ToolbarButton)
        {
            ToolbarButton button = (ToolbarButton) source;
            actionCmd  = button.getCommand();
        }
        
        DebugLog.log("InsertMessageDialog: actionCmd=" + actionCmd);

        // The data panel is read for every command, including Close and Help, so dataDockable must
        // already exist; the forwarding branches cast it to ActionListener.
        Component component = ((DefaultCDockable) dataDockable).getContentPane().getComponent(0);
        // Editing and view commands go unchanged to the data panel, which carries them out; the
        // original event is passed on, not one rebuilt with the toolbar command.
        if (actionCmd.equals("Copy") ||
            actionCmd.equals("Paste") ||
        	actionCmd.equals("Wrap") ||
        	actionCmd.equals("Find") ||
        	actionCmd.equals("Replace") ||
        	actionCmd.equals("Undo") ||
        	actionCmd.equals("Redo") ||
            actionCmd.equals("SelectAll") ||
            actionCmd.equals("UnselectAll"))           
        {
            ((ActionListener) component).actionPerformed(ae);
        }
        else if (actionCmd.equals("LoadFile"))
        {
            ((ActionListener) component).actionPerformed(ae);
        }
        else if (actionCmd.equals("Cancel") ||
                 actionCmd.equals("CloseCmd"))
        {
            closeDialog();
        }
        else if (actionCmd.equals("Ok"))
        {
            // Ok closes the dialog and notifies the listener through importMessage, which always
            // returns true.
            boolean importMessageOk = this.importMessage();
            if (importMessageOk)
            {
            }
        }
        else if (actionCmd.equals("SaveQ"))
        {
            // The dialog is closed before the listener hears EXPORTMESSAGEDIALOG, so by the time
            // the listener runs the owner is re-enabled and the docking control destroyed.
            closeDialog(); 
            if (actionListener != null)
            {
               actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "EXPORTMESSAGEDIALOG"));
            }
        }
        else if (actionCmd.equals("EnableSaveQ"))
        {
        }
        else if (actionCmd.equals("Help"))
        {
            try
            {
                // The help target is taken from the "Calvovia.User.Guide" system property. Any
                // failure to open it is shown to the user in an error dialog.
                BrowserLauncher.open(System.getProperty("Calvovia.User.Guide"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                
                new MessageDialog(this, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
            }
        }
        else
        {
            // Any command not matched above is only logged together with its source.
            DebugLog.log("source=" + source + " : actionCmd=" + actionCmd);
        }
    }
    
    /**
     * Import message.
     */
    private boolean importMessage()
    {
       // Closes the dialog first, then sends ImportMessageDialog with this dialog as the source;
       // the returned value is always true.
       boolean value = true;
       
       closeDialog();
       
       if (actionListener != null)
       {
          actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ImportMessageDialog"));
       }
       
       return value;
    }

    /**
     * No setup happens in init; all building is done in the constructor and showDialog.
     */
    @Override
    public void init()
    {
    }
    
    /**
     * Maps a tab number to which controls are usable. 0 and 1, the data tab, enable load, paste,
     * undo, redo, wrap, select, unselect, copy and find. 1102, 200 and 700 disable all of these
     * except copy and find, and 1102 disables those as well. So focusing the header tab leaves
     * only publish, close, replace and help as they were. Any other number changes nothing.
     */
    void setTabButtonsEnabled(int tabNumber)
    {
       DebugLog.log("handleButtonsAndMenuItems tab=" + tabNumber);
       if ((tabNumber == 0) || (tabNumber == 1))
       {
          loadFileButton.setEnabled(true);
          loadFileMenuItem.setEnabled(true);
          pasteMenuItem.setEnabled(true);
          pasteButton.setEnabled(true);
          undoMenuItem.setEnabled(true);
          redoMenuItem.setEnabled(true);
          wrapCheckBox.setEnabled(true);
          selectAllMenuItem.setEnabled(true);
          unselectAllMenuItem.setEnabled(true);

          copyMenuItem.setEnabled(true);
          findMenuItem.setEnabled(true);
          copyButton.setEnabled(true);
          findButton.setEnabled(true);
       }
       else if (tabNumber == 1102 || tabNumber == 200 || tabNumber == 700)
       {
          loadFileButton.setEnabled(false);
          loadFileMenuItem.setEnabled(false);
          pasteMenuItem.setEnabled(false);
          pasteButton.setEnabled(false);
          undoMenuItem.setEnabled(false);
          redoMenuItem.setEnabled(false);
          wrapCheckBox.setEnabled(false);
          selectAllMenuItem.setEnabled(false);
          unselectAllMenuItem.setEnabled(false);

          // Only the header tab also loses copy and find; 200 and 700 keep whatever state they had
          // before.
          if (tabNumber == 1102)
          {
             copyMenuItem.setEnabled(false);
             findMenuItem.setEnabled(false);
             copyButton.setEnabled(false);
             findButton.setEnabled(false);
          }
       }
    }
        
    /**
     * This method hides the dialog and re-enables its owner.
     */
    final void closeDialog()
    {
       // Re-enables the owner that the constructor disabled, then hides the dialog. The docking
       // control is destroyed once and the field set to null, so a repeat call only re-enables the
       // owner and hides again.
       getOwner().setEnabled(true);
       setVisible(false);
       if (dockControl != null)
       {
          dockControl.destroy();
          dockControl = null;
       }
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
        // Raises any dimension below its minimum back up to it and calls setSize only if something
        // changed. Example: a drag to 600 by 800 gives setSize(750, 800), and the resize event
        // that follows finds nothing below the minimum, so it stops there.
        int width = getWidth();
        int height = getHeight();
        boolean resized = false;
        
        if (width < MIN_WIDTH)
        {
            resized = true;
            width= MIN_WIDTH;
        }
        if (height < MIN_HEIGHT)
        {
            resized = true;
            height = MIN_HEIGHT;
        }
        
        if (resized)
        {
            setSize(width, height);
        }
    }

    /**
     * Moving, showing and hiding need no handling; only resizing is watched.
     */
    @Override
    public void componentMoved(ComponentEvent e)
    {   
        // No code here
    }

    @Override
    public void componentShown(ComponentEvent e)
    {   
        // No code here
    }

    @Override
    public void componentHidden(ComponentEvent e)
    {   
        // No code here
    }

}
