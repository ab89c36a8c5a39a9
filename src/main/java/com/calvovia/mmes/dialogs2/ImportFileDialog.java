/*
 * Builds a non-modal import dialog. The user chooses how files become messages (one per file, one
 * per line, or split on a delimiter) and can edit a message header before publishing. The
 * constructor sets up a menu bar and a docking layout: a toolbar area, an empty working area on
 * top and the options dockable below. It then disables the owner frame. Menu items, toolbar
 * buttons and radio buttons all report to actionPerformed, which toggles the delimiter controls,
 * closes the dialog, or on SaveQ marks it confirmed, closes it and notifies the listener. The
 * caller then reads getImportFormat and getImportedMessage.
 */
package com.calvovia.mmes.dialogs2;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.CWorkingArea;
import bibliothek.gui.dock.common.DefaultMultipleCDockable;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.CButton;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.location.AbstractStackholdingLocation;
import bibliothek.gui.dock.common.location.CStackLocation;
import bibliothek.gui.dock.common.theme.ThemeMap;
import bibliothek.gui.dock.dockable.IconHandling;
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
import com.calvovia.common.gui.files.ImportFormat;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.dialogs.BaseDialog;
import com.calvovia.mmes.messageheader.MessageHeaderPanel;
import com.calvovia.mmes.model.MessageRecord;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ImportFileDialog extends BaseDialog implements
	ClipboardOwner,
	ActionListener,
	ComponentListener
{
	/**
	 * The minimum size is used as the initial size and enforced again in componentResized.
	 */
	private static final int	MIN_WIDTH 					= 600;
    private static final int    MIN_HEIGHT 					= 580;
    
    /**
     * Owns the toolbar area, the working area and the grid; it is created in initDocking.
     */
    private CControl 				dockControl 		= null;
    /**
     * Package-private so ImportFileVisibleFilter can match dockables against it; showHeaderWindow
     * places the header dockable here.
     */
    CWorkingArea 					workingArea 		= null;
    private CGrid 					grid 				= null;

    private DefaultSingleCDockable 	importDockable 		= null;
    private DefaultMultipleCDockable propertiesDockable = null;
    private DefaultMultipleCDockable secondaryDockable  = null;
    
    /**
     * Backs setImportedMessage and getImportedMessage; it appears on screen only after
     * showHeaderWindow docks it.
     */
    private MessageHeaderPanel		importPanel;

	private JMenuItem 						helpMenuItem;

	private CButton 						saveButton;
	private CButton 						helpButton;
    
	private ActionListener					listener;
	/**
	 * The delimiter controls below are enabled only while delimiterFileOption is the selected
	 * mode.
	 */
	private JRadioButton					eachFileOption;
	private JRadioButton					eachLineOption;
	private JRadioButton					delimiterFileOption;
	private JRadioButton					asciiDelimiterOption;
	private JRadioButton					hexDelimiterOption;
	private JTextField						delimiterField;
	private JCheckBox						includeDelimiterBox;
		
	private BrokerProfile						profile;
	private ConnectionEntry						topic				= null;
	/**
	 * Set true by the SaveQ command and not cleared again.
	 */
	private boolean						confirmed 			= false;
	private ResourceBundle			resources;
	
	public ImportFileDialog(BrokerProfile profile, 
	        					       ResourceBundle resources,
	        					       Frame parent, 
	        					       String aTitle) 
	{
		// Non-modal; the owner is disabled near the end of the constructor, and closeDialog
		// re-enables it.
		super(parent, aTitle, false);
		this.profile = profile;
		this.resources = resources;
		
		// Replaces the title passed to super with the localized import title.
		this.setTitle(resources.getString("menu.importfile"));
        
		// Registered so componentResized can enforce the minimum size.
		addComponentListener(this);
		
		Dimension dim = new Dimension();		
		
		if ("en".equals(System.getProperty("user.language")))
		{
			dim.setSize(80, 25);
		}
		else
		{
			dim.setSize(90, 25);
		}

        
		this.setSize(MIN_WIDTH, MIN_HEIGHT);
		this.getContentPane().setLayout(new BorderLayout());
		
		createMenuBar();
				
		// Built here, but shown only when showHeaderWindow wraps it in a dockable.
		importPanel = new MessageHeaderPanel(false, profile, resources, this);

		initDocking();
		
		this.addWindowListener(new ImportFileDialogWindowListener(this));
        
    	// Blocks input to the owner while the dialog is up; closeDialog undoes this.
    	this.getOwner().setEnabled(false);

    	if (parent != null)
	    {
	        this.setLocationRelativeTo(parent);							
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

	private void createMenuBar() 
	{
		JMenuBar mb = new JMenuBar();

		JMenu fileMenu = new JMenu(resources.getString("menu.file"));
		mb.add(fileMenu);
		
		JMenu helpMenu = new JMenu(resources.getString("menu.help"));
        mb.add(helpMenu);
       
        // The command strings given to these items are the ones actionPerformed dispatches on.
        fileMenu.add(MenuItemFactory.createMenuItem(resources.getString("menu.publishtotopic"), "images/16/savetotopic.png", this, "SaveQ", 0, 0, true));

        fileMenu.addSeparator();
        fileMenu.add(MenuItemFactory.createMenuItem(resources.getString("menu.close"), "images/16/exit.gif", this, "CloseCmd", 0, 0, true));
       	        
        helpMenu.add(helpMenuItem = MenuItemFactory.createMenuItem(resources.getString("menu.help") + "...", "images/16/help-16.png", this, "Help", 0, 0, true));
        // F1 triggers Help without opening the menu.
        helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			mb.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			mb.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
               
        this.setJMenuBar(mb);
	}

    /**
     * Add toolbar buttons.
     * 
     * @param control   the dockable control
     * @param content   the content area
     */
    private void addToolbarButtons(CControl control, CToolbarContentArea content) 
    {
    	// Each item call uses the current row and then increments it, so save, separator and help
    	// take slots 0, 1 and 2.
    	int row = 0;
    	
        Object		src;

    	CToolbarAreaLocation location = null;
    	AppSettings pl = new AppSettings(MMES.class);
    	
    	// Toolbar position setting: 0 north, 1 east, 2 south, 3 west. Any other value falls back
    	// to north.
    	if (pl.getToolbarPosition() == 0)
    	{
       		location = content.getNorthToolbar().getStationLocation();
    	}
    	else if (pl.getToolbarPosition() == 1)
    	{
       		location = content.getEastToolbar().getStationLocation();
    	}
    	else if (pl.getToolbarPosition() == 2)
    	{
       		location = content.getSouthToolbar().getStationLocation();
    	}
    	else if (pl.getToolbarPosition() == 3)
    	{
       		location = content.getWestToolbar().getStationLocation();
    	}
    	else
    	{
       		location = content.getNorthToolbar().getStationLocation();
    	}

        // The button's SaveQ command is read back in actionPerformed through getCommand.
        src = saveButton = new ToolbarButton(resources.getString("menu.publishtotopic"), 
            							 new ImageIcon(AppResources.class.getResource("images/24/savetotopic.png")),
            							 "SaveQ", 
            							 true, 
            							 this);
        // the index argument is the already incremented row
        ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(row++), row, (CButton) src);

        ToolbarItems.addSeparator(control, location.group(0).toolbar(0, 0).item(row++), row);

        src = helpButton = new ToolbarButton(resources.getString("menu.help"), 
				new ImageIcon(AppResources.class.getResource("images/24/help-24.png")),
				 "Help", 
				 true, 
				 this);
        ToolbarItems.addButton(control, location.group(0).toolbar(0, 0).item(row++), row, (CButton) src);

    }
	
	private void initDocking()
    {
        dockControl = new CControl();
        dockControl.setTheme(ThemeMap.KEY_ECLIPSE_THEME);
        // Publishing at client priority lets the shared tab colour scheme take precedence over the
        // theme's own colours.
        dockControl.getController().getColors().publish(
        		Priority.CLIENT,
        		TabColor.KIND_TAB_COLOR,
        		new TabColorScheme()
        );
                
        CToolbarContentArea toolbarArea = new CToolbarContentArea(dockControl, "base");
        // Registered as a station container so the control manages its toolbars and centre area.
        dockControl.addStationContainer(toolbarArea);
        this.add(toolbarArea);

        workingArea = dockControl.createWorkingArea("work");
                
        grid = new CGrid(dockControl);                       
        
        // The toolbar buttons need the station locations of the toolbar area, so they are added
        // once it exists.
        addToolbarButtons(dockControl, toolbarArea);
                
        // Grid values are proportional: the working area gets the top 30 of 100 height units and
        // the options dockable the lower 70, both at full width.
        grid.add( 0, 0, 100, 30, workingArea);
        
		importDockable = createImportDockable("importFile", resources.getString("menu.importfile"));
        grid.add(0, 30, 100, 70, importDockable);
        
        toolbarArea.getCenterArea().deploy(grid);
       
    } 
	
	/**
	 * Builds the fixed options dockable. It cannot be closed, externalized, minimized or
	 * maximized, has a light-green title gradient with no icon, and holds the panel from
	 * createOptionsPanel.
	 */
	private DefaultSingleCDockable createImportDockable( String uid, String aLabel)
	{
		// construct content
		JPanel panel = new JPanel(new MigLayout(new LC().insets("5"), new AC(), new AC()));
		
		panel.add(new JLabel(resources.getString("dialog.asuniquemessagefrom") + ":"), "wrap");
		eachFileOption = new JRadioButton(resources.getString("radio.eachfile"));
		eachLineOption = new JRadioButton(resources.getString("radio.everylineeachfile"));
		
		ButtonGroup bg1 = new ButtonGroup();
		bg1.add(eachFileOption);
		bg1.add(eachLineOption);
		
		eachFileOption.setSelected(true);
		
		panel.add(eachFileOption, "wrap");
		panel.add(eachLineOption);
        // construct dockable
        DefaultSingleCDockable dockable = new DefaultSingleCDockable(uid, aLabel);

		dockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
		dockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());

		dockable.setTitleIconHandling(IconHandling.KEEP_NULL_ICON); // keep 'null' title icon
		dockable.setTitleIcon(null); // reset title icon to no icon
		
        dockable.setCloseable(false);
        dockable.setExternalizable(false);
        dockable.setMinimizable(false);
        dockable.setMaximizable(false);

        dockable.add( createOptionsPanel());
        
        return dockable;
    }
	
	/**
	 * Assigns the mode and delimiter fields that the getters and actionPerformed read. Each mode
	 * button reports to actionPerformed so it can switch the delimiter section on or off.
	 */
	private JPanel createOptionsPanel()
	{
		JPanel panel2 = new JPanel(new MigLayout(new LC().insets("5"), new AC(), new AC()));
		
		panel2.setBorder(BorderFactory.createTitledBorder(" " + resources.getString("dialog.fileoptions") + " "));
		
		panel2.add(new JLabel(resources.getString("dialog.asuniquemessagefrom") + ":"), "span 3, wrap");
		eachFileOption = new JRadioButton(resources.getString("radio.eachfile"));
		eachLineOption = new JRadioButton(resources.getString("radio.everylineeachfile"));
		delimiterFileOption = new JRadioButton(resources.getString("radio.delimiterfile"));
		
		eachFileOption.addActionListener(this);
		eachLineOption.addActionListener(this);
		delimiterFileOption.addActionListener(this);
		
		// One group for the three modes, so exactly one is selected; the default is one message
		// per file.
		ButtonGroup bg1 = new ButtonGroup();
		bg1.add(eachFileOption);
		bg1.add(eachLineOption);
		bg1.add(delimiterFileOption);
		
		eachFileOption.setSelected(true);
		
		panel2.add(eachFileOption, "span 2, wrap");
		panel2.add(eachLineOption, "span 2, wrap");
		panel2.add(delimiterFileOption, "span 2, wrap");
		
		JPanel panel = new JPanel(new MigLayout(new LC().insets("5"), new AC(), new AC()));
		
		panel.setBorder(BorderFactory.createTitledBorder(" " + resources.getString("dialog.delimitertype") + " "));
		
		asciiDelimiterOption = new JRadioButton(resources.getString("radio.delimiterascii"));
		hexDelimiterOption = new JRadioButton(resources.getString("radio.delimiterhex"));
		
		// A separate group, so the ASCII/hex choice is independent of the mode choice; ASCII is
		// the default.
		ButtonGroup bg2 = new ButtonGroup();
		bg2.add(asciiDelimiterOption);
		bg2.add(hexDelimiterOption);
		
		asciiDelimiterOption.setSelected(true);
		
		panel.add(asciiDelimiterOption, "wrap");
		panel.add(hexDelimiterOption, "wrap");
		
		panel2.add(panel, "span 4, wrap");
		
		panel2.add(new JLabel(resources.getString("dialog.delimiter") + ":"));
		delimiterField = new JTextField("", 30);
		// Delimiter text aligns with the leading edge of the locale.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			delimiterField.setHorizontalAlignment(SwingConstants.LEFT);
		}
		else
		{
			delimiterField.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		panel2.add(delimiterField, "span 2, wrap");
		
		includeDelimiterBox = new JCheckBox(resources.getString("dialog.includedelimiter"));
		panel2.add(includeDelimiterBox, "span 3, wrap");
		
		// Starts disabled to match the default per-file mode.
		disableDelimiterOptions();
		
		return panel2;
	}
	
	private void disableDelimiterOptions()
	{
		asciiDelimiterOption.setEnabled(false);
		hexDelimiterOption.setEnabled(false);
		delimiterField.setEnabled(false);
		includeDelimiterBox.setEnabled(false);
	}
	
    /**
     * Each call creates a new removable dockable around the same importPanel. A Swing component
     * has only one parent, so adding the panel again moves it into the new dockable.
     */
    private void showPropertiesDockable( String uid, String aLabel)
	{
        // construct dockable
        propertiesDockable = new DefaultMultipleCDockable(null, new CAction[0]);  
		propertiesDockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
		propertiesDockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());

        propertiesDockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/properties.gif")));
        propertiesDockable.setTitleText(aLabel);

        propertiesDockable.setCloseable(false);
        propertiesDockable.setExternalizable(false);
        propertiesDockable.setRemoveOnClose(true);
        propertiesDockable.setMinimizable(false);
        propertiesDockable.setMaximizable(false);

        propertiesDockable.add( importPanel);
        
        workingArea.show(propertiesDockable);
    }
    
	/**
	 * Wraps the component in a scroll pane, adds it to the working area, then moves it to the
	 * stack of the most recently focused visible dockable there, if findStackLocation finds one.
	 */
	private DefaultMultipleCDockable createDockable( String uid, String aLabel, String iconName, JComponent component)
	{
        // construct dockable
        DefaultMultipleCDockable dockable = new DefaultMultipleCDockable(null, new CAction[0]);  
		dockable.getColors().setColor("myTop", AppConstants.COLOR_LIGHT_GREEN.brighter());
		dockable.getColors().setColor("myBottom", AppConstants.COLOR_LIGHT_GREEN.darker());

		// iconName is resolved under images/16/ in the application resources.
		dockable.setTitleIcon(new ImageIcon(AppResources.class.getResource("images/16/" + iconName)));
        dockable.setTitleText(aLabel);

        dockable.setCloseable(false);
        dockable.setExternalizable(false);
        dockable.setRemoveOnClose(true);
        dockable.setMinimizable(false);
        dockable.setMaximizable(false);
                    
        JScrollPane scrollPane = new JScrollPane(
				component, 
	            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
	            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        dockable.add( scrollPane);
        
        workingArea.add( dockable);

        dockable.setLocation( findStackLocation());
        dockable.setVisible( true);
        
        return dockable;
    }

    /**
     * Tries to find a good location of a new dockable in the stack where the currently focused dockable is.
     * @return a good location, can be <code>null</code>
     */
    private CLocation findStackLocation(){
        CDockable current = findFocusedDockable();
        if( current == null ){
            return null;
        }
        
        CLocation location = current.getBaseLocation();
        
        // a location inside a stack is replaced by the location of the stack itself
        if( location instanceof CStackLocation ){
            location = location.getParent();
        }
        // Only locations that hold a stack can provide a position in that stack; any other kind
        // gives null.
        if( location instanceof AbstractStackholdingLocation ){
            return ((AbstractStackholdingLocation)location).stack();
        }
        return null;
    }

    /**
     * Gets the currently focused dockable among all dockables of {@link #workingArea}.
     * @return the currently focused dockable
     */
    private CDockable findFocusedDockable(){
        // Returns the first focus-history entry that is visible and lies in this dialog's working
        // area, or null if none does.
        return workingArea.getControl().getFocusHistory().getFirst( new ImportFileVisibleFilter(this));
    }
    
    public void showHeaderWindow()
    {    	
    	showPropertiesDockable("mqMD", resources.getString("dialog.messageheader"));
    	if (propertiesDockable != null)
    	{
    		propertiesDockable.toFront();
    	}
    	// Orientation is applied again because the new dockable's title and content did not exist
    	// during the constructor's pass.
    	if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{
			this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
    }
    
    
	public void setTopic(ConnectionEntry topic)
	{
		this.topic = topic;
	}
	
	public void setImportedMessage(MessageRecord importMsg)
	{
		// The header goes through importPanel: this call loads it, and getImportedMessage reads
		// back the values as edited.
		this.importPanel.setHeader(importMsg);
	}
	
	public MessageRecord getImportedMessage()
	{
		return this.importPanel.getHeader();
	}
	
	public boolean isEachFileSelected()
	{
		return eachFileOption.isSelected();
	}
	
	/**
	 * The letter code follows the selected mode: F for the per-file option, L for the per-line
	 * option, otherwise D with the delimiter settings.
	 */
	public ImportFormat getImportFormat()
	{
		ImportFormat fmt = null;
		
		if (eachFileOption.isSelected() == true)
		{
			fmt = new ImportFormat('F');
		}
		else if (eachLineOption.isSelected() == true)
		{
			fmt = new ImportFormat('L');
		}
		else
		{
			// Surrounding spaces are trimmed, so " , " becomes ","; an empty delimiter is passed
			// on unchecked.
			String delim = delimiterField.getText().trim();
			fmt = new ImportFormat('D', asciiDelimiterOption.isSelected(), delim, includeDelimiterBox.isSelected());
		}
		return fmt;
	}
	
	public boolean isConfirmed()
	{
		return this.confirmed;
	}
	
	public void setActionListener(ActionListener listenerIn)
	{
		listener = listenerIn;
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) 
	{
		// do nothing
	}	

    @Override
    public void init() 
    {
    	// do nothing
    }

    @Override
    public void actionPerformed(ActionEvent event) 
    {
        Object src = event.getSource();
        
        // Toolbar buttons carry their command on the button itself, so it replaces the event's
        // command.
        String actionCmd = event.getActionCommand();
        if (src instanceof ToolbarButton)
        {
        	actionCmd = ((ToolbarButton) src).getCommand();
        }
        
        // Radio buttons are matched by identity first, so their events never reach the string
        // checks below.
        if (src == eachFileOption)
		{
			this.disableDelimiterOptions();
		}
		else if (src == eachLineOption)
		{
			this.disableDelimiterOptions();
		}
		else if (src == delimiterFileOption)
		{
			asciiDelimiterOption.setEnabled(true);
			hexDelimiterOption.setEnabled(true);
			delimiterField.setEnabled(true);
			includeDelimiterBox.setEnabled(true);
		}
		else if (actionCmd.equals("Cancel") || actionCmd.equals("CloseCmd"))
        {
			closeDialog();
        }
        else if (actionCmd.equals("SaveQ"))
        {
        	// Set before finishImport so that the listener, called inside it, sees isConfirmed()
        	// as true.
        	this.confirmed = true;
        	if (finishImport() == true)
        	{
        		
        	}
        }
		else if (actionCmd.equals("Help"))
		{
			try 
			{
				// The guide location comes from a system property; any failure is printed and
				// shown in an error dialog with the exception's message.
				BrowserLauncher.openUrl(System.getProperty("Calvovia.User.Guide"));
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
				new MessageDialog(this, ex.getLocalizedMessage(), resources.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
        else
        {
			// Unrecognised commands are only logged.
			DebugLog.log("source=" + src + " : actionCmd=" + actionCmd);
        }
    } 
    
    /**
     * Closes first, so the owner is enabled and the dialog hidden before the listener runs with
     * this dialog as the event source. Always returns true.
     */
    private boolean finishImport()
    {
    	boolean ok = true;
    	
    	// close first
    	closeDialog();
    	if (listener != null)
		{
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ImportMessageDialog"));
		}    	
    	return ok;
    }
    
	/**
	 * Hides without disposing, so the options and header keep their values for the caller to read
	 * after closing.
	 */
	final void closeDialog()
	{
    	this.getOwner().setEnabled(true);
    	this.setVisible(false);
	}

    /**
     * Clamps each side separately; for example, 500x700 becomes 600x700. setSize is called only
     * when a value changed, so the resize event it raises makes no further change.
     */
    @Override
    public void componentResized(ComponentEvent e) 
    {
        int width = this.getWidth();
        int height = this.getHeight();
        
        boolean diff = false;
        
        if (width < MIN_WIDTH)
        {
        	width = MIN_WIDTH;
        	diff = true;
        }
        
        if (height < MIN_HEIGHT) 
        {
        	height = MIN_HEIGHT;
        	diff = true;
        }
        
        if (diff == true)
        {
        	this.setSize(width, height);
        }
    }

    @Override
    public void componentMoved(ComponentEvent evt) 
    {
    	// do nothing
    }

    @Override
    public void componentShown(ComponentEvent e) 
    {
    	// do nothing
    }

    @Override
    public void componentHidden(ComponentEvent e) 
    {
    	// do nothing
    }	
}
