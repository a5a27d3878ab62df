package cmn.l6java.io;

import java.io.File;
import java.io.IOException;

/**
 * Thrown when a file is not of the expected format, e.g. a file that is not a tone file.
 */
public class L6FileFormatException extends IOException {

    private File m_source_file = null;

    public L6FileFormatException() {
        super("Invalid file format");
    }

    /**
     * @param file The offending file, or null when unknown.
     * @param msg The reason.
     */
    public L6FileFormatException(File file, String msg) {
        // The file name is appended, e.g. "Bad header: a.dat".
        super((file == null) ? msg : (msg + ": " + file.getName()));
        // The file is kept even though its name is already in the message.
        m_source_file = file;
    }

    /**
     * @return The offending file, or null when unknown.
     */
    public File GetSourceFile() {
        return m_source_file;
    }
}
