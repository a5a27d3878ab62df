/*
 * Builds the amp editor page. Each of the two amp channels gets an on/off toggle with a jewel
 * light, six knobs, two pan sliders with labels, and amp and cabinet model combos. Channel and
 * global AIR combos share one spot. Every control is bound to a numeric parameter index through
 * the editor, so values live in the editor and the widgets show and write them. OnInit must run
 * before UpdateAirMode or ShowModelPopup, which use the combos it creates. The nested DualMode
 * helper moves matching knobs of both amps at once from a snapshot taken when its cover opens.
 */
package modules.vetta.editor;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ImageLabel;
import cmn.l6java.gui.components.L6SimpleLabel;
import cmn.l6java.gui.editorcontrols.IL6Control;
import cmn.l6java.gui.editorcontrols.IL6ControlChangeListener;
import cmn.l6java.gui.editorcontrols.L6ComboBox;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.editorcontrols.L6ParamLabel;
import cmn.l6java.gui.editorcontrols.L6Slider;
import cmn.l6java.gui.editorcontrols.L6ToggleButton;
import cmn.l6java.patch.L6ParamDefinition;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import quasania.editor.L6EditorControlFactory;

public class L6VettaAmpPanel extends L6VettaEditor.VettaPanel
{

	private L6ComboBox m_amp1_model_combo=null;
	private L6ComboBox m_amp2_model_combo=null;
	private L6ComboBox m_cab1_model_combo=null;
	private L6ComboBox m_cab2_model_combo=null;
	private L6ComboBox m_chan_air_model=null;	
	private L6ComboBox m_global_air_model=null;	

	private L6ImageLabel m_dualmode_switch=null;
	private L6ImageLabel m_dualmode_panel=null;
	private L6Image[] m_img_dualmode_switch=null;
	private L6Image[] m_img_dualmode_panel=null;

	/**
	 * Dual-control state; it may be null, which ResetDualControl checks before closing it.
	 */
	private DualMode m_dualmode=null;
	/**
	 * Picks the DoDualControl algorithm. The default 0 selects DUAL_MODETYPE1; a value matching no
	 * constant leaves the saved values unchanged except for clamping.
	 */
	private int m_dual_modetype=0;
	
	// Dual control modes.
	
	final static private int DUAL_MODETYPE1=0;
	final static private int DUAL_MODETYPE2=1;
	final static private int DUAL_MODETYPE3=2;
	
	// Pan control style.
	
	private Color m_pan_label_color=Color.orange;
	private Font m_pan_label_font=null;
	
	// Amp knob style.
		
	private Color m_ampknoblabel_color=Color.white;
	private Font m_ampknoblabel_namefont=null;
	private Font m_ampknoblabel_valuefont=null;

	// dual control style.
	
	private Color m_dualcontrol_namecolor=Color.white;
	private Font m_dualcontrol_namefont=null;
	
	
	public L6VettaAmpPanel(L6VettaEditor editor)
	{
		super(editor);
	}
	
	@Override
	public boolean OnInit(L6EditorControlFactory factory, L6ProgressSignal signal)
	{
	// Background
		SetBackground( m_images.LoadImg("amp/background-amps.png"), true, true);

	// Define styles.
		
		m_pan_label_font=new Font("Verdana",Font.BOLD,8);
		// Amp knob names and dual-control names reuse the bold 8-point pan font, so all fonts must
		// be set here before the Create helpers read them.
		m_ampknoblabel_namefont=m_pan_label_font;
		m_ampknoblabel_valuefont=new Font("Verdana",Font.PLAIN,9);
		m_dualcontrol_namefont=m_pan_label_font;
		
    // Load resources
		
		int i;
		L6Image img_slider_pan=m_images.LoadImg("amp/fader-pan.png");
		L6Image[] img_toggle=m_images.LoadImgArray("amp/toggle-onoff.png",1,3);
		L6Image[] img_ampknob=m_images.LoadImgArray("amp/amp_knob.png",4,12);
		m_images.LoadImgArray("amp/dualmode_knob.png",4,12);
		// Repaint indexes the switch strip with 0, 1 or 2 and the cover strip only with 0 or 1.
		m_img_dualmode_switch=m_images.LoadImgArray("amp/toggle-dualmode.png",1,3);
		m_img_dualmode_panel=m_images.LoadImgArray("amp/cover-dualmode.png",1,2);

	// Amp on/off toggles
		
		L6ToggleButton amp_toggle1=new L6ToggleButton(img_toggle, 1);
		L6ToggleButton amp_toggle2=new L6ToggleButton(img_toggle, 1);
		AddWithMouseover(amp_toggle1,33,74);
		AddWithMouseover(amp_toggle2,33,183);

	// Jewels
		
		AddWithMouseover(m_images.CreateJewelLight(65536),23,11);
		AddWithMouseover(m_images.CreateJewelLight(131072),23,120);
		
	// Master on/off logic.
		
		m_editor.AddControl(65536, amp_toggle1);
		m_editor.AddControl(131072, amp_toggle2);

	// Pan sliders.
		
		CreatePanSlider(this, 65544, 656, 48, img_slider_pan);
		CreatePanSlider(this, 65545, 656, 95, img_slider_pan);
		CreatePanSlider(this, 131080, 656, 157, img_slider_pan);
		CreatePanSlider(this, 131081, 656, 204, img_slider_pan);

		CreatePanLabel(this, 65544, 658,28);
		CreatePanLabel(this, 65545, 658, 75);
		CreatePanLabel(this, 131080, 658, 137);
		CreatePanLabel(this, 131081, 658, 184);

	// Amp knobs
		
		int knobs_left=290, knobs_right=578, knobs_y=62;
		i=0;
		
		// EvenSpace spreads six knob centres across 290..578 in steps of 57.6. After truncation
		// they land at 290, 347, 405, 462, 520 and 578; the second amp's row reuses them 109
		// pixels lower.
		CreateAmpKnob(factory, this, 65538, EvenSpace(knobs_left, knobs_right, 6, i++), knobs_y, img_ampknob);
		CreateAmpKnob(factory, this, 65539, EvenSpace(knobs_left, knobs_right, 6, i++), knobs_y, img_ampknob);
		CreateAmpKnob(factory, this, 65540, EvenSpace(knobs_left, knobs_right, 6, i++), knobs_y, img_ampknob);
		CreateAmpKnob(factory, this, 65541, EvenSpace(knobs_left, knobs_right, 6, i++), knobs_y, img_ampknob);
		CreateAmpKnob(factory, this, 65542, EvenSpace(knobs_left, knobs_right, 6, i++), knobs_y, img_ampknob);
		CreateAmpKnob(factory, this, 65543, EvenSpace(knobs_left, knobs_right, 6, i++), knobs_y, img_ampknob);

		i=0;
		knobs_y+=109;
		CreateAmpKnob(factory, this, 131074, EvenSpace(knobs_left, knobs_right, 6, i++), knobs_y, img_ampknob);
		CreateAmpKnob(factory, this, 131075, EvenSpace(knobs_left, knobs_right, 6, i++), knobs_y, img_ampknob);
		CreateAmpKnob(factory, this, 131076, EvenSpace(knobs_left, knobs_right, 6, i++), knobs_y, img_ampknob);
		CreateAmpKnob(factory, this, 131077, EvenSpace(knobs_left, knobs_right, 6, i++), knobs_y, img_ampknob);
		CreateAmpKnob(factory, this, 131078, EvenSpace(knobs_left, knobs_right, 6, i++), knobs_y, img_ampknob);
		CreateAmpKnob(factory, this, 131079, EvenSpace(knobs_left, knobs_right, 6, i++), knobs_y, img_ampknob);

	//AmpModel1
		
		m_amp1_model_combo= factory.CreateCombo(65537, this, 79, 36,137,15);
		m_editor.AddMouseoverDescription(m_amp1_model_combo);
		m_amp1_model_combo.SetMaxHeight(250);
		
	//CabModel1
		
		m_cab1_model_combo= factory.CreateCombo(196608, this, 79, 82, 137, 15);
		m_editor.AddMouseoverDescription(m_cab1_model_combo);
		m_cab1_model_combo.SetMaxHeight(250);
		
	//AmpModel2
		
		m_amp2_model_combo= factory.CreateCombo(131073, this, 79, 145,137,15);
		m_editor.AddMouseoverDescription(m_amp2_model_combo);
		m_amp2_model_combo.SetMaxHeight(250);
		
	//CabModel2
		
		m_cab2_model_combo= factory.CreateCombo(262144, this, 79, 191, 137, 15);
		m_editor.AddMouseoverDescription(m_cab2_model_combo);
		m_cab2_model_combo.SetMaxHeight(250);
		
	//ChanAir
		
		m_chan_air_model= factory.CreateCombo(1703936, this, 79, 238, 137, 15);
		m_editor.AddMouseoverDescription(m_chan_air_model);
		
	//GlobalAir
		
		m_global_air_model= factory.CreateCombo(1, this, 79, 238, 137, 15);
		m_editor.AddMouseoverDescription(m_global_air_model);
		
	//Global AIR mode label
		
		L6ParamLabel global_air= factory.CreateParamLabel(0, this, 225, 238, 64, 15);
		global_air.setForeground(Color.white);
		global_air.SetEditable(false);
		m_editor.AddMouseoverDescription( (IL6Control) global_air, "AIR Mode");
		
		 return true;
	}

	public void UpdateAirMode()
	{
		// True shows the global combo and false the channel combo; the combos must already exist
		// from OnInit.
		boolean bOldState= m_editor.GetBooleanParam(0);
		m_chan_air_model.setVisible( !bOldState );
		m_global_air_model.setVisible(bOldState);
	}
	
	public void ResetDualControl()
	{
		// Closing goes through SetOpen so the dual knobs are zeroed; an already closed or absent
		// helper is left alone.
		if(m_dualmode!=null && m_dualmode.m_open)
			m_dualmode.SetOpen(false);
	}
	
	/**
	 * Channel 0 selects the first amp or cabinet combo and any other value the second; bCabinet
	 * picks cabinet over amp model.
	 */
	public void ShowModelPopup(int iChannel, boolean bCabinet, Component parent, int x, int y)
	{
		L6ComboBox picked=null;
		
		if(bCabinet)
		{
			if(iChannel==0)	picked=m_cab1_model_combo;
			else picked=m_cab2_model_combo;
		}else{
			if(iChannel==0)	picked=m_amp1_model_combo;
			else picked=m_amp2_model_combo;				
		}

		if(picked!=null)
			picked.ShowPopup(parent, x, y);
	}
	
	// Helpers.

	private class DualMode implements MouseListener,IL6ControlChangeListener
	{
		/**
		 * Set on mouse press and consumed on release, where it toggles m_open; while true it
		 * overrides the switch frame.
		 */
		private boolean m_pressed=false;
		/**
		 * When true the cover is hidden and dual knob changes are applied to both amps relative to
		 * the saved snapshot.
		 */
		private boolean m_open=false;
		private boolean m_alternate_dual_mode=true;
		
		/**
		 * Snapshot of both amps' six knob values, taken when the cover opens. Each dual knob
		 * change is computed from this snapshot, not from current values, so a rate of 0 in any
		 * mode gives the snapshot back.
		 */
		private float m_saved_amp1_drive=0;
		private float m_saved_amp1_bass=0;
		private float m_saved_amp1_mid=0;
		private float m_saved_amp1_treble=0;
		private float m_saved_amp1_presence=0;
		private float m_saved_amp1_volume=0;

		private float m_saved_amp2_drive=0;
		private float m_saved_amp2_bass=0;
		private float m_saved_amp2_mid=0;
		private float m_saved_amp2_treble=0;
		private float m_saved_amp2_presence=0;
		private float m_saved_amp2_volume=0;
		
	// Dual control knobs
		
		public L6Knob m_controlknob_drive=null;
		public L6Knob m_controlknob_bass=null;
		public L6Knob m_controlknob_mid=null;
		public L6Knob m_controlknob_treble=null;
		public L6Knob m_controlknob_presence=null;
		public L6Knob m_controlknob_volume=null;
		
		public DualMode()
		{
		}

		public void Repaint()
		{
			// Frame 0 means closed, 2 open, and 1 (pressed) overrides both. The cover strip has
			// frames only for 0 and 1, so an open state gives it no image and hides it.
			int idx=0;
			if(m_open) idx=2;
			if(m_pressed) idx=1;
			
			L6Image switch_img=null;	
			L6Image dualmode_img=null;
			
			if(m_img_dualmode_switch!=null) switch_img=m_img_dualmode_switch[idx];			
			if(m_img_dualmode_panel!=null && idx < 2) dualmode_img=m_img_dualmode_panel[idx];
			
			m_dualmode_panel.SetImage(dualmode_img);
			m_dualmode_panel.setVisible(dualmode_img!=null);
		
			m_dualmode_switch.SetImage(switch_img);
		}

		public void SetOpen(boolean axOpen)
		{
			// Only a real state change acts. Opening snapshots the amp knobs, and closing zeroes
			// the dual knobs while m_open is still true.
			if(axOpen && !m_open)
			{
			//Turning on.
				SaveCurrentAmpKnobs();
			}else if(!axOpen && m_open){
				//Turning off.
				ResetControlKnobs();
			}
			
			m_open=axOpen;
			Repaint();
		}
		
		public void ResetControlKnobs()
		{
			m_controlknob_drive.GetCore().SetFloatValue(0.0f, true);
			m_controlknob_bass.GetCore().SetFloatValue(0.0f, true);
			m_controlknob_mid.GetCore().SetFloatValue(0.0f, true);
			m_controlknob_treble.GetCore().SetFloatValue(0.0f, true);
			m_controlknob_presence.GetCore().SetFloatValue(0.0f, true);
			m_controlknob_volume.GetCore().SetFloatValue(0.0f, true);
		}

		public void InitControlKnobs()
		{
			// Dual knobs run from -1 to 1 with 0 as default, because OnControlChange passes their
			// value to DoDualControl as a signed rate.
			L6ParamDefinition def=new L6ParamDefinition(null, null, null, -1.0f, 1.0f, null);
			int default_val=Float.floatToIntBits(0.0f);
			
			m_controlknob_drive.GetCore().SetParam(def, default_val, true);
			m_controlknob_bass.GetCore().SetParam(def, default_val, true);
			m_controlknob_mid.GetCore().SetParam(def, default_val, true);
			m_controlknob_treble.GetCore().SetParam(def, default_val, true);
			m_controlknob_presence.GetCore().SetParam(def, default_val, true);
			m_controlknob_volume.GetCore().SetParam(def, default_val, true);
			
			// Routes every dual knob change to OnControlChange; all six knobs must already exist,
			// since each is dereferenced.
			m_controlknob_drive.GetCore().AddChangeListener(this);
			m_controlknob_bass.GetCore().AddChangeListener(this);
			m_controlknob_mid.GetCore().AddChangeListener(this);
			m_controlknob_treble.GetCore().AddChangeListener(this);
			m_controlknob_presence.GetCore().AddChangeListener(this);
			m_controlknob_volume.GetCore().AddChangeListener(this);
		}
		
		public void SaveCurrentAmpKnobs()
		{
			// Indices match the amp knobs created in OnInit, in drive, bass, mid, treble,
			// presence, volume order for each amp.
			m_saved_amp1_drive=m_editor.GetFloatParam(65538);
			m_saved_amp1_bass=m_editor.GetFloatParam(65539);
			m_saved_amp1_mid=m_editor.GetFloatParam(65540);
			m_saved_amp1_treble=m_editor.GetFloatParam(65541);
			m_saved_amp1_presence=m_editor.GetFloatParam(65542);
			m_saved_amp1_volume=m_editor.GetFloatParam(65543);
			
			m_saved_amp2_drive=m_editor.GetFloatParam(131074);
			m_saved_amp2_bass=m_editor.GetFloatParam(131075);
			m_saved_amp2_mid=m_editor.GetFloatParam(131076);
			m_saved_amp2_treble=m_editor.GetFloatParam(131077);
			m_saved_amp2_presence=m_editor.GetFloatParam(131078);
			m_saved_amp2_volume=m_editor.GetFloatParam(131079);
		}
		
		@Override
		public void mouseClicked( MouseEvent e)
		{	
		}
		
		@Override
		public void mouseEntered( MouseEvent e )
		{
		}

		@Override
		public void mouseExited( MouseEvent e )
		{
		}

		@Override
		public void mousePressed( MouseEvent e )
		{
			m_pressed=true;
			Repaint();
		}

		@Override
		public void mouseReleased( MouseEvent e )
		{
			// Only a release that follows a press seen by this listener toggles the cover.
			if(m_pressed){
				m_pressed=false;
				SetOpen(!m_open);
			}
		}

		@Override
		public void OnControlChange(IL6Control control)
		{
			// The knob's value is the rate; each knob pairs the matching parameter of both amps
			// with their saved values.
			float v=control.GetCore().GetFloatValue();
		
			if(control==m_controlknob_drive) DoDualControl(65538,131074, m_saved_amp1_drive, m_saved_amp2_drive, v);
			else if(control==m_controlknob_bass) DoDualControl(65539,131075, m_saved_amp1_bass, m_saved_amp2_bass, v);
			else if(control==m_controlknob_mid) DoDualControl(65540,131076, m_saved_amp1_mid, m_saved_amp2_mid, v);
			else if(control==m_controlknob_treble) DoDualControl(65541,131077, m_saved_amp1_treble, m_saved_amp2_treble, v);
			else if(control==m_controlknob_presence) DoDualControl(65542,131078, m_saved_amp1_presence, m_saved_amp2_presence, v);
			else if(control==m_controlknob_volume) DoDualControl(65543,131079, m_saved_amp1_volume, m_saved_amp2_volume, v);
		}

		/**
		 * Computes new values for one parameter pair from the saved values v1, v2 and the signed
		 * rate using the selected mode. It then clamps both to 0..1 and writes them to the editor.
		 */
		private void DoDualControl(int iKnob1, int iKnob2, float v1, float v2, float rate)
		{
		// Begin algorithms!
			
			if(m_dual_modetype == DUAL_MODETYPE1)
			{
			// DUAL MODE 1

				if(rate >= 0.0f)
				{
					// CW
					v1=v1+rate*(1.0f-v1);
					// Mode 1 with a positive rate moves each value toward 1 by that fraction of
					// its headroom: v=0.4 with rate 0.5 gives 0.7.
					v2=v2+rate*(1.0f-v2);					
				}else{
					// CCW					
					v1=v1-rate*(0.0f-v1);
					// v-rate*(0-v) equals v*(1+rate), so a negative rate scales toward 0: v=0.4
					// with rate -0.5 gives 0.2.
					v2=v2-rate*(0.0f-v2);									
				}

			}else if(m_dual_modetype == DUAL_MODETYPE2)
			{
			// DUAL MODE 2
				float max_cap=v2;
				// In mode 2, max_cap ends up as the larger value and min_cap as the headroom of
				// the smaller one; the branch below keeps this true when v1 is larger.
				float min_cap=1.0f-v1;

				if(v1 > v2)
				{
				//Swap roles.
					max_cap=v1;
					min_cap=1.0f-v2;
				}
				
				// Both values shift by the same amount, so their gap holds until clamping. For
				// v1=0.2, v2=0.6, rate 0.5 adds 0.4, giving 0.6 and 1.0. Rate -0.5 adds -0.3,
				// giving -0.1 (clamped to 0) and 0.3.
				if(rate >= 0.0f)
				{
					// CW
					v1=v1+min_cap*rate;
					v2=v2+min_cap*rate;
				}else{
					// CCW					
					v1=v1+max_cap*rate;
					v2=v2+max_cap*rate;
				}

			}else if(m_dual_modetype==DUAL_MODETYPE3)
			{
			// DUAL MODE 3
				v1=LogMap(v1,rate);
				v2=LogMap(v2,rate);

			}

			// Mode 2 can leave the 0..1 range, so both results are clamped before the two
			// parameters are written.
			if(v1<0) v1=0;
			if(v1>1) v1=1;
			if(v2<0) v2=0;
			if(v2>1) v2=1;
			
			m_editor.SetFloatParam(iKnob1, v1, false, true);
			m_editor.SetFloatParam(iKnob2, v2, false, true);	
		}
		
		private float LogMap( float v, float rate)
		{
			// Computes v raised to log(base)/log(0.5): r is the base-0.5 logarithm of v, and base
			// to that power maps 0.5 onto base. Rate 0 gives base 0.5 and returns v. For v=0.25
			// and rate 0.5, base is 0.75, r is 2 and the result is 0.5625.
			double midpoint=0.5;
			double base=0.5+rate*0.5;

		// x == input 0..1
			
			double r=midpoint; 
			double x=v;
			r=Math.log(x)/Math.log(r);
			x=Math.pow(base, r);

			return (float)x;
		}

	}

	/**
	 * Transparent, anti-aliased label in the pan colour and font, bound to the same parameter
	 * index as its slider. It is drawn one pixel above y in a 43 by 10 box.
	 */
	private L6ParamLabel CreatePanLabel(L6Panel parent, int index, int x, int y)
	{
	// Create pan label.
		
		L6ParamLabel label=new L6ParamLabel();
		label.SetOpaque(false);
		label.setForeground(m_pan_label_color);
		label.setFont(m_pan_label_font);
		label.SetTextAlign(0);
		label.SetAntiAliased(true);
		
		parent.Add(label, x, y-1, 43, 10);
		
		m_editor.AddControl(index,label);
		m_editor.AddMouseoverDescription(label);
		return label;
	}

	/**
	 * A double-click returns the slider to 0.5, the middle of its range; its 54 by 19 bounds sit
	 * one pixel left of and six up from the given point.
	 */
	private L6Slider CreatePanSlider(L6Panel parent,int index, int x, int y, L6Image pan_fader)
	{
		L6Slider pan=new L6Slider( false, pan_fader, null,null,null);
		pan.SetDoubleClickDefault(true,0.5f);
		pan.SetDragOffset(-2);
		
		parent.Add( pan, x-1, y-6, 54, 19);		
		m_editor.AddControl(index,pan);		
		m_editor.AddMouseoverDescription(pan);
		return pan;
	}
	
	/**
	 * Centres the knob on (ctr_x, ctr_y) using the first frame's size, and puts a 50-pixel name
	 * label centred below it that overlaps its bottom by 5 pixels. A 16-pixel value label as wide
	 * as the knob goes 15 pixels above its top. A null or empty image array creates nothing and
	 * returns null.
	 */
	private L6Knob CreateAmpKnob(L6EditorControlFactory factory, L6Panel parent, int index, int ctr_x, int ctr_y, L6Image[] img)
	{
		if(img==null || img.length==0)
			return null;

		int x,y;
		int width=img[0].Width();
		int height=img[0].Height();
		
	// Knob
		
		L6Knob knob=new L6Knob(img);
		parent.Add(knob, ctr_x-width/2, ctr_y-height/2);
		m_editor.AddControl(index, knob);
		m_editor.AddMouseoverDescription(knob);

	// Name label.
		
		L6SimpleLabel name_label=new L6SimpleLabel(true);
		name_label.SetTextAlign(0);
		name_label.setFont(m_ampknoblabel_namefont);
		name_label.setForeground(m_ampknoblabel_color);
		knob.SetNameLabel(name_label,true);
		
		width=50;
		x=ctr_x-width/2;
		y=knob.getY()+knob.getHeight()-5;
		
		parent.Add(name_label,x,y,width,20);
		
	// Knob value label.
		height=16;
		width=img[0].Width();
		x=ctr_x-width/2;
		y=knob.getY()-15;
		
		// The value label is bound to the same parameter index as the knob, so both show one
		// value.
		L6ParamLabel pl=factory.CreateParamLabelTransparent(index, parent, x, y, width, height, true, m_ampknoblabel_color, m_ampknoblabel_valuefont);
		pl.SetTextAlign(0);		
		m_editor.AddMouseoverDescription(pl);
		
		return knob;
	}

	
	/**
	 * Centres a knob on the given point without binding it to any parameter, and turns off its
	 * auto-hide. A non-null name goes just below the knob, widened by 7 pixels on each side. Its
	 * value reaches amp parameters only through listeners such as those InitControlKnobs adds.
	 */
	private L6Knob CreateDualControlKnob(L6Panel parent, int ctr_x, int ctr_y, L6Image[] img, String axName)
	{
		if(img==null || img.length==0)
			return null;

		int x,y;
		int width=img[0].Width();
		int height=img[0].Height();
		
		if(axName!=null)
		{
			L6SimpleLabel name_label;
			
			name_label=new L6SimpleLabel(axName, m_dualcontrol_namefont, true);
			name_label.setForeground(m_dualcontrol_namecolor);
			
		// Place the name below the knob.
			
			x=ctr_x-width/2-7;
			y=ctr_y+height/2-3;
		
			parent.Add(name_label,x,y,width+14,14);
		}
		
	// Knob
		
		L6Knob knob=new L6Knob(img);
		parent.Add(knob, ctr_x-width/2, ctr_y-height/2);	
		knob.GetCore().SetAutoHide(false);
		
		return knob;
	}

	/**
	 * Returns the nCurrent-th of nDivisions positions from x to x2 inclusive, truncated toward
	 * zero: EvenSpace(290, 578, 6, 1) is 290 + 57.6, giving 347.
	 */
	static public int EvenSpace(int x, int x2, int nDivisions, int nCurrent)
	{
		float f=(float)(x2-x)/(float)(nDivisions-1);
		return (int)(x+f*nCurrent);
	}


}
