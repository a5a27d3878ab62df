package cmn.l6java.gui;

import cmn.l6java.core.L6Dbg;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An image icon loaded from a class-relative resource. A missing resource gives a
 * 1x1 transparent image instead of an exception.
 */
public class L6Image extends ImageIcon
{
	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------

	/**
	 * Loads the resource at path, relative to the package of cl.
	 */
	public L6Image(Class<?> cl, String resource_path)
	{
		super();

		Image img = null;
		// A null class gives no URL, so the result is the placeholder and not an exception.
		URL url = (cl == null) ? null : cl.getResource(resource_path);

		if (url != null)
		{
			img = new ImageIcon(url).getImage();
		}

		// Missing or broken resource: use a 1x1 placeholder.
		if (img == null || img.getWidth(null) <= 0 || img.getHeight(null) <= 0)
		{
			L6Dbg.pl("L6Image: could not load resource \"" + resource_path + "\"" + ((cl == null) ? "" : " (" + cl.getName() + ")"));
			// The placeholder is still tracked below, so a failed load counts as one image of 4
			// bytes.
			img = CreatePlaceholder(1, 1);
		}

		setImage(img);
		setDescription(resource_path);
		// Only this constructor records itself in MemTracker. Images wrapped through
		// L6Image(Image) are counted only if the caller tracks them.
		L6ImageLoader.MemTracker.Track(this);
	}

	/**
	 * Wraps an already loaded image (used for the frames of an image grid).
	 */
	public L6Image(Image img)
	{
		// This constructor does no tracking and no placeholder check; the image is used as given.
		super(img);
	}

	//----------------------------------------------------------------------
	// Accessors
	//----------------------------------------------------------------------

	public int Width()
	{
		return getIconWidth();
	}

	public int Height()
	{
		return getIconHeight();
	}

	//----------------------------------------------------------------------
	// Helpers
	//----------------------------------------------------------------------

	/**
	 * A transparent image of the given size.
	 */
	static Image CreatePlaceholder(int w, int h)
	{
		return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
	}
}
