package cmn.l6java.gui.dialogs;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.L6Dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A dialog with a message and a progress bar that follow an L6ProgressSignal.
 * Show returns at once; Hide stops following the signal and closes the dialog.
 */
public class L6ProgressDialog extends L6Dialog
{
	private static final int POLL_MS = 100;

	private L6ProgressSignal m_progress;
	private JLabel m_label = new JLabel(" ", JLabel.LEFT);
	/**
	 * The range 0..1000 matches the scaling in Poll, so a normalized progress of 0.5 sets the bar
	 * to 500.
	 */
	private JProgressBar m_bar = new JProgressBar(0, 1000);
	/**
	 * Read by the poll thread, hence volatile. Clearing it ends the poll loop, and Show does
	 * nothing while it is set.
	 */
	private volatile boolean m_active = false;
	/**
	 * Lets a show still queued on the EDT be skipped when Hide comes first.
	 */
	private volatile boolean m_hidden = false;
	private Thread m_poll_thread = null;

	public L6ProgressDialog(Frame parent, String title, boolean modal, L6ProgressSignal ps)
	{
		super(parent, title, modal);
		m_progress = ps;

		SetWidgetClosable(false);

		m_bar.setPreferredSize(new Dimension(300, m_bar.getPreferredSize().height));

		GetPanel().SetBorderLayout(5, 5);
		GetPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GetPanel().Add(m_label, BorderLayout.NORTH);
		GetPanel().Add(m_bar, BorderLayout.CENTER);
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);
	}

	/**
	 * Shows the dialog without blocking the caller and starts following the signal.
	 */
	public void Show()
	{
		if (m_active)
			return;
		m_active = true;
		m_hidden = false;

		m_poll_thread = new Thread(new Runnable() {
			public void run() { Poll(); }
		}, "Progress dialog");
		// A daemon thread, so a dialog that is never hidden does not keep the JVM from exiting.
		m_poll_thread.setDaemon(true);
		m_poll_thread.start();

		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// Hide may already have been called.
				if (!m_hidden)
					setVisible(true);
			}
		});
	}

	/** Stops following the signal and disposes the dialog. */
	public void Hide()
	{
		m_hidden = true;
		m_active = false;

		// Queued after any pending show from Show. The dialog is closed even if it was never made
		// visible.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				setVisible(false);
				dispose();
			}
		});
	}

	public void OnAction(ActionEvent e)
	{
	}

	private void Poll()
	{
		while (m_active)
		{
			m_progress.Wait(POLL_MS);

			final String msg = m_progress.GetMessage();
			final boolean indeterminate = m_progress.IsIndeterminate();
			// Normalized progress 0..1 is scaled to the bar's range: 0.257 gives 257. The fraction
			// is truncated, not rounded.
			final int value = (int)(m_progress.GetNormalizedProgress() * 1000.0f);

			// Swing widgets are touched only on the EDT. The values are read here on the poll
			// thread and captured as finals.
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					// An empty or null message becomes a single space, so the label keeps its
					// height.
					m_label.setText((msg == null || msg.length() == 0) ? " " : msg);
					m_bar.setIndeterminate(indeterminate);
					m_bar.setValue(value);
				}
			});

			// Checked again so Hide ends the loop without waiting out the sleep.
			if (!m_active)
				break;
			try
			{
				Thread.sleep(POLL_MS / 2);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the polling for good.
				break;
			}
		}
	}
}
