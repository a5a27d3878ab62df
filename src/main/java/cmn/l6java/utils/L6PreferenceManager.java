/*
 * Keeps application settings in a java.util.Properties that is read from and written to one file.
 * The constructor loads the file if it exists, Load replaces all entries with the file's contents,
 * and TrySave writes them, creating missing parent folders. Typed getters parse the stored string
 * and return the given default when the key is missing or cannot be parsed. Typed setters store
 * the string form through SetStringProperty. Each Set or Remove call notifies listeners with its
 * key, but Load does not notify anyone; listeners hear of a reload only when Update is called.
 */
package cmn.l6java.utils;

import cmn.l6java.core.L6Dbg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The application preferences: string properties stored in a properties file. Every change
 * made through the Set/Remove methods is reported to the listeners.
 */
public class L6PreferenceManager extends java.util.Properties {

    public interface PreferenceListener {
        public void OnPreferenceChanged(L6PreferenceManager pm, String key);
        public void OnPreferencesLoaded(L6PreferenceManager pm);
    }

    private File m_file;
    /**
     * Because the field is transient, it is left out of Java serialization. The file written by
     * store holds only the key/value entries.
     */
    private transient Vector<PreferenceListener> m_listeners = new Vector<PreferenceListener>();

    /**
     * @param file the preference file; it is loaded if it exists
     */
    public L6PreferenceManager(File file) {
        m_file = file;
        if (m_file != null && m_file.exists()) {
            try {
                Load();
            } catch(IOException e) {
                // A failed load is only logged; the manager keeps whatever entries were read
                // before the error, possibly none.
                L6Dbg._ex(e, 1, "Could not load preferences from " + m_file);
            }
        }
    }

    //**************************************************************************
    // LISTENERS
    //**************************************************************************

    public void AddPreferenceListener(PreferenceListener l) {
        // Duplicate registrations are ignored, so each listener is called once per event.
        if (!m_listeners.contains(l))
            m_listeners.add(l);
    }

    private void FireChanged(String key) {
        // Iterating over a copy lets a listener register others during its callback without
        // disturbing this loop.
        for (PreferenceListener l : new Vector<PreferenceListener>(m_listeners))
            l.OnPreferenceChanged(this, key);
    }

    /**
     * Tells all listeners that the preferences were (re)loaded.
     */
    public void Update() {
        for (PreferenceListener l : new Vector<PreferenceListener>(m_listeners))
            l.OnPreferencesLoaded(this);
    }

    //**************************************************************************
    // FILE
    //**************************************************************************

    /**
     * Replaces the current properties with the file's contents.
     */
    public void Load() throws IOException {
        try (InputStream in = new FileInputStream(m_file)) {
            synchronized(this) {
                // Clearing first drops keys that are not in the file instead of keeping their old
                // values.
                clear();
                load(in);
            }
        }
    }

    private void Save() throws IOException {
        File dir = m_file.getAbsoluteFile().getParentFile();
        // The result of mkdirs is not checked; if the folder cannot be made, opening the stream
        // below throws the IOException.
        if (dir != null && !dir.exists())
            dir.mkdirs();
        try (OutputStream out = new FileOutputStream(m_file)) {
            store(out, null);
        }
    }

    /**
     * Saves the file; errors are logged, not thrown.
     * @return true if the file was written
     */
    public boolean TrySave() {
        try {
            Save();
            return true;
        } catch(IOException e) {
            L6Dbg._ex(e, 1, "Could not save preferences to " + m_file);
            return false;
        }
    }

    //**************************************************************************
    // PROPERTIES
    //**************************************************************************

    public boolean HasProperty(String key) { return containsKey(key); }

    public void RemoveProperty(String key) {
        remove(key);
        // Listeners are notified even when the key was not set.
        FireChanged(key);
    }

    /**
     * @return the value, or null if the key is not set
     */
    public String GetStringProperty(String key) { return getProperty(key); }

    public String GetStringProperty(String key, String def) { return getProperty(key, def); }

    /**
     * Sets the value; null removes the key.
     */
    public void SetStringProperty(String key, String value) {
        if (value == null)
            remove(key);
        else
            setProperty(key, value);
        // Listeners are notified even if the value is unchanged.
        FireChanged(key);
    }

    public boolean GetBooleanProperty(String key, boolean def) {
        String s = getProperty(key);
        if (s == null) return def;
        s = s.trim();
        // Example: "TRUE" or "1" gives true, while "yes" falls through to def.
        if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
        if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
        return def;
    }

    public void SetBooleanProperty(String key, boolean value) { SetStringProperty(key, Boolean.toString(value)); }

    public int GetIntProperty(String key, int def) {
        String s = getProperty(key);
        if (s == null) return def;
        // Example: " 42 " gives 42, while "4.2" gives def.
        try { return Integer.parseInt(s.trim()); }
        catch(NumberFormatException e) { return def; }
    }

    public void SetIntProperty(String key, int value) { SetStringProperty(key, Integer.toString(value)); }

    /**
     * Reads an int stored as hex digits (an optional "0x" prefix is accepted).
     */
    public int GetIntHexProperty(String key, int def) {
        String s = getProperty(key);
        if (s == null) return def;
        s = s.trim();
        if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
        // The value is parsed as a long, so eight-digit values above 7fffffff wrap back to
        // negative ints. For example, "ffffffff" gives 4294967295, which casts to -1.
        try { return (int)Long.parseLong(s, 16); }
        catch(NumberFormatException e) { return def; }
    }

    /**
     * toHexString writes lower-case digits without "0x", such as "ffffffff" for -1, which
     * GetIntHexProperty reads back.
     */
    public void SetIntHexProperty(String key, int value) { SetStringProperty(key, Integer.toHexString(value)); }

    public float GetFloatProperty(String key, float def) {
        String s = getProperty(key);
        if (s == null) return def;
        // Float.parseFloat also accepts forms like "1e3" (1000.0), "NaN" and "Infinity".
        try { return Float.parseFloat(s.trim()); }
        catch(NumberFormatException e) { return def; }
    }

}
