/*
 * Copies a list of published messages into a MessageStore file as a background task while a
 * progress dialog tracks it. The constructor creates the progress monitor sized to the list length
 * and starts it, so it is already showing before run is called. run hands the whole write to
 * cancel() and closes the progress dialog afterwards. cancel() rebuilds the store unless
 * appending, inserts each message's payload together with a MessageRecord built from it, steps the
 * progress once per message, and reports success or the failure in a dialog. The store is closed
 * whether the write succeeds or fails.
 */
package com.calvovia.mmes.export;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.progress.ProgressMonitor;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker.MessageStore;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.model.MessageRecord;
import com.calvovia.mmes.model.PublishMessage;
import com.calvovia.mmes.mqtt.MqttTaskBase;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class BackupSelectedMessages extends MqttTaskBase 
{
	private ResourceBundle bundle;
	private JFrame parentFrame;
	private BrokerProfile profile;
	private String fileName             = null;
    private ArrayList selectedMessages  = null;
    private boolean append              = false;
    private ProgressMonitor progressDialog;
    
	public BackupSelectedMessages(BrokerProfile         settings, 
			                      ArrayList             selectedMessages, 
			                      String                fileName,
			                      boolean               append, 
			                      ResourceBundle bundle, 
			                      JFrame                parentFrame)		                  
	{
		super(settings, bundle, parentFrame);
		this.bundle = bundle;
		this.profile = settings;
		this.selectedMessages 	= selectedMessages;
		this.fileName         	= fileName;
        this.append             = append;
		this.parentFrame        = parentFrame;
		
        // The maximum is the number of selected messages, matching the one step per insert in
        // cancel().
        progressDialog = new ProgressMonitor(parentFrame, 
        		                             bundle.getString("dialog.backupmessagestofile"), 
        		                             selectedMessages.size());
        progressDialog.start();
	}
	
    @Override
    public void run()
    {
    	// cancel() catches every Exception itself, so finish is also reached after a failed
    	// backup.
    	cancel();
    	
        progressDialog.finish();
    }
    
    //============================================================================================
    // Writes the selected messages into the backup store
    //============================================================================================
    public void cancel()
    {
        PublishMessage msg;
        
        DebugLog.log("doSelectedMessages");
        
        MessageStore messageStore = null;
        int count = selectedMessages.size();
        
        try
        {
            messageStore = new MessageStore(fileName, profile.timeZoneId, bundle, parentFrame);
            // Without append the store is rebuilt before the connection is opened, dropping any
            // earlier backup in the same file.
            if (!append)
            {
                messageStore.recreateDatabase();
            }
            messageStore.openConnection();
            // The insert is prepared once, before the loop, and reused for every message.
            messageStore.prepareInsert();
            for (int i = 0; i < count; i++)
            {
                // An element that is not a PublishMessage throws ClassCastException, which the
                // generic catch reports; messages already inserted stay in the store.
                msg = (PublishMessage) selectedMessages.get(i);
                messageStore.insertMessage(msg.getPayload(), new MessageRecord(msg));
                
                progressDialog.step();
            }        
            
            // The success dialog is reached only after every message was inserted without an
            // exception.
            new MessageDialog(parentFrame, 
                              bundle.getString("popup.backedupmessagessaved") + " " + fileName, 
                              bundle.getString("popup.success"), 
                              JOptionPane.INFORMATION_MESSAGE, 
                              null);            
        }
        catch (ClassNotFoundException e)
        {
            // ClassNotFoundException gets its own log line and dialog prefix, ahead of the
            // catch-all for other exceptions.
            DebugLog.log("ClassNotFoundException: " + e.getMessage());
            new MessageDialog(parentFrame, 
                              "ClassNotFoundException: " + e.getLocalizedMessage(), 
                              bundle.getString("popup.error"), 
                              JOptionPane.ERROR_MESSAGE, 
                              null);
        }
        catch (Exception e)
        {
            DebugLog.log("Exception: " + e.getMessage());
            new MessageDialog(parentFrame, 
            		          "Exception: " + e.getLocalizedMessage(), 
                              bundle.getString("popup.error"), 
                              JOptionPane.ERROR_MESSAGE, 
                              null);
        }
        finally
        {
            // messageStore is still null when its constructor threw, so there is nothing to close
            // then.
            if (messageStore != null)
            {
                messageStore.close();
            }            
        }
    }
}
