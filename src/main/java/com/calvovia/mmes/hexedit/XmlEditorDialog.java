/*
 * Hosts an XML tree editor in a non-modal dialog that still blocks its owner: the constructor
 * disables the owner, close re-enables it, and componentShown disables it again whenever the
 * dialog reappears. Construction builds the menu bar, the docking layout with its toolbar and the
 * two popup menus before creating the tree panel, because the panel is handed the element and
 * attribute controls those steps create. Every menu item, popup item and toolbar button reaches
 * actionPerformed with a command string, which forwards edits, expand, collapse and find to the
 * tree panel and copies node or attribute text to the system clipboard. Callers dock the tree with
 * showEditor, load XML with setXmlText and read the edited XML back with getXmlText; the publish
 * command closes the dialog and notifies an optional export listener.
 */
package com.calvovia.mmes.hexedit;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.CWorkingArea;
import bibliothek.gui.dock.common.DefaultMultipleCDockable;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.CButton;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.location.AbstractStackholdingLocation;
import bibliothek.gui.dock.common.location.CStackLocation;
import bibliothek.gui.dock.themes.color.TabColor;
import bibliothek.gui.dock.toolbar.CToolbarContentArea;
import bibliothek.gui.dock.toolbar.location.CToolbarAreaLocation;
import bibliothek.gui.dock.util.Priority;

import com.calvovia.AppResources;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.docking.TabColorScheme;
import com.calvovia.common.gui.docking.ToolbarButton;
import com.calvovia.common.gui.docking.ToolbarItems;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.MessageSender;
import com.calvovia.common.gui.xml.tree.XmlTreePanel;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.prefs.UiSettings;
import com.calvovia.mmes.broker2.AppConstants;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class XmlEditorDialog extends JDialog implements ClipboardOwner, ActionListener, ComponentListener
{
	/**
	 * Starting size and also the minimum size in pixels; componentResized grows the dialog back to
	 * these whenever either side is made smaller.
	 */
	private static final int DEFAULT_WIDTH  = 750;
	private static final int DEFAULT_HEIGHT = 700;

	private CControl 	   	   control = null;
	/**
	 * Package-visible so DockableVisibleFilter can compare a dockable's working area against it;
	 * createDockable adds every editor tab here.
	 */
	CWorkingArea 	       workingArea = null;
	private CGrid 		 		 	 grid = null;
	/**
	 * Set by showTreePanel to the dockable holding the editor, so showEditor can bring it to the
	 * front.
	 */
	private DefaultMultipleCDockable treeDockable = null;
	private Frame					   parentFrame;
	/**
	 * Keeps the buffer last passed to setXmlText; getXmlText reads from the editor instead of from
	 * this buffer.
	 */
	private StringBuffer 				xmlText;
	private XmlTreePanel 					 editor;
	
	private CButton 	 publishButton;
	private CButton 	 copyButton;
	private CButton 	 findButton;
	/**
	 * Three entries each, in add, edit, delete order, matching the command strings the menu items
	 * use.
	 */
	private CButton []   elementButtons;
	private CButton []   attributeButtons;
	private CButton 	 expandAllButton;
	private CButton 	 collapseAllButton;
	private CButton 	 helpButton;
	
	/**
	 * Edit-menu items in add, edit, delete order, created disabled and passed to the tree panel
	 * together with the matching toolbar buttons and popup items.
	 */
	private JMenuItem [] elementMenuItems;
	private JMenuItem [] attributeMenuItems;
	private JPopupMenu 	 elementPopupMenu;
	private JPopupMenu 	 attributePopupMenu;

	/**
	 * The first two arrays hold items of the element popup, the third holds items of the attribute
	 * popup; all three go to the tree panel.
	 */
	private JMenuItem [] popupElementItems;
	private JMenuItem [] popupAttributeItems;
	private JMenuItem [] attributePopupItems;
	/**
	 * Optional; while it is null the publish command only closes the dialog.
	 */
	private ActionListener  exportListener;

	private UiSettings			   settings;

	/**
	 * Field initializer, so the clipboard is obtained from the dialog's toolkit before the
	 * constructor body runs.
	 */
	private Clipboard clipboard = getToolkit().getSystemClipboard();

	private ResourceBundle messages = null;
  
    public XmlEditorDialog(ResourceBundle messages, Frame parent, String aTitle) 
    {    
        // false makes the dialog non-modal; blocking the owner is done by hand with setEnabled
        // instead.
        super(parent, aTitle, false);
        this.messages    = messages;
        this.parentFrame = parent;
        // The aTitle argument is replaced here by the localized title.
        this.setTitle(messages.getString("tp.tabs.xmleditor"));

        this.addComponentListener(this);
        this.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        getContentPane().setLayout(new BorderLayout());
        
        this.settings = new UiSettings();
        
        // The menu bar, and the toolbar built inside initDocking, must exist before the tree panel
        // below, since their item and button arrays are passed to it.
        createMenuBar();
		this.initDocking();
		
        // Same ordering rule: the popup item arrays must be filled before setElementControls and
        // setAttributeControls read them.
        createPopupMenus();
		
		// The panel is created here but only docked later, when showEditor is called.
		this.editor = new XmlTreePanel(this);
		this.editor.setElementControls(this.elementMenuItems, this.elementButtons, this.popupElementItems);
		this.editor.setAttributeControls(this.attributeMenuItems, this.attributeButtons, this.popupAttributeItems, this.attributePopupItems);
		this.editor.setPopupMenus(this.elementPopupMenu, this.attributePopupMenu);
		
        this.addWindowListener(new DialogWindowListener(this));
        // Disabled here; close enables it again and componentShown disables it again on each later
        // showing.
        this.getOwner().setEnabled(false); //make the owner not accept input
        if (parent != null)
        {
            this.setLocationRelativeTo(parent); //center the dialog on the frame
        }
        
        // Chooses left-to-right or right-to-left from the default locale and applies it to the
        // whole dialog tree; popup menus are not children of the dialog, so they get the same
        // check separately.
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			this.applyComponentOrientation( ComponentOrientation.LEFT_TO_RIGHT );
		}
		else
		{
			this.applyComponentOrientation( ComponentOrientation.RIGHT_TO_LEFT );
		}
    }   
   
    /**
     * Builds the File, Edit, View and Help menus; the command string given to each item is what
     * actionPerformed dispatches on.
     */
    private void createMenuBar()
    {
        JMenuBar menu = new JMenuBar();

        JMenu fileMenu = new JMenu(this.messages.getString("menu.file"));
        menu.add(fileMenu);

        JMenu editMenu = new JMenu(this.messages.getString("menu.edit"));
        menu.add(editMenu);
       
        JMenu viewMenu = new JMenu(this.messages.getString("menu.view"));
        menu.add(viewMenu);
       
        JMenu helpMenu = new JMenu(this.messages.getString("menu.help"));
        menu.add(helpMenu);

        JMenuItem mi;
        
		fileMenu.add(MenuItemFactory.createMenuItem(this.messages.getString("menu.publishtotopic"), "images/16/savetotopic.png",   this, "SaveQ", 0, 0, true)); 
		fileMenu.addSeparator();
		fileMenu.add(MenuItemFactory.createMenuItem(this.messages.getString("menu.close"),          "images/16/exit.gif",        this, "CloseCmd", 0, 0, true));

		// Kept in a field so the tree panel can reach them; index 0 adds, 1 edits, 2 deletes, and
		// the attribute array below follows the same order.
		this.elementMenuItems = new JMenuItem[3];
		editMenu.add(this.elementMenuItems[0] = MenuItemFactory.createMenuItem(this.messages.getString("menu.addelement") + "...",    "images/16/element_add.gif", this, "AddElement", 0, 0, false));
		editMenu.add(this.elementMenuItems[1] = MenuItemFactory.createMenuItem(this.messages.getString("menu.editelement") + "...",   "images/16/element_edit.gif", this, "EditElement", 0, 0, false));
		editMenu.add(this.elementMenuItems[2] = MenuItemFactory.createMenuItem(this.messages.getString("menu.deleteelement") + "...", "images/16/element_del.gif", this, "DeleteElement", 0, 0, false));
		editMenu.addSeparator();
		this.attributeMenuItems = new JMenuItem[3];
		editMenu.add(this.attributeMenuItems[0] = MenuItemFactory.createMenuItem(this.messages.getString("menu.addattribute") + "...",     "images/16/attribute_add.gif", this, "AddAttribute", 0, 0, false));
		editMenu.add(this.attributeMenuItems[1] = MenuItemFactory.createMenuItem(this.messages.getString("menu.editattribute") + "...",    "images/16/attribute_edit.gif", this, "EditAttribute", 0, 0, false));
		editMenu.add(this.attributeMenuItems[2] = MenuItemFactory.createMenuItem(this.messages.getString("menu.deleteattribute") + "...",  "images/16/attribute_del.gif", this, "DeleteAttribute", 0, 0, false));
		editMenu.addSeparator();
		editMenu.add(MenuItemFactory.createMenuItem(this.messages.getString("menu.copy"),       "images/16/copy.png", this, "Copy", 0, KeyEvent.VK_C, true));
		
		viewMenu.add(MenuItemFactory.createMenuItem(this.messages.getString("menu.expandall"),       "images/16/expandall.gif", this, "ExpandAll", 0, 0, true));
		viewMenu.add(MenuItemFactory.createMenuItem(this.messages.getString("menu.collapseall"),     "images/16/collapseall.gif", this, "CollapseAll", 0, 0, true));
        
        // Kept in a local so F1 can be set as its accelerator after the factory has built it.
        mi = MenuItemFactory.createMenuItem(this.messages.getString("menu.help") + "...",    "images/16/help.gif", this, "Help", 0, 0, true);
        helpMenu.add(mi); 
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
         
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
        	menu.applyComponentOrientation( ComponentOrientation.LEFT_TO_RIGHT );
		}
		else
		{
			menu.applyComponentOrientation( ComponentOrientation.RIGHT_TO_LEFT );
		}
		
        setJMenuBar(menu);
    }
 
	/**
	 * Places all toolbar buttons in one toolbar at a side taken from the saved application
	 * settings, each button sending the same command as its menu counterpart.
	 */
	private void setupToolbar(CControl control, CToolbarContentArea toolbarArea)
	{
		int itemPos = 0;
		CToolbarAreaLocation location = null;
		AppSettings firstRunSetting = new AppSettings(MMES.class);
		// Saved position 0 means north, 1 east, 2 south, 3 west; any other value falls back to
		// north.
		if (firstRunSetting.getToolbarPosition() == 0)
			location = toolbarArea.getNorthToolbar().getStationLocation();
		else if (firstRunSetting.getToolbarPosition() == 1)
			location = toolbarArea.getEastToolbar().getStationLocation();
		else if (firstRunSetting.getToolbarPosition() == 2)
			location = toolbarArea.getSouthToolbar().getStationLocation();
		else if (firstRunSetting.getToolbarPosition() == 3)
			location = toolbarArea.getWestToolbar().getStationLocation();
		else
			location = toolbarArea.getNorthToolbar().getStationLocation();
		
		// For these buttons actionPerformed takes the command from ToolbarButton.getCommand, so
		// the strings here must match the ones it compares against.
		this.publishButton     = new ToolbarButton(this.messages.getString("menu.publishtotopic"), new ImageIcon(AppResources.class.getResource("images/24/savetotopic.png")), "SaveQ", true, this);
		this.copyButton        = new ToolbarButton(this.messages.getString("menu.copymsg"), new ImageIcon(AppResources.class.getResource("images/24/copy.png")), "Copy", true, this);
		this.findButton        = new ToolbarButton(this.messages.getString("menu.find"), new ImageIcon(AppResources.class.getResource("images/24/find.png")), "Find", true, this);
		this.elementButtons    = new ToolbarButton[3];
		this.elementButtons[0] = new ToolbarButton(this.messages.getString("menu.addelement"), new ImageIcon(AppResources.class.getResource("images/16/element_add.gif")), "AddElement", false, this);
		this.elementButtons[1] = new ToolbarButton(this.messages.getString("menu.editelement"), new ImageIcon(AppResources.class.getResource("images/16/element_edit.gif")), "EditElement", false, this);
		this.elementButtons[2] = new ToolbarButton(this.messages.getString("menu.deleteelement"), new ImageIcon(AppResources.class.getResource("images/16/element_del.gif")), "DeleteElement", false, this);
		this.attributeButtons    = new ToolbarButton[3];
		this.attributeButtons[0] = new ToolbarButton(this.messages.getString("menu.addattribute"), new ImageIcon(AppResources.class.getResource("images/16/attribute_add.gif")), "AddAttribute", false, this);
		this.attributeButtons[1] = new ToolbarButton(this.messages.getString("menu.editattribute"), new ImageIcon(AppResources.class.getResource("images/16/attribute_edit.gif")), "EditAttribute", false, this);
		this.attributeButtons[2] = new ToolbarButton(this.messages.getString("menu.deleteattribute"), new ImageIcon(AppResources.class.getResource("images/16/attribute_del.gif")), "DeleteAttribute", false, this);
		this.expandAllButton    = new ToolbarButton(this.messages.getString("menu.expandall"), new ImageIcon(AppResources.class.getResource("images/24/expandall.png")), "ExpandAll", true, this);
		this.collapseAllButton  = new ToolbarButton(this.messages.getString("menu.collapseall"), new ImageIcon(AppResources.class.getResource("images/24/collapseall.png")), "CollapseAll", true, this);
		this.helpButton        = new ToolbarButton(this.messages.getString("menu.help"), new ImageIcon(AppResources.class.getResource("images/24/help.png")), "Help", true, this);
		
		// Arguments are evaluated left to right, so item(itemPos++) gets slot n and the next
		// argument sees n+1; the publish button goes to item(0) with 1, the first separator to
		// item(1) with 2, and so on.
		ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(itemPos++), itemPos, this.publishButton);
		ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(itemPos++), itemPos);
		ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(itemPos++), itemPos, this.copyButton);
		ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(itemPos++), itemPos);
		ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(itemPos++), itemPos, this.findButton);
		ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(itemPos++), itemPos);
		// Element buttons fill slots 6 to 8 and, after the separator in slot 9, attribute buttons
		// fill slots 10 to 12; help ends up in slot 17.
		for (int i=0; i < 3; i++)
		{
			ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(itemPos++), itemPos, this.elementButtons[i]);
		}
		ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(itemPos++), itemPos);
		for (int i=0; i < 3; i++)
		{
			ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(itemPos++), itemPos, this.attributeButtons[i]);
		}
		ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(itemPos++), itemPos);
		ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(itemPos++), itemPos, this.expandAllButton);
		ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(itemPos++), itemPos, this.collapseAllButton);
		ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(itemPos++), itemPos);
		ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(itemPos++), itemPos, this.helpButton);
	}
	
	/**
	 * Builds the docking control, puts its toolbar area into the dialog, creates the working area
	 * and lays it out as the only entry of the center grid.
	 */
	private void initDocking()
	{
		this.control = new CControl();
		this.control.setTheme("eclipse");
		// Publishing the tab color scheme at client priority lets it take precedence over the
		// theme's own tab colors.
		this.control.getController().getColors().publish(Priority.CLIENT, TabColor.KIND_TAB_COLOR, new TabColorScheme());
		// The toolbar content area is the dialog's root docking component: its toolbar stations
		// receive the buttons and its center area receives the grid.
		CToolbarContentArea toolbarArea = new CToolbarContentArea(this.control, "base");
		this.control.addStationContainer(toolbarArea);
		
		add(toolbarArea);
		// Must exist before the grid and before any dockable is created, since createDockable and
		// DockableVisibleFilter both use it.
		this.workingArea = this.control.createWorkingArea("work");		
		this.grid = new CGrid(this.control);

		setupToolbar(this.control, toolbarArea);
		
		// The working area alone fills the 100 by 100 grid, so every dockable added later shares
		// the whole center space.
		this.grid.add(0, 0, 100, 100, new CDockable[]{ this.workingArea });
		
		toolbarArea.getCenterArea().deploy(this.grid);
	}
	
	/**
	 * Creates a tab that cannot be closed, externalized, minimized or maximized, adds it to the
	 * working area and asks to stack it with the last focused visible tab there.
	 */
	private DefaultMultipleCDockable createDockable(String title, String icon, JComponent aPanel, int aHeight)
	{
		DefaultMultipleCDockable d = new DefaultMultipleCDockable(null, new CAction[0]);
		d.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
		d.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());
		
		// icon is a file name resolved under images/16/; when it is null the tab title has no
		// icon.
		if (icon != null)
		{
			d.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/" + icon)));
		}
		d.setTitleText(title);
		d.setCloseable(false);
		d.setExternalizable(false);
		d.setRemoveOnClose(true);
		d.setMinimizable(false);
		d.setMaximizable(false);
		d.add(aPanel);
		// Added before its location is set; since it is not yet visible at that point, the filter
		// in findDockLocation skips it and only tabs already showing are considered.
		this.workingArea.add(d);
		d.setLocation(findDockLocation());
		d.setVisible(true);
		
		return d;
	}
	
	/**
	 * Docks the editor panel in a tab titled from tp.tabs.xmldata and records that tab in
	 * treeDockable for showEditor.
	 */
	private void showTreePanel(boolean show)
	{
		this.treeDockable = createDockable(this.messages.getString("tp.tabs.xmldata"),     "tree.png", this.editor,     200);		
	}

	/**
	 * Derives a stack location from the last focused visible tab: a stack position inside a
	 * station is first replaced by its parent, and a stack-holding location becomes its stack();
	 * with no such tab, or any other kind of location, it returns null.
	 */
	private CLocation findDockLocation() 
	{
	    CDockable visible = getVisibleDockable();
	    if( visible == null )
	        return null;
	    CLocation location = visible.getBaseLocation();
	    if( location instanceof CStackLocation )
	        location = location.getParent();
	    
	    if( location instanceof AbstractStackholdingLocation )
	        return ((AbstractStackholdingLocation)location).stack();
	    
	    return null;
	}
		
	/**
	 * Returns the first dockable in the control's focus history that DockableVisibleFilter
	 * accepts; findDockLocation treats null as no match.
	 */
	private CDockable getVisibleDockable()
	{
		return this.workingArea.getControl().getFocusHistory().getFirst(new DockableVisibleFilter(this));
	}

	/**
     * Add the XML tree panel and bring it to the front.
     */
	public void showEditor()
    {
		showTreePanel(true);
		
		// Brings the editor tab in front of any other tab stacked with it.
		if (this.treeDockable != null)
			this.treeDockable.toFront();
		
		// Reapplied after docking so the newly added tab and panel follow the locale's orientation
		// too.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			this.applyComponentOrientation( ComponentOrientation.LEFT_TO_RIGHT );
		}
		else
		{
			this.applyComponentOrientation( ComponentOrientation.RIGHT_TO_LEFT );
		}
	}

    public void setXmlText(StringBuffer text)
    {
    	// The editor loads the same buffer; later edits are read back through getXmlText, which
    	// asks the editor.
    	this.xmlText = text;
		this.editor.setXml(text);
    }

    public String getXmlText()
    {
    	// Reads the current tree from the editor, so edits made in the dialog are included in the
    	// returned text.
    	return this.editor.getXml(true).toString();
    }
    
	/**
	 * Set export callback listener
	 * @param listener The action listener callback.
	 */
	public void setExportListener(ActionListener listener)
	{
		// Only one listener is held; a later call replaces the earlier one.
		this.exportListener = listener;
	}

    /**
     * Build the two popup menus. 
	 */
    private void createPopupMenus()
	{
		// The element popup repeats the element and attribute actions plus copy, find and close;
		// its item arrays are handed to the tree panel by the constructor.
		this.elementPopupMenu = new JPopupMenu();
		this.popupElementItems = new JMenuItem[3];
		this.elementPopupMenu.add(this.popupElementItems[0] = MenuItemFactory.createMenuItem(this.messages.getString("menu.addelement") + "...", "images/16/element_add.gif", this, "AddElement", 0, 0, false));
		this.elementPopupMenu.add(this.popupElementItems[1] = MenuItemFactory.createMenuItem(this.messages.getString("menu.editelement") + "...", "images/16/element_edit.gif", this, "EditElement", 0, 0, false));
		this.elementPopupMenu.add(this.popupElementItems[2] = MenuItemFactory.createMenuItem(this.messages.getString("menu.deleteelement") + "...", "images/16/element_del.gif", this, "DeleteElement", 0, 0, false));
		this.elementPopupMenu.addSeparator();
		this.popupAttributeItems = new JMenuItem[3];
		this.elementPopupMenu.add(this.popupAttributeItems[0] = MenuItemFactory.createMenuItem(this.messages.getString("menu.addattribute") + "...", "images/16/attribute_add.gif", this, "AddAttribute", 0, 0, false));
		this.elementPopupMenu.add(this.popupAttributeItems[1] = MenuItemFactory.createMenuItem(this.messages.getString("menu.editattribute") + "...", "images/16/attribute_edit.gif", this, "EditAttribute", 0, 0, false));
		this.elementPopupMenu.add(this.popupAttributeItems[2] = MenuItemFactory.createMenuItem(this.messages.getString("menu.deleteattribute") + "...", "images/16/attribute_del.gif", this, "DeleteAttribute", 0, 0, false));
		this.elementPopupMenu.addSeparator();
		this.elementPopupMenu.add(MenuItemFactory.createMenuItem(this.messages.getString("menu.copy"), "images/16/copy.png", this, "Copy", 0, 0, true));
		this.elementPopupMenu.addSeparator();
		this.elementPopupMenu.add(MenuItemFactory.createMenuItem(this.messages.getString("menu.find"), "images/16/find.gif", this, "Find", 0, 0, true));
		this.elementPopupMenu.addSeparator();
		this.elementPopupMenu.add(MenuItemFactory.createMenuItem(this.messages.getString("menu.close"), null, this, "CloseCmd", 0, 0, true));
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			this.elementPopupMenu.applyComponentOrientation( ComponentOrientation.LEFT_TO_RIGHT );
		}
		else
		{
			this.elementPopupMenu.applyComponentOrientation( ComponentOrientation.RIGHT_TO_LEFT );
		}
		
		// The attribute popup holds only attribute actions and its own copy entry.
		this.attributePopupMenu = new JPopupMenu();
		this.attributePopupItems = new JMenuItem[3];
		this.attributePopupMenu.add(this.attributePopupItems[0] = MenuItemFactory.createMenuItem(this.messages.getString("menu.addattribute") + "...", "images/16/attribute_add.gif", this, "AddAttribute", 0, 0, false));
		this.attributePopupMenu.add(this.attributePopupItems[1] = MenuItemFactory.createMenuItem(this.messages.getString("menu.editattribute") + "...", "images/16/attribute_edit.gif", this, "EditAttribute", 0, 0, false));
		this.attributePopupMenu.add(this.attributePopupItems[2] = MenuItemFactory.createMenuItem(this.messages.getString("menu.deleteattribute") + "...", "images/16/attribute_del.gif", this, "DeleteAttribute", 0, 0, false));
		this.attributePopupMenu.addSeparator();
		// Sends CopyAttribute rather than Copy, so this entry copies the selected attribute's text
		// instead of the node text.
		this.attributePopupMenu.add(MenuItemFactory.createMenuItem(this.messages.getString("menu.copy"), "images/16/copy.png", this, "CopyAttribute", 0, 0, true));
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			this.attributePopupMenu.applyComponentOrientation( ComponentOrientation.LEFT_TO_RIGHT );
		}
		else
		{
			this.attributePopupMenu.applyComponentOrientation( ComponentOrientation.RIGHT_TO_LEFT );
		}
	}
	
	/**
	 * Event handler for menu and button events.
	 */  
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		Object source           = ev.getSource();
		String actionCommand    = ev.getActionCommand();
		
		// For toolbar buttons the button's own command string replaces the event's action command.
		if (source instanceof ToolbarButton)
		{
			ToolbarButton tb    = (ToolbarButton)source;
			actionCommand    = tb.getCommand();
		}
		
		DebugLog.log("XMLEditorDialog: actionCmd=" + actionCommand);
		// CloseCmd returns at once after closing; every other branch runs to the end of the
		// method.
		if (actionCommand.equals("CloseCmd"))
		{
			close();
			return;
		}
		else if (actionCommand.equals("AddElement"))
		{
			this.editor.addElement();
		}
		else if (actionCommand.equals("EditElement"))
		{
			this.editor.editElement();
		}
		else if (actionCommand.equals("DeleteElement"))
		{
			this.editor.deleteElement();
		}
		else if (actionCommand.equals("AddAttribute"))
		{
			this.editor.addAttribute();
		}
		else if (actionCommand.equals("EditAttribute"))
		{
			this.editor.editAttribute();
		}
		else if (actionCommand.equals("DeleteAttribute"))
		{
			this.editor.deleteAttribute();
		}
		else if (actionCommand.equals("ExpandAll"))
		{
			this.editor.expandAll();
		}
		else if (actionCommand.equals("CollapseAll"))
		{
			this.editor.collapseAll();
		}
		else if (actionCommand.equals("Copy"))
		{
			// The selected node's text becomes the system clipboard content with this dialog as
			// owner.
			StringSelection contents = new StringSelection(this.editor.getSelectedNodeText());
			this.clipboard.setContents(contents, this);
		}
		else if (actionCommand.equals("CopyAttribute"))
		{
			StringSelection contents = new StringSelection(this.editor.getSelectedAttributeText());
			this.clipboard.setContents(contents, this);
		}
		else if (actionCommand.equals("Find"))
		{
			this.editor.find(true);
		}
		else if (actionCommand.equals("SaveQ"))
		{
			// Closes first, then fires an EXPORTMESSAGEDIALOG event with this dialog as source;
			// any further handling is left to the listener.
			close();
			
			if (this.exportListener != null)
			{
				this.exportListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "EXPORTMESSAGEDIALOG"));
			}
		}
		else if (actionCommand.equals("Help"))
		{
			try
    		{
    			// The guide location is read from the Calvovia.User.Guide system property at each
    			// request; any exception while opening it is printed and shown in a localized
    			// error dialog instead of propagating.
    			String url = System.getProperty("Calvovia.User.Guide");
    			BrowserLauncher.openUrl(url);
    		}
    		catch(Exception e1)
    		{
    			e1.printStackTrace();
    			new MessageDialog(this, e1.getLocalizedMessage(), this.messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    		}
		}
		else
		{
			// Commands that match no branch are only logged.
			DebugLog.log("Not deinfed: " + actionCommand);			
		}
	}
	
	/**
	 * Publishes the text last passed to setXmlText and closes only when sending throws nothing; on
	 * any exception the dialog stays open and shows the error message.
	 */
	private void publishToTopic()
	{
		try
		{
			new MessageSender().publish(this.xmlText.toString());
			close();
		}
		catch (Exception e)
		{
        	new MessageDialog(this, e.getLocalizedMessage(), this.messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);           
		}
	}
	
    /**
     * Hides without disposing, so the same instance can be shown again. This is also called from
     * DialogWindowListener, and it re-enables the owner that was disabled while the dialog was shown.
     */
    final void close()
    {
        this.getOwner().setEnabled(true); //reactivate the owner
        this.setVisible(false);
    }

    @Override
	public void componentHidden(ComponentEvent e)
    {
    }

    @Override
	public void componentMoved(ComponentEvent e)
    {
    }

    @Override
	public void componentResized(ComponentEvent e)
    {
		// Treats the default size as a per-side minimum: a resize to 600 by 800 becomes 750 by
		// 800, while 800 by 720 is left alone.
		int width  = this.getWidth();
		int height = this.getHeight();
		boolean resize = false;
		if (width < DEFAULT_WIDTH)
		{
			resize = true;
			width  = DEFAULT_WIDTH;
		}
		if (height < DEFAULT_HEIGHT)
		{
			resize = true;
			height = DEFAULT_HEIGHT;
		}
		// setSize runs only when a side was too small, so the resize event it triggers finds both
		// sides in range and does not resize again.
		if (resize)
		{
			this.setSize(width, height);
		}
	}

    @Override
	public void componentShown(ComponentEvent e)
    {
        // Paired with close, so every time the hidden dialog is shown again its owner is blocked
        // again.
        this.getOwner().setEnabled(false); //make the owner not accept input while shown again
    }

	/**
	 * Nothing is kept for the copied text, so losing clipboard ownership needs no handling.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
	}

}
