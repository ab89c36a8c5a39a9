/*
 * Checks a text field against a positional pattern in which '#' needs a digit, 'A' a letter, '@' a
 * letter or digit, and any other character needs itself. On failure it shows the error message in
 * the panel's error label and beeps.
 */
package com.calvovia.mmes.messageheader;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

class PatternVerifier extends InputVerifier
{
	private String pattern;
	private String errorMessage;
	
	final MessageHeaderPanel panel;

	public PatternVerifier(MessageHeaderPanel panel, String pattern, String errorMessage)
	{
	    super();
	    this.panel = panel;
	    this.pattern = pattern;
	    this.errorMessage = errorMessage;
	}
	
	public boolean verify(JComponent input)
	{
	    String text = ((JTextField)input).getText();
	    boolean retVal = true;
	
	    // Clears any earlier message first, so a passing value leaves the label blank.
	    panel.errorLabel.setText(" ");
	    	
	    // The literal text Unlimited passes without any pattern check.
	    if(text.equals("Unlimited"))
	    {
	        return true;
	    }
	
	    retVal = match(text);
	
	    if(!retVal)
	    {
	        panel.errorLabel.setText(" " + errorMessage);
	        panel.getToolkit().beep();
	    }
	
	    return retVal;
	}
	
	private boolean match(String text)
	{
	    // Text must be 1 to 10 characters. Only the text's length is walked, so a shorter text
	    // passes when its prefix matches, e.g. pattern "##-##" accepts "12". A pattern shorter
	    // than the text throws StringIndexOutOfBoundsException.
	    if(text.length() == 0 || text.length() > 10)
	    {
	        return false;
	    }
	
	    for(int i = 0; i < text.length(); i++)
	    {
	        char delimiter = pattern.charAt(i);
	        char value = text.charAt(i);
	        switch (delimiter)
	        {
	        case '#': 
	             if(!Character.isDigit(value))
	             {
	                 return false;
	             }
	
	             break;
	        case 'A': 
	             if(!Character.isLetter(value))
	             {
	                 return false;
	             }
	
	             break;
	        case '@': 
	             if(!(Character.isLetter(value) || Character.isDigit(value)))
	             {
	                 return false;
	             }
	
	             break;
	
	        default: 
	             if(delimiter != value)
	             {
	                 return false;
	             }
	
	             break;
	        }
	    }
	
	    return true;
	}
}
