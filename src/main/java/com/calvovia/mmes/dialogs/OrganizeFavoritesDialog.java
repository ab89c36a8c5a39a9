/*
 * Shows the stored favorites from a BrokerDatabase in a three-column table (topic icon,
 * ConnectionEntry, broker name) and lets the user open, delete and reorder them. Deletes and moves
 * only change the ReorderableTableModel, set dirty and enable Save; saveChanges writes the rows
 * back in table order through replaceFavorites. Opening records the selected row in selectedName
 * and selectedEntry, notifies openListener, then closes. requestClose asks through a ConfirmDialog
 * while edits are unsaved, and finishClose notifies savedListener if a save happened, then
 * re-enables the owner that initComponents disabled.
 */
package com.calvovia.mmes.dialogs;

import com.calvovia.AppResources;
import com.calvovia.common.gui.components.IconButton;
import com.calvovia.common.gui.dialog.ConfirmDialog;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.table.ReorderableTableModel;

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
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Buttons report to actionPerformed, which picks the action by comparing the event source, and the
 * dialog listens to its own resizes to keep a minimum size.
 */
public class OrganizeFavoritesDialog extends JDialog implements ActionListener, ComponentListener
{
    /**
     * These also act as the minimum size: componentResized grows the dialog back to at least
     * DEFAULT_WIDTH + extraWidth by DEFAULT_HEIGHT.
     */
    private static final int DEFAULT_WIDTH = 725;
    private static final int DEFAULT_HEIGHT = 600;

    private ActionListener  selectionListener;
    /**
     * Package-private so FavoritesMouseListener can fire it on a double click, the same way
     * openSelected does.
     */
    ActionListener openListener;
    private ActionListener  savedListener;
    
    /**
     * Holds the pending unsaved-changes prompt; SaveChangesAction reads its result from here and
     * then sets it back to null.
     */
    ConfirmDialog confirmDialog;
    /**
     * FavoritesMouseListener reads its rows and selection directly.
     */
    JTable table;

    private ReorderableTableModel tableModel;

	private JScrollPane scrollPane;
	private GridBagConstraints constraints;

    private JButton openButton;
    private JButton deleteButton;
    private JButton saveButton;
    JButton closeButton;
    private JButton moveUpButton;
    private JButton moveDownButton;
    
	private BrokerDatabase database = null;
    /**
     * Filled only when a row is opened, by openSelected or by a double click, and null otherwise;
     * the public getters expose them after the dialog hides.
     */
    String selectedName;
    ConnectionEntry selectedEntry;
    /**
     * Set by any delete or move and cleared only by saveChanges; requestClose uses it to decide
     * whether to ask before closing.
     */
    private boolean dirty = false;
    /**
     * Becomes true on the first save and is never reset, so finishClose notifies savedListener
     * even when later edits are then discarded.
     */
    private boolean saved = false;

    /**
     * 100 when AppSettings asks for large dialogs, else 0; added to the width both at startup and
     * in the minimum-size check.
     */
    private int extraWidth = 0;
    private ResourceBundle messages = null;

    public OrganizeFavoritesDialog(BrokerDatabase param_database,
    							   ResourceBundle    param_messages,
    							   JDialog           dialog, 
    							   String 		     title)
    {
    	// The dialog is modeless; initComponents disables the owner instead, and hideDialog
    	// enables it again.
    	super(dialog, title, false);
    
    	database = param_database;
    	messages = param_messages;

        // Must run after database and messages are set, since createTable reads the favorites and
        // every label comes from the bundle.
        initComponents();

        // A null title is replaced by the localized default; a non-null one was already passed to
        // the superclass.
        if (title == null)
        	setTitle(messages.getString("dialog.organizefavoritestitle"));
        
        if (dialog != null)
        	setLocationRelativeTo(dialog);  
    }

    public OrganizeFavoritesDialog(BrokerDatabase param_database,
									ResourceBundle    param_messages,
			                        JFrame            frame,
			                        String            title)
    {
        // Same as the JDialog-owner constructor, with a frame as owner.
        super(frame, title, false);

    	database = param_database;
    	messages = param_messages;

        initComponents();

        if (title == null)
        	setTitle(messages.getString("dialog.organizefavoritestitle"));
        
        if (frame != null)
        	setLocationRelativeTo(frame);
    }

    private void initComponents()
    {
        addComponentListener(this);

        AppSettings appSettings = new AppSettings(MMES.class);
        if (appSettings.useLargeDialogSize())
        {
            extraWidth = 100;
        }
        this.setSize(DEFAULT_WIDTH + extraWidth, DEFAULT_HEIGHT);
        constraints = new GridBagConstraints();
        getContentPane().setLayout(new GridBagLayout());

        // All six buttons share one size, wide enough for the longest localized label among them.
        int maxWidth = 0;
        int tmpWidth;
        // find the widest button label
        String buttonText;
        buttonText = messages.getString("button.open");
        maxWidth = TextWidthCalculator.textWidth(buttonText, new JButton());

        buttonText = messages.getString("button.delete");
        tmpWidth = TextWidthCalculator.textWidth(buttonText, new JButton());
        if (tmpWidth > maxWidth)
            maxWidth = tmpWidth;

        buttonText = messages.getString("button.save");
        tmpWidth = TextWidthCalculator.textWidth(buttonText, new JButton());
        if (tmpWidth > maxWidth)
            maxWidth = tmpWidth;

        buttonText = messages.getString("button.moveup");
        tmpWidth = TextWidthCalculator.textWidth(buttonText, new JButton());
        if (tmpWidth > maxWidth)
            maxWidth = tmpWidth;

        buttonText = messages.getString("button.movedown");
        tmpWidth = TextWidthCalculator.textWidth(buttonText, new JButton());
        if (tmpWidth > maxWidth)
            maxWidth = tmpWidth;

        buttonText = messages.getString("button.close");
        tmpWidth = TextWidthCalculator.textWidth(buttonText, new JButton());
        if (tmpWidth > maxWidth)
            maxWidth = tmpWidth;

        // 55 pixels are added and the result kept at 110 or more: a widest label of 40 gives 95,
        // raised to 110, while 80 gives 135.
        maxWidth = maxWidth + 55;
        if (maxWidth < 110)
            maxWidth = 110;

        Dimension buttonSize = new Dimension(maxWidth, 25);
        constraints.anchor  = GridBagConstraints.CENTER;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill    = GridBagConstraints.NONE;

        JPanel mainPanel = new JPanel(new GridBagLayout());

        // createTable must come first: configureColumns and the scroll pane below both use the
        // table it builds.
        createTable();
        configureColumns();

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(0, 0, 0, 0);
        scrollPane = new JScrollPane(table);
        // The scroll pane gets all spare space in the main panel because fill is BOTH with weights
        // of 1.
        addToPanel(mainPanel, scrollPane, constraints, 0, 0, 1, 400);
        
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        constraints.anchor  = GridBagConstraints.CENTER;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        // Top insets group the buttons: 80 pixels above Open, 25 before each new group (move
        // buttons, Save) and 5 between buttons in a group.
        constraints.insets = new Insets(80, 10, 0, 10);
        openButton = new IconButton(messages.getString("button.open"), this, "images/16/opentopic.png", buttonSize, true, "OpenFile");
        // The same constraints object is reused for every button; GridBagLayout copies the
        // constraints on add, so later inset changes leave buttons already added untouched.
        addToPanel(buttonPanel, openButton, constraints, 0, 0, 1, 1);
        constraints.insets = new Insets(5, 10, 0, 10);
        deleteButton = new IconButton(messages.getString("button.delete"), this, "images/16/dialog-cancel-4.png", buttonSize, true, "Delete");
        addToPanel(buttonPanel, deleteButton, constraints, 0, 1, 1, 1);
        constraints.insets = new Insets(25, 10, 0, 10);
        moveUpButton = new IconButton(messages.getString("button.moveup"), this, "images/16/up_arrow.gif", buttonSize, false, "MoveUp");
        addToPanel(buttonPanel, moveUpButton, constraints, 0, 2, 1, 1);
        constraints.insets = new Insets(5, 10, 0, 10);
        moveDownButton = new IconButton(messages.getString("button.movedown"), this, "images/16/down_arrow.gif", buttonSize, false, "MoveDown");
        addToPanel(buttonPanel, moveDownButton, constraints, 0, 3, 1, 1);
        constraints.insets = new Insets(25, 10, 0, 10);
        saveButton = new IconButton(messages.getString("button.save"), this, "images/16/media-floppy-3.5-2.png", buttonSize, false, "SaveFile");
        addToPanel(buttonPanel, saveButton, constraints, 0, 4, 1, 1);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(5, 10, 0, 10);
        closeButton = new IconButton(messages.getString("button.close"), this, "images/16/document-close-3.png", buttonSize, true, "Cancel");
        addToPanel(buttonPanel, closeButton, constraints, 0, 5, 1, 1);
        constraints.insets = new Insets(0, 0, 0, 0);
        // The button panel sits in column 4 of the main panel, right of the table, with no fill so
        // its buttons keep their fixed size.
        addToPanel(mainPanel, buttonPanel, constraints, 4, 0, 1, 3);
        
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(10, 5, 5, 0);
        addToContent(mainPanel, constraints, 0, 0, 3, 10);
        
        // One key listener goes on the dialog, every button and the table, so Escape reaches
        // requestClose wherever the focus is.
        FavoritesKeyListener keyListener = new FavoritesKeyListener(this);
        addKeyListener(keyListener);
        openButton.addKeyListener(keyListener);
        deleteButton.addKeyListener(keyListener);
        moveUpButton.addKeyListener(keyListener);
        moveDownButton.addKeyListener(keyListener);
        saveButton.addKeyListener(keyListener);
        closeButton.addKeyListener(keyListener);
        table.addKeyListener(keyListener);
        // Closing from the window system calls finishClose directly, so unlike Escape or Close it
        // skips the unsaved-changes prompt.
        addWindowListener(new FavoritesWindowListener(this));
        // The first row is selected so Open and Delete have a target; with no favorites both start
        // disabled.
        if (table.getRowCount() >= 1)
        {
            table.changeSelection(0, 0, false, false);
        }
        else
        {
            openButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
        // Runs after the initial selection because the move buttons' enabled state depends on the
        // selected row.
        updateMoveButtons();
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
            applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else
        {
            applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
        
        // The owner stays disabled until hideDialog enables it again.
        if (getOwner() != null)
            getOwner().setEnabled(false);
    }

    public void setSelectionListener(ActionListener param_selectionListener)
    {
        selectionListener = param_selectionListener;
    }

    public void setOpenListener(ActionListener actionListener)
    {
        openListener = actionListener;
    }

    public void setSavedListener(ActionListener actionListener)
    {
        savedListener = actionListener;
    }

    /**
     * Sets the grid cell and span on the shared constraints and adds the component to the content
     * pane; all other constraint fields keep whatever the caller last set.
     */
    private void addToContent(final Component   component,
            				  final GridBagConstraints constraints,
        					  final int                gx,
        					  final int                gy,
        					  final int                gwidth,
        					  final int                gheight)
	{
		constraints.gridx = gx;
        constraints.gridy = gy;
        constraints.gridwidth = gwidth;
        constraints.gridheight = gheight;
        getContentPane().add(component, constraints);
	}

    /**
     * Same as addToContent, but adds to the given panel.
     */
    private void addToPanel(final JPanel     panel,
							final Component   component,
							final GridBagConstraints constraints,
							final int                gx,
							final int                gy,
							final int                gwidth,
							final int                gheight)
	{
		constraints.gridx      = gx;
		constraints.gridy      = gy;
		constraints.gridwidth  = gwidth;
		constraints.gridheight = gheight;
		panel.add(component, constraints);
	}

    /**
     * Column 0 holds the icon and is fixed at 25 pixels; column 2, the broker name, is as wide as
     * its header text plus 16 but never under 200.
     */
    private void configureColumns()
    {
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn      column      = null;

        column = columnModel.getColumn(0);
        column.setPreferredWidth(25);
        column.setMaxWidth(25);

        column = columnModel.getColumn(2);
        // A header 150 pixels wide gives 166, so 200 is used; 230 gives 246. Preferred and maximum
        // are equal, so column 1 takes the remaining width.
        final int width = TextWidthCalculator.textWidth(table.getModel().getColumnName(2), table.getTableHeader()) + 16;
        column.setPreferredWidth(width > 200 ? width : 200);
        column.setMaxWidth(width > 200 ? width : 200);
    }


    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();

        if (src == openButton)
        {
            openSelected();
        }
        else
        if (src == deleteButton)
        {
            deleteSelected();
        }
        else
        if (src == saveButton)
        {
            saveChanges();
        }
        else
        if (src == moveUpButton)
        {
        	DebugLog.log("table.getSelectedRow()=" + table.getSelectedRow());
            final int row = table.getSelectedRow();
            // Row 0 cannot move up and -1 means nothing is selected; in both cases only the
            // buttons are refreshed.
            if (row > 0)
            {
                tableModel.moveUp(row);
                // A full data-changed event makes JTable clear its selection, so the moved row is
                // selected again at its new index; for example, row 3 becomes row 2.
                tableModel.fireTableDataChanged();
                table.changeSelection(row - 1, 0, false, false);
                dirty = true;
                saveButton.setEnabled(true);
            }

            updateMoveButtons();
        }
        else
        if (src == moveDownButton)
        {
        	DebugLog.log("table.getSelectedRow()=" + table.getSelectedRow());
            final int row = table.getSelectedRow();
            // The last row cannot move down, and -1 (no selection) fails the first test.
            if (row >= 0 && row < (table.getRowCount() - 1))
            {
                tableModel.moveDown(row);
                tableModel.fireTableDataChanged();
                table.changeSelection(row + 1, 0, false, false);
                dirty = true;
                saveButton.setEnabled(true);
            }

            updateMoveButtons();
        }
        else
        if (src == closeButton)
        {
            requestClose();
        }
    }

    private void createTable()
    {
        final Object[][] entries;

        // Each favorite becomes one row: the topic icon, the ConnectionEntry object itself and its
        // broker name; saveChanges and the open paths read column 1 back as a ConnectionEntry.
        ConnectionEntry[] favorites = database.getFavorites();
        entries = new Object[favorites.length][3];
        Object entry;
        ConnectionEntry connEntry;
        for (int i = 0; i < favorites.length; i ++)
        {
        	URL url = AppResources.class.getResource("images/16/topic.png");
            entry = new ImageIcon(url);
            entries[i][0] = entry;

            entry = favorites[i];
            entries[i][1] = entry;

            connEntry = favorites[i];
            entries[i][2] = connEntry.getBrokerName();
        }

        // The icon column has an empty title; the other two come from the message bundle.
        String[] titles = { "", messages.getString("dialog.objectname"), messages.getString("dialog.brokerprofiletitle") };
        tableModel = new ReorderableTableModel(titles, entries);
        table = new JTable(tableModel);
        
        // Integer.valueOf throws NumberFormatException when the size property is unset or not a
        // number, so both font properties must be set before the dialog is built.
        Font gpFont = new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name"), 
        		               Font.PLAIN, 
        		               Integer.valueOf(System.getProperty("Calvovia.Font.Fixed.Width.Size")));

		table.setFont(gpFont); // font name and size come from system properties
		
        // Single selection keeps getSelectedRow meaningful for open, delete and the move buttons,
        // which all act on one row.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setSelectionBackground(AppConstants.COLOR_DARK_GREEN);

        table.addMouseListener(new FavoritesMouseListener(this));

        configureRenderers(table);
    }

    /**
     * Enables the move buttons from the selection. With 5 rows, row 0 allows only down, row 4 only
     * up, and rows 1 to 3 both; under 2 rows both are off. With no selection and at least 2 rows
     * both stay enabled, and the move handlers then do nothing.
     */
    final void updateMoveButtons()
    {
        if (table.getRowCount() < 2)
        {
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
        }
        else
        if (table.getSelectedRow() == 0)
        {
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(true);
        }
        else
        if ((table.getSelectedRow() + 1) == table.getRowCount() )
        {
            moveUpButton.setEnabled(true);
            moveDownButton.setEnabled(false);
        }
        else
        {
            moveUpButton.setEnabled(true);
            moveDownButton.setEnabled(true);
        }
    }

    /**
     * Both text columns share one renderer aligned to the reading direction of the default locale,
     * and the header renderer gets the same alignment; column 0 keeps the table's default
     * renderer.
     */
    private void configureRenderers(final JTable table)
    {
        final DefaultTableCellRenderer renderer = new FavoritesCellRenderer(this);

        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
            renderer.setHorizontalAlignment(SwingConstants.LEFT);
            ((DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
        }
        else
        {
            renderer.setHorizontalAlignment(SwingConstants.RIGHT);
            ((DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
        }

        final TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(1).setCellRenderer(renderer);
        columnModel.getColumn(2).setCellRenderer(renderer);
    }

    /**
     * Without a selection, shows an information message and the dialog stays open; otherwise
     * records the row and closes like a double click.
     */
    private void openSelected()
    {
        if (table.getSelectedRow() == -1)
        {
            new MessageDialog(this,
                              messages.getString("popup.selectitem"),
                              messages.getString("popup.warning"),
                              JOptionPane.INFORMATION_MESSAGE,
                              null);
        }
        else
        {
            // selectedName holds the broker name column, not the entry's name.
            selectedName = (String)table.getValueAt(table.getSelectedRow(), 2);
            selectedEntry = (ConnectionEntry)table.getValueAt(table.getSelectedRow(), 1);

            // The listener runs before requestClose, while selectedEntry is already set; if edits
            // are unsaved, the save prompt comes afterwards.
            if (openListener != null)
            {
                openListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OrganizeFavoritesDialog"));
            }

            requestClose();
        }
    }

    /**
     * Removes the row only from the table model; the database is untouched until saveChanges.
     */
    private void deleteSelected()
    {
        if (table.getSelectedRow() == -1)
        {
            new MessageDialog(this,
                              messages.getString("popup.selectitem"),
                              messages.getString("popup.warning"),
                              JOptionPane.INFORMATION_MESSAGE,
                              null);
        }
        else
        {
            int selRow = table.getSelectedRow();
            tableModel.removeRow(selRow);
            tableModel.fireTableDataChanged();

            // After the removal the selection moves to the row above, or to row 0: deleting row 2
            // of 3 selects row 1, and deleting row 0 of 3 selects the new row 0.
            final int rowCount = table.getRowCount();
            if (rowCount >= 1)
            {
                int newRow;
                if ((selRow - 1) >= 0)
                {
                    newRow = selRow - 1;
                }
                else
                {
                    newRow = 0;
                }

                table.changeSelection(newRow, 0, false, false);
            }

            updateMoveButtons();

            // When the last favorite is gone, Open and Delete are disabled, since nothing can be
            // selected.
            if (rowCount < 1)
            {
                openButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }

            dirty = true;
            saveButton.setEnabled(true);
        }
    }

    /**
     * Writes every row's ConnectionEntry from column 1, in the current table order, through
     * replaceFavorites; when nothing changed it writes nothing and leaves the flags alone.
     */
    final void saveChanges()
    {
        if (dirty)
        {
            final int rowCount = table.getRowCount();
            final ConnectionEntry[] param = new ConnectionEntry[rowCount];
            for (int i = 0; i < rowCount; i ++)
                param[i] = (ConnectionEntry)table.getValueAt(i, 1);

            database.replaceFavorites(param);

            dirty = false;
            saveButton.setEnabled(false);
            saved = true;
        }
    }

    /**
     * With unsaved edits, shows a yes/no ConfirmDialog and hands closing over to
     * SaveChangesAction, which reads the answer from confirmDialog; otherwise closes at once.
     */
    final void requestClose()
    {
        if (dirty)
        {
            confirmDialog = new ConfirmDialog(this,
                                              messages.getString("popup.warningnotsavedyourchanges") + "\n" + 
                                              messages.getString("popup.saveyourchanges"),
                                              messages.getString("popup.warning"),
                                              JOptionPane.YES_NO_OPTION,
                                              new SaveChangesAction(this));
        }
        else
        {
            finishClose();
        }
    }

    /**
     * Notifies savedListener when at least one save happened during this dialog's life, then hides
     * the dialog.
     */
    final void finishClose()
    {
        if (saved)
        {
            if (savedListener != null)
                savedListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OrganizeFavoritesDialog"));
        }

        hideDialog();
    }

    /**
     * Re-enables the owner disabled in initComponents and hides the dialog without disposing it,
     * so the selection getters still work afterwards.
     */
    private void hideDialog()
    {
        if (getOwner() != null)
            getOwner().setEnabled(true);
        setVisible(false);
    }

    public String getSelectedName()
    {
        return selectedName;
    }

    public ConnectionEntry getSelectedEntry()
    {
        return selectedEntry;
    }

    /**
     * Grows the dialog back to the minimum after any shrink. In large-dialog mode a resize to 700
     * by 650 becomes 825 by 650; a size already above both limits is left alone.
     */
    public void componentResized(ComponentEvent e)
    {
        boolean fixSize = false;

        int newWidth = this.getWidth();
        int newHeight = this.getHeight();

        if (newWidth < (DEFAULT_WIDTH + extraWidth))
        {
            fixSize = true;
            newWidth = DEFAULT_WIDTH + extraWidth;
        }

        if (newHeight < DEFAULT_HEIGHT)
        {
            fixSize = true;
            newHeight = DEFAULT_HEIGHT;
        }

        if (fixSize)
            this.setSize(newWidth, newHeight);
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    public void componentShown(ComponentEvent e)
    {
    }

    public void componentHidden(ComponentEvent e)
    {
    }
}
