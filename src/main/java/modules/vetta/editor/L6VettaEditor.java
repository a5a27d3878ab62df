package modules.vetta.editor;

import cmn.l6java.core.IL6ErrorHandler;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.device.L6Device;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6GUIUtils;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.editorcontrols.IL6Control;
import cmn.l6java.gui.editorcontrols.L6ComboBox;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.editorcontrols.L6LED;
import cmn.l6java.gui.editorcontrols.L6ParamLabel;
import cmn.l6java.gui.editorcontrols.L6ToggleButton;
import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6Model;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchUtils;
import cmn.l6java.utils.L6PreferenceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import quasania.editor.L6Editor;
import quasania.editor.L6EditorControlFactory;
import quasania.editor.L6EditorGUIBase;

import modules.vetta.device.L6VettaParamMap;

/**
 * Editor for the Vetta family. The editor window shows the routing overview; every other section
 * (amps, stomps, post effects, EQ, ...) is a VettaPanel that opens in a window of its own when the
 * routing panel asks for it.
 */
public class L6VettaEditor extends L6EditorGUIBase
{
	// Panel ids, as passed to ShowPanel and AddDoubleClickPanelListener by the routing panel
	private static final int PANEL_ROUTING = 0;
	private static final int PANEL_AMP = 1;
	private static final int PANEL_STOMP = 2;
	private static final int PANEL_POSTFX = 3;
	private static final int PANEL_TREMOLO = 4;
	private static final int PANEL_COMPRESSOR = 5;
	private static final int PANEL_EQ = 6;
	private static final int PANEL_GATE = 7;
	private static final int PANEL_DBLTRKR = 8;
	private static final int PANEL_PEDALS = 9;
	private static final int PANEL_GLOBALS = 10;
	private static final int PANEL_VARIAX = 11;
	private static final int PANEL_ENABLE_BAR = 12;
	private static final int PANEL_MIDI = 13;
	/**
	 * One more than the highest id. It sizes m_panels and m_panel_frames and is the bound for
	 * PANEL_TITLES, which must list one title per id in id order.
	 */
	private static final int NUM_PANEL_IDS = 14;

	// Window titles per panel id
	private static final String[] PANEL_TITLES =
	{
		"Routing", "Amps", "Stomps", "Post Effects", "Tremolo", "Compressor", "EQ", "Noise Gate",
		"Double Tracker", "Pedals", "Global Parameters", "Variax", "Enable Bar", "Aux Program Change"
	};

	// Top nibble of a param map model PID that marks a model select param (L6VettaParamMap.Init)
	private static final int MODEL_SELECT_PID = 0xD00000;

	// Amp 1 / cab 1 slots (the source of LoadAmp2) and amp 2 / cab 2 slots (its destination)
	private static final int SLOT_AMP1 = 16973824;
	private static final int SLOT_CAB1 = 16973825;
	private static final int SLOT_AMP2 = 17039360;
	private static final int SLOT_CAB2 = 17039361;

	// Images; must be created before the panels below, which copy it
	Images m_images = new Images(getClass(), "images/");

	// Panels read by the other panels
	L6VettaAmpPanel m_amp_panel = new L6VettaAmpPanel(this);
	L6VettaStompPanel m_stomp_panel = new L6VettaStompPanel(this);
	L6VettaPostFXPanel m_postfx_panel = new L6VettaPostFXPanel(this);

	private L6VettaRoutingPanel m_routing_panel = new L6VettaRoutingPanel(this);
	private L6VettaTremoloPanel m_tremolo_panel = new L6VettaTremoloPanel(this);
	private L6VettaCompressorPanel m_compressor_panel = new L6VettaCompressorPanel(this);
	private L6VettaEQPanel m_eq_panel = new L6VettaEQPanel(this);
	private L6VettaGatePanel m_gate_panel = new L6VettaGatePanel(this);
	private L6VettaDblTrkrPanel m_dbltrkr_panel = new L6VettaDblTrkrPanel(this);
	private L6VettaPedalsPanel m_pedals_panel = new L6VettaPedalsPanel(this);
	private L6VettaGlobalsPanel m_globals_panel = new L6VettaGlobalsPanel(this);
	private L6VettaVariaxPanel m_variax_panel = new L6VettaVariaxPanel(this);
	private L6VettaMIDIPanel m_midi_panel = new L6VettaMIDIPanel(this);
	private EnableBarPanel m_enable_bar_panel = new EnableBarPanel(this);

	// Panels and their windows, indexed by panel id
	private VettaPanel[] m_panels = new VettaPanel[NUM_PANEL_IDS];
	private PanelFrame[] m_panel_frames = new PanelFrame[NUM_PANEL_IDS];

	public L6VettaEditor(L6Editor.EditorHandler editor_handler, IL6ErrorHandler error_handler, L6PreferenceManager prefs, L6Device device)
	{
		super(editor_handler, error_handler, prefs, device, device.GetName() + " Editor");

		// Filled before OnInit. The loops, ShowPanel and OnUpdateAll skip any id left null.
		m_panels[PANEL_ROUTING] = m_routing_panel;
		m_panels[PANEL_AMP] = m_amp_panel;
		m_panels[PANEL_STOMP] = m_stomp_panel;
		m_panels[PANEL_POSTFX] = m_postfx_panel;
		m_panels[PANEL_TREMOLO] = m_tremolo_panel;
		m_panels[PANEL_COMPRESSOR] = m_compressor_panel;
		m_panels[PANEL_EQ] = m_eq_panel;
		m_panels[PANEL_GATE] = m_gate_panel;
		m_panels[PANEL_DBLTRKR] = m_dbltrkr_panel;
		m_panels[PANEL_PEDALS] = m_pedals_panel;
		m_panels[PANEL_GLOBALS] = m_globals_panel;
		m_panels[PANEL_VARIAX] = m_variax_panel;
		m_panels[PANEL_ENABLE_BAR] = m_enable_bar_panel;
		m_panels[PANEL_MIDI] = m_midi_panel;
	}

	protected L6Editor.ImageLoader GetImageLoader()
	{
		return m_images;
	}

	// One progress step per panel: the routing panel plus the 13 detail panels
	public int GetInitMaxProgress() { return 14; }

	//-------------------------------------------
	// GUI setup
	//-------------------------------------------
	public boolean OnInit(L6ProgressSignal progress)
	{
		// Fonts first: the control factory copies them when it is created.
		SetDefaultLabelFont(new Font("Verdana", Font.PLAIN, 9));
		SetDefaultStaticLabelFont(new Font("Verdana", Font.BOLD, 8));
		L6EditorControlFactory factory = new L6EditorControlFactory(this);

		// The routing panel is transparent, so the editor window paints the routing background.
		SetBackground(m_images.LoadImg("routing/background.png"));
		L6Panel panel = GetPanel();

		// The routing panel's result is kept. A failing detail panel also clears it, but the loop
		// goes on so every panel is still built.
		boolean result = m_routing_panel.OnInit(factory, progress);
		panel.Add(m_routing_panel, 0, 0);
		progress.Increment();

		// status bar below the routing area
		JLabel status_bar = new JLabel();
		status_bar.setFont(L6GUIUtils.GetDefaultFont());
		// Fixed bounds inside the routing background: x 10, y 453, 714 by 16.
		panel.Add(status_bar, 10, 453, 714, 16);
		SetStatusBarComponent(status_bar);

		// The detail panels are built now, so their controls follow the patch from the start;
		// their windows are only made when a panel is first shown.
		for (int id = PANEL_ROUTING + 1; id < NUM_PANEL_IDS; id++)
		{
			// A null slot also skips its Increment, so progress would stop short of
			// GetInitMaxProgress.
			if (m_panels[id] == null)
				continue;

			if (!m_panels[id].OnInit(factory, progress))
				result = false;
			progress.Increment();
		}

		// stuff for handling editor frame
		pack();
		// Centred on the screen; the panel windows are later placed relative to this one.
		setLocationRelativeTo(null);
		setResizable(false);
		return result;
	}

	protected void OnEditorDestroyed()
	{
		// Disposed frames are cleared, so a later ShowPanel would make a new window rather than
		// reuse a disposed one.
		for (int id = 0; id < NUM_PANEL_IDS; id++)
		{
			if (m_panel_frames[id] != null)
			{
				m_panel_frames[id].dispose();
				m_panel_frames[id] = null;
			}
		}
	}

	@Override
	public void OnClose(WindowEvent e)
	{
		// The base class decides whether the editor window hides. The panel windows follow only if
		// it is no longer visible.
		super.OnClose(e);

		// The panel windows belong to this editor, so they are hidden with it.
		if (!isVisible())
		{
			for (int id = 0; id < NUM_PANEL_IDS; id++)
				if (m_panel_frames[id] != null)
					m_panel_frames[id].setVisible(false);
		}
	}

	//-------------------------------------------
	// Panel windows
	//-------------------------------------------
	/**
	 * Shows the panel with the given id in its window and brings it to the front; the window is
	 * made on first use. Id 0 is the editor window itself.
	 */
	void ShowPanel(int panel_id)
	{
		// The routing panel lives in the editor window, so id 0 never gets a PanelFrame.
		if (panel_id == PANEL_ROUTING)
		{
			setVisible(true);
			toFront();
			return;
		}

		// Out-of-range or unset ids are ignored without a message.
		if (panel_id < 0 || panel_id >= NUM_PANEL_IDS || m_panels[panel_id] == null)
			return;

		PanelFrame frame = m_panel_frames[panel_id];
		if (frame == null)
		{
			// For example "<device name> - Amps". It is placed only when made, so where the user
			// moves it is kept across hide and show.
			frame = new PanelFrame(GetDevice().GetName() + " - " + PANEL_TITLES[panel_id], m_panels[panel_id]);
			frame.setLocationRelativeTo(this);
			m_panel_frames[panel_id] = frame;
		}

		frame.setVisible(true);
		frame.toFront();
	}

	/**
	 * A double click with the left button on the component opens the panel with the given id.
	 */
	void AddDoubleClickPanelListener(Component c, final int panel_id)
	{
		c.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Even click counts act, so a fast triple click does not open it twice.
				if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() % 2) == 0)
					ShowPanel(panel_id);
			}
		});
	}

	//-------------------------------------------
	// Amp 2 loading (drop on the amp 2 LED)
	//-------------------------------------------
	/**
	 * A tone file was dropped on amp 2: its amp 1 goes into amp 2 of the current tone.
	 */
	boolean LoadAmp2(File f)
	{
		Object obj;
		try
		{
			// Any load error is reported to the user and gives false.
			obj = L6PatchUtils.LoadPatchObject(f);
		}
		catch (Exception e)
		{
			HandleException(this, e, "Could not load '" + f.getName() + "'");
			return false;
		}

		// Other loaded objects give false without a message.
		if (obj instanceof L6Patch)
			return LoadAmp2((L6Patch)obj);

		return false;
	}

	/**
	 * Copies amp 1 and cab 1 of src into amp 2 and cab 2 of the current tone, then sends the edit
	 * buffer. src itself is left untouched: a copy of it is translated for this device first.
	 */
	boolean LoadAmp2(L6Patch src)
	{
		if (src == null)
			return false;

		L6Patch tone = (L6Patch)src.clone();
		// A failed translation leaves the current tone unchanged.
		if (!GetHandler().OnEditorTranslatePatch(tone))
			return false;

		// Checked before the current tone is touched, so no half-applied load is left.
		L6Model amp = tone.GetModel(SLOT_AMP1);
		if (amp == null)
			return false;

		L6Patch current = GetCurrentPatch();
		// The slot is changed on the translated copy, never on src.
		amp.SetSlot(SLOT_AMP2);
		current.LoadModel(amp);

		// A tone without a cab model keeps the current cab 2.
		L6Model cab = tone.GetModel(SLOT_CAB1);
		if (cab != null)
		{
			cab.SetSlot(SLOT_CAB2);
			current.LoadModel(cab);
		}

		// Controls are refreshed and the tone is marked dirty before the edit buffer goes to the
		// device.
		UpdateAllControls();
		SetDirtyStatus();
		SendEditBuffer(false);
		return true;
	}

	//-------------------------------------------
	// Slot changes made by the routing panel
	//-------------------------------------------
	// Stomp models were moved between slots of the current tone.
	void UpdateStompSlots()
	{
		m_stomp_panel.Update();
		m_routing_panel.UpdateStompPositions();
		m_routing_panel.UpdateStompIcons();
	}

	// Post FX models were swapped or repacked in the current tone.
	void UpdatePostFXSlots()
	{
		m_postfx_panel.UpdatePanels();
		m_routing_panel.UpdatePostFXPositions();
		m_routing_panel.UpdatePostFXIcons();
	}

	// The wah and volume pedal models were swapped in the current tone.
	void UpdateWahVolSlots()
	{
		m_routing_panel.UpdateWahIconPosition();
		m_routing_panel.UpdateVolIconPosition();
		m_pedals_panel.Update();
	}

	//-------------------------------------------
	// Updates
	//-------------------------------------------
	protected void OnUpdateAll()
	{
		// Each panel's own Update runs first. Air mode and tempo visibility depend on params from
		// several panels and come after.
		for (int id = 0; id < NUM_PANEL_IDS; id++)
			if (m_panels[id] != null)
				m_panels[id].Update();

		m_amp_panel.UpdateAirMode();
		m_globals_panel.UpdateAirMode();
		UpdateTempoVisibility();
	}

	// param change notification
	protected void OnParamChange(int param_id, int value, boolean from_midi)
	{
		// Base handling always runs. Panel updates wait until OnInit has built the controls.
		super.OnParamChange(param_id, value, from_midi);

		if (!IsInitialized())
			return;

		// A new model brings other params, ranges and names, so every control is reloaded.
		if (IsModelSelectParam(param_id))
		{
			UpdateAllControls();
			// A model change never reaches the per-param switch below.
			return;
		}

		switch (param_id)
		{
			case L6VettaParamMap.GLOBAL_AIR_MODE:
				m_amp_panel.UpdateAirMode();
				m_globals_panel.UpdateAirMode();
				break;

			case L6VettaParamMap.VOL_PEDAL_ROUTING:
				// The volume icon position depends on VOL_PEDAL_ROUTING, PEDAL2_ENABLE and
				// PEDAL2_FUNCTION; the wah icon has its own three params below.
				m_pedals_panel.UpdateVolMode();
				m_routing_panel.UpdateVolIconPosition();
				break;

			case L6VettaParamMap.PEDAL2_ENABLE:
			case L6VettaParamMap.PEDAL2_FUNCTION:
				m_routing_panel.UpdateVolIconPosition();
				break;

			case L6VettaParamMap.WAH_PEDAL_ROUTING:
			case L6VettaParamMap.PEDAL1_ENABLE:
			case L6VettaParamMap.PEDAL1_FUNCTION:
				m_routing_panel.UpdateWahIconPosition();
				break;

			case L6VettaParamMap.VARIAX_FAMILY:
				m_variax_panel.Update();
				break;

			case L6VettaParamMap.STOMP1_ENABLE:
			case L6VettaParamMap.STOMP2_ENABLE:
			case L6VettaParamMap.STOMP3_ENABLE:
				m_routing_panel.UpdateStompIcons();
				break;

			case L6VettaParamMap.STOMP1_POSITION:
			case L6VettaParamMap.STOMP2_POSITION:
			case L6VettaParamMap.STOMP3_POSITION:
				// A stomp position change reorders both the stomp panel and the routing view.
				m_stomp_panel.UpdateOrder();
				m_routing_panel.UpdateStompPositions();
				break;

			case L6VettaParamMap.MOD_RMODE:
			case L6VettaParamMap.MOD_BUS:
			case L6VettaParamMap.MOD_POSITION:
			case L6VettaParamMap.DELAY_RMODE:
			case L6VettaParamMap.DELAY_BUS:
			case L6VettaParamMap.DELAY_POSITION:
			case L6VettaParamMap.REVERB_RMODE:
			case L6VettaParamMap.REVERB_BUS:
			case L6VettaParamMap.REVERB_POSITION:
			case L6VettaParamMap.PITCH_RMODE:
			case L6VettaParamMap.PITCH_BUS:
			case L6VettaParamMap.PITCH_POSITION:
			case L6VettaParamMap.LOOP_RMODE:
			case L6VettaParamMap.LOOP_BUS:
			case L6VettaParamMap.LOOP_POSITION:
				// A change to any post effect's mode, bus or position lays out both the post FX
				// panel and the routing view again.
				m_postfx_panel.UpdatePanels();
				m_routing_panel.UpdatePostFXPositions();
				break;

			case L6VettaParamMap.MOD_ENABLE:
			case L6VettaParamMap.DELAY_ENABLE:
			case L6VettaParamMap.REVERB_ENABLE:
			case L6VettaParamMap.PITCH_ENABLE:
			case L6VettaParamMap.LOOP_ENABLE:
				m_routing_panel.UpdatePostFXIcons();
				break;

			case L6VettaParamMap.STOMP1_LOCK:
			case L6VettaParamMap.STOMP2_LOCK:
			case L6VettaParamMap.STOMP3_LOCK:
			case L6VettaParamMap.TREM1_LOCK:
			case L6VettaParamMap.TREM2_LOCK:
			case L6VettaParamMap.MOD_LOCK:
			case L6VettaParamMap.DELAY_LOCK:
				// All tempo lock flags are read again, so the three panels stay consistent.
				UpdateTempoVisibility();
				break;

			default:
				{
					// Any EQ param (mode, bands, enable) redraws the EQ curves.
					int grp = param_id & L6VettaParamMap.MASK_GRP;
					// Only the group bits are compared, so any param in either EQ group matches.
					if (grp == L6VettaParamMap.GRP_EQ1 || grp == L6VettaParamMap.GRP_EQ2)
						m_eq_panel.UpdateEQ();
				}
				break;
		}
	}

	private boolean IsModelSelectParam(int param_id)
	{
		L6VettaParamMap.VettaParamDef def = ((L6VettaParamMap)GetParamMap()).GetParamDefForID(GetCurrentPatch(), param_id);
		// An unknown param (null def) is no model select. For example, model_PID 0xD12345 &
		// 0xF00000 = 0xD00000, which matches.
		return def != null && (def.model_PID & 0xF00000) == MODEL_SELECT_PID;
	}

	/**
	 * The tempo labels are shown only where some block is locked to the tempo: the stomp panel for
	 * the stomps, the post FX panel for modulation and delay, and the routing panel for any of them
	 * or the tremolos.
	 */
	private void UpdateTempoVisibility()
	{
		// Read from the current tone each time, so no lock state is cached.
		boolean stomp_lock = GetBooleanParam(L6VettaParamMap.STOMP1_LOCK)
			|| GetBooleanParam(L6VettaParamMap.STOMP2_LOCK)
			|| GetBooleanParam(L6VettaParamMap.STOMP3_LOCK);
		boolean postfx_lock = GetBooleanParam(L6VettaParamMap.MOD_LOCK)
			|| GetBooleanParam(L6VettaParamMap.DELAY_LOCK);
		boolean trem_lock = GetBooleanParam(L6VettaParamMap.TREM1_LOCK)
			|| GetBooleanParam(L6VettaParamMap.TREM2_LOCK);

		m_stomp_panel.SetTempoVisible(stomp_lock);
		m_postfx_panel.SetTempoVisible(postfx_lock);
		// The routing view shows the tempo if any of the three groups is locked.
		m_routing_panel.SetTempoVisible(stomp_lock || postfx_lock || trem_lock);
	}

	//------------------------------------
	// L6ActionListener
	//-------------------------------------
	public void OnAction(ActionEvent e)
	{
		// The panels handle their own buttons; no editor commands exist.
	}

	//------------------------------------
	// L6GUIPatchHandler methods
	//-------------------------------------
	protected void OnBeginLoadingPatch()
	{}

	protected void OnEndLoadingPatch()
	{}

	// patch connection
	protected boolean OnSetCurrentPatch(L6Patch patch, int bank_index, int patch_index)
	{
		// A new tone ends any dual control session on the amps.
		m_amp_panel.ResetDualControl();
		return true;
	}

	protected void OnPatchSwitched(int bank_index, int patch_index)
	{}

	// editor specific methods
	protected boolean IsSyncClearedByParamChange(int param_id, int value, boolean from_midi)
	{
		// The globals belong to the device, not to the tone.
		return (param_id & L6VettaParamMap.MASK_GRP) != L6VettaParamMap.GRP_GLOBALS;
	}

	protected void OnEditModeChanged(int edit_mode)
	{}

	protected void OnBusyStatusChanged(boolean busy)
	{}

	protected void OnConnectionStatusChanged(boolean connected)
	{}

	//---------------------------------
	// IL6PreferenceListener
	//----------------------------------
	public void OnPreferenceChanged(L6PreferenceManager prefs, String preference)
	{}

	public void OnPreferencesLoaded(L6PreferenceManager prefs)
	{}

	//-------------------------------------------
	// Nested types
	//-------------------------------------------
	/**
	 * Base of the Vetta editor panels: gives them the editor and its images, and adds controls
	 * together with their status bar descriptions.
	 */
	public static abstract class VettaPanel extends L6Panel
	{
		protected L6VettaEditor m_editor = null;
		protected L6VettaEditor.Images m_images = null;

		public VettaPanel(L6VettaEditor editor)
		{
			m_editor = editor;
			m_images = editor.m_images;
			// The panels place their controls at fixed positions.
			SetAbsoluteLayout();
		}

		// Builds the panel's controls; called once from the editor's OnInit.
		public abstract boolean OnInit(L6EditorControlFactory factory, L6ProgressSignal ps);

		// Refreshes what the controls alone do not show; called after the whole tone changed.
		public void Update()
		{}

		/**
		 * The mouse-over description is registered only for IL6Control components. Others are
		 * placed without one.
		 */
		public void AddWithMouseover(Component c, int x, int y)
		{
			Add(c, x, y);
			AddMouseover(c);
		}

		public void AddWithMouseover(Component c, int x, int y, int w, int h)
		{
			Add(c, x, y, w, h);
			AddMouseover(c);
		}

		public void AddWithMouseover(L6Panel p, Component c, int x, int y)
		{
			// The component goes into p, but its description is still registered with this editor.
			p.Add(c, x, y);
			AddMouseover(c);
		}

		public void AddWithMouseover(L6Panel p, Component c, int x, int y, int w, int h)
		{
			p.Add(c, x, y, w, h);
			AddMouseover(c);
		}

		private void AddMouseover(Component c)
		{
			if (c instanceof IL6Control)
				m_editor.AddMouseoverDescription((IL6Control)c);
		}
	}

	/**
	 * The enable bar: one on/off switch per block of the tone, in signal order.
	 */
	private static class EnableBarPanel extends VettaPanel
	{
		/**
		 * Must have the same length and order as NAMES; NAMES[i] labels ENABLE_IDS[i].
		 */
		private static final int[] ENABLE_IDS =
		{
			L6VettaParamMap.GATE_ENABLE, L6VettaParamMap.STOMP1_ENABLE, L6VettaParamMap.STOMP2_ENABLE,
			L6VettaParamMap.STOMP3_ENABLE, L6VettaParamMap.AMP1_ENABLE, L6VettaParamMap.AMP2_ENABLE,
			L6VettaParamMap.TREM_ENABLE, L6VettaParamMap.COMP_ENABLE, L6VettaParamMap.EQ_ENABLE,
			L6VettaParamMap.MOD_ENABLE, L6VettaParamMap.PITCH_ENABLE, L6VettaParamMap.DELAY_ENABLE,
			L6VettaParamMap.REVERB_ENABLE, L6VettaParamMap.LOOP_ENABLE, L6VettaParamMap.DBLTRKR_ENABLE
		};
		private static final String[] NAMES =
		{
			"Gate", "Stomp 1", "Stomp 2", "Stomp 3", "Amp 1", "Amp 2", "Tremolo", "Comp", "EQ",
			"Mod", "Pitch", "Delay", "Reverb", "Loop", "Dbl Trk"
		};

		public EnableBarPanel(L6VettaEditor editor)
		{
			super(editor);
		}

		public boolean OnInit(L6EditorControlFactory factory, L6ProgressSignal ps)
		{
			// Fifteen 48-pixel columns plus 8: 15 * 48 + 8 = 728 wide. Each column has a 12-high
			// label at y 4 and a switch at column x + 16, y 20.
			SetSize(ENABLE_IDS.length * 48 + 8, 48);
			for (int i = 0; i < ENABLE_IDS.length; i++)
			{
				JLabel label = new JLabel(NAMES[i], JLabel.CENTER);
				label.setFont(m_images.orange_text_font);
				Add(label, 4 + i * 48, 4, 48, 12);
				AddWithMouseover(m_images.CreateSmallToggleSwitch(ENABLE_IDS[i]), 4 + i * 48 + 16, 20);
			}
			return true;
		}
	}

	/**
	 * Lays out the visible children of a container from preset maps. Map k (in the order added,
	 * from 1) gives the centre positions used when exactly k children are visible.
	 */
	public static class PresetLayout implements LayoutManager
	{
		/**
		 * Holds Point[] maps; the map for k visible children is at index k - 1.
		 */
		private Vector m_maps = new Vector();

		public PresetLayout()
		{}

		public void AddMap(Point[] positions)
		{
			m_maps.add(positions);
		}

		public void layoutContainer(Container parent)
		{
			// Children and bounds are read and set under the AWT tree lock, as for any layout
			// manager.
			synchronized (parent.getTreeLock())
			{
				Component[] children = parent.getComponents();
				int num_visible = 0;
				for (int i = 0; i < children.length; i++)
					if (children[i].isVisible())
						num_visible++;

				// With nothing visible or no maps, the children keep their current bounds.
				if (num_visible == 0 || m_maps.size() == 0)
					return;

				// More children than maps: the last map places as many as it can.
				int map_index = Math.min(num_visible, m_maps.size()) - 1;
				Point[] map = (Point[])m_maps.get(map_index);

				int pos = 0;
				for (int i = 0; i < children.length && pos < map.length; i++)
				{
					Component c = children[i];
					if (!c.isVisible())
						continue;

					Dimension d = c.getPreferredSize();
					// Centres the child at its preferred size: 40 by 20 at point (100, 50) gives
					// bounds (80, 40, 40, 20). Odd sizes round toward the top left.
					c.setBounds(map[pos].x - d.width / 2, map[pos].y - d.height / 2, d.width, d.height);
					pos++;
				}
			}
		}

		// The container gets fixed bounds from its parent, so it keeps its size.
		public Dimension preferredLayoutSize(Container parent)
		{
			return parent.getSize();
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			return parent.getSize();
		}

		/**
		 * Names are ignored; the children are read from the container on each layout.
		 */
		public void addLayoutComponent(String name, Component comp)
		{}

		public void removeLayoutComponent(Component comp)
		{}
	}

	/**
	 * Images and control builders shared by the panels. The Create* helpers register the control
	 * with the editor; the caller places it and adds its mouse-over.
	 */
	class Images extends L6Editor.ImageLoader
	{
		public Font orange_text_font = new Font("Verdana", Font.BOLD, 8);
		public Color orange_text_color = new Color(0xFF, 0x99, 0x00);

		public L6Image[] small_knob = null;
		public L6Image[] orange_knob = null;
		public L6Image[] notelock = null;
		public L6Image[] small_toggle = null;
		public L6Image[] large_toggle = null;
		public L6Image[] jewel = null;
		public L6ComboBox.ComboBoxListRenderer note_list_renderer = null;

		public Images(Class res_handler, String res_root)
		{
			super(res_handler, res_root);
		}

		// images
		protected void OnInitImages()
		{
			small_knob = LoadImgArray("common/small_knob.png", 4, 12);
			orange_knob = LoadImgArray("common/orange_knob.png", 4, 12);
			notelock = LoadImgArray("common/notelock.png", 1, 2);
			small_toggle = LoadImgArray("common/small_toggle.png", 1, 2);
			large_toggle = LoadImgArray("common/large_toggle.png", 1, 2);
			jewel = LoadImgArray("common/jewel.png", 1, 2);

			// Note value images, indexed by the note value (L6VettaParamFormats.NOTE)
			L6Image[] note_images =
			{
				LoadImg("notes/Tap16thTrip.png"),
				LoadImg("notes/Tap16th.png"),
				LoadImg("notes/Tap8thTrip.png"),
				LoadImg("notes/Tap16thDot.png"),
				LoadImg("notes/Tap8th.png"),
				LoadImg("notes/TapQtrTrip.png"),
				LoadImg("notes/Tap8thDot.png"),
				LoadImg("notes/TapQtr.png"),
				LoadImg("notes/TapHalfTrip.png"),
				LoadImg("notes/TapQtrDot.png"),
				LoadImg("notes/TapHalf.png"),
				LoadImg("notes/TapWholeTrip.png"),
				LoadImg("notes/TapHalfDot.png"),
				LoadImg("notes/TapWhole.png")
			};
			note_list_renderer = new NoteListRenderer(note_images);
		}

		// Orange value label, centred; the caller places it.
		public L6ParamLabel CreateOrangeParamLabel(int param_id)
		{
			L6ParamLabel label = new L6ParamLabel();
			label.SetOpaque(false);
			label.SetAntiAliased(true);
			label.SetTextAlign(0);
			label.setFont(orange_text_font);
			label.setForeground(orange_text_color);
			// Registered under param_id so the label follows that param's value.
			L6VettaEditor.this.AddControl(param_id, label);
			return label;
		}

		// Text-only combo in the orange style.
		public L6ComboBox CreateOrangeComboBox(int param_id)
		{
			L6ComboBox combo = new L6ComboBox(null, null, null);
			combo.SetComboArrowShown(false);
			combo.SetPopupColors(Color.black, Color.white, Color.blue, Color.white);
			combo.setFont(orange_text_font);
			combo.setForeground(orange_text_color);
			L6VettaEditor.this.AddControl(param_id, combo);
			return combo;
		}

		public L6ToggleButton CreateSmallToggleSwitch(int param_id)
		{
			L6ToggleButton toggle = new L6ToggleButton(small_toggle, 3);
			L6VettaEditor.this.AddControl(param_id, toggle);
			return toggle;
		}

		public L6ToggleButton CreateLargeToggleSwitch(int param_id)
		{
			L6ToggleButton toggle = new L6ToggleButton(large_toggle, 3);
			L6VettaEditor.this.AddControl(param_id, toggle);
			return toggle;
		}

		// On/off lamp
		public L6LED CreateJewelLight(int param_id)
		{
			L6LED led = new L6LED(jewel, 0);
			L6VettaEditor.this.AddControl(param_id, led);
			return led;
		}

		/**
		 * Adds a tempo-lockable speed or time control to p at (x, y): the value label over a small
		 * knob, and to the right of the knob the note lock button above the note value list.
		 */
		public void CreateOrangeKnobBox(L6Panel p, int speed_id, int lock_id, int note_id, int x, int y)
		{
			L6ParamLabel label = CreateOrangeParamLabel(speed_id);
			// For x = 100, y = 200 the label spans x 100 to 151, the knob centre is (125, 234),
			// the lock is at (154, 214), and the note list is at (151, 232) with size 20 by 18.
			p.Add(label, x, y, 51, 10);
			L6VettaEditor.this.AddMouseoverDescription(label);

			L6Knob knob = new L6Knob(small_knob);
			L6VettaEditor.this.AddControl(speed_id, knob);
			p.Add(knob);
			knob.SetCenterLocation(x + 25, y + 34);
			L6VettaEditor.this.AddMouseoverDescription(knob);

			L6ToggleButton lock = new L6ToggleButton(notelock, 3);
			L6VettaEditor.this.AddControl(lock_id, lock);
			p.Add(lock, x + 54, y + 14);
			L6VettaEditor.this.AddMouseoverDescription(lock);

			L6ComboBox note_combo = new L6ComboBox(null, null, null);
			note_combo.SetRenderer(note_list_renderer);
			note_combo.SetComboArrowShown(false);
			note_combo.SetPopupColors(Color.black, Color.white, Color.blue, Color.white);
			L6VettaEditor.this.AddControl(note_id, note_combo);
			p.Add(note_combo, x + 51, y + 32, 20, 18);
			L6VettaEditor.this.AddMouseoverDescription(note_combo);
		}
	}

	/**
	 * Note value renderer: the closed combo shows only the note image, the list shows the image
	 * with the note name.
	 */
	private class NoteListRenderer extends JLabel implements L6ComboBox.ComboBoxListRenderer
	{
		private L6Image[] m_note_images = null;

		public NoteListRenderer(L6Image[] note_images)
		{
			m_note_images = note_images;
			setBackground(new Color(255, 200, 0));
			setForeground(Color.black);
			setFont(new Font("Verdana", Font.PLAIN, 9));
		}

		public Component GetComboBoxListRendererComponent(JList list, L6AssociationFormat.ObjectValuePair pair, int index, boolean is_selected)
		{
			return Render(pair, is_selected, true);
		}

		public Component GetComboBoxSelectionRendererComponent(L6AssociationFormat.ObjectValuePair pair)
		{
			return Render(pair, false, false);
		}

		private Component Render(L6AssociationFormat.ObjectValuePair pair, boolean is_selected, boolean in_list)
		{
			// Only the selected list row paints the yellow background; the closed combo stays
			// transparent.
			setOpaque(in_list && is_selected);
			L6Image img = null;
			if (pair != null && pair.value != null && m_note_images != null)
			{
				// The note value itself is the index into the image table.
				int index = pair.value.GetAsInt();
				// Note values outside the image table show no icon.
				if (index >= 0 && index < m_note_images.length)
					img = m_note_images[index];
			}
			setIcon(img);
			// Only list rows show the note name; the closed combo shows the image alone.
			setText((in_list && pair != null) ? String.valueOf(pair.object) : null);
			return this;
		}
	}

	/**
	 * Window that hosts one panel. Closing it only hides it, so it can be shown again.
	 */
	private class PanelFrame extends L6Frame
	{
		public PanelFrame(String title, VettaPanel panel)
		{
			super(title, 0);
			SetPanel(panel);
			pack();
			setResizable(false);
		}

		public void OnClose(WindowEvent e)
		{
			// The frame stays in m_panel_frames and is reused by ShowPanel; it is disposed in
			// OnEditorDestroyed.
			setVisible(false);
		}

		public void OnDestroy()
		{}
	}
}
