/*
 * Counts messages for each concrete topic under a topic mask and publishes the counts as a list of
 * LabeledCount on a fixed refresh interval. It also logs the counts once a minute to one CSV file
 * per topic. messageArrived increments countsByTopic on the MQTT client's thread. run's loop waits
 * refreshSeconds, copies the counts into a fresh list, resets each count to zero and fires the
 * listener. A Swing Timer with TopicCountTimerListener calls writeCsvData every minute on the
 * event thread, writing from the latest snapshot in topicCounts, and the header flags are shared
 * with that listener. cancel stops both the timer and the loop.
 */
package com.calvovia.mmes.monitor.mqtt;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.model.LabeledCount;
import com.calvovia.common.util.TextUtils;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.brokerdialog.BrokerTopicMaskDialog;
import com.calvovia.mmes.monitor.task.EntryListTask;
import com.calvovia.mmes.mqtt.MqttTaskBase;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttTopicMsgCountServer extends MqttTaskBase
                                     implements EntryListTask, MqttCallback
{
    //**************************************************************************
    private ActionListener listener;                          /// the listener
    private String         topic;                             /// the mask of topics
    private volatile boolean running = true;                  /// set to false to stop
    private int            refreshSeconds;                    /// refresh interval in seconds
    private String         csvDirectory;                      /// csv directory
    /**
     * This field, appendMode and firstWrite are package-private because TopicCountTimerListener
     * reads them and sets firstWrite after the first tick.
     */
    boolean                writeHeader = false;               /// write CSV data
    boolean                appendMode = false;                /// append mode
    boolean                firstWrite = false;                /// first write flag
    private Timer          timer;                             /// swing timer
    /**
     * The constructor replaces this with the localized header line.
     */
    private String         csvHeader = "" + System.getProperty("line.separator");
    /**
     * Keyed by the concrete topic of each message, holding Integer counts since the last refresh.
     * Every access is synchronized on the table because messageArrived and run use it from
     * different threads.
     */
    private Hashtable      countsByTopic = new Hashtable(100);/// counter for the topic
    
    /**
     * The list is replaced as a whole rather than changed. It is volatile so the timer thread and
     * callers of getCounts see the newest list.
     */
    private volatile ArrayList topicCounts = new ArrayList(); /// list of topic counts
    
    //**************************************************************************
    public MqttTopicMsgCountServer(final BrokerTopicMaskDialog dialog, final String dataDirectory, final ResourceBundle messages, final DockFrame parent, final ActionListener listener)
    {
        super(dialog.getSelectedProfile(), messages, parent);
        
        this.listener = listener;
        refreshSeconds = dialog.getRefreshRate();
        writeHeader = dialog.isWriteDataToCsv();
        appendMode  = dialog.isAppendDataToCsv();
        csvDirectory = dataDirectory;
        topic = dialog.getSelectedMask();
        csvHeader = messages.getString("lbl.cvs.time") + ","+messages.getString("lbl.cvs.messagecount") + System.getProperty("line.separator");

        DebugLog.log("");
    } 

    //**************************************************************************
    @Override
    public void run() 
    {
        DebugLog.log("");
        
        // Cleared here so the header condition in writeCsvData holds again for the first tick of
        // this run.
        firstWrite = false;
        
        timer = new Timer(60000, new TopicCountTimerListener(this));

        // first tick at the start of the next minute, then once a minute
        int second = LocalDateTime.now().getSecond();
        // Example: at 12 seconds past the minute, the first tick comes after 48000 ms. At 0
        // seconds, it comes after a full 60000 ms.
        timer.setInitialDelay((60 - second) * 1000);
        
        // The timer starts before connecting. If connect fails, the return still passes through
        // finally, which stops the timer.
        timer.start();


        try
        {
            if (connect(this) == false)
            {
                return;
            }
            // Subscribes with QoS 1 and blocks until the broker acknowledges. A failure here goes
            // to the outer catch.
            client.subscribe(topic, 1, null, null).waitForCompletion();
            while (running)
            {
                try 
                {
                    waitRefreshInterval();

                    // A new list is built instead of clearing the old one, so a list already
                    // handed out by getCounts does not change under its holder.
                    ArrayList newCounts = new ArrayList();
                    synchronized (countsByTopic)
                    {
                    // Only values are replaced; no keys are added or removed. A topic seen once
                    // therefore stays in the table and appears in every later snapshot, with 0
                    // while it is idle.
                    for (Enumeration iter = countsByTopic.keys(); iter.hasMoreElements();)
                    {
                        String topicName = (String) iter.nextElement();
                        newCounts.add(new LabeledCount(topicName, (Integer)countsByTopic.get(topicName)));
                        countsByTopic.put(topicName, 0);
                    }
                    }
                    topicCounts = newCounts;
    
                    if (listener != null)
                    {
                        // The event's source is this task, so the listener can call getCounts on
                        // it.
                        listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "TimeInterval")); //$NON-NLS-1$
                    }
                }
                catch (Exception ignore)
                {
                    // don't care, but just eat the exception                    
                }  
            }
        }
        catch (Exception ex)
        {
            running = false;
            DebugLog.log("Error: " + ex.getMessage());
            new MessageDialog(parentWindow, ex.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);                    
        }
        finally
        {
            DebugLog.log("MQTTv3VisualTopicMsgCount: run: Disconnecting");
            // Stopped on every exit path, including a failed connect, so no CSV ticks fire after
            // the worker ends.
            timer.stop();
            try
            {
                if (client != null && client.isConnected())
                {
                    client.disconnect(null, null).waitForCompletion();
                    DebugLog.log("MQTTv3VisualTopicMsgCount: run: Disconnected");
                }
                else
                {
                    DebugLog.log("MQTTv3VisualTopicMsgCount: run: client is null");                    
                }
            }
            catch (MqttException e) 
            {
                DebugLog.log("Error: " + e.getMessage());
                new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);                    
            }
        }            
    } 
    
    /**
     * Appends the latest count of each topic to the topic's CSV file.
     * 
     */
    //**************************************************************************
    final void writeCsvData()
    {
        // One timestamp is used for every file written in this tick.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        String timestamp = sdf.format(new Date());
        
        // Reads the newest snapshot. Before the first refresh completes the list is empty and
        // nothing is written.
        for (int ii = 0; ii < topicCounts.size(); ii++)
        {
            LabeledCount l = (LabeledCount) topicCounts.get(ii);
            
            String fileName = TextUtils.toFileName(l.name) + ".csv";
            // After toFileName, each run of whitespace and each run of colons becomes a single
            // underscore. For example, "x  y::z.csv" becomes "x_y_z.csv".
            fileName = fileName.replaceAll("\\s+", "_");
            fileName = fileName.replaceAll(":+", "_");
            if (fileName.length() > 200)
            {
                // A name over 200 characters is cut to 200, which drops its ".csv", and ".csv" is
                // added again, giving at most 204 characters.
                fileName = fileName.substring(0,200) + ".csv";
            }
            String completePathAndFilename = csvDirectory + System.getProperty("file.separator") + fileName;
            
            DebugLog.log("writeCSVData completePathAndFilename=" + completePathAndFilename);
            
            // Mode "rw" creates the file if it is missing. Seeking to its length makes each write
            // an append.
            try (RandomAccessFile outFile = new RandomAccessFile(completePathAndFilename, "rw")) //$NON-NLS-1$
            {
                outFile.seek(outFile.length());

                // The header is written only while firstWrite is false, which is during the first
                // tick of a run. With appendMode on, or writeHeader off, no header is written.
                if (writeHeader && !appendMode && !firstWrite)
                {
                    outFile.writeBytes(csvHeader);
                }
                outFile.writeBytes(timestamp + "," + l.count + System.getProperty("line.separator")); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
            }
            catch (FileNotFoundException e)
            {
                // A failure on one file is printed, and the remaining topics are still written.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }            
        } 
    }
    
    /**
     * get a reading - wait for the refresh rate interval
     * 
     */
    //**************************************************************************
    private void waitRefreshInterval()
    {
        long loop = 0;
        
        DebugLog.log("refreshRate=" + refreshSeconds);

        // Multiplying by 1000L does the product in long arithmetic.
        long refreshInterval = refreshSeconds * 1000L;
        loop = refreshInterval;
        
        // With a zero or negative rate, the wait becomes a single 1-second sleep, because 20 minus
        // 1000 is already below zero after the first pass.
        if (loop <= 0)
        {
            loop = 20;
        }
        try 
        {
            // Sleeping in 1-second steps makes cancel take effect within about a second; for
            // example, refreshSeconds 5 gives five sleeps. An interrupt ends the wait early.
            while (loop > 0 && running == true)
            {
                Thread.sleep(1000);
                loop -= 1000;
            }
        } 
        catch (InterruptedException e) 
        {
            // do nothing
        }
    }

    //**************************************************************************
    @Override
    public void cancel() 
    {
        // timer is created in run, so this expects run to have started.
        timer.stop();
        running = false;
    }
    
    /**
     * RETURNs the ArrayList of topic counts
     * 
     */
    //**************************************************************************
    @Override
    public ArrayList getCounts() 
    {
        // Empty until the first refresh interval has passed.
        return topicCounts;        
    }

    //**************************************************************************
    public void connectionLost(Throwable cause)
    {
        // This only reports the loss. running stays true, so the loop continues until cancel.
        DebugLog.log("MQTTv3VisualTopicMsgCount connectionLost: " + cause.getMessage());
        new MessageDialog(parentWindow, "[A] " + cause.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);                    
    }

    //**************************************************************************
    public void deliveryComplete(IMqttDeliveryToken token)
    {
        // Nothing to do here
    }

    //**************************************************************************
    public void messageArrived(String topic, MqttMessage message) 
    {
        synchronized (countsByTopic)
        {
        // The first message on a topic starts its count at 1, and later messages increment the
        // boxed Integer.
        if (countsByTopic.containsKey(topic))
        {
            int counter = (Integer) countsByTopic.get(topic);
            counter++;
            countsByTopic.put(topic, counter);
        }
        else
        {
            countsByTopic.put(topic, 1);
        }
        }
    }
}
