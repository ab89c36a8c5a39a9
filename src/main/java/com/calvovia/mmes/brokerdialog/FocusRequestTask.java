package com.calvovia.mmes.brokerdialog;

/**
 * Runnable that gives keyboard focus to the owner's mask combo box.
 */
class FocusRequestTask implements Runnable
{
    final BrokerTopicMaskDialog owner;

    FocusRequestTask(BrokerTopicMaskDialog owner)
    {
        this.owner = owner;
    }

    /*
     * Gives the mask combo box the keyboard focus.
     */
    @Override
    public void run()
    {
        owner.maskComboBox.requestFocus();
    }
}
