/*
 * Builds the compressor page: a large on/off toggle with its jewel light, and ten parameter knobs
 * in two columns of five, each with an orange value label above it.
 */
package modules.vetta.editor;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.editorcontrols.L6Knob;

import quasania.editor.L6EditorControlFactory;

public class L6VettaCompressorPanel extends L6VettaEditor.VettaPanel
{
	public L6VettaCompressorPanel(L6VettaEditor editor)
	{
		super(editor);
	}
	
	@Override
	public boolean OnInit(L6EditorControlFactory creator, L6ProgressSignal signal)
	{
		SetBackground( m_images.LoadImg("compressor/background.png"), true, true);

		AddWithMouseover( m_images.CreateLargeToggleSwitch( 786688 ), 143, 20 );
		AddWithMouseover( m_images.CreateJewelLight( 786688 ), 13,18);
		
		// Left column at x 25 and right column at x 106, rows 66 pixels apart; each row pairs an
		// index from the 786432 range with one from the 851968 range.
		CreateKnob( 786432, 25, 83 );
		CreateKnob( 851968, 106, 83 );
		CreateKnob( 786433, 25, 149 );
		CreateKnob( 851969, 106,149 );
		CreateKnob( 786435, 25, 215 );
		CreateKnob( 851971, 106, 215 );
		CreateKnob( 786436, 25, 281 );
		CreateKnob( 851972, 106,281 );		
		CreateKnob( 786434, 25, 347 );
		CreateKnob( 851970, 106, 347 );
		return true;
	}
	
	/**
	 * Puts the label one pixel above y in a 51 by 10 box, binds a small knob to the same
	 * parameter, and places it 10 right and 16 down from x, y.
	 */
	private void CreateKnob(int param,int x, int y)
	{
		AddWithMouseover( m_images.CreateOrangeParamLabel(param) ,x,y-1,51,10);
		L6Knob knob=new L6Knob(m_images.small_knob);
		m_editor.AddControl(param,knob);
		AddWithMouseover( knob, x+10, y+16);
	}

	
}
