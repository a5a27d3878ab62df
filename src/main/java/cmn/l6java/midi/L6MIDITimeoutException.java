package cmn.l6java.midi;

/**
 * Thrown when the device did not answer a request in time.
 */
public class L6MIDITimeoutException extends L6MIDIException
{
	public L6MIDITimeoutException()
	{
		super("MIDI timeout");
	}

	public L6MIDITimeoutException(String msg)
	{
		super(msg);
	}
}
