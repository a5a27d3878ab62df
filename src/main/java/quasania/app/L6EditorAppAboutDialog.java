/*
 * Shows an undecorated, fixed-size splash window that closes on any mouse press over its panel,
 * with a label that can cycle through a list of strings. AnimThread steps a fade state machine
 * about every 25 ms and pushes an alpha and a shift into ShadowTextLabel. ShadowTextLabel paints a
 * black offset shadow and then the text, each through one of its precomputed alpha composites.
 * CreateAnimLabel must run before Show for any animation, and OnDestroy stops the thread.
 */
package quasania.app;

import cmn.l6java.core.L6Thread;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6GUIUtils;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6SimpleLabel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;

public class L6EditorAppAboutDialog extends L6Frame implements MouseListener { 
	protected static class ShadowTextLabel extends L6SimpleLabel {
		private static final int NUM_COMPOSITES = 16;
		private static final boolean DRAW_SHADOWS = true;
	    
	    /**
	     * Composite i has alpha i/15, from 0 at index 0 to 1 at index 15, so painting only indexes
	     * into this table.
	     */
	    private AlphaComposite[] m_composites = new AlphaComposite[NUM_COMPOSITES];
	    private float m_alpha = 1.0f;
	    /**
	     * AnimThread sets this between -1 and 1, and paint uses only its magnitude.
	     */
	    private float m_tx = 0.0f;
	    
		public ShadowTextLabel() {
			super(true);
			
			for (int i = 0; i < NUM_COMPOSITES; i++)
		    	m_composites[i] = L6GUIUtils.CreateAlphaComposite((float)i/(float)(NUM_COMPOSITES-1));
		}
		
		public void SetState (float alpha, float tx) {
			m_alpha = alpha;
			m_tx = tx;
			repaint();
		}
		
		public void paint (Graphics g)
		{
			Graphics2D g2 = (Graphics2D)g;
			
			Composite orig_composite = g2.getComposite();
			
			if (DRAW_SHADOWS) {
				int tx = +4;
				int ty = +4;
				
				// shadow is drawn offset and fainter, converging on the text as it fades in
				float ab = (float)m_alpha * (1.0f - (float)m_alpha * 0.60f); 
				// Shadow alpha a*(1-0.6a) peaks near 0.42 at a=0.83 and is 0.4 at a=1; times
				// 0.85*15 that truncates to index 5 (alpha 1/3) at most, so the shadow stays
				// fainter than the text.
				g2.setComposite(m_composites[(int)(ab * 0.85f * (float)(NUM_COMPOSITES-1))]);
				// The offset scale is 1-|m_tx|: m_tx 0 gives the full 4 px down-right, 0.5 gives
				// (int)2.0 = 2 px, and ±1 puts the shadow right under the text.
				float move = m_tx; if (move < 0) move = -move; move = 1 - move;
				tx = (int)(move * (float)tx);
				ty = (int)(move * (float)ty);
								
				g2.translate(tx, ty);
		        super.Paint(g, Color.black);
		        // The translation is undone before the real text is drawn, so only the shadow is
		        // shifted.
		        g2.translate(-tx, -ty);
			}
					        
	        // Index truncates m_alpha*15, so alpha 1 picks 15 (opaque) and 0.5 picks 7.
	        g2.setComposite(m_composites[(int)(m_alpha * (float)(NUM_COMPOSITES-1))]);
	        super.paint(g);
	        
	        // Restores the composite saved above so that later painting is not left translucent.
	        g2.setComposite(orig_composite);
		}
	}
	
	protected static class AnimThread extends L6Thread {
		/**
		 * At 0.04 per tick a fade takes about 25 ticks, about 0.6 s at 25 ms each, and the
		 * 200-tick hold lasts about 5 s.
		 */
		private static final float FADERATE = 0.04f;
		private static final int WAITCOUNT = 200;
		private static final int SLEEPTIME = 25;
		private static final int FADEIN = 0;
		private static final int WAIT = 1;
		private static final int FADEOUT = 2;
		
		private float m_fadealpha = 0.0f;
		/**
		 * Starting in FADEOUT at alpha 0 makes the first tick switch to FADEIN and load the first
		 * string.
		 */
		private int m_state = FADEOUT;
		private String m_cur_txt = "";
		private int m_string_num = 0;
		private ShadowTextLabel m_label = null;
		private int m_counter = 0;
		private String[] m_strings = null;
		
		public AnimThread(ShadowTextLabel label, String[] strings) {
			super("About dialog anim");
			m_label = label;
			m_strings = strings;
		}
		
		public void Run() {
			while (!IsStopping()) {
				long tm_start = System.currentTimeMillis();
				
				if (m_state == FADEIN) {
					m_fadealpha += FADERATE;
					if (m_fadealpha > 1.0f) {
						m_fadealpha = 1.0f;
						m_state = WAIT;
						m_counter = WAITCOUNT;
					}
				}
				else if (m_state == FADEOUT) {
					m_fadealpha -= FADERATE;
					if (m_fadealpha <= 0.0f) {
						m_fadealpha = 0.0f;
						m_state = FADEIN;
						m_cur_txt = (String)m_strings[m_string_num++];
						
						// Strings are taken in order and wrap to index 0 after the last one.
						if (m_string_num >= m_strings.length)
							m_string_num = 0;
						
						m_label.SetText(m_cur_txt);
					}
				}
				else if (m_state == WAIT) {
					--m_counter;
					if (m_counter <= 0)
						m_state = FADEOUT;
				}
				
				// The magnitude is 1-alpha in every state: 1 at alpha 0 and 0 at alpha 1. It is
				// positive while fading in and zero or negative otherwise.
				float move;
				if (m_state == FADEIN)
					move = ((1 - m_fadealpha));
				else
					move = ((m_fadealpha - 1));
				
				m_label.SetState(m_fadealpha, 1.0f * move);
								
				// Sleeps only what is left of the 25 ms tick, and not at all if the work took
				// longer. An interrupt just ends the sleep, because only IsStopping ends the loop.
				long t = SLEEPTIME - (System.currentTimeMillis()-tm_start);
				if (t > 0) {
					try {
						this.sleep(t);
					} catch (InterruptedException e) {}
				}
			}
		}
	}
	
	/**
	 * OnDestroy clears this only while it still points at that dialog, so a newer instance
	 * registered since is kept.
	 */
	private static L6EditorAppAboutDialog g_instance = null;
 	private AnimThread m_anim_thread = null;
 	
	public L6EditorAppAboutDialog (String title)
	{
		super(title, 0);
		GetPanel().SetAbsoluteLayout();		
		setUndecorated(true);
		GetPanel().addMouseListener(this);
	}
	
	protected void SetBackground (L6Image bg)
	{
		L6Panel pnl = GetPanel();
		
		pnl.SetBackgroundNoWindowFix(bg, true);
		// The frame takes the panel's size after the background is applied, and
		// setLocationRelativeTo(null) centers it on the screen.
		setSize (pnl.getWidth(), pnl.getHeight());
		setLocationRelativeTo (null);
		this.setResizable(false);
	}
	
	protected ShadowTextLabel CreateAnimLabel(String[] strings) {
		ShadowTextLabel label = new ShadowTextLabel ();
				
		// The thread is created here but only started by Show.
		m_anim_thread = new AnimThread (label, strings);		
		
		return label;
	}
	
	public void Show() {
		show();
		if (m_anim_thread != null) {
			// With exactly one string, the text is set once at full alpha with zero shift, which
			// places the shadow at its full 4 px offset, and no thread runs.
			if (m_anim_thread.m_strings.length == 1) {
				m_anim_thread.m_label.SetText(m_anim_thread.m_strings[0]);
				m_anim_thread.m_label.SetState(1.0f, 0.0f);
			}
			else
				m_anim_thread.Start();
		}		
	}
	
	public void OnClose (WindowEvent evnt) {}
	public void OnDestroy () {
		if (this == g_instance) {
			g_instance = null;
		}

		if (m_anim_thread != null)
			m_anim_thread.Stop();
	}
	
	public static L6EditorAppAboutDialog GetInstance() {
		return g_instance;		
	}
	
	public static void SetInstance(L6EditorAppAboutDialog i) {
		g_instance = i;		
	}
	
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {
		Close (true);
	}
	public void mouseReleased(MouseEvent e) {}
	
}
