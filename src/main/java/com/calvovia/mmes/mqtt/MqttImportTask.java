/*
 * Publishes the contents of a set of files to one MQTT topic, one file after another, and advances
 * a progress dialog once per file. run picks a strategy from the import format: the whole file as
 * one message, one message per line, or the file cut into segments at a delimiter byte sequence.
 * Each strategy connects through the inherited connect, passing this object as the Paho callback.
 * It publishes each message and blocks until that publish completes, disconnects in its finally
 * block and closes the dialog. Errors are logged and shown in a message dialog rather than thrown.
 */
package com.calvovia.mmes.mqtt;

import com.calvovia.common.gui.progress.ProgressMonitor;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.files.ImportFormat;
import com.calvovia.common.util.FileUtil;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.worker.TaskRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * This class imports messages from files into a MQTT Topic.
 */
public class MqttImportTask extends MqttTaskBase 
                            implements TaskRunner, MqttCallback
{	
	private ActionListener     doneListener;
	private ProgressMonitor    progressDialog;
	private ConnectionEntry    topicSettings;
	private File []            files;
	/**
	 * Copied from files.length in the constructor; every import loop uses it as its bound.
	 */
	private int                fileCount = 0;
	/**
	 * Supplies the format character that run switches on and the delimiter bytes used by
	 * importDelimited.
	 */
	private ImportFormat       importSettings = null;
	
    /**
     * Construct an MQTT Import Task object
     */
    public MqttImportTask(BrokerProfile   brokerProfile, 
                          ConnectionEntry topicSettings,
    		              File []         files, 
    		              ImportFormat    importSettings,
    		              ResourceBundle  bundle,
    		              JFrame          parentWindow,
    		              ActionListener  doneListener)
    {    	
    	super(brokerProfile, bundle, parentWindow);
    	this.topicSettings   = topicSettings;
    	this.files 		     = files;
    	this.importSettings  = importSettings;
    	this.parentWindow    = parentWindow;
    	this.doneListener    = doneListener;
    	
    	// A null files array fails here with a NullPointerException, before the progress dialog
    	// exists.
    	this.fileCount = files.length;
    	
        // The maximum is the file count because each strategy calls increment at most once per
        // file.
        this.progressDialog = new ProgressMonitor(parentWindow, bundle.getString("dialog.importingmessagestotopic"), fileCount);
    	// Started in the constructor, so the dialog is already showing before run begins
    	// publishing.
    	this.progressDialog.start();
    }
    
    @Override
    public void run()
    {
        // 'F' = one message per file, 'L' = one message per line, otherwise delimited
        if (importSettings.getFormat() == 'F')
        {
        	importFiles();        	
        }
        else if (importSettings.getFormat() == 'L')
        {
        	importLines();
        }
        else
        {
        	importDelimited();
        }
        
        // The import methods catch everything and return normally, so the done event fires after
        // success, failure and a failed connection alike.
        doneListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "WMQActionImportMessagesDone"));
    }
    
    private void importFiles()
    {
    	try
    	{
    		// Passing this registers connectionLost, deliveryComplete and messageArrived below as
    		// the client's callbacks.
    		if (connect(this) == true)  
	        {
				for(int i = 0; i < fileCount; i++)
				{
					try 
					{
						byte[] byteBuffer = FileUtil.readBytes(files[i].getAbsoluteFile().toString());
			
						// waitForCompletion blocks until the publish finishes at the configured
						// QoS, so messages go out one at a time in file order.
						client.publish(topicSettings.getName(), byteBuffer, topicSettings.getQos(), topicSettings.isRetained()).waitForCompletion();
						
						// Only reached when both the read and the publish succeed, so a failed
						// file leaves the progress count short.
						progressDialog.increment();
					} 
					catch (MqttException e) {
						DebugLog.log("Error: " + e.getMessage());
						new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
					}
					catch (IOException e) 
					{
						DebugLog.log("IOException: Error: " + e.getMessage());
						new MessageDialog(parentWindow, "IOException: Error: " + e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
					}
				}
	        } 
    		else
    		{
    			// connection failed: disconnect in finally, progress dialog is closed here
    			progressDialog.close();
    			return;
    		}
    	}
    	catch (Exception e) 
    	{
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    	}
		finally 
		{
		    DebugLog.log("Disconnecting");
		    try 
		    {
		    	// Disconnects only a live client, and the else branch logs "client is null" even
		    	// when the client exists but is no longer connected.
		    	if (client != null && client.isConnected() == true) 
		        {
		    		client.disconnect(null, null).waitForCompletion();
		    		DebugLog.log("Disconnected");
		        }
		        else 
		        {
		        	DebugLog.log("client is null");
		        }
		    }
		    catch (MqttException e) 
		    {
				DebugLog.log("Error: " + e.getMessage());
				new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
		
		// Reached after a finished loop or an exception caught above, but not after the
		// connection-failure return, which has already closed the dialog.
		progressDialog.close();        	
    }
    
    private void importLines()
    {
    	try
    	{
    		if (connect(this) == true)  
	        {
				for(int i = 0; i < fileCount; i++)
				{
					try 
		    		{
		           		String fn = files[i].getAbsoluteFile().toString();
		           		String[] lineArray = null;
		           		String fileNewLine = null;
		           		
		           		try 
		           		{
		        		    // If the read fails, lineArray stays null, so the loop below publishes
		        		    // nothing for this file but the file is still counted.
		        		    lineArray = FileUtil.readLines(fn);
		           		}
		           		catch (IOException e) 
		           		{
		           			DebugLog.log("IOException: Error: " + e);
		           			new MessageDialog(parentWindow, "IOException: Error: " + e, messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);		           			
		           		}
		
		           		for(int j = 0; lineArray != null && j < lineArray.length; j++)
		           		{
		           			String line = lineArray[j];
		           			// getBytes() with no argument encodes using the platform default
		           			// charset.
		           			byte[] byteBuffer = line.getBytes();
			                // A failed publish leaves this file's loop and skips its increment,
			                // then the outer loop continues with the next file.
			                client.publish(topicSettings.getName(), byteBuffer, topicSettings.getQos(), topicSettings.isRetained()).waitForCompletion();
		           		}
		           		progressDialog.increment();
		    		}
					catch (MqttException e) 
					{
						DebugLog.log("Error: " + e.getMessage());
						new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);						
					}
				}
	        } 
    		else
    		{
    			// connection failed: disconnect in finally, progress dialog is closed here
    			progressDialog.close();
    			return;
    		}
    	}
    	catch (Exception e) 
    	{
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    	}
		finally 
		{
		    DebugLog.log("Disconnecting");
		    try 
		    {
		    	if (client != null && client.isConnected() == true) 
		        {
		    		client.disconnect(null, null).waitForCompletion();
		    		DebugLog.log("Disconnected");
		        }
		        else 
		        {
		        	DebugLog.log("client is null");
		        }
		    }
		    catch (MqttException e) 
		    {
				DebugLog.log("Error: " + e.getMessage());
				new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
		
		progressDialog.close();        	
    }
    
    private void importDelimited()
    {
    	DebugLog.log("doWorkDelimitedFile()");
    	   
		// Read once and reused for every file.
		byte[]              delimiterAsBytes  = importSettings.getDelimiter();   	
		
    	try
    	{
    		if (connect(this) == true)  
	        {
				for(int i = 0; i < fileCount; i++)
				{
		    		String fn = files[i].getAbsoluteFile().toString();
		    		byte[] byteBuffer = null;
		
		    		try
		    		{
		    			// On an IOException byteBuffer stays null and is turned into an empty
		    			// segment list below.
		    			byteBuffer = FileUtil.readBytes(fn);
		    		}
		    		catch (IOException e)
		    		{
		    			DebugLog.log("IOException: Error: " + e);
		    			new MessageDialog(parentWindow, "IOException: Error: " + e, messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);		    			
		    		}
		    		
					// an unreadable file publishes nothing
					List byteBufferList = (byteBuffer == null) ? new LinkedList() : splitByDelimiter(byteBuffer, delimiterAsBytes);
					
					for(int y = 0; y < byteBufferList.size(); y++)
		    		{
		    			byteBuffer = (byte []) byteBufferList.get(y);
	    			
		                // An MqttException here has no per-file handler, so it goes to the outer
		                // catch and no later files are published.
		                client.publish(topicSettings.getName(), byteBuffer, topicSettings.getQos(), topicSettings.isRetained()).waitForCompletion();
		    		}
				    
					// Counted even when the file could not be read or yielded no segments.
					progressDialog.increment();
				}
			}
    		else
    		{
    			// connection failed: disconnect in finally, progress dialog is closed here
    			progressDialog.close();
    			return;
    		}
	    }
    	catch (Exception e) 
    	{
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    	}
		finally 
		{
		    DebugLog.log("Disconnecting");
		    try 
		    {
		    	if (client != null && client.isConnected() == true) 
		        {
		    		client.disconnect(null, null).waitForCompletion();
		    		DebugLog.log("Disconnected");
		        }
		        else 
		        {
		        	DebugLog.log("client is null");
		        }
		    }
		    catch (MqttException e) 
		    {
				DebugLog.log("Error: " + e.getMessage());
				new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
		
		progressDialog.close();        	
    }
    
	/**
	 * Splits the source into the non-empty segments between occurrences of the delimiter.
	 * An empty delimiter yields an empty list.
	 */
	private List splitByDelimiter(byte[] source, byte[] delimiter) 
	{
	    List copies = new LinkedList();
	    int copyStart = 0;
	    if (delimiter.length == 0) 
	    {
	        // With an empty delimiter every file yields an empty list, so nothing at all is
	        // published in delimited mode.
	        return copies;
	    }
	    // The bound keeps the delimiter window inside the source: with a length-5 source and a
	    // length-2 delimiter, match attempts start at positions 0 to 3.
	    for (int sourcePos = 0; sourcePos < source.length - delimiter.length + 1; ) 
	    {
	        boolean matchingDelim = true;
	        for (int segmentPos = 0; segmentPos < delimiter.length; segmentPos++) 
	        {
	            // Compares byte by byte at the current start position and gives up at the first
	            // mismatch.
	            if (source[sourcePos + segmentPos] == delimiter[segmentPos]) 
	            {
	                continue;
	            }
	            matchingDelim = false;
	            break;
	        }
	        if (matchingDelim) 
	        {
	            // Skips the empty segment produced by a leading delimiter or by two adjacent
	            // delimiters. For source "a,,b" and delimiter ",", the match at 1 copies "a", and
	            // the match at 2 adds nothing because copyStart is already 2.
	            if (copyStart != sourcePos) {
	                copies.add(Arrays.copyOfRange(source, copyStart, sourcePos));
	            }
	            // Jumps past the whole match, so matches never overlap, and the next segment
	            // starts right after the delimiter.
	            sourcePos = sourcePos + delimiter.length;
	            copyStart = sourcePos;
	        } else {
	            sourcePos++;
	        }
	    }
	    // Adds the trailing segment after the last delimiter. A source with no delimiter comes
	    // back whole as one element, and an empty source gives an empty list. In the "a,,b"
	    // example this adds "b", giving ["a","b"].
	    if (copyStart != source.length) 
	    {
	        copies.add(Arrays.copyOfRange(source, copyStart, source.length));
	    }
	
	    return copies;
	}
	
	/**
	 * Called by the Paho client when the connection drops. It only logs and shows a dialog; the
	 * import methods still find out through their own failing publish calls.
	 */
	public void connectionLost(Throwable cause) 
	{
		DebugLog.log("MQTTImportFilesforTopic connectionLost: " + cause.getMessage());
		new MessageDialog(parentWindow, "[A] " + cause.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}
	
	/**
	 * Only logs, because each publish already waits on its own token.
	 */
	public void deliveryComplete(IMqttDeliveryToken token) 
	{
		DebugLog.log("MQTTImportFilesforTopic deliveryComplete: ");
	}
	
	/**
	 * Only logs; messages that arrive are not processed.
	 */
	public void messageArrived(String topic, MqttMessage message) 
	{
		DebugLog.log("MQTTImportFilesforTopic messageArrived: ");
	}
}
