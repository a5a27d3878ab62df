/*
 * Abstract shell of a desktop editor for a MIDI device. Startup runs Init and Configure on a
 * monitored task behind a splash. Configure picks MIDI ports and a device ID, builds the device
 * and editor through the device map, and connects; SetConnectionState turns failures into dialogs
 * whose buttons loop back into reconnecting or reconfiguring. Refresh, sync and backup run as
 * DeviceTask subclasses, one at a time through StartDeviceTask. BundleStructureValidator vets
 * librarian tree edits and marks device slots unsynced. Most actions wait for
 * m_device_and_editor_ok, and Shutdown shares a lock with the end of Start.
 */
package quasania.app;

import cmn.l6java.app.L6App;
import cmn.l6java.core.IL6ErrorHandler;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Globals;
import cmn.l6java.core.L6MonitoredTask;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.core.L6SyncFlag;
import cmn.l6java.core.L6Thread;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.core.L6Version;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6DeviceLocationFormatter;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.gui.L6ActionListenerThread;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6GUIUtils;
import cmn.l6java.gui.L6GridBagConstraints;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6MenuBar;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.dialogs.L6ProgressDialog;
import cmn.l6java.gui.dialogs.L6SimpleDialog;
import cmn.l6java.gui.patch.L6BundleBrowser;
import cmn.l6java.gui.patch.L6PatchTree;
import cmn.l6java.gui.patch.L6TemplateDialog;
import cmn.l6java.io.L6FileChooser;
import cmn.l6java.io.L6FileFormatException;
import cmn.l6java.io.L6FileSystem;
import cmn.l6java.io.L6FileUtils;
import cmn.l6java.io.L6ToneFileFilter;
import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.L6IFFParser;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.midi.L6MIDIDeviceBusyException;
import cmn.l6java.midi.L6MIDIDeviceDialog;
import cmn.l6java.midi.L6MIDIDeviceInfo;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDITimeoutException;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6MetaTagSet;
import cmn.l6java.patch.L6Model;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchFilter;
import cmn.l6java.patch.L6PatchManager;
import cmn.l6java.patch.L6PatchMetaTagWrapper;
import cmn.l6java.patch.L6PatchPath;
import cmn.l6java.patch.L6PatchTemplate;
import cmn.l6java.patch.L6PatchUtils;
import cmn.l6java.patch.L6ToneFileIFFMap;
import cmn.l6java.resources.L6CommonResources;
import cmn.l6java.utils.IL6Module;
import cmn.l6java.utils.L6EmbeddedUtils;
import cmn.l6java.utils.L6JavaContext;
import cmn.l6java.utils.L6MacMenuHandler;
import cmn.l6java.utils.L6ModuleUtils;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.L6StaticUtils;
import cmn.l6java.utils.platform.L6PlatformUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import quasania.editor.L6Editor;
import quasania.editor.L6PatchTemplateMenu;
import quasania.librarian.L6Librarian;
import quasania.tonetranslation.L6ToneCompatibilityFilter;
import quasania.tonetranslation.L6TonePatcher;

/**
 * Subclasses supply the icon, splash, about dialog, help display and file associations; everything
 * else lives here. The handler interfaces let the librarian, editor, MIDI layer, device, online
 * browser, help key and template menu all call back into this one object, which is why most
 * callbacks forward to shared private helpers.
 */
abstract public class L6EditorApp extends L6App
    implements
        L6Librarian.LibrarianHandler,
        IL6ErrorHandler,
        L6Editor.EditorHandler,
        L6MIDIJava.L6HWDeviceChangeCallbackListener,
        L6Device.DeviceConnectionStatusListener,
        L6ToneTransferBrowser.CustomToneBrowserHandler,
        L6EditorAppHelp.HelpKeyHandler,
        L6PatchTemplateMenu.PatchTemplateMenuHandler
{
    /**
     * Static and non-final so the setvar_ preference reflection in the constructor can change
     * them. This one is the default reopen flag used by RefreshDevice(boolean): when true, the
     * refresh task reopens the MIDI ports before connecting.
     */
    public static boolean OPT_REOPEN_MIDI_ON_REFRESH = true;
    /**
     * When true, the sync dialog lists each unsynced bank name and patch as a checkbox, and
     * OnSyncDevice turns the checked ones into flag 1 so only they are synced.
     */
    public static boolean OPT_SHOW_LIST_IN_SYNC_DIALOG = true;

    /**
     * Chooses how RunL6Monkey hands over: when true the app quits and opens the external program
     * through the shell; when false it starts the program as a child process and waits for it to
     * exit.
     */
    public static boolean OPT_EXIT_FOR_MONKEY = true;
    /**
     * Passed to L6Dbg.SetLogPrintWriter when the log file is opened.
     */
    public static boolean OPT_ALWAYS_FLUSH_LOG = true;
    /**
     * When true, ShowToneTransfer adds the stored online username and password hash to the browse
     * URL, asking for them first if either is missing.
     */
    public static boolean OPT_LOGIN_TO_CUSTOMTONE_FOR_BROWSING = true;


    ////////////////////////////////////////////////////////////////////////////
    //
    //
    private L6MonitoredTask m_startup_task = null;
    /**
     * True from construction until the startup task's Final runs; Shutdown reads it to decide
     * whether the launcher still has to be shut down.
     */
    private L6SyncFlag m_starting_up = new L6SyncFlag(true);
    /**
     * Set only while RunL6Monkey waits for its child process; SetConnectionState treats that
     * period as silent, so the disconnects it causes raise no dialogs.
     */
    private L6SyncFlag m_running_monkey = new L6SyncFlag(false);
    /**
     * Start's post-startup section and Shutdown both hold this lock, so Shutdown cannot tear the
     * app down while Start is showing the librarian, and m_startup_task is cleared and read under
     * the same lock.
     */
    private Object m_startup_shutdown_lock = new Object();

    /**
     * Listener handed to every menu item and to the Mac menu handler, created with this app; it is
     * started at the end of the constructor.
     */
    L6ActionListenerThread m_actionlistener_thread =
        new L6ActionListenerThread(this, "App action thread");


    /**
     * Runs once when the class loads, before main calls Launch: stdout is redirected through
     * L6Dbg, and the bootstrap whose OnLaunch builds and starts the concrete app is registered.
     */
    static
    {
        L6Dbg.RedirectStdout();
        SetLauncherBootstrap(new L6ELauncherBootstrap());
    }

    /**
     * Progress budget for the splash: the startup signal starts at 127 + 150 = 277 units, and
     * SetupEditor later replaces the maximum with 127 plus the editor's own GetInitMaxProgress.
     */
    private static final int MAX_INIT_PROGRESS = 127;
    private static final int MAX_DEVICE_INIT_PROGRESS = 150;

    /**
     * Resource prefix in the jar whose files Init extracts into the data directory's data folder.
     */
    private static final String DATA_PATH_IN_MANIFEST = "app/data/";

    // sync actions
    private static final int REFRESH_DEVICE = 1;
    /**
     * Result codes returned by SyncDialog.Show and used by OnSyncDevice to pick read or write; the
     * dialog returns -1 for cancel.
     */
    private static final int SYNC_READ = 2;
    private static final int SYNC_WRITE = 3;

    // log file
    private static PrintWriter g_log = null;

    // device info
    private L6MIDIManager m_midi_manager = null;
    /**
     * Built in the constructor; if construction throws, the exception is reported and this stays
     * null. It lists supported device IDs and creates device and editor instances.
     */
    private L6EditorAppDeviceMap m_device_map = null;
    /**
     * Replaced by SetupEditor on every configuration; null when CreateEditorForDevice fails.
     */
    public L6Editor m_editor;
    /**
     * Created once in Init and never replaced; it is the main window and the parent of many
     * dialogs.
     */
    public L6Librarian m_librarian;
    private L6ToneTransferBrowser m_ttw_browser;

    /**
     * Subclass hooks. GetAppSplash is called on the startup monitor thread with the shared
     * progress signal, CreateAboutInstance only when no about dialog exists yet, and ShowHelp with
     * the preference key that controls help on startup.
     */
    protected abstract L6Image GetAppIcon();
    protected abstract L6EditorAppSplash GetAppSplash(L6ProgressSignal signal, L6EditorAppSplash.SplashKeyHandler key_handler);
    protected abstract L6EditorAppAboutDialog CreateAboutInstance();
    protected abstract void ShowHelp(L6PreferenceManager prefs, String pref_key);
    protected abstract L6EditorAppPreferencesDialog.AssociationDef[] GetFileTypeAssociations();

    /**
     * Current device, changed only through SetDevice, which detaches this app as listener and
     * destroys the previous device first.
     */
    protected L6Device m_device = null;
    /**
     * Cached name used in user messages; null while no device is set.
     */
    private String m_device_name = null;
    /**
     * True after a refresh or sync completed, false when a refresh throws;
     * TryConnectToDeviceAndRefreshIfNoBundle starts a refresh when it is false.
     */
    private boolean m_has_valid_bundle = false;
    /**
     * Kept so HideDisconnectedMessage can close the dialog when the state returns to unknown.
     */
    private L6MsgDialog m_device_disconnected_dialog = null;
    /**
     * Set by the bundle validator when an edit touches the editor's current patch;
     * OnPostModifyPatchTree reports it to the editor once and clears it.
     */
    private boolean m_current_patch_has_moved = false;
    private boolean m_has_shown_midi_timeout_warning = false;
    /**
     * Set by ConfigAndOpenMIDI when no ports were chosen; while offline, TryConnectToDevice never
     * reopens MIDI and SetConnectionState shows no dialogs.
     */
    private boolean m_offline_mode = false;
    /**
     * True when the user chose to run without working MIDI ports; it suppresses the no-MIDI alert
     * in SetConnectionState.
     */
    private boolean m_configured_without_midi = false;

    /**
     * Mirrors PREFKEY_UPDATE_SELECTED_IN_LIBRARIAN and is reloaded in OnPreferencesLoaded.
     */
    private boolean m_update_selected_in_librarian = true;

    // menu bar
    private AppMenuBar m_editor_menubar;
    /**
     * Each window gets its own AppMenuBar instance, so SetMenuBarItemsEnabled updates both; the
     * editor bar is rebuilt by each SetupEditor.
     */
    private AppMenuBar m_librarian_menubar;

    // special directory pointers
    private File m_data_dir = new File(".");

    private Frame m_active_frame = null;

    /**
     * False until the first refresh succeeds and again after a reconfiguration. While false, Quit
     * skips the unsynced-changes prompt, OnSyncDevice does nothing and the refresh task overwrites
     * without asking.
     */
    private boolean m_initial_refresh = false;
    /**
     * Set by SetDevice so the next refresh passes true as the first argument of
     * m_editor.OnPostRefresh exactly once.
     */
    private boolean m_initial_refresh_after_config = false;
    /**
     * Set at the end of Start; before that, choosing Configure from the no-device dialog
     * reconfigures without starting a refresh.
     */
    private boolean m_has_started = false;
    /**
     * Whether m_device.Init succeeded for the current device; SetDevice and a MIDI reopen clear it
     * so TryConnectToDevice initializes again.
     */
    private boolean m_device_initialized = false;
    /**
     * Result of the last non-cancelled Configure; most actions and callbacks return early while it
     * is false.
     */
    protected boolean m_device_and_editor_ok = false;

    /**
     * During a multi translation TranslatePatch shows only the first warning: it then clears
     * m_show_xlation_msgs until EndMultiTranslation sets it back.
     */
    private boolean m_multi_translation = false;
    private boolean m_show_xlation_msgs = true;
    /**
     * Read only through IsAutoSyncMode.
     */
    private boolean m_auto_sync = true;

    /**
     * True in the embedded launcher context; it enables the launcher splash hand-off, module
     * loading and launcher shutdown.
     */
    private boolean m_is_running_embedded = false;

    /**
      * Constructor
      * initialises controls
      */
    protected L6EditorApp(File data_dir, File temp_dir)
    {
        // The MIDI layer is initialized and the manager created before anything else here touches
        // MIDI, and logging is opened before the reflected variables are set so their debug lines
        // reach the log.
        super(data_dir, L6EditorAppConfig.CONFIG_FILE_NAME, temp_dir);

        // init midi
        L6MIDIJava.Static_Init(L6EditorAppConfig.APP_ID);
        m_midi_manager = new L6MIDIManager();

        // From here on, errors reported through L6Dbg reach this object's IL6ErrorHandler methods.
        L6Dbg.SetErrorHandler(this);

        // context 2 is the embedded launcher
        m_is_running_embedded = L6JavaContext.GetContext() == 2;
        // Outside the launcher, the executable path is set to a fixed Windows path built from
        // APP_NAME.
        if (!m_is_running_embedded)
        {
            // set exe path to that of the launcher
            L6PlatformUtils.SetEXEPathWin32("F:\\Program Files\\Line6\\" + L6EditorAppConfig.APP_NAME + "\\" + L6EditorAppConfig.APP_NAME + ".exe");
        }

        // log file
        if (GetPrefs().GetBooleanProperty(PREFKEY_ENABLE_LOGGING, false))
        {
            // Logging is opt-in. FileWriter replaces any earlier log in the data directory, so
            // each run starts a fresh file headed by the app name, build string and start time.
            try
            {
                File log_file = new File(data_dir, L6EditorAppConfig.LOG_FILE_NAME);
                FileWriter log_writer = new FileWriter(log_file);
                g_log = new PrintWriter(log_writer);

                g_log.println(L6EditorAppConfig.APP_NAME + " log file");
                g_log.println(L6EditorAppConfig.BUILDSTRING);
                g_log.println(new Date().toString());

                // L6Dbg output now also goes to the log, and the system properties dump lands
                // right after the header.
                L6Dbg.SetLogPrintWriter(g_log, OPT_ALWAYS_FLUSH_LOG);

                L6Dbg.DumpSystemPropertiesToLog();

                // The hook flushes and closes the log when the JVM exits, including through
                // System.exit; nulling g_log makes a second run of the close harmless.
                Runtime.getRuntime().addShutdownHook(new L6Thread("Log file shutdown hook")
                {
                    public void Run()
                    {
                        if (g_log != null)
                        {
                            g_log.flush();
                            g_log.close();
                            g_log = null;
                        }
                    }
                });
            }
            catch(IOException ioe)
            {
                // On failure g_log stays null, so StartMIDILogging later has no writer to give the
                // MIDI manager.
                HandleAppException(this, ioe, "Could not open log file!");
            }
        }

        // reflect preference variables (setvar_<type>&<classname>&<varname> = value)
        {
            // Every preference key of the form setvar_<type>&<class>&<field> assigns a static
            // field by reflection, with the value read from that same key. For example, key
            // setvar_bool&quasania.app.L6EditorApp&OPT_EXIT_FOR_MONKEY with value false splits
            // into three parts and clears that option before startup.
            Enumeration keys = GetPrefs().keys();
            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();

                if (key.startsWith("setvar_"))
                {
                    String[] args = key.split("&");
                    // Keys that do not split into exactly three parts, and types other than the
                    // four handled below, are skipped without a message.
                    if (args.length == 3)
                    {
                        String type = args[0];
                        String classname = args[1];
                        String varname = args[2];
                        L6Dbg.pl("Setting variable: " + type + " " + classname + " " + varname + "='" + GetPrefs().GetStringProperty(key) + "'");
                        if (type.equals("setvar_bool"))
                        {
                            L6Dbg.Reflect_SetStaticBoolVar(classname, varname, GetPrefs().GetBooleanProperty(key, false));
                        }
                        else if (type.equals("setvar_int"))
                        {
                            L6Dbg.Reflect_SetStaticIntVar(classname, varname, GetPrefs().GetIntProperty(key, 0));
                        }
                        else if (type.equals("setvar_float"))
                        {
                            L6Dbg.Reflect_SetStaticFloatVar(classname, varname, GetPrefs().GetFloatProperty(key, 0.0f));
                        }
                        else if (type.equals("setvar_string"))
                        {
                            L6Dbg.Reflect_SetStaticObjectVar(classname, varname, GetPrefs().GetStringProperty(key));
                        }
                    }
                }
            }
        }

        // device map
        try
        {
            // A failure is reported and leaves m_device_map null.
            m_device_map = new L6EditorAppDeviceMap();
        }
        catch(Exception e)
        {
            HandleAppException(this, e, null);
        }


        // start midi logging
        if (GetPrefs().GetBooleanProperty(PREFKEY_ENABLE_MIDI_LOGGING, false))
        {
            // MIDI logging writes into g_log, so it records anything only when the general log
            // file was opened above.
            StartMIDILogging();
        }

        // set stuff
        m_data_dir = data_dir;

        // set callback to warn on unexpected port changes
        L6MIDIJava.AddL6HWDeviceChangeCallbackListener(this);

        // start action thread
        m_actionlistener_thread.Start();

        // set icon
        L6Frame.SetDefaultIcon(GetAppIcon());
    }

    ////////////////////////////////////////////////////////////////////////////
    // Start MIDI Logging
    public void StartMIDILogging()
    {
        // Hands the current log writer to the MIDI manager; with no log file open g_log is null
        // and this has the same effect as StopMIDILogging.
        m_midi_manager.SetMIDILogPrintWriter(g_log);
    }

    public void StopMIDILogging()
    {
        m_midi_manager.SetMIDILogPrintWriter(null);
    }

    /**
     * Used for files opened through the Mac application menu; the librarian does the loading.
     */
    public void LoadFile(String path)
    {
        File file = new File(path);
        m_librarian.OpenFile(file, true);
    }

    /**
     * Parses the URL's stream as an IFF document with the tone file map and accepts only a patch.
     * Any other object, or a read error, becomes an IOException reported with no message, which
     * HandleAppException logs as a plain IO error. show_editor doubles as the to-front flag.
     */
    public void LoadPatchFromURL(String url_str, boolean show_editor)
    {
        try {
            URL url = new URL(url_str);
            IL6IFFContainer object = new L6IFFParser(url.openStream(), L6ToneFileIFFMap.GetInstance()).ParseDocument();
            if (object instanceof L6Patch) {
                LoadPatch((L6Patch) object, show_editor, show_editor);
            }
            else {
                throw(new IOException("LoadPatchFromURL: not a patch!"));
            }
        }
        catch (IOException ioe) {
            HandleAppException(this, ioe, null);
        }
    }

    // The start method is called from the launcher bootstrap
    private int Start(File first_file)
    {
        // Only the embedded launcher has its own splash; this flag tracks whether it still needs
        // hiding.
        boolean can_show_splash = m_is_running_embedded;

        // Until one connection has ever succeeded, the first-run dialog decides whether startup
        // continues.
        if ( ! GetPrefs().GetBooleanProperty(PREFKEY_HAS_SUCCESSFULLY_CONNECTED, false))
        {
            if (can_show_splash)
            {
                // The launcher splash is hidden first so it cannot cover the dialog.
                L6EmbeddedUtils.HideLauncherSplash();
                can_show_splash = false;
            }

            // first run
            int result = ShowFirstRunDialog();

            // First-run result codes: 2 runs the external program through RunL6Monkey, 3 continues
            // normal startup (the default from ShowFirstRunDialog), anything else stops here.
            if (result == 2)
            {
                if (OPT_EXIT_FOR_MONKEY)
                {
                    Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            RunL6Monkey(false);
                        }
                    };
                    // In the embedded launcher on Windows the launcher is shut down and the
                    // program starts on a separate thread while Start reports an abort. Elsewhere
                    // it runs inline, and if it returns, startup continues.
                    if (m_is_running_embedded && L6StaticUtils.IsWindows())
                    {
                        L6EmbeddedUtils.ShutdownLauncher();
                        new L6Thread(r, "Monkey start thread").Start();
                        return STARTRESULT_ABORTED;
                    }
                    else
                    {
                        r.run();
                    }
                }
                else
                {
                    RunL6Monkey(false);
                }
            }
            else if (result != 3)
            {
                // just exit now (shut off launcher)
                L6EmbeddedUtils.ShutdownLauncher();
                return STARTRESULT_ABORTED;
            }
        }

        // Final copy for the anonymous task below: true when the launcher splash is still showing
        // and must be hidden once the app splash is up.
        final boolean hide_launcher_splash = can_show_splash;

        // Key handler for the splash. In release builds each typed character is matched against
        // SECRETWORD in order; a wrong character resets the index to 0 without testing it against
        // the first position, and a full match sets the index to -1 and clears RELEASE. After
        // that, m opens the MIDI console and d the debug console.
        L6EditorAppSplash.SplashKeyHandler splash_key_handler = new L6EditorAppSplash.SplashKeyHandler()
        {
            int secret_index = 0;

            public void OnSplashKeyPressed(java.awt.event.KeyEvent e)
            {
                char key = e.getKeyChar();

                if (L6EditorAppConfig.RELEASE)
                {
                    // test secret key
                    if (secret_index >= 0)
                    {
                        String secret = L6EditorAppConfig.SECRETWORD;

                        if (secret.charAt(secret_index) == key)
                        {
                            secret_index += 1;
                            if (secret_index >= secret.length())
                            {
                                secret_index = -1;
                                L6EditorAppConfig.RELEASE = false;
                            }
                        }
                        else
                        {
                            secret_index = 0;
                        }
                    }
                }
                else
                {
                    switch(key)
                    {
                        case 'm':
                            m_midi_manager.ShowConsole();
                            break;

                        case 'd':
                            L6DebugNexus.ShowConsole();
                            break;
                    }
                }
            }
        };

        // init monitored task
        m_startup_task = new L6MonitoredTask("App startup")
        {
            L6EditorAppSplash m_splash;
            L6ProgressSignal m_progress = new L6ProgressSignal(MAX_INIT_PROGRESS + MAX_DEVICE_INIT_PROGRESS);

            public void Task()
            {
                try
                {
                    Init(m_progress);

                    // The saved MIDI setup is used without a dialog unless G was registered on the
                    // splash. Monitor creates m_splash concurrently, so if Task reaches this first
                    // the splash is still null and the dialog is skipped.
                    boolean skip_midi = true;
                    if (m_splash != null && m_splash.WasKeyPressed(KeyEvent.VK_G))
                        skip_midi = false;

                    // The returned code is ignored; Start reads the outcome from
                    // m_device_and_editor_ok after the task.
                    Configure(m_progress, true, skip_midi, false);
                    // Ending the signal lets the monitor loop finish so the splash can close.
                    m_progress.End();
                }
                catch(Throwable t)
                {
                    // Failures are reported without a parent frame; Start then decides by
                    // m_device_and_editor_ok.
                    HandleAppException(null, t, "Caught exception while initializing");
                }
            }

            public void Monitor()
            {
                // The splash is created on the monitor thread and shares the task's progress
                // signal, so Init and Configure messages appear on it.
                m_splash = GetAppSplash(m_progress, (L6EditorAppSplash.SplashKeyHandler)splash_key_handler);
                m_splash.Show();

                if (hide_launcher_splash)
                {
                    L6EmbeddedUtils.HideLauncherSplash();
                }

                // Wait blocks until the signal changes; the loop ends once the task is no longer
                // active.
                while(IsTaskActive())
                    m_progress.Wait();

                m_splash.Hide();
            }

            public void Final()
            {
                // Clearing this tells Shutdown that the launcher no longer has to be shut down.
                m_starting_up.SetState(false);
            }
        };

        // Blocks until task and monitor finish; a false result aborts startup. Shutdown may
        // interrupt this wait through m_startup_task.
        if ( ! m_startup_task.StartAndWait())
        {
            return STARTRESULT_ABORTED;
        }

        synchronized(m_startup_shutdown_lock)
        {
            // Cleared under the lock so a concurrent Shutdown no longer tries to interrupt a
            // startup that has finished.
            m_startup_task = null;

            if ( ! m_device_and_editor_ok)
            {
                // no device configured
                L6MsgDialog.ShowAlert(GetActiveFrame(), "No Device", "No device configured! " + L6EditorAppConfig.APP_NAME + " will now exit.");
                // STARTRESULT_NO_DEVICE is negative, so the bootstrap treats it as a failed start.
                return STARTRESULT_NO_DEVICE;
            }

            {
                // The Mac application menu's About, Preferences, Quit and Open items go to the
                // same action thread as the menu bars.
                L6MacMenuHandler.AddActionListener(m_actionlistener_thread, kABOUT, kPREFERENCES, kQUIT, kMAC_OPEN);
                L6EditorAppHelp.RegisterHelpKey(m_librarian, this, m_librarian);
                System.gc();
                m_librarian.show();
                // Tips and startup help are skipped when the app was launched to open a file.
                if (first_file == null)
                {
                    MaybeShowTipOfTheDayDialog();
                    MaybeShowHelpOnStartup();
                }

                // show current patch, adjust midi state
                if (m_device != null)
                {
                    {
                        try
                        {
                            // The device's default patch is made current with false as the second
                            // argument, and the editor controls are redrawn from it before any
                            // refresh.
                            m_device.GetPatchManager().SetCurrentPatch(m_device.GetDefaultPatch(), false);
                            m_editor.UpdateAllControls();
                        }
                        catch(L6MIDIException me )
                        {
                            HandleException(this, me, null);
                        }
                    }

                    // if we were started from the shell, load that file
                    // othwerwise update the UI
                    if (first_file != null)
                    {
                        // A file passed at launch is opened in place of fetching the device's edit
                        // buffer.
                        m_librarian.OpenFile(first_file, true);
                    }
                    else
                    {
                        StorePatchBeforeRefresh();
                    }

                    // try to get all info from device
                    if (m_device.IsConnected(false))
                    {
                        // A non-blocking refresh starts only when the device already answers; it
                        // reports through the librarian.
                        RefreshDevice(false);
                    }

                }

                // From now on, choosing Configure in the no-device dialog also starts a refresh.
                m_has_started = true;

                return STARTRESULT_OK;
            }
        }
    }

    /**
     * Fetches the device's edit buffer through the patch manager and redraws the editor from it. A
     * device that is not connected is ignored; other MIDI errors go to HandleException, where a
     * timeout closes the device and offers a retry.
     */
    private void StorePatchBeforeRefresh()
    {
        // fetch the edit buffer from the device
        if (m_device != null)
        {
            try
            {
                m_device.GetPatchManager().GetEditBuffer();
                m_editor.UpdateAllControls();
            }
            catch(L6PatchManager.DeviceNotConnectedException dnce)
            {
                // device not connected, nothing to store
            }
            catch(L6MIDIException me )
            {
                HandleException(this, me, null);
            }
        }
    }

    /**
     * Sends the patch manager's edit buffer back only for devices whose property
     * needs_eb_after_refresh is true; returns true only when that send succeeded.
     */
    private boolean RecallPatchAfterRefresh()
    {
        // recall current edit buffer
        if (m_device != null && m_device.GetPropertyBool("needs_eb_after_refresh", false))
        {
            try
            {
                m_device.GetPatchManager().SendEditBuffer();
                return true;
            }
            catch(L6MIDIException me )
            {
                HandleException(this, me, null);
            }
        }

        return false;
    }

    /**
    * Show/hide patch editor
    */
    private void ShowEditor(boolean visible, boolean to_front)
    {
        if (m_editor == null)
            return;

        if (visible)
        {
            if (!m_editor.isVisible())
            {
                m_editor.show();
            }

            if (to_front)
            {
                m_editor.SetMinimized(false);
                m_editor.toFront();
                m_editor.requestFocus();
                SetActiveFrame(m_editor);
            }
        }
        else
        {
            m_editor.hide();
        }
    }

    // init stuff
    protected void SetDevice(L6Device device)
    {
        m_device_initialized = false;

        if (m_device != null)
        {
            m_device.RemoveDeviceConnectionStatusListener(this);
            m_device.Destroy();
        }

        m_device = device;
        m_device_name = null;

        if (m_device != null)
        {
            m_device_name = m_device.GetName();
            m_device.AddDeviceConnectionStatusListener(this);
        }

        // The librarian learns the new device and the patch filter gets that device's translators;
        // before Init has created the librarian this step is skipped.
        if (m_librarian != null)
        {
            m_librarian.SetDevice(m_device);
            InitPatchTranslators();
        }

        // The new device's default patch gets the preferred author name.
        UpdateDefaultAuthor();

        // The first refresh after any device change gets the full editor refresh.
        m_initial_refresh_after_config = true;
    }

    /**
     * The base class handles no debug commands and always returns false.
     */
    public boolean ProcessDebugCommand(String cmdline, String[] args)
    {
        return false;
    }

    /**
     * Undecorated wait frame: a label padded by 20-pixel struts on all four sides with a one-pixel
     * black border, centered on screen because setLocationRelativeTo gets null.
     */
    private L6Frame CreateShutdownFrame()
    {
        L6Frame f = new L6Frame.DefaultFrame(Frame.NORMAL);
        f.setUndecorated(true);

        f.GetPanel().SetBorderLayout(0, 0);
        f.GetPanel().Add(Box.createHorizontalStrut(20), BorderLayout.WEST);
        f.GetPanel().Add(Box.createHorizontalStrut(20), BorderLayout.EAST);
        f.GetPanel().Add(Box.createVerticalStrut(20), BorderLayout.NORTH);
        f.GetPanel().Add(Box.createVerticalStrut(20), BorderLayout.SOUTH);
        f.GetPanel().Add(new JLabel("Please wait while " + L6EditorAppConfig.APP_NAME + " is shutting down...", JLabel.CENTER), BorderLayout.CENTER);
        f.GetPanel().setBorder(BorderFactory.createLineBorder(Color.black, 1));
        f.pack();
        f.setLocationRelativeTo(null);
        return f;
    }

    // quit
    public boolean Quit(boolean from_quit_button, boolean check)
    {
        int activity_count = 0;
        int unsynced_count = 0;


        // activity_count is 0 or 1. Unsynced changes are counted only when nothing is busy and a
        // first refresh has happened, so a busy librarian gets the busy prompt instead of the
        // unsynced one.
        if (m_librarian != null && m_librarian.IsBusy())
            activity_count++;

        if (m_device != null && activity_count == 0 && m_initial_refresh)
            unsynced_count = m_device.GetTopology().GetNumUnsyncedItems();

        // If editor is active ask to save edit buffer
        // when closing and edit buffer is dirty
        if (check)
        {
            // If the editor's save prompt returns false, quitting stops here.
            if (m_editor != null && ! m_editor.AskSave())
                return false;

            // The dialog reports -1 for Cancel and for closing the window. With 3 unsynced items
            // it says there are 3 modified items, and only Exit (1) lets quitting go on.
            if (unsynced_count > 0 && L6Dialog.CustomConfirm(m_librarian, "Are you sure?")
                                               .Msg("<html><center>Are you sure you want to exit " + L6EditorAppConfig.APP_NAME + "?<br>"+
                                                    "There are <b>" + unsynced_count + "</b> modified " + L6Globals.TONESTR + "s.<br>" +
                                                    "The changes you have made to these " + L6Globals.TONESTR + "s will be lost if you exit.")
                                               .Btn("Cancel", -1).CloseRes(-1)
                                               .Btn("Exit", 1, true)
                                               .ShowConfirm() == -1)
                return false;

            if (activity_count > 0 && L6Dialog.CustomConfirm(m_librarian, "Are you sure?")
                                                    .Msg("<html><center>" + L6EditorAppConfig.APP_NAME + " is currently busy. Are you sure you want to exit?")
                                                    .Btn("Cancel", -1).CloseRes(-1)
                                                    .Btn("Exit", 1, true)
                                                    .ShowConfirm() == -1)
                return false;

            {
                // Each open bundle browser is asked in turn, and the first one that refuses to
                // close stops the quit.
                L6BundleBrowser bbs[] = L6BundleBrowser.BundleBrowserMap.GetOpenBundleBrowsers();
                for(int c=0; c<bbs.length; c++)
                {
                    if ( ! bbs[c].AskClose())
                        return false;
                }

            }
        }

        {
            // The wait frame is built before the librarian is destroyed and shown before the
            // librarian is hidden, so a window stays on screen during teardown.
            L6Frame f = CreateShutdownFrame();

            if (m_librarian != null)
            {
                m_librarian.Destroy();
            }

            f.show();

            if (m_librarian != null)
            {
                m_librarian.hide();
            }


            // store window position
            if (m_editor != null)
            {
                // Saved here, before Shutdown destroys the editor; SetupEditor recalls it on the
                // next configuration.
                L6GUIUtils.StoreWindowPositionPreference(GetPrefs(), m_editor, PREFKEY_EDITORWINDOWPOSITION, false);
            }

            // store the version that was last run
            GetPrefs().SetStringProperty(PREFKEY_LASTRUNVERSION, L6EditorAppConfig.VERSIONSTRING);

            // Saves the preferences, including the window position and the last run version that
            // MaybeShowHelpOnStartup compares against on the next launch.
            GetPrefs().TrySave();
        }

        if (from_quit_button)
        {
            Exit();
        }
        else
            Exit(false);

        return true;
    }

    /**
     * On the Swing event dispatch thread this restarts itself on a new plain thread and returns at
     * once, so Shutdown and System.exit never run on the event thread; a call made there returns
     * before shutdown finishes.
     */
    private void Exit()
    {
        // make sure closing process takes place in
        // a new thread
        if (EventQueue.isDispatchThread())
        {
            new Thread()
            {
                public void run()
                {
                    Exit();
                }
            }.start();
            return;
        }

        Exit(true);
    }

    /**
     * Shutdown always runs; the VM exits with status 0 only when exit_vm is true.
     */
    private void Exit(boolean exit_vm)
    {
        Shutdown();

        if (exit_vm)
            System.exit(0);
    }

    // shutdown
    protected void Shutdown()
    {
        synchronized(m_startup_shutdown_lock)
        {
            L6Dbg.pl("Shutting down...");
            if (m_device_task != null)
            {
                L6Dbg.pl("Shutdown: Device task");
                m_device_task.Stop();
            }

            L6CustomToneAppServer.StopInstance();

            // remove device
            if (m_editor != null)
                m_editor.SetDevice(null);

            L6Dbg.pl("Shutdown: Device");
            SetDevice(null);

            L6Dbg.pl("Shutdown: Browser");
            L6ToneTransferBrowser.DestroyInstance();

            L6Dbg.pl("Shutdown: Editor");
            if (m_editor != null)
                m_editor.Destroy();

            L6Dbg.pl("Shutdown: Tone Locker");
            if (m_librarian != null)
            {
                m_librarian.Destroy();
            }

            L6Dbg.pl("Shutdown: MIDI Manager");
            m_midi_manager.Shutdown();

            L6Dbg.pl("Shutdown: MIDI");
            L6MIDIJava.Static_Destroy();

            // Still starting inside the launcher means the launcher is still up and must stop
            // along with the app.
            if (m_starting_up.GetState() && m_is_running_embedded)
            {
                L6Dbg.pl("Shutdown: Launcher");
                L6EmbeddedUtils.ShutdownLauncher();
            }

            // A non-null m_startup_task here means Start has not passed StartAndWait, because
            // Start clears it under the lock this method holds; interrupting lets that waiting
            // thread return.
            synchronized(m_starting_up)
            {
                if (m_startup_task != null)
                {
                    L6Dbg.pl("Shutdown: Interrupting startup");
                    m_startup_task.InterruptWaitingThread();
                }
            }

            L6Dbg.pl("Shutdown: App");
            super.Shutdown();
            L6Dbg.pl("Shutdown complete");
        }
    }

    /**
     * Runs on the startup task thread and reports through progress. The patch filter and modules
     * are ready before device classes are tested, data and resources before the librarian is
     * built, and the librarian with its menu bar exists before preferences are applied.
     */
    private void Init(L6ProgressSignal progress)
    {
        progress.SetIndeterminate(false);
        progress.SetMessage("Starting");

        // The app server may be started here; Shutdown stops it.
        L6CustomToneAppServer.MaybeStartInstance(this);

        // Init the patches
        int version = L6Version.ParseVersionString(L6EditorAppConfig.VERSIONSTRING);
        L6Patch.SetDefaultCreatorApp(L6EditorAppConfig.PATCH_CREATOR_APP_NAME);
        L6Patch.SetDefaultCreatorAppVersion(version);
        L6CustomToneWebInterface.SetAppVersion(version);

        // patch filter
        L6PatchFilter filter = L6PatchFilter.GetInstance();
        // The two essential translators are registered on the shared filter singleton.
        filter.AddEssentialTranslator(new L6TonePatcher());
        filter.AddEssentialTranslator(new L6ToneCompatibilityFilter());

        // Scan directory for modules
        if (m_is_running_embedded)
        {
            File modulesdir = GetInternalAppDir();
            if (modulesdir != null)
            {
                L6Dbg.pl("Scanning '" + modulesdir.getPath() + "' for modules...");
                progress.SetMessage("Loading modules");
                File[] modules = modulesdir.listFiles();
                for (int i = 0; i < modules.length; ++i)
                {
                    String name = modules[i].getName();
                    if (name.endsWith(".module"))
                    {
                        // substring drops the seven characters of .module, so extra.module is
                        // shown as extra.
                        progress.SetMessage("Loading module " + name.substring(0, name.length()-7));
                        try
                        {
                            IL6Module module = L6ModuleUtils.LoadModule(modules[i]);
                            if (module != null)
                            {
                                if (module.InitModule())
                                    L6Dbg.pl("Module " + module.GetModuleName() + " initialized");

                                else
                                    L6MsgDialog.ShowAlert(null, "Error", "Failed to initialize module '" + modules[i].getPath() + "'");
                            }
                            else
                            {
                                L6MsgDialog.ShowAlert(null, "Error", "Failed to load module '" + modules[i].getPath() + "'");
                            }
                        }
                        catch(Throwable t)
                        {
                            HandleAppException(this, t, null);
                        }
                    }
                }
            }
        }

        // test all classes so that the device map can
        // supply a list of the supported devices
        TestAllDeviceClasses();

        // extract application data
        progress.SetMessage("Extracting application data");
        // Application data is extracted into a data folder under the data directory, created when
        // needed.
        File appdir = new File(m_data_dir, "data");
        appdir.mkdirs();

        L6StaticUtils.ExtractFiles(getClass(), DATA_PATH_IN_MANIFEST, appdir);

        // common resources
        if (L6StaticUtils.IsMacOS())
        {
            // On macOS the default GUI font becomes Arial, plain, 12 point, set before resources
            // and windows are created.
            L6GUIUtils.SetDefaultFont(new Font("Arial", Font.PLAIN, 12));
        }

        progress.SetIndeterminate(false);
        progress.SetMessage("Loading resources");
        L6CommonResources.Load(progress);

        // tone locker
        String title = L6EditorAppConfig.APP_NAME;
        if (!L6EditorAppConfig.RELEASE)
            title += " - version " + L6EditorAppConfig.VERSIONSTRING + " - build " + L6EditorAppConfig.BUILD + " (internal)";

        // The librarian gets this app as handler, the structure validator that vets tree edits,
        // the preferences and SECRETWORD. Registering as preference listener routes later changes
        // to OnPreferenceChanged.
        m_librarian = new L6Librarian(title, this, m_bundle_validator, this, GetPrefs(), L6EditorAppConfig.SECRETWORD);
        m_librarian.SetDefaultTonesDir(GetTonesDirectory());
        GetPrefs().AddPreferenceListener(this);

        // menu bar
        m_librarian_menubar = new AppMenuBar(m_actionlistener_thread, m_librarian, m_librarian, false);
        AddExtraMenuItems(m_librarian_menubar, m_actionlistener_thread, m_librarian, m_librarian, false);
        m_librarian.setJMenuBar(m_librarian_menubar);

        // Initialize
        m_librarian.Init(progress);

        // load prefs
        GetPrefs().Update();
    }
    // end Init

    // reconfigure
    private static final int CONFIG_FAILED = -1;
    private static final int CONFIG_CANCELLED = 0;
    private static final int CONFIG_OK = 1;

    /**
     * Subclass hook called for each new menu bar, after the standard items and before the bar is
     * attached to its window; is_editor tells which window.
     */
    protected void AddExtraMenuItems(AppMenuBar menubar, ActionListener action_listener, ActionListener tonemanager, Window window, boolean is_editor)
    {
        // do nothing by default
    }

    /**
     * Reconfigures on user request. A running device task is stopped only if the user agrees; a
     * device busy without a task only gets a please-wait message. On success the connection state
     * resets, the tree is cleared and m_initial_refresh drops, so the next refresh overwrites
     * without asking. Returns true only for CONFIG_OK.
     */
    private boolean ShowConfigure()
    {
        boolean interrupt_task = true;

        // check for device task
        if (m_device_and_editor_ok && GetDevice().IsBusy())
        {
            // Same lock as StartDeviceTask, so no task can start while this one is checked and
            // stopped.
            synchronized(this)
            {
                if (m_device_task != null)
                {
                    interrupt_task = ShowConfirmInterruptDeviceTaskMessage();

                    if( interrupt_task )
                    {
                        // user wants to interrupt the device task
                        m_device_task.Stop();
                    }
                    else
                    {
                        return false; //user doesn't want to interrupt
                    }
                }
                else
                {
                    ShowPleaseWaitWhileBusyMessage();
                    return false;
                }
            }
        }

        // Outside startup the MIDI dialog is always offered, and cancelling it reopens the
        // previous ports.
        if (interrupt_task && Configure(null, false, false, true) == CONFIG_OK)
        {
            SetConnectionState(CONNECTSTATE_UNKNOWN);
            m_librarian.SetPatchTreeBundle(null);
            m_initial_refresh = false;
            return true;
        }

        return false;
    }

    /**
     * After a successful reconfiguration the edit buffer is fetched and a non-blocking refresh
     * starts; the result is whether that refresh was started.
     */
    private boolean ShowConfigureAndRefresh()
    {
        if (ShowConfigure())
        {
            StorePatchBeforeRefresh();
            return RefreshDevice(false);
        }
        else
            return false;
    }

    /**
     * Lets the device map test its device classes, then limits the MIDI engine's device search to
     * the supported IDs.
     */
    public void TestAllDeviceClasses()
    {
        m_device_map.TestAllDeviceClasses();
        // set the preferred device list so we only
        // search for valid devices!
        m_midi_manager.GetMIDIEngine().SetPreferredDeviceList(m_device_map.GetSupportedDeviceIDs(this));
    }

    /**
     * Returns CONFIG_OK, CONFIG_FAILED or CONFIG_CANCELLED. m_configuring is set for the whole
     * call so HandleConnectionChanged ignores hot-plug events meanwhile, and it is cleared on
     * every return path. The current port state is saved first so a cancelled reconfiguration can
     * reopen it.
     */
    private int Configure(L6ProgressSignal progress, boolean startup, boolean skip_midi_dialog, boolean reopen_midi_on_cancel)
    {
        boolean ok;
        int result = CONFIG_OK;

        m_configuring.SetState(true);

        // save midi port state
        L6MIDIJava.PortState prev_state = m_midi_manager.GetMIDIEngine().GetPortState();

        if (progress != null)
            progress.SetMessage("Configuring editor");

        // select the device to use
        result = SetupDevice(!skip_midi_dialog, startup);

        // At startup the editor is built even when device selection was cancelled; with a null
        // device SetupEditor fails and the result becomes CONFIG_FAILED.
        if (startup || result != CONFIG_CANCELLED)
        {
            // show a progress dialog if no progress signal was supplied
            L6ProgressDialog dlg = null;
            // Without a caller's signal, a 100-unit signal and a modal progress dialog are
            // created, parented to the librarian when it is visible.
            if (progress == null)
            {
                progress = new L6ProgressSignal(100);
                Frame parent = (m_librarian != null && m_librarian.isVisible()) ? m_librarian : GetActiveFrame();
                dlg = new L6ProgressDialog(parent, "Configuring", true, progress);
                dlg.Show();
            }

            ok = SetupEditor(startup, progress);

            if ( ! ok)
                result = CONFIG_FAILED;

            if (dlg != null)
                dlg.Hide();
        }


        // A cancelled reconfiguration leaves m_device_and_editor_ok as it was, so the previous
        // setup keeps working.
        if (result != CONFIG_CANCELLED)
        {
            m_device_and_editor_ok = (result == CONFIG_OK);

            if (m_device_and_editor_ok)
            {
                // Online menus follow the device map's custom-tone support and the editor's
                // template menu follows whether the parameter map can create templates; both bars
                // are updated because each window has its own.
                boolean custom_tone_enabled = IsCustomToneEnabled();
                boolean templates_enabled = GetDevice().GetParamMap().CanCreateTemplates();

                // add device-specific menu items
                m_librarian.SetOnlineButtonVisible(custom_tone_enabled);
                m_librarian_menubar.m_onlinemenu.setVisible(custom_tone_enabled);
                m_librarian_menubar.m_onlinemenu.setEnabled(custom_tone_enabled);
                m_librarian_menubar.m_onlinemenu.setFocusable(custom_tone_enabled);

                m_editor_menubar.m_onlinemenu.setVisible(custom_tone_enabled);
                m_editor_menubar.m_onlinemenu.setEnabled(custom_tone_enabled);
                m_editor_menubar.m_onlinemenu.setFocusable(custom_tone_enabled);

                // The template menu exists only when templates are enabled in the build
                // configuration.
                if (m_editor_menubar.m_templatemenu != null)
                {
                    m_editor_menubar.m_templatemenu.setVisible(templates_enabled);
                    m_editor_menubar.m_templatemenu.setEnabled(templates_enabled);
                    m_editor_menubar.m_templatemenu.setFocusable(templates_enabled);
                }

                progress.SetMessage("Optimizing performance");
                float t = (float)Runtime.getRuntime().freeMemory();
                {
                    // Four collection passes, each advancing progress by 2, so this stage adds 8
                    // units.
                    int maxi = 4;

                    for(int i=0; i<maxi; i++)
                    {
                        progress.Increment(2);
                        System.gc();
                    }
                }
                float t2 = (float)Runtime.getRuntime().freeMemory();
                float factor = t2 / t;

                // Try to connect
                progress.SetMessage("Connecting to device");
                // The outcome shows through the connection state and its dialogs, so the return
                // value is not needed here.
                TryConnectToDevice();
            }

            m_configuring.SetState(false);

            if (m_device_and_editor_ok)
            {
                // Translate default patch
                try
                {
                    // The device's default patch goes through the patch filter with exact match
                    // required and is stored back; a translation error is only logged and the old
                    // default stays.
                    m_xlate_info.Clear();
                    L6Patch default_patch = L6PatchFilter.GetInstance().Translate(m_xlate_info,
                                                                                  (L6Patch)m_device.GetDefaultPatch(),
                                                                                  m_device,
                                                                                  true);
                    m_device.SetDefaultPatch(default_patch);
                }
                catch(L6PatchFilter.PatchTranslationException ex)
                {
                    L6Dbg.pl(ex.toString());
                }

                L6Dbg.pl("Configured for " + m_device.GetName() + (m_offline_mode ? " (offline mode)" : ""));

                return CONFIG_OK;
            }
            else
            {
                L6Dbg.pl("Configuration failed!");
                return CONFIG_FAILED;
            }
        }
        else
        {
            // Only a user-requested reconfiguration reopens the previous ports; at startup the
            // cancelled state is kept.
            if (reopen_midi_on_cancel)
            {
                // restore midi state
                if (prev_state != null)
                    ok = m_midi_manager.Open(prev_state);
            }

            // cancelled
            m_configuring.SetState(false);
            return CONFIG_CANCELLED;
        }
    }


    /**
     * Set by Configure while it runs; read through IsConfiguring.
     */
    private L6SyncFlag m_configuring = new L6SyncFlag(false);

    public boolean IsConfiguring()
    {
        return m_configuring.GetState();
    }

    // open MIDI and create the device stored in the preferences,
    // asking the user until a supported device is selected
    private int SetupDevice(boolean always_ask_midi, boolean startup)
    {
        // device settings
        int result;
        int device_id = -1;
        L6Device device = null;

        // Loops until the MIDI setup is cancelled or a device object is created. A missing saved
        // device ID (-1), or an ID the device map cannot create, forces the MIDI dialog on the
        // next pass; an ID with no known name is shown as (Unknown) in the alert.
        do
        {
            result = ConfigAndOpenMIDI(always_ask_midi);
            if (result == CONFIG_CANCELLED)
                break;

            device_id = GetPrefs().GetIntHexProperty(PREFKEY_DEFAULT_DEVICE_ID, -1);
            if (device_id == -1)
            {
                result = CONFIG_FAILED;
                always_ask_midi = true; // device needed!
                continue;
            }

            // get device name
            String name = L6ProductConstants.GetNameForID(device_id);
            if (name == null)
                name = "(Unknown)";

            device = CreateDeviceForID(m_midi_manager, device_id);

            if (device == null)
            {
                switch(device_id)
                {
                    default:
                        // device is not supported
                        L6MsgDialog.ShowAlert(GetActiveFrame(), "Not Supported", name + " is not a supported device.");
                        // ask for the device again
                        always_ask_midi = true;
                        result = CONFIG_FAILED;
                        break;
                }
            }
            else
            {
                result = CONFIG_OK;
                break;
            }
        }
        while(true);

        // At startup the device is set even when null; a cancelled reconfiguration keeps the
        // current device.
        if (startup || result != CONFIG_CANCELLED)
        {
            SetDevice(device);
        }

        return result;
    }

    /**
     * Builds a fresh editor for the current device and returns whether its Init succeeded. The old
     * editor is destroyed first, and the librarian is shown if hidden so a window stays visible.
     */
    private boolean SetupEditor(boolean startup, L6ProgressSignal progress)
    {
        // destroy existing editor
        if (m_editor != null)
        {
            m_editor.Destroy();
            m_editor = null;
            if (!m_librarian.isVisible())
                ShowLibrary(true);
        }

        m_editor = CreateEditorForDevice(GetDevice());
        m_editor_menubar = new AppMenuBar(m_actionlistener_thread, m_editor, m_editor, true);
        AddExtraMenuItems(m_editor_menubar, m_actionlistener_thread, m_editor, m_editor, true);

        if (m_editor != null)
        {
            // At startup the splash signal's maximum becomes 127 plus the editor's budget, e.g.
            // 127 + 200 = 327 for an editor reporting 200; otherwise only the editor's budget
            // counts.
            m_editor.setJMenuBar(m_editor_menubar);

            // add add'l progress
            if (startup)
                progress.SetMaxProgress(MAX_INIT_PROGRESS + m_editor.GetInitMaxProgress());
            else
                progress.SetMaxProgress(m_editor.GetInitMaxProgress());

            // A separator goes into the editor menu before the editor receives it, so the items it
            // appends sit apart from the standard ones.
            m_editor_menubar.GetEditorMenu().AddSeparator();
            m_editor.SetEditorMenu(m_editor_menubar.GetEditorMenu());

            // initialize
            boolean ok = m_editor.Init(progress);

            // Help key and saved window position are applied after Init.
            L6EditorAppHelp.RegisterHelpKey(m_editor, this, m_editor);
            L6GUIUtils.RecallWindowPositionPreference(GetPrefs(), m_editor, PREFKEY_EDITORWINDOWPOSITION, false);
            return ok;
        }
        else
        {
            return false;
        }
    }

    //
    // based on preferences states and ask user
    //
    // returns CONFIG_OK when MIDI is open (or offline mode is used),
    // CONFIG_FAILED when continuing without connection and
    // CONFIG_CANCELLED when the user cancelled
    private int ConfigAndOpenMIDI(boolean always_ask_device)
    {
        // Clears the no-MIDI flag. The dialog is forced when the saved ports cannot be parsed, no
        // device ID is saved, or no connection has ever succeeded.
        m_configured_without_midi = false;
        int dev_id = GetPrefs().GetIntHexProperty(PREFKEY_DEFAULT_DEVICE_ID, -1);

        L6MIDIJava.PortState state = new L6MIDIJava.PortState(null, null, null);

        // get ports and id from preferences
        if( ! state.ParseUniquePortString(m_midi_manager.GetMIDIEngine(), GetPrefs().GetStringProperty(PREFKEY_DEFAULT_PORTS, null)))
        {
            // Can't parse the ports
            always_ask_device = true;
        }
        else if (dev_id == -1)
        {
            always_ask_device = true;
        }
        // Check for first run
        else if ( ! GetPrefs().GetBooleanProperty(PREFKEY_HAS_SUCCESSFULLY_CONNECTED, false))
        {
            always_ask_device = true;
        }

        // When USB devices are preferred and the saved setup is offline for a known device, a
        // connected hardware device expecting that same ID forces the dialog, so the user can
        // switch from offline to it.
        if( GetPrefs().GetBooleanProperty(PREFKEY_PREFER_USB_DEVICES, true) && state.IsOfflineMode() && dev_id != -1)
        {
            // check to see if a matching USB device is present
            // if so, always ask the device!
            L6MIDIJava midiengine = m_midi_manager.GetMIDIEngine();
            L6MIDIJava.L6HWDevice[] devices = L6MIDIJava.GetL6HWDevices(true);
            for (int c=0; c<devices.length; c++)
            {
                if (devices[c].GetExpectedDeviceID() == dev_id)
                {
                    always_ask_device = true;
                    break;
                }
            }
        }

        int result;

        // Each pass with always_ask_device shows the device dialog and saves its port choice and
        // device ID at once; cancelling the dialog returns CONFIG_CANCELLED.
        while(true) // try to connect
        {
            if (always_ask_device)
            {
                L6MIDIDeviceDialog dlg = new L6MIDIDeviceDialog(GetActiveFrame(), m_midi_manager.GetMIDIEngine(), m_device_map.GetSupportedDeviceIDs(this));
                boolean ok = dlg.Show(GetPrefs());
                if (! ok)
                    return CONFIG_CANCELLED;

                // get output/input pair from dialog
                state = dlg.GetPortState();

                // get device id, -1 if none
                L6MIDIDeviceInfo dev_info = dlg.GetDeviceInfo();
                // No device chosen is stored as -1.
                dev_id = dev_info == null ? -1 : dev_info.GetID();

                // store properties
                GetPrefs().SetIntHexProperty(PREFKEY_DEFAULT_DEVICE_ID, dev_id);

                GetPrefs().SetStringProperty(PREFKEY_DEFAULT_PORTS, state == null ? null : state.GetUniquePortString());

                GetPrefs().TrySave();
            }

            // A null port state, or offline ports with a known device, means offline mode. Offline
            // ports with no device ID take the normal path and try to open MIDI.
            if (state == null)
            {
                m_offline_mode = true;
                m_configured_without_midi = true;
            }
            else if (state.IsOfflineMode() && dev_id != -1)
            {
                m_offline_mode = true;
                m_configured_without_midi = true;
            }
            else
            {
                m_offline_mode = false;
                m_configured_without_midi = false;
            }

            // Offline mode opens the manager with no ports and counts as success whatever Open
            // returns.
            if (m_offline_mode)
            {
                boolean ok = m_midi_manager.Open(null, null);
                return CONFIG_OK; // always ok!
            }

            if (m_midi_manager.Open(state))
            {
                return CONFIG_OK;
            }

            // failed to open midi ports
            result = L6Dialog.CustomConfirm(GetActiveFrame(), "MIDI Port Error")
                             .Msg("The midi ports you have selected could not be opened.")
                             .Btn("Continue without connection", 0)
                             .Btn("Configure", 1, true)
                             .ShowConfirm(true);

            // When the ports fail to open: Configure (1) loops back with the dialog forced,
            // Continue (0) ends in CONFIG_FAILED without MIDI, and any other answer, such as
            // closing the dialog, ends in CONFIG_CANCELLED.
            if (result != 1)
                break;

            always_ask_device = true; // try connecting again
        }

        if (result == 0)
        {
            m_configured_without_midi = true;
            return CONFIG_FAILED;
        }

        m_configured_without_midi = true;
        return CONFIG_CANCELLED;
    }

    /**
     * Public variant that connects without reopening the MIDI ports.
     */
    public boolean TryConnectToDevice()
    {
        return TryConnectToDevice(false);
    }

    // calls TryToConnect but recalls the edit-
    // buffer, and refreshes the bundle if it was
    // not valid previously
    private boolean TryConnectToDeviceAndRefreshIfNoBundle()
    {
        if (TryConnectToDevice(true))
        {
            // resend current patch
            try
            {
                // After a reconnect the editor's current patch is sent so the device matches what
                // the editor shows; then, if no refresh or sync has succeeded yet, a non-blocking
                // refresh follows without another MIDI reopen.
                m_editor.SendEditBuffer();
            }
            catch(L6MIDIException midie)
            {
                HandleAppException(this, midie, null);
            }

            if (! m_has_valid_bundle)
            {
                RefreshDevice(false, false);
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns true when the device answers. The loop repeats only when a failure dialog makes
     * SetConnectionState return CONFIG_OK; every other failure clears the busy state and returns
     * false. A busy device counts as connected and nothing is changed.
     */
    private boolean TryConnectToDevice(boolean reopen_midi)
    {
        do
        {
            // get current connection state
            int current_state = GetConnectionState();

            if (m_device == null)
            {
                SetConnectionState(CONNECTSTATE_FAILED_NODEVICE);
                return false;
            }

            if (m_device.IsBusy())
            {
                // the device is busy, it is already connected
                return true;
            }

            boolean ok = m_midi_manager.IsOpen();

            boolean retry = false;

            SetBusy(true);
            // librarian modes: -1 offline, 0 online, 1 connecting
            m_librarian.SetMode(1);

            // Reopening ports invalidates any earlier device Init, so it is repeated below;
            // offline mode never reopens.
            if (reopen_midi && ! m_offline_mode)
            {
                // always re-initialize the device
                m_device_initialized = false;

                ok = m_midi_manager.Reopen();
                if (! ok)
                {
                    L6Dbg.pl("Failed to open MIDI: " + m_midi_manager.GetMIDIEngine().GetPortState());
                }
            }

            // With MIDI not open, offline mode fails quietly; otherwise the no-MIDI state is set
            // and only a CONFIG_OK answer loops.
            if ( ! ok)
            {
                m_device_initialized = false;

                m_librarian.SetMode(-1);
                if (m_offline_mode || SetConnectionState(CONNECTSTATE_FAILED_NOMIDI, true, false) != CONFIG_OK)
                {
                    SetBusy(false);
                    return false;
                }
                else
                {
                    retry = true;
                }
            }
            else
            {
                // initialize device
                if (! m_device_initialized)
                {
                    m_device_initialized = m_device.Init();

                    if ( ! m_device_initialized)
                    {
                        m_librarian.SetMode(-1);
                        if (SetConnectionState(CONNECTSTATE_FAILED_NODEVICE, true, false) != CONFIG_OK)
                        {
                            SetBusy(false);
                            L6Dbg.pl("Device init failed!");
                            return false;
                        }
                        else
                        {
                            retry = true;
                        }
                    }
                }

                if (retry) continue;

                // IsConnected(true) asks the device. On failure the no-device dialog offers both
                // Configure and Retry, and the status code is logged: -2 as unsupported firmware
                // with the reported version, -1 as not present.
                if ( ! m_device.IsConnected(true))
                {
                    m_librarian.SetMode(-1);
                    int retry_result = SetConnectionState(CONNECTSTATE_FAILED_NODEVICE, true, true);
                    SetBusy(false);

                    String firmware_version = "unknown";
                    int code = m_device.GetConnectionStatus(false);

                    L6MIDIDeviceInfo devinfo = GetDevice().GetMIDIDeviceInfo();
                    if (devinfo != null)
                    {
                        firmware_version = devinfo.GetVersion().toString();
                    }

                    switch(code)
                    {
                        case -2:
                            L6Dbg.pl("Device connect failed! (Invalid firmware: " + firmware_version + ")");
                            break;
                        case -1:
                            L6Dbg.pl("Device connect failed! (Device not present)");
                            break;
                        default:
                            L6Dbg.pl("Device connect failed! (unknown state)");
                            break;
                    }

                    if (retry_result != CONFIG_OK)
                        return false;
                    else
                        continue;
                }
                else
                {

                    // Success: librarian online, state connected and idle, a log line only when
                    // the state changed, and the first-connection preference set so later starts
                    // skip the first-run dialog and may reuse the saved ports.
                    m_librarian.SetMode(0);

                    SetConnectionState(CONNECTSTATE_CONNECTED_IDLE);
                    SetBusy(false);

                    if( GetConnectionState() != current_state )
                    {
                        // device is connected
                        L6Dbg.pl("Connected to " + GetDevice().GetName() + " version " + GetDevice().GetMIDIDeviceInfo().GetVersion());
                    }

                    // set a flag in the prefs to indicate the first successful connection
                    GetPrefs().SetBooleanProperty(PREFKEY_HAS_SUCCESSFULLY_CONNECTED, true);

                    return true;
                }
            }
        }
        while(true);
    }

    /**
     * Negative states are kinds of failure, 0 is unknown, positive states are connected.
     * SetConnectionState raises dialogs only on moves from unknown or connected into a failure.
     */
    private static final int CONNECTSTATE_MIDI_TIMEOUT = -5;
    private static final int CONNECTSTATE_FAILED_COMMUNICATION = -4;
    private static final int CONNECTSTATE_UNEXPECTED_DISCONNECTION = -3;
    private static final int CONNECTSTATE_FAILED_NODEVICE = -2;
    private static final int CONNECTSTATE_FAILED_NOMIDI = -1;
    private static final int CONNECTSTATE_UNKNOWN = 0;
    private static final int CONNECTSTATE_CONNECTED_IDLE = 1;
    private static final int CONNECTSTATE_CONNECTED_BUSY = 2;

    private int m_connection_state = CONNECTSTATE_UNKNOWN;

    /**
     * Start results; the bootstrap treats 0 or more as a successful start.
     */
    private static final int STARTRESULT_ABORTED = -3;
    private static final int STARTRESULT_FAILED = -2;
    private static final int STARTRESULT_NO_DEVICE = -1;
    private static final int STARTRESULT_OK = 0;

    protected static final int BUTTON_CANCEL = -1;
    protected static final int BUTTON_CONTINUE = 0;
    protected static final int BUTTON_RETRY = 1;
    protected static final int BUTTON_CONFIGURE = 2;

    protected static final int ACTION_NONE = 0;
    protected static final int ACTION_RETRY_CONNECT = 1;
    protected static final int ACTION_RUNL6MONKEY = 2;
    protected static final int ACTION_CONTINUE = 3;
    protected static final int ACTION_ABORT = 4;

    /**
     * State change with no Configure or Retry buttons in any dialog it shows.
     */
    private int SetConnectionState(int new_state)
    {
        return SetConnectionState(new_state, false, false);
    }

    /**
     * Used for MIDI timeouts: if the user picks Retry, the device is reconnected and refreshed
     * right here, and CONFIG_CANCELLED is returned so the caller does not retry again.
     */
    private int SetConnectionStateWithRetryConnect(int new_state)
    {
        int result = SetConnectionState(new_state, true, true);
        if (result == CONFIG_OK)
        {
            TryConnectToDeviceAndRefreshIfNoBundle();
            return CONFIG_CANCELLED;
        }
        else
        {
            return result;
        }
    }

    // returns CONFIG_OK (1) if the user asked to retry the connection
    private int SetConnectionState(int new_state, boolean enable_configure, boolean enable_retry_connect)
    {
        // Dialogs depend on the move, not just the new state: only from unknown, idle or busy does
        // a failure raise one, and a failure following a failure is silent. Two NODEVICE calls in
        // a row show one dialog, which is why OnRefreshDevice resets to unknown first.
        int old_state = m_connection_state;
        m_connection_state = new_state;

        // Offline mode and the external program's run suppress every dialog.
        boolean silent = m_offline_mode || m_running_monkey.GetState();
        boolean close_midi = false;

        // change state flags
        switch(old_state)
        {
            case CONNECTSTATE_UNEXPECTED_DISCONNECTION:
                switch(new_state)
                {
                    case CONNECTSTATE_UNKNOWN:
                        HideDisconnectedMessage();
                        break;
                }
                break;

            case CONNECTSTATE_UNKNOWN:
            case CONNECTSTATE_CONNECTED_IDLE:
            case CONNECTSTATE_CONNECTED_BUSY:
                switch(new_state)
                {
                    case CONNECTSTATE_FAILED_NODEVICE:
                    {
                        if (silent)
                            break;

                        if (m_device != null && m_device.GetConnectionStatus(false) == -2) // old firmware!
                        {
                            // put up a dialog asking to run the monkey
                            DisplayUpdateFirmwareMessage();
                        }
                        else
                        {
                            // Retry returns CONFIG_OK to the caller's loop, Configure reconfigures
                            // (and refreshes once Start has finished), and Continue marks the
                            // device disconnected.
                            switch(DisplayNoDeviceMessage(enable_configure, enable_retry_connect))
                            {
                                case CONFIG_OK:
                                    return CONFIG_OK;
                                case CONFIG_CANCELLED:
                                    if (ShowConfigure())
                                    {
                                        if (m_has_started)
                                        {
                                            StorePatchBeforeRefresh();
                                            RefreshDevice(false);
                                        }
                                    }
                                    break;
                                case CONFIG_FAILED:
                                default:
                                    close_midi = true;
                                    break;
                            }
                        }
                        break;
                    }

                    case CONNECTSTATE_UNEXPECTED_DISCONNECTION:
                        if (silent)
                            break;

                        ShowDisconnectedMessage();
                        close_midi = true;
                        break;

                    case CONNECTSTATE_FAILED_COMMUNICATION:
                        if (silent)
                            break;

                        DisplayFailedCommunicationMessage();
                        close_midi = true;
                        break;

                    // No dialog when the user already chose to go without MIDI; this state never
                    // marks the device disconnected.
                    case CONNECTSTATE_FAILED_NOMIDI:
                        if ( ! m_configured_without_midi && !silent)
                            DisplayNoMIDIMessage();
                        break;

                    case CONNECTSTATE_MIDI_TIMEOUT:
                        if (!silent)
                        {
                            DisplayMIDITimeoutMessage();
                            close_midi = true;
                        }
                        break;
                }
                break;
        }

        // Status -1 is how the failure cases record that the device is gone.
        if (close_midi)
        {
            m_device.SetConnectionStatus(-1);
        }

        // Editor, librarian and menu items are updated after every call, whatever the move.
        UpdateConnectionStatus();

        // Every path except Retry ends here.
        return CONFIG_CANCELLED;
    }

    private int GetConnectionState()
    {
        return m_connection_state;
    }

    /**
     * Needs both editor and librarian to exist; it then recomputes which menu commands are
     * enabled.
     */
    protected void UpdateConnectionStatus()
    {
        m_editor.UpdateConnectionStatus();
        m_librarian.UpdateConnectionStatus();

        UpdateCommandsEnabled();
    }

    private void CloseMIDI()
    {
        m_midi_manager.Close();
    }

    public L6Device GetDevice()
    {
        return m_device;
    }

    /**
     * Clears the shared patch filter's translators and lets the current device add its own; with
     * no device nothing changes.
     */
    private void InitPatchTranslators()
    {
        if (m_device == null)
            return;

        L6PatchFilter filter = L6PatchFilter.GetInstance();
        filter.RemoveAllTranslators();
        m_device.AddTranslators(filter);
    }

    /**
     * IL6ErrorHandler entry point; all handling is in HandleAppException.
     */
    public void HandleException(Object source, Throwable t, String msg)
    {
        HandleAppException(source, t, msg);
    }

    /**
     * Picks the parent (the librarian when it is the source, else the last active frame) and
     * reacts by type. A MIDI timeout closes the device and offers a retry; a busy device only
     * beeps; file format errors show an alert naming the file when known; IO and other errors are
     * logged through L6Dbg._ex. A FileNotFoundException with no message is logged as IO Error:
     * File not found.
     */
    public void HandleAppException(Object source, Throwable t, String msg)
    {
        Frame parent = null;

        if (source instanceof L6Librarian)
            parent = (Frame)source;
        else
            parent = GetActiveFrame();

        if (t instanceof L6MIDITimeoutException)
        {
            L6MIDITimeoutException midie = (L6MIDITimeoutException)t;
            m_device.Close();
            SetConnectionStateWithRetryConnect(CONNECTSTATE_MIDI_TIMEOUT);
        }
        else if (t instanceof L6MIDIDeviceBusyException)
        {
            L6Dbg.pl("MIDI Device busy!");
            Toolkit.getDefaultToolkit().beep();
        }
        else if (t instanceof L6FileFormatException)
        {
            //show file
            File f = ((L6FileFormatException)t).GetSourceFile();
            if (f == null)
            {
                if (msg == null)
                    msg = "A file format error has occured:\n" + t;
                L6MsgDialog.ShowAlert(parent, "File format error", msg);
            }
            else
            {
                if (msg == null)
                    msg = "A file format error has occured while reading <b>" + f.getName() + "</b>:\n" + t;
                L6MsgDialog.ShowAlert(parent, "File format error", msg);
            }
        }
        else if (t instanceof IOException)
        {
            if (msg == null)
            {
                if (t instanceof EOFException)
                    msg = "IO Error: The file you are trying to load may be corrupted.";
                else if (t instanceof FileNotFoundException)
                    msg = "IO Error: File not found.";
                else
                    msg = "IO Error";
            }

            L6Dbg._ex(t, 2, msg);
        }
        else
        {
            L6Dbg._ex(t, 2, msg);
        }
    }

    // returns CONFIG_OK for retry, CONFIG_CANCELLED for configure, CONFIG_FAILED otherwise
    private int DisplayNoDeviceMessage(boolean enable_configure, boolean enable_retry_connect)
    {
        // Buttons: Configure (1) when enabled and then default, Retry (2) when enabled, Continue
        // (0) default otherwise. Closing the dialog leaves CONFIG_FAILED, the same as Continue.
        int result = CONFIG_FAILED;

        String msg = "Could not connect to the " + m_device_name + ". Please check all MIDI and power connections and click 'Refresh' in the tone locker.";

        L6Dialog.CustomConfirmDialogBase dlg = L6Dialog.CustomConfirm(GetActiveFrame(), "No Device");
        dlg.MsgHTML(msg, 400);

        if (enable_configure)
            dlg.Btn("Configure", 1, true);

        if (enable_retry_connect)
            dlg.Btn("Retry", 2);

        dlg.Btn("Continue", 0, !enable_configure);

        switch(dlg.ShowConfirm(true))
        {
            case 0:
                result = CONFIG_FAILED;
                break;
            case 1:
                result = CONFIG_CANCELLED;
                break;
            case 2:
                result = CONFIG_OK;
                break;
        }

        return result;
    }

    private void DisplayNoMIDIMessage()
    {
        L6MsgDialog.ShowAlert(GetActiveFrame(), "No MIDI", 400, "The selected MIDI ports could not be opened.");
    }

    private void DisplayMIDITimeoutMessage()
    {
        L6MsgDialog.ShowAlert(GetActiveFrame(), "MIDI Timeout", 400, "Your "+m_device_name+" has stopped responding. Please try resetting the power and click 'Refresh' in the tone locker");
    }

    private void ShowPleaseWaitWhileBusyMessage()
    {
        L6MsgDialog.ShowAlert(GetActiveFrame(), "Please wait", 400, m_device_name + " is currently busy.\nPlease wait for the current operation to complete.");
    }

    private boolean ShowConfirmInterruptDeviceTaskMessage()
    {
        return(L6SimpleDialog.CustomConfirm(GetActiveFrame(), "Busy")
                             .MsgHTML(m_device_name + " is currently busy.\nDo you want to cancel the current operation?", -1)
                             .Btn("No", 0)
                             .Btn("Yes", 1, true)
                             .ShowConfirm(true))
                             == 1;
    }

    private void DisplayUpdateFirmwareMessage()
    {
        if (L6Dialog.ShowConfirm(GetActiveFrame(), "Update Firmware", 400, "The connected " + m_device_name + " contains unsupported firmware. Please update with the latest version.\n\nDo you want to run Line 6 Monkey now to update the firmware?",
                             "Run Line 6 Monkey", "Continue without connection", true) == 1)
        {
            RunL6Monkey(true);
        }
    }

    private void DisplayFailedCommunicationMessage()
    {
        L6MsgDialog.ShowAlert(GetActiveFrame(), "Communication Error", 400, "Your "+m_device_name+" has stopped responding. Please try re-configuring.");
    }

    /**
     * Any earlier disconnect dialog is closed first; the new one is shown on its own thread so the
     * caller is not blocked, and kept until HideDisconnectedMessage.
     */
    private void ShowDisconnectedMessage()
    {
        HideDisconnectedMessage();
        m_device_disconnected_dialog = new L6MsgDialog(GetActiveFrame(), "Device Disconnected", "Your " + m_device_name + " has been disconnected. Please re-connect it.", 400);
        m_device_disconnected_dialog.Alert();
        m_device_disconnected_dialog.ShowThreaded();
    }

    private void HideDisconnectedMessage()
    {
        if (m_device_disconnected_dialog != null)
            m_device_disconnected_dialog.Hide();

        m_device_disconnected_dialog = null;
    }

    /**
     * Names the patch's target device when known; an unknown target ID gets a generic message and
     * is printed in hex to stdout.
     */
    private void ShowPatchTypeMismatchMessage(L6Patch patch)
    {
        int target_dev_id = -1;
        if (patch != null)
            target_dev_id = patch.GetTargetMIDIID();

        String device_name = null;
        device_name = L6ProductConstants.GetNameForID(target_dev_id);

        String msg;
        if (device_name == null)
        {
            msg = "This " + L6Globals.TONESTR + " is not compatible with the " + m_device_name + ".";
            System.out.println("Tried to open tone with unknown target dev: " + Integer.toHexString(target_dev_id));
        }
        else
            msg = "This " + L6Globals.TONESTR + " was created for the " + device_name + ", and is not compatible with the " + m_device_name + ".";

        L6MsgDialog.ShowAlert(GetActiveFrame(), "Device Mismatch", msg);
    }

    /**
     * Like ShowPatchTypeMismatchMessage, but against a bundle's target device ID instead of the
     * current device.
     */
    private void ShowPatchBundleTypeMismatchMessage(L6Patch patch, int target_id)
    {
        int target_dev_id = -1;
        if(patch != null)
            target_dev_id = patch.GetTargetMIDIID();

        String device_name = null;
        device_name = L6ProductConstants.GetNameForID(target_dev_id);

        String bundle_device_name = L6ProductConstants.GetNameForID(target_id);

        String msg;
        if (device_name == null)
        {
            msg = "This " + L6Globals.TONESTR + " is not compatible with the " + bundle_device_name + ".";
            System.out.println("Tried to open tone with unknown target dev: " + Integer.toHexString(target_dev_id));
        }
        else
            msg = "This " + L6Globals.TONESTR + " was created for the " + device_name + ", and is not compatible with the " + bundle_device_name + ".";

        L6MsgDialog.ShowAlert(GetActiveFrame(), "Device Mismatch", msg);
    }

    /**
     * Wording is plural during a multi translation; PREFKEY_OPTDLG_TRANSLATIONWARNING lets the
     * user turn this alert off.
     */
    private void ShowGenericTranslationWarning()
    {
        String msg = null;
        if (m_multi_translation)
        {
            msg = "Warning:\nSome of the models in these " + L6Globals.TONESTR + "s are not supported by the " +
                           m_device.GetName() + ".\n" +
                           "They have been replaced with an appropriate substitute.";
        }
        else
        {
            msg = "Warning:\nSome of the models in this " + L6Globals.TONESTR + " are not supported by the " +
                           m_device.GetName() + ".\n" +
                           "They have been replaced with an appropriate substitute.";
        }

        L6MsgDialog.ShowOptionalAlert(GetActiveFrame(), GetPrefs(), PREFKEY_OPTDLG_TRANSLATIONWARNING, "Translation Warning", msg );
    }

    /**
     * Shown by OnSyncDevice when the sync dialog highlighted a patch that CheckCanWritePatch
     * rejected.
     */
    private void ShowNonWriteablePatchMsg()
    {
        String msg = "Warning:\nSome of the models in the tones you are attempting to write are not installed.\nThese tones have been highlighted.";
        L6MsgDialog.ShowAlert(GetActiveFrame(), "Warning", msg);
    }

    // compatibility: 0 = none, 1 = needs translation, 2 = exact match
    public int GetPatchCompatibility(L6Patch patch)
    {
        // Before any successful configuration nothing is compatible.
        if (!m_device_and_editor_ok)
            return 0;

        return L6ToneCompatibilityFilter.GetCompatibility(patch.GetTargetMIDIID(), m_device.GetDeviceID());
    }

    /**
     * Same rating against any target ID, for bundles that belong to another device.
     */
    public int GetPatchCompatibility(L6Patch patch, int target_id)
    {
        return L6ToneCompatibilityFilter.GetCompatibility(patch.GetTargetMIDIID(), target_id);
    }

    /**
     * Brackets a batch of translations: warnings start enabled, and TranslatePatch turns them off
     * after the first one shown.
     */
    public void BeginMultiTranslation()
    {
        m_multi_translation = true;
        m_show_xlation_msgs = true;
    }

    public void EndMultiTranslation()
    {
        m_multi_translation = false;
        m_show_xlation_msgs = true;
    }

    // translation status
    private L6PatchFilter.PatchTranslationInfo m_xlate_info = new L6PatchFilter.PatchTranslationInfo();

    private BundleStructureValidator m_bundle_validator = new BundleStructureValidator();

    /**
     * Translates patch in place for the current device. A null filter result fails; a different
     * result object is copied into patch, so references held elsewhere stay valid. An explicit
     * warning message is shown as is, a plain translation shows the generic warning, and a
     * translation exception shows an error only when warnings are requested.
     */
    public boolean TranslatePatch(L6Patch patch, boolean show_warnings, boolean exact_match_required)
    {
        try {
            m_xlate_info.Clear();

            L6Patch target_type = L6PatchFilter.GetInstance().Translate(m_xlate_info, patch, m_device, exact_match_required);

            if (target_type == null) {
                return false;
            }

            if (target_type != patch) {
                patch.CopyFrom(target_type, true);
                patch.CopyExtraInfoFrom(target_type);
            }

            if (m_xlate_info.warning_flag) {
                if (show_warnings && m_show_xlation_msgs)
                {
                    // warning message
                    String warning = m_xlate_info.message.toString();
                    L6MsgDialog.ShowAlert(GetActiveFrame(), "Translation Warning", "Warning:\n" + warning);

                    if (m_multi_translation)
                    {
                        m_show_xlation_msgs = false;
                    }
                }
            }
            else
            {
                // Translated message
                if (m_xlate_info.translated_flag)
                {
                    if (show_warnings && m_show_xlation_msgs)
                    {
                        ShowGenericTranslationWarning();

                        if (m_multi_translation)
                        {
                            m_show_xlation_msgs = false;
                        }
                    }
                }
            }

            return true;
        }
        catch(L6PatchFilter.PatchTranslationException ex)
        {
            if (show_warnings)
            {
                L6MsgDialog.ShowAlert(GetActiveFrame(), "Translation Error",
                                               "Translation error: " + ex.getMessage());
            }

            return false;
        }
    }

    /**
     * Ratings from GetPatchCompatibility: 2 translates with exact match required, 1 allows
     * substitution, 0 shows a mismatch alert when asked and fails. On success the patch is stamped
     * with the current device ID, so a patch rated 1 becomes a patch for this device.
     */
    public boolean CheckCompatibilityAndTranslate(L6Patch patch, boolean show_warnings)
    {
        boolean translated;
        int match = GetPatchCompatibility(patch);

        if( match == 2 )
        {
            translated = TranslatePatch(patch, show_warnings, true);
        }
        else if( match == 1 )
        {
            translated = TranslatePatch(patch, show_warnings, false);
        }
        else
        {
            // cannot be translated
            if( show_warnings )
            {
                ShowPatchTypeMismatchMessage(patch);
            }

            return false;
        }

        // set current editor model id information
        if( translated )
        {
            patch.SetTargetMIDIID(m_device.GetDeviceID());
        }

        return translated;
    }

    /**
     * For bundles of another device only an exact match (2) is accepted, and nothing is
     * translated.
     */
    public boolean CheckCompatibilityForBundle( L6Patch patch, int target_id, boolean show_warnings )
    {
        int match = GetPatchCompatibility(patch, target_id);

        if( match == 2 )
        {
            return true;
        }
        else
        {
            if( show_warnings )
            {
                ShowPatchBundleTypeMismatchMessage(patch, target_id);
            }

            return false;
        }
    }

    /**
     * Determine if we can write a specific patch
     * to the device.
     */
    public boolean CheckCanWritePatch(L6Patch patch)
    {
        return true;
    }

    /**
     * Set only through SetBusy; read by UpdateCommandsEnabled.
     */
    protected boolean m_busy = false;

    // active frame
    private void SetActiveFrame(Window active_frame)
    {
        L6Frame.SetLastActiveWindow(active_frame);
    }

    /**
     * Returns the last active window only when it is a Frame; a dialog or no window gives null.
     */
    private Frame GetActiveFrame()
    {
        Window f = L6Frame.GetLastActiveWindow();

        if (f instanceof Frame)
            return (Frame)f;

        return null;
    }

    public static void main(String args[])
    {
        Launch(args);
    }

    /**
     * Uses the librarian.home_dir preference when set; otherwise DEFAULT_TONES_FOLDER under the
     * user's documents directory, or under the file system's home directory when that is unknown.
     * The directory is created when missing; null only when no base directory exists.
     */
    public File GetTonesDirectory()
    {
        String prefkey_tones_home_dir = "librarian.home_dir";

        String tones_home_dir = null;
        {
            tones_home_dir = GetPrefs().GetStringProperty(prefkey_tones_home_dir);

            if (tones_home_dir != null)
            {
                File home_dir = new File(tones_home_dir);

                if(   ! home_dir.exists())
                    home_dir.mkdirs();

                return home_dir;
            }
        }

        File doc_dir = L6PlatformUtils.GetUserDocumentsDirectory();
        if (doc_dir == null)
            doc_dir = L6FileSystem.GetInstance().getHomeDirectory();
        if (doc_dir != null)
        {
            File home_dir = new File(doc_dir, L6EditorAppConfig.DEFAULT_TONES_FOLDER);
            if (! home_dir.exists())
                home_dir.mkdirs();

            return home_dir;
        }

        return null;
    }

    // downloaded tones
    public File GetDownloadedTonesDirectory()
    {
        String pref = "customtone_browser.downloaded_tones_dir";

        String path = GetPrefs().GetStringProperty(pref);

        if (path == null)
        {
            File parent = GetTonesDirectory();
            if (parent == null)
                return null;

            File dir = new File(parent, "Downloaded " + L6Globals.TONESTR + "s");
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            GetPrefs().SetStringProperty(pref, dir.getPath());
            return dir;
        }
        else
        {
            File dir = new File(path);
            if ( ! dir.exists())
                dir.mkdirs();

            return dir;
        }
    }

    /**
     * Same pattern as GetDownloadedTonesDirectory, with a Backups folder and PREFKEY_BACKUPS_DIR.
     */
    public File GetBackupTonesDirectory()
    {
        String pref = PREFKEY_BACKUPS_DIR;

        String path = GetPrefs().GetStringProperty(pref);

        if (path == null)
        {
            File parent = GetTonesDirectory();
            if (parent == null)
                return null;

            File dir = new File(parent, "Backups");
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            GetPrefs().SetStringProperty(pref, dir.getPath());
            return dir;
        }
        else
        {
            File dir = new File(path);
            if ( ! dir.exists())
                dir.mkdirs();

            return dir;
        }
    }

    /**
     * Same pattern with a Templates folder and PREFKEY_TEMPLATES_DIR; the editor's template menu
     * is built from it.
     */
    public File GetTemplatesDirectory()
    {
        String pref = PREFKEY_TEMPLATES_DIR;

        String path = GetPrefs().GetStringProperty(pref);

        if (path == null)
        {
            File parent = GetTonesDirectory();
            if (parent == null)
                return null;

            File dir = new File(parent, "Templates");
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            GetPrefs().SetStringProperty(pref, dir.getPath());
            return dir;
        }
        else
        {
            File dir = new File(path);
            if ( ! dir.exists())
                dir.mkdirs();

            return dir;
        }
    }

    /**
     * Gate for every structural edit in the librarian's patch tree; each method returns false to
     * veto. It translates or checks patches for the target device, keeps fixed bundles' shape,
     * marks changed slots of the device bundle unsynced, and sets m_current_patch_has_moved when
     * the editor's current patch is involved.
     */
    private class BundleStructureValidator implements L6PatchTree.BundleStructureValidator
    {
        /**
         * Only for patches whose target ID passes IsSharcTone: both must have a model under the
         * fixed key 196608 and the two model IDs must match. Any other target ID, or a missing
         * model, counts as different.
         */
        private boolean IsSameAmp(L6Patch patch1, L6Patch patch2)
        {
            int target_id1 = patch1.GetTargetMIDIID();
            int target_id2 = patch2.GetTargetMIDIID();

            if( L6ProductConstants.IsSharcTone(target_id1) )
            {
                // amp module
                L6Model amp1 = patch1.GetModel( 196608 );
                L6Model amp2 = patch2.GetModel( 196608 );

                if( amp1 == null || amp2 == null )
                {
                    return false;
                }

                return amp1.GetID() == amp2.GetID();
            }
            else
            {
                return false;
            }
        }

        /**
         * Accepts a new patch list for old_bank. Fixed bundles must keep the patch count. Checks
         * run for non-fixed bundles and for the device bundle, but not for fixed bundles of other
         * devices.
         */
        public boolean ValidateChangeBankStructure(L6Bundle parent_bundle, L6PatchBank old_bank, Vector patches)
        {
            boolean is_hsc_bundle = parent_bundle != null && parent_bundle.IsFixed();
            boolean modify_device_data = (parent_bundle == m_device.GetPatchManager().GetBundle());
            int parent_bundle_target_id = parent_bundle == null ? -1 : parent_bundle.GetTargetDeviceID();

            if (is_hsc_bundle && patches.size() != old_bank.NumPatches())
                return false;

            L6Patch old_patch = null;
            L6Patch new_patch = null;
            int patch_number = -1;
            int bank_number = -1;

            BeginMultiTranslation();

            if (!is_hsc_bundle || modify_device_data)
            {
                for( int c = 0; c < patches.size(); c++ )
                {
                    old_patch = old_bank.GetPatch(c);
                    new_patch = (L6Patch)patches.get(c);

                    if( old_patch != null && new_patch != null )
                    {
                        // translate
                        if (old_patch.GetTargetMIDIID() != new_patch.GetTargetMIDIID())
                        {
                            // A patch from another device is translated when it goes into the
                            // device bundle, and must match the bundle's target exactly anywhere
                            // else.
                            if (modify_device_data)
                            {
                                if ( ! CheckCompatibilityAndTranslate(new_patch, true))
                                {
                                    EndMultiTranslation();
                                    return false;
                                }
                            }
                            else
                            {
                                if ( ! CheckCompatibilityForBundle(new_patch, parent_bundle_target_id, true))
                                {
                                    EndMultiTranslation();
                                    return false;
                                }
                            }
                        }



                        // amp patches need the same amp
                        if( old_patch.GetType() == 2 )
                        {
                            // Type-2 patches accept only a replacement with the same amp model;
                            // other types must keep their type.
                            if( !IsSameAmp(old_patch, new_patch) )
                            {
                                EndMultiTranslation();
                                return false;
                            }
                        }

                        // check type
                        else if (old_patch.GetType() != new_patch.GetType())
                        {
                            EndMultiTranslation();
                            return false;
                        }
                    }
                }
            }

            /* Set Sync Flags */
            EndMultiTranslation();

            // Second pass: in the device bundle each changed slot is marked unsynced by the old
            // patch's bank and patch index, failing when the old patch has no position; elsewhere
            // only the current-patch check is made.
            L6Patch current_patch = m_editor.GetCurrentPatch();

            if (modify_device_data)
            {
                for( int c = 0; c < patches.size(); c++ )
                {
                    old_patch = old_bank.GetPatch(c);
                    new_patch = (L6Patch)patches.get(c);
                    patch_number = L6PatchPath.GetPatchIndex(old_patch);
                    bank_number = L6PatchPath.GetBankIndex(old_patch);

                    if( old_patch != new_patch )
                    {
                        if (bank_number == -1 || patch_number == -1)
                            return false;

                        m_device.GetPatchManager().SetPatchSyncStatus(bank_number,  patch_number, false);

                        if( old_patch == current_patch || new_patch == current_patch )
                        {
                            m_current_patch_has_moved = true;
                        }
                    }
                }
            }
            else
            {
                for(int c = 0; c < patches.size(); c++ )
                {
                    old_patch = null;
                    if (c < old_bank.NumPatches()) old_patch = old_bank.GetPatch(c);
                    new_patch = (L6Patch)patches.get(c);

                    if( old_patch != new_patch )
                    {
                        if (old_patch == current_patch || new_patch == current_patch)
                        {
                            m_current_patch_has_moved = true;
                        }
                    }
                }
            }

            return true;
        }

        /**
         * Accepts a new bank list for parent_bundle. Except for pastes, fixed and device bundles
         * must keep their bank count. Only the first min(new, existing) banks are compared;
         * pasting 6 banks over a 4-bank bundle checks banks 0 to 3.
         */
        public boolean ValidateChangeBundleStructure(L6Bundle parent_bundle, Vector banks, boolean is_paste)
        {
            boolean is_hsc_bundle = parent_bundle != null && parent_bundle.IsFixed();
            boolean modify_device_data = (parent_bundle == m_device.GetPatchManager().GetBundle());
            int parent_bundle_target_id = parent_bundle == null ? -1 : parent_bundle.GetTargetDeviceID();

            if( !is_paste && ( is_hsc_bundle || modify_device_data ) && banks.size() != parent_bundle.NumBanks() )
            {
                return false;
            }

            L6PatchBank old_bank = null;
            L6PatchBank new_bank = null;
            L6Patch old_patch = null;
            L6Patch new_patch = null;

            int bank_size = banks.size();

            if( parent_bundle.NumBanks() < bank_size )
            {
                bank_size = parent_bundle.NumBanks();
            }

            BeginMultiTranslation();

            if (!is_hsc_bundle || modify_device_data)
            {
                for(int c = 0; c < bank_size ; c++ )
                {
                    old_bank = parent_bundle.GetBank(c);
                    new_bank = (L6PatchBank)banks.get(c);

                    if( old_bank != null && new_bank != null )
                    {
                        if( old_bank != new_bank )
                        {
                            // loop through patches in banks and translate/confirm
                            int patch_size = old_bank.NumPatches();

                            // A paste may bring shorter banks and is compared up to the shorter
                            // length; otherwise each changed bank must keep its patch count.
                            if( is_paste )
                            {
                                if( new_bank.NumPatches() < patch_size )
                                    patch_size = new_bank.NumPatches();
                            }
                            else
                            {
                                if( new_bank.NumPatches() != patch_size )
                                {
                                    EndMultiTranslation();
                                    return false;
                                }
                            }

                            // Validate and translate patches
                            for( int patch = 0; patch < patch_size; patch++ )
                            {
                                old_patch = old_bank.GetPatch(patch);
                                new_patch = new_bank.GetPatch(patch);

                                // translate
                                if (old_patch.GetTargetMIDIID() != new_patch.GetTargetMIDIID())
                                {
                                    if (modify_device_data)
                                    {
                                        if ( ! CheckCompatibilityAndTranslate(new_patch, true))
                                        {
                                            EndMultiTranslation();
                                            return false;
                                        }
                                    }
                                    else
                                    {
                                        if ( ! CheckCompatibilityForBundle(new_patch, parent_bundle_target_id, true))
                                        {
                                            EndMultiTranslation();
                                            return false;
                                        }
                                    }
                                }




                                // check type
                                if( old_patch.GetType() == 2 )
                                {
                                    if( !IsSameAmp(old_patch, new_patch) )
                                    {
                                        EndMultiTranslation();
                                        return false;
                                    }
                                }
                                else if( old_patch.GetType() != new_patch.GetType() )
                                {
                                    EndMultiTranslation();
                                    return false;
                                }
                            }
                        }
                    }
                }
            }

            EndMultiTranslation();

            L6Patch current_patch = m_editor.GetCurrentPatch();

            // For the device bundle each replaced bank has its patches and its attributes marked
            // unsynced and its name conformed; a bank without an index fails the edit.
            if (modify_device_data)
            {
                int bank_number = -1;

                // flag non hsc banks
                for( int c = 0; c < bank_size ; c++ )
                {
                    old_bank = parent_bundle.GetBank(c);
                    new_bank = (L6PatchBank)banks.get(c);
                    bank_number =  L6PatchPath.GetIndex(old_bank);

                    if (bank_number == -1)
                        return false;

                    if( old_bank != new_bank )
                    {
                        int patch_size = old_bank.NumPatches();

                        if (is_paste && new_bank.NumPatches() < patch_size)
                            patch_size = new_bank.NumPatches();

                        for( int patch = 0; patch < patch_size; patch++ )
                        {
                            old_patch = old_bank.GetPatch(patch);
                            new_patch = new_bank.GetPatch(patch);

                            if( old_bank != new_bank )
                            {
                                m_device.GetPatchManager().SetPatchSyncStatus( bank_number, patch, false);

                                // move edit buffer position
                                if( old_patch == current_patch || new_patch == current_patch )
                                {
                                    m_current_patch_has_moved = true;
                                }
                            }
                        }

                        MaybeConformDeviceBankName(new_bank, c);

                        m_device.GetPatchManager().SetBankAttributesSynchronized(c, false);
                    }
                }
            }
            else
            {
                // Other bundles only need the current-patch check.
                for( int c = 0; c < bank_size ; c++ )
                {
                    old_bank = null;
                    if (c < parent_bundle.NumBanks())
                        old_bank = parent_bundle.GetBank(c);

                    new_bank = (L6PatchBank)banks.get(c);

                    if( old_bank != new_bank && old_bank != null)
                    {
                        int patch_size = old_bank.NumPatches();

                        if( is_paste )
                        {
                            if( new_bank.NumPatches() < patch_size )
                                patch_size = new_bank.NumPatches();
                        }

                        for( int patch = 0; patch < patch_size; patch++ )
                        {
                            old_patch = old_bank.GetPatch(patch);
                            new_patch = new_bank.GetPatch(patch);

                            // move edit buffer position
                            if( old_bank != new_bank && (old_patch == current_patch || new_patch == current_patch ))
                            {
                                m_current_patch_has_moved = true;
                            }
                        }

                    }
                }
            }

            return true;
        }

        /**
         * Replacing one patch. In the device bundle or a fixed bundle, type-2 patches need the
         * same amp and other patches must keep their type and are translated or checked like in
         * bank changes. In the device bundle the slot is then marked unsynced.
         */
        public boolean ValidateReplace(L6Patch new_patch, L6PatchPath path)
        {
            int bank_number = -1;
            int patch_number = -1;

            L6Bundle parent_bundle = path.GetBundle();
            boolean is_hsc_bundle = parent_bundle != null && parent_bundle.IsFixed();
            boolean modify_device_data = (parent_bundle == m_device.GetPatchManager().GetBundle());
            int parent_bundle_target_id = parent_bundle == null ? -1 : parent_bundle.GetTargetDeviceID();

            L6Patch old_patch = (L6Patch)path.GetPatch();

            if (modify_device_data || is_hsc_bundle)
            {
                // check type
                if( old_patch.GetType() == 2 )
                {
                    if( !IsSameAmp(old_patch, new_patch) )
                    {
                        return false;
                    }
                }
                else
                {
                    if( new_patch.GetType() != old_patch.GetType() )
                        return false;

                    if (old_patch.GetTargetMIDIID() != new_patch.GetTargetMIDIID())
                    {
                        if (modify_device_data)
                        {
                            if (!CheckCompatibilityAndTranslate(new_patch, true))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            if ( ! CheckCompatibilityForBundle(new_patch, parent_bundle_target_id, true))
                            {
                                return false;
                            }
                        }
                    }
                }
            }


            if (modify_device_data)
            {
                // flag non hsc banks
                bank_number = path.GetBankIndex();
                patch_number = path.GetPatchIndex();
                m_device.GetPatchManager().SetPatchSyncStatus(bank_number, patch_number, false);

                // move edit buffer position
                L6Patch current_patch = m_editor.GetCurrentPatch();
                if( old_patch == current_patch )
                {
                    m_current_patch_has_moved = true;
                }
            }

            return true;
        }

        /**
         * Replacing a whole bank. In device and fixed bundles the new bank must have the same
         * patch count and each patch follows the single-patch rules. In the device bundle every
         * slot and the bank's attributes are marked unsynced and the bank name is conformed.
         */
        public boolean ValidateReplace(L6PatchBank new_bank, L6PatchPath path)
        {
            int bank_number = -1;
            int patch_number = -1;

            L6Bundle parent_bundle = path.GetBundle();
            boolean is_hsc_bundle = parent_bundle != null && parent_bundle.IsFixed();
            boolean modify_device_data = (parent_bundle == m_device.GetPatchManager().GetBundle());
            int parent_bundle_target_id = parent_bundle == null ? -1 : parent_bundle.GetTargetDeviceID();

            L6PatchBank old_bank = path.GetBank();
            L6Patch old_patch;
            L6Patch new_patch;

            if (modify_device_data || is_hsc_bundle)
            {
                // check type
                if (old_bank.NumPatches() != new_bank.NumPatches())
                    return false;

                // loop through patches
                for(int c = 0; c < old_bank.NumPatches(); c ++ )
                {
                    new_patch = (L6Patch)new_bank.GetPatch(c);
                    old_patch = old_bank.GetPatch(c);

                    // check type
                    if( old_patch.GetType() == 2 )
                    {
                        if( !IsSameAmp(old_patch, new_patch) )
                        {
                            return false;
                        }
                    }
                    else
                    {
                        if (new_patch.GetType() != old_patch.GetType())
                        {
                            return false;
                        }

                        // perform translation
                        if (old_patch.GetTargetMIDIID() != new_patch.GetTargetMIDIID())
                        {
                            if (modify_device_data)
                            {
                                if (!CheckCompatibilityAndTranslate(new_patch, true))
                                {
                                    return false;
                                }

                            }
                            else
                            {
                                if ( ! CheckCompatibilityForBundle(new_patch, parent_bundle_target_id, true))
                                {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }

            if (modify_device_data)
            {
                for(int c = 0; c < old_bank.NumPatches(); c ++ )
                {
                    old_patch = old_bank.GetPatch(c);

                    // Reset sync status for plugged in devices
                    bank_number = path.GetBankIndex();
                    patch_number = c;
                    m_device.GetPatchManager().SetPatchSyncStatus(bank_number, patch_number, false);

                    // invalidate bank names and sizes
                    m_device.GetPatchManager().SetBankAttributesSynchronized(bank_number, false);

                    // move edit buffer position
                    L6Patch current_patch = m_editor.GetCurrentPatch();
                    if( old_patch == current_patch )
                    {
                        m_current_patch_has_moved = true;
                    }
                }

                MaybeConformDeviceBankName(new_bank, path.GetBankIndex());
            }

            return true;
        }

        /**
         * Swaps two patches or two banks; the bundle comes from the second path. In device and
         * fixed bundles type-2 patches are never swapped, types must match and banks must be the
         * same size. Device-bundle swaps mark every affected slot and bank unsynced. Paths that
         * are neither two patches nor two banks are rejected.
         */
        public boolean ValidateSwap(L6PatchPath obj1, L6PatchPath obj2)
        {
            int bank_number = -1;
            int patch_number = -1;
            L6Patch patch1;
            L6Patch patch2;
            L6PatchBank bank1;
            L6PatchBank bank2;

            // swap patches
            if( obj1.IsValidPatchIndex() && obj2.IsValidPatchIndex() )
            {
                L6Bundle parent_bundle = obj2.GetBundle();
                boolean is_hsc_bundle = parent_bundle != null && parent_bundle.IsFixed();
                boolean modify_device_data = (parent_bundle == m_device.GetPatchManager().GetBundle());

                patch1 = obj1.GetPatch();
                patch2 = obj2.GetPatch();

                if (modify_device_data || is_hsc_bundle)
                {
                    if (patch1.GetType() == 2)
                    {
                        // amp patches cannot be swapped
                        return false;
                    }
                    else if (patch1.GetType() != patch2.GetType())
                        return false;
                }

                if (modify_device_data)
                {
                    // mark both patches as unsynced
                    bank_number = obj1.GetBankIndex();
                    patch_number = obj1.GetPatchIndex();
                    m_device.GetPatchManager().SetPatchSyncStatus(bank_number, patch_number, false);

                    bank_number = obj2.GetBankIndex();
                    patch_number = obj2.GetPatchIndex();
                    m_device.GetPatchManager().SetPatchSyncStatus(bank_number, patch_number, false);

                    // move edit buffer position
                    L6Patch current_patch = m_editor.GetCurrentPatch();
                    if( patch1 == current_patch || patch2 == current_patch )
                    {
                        m_current_patch_has_moved = true;
                    }
                }
            }
            //  swap banks
            else if( obj1.IsValidBankIndex() && obj2.IsValidBankIndex() )
            {
                L6Bundle parent_bundle = obj2.GetBundle();
                boolean is_hsc_bundle = parent_bundle != null && parent_bundle.IsFixed();
                boolean modify_device_data = (parent_bundle == m_device.GetPatchManager().GetBundle());

                bank1 = obj1.GetBank();
                bank2 = obj2.GetBank();

                if (modify_device_data || is_hsc_bundle)
                {
                    // check type
                    if( bank2.NumPatches() != bank1.NumPatches() )
                        return false;
                    for(int c = 0; c < bank2.NumPatches(); c ++ )
                    {
                        patch1 = bank1.GetPatch(c);
                        patch2 = bank2.GetPatch(c);
                        if( patch1.GetType() == 2 )
                        {
                            // amp patches cannot be swapped
                            return false;
                        }

                        // check for same type
                        if( patch1.GetType() != patch2.GetType() )
                            return false;
                    }
                }

                // mark all patches of both banks as unsynced
                if (modify_device_data)
                {
                    L6Patch current_patch = m_editor.GetCurrentPatch();


                    for(int c = 0; c < bank1.NumPatches(); c ++ )
                    {
                        patch1 = bank1.GetPatch(c);

                        bank_number = obj1.GetBankIndex();
                        patch_number = c;
                        m_device.GetPatchManager().SetPatchSyncStatus(bank_number, patch_number, false);

                        // invalidate bank names and sizes
                        m_device.GetPatchManager().SetBankAttributesSynchronized(bank_number, false);

                        if( patch1 == current_patch )
                        {
                            m_current_patch_has_moved = true;
                        }
                    }

                    for(int c = 0; c < bank2.NumPatches(); c ++ )
                    {
                        patch2 = bank2.GetPatch(c);

                        bank_number = obj2.GetBankIndex();
                        patch_number = c;
                        m_device.GetPatchManager().SetPatchSyncStatus(bank_number, patch_number, false);

                        // invalidate bank names and sizes
                        m_device.GetPatchManager().SetBankAttributesSynchronized(bank_number, false);

                        if( patch2 == current_patch )
                        {
                            m_current_patch_has_moved = true;
                        }
                    }

                    MaybeConformDeviceBankName(bank1, obj1.GetBankIndex());
                    MaybeConformDeviceBankName(bank2, obj2.GetBankIndex());
                }
            }
            else
            {
                // error
                return false;
            }

            return true;
        }

        /**
         * Names longer than the device limit are rejected, e.g. 17 characters against a limit of
         * 16. The patch limit comes from the patch's target ID; a bank limit applies only to fixed
         * banks and uses the first patch's target, or -1 for an empty bank. Device-bundle sync
         * flags change only when the name actually differs.
         */
        public boolean ValidateRename(L6PatchPath path, String new_name)
        {
            boolean modify_device_data = (path.GetBundle() == m_device.GetPatchManager().GetBundle());

            if (path.IsValidPatchIndex())
            {

                L6Patch patch = (L6Patch)path.GetPatch();

                // check name length
                int target_id = patch.GetTargetMIDIID();
                int max_chars = L6ProductConstants.GetMaxNameCharsForDevice(target_id);

                if (new_name.length() > max_chars)
                {
                    return false;
                }

                if (modify_device_data)
                {
                    // update sync status if name has changed
                    if( ! new_name.equals(patch.GetName()))
                    {
                        m_device.GetPatchManager().SetPatchSyncStatus(path.GetBankIndex(), path.GetPatchIndex(), false);
                    }

                    // move edit buffer position
                    L6Patch current_patch = m_editor.GetCurrentPatch();
                    if( patch == current_patch )
                    {
                        m_current_patch_has_moved = true;
                    }

                }
            }
            else if( path.IsValidBankIndex() )
            {
                L6PatchBank bank = path.GetBank();

                if( bank.IsFixed() )
                {
                    // check maximum number of bank chars
                    int target_id = -1;
                    if (bank.NumPatches() > 0)
                    {
                        target_id = bank.GetPatch(0).GetTargetMIDIID();
                    }

                    int max_chars = L6ProductConstants.GetMaxBankNameCharsForDevice(target_id);

                    if (new_name.length() > max_chars)
                        return false;
                }

                // update sync status if name has changed
                if( ! new_name.equals(bank.GetName()) && modify_device_data)
                {
                    m_device.GetPatchManager().SetBankAttributesSynchronized(path.GetBankIndex(), false);
                }
            }
            else
            {
                return false;
            }

            return true;
        }

        private void MaybeConformDeviceBankName(L6PatchBank bank, int bank_index)
        {
            // if the device does not support renaming banks,
            // we rename the bank to the appropriate default name
            boolean can_rename_banks = L6ProductConstants.CanRenameDeviceBanks(m_device.GetDeviceID());
            if (!can_rename_banks)
            {
                // The default name comes from the device's bank topology; an index with no
                // topology leaves the name alone.
                L6Device.BankTopology btop = m_device.GetTopology().GetBankTopology(bank_index);
                if (btop != null)
                {
                    bank.SetName(btop.GetDefaultName());
                }
            }
        }
    }

    /**
     * Runs one device task at a time. Under the object lock it refuses while unconfigured or while
     * m_device_task is taken, sets priorities and runs PreTask on the caller's thread, where
     * dialogs may appear. Blocking mode waits and returns the task's result; otherwise true only
     * means the task started, and Final frees the slot.
     */
    public boolean StartDeviceTask(DeviceTask task, boolean block)
    {
        synchronized(this)
        {
            if (! m_device_and_editor_ok)
                return false;

            if (m_device_task != null)
            {
                ShowPleaseWaitWhileBusyMessage();
                return false;
            }

            m_device_task = task;
            // Task thread one above normal priority, monitor one below.
            task.SetTaskPriority(Thread.NORM_PRIORITY + 1);
            task.SetMonitorPriority(Thread.NORM_PRIORITY - 1);

            boolean result = false;

            if (task.PreTask())
            {
                if (block)
                {
                    task.StartAndWait();
                    m_device_task = null;
                    result = task.GetResult();
                }
                else
                {
                    task.Start();
                    result = true;
                }
            }
            else
            {
                // PreTask said no, so the slot is freed and nothing runs.
                m_device_task = null;
                result = false;
            }

            return result;
        }
    }

    /**
     * The running device task or null; guarded by this object's lock in StartDeviceTask and
     * ShowConfigure and cleared by DeviceTask.Final.
     */
    private DeviceTask m_device_task = null;

    /**
     * Template for device operations: PreTask on the starting thread, DoTask on the task thread
     * while busy with the MIDI manager locked, PostTask always after DoTask with its result
     * combined by AND, FinalTask from Final. An exception makes the result false and is reported.
     */
    abstract private class DeviceTask extends L6MonitoredTask
    {
        abstract protected boolean PreTask();
        abstract protected boolean DoTask() throws Exception;
        abstract protected boolean PostTask();
        abstract protected boolean FinalTask();

        /**
          * The progress signal of the task
          */
        private L6ProgressSignal m_progress = new L6ProgressSignal(1);
        /**
         * Starts with a maximum of 1; each DoTask sets the real maximum before reporting progress.
         */
        private boolean m_result = false;

        protected L6ProgressSignal GetProgressSignal()
        {
            return m_progress;
        }

        public boolean GetResult()
        {
            return m_result;
        }

        /**
         * Constructor
         * @param name The task name
         */
        public DeviceTask(String name)
        {
            super(name);
            m_progress.SetMessage(null);
        }

        public void Task()
        {
            m_result = false;

            SetBusy(true);
            // The MIDI manager is locked for the whole operation and unlocked after the catch
            // below.
            GetDevice().GetMIDIManager().Lock();

            try
            {
                m_librarian.SetDeviceProgress(0f, null);

                try
                {
                    m_result = DoTask();
                    // A stopped task skips the patch manager's post-task step.
                    if (!L6Thread.IsCurrentThreadStopping())
                        GetDevice().GetPatchManager().OnPostDeviceTask();
                }
                finally
                {
                    m_progress.End();

                    // PostTask runs even when DoTask throws, and a false result from it turns
                    // success into failure.
                    m_result &= PostTask();
                }
            }
            catch(Exception e)
            {
                m_result = false;
                HandleAppException(this, e, null);
            }

            GetDevice().GetMIDIManager().Unlock();

            // The librarian returns to online mode (0) whatever the outcome.
            m_librarian.SetMode(0);
            SetBusy(false);
        }

        /**
         * Estimates remaining time for the librarian. Speed is progress per second since start,
         * smoothed as avg += (new - avg) * 0.3. After 10 s at 25%, speed is 0.025/s and (1 - 0.25)
         * / 0.025 gives 30 seconds remaining; at 20 s and 40%, speed 0.02 moves avg to 0.0235 and
         * the estimate to 25 s.
         */
        public void Monitor()
        {
            String msg = null;

            float progress = 0.0f;
            long start_millis = System.currentTimeMillis();
            float progress_per_second_average = -1f;
            int seconds = 0;

            try
            {
                while(IsTaskActive() && !IsMonitorStopping())
                {
                    m_progress.Wait();

                    float elapsed = ((System.currentTimeMillis() - start_millis) / 1000f);

                    progress = m_progress.GetNormalizedProgress();

                    // average speed since start, smoothed
                    if (elapsed != 0f)
                    {
                        float progress_per_second = progress / elapsed;

                        // The first sample seeds the average.
                        if (progress_per_second_average < 0f)
                        {
                            progress_per_second_average = progress_per_second;
                        }
                        else
                        {
                            progress_per_second_average += (progress_per_second - progress_per_second_average) * 0.3f;
                        }
                    }

                    // determine seconds
                    if (progress_per_second_average != 0f)
                        seconds = (int)((1f - progress) / progress_per_second_average);

                    String time;

                    // time string
                    if (seconds >= 60)
                    {
                        // From a minute up the text is minutes and zero-padded seconds: 125 s
                        // shows as 2:05.
                        int minutes = seconds / 60;
                        int rest = seconds - minutes * 60;
                        time = "" + minutes + ":" + (rest < 10 ? ("0" + rest) : ("" + rest));
                    }
                    else
                    {
                        time = "" + seconds + " seconds";
                    }

                    msg = time + " remaining";

                    m_librarian.SetDeviceProgress(progress, msg);
                }

                // Clears the display once the task ends or the monitor is stopped.
                m_librarian.SetDeviceProgress(0f, null);
            }
            catch(Exception e)
            {
                HandleAppException(this, e, null);
            }
        }

        /**
         * Frees the slot for the next StartDeviceTask and resets the device's impatient mode flag.
         */
        public void Final()
        {
            FinalTask();

            m_device_task = null;

            L6Device.IMPATIENT_MODE = false;
        }
    }

    /**
      * Refresh device task
      */
    private class RefreshDeviceTask extends DeviceTask
    {
        /**
         * When true, PreTask reopens the MIDI ports and reconnects before the refresh reads the
         * device's whole bundle.
         */
        private boolean m_reconnect = true;

        public RefreshDeviceTask(boolean reconnect)
        {
            super("Refresh Device");
            m_reconnect = reconnect;
        }

        /**
         * After the first refresh, unsynced local changes would be overwritten, so the user must
         * confirm. A failed reconnect cancels the refresh.
         */
        protected boolean PreTask()
        {
            // check if there are any unsynced items
            if (m_device.GetTopology().GetNumUnsyncedItems() > 0 && m_initial_refresh && !L6Dialog.ShowYesNo(GetActiveFrame(), "Overwrite", "This will overwrite all modified " + L6Globals.TONESTR + "s with the content of the " + m_device_name + ".\nAre you sure you want to continue?"))
                return false;

            // device to be connected before refresh
            boolean result = true;

            if( m_reconnect )
            {
                result = TryConnectToDevice(true);
            }

            return result;
        }

        /**
         * Librarian mode 2 and ignored editor MIDI for the duration; progress runs over the
         * device's total patch count.
         */
        protected boolean DoTask() throws Exception
        {
            m_librarian.SetMode(2);
            m_editor.SetIgnoreMIDI(true);

            try
            {
                GetProgressSignal().SetMaxProgress(GetDevice().GetTopology().GetTotalNumPatches());
                L6Bundle current = m_device.GetPatchManager().GetBundle();
                L6Bundle new_bundle = m_device.GetPatchManager().RefreshBundle(GetProgressSignal());
                m_librarian.SetPatchTreeBundle(new_bundle);

                m_editor.UpdateEditMode();

                m_initial_refresh = true;
                m_has_valid_bundle = true;
                ResetBundleAuthor(m_device.GetPatchManager().GetBundle());

                RecallPatchAfterRefresh();

                // expand the bank if there is only one
                if (new_bundle != null &&
                    new_bundle.NumBanks() == 1)
                {
                    m_librarian.ExpandPatchTreeBand(0);
                }

                m_editor.OnPostRefresh(m_initial_refresh_after_config, true, true);
                m_initial_refresh_after_config = false; // we need to do a full refresh only once
            }
            catch(Exception e)
            {
                // A failed refresh leaves no stale content: the bundle is emptied, the tree
                // redrawn and the exception rethrown for Task to report.
                m_has_valid_bundle = false;
                m_device.GetPatchManager().GetBundle().RemoveAllBanks();
                m_librarian.UpdatePatchTree();
                throw(e);
            }

            return m_has_valid_bundle;
        }

        protected boolean PostTask()
        {
            m_editor.SetIgnoreMIDI(false);
            return true;
        }

        protected boolean FinalTask()
        {
            L6StaticUtils.GC();
            return true;
        }
    }

    /**
      * Sync device task
      */
    private class SyncDeviceTask extends DeviceTask
    {
        /**
         * Writes local changes to the device or reads device content over them; with only_flagged,
         * just the items carrying flag 1 take part.
         */
        private boolean m_write = false;
        private boolean m_only_flagged = false;

        public SyncDeviceTask(boolean write, boolean only_flagged)
        {
            super("Sync Device");

            m_write = write;
            m_only_flagged = only_flagged;
        }

        /**
         * The confirmation wording depends on direction and scope. Declining clears the flags
         * OnSyncDevice set, so they cannot leak into a later sync.
         */
        protected boolean PreTask()
        {
            boolean result = true;

            if( m_write )
            {
                result =
                    L6Dialog.ShowYesNo(GetActiveFrame(), "Overwrite", "This will write " + (m_only_flagged ? "the selected" : "all") + " modified " + L6Globals.TONESTR + "s to the " + m_device_name + ", replacing existing " + L6Globals.TONESTR + "s.\nAre you sure you want to continue?");
            }
            else
            {
                result =
                    L6Dialog.ShowYesNo(GetActiveFrame(), "Overwrite", "This will overwrite " + (m_only_flagged ? "the selected" : "all") + " modified " + L6Globals.TONESTR + "s with the content of the " + m_device_name + ".\nAre you sure you want to continue?");
            }

            if (!result && m_only_flagged)
            {
                m_device.GetPatchManager().SetAllPatchAndBankFlags(1, false);
            }

            return result;
        }

        protected boolean DoTask() throws Exception
        {
            m_editor.SetIgnoreMIDI(true);
            m_librarian.SetMode(m_write ? 4 : 3);

            // Progress maximum: the count of items with flag 1 when only flagged items sync, else
            // the total unsynced count.
            int max_progress = m_only_flagged ? GetDevice().GetTopology().GetNumFlaggedItems(1) : GetDevice().GetTopology().GetNumUnsyncedItems();
            GetProgressSignal().SetMaxProgress(max_progress);

            L6PatchManager manager = GetDevice().GetPatchManager();

            if (m_write)
            {
                manager.Synchronize_Write(GetProgressSignal(), m_only_flagged ? 1 : 0, true);

                // Inside this write branch !m_write is false, so the last argument is false here.
                m_editor.OnPostRefresh(false, false, !m_write);

                m_librarian.UpdatePatchTree();

                m_editor.UpdateEditMode();

                m_has_valid_bundle = true;

                // refresh current patch if it was really from the
                // device
                if (manager.IsCurrentPatchFromDevice())
                {
                    try
                    {
                        // The current patch is loaded again from its bank and patch slot, with
                        // true as the last argument.
                        manager.SetCurrentPatch(manager.GetCurrentBankIndex(), manager.GetCurrentPatchIndex(), true);
                    }
                    catch(L6MIDIException me)
                    {
                        HandleAppException(this, me, null);
                    }
                }
            }
            else
            {
                manager.Synchronize_Read(GetProgressSignal(), m_only_flagged ? 1 : 0, true);

                m_librarian.UpdatePatchTree();

                m_editor.UpdateBundleStructure();

                m_editor.UpdateEditMode();

                m_has_valid_bundle = true;

                // Patches read back from the device take the preferred author name.
                ResetBundleAuthor(manager.GetBundle());
            }

            return m_has_valid_bundle;
        }

        protected boolean PostTask()
        {
            // Flags are cleared after every run, successful or not.
            if (m_only_flagged)
            {
                m_device.GetPatchManager().SetAllPatchAndBankFlags(1, false);
            }

            m_editor.SetIgnoreMIDI(false);
            return true;
        }

        protected boolean FinalTask()
        {
            L6StaticUtils.GC();
            return true;
        }
    }

    /**
      * Backup current bundle
      */
    private class BackupDeviceTask extends DeviceTask
    {
        /**
         * Saves the device's full bundle to a file the user chooses.
         */
        private File m_file = null;
        private String m_name = null;

        public BackupDeviceTask()
        {
            super("Backup Device");
        }

        /**
         * Requires a connected device. The suggested name is the device name, backup and the date
         * and time, in the backups directory; cancelling the chooser cancels the task.
         */
        protected boolean PreTask()
        {
            if (!GetDevice().IsConnected(true))
                return false;

            DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            String date = f.format(new Date());
            m_name = m_device_name + " backup " + date;

            L6ToneFileFilter.BundleFileFilter filter = new L6ToneFileFilter.BundleFileFilter();

            m_file = new File(GetBackupTonesDirectory(), L6FileUtils.PrepareFileName(m_name, L6ToneFileFilter.DEFAULT_BUNDLE_EXT));

            L6FileChooser chooser = new L6FileChooser(GetActiveFrame(), m_file, 2, filter, false, false);
            chooser.SetTitle("Save Backup Bundle");
            m_file = chooser.Show();

            if (m_file == null)
            {
                return false;
            }

            return true;
        }

        protected boolean DoTask() throws Exception
        {
            m_librarian.SetMode(2);
            m_editor.SetIgnoreMIDI(true);

            GetProgressSignal().SetMaxProgress(GetDevice().GetTopology().GetTotalNumPatches());

            // The bundle is fetched only for saving and is not given to the librarian.
            L6Bundle bundle = m_device.GetPatchManager().RequestBundle(GetProgressSignal());
            bundle.SetName(m_name);

            ResetBundleAuthor(bundle);

            if (bundle != null)
            {
                L6IFFUtils.SaveFile(m_file, bundle);
            }

            m_editor.OnPostRefresh(false, false, false);

            return true;
        }

        protected boolean PostTask()
        {
            m_editor.SetIgnoreMIDI(false);
            return true;
        }

        protected boolean FinalTask()
        {
            L6StaticUtils.GC();
            return true;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Event handlers

    /**
      * The sync dialog
      */
    private class SyncDialog extends L6Dialog
    {
        /**
         * Modal dialog asking what to do with unsynced changes; Show returns SYNC_WRITE,
         * SYNC_READ, or -1 on cancel or close. In list mode each unsynced bank name and patch gets
         * a checkbox, all checked except patches that CheckCanWritePatch rejects.
         */
        private static final String kSYNC_READ = "read";
        private static final String kSYNC_WRITE = "write";
        private static final String kCANCEL = "cancel";

        private boolean m_show_list = false;
        private Vector m_patch_checkbox_list = new Vector();

        private int m_result = -1;
        private boolean m_has_non_writeable_patch = false;

        /**
         * Checkbox that is its own Border: zero insets and no painting remove the default padding,
         * and SetHighlight makes it opaque only when given a color so the background shows.
         */
        public class PatchSyncCheckbox extends JCheckBox implements Border
        {
            private Object m_object = null;
            private Insets m_insets = new Insets(0, 0, 0, 0);

            public PatchSyncCheckbox(String title, Icon icon, Object object, boolean checked)
            {
                super(title, checked);
                m_object = object;
                setOpaque(false);
                setBorder(this);
            }

            public Object GetObject() { return m_object; }

            // Border interface
            public Insets getBorderInsets(Component c)
            {
                return m_insets;
            }

            public boolean isBorderOpaque()
            {
                return false;
            }

            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
            {

            }

            public void SetHighlight(Color color)
            {
                if (color == null)
                    setOpaque(false);
                else
                    setOpaque(true);

                setBackground(color);
            }
        }

        public SyncDialog(Frame owner, boolean show_list)
        {
            super(owner, "Sync", true);
            SetWidgetClosable(true);

            m_show_list = show_list;

            L6Panel panel = GetPanel();
            panel.SetGridBagLayout();

            L6GridBagConstraints c = new L6GridBagConstraints();

            {
                // Header with the unsynced count, converted to table HTML for the label.
                int unsynced_count = m_device.GetTopology().GetNumUnsyncedItems();
                String msg = "There are <b>" + unsynced_count + "</b> modified " + L6Globals.TONESTR + "s.\n" +
                             "What would you like to do?";

                c.SetDefaultInsets(5, 15, 5, 15);

                c.Clear(0, 0);
                c.Anchor(0, 0);
                c.Fill(false, false);
                c.Weight(0.0, 0.0);
                panel.Add(new JLabel(L6StaticUtils.StringToTableHTML(msg, -1, 10)), c);
            }

            if (m_show_list)
            {
                int device_id = m_device.GetDeviceID();

                L6Panel list_panel = L6Panel.CreateBoxPanel(BoxLayout.Y_AXIS, true);
                JScrollPane scrollPane = new JScrollPane(list_panel);
                list_panel.setBackground(Color.white);

                L6DeviceLocationFormatter.Info info = new L6DeviceLocationFormatter.Info();
                // With a location formatter a label reads as bank name, location prefix, a dash
                // and patch name, with the formatter's icon; without one only the patch name is
                // shown.
                L6DeviceLocationFormatter loc_format = L6ProductConstants.GetLocationFormatter(device_id);
                L6Bundle bundle = m_device.GetPatchManager().GetBundle();
                int num_banks = bundle.NumBanks();
                L6PatchBank bank = null;
                L6Patch patch = null;
                m_has_non_writeable_patch = false;

                for(int b=0; b<num_banks; b++)
                {
                    bank = bundle.GetBank(b);

                    // banks
                    if (!m_device.GetPatchManager().IsBankAttributesSynchronized(b))
                    {
                        String desc = bank.GetName();
                        L6Image icon = L6CommonResources.SmallFileIcons.MODIFIED_TONE_BANK;

                        PatchSyncCheckbox checkbox = new PatchSyncCheckbox("Bank Name: " + desc, icon, bank, true);
                        list_panel.Add(checkbox);
                        m_patch_checkbox_list.add(checkbox);
                    }

                    // patches
                    int num_patches = bank.NumPatches();

                    for(int p=0; p<num_patches; p++)
                    {
                        patch = bank.GetPatch(p);

                        // Only unsynced slots are listed, in bank and patch order.
                        if (!m_device.GetPatchManager().IsPatchSynchronized(b, p))
                        {
                            String patch_desc = patch.GetName();
                            String bank_desc = bank.GetName();
                            Icon icon = null;

                            if (loc_format != null)
                            {
                                loc_format.GetDeviceLocationFormat(info, device_id, patch, b, p, 2);

                                patch_desc = bank_desc + " " + info.prefix + " - " + patch_desc;

                                icon = info.icon;
                            }

                            PatchSyncCheckbox checkbox = new PatchSyncCheckbox(patch_desc, icon, patch, true);

                            // check if tone can be written to device
                            if( !CheckCanWritePatch(patch) )
                            {
                                checkbox.SetHighlight(Color.orange);
                                checkbox.setSelected(false);
                                m_has_non_writeable_patch = true;
                            }

                            list_panel.Add(checkbox);
                            m_patch_checkbox_list.add(checkbox);
                        }
                    }
                }

                // The list scrolls inside a preferred 250 by 100 area and takes the spare space
                // when the dialog is resized.
                scrollPane.setPreferredSize(new Dimension(250, 100));

                c.Clear(0, 1);
                c.Weight(1.0, 1.0);
                c.Fill(true, true);
                panel.Add(scrollPane, c);

                c.Clear(0, 2);
                c.Fill(false, false);
                panel.Add(new L6ActionButton("Write selected " + L6Globals.TONESTR + "s to " + m_device_name, this, kSYNC_WRITE), c);

                c.Clear(0, 3);
                c.Fill(false, false);
                panel.Add(new L6ActionButton("Read unmodified selected " + L6Globals.TONESTR + "s from "+ m_device_name, this, kSYNC_READ), c);

                setResizable(true);
            }
            else
            {
                c.Clear(0, 2);
                c.Fill(false, false);
                panel.Add(new L6ActionButton("Save modified " + L6Globals.TONESTR + "s to " + m_device_name, this, kSYNC_WRITE), c);

                c.Clear(0, 3);
                c.Fill(false, false);
                panel.Add(new L6ActionButton("Revert to unmodified " + L6Globals.TONESTR + "s", this, kSYNC_READ), c);

                setResizable(false);
            }

            c.Clear(0, 4);
            c.Fill(false, false);
            // Cancel is the default button.
            panel.Add(SetDefaultButton(new L6ActionButton("Cancel", this, kCANCEL)), c);

            pack();
            SetResizeConstraints(L6Dialog.ResizeConstraints.CreateFixedConstraints(this, true, false));
        }

        /**
         * Commands are compared by identity, which works because the buttons were created with
         * these same constant strings; any choice closes the dialog.
         */
        public void OnAction(ActionEvent e)
        {
            String cmd = e.getActionCommand();

            if (cmd == kCANCEL)
            {
                Close();
            }
            else if (cmd == kSYNC_READ)
            {
                m_result = SYNC_READ;
                Close();
            }
            else if (cmd == kSYNC_WRITE)
            {
                m_result = SYNC_WRITE;
                Close();
            }
        }

        /**
         * Objects behind checked boxes in list order, each an L6Patch or an L6PatchBank.
         */
        public Object[] GetObjectList()
        {
            int size = m_patch_checkbox_list.size();
            Vector patches = new Vector(size);

            for(int c=0; c<size; c++)
            {
                PatchSyncCheckbox patch_chk = (PatchSyncCheckbox)m_patch_checkbox_list.get(c);
                if (patch_chk.isSelected())
                {
                    patches.add(patch_chk.GetObject());
                }
            }

            Object array[] = patches.toArray(new Object[patches.size()]);

            return array;
        }

        public boolean HasNonWriteablePatch()
        {
            return m_has_non_writeable_patch;
        }

        /**
          * Show
          */
        public int Show()
        {
            // The dialog is modal, so show() returns only after Close and the result is set by
            // then.
            show();

            return m_result;
        }
    }

    /**
      * Maybe show tip of the day on startup
      */
    private void MaybeShowTipOfTheDayDialog()
    {
        // Tips exist only when enabled in the build configuration, and the user can turn them off.
        if (L6EditorAppConfig.ENABLE_TIPS)
        {
            boolean show_tips_on_startup = GetPrefs().GetBooleanProperty(PREFKEY_SHOW_TIPS_ON_STARTUP, true);

            if( show_tips_on_startup )
            {
                ShowTipOfTheDayDialog();
            }
        }
    }

    /**
     * Help on startup follows the preference but is forced on first run (no version recorded) and
     * after any version change. It is posted to the event queue so it opens after the current
     * startup work.
     */
    private void MaybeShowHelpOnStartup()
    {
        String last_run_version = GetPrefs().GetStringProperty(PREFKEY_LASTRUNVERSION);
        boolean show_help = GetPrefs().GetBooleanProperty(PREFKEY_SHOW_HELP_ON_STARTUP, true);

        if (last_run_version == null)
        {
            show_help = true; // always show help on first run!
        }
        else if (!last_run_version.equals(L6EditorAppConfig.VERSIONSTRING))
        {
            show_help = true; // make sure  we show the help after upgrading!
        }

        if (show_help)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    ShowHelp();
                }
            });
        }
    }

    protected void ShowHelp()
    {
        ShowHelp(GetPrefs(), PREFKEY_SHOW_HELP_ON_STARTUP);
    }

    private void ShowHelpOnline()
    {
        L6PlatformUtils.OpenWebBrowser(L6CustomToneWebInterface.GetSupportURL());
    }

    /**
     * One about dialog at a time: an existing instance is brought to front instead of creating
     * another.
     */
    private void ShowAboutDialog()
    {
        L6EditorAppAboutDialog dialog = L6EditorAppAboutDialog.GetInstance();
        if (dialog == null)
        {
            dialog = CreateAboutInstance();
            L6EditorAppAboutDialog.SetInstance(dialog);
            dialog.Show();
        }
        else
        {
            dialog.toFront();
        }
    }

    /**
     * The base rule is to run; subclasses may return 2 to start the external program first or
     * another value to abort startup.
     */
    protected int ShowFirstRunDialog()
    {
        return 3; // default is to run
    }

    /**
     * Subclass hook; does nothing here.
     */
    protected void ShowTipOfTheDayDialog()
    {
        // nothing by default
    }

    /**
     * Starts the external program found by FindMonkeyEXE. Returns true only when it ran and exited
     * with 0; in exit mode a successful launch ends the VM instead of returning.
     */
    protected boolean RunL6Monkey(boolean check_exit)
    {
        File f_monkey_app = L6Line6MonkeyLauncher.FindMonkeyEXE();

        if( f_monkey_app != null && f_monkey_app.exists() )
        {
            // Exit mode: after an optional confirmation, Quit(false, true) may prompt to save and
            // runs Shutdown without exiting; the program is then opened through the shell, and on
            // macOS the app waits 7 seconds before exiting with status 0. A failed launch shows an
            // error and exits with status -1.
            if (OPT_EXIT_FOR_MONKEY)
            {
                boolean proceed = true;

                if (check_exit)
                {
                    proceed = L6Dialog.ShowConfirm(GetActiveFrame(), "Exit?", "In order to run Line 6 Monkey, " + L6EditorAppConfig.APP_NAME + " must exit. Do you want to exit now?", "Yes", "No") == 1;
                }

                if (proceed)
                {
                    proceed = Quit(false, true);
                }

                if (proceed)
                {
                    if (L6PlatformUtils.OpenShellWindow(f_monkey_app))
                    {
                        if (L6StaticUtils.IsMacOS())
                        {
                            L6StaticUtils.Sleep(7000);
                        }

                        System.exit(0);
                        return true;
                    }
                    else
                    {
                        L6MsgDialog.ShowAlert(GetActiveFrame(), "Error", "Could not launch the Line 6 Monkey application.\nYou must run Line 6 Monkey at least once before " + L6EditorAppConfig.APP_NAME + " will be able to locate it.");
                        System.exit(-1);
                        return false;
                    }
                }
            }
            else
            {
                // Child-process mode: on macOS the executable inside the application bundle is run
                // instead of the bundle folder.
                Process p = null;

                if (L6StaticUtils.IsMacOS())
                {
                    File f_monkey_exe = new File(f_monkey_app, "Contents/MacOS/Line 6 Monkey");
                    if (!f_monkey_exe.exists())
                    {
                        L6MsgDialog.ShowAlert(GetActiveFrame(), "Error", "Could not launch the Line 6 Monkey application. (executable not found)");
                        return false;
                    }

                    f_monkey_app = f_monkey_exe;
                }

                try
                {
                    String cmd_array[] = new String[] {f_monkey_app.getAbsolutePath()};
                    p = Runtime.getRuntime().exec(cmd_array, null);
                }
                catch(Exception e)
                {
                    p = null;
                    HandleException(this, e, null);
                }

                if (p != null)
                {
                    // Connection failures stay silent until the program exits.
                    m_running_monkey.SetState(true);
                    final Process process = p;
                    final L6ValueUnionRef result = new L6ValueUnionRef(-1);
                    final L6SimpleDialog dlg = new L6SimpleDialog(m_librarian, "Please Wait", false);

                    dlg.SetMessage("Waiting for Line 6 Monkey...");
                    dlg.GetPanel().setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
                    dlg.setUndecorated(true);
                    dlg.pack();

                    // wait for process death
                    {
                        // Watcher thread: marks the app busy, closes the device's MIDI manager,
                        // waits for the process and stores its exit code, hides the wait dialog,
                        // then reconnects with reopened ports and starts a refresh.
                        new L6Thread()
                        {
                            public void Run()
                            {
                                {
                                    if (m_device_and_editor_ok)
                                        SetBusy(true);
                                }

                                L6Device dev = GetDevice();
                                if(dev != null)
                                {
                                    dev.GetMIDIManager().Close();
                                }

                                try
                                {
                                    int code = process.waitFor();
                                    result.SetInt(code);
                                }
                                catch(InterruptedException ie)
                                {
                                }

                                dlg.hide();

                                {
                                    if (m_device_and_editor_ok)
                                    {
                                        SetBusy(false);
                                        TryConnectToDevice(true);
                                        RefreshDevice(false);
                                    }
                                }
                            }
                        }.Start();
                    }

                    // Returns when the watcher hides the dialog.
                    dlg.ShowDialog();

                    m_running_monkey.SetState(false);

                    return result.GetAsInt() == 0;
                }
                else
                {
                    L6MsgDialog.ShowAlert(GetActiveFrame(), "Error", "Could not launch the Line 6 Monkey application. (unknown error)");
                    return false;
                }
            }
        }
        else
        {
            // When the program is not found, the user may open its download page.
            if (L6Dialog.CustomConfirm(m_librarian, "Error")
                    .Msg("<html><center>Could not find the Line 6 Monkey application.<br>" +
                         "Please make sure that it is installed in the correct location.<br><br>" +
                         "Visit www.vendor.example/software to download Line 6 Monkey.")
                    .Btn("OK", -1)
                    .CloseRes(-1)
                    .Btn("Download Line 6 Monkey at vendor.example", 1, true)
                    .ShowConfirm(true) == 1)
            {
                L6PlatformUtils.OpenWebBrowser(L6CustomToneWebInterface.GetSoftwareUpdatesURL("Line 6 Monkey"));
            }
        }

        return false;
    }

    /**
     * Preferences dialog with the online option and the subclass's file type associations.
     */
    private void ShowPreferences()
    {
        L6EditorAppPreferencesDialog d = new L6EditorAppPreferencesDialog(GetActiveFrame(), GetPrefs(), IsCustomToneEnabled(), GetFileTypeAssociations());
        d.Show();
    }

    /**
     * A patch inside an open bundle browser updates that browser and marks it modified; otherwise
     * the librarian tree is redrawn.
     */
    public void OnEditorChangedMetaData(L6Editor editor, L6Patch patch)
    {
        // update tile in list
        L6BundleBrowser browser = L6BundleBrowser.BundleBrowserMap.GetBrowserForPatch(patch);
        if (browser != null)
        {
            browser.Update();
            browser.SetModified(true);
        }
        else
        {
            m_librarian.UpdatePatchTree();
        }
    }

    public void OnEditorChangedBundleStructure(L6Editor editor)
    {
        // update tree
        m_librarian.UpdatePatchTree();
    }

    /**
     * Sync from the editor always asks (action 0) and is not limited to flagged items.
     */
    public void OnEditorSync(L6Editor editor)
    {
        OnSyncDevice(0, false);
    }

    /**
     * Only becoming dirty is shown; a browser is never marked clean here.
     */
    public void OnEditorDirtyStatusChanged(L6Editor editor, L6Patch patch, boolean dirty)
    {
        // update tile in list
        L6BundleBrowser browser = L6BundleBrowser.BundleBrowserMap.GetBrowserForPatch(patch);
        if (browser != null && dirty)
        {
            browser.Update();
            browser.SetModified(true);
        }
    }

    public void OnEditorSubmitCurrentTone(L6Editor editor, L6Patch patch)
    {
        UploadCurrentTone();
    }

    /**
     * Closing first asks to save, and a false answer keeps the editor. Then the file binding and
     * dirty state are dropped and the librarian is shown.
     */
    public boolean OnEditorClosed(L6Editor editor)
    {
        if (!editor.AskSave())
            return false;

        editor.SetCurrentFile(null);
        editor.ClearDirtyStatus();
        ShowLibrary(true);

        return true;
    }

    public void ShowLibrary(boolean show)
    {
        m_librarian.setVisible(show);

        if (show)
        {
            m_librarian.toFront();
            m_librarian.SetMinimized(false);
            SetActiveFrame(m_librarian);
        }
    }

    public File GetEditorDataDir(L6Editor editor)
    {
        return m_data_dir;
    }

    /**
     * Without a file, this saves through the librarian's chooser. Otherwise the user may be asked
     * to rename the file to match the patch. A save error is reported and returns false.
     */
    public boolean OnEditorSaveChangesToCurrentPatch(L6Editor editor, L6Patch patch, File current_file)
    {
        if (current_file == null)
            return m_librarian.SaveCurrentPatch(editor, null) != null;
        else
        {
            // A null from the rename prompt means nothing is saved and false is returned.
            File file_to_save = m_librarian.MaybeAskRenameFileToMatchPatch(editor, patch, current_file);
            if (file_to_save != null)
            {
                try
                {
                    L6IFFUtils.SaveFile(file_to_save, patch);
                }
                catch(IOException ioe)
                {
                    HandleException(this, ioe, null);
                    return false;
                }
                return true;
            }
            else
                return false;
        }
    }


    /**
     * Follows the editor's patch selection in the librarian unless the preference turns it off.
     */
    public void OnEditorPatchSwitched(L6Editor editor, int patch_index, int bank_index)
    {
        if (m_update_selected_in_librarian)
        {
            m_librarian.SetPatchTreeSelection(patch_index, bank_index);
        }
    }

    public boolean OnEditorTranslatePatch(L6Patch patch)
    {
        return CheckCompatibilityAndTranslate(patch, true);
    }

    public File OnEditorChooseFile(boolean save_mode, boolean multi_select)
    {
        return m_librarian.ShowChooseFile(m_editor, save_mode, multi_select);
    }

    /**
     * Any single change reruns the whole load handler.
     */
    public void OnPreferenceChanged(L6PreferenceManager pm, String key)
    {
        OnPreferencesLoaded(pm);
    }

    /**
     * Applies preferences kept outside the store: the default author on the device's default
     * patch, the dispatch host mode (the inverse of the debug-server flag, only when that key
     * exists) and a non-empty server host.
     */
    public void OnPreferencesLoaded(L6PreferenceManager pm)
    {
        UpdateDefaultAuthor();

        if (pm.HasProperty(PREFKEY_USE_DEBUG_SERVER))
        {
            L6CustomToneWebInterface.SetDispatchHostMode( ! pm.GetBooleanProperty(PREFKEY_USE_DEBUG_SERVER, false));
        }

        if (pm.HasProperty(PREFKEY_SERVER))
        {
            String host = pm.GetStringProperty(PREFKEY_SERVER);

            if (host != null && host.length() > 0)
            {
                L6CustomToneWebInterface.SetDispatchHost(host);
            }
        }

        m_update_selected_in_librarian = pm.GetBooleanProperty(PREFKEY_UPDATE_SELECTED_IN_LIBRARIAN, true);
    }

    /**
     * Sets the preferred author when the patch has none or an empty one, or always with overwrite;
     * with no preference an empty name is written.
     */
    private void SetDefaultAuthor(L6Patch patch, boolean overwrite)
    {
        L6MetaTagSet meta = patch.GetValidMeta();
        String author = L6PatchMetaTagWrapper.GetAuthor(meta);

        if (author == null || "".equals(author) || overwrite)
            L6PatchMetaTagWrapper.SetAuthor(meta, GetPrefs().GetStringProperty(PREFKEY_DEFAULT_AUTHOR, ""));
    }

    /**
     * Overwrites the author on the device's default patch and stores it back on the device.
     */
    private void UpdateDefaultAuthor()
    {
        if (m_device != null)
        {
            L6Patch patch = (L6Patch)GetDevice().GetDefaultPatch();
            if (patch != null)
            {
                SetDefaultAuthor(patch, true);

                GetDevice().SetDefaultPatch(patch);
            }
        }
    }

    /**
     * Puts the preferred author on every patch of the bundle; skipped when the preference is
     * unset, and null banks or patches are passed over.
     */
    private void ResetBundleAuthor(L6Bundle bundle)
    {
        if (bundle == null)
            return;

        String author = GetPrefs().GetStringProperty(PREFKEY_DEFAULT_AUTHOR, null);
        if (author != null)
        {
            for (int b = 0; b < bundle.NumBanks(); b++)
            {
                L6PatchBank bank = bundle.GetBank(b);
                if (bank != null)
                {
                    for (int p = 0; p < bank.NumPatches(); p++)
                    {
                        L6Patch patch = bank.GetPatch(p);
                        if (patch != null)
                        {
                            L6PatchMetaTagWrapper.SetAuthor(patch.GetValidMeta(), author);
                        }
                    }
                }
            }
        }
    }

    /**
     * New patches are clones of the device default, so editing them leaves the default untouched;
     * the dirty state is cleared only when the editor accepts the patch.
     */
    private void NewPatch(boolean show_editor)
    {
        if (!m_device_and_editor_ok)
            return;

        if (show_editor)
            ShowEditor(true, true);

        if (m_editor.SetCurrentPatch((L6Patch)GetDevice().GetDefaultPatch().clone(), false))
        {
            m_editor.ClearDirtyStatus();
        }
    }

    /**
     * Runs on the event queue and always reports success. A null file only brings the last active
     * frame, or else the librarian, to front.
     */
    public boolean OnOpenFileFromShell(final File f_file)
    {
        System.out.println("OnOpenFileFromShell: " + f_file);

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (f_file != null)
                {
                    m_librarian.OpenFile(f_file, true);
                }
                else
                {
                    // just bring a window to the front
                    Frame f = GetActiveFrame();
                    if (f == null)
                        f = m_librarian;

                    if (f != null)
                        f.toFront();
                }
            }
        });

        return true;
    }

    /**
     * Any error, including a missing device class, is reported and yields null, which SetupDevice
     * treats as an unsupported device.
     */
    private L6Device CreateDeviceForID(L6MIDIManager mgr, int id)
    {
        try
        {
            return m_device_map.CreateDeviceForID(this, mgr, id);
        }
        catch(NoClassDefFoundError ncdfe)
        {
            HandleAppException(this, ncdfe, null);
            return null;
        }
        catch(Throwable t)
        {
            HandleAppException(this, t, null);
            return null;
        }
    }

    /**
     * A null device or any creation error yields null, which makes SetupEditor fail.
     */
    private L6Editor CreateEditorForDevice(L6Device device)
    {
        if (device == null)
            return null;

        try
        {
            return m_device_map.CreateEditorForDevice(this, device);
        }
        catch(NoClassDefFoundError ncdfe)
        {
            HandleAppException(this, ncdfe, null);
            return null;
        }
        catch(Throwable t)
        {
            HandleAppException(this, t, null);
            return null;
        }
    }

   /**
      * A device map contains a list of information about the different devices
      * that the application supports. Furthermore it provides two interface methods
      * that are used to instantiate device and editor objects.
      */
    public interface DeviceMap
    {
        public int[] GetSupportedDeviceIDs(L6EditorApp app);
        public L6Editor CreateEditorForDevice(L6EditorApp app, L6Device device);
        public L6Device CreateDeviceForID(L6EditorApp app, L6MIDIManager mgr, int id);
        public boolean IsDeviceSupported(int id);
    }

    /**
     * Refuses to reopen the file already bound to the editor; for a bundle it brings the editor to
     * front instead.
     */
    public boolean OnLibrarianApproveFileToOpen(L6Librarian librarian, File file, boolean is_bundle)
    {
        // don't load if we have already loaded
        if (file != null && file.equals(m_editor.GetCurrentFile()))
        {
            if (is_bundle)
            {
                ShowEditor(true, true);
            }

            return false;
        }

        return true;
    }

    /**
     * Loads a patch or other object from file. Patches go through the filter with exact match: a
     * null from the filter yields null, while a translation exception returns the untranslated
     * patch. Read errors are reported with the librarian as parent and yield null.
     */
    public Object OnLibrarianGetObjectForFile(File file)
    {
        Object result = null;

        try
        {
            result = L6PatchUtils.LoadPatchObject(file);

            // translate imported patches
            if (result instanceof L6Patch)
            {
                L6Patch patch = (L6Patch)result;
                m_xlate_info.Clear();

                result = L6PatchFilter.GetInstance().Translate(m_xlate_info, patch, m_device, true);
            }
        }
        catch(IOException ioe)
        {
            HandleAppException(m_librarian, ioe, null);
        }
        catch(L6PatchFilter.PatchTranslationException ptex)
        {
            // do nothing
        }

        return result;
    }

    public void OnLibrarianDebug()
    {
        L6DebugNexus.ShowConsole();
    }

    public File GetCurrentDir()
    {
        return m_librarian.GetCurrentDirectory();
    }

    public void OnSyncDevice(L6Librarian librarian, int action, boolean only_flagged)
    {
        OnSyncDevice(action, only_flagged);
    }

    /**
      * Called when tone locker is about to be closed
      * @return true if the tone locker should stay open
      */
    public boolean OnLibrarianClosed(L6Librarian librarian)
    {
        return !Quit(true, true);
    }

    /**
     * Called when a patch is opened from a physical device
     */
    public void OnLoadDevicePatch(L6Librarian librarian, L6Patch patch, boolean open_editor)
    {
        if (!m_device_and_editor_ok)
            return;

        if (open_editor)
            ShowEditor(true, true);

        // The device patch becomes current with true as the second argument, unlike file patches.
        m_editor.SetCurrentPatch(patch, true);
    }

    /**
     * file is null for patches not read straight from a file. Such a patch needing translation
     * (rating 1) that lives in a bundle is copied first, after an optional warning, so translation
     * changes the copy and not the bundle's patch.
     */
    public void OnLoadFilePatch(L6Librarian librarian, File file, L6Patch patch, boolean open_editor)
    {
        if (!m_device_and_editor_ok)
            return;

        if (file == null)
        {
            // first check to see if the patch needs to be
            // copied and translated before we load it for editing
            int compat = GetPatchCompatibility(patch);

            // if it needs translation and is part of a bundle
            if (compat == 1 && L6PatchPath.GetParentBundle(patch) != null)
            {
                L6Dialog.ShowOptionalAlert(GetActiveFrame(), GetPrefs(),
                                               PREFKEY_OPTDLG_EXTRACTED_TRANSLATED_FROM_BUNDLE,
                                               "Warning",
                                               "<html>The " + L6Globals.TONESTR + " you are attempting to load from a bundle/collection needs to be translated.<br>" +
                                               "Changes made to this " + L6Globals.TONESTR + " will only affect the translated version in memory, not the original " + L6Globals.TONESTR + " in the bundle.");

                L6Patch orig = patch;
                patch = new L6Patch();
                patch.CopyFrom(orig, true);
            }
        }

        if (CheckCompatibilityAndTranslate(patch, true))
        {
            if (open_editor)
                ShowEditor(true, true);

            L6Patch current_patch = m_editor.GetCurrentPatch();

            // a translated patch is not tied to its file
            if (file != null && patch.GetTranslatedFlag())
            {
                file = null;
                patch.ClearTranslatedFlag();
            }

            // only set if patch is new, i.e. not current patch
            if (patch != current_patch)
            {
                m_editor.SetCurrentPatch(file, patch);
            }
        }
    }

    public void OnLoadFileTemplate(L6Librarian librarian, File file, L6PatchTemplate template)
    {
        ApplyPatchTemplate(template);
    }

    public void OnNewPatch(L6Librarian librarian)
    {
        NewPatch(true);
    }

    /**
     * Resetting to unknown first makes a failed refresh show its dialog again even after an
     * earlier failure.
     */
    public void OnRefreshDevice(L6Librarian librarian)
    {
        SetConnectionState(CONNECTSTATE_UNKNOWN);
        RefreshDevice(false);
    }

    public void OnLibrarianForceReconnect(L6Librarian librarian)
    {
        TryConnectToDeviceAndRefreshIfNoBundle();
    }

    /**
     * When the editor's current patch belongs to the closing browser's bundle, the bundle is
     * invalidated and the editor's dirty state and edit mode are updated.
     */
    public void OnBundleBrowserClosed(L6BundleBrowser browser)
    {
        if (m_device_and_editor_ok)
        {
            L6Bundle current_bundle = L6PatchPath.GetParentBundle(m_editor.GetCurrentPatch());
            L6Bundle browser_bundle = browser.GetBundle();
            if (current_bundle != null && current_bundle == browser_bundle)
            {
                browser_bundle.InvalidateAll();
                m_editor.ClearDirtyStatus();
                m_editor.UpdateEditMode();
            }
        }
    }

    /**
     * Called after each approved tree edit: the device bundle revalidates its children, the editor
     * hears once that its patch moved, and the flag resets.
     */
    public void OnPostModifyPatchTree(L6Librarian librarian)
    {
        m_device.GetPatchManager().GetBundle().ValidateChildren();

        if (m_current_patch_has_moved)
        {
            m_editor.OnCurrentPatchHasMoved();
        }

        m_current_patch_has_moved = false;
        m_editor.UpdateBundleStructure();
    }

    public void OnPostBundleReplaceData()
    {
        m_editor.UpdateAllControls();
        m_editor.UpdateEditMode();
    }

    public void OnLibrarianConfigure(L6Librarian librarian)
    {
        ShowConfigureAndRefresh();
    }

    /**
     * Posted to the event queue like the other browser and help actions.
     */
    public void OnLibrarianOnline(L6Librarian librarian)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                ShowToneTransfer();
            }
        });
    }

    public void OnLibrarianHelp(L6Librarian librarian)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                ShowHelp();
            }
        });
    }

    private boolean IsAutoSyncMode()
    {
        return m_auto_sync;
    }

    /**
     * Menu command dispatcher; commands are compared by identity, so menu items must use the k
     * constants below. Any exception is reported instead of propagating.
     */
    public void OnAction(ActionEvent e)
    {
        try
        {
            String cmd = e.getActionCommand();

            if (cmd == kQUIT)
            {
                Quit(true, true);
            }
            else if (cmd == kPREFERENCES)
            {
                ShowPreferences();
            }
            else if (cmd == kCONFIG)
            {
                ShowConfigureAndRefresh();
            }
            else if (cmd == kMAC_OPEN)
            {
                // For the Mac Open event the event source is the File to open.
                LoadFile(((File)e.getSource()).getPath());
            }
            else if (cmd == kSEARCH_ONLINE)
            {
                if (IsCustomToneEnabled())
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            ShowToneTransfer();
                        }
                    });
                }
            }
            else if (cmd == kUPLOAD_ONLINE)
            {
                if (IsCustomToneEnabled())
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            UploadCurrentTone();
                        }
                    });
                }
            }
            else if (cmd == kSHOW_EDITOR)
            {
                ShowEditor(true, true);
            }
            else if (cmd == kSHOW_LIBRARIAN)
            {
                ShowLibrary(true);
            }
            else if (cmd == kHIDE_LIBRARIAN)
            {
                // The librarian is hidden only while the editor is visible, so a window stays on
                // screen.
                if (m_editor.isVisible())
                    ShowLibrary(false);
            }
            else if (cmd == kCLOSE_EDITOR)
            {
                if (m_editor != null)
                    m_editor.setVisible(false);
            }
            else if (cmd == kSHOW_DEBUG)
            {
                L6DebugNexus.ShowConsole();
            }
            else if (cmd == kSHOW_MIDI)
            {
                L6DebugNexus.ProcessCommand("showmidi");
            }
            else if (cmd == kSHOW_NATIVEBROWSER)
            {
                ShowToneTransfer(true);
            }
            else if (cmd == kUPDATE)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        RunL6Monkey(true);
                    }
                });
            }
            else if (cmd == kNEW)
            {
                NewPatch(true);
            }
            else if (cmd == kNEW_LOCKED_BUNDLE || cmd == kNEW_EMPTY_BUNDLE)
            {
                if (m_librarian != null)
                {
                    // Locked: the device's default bundle, named New Bundle. Otherwise an unlocked
                    // collection with one empty folder, named New Collection.
                    boolean locked = cmd == kNEW_LOCKED_BUNDLE;
                    L6Bundle bundle = locked ? m_device.CreateDefaultBundle() : new L6Bundle(false);
                    String name = locked ? "New Bundle" : "New Collection";

                    if (!locked)
                        bundle.AddBank(new L6PatchBank("New Folder", 0, false));

                    bundle.SetName(name);
                    m_librarian.ShowBundleBrowser(bundle);
                }
            }
            else if (cmd == kEXPORT_HTML_DEVICE)
            {
                L6BundleHTMLExport.ShowExportHTMLDlg(m_librarian, m_librarian.GetCurrentDirectory(), GetDevice().GetPatchManager().GetBundle());
            }
            else if (cmd == kOPEN)
            {
                m_librarian.ChooseFileOpen();
            }
            else if (cmd == kSAVEAS)
            {
                if (m_editor != null)
                {
                    // Save As rebinds the editor to the new file and drops its bundle link only
                    // when a file was written.
                    File file = m_librarian.SaveCurrentPatch(m_editor, null);
                    if (file != null)
                    {
                        m_editor.AbandonBundle();
                        m_editor.SetCurrentFile(file);
                        m_editor.ClearDirtyStatus();
                    }
                }
            }
            else if (cmd == kSAVE)
            {
                if (m_editor != null)
                {
                    // Save passes the current file, which may be null; when the librarian saved
                    // elsewhere, the editor is rebound to that file.
                    File current_file = m_editor.GetCurrentFile();
                    File saved_file = m_librarian.SaveCurrentPatch(m_editor, current_file);
                    if (saved_file != null)
                    {
                        m_editor.ClearDirtyStatus();
                        m_editor.AbandonBundle();
                    }

                    if (current_file != saved_file && saved_file != null)
                        m_editor.SetCurrentFile(saved_file);
                }
            }
            else if (cmd == kHELP)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        ShowHelp();
                    }
                });
            }
            else if (cmd == kHELP_ONLINE)
            {
                ShowHelpOnline();
            }
            else if (cmd == kABOUT)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        ShowAboutDialog();
                    }
                });
            }
            else if (cmd == kTIPS)
            {
                ShowTipOfTheDayDialog();
            }
            else if (cmd == kSOFTWARE_UPDATES)
            {
                L6PlatformUtils.OpenWebBrowser(L6CustomToneWebInterface.GetSoftwareUpdatesURL());
            }
            else if (cmd == kOPEN_TONES_FOLDER)
            {
                // Opens the tones folder preference, or the file system's default directory when
                // it is unset.
                L6PlatformUtils.OpenShellWindow(GetPrefs().GetStringProperty("librarian.home_dir", L6FileSystem.GetInstance().getDefaultDirectory().getPath()));
            }
            else if (cmd == kOPEN_CURRENT_FOLDER)
            {
                L6PlatformUtils.OpenShellWindow(m_librarian.GetCurrentDirectory());
            }
            else if (cmd == kGO_HOME)
            {
                m_librarian.GoToHomeDir();
            }
            else if (cmd == kCURRENT_TO_SWAP)
            {
                if (m_editor != null)
                    m_editor.CopyCurrentPatchToSwapPatch();
            }
            else if (cmd == kSWAP_TO_CURRENT)
            {
                if (m_editor != null)
                    m_editor.CopySwapPatchToCurrentPatch();
            }
            else if (cmd == kSWAP)
            {
                if (m_editor != null)
                    m_editor.SwapCurrentPatch();
            }
            else if (cmd == kCOPY)
            {
                if (m_editor != null)
                    m_editor.CopyCurrentPatchToClipboard();
            }
            else if (cmd == kPASTE)
            {
                if (m_editor != null)
                    m_editor.PasteClipboardToCurrentPatch();
            }
            else if (cmd == kGETEDITBUFFER)
            {
                if (m_device_and_editor_ok)
                {
                    // The edit buffer is requested from the device, and the editor is shown only
                    // if it accepts the patch.
                    L6Patch patch = m_device.GetPatchManager().RequestEditBuffer();
                    if (patch != null && m_editor.SetCurrentPatch(patch))
                        ShowEditor(true, true);
                }
            }
            else if (cmd == kSENDEDITBUFFER)
            {
                if (m_device_and_editor_ok)
                {
                    m_device.GetPatchManager().SendEditBuffer();
                }
            }
            else if (cmd == kTUNER)
            {
                if (m_device_and_editor_ok)
                    m_editor.ShowTuner();
            }
            else if (cmd == kBACKUP_BUNDLE)
            {
                BackupDevice(false);
            }
        }
        catch(Exception ex)
        {
            HandleAppException(this, ex, null);
        }
    }

    public void OnHelpKey(Object source)
    {
        ShowHelp();
    }

    // action: 0 = ask, 1 = write, 2 = read
    public void OnSyncDevice(int action, boolean only_flagged)
    {
        int unsynced_count = m_device.GetTopology().GetNumUnsyncedItems();

        // Nothing happens before the first successful refresh; with no unsynced items and no
        // flagged sync the user is told there is nothing to do.
        if (!m_initial_refresh)
            return;

        if (unsynced_count == 0 && !only_flagged)
        {
            L6MsgDialog.ShowAlert(GetActiveFrame(), "Nothing to do", "There are no modified " + L6Globals.TONESTR + "s!");
            return;
        }

        boolean proceed = true;
        int result;

        if (action == 1)
        {
            result = SYNC_WRITE;
        }
        else if (action == 2)
        {
            result = SYNC_READ;
        }
        else
        {
            // In list mode the checked items get flag 1 and the sync is limited to them;
            // unchecking 2 of 5 listed patches writes only 3. A warning about unwritable patches
            // comes before the dialog.
            SyncDialog dlg = new SyncDialog(GetActiveFrame(), OPT_SHOW_LIST_IN_SYNC_DIALOG);

            if (dlg.HasNonWriteablePatch())
                ShowNonWriteablePatchMsg();

            result = dlg.Show();

            if (result == -1)
            {
                proceed = false;
            }
            else if (OPT_SHOW_LIST_IN_SYNC_DIALOG)
            {
                // flag the selected items
                Object[] objects = dlg.GetObjectList();
                only_flagged = true;

                for (int c = 0; c < objects.length; c++)
                {
                    if (objects[c] instanceof L6Patch)
                    {
                        m_device.GetPatchManager().SetPatchFlag((L6Patch)objects[c], 1, true);
                    }
                    else if (objects[c] instanceof L6PatchBank)
                    {
                        m_device.GetPatchManager().SetBankFlag(L6PatchPath.GetIndex((L6PatchBank)objects[c]), 1, true);
                    }
                }
            }
        }

        if (proceed)
        {
            // Runs without blocking; the sync task's PreTask still asks for confirmation.
            SyncDevice(result == SYNC_WRITE, only_flagged, false);
        }
    }

    /**
     * Only a change of the hardware device behind the open ports counts, compared by identity;
     * every change is logged.
     */
    public void OnL6HWDeviceChange(L6MIDIJava.L6HWDevice device)
    {
        L6MIDIJava.L6HWDevice current_device = m_midi_manager.GetMIDIEngine().GetPortState().GetL6HWDevice();

        L6Dbg.pl("L6HW device '" + device.GetName() + "' (#" + device.GetDevIndex() + ", ID=0x" + L6StaticUtils.HexInt32(device.GetL6HWID()) + ") " + (device.IsConnected() ? "connected" : "disconnected"));

        if (device == current_device)
        {
            HandleConnectionChanged(device == null ? false : device.IsConnected());
        }
    }

    public void OnDeviceConnectionStatusChanged(L6Device device, boolean connected)
    {
        HandleConnectionChanged(connected);
    }

    /**
     * Ignored while Configure runs, since it opens and closes ports itself. A connect resets the
     * state and reconnects when configured; a disconnect raises the unexpected-disconnection
     * state.
     */
    private void HandleConnectionChanged(boolean connected)
    {
        if (IsConfiguring())
            return;

        GetConnectionState();
        m_midi_manager.IsOpen();

        if (connected)
        {
            if (m_device_and_editor_ok)
            {
                SetConnectionState(CONNECTSTATE_UNKNOWN);
                TryConnectToDeviceAndRefreshIfNoBundle();
            }
        }
        else
        {
            SetConnectionState(CONNECTSTATE_UNEXPECTED_DISCONNECTION);
        }
    }

    /**
     * False before any successful configuration; otherwise the device map decides per device ID.
     */
    public boolean IsCustomToneEnabled()
    {
        return m_device_and_editor_ok ? m_device_map.IsCustomToneEnabled(GetDevice().GetDeviceID()) : false;
    }

    /**
     * Uploads the device's current patch. The web interface checks it first and collects problems
     * in the buffer, shown when the check fails; an upload IO error is reported with the given
     * text as message.
     */
    public boolean UploadCurrentTone()
    {
        if (!m_device_and_editor_ok)
            return false;

        L6Patch patch = GetDevice().GetPatchManager().GetCurrentPatch();
        if (patch == null)
            return false;

        L6PatchMetaTagWrapper.GetAuthor(patch.GetMeta());
        patch.GetName();

        StringBuffer problems = new StringBuffer();
        if (!L6CustomToneWebInterface.VerifyPatchToUpload(patch, problems))
        {
            L6MsgDialog.ShowAlert(GetActiveFrame(), "Error", "There is a problem with the " + L6Globals.TONESTR + " you are trying to upload:\n\n" + problems.toString());
            return false;
        }

        try
        {
            L6CustomToneWebInterface.UploadTone(GetActiveFrame(), GetPrefs(), patch);
            return true;
        }
        catch(IOException ioe)
        {
            HandleAppException(this, ioe, L6Globals.TONESTR + " Upload Failed");
            return false;
        }
    }

    public void ShowToneTransfer()
    {
        ShowToneTransfer(GetPrefs().GetBooleanProperty("online.use_integrated_browser", L6CustomToneWebInterface.PREFDEF_USE_INTEGRATED_BROWSER));
    }

    /**
     * Builds the online URL for the current device (-1 when unconfigured) with stored credentials,
     * asking once if they are missing and rereading after the dialog. The integrated browser
     * starts at the plain home URL and then goes to the device URL; otherwise the system browser
     * opens the device URL.
     */
    public void ShowToneTransfer(boolean use_integrated_browser)
    {
        String username = null;
        String passwordhash = null;

        if (OPT_LOGIN_TO_CUSTOMTONE_FOR_BROWSING)
        {
            username = GetPrefs().GetStringProperty("online.username");
            passwordhash = GetPrefs().GetStringProperty("online.passwordhash");

            // ask for login if none is stored
            if ((username == null || passwordhash == null || username.equals("") || passwordhash.equals(""))
                && L6EditorAppPreferencesDialog.CreateLoginPrefsDialog(GetActiveFrame(), "Please enter your vendor.example username and password to browse presets.example:", GetPrefs()).Show())
            {
                username = GetPrefs().GetStringProperty("online.username");
                passwordhash = GetPrefs().GetStringProperty("online.passwordhash");
            }
        }

        String url = L6CustomToneWebInterface.GetCustomToneURL(m_device_and_editor_ok ? GetDevice().GetDeviceID() : -1, username, passwordhash);
        String home_url = L6CustomToneWebInterface.GetCustomToneURL(-1, null, null);

        if (use_integrated_browser)
        {
            L6ToneTransferBrowser.ShowInstance(this, this, GetDownloadedTonesDirectory(), home_url);
            L6ToneTransferBrowser.GetInstance().GoTo(url);
        }
        else
        {
            L6PlatformUtils.OpenWebBrowser(url);
        }
    }

    /**
     * Loads a patch into the editor after compatibility translation. Returns true only when the
     * editor accepts it, and then clears the dirty state.
     */
    public boolean LoadPatch(L6Patch patch, boolean show_editor, boolean to_front)
    {
        if (CheckCompatibilityAndTranslate(patch, true) && m_editor != null)
        {
            if (show_editor || to_front)
                ShowEditor(show_editor, to_front);

            if (m_editor.SetCurrentPatch(patch))
            {
                m_editor.ClearDirtyStatus();
                return true;
            }
        }

        return false;
    }

    public void OnLoadCustomTonePatch(L6ToneTransferBrowser browser, L6Patch patch)
    {
        if (!m_device_and_editor_ok)
            return;

        // Whether the editor comes to front is a preference that defaults to true.
        LoadPatch(patch, true, GetPrefs().GetBooleanProperty("customtone_browser.editor_to_front_on_download", true));
    }

    public void OnLoadCustomToneBundle(L6ToneTransferBrowser browser, L6Bundle bundle)
    {
        if (!m_device_and_editor_ok)
            return;

        m_librarian.ShowBundleBrowser(bundle);
    }

    /**
     * A downloaded file becomes the current patch or opens in a bundle browser; other object types
     * are ignored.
     */
    public void OnLoadExistingDownloadedTone(L6ToneTransferBrowser browser, File file)
    {
        if (!m_device_and_editor_ok)
            return;

        try
        {
            Object object = L6PatchUtils.LoadPatchObject(file);

            if (object instanceof L6Patch)
            {
                LoadPatch((L6Patch)object, true, true);
            }
            else if (object instanceof L6Bundle)
            {
                m_librarian.ShowBundleBrowser((L6Bundle)object);
            }
        }
        catch(IOException ioe)
        {
            HandleException(this, ioe, "Failed to load " + L6Globals.TONESTR);
        }
    }

    /**
     * Applies a template chosen in the menu; a plain patch file is accepted too and wrapped in a
     * template after translation. Files with no target device (-1) and a creator app version below
     * 34735104 get target ID 196610 before translation. Anything else raises a file format
     * exception, reported without a parent.
     */
    public void OnPatchTemplateMenuSelectTemplate(File file)
    {
        try
        {
            IL6IFFContainer object = L6IFFUtils.LoadFile(file, L6ToneFileIFFMap.GetInstance());

            if (object instanceof L6PatchTemplate)
            {
                L6PatchTemplate template = (L6PatchTemplate)object;

                // files from older creator app versions have no target device
                if (template.GetTargetMIDIID() == -1 && template.GetCreatorAppVersion() < 34735104)
                    template.SetTargetMIDIID(196610);

                if (!CheckCompatibilityAndTranslate(template, true))
                    object = null;
            }
            else
            {
                if (!(object instanceof L6Patch))
                    throw new L6FileFormatException();

                L6Patch patch = (L6Patch)object;

                // files from older creator app versions have no target device
                if (patch.GetTargetMIDIID() == -1 && patch.GetCreatorAppVersion() < 34735104)
                    patch.SetTargetMIDIID(196610);

                if (CheckCompatibilityAndTranslate(patch, true))
                    object = new L6PatchTemplate(patch);
                else
                    object = null;
            }

            if (object instanceof L6PatchTemplate)
            {
                ApplyPatchTemplate((L6PatchTemplate)object);
            }
        }
        catch(Exception e)
        {
            HandleAppException(null, e, null);
        }
    }

    /**
     * The template dialog returns chosen items, or null on cancel; chosen items are applied to the
     * current patch, which is then marked dirty, redrawn and sent to the device.
     */
    private void ApplyPatchTemplate(L6PatchTemplate template)
    {
        L6ParamMap map = GetDevice().GetParamMap();
        L6PatchTemplate.TemplateItem[] items = new L6TemplateDialog(m_editor, map, template).Show();

        if (items != null)
        {
            map.ApplyTemplateItems(GetDevice().GetPatchManager().GetCurrentPatch(), template, items);
            m_editor.SetDirtyStatus();
            m_editor.UpdateAllControls();
            m_editor.SendEditBuffer(true);
        }
    }

    /**
     * Saves a template of the current patch into dir, named from the dialog; an existing file is
     * overwritten only after confirmation.
     */
    public void OnPatchTemplateMenuCreateTemplate(File dir)
    {
        try
        {
            L6ParamMap map = GetDevice().GetParamMap();
            L6Patch patch = GetDevice().GetPatchManager().GetCurrentPatch();
            L6TemplateDialog dlg = new L6TemplateDialog(GetActiveFrame(), map, patch);
            L6PatchTemplate.TemplateItem[] items = dlg.Show();
            String name = dlg.GetName();

            if (items != null && name != null)
            {
                L6PatchTemplate template = map.CreateTemplate(patch, items);
                File file = new File(dir, L6FileUtils.PrepareFileName(name, L6ToneFileFilter.DEFAULT_TEMPLATE_EXT));

                if (!file.exists() || L6Dialog.ShowConfirm(GetActiveFrame(), "Overwrite?", "A template with that name already exists. Overwrite?", "Yes", "No") == 1)
                {
                    L6IFFUtils.SaveFile(file, template);
                }
            }
        }
        catch(Exception e)
        {
            HandleAppException(null, e, null);
        }
    }

    public void OnPatchTemplateMenuNewFolder(File dir)
    {
        L6FileUtils.ShowCreateNewFolderDialog(m_editor, dir, true);
    }

    /**
     * Refresh, sync and backup all go through StartDeviceTask and share its one-task rule; block
     * chooses between waiting and returning once started.
     */
    private boolean RefreshDevice(boolean block)
    {
        return RefreshDevice(block, OPT_REOPEN_MIDI_ON_REFRESH);
    }

    private boolean RefreshDevice(boolean block, boolean reopen_midi_on_refresh)
    {
        return StartDeviceTask(new RefreshDeviceTask(reopen_midi_on_refresh), block);
    }

    private boolean SyncDevice(boolean write, boolean only_flagged, boolean block)
    {
        return StartDeviceTask(new SyncDeviceTask(write, only_flagged), block);
    }

    private boolean BackupDevice(boolean block)
    {
        return StartDeviceTask(new BackupDeviceTask(), block);
    }

    /**
     * The busy state is pushed to both windows and menu enabling is recomputed.
     */
    private void SetBusy(boolean busy)
    {
        m_busy = busy;

        if (m_librarian != null)
            m_librarian.SetBusy(busy);

        if (m_editor != null)
            m_editor.SetBusy(busy);

        UpdateCommandsEnabled();
    }

    /**
     * Device commands need a configured, connected, idle device; Configure is disabled only while
     * busy. The tuner item exists only on the librarian's bar.
     */
    protected void UpdateCommandsEnabled()
    {
        boolean enabled = m_device_and_editor_ok && m_device.IsConnected(false) && !m_busy;

        SetMenuBarItemsEnabled(kSENDEDITBUFFER, enabled);
        SetMenuBarItemsEnabled(kGETEDITBUFFER, enabled);
        SetMenuBarItemsEnabled(kBACKUP_BUNDLE, enabled);
        // capability 4 is the tuner
        if (m_librarian_menubar != null)
            m_librarian_menubar.SetItemEnabled("tuner", enabled ? m_device.IsSupported(4L) : false);
        SetMenuBarItemsEnabled(kCONFIG, !m_busy);
    }

    protected void SetMenuBarItemsEnabled(String name, boolean enabled)
    {
        if (m_editor_menubar != null)
            m_editor_menubar.SetItemEnabled(name, enabled);

        if (m_librarian_menubar != null)
            m_librarian_menubar.SetItemEnabled(name, enabled);
    }

    // menu bar
    public class AppMenuBar extends L6MenuBar
    {
        // menubar items
        public L6MenuBar.Menu m_filemenu = null;
        public L6MenuBar.Menu m_onlinemenu = null;
        public L6MenuBar.Menu m_debugmenu = null;
        public L6MenuBar.Menu m_transfermenu = null;
        public L6MenuBar.Menu m_helpmenu = null;
        public L6MenuBar.Menu m_patchmenu = null;
        public L6PatchTemplateMenu m_templatemenu = null;

        /**
         * Builds the menus for one window, with is_editor choosing editor or librarian items. App
         * commands go to action_listener as k constants, while librarian-only commands go to
         * tone_manager as plain strings.
         */
        public AppMenuBar(ActionListener action_listener, ActionListener tone_manager, Window window, boolean is_editor)
        {
            // file menu
            {
                m_filemenu = AddMenu("File", KeyEvent.VK_F);

                m_filemenu.AddItem("New " + L6Globals.TONESTR, KeyEvent.VK_N, KeyEvent.VK_N,
                                    action_listener, kNEW);


                m_filemenu.AddSeparator();

                // open
                m_filemenu.AddItem("Open", KeyEvent.VK_O, KeyEvent.VK_O,
                                    action_listener, kOPEN);


                if (is_editor)
                {
                    m_filemenu.AddSeparator();

                    // save
                    m_filemenu.AddItem("Save " + L6Globals.TONESTR, KeyEvent.VK_S, KeyEvent.VK_S,
                                        action_listener, kSAVE);

                    // save as
                    m_filemenu.AddItem("Save " + L6Globals.TONESTR + " As", KeyEvent.VK_A, -1,
                                        action_listener, kSAVEAS);
                }
                else
                {
                    m_filemenu.AddSeparator();

                    m_filemenu.AddItem("New Collection", KeyEvent.VK_L, -1, action_listener, kNEW_EMPTY_BUNDLE);
                    m_filemenu.AddItem("New Bundle", KeyEvent.VK_B, -1, action_listener, kNEW_LOCKED_BUNDLE);

                    m_filemenu.AddSeparator();

                    m_filemenu.AddItem("Save Bundle/Collection", KeyEvent.VK_E, -1, tone_manager, "savebb");
                    m_filemenu.AddItem("Save Bundle/Collection As", KeyEvent.VK_I, -1, tone_manager, "saveasbb");
                    m_filemenu.AddItem("Convert to Collection", KeyEvent.VK_C, -1, tone_manager, "convertbb");


                    // export html
                    m_filemenu.AddSeparator();
                    m_filemenu.AddItem("Export HTML " + L6Globals.TONESTR + " List", KeyEvent.VK_E, -1, action_listener, kEXPORT_HTML_DEVICE);
                }

                m_filemenu.AddSeparator();

                // open tones
                m_filemenu.AddItem("Open " + L6Globals.TONESTR + "s Folder", KeyEvent.VK_F, -1, action_listener, kOPEN_TONES_FOLDER);
                m_filemenu.AddItem("Open Current Folder", KeyEvent.VK_U, -1, action_listener, kOPEN_CURRENT_FOLDER);

                if (!is_editor)
                {
                    m_filemenu.AddItem("Go to Home Folder", KeyEvent.VK_H, -1, action_listener, kGO_HOME);
                }
            }

            // tone transfer
            {
                m_onlinemenu = AddMenu("Online", KeyEvent.VK_O);
                m_onlinemenu.AddItem("Search presets.example", KeyEvent.VK_F, KeyEvent.VK_F, action_listener, kSEARCH_ONLINE);

                if (is_editor)
                    m_onlinemenu.AddItem("Upload Current " + L6Globals.TONESTR, KeyEvent.VK_U, -1, action_listener, kUPLOAD_ONLINE);
            }

            // librarian
            if (!is_editor)
            {
                m_transfermenu = AddMenu("Transfer", KeyEvent.VK_T);

                // files
                m_transfermenu.AddItem("Get Selected", KeyEvent.VK_G, -1, tone_manager, "get patch");
                m_transfermenu.AddItem("Send Selected", KeyEvent.VK_S, -1, tone_manager, "send patch");

                m_transfermenu.AddSeparator();

                // bundle
                m_transfermenu.AddItem("Get Bundle", KeyEvent.VK_U, -1, tone_manager, "save bundle");
                m_transfermenu.AddItem("Send Bundle", KeyEvent.VK_N, -1, tone_manager, "load bundle");

                m_transfermenu.AddSeparator();

                m_transfermenu.AddItem("Save Backup Bundle", KeyEvent.VK_B, -1, action_listener, kBACKUP_BUNDLE);

                m_transfermenu.AddSeparator();

                m_transfermenu.AddItem("Get Edit Buffer", KeyEvent.VK_D, -1, action_listener, kGETEDITBUFFER);
                m_transfermenu.AddItem("Send Edit Buffer", KeyEvent.VK_I, -1, action_listener, kSENDEDITBUFFER);

                m_transfermenu.AddSeparator();
                m_transfermenu.AddItem("Tuner", KeyEvent.VK_T, KeyEvent.VK_T, action_listener, kTUNER);
            }
            else
            {
                // editor menu
                m_patchmenu = AddMenu("Editor", KeyEvent.VK_E);

                // copy/paste
                m_patchmenu.AddItem("Copy All Settings", KeyEvent.VK_C, KeyEvent.VK_C, InputEvent.SHIFT_DOWN_MASK, action_listener, kCOPY);
                m_patchmenu.AddItem("Paste All Settings", KeyEvent.VK_P, KeyEvent.VK_V, InputEvent.SHIFT_DOWN_MASK, action_listener, kPASTE);
                m_patchmenu.AddSeparator();

                // current tone swap buffer
                m_patchmenu.AddItem("Copy current "+L6Globals.TONESTR+" to 'Swap Buffer'", KeyEvent.VK_W, -1, action_listener, kCURRENT_TO_SWAP);
                m_patchmenu.AddItem("Paste 'Swap Buffer' to current "+L6Globals.TONESTR, KeyEvent.VK_S, -1, action_listener, kSWAP_TO_CURRENT);
                m_patchmenu.AddItem("Swap current "+L6Globals.TONESTR+" with 'Swap Buffer'", KeyEvent.VK_A, KeyEvent.VK_B, action_listener, kSWAP);

                m_patchmenu.AddSeparator();
                m_patchmenu.AddItem("Get Edit Buffer", KeyEvent.VK_D, -1, action_listener, kGETEDITBUFFER);
                m_patchmenu.AddItem("Send Edit Buffer", KeyEvent.VK_T, -1, InputEvent.SHIFT_DOWN_MASK, action_listener, kSENDEDITBUFFER);

                // The template menu exists only when templates are enabled; Configure checks for
                // null before changing it.
                if (L6EditorAppConfig.ENABLE_TEMPLATES)
                {
                    m_templatemenu = new L6PatchTemplateMenu(GetTemplatesDirectory(), "Templates", L6EditorApp.this);
                    m_templatemenu.setMnemonic(KeyEvent.VK_M);
                    add(m_templatemenu);
                }
            }

            // add window menu
            {
                // The windows menu offers the other window: Show Editor from the librarian, hide
                // and show of the librarian from the editor.
                L6MenuBar.AppWindowsMenu window_menu = AddWindowsMenu(KeyEvent.VK_W, window, is_editor);

                if (!is_editor)
                {
                    {
                        JMenuItem show_editor_menuitem = new JMenuItem("Show Editor");
                        show_editor_menuitem.setActionCommand(kSHOW_EDITOR);
                        show_editor_menuitem.addActionListener(action_listener);
                        show_editor_menuitem.setMnemonic(KeyEvent.VK_E);
                        window_menu.AddOther(show_editor_menuitem);
                    }
                }
                else
                {
                    {
                        JMenuItem hide_library_menuitem = new JMenuItem("Hide Tone Locker");
                        hide_library_menuitem.setActionCommand(kHIDE_LIBRARIAN);
                        hide_library_menuitem.addActionListener(action_listener);
                        hide_library_menuitem.setMnemonic(KeyEvent.VK_H);
                        window_menu.AddOther(hide_library_menuitem);
                    }

                    {
                        JMenuItem show_library_menuitem = new JMenuItem("Show Tone Locker");
                        show_library_menuitem.setActionCommand(kSHOW_LIBRARIAN);
                        show_library_menuitem.addActionListener(action_listener);
                        show_library_menuitem.setMnemonic(KeyEvent.VK_S);
                        window_menu.AddOther(show_library_menuitem);
                    }
                }

            }

            // help menu
            {
                m_helpmenu = AddMenu("Help", KeyEvent.VK_H);
                m_helpmenu.AddItem("Help", KeyEvent.VK_H, -1, action_listener, kHELP);
                m_helpmenu.AddItem("Help Online", KeyEvent.VK_O, -1, action_listener, kHELP_ONLINE);
                m_helpmenu.AddItem("About", KeyEvent.VK_A, -1, action_listener, kABOUT);

                m_helpmenu.AddItem("Update & Configure with Line 6 Monkey", KeyEvent.VK_M, -1, action_listener, kUPDATE);

                if( L6EditorAppConfig.ENABLE_TIPS )
                {
                    m_helpmenu.AddItem("Tips", KeyEvent.VK_T, -1, action_listener, kTIPS);
                }
            }

            // debug menu
            if ( ! L6EditorAppConfig.RELEASE)
            {
                // Debug items depend on RELEASE as it stands when each bar is built.
                m_debugmenu = AddMenu("Debug", KeyEvent.VK_D);
                m_debugmenu.AddItem("Debug Console", KeyEvent.VK_C, -1, action_listener, kSHOW_DEBUG);
                m_debugmenu.AddItem("MIDI Traffic", KeyEvent.VK_M, -1, action_listener, kSHOW_MIDI);
                m_debugmenu.AddItem("Embedded Browser", KeyEvent.VK_B, -1, action_listener, kSHOW_NATIVEBROWSER);
            }

            // Quit
            m_filemenu.AddSeparator();

            // OS type 0 provides preferences and exit in the application menu
            if (L6StaticUtils.GetOSType() != 0)
            {
                m_filemenu.AddItem("Preferences", KeyEvent.VK_P, KeyEvent.VK_P, action_listener, kPREFERENCES);
            }

            // Configure appears on every platform; Exit only where the OS menu does not provide
            // it.
            m_filemenu.AddItem("Configure", KeyEvent.VK_G, KeyEvent.VK_G, action_listener, kCONFIG);

            if (L6StaticUtils.GetOSType() != 0)
            {
                m_filemenu.AddSeparator();
                m_filemenu.AddItem("Exit", KeyEvent.VK_X, -1, action_listener, kQUIT);
            }
        }

        /**
         * Null for the librarian's bar.
         */
        public L6MenuBar.Menu GetEditorMenu()
        {
            return m_patchmenu;
        }
    }

    /**
     * Action command constants; OnAction compares by identity, so senders must use these same
     * objects.
     */
    private static final String kNEW = "new";
    private static final String kOPEN = "open";
    private static final String kSAVE = "save";
    private static final String kSAVEAS = "saveas";
    private static final String kABOUT = "about";
    private static final String kPREFERENCES = "prefs";
    private static final String kCONFIG = "config";
    private static final String kQUIT = "quit";
    private static final String kMAC_OPEN = "mac_open";
    private static final String kGETEDITBUFFER = "geteb";
    private static final String kSENDEDITBUFFER = "sendeb";
    private static final String kTUNER = "tuner";

    private static final String kOPEN_TONES_FOLDER = "opentonesfolder";
    private static final String kGO_HOME = "gohome";
    private static final String kOPEN_CURRENT_FOLDER = "opencurfolder";
    private static final String kSEARCH_ONLINE = "searchonline";
    private static final String kUPLOAD_ONLINE = "uploadonline";

    private static final String kSHOW_LIBRARIAN = "showlib";
    private static final String kHIDE_LIBRARIAN = "hidelib";
    private static final String kSHOW_EDITOR = "showedit";
    private static final String kCLOSE_EDITOR = "closeedit";

    private static final String kSHOW_DEBUG = "showdbg";
    private static final String kSHOW_MIDI = "showmidi";
    private static final String kSHOW_NATIVEBROWSER = "shownb";

    private static final String kHELP = "help";
    private static final String kHELP_ONLINE = "helponline";
    private static final String kTIPS = "tips";
    private static final String kSOFTWARE_UPDATES = "swupdt";
    private static final String kNEW_LOCKED_BUNDLE = "newlockedbundle";
    private static final String kNEW_EMPTY_BUNDLE = "newemptybundle";
    private static final String kUPDATE = "update";

    private static final String kCURRENT_TO_SWAP = "curtoswap";
    private static final String kSWAP_TO_CURRENT = "swaptocur";
    private static final String kSWAP = "swap";
    private static final String kCOPY = "copy";
    private static final String kPASTE = "paste";

    private static final String kBACKUP_BUNDLE = "backupbundle";
    private static final String kEXPORT_HTML_DEVICE = "exphtmldev";

    /**
     * Preference keys, public so other classes read and write the same entries.
     */
    public static final String PREFKEY_DEFAULT_AUTHOR = "app.default_author";
    public static final String PREFKEY_SHOW_HELP_ON_STARTUP = "app.show_help_on_startup";
    public static final String PREFKEY_SHOW_TIPS_ON_STARTUP = "app.show_tips_on_startup";
    public static final String PREFKEY_LASTRUNVERSION = "app.last_run_version";
    public static final String PREFKEY_DEFAULT_DEVICE_ID = "app.default_device_ID";
    public static final String PREFKEY_DEFAULT_PORTS = "app.midi.default_ports";
    public static final String PREFKEY_PREFER_USB_DEVICES = "app.prefer_usb_devices";
    public static final String PREFKEY_EDITORWINDOWPOSITION = "editor.window_pos";
    public static final String PREFKEY_ENABLE_LOGGING = "app.enable_logging";
    public static final String PREFKEY_ENABLE_MIDI_LOGGING = "app.enable_midi_logging";
    public static final String PREFKEY_SERVER = "app.server";
    public static final String PREFKEY_USE_DEBUG_SERVER = "app.use_debug_server";
    public static final String PREFKEY_BACKUPS_DIR = "app.backups_dir";
    public static final String PREFKEY_TEMPLATES_DIR = "app.templates_dir";
    public static final String PREFKEY_HAS_SUCCESSFULLY_CONNECTED = "app.has_successfully_connected";
    public static final String PREFKEY_OPTDLG_EXTRACTED_TRANSLATED_FROM_BUNDLE = "app.optdlg.extr_trans_bndl";
    public static final String PREFKEY_OPTDLG_TRANSLATIONWARNING = "app.optdlg.translation_warning";
    public static final String PREFKEY_UPDATE_SELECTED_IN_LIBRARIAN = "app.update_selected_in_librarian";

    /**
     * Bootstrap registered in the static block. OnLaunch prepares a temp folder named
     * APP_NAME_temp under java.io.tmpdir and the platform data directory, builds the class named
     * by APP_CLASSNAME through its (File, File) constructor and calls Start. A negative start
     * result or any exception returns null and, in context 0, exits the VM with -1.
     */
    private static class L6ELauncherBootstrap extends LauncherBootstrap
    {
        public String GetAppName()
        {
            return L6EditorAppConfig.APP_NAME;
        }

        public L6App OnLaunch(String args[])
        {
            try
            {
                String systemp_dir = System.getProperty("java.io.tmpdir");
                File temp_dir = new File(systemp_dir, L6EditorAppConfig.APP_NAME + "_temp");

                L6StaticUtils.SetTempDir(temp_dir, true);

                // get platform-specific app data dir
                File application_data_dir = L6PlatformUtils.GetApplicationDataDirectory();

                if (application_data_dir != null)
                {
                    // The data directory is created when missing; if the platform reports none,
                    // null is passed to the app.
                    application_data_dir = new File(application_data_dir, L6EditorAppConfig.DATA_DIR_DESTINATION_PATH);
                    if (!application_data_dir.exists())
                        application_data_dir.mkdirs();
                }

                Class c = Class.forName(L6EditorAppConfig.APP_CLASSNAME);
                if (c == null)
                {
                    L6Dbg.msg("Failed to find main application class!");
                    return null;
                }

                Constructor constructor = c.getConstructor(new Class[] {File.class, File.class});
                if (constructor == null)
                {
                    L6Dbg.msg("Failed to find main application class constructor!");
                    return null;
                }

                L6EditorApp app = (L6EditorApp)constructor.newInstance(new Object[] {application_data_dir, temp_dir});
                if (app == null)
                {
                    L6Dbg.msg("Failed to instantiate main application class!");
                    return null;
                }

                // the first argument is a file to open
                File first_file = null;
                // Only on Windows is the first argument taken as a file to open.
                if (args.length > 0 && args[0] != null && L6StaticUtils.IsWindows())
                {
                    first_file = new File(args[0]);
                }

                int result = app.Start(first_file);
                // 0 or more means started, and the app instance goes back to the launcher.
                if (result >= 0)
                {
                    return app;
                }
                else
                {
                    // exit the VM in context 0
                    if (L6JavaContext.GetContext() == 0)
                    {
                        System.exit(-1);
                    }

                    return null;
                }
            }
            catch(Throwable t)
            {
                L6Dbg._ex(t, 5, null);
                L6Dbg.msg("App failed to start (caught exception while launching).");

                // exit the VM in context 0
                if (L6JavaContext.GetContext() == 0)
                {
                    System.exit(-1);
                }

                return null;
            }
        }
    }
}
