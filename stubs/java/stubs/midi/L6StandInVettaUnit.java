package stubs.midi;

/**
 * Stand-in for the hardware unit: a Vetta-family unit (header F0 00 01 0C 03). It keeps 128 patch
 * slots (user 0..63, factory 64..127) and an edit buffer of 512 bytes each, in the layout
 * L6VettaMIDITranscoder reads (name at 18..33), sent as nibble pairs, plus the 20 global bytes of
 * the globals dump. Edit-buffer writes and stores are kept and acknowledged with 14, a program
 * change loads a slot into the edit buffer, and the single-byte CCs of L6VettaParamMap change the
 * edit buffer byte they map to. Parameter sysex (07 CPN, 09 routing, 0E post-FX routing) changes
 * the edit buffer bytes or global bytes the CPN or routing slot stands for; a stomp param CPN goes
 * to the byte the stomp's loaded model keeps that param in.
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

	// { cpn, patch offset, size 0 byte / 1 word / 2 double word (stomp model) } of the CPN params
	// of L6VettaParamMap; a CPN value is the patch value's low 16 bits
	private static final int[][] CPN_MAP =
	{
		{ 0xd0200, 2, 0 }, { 0xd0201, 4, 0 }, { 0xf0002, 5, 0 }, { 0xd0202, 8, 0 }, { 0xd0203, 12, 0 },
		{ 0x100002, 35, 0 }, { 0xd0000, 54, 1 }, { 0xd0100, 56, 0 }, { 0xd0101, 57, 0 }, { 0xf0001, 59, 0 },
		{ 0xd0002, 78, 1 }, { 0xd0102, 80, 0 }, { 0xd0103, 81, 0 }, { 0xc0000, 84, 0 }, { 0xc0002, 85, 0 },
		{ 0xc0003, 86, 0 }, { 0x40000, 91, 0 }, { 0x40002, 92, 1 }, { 0x100500, 94, 0 }, { 0x100501, 95, 0 },
		{ 0x1, 100, 2 }, { 0x10001, 130, 2 }, { 0x20001, 160, 2 }, { 0x30200, 186, 1 }, { 0x30201, 188, 0 },
		{ 0x30203, 189, 0 }, { 0x30001, 198, 0 }, { 0x30101, 201, 0 }, { 0x30000, 204, 1 }, { 0x30300, 214, 1 },
		{ 0x30301, 216, 0 }, { 0x30303, 217, 0 }, { 0x30003, 226, 0 }, { 0x30103, 229, 0 }, { 0x30002, 232, 1 },
		{ 0x50000, 251, 0 }, { 0x50101, 252, 0 }, { 0x50001, 253, 0 }, { 0x50200, 254, 1 }, { 0x50201, 256, 1 },
		{ 0x100101, 261, 0 }, { 0x50002, 269, 0 }, { 0x50103, 270, 0 }, { 0x50003, 271, 0 }, { 0x50202, 272, 1 },
		{ 0x50203, 274, 1 }, { 0x100600, 278, 0 }, { 0x100601, 279, 0 }, { 0x100602, 280, 0 }, { 0x100603, 281, 0 },
		{ 0x100700, 282, 0 }, { 0x100701, 283, 0 }, { 0x100702, 284, 0 }, { 0x100703, 285, 0 }, { 0x60000, 290, 1 },
		{ 0x60100, 295, 0 }, { 0x60101, 296, 0 }, { 0x60102, 297, 0 }, { 0x60103, 298, 0 }, { 0x60200, 313, 0 },
		{ 0x60201, 314, 0 }, { 0x60202, 315, 0 }, { 0x60203, 316, 0 }, { 0x100003, 331, 0 }, { 0x70000, 333, 0 },
		{ 0x70001, 334, 0 }, { 0x70003, 335, 0 }, { 0x70002, 336, 0 }, { 0x70100, 338, 0 }, { 0x80200, 351, 0 },
		{ 0x80201, 352, 0 }, { 0x80202, 355, 0 }, { 0x80003, 370, 0 }, { 0x80103, 371, 0 }, { 0x80001, 372, 0 },
		{ 0x80002, 373, 0 }, { 0x80101, 374, 0 }, { 0x80102, 375, 0 }, { 0x80203, 377, 0 }, { 0x90001, 380, 1 },
		{ 0x90300, 385, 0 }, { 0x90301, 386, 0 }, { 0x90303, 387, 0 }, { 0x90302, 389, 0 }, { 0x90200, 392, 1 },
		{ 0x90201, 394, 0 }, { 0x90203, 395, 0 }, { 0x90103, 404, 0 }, { 0x90003, 405, 0 }, { 0x90100, 406, 0 },
		{ 0x90101, 407, 0 }, { 0x90102, 409, 0 }, { 0xa0001, 414, 1 }, { 0xa0300, 419, 0 }, { 0xa0301, 420, 0 },
		{ 0xa0303, 421, 0 }, { 0xa0302, 423, 0 }, { 0xa0200, 426, 1 }, { 0xa0201, 428, 0 }, { 0xa0203, 429, 0 },
		{ 0xa0003, 438, 0 }, { 0xa0103, 439, 0 }, { 0xa0100, 440, 0 }, { 0xa0101, 441, 0 }, { 0xa0102, 442, 0 },
		{ 0xb0001, 448, 1 }, { 0xb0200, 453, 0 }, { 0xb0201, 454, 0 }, { 0xb0203, 455, 0 }, { 0xb0202, 457, 0 },
		{ 0xb0003, 472, 0 }, { 0xb0100, 473, 0 }, { 0xb0102, 476, 0 }, { 0x100000, 480, 0 }, { 0x100001, 483, 0 },
		{ 0xe0300, 486, 0 }, { 0xe0301, 487, 0 }, { 0xe0302, 488, 0 }, { 0xe0303, 489, 0 }, { 0x100301, 491, 0 },
		{ 0x100302, 492, 0 }, { 0x100303, 493, 0 }, { 0x100401, 499, 0 }, { 0x100402, 500, 0 }, { 0x100403, 501, 0 },
		{ 0x100502, 507, 0 }, { 0xa0202, 508, 1 }
	};

	// stomp param bytes, from the stomp's model: time/speed word, lock, note, knobs 1..8
	private static final int[] STOMP_PARAM_OFFSETS = { 6, 8, 9, 18, 19, 20, 21, 22, 23, 24, 25 };

	// { first model, last model, CPN (low 16 bits) of each param in STOMP_PARAM_OFFSETS order, -1
	// for none } as L6VettaParamMap places them; the first row that holds the model counts
	private static final int[][] STOMP_CPNS =
	{
		{ 0x20007, 0x20007, -1, -1, -1, 0x3, 0x2, 0x100, 0x101, 0x102, 0x103, -1, -1 },
		{ 0x20000, 0x20006, -1, -1, -1, 0x2, 0x3, 0x100, 0x101, 0x102, 0x103, -1, -1 },
		{ 0x30000, 0x30016, 0x2, 0x201, 0x203, 0x103, 0x3, 0x100, 0x101, 0x102, 0x103, -1, -1 },
		{ 0x40004, 0x40005, 0x2, 0x201, 0x203, 0x3, 0x103, 0x101, 0x100, 0x102, -1, -1, -1 },
		{ 0x40000, 0x4000F, 0x2, 0x201, 0x203, 0x3, 0x103, 0x100, 0x101, 0x102, -1, -1, -1 },
		{ 0x50005, 0x50005, -1, -1, -1, 0x2, 0x3, 0x100, 0x101, 0x102, 0x103, -1, -1 },
		{ 0x50000, 0x50004, -1, -1, -1, 0x3, 0x2, 0x100, 0x101, 0x102, 0x103, -1, -1 },
		{ 0xE0006, 0xE0006, -1, -1, -1, 0x3, 0x2, 0x100, 0x101, -1, -1, -1, -1 },
		{ 0xE0009, 0xE0009, -1, -1, -1, 0x3, 0x101, 0x102, 0x103, -1, -1, -1, -1 },
		{ 0xE0000, 0xE0005, -1, -1, -1, 0x3, 0x2, 0x101, 0x102, -1, -1, -1, -1 },
		{ 0xE0007, 0xE000C, -1, -1, -1, 0x3, 0x100, 0x101, 0x102, -1, -1, -1, -1 },
	};

	// CPNs of the 20 global bytes, by index (index 10 is the sign of the gain at 11)
	private static final int[] GLOBAL_CPNS =
	{
		0xF0000, 0xF0001, 0xF0102, 0xF0101, 0xF0100, 0xF0200, 0xF0201, 0xF0300, 0xF0301, 0xF0302,
		-1, 0xF0303, 0x110101, 0x110102, 0x110103, 0xD0303, 0x110100, 0xF0202, 0xF0203, 0x100503
	};

	// tempo CPNs, all kept in the tempo word
	private static final int[] TEMPO_CPNS = { 0x000202, 0x010202, 0x020202, 0x030202, 0x030302, 0x090202, 0x0A0202 };
	private static final int TEMPO_OFFSET = 508;

	// patch offsets of the routing (09) and post-FX routing (0E) message bytes, in message order
	private static final int[] ROUTING_OFFSETS = { 485, 482, 98, 128, 158 };
	private static final int[] POSTFX_ROUTING_OFFSETS = { 339, 337, 338, 356, 354, 355, 390, 388, 389, 424, 422, 423, 458, 456, 457 };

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
		else if (m.length == 14 && cmd == 0x07)
		{
			// param change: 07 <cpn 3 bytes> <value 4 nibbles>
			int cpn = (m[6] << 16) | (m[7] << 8) | m[8];
			int value = ((m[9] & 0x0F) << 12) | ((m[10] & 0x0F) << 8) | ((m[11] & 0x0F) << 4) | (m[12] & 0x0F);
			ApplyCPN(cpn, value);
		}
		else if (m.length == 6 + ROUTING_OFFSETS.length + 1 && cmd == 0x09)
		{
			for (int i = 0; i < ROUTING_OFFSETS.length; i++)
				m_edit_buffer[ROUTING_OFFSETS[i]] = m[6 + i];
		}
		else if (m.length == 6 + POSTFX_ROUTING_OFFSETS.length + 1 && cmd == 0x0E)
		{
			for (int i = 0; i < POSTFX_ROUTING_OFFSETS.length; i++)
				m_edit_buffer[POSTFX_ROUTING_OFFSETS[i]] = m[6 + i];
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

	private void ApplyCPN(int cpn, int value)
	{
		// 0F0001 is the global AIR model while AIR is on, a patch byte otherwise
		for (int i = 0; i < GLOBAL_CPNS.length; i++)
		{
			if (GLOBAL_CPNS[i] != cpn || (cpn == 0xF0001 && m_globals[0] == 0))
				continue;
			if (i == 11)
			{
				// signed gain: a sign byte, then the value offset by 16 when negative
				short gain = (short)value;
				m_globals[10] = (byte)((gain < 0) ? 1 : 0);
				m_globals[11] = (byte)((gain < 0) ? gain + 16 : gain);
			}
			else
				m_globals[i] = (byte)value;
			return;
		}

		for (int tempo_cpn : TEMPO_CPNS)
			if (cpn == tempo_cpn)
				cpn = 0x0A0202;

		// a stomp model's upper half goes to the CPN below its model CPN
		boolean upper = (cpn == 0x000000 || cpn == 0x010000 || cpn == 0x020000);
		if (upper)
			cpn++;

		// stomp 1..3 params other than the model (xx0000/xx0001)
		if ((cpn >> 16) <= 2 && (cpn & 0xFFFF) > 1)
		{
			ApplyStompCPN(100 + (cpn >> 16) * 30, cpn & 0xFFFF, value);
			return;
		}

		for (int[] entry : CPN_MAP)
		{
			if (entry[0] != cpn)
				continue;
			int offset = entry[1];
			if (entry[2] == 2 && !upper)
				offset += 2;
			if (entry[2] == 0)
				m_edit_buffer[offset] = (byte)value;
			else
			{
				m_edit_buffer[offset] = (byte)(value >> 8);
				m_edit_buffer[offset + 1] = (byte)value;
			}
			return;
		}
	}

	private void ApplyStompCPN(int base, int cpn, int value)
	{
		int model = 0;
		for (int i = 0; i < 4; i++)
			model = (model << 8) | (m_edit_buffer[base + i] & 0xFF);

		for (int[] row : STOMP_CPNS)
		{
			if (model < row[0] || model > row[1])
				continue;
			for (int i = 0; i < STOMP_PARAM_OFFSETS.length; i++)
			{
				if (row[2 + i] != cpn)
					continue;
				int offset = base + STOMP_PARAM_OFFSETS[i];
				if (i == 0)
					m_edit_buffer[offset++] = (byte)(value >> 8);	// time/speed is a word
				m_edit_buffer[offset] = (byte)value;
				return;
			}
			return;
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
