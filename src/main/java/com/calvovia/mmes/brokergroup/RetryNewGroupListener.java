/*
 * Reopens the new-group name prompt on its NewGroupAction when the blank-name warning is closed,
 * so the user can try again.
 */
package com.calvovia.mmes.brokergroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RetryNewGroupListener implements ActionListener
{
   final NewGroupAction action;

   RetryNewGroupListener(NewGroupAction action)
   {
      this.action = action;
   }

   @Override
   public void actionPerformed(ActionEvent event)
   {
      action.showNewGroupDialog();
   }
}
