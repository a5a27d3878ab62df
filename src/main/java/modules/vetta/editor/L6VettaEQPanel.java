/*
 * Builds the editor page for two four-band EQ chains: both response curves share one graph, and
 * knobs and buttons are bound to their parameters. OnInit lays out the graph, a toggle, a mode
 * combo, two knob sets per chain and seven edit buttons. UpdateEQ reads the mode combo into
 * m_4band_mode, loads every band from the parameters and redraws. Graph drags and button presses
 * write parameters through the editor and then call UpdateEQ again. Both handlers choose their
 * parameter set from m_4band_mode, so they rely on UpdateEQ having run first.
 */
package modules.vetta.editor;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.components.L6SimpleLabel;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.editorcontrols.L6ParamLabel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import quasania.editor.L6EditorControlFactory;

public class L6VettaEQPanel
	extends L6VettaEditor.VettaPanel
	implements
		L6VettaEQGraph.EQCurveDisplayHandler,
		ActionListener
{
	public L6VettaEQPanel(L6VettaEditor editor)
	{
		super(editor);
	}

	public boolean OnInit(L6EditorControlFactory ctlFact, L6ProgressSignal sig)
	{
		SetBackground(m_images.LoadImg("eq/background.png"), true, true);

		// Curves are plotted over 20 to 20000 horizontally and -15 to 15 vertically; the grid uses
		// its own, slightly different range.
		m_graph.SetRange(20.0f, 20000.0f, -15.0f, 15.0f); // wide graph area
		m_graph.SetZeroDBLineColor(new Color(0x593700));
		m_graph.SetGridColor(new Color(0x61471d));
		// Each curve gets four bands, matching the band indices 0 to 3 used by UpdateEQ and
		// OnEQBandDragged.
		m_graph.SetupCurve(0, 4, 100);
		m_graph.SetupCurve(1, 4, 100);
		m_graph.SetGridRange(19.0f, 10001.0f, -20.0f, 20.0f);
		m_graph.SetGridVisible(true);

		L6VettaEQGraph.Curve curve1 = m_graph.GetCurve(0);
		L6VettaEQGraph.Curve curve2 = m_graph.GetCurve(1);

		curve1.SetCurveColor(new Color(0x5f76d6));
		curve1.SetBandHandleColor(new Color(0x5978f0));
	    curve1.SetSelectedBandHandleColor(new Color(0x93a6f0));
	    curve1.SetBandPullColor(new Color(0x4a5995));

	    curve2.SetCurveColor(new Color(0xd47d70));
	    curve2.SetBandHandleColor(new Color(0xf17866));
	    curve2.SetSelectedBandHandleColor(new Color(0xf1b1a7));
	    curve2.SetBandPullColor(new Color(0x7d453d));

		Add(m_graph, 29, 58, 309, 154);

		AddWithMouseover(m_images.CreateSmallToggleSwitch(917760), 25, 24);	
	    AddWithMouseover(ctlFact.CreateCombo(917761), 73, 23, 228, 15);	

		// First set for chain 0: four gain knobs, which UpdateEQ reads when m_4band_mode is false.
		CreateKnob(917504, 100, 240, 50);
		CreateKnob(917505, 100, 287, 50);
		CreateKnob(917506, 100, 333, 50);
		CreateKnob(917507, 100, 380, 50);
		                
		// Second set for chain 0, read when m_4band_mode is true; several of its knobs share
		// positions with the first set, e.g. 917508 and 917504 both sit at (100, 240).
		CreateKnob(917508, 100, 240, 50);
		CreateKnob(917510, 50, 287, 50);
		CreateKnob(917511, 100, 287, 50);
		CreateKnob(917512, 150, 287, 50);
		CreateKnob(917513, 50, 333, 50);
		CreateKnob(917514, 100, 333, 50);
		CreateKnob(917515, 150, 333, 50);
		CreateKnob(917509, 100, 380, 50);
		
		// The same two sets for chain 1, shifted 170 pixels right.
		CreateKnob(983040, 270, 240, 50);
		CreateKnob(983041, 270, 287, 50);
		CreateKnob(983042, 270, 333, 50);
		CreateKnob(983043, 270, 380, 50);

		CreateKnob(983044, 270, 240, 50);
		CreateKnob(983046, 220, 287, 50);
		CreateKnob(983047, 270, 287, 50);
		CreateKnob(983048, 320, 287, 50);
		CreateKnob(983049, 220, 333, 50);
		CreateKnob(983050, 270, 333, 50);
		CreateKnob(983051, 320, 333, 50);
		CreateKnob(983045, 270, 380, 50);
		
		// Each button's action command is one of the k constants, which actionPerformed hands to
		// CopySwapZero and Invert.
		Add(SetToolTipAndMouseover(m_images.CreateButtonUpDown("eq/swap.png", this, kSWAP), "Swap EQ 1 & 2"), 161, 218);
		Add(SetToolTipAndMouseover(m_images.CreateButtonUpDown("eq/zero_1.png", this, kZERO1), "Reset EQ 1"), 141, 218);
		Add(SetToolTipAndMouseover(m_images.CreateButtonUpDown("eq/zero_2.png", this, kZERO2), "Reset EQ 2"), 204, 218);
		Add(SetToolTipAndMouseover(m_images.CreateButtonUpDown("eq/invert_1.png", this, kINV1), "Invert EQ 1"), 141, 235);
		Add(SetToolTipAndMouseover(m_images.CreateButtonUpDown("eq/invert_2.png", this, kINV2), "Invert EQ 2"), 204, 235);
		Add(SetToolTipAndMouseover(m_images.CreateButtonUpDown("eq/copy1_2.png", this, kCOPY12), "Copy EQ 1 to 2"), 164, 235);
		Add(SetToolTipAndMouseover(m_images.CreateButtonUpDown("eq/copy2_1.png", this, kCOPY21), "Copy EQ 2 to 1"), 164, 252);


		return true;
	}

	/**
	 * Uses the same text for the tooltip and the editor's mouseover description, and returns the
	 * button so it can go straight into Add.
	 */
	private JButton SetToolTipAndMouseover(JButton b, String desc)
	{
		b.setToolTipText(desc);
		m_editor.AddMouseoverDescription(b, desc);
		return b;
	}

	/**
	 * Centres a knob on (kx, ky), with a 50-wide name label just below it and a labelWidth-wide
	 * value label 15 pixels above its top, both centred on kx. The knob and the value label are
	 * registered under the same paramid.
	 */
	private void CreateKnob(int paramid, int kx, int ky, int labelWidth)
	{
		L6Knob knob = new L6Knob(m_images.orange_knob);
		Add(knob);
		knob.SetCenterLocation(kx - 0, ky - 0);
		m_editor.AddControl(paramid, knob);
		
		// create param name label
		L6SimpleLabel n = new L6SimpleLabel(true);
		n.SetTextAlign(0);
		n.setFont(m_images.orange_text_font);
		knob.SetNameLabel(n, true);
		int nameW = 50;
		int labelW = labelWidth;
		// The label's top is 5 pixels above the knob's bottom edge; kx 100 gives a label spanning
		// x 75 to 125.
		Add(n, kx - nameW /2, knob.getY() + knob.getHeight() - 5, nameW, 20);

		// value label
		L6ParamLabel v = new L6ParamLabel();
		m_editor.AddControl(paramid, v);
		Add(v, kx - labelW /2, knob.getY() - 15, labelW, 16);

		v.setFont(m_images.orange_text_font);
		v.SetAntiAliased(true);
		v.SetTextAlign(0);
		
		m_editor.AddMouseoverDescription(knob);
		m_editor.AddMouseoverDescription(v);
	}
	
	public void Update()
	{
		UpdateEQ();
	}

	/**
	 * Rebuilds all four bands of both curves from the current parameters, then recomputes the
	 * responses and repaints. In four-band mode, low and high keep fixed frequency and Q (100 and
	 * 8000, Q 1), and the middle bands take frequency, Q and gain from parameters. Otherwise every
	 * band has a fixed frequency and Q, and only its gain comes from a parameter.
	 */
	public void UpdateEQ()
	{
		// This is the only place m_4band_mode is set; the drag and button handlers read it.
		m_4band_mode = m_editor.GetParam(917761) == 34340865;

		float eq1LowGain = 0.0f;
		float eq1LowMidGain = 0.0f;
		float eq1HighMidGain = 0.0f;

		L6VettaEQGraph.Curve curve0 = m_graph.GetCurve(0);
		L6VettaEQGraph.Curve curve1 = m_graph.GetCurve(1);

		if (m_4band_mode)
		{
			float freq = 100.0f;
			float Q = 1.0f;
			curve0.SetBand(0, "Low", 3, freq, Q, m_editor.GetFloatParam(917508));
			curve1.SetBand(0, "Low", 3, freq, Q, m_editor.GetFloatParam(983044));
			curve0.SetBand(1, "LowMid", 1, m_editor.GetFloatParam(917510), m_editor.GetFloatParam(917511), m_editor.GetFloatParam(917512));
			curve0.SetBand(2, "HiMid", 1, m_editor.GetFloatParam(917513), m_editor.GetFloatParam(917514), m_editor.GetFloatParam(917515));
			curve1.SetBand(1, "LowMid", 1, m_editor.GetFloatParam(983046), m_editor.GetFloatParam(983047), m_editor.GetFloatParam(983048));
			curve1.SetBand(2, "HiMid", 1, m_editor.GetFloatParam(983049), m_editor.GetFloatParam(983050), m_editor.GetFloatParam(983051));
			freq = 8000.0f;
			Q = 1.0f;
			curve0.SetBand(3, "High", 2, freq, Q, m_editor.GetFloatParam(917509));
			curve1.SetBand(3, "High", 2, freq, Q, m_editor.GetFloatParam(983045));
		}
		else
		{
			float freq = 100.0f;
			float Q = 1.0f;
			curve0.SetBand(0, "Low", 3, freq, Q, m_editor.GetFloatParam(917504));
			curve1.SetBand(0, "Low", 3, freq, Q, m_editor.GetFloatParam(983040));
			freq = 300.0f;
			Q = 0.5f;
			curve0.SetBand(1, "LowMid", 1, freq, Q, m_editor.GetFloatParam(917505));
			curve1.SetBand(1, "LowMid", 1, freq, Q, m_editor.GetFloatParam(983041));
			freq = 1200.0f;
			Q = 0.5f;
			curve0.SetBand(2, "HiMid", 1, freq, Q, m_editor.GetFloatParam(917506));
			curve1.SetBand(2, "HiMid", 1, freq, Q, m_editor.GetFloatParam(983042));
			freq = 8000.0f;
			Q = 1.0f;
			curve0.SetBand(3, "High", 2, freq, Q, m_editor.GetFloatParam(917507));
			curve1.SetBand(3, "High", 2, freq, Q, m_editor.GetFloatParam(983043));
		}

		curve0.CalculateResponse();
		curve1.CalculateResponse();
		m_graph.repaint();
	}
	
	/**
	 * Maps a dragged band to parameter ids, writes the frequency and dB back, then redraws. Chain
	 * 0 maps to the 9175xx ids that UpdateEQ reads for curve 0; any other chain maps to the 9830xx
	 * ids.
	 */
	public void OnEQBandDragged(int chainNum, int bandNum, float freq, float db)
	{
		int eq = chainNum == 0 ? 1 : 0;

		if (m_4band_mode)
		{
			int paramFreq = -1;
			int paramQ = -1;
			int paramGain = -1;

			// Only the middle bands have a frequency parameter. For example, chain 1, band 2 gives
			// eq 0, so 983049 receives freq and 983051 receives db; bands 0 and 3 change only
			// gain.
			switch (bandNum)
			{
				case 0: paramGain = eq != 0 ? 917508 : 983044; break;
				case 1: paramFreq = eq != 0 ? 917510 : 983046; paramQ = eq != 0 ? 917511 : 983047; paramGain = eq != 0 ? 917512 : 983048; break;
				case 2: paramFreq = eq != 0 ? 917513 : 983049; paramQ = eq != 0 ? 917514 : 983050; paramGain = eq != 0 ? 917515 : 983051; break;
				case 3: paramGain = eq != 0 ? 917509 : 983045; break;
			}		
			if (paramFreq != -1)
				m_editor.SetDisplayedParam(paramFreq, freq, true, true, true);
			if (paramGain != -1)
				m_editor.SetDisplayedParam(paramGain, db, true, true, true);
		}
		else
		{
			int paramFreq = -1;
			int paramQ = -1;
			int paramGain = -1;

			// paramFreq stays -1 in this mode, so a drag changes only the gain.
			switch (bandNum)
			{
				case 0: paramGain = eq != 0 ? 917504 : 983040; break;
				case 1: paramGain = eq != 0 ? 917505 : 983041; break;
				case 2: paramGain = eq != 0 ? 917506 : 983042; break;
				case 3: paramGain = eq != 0 ? 917507 : 983043; break;
			}		
			if (paramFreq != -1)
				m_editor.SetDisplayedParam(paramFreq, freq, true, true, true);
			if (paramGain != -1)
				m_editor.SetDisplayedParam(paramGain, db, true, true, true);
		}
		UpdateEQ();
	}
	
	public void OnEQBandSelected(int chainNum, int bandNum)
	{
		m_graph.SelectBand(chainNum, bandNum);
	}

	/**
	 * Passes every parameter pair through both helpers, and each helper acts only on its own
	 * commands, so one press applies one operation to a whole chain. Invert receives only gain
	 * pairs. Reset values depend on the parameter: 250 and 1000 for the middle-band frequencies,
	 * 0.1 for Q and 0 for gains.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String action = e.getActionCommand();
		
		if (m_4band_mode)
		{
			CopySwapZero(action, 917508, 983044, 0.0f);
			CopySwapZero(action, 917510, 983046, 250.0f);
			CopySwapZero(action, 917511, 983047, 0.1f);
			CopySwapZero(action, 917512, 983048, 0.0f);
			CopySwapZero(action, 917513, 983049, 1000.0f);
			CopySwapZero(action, 917514, 983050, 0.1f);
			CopySwapZero(action, 917515, 983051, 0.0f);
			CopySwapZero(action, 917509, 983045, 0.0f);
			Invert(action, 917508, 983044);
			Invert(action, 917512, 983048);
			Invert(action, 917515, 983051);
			Invert(action, 917509, 983045);
		}
		else
		{
			CopySwapZero(action, 917504, 983040, 0.0f);
			CopySwapZero(action, 917505, 983041, 0.0f);
			CopySwapZero(action, 917506, 983042, 0.0f);
			CopySwapZero(action, 917507, 983043, 0.0f);
			Invert(action, 917504, 983040);
			Invert(action, 917505, 983041);
			Invert(action, 917506, 983042);
			Invert(action, 917507, 983043);
		}
		UpdateEQ();
	}

	/**
	 * Applies swap, reset or copy to one pair, where param1 belongs to EQ 1, param2 to EQ 2, and
	 * zero is the reset value; any other command changes nothing.
	 */
	private void CopySwapZero(String action, int param1, int param2, float zero)
	{
		if (action == kSWAP)
		{
			// param1 is read before it is overwritten, so its old value reaches param2.
			float p = m_editor.GetFloatParam(param1);
			m_editor.SetFloatParam(param1, m_editor.GetFloatParam(param2), true, true);
			m_editor.SetFloatParam(param2, p, true, true);
		}
		else if (action == kZERO1)
			m_editor.SetFloatParam(param1, zero, true, true);
		else if (action == kZERO2)
			m_editor.SetFloatParam(param2, zero, true, true);
		else if (action == kCOPY12)
			m_editor.SetFloatParam(param2, m_editor.GetFloatParam(param1), true, true);
		else if (action == kCOPY21)
			m_editor.SetFloatParam(param1, m_editor.GetFloatParam(param2), true, true);
	}
	/**
	 * Negates the chosen EQ's value; a gain of 6 becomes -6.
	 */
	private void Invert(String action, int param1, int param2)
	{
		if (action == kINV1)
			m_editor.SetFloatParam(param1, -m_editor.GetFloatParam(param1), true, true);
		else if (action == kINV2)
			m_editor.SetFloatParam(param2, -m_editor.GetFloatParam(param2), true, true);
	}

	/**
	 * The graph reports drags and selections back to this panel as its EQCurveDisplayHandler.
	 */
	private L6VettaEQGraph m_graph = new L6VettaEQGraph(this, 2);
	private boolean m_4band_mode = false;
	
	/**
	 * Action commands shared by the OnInit buttons and the checks in CopySwapZero and Invert.
	 */
	private static final String kSWAP = "swap";
	private static final String kZERO1 = "z1";
	private static final String kZERO2 = "z2";
	private static final String kINV1 = "i1";
	private static final String kINV2 = "i2";
	private static final String kCOPY12 = "c12";
	private static final String kCOPY21 = "c21";
}
