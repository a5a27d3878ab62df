package cmn.l6java.patch;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * The meta tags of a patch: text values keyed by four-character tag names such as
 * IAUT (author), ISNG (song), IBND (band) or ICMT (comments).
 */
public class L6MetaTagSet implements Cloneable {

    private TreeMap m_tags = new TreeMap();

    /**
     * @param is_new True when the set is created for a patch that had none (as opposed to
     * one filled from a file). Both start empty.
     */
    public L6MetaTagSet(boolean is_new) {
    }

    /**
     * @return The tag value, or null if the tag is not set.
     */
    public String GetTag(String key) {
        return (String)m_tags.get(key);
    }

    /**
     * Sets a tag. A null or empty value removes the tag.
     */
    public void SetTag(String key, String value) {
        if (key == null)
            return;
        if ((value == null) || (value.length() == 0))
            m_tags.remove(key);
        else
            m_tags.put(key, value);
    }

    /**
     * @return The tag keys, in sorted order.
     */
    Iterator GetKeys() {
        return m_tags.keySet().iterator();
    }

    public Object clone() {
        L6MetaTagSet copy = new L6MetaTagSet(false);
        copy.m_tags.putAll(m_tags);
        return copy;
    }
}
