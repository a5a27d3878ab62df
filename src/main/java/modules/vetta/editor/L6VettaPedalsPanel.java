/*
 * Builds the pedal page from toggles, combos and knob-and-label pairs bound to parameter ids.
 * Update refreshes the page by calling UpdateLEDs and then UpdateVolMode. UpdateVolMode shows or
 * hides the two combos held in m_dual_vol_group according to the current value of parameter
 * 1507328.
 */
package modules.vetta.editor;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.L6ComponentGroup;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.components.L6ImageLabel;

import quasania.editor.L6EditorControlFactory;

public class L6VettaPedalsPanel
	extends L6VettaEditor.VettaPanel
{
	public L6VettaPedalsPanel(L6VettaEditor editor)
	{
		super(editor);
	}

	public boolean OnInit(L6EditorControlFactory ctlFact, L6ProgressSignal sig)
	{
		SetBackground(m_images.LoadImg("pedals/background.png"), true, true);
		
		m_red_led =  m_images.LoadImgArray("pedals/led_red.png", 1, 2);
		m_green_led =  m_images.LoadImgArray("pedals/led_green.png", 1, 2);

		AddWithMouseover(m_images.CreateSmallToggleSwitch(1638400), 21, 47);
		AddWithMouseover(m_images.CreateSmallToggleSwitch(1638406), 351, 47);
		AddWithMouseover(m_images.CreateOrangeComboBox(1638401), 136, 31, 112, 10);
		AddWithMouseover(m_images.CreateOrangeComboBox(1572865), 136, 53, 112, 10);
		AddWithMouseover(m_images.CreateOrangeComboBox(1638403), 136, 75, 112, 10);
		AddWithMouseover(m_images.CreateOrangeComboBox(1638405), 136, 97, 112, 10);

		AddWithMouseover(m_images.CreateOrangeComboBox(1638407), 466, 31, 112, 10);
		AddWithMouseover(m_images.CreateOrangeComboBox(1638409), 466, 53, 112, 10);
		AddWithMouseover(m_images.CreateOrangeComboBox(1638411), 466, 75, 112, 10);
		AddWithMouseover(m_images.CreateOrangeComboBox(1507329), 466, 97, 112, 10);

		// Row of knob pairs along y 118; each label is 55 wide, and the spacing of at least 62
		// between kx values keeps neighbouring labels apart.
		CreateKnobAndLabel(ctlFact, 1638402, 21, 118);
		CreateKnobAndLabel(ctlFact, 1638404, 83, 118);
		CreateKnobAndLabel(ctlFact, 1572868, 145, 118);
		CreateKnobAndLabel(ctlFact, 1572867, 207, 118);
		CreateKnobAndLabel(ctlFact, 1572866, 269, 118);
		CreateKnobAndLabel(ctlFact, 1638408, 351, 118);
		CreateKnobAndLabel(ctlFact, 1638410, 433, 118);
		CreateKnobAndLabel(ctlFact, 1507332, 517, 118);
		CreateKnobAndLabel(ctlFact, 1507333, 601, 118);

		// controls shown only in some volume modes
		AddWithMouseover(m_dual_vol_group.AddComponent(m_images.CreateOrangeComboBox(1507330)), 519, 185, 39, 10);
		AddWithMouseover(m_dual_vol_group.AddComponent(m_images.CreateOrangeComboBox(1507331)), 619, 185, 39, 10);

		AddWithMouseover(m_images.CreateOrangeComboBox(1638413), 67, 244, 80, 10);

		AddWithMouseover(m_images.CreateOrangeComboBox(1638414), 203, 244, 80, 10);
		AddWithMouseover(m_images.CreateOrangeComboBox(1638412), 327, 244, 80, 10);
		AddWithMouseover(m_images.CreateOrangeComboBox(15), 466, 244, 80, 10);
		AddWithMouseover(m_images.CreateSmallToggleSwitch(1638416), 567, 233);

		CreateKnobAndLabel(ctlFact, 1638415, 601, 218);

		return true;
	}

	/**
	 * Places a 55x10 value label with its left edge at kx, one pixel above y, and a small knob
	 * centred 31 pixels right and down from (kx, y). For example, kx 21 and y 118 put the label at
	 * (21, 117) and the knob centre at (52, 149).
	 */
	private void CreateKnobAndLabel(L6EditorControlFactory ctlFact, int paramid, int kx, int y)
	{
		AddWithMouseover(m_images.CreateOrangeParamLabel(paramid), kx, y - 1, 55, 10);
		m_editor.AddMouseoverDescription(ctlFact.CreateKnob(paramid, this, kx + 31, y + 31, true, m_images.small_knob));
	}

	public void Update()
	{
		UpdateLEDs();
		UpdateVolMode();
	}
	
	public void UpdateLEDs()
	{
	}
	
	/**
	 * Shows the dual-volume combos only when parameter 1507328 holds one of the two listed values;
	 * any other value hides them.
	 */
	public void UpdateVolMode()
	{
		boolean show = false;	
		switch (m_editor.GetParam(1507328))
		{
		case 16908301:
		case 17104897:
			show = true;
			break;
		default:
			show = false;
		}
		m_dual_vol_group.SetVisible(show);
	}

	private L6ImageLabel m_wah_led = null;	
	private L6ImageLabel m_pedal1_led = null;
	private L6ImageLabel m_vol_led = null;
	private L6ImageLabel m_pedal2_led = null;
	private L6Image[] m_red_led = null;
	private L6Image[] m_green_led = null;
	/**
	 * Groups the two combos added in OnInit so their visibility changes together.
	 */
	private L6ComponentGroup m_dual_vol_group = new L6ComponentGroup();
}
