/*
 * Shows a dialog that runs a tuner session. Show starts DialogThread, which runs _Show off the
 * caller's thread. _Show takes an exclusive MIDI lock, switches tuner mode on, starts TunerThread
 * polling and blocks in show() until Hide is called. It then stops polling, switches tuner mode
 * off unless told not to, notifies the handler and unlocks. TunerThread polls note and deviation
 * about every 250 ms and smooths the deviation across four display updates through UpdateTuner.
 */
package modules.sharctone.editor;

import cmn.l6java.core.L6RestartableThread;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6SimpleLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import modules.sharctone.device.L6SharcToneDevice;

// ===========================================================================
public class L6TunerDisplay extends L6Dialog
{
	private static final String kCLOSE = "close";

	private TunerThread        m_thread = new TunerThread();
	private DialogThread       m_dialog_thread = new DialogThread();
	private TunerHandler       m_handler = null;
	/**
	 * Set by _Hide and read by _Show after show() returns; it decides whether tuner mode is
	 * switched off at close.
	 */
	private boolean            m_send_tuner_off_msg = true;

	private int                m_note = 0;
	private float              m_deviation = 0.0f;

	/**
	 * Index 0 means no note, and indexes 1 to 12 name the notes starting from A; UpdateTuner
	 * forces out-of-range notes to index 0.
	 */
	private static String[] 	    NOTE_NAMES = { "-", "A", "Bb", "B", "C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab" };
	private static int              TUNER_POLL_TIME = 250; // ms
	/**
	 * Number of display updates per poll; each update sleeps TUNER_POLL_TIME / TUNER_INTERPOLATE =
	 * 62 ms under integer division.
	 */
	private static int              TUNER_INTERPOLATE = 4;
	private L6SimpleLabel           m_note_label = new L6SimpleLabel(true);
	private JLabel                  m_indicator = new JLabel();

	private L6SharcToneDevice       m_device = null;

	// ======================================================================

	public L6TunerDisplay(Frame owner, TunerHandler handler, L6SharcToneDevice device)
	{
		super(owner, "Tuner", true);

		SetWidgetClosable(true);

		m_device = device;
		m_handler = handler;

		// Alright, there's a dialog box and we can set things up...

		L6Panel p = GetPanel();
		p.SetAbsoluteLayout();

		L6Image bg = new L6Image(L6TunerDisplay.class, "images/tuner/tuner_bg.png");
		L6Image indicatorIcon = new L6Image(L6TunerDisplay.class, "images/tuner/tuner_indicator.png");
		L6Image closeIcon = new L6Image(L6TunerDisplay.class, "images/tuner/tuner_close_button.png");

		// -------------------

		p.SetBackground(bg, true, true);

		// -------------------

		m_note_label.SetOpaque(false);
		m_note_label.setFont(new Font("Verdana", Font.BOLD, 18));
		m_note_label.setForeground(new Color(255, 198, 0));
		p.Add(m_note_label, 328, 113, 72, 38);

		// -------------------

		p.Add(new L6ActionButton(closeIcon, 0, this, kCLOSE), bg.Width() / 2 - closeIcon.Width() / 2,
		         													bg.Height() - closeIcon.Height() / 2 - 3);

		// -------------------

		m_indicator.setIcon(indicatorIcon);
		m_indicator.setOpaque(false);
		// The indicator starts at the origin, hidden; UpdateTuner moves it along the scale and
		// shows it only while a note is detected.
		p.Add(m_indicator, 0, 0, 25, 25);
		m_indicator.setVisible(false);

		// -------------------

		getRootPane().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), kCLOSE);
		// The menu-shortcut T key closes the tuner the same way as the close button, with tuner
		// mode switched off.
		getRootPane().getActionMap().put(kCLOSE, new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				Hide(true);
			}
		});

		// ---------------
		pack();
		setResizable(false);
		setLocationRelativeTo(null); // Center on screen
	}

	// ----------------------------------------------------------------------

	public boolean Show()
	{
		// An already locked MIDI stream means another exclusive session is running, so the user
		// hears a beep and no thread is started.
		if (m_device.GetMIDIManager().IsLocked())
		{
			Toolkit.getDefaultToolkit().beep();
			return false;
		}

		// A second Show during a running session does not start another dialog thread, but it
		// still reports true.
		if (!m_dialog_thread.IsActive()) { m_dialog_thread.Start(); }
		return true;
	}

	public void Hide(boolean turnTunerOff)
	{
		_Hide(turnTunerOff);
	}

	// ----------------------------------------------------------------------

	private void _Show()
	{
		try
		{
			if (!m_device.GetMIDIManager().Lock()) // Fail out if we can't get an exclusive lock on the MIDI stream
			{
				Toolkit.getDefaultToolkit().beep();
				return;
			}

			// Reset for each session, so a Hide(false) from an earlier session does not carry
			// over.
			m_send_tuner_off_msg = true;

			// Tuner mode is switched on before polling starts, since a poll holds the device busy
			// and SetTunerMode sends nothing then. Polling stops only after show() returns, i.e.
			// after the dialog is hidden.
			SetTunerMode(true);
			m_thread.Start();
	        show();
	        m_thread.Stop();

	        // Skipped when the dialog was closed with Hide(false).
	        if (m_send_tuner_off_msg) { SetTunerMode(false); }

	        if (m_handler != null) { m_handler.OnTunerClosed(this); }
		}
		finally
		{
			m_device.GetMIDIManager().Unlock();
		}
	}

	// ----------------------------------------------------------------------

	private void _Hide(boolean turnTunerOffNow)
	{
		// The flag must be set before hide(), because hiding lets _Show continue and read it.
		m_send_tuner_off_msg = turnTunerOffNow;
		hide();
	}

	// ----------------------------------------------------------------------

	private synchronized void UpdateTuner(int note, float deviation)
	{
		m_note = note;
		m_deviation = deviation;

		// -----------------

		float metric = m_deviation + 0.5f;	// default range is -.5 - .5
		// The deviation is clamped to 0..1 after shifting, so the indicator x position stays
		// between 20 and 355; for example a deviation of -0.2 gives a metric of 0.3, and x = 20 +
		// 0.3 * 335 = 120.5, truncated to 120.
		if (metric < 0) metric = 0;
		if (metric > 1) metric = 1;

		if (m_note < 0 || m_note > 12)
		{
			m_note = 0;
		}

		m_note_label.SetText(NOTE_NAMES[m_note]);
		m_indicator.setLocation((int)(20 + metric * 335), 65);
		// Note 0, including forced out-of-range notes, shows "-" and hides the indicator.
		m_indicator.setVisible(m_note != 0);
	}

	// ----------------------------------------------------------------------

	public void SetTunerMode(boolean on)
	{
		if (m_device != null)
			m_device.SetTunerMode(on);
	}

	// ----------------------------------------------------------------------

	public void OnAction(ActionEvent e)
	{
		// Raised by the close button made in the constructor, which closes with tuner mode
		// switched off.
		if (e.getActionCommand() == kCLOSE)
		{
			Hide(true);
		}
	}

	// ======================================================================

	public interface TunerHandler
	{
		void OnTunerClosed(L6TunerDisplay display);
	}

	// ======================================================================

	private class TunerThread extends L6RestartableThread
	{
		public TunerThread()
		{
			super("Tuner update");
		}

		// ------------------------------------------------------------------

		public void Run()
		{
			int note = 0;
			float deviation = 0.0f;

			// Each pass polls the device once, then spends four sleeps of 62 ms updating the
			// display, so polls come about 248 ms apart.
			while (!IsStopping())
			{
				try
				{
					if (m_device != null)
					{
						int oldNote = note;
						note = m_device.GetTunerNote();
						float rawD = m_device.GetTunerDeviation();

						// Smooth the indicator movement between polls of the same note
						for (int i = 0; i < TUNER_INTERPOLATE; i++)
						{
							Sleep(TUNER_POLL_TIME / TUNER_INTERPOLATE);

							// A note that differs from the previous poll jumps straight to the raw
							// deviation. The same nonzero note moves a quarter of the remaining
							// gap per step: from 0 toward 0.4, it gives 0.1, 0.175 and then
							// 0.23125. When the note is 0, the deviation is left unchanged.
							if (note != oldNote)
								deviation = rawD;
							else if (note != 0)
								deviation += (rawD - deviation) / TUNER_INTERPOLATE;

							UpdateTuner(note, deviation);
						}
					}
				}
				catch (InterruptedException e)
				{
					// Interruption ends the polling thread at once.
					return;
				}
			}
		}
	}

	// ======================================================================

	private class DialogThread extends L6RestartableThread
	{
		public DialogThread() { super("Tuner dialog"); }

		// ------------------------------------------------------------------

		public void Run()
		{
			// Runs the whole blocking session on this thread, so Show returns to its caller
			// straight away.
			_Show();
		}
	}

	// ======================================================================
}
