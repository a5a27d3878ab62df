package cmn.l6java.midi;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Thread;
import cmn.l6java.core.L6Version;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6GUIUtils;
import cmn.l6java.gui.L6GridBagConstraints;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;
import cmn.l6java.resources.L6CommonResources;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class L6MIDIDeviceDialog extends L6Dialog implements ListCellRenderer, ListSelectionListener, L6MIDIJava.L6HWDeviceChangeCallbackListener, MouseListener
{
	// Class constants
	private static final int SCAN_TIMEOUT = 100; // timeout for detecting devices
	public static boolean DEBUG_SCAN = true;
	private static final String PREFKEY_NUM_PORTS = "midi_port_config.num_port_configurations";

	// Button actions
	private static final String kOK = "ok";
	private static final String kADD = "add";
	private static final String kREMOVE = "remove";
	private static final String kCANCEL = "cancel";
	private static final String kSCAN = "scan";

	// Button text
	private static final String SCANBUTTON_TEXT = "Refresh";

	// Member variables
	private L6MIDIJava m_engine = null;
	private JList m_device_listbox = new JList();
	private boolean m_result = false;
	private DeviceEntryRenderer m_renderer = new DeviceEntryRenderer();
	private JProgressBar m_scan_progress = new JProgressBar();
	private L6ActionButton m_ok_button, m_add_button, m_remove_button, m_scan_button, m_cancel_button;
	private Vector m_devices = new Vector();
	private Vector m_manual_devs = new Vector();
	private volatile boolean m_devchange_during_scan = false;
	private L6MIDIDeviceDialog m_this = this;
	private ScanThread m_scan_thread = new ScanThread();
	private static L6MIDIDeviceInfo AUTO_DETECT_DEVICE = new L6MIDIDeviceInfo(-1, "(Auto Detect)", -1);
	private int[] m_supported_devices = null;
	private Color m_scan_pending_bg_color = new Color(0x00FFEEDD);
	
	//----------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------
	public L6MIDIDeviceDialog(Frame owner, L6MIDIJava engine, int[] supported_devs)
	{
		super(owner, "MIDI Devices", true);
		m_engine = engine;
		m_supported_devices = supported_devs;

		// Invoke this on the UI thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				// Set up dialog options
				SetWidgetClosable(true);

				// Set up progress bar
				m_scan_progress.setIndeterminate(false);
				m_scan_progress.setStringPainted(true);
				m_scan_progress.setString("");

				// Get the dialog panel
				L6Panel panel = GetPanel();

				// Set jlist options, create scroller for list
				m_device_listbox.addMouseListener(L6MIDIDeviceDialog.this);
				JScrollPane scroller = new JScrollPane(m_device_listbox);
				scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				m_device_listbox.setCellRenderer(L6MIDIDeviceDialog.this);
				m_device_listbox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				m_device_listbox.addListSelectionListener(L6MIDIDeviceDialog.this);

				// Create gridbag constraint object
				panel.SetGridBagLayout();
				L6GridBagConstraints gbc = new L6GridBagConstraints();
				gbc.SetDefaultInsets(5,5,5,5);

				// Create main selection label
				JLabel label = new JLabel("<html><center><b>Select a Line 6 device from the list below</b><br>If you are using MIDI cables and do not see your device, click the 'Add' button.");
				gbc.Clear(0,0);
				gbc.Size(1,1);
				gbc.Anchor(0, 0);
				gbc.Fill(true, true);
				gbc.Weight(0,0);
				panel.Add(label, gbc);
				
				// Add the device list
				gbc.Clear(0,1);
				gbc.Size(1,1);
				gbc.Anchor(0, 0);
				gbc.Fill(true, true);
				gbc.Weight(1,1);
				panel.Add(scroller, gbc);
				
				// Create scan button and progress bar
				L6Panel scan_button_panel = L6Panel.CreateGridBagPanel(false);
				m_scan_button = new L6ActionButton(SCANBUTTON_TEXT, L6MIDIDeviceDialog.this, kSCAN);
				L6GUIUtils.FreezeComponentSize(m_scan_button);
				gbc.Clear(0,0);
				gbc.Size(1,1);
				gbc.Anchor(0, 0);
				gbc.Fill(false, false);
				gbc.Weight(0,0);
				scan_button_panel.Add(m_scan_button, gbc);
				gbc.Clear(1,0);
				gbc.Size(1,1);
				gbc.Anchor(0, 0);
				gbc.Fill(true, false);
				gbc.Weight(1,1);
				scan_button_panel.Add(m_scan_progress, gbc);
				gbc.Clear(0,2);
				gbc.Size(1,1);
				gbc.Anchor(0, 0);
				gbc.Fill(true, false);
				gbc.Weight(0,0);
				panel.Add(scan_button_panel, gbc);

				// Create the button panel
				L6Panel button_panel = L6Panel.CreateHorizontalStackingPanel(5, true, false);
				gbc.Clear(0,3);
				gbc.Size(1,1);
				gbc.Anchor(0, 0);
				gbc.Fill(true, true);
				gbc.Weight(0,0);
				panel.Add(button_panel, gbc);

				// Create the buttons
				m_cancel_button = new L6ActionButton("Cancel", L6MIDIDeviceDialog.this, kCANCEL);
				button_panel.Add(m_cancel_button);
				button_panel.Add(Box.createHorizontalStrut(10));
				m_remove_button = new L6ActionButton("Remove", L6MIDIDeviceDialog.this, kREMOVE);
				button_panel.Add(m_remove_button);
				m_add_button = new L6ActionButton("Add", L6MIDIDeviceDialog.this, kADD);
				button_panel.Add(m_add_button);
				button_panel.Add(Box.createHorizontalStrut(10));
				m_ok_button = new L6ActionButton("OK", L6MIDIDeviceDialog.this, kOK);
				SetDefaultButton(m_ok_button);
				button_panel.Add(m_ok_button);

				// Make the device listbox focusable
				m_device_listbox.setFocusable(true);
				
				// Set the preferred size and pack
				panel.setPreferredSize(new Dimension(400, 480));
				pack();

				// Show at the center of the screen
				setLocationRelativeTo(null);
				setResizable(false);

				// Do initial enable/disable update
				valueChanged(null);
				SetBusy(false);
			}
		});
	}

	public void LoadPortConfigList(L6PreferenceManager pm)
	{
		DoPortConfigPrefs(pm, false);
	}
	
	public void SavePortConfigList(L6PreferenceManager pm)
	{
		DoPortConfigPrefs(pm, true);
	}
	
	/**
	 * Both load and save use keys of the form "midi_port_config.config_N." with N from 1. When
	 * saving, the keys for the old count are removed before the new list is written, so stale
	 * entries beyond the new count do not remain.
	 */
	private void DoPortConfigPrefs(L6PreferenceManager pm, boolean save)
	{
		String prefkey;
		String prefkey_base;
		int num_ports = 0;
		
		// When loading, num_ports is the stored count; with no key stored it is 0 and the manual
		// list ends up empty.
		num_ports = pm.GetIntProperty(PREFKEY_NUM_PORTS, 0);
		if (!save)
		{
			// Clear manual device list first if loading
			m_manual_devs.removeAllElements();
		}
		for (int idx = 0; idx < num_ports; idx++)
		{
			// Setup the prefkey base
			prefkey_base = "midi_port_config.config_" + (idx + 1) + ".";

			if (save) // Saving?
			{
				// Clear out old entries
				prefkey = prefkey_base + "device_ID";
				pm.RemoveProperty(prefkey);
				prefkey = prefkey_base + "in_port";
				pm.RemoveProperty(prefkey);
				prefkey = prefkey_base + "out_port";
				pm.RemoveProperty(prefkey);
			}
			else // Loading
			{
				int dev_id;
				String in_port_name;
				String out_port_name;
				DeviceEntry entry;
				L6MIDIJava.PortState ps;

				// Load device ID
				prefkey = prefkey_base + "device_ID";
				// A missing device ID loads as -1, which makes the entry auto-detect.
				dev_id = pm.GetIntProperty(prefkey, -1);

				// Load in port
				prefkey = prefkey_base + "in_port";
				in_port_name = pm.GetStringProperty(prefkey, null);

				// Load out port
				prefkey = prefkey_base + "out_port";
				out_port_name = pm.GetStringProperty(prefkey, null);

				// Add device to manual device list
				ps = new L6MIDIJava.PortState(in_port_name, out_port_name);
				entry = new DeviceEntry(ps, dev_id);
				m_manual_devs.add(entry);
			}
		}
		if (save) // Saving?
		{
			// Save all entries
			num_ports = m_manual_devs.size();
			pm.SetIntProperty(PREFKEY_NUM_PORTS, num_ports);
			for (int idx = 0; idx < num_ports; idx++)
			{
				// Setup the prefkey base
				prefkey_base = "midi_port_config.config_" + (idx + 1) + ".";

				// Get device entry
				DeviceEntry entry = (DeviceEntry)m_manual_devs.get(idx);
				L6MIDIJava.PortState ps = entry.GetPortState();
				
				// Save device ID
				prefkey = prefkey_base + "device_ID";
				// Auto-detect entries are saved as -1, so they load back as auto-detect even after
				// a device was found.
				pm.SetIntProperty(prefkey, entry.IsAutoDetect() ? -1 : entry.GetID());
				prefkey = prefkey_base + "in_port";
				pm.SetStringProperty(prefkey, (ps == null) ? null : ps.GetMIDIInPortName());
				prefkey = prefkey_base + "out_port";
				pm.SetStringProperty(prefkey, (ps == null) ? null : ps.GetMIDIOutPortName());
			}
			
			// Save the prefs
			pm.TrySave();
		}
	}
	
	//----------------------------------------------------------------------
	// Overridden L6Dialog methods
	//----------------------------------------------------------------------
	public void OnAction(ActionEvent e)
	{
		String action = e.getActionCommand();
		// Action commands are compared by reference. This works because the buttons were built
		// with these same constant strings.
		if (action == kOK)
		{
			Select();
		}
		else if (action == kCANCEL)
		{
			m_result = false;
			hide();
		}
		else if (action == kADD)
		{
			// Show the add device dialog
			DeviceEntry dev;
			
			// A device that was added is marked pending and scanned right away, so its ports are
			// checked before it can be used.
			dev = (new AddDeviceDialog()).Show();
			if (dev != null)
			{
				// Set pending detect mode
				dev.m_pending_detect = true;

				// Add this device to the manual list
				m_manual_devs.add(dev);

				// Scan to validate this entry
				Scan();
			}
		}
		else if (action == kREMOVE)
		{
			DeviceEntry dev = (DeviceEntry)m_device_listbox.getSelectedValue();
			if (dev != null)
			{
				// Only manual entries can be removed; hardware entries reappear on every scan.
				if (dev.IsManual())
				{
					// Remove the device from the manual list
					m_manual_devs.remove(dev);
					
					// Scan to update the list
					Scan();
				}
			}
		}
		else if (action == kSCAN)
		{
			// While a scan runs, this button reads "Stop" and cancels the scan instead of starting
			// another.
			if (m_scan_thread.IsScanning())
			{
				// Cancel scan
				CancelScan();
			}
			else
			{
				SetAllScanPendingFlags(true);
				Scan();
			}
		}
	}

	/**
	 * The result is true only when an entry is selected. The dialog closes either way.
	 */
	private void Select()
	{
		m_result = (m_device_listbox.getSelectedValue() != null);
		hide();
	}
	
	public boolean OnClose(WindowEvent e)
	{
		// Cancel scan
		CancelScan();
		
		// Continue with close
		return true;
	}

	//----------------------------------------------------------------------
	// Public methods
	//----------------------------------------------------------------------
	public boolean Show(L6PreferenceManager prefs)
	{
		// Loading?
		if (prefs != null)
		{
			// Load port config
			LoadPortConfigList(prefs);
		}
		
		// Update the device list
		m_devices.removeAllElements();
		// Manual entries are listed before the first scan so they appear right away; the scan
		// thread then rebuilds the full list.
		m_devices.addAll(m_manual_devs);
		
		// Register for device change callback
		L6MIDIJava.AddL6HWDeviceChangeCallbackListener(this);
		
		// Initiate a device scan
		SetAllScanPendingFlags(true);
		Scan();
		
		// Show modally
		m_result = false;
		validate();
		m_device_listbox.requestFocus();
		show();
		
		// Unregister for device change callback
		L6MIDIJava.RemoveL6HWDeviceChangeCallbackListener(this);
		
		// Saving?
		if (prefs != null)
		{
			// Save port config
			SavePortConfigList(prefs);
		}
		
		return m_result;
	}
	
	public L6MIDIJava.PortState GetPortState()
	{
		DeviceEntry dev = (DeviceEntry)m_device_listbox.getSelectedValue();
		return (dev == null) ? null : dev.GetPortState();
	}
	
	public L6MIDIDeviceInfo GetDeviceInfo()
	{
		DeviceEntry dev = (DeviceEntry)m_device_listbox.getSelectedValue();
		return (dev == null) ? null : dev.GetDeviceInfo();
	}
	
	//----------------------------------------------------------------------
	// Private methods
	//----------------------------------------------------------------------
	private void Scan()
	{
		m_scan_thread.Scan(true);
	}

	/**
	 * Pending flags are cleared before stopping, so entries not yet reached are no longer drawn as
	 * waiting.
	 */
	private void CancelScan()
	{
		SetAllScanPendingFlags(false);
		m_scan_thread.StopScan();
	}
	
	/**
	 * All enabling runs on the UI thread. Remove is enabled only for a selected manual entry, and
	 * OK only when an entry is selected.
	 */
	private void SetBusy(boolean b)
	{
		// Make sure we're on the UI thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				DeviceEntry dev = (DeviceEntry)m_device_listbox.getSelectedValue();
				m_ok_button.setEnabled(!b && (dev != null));
				m_add_button.setEnabled(!b);
				m_remove_button.setEnabled(!b && ((dev != null) && dev.IsManual()));
				m_cancel_button.setEnabled(!b);
				m_scan_button.setText(b ? "Stop" : SCANBUTTON_TEXT);
				m_device_listbox.setEnabled(!b);

			}
		});
	}
	
	private void SetAllScanPendingFlags(boolean set)
	{
		// Set the pending flag on all entries
		int sz = m_devices.size();
		for (int idx = 0; idx < sz; idx++)
		{
			((DeviceEntry)m_devices.get(idx)).m_pending_detect = set;
		}
		RepaintList();
	}

	private void RepaintList()
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_device_listbox.repaint();
			}
		});
	}

	//----------------------------------------------------------------------
	// ListCellRendererComponent interface
	//----------------------------------------------------------------------
	public Component getListCellRendererComponent(JList list, Object value,	int index, boolean isSelected, boolean cellHasFocus)
	{
		// Cast the object to a device entry
		DeviceEntry dev = null;
		if (value instanceof DeviceEntry)
		{
			dev = (DeviceEntry)value;
		}

		// Update the renderer with the current entry
		m_renderer.SetDeviceEntry(dev);

		// Set the background
		m_renderer.setOpaque(isSelected);
		m_renderer.setBackground(isSelected ? Color.lightGray : Color.white);

		// Return the render component
		return m_renderer;
	}

	//----------------------------------------------------------------------
	// ListSelectionListener interface
	//----------------------------------------------------------------------
	public void valueChanged(ListSelectionEvent e)
	{
		SetBusy(m_scan_thread.IsScanning() && (m_scan_thread.m_thread != null));
	}

	//----------------------------------------------------------------------
	// MouseListener interface
	//----------------------------------------------------------------------
	public void mouseClicked(MouseEvent e)
	{
		// Any even click count counts as a double-click. The click must land inside a cell, not in
		// empty list space, to confirm the choice.
		if ((e.getClickCount() % 2) == 0)
		{
			// Check the position of the click
			int idx = m_device_listbox.locationToIndex(e.getPoint());
			if (idx != -1)
			{
				Rectangle item_bounds = m_device_listbox.getCellBounds(idx, idx);
				if (item_bounds != null)
				{
					if (item_bounds.contains(e.getPoint()))
					{
						// Check to see if there is a selected entry
						if (m_device_listbox.getSelectedValue() != null)
						{
							Select();
						}
					}
				}
			}
		}
	}
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }
	public void mousePressed(MouseEvent e) { }
	public void mouseReleased(MouseEvent e) { }
	
	//----------------------------------------------------------------------
	// L6HWDeviceChangeCallbackListener interface
	//----------------------------------------------------------------------
	/**
	 * The OnL6HWDeviceChange method is called any time an L6HW device is connected or disconnected.
	 * @param dev the L6HW device that was added or removed.
	 */
	public void OnL6HWDeviceChange(L6MIDIJava.L6HWDevice dev)
	{
		// Only connects mark matching entries as pending. A disconnect still triggers a scan,
		// which drops the entry because the device is no longer listed.
		if (dev.IsConnected())
		{
			// Set all L6HW devices with matching devices to pending detect state
			for (int idx = 0; idx < m_devices.size(); idx++)
			{
				DeviceEntry ent = (DeviceEntry)m_devices.get(idx);
				if (ent.IsL6HW())
				{
					if (!ent.m_pending_detect)
					{
						// Only entries not already pending are compared, so an entry waiting for
						// detection is left as it is.
						if (dev.equals(ent.GetPortState().GetL6HWDevice()))
						{
							ent.m_pending_detect = true;
						}
					}					
				}
			}

			// Give this hardware type time to become available after connecting
			switch (dev.GetL6HWID())
			{
			case 0x534D:
				L6StaticUtils.Sleep(1000);
				break;
			}

		}
		if (m_scan_thread.IsScanning())
		{
			// Device changed during scan.  Notify the scan thread to re-scan
			// by setting a flag.
			m_devchange_during_scan = true;
		}
		else
		{
			// Not scanning, start a scan
			m_scan_thread.Scan(false);
		}
	}

	private boolean IsDeviceSupported(int dev_id)
	{
		for (int idx = 0; idx < m_supported_devices.length; idx++)
		{
			if (m_supported_devices[idx] == dev_id)
			{
				return true;
			}
		}
		return false;
	}
	
	//----------------------------------------------------------------------
	// Private classes
	//----------------------------------------------------------------------
	private class AddDeviceDialog extends L6Dialog
	{
		private JComboBox m_in = new JComboBox();
		private JComboBox m_out = new JComboBox();
		private JComboBox m_device;
		private JCheckBox m_offline_check = new JCheckBox("Offline mode", false);
		private L6ActionButton m_ok_button;
		private boolean m_result = false;
		private static final String kOFFLINE = "offline";

		public AddDeviceDialog()
		{
			super(m_this, "Add Device", true);

			// Set up dialog properties
			SetWidgetClosable(true);

			// Create the panel
			L6Panel panel = GetPanel();
			panel.SetGridBagLayout();
			L6GridBagConstraints gbc = new L6GridBagConstraints();

			// Create the device list model
			L6MIDIDeviceInfo[] devs = new L6MIDIDeviceInfo[1 + m_supported_devices.length];
			devs[0] = AUTO_DETECT_DEVICE;
			for (int idx = 0; idx < m_supported_devices.length; idx++)
			{
				devs[1 + idx] = new L6MIDIDeviceInfo(m_supported_devices[idx], 0);
			}

			// Construct the offline mode checkbox
			m_offline_check.setActionCommand(kOFFLINE);
			m_offline_check.addActionListener(this);
			
			// Create device list combo box
			m_device = new JComboBox(devs);
			
			// Create description label
			gbc.Insets(5,5,5,5);
			JLabel label = new JLabel("<html><center>Choose the MIDI in and out ports that<br>your Line 6 device is connected to.<br>");
			gbc.Size(2,1);
			gbc.Anchor(0, 0);
			gbc.Fill(false, false);
			gbc.Weight(0,0);
			gbc.Pos(0,0);
			panel.Add(label, gbc);

			// Add panel elements
			gbc.Size(1,1);
			gbc.Anchor(0, 0);
			gbc.Fill(true, false);
			gbc.Weight(1,0);
			gbc.Pos(0,1);
			panel.add(new JLabel("MIDI In Port"), gbc);
			gbc.Pos(1,1);
			panel.add(m_in, gbc);
			gbc.Pos(0,2);
			panel.add(new JLabel("MIDI Out Port"), gbc);
			gbc.Pos(1,2);
			panel.add(m_out, gbc);
			gbc.Pos(0,3);
			panel.add(new JLabel("Device"), gbc);
			gbc.Pos(1,3);
			panel.add(m_device, gbc);
			
			// Add checkbox
			gbc.Pos(0,4);
			gbc.Size(2,1);
			gbc.Fill(false, false);
			gbc.Anchor(0, 0);
			panel.add(m_offline_check, gbc);

			// Create button panel
			L6Panel button_panel = L6Panel.CreateHorizontalStackingPanel(5, true, false);
			gbc.Pos(0,5);
			gbc.Size(2,1);
			gbc.Fill(true, true);
			gbc.Weight(1,1);
			panel.add(button_panel, gbc);
			m_ok_button = new L6ActionButton("Add", this, kOK);
			SetDefaultButton(m_ok_button);
			button_panel.add(m_ok_button, gbc);
			button_panel.add(new L6ActionButton("Cancel", this, kCANCEL), gbc);

			// Fix width
			FixWidth();

			// Set optimal dialog properties
			setLocationRelativeTo(null);
			setResizable(false);
		}

		private void FixWidth()
		{
			// Pack the dialog
			GetPanel().setPreferredSize(null);
			GetPanel().validate();
			// The width is raised to at least 300 pixels while the height is kept. It is checked
			// again in Show after the port lists are filled.
			if (GetPanel().getWidth() < 300)
			{
				Dimension d = GetPanel().getPreferredSize();
				d.width = 300;
				GetPanel().setPreferredSize(d);
			}
			pack();
		}
		
		public void UpdatePorts()
		{
			String[] in_list = L6MIDIJava.GetInNames();
			String[] out_list = L6MIDIJava.GetOutNames();
			m_in.setModel(new DefaultComboBoxModel(in_list));
			m_out.setModel(new DefaultComboBoxModel(out_list));
		}
		
		public void OnAction(ActionEvent e)
		{
			String action = e.getActionCommand();
			if (action == kOK)
			{
				// Check for auto-detect in offline mode, since this is an error
				if (m_offline_check.isSelected())
				{
					// Auto-detect cannot be used offline, since nothing is probed to find the
					// device ID. The dialog stays open after the alert.
					if (m_device.getSelectedItem() == AUTO_DETECT_DEVICE)
					{
						L6MsgDialog.ShowAlert(this, "Error", "You must select a device for offline mode!");
					}
					else
					{
						m_result = true;
						hide();
					}
				}
				else
				{
					m_result = true;
					hide();
				}
			}
			else if (action == kCANCEL)
			{
				m_result = false;
				hide();
			}
			else if (action == kOFFLINE)
			{
				boolean checked = m_offline_check.isSelected();
				m_in.setEnabled(!checked);
				m_out.setEnabled(!checked);
			}
		}

		public DeviceEntry Show()
		{
			UpdatePorts();
			FixWidth();
			m_result = false;
			show();
			
			if (!m_result)
			{
				return null;
			}
			
			// Return a device entry
			DeviceEntry entry = null;
			L6MIDIJava.PortState ps;
			if (m_offline_check.isSelected())
			{
				// Offline mode stores both port names as null, which is what IsOffline tests for.
				ps = new L6MIDIJava.PortState((String)null, (String)null);
			}
			else
			{
				ps = new L6MIDIJava.PortState((String)m_in.getSelectedItem(), (String)m_out.getSelectedItem());
			}
			entry = new DeviceEntry(ps, ((L6MIDIDeviceInfo)m_device.getSelectedItem()).GetID());
			return entry;
		}
	}
	
	public static class DeviceEntry
	{
		private L6MIDIJava.PortState m_ports = null;
		private L6MIDIDeviceInfo m_device_info = null;
		private boolean m_manual = false;
		private boolean m_valid = false;
		private boolean m_valid_ports = false;
		private boolean m_auto_detect = false;
		private boolean m_pending_detect = false;

		public DeviceEntry(L6MIDIJava.PortState ps)
		{
			// Called for L6 hardware list
			super();
			m_ports = ps;
		}

		/**
		 * A manual entry built with -1 is auto-detect. GetDeviceInfo still returns an info object
		 * holding -1 until detection replaces it or clears it.
		 */
		public DeviceEntry(L6MIDIJava.PortState ps, int dev_id)
		{
			// Called for manual list
			super();
			m_ports = ps;
			m_device_info = new L6MIDIDeviceInfo(dev_id, 0);
			m_manual = true;
			m_auto_detect = (dev_id == -1);
			if (!m_auto_detect)
			{
				m_device_info = new L6MIDIDeviceInfo(dev_id, 0);
			}
		}

		public int GetID()
		{
			return (m_device_info == null) ? -1 : m_device_info.GetID();
		}
		
		public boolean IsAutoDetect()
		{
			return m_auto_detect;
		}
		
		/**
		 * An entry is offline when it is not hardware and has no ports, or has both port names
		 * null, which is how the Add dialog stores offline mode.
		 */
		public boolean IsOffline()
		{
			if (IsL6HW())
			{
				return false;
			}
			else
			{
				if (m_ports == null)
				{
					return true;
				}
				else
				{
					if ((m_ports.GetMIDIInPortName() == null) &&
						(m_ports.GetMIDIOutPortName() == null))
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			}
		}
		
		/**
		 * A hardware entry takes its name from the device; any other entry takes it from its
		 * device info, or null if there is none.
		 */
		public String GetName()
		{
			return m_ports.IsL6HW() ? m_ports.GetL6HWDevice().GetName() : ((m_device_info == null) ? null : m_device_info.GetName());
		}

		public boolean IsL6HW()
		{
			return m_ports.IsL6HW();
		}
		
		public boolean IsManual()
		{
			return m_manual;
		}
		
		public L6MIDIJava.PortState GetPortState()
		{
			return m_ports;
		}
		
		public L6MIDIDeviceInfo GetDeviceInfo()
		{
			return m_device_info;
		}
		
		private boolean Detect(L6MIDIJava engine)
		{
			int dev_id;
			
			// Check for offline mode
			if (IsOffline())
			{
				return true;
			}
			
			// Open the port pair
			m_valid_ports = engine.Open(m_ports);

			// Try to detect a Line 6 device
			dev_id = m_valid_ports ? engine.DetectDevice(SCAN_TIMEOUT) : -1;
			if (dev_id != -1)
			{
				if (m_manual)
				{
					// Accept the device if auto-detecting or if the ID matches
					if ((m_auto_detect) || (dev_id == m_device_info.GetID()))
					{
						// Get the detected device version
						int ver = engine.GetCurDeviceVersion();

						// Init device info
						if (m_device_info == null)
						{
							m_device_info = new L6MIDIDeviceInfo(0, 0);
						}
						m_device_info.GetVersion().Set(ver);
						m_device_info.SetID(dev_id);
						m_device_info.SetName(L6ProductConstants.GetNameForID(dev_id));

						// Entry is valid
						m_valid = true;
					}
					else
					{
						// An auto-detect entry that fails forgets its last detected device, so
						// GetID returns -1 and the entry shows "no device".
						if (m_auto_detect)
						{
							m_device_info = null;
						}
						m_valid = false;
					}
				}
				else
				{
					// Get the detected device version
					int ver = engine.GetCurDeviceVersion();
					m_device_info = new L6MIDIDeviceInfo(dev_id, ver);

					// Entry is valid
					m_valid = true;
				}
			}
			else
			{
				if (m_auto_detect)
				{
					m_device_info = null;
				}
				m_valid = false;
			}
			
			// Close the port pair
			engine.Close();
			
			// Not detecting anymore
			m_pending_detect = false;

			// Debug
			if (DEBUG_SCAN)
			{
				if (m_valid_ports)
				{
					if (dev_id != -1)
					{
						String name = L6ProductConstants.GetNameForID(dev_id);
						L6Version ver = m_device_info.GetVersion();

						if (name == null)
						{
							name = "Unknown";
						}

						String dev = L6StaticUtils.HexInt32(dev_id);
						if (IsL6HW())
						{
							L6Dbg.pl("Scan: found device 0x" + dev + " (" + name + " " + ver + ") on L6HW port: " + GetPortState().GetL6HWDevice().GetName());
						}
						else
						{
							L6Dbg.pl("Scan: found device 0x" + dev + " (" + name + " " + ver + ") on MIDI ports: " + GetPortState().GetMIDIInPortName() + " - " + GetPortState().GetMIDIOutPortName());
						}
					}
					else
					{
						if (IsL6HW())
						{
							L6Dbg.pl("Scan: no device detected on L6HW port: " + GetPortState().GetL6HWDevice().GetName());
						}
						else
						{
							L6Dbg.pl("Scan: no device detected on MIDI ports: " + GetPortState().GetMIDIInPortName() + " - " + GetPortState().GetMIDIOutPortName());
						}
					}
				}
				else
				{
					if (IsL6HW())
					{
						L6Dbg.pl("Scan: failed to open L6HW device: " + GetPortState().GetL6HWDevice().GetName());
					}
					else
					{
						L6Dbg.pl("Scan: failed to open MIDI ports: " +GetPortState().GetMIDIInPortName() + " - " + GetPortState().GetMIDIOutPortName());
					}
				}
			}
			

			// Return success
			return m_valid;
		}
	}

	private class ScanThread implements Runnable
	{
		private L6Thread m_thread = null;
		private volatile boolean m_scanning = false;
		
		public void run()
		{
			UpdateDeviceList(true);
			// Clearing the reference lets the next Scan(true) start a new thread. A thread is only
			// created while this reference is null.
			m_thread = null;
		}

		public void Scan(boolean create)
		{
			if (create)
			{
				// At most one scan thread runs at a time; a request made while one is running is
				// ignored.
				if (m_thread == null)
				{
					m_thread = new L6Thread(this, "L6MIDIDeviceDialog scan thread");
					m_thread.Start();
				}
			}
			else
			{
				// Drop the reference to any scan thread
				m_thread = null;

				// Run the update on the calling thread
				UpdateDeviceList(false);
			}
		}
		
		public void StopScan()
		{
			if (m_thread != null)
			{
				m_thread.Stop();
			}
		}
		
		public synchronized boolean IsScanning()
		{
			return m_scanning;
		}

		private synchronized void SetScanning(boolean b)
		{
			m_scanning = b;
		}
		
		private void UpdateDeviceList(boolean async)
		{
			// Set UI to busy
			if (async)
			{
				SetBusy(true);
			}
			
			// The whole rebuild repeats while a hardware change arrived mid-scan. The flag is
			// cleared at the top of each pass, so a change during a pass forces exactly one more
			// pass.
			do
			{
				SetScanning(true);

				// Reset device change flag now in case another device is added
				// during the scan process, in which case we'll redo the scan
				m_devchange_during_scan = false;

				// Rebuild the device list
				Vector new_dev_list = new Vector();

				// Get the list of L6HW devices
				L6MIDIJava.L6HWDevice[] hw_devices = L6MIDIJava.GetL6HWDevices(true);

				// Setup the progress bar
				m_scan_progress.setMinimum(0);
				m_scan_progress.setMaximum(1);
				m_scan_progress.setEnabled(true);
				m_scan_progress.setValue(0);
				m_scan_progress.setString("Scanning... please wait");

				if (DEBUG_SCAN)
				{
					L6Dbg.pl("Starting device scan...");
				}

				// Collect already detected L6HW entries so they can be reused
				Vector dev_list = new Vector();
				Vector dev_ent_list = new Vector();
				// Hardware entries already detected and not pending are kept so that a rescan
				// skips them. dev_list and dev_ent_list stay index-aligned, which lets indexOf on
				// the device map straight to its entry.
				for (int idx = 0; idx < m_devices.size(); idx++)
				{
					DeviceEntry de = (DeviceEntry)m_devices.get(idx);
					if (de.IsL6HW())
					{
						if (!de.m_pending_detect)
						{
							dev_ent_list.add(de);
							dev_list.add(de.GetPortState().GetL6HWDevice());
						}
					}
				}
				for (int idx = 0; idx < hw_devices.length; idx++)
				{
					int dev_id = hw_devices[idx].GetExpectedDeviceID();

					// Make sure this is a supported device
					if (IsDeviceSupported(dev_id))
					{
						// Create an entry for this device
						L6MIDIJava.PortState ps = new L6MIDIJava.PortState(hw_devices[idx]);
						DeviceEntry de = new DeviceEntry(ps);

						// If the device is already in the list, reuse the device entry
						int index = dev_list.indexOf(hw_devices[idx]);
						if (index != -1)
						{
							de = (DeviceEntry)dev_ent_list.get(index);
						}
						else
						{
							// Device wasn't in list, mark it as pending detect
							de.m_pending_detect = true;
						}

						// Add the entry to the list
						new_dev_list.add(de);
					}
					else
					{
						if (DEBUG_SCAN)
						{
							L6Dbg.pl("Excluding unsupported L6HW device (Expected devID = 0x" + L6StaticUtils.HexInt32(dev_id) + ")");
						}
					}
				}

				// Add manual entries to list
				for (int idx = 0; idx < m_manual_devs.size(); idx++)
				{
					new_dev_list.add(m_manual_devs.get(idx));
				}

				// Save device list
				m_devices = new_dev_list;

				// Update the list
				m_device_listbox.setListData(new_dev_list);

				// Count all the entries pending scan
				int max = 0;
				// The progress maximum counts only pending entries that are not offline, which are
				// the same entries the loop below probes. Example: 2 pending hardware entries, 1
				// pending MIDI pair and 1 offline entry give a maximum of 3.
				for (int idx = 0; idx < m_devices.size(); idx++)
				{
					DeviceEntry de = (DeviceEntry)m_devices.get(idx);
					if (de.m_pending_detect && !de.IsOffline())
					{
						max++;
					}
				}

				// Set the progress bar's max value
				m_scan_progress.setMaximum(max);
				int val = 0;
				boolean abort = false;

				// Cycle through entries and scan the device
				for (int idx = 0; (idx < m_devices.size()) && (!abort); idx++)
				{
					DeviceEntry de = (DeviceEntry)m_devices.get(idx);

					// Check for offline mode first
					if (de.IsOffline())
					{
						de.m_pending_detect = false;
					}
					else if (de.m_pending_detect)
					{
						// Update the entry
						de.Detect(m_engine);

						// Check to see if this thread was killed
						if ((m_thread != null) && m_thread.IsStopping())
						{
							abort = true;
							de.m_valid = false;
						}
						else
						{
							de.m_pending_detect = false;
							m_this.RepaintList();

							// Update the progress bar
							val++;
							m_scan_progress.setValue(val);
						}
					}
				}

				// Reset the progress bar
				m_scan_progress.setEnabled(false);
				m_scan_progress.setString("");
				m_scan_progress.setValue(0);
				if (DEBUG_SCAN)
				{
					L6Dbg.pl("Device scan complete.");
				}

				// Select the top entry if there is only one
				if (m_this.m_device_listbox.getModel().getSize() == 1)
				{
					m_this.m_device_listbox.setSelectedIndex(0);
				}

				// Not scanning anymore
				SetScanning(false);
				m_this.RepaintList();
			}
			while (m_devchange_during_scan); // If a device changed during scan, redo the scan

			// Re-enable UI if async
			if (async)
			{
				SetBusy(false);
			}
		}
	}
	
	private class DeviceEntryRenderer extends JComponent
	{
		private DeviceEntry m_dev = null;
		private Dimension m_pref_size = new Dimension(0,64);

		public DeviceEntryRenderer()
		{
		}

		/**
		 * The height is fixed at 64 so a 64x64 product icon fits; the width comes from the list.
		 */
		public Dimension getPreferredSize()
		{
			return m_pref_size;
		}

		public void SetDeviceEntry(DeviceEntry ent)
		{
			m_dev = ent;
		}
		
		public void paint(Graphics g)
		{
			Graphics2D g2 = (Graphics2D)g;
			int w = getWidth();
			int h = getHeight();
			Composite old_comp = g2.getComposite();
			String in, out, dev;
			in  = m_dev.GetPortState().GetMIDIInPortName();
			out = m_dev.GetPortState().GetMIDIOutPortName();
			boolean l6hw = m_dev.IsL6HW();
			boolean offline = m_dev.IsOffline();
			boolean scanning = m_scan_thread.IsScanning();

			// Determine background color
			if (m_dev.m_pending_detect && !offline)
			{
				g2.setColor(m_scan_pending_bg_color);
				g2.fillRect(0, 0, w, h);
			}
			else
			{
				if (isOpaque())
				{
					g2.setColor(getBackground());
					g2.fillRect(0, 0, w, h);
				}
			}

			// Reset foreground color
			g2.setColor(getForeground());
			
			// Gray out if scanning
			if (scanning)
			{
				g2.setComposite(L6GUIUtils.ALPHA_COMPOSITE_30);
			}

			// Get product icon and status icon
			L6Image prod = L6CommonResources.ProductIcons64x64.GetIconForDeviceID(m_dev.GetID());
			L6Image status = null;
			if (l6hw)
			{
				// Line 6 USB
				status = L6CommonResources.USB_ICON_SMALL;
			}
			else
			{
				// MIDI Bad ports
				if (!m_dev.m_valid_ports && !offline)
				{
					status = L6CommonResources.MIDI_BAD_ICON_SMALL;
				}
			}

			// Draw icon if listed
			if (prod != null)
			{
				prod.paintIcon(this, g2, 0, 0);
			}

			// Draw unknown icon if not listed
			if ((prod == null) || (!m_dev.m_valid && !offline))
			{
				prod = L6CommonResources.ProductIcons64x64.UNKNOWN;
				if (prod != null)
				{
					prod.paintIcon(this, g2, 0, 0);
				}
			}

			// Draw status if available
			if (status != null)
			{
				// The small status icon is drawn at (46,46), in the lower right of the 64 pixel
				// icon area.
				status.paintIcon(this, g2, 46, 46);
			}
			
			// Restore opacity
			g2.setComposite(old_comp);

			// Reset color if scanning
			g2.setColor(scanning ? Color.lightGray : Color.black);

			// Draw text based on type (L6HW or MIDI)
			dev = m_dev.GetName();
			if (l6hw)
			{
				// L6HW device
				if (dev == null)
				{
					dev = "Unknown hardware";
				}
				boolean l6hw_candidate = false;
				// Only these hardware IDs show the detected product on a second line; for ID 18000
				// this also requires the expected device ID to match. Other hardware shows just
				// its name.
				switch (m_dev.GetPortState().GetL6HWDevice().GetL6HWID())
				{
				case 18000:
					l6hw_candidate = (m_dev.GetPortState().GetL6HWDevice().GetExpectedDeviceID() == 0x70000);
					break;
				case 0x534D:
					l6hw_candidate = true;
					break;
				}

				// Special handling for known L6 hardware devices
				if (l6hw_candidate)
				{
					int id = m_dev.GetID();
					String prod_name = (id == -1) ? "No device detected" : L6ProductConstants.GetNameForID(id);

					if (prod_name == null)
					{
						prod_name = "Unknown device";
					}

					g2.drawString(dev, 70, 30);
					// The product line is hidden while detection is pending, so a stale result is
					// not shown.
					if (!m_dev.m_pending_detect || offline)
					{
						g2.drawString("(" + prod_name + ")", 70, 42);
					}
				}
				else if (dev != null)
				{
					// Other hardware device
					g2.drawString(dev, 70, 38);
				}
			}
			else
			{
				// MIDI physical ports
				String in_ln = m_dev.GetPortState().GetMIDIInPortName();
				String out_ln = m_dev.GetPortState().GetMIDIOutPortName();

				// A MIDI entry that is auto-detect or undetected shows "(No device detected)"
				// instead of a name.
				if ((dev == null) || (m_dev.GetID() == -1))
				{
					dev = "(No device detected)";
				}
				if (dev != null)
				{
					g2.drawString(dev, 70, 22);
				}
				if (offline)
				{
					g2.drawString("(offline mode)", 70, 34);
				}
				else
				{
					if (in_ln != null)
					{
						g2.drawString("IN: " + in_ln, 70, 34);
					}
					if (out_ln != null)
					{
						g2.drawString("OUT: " + out_ln, 70, 46);
					}
				}
			}
		}
	}
}
