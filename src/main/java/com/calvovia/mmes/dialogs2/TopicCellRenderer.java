package com.calvovia.mmes.dialogs2;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * The cell renderer for the topic string column of the TopicsDialog table.
 */
class TopicCellRenderer extends DefaultTableCellRenderer {
    final TopicsDialog owner;

    /**
    * Constructor.
    *
    * @param owner The TopicDialog instance to create the table cell renderer for.
    */
    TopicCellRenderer(TopicsDialog owner) {
        this.owner = owner;
    }

    /**
     * Sets the value of the cell as the default renderer does.
     *
     * @param aValue
     */
    public void setValue(Object aValue) {
        super.setValue(aValue);
    }
}
