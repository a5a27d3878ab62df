package quasania.app;

import cmn.l6java.app.L6App;
import cmn.l6java.gui.patch.L6PatchTree;
import cmn.l6java.utils.platform.L6PlatformUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the whole program against a stand-in unit, as a user who configured it before would,
 * and works its windows: finds buttons, menu items, dialogs and file choosers and presses them.
 */
final class L6DeviceJobsDriver
{
    /**
     * Applies to each wait separately; WaitIdle also calls WaitFor, so it can take longer in
     * total.
     */
    static final long TIMEOUT_MS = 20000;

    private L6DeviceJobsDriver() {}

    /**
     * Writes the prefs of a user who already connected to the stand-in unit "name" (port config,
     * default device, no first-run dialog, no help at startup) and starts the program.
     */
    static L6EditorApp Start(String name, int device_id, File tones_dir) throws Exception
    {
        Class.forName("galririx.L6GalriRix", true, L6DeviceJobsDriver.class.getClassLoader());
        File data_dir = new File(L6PlatformUtils.GetApplicationDataDirectory(), L6EditorAppConfig.DATA_DIR_DESTINATION_PATH);
        data_dir.mkdirs();
        // a fresh tones folder: files of an earlier run would ask to be overwritten
        if (tones_dir.exists())
            try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(tones_dir.toPath()))
            {
                // Reverse order deletes files before the folders that hold them; walk lists a
                // folder before its contents.
                paths.sorted(java.util.Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
            }
        tones_dir.mkdirs();

        String in = "L6 Stand-in " + name + " In", out = "L6 Stand-in " + name + " Out";
        Properties p = new Properties();
        p.setProperty("midi_port_config.num_port_configurations", "1");
        p.setProperty("midi_port_config.config_1.in_port", in);
        p.setProperty("midi_port_config.config_1.out_port", out);
        p.setProperty("midi_port_config.config_1.device_ID", "-1");
        p.setProperty(L6EditorApp.PREFKEY_DEFAULT_DEVICE_ID, Integer.toHexString(device_id));
        p.setProperty(L6EditorApp.PREFKEY_DEFAULT_PORTS, "MIDI|" + in + "|" + out);
        p.setProperty(L6EditorApp.PREFKEY_HAS_SUCCESSFULLY_CONNECTED, "true");
        p.setProperty(L6EditorApp.PREFKEY_SHOW_HELP_ON_STARTUP, "false");
        p.setProperty(L6EditorApp.PREFKEY_LASTRUNVERSION, L6EditorAppConfig.VERSIONSTRING);
        // Points the tone locker at the fresh tones folder.
        p.setProperty("librarian.home_dir", tones_dir.getPath());
        try (FileOutputStream fos = new FileOutputStream(new File(data_dir, L6EditorAppConfig.CONFIG_FILE_NAME)))
        {
            p.store(fos, null);
        }

        galririx.L6GalriRix.main(new String[0]);
        L6EditorApp app = (L6EditorApp)L6App.GetAppInstance();
        // fail throws, so a missing app never reaches WaitIdle.
        if (app == null || app.m_librarian == null || app.GetDevice() == null)
            fail("program did not start");
        WaitIdle(app);
        return app;
    }

    /** Closes the windows; the program's own shutdown would ask about unsaved tones. */
    static void Stop(L6EditorApp app)
    {
        // Disposing skips the program's shutdown path, so nothing is saved or asked.
        for (Window w : Window.getWindows())
            w.dispose();
    }

// WAITING
    static void WaitFor(String what, BooleanSupplier cond) throws Exception
    {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!cond.getAsBoolean())
        {
            // A save prompt is answered on every poll, so it cannot stall the condition until the
            // timeout.
            AnswerSaveChanges();
            if (System.currentTimeMillis() > end)
            {
                // On timeout, the top 14 frames of every thread go to stderr to show where the
                // program hangs.
                for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
                    System.err.println("DUMP " + e.getKey().getName() + " " + java.util.Arrays.toString(java.util.Arrays.copyOf(e.getValue(), Math.min(14, e.getValue().length))));
                fail("timed out waiting for " + what + "; showing: " + ShowingDialogs());
            }
            Thread.sleep(20);
        }
    }

    /** Waits until no device task runs and the event queue is empty. */
    static void WaitIdle(L6EditorApp app) throws Exception
    {
        // The task field is private and read by reflection; renaming it makes this throw
        // NoSuchFieldException.
        Field f = L6EditorApp.class.getDeclaredField("m_device_task");
        f.setAccessible(true);
        // the task must stay gone for a while: clicks reach it through the event and action threads
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // Five idle rounds in a row are needed; any busy round resets the count, so at least about
        // 150 ms of quiet passes.
        for (int idle = 0; idle < 5; )
        {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for the program to be idle; showing: " + ShowingDialogs());
            AnswerSaveChanges();
            // Returns only after every event queued before it has been handled.
            EventQueue.invokeAndWait(() -> {});
            Thread.sleep(30);
            // A reflection failure counts as busy, so it ends in a timeout rather than a false
            // idle.
            WaitFor("device task", () -> { try { return f.get(app) == null; } catch (Exception e) { return false; } });
            idle = (f.get(app) == null && ActionThreadsWaiting()) ? idle + 1 : 0;
        }
    }

    // the app's and the tone locker's action threads wait for their next command
    private static boolean ActionThreadsWaiting()
    {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
        {
            if (!e.getKey().getName().endsWith("action thread"))
                continue;
            StackTraceElement[] st = e.getValue();
            boolean waiting = false;
            // A thread counts as waiting when Run of L6ActionListenerThread is among its top four
            // frames; with no action threads at all this returns true.
            for (int i = 0; i < st.length && i < 4; i++)
                waiting |= st[i].getClassName().endsWith("L6ActionListenerThread") && st[i].getMethodName().equals("Run");
            if (!waiting)
                return false;
        }
        return true;
    }

// FINDING
    static <T extends Component> List<T> FindAll(Container root, Class<T> cls, Predicate<T> p)
    {
        List<T> found = new ArrayList<T>();
        Collect(root, cls, p, found);
        return found;
    }

    private static <T extends Component> void Collect(Component c, Class<T> cls, Predicate<T> p, List<T> found)
    {
        // The root itself is checked too; the walk is depth first, so Find returns the first match
        // in tree order.
        if (cls.isInstance(c) && p.test(cls.cast(c)))
            found.add(cls.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container)c).getComponents())
                Collect(child, cls, p, found);
    }

    static <T extends Component> T Find(Container root, Class<T> cls, Predicate<T> p)
    {
        List<T> all = FindAll(root, cls, p);
        if (all.isEmpty())
            fail("no " + cls.getSimpleName() + " found");
        return all.get(0);
    }

    static L6PatchTree DeviceTree(L6EditorApp app)
    {
        // Takes the first patch tree under the librarian as the device tree.
        return Find(app.m_librarian, L6PatchTree.class, t -> true);
    }

    static AbstractButton Button(Container root, String command)
    {
        return Find(root, AbstractButton.class, b -> command.equals(b.getActionCommand()));
    }

    static JMenuItem MenuItem(JFrame frame, String text)
    {
        JMenuItem item = FindMenuItem(frame.getJMenuBar(), text);
        if (item == null)
            fail("no menu item " + text);
        return item;
    }

    private static JMenuItem FindMenuItem(MenuElement e, String text)
    {
        if (e instanceof JMenuItem && text.equals(((JMenuItem)e).getText()))
            return (JMenuItem)e;
        for (MenuElement sub : e.getSubElements())
        {
            JMenuItem found = FindMenuItem(sub, text);
            if (found != null)
                return found;
        }
        return null;
    }

// ACTING
    /** Clicks later on the event thread, so a modal dialog it opens does not block the test. */
    static void Click(AbstractButton b)
    {
        EventQueue.invokeLater(() -> b.doClick(0));
    }

    /** Selects the tone at (bank, patch) of the device tree and double-clicks it. */
    static void DoubleClickTone(L6PatchTree tree, int bank, int patch) throws Exception
    {
        EventQueue.invokeLater(() -> {
            tree.SetSelection(bank, patch);
            java.awt.Rectangle r = tree.getPathBounds(tree.getSelectionPath());
            // A single MOUSE_CLICKED event with a click count of 2 is what double-click listeners
            // read.
            tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                r.x + r.width / 2, r.y + r.height / 2, 2, false, java.awt.event.MouseEvent.BUTTON1));
        });
    }

    /** Drags the knob up by dy pixels, as the mouse does. */
    static void DragKnob(cmn.l6java.gui.editorcontrols.L6Knob knob, int dy) throws Exception
    {
        EventQueue.invokeAndWait(() -> {
            long t = System.currentTimeMillis();
            // The drag goes from y 100 to 100 - dy, so a positive dy moves up; events are 10 ms
            // apart.
            knob.dispatchEvent(new java.awt.event.MouseEvent(knob, java.awt.event.MouseEvent.MOUSE_PRESSED, t, java.awt.event.InputEvent.BUTTON1_DOWN_MASK,
                5, 100, 1, false, java.awt.event.MouseEvent.BUTTON1));
            knob.dispatchEvent(new java.awt.event.MouseEvent(knob, java.awt.event.MouseEvent.MOUSE_DRAGGED, t + 10, java.awt.event.InputEvent.BUTTON1_DOWN_MASK,
                5, 100 - dy, 1, false, java.awt.event.MouseEvent.BUTTON1));
            knob.dispatchEvent(new java.awt.event.MouseEvent(knob, java.awt.event.MouseEvent.MOUSE_RELEASED, t + 20, 0,
                5, 100 - dy, 1, false, java.awt.event.MouseEvent.BUTTON1));
        });
    }

    /** Drags tone a onto tone b of the device tree with the real mouse (holding Ctrl: a copy). */
    static void DragTone(L6PatchTree tree, int a, int b, boolean ctrl) throws Exception
    {
        java.awt.Point[] p = new java.awt.Point[2];
        EventQueue.invokeAndWait(() -> {
            // Tone rows start at row 1; the target is scrolled into view so its screen point is
            // valid.
            tree.scrollRowToVisible(1 + b);
            for (int i = 0; i < 2; i++)
            {
                java.awt.Rectangle r = tree.getRowBounds(1 + (i == 0 ? a : b));
                p[i] = new java.awt.Point(r.x + 10, r.y + r.height / 2);
                // Robot works in screen coordinates, so both points are converted from the tree's.
                javax.swing.SwingUtilities.convertPointToScreen(p[i], tree);
            }
        });
        java.awt.Robot robot = new java.awt.Robot();
        robot.setAutoDelay(15);
        robot.mouseMove(p[0].x, p[0].y);
        robot.delay(150);
        // a click first selects the row and activates the window, then the press starts the drag
        robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        robot.delay(600);
        robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        robot.delay(150);
        // Ctrl goes down after the press and before the moves, and is released only after the
        // drop.
        if (ctrl)
            robot.keyPress(java.awt.event.KeyEvent.VK_CONTROL);
        for (int i = 1; i <= 20; i++)
            robot.mouseMove(p[0].x + (p[1].x - p[0].x) * i / 20, p[0].y + (p[1].y - p[0].y) * i / 20 + (i < 20 ? 3 : 0));
        robot.mouseMove(p[1].x, p[1].y);
        robot.delay(250);
        robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        robot.delay(100);
        if (ctrl)
            robot.keyRelease(java.awt.event.KeyEvent.VK_CONTROL);
        robot.waitForIdle();
    }

    static Dialog WaitDialog(String title) throws Exception
    {
        Dialog[] d = new Dialog[1];
        // The array carries the found dialog out of the lambda, which can only capture effectively
        // final locals.
        WaitFor("dialog " + title, () -> (d[0] = ShowingDialog(title)) != null);
        return d[0];
    }

    /**
     * Leaving a changed tone that is no longer the unit's (e.g. after a refresh) asks whether to
     * save it to disk; the jobs here answer No.
     */
    static void AnswerSaveChanges()
    {
        Dialog d = ShowingDialog("Save Changes?");
        if (d != null)
            for (AbstractButton b : FindAll(d, AbstractButton.class, b -> "No".equals(b.getText())))
                Click(b);
    }

    static String ShowingDialogs()
    {
        StringBuilder sb = new StringBuilder();
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing())
                sb.append("[").append(((Dialog)w).getTitle()).append(": ").append(Text((Dialog)w).trim()).append("] ");
        return sb.toString();
    }

    static Dialog ShowingDialog(String title)
    {
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle()))
                return (Dialog)w;
        return null;
    }

    /** All the text the dialog shows in labels and text components. */
    static String Text(Container d)
    {
        StringBuilder sb = new StringBuilder();
        for (JLabel l : FindAll(d, JLabel.class, x -> x.getText() != null))
            sb.append(l.getText()).append('\n');
        for (JTextComponent t : FindAll(d, JTextComponent.class, x -> true))
            sb.append(t.getText()).append('\n');
        for (JOptionPane o : FindAll(d, JOptionPane.class, x -> true))
            sb.append(o.getMessage()).append('\n');
        // Tags of HTML labels are replaced with spaces, so the text can be matched as plain words.
        return sb.toString().replaceAll("<[^>]*>", " ");
    }

    /** Presses the button of the showing dialog whose text starts with label. */
    static void Press(String title, String label) throws Exception
    {
        Dialog d = WaitDialog(title);
        // Only showing buttons count, so hidden buttons with the same label are not pressed.
        Click(Find(d, AbstractButton.class, b -> b.getText() != null && b.getText().startsWith(label) && b.isShowing()));
        WaitFor("dialog " + title + " to close", () -> !d.isShowing());
    }

    /** Answers the showing file chooser with file (null: the file it proposes); returns the file. */
    static File ChooseFile(File file) throws Exception
    {
        JFileChooser[] fc = new JFileChooser[1];
        WaitFor("a file chooser", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing())
                {
                    List<JFileChooser> l = FindAll((Dialog)w, JFileChooser.class, x -> true);
                    if (!l.isEmpty())
                        return (fc[0] = l.get(0)) != null;
                }
            return false;
        });
        File[] chosen = new File[1];
        EventQueue.invokeAndWait(() -> {
            if (file != null)
                fc[0].setSelectedFile(file);
            // With a null file the chooser's proposed selection is kept and returned.
            chosen[0] = fc[0].getSelectedFile();
        });
        // Approval is queued after the file is read, so whatever it opens does not block the test.
        EventQueue.invokeLater(() -> fc[0].approveSelection());
        return chosen[0];
    }

    /** Selects file in the tone locker's file browser. */
    static void SelectFile(L6EditorApp app, File file) throws Exception
    {
        cmn.l6java.io.L6FileBrowser browser = Find(app.m_librarian, cmn.l6java.io.L6FileBrowser.class, b -> true);
        EventQueue.invokeAndWait(() -> {
            browser.SetCurrentDirectory(file.getParentFile());
            javax.swing.JList list = Find(browser, javax.swing.JList.class, l -> true);
            list.setSelectedValue(file, false);
        });
        // The selection is compared by file name only.
        if (browser.GetSelectedFile() == null || !browser.GetSelectedFile().getName().equals(file.getName()))
            fail("file browser did not select " + file);
    }
}
