package cmn.l6java.utils;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Routes the macOS application menu (About, Preferences, Quit) and open-file events to an
 * ActionListener. The action commands are the caller's own String instances, so they can be
 * compared with ==. For open-file events the event source is the File. Does nothing on other
 * systems.
 */
public final class L6MacMenuHandler {

    private L6MacMenuHandler() {}

    public static void AddActionListener(final ActionListener l, final String about_cmd, final String prefs_cmd,
                                         final String quit_cmd, final String open_cmd) {
        // Returns before touching Desktop, so nothing is registered on other systems.
        if (!L6StaticUtils.IsMacOS() || !Desktop.isDesktopSupported()) return;

        final Desktop desktop = Desktop.getDesktop();
        // Menu events all carry the Desktop as source; only open-file events carry a File.
        final Object source = desktop;

        if (desktop.isSupported(Desktop.Action.APP_ABOUT))
            desktop.setAboutHandler(e -> l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, about_cmd)));

        if (desktop.isSupported(Desktop.Action.APP_PREFERENCES))
            desktop.setPreferencesHandler(e -> l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, prefs_cmd)));

        if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
            desktop.setQuitHandler((e, response) -> {
                // the app quits (and exits the VM) by itself, possibly after asking the user
                response.cancelQuit();
                l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, quit_cmd));
            });
        }

        if (desktop.isSupported(Desktop.Action.APP_OPEN_FILE)) {
            desktop.setOpenFileHandler(e -> {
                // One event per file, in the order the system gives them.
                for (File f : e.getFiles())
                    l.actionPerformed(new ActionEvent(f, ActionEvent.ACTION_PERFORMED, open_cmd));
            });
        }
    }

}
