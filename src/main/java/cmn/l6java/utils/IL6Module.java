package cmn.l6java.utils;

/**
 * A module loaded at startup from a *.module archive (see L6ModuleUtils).
 */
public interface IL6Module {

    /**
     * LoadModule only instantiates the module; the caller must call this afterwards.
     */
    public boolean InitModule();

    public void DestroyModule();

    public String GetModuleName();

    public int GetModuleVersion();

}
