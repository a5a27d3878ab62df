package cmn.l6java.midi;

/**
 * Base of the checked exceptions raised by MIDI transfers with a device.
 */
public class L6MIDIException extends Exception
{
	/**
	 * A checked exception, so every caller of a transfer must handle or declare it.
	 */
	public L6MIDIException()
	{
		super();
	}

	public L6MIDIException(String msg)
	{
		super(msg);
	}
}
