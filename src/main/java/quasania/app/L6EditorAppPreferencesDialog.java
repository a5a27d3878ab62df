/*
 * Builds the application's tabbed preferences dialog and a reduced login-only variant, using
 * preference-bound controls from the base dialog class. The public constructor and
 * CreateLoginPrefsDialog both go through the private constructor and then call Init. Init's two
 * flags decide which tabs are built: General, the online-account tab, File Types (when association
 * definitions are given), Diagnostics, and Debug outside release builds. Extra buttons are handled
 * in OnAction by their command string. The nested password control stores only an MD5 hex digest
 * of what the user types. In login mode the username field gets focus once the window opens.
 */
package quasania.app;

import cmn.l6java.core.L6Globals;
import cmn.l6java.gui.L6GridBagConstraints;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.dialogs.L6PreferencesDialog;
import cmn.l6java.utils.L6MD5Hash;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.L6StaticUtils;
import cmn.l6java.utils.platform.L6FileExtAssociationUtils;
import cmn.l6java.utils.platform.L6PlatformUtils;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class L6EditorAppPreferencesDialog extends L6PreferencesDialog
{
	/**
	 * Keys under which each control reads and writes its value in the preference manager.
	 */
	private String PREFKEY_ONLINE_USERNAME = "online.username";
	private String PREFKEY_ONLINE_PASSWORDHASH = "online.passwordhash";
	private String PREFKEY_SHOWHELPONSTARTUP = "app.show_help_on_startup";
	private String PREFKEY_DEFAULT_AUTHOR = "app.default_author";
	private String PREFKEY_DBLCLICKOPENSTONE = "librarian.double_click_opens_editor";
	private String PREFKEY_HOMEDIR = "librarian.home_dir";
	private String PREFKEY_ENABLE_LOGGING = "app.enable_logging";
	private String PREFKEY_ENABLE_MIDI_LOGGING = "app.enable_midi_logging";
	private String PREFKEY_USE_DEBUG_SERVER = "app.use_debug_server";
	private String PREFKEY_SERVER = "app.server";
	
	/**
	 * Action commands for the extra buttons built in Init and matched in OnAction.
	 */
	private static final String kOPENDATAFOLDER = "opendatadir";
	private static final String kACCOUNT = "reg";
	private static final String kCLEAR_OPTDLGS = "clearoptdlgs";
	
	/**
	 * Minimum width of every tab, enforced by FillGBCSpace: 350 on macOS, 300 elsewhere. HEIGHT is
	 * 0, so the vertical strut adds no height.
	 */
	private static final int WIDTH = L6StaticUtils.IsMacOS() ? 350 : 300;
	private static final int HEIGHT = 0;

	/**
	 * Set only in login mode, to the username field; processWindowEvent gives it focus once the
	 * window opens.
	 */
	private JComponent m_default_focus = null;

	/**
	 * When null, the File Types tab is not built.
	 */
	private AssociationDef m_assoc_defs[] = null;

	public L6EditorAppPreferencesDialog(Frame parent, L6PreferenceManager prefs, boolean online, AssociationDef assoc_defs[])
	{
		this(parent, "Preferences", prefs);
		
		// Must be assigned before Init, because Init reads it to decide whether to build the File
		// Types tab.
		m_assoc_defs = assoc_defs;

		Init(false, online, null);

	}

	private L6EditorAppPreferencesDialog(Frame parent, String title, L6PreferenceManager prefs)
	{
		super(parent, title, prefs);
	}
	
	public static L6EditorAppPreferencesDialog CreateLoginPrefsDialog(Frame parent, String message, L6PreferenceManager prefs)
	{
		// The login variant leaves m_assoc_defs null and builds only the online tab, with the
		// optional message at the top.
		L6EditorAppPreferencesDialog ret = new L6EditorAppPreferencesDialog(parent, "Login", prefs);
		
		ret.Init(true, true, message);
		
		return ret;
	}
	
	private void Init(boolean login_only, boolean online, String message)
	{
		enableEvents(WindowEvent.WINDOW_OPENED);

		// One constraints object is reused across all tabs, so insets set in an earlier tab carry
		// into later ones.
		GridBagConstraints c;
		int column;

		// general
		//
		column = 0;
		c = new L6GridBagConstraints();

		if (!login_only)
		{
			L6Panel p = new L6Panel();
			p.SetGridBagLayout();

			((L6GridBagConstraints)c).Insets(5,5,5,5);

			FillGBCSpace(p);
			int row = 0;

			((L6GridBagConstraints)c).Pos(column, row++, 1, 1).Anchor(1, 0).Fill(false,false).Weight(0.0,0.0);
			p.Add(new JLabel("Default author name"), c);
			((L6GridBagConstraints)c).Pos(column+1, row-1, 2, 1).Anchor(0, 0).Fill(true,false).Weight(1.0,0.0);
			p.Add(CreateStringPreferenceControl(PREFKEY_DEFAULT_AUTHOR, 16), c);


			((L6GridBagConstraints)c).Pos(column, row++, 3, 1).Anchor(0, 0).Fill(false,false).Weight(1.0,0.0);
			p.Add(CreateBooleanPreferenceControl(PREFKEY_SHOWHELPONSTARTUP, true, "Show help on startup"), c);

			((L6GridBagConstraints)c).Pos(column, row++, 3, 1).Anchor(0, 0).Fill(false,false).Weight(1.0,0.0);
			p.Add(CreateBooleanPreferenceControl(PREFKEY_DBLCLICKOPENSTONE, true, "Double-click opens " + L6Globals.TONESTR), c);

			((L6GridBagConstraints)c).Pos(column, row++, 3, 1).Anchor(0, 0).Fill(false,false).Weight(1.0,0.0);
			p.Add(new L6ActionButton("Clear optional dialog preferences", this, kCLEAR_OPTDLGS), c);

			((L6GridBagConstraints)c).Pos(column, row++, 1, 1).Anchor(1, 0).Fill(false,false).Weight(0.0,0.0);
			p.Add(new JLabel("Home directory"), c);
			JButton browsebutton = new JButton("Browse");
			((L6GridBagConstraints)c).Pos(column+1, row-1, 1, 1).Anchor(0, 0).Fill(true,false).Weight(1.0,0.0);
			// The Browse button is handed to the path control so the two work together, then
			// placed in the third column.
			p.Add(CreatePathPreferenceControl(PREFKEY_HOMEDIR, browsebutton, true, true, true, 32), c);
			((L6GridBagConstraints)c).Pos(column+2, row-1, 1, 1).Anchor(0, 0).Fill(false,false).Weight(0.0,0.0);
			p.Add(browsebutton, c);

			AddTab("General", null, p);
		}
		
		// online
		//
		if (online || login_only)
		{
			L6Panel p = new L6Panel();
			p.SetGridBagLayout();

			FillGBCSpace(p);
			int row = 0;

			// The message spans both columns with 10-pixel insets, then insets are set back to 5
			// for the rows that follow.
			if (message != null)
			{
				((L6GridBagConstraints)c).Insets(10,10,10,10);

				((L6GridBagConstraints)c).Pos(column, row++, 2, 1).Anchor(0, 0).Fill(true,true).Weight(1.0,1.0);
				p.Add(new JLabel(message), c);

				((L6GridBagConstraints)c).Insets(5,5,5,5);
			}

			((L6GridBagConstraints)c).Pos(column, row++, 1, 1).Anchor(1, 0).Fill(false,false).Weight(0.0,0.0);
			p.Add(new JLabel("vendor.example username"), c);
			((L6GridBagConstraints)c).Pos(column+1, row-1, 1, 1).Anchor(0, 0).Fill(true,false).Weight(1.0,0.0);
			L6PreferencesDialog.StringPreferenceControl userpref = CreateStringPreferenceControl(PREFKEY_ONLINE_USERNAME, 16);
			p.Add(userpref, c);
			if (login_only)
				m_default_focus = userpref;

			((L6GridBagConstraints)c).Pos(column, row++, 1, 1).Anchor(1, 0).Fill(false,false).Weight(0.0,0.0);
			p.Add(new JLabel("Password"), c);
			((L6GridBagConstraints)c).Pos(column+1, row-1, 1, 1).Anchor(0, 0).Fill(true,false).Weight(1.0,0.0);
			// Built directly rather than through a base factory; its constructor registers it with
			// this dialog via AddPrefControl.
			PasswordPreferenceControl passpref = new PasswordPreferenceControl(PREFKEY_ONLINE_PASSWORDHASH);
			passpref.setColumns(16);
			p.Add(passpref, c);


			((L6GridBagConstraints)c).Pos(column, row++, 2, 1).Anchor(0, 0).Fill(false,false).Weight(1.0,0.0);
			p.Add(new L6ActionButton("New User? Sign up at vendor.example", this, kACCOUNT), c);

			// The browser options appear only when no message is given. A login dialog created
			// with a null message shows them too.
			if (message == null)
			{
				((L6GridBagConstraints)c).Pos(column, row++, 2, 1).Anchor(0, 0).Fill(false,false).Weight(1.0,0.0);
				p.Add(CreateBooleanPreferenceControl("online.use_integrated_browser",
													L6CustomToneWebInterface.PREFDEF_USE_INTEGRATED_BROWSER,
													"Use Integrated Browser"), c);

				((L6GridBagConstraints)c).Pos(column, row++, 2, 1).Anchor(0, 0).Fill(false,false).Weight(1.0,0.0);
				p.Add(CreateBooleanPreferenceControl("customtone_browser.editor_to_front_on_download",
													true,
													"Bring editor to front after download"), c);
			}
			AddTab("tones.example", null, p);
		}

		if (!login_only && m_assoc_defs != null)
		{
			L6Panel p = new L6Panel();
			p.SetGridBagLayout();

			FillGBCSpace(p);
			int row = 0;

			((L6GridBagConstraints)c).Pos(column, row++, 1, 1).Anchor(0, 0).Fill(false,false).Weight(1.0,0.0);
			p.Add(new JLabel("Choose which file types are associated with " + L6EditorAppConfig.APP_NAME + ":"), c);

			// One association checkbox per definition, in array order, each on its own row.
			for (int i=0; i<m_assoc_defs.length; i++)
			{
				((L6GridBagConstraints)c).Pos(column, row++, 1, 1).Anchor(0, 0).Fill(false,false).Weight(1.0,0.0);
				p.Add(CreateFileAssocPreferenceControl(m_assoc_defs[i].m_text, m_assoc_defs[i].m_assoc), c);
			}

			AddTab("File Types", null, p);
		}

		if (!login_only)
		{
			L6Panel p = new L6Panel();
			p.SetGridBagLayout();

			FillGBCSpace(p);
			int row = 0;

			((L6GridBagConstraints)c).Pos(column, row++, 1, 1).Anchor(0, 0).Fill(false,false).Weight(1.0,0.0);
			p.Add(CreateBooleanPreferenceControl(PREFKEY_ENABLE_LOGGING, false, "Enable logging (requires restart)"), c);

			((L6GridBagConstraints)c).Pos(column, row++, 1, 1).Anchor(0, 0).Fill(false,false).Weight(1.0,0.0);
			p.Add(CreateBooleanPreferenceControl(PREFKEY_ENABLE_MIDI_LOGGING, false, "Log MIDI traffic (requires logging enabled above)"), c);

			((L6GridBagConstraints)c).Pos(column, row++, 1, 1).Anchor(0, 0).Fill(false,false).Weight(1.0,0.0);
			p.Add(new L6ActionButton("Open app data folder", this, kOPENDATAFOLDER), c);

			AddTab("Diagnostics", null, p);
		}
				
		// The Debug tab exists only when RELEASE is false.
		if (!login_only && !L6EditorAppConfig.RELEASE)
		{
			L6Panel p = new L6Panel();
			p.SetGridBagLayout();

			FillGBCSpace(p);
			int row = 0;

			((L6GridBagConstraints)c).Pos(column, row++, 2, 1).Anchor(0, 0).Fill(false,false).Weight(1.0,0.0);
			p.Add(CreateBooleanPreferenceControl(PREFKEY_USE_DEBUG_SERVER, false, "Use debug server"), c);

			((L6GridBagConstraints)c).Pos(column, row++, 1, 1).Anchor(1, 0).Fill(false,false).Weight(0.0,0.0);
			p.Add(new JLabel("Use alternate server:"), c);
			((L6GridBagConstraints)c).Pos(column+1, row-1, 1, 1).Anchor(0, 0).Fill(true,false).Weight(1.0,0.0);
			p.Add(CreateStringPreferenceControl(PREFKEY_SERVER, 16), c);

			AddTab("Debug", null, p);
		}

		if (login_only)
		{
			SetVisibleButtons(true, false, true);
		}

		// Packed after all tabs exist so the dialog fits the largest one.
		pack();
	}


	/**
	 * Pairs the checkbox label with a file association registered under the application name.
	 */
	public static class AssociationDef
	{
		private L6FileExtAssociationUtils.Association m_assoc = null;
		private String m_text = null;
		public AssociationDef(String text, String ext, String mime, String desc, int icon_index)
		{
			m_text = text;
			m_assoc = new L6FileExtAssociationUtils.Association(L6EditorAppConfig.APP_NAME, ext, mime, desc, icon_index);
		}
	}

	/**
	 * The base handling runs first. Only the opening event moves focus, and only when a default
	 * control was set.
	 */
	protected void processWindowEvent(WindowEvent e)
	{
		// We override this so we can catch the window_opened event
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_OPENED)
		{
			if (m_default_focus != null)
			{
				m_default_focus.requestFocus();
			}
		}
	}



	public void OnAction(ActionEvent e)
	{
		// The base class handles its own commands before the ones added here.
		super.OnAction(e);

		String cmd = e.getActionCommand();

		if (cmd == kOPENDATAFOLDER)
		{
			L6PlatformUtils.OpenShellWindow(L6EditorApp.GetAppInstance().GetAppDataDir());
		}
		else if (cmd == kACCOUNT)
		{
			L6PlatformUtils.OpenWebBrowser(L6CustomToneWebInterface.GetRegisterNewUserURL());
		}
		else if (cmd == kCLEAR_OPTDLGS)
		{
			L6PreferenceManager prefs = GetPrefs();
			if (prefs != null)
			{
				// Removes every key containing "optdlg." anywhere, not only as a prefix, so both
				// "optdlg.a" and "x.optdlg.b" are removed.
				Enumeration enumer = prefs.keys();
				while (enumer.hasMoreElements())
				{
					String k = (String)enumer.nextElement();
					if (k.indexOf("optdlg.") != -1)
						prefs.remove(k);
				}
			}
		}

	}


	private void FillGBCSpace(L6Panel p)
	{
		FillGBCSpace(p, WIDTH, HEIGHT);
	}

	/**
	 * The struts sit at the origin and span 100 columns or rows, so the panel is never narrower
	 * than w or shorter than h.
	 */
	private void FillGBCSpace(L6Panel p, int w, int h)
	{
		L6GridBagConstraints c;
		c = new L6GridBagConstraints();
		c.Pos(0, 0, 100, 1).Anchor(0, 0).Fill(false,false).Weight(0.0,0.0);
		p.Add(Box.createHorizontalStrut(w), c);
		c.Pos(0, 0, 1, 100).Anchor(0, 0).Fill(false,false).Weight(0.0,0.0);
		p.Add(Box.createVerticalStrut(h), c);
	}


	/**
	 * Shows a mask instead of the stored value and writes only a hash, never the typed text, to
	 * the preferences.
	 */
	protected class PasswordPreferenceControl
		extends JPasswordField
		implements L6PreferencesDialog.PreferenceControl, FocusListener
	{
		private String m_key = null;

		private L6MD5Hash m_md5 = new L6MD5Hash();
		private String m_hash = null;
		/**
		 * Becomes true on the first focus and stays true, since nothing shown resets it.
		 */
		private boolean m_has_edited = false; // if user has edited yet this session

		public PasswordPreferenceControl(String key)
		{
			super();
			addFocusListener(this);
			AddPrefControl(this);
			m_key = key;
			// m_hash is still null here, so the field starts empty until Recall loads a stored
			// hash.
			UpdateText();
		}

		public void Recall(L6PreferenceManager prefs)
		{
			m_hash = prefs.GetStringProperty(m_key);
			UpdateText();
		}

		public void Store(L6PreferenceManager prefs)
		{
			// If the field was never focused, the hash loaded by Recall is written back unchanged.
			if (m_has_edited)
				ComputeHash();

			prefs.SetStringProperty(m_key, m_hash);
		}


		public void focusGained(FocusEvent e)
		{
			// Focusing wipes both the field and the held hash. Leaving the field empty then stores
			// a null hash.
			setText(null);
			m_hash = null;
			m_has_edited = true;
		}

		public void focusLost(FocusEvent e)
		{
			UpdateText();
		}

		public void UpdateText()
		{
			// The mask is shown only while the user has not edited, so typed text stays visible
			// after focus leaves.
			if (!m_has_edited)
				setText(m_hash == null ? null : "********");
		}

		public void ComputeHash()
		{
			String pass = new String(getPassword());
			m_hash = null;
			// An empty password leaves m_hash null instead of hashing the empty string.
			if (pass != null && !pass.equals(""))
			{
				m_md5.Init();
				m_md5.Update(pass);
				m_md5.Digest();
				// The digest is stored as a hex string under m_key.
				m_hash = m_md5.GetDigestHexString();
			}
		}

		public boolean Validate(L6PreferenceManager prefs)
		{
			// Accepts every value; no check is done on the password.
			return true;
		}

	}


}
