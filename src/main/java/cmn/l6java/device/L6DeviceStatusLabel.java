package cmn.l6java.device;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A small icon showing whether the device is connected, not connected or busy; it can also
 * keep a text label up to date with the device name and firmware version.
 */
public class L6DeviceStatusLabel extends JLabel
{
	// Class constants
	private static final Color COLOR_CONNECTED = new Color(0x30B030);
	private static final Color COLOR_DISCONNECTED = new Color(0xC03030);
	private static final Color COLOR_BUSY = new Color(0xE0A020);

	// Member variables
	private int m_style;
	private ImageIcon m_connected_icon;
	private ImageIcon m_disconnected_icon;
	private ImageIcon m_busy_icon;
	private JLabel m_text_label = null;
	private String m_message_override = null;
	private String m_status_text = "Not connected";

	/**
	 * @param style 1 = large icon, otherwise small.
	 */
	public L6DeviceStatusLabel(int style)
	{
		m_style = style;
		int size = (style == 1) ? 24 : 16;
		m_connected_icon = CreateIcon(size, COLOR_CONNECTED);
		m_disconnected_icon = CreateIcon(size, COLOR_DISCONNECTED);
		m_busy_icon = CreateIcon(size, COLOR_BUSY);
		setIcon(m_disconnected_icon);
		setSize(getPreferredSize());
	}

	/**
	 * The label that shows the status as text.
	 */
	public void SetTextLabel(JLabel l)
	{
		m_text_label = l;
		UpdateText();
	}

	/**
	 * A message shown in the text label instead of the status (null clears it).
	 */
	public void SetMessageOverride(String s)
	{
		m_message_override = s;
		UpdateText();
	}

	/**
	 * Refreshes icon and text from the device. True when the device is connected.
	 */
	public boolean UpdateDeviceStatus(L6Device d)
	{
		// With refresh false only the kept status is read, with no MIDI traffic, so this can be
		// called often.
		final boolean connected = (d != null) && d.IsConnected(false);
		// Busy is shown only while connected. A busy device that is not connected shows as not
		// connected.
		final boolean busy = connected && d.IsBusy();
		String text;

		if (connected)
		{
			text = "Connected to " + d.GetName();
			if (d.GetMIDIDeviceInfo() != null && d.GetMIDIDeviceInfo().GetID() != -1)
			{
				text += " (Flash Memory v" + d.GetMIDIDeviceInfo().GetVersion() + ")";
			}
		}
		else
		{
			text = (d == null) ? "No device" : (d.GetName() + " not connected");
		}
		// The text is kept for UpdateText, which also needs it when only the override changes.
		m_status_text = text;

		RunOnUIThread(new Runnable() {
			public void run()
			{
				// Busy takes precedence over connected.
				setIcon(busy ? m_busy_icon : (connected ? m_connected_icon : m_disconnected_icon));
			}
		});
		UpdateText();
		return connected;
	}

	private void UpdateText()
	{
		// Copied to finals, so the queued Runnable shows this call's label and text even if the
		// fields change before it runs.
		final JLabel label = m_text_label;
		if (label == null)
		{
			return;
		}
		final String text = (m_message_override != null) ? m_message_override : m_status_text;
		RunOnUIThread(new Runnable() {
			public void run()
			{
				label.setText(text);
			}
		});
	}

	private static void RunOnUIThread(Runnable r)
	{
		// On the event thread the change is applied at once, before this returns. From any other
		// thread it is queued.
		if (SwingUtilities.isEventDispatchThread())
		{
			r.run();
		}
		else
		{
			SwingUtilities.invokeLater(r);
		}
	}

	private static ImageIcon CreateIcon(int size, Color c)
	{
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The inset is a sixth of the size. 16 gives 2, a 12 px circle, and 24 gives 4, a 16 px
		// circle.
		int inset = size / 6;
		g.setColor(c);
		g.fillOval(inset, inset, size - 2 * inset, size - 2 * inset);
		g.setColor(c.darker());
		// drawOval covers width + 1 pixels, so the outline is drawn one pixel smaller to match the
		// fill.
		g.drawOval(inset, inset, size - 2 * inset - 1, size - 2 * inset - 1);
		g.dispose();
		return new ImageIcon(img);
	}
}
