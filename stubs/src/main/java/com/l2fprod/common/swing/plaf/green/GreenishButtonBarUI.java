/*
 * Stand-in: no served l2fprod-common release (6.9.1 has only the basic, blue and misc button bar
 * looks) contains com.l2fprod.common.swing.plaf.green.GreenishButtonBarUI, which the program
 * uses. This is a small look of our own in the l2fprod ButtonBarUI family, modelled on
 * BlueishButtonBarUI: a light green bar whose buttons show the icon above the text and get a
 * green background when the mouse is over them and a darker one when they are selected.
 */
package com.l2fprod.common.swing.plaf.green;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

import com.l2fprod.common.swing.plaf.ButtonBarButtonUI;
import com.l2fprod.common.swing.plaf.basic.BasicButtonBarUI;

public class GreenishButtonBarUI extends BasicButtonBarUI
{
	private static final Color BAR_BACKGROUND = new Color(235, 250, 235);
	private static final Color BAR_BORDER = new Color(120, 180, 120);
	private static final Color ROLLOVER_BACKGROUND = new Color(200, 240, 200);
	private static final Color ROLLOVER_BORDER = new Color(110, 190, 110);
	private static final Color SELECTED_BACKGROUND = new Color(150, 220, 150);
	private static final Color SELECTED_BORDER = new Color(60, 140, 60);

	public static ComponentUI createUI(JComponent c)
	{
		return new GreenishButtonBarUI();
	}

	@Override
	protected void installDefaults()
	{
		super.installDefaults();
		bar.setBorder(BorderFactory.createLineBorder(BAR_BORDER));
		bar.setBackground(BAR_BACKGROUND);
		bar.setOpaque(true);
	}

	@Override
	public void installButtonBarUI(AbstractButton button)
	{
		button.setUI(new GreenishButtonBarButtonUI());
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
	}

	static class GreenishButtonBarButtonUI extends BasicButtonUI implements ButtonBarButtonUI
	{
		@Override
		public void installUI(JComponent c)
		{
			super.installUI(c);
			AbstractButton button = (AbstractButton) c;
			button.setRolloverEnabled(true);
			button.setOpaque(false);
			button.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		}

		@Override
		public void paint(Graphics g, JComponent c)
		{
			ButtonModel model = ((AbstractButton) c).getModel();
			Color fill = null;
			Color line = null;
			if (model.isSelected() || model.isPressed())
			{
				fill = SELECTED_BACKGROUND;
				line = SELECTED_BORDER;
			}
			else if (model.isRollover())
			{
				fill = ROLLOVER_BACKGROUND;
				line = ROLLOVER_BORDER;
			}
			if (fill != null)
			{
				g.setColor(fill);
				g.fillRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
				g.setColor(line);
				g.drawRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
			}
			super.paint(g, c);
		}
	}
}
