/*
 * Reads and writes client options as key-value pairs in one Java Preferences node derived from the
 * MMES class name. UiSettings opens the same node, so the keys of both classes share one
 * namespace. Each getter passes a fixed default that is returned when the key is absent, and each
 * setter writes straight through. Column order is stored as a comma-separated string, built by
 * setColumnOrder and turned back into numbers by parseIntList. Topic filter and mask histories are
 * stored as numbered child nodes plus a count entry; each reader trusts that count and ignores
 * higher-numbered nodes left from earlier writes.
 */
package com.calvovia.mmes.prefs;

import com.calvovia.common.util.TextUtils;
import com.calvovia.mmes.MMES;

import java.util.StringTokenizer;
import java.util.prefs.Preferences;

public class ClientSettings
{
	private Preferences prefs;

	public ClientSettings()
	{
		// Dots in the class name become slashes, so com.calvovia.mmes.MMES gives the absolute path
		// /com/calvovia/mmes/MMES under the user root.
		String path = "/" + TextUtils.replace(MMES.class.getName(), ".", "/");
		prefs = Preferences.userRoot().node(path);
	}

	/**
	 * Splits on commas, trims each token and parses it. StringTokenizer skips empty tokens, so
	 * "1,,2" gives {1, 2} and "" gives a zero-length array. A non-numeric token makes
	 * Integer.parseInt throw NumberFormatException, which is not caught here.
	 */
	private int[] parseIntList(String list)
	{
		StringTokenizer st = new StringTokenizer(list, ",");
		int[] l = new int[st.countTokens()];
		if (l.length != 0)
		{
			l[0] = Integer.parseInt(st.nextToken().trim());
			int j = 1;
			while (st.hasMoreTokens())
			{
				int i = Integer.parseInt(st.nextToken().trim());
				l[j] = i;
				j++;
			}
		}
		
		return l;
	}
	
	public String getString(String key, String def)
	{
		return prefs.get(key, def);
	}

	public long getLong(String key, long def)
	{
		return prefs.getLong(key, def);
	}

	public int getInt(String key, int def)
	{
		return prefs.getInt(key, def);
	}

	public void putString(String key, String value)
	{
		prefs.put(key, value);
	}

	public void putLong(String key, long value)
	{
		prefs.putLong(key, value);
	}

	public void putInt(String key, int value)
	{
		prefs.putInt(key, value);
	}

	/**
	 * After removal the two getters fall back to their defaults: an empty broker profile and the
	 * panel name "default".
	 */
	public void clearLastAccessed()
	{
		prefs.remove("LastAccessedBrokerProfile");
		prefs.remove("LastAccessedFoldPanel");
	}

	public int[] getColumnOrder()
	{
		// A stored empty string yields an empty array rather than this default, because the key
		// then exists.
		String s = prefs.get("ColumnMP", "0,1,2,3,4,5,6,7");
		return this.parseIntList(s);
	}

	/**
	 * Joins the values with commas and no spaces, so {2, 0, 1} becomes "2,0,1", which
	 * getColumnOrder parses back; an empty array stores an empty string.
	 */
	public void setColumnOrder(int[] order)
	{
		StringBuffer sb = new StringBuffer();
		if (order.length > 0)
			sb.append(Integer.toString(order[0]));
		for (int i = 1; i < order.length; i++)
		{
			sb.append("," + Integer.toString(order[i]));
		}
		prefs.put("ColumnMP", sb.toString());
	}

	public int getBrokerRefreshRate()
	{
		return prefs.getInt("BrokerRefreshRate", 60);
	}
	
	public void setBrokerRefreshRate(int rate)
	{
		prefs.putInt("BrokerRefreshRate", rate);
	}
	
	public int getMainWindowStatusRefreshRate()
	{
		return prefs.getInt("MainWindowStatusRefreshRate", 60);
	}
		
	public void setMainWindowStatusRefreshRate(int rate)
	{
		prefs.putInt("MainWindowStatusRefreshRate", rate);
	}
		
	public boolean isHandlingMessageProperties()
	{
		return prefs.getBoolean("HandlingMessageProperties", true);
	}
		
	public void setHandlingMessageProperties(boolean new_value)
	{
		prefs.putBoolean("HandlingMessageProperties", new_value);
	}
		
	public boolean isEachMessageSeparateFile()
	{
		return prefs.getBoolean("EachMessageSeparateFile", true);
	}
		
	public void setEachMessageSeparateFile(boolean new_value)
	{
		prefs.putBoolean("EachMessageSeparateFile", new_value);
	}
		
	public boolean isAppendTrailerText()
	{
		return prefs.getBoolean("AppendTrailerText", false);
	}
		
	public void setAppendTrailerText(boolean new_value)
	{
		prefs.putBoolean("AppendTrailerText", new_value);
	}
		
	public String getTrailerText()
	{
		return prefs.get("TrailerText", "");
	}
		
	public void setTrailerText(String new_value)
	{
		prefs.put("TrailerText", new_value);
	}
		
	public boolean isTopicBackupNewFile()
	{
		return prefs.getBoolean("TopicBackupNewFile", true);
	}
		
	public void setTopicBackupNewFile(boolean new_value)
	{
		prefs.putBoolean("TopicBackupNewFile", new_value);
	}
		
	public String getLastAccessedFoldPanel()
	{
		return prefs.get("LastAccessedFoldPanel", "default");
	}
		
	public void setLastAccessedFoldPanel(String new_value)
	{
		prefs.put("LastAccessedFoldPanel", new_value);
	}
		
	public String getLastAccessedBrokerProfile()
	{
		return prefs.get("LastAccessedBrokerProfile", "");
	}
		
	public void setLastAccessedBrokerProfile(String new_value)
	{
		prefs.put("LastAccessedBrokerProfile", new_value);
	}
		
	public boolean isTopicRetained()
	{
		return prefs.getBoolean("TopicRetained", false);
	}
		
	public void setTopicRetained(boolean new_value)
	{
		prefs.putBoolean("TopicRetained", new_value);
	}
		
	public int getTopicQoS()
	{
		return prefs.getInt("TopicQoS", 1);
	}
		
	public void setTopicQoS(int new_value)
	{
		prefs.putInt("TopicQoS", new_value);
	}
		
	
	/**
	 * Slot 0 always holds "*", followed by up to 10 names read from child nodes 0 to count-1.
	 * Stored names that are empty or "*" are skipped without shrinking the array, so trailing
	 * slots stay null: count 3 with names "a", "", "b" gives {"*", "a", "b", null}.
	 */
	public String[] getTopicFilters()
	{
		int count = 0;
		int count2 = 0;
		Preferences cp;

		cp = prefs.node("LastAccessedTopicFilter");
		count = cp.getInt("LastAccessedTopicFilterCount", 0);

		if (count > 10)
		{
			count = 10;
		}

		String[] topics = new String[count + 1];
		
		// we have one element for the "*" char
		topics[count2] = new String("*");     
		count2++;
			
		for (int i = 0; i < count; i++)
		{
			Preferences tp = prefs.node("LastAccessedTopicFilter/" + i);
			String name = tp.get("Name", "");
			if (!"".equals(name))
			{
				if (!"*".equals(name))
				{
					topics[count2] = new String(tp.get("Name", ""));
					count2++;
				}
			}
		}
				
		return topics;
	}

	
	/**
	 * Only the first 10 input elements are examined. Null, empty and "*" values are dropped, and
	 * the rest are packed in order into child nodes 0, 1 and so on. For example, {"*", "a", null,
	 * "b"} writes "a" to node 0 and "b" to node 1 and stores count 2.
	 */
	public void setTopicFilters(String[] topics)
	{
		int j = 0;
		int count = 0;
		int count2 = 0;
		Preferences cp;
		Preferences tp;

        count = topics.length;

		if (count > 10)
        {
        	count2 = 10;
        }
        else
        {
        	count2 = count;
        }
        
		j = 0;
		for (int i = 0; i < count2; i++)
		{
			if (j >= 10)
			{
				break;
			}
			
			if (topics[i] != null)
			{
				String name = topics[i];
				if (!"".equals(name))
				{
					if (!"*".equals(name))
					{
						tp = prefs.node("LastAccessedTopicFilter/" + j);
				        tp.put("Name", topics[i]);
				        j++;
				    }
				}
			}
		}

		cp = prefs.node("LastAccessedTopicFilter");
        cp.putInt("LastAccessedTopicFilterCount", j);
	}
			
	/**
	 * Uses the same layout as getTopicFilters under its own node, except that slot 0 is "#".
	 * Stored names that are empty or "*" are skipped, which leaves null slots at the end.
	 */
	public String[] getTopicMasks()
	{
		int count = 0;
		int count2 = 0;
		Preferences cp;

		cp = prefs.node("LastAccessedTopicMask");
		count = cp.getInt("LastAccessedTopicMaskCount", 0);

		if (count > 10)
		{
			count = 10;
		}

		String[] topics = new String[count + 1];
		
		// we have one element for the "#" char
		topics[count2] = new String("#");     
		count2++;
			
		for (int i = 0; i < count; i++)
		{
			Preferences tp = prefs.node("LastAccessedTopicMask/" + i);
			String name = tp.get("Name", "");
			if (!"".equals(name))
			{
				if (!"*".equals(name))
				{
					topics[count2] = new String(tp.get("Name", ""));
					count2++;
				}
			}
		}
				
		return topics;
	}
	
	/**
	 * Uses the same packing as setTopicFilters, but drops null, empty and "#" values instead of
	 * "*".
	 */
	public void setTopicMasks(String[] topics)
	{
		int j = 0;
		int count = 0;
		int count2 = 0;
		Preferences cp;
		Preferences tp;

        count = topics.length;

		if (count > 10)
        {
        	count2 = 10;
        }
        else
        {
        	count2 = count;
        }
        
		j = 0;
		for (int i = 0; i < count2; i++)
		{
			if (j >= 10)
			{
				break;
			}
			
			if (topics[i] != null)
			{
				String name = topics[i];
				if (!"".equals(name))
				{
					if (!"#".equals(name))
					{
				        tp = prefs.node("LastAccessedTopicMask/" + j);
				        tp.put("Name", topics[i]);
				        j++;
					}
				}
			}
		}

		cp = prefs.node("LastAccessedTopicMask");
        cp.putInt("LastAccessedTopicMaskCount", j);
	}
	
}
