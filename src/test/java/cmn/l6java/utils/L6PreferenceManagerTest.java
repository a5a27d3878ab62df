package cmn.l6java.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preferences file the app keeps between runs (config dialog choices, window positions, flags).
 */
public class L6PreferenceManagerTest {

    @TempDir
    Path m_dir;

    /**
     * What Configure stores (device ID as hex, ports string or null for offline) and the other
     * typed values survive a save and a fresh load of the file.
     */
    @Test
    public void PrefsSavedToFileAreReadBackByANewManager() {
        // The "sub" directory does not exist yet, so TrySave must create it.
        File file = new File(m_dir.toFile(), "sub/app.cfg");
        L6PreferenceManager pm = new L6PreferenceManager(file);

        pm.SetIntHexProperty("app.default_device_ID", 0x30002);
        // A negative value stored as hex must read back as -1, not as a large positive number.
        pm.SetIntHexProperty("other.device_ID", -1);
        pm.SetStringProperty("app.midi.default_ports", "In A|Out A");
        // Setting null removes the key, so the earlier ports value is not saved at all.
        pm.SetStringProperty("app.midi.default_ports", null);   // offline: no ports stored
        pm.SetIntProperty("midi_port_config.num", 2);
        pm.SetBooleanProperty("app.has_successfully_connected", true);
        // '=', ':' and '#' act as separators and comment marks in key=value files, so the value
        // must be escaped to come back whole.
        pm.SetStringProperty("app.default_author", "Someone = with: odd#chars");
        assertTrue(pm.TrySave());

        L6PreferenceManager read = new L6PreferenceManager(file);
        assertEquals(0x30002, read.GetIntHexProperty("app.default_device_ID", -5));
        assertEquals(-1, read.GetIntHexProperty("other.device_ID", -5));
        assertFalse(read.HasProperty("app.midi.default_ports"));
        assertNull(read.GetStringProperty("app.midi.default_ports", null));
        assertEquals(2, read.GetIntProperty("midi_port_config.num", 0));
        assertTrue(read.GetBooleanProperty("app.has_successfully_connected", false));
        assertEquals("Someone = with: odd#chars", read.GetStringProperty("app.default_author"));
        // A missing key returns the caller's default.
        assertEquals(7, read.GetIntHexProperty("missing", 7));

        // Load (debug console "reload") replaces what is in memory with the file's contents
        read.SetStringProperty("app.default_author", "changed");
        read.SetIntProperty("not.saved", 1);
        // Unsaved changes are discarded, including keys that were never in the file.
        assertDoesNotThrow(() -> read.Load());
        assertEquals("Someone = with: odd#chars", read.GetStringProperty("app.default_author"));
        assertFalse(read.HasProperty("not.saved"));
    }
}
