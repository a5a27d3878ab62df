/*
 * Holds the tip texts as HTML fragments, each a bold, underlined title followed by a paragraph.
 * L6GalriRix.ShowTipOfTheDayDialog passes the array to its tip dialog, and main shows the same
 * tips on their own with the system look and feel.
 */
package galririx;

import cmn.l6java.gui.L6Image;
import cmn.l6java.utils.L6StaticUtils;

import quasania.app.L6TipDialog;

public class L6Line6EditTips {

    /**
     * Eight entries; a new tip should keep the title-then-<p> shape, and the trailing comma after
     * the last entry is legal in a Java array initializer.
     */
    public static final String[] TIPS =
        new String[] {
            "<b><u>Drag and Drop: Swap</u></b><p>Drag a tone onto another tone in the same browser to swap them.",
            "<b><u>Drag and Drop: Copy</u></b><p>Drag a tone onto another tone in the same browser while holding Control to copy it to that location. Tones dragged between different browsers do this automatically.",
            "<b><u>Drag and Drop: Reorder</u></b><p>Drag a tone or group of tones in between two other tones in the same list to change their order.",

            "<b><u>Swap Buffer</u></b><p>" +
                "The swap buffer can be used to compare two different versions of a tone. Choose <b>Copy current Tone to 'Swap Buffer'</b> from the " +
                "editor menu, then make changes to the tone. Use the <b>Swap current Tone with 'Swap Buffer'</b> command to toggle between the " +
                "changed and original version." ,

            "<b><u>Templates</u></b><p>" +
                "Templates can be used to store and recall commonly used groups of parameters. You can create templates that contain your favorite " +
                "cabinet/microphone combinations, eq/compressor settings, and more." ,

            "<b><u>Line 6 Monkey</u></b><p>" +
                "Use the Line 6 Monkey to keep all of your Line 6 software and hardware up to date! Line 6 Monkey can be launched from the Help menu.", 

            "<b><u>CustomTone.com</u></b><p>" +
                "CustomTone.com is a vast online library of both user created and Line 6 crafted tones. " +
                "Choose <b>Search CustomTone.com</b> from the <b>Online</b> menu to browse the library." ,

            "<b><u>Sync</u></b><p>" +
                "Line 6 Edit keeps track of the changes made to any tone on your Line 6 device, but does not write them to the flash memory " +
                "until you press the 'Sync' button at the bottom of the tone locker." ,

        };

    public static void main(String[] args) {

        // Set before the dialog is built, so the Swing components it creates pick up this look and
        // feel.
        L6StaticUtils.SetOSLookandFeel();

        // Both preference arguments are null here, unlike the call in L6GalriRix.
        new L6TipDialog(TIPS,null,null,
                        new L6Image(L6GalriRix.class,"images/tip.png")).Show();
    }

} // class L6Line6EditTips
