/*
 * Builds and keeps in step the stomp-effect section of the editor, with three identical
 * sub-panels, each holding an on/off LED and footswitch, a model picker, note-lock controls and a
 * row of knobs bound to editor parameter handles. OnInit loads every image first, because each
 * SingleStompPanel constructor reads those image fields while it wires its controls. Update then
 * reads parameters back from the editor: UpdatePanels picks an overlay image per selected model
 * family, and UpdateOrder decodes each stomp's slot value into amp labels and a left, middle or
 * right screen position. StompModelComboHandler groups the model popup menus using the same family
 * codes as the overlay lookup.
 */
package modules.vetta.editor;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6SimpleLabel;
import cmn.l6java.gui.components.L6StructuredComboBox;
import cmn.l6java.gui.editorcontrols.L6ComboBox;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.editorcontrols.L6LED;
import cmn.l6java.gui.editorcontrols.L6ParamLabel;
import cmn.l6java.gui.editorcontrols.L6ToggleButton;
import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6ParamFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

import quasania.editor.L6EditorControlFactory;
import quasania.editor.L6EditorGUIBase;

/**
 * Stomp section.
 */
public class L6VettaStompPanel extends L6VettaEditor.VettaPanel {
    /**
     * Only passes the editor to the base panel; all controls are built later in OnInit.
     */
    public L6VettaStompPanel(L6VettaEditor editor) {
        super(editor);
    }

    /**
     * Initialize.
     */
    @Override
    public boolean OnInit(L6EditorControlFactory control_factory,
            L6ProgressSignal ps) {

        // The fonts must exist before the stomp panels are built, because CreateKnob copies them
        // onto every knob's name and value labels.
        m_stompknoblabel_namefont = new Font("Verdana", Font.BOLD, 8);
        m_stompknoblabel_valuefont = new Font("Verdana", Font.PLAIN, 9);

        // Load backgrounds.
        SetBackground(m_editor.m_images.LoadImg("stomp/background-stomps.png"), true, true);

        // One overlay per effect family; GetPanelImageForModel returns these, and each stomp
        // paints its overlay over the knob area.
        m_img_panel_distortion = m_editor.m_images.LoadImg("stomp/overlay-distortion.png");
        m_img_panel_modulation = m_editor.m_images.LoadImg("stomp/overlay-mod.png");
        m_img_panel_delay = m_editor.m_images.LoadImg("stomp/overlay-delay.png");
        m_img_panel_dynamics = m_editor.m_images.LoadImg("stomp/overlay-dyn.png");
        m_img_panel_synth = m_editor.m_images.LoadImg("stomp/overlay-filter.png");

        // The stomp and amp label images are read by the SingleStompPanel constructor and
        // paintComponent, so they are loaded before the three panels are created below.
        m_img_stomp1_label = m_editor.m_images.LoadImg("stomp/stomp1.png");
        m_img_stomp2_label = m_editor.m_images.LoadImg("stomp/stomp2.png");
        m_img_stomp3_label = m_editor.m_images.LoadImg("stomp/stomp3.png");
        m_img_amp1_label = m_editor.m_images.LoadImg("stomp/stomp-amp1.png");
        m_img_amp2_label = m_editor.m_images.LoadImg("stomp/stomp-amp2.png");

        m_img_led = m_editor.m_images.LoadImg("stomp/LED-on.png");

        m_img_notelock_bg = m_img_led = m_editor.m_images.LoadImg("stomp/notelock_bg.png");


        // Loads one strip cut into two frames, up then down. If the load returns null, both toggle
        // fields stay null and the footswitches are built without images.
        L6Image[] imgs = m_editor.m_images.LoadImgArray("stomp/stomp-footswitch.png", 1, 2);
        if (imgs != null) {
            m_img_toggle_up = imgs[0];
            m_img_toggle_down = imgs[1];
        }

        m_img_led = m_editor.m_images.LoadImg("stomp/LED-on.png");


        // The number passed in selects which parameter handles, label image and label position
        // each panel uses; any value other than 0 or 1 gets the third stomp's set.
        m_stomp1 = new SingleStompPanel(control_factory, 0);
        m_stomp2 = new SingleStompPanel(control_factory, 1);
        m_stomp3 = new SingleStompPanel(control_factory, 2);

        // Each panel is added at the origin; UpdateOrder, called through Update at the end of
        // OnInit, moves it to its column.
        Add(m_stomp1, 0, 0);
        Add(m_stomp2, 0, 0);
        Add(m_stomp3, 0, 0);


        // Parameter labels.
        m_tempo = new L6ParamLabel();
        m_tempo.GetCore().SetAutoHide(false);
        m_tempo.setForeground(Color.WHITE);
        // Binding the label to its handle lets the editor fill in the tempo text; auto-hide is
        // turned off so the label stays visible unless SetTempoVisible hides it.
        m_editor.AddControl(1441793, m_tempo);
        // Puts a 100 by 15 label 10 pixels in from the right and bottom edges, using the panel
        // size in effect at this point.
        Add(m_tempo, getWidth() - 100 - 10, getHeight() - 15 - 10, 100, 15);


        // All done.
        Update();
        // Update runs only after all three stomp panels exist, since it calls methods on each of
        // them.
        return true;
    }

    /**
     * Show/hide tempo.
     */
    public void SetTempoVisible(boolean en) {
        // Changes only the label's visibility; its binding to the tempo parameter stays in place.
        m_tempo.setVisible(en);
    }

    /**
     * Update all stuff from parameters of the stomp section.
     * This should be called after preset data was updated.
     */
    @Override
    public void Update() {
        // Overlays are refreshed before order and amp labels; the two steps read separate
        // parameters and do not depend on each other.
        UpdatePanels();
        UpdateOrder();
    }

    /**
     * Update overlay panel images.
     */
    public void UpdatePanels() {
        // These are the same three handles the panels bind to their model combos, so each overlay
        // follows the model chosen in that stomp's combo.
        int model0 = m_editor.GetIntParam(393219);
        int model1 = m_editor.GetIntParam(458755);
        int model2 = m_editor.GetIntParam(524291);
        m_stomp1.SetOverlayImage(GetPanelImageForModel(model0));
        m_stomp2.SetOverlayImage(GetPanelImageForModel(model1));
        m_stomp3.SetOverlayImage(GetPanelImageForModel(model2));
    }


    /**
     * Pop up combo for model.
     * @param screen_x relative to screen.
     */
    public void ShowModelPopup(int model_num, Component origin,
            int screen_x, int screen_y) {
        // Any number outside 0 to 2 is ignored and no popup opens.
        switch (model_num) {
            case 0:
                m_stomp1.m_model_combo.ShowPopup(origin, screen_x, screen_y);
                break;

            case 1:
                m_stomp2.m_model_combo.ShowPopup(origin, screen_x, screen_y);
                break;

            case 2:
                m_stomp3.m_model_combo.ShowPopup(origin, screen_x, screen_y);
                break;

            default:
                break;
        }
    }


    /**
     * Translate slot code into amp bits (0x000f amp 1, 0x00f0 amp 2)
     * and position (0xf000).
     */
    private int TranslateStompSlot(int code) {
        // Each known code maps to a packed value that UpdateOrder splits with three masks. For
        // example, 0x1022 gives amp 1 bits 0x2, amp 2 bits 0x20 and position 0x1000, and 0x3210
        // gives no amp 1 bits, amp 2 bits 0x10 and position 0x3000.
        switch (code) {
            case 16908291:
                return 0x0011;
            case 16908292:
                return 0x1022;
            case 16908293:
                return 0x2033;
            case 16908294:
                return 0x3210;
            case 16908295:
                return 0x4220;
            case 16908296:
                return 0x5230;
            case 16908297:
                return 0x3101;
            case 16908298:
                return 0x4102;
            case 16908299:
                return 0x5103;
        }
        // An unknown code yields 0. The stomp then gets position 0, and with no amp bits
        // SetAmpMode falls back to the amp 2 label.
        return 0;
    }

    /**
     * Update amp labels and order of the stomps from their slot parameters.
     */
    public void UpdateOrder() {
        // Only the low nibble, the second nibble and the top nibble are read; positions are
        // compared as raw masked values, so 0x1000 sorts before 0x3000.
        int ord = TranslateStompSlot(m_editor.GetIntParam(393217));

        int s0_amp1 = ord & 0x000f;
        int s0_amp2 = ord & 0x00f0;
        int s0_pos = ord & 0xf000;

        ord = TranslateStompSlot(m_editor.GetIntParam(458753));

        int s1_amp1 = ord & 0x000f;
        int s1_amp2 = ord & 0x00f0;
        int s1_pos = ord & 0xf000;

        ord = TranslateStompSlot(m_editor.GetIntParam(524289));

        int s2_amp1 = ord & 0x000f;
        int s2_amp2 = ord & 0x00f0;
        int s2_pos = ord & 0xf000;

        int o0, o1, o2;


        // Which amps are shown for each stomp.
        m_stomp1.SetAmpMode(s0_amp1 != 0, s0_amp2 != 0);
        m_stomp2.SetAmpMode(s1_amp1 != 0, s1_amp2 != 0);
        m_stomp3.SetAmpMode(s2_amp1 != 0, s2_amp2 != 0);


        // Picks the screen column of each stomp from the sorted order of the three positions,
        // trying all six orderings. Ties pass the <= tests, so equal positions keep the stomps in
        // their own order. Example: positions 0x3000, 0x1000 and 0x2000 fail the first test and
        // match the second, so stomp 2 goes left, stomp 3 in the middle and stomp 1 right.
        if (s0_pos <= s1_pos && s1_pos <= s2_pos) {
            o0 = 0; o1 = 1; o2 = 2;
        } else if (s1_pos <= s2_pos && s2_pos <= s0_pos) {
            o0 = 2; o1 = 0; o2 = 1;
        } else if (s2_pos <= s0_pos && s0_pos <= s1_pos) {
            o0 = 1; o1 = 2; o2 = 0;
        } else if (s0_pos <= s2_pos && s2_pos <= s1_pos) {
            o0 = 0; o1 = 2; o2 = 1;
        } else if (s2_pos <= s1_pos && s1_pos <= s0_pos) {
            o0 = 2; o1 = 1; o2 = 0;
        } else if (s1_pos <= s0_pos && s0_pos <= s2_pos) {
            o0 = 1; o1 = 0; o2 = 2;
        } else {
            o0 = 0; o1 = 1; o2 = 2;
        }

        // SetOrder turns 0, 1 and 2 into x positions 41, 272 and 505.
        m_stomp1.SetOrder(o0);
        m_stomp2.SetOrder(o1);
        m_stomp3.SetOrder(o2);
    }

    /**
     * Get image for panel for given model.
     */
    private L6Image GetPanelImageForModel(int handle) {
        // Extract model family.
        switch (L6Assets.GetFamily(handle)) {
            // The family codes here match those in StompModelComboHandler, so a model's overlay
            // agrees with the menu group it is listed under; a change to one mapping needs the
            // same change in the other.
            case 327680:
                return m_img_panel_distortion;
            case 196608:
                return m_img_panel_modulation;
            case 131072:
                return m_img_panel_delay;
            case 0:
                return m_img_panel_dynamics;
            case 655360:
                return m_img_panel_synth;
        }
        // An unknown family gives null, and paintComponent then draws no overlay for that stomp.
        return null;
    }

    // ================ P r i v a t e   M e m b e r s ==================
    private StompModelComboHandler m_stomp_model_combo_handler
            = new StompModelComboHandler();
    /**
     * Built lazily by the first SingleStompPanel and then reused as the layout of every stomp's
     * knob panel.
     */
    private L6VettaEditor.PresetLayout m_stomp_knob_panel_layout = null;

    // Images.
    private L6Image m_img_panel_distortion = null;
    private L6Image m_img_panel_modulation = null;
    private L6Image m_img_panel_delay = null;
    private L6Image m_img_panel_dynamics = null;
    private L6Image m_img_panel_synth = null;

    private L6Image m_img_stomp1_label = null;
    private L6Image m_img_stomp2_label = null;
    private L6Image m_img_stomp3_label = null;
    private L6Image m_img_amp1_label = null;
    private L6Image m_img_amp2_label = null;

    private L6Image m_img_led = null;
    private L6Image m_img_toggle_up = null;
    private L6Image m_img_toggle_down = null;
    private L6Image m_img_notelock_bg = null;

    // Controls.
    private SingleStompPanel m_stomp1 = null;
    private SingleStompPanel m_stomp2 = null;
    private SingleStompPanel m_stomp3 = null;

    // Style and text.
    private Color m_stompknoblabel_color = Color.black;
    private Font m_stompknoblabel_namefont = null;
    private Font m_stompknoblabel_valuefont = null;
    /**
     * Set in OnInit; SetTempoVisible assumes OnInit has already run.
     */
    private L6ParamLabel m_tempo = null;

    /**
     * Manages customized popup structure based on available effect families.
     */
    class StompModelComboHandler implements L6StructuredComboBox.Handler {
        /**
         * Rebuilds the popup menu from scratch each time it is called: it clears the root, adds
         * five family branches, then places each association pair under the branch for its family.
         */
        @Override
        public void OnUpdateComboBoxStructure(L6StructuredComboBox comboBox) {
            L6ParamFormat pf = comboBox.GetCore().GetFormat();

            String famname_list[] = {
                "Distortion", "Modulation", "Delay", "Dynamics", "Synth"
            };

            L6StructuredComboBox.MenuBranch br_lvl1 = comboBox.GetRootMenu();
            // The root is cleared before the format check, so a combo whose format is not an
            // association format ends up with an empty menu.
            br_lvl1.RemoveAll();
            if (pf instanceof L6AssociationFormat) {
                L6AssociationFormat af = (L6AssociationFormat)pf;
                L6StructuredComboBox.MenuBranch brlist_lvl2[] =
                        new L6StructuredComboBox.MenuBranch[famname_list.length];

                // Prepare menu structure.
                brlist_lvl2[0] = br_lvl1.AddBranch(famname_list[0], null);
                brlist_lvl2[1] = br_lvl1.AddBranch(famname_list[1], null);
                brlist_lvl2[2] = br_lvl1.AddBranch(famname_list[2], null);
                brlist_lvl2[3] = br_lvl1.AddBranch(famname_list[3], null);
                brlist_lvl2[4] = br_lvl1.AddBranch(famname_list[4], null);

                // Fill some values.
                Vector pair_list = af.GetAllPairsOrdered();
                int cnt = pair_list.size();
                for (int i=0; i<cnt; i++) {
                    L6AssociationFormat.ObjectValuePair op =
                            (L6AssociationFormat.ObjectValuePair)pair_list.get(i);
                    // A pair whose family matches none of the cases below stays on the top menu
                    // level, next to the family branches.
                    L6StructuredComboBox.MenuBranch target_br = br_lvl1; // For unknown family we use main lvl.

                    // Put this item to the right place.
                    switch (L6Assets.GetFamily(op.value.GetBits())) {
                        // The same family codes as GetPanelImageForModel, each mapped to the
                        // branch index of its name in famname_list.
                        case 327680:
                            target_br = brlist_lvl2[0];
                            break;
                        case 196608:
                            target_br = brlist_lvl2[1];
                            break;
                        case 131072:
                            target_br = brlist_lvl2[2];
                            break;
                        case 0:
                            target_br = brlist_lvl2[3];
                            break;
                        case 655360:
                            target_br = brlist_lvl2[4];
                            break;
                    }

                    if (target_br != null) {
                        // The leaf is labelled with the pair's object as text and carries the pair
                        // itself as its value.
                        target_br.AddLeaf(String.valueOf(op.object), null, op);
                    }
                }
            }
        }
    }

    /**
     * Single stomp panel.
     */
    private class SingleStompPanel extends L6Panel {
        /**
         * Set by SetOverlayImage and may be null, in which case no overlay is drawn.
         */
        private L6Image m_overlay_img = null;

        /**
         * Chosen by stomp number in the constructor and drawn unconditionally by paintComponent.
         */
        private L6Image m_label_img = null;

        private L6LED    m_enable_led = null;
        private L6ToggleButton m_enable_switch = null;
        private L6StructuredComboBox    m_model_combo = null;

        private int m_label_x = 0;
        private int m_label_y = 0;

        /**
         * Only these three modes exist; SetAmpMode chooses one and paintComponent draws the
         * matching amp labels.
         */
        private static final int AMP1 = 0;
        private static final int AMP2 = 1;
        private static final int AMP12 = 2;
        private int m_amp_mode = AMP12; // Default mode is AMP1|AMP2.

        /**
         * Fixes the panel at 194 by 391 pixels with absolute placement; SetOrder later moves it
         * but never resizes it.
         */
        public SingleStompPanel(L6EditorControlFactory control_factory, int stomp_no) {
            setOpaque(false);

            SetAbsoluteLayout();
            setBounds(0, 0, 194, 391);

            // ON|OFF LED.
            m_enable_led = new L6LED(null, m_img_led, 0);
            Add(m_enable_led, 82, 224);

            // ON|OFF switch.
            m_enable_switch = new L6ToggleButton(m_img_toggle_up, m_img_toggle_down,
                    m_img_toggle_up, m_img_toggle_down);
            m_enable_switch.SetInstant(true);
            AddWithMouseover(this, m_enable_switch, 75, 245);


            // Three rows of ten slots, all -1; the constructor fills only the row for this stomp.
            // Slot 0 is the model, slot 1 the first knob, slots 2 and 3 the note-lock enable and
            // note value, and slots 4 to 9 the remaining knobs.
            int stomp_param_table[][] = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1,
                    -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};


            // Fill param tables.
            if (stomp_no == 0) {
                m_label_x = 2;
                m_label_y = 259;
                m_label_img = m_img_stomp1_label;

                // Add param handles for the 1st stomp.
                m_editor.AddControl(393216, m_enable_led);
                m_editor.AddControl(393216, m_enable_switch);

                stomp_param_table[stomp_no][0] = 393219;
                stomp_param_table[stomp_no][1] = 393220;
                stomp_param_table[stomp_no][2] = 393221;
                stomp_param_table[stomp_no][3] = 393222;
                stomp_param_table[stomp_no][4] = 393223;
                stomp_param_table[stomp_no][5] = 393224;
                stomp_param_table[stomp_no][6] = 393225;
                stomp_param_table[stomp_no][7] = 393226;
                stomp_param_table[stomp_no][8] = 393227;
                stomp_param_table[stomp_no][9] = 393228;
            } else if (stomp_no == 1) {
                m_label_x = 60;
                m_label_y = 287;
                m_label_img = m_img_stomp2_label;

                m_editor.AddControl(458752, m_enable_led);
                m_editor.AddControl(458752, m_enable_switch);

                stomp_param_table[stomp_no][0] = 458755;
                stomp_param_table[stomp_no][1] = 458756;
                stomp_param_table[stomp_no][2] = 458757;
                stomp_param_table[stomp_no][3] = 458758;
                stomp_param_table[stomp_no][4] = 458759;
                stomp_param_table[stomp_no][5] = 458760;
                stomp_param_table[stomp_no][6] = 458761;
                stomp_param_table[stomp_no][7] = 458762;
                stomp_param_table[stomp_no][8] = 458763;
                stomp_param_table[stomp_no][9] = 458764;
            } else {
                m_label_x = 99;
                m_label_y = 274;
                m_label_img = m_img_stomp3_label;

                m_editor.AddControl(524288, m_enable_led);
                m_editor.AddControl(524288, m_enable_switch);

                stomp_param_table[stomp_no][0] = 524291;
                stomp_param_table[stomp_no][1] = 524292;
                stomp_param_table[stomp_no][2] = 524293;
                stomp_param_table[stomp_no][3] = 524294;
                stomp_param_table[stomp_no][4] = 524295;
                stomp_param_table[stomp_no][5] = 524296;
                stomp_param_table[stomp_no][6] = 524297;
                stomp_param_table[stomp_no][7] = 524298;
                stomp_param_table[stomp_no][8] = 524299;
                stomp_param_table[stomp_no][9] = 524300;
            }


            // Pulldown box.
            m_model_combo = new L6StructuredComboBox(m_stomp_model_combo_handler,
                    L6EditorGUIBase.BaseImages.m_combo_closed,
                    L6EditorGUIBase.BaseImages.m_combo_pressed,
                    L6EditorGUIBase.BaseImages.m_combo_open
            );
            // Slot 0 is the model handle, the same one UpdatePanels reads for this stomp's
            // overlay.
            m_editor.AddControl(stomp_param_table[stomp_no][0], m_model_combo);
            AddWithMouseover(this, m_model_combo, 7, 204, 177, 17);

            // Create panel with knobs.
            L6Panel knobs = new L6Panel();

            // Only the first stomp panel built creates the layout. It holds nine point maps, with
            // one to nine points in that order, and is shared by all three knob panels.
            if (m_stomp_knob_panel_layout == null) {
                m_stomp_knob_panel_layout = new L6VettaEditor.PresetLayout();

                m_stomp_knob_panel_layout.AddMap(new Point[] {
                    new Point(97, 73)});

                m_stomp_knob_panel_layout.AddMap(new Point[] {
                    new Point(45, 39), new Point(150, 39)});

                m_stomp_knob_panel_layout.AddMap(new Point[] {
                    new Point(45, 39), new Point(150, 39), new Point(97, 108)});

                m_stomp_knob_panel_layout.AddMap(new Point[] {
                    new Point(45, 39), new Point(150, 39),
                    new Point(45, 108), new Point(150, 108)});

                m_stomp_knob_panel_layout.AddMap(new Point[] {
                    new Point(45, 39), new Point(150, 39),
                    new Point(97, 73), new Point(45, 108), new Point(150, 108)});

                m_stomp_knob_panel_layout.AddMap(new Point[] {
                    new Point(45, 39), new Point(97, 39), new Point(150, 39),
                    new Point(45, 108), new Point(97, 108), new Point(150, 108)});

                m_stomp_knob_panel_layout.AddMap(new Point[] {
                    new Point(59, 38), new Point(136, 38),
                    new Point(19, 74), new Point(97, 74), new Point(176, 74),
                    new Point(59, 113), new Point(136, 113)});

                m_stomp_knob_panel_layout.AddMap(new Point[] {
                    new Point(9, 49), new Point(97, 49), new Point(186, 49),
                    new Point(9, 74), new Point(97, 74), new Point(186, 74),
                    new Point(49, 98), new Point(146, 98)});

                m_stomp_knob_panel_layout.AddMap(new Point[] {
                    new Point(9, 49), new Point(97, 49), new Point(186, 49),
                    new Point(9, 74), new Point(97, 74), new Point(186, 74),
                    new Point(9, 98), new Point(97, 98), new Point(186, 98)});
            }

            knobs.setLayout(m_stomp_knob_panel_layout);
            // Without this the knob panel would paint over the overlay image drawn in
            // paintComponent.
            knobs.setOpaque(false); // Pass background through.

            // Every knob cell is 55 pixels wide and 60 high; CreateKnob centres the knob inside
            // that cell.
            final int v0 = 55;
            final int v1 = 60;

            // Lock note|detuner.
            knobs.Add(CreateKnob(control_factory, stomp_param_table[stomp_no][1], v0, v1));
            L6LED led_notelock = new L6LED(m_img_notelock_bg, m_img_notelock_bg, 0);

            // The note-lock LED shares slot 2 with the lock button in CreateLockNote, so both
            // reflect the same parameter; it sits one pixel right of the lock-note panel.
            m_editor.AddControl(stomp_param_table[stomp_no][2], led_notelock);

            Add(led_notelock, 5, 69);
            Add(CreateLockNote(stomp_param_table[stomp_no][2], stomp_param_table[stomp_no][3]), 4, 69);


            // Put whole panel with knobs onto stomp panel.
            Add(knobs, 0, 52, 194, 145);

            // Seven knobs go into the knob panel in total: slot 1 first, then slots 4 to 9 in
            // order.
            knobs.Add(CreateKnob(control_factory, stomp_param_table[stomp_no][4], v0, v1));
            knobs.Add(CreateKnob(control_factory, stomp_param_table[stomp_no][5], v0, v1));
            knobs.Add(CreateKnob(control_factory, stomp_param_table[stomp_no][6], v0, v1));
            knobs.Add(CreateKnob(control_factory, stomp_param_table[stomp_no][7], v0, v1));
            knobs.Add(CreateKnob(control_factory, stomp_param_table[stomp_no][8], v0, v1));
            knobs.Add(CreateKnob(control_factory, stomp_param_table[stomp_no][9], v0, v1));
        }

        /**
         * Create layered lock|note controls.
         */
        private L6Panel CreateLockNote(int enable_handle, int value_handle) {
            // A 20 by 40 panel with the lock button near the top and the note list from y 20;
            // either part is skipped when its handle is -1.
            L6Panel main = new L6Panel();
            main.SetAbsoluteLayout();
            main.SetSize(20, 41-1);
            main.setOpaque(false);


            // Lock button.
            if (enable_handle != -1) {
                L6ToggleButton notelock = new L6ToggleButton(m_images.notelock, 3);
                m_editor.AddControl(enable_handle, notelock);
                m_editor.AddMouseoverDescription(notelock);
                main.Add(notelock, 3, 0);
            }


            // Note list.
            if (value_handle != -1) {
                // No combo images are given and the arrow is hidden; the list draws its values
                // through the shared note renderer.
                L6ComboBox note_combo = new L6ComboBox(null, null, null);
                note_combo.SetRenderer(m_images.note_list_renderer);
                note_combo.SetComboArrowShown(false);
                note_combo.SetPopupColors(Color.black, Color.white, Color.blue, Color.white);

                m_editor.AddControl(value_handle, note_combo);
                m_editor.AddMouseoverDescription(note_combo);

                main.Add(note_combo, 0, 20, 20, 18);
            }

            return main;
        }

        /**
         * Create layered knobs with captition.
         */
        private L6Panel CreateKnob(L6EditorControlFactory control_factory,
                int handle, int width, int height) {

            // Returns null when the shared knob image array is missing or empty, and in that case
            // builds no knob, label or binding.
            L6Image imgs[] = L6EditorGUIBase.BaseImages.m_black_32x32_knob;
            if (imgs == null || imgs.length == 0) {
                return null;
            }

            int knob_iw, knob_ih;
            int panel_w, panel_h;
            int clr_w, clr_h;
            int offs_x, offs_y;
            int dummy;

            // The panel takes the cell size passed in, and every offset below is worked out from
            // that panel size.
            panel_w = width;
            panel_h = height;

            knob_iw = imgs[0].Width();
            knob_ih = imgs[0].Height();



            // Create panel.
            L6Panel p = new L6Panel();
            p.setSize(panel_w, panel_h);
            p.setPreferredSize(new Dimension(panel_w, panel_h));
            p.SetAbsoluteLayout();
            p.setOpaque(false);

            // Knob image position relative to panel.
            clr_w = p.getWidth();
            clr_h = p.getHeight();

            // Centres the knob image in the panel. For a 32 by 32 image in a 55 by 60 panel,
            // offs_x is (55 - 32) / 2 = 11 and offs_y is (60 - 32) / 2 = 14.
            offs_x = (clr_w - knob_iw) / 2;
            offs_y = (clr_h - knob_ih) / 2;

            // Create and put knob.
            L6Knob knob = new L6Knob(imgs);
            p.Add(knob, offs_x, offs_y);
            m_editor.AddControl(handle, knob);
            m_editor.AddMouseoverDescription(knob);

            // Apply offsets relative to knob.
            final int v23 = -1 + -1;
            final int v24 = -3 + -1;

            // Add parameter name label.
            L6SimpleLabel av_name = new L6SimpleLabel(true);
            av_name.SetTextAlign(0);
            av_name.setFont(m_stompknoblabel_namefont);
            av_name.setForeground(m_stompknoblabel_color);

            // Knob will update it automatically.
            knob.SetNameLabel(av_name, true);
            knob.GetCore().SetAutoHideComponent(p);

            // Name label position.
            int lbl_w = clr_w;
            int lbl_h = 14;
            dummy = (clr_w - lbl_w) / 2;
            // The label is as wide as the panel, so its x is 0, and it starts 4 pixels above the
            // knob's bottom edge. For a 32-pixel knob in a 60-high panel that is (60 + 32) / 2 - 4
            // = 42.
            p.Add(av_name, dummy, ((clr_h + knob_ih) / 2) + v24, lbl_w, lbl_h);

            // Value position.
            lbl_w = clr_w;
            lbl_h = 14;
            dummy = (clr_w - lbl_w) / 2;
            // Places the value label 12 pixels above the knob's top (offs_y + 2 - 14). With offs_y
            // 14 it starts at y 2, the full panel width, 14 pixels high, bound to the same handle
            // as the knob.
            L6ParamLabel av = control_factory.CreateParamLabelTransparent(handle, p,
                    dummy, offs_y - v23 - lbl_h, lbl_w, lbl_h, true,
                    m_stompknoblabel_color, m_stompknoblabel_valuefont);
            av.SetTextAlign(0);
            m_editor.AddMouseoverDescription(av);

            return p;
        }

        /**
         * Change order.
         */
        public void SetOrder(int ord) {
            // Order 0 and 1 give the left and middle columns; any other value, not just 2, gives
            // the right column at x 505.
            if (ord == 0) {
                setLocation(41, 0);
            } else if (ord == 1) {
                setLocation(272, 0);
            } else {
                setLocation(505, 0);
            }

            repaint();
        }

        /**
         * Change overlay image.
         */
        public void SetOverlayImage(L6Image img) {
            // Null is allowed; it makes paintComponent skip the overlay.
            m_overlay_img = img;
            repaint();
        }

        /**
         * Put image on panel according to position.
         */
        public void SetAmpMode(boolean amp1, boolean amp2) {
            // When neither flag is set, the mode falls to AMP2, the same as when only amp 2 is
            // set.
            if (amp1 && amp2) {
                m_amp_mode = AMP12;
            } else {
                if (amp1) {
                    m_amp_mode = AMP1;
                } else {
                    m_amp_mode = AMP2;
                }
            }

            repaint();
        }

        /**
         * Draws the overlay first so the stomp label and amp labels painted after it appear on top
         * of it.
         */
        @Override
		public void paintComponent(Graphics g) {
            if (m_overlay_img != null) {
                m_overlay_img.paintIcon(this, g, 0, 51);
            }

            m_label_img.paintIcon(this, g, m_label_x, m_label_y);

            // One amp label is drawn at its own offset; AMP12 draws both labels, at separate
            // positions from the single-label cases.
            if (m_amp_mode == AMP1) {
                m_img_amp1_label.paintIcon(this, g, 53, 15);
            } else if (m_amp_mode == AMP2) {
                m_img_amp2_label.paintIcon(this, g, 58, 14);
            } else {
                m_img_amp1_label.paintIcon(this, g, 10, 14);
                m_img_amp2_label.paintIcon(this, g, 105, 17);
            }
        }
    }
}
