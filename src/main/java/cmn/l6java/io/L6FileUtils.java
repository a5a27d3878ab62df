package cmn.l6java.io;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Static file name and file dialog helpers.
 */
public final class L6FileUtils {

    /**
     * Path separators and reserved characters. Control characters below 32 are handled separately.
     */
    private static final String ILLEGAL_CHARS = "\\/:*?\"<>|";

    private L6FileUtils() {}

    /**
     * @return The name made safe for a file name: path and reserved characters become
     * "_", and an empty name becomes "Untitled".
     */
    public static String PrepareFileName(String name) {
        StringBuffer sb = new StringBuffer();
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                // "a/b:c" becomes "a_b_c".
                sb.append(((c < 32) || (ILLEGAL_CHARS.indexOf(c) >= 0)) ? '_' : c);
            }
        }
        // Trims first, then strips trailing dots and spaces. "Tone. ." becomes "Tone".
        String s = sb.toString().trim();
        // no trailing dots or spaces
        while (s.endsWith(".") || s.endsWith(" "))
            s = s.substring(0, s.length() - 1);
        // A null name, a blank name or one made only of dots becomes "Untitled".
        if (s.length() == 0)
            s = "Untitled";
        return s;
    }

    /**
     * @return The safe file name with the extension added.
     */
    public static String PrepareFileName(String name, String ext) {
        return AddExtension(PrepareFileName(name), ext);
    }

    /**
     * @param dir The folder.
     * @param name The name (made safe).
     * @param ext The extension.
     * @param make_unique If true and the file exists, " (2)", " (3)"... is added to the name
     * until no file has it.
     * @return The file.
     */
    public static File PrepareFileName(File dir, String name, String ext, boolean make_unique) {
        String base = PrepareFileName(name);
        File file = new File(dir, AddExtension(base, ext));
        // If "Lead.txt" exists, the file becomes "Lead (2).txt". With make_unique false, the
        // returned file may already exist.
        for (int n = 2; make_unique && file.exists(); n++)
            file = new File(dir, AddExtension(base + " (" + n + ")", ext));
        return file;
    }

    /**
     * @return The name with ".ext" added, unless it already ends with it (any case).
     */
    public static String AddExtension(String name, String ext) {
        if ((ext == null) || (ext.length() == 0))
            return name;
        // The check ignores case, so "A.TXT" with "txt" is unchanged, but "A.wav" becomes
        // "A.wav.txt".
        if (name.toLowerCase().endsWith("." + ext.toLowerCase()))
            return name;
        return name + "." + ext;
    }

    /**
     * @return The last path element of a file name, path or URL (without query or anchor).
     */
    private static String GetLastElement(String name) {
        String s = name;
        // The query is cut before the anchor. Both "/" and "\" count as separators.
        int cut = s.indexOf('?');
        if (cut >= 0)
            s = s.substring(0, cut);
        cut = s.indexOf('#');
        if (cut >= 0)
            s = s.substring(0, cut);
        cut = Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
        return (cut >= 0) ? s.substring(cut + 1) : s;
    }

    /**
     * @return The extension (without the dot) of a file name, path or URL, or "" if none.
     */
    public static String GetFileExtension(String name) {
        if (name == null)
            return "";
        String s = GetLastElement(name);
        int dot = s.lastIndexOf('.');
        // Requiring dot > 0 means ".profile" has no extension. "a.tar.gz" gives "gz", and
        // "dir.v2/file" gives "".
        return (dot > 0) ? s.substring(dot + 1) : "";
    }

    /**
     * @return The file's name without its extension, or null for a null file.
     */
    public static String GetNameWithoutExtension(File file) {
        return (file == null) ? null : GetNameWithoutExtension(file.getName());
    }

    /**
     * @return The last element of a name or path, without its extension.
     */
    public static String GetNameWithoutExtension(String name) {
        if (name == null)
            return null;
        String s = GetLastElement(name);
        int dot = s.lastIndexOf('.');
        // By the same rule, ".profile" stays ".profile".
        return (dot > 0) ? s.substring(0, dot) : s;
    }

    /**
     * @return True if child is parent itself or lies below it.
     */
    public static boolean IsParentOf(File parent, File child) {
        if ((parent == null) || (child == null))
            return false;
        try {
            // Canonical paths resolve ".." and links before the child's parents are walked upward.
            // An I/O error answers false.
            File p = parent.getCanonicalFile();
            for (File f = child.getCanonicalFile(); f != null; f = f.getParentFile()) {
                if (f.equals(p))
                    return true;
            }
        }
        catch (IOException e) {}
        return false;
    }

    /**
     * Asks whether an existing file may be overwritten.
     * @return True to go ahead.
     */
    public static boolean AskOverwrite(File file) {
        // With a null parent the dialog is not tied to any window.
        int result = JOptionPane.showConfirmDialog(null,
                                                   "The file '" + file.getName() + "' already exists. Overwrite it?",
                                                   "Overwrite?",
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.WARNING_MESSAGE);
        return result == JOptionPane.YES_OPTION;
    }

    /**
     * Asks for a name and creates a new folder in dir.
     * @param show_errors If true, a failure is reported in a message box.
     * @return The new folder, or null if cancelled or failed.
     */
    public static File ShowCreateNewFolderDialog(Component parent, File dir, boolean show_errors) {
        String name = JOptionPane.showInputDialog(parent, "Name of the new folder:", "New Folder", JOptionPane.PLAIN_MESSAGE);
        // Cancelling or entering a blank name returns null without an error message.
        if ((name == null) || (name.trim().length() == 0))
            return null;

        // The name is made safe, so "a/b" creates the single folder "a_b".
        File folder = new File(dir, PrepareFileName(name));
        // An existing folder counts as a failure. mkdirs also creates missing folders above it.
        if (!folder.exists() && folder.mkdirs())
            return folder;

        if (show_errors) {
            JOptionPane.showMessageDialog(parent,
                                          "The folder '" + folder.getName() + "' could not be created" + (folder.exists() ? " because it already exists." : "."),
                                          "New Folder",
                                          JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }
}
