package cmn.l6java.utils;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.UIManager;

/**
 * Static helpers: OS queries, threads, string formatting, temp dir, file extraction from the
 * application archive and native library loading. None of them throws checked exceptions.
 */
public final class L6StaticUtils {

    private L6StaticUtils() {}

    /**
     * Read once. Lower-cased so names such as "Mac OS X" or "Windows 10" match the prefixes;
     * without the property the type is 2.
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    /**
     * The system temp dir until SetTempDir replaces it.
     */
    private static File g_temp_dir = new File(System.getProperty("java.io.tmpdir"));

    //**************************************************************************
    // OS
    //**************************************************************************

    public static boolean IsWindows() { return OS_NAME.startsWith("windows"); }

    public static boolean IsMacOS() { return OS_NAME.startsWith("mac"); }

    /**
     * @return 0 = macOS, 1 = Windows, 2 = other
     */
    public static int GetOSType() {
        if (IsMacOS()) return 0;
        if (IsWindows()) return 1;
        return 2;
    }

    public static void SetOSLookandFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch(Exception e) {
            L6Dbg._ex(e, 1, "Could not set the system look and feel");
        }
    }

    //**************************************************************************
    // THREADS / DIAGNOSTICS
    //**************************************************************************

    /**
     * Sleeps; an interrupt ends the sleep early and stays set on the thread.
     */
    public static void Sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch(InterruptedException e) {
            // Catching the exception cleared the flag; setting it again lets callers see it.
            Thread.currentThread().interrupt();
        }
    }

    public static void GC() { GC(1); }

    public static void GC(int iterations) {
        // System.gc is only a request; zero or fewer iterations do nothing.
        for (int i = 0; i < iterations; i++)
            System.gc();
    }

    /**
     * Lists the classes that loader has loaded. When the VM does not allow reading that list,
     * lists instead the classes found on the class path (loaded without initializing them).
     * @return a Vector of Class
     */
    public static Vector ListAllLoadedClasses(ClassLoader loader) {
        Vector<Class<?>> result = new Vector<Class<?>>();
        try {
            // Any failure here, including a null loader, ends in the class-path fallback.
            Field f = ClassLoader.class.getDeclaredField("classes");
            f.setAccessible(true);
            Object classes = f.get(loader);
            // Locked while copying, because the loader adds to this list as it loads classes.
            synchronized(classes) {
                for (Object c : (Iterable<?>)classes)
                    result.add((Class<?>)c);
            }
            return result;
        } catch(Throwable t) {
            // not accessible (module system); fall back to the class path
        }

        for (String path : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            File root = new File(path);
            Vector<String> names = new Vector<String>();
            if (root.isDirectory()) {
                ListClassFiles(root, "", names);
            } else if (root.isFile()) {
                try (JarFile jar = new JarFile(root)) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        // module-info is not a loadable class.
                        if (n.endsWith(".class") && !n.equals("module-info.class"))
                            names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                    }
                } catch(IOException e) {
                    // An unreadable archive is skipped; paths that are neither folder nor file add
                    // nothing.
                    continue;
                }
            }
            for (String name : names) {
                try {
                    result.add(Class.forName(name, false, loader));
                } catch(Throwable t) {
                    // not loadable by this loader
                }
            }
        }
        return result;
    }

    /**
     * pkg ends in "." at each level, e.g. a/b/C.class gives "a.b.C". Nested classes with '$' are
     * included.
     */
    private static void ListClassFiles(File dir, String pkg, Vector<String> names) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory())
                ListClassFiles(f, pkg + f.getName() + ".", names);
            else if (f.getName().endsWith(".class"))
                names.add(pkg + f.getName().substring(0, f.getName().length() - 6));
        }
    }

    //**************************************************************************
    // STRINGS
    //**************************************************************************

    /**
     * @return 8 upper-case hex digits, without "0x"
     */
    public static String HexInt32(int value) { return String.format("%08X", value); }

    /**
     * Turns text with "\n" line breaks (and HTML tags such as &lt;b&gt;) into an HTML table
     * with one row per line, for a JLabel.
     * @param width   table width in pixels, or -1 for the natural width
     * @param spacing space in pixels between the rows
     */
    public static String StringToTableHTML(String text, int width, int spacing) {
        StringBuilder sb = new StringBuilder("<html><table border=0 cellpadding=0 cellspacing=");
        // Negative spacing becomes 0.
        sb.append(Math.max(spacing, 0));
        if (width >= 0) sb.append(" width=").append(width);
        sb.append('>');
        // Limit -1 keeps trailing empty lines, so "a\n" gives two rows; an empty line gets &nbsp;
        // so its row keeps its height. The text is not escaped.
        for (String line : text.split("\n", -1))
            sb.append("<tr><td>").append(line.length() == 0 ? "&nbsp;" : line).append("</td></tr>");
        sb.append("</table></html>");
        return sb.toString();
    }

    /**
     * Cuts or pads s with spaces to exactly size characters.
     * @param align 0 = left-aligned (padding on the right), otherwise right-aligned
     */
    public static String FixStringSize(String s, int size, int align) {
        if (s == null) s = "";
        // Cut at size even when right-aligned: ("abcdef", 4, 1) gives "abcd", ("ab", 4, 1) gives "
        // ab". size must not be negative.
        if (s.length() >= size) return s.substring(0, size);
        StringBuilder pad = new StringBuilder();
        for (int i = s.length(); i < size; i++) pad.append(' ');
        return (align == 0) ? s + pad : pad + s;
    }

    /**
     * Decodes len ASCII bytes from offset and drops trailing NUL and space characters.
     */
    public static String StripTrailingNullsAndSpaces(byte[] data, int offset, int len) {
        return L6StringUtils.CreateASCIIString_StripTrailingNullsAndSpaces(data, offset, len);
    }

    //**************************************************************************
    // FILES
    //**************************************************************************

    /**
     * Sets the global temp dir and creates it.
     * @param clean delete what the dir already holds
     */
    public static void SetTempDir(File dir, boolean clean) {
        g_temp_dir = dir;
        // Cleaning runs before mkdirs and never removes dir itself.
        if (clean) DeleteContents(dir);
        dir.mkdirs();
    }

    public static File GetTempDir() { return g_temp_dir; }

    /**
     * Deletes everything inside dir, but not dir itself.
     */
    public static void DeleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            // Contents go first because a non-empty folder cannot be deleted. Failed deletes are
            // ignored.
            if (f.isDirectory()) DeleteContents(f);
            f.delete();
        }
    }

    /**
     * Copies every entry under prefix (e.g. "app/data/") of the archive or class folder that
     * holds c into dest_dir, keeping the sub-paths. Errors are logged.
     */
    public static void ExtractFiles(Class c, String prefix, File dest_dir) {
        try {
            // A class folder when run from classes, an archive otherwise; any failure, e.g. a
            // missing code source, is logged.
            URL location = c.getProtectionDomain().getCodeSource().getLocation();
            File source = new File(location.toURI());

            if (source.isDirectory()) {
                CopyTree(new File(source, prefix), dest_dir);
            } else {
                try (JarFile jar = new JarFile(source)) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        JarEntry entry = e.nextElement();
                        String name = entry.getName();
                        // E.g. with prefix "app/data/", the entry "app/data/" itself is skipped
                        // and "app/data/x.txt" goes to dest_dir/x.txt.
                        if (!name.startsWith(prefix) || name.length() == prefix.length()) continue;

                        File dest = new File(dest_dir, name.substring(prefix.length()));
                        if (entry.isDirectory()) {
                            dest.mkdirs();
                        } else {
                            // Archives may lack folder entries, so each file creates its parents.
                            dest.getParentFile().mkdirs();
                            try (InputStream in = jar.getInputStream(entry)) {
                                // Existing files are overwritten.
                                Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            L6Dbg._ex(e, 1, "Could not extract '" + prefix + "'");
        }
    }

    private static void CopyTree(File src, File dest) throws IOException {
        File[] files = src.listFiles();
        // A missing source folder copies nothing and raises no error.
        if (files == null) return;
        dest.mkdirs();
        for (File f : files) {
            File d = new File(dest, f.getName());
            if (f.isDirectory())
                CopyTree(f, d);
            else
                Files.copy(f.toPath(), d.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Extracts the library resource lib_resource (next to c) into the temp dir and loads it.
     * @param overwrite replace an already extracted copy
     * @return the path of the extracted library, or null on failure
     */
    public static String LoadLibraryGetPath(Class c, String lib_resource, boolean overwrite) {
        try {
            // The resource name is the path under the temp dir, e.g. "native/x.dll" gives
            // <temp>/native/x.dll.
            File lib = new File(g_temp_dir, lib_resource);
            // Without overwrite an existing copy is loaded as it is.
            if (overwrite || !lib.exists()) {
                try (InputStream in = c.getResourceAsStream(lib_resource)) {
                    // A missing resource returns null without logging.
                    if (in == null) return null;
                    lib.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(lib)) {
                        in.transferTo(out);
                    }
                }
            }
            // System.load needs an absolute path; a load failure is a Throwable and is logged.
            System.load(lib.getAbsolutePath());
            return lib.getAbsolutePath();
        } catch(Throwable t) {
            L6Dbg._ex(t, 1, "Could not load library " + lib_resource);
            return null;
        }
    }

    /**
     * Extracts and loads the library resource lib_resource (next to c).
     * @return true if it was loaded
     */
    public static boolean LoadLibrary(Class c, String lib_resource) {
        // Always overwrites, so every call rewrites the file before loading it.
        return LoadLibraryGetPath(c, lib_resource, true) != null;
    }

}
