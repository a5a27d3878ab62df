package cmn.l6java.core;

import cmn.l6java.utils.L6Console;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Static debug and log facility. Everything printed through L6Dbg.out (and, after
 * RedirectStdout, through System.out and System.err) goes to the original console output and
 * to the log writer set with SetLogPrintWriter.
 */
public final class L6Dbg {

    private L6Dbg() {}

    /**
     * Captured at class load, before RedirectStdout replaces System.out. The tee therefore writes
     * to the real console and never back into itself.
     */
    private static final PrintStream g_stdout = System.out;
    private static final PrintStream g_stderr = System.err;

    /**
     * These three fields are read and written only under the L6Dbg.class lock.
     */
    private static PrintWriter g_log = null;
    private static boolean g_log_always_flush = false;
    private static IL6ErrorHandler g_error_handler = null;
    private static L6Console g_console = null;

    /** Debug output stream: the original stdout plus the log. */
    public static PrintStream out = new PrintStream(new LogTeeStream(g_stdout), true);

    //**************************************************************************
    // OUTPUT
    //**************************************************************************

    /** Prints a line. */
    public static void pl(String s) { out.println(s); }

    /** Prints an important message. */
    public static void msg(String s) { out.println("*** " + s); }

    /**
     * Reports an exception to the error handler set with SetErrorHandler, or prints it when
     * there is none.
     */
    public static void ex(Throwable t) { ex(t, 0); }

    public static void ex(Throwable t, int level) {
        // Read once, so a concurrent SetErrorHandler(null) cannot slip between the check and the
        // call.
        IL6ErrorHandler handler = g_error_handler;
        // With a handler set, level is dropped and no stack trace is printed here.
        if (handler != null)
            handler.HandleException(null, t, null);
        else
            _ex(t, level, null);
    }

    public static void ex(Throwable t, String msg) {
        IL6ErrorHandler handler = g_error_handler;
        if (handler != null)
            handler.HandleException(null, t, msg);
        else
            _ex(t, 0, msg);
    }

    /**
     * Prints an exception with its stack trace. Never calls the error handler.
     * @param level severity, printed with the report
     * @param msg   optional message printed first (may be null)
     */
    public static void _ex(Throwable t, int level, String msg) {
        // Holding out keeps the header and the trace together against other threads printing
        // through out.
        synchronized(out) {
            out.println("*** Exception (level " + level + ")" + (msg != null ? ": " + msg : ""));
            if (t != null)
                t.printStackTrace(out);
        }
    }

    /**
     * Fatal error: prints the message and exits the VM.
     */
    public static void halt(String msg) {
        msg("HALT: " + msg);
        // Pushes the console stream out before System.exit ends the VM. The log writer is flushed
        // only per line when always_flush is set.
        out.flush();
        System.exit(-1);
    }

    //**************************************************************************
    // SETUP
    //**************************************************************************

    /**
     * Sends System.out and System.err through the log as well.
     */
    public static void RedirectStdout() {
        // Safe only because out writes to the stdout captured at class load, not to System.out.
        System.setOut(out);
        // stderr gets its own tee on the original stderr. Its lines go to the same log writer.
        System.setErr(new PrintStream(new LogTeeStream(g_stderr), true));
    }

    public static void SetErrorHandler(IL6ErrorHandler handler) { g_error_handler = handler; }

    /**
     * Copies all further output to w (null stops the copy).
     * @param always_flush flush w after every line
     */
    public static void SetLogPrintWriter(PrintWriter w, boolean always_flush) {
        // Same lock as FlushLine, so the writer is never swapped halfway through writing a line.
        synchronized(L6Dbg.class) {
            g_log = w;
            g_log_always_flush = always_flush;
        }
    }

    public static void DumpSystemPropertiesToLog() {
        Properties props = System.getProperties();
        synchronized(L6Dbg.class) {
            // Without a log writer nothing is written, not even to the console.
            if (g_log == null) return;
            g_log.println("System properties:");
            // The TreeSet sorts the keys, so the dump is alphabetical.
            for (String key : new TreeSet<String>(props.stringPropertyNames()))
                g_log.println("  " + key + "=" + props.getProperty(key));
            g_log.flush();
        }
    }

    //**************************************************************************
    // REFLECTION
    //**************************************************************************

    public static void Reflect_SetStaticBoolVar(String classname, String fieldname, boolean value) {
        Reflect_SetStaticVar(classname, fieldname, Boolean.valueOf(value));
    }

    public static void Reflect_SetStaticIntVar(String classname, String fieldname, int value) {
        Reflect_SetStaticVar(classname, fieldname, Integer.valueOf(value));
    }

    public static void Reflect_SetStaticFloatVar(String classname, String fieldname, float value) {
        Reflect_SetStaticVar(classname, fieldname, Float.valueOf(value));
    }

    public static void Reflect_SetStaticObjectVar(String classname, String fieldname, Object value) {
        Reflect_SetStaticVar(classname, fieldname, value);
    }

    /**
     * Sets a public static field; errors are printed, not thrown.
     */
    private static void Reflect_SetStaticVar(String classname, String fieldname, Object value) {
        try {
            // getField finds only public fields. f.set(null, ...) works only on a static field.
            // Field.set unwraps the boxed value for primitive fields, and throws for final ones.
            Field f = Class.forName(classname).getField(fieldname);
            f.set(null, value);
        } catch(Throwable t) {
            // Printed through _ex, so the error handler never sees these failures.
            _ex(t, 1, "Could not set " + classname + "." + fieldname);
        }
    }

    //**************************************************************************
    // CONSOLE
    //**************************************************************************

    /**
     * Creates the debug console window and makes it the current console.
     */
    public static L6Console OpenConsole(L6Console.ConsoleListener listener, String title) {
        // Replaces the reference to any earlier console. The old window is not closed here.
        g_console = new L6Console(listener, title);
        return g_console;
    }

    public static L6Console GetConsole() { return g_console; }

    /** Callers include the app's action thread, so the window is shown on the event thread. */
    public static void ShowConsole() {
        final L6Console c = g_console;
        // The local copy makes the lambda use the console present at call time, even if another is
        // opened before it runs.
        if (c != null) javax.swing.SwingUtilities.invokeLater(() -> c.setVisible(true));
    }

    public static void HideConsole() {
        final L6Console c = g_console;
        if (c != null) javax.swing.SwingUtilities.invokeLater(() -> c.setVisible(false));
    }

    //**************************************************************************
    // LOG STREAM
    //**************************************************************************

    /**
     * Writes to a console stream and collects the bytes into lines for the log writer.
     */
    private static class LogTeeStream extends OutputStream {

        private final PrintStream m_target;
        /**
         * Bytes of the current line, up to but not including its '\n'.
         */
        private final ByteArrayOutputStream m_line = new ByteArrayOutputStream(256);

        LogTeeStream(PrintStream target) { m_target = target; }

        /**
         * Synchronized, so bytes from concurrent writes do not mix in m_line.
         */
        public synchronized void write(int b) {
            m_target.write(b);
            Collect(b);
        }

        public synchronized void write(byte[] b, int off, int len) {
            m_target.write(b, off, len);
            for (int i = 0; i < len; i++)
                Collect(b[off + i]);
        }

        /**
         * A flush does not send a partial line to the log. It stays in m_line until its '\n'
         * arrives.
         */
        public synchronized void flush() {
            m_target.flush();
        }

        /**
         * Lines are collected as bytes and decoded whole in FlushLine, so multi-byte characters
         * are not split.
         */
        private void Collect(int b) {
            if (b == '\n')
                FlushLine();
            else
                m_line.write(b);
        }

        private void FlushLine() {
            String line = m_line.toString();
            m_line.reset();
            // Lock order is this stream, then L6Dbg.class. Code holding L6Dbg.class must not print
            // through out, System.out or System.err.
            synchronized(L6Dbg.class) {
                if (g_log != null) {
                    // A trailing '\r' is stripped, because println adds the writer's own line
                    // separator. Without this, CRLF output would carry a doubled break into the
                    // log.
                    g_log.println(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
                    if (g_log_always_flush) g_log.flush();
                }
            }
        }
    }

}
