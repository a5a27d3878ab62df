package cmn.l6java.gui;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6ToggleActionButton;

import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads images and image grids (animation strips, button states) from class resources
 * or files. Missing images give placeholder frames so that callers can index the result.
 */
public class L6ImageLoader
{
	//----------------------------------------------------------------------
	// Memory statistics of the loaded images
	//----------------------------------------------------------------------
	public static class MemTracker
	{
		private static int g_num_images = 0;
		private static long g_num_bytes = 0;

		static synchronized void Track(L6Image img)
		{
			g_num_images++;
			// The estimate is 4 bytes per pixel, and negative sizes from unloaded icons count as
			// 0. For example, 100x50 adds 20000. The 4L keeps the product in long arithmetic so
			// large images do not overflow int.
			g_num_bytes += 4L * Math.max(0, img.getIconWidth()) * Math.max(0, img.getIconHeight());
		}

		/**
		 * Prints the number of images loaded and their estimated memory use.
		 */
		public static synchronized void DumpStats()
		{
			// The integer division truncates, so 1500 bytes reports 1 KB.
			L6Dbg.pl("L6ImageLoader: " + g_num_images + " images loaded, approx. " + (g_num_bytes / 1024) + " KB of pixel data");
		}
	}

	//----------------------------------------------------------------------
	// Static loading
	//----------------------------------------------------------------------

	/**
	 * Loads an image and cuts it into cols x rows equal frames, returned row-major
	 * (index = row * cols + col). cl == null means path is a file system path.
	 * If the image cannot be read, placeholder frames are returned.
	 */
	public static L6Image[] LoadImageGrid(Class<?> cl, String path, int cols, int rows)
	{
		// Non-positive counts give null instead of an array, so callers that index the result must
		// pass positive sizes.
		if (cols <= 0 || rows <= 0)
			return null;

		BufferedImage src = null;
		try
		{
			if (cl == null)
			{
				File f = new File(path);
				if (f.isFile())
					src = ImageIO.read(f);
			}
			else
			{
				URL url = cl.getResource(path);
				if (url != null)
					src = ImageIO.read(url);
			}
		}
		catch (Exception e)
		{
			// Read errors are logged only; src stays null and placeholder frames follow.
			L6Dbg.ex(e);
		}

		L6Image[] frames = new L6Image[cols * rows];

		// An image smaller than the grid would give 0-pixel frames, which BufferedImage rejects,
		// so it gets placeholders too.
		if (src == null || src.getWidth() < cols || src.getHeight() < rows)
		{
			L6Dbg.pl("L6ImageLoader: could not load image grid \"" + path + "\"");
			// Placeholder frames are not counted by MemTracker. The array always has cols * rows
			// entries, so callers can index it.
			for (int i = 0; i < frames.length; i++)
				frames[i] = new L6Image(L6Image.CreatePlaceholder(1, 1));
			return frames;
		}

		// This is integer division, so leftover pixels on the right and bottom are dropped. For
		// example, 100 px in 3 columns gives 33 px frames and ignores the last column.
		int fw = src.getWidth() / cols;
		int fh = src.getHeight() / rows;

		for (int r = 0; r < rows; r++)
		{
			for (int c = 0; c < cols; c++)
			{
				// Copy each frame so it does not keep the whole strip's raster alive.
				BufferedImage frame = new BufferedImage(fw, fh, BufferedImage.TYPE_INT_ARGB);
				frame.getGraphics().drawImage(src.getSubimage(c * fw, r * fh, fw, fh), 0, 0, null);
				L6Image img = new L6Image(frame);
				img.setDescription(path + "[" + (r * cols + c) + "]");
				MemTracker.Track(img);
				frames[r * cols + c] = img;
			}
		}

		return frames;
	}

	//----------------------------------------------------------------------
	// Image loader for a class + resource root, used by the editors
	//----------------------------------------------------------------------
	public abstract static class InnerClassImageLoader
	{
		private Class<?> m_class;
		private String m_root;
		private L6ProgressSignal m_progress = null;

		public InnerClassImageLoader(Class<?> cl, String rsrc_root)
		{
			m_class = cl;
			// A null root becomes "". The root is prefixed to each path as-is, so it must carry
			// its own trailing "/".
			m_root = (rsrc_root == null) ? "" : rsrc_root;
		}

		/**
		 * Loads the images. Called from Init with the progress signal already set.
		 */
		protected abstract void OnInit();

		public void Init(L6ProgressSignal ps)
		{
			// The signal is set before OnInit so that every Step during loading reaches it.
			m_progress = ps;
			OnInit();
		}

		public void SetProgressSignal(L6ProgressSignal ps)
		{
			m_progress = ps;
		}

		public L6ProgressSignal GetProgressSignal()
		{
			return m_progress;
		}

		public L6Image LoadImg(String rel_path)
		{
			L6Image img = new L6Image(m_class, m_root + rel_path);
			// Step runs after failed loads as well, so progress counts calls, not successful
			// loads.
			Step();
			return img;
		}

		public L6Image[] LoadImgArray(String rel_path, int cols, int rows)
		{
			L6Image[] imgs = LoadImageGrid(m_class, m_root + rel_path, cols, rows);
			Step();
			return imgs;
		}

		/**
		 * A loader for another class/root that shares this loader's progress signal.
		 */
		public InnerClassImageLoader Derive(Class<?> cl, String rsrc_root)
		{
			final InnerClassImageLoader parent = this;

			// The derived loader's own m_progress is never used. Step goes through
			// GetProgressSignal, so it advances whatever signal the parent holds at that moment.
			return new InnerClassImageLoader(cl, rsrc_root)
			{
				protected void OnInit() {}

				public L6ProgressSignal GetProgressSignal() { return parent.GetProgressSignal(); }

				public void SetProgressSignal(L6ProgressSignal ps) { parent.SetProgressSignal(ps); }
			};
		}

		//----------------------------------------------------------------------
		// Button factories
		//----------------------------------------------------------------------

		/** Vertical strip of 2 frames: up, down. */
		public L6ActionButton CreateButtonUpDown(String rel_path, ActionListener l, String cmd)
		{
			L6Image[] img = LoadImgArray(rel_path, 1, 2);
			// The grid always has exactly 2 entries here (placeholders on failure), so img[1] is
			// within range.
			return new L6ActionButton(img[0], img[1], l, cmd);
		}

		/** Vertical strip of 2 frames: up (off), down (on). */
		public L6ToggleActionButton CreateToggleButtonUpDown(String rel_path, ActionListener l, String cmd)
		{
			L6Image[] img = LoadImgArray(rel_path, 1, 2);
			return new L6ToggleActionButton(img[0], img[1], l, cmd);
		}

		/** Vertical strip of 3 frames: up, pressed, down (selected). */
		public L6ToggleActionButton CreateToggleButtonUpPressedDown(String rel_path, ActionListener l, String cmd)
		{
			L6Image[] img = LoadImgArray(rel_path, 1, 3);
			// Frame 2 serves both the selected state and the selected-and-pressed state.
			return new L6ToggleActionButton(img[0], img[1], img[2], img[2], l, cmd);
		}

		/**
		 * Vertical strip of 4 frames: up, pressed, down (selected), down pressed. A click does not
		 * change the selected state; the listener sets it (the SharcTone amp/comp switch reads it
		 * as the state before the click).
		 */
		public L6ActionButton CreateButtonUpPressedDownDownpressed(String rel_path, ActionListener l, String cmd)
		{
			L6Image[] img = LoadImgArray(rel_path, 1, 4);
			return new L6ActionButton(img[0], img[1], img[2], img[3], l, cmd);
		}

		private void Step()
		{
			// Step reads the signal through the getter so that a derived loader's override
			// applies.
			L6ProgressSignal ps = GetProgressSignal();
			if (ps != null)
				ps.Increment();
		}
	}
}
