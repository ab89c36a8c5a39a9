package com.calvovia.prefs;

import com.calvovia.common.text.TextUtils;

import java.util.prefs.Preferences;

public class PreferenceStore {

	private Preferences prefs;
    
    /**
     * Opens a per-class node under the user root; the absolute path starts with "/" and is built
     * from the class name.
     */
    public PreferenceStore(Class clazz)
    {
		String rootNameStr = "/" + TextUtils.replace(clazz.getName(), ".", "/");
		
    	prefs = Preferences.userRoot().node(rootNameStr);    
    }
    
    public String getString(final String key, final String defaultValue)
    {
    	return prefs.get(key, defaultValue);
    }
    
    public long getLong(final String key, final long default_value)
    {
    	return prefs.getLong(key, default_value);
    }
    
    public void putString(final String key, final String value)
    {
    	prefs.put(key, value);
    }
    
    public void putLong(final String key, final long value)
    {
    	prefs.putLong(key, value);
    }
    
    public void remove(final String key)
    {
    	prefs.remove(key);
    }
    
    /**
     * Does nothing, so callers cannot use it to force changes to be stored.
     */
    public void flush()
    {
    }
}
