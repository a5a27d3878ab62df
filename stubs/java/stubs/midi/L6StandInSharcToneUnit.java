package stubs.midi;

/**
 * Stand-in for the hardware unit: a SharcTone-family unit (PODxt, BassPODxt, Flextone3, HD147;
 * header F0 00 01 0C 03). Every patch slot and the edit buffer are 160 bytes as
 * L6SharcToneMIDITranscoder lays them out: a 32-byte space-padded name, then the value of CC n at
 * 32+n. It answers dumps ('s' and 'u' with a 't' block, then 'r' where the unit sends one), keeps
 * stores ('q', acknowledged with 'P' or 'Q' after the program's 'r') and edit-buffer writes ('t'),
 * applies CCs and program changes to the edit buffer, and answers the global queries ('W', also
 * tuner note and deviation) and the installed-packs query.
 */
public class L6StandInSharcToneUnit extends L6StandInUnit
{
	private static final byte[] SYSEX_HEADER = { (byte)0xF0, 0x00, 0x01, 0x0C, 0x03 };
	private static final int NAME_SIZE = 32;
	private static final int BODY_SIZE = NAME_SIZE + 128;

	private static final int CC_AMP_MODEL = 12;
	private static final int CC_AMP_MODEL_LOAD_DEFS = 11;
	private static final int CC_TAP = 64;
	private static final int CC_TUNER = 69;

	// global indices (L6SharcToneDevice)
	private static final int GLOBAL_PATCH_NB = 0x11;
	private static final int GLOBAL_TUNER_MODE = 0x13;
	private static final int GLOBAL_TUNER_NOTE = 0x16;
	private static final int GLOBAL_TUNER_DEV = 0x17;
	private static final int GLOBAL_EDITED = 0x1C;
	private static final int NUM_GLOBALS = 0x28;

	// the pitch the unit's tuner hears while it is on
	private static final double REFERENCE_PITCH_HZ = 442.0;

	private byte[][][] m_banks = null;	// [bank][slot][BODY_SIZE]
	private byte[] m_edit_buffer = null;
	private int[] m_globals = new int[NUM_GLOBALS];
	private int m_packs = 0;
	private int m_pc_offset = 1;
	private boolean m_sends_block_end = true;
	private boolean m_store_failed = false;

	/**
	 * The paid model packs the unit holds. The units start with none: only a test's own call sets
	 * them.
	 */
	public synchronized void SetInstalledPacks(int packs)
	{
		m_packs = packs;
	}

	public L6StandInSharcToneUnit(String name, int device_id, int version, int[] bank_sizes, int packs)
	{
		super(name, device_id, version);
		m_packs = packs;
		// as L6SharcTonePatchManager: these number programs from 0, and these send no 'r' after a dump
		if (device_id == 196610 || device_id == 196613 || device_id == 196618)
			m_pc_offset = 0;
		if (device_id == 196611 || device_id == 196612)
			m_sends_block_end = false;

		m_banks = new byte[bank_sizes.length][][];
		for (int b = 0; b < bank_sizes.length; b++)
		{
			m_banks[b] = new byte[bank_sizes[b]][];
			for (int p = 0; p < bank_sizes[b]; p++)
			{
				m_banks[b][p] = new byte[BODY_SIZE];
				PutName(m_banks[b][p], 0, NAME_SIZE, "");
				// an amp setup holds its own slot number in the amp model byte, as the program stores it
				if (b == 1)
					m_banks[b][p][NAME_SIZE + CC_AMP_MODEL] = (byte)p;
			}
		}
		m_edit_buffer = m_banks[0][0].clone();
	}

	// device address -> slot (inverse of L6SharcTonePatchManager.TranslateAddr), null when not present
	private byte[] GetSlot(int addr)
	{
		int bank, patch;
		if (addr < 0)
			return null;
		else if (addr < 192)
		{
			bank = addr / 64;
			patch = addr % 64;
		}
		else
		{
			bank = Math.min((addr - 192) / 64, 2);
			patch = addr - 192 - bank * 64 + 64;
		}
		if (bank >= m_banks.length || patch >= m_banks[bank].length)
			return null;
		return m_banks[bank][patch];
	}

	private void SendBlock(byte[] body)
	{
		Send(Frame(SYSEX_HEADER, new byte[] { 't', (byte)(GetDeviceID() & 0x7F) }, body));
	}

	private void SetEdited(boolean edited)
	{
		m_globals[GLOBAL_EDITED] = edited ? 1 : 0;
	}

// FRONT PANEL
	// names a stored program of bank 0 (numbered as the unit's program changes), as a player would
	public void NameProgram(int program, String name)
	{
		PutName(m_banks[0][program - m_pc_offset], 0, NAME_SIZE, name);
	}

	// the name the unit's display shows for its edit buffer
	public String GetEditBufferName()
	{
		return new String(m_edit_buffer, 0, NAME_SIZE).trim();
	}

	// the value the unit's edit buffer holds for the knob of CC cc
	public int GetEditBufferValue(int cc)
	{
		return m_edit_buffer[NAME_SIZE + cc];
	}

	protected void OnSysex(byte[] m)
	{
		if (!HasHeader(m, SYSEX_HEADER))
			return;

		int cmd = m[5];
		if (m.length == 11 && cmd == 's')
		{
			// read patch: 's' ah al 00 00
			byte[] slot = GetSlot(((m[6] & 0x7F) << 7) | (m[7] & 0x7F));
			if (slot == null)
				return;
			SendBlock(slot);
			if (m_sends_block_end)
				Send(Frame(SYSEX_HEADER, new byte[] { 'r' }));
		}
		else if (m.length == 7 && cmd == 'u')
		{
			SendBlock(m_edit_buffer);
		}
		else if (m.length == 8 + BODY_SIZE && cmd == 't')
		{
			// write edit buffer: 't' id <160>
			System.arraycopy(m, 7, m_edit_buffer, 0, BODY_SIZE);
			SetEdited(true);
		}
		else if (m.length == 10 + BODY_SIZE && cmd == 'q')
		{
			// store: 'q' id ah al <160>
			byte[] slot = GetSlot(((m[7] & 0x7F) << 7) | (m[8] & 0x7F));
			if (slot == null)
				m_store_failed = true;
			else
				System.arraycopy(m, 9, slot, 0, BODY_SIZE);
		}
		else if (m.length == 7 && cmd == 'r')
		{
			// end of a block of stores: flash written ('P') or failed ('Q')
			Send(Frame(SYSEX_HEADER, new byte[] { (byte)(m_store_failed ? 'Q' : 'P') }));
			m_store_failed = false;
		}
		else if (m.length == 8 && cmd == 'W')
		{
			// global query: 'W' ii -> xx ii n3 n2 n1 n0 (16-bit two's complement in nibbles)
			int index = m[6];
			int value = GetGlobal(index) & 0xFFFF;
			Send(Frame(SYSEX_HEADER, new byte[] { 'W', (byte)index,
				(byte)((value >> 12) & 0x0F), (byte)((value >> 8) & 0x0F), (byte)((value >> 4) & 0x0F), (byte)(value & 0x0F) }));
		}
		else if (m.length == 8 && cmd == 0x0E)
		{
			// installed packs: 0E xx -> 0E xx mask
			Send(Frame(SYSEX_HEADER, new byte[] { 0x0E, m[6], (byte)m_packs }));
		}
		else if (m.length == 10 && cmd == 0x10)
		{
			// parameter wrapped in sysex: 10 00 cc vv
			OnCC(0, m[7] & 0x7F, m[8] & 0x7F);
		}
	}

	private int GetGlobal(int index)
	{
		boolean tuner_on = m_globals[GLOBAL_TUNER_MODE] != 0;
		// The tuner always hears this constant, never a played note. 442 Hz is MIDI note 69 + 12 ×
		// log2(442/440) ≈ 69.08, so the unit reports note (69 − 71) mod 12 = 10 and a deviation of
		// +8 hundredths.
		double midi_note = 69.0 + 12.0 * Math.log(REFERENCE_PITCH_HZ / 440.0) / Math.log(2.0);
		int nearest = (int)Math.round(midi_note);
		switch (index)
		{
		case GLOBAL_TUNER_NOTE:
			// the program shows ((note+2)%12)+1 with 1 = A; -3 means no note
			return tuner_on ? (((nearest - 71) % 12) + 12) % 12 : -3;
		case GLOBAL_TUNER_DEV:
			// hundredths of a semitone
			return tuner_on ? (int)Math.round((midi_note - nearest) * 100.0) : 0;
		}
		return (index >= 0 && index < NUM_GLOBALS) ? m_globals[index] : 0;
	}

	protected void OnCC(int channel, int cc, int value)
	{
		if (cc == CC_TUNER)
			m_globals[GLOBAL_TUNER_MODE] = (value > 0x3F) ? 1 : 0;
		else if (cc == CC_TAP)
			return;
		else
		{
			// both amp model CCs select the amp model
			if (cc == CC_AMP_MODEL_LOAD_DEFS)
				cc = CC_AMP_MODEL;
			m_edit_buffer[NAME_SIZE + cc] = (byte)value;
			SetEdited(true);
		}
	}

	protected void OnPC(int channel, int program)
	{
		// program changes select bank 0 only
		int index = program - m_pc_offset;
		if (index < 0 || index >= m_banks[0].length)
			return;
		m_edit_buffer = m_banks[0][index].clone();
		m_globals[GLOBAL_PATCH_NB] = index;
		SetEdited(false);
	}
}
