/*
 * Counts MQTTv5 messages per topic under a topic mask and publishes the counts as snapshots.
 * messageArrived increments a per-topic Integer in topicCounts on the client's callback thread.
 * run() wakes every refreshRate seconds, copies each count into a new list of LabeledCount, resets
 * the counts to zero and notifies the listener. A Swing Timer fires each minute, aligned to the
 * wall-clock minute, and CsvTimerListener calls writeCsvData, which appends one line per topic
 * from the current snapshot. cancel() stops both the timer and the run loop, and run() disconnects
 * on exit.
 */
package com.calvovia.mmes.mqtt.monitor;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.model.LabeledCount;
import com.calvovia.common.util.TextUtils;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.mqtt2.ImportTaskBase;
import com.calvovia.mmes.brokerdialog.BrokerTopicMaskDialog;
import com.calvovia.mmes.monitor.task.EntryListTask;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

/**
 * MQTTv5 task that counts the messages arriving per topic and
 * optionally writes the counts to CSV files every minute.
 */
public class MqttTopicMsgCount extends ImportTaskBase implements EntryListTask, MqttCallback
{
    private ActionListener listener;
    private String topic;
    private volatile boolean running;
    private int refreshRate;
    private String directory;
    /**
     * Package-private so CsvTimerListener can read writeHeader and appendMode and set
     * headerWritten after the first CSV write.
     */
    boolean writeHeader = false;
    boolean appendMode = false;
    boolean headerWritten = false;
    private Timer timer;
    private String csvHeader = "" + System.getProperty("line.separator");

    /**
     * Maps topic to its Integer message count since the last refresh. Every read and write
     * synchronizes on this table, because messageArrived and run() use it from different threads.
     */
    private Hashtable topicCounts = new Hashtable(100);
    /**
     * Snapshot of LabeledCount entries built on each refresh. It is read by the listener through
     * getCounts and by the CSV timer.
     */
    volatile ArrayList counts = new ArrayList();

    public MqttTopicMsgCount(BrokerTopicMaskDialog dialog, String directory, ResourceBundle messages, DockFrame parentWindow, ActionListener listener) {
        super(dialog.getSelectedProfile(), messages, parentWindow);
        this.listener   = listener;
        this.running    = true;
        this.refreshRate = dialog.getRefreshRate();
        this.writeHeader = dialog.isWriteDataToCsv();
        this.appendMode  = dialog.isAppendDataToCsv();
        this.directory  = directory;
        this.topic      = dialog.getSelectedMask();
        // Header line for new CSV files: two localized column titles separated by a comma, ending
        // with the platform line separator, matching the time,count lines written by writeCsvData.
        this.csvHeader  = this.messages.getString("lbl.cvs.time") + "," + this.messages.getString("lbl.cvs.messagecount") + System.getProperty("line.separator");
        DebugLog.log("");
    }

    @Override
    public void run() {
        DebugLog.log("");

        // Reset on each run so the first CSV write of this run includes the header when it is
        // enabled.
        this.headerWritten = false;

        // setup the 1 minute timer to write the metrics to a CSV
        timer = new Timer(1000 * 60, new CsvTimerListener(this));
        // Aligns the first tick to the next full minute: at second 42 the delay is 60 - 42 = 18 s,
        // and at second 0 it is a full 60 s. Later ticks follow every 60 s.
        int second = LocalDateTime.now().getSecond();
        int seconds = 60 - second;
        timer.setInitialDelay(seconds * 1000);
        // The timer starts before connect; cancel() or the end of run stops it.
        timer.start();

        try {
            // A false result returns before subscribing; the finally block still stops the timer
            // and disconnects if connected.
            boolean bContinue = connect(this);
            if (!bContinue) {
                return;
            }

            IMqttToken subToken = this.client.subscribe(this.topic, 1, null, null);
            subToken.waitForCompletion();

            while (running) {
                try {
                    sleepRefreshInterval();

                    // Builds a fresh list and only then swaps it into counts, so readers of the
                    // volatile field see either the old or the new snapshot, never a half-filled
                    // one.
                    ArrayList newCounts = new ArrayList();
                    synchronized (this.topicCounts) {
                        Enumeration<String> e = this.topicCounts.keys();
                        while (e.hasMoreElements()) {
                            String topic = e.nextElement();
                            Integer count = (Integer)this.topicCounts.get(topic);
                            LabeledCount lCount = new LabeledCount(topic, count.intValue());
                            newCounts.add(lCount);
                            // Counts are reset to 0 rather than removed, so a topic that went
                            // quiet keeps appearing with count 0.
                            this.topicCounts.put(topic, 0);
                        }
                    }
                    this.counts = newCounts;

                    // send an update event to the listener
                    if (listener != null) {
                        // Tells the listener a new snapshot is ready; it can fetch it with
                        // getCounts().
                        listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "TimeInterval"));
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            this.running = false;
            DebugLog.log("Error: " + e.getMessage());
            new MessageDialog(this.parentWindow, e.getLocalizedMessage(), this.messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
        } finally {
            // Stops the CSV timer on every exit, including the early return after a failed
            // connect.
            timer.stop();
            DebugLog.log("MQTTv5VisualTopicMsgCount: run: Disconnecting");
            try {
                if (this.client != null && this.client.isConnected()) {
                    IMqttToken disconnToken = this.client.disconnect(null, null);
                    disconnToken.waitForCompletion();
                    DebugLog.log("MQTTv5VisualTopicMsgCount: run: Disconnected");
                } else {
                    DebugLog.log("MQTTv5VisualTopicMsgCount: run: client is null");
                }
            } catch (MqttException e) {
                DebugLog.log("Error: " + e.getMessage());
                new MessageDialog(this.parentWindow, e.getLocalizedMessage(), this.messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
            }
        }
    }

    /**
     * Runs on the Swing timer's event dispatch thread while run() may swap counts. Each tick
     * writes one line per topic in the snapshot current at that moment.
     */
    final void writeCsvData() {
        // Only the time of day is recorded, e.g. 14:05:00. The formatter is created per call, so
        // no SimpleDateFormat instance is shared between threads.
        DateFormat df = new SimpleDateFormat("HH:mm:ss");
        Date now = new Date();
        String ymd = df.format(now);
        for (int z=0; z < this.counts.size(); z++) {
            LabeledCount lCount = (LabeledCount)this.counts.get(z);

            // The file name comes from the topic: TextUtils.sanitize, then each run of whitespace
            // and each run of colons becomes one underscore. A name over 200 characters is cut to
            // its first 200 and gets .csv again, ending up 204 long.
            String filename = TextUtils.sanitize(lCount.name) + ".csv";
            filename = filename.replaceAll("\\s+", "_");
            filename = filename.replaceAll(":+", "_");
            if (filename.length() > 200) {
                filename = filename.substring(0, 200) + ".csv";
            }
            String path = this.directory;
            String completePathAndFilename = path + System.getProperty("file.separator") + filename;

            DebugLog.log("writeCSVData completePathAndFilename=" + completePathAndFilename);

            // Mode rw creates the file if it does not exist. Seeking to its length makes every
            // write an append, so existing data is kept.
            try (RandomAccessFile fp = new RandomAccessFile(completePathAndFilename, "rw"))
            {

                fp.seek(fp.length());

                // The header goes in only when CSV writing is on, append mode is off and no tick
                // of this run has written yet. CsvTimerListener sets headerWritten after the first
                // tick, so only files written on that tick get it.
                if (this.writeHeader && !this.appendMode) {
                    if (!this.headerWritten) {
                        fp.writeBytes(this.csvHeader);
                    }
                }
                fp.writeBytes(ymd +  "," + lCount.count + System.getProperty("line.separator"));
            }
            catch (FileNotFoundException e) {
                // An I/O error for one topic is printed, and the loop moves on to the next topic's
                // file.
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        } // end of for
    }

    private void sleepRefreshInterval() {
        DebugLog.log("refreshRate=" + this.refreshRate);
        // 1000L keeps the product in long. A rate of 0 or less becomes 20 ms, which still costs
        // one full one-second sleep below; a rate of 5 gives five one-second sleeps.
        long sleepMillis = (this.refreshRate * 1000L);

        // set a default
        if (sleepMillis <= 0)
            sleepMillis = 20;

        try {
            // Checks running after each second, so cancel() ends the wait within about a second.
            while (sleepMillis > 0 && this.running) {
                Thread.sleep(1000);
                sleepMillis = sleepMillis - 1000;
            } // end while
        } catch (InterruptedException e) { }
    }

    @Override
    public void cancel() {
        // Stops the timer directly as well, so no further CSV write starts even before run()
        // reaches its finally block.
        timer.stop();
        this.running = false;
    }

    @Override
    public ArrayList getCounts() {
        // Returns the latest snapshot. run() replaces the list instead of changing it, so a list
        // returned here stays unchanged.
        return this.counts;
    }

    public void connectionLost(Throwable t) {
        DebugLog.log("MQTTv5VisualTopicMsgCount connectionLost: " + t.getMessage());
        new MessageDialog(this.parentWindow, "[A] "  + t.getLocalizedMessage(), this.messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    }

    public void deliveryComplete(IMqttToken token) {
    }

    /**
     * Called on the MQTT callback thread. A topic's first message stores 1 and later ones
     * increment the stored count, all under the table lock that run() takes for its snapshot step.
     */
    public void messageArrived(String topic, MqttMessage message) {
        synchronized (this.topicCounts) {
            if (this.topicCounts.containsKey(topic)) {
                int newValue = (Integer)this.topicCounts.get(topic);
                newValue++;
                this.topicCounts.put(topic, newValue);
            } else {
                this.topicCounts.put(topic, 1);
            }
        }
    }

    public void authPacketArrived(int reasonCode, MqttProperties properties){
        DebugLog.log("MQTTv5VisualTopicMsgCount authPacketArrived: ");
    }

    public void connectComplete(boolean reconnect, String serverURI) {
        DebugLog.log("MQTTv5VisualTopicMsgCount connectComplete: ");
    }

    public void disconnected(MqttDisconnectResponse disconnectResponse) {
        DebugLog.log("MQTTv5VisualTopicMsgCount disconnected: ");
    }

    public void mqttErrorOccurred(MqttException exception) {
        DebugLog.log("MQTTv5VisualTopicMsgCount mqttErrorOccurred: " + exception.getMessage());
        new MessageDialog(this.parentWindow, "[A] " + exception.getLocalizedMessage(), this.messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
    }
}
