/*
 * Builds the tremolo editor panel when it is initialized. It sets the background image, then
 * places a sync toggle, a frequency knob and two blocks of controls. Each control is tied to an
 * editor parameter id and registered for mouseover descriptions.
 */
package modules.vetta.editor;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.editorcontrols.L6ToggleButton;

import quasania.editor.L6EditorControlFactory;

public class L6VettaTremoloPanel extends L6VettaEditor.VettaPanel {
  // ------------- public API -------------
  public L6VettaTremoloPanel(L6VettaEditor editor) {
    super(editor);
  }


  // ------------- overrides -------------
  public boolean OnInit(L6EditorControlFactory cf, L6ProgressSignal p) {
    SetBackground(m_images.LoadImg("tremolo/background.png"), true, true);

    // bpm sync
    L6ToggleButton pt = new L6ToggleButton(m_images.LoadImgArray("tremolo/button-sync.png", 1, 4), 4);
    // The toggle is registered with the editor under id 590081 before it is placed at (13, 101).
    // Its image strip is cut into a 1 by 4 grid for its 4 states.
    m_editor.AddControl(590081, pt);
    AddWithMouseover(pt, 13, 101);

    // freq
    AddWithMouseover(m_images.CreateOrangeParamLabel(655618), 112, 107, 51, 10);
    // The factory-made knob is placed on this panel at (138, 137), and its description is added
    // for mouseover. The label above it shares id 655618.
    m_editor.AddMouseoverDescription(cf.CreateKnob(655618, this, 138, 137, true, m_images.small_knob));

    // on
    AddWithMouseover(m_images.CreateLargeToggleSwitch(590080), 19, 29);

    // type
    AddWithMouseover(m_images.CreateOrangeComboBox(589824), 63, 88, 103, 10);

    // knob with its label and knob box
    AddWithMouseover(m_images.CreateOrangeParamLabel(589828), 63, 15, 51, 10);
    m_editor.AddMouseoverDescription(cf.CreateKnob(589828, this, 90, 49, true, m_images.small_knob));

    m_images.CreateOrangeKnobBox(this, 589825, 589826, 589827, 121, 17);

    // **********************************************
    // second block
    // **********************************************

    // on
    AddWithMouseover(m_images.CreateLargeToggleSwitch(590080), 19, 184);

    // type
    AddWithMouseover(m_images.CreateOrangeComboBox(655360), 63, 243, 103, 10);

    // knob with its label and knob box
    AddWithMouseover(m_images.CreateOrangeParamLabel(655364), 63, 170, 51, 10);
    m_editor.AddMouseoverDescription(cf.CreateKnob(655364, this, 90, 205, true, m_images.small_knob));

    m_images.CreateOrangeKnobBox(this, 655361, 655362, 655363, 121, 172);


    return true;
  }

} // end class --------------------------------------------------------------
