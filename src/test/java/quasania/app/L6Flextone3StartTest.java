package quasania.app;

import static org.junit.jupiter.api.Assertions.*;
import static quasania.app.L6DeviceJobsDriver.*;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * The program started on the stand-in Flextone3 unit asks nothing about the unit's tone.
 */
public class L6Flextone3StartTest
{
    /**
     * Start-up on this unit must leave the editor clean: no "Save Changes?" prompt opened and the
     * dirty flag off. The driver answers that prompt itself, so only the title log shows it was
     * asked.
     */
    @Test
    public void StartAsksNoSaveChanges() throws Exception
    {
        // the driver answers "Save Changes?" itself, so every dialog that opens is noted here
        List<String> opened = new CopyOnWriteArrayList<String>();
        // Only Dialog windows are logged, by title; frames that open send WINDOW_OPENED too and
        // are ignored.
        AWTEventListener l = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof Dialog)
                opened.add(((Dialog)e.getSource()).getTitle());
        };
        // Registered before Start, because any such prompt opens and is answered during start-up.
        Toolkit.getDefaultToolkit().addAWTEventListener(l, AWTEvent.WINDOW_EVENT_MASK);
        L6EditorApp app = Start("Flextone3", 0x30003, new File(System.getProperty("user.home"), "flex3-start-tones"));
        try
        {
            assertFalse(opened.contains("Save Changes?"), "dialogs at start: " + opened);
            assertFalse(app.m_editor.GetDirtyStatus(), "the unit's tone counts as modified");
        }
        finally
        {
            // The toolkit listener is global and would outlive this test if not removed.
            Toolkit.getDefaultToolkit().removeAWTEventListener(l);
            Stop(app);
        }
    }
}
