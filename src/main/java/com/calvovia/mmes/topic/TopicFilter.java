/*
 * Parses a semicolon-separated list of wildcard patterns once and tests topic strings against it.
 * The constructor splits each entry at its last '*' into a prefix and a suffix, kept at the same
 * index in two parallel lists. matches accepts a topic when any one entry's prefix and suffix both
 * fit it.
 */
package com.calvovia.mmes.topic;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class TopicFilter
{
    /**
     * matches and suffixes share indexes. A null on one side means that side is not checked, and
     * the constructor never stores both sides as null.
     */
    private ArrayList  matches    = new ArrayList();
    private ArrayList  suffixes   = new ArrayList();
    private boolean    matchAll   = false;
    private int        filterCount = 1;

    public TopicFilter(String filter) {
        // a lone "*" matches every topic
        if ("*".equals(filter)) {
            this.matchAll = true;
        } else {
            // entries are separated by ';' and may be "prefix*", "*suffix" or "prefix*suffix"
            StringTokenizer st = new StringTokenizer(filter, ";");
            filterCount = st.countTokens();
            for (int i = 0; i < filterCount; i++) {
                String tk = st.nextToken().trim();
                if ("".equals(tk))
                    continue;
                // The last star splits the entry, so 'a*b*c' keeps 'a*b' as a literal prefix. An
                // entry with no star becomes a plain prefix, so 'abc' accepts 'abcd'.
                int k = tk.lastIndexOf('*');
                if (k == 0) {
                    matches.add(null);
                    suffixes.add(tk.substring(1));
                } else if (k == -1) {
                    matches.add(tk);
                    suffixes.add(null);
                } else if (k == tk.length() - 1) {
                    matches.add(tk.substring(0, k));
                    suffixes.add(null);
                } else {
                    matches.add(tk.substring(0, k));
                    suffixes.add(tk.substring(k+1));
                }
            }
            // Reset to the number of stored entries, since blank tokens were skipped. An empty
            // filter stores no entries and matches nothing.
            filterCount = matches.size();
        }
    }

    public boolean matches(String string) {
        if (matchAll)
            return true;
        String match = null;
        String suffix = null;
        for (int i = 0; i < filterCount; i++) {
            match = (String)matches.get(i);
            suffix = (String)suffixes.get(i);
            if ((match != null) && (suffix != null)) {
                // The length check stops the prefix and suffix from overlapping: 'ab*ba' rejects
                // 'aba', whose 3 characters are fewer than 2 + 2.
                if ((string.length() >= match.length() + suffix.length())
                        && string.startsWith(match) && string.endsWith(suffix)) {
                    return true;
                }
            } else if ((match == null) && string.endsWith(suffix)) {
                return true;
            } else if ((suffix == null) && string.startsWith(match)) {
                return true;
            }
        }
        return false;
    }
}
