package stubs.midi;

/**
 * Stand-in for the hardware unit: a POD2-family unit (header F0 00 01 0C 01). It keeps one bank of
 * 36 patches and an edit buffer, each 71 bytes in the layout L6POD2MIDITranscoder reads (name at
 * 55..70), and sends them as nibble pairs. Stores and edit-buffer writes are kept without an
 * acknowledgement (the program just waits), a program change loads a patch into the edit buffer,
 * and the single-byte CCs of L6POD2ParamMap change the edit buffer byte they map to.
 */
public class L6StandInPOD2Unit extends L6StandInUnit
{
	private static final byte[] SYSEX_HEADER = { (byte)0xF0, 0x00, 0x01, 0x0C, 0x01 };
	private static final int NUM_PATCHES = 36;
	private static final int PATCH_SIZE = 71;

	// how a CC value becomes the edit buffer byte (the CC and sysex sides of the param coders)
	private static final int CODE_SAME = 0;	// model index or 0..127 range on both sides
	private static final int CODE_BOOL = 1;	// CC > 63 is on, stored as 1
	private static final int CODE_HALF = 2;	// CC 0..126, stored 0..63
	private static final int CODE_THRESH = 3;	// CC 127..0, stored 0..96

	// { cc, patch offset, coding } for the single-byte params of L6POD2ParamMap
	private static final int[][] CC_MAP =
	{
		{ 11, 0x08, CODE_SAME }, { 12, 0x08, CODE_SAME },	// amp model (12 = with amp defaults)
		{ 13, 0x09, CODE_HALF }, { 20, 0x0A, CODE_HALF }, { 14, 0x0B, CODE_HALF }, { 15, 0x0C, CODE_HALF },
		{ 16, 0x0D, CODE_HALF }, { 21, 0x0E, CODE_HALF }, { 17, 0x0F, CODE_HALF },
		{ 25, 0x00, CODE_BOOL }, { 26, 0x01, CODE_BOOL }, { 27, 0x02, CODE_BOOL }, { 73, 0x07, CODE_BOOL },
		{ 71, 0x2C, CODE_SAME }, { 72, 0x2D, CODE_HALF },
		{ 22, 0x06, CODE_BOOL }, { 23, 0x10, CODE_THRESH }, { 24, 0x11, CODE_HALF },
		{ 4, 0x12, CODE_SAME }, { 44, 0x13, CODE_SAME }, { 45, 0x14, CODE_SAME },
		{ 47, 0x18, CODE_BOOL }, { 7, 0x16, CODE_SAME }, { 46, 0x17, CODE_SAME },
		{ 28, 0x03, CODE_BOOL }, { 32, 0x22, CODE_HALF }, { 34, 0x24, CODE_HALF },
		{ 36, 0x05, CODE_BOOL }, { 37, 0x26, CODE_BOOL }, { 38, 0x27, CODE_HALF }, { 39, 0x28, CODE_HALF },
		{ 40, 0x29, CODE_HALF }, { 41, 0x2A, CODE_HALF }, { 18, 0x2B, CODE_HALF },
		{ 50, 0x04, CODE_BOOL }, { 19, 0x2E, CODE_SAME },	// fx type: CC and sysex share the remapping
	};
	// delay time: 14 bits on CC 62 (low 7) and CC 30 (high 7), stored as 6 x that in 4 bytes at 0x1A
	private static final int CC_DELAY_TIME_LO = 62, CC_DELAY_TIME_HI = 30, DELAY_TIME_OFFSET = 0x1A;

	private byte[][] m_patches = new byte[NUM_PATCHES][];
	private byte[] m_edit_buffer = null;

	public L6StandInPOD2Unit(String name, int device_id, int version)
	{
		super(name, device_id, version);
		for (int i = 0; i < NUM_PATCHES; i++)
			m_patches[i] = CreateBlankPatch();
		m_edit_buffer = m_patches[0].clone();
	}

	private static byte[] CreateBlankPatch()
	{
		byte[] p = new byte[PATCH_SIZE];
		p[0x16] = 0x7F;	// volume pedal position, as the program always writes it
		PutName(p, 55, 16, "");
		return p;
	}

// FRONT PANEL
	// names a stored program (one-based), as a player would on the unit
	public void NameProgram(int program, String name)
	{
		PutName(m_patches[program - 1], 55, 16, name);
	}

	// the name the unit's display shows for its edit buffer
	public String GetEditBufferName()
	{
		return new String(m_edit_buffer, 55, 16).trim();
	}

	protected void OnSysex(byte[] m)
	{
		if (!HasHeader(m, SYSEX_HEADER))
			return;

		if (m.length == 9 && m[5] == 0x00 && m[6] == 0x00)
		{
			// read patch aa: reply 01 00 aa 00 <142 nibbles>
			int aa = m[7];
			if (aa >= 0 && aa < NUM_PATCHES)
				Send(Frame(SYSEX_HEADER, new byte[] { 0x01, 0x00, (byte)aa, 0x00 }, ExpandNibbles(m_patches[aa])));
		}
		else if (m.length == 8 && m[5] == 0x00 && m[6] == 0x01)
		{
			// read edit buffer: reply 01 01 00 <142 nibbles>
			Send(Frame(SYSEX_HEADER, new byte[] { 0x01, 0x01, 0x00 }, ExpandNibbles(m_edit_buffer)));
		}
		else if (m.length == 152 && m[5] == 0x01 && m[6] == 0x00)
		{
			// store patch aa
			int aa = m[7];
			if (aa >= 0 && aa < NUM_PATCHES)
				m_patches[aa] = CollapseNibbles(m, 9, PATCH_SIZE);
		}
		else if (m.length == 151 && m[5] == 0x01 && m[6] == 0x01)
		{
			// write edit buffer
			m_edit_buffer = CollapseNibbles(m, 8, PATCH_SIZE);
		}
	}

	protected void OnPC(int channel, int program)
	{
		// programs are one-based; 0 is no patch
		int index = program - 1;
		if (index >= 0 && index < NUM_PATCHES)
			m_edit_buffer = m_patches[index].clone();
	}

	protected void OnCC(int channel, int cc, int value)
	{
		if (cc == CC_DELAY_TIME_LO || cc == CC_DELAY_TIME_HI)
		{
			int stored = 0;
			for (int i = 0; i < 4; i++)
				stored = (stored << 8) | (m_edit_buffer[DELAY_TIME_OFFSET + i] & 0xFF);
			int time = (stored & 0x1FFFF) / 6;
			time = (cc == CC_DELAY_TIME_LO) ? ((time & ~0x7F) | value) : ((time & 0x7F) | (value << 7));
			stored = time * 6;
			for (int i = 3; i >= 0; i--, stored >>= 8)
				m_edit_buffer[DELAY_TIME_OFFSET + i] = (byte)(stored & 0xFF);
			return;
		}
		for (int[] entry : CC_MAP)
		{
			if (entry[0] != cc)
				continue;
			int stored = value;
			switch (entry[2])
			{
			case CODE_BOOL: stored = (value > 63) ? 1 : 0; break;
			case CODE_HALF: stored = (int)(value / 126f * 63f + .5f); break;
			case CODE_THRESH: stored = (127 - value) * 96 / 127; break;
			}
			m_edit_buffer[entry[1]] = (byte)stored;
			return;
		}
	}
}
