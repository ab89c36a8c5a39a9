/*
 * Shows byte content as UTF-8 text in a TextEditorPanel built with all three flags false, and
 * returns the edited text as UTF-8 bytes. A PlainTextPanelDocumentListener on the editor's
 * document watches edits. Once setByteData has loaded data, each edit sets the inherited modified
 * flag and calls init() on the BaseDialog passed in. Toolbar actions are logged and then passed to
 * the editor unchanged.
 */
package com.calvovia.mmes.editor;

import com.calvovia.common.gui.docking.ToolbarButton;
import com.calvovia.common.gui.components.TextEditorPanel;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.dialogs.BaseDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class PlainTextPanel extends AbstractTextPanel
						    implements ActionListener
{
    /**
     * Turns on edit tracking in the document listener; set only at the end of setByteData and
     * never reset, so clear() leaves tracking on.
     */
    boolean dataLoaded = false;

    /**
     * Dialog told about each tracked edit through init(); also handed to the TextEditorPanel.
     */
    BaseDialog callback;
    
    private ResourceBundle messages = null;
    
    /**
     * Constructor for PlainTextPanel.
     */
    public PlainTextPanel(BaseDialog callback,
                          ResourceBundle messages)
    {
        super();
    	
        this.callback = callback;
        this.messages = messages;
        
        LC lc = new LC().fill();
        
        AC columnConstraints = new AC();
        AC rowConstraints = new AC();
    	this.setLayout(new MigLayout(lc, columnConstraints, rowConstraints));
    	
    	// The listener reads and writes dataLoaded, modified and callback directly through package
    	// access.
    	PlainTextPanelDocumentListener docListener = 
    		new PlainTextPanelDocumentListener(this);
    	
    	this.editor = new TextEditorPanel(false,
                                        false,
                                        false,
                                        this.messages,
                                        MMES.class,
                                        this.callback);
		
    	this.editor.getTextArea().getDocument().addDocumentListener(docListener);
    	// The editor spans every cell, grows in both directions and keeps a minimum of 500 by 400
    	// pixels.
    	this.add(this.editor, new CC().spanY().growY(100.0f).spanX().growX().pushY().minWidth("500").minHeight("400"));
    }
    
    //---------------------------------------------------------------------
    @Override
    public void setByteData(byte[] data)
    {
    	// The bytes are decoded as UTF-8.
    	this.editor.getTextArea().setText(new String(data, StandardCharsets.UTF_8));
    	// Returns the caret to offset 0, so the view opens at the top of the loaded text.
    	this.editor.getTextArea().setCaretPosition(0);
    	
    	// Set after setText, so the document events from the first load are ignored and the panel
    	// does not count as modified; on a later load the flag is already true and those events do
    	// count.
    	this.dataLoaded = true;
    }
    
    //---------------------------------------------------------------------
    @Override
    public byte[] getByteData()
    {
        // The text is encoded as UTF-8. For example, "Aé" gives 0x41 0xC3 0xA9, and U+20AC gives
        // 0xE2 0x82 0xAC.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        DataOutput dataOut = new DataOutputStream(byteBuffer);

        try {
            dataOut.write(this.editor.getTextArea().getText().getBytes(StandardCharsets.UTF_8));
            // An IOException is only logged, and whatever the buffer holds at that point is still
            // returned.
            byteBuffer.flush();
        } catch(IOException e)
        {
            DebugLog.log("PlainTextPanel: getByteData: " + e.getMessage());
        }
    	
        return byteBuffer.toByteArray();
    }
    
    //---------------------------------------------------------------------
    @Override
    public void clear()
    {
    	// Removing existing text fires a remove event, so after a load this marks the panel
    	// modified.
    	this.editor.getTextArea().setText("");
    	this.editor.getTextArea().setCaretPosition(0);
    }
    
    //---------------------------------------------------------------------
    @Override
    public void setLineWrap(boolean onOff)
    {
        this.editor.getTextArea().setLineWrap(onOff);
    }
    
    //---------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent event)
    {
    	Object source = event.getSource();
    	String actionCmd = event.getActionCommand();
    	
    	if (source instanceof ToolbarButton)
    	{
    		DebugLog.log(((ToolbarButton) source).getText() + 
                                    " - MyCButton!!!");
    		
    		// The toolbar's own command replaces the event's command, but only for the log line
    		// below.
    		actionCmd = ((ToolbarButton) source).getCommand();
    	}
    	
    	DebugLog.log("PlainTextPanel: actionCmd=" + actionCmd);
    	
        // The editor receives the original event, not actionCmd.
        this.editor.actionPerformed(event);
    }
} //-- end of class
