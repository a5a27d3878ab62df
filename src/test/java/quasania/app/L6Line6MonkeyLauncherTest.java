/*
 * Points user.home at a per-test temporary folder so the application-data directory, and the
 * updater's prefs file under it, lands inside that folder. The tests then check that FindMonkeyEXE
 * returns the program named in the prefs' last_run_path element. They also check that it returns
 * null when that path names no file, when the element is absent, or when the file is not XML.
 * SetHome runs before each test so every write goes to the temporary folder, and RestoreHome puts
 * the old property back afterwards.
 */
package quasania.app;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cmn.l6java.utils.platform.L6PlatformUtils;

/**
 * Finding the updater program through its prefs file in the user's application-data folder.
 */
public class L6Line6MonkeyLauncherTest {

    @TempDir
    Path m_home;

    private String m_old_home;
    private File m_prefs;

    @BeforeEach
    public void SetHome() {
        // Saved so RestoreHome can put it back, since the property is shared by the whole JVM and
        // other test classes read it.
        m_old_home = System.getProperty("user.home");
        System.setProperty("user.home", m_home.toString());
        // the prefs file FindMonkeyEXE reads
        m_prefs = new File(L6PlatformUtils.GetApplicationDataDirectory(), "Line 6/Line 6 Monkey/monkey.prefs");
        // Guards that the application-data directory is derived from user.home, so the prefs write
        // below cannot reach the real user's folder.
        assertTrue(m_prefs.getAbsolutePath().startsWith(m_home.toString()));
        m_prefs.getParentFile().mkdirs();
    }

    @AfterEach
    public void RestoreHome() {
        System.setProperty("user.home", m_old_home);
    }

    private void WritePrefs(String xml) throws Exception {
        Files.write(m_prefs.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void FindsTheProgramNamedByLastRunPathInMonkeyPrefs() throws Exception {
        // The space in the name, and the newlines and indentation around the path in the XML,
        // check that the path is taken whole and trimmed, since the file exists only at that exact
        // path.
        File exe = new File(m_home.toFile(), "apps/updater program");
        exe.getParentFile().mkdirs();
        exe.createNewFile();
        WritePrefs("<?xml version=\"1.0\"?>\n<monkey>\n <main>\n  <other>x</other>\n  <last_run_path>\n   "
                   + exe.getAbsolutePath() + "\n  </last_run_path>\n </main>\n</monkey>\n");

        assertEquals(exe.getAbsoluteFile(), L6Line6MonkeyLauncher.FindMonkeyEXE().getAbsoluteFile());
    }

    @Test
    public void NoProgramWhenPrefsNameAMissingFileOrAreBroken() throws Exception {
        WritePrefs("<monkey><main><last_run_path>" + new File(m_home.toFile(), "gone.exe") + "</last_run_path></main></monkey>");
        assertNull(L6Line6MonkeyLauncher.FindMonkeyEXE());

        WritePrefs("<monkey><main></main></monkey>");
        assertNull(L6Line6MonkeyLauncher.FindMonkeyEXE());

        WritePrefs("not xml at all");
        assertNull(L6Line6MonkeyLauncher.FindMonkeyEXE());
    }
}
