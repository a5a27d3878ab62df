package cmn.l6java.patch;

import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.L6IFFParser;
import cmn.l6java.io.iff.L6IFF_FCC;

/**
 * The IFF map of tone files: creates the patch, template, bank and bundle objects for
 * their form types. Also holds the ids of the data chunks inside those forms:
 * <pre>
 *   FORM L6PA|L6GP|L6FS|L6AS|L6TE  patch / template
 *     PINF  target MIDI id, target device version, creator app version, type, flags (5 x int32)
 *     NAME  name (UTF-8)            CAPP  creator app (UTF-8)
 *     META  int32 count, then count x (key, value) as Java modified UTF
 *     MODL  (one per model) id, slot, int8 enabled, ordinal, int32 count,
 *           then count x (int32 param id, int8 value type, int32 value bits)
 *   FORM L6BA|L6CO  bundle / collection
 *     BINF  flags (bit 0 fixed), extra info flags (2 x int32)
 *     NAME  name (UTF-8)
 *     FORM L6BK  bank
 *       BKIN  flags (bit 0 fixed), patch count (2 x int32)
 *       NAME  name (UTF-8)
 *       FORM L6PA ... or NULP (empty slot), one per patch slot
 * </pre>
 * All integers are big-endian.
 */
public class L6ToneFileIFFMap implements L6IFFParser.IFFMap {

    static final int CHUNK_PINF = 0x50494E46;
    static final int CHUNK_NAME = 0x4E414D45;
    static final int CHUNK_CAPP = 0x43415050;
    static final int CHUNK_META = 0x4D455441;
    static final int CHUNK_MODL = 0x4D4F444C;
    static final int CHUNK_BINF = 0x42494E46;
    static final int CHUNK_BKIN = 0x424B494E;
    static final int CHUNK_NULP = 0x4E554C50;

    private static L6ToneFileIFFMap g_instance = null;

    private L6ToneFileIFFMap() {}

    public static synchronized L6ToneFileIFFMap GetInstance() {
        if (g_instance == null)
            g_instance = new L6ToneFileIFFMap();
        return g_instance;
    }

    public IL6IFFContainer CreateContainer(int form_type) {
        L6Patch patch;

        if ((form_type == L6IFF_FCC.L6PA) || (form_type == L6IFF_FCC.L6GP))
            return new L6Patch();
        if (form_type == L6IFF_FCC.L6FS) {
            patch = new L6Patch();
            patch.SetType(L6Patch.TYPE_FX_SETUP);
            return patch;
        }
        if (form_type == L6IFF_FCC.L6AS) {
            patch = new L6Patch();
            patch.SetType(L6Patch.TYPE_AMP_SETUP);
            return patch;
        }
        if (form_type == L6IFF_FCC.L6TE)
            return new L6PatchTemplate();
        if (form_type == L6IFF_FCC.L6BK)
            return new L6PatchBank(null, 0, false);
        if (form_type == L6IFF_FCC.L6BA)
            return new L6Bundle(true);
        if (form_type == L6IFF_FCC.L6CO)
            return new L6Bundle(false);
        return null;
    }

    /**
     * Reads a big-endian int from chunk data.
     */
    static int GetInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
             | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }
}
