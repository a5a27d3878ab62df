/*
 * Drives the online jobs, the updater launch and the debug console end to end from one program
 * instance started once for the class. A local site serves files from g_site_dir and accepts only
 * the tester login, and the program reaches it because its server pref is set to the site's host.
 * The tests share g_app, its prefs and the site, so a test that changes the password hash restores
 * it in a finally block. Each test acts through menu clicks and then waits on dialogs, files or
 * window text, because the jobs finish asynchronously.
 */
package quasania.app;

import static org.junit.jupiter.api.Assertions.*;
import static quasania.app.L6DeviceJobsDriver.*;

import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.patch.L6MetaTagSet;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchMetaTagWrapper;
import cmn.l6java.utils.platform.L6PlatformUtils;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.web.L6StandInToneSite;

/**
 * The online jobs, the updater launch and the debug console, run from the program's start
 * against the stand-in PODxt unit, the stand-in tone site (reached through pref app.server) and
 * the stand-in browser pane.
 */
public class L6OnlineJobsTest
{
    /**
     * The same hash is given to the site as the accepted login and to the program's prefs, so
     * uploads authenticate without a prompt.
     */
    private static final String PASSHASH = "5eb65d433a752f20d1da4eb86c784c8a";   // MD5 of "secret"

    private static File g_home;
    private static File g_site_dir;
    private static L6StandInToneSite g_site;
    private static L6EditorApp g_app;

    @BeforeAll
    static void StartProgram() throws Exception
    {
        g_home = new File(System.getProperty("user.home"), "online-jobs");
        g_site_dir = new File(g_home, "site");
        g_site = new L6StandInToneSite(g_site_dir, "tester", PASSHASH);
        g_site.Start(0);

        g_app = Start("PODxt", 196610, new File(g_home, "tones"));
        g_app.GetPrefs().SetStringProperty(L6EditorApp.PREFKEY_SERVER, g_site.GetHost());
        g_app.GetPrefs().SetStringProperty(L6CustomToneWebInterface.PREFKEY_ONLINE_USERNAME, "tester");
        g_app.GetPrefs().SetStringProperty(L6CustomToneWebInterface.PREFKEY_ONLINE_PASSWORDHASH, PASSHASH);
        // Rerun after the prefs are written so the program takes up the server and login just set,
        // as it would for prefs loaded at start.
        g_app.OnPreferencesLoaded(g_app.GetPrefs());
    }

    @AfterAll
    static void StopProgram()
    {
        // The browser is held as a single shared instance that outlives the test that opened it,
        // so it is destroyed before the program stops.
        L6ToneTransferBrowser.DestroyInstance();
        Stop(g_app);
        // g_site stays null if StartProgram failed before assigning it, and the guard keeps the
        // stop from throwing over that earlier error.
        if (g_site != null) g_site.Stop();
    }

    /** A tone of the unit with the tags an upload needs. */
    private static L6Patch Tone(String name)
    {
        // Cloned so renaming and tagging leave the unit's current tone untouched.
        L6Patch p = (L6Patch)g_app.GetDevice().GetPatchManager().GetCurrentPatch().clone();
        p.SetName(name);
        L6MetaTagSet meta = p.GetValidMeta();
        L6PatchMetaTagWrapper.SetAuthor(meta, "Tess");
        meta.SetTag("IPUP", "Bridge");
        meta.SetTag("IPUS", "SC");
        meta.SetTag("ISTL", "Rock");
        return p;
    }

    private static String EditorToneName()
    {
        // The editor may hold no tone yet, so null is returned instead of throwing, and a WaitFor
        // caller simply keeps polling.
        L6Patch p = g_app.m_editor.GetCurrentPatch();
        return (p == null) ? null : p.GetName();
    }

    @Test
    public void SearchShowsTheSiteAndAClickedToneLinkIsDownloadedAndOpened() throws Exception
    {
        // Saved straight into the site's folder, so the site lists the tone without an upload.
        L6IFFUtils.SaveFile(new File(g_site_dir, "Site Crunch.l6t"), Tone("Site Crunch"));

        Click(MenuItem(g_app.m_librarian, "Search presets.example"));
        WaitFor("the browser", () -> L6ToneTransferBrowser.GetInstance() != null);
        // The predicate accepts anything, so the first JEditorPane found in the browser window is
        // used.
        JEditorPane pane = Find(L6ToneTransferBrowser.GetInstance(), JEditorPane.class, x -> true);
        WaitFor("the site's tone list", () -> {
            // A BadLocationException counts as "not shown yet", so the wait retries instead of
            // failing.
            try { return pane.getDocument().getText(0, pane.getDocument().getLength()).contains("Site Crunch.l6t"); }
            catch (javax.swing.text.BadLocationException e) { return false; }
        });

        // the user clicks the tone's link on the page
        String link = g_site.GetDownloadURL("Site Crunch.l6t");
        // Fired on the event thread, as Swing requires. The link is passed only as the event's
        // description string and the URL argument is null, so the program has to act on the
        // description.
        EventQueue.invokeAndWait(() -> pane.fireHyperlinkUpdate(
            new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, link)));

        // The download is expected under its site file name in the program's downloaded-tones
        // folder, and opening it loads the tone into the editor.
        File saved = new File(g_app.GetDownloadedTonesDirectory(), "Site Crunch.l6t");
        WaitFor("the downloaded file", saved::isFile);
        WaitFor("the tone in the editor", () -> "Site Crunch".equals(EditorToneName()));
    }

    @Test
    public void UploadCurrentToneArrivesAtTheSite() throws Exception
    {
        // Makes the tone the editor's current tone, which the menu item uploads. WaitIdle lets
        // that load finish before the click.
        g_app.LoadPatch(Tone("Up Lead"), false, false);
        WaitIdle(g_app);

        Click(MenuItem(g_app.m_editor, "Upload Current Tone"));
        assertTrue(Text(WaitDialog("Tone Upload")).contains("'Up Lead' was successfully uploaded"));
        Press("Tone Upload", "OK");
        // The upload lands in the site folder under the tone's name with the .l6t extension.
        assertTrue(new File(g_site_dir, "Up Lead.l6t").isFile());
    }

    @Test
    public void UploadWithAWrongPasswordAsksForTheLoginAgain() throws Exception
    {
        g_app.LoadPatch(Tone("Refused"), false, false);
        WaitIdle(g_app);
        // Any hash other than PASSHASH is refused by the site, which makes the program show its
        // login dialog again.
        g_app.GetPrefs().SetStringProperty(L6CustomToneWebInterface.PREFKEY_ONLINE_PASSWORDHASH, "0123456789abcdef0123456789abcdef");
        try
        {
            Click(MenuItem(g_app.m_editor, "Upload Current Tone"));
            assertTrue(Text(WaitDialog("Login")).contains("Login failed! Please try again:"));
            Press("Login", "Cancel");
            assertFalse(new File(g_site_dir, "Refused.l6t").exists());
        }
        finally
        {
            // Restored even when an assertion fails, because every other test shares these prefs
            // and would otherwise be refused.
            g_app.GetPrefs().SetStringProperty(L6CustomToneWebInterface.PREFKEY_ONLINE_PASSWORDHASH, PASSHASH);
        }
    }

    @Test
    public void UploadOfAToneWithoutNameOrAuthorNamesWhatIsMissing() throws Exception
    {
        // a tone with no tags at all, as a fresh unit holds
        L6Patch bare = new L6Patch();
        // Only the target is set, so name and author stay blank, and both are reported together in
        // one error dialog.
        bare.SetTargetMIDIID(g_app.GetDevice().GetDeviceID());
        g_app.GetDevice().GetPatchManager().SetCurrentPatch(bare, false);

        Click(MenuItem(g_app.m_editor, "Upload Current Tone"));
        String msg = Text(WaitDialog("Error"));
        // The dialog text is passed as the failure message so a mismatch shows what was actually
        // reported.
        assertTrue(msg.contains("'Name' field is blank") && msg.contains("'Author' field is blank"), msg);
        Press("Error", "OK");
    }

    @Test
    public void UpdateAndConfigureLaunchesTheUpdaterTheMonkeyPrefsName() throws Exception
    {
        File updater = new File(g_home, "updater/updater.sh");
        updater.getParentFile().mkdirs();
        // The script path is relative to the working directory, so the tests must run from the
        // project folder.
        Files.copy(new File("stubs/updater/L6StandInUpdater.sh").toPath(), updater.toPath(), StandardCopyOption.REPLACE_EXISTING);
        updater.setExecutable(true);
        File prefs = new File(L6PlatformUtils.GetApplicationDataDirectory(), "Line 6/Line 6 Monkey/monkey.prefs");
        prefs.getParentFile().mkdirs();
        Files.write(prefs.toPath(), ("<monkey><main><last_run_path>" + updater.getAbsolutePath()
                                     + "</last_run_path></main></monkey>").getBytes("UTF-8"));
        // The script is expected to write this log beside itself when run, and the waits below
        // poll for it.
        File ran = new File(updater.getPath() + ".log");
        // Deleted first so a log from an earlier run cannot satisfy the wait.
        ran.delete();

        assertEquals(updater.getAbsoluteFile(), L6Line6MonkeyLauncher.FindMonkeyEXE().getAbsoluteFile());

        // the launch the exit-first path makes just before the program exits
        assertTrue(L6PlatformUtils.OpenShellWindow(L6Line6MonkeyLauncher.FindMonkeyEXE()));
        WaitFor("the updater's run", ran::isFile);
        ran.delete();

        // without exiting first, the menu runs it as a child and waits for it
        boolean exit_first = L6EditorApp.OPT_EXIT_FOR_MONKEY;
        // Cleared so the menu item runs the updater as a child instead of exiting the program,
        // which would end the test run. The flag is static, so its old value is put back in
        // finally.
        L6EditorApp.OPT_EXIT_FOR_MONKEY = false;
        try
        {
            Click(MenuItem(g_app.m_librarian, "Update & Configure with Line 6 Monkey"));
            WaitFor("the updater's run", ran::isFile);
            // Lets the menu's job finish after the child run, so the program is not left busy for
            // the next test.
            WaitIdle(g_app);
        }
        finally
        {
            L6EditorApp.OPT_EXIT_FOR_MONKEY = exit_first;
        }
    }

    @Test
    public void DebugConsoleSendmidiReachesTheUnitAndTheMIDIConsoleShowsTheReply() throws Exception
    {
        // Opens the MIDI Monitor window. Its text area is captured through a one-element array
        // because a lambda cannot assign a local variable.
        L6DebugNexus.ProcessCommand("showmidi");
        javax.swing.JTextArea[] text = new javax.swing.JTextArea[1];
        WaitFor("the MIDI console", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof javax.swing.JFrame && w.isShowing() && "MIDI Monitor".equals(((javax.swing.JFrame)w).getTitle()))
                    return (text[0] = Find(w, javax.swing.JTextArea.class, x -> true)) != null;
            return false;
        });

        // the unit's family query for one of its settings
        L6DebugNexus.ProcessCommand("sendmidi F0 00 01 0C 03 57 11 F7");
        // read while the console appends on the event thread: a read that meets an append gives null
        WaitFor("the unit's reply in the MIDI console", () -> {
            String shown = text[0].getText();
            // Only the reply's leading bytes are matched, so the check does not depend on the
            // setting's value the unit sends back.
            return shown != null && shown.contains("MIDI OUT: F0 00 01 0C 03 57 11 F7")
                && shown.contains("MIDI IN: F0 00 01 0C 03 57 11");
        });
    }
}
