/*
 * Draws the combined magnitude response of a fixed number of biquad bands on a log-frequency,
 * linear-dB plane, and lets the user pick and drag band handles. SetBand turns a band's type,
 * frequency, Q and gain into normalized coefficients. CalculateResponse evaluates every band at
 * one log-spaced frequency per curve point and stores the summed dB values. paint draws the grid,
 * the zero line and that curve, and records each handle's pixel position for mousePressed to
 * hit-test. Neither SetBand nor SetRange recomputes or repaints, so callers follow them with
 * CalculateResponse and repaint. A drag only reports frequency and gain to the handler; the handle
 * moves once the band is set again.
 */
package cmn.l6java.gui.editorcontrols;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

/**
 * Equalizer curve display: the combined response of a set of biquad EQ bands drawn over a log
 * frequency axis, with a handle per band. Pressing near a handle selects the band; dragging it
 * reports the frequency and gain under the mouse to the handler.
 */
public class L6EQGraph extends JComponent implements MouseListener, MouseMotionListener
{
   // Band types, as passed to SetBand
   private static final int      PEAKING = 1;
   private static final int      HIGH_SHELVING = 2;
   private static final int      LOW_SHELVING = 3;

   /**
    * Band frequencies are normalized against this rate, both for the coefficients and in
    * MagResponse; half of it, 19531.25 Hz, is the top of the digital frequency range.
    */
   private static final float    SAMPLE_RATE = 39062.5f;
   /**
    * Dividing a natural log by this gives a base-10 log, as in the dB conversion and the grid
    * decades.
    */
   private static final double   LOG10 = Math.log( 10.0 );
   // Squared pixel distance within which a press picks a band handle
   private static final int      PICK_DIST_SQ = 25;

   /**
    * May be null; every call to it is guarded.
    */
   private final EQCurveDisplayHandler m_handler;
   private final EQBand[]        m_bands;
   /**
    * Handle positions written during paint and read by mousePressed, so before the first paint
    * every handle sits at (0, 0).
    */
   private final Point[]         m_band_points;
   /**
    * One dB value per curve point, at least 2 so that the (num_points - 1) divisors in
    * CalculateResponse and paint are never zero.
    */
   private final float[]         m_curve;

   /**
    * The frequency axis is logarithmic, so both bounds must be positive and different; the dB axis
    * is linear and its bounds must differ too.
    */
   private float                 m_lower_freq = 15;
   private float                 m_upper_freq = 22000;
   private float                 m_lower_dB = -10;
   private float                 m_upper_dB = 10;
   /**
    * Grid bounds start at the default display range and are not changed by SetRange.
    */
   private float                 m_lower_grid_freq = m_lower_freq;
   private float                 m_upper_grid_freq = m_upper_freq;
   private float                 m_lower_grid_dB = m_lower_dB;
   private float                 m_upper_grid_dB = m_upper_dB;

   private Color                 m_curve_color = Color.red;
   /**
    * Null means PaintGrid is skipped entirely.
    */
   private Color                 m_grid_color = null;
   private Color                 m_band_handle_color = Color.black;
   private Color                 m_selected_band_handle_color = Color.black;
   private Color                 m_zero_db_line_color = Color.black;

   private int                   m_selected_band = -1;
   /**
    * Set only by a press that lands on a handle; any release clears it.
    */
   private boolean               m_dragging_band = false;

   public L6EQGraph( EQCurveDisplayHandler handler, int num_bands, int pixel_width )
   {
      m_handler = handler;
      m_bands = new EQBand[ num_bands ];
      m_band_points = new Point[ num_bands ];
      // The curve resolution comes from pixel_width and not from the component's actual width;
      // paint stretches the points over getWidth().
      m_curve = new float[ Math.max( pixel_width, 2 ) ];
      for ( int i = 0; i < num_bands; i++ )
      {
         m_bands[ i ] = new EQBand();
         m_band_points[ i ] = new Point( 0, 0 );
      }

      // With opacity off, paint skips the background fill and whatever lies behind shows through.
      setOpaque( false );
      addMouseListener( this );
      addMouseMotionListener( this );
   }

   // = Settings ==============================================================

   public void SetRange( float lower_freq, float upper_freq, float lower_dB, float upper_dB )
   {
      // The stored curve was computed for the old frequency bounds, so CalculateResponse must run
      // again before the next paint.
      m_lower_freq = lower_freq;
      m_upper_freq = upper_freq;
      m_lower_dB = lower_dB;
      m_upper_dB = upper_dB;
   }

   /**
    * Limits where grid lines are drawn; their positions still follow the display range.
    */
   public void SetGridRange( float lower_freq, float upper_freq, float lower_dB, float upper_dB )
   {
      m_lower_grid_freq = lower_freq;
      m_upper_grid_freq = upper_freq;
      m_lower_grid_dB = lower_dB;
      m_upper_grid_dB = upper_dB;
   }

   public void SetCurveColor( Color color )
   {
      m_curve_color = color;
      repaint();
   }

   public void SetGridColor( Color color )
   {
      m_grid_color = color;
      repaint();
   }

   public void SetBandHandleColor( Color color )
   {
      m_band_handle_color = color;
      repaint();
   }

   public void SetSelectedBandHandleColor( Color color )
   {
      m_selected_band_handle_color = color;
      repaint();
   }

   public void SetZeroDBLineColor( Color color )
   {
      m_zero_db_line_color = color;
      repaint();
   }

   /**
    * type: PEAKING (1), HIGH_SHELVING (2) or LOW_SHELVING (3). Out-of-range indices are ignored.
    */
   public void SetBand( int index, int type, float freq, float Q, float gain_dB )
   {
      if ( ( index < 0 ) || ( index >= m_bands.length ) )
         return;
      // Shares the component's lock with CalculateResponse and paint, so neither reads a band
      // whose coefficients are half written.
      synchronized ( this )
      {
         m_bands[ index ].Set( type, freq, Q, gain_dB );
      }
   }

   /**
    * Marks a band as selected (-1 or an invalid index for none). Does not call the handler.
    */
   public void SelectBand( int band )
   {
      if ( ( band < 0 ) || ( band >= m_bands.length ) )
         band = -1;
      m_selected_band = band;
      repaint();
   }

   /**
    * Recomputes the curve (in dB) from all bands.
    */
   public void CalculateResponse()
   {
      synchronized ( this )
      {
         final int num_points = m_curve.length;
         final double start = Math.log( m_lower_freq );
         final double end = Math.log( m_upper_freq );
         for ( int i = 0; i < num_points; i++ )
         {
            // Point i lies at exp(start + i/(n-1)*(end-start)); for example, from 15 to 22000 Hz
            // the first point is 15 Hz, the last is 22000 Hz and the middle is near
            // sqrt(15*22000), about 574 Hz.
            final float freq = (float)Math.exp( (double)i / ( num_points - 1 ) * ( end - start ) + start );
            double mag = 1.0;
            // Cascaded bands multiply their magnitudes; a band left at its defaults contributes 1,
            // which is 0 dB.
            for ( int j = 0; j < m_bands.length; j++ )
               mag *= m_bands[ j ].MagResponse( freq );
            // 20*log10 of the linear magnitude; a magnitude of 2 gives about 6.02 dB.
            m_curve[ i ] = (float)( 20.0 * Math.log( mag ) / LOG10 );
         }
      }
   }

   // = Painting ==============================================================

   @Override
   public void paint( Graphics g )
   {
      final Graphics2D g2 = (Graphics2D)g;
      final int width = getWidth();
      final int height = getHeight();

      if ( isOpaque() )
      {
         g.setColor( getBackground() );
         g.fillRect( 0, 0, width, height );
      }

      g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

      if ( m_grid_color != null )
      {
         g.setColor( m_grid_color );
         PaintGrid( g, width, height );
      }

      g.setColor( m_zero_db_line_color );
      // If 0 dB lies outside the dB range, this line falls outside the component and is not seen.
      final int zero_y = dB_to_Y( 0 );
      g.drawLine( 0, zero_y, width, zero_y );

      synchronized ( this )
      {
         final int num_points = m_curve.length;
         // For example, 200 points over 400 pixels give about 2.01 pixels per step, and the int
         // cast below truncates each x.
         final float x_scale = (float)width / ( num_points - 1 );
         g.setColor( m_curve_color );
         int prev_x = 0;
         int prev_y = 0;
         for ( int i = 0; i < num_points; i++ )
         {
            final int x = (int)( x_scale * i );
            final int y = dB_to_Y( m_curve[ i ] );
            if ( i > 0 )
               g.drawLine( prev_x, prev_y, x, y );
            prev_x = x;
            prev_y = y;
         }

         for ( int i = 0; i < m_bands.length; i++ )
         {
            // Handles sit at the band's own frequency and gain, not on the curve, so overlapping
            // bands can put the curve away from their handles.
            final int x = Freq_to_X( m_bands[ i ].m_freq );
            final int y = dB_to_Y( m_bands[ i ].m_gain );
            m_band_points[ i ].setLocation( x, y );
            // The selected band is drawn as a filled 7x7 dot, the others as 5x5 rings, both
            // centred on the handle point.
            if ( i == m_selected_band )
            {
               g.setColor( m_selected_band_handle_color );
               g.fillOval( x - 3, y - 3, 7, 7 );
            }
            else
            {
               g.setColor( m_band_handle_color );
               g.drawOval( x - 2, y - 2, 5, 5 );
            }
         }
      }
   }

   /**
    * Horizontal lines every 6 dB from 0, vertical lines at the 1..9 multiples of each decade,
    * both limited to the grid range.
    */
   private void PaintGrid( Graphics g, int width, int height )
   {
      final float db_step = 6;
      // The loop stops below m_upper_dB; with -10..10 dB, lines are drawn at 0 and 6 here and at 0
      // and -6 in the next loop, so 0 dB is drawn twice.
      for ( float db = 0; db < m_upper_dB; db += db_step )
      {
         if ( db <= m_upper_grid_dB )
         {
            final int y = dB_to_Y( db );
            g.drawLine( 0, y, width, y );
         }
      }
      for ( float db = 0; db > m_lower_dB; db -= db_step )
      {
         if ( db >= m_lower_grid_dB )
         {
            final int y = dB_to_Y( db );
            g.drawLine( 0, y, width, y );
         }
      }

      // For 15..22000 Hz the decades run from 10^1 to 10^4, giving candidates 10 to 90000; the
      // grid-range check then keeps 20 through 20000.
      final double lower_exp = Math.floor( Math.log( m_lower_freq ) / LOG10 );
      final double upper_exp = Math.floor( Math.log( m_upper_freq ) / LOG10 );
      for ( double e = lower_exp; e <= upper_exp; e++ )
      {
         for ( double m = 1.0; m < 10.0; m++ )
         {
            final double freq = Math.pow( 10.0, e ) * m;
            if ( ( freq < m_lower_grid_freq ) || ( freq > m_upper_grid_freq ) )
               continue;
            final int x = Freq_to_X( (float)freq );
            g.drawLine( x, 0, x, height );
         }
      }
   }

   // = Coordinate mapping ====================================================

   private int Freq_to_X( float freq )
   {
      // Linear in log frequency across the current width; with 15..22000 Hz over 400 pixels, 574
      // Hz maps to about x = 200. Frequencies outside the range give x outside the component.
      final double start = Math.log( m_lower_freq );
      final double end = Math.log( m_upper_freq );
      return (int)( ( Math.log( freq ) - start ) / ( end - start ) * getWidth() );
   }

   private float X_to_Freq( int x )
   {
      final double start = Math.log( m_lower_freq );
      final double end = Math.log( m_upper_freq );
      // Inverse of Freq_to_X, used for drags.
      return (float)Math.exp( (double)x / getWidth() * ( end - start ) + start );
   }

   private int dB_to_Y( float db )
   {
      // Upper dB is at y = 0 and y grows downward; with a height of 100 and -10..10 dB, 6 dB maps
      // to 100*(1-16/20) = 20.
      return (int)( getHeight() * ( 1.0f - ( db - m_lower_dB ) / ( m_upper_dB - m_lower_dB ) ) );
   }

   private float Y_to_dB( int y )
   {
      // Inverse of dB_to_Y; y = 20 with the same setup gives 6 dB again.
      return ( 1.0f - (float)y / getHeight() ) * ( m_upper_dB - m_lower_dB ) + m_lower_dB;
   }

   // = Mouse =================================================================

   /**
    * Picks the band handle nearest to the press (the selected band wins a tie) and starts
    * dragging it; a press away from all handles changes nothing.
    */
   public void mousePressed( MouseEvent e )
   {
      // Only the left button on an enabled graph starts a pick.
      if ( ! isEnabled() || ( e.getButton() != MouseEvent.BUTTON1 ) )
         return;

      final Point p = e.getPoint();
      int best = -1;
      int best_dist = Integer.MAX_VALUE;
      for ( int i = 0; i < m_band_points.length; i++ )
      {
         final int dx = p.x - m_band_points[ i ].x;
         final int dy = p.y - m_band_points[ i ].y;
         final int dist = dx * dx + dy * dy;
         // On equal distance the selected band wins, so stacked handles keep the current band
         // draggable.
         if ( ( dist < best_dist ) || ( ( dist == best_dist ) && ( i == m_selected_band ) ) )
         {
            best_dist = dist;
            best = i;
         }
      }

      // A squared distance of 25 means the press must be within 5 pixels; best stays -1 only when
      // there are no bands.
      if ( ( best == -1 ) || ( best_dist > PICK_DIST_SQ ) )
         return;

      // SelectBand only repaints, so the handler is told separately below.
      SelectBand( best );
      m_dragging_band = true;
      if ( m_handler != null )
         m_handler.OnEQBandSelected( best );
   }

   public void mouseDragged( MouseEvent e )
   {
      if ( m_dragging_band && ( m_selected_band != -1 ) && ( m_handler != null ) )
      {
         // The mouse position is converted directly, with no offset from the press, so the
         // reported band values jump to the point under the cursor.
         float freq = X_to_Freq( e.getX() );
         float db = Y_to_dB( e.getY() );
         // Values are clamped to the display range even when the mouse leaves the component.
         freq = Math.max( m_lower_freq, Math.min( m_upper_freq, freq ) );
         db = Math.max( m_lower_dB, Math.min( m_upper_dB, db ) );
         m_handler.OnEQBandDragged( m_selected_band, freq, db );
      }
   }

   public void mouseReleased( MouseEvent e )
   {
      // Any button's release ends the drag.
      m_dragging_band = false;
   }

   public void mouseClicked( MouseEvent e )
   {
   }

   public void mouseEntered( MouseEvent e )
   {
   }

   public void mouseExited( MouseEvent e )
   {
   }

   public void mouseMoved( MouseEvent e )
   {
   }

   /**
    * One biquad band; the coefficients are normalized so that a0 = 1, with a1/a2 stored with
    * flipped signs as MagResponse expects.
    */
   private static class EQBand
   {
      /**
       * Identity coefficients, so an unset band has a magnitude of 1 at every frequency.
       */
      private float  m_freq = 1000;
      private float  m_gain = 0;
      private double m_b0 = 1;
      private double m_b1 = 0;
      private double m_b2 = 0;
      private double m_a1 = 0;
      private double m_a2 = 0;

      void Set( int type, float freq, float Q, float gain )
      {
         m_freq = freq;
         m_gain = gain;
         // A zero or negative Q would divide by zero or take the root of a negative value in the
         // peaking formulas.
         if ( Q <= 0.0f )
            Q = 0.01f;

         double a0 = 1.0, a1 = 0, a2 = 0, b0 = 1.0, b1 = 0, b2 = 0, t, k;
         // Linear amplitude of the gain, for example about 2.0 for +6 dB and about 0.5 for -6 dB.
         final double V = Math.pow( 10, gain / 20.0 );

         switch ( type )
         {
            case HIGH_SHELVING:
            {
               // Frequency ratios are capped at 0.499 so that the tan argument stays below pi/2.
               final double fraction = Math.min( ( V >= 1.0 ) ? ( V * freq / SAMPLE_RATE ) : ( freq / SAMPLE_RATE / V ), 0.499 );
               final double base = Math.min( freq / SAMPLE_RATE, 0.499 );
               t = 1.0 / Math.tan( Math.PI * ( ( V >= 1.0 ) ? base : fraction ) );
               k = 1.0 / Math.tan( Math.PI * ( ( V >= 1.0 ) ? fraction : base ) );
               // First-order section: the response is 1 at DC and t/k at half the sample rate,
               // which for small angles is about V whether boosting (k from the wider fraction) or
               // cutting (t from it).
               a0 = 1 + k;
               b2 = a2 = 0;
               b1 = 1 - t;
               a1 = k - 1;
               b0 = 1 + t;
               break;
            }
            case LOW_SHELVING:
            {
               // The roles of t and k swap between cut and boost so that t/k stays near 1/V.
               if ( V <= 1.0 )
               {
                  k = 1.0 / Math.tan( Math.PI * Math.min( freq / SAMPLE_RATE, 0.499 ) );
                  t = 1.0 / Math.tan( Math.PI * Math.min( V * freq / SAMPLE_RATE, 0.499 ) );
               }
               else
               {
                  t = 1.0 / Math.tan( Math.PI * Math.min( freq / SAMPLE_RATE, 0.499 ) );
                  k = 1.0 / Math.tan( Math.PI * Math.min( freq / V / SAMPLE_RATE, 0.499 ) );
               }
               a0 = 1 + k;
               b2 = a2 = 0;
               // Scaling the numerator by V gives a DC response of exactly V, while at half the
               // sample rate V*t/k comes out near 1.
               b1 = V * ( 1 - t );
               a1 = k - 1;
               b0 = V * ( 1 + t );
               break;
            }
            case PEAKING:
            // Any unknown type is treated as peaking.
            default:
            {
               k = Math.tan( Math.PI * Math.min( freq / SAMPLE_RATE, 0.499 ) );
               t = k * k;
               final double sqrt_gain = Math.sqrt( V / Q );
               // Both DC and half-sample-rate responses are 1 (at DC the numerator and denominator
               // sums each come to 4t), so the band only shapes the region around freq.
               a0 = ( t + k / sqrt_gain / Q + 1 );
               b2 = ( t - k * sqrt_gain + 1 );
               a2 = ( k / sqrt_gain / Q - 1 - t );
               b1 = 2 * ( t - 1 );
               a1 = -b1;
               b0 = ( t + k * sqrt_gain + 1 );
               break;
            }
         }

         // Dividing by a0 leaves a leading denominator coefficient of 1, which MagResponse
         // assumes.
         m_b0 = b0 / a0;
         m_b1 = b1 / a0;
         m_b2 = b2 / a0;
         m_a1 = a1 / a0;
         m_a2 = a2 / a0;
      }

      float MagResponse( float freq )
      {
         // Radians per sample, 2*pi*freq/SAMPLE_RATE; for example, 9765.625 Hz gives pi/2.
         final double omega = freq / ( SAMPLE_RATE / 2.0 ) * Math.PI;
         // Magnitude of b0 + b1 e^-jw + b2 e^-2jw, from the squared real and imaginary parts.
         final double num = Math.sqrt( Math.pow( m_b0 + m_b1 * Math.cos( omega ) + m_b2 * Math.cos( 2.0 * omega ), 2 )
                                     + Math.pow( m_b1 * Math.sin( omega ) + m_b2 * Math.sin( 2.0 * omega ), 2 ) );
         // Magnitude of 1 - a1 e^-jw - a2 e^-2jw, matching the stored signs; at w = 0 the ratio is
         // (b0+b1+b2)/(1-a1-a2).
         final double den = Math.sqrt( Math.pow( 1.0 - m_a1 * Math.cos( omega ) - m_a2 * Math.cos( 2.0 * omega ), 2 )
                                     + Math.pow( -m_a1 * Math.sin( omega ) - m_a2 * Math.sin( 2.0 * omega ), 2 ) );
         return (float)( num / den );
      }
   }

   /**
    * Informs the owner when a band handle is picked and while it is dragged.
    */
   public static interface EQCurveDisplayHandler
   {
      /**
       * Called after a press picks a band and after it has been selected.
       */
      public void OnEQBandSelected( int band );

      /**
       * Called on each drag motion with frequency and gain already clamped to the display range.
       */
      public void OnEQBandDragged( int band, float freq, float gain_dB );
   }
}
