/*
 * Keeps per-window histories of recent topics and subscriptions in a Preferences node at the
 * application path plus the window name. Each history is a count entry plus numbered child nodes,
 * and each child node holds one entry's name, QoS and retained flag. The setters pack non-empty
 * entries into nodes 0 to count-1. The getters read back at most 10 entries into a fixed 10-slot
 * array, and clear deletes the whole window node.
 */
package com.calvovia.mmes.prefs;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.util.TextUtils;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.broker2.TopicEntry;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class RecentHistory
{
	private Preferences prefs;

	public RecentHistory(String windowName)
	{
		//create path by replacing . (dot) with /
		String path = "/" + TextUtils.replace(MMES.class.getName(), ".", "/") + "/" + windowName;
		// Instances created with the same window name open the same stored history.
		prefs = Preferences.userRoot().node(path);
	}

	/**
	 * Removes every key, then the node with its descendants; a BackingStoreException is only
	 * printed. Afterwards this instance's node is removed, so further reads or writes through it
	 * throw IllegalStateException.
	 */
	public void clear()
	{
		try
		{
			prefs.clear();
			prefs.removeNode();
			prefs.flush();
		}
		catch (BackingStoreException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns exactly 10 slots filled from index 0, with unused slots left null. Entries whose
	 * stored name is empty are skipped, and a missing QoS or retained value reads as 0 or false.
	 */
	public ConnectionEntry[] getRecentTopics()
	{
		int j = 0;
		int count = 0;
		Preferences cp;

		cp = prefs.node("LastAccessedTopic");
		count = cp.getInt("LastAccessedTopicCount", 0);

		if (count > 10)
		{
			count = 10;
		}

		ConnectionEntry[] ces = new ConnectionEntry[10];
		for (int i = 0; i < count; i++)
		{
			Preferences tp = prefs.node("LastAccessedTopic/" + i);
			if (!"".equals(tp.get("TopicName", "")))
			{
				ces[j] = new ConnectionEntry();
				ces[j].setName(tp.get("TopicName", ""));
				ces[j].setQos(tp.getInt("TopicQoS", 0));
				ces[j].setRetained(tp.getBoolean("TopicRetained", false));
				j++;
			}
		}

		// When nothing was loaded, slot 0 gets a placeholder named "test" with QoS 2 and not
		// retained, so callers always find a non-null first entry.
		if (ces[0] == null)
		{
			// first time so put something in there
			ces[0] = new ConnectionEntry();
			ces[0].setName("test");
			ces[0].setQos(2);
			ces[0].setRetained(false);
		}

		return ces;
	}

	/**
	 * Examines at most the first 10 entries and skips null entries and empty names. It packs the
	 * rest into nodes 0 to j-1, then stores j as the count.
	 */
	public void setRecentTopics(ConnectionEntry[] ces)
	{
		int j = 0;
		int count = 0;
		int count2 = 0;
		Preferences cp;
		Preferences tp;

        count = ces.length;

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
			
			if (ces[i] != null)
			{
				String name = ces[i].getName();
				if (!"".equals(name))
				{
			        tp = prefs.node("LastAccessedTopic/" + j);
			        tp.put("TopicName", ces[i].getName());
			        tp.putInt("TopicQoS", ces[i].getQos());
			        tp.putBoolean("TopicRetained", ces[i].isRetained());
			        j++;
				}
			}
		}

		cp = prefs.node("LastAccessedTopic");
        cp.putInt("LastAccessedTopicCount", j);
	}

	/**
	 * Uses the same layout as getRecentTopics under the subscription keys. For an empty history,
	 * the placeholder has an empty name and QoS 0.
	 */
	public TopicEntry[] getRecentSubscriptions()
	{
		int j = 0;
		int count = 0;
		Preferences cp;

		cp = prefs.node("LastAccessedSubscription");
		count = cp.getInt("LastAccessedSubscriptionCount", 0);

		if (count > 10)
		{
			count = 10;
		}

		TopicEntry[] ces = new TopicEntry[10];
		for (int i = 0; i < count; i++)
		{
			Preferences tp = prefs.node("LastAccessedSubscription/" + i);
			if (!"".equals(tp.get("SubscriptionName", "")))
			{
				ces[j] = new TopicEntry();
				ces[j].setName(tp.get("SubscriptionName", ""));
				ces[j].setQos(tp.getInt("SubscriptionQoS", 0));
				ces[j].setRetained(tp.getBoolean("SubscriptionRetained", false));
				j++;
			}
		}

		if (ces[0] == null)
		{
			// first time so put something in there
			ces[0] = new TopicEntry();
			ces[0].setName("");
			ces[0].setQos(0);
			ces[0].setRetained(false);
		}

		return ces;
	}

	public void setRecentSubscriptions(TopicEntry[] ces)
	{
		int j = 0;
		int count = 0;
		int count2 = 0;
		Preferences cp;
		Preferences tp;

        count = ces.length;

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
			
			if (ces[i] != null)
			{
				String name = ces[i].getName();
				if (!"".equals(name))
				{
			        tp = prefs.node("LastAccessedSubscription/" + j);
			        tp.put("SubscriptionName", ces[i].getName());
			        tp.putInt("SubscriptionQoS", ces[i].getQos());
			        tp.putBoolean("SubscriptionRetained", ces[i].isRetained());
			        j++;
				}
			}
		}

		cp = prefs.node("LastAccessedSubscription");
        cp.putInt("LastAccessedSubscriptionCount", j);

        // count2 is the number of entries examined and j is the number actually stored.
        DebugLog.debug("setLastAccessedSubscriptions: count=" + count2 + " : j=" + j);
	}

}
