/*
 * Thread that, when run, reads the panel's selectedMessage at that moment and hands it to a
 * MessageSender with the text "MQTT Message".
 */
package com.calvovia.mmes;

import com.calvovia.common.gui.util.MessageSender;

class MessageSendThread extends Thread
{
    final MessagePanel owner;

	MessageSendThread(MessagePanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        MessageSender sender = new MessageSender(owner.selectedMessage);
        sender.send("MQTT Message");   
    }
}
