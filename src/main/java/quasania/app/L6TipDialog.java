/*
 * Shows one HTML tip at a time from a fixed array, starting at a random index; Previous and Next
 * wrap around the ends. A checkbox for showing the dialog on startup is loaded from a boolean
 * preference in Show and written back when the dialog closes. The tip sits in a non-editable
 * editor pane inside a scrolling panel, whose custom layout stacks an optional logo above it and
 * caps each child at the viewport width so the HTML wraps instead of scrolling sideways. Activated
 * links are passed to the platform shell.
 */
package quasania.app;

import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6GridBagConstraints;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6ImageLabel;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.platform.L6PlatformUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Random;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/******************************************************************************
* Tips dialog.
******************************************************************************/
public class L6TipDialog
 extends L6Frame
 implements ActionListener, HyperlinkListener
{
/**
 * Must be non-empty: the constructor picks the starting index with nextInt(length), which throws
 * for an empty array.
 */
private String[] m_tips = null;
private int m_current_index = 0;
private L6PreferenceManager m_prefs = null;
private String m_show_on_startup_prefkey = null;
private static final String kPREV = "prev";
private static final String kNEXT = "next";
private static final String kCLOSE = "close";
private L6ActionButton m_close_btn = null;
private JCheckBox m_show_on_startup = new JCheckBox("Show on startup");
private JEditorPane m_editor_pane = new JEditorPane("text/html", "");


public L6TipDialog(String[] tips, L6PreferenceManager prefs, String show_pref_key, L6Image logo)
{
super("Tips", 2);


  L6Dialog.RegisterDefaultKeys(getRootPane(), this);
  
  m_prefs = prefs;
  m_show_on_startup_prefkey = show_pref_key;
  m_tips = tips;


  m_current_index = new Random(System.currentTimeMillis()).nextInt(m_tips.length);
  

  // Dialog layout
  //
  GetPanel().SetGridBagLayout();
  L6GridBagConstraints gc = new L6GridBagConstraints();
  gc.Fill(false, false);
  gc.Anchor(-1, -1);


  JPanel m_editor_panel = new JPanel();

  // placing panel inside JScrollPane as viewport is used to get
  // width where linebreaks will be made
  //
  JScrollPane sp = new JScrollPane(m_editor_panel);
  // The layout is given the viewport rather than the panel, because it uses the viewport's width
  // to limit how wide each child can be.
  m_editor_panel.setLayout(new InnerPanelLayout(sp.getViewport()));


  // Put logo on top of html editor
  //
  if (logo != null)
  {
    m_editor_panel.add(new L6ImageLabel(logo));
  }

  // place editor pane and remove bg.
  m_editor_panel.add(m_editor_pane);
  m_editor_panel.setBackground(Color.white);

  // Transparent so that the panel's white background shows through.
  m_editor_pane.setOpaque(false);
  m_editor_pane.setFocusable(false);
  sp.setFocusable(false);
  sp.setPreferredSize(new Dimension(300,200));

  // With horizontal scrolling turned off, the width is fixed by the viewport and long text wraps.
  sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);


  // Tip panel
  GetPanel().Add(sp, gc.Pos(0, 0, 3, 1).Fill(true, true).Weight(1.0, 1.0).Insets(4, 4, 4, 4));

  // "Show on start" check box
  GetPanel().Add(m_show_on_startup,
    gc.Pos(0, 1, 3, 1).Weight(0.0, 0.0).Fill(false, false).Anchor(0, 0).Insets(0, 0, 0, 0));

  
  // Buttons
  gc.Fill(false, false).Weight(0.0, 0.0).Insets(3, 3, 3, 3);
  GetPanel().Add(new L6ActionButton("Previous", this, kPREV),
    gc.Pos(0, 2, 1, 1).Weight(0.0, 0.0).Anchor(-1, 0));
  GetPanel().Add(new L6ActionButton("Next", this, kNEXT),
    gc.Pos(1, 2, 1, 1).Weight(0.0, 0.0).Anchor(-1, 0));
  m_close_btn = new L6ActionButton("Close", this, kCLOSE);
  // Making Close the default button lets Enter close the dialog.
  getRootPane().setDefaultButton(m_close_btn);
  m_close_btn.requestFocus();
  GetPanel().Add(m_close_btn,
    gc.Pos(2, 2, 1, 1).Weight(1.0, 0.0).Anchor(1, 0));


  // html editor pane
  //
  m_editor_pane.setEditable(false);
  m_editor_pane.addHyperlinkListener(this);

  pack();
  setLocationRelativeTo(null);
  setResizable(true);
}


/*
******************************************************************************
* Show dialog
******************************************************************************
*/
public void Show()
{

  SetTipIndex(m_current_index);
  
  if (m_prefs != null)
  {
    m_show_on_startup.setSelected(
      m_prefs.GetBooleanProperty(m_show_on_startup_prefkey, true)
    );
  }
  
  show();
  m_close_btn.requestFocus();
}



/**
**************************************************************************
* Set current tip index
*
* @param tip_index   Index of tip to display
**************************************************************************
*/
public void SetTipIndex(int tip_index)
{

  // Out-of-range indexes are clamped to the ends rather than wrapped (wrapping is done in
  // actionPerformed); with 5 tips, 7 becomes 4 and -1 becomes 0.
  if (tip_index < 0)
  {
    tip_index = 0;
  }
  else if (tip_index >= m_tips.length)
  {
    tip_index = m_tips.length - 1;
  }

  m_current_index = tip_index;

  String text = (m_current_index >= 0) ? m_tips[m_current_index] : "";

  m_editor_pane.setText("<html><body>" + text);
  // Moves the caret to the start so each new tip is shown from the top.
  m_editor_pane.setCaretPosition(0);

  invalidate();
}


public void OnClose(WindowEvent e)
{

  if (m_prefs != null)
  {
    m_prefs.SetBooleanProperty(
      m_show_on_startup_prefkey,
      m_show_on_startup.isSelected());
  }
}


public void OnDestroy()
{
}


public void actionPerformed(ActionEvent e)
{
String cmd = e.getActionCommand();

  if (cmd == kPREV)
  {
    // Steps back and wraps around; with 5 tips, Previous from index 0 goes to 4.
    --m_current_index;
    if (m_current_index < 0)
    {
      m_current_index = m_tips.length-1;
    }

    SetTipIndex(m_current_index);
  }

  else if (cmd == kNEXT)
  {
    ++m_current_index;
    if (m_current_index >= m_tips.length)
    {
      m_current_index = 0;
    }

    SetTipIndex(m_current_index);
  }

  else if (cmd == kCLOSE)
  {
    // Saves the checkbox state to the preferences before closing the window.
    OnClose(null);
    Close(true);
  }
}


/**
 * Stacks its children from top to bottom at their preferred heights, with each width capped at the
 * width of the given target component.
 */
private class InnerPanelLayout implements LayoutManager
{

  private Component m_target = null;

  public InnerPanelLayout(Component target)
  {
    m_target = target;
  }

  public void addLayoutComponent(String name, Component comp) {}

  public void removeLayoutComponent(Component comp) {}

  /**
   * The preferred size is as wide as the widest child and as tall as all children's heights added
   * together.
   */
  public Dimension preferredLayoutSize(Container target)
  {

    int n = target.getComponentCount();
    Dimension dim = new Dimension(0,0);

    for (int i = 0; i < n; ++i)
    {
    Dimension pdim = target.getComponent(i).getPreferredSize();

      if (pdim.width > dim.width)
      {
        dim.width = pdim.width;
      }

      dim.height += pdim.height;
    }

    return dim;
  }


  public Dimension minimumLayoutSize(Container target)
  {

    int n = target.getComponentCount();
    Dimension dim = new Dimension(0,0);

    for (int i = 0; i < n; ++i)
    {
    Dimension pdim = target.getComponent(i).getMinimumSize();

      if (pdim.width > dim.width)
      {
        dim.width = pdim.width;
      }

      dim.height += pdim.height;
    }

    return dim;
  }


  public void layoutContainer(Container target)
  {

    int n = target.getComponentCount();
    int x = 0, y = 0;
    Dimension size = new Dimension(0,0);
    // The viewport width is read on every layout pass, so a 450-pixel logo in a 300-pixel viewport
    // is laid out 300 pixels wide while keeping its preferred height.
    int w = m_target.getWidth();
    Component c;
    Dimension pdim;
    int dy;

    for (int i = 0; i < n; ++i)
    {
      c = target.getComponent(i);
      pdim = c.getPreferredSize();

      int cw = pdim.width;
      dy = pdim.height;

      if (cw > w)
      {
        cw = w;
      }

      c.setBounds(x, y, cw, dy);

      y += dy;
    }
  }

}


public void hyperlinkUpdate(HyperlinkEvent e)
{

  if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
  {
  URL url;
  String path = e.getDescription();
  
    // Uses the resolved URL when there is one, and otherwise falls back to the raw link
    // description, such as a relative href.
    if ((url = e.getURL()) != null)
    {
      path = url.toString();  
    }

    if (path != null)
    {
      L6PlatformUtils.OpenShellWindow(path);
    }
  }
}


} // end of L6TipDialog.java
