/*
 * Builds the tone metadata editors (text fields, a notes area and combo boxes), keeps each one in
 * a map under its tag key, and copies values between those controls and a patch. Each Create
 * method puts its control in the map, registers this object as its listener and adds it to a
 * shared focus traversal policy. Committed text edits and combo actions are passed on to the
 * MetaPanelHandler. UpdateMetaFromPatch fills the controls from a patch and UpdatePatchFromMeta
 * writes them back. In both directions the NAME key maps to the patch name instead of a tag.
 */
package quasania.editor;

import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.L6SimpleFocusTraversalPolicy;
import cmn.l6java.gui.components.L6TextArea;
import cmn.l6java.gui.components.L6TextField;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;

public class L6MetaPanelBase implements java.awt.event.ActionListener, L6TextField.TextFieldListener, L6TextArea.TextAreaListener
{
  /**
   * Item lists of the kind CreateMetaPanel takes as its styles, pu_pos and pu_style arguments for
   * the three combos.
   */
  public static String DEFAULT_STYLES[] = new String[] { "Alternative", "Blues", "Country", "Funk / R&B", "Jazz", "Metal / Shred", "Reggae", "Rock" };
  public static String DEFAULT_PU_POS[] = new String[] { "Bridge", "Bridge-Mid", "Middle", "Neck-Mid", "Neck", "Other" };
  public static String DEFAULT_PU_STYLES[] = new String[] { "SC", "HB", "Piezo", "Other" };
  
  public static String DEFAULT_PU_POS_BASS[] = new String[] { "Bridge", "Neck", "Other" };
  public static String DEFAULT_PU_STYLES_BASS[] = new String[] { "Passive", "Active", "Other" };
  
  public interface MetaPanelHandler
  {
    /**
     * Receives the control whose value changed, so the handler can read the new value with
     * GetMetaData.
     */
    public void OnMetaDataModified(L6MetaPanelBase mpb, MetaControl mcc);
  }
  
  public interface MetaControl
  {
    public String GetMetaData();
    public void SetMetaData(String data);
    public MetaControlInfo GetMetaControlInfo();
  };
  
  public class MetaControlInfo
  {
    public String m_key = null;  // the key in the tag set
  };
  
  private static final String kUPDATEMETA = "updatemeta";
  
  /**
   * Maps each String tag key to its MetaControl. HashMap iteration order is unspecified, so the
   * two Update methods visit controls in no fixed order. Creating a second control with the same
   * key replaces the earlier one in the map.
   */
  private java.util.HashMap m_meta_components_map = new java.util.HashMap();
  /**
   * Set only while UpdateMetaFromPatch fills the controls. Filling a combo fires action events,
   * and actionPerformed ignores them while this is set instead of reporting them as user edits.
   */
  private boolean m_updating = false;
  private MetaPanelHandler m_handler = null;
  private java.awt.Font m_text_font = null;
  private L6SimpleFocusTraversalPolicy m_focus_traversal_policy = new L6SimpleFocusTraversalPolicy();

  public L6MetaPanelBase(MetaPanelHandler handler)
  {
    m_handler = handler;
    
    // use the default text field font for the text areas
    javax.swing.JTextField tmp = new javax.swing.JTextField();
    m_text_font = tmp.getFont();
    tmp = null;
    
    m_focus_traversal_policy.SetWraps(true);
    m_focus_traversal_policy.SetFocusDefault(false);
  }
  
  public L6SimpleFocusTraversalPolicy GetFocusTraversalPolicy()
  {
    return m_focus_traversal_policy;
  }
  
  /* Meta keys used for the tone:

    NAME - Tone name (stored as the patch name)
    ISNG - Song the tone may be based on
    IAUT - Author
    ISTL - Style
    IGTR - Guitarist the tone may be based on
    IPUP - Pickup Position (eg. Bridge, Middle, etc)
    IPUS - Pickup style
    IBND - Artist/band the tone may be based on
    ICMT - Comment
  */
  public TextFieldMetaControl CreateNameTextField(int columns)
  {
    return CreateMetaTextField(columns, "NAME");
  }
  
  public TextFieldMetaControl CreateMetaTextField(int columns, String key)
  {
    // A columns value of -1 selects the no-argument constructor, which leaves the width to the
    // component default. CreateMetaPanel passes -1 for every field except the name, which gets 32.
    TextFieldMetaControl tftc = (columns == -1) ? new TextFieldMetaControl() : new TextFieldMetaControl(columns); 
    
    tftc.setOpaque(false);
    tftc.setBorder(null);
    // Committed edits arrive in OnTextFieldChanged, which forwards them to the handler.
    tftc.AddTextFieldListener(this);
    m_meta_components_map.put(key, tftc);
    m_focus_traversal_policy.AddComponent(tftc);
    return tftc;
  }
  
  public TextAreaMetaControl CreateMetaTextArea(String key)
  {
    TextAreaMetaControl tfmc = new TextAreaMetaControl();
    
    tfmc.setOpaque(false);
    tfmc.setBorder(null);
    tfmc.AddTextAreaListener(this);
    tfmc.setWrapStyleWord(true);
    tfmc.setFocusTraversalKeysEnabled(true);
    if (m_text_font != null)
      tfmc.setFont(m_text_font);
    m_meta_components_map.put(key, tfmc);
    m_focus_traversal_policy.AddComponent(tfmc);
    
    
    return tfmc;
  }
    
  public ComboMetaControl CreateMetaCombo(String key, String[] items, boolean editable)
  {
    ComboMetaControl tcbmc = new ComboMetaControl(items, editable);
    
    // The command is set, but actionPerformed decides by the event source, not by this command.
    tcbmc.setActionCommand(kUPDATEMETA);
    tcbmc.addActionListener(this);
    
    // In an editable combo the typed text lives in the editor component. So that component, not
    // the combo, joins the focus order, and its editor also reports actions here. A non-editable
    // combo takes focus itself.
    if (editable)
    {
      Component comp = (Component)tcbmc.getEditor().getEditorComponent();
      comp.setFocusTraversalKeysEnabled(true);
      tcbmc.getEditor().addActionListener(this);
      m_focus_traversal_policy.AddComponent(comp);
    }
    else
    {
      tcbmc.setFocusTraversalKeysEnabled(true);
      m_focus_traversal_policy.AddComponent(tcbmc);
    }
    m_meta_components_map.put(key, tcbmc);
    return tcbmc;
  }
  
  @Override
  public void OnTextAreaChanged(cmn.l6java.gui.components.L6TextArea area, boolean commit)
  {
    // Calls with commit false are dropped; only committed changes reach the handler.
    if (commit)
      m_handler.OnMetaDataModified(this, (MetaControl)area);
  }
  
  @Override
  public void OnTextFieldChanged(cmn.l6java.gui.components.L6TextField tf, boolean commit)
  {
    if (commit)
      m_handler.OnMetaDataModified(this, (MetaControl)tf);
  }
  
  @Override
  public void actionPerformed(java.awt.event.ActionEvent e)
  {
    // Suppresses the events raised while UpdateMetaFromPatch calls setSelectedItem on combos.
    if (m_updating)
      return;
    
    Object obj = e.getSource();
    
    if (obj instanceof MetaControl)
      m_handler.OnMetaDataModified(this, (MetaControl)obj);
    else if (obj instanceof java.awt.Component)
    {
      // walk up the parents (e.g. combo box editor) to find the owning meta control
      while (obj instanceof java.awt.Component)
      {
        // The loop climbs to the top of the hierarchy. It calls the handler once for every
        // MetaControl ancestor it finds, and not at all if it finds none.
        obj = ((java.awt.Component)obj).getParent();
        if (obj instanceof MetaControl)
          m_handler.OnMetaDataModified(this, (MetaControl)obj);
      }
    }
  }
  
  public void UpdatePatchFromMeta(cmn.l6java.patch.L6Patch patch)
  {
    // A null patch is ignored. A patch without a tag set gets a new one, so every key other than
    // NAME has somewhere to go.
    if (patch == null)
      return;
    
    cmn.l6java.patch.L6MetaTagSet tag_set = patch.GetMeta();
    if (tag_set == null)
    {
      tag_set = new cmn.l6java.patch.L6MetaTagSet(true);  // create a new tagset
      patch.SetMeta(tag_set);
    }
    
    java.util.Iterator itr = m_meta_components_map.entrySet().iterator();
    for (; itr.hasNext(); )
    {
      java.util.Map.Entry me = (java.util.Map.Entry)itr.next();
      String key = (String)me.getKey();
      MetaControl ctl = (MetaControl)me.getValue();
      
      // NAME is the only key kept outside the tag set. For example, the field under ISNG is stored
      // with SetTag("ISNG", text), while the NAME field's text becomes the patch name.
      if (key.equals("NAME"))
        patch.SetName(ctl.GetMetaData());
      else
        tag_set.SetTag(key, ctl.GetMetaData());
    }
  }
  
  public void UpdateMetaFromPatch(cmn.l6java.patch.L6Patch patch)
  {
    // With a null patch, or a patch without a tag set, each affected control receives null.
    m_updating = true;
    cmn.l6java.patch.L6MetaTagSet tag_set = (patch == null) ? null : patch.GetMeta();
      
    java.util.Iterator itr = m_meta_components_map.entrySet().iterator();
    for (; itr.hasNext(); )
    {
      java.util.Map.Entry me = (java.util.Map.Entry)itr.next();
      String key = (String)me.getKey();
      MetaControl ctl = (MetaControl)me.getValue();
      
      if (key.equals("NAME"))
        ctl.SetMetaData((patch == null) ? null : patch.GetName());
      else
        ctl.SetMetaData((tag_set == null) ? null : tag_set.GetTag(key));
    }
    m_updating = false;
  }
  
  //
  // Creates the meta controls for the tone and lays them out on the given panel.
  //
  public static L6MetaPanelBase CreateMetaPanel(MetaPanelHandler handler, L6Panel panel, L6EditorGUIBase base, String[] styles, String[] pu_pos, String[] pu_style)
  {
    L6MetaPanelBase mpb = null;
    TextFieldMetaControl field = null;
    ComboMetaControl combo = null;
    TextAreaMetaControl area = null;
    
    // Used as the y of the first row and the x of the left column in the panel.Add calls below;
    // other positions are written as literals.
    final int kROW_0 = 45;
    final int kROW_LEFT = 68;
    
    mpb = new L6MetaPanelBase(handler);
    
    
    // 0 name
    field = mpb.CreateMetaTextField(32, "NAME");
    panel.Add(field, kROW_LEFT, kROW_0, 140, 20);
    base.AddMouseoverDescription(field, "The tone name");
    
    // 1 song
    field = mpb.CreateMetaTextField(-1, "ISNG");
    panel.Add(field, 308, kROW_0, 175, 20);
    base.AddMouseoverDescription(field, "The song this tone may be based on");
    
    // 2 author
    field = mpb.CreateMetaTextField(-1, "IAUT");
    panel.Add(field, 540, kROW_0, 175, 20);
    base.AddMouseoverDescription(field, "The author of this tone");
    
    // 3 guitarist
    field = mpb.CreateMetaTextField(-1, "IGTR");
    panel.Add(field, kROW_LEFT, 70, 175, 20);
    base.AddMouseoverDescription(field, "Guitarist this tone may be based on");
    
    // 4 band
    field = mpb.CreateMetaTextField(-1, "IBND");
    panel.Add(field, 308, 70, 175, 20);
    base.AddMouseoverDescription(field, "Artist/band this tone may be based on");
    
    // 5 pickup position
    combo = mpb.CreateMetaCombo("IPUP", pu_pos, false);
    panel.Add(combo, 541, 77, 85, 20);
    base.AddMouseoverDescription(combo, "Pickup position this tone was created for");
    
    // 6 pickup style
    combo = mpb.CreateMetaCombo("IPUS", pu_style, false);
    panel.Add(combo, 641, 77, 75, 20);
    base.AddMouseoverDescription(combo, "Pickup style this tone was created for");
    
    // 7 style
    combo = mpb.CreateMetaCombo("ISTL", styles, true);
    panel.Add(combo, 541, 105, 175, 20);
    // The style combo is editable, so its description is attached to its editor component rather
    // than to the combo.
    Component comp = (Component)((ComboMetaControl)(combo)).getEditor().getEditorComponent();
    base.AddMouseoverDescription(comp, "Style of music this tone was created for");
    
    // 8 notes
    area = mpb.CreateMetaTextArea("ICMT");
    // The pane, not the area, goes on the panel. It never shows a horizontal bar and always shows
    // a vertical one. The pane and its viewport are non-opaque, so they paint no background of
    // their own.
    JScrollPane scroller = new JScrollPane(area);
    
    base.AddMouseoverDescription(area, "Notes relating to this tone");
    scroller.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scroller.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    scroller.setOpaque(false);
    scroller.setBorder(null);
    scroller.getViewport().setOpaque(false);
    panel.Add(scroller, kROW_LEFT, 96, 417, 32);
    
    return mpb;
  }

  // CONTROL CLASSES..
  public class ComboMetaControl extends JComboBox implements MetaControl
  {
    public MetaControlInfo m_meta_info = new MetaControlInfo();
    
    public ComboMetaControl(String[] items, boolean editable)
    {
      super(items);
      setEditable(editable);
    }
  
    public String GetMetaData()
    {
      // Returns the selected item as a string, or null when nothing is selected. For the editable
      // combo this can be typed text that is not one of the items.
      Object obj = getSelectedItem();
      return (obj == null) ? null : obj.toString();
    }
    
    public void SetMetaData(String data)
    {
      // JComboBox.setSelectedItem ignores a value not in the list of a non-editable combo and
      // clears the selection on null. The call also fires an action event.
      setSelectedItem(data);
    }
    
    public MetaControlInfo GetMetaControlInfo()
    {
      return m_meta_info;
    }
  }
  
  public class TextAreaMetaControl extends cmn.l6java.gui.components.L6TextArea implements MetaControl
  {
    public MetaControlInfo m_meta_info = new MetaControlInfo();
          
    public String GetMetaData()
    {
      return getText();
    }
    
    public void SetMetaData(String data)
    {
      setText(data);
      // Puts the caret at the start so the note is shown from its beginning.
      setCaretPosition(0);
    }
    
    public MetaControlInfo GetMetaControlInfo()
    {
      return m_meta_info;
    }
  }
  
  public class TextFieldMetaControl extends cmn.l6java.gui.components.L6TextField implements MetaControl
  {
    public MetaControlInfo m_meta_info = new MetaControlInfo();
    
    public TextFieldMetaControl()
    {
      super();
      SetSelectOnFocus(true);
    }
    
    public TextFieldMetaControl(int cols)
    {
      super(cols);
      SetSelectOnFocus(true);
    }
    public String GetMetaData()
    {
      return getText();
    }
    public void SetMetaData(String data)
    {
      setText(data);
    }
    
    public MetaControlInfo GetMetaControlInfo()
    {
      return m_meta_info;
    }
  }
  
}
