/*
 * Shows a dialog for editing one message's payload, header and properties inside a DockingFrames
 * layout, with a menu bar, a toolbar and a column of viewer buttons beside a working area. The
 * constructor sizes the window, builds the menus, opens the user-formats database and disables the
 * owner window. setProfile and setConnectionEntry store context, setMessageData stores the message
 * and builds the dock layout and toolbar, and populateViews then adds the data, header and
 * properties dockables and sets which controls are enabled. Menu and toolbar commands all reach
 * actionPerformed, which hands editing commands to the panel in the data dockable and handles
 * publish, print and close itself. viewerMode decides which panel getMessageData and getDataBytes
 * read from, and hideDialog re-enables the owner.
 */
package com.calvovia.mmes.hexedit;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.CWorkingArea;
import bibliothek.gui.dock.common.DefaultMultipleCDockable;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.MultipleCDockable;
import bibliothek.gui.dock.common.action.CButton;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.intern.DefaultCDockable;
import bibliothek.gui.dock.common.location.AbstractStackholdingLocation;
import bibliothek.gui.dock.common.location.CStackLocation;
import bibliothek.gui.dock.dockable.IconHandling;
import bibliothek.gui.dock.themes.color.TabColor;
import bibliothek.gui.dock.toolbar.CToolbarContentArea;
import bibliothek.gui.dock.toolbar.location.CToolbarAreaLocation;
import bibliothek.gui.dock.util.Priority;

import com.calvovia.AppResources;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.core.db.SqliteDatabase;
import com.calvovia.common.gui.dialogs.DialogHelper;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.dialog.format.UserFormatsDialog;
import com.calvovia.common.gui.docking.ToolbarButton;
import com.calvovia.common.gui.docking.ToolbarItems;
import com.calvovia.common.gui.docking.TabColorScheme;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.core.util.TopicPublisher;
import com.calvovia.common.gui.viewers.HexEditorPanel;
import com.calvovia.common.ui.viewers.structured.CsvPanel;
import com.calvovia.common.ui.viewers.structured.TablePanel;
import com.calvovia.common.ui.viewers.structured.TreeView;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.prefs.PreferenceStore;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.dialogs.BaseDialog;
import com.calvovia.mmes.editor.AbstractTextPanel;
import com.calvovia.mmes.editor.PlainTextPanel;
import com.calvovia.mmes.editor.WrapTextPanel;
import com.calvovia.mmes.messageheader.MessageHeaderPanel;
import com.calvovia.mmes.messageheader.MqttPropertiesPanel;
import com.calvovia.mmes.model.MessageRecord;
import com.calvovia.mmes.model.PublishMessage;
import com.calvovia.mmes.prefs.UiSettings;
import com.l2fprod.common.swing.JButtonBar;
import com.l2fprod.common.swing.plaf.blue.BlueishButtonBarUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the Message Edit dialog window for editing messages.<br>
 */
public class MessageEditDialog extends BaseDialog implements ActionListener, ComponentListener
{
  ////////////////////////////////////////////////////////////////////////
  // - minimum size of the dialog
  private static final int MIN_WIDTH = 850;
  private static final int MIN_HEIGHT = 720;
	
  ////////////////////////////////////////////////////////////////////////
  // - For DockingFrames
  private CControl dockControl = null;
  /**
   * Working area that holds the data, header and properties dockables; it is created in
   * initLayout, so createDataDockable and getFocusedDockable need setMessageData to have run
   * first.
   */
  CWorkingArea workingArea = null;
  private CGrid grid = null;
  /**
   * Fixed view-selector column placed beside the working area; createViewDockable makes it
   * impossible to close, minimize, maximize or externalize.
   */
  private DefaultSingleCDockable viewDockable = null;
  /**
   * Holds the last secondary dockable created; after populateViews it refers to the properties
   * dockable, because showPropertiesView runs after showHeaderView and overwrites it.
   */
  private DefaultMultipleCDockable secondaryDockable = null;
  /**
   * Data dockable whose first content component receives forwarded editing commands;
   * actionPerformed reads it on every call, so it must be non-null before any menu or toolbar
   * command arrives.
   */
  DefaultMultipleCDockable dataDockable = null;

  /**
   * Text panel taken from the data dockable in populateViews; the None, String and XMLViewer modes
   * read payload bytes from it, and JSON formatting parses its text.
   */
  AbstractTextPanel dataPanel = null;

  ButtonGroup buttonGroup = new ButtonGroup();
  
  WrapTextPanel textPanel;
  private MessageHeaderPanel headerPanel;
  private MqttPropertiesPanel propertiesPanel;
  TreeView treeView;
  PlainTextPanel formatPanel;
  TablePanel tablePanel;
  CsvPanel csvPanel;
  CsvPanel fixPanel;
  HexEditorPanel hexPanel;

  /**
   * After a FormatXML command this toggle is selected and formatAction is fired with
   * pendingCommand as its action command.
   */
  JToggleButton formatToggle;
  Action formatAction;

  /**
   * Action command handed to formatAction after formatting; it starts as "None".
   */
  String pendingCommand = "None";
  int lastTab = 0;
  
  private UiSettings 				appSettings;
  /**
   * Window settings that supply the saved size and toolbar position, and that receive the current
   * size again in isConfirmed and hideDialog.
   */
  private AppSettings               windowSettings = null;
  PreferenceStore 					preferences;
  
  /**
   * Names the active viewer and decides which panel getMessageData, getDataBytes and formatContent
   * use; the initial empty string matches none of the modes they test.
   */
  String viewerMode = "";
  
  /**
   * Receives a SAVEIT command when the user publishes; while it is null, publishing only hides the
   * dialog.
   */
  private ActionListener commandListener;
  
  private DialogHelper dialogs = null;
  private CButton loadFileButton, saveFileButton, publishButton, cutButton, copyButton, pasteButton, formatButton, expandAllButton, collapseAllButton, findButton, helpButton;
  private JMenuItem loadFileItem, saveFileItem, publishItem, undoItem, redoItem, cutItem, copyItem, pasteItem, findItem, replaceItem;
  JMenu applyFormatMenu;
  JCheckBoxMenuItem wrapTextItem, useFirstRowItem, removeFirstRowItem;
  private JMenuItem formatItem, expandAllItem, collapseAllItem, selectAllItem, unselectAllItem, helpItem;

  /**
   * Message being edited; its payload fills the text panels and its header and properties seed the
   * other two panels.
   */
  private PublishMessage messageData;
  private BrokerProfile profile = null;
  
  /**
   * Connection entry whose name becomes the name of the message built by getMessageData.
   */
  ConnectionEntry topic = null;
	
  private Clipboard clipboard = getToolkit().getSystemClipboard();
  
  private boolean confirmed = false;
  
  /**
   * User-formats database opened in the constructor; it stays null if the constructor throws, and
   * may be unopened if open returned false.
   */
  SqliteDatabase userFormatsDatabase = null;
  
  ResourceBundle messages = null;
  
  /**
   * This is the default constructor
   */
  public MessageEditDialog(ResourceBundle messages, Frame frame, String title)
  {
    // The title argument goes to the superclass, but the next line replaces the visible title with
    // the localized one.
    super(frame, title, false);
    this.messages = messages;
    this.setTitle(messages.getString("dialog.editmessagetitle"));
    
    windowSettings = new AppSettings(MMES.class);  
    
    this.appSettings = new UiSettings();
    this.preferences = new PreferenceStore(MMES.class);
    
    this.addComponentListener(this);

    // The saved size is used per dimension only when it reaches the minimum, so a saved 800 by 900
    // becomes 850 by 900. This keeps the width non-zero for computeViewWidth, which divides by it
    // later.
    Dimension ds = windowSettings.getWindowSize(MIN_WIDTH, MIN_HEIGHT);    
    {
      int width = MIN_WIDTH;
      int height = MIN_HEIGHT;
  	
      if (ds.width >= MIN_WIDTH)
        width = ds.width;

      if (ds.height >= MIN_HEIGHT)
        height = ds.height;

      this.setSize(width, height);
    }    
    	
    getContentPane().setLayout(new BorderLayout());

    // Menu items are created here, before any dockable exists, so updateToolbarState can always
    // refer to them; the toolbar buttons only come later in initLayout.
    this.createMenuBar();
    
    this.addWindowListener(new MessageDialogWindowListener(this));
    
    try
    {
      // Failing to construct or open the database is reported to the user but does not stop
      // construction, so the dialog still opens without it.
      userFormatsDatabase = new SqliteDatabase(appSettings.getSettingsDirectory());

      boolean ok = userFormatsDatabase.open();
      if (ok == false)
      {
        DebugLog.log("Cannot open 'UserFormatsDB' SQLite database.");
        JOptionPane.showMessageDialog(null, messages.getString("popup.error.cannotopensqlitedatabase"), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE);
      }
    }
    catch (SQLException sqlE)
    {
      DebugLog.log("Error: " + sqlE.getMessage()); 
      new MessageDialog(this, sqlE.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    }
    catch (ClassNotFoundException cnfE)
    {
      DebugLog.log("Error: " + cnfE.getMessage()); 
      new MessageDialog(this, cnfE.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    }
        
    // The owner stays disabled while this dialog is up; hideDialog enables it again.
    this.getOwner().setEnabled(false);
    
    if (frame != null)
      this.setLocationRelativeTo(frame);

    // Orientation follows the default locale, so right-to-left locales mirror the whole dialog.
    ComponentOrientation o = ComponentOrientation.getOrientation(Locale.getDefault());
    if (o.isLeftToRight())
      applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    else
      applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);            
  } // -- MessageEditDialog --
  
  /**
   * This method initializes the Menu Bar
   */
  private void createMenuBar()
  {
    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu(messages.getString("menu.file"));
    menuBar.add( fileMenu );
    
    JMenu editMenu = new JMenu(messages.getString("menu.edit"));
    menuBar.add(editMenu);
    
    JMenu messageMenu = new JMenu(messages.getString("menu.message"));
    menuBar.add(messageMenu);
    
    JMenu viewMenu = new JMenu(messages.getString("menu.view"));
    menuBar.add(viewMenu);
    
    JMenu helpMenu = new JMenu(messages.getString("menu.help"));
    menuBar.add(helpMenu);
    
    // Each item sends its action command string to actionPerformed through this listener, so the
    // strings given here must match the ones tested there.
    fileMenu.add(loadFileItem = MenuItemFactory.createMenuItem(messages.getString("menu.loadfromfile") + "...", "images/16/loadfromdisk.png", this, "LoadFile", 0, 0, true));
    fileMenu.add(saveFileItem = MenuItemFactory.createMenuItem(messages.getString("menu.savetofile") + "...", "images/16/savetodisk.png", this, "SaveFile", 0, 0, true));
    
    fileMenu.addSeparator();
    
    // Publish starts disabled; init or an EnableSaveQ command turns it on together with the
    // toolbar button.
    fileMenu.add(publishItem = MenuItemFactory.createMenuItem(messages.getString("menu.publishtotopic") , "images/16/savetotopic.png", this, "SaveQ", 0, 0, false));
    
    fileMenu.addSeparator();

    fileMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.printmsg") + "...", "images/16/print.png", this, "Print", 0, KeyEvent.VK_P, true));
    
    fileMenu.addSeparator();

    fileMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.close"), "images/16/exit.gif", this, "CloseCmd", 0, 0, true));


    // Undo and redo start disabled and are switched by updateToolbarState according to the tab
    // code it is given.
    editMenu.add(undoItem = MenuItemFactory.createMenuItem(messages.getString("menu.undo"), "images/16/undo.gif", this, "Undo", 0, KeyEvent.VK_Z, false));
    editMenu.add(redoItem = MenuItemFactory.createMenuItem(messages.getString("menu.redo"), "images/16/redo.gif", this, "Redo", 0, KeyEvent.VK_Y, false));

    editMenu.addSeparator();
    
    editMenu.add(cutItem = MenuItemFactory.createMenuItem(messages.getString("menu.cut"), "images/16/cut.png", this, "Cut", 0, KeyEvent.VK_X, true));    
    editMenu.add(copyItem = MenuItemFactory.createMenuItem(messages.getString("menu.copy"), "images/16/copy.png", this, "Copy", 0, KeyEvent.VK_C, true));    
    editMenu.add(pasteItem = MenuItemFactory.createMenuItem(messages.getString("menu.paste"), "images/16/paste.png", this, "Paste", 0, KeyEvent.VK_V, true));    

    editMenu.addSeparator();
    
    editMenu.add(findItem = MenuItemFactory.createMenuItem(messages.getString("menu.find") + "...", "images/16/find.gif", this, "Find", 0, KeyEvent.VK_F, true));
    editMenu.add(replaceItem = MenuItemFactory.createMenuItem(messages.getString("menu.replace") + "...", null, this, "Replace", 0, KeyEvent.VK_H, true));
                                                      
    
    messageMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.userformats"), "images/16/format-list-unordered.png", this, "UserFormats", 0, 0, true));
    
    applyFormatMenu = new JMenu(messages.getString("menu.applyformat"));
    applyFormatMenu.setEnabled(false);
    applyFormatMenu.setIcon(new ImageIcon(AppResources.class.getResource("images/16/gcx.png")));
    messageMenu.add(applyFormatMenu);

    // Wrap text starts selected, so text panels are created with line wrap on until the user
    // clears this item.
    wrapTextItem = new JCheckBoxMenuItem(messages.getString("menu.wraptext"));
    wrapTextItem.setActionCommand("Wrap");
    wrapTextItem.setSelected(true);
    wrapTextItem.addActionListener(this);    
    viewMenu.add( wrapTextItem );

    viewMenu.addSeparator();
    
    useFirstRowItem = new JCheckBoxMenuItem(messages.getString("menu.usefirstrowforcolumnnames"));
    useFirstRowItem.setActionCommand("UseFirstRow");
    // The initial first-row-header state comes from the stored preferences, but updateToolbarState
    // clears and disables this item whenever a data tab code is passed.
    useFirstRowItem.setSelected(preferences.isFirstRowHeader());
    useFirstRowItem.addActionListener(this);
    viewMenu.add(useFirstRowItem);
    
    viewMenu.addSeparator();
    
    removeFirstRowItem = new JCheckBoxMenuItem(messages.getString("lbl.removefirstrowfromdata"));
    removeFirstRowItem.setActionCommand("RemoveFirstRow");
    removeFirstRowItem.setSelected(false);
    removeFirstRowItem.setEnabled(false);
    removeFirstRowItem.addActionListener(this);
    viewMenu.add(removeFirstRowItem);
    
    viewMenu.addSeparator();
    
    // Format, expand all and collapse all start disabled; updateToolbarState enables format only
    // for tabs 200 and 300, and expand and collapse only for 200.
    viewMenu.add(formatItem = MenuItemFactory.createMenuItem(messages.getString("tp.format"), "images/16/format.gif", this, "FormatXML", 0, 0, false));
    
    viewMenu.addSeparator();
    
    viewMenu.add(expandAllItem = MenuItemFactory.createMenuItem(messages.getString("menu.expandall"), "images/16/expandall.gif", this, "ExpandAll", 0, 0, false));
    viewMenu.add(collapseAllItem = MenuItemFactory.createMenuItem(messages.getString("menu.collapseall"), "images/16/collapseall.gif", this, "CollapseAll", 0, 0, false));
    
    viewMenu.addSeparator();
    
    viewMenu.add(selectAllItem = MenuItemFactory.createMenuItem(messages.getString("menu.selectall"), "images/16/select_all.gif", this, "SelectAll", 0, KeyEvent.VK_A, true));
    viewMenu.add(unselectAllItem = MenuItemFactory.createMenuItem(messages.getString("menu.unselectall"), "images/16/unselect_all.gif", this, "UnselectAll", 0, KeyEvent.VK_U, true));



    // F1 is attached afterwards as a plain key without modifiers.
    helpMenu.add( helpItem = MenuItemFactory.createMenuItem(messages.getString("menu.help") + "...", "images/16/help-16.png", this, "Help", 0, 0, true) );
    helpItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0) );
	    
    ComponentOrientation o = ComponentOrientation.getOrientation(Locale.getDefault());
    if (o.isLeftToRight())
      menuBar.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    else
      menuBar.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

    this.setJMenuBar(menuBar);
  } // -- createMenuBar --
 
  private void addToolbarButtons(CControl mainControl, CToolbarContentArea toolbar)
  {
	// Running slot index for items in the first toolbar of group 0.
	int i = 0;  
	CToolbarAreaLocation location = null;
	  
	// toolbar position: 0 = north, 1 = east, 2 = south, 3 = west
	if (windowSettings.getToolbarPosition() == 0)
	{
  	  location = toolbar.getNorthToolbar().getStationLocation();
	}
	else if (windowSettings.getToolbarPosition() == 1)
	{
  	  location = toolbar.getEastToolbar().getStationLocation();
	}
	else if (windowSettings.getToolbarPosition() == 2)
	{
  	  location = toolbar.getSouthToolbar().getStationLocation();
	}
	else if (windowSettings.getToolbarPosition() == 3)
	{
  	  location = toolbar.getWestToolbar().getStationLocation();
	}
    else
	{
  	  // Any stored position other than 0 to 3 falls back to the north toolbar, the same as 0.
  	  location = toolbar.getNorthToolbar().getStationLocation();	  
	}
	
	// Create buttons
	loadFileButton = new ToolbarButton(messages.getString("menu.loadfromfile"), new ImageIcon(AppResources.class.getResource("images/24/loadfromdisk.png")), "LoadFile", true, this);
	saveFileButton = new ToolbarButton(messages.getString("menu.savetofile"), new ImageIcon(AppResources.class.getResource("images/24/savetodisk.png")), "SaveFile", true, this);
	// Publish, format, expand all and collapse all pass false here, just as their menu items are
	// created disabled; init and updateToolbarState change their state later.
	publishButton = new ToolbarButton(messages.getString("menu.publishtotopic"), new ImageIcon(AppResources.class.getResource("images/24/savetotopic.png")), "SaveQ", false, this);
	  
	cutButton = new ToolbarButton(messages.getString("menu.cutmsg"), new ImageIcon(AppResources.class.getResource("images/24/cut.png")), "Cut", true, this);
	copyButton = new ToolbarButton(messages.getString("menu.copymsg"), new ImageIcon(AppResources.class.getResource("images/24/copy.png")), "Copy", true, this);
	pasteButton = new ToolbarButton(messages.getString("menu.pastemsg"), new ImageIcon(AppResources.class.getResource("images/24/paste.png")), "Paste", true, this);	  

	// Print is kept only in a local variable, so no later method changes its enabled state.
	ToolbarButton printButton = new ToolbarButton(messages.getString("menu.printmsg"), new ImageIcon(AppResources.class.getResource("images/24/print.png")), "Print", true, this);
	formatButton = new ToolbarButton(messages.getString("tp.format"), new ImageIcon(AppResources.class.getResource("images/24/format.png")), "FormatXML", false, this);
	expandAllButton = new ToolbarButton(messages.getString("menu.expandall"), new ImageIcon(AppResources.class.getResource("images/24/expandall.png")), "ExpandAll", false, this);
	collapseAllButton = new ToolbarButton(messages.getString("menu.collapseall"), new ImageIcon(AppResources.class.getResource("images/24/collapseall.png")), "CollapseAll", false, this);
	findButton = new ToolbarButton(messages.getString("menu.find"), new ImageIcon(AppResources.class.getResource("images/24/find.png")), "Find", true, this);
	helpButton = new ToolbarButton(messages.getString("menu.help"), new ImageIcon(AppResources.class.getResource("images/24/help-24.png")), "Help", true, this);

	// Add buttons
	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i, loadFileButton);
	// Java evaluates arguments left to right, so item(i++) takes the current slot and the
	// following i is already one larger; the first two calls therefore pass item(0) with 1 and
	// item(1) with 2.
	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i, saveFileButton);
	// Calls without a button still advance i, so they take slots between the button groups.
	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i);
	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i, publishButton);
	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i);
	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i, printButton);	
	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i);
	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i, cutButton);	
	
	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i, copyButton);	  
	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i, pasteButton);	  

	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i);

	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i, formatButton);	  
	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i, expandAllButton);	  
	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i, collapseAllButton);	  
	
	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i);	  
	
    ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i, findButton);	  
	  
    ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i);	  
    
	ToolbarItems.addItem(mainControl, location.group(0).toolbar(0,0).item(i++), i, helpButton);

  } // -- addToolbarButtons --
  
  private void initLayout()
  {
    // Each call builds a new controller, toolbar area, working area and grid, and adds the toolbar
    // area to the content pane.
    dockControl = new CControl();
    dockControl.setTheme("eclipse");   
    // Tab colors from TabColorScheme are published at client priority for this controller.
    dockControl.getController().getColors().publish(Priority.CLIENT, TabColor.KIND_TAB_COLOR, new TabColorScheme()); 
   
  	CToolbarContentArea toolbar = new CToolbarContentArea( dockControl, "base" );
  	dockControl.addStationContainer( toolbar );
      add( toolbar );

    // The working area is created before the grid, because the grid places it beside the view
    // column.
    workingArea = dockControl.createWorkingArea("work");
    
    grid = new CGrid( dockControl );

    // The buttons must exist before populateViews calls updateToolbarState.
    addToolbarButtons(dockControl, toolbar);
    
    viewDockable = createViewDockable("view", messages.getString("menu.view"));

    // width is a percentage of a grid 100 units wide; the view column takes width units and the
    // working area the rest.
    int width = computeViewWidth();

    ComponentOrientation o = ComponentOrientation.getOrientation(Locale.getDefault());
    // Left-to-right puts the view column first and right-to-left mirrors it; for a width of 18 the
    // working area spans 0 to 82 and the view column 82 to 100.
    if (o.isLeftToRight())
    {
      grid.add( 0, 0, width, 100, viewDockable);
      grid.add( width, 0, 100-width, 100, workingArea);
    }
    else
    {
      grid.add( 0, 0, 100-width, 100, workingArea);
      grid.add( 100-width, 0, width, 100, viewDockable);
    }
    

    // The grid is deployed into the toolbar area's center only after both of its entries have been
    // added.
    toolbar.getCenterArea().deploy( grid );
  } 

  /**
   * Returns the width of the view selector as a percentage of the dialog width.
   */
  private int computeViewWidth()
  {
    // Only the part of the fixed-width viewer label before its last space is measured; if the
    // label has no space, the empty string is measured.
    String fixed = "";
    String fwvText = messages.getString("tp.tabs.fixedwidthviewer");
    int position = fwvText.lastIndexOf(" ");
    if (position != -1)
      fixed = fwvText.substring(0, position);
    
    // Each label is measured as it would appear on a toggle button, and the widest of the seven
    // sets the column width.
    int w1 = TextWidthCalculator.measure(messages.getString("popup.messagedata"), new JToggleButton());
    int w2 = TextWidthCalculator.measure(messages.getString("tp.tabs.xmlviewer"), new JToggleButton());
    int w3 = TextWidthCalculator.measure(messages.getString("tp.tabs.jsonviewer"), new JToggleButton());
    int w4 = TextWidthCalculator.measure(fixed, new JToggleButton());				
    int w5 = TextWidthCalculator.measure(messages.getString("tp.tabs.csvviewer"), new JToggleButton());				
    int w6 = TextWidthCalculator.measure(messages.getString("tp.tabs.fixviewer"), new JToggleButton());				
    int w7 = TextWidthCalculator.measure(messages.getString("tp.tabs.hexdata"), new JToggleButton());				
    int max = w1;
    if (w2 > max)
      max = w2;
    if (w3 > max)
      max = w3;
    if (w4 > max)
      max = w4;
    if (w5 > max)
      max = w5;
    if (w6 > max)
      max = w6;
    if (w7 > max)
      max = w7;
    
    // Adds 55 pixels of padding and raises the result to at least 125; a widest label of 90 gives
    // 145, one of 60 gives 125.
    max = max + 55;
    
    if (max < 125)
      max = 125;
    
    // Converts to a percentage of the dialog width: 145 * 100 / 850 is 17 in integer division, and
    // the added 1 returns 18 to offset the truncation.
    int screenwidth = (int) getSize().getWidth();
    int pos = (max * 100) / screenwidth;
    return pos + 1;    
  } // -- computeViewWidth --
  
  private DefaultSingleCDockable createViewDockable(String id, String title)
  {
    // The vertical button bar goes to ViewerButtonPanel together with this dialog, and the panel
    // is put in a scroll pane so the buttons can scroll when the window is short.
    final JButtonBar buttons = new JButtonBar( JButtonBar.VERTICAL );
    buttons.setUI(new BlueishButtonBarUI());

    DefaultSingleCDockable dockable = new DefaultSingleCDockable( id, title  );
    // The myTop and myBottom color keys are set to a lighter and a darker shade of the same green,
    // as in createDataDockable.
    dockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());            
    dockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());            
    // KEEP_NULL_ICON together with a null icon leaves the title without an icon.
    dockable.setTitleIconHandling(IconHandling.KEEP_NULL_ICON);
    dockable.setTitleIcon(null);
    dockable.setCloseable( false );
    dockable.setExternalizable( false );
    dockable.setMinimizable( false );
    dockable.setMaximizable( false );    

    ViewerButtonPanel viewerPanel = new ViewerButtonPanel(this, buttons);
    JScrollPane scrollPane = new JScrollPane(viewerPanel);
    
    dockable.add( scrollPane );
    
    return dockable;
  } // -- createViewDockable --
  
  private DefaultMultipleCDockable createDataDockable(String title, String icon, JComponent panel, int index)
  {	
	DefaultMultipleCDockable dockable = new DefaultMultipleCDockable( null );
    dockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());            
    dockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());            
    
    // A null icon name leaves the title icon unset; otherwise the name is looked up under
    // images/16/.
    if (icon != null)
      dockable.setTitleIcon( new ImageIcon(AppResources.class.getResource("images/16/" + icon)) );
    dockable.setTitleText( title );
    dockable.setCloseable( false );
    dockable.setExternalizable( false );
    dockable.setRemoveOnClose( true );
    dockable.setMinimizable( false );
    dockable.setMaximizable( false );

    // index is the tab code given to the focus listener; this class uses 0, 1 and 99 for payload
    // tabs, 1101 for the header and 1102 for properties, which are the codes updateToolbarState
    // tells apart.
    dockable.addFocusListener(new TabFocusListener(this, index));
    
    dockable.add( panel );
    		
    // The dockable is added to the working area before its location is set, and the location is
    // the stack of the focused viewer dockable.
    workingArea.add( dockable );
    
    // When there is no focused viewer dockable, or it is not held in a stack, findStackLocation
    // returns null and that null is passed to setLocation.
    CLocation location = findStackLocation();
    dockable.setLocation( location );
    dockable.setVisible( true );

    return dockable;    
  } // -- createDataDockable --

  void replaceDockableContent(MultipleCDockable dockable, JComponent panel, String title, String img)
  {
    // Swaps the first content component for the new panel in place, so the dockable keeps its
    // place in the stack; the content pane must already hold a component, or remove(0) throws.
    Container c = ((DefaultCDockable)dockable).getContentPane();
    c.remove(0);
    c.add(panel);
	
    ((DefaultMultipleCDockable)dockable).setTitleText(title);	
    ((DefaultMultipleCDockable)dockable).setTitleIcon( new ImageIcon(AppResources.class.getResource("images/16/" + img)) );	
	
    if (dockable != null)
      ((DefaultCDockable)dockable).toFront();	
  } // -- replaceDockableContent --
  
  private void showDataView(boolean wrap)
  {
	// Each call creates a new WrapTextPanel and replaces textPanel; both branches build the same
	// panel and differ only in icon and tab code, 1 with text.png when wrap is true and 0 with
	// document-new.png otherwise.
	textPanel = new WrapTextPanel(this, messages);
	textPanel.setByteData(messageData.getPayload());
	// Line wrap follows the View menu check box as it stands when the panel is created.
	textPanel.setLineWrap(wrapTextItem.isSelected());
	
	if (wrap)
	{
	  dataDockable = createDataDockable(messages.getString("popup.messagedata"), "text.png", textPanel, 1);
	}
	else
	{
	  dataDockable = createDataDockable(messages.getString("popup.messagedata"), "document-new.png", textPanel, 0);
	}	  
  } // -- showDataView --
  
  private void showHeaderView()
  {
    // The header panel is seeded with a MessageRecord built from the message and registered under
    // tab code 1101; getHeaderData reads it back.
    headerPanel = new MessageHeaderPanel(true, profile, messages, this);
    headerPanel.setHeader(new MessageRecord(messageData));	
    secondaryDockable = createDataDockable(messages.getString("dialog.messageheader"), "header.png", headerPanel, 1101);
  } // -- showHeaderView --
  
  private void showPropertiesView()
  {
	// Properties are registered under tab code 1102, and secondaryDockable is overwritten with
	// this dockable.
	propertiesPanel = new MqttPropertiesPanel(true, profile, messages, this);
	propertiesPanel.setProperties(messageData.getProperties());	
	secondaryDockable = createDataDockable(messages.getString("dialog.messageproperties"), "properties.gif", propertiesPanel, 1102);
  } // -- showPropertiesView --

  private void showAlternateDataView()
  {
	// Builds another payload text panel under tab code 99, which updateToolbarState treats as a
	// data tab without undo, redo or the selection items.
	textPanel = new WrapTextPanel(this, messages);
	textPanel.setByteData(messageData.getPayload());
	textPanel.setLineWrap(wrapTextItem.isSelected());
	dataDockable = createDataDockable(messages.getString("popup.messagedata"), "emblem-what.png", textPanel, 99);
  } // -- showAlternateDataView --
    
  private CLocation findStackLocation()
  {
    // The focused viewer dockable anchors the new dockable's position; if there is none, the
    // caller gets null.
    CDockable dockable = getFocusedDockable();
    if( dockable == null )
    	return null;

    // A stack location points to a place inside a stack, so its parent is taken to reach the
    // location that holds the stack, and that holder's stack location is returned.
    CLocation location = dockable.getBaseLocation();
    if( location instanceof CStackLocation )
      location = location.getParent();

    if( location instanceof AbstractStackholdingLocation )
      return ((AbstractStackholdingLocation)location).stack();

    return null;
  } // -- findStackLocation --
  
  private CDockable getFocusedDockable()
  {
    // Returns the first dockable in the focus history that ViewerDockableFilter accepts, or null
    // if it accepts none.
    return workingArea.getControl().getFocusHistory().getFirst(new ViewerDockableFilter(this));
  }
  
  /**
   * This method populates all the viewers.
   *
   */
  public void populateViews()
  {
	DebugLog.log("{3}  getDataLength=" + messageData.getPayloadLength());
	
	// Order matters here. The data tab must exist before updateToolbarState and the dataPanel
	// lookup, which both rely on dataDockable. setMessageData, through initLayout, must have run
	// before this method, because the buttons and the working area are created there.
	showDataView(true);
	
	// Header and properties are each placed at the stack location found from the focused viewer
	// dockable when they are created.
	showHeaderView();
	
	showPropertiesView();
	  
	// Tab code 0 is passed even though the data tab was created with code 1; updateToolbarState
	// gives both codes the same states.
	updateToolbarState(0);
	  
	// Save the data panel
    Component c = ((DefaultCDockable)dataDockable).getContentPane().getComponent(0);
	// The data tab's first component is kept as dataPanel. It is the WrapTextPanel built by
	// showDataView, and getMessageData, getDataBytes and the JSON formatting read from it.
	dataPanel = (AbstractTextPanel) c;
	
	// bring the data tab to the front
	if (dataDockable != null)
	  ((DefaultCDockable)dataDockable).toFront();

	// bring the view selector to the front
	if (viewDockable != null)
	  ((DefaultCDockable)viewDockable).toFront();

    // Orientation is applied again now that the dockables exist, so their components follow the
    // locale too.
    ComponentOrientation o = ComponentOrientation.getOrientation(Locale.getDefault());
    if (o.isLeftToRight())
      applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    else
      applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);            
  } // -- populateViews --

  /**
   * This method sets the broker profile for formatting messages.
   * @param profile The broker profile to use.
   */
  public void setProfile(BrokerProfile profile)
  {
    this.profile = profile;
  } // -- setProfile --
	
  /**
   * This method sets the connection entry.
   * @param connectionEntry The ConnectionEntry to use.
   */
  public void setConnectionEntry(ConnectionEntry connectionEntry)
  {
    this.topic = connectionEntry;
  } // -- setConnectionEntry --
  
  /**
   * This method sets the message data and builds the layout.
   * @param messageData The message to be edited.
   */
  public void setMessageData(PublishMessage messageData)
  {
    // The message must be stored before populateViews, which reads its payload, header and
    // properties; initLayout does not read it.
    this.messageData = messageData;
    initLayout();
  } // -- setMessageData --
  
  /**
   * This method returns the message header data.
   * @return MessageRecord
   */
  public MessageRecord getHeaderData()
  {
    // headerPanel is set only by showHeaderView, so calling this before populateViews throws
    // NullPointerException.
    return headerPanel.getHeader();
  } // -- getHeaderData --
  
  /**
   * This method returns the message data.
   * @return PublishMessage
   */
  public PublishMessage getMessageData()
  {
    PublishMessage md = new PublishMessage(topic.getName());

    // Only these five modes copy a payload into the returned message. For any other viewerMode,
    // including the initial empty string, the message carries only the name from topic.
    // setConnectionEntry must have been called first.
    if ("None".equals(viewerMode)      ||
        "String".equals(viewerMode)    ||
        "XMLViewer".equals(viewerMode))
    {
      md.setPayload(dataPanel.getByteData());
    }
    else if ("HEXEDIT".equals(viewerMode)    ||        
    		 "HEXEBCDIC".equals(viewerMode))     
	{
      // Both hex modes read their bytes from the same hex panel.
      md.setPayload(hexPanel.getBytes());
	}
    
    return md;
  } // -- getMessageData --

  /**
   * This method returns current binary data from the viewers.
   * @return byte[]
   */
  public byte[] getDataBytes()
  {
	// Starts as an empty array, which is returned for any mode not listed, for example JSONViewer
	// or the initial empty mode.
	byte[] back = new byte[0];
    
	if ("None".equals(viewerMode)     ||	
		"String".equals(viewerMode)   ||
		"XMLViewer".equals(viewerMode))
	{
      back = dataPanel.getByteData();
	}
    else if ("HEXEDIT".equals(viewerMode))
	{	
      // HEXEDIT and HEXEBCDIC take separate branches but read the same panel.
      back = hexPanel.getBytes();	
	}
    else if ("HEXEBCDIC".equals(viewerMode))
    {	
      back = hexPanel.getBytes();	
    }
	  
    return back;
  } // -- getDataBytes --
  
  public boolean isConfirmed()
  {
    // Reading the flag also saves the current window size, so each query stores the size as a side
    // effect.
    Dimension ds = this.getSize();
    
    windowSettings.saveWindowSize(ds.width, ds.height);

    return confirmed;
  }
	
  public void setCommandListener(ActionListener listener)
  {
    // Only one listener is kept; a later call replaces the earlier one.
    commandListener = listener;
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
	Object source = e.getSource();
	
	String actionCmd = e.getActionCommand();
	// A toolbar button's own command replaces the event's command for routing, but the event
	// itself is passed on unchanged to the data panel.
	if (source instanceof ToolbarButton)
	 actionCmd = ((ToolbarButton)source).getActionCommand();

	DebugLog.log("MessageEditDialog: actionCmd=" + actionCmd);
	
    // The data dockable's first component is fetched before routing, so every command, even Help
    // or Close, needs populateViews to have run.
    Component c = ((DefaultCDockable)dataDockable).getContentPane().getComponent(0);
	
	// These editing commands are handed to the data panel after its tab is brought forward; the
	// panel must implement ActionListener, or the cast throws ClassCastException.
	if (actionCmd.equals("Copy")           ||
		actionCmd.equals("Cut")            ||
		actionCmd.equals("Wrap")           ||
		actionCmd.equals("Find")           ||
		actionCmd.equals("Replace")        ||
		actionCmd.equals("Undo")           ||
		actionCmd.equals("Redo")           ||
		actionCmd.equals("SelectAll")      ||
		actionCmd.equals("UnselectAll")    ||
		actionCmd.equals("SaveFile")       ||
		actionCmd.equals("UseFirstRow")    ||
		actionCmd.equals("RemoveFirstRow"))
	{
	  // bring the editor to the front
	  if (dataDockable != null)
		((DefaultCDockable)dataDockable).toFront();

	  ((ActionListener)c).actionPerformed(e);		
	}	
	else if (actionCmd.equals("LoadFile") ||
			 actionCmd.equals("Paste"))
	{
	  // bring the editor to the front
	  if (dataDockable != null)
	    ((DefaultCDockable)dataDockable).toFront();
		
      ((ActionListener)c).actionPerformed(e);
	}
	else if (actionCmd.equals("SaveQ"))
	{
      // The dialog is hidden before the listener is told, so the listener runs with the dialog
      // hidden, the owner enabled and the size saved. The listener receives this dialog as source,
      // id ACTION_PERFORMED and command SAVEIT.
      hideDialog();
      
      if (commandListener != null)
        commandListener.actionPerformed(new ActionEvent (this, ActionEvent.ACTION_PERFORMED, "SAVEIT"));
	}
	else if (actionCmd.equals("EnableSaveQ"))
	{
	  // EnableSaveQ turns on both publish controls, the same effect as init.
	  publishButton.setEnabled(true);
	  publishItem.setEnabled(true);
	}
	else if (actionCmd.equals("Print"))
	{
	  // Printing runs on its own thread, so this returns at once.
	  print();
	}
	else if (actionCmd.equals("Cancel") ||
			 actionCmd.equals("CloseCmd"))
	{
	  // Cancel and Close both just hide the dialog, which saves its size and enables the owner
	  // again; the dialog is not disposed.
	  hideDialog();
	}
	else if (actionCmd.equals("UserFormats"))
	{
	  // The user formats dialog gets the settings directory, the shared window settings and this
	  // dialog as parent.
	  new UserFormatsDialog(this.appSettings.getSettingsDirectory(), this.windowSettings, this).setVisible(true);
	}
	else if (actionCmd.equals("FormatXML"))
	{
	  formatContent();
	  // After formatting, the JSON toggle is selected and its action is fired with pendingCommand.
	  // formatToggle and formatAction are assigned outside this method and must be set before
	  // FormatXML arrives.
	  formatToggle.setSelected(true);
	  formatAction.actionPerformed(new ActionEvent (this, ActionEvent.ACTION_PERFORMED, this.pendingCommand));
	}
	else if (actionCmd.equals("ExpandAll"))
	{
	  // treeView must be assigned before ExpandAll or CollapseAll arrive; updateToolbarState
	  // enables these controls only for tab 200.
	  treeView.expandAll();
	}
	else if (actionCmd.equals("CollapseAll"))
	{
	  treeView.collapseAll();
	}
	else if (actionCmd.equals("Help"))
	{
      try 
      {
        // The guide location is read from a system property, and any exception from opening it is
        // printed and shown to the user.
        BrowserLauncher.openUrl(System.getProperty("Calvovia.User.Guide"));            
      } 
      catch (Exception ex) 
      {  
        ex.printStackTrace();  
        new MessageDialog(this, ex.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
      }	
	}
	else
	{
	  // Unrecognized commands are only logged.
	  DebugLog.log("MessageEditDialog: source=" + source + " : actionCmd=" + actionCmd);		
	}
  } // -- actionPerformed --
  
  @Override
  public void init()
  {
    // Enables both publish controls, which are created disabled.
    publishButton.setEnabled(true);
    publishItem.setEnabled(true);
  }
    
  /**
   * Enables the buttons and menu items for a tab.
   * 0, 1 and 99 are the message data tabs, 1101 the header tab and 1102 the properties tab.
   */
  void updateToolbarState(int tab)
  {
	DebugLog.log("handleButtonsAndMenuItems tab=" + tab);	

	// Data tabs 0, 1 and 99 enable file, cut, paste, copy, find and replace controls; 99 differs
	// from the other two only in turning off undo, redo and the selection items.
	if (tab == 0     ||
		tab == 1     ||
		tab == 99)
	{
	  loadFileButton.setEnabled(true);
	  saveFileButton.setEnabled(true);
	  loadFileItem.setEnabled(true);
	  saveFileItem.setEnabled(true);
	  
	  cutItem.setEnabled(true);
	  pasteItem.setEnabled(true);
	  cutButton.setEnabled(true);
	  pasteButton.setEnabled(true);
		
	  if (tab == 0 ||
		  tab == 1)
	  {
        undoItem.setEnabled(true);
        redoItem.setEnabled(true);
	    selectAllItem.setEnabled(true);
	    unselectAllItem.setEnabled(true);	  	  
	  }
	  else
	  {
        undoItem.setEnabled(false);
        redoItem.setEnabled(false);
	    selectAllItem.setEnabled(false);
	    unselectAllItem.setEnabled(false);	  	  
	  }
	  
      // Every data tab clears and disables both first-row options, overriding the stored
      // preference that was used when building the menu.
      wrapTextItem.setEnabled(true);
      useFirstRowItem.setSelected(false);
      useFirstRowItem.setEnabled(false);
      removeFirstRowItem.setSelected(false);
      removeFirstRowItem.setEnabled(false);
	  
	  copyItem.setEnabled(true);
      replaceItem.setEnabled(true);
      findItem.setEnabled(true);
      
	  copyButton.setEnabled(true);
      findButton.setEnabled(true);
	}
	else if (tab == 1101 ||
			 tab == 1102 ||
			 tab == 200  ||
			 tab == 300  ||
			 tab == 400  ||
			 tab == 500  ||
			 tab == 600  ||
			 tab == 700)

	{
	  // Header, properties and viewer tabs 200 to 700 disable loading, saving, cut, undo, redo and
	  // selection; paste is turned off here but may be turned back on a few lines below.
	  loadFileButton.setEnabled(false);
	  saveFileButton.setEnabled(false);
	  loadFileItem.setEnabled(false);
	  saveFileItem.setEnabled(false);
	  
	  cutItem.setEnabled(false);
	  pasteItem.setEnabled(false);
	  cutButton.setEnabled(false);
	  pasteButton.setEnabled(false);	
      undoItem.setEnabled(false);
      redoItem.setEnabled(false);
	  selectAllItem.setEnabled(false);
	  unselectAllItem.setEnabled(false);	  	  
	  	  
	  wrapTextItem.setEnabled(true);
	  
	  // Header, properties and tabs 400, 500 and 600 also lose copy, paste, find and replace; 200,
	  // 300 and 700 keep them.
	  if (tab == 1101 ||
	      tab == 1102 ||
	      tab == 400  ||
	      tab == 500  ||
	      tab == 600)
	  {
        copyItem.setEnabled(false);
	    pasteItem.setEnabled(false);
	    replaceItem.setEnabled(false);
	    findItem.setEnabled(false);
	  
	    copyButton.setEnabled(false);
	    pasteButton.setEnabled(false);
        findButton.setEnabled(false);
	  }
	  else
	  {
        copyItem.setEnabled(true);
	    pasteItem.setEnabled(true);
	    replaceItem.setEnabled(true);
	    findItem.setEnabled(true);
	  
	    copyButton.setEnabled(true);
	    pasteButton.setEnabled(true);
        findButton.setEnabled(true);
	  }
	  
	  // 200 and 700 then drop only replace, so tab 700 ends with copy, paste and find on and
	  // replace off.
	  if (tab == 200 ||
		  tab == 700)
	  {
        replaceItem.setEnabled(false);
	  }
	}
	  
	// The format group is set for every code, including codes matched by neither branch above;
	// such codes leave all other controls as they were.
	if (tab == 200)
	{
	  // Tab 200 enables format, expand and collapse; 300 enables format alone; every other code
	  // disables all three pairs.
	  formatButton.setEnabled(true);
	  formatItem.setEnabled(true);
	  expandAllButton.setEnabled(true);
	  expandAllItem.setEnabled(true);
	  collapseAllButton.setEnabled(true);
	  collapseAllItem.setEnabled(true);
	}
	else if (tab == 300)
	{
	  formatButton.setEnabled(true);
	  formatItem.setEnabled(true);			
	  expandAllButton.setEnabled(false);
	  expandAllItem.setEnabled(false);
	  collapseAllButton.setEnabled(false);
	  collapseAllItem.setEnabled(false);
	}
	else
	{
	  formatButton.setEnabled(false);
	  formatItem.setEnabled(false);	
	  expandAllButton.setEnabled(false);
	  expandAllItem.setEnabled(false);
	  collapseAllButton.setEnabled(false);
	  collapseAllItem.setEnabled(false);
	}
  } // -- updateToolbarState --

  private void formatContent()
  {
	// XML formatting reads from and writes to textPanel; the JSON branch below reads dataPanel but
	// writes textPanel.
	if ("XMLViewer".equals(viewerMode))
	{
      try
      {
        TopicPublisher pub = new TopicPublisher();
        // The text bytes are decoded as UTF-8 before XML formatting. Any failure is shown to the
        // user, and the editor text is left as it was.
        String buf = pub.formatXml(new String(textPanel.getByteData(), StandardCharsets.UTF_8));
        textPanel.getEditor().getTextComponent().setText(buf);	
        textPanel.getEditor().getTextComponent().setCaretPosition(0);		
      }
      catch (Exception e)
      {
        new MessageDialog(this, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
      }
	} 
	else if ("JSONViewer".equals(viewerMode))
	{
	  try
	  {
		// Only a JSON object parses here; a top-level array or plain text raises JSONException and
		// is reported. The output is indented by four spaces, and exceptions other than
		// JSONException are not caught.
		JSONObject json = new JSONObject(new String(dataPanel.getByteData(), StandardCharsets.UTF_8));
		textPanel.getEditor().getTextComponent().setText(json.toString(4));
        textPanel.getEditor().getTextComponent().setCaretPosition(0);
	  }
      catch (JSONException e)
      {
        DebugLog.log("MessageEditDialog", "handleFormat", "Error: " + e.getMessage());
        new MessageDialog(this, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	  }
	} 
	
	// A refresh is queued on the event thread for every mode, even when neither branch formatted
	// anything.
	SwingUtilities.invokeLater(new RefreshRunnable(this));
  } // -- formatContent --
    
  /**
   * This method prints the message in a background thread.
   */
  public void print()
  {
    // A new thread is started on each call, so repeated prints can overlap.
    SendTextThread sendText = new SendTextThread(this);
    sendText.start();
  } // -- print --  
  
  final void hideDialog()
  {
    // The size is saved first, so the next dialog built with these settings opens at this size,
    // subject to the minimums.
    Dimension ds = this.getSize();
    
    windowSettings.saveWindowSize(ds.width, ds.height);
    
    // Enabling the owner undoes the disable done in the constructor before the dialog is hidden.
    this.getOwner().setEnabled(true);
    this.setVisible( false );
  }
  
  @Override
  public void componentResized(ComponentEvent e)
  {
    // Clamps each dimension to its minimum, so 700 by 800 becomes 850 by 800. The setSize call
    // fires another resize event, which finds both sizes at or above the minimum and does nothing.
    boolean resize = false;  
    int width = this.getWidth();
    int height = this.getHeight();
    
    if (width < MIN_WIDTH)
    {
      width = MIN_WIDTH;
      resize = true;
    }
    
    if (height < MIN_HEIGHT)
    {
      height = MIN_HEIGHT;
      resize = true;
    }
    
    if (resize)
      this.setSize(width, height);
  }

  @Override
  public void componentMoved(ComponentEvent e)
  {
    // ignored
  }

  @Override
  public void componentShown(ComponentEvent e)
  {
    // ignored
  }

  @Override
  public void componentHidden(ComponentEvent e)
  {
    // ignored
  }
}
