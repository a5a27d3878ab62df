package cmn.l6java.gui.editorcontrols;

import cmn.l6java.core.L6ObjectRef;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Binds editor controls to param ids. Several controls may share one id (a knob and its value
 * label); a user change on one of them is copied silently to the others and then reported to the
 * router listener (the editor), which writes the patch and sends MIDI. Values coming from the
 * device or the patch are pushed into the controls without reaching the listener.
 */
public class L6ParamRouter
{
   private final IL6RouterListener                           m_listener;
   /**
    * Insertion order is kept, so UpdateControlsFromPatch visits ids in the order they were first
    * registered.
    */
   private final LinkedHashMap<Integer, Vector<IL6Control>>  m_controls = new LinkedHashMap<Integer, Vector<IL6Control>>();
   private final CoreListener                                m_core_listener = new CoreListener();

   public L6ParamRouter( IL6RouterListener listener )
   {
      m_listener = listener;
   }

   // = Registration ==========================================================

   public void AddControl( int param_id, IL6Control control )
   {
      final L6ControlCore core = control.GetCore();
      // The control takes the id of its latest registration.
      core.SetID( param_id );

      Vector<IL6Control> list;
      synchronized ( m_controls )
      {
         list = m_controls.get( Integer.valueOf( param_id ) );
         if ( list == null )
         {
            list = new Vector<IL6Control>();
            m_controls.put( Integer.valueOf( param_id ), list );
         }
      }
      // Registering the same control twice under one id does not add it twice to the list.
      if ( ! list.contains( control ) )
         list.add( control );

      core.AddChangeListener( m_core_listener );
   }

   /**
    * Registers all controls under the same id, so they follow one parameter.
    */
   public void AddControlGroup( int group_id, IL6Control[] controls )
   {
      if ( controls == null )
         return;
      for ( int i = 0; i < controls.length; i++ )
      {
         if ( controls[ i ] != null )
            AddControl( group_id, controls[ i ] );
      }
   }

   public IL6Control GetControl( int param_id )
   {
      final IL6Control[] list = GetControls( param_id );
      // The first control registered for the id, or null when there is none.
      return ( list.length > 0 ) ? list[ 0 ] : null;
   }

   // = Value distribution ====================================================

   /**
    * Sets the value on every control of the id without notification (no MIDI echo). Unknown ids
    * are ignored.
    */
   public void ChangeControl( int param_id, int value_bits )
   {
      final IL6Control[] list = GetControls( param_id );
      for ( int i = 0; i < list.length; i++ )
         list[ i ].GetCore().SetValueBits( value_bits, false );
   }

   public void UpdateControlsFromPatch( L6ParamMap map, L6Patch patch )
   {
      Integer[] ids;
      synchronized ( m_controls )
      {
         // Copies the ids so the lock is not held while controls update.
         ids = m_controls.keySet().toArray( new Integer[ 0 ] );
      }
      for ( int i = 0; i < ids.length; i++ )
         UpdateControlFromPatch( map, patch, ids[ i ].intValue() );
   }

   public void UpdateControlFromPatch( L6ParamMap map, L6Patch patch, int param_id )
   {
      final IL6Control[] list = GetControls( param_id );
      if ( ( list.length == 0 ) || ( map == null ) )
         return;

      final L6ValueUnionRef vref = new L6ValueUnionRef();
      // def is null when the current model lacks the param. ApplyToControl then sets the
      // definition to null and the auto-hide flag to false.
      final L6ParamDefinition def = ReadParam( map, patch, param_id, vref );
      for ( int i = 0; i < list.length; i++ )
         ApplyToControl( list[ i ], def, vref.GetBits() );
   }

   public void UpdateControlFromPatch( L6ParamMap map, L6Patch patch, IL6Control control )
   {
      if ( ( control == null ) || ( map == null ) )
         return;

      final L6ValueUnionRef vref = new L6ValueUnionRef();
      final L6ParamDefinition def = ReadParam( map, patch, control.GetCore().GetID(), vref );
      ApplyToControl( control, def, vref.GetBits() );
   }

   // = Helpers ===============================================================

   private IL6Control[] GetControls( int param_id )
   {
      final Vector<IL6Control> list;
      synchronized ( m_controls )
      {
         list = m_controls.get( Integer.valueOf( param_id ) );
      }
      if ( list == null )
         return new IL6Control[ 0 ];
      // Returns a copy, so callers iterate without the lock and are unaffected by later
      // registrations.
      return list.toArray( new IL6Control[ 0 ] );
   }

   /**
    * Reads value and definition the way the status bar does; null definition when the current
    * model has no such param.
    */
   private static L6ParamDefinition ReadParam( L6ParamMap map, L6Patch patch, int param_id, L6ValueUnionRef vref )
   {
      final L6ObjectRef oref = new L6ObjectRef();
      if ( ! map.GetParam( patch, param_id, vref, oref ) )
         return null;
      return (L6ParamDefinition)oref.Get();
   }

   private static void ApplyToControl( IL6Control control, L6ParamDefinition def, int bits )
   {
      final L6ControlCore core = control.GetCore();
      // false: values loaded from a patch are not user changes and must not be reported.
      core.SetParam( def, bits, false );
      // Auto-hide follows whether the current model has this param.
      core.ApplyAutoHide( def != null );
   }

   /**
    * Listens to the cores of all routed controls: a notified change is copied to the siblings of
    * the same id and then reported to the router listener.
    */
   private class CoreListener implements IL6ControlChangeListener
   {
      public void OnControlChange( IL6Control control )
      {
         final L6ControlCore core = control.GetCore();
         final int bits = core.GetValueRef().GetBits();
         final IL6Control[] list = GetControls( core.GetID() );

         for ( int i = 0; i < list.length; i++ )
         {
            // Siblings are set without notification, so this listener is not re-entered and cannot
            // loop.
            if ( list[ i ] != control )
               list[ i ].GetCore().SetValueBits( bits, false );
         }

         // Reported once, for the control that actually changed.
         if ( m_listener != null )
            m_listener.OnControlChange( L6ParamRouter.this, control );
      }
   }
}
