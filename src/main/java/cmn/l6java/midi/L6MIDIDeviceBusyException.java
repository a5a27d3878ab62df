package cmn.l6java.midi;

/**
 * Thrown when a transfer is started while the device is already busy with another one.
 */
public class L6MIDIDeviceBusyException extends L6MIDIException
{
	public L6MIDIDeviceBusyException()
	{
		// The message is fixed, so callers tell this case apart by its type.
		super("MIDI device busy");
	}
}
