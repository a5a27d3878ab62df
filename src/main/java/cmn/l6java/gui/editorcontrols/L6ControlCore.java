package cmn.l6java.gui.editorcontrols;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamFormat;

import java.awt.Component;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The value/param core of an editor control. One core per control: it holds the param id given by
 * the router, the param definition and the value bits (ints and booleans as the integer, floats as
 * Float.floatToIntBits). Setting a value with notify=true fires the listeners (the router first,
 * when the control is routed); notify=false only stores the value and lets the control redraw.
 */
public class L6ControlCore
{
   private final IL6Control         m_owner;
   /**
    * -1 until the router assigns an id.
    */
   private int                      m_id = -1;
   private L6ParamDefinition        m_param_def = null;
   private final L6ValueUnionRef    m_value = new L6ValueUnionRef();
   /**
    * Holds both listener kinds; FireChange dispatches by type. Each add skips duplicates.
    */
   private final Vector<Object>     m_listeners = new Vector<Object>();
   private boolean                  m_auto_hide = true;
   private Component                m_auto_hide_component = null;

   // Items of a combo list override, used to format the value when set
   L6AssociationFormat.ObjectValuePair[] m_pairs_override = null;

   public L6ControlCore( IL6Control owner )
   {
      m_owner = owner;
   }

   /**
    * Called after the value or the definition changed. The default repaints the control; the
    * controls override it to refresh their own text or labels. May run off the EDT.
    */
   protected void OnUpdate( boolean param_changed )
   {
      // The component may be null, for example an adapter wrapping null.
      final Component c = m_owner.GetComponent();
      if ( c != null )
         c.repaint();
   }

   // = Id / definition =======================================================

   public int GetID()
   {
      return m_id;
   }

   void SetID( int id )
   {
      m_id = id;
   }

   public L6ParamDefinition GetParamDefinition()
   {
      return m_param_def;
   }

   public L6ParamFormat GetFormat()
   {
      return ( m_param_def == null ) ? null : m_param_def.GetFormat();
   }

   /**
    * Sets definition and value at once: range, format, value and the knob's name label follow.
    */
   public void SetParam( L6ParamDefinition def, int value_bits, boolean notify )
   {
      m_param_def = def;
      // The definition is set before the value, so OnUpdate sees both together.
      m_value.SetBits( value_bits );
      // The control redraws before any listener is told.
      OnUpdate( true );
      if ( notify )
         FireChange();
   }

   // = Value =================================================================

   public L6ValueUnionRef GetValueRef()
   {
      return m_value;
   }

   public float GetFloatValue()
   {
      return Float.intBitsToFloat( m_value.GetBits() );
   }

   public int GetIntValue()
   {
      return m_value.GetBits();
   }

   public boolean GetBooleanValue()
   {
      return m_value.GetBits() != 0;
   }

   public void SetFloatValue( float v, boolean notify )
   {
      // Stored as the bit pattern: 1.0f is kept as 0x3F800000.
      SetValueBits( Float.floatToIntBits( v ), notify );
   }

   public void SetIntValue( int v, boolean notify )
   {
      SetValueBits( v, notify );
   }

   public void SetBooleanValue( boolean v, boolean notify )
   {
      // true is stored as 1. Any non-zero bits read back as true.
      SetValueBits( v ? 1 : 0, notify );
   }

   public void SetValueBits( int bits, boolean notify )
   {
      m_value.SetBits( bits );
      OnUpdate( false );
      if ( notify )
         FireChange();
   }

   /**
    * The value as text through the definition's format. Empty without a definition. The boolean
    * allows a plain number as fallback when the definition has no format.
    */
   public String GetFormattedValue( int flags, boolean number_fallback )
   {
      // The override is checked first, even without a definition. A pair with a null object gives
      // the text "null".
      if ( m_pairs_override != null )
      {
         final int bits = m_value.GetBits();
         for ( int i = 0; i < m_pairs_override.length; i++ )
         {
            final L6AssociationFormat.ObjectValuePair pair = m_pairs_override[ i ];
            if ( ( pair != null ) && ( pair.value.GetBits() == bits ) )
               return String.valueOf( pair.object );
         }
      }

      if ( m_param_def == null )
         return "";

      final L6ParamFormat format = m_param_def.GetFormat();
      if ( format != null )
      {
         final String s = format.ToString( m_value, m_param_def, flags );
         return ( s == null ) ? "" : s;
      }

      if ( ! number_fallback )
         return "";

      if ( m_param_def.IsFloat() )
         return String.valueOf( Math.round( GetFloatValue() * 100.0f ) / 100.0f );

      return String.valueOf( m_value.GetBits() );
   }

   // = Range helpers for the positional controls (knob, slider) ==============

   private boolean IsFloatParam()
   {
      // Without a definition the value is taken as a float in the range 0..1.
      return ( m_param_def == null ) || m_param_def.IsFloat();
   }

   /**
    * Lower end of the definition's range (the range clamps an extreme value onto it); 0 without
    * a definition.
    */
   float GetRangeMin()
   {
      if ( m_param_def == null )
         return 0.0f;
      if ( m_param_def.IsFloat() )
         return m_param_def.GetRange().BoundFloat( -Float.MAX_VALUE );
      return m_param_def.GetRange().BoundInt( Integer.MIN_VALUE );
   }

   /**
    * Upper end of the definition's range; 1 without a definition.
    */
   float GetRangeMax()
   {
      if ( m_param_def == null )
         return 1.0f;
      if ( m_param_def.IsFloat() )
         return m_param_def.GetRange().BoundFloat( Float.MAX_VALUE );
      return m_param_def.GetRange().BoundInt( Integer.MAX_VALUE );
   }

   /**
    * The value as a position 0..1 within the range.
    */
   float GetNormalizedValue()
   {
      final float min = GetRangeMin();
      final float max = GetRangeMax();
      // An empty or inverted range gives 0 instead of dividing by zero or a negative span.
      if ( max <= min )
         return 0.0f;
      final float v = IsFloatParam() ? GetFloatValue() : (float)m_value.GetBits();
      final float n = ( v - min ) / ( max - min );
      // Clamped to 0..1. Example: range 0..10 with value 2.5 gives 0.25.
      return ( n < 0.0f ) ? 0.0f : ( ( n > 1.0f ) ? 1.0f : n );
   }

   /**
    * Value bits for a position 0..1 within the range (quantized for float params, rounded for
    * int params).
    */
   int BitsFromNormalized( float n )
   {
      if ( n < 0.0f )
         n = 0.0f;
      else if ( n > 1.0f )
         n = 1.0f;
      final float min = GetRangeMin();
      final float v = min + n * ( GetRangeMax() - min );
      if ( IsFloatParam() )
      {
         float q = v;
         if ( m_param_def != null )
            q = m_param_def.GetRange().BoundFloat( m_param_def.QuantizeValue( v ) );
         return Float.floatToIntBits( q );
      }
      // Ints round to the nearest value: range 0..3 with n=0.5 gives 1.5, which becomes 2.
      return Math.round( v );
   }

   /**
    * Value bits for a value in the param's own units.
    */
   int BitsFromValue( float v )
   {
      if ( IsFloatParam() )
         return Float.floatToIntBits( v );
      // Unlike BitsFromNormalized, there is no clamping or quantizing here.
      return Math.round( v );
   }

   // = Listeners =============================================================

   public void AddChangeListener( IL6ControlChangeListener l )
   {
      if ( ! m_listeners.contains( l ) )
         m_listeners.add( l );
   }

   public void AddChangeListener( ChangeListener l )
   {
      if ( ! m_listeners.contains( l ) )
         m_listeners.add( l );
   }

   private void FireChange()
   {
      // Snapshot, so listeners that add listeners while being called do not disturb this loop.
      final Object[] listeners = m_listeners.toArray();
      for ( int i = 0; i < listeners.length; i++ )
      {
         // Anything that is not an IL6ControlChangeListener is taken as a ChangeListener. The
         // event source is the owner control, not the core.
         if ( listeners[ i ] instanceof IL6ControlChangeListener )
            ( (IL6ControlChangeListener)listeners[ i ] ).OnControlChange( m_owner );
         else
            ( (ChangeListener)listeners[ i ] ).stateChanged( new ChangeEvent( m_owner ) );
      }
   }

   // = Auto-hide =============================================================

   public void SetAutoHide( boolean auto_hide )
   {
      m_auto_hide = auto_hide;
   }

   public void SetAutoHideComponent( Component c )
   {
      m_auto_hide_component = c;
   }

   /**
    * Shows the control (or its auto-hide component) when the current model has the param, hides it
    * when not. Does nothing when auto-hide is off.
    */
   void ApplyAutoHide( boolean param_present )
   {
      // With auto-hide off the visibility is never touched, whatever the model.
      if ( ! m_auto_hide )
         return;

      final Component c = ( m_auto_hide_component != null ) ? m_auto_hide_component : m_owner.GetComponent();
      // setVisible is called only on a real change.
      if ( ( c != null ) && ( c.isVisible() != param_present ) )
         c.setVisible( param_present );
   }
}
