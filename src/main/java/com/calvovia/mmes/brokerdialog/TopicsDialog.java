/*
 * Shows a sorted, single-column table of topic strings and lets the user delete the selected rows,
 * keeping every deleted topic in a list that callers read through getDeletedTopics. The dialog is
 * not modal, but it disables its owner while open and re-enables it in hideDialog. A caller builds
 * it, sets the profile, then passes the topics and shows it. Closing through the button or the
 * keyboard calls the okListener before hiding, while the window's close box only hides it.
 * componentResized keeps the window at or above a fixed minimum size.
 */
package com.calvovia.mmes.brokerdialog;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import com.calvovia.common.gui.components.IconButton;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.table.ReorderableRowTableModel;

public class TopicsDialog extends JDialog
                              implements ActionListener,
                                         ComponentListener
{
    /**
     * The minimum width and height serve both as the starting size in initialize and as the lower
     * bound enforced in componentResized.
     */
    private static final int  MIN_WIDTH = 750;
    private static final int  MIN_HEIGHT = 600;
    private ActionListener    okListener;
    private JTable            topicTable;
    private ReorderableRowTableModel tableModel;
	private JButton           deleteButton;
	/**
	 * Package-private so that TopicsDialogKeyListener can tell when Enter was typed while the
	 * close button had focus.
	 */
	JButton                   closeButton;
	private BrokerProfile     profile = null;
	private String            title = "";
	private ResourceBundle    bundle = null;
	/**
	 * Grows with each delete and is not cleared anywhere in this class, so it holds every topic
	 * removed since the dialog was built.
	 */
	private ArrayList         deletedTopics = new ArrayList();
	
	/**
	 * Construct a <code>TopicsDialog</code> with specified <code>ResourceBundle</code> and title.
	 */
	public TopicsDialog(ResourceBundle _bundle, JDialog parent, String _title) 
	{
		// The false flag makes the dialog non-modal; initialize imitates modality by disabling the
		// owner.
		super(parent, _title, false);
		
		bundle = _bundle;	
		title = _title;
		// A null title falls back to the bundled default, and any other value is used as given.
		if (_title == null)
		{
			title = bundle.getString("dialog.topicsdiscovered");			
		}
		setTitle(title);
						
		// initialize runs first so that setLocationRelativeTo centers a window that is already
		// sized to 750x600.
		initialize();
		
		if (parent != null)
		{
			setLocationRelativeTo(parent);
		}
	}
		
	/**
	 * Construct a <code>TopicsDialog</code> with specified <code>ResourceBundle</code> and title.
	 */
	public TopicsDialog(ResourceBundle _bundle, JFrame parent, String _title) 
	{
		super(parent, _title, false);
		
		bundle = _bundle;	
		title = _title;
		if (_title == null)
		{
			title = bundle.getString("dialog.topicsdiscovered");			
		}		
		setTitle(title);
				
		initialize();
								
		if (parent != null)
		{
			setLocationRelativeTo(parent);
		}
	}
		
	/**
	 * Initialize all the controls on this dialog.
	 */
	private void initialize() 
	{
		// Registering itself as a component listener is what lets componentResized enforce the
		// minimum size.
		addComponentListener(this);
		setSize(MIN_WIDTH, MIN_HEIGHT);
		getContentPane().setLayout(new GridBagLayout());
		
		addWindowListener(new DialogWindowListener(this));
		
		// This only orients components that already exist, which is why buildView applies the
		// orientation again after adding its own.
		if(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else 
		{
			applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}		
        
		if (getOwner() != null)
		{
			// The owner stays disabled until hideDialog re-enables it.
			getOwner().setEnabled(false);
		}
	}

	/**
	 * Set the topics to use in this dialog.
	 */
	public void setTopics(String[] _topics)
	{
    	// Call setProfile first, because buildView reads profile.name. Each call adds a fresh set of
    	// components to the content pane.
    	buildView(_topics);		
	}

	/**
	 * Set the BrokerProfile that this dialog will operate on.
	 */
	public void setProfile(BrokerProfile _profile)
	{
		profile = _profile;
	}
	
	/**
	 * Set the <code>ActionListener</code> to call when the dialog has finished.
	 */
	public void setOkListener(ActionListener _listener)
	{
		okListener = _listener;
	}

	/*
	 * Return the deleted topics.
	 */
	public String[] getDeletedTopics()
	{
		// The topics are copied into a String array in deletion order, and an empty list gives a
		// zero-length array.
		String[] topics = new String[deletedTopics.size()];
		for (int i=0; i < deletedTopics.size(); i++)
		{
			topics[i] = (String)deletedTopics.get(i);					
		}
		return topics;
	}
		
	/**
	 * Add the specified <code>Component</code> into the <code>GridBagLayout</code>.
	 */
	private void addToContent(Component comp, GridBagConstraints c, int x, int y, int w, int h)
	{
		// The constraints object is changed in place, so any field not set here carries over from
		// the caller's earlier use.
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = w;
		c.gridheight = h;
		getContentPane().add(comp, c);
	}

    /**
     * Add a <code>Component</code> to a <code>JPanel</code>.
     */
    private void addToPanel(JPanel panel, Component comp, GridBagConstraints c, int x, int y, int gw, int gh) 
    {
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = gw;
        c.gridheight = gh;
        panel.add(comp, c);
    } 	
	
    /**
     * Build the view.
     */    
    @SuppressWarnings("unused")
    private void buildView(String[] _topics)
    {        	    	
    	GridBagConstraints gbc = new GridBagConstraints();
    	// profile.name throws a NullPointerException if no profile has been set yet.
    	setTitle(title + " - " + profile.name);
    	    	
		// Both buttons get the width of the wider label plus 55, but never less than 110 and
		// always 25 high. For example, labels measuring 40 and 60 give 115, while labels measuring
		// 30 and 45 give 100, which is raised to 110.
		int w1 = TextWidthCalculator.getTextWidth(bundle.getString("button.delete"), new JButton());
		int w2 = TextWidthCalculator.getTextWidth(bundle.getString("button.close"), new JButton());
		
		int max_w = w1;
		
		if (w2 > w1)
		{
			max_w = w2;
		}
		
		max_w = 55 + max_w;
		if (max_w < 110)
		{
			max_w = 110;
		}
		Dimension btnsize = new Dimension(max_w, 25);
    	
    	gbc.anchor = GridBagConstraints.CENTER;
    	gbc.weightx = 0.0;
    	gbc.weighty = 0.0;
    	gbc.fill = GridBagConstraints.NONE;

    	JPanel topicsPanel = new JPanel(new GridBagLayout());
         
    	// This creates new topicTable and tableModel objects, so it has to run before the table is
    	// wrapped in a scroll pane below.
    	populateTable(_topics);
    	
        // Add the table
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(0, 0, 0, 0);
        // The large gridheight lets the table span every row the command panel uses, so the table
        // fills the full height.
        addToPanel(topicsPanel, new JScrollPane(topicTable), c, 0, 0, 1, 400);

        JPanel cmdPanel = new JPanel(new GridBagLayout());
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        // Rows 2 to 4 of the command panel are empty and take no height, so the top insets alone
        // set how far down the delete button sits and how far the close button sits below it.
        c.insets = new Insets(110, 10, 0, 10);
        
        deleteButton = new IconButton(bundle.getString("button.delete"), this,
        		   				      "images/16/dialog-cancel-4.png",
        		   				      btnsize,
		                              true,
							          "DeleteRow");        
        addToPanel(cmdPanel, deleteButton, c, 0, 1, 1, 1);

        // Because c is reused, this EAST anchor also applies when the command panel is added at
        // gridx 4 below, although the insets are reset to zero first.
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(25, 10, 0, 10);
        closeButton = new IconButton(bundle.getString("button.close"), this,
        		   				     "images/16/document-close-3.png",
        		   				     btnsize,
        		                     true,
    							     "CloseCmd");         
        addToPanel(cmdPanel, closeButton, c, 0, 5, 1, 1);
        
        c.insets = new Insets(0, 0, 0, 0);
        addToPanel(topicsPanel, cmdPanel, c, 4, 0, 1, 3);
        
        // Add topics panel to the dialog
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(10, 5, 5, 0);
        addToContent(topicsPanel, c, 0, 0, 3, 10);

        TopicsDialogKeyListener keyListener = new TopicsDialogKeyListener(this);
        
        // Attach key listeners        
        this.addKeyListener(keyListener);
        deleteButton.addKeyListener(keyListener);
        closeButton.addKeyListener(keyListener);
        topicTable.addKeyListener(keyListener); 

        // The first row is preselected only when rows exist, and the delete button is enabled only
        // in that case.
        if (topicTable.getRowCount() >= 1)
        {
        	topicTable.changeSelection(0, 0, false, false);
        	deleteButton.setEnabled(true);
        }
        else
        {
        	deleteButton.setEnabled(false);
        }        	
		
		// set the component orientation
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
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent _evt) 
    {    	
    	Object source = _evt.getSource();
    	
		// The source is matched by identity, and events from any other source are ignored.
		if (source == deleteButton)
		{
			deleteSelectedRows();		
		}
		else if (source == closeButton)
		{
			notifyAndClose();
		}
   }
    
	/**
	 * Populate topicTable with data.
	 */    
    private void populateTable(String[] _topics)
    {
    	// The strings are copied into a list before sorting, so the caller's array keeps its
    	// order. A null array, or a null element during sorting, throws a NullPointerException.
    	List topics = new ArrayList();
    	for (int i=0; i < _topics.length; i++)
    	{
    		topics.add(_topics[i]);
    	}
    	
    	Collections.sort(topics);
    	
    	Object[][] rowData = new Object[topics.size()][1];
        for (int i=0; i < topics.size(); i++)
        {
        	rowData[i][0] = topics.get(i);
        }
    	
       String[] colNames = new String[] { bundle.getString("dialog.topicstring") };
       
       tableModel = new ReorderableRowTableModel(colNames, rowData);
       topicTable = new JTable(tableModel);
       // The font name and size come from system properties, and a missing size property makes
       // Integer.valueOf throw a NumberFormatException.
       topicTable.setFont(new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name"), 
		 				   Font.PLAIN, 
						   Integer.valueOf(System.getProperty("Calvovia.Font.Fixed.Width.Size")).intValue()));
	   topicTable.setSelectionBackground(AppConstants.COLOR_DARK_GREEN);
	   topicTable.addMouseListener(new TableMouseListener(this));
	   
	   alignTableCells(topicTable);       
    }

	/**
	 * Align the JTable's cells.
	 */    
	private void alignTableCells(JTable _table)
	{			    
	    // The single column is aligned to the reading direction of the default locale, and so is
	    // the shared header renderer.
	    DefaultTableCellRenderer alignTopRenderer = new AlignedCellRenderer(this);
	    
	    if(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
	    {
	      alignTopRenderer.setHorizontalAlignment(SwingConstants.LEFT);	   	      
	      ((DefaultTableCellRenderer)_table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
	    }
	    else 
	    {
	    	alignTopRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		    ((DefaultTableCellRenderer)_table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
	    }            	    
	    _table.getColumnModel().getColumn(0).setCellRenderer(alignTopRenderer);		
	}
	
   /**
    * Deletes the selected row(s) from the tableModel.
    */    
	private void deleteSelectedRows()
	{
		// -1 means no row is selected, so the user only gets an information message.
		if (topicTable.getSelectedRow() == -1)
		{
			new MessageDialog(this, 
				              bundle.getString("popup.selectitem"), 
				              bundle.getString("popup.warning"), 
				              JOptionPane.INFORMATION_MESSAGE, 
				              null);
		}
		else
		{
			int lastRowDeleted = 0;
			int[] rows = topicTable.getSelectedRows();
			// Rows are removed from the highest index downward so that the lower indices still to
			// be removed stay valid. For example, with rows {2, 5} selected, row 5 goes first and
			// then row 2, which leaves lastRowDeleted at 2.
			for (int i = rows.length - 1; i >= 0; --i)
			{
				lastRowDeleted = rows[i];
								
				this.deletedTopics.add((String)tableModel.getValueAt(rows[i], 0));
				tableModel.removeRow(rows[i]);
			} 
			// This makes the table re-read the model once, after all the removals.
			tableModel.fireTableDataChanged();

			int rowCount = topicTable.getRowCount();
			if (rowCount >= 1)
			{
				// The selection moves to the row just above the lowest deleted row, so deleting
				// rows {2, 5} selects row 1, and deleting row 0 selects the new row 0.
				int selectedRow = lastRowDeleted - 1;
				if (selectedRow < 0)
				{
					selectedRow = 0;
				}
				topicTable.changeSelection(selectedRow, 0, false, false);  
			}
			// Once the table is empty, deleting is turned off.
			if (rowCount < 1)
			{
				deleteButton.setEnabled(false);
			}
		}		
	}
	
	/**
	 * Notify the caller and close the <code>TopicsDialog</code>.
	 */
	final void notifyAndClose() 
	{
		if (okListener != null) 
		{
			// The listener gets this dialog as the event source and can read the result from
			// getDeletedTopics.
			okListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "CompletedDeletedRetainedMsgs"));
		}
		hideDialog();
	}

	/**
	 * Hide the <code>TopicsDialog</code>.
	 */
	final void hideDialog() 
	{
		// The owner is re-enabled before the dialog hides. DialogWindowListener also uses this
		// method, which is why the close box hides the dialog without notifying the okListener.
		if (getOwner() != null)
		{
			getOwner().setEnabled(true);
		}
		setVisible(false);
	}

	// ComponentListener
	
    /**
     * Invoked when the component has been made visible.
     */
    @Override
    public void componentShown(ComponentEvent e)
    {
    }
    
    /**
     * Invoked when the component has been made invisible.
     */
    @Override
    public void componentHidden(ComponentEvent e) 
    {
    }
    
    /**
     * Invoked when the component's size changes.
     */
    @Override
    public void componentResized(ComponentEvent e)
    {
    	// Each dimension is clamped on its own. For example, dragging to 700x650 resets the window
    	// to 750x650. The setSize call fires another resize event, but nothing changes on that
    	// pass, so the calls stop.
    	int w = this.getWidth();
    	int h = this.getHeight();
    	
    	boolean resized = false;
    	
    	if (w < MIN_WIDTH)
    	{
    		resized = true;
    		w = MIN_WIDTH;
    	}   
    	if (h < MIN_HEIGHT)
    	{
    		resized = true;
    		h = MIN_HEIGHT;
    	}   
    	if (resized)
    	{
    		setSize(w, h);    		
    	}
    }
    
    /**
     * Invoked when the component's position changes.
     */
    @Override
    public void componentMoved(ComponentEvent e) 
    {
    }
}
