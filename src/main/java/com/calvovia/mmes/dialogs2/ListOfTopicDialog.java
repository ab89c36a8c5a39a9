/*
 * Shows a non-modal dialog that lists topic names in a one-column table, inside a docking working
 * area with a toolbar, a menu bar and a right-click popup menu. The constructor builds the menu
 * bar and the docking layout and disables the owner window. setTopics must then be called to
 * create the table, because every command that reads the table uses the table it creates. All
 * menu, popup and toolbar commands go through actionPerformed. Select stores one topic, hides the
 * dialog and notifies selectListener. Open sends each selected topic to openListener and leaves
 * the dialog open. The package-private fields are shared with the table's mouse and key listeners.
 */
package com.calvovia.mmes.dialogs2;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.CWorkingArea;
import bibliothek.gui.dock.common.DefaultMultipleCDockable;
import bibliothek.gui.dock.common.action.CButton;
import bibliothek.gui.dock.toolbar.CToolbarContentArea;
import bibliothek.gui.dock.toolbar.location.CToolbarAreaLocation;

import com.calvovia.AppResources;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.docking.ToolbarButton;
import com.calvovia.common.gui.docking.ToolbarItems;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.table.OrientationCellRenderer;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.table.TopicTableModel;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ListOfTopicDialog extends JDialog implements ActionListener, ComponentListener {
	/**
	 * Minimum sizes in pixels, used for the initial size and enforced by componentResized; the
	 * width used depends on whether the default locale reads left to right.
	 */
	private static final int MIN_WIDTH_LTR = 750;
	private static final int MIN_HEIGHT = 720;
	private static final int MIN_WIDTH_RTL = 790;
	
	/**
	 * When this is null at the time setTopics runs, the Open entry is left out of the popup and
	 * removed from the File menu, so setOpenListener must be called before setTopics.
	 */
	private ActionListener openListener = null;
	/**
	 * Notified with the command "OPENQUEUELISTDIALOG" after a single topic has been chosen by
	 * Select, Enter or a double-click; package-private so the mouse listener can fire it too.
	 */
	ActionListener selectListener;
	
	private CControl control = null;
	/**
	 * The working area of this dialog. setTopics shows its dockable here.
	 */
	private CWorkingArea workingArea = null;
	/**
	 * Holds the working area so that it fills the center of the toolbar area.
	 */
	private CGrid grid = null;
	
	/**
	 * Replaced by a new dockable on every setTopics call.
	 */
	private DefaultMultipleCDockable topicsDockable;
    
    /**
     * Null until a topic is chosen; after an Open it holds the untrimmed name of the last selected
     * row processed.
     */
    String selectedTopic;
    /**
     * Null until setTopics runs; the key and mouse listeners read it directly.
     */
    JTable topicTable;
    private TopicTableModel tableModel;
    private JMenuItem helpMenuItem;
    private JMenu fileMenu;
    private JMenuItem openMenuItem;
	/**
	 * Emptied and refilled by buildPopupMenu; the mouse listener shows it on a right click.
	 */
	JPopupMenu popupMenu = new JPopupMenu();
	
	private CButton openButton;
	private CButton helpButton;
	
	/**
	 * Type-ahead state kept by TopicTableKeyListener: the time of the last typed character in
	 * milliseconds, the prefix typed so far, and the pause in milliseconds after which the prefix
	 * starts over.
	 */
	long lastTypeTime = 0;
	String typedPrefix = "";
	static int TYPE_AHEAD_TIMEOUT = 1000;
    
	/**
	 * Supplies every visible label; a missing key throws MissingResourceException while the dialog
	 * is built.
	 */
	private ResourceBundle messages = null;

	//-----------------------------------------------------------
	// The class constructor.
	//-----------------------------------------------------------
	public ListOfTopicDialog(ResourceBundle rb, JDialog parent, String title) {
		// Non-modal; initDialog gets the blocking effect by disabling the owner instead.
		super(parent, title, false);
		
		messages = rb;
		
		if (title == null) {
			this.setTitle(messages.getString("dialog.listofdiscoveredtopics"));
		}
		
		// Must follow the assignment of messages, because building the menus and toolbar reads
		// labels from it.
		initDialog();
		
		// Runs after initDialog has set the size, so the dialog is centered on the parent at its
		// final size.
		if (parent != null) {
			this.setLocationRelativeTo(parent);
		}
	}

	//-----------------------------------------------------------
	// The class constructor.
	//-----------------------------------------------------------
	public ListOfTopicDialog(ResourceBundle rb, JFrame parent, String title) {
		super(parent, title, false);
		
		messages = rb;
		
		if (title == null) {
			this.setTitle(messages.getString("dialog.listofdiscoveredtopics"));
		}
		
		initDialog();
		
		if (parent != null) {
			this.setLocationRelativeTo(parent);
		}
	}

	//-----------------------------------------------------------
	// Initialize the dialog and it widgets.
	//-----------------------------------------------------------
	private void initDialog() {	
		// Registers this dialog for its own resize and show events, used to enforce the minimum
		// size and to disable the owner again.
		this.addComponentListener(this);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			this.setSize(MIN_WIDTH_LTR, MIN_HEIGHT);
		}
		else {
			this.setSize(MIN_WIDTH_RTL, MIN_HEIGHT);
		}

		// Set our layout to a basic BorderLayout
		getContentPane().setLayout(new BorderLayout());
		
		// The menu bar is built first because it creates fileMenu and openMenuItem, which
		// setTopics may later remove.
		buildMenuBar();
		
		buildDocking();
		
		// Escape typed while the dialog window itself has key focus closes it; the table has its
		// own key listener for the same purpose.
		addKeyListener(new CloseOnEscapeListener(this));
		
		addWindowListener(new CloseOnWindowListener(this));

		// Blocks input to the owner while this dialog is open; closeDialog enables it again.
		if (this.getOwner() != null) {
			this.getOwner().setEnabled(false);
		}

		// Applied last so that the orientation reaches the menu bar and docking components built
		// above; the table, created later, gets its orientation in setTopics.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else {
			this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
	}

	public String getSelectedTopic() {
		return selectedTopic;
	}

	public void setSelectListener(ActionListener eventListener) {
		selectListener = eventListener;
	}

	public void setOpenListener(ActionListener eventListener) {
		openListener = eventListener;
	}

	/**
	 * Throws NullPointerException for a null array; an empty array gives an empty table with no
	 * row selected.
	 */
	public void setTopics(String[] topics) {
		buildPopupMenu();
		
		// The item is removed only once, because openMenuItem is set to null afterwards.
		if (openListener == null) {
			if (openMenuItem != null) {
				fileMenu.remove(openMenuItem);
				openMenuItem = null;
			}
		}
		
		List<String> list = new ArrayList<String>();
		
		for (int i=0; i < topics.length; i++) {
			list.add(topics[i]);	
		}
		
		// Natural String order is case-sensitive, so for example {"b", "A", "a"} becomes A, a, b.
		Collections.sort(list);

		Object rowData[][] = new Object[list.size()][1];
		for (int i = 0; i < list.size(); i++) {
			rowData[i][0] = list.get(i);
		}
		
		// A new model and table are created on each call, so the listeners below are attached only
		// to the new table.
		tableModel = new TopicTableModel(rowData, messages);
		
		topicTable = new JTable(tableModel);
		
		// Both system properties must be set; a missing size makes Integer.valueOf throw
		// NumberFormatException.
		topicTable.setFont(new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name"),Font.PLAIN,
        		Integer.valueOf(System.getProperty("Calvovia.Font.Fixed.Width.Size")).intValue()));

        // attach the MouseListener to monitor mouse events.
        TopicTableMouseListener mouseListener = new TopicTableMouseListener(this);
        topicTable.addMouseListener(mouseListener);

        // attach the KeyListener to monitor key event.
        TopicTableKeyListener keyListener = new TopicTableKeyListener(this);
        topicTable.addKeyListener(keyListener);
        
        DefaultTableCellRenderer renderer = (DefaultTableCellRenderer)topicTable.getTableHeader().getDefaultRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
		topicTable.getTableHeader().setReorderingAllowed(false);
		
		JScrollPane scrollPane = new JScrollPane(topicTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		topicTable.requestFocus();
		// Preselects the first row so that Enter or Select works without a click first.
		if (topicTable.getRowCount() > 0) {
			topicTable.changeSelection(0, 0, false, false);
		}
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			scrollPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else {
			scrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
		// Must follow the creation of topicTable, whose only column it configures.
		setTableRenderer();

		topicsDockable = new DefaultMultipleCDockable(null);
		topicsDockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/topic.png")));
		topicsDockable.setTitleText(messages.getString("dialog.topics"));
		topicsDockable.setCloseable(false);
		topicsDockable.setExternalizable(false);
		topicsDockable.setRemoveOnClose(true);
		topicsDockable.setMinimizable(false);
		topicsDockable.setMaximizable(false);
		topicsDockable.add(scrollPane);
		// Uses the working area created in buildDocking, which the constructor has already run.
		workingArea.show(topicsDockable);
		topicsDockable.toFront();
	}
	
	/**
	 * The two bundle messages are joined with a newline into one informational message.
	 */
	public void showEmptyWarning() {
		new MessageDialog(ListOfTopicDialog.this,
				messages.getString("popup.discoveredtopicstableisempty") + "\n" +
				messages.getString("popup.usediscovertopic"),
				messages.getString("popup.warning"), JOptionPane.INFORMATION_MESSAGE, null);
	}
	
	//-----------------------------------------------------------
	// Build the popup menu shown on a right click in the table.
	//-----------------------------------------------------------
	private void buildPopupMenu() {
		JMenuItem menuItem;

		// Clearing the existing menu lets setTopics rebuild it on each call without duplicate
		// entries.
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
		}
		else {
			popupMenu.removeAll();
		}
				
		// The mnemonic is the label's first character, so an empty label would throw
		// StringIndexOutOfBoundsException.
		menuItem = MenuItemFactory.createMenuItem(messages.getString("button.select"), null,
				this, "Select", 				
				messages.getString("button.select").charAt(0), 0, true);
		popupMenu.add(menuItem);
		
		// Open appears only when an open listener is already registered.
		if (openListener != null) {
			menuItem = MenuItemFactory.createMenuItem(messages.getString("button.open"), "images/16/opentopic.png",
					this, "OpenQ", 				
					messages.getString("button.open").charAt(0), 0, true);
			popupMenu.add(menuItem);
		}
		
		menuItem = MenuItemFactory.createMenuItem(messages.getString("button.close"), "images/16/exit.gif",
				this, "CloseCmd", 				
				messages.getString("button.close").charAt(0), 0, true);
		popupMenu.add(menuItem);		
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			popupMenu.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else {
			popupMenu.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}		
	}

	private void setTableRenderer() {
		TableColumnModel columnModel = topicTable.getColumnModel();

		TableColumn column = columnModel.getColumn(0);
		// The renderer is told whether the default locale reads left to right.
		column.setCellRenderer(new OrientationCellRenderer(
				ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()));
	}

	//--------------------------------------------------------------
	// Build the dialog menu bar.
	//--------------------------------------------------------------
	private void buildMenuBar() {
		JMenuBar mb = new JMenuBar();
		fileMenu = new JMenu(messages.getString("menu.file"));
		mb.add(fileMenu);
		JMenu helpMenu = new JMenu(messages.getString("menu.help"));
		mb.add(helpMenu);
		
		// Kept in a field so that setTopics can remove it when no open listener is set.
		openMenuItem = MenuItemFactory.createMenuItem(messages.getString("button.open"), "images/16/opentopic.png",
				this, "OpenQ", 
				messages.getString("button.open").charAt(0), 0, true);

		fileMenu.add(openMenuItem);
		fileMenu.add(MenuItemFactory.createMenuItem(messages.getString("menu.close"), "images/16/exit.gif",
				this, "CloseCmd", 0, 0, true));

		helpMenuItem = MenuItemFactory.createMenuItem(messages.getString("menu.help") + "...", "images/16/help2.png",
				this, "Help", 0, 0, true);
		// F1 triggers the "Help" command even when the menu is closed.
		helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		helpMenu.add(helpMenuItem);
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			mb.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else {
			mb.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
		setJMenuBar(mb);
	}
	
	/**
	 * A configured position outside 0 to 3 falls back to the north toolbar; for example, 2 places
	 * the buttons in the south toolbar.
	 */
	private void addToolbarButtons(CControl cControl, CToolbarContentArea toolbarArea) {
		CToolbarAreaLocation location = null;
		int pos = 0;
		
		// the configured toolbar position: 0 north, 1 east, 2 south, 3 west
		AppSettings appSettings = new AppSettings(MMES.class);
		if (appSettings.getToolbarPosition() == 0) {
			location = toolbarArea.getNorthToolbar().getStationLocation();
		}
		else if (appSettings.getToolbarPosition() == 1) {
			location = toolbarArea.getEastToolbar().getStationLocation();
		}
		else if (appSettings.getToolbarPosition() == 2) {
			location = toolbarArea.getSouthToolbar().getStationLocation();
		}
		else if (appSettings.getToolbarPosition() == 3) {
			location = toolbarArea.getWestToolbar().getStationLocation();
		}
		else {
			location = toolbarArea.getNorthToolbar().getStationLocation();
		}
		
		openButton = new ToolbarButton(messages.getString("button.open"),
				new ImageIcon(AppResources.class.getResource("images/24/opentopic.png")),
				"OpenQ", true, this);
		
		helpButton = new ToolbarButton(messages.getString("menu.help"),
				new ImageIcon(AppResources.class.getResource("images/24/help.png")),
				"Help", true, this);
		
		// pos++ is evaluated before the last pos argument, so the calls receive item 0 with 1,
		// item 1 with 2, and item 2 with 3.
		ToolbarItems.addButton(cControl, location.group(0).toolbar(0,0).item(pos++), pos, openButton);
		ToolbarItems.addSeparator(cControl, location.group(0).toolbar(0,0).item(pos++), pos);	
		ToolbarItems.addButton(cControl, location.group(0).toolbar(0,0).item(pos++), pos, helpButton);	
	}
	
	private void buildDocking() {
		control = new CControl();
		// The theme name is a fixed string from the docking library.
		control.setTheme("eclipse");

		CToolbarContentArea toolbarArea = new CToolbarContentArea(control, "base");
		// The toolbar area must be registered with the control before it is added to the dialog
		// and given its center content.
		control.addStationContainer(toolbarArea);
		this.add(toolbarArea);

		workingArea = control.createWorkingArea("work");
		grid = new CGrid(control);
		
		// The working area spans the whole grid, so it fills the center area.
		grid.add(0.0, 0.0, 100.0, 100.0, workingArea);
		
		toolbarArea.getCenterArea().deploy(grid);
		
		//----------------------------
		// Add the toolbar buttons.
		//----------------------------
		addToolbarButtons(control, toolbarArea);
	}

	//-----------------------------------------------------------------
	// Process the "Select", "OpenQ", "CloseCmd" and "Help" commands
	// from the menus, the popup menu and the toolbar.
	//-----------------------------------------------------------------
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		String cmd = event.getActionCommand();
		
		// Toolbar buttons supply their command through getCommand, which replaces the event's
		// action command.
		if (source instanceof ToolbarButton) {
			cmd = ((ToolbarButton)source).getCommand();
		}

		if (cmd.equals("Select")) {
			selectTopic();
		}		
		else if (cmd.equals("OpenQ")) {
			openSelectedTopics();
		}		
		else if (cmd.equals("CloseCmd")) {
			closeDialog();
		}		
		else if (cmd.equals("Help")) {
			// Opens the document named by a system property; any failure is printed and shown in
			// an error dialog with the exception's message.
			try {
				BrowserLauncher.openDocument(System.getProperty("Calvovia.User.Guide"));
			} catch (Exception e2) {
				e2.printStackTrace();
				
        		new MessageDialog(ListOfTopicDialog.this,
        				e2.getLocalizedMessage(),
        				messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}		
		else {
			// Unknown commands are only logged.
			DebugLog.log("ListOfTopicDialog actionPerformed: " + cmd);
		}
	}
	
	/**
	 * Reads the selected view row of the table; with no row selected it only shows a warning and
	 * keeps the dialog open.
	 */
	final void selectTopic() {
		if (topicTable.getSelectedRow() == -1) {
        	// print an error message indicating that no item was selected.
    		new MessageDialog(ListOfTopicDialog.this,
    				messages.getString("popup.selectitem"),
    				messages.getString("popup.warning"), JOptionPane.INFORMATION_MESSAGE, null);
        }
        else {
        	selectedTopic = (String) topicTable.getValueAt(topicTable.getSelectedRow(), 0);
            
            // The dialog is hidden and the owner re-enabled before selectListener runs, so the
            // listener sees the dialog already closed.
            closeDialog();
            
            if (selectListener != null) {
            	selectListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OPENQUEUELISTDIALOG"));
            }
        }		
	}
	
	private void openSelectedTopics() {
		if (topicTable.getSelectedRow() == -1) {
        	// print an error messager indicating that no item was selected.
    		new MessageDialog(ListOfTopicDialog.this,
    				messages.getString("popup.selectitem"),
    				messages.getString("popup.warning"), JOptionPane.INFORMATION_MESSAGE, null);
        }
        else {
        	// Fires one event per selected row; for example, with rows 1 and 3 selected,
        	// openListener receives two events, and selectedTopic ends as row 3's name.
        	int[] selectedRows = topicTable.getSelectedRows();
        	for (int i = 0; i < selectedRows.length; i++) {
        		selectedTopic = (String) topicTable.getValueAt(selectedRows[i], 0);
            
        		if (openListener != null) {
        			openListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, selectedTopic.trim()));
        		}
        	}
        }		
	}

	/**
	 * Hides the dialog without disposing it, so it can be shown again; componentShown then
	 * disables the owner again.
	 */
	final void closeDialog() {
		if (this.getOwner() != null) {
			this.getOwner().setEnabled(true);
		}
		this.setVisible(false);
	}
	//------------------------------------------------------------------
	// The following methods are called by the JVM when any of the 
	// associated events occur.
	//------------------------------------------------------------------
	/**
	 * Invoked when the component has been made invisible.
	 */
	public void componentHidden(ComponentEvent e) {
		// Ignore component hidden events
	}
	/**
	 * Invoked when the component's position changes.
	 */
	public void componentMoved(ComponentEvent e) {
		// Ignore component move events
	}
	/**
	 * Invoked when the component's size changes.
	 */
	public void componentResized(ComponentEvent e) {
		// Grows the window back to the minimum when it is made smaller; for example, a
		// left-to-right resize to 600 by 800 becomes 750 by 800. The setSize call fires another
		// resize event, which then finds nothing to correct.
		int w = getWidth();
		int h = getHeight();
		boolean flagIsToSmall = false;
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			if (w < MIN_WIDTH_LTR) {
				flagIsToSmall = true;
				w = MIN_WIDTH_LTR;
			}
			if (h < MIN_HEIGHT) {
				flagIsToSmall = true;
				h = MIN_HEIGHT;
			}
		}
		else {
			if (w < MIN_WIDTH_RTL) {
				flagIsToSmall = true;
				w = MIN_WIDTH_RTL;
			}
			if (h < MIN_HEIGHT) {
				flagIsToSmall = true;
				h = MIN_HEIGHT;
			}
		}
		
		if (flagIsToSmall) {
			this.setSize(w, h);
		}
	}
	/**
	 * Invoked when the component has been made visible.
	 */
	public void componentShown(ComponentEvent e) {
		// Disable the owner again each time the dialog is shown.
		if (this.getOwner() != null) {
			this.getOwner().setEnabled(false);
		}
	}	
}
