/*
 * Runnable that loadSettings passes to invokeLater, moving keyboard focus to the panel's host
 * field.
 */
package com.calvovia.mmes.connection.ui;

class FocusRequester implements Runnable
{
    final ConnectionPanel panel;

    FocusRequester(ConnectionPanel panel)
    {
        this.panel = panel;
    }
    
    @Override
    public void run()
    {
        panel.hostField.requestFocus();
    }
}
