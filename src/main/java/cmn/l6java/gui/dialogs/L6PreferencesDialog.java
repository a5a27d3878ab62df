package cmn.l6java.gui.dialogs;

import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.platform.L6FileExtAssociationUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * A modal preferences dialog: tabs of controls bound to preference keys, with OK,
 * Apply and Cancel. Controls recall their values when shown and store them on OK or
 * Apply, after all of them have validated.
 */
public class L6PreferencesDialog extends L6Dialog
{
	/** A control bound to the preferences. */
	public interface PreferenceControl
	{
		public void Recall(L6PreferenceManager p);
		public void Store(L6PreferenceManager p);
		public boolean Validate(L6PreferenceManager p);
	}

	/**
	 * OnAction compares commands with ==, which works because the buttons carry these exact
	 * instances.
	 */
	private static final String kOK = "prefs.ok";
	private static final String kAPPLY = "prefs.apply";
	private static final String kCANCEL = "prefs.cancel";

	private L6PreferenceManager m_prefs;
	private Vector<PreferenceControl> m_controls = new Vector<PreferenceControl>();
	private JTabbedPane m_tabs = new JTabbedPane();
	private L6ActionButton m_ok_button, m_apply_button, m_cancel_button;
	private boolean m_result = false;

	//----------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------

	public L6PreferencesDialog(Frame parent, String title, L6PreferenceManager prefs)
	{
		// Modal, so setVisible(true) in Show blocks until the dialog is hidden.
		super(parent, title, true);
		m_prefs = prefs;

		m_ok_button = new L6ActionButton("OK", this, kOK);
		m_apply_button = new L6ActionButton("Apply", this, kAPPLY);
		m_cancel_button = new L6ActionButton("Cancel", this, kCANCEL);

		L6Panel buttons = L6Panel.CreateFlowPanel(FlowLayout.RIGHT, 5, 5, false);
		buttons.Add(m_ok_button);
		buttons.Add(m_apply_button);
		buttons.Add(m_cancel_button);

		L6Panel panel = GetPanel();
		panel.SetBorderLayout(5, 5);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.Add(m_tabs, BorderLayout.CENTER);
		panel.Add(buttons, BorderLayout.SOUTH);

		SetDefaultButton(m_ok_button);
		RegisterDefaultKeys(getRootPane(), this);
	}

	//----------------------------------------------------------------------
	// Building
	//----------------------------------------------------------------------

	protected L6PreferenceManager GetPrefs()
	{
		return m_prefs;
	}

	public void AddTab(String title, Icon icon, Component page)
	{
		m_tabs.addTab(title, icon, page);
	}

	/** Registers a control to be recalled, validated and stored with the others. */
	public void AddPrefControl(PreferenceControl c)
	{
		// Duplicates are ignored, so each control is recalled, validated and stored once.
		if (c != null && !m_controls.contains(c))
			m_controls.add(c);
	}

	public void SetVisibleButtons(boolean ok, boolean apply, boolean cancel)
	{
		m_ok_button.setVisible(ok);
		m_apply_button.setVisible(apply);
		m_cancel_button.setVisible(cancel);
	}

	/** A text field bound to the string preference key. */
	public StringPreferenceControl CreateStringPreferenceControl(String key, int columns)
	{
		StringPreferenceControl c = new StringPreferenceControl(key, columns);
		AddPrefControl(c);
		return c;
	}

	/** A check box bound to the boolean preference key. */
	public Component CreateBooleanPreferenceControl(String key, boolean default_value, String label)
	{
		BooleanPreferenceControl c = new BooleanPreferenceControl(key, default_value, label);
		AddPrefControl(c);
		return c;
	}

	/**
	 * A text field bound to a path preference, filled by a file chooser opened with
	 * browse_button (which the caller adds to the layout).
	 * @param dirs_only choose directories only
	 * @param must_exist a non-empty path must exist to validate
	 * @param allow_empty an empty path validates
	 */
	public Component CreatePathPreferenceControl(String key, JButton browse_button, boolean dirs_only, boolean must_exist, boolean allow_empty, int columns)
	{
		PathPreferenceControl c = new PathPreferenceControl(key, browse_button, dirs_only, must_exist, allow_empty, columns);
		AddPrefControl(c);
		return c;
	}

	/**
	 * A check box for a file type association. The choice is kept in the preferences
	 * under "fileassoc." + text.
	 */
	public Component CreateFileAssocPreferenceControl(String text, L6FileExtAssociationUtils.Association assoc)
	{
		// The check box defaults to off. Controls made with the same text share one key.
		BooleanPreferenceControl c = new BooleanPreferenceControl("fileassoc." + text, false, text);
		AddPrefControl(c);
		return c;
	}

	//----------------------------------------------------------------------
	// Showing
	//----------------------------------------------------------------------

	/**
	 * Shows the dialog modally. Returns true if closed with OK (the values are then
	 * stored and saved).
	 */
	public boolean Show()
	{
		// Every showing reloads the stored values first, so edits left from a cancelled showing
		// are discarded.
		for (PreferenceControl c : m_controls)
			c.Recall(m_prefs);

		// Reset so that closing by Cancel or the window returns false, even after an earlier OK.
		m_result = false;
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return m_result;
	}

	public void OnAction(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		if (cmd == kOK)
		{
			// OK closes only when everything validated; otherwise the dialog stays open.
			if (Apply())
			{
				m_result = true;
				setVisible(false);
			}
		}
		else if (cmd == kAPPLY)
		{
			// Apply stores without closing and leaves the result false; a later Cancel does not
			// undo it.
			Apply();
		}
		else if (cmd == kCANCEL)
		{
			// Cancel stores nothing, but values already applied stay stored.
			setVisible(false);
		}
	}

	/** Validates all controls, then stores them and saves the preferences. */
	private boolean Apply()
	{
		// Every control is validated before any is stored, so one failure leaves the preferences
		// unchanged. The loop stops at the first failure, so at most one alert shows.
		for (PreferenceControl c : m_controls)
		{
			if (!c.Validate(m_prefs))
				return false;
		}

		for (PreferenceControl c : m_controls)
			c.Store(m_prefs);

		// Apply returns true once the values are stored, whatever TrySave does.
		m_prefs.TrySave();
		return true;
	}

	//----------------------------------------------------------------------
	// Controls
	//----------------------------------------------------------------------

	public class StringPreferenceControl extends JTextField implements PreferenceControl
	{
		private String m_key;

		public StringPreferenceControl(String key, int columns)
		{
			super(columns);
			m_key = key;
		}

		public void Recall(L6PreferenceManager p)
		{
			// A missing key shows as an empty field.
			setText(p.GetStringProperty(m_key, ""));
		}

		public void Store(L6PreferenceManager p)
		{
			p.SetStringProperty(m_key, getText());
		}

		public boolean Validate(L6PreferenceManager p)
		{
			return true;
		}
	}

	/**
	 * A check box bound to a boolean key, with m_default used when the key is missing.
	 */
	private class BooleanPreferenceControl extends JCheckBox implements PreferenceControl
	{
		private String m_key;
		private boolean m_default;

		BooleanPreferenceControl(String key, boolean default_value, String label)
		{
			super(label);
			m_key = key;
			m_default = default_value;
		}

		public void Recall(L6PreferenceManager p)
		{
			// A missing key uses the default given at construction.
			setSelected(p.GetBooleanProperty(m_key, m_default));
		}

		public void Store(L6PreferenceManager p)
		{
			p.SetBooleanProperty(m_key, isSelected());
		}

		public boolean Validate(L6PreferenceManager p)
		{
			return true;
		}
	}

	/**
	 * A text field holding a path, with optional browse button and checks for empty and existing
	 * paths.
	 */
	private class PathPreferenceControl extends JTextField implements PreferenceControl, ActionListener
	{
		private String m_key;
		private boolean m_dirs_only;
		private boolean m_must_exist;
		private boolean m_allow_empty;

		PathPreferenceControl(String key, JButton browse_button, boolean dirs_only, boolean must_exist, boolean allow_empty, int columns)
		{
			super(columns);
			m_key = key;
			m_dirs_only = dirs_only;
			m_must_exist = must_exist;
			m_allow_empty = allow_empty;
			if (browse_button != null)
				browse_button.addActionListener(this);
		}

		/** The browse button: choose a file or directory. */
		public void actionPerformed(ActionEvent e)
		{
			JFileChooser fc = new JFileChooser();
			fc.setFileSelectionMode(m_dirs_only ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);

			// An existing directory opens the chooser in it; any other text is preselected as a
			// file.
			String text = getText().trim();
			if (text.length() > 0)
			{
				File f = new File(text);
				if (f.isDirectory())
					fc.setCurrentDirectory(f);
				else
					fc.setSelectedFile(f);
			}

			// Cancelling leaves the text unchanged. A chosen file is stored as an absolute path.
			if (fc.showOpenDialog(L6PreferencesDialog.this) == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null)
				setText(fc.getSelectedFile().getAbsolutePath());
		}

		public void Recall(L6PreferenceManager p)
		{
			setText(p.GetStringProperty(m_key, ""));
		}

		public void Store(L6PreferenceManager p)
		{
			String text = getText().trim();
			// An empty path is stored as null, not as an empty string.
			p.SetStringProperty(m_key, (text.length() == 0) ? null : text);
		}

		public boolean Validate(L6PreferenceManager p)
		{
			// Trimmed like in Store, so text of only spaces counts as empty.
			String text = getText().trim();
			if (text.length() == 0)
			{
				if (!m_allow_empty)
				{
					L6MsgDialog.ShowAlert(L6PreferencesDialog.this, "Preferences", "Please enter a path.");
					return false;
				}
				return true;
			}

			// Only non-empty paths are checked. exists() accepts files and directories alike,
			// whatever dirs_only says.
			if (m_must_exist && !new File(text).exists())
			{
				L6MsgDialog.ShowAlert(L6PreferencesDialog.this, "Preferences", "The path \"" + text + "\" does not exist.");
				return false;
			}
			return true;
		}
	}
}
