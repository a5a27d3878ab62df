/*
 * Builds the about box on an absolute layout over a background image, with the build string along
 * the bottom and an animated message label above it. Positions are computed from the panel's size
 * at construction.
 */
package galririx;

import cmn.l6java.gui.L6Image;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

import quasania.app.L6EditorAppAboutDialog;
import quasania.app.L6EditorAppConfig;

public class L6Line6EditAboutDialog extends L6EditorAppAboutDialog {

    private static final String[] MESSAGES = new String[] { "(c)2005-2012 Line 6 Inc." };

    public static void main(String[] args) throws ClassNotFoundException {
        Class.forName(L6GalriRix.class.getName()); // the program's configuration, in its static block
        new L6Line6EditAboutDialog().Show();
    }

    public L6Line6EditAboutDialog() {
        super("About Line 6 Edit");

        GetPanel().SetAbsoluteLayout();

        SetBackground(new L6Image(getClass(), "images/about/background.png"));

        // add version info

        Font f1 = new Font("Arial", Font.PLAIN,12);
        Font f2 = new Font("Arial", Font.BOLD,14);

        JLabel labelVersion = new JLabel(L6EditorAppConfig.BUILDSTRING);

        labelVersion.setFont(f1);
        labelVersion.setHorizontalAlignment(JLabel.LEFT);
        labelVersion.setForeground(Color.white);

        // 10 pixels in, 30 above the bottom, 20 narrower than the panel: a 400 by 300 panel gives
        // x 10, y 270, width 380.
        GetPanel().Add(labelVersion,10,GetPanel().getHeight() - 30,GetPanel().getWidth() - 20, 30);


        ShadowTextLabel labelMessages = CreateAnimLabel(MESSAGES);

        labelMessages.setForeground(Color.white);
        labelMessages.setFont(f2);

        // Full panel width and 80 high, with its top edge 130 above the bottom.
        GetPanel().Add(labelMessages, 0, GetPanel().getHeight() - 130, GetPanel().getWidth(), 80); 

    }

}; // L6Line6EditAboutDialog
