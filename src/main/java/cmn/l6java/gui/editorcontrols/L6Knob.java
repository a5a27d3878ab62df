package cmn.l6java.gui.editorcontrols;

import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.components.L6SimpleLabel;
import cmn.l6java.patch.L6ParamDefinition;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Rotary knob drawn from a strip of rotation frames. A vertical mouse drag moves the value across
 * the definition's range and fires the change; the frame follows the value.
 */
public class L6Knob extends JComponent implements IL6Control
{
   // Pixels of vertical drag for the full range; with Shift held the drag is ten times finer
   private static final int    DRAG_RANGE_PX = 150;

   /**
    * Frame 0 shows the minimum value and the last frame the maximum.
    */
   private final L6Image[]     m_frames;
   private final L6ControlCore m_core;
   private L6SimpleLabel       m_name_label = null;
   private boolean             m_name_label_follows = false;

   // Drag state
   private int                 m_drag_last_y = 0;
   private float               m_drag_pos = 0.0f;

   public L6Knob( L6Image[] frames )
   {
      m_frames = frames;
      m_core = new L6ControlCore( this )
      {
         @Override
         protected void OnUpdate( boolean param_changed )
         {
            // The name label is refreshed only when the definition changes. A value change only
            // repaints.
            if ( param_changed )
               UpdateNameLabel();
            repaint();
         }
      };

      int w = 0;
      int h = 0;
      // Size comes from the first frame. With no usable frame the knob is 0 x 0.
      if ( ( frames != null ) && ( frames.length > 0 ) && ( frames[ 0 ] != null ) )
      {
         w = frames[ 0 ].Width();
         h = frames[ 0 ].Height();
      }
      setOpaque( false );
      setSize( w, h );
      setPreferredSize( new Dimension( w, h ) );

      final MouseAdapter mouse = new MouseAdapter()
      {
         @Override
         public void mousePressed( MouseEvent e )
         {
            m_drag_last_y = e.getY();
            // The drag starts from the current value, so the knob does not jump on press.
            m_drag_pos = m_core.GetNormalizedValue();
         }

         @Override
         public void mouseDragged( MouseEvent e )
         {
            if ( ! isEnabled() )
               return;
            // Moving the mouse up gives a positive dy and raises the value.
            final int dy = m_drag_last_y - e.getY();
            m_drag_last_y = e.getY();
            if ( dy == 0 )
               return;
            // The full range takes 150 px, or 1500 px with Shift held.
            final float step = e.isShiftDown() ? ( 0.1f / DRAG_RANGE_PX ) : ( 1.0f / DRAG_RANGE_PX );
            // The float position keeps accumulating between quantized values, so slow, fine drags
            // still add up to a step.
            m_drag_pos += dy * step;
            if ( m_drag_pos < 0.0f )
               m_drag_pos = 0.0f;
            else if ( m_drag_pos > 1.0f )
               m_drag_pos = 1.0f;

            final int bits = m_core.BitsFromNormalized( m_drag_pos );
            // Fires only when the quantized value actually changes, avoiding repeated
            // notifications.
            if ( bits != m_core.GetValueRef().GetBits() )
               m_core.SetValueBits( bits, true );
         }
      };
      addMouseListener( mouse );
      addMouseMotionListener( mouse );
   }

   /**
    * Places the knob so its centre is at (cx, cy); the knob already has its frame size.
    */
   public void SetCenterLocation( int cx, int cy )
   {
      setLocation( cx - getWidth() / 2, cy - getHeight() / 2 );
   }

   /**
    * The label shows the param name; with follow set it is kept up to date whenever the
    * definition changes (empty when the current model has no such param).
    */
   public void SetNameLabel( L6SimpleLabel label, boolean follow )
   {
      m_name_label = label;
      m_name_label_follows = follow;
      UpdateNameLabel();
   }

   private void UpdateNameLabel()
   {
      if ( ( m_name_label == null ) || ! m_name_label_follows )
         return;
      final L6ParamDefinition def = m_core.GetParamDefinition();
      final String name = ( def == null ) ? null : def.GetName();
      m_name_label.SetText( ( name == null ) ? "" : name );
   }

   @Override
   protected void paintComponent( Graphics g )
   {
      if ( ( m_frames == null ) || ( m_frames.length == 0 ) )
         return;
      // Picks the nearest frame. With 64 frames, 0.5 gives round(31.5) = 32.
      int index = Math.round( m_core.GetNormalizedValue() * ( m_frames.length - 1 ) );
      if ( index < 0 )
         index = 0;
      else if ( index >= m_frames.length )
         index = m_frames.length - 1;
      if ( m_frames[ index ] != null )
         m_frames[ index ].paintIcon( this, g, 0, 0 );
   }

   // = IL6Control ============================================================

   public Component GetComponent()
   {
      return this;
   }

   public L6ControlCore GetCore()
   {
      return m_core;
   }
}
