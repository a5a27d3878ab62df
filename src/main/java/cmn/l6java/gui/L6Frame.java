package cmn.l6java.gui;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Base class of the application's top-level windows. The content pane is an L6Panel;
 * window closing is routed to OnClose and disposing to OnDestroy.
 */
public abstract class L6Frame extends JFrame
{
	private static L6Image g_default_icon = null;
	private static Window g_last_active_window = null;

	private L6Panel m_panel;
	private boolean m_destroyed = false;

	//----------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------

	/**
	 * @param close_op the JFrame default close operation (0 = do nothing, 2 = dispose)
	 */
	public L6Frame(String title, int close_op)
	{
		super(title);
		setDefaultCloseOperation(close_op);

		m_panel = new L6Panel();
		setContentPane(m_panel);

		// Only frames created after SetDefaultIcon get the icon; existing frames keep theirs.
		if (g_default_icon != null)
			setIconImage(g_default_icon.getImage());
	}

	//----------------------------------------------------------------------
	// Hooks
	//----------------------------------------------------------------------

	/** Called when the window is being closed (e may be null), before the default close operation. */
	public abstract void OnClose(WindowEvent e);

	/** Called once when the frame is disposed. */
	public abstract void OnDestroy();

	//----------------------------------------------------------------------
	// Public methods
	//----------------------------------------------------------------------

	/** The content panel (still the same after it is wrapped in a scroll pane). */
	public L6Panel GetPanel()
	{
		return m_panel;
	}

	/** Replaces the content panel and makes it the content pane. */
	public void SetPanel(L6Panel p)
	{
		m_panel = p;
		setContentPane(p);
		validate();
	}

	public void Show()
	{
		setVisible(true);
	}

	/**
	 * destroy: dispose the frame (OnDestroy runs); otherwise just hide it.
	 */
	public void Close(boolean destroy)
	{
		if (destroy)
			dispose();
		else
			setVisible(false);
	}

	public void CenterOnScreen()
	{
		setLocationRelativeTo(null);
	}

	public void SetMinimized(boolean minimized)
	{
		SetMinimized(this, minimized);
	}

	public static void SetMinimized(Frame f, boolean minimized)
	{
		int state = f.getExtendedState();
		// Only the ICONIFIED bit changes; maximized bits are kept.
		if (minimized)
			state |= Frame.ICONIFIED;
		else
			state &= ~Frame.ICONIFIED;
		f.setExtendedState(state);
	}

	/** Icon given to every frame created afterwards. */
	public static void SetDefaultIcon(L6Image icon)
	{
		g_default_icon = icon;
	}

	/**
	 * Synchronized because every frame writes this shared static on activation.
	 */
	public static synchronized void SetLastActiveWindow(Window w)
	{
		g_last_active_window = w;
	}

	public static synchronized Window GetLastActiveWindow()
	{
		return g_last_active_window;
	}

	//----------------------------------------------------------------------
	// JFrame overrides
	//----------------------------------------------------------------------

	public void dispose()
	{
		// The guard makes OnDestroy run once, although both Close(true) and DISPOSE_ON_CLOSE can
		// call dispose.
		if (!m_destroyed)
		{
			m_destroyed = true;
			OnDestroy();
		}
		super.dispose();
	}

	protected void processWindowEvent(WindowEvent e)
	{
		// OnClose runs before super applies the default close operation. With dispose (2),
		// OnDestroy follows in the same event.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			OnClose(e);
		else if (e.getID() == WindowEvent.WINDOW_ACTIVATED)
			SetLastActiveWindow(this);

		super.processWindowEvent(e);
	}

	//----------------------------------------------------------------------
	// A plain frame with no close/destroy handling
	//----------------------------------------------------------------------
	public static class DefaultFrame extends L6Frame
	{
		public DefaultFrame(int close_op)
		{
			super("", close_op);
		}

		public void OnClose(WindowEvent e) {}

		public void OnDestroy() {}
	}

	//----------------------------------------------------------------------
	// Heavyweight frame, for hosting native components
	//----------------------------------------------------------------------
	public static class AWTFrame extends Frame
	{
		public AWTFrame()
		{
			super();
			// Without a listener, window events reach processWindowEvent only through this mask.
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);

			if (g_default_icon != null)
				setIconImage(g_default_icon.getImage());
		}

		protected void processWindowEvent(WindowEvent e)
		{
			if (e.getID() == WindowEvent.WINDOW_ACTIVATED)
				SetLastActiveWindow(this);

			super.processWindowEvent(e);
		}
	}
}
