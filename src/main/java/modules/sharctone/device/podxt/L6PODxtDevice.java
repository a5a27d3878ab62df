/*
 * Sets up a device with its bank layout, parameter map and default tone at construction, then
 * learns during init which add-on packs the unit reports. OnInit waits, then calls
 * UpdateInstalledPacks, which sends a sysex request and reads the reply while the normal MIDI
 * dispatch thread is suspended. The resulting pack bits feed IsPackInstalled, which
 * IsModelInstalled uses to map model values to their packs. CheckCanWritePatch refuses a patch
 * whose amp, cab, stomp, mod or delay model needs a pack that is missing.
 */
package modules.sharctone.device.podxt;

import cmn.l6java.core.L6Version;
import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;

import modules.sharctone.device.L6SharcToneDevice;

// ===========================================================================
public class L6PODxtDevice extends L6SharcToneDevice
{
	// ----------------------------------------------------------------------
	// Some device constants

	private static final int MINIMUM_LIVE_FW_VERSION = L6Version.ParseVersionString("3.00");
	/**
	 * The constructor picks one of these two minimums by model id.
	 */
	private static final int MINIMUM_XT_FW_VERSION   = L6Version.ParseVersionString("3.00");

	// For installed packs code
	public static final String PREFKEY_PACKS_BYTE = "L6PODxtDevice.installed_packs";

	// ----------------------------------------------------------------------

	private L6Device.DeviceTopology m_topology = new L6Device.DeviceTopology(
		new L6Device.BankTopology[]
		{
			new L6Device.BankTopology("Tones",       128,   0, 0),
			new L6Device.BankTopology("Amp Setups",  107,   0, 0),
			new L6Device.BankTopology("FX Setups",    64,   0, 0)
		});

	// ----------------------------------------------------------------------

	private static final byte[] XTPACKS_REQUEST = { (byte)0xF0, 0x00, 0x01, 0x0C, 0x03, 0x0E, 0x00, (byte)0xF7 };

	/**
	 * Single-bit masks, so several packs can be tested against one installed-packs value; for
	 * example a value of 0x05 means metal shop and FX junkie are installed.
	 */
	public static final int XTPACKS_METALSHOP           = 0x01;
	public static final int XTPACKS_COLLECTORCLASSICS   = 0x02;
	public static final int XTPACKS_FXJUNKIE            = 0x04;
	public static final int XTPACKS_BASS                = 0x08;

	// ======================================================================

	public L6PODxtDevice(L6MIDIManager manager, int model_id)
	{
		// The third argument is the minimum firmware version: model 196618 gets the live minimum
		// and every other model gets the XT minimum.
		super(	manager, model_id,
				(model_id == 196618) ?
					MINIMUM_LIVE_FW_VERSION :
					MINIMUM_XT_FW_VERSION);

		SetTopology(m_topology);
		SetParamMap(new L6PODxtParamMap(model_id));
		LoadDefaultPatch(getClass(), "Default Tone.l6t");
	}

	// ======================================================================

	// Overridden methods

	// ----------------------------------------------------------------------
	public boolean OnInit()
	{
		// Because &= on booleans does not short-circuit, the pack query on the next lines runs
		// even if the base init failed.
		boolean ok = super.OnInit();

		try
		{
			Thread.sleep(1300);	// Pause before querying the installed packs
			ok &= UpdateInstalledPacks();
		}
		catch (InterruptedException e)
		{
			// An interrupted pause skips the pack query, so the packs stay invalid and
			// GetInstalledPacks falls back to the default value.
			ok = false;
		}

		return ok;
	}

	// ----------------------------------------------------------------------

	public boolean IsPackInstalled(int pack_byte)
	{
		// Any overlap counts: with installed packs 0x05, asking for 0x04 gives 0x04 != 0, which is
		// true.
		return (GetInstalledPacks() & pack_byte) != 0;
	}

	// ----------------------------------------------------------------------

	private int  m_installed_packs = 0;
	/**
	 * Returned by GetInstalledPacks whenever no valid reply has been read, for example when the
	 * device did not answer.
	 */
	private int  m_default_installed_packs = 0;
	private boolean m_packs_valid = false;

	public boolean UpdateInstalledPacks()
	{
		boolean found = false;
		L6MIDIManager manager = GetMIDIManager();

		// The dispatch thread is suspended so this thread alone reads the incoming sysex replies;
		// it must be resumed afterwards, or normal MIDI handling stays stopped.
		manager.SuspendMIDIDispatchThread();
		manager.SendSysex(XTPACKS_REQUEST, true, false, false);

		// Other incoming MIDI is dispatched while waiting for the pack reply
		byte[] data = null;
		// The loop ends when a matching reply arrives or when WaitForSysexData returns null.
		while ((data = manager.WaitForSysexData(1000)) != null)
		{
			// A pack reply is a 9-byte message with 0x0E at index 5, and the pack bits are at
			// index 7.
			if (data.length == 9 && data[5] == 0x0E)
			{
				m_installed_packs = data[7];
				found = true;
				break;
			}
			else
			{
				// Messages that are not the pack reply are passed on by hand, so they are not lost
				// while the dispatch thread is suspended.
				manager.DispatchMIDI(data);
			}
		}

		manager.ResumeMIDIDispatchThread();
		// If no reply is found, an earlier m_installed_packs value is kept but ignored, because
		// validity is cleared.
		m_packs_valid = found;
		return m_packs_valid;
	}

	// ----------------------------------------------------------------------

	public int GetInstalledPacks()
	{
		// Reported packs win once a reply has been read; until then the caller-supplied default
		// applies.
		return m_packs_valid ? m_installed_packs : m_default_installed_packs;
	}

	public void SetDefaultInstalledPacks(int defaultInstalledPacks)
	{
		m_default_installed_packs = defaultInstalledPacks;
	}

	// ----------------------------------------------------------------------

	// Models that belong to an add-on pack are only available when that pack is installed
	public boolean IsModelInstalled(int impedance)
	{
		boolean metalShopInstalled = IsPackInstalled(XTPACKS_METALSHOP);
		boolean collectorClassicsInstalled = IsPackInstalled(XTPACKS_COLLECTORCLASSICS);
		boolean fxJunkieInstalled = IsPackInstalled(XTPACKS_FXJUNKIE);
		boolean bassInstalled = IsPackInstalled(XTPACKS_BASS);

		// Each listed value returns the state of one pack; for example 131081 returns whether
		// metal shop is installed.
		switch (impedance)
		{
			case 131074:
			case 131075:
			case 131076:
			case 131083:
			case 131094:
			case 131095:
			case 131100:
			case 131103:
			case 131112:
			case 131115:
			case 131120:
			case 131123:
			case 131124:
			case 131126:
			case 131135:
			case 131138:
			case 131139:
			case 131140:
				return collectorClassicsInstalled;

			case 131081:
			case 131085:
			case 131109:
			case 131119:
			case 131121:
			case 131125:
			case 131127:
			case 131128:
			case 131129:
			case 131130:
			case 131134:
			case 131136:
			case 131137:
			case 131141:
			case 131142:
			case 131143:
			case 131144:
			case 131145:
				return metalShopInstalled;

			case 196609:
			case 196610:
			case 196611:
			case 196612:
			case 196613:
			case 196614:
			case 196615:
			case 196616:
			case 196617:
			case 196618:
			case 196619:
			case 196620:
			case 196621:
			case 196622:
			case 196623:
			case 196624:
			case 196625:
			case 196626:
			case 196627:
			case 196628:
			case 196629:
			case 196630:
			case 196631:
			case 196632:
			case 196633:
			case 196634:
			case 196635:
			case 196636:
			case 16973825:
			case 16973826:
			case 16973827:
			case 16973828:
			case 16973829:
			case 16973830:
			case 16973831:
			case 16973832:
			case 16973833:
			case 16973834:
			case 16973835:
			case 16973836:
			case 16973837:
			case 16973838:
			case 16973839:
			case 16973840:
			case 16973841:
			case 16973842:
			case 16973843:
			case 16973844:
			case 16973845:
			case 16973846:
				return bassInstalled;

			case 33554435:
			case 33554438:
			case 33685515:
			case 33685516:
			case 33685517:
			case 33685518:
			case 33685519:
			case 33751057:
			case 33751058:
			case 33751059:
			case 33751060:
			case 33751061:
			case 33751063:
			case 33751064:
			case 33751065:
			case 33751066:
			case 33751067:
			case 33751068:
			case 33751070:
			case 33751071:
			case 33882113:
			case 33882118:
			case 33882119:
			case 34209793:
			case 34209794:
			case 34209795:
			case 34209796:
			case 34209797:
			case 34209798:
			case 34209799:
			case 34209800:
			case 34209801:
			case 34209802:
			case 34209803:
			case 34209804:
				return fxJunkieInstalled;
		}

		// Values not listed above need no pack, so they always count as installed.
		return true;
	}

	// ----------------------------------------------------------------------

	public boolean CheckCanWritePatch(L6Patch patch)
	{
		L6ParamMap params = GetParamMap();
		// Each of the five model parameters is read from the patch through the device's parameter
		// map.
		int ampModel 		= params.GetParam(patch, 268500992);
		int cabModel 		= params.GetParam(patch, 268566528);
		int stompModel 		= params.GetParam(patch, 268632064);
		int modModel 		= params.GetParam(patch, 268697600);
		int delayModel 		= params.GetParam(patch, 268763136);

		// One missing pack for any of the five models is enough to refuse the write.
		if (!IsModelInstalled(ampModel))    return false;
		if (!IsModelInstalled(cabModel))    return false;
		if (!IsModelInstalled(stompModel))  return false;
		if (!IsModelInstalled(modModel))    return false;
		if (!IsModelInstalled(delayModel))  return false;
		return true;
	}
}
