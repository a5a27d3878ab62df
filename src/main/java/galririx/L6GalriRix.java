/*
 * Configures and starts an editor program built on L6EditorApp. The static block fills
 * L6EditorAppConfig from VersionInfo and sets globals, tone file extensions and the web dispatch
 * page before any instance exists; main then hands off to L6EditorApp.main. The constructor
 * registers the metadata fields shown for a tone, and the overridden hooks supply this program's
 * icon, splash, about box, help, tips, first-run dialog and file associations. FirstRunDialog
 * reports the user's choice as an int code that ShowFirstRunDialog returns.
 */
package galririx;

import cmn.l6java.core.L6Globals;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6ImageLabel;
import cmn.l6java.gui.patch.L6ToneInfoPanel;
import cmn.l6java.io.L6ToneFileFilter;
import cmn.l6java.utils.L6PreferenceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import quasania.app.L6CustomToneWebInterface;
import quasania.app.L6EditorApp;
import quasania.app.L6EditorAppAboutDialog;
import quasania.app.L6EditorAppConfig;
import quasania.app.L6EditorAppHelp;
import quasania.app.L6EditorAppPreferencesDialog;
import quasania.app.L6EditorAppSplash;
import quasania.app.L6TipDialog;

public class L6GalriRix extends L6EditorApp {

    // stuff required to start the app

    static { // app config
        L6EditorAppConfig.APP_NAME = "Line 6 Edit";

        // Version fields are copied straight from the VersionInfo constants.
        L6EditorAppConfig.VERSIONSTRING = VersionInfo.VERSIONSTRING;
        L6EditorAppConfig.BUILD = VersionInfo.BUILD;
        L6EditorAppConfig.BUILDSTRING = VersionInfo.BUILDSTRING;
        L6EditorAppConfig.RELEASE = VersionInfo.RELEASE;

        L6EditorAppConfig.SECRETWORD = VersionInfo.SECRETWORD;
        L6EditorAppConfig.APP_CLASSNAME = L6GalriRix.class.getName();
        L6EditorAppConfig.APP_ID = 0x7d010002; // Line 6 app identifier...

        // Tips are turned off and templates on; both are set before the update calls below.
        L6EditorAppConfig.ENABLE_TIPS = false;
        L6EditorAppConfig.ENABLE_TEMPLATES = true;

        // Runs only after every config field above is assigned, so whatever these calls read sees
        // this program's values.
        L6EditorAppConfig.UpdateConfigFromVersionInfo();
        L6EditorAppConfig.UpdateDependantClasses();

        // set tone string for line 6 edit...
        L6Globals.TONESTR = "Tone";

        // set filetype extensions
        L6ToneFileFilter.DEFAULT_PATCH_EXT = "l6t";
        // Bundles default to l6b, while patches default to l6t.
        L6ToneFileFilter.DEFAULT_BUNDLE_EXT = "l6b";

        // gpt and lib are accepted as patch extensions besides l6t.
        L6ToneFileFilter.AddAlternatePatchExt("gpt");
        L6ToneFileFilter.AddAlternatePatchExt("lib");

        // set dispatch page for line6 edit...
        L6CustomToneWebInterface.SetDispatchPage("/dispatch/line6edit.html");

    } // static init

    ////////////////////////////////////////////////////////////////////////////////

    public static void main(String[] args) {
        // This class's static block has already run, because the JVM initializes a class before
        // invoking its main.
        L6EditorApp.main(args);
    }

    ////////////////////////////////////////////////////////////////////////////////

    public L6GalriRix(File pref_basepath, File lock_filename) {
        // The superclass gets both files unchanged; the metadata entries that follow mostly use
        // four-letter tag keys with argument 2, Modified and Pickup have their own formatters, and
        // Notes is the only entry whose first argument is 1.
        super(pref_basepath, lock_filename);

        // register tone meta display fields for line 6 edit...

        L6ToneInfoPanel.SetDefaultMetaDisplayEntries(new L6ToneInfoPanel.MetaDisplayEntry[] {
                            new L6ToneInfoPanel.MetaDisplayEntry(0, "Author:", new L6ToneInfoPanel.SimpleMetaFormatter("IAUT", 2)),
                            new L6ToneInfoPanel.MetaDisplayEntry(0, "Modified:", new L6ToneInfoPanel.DateMetaFormatter()),
                            new L6ToneInfoPanel.MetaDisplayEntry(0, "Band:", new L6ToneInfoPanel.SimpleMetaFormatter("IBND", 2)),
                            new L6ToneInfoPanel.MetaDisplayEntry(0, "Song:", new L6ToneInfoPanel.SimpleMetaFormatter("ISNG", 2)),
                            new L6ToneInfoPanel.MetaDisplayEntry(0, "Guitarist:", new L6ToneInfoPanel.SimpleMetaFormatter("IGTR", 2)),
                            new L6ToneInfoPanel.MetaDisplayEntry(0, "Style:", new L6ToneInfoPanel.SimpleMetaFormatter("ISTL", 2)),
                            new L6ToneInfoPanel.MetaDisplayEntry(0, "Amp:", new L6ToneInfoPanel.SimpleMetaFormatter("IAMP", 2)),
                            new L6ToneInfoPanel.MetaDisplayEntry(0, "Pickup:", new L6ToneInfoPanel.PickupMetaFormatter()),
                            new L6ToneInfoPanel.MetaDisplayEntry(1, "Notes:", new L6ToneInfoPanel.SimpleMetaFormatter("ICMT", 2))
                });

    } // ctor

    ////////////////////////////////////////////////////////////////////////////////

    protected L6Image GetAppIcon() {
        // The icon is resolved relative to the runtime class returned by getClass().
        return new L6Image(getClass(), "images/icon.png");
    }

    protected L6EditorAppSplash GetAppSplash(L6ProgressSignal p, L6EditorAppSplash.SplashKeyHandler kh) {
        // Splash is an inner class, so each instance keeps a reference to this app.
        return new Splash(p, kh);
    }

    protected L6EditorAppAboutDialog CreateAboutInstance() {
        return new L6Line6EditAboutDialog();
    } // CreateAboutInstance

    protected void ShowHelp(L6PreferenceManager p, String topic) {
        // Opens help through the shared helper, naming L6Line6EditHelp as the class to show and
        // passing prefs and topic on.
        L6EditorAppHelp.ShowInstance(L6Line6EditHelp.class, p, topic);
    }

    protected void ShowTipOfTheDayDialog() {
        // The dialog gets the preference key app.show_tips_on_startup together with the prefs from
        // GetPrefs.
        L6TipDialog l6d = new L6TipDialog(L6Line6EditTips.TIPS,GetPrefs(),
                                          "app.show_tips_on_startup",
                                          new L6Image(L6GalriRix.class,"images/tip.png"));
        // Positioned relative to m_librarian, a superclass field.
        l6d.setLocationRelativeTo(m_librarian);
        l6d.Show();
    }

    /**
     * Returns 3 when the user continues, or 2 when they press the run button while
     * OPT_EXIT_FOR_MONKEY is set.
     */
    protected int ShowFirstRunDialog() {
        // for line 6 edit, we use a special first run dialog that offers the ability to launch line
        // 6 monkey immediately after install...

        return new FirstRunDialog(this).Show();
    }

    protected L6EditorAppPreferencesDialog.AssociationDef[] GetFileTypeAssociations() {
        // Three associations, for l6t, l6b and l6c; the tone entry passes null for the icon while
        // the other two name .ico files.
        return new L6EditorAppPreferencesDialog.AssociationDef[] {
            new L6EditorAppPreferencesDialog.AssociationDef("Line 6 Tone", "l6t", "Line 6 Tone", null, 0),
            new L6EditorAppPreferencesDialog.AssociationDef("Line 6 Bundle", "l6b", "Line 6 Bundle", "Bundle.ico", 0),
            new L6EditorAppPreferencesDialog.AssociationDef("Line 6 Tone Collection", "l6c", "Line 6 Tone Collection", "Collection.ico", 0)
        };
    }

    ////////////////////////////////////////////////////////////////////////////////

    private static class FirstRunDialog extends L6Dialog {

        /**
         * OnAction compares these by reference, so they match only when the event carries the same
         * String objects that were given to the buttons.
         */
        private static final String kRUN_MONKEY = "rmky";
        private static final String kCONTINUE = "cont";

        private int m_result = 3; // bypass monkey launch

        private L6GalriRix m_app = null;

        public FirstRunDialog(L6GalriRix app) {
            // Modal and without an owner frame, so show() in Show blocks until the dialog is
            // hidden.
            super((Frame)null, "Line 6 Edit Setup", true);

            m_app = app;

            SetWidgetClosable(false);

            L6Panel p = GetPanel();

            p.setOpaque(true);
            p.setBackground(new Color(0x00e59b00));
            p.SetBorderLayout(5,5);

            L6Panel p2 = L6Panel.CreateFlowPanel(1,20,5,true);

            // The center shows the setup image from the help image folder, and the buttons sit in
            // the south panel.
            p.Add(new L6ImageLabel(new L6Image(L6GalriRix.class, "images/help/setup.gif")), BorderLayout.CENTER);
            p.Add(p2, BorderLayout.SOUTH);

            // The run button is the default button.
            p2.Add(SetDefaultButton(new L6ActionButton("Run Line 6 Monkey", this, kRUN_MONKEY)));
            p2.Add(new L6ActionButton("Continue", this, kCONTINUE));

            pack();

            // A null argument centers the dialog on the screen.
            setLocationRelativeTo(null);
        }

        public int Show() {
            // The modal show returns only after OnAction calls hide, so m_result then holds the
            // choice.
            show();
            return m_result;
        }

        public void OnAction(ActionEvent ae) {
            String ac;
            // The command is compared with ==, not equals.
            if((ac = ae.getActionCommand()) == kCONTINUE) {
                    m_result = 3;
                    hide();
            }
            else if(ac == kRUN_MONKEY) {

                // When OPT_EXIT_FOR_MONKEY is false the dialog stays open after
                // RunL6Monkey(false), and the user must still press Continue, which yields 3.
                if(OPT_EXIT_FOR_MONKEY) {
                    m_result = 2;
                    hide();
                }
                else {
                    m_app.RunL6Monkey(false);
                }
            }
        }

    } // class FirstRunDialog

    ////////////////////////////////////////////////////////////////////////////////

    private class Splash extends L6EditorAppSplash {

        public Splash(L6ProgressSignal p, L6EditorAppSplash.SplashKeyHandler kh) {
            super(p, kh,
                    new L6Image(L6GalriRix.class, "images/splash/bg.png"),
                    new L6Image(L6GalriRix.class, "images/splash/bar.png"),
                    null);

            SetMessageY(getHeight() - 40);

            SetVersionInfoRect(311,166,140,60);
        } // ctor
    }

} // class L6GalriRix
