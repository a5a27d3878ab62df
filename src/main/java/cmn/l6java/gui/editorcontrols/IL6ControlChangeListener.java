package cmn.l6java.gui.editorcontrols;

/**
 * Listener added to a control core; called whenever the control's value changes with notify set.
 */
public interface IL6ControlChangeListener
{
   /**
    * control is the owner of the core that fired, not the core.
    */
   public void OnControlChange( IL6Control control );
}
