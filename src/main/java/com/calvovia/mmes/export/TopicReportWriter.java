/*
 * Writes a report of one topic's messages to reportOptions.reportFileName as PDF, RTF or HTML,
 * with a progress dialog started in the constructor. run chooses the writer from
 * reportOptions.copies, has the TopicReportBuilder add metadata, a title page and then each
 * message through addMessages, and closes the document. addMessages counts attempts in the shared
 * field savedCount and successes in a local count. run's finally block uses both results to delete
 * the output file or to show a success dialog. getSavedCount exposes the attempt count afterwards.
 */
package com.calvovia.mmes.export;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.progress.ProgressMonitor;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.lib.gui.util.PageEvents;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.broker2.ReportOptions;
import com.calvovia.mmes.model.PublishMessage;
import com.calvovia.mmes.report.TopicReportBuilder;
import com.calvovia.mmes.mqtt.MqttTaskBase;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.html.HtmlWriter;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TopicReportWriter extends MqttTaskBase  
{
	private ResourceBundle bundle;
	private JFrame parentFrame;
	private ArrayList       messages2;
	private ReportOptions   reportOptions;	
	/**
	 * Only the topic's name is used, for the metadata and the title page.
	 */
	private ConnectionEntry topic;
    private ProgressMonitor progressDialog;
    /**
     * Counts messages handed to the builder, including ones it rejected, and doubles as the
     * 1-based number passed with each message; nothing here resets it.
     */
    private int             savedCount          = 0;
    private Document        document            = null;
    private TopicReportBuilder messageWriter      = null;

	public TopicReportWriter(BrokerProfile           settings, 
			                 ConnectionEntry         topic, 
			                 ArrayList               messages, 
			                 ReportOptions           reportOptions, 
			                 ResourceBundle bundle, 
			                 JFrame                  parentFrame)
	{
		super(settings, bundle, parentFrame);
		this.bundle = bundle;
		
		this.topic         = topic;
		this.parentFrame   = parentFrame;
		this.messages2     = messages;
		this.reportOptions = reportOptions;
		// The builder gets the same profile, options, bundle and frame as this task and writes
		// into the shared document.
		this.messageWriter = new TopicReportBuilder(settings, reportOptions, bundle, parentFrame);
		
        // One step per message in addMessages brings the monitor to this maximum.
        progressDialog = new ProgressMonitor(parentFrame, bundle.getString("dialog.savingmessagesfromtopic"), messages.size());
        progressDialog.start();
	}
	
    @Override
    public void run()
	{
		boolean added = false;
		try 
		{
			document = new Document();
			// copies selects the output format: 1 is PDF, 2 is RTF, 3 is HTML, and any other value
			// falls back to PDF; both PDF branches attach PageEvents.
			if (reportOptions.copies == 1)
			{
			    // Creating the FileOutputStream here is what creates or truncates the report file.
			    PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(reportOptions.reportFileName));
			    writer.setPageEvent(new PageEvents());
			}
			else if (reportOptions.copies == 2)
			{
			    RtfWriter2.getInstance(document, new FileOutputStream(reportOptions.reportFileName));
			}
			else if (reportOptions.copies == 3)
			{
			    HtmlWriter.getInstance(document, new FileOutputStream(reportOptions.reportFileName));
			}
			else
			{
			    PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(reportOptions.reportFileName));
			    writer.setPageEvent(new PageEvents());
			}
			
			// A writer has to be attached and the metadata added before open (the HTML writer
			// refuses metadata once open). The title page comes before any message.
			messageWriter.addMetadata(document, topic.getName());
			document.open();
			messageWriter.addTitlePage(document, topic.getName());
			// addMessages() adds the messages. Its return value and savedCount decide the outcome
			// in finally.
			added = addMessages();
		} 
		catch (FileNotFoundException e) 
		{
			DebugLog.log("MQReportForTopic : " + e.getMessage());
			new MessageDialog(parentFrame, 
					          "MQReportForTopic: run: FileNotFoundException: " + e.getLocalizedMessage(), 
					          bundle.getString("popup.error"), 
					          JOptionPane.ERROR_MESSAGE, 
					          null);			
		} 
		catch (DocumentException e) 
		{
			DebugLog.log("MQReportForTopic : " + e.getMessage());
			new MessageDialog(parentFrame, 
					          "MQReportForTopic: run: DocumentException: " + e.getLocalizedMessage(), 
					          bundle.getString("popup.error"), 
					          JOptionPane.ERROR_MESSAGE, 
					          null);
		}
		finally
		{
			// document was assigned before any writer could throw, so it is closed on every path
			// through the try block.
			progressDialog.finish();
			
			if (document != null)
			{
			    document.close();
			}		

			// The FileOutputStream has already created the file. When no message was counted or
			// adding the messages failed, the file is deleted and no success dialog is shown. This
			// also covers a failure before the loop.
			if (savedCount == 0 || !added)
	    	{
		        File f = new File(reportOptions.reportFileName);
	        	f.delete();
	    	}
	    	else
	    	{    			    		    	
		        // The dialog names the finished file's path on its own line.
		        new MessageDialog(parentFrame, 
		        		          bundle.getString("lbl.successfullycreated") + ":\n" + reportOptions.reportFileName,
		        		          bundle.getString("popup.generatereport"), 
			                      JOptionPane.INFORMATION_MESSAGE, 
			                      null);
	    	}
		}
	}   
    
	//============================================================================================
	// Adds every message to the report document
	//============================================================================================
	public boolean addMessages()
	{
		// Stays true only when every message was accepted and at least one was.
		boolean         result = true;
        // Counts messages the builder accepted, unlike savedCount, which also counts rejected
        // ones.
        int             k = 0;
        PublishMessage  topicMessage;
        
        try
        {
	        for (Object message : messages2)
	        {
	        	topicMessage = (PublishMessage)message;
	        	// Incremented before the call, so the first message is numbered 1; with three
	        	// messages where the second is rejected, savedCount ends at 3, k at 2 and the
	        	// result is false, so run deletes the file.
	        	savedCount++;
	            if (messageWriter.addMessage(document, topicMessage, savedCount))
	            {
	            	k++;
	            }
	            else
	            {
	            	result = false;
	            }
	            
	            // An IOException leaves the loop, so the remaining messages are neither added nor
	            // stepped.
	            progressDialog.step();
	        }
        } 
        catch (IOException e) 
        {
        	
            DebugLog.log("IOException: " + e.getMessage());
            result = false;
            new MessageDialog(parentFrame, 
                    "IOException: " + e.getLocalizedMessage(), 
                    bundle.getString("popup.error"), 
                    JOptionPane.ERROR_MESSAGE, 
                    null);
        }
        
        // An empty list leaves k at 0, so the result is false and savedCount is also 0.
        if (k == 0)
        {
        	result = false;
        }
        
        return result;
	}

	/**
	 * Returns attempts, not successful additions, and reflects a partial count after an
	 * IOException.
	 */
	public int getSavedCount()
	{
		return savedCount;
	}

}
