package cmn.l6java.gui.editorcontrols;

/**
 * Receives user changes of routed controls from an L6ParamRouter (the editor implements it).
 */
public interface IL6RouterListener
{
   /**
    * router is the one the control is routed through, so one listener can serve several routers.
    */
   public void OnControlChange( L6ParamRouter router, IL6Control control );
}
