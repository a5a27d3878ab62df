/*
 * Builds the double tracker page: an enable button bound to its parameter, and three factory-made
 * small knobs, each with an orange value label above it. All of these are registered for mouseover
 * descriptions.
 */
package modules.vetta.editor;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.editorcontrols.L6ToggleButton;

import quasania.editor.L6EditorControlFactory;

public class L6VettaDblTrkrPanel extends L6VettaEditor.VettaPanel
{
	public L6VettaDblTrkrPanel(L6VettaEditor editor)
	{
		super(editor);
	}
	
	@Override
	public boolean OnInit(L6EditorControlFactory factory, L6ProgressSignal signal)
	{
		SetBackground( m_images.LoadImg("doubletracker/background.png"), true, true);

		L6ToggleButton button=new L6ToggleButton( m_images.LoadImgArray( "doubletracker/button-enable.png", 1, 4 ), 4);
		m_editor.AddControl( 1376256, button );
		AddWithMouseover( button, 50, 90);
		
		// Labels are 51 by 10 at y 14; each knob sits at y 49, 27 to 29 pixels right of its
		// label's x.
		AddWithMouseover( m_images.CreateOrangeParamLabel( 1376257) ,22,14,51,10);
		m_editor.AddMouseoverDescription( factory.CreateKnob(1376257, this, 49, 49, true, m_images.small_knob) );

		AddWithMouseover( m_images.CreateOrangeParamLabel( 1376258) ,92,14,51,10);
		m_editor.AddMouseoverDescription( factory.CreateKnob(1376258, this, 120, 49, true, m_images.small_knob) );

		AddWithMouseover( m_images.CreateOrangeParamLabel( 1376259) ,157,14,51,10);
		m_editor.AddMouseoverDescription( factory.CreateKnob(1376259, this, 186, 49, true, m_images.small_knob));
				
		return true;
	}
}
