/*
 * Tells each registered listener about every document change with commit false. Enter always
 * commits, and a permanent focus loss commits only when the text differs from the last committed
 * or set text. A commit stores the current text before any listener runs, so leaving the field
 * again without editing does not commit a second time. Both constructors run Init to hook up these
 * listeners.
 */
package cmn.l6java.gui.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field that reports edits (commit = false) and commits on Enter or on focus
 * loss when the text changed (commit = true) to its TextFieldListeners.
 */
public class L6TextField extends JTextField
{
	public interface TextFieldListener
	{
		public void OnTextFieldChanged(L6TextField tf, boolean commit);
	}

	private Vector<TextFieldListener> m_listeners = new Vector<TextFieldListener>();
	private boolean m_select_on_focus = false;
	// text as last committed or set; focus loss commits only when the text differs from it
	private String m_committed_text = "";

	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------

	public L6TextField()
	{
		super();
		Init();
	}

	public L6TextField(int columns)
	{
		super(columns);
		Init();
	}

	//----------------------------------------------------------------------
	// Public methods
	//----------------------------------------------------------------------

	public void SetSelectOnFocus(boolean select)
	{
		m_select_on_focus = select;
	}

	public void AddTextFieldListener(TextFieldListener l)
	{
		// Null and duplicates are ignored, so each listener is called once per event.
		if (l != null && !m_listeners.contains(l))
			m_listeners.add(l);
	}

	//----------------------------------------------------------------------
	// Helpers
	//----------------------------------------------------------------------

	private void Init()
	{
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { Fire(false); }
			public void removeUpdate(DocumentEvent e) { Fire(false); }
			public void changedUpdate(DocumentEvent e) { Fire(false); }
		});

		// Enter commits even when the text has not changed since the last commit.
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { Fire(true); }
		});

		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e)
			{
				if (m_select_on_focus)
					selectAll();
			}

			public void focusLost(FocusEvent e)
			{
				// Temporary focus losses, such as moving to another window, do not commit.
				if (!e.isTemporary() && !getText().equals(m_committed_text))
					Fire(true);
			}
		});
	}

	public void setText(String t)
	{
		// Replacing the text fires document events, so listeners get commit false calls before the
		// new committed text is stored.
		super.setText(t);
		// The text read back is stored, so the focus-loss comparison uses the same value that
		// getText gives.
		m_committed_text = getText();
	}

	private void Fire(boolean commit)
	{
		if (commit)
			m_committed_text = getText();
		// Listeners are called from a snapshot, so one that adds a listener during the call does
		// not disturb this loop.
		Object[] ls = m_listeners.toArray();
		for (int i = 0; i < ls.length; i++)
			((TextFieldListener)ls[i]).OnTextFieldChanged(this, commit);
	}
}
