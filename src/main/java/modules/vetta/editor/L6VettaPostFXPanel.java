/*
 * Builds the post-effects editor page: five collapsible sections for loop, modulation, delay,
 * reverb and pitch, stacked vertically between a top and a bottom decoration image. OnInit loads
 * the images, builds an expanded and a collapsed view for each section, registers each control
 * with the editor under its parameter id, and then calls Update. UpdatePanels reads each effect's
 * position parameter through RecalcOrder into m_order. It then rebuilds the child list in that
 * order, resizes the page and packs its window. A double click on a section swaps its view and
 * calls UpdatePanels again so the stack is laid out with the new height. OnInit must run before
 * Update, UpdatePanels or SetTempoVisible, since those use the panels and the label it creates.
 */
package modules.vetta.editor;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ImageLabel;
import cmn.l6java.gui.components.L6SimpleLabel;
import cmn.l6java.gui.editorcontrols.L6ComboBox;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.editorcontrols.L6ParamLabel;
import cmn.l6java.gui.editorcontrols.L6ToggleButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import quasania.editor.L6EditorControlFactory;

public class L6VettaPostFXPanel extends L6VettaEditor.VettaPanel
{
	/**
	 * Effect type ids: stored as values in m_order, chosen between in the UpdatePanels switch, and
	 * passed as fx_id to ShowModelPopup.
	 */
	public static final int LOOP = 0;
	public static final int MOD = 1;
	public static final int DELAY = 2;
	public static final int VERB = 3;
	public static final int PITCH = 4;

	/**
	 * Maps slot index to effect type id; an entry of -1 marks an empty slot, which UpdatePanels
	 * skips.
	 */
	private int[] m_order;
	
	private L6ImageLabel m_top;
	private L6ImageLabel m_bottom;
	
	private FXPanel m_loop_panel;
	private FXPanel m_mod_panel;
	private FXPanel m_delay_panel;
	private FXPanel m_verb_panel;
	private FXPanel m_pitch_panel;

	//model comboboxes
	private L6ComboBox m_mod_model_combo;
	/**
	 * The expanded-view model combos are kept in these fields so ShowModelPopup can open them; the
	 * collapsed-view copies are not stored.
	 */
	private L6ComboBox m_delay_model_combo;
	private L6ComboBox m_reverb_model_combo;

	//special parameters
	private L6ParamLabel m_tempo;

	/**
	 * Only sets defaults; the sections and controls are built in OnInit. The default order stands
	 * until RecalcOrder first overwrites it.
	 */
	public L6VettaPostFXPanel(L6VettaEditor editor)
	{
		super(editor);
		m_order = new int[5];

		m_top = null;
		m_bottom = null;
		
		m_loop_panel = null;
		m_mod_panel = null;
		m_delay_panel = null;
		m_verb_panel = null;
		m_pitch_panel = null;
		
		m_mod_model_combo = null;
		m_delay_model_combo = null;
		m_reverb_model_combo = null;
		
		m_tempo = null;

		// Children are placed at explicit coordinates, which UpdatePanels relies on when it stacks
		// the sections.
		SetAbsoluteLayout();

		m_order[0] = LOOP;
		m_order[1] = MOD;
		m_order[2] = DELAY;
		m_order[3] = VERB;
		m_order[4] = PITCH;
	}

	/**
	 * Each section repeats one pattern: an on/off toggle, an optional model combo and a row of
	 * knobs in the expanded view, and a toggle plus one knob in the collapsed view. The two views'
	 * controls are registered under the same parameter ids. Always returns true.
	 */
	public boolean OnInit(L6EditorControlFactory controls, L6ProgressSignal sig)
	{
		L6Image l1,l2,l3,l4,l5;
		L6Image l6,l7,l8,l9,l10;
		//expanded panel images
		l1 = m_images.LoadImg("postfx/background-loop.png");
		l2 = m_images.LoadImg("postfx/background-modulation.png");
		l3 = m_images.LoadImg("postfx/background-delay.png");
		l4 = m_images.LoadImg("postfx/background-reverb.png");
		l5 = m_images.LoadImg("postfx/background-pitchshift.png");
		//collapsed panel images
		l6 = m_images.LoadImg("postfx/collapsed-loop.png");
		l7 = m_images.LoadImg("postfx/collapsed-modulation.png");
		l8 = m_images.LoadImg("postfx/collapsed-delay.png");
		l9 = m_images.LoadImg("postfx/collapsed-reverb.png");
		l10 = m_images.LoadImg("postfx/collapsed-pitchshift.png");

		m_loop_panel = new FXPanel(l1,l6);
		m_mod_panel = new FXPanel(l2,l7);
		m_delay_panel = new FXPanel(l3,l8);
		m_verb_panel = new FXPanel(l4,l9);
		m_pitch_panel = new FXPanel(l5,l10);

		//panel decos
		m_top = new L6ImageLabel(m_images.LoadImg("postfx/background-postfxtop.png"));
		m_bottom = new L6ImageLabel(m_images.LoadImg("postfx/background-postfxbottom.png"));

		Color text = Color.BLACK;
		
		L6ToggleButton b;
		L6Panel l;
		// One image array is shared by every toggle button built below.
		L6Image[] btn_imgs = m_images.LoadImgArray("postfx/button-ON.png",1,2);

		//modulation panel
		
		l = m_mod_panel.GetExpandedPanel();
			// The toggle sits at y 18 in each expanded view and at y 0 in each collapsed view.
			b = new L6ToggleButton(btn_imgs,3);
			m_editor.AddControl(1114113,b);
			AddWithMouseover(l,b,15,18);
			m_mod_model_combo = m_images.CreateOrangeComboBox(1114112);
			l.Add(m_mod_model_combo,223,61,139,10);
			m_editor.AddMouseoverDescription(m_mod_model_combo);
			m_images.CreateOrangeKnobBox(l,1114120,1114121,1114122,508,7);
			CreateParamKnob(l,80,30,text,1114117);
			CreateParamKnob(l,128,30,text,1114118);
			CreateParamKnob(l,176,30,text,1114119);
			CreateParamKnob(l,254,30,text,1114124);
			CreateParamKnob(l,302,30,text,1114125);
			CreateParamKnob(l,350,30,text,1114126);
			CreateParamKnob(l,398,30,text,1114128);
			CreateParamKnob(l,476,30,text,1114123);
		
		l = m_mod_panel.GetCollapsedPanel();
			b = new L6ToggleButton(btn_imgs,3);
			m_editor.AddControl(1114113,b);
			AddWithMouseover(l,b,15,0);
			// The collapsed combo keeps the expanded x and shifts y up by a per-section amount (43
			// here, 45 for delay, 44 for reverb), so here it lands at 61 - 43 = 18.
			AddWithMouseover(l,m_images.CreateOrangeComboBox(1114112),223,61 - 43,139,10);
			// The single collapsed knob at x 530 repeats the parameter of the last expanded knob,
			// so that value stays reachable while the section is folded.
			CreateParamKnob(l,530,20,text,1114123);

		//delay panel
		
		l = m_delay_panel.GetExpandedPanel();
			b = new L6ToggleButton(btn_imgs,3);
			m_editor.AddControl(1245185,b);
			AddWithMouseover(l,b,15,18);
			m_delay_model_combo = m_images.CreateOrangeComboBox(1245184);
			l.Add(m_delay_model_combo,223,61,139,10);
			m_editor.AddMouseoverDescription(m_delay_model_combo);
			m_images.CreateOrangeKnobBox(l,1245192,1245193,1245194,508,7);
			CreateParamKnob(l,80,30,text,1245189);
			CreateParamKnob(l,128,30,text,1245190);
			CreateParamKnob(l,176,30,text,1245191);
			CreateParamKnob(l,254,30,text,1245196);
			CreateParamKnob(l,302,30,text,1245197);
			CreateParamKnob(l,350,30,text,1245198);
			CreateParamKnob(l,398,30,text,1245199);
			CreateParamKnob(l,476,30,text,1245195);
			
		l = m_delay_panel.GetCollapsedPanel();
			b = new L6ToggleButton(btn_imgs,3);
			m_editor.AddControl(1245185,b);
			AddWithMouseover(l,b,15,0);
			AddWithMouseover(l,m_images.CreateOrangeComboBox(1245184),223,61 - 45,139,10);
			CreateParamKnob(l,530,20,text,1245195);

		//reverb panel
		
		l = m_verb_panel.GetExpandedPanel();
			b = new L6ToggleButton(btn_imgs,3);
			m_editor.AddControl(1310721,b);
			AddWithMouseover(l,b,15,18);
			m_reverb_model_combo = m_images.CreateOrangeComboBox(1310720);
			l.Add(m_reverb_model_combo,223,61,139,10);
			m_editor.AddMouseoverDescription(m_reverb_model_combo);
			CreateParamKnob(l,80,30,text,1310725);
			CreateParamKnob(l,128,30,text,1310726);
			CreateParamKnob(l,176,30,text,1310727);
			CreateParamKnob(l,254,30,text,1310729);
			CreateParamKnob(l,302,30,text,1310730);
			CreateParamKnob(l,398,30,text,1310732);
			CreateParamKnob(l,350,30,text,1310731);
			CreateParamKnob(l,476,30,text,1310728);
			
		l = m_verb_panel.GetCollapsedPanel();
			b = new L6ToggleButton(btn_imgs,3);
			m_editor.AddControl(1310721,b);
			AddWithMouseover(l,b,15,0);
			AddWithMouseover(l,m_images.CreateOrangeComboBox(1310720),223,61 - 44,139,10);
			CreateParamKnob(l,530,20,text,1310728);

		//pitch panel

		l = m_pitch_panel.GetExpandedPanel();
			b = new L6ToggleButton(btn_imgs,3);
			m_editor.AddControl(1179648,b);
			AddWithMouseover(l,b,15,18);
			CreateParamKnob(l,80,30,text,1179652);
			CreateParamKnob(l,128,30,text,1179653);
			CreateParamKnob(l,196,30,text,1179656);
			CreateParamKnob(l,244,30,text,1179657);
			CreateParamKnob(l,292,30,text,1179654);
			CreateParamKnob(l,360,30,text,1179658);
			CreateParamKnob(l,408,30,text,1179659);
			CreateParamKnob(l,456,30,text,1179655);
			
			// This ninth knob uses the same parameter as the collapsed view's knob.
			CreateParamKnob(l,524,30,text,1179660);
			
		l = m_pitch_panel.GetCollapsedPanel();
			b = new L6ToggleButton(btn_imgs,3);
			m_editor.AddControl(1179648,b);
			AddWithMouseover(l,b,15,0);
			CreateParamKnob(l,530,20,text,1179660);

		//loop panel

		l = m_loop_panel.GetExpandedPanel();
			b = new L6ToggleButton(btn_imgs,3);
			m_editor.AddControl(1048576,b);
			AddWithMouseover(l,b,15,18);
			// The loop knobs use white text and sit lower, at y 35. The colour is reset to black
			// before the collapsed view is built.
			text = Color.WHITE;
			CreateParamKnob(l,176,35,text,1048580);
			CreateParamKnob(l,224,35,text,1048581);
			CreateParamKnob(l,302,35,text,1048582);
			CreateParamKnob(l,476,35,text,1048583);
			
		l = m_loop_panel.GetCollapsedPanel();
			b = new L6ToggleButton(btn_imgs,3);
			m_editor.AddControl(1048576,b);
			AddWithMouseover(l,b,15,0);
			text = Color.BLACK;
			CreateParamKnob(l,530,20,text,1048583);

		//special params
		m_tempo = new L6ParamLabel();
		m_tempo.GetCore().SetAutoHide(false);
		m_tempo.setForeground(Color.WHITE);
		m_editor.AddControl(1441793,m_tempo);
		
		// Performs the first layout now that every section exists.
		Update();

		return true;
	}

	/**
	 * Places a value label above a knob and a name label below it, all centred on x. With x 80 and
	 * y 30, the knob centre is (82, 33), the value label spans x 55 to 105 at y 5, and the name
	 * label spans the same x range at y 47. Both the value label and the knob are registered under
	 * parid with mouseover text.
	 */
	private void CreateParamKnob(L6Panel l,int x, int y, Color textcol, int parid)
	{
		int knob_x = x + 2;
		int knob_y = y + 3;

		int label_w = 50;
		int knob_w = 50;
		
		int label_x = x - label_w/2;
		int label_y = y - 25;
		
		int knob_label_x = x - knob_w/2;
		int knob_label_y = y + 17;
		
		L6ParamLabel plabel = new L6ParamLabel();
		plabel.SetTextAlign(0);
		plabel.setFont(m_images.orange_text_font);
		plabel.setForeground(textcol);
		plabel.SetAntiAliased(true);
		m_editor.AddControl(parid,plabel);
		m_editor.AddMouseoverDescription(plabel);
		l.Add(plabel,label_x,label_y,label_w,10);
		
		L6Knob knob = new L6Knob(m_images.small_knob);
		m_editor.AddControl(parid,knob);
		m_editor.AddMouseoverDescription(knob);
		l.Add(knob);
		knob.SetCenterLocation(knob_x,knob_y);
		
		L6SimpleLabel knob_label = new L6SimpleLabel(true);
		knob_label.SetTextAlign(0);
		knob_label.setFont(m_images.orange_text_font);
		knob_label.setForeground(textcol);
		knob_label.SetAntiAliased(true);
		knob.SetNameLabel(knob_label,true);
		l.Add(knob_label,knob_label_x,knob_label_y,knob_w,10);
	}

	public void Update()
	{
		UpdatePanels();
	}
	
	//maps a post fx position parameter value to its slot index
	private int MapPostFXPos(int pos)
	{
		// Each known position value maps to a slot from 0 to 4 (17104901 gives 2); any other value
		// gives -1, which makes RecalcOrder leave that effect out.
		switch (pos)
		{
			case 17104899:
			{
				return 0; 
			}
			case 17104900:
			{
				return 1; 
			}
			case 17104901:
			{
				return 2; 
			}
			case 17104902:
			{
				return 3; 
			}
			case 17104903:
			{
				return 4; 
			}
		}
		
		return -1;
	}
	
	/**
	 * Clears every slot to -1, then writes each effect's type into the slot its position parameter
	 * names. If two effects name the same slot, the later write wins, in the order MOD, DELAY,
	 * VERB, PITCH, LOOP, and the earlier effect is not shown. A slot no effect names stays -1.
	 */
	private void RecalcOrder()
	{
		m_order[0] = -1;
		m_order[1] = -1;
		m_order[2] = -1;
		m_order[3] = -1;
		m_order[4] = -1;

		int pos;
		
		pos = MapPostFXPos(m_editor.GetIntParam(1114116));
		if (pos != -1) m_order[pos] = MOD;

		pos = MapPostFXPos(m_editor.GetIntParam(1245188));
		if (pos != -1) m_order[pos] = DELAY;

		pos = MapPostFXPos(m_editor.GetIntParam(1310724));
		if (pos != -1) m_order[pos] = VERB;

		pos = MapPostFXPos(m_editor.GetIntParam(1179651));
		if (pos != -1) m_order[pos] = PITCH;

		pos = MapPostFXPos(m_editor.GetIntParam(1048579));
		if (pos != -1) m_order[pos] = LOOP;
	}
	
	/**
	 * m_tempo is only created in OnInit.
	 */
	public void SetTempoVisible(boolean vis)
	{
		m_tempo.setVisible(vis);
	}
	
	/**
	 * Rebuilds the page from scratch on every call, so it can run after any position change or
	 * expand/collapse.
	 */
	public void UpdatePanels()
	{
		RecalcOrder();

		// Every child is dropped here, including m_tempo, which is why each piece is added again
		// below.
		removeAll();
		
		FXPanel p;
		
		Add(m_top);
		
		int x = 0;
		int y = 0;

		Add(m_top,x,y);
		// y accumulates heights down the stack. With a top 30 high and sections of 100 and 40, the
		// bottom image lands at y 170.
		y += m_top.getHeight();
		
		for (int t = 0; t < m_order.length; t++)
		{
			switch (m_order[t])
			{
				case LOOP: { p = m_loop_panel; } break;
				case MOD: { p = m_mod_panel; } break;
				case DELAY: { p = m_delay_panel; } break;
				case VERB: { p = m_verb_panel; } break;
				case PITCH: { p = m_pitch_panel; } break;
				default: { p = null; }
			}

			if (p != null)
			{
				Add(p,x,y);
				y += p.getHeight();
			}
		}

		Add(m_bottom,x,y);
		y += m_bottom.getHeight();

		// The width comes from the top image, so every section is expected to fit within it.
		SetSize(m_top.getWidth(),y);
		
		// The label's y is the height minus 25, so with its 15 px height its lower edge sits 10 px
		// above the bottom; this relies on the size set just above.
		Add(m_tempo,15,getHeight()-15-10,100,15);
		
		// Lets the containing frame follow the new height; does nothing when the page has no
		// window.
		PackWindow();

		repaint();
	}

	private void PackWindow()
	{
		L6Frame f = GetWindow();
		if (f != null) f.pack();
	}
	
	/**
	 * Only MOD, DELAY and VERB have combos; any other fx_id shows nothing. The popup is positioned
	 * from fix_compo and the given mouse coordinates.
	 */
	public void ShowModelPopup(int fx_id, Component fix_compo, int relmouse_x, int relmouse_y)
	{
		L6ComboBox box = null;
		switch (fx_id)
		{
			case MOD:
			{
				box = m_mod_model_combo;
			} break;
			case DELAY:
			{
				box = m_delay_model_combo;
			} break;
			case VERB:
			{
				box = m_reverb_model_combo;
			} break;
		}
		
		if (box != null)
		{
			box.ShowPopup(fix_compo,relmouse_x,relmouse_y);
		}
	}
	
	/**
	 * Holds two absolute-layout panels at (0, 0) with only one visible at a time. Its own size
	 * copies the visible panel, so the outer stacking uses the current view's height.
	 */
	private class FXPanel extends L6Panel implements MouseListener
	{
		private L6Image m_expanded_bg_img;
		private L6Image m_collapsed_bg_img;
		
		private boolean m_expanded;
		
		private L6Panel m_expanded_panel;
		private L6Panel m_collapsed_panel;
		
		public FXPanel(L6Image expanded_bg, L6Image collapsed_bg)
		{
			m_expanded_bg_img = null;
			m_collapsed_bg_img = null;
			
			m_expanded = true;
			
			m_expanded_panel = L6Panel.CreateAbsolutePanel(false);
			m_collapsed_panel = L6Panel.CreateAbsolutePanel(false);

			m_expanded_bg_img = expanded_bg;
			m_collapsed_bg_img = collapsed_bg;

			SetAbsoluteLayout();

			m_expanded_panel.SetBackgroundNoWindowFix(m_expanded_bg_img,true);
			m_collapsed_panel.SetBackgroundNoWindowFix(m_collapsed_bg_img,true);

			m_expanded_panel.addMouseListener(this);
			m_collapsed_panel.addMouseListener(this);
			
			m_collapsed_panel.setVisible(false);
			m_expanded_panel.setVisible(true);
			
			// Starts expanded, so the initial size is the expanded panel's size.
			setSize(m_expanded_panel.getSize());
			
			Add(m_expanded_panel,0,0);
			Add(m_collapsed_panel,0,0);

			m_expanded = true;
		}

		/**
		 * Swaps the views and the size, then restacks the whole page through the outer
		 * UpdatePanels, which also re-reads the position parameters.
		 */
		public void SetExpanded(boolean expanded)
		{
			m_expanded = expanded;

			if (m_expanded)
			{
				m_collapsed_panel.setVisible(false);
				m_expanded_panel.setVisible(true);
				setSize(m_expanded_panel.getSize());
			} else
			{
				m_expanded_panel.setVisible(false);
				m_collapsed_panel.setVisible(true);
				setSize(m_collapsed_panel.getSize());
			}

			L6VettaPostFXPanel.this.UpdatePanels();
		}
		
		public void mouseClicked(MouseEvent e)
		{
			// The view toggles on the second, fourth and later even clicks of a sequence. A triple
			// click toggles once; a quadruple click toggles twice and ends where it started.
			if ((e.getClickCount()%2) == 0)
			{
				SetExpanded(!m_expanded);
			}
		}
		public void mouseEntered(MouseEvent e) { }
		public void mouseExited(MouseEvent e) { }
		public void mousePressed(MouseEvent e) { }
		public void mouseReleased(MouseEvent e) { }
		
		/**
		 * OnInit fills these two panels with each section's controls.
		 */
		public L6Panel GetExpandedPanel()
		{
			return m_expanded_panel;
		}
		
		public L6Panel GetCollapsedPanel()
		{
			return m_collapsed_panel;
		}
	}
}
