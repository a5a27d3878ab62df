package cmn.l6java.io.iff;

import cmn.l6java.io.L6FileFormatException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers to load, save and identify IFF files.
 */
public final class L6IFFUtils {

    private L6IFFUtils() {}

    /**
     * Reads the FORM type of a file from its header. Never throws.
     * @return The FourCC form type, or 0 if the file is missing, unreadable or not an IFF file.
     */
    public static int GetIFFFileType32(File file) {
        // Directories and missing files return 0 without opening anything.
        if ((file == null) || !file.isFile())
            return 0;

        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            // Only the 12-byte header is read. A short or unreadable file ends in the catch and
            // returns 0.
            if (in.readInt() != L6IFF_FCC.FORM)
                return 0;
            // The form length is skipped and not checked.
            in.readInt();
            return in.readInt();
        }
        catch (Exception e) {
            return 0;
        }
        finally {
            try {
                if (in != null)
                    in.close();
            }
            catch (IOException e) {}
        }
    }

    /**
     * Loads the object stored in an IFF file.
     * @param file The file to read.
     * @param map Creates the objects for the form types.
     * @throws L6FileFormatException If the file is not an IFF file of a type the map knows.
     */
    public static IL6IFFContainer LoadFile(File file, L6IFFParser.IFFMap map) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            return new L6IFFParser(in, map).ParseDocument();
        }
        catch (L6FileFormatException e) {
            // The parser has no file, so the file is attached to a format exception that lacks
            // one. Exceptions already naming a file pass through unchanged.
            if (e.GetSourceFile() == null)
                throw new L6FileFormatException(file, e.getMessage());
            throw e;
        }
        finally {
            // ParseDocument also closes the stream; a second close of these streams has no effect.
            in.close();
        }
    }

    /**
     * Saves an object to a file as an IFF document, replacing the file.
     */
    public static void SaveFile(File file, IL6IFFContainer container) throws IOException {
        // Opening truncates an existing file before anything is written.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            new L6IFFParser(out).WriteDocument(container);
        }
        finally {
            // Closing flushes the buffered output into the file.
            out.close();
        }
    }
}
