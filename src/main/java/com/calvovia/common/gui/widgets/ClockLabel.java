package com.calvovia.common.gui.widgets;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A toolbar clock that shows the current time as HH:mm:ss and ticks every second while it is on
 * screen. refresh(true) marks a data refresh: the time is updated at once and shown in green for
 * a moment. It may be called from any thread.
 */
public class ClockLabel extends JLabel
{
	private static final long serialVersionUID = 1L;
	private static final Color REFRESH_COLOR = new Color(0, 150, 0);

	private final Timer ticker = new Timer(1000, e -> showTime());
	private final Color normalColor = getForeground();
	private final Timer highlight = new Timer(700, e -> setForeground(normalColor));

	/**
	 * @param name the component name
	 * @param columns the width in characters
	 */
	public ClockLabel(String name, int columns)
	{
		DebugLog.log("");
		setName(name);
		highlight.setRepeats(false);
		setText("0".repeat(columns));
		setPreferredSize(getPreferredSize());
		setMinimumSize(getPreferredSize());
		showTime();
	}

	public void refresh(final boolean highlightRefresh)
	{
		DebugLog.log("");
		SwingUtilities.invokeLater(() ->
		{
			showTime();
			if (highlightRefresh)
			{
				setForeground(REFRESH_COLOR);
				highlight.restart();
			}
		});
	}

	public void update(boolean highlightRefresh)
	{
		refresh(highlightRefresh);
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		ticker.start();
	}

	@Override
	public void removeNotify()
	{
		ticker.stop();
		super.removeNotify();
	}

	private void showTime()
	{
		setText(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}
}
