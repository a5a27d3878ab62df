/*
 * Defines the help window's pages: SetupHelpPages points at images/help/ and registers five named
 * pages, each with a page image and a button image set, separated by 4-unit spacers. main loads
 * L6GalriRix first and opens the window with no preferences and no topic.
 */
package galririx;

import cmn.l6java.utils.L6PreferenceManager;

import quasania.app.L6EditorAppHelp;

public class L6Line6EditHelp extends L6EditorAppHelp {

    public static void main(String[] args) throws ClassNotFoundException {
        Class.forName(L6GalriRix.class.getName()); // the program's configuration, in its static block
        L6EditorAppHelp.ShowInstance(L6Line6EditHelp.class, null, null);
    } // main

    ////////////////////////////////////////////////////////////////////////////////

    public L6Line6EditHelp(L6PreferenceManager prefmgr, String topic) {
        // L6GalriRix.ShowHelp reaches this constructor through ShowInstance.
        super(prefmgr, topic);
    } // ctor

    protected void SetupHelpPages() {

        // Set first, because every image name below is given without its folder.
        SetImagePath("images/help/");

        // line 6 edit setup page

        AddHelpPage("setup", GetImage("setup.gif"),
                    GetImageArray("bsetup.png", 1, 2));
        AddButtonSpacer(4);

        AddHelpPage("tonelocker", GetImage("tonelocker.gif"),
                    GetImageArray("btonelocker.png", 1, 2));

        AddButtonSpacer(4);

        AddHelpPage("editor", GetImage("editor.gif"),
                    GetImageArray("beditor.png", 1, 2));

        AddButtonSpacer(4);

        AddHelpPage("online", GetImage("online.gif"),
                    GetImageArray("bonline.png", 1, 2));

        AddButtonSpacer(4);

        AddHelpPage("etc", GetImage("etc.gif"),
                    GetImageArray("betc.png", 1, 2));

    } // SetupHelpPages()

} // class L6Line6EditHelp
