package cmn.l6java.patch;

/**
 * The location of a patch or bank: its bundle, bank and indices. Built from the parent
 * links that banks and bundles keep for their children.
 */
public class L6PatchPath {

    private L6Bundle    m_bundle = null;
    private L6PatchBank m_bank = null;
    private L6Patch     m_patch = null;
    private int         m_bank_index = -1;
    private int         m_patch_index = -1;

    /**
     * The location of a patch, from its parent links.
     */
    public L6PatchPath(L6Patch patch) {
        m_patch = patch;
        if (patch == null)
            return;

        L6PatchBank bank = patch.m_parent_bank;
        if (bank == null)
            return;
        int index = bank.IndexOf(patch);
        if (index < 0)
            return;

        m_bank = bank;
        m_patch_index = index;
        SetBankLocation(bank);
    }

    /**
     * The location of a bank, from its parent link.
     */
    public L6PatchPath(L6PatchBank bank) {
        m_bank = bank;
        if (bank != null)
            SetBankLocation(bank);
    }

    /**
     * The location of a patch inside the given bundle (searched by identity).
     */
    public L6PatchPath(L6Bundle bundle, L6Patch patch) {
        m_bundle = bundle;
        m_patch = patch;
        if ((bundle == null) || (patch == null))
            return;

        for (int b = 0; b < bundle.NumBanks(); b++) {
            L6PatchBank bank = bundle.GetBank(b);
            if (bank == null)
                continue;
            int index = bank.IndexOf(patch);
            if (index >= 0) {
                m_bank = bank;
                m_bank_index = b;
                m_patch_index = index;
                return;
            }
        }
    }

    private void SetBankLocation(L6PatchBank bank) {
        L6Bundle bundle = bank.m_parent_bundle;
        if (bundle == null)
            return;
        int index = bundle.IndexOf(bank);
        if (index < 0)
            return;
        m_bundle = bundle;
        m_bank_index = index;
    }

    public L6Bundle GetBundle() { return m_bundle; }
    public L6PatchBank GetBank() { return m_bank; }
    public L6Patch GetPatch() { return m_patch; }

    /**
     * @return The bank index in the bundle, -1 if unknown.
     */
    public int GetBankIndex() { return m_bank_index; }

    /**
     * @return The patch index in the bank, -1 if unknown.
     */
    public int GetPatchIndex() { return m_patch_index; }

    public boolean IsValidBankIndex() {
        return (m_bundle != null) && (m_bank_index >= 0);
    }

    public boolean IsValidPatchIndex() {
        return IsValidBankIndex() && (m_patch_index >= 0);
    }

    //**************************************************************************
    // STATIC HELPERS
    //**************************************************************************

    public static int GetBankIndex(L6Patch patch) {
        return new L6PatchPath(patch).GetBankIndex();
    }

    public static int GetPatchIndex(L6Patch patch) {
        return new L6PatchPath(patch).GetPatchIndex();
    }

    /**
     * @return The index of the bank in its bundle, -1 if detached.
     */
    public static int GetIndex(L6PatchBank bank) {
        return new L6PatchPath(bank).GetBankIndex();
    }

    /**
     * @return The bundle holding the patch, or null if the patch is detached.
     */
    public static L6Bundle GetParentBundle(L6Patch patch) {
        return new L6PatchPath(patch).GetBundle();
    }

    public static boolean IsPatchInBundle(L6Bundle bundle, L6Patch patch) {
        return new L6PatchPath(bundle, patch).IsValidPatchIndex();
    }
}
