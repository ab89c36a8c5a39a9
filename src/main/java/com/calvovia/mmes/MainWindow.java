/*
 * Main application frame that builds a localized menu bar, toolbar and docking layout, and routes
 * every menu and toolbar command through actionPerformed to the message panel of the current topic
 * view. Side panels for brokers, connection status, message header and message properties sit on a
 * percentage grid around a working area, and each opened topic becomes a closable dockable in that
 * area. The header, properties and status table models are created once per layout and shared with
 * every message panel. Menu and button enablement, the window title and the background image all
 * depend on whether any topic view exists; enableMenus, disableMenus and findNextTopic switch
 * between the two states.
 */
package com.calvovia.mmes;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.CWorkingArea;
import bibliothek.gui.dock.common.DefaultMultipleCDockable;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.MultipleCDockable;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.CButton;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.intern.DefaultCDockable;
import bibliothek.gui.dock.layout.DockableProperty;
import bibliothek.gui.dock.station.StationBackgroundComponent;
import bibliothek.gui.dock.station.split.SplitDockPathProperty;
import bibliothek.gui.dock.themes.color.TabColor;
import bibliothek.gui.dock.toolbar.CToolbarContentArea;
import bibliothek.gui.dock.toolbar.location.CToolbarAreaLocation;
import bibliothek.gui.dock.util.Priority;

import com.calvovia.AppResources;
import com.calvovia.common.gui.dialog.AboutDialog;
import com.calvovia.common.gui.dialog.ConfirmDialog;
import com.calvovia.common.gui.dialog.InputDialog;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.dialog.format.UserFormatsDialog;
import com.calvovia.common.gui.dialog.register.RegistrationDialog;
import com.calvovia.common.gui.info.ProductInfo;
import com.calvovia.common.gui.menu.LanguageMenuBuilder;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.menu.ToggleMenuItem;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.settings.BuildInfo;
import com.calvovia.common.license.LicenseConfig;
import com.calvovia.common.gui.table.OrientationCellRenderer;
import com.calvovia.common.gui.docking.TabColorScheme;
import com.calvovia.common.gui.docking.ToolbarButton;
import com.calvovia.common.gui.docking.ToolbarItems;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.license.LicenseKeyStore;
import com.calvovia.common.license.LicenseChecker;
import com.calvovia.common.license.MachineId;
import com.calvovia.extras.menu.ExtraMenuBuilder;
import com.calvovia.extras.menu.ExtraMenuCommands;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.dialogs.OrganizeFavoritesDialog;
import com.calvovia.mmes.dialogs.PreferencesDialog;
import com.calvovia.mmes.dialogs2.OpenTopicDialog;
import com.calvovia.mmes.discover.DiscoverWindow;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.broker2.TopicMenuItem;
import com.calvovia.mmes.brokergroup.BrokerGroupPanel;
import com.calvovia.mmes.prefs.ClientSettings;
import com.calvovia.mmes.prefs.RecentHistory;
import com.calvovia.mmes.prefs.UiSettings;
import com.calvovia.mmes.table.ConnectionTableModel;
import com.calvovia.mmes.table.MessagePropertiesTableModel;
import com.calvovia.mmes.table.MqttPropertiesTableModel;
import com.calvovia.mmes.tools.ToolLauncher;
import com.calvovia.mmes.tools.ToolsMenuBuilder;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implements ActionListener so that it can serve as the listener of every menu item, toolbar
 * button and favorite. It implements ComponentListener to enforce a minimum size, and
 * ClipboardOwner so that losing the system clipboard drops the cached message list.
 */
public class MainWindow extends DockFrame implements ClipboardOwner, ActionListener, ComponentListener
{
	/**
	 * Smallest frame size in pixels. componentResized grows the window back to these values, and
	 * they are also the defaults when no size is stored.
	 */
	private final int minWidth = 1020;
	private final int minHeight = 735;
	
	/**
	 * Decided in initWindow from the background mode. When it is false, installBackground is never
	 * called, so opening or closing topics leaves the working area as it is.
	 */
	boolean hasBackgroundImage = true;
	Image backgroundImage;
	
	// These are used for defining the docking control
	CControl dockControl = null;
	/**
	 * Only dockables whose getWorkingArea is this area count as topic views in findCurrentTopic,
	 * findNextTopic and closeAllTopics. The side panels are placed directly on the grid and are
	 * excluded.
	 */
	CWorkingArea workingArea = null;    //this is where the topic panels are docked.
	/**
	 * Side panels built by buildDockLayout. Each one stays null when its panel is turned off in
	 * the preferences, and the layout code skips null ones.
	 */
	private DefaultSingleCDockable brokersDockable = null;
	private DefaultSingleCDockable statusDockable = null;
	private DefaultSingleCDockable headerDockable = null;
	private DefaultSingleCDockable propertiesDockable = null;
	private JScrollPane scrollPane;
	
	private boolean isMac = false;
	
	/**
	 * Created when the matching side panel is built and passed into every MessagePanel, so all
	 * topic views write into the same three tables. They stay null when that panel is hidden,
	 * which is why every clearing step checks for null.
	 */
	ConnectionTableModel 			 statusModel;
	MessagePropertiesTableModel headerModel;
	MqttPropertiesTableModel 	 propertiesModel;
	
	/**
	 * Group panel inside the brokers dockable. rebuildBrokerDock replaces it, and it is null when
	 * the brokers panel is turned off.
	 */
	BrokerGroupPanel preferredGroupPanel;
	/**
	 * The panel that commands act on. It is set when a topic opens or a topic view is found
	 * showing, and reset to null when topics close.
	 */
	MessagePanel 						 currentMessagePanel;
	MultipleCDockable 			 currentTopicDockable;
	/**
	 * Increments on each topic view added, giving each DockableListener a distinct number for the
	 * session. closeAllTopics does not reset it.
	 */
	private int 						 topicCounter = 0;
	/**
	 * Text for the frame title: the topic name while a topic is current, otherwise rebuilt by
	 * updateTitle with the license or trial suffix.
	 */
	String 									 windowTitle;
	UiSettings preferences;
	private AppSettings 									 appConfig;
	private ClientSettings        savedState;
	
	/**
	 * Opened in the constructor and closed by shutdown. The menu bar's favorites, the broker
	 * panel, the topic dialog and every message panel all use this one instance.
	 */
	BrokerDatabase 					  queueManagerStore = null;
	/**
	 * Dialogs are kept in fields, but a new instance is created each time its command runs.
	 */
	OpenTopicDialog topicSelectionDialog;
	OrganizeFavoritesDialog 								favoritesDialog;
	ConfirmDialog 										dialogHolder;
	private RegistrationDialog 								registrationDialog;
	InputDialog 											addGroupDialog;    //dialog prompting the user for a new group name
	/**
	 * Set after the first setVisible. componentResized uses it to decide whether the frame must be
	 * hidden while its size is corrected.
	 */
	private boolean isShown = false;
	private Clipboard clipboard = getToolkit().getSystemClipboard();
	/**
	 * Message list saved with the last copy. It is non-null only while this window still owns the
	 * system clipboard, because lostOwnership clears it.
	 */
	private ArrayList clipboardList = null;	
	
	private CButton openTopicButton;
	private CButton closeTopicButton;
	private CButton backupTopicButton;
	private CButton restoreTopicButton;
	private CButton insertMsgButton;
	private CButton editMsgButton;
	private CButton forwardMsgButton;
	private CButton deleteMsgButton;
	private CButton compareMsgButton;
	private CButton printMsgButton;
	private CButton reportButton;
	private CButton cutMsgButton;
	private CButton copyMsgButton;
	private CButton pasteMsgButton;
	private CButton findButton;
	private CButton preferencesButton;
	private CButton helpButton;
	
	/**
	 * Kept as a field so AddFavorite can append items after the menu bar has been built.
	 */
	JMenu favoritesMenu;
	JMenuItem addGroupItem;
	JMenuItem addBrokerItem;
	JMenuItem refreshBrokerItem;
	
	private JMenuItem closeTopicItem;   
	private JMenuItem closeAllTopicsItem;
	private JMenuItem backupTopicItem;   
	private JMenuItem restoreTopicItem;   
	private JMenuItem discoverTopicsItem;
	private JMenuItem organizeTopicsItem;
	
	private JMenuItem cutMsgItem;
	private JMenuItem copyMsgItem;
	private JMenuItem pasteMsgItem;
	private JMenuItem editMsgItem;
	private JMenuItem editHexMsgItem;
	private JMenuItem editXmlMsgItem;
	private JMenuItem insertMsgItem;
	private JMenuItem duplicateMsgItem;
	private JMenuItem forwardMsgItem;   
	private JMenuItem deleteMsgItem;    
	private JMenuItem compareMsgItem;
	private JMenuItem printMsgItem;
	private JMenuItem reportItem;
	private JMenuItem importMsgItem;
	private JMenuItem exportMsgItem;      
	
	private JMenuItem findItem;
	private JMenuItem findNextItem;
	private JMenuItem userFormatsItem;   	
	private JMenuItem followTableItem;     
	private JMenuItem selectAllItem;
	private JMenuItem unselectAllItem;
	
	JMenuItem addFavoriteItem;
	JMenuItem organizeFavoritesItem;
	
	/**
	 * Bundle for the current locale, reloaded by applyLocale. All UI text reads it, so it must be
	 * set before any menu, dialog or error popup is created.
	 */
	ResourceBundle messages = null;
	/**
	 * The width and height setting values last read. refreshLayout compares against them to notice
	 * when those settings changed.
	 */
	private Dimension windowSize;
	
	/**
	 * Builds the main application window
	 */
	public MainWindow()
	{
		super();
		
		DebugLog.log("");

		// Detected once. On macOS the File menu leaves out Exit and the status table's first
		// column is made wider.
		isMac = System.getProperty("os.name").toLowerCase().startsWith("mac");

		preferences = new UiSettings();
		appConfig = new AppSettings(MMES.class);
		savedState = new ClientSettings();

		// The locale and bundle must be loaded before anything below reads messages, including the
		// error popups in the catch blocks.
		final Locale currentLocale = appConfig.getLocale();
		applyLocale(currentLocale);
	
		windowSize = new Dimension(appConfig.getWidth(), appConfig.getHeight());	
		
		DebugLog.log("on " + Thread.currentThread());
		
		try 
		{
			// The database is opened before initWindow because buildMenuBar reads favorites from
			// it and the broker panel is built on it. A failure is logged and shown in a popup,
			// and construction continues.
			queueManagerStore = new BrokerDatabase();
			queueManagerStore.openDatabase();
		}
		catch (ClassNotFoundException ex) 
		{
			ex.printStackTrace();
			DebugLog.log("Error: " + ex.getMessage());
			JOptionPane.showMessageDialog(null, ex.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE);
		}
		catch (SQLException ex) 
		{
			ex.printStackTrace();
			DebugLog.log("Error: " + ex.getMessage());
			JOptionPane.showMessageDialog(null, ex.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE);
		}

		boolean isLeftToRight = ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight();
		DebugLog.log("isLeftToRight()=" + isLeftToRight);
		
		// The frame listens to its own resize events; componentResized enforces the minimum size.
		this.addComponentListener(this);

		System.setProperty("Calvovia.Master.Program", "YES");
		
		URL imageURL = AppResources.class.getResource("images/" + "MMES".toLowerCase().trim() + ".png");
		ImageIcon icon = new ImageIcon(imageURL);		
		setIconImage(icon.getImage());

		// Falls back to the minimum size and the top-left corner when nothing is stored.
		setSize(appConfig.getSizeOrDefault(minWidth, minHeight));
		setLocation(appConfig.getLocationOrDefault(0, 0));
		this.addWindowListener(new ExitHandler(this));

		// Builds menus, background and docking layout, so it must run after the database and the
		// locale are ready.
		initWindow();

		// Orientation follows the default locale set by applyLocale: right-to-left for locales
		// such as Arabic or Hebrew, left-to-right otherwise.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
		validate();
		setVisible(true);
		// Set only after the first show, so that resize corrections during setup just call
		// setSize.
		isShown = true;
		
		LicenseConfig cfg = new LicenseConfig(MMES.class);
		// The expiry reminder applies only when both a license key and a name are stored. A result
		// of -1 is treated as having no day count and shows nothing.
		if (!"".equals(cfg.getKey()) && !"".equals(cfg.getName()))
		{
			long daysRemaining;
			LicenseChecker licenseChecker = new LicenseChecker();
			
			daysRemaining = licenseChecker.checkDaysRemaining("MMES", cfg.getKey(), cfg.getName(), MachineId.getId(), LicenseKeyStore.getKey());
			DebugLog.log("Days Remaining: " + daysRemaining);
			if (-1 != daysRemaining)
			{
				// Warns from 35 days before expiry downward. For example, 40 remaining shows
				// nothing, while 35 or 3 remaining opens the warning dialog.
				if (daysRemaining <= 35)
				{
					new MessageDialog(this, messages.getString("dialog.daysremaining") + ": " + daysRemaining, messages.getString("popup.warning"), JOptionPane.WARNING_MESSAGE, null);
				}
			}	
		}			
	}

	/**
	 * Computes the pixel width given to the broker group panel: a percentage of the frame width,
	 * minus 60. The percentage comes from the stored left or right column width, chosen by the
	 * default locale's orientation. It is replaced by the split position of the brokers dockable
	 * when the control holds it. Example: a 1200-pixel frame at 21 percent gives 1200*21/100 =
	 * 252, minus 60 = 192; integer division truncates before the subtraction.
	 */
	private int getContentWidth()
	{
		int total_width = (int)(this.getSize().getWidth());
		int percent = 21;
		
		if(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			percent = preferences.getMainLeftDockWidth();
		}
		else
		{
			percent = preferences.getMainRightDockWidth();
		}
		
		// Scans every dockable in the control to find the brokers dockable and read its base
		// location. A dockable without a base location leaves the percentage unchanged.
		if( brokersDockable != null ) 
		{
			int n = dockControl.getCDockableCount();
			for( int idx = 0; idx < n; idx++ )
			{
				CDockable dockable = dockControl.getCDockable(idx);
				CLocation location = dockable.getBaseLocation();
							
				if( location != null )
				{
					if(brokersDockable != null)
					{
						if(dockable.equals(brokersDockable) )
						{
							percent = getDockPercent(location);
						}
					}
				}
			}
		}
		
		return ((total_width * percent)/100)-60;
	}
	
	/**
	 * This method does the dirty work of setting up the GUI for the program.
	 */
	private void initWindow()
	{
		// Also runs again from refreshLayout, so every step here must work both on a fresh frame
		// and on an emptied content pane.
		DebugLog.log("");
		// The title is computed first, so the window shows the license or trial suffix while no
		// topic is open.
		updateTitle();
		
		setTitle(windowTitle);

		// The menu bar is built before the dock layout because the license check below, and later
		// enableMenus, use the menu item fields it creates.
		buildMenuBar();
		
		// background mode: 0 = built-in image, 1 = image file chosen by the user, otherwise none
		if (appConfig.getBackgroundMode() == 0)
		{
			URL imageURL = AppResources.class.getResource("images/mouse_green.gif");
			backgroundImage = Toolkit.getDefaultToolkit().createImage(imageURL);
			hasBackgroundImage = true;
		}
		else if (appConfig.getBackgroundMode() == 1)
		{
			// Mode 1 loads the user's file. A nonexistent file or an exception while reading turns
			// the background off instead of stopping the window build.
			try
			{
				File file = new File(appConfig.getBackgroundImagePath());
				if (file.exists())
				{
					backgroundImage = ImageIO.read(new File(appConfig.getBackgroundImagePath()));
					hasBackgroundImage = true;
				}
				else
				{
					DebugLog.log("Image file not found: " + appConfig.getBackgroundImagePath());
					hasBackgroundImage = false;
				}
			}
			catch(Exception e)
			{
				DebugLog.log("Exception: " + e.getMessage());
				hasBackgroundImage = false;
			}
		}
		else
		{
			hasBackgroundImage = false;
		}			
		
        // The background flag must be settled before this call, because buildDockLayout installs
        // the background only when the flag is set.
        buildDockLayout();			
        
		// Without a license the UI is limited. Once one group exists, Add Group is disabled, and
		// once the first group holds a broker, Add Broker is disabled as well. Example: one group
		// with no brokers leaves Add Broker enabled; after a broker is added, the next initWindow
		// disables it.
		if(!isLicensed())
		{
			if(preferredGroupPanel != null && preferredGroupPanel.groupCount() >= 1)
			{
				addGroupItem.setEnabled(false);
				
				String[] groups = preferredGroupPanel.getGroupNames();
				if(groups.length > 0)
				{
					int no_of_brokers_in_default_group = queueManagerStore.countBrokersInGroup(groups[0]);
					if(no_of_brokers_in_default_group >= 1)
					{
						addBrokerItem.setEnabled(false);
					}
				}	
			}
		}
	}

	/**
	 * Rebuilds windowTitle from the product name plus a suffix. When a key and name are stored and
	 * the count is not -1, the suffix is the licensed days remaining. Otherwise it is the trial
	 * days left, computed as 30 minus the days used (12 used shows 18). It only sets the field;
	 * callers apply it with setTitle.
	 */
	final void updateTitle()
	{
		windowTitle = messages.getString("mmes.name");	
		LicenseChecker licenseChecker = new LicenseChecker();
		
		LicenseConfig cfg = new LicenseConfig(MMES.class);
		if (!"".equals(cfg.getKey()) && !"".equals(cfg.getName()))
		{
			long daysRemaining = licenseChecker.checkDaysRemaining("MMES", cfg.getKey(), cfg.getName(), MachineId.getId(), LicenseKeyStore.getKey());
			if (-1 != daysRemaining)
			{
				windowTitle = messages.getString("mmes.name") + " - " + messages.getString("dialog.daysremaining") + ": " + daysRemaining;
			}
		}
		else
		{
			boolean trialActive = licenseChecker.isTrialActive("MMES", MachineId.getId(), LicenseKeyStore.getKey(), MMES.class);
			if (trialActive)
			{
				windowTitle = messages.getString("mmes.name") + " - " + (30 - licenseChecker.getTrialDaysUsed()) + " " + messages.getString("popup.timetrialremaining2");
			}
		}
	}
	
	/**
	 * Tears down and rebuilds the whole window content in place; it runs after a language change
	 * and after a view reset. Open topics are closed first because their dockables belong to the
	 * docking control that initWindow destroys and recreates.
	 */
	void refreshLayout(boolean set_location)
	{
		DebugLog.log("");		
		
		closeAllTopics();
		
		if(brokersDockable != null)
		{
			brokersDockable.setVisible(false);
		}
		if(statusDockable != null)
		{
			statusDockable.setVisible(false);
		}
		if(headerDockable != null)
		{
			headerDockable.setVisible(false);
		}
		if(propertiesDockable != null)
		{
			propertiesDockable.setVisible(false);
		}
		// The frame is hidden while the content pane is emptied and rebuilt, so the partial state
		// is not painted.
		this.setVisible(false);
		this.getContentPane().removeAll();

		// Reloads the bundle for whatever default locale is now set, so the rebuilt menus and
		// panels use the new language.
		applyLocale(Locale.getDefault());
	
		// When the flag is true, the stored size and location are applied again; after a reset
		// these are the defaults.
		if (set_location)
		{
			setSize(appConfig.getSizeOrDefault(minWidth, minHeight));
			setLocation(appConfig.getLocationOrDefault(0, 0));
		}
		
		// When the stored width or height setting differs from the cached values, the new values
		// go to TextWidthCalculator and a system property before the rebuild. The cache is then
		// updated, so the next refresh sees no change.
		if (appConfig.getWidth() != windowSize.getWidth() || appConfig.getHeight() != windowSize.getHeight())
		{
			TextWidthCalculator.setFontSize(appConfig.getHeight());
			System.setProperty("Calvovia.Font.Fixed.Width.Size", appConfig.getWidth() + "");
			
			windowSize = new Dimension(appConfig.getWidth(), appConfig.getHeight());
		}
		
		initWindow();
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		else
			this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		// Lets Swing recompute the look-and-feel state of the rebuilt component tree before it is
		// shown.
		SwingUtilities.updateComponentTreeUI(this);					
				
		this.setVisible(true);
		this.validate();
	}	

	/**
	 * Clears the last-accessed state, the application settings and the dock layout preferences.
	 * actionPerformed calls refreshLayout right after, so the rebuild reads the defaults.
	 */
	private void resetPreferences() 
	{
		savedState.clearLastAccessed();
		appConfig.reset();
		preferences.resetLayout();			
	}
	
	/**
	 *  This should be called at the end of the gui session. 
	 */
	final void saveWindowState()
	{
		DebugLog.log("");
		// Remember the window size and location
		
		Dimension dim = this.getSize();
		int width = (int)dim.getWidth();
		int height = (int)dim.getHeight();
		// Negative values are stored as 0. For example, a window dragged partly off the left edge
		// to x = -8 is saved at x = 0.
		if (width < 0) width = 0;
		if (height < 0) height = 0;
		appConfig.setSize(width, height);

		Point loc = this.getLocation();
		int x = (int)loc.getX();
		int y = (int)loc.getY();
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		appConfig.setLocation(x, y);
		
		// Each side panel's split percentage is written to the left or right column width,
		// depending on its configured position. When two panels share a column, the one later in
		// the control's order overwrites the other's value.
		int n = dockControl.getCDockableCount();
		for (int idx = 0; idx < n; idx++)
		{
			CDockable dockable = dockControl.getCDockable(idx);
			CLocation location = dockable.getBaseLocation();
			
			if (location != null)
			{
				int percent = getDockPercent(location);

				// positions 0 and 1 are in the left column, 2 and 3 in the right one
				if(brokersDockable != null && dockable.equals(brokersDockable))
				{
					if(preferences.getPositionBroker() == 0 ||
							preferences.getPositionBroker() == 1)
					{
						preferences.setMainLeftDockWidth(percent);
					}
					else
					{
						preferences.setMainRightDockWidth(percent);
					}
				}
				else if(statusDockable != null && dockable.equals(statusDockable))
				{
					if(preferences.getPositionStatus() == 0 ||
						 preferences.getPositionStatus() == 1)
					{
						preferences.setMainLeftDockWidth(percent);
					}
					else
					{
						preferences.setMainRightDockWidth(percent);
					}
				}
				else if(headerDockable != null && dockable.equals(headerDockable))
				{
					if(preferences.getPositionMH() == 0 ||
							preferences.getPositionMH() == 1)
					{
						preferences.setMainLeftDockWidth(percent);
					}
					else
					{
						preferences.setMainRightDockWidth(percent);
					}
				}
				else if(propertiesDockable != null && dockable.equals(propertiesDockable))
				{
					if( preferences.getPositionMP() == 0 ||
							preferences.getPositionMP() == 1)
					{
						preferences.setMainLeftDockWidth(percent);
					}
					else
					{
						preferences.setMainRightDockWidth(percent);
					}
				}
			}
		}		
	}

	/**
	 * Turns a dockable's split path into a whole percentage of the frame width. It starts at 100,
	 * and each LEFT or RIGHT node multiplies in its size fraction; TOP and BOTTOM nodes do not
	 * change the width and are skipped. Example: LEFT 0.25 then RIGHT 0.8 gives 100*0.25*0.8 = 20.
	 * A location that is not a split path returns 100, and the int cast truncates, so 20.9 becomes
	 * 20.
	 */
	private int getDockPercent(CLocation location)
	{
		double percent = 100.0;
		
		DockableProperty property = location.findProperty();
		if(property instanceof SplitDockPathProperty)
		{
			SplitDockPathProperty p = (SplitDockPathProperty)property;
			
			for(Iterator it = p.iterator(); it.hasNext(); )
			{
				SplitDockPathProperty.Node n = (SplitDockPathProperty.Node)it.next();
				switch( n.getLocation() )
				{
					case LEFT:
						percent = percent * n.getSize();
						break;
					case RIGHT:
						percent = percent * n.getSize();
						break;
					default:
						break;
				}
			}
		}		
		
		return (int)percent;
	}

	/**
	 *  Checks the registration information to make sure we aren't using a bum
	 *  registration.
	 */
	final boolean isLicensed()
	{
		// Returns true only when a key is stored and the checker reports status 'G'. With no key
		// stored, the checker is not called and the result is false. Unlike checkLicense, this
		// check does not require a stored name.
		boolean retcode = false;
		
		LicenseConfig cfg = new LicenseConfig(MMES.class);
		LicenseChecker licenseChecker = new LicenseChecker();
    	char licenseStatus = ' ';

    	if (!"".equals(cfg.getKey()))
    	{
    		licenseStatus = licenseChecker.getLicenseStatus("MMES", cfg.getKey(), cfg.getName(), MachineId.getId(), LicenseKeyStore.getKey());
    		if ('G' == licenseStatus)
    		{
    			retcode = true;
    		}
    		else
    		{
    			retcode = false;
    		}
    	}
    	
		return retcode; 
	}
	
	/**
	 *  Checks the registration information to make sure we aren't using a bum
	 *  registration.
	 */
	private void checkLicense()
	{
		// Shows at most one dialog about the license state. Status 'G' shows nothing, 'X' shows an
		// expiry warning, and any other status shows an invalid-license error; the last two offer
		// registration. Without a stored key and name it reports the trial days left (30 minus
		// days used) or that the trial has ended. It runs when the BUILDFRAMEWORK command arrives.
		LicenseChecker licenseChecker = new LicenseChecker();
		
    	LicenseConfig cfg = new LicenseConfig(MMES.class);
    	
    	if (!"".equals(cfg.getKey()) && !"".equals(cfg.getName()))
    	{
			char licenseStatus = licenseChecker.getLicenseStatus("MMES", cfg.getKey(), cfg.getName(), MachineId.getId(), LicenseKeyStore.getKey());
			if ('G' == licenseStatus)
			{	 
				 return;
			}
			else
			{
				if ('X' == licenseStatus)
				{
					new MessageDialog(this, messages.getString("popup.expiredlicense"), messages.getString("popup.warning"), JOptionPane.WARNING_MESSAGE, new RegistrationAction(this));				
				}
				else
				{
					new MessageDialog(this, messages.getString("popup.invalidlicense"), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, new RegistrationAction(this));		
				}
			}
    	}
    	else
    	{
			boolean trialActive = licenseChecker.isTrialActive("MMES", MachineId.getId(), LicenseKeyStore.getKey(), MMES.class);
    		if (trialActive)
    		{
        		new MessageDialog(this, messages.getString("popup.timetrialremaining1") + " " + (30 - licenseChecker.getTrialDaysUsed()) +
        				" " + messages.getString("popup.timetrialremaining2"), messages.getString("mmes.popup.unregisteredtitle"), JOptionPane.INFORMATION_MESSAGE, null);
    		}
    		else
    		{
    			new MessageDialog(this, messages.getString("mmes.popup.timetrialended"), messages.getString("popup.warning"), JOptionPane.WARNING_MESSAGE, new RegistrationAction(this));
    		}
    	}
	}	

	/**
	 * Build the application main menu bar.
	 */
	private void buildMenuBar()
	{
		DebugLog.log("menuBar()");

		// Menus are added in display order and take their titles from the bundle, so this must run
		// after applyLocale.
		JMenuBar menuBar = new JMenuBar();
		
		JMenu fileMenu = new JMenu(messages.getString("menu.file")); // File
		menuBar.add(fileMenu);
		JMenu topicMenu = new JMenu(messages.getString("menu.topic"));
		menuBar.add(topicMenu);			
		JMenu messageMenu = new JMenu(messages.getString("menu.message"));
		menuBar.add(messageMenu);
		JMenu viewMenu = new JMenu(messages.getString("menu.view"));
		menuBar.add(viewMenu);
		favoritesMenu = new JMenu(messages.getString("menu.favorites"));
		menuBar.add(favoritesMenu);
		JMenu toolsMenu = new JMenu(messages.getString("menu.mqtttools"));
		menuBar.add(toolsMenu);	
		JMenu standardToolsMenu = new JMenu(messages.getString("menu.tools"));
		menuBar.add(standardToolsMenu);	
		JMenu helpMenu = new JMenu(messages.getString("menu.help"));
		menuBar.add(helpMenu);
		
		// The action command string given here, such as AddGroup, is what actionPerformed compares
		// against. Renaming one requires changing the matching branch.
		addGroupItem = MenuItemFactory.create(messages.getString("menu.addgroup") + "...", "images/16/application-cascade.png", this, "AddGroup", 0, 0, true);
		fileMenu.add(addGroupItem);
		fileMenu.addSeparator();
		
		addBrokerItem = MenuItemFactory.create(messages.getString("menu.addbrkr") + "...", "images/16/chart-organisation-add.png", this, "AddQMgr", 0, 0, true);
		fileMenu.add(addBrokerItem);
		fileMenu.addSeparator();
		
		refreshBrokerItem = MenuItemFactory.create(messages.getString("menu.refreshbrkrdock"), "images/16/synchronize.png", this, "RebuildBrkrDock", 0, 0, true);
		fileMenu.add(refreshBrokerItem);
		fileMenu.addSeparator();
		
		fileMenu.add(MenuItemFactory.create(messages.getString("menu.preferences") + "...", "images/16/preferences.png", this, "Preferences", 0, 0, true));
		fileMenu.addSeparator();
		
		// provide a way for the user to enter their license key and license name
		fileMenu.add(MenuItemFactory.create(messages.getString("menu.register") + "...", null, this, "Register", 0, 0, true));  // Register...
		
		// Exit is added only on systems other than macOS.
		if (!isMac)
		{
			fileMenu.addSeparator();
			fileMenu.add(MenuItemFactory.create(messages.getString("menu.exit"), "images/16/exit.gif", this, "Exit", 0, 0, true));    // Exit
		}
		
		// When the broker panel is hidden there is no group panel to act on, so the three broker
		// items are disabled.
		if(!preferences.isShowBroker())
		{
			addGroupItem.setEnabled(false);
			addBrokerItem.setEnabled(false);
			refreshBrokerItem.setEnabled(false);
		}		

		topicMenu.add(MenuItemFactory.create(messages.getString("menu.opentopic") + "...",   "images/16/opentopic.png", this, "OpenTopic", 0, KeyEvent.VK_O, true));   // Open Topic
		
		// Topic and message items are created disabled (last argument false). enableMenus turns
		// them on once a topic view opens, and disableMenus turns them off again.
		closeTopicItem = MenuItemFactory.create(messages.getString("menu.closetopic"),   "images/16/closetopic.png", this, "CloseTopic", 0, 0, false);   // Close Topic
		topicMenu.add(closeTopicItem);   
		
		closeAllTopicsItem = MenuItemFactory.create(messages.getString("menu.closealltopics"),   null, this, "CloseAllTopic", 0, 0, false);   // Close All Topics
		topicMenu.add(closeAllTopicsItem);   
	
		topicMenu.addSeparator();
		backupTopicItem = MenuItemFactory.create(messages.getString("menu.backuptopic") + "...",   "images/16/backuptopic.png", this, "Backup", 0, 0, false);   // Backup Topic
		topicMenu.add(backupTopicItem);		
		restoreTopicItem = MenuItemFactory.create(messages.getString("menu.restoretopic") + "...",   "images/16/restoretopic.png", this, "Restore", 0, 0, false);   // Restore Topic 
		topicMenu.add(restoreTopicItem);		
		
		topicMenu.addSeparator();
		discoverTopicsItem = MenuItemFactory.create(messages.getString("menu.discovertopics") + "...",   "images/16/discover_green.png", this, "DiscoverTopics", 0, 0, false);   // Discover Topics
		topicMenu.add(discoverTopicsItem);		
		organizeTopicsItem = MenuItemFactory.create(messages.getString("menu.organizediscoveredtopics") + "...",   "images/16/organizetopics.png", this, "OrganizeDiscoveredTopics", 0, 0, false);   // Organize Discovered Topics
		topicMenu.add(organizeTopicsItem);		
		
		cutMsgItem = MenuItemFactory.create(messages.getString("menu.cutmsg"), "images/16/cut.png", this, "CutMsg", 0, KeyEvent.VK_X, false);   // Cut Messages
		messageMenu.add(cutMsgItem);
		copyMsgItem = MenuItemFactory.create(messages.getString("menu.copymsg"), "images/16/copy.png", this, "CopyMsg", 0, KeyEvent.VK_C, false);   // Copy Messages
		messageMenu.add(copyMsgItem);
		pasteMsgItem = MenuItemFactory.create(messages.getString("menu.pastemsg"), "images/16/paste.png", this, "PasteMsg", 0, KeyEvent.VK_V, false);   // Paste Messages
		messageMenu.add(pasteMsgItem);
		
		messageMenu.addSeparator();
		
		editMsgItem = MenuItemFactory.create(messages.getString("menu.editmsg") + "...",  "images/16/edit.png", this, "EditMsg", 0, KeyEvent.VK_E, false);    // Edit Message
		messageMenu.add(editMsgItem);
		editXmlMsgItem = MenuItemFactory.create(messages.getString("menu.editmsgxml") + "...",  "images/16/xmleditor.gif", this, "EditXmlMsg", 0, 0, false);    // Edit XML Message
		messageMenu.add(editXmlMsgItem);
		editHexMsgItem = MenuItemFactory.create(messages.getString("menu.editmsghex") + "...",  null, this, "EditHexMsg", 0, 0, false);    // Edit Hex Message
		messageMenu.add(editHexMsgItem);

		messageMenu.addSeparator();
	
		insertMsgItem = MenuItemFactory.create(messages.getString("menu.insertmsg") + "...",  "images/16/insert.png", this, "InsertMsg", 0, KeyEvent.VK_I, false);    // Insert Messages
		messageMenu.add(insertMsgItem);
		duplicateMsgItem = MenuItemFactory.create(messages.getString("menu.duplicatemsg"),  "images/16/copy.png", this, "DuplicateMsg", 0, 0, false);   // Duplicate Message
		messageMenu.add(duplicateMsgItem);
		forwardMsgItem = MenuItemFactory.create(messages.getString("menu.forwardmsg") + "...",  "images/16/forwardmsg.png", this, "ForwardMsg", 0, KeyEvent.VK_W, false);    // Forward Messages
		messageMenu.add(forwardMsgItem);
		deleteMsgItem = MenuItemFactory.create(messages.getString("menu.deletemsg") + "...",  "images/16/deletemsg.png", this, "DeleteMsg", 0, KeyEvent.VK_D, false);    // Delete Messages
		messageMenu.add(deleteMsgItem);
		compareMsgItem = MenuItemFactory.create(messages.getString("menu.msgtofile"), "images/16/comparemsg.gif", this, "CompareMsgToFile", 0, 0, false);    // Compare Messages to Files
		messageMenu.add(compareMsgItem);
		printMsgItem = MenuItemFactory.create(messages.getString("menu.printmsg") + "...",  "images/16/print.png", this, "Print", 0, KeyEvent.VK_P, false);  // Print Message
		messageMenu.add(printMsgItem);
		reportItem = MenuItemFactory.create(messages.getString("menu.report") + "...",  "images/16/pdf.gif", this, "Report", 0, 0, false);  // Report
		messageMenu.add(reportItem);
		
		messageMenu.addSeparator();
		
		importMsgItem = MenuItemFactory.create(messages.getString("menu.importfile") + "...",  "images/16/loadfromdisk.png", this, "ImportMsg", 0, 0, false);    // Import Files
		messageMenu.add(importMsgItem);
		exportMsgItem = MenuItemFactory.create(messages.getString("menu.exportmsg") + "...",  "images/16/savetodisk.png", this, "ExportMsg", 0, 0, false);    // Export Messages
		messageMenu.add(exportMsgItem);
		
		messageMenu.addSeparator();
		
		findItem = MenuItemFactory.create(messages.getString("menu.find") + "...",  "images/16/find.gif", this, "Find", 0, KeyEvent.VK_F, false);	// Find Messages
		messageMenu.add(findItem);

		findNextItem = MenuItemFactory.create(messages.getString("menu.findnext") + "...",  "images/16/findnext.gif", this, "FindNext", 0, KeyEvent.VK_G, false);	// Find Next
		messageMenu.add(findNextItem);
		
		messageMenu.addSeparator();
		
		// User Formats does not depend on an open topic, so it starts enabled and is never touched
		// by enableMenus or disableMenus.
		userFormatsItem = MenuItemFactory.create(messages.getString("menu.userformats"),  "images/16/format-list-unordered.png", this, "UserFormats", 0, 0, true);	// User Formats
		messageMenu.add(userFormatsItem);

		// Language entries come from LanguageMenuBuilder with this window as listener.
		// actionPerformed answers the NewLanguage command with refreshLayout(true).
		new LanguageMenuBuilder(this, MMES.class).addTo(viewMenu);
		
		viewMenu.addSeparator();
		
		// A toggle whose state is copied into the current panel's auto-scroll setting on
		// FollowTable, and read back from the panel whenever a topic becomes current.
		followTableItem = new ToggleMenuItem(messages.getString("menu.follownewmsg"), this, "FollowTable", 0, 0, false, false);	// Follow New Message
		viewMenu.add(followTableItem);
		
		viewMenu.addSeparator();
			
		viewMenu.add(MenuItemFactory.create(messages.getString("menu.resetgui"), null, this, "ResetView", 0, 0, true));	// Reset GUI

		viewMenu.addSeparator();
		
		selectAllItem = MenuItemFactory.create(messages.getString("menu.selectall"),   "images/16/select_all.gif", this, "SelectAll", 0, KeyEvent.VK_A, false);
		viewMenu.add(selectAllItem);
		unselectAllItem = MenuItemFactory.create(messages.getString("menu.unselectall"),   "images/16/unselect_all.gif", this, "UnselectAll", 0, KeyEvent.VK_U, false);
		viewMenu.add(unselectAllItem);		
		
		addFavoriteItem = MenuItemFactory.create(messages.getString("menu.addfavorites"),   "images/16/edit-add.png", this, "AddFavorite", 0, 0, false);   // Add Favorite
		favoritesMenu.add(addFavoriteItem);   	
		organizeFavoritesItem = MenuItemFactory.create(messages.getString("menu.organizefavorites") + "...",   "images/16/listtopic.png", this, "OrganizeFavorites", 0, 0, true);   // Organize Favorites
		favoritesMenu.add(organizeFavoritesItem);   			
		favoritesMenu.addSeparator();
		
		// Adds one item per stored favorite, labeled with its broker name. actionPerformed
		// recognizes these items by source type, not by command string.
		ConnectionEntry[] favorites = queueManagerStore.getFavorites();

		TopicMenuItem mi = null;
		for (int i=0; i<favorites.length; i++) 
		{
			mi = new TopicMenuItem(favorites[i], favorites[i].getBrokerName());
			favoritesMenu.add(mi);
			mi.addActionListener(this);
		}
		
		// The tool menus are filled by builders. Their commands fall through to ToolLauncher and
		// ExtraMenuCommands at the end of actionPerformed.
		new ToolsMenuBuilder(messages).addMenuItems(toolsMenu, this);
		
		new ExtraMenuBuilder().addMenuItems(standardToolsMenu, this);
		
		JMenuItem tmi = MenuItemFactory.create(messages.getString("menu.help") + "...",   "images/16/help-16.png", this, "Help", 0, 0, true);    // Help --> Contents
		helpMenu.add(tmi);
		// F1 is bound here directly as the accelerator of the help item.
		tmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		helpMenu.addSeparator();
		helpMenu.add(MenuItemFactory.create(messages.getString("menu.about") + "...",   "images/16/" + "MMES".toLowerCase().trim() + ".png", this, "About", 0, 0, true));   // Help --> About...
	
		// Applies the default locale's orientation to the whole menu bar, including every menu
		// added above.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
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
	 * Build the application toolbar.
	 * 
	 * @param control
	 * @param parent
	 */
	private void buildToolbar(CControl control, CToolbarContentArea parent)
	{
		// Next toolbar item index. item(bCount++) uses the current value, and the call then
		// receives the incremented one, so the first button is placed at item 0 and passed 1.
		int bCount = 0;
		CToolbarAreaLocation location = null;
		
		// toolbar position: 0 = north, 1 = east, 2 = south, 3 = west
		if(appConfig.getToolbarPosition() == 0)
		{
			location = parent.getNorthToolbar().getStationLocation();
		}
		else if(appConfig.getToolbarPosition() == 1)
		{
			location = parent.getEastToolbar().getStationLocation();
		}
		else if(appConfig.getToolbarPosition() == 2)
		{
			location = parent.getSouthToolbar().getStationLocation();
		}
		else if(appConfig.getToolbarPosition() == 3)
		{
			location = parent.getWestToolbar().getStationLocation();
		}
		else
		{
			// Any stored position other than 0 to 3 falls back to the north toolbar.
			location = parent.getNorthToolbar().getStationLocation();
		}

		// Only Open Topic, Preferences and Help start enabled (fourth argument true). The other
		// buttons follow enableMenus and disableMenus like their menu counterparts.
		openTopicButton = new ToolbarButton(messages.getString("menu.opentopic"), new ImageIcon(AppResources.class.getResource("images/24/opentopic.png")), "OpenTopic", true, this);
		closeTopicButton = new ToolbarButton(messages.getString("menu.closetopic"), new ImageIcon(AppResources.class.getResource("images/24/closetopic.png")), "CloseTopic", false, this);
		backupTopicButton = new ToolbarButton(messages.getString("menu.backuptopic"), new ImageIcon(AppResources.class.getResource("images/24/backuptopic.png")), "Backup", false, this);
		restoreTopicButton = new ToolbarButton(messages.getString("menu.restoretopic"), new ImageIcon(AppResources.class.getResource("images/24/restoretopic.png")), "Restore", false, this);
		insertMsgButton = new ToolbarButton(messages.getString("menu.insertmsg"), new ImageIcon(AppResources.class.getResource("images/24/insert.png")), "InsertMsg", false, this);
		editMsgButton = new ToolbarButton(messages.getString("menu.editmsg"), new ImageIcon(AppResources.class.getResource("images/24/edit.png")), "EditMsg", false, this);
		forwardMsgButton = new ToolbarButton(messages.getString("menu.forwardmsg"), new ImageIcon(AppResources.class.getResource("images/24/forwardmsg.png")), "ForwardMsg", false, this);
		deleteMsgButton = new ToolbarButton(messages.getString("menu.deletemsg"), new ImageIcon(AppResources.class.getResource("images/24/deletemsg.png")), "DeleteMsg", false, this);
		compareMsgButton = new ToolbarButton(messages.getString("menu.msgtofile"), new ImageIcon(AppResources.class.getResource("images/24/comparemsg.png")), "CompareMsgToFile", false, this);
		printMsgButton = new ToolbarButton(messages.getString("menu.printmsg"), new ImageIcon(AppResources.class.getResource("images/24/print.png")), "Print", false, this);
		reportButton = new ToolbarButton(messages.getString("menu.report"), new ImageIcon(AppResources.class.getResource("images/24/pdf.png")), "Report", false, this);
		cutMsgButton = new ToolbarButton(messages.getString("menu.cutmsg"), new ImageIcon(AppResources.class.getResource("images/24/cut.png")), "CutMsg", false, this);
		copyMsgButton = new ToolbarButton(messages.getString("menu.copymsg"), new ImageIcon(AppResources.class.getResource("images/24/copy.png")), "CopyMsg", false, this);
		pasteMsgButton = new ToolbarButton(messages.getString("menu.pastemsg"), new ImageIcon(AppResources.class.getResource("images/24/paste.png")), "PasteMsg", false, this);
		findButton = new ToolbarButton(messages.getString("menu.find"), new ImageIcon(AppResources.class.getResource("images/24/find.png")), "Find", false, this);
		preferencesButton = new ToolbarButton(messages.getString("menu.preferences"),  new ImageIcon(AppResources.class.getResource("images/24/preferences.png")),  "Preferences", true, this);
		helpButton = new ToolbarButton(messages.getString("menu.help"),  new ImageIcon(AppResources.class.getResource("images/24/help-24.png")),  "Help", true, this);
				
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, openTopicButton); // Open topic
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, closeTopicButton); // Close topic
		// A call without a button adds a separator slot, which still uses up one item index.
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount);	// break
		
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, backupTopicButton); // Backup topic
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, restoreTopicButton); // Restore topic
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount);	// break		
		
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, insertMsgButton); // Insert message
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, editMsgButton); // Edit message
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, forwardMsgButton); // Forward message
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, deleteMsgButton); // Delete message
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount);	// break			
		
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, cutMsgButton); // Cut message
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, copyMsgButton); // Copy message
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, pasteMsgButton); // Paste message
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount);	// break		

		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, findButton); // Find
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount);	// break		

		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, printMsgButton); // Print message
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, reportButton); // Report
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount);	// break			

		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, preferencesButton); // Configure (Settings)
		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount);	// break

		ToolbarItems.add(control, location.group(0).toolbar(0, 0).item(bCount++), bCount, helpButton); // Help
	}

	/**
	 * Build the dockable layout.
	 */
	private void buildDockLayout()
	{			
		DebugLog.log("");
		
		// Any previous control is destroyed first, so a refreshLayout does not leave the old
		// docking stations and dockables attached to the frame.
		if (dockControl != null)
		{
			dockControl.destroy();
		}
		dockControl = new CControl(this);
		// Eclipse theme, with a custom tab color scheme published at client priority so that it
		// takes precedence over the theme's own tab colors.
		dockControl.setTheme("eclipse");
		dockControl.getController().getColors().publish(Priority.CLIENT, TabColor.KIND_TAB_COLOR, new TabColorScheme() );		
	            
		// The toolbar content area holds the north, east, south and west toolbars around a center
		// area, where the grid is deployed below.
		CToolbarContentArea toolbarArea = new CToolbarContentArea(dockControl, "base");
		dockControl.addStationContainer(toolbarArea);
		this.add(toolbarArea);
		
		// Topic views are shown in this working area. While no topic is open, installBackground
		// sets its background paint.
		workingArea = dockControl.createWorkingArea("work");
	
		if(hasBackgroundImage)
		{
			installBackground(dockControl, workingArea);
		}

		// Grid units are percentages: each side panel spans its column width and a share of the
		// 100-unit height.
		CGrid basis = new CGrid(dockControl);	

		DebugLog.log("uP.getLeftDockWidth=" + preferences.getMainLeftDockWidth() + " uP.getRightDockWidth=" + preferences.getMainRightDockWidth());
        if( preferences.isShowBroker() ) 
        {
            brokersDockable = createBrokerDockable("brkrs", messages.getString("dialog.mqttbrokers"));
            placeDockable(basis, brokersDockable, preferences.getPositionBroker(), preferences.getMainLeftDockWidth(), preferences.getMainRightDockWidth() );
        }
        
        if( preferences.isShowStatus() )
        {
        	statusDockable = createStatusDockable("status", messages.getString("dialog.status"));
          placeDockable(basis, statusDockable, preferences.getPositionStatus(), preferences.getMainLeftDockWidth(), preferences.getMainRightDockWidth());
        }
        
        // The working area fills the middle column. Example: left 21 and right 25 give a center
        // width of 54 starting at x = 21, and the right column then starts at 75.
        int center_width = 100 - preferences.getMainLeftDockWidth() - preferences.getMainRightDockWidth();
        basis.add(preferences.getMainLeftDockWidth(), 0, center_width, 100, workingArea);
        
        if( preferences.isShowMH() )
        {
        	headerDockable = createHeaderDockable("mqmd", messages.getString("dialog.messageheader"));
            placeDockable(basis, headerDockable, preferences.getPositionMH(), preferences.getMainLeftDockWidth(), preferences.getMainRightDockWidth());
        }
        
        if( preferences.isShowMP() )
        { 
        	propertiesDockable = createPropertiesDockable("named_prop", messages.getString("dialog.messageproperties"));
            placeDockable(basis, propertiesDockable, preferences.getPositionMP(), preferences.getMainLeftDockWidth(), preferences.getMainRightDockWidth());
        }
        
        // Layout
        toolbarArea.getCenterArea().deploy(basis);			
        // The toolbar is built after the grid is deployed. Its buttons must exist before
        // enableMenus or disableMenus run.
        buildToolbar(dockControl, toolbarArea);	

		// Panels placed in the same grid slot are stacked as tabs, and the one brought to front
		// last is visible. In a shared slot the brokers panel therefore wins, then header,
		// properties and status.
		if( statusDockable != null )
			statusDockable.toFront();
		
		if( propertiesDockable != null )
			propertiesDockable.toFront();
		
		if( headerDockable != null )
			headerDockable.toFront();
		
		if( brokersDockable != null )
			brokersDockable.toFront();

		// Restores the stored group selection in the newly built broker panel.
		if( preferredGroupPanel != null)
		{
			preferredGroupPanel.selectStoredGroup();
		}
	}

	/**
	 * Places a side panel on the percentage grid by its position code. In the left column, 0 takes
	 * the top 71 units and 1 the bottom 29. In the right column, 2 takes the top 36 and 3 the
	 * bottom 64, starting at x = 100 - right_width (75 for a width of 25). Unknown codes use the
	 * top-left slot, and two panels with the same code share a slot.
	 */
	private void placeDockable(CGrid basis, DefaultSingleCDockable dockable, int position, int left_width, int right_width)
	{
		int right_position = 100 - right_width;
		
		// positions 0 and 1 are the top and bottom of the left column, 2 and 3 of the right one
		if( position == 0 )
		{
			basis.add(0, 0, left_width, 71, dockable);
		}
		else if( position == 1 )
		{
			basis.add(0, 71, left_width, 29, dockable);
		}
		else if( position == 2 )
		{
			basis.add(right_position, 0, right_width, 36, dockable);
		}
		else if( position == 3 )
		{
			basis.add(right_position, 36, right_width, 64, dockable);
		}
		else
		{
			basis.add(0, 0, left_width, 71, dockable);
		}
	}

	/**
	 * Create docking control for the broker group panel.
	 * 
	 * @param id
	 * @param tabTitle
	 * @return DefaultSingleCDockable
	 */
	private DefaultSingleCDockable createBrokerDockable(String id, String tabTitle)
	{
		// The panel is sized by getContentWidth and kept in a field together with its scroll pane,
		// so rebuildBrokerDock can later swap a fresh panel into the same viewport.
		preferredGroupPanel = new BrokerGroupPanel(queueManagerStore, this, true, null, getContentWidth(), messages);
		this.scrollPane = new JScrollPane(preferredGroupPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Scrolls 10 pixels per unit step.
		this.scrollPane.getVerticalScrollBar().setUnitIncrement(10);

		DefaultSingleCDockable dockable = new DefaultSingleCDockable(id, tabTitle);		
		dockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
		dockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());
		dockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/mqtt.png")));

		// Side panels cannot be closed, detached, minimized or maximized, so the grid layout stays
		// as built.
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
			// The resize listener is added to the dockable's component only in right-to-left
			// layouts.
			dockable.intern().getComponent().addComponentListener(new ResizeHandler(this));
		}
		dockable.add(this.scrollPane);		
		
		
		return dockable;
	}

	/**
	 * Wraps the given name in a PlaceholderAction bound to this window, with the tip as its short
	 * description, which Swing shows as the tooltip.
	 */
	Action createAction( String string, String tip, String icon )
	{
		Action action = new PlaceholderAction(this, string );
		action.putValue(Action.SHORT_DESCRIPTION, tip );
		return action;
	}
	
	/**
	 * Create docking control for the connection status panel.
	 * 
	 * @param id
	 * @param title
	 * @return DefaultSingleCDockable
	 */
	private DefaultSingleCDockable createStatusDockable(String id, String title)
	{
		// The status model is kept in a field so open and openTopicByName can pass it to each
		// message panel.
		statusModel = new ConnectionTableModel(messages, true);				
			
		JTable table = createTable(statusModel);
		
		TableColumn column = table.getColumnModel().getColumn(0);
		// The first column is fixed at 75 pixels, or 85 on macOS, by setting both its preferred
		// and maximum width.
		int width = 75;
		if (isMac)
		{
			width = 85;
		}
		column.setPreferredWidth(width); 
		column.setMaxWidth(width); 
		
		DefaultSingleCDockable dockable = new DefaultSingleCDockable(id, title);
		dockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
		dockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());
		dockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/Actions-games-difficult-icon.png")));

		
		dockable.setCloseable(false);
		dockable.setExternalizable(false);
		dockable.setMinimizable(false);
		dockable.setMaximizable(false);
		JScrollPane sp = new JScrollPane(table,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			sp.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			sp.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}		
		dockable.add(sp);	
		
		return dockable;
	}

	/**
	 * Builds the table used by all three side panels. It selects rows in dark green, puts
	 * orientation-aware renderers on the first two columns, aligns the header by locale and fixes
	 * the column order. The model must have at least two columns, since columns 0 and 1 are
	 * fetched directly.
	 */
	private JTable createTable(AbstractTableModel model) 
	{		
		DebugLog.log("");
		JTable table = new JTable(model);
		table.setAutoCreateColumnsFromModel(true);
		table.setRowSelectionAllowed(true);
		table.setSelectionBackground(AppConstants.COLOR_DARK_GREEN);
		
		TableColumnModel columnModel = table.getColumnModel();		
		columnModel.getColumn(0).setCellRenderer(new OrientationCellRenderer(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()));
		columnModel.getColumn(1).setCellRenderer(new OrientationCellRenderer(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()));
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			((DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		}
		else
		{
			((DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		table.getTableHeader().setReorderingAllowed(false); // this ensures the columns cannot be switched
		
		return table;
	}

	/**
	 * Create the docking control for the message header panel.
	 * 
	 * @param id
	 * @param tabTitle
	 * @return DefaultSingleCDockable
	 */
	private DefaultSingleCDockable createHeaderDockable(String id, String tabTitle)
	{
		// initializing the model
		headerModel = new MessagePropertiesTableModel(messages);
		
		// The model is kept in headerModel, shared with every message panel and cleared when all
		// topics close.
		JTable table = createTable(headerModel);
		
		// add the panel to the dock control
		DefaultSingleCDockable dockable = new DefaultSingleCDockable(id, tabTitle);
		dockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
		dockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());
		dockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/header.png")));

		dockable.setCloseable(false);
		dockable.setExternalizable(false);
		dockable.setMinimizable(false);
		dockable.setMaximizable(false);
		JScrollPane sp = new JScrollPane(table,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			sp.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			sp.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		dockable.add(sp);		
		
		return dockable;
	}
	
	
	/**
	 * Built like createHeaderDockable, but with the MQTT properties model, which is shared and
	 * cleared in the same way.
	 */
	private DefaultSingleCDockable createPropertiesDockable(String id, String tabTitle)
	{
		DebugLog.log("");
		// initializing the model
		propertiesModel = new MqttPropertiesTableModel(messages);
		
		JTable table = createTable(propertiesModel);
		
		// add the panel to the dock control
		DefaultSingleCDockable dockable = new DefaultSingleCDockable(id, tabTitle);
		dockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
		dockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());
		dockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/properties.gif")));
		
		dockable.setCloseable(false);
		dockable.setExternalizable(false);
		dockable.setMinimizable(false);
		dockable.setMaximizable(false);
		JScrollPane sp = new JScrollPane(table,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			sp.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			sp.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}		
		dockable.add(sp);		
		
		return dockable;
	}
	
	/**
	 * Installs a background image for the docking area.
	 * 
	 * @param control
	 * @param wa
	 */
	void installBackground(CControl control, CWorkingArea wa) 
	{	
		DebugLog.log("");
		// Sets a station background paint bridge through the theme manager, giving
		// WorkingAreaBackground this window and the working area.
		control.getController().getThemeManager().setBackgroundPaintBridge(
				StationBackgroundComponent.KIND,
				new WorkingAreaBackground(this, wa));
	}

	/**
	 * Removes the background image from the docking area.
	 * 
	 * @param control
	 * @param wa
	 */
	void removeBackground(CControl control, CWorkingArea wa) 
	{
		DebugLog.log("");
		// Clearing the bridge drops the custom station background, and the component tree is
		// refreshed so the change is repainted. Opening a topic calls this; closeAllTopics and
		// findNextTopic install the background again once no topic remains.
		control.getController().getThemeManager().setBackgroundPaintBridge(
				StationBackgroundComponent.KIND, null);

		SwingUtilities.updateComponentTreeUI(this.getContentPane());
		
		System.gc();
	}	

	/**
	 * The main processing loop for the GUI. The purpose of this method
	 * is to delegate the action to the proper method.
	 */
	@Override
	public void actionPerformed(ActionEvent event) 
	{
		DebugLog.log("");
		
    // Null events and null sources are ignored.
    if (null == event)
    {
    	DebugLog.log("actionPerformed() : evt is null - return");
    	return;
    }
    
    String actionCmd = event.getActionCommand();
		Object source = event.getSource();
		
		DebugLog.log("actionPerformed() on " + Thread.currentThread());		
		DebugLog.log("actionPerformed() : MJP=" + currentMessagePanel);
	
    if (null == source)
    {
    	DebugLog.log("actionPerformed() : source is null - return");
    	return;
    }
    
		// A toolbar button supplies its own command, which replaces the event's command, so the
		// branches below serve menus and toolbar alike.
		if (source instanceof ToolbarButton)
		{
			DebugLog.log(((ToolbarButton)source).getText() + " - MyCButton!!!");
			actionCmd = ((ToolbarButton)source).getActionCommand();				
		}
			
		DebugLog.log("actionPerformed() : actionCmd='" + actionCmd + "'");		
		
		// Commands are matched by exact string. Branches that use currentMessagePanel expect an
		// open topic; only enableMenus enables their menu items and buttons, after a topic has
		// opened.
		if(actionCmd.equals("WMQActionQueueStatus"))
		{
			if(currentMessagePanel != null)
			{			
				currentMessagePanel.updateStatus();
			}
		}
		else if(actionCmd.equals("AddGroup"))
        {
			// The dialog passes the entered name to AddProfileAction; no group is created in this
			// method.
			addGroupDialog = new InputDialog(this, messages.getString("popup.newgroupnamequestion"), messages.getString("popup.newgroupnametitle"), JOptionPane.QUESTION_MESSAGE, null, null, new AddProfileAction(this));
        }    		
		else if(actionCmd.equals("AddQMgr"))
        {
			if(preferredGroupPanel != null)
			{
				preferredGroupPanel.chooseGroupForNewBroker(true);
			}
        }
		else if(actionCmd.equals("OpenTopic"))
		{
			openTopicSelector();
		}
		else if(actionCmd.equals("CloseTopic"))
		{
			closeTopic();	
		}
		else if(actionCmd.equals("CloseAllTopic"))
		{
			closeAllTopics();	
		}
		else if(actionCmd.equals("Backup"))
		{
			// Backup, export, cut, copy, duplicate, forward, delete, compare and report each need
			// at least one selected row. Otherwise they show the given warning instead.
			if(checkRowSelected(currentMessagePanel.getTable(), messages.getString("popup.selectrowfirstexport")))
			{
				currentMessagePanel.backupTopic();
			}
		}
		else if(actionCmd.equals("Restore"))
		{
			// Restore, organize, import, paste, insert, select, unselect and find run without
			// checking the selection.
			currentMessagePanel.restoreTopic();
		}
		else if(actionCmd.equals("DiscoverTopics"))
		{
			// Discovery runs in a separate window that starts with its connect dialog.
			DiscoverWindow discover = new DiscoverWindow();
			discover.showConnectDialog();
		}
		else if(actionCmd.equals("OrganizeDiscoveredTopics"))
		{
			currentMessagePanel.organizeTopics();
		}
		else if(actionCmd.equals("ImportMsg"))
		{
			currentMessagePanel.importMessages();
		}
		else if(actionCmd.equals("ExportMsg"))
		{
			if(checkRowSelected(currentMessagePanel.getTable(), messages.getString("popup.selectrowfirstexport")))
			{
				currentMessagePanel.exportMessages();
			}
		}
		else if(actionCmd.equals("CutMsg"))
		{
			if(checkRowSelected(currentMessagePanel.getTable(), messages.getString("popup.selectrowfirstcutcopy")))
			{
				currentMessagePanel.confirmCut();
			}		
		}
		else if(actionCmd.equals("CopyMsg"))
		{
			if(checkRowSelected(currentMessagePanel.getTable(), messages.getString("popup.selectrowfirstcutcopy")))
			{
				currentMessagePanel.copyMessages();
			}			
		}
		else if(actionCmd.equals("PasteMsg"))
		{
			currentMessagePanel.pasteMessages();
		}
		else if(actionCmd.equals("EditMsg") || 
						actionCmd.equals("EditXmlMsg") ||
						actionCmd.equals("EditHexMsg"))
		{
			// The three edit commands and Print also need exactly one selected row. For example,
			// selecting rows 2 and 5 shows the one-row-at-a-time warning and nothing is edited.
			if(checkRowSelected(currentMessagePanel.getTable(), messages.getString("popup.selectrowfirstedit")))
			{
				if(checkSingleRowSelected(currentMessagePanel.getTable(), messages.getString("popup.onerowattime") + "\n" + messages.getString("popup.justonerow")))
				{
					if(actionCmd.equals("EditMsg"))
					{
						currentMessagePanel.editMessageProperties();
					}
					else if(actionCmd.equals("EditHexMsg"))
					{
						currentMessagePanel.editMessageHex();
					}
					else if(actionCmd.equals("EditXmlMsg"))
					{
						currentMessagePanel.editMessageXml();
					}
				}
			}
		}
		else if(actionCmd.equals("InsertMsg"))
		{
			currentMessagePanel.insertMessage();
		}
		else if(actionCmd.equals("DuplicateMsg"))
		{
			if(checkRowSelected(currentMessagePanel.getTable(), messages.getString("popup.selectrowfirstduplicate")))
			{
				currentMessagePanel.duplicateMessages();
			}			
		}
		else if(actionCmd.equals("ForwardMsg"))
		{
			if(checkRowSelected(currentMessagePanel.getTable(), messages.getString("popup.selectrowfirstforward")))
			{
				currentMessagePanel.forwardMessages();
			}			
		}
		else if(actionCmd.equals("DeleteMsg"))
		{
			if(checkRowSelected(currentMessagePanel.getTable(), messages.getString("popup.selectrowfirstdelete")))
			{
				currentMessagePanel.confirmDeleteMessages();
			}
		}		
		else if(actionCmd.equals("CompareMsgToFile"))
		{
			if(checkRowSelected(currentMessagePanel.getTable(), messages.getString("popup.selectrowfirstcompare")))
			{
				currentMessagePanel.compareFile();
			}
		}		
		else if(actionCmd.equals("Print"))
		{
			if(checkRowSelected(currentMessagePanel.getTable(), messages.getString("popup.selectrowfirstedit")))
			{
				if(checkSingleRowSelected(currentMessagePanel.getTable(), messages.getString("popup.onerowattime") + "\n" + messages.getString("popup.justonerow")))
				{
					currentMessagePanel.printMessage();
				}
			}
		}		
		else if(actionCmd.equals("Report"))
		{
			if(checkRowSelected(currentMessagePanel.getTable(), messages.getString("popup.selectrowfirstedit")))
			{
				currentMessagePanel.createReport();
			}
		}		
		else if(actionCmd.equals("FollowTable"))
		{
			// Copies the toggle's new state into the current panel.
			currentMessagePanel.setAutoScroll(followTableItem.isSelected());
		}
		else if(actionCmd.equals("NewLanguage"))
		{
			refreshLayout(true);
		}
		else if(actionCmd.equals("ResetView"))
		{
		    // Preferences are reset before the rebuild so the new layout reads the defaults. The
		    // confirmation dialog then appears over the rebuilt window.
		    resetPreferences();
		    refreshLayout(true);
		    new MessageDialog(this, messages.getString("popup.resetpreferences"), messages.getString("popup.resetpreferences"), JOptionPane.INFORMATION_MESSAGE, null);
		}		
		else if(actionCmd.equals("SelectAll"))
		{
			currentMessagePanel.selectAll();
		}
		else if(actionCmd.equals("UnselectAll"))
		{
			currentMessagePanel.clearAllSelection();
		}
		else if(actionCmd.equals("Find"))
		{
			currentMessagePanel.find(true);
		}
		else if(actionCmd.equals("FindNext"))
		{
			currentMessagePanel.find(false);
		}		
		else if(actionCmd.equals("Preferences"))
		{
			PreferencesDialog prefs = new PreferencesDialog(messages, this, null);
			// The dialog reports its save through PreferencesSavedListener, which is given this
			// window.
			prefs.setActionListener(new PreferencesSavedListener(this));
			prefs.setVisible(true);
		}
		else if(source instanceof TopicMenuItem)
		{
			openFavorite((TopicMenuItem)source);
		}
		else if(actionCmd.equals("AddFavorite"))
		{
			// Stores the current topic, with its broker's id and name, as a favorite in the
			// database and appends a menu item for it straight away. The menu's orientation is
			// applied again so the new item follows the locale.
			ConnectionEntry ce = currentMessagePanel.getTopicInfo();
			ce.setBrokerId(currentMessagePanel.getProfile().id);
			ce.setBrokerName(currentMessagePanel.getProfile().name);
			queueManagerStore.addFavorite(ce);

			TopicMenuItem newFavorite = new TopicMenuItem(ce, currentMessagePanel.getProfile().name);
			favoritesMenu.add(newFavorite);
			newFavorite.addActionListener(this);
			if(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			{
				favoritesMenu.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
			}
			else
			{
				favoritesMenu.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}		
		}
		else if(actionCmd.equals("OrganizeFavorites"))
		{
			favoritesDialog = new OrganizeFavoritesDialog(queueManagerStore, messages, this, messages.getString("dialog.organizefavoritestitle"));
		    favoritesDialog.setOpenListener(new SessionLoadAction(this));
		    favoritesDialog.setSavedListener(new WindowMenuAction(this));
		    favoritesDialog.setVisible(true);
		}
		else if(actionCmd.equals("UserFormats"))
		{
			UserFormatsDialog userformatsdialog = new UserFormatsDialog(preferences.getSettingsDirectory(), appConfig, this);
			userformatsdialog.setVisible(true);
		}
		else if(actionCmd.equals("Register"))
		{
			showRegistration();
		}
		else if(actionCmd.equals("BUILDFRAMEWORK"))
		{
			checkLicense();
		}
		else if(actionCmd.equals("About"))
		{
			final String hdr = messages.getString("mmes.name");
			
			new AboutDialog(this, hdr, 
					            "1.2.0.0", 
					            "2025/12/11", 
					            "2017-2025", 
					            "images/" + "MMES".toLowerCase().trim() + ".png",
					            preferences.getSettingsDirectory()).setVisible(true);
		}
		else if(actionCmd.equals("Exit"))
		{
			// Topics are closed before the window state is saved. shutdown then closes the
			// database and ends the JVM, so nothing after it runs.
			closeAllTopics();
			saveWindowState();
			// bye bye
			shutdown();
		}	
		else
		{
		  // Unmatched commands go first to ToolLauncher and then to ExtraMenuCommands, and
		  // processing stops as soon as either reports it handled the command. Otherwise Help,
		  // RebuildBrkrDock or a log line for an unknown command follows.
		  if (ToolLauncher.launch(preferences.isSeparateJVM(), actionCmd) ||
		      ExtraMenuCommands.handles(preferences.isSeparateJVM(), actionCmd))
		  {
		    return;
		  }
		  
			if(actionCmd.equals("Help"))
			{
				try
				{
					// The guide location comes from a system property. Any failure to open it is
					// shown in an error dialog.
					BrowserLauncher.open(System.getProperty("Calvovia.User.Guide"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
					new MessageDialog(this, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
				}
			}
			else if(actionCmd.equals("RebuildBrkrDock"))
			{
				DebugLog.log("actionCmd.equals(CmdsConstants.RebuildBrkrDock)");
				rebuildBrokerDock();
			}
			else
				DebugLog.log(actionCmd + " - NOT defined!!!");		
		}
	}
	

	/**
	 * Replaces the broker group panel with a new one built from the database, restores its stored
	 * group and swaps it into the existing scroll pane. Nothing happens unless the brokers
	 * dockable has been built, because only createBrokerDockable sets scrollPane. componentResized
	 * calls this on every resize in right-to-left layouts.
	 */
	final void rebuildBrokerDock()
	{
		DebugLog.log("handleRebuildBrkrDock()");
		
		if(scrollPane != null)
		{
			// getContentWidth is evaluated again here, so the new panel's width reflects the frame
			// size and split position at this moment.
			preferredGroupPanel = new BrokerGroupPanel(queueManagerStore, this, true, null, getContentWidth(), messages);
			preferredGroupPanel.selectStoredGroup();

			scrollPane.setViewportView(preferredGroupPanel);
			
			if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			{
				scrollPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
			}
			else
			{
				scrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}				
			scrollPane.revalidate();
			scrollPane.repaint();
		}
	}
	
	/**
	 * Opens a topic view for the given broker and topic.
	 * 
	 * @param profile
	 * @param topic
	 * @param saveEntry add the topic to the broker's recent list
	 * @param focus bring the new topic view to the front
	 */
	@Override
	public void open(BrokerProfile profile, ConnectionEntry topic, boolean saveEntry, boolean focus)
	{
		// Each call builds a new panel wired to the shared header, properties and status models.
		// The panel becomes current before addTopicDockable wraps it.
		currentMessagePanel = new MessagePanel(topic, profile, queueManagerStore, headerModel, propertiesModel, statusModel, messages, this, this);
		
		if(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			currentMessagePanel.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			currentMessagePanel.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
		addTopicDockable(profile, topic, focus);
		
		enableMenus();
		
		// The background is removed once a topic view exists; closeAllTopics and findNextTopic put
		// it back.
		if(hasBackgroundImage)
		{
			removeBackground(dockControl, workingArea); // removes the bgimage from the docking area
		}
		
		// Only callers passing saveEntry record the topic at the head of the broker's recent list.
		if(saveEntry)
		{
			updateRecentList(profile, topic);
		}
	}
	
	/**
	 * Puts the text on the system clipboard with this window as owner and keeps the message list
	 * beside it. When another owner takes the clipboard, lostOwnership drops the list.
	 */
	public void copyToClipboard(ArrayList list, String content)
	{
		clipboardList = list;
		StringSelection data = new StringSelection(content);
		clipboard.setContents(data, this);
	}
	
	/**
	 * Looks only at the cached list, not at the system clipboard's text. It is true before any
	 * copy and after ownership is lost.
	 */
	public boolean isClipboardEmpty()
	{
		if(clipboardList == null)
			return true;
		else
			return false;
	}

	public ArrayList getClipboardList()
	{
		return clipboardList;
	}
	
	/**
	 * Returns the clipboard text. It returns null after showing a warning when the clipboard is
	 * empty or its content cannot be read as a string.
	 */
	public String pasteFromClipboard()
	{
		String content = null;
		
		Transferable contents = clipboard.getContents(this);
		
		if (contents != null)
		{
			try 
			{
				content = (String)contents.getTransferData(DataFlavor.stringFlavor);
			} 
			catch (Exception e) 
			{
				new MessageDialog(this, messages.getString("popup.invalidclipboardformat") + " " + DataFlavor.stringFlavor.getHumanPresentableName(), messages.getString("popup.warning"), JOptionPane.WARNING_MESSAGE, null);
			}
		}
		else
		{
			new MessageDialog(this, messages.getString("popup.emptyclipboard"), messages.getString("popup.warning"), JOptionPane.WARNING_MESSAGE, null);
		}				
		
		return content;
	}

	@Override
	public void lostOwnership(Clipboard aClipboard, Transferable aContents) 
	{
		// Clearing the list here keeps isClipboardEmpty in step with clipboard ownership.
		clipboardList = null;
		DebugLog.log("lostOwnership()");
	}	
	
	/**
	 * getSelectedRow returns -1 when nothing is selected; the warning is then shown and false is
	 * returned.
	 */
	private boolean checkRowSelected(JTable table, String msg)
	{
		boolean retcode = true;
		
		if(table.getSelectedRow() == -1)
		{
			retcode = false;
			new MessageDialog(this, msg, messages.getString("popup.warning"), JOptionPane.WARNING_MESSAGE, null);
		}
		
		return retcode;
	}

	/**
	 * True only for exactly one selected row; zero or several rows show the warning and return
	 * false.
	 */
	private boolean checkSingleRowSelected(JTable table, String msg)
	{
		boolean retcode = true;
		
		int[] rows = table.getSelectedRows();
		if(rows.length != 1)
		{
			retcode = false;
			new MessageDialog(this, msg, messages.getString("popup.warning"), JOptionPane.WARNING_MESSAGE, null);
		}
		
		return retcode;
	}
	
	/**
	 * Adds a new "Message display" (MessagePanel) dockable to 
	 * the dockingControl. 
	 */
	void addTopicDockable(BrokerProfile profile, ConnectionEntry topic, boolean focus)
	{   
		// Wraps currentMessagePanel in a closable topic dockable and shows it in the working area,
		// so callers must set currentMessagePanel first.
		URL imageURL = AppResources.class.getResource("images/16/topic.png");
		ImageIcon icon = new ImageIcon(imageURL);
		DefaultMultipleCDockable dockable = new DefaultMultipleCDockable( null, new CAction[0] );
		dockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
		dockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());
		// The tab reads "topic name @ broker name", so two views of the same topic on different
		// brokers can be told apart.
		dockable.setTitleText(topic.getName() + " @ " + profile.name);
		dockable.setCloseable( true );
		dockable.setExternalizable(false);
		dockable.setTitleIcon(icon);
		dockable.setRemoveOnClose(true); // the dockable is removed from the control when it is closed
		// One listener object handles close vetoes, focus changes and state changes for this
		// dockable. It receives the panel and the next number from topicCounter.
		DockableListener listener = new DockableListener(this, dockable, currentMessagePanel, topicCounter++);
		dockable.addVetoClosingListener( listener );
		dockable.addFocusListener(listener);
		dockable.addCDockableStateListener(listener);
		
		if(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			currentMessagePanel.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			currentMessagePanel.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
		dockable.add (currentMessagePanel);
		
		// A failure while showing is only logged; the dockable still becomes current and
		// refreshCurrentTopic runs afterwards.
		try
		{
			DebugLog.log("Before calling with " + currentMessagePanel + " on " + Thread.currentThread());
			workingArea.show(dockable);
			DebugLog.log("After (1) calling with " + currentMessagePanel + " on " + Thread.currentThread());
		}
		catch (Exception err)
		{
			DebugLog.log("Exception : cwAreaMTF.show : " + err.getMessage()); 
			DebugLog.log("After (2) calling with " + currentMessagePanel + " on " + Thread.currentThread());
		}
		currentTopicDockable = dockable;
		if(focus)
		{
			dockable.toFront();
		}
    	
    // The lookup runs only when no panel is current; normally the panel set by the caller stays
    // current.
    if (null == currentMessagePanel)
    {
  		findCurrentTopic();	
    }
  	refreshCurrentTopic();
	}

	/**
	 * Get the CDockable from the current dockControl.
	 */
	private void findCurrentTopic()
	{
		// Makes the showing topic dockable in the working area current, reading its panel as the
		// first child of the content pane. If several are showing, the last in the control's order
		// wins, and refreshCurrentTopic runs for each match.
		int n = dockControl.getCDockableCount();
		CDockable dockable;
		Component comp;

		for (int x=0; x<n; x++) 
		{                     // iterate through existing windows
  		dockable = dockControl.getCDockable(x);             
  		if ((null != dockable) && 
  		    (dockable.getWorkingArea() == workingArea) && 
		    	dockable.isShowing() )  // check if a window belongs to the workingArea
		    {    
			    currentTopicDockable = (MultipleCDockable)dockable;
			    comp = ((DefaultCDockable)currentTopicDockable).getContentPane().getComponent(0);
			    if (comp instanceof MessagePanel)
	    		{
	    			currentMessagePanel = (MessagePanel)comp;
	    			refreshCurrentTopic();
	    		}
    		}
    	}
	}

	/**
	 * Opens the favorite topic of the given menu item.
	 * 
	 * @param item
	 */
	private void openFavorite(TopicMenuItem item)
	{
		// The second value from the item is used as the broker name for the profile lookup in
		// openTopicByName.
		openTopicByName(item.getConnection(), item.getTopic());
	}

	void openTopicByName( ConnectionEntry topic, String name )
	{
		// Looks up the broker profile by name. Unlike open, the topic always gets focus and is not
		// added to the recent list.
		BrokerProfile profile = queueManagerStore.getBrokerByName(name);
		currentMessagePanel = new MessagePanel(topic, profile, queueManagerStore, headerModel, propertiesModel, statusModel, messages, this, this);
		
		addTopicDockable(profile, topic, true);

		enableMenus();
		
		if(hasBackgroundImage)
		{
			removeBackground(dockControl, workingArea); // removes the bgimage from the docking area
		}
	}		
	
	/**
	 * Opens the topic selection dialog.
	 */
	private void openTopicSelector()
	{
		// A new dialog is created each time. Its open and selection events go to DockDetachAction
		// and DockAttachAction, both given this window.
		topicSelectionDialog = new OpenTopicDialog(queueManagerStore, messages, this, null);
	    topicSelectionDialog.setOpenListener(new DockDetachAction(this));
	    topicSelectionDialog.setSelectionListener(new DockAttachAction(this));
	    topicSelectionDialog.setVisible(true);
	}
	
	/**
	 * Update the recent list with the connection.
	 * 
	 * @param profile
	 * @param topic
	 */
	void updateRecentList(BrokerProfile profile, ConnectionEntry topic)
	{
		// A null profile leaves the history unchanged.
		if(profile != null)
		{
			RecentHistory recentHistory = new RecentHistory(profile.name);
			ConnectionEntry[] recents = recentHistory.getRecentTopics();
			
			// The new topic goes first and earlier entries follow in order, skipping nulls and any
			// entry with the same name, so a reopened topic moves to the front. Example: stored A,
			// B, C, then opening B saves B, A, C. The array has 11 slots.
			ConnectionEntry[] newRecents = new ConnectionEntry[10+1];
			newRecents[0] = topic;
			
			int x=1;
			for(ConnectionEntry recent : recents)
			{
				if(recent != null)
				{
					if(!recent.getName().equals(topic.getName()))
					{
						newRecents[x++] = recent;
					}								
				}
			}
			
			recentHistory.setRecentTopics(newRecents);
		}
	}

	/**
	 * Close the currently selected topic. Hides the 
	 * dockable in the dockControl.
	 */
  private void closeTopic()
	{
		// Cancels loading in the current topic's panel, clears the status table and hides the
		// dockable. It then clears the current references and lets findNextTopic pick another
		// showing topic or switch to the empty state.
		Component comp;

    if (null != currentTopicDockable)
    {    		      		
    	if (statusModel != null)
    	{
    		statusModel.clearValues();
    		statusModel.fireTableDataChanged();
    	}
    	
    	comp = ((DefaultCDockable)currentTopicDockable).getContentPane().getComponent(0);
    	if (comp instanceof MessagePanel)
    	{
    		currentMessagePanel = (MessagePanel)comp;
	    	if (null != currentMessagePanel)
	    	{
	    		currentMessagePanel.cancelLoading();
	    	}
    	}     	
       	
    	currentTopicDockable.setVisible(false);
    }
    
    currentTopicDockable = null;   	
   	currentMessagePanel = null;   	
		windowTitle = "";
		
		findNextTopic();
		
		// Asks for garbage collection after the panel references are dropped.
		System.gc();
	}
	
	/**
	 * Close all open topics. Removes all viewers from the Dockable 
	 * and activates the background logo window.
	 */
	final void closeAllTopics()
	{
		CDockable dockable;
		Component comp;
    int x;
    boolean doit;

    // Iterates from the last index down because removing a dockable shifts the indices after it.
    // For example, with 5 dockables, removing index 4 still leaves 0 to 3 valid.
    int tc = dockControl.getCDockableCount();
    
    DebugLog.log("handleCloseAllTopics(): tc=" + tc);
    for (x=tc-1; x>=0; --x) 
    {    		      		
    	doit = false;
    	dockable = dockControl.getCDockable(x);
    	// Only working-area dockables whose first content child is a message panel are cancelled
    	// and removed; the side panels are skipped.
    	if ((null != dockable) &&
    		  (dockable.getWorkingArea() == workingArea) )
    	{
      	DebugLog.log("handleCloseAllTopics(): x=" + x);
        currentTopicDockable = (MultipleCDockable)dockable;    	
      	comp = ((DefaultCDockable)currentTopicDockable).getContentPane().getComponent(0);
      	
      	if (comp instanceof MessagePanel)
      	{
      		currentMessagePanel = (MessagePanel)comp;
      		
      		if (null != currentMessagePanel)
      		{	     
      			currentMessagePanel.cancelLoading();
      			doit = true;
      		}
      	}
   
      	if (doit)
      	{
	      	dockControl.removeDockable((MultipleCDockable)dockable);
		    }
    	}
    }
    
    // The window then returns to the empty state: no current topic, cleared side tables,
    // background installed again, and topic menus disabled, which also recomputes the title.
    currentTopicDockable = null;   	
   	currentMessagePanel = null;   	
		windowTitle = "";
		
		if(statusModel != null)
		{
			statusModel.clearValues();
			statusModel.fireTableDataChanged();
		}
		
		if(headerModel != null)
		{
			headerModel.clearMessage();	
			headerModel.fireTableDataChanged();	
		}
		
		if(propertiesModel != null)
		{
			propertiesModel.clearMessage();	
			propertiesModel.fireTableDataChanged();	
		}
		
		if(hasBackgroundImage)
		{
			installBackground(dockControl, workingArea); // install the bgimage on the docking area
		}
		
		disableMenus();
		
		System.gc();
	}
	
	/**
	 * Shows the current topic's name in the title, refreshes the panel's selection, enables the
	 * menus and syncs the follow toggle. currentMessagePanel must be non-null.
	 */
	final void refreshCurrentTopic()
	{
		DebugLog.log("setNewState()");
		
    windowTitle = currentMessagePanel.getTopicName();
    this.setTitle(windowTitle);
	    
    currentMessagePanel.refreshSelection();
    
    enableMenus();     
    followTableItem.setSelected(currentMessagePanel.isAutoScroll());
	}	
	
  /**
   * Finds the topic view that is showing in the working area and makes
   * it the current one.
   */
	final void findNextTopic()
	{
		// Any topic dockable in the working area counts as present, showing or not, but only
		// showing ones become current, the last match winning. With none present, the window goes
		// to the empty state like closeAllTopics, except that no dockables are removed.
		Component comp;		
		
		DebugLog.log("handleFindNextMJP() : (1) currentMJP=" + currentMessagePanel);
		
		boolean one_is_visible = false;
		
		int n = dockControl.getCDockableCount();
		for( int x=0; x<n; ++x ) 
		{                              // through existing windows	
			CDockable dockable = dockControl.getCDockable(x);
			
			if( dockable != null && dockable.getWorkingArea() == workingArea )
			{       // if window belongs to the workingArea
				one_is_visible = true;
				if( dockable.isShowing() )
				{
					currentTopicDockable = (MultipleCDockable)dockable;
					comp = ((DefaultCDockable)currentTopicDockable).getContentPane().getComponent(0);
		    	if( comp instanceof MessagePanel )
		    	{
		    		currentMessagePanel = (MessagePanel)comp;
		    		if( currentMessagePanel != null )
		    		{
		    			currentMessagePanel.updateStatus();
		    		}
		    		
		    		refreshCurrentTopic();
		    	}
				}
			}
		}
		
		if(one_is_visible == false)
		{
			disableMenus();			
			if(statusModel != null)
			{
				statusModel.clearValues();
				statusModel.fireTableDataChanged();
			}
			
			if(headerModel != null)
			{
				headerModel.clearMessage();	
				headerModel.fireTableDataChanged();	
			}
			
			if(propertiesModel != null)
			{
				propertiesModel.clearMessage();	
				propertiesModel.fireTableDataChanged();	
			}
			if(hasBackgroundImage)
			{
				installBackground(dockControl, workingArea);
			}			
		}
		
		DebugLog.log("handleFindNextMJP() : (2) currentMJP=" + currentMessagePanel);
	}

	final void showRegistration()
	{
		// The dialog gets the product name and code, the license settings, the settings directory
		// and the build info. Its three listeners are attached before build and setVisible.
		BuildInfo  buildInfo = new BuildInfo(MMES.class);
		registrationDialog = new RegistrationDialog(messages.getString("mmes.name"), "MMES", "1.2.0.0", new LicenseConfig(MMES.class), 
				                                        preferences.getSettingsDirectory(), new ProductInfo(buildInfo.getName(), buildInfo.getVersion(), buildInfo.getCopyright()),  
		                                            "images/" + "MMES".toLowerCase().trim() + ".png", this);
		registrationDialog.setThankYouListener(new RegistrationThankYouAction(this));
		registrationDialog.setPreferencesListener(new PreferencesAction(this));
		registrationDialog.setCloseListener(new CloseIfUnsavedAction(this));
		
		registrationDialog.build();
		registrationDialog.setVisible(true);
	}

	/**
	 * Enables every topic and message command and applies windowTitle again. It needs the menu bar
	 * and toolbar to exist and currentMessagePanel to be set, because the follow toggle is read
	 * from the panel.
	 */
	final void enableMenus()
	{	
		updateBackupButtons();
		
		setTopicMenuEnabled(true);
		addFavoriteItem.setEnabled(true);
		
		compareMsgItem.setEnabled(true);
		cutMsgItem.setEnabled(true);		
		pasteMsgItem.setEnabled(true);
		insertMsgItem.setEnabled(true);
		duplicateMsgItem.setEnabled(true);
		forwardMsgItem.setEnabled(true);
		deleteMsgItem.setEnabled(true);
		importMsgItem.setEnabled(true);
		
		cutMsgButton.setEnabled(true);
		pasteMsgButton.setEnabled(true);
		insertMsgButton.setEnabled(true);
		forwardMsgButton.setEnabled(true);
		deleteMsgButton.setEnabled(true);
		compareMsgButton.setEnabled(true);
		
		printMsgItem.setEnabled(true);
		reportItem.setEnabled(true);
		exportMsgItem.setEnabled(true);		
		
		copyMsgItem.setEnabled(true);		
		editMsgItem.setEnabled(true);
		editXmlMsgItem.setEnabled(true);
		editHexMsgItem.setEnabled(true);
		
		findItem.setEnabled(true);
		findNextItem.setEnabled(true);
		
		followTableItem.setSelected(currentMessagePanel.isAutoScroll());
		followTableItem.setEnabled(true);
				
		selectAllItem.setEnabled(true);
		unselectAllItem.setEnabled(true);

		editMsgButton.setEnabled(true);
		copyMsgButton.setEnabled(true);
		printMsgButton.setEnabled(true);
		reportButton.setEnabled(true);		
		findButton.setEnabled(true);
			
		setTitle(windowTitle);			
	}
	
	private void setTopicMenuEnabled(boolean flag)
	{		
		closeTopicItem.setEnabled(flag);
		closeAllTopicsItem.setEnabled(flag);
		backupTopicItem.setEnabled(flag);
		restoreTopicItem.setEnabled(flag);
		discoverTopicsItem.setEnabled(flag);
		organizeTopicsItem.setEnabled(flag);
		
		closeTopicButton.setEnabled(flag);
	}
	
	/**
	 * Resets the icon, label and tooltip of the backup and restore buttons from the bundle before
	 * enabling them, so they follow the current language.
	 */
	private void updateBackupButtons()
	{
		backupTopicButton.setIcon(new ImageIcon(AppResources.class.getResource("images/24/backuptopic.png")));
		backupTopicButton.setText(messages.getString("menu.backuptopic"));
		backupTopicButton.setTooltip(messages.getString("menu.backuptopic"));
		restoreTopicButton.setIcon(new ImageIcon(AppResources.class.getResource("images/24/restoretopic.png")));
		restoreTopicButton.setText(messages.getString("menu.restoretopic"));
		restoreTopicButton.setTooltip(messages.getString("menu.restoretopic"));
		
		backupTopicButton.setEnabled(true);
		restoreTopicButton.setEnabled(true);
	}
	
	
	/**
	 * Counterpart of enableMenus; Open Topic, Preferences, Help and User Formats are left as they
	 * are. It ends by recomputing the title with its license or trial text, replacing the empty
	 * title set by the close methods.
	 */
	final void disableMenus()
	{
		closeTopicItem.setEnabled(false);   
		closeAllTopicsItem.setEnabled(false);
		backupTopicItem.setEnabled(false);   
		restoreTopicItem.setEnabled(false);   
		discoverTopicsItem.setEnabled(false);
		organizeTopicsItem.setEnabled(false);
		
		compareMsgItem.setEnabled(false); 
		printMsgItem.setEnabled(false);
		reportItem.setEnabled(false);
		exportMsgItem.setEnabled(false);		

		copyMsgItem.setEnabled(false);		
		editMsgItem.setEnabled(false);
		editXmlMsgItem.setEnabled(false);
		editHexMsgItem.setEnabled(false);
		findItem.setEnabled(false);
		findNextItem.setEnabled(false);		
		followTableItem.setEnabled(false);
		selectAllItem.setEnabled(false);
		unselectAllItem.setEnabled(false);
		
		addFavoriteItem.setEnabled(false);

		closeTopicButton.setEnabled(false);
		backupTopicButton.setEnabled(false);
		
		editMsgButton.setEnabled(false);
		copyMsgButton.setEnabled(false);
		compareMsgButton.setEnabled(false);
		printMsgButton.setEnabled(false);		
		reportButton.setEnabled(false);		
		findButton.setEnabled(false);
		cutMsgItem.setEnabled(false);
		pasteMsgItem.setEnabled(false);
		importMsgItem.setEnabled(false);
		insertMsgItem.setEnabled(false);
		duplicateMsgItem.setEnabled(false);
		forwardMsgItem.setEnabled(false);
		deleteMsgItem.setEnabled(false);
		

		restoreTopicButton.setEnabled(false);
		
		insertMsgButton.setEnabled(false);
		forwardMsgButton.setEnabled(false);
		deleteMsgButton.setEnabled(false);
		cutMsgButton.setEnabled(false);
		pasteMsgButton.setEnabled(false);
		
		updateTitle();		
		setTitle(windowTitle);		
	}
	
	/**
	 * Explicit action to close the app.
	 */
	void shutdown()
	{
		// Closes the database if one was created, closes the log, and ends the JVM with status 0.
		if(queueManagerStore != null)
		{
			queueManagerStore.closeDatabase();
		}
		
		DebugLog.close();
		
		System.exit(0);
	}
	
	/**
	 * Sets the JVM default locale as well as the bundle, because every orientation check in this
	 * class reads Locale.getDefault rather than a stored locale.
	 */
	private void applyLocale(final Locale l)
	{
	    Locale.setDefault(l);
	    messages = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang", l);
	}

	@Override
	public void componentResized(ComponentEvent event) 
	{
		// Enforces the minimum size: a width or height below its limit is raised to it, so 900x800
		// becomes 1020x800. Once the frame has been shown, it is hidden around setSize and shown
		// again; before that, setSize alone is used.
		DebugLog.log("");
		int width = this.getWidth();
		int height = this.getHeight();
		
		DebugLog.log("width=" + width + " : height=" + height);
		
		boolean changed = false;
		if(width < minWidth)
		{
			changed = true;
			width = minWidth;
		}

		if(height < minHeight)
		{
			changed = true;
			height = minHeight;
		}

		if(changed)
		{
			DebugLog.log("resize=" + changed + " : width=" + width + " : height=" + height);
			if(isShown)
			{
				this.setVisible(false);
				this.setSize(width, height);
				this.setVisible(true);
			}
			else
			{
				this.setSize(width, height);
			}
		}
		
		// In right-to-left layouts the broker panel is rebuilt on every resize so that its width
		// follows the frame.
		if(!ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			rebuildBrokerDock();
		}
		
		DebugLog.log("out");
	}
	
	/**
	 * Move, show and hide events need no handling.
	 */
	@Override
	public void componentMoved(ComponentEvent event) {}

	@Override
	public void componentShown(ComponentEvent event) {}

	@Override
	public void componentHidden(ComponentEvent event) {}

}
