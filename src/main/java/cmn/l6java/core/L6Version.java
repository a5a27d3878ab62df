package cmn.l6java.core;

/**
 * A version number packed in one int, one byte per field, binary:
 * major (bits 24-31), minor (16-23), sub (8-15), build (0-7).
 * "3.00" is 0x03000000, "2.50" is 0x02320000, "3.06.0" is 0x03060000.
 */
public class L6Version {

    private int m_version = 0;

    public L6Version() {}

    public L6Version(int version) { m_version = version; }

    public void Set(int version) { m_version = version; }

    public int GetInt() { return m_version; }

    public String toString() { return ToString(m_version); }

    //**************************************************************************
    // STATIC
    //**************************************************************************

    /**
     * Parses "major.minor[.sub[.build]]" (decimal fields). Fields that are missing or not
     * numbers count as 0; each field is limited to one byte.
     */
    public static int ParseVersionString(String s) {
        int version = 0;
        // Null gives no fields, so the result is 0. Fields after the fourth are ignored.
        String[] fields = (s == null) ? new String[0] : s.trim().split("\\.");

        for (int i = 0; i < 4; i++) {
            int value = 0;
            if (i < fields.length) {
                try { value = Integer.parseInt(fields[i].trim()); }
                catch(NumberFormatException e) { value = 0; }
            }
            // The mask keeps one byte, so 256 wraps to 0 and -1 becomes 255. For "2.50": 2 << 24 |
            // 50 << 16 = 0x02320000.
            version |= (value & 0xFF) << (24 - 8 * i);
        }
        return version;
    }

    /**
     * @return "major.minor" with a two-digit minor, e.g. "3.06"
     */
    public static String ToString(int version) { return ToString(version, false); }

    /**
     * @param full if true, the sub and build fields are always appended ("3.06.0.0");
     *             otherwise they are appended only when not zero
     */
    public static String ToString(int version, boolean full) {
        int major = (version >>> 24) & 0xFF;
        int minor = (version >>> 16) & 0xFF;
        int sub = (version >>> 8) & 0xFF;
        int build = version & 0xFF;

        StringBuilder sb = new StringBuilder();
        sb.append(major).append('.');
        // The minor is padded to two digits: 0x03060000 gives "3.06" and 0x020A0000 gives "2.10".
        // A minor of 100 or more prints three digits.
        if (minor < 10) sb.append('0');
        sb.append(minor);
        if (full || sub != 0 || build != 0) {
            sb.append('.').append(sub);
            if (full || build != 0)
                sb.append('.').append(build);
        }
        return sb.toString();
    }

}
