package cmn.l6java.gui.dialogs;

import cmn.l6java.gui.L6Dialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;

/**
 * A dialog showing one message, e.g. "please wait" while another thread works.
 * ShowDialog blocks until the dialog is hidden.
 */
public class L6SimpleDialog extends L6Dialog
{
	private JLabel m_label = new JLabel("", JLabel.CENTER);
	private boolean m_hide_requested = false;

	public L6SimpleDialog(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
		GetPanel().SetBorderLayout();
		GetPanel().Add(m_label, BorderLayout.CENTER);

		// a hide() that came between ShowDialog's check and the show closes the dialog once shown
		addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent e)
			{
				synchronized (L6SimpleDialog.this)
				{
					if (!m_hide_requested)
						return;
				}
				L6SimpleDialog.super.hide();
			}
		});
	}

	public void SetMessage(String msg)
	{
		m_label.setText(msg);
	}

	/**
	 * Shows the dialog modally and blocks until it is hidden (e.g. by hide() from
	 * another thread). Returns at once if it was hidden before this call.
	 */
	public void ShowDialog()
	{
		synchronized (this)
		{
			if (m_hide_requested)
			{
				m_hide_requested = false;
				return;
			}
		}

		setModal(true);
		setLocationRelativeTo(getOwner());
		setVisible(true);

		synchronized (this)
		{
			m_hide_requested = false;
		}
	}

	/** Also records the request, so a later ShowDialog does not block. */
	@SuppressWarnings("deprecation")
	public void hide()
	{
		synchronized (this)
		{
			m_hide_requested = true;
		}
		super.hide();
	}

	public void OnAction(ActionEvent e)
	{
	}
}
