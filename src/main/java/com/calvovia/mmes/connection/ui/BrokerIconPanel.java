/*
 * Fills a JButtonBar with one toggle button per broker icon image and lets the user pick one. The
 * owning ConnectionPanel holds the chosen name in selectedIcon, and each loader compares it
 * case-insensitively with every file name to preselect the match. Each button's BrokerIconAction
 * writes the clicked name back into that same field. loadBundledIcons takes names from the fixed
 * ImageFileList, while loadIconsFromLocation finds them by scanning the jar or the classes
 * directory. All buttons from one load call share a ButtonGroup, so at most one of them is
 * selected.
 */
package com.calvovia.mmes.connection.ui;

import com.calvovia.AppResources;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.util.TextUtils;
import com.calvovia.mmes.broker2.ImageFileList;
import com.l2fprod.common.swing.JButtonBar;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

class BrokerIconPanel extends JPanel
{
    private JButtonBar 		buttonBar;
    /**
     * Shared with BrokerIconAction, which writes owner.selectedIcon on a click; the loaders read
     * it, so it must be non-null before any load runs, or equalsIgnoreCase throws.
     */
    final ConnectionPanel   owner;
    
    public BrokerIconPanel(ConnectionPanel theOwner, JDialog theOwnerDialog, JButtonBar theButtonBar)
    {
        super();
        this.owner = theOwner;
        
        this.setLayout(new BorderLayout());
        this.buttonBar = theButtonBar;
		// The button bar goes on the leading side: west for left-to-right locales, east for
		// right-to-left ones.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			this.add(BorderLayout.WEST, this.buttonBar);
		}
		else
		{
			this.add(BorderLayout.EAST, this.buttonBar);
		}

		// applyComponentOrientation also sets the bar's orientation here, because the bar was
		// added above; the explicit call below sets it again directly.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
		else
		{
			this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
        
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
		{
			this.buttonBar.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
		else
		{
			this.buttonBar.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
    }


    /**
     * Works out where the running classes come from, then lists icon files either from jar entries
     * or from the resource directory on disk.
     */
    public void loadIconsFromLocation()
    {
		ButtonGroup group = new ButtonGroup();
		
    	File jarFile = null;
    	
    	try
    	{
    		// Uses the raw path of the code-source URL; the toURI fallback below runs only if this
    		// line throws.
    		jarFile = new File(getClass().getProtectionDomain().getCodeSource().getLocation().getPath());
    	}
    	catch (Exception theException)
    	{
			theException.printStackTrace();
			
			try
			{
				jarFile = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
			}
			catch (URISyntaxException ex2)
			{
				ex2.printStackTrace();
			}
    	}
    	
    	int index = 0;
    	
    	if (jarFile != null)
    	{
    		DebugLog.log("jarFile=" + jarFile.getAbsolutePath());
    	}
    	else
    	{
    		DebugLog.log("jarFile=null");
    	}
    	
    	// Logs the URI-decoded form of the same location for comparison with the path logged
    	// above; the result is not used further.
    	try
		{
			File f1 = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
			
			DebugLog.log("jarFile2=" + f1.getAbsolutePath());
		}
		catch (URISyntaxException ex)
		{
			ex.printStackTrace();
		}
    	
    	if (jarFile != null)
    	{
	    	try
	    	{
	    		// A regular file means the classes are packaged in a jar; otherwise the location
	    		// is taken to be a classes directory.
	    		if (jarFile.isFile())
	    		{
	    			// Run with JAR file
	    			DebugLog.log("Run with JAR file");
	    	        final JarFile jar = new JarFile(jarFile);
	    	        final Enumeration<JarEntry> entries = jar.entries(); //gives ALL entries in jar
	    	        
	    	        while(entries.hasMoreElements()) 
	    	        {
	    	        	boolean showIt = false;
	    	            final String name = entries.nextElement().getName();
	    	            
	    	            // The directory entry itself also matches this prefix, but its name ends
	    	            // in '/', so its extracted file name is empty and is skipped below.
	    	            if (name.startsWith("com/calvovia/images/brkrs16/"))
	    	            {
	        	        	// For an entry "com/calvovia/images/brkrs16/a.png", lastIndexOf('/') +
	        	        	// 1 points just past the last slash, leaving "a.png".
	        	        	int index1 = name.lastIndexOf('/') + 1;
	        	        	String fileName = name.substring(index1);
	        	        	
	        	        	if (fileName != null && !"".equals(fileName))
	        	        	{
	        	        		if (owner.selectedIcon.equalsIgnoreCase(fileName))
	                    		{
	                    			showIt = true;
	                    		}
	        	        		
	        	        		// AppResources lives in package com.calvovia, so this relative
	        	        		// resource name resolves to com/calvovia/images/brkrs16/, the same
	        	        		// folder the jar prefix matches.
	        	        		addIconButton(null, new ImageIcon(AppResources.class.getResource("images/brkrs16/" + fileName)), buttonBar, group, showIt, fileName);
	        	        	}    	            	
	    	            }
	    	        }
	    	        jar.close();
	    	    }
	    	    else
	    	    {
	    			// Run with IDE
	    			DebugLog.log("Run with IDE");
	    	    	// Looks up the icon folder as a classpath resource; a null URL means the
	    	    	// folder is absent and no buttons are added.
	    	    	URL theURL = AppResources.class.getResource("images/brkrs16/");
	    	    	if (theURL != null)
	    	    	{
	    		    	File[] files;
						try
						{
							// listFiles returns null when the URL does not denote a readable
							// directory, which the check below covers.
							files = new File(theURL.toURI()).listFiles();

							if (files != null)
							{
		    	    	    	String fileName = "";
		    	    	    	
		    	    	        for (int i = 0; i < files.length; i++)
		    	    	        {
		    	    	        	boolean showIt = false;
		    	    	        	fileName = files[i].toString();
		    	    	        	// Backslashes become slashes so the last-slash split also
		    	    	        	// works for Windows paths, e.g. "C:\x\brkrs16\a.png" yields
		    	    	        	// "a.png".
		    	    	        	String tempStr = TextUtils.replace(fileName, "\\", "/");
		    	    	        	int slashIndex = tempStr.lastIndexOf('/') + 1;
		    	    	        	tempStr = tempStr.substring(slashIndex);
		    	    	            if (tempStr != null && !"".equals(tempStr))
		    	    	            {
		                        		if (owner.selectedIcon.equalsIgnoreCase(tempStr))
		                        		{
		                        			showIt = true;
		                        		}
		                        		
		                        		addIconButton(null, new ImageIcon(AppResources.class.getResource("images/brkrs16/" + tempStr)), buttonBar, group, showIt, tempStr);
		    	    	            }
		    	    	        }	
							}
						}
						catch (URISyntaxException ex)
						{
							ex.printStackTrace();
						}
	    	    	}
	    	    }
	    	}
	    	catch (IOException ex)
	    	{
	    		ex.printStackTrace();
	    	}
    	}
    }
    
    
    /**
     * Adds one button per name in ImageFileList.imageFiles. In right-to-left locales, the names
     * are added last to first.
     */
    public void loadBundledIcons()
    {
		ButtonGroup group = new ButtonGroup();
    	String fileName = "";
    	boolean showIt = false;

    	DebugLog.log("Run with Broker Icon file.");
    	
    	if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
	    {
	    	for (String theName : ImageFileList.imageFiles)
	    	{
	    		fileName = theName;

	    		// The flag stays true only for this name, because it is reset after each button is
	    		// added.
	    		if (owner.selectedIcon.equalsIgnoreCase(fileName))
	    		{
	    			showIt = true;
	    		}
	    		
	    		try
				{
		    		// An exception while building this icon is printed and skipped, so one bad
		    		// name does not stop the remaining buttons.
		    		ImageIcon icon = new ImageIcon(AppResources.class.getResource("images/brkrs16/" + fileName)); 
		    		if (icon != null)
		    		{
		    			addIconButton(null, icon, buttonBar, group, showIt, fileName);	
		    		}
				}
				catch (Exception ex) 
				{
					ex.printStackTrace();
				}
		    	// Reset so that only the button whose name matched is requested as selected.
		    	showIt = false;
	    	}
    	}
    	else
    	{
    		String iconFolder = null;
    		// Walks the same list backwards, from the last index down to 0.
    		for(int i=ImageFileList.imageFiles.length-1;i>=0;i--)
	    	{
    			iconFolder = ImageFileList.imageFiles[i];

	    		if (owner.selectedIcon.equalsIgnoreCase(iconFolder))
	    		{
	    			showIt = true;
	    		}
	    		
	    		try
				{
		    		ImageIcon icon = new ImageIcon(AppResources.class.getResource("images/brkrs16/" + iconFolder)); 
		    		if (icon != null)
		    		{
		    			addIconButton(null, icon, buttonBar, group, showIt, iconFolder);	
		    		}
				}
				catch (Exception ex) 
				{
					ex.printStackTrace();
				}	    		
		    	showIt = false;
	    	}
    	}
	}


	/**
	 * Builds one toggle button whose action stores its image name on click. theText is passed as
	 * null by every caller here, so buttons show only the icon.
	 */
	private void addIconButton(String theText, ImageIcon theImageIcon, JButtonBar theButtonBar, ButtonGroup theButtonGroup, boolean theShowItFlag, final String theImageName) 
    {
        Action action = new BrokerIconAction(this, theText, theImageIcon);
        KeyListener keyListener = new EscapeKeyListener(this);
        
        JToggleButton button = new JToggleButton(action);
        // The action command carries the image name that BrokerIconAction copies into
        // owner.selectedIcon.
        button.setActionCommand(theImageName);
        button.addKeyListener(keyListener);
        
        theButtonBar.add(button);
        theButtonGroup.add(button);
		// Selecting a button in the group deselects any previously selected one. A later match
		// therefore replaces the fallback choice made below.
		if ( theShowItFlag )
		{
			button.setSelected(true);        
		}
		
    	// If nothing in the group is selected yet, this button is selected. That normally is the
    	// first one added, e.g. when the stored name matches only the third file, button one is
    	// selected first and button three then takes over. setSelected fires no action event, so
    	// selectedIcon is not changed by this.
    	if (theButtonGroup.getSelection() == null)
    	{
			button.setSelected(true);        
			DebugLog.log("addButton - showIt");
    	}
    }

}
