/*
 * Copies the path of the file picked in the panel's fileChooser into the panel's read-only
 * settings directory field.
 */
package com.calvovia.mmes.prefs.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileChooserListener implements ActionListener
{
    final GeneralSettingsPanel panel;
    
    //---------------------------------------------------------------------------
    FileChooserListener(GeneralSettingsPanel panel)
    {
        this.panel = panel;
    }
    
    //---------------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // This is the only route in the panel that puts a user-picked path into the non-editable
        // field.
        this.panel.settingsDirField.setText(this.panel.fileChooser.getSelectedFile().toString());
    }
}
