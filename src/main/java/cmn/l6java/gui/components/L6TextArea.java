package cmn.l6java.gui.components;

import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A word-wrapping text area that reports edits (commit = false) and commits on focus
 * loss when the text changed (commit = true) to its TextAreaListeners. Tab moves the focus.
 */
public class L6TextArea extends JTextArea
{
	public interface TextAreaListener
	{
		public void OnTextAreaChanged(L6TextArea area, boolean commit);
	}

	private Vector<TextAreaListener> m_listeners = new Vector<TextAreaListener>();
	// text as last committed or set; focus loss commits only when the text differs from it
	private String m_committed_text = "";

	public L6TextArea()
	{
		super();
		setLineWrap(true);
		setWrapStyleWord(true);

		// Tab and Shift-Tab move the focus (inherited keys) instead of inserting a tab.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

		getDocument().addDocumentListener(new DocumentListener() {
			// Every insert and remove reports an uncommitted change. This includes setText, which
			// replaces the text by a remove and an insert.
			public void insertUpdate(DocumentEvent e) { Fire(false); }
			public void removeUpdate(DocumentEvent e) { Fire(false); }
			public void changedUpdate(DocumentEvent e) { Fire(false); }
		});

		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e)
			{
				// Temporary focus loss does not commit, and neither does leaving with the text
				// unchanged.
				if (!e.isTemporary() && !getText().equals(m_committed_text))
					Fire(true);
			}
		});
	}

	public void AddTextAreaListener(TextAreaListener l)
	{
		if (l != null && !m_listeners.contains(l))
			m_listeners.add(l);
	}

	public void setText(String t)
	{
		super.setText(t);
		// Text set by code becomes the baseline, so a later focus loss does not commit it.
		m_committed_text = getText();
	}

	private void Fire(boolean commit)
	{
		// The baseline is updated before the listeners run, so the next focus loss with the same
		// text does not commit again.
		if (commit)
			m_committed_text = getText();
		// Listeners are called on a copy, so the list may change while they run.
		Object[] ls = m_listeners.toArray();
		for (int i = 0; i < ls.length; i++)
			((TextAreaListener)ls[i]).OnTextAreaChanged(this, commit);
	}
}
