package cmn.l6java.gui;

import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.utils.L6PreferenceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Base class of the application's dialogs: an L6Panel content pane, action events
 * routed to OnAction, window-widget closing routed to OnClose, plus the static
 * confirmation boxes and the CustomConfirm builder.
 * Confirmation results: first button = 1, second = 0, third or closed = -1.
 */
public abstract class L6Dialog extends JDialog implements ActionListener
{
	private static final String kESCAPE = "l6dialog.escape";

	private L6Panel m_panel;
	private boolean m_widget_closable = true;
	private ResizeConstraints m_resize_constraints = null;

	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------

	public L6Dialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		Init();
	}

	public L6Dialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal);
		Init();
	}

	/** Any window as owner (Frame, Dialog or null); used by the message boxes. */
	L6Dialog(Window owner, String title, boolean modal)
	{
		// Only this constructor maps modal to APPLICATION_MODAL; false gives MODELESS.
		super(owner, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
		Init();
	}

	private void Init()
	{
		// The window never hides by itself. processWindowEvent decides, through m_widget_closable
		// and OnClose, whether to hide it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		m_panel = new L6Panel();
		setContentPane(m_panel);
	}

	//----------------------------------------------------------------------
	// Hooks
	//----------------------------------------------------------------------

	/** Action events of the components this dialog listens to. */
	public abstract void OnAction(ActionEvent e);

	/**
	 * Called when the window widget closes the dialog (if closable). Return true to
	 * let the dialog hide.
	 */
	public boolean OnClose(WindowEvent e)
	{
		return true;
	}

	//----------------------------------------------------------------------
	// Public methods
	//----------------------------------------------------------------------

	public void actionPerformed(ActionEvent e)
	{
		OnAction(e);
	}

	public L6Panel GetPanel()
	{
		return m_panel;
	}

	/** false: the close widget does nothing and OnClose is not called. */
	public void SetWidgetClosable(boolean closable)
	{
		m_widget_closable = closable;
	}

	/** Makes b the default (Enter) button and returns it. */
	public <T extends JButton> T SetDefaultButton(T b)
	{
		getRootPane().setDefaultButton(b);
		return b;
	}

	/** Hides and releases the dialog; a modal Show returns. */
	public void Close()
	{
		setVisible(false);
		dispose();
	}

	public void SetResizeConstraints(ResizeConstraints rc)
	{
		// The resize listener is added only while no constraints are set; later calls only replace
		// them.
		if (m_resize_constraints == null)
		{
			addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e)
				{
					ApplyResizeConstraints();
				}
			});
		}
		m_resize_constraints = rc;
		ApplyResizeConstraints();
	}

	private void ApplyResizeConstraints()
	{
		ResizeConstraints rc = m_resize_constraints;
		if (rc == null)
			return;

		// A fixed value of 0 or less leaves that axis free. With width 400 fixed, a drag to 500
		// snaps back to 400 while the height follows the drag.
		int w = (rc.m_fixed_width > 0) ? rc.m_fixed_width : getWidth();
		int h = (rc.m_fixed_height > 0) ? rc.m_fixed_height : getHeight();
		// setSize fires componentResized again. This check ends that second pass because the sizes
		// then match.
		if (w != getWidth() || h != getHeight())
			setSize(w, h);
	}

	//----------------------------------------------------------------------
	// Window events
	//----------------------------------------------------------------------

	protected void processWindowEvent(WindowEvent e)
	{
		// With DO_NOTHING_ON_CLOSE, super does not hide the window, so hiding happens only below.
		super.processWindowEvent(e);

		if (e.getID() == WindowEvent.WINDOW_CLOSING && m_widget_closable)
		{
			if (OnClose(e))
				setVisible(false);
		}
	}

	/** ESC sends a window-closing event to w. */
	public static void RegisterDefaultKeys(JRootPane root, final Window w)
	{
		// WHEN_IN_FOCUSED_WINDOW makes ESC work whichever child has focus.
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), kESCAPE);
		root.getActionMap().put(kESCAPE, new AbstractAction() {
			public void actionPerformed(ActionEvent e)
			{
				// Sending WINDOW_CLOSING gives ESC the same path as the close widget, including
				// OnClose and m_widget_closable.
				w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	//----------------------------------------------------------------------
	// Static message boxes
	//----------------------------------------------------------------------

	public static int ShowConfirm(Component parent, String title, String msg, String btn1, String btn2)
	{
		return ShowConfirm(parent, title, -1, msg, btn1, btn2, false);
	}

	public static int ShowConfirm(Component parent, String title, String msg, String btn1, String btn2, String btn3)
	{
		// Cancel and closing both give -1, so callers cannot tell them apart.
		return new CustomConfirmDialogBase(OwnerOf(parent), title)
			.MsgHTML(msg, -1)
			.Btn(btn1, 1, true)
			.Btn(btn2, 0)
			.Btn(btn3, -1)
			.CloseRes(-1)
			.ShowConfirm();
	}

	public static int ShowConfirm(Component parent, String title, int width, String msg, String btn1, String btn2)
	{
		return ShowConfirm(parent, title, width, msg, btn1, btn2, false);
	}

	/**
	 * @param width message width in pixels, -1 for the natural width
	 * @param warning show a warning icon next to the message
	 */
	public static int ShowConfirm(Component parent, String title, int width, String msg, String btn1, String btn2, boolean warning)
	{
		return new CustomConfirmDialogBase(OwnerOf(parent), title)
			.MsgHTML(msg, width)
			.Btn(btn1, 1, true)
			.Btn(btn2, 0)
			.CloseRes(-1)
			.ShowConfirm(warning);
	}

	/** true = Yes. */
	public static boolean ShowYesNo(Component parent, String title, String msg)
	{
		// Closing the box gives -1, which counts as No.
		return ShowConfirm(parent, title, msg, "Yes", "No") == 1;
	}

	/** 1 = Yes, 0 = No, -1 = Cancel. */
	public static int ShowYesNoCancel(Component parent, String title, String msg)
	{
		return ShowConfirm(parent, title, msg, "Yes", "No", "Cancel");
	}

	/**
	 * An alert with a "Do not show this message again" check box. The choice is stored
	 * as a boolean under prefkey; when it is set the alert is not shown.
	 */
	public static void ShowOptionalAlert(Frame parent, L6PreferenceManager prefs, String prefkey, String title, String msg)
	{
		// With null prefs the alert is always shown and the check box choice is not stored.
		if (prefs != null && prefs.GetBooleanProperty(prefkey, false))
			return;

		JCheckBox dont_show = new JCheckBox("Do not show this message again");
		dont_show.setOpaque(false);

		new CustomConfirmDialogBase(parent, title)
			.MsgHTML(msg, -1)
			.Obj(dont_show)
			.Btn("OK", 0, true)
			.CloseRes(0)
			.ShowConfirm(true);

		// This is read after the modal ShowConfirm has returned, i.e. once the user has closed the
		// alert.
		if (prefs != null && dont_show.isSelected())
			prefs.SetBooleanProperty(prefkey, true);
	}

	public static CustomConfirmDialogBase CustomConfirm(Frame parent, String title)
	{
		return new CustomConfirmDialogBase(parent, title);
	}

	//----------------------------------------------------------------------
	// Helpers
	//----------------------------------------------------------------------

	/** The window owning c (c itself if it is a window), or null. */
	static Window OwnerOf(Component c)
	{
		// A null c passes through the cast and yields a null owner.
		if (c == null || c instanceof Window)
			return (Window)c;
		return SwingUtilities.getWindowAncestor(c);
	}

	/**
	 * Converts a message to the HTML a JLabel shows: line breaks become <br>, and a
	 * width greater than 0 wraps the text at that many pixels.
	 */
	static String ToHTML(String msg, int width)
	{
		String body = (msg == null) ? "" : msg;
		// A leading "<html>" in any case is stripped so it is not doubled. For example
		// "<HTML>a\nb" at width 300 gives "<html><body style="width:300px">a<br>b".
		if (body.regionMatches(true, 0, "<html>", 0, 6))
			body = body.substring(6);
		// CRLF is normalised first so it becomes one <br> with no stray \r.
		body = body.replace("\r\n", "\n").replace("\n", "<br>");

		if (width > 0)
			return "<html><body style=\"width:" + width + "px\">" + body;
		return "<html>" + body;
	}

	//----------------------------------------------------------------------
	// Resize constraints
	//----------------------------------------------------------------------
	public static class ResizeConstraints
	{
		/** Fixed width/height in pixels, or -1 when free. */
		private int m_fixed_width = -1;
		private int m_fixed_height = -1;

		private ResizeConstraints(int fixed_width, int fixed_height)
		{
			m_fixed_width = fixed_width;
			m_fixed_height = fixed_height;
		}

		/** Keeps the current width and/or height of w. */
		public static ResizeConstraints CreateFixedConstraints(Window w, boolean fix_width, boolean fix_height)
		{
			// The size is taken at call time, so the window should already be packed or sized. A
			// current size of 0 counts as free.
			return new ResizeConstraints(fix_width ? w.getWidth() : -1, fix_height ? w.getHeight() : -1);
		}
	}

	//----------------------------------------------------------------------
	// Confirmation dialog builder
	//----------------------------------------------------------------------
	public static class CustomConfirmDialogBase extends L6Dialog
	{
		/** A button of a CustomConfirm dialog and the result it stands for. */
		public static class CustomConfirmDialogButton extends L6ActionButton
		{
			private static final String kBUTTON = "customconfirm.button";

			private int m_result;

			CustomConfirmDialogButton(String label, int result, ActionListener l)
			{
				super(label, l, kBUTTON);
				m_result = result;
			}

			public int GetResult()
			{
				return m_result;
			}
		}

		private Vector<Component> m_objects = new Vector<Component>();
		private Vector<CustomConfirmDialogButton> m_buttons = new Vector<CustomConfirmDialogButton>();
		private CustomConfirmDialogButton m_default_button = null;
		private int m_close_result = -1;
		private int m_result = -1;
		private Icon m_icon = null;
		private boolean m_built = false;

		public CustomConfirmDialogBase(Frame parent, String title)
		{
			super(parent, title, true);
			// ESC becomes WINDOW_CLOSING, which reaches OnClose and yields m_close_result.
			RegisterDefaultKeys(getRootPane(), this);
		}

		CustomConfirmDialogBase(Window parent, String title)
		{
			super(parent, title, true);
			RegisterDefaultKeys(getRootPane(), this);
		}

		/** Adds a message line (plain text with \n, or HTML). */
		public CustomConfirmDialogBase Msg(String text)
		{
			return MsgHTML(text, -1);
		}

		/** Adds a message, wrapped at width pixels (-1 = natural width). */
		public CustomConfirmDialogBase MsgHTML(String text, int width)
		{
			JLabel label = new JLabel(ToHTML(text, width));
			label.setHorizontalAlignment(JLabel.CENTER);
			return Obj(label);
		}

		/** Adds a component below the message(s). */
		public CustomConfirmDialogBase Obj(Component c)
		{
			m_objects.add(c);
			return this;
		}

		public CustomConfirmDialogBase Btn(String label, int result)
		{
			return Btn(label, result, false);
		}

		/** Adds a button (left to right in call order); is_default gets the Enter key. */
		public CustomConfirmDialogBase Btn(String label, int result, boolean is_default)
		{
			CustomConfirmDialogButton b = new CustomConfirmDialogButton(label, result, this);
			m_buttons.add(b);
			if (is_default)
				m_default_button = b;
			return this;
		}

		/** The result when the dialog is closed by the window widget or ESC. */
		public CustomConfirmDialogBase CloseRes(int result)
		{
			m_close_result = result;
			return this;
		}

		public int ShowConfirm()
		{
			return ShowConfirm(false);
		}

		/**
		 * Shows the dialog modally and returns the result of the button pressed.
		 * @param warning show a warning icon next to the message
		 */
		public int ShowConfirm(boolean warning)
		{
			// The icon is only used by the first Build, so the warning flag on a later ShowConfirm
			// has no effect.
			if (warning && m_icon == null)
				m_icon = UIManager.getIcon("OptionPane.warningIcon");

			Build();

			// The result is reset before showing, so a dialog closed without a button press
			// returns m_close_result, not the result of an earlier show.
			m_result = m_close_result;
			setLocationRelativeTo(getOwner());
			// The dialog is modal, so this blocks until a button or the close path hides it.
			setVisible(true);

			return m_result;
		}

		/**
		 * Called when a button is pressed. Return false to keep the dialog open.
		 */
		protected boolean OnButton(CustomConfirmDialogButton button, int result)
		{
			return true;
		}

		public void OnAction(ActionEvent e)
		{
			Object src = e.getSource();
			// Only this dialog's own buttons count; other sources reaching this listener are
			// ignored.
			if (src instanceof CustomConfirmDialogButton && m_buttons.contains(src))
			{
				CustomConfirmDialogButton b = (CustomConfirmDialogButton)src;
				if (OnButton(b, b.GetResult()))
				{
					m_result = b.GetResult();
					setVisible(false);
				}
			}
		}

		public boolean OnClose(WindowEvent e)
		{
			m_result = m_close_result;
			return true;
		}

		private void Build()
		{
			// The dialog is built once, so a repeated ShowConfirm adds nothing twice. Msg, Obj and
			// Btn calls made after the first show are not displayed.
			if (m_built)
				return;
			m_built = true;

			L6Panel panel = GetPanel();
			panel.SetBorderLayout(10, 10);
			panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));

			L6Panel center = L6Panel.CreateBoxPanel(BoxLayout.Y_AXIS, false);
			for (Component c : m_objects)
			{
				if (c instanceof JComponent)
					((JComponent)c).setAlignmentX(Component.CENTER_ALIGNMENT);
				center.Add(c);
			}
			panel.Add(center, BorderLayout.CENTER);

			if (m_icon != null)
			{
				JLabel icon = new JLabel(m_icon);
				icon.setVerticalAlignment(JLabel.TOP);
				panel.Add(icon, BorderLayout.WEST);
			}

			L6Panel buttons = L6Panel.CreateFlowPanel(FlowLayout.CENTER, 8, 0, false);
			for (CustomConfirmDialogButton b : m_buttons)
				buttons.Add(b);
			panel.Add(buttons, BorderLayout.SOUTH);

			if (m_default_button != null)
				SetDefaultButton(m_default_button);

			pack();

			// The width is raised to at least 250 px so short messages do not give a tiny box.
			Dimension d = getSize();
			if (d.width < 250)
				setSize(250, d.height);
			setResizable(false);
		}
	}
}
