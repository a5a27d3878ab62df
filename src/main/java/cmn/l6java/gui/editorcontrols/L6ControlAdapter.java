package cmn.l6java.gui.editorcontrols;

import java.awt.Component;

/**
 * Wraps a plain component (e.g. a static label) as a control, so that it is shown or hidden
 * together with its param when the model changes.
 */
public class L6ControlAdapter implements IL6Control
{
   private final Component      m_component;
   private final L6ControlCore  m_core;

   public L6ControlAdapter( Component c )
   {
      m_component = c;
      // The core holds only the param binding. The wrapped component's state is never tied to the
      // value.
      m_core = new L6ControlCore( this );
   }

   public Component GetComponent()
   {
      return m_component;
   }

   public L6ControlCore GetCore()
   {
      return m_core;
   }
}
