package com.calvovia.common.ui.fold;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * An accordion: fold panels stacked top to bottom, each as tall as it needs; spare height stays
 * below the last one. Each panel folds on its own.
 */
public class FoldPanelContainer extends JPanel
{
	private final JPanel stack = new JPanel();
	private final ArrayList<FoldPanel> panels = new ArrayList<FoldPanel>();

	public FoldPanelContainer()
	{
		super(new BorderLayout());
		DebugLog.log("");
		stack.setLayout(new BoxLayout(stack, BoxLayout.Y_AXIS));
		add(stack, BorderLayout.NORTH);
	}

	public void addPanel(FoldPanel panel)
	{
		DebugLog.log("");
		panels.add(panel);
		stack.add(panel);
		revalidate();
		repaint();
	}

	public void appendPanel(FoldPanel panel)
	{
		addPanel(panel);
	}

	public void removePanel(FoldPanel panel)
	{
		DebugLog.log("");
		panels.remove(panel);
		stack.remove(panel);
		revalidate();
		repaint();
	}

	public FoldPanel[] getPanels()
	{
		return panels.toArray(new FoldPanel[0]);
	}

	public FoldPanel[] getDockables()
	{
		return getPanels();
	}

	public int getPanelCount()
	{
		return panels.size();
	}
}
