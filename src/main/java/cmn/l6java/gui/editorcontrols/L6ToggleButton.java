package cmn.l6java.gui.editorcontrols;

import cmn.l6java.gui.L6Image;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Two-state image button bound to a boolean param (0/1). A click toggles the value and fires the
 * change; in instant mode the value toggles on the mouse press instead of the release. While the
 * mouse is held the pressed image of the current state is shown, when there is one.
 */
public class L6ToggleButton extends JComponent implements IL6Control
{
   private L6Image             m_off = null;
   private L6Image             m_off_pressed = null;
   private L6Image             m_on = null;
   private L6Image             m_on_pressed = null;
   private boolean             m_instant = false;
   private boolean             m_pressed = false;
   private final L6ControlCore m_core;

   /**
    * Frames cut from one image strip. layout 1 = [off, pressed, on], 3 = [off, on],
    * 4 = [off, off pressed, on pressed, on]; other values are taken from the array length.
    */
   public L6ToggleButton( L6Image[] frames, int layout )
   {
      this();
      if ( frames == null )
         frames = new L6Image[ 0 ];
      // Fallback from the frame count: 4 or more frames use layout 4, exactly 3 use layout 1,
      // fewer use the two-frame layout 3.
      if ( ( layout != 1 ) && ( layout != 3 ) && ( layout != 4 ) )
         layout = ( frames.length >= 4 ) ? 4 : ( ( frames.length == 3 ) ? 1 : 3 );

      // Frame returns null for an index past the array end, so a short strip leaves the missing
      // images null instead of throwing.
      switch ( layout )
      {
         case 1:
            m_off = Frame( frames, 0 );
            // Layout 1 has a single pressed frame that is shared by both states.
            m_off_pressed = m_on_pressed = Frame( frames, 1 );
            m_on = Frame( frames, 2 );
            break;
         case 4:
            m_off = Frame( frames, 0 );
            m_off_pressed = Frame( frames, 1 );
            m_on_pressed = Frame( frames, 2 );
            m_on = Frame( frames, 3 );
            break;
         default:
            m_off = Frame( frames, 0 );
            m_on = Frame( frames, 1 );
            break;
      }
      UpdateSize();
   }

   public L6ToggleButton( L6Image off, L6Image off_pressed, L6Image on, L6Image on_pressed )
   {
      this();
      m_off = off;
      m_off_pressed = off_pressed;
      m_on = on;
      m_on_pressed = on_pressed;
      UpdateSize();
   }

   /**
    * The pressed image (may be null) is used for both states.
    */
   public L6ToggleButton( L6Image off, L6Image pressed, L6Image on )
   {
      this();
      m_off = off;
      m_off_pressed = pressed;
      m_on = on;
      m_on_pressed = pressed;
      UpdateSize();
   }

   private L6ToggleButton()
   {
      m_core = new L6ControlCore( this );
      setOpaque( false );

      final MouseAdapter mouse = new MouseAdapter()
      {
         @Override
         public void mousePressed( MouseEvent e )
         {
            // Presses that are ignored here leave m_pressed false, so mouseReleased ignores their
            // release too.
            if ( ! isEnabled() || ( e.getButton() != MouseEvent.BUTTON1 ) )
               return;
            m_pressed = true;
            // In instant mode the value flips on the press; the release then only clears the
            // pressed image.
            if ( m_instant )
               Toggle();
            repaint();
         }

         @Override
         public void mouseReleased( MouseEvent e )
         {
            if ( ! m_pressed )
               return;
            m_pressed = false;
            // Without instant mode the value flips only when the mouse is released inside the
            // button, so dragging off before releasing cancels the click.
            if ( ! m_instant && isEnabled() && contains( e.getPoint() ) )
               Toggle();
            repaint();
         }
      };
      addMouseListener( mouse );
   }

   private static L6Image Frame( L6Image[] frames, int i )
   {
      return ( i < frames.length ) ? frames[ i ] : null;
   }

   private void UpdateSize()
   {
      int w = 0;
      int h = 0;
      // The size covers the largest of the four images, so a pressed frame that is larger than the
      // normal one is not clipped.
      final L6Image[] all = { m_off, m_off_pressed, m_on, m_on_pressed };
      for ( int i = 0; i < all.length; i++ )
      {
         if ( all[ i ] != null )
         {
            w = Math.max( w, all[ i ].Width() );
            h = Math.max( h, all[ i ].Height() );
         }
      }
      setSize( w, h );
      setPreferredSize( new Dimension( w, h ) );
   }

   private void Toggle()
   {
      m_core.SetBooleanValue( ! m_core.GetBooleanValue(), true );
   }

   public void SetInstant( boolean instant )
   {
      m_instant = instant;
   }

   @Override
   protected void paintComponent( Graphics g )
   {
      final boolean on = m_core.GetBooleanValue();
      L6Image img;
      // When no pressed image exists for the current state, the normal image is shown while the
      // mouse is held.
      if ( on )
         img = ( m_pressed && ( m_on_pressed != null ) ) ? m_on_pressed : m_on;
      else
         img = ( m_pressed && ( m_off_pressed != null ) ) ? m_off_pressed : m_off;
      if ( img != null )
         img.paintIcon( this, g, 0, 0 );
   }

   public Component GetComponent()
   {
      return this;
   }

   public L6ControlCore GetCore()
   {
      return m_core;
   }
}
