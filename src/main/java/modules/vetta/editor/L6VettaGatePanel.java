/*
 * Builds the gate page: a large toggle and two small knobs, each knob with an orange value label
 * above it bound to the same parameter id, and every control registered for mouseover
 * descriptions.
 */
package modules.vetta.editor;

import cmn.l6java.core.L6ProgressSignal;

import quasania.editor.L6EditorControlFactory;

public class L6VettaGatePanel
	extends L6VettaEditor.VettaPanel
{
	public L6VettaGatePanel(L6VettaEditor editor)
	{
		super(editor);
	}

	public boolean OnInit(L6EditorControlFactory ctlFact, L6ProgressSignal sig)
	{
		SetBackground(m_images.LoadImg("gate/background.png"), true, true);
		
		AddWithMouseover(m_images.CreateLargeToggleSwitch(720896), 19, 32);

		AddWithMouseover(m_images.CreateOrangeParamLabel(720897), 64, 16, 51, 10);
		m_editor.AddMouseoverDescription(ctlFact.CreateKnob(720897, this, 91, 51, true, m_images.small_knob));

		AddWithMouseover(m_images.CreateOrangeParamLabel(720898), 154, 16, 51, 10);
		m_editor.AddMouseoverDescription(ctlFact.CreateKnob(720898, this, 182, 51, true, m_images.small_knob));
		
		return true;
	}
}
