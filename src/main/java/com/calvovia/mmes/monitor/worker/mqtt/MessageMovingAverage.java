/*
 * Counts messages per concrete topic under one subscribed topic mask in a 60-slot ring indexed by
 * minute of the hour, and at each refresh interval rebuilds a list of MovingAverageEntry rows.
 * Each row holds the count for the current minute and summed counts for the last 5, 10, 15, 30, 45
 * and 60 minutes. messageArrived increments the live arrays on the MQTT client's callback thread,
 * while run on its own thread snapshots them, sums windows with sumWindow, swaps in a new entries
 * list and fires "TimeInterval" to the listener. A Swing Timer with a MinuteResetListener is
 * started at the top of run and stopped in its finally block. writeCsvData appends one line per
 * entry to a per-topic CSV file in csvDirectory.
 */
package com.calvovia.mmes.monitor.worker.mqtt;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.util.TextUtils;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.mqtt.MqttTaskBase;
import com.calvovia.mmes.broker2.MovingAverageEntry;
import com.calvovia.mmes.brokerdialog.BrokerTopicMaskDialog;
import com.calvovia.mmes.monitor.task.MovingAverageTask;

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
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MessageMovingAverage extends MqttTaskBase implements MovingAverageTask, MqttCallback
{
    /**
     * May be null, in which case no interval notifications are sent.
     */
    private ActionListener listener;
    private String topic;
    /**
     * Volatile because cancel runs on another thread while run and waitRefreshInterval poll it.
     */
    private volatile boolean running = true;
    private int refreshSeconds;
    private String csvDirectory;
    /**
     * writeCsvData writes the header only when writeHeader is true, appendMode is false and
     * headerWritten is false; run resets headerWritten to false.
     */
    boolean writeHeader = false;
    boolean appendMode = false;
    boolean headerWritten = false;
    private Timer timer;
    /**
     * Placeholder until the constructor replaces it with the localized column names.
     */
    private String csvHeader = "" + System.getProperty("line.separator");
    /**
     * Keys are delivered topic strings, values are int[60] arrays indexed by minute of the hour (0
     * to 59); initial capacity 100.
     */
    Hashtable countsByTopic = new Hashtable(100);
    /**
     * Each interval replaces this list instead of clearing it, so a list already returned by
     * getEntries stays complete.
     */
    volatile ArrayList entries = new ArrayList();
                
    public MessageMovingAverage(BrokerTopicMaskDialog dialog, String csvDirectory, ResourceBundle textData, DockFrame parentWindow, ActionListener listener)
    {
        // All settings are copied from the dialog here, so later changes in the dialog do not
        // affect a running task.
        super(dialog.getSelectedProfile(), textData, parentWindow);
        
        this.listener = listener;
        this.refreshSeconds = dialog.getRefreshRate();
        this.writeHeader = dialog.isWriteDataToCsv();
        this.appendMode = dialog.isAppendDataToCsv();
        this.csvDirectory = csvDirectory;
        this.topic = dialog.getSelectedMask();

        // Eight columns, the time followed by the seven window counts, matching the values
        // writeCsvData puts on each line.
        csvHeader = messages.getString("lbl.cvs.time") + "," +
                    messages.getString("lbl.csv.oneminute") + "," +
                    messages.getString("lbl.csv.fiveminutes") + "," +
                    messages.getString("lbl.csv.tenminutes") + "," +
                    messages.getString("lbl.csv.fifteenminutes") + "," +
                    messages.getString("lbl.csv.thrityminutes") + "," +
                    messages.getString("lbl.csv.fortyfiveminutes") + "," +
                    messages.getString("lbl.csv.sixtyminutes") +
                    System.getProperty("line.separator");
        
        DebugLog.log("");
    }

    @Override
    public void run()
    {
        DebugLog.log("");

        this.headerWritten = false;
        
        // Fires every 60000 ms on the Swing event thread; the initial delay aligns the first tick
        // to the next minute boundary, e.g. at 12:00:45 it is (60 - 45) * 1000 = 15000 ms, firing
        // at 12:01:00.
        timer = new Timer(1000 * 60, new MinuteResetListener(this));
        timer.setInitialDelay((60 - LocalDateTime.now().getSecond()) * 1000);
        timer.start();

        try 
        {
            // If connect returns false, no subscription is made and the finally block stops the
            // timer.
            if (connect(this))
            {            
                // Subscribe to the topic mask
                IMqttToken token = client.subscribe(topic, 1, null, null);
                // A failed subscribe throws into the outer catch, which ends the task.
                token.waitForCompletion();

                while (running)
                { 
                    // Any exception during one interval is discarded and the loop goes on to the
                    // next interval.
                    try
                    {
                        // Returns early once running is cleared, so the loop can exit within about
                        // a second of cancel.
                        waitRefreshInterval();

                        // Sampled once so every topic in this pass is summed around the same
                        // minute slot.
                        int m = LocalDateTime.now().getMinute();

                        ArrayList newEntries = new ArrayList();
                        for (Enumeration e = countsByTopic.keys(); e.hasMoreElements(); ) 
                        {
                            String t = (String) e.nextElement();
                            // The clone gives a fixed snapshot to sum while messageArrived keeps
                            // incrementing the live array.
                            int[] counts = ((int[]) countsByTopic.get(t)).clone();
                                                    
                            // The current minute's slot, which covers only the part of the minute
                            // elapsed so far.
                            int min1 = counts[m];
                            
                            // Each window adds the next band of slots to the previous total; for m
                            // = 3, min5 sums slots 3, 2, 1, 0, 59, then min10 adds slots 58 to 54,
                            // and min60 ends up covering all 60 slots.
                            int min5 = sumWindow(counts, 5, m, 0);
                            int min10 = min5 + sumWindow(counts, 10, m, 5);
                            int min15 = min10 + sumWindow(counts, 15, m, 10);
                            int min30 = min15 + sumWindow(counts, 30, m, 15);
                            int min45 = min30 + sumWindow(counts, 45, m, 30);
                            int min60 = min45 + sumWindow(counts, 60, m, 45);
                            
                            newEntries.add(new MovingAverageEntry(t, min1, min5, min10, min15, min30, min45, min60));
                        }
                        entries = newEntries;

                        if (listener != null)
                        {
                            // The listener is only notified after entries has been completely
                            // rebuilt.
                            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "TimeInterval"));
                        }
                    }
                    catch(Exception ex)
                    {
                    }
                }
            }
        }
        catch(Exception e)
        {
            this.running = false;
            DebugLog.log("Error: " + e.getMessage());
            new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        }
        finally
        {
            // Stopping here ends the minute timer on every exit path from run, including connect
            // failure and exceptions.
            timer.stop();
            DebugLog.log("MQTTv3MessageMovingAverage: run: Disconnecting");
            try
            {
                // Skips disconnecting when connect never created a client or the client is not
                // connected.
                if (client != null && client.isConnected())                                                                                                                                                                 
                {
                    IMqttToken discToken = client.disconnect(null, null);
                    discToken.waitForCompletion();
                    DebugLog.log("MQTTv3MessageMovingAverage: run: Disconnected");        
                }
                else
                {
                    DebugLog.log("MQTTv3MessageMovingAverage: run: client is null");                
                }
            }
            catch(MqttException me)
            {
                DebugLog.log("Error: " + me.getMessage());
                new MessageDialog(parentWindow, me.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
            }
        }
    }

    /**
     * Sums the per-minute counts going backwards from the current minute (shifted by offset),
     * wrapping around the 60 minute ring.
     */
    private int sumWindow(int[] counts, int window, int m, int offset)
    {
        int sum = 0;
        int start, last;
        
        start = m;
        last = window;

        // Only one +60 correction is applied, so offset must lie between 0 and 60 and not exceed
        // window; the callers pass 0 to 45.
        if (offset != 0)
        {
            start = m - offset;
            if (start < 0)
            {
                start = start + 60;
            }
            last = window - offset;
        }
    
        // b walks backwards from start while e counts the last slots taken, wrapping from slot 0
        // to slot 59.
        for (int b = start, e = 0; e < last; e++)
        {
            sum = sum + counts[b];
            b--;
            if (b < 0)
            {
                b = 60 - 1;
            }
        }
        return sum;
    }

    final void writeCsvData()
    {
        String completePathAndFilename;
        String sDateTimeZone;
        String entryKeyForFilename;
        
        // Local time of day only, formatted once so every entry written in this call gets the same
        // timestamp.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        sDateTimeZone = sdf.format(date);

        for (int i = 0; i < entries.size(); i++)
        {
            MovingAverageEntry entry = (MovingAverageEntry) entries.get(i);
            
            // Runs of whitespace and of colons are then each replaced by a single underscore.
            entryKeyForFilename = TextUtils.toFileName(entry.getTopic()) + ".csv";
            // Replace whitespace with underscores
            entryKeyForFilename = entryKeyForFilename.replaceAll("\\s+", "_");
            // Replace colons with underscores
            entryKeyForFilename = entryKeyForFilename.replaceAll(":+", "_");
            // E.g. a 250-character name is cut to its first 200 characters, which drops its
            // ".csv", so ".csv" is appended again for 204 characters.
            if (entryKeyForFilename.length() > 200)
            {
                entryKeyForFilename = entryKeyForFilename.substring(0, 200) + ".csv";
            }
            completePathAndFilename = csvDirectory + System.getProperty("file.separator") + entryKeyForFilename;
            DebugLog.log("writeCSVData completePathAndFilename=" + completePathAndFilename);
            // Mode "rw" creates the file if it does not exist; try-with-resources closes it after
            // each entry.
            try (RandomAccessFile raf = new RandomAccessFile(completePathAndFilename, "rw"))
            {
                // Seek to end of file
                raf.seek(raf.length());

                // In append mode the header is never written by this method.
                if ((this.writeHeader == true) && (!this.appendMode) && !this.headerWritten)
                {
                    raf.writeBytes(this.csvHeader);
                }

                // The trailing comma before the line separator leaves an empty ninth field on
                // every data line.
                String line = sDateTimeZone + ","
                        + entry.getOneMinute() + ","
                        + entry.getFiveMinutes() + ","
                        + entry.getTenMinutes() + ","
                        + entry.getFifteenMinutes() + ","
                        + entry.getThirtyMinutes() + "," 
                        + entry.getFortyFiveMinutes() + "," 
                        + entry.getSixtyMinutes() + "," 
                        + System.getProperty("line.separator");

                // writeBytes keeps only the low byte of each char; this line holds only digits,
                // colons, commas and the line separator.
                raf.writeBytes(line);
            } 
            catch (FileNotFoundException fnfe)
            {
                // A failure on one file is printed and the loop moves on to the next entry.
                fnfe.printStackTrace();
            } 
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }

    private void waitRefreshInterval() 
    {
        DebugLog.log("refreshRate=" + refreshSeconds);
        // The long literal keeps the multiplication out of int overflow. Zero or negative rates
        // become 20 ms, which still costs one full 1000 ms sleep, so refreshSeconds = 0 waits
        // about a second and refreshSeconds = 5 waits five 1 s steps.
        long timeToWait = refreshSeconds * 1000L;
        if (timeToWait <= 0)
        {
            timeToWait = 20;
        }
        
        try
        {
            // Checking running each second limits how long cancel waits; an interrupt ends the
            // whole wait at once through the catch below.
            while (timeToWait > 0 && running)
            {
                Thread.sleep(1000);
                timeToWait = timeToWait - 1000;
            }
        }
        catch(InterruptedException e)
        {
        }
    }

    
    @Override
    public void cancel()
    {
        this.running = false;
        // Stops the minute ticks immediately instead of waiting for run's finally block.
        timer.stop();
    }

    @Override
    public ArrayList getEntries()
    {
        return this.entries;
    }

    @Override
    public void connectionLost(Throwable cause) 
    {
        // Only logs and shows a dialog; running stays true, so run keeps rebuilding entries from
        // the counts already gathered.
        DebugLog.log("MQTTv3MessageMovingAverage connectionLost: " + cause.getMessage());
        new MessageDialog(parentWindow, "[A] " + cause.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    }

    @Override
    public void messageArrived(String topic, MqttMessage msg) 
    {
        // Minute of the wall clock, 0 to 59, picks the slot; this method only ever increments
        // slots and never clears one.
        int min = LocalDateTime.now().getMinute();

        if (countsByTopic.containsKey(topic))
        {
            int[] counts = (int[]) countsByTopic.get(topic);
            counts[min] = counts[min] + 1;
            countsByTopic.put(topic, counts);
        }
        else
        {
            // The first message for a topic creates its ring with only the current minute set to
            // 1.
            int[] counts = new int[60];
            for (int i = 0; i < 60; i++)
            {
                counts[i] = 0;
            }    
            counts[min] = 1;
            countsByTopic.put(topic, counts);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken imdt) 
    {
        // Only logs.
        DebugLog.log("MQTTv3MessageMovingAverage deliveryComplete: ");
    }

}
