/*
 * Builds and runs the editor window for one device: a background panel with knobs, combos,
 * footswitch toggles, block toggles and translucent overlays, all bound to numeric device params.
 * OnInit lays out every control once, then the base class drives changes through OnParamChange and
 * OnUpdateAll. Param changes cascade: some turn the delay, reverb or fx blocks on, and fx model
 * changes can force the fx block on or turn delay off. UpdateEnableOverlay recomputes
 * m_fx_force_on first, and then both the block-toggle row and the overlays read it.
 * Double-clicking a darkened area flips the param behind it through OnOverlayToggled.
 */
package modules.pod2.editor;

import cmn.l6java.core.IL6ErrorHandler;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6DeviceStatusLabel;
import cmn.l6java.gui.L6GUIUtils;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6SimpleLabel;
import cmn.l6java.gui.editorcontrols.L6ControlAdapter;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.editorcontrols.L6ParamLabel;
import cmn.l6java.gui.editorcontrols.L6ToggleButton;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import quasania.editor.L6Editor;
import quasania.editor.L6EditorGUIBase;
import quasania.editor.L6MetaPanelBase;

import modules.pod2.device.L6POD2ParamMap;
import modules.pod2.device.L6POD2PatchManager;

public class L6POD2Editor extends L6EditorGUIBase implements L6POD2PatchManager.Handler, L6MetaPanelBase.MetaPanelHandler
{
	/**
	 * Read only once, when the OverlayPanel field is built, so changing it later does not affect
	 * an existing editor.
	 */
	public static float OPT_OVERLAY_ALPHA = 0.45f;

	/**
	 * Action command that the submit button sends and that OnAction checks for.
	 */
	private static final String kSUBMIT = "smt";
	private Images m_images = new Images(getClass(), "images/");
	/**
	 * Serves as the editor's whole panel; it holds the overlay rectangles and receives the
	 * double-clicks that toggle blocks.
	 */
	private OverlayPanel m_background = new OverlayPanel();
	private L6DeviceStatusLabel m_device_status_icon = null;
	private L6ToggleButton m_toggle_gate = null;
	private L6ToggleButton m_toggle_vol = null;
	private L6ToggleButton m_toggle_wah = null;
	private L6ToggleButton m_toggle_amp = null;
	private L6ToggleButton m_toggle_fx = null;
	private L6ToggleButton m_toggle_delay = null;
	private L6ToggleButton m_toggle_verb = null;
	private L6ToggleButton m_prepost_vol = null;
	/**
	 * True while the selected fx model keeps the fx block on; set in UpdateCanEnableFX and read by
	 * UpdateBlockToggles and OverlayPanel.UpdateOverlay.
	 */
	private boolean m_fx_force_on = false;
	private L6MetaPanelBase m_meta = null;

	public L6POD2Editor(L6Editor.EditorHandler editor_handler, IL6ErrorHandler error_handler, L6PreferenceManager prefs, L6Device device)
	{
		// The patch manager must report tweak, tuner and tap tempo events to this editor, so the
		// handler is registered as soon as the base class exists.
		super(editor_handler, error_handler, prefs, device, device.GetName() + " Editor");
		((L6POD2PatchManager)GetPatchManager()).SetHandler(this);

		m_pc_response_send_eb_delay = 500;
	}

	protected L6Editor.ImageLoader GetImageLoader()
	{
		return m_images;
	}

	// IL6Editor methods
	public int GetInitMaxProgress() { return 2; }

	//-------------------------------------------
	// device change handling
	//-------------------------------------------
	public void OnDeviceChanged(L6Device oldDevice, L6Device newDevice)
	{
		// unregister old device, register new one
		SetPOD2Handler(oldDevice, null);
		SetPOD2Handler(newDevice, this);
	}

	/**
	 * A null device is ignored, so OnDeviceChanged works when either side is missing; passing a
	 * null handler detaches the editor from the old device's patch manager.
	 */
	private void SetPOD2Handler(L6Device device, L6POD2PatchManager.Handler handler)
	{
		if (device == null) return;

		L6POD2PatchManager pm = (L6POD2PatchManager)device.GetPatchManager();
		pm.SetHandler(handler);
	}

	public void OnEditorDestroyed()
	{
	}

	/**
	 * Images are loaded first because every later step reads them, and the panel and background
	 * must be set before GetPanel is used to place controls.
	 */
	public boolean OnInit(L6ProgressSignal progress)
	{

		// load images
		m_images.Init(progress);

		// set default font
		SetDefaultLabelFont(new Font("Verdana", Font.PLAIN, 9));
		SetDefaultStaticLabelFont(new Font("Verdana", Font.BOLD, 8));

		// create panel
		SetPanel(m_background);

		// set background image
		SetBackground(m_images.LoadImg("background.png"));

		// create meta panel all
		L6Panel panel = GetPanel();
		m_meta = L6MetaPanelBase.CreateMetaPanel(this, panel, this, L6MetaPanelBase.DEFAULT_STYLES, L6MetaPanelBase.DEFAULT_PU_POS, L6MetaPanelBase.DEFAULT_PU_STYLES);


		// block toggles
		L6Image images[] = m_images.LoadImgArray("buttons/prepost_arrow.png", 1, 2);

		// A param number of -1 leaves the toggle unbound to any param; the volume and amp toggles
		// are display-only and are disabled below.
		m_toggle_gate = CreateBlockToggle(50528256, "buttons/gate_toggle.png", 4);
		m_toggle_vol = CreateBlockToggle(-1, "buttons/vol_toggle.png", 4);
		m_toggle_amp = CreateBlockToggle(-1, "buttons/air_toggle.png", 2);
		m_toggle_delay = CreateBlockToggle(50659328, "buttons/delay_toggle.png", 4);
		m_toggle_fx = CreateBlockToggle(50593792, "buttons/fx_toggle.png", 4);
		m_toggle_verb = CreateBlockToggle(50724864, "buttons/reverb_toggle.png", 4);
		AddMouseoverDescription((Component) m_toggle_amp, "Amp Model");
		AddMouseoverDescription((Component) m_toggle_vol, "Volume Pedal");
		m_toggle_vol.setEnabled(false);
		m_toggle_amp.setEnabled(false);

		// Uses the two-frame arrow image loaded above; it sits next to the volume block, and
		// UpdateBlockToggles repositions it.
		m_prepost_vol = CreateBlockPrePost(34078720, images);

		int pedal_block_y = 146;
		int pedal_block_y_2 = pedal_block_y + 17;

		// Every block toggle starts at x 0; only the y is final here, because UpdateBlockToggles
		// sets the x positions.
		panel.Add(m_toggle_gate, 0, pedal_block_y);
		AddMouseoverDescription(m_toggle_gate);

		// add basic blocks
		panel.Add(m_toggle_vol, 0, pedal_block_y);
		if (m_toggle_wah != null)
		{
			panel.Add(m_toggle_wah, 0, pedal_block_y);
			AddMouseoverDescription(m_toggle_wah);
		}
		panel.Add(m_toggle_amp, 0, pedal_block_y);

		// add fx blocks
		panel.Add(m_toggle_fx, 0, pedal_block_y);
		AddMouseoverDescription(m_toggle_fx);
		panel.Add(m_toggle_delay, 0, pedal_block_y);
		AddMouseoverDescription(m_toggle_delay);
		panel.Add(m_toggle_verb, 0, pedal_block_y);
		AddMouseoverDescription(m_toggle_verb);

		// volume pre/post toggle
		panel.Add(m_prepost_vol, 0, pedal_block_y_2);
		AddMouseoverDescription(m_prepost_vol);
		// Runs after all block toggles are added, because the spacing reads their widths and y
		// positions; m_fx_force_on is still false here, so the fx block starts out visible.
		UpdateBlockToggles();


		// knobs
		Color color_sub = Color.white;
		int top = 214;
		int top2 = top + 101;
		int top3 = top2 + 97;
		int top4 = top3 + 97;
		int left = 55;
		int right = 405;
		// Seven knobs spread from x 55 to 405; for example EvenSpace(2, 7, 55, 405) is 350 / 6 * 2
		// + 55 = 171.67, which truncates to 171.
		CreateBigKnob(3, panel, EvenSpace(0, 7, left, right), top);
		CreateBigKnob(6, panel, EvenSpace(1, 7, left, right), top);
		CreateBigKnob(0, panel, EvenSpace(2, 7, left, right), top);
		CreateBigKnob(1, panel, EvenSpace(3, 7, left, right), top);
		CreateBigKnob(2, panel, EvenSpace(4, 7, left, right), top);
		CreateBigKnob(4, panel, EvenSpace(5, 7, left, right), top);
		CreateBigKnob(5, panel, EvenSpace(6, 7, left, right), top);


		CreateAALabel(panel, 50, 249, 20, 20, "AMP");
		AddMouseoverDescription(CreateCombo(16777216, panel, 77, 252, 135, 16, 380, null));

		left = 80;
		right = 370;
		int top_dist = 447;
		// Footswitch toggles are offset by -13 in x and -14 in y from the evenly spaced point, so
		// the image sits around that point.
		panel.Add(m_images.CreateToggle(775), EvenSpace(0, 4, left, right) - 13, top_dist - 14);
		panel.Add(m_images.CreateToggle(777), EvenSpace(1, 4, left, right) - 13, top_dist - 14);
		panel.Add(m_images.CreateToggle(776), EvenSpace(2, 4, left, right) - 13, top_dist - 14);
		panel.Add(m_images.CreateToggle(778), EvenSpace(3, 4, left, right) - 13, top_dist - 14);

		// Each label is registered under the same param as the footswitch above it, so the label
		// also follows that param.
		AddControl(775, new L6ControlAdapter(CreateAALabel(panel, EvenSpace(0, 4, left, right) - 30, top_dist + 14, 60, 20, "Distortion", color_sub, null)));
		AddControl(777, new L6ControlAdapter(CreateAALabel(panel, EvenSpace(1, 4, left, right) - 30, top_dist + 14, 60, 20, "EQ", color_sub, null)));
		AddControl(776, new L6ControlAdapter(CreateAALabel(panel, EvenSpace(2, 4, left, right) - 30, top_dist + 14, 60, 20, "Drive", color_sub, null)));
		AddControl(778, new L6ControlAdapter(CreateAALabel(panel, EvenSpace(3, 4, left, right) - 30, top_dist + 14, 60, 20, "Bright", color_sub, null)));

		CreateAALabel(panel, 248, 249, 20, 20, "CAB");
		AddMouseoverDescription(CreateCombo(16842752, panel, 274, 252, 135, 16));

		int right_x = 485;
		CreateBigKnob(131072, panel, right_x, top);
		CreateBigKnob(197376, panel, right_x += 91, top);
		CreateBigKnob(197379, panel, right_x += 91, top);
		CreateAALabel(panel, 24 + 576, top + 33, 46, 20, "GATE");


		// gate overlay
		m_background.AddOverlayRect(50528256, 531, 179, 183, 94);

		// delay
		left = 270;
		right = 384;
		CreateBigKnobWide(327680, panel, EvenSpace(0, 3, left, right), top2);
		CreateBigKnob(327681, panel, EvenSpace(1, 3, left, right), top2);
		CreateBigKnob(328193, panel, EvenSpace(2, 3, left, right), top2);
		CreateAALabel(panel, 276 + 23, 72 + 276, 60, 20, "DELAY");
		// 241 x, 276 y, 173w, 94h
		m_background.AddOverlayRect(50659328, 241, 276, 173, 94);

		// fx
		left = 50;
		right = 160 + 50;
		CreateFXKnob(262144, panel, EvenSpace(0, 4, left, right), top2, null, color_sub);
		CreateFXKnob(262145, panel, EvenSpace(1, 4, left, right), top2, null, color_sub);
		CreateFXKnob(262146, panel, EvenSpace(2, 4, left, right), top2, null, color_sub);
		CreateFXKnob(262147, panel, EvenSpace(3, 4, left, right), top2, null, color_sub);
		CreateAALabel(panel, 48, 346, 30, 20, "FX", color_sub, null);
		AddMouseoverDescription(CreateCombo(17039360, panel, 78, 349, 135, 16));

		// 25 x, 276 y, 211w, 94h
		m_background.AddOverlayRect(50593792, 25, 276, 211, 94);

		// reverb
		left = 453;
		right = 222 + 453;
		CreateBigKnob(393216, panel, EvenSpace(0, 5, left, right), top2);
		CreateBigKnob(393220, panel, EvenSpace(1, 5, left, right), top2);
		CreateBigKnob(393219, panel, EvenSpace(2, 5, left, right), top2);
		CreateBigKnob(393218, panel, EvenSpace(3, 5, left, right), top2);
		CreateBigKnob(393730, panel, EvenSpace(4, 5, left, right), top2);
		CreateAALabel(panel, 474, 347, 35, 20, "REVERB");
		AddMouseoverDescription(CreateCombo(17170432, panel, 514, 349, 135, 16));

		// 419 x, 276 y, 295w, 94h
		m_background.AddOverlayRect(50724864, 419, 276, 295, 94);

		int low_knob_y = 465;
		CreateBigKnob(459523, panel, 465, low_knob_y, null, Color.white);
		CreateBigKnob(459522, panel, 465 + 57, low_knob_y, null, Color.white);
		CreateBigKnob(525060, panel, 465 + 173, low_knob_y, null, Color.white);


		// submit button
		L6ActionButton button = new L6ActionButton(m_base_images.m_submit_button[0], m_base_images.m_submit_button[1], GetActionThread(), kSUBMIT);
		panel.Add(button, 272, 12);
		AddMouseoverDescription(button, "Click to submit the current tone to CustomTone.com");

		// connect status icon
		m_device_status_icon = new L6DeviceStatusLabel(1);
		// Placed relative to the panel size, which the background image has already set.
		panel.Add(m_device_status_icon, panel.getWidth() - 35, panel.getHeight() - 33);
		AddMouseoverDescription(m_device_status_icon, "Shows the status of the connected device");

		// status bar
		JLabel status_bar = new JLabel();
		panel.Add(status_bar, 17, 577 - 20, 545 + 17, 16);
		status_bar.setFont(L6GUIUtils.GetDefaultFont());
		SetStatusBarComponent(status_bar);

		// stuff for handling editor frame
		pack();
		setLocationRelativeTo(null);
		setResizable(false);
		return true;
	}

	public void OnMetaDataModified(L6MetaPanelBase meta_panel, L6MetaPanelBase.MetaControl meta_control)
	{
		// Copies the meta fields into the current patch before the handler is told, so listeners
		// see the updated patch.
		meta_panel.UpdatePatchFromMeta(GetCurrentPatch());
		NotifyHandlerOfMetaDataChange();
	}

	//-------------------------------------------------
	// custom layout code here
	//-------------------------------------------------
	protected int EvenSpace(int pos, int num, int start, int end)
	{
		// Returns the pos-th of num evenly spaced points from start to end, truncated toward zero;
		// num must be at least 2, or the step divides by zero.
		return (int)((float)(end - start) / (float)(num - 1) * (float)pos + start);
	}

	// BIG KNOBS																																	
	protected L6Knob CreateBigKnobWide(int param_num, L6Panel panel, int x, int y)
	{
		// The width sets only the value label's width; the knob itself always uses the 32x32
		// image.
		return CreateBigKnob(param_num, panel, x, y, 60, null, null);
	}

	protected L6Knob CreateBigKnob(int param_num, L6Panel panel, int x, int y, String static_label, Color static_label_color)
	{
		return CreateBigKnob(param_num, panel, x, y, 40, static_label, static_label_color);
	}

	protected L6Knob CreateBigKnob(int param_num, L6Panel panel, int x, int y)
	{
		return CreateBigKnob(param_num, panel, x, y, 40, null, null);
	}

	protected L6Knob CreateFXKnob(int param_num, L6Panel panel, int x, int y, String static_label, Color static_label_color)
	{
		return CreateBigKnob(param_num, panel, x, y, 52, static_label, static_label_color);
	}


	/**
	 * Builds a knob centered on (x, y), a name label 50 pixels wide just below it, and a value
	 * label w pixels wide just above it. A null static_label lets the knob fill the name label
	 * itself; otherwise the given text is fixed.
	 */
	protected L6Knob CreateBigKnob(int param_num, L6Panel panel, int x, int y, int w, String static_label, Color static_label_color)
	{
		int static_label_width = 50;
		int static_label_height = 20;

		// create knob with static text options
		L6Knob knob = CreateKnob(param_num, panel, x, y, m_base_images.m_black_32x32_knob);

		// set the location to be correct from the center of the knob
		knob.SetCenterLocation(x, y);

		L6SimpleLabel static_label_control = new L6SimpleLabel(true);
		static_label_control.SetTextAlign(SwingConstants.CENTER);
		static_label_control.setFont(m_images.name_label_font);
		if (static_label_color != null)
			static_label_control.setForeground(static_label_color);

		if (static_label == null)
			knob.SetNameLabel(static_label_control, true);
		else
		{
			static_label_control.SetText(static_label);
		}

		// Overlaps the knob's bottom edge by 5 pixels so the name sits close under the knob.
		int static_label_y = knob.getY() + knob.getHeight() - 5;
		panel.Add(static_label_control, x - static_label_width / 2, static_label_y, static_label_width, static_label_height);


		// create param label
		L6ParamLabel param_label = CreateParamLabel(param_num, panel, x - w / 2, knob.getY() - 15, w, 16);
		param_label.SetTextAlign(SwingConstants.CENTER);
		if (static_label_color != null)
			param_label.setForeground(static_label_color);

		// custom mouse over
		AddMouseoverDescription(knob);
		AddMouseoverDescription(param_label);
		return knob;
	}


	/**
	 * Frames are clamped to between 2 and 4. With 4 frames, frames 0 and 1 are on-up and on-down
	 * and frames 2 and 3 are off-up and off-down. With 3 frames, frame 1 serves both off-down and
	 * on-up. With 2 frames, frame 0 is off and frame 1 is on. If the image array is null, null is
	 * returned and no param is bound.
	 */
	private L6ToggleButton CreateBlockToggle(int param_num, String resource, int max_frames)
	{
		if (max_frames < 2)
			max_frames = 2;

		if (max_frames > 4)
			max_frames = 4;

		L6Image images[] = m_images.LoadImgArray(resource, 1, max_frames);
		L6ToggleButton toggle = null;

		L6Image on_up;
		L6Image on_down;
		L6Image off_up;
		L6Image off_down;

		off_up = off_down = on_up = on_down = null;

		if (images != null)
		{
			if (max_frames == 4)
			{
				on_up = images[0];
				on_down = images[1];
				off_down = images[3];
				off_up = images[2];

				toggle = new L6ToggleButton(on_up, on_down, off_down, off_up);
			}
			else
			{
				if (max_frames == 3)
				{
					off_up = images[0];
					off_down = on_up = images[1];
					on_down = images[2];

					toggle = new L6ToggleButton(off_up, off_down, on_down, on_up);
				}
				else
				{
					off_down = off_up = images[0];
					on_down = on_up = images[1];

					toggle = new L6ToggleButton(off_up, on_up, on_down);
				}
			}

			if (param_num != -1)
				GetParamRouter().AddControl(param_num, toggle);
		}

		return toggle;
	}

	private L6ToggleButton CreateBlockPrePost(int param_num, L6Image images[])
	{
		L6ToggleButton toggle;

		// image to the left
		if (images != null)
		{
			// The second image slot is left null, so this toggle has no separate pressed frame.
			toggle = new L6ToggleButton(images[0], null, images[1]);
		}
		else
		{
			toggle = new L6ToggleButton(null, null, null);
		}

		// Set to instant so that a click changes the value at once.
		toggle.SetInstant(true);

		if (param_num != -1)
			GetParamRouter().AddControl(param_num, toggle);

		AddMouseoverDescription(toggle);
		return toggle;
	}

	//------------------------------------
	// L6ActionListener
	//-------------------------------------
	public void OnAction(ActionEvent e)
	{
		// Uses a reference comparison with the constant that was given to the submit button.
		if (e.getActionCommand() == kSUBMIT)
		{
			NotifyHandlerOfSubmit();
			return;
		}
	}

	//------------------------------------
	// L6GUIPatchHandler methods
	// as needed
	//-------------------------------------	
	protected void OnBeginLoadingPatch()
	{}

	protected void OnEndLoadingPatch()
	{}

	//-------------------------------------------
	// L6POD2PatchManager.Handler methods
	//-------------------------------------------
	public void OnTapTempo()
	{
		// Waits 100 ms before pulling the device's edit buffer back into the editor.
		L6StaticUtils.Sleep(100);
		MergeEditBuffer(true);
	}

	public void OnTuner()
	{
	}

	// NOTE: this is the equivalent of param message, but in L6 values, which means from 0 to 126
	public void OnTweak(byte value)
	{
		// if the selected fx model takes the tweak value, route it to the fourth fx knob
		if (GetParam(17039360) == 33751042)
		{
			// A tweak on this fx model turns the fx block on first, with the final argument false,
			// and then refreshes the overlays.
			if (GetBooleanParam(50593792) == false)
			{

				SetBooleanParam(50593792, true, false);
				UpdateEnableOverlay();
			}

			// Maps the device range 0 to 126 onto 0.0 to 1.0, for example 63 becomes 0.5, and
			// passes the float's raw bits as the int value.
			float param_value = value / 126.0f;
			HandleParamChange(262147, Float.floatToIntBits(param_value), true, true, true, false);
		}
		else MergeEditBuffer(true);
	}

	protected void OnUpdateAll()
	{
		// refresh overlays and fx enable state
		UpdateEnableOverlay();

		// update patch PRE/POST
		UpdateBlockToggles();

		// meta panel
		m_meta.UpdateMetaFromPatch(GetCurrentPatch());
	}

	// param change notification
	protected void OnParamChange(int param_num, int value, boolean notify_handler_or_merge)
	{
		// keep the fx block on for models that are always on
		switch (param_num)
		{
			// The fx enable value is overridden before the base class stores it, so an always-on
			// fx model can never be saved as off.
			case 50593792:
				{
					if (L6POD2ParamMap.IsFXModelAlwaysOn(GetParam(17039360)))
						value = 1;
				}
				break;
			default:
				break;
		}

		super.OnParamChange(param_num, value, notify_handler_or_merge);

		int merge_eb_delay = -1;
		switch (param_num)
		{
			// Changing either of these delay knobs turns the delay block on if it is off.
			case 327681:
			case 328193:
				{
					if (!GetBooleanParam(50659328))
					{
						SetBooleanParam(50659328, true, false);
						UpdateEnableOverlay();
					}
				}
				break;

			case 393730:
				{
					if (!GetBooleanParam(50724864))
					{
						SetBooleanParam(50724864, true, false);
						UpdateEnableOverlay();
					}
				}
				break;

			// A new amp model refreshes every control; when the change came without notify or
			// merge, the edit buffer is merged after 200 ms.
			case 16777216:
				{
					UpdateAllControls();
					if (!notify_handler_or_merge) merge_eb_delay = 200;
				}
				break;

			case 17039360:
				{
					// Choosing an fx model through the editor also turns the fx block on.
					if (notify_handler_or_merge)
						SetBooleanParam(50593792, true, false);

					switch (value)
					{
						case 33751042:
							{
								// Selecting this model turns delay off; the last argument is true
								// only when the change came without notify or merge.
								SetBooleanParam(50659328, false, notify_handler_or_merge == false);
							}
							break;
						default:
							break;
					}

					UpdateAllControls();
					if (!notify_handler_or_merge)
						merge_eb_delay = 200;
				}
				break;

			case 34078720:
				{
					// update FX PRE/POST
					UpdateBlockToggles();
				}
				break;

			case 50528256:
			case 50593792:
			case 50724864:
				{
					UpdateEnableOverlay();
				}
				break;

			case 50659328:
				{
					// Only turning delay on matters; turning it off leaves the fx model alone.
					if (value != 0)
						switch (GetParam(17039360))
						{
							case 33751042:
								// Turning delay on while the fx model is 33751042 moves the fx
								// param to none (Integer.MAX_VALUE, the fx list's first entry);
								// the delay and that model are exclusive, as in case 17039360.
								SetParam(17039360, Integer.MAX_VALUE, !notify_handler_or_merge);
								break;
							default:
								break;
						}

					UpdateEnableOverlay();
				}
				break;

			default:
				break;
		}

		// Only the amp and fx model cases set a delay, and the merge happens only when a device is
		// connected; the sleep blocks the calling thread.
		if (merge_eb_delay != -1 && GetDevice().IsConnected(false))
		{
			L6StaticUtils.Sleep(merge_eb_delay);
			MergeEditBuffer(notify_handler_or_merge);
		}
	}

	// patch connection
	protected boolean OnSetCurrentPatch(L6Patch patch, int total, int flags)
	{
		return true;
	}

	protected void OnPatchSwitched(int current, int prev)
	{}

	// editor specific methods
	protected boolean IsSyncClearedByParamChange(int param_num, int value, boolean notify_handler_or_merge)
	{
		return true;
	}

	protected void OnEditModeChanged(int edit_mode)
	{}

	protected void OnBusyStatusChanged(boolean busy)
	{}

	protected void OnConnectionStatusChanged(boolean connected)
	{
		m_device_status_icon.UpdateDeviceStatus(GetDevice());
	}

	//---------------------------------
	// Editor specific methods
	//----------------------------------
	// IL6PreferenceListener
	public void OnPreferenceChanged(L6PreferenceManager prefs, String preference)
	{}

	public void OnPreferencesLoaded(L6PreferenceManager prefs)
	{
	}

	/**
	 * Disables the fx toggle and forces its value to 1 when the model is always on, then re-lays
	 * out the block row because the fx block's visibility depends on the same flag.
	 */
	private void UpdateCanEnableFX()
	{
		m_fx_force_on = L6POD2ParamMap.IsFXModelAlwaysOn(GetParam(17039360));

		m_toggle_fx.setEnabled(!m_fx_force_on);

		if (m_fx_force_on)
			m_toggle_fx.GetCore().SetValueBits(1, false);

		UpdateBlockToggles();
	}

	/**
	 * Rebuilds the block row in signal order: gate, volume before the amp when the pre/post param
	 * is false, the amp, volume after the amp when it is true, then fx if shown, delay and reverb.
	 * toggle_array holds the pre/post arrow at the same index as the volume block. Components then
	 * get evenly spaced x positions over 655 pixels starting at 23; for example 6 blocks give a
	 * step of 131, at x 23, 154, 285 and so on.
	 */
	private void UpdateBlockToggles()
	{
		// get position
		int num = 12;
		L6ToggleButton toggle_array[] = new L6ToggleButton[num];
		Component comp_array[] = new Component[num];

		// the fx block is hidden while its model forces it on
		boolean show_fx = !m_fx_force_on;

		// The volume and amp blocks are always drawn as on, because they have no real on/off
		// param.
		m_toggle_vol.GetCore().SetBooleanValue(true, true);
		m_toggle_vol.setVisible(true);

		m_toggle_amp.GetCore().SetBooleanValue(true, true);
		m_toggle_amp.setVisible(true);

		m_toggle_fx.setVisible(show_fx);

		// toggles
		int i = 0;
		boolean is_post = GetBooleanParam(34078720);
		comp_array[i++] = m_toggle_gate;

		if (is_post == false)
		{
			comp_array[i++] = m_toggle_vol;
			toggle_array[i - 1] = m_prepost_vol;
		}

		if (m_toggle_wah != null)
		{
			comp_array[i++] = m_toggle_wah;
		}

		comp_array[i++] = m_toggle_amp;

		if (is_post == true)
		{
			comp_array[i++] = m_toggle_vol;
			toggle_array[i - 1] = m_prepost_vol;
		}

		if (show_fx)
			comp_array[i++] = m_toggle_fx;

		comp_array[i++] = m_toggle_delay;
		comp_array[i++] = m_toggle_verb;

		int left = 23;
		int width = 655;
		int num_inc = i - 1;
		float pos = left;
		float space = (float)width / (float)num_inc;

		// spread the blocks evenly, centered on 34 pixel wide slots
		for (int k = 0; k < i; k++)
			if (comp_array[k] != null)
			{
				// Shifts a component that is wider or narrower than 34 pixels so it stays centered
				// on its slot.
				int move = (comp_array[k].getWidth() - 34) / 2;

				comp_array[k].setLocation((int) pos - move, comp_array[k].getY());

				if (toggle_array[k] != null)
				{
					move = (-34 + comp_array[k].getWidth()) / 2;

					if (move < 0)
						move = 0;

					// The arrow goes 6 pixels left of the slot when its value is true and 32
					// pixels right of it when false, at a fixed y of 150.
					if (toggle_array[k].GetCore().GetBooleanValue())
						toggle_array[k].setLocation((int) pos - 6 - move, 150);
					else
						toggle_array[k].setLocation((int) pos + 32 + move, 150);
				}

				// Advances only for non-null entries; every filled index up to i is non-null, so
				// the spacing matches num_inc.
				pos += space;
			}
	}

	private void UpdateEnableOverlay()
	{
		// Order matters: UpdateOverlay reads m_fx_force_on, which this call refreshes.
		UpdateCanEnableFX();
		m_background.UpdateOverlay();
	}

	private void OnOverlayToggled(int param_id)
	{
		// The flag is the opposite of the param's current boolean value; for the fx param it is
		// forced to true while the model keeps fx on, so a double-click cannot turn it off.
		boolean flag = GetBooleanParam(param_id) == false;

		if (param_id == 50593792)
		{
			if (L6POD2ParamMap.IsFXModelAlwaysOn(GetParam(17039360)))
				flag = true;
		}

		SetBooleanParam(param_id, flag, true);
		UpdateEnableOverlay();

		// Updates the dirty status because this change comes from the user on the panel rather
		// than through a control.
		UpdateDirtyStatus();
	}

	private class Images extends L6Editor.ImageLoader
	{
		public Font name_label_font = new Font("Verdana", Font.BOLD, 8);
		public L6Image toggle_button[] = null;

		public Images(Class res_handler, String res_root)
		{
			super(res_handler, res_root);
		}

		// images
		protected void OnInitImages()
		{
			// Must run before CreateToggle, which builds every footswitch from these two frames.
			toggle_button = this.LoadImgArray("footswitch.png", 1, 2);
		}

		public L6ToggleButton CreateToggle(int param_num)
		{
			L6ToggleButton toggle = new L6ToggleButton(toggle_button, 3);
			// Binds the footswitch to its param on the outer editor and gives it a mouseover
			// description.
			L6POD2Editor.this.AddControl(param_num, toggle);
			L6POD2Editor.this.AddMouseoverDescription(toggle);

			return toggle;
		}
	}

	// draw rectangle
	private class OverlayPanel extends L6Panel implements MouseListener
	{
		/**
		 * SRC_ATOP only paints where the panel has already drawn, so the black fill darkens the
		 * background without covering empty areas.
		 */
		private Composite m_overlay_composite = AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, OPT_OVERLAY_ALPHA);
		private Vector m_overlayrect_list = new Vector();

		// internal class
		public class OverlayRect extends Rectangle
		{
			/**
			 * BOOLEAN rectangles show while the param is false; NONZERO_INT rectangles show while
			 * the int param is 0.
			 */
			final static public int BOOLEAN = 0;
			final static public int NONZERO_INT = 1;

			public int m_paramID = -1;
			public boolean m_show = false;
			public int m_check_type = BOOLEAN;
			/**
			 * Rectangles with this set to false stay painted but ignore double-clicks.
			 */
			public boolean m_can_toggle = true;


			public OverlayRect(int param_id, int x, int y, int w, int h)
			{
				super(x, y, w, h);
				m_paramID = param_id;
			}
		}

		public OverlayPanel()
		{
			addMouseListener(this);
		}

		public OverlayRect AddOverlayRect(int param_id, int x, int y, int w, int h)
		{
			OverlayRect rect = new OverlayRect(param_id, x, y, w, h);
			m_overlayrect_list.add(rect);
			return rect;
		}

		/**
		 * Recomputes each rectangle's visibility from the current params and then repaints; the fx
		 * rectangle stays hidden while m_fx_force_on is set, because that block cannot be turned
		 * off.
		 */
		public void UpdateOverlay()
		{
			int num_rects = m_overlayrect_list.size();
			for (int i = 0; i < num_rects; i++)
			{
				OverlayRect rect = (OverlayRect)m_overlayrect_list.get(i);

				switch (rect.m_check_type)
				{
					default:
					case OverlayRect.BOOLEAN:
						{
							rect.m_show = GetBooleanParam(rect.m_paramID) == false;
							if (rect.m_paramID == 50593792)
							{
								// can we turn on the effects?
								if (m_fx_force_on)
									rect.m_show = false;
							}
						}
						break;

					case OverlayRect.NONZERO_INT:
						rect.m_show = GetIntParam(rect.m_paramID) == 0;
						break;
				}
			}

			repaint();
		}

		public void paint(Graphics g)
		{
			// Child components are painted first, so the overlay is drawn on top of the controls
			// inside each rectangle.
			super.paint(g);
			Graphics2D g2d = (Graphics2D)g;
			Composite old_composite = g2d.getComposite();
			g2d.setComposite(m_overlay_composite);

			g2d.setColor(Color.black);

			int num_rects = m_overlayrect_list.size();
			for (int i = 0; i < num_rects; i++)
			{
				OverlayRect rect = (OverlayRect)m_overlayrect_list.get(i);
				if (rect.m_show)
					FillRect(g2d, rect);
			}

			// Restores the previous composite so that later painting with this Graphics is opaque
			// again.
			g2d.setComposite(old_composite);
		}

		private void FillRect(Graphics2D g, Rectangle r)
		{
			g.fillRect(r.x, r.y, r.width, r.height);
		}

		public void mouseClicked(MouseEvent e)
		{
			// Acts on even click counts only, such as a double-click, so a single click never
			// toggles a block.
			if ((e.getClickCount() % 2) == 0)
			{
				int x = e.getX();
				int y = e.getY();

				// Clicks reported by child components are shifted by the child's position to get
				// panel coordinates; this assumes the child sits directly on the panel.
				if (e.getSource() != GetPanel())
				{
					Component comp = (Component)e.getSource();

					x += comp.getX();
					y += comp.getY();
				}

				// toggle selected
				int toggle_param_id = -1;
				int num_rects = m_overlayrect_list.size();
				// Rectangles are checked in the order they were added, and the first one
				// containing the point wins.
				for (int i = 0; i < num_rects; i++)
				{
					OverlayRect rect = (OverlayRect)m_overlayrect_list.get(i);

					// contains condition
					if (rect.m_can_toggle && rect.contains(x, y))
					{
						toggle_param_id = rect.m_paramID;
						break;
					}
				}

				if (toggle_param_id != -1)
					OnOverlayToggled(toggle_param_id);		// toggle param
			}
		}

		// not needed
		public void mouseEntered(MouseEvent e)
		{ }

		public void mouseExited(MouseEvent e)
		{ }

		public void mousePressed(MouseEvent e)
		{ }

		public void mouseReleased(MouseEvent e)
		{ }
	}
}
