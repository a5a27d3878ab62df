/*
 * Builds the Variax editor panel. Three family-specific combo boxes are stacked at one spot, next
 * to a family-switch combo, per-family parameter knobs and an enable toggle. Each family-specific
 * control goes into one of three component groups. Update shows only the group whose index equals
 * the family parameter, so the stacked controls are not shown together. The groups are filled in
 * OnInit, so OnInit must run before Update can show anything.
 */
package modules.vetta.editor;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.L6ComponentGroup;
import cmn.l6java.gui.components.L6SimpleLabel;
import cmn.l6java.gui.editorcontrols.L6ComboBox;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.editorcontrols.L6ParamLabel;
import cmn.l6java.gui.editorcontrols.L6ToggleButton;

import java.awt.Color;

import quasania.editor.L6EditorControlFactory;

public class L6VettaVariaxPanel extends L6VettaEditor.VettaPanel {
  /**
   * Index i holds the controls of family i. Update compares that index directly with the value of
   * parameter 1441805.
   */
  private L6ComponentGroup[] m_fam_group = { new L6ComponentGroup(), new L6ComponentGroup(), new L6ComponentGroup() };


  // ------------- public API -------------
  public L6VettaVariaxPanel(L6VettaEditor editor) {
    super(editor);
  }

  public boolean OnInit(L6EditorControlFactory f, L6ProgressSignal progress) {
    SetBackground(m_images.LoadImg("variax/background.png"), true, true);

    // one list per family, all at the same position
    L6ComboBox combo = m_images.CreateOrangeComboBox(1441796);
    combo.SetMaxHeight(350);
    // Auto-hide is switched off here and on every other grouped control. Their visibility is set
    // through their family group in Update.
    combo.GetCore().SetAutoHide(false);
    m_fam_group[0].AddComponent(combo);
    AddWithMouseover(combo, 76, 36, 104, 10);

    combo = m_images.CreateOrangeComboBox(1441798);
    combo.GetCore().SetAutoHide(false);
    m_fam_group[1].AddComponent(combo);
    AddWithMouseover(combo, 76, 36, 104, 10);

    combo = m_images.CreateOrangeComboBox(1441801);
    combo.SetMaxHeight(350);
    combo.GetCore().SetAutoHide(false);
    m_fam_group[2].AddComponent(combo);
    AddWithMouseover(combo, 76, 36, 104, 10);

    // family switch
    combo = m_images.CreateOrangeComboBox(1441805);
    AddWithMouseover(combo, 76, 18, 104, 10);

    // params
    CreateParamKnob(0, f, 192, 36, 1441797);

    // Knob columns are 49 pixels apart. Family 2 fills x 192, 241 and 290, family 1 the first two,
    // and family 0 only one.
    CreateParamKnob(1, f, 192, 36, 1441799);
    CreateParamKnob(1, f, 241, 36, 1441800);

    CreateParamKnob(2, f, 192, 36, 1441802);
    CreateParamKnob(2, f, 241, 36, 1441803);
    CreateParamKnob(2, f, 290, 36, 1441804);

    // on
    L6ToggleButton pt = new L6ToggleButton(m_images.LoadImgArray("variax/button-enabled.png", 1, 4), 4);
    m_editor.AddControl(14, pt);
    AddWithMouseover(pt, 64, 59);
    
    return true;
  }

  /** Shows only the controls of the currently selected family. */
  public void Update() {
    // A value outside 0 to 2 hides all three groups, since no index matches it.
    int fam = m_editor.GetParam(1441805);
    for (int i = 0; i < m_fam_group.length; ++i) m_fam_group[i].SetVisible(i == fam);
  }


  // ------------- internal -------------
  private void CreateParamKnob(int fg_idx, L6EditorControlFactory f, int x, int y, int param_id) {
    L6ParamLabel pl = m_images.CreateOrangeParamLabel(param_id);
    pl.GetCore().SetAutoHide(false);
    // AddComponent returns the component it receives, so the label is grouped and placed in one
    // call. It sits one pixel above y.
    Add(m_fam_group[fg_idx].AddComponent(pl), x, y-1, 39, 10);

    // The knob is offset from the column origin. For x 192 and y 36 it lands at (213, 67), and its
    // name label goes below it at y 81.
    L6Knob knob = f.CreateKnob(param_id, this, x+21, y+31, true, m_images.small_knob);
    m_fam_group[fg_idx].AddComponent(knob);
    knob.GetCore().SetAutoHide(false);
    L6SimpleLabel l = new L6SimpleLabel(true);
    l.setFont(m_images.orange_text_font);
    l.setForeground(Color.white);
    l.SetTextAlign(0);
    Add(m_fam_group[fg_idx].AddComponent(l), x, y+45, 39, 11);
    // The white, centred label is bound to the knob as its name label, and it is in the same
    // family group, so it is hidden with the knob.
    knob.SetNameLabel(l, true);
    m_editor.AddMouseoverDescription(knob);
  }

} // end class --------------------------------------------------------------
