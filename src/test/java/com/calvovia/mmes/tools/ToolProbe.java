package com.calvovia.mmes.tools;

import com.calvovia.mmes.MMES;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

/**
 * Stands in for the program in a separate JVM: starts MMES with the arguments it is given, as the
 * ./mmes script does, and writes the titles of the windows that then show to the file named by
 * the system property probe.out, so that a test in another JVM can see what opened.
 */
public final class ToolProbe
{
	private ToolProbe()
	{
	}

	public static void main(String[] args) throws Exception
	{
		MMES.main(args);
		for (int i = 0; i < 200; i++)
		{
			StringBuilder titles = new StringBuilder();
			SwingUtilities.invokeAndWait(() -> {
				for (Frame frame : Frame.getFrames())
				{
					if (frame.isShowing())
					{
						titles.append(frame.getTitle()).append('\n');
					}
				}
			});
			if (titles.length() > 0)
			{
				Files.writeString(Path.of(System.getProperty("probe.out")), titles);
				return;
			}
			Thread.sleep(100);
		}
	}
}
