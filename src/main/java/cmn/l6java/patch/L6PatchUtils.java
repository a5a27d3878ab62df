package cmn.l6java.patch;

import cmn.l6java.io.L6FileFormatException;
import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.L6IFFParser;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.io.iff.L6IFF_FCC;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers to identify and load tone files.
 */
public final class L6PatchUtils {

    private L6PatchUtils() {}

    /**
     * @return True for the form types loaded as a patch (templates included).
     */
    public static boolean IsPatch_FCC(int fcc) {
        return (fcc == L6IFF_FCC.L6PA) || (fcc == L6IFF_FCC.L6GP) || (fcc == L6IFF_FCC.L6AS)
            || (fcc == L6IFF_FCC.L6FS) || (fcc == L6IFF_FCC.L6TE);
    }

    /**
     * @return True for the bundle and collection form types.
     */
    public static boolean IsBundle_FCC(int fcc) {
        return (fcc == L6IFF_FCC.L6BA) || (fcc == L6IFF_FCC.L6CO);
    }

    /**
     * Reads a patch from a stream (e.g. a resource).
     * @throws L6FileFormatException If the stream holds no patch.
     */
    public static L6Patch LoadPatch(InputStream in) throws IOException {
        Object obj = LoadPatchObject(in);
        if (!(obj instanceof L6Patch))
            throw new L6FileFormatException(null, "Not a tone");
        return (L6Patch)obj;
    }

    /**
     * Reads a tone file.
     * @return An L6Patch, L6PatchTemplate or L6Bundle.
     * @throws L6FileFormatException If the file is not a tone file.
     */
    public static Object LoadPatchObject(File file) throws IOException {
        IL6IFFContainer obj = L6IFFUtils.LoadFile(file, L6ToneFileIFFMap.GetInstance());
        if (!(obj instanceof L6Patch) && !(obj instanceof L6Bundle))
            throw new L6FileFormatException(file, "Not a tone file");
        return obj;
    }

    /**
     * Reads a tone file from a stream.
     * @return An L6Patch, L6PatchTemplate or L6Bundle.
     * @throws L6FileFormatException If the stream holds no tone file.
     */
    public static Object LoadPatchObject(InputStream in) throws IOException {
        if (in == null)
            throw new IOException("No input stream");
        IL6IFFContainer obj = new L6IFFParser(new BufferedInputStream(in), L6ToneFileIFFMap.GetInstance()).ParseDocument();
        if (!(obj instanceof L6Patch) && !(obj instanceof L6Bundle))
            throw new L6FileFormatException(null, "Not a tone file");
        return obj;
    }
}
