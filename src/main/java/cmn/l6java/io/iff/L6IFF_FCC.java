package cmn.l6java.io.iff;

/**
 * Four-character codes used by the IFF tone files, packed big-endian into an int
 * (first character in the high byte), as they appear in the file.
 */
public final class L6IFF_FCC {

    /** The IFF group chunk id. */
    public static final int FORM = 0x464F524D;

    /** Patch (tone) form types. */
    public static final int L6PA = 0x4C365041;
    public static final int L6GP = 0x4C364750;
    public static final int L6AS = 0x4C364153;
    public static final int L6FS = 0x4C364653;

    /** Template form type. */
    public static final int L6TE = 0x4C365445;

    /** Bundle / collection form types. */
    public static final int L6BA = 0x4C364241;
    public static final int L6CO = 0x4C36434F;

    /** Bank form type (only found nested inside a bundle or collection). */
    public static final int L6BK = 0x4C36424B;

    /**
     * Holds only constants and a static helper.
     */
    private L6IFF_FCC() {}

    /**
     * Unpacks a FourCC int into its four-character string.
     */
    public static String ToString(int fcc) {
        char c[] = new char[4];
        for (int i = 0; i < 4; i++)
            c[i] = (char)((fcc >>> (24 - 8 * i)) & 0xFF);
        return new String(c);
    }
}
