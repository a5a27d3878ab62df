package cmn.l6java.patch;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.core.L6Thread;
import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIDeviceBusyException;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDITranscoder;

import java.util.Vector;

public abstract class L6PatchManager implements L6MIDIManager.MIDIHandler {

    //**************************************************************************
    // EXCEPTION CLASSES
    //**************************************************************************

    public static class DeviceNotConnectedException extends L6MIDIException {}

    public static class BankFormatException extends Exception {

        public BankFormatException() {}
        public BankFormatException(String msg) { super(msg); }

    }

    public static class BundleFormatException extends Exception {

        public BundleFormatException() {}
        public BundleFormatException(String msg) { super(msg); }

    }

    //**************************************************************************
    // INTERNAL CLASSES
    //**************************************************************************

    public interface PatchSyncListener {
        public void OnPatchSyncStatusChange(int bank_index, int patch_index, boolean synced);
    }

    public interface PatchManagerListener {

        public void OnMIDIParamChange(L6Patch program, int param_index, int value);
        public void OnMIDIPatchChange(L6Patch program, int bank_index, int patch_index);
        public void OnBeginMultipleMIDIParamChange(L6Patch program);
        public void OnEndMultipleMIDIParamChange(L6Patch program);
        public void OnMIDISave(L6Patch program, int bank_index, int patch_index, String name);

    }

    //**************************************************************************
    // STATIC MEMBERS
    //**************************************************************************

    private static L6Patch DUMMY_PATCH = new L6Patch("-!-DUMMY_PATCH-!-", -1, 0);

    //**************************************************************************
    // INSTANCE MEMBERS
    //**************************************************************************

    /**
     * Key parent objects for this manager.
     */
    private L6Device                m_device = null;

    /**
     * Manager state flags.
     */
    private boolean                 m_initialized = false;
    private boolean                 m_initialized_handler = false;

    /**
     * The current patch used for editing.
     */
    private L6Patch                 m_current_patch = new L6Patch();

    /**
     * The current bundle of patches.
     */
    private L6Bundle                m_current_bundle = new L6Bundle();
    private int                     m_current_bank_index = -1;
    private int                     m_current_patch_index = -1;

    /**
     * The vector of interested listeners.
     */
    private Vector                  m_listeners = new Vector();
    private Vector                  m_sync_listeners = new Vector();

    /**
     * Was this current patch you are editing modified?
     * @see #GetDirtyFlag
     * @see #SetDirtyFlag
     */
    private boolean                 m_current_patch_dirty_flag = false;

    //**************************************************************************
    // INITIALIZATION
    //**************************************************************************

    /**
     * Protected constructor.
     * @param device The parent device object.
     */
    protected L6PatchManager(L6Device device) {
        m_device = device;
    }

    /**
     * Initialize the generic patch manager object.  Registers this manager as
     * a MIDI handler and gives polymorphic classes an opportunity to do their
     * setup via OnInit().
     * @return True iff init went OK.
     */
    public boolean Init() {

        // Generic init functionality

        if(!m_initialized_handler && m_device != null) {
            // The handler is registered at most once, even if Init is called again. Destroy
            // removes it and clears the device, so Init after Destroy registers nothing.
            m_device.GetMIDIManager().AddMIDIHandler(this);
            m_initialized_handler = true;
        }

        // Polymorphic init functionality

        m_initialized = OnInit();

        // Done!

        return m_initialized;

    }

    /**
     * Destroy the generic patch manager object.
     */
    public void Destroy() {

        // Polymorphic destroy functionality

        OnDestroy();

        // Generic destroy functionality

        if(m_device != null) {
            // Clearing m_device makes every later accessor call throw a NullPointerException, so
            // the manager cannot be used after Destroy.
            m_device.GetMIDIManager().RemoveMIDIHandler(this);
            m_device = null;
        }

    }

    //**************************************************************************
    // ACCESSORS
    //**************************************************************************

    protected L6Device GetDevice() {
        return m_device;
    }

    protected L6ParamMap GetParamMap() {
        return GetDevice().GetParamMap();
    }

    protected L6MIDITranscoder GetMIDITranscoder() {
        return GetDevice().GetMIDITranscoder();
    }

    private boolean IsConnected() {
        return GetDevice().IsConnected(false);
    }

    private boolean IsBusy() {
        return GetDevice().IsBusy();
    }

    public L6MIDIManager GetMIDIManager() {
        return GetDevice().GetMIDIManager();
    }

    protected L6Device.DeviceTopology GetDeviceTopology() {
        return GetDevice().GetTopology();
    }
    
    //**************************************************************************
    // PROPERTY ACCESSORS
    //**************************************************************************

    /**
     * Return true iff the current patch data doesn't match whatever is on the
     * device or file.
     * @return Whether or not you've got changes in your editor.
     */
    public boolean GetDirtyFlag() {
        return m_current_patch_dirty_flag;
    }

    /**
     * Set the flag indicating whether or not the current patch has changes you
     * haven't saved to the device or file.
     * @param dirty What to set the dirty flag to.
     * @return Returns true if the flag was changed, false if it's the same
     * as it was before.
     */
    public boolean SetDirtyFlag(boolean dirty) {
        // Returns whether the value changed, so callers can react only on a transition.
        boolean ret = ( m_current_patch_dirty_flag != dirty );
        m_current_patch_dirty_flag = dirty;
        return ret;
    }

    /**
     * Set the given patch flag for the given patch, if it is in the current
     * bundle.
     * @param index Which patch flag to set.
     */
    public void SetPatchFlag(L6Patch patch, int index, boolean value) {

        if(IsPatchInCurrentBundle(patch))
            SetPatchFlag(L6PatchPath.GetBankIndex(patch), L6PatchPath.GetPatchIndex(patch), index, value);
        else
            ; // do nothing

    }

    /**
     * Get the given patch flag for the given patch.
     * @param index Which patch flag to fetch.
     * @return Whether or not the given patch flag is set for the given patch;
     * false if the patch is not in the current bundle.
     */
    public boolean GetPatchFlag(L6Patch patch, int index) {

        boolean ret = false;

        if(IsPatchInCurrentBundle(patch))
            ret = GetPatchFlag(L6PatchPath.GetBankIndex(patch), L6PatchPath.GetPatchIndex(patch), index);
        else
            ; // do nothing

        return ret;

    }

    /**
     * Set the given patch flag for the patch at the given location.
     * @param index Which patch flag to set.
     */
    public void SetPatchFlag(int bank_index, int patch_index, int index, boolean value) {

        L6Device.BankTopology bank_topo = GetDeviceTopology().GetBankTopology(bank_index);
        L6Device.PatchTopology patch_topo = (bank_topo == null) ? null : bank_topo.GetPatchTopology(patch_index);

        if(patch_topo == null)
            return;

        patch_topo.SetFlag(index, value);

    }

    /**
     * Get the given patch flag for the patch at the given location.
     * @param index Which patch flag to fetch.
     * @return Whether or not the given patch flag is set for the given patch.
     */
    public boolean GetPatchFlag(int bank_index, int patch_index, int index) {

        boolean ret = false;

        L6Device.BankTopology bank_topo = GetDeviceTopology().GetBankTopology(bank_index);
        L6Device.PatchTopology patch_topo = (bank_topo == null) ? null : bank_topo.GetPatchTopology(patch_index);

        if(patch_topo == null)
            return false;

        ret = patch_topo.GetFlag(index);

        return ret;

    }

    /**
     * Set the given bank flag for the given bank.
     * @param index Which bank flag to set.
     */
    public void SetBankFlag(int bank_index, int index, boolean value) {

        L6Device.BankTopology bank_topo = GetDeviceTopology().GetBankTopology(bank_index);

        if(bank_topo == null)
            return;

        bank_topo.SetFlag(index, value);

    }

    /**
     * Get the given bank flag for the given bank.
     * @param index Which bank flag to fetch.
     * @return Whether or not the given bank flag is set for the given bank.
     */
    public boolean GetBankFlag(int bank_index, int index) {

        boolean ret = false;

        L6Device.BankTopology bank_topo = GetDeviceTopology().GetBankTopology(bank_index);

        if(bank_topo == null)
            return false;

        ret = bank_topo.GetFlag(index);

        return ret;

    }

    /**
     * Set the given patch and bank flags on all items in the current bundle.
     */
    public void SetAllPatchAndBankFlags(int index, boolean value) {

        L6Device.BankTopology[] bank_topos = GetDeviceTopology().GetBankTopologies();

        // Every bank must report a non-null topology for each index below its size.
        for(int i=0; i<bank_topos.length; i++) {

            bank_topos[i].SetFlag(index, value);

            for(int j=0; j<bank_topos[i].GetSize(); j++)
                bank_topos[i].GetPatchTopology(j).SetFlag(index, value);

        }

    }

    /**
     * Has the patch at the given bank/patch index been synchronized with
     * the corresponding item on the device connected?
     * @param bank_index The desired bank index.
     * @param patch_index The desired patch index.
     * @return True iff the given patch is synchronized with the device.
     */
    public boolean IsPatchSynchronized(int bank_index, int patch_index) {

        L6Device.BankTopology bank_topo = GetDeviceTopology().GetBankTopology(bank_index);
        L6Device.PatchTopology patch_topo = (bank_topo == null) ? null : bank_topo.GetPatchTopology(patch_index);

        if(patch_topo == null)
            return false;

        return patch_topo.GetSyncState();

    }

    /**
     * Has the given patch been synchronized with the corresponding
     * entry on the device connected?
     * @param program The patch to introspect on.
     * @return True iff the given patch is synchronized with the device.
     */
    public boolean IsPatchSynchronized(L6Patch program) {

        if(IsPatchInCurrentBundle(program))
            return IsPatchSynchronized(L6PatchPath.GetBankIndex(program), L6PatchPath.GetPatchIndex(program));
        else
            ; // do nothing

        return false;

    }

    /**
     * Have all of the patches in the given bank been synchronized with
     * the corresponding items on the device connected?
     * @param bank_index The desired bank index.
     * @return True iff every patch in the given bank is up to date.
     */
    public boolean IsBankContentsSynchronized(int bank_index) {

        L6Device.BankTopology bank_topo = GetDeviceTopology().GetBankTopology(bank_index);

        if(bank_topo == null)
            return false;

        // Linear search that stops at the first unsynchronized patch.

        boolean ret = true;

        // The loop stops at the first unsynced patch. An empty bank counts as synced.
        for(int i=0; i<bank_topo.GetSize() && ret; i++) {

            L6Device.PatchTopology patch_topo = bank_topo.GetPatchTopology(i);
            ret &= patch_topo.GetSyncState();

        }

        return ret;

    }

    /**
     * Have the attributes of the given bank been synchronized with the
     * device connected?
     * @param bank_index The desired bank index.
     * @return True iff the given bank's attributes are up to date.
     */
    public boolean IsBankAttributesSynchronized(int bank_index) {

        L6Device.BankTopology bank_topo = GetDeviceTopology().GetBankTopology(bank_index);

        if(bank_topo == null)
            return false;

        return bank_topo.GetAttributeSyncState();

    }

    /**
     * Flag the supplied patch as synchronized with the device or not.
     * Does nothing if the patch is not in the current bundle.
     * @param program The patch that is out of sync, now or not.
     * @param synced Whether or not the patch is synchronized with the
     * device now.
     */
    public void SetPatchSyncStatus(L6Patch program, boolean synced) {

        if(IsPatchInCurrentBundle(program))
            SetPatchSyncStatus(L6PatchPath.GetBankIndex(program), L6PatchPath.GetPatchIndex(program), synced);
        else
            ; // do nothing

    }

    /**
     * Flag the current local copy as having been modified locally.  Public
     * for lots of reasons.  In general, you will have no good reason to call
     * this explicitly.
     */
    public void SetCurrentPatchModified() {

        SetDirtyFlag(true); // Remember that this was modified.
        SetCurrentPatchSyncStatus(false); // Patch is out of sync.

    }

    /**
     * Set the sync status of the current patch's location, if the current
     * patch comes from the device.
     */
    public void SetCurrentPatchSyncStatus(boolean synced) {

        // -1 on either index means the current patch has no slot on the device.
        if(m_current_bank_index != -1 && m_current_patch_index != -1)
            SetPatchSyncStatus(m_current_bank_index, m_current_patch_index, synced);
        else
            ; // do nothing

    }

    /**
     * Flag the patch at the given location as synchronized with the device
     * or not, notifying the sync listeners if the state changed.
     * @param bank_index The bank to set sync status on.
     * @param patch_index The patch to set sync status on.
     * @param synced Whether or not the patch is synchronized with the
     * device now.
     */
    public void SetPatchSyncStatus(int bank_index, int patch_index, boolean synced) {

        L6Device.BankTopology bank_topo = GetDeviceTopology().GetBankTopology(bank_index);
        L6Device.PatchTopology patch_topo = (bank_topo == null) ? null : bank_topo.GetPatchTopology(patch_index);

        if(patch_topo == null)
            return;

        // Make a note of who was previously synchronized.

        boolean previously_synchronized = patch_topo.GetSyncState();

        // Do it!

        patch_topo.SetSyncState(synced);

        // If the state changed, notify the listeners.

        if(previously_synchronized != synced)
            NotifyListenersOfSyncChange(bank_index, patch_index, synced);

    }

    /**
     * Flag the given bank's attributes as synchronized with the device or
     * not, notifying the sync listeners if the state changed.
     * @param bank_index Which bank to flag.
     * @param synced True iff the bank is now synchronized with saved
     * state.
     * @see #IsBankAttributesSynchronized
     */
    public void SetBankAttributesSynchronized(int bank_index, boolean synced) {

        L6Device.BankTopology bank_topo = GetDeviceTopology().GetBankTopology(bank_index);

        if(bank_topo == null)
            return;

        // Make a note of who was previously synchronized.

        boolean previously_synchronized = bank_topo.GetAttributeSyncState();

        // Do it!

        bank_topo.SetAttributeSyncState(synced);

        // If the state changed, notify the listeners.

        if(previously_synchronized != synced)
            NotifyListenersOfSyncChange(bank_index, -1, synced);

    }

    /**
     * Read the patch currently in the editor.
     * @return The patch currently serving as the edit buffer object, or a
     * dummy patch if there is none.
     * @see #SetCurrentPatch
     * @see #SendEditBuffer
     * @see #GetEditBuffer
     */
    public L6Patch GetCurrentPatch() {
        // The dummy patch has a location of -1 and is shared by all managers, so callers never get
        // null.
        return (m_current_patch == null) ? DUMMY_PATCH : m_current_patch;
    }

    /**
     * If the current patch comes from a location on the device, return its
     * patch index.  Otherwise return -1.
     * @return See above.
     * @see #GetCurrentPatch
     * @see #GetCurrentBankIndex
     * @see #IsCurrentPatchFromDevice
     */
    public int GetCurrentPatchIndex() {
        return m_current_patch_index;
    }

    /**
     * If the current patch comes from a location on the device, return its
     * bank index.  Otherwise return -1.
     * @return See above.
     * @see #GetCurrentPatch
     * @see #GetCurrentPatchIndex
     * @see #IsCurrentPatchFromDevice
     */
    public int GetCurrentBankIndex() {
        return m_current_bank_index;
    }

    /**
     * Does the current patch come from a known location on the device?
     * @return True iff both the current bank and patch index are set.
     * @see #GetCurrentPatch
     * @see #GetCurrentPatchIndex
     * @see #GetCurrentBankIndex
     */
    public boolean IsCurrentPatchFromDevice() {
        return (m_current_bank_index != -1 && m_current_patch_index != -1);
    }

    /**
     * @param program The patch to look for.
     * @return True iff the given patch belongs to the current bundle.
     */
    private final boolean IsPatchInCurrentBundle(L6Patch program) {
        return L6PatchPath.IsPatchInBundle(m_current_bundle, program);
    }

    //**************************************************************************
    // IN-PROCESS PATCH EDITOR METHODS
    //**************************************************************************

    /**
     * Load the given patch by bank/patch index pair.  The patch will be copied
     * to the device if desired, and possibly via Program Change if needed.
     * @param bank_index The desired bank index.
     * @param patch_index The desired patch index.
     * @param force_pc Always send a Program Change to the device.
     * @param send_pc_if_synchronized Send a Program Change if the patch is
     * already synchronized with the device.
     * @param send_patch Send the patch if necessary.
     * @return True if it worked, false if it didn't.
     */
    public boolean SetCurrentPatch(int bank_index, int patch_index, boolean force_pc, boolean send_pc_if_synchronized, boolean send_patch) throws L6MIDIException {

        L6Patch new_patch = GetPatch(bank_index, patch_index);

        if(new_patch != null) {

            // First, determine whether or not we need to issue a
            // Program Change, and if so see if we are able to do it.

            boolean send_pc = (force_pc) || (send_pc_if_synchronized && IsPatchSynchronized(bank_index, patch_index));

            // If the Program Change fails, the method returns before any local state changes.
            if(send_pc && !ChangeDeviceProgram_Sync(bank_index, patch_index))
                return false;

            // If the claimed location is the same as it was,
            // suppress the send.

            boolean same_location_as_now = ((bank_index == m_current_bank_index)
                                            && (patch_index == m_current_patch_index));

            // Remember our new location.

            m_current_bank_index = bank_index;
            m_current_patch_index = patch_index;

            // Install the patch as the current one and check its models.

            SetCurPatchAndCheckModels(new_patch);

            // If we must, send the patch data as an edit buffer.

            if(send_patch
               && !send_pc
               && (!same_location_as_now || send_pc_if_synchronized))
                SendEditBuffer();

            // Let the device state know we're changing the patch

            OnSetCurrentPatch(m_current_patch, m_current_bank_index, m_current_patch_index);

            return true;

        } else
            return false;

    }

    /**
     * Arrive at an up-to-date state with respect to the given incoming patch
     * change.
     * @param bank_index The bank the device changed to.
     * @param patch_index The patch the device changed to.
     * @return True if the patch exists locally, false if it doesn't.
     * @throws L6MIDIException
     */
    protected boolean SetCurrentPatchInResponseToPC(int bank_index, int patch_index) throws L6MIDIException {

        L6Patch new_patch = GetPatch(bank_index, patch_index);

        if(new_patch != null) {

            // See if the new location is already in sync with the device.

            boolean was_synchronized = IsPatchSynchronized(bank_index, patch_index);

            // Remember our new location.

            m_current_bank_index = bank_index;
            m_current_patch_index = patch_index;

            // Install the patch as the current one and check its models.

            SetCurPatchAndCheckModels(new_patch);

            // If the new location wasn't already in sync, hence up to
            // date on the device state, send the device an edit buffer
            // to sync it.

            if(!was_synchronized)
                SendEditBuffer();

            // Let the device state know we're changing the patch

            OnSetCurrentPatch(m_current_patch, m_current_bank_index, m_current_patch_index);

            return true;

        } else
            return false;

    }

    /**
     * Load the given patch by bank/patch index pair.  The patch will be copied
     * to the device if desired, and possibly via Program Change if needed.
     * @param bank_index The desired bank index.
     * @param patch_index The desired patch index.
     * @param send_patch Send the patch if necessary, possibly via Program
     * Change.
     * @return True if it worked, false if it didn't.
     */
    public boolean SetCurrentPatch(int bank_index, int patch_index, boolean send_patch) throws L6MIDIException {
        // send_patch fills both the Program Change preference and the send flag, so a synced slot
        // is reached by Program Change and an unsynced one by an edit buffer send.
        return SetCurrentPatch(bank_index, patch_index, false, send_patch, send_patch);
    }

    /**
     * Load the given patch object referentially as the edit buffer.  It is
     * not associated with any location on the device.
     * @param patch The patch to load.
     * @param send_patch Send the patch to the device as an edit buffer.
     * @return The previous current patch.
     */
    public L6Patch SetCurrentPatch(L6Patch patch, boolean send_patch) throws L6MIDIException {

        // Cache state.

        L6Patch old_patch = m_current_patch;
        int old_bank_index = m_current_bank_index;
        int old_patch_index = m_current_patch_index;

        // Install the patch as the current one and forget the location.

        SetCurPatchAndCheckModels(patch);
        // A patch set by reference has no slot, so -1/-1 stops later edits from marking any bank
        // slot unsynced.
        m_current_bank_index = -1;
        m_current_patch_index = -1;

        // Send the patch if desired.

        if(send_patch)
            SendEditBuffer();

        // Let the device state know we're changing the patch

        OnSetCurrentPatch(m_current_patch, m_current_bank_index, m_current_patch_index);

        // Done!

        return old_patch;

    }

    /**
     * Look up the supplied location information for the current patch
     * and set it internally.
     */
    public void UpdateLocationFromCurrentPatch() {

        L6Patch patch = GetCurrentPatch();
        L6Bundle parent_bundle = L6PatchPath.GetParentBundle(patch);

        // The bundle is compared by identity; only a patch that belongs to this manager's bundle
        // gets real indexes. Both other branches clear the location.
        if(parent_bundle == m_device.GetPatchManager().GetBundle()) {
            m_current_bank_index = L6PatchPath.GetBankIndex(patch);
            m_current_patch_index = L6PatchPath.GetPatchIndex(patch);
        } else if(parent_bundle == null) {
            m_current_bank_index = -1;
            m_current_patch_index = -1;
        } else {
            m_current_bank_index = -1;
            m_current_patch_index = -1;
        }

    }

    /**
     * Copy the model data of the given patch into the current patch, and flag
     * the current patch as dirty and out of sync.
     * @param patch A patch containing the data to install in the edit buffer.
     * @param send_patch Whether to send the new patch data to the device.
     * @param also_apply_attributes Currently unused.
     * @return Return a bool for whether it worked.
     */
    public boolean SetCurrentPatchData(L6Patch patch, boolean send_patch, boolean also_apply_attributes) throws L6MIDIException {

        // En masse-set the parameter data.

        if(patch == m_current_patch)
            return true; // I'm assuming you know what you're doing

        if(m_current_patch == null)
            return false; // Fail if uninitialized!

        m_current_patch.CopyModelDataFrom(patch);
        CheckModels(m_current_patch);

        // Flag the current patch as dirty.

        m_current_patch_dirty_flag = true;

        // Flag the current patch as out of sync.

        if(m_current_bank_index != -1 && m_current_patch_index != -1)
            SetPatchSyncStatus(m_current_bank_index, m_current_patch_index, false);

        // Send the data to the device.

        if(send_patch) {

            // Local data and flags have already changed by this point, so false here means only
            // that the send was skipped.
            if(!IsConnected())
                return false;

            SendDeviceEditBuffer_Sync(m_current_patch);

        }

        return true;

    }

    /**
     * @param patch The patch to make current.
     */
    private void SetCurPatchAndCheckModels(L6Patch patch) {
        m_current_patch = patch;
        CheckModels(patch);
    }

    /**
     * Check models on the given new patch.
     * @param patch
     */
    protected void CheckModels(L6Patch patch) {
        // nothing, override if necessary
    }

    /**
     * Send the current patch as an edit buffer, even if it looks like it
     * was already synchronized with the device.
     */
    public void SendEditBuffer() throws L6MIDIException {

        if(IsConnected())
            SendDeviceEditBuffer_Sync(m_current_patch);

    }

    /**
     * If the current patch is synchronized, simply send the Program Change
     * for the current location.  Otherwise, do an edit buffer send.
     * @see #SendEditBuffer
     * @see #ChangeDeviceProgram
     */
    public void SendEditBufferOrPC() throws L6MIDIException {

        // With no slot there is no Program Change to send, so the edit buffer is the only way to
        // update the device.
        if(m_current_bank_index == -1 || m_current_patch_index == -1)
            SendEditBuffer();
        else if(IsPatchSynchronized(m_current_bank_index, m_current_patch_index))
            ChangeDeviceProgram_Sync(m_current_bank_index, m_current_patch_index);
        else
            SendEditBuffer();

    }

    /**
     * Request an edit buffer from the device.
     * @return The patch data in the device's edit buffer.
     */
    public L6Patch RequestEditBuffer() throws L6MIDIException {
        return RequestDeviceEditBuffer_Sync();
    }

    /**
     * Replace the current patch with whatever is in the device's edit
     * buffer.
     * @see #RequestEditBuffer
     */
    public void GetEditBuffer() throws L6MIDIException {

        SetCurPatchAndCheckModels(RequestDeviceEditBuffer_Sync());

    }

    /**
     * Copy the data in the device's edit buffer into the current patch.
     * @see #RequestEditBuffer
     * @see #SetCurrentPatchData
     */
    public void MergeEditBuffer() throws L6MIDIException {

        SetCurrentPatchData(RequestDeviceEditBuffer_Sync(), false, true);

    }

    //**************************************************************************
    // PATCH ARRAY ACCESSORS
    //**************************************************************************

    /**
     * Get the patch at the given array index.
     * @param bank_index The bank to pull the patch from.
     * @param patch_index The patch to fetch.
     * @return The patch at the given position.
     */
    public L6Patch GetPatch(int bank_index, int patch_index) {

        // The range check comes first, so out-of-range indexes return null before the bundle is
        // touched.
        if(!GetDeviceTopology().IsIndexInRange(bank_index, patch_index))
            return null;

        L6PatchBank bank = m_current_bundle.GetBank(bank_index);
        if(bank == null)
            return null;

        return bank.GetPatch(patch_index);

    }

    /**
     * Set the patch value at the given array index.
     * @param patch The patch to install.
     * @param bank_index Where to install it.
     * @param patch_index Where to install it.
     * @return True if it worked, false if it didn't.
     */
    public boolean SetPatch(L6Patch patch, int bank_index, int patch_index) throws L6MIDIException {

        if(!GetDeviceTopology().IsIndexInRange(bank_index, patch_index))
            return false;

        L6PatchBank bank = m_current_bundle.GetBank(bank_index);

        if(bank == null)
            return false;
        else
            bank.SetPatch(patch_index, patch);

        // Any newly installed patch is treated as differing from the device.
        SetPatchSyncStatus(bank_index, patch_index, false);

        return true;

    }

    /**
     * Set the patch value at the given array index without touching the
     * sync status.
     * @param patch The patch to install.
     * @param bank_index Where to install it.
     * @param patch_index Where to install it.
     */
    private void SetPatchInBundle(L6Patch patch, int bank_index, int patch_index) {

        // Used by Synchronize_Read, where the data has just come from the device, so marking the
        // slot unsynced would be wrong.
        if(!GetDeviceTopology().IsIndexInRange(bank_index, patch_index))
            return;

        L6PatchBank bank = m_current_bundle.GetBank(bank_index);

        if(bank == null)
            return;

        bank.SetPatch(patch_index, patch);

    }

    /**
     * Copy the data from one patch into an already allocated patch at the
     * given location.  The patch object at that location is kept.
     * @param patch A patch containing the data to install.
     * @param bank_index The target bank.
     * @param patch_index The target patch.
     * @param send_patch Whether to send the current patch to the device as
     * an edit buffer if the target is the current location.
     * @return Return a bool for whether it worked.
     */
    public boolean SetPatchData(L6Patch patch, int bank_index, int patch_index, boolean send_patch) throws L6MIDIException {

        // Check bounds and en masse-set the patch data.

        L6Patch target_patch = GetPatch(bank_index, patch_index);
        if(target_patch == null)
            return false;

        // The same object is not copied onto itself, and its sync state is kept.
        if(target_patch == patch)
            return true; // I'm assuming you know what you're doing

        // The object at the slot is kept, so references held elsewhere, such as the current patch,
        // see the new data.
        target_patch.CopyFrom(patch, true);

        // Sync flag.

        SetPatchSyncStatus(bank_index, patch_index, false);

        // Update the patch.

        CheckModels(target_patch);

        // Update on the device if desired and legal.

        if(send_patch
           && bank_index == m_current_bank_index && patch_index == m_current_patch_index) {

            if(!IsConnected())
                return false;

            SendDeviceEditBuffer_Sync(m_current_patch);

        }

        return true;

    }

    /**
     * Send the patch at the given index to the device, beginning and ending
     * a patch block send around it.
     * @param bank_index
     * @param patch_index
     * @return True if it worked, false if the patch doesn't exist.
     * @see #BeginPatchBlockSend
     * @see #EndPatchBlockSend
     */
    public boolean SendPatch(int bank_index, int patch_index) throws L6MIDIException {
        return SendPatch(bank_index, patch_index, true);
    }

    /**
     * Send the patch at the given index to the device, optionally beginning
     * and ending a patch block send around it.
     * @param auto_begin_and_end Whether or not a patch block send should
     * be begun before and ended after the patch is sent.
     * @return True if it worked, false if the patch doesn't exist.
     * @see #BeginPatchBlockSend
     * @see #EndPatchBlockSend
     */
    public boolean SendPatch(int bank_index, int patch_index, boolean auto_begin_and_end) throws L6MIDIException {

        L6Patch patch = GetPatch(bank_index, patch_index);

        if(patch == null)
            return false;

        // Setup, send the dump, teardown.

        if(auto_begin_and_end)
            BeginPatchBlockSend();

        SendDevicePatch_Sync(patch, bank_index, patch_index);

        if(auto_begin_and_end)
            EndPatchBlockSend();

        // The slot is marked synced only after the send returns; a thrown exception leaves it
        // unsynced.
        SetPatchSyncStatus(bank_index, patch_index, true);

        return true;

    }

    /**
     * Prepare to send multiple patches to either the current edit buffer or
     * a patch location.
     * @return True iff it all worked.
     * @see #SendPatch
     * @see #EndPatchBlockSend()
     */
    public boolean BeginPatchBlockSend() throws L6MIDIException {
        BeginSendPatchBlock_Sync();
        return true;
    }

    /**
     * End a sequence of patch sends.
     * @return True iff it all worked.
     * @see #SendPatch
     * @see #BeginPatchBlockSend()
     */
    public boolean EndPatchBlockSend() throws L6MIDIException {
        EndSendPatchBlock_Sync();
        return true;
    }

    /**
     * Prepare to get multiple patches (or an edit buffer).
     * @return True iff it all worked.
     * @see #EndPatchBlockGet()
     */
    public boolean BeginPatchBlockGet() throws L6MIDIException {
        BeginGetPatchBlock_Sync();
        return true;
    }

    /**
     * End a sequence of patch get requests.
     * @return True iff it all worked.
     * @see #BeginPatchBlockGet()
     */
    public boolean EndPatchBlockGet() throws L6MIDIException {
        EndGetPatchBlock_Sync();
        return true;
    }

    //**************************************************************************
    // DEVICE PARAMETER I/O METHODS
    //**************************************************************************

    /**
     * Change the given device parameter to the given value both locally
     * and possibly on the device.
     * @param param The parameter to modify.
     * @param value The value to set it to.
     * @param send_to_device Send the change to the device; fails if the
     * device is not connected or busy.
     * @param mark_sync_status_dirty Whether to flag the current patch as
     * dirty and out of sync.
     * @return False if the change should have been sent but wasn't.
     */
    public boolean ChangeParam(int param, int value, boolean send_to_device, boolean mark_sync_status_dirty) {

        // Set the flag indicating that this patch has been modified.

        if(mark_sync_status_dirty)
            m_current_patch_dirty_flag = true;

        // Set the parameter in the in-memory edit buffer.

        GetParamMap().SetParam(m_current_patch, param, value);

        // Send the change to the device.

        boolean ret = true;

        if(send_to_device) {

            // A device that is busy or disconnected fails fast here instead of throwing from
            // AcquireDevice. The local edit is kept either way.
            if(!IsConnected() || IsBusy())
                ret = false;
            else {

                // Send the device parameter change.  Fail if the transmit
                // call choked for some reason.

                try {
                    SendDeviceParamChange_Sync(param, value);
                } catch (L6MIDIException e) { L6Dbg.ex(e, 1);
                    ret = false;
                }

            }

        }

        // Flag this patch as out of sync.

        if(mark_sync_status_dirty && m_current_bank_index != -1 && m_current_patch_index != -1)
            SetPatchSyncStatus(m_current_bank_index, m_current_patch_index, false);

        // Done!

        return ret;

    }

    //**************************************************************************
    // BUNDLE MANAGEMENT METHODS
    //**************************************************************************

    /**
     * Wipe the contents of our bundle.
     */
    public void ClearBundle() {
        m_current_bundle.RemoveAllBanks();
    }

    /**
     * Request a complete new bundle from the device.  The current bundle is
     * not touched.
     * @param progress_observer Observer to update, or null.
     * @return The new bundle.
     * @see #RefreshBundle
     * @see #GetBundle
     * @see #ReplaceBundleData
     */
    public L6Bundle RequestBundle(L6ProgressSignal progress_observer) throws L6MIDIException {

        // The fresh bundle takes its shape from the topology. Its banks are filled one by one and
        // are never tied to the sync states, which is why the current bundle is not touched.
        L6Bundle new_bundle = GetDeviceTopology().CreateBundle(null);

        for(int bi=0; bi<new_bundle.NumBanks(); bi++) {

            L6PatchBank new_bank = RequestDeviceBank_Sync(bi, progress_observer);
            if(new_bank != null)
                new_bank.SetFixed(true);
            new_bundle.SetBank(bi, new_bank);

        }

        new_bundle.SetFixed(true);
        return new_bundle;

    }

    /**
     * Replace every bank of the current bundle with one fetched from the
     * device, updating the sync states.
     * @param progress_observer Observer to update, or null.
     * @return The current bundle, or null if the thread was stopped.
     * @see #RequestBundle
     * @see #GetBundle
     * @see #ReplaceBundleData
     */
    public L6Bundle RefreshBundle(L6ProgressSignal progress_observer) throws L6MIDIException {

        // The loop is sized by the device topology, not by the current bundle, so the bundle is
        // expected to have the same number of banks.
        int num_new_banks = GetDeviceTopology().GetSize();

        BeginPatchBlockGet();

            for(int bi=0; bi<num_new_banks; bi++) {

                // Get the bank object from the patch array.

                L6PatchBank current_bank = m_current_bundle.GetBank(bi);
                L6Device.BankTopology bank_topo = GetDeviceTopology().GetBankTopology(bi);

                // Fetch the bank from the device.

                L6PatchBank new_bank = RequestDeviceBank_Sync(bi, progress_observer);
                // The bank is replaced even when the fetch returns null. In that case every patch
                // in the bank is marked unsynced below, while the bank's attribute sync state is
                // left as it was.
                m_current_bundle.SetBank(bi, new_bank);

                if(new_bank != null) {
                    new_bank.SetFixed(true);
                    bank_topo.SetAttributeSyncState(true);
                }

                // Set bank & patch sync states.

                for(int pi=0; pi<bank_topo.GetSize(); pi++)
                    bank_topo.GetPatchTopology(pi).SetSyncState(new_bank != null);

                // The get block is ended before returning here. The banks fetched so far are
                // already installed, and the bundle is not marked fixed.
                if(L6Thread.IsCurrentThreadStopping()) {
                    EndPatchBlockGet();
                    return null;
                }

            }

            // Set the bundle fixed status.

            m_current_bundle.SetFixed(true);

        EndPatchBlockGet();

        return m_current_bundle;

    }

    /**
     * Get the current bundle.
     * @return The current bundle.
     * @see #RefreshBundle
     * @see #RequestBundle
     */
    public L6Bundle GetBundle() {
        return m_current_bundle;
    }

    /**
     * Copy all patches from the given bundle to our given local
     * bundle.
     */
    public boolean ReplaceBundleData(L6Bundle bundle) throws BundleFormatException, L6MIDIException {

        // A null bundle is reported as failure. A bundle with the wrong shape throws instead,
        // before any data has been copied.
        if(bundle == null)
            return false;

        // Check bundle shape.

        if(!GetDeviceTopology().IsValidBundleShape(bundle))
            throw new BundleFormatException();

        // Copy each bank and patch in the bundle.

        int num_src_banks = bundle.NumBanks();

        for(int bi=0; bi<num_src_banks; bi++) {

            // Get the bank from the source bundle.

            L6PatchBank bank = bundle.GetBank(bi);
            // A null source bank is skipped, and the local bank keeps its patches and name.
            if(bank == null)
                continue;
            int num_src_patches = bank.NumPatches();

            // Get the bank in our bundle & copy its name.

            L6PatchBank local_bank = GetBundle().GetBank(bi);

            // The bank and patch indexes stay the same, as the bundle shape
            // was validated above.

            if(local_bank != null) {

                local_bank.SetName(bank.GetName());

            }

            for(int pi=0; pi<num_src_patches; pi++) {

                L6Patch patch = bank.GetPatch(pi);

                // Each copy marks the slot unsynced. send_patch is true, but SetPatchData only
                // sends when the slot is the current location, so at most the edit buffer is sent.
                // Slot data is not written to the device here; Synchronize_Write does that.
                SetPatchData(
                    patch,
                    bi, pi,
                    true
                );

            }

        }

        return true;

    }

    //**************************************************************************
    // PATCH SYNCHRONIZATION METHODS
    //**************************************************************************

    /**
     * Send all unsynchronized patches to the device.
     * @param progress_observer A progress observer to update.
     * @see #Synchronize(L6ProgressSignal,boolean)
     * @see #Synchronize_Read
     */
    public void Synchronize_Write(L6ProgressSignal progress_observer) throws L6MIDIException {
        Synchronize_Write(progress_observer, 0, false);
    }
    public void Synchronize_Write(L6ProgressSignal progress_observer, int flag_index, boolean clear_flags_after) throws L6MIDIException {
        Synchronize(progress_observer, true, flag_index, clear_flags_after);
    }

    /**
     * Fetch all unsynchronized patches from the device into our bundle.
     * @param progress_observer A progress observer to update.
     * @see #Synchronize(L6ProgressSignal,boolean)
     * @see #Synchronize_Write
     */
    public void Synchronize_Read(L6ProgressSignal progress_observer) throws L6MIDIException {
        Synchronize_Read(progress_observer, 0, false);
    }
    public void Synchronize_Read(L6ProgressSignal progress_observer, int flag_index, boolean clear_flags_after) throws L6MIDIException {
        Synchronize(progress_observer, false, flag_index, clear_flags_after);
    }

    /**
     * Resynchronize all patches that are out of sync.  If the write boolean
     * is set, sync out to the device.  Otherwise, bring the "this" bundle
     * into an up-to-date state with respect to the device.  A nonzero flag
     * index selects the items with that flag set instead of the unsynced ones.
     * @param progress_observer Progress observer to notify, or null.
     * @param write Whether we should write to the device, or get data from it.
     * @see #Synchronize_Read
     * @see #Synchronize_Write
     */
    public void Synchronize(L6ProgressSignal progress_observer, boolean write) throws L6MIDIException {
        Synchronize(progress_observer, write, 0, false);
    }
    public void Synchronize(L6ProgressSignal progress_observer, boolean write, int flag_index, boolean clear_flags_after) throws L6MIDIException {

        // Get the bank topologies.

        L6Device.BankTopology[] bank_topos = GetDeviceTopology().GetBankTopologies();

        // Count out-of-sync items.

        boolean use_flag_index = (flag_index != 0);

        // The count comes from the same rule used to pick items in the loops: either the flagged
        // items or the unsynced ones. It counts banks and patches alike, because both call
        // Increment, so the progress bar can reach its maximum. For example, one bank out of sync
        // plus three patches out of sync gives a maximum of 4.
        int num_out_of_sync_items =
            (use_flag_index)
                ? GetDeviceTopology().GetNumFlaggedItems(flag_index)
                : GetDeviceTopology().GetNumUnsyncedItems();

        // Transfer each bank and patch that's selected, if there are any.

        if(progress_observer != null)
            progress_observer.SetMaxProgress(num_out_of_sync_items);

        // With nothing selected, no Begin or End block is sent at all.
        if(num_out_of_sync_items > 0) {

            boolean keep_going = true;
            int old_patch_index = 0;

            if(write)
                BeginPatchBlockSend();
            else
                BeginPatchBlockGet();

            // keep_going only stops the loops. The End block call below still runs, so a begun
            // block is always closed even when the thread is stopping.
            for(int bi=0; bi<bank_topos.length && keep_going; bi++) {

                boolean do_bank =
                    (use_flag_index) ?
                    bank_topos[bi].GetFlag(flag_index) :
                    !bank_topos[bi].GetAttributeSyncState();

                if(do_bank) {

                    if(write) {
                        SendDeviceBankAttributes_Sync(GetBundle().GetBank(bi), bi);
                        bank_topos[bi].SetAttributeSyncState(true);
                    } else {
                        RequestDeviceBankAttributes_Sync(GetBundle().GetBank(bi), bi);
                        bank_topos[bi].SetAttributeSyncState(true);
                    }

                    if(progress_observer != null)
                        progress_observer.Increment();

                }

                // old_patch_index is always 0 here, so every bank is scanned from its first patch.
                for(int pi=old_patch_index; pi<bank_topos[bi].GetSize() && keep_going; pi++) {

                    L6Device.PatchTopology patch_topo = bank_topos[bi].GetPatchTopology(pi);

                    boolean do_patch = (
                        (use_flag_index) ?
                            patch_topo.GetFlag(flag_index) :
                            !patch_topo.GetSyncState()
                    );

                    if(do_patch) {

                        if(write) {
                            // Passing false keeps the block open across all patches; the single
                            // EndPatchBlockSend below closes it. SendPatch also marks the patch
                            // synced.
                            SendPatch(bi, pi, false);
                        } else {
                            // A null result still clears the slot in the bundle, but the patch
                            // stays out of sync, so a later Synchronize_Read will try it again.
                            L6Patch received_patch = RequestDevicePatch_Sync(bi, pi);
                            SetPatchInBundle(received_patch, bi, pi);
                            if(received_patch != null)
                                SetPatchSyncStatus(bi, pi, true);
                        }

                        // Flags are cleared only after the transfer, so an exception thrown above
                        // leaves the remaining items still flagged for a retry.
                        if(use_flag_index && clear_flags_after)
                            patch_topo.SetFlag(flag_index, false);

                        if(progress_observer != null)
                            progress_observer.Increment();

                        // The stop check follows an item that was transferred, so the current item
                        // is always finished and counted before the loops exit.
                        if(L6Thread.IsCurrentThreadStopping())
                            keep_going = false;

                    }

                }

            }

            if(write)
                EndPatchBlockSend();
            else
                EndPatchBlockGet();

        }

    }

    //**************************************************************************
    // INTERNAL UTILITY METHODS
    //**************************************************************************

    /**
     * Check out the device for an operation.  Throws if the device isn't
     * connected or is already busy; otherwise marks it busy.
     */
    private void AcquireDevice() throws L6MIDIException {
        // Busy is claimed here and released in each _Sync caller's finally block, so no device
        // call overlaps another. The else-if reads SetBusy(true)'s return as meaning the device
        // was already held; that branch throws before any try block, so it never clears a busy
        // flag set by another operation.
        if(!GetDevice().IsConnected(false))
            throw new DeviceNotConnectedException();
        else if(GetDevice().SetBusy(true))
            throw new L6MIDIDeviceBusyException();
    }

    /**
     * Initiate a block send request while holding the device.
     */
    protected void BeginSendPatchBlock_Sync() throws L6MIDIException {
        AcquireDevice();
        // The try begins only after AcquireDevice succeeds. If acquisition throws, this call never
        // set the busy flag, so it must not clear it.
        try {
            BeginSendPatchBlock();
        } finally {
            GetDevice().SetBusy(false);
        }
    }

    /**
     * Terminates a block send request.
     */
    protected void EndSendPatchBlock_Sync() throws L6MIDIException {
        AcquireDevice();
        try {
            EndSendPatchBlock();
        } finally {
            GetDevice().SetBusy(false);
        }
    }

    /**
     * Initiate a block get request while holding the device.
     */
    protected void BeginGetPatchBlock_Sync() throws L6MIDIException {
        AcquireDevice();
        try {
            BeginGetPatchBlock();
        } finally {
            GetDevice().SetBusy(false);
        }
    }

    /**
     * Terminates a block get request.
     */
    protected void EndGetPatchBlock_Sync() throws L6MIDIException {
        AcquireDevice();
        try {
            EndGetPatchBlock();
        } finally {
            GetDevice().SetBusy(false);
        }
    }

    /**
     * Fetch the given bank from the device while holding the device.
     * @param bank_index
     * @param progress_observer
     * @return The bank data, or null if the fetch fails.
     * @throws L6MIDIException
     */
    protected L6PatchBank RequestDeviceBank_Sync(int bank_index, L6ProgressSignal progress_observer) throws L6MIDIException {

        AcquireDevice();
        try {
            return RequestDeviceBank(bank_index, progress_observer);
        } finally {
            GetDevice().SetBusy(false);
        }

    }

    /**
     * Get a patch from the device.  Returns null if the fetch fails.
     * @param bank_index Which bank to fetch from.
     * @param patch_index Which patch to fetch from the bank.
     * @return The patch data.
     */
    protected L6Patch RequestDevicePatch_Sync(int bank_index, int patch_index) throws L6MIDIException {

        AcquireDevice();
        try {
            return RequestDevicePatch(bank_index, patch_index);
        } finally {
            GetDevice().SetBusy(false);
        }

    }

    /**
     * Get the current edit buffer patch contents from the device.
     * Returns null if the fetch fails. 
     * @return The edit buffer fetch.
     */
    protected L6Patch RequestDeviceEditBuffer_Sync() throws L6MIDIException {

        AcquireDevice();
        try {
            return RequestDeviceEditBuffer();
        } finally {
            GetDevice().SetBusy(false);
        }

    }

    /**
     * Send the given bank dump to the device, assuming it isn't busy.
     * @param bank The bank data to copy to the device.
     * @param bank_index Which bank slot to copy it to.
     * @throws L6MIDIException if we couldn't send the data; the device is busy,
     * not connected, or just choked.
     * @param progress_observer A progress notification object, or null.
     * @throws BankFormatException if you tried to send a bank with physical
     * properties that don't match the device's real bank.
     */
    protected void SendDeviceBank_Sync(L6PatchBank bank, int bank_index, L6ProgressSignal progress_observer) throws L6MIDIException, BankFormatException {

        AcquireDevice();
        try {
            SendDeviceBank(bank, bank_index, progress_observer);
        } finally {
            GetDevice().SetBusy(false);
        }

    }

    /**
     * Send the given patch dump to the device, assuming it isn't busy.
     * @param patch The patch data to copy to the device.
     * @param bank_index Which bank to send it to.
     * @param patch_index Which bank slot to copy it to.
     * @see #SendPatch
     * @throws L6MIDIException if we couldn't send the data; the device is busy,
     * not connected, or just choked.
     */
    protected void SendDevicePatch_Sync(L6Patch patch, int bank_index, int patch_index) throws L6MIDIException {

        AcquireDevice();
        try {
            SendDevicePatch(patch, bank_index, patch_index);
        } finally {
            GetDevice().SetBusy(false);
        }

    }

    /**
     * Send the given patch dump to the device as an edit buffer, assuming
     * it isn't busy.
     * @param patch The patch data to copy to the device's edit buffer.
     * @see #SendEditBuffer
     * @throws L6MIDIException if we couldn't send the data; the device is busy,
     * not connected, or just choked.
     */
    protected void SendDeviceEditBuffer_Sync(L6Patch patch) throws L6MIDIException {

        AcquireDevice();
        try {
            SendDeviceEditBuffer(patch);
        } finally {
            GetDevice().SetBusy(false);
        }

    }

    /**
     * Send a Program Change for the given location, assuming the device
     * isn't busy.
     * @param bank_index Which bank to move to.
     * @param program_index Which program to change to.
     * @throws L6MIDIException if we couldn't send the data; the device is busy,
     * not connected, or just choked.
     * @return Whether it worked.
     */
    protected boolean ChangeDeviceProgram_Sync(int bank_index, int program_index) throws L6MIDIException {

        AcquireDevice();
        try {
            return ChangeDeviceProgram(bank_index, program_index);
        } finally {
            GetDevice().SetBusy(false);
        }

    }

    /**
     * Set a single device parameter by number/value pair, assuming the device
     * isn't busy.
     * @see #ChangeParam
     * @param param_index The parameter to set.
     * @param param_value The value to set it to.
     * @throws L6MIDIException If it didn't work.
     */
    protected void SendDeviceParamChange_Sync(int param_index, int param_value) throws L6MIDIException {

        AcquireDevice();
        try {
            SendDeviceParamChange(param_index, param_value);
        } finally {
            GetDevice().SetBusy(false);
        }

    }

    /**
     * Get the current bank object contents from the device, assuming it isn't
     * busy.
     * @param bank A pointer to a bank data object that is otherwise safe to
     * manipulate.
     * @param bank_index Which bank slot to pull it from.
     * @throws L6MIDIException if we couldn't sync the bank attributes --
     * the device is busy, not connected, or just choked.
     * @see #SendDeviceBankAttributes_Sync
     */
    protected void RequestDeviceBankAttributes_Sync(L6PatchBank bank, int bank_index) throws L6MIDIException {

        AcquireDevice();
        try {
            RequestDeviceBankAttributes(bank, bank_index);
        } finally {
            GetDevice().SetBusy(false);
        }

    }

    /**
     * Update the device's current bank object contents, assuming it isn't
     * busy.
     * @param bank The bank data to send.
     * @param bank_index Which bank slot to sync the attributes with.
     * @throws L6MIDIException if we couldn't sync the bank attributes --
     * the device is busy, not connected, or just choked.
     * @see #RequestDeviceBankAttributes_Sync
     */
    protected void SendDeviceBankAttributes_Sync(L6PatchBank bank, int bank_index) throws L6MIDIException {

        AcquireDevice();
        try {
            SendDeviceBankAttributes(bank, bank_index);
        } finally {
            GetDevice().SetBusy(false);
        }

    }

    //**************************************************************************
    // DEVICE I/O METHODS (ABSTRACT)
    //**************************************************************************

    /**
     * Get a bank.
     * @param bank_index Which bank to pull from the device.
     * @param progress_observer A progress notification object, or null.
     * @return The bank data retrieved from the device, or null if the fetch
     * fails.
     */
    protected abstract L6PatchBank RequestDeviceBank(int bank_index, L6ProgressSignal progress_observer) throws L6MIDIException;

    /**
     * Get a patch from the device.  Returns null if the fetch fails.
     * @param bank_index Which bank to fetch from.
     * @param patch_index Which patch to fetch from the bank.
     * @return The patch data.
     */
    protected abstract L6Patch RequestDevicePatch(int bank_index, int patch_index) throws L6MIDIException;

    /**
     * Get the current edit buffer patch contents from the device.
     * Returns null if the fetch fails. 
     * @throws L6MIDIException
     * @return The edit buffer fetch.
     */
    protected abstract L6Patch RequestDeviceEditBuffer() throws L6MIDIException;

    /**
     * Get the current bank object contents from the device.
     * @param bank A pointer to a bank data object that is otherwise safe to
     * manipulate.
     * @param bank_index Which bank slot to pull it from.
     * @throws L6MIDIException if we couldn't sync the bank attributes --
     * the device is busy, not connected, or just choked.
     * @see #SendDeviceBankAttributes
     */
    protected abstract void RequestDeviceBankAttributes(L6PatchBank bank, int bank_index) throws L6MIDIException;

    /**
     * Save the contents of the given bank to the target bank slot on the
     * device.
     * @param bank
     * @param bank_index
     * @param progress_observer
     * @throws L6MIDIException If the transfer failed.
     * @throws BankFormatException iff the structure of the given bank doesn't
     * match the device.
     */
    protected abstract void SendDeviceBank(L6PatchBank bank, int bank_index, L6ProgressSignal progress_observer) throws L6MIDIException, BankFormatException;

    /**
     * Send the given patch to the target patch slot on the given bank slot
     * on the device.
     * @param patch
     * @param bank_index
     * @param patch_index
     * @throws L6MIDIException If the transfer failed.
     */
    protected abstract void SendDevicePatch(L6Patch patch, int bank_index, int patch_index) throws L6MIDIException;

    /**
     * Send the given patch to the device's edit buffer.
     * @param patch
     * @throws L6MIDIException If the transfer failed.
     */
    protected abstract void SendDeviceEditBuffer(L6Patch patch) throws L6MIDIException;

    /**
     * Update the device's current bank object contents.
     * @param bank The bank data to send.
     * @param bank_index Which bank slot to sync the attributes with.
     * @throws L6MIDIException if we couldn't sync the bank attributes --
     * the device is busy, not connected, or just choked.
     * @see #RequestDeviceBankAttributes
     */
    protected abstract void SendDeviceBankAttributes(L6PatchBank bank, int  bank_index) throws L6MIDIException;

    /**
     * Set up a patch get sequence.
     * @throws L6MIDIException
     */
    protected abstract void BeginGetPatchBlock() throws L6MIDIException;

    /**
     * Complete a patch get sequence.
     * @throws L6MIDIException
     */
    protected abstract void EndGetPatchBlock() throws L6MIDIException;

    /**
     * Set up a patch send sequence.
     * @throws L6MIDIException
     */
    protected abstract void BeginSendPatchBlock() throws L6MIDIException;

    /**
     * Tear down a patch send sequence.
     * @throws L6MIDIException
     */
    protected abstract void EndSendPatchBlock() throws L6MIDIException;

    /**
     * Change to the given program at the given bank on the device.
     * @param bank_index Which bank to move to.
     * @param program_index Which program to change to.
     * @throws L6MIDIException If the transfer failed.
     * @return Whether it worked.
     */
    protected abstract boolean ChangeDeviceProgram(int bank_index, int program_index) throws L6MIDIException;

    /**
     * Send a single parameter change to the device.
     * @param param_index Which parameter to change.
     * @param param_value The desired value of the parameter.
     * @throws L6MIDIException If the transfer failed.
     * @see #ChangeParam
     */
    protected abstract void SendDeviceParamChange(int param_index, int param_value) throws L6MIDIException;

    //**************************************************************************
    // CONSTRUCTION / DESTRUCTION
    //**************************************************************************

    /**
     * Called during Init to allow polymorphic classes an opportunity to complete
     * their instantiation.
     * @return Whether it worked
     * @see #Init
     */
    public abstract boolean OnInit();

    /**
     * Called during Destroy to allow polymorphic classes an opportunity to destroy
     * themselves safely.
     * @see #Destroy
     * @see #Init
     */
    public abstract void OnDestroy();

    //**************************************************************************
    // POLYMORPHIC IMPLEMENTATION
    //**************************************************************************

    public abstract String GetLocationString(int bank_index, int patch_index);

    /**
     * Empty hook for subclasses.
     */
    public void OnPostDeviceTask() throws L6MIDIException {

    }

    /**
     * Runs after the new patch and location are stored, so an override sees the final state.
     */
    protected void OnSetCurrentPatch(L6Patch new_patch, int new_bank, int new_patch_index) {

    }

    public abstract int OnCC(L6MIDIManager.CCEvent evt);
    public abstract int OnPC(L6MIDIManager.PCEvent evt);
    public abstract int OnSysex(L6MIDIManager.SysexEvent evt);

    //**************************************************************************
    // OUTBOUND EVENTS
    //**************************************************************************

    public void AddPatchManagerListener(PatchManagerListener listener) {
        m_listeners.add(listener);
    }

    public void AddPatchSyncListener(PatchSyncListener listener) {
        m_sync_listeners.add(listener);
    }

    public void RemovePatchManagerListener(PatchManagerListener listener) {
        m_listeners.remove(listener);
    }

    public void RemovePatchSyncListener(PatchSyncListener listener) {
        m_sync_listeners.remove(listener);
    }

    protected void NotifyListenersOfBeginMultipleParamChanges() {

        // Listeners are called in the order they were added. Adding or removing one during a
        // callback changes the indexes this loop walks.
        for(int i=0; i<m_listeners.size(); i++) {
            PatchManagerListener listener = (PatchManagerListener)(m_listeners.get(i));
            listener.OnBeginMultipleMIDIParamChange(m_current_patch);
        }

    }

    protected void NotifyListenersOfEndMultipleParamChanges() {

        for(int i=0; i<m_listeners.size(); i++) {
            PatchManagerListener listener = (PatchManagerListener)(m_listeners.get(i));
            listener.OnEndMultipleMIDIParamChange(m_current_patch);
        }

    }

    protected void NotifyListenersOfParamChange(int param_index, int value) {

        for(int i=0; i<m_listeners.size(); i++) {
            PatchManagerListener listener = (PatchManagerListener)(m_listeners.get(i));
            listener.OnMIDIParamChange(m_current_patch, param_index, value);
        }

    }

    protected void NotifyListenersOfPatchChange() {

        for(int i=0; i<m_listeners.size(); i++) {
            PatchManagerListener listener = (PatchManagerListener)(m_listeners.get(i));
            // -1/-1 marks a patch change with no known location.
            listener.OnMIDIPatchChange(m_current_patch, -1, -1);
        }

    }

    protected void NotifyListenersOfPatchChange(int bank_index, int patch_index) {

        for(int i=0; i<m_listeners.size(); i++) {
            PatchManagerListener listener = (PatchManagerListener)(m_listeners.get(i));
            listener.OnMIDIPatchChange(m_current_patch, bank_index, patch_index);
        }

    }

    protected void NotifyListenersOfSaveFromDevice(int bank_index, int patch_index, String save_program_desc) {

        for(int i=0; i<m_listeners.size(); i++) {
            PatchManagerListener listener = (PatchManagerListener)(m_listeners.get(i));
            listener.OnMIDISave(m_current_patch, bank_index, patch_index, save_program_desc);
        }

    }

    protected void NotifyListenersOfSyncChange(int bank_index, int patch_index, boolean synched) {

        for(int i=0; i<m_sync_listeners.size(); i++) {
            PatchSyncListener listener = (PatchSyncListener)(m_sync_listeners.get(i));
            listener.OnPatchSyncStatusChange(bank_index, patch_index, synched);
        }

    }

}
