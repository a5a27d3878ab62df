package stubs.midi;

/**
 * Stand-in for the hardware unit: a Vetta-family unit (header F0 00 01 0C 03). It keeps 128 patch
 * slots (user 0..63, factory 64..127) and an edit buffer of 512 bytes each, in the layout
 * L6VettaMIDITranscoder reads (name at 18..33), sent as nibble pairs, plus the 20 global bytes of
 * the globals dump. Edit-buffer writes and stores are kept and acknowledged with 14, a program
 * change loads a slot into the edit buffer, and the single-byte CCs of L6VettaParamMap change the
 * edit buffer byte they map to. Parameter sysex (CPN, routing) is accepted but not applied.
 */
public class L6StandInVettaUnit extends L6StandInUnit
{
	private static final byte[] SYSEX_HEADER = { (byte)0xF0, 0x00, 0x01, 0x0C, 0x03 };
	private static final int NUM_PATCHES = 128;
	private static final int PATCH_SIZE = 512;
	private static final int NUM_GLOBALS = 20;

	private static final int CODE_SAME = 0;	// knob 0..127 or int, the same on both sides
	private static final int CODE_BOOL = 1;	// CC > 63 is on, stored as 1

	// { cc, patch offset, coding } for the single-byte CC params of L6VettaParamMap
	private static final int[][] CC_MAP =
	{
		{ 111, 36, CODE_BOOL }, { 13, 48, CODE_SAME }, { 14, 49, CODE_SAME }, { 15, 50, CODE_SAME },
		{ 16, 51, CODE_SAME }, { 21, 52, CODE_SAME }, { 17, 53, CODE_SAME },
		{ 112, 60, CODE_BOOL }, { 92, 72, CODE_SAME }, { 93, 73, CODE_SAME }, { 94, 74, CODE_SAME },
		{ 95, 75, CODE_SAME }, { 102, 76, CODE_SAME }, { 103, 77, CODE_SAME },
		{ 25, 96, CODE_BOOL }, { 109, 126, CODE_BOOL }, { 110, 156, CODE_BOOL }, { 113, 208, CODE_BOOL },
		{ 22, 90, CODE_BOOL }, { 26, 242, CODE_BOOL }, { 63, 286, CODE_BOOL }, { 73, 87, CODE_BOOL },
		{ 50, 384, CODE_BOOL }, { 72, 350, CODE_BOOL }, { 28, 418, CODE_BOOL }, { 36, 452, CODE_BOOL },
		{ 107, 332, CODE_BOOL }, { 43, 481, CODE_BOOL }, { 105, 484, CODE_BOOL }, { 6, 268, CODE_SAME },
	};

	// bytes every patch carries (L6VettaMIDITranscoder.EncodePatch)
	private static final int[][] FIXED_BYTES =
	{
		{ 1, 0x01 }, { 135, 0x01 }, { 165, 0x02 }, { 203, 0x06 }, { 207, 0x01 }, { 231, 0x06 },
		{ 235, 0x01 }, { 289, 0x09 }, { 345, 0x0A }, { 379, 0x0B }, { 413, 0x0C }, { 447, 0x0D },
	};

	// blank positions, one slot per model as L6VettaParamMap codes them: stomps 1..3, then the
	// pitch, mod, delay, reverb and loop blocks in FX slots 0..4 (all 0 would stack them in one)
	private static final int[][] BLANK_POSITIONS =
	{
		{ 98, 1 }, { 128, 2 }, { 158, 3 }, { 356, 0 }, { 390, 1 }, { 424, 2 }, { 458, 3 }, { 339, 4 },
	};

	private byte[][] m_patches = new byte[NUM_PATCHES][];
	private byte[] m_edit_buffer = null;
	private byte[] m_globals = new byte[NUM_GLOBALS];

	public L6StandInVettaUnit(String name, int device_id, int version)
	{
		super(name, device_id, version);
		for (int i = 0; i < NUM_PATCHES; i++)
			m_patches[i] = CreateBlankPatch();
		m_edit_buffer = m_patches[0].clone();
		m_globals[3] = 96;	// wide trim 1.0 (x/96)
	}

	private static byte[] CreateBlankPatch()
	{
		byte[] p = new byte[PATCH_SIZE];
		for (int[] fixed : FIXED_BYTES)
			p[fixed[0]] = (byte)fixed[1];
		for (int[] position : BLANK_POSITIONS)
			p[position[0]] = (byte)position[1];
		p[511] = 0x7F;	// byte 483 is 0
		PutName(p, 18, 16, "");
		return p;
	}

	private void SendAck()
	{
		Send(Frame(SYSEX_HEADER, new byte[] { 0x14 }));
	}

	protected void OnSysex(byte[] m)
	{
		if (!HasHeader(m, SYSEX_HEADER))
			return;

		int cmd = m[5];
		if (m.length == 8 && cmd == 0x0C && m[6] == 0x00)
		{
			// globals: 0D <20 bytes>
			Send(Frame(SYSEX_HEADER, new byte[] { 0x0D }, m_globals));
		}
		else if (m.length == 8 && cmd == 0x0C && m[6] == 0x01)
		{
			// edit buffer: 01 <1024 nibbles>
			Send(Frame(SYSEX_HEADER, new byte[] { 0x01 }, ExpandNibbles(m_edit_buffer)));
		}
		else if (m.length == 8 && cmd == 0x00)
		{
			// stored patch nn: 03 nn <1024 nibbles>
			int nn = m[6];
			if (nn >= 0 && nn < NUM_PATCHES)
				Send(Frame(SYSEX_HEADER, new byte[] { 0x03, (byte)nn }, ExpandNibbles(m_patches[nn])));
		}
		else if (m.length == 7 + PATCH_SIZE * 2 && cmd == 0x01)
		{
			// write edit buffer
			m_edit_buffer = CollapseNibbles(m, 6, PATCH_SIZE);
			SendAck();
		}
		else if (m.length == 9 && cmd == 0x0B)
		{
			// save edit buffer to slot nn: 0B 00 nn
			int nn = m[7];
			if (nn >= 0 && nn < NUM_PATCHES)
			{
				m_patches[nn] = m_edit_buffer.clone();
				SendAck();
			}
		}
	}

	protected void OnPC(int channel, int program)
	{
		if (program < NUM_PATCHES)
			m_edit_buffer = m_patches[program].clone();
	}

	protected void OnCC(int channel, int cc, int value)
	{
		for (int[] entry : CC_MAP)
		{
			if (entry[0] == cc)
			{
				m_edit_buffer[entry[1]] = (byte)((entry[2] == CODE_BOOL) ? ((value > 63) ? 1 : 0) : value);
				return;
			}
		}
	}
}
