package com.calvovia.mmes;

import com.calvovia.common.gui.dialog.ConfirmDialog;
import com.calvovia.common.gui.dialogs.DialogHelper;
import com.calvovia.common.swing.dialogs.FindDialog;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.swing.renderers.FontCellRenderer;
import com.calvovia.common.swing.renderers.RowHeaderRenderer;
import com.calvovia.common.swing.renderers.RowRenderer;
import com.calvovia.common.swing.renderers.TopicColorCellRenderer;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.dialogs.ReportExportDialog;
import com.calvovia.mmes.dialogs2.BackupDialog;
import com.calvovia.mmes.dialogs2.ExportMessageDialog;
import com.calvovia.mmes.dialogs2.ForwardMessageDialog;
import com.calvovia.mmes.dialogs2.ImportFileDialog;
import com.calvovia.mmes.dialogs2.InsertMessageDialog;
import com.calvovia.mmes.dialogs2.TopicsDialog;
import com.calvovia.mmes.hexedit.HexEditDialog;
import com.calvovia.mmes.hexedit.MessageEditDialog;
import com.calvovia.mmes.hexedit.XmlEditorDialog;
import com.calvovia.mmes.model.ConnectOptions;
import com.calvovia.mmes.model.MessageRecord;
import com.calvovia.mmes.model.PublishMessage;
import com.calvovia.mmes.mqtt.DuplicateMessagesTask;
import com.calvovia.mmes.mqtt.MqttBrowseTopicTask;
import com.calvovia.mmes.mqtt.MqttPublisher;
import com.calvovia.mmes.mqtt2.MqttNewTopicMessage;
import com.calvovia.mmes.mqtt2.MqttV5BrowseTopicMessages;
import com.calvovia.mmes.prefs.ClientSettings;
import com.calvovia.mmes.prefs.UiSettings;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.table.ConnectionTableModel;
import com.calvovia.mmes.table.MessageDataTableModel;
import com.calvovia.mmes.table.MessagePropertiesTableModel;
import com.calvovia.mmes.table.MqttPropertiesTableModel;
import com.calvovia.mmes.worker.ActionEventTask;
import com.calvovia.mmes.worker.ConnectWorker;
import com.calvovia.mmes.worker.MessageHandler;
import com.calvovia.mmes.worker.PendingCounter;
import com.calvovia.mmes.worker.TaskRunner;
import com.calvovia.tools.compare.FileCompareAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel showing the messages of one topic on one broker profile, with a row-number header and
 * per-row markers that the cell renderers read.
 */
public class MessagePanel
	extends JPanel
	implements ActionListener
{
	// Edit dialogs.
	XmlEditorDialog editDialog;
	HexEditDialog hexEditDialog;
	ExportMessageDialog exportMessageDialog;
	ForwardMessageDialog forwardDialog;
	BackupDialog backupDialog;
	MessageEditDialog messageEditDialog;
	
	DialogHelper fileChooser;
	ConfirmDialog confirmDialog;
	ReportExportDialog reportDialog;
	ImportFileDialog importDialog;
	InsertMessageDialog insertDialog;
	ConnectWorker loaderThread;
	ActionEventTask actionThread;
	TaskRunner importTask;
	PendingCounter restoreTask;
	TopicsDialog organizeDialog;
	
	private ConnectionTableModel statusModel;
	JFrame frame;

	/**
	 * Receives the popup menu commands; this panel's own actionPerformed only logs them.
	 */
	private ActionListener actionListener;
	
	// Table view.
	private JScrollPane scrollPane;
	JTable table;

	// Model for the table.
	MessageDataTableModel tableModel;
	AppSettings appSettings;
	
	UiSettings prefs;
	private ClientSettings displaySettings;
	
	BrokerDatabase database = null;
	BrokerProfile profile;
	
	MessagePropertiesTableModel headerModel;
	MqttPropertiesTableModel propertiesModel;
	
	/**
	 * Passed to the table model at construction; nothing in this class changes it.
	 */
	boolean readOnly = false;

	private String topicName = "";
	Color selectionForeground;
	Color selectionBackground;
	private boolean autoScroll = true;
	
	/**
	 * Position handed to the find dialog; find(true) resets it to (0, 0) before the dialog opens.
	 */
	int findDialogX = 0;
	int findDialogY = 0;
	/**
	 * Initial search text put into the find dialog.
	 */
	String findText = "";
	
	// Row markers and row header.
	private int[] rowMarkers;
	JList rowHeader;

	/**
	 * One-shot flags: refreshLayout acts on them, then clears both, so each must be set again
	 * before every refresh that needs it.
	 */
	private Boolean doCreateDefaultColumns = false;
	private Boolean doColumnsAndRowsSizing = false;
	private RowRenderer cellRenderer;
	private RowRenderer[] extraRenderers;
	MessageRecord selectedRecord = null;

	private byte[] pasteBuffer = null;
	FindDialog findDialog;
	ResourceBundle bundle;
	int[] displayColumns;
	String pendingTopic;

	/** A reference to the topic information structure. */
	ConnectionEntry topicInfo;

	ConnectOptions connectionStatus = new ConnectOptions();

	String selectedMessage;
	/** The index positions of the selected rows in a table data view. */
	int[] savedRows = null;

	/**
	 * Maps a topic string to its color index, in first-seen order; entries are never removed.
	 */
	private Hashtable colorMap = new Hashtable();
	/**
	 * Next color index to hand out, always kept within 0 to 14.
	 */
	private int nextColor = 0;
    
	JPopupMenu popupMenu = new JPopupMenu();
	
	/**
	 * Creates the panel for a topic and starts loading its messages.
	 */
	public MessagePanel(ConnectionEntry topicInfo, BrokerProfile profile, BrokerDatabase database,
	                    MessagePropertiesTableModel headerModel, MqttPropertiesTableModel propertiesModel,
	                    ConnectionTableModel statusModel, ResourceBundle bundle, JFrame frame, ActionListener actionListener)
	{
		super(new BorderLayout());
		
		// Save the viewer reference.
		this.topicInfo = topicInfo;
		this.profile = profile;
		this.database = database;
		this.headerModel = headerModel;
		this.propertiesModel = propertiesModel;
		this.statusModel = statusModel;
		this.bundle = bundle;
		this.frame = frame;
		this.actionListener = actionListener;

        appSettings = new AppSettings(MMES.class);
		prefs = new UiSettings(); 
		displaySettings = new ClientSettings();
		
		// Build the popup menu.
		buildPopupMenu();
		
		// Setup the auto-scroll option.
		autoScroll = prefs.isAutoScrollTable();

		// Compose topic name.
		displayColumns = displaySettings.getColumnOrder();
		// Title format is "<topic> <jframe.titleon text> <profile name> @ <host>:<port>".
		topicName = topicInfo.getName() + " " + bundle.getString("jframe.titleon") + " " + profile.name + " @ " + profile.host + ":" + profile.port;
		
		// Create the table with a custom model.
		tableModel = new MessageDataTableModel(new ArrayList(), readOnly, displayColumns, prefs.getColumnSize(), profile, bundle);
		table = new JTable(tableModel);
		table.setSelectionBackground(AppConstants.COLOR_DARK_GREEN);

        // we need to do this after instantiating the JTable so we can
        // reference it
        AbstractListModel rowHeaderModel = null;
		// The row header model must match the order the table model inserts in: descending numbers
		// when new messages go on top.
		if (prefs.isNewMessageAtTop()) {
	        rowHeaderModel = new DescendingRowNumberListModel(this);
		}
		else {
			rowHeaderModel = new RowNumberListModel(this);
		}

		rowHeader = new JList(rowHeaderModel);
		rowHeader.setBackground(Color.lightGray);
		// Header cells use the table's row height so each number stays level with its row while
		// scrolling.
		rowHeader.setFixedCellWidth(50);
		rowHeader.setFixedCellHeight(table.getRowHeight());
		// 'D' or 'A' is chosen by the same preference as the list model above, so the header
		// renderer and the numbering agree.
		rowHeader.setCellRenderer(new RowHeaderRenderer(table, prefs.isNewMessageAtTop() ? 'D' : 'A'));
		// Integer.valueOf throws NumberFormatException if the size property is unset or not a
		// number, which aborts construction.
		rowHeader.setFont(new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name"), Font.PLAIN, Integer.valueOf(System.getProperty("Calvovia.Font.Fixed.Width.Size")).intValue()));
		rowHeader.addMouseListener(new TableRowMouseHandler(this));
    	
		table.setAutoCreateColumnsFromModel(true);
        table.setFont(new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name"), Font.PLAIN, Integer.valueOf(System.getProperty("Calvovia.Font.Fixed.Width.Size")).intValue()));
		// Auto-resize is off so the widths set by sizeOutColumns stay as set and wide tables
		// scroll horizontally.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getTableHeader().setReorderingAllowed(false);
		
		// Build the row markers map.
		rowMarkers = null;		
		// One marker per table row; the model starts empty, so this array starts at length 0 and
		// grows in addTopic.
		rowMarkers = new int[table.getRowCount()];
		
		// Set the renderer for all of the table cells.
		if ((topicInfo.getName().indexOf('#') != -1) || (topicInfo.getName().indexOf('+') != -1))
		{
			cellRenderer = new TopicColorCellRenderer();
		} else
		{
            cellRenderer = new FontCellRenderer(System.getProperty("Calvovia.Font.Fixed.Width.Name"), Integer.valueOf(System.getProperty("Calvovia.Font.Fixed.Width.Size")));
		}

		// Setup the markers.
		cellRenderer.setMarkers(rowMarkers);

		// Set the alignment.
		if(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			cellRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		} else {
			cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		// Registered for both String and Object so every column uses the same marker-aware
		// renderer.
		table.setDefaultRenderer(java.lang.String.class, cellRenderer);
		table.setDefaultRenderer(Object.class, cellRenderer);

		// Set the alignment.
		DefaultTableCellRenderer renderer = ((DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer());
		renderer.setHorizontalAlignment(SwingConstants.CENTER);

		// Create the scroll pane and add the table to it.
		scrollPane = new JScrollPane(table);
		add(scrollPane, BorderLayout.CENTER);
		// The number list sits in the scroll pane's row header so it scrolls vertically with the
		// table.
		scrollPane.setRowHeaderView(rowHeader);

		// Add a mouse listener to bring up menus.
		table.addMouseListener(new TableRowMenuHandler(this));

		// Setup flags for layout and rendering.
		doCreateDefaultColumns = true;
		doColumnsAndRowsSizing = false;

		// Refresh the layout and repaint the view.
		refreshLayout();
		
		// Mirror rendering for a RTL (right-to-left) language.
		if(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
		    table.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	        scrollPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		} else
		{
            table.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	        scrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
		// Set a client control handle for the topic.
		if ((profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[1])
		|| (profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[2]))
		{
			// The loader runs on its own thread and is kept so cancelLoading can stop it.
			loaderThread = new MqttBrowseTopicTask(profile, topicInfo, bundle, this, frame, new RefreshAction(this));
			loaderThread.start();
		} else
		{
			loaderThread = new MqttV5BrowseTopicMessages(profile, topicInfo, bundle, this, frame, new RefreshAction(this));
			loaderThread.start();
		}
	}

	/**
	 * Rebuilds the popup menu. Items are removed first, so repeated calls do not duplicate
	 * entries.
	 */
	private void buildPopupMenu()
	{
		// Remove all existing menu items.
		popupMenu.removeAll();
        // Each item fires its command string ("CutMsg", "CopyMsg" and so on) at actionListener,
        // not at this panel.
        popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.cutmsg"), "images/16/cut.png", actionListener, "CutMsg", 0, 0, true));
        popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.copymsg"), "images/16/copy.png", actionListener, "CopyMsg", 0, 0, true));
        popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.pastemsg"), "images/16/paste.png", actionListener, "PasteMsg", 0, 0, true));
		popupMenu.addSeparator();
        popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.editmsg") + "...", "images/16/edit.png", actionListener, "EditMsg", 0, 0, true));
        popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.editmsgxml") + "...", "images/16/xmleditor.gif", actionListener, "EditXmlMsg", 0, 0, true));
		popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.editmsghex") + "...", null, actionListener, "EditHexMsg", 0, 0, true));
		popupMenu.addSeparator();
        popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.insertmsg") + "...", "images/16/insert.png", actionListener, "InsertMsg", 0, 0, true));
        popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.duplicatemsg"), "images/16/copy.png", actionListener, "DuplicateMsg", 0, 0, true));
        popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.forwardmsg") + "...", "images/16/forwardmsg.png", actionListener, "ForwardMsg", 0, 0, true));
		popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.deletemsg") + "...", "images/16/deletemsg.png", actionListener, "DeleteMsg", 0, 0, true));
		popupMenu.addSeparator();
		popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.find") + "...", "images/16/find.gif", actionListener, "Find", 0, 0, true));
		popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.findnext") + "...", null, actionListener, "FindNext", 0, 0, true));
		popupMenu.addSeparator();
        popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.selectall"), "images/16/select_all.gif", actionListener, "SelectAll", 0, 0, true));
        popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.unselectall"), "images/16/unselect_all.gif", actionListener, "UnselectAll", 0, 0, true));
		popupMenu.addSeparator();
		popupMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.closetopic"), "images/16/closetopic.png", actionListener, "CloseTopic", 0, 0, true));

	    // Correctly mirror the popup (and enclosed menu) for Arabic and Hebrew.
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
        {
		    popupMenu.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        } else
        {
			popupMenu.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
	}
	
	/**
	 * Updates the property views with the first selected message and refreshes the status view.
	 */
	public void refreshSelection()
	{
		// Update the selected record.
		if(table != null)
		{
			if(headerModel != null)
			{
				int[] rows = table.getSelectedRows();
			
				if(rows.length > 0)
				{
					headerModel.setMessage(tableModel.getMessage(rows[0]));
				}
				else
				{
					headerModel.clearMessage();
				}
				
				headerModel.fireTableDataChanged();
			}
			if(propertiesModel != null)
			{
				int[] rows = table.getSelectedRows();
			
				if(rows.length > 0)
				{
					propertiesModel.setMessage(tableModel.getMessage(rows[0]));
				}
				else
				{
					propertiesModel.clearMessage();
				}
				
				propertiesModel.fireTableDataChanged();
			}
		}
		updateStatus();
	}
	
	public void updateStatus()
	{
		// Does nothing unless the status model, selection model and topic info are all set.
		if(statusModel != null && connectionStatus != null && topicInfo != null) {
			DebugLog.log("updateStatusView ota.getTopicString=" + topicInfo.getName() + " : ita.getTopicString=" + connectionStatus.getTopic());
			statusModel.setValues(connectionStatus);
			statusModel.fireTableDataChanged();
		}
	}
	
	public void cancelLoading()
	{
		if(loaderThread != null)
		{
			loaderThread.cancel();
		}
	}

	/**
	 * This method will add the specified message to the table.
	 *
	 * @param pubMessage the message to add
     */
	public void addTopic(PublishMessage pubMessage)
	{
	    int tableRowCount = 0;
	    
		// Remember selected rows.
        savedRows = table.getSelectedRows();
		
		// The first message into an empty table triggers column creation and sizing.
		if(tableModel.getRowCount() > 0)
		{
			doCreateDefaultColumns = false;
		}
		else
		{
			doCreateDefaultColumns = true;
			doColumnsAndRowsSizing = true;
		}
				
		// Get the initial number of columns.
		tableRowCount = tableModel.getColumnCount();
		if (cellRenderer instanceof TopicColorCellRenderer)
		{
		    increaseRowMarkers(1, topicColorIndex(pubMessage));
		}
		else
		{
		    // Without wildcard coloring every existing row is reset to marker 0 before the new row
		    // is added with 0.
		    setRowMarkers(0);
		    increaseRowMarkers(1, 0);
		}

		// Add the row data.
		tableModel.addMessage(pubMessage, prefs.isNewMessageAtTop());
		tableModel.fireTableDataChanged();
			
		DebugLog.log("columnCount=" + tableRowCount + " : model2.getColumnCount()=" + tableModel.getColumnCount());
		
		// Set the flag to re-size the columns.
		if(tableRowCount != tableModel.getColumnCount())
		{
			doCreateDefaultColumns = true;
			doColumnsAndRowsSizing = true;
		}

		// Refresh the view.
		refreshLayout();	
			
		// Restore old selection if rows not empty.
        if((savedRows != null) && (savedRows.length > 0))
        {
            // Deferred because refreshLayout queued RefreshTableTask first; the event queue then
            // runs refresh, restore selection, scroll, in that order.
            SwingUtilities.invokeLater(new RestoreSelectionTask(this));
        }
		// Scroll to the bottom row and column, if necessary.
		if(autoScroll == true)
		{
			SwingUtilities.invokeLater(new ScrollToEdgeTask(this));
		}
	}
	
	/**
	 * Add the topic to the topic list and return the topic color pointer.
	 *
	 * @param pubMessage the received message
	 * @return The topic color pointer.
	 */
	private int topicColorIndex(PublishMessage pubMessage)
	{
		String topicPropValue = null;
		int colorPtr = 0;
	    
		topicPropValue = pubMessage.getTopic();
		if (topicPropValue != null)
		{
			if (colorMap.get(topicPropValue) != null)
			{
				colorPtr = ((Integer)colorMap.get(topicPropValue)).intValue();
			} else
			{
				colorPtr = nextColor;
				colorMap.put(topicPropValue, Integer.valueOf(colorPtr));
				nextColor += 1;
				if (nextColor >= 15)
				{
					nextColor = 0;
				}
			}
		}
		DebugLog.log("---------------------------> colorPtr=" + colorPtr + " : topicPropValue=" + topicPropValue);
	    return colorPtr;
	    
	}
	
	public boolean isReadOnly()
	{
		return(readOnly);
	}
	
	public JTable getTable()
	{
		return(table);
	}
	
	public BrokerProfile getProfile()
	{
		return(profile);
	}
	
	public boolean isAutoScroll()
	{
		return(autoScroll);
	}

	public void setAutoScroll(boolean autoScroll)
	{
		this.autoScroll = autoScroll;
	}

	public void selectAll()
	{
		table.selectAll();
	}

	public void clearAllSelection()
	{
		table.clearSelection();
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
	}
	
	public String getTopicName()
	{
		return(topicName);
	}

	public int getSelectedRowCount()
	{
		return(table.getSelectedRowCount());
	}

	public ConnectionEntry getTopicInfo()
	{
		return(topicInfo);
	}

	/**
	 * Replaces rowMarkers with an array howMuch longer, filling new slots with rowMarker. With old
	 * [a, b], howMuch 1 and marker m, the result is [m, a, b] when new messages go on top, else
	 * [a, b, m]. Expects the old array to hold at least table.getRowCount() entries.
	 */
	private void increaseRowMarkers(int howMuch, int rowMarker)
	{
	    int oldRows = 0;
	    int[] tempRows = null;
		
	    DebugLog.log("increaseRowMarkerSize() increaseAmount=" + howMuch + " : markerFlag=" + rowMarker);
		// Remember the old row markers.
		tempRows = rowMarkers;
		rowMarkers = null;
		
		// Compute the new row count.
		oldRows = table.getRowCount();
		rowMarkers = new int[oldRows + howMuch];
			
		// Copy row markers.
		if (prefs.isNewMessageAtTop())
		{
			for(int i = howMuch, j = 0; i < (oldRows + howMuch); i++, j++)
			{
				rowMarkers[i] = tempRows[j];
			}
			for(int i = 0; i < howMuch; i++)
			{
				rowMarkers[i] = rowMarker;
			}
		}
		else
		{
			// Copy the old row markers into the new cache.
			for(int i = 0; i < oldRows; i++)
			{
				rowMarkers[i] = tempRows[i];
			}
			// Initialize the new rows with the marker.
			for(int i = oldRows; i < (oldRows + howMuch); i++)
			{
				rowMarkers[i] = rowMarker;
			}
		}

		// Reset the renderer.
		cellRenderer.setMarkers(rowMarkers);
			
		// Loop through the extra renderers, if any.
		if(extraRenderers != null)
		{
			for(int i = 0; i < extraRenderers.length; i++)
			{
				extraRenderers[i].setMarkers(rowMarkers);
			}
		}
	}
	
	/**
	 * Overwrites the marker of every existing row; the array length is unchanged.
	 */
	private void setRowMarkers(int rowMarker)
	{
	    int oldRows = 0;
		
		// Get the current row count.
		oldRows = table.getRowCount();
			
		// Set every existing row to the marker.
		for(int i = 0; i < oldRows; i++)
		{
			rowMarkers[i] = rowMarker;
		}

		// Reset the renderer.
		cellRenderer.setMarkers(rowMarkers);
			
		// Loop through the extra renderers, if any.
		if(extraRenderers != null)
		{
			for(int i = 0; i < extraRenderers.length; i++)
			{
				extraRenderers[i].setMarkers(rowMarkers);
			}
		}
	}
	   
	/**
	 * This method will resize the columns based on the UI settings.
     */
	private void sizeOutColumns() 
	{
		int fontWidth;
		int columnSize;
	    JLabel fontLabel = null;

	    DebugLog.log("sizeOutColumns() in : table.getColumnCount()=" + table.getColumnCount());
	    // Get the font width.
	    fontLabel = new JLabel();
	    fontLabel.setFont(new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name"), Font.PLAIN, Integer.valueOf(System.getProperty("Calvovia.Font.Fixed.Width.Size")).intValue()));
	    // Measuring one character is enough only because the table uses the fixed-width font.
	    fontWidth = TextWidthCalculator.getWidth("A", fontLabel);    
	    DebugLog.log("JTable font width=" + fontWidth);
	    
	    // Size out the columns based on font width and user preference.
        columnSize = prefs.getColumnSize();
        TableColumnModel columnModel = table.getColumnModel();

        int nbrCols = table.getColumnCount();
        for(int j = 0; j < nbrCols; j++) 
        {            
            TableColumn column = columnModel.getColumn(j);
            column.setPreferredWidth(columnSize * fontWidth + 5);
            column.setMaxWidth(columnSize * fontWidth + 5);
        }
			
	    DebugLog.log("sizeOutColumns() out");
	}
	
	/**
	 * This method will perform the doCreateDefaultColumns and doColumnsAndRowsSizing if set.
	 * It will also refresh the layout and repaint.
	 */
	private void refreshLayout() 
	{
        DebugLog.log("mainLine() in");
        
		// Refresh the table.
		SwingUtilities.invokeLater(new RefreshTableTask(this));
		DebugLog.log("mainLine() after fireTableDataChanged() : doCreateDefaultColumns=" + doCreateDefaultColumns);
		// Size out the table columns, if necessary.
		if(doCreateDefaultColumns)
		{
			// Rebuilding columns from the model discards column widths, which is why sizing comes
			// after it.
			table.createDefaultColumnsFromModel();
			DebugLog.log("mainLine() after createDefaultColumnsFromModel()");
		}
		doCreateDefaultColumns = false;

		if(doColumnsAndRowsSizing)
		{
			sizeOutColumns();
			DebugLog.log("mainLine() after sizeOutColumns()");
		}
		doColumnsAndRowsSizing = false;
		
		// Lets the row header pick up the new row count from its list model.
		rowHeader.revalidate();
		DebugLog.log("mainLine() after revalidate()");

		DefaultTableCellRenderer renderer = ((DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer());
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Mirror rendering for a RTL (right-to-left) language.
		if(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			// Applied to the whole panel on every refresh so newly created columns also get the
			// locale's orientation.
			applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		} else
		{
			applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
		scrollPane.repaint();

		validate();
        DebugLog.log("mainLine() out");

	}
	
	/**
	 * Shows the dialog for organizing the discovered topics.
	 */
	public void organizeTopics()
	{
		String[] topics = null;
	
		// Fetches every discovered topic for the profile's id using the "*" pattern.
		topics = database.getDiscoveredTopics(profile.id, "*");	
		
		organizeDialog = new TopicsDialog(bundle, frame, bundle.getString("menu.organizediscoveredtopics"));
		organizeDialog.setProfile(profile);
		organizeDialog.setTopics(topics, false);
		organizeDialog.setActionListener(new ApplyAction(this));
		organizeDialog.setVisible(true);
	}

	/**
	 * Sets up the table highlighting and opens the search dialog.
	 *
	 * @param resetPosition whether the stored position is reset
	 */
	public void find(boolean resetPosition)
	{
		table.clearSelection();
		selectionForeground = table.getSelectionForeground();
		selectionBackground = table.getSelectionBackground();

        table.setSelectionBackground(Color.yellow);
        table.setSelectionForeground(Color.black);

        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(true);
        
        if(resetPosition)
        {
        	findDialogX = 0;
        	findDialogY = 0;
        }
        
        findDialog = new FindDialog(frame, null);
	
		findDialog.setText(findText);
		findDialog.setPosition(new Dimension(findDialogX, findDialogY));
		findDialog.setFindListener(new FindNextAction(this));
		findDialog.setCloseListener(new ResetSelectionAction(this));
		findDialog.showDialog();
	}

	/**
	 * Scrolls the view so that the given cell is centred where possible.
	 */
	final void scrollToCell(int rowIndex, int vColIndex) {
	    JViewport viewport = scrollPane.getViewport();
	    Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);
	    Rectangle viewRect = viewport.getViewRect();
	    // Converts the cell rectangle to coordinates relative to the visible area.
	    rect.setLocation(rect.x-viewRect.x, rect.y-viewRect.y);
	    
	    // Shifts the target by half the spare space toward the near edge. With a 400 px view and a
	    // 20 px cell the offset is 190: a cell above the middle is shifted up 190, one below it
	    // down 190, which leaves the cell centred. Near the table's edges it scrolls only as far
	    // as it can.
	    int centerX = (viewRect.width-rect.width)/2;
	    int centerY = (viewRect.height-rect.height)/2;
	    if (rect.x < centerX) { centerX = -centerX; }
	    if (rect.y < centerY) { centerY = -centerY; }
	    rect.translate(centerX, centerY);
	    viewport.scrollRectToVisible(rect);
	    
	    repaint();
	}
	
	/**
	 * This method will compare the current selected message with a file.
	 */
	public void compareFile()
	{
	    int rowIndex = 0;
        
		int[] rows = table.getSelectedRows();
		// Get the message from the selected row into a string buffer.
		rowIndex = rows[0];		
        // Only the first selected row is compared.
        StringBuffer message = new StringBuffer(tableModel.getMessageText(rowIndex));
    	(new FileCompareAction(message)).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "CompareGetFile2"));
	}

	/**
	 * Logs commands that this panel does not handle.
	 * 
	 * @param ae The action event of interest.
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Panel commands are handled through actionListener; anything reaching here is just
		// logged.
		String cmd = ae.getActionCommand();
		
		DebugLog.log("MyJPanel - " + cmd + " - NOT defined!!!");
	}

	/**
	 * This method will display the backup messages dialog.
	 */
	public void backupTopic()
	{
	    backupDialog = new BackupDialog(profile.name, topicInfo.getName(), bundle, frame, bundle.getString("menu.backuptopic"));
	    backupDialog.setCompletionListener(new TransferSelectedAction(this));
	    backupDialog.setVisible(true);
	}

	/**
	 * This method will display a dialog box to select a file name.
	 */
	public void restoreTopic()
	{
        fileChooser = new DialogHelper(frame, new OpenDatabaseAction(this));
        fileChooser.setDirectory(new File(appSettings.getDataDirectory()));
        // Save mode, filtered to backup files.
        fileChooser.setOpenMode(false);
        fileChooser.setFileFilter(new BackupFileFilter(this));   
	}
	
	/**
	 * This method will display a delete confirm dialog box.
	 */
	public void confirmCut()
	{
		confirmDialog = new ConfirmDialog(
			frame,
			bundle.getString("popup.confirmdelete") + "\n" + bundle.getString("popup.noundofunction"),
            bundle.getString("popup.delete"),
            JOptionPane.YES_NO_OPTION,
            new CutMessageAction(this));
	}

	/**
	 * This method will copy the selected rows into the copy / paste buffer.
	 */
	public void copyMessages()
	{
	    int rowIndex = 0;
        // The capacity is only a starting size; the buffer still grows past it.
        StringBuffer messageArray = new StringBuffer(500000);
        ArrayList clipboardList = new ArrayList();
		
	    // Get currently selected rows
		int[] rows = table.getSelectedRows();
	
		// Two parallel copies go to the clipboard: the message objects in selection order, and
		// their texts joined with no separator, e.g. "ab" and "cd" give "abcd".
		for(int i = 0; i < rows.length; i++)
		{
			rowIndex = rows[i];
            clipboardList.add(tableModel.getMessage(rowIndex));
		}
		
		// Add the message data text to the string buffer.
		for(int i = 0; i < rows.length; i++)
		{
			// Get the message and add it to end of the array.
			rowIndex = rows[i];			
            messageArray.append(tableModel.getMessageText(rowIndex));
		}
		
        // Put the string buffer into the clipboard.
		((MainWindow)frame).copyToClipboard(clipboardList, messageArray.toString());
	}
	
	/**
	 * This method will paste contents of the copy / paste buffer into the topic.
	 */
	public void pasteMessages()
	{
		if(tableModel.getRowCount() > 0)
		{
			doCreateDefaultColumns = false;
		}
		else
		{
			doCreateDefaultColumns = true;
			doColumnsAndRowsSizing = true;
		}
		   
		ArrayList clipboardList = null;
		String clipboardText = null;
		
		// Get the contents of the clipboard for pasting.
		Object preferredObject = null;
		// If MainWindow reports isClipboardEmpty, the clipboard text is passed to handleTopic;
		// otherwise the stored message list goes to handleTopics.
		if(((MainWindow)frame).isClipboardEmpty())
		{
			clipboardText = ((MainWindow)frame).pasteFromClipboard();
			if(clipboardText != null)
			{
				MessageHandler th = null;
	    		
				if ((profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[1])
				|| (profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[2]))
				{
					th = new MqttPublisher(profile, bundle, frame);
				} else
				{
					th = new MqttNewTopicMessage(profile, bundle, frame);
				}
				
				if(th.handleTopic(topicInfo, clipboardText) == false)
				{
				}							
			}
		}
		else
		{
			clipboardList = ((MainWindow)frame).getClipboardList();
			MessageHandler th = null;
    		
			if ((profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[1])
			|| (profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[2]))
			{
				th = new MqttPublisher(profile, bundle, frame);
			} else
			{
				th = new MqttNewTopicMessage(profile, bundle, frame);
			}
			
			if(th.handleTopics(topicInfo, clipboardList) == false)
			{
			}
		}
		
		refreshLayout();
		preferredObject = null;
	}	

	/**
	 * Shows the properties dialog for the first selected message.
	 */
	public void editMessageProperties()
	{
		int rowIndex = 0;
		int[] rows = table.getSelectedRows();

		// Returns quietly when nothing is selected.
		if((rows == null) || (rows.length < 1))
		{
			return;
		}
		
		rowIndex = rows[0];
        
        // Invoke a dialog which will display the message properties.
        messageEditDialog = new MessageEditDialog(bundle, frame, null);
        messageEditDialog.setMessageData(tableModel.getMessage(rowIndex));
		messageEditDialog.setProfile(profile);
		messageEditDialog.setConnectionEntry(topicInfo);
        messageEditDialog.setCommandListener(new ExportAction(this));
        messageEditDialog.setVisible(true);

        messageEditDialog.populateViews();
	}	

	
	/**
	 * This method will edit the currently selected message in XML form.
	 */
	public void editMessageXml()
	{
	    int rowIndex = 0;

		int[] rows = table.getSelectedRows();
	
		// Get the formatted message into a string buffer.
		rowIndex = rows[0];
		
		// Kept in a field so the save listener, built with this panel, can reach the record being
		// edited.
		selectedRecord = tableModel.getMessageDetails(rowIndex);
		
        editDialog = new XmlEditorDialog(bundle, frame, null);
        editDialog.setXmlText(new StringBuffer(tableModel.getMessageText(rowIndex)));
        editDialog.showEditor();
		editDialog.setExportListener(new SaveAction(this));
        editDialog.setVisible(true);
	}
	
	/**
	 * This method will edit the currently selected message in hex form.
	 */
	public void editMessageHex()
	{
	    int rowIndex = 0;

		int[] rows = table.getSelectedRows();
	
		rowIndex = rows[0];
		
		// Kept in a field so the confirm-save listener, built with this panel, can reach the
		// record being edited.
		selectedRecord = tableModel.getMessageDetails(rowIndex);
		
        hexEditDialog = new HexEditDialog(frame, null, bundle);
        hexEditDialog.setData(tableModel.getMessageBytes(rowIndex));
        hexEditDialog.showHexData();
        hexEditDialog.setActionListener(new ConfirmSaveAction(this));
        hexEditDialog.setVisible(true);
	}

    /**
     * Shows the dialog for inserting messages into this topic.
     */
	public void insertMessage()
	{
		if(tableModel.getRowCount() > 0)
		{
			doCreateDefaultColumns = false;
		}
		else
		{
			doCreateDefaultColumns = true;
			doColumnsAndRowsSizing = true;
		}
		   
		insertDialog = new InsertMessageDialog(profile, bundle, frame, "");
		
		insertDialog.setTopic(topicInfo);
		insertDialog.setActionListener(new ExportViewAction(this));
		insertDialog.setVisible(true);
		insertDialog.showDialog();
		
		insertDialog.setHeader(new MessageRecord(profile.timeZoneId));
	}	

	/**
	 * Starts a background task for the selected messages.
	 */
	public void duplicateMessages()
	{
		int[] rows = table.getSelectedRows();
		int rowIndex = 0;
		ArrayList messageList = new ArrayList();
		
		// Messages are collected in selection order and handed to a background task, chosen by the
		// same MQTT version test as the loader.
		for(int i = 0; i < rows.length; i++) {
			rowIndex = rows[i];
	        messageList.add(tableModel.getMessage(rowIndex));
        }
		
		if ((profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[1])
		|| (profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[2]))
		{
	    	actionThread = new DuplicateMessagesTask(profile, topicInfo, messageList, bundle, frame);
	    	actionThread.addActionListener(new ClearDialogAction(this));
			actionThread.start();    		
		} else
		{
	    	actionThread = new com.calvovia.mmes.mqtt2.DuplicateMessagesTask(profile, topicInfo, messageList, bundle, frame);
			actionThread.addActionListener(new ClearDialogAction(this));
			actionThread.start();
		}
	}
	
	/**
	 * This method will display a delete messages confirm dialog box.
	 */
	public void confirmDeleteMessages()
	{
		confirmDialog = new ConfirmDialog(
			frame,
			bundle.getString("popup.confirmdelete") + "\n" + bundle.getString("popup.noundofunction"),
            bundle.getString("popup.delete"),
            JOptionPane.YES_NO_OPTION,
            new DeleteMessageAction(this));
	}
	
    /**
     * Shows the topic dialog, prefilled with the pending topic if one is set.
     */
	public void forwardMessages()
	{
		forwardDialog = new ForwardMessageDialog(bundle, frame, null);
    	forwardDialog.setProfile(profile);

		// Prefills the topic only when pendingTopic is set and not empty.
		if((pendingTopic != null) && (!(("").equals(pendingTopic))))
		{
			forwardDialog.setTopicName(pendingTopic);
		}
    	forwardDialog.setListener(new SubmitDialogAction(this));
    	forwardDialog.setVisible(true);		
	}
	
    /**
     * Stores the text of the first selected message and starts the worker thread for it.
     */
	public void printMessage()
	{
		// Get the message from the selected row.
		int[] rows = table.getSelectedRows();
		int rowIndex = rows[0];		
        // Stored before the thread starts so MessageSendThread can read it from this panel.
        selectedMessage = tableModel.getMessageText(rowIndex);

		new MessageSendThread(this).start();
	}
	
	/**
	 * Shows the report dialog for this topic.
	 */
	public void createReport()
	{
		reportDialog = new ReportExportDialog(profile.name, topicInfo.getName(), bundle, frame, null);
		reportDialog.setActionListener(new RunSelectedAction(this));
		reportDialog.setVisible(true);
	}
	
    /**
     * This method will display a dialog box to select files to import.
     */
	public void importMessages()
	{
		if(tableModel.getRowCount() > 0)
		{
			doCreateDefaultColumns = false;
		}
		else
		{
			doCreateDefaultColumns = true;
			doColumnsAndRowsSizing = true;
		}
		   
		fileChooser = new DialogHelper(frame, new ImportFileAction(this));
		fileChooser.setDirectory(new File(appSettings.getDataDirectory()));
		// Open mode, for choosing the files to import.
		fileChooser.setOpenMode(true);
	}

    /**
     * Shows the message dialog.
     */
	public void exportMessages()
	{
		exportMessageDialog = new ExportMessageDialog(bundle, frame, null);
		exportMessageDialog.setCompletionListener(new SaveSelectedAction(this));
		exportMessageDialog.setVisible(true);		
	}

}
