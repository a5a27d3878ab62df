package cmn.l6java.gui;

import cmn.l6java.gui.components.L6ActionButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A modal message box with an OK button. The static calls show information messages
 * and alerts and block until dismissed; an instance can also be shown from its own
 * thread (ShowThreaded) and closed by the program (Hide).
 */
public class L6MsgDialog extends L6Dialog
{
	/**
	 * OnAction compares by identity. This works because the OK button is given this same constant.
	 */
	private static final String kOK = "msgdlg.ok";

	private JLabel m_icon_label = new JLabel(UIManager.getIcon("OptionPane.informationIcon"));
	private boolean m_alert = false;
	/**
	 * This is volatile because Hide writes it on one thread and the ShowThreaded thread reads it.
	 */
	private volatile boolean m_hidden = false;

	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------

	/**
	 * @param width message width in pixels, -1 for the natural width
	 */
	public L6MsgDialog(Frame parent, String title, String msg, int width)
	{
		super(parent, title, true);
		Build(msg, width);
	}

	L6MsgDialog(Window parent, String title, String msg, int width)
	{
		super(parent, title, true);
		Build(msg, width);
	}

	private void Build(String msg, int width)
	{
		L6ActionButton ok = new L6ActionButton("OK", this, kOK);

		L6Panel buttons = L6Panel.CreateFlowPanel(FlowLayout.CENTER, 0, 0, false);
		buttons.Add(ok);

		m_icon_label.setVerticalAlignment(JLabel.TOP);

		L6Panel panel = GetPanel();
		panel.SetBorderLayout(10, 10);
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		panel.Add(m_icon_label, BorderLayout.WEST);
		panel.Add(new JLabel(ToHTML(msg, width)), BorderLayout.CENTER);
		panel.Add(buttons, BorderLayout.SOUTH);

		SetDefaultButton(ok);
		RegisterDefaultKeys(getRootPane(), this);
		pack();
		// Short messages are widened to at least 250 px; the height from pack is kept.
		if (getWidth() < 250)
			setSize(250, getHeight());
		setResizable(false);
	}

	//----------------------------------------------------------------------
	// Public methods
	//----------------------------------------------------------------------

	/** Makes this an alert: warning icon and a beep when shown. */
	public void Alert()
	{
		m_alert = true;
		m_icon_label.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
	}

	/** Shows the dialog modally and blocks until it is dismissed. */
	private void ShowBlocking()
	{
		if (m_alert)
			Toolkit.getDefaultToolkit().beep();
		// With a null owner, setLocationRelativeTo centres the dialog on the screen.
		setLocationRelativeTo(getOwner());
		// The dialog is modal, so this blocks the calling thread until OK or Hide makes it
		// invisible.
		setVisible(true);
	}

	/** Shows the dialog from its own thread; returns at once. */
	public void ShowThreaded()
	{
		Thread t = new Thread(new Runnable() {
			public void run()
			{
				// If Hide ran before this thread started, the dialog is never shown.
				if (!m_hidden)
					ShowBlocking();
			}
		}, "Message dialog");
		// The thread is a daemon, so an open dialog does not keep the JVM running.
		t.setDaemon(true);
		t.start();
	}

	/** Closes the dialog (also if it is not shown yet). */
	public void Hide()
	{
		m_hidden = true;
		// Hiding and disposing run on the event thread, whatever thread calls Hide.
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
		// OK only hides the dialog. The static callers dispose it once ShowBlocking returns.
		if (e.getActionCommand() == kOK)
			setVisible(false);
	}

	//----------------------------------------------------------------------
	// Static message boxes
	//----------------------------------------------------------------------

	public static void ShowAlert(Component parent, String title, String msg)
	{
		ShowAlert(parent, title, -1, msg);
	}

	/**
	 * @param width message width in pixels, -1 for the natural width
	 */
	public static void ShowAlert(Component parent, String title, int width, String msg)
	{
		L6MsgDialog dlg = new L6MsgDialog(OwnerOf(parent), title, msg, width);
		dlg.Alert();
		dlg.ShowBlocking();
		dlg.dispose();
	}

	public static void ShowMsg(Component parent, String title, String msg)
	{
		L6MsgDialog dlg = new L6MsgDialog(OwnerOf(parent), title, msg, -1);
		dlg.ShowBlocking();
		dlg.dispose();
	}
}
