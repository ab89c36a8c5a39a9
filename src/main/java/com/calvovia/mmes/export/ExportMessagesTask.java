package com.calvovia.mmes.export;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.progress.ProgressMonitor;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.util.FileUtil;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.model.PublishMessage;
import com.calvovia.mmes.mqtt.MqttTaskBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Task that saves each message payload, followed by the trailer text when one is given, either all
 * into one file or into one numbered file per message.
 */
public class ExportMessagesTask extends MqttTaskBase 
{
	private ResourceBundle bundle;
	private JFrame parentFrame;
	private ArrayList       messages3;
	private String          fileName;
	private boolean         numberFiles;
    private ProgressMonitor progressDialog;
    private String          encoding            = null;
    private String          trailer             = null;

	public ExportMessagesTask(BrokerProfile settings, 
			                  ArrayList messages, 
			                  String fileName,
			                  boolean numberFiles,
			                  String encoding,
			                  String trailer,
			                  ResourceBundle bundle, 
			                  JFrame parentFrame)		
	{
		super(settings, bundle, parentFrame);
		this.bundle = bundle;
		
		this.parentFrame   = parentFrame;
		this.messages3     = messages;
		this.fileName      = fileName;
		this.numberFiles   = numberFiles;
		this.encoding      = encoding;
		this.trailer       = trailer;
		
		progressDialog = new ProgressMonitor(parentFrame, bundle.getString("dialog.savingmessagesfromtopic"), messages.size());
        progressDialog.start();		
	}
	
    @Override
    public void run()
	{
		// Success is shown only when at least one message was saved. An empty list shows the
		// no-messages error instead.
		boolean result = cancel();
		
		progressDialog.finish();
		
		if (result)
		{
	        new MessageDialog(parentFrame, 
	        				  bundle.getString("popup.exportedmessagessaved"), 
	        				  bundle.getString("popup.exporttitle"), 
	        				  JOptionPane.INFORMATION_MESSAGE, 
	        				  null);		    	
		}
		else
		{
	        new MessageDialog(parentFrame, 
	        		          bundle.getString("popup.nomsgprocessed"), 
	                          bundle.getString("popup.error"), 
	                          JOptionPane.ERROR_MESSAGE, 
	                          null);
		}		
	}
	
	//============================================================================================
	// Saves the payload of every message to file
	//============================================================================================
	public boolean cancel()
	{
		boolean            result         = true;
        String             filename       = "";
        String             extension      = "";
        int                k              = 0;		
        int                sz             = messages3.size();
        int                saved          = 0;
        PublishMessage     topicMessage   = null;
		
        
        // The name is split at its last dot, e.g. "out.dat.txt" becomes "out.dat" and ".txt". With
        // no dot in the file name, the whole name is the base and the extension stays empty.
        if (numberFiles)     //Number the files separately
        {
            int index = fileName.lastIndexOf(".");
            if (index > Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf(File.separatorChar)))
            {
                filename = fileName.substring(0, index);
                extension = fileName.substring(index);
            }
            else
            {
                filename = fileName;
            }
        }
        
        for (int i = 0; i < sz; i++)
        {
    	    topicMessage = (PublishMessage)messages3.get(i);
    	    byte[] data = topicMessage.getPayload();
    	    if (trailer != null)
    	    {
    	        byte[] tail = trailer.getBytes();
    	        data = Arrays.copyOf(data, data.length + tail.length);
    	        System.arraycopy(tail, 0, data, data.length - tail.length, tail.length);
    	    }
            // A failed write is reported in a dialog and is not counted as saved, but k
            // still increases and the loop goes on.
            if (saveMessage(data, k, filename, extension, fileName, numberFiles))
            {
                saved++;
            }
            k++;
            
            topicMessage = null;
            
            progressDialog.step();
        }
        
        if (saved == 0)
        {
        	result = false;
        }
        
        return result;
	}

	/**
	 * Returns false when the write fails; write errors are reported through the log and a dialog.
	 */
	private boolean saveMessage(byte[]  msgText, 
			                    int     k,
			                    String  filename,
			                    String  extension,
			                    String  fullFileName,
			                    boolean numberFiles)
	{
	    boolean result = true;
	    
		if (numberFiles)     //Number the files separately
        {
		    String k_str;
		    // k is zero-based and the written number is k + 1, padded to four digits. For example,
		    // k = 0 gives "0001", k = 9 gives "0010", k = 99 gives "0100" and k = 999 gives
		    // "1000". So the third message of "out.txt" goes to "out_0003.txt".
		    if (k < 9)
		    {
		        k_str = "000";
		    }
		    else if (k < 99)
	        {
	            k_str = "00";
	        }
		    else if (k < 999)
		    {
		        k_str = "0";
		    }
		    else
		    {
		        k_str = "";
		    }
		    k_str += Integer.toString(k + 1);
		    fullFileName = filename + "_" + k_str + extension;
		    try 
		    {
		    	// A null encoding uses the byte overload; otherwise the encoding is passed on.
		    	if (encoding == null)
		    	{
    		        FileUtil.saveFile(fullFileName, msgText, false);
		    	}
		    	else
		    	{
    		        FileUtil.saveFile(fullFileName, msgText, encoding, false);
		    	}
		    } 
		    catch (IOException e) 
		    {
	            // A failed file is reported, and the caller carries on with the next message.
	            DebugLog.log("handleSaveIO(1): Exception: " + e.getMessage());
	            result = false;
	            new MessageDialog(parentFrame, 
	            		          "handleSaveIO(1): Exception: " + e.getMessage(), 
	            		          bundle.getString("popup.error"), 
		                          JOptionPane.ERROR_MESSAGE, 
		                          null);
		    }		            		        
        }
        else    //All in one file
        {        	
            // Every payload goes to the same fullFileName, with the final flag true where the
            // numbered branch passes false.
            try 
            {
		    	if (encoding == null)
		    	{
                    FileUtil.saveFile(fullFileName, msgText, true);
		    	}
		    	else
		    	{
		    		FileUtil.saveFile(fullFileName, msgText, encoding, true);
		    	}
            } 
            catch (IOException e) 
            {
                DebugLog.log("handleSaveIO(2): Exception: " + e.getMessage());
                result = false;
                new MessageDialog(parentFrame, 
                		          "handleSaveIO(2): Exception: " + e.getMessage(), 
                		          bundle.getString("popup.error"), 
                                  JOptionPane.ERROR_MESSAGE, 
                                  null);
            }            
        }
	    
	    return result;
	}	
}
