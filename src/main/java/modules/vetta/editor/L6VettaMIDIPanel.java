/*
 * Builds a page of eight orange parameter labels in two columns of four, spaced 50 pixels apart
 * vertically. The odd ids from 1638417 run down the left column at x 64, and the even ids from
 * 1638418 run down the right column at x 216, one pixel lower.
 */
package modules.vetta.editor;

import cmn.l6java.core.L6ProgressSignal;

import quasania.editor.L6EditorControlFactory;

public class L6VettaMIDIPanel
	extends L6VettaEditor.VettaPanel
{
	public L6VettaMIDIPanel(L6VettaEditor editor)
	{
		super(editor);
	}

	public boolean OnInit(L6EditorControlFactory ctlFact, L6ProgressSignal sig)
	{
		SetBackground(m_images.LoadImg("midi/background.png"), true, true);

		AddWithMouseover(m_images.CreateOrangeParamLabel(1638417), 64, 34, 51, 10);
		AddWithMouseover(m_images.CreateOrangeParamLabel(1638419), 64, 84, 51, 10);
		AddWithMouseover(m_images.CreateOrangeParamLabel(1638421), 64, 134, 51, 10);
		AddWithMouseover(m_images.CreateOrangeParamLabel(1638423), 64, 184, 51, 10);

		AddWithMouseover(m_images.CreateOrangeParamLabel(1638418), 216, 35, 51, 10);
		AddWithMouseover(m_images.CreateOrangeParamLabel(1638420), 216, 85, 51, 10);
		AddWithMouseover(m_images.CreateOrangeParamLabel(1638422), 216, 135, 51, 10);
		AddWithMouseover(m_images.CreateOrangeParamLabel(1638424), 216, 185, 51, 10);
		
		return true;
	}
}
