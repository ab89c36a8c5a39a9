/*
 * Shows a non-modal dialog listing topic strings in a one-column sorted table, where the user can
 * add, delete and save them. setProfile must be called before setTopics, because setTopics builds
 * the whole layout and puts profile.name in the title. Add opens an input dialog whose
 * AddTopicAction rebuilds the table through the package fields. Delete removes the selected rows.
 * Save copies the rows into topics, notifies the registered action listener and hides the dialog.
 * While the dialog is shown its owner window is disabled; hideDialog re-enables it, and a close
 * with unsaved changes goes through a confirm dialog handled by UnsavedChangesAction.
 */
package com.calvovia.mmes.dialogs2;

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
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.calvovia.common.gui.components.IconButton;
import com.calvovia.common.gui.dialog.ConfirmDialog;
import com.calvovia.common.gui.dialog.InputDialog;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.table.ReorderableRowTableModel;

public class TopicsDialog extends JDialog implements ActionListener, ComponentListener {
    /**
     * Lower bounds in pixels for the initial size and for every resize; componentResized grows the
     * dialog back to them.
     */
    private static final int minWidth = 680;
    private static final int minHeight = 600;
    private ActionListener actionListener;
    /**
     * Recreated on each Add click; AddTopicAction reads its result and input through this field.
     */
    InputDialog topicInputDialog;
    private JButton addButton;
    private JButton deleteButton;
    private JButton saveButton;
    JButton closeButton;
    private BrokerProfile profile = null;
    /**
     * Null until saveTopics runs; after that it holds the table rows in display order.
     */
    private String[] topics;
    JTable topicTable;
    ReorderableRowTableModel tableModel;
    /**
     * Kept so UnsavedChangesAction can read the user's answer; that action clears the field after
     * use.
     */
    ConfirmDialog unsavedChangesDialog;
    /**
     * Raised by adds, deletes and setTopics with modified true; cleared only by saveTopics.
     */
    boolean modified = false;
    private String title = "";
    ResourceBundle resources = null;


    /**
     * Non-modal, because the super call passes false; initDialog disables the owner instead. A
     * null title is replaced by the "dialog.topicsdiscovered" resource after the super call, which
     * is why setTitle runs again.
     */
    public TopicsDialog(ResourceBundle resources, final JDialog parent, String title) {
        super(parent, title, false);
        this.resources = resources;
        this.title = title;
        if (title == null) {
            this.title = resources.getString("dialog.topicsdiscovered");
        }
        setTitle(this.title);
        initDialog();
        if (parent != null) {
            setLocationRelativeTo(parent);
        }
    }

    /**
     * Same as the JDialog-owner constructor, but for a frame owner.
     */
    public TopicsDialog(ResourceBundle resources, final JFrame parent, String title) {
        super(parent, title, false);
        this.resources = resources;
        this.title = title;
        if (title == null) {
            this.title = resources.getString("dialog.topicsdiscovered");
        }
        setTitle(this.title);
        initDialog();
        if (parent != null) {
            setLocationRelativeTo(parent);
        }
    }

    /**
     * The component listener enforces the minimum size. The owner is disabled here and re-enabled
     * only in hideDialog, so every close path has to end in hideDialog.
     */
    private void initDialog() {
        this.addComponentListener(this);
        setSize(minWidth, minHeight);
        getContentPane().setLayout(new GridBagLayout());
        addWindowListener(new TopicsDialogCloseAdapter(this));

        // Orientation follows the default locale; layoutComponents applies it again because it
        // adds its components later.
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
            this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        } else {
            this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }

        if (getOwner() != null) {
            getOwner().setEnabled(false);
        }
    }

    /**
     * Builds the table and all controls, so call it once and only after setProfile, since a null
     * profile fails when the title is built. Passing false leaves an already raised modified flag
     * unchanged.
     */
    public void setTopics(String[] topics, boolean modified) {
        layoutComponents(topics);

        if (modified) {
            this.modified = true;
        }
    }

    public void setProfile(BrokerProfile profile) {
        this.profile = profile;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public String[] getTopics() {
        return topics;
    }

    private void addToContent(Component c, GridBagConstraints constraints, int x, int y, int width, int height) {
      constraints.gridx = x;
      constraints.gridy = y;
      constraints.gridwidth = width;
      constraints.gridheight = height;

      getContentPane().add(c, constraints);
    }

    private void addToPanel(JPanel p, Component c, GridBagConstraints constraints, int x, int y, int width, int height) {
      constraints.gridx = x;
      constraints.gridy = y;
      constraints.gridwidth = width;
      constraints.gridheight = height;

      p.add(c, constraints);
    }

    /**
     * Button width is the widest of the four label widths plus 55, with a floor of 110. For
     * example, a widest label of 52 gives 107, which is raised to 110; a widest label of 80 gives
     * 135. The height is fixed at 25.
     */
    private void layoutComponents(String[] topics) {
        GridBagConstraints gbc = new GridBagConstraints();
        setTitle(title + " - " + profile.name);

        int addWidth = TextWidthCalculator.getTextWidth(resources.getString("button.add"), new JButton());
        int deleteWidth = TextWidthCalculator.getTextWidth(resources.getString("button.delete"), new JButton());
        int saveWidth = TextWidthCalculator.getTextWidth(resources.getString("button.save"), new JButton());
        int closeWidth = TextWidthCalculator.getTextWidth(resources.getString("button.close"), new JButton());
        int widest = addWidth;
        if (deleteWidth > widest) {
            widest = deleteWidth;
        }
        if (saveWidth > widest) {
            widest = saveWidth;
        }
        if (closeWidth > widest) {
            widest = closeWidth;
        }
        widest += 55;
        if (widest < 110) {
            widest = 110;
        }
        Dimension buttonSize = new Dimension(widest, 25);

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;

        JPanel tpanel = new JPanel(new GridBagLayout());
        createTable(topics);
        GridBagConstraints txgbc = new GridBagConstraints();
        txgbc.anchor = GridBagConstraints.CENTER;
        txgbc.fill = GridBagConstraints.BOTH;
        txgbc.weightx = 1;
        txgbc.weighty = 1;
        txgbc.insets = new Insets(0, 0, 0, 0);
        // The table takes all extra space in the panel (weights 1, fill BOTH), while the button
        // column sits beside it at gridx 4.
        addToPanel(tpanel, new JScrollPane(topicTable), txgbc, 0, 0, 1, 400);

        JPanel btnpanel = new JPanel(new GridBagLayout());

        txgbc.anchor = GridBagConstraints.CENTER;
        txgbc.weightx = 0;
        txgbc.weighty = 0;
        txgbc.fill = GridBagConstraints.NONE;

        // The top inset of 110 pushes the button stack down from the top of the table; the close
        // button at gridy 5 is anchored SOUTH.
        txgbc.insets = new Insets(110, 10, 0, 10);
        addButton = new IconButton(resources.getString("button.add"), this, "images/16/user-new.png", buttonSize, true, "AddRow");
        addToPanel(btnpanel, addButton, txgbc, 0, 0, 1, 1);

        txgbc.insets = new Insets(5, 10, 0, 10);
        deleteButton = new IconButton(resources.getString("button.delete"), this, "images/16/dialog-cancel-4.png", buttonSize, true, "DeleteRow");
        addToPanel(btnpanel, deleteButton, txgbc, 0, 1, 1, 1);

        txgbc.insets = new Insets(5, 10, 0, 10);
        saveButton = new IconButton(resources.getString("button.save"), this, "images/16/media-floppy-3.5-2.png", buttonSize, false, "SaveFile");
        addToPanel(btnpanel, saveButton, txgbc, 0, 2, 1, 1);

        txgbc.anchor = GridBagConstraints.SOUTH;
        txgbc.insets = new Insets(5, 10, 0, 10);
        closeButton = new IconButton(resources.getString("button.close"), this, "images/16/document-close-3.png", buttonSize, true, "CloseCmd");
        addToPanel(btnpanel, closeButton, txgbc, 0, 5, 1, 1);

        txgbc.insets = new Insets(0, 0, 0, 0);
        addToPanel(tpanel, btnpanel, txgbc, 4, 0, 1, 3);

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(10, 5, 5, 0);
        addToContent(tpanel, gbc, 0, 0, 3, 10);

        // One key adapter is shared by the dialog, the add, delete and close buttons and the
        // table, so ESC asks to close from any of them.
        KeyListener topicsKeyListener = new TopicsDialogKeyAdapter(this);
        addKeyListener(topicsKeyListener);
        addButton.addKeyListener(topicsKeyListener);
        deleteButton.addKeyListener(topicsKeyListener);
        closeButton.addKeyListener(topicsKeyListener);
        topicTable.addKeyListener(topicsKeyListener);

        // Selecting the first row gives Delete a target. With an empty table, Delete and Save are
        // disabled because both act on rows.
        if (topicTable.getRowCount() >= 1) {
            topicTable.changeSelection(0, 0, false, false);
            deleteButton.setEnabled(true);
            saveButton.setEnabled(true);
        } else {
            deleteButton.setEnabled(false);
            saveButton.setEnabled(false);
        }

        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
            this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        } else {
            this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
    }


    /**
     * Buttons are matched by identity. Add is tested on its own and the rest in one chain, so each
     * button runs only its own branch.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == addButton) {
            showAddDialog();
        }

        if (source == deleteButton) {
            deleteSelectedRows();
        } else if (source == saveButton) {
            saveTopics();
        } else if (source == closeButton) {
            requestClose();
        }
    }


    /**
     * The input array is copied and sorted in natural String order, and an empty array yields an
     * empty table. The font name and size come from system properties; the size property must
     * parse as an integer or Integer.valueOf throws.
     */
    private void createTable(String[] topics) {
        List topicList = new ArrayList();
        for (int i = 0; i < topics.length; i++) {
            topicList.add(topics[i]);
        }
        Collections.sort(topicList);
        Object[][] data = new Object[topicList.size()][1];
        for (int i = 0; i < topicList.size(); i++) {
            data[i][0] = topicList.get(i);
        }

        String[] names = new String[1];
        names[0] = resources.getString("dialog.topicstring");

        tableModel = new ReorderableRowTableModel(names, data);
        topicTable = new JTable(tableModel);
        topicTable.setFont(new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name"),
                                    Font.PLAIN,
                                    Integer.valueOf(System.getProperty("Calvovia.Font.Fixed.Width.Size")).intValue()) );

        topicTable.setSelectionBackground(AppConstants.COLOR_DARK_GREEN);
        topicTable.addMouseListener(new TopicsMouseAdapter(this));
        applyTableRenderer(topicTable);
    }

    /**
     * Cell and header alignment follow the default locale's direction, so text starts from the
     * same edge as the layout.
     */
    private void applyTableRenderer(JTable table) {
        DefaultTableCellRenderer renderer = new TopicCellRenderer(this);
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
            renderer.setHorizontalAlignment(JLabel.LEFT);
            ((DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.LEFT);
        } else {
            renderer.setHorizontalAlignment(JLabel.RIGHT);
            ((DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.RIGHT);
        }
        table.getColumnModel().getColumn(0).setCellRenderer(renderer);
    }


    /**
     * AddTopicAction is the callback, and it reads the answer back through topicInputDialog, which
     * is why the dialog is kept in that field.
     */
    private void showAddDialog() {
        topicInputDialog = new InputDialog(this,
                                   resources.getString("popup.topicstringtobeadded"),
                                   resources.getString("dialog.topicstring"),
                                   3,
                                   null,
                                   null,
                                   new AddTopicAction(this));
    }


    private void deleteSelectedRows() {
        // With nothing selected, only a warning is shown and modified stays unchanged.
        if (topicTable.getSelectedRow() == -1) {
            new MessageDialog(this, resources.getString("popup.selectitem"), resources.getString("popup.warning"), JOptionPane.INFORMATION_MESSAGE, null);
        } else {
            modified = true;
            int index = 0;
            int[] rows = topicTable.getSelectedRows();
            // Rows are removed from the highest index down, so each removal leaves the lower
            // indices still valid. Because getSelectedRows is ascending, index ends at the lowest
            // removed row.
            for (int i = rows.length - 1; i >= 0; i--) {
                index = rows[i];
                tableModel.removeRow(index);
            }
            tableModel.fireTableDataChanged();
            int rowCount = topicTable.getRowCount();

            // Selection moves to the row above the lowest removed one. For example, removing rows
            // 1 and 3 selects row 0, and removing row 0 keeps row 0 selected.
            if (rowCount >= 1) {
                if (index -1 >= 0) {
                    index = index -1;
                } else {
                    index = 0;
                }
                topicTable.changeSelection(index, 0, false, false);
            }

            // An emptied table disables Delete and Save, matching the initial state set in
            // layoutComponents.
            if (rowCount < 1) {
                deleteButton.setEnabled(false);
                saveButton.setEnabled(false);
            }
        }
    }

    /**
     * Copies the cells in their current display order without re-sorting. The listener gets
     * command "OPENTOPICDIALOG" before hideDialog runs, so it can call getTopics while the dialog
     * is still visible.
     */
    final void saveTopics() {
        int rowCount = topicTable.getRowCount();

        topics = new String[rowCount];
        for (int i = 0; i < rowCount; i++) {
            topics[i] = (String) topicTable.getValueAt(i, 0);
        }

        saveButton.setEnabled(false);
        modified = false;
        if (actionListener != null) {
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "OPENTOPICDIALOG"));
        }
        hideDialog();
    }

    final void requestClose() {
        // An emptied table closes without a prompt even when modified. Otherwise a yes/no confirm
        // is created, and UnsavedChangesAction finishes the close.
        if (modified && (topicTable.getRowCount() > 0)) {
            unsavedChangesDialog = new ConfirmDialog(this,
                                             resources.getString("popup.warningnotsavedyourchanges")
                                             + "\n"
                                             + resources.getString("popup.saveyourchanges"),
                                             resources.getString("popup.warning"),
                                             JOptionPane.YES_NO_OPTION,
                                             new UnsavedChangesAction(this));
        } else {
            hideDialog();
        }
    }

    /**
     * Re-enables the owner that initDialog disabled; setVisible(false) hides without disposing, so
     * the dialog can be shown again.
     */
    final void hideDialog() {
        if (getOwner() != null) {
            getOwner().setEnabled(true);
        }
        setVisible(false);
    }


    ////////////////////////////////////////////////////////////////////////
    // ComponentListener implementation
    public void componentHidden(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {}
    public void componentShown(ComponentEvent e) {}

    /**
     * Clamps each dimension separately, so dragging to 500 by 700 sets 680 by 700. The setSize
     * call fires this method again, but both sizes are then at least the minimum, so no further
     * resize follows.
     */
    public void componentResized(ComponentEvent e) {
        int width = this.getWidth();
        int height = this.getHeight();
        boolean resize = false;

        if (width < minWidth) {
            resize = true;
            width = minWidth;
        }

        if (height < minHeight) {
            resize = true;
            height = minHeight;
        }

        if (resize) {
            this.setSize(width, height);
        }
    }
    ////////////////////////////////////////////////////////////////////////
}
