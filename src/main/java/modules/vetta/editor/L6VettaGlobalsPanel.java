/*
 * Lays out the global settings page of toggles, orange combos, two knobs and a value label, each
 * bound to a parameter id. The combo for parameter 1 is kept in a field so that UpdateAirMode can
 * show or hide it according to boolean parameter 0.
 */
package modules.vetta.editor;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.editorcontrols.L6ComboBox;

import quasania.editor.L6EditorControlFactory;

public class L6VettaGlobalsPanel
	extends L6VettaEditor.VettaPanel
{
	public L6VettaGlobalsPanel(L6VettaEditor editor)
	{
		super(editor);
	}

	public boolean OnInit(L6EditorControlFactory ctlFact, L6ProgressSignal sig)
	{
		SetBackground(m_images.LoadImg("system/background.png"), true, true);

		AddWithMouseover(m_images.CreateSmallToggleSwitch(13), 85, 46);
		
		AddWithMouseover(m_images.CreateOrangeComboBox(0), 215, 16, 76, 10);
        m_global_air_model = m_images.CreateOrangeComboBox(1);
		AddWithMouseover(m_global_air_model, 215, 31, 76, 10);
		AddWithMouseover(m_images.CreateOrangeComboBox(5), 215, 66, 76, 10);

		AddWithMouseover(m_images.CreateSmallToggleSwitch(14), 115, 140);
		AddWithMouseover(m_images.CreateSmallToggleSwitch(11), 206, 140);

		AddWithMouseover(m_images.CreateOrangeComboBox(12), 117, 211, 100, 10);
		AddWithMouseover(m_images.CreateOrangeComboBox(7), 117, 251, 100, 10);
		AddWithMouseover(m_images.CreateOrangeComboBox(8), 117, 274, 100, 10);
		AddWithMouseover(m_images.CreateOrangeComboBox(9), 117, 297, 100, 10);
		// Knob for parameter 10; its value label is added just after it, at (236, 251), beside the
		// column of combos at x 117.
		m_editor.AddMouseoverDescription(ctlFact.CreateKnob(10, this, 258, 282, true, m_images.small_knob));
		AddWithMouseover(m_images.CreateOrangeParamLabel(10), 236, 251, 39, 10);

		AddWithMouseover(m_images.CreateSmallToggleSwitch(6), 23, 356);
		AddWithMouseover(m_images.CreateSmallToggleSwitch(4), 80, 356);
		AddWithMouseover(m_images.CreateSmallToggleSwitch(2), 129, 356);
		AddWithMouseover(m_images.CreateSmallToggleSwitch(17), 182, 356);
		AddWithMouseover(m_images.CreateSmallToggleSwitch(16), 242, 356);
		m_editor.AddMouseoverDescription(ctlFact.CreateKnob(3, this, 316, 372, true, m_images.small_knob));

		return true;
	}
	/**
	 * Shows the parameter-1 combo only while parameter 0 reads true. It dereferences
	 * m_global_air_model, so it must run after OnInit.
	 */
	public void UpdateAirMode()
	{
		boolean air_en = m_editor.GetBooleanParam(0);
		m_global_air_model.setVisible(air_en);
	}

	/**
	 * Null until OnInit creates the combo.
	 */
	private L6ComboBox m_global_air_model = null;
}
