package cmn.l6java.core;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * String helpers: ASCII conversion for device data and URL encoding.
 */
public final class L6StringUtils {

    private L6StringUtils() {}

    public static String CreateASCIIString_StripTrailingNullsAndSpaces(byte[] b) {
        return CreateASCIIString_StripTrailingNullsAndSpaces(b, 0, b.length);
    }

    /**
     * Decodes len bytes from offset as ASCII and drops trailing NUL and space characters.
     */
    public static String CreateASCIIString_StripTrailingNullsAndSpaces(byte[] b, int offset, int len) {
        // The end is clamped to the array, so a len past it reads only what is there. For example,
        // {'A','B',' ',0} gives "AB".
        int end = Math.min(offset + len, b.length);
        while (end > offset && (b[end - 1] == 0 || b[end - 1] == ' '))
            end--;
        return new String(b, offset, end - offset, StandardCharsets.US_ASCII);
    }

    /**
     * @return one byte per character; characters outside ASCII become '?'
     */
    public static byte[] GetASCIIBytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    public static String EncodeURL(String s) {
        // Form encoding turns a space into "+". UTF-8 is a standard charset, so the fallback that
        // returns s unencoded is not reached.
        try { return URLEncoder.encode(s, "UTF-8"); }
        catch(UnsupportedEncodingException e) { return s; }
    }

    /**
     * Decodes %xx escapes, e.g. "My%20Tone" gives "My Tone".
     */
    public static String DecodeURL(String s) {
        // "+" decodes to a space. A malformed escape such as a lone "%" makes the decoder throw,
        // and the input then comes back unchanged.
        try { return URLDecoder.decode(s, "UTF-8"); }
        catch(UnsupportedEncodingException e) { return s; }
        catch(IllegalArgumentException e) { return s; }
    }

    /**
     * @return true for null, "" and (when trim is set) strings of only whitespace
     */
    public static boolean IsEmptyString(String s, boolean trim) {
        if (s == null) return true;
        return (trim ? s.trim() : s).length() == 0;
    }

}
