/*
 * Shows a window whose table lists message counts per topic over windows from one to sixty
 * minutes, refreshed as a background worker collects data. The constructor loads the message
 * bundle, restores the saved location, puts the toolbar in the top grid cell and a content panel
 * below it, and fills that panel with a splash image. Start opens a BrokerTopicMaskDialog whose
 * StartAction creates and starts the worker. Reports come back through handleChildCall, and each
 * refresh swaps the table rows. Package-private fields such as worker, table, tableModel,
 * selectedRow, topicDialog and stopped are shared with StartAction and the small Runnable and
 * listener classes of this package.
 */
package com.calvovia.mmes.ui.main;

import com.calvovia.AppResources;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.table.OrientationCellRenderer;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.gui.widgets.ClockLabel;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.extras.menu.ExtraMenuBuilder;
import com.calvovia.extras.menu.ExtraMenuCommands;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.prefs.UiSettings;
import com.calvovia.mmes.about.MessageMovingAverageInfo;
import com.calvovia.mmes.brokerdialog.BrokerTopicMaskDialog;
import com.calvovia.mmes.ui.table.TopicTableModel;
import com.calvovia.mmes.monitor.task.MovingAverageTask;
import com.calvovia.mmes.tools.ToolLauncher;
import com.calvovia.mmes.tools.ToolsMenuBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implements the main Frame for the Message Moving Average
 * 
 */
public class MovingAverageFrame extends DockFrame implements ActionListener, ComponentListener {
	/**
	 * Minimum window size: the constructor sets it, and componentResized pushes the window back up
	 * to it; the width limit also adds extraWidth.
	 */
	private static final int DEFAULT_WIDTH = 950;
	private static final int DEFAULT_HEIGHT = 720;
	/**
	 * Holds the splash panel until the first refresh, then the table's scroll pane; it sits in
	 * grid row 1 under the toolbar.
	 */
	private JPanel contentPanel;

	private JToolBar toolBar;
	private JScrollPane tableScroll;
	/**
	 * Shared GridBagConstraints that the constructor, showSplash and the add helpers change in
	 * place, so each caller sets every field it relies on before adding; buildToolBar and
	 * buildTable start from a new instance.
	 */
	private GridBagConstraints c;
	private AppSettings windowState;

	/**
	 * Becomes true in showSplash so that buildTable knows the splash panel must be removed before
	 * the table goes in.
	 */
	private boolean has_splash;

	private JPanel splash_panel;
	private JLabel splash_label;
	/**
	 * Created on the first Start and reused afterwards; later Starts only reload its state.
	 */
	BrokerTopicMaskDialog topicDialog;
	/**
	 * Null while idle. StartAction assigns it, and Stop, an error report or close drops it.
	 */
	MovingAverageTask worker;
	TopicTableModel tableModel;
	JTable table;
	protected ClockLabel clockLabel;
	private JMenuItem startMenuItem;
	private JMenuItem stopMenuItem;
	private JButton stopButton;
	private JButton startButton;
	private JLabel lastRefreshedLabel;
	/**
	 * Row index to restore after a refresh; -1 means no selection, so SelectRowTask is not queued.
	 */
	int selectedRow = -1;
	/**
	 * Either 0 or 100, chosen once from the saved settings and added to both the initial and the
	 * minimum width.
	 */
	private int extraWidth = 0;

	ResourceBundle messages = null;
	int topicIndex = 0;
	/**
	 * True after Stop, an error or close, and false again when StartAction runs; handleChildCall
	 * ignores new data while it is true.
	 */
	boolean stopped = false;

	/**
	 * Constructor for the MovingAverageFrame.
	 */
	public MovingAverageFrame(int index) {
		super();

		topicIndex = index;

		has_splash = false;

		// Must run before the title and menus are built, because both read their labels from
		// messages.
		loadBundle(Locale.getDefault());

		this.addComponentListener(this);

		this.windowState = new AppSettings(MessageMovingAverageInfo.class);

		if (this.windowState.useExtraWidth() == true) {
			extraWidth = 100;
		}
		// With index 3 the title reads the localized label followed by " [" + abbreviation + "3]";
		// StartAction later appends the profile name.
		setTitle(messages.getString("menu.messagemovingavg") + " [" + MessageMovingAverageInfo.abbreviation + index + "]");

		URL url = AppResources.class.getResource("images/view-calendar-day.png");
		ImageIcon icon = new ImageIcon(url);
		Image image = icon.getImage();
		this.setIconImage(image);
		setSize(DEFAULT_WIDTH + extraWidth, DEFAULT_HEIGHT);

		c = new GridBagConstraints();

		getContentPane().setLayout(new GridBagLayout());

		// Restores only the saved location; the size comes from the defaults set just above.
		Point p = this.windowState.getLocation(0, 0);
		setLocation(p);

		// buildToolBar places the toolbar at grid cell (0,0), so the content panel added next at
		// (0,1) with weights of 1.0 takes all remaining space.
		buildMenu();
		buildToolBar();

		c.anchor = GridBagConstraints.CENTER;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;

		contentPanel = new JPanel(new GridBagLayout());

		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.insets = new Insets(0, 0, 0, 0);

		addToContent(contentPanel, c, 0, 1, 3, 10);

		// Clicking the close box goes through WindowCloseListener, which saves size and location
		// before calling closeWindow.
		addWindowListener(new WindowCloseListener(this));

		showSplash();

		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			c.anchor = GridBagConstraints.LINE_START;
		} else {
			c.anchor = GridBagConstraints.LINE_END;
		}

		setVisible(true);

		validate();
		DebugLog.log("");
	} // end constructor

	/**
	 * Adds a component to the content pane at the given grid cell.
	 */
	private void addToContent(Component comp, GridBagConstraints gbc, int x, int y, int w, int h) {
		// Writes the grid position into the caller's constraints object, so these values carry
		// over to later uses of the same object.
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		getContentPane().add(comp, gbc);
	}

	/**
	 * Adds a component to the given panel at the given grid cell.
	 */
	private void addToPanel(JPanel panel, Component comp, GridBagConstraints gbc, int x, int y, int w, int h) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		panel.add(comp, gbc);
	}

	/**
	 * Puts an image on a white etched panel inside contentPanel at cell (0,2), so the window is
	 * not empty before the first data arrives; buildTable removes it.
	 */
	private void showSplash() {
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.insets = new Insets(0, 0, 0, 0);

		has_splash = true;

		URL url = AppResources.class.getResource("images/5-computer-screens.png");
		this.splash_label = new JLabel(new ImageIcon(url));
		this.splash_panel = new JPanel();
		this.splash_panel.setBorder(BorderFactory.createEtchedBorder());
		this.splash_panel.setBackground(Color.white);

		this.splash_panel.add(splash_label, c);

		c.insets = new Insets(0, 0, 0, 0);
		addToPanel(contentPanel, splash_panel, c, 0, 2, 50, 50);
		// Re-applies the current look and feel to the new components under the content pane.
		SwingUtilities.updateComponentTreeUI(this.getContentPane());
	}

	/**
	 * Called only on the first refresh, after the table exists. It removes the splash and any
	 * earlier scroll pane, so contentPanel holds just one table view.
	 */
	private void buildTable() {
		if (has_splash) {
			this.splash_panel.remove(this.splash_label);
			this.contentPanel.remove(this.splash_panel);
		}

		if (tableScroll != null) {
			this.contentPanel.remove(this.tableScroll);
		}

		this.tableScroll = null;

		c = new GridBagConstraints();

		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.insets = new Insets(0, 0, 0, 0);

		tableScroll = new JScrollPane(table);

		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			tableScroll.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		} else {
			tableScroll.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}

		// A grid height of 400 with weights of 1.0 lets the table fill the content panel.
		addToPanel(this.contentPanel, tableScroll, c, 0, 0, 1, 400);

		// Columns are configured after the table is in its scroll pane, so the header used to
		// measure widths belongs to the live table.
		configureColumns();

		this.setVisible(true);
		this.repaint();
	} // end buildTable

	/**
	 * Sets the renderers and widths of the table columns.
	 */
	private void configureColumns() {
		// Column 0 holds the topic name and gets a renderer aligned to the locale's reading
		// direction; columns 1 through 7, the seven averages of TopicTableModel, are sized to
		// their headers.
		TableColumnModel tm = table.getColumnModel();

		TableColumn col = tm.getColumn(0);

		OrientationCellRenderer rend = new OrientationCellRenderer();

		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			rend.setHorizontalAlignment(SwingConstants.LEFT);
		} else {
			rend.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		col.setCellRenderer(rend);

		for (int x = 1; x < 8; x++) {
			sizeColumn(x, tm, 16, 80);
		}
	} // end configureColumns

	/**
	 * Sizes a column to fit its header text, but never below the default size.
	 */
	private void sizeColumn(int index, TableColumnModel tm, int padding, int defaultSize) {
		// Width = header text width + padding, but at least defaultSize. With padding 16 and
		// default 80, a 50-pixel header gives 66, so the width is 80, while a 100-pixel header
		// gives 116. The max width is set to the same value, so these columns cannot be widened.
		int final_width = 0;
		int needed_width = 0;

		TableColumn col = tm.getColumn(index);

		String columnName = table.getModel().getColumnName(index);
		needed_width = TextWidthCalculator.stringWidth(columnName, table.getTableHeader());

		needed_width += padding; // add some padding

		if (needed_width > defaultSize) {
			final_width = needed_width;
		}
		else {
			final_width = defaultSize;
		}

		col.setPreferredWidth(final_width);
		col.setMaxWidth(final_width);

		OrientationCellRenderer rend = new OrientationCellRenderer();

		col.setCellRenderer(rend);
	} // end sizeColumn

	/**
	 * The Start, Stop, Close and Help items carry the action commands that actionPerformed
	 * dispatches on; Stop starts out disabled to match the idle state. Both tool builders register
	 * this frame as the listener, so their commands also arrive in actionPerformed.
	 */
	private void buildMenu() {
		JMenuBar menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu(messages.getString("menu.file"));
		menuBar.add(fileMenu);

		JMenu toolsMenu = new JMenu(messages.getString("menu.mqtttools"));
		menuBar.add(toolsMenu);

		JMenu utilityMenu = new JMenu(messages.getString("menu.tools"));
		menuBar.add(utilityMenu);

		JMenu helpMenu = new JMenu(messages.getString("menu.help"));
		menuBar.add(helpMenu);

		/*
		 * Create the File menu
		 */
		startMenuItem = MenuItemFactory.createMenuItem(messages.getString("button.start"), "images/16/green_ball.gif", this, "StartCmd", 0, 0, true);
		fileMenu.add(startMenuItem);
		stopMenuItem = MenuItemFactory.createMenuItem(messages.getString("button.stop"), "images/16/stop_sign_red.gif", this, "StopCmd", 0, 0, false);
		fileMenu.add(stopMenuItem);

		JMenuItem item = MenuItemFactory.createMenuItem(messages.getString("menu.close"), "images/16/exit.gif", this, "CloseCmd", 0, 0, true);
		fileMenu.add(item);

		/*
		 * Create the menu items for all the MQTT tools
		 */
		new ToolsMenuBuilder(messages).addMenuItems(toolsMenu, this);

		/*
		 * Create the menu items for all the Extra tools
		 */
		new ExtraMenuBuilder().addMenuItems(utilityMenu, this);

		/*
		 * Create the Help menu
		 */
		item = MenuItemFactory.createMenuItem(messages.getString("menu.help") + "...", "images/16/help.gif", this, "Help", 0, 0, true);
		helpMenu.add(item);
		// F1 triggers the same Help command as the menu item.
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));

		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			menuBar.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		} else {
			menuBar.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		setJMenuBar(menuBar);
	} // end buildMenu

	private void buildToolBar() {
		Dimension vs = new Dimension();
		vs.setSize(1, 1);

		toolBar = new JToolBar();

		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			toolBar.setLayout(new FlowLayout(FlowLayout.LEFT));
		} else {
			toolBar.setLayout(new FlowLayout(FlowLayout.RIGHT));
		}
		toolBar.setBorder(BorderFactory.createEtchedBorder());

		/*
		 * Add the Start button
		 */
		startButton = createToolButton("images/16/green_ball.gif", messages.getString("button.start"), messages.getString("button.start"), "StartCmd", this, true);
		toolBar.add(startButton);

		/*
		 * Add the Stop button
		 */
		stopButton = createToolButton("images/16/stop_sign_red.gif", messages.getString("button.stop"), messages.getString("button.stop"), "StopCmd", this, false);
		toolBar.add(stopButton);

		// Blank labels act as fixed-width spacers between the button group, the clock and the
		// refresh label.
		toolBar.add(new JLabel("           "));

		/*
		 * Add clock
		 */
		clockLabel = new ClockLabel("clock", 8);
		toolBar.add(clockLabel);

		// The underscores stand in for the time until refreshTable writes the real time of the
		// last refresh.
		lastRefreshedLabel = new JLabel(messages.getString("popup.lastrefreshed") + ":  __:__:__    ");
		toolBar.add(lastRefreshedLabel);

		toolBar.add(new JLabel("             "));

		// A fresh constraints object with weighty 0 keeps the toolbar at its preferred height,
		// while REMAINDER and weightx 1.0 stretch it across the full width.
		c = new GridBagConstraints();

		c.insets = new Insets(0, 0, 0, 0);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			c.anchor = GridBagConstraints.LINE_START;
		} else {
			c.anchor = GridBagConstraints.LINE_END;
		}
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.weighty = 0.0;

		toolBar.setFloatable(false);

		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			toolBar.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		} else {
			toolBar.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		addToContent(toolBar, c, 0, 0, 1, 1);
	} // end buildToolBar

	/**
	 * Width = text width + 55, at least 90, height 25. A 20-pixel label gives 75, raised to 90,
	 * while a 60-pixel label gives 115. A null imageURL leaves the button without an icon.
	 */
	private static JButton createToolButton(String imageURL, String text, String altString, String actionCommand, ActionListener listener, boolean enable) {
		JButton button = null;
		int button_width = 0;

		JLabel label = new JLabel();
		button_width = TextWidthCalculator.stringWidth(text, label);
		button_width += 55;

		if (button_width < 90) {
			button_width = 90;
		}
		Dimension buttonDimension = new Dimension(button_width, 25);

		button = new JButton(text);

		if (imageURL != null) {
			/*
			 * Look for the image.
			 */
			URL url = AppResources.class.getResource(imageURL);

			ImageIcon icon = new ImageIcon(url);

			button.setIcon(icon);
		}

		button.setToolTipText(altString);
		button.setActionCommand(actionCommand);
		button.setPreferredSize(buttonDimension);
		if (enable == false) {
			button.setEnabled(enable);
		}
		button.addActionListener(listener);

		return button;
	} // end createToolButton

	/**
	 * true means idle (Start enabled, Stop disabled), and false means collecting. StartAction
	 * passes false; Stop and an error report pass true.
	 */
	void setRunningState(boolean mode) {
		if (mode) {
			startButton.setEnabled(true);
			stopButton.setEnabled(false);

			startMenuItem.setEnabled(true);
			stopMenuItem.setEnabled(false);
		} else {
			startButton.setEnabled(false);
			stopButton.setEnabled(true);

			startMenuItem.setEnabled(false);
			stopMenuItem.setEnabled(true);
		}
	} // end setRunningState

	/**
	 * Saves the window size and location.
	 */
	final void saveWindowState() {
		// Negative coordinates and sizes are clamped to 0 before saving, so a window at (-8, 20)
		// is stored at (0, 20).
		int tempX = 0;
		int tempY = 0;

		Dimension d = this.getSize();
		double width = d.getWidth();
		tempX = (int) width;

		if (tempX < 0) {
			tempX = 0;
		}

		double height = d.getHeight();
		tempY = (int) height;

		if (tempY < 0) {
			tempY = 0;
		}
		windowState.saveSize(tempX, tempY);

		Point p = this.getLocation();
		double x = p.getX();
		tempX = (int) x;

		if (tempX < 0) {
			tempX = 0;
		}
		double y = p.getY();
		tempY = (int) y;

		if (tempY < 0) {
			tempY = 0;
		}
		windowState.saveLocation(tempX, tempY);
	} // end saveWindowState

	/**
	 * Handle action events.
	 * 
	 * Action events from the toolbar and menus are handled here.
	 */
	public void actionPerformed(ActionEvent event) {
		// The checks run in order: refresh, start, stop and close come first, then the tool and
		// extra launchers get the command. Help and the unknown-command log are reached only when
		// both launchers return false. UiSettings is read on every event for the separate-JVM
		// flag.
		Object source = event.getSource();
		String cmd = event.getActionCommand();

		UiSettings settings = new UiSettings();

		if (cmd.equals("TimeInterval")) {
			refreshTable();
		} else if (source == startButton || cmd.equals("StartCmd")) {
			// StartAction is attached only once, when the dialog is first created, and fires when
			// the user confirms the dialog.
			if (topicDialog == null) {
				topicDialog = new BrokerTopicMaskDialog(false, messages, this, null);
				topicDialog.setActionListener(new StartAction(this));
			} else {
				topicDialog.reloadState();
			}
			topicDialog.setVisible(true);

		} else if (source == stopButton || cmd.equals("StopCmd")) {
			// stopped is set before the worker is cancelled, so a data report that arrives
			// meanwhile is dropped by handleChildCall.
			stopped = true;
			if (worker != null) {
				worker.cancel();
				worker.interrupt();
			}
			worker = null;
			setRunningState(true);
		} else if (cmd.equals("CloseCmd")) {
			saveWindowState();
			closeWindow();
		} else if (ToolLauncher.launch(settings.isSeparateJVM(), cmd) == false &&
					ExtraMenuCommands.launch(settings.isSeparateJVM(), cmd) == false) {
			if (cmd.equals("Help")) {
				try {
					// The guide location comes from a system property; any failure to open it is
					// printed and shown in an error dialog.
					BrowserLauncher.open(System.getProperty("Calvovia.User.Guide"));
				} catch (Exception e) {
					e.printStackTrace();
					new MessageDialog(this, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
				}
			} else {
				DebugLog.log("MMA: Unknown action command: " + cmd);
			}
		}
	} // end actionPerformed

	/**
	 * Needs a non-null worker, since it reads the entries from it, and sorts that list in place by
	 * its natural order. The first call builds the table, and later calls only swap the model's
	 * rows. The selected row index is saved first and re-selected afterwards through
	 * SelectRowTask, because the queued data-changed event clears the selection.
	 */
	private void refreshTable() {
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
		clockLabel.refresh(true);
		if (table != null) {
			selectedRow = table.getSelectedRow();
		}
		ArrayList entries = worker.getEntries();
		Collections.sort(entries);

		if (tableModel == null) {
			tableModel = new TopicTableModel(entries, this.messages);
			table = new JTable(tableModel);
			// Font name and size come from system properties; Integer.valueOf throws
			// NumberFormatException if the size property is missing or not numeric.
			table.setFont(new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name"), Font.PLAIN, Integer.valueOf(System.getProperty("Calvovia.Font.Fixed.Width.Size"))));

			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			((DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
			table.getTableHeader().setReorderingAllowed(false);

			buildTable();
		} else {
			tableModel.setRows(entries);
			// The change event is queued on the event dispatch thread instead of being fired
			// directly.
			SwingUtilities.invokeLater(new TableRefreshTask(this));
		}

		lastRefreshedLabel.setText(messages.getString("popup.lastrefreshed") + ": " + sdfTime.format(new Date()));

		if (selectedRow != -1) {
			SwingUtilities.invokeLater(new SelectRowTask(this));
		}
	}

	/**
	 * Called by the worker thread to report new data or an error.
	 */
	public void handleChildCall(String cmd) {
		// A data report refreshes only while running. An error marks the frame stopped, drops the
		// worker without cancelling it, and restores the idle buttons.
		if (cmd.equals("WMQActionMoreData")) {
			if (stopped == false) {
				refreshTable();
			}
		}
		else if (cmd.equals("WMQActionError")) {
			stopped = true;
			worker = null;
			setRunningState(true);
		} 
		else {
			DebugLog.log("childCalling: Unknown action=" + cmd);
		}
	} // end handleChildCall

	/**
	 * componentHidden
	 */
	public void componentHidden(ComponentEvent event) {
		// do nothing for this event
	}

	/**
	 * componentMoved
	 */
	public void componentMoved(ComponentEvent event) {
		// do nothing for this event
	}

	/**
	 * componentResized
	 */
	public void componentResized(ComponentEvent event) {
		// Either dimension below its minimum is raised to that minimum. With extraWidth 100,
		// dragging to 900x800 gives setSize(1050, 800). The event fired by that setSize then
		// passes both checks.
		boolean resize = false;
		int width = this.getWidth();
		int height = this.getHeight();

		if (width < DEFAULT_WIDTH + extraWidth) {
			resize = true;
			width = DEFAULT_WIDTH + extraWidth;
		}
		if (height < DEFAULT_HEIGHT) {
			resize = true;
			height = DEFAULT_HEIGHT;
		}
		if (resize == true) {
			setSize(width, height);
		}
	}

	/**
	 * componentShown
	 */
	public void componentShown(ComponentEvent event) {
		// do nothing for this event
	}

	/**
	 * Stops the worker thread and disposes of the window.
	 */
	void closeWindow() {
		// The worker is cancelled only if it is still running. stopped is then set in every case,
		// so reports that arrive after closing are ignored.
		if (worker != null && stopped == false) {
			worker.cancel();
			worker.interrupt();
		}

		stopped = true;

		setVisible(false);
		dispose();
	} // end closeWindow

	/**
	 * Loads a resource bundle given a particular locale.
	 */
	private void loadBundle(Locale loc) {
		// ResourceBundle.getBundle throws MissingResourceException if no bundle matches this base
		// name.
		messages = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang", loc);
	} // end loadBundle

	@Override
	public void open(BrokerProfile profile, ConnectionEntry connEntry, boolean isSubscriber, boolean isFromBtnPress) {
		// nothing to do
	}
} // end class
