package cmn.l6java.gui.editorcontrols;

import java.awt.Component;

/**
 * An editor control: a Swing component that shows one parameter value, held by its control core.
 */
public interface IL6Control
{
   /**
    * The component that shows the control; the status bar mouseover map is keyed by it.
    */
   public Component GetComponent();

   /**
    * The value/param core of the control (param id, definition and value bits).
    */
   public L6ControlCore GetCore();
}
