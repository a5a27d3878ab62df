package cmn.l6java.gui;

import cmn.l6java.utils.L6PreferenceManager;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Static GUI helpers: default font, batch-update suspension, alpha composites,
 * component sizing and window position preferences.
 */
public final class L6GUIUtils
{
	public static final Composite ALPHA_COMPOSITE_30 = CreateAlphaComposite(0.3f);

	private static Font g_default_font = new Font("Dialog", Font.PLAIN, 12);

	private L6GUIUtils() {}

	//----------------------------------------------------------------------
	// Fonts
	//----------------------------------------------------------------------

	public static Font GetDefaultFont()
	{
		return g_default_font;
	}

	public static void SetDefaultFont(Font f)
	{
		if (f != null)
			g_default_font = f;
	}

	//----------------------------------------------------------------------
	// Batch updates
	//----------------------------------------------------------------------

	/** Holds back repaints until the matching ResumeAWT. Calls nest. */
	public static void SuspendAWT()
	{
		L6RepaintManager.DisableRepaints();
	}

	public static void ResumeAWT()
	{
		L6RepaintManager.EnableRepaints(true);
	}

	//----------------------------------------------------------------------
	// Painting
	//----------------------------------------------------------------------

	public static AlphaComposite CreateAlphaComposite(float alpha)
	{
		// The value is clamped because getInstance rejects alpha outside 0..1; e.g. 1.5 becomes
		// 1.0.
		return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0.0f, Math.min(1.0f, alpha)));
	}

	//----------------------------------------------------------------------
	// Sizes and positions
	//----------------------------------------------------------------------

	/** Fixes c's minimum, maximum and preferred size to its current preferred size. */
	public static void FreezeComponentSize(Component c)
	{
		Dimension d = c.getPreferredSize();
		// Each setter gets its own Dimension, so the three sizes never share one object.
		c.setPreferredSize(new Dimension(d));
		c.setMinimumSize(new Dimension(d));
		c.setMaximumSize(new Dimension(d));
	}

	/**
	 * Stores the window location ("x,y", or "x,y,w,h" with include_size) under key.
	 */
	public static void StoreWindowPositionPreference(L6PreferenceManager pm, Window w, String key, boolean include_size)
	{
		if (pm == null || w == null)
			return;

		String s = w.getX() + "," + w.getY();
		if (include_size)
			s += "," + w.getWidth() + "," + w.getHeight();
		pm.SetStringProperty(key, s);
	}

	/**
	 * Restores a location stored by StoreWindowPositionPreference, kept on a screen.
	 * Does nothing if the key is absent or malformed.
	 */
	public static void RecallWindowPositionPreference(L6PreferenceManager pm, Window w, String key, boolean include_size)
	{
		if (pm == null || w == null)
			return;

		String s = pm.GetStringProperty(key);
		if (s == null)
			return;

		String[] parts = s.split(",");
		// Width and height default to the current size. They are used when include_size is false
		// or only "x,y" was stored.
		int x, y, width = w.getWidth(), height = w.getHeight();
		try
		{
			if (parts.length < 2)
				return;
			x = Integer.parseInt(parts[0].trim());
			y = Integer.parseInt(parts[1].trim());
			if (include_size && parts.length >= 4)
			{
				width = Integer.parseInt(parts[2].trim());
				height = Integer.parseInt(parts[3].trim());
			}
		}
		catch (NumberFormatException e)
		{
			return;
		}

		// Find the screen holding the stored top-left corner, else the default screen.
		Rectangle screen = null;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// In headless mode screen stays null, so the stored position is applied without clamping.
		if (!GraphicsEnvironment.isHeadless())
		{
			for (GraphicsDevice gd : ge.getScreenDevices())
			{
				GraphicsConfiguration gc = gd.getDefaultConfiguration();
				// Only the top-left corner picks the screen; a window mostly on another screen
				// still maps here.
				if (gc.getBounds().contains(x, y))
				{
					screen = gc.getBounds();
					break;
				}
			}
			if (screen == null)
				screen = ge.getDefaultScreenDevice().getDefaultConfiguration().getBounds();
		}

		if (screen != null)
		{
			// The size is shrunk first, then the corner is clamped so the window fits. On a
			// 1920x1080 screen at 0,0, x 1800 with width 400 gives max(0, min(1800, 1520)) = 1520.
			width = Math.min(width, screen.width);
			height = Math.min(height, screen.height);
			x = Math.max(screen.x, Math.min(x, screen.x + screen.width - width));
			y = Math.max(screen.y, Math.min(y, screen.y + screen.height - height));
		}

		// Without include_size, the clamp above uses the current size and only the location
		// changes.
		if (include_size)
			w.setSize(width, height);
		w.setLocation(x, y);
	}
}
