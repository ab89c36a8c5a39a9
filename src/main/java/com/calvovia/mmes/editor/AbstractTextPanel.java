/*
 * Base for editor panels that move raw bytes in and out of a shared TextEditorPanel; each subclass
 * creates the editor in its constructor and supplies the byte conversion, clearing and line wrap
 * handling.
 */
package com.calvovia.mmes.editor;

import com.calvovia.common.gui.components.TextEditorPanel;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

public abstract class AbstractTextPanel extends JPanel 
						        implements ActionListener
{
    /**
     * Assigned by each subclass constructor and null until then, so isModified and getEditor need
     * a fully constructed subclass.
     */
    protected TextEditorPanel editor;
    /**
     * Set by a subclass's document listener once loaded text is edited; nothing in these panels
     * clears it.
     */
    protected boolean modified = false;
    
    //---------------------------------------------------------------------
    public abstract void setByteData(byte[] data);
    //---------------------------------------------------------------------
    public abstract byte[] getByteData();
    //---------------------------------------------------------------------
    public abstract void clear();
    //---------------------------------------------------------------------
    public abstract void setLineWrap(boolean onOff);
    //---------------------------------------------------------------------
    public boolean isModified()
    {
        // The non-short-circuit operator evaluates both sides; the result is true if either the
        // panel's own flag or the text area's own modified state is set.
        return (this.modified | this.editor.getTextArea().isModified());
    }
    //---------------------------------------------------------------------
    public TextEditorPanel getEditor()
    {
        return this.editor;
    }
}
