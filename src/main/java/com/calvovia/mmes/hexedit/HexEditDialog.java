/*
 * Shows a byte array in a hex editor inside a non-modal dialog built on a docking control with a
 * toolbar and a working area. The constructor builds the menu bar, docking control and popup menu,
 * then disables the owner window; hideDialog re-enables it and is reached from the close command
 * and from the window listener. Callers must call setData before showHexData, because the hex tab
 * is built from the data held at that moment. Menu items, popup items and toolbar buttons all
 * report to actionPerformed, which dispatches on a command string. componentResized keeps the
 * width within a range that depends on the locale's text direction and keeps the height at a
 * minimum.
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
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.docking.ToolbarButton;
import com.calvovia.common.gui.docking.ToolbarItems;
import com.calvovia.common.gui.docking.TabColorScheme;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.viewers.HexEditorPanel;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.broker2.AppConstants;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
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

/**
 * Dialog that shows the message data in a hex editor.
 * 
 */
public class HexEditDialog extends JDialog implements ClipboardOwner, ActionListener,
		ComponentListener
{
	/**
	 * Left-to-right width range enforced by componentResized: a width below 600 is raised to 600,
	 * a width above 640 is lowered to 640, and a height below 700 is raised to 700.
	 */
	private final static int LTR_MIN_WIDTH = 600;
	private final static int LTR_MAX_WIDTH = 640;
	private final static int MIN_HEIGHT = 700;
	
	/**
	 * Right-to-left width range. The constructor's initial right-to-left width of 640 is equal to
	 * RTL_MIN_WIDTH, so the first resize event does not change it.
	 */
	private final static int RTL_MIN_WIDTH = 640;
	private final static int RTL_MAX_WIDTH = 680;
	
	private CControl control = null;
	/**
	 * Package-visible because VisibleDockableFilter compares each dockable's working area with
	 * this one.
	 */
	CWorkingArea workingArea = null;
	private CGrid grid = null;
	
	//  The tabs of the tabbed pane
	private DefaultMultipleCDockable hexDataTab = null; 
	
	private HexEditorPanel hexEditor;
	/**
	 * Package-visible so PrintThread can read it directly. setData stores the caller's array
	 * reference, not a copy.
	 */
	byte [] data;
	/**
	 * Receives an EXPORTMESSAGEDIALOG event, with this dialog as source, when SaveQ is chosen. If
	 * it is null, SaveQ only hides the dialog.
	 */
	private ActionListener actionListener;
	
	/**
	 * Kept so the EnableSaveQ command can enable it together with publishButton.
	 */
	private JMenuItem publishMenuItem;
	
	private CButton publishButton;
	private CButton copyButton;
	private CButton findButton;
	private CButton helpButton;
	
	private JPopupMenu popupMenu;
	
	/**
	 * Supplies every title, menu, toolbar and error label used by the dialog.
	 */
	private ResourceBundle bundle;
	
    /**
     * Creates the dialog.
     * @param frame
     * @param title
     */
	public HexEditDialog(Frame frame, String title, ResourceBundle theBundle)
    {
        // The dialog is not modal; the owner window is disabled further below instead and
        // re-enabled by hideDialog.
        super(frame, title, false);  // not modal
        bundle = theBundle; 
        
        this.setTitle(bundle.getString("dialog.hexeditmessagetitle"));
        this.addComponentListener(this);
        // Initial width is 600 for left-to-right locales and 640 otherwise; 640 lies inside the
        // right-to-left range.
        if (ComponentOrientation.getOrientation(java.util.Locale.getDefault()).isLeftToRight())
        {
        	this.setSize(LTR_MIN_WIDTH, MIN_HEIGHT);	
        }
        else
        {
        	this.setSize(LTR_MAX_WIDTH, MIN_HEIGHT);
        }
        
        this.getContentPane().setLayout(new BorderLayout());
        this.createMenuBar();
        // createControl creates workingArea, which showHexData and the focus filter depend on, so
        // it must run before any tab is added.
        this.createControl();
        this.createPopupMenu();
                                
        this.addWindowListener(new HexEditWindowListener(this));

        // The owner stays disabled until hideDialog runs.
        this.getOwner().setEnabled(false);
                
        if (frame != null)
        {
        	this.setLocationRelativeTo(frame);
        }
        
        // Orientation is applied after all child components exist so that it reaches the menu bar,
        // toolbar and docking content.
        if (ComponentOrientation.getOrientation(java.util.Locale.getDefault()).isLeftToRight())
        {
        	this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);	
        }
        else
        {
        	this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
        
    }

	@SuppressWarnings("boxing")
	private void createMenuBar()
	{
		JMenuBar menu = new JMenuBar();

		JMenu fileMenu = new JMenu(bundle.getString("menu.file"));
		menu.add(fileMenu);

		JMenu editMenu = new JMenu(bundle.getString("menu.edit"));
		menu.add(editMenu);

		JMenu helpMenu = new JMenu(bundle.getString("menu.help"));
		menu.add(helpMenu);

		// The command strings given here ("SaveQ", "Print", "CloseCmd", "Copy", "Find", "Help")
		// are the keys that actionPerformed dispatches on.
		publishMenuItem = MenuItemFactory.createMenuItem(bundle.getString("menu.publishtotopic"),
				"images/16/savetotopic.png", this,
				"SaveQ", 0, 0, false);
		fileMenu.add(publishMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.printmsg") + "...",
				"images/16/print.png", this,
				"Print", 0, KeyEvent.VK_P, true));
		fileMenu.addSeparator();
		fileMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.close"), "images/16/exit.gif", this,
				"CloseCmd", 0, 0, true));

		editMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.copy"), "images/16/copy.png", this,
				"Copy", 0, KeyEvent.VK_C, true));
		editMenu.addSeparator();
		editMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.find") + "...",
				"images/16/find.gif", this,
				"Find", 0, KeyEvent.VK_F, true));

		//  help menu
		JMenuItem aboutMenuItem = MenuItemFactory.createMenuItem(bundle.getString("menu.help") + "...",
				"images/16/help.gif", this,
				"Help", 0, 0, true);
		helpMenu.add(aboutMenuItem);
		// F1 is bound to the help entry as a keyboard shortcut.
		aboutMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_F1, 0));
		
		if (ComponentOrientation.getOrientation(java.util.Locale.getDefault()).isLeftToRight())
        {
			menu.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);	
        }
        else
        {
        	menu.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
		
		this.setJMenuBar(menu);
	}

	@SuppressWarnings("boxing")
	private void createToolbar(CControl control, CToolbarContentArea content)
	{
		// Slot counter for the toolbar items. In each call, item(i++) is evaluated before the next
		// argument, so the slot receives the old value and the following argument receives the
		// incremented value. For example, the publish button goes to item 0 with 1 passed, and the
		// first separator goes to item 1 with 2 passed.
		int i = 0;

		CToolbarAreaLocation toolbar = null;
		
		AppSettings settings = new AppSettings(MMES.class);

		// Toolbar position 0, 1, 2 and 3 select the north, east, south and west toolbar; any other
		// value falls back to north.
		if (settings.getToolbarPosition() == 0) {
			toolbar = content.getNorthToolbar().getStationLocation();
		} else if (settings.getToolbarPosition() == 1) {
			toolbar = content.getEastToolbar().getStationLocation();
		} else if (settings.getToolbarPosition() == 2) {
			toolbar = content.getSouthToolbar().getStationLocation();
		} else if (settings.getToolbarPosition() == 3) {
			toolbar = content.getWestToolbar().getStationLocation();
		} else {
			toolbar = content.getNorthToolbar().getStationLocation();
		} 

		// Each toolbar button carries the same command string as its menu item, so both reach the
		// same branch of actionPerformed.
		publishButton = new ToolbarButton(bundle.getString("menu.publishtotopic"),
				new ImageIcon(AppResources.class.getResource("images/24/savetotopic.png")), // icon 
				"SaveQ", 
				false, 
				this);
		
		ToolbarButton printButton = new ToolbarButton(bundle.getString("menu.printmsg"),
				new ImageIcon(AppResources.class.getResource("images/24/print.png")), 
				"Print", 
				true, 
				this);
		
		copyButton = new ToolbarButton(bundle.getString("menu.copymsg"),
				new ImageIcon(AppResources.class.getResource("images/24/copy.png")), 
				"Copy", 
				true, 
				this);
		
		findButton = new ToolbarButton(bundle.getString("menu.find"),
				new ImageIcon(AppResources.class.getResource("images/24/find.png")), 
				"Find", 
				true, 
				this);
		
		helpButton = new ToolbarButton(bundle.getString("menu.help"),
				new ImageIcon(AppResources.class.getResource("images/24/help.png")), 
				"Help", 
				true, 
				this);
		
		// add the image button to the control
		ToolbarItems.addButton(control,
				toolbar.group(0).toolbar(0, 0).item(i++), i, publishButton);

		// add a separator to the control
		ToolbarItems.addSeparator(control,
				toolbar.group(0).toolbar(0, 0).item(i++), i);

		// add the image button to the control
		ToolbarItems.addButton(control,
				toolbar.group(0).toolbar(0, 0).item(i++), i, printButton);

		// add a separator to the control
		ToolbarItems.addSeparator(control,
				toolbar.group(0).toolbar(0, 0).item(i++), i);

		// add the image button to the control
		ToolbarItems.addButton(control,
				toolbar.group(0).toolbar(0, 0).item(i++), i, copyButton);

		// add a separator to the control
		ToolbarItems.addSeparator(control,
				toolbar.group(0).toolbar(0, 0).item(i++), i);

		// add the image button to the control
		ToolbarItems.addButton(control,
				toolbar.group(0).toolbar(0, 0).item(i++), i, findButton);

		// add a separator to the control
		ToolbarItems.addSeparator(control,
				toolbar.group(0).toolbar(0, 0).item(i++), i);
		
		// add the image button to the control
		ToolbarItems.addButton(control,
				toolbar.group(0).toolbar(0, 0).item(i++), i, helpButton);
		
	}

	/**
	 * Create the docking control with its toolbar and working area.
	 */
	@SuppressWarnings("boxing")
	private void createControl()
	{
        control = new CControl();
        // The eclipse theme is set and the tab colour scheme is published at client priority
        // before any station or dockable is created, so they all pick these settings up.
        control.setTheme("eclipse");
        control.getController().getColors().publish(Priority.CLIENT, TabColor.KIND_TAB_COLOR, new TabColorScheme());
       
        // The "base" content area is registered with the control as a station container and is
        // also the component added to the dialog.
        CToolbarContentArea content = new CToolbarContentArea(control, "base");
        control.addStationContainer(content);
        this.add(content); 
        
		// The "work" working area holds the hex data tab. The grid gives it the full center area,
		// from 0,0 to 100,100.
		workingArea = control.createWorkingArea("work");
				
		grid = new CGrid(control);
		
		createToolbar(control, content); 
		
		grid.add(0.0, 0.0, 100.0, 100.0, new CDockable[] { workingArea });
		
		content.getCenterArea().deploy(grid);
		
	}
	
	@SuppressWarnings("boxing")
	private DefaultMultipleCDockable addDockable(String title, String iconPath, JComponent panel, int height)
    {
        // Every tab is created with no id and no actions, and cannot be closed, externalized,
        // minimized or maximized.
        DefaultMultipleCDockable dockable = new DefaultMultipleCDockable(null, new CAction[0]);

        // set the color mode
        dockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
        dockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());
        
        // A null iconPath leaves the title without an icon; otherwise the path is resolved under
        // images/16/ relative to AppResources.
        if (iconPath != null) {
			dockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/" + iconPath)));
		}
        dockable.setTitleText(title);
        dockable.setCloseable(false);
        dockable.setExternalizable(false);
        dockable.setRemoveOnClose(true);
        dockable.setMinimizable(false);
        dockable.setMaximizable(false);

        dockable.add(panel); 

        // The dockable is added to the working area first, then placed on the stack of the focused
        // dockable when getDockLocation finds one.
        workingArea.add(dockable);

        dockable.setLocation( getDockLocation() );

        dockable.setVisible(true);
                
        return dockable;
    }
	
	private void createHexDataTab(boolean toth)
	{
		// Each call builds a new editor and a new dockable, so every call to showHexData adds
		// another tab to the working area.
		hexEditor = new HexEditorPanel(this, this);		
		hexEditor.setData(data, false);

		hexDataTab = 
				this.addDockable(bundle.getString("tp.tabs.hexdata"), "binary.png", hexEditor, 700);
	}
	
    private CLocation getDockLocation()
    {
        // Finds the most recently focused visible dockable of this working area; when there is
        // none, for example before the first tab exists, the result is null.
        CDockable dockable = this.getFocusedDockable();
        if( dockable == null ){
            return null;
        }
        
        CLocation location = dockable.getBaseLocation();
        // A stack location is resolved to its parent. If that parent holds stacks, its stack()
        // location is returned so a new tab joins the same tab group; any other kind of location
        // gives null.
        if( location instanceof CStackLocation ){
            location = location.getParent();
        }        
        if( location instanceof AbstractStackholdingLocation ){
            return ((AbstractStackholdingLocation)location).stack();
        }
        return null;       
    }

    private CDockable getFocusedDockable()
    {
        // Takes the first entry of the control's focus history that VisibleDockableFilter accepts.
        return workingArea.getControl().getFocusHistory().getFirst(
                new VisibleDockableFilter(this) );  // filters so that only dockables
                                                    // of this workingArea are returned
    }    
	
	/**
	 * Builds the hex data tab and brings it to the front.
	 */
	public void showHexData()
	{
		this.createHexDataTab(true);
		if (hexDataTab != null)
		{
			hexDataTab.toFront();
		}
		// The orientation is applied again because the new tab's components were created after the
		// constructor's pass.
		if (ComponentOrientation.getOrientation(java.util.Locale.getDefault()).isLeftToRight())
        {
			this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);	
        }
        else
        {
        	this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
	}
	
	public void setData(byte[] theData)
	{
		// The reference must be set before showHexData, and is also what print sends out.
		data = theData;	
	}

	public byte[] getData()
	{
		return data;
	}
	
    public void setActionListener(ActionListener actionListener)
    {
    	this.actionListener = actionListener;
    }
     
	@SuppressWarnings("boxing")
	private void createPopupMenu()
	{
		popupMenu = new JPopupMenu();
		popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.copy"),
				"images/16/copy.png", this,
				"Copy", 0, 0, true));
		popupMenu.addSeparator();
		popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.find"),
				"images/16/find.gif", this,
				"Find", 0, 0, true));
		popupMenu.addSeparator();
		popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.publishtotopic"),
				"images/16/savetotopic.png", this,
				"SaveQ", 0, 0, true));
		popupMenu.addSeparator();	
		popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.close"),
				null, this,
				"CloseCmd", 0, 0, true));
	}
    
	@SuppressWarnings("boxing")
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Toolbar buttons supply their own command through getCommand; every other source uses the
		// event's action command.
		Object src = event.getSource();
		
		String actionCmd = event.getActionCommand();
		if (src instanceof ToolbarButton) {
			actionCmd = ((ToolbarButton) src).getCommand();
		}

		DebugLog.log("HexEditDialog: actionCmd=" + actionCmd);

		if (actionCmd.equals("CloseCmd"))
		{
			this.hideDialog();
		}
		else if (actionCmd.equals("Copy"))
		{
			// Copy and Find are forwarded unchanged to the hex editor, which only exists after
			// showHexData has run.
			this.hexEditor.actionPerformed(event);
		}
		else if (actionCmd.equals("Find"))
		{
			this.hexEditor.actionPerformed(event);	
		}
		else if (actionCmd.equals("SaveQ"))
		{
			// Hides first, so the owner is enabled again before the export listener runs.
			this.hideDialog();
			if (this.actionListener != null)
			{
				// The export listener receives a new event whose source is this dialog rather than
				// the original menu item or button.
				this.actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "EXPORTMESSAGEDIALOG"));
			}
		}
		else if (actionCmd.equals("EnableSaveQ"))
		{
			this.publishButton.setEnabled(true);
			this.publishMenuItem.setEnabled(true);
		}
		else if (actionCmd.equals("Print"))
		{
			this.print();
		}
		else if (actionCmd.equals("Help"))
		{
			try
			{
				// The help address is read from the Calvovia.User.Guide system property. Any
				// failure is printed and shown in an error dialog owned by this one.
				BrowserLauncher.openUrl(System
						.getProperty("Calvovia.User.Guide"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				new MessageDialog(this, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
	}

	public void print()
	{
		// Printing runs on a separate PrintThread, which reads data itself.
		PrintThread printThread = new PrintThread(this);
		printThread.start();
	}
	
	final void hideDialog()
	{
		// Counterpart of disabling the owner in the constructor. The dialog is only hidden, not
		// disposed, so it can be shown again with its state intact.
		this.getOwner().setEnabled(true);
		this.setVisible(false);
	}	
	
	public void componentResized(ComponentEvent e)
	{
		// Worked example for a left-to-right locale: resizing to 800x500 gives a width of 640 and
		// a height of 700, and setSize is called. Resizing to 620x900 is within bounds, so nothing
		// is changed. The corrective setSize fires another resize event, which is then within
		// bounds and stops.
		int newWidth = this.getWidth();
		int newHeight = this.getHeight();
		boolean resizeIt = false;

		if (ComponentOrientation.getOrientation(java.util.Locale.getDefault()).isLeftToRight())
        {
			if (newWidth < LTR_MIN_WIDTH) {
				resizeIt = true;
				newWidth = LTR_MIN_WIDTH;
			} 
			else if (newWidth > LTR_MAX_WIDTH) {
				resizeIt = true;
				newWidth = LTR_MAX_WIDTH;
			}	
        }
        else
        {
        	if (newWidth < RTL_MIN_WIDTH) {
				resizeIt = true;
				newWidth = RTL_MIN_WIDTH;
			} 
			else if (newWidth > RTL_MAX_WIDTH) {
				resizeIt = true;
				newWidth = RTL_MAX_WIDTH;
			}	
        }

		if (newHeight < MIN_HEIGHT) {
			resizeIt = true;
			newHeight = MIN_HEIGHT;
		} 

		if (resizeIt) {
			this.setSize(newWidth, newHeight);
		}

	}

	/**
	 * Losing clipboard ownership needs no action; the empty component callbacks below exist only
	 * to satisfy ComponentListener.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
	}

	@Override
	public void componentMoved(ComponentEvent e)
	{
	}

	@Override
	public void componentShown(ComponentEvent e)
	{
	}

	@Override
	public void componentHidden(ComponentEvent e)
	{
	}
	
}
