package cmn.l6java.gui;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * A repaint manager that can hold back all Swing repaints while a batch of updates
 * is made. DisableRepaints/EnableRepaints calls nest.
 */
public class L6RepaintManager extends RepaintManager
{
	private static final Object g_lock = new Object();
	private static int g_disable_count = 0;
	private static L6RepaintManager g_instance = null;

	private L6RepaintManager()
	{
		super();
	}

	public static void DisableRepaints()
	{
		synchronized (g_lock)
		{
			// Installed on the first DisableRepaints and never replaced, so once the count is back
			// at zero this manager just passes regions through.
			if (g_instance == null)
			{
				g_instance = new L6RepaintManager();
				RepaintManager.setCurrentManager(g_instance);
			}
			g_disable_count++;
		}
	}

	/**
	 * Ends one DisableRepaints. When the last one ends and repaint_now is true, all
	 * windows are repainted.
	 */
	public static void EnableRepaints(boolean repaint_now)
	{
		synchronized (g_lock)
		{
			// Extra EnableRepaints calls keep the count at zero rather than going negative.
			if (g_disable_count > 0)
				g_disable_count--;
			if (g_disable_count > 0)
				return;
		}

		// Dirty regions reported while disabled were dropped. This repaint of all showing windows
		// runs outside the lock, on the event thread, and is what brings them back.
		if (repaint_now)
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					for (Window w : Window.getWindows())
					{
						if (w.isShowing())
							w.repaint();
					}
				}
			});
		}
	}

	static boolean IsDisabled()
	{
		synchronized (g_lock)
		{
			return g_disable_count > 0;
		}
	}

	//----------------------------------------------------------------------
	// RepaintManager overrides
	//----------------------------------------------------------------------

	public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
	{
		// While disabled, regions are dropped, not queued.
		if (IsDisabled())
			return;
		super.addDirtyRegion(c, x, y, w, h);
	}

	public void addDirtyRegion(Window window, int x, int y, int w, int h)
	{
		if (IsDisabled())
			return;
		super.addDirtyRegion(window, x, y, w, h);
	}
}
