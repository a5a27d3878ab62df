/*
 * Turns left-button presses and drags along one axis into a normalized value that L6ControlCore
 * converts to bits, and paints the track, the fill and the thumb at the position derived back from
 * the core's normalized value. m_pressed is set by a plain press and cleared on release, so only
 * drags that follow such a press move the value. Vertical sliders invert the axis, so the top end
 * maps to normalized 1.
 */
package cmn.l6java.gui.editorcontrols;

import cmn.l6java.gui.L6Image;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Fader bound to a param: the thumb image moves along the component's width (or height when
 * vertical) across the definition's range. Dragging fires the change; a double-click can reset
 * the value to a default.
 */
public class L6Slider extends JComponent implements IL6Control
{
   private final boolean       m_vertical;
   private final L6Image       m_thumb;
   private final L6Image       m_thumb_pressed;
   private final L6Image       m_track;
   private final L6Image       m_track_fill;
   /**
    * Holds the value: painting reads its normalized value, and mouse handling writes bits through
    * it.
    */
   private final L6ControlCore m_core;

   private int                 m_drag_offset = 0;
   private boolean             m_dblclick_enabled = false;
   private float               m_dblclick_value = 0.0f;
   private boolean             m_pressed = false;

   /**
    * thumb is the moving part; thumb_pressed (optional) is drawn while dragging; track (optional)
    * is drawn stretched over the whole slider; track_fill (optional) is drawn from the start of the
    * track up to the thumb.
    */
   public L6Slider( boolean vertical, L6Image thumb, L6Image thumb_pressed, L6Image track, L6Image track_fill )
   {
      m_vertical = vertical;
      m_thumb = thumb;
      m_thumb_pressed = thumb_pressed;
      m_track = track;
      m_track_fill = track_fill;
      m_core = new L6ControlCore( this );
      setOpaque( false );

      final MouseAdapter mouse = new MouseAdapter()
      {
         @Override
         public void mousePressed( MouseEvent e )
         {
            if ( ! isEnabled() || ( e.getButton() != MouseEvent.BUTTON1 ) )
               return;
            // The double-click reset returns before m_pressed is set, so dragging on after the
            // second click does not move the value.
            if ( ( e.getClickCount() == 2 ) && m_dblclick_enabled )
            {
               // Passes the same true flag that a drag uses.
               m_core.SetValueBits( m_core.BitsFromValue( m_dblclick_value ), true );
               return;
            }
            m_pressed = true;
            MoveTo( e );
         }

         @Override
         public void mouseDragged( MouseEvent e )
         {
            if ( m_pressed && isEnabled() )
               MoveTo( e );
         }

         @Override
         public void mouseReleased( MouseEvent e )
         {
            // Cleared on any button release, and the repaint swaps the pressed thumb back to the
            // normal one.
            m_pressed = false;
            repaint();
         }
      };
      addMouseListener( mouse );
      addMouseMotionListener( mouse );
   }

   public void SetDoubleClickDefault( boolean enable, float value )
   {
      m_dblclick_enabled = enable;
      m_dblclick_value = value;
   }

   /**
    * Offset in pixels from the mouse position to the thumb's leading edge while dragging.
    */
   public void SetDragOffset( int px )
   {
      m_drag_offset = px;
   }

   private int ThumbLength()
   {
      if ( m_thumb == null )
         return 0;
      return m_vertical ? m_thumb.Height() : m_thumb.Width();
   }

   private int TravelLength()
   {
      // The thumb's leading edge can travel over the extent minus the thumb length, floored at 1
      // so MoveTo never divides by zero. For example, width 200 with a 20-pixel thumb gives 180.
      final int len = ( m_vertical ? getHeight() : getWidth() ) - ThumbLength();
      return ( len < 1 ) ? 1 : len;
   }

   private void MoveTo( MouseEvent e )
   {
      // With x = 90, offset 0 and travel 180, n = 0.5; when vertical, y = 45 gives 1 - 0.25 =
      // 0.75.
      final int thumb_pos = ( m_vertical ? e.getY() : e.getX() ) + m_drag_offset;
      float n = (float)thumb_pos / (float)TravelLength();
      if ( m_vertical )
         n = 1.0f - n;
      final int bits = m_core.BitsFromNormalized( n );
      // The value is written only when the bits change; otherwise only a repaint is done, so the
      // pressed thumb still shows.
      if ( bits != m_core.GetValueRef().GetBits() )
         m_core.SetValueBits( bits, true );
      else
         repaint();
   }

   @Override
   protected void paintComponent( Graphics g )
   {
      final int w = getWidth();
      final int h = getHeight();
      if ( m_track != null )
         g.drawImage( m_track.getImage(), 0, 0, w, h, this );

      final float n = m_core.GetNormalizedValue();
      final int travel = TravelLength();
      // Leading-edge pixel of the thumb: n = 0.25 with travel 180 gives 45 horizontally and 135
      // vertically.
      final int pos = m_vertical ? Math.round( ( 1.0f - n ) * travel ) : Math.round( n * travel );

      if ( m_track_fill != null )
      {
         final Graphics fg = g.create();
         // Vertical fill runs from the thumb's top edge to the bottom; horizontal fill runs from
         // the left edge to the thumb's centre.
         if ( m_vertical )
            fg.clipRect( 0, pos, w, h - pos );
         else
            fg.clipRect( 0, 0, pos + ThumbLength() / 2, h );
         fg.drawImage( m_track_fill.getImage(), 0, 0, w, h, this );
         fg.dispose();
      }

      // The pressed image is used only during a press and only if one was given.
      final L6Image thumb = ( m_pressed && ( m_thumb_pressed != null ) ) ? m_thumb_pressed : m_thumb;
      if ( thumb != null )
      {
         // The thumb is centred across the other axis.
         if ( m_vertical )
            thumb.paintIcon( this, g, ( w - thumb.Width() ) / 2, pos );
         else
            thumb.paintIcon( this, g, pos, ( h - thumb.Height() ) / 2 );
      }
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
