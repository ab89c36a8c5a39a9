package com.calvovia.common.ui.fold;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * One fold of an accordion: a clickable title bar above a content component. A left click on the
 * title bar folds or unfolds the content; the mouse handler set by the caller also receives the
 * title bar's mouse events (e.g. for a popup menu).
 */
public class FoldPanel extends JPanel
{
	/** Style 1: the title bar shows an arrow that points right when folded and down when open. */
	public static final int STYLE_ARROW = 1;

	/** The title bar; its text is the fold's title. */
	public static class TitleBar extends JLabel
	{
		TitleBar()
		{
			setOpaque(true);
			setBackground(new Color(0xDD, 0xE3, 0xEC));
			setFont(getFont().deriveFont(Font.BOLD));
			setHorizontalAlignment(SwingConstants.LEADING);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
					BorderFactory.createEmptyBorder(3, 5, 3, 5)));
		}

		public String getTitle()
		{
			return getText();
		}

		public void setTitle(String title)
		{
			DebugLog.log(title);
			setText(title);
		}

		public String getPanelName()
		{
			return getText();
		}
	}

	private final int style;
	private final TitleBar titleBar = new TitleBar();
	private JComponent content;
	private boolean folded = false;
	private MouseListener mouseHandler;

	public FoldPanel(int style)
	{
		super(new BorderLayout());
		DebugLog.log("style=" + style);
		this.style = style;
		add(titleBar, BorderLayout.NORTH);
		titleBar.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (SwingUtilities.isLeftMouseButton(e))
					setFolded(!folded);
			}
		});
		updateIcon();
	}

	public void setContent(JComponent component)
	{
		DebugLog.log("");
		if (content != null)
			remove(content);
		content = component;
		add(content, BorderLayout.CENTER);
		content.setVisible(!folded);
		revalidate();
		repaint();
	}

	public JComponent getContent()
	{
		return content;
	}

	public JComponent getComponent()
	{
		return content;
	}

	public TitleBar getTitleBar()
	{
		return titleBar;
	}

	public TitleBar getHeader()
	{
		return titleBar;
	}

	public TitleBar getFoldPanel()
	{
		return titleBar;
	}

	public TitleBar getTitle()
	{
		return titleBar;
	}

	public void setFolded(boolean folded)
	{
		DebugLog.log("folded=" + folded + " title=" + titleBar.getText());
		this.folded = folded;
		if (content != null)
			content.setVisible(!folded);
		updateIcon();
		revalidate();
		repaint();
	}

	public boolean isFolded()
	{
		return folded;
	}

	/** Replaces the caller's listener on the title bar. */
	public void setMouseHandler(MouseListener handler)
	{
		DebugLog.log("");
		if (mouseHandler != null)
			titleBar.removeMouseListener(mouseHandler);
		mouseHandler = handler;
		titleBar.addMouseListener(handler);
	}

	private void updateIcon()
	{
		if (style == STYLE_ARROW)
			titleBar.setIcon(UIManager.getIcon(folded ? "Tree.collapsedIcon" : "Tree.expandedIcon"));
	}
}
