/*
 * Checks a text field against a fixed-position mask. Each pattern character A requires a letter, @
 * a letter or digit and # a digit, and any other character must match literally. Empty text and
 * text longer than ten characters fail, while the exact text Unlimited always passes. Every call
 * first blanks the panel's status label; on failure it shows the hint there and beeps.
 */
package com.calvovia.mmes.messageheader;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

class PatternInputVerifier extends InputVerifier
{
	private String pattern;
	private String hint;
	final MqttPropertiesPanel panel;
	
	public PatternInputVerifier(MqttPropertiesPanel panel, String pattern, String hint)
	{
		super();
		this.panel = panel;
		this.pattern = pattern;
		this.hint = hint;
	}
	
	@Override
	public boolean verify(JComponent component) 
	{
		String text = ((JTextField)component).getText();
		this.panel.statusLabel.setText(" ");
		// The match is exact and case-sensitive, so "unlimited" in lower case still goes through
		// the mask.
		if (text.equals("Unlimited"))
		{
			return true;
		}
		boolean b = matchesPattern(text);
		if (!b) 
		{
			this.panel.statusLabel.setText(" " + hint);
			this.panel.getToolkit().beep();
	    }
		return b;
	}

	private boolean matchesPattern(String text) 
	{
		if (text.length() == 0 || text.length() > 10)
		{
			return false;
		}
		for (int i = 0; i < text.length(); i++) 
		{
			char pc = pattern.charAt(i);
			char tc = text.charAt(i);
			switch(pc) 
			{
				case 'A': if (!Character.isLetter(tc)) return false; break;
				case '@': if (!Character.isLetterOrDigit(tc)) return false; break;
				case '#': if (!Character.isDigit(tc)) return false; break;
				default: if (pc != tc) return false; break;
			}
		}
		return true;
	}
}
