/*
 * Holds fixed user-interface texts for the librarian screens: mouse-over hints for browser buttons
 * and panels, one tooltip and one dialog question. Texts that mention the edited item splice in
 * L6Globals.TONESTR rather than a literal word, so that one value decides what users see in each
 * of them. The class only carries public static final String fields and cannot be instantiated, so
 * callers read the constants directly.
 */
package quasania.librarian;

import cmn.l6java.core.L6Globals;

/**
 * Strings used by various of the Librarian classes
 */
public class L6LibrarianStrings
{
	/* Buttons on Browser Panels */
	public static final String MOUSEOVER_NEW = "Click to create a new " + L6Globals.TONESTR + " from scratch";
	/**
	 * The file-browser and device-browser forms of the preview and edit hints are separate
	 * constants (see MOUSEOVER_PREVIEW_DEVICE and MOUSEOVER_EDIT_DEVICE below). The preview pair
	 * differs only in its last words and the edit pair holds identical text, so either one can be
	 * reworded without touching its partner.
	 */
	public static final String MOUSEOVER_PREVIEW_FILE = "Click to hear the selected " + L6Globals.TONESTR + " without opening the editor";
	public static final String MOUSEOVER_EDIT_FILE = "Click to open the selected " + L6Globals.TONESTR + " into the editor window for editing";
	public static final String MOUSEOVER_GET_TONE = "Click to save the selected " + L6Globals.TONESTR + "(s) to your computer";
	/**
	 * Unlike the neighbouring hints, this one says file instead of using TONESTR, so it reads the
	 * same whatever word TONESTR holds.
	 */
	public static final String MOUSEOVER_SEND_TONE = "Click to load the selected file into the current device";
	public static final String MOUSEOVER_GET_BUNDLE = "Click to save the entire contents of a device as a bundle on your computer";
	public static final String MOUSEOVER_SEND_BUNDLE = "Click to load all the data from a bundle file into the current device";
	public static final String MOUSEOVER_REFRESH = "Click to get a fresh copy of the data from the current device";
	public static final String MOUSEOVER_PREVIEW_DEVICE = "Click to hear the selected " + L6Globals.TONESTR + " without opening the editor window";
	public static final String MOUSEOVER_EDIT_DEVICE = "Click to open the selected " + L6Globals.TONESTR + " into the editor window for editing";
	public static final String MOUSEOVER_EXPAND = "Click to expand the height of the window or return it to normal height";
	public static final String MOUSEOVER_DELETE_FILE = "Click to delete the highlighted file(s) or folder(s) in the list below";
	public static final String MOUSEOVER_NEW_FOLDER = "Click to create a new folder on your hard disk (or in the current collection)";
	public static final String MOUSEOVER_BUNDLEBROWSER_SAVE = "Click to save the changes you've made to this bundle or collection";
	public static final String MOUSEOVER_BUNDLEBROWSER_CLOSE = "Click to close this bundle or collection";
	/**
	 * Tooltip counterpart to MOUSEOVER_BUNDLEBROWSER_CLOSE with different wording; the two are
	 * independent constants.
	 */
	public static final String TOOLTIP_BUNDLEBROWSER_CLOSE = "Click to exit the bundle/collection browser";
	public static final String MOUSEOVER_CONFIGURE = "Click to configure for a hardware device";
	public static final String MOUSEOVER_ONLINE = "Click here to access CustomTone.com, an online library of Tones for Line 6 devices";
	public static final String MOUSEOVER_HELP = "Click to view help";
	/**
	 * The plural is formed by appending s directly to TONESTR, here and in MOUSEOVER_SYNC_BUTTON,
	 * so these texts assume that word takes a regular plural.
	 */
	public static final String MOUSEOVER_DEVICE_BROWSER = "Device Browser: Shows the contents of the device's memory. " + L6Globals.TONESTR + "s with an ! have been modified";
	public static final String MOUSEOVER_STATUS_TEXT = "Shows the status of the MIDI/USB connection and Flash Memory version of device";
	public static final String MOUSEOVER_STATUS_ICON = "Shows the status of the MIDI/USB connection";
	public static final String MOUSEOVER_FILE_BROWSER = "File Browser: Shows the contents of the current directory. Double-click files to open them.";
	public static final String MOUSEOVER_FILE_BROWSER_PATH_LABEL = "Shows the current directory path";
	public static final String MOUSEOVER_BUNDLE_BROWSER = "Bundle/Collection Browser: Shows the contents of the current bundle/collection";
	public static final String MOUSEOVER_BUNDLE_BROWSER_LABEL = "Shows the name of the current bundle/collection";
	public static final String MOUSEOVER_INFO_PANEL = "This area shows information for the currently selected " + L6Globals.TONESTR + ", Bundle or Collection";
	public static final String MOUSEOVER_INFO_MODE_SWITCH = "Click to switch to show info for the left list, or the right list";
	public static final String MOUSEOVER_SYNC_BUTTON = "Click to synchronize your " + L6Globals.TONESTR + "s with the connected device";

	/* Librarian Download/Upload tone messages */
	public static final String DIALOGTEXT_RENAME_TO_MATCH_FILE = "Would you like to rename this file to match the " + L6Globals.TONESTR + " name?";

	/**
	 * The private constructor keeps the class from being instantiated, since it only holds
	 * constants.
	 */
	private L6LibrarianStrings() {}
}
