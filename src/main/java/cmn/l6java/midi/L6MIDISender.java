package cmn.l6java.midi;

/**
 * Something MIDI can be sent through; the transcoders encode patches and parameter
 * changes into one of these (the MIDI manager implements it).
 */
public interface L6MIDISender
{
	/**
	 * Sends a control change on the transmit channel.
	 */
	public boolean SendCC(int cc, int value);

	/**
	 * Sends a program change on the transmit channel.
	 */
	public boolean SendPC(int prog);

	/**
	 * Sends sysex data, optionally framed by the current sysex header and F7. Pieces of one
	 * message may be sent by several calls (header piece first, F7 with the last piece); the
	 * message goes out whole once its F7 has been given.
	 * @param send_now always true in callers; a completed message is sent at once.
	 * @param add_header prepend the sysex header (which starts with F0).
	 * @param add_eox append F7.
	 */
	public boolean SendSysex(byte[] data, boolean send_now, boolean add_header, boolean add_eox);

	/**
	 * Same as SendSysex(data, true, add_header_and_eox, add_header_and_eox).
	 */
	public boolean SendSysex(byte[] data, boolean add_header_and_eox);
}
