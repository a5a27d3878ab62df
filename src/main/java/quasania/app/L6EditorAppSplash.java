/*
 * Shows an undecorated loading window whose progress bar and message label are refreshed by a
 * background thread that polls a shared progress signal until Hide clears the active flag. The bar
 * shows a clipped slice of one image for real progress and fades a second image over it as
 * progress turns indeterminate. Key presses on the frame or any of its children are recorded in a
 * 256-entry map, so callers can later ask whether a key was pressed while loading, and each press
 * is also passed to an optional handler. Subclasses can move the message, version text and bar
 * after construction.
 */
package quasania.app;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.core.L6Thread;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6SimpleLabel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
****************************************************************************************************
* Splash window.
****************************************************************************************************
*/
public class L6EditorAppSplash
 extends L6Frame
 implements KeyListener
{


/**
 * Callback for every key press the splash receives; it runs after the key map has been updated.
 */
public interface SplashKeyHandler
{

  void OnSplashKeyPressed(KeyEvent e);

}



/**
 * Draws the left fraction of the progress image given by the normalized progress, then overlays
 * the indeterminate image with alpha equal to the indeterminate value.
 */
private class ProgressBar
 extends JComponent
{
private L6Image m_image;
private L6Image m_image_ind;
private float m_np = 0f; ///< normalized progress
private float m_ind = 0f; ///< value, if progress is indeterminate


public ProgressBar(L6Image image, L6Image image_ind)
{

  m_image = image;
  m_image_ind = image_ind;
  setOpaque(false);
  setBounds(0, 0, image.Width(), image.Height());
}


/**
 * Both values are clamped to 0..1 before they are stored, so paint never builds a clip wider than
 * the image or an alpha outside the range AlphaComposite accepts. For example, np 1.3 is stored as
 * 1.0 and ind -0.2 as 0.
 */
public void SetProgress(float np, float ind)
{

  // limit ind
  float _ind = (ind < 0f) ?
    0f :
    (ind > 1f) ? 1f : ind;

  // limit np
  float _np = (np < 0f) ?
    0f :
    (np > 1f) ? 1f : np;

  m_ind = _ind;
  m_np = _np;

  repaint();
}



public void paint(Graphics g)
{
Shape old_clip = g.getClip();
// Width of the visible slice: an image 400 pixels wide at progress 0.25 shows only its leftmost
// 100 pixels.
int new_x = (int)(m_image.Width() * m_np);

  g.setClip(0, 0, new_x, m_image.Height());
  g.drawImage(m_image.getImage(), 0, 0, null);
  // The clip is restored so that the overlay below can cover the whole image.
  g.setClip(old_clip);

  // The overlay is only drawn while the indeterminate value is above zero, which means it is
  // skipped once progress is determinate and the overlay has fully faded out.
  if (m_ind > 0f)
  {
    AlphaComposite a = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, m_ind);
    Graphics2D ga = (Graphics2D) g;
    ga.setComposite(a);
    ga.drawImage(m_image_ind.getImage(), 0, 0, null);
  }
}

}



/**
 * Pulsing image whose alpha follows a cosine of the wall-clock time; Update must be called
 * repeatedly for it to animate.
 */
private class LoadingIndicator
 extends JComponent
{
private L6Image m_image;
private float m_alpha = 0f;


public LoadingIndicator(L6Image image)
{

  m_image = image;
  setOpaque(false);
  setBounds(0, 0,  image.Width(), image.Height());
}



public void Update()
{

  // The cosine ranges over -1..1, so the alpha ranges over 0..1 and repeats about every 2π·300 ms,
  // or roughly 1.9 seconds.
  m_alpha = (float) (Math.cos(System.currentTimeMillis() / 300.0) * 0.5 + 0.5);
  repaint();
}



public void paint(Graphics g)
{

  AlphaComposite a = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, m_alpha);
  Graphics2D ga = (Graphics2D) g;

  ga.setComposite(a);
  ga.drawImage(m_image.getImage(), 0, 0, null);
}

}




/** Progress smoothing factor, 1.0 = use absolute value immediately, 0.0 = fixed. */
private static final float PROGRESS_SMOOTHING_RATE = 0.4f;
private static final String m_imgdir = "images/splash/";
/**
 * Shared with the progress thread, which reads the message, the normalized progress and the
 * indeterminate flag from it on every pass.
 */
private L6ProgressSignal m_load_progress;
/**
 * The progress thread's loop condition: Show sets it to true before starting the thread, and Hide
 * sets it to false to end the loop.
 */
private boolean m_active = false;
private JTextArea m_version_info;
private ProgressBar m_progressbar;
private L6SimpleLabel m_message = new L6SimpleLabel(true);

/**
 * Indexed by key code; only codes 0..255 are recorded, and any other code is ignored.
 */
private boolean[] m_keymap = new boolean[256];
private SplashKeyHandler m_keyhandler = null;


public L6EditorAppSplash(
  L6ProgressSignal p,
  SplashKeyHandler splash_key_handler,
  L6Image img_splash_bg,
  L6Image img_progress_bg,
  L6Image img_progress_fg
)
{
super(L6EditorAppConfig.APP_NAME + " - Loading", 0);


  m_keyhandler = splash_key_handler;

  for (int i = 0; i < m_keymap.length; ++i)
  {
    m_keymap[i] = false;
  }


  setUndecorated(true);


  // Store progress signal
  //
  m_load_progress = p;


  L6Panel p0 = new L6Panel();
  p0.SetAbsoluteLayout();
  p0.setOpaque(true);
  p0.SetBackgroundNoWindowFix(img_splash_bg, true);


  // Without a foreground image the background image is reused for the overlay, so in the
  // indeterminate state that image is blended over itself.
  m_progressbar = new ProgressBar(img_progress_bg, (img_progress_fg == null) ? img_progress_bg : img_progress_fg);
  // Placed flush with the bottom-left corner of the panel, using the panel's height at this point.
  p0.Add(m_progressbar, 0, p0.getHeight()-m_progressbar.getHeight());


  m_message.setForeground(Color.white);
  m_message.setFont(new Font("Verdana", Font.BOLD, 12));
  m_message.SetTextAlign(-1);
  p0.Add(m_message, 10, p0.getHeight()-35, p0.getWidth()-10, 20);


  // The third line is empty in release builds and reads "(internal)" otherwise.
  String s = "Version " + L6EditorAppConfig.VERSIONSTRING + "\n" +
    "Build " + L6EditorAppConfig.BUILD + "\n" +
    (L6EditorAppConfig.RELEASE ? "" : "(internal)") + "";

  m_version_info = new JTextArea(s);
  m_version_info.setOpaque(false);
  m_version_info.setEditable(false);
  // Disabled so that it takes no input; the disabled text colour is set to white so the text stays
  // visible.
  m_version_info.setEnabled(false);
  m_version_info.setDisabledTextColor(Color.white);
  m_version_info.setForeground(Color.white);
  p0.Add(m_version_info, img_splash_bg.Width()-120, 175, 120, 70);


  setContentPane(p0);
  setSize(p0.getWidth(), p0.getHeight());
  setResizable(false);
  setLocationRelativeTo(null);


  // The listener is added to the frame and to each child, so key presses are caught whichever
  // component holds focus.
  addKeyListener(this);
  p0.addKeyListener(this);
  m_version_info.addKeyListener(this);
  m_message.addKeyListener(this);
  m_progressbar.addKeyListener(this);
}



/**
************************************************************
* Set Y-value of message.
************************************************************
*/
protected void SetMessageY(int y)
{

  m_message.setLocation(m_message.getX(), y);
}


/**
************************************************************
* Set bounds of version info.
************************************************************
*/
protected void SetVersionInfoRect(int x, int y, int width, int height)
{
  m_version_info.setBounds(x, y, width, height);
}


/**
************************************************************
* Set location of progressbar.
************************************************************
*/
protected void SetProgressBarLocation(int x, int y)
{
  m_progressbar.setLocation(x, y);
}


/*
****************************************************************************************************
* Show splash window
****************************************************************************************************
*/
public void Show()
{

  // Must be set before the thread starts, or the loop would exit on its first check.
  m_active = true;

  show();
  requestFocus();


  (new L6Thread("Splash progress")
  {
  float f = 0f; ///< real progress
  float f_ind = 0f; ///< indeterminate progress
  public void Run()
  {
    while (m_active)
    {
      // The wait timeout is 50 ms while the tracked value is still approaching its target, and 200
      // ms once it is close (f at least 0.99, or f_ind at least 0.95 when indeterminate), so
      // polling slows down once the bar has nearly settled.
      m_load_progress.Wait((m_load_progress.IsIndeterminate() ? f_ind < 0.95f : f < 0.99f) ? 50 : 200);

      m_message.SetText(m_load_progress.GetMessage());

      // Exponential smoothing closes 40% of the remaining gap on each pass; moving from 0 toward a
      // target of 1 gives 0.4, 0.64, 0.784 and so on.
      f = f + (m_load_progress.GetNormalizedProgress() - f) * PROGRESS_SMOOTHING_RATE;

      double ind_goal = (m_load_progress.IsIndeterminate() ? 1.0 : 0.0);
      // The indeterminate overlay moves 10% of the way toward 1 while progress is indeterminate
      // and toward 0 otherwise. The snap to 1 below lets it reach full opacity, and it also
      // switches the wait above to the slow timeout.
      f_ind = (float) (f_ind + (ind_goal - f_ind) * 0.1f);

      if (f_ind > 0.95f)
      {
        f_ind = 1f;
      }

      m_progressbar.SetProgress(f, f_ind);
    }
  }
  }).start();
}


/*
****************************************************************************************************
* Hide and destroy splash window
****************************************************************************************************
*/
public void Hide()
{

  // Clearing the flag ends the progress thread after its current pass.
  m_active = false;
  hide();
  dispose();
}


/*
****************************************************************************************************
* Was key pressed when splash was opened?
****************************************************************************************************
*/
public boolean WasKeyPressed(int key_code)
{

  // Codes outside the map return false instead of throwing.
  if (key_code >= 0 && key_code <= 255)
  {
    return m_keymap[key_code];
  }

  return false;
}



/**
******************************************************************************
* Monitors key pressing and fills key map.
******************************************************************************
*/
public void keyPressed(KeyEvent e)
{
int code = e.getKeyCode();

  if (code >= 0 && code <= 255)
  {
    m_keymap[code] = true;
  }


  if (m_keyhandler != null)
  {
    m_keyhandler.OnSplashKeyPressed(e);
  }

}



public void OnClose(WindowEvent e) {};
public void OnDestroy() {};

public void keyReleased(KeyEvent e) {}
public void keyTyped(KeyEvent e) {}


}
