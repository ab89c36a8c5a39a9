/*
 * Opens one of eight monitoring tools named by an action command string, either as a separate
 * process or as a new window in this JVM. `launch` maps the command to a short code and, when a
 * separate JVM is requested and a launcher path is set in system properties, hands that code to
 * `execNative`. If that process cannot be started, or was never attempted, `openWindow` builds the
 * matching frame instead. The static counters are shared by every caller in this JVM, so each
 * in-process window of a tool gets the next sequence number.
 */
package com.calvovia.mmes.tools;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.about.window.BrokerStatusMonitor;
import com.calvovia.mmes.about.window.PingFrame;
import com.calvovia.mmes.ui.main.MovingAverageFrame;
import com.calvovia.mmes.publish.PublishServerWindow;
import com.calvovia.mmes.publish.SubscribeServerFrame;
import com.calvovia.mmes.gui.retained.RetainedMsgsFrame;
import com.calvovia.mmes.visualcount.VisualMessageCountFrame;
import com.calvovia.mmes.visualcount.VisualQueueDepthFrame;

import java.io.IOException;

import javax.swing.WindowConstants;

public class ToolLauncher 
{
	/**
	 * Each counter starts at 1 and is post-incremented when a frame is built, so the first window
	 * of a tool gets 1 and the next gets 2. Windows started as separate processes do not advance
	 * it.
	 */
	private static int fdrmCount = 1;
	private static int subscribeCount = 1;
	private static int publishCount = 1;
	private static int bsmCount = 1;
	private static int pingCount = 1;
	private static int vmcCount = 1;
	private static int mmaCount = 1;
	private static int vmdCount = 1;
	
    /**
     * Launch the desired tool. 
     * 
     * @return true if success, false otherwise
     */
    public static boolean launch(boolean separateJVM, String actionCommand)
    {
    	// Passing false keeps each new window's default close behaviour, so closing it does not
    	// end the JVM.
    	return launch(separateJVM, actionCommand, false);
    }
    
    /**
     * Launch the desired tool.
     * 
     * @return true for success, false otherwise
     */
	public static boolean launch(boolean separateJVM, String actionCommand, boolean setCloseOperation) 
	{
		boolean launched = false;
		// Every recognised command overwrites this value, and unknown commands return before it is
		// used.
		String pwd = "PUB";
		// Only whether this property is present matters; its value is never read further.
		String masterProgram = System.getProperty("Calvovia.Master.Program");
		String exe4jPath = System.getProperty("exe4j.moduleName");
		String jetPath = System.getProperty("jet.exe.path");
		String scriptPath = System.getProperty("Calvovia.Script.Program");
		
		// Matching is exact and case-sensitive, and covers the same eight commands as
		// `openWindow`.
		if (actionCommand.equals("FindDeleteRetainedMessages"))
		{
			pwd = "FDRM";
		}
		else if (actionCommand.equals("SubscribeServer"))
		{
			pwd = "SUB";
		}
		else if (actionCommand.equals("PublishServer"))
		{
			pwd = "PUB";
		}
		else if (actionCommand.equals("BrokerStatusMonitor"))
		{
			pwd = "BSM";
		}
		else if (actionCommand.equals("PingBroker"))
		{
			pwd = "PB";
		}
		else if (actionCommand.equals("VisualMessageCount"))
		{
			pwd = "VMC";
		}
		else if (actionCommand.equals("MessageMovingAverage"))
		{
			pwd = "MMA";
		}
		else if (actionCommand.equals("VisualizeMessageData"))
		{
			pwd = "VMD";
		}
		else
		{
			// Unknown commands return false with no side effect, which lets callers pass the
			// command on to other handlers.
			return false;
		}
		
		/*
		 * Start the tool as a separate process, if a launcher is known
		 */
		if (separateJVM && masterProgram != null)
		{
			// Only the first non-null launcher path is tried, in the order jet, exe4j, script. If
			// that start fails, the next path is not tried; the code goes straight to the
			// in-window fallback.
			if (jetPath != null)
			{
				launched = execNative(jetPath, pwd);
			}
			else if (exe4jPath != null)
			{
				launched = execNative(exe4jPath, pwd);
			}
			else if (scriptPath != null)
			{
				launched = execNative(scriptPath, pwd);
			}
		}
		
		// Reached when no separate JVM was asked for, no master program or launcher path is set,
		// or `execNative` returned false.
		if (!launched)
		{
			launched = openWindow(actionCommand, setCloseOperation);
		}
		
		return launched;
	}

	/**
	 * Open the desired window.
	 * 
	 * @return true for success, false otherwise
	 */
	private static boolean openWindow(String actionCommand, boolean setCloseOperation) 
	{
		// The frame reference is dropped after the optional close operation, so each frame's
		// constructor must make it visible, as `VisualMessageCountFrame` does.
		boolean launched = true;
		
		if (actionCommand.equals("FindDeleteRetainedMessages"))
		{
			RetainedMsgsFrame frame = new RetainedMsgsFrame(fdrmCount++);
			if (setCloseOperation)
			{
				// EXIT_ON_CLOSE ends the whole JVM when this window closes, for use when the tool
				// is the process's only window.
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			}
		}
		else if (actionCommand.equals("SubscribeServer"))
		{
			// Starts from a new, empty profile and connection entry rather than any broker the
			// caller has open.
			SubscribeServerFrame frame = new SubscribeServerFrame(new BrokerProfile(), new ConnectionEntry(), subscribeCount++);
			if (setCloseOperation)
			{
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			}
		}
		else if (actionCommand.equals("PublishServer"))
		{
			PublishServerWindow frame = new PublishServerWindow(new BrokerProfile(), new ConnectionEntry(), publishCount++);
			if (setCloseOperation)
			{
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			}
		}
		else if (actionCommand.equals("BrokerStatusMonitor"))
		{
			BrokerStatusMonitor frame = new BrokerStatusMonitor(bsmCount++);
			if (setCloseOperation)
			{
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			}
		}
		else if (actionCommand.equals("PingBroker"))
		{
			PingFrame frame = new PingFrame(new BrokerProfile(), pingCount++);
			if (setCloseOperation)
			{
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			}
		}
		else if (actionCommand.equals("VisualMessageCount"))
		{
			VisualMessageCountFrame frame = new VisualMessageCountFrame(vmcCount++);
			if (setCloseOperation)
			{
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			}
		}
		else if (actionCommand.equals("MessageMovingAverage"))
		{
			MovingAverageFrame frame = new MovingAverageFrame(mmaCount++);
			if (setCloseOperation)
			{
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			}
		}
		else if (actionCommand.equals("VisualizeMessageData"))
		{
			VisualQueueDepthFrame frame = new VisualQueueDepthFrame(vmdCount++);
			if (setCloseOperation)
			{
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			}
		}
		else
		{
			return false;
		}
		
		// Every branch that reaches this point built a frame, so the result is true here.
		return launched;
	}
	
	/**
	 * Execute the native array of strings.
	 * 
	 * @return true for success, false otherwise
	 */
	private static boolean execNative(String command, String pwd)
	{
        // True means the process was started. Its exit status is never read; its output goes to
        // this program's standard output and error.
        boolean rc = true;
        
		// The launcher path is the program and the tool code its single argument. ProcessBuilder
		// runs no shell, so spaces in the path need no quoting.
		String[] args = new String[2];
		args[0] = command;
		args[1] = pwd;
		try 
		{
			new ProcessBuilder(args).inheritIO().start();
		}
		catch (IOException e) 
		{
			// Returns false after logging, so `launch` falls back to opening the window in this
			// JVM.
			DebugLog.log("MQTTToolLauncher.startNative: "+e.getMessage());
			rc = false;
			e.printStackTrace();
		}
		return rc;
	}
}
