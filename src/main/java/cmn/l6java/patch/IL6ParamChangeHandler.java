package cmn.l6java.patch;

/**
 * Receives the param changes a MIDI transcoder decodes from the device.
 */
public interface IL6ParamChangeHandler {

    /**
     * A param changed.
     * @param param_id The device param id.
     * @param value The new raw value bits.
     * @param flags Transcoder flags.
     * @return True if handled.
     */
    public boolean OnHandleParamChange(int param_id, int value, int flags);

    /**
     * A group of param changes starts.
     */
    public boolean OnBeginMultipleParamChanges();

    /**
     * A group of param changes ended.
     */
    public boolean OnEndMultipleParamChanges();
}
