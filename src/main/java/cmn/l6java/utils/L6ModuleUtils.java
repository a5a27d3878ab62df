package cmn.l6java.utils;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Loads *.module files: class archives that hold one IL6Module implementation. The class is
 * named by the "Module-Class" attribute of the archive manifest, or else found by scanning the
 * archive for the first concrete IL6Module class.
 */
public final class L6ModuleUtils {

    private L6ModuleUtils() {}

    /**
     * Every loaded module stays here for the life of the VM, indexed in load order; Vector
     * synchronizes each call.
     */
    private static Vector<IL6Module> g_modules = new Vector<IL6Module>();

    /**
     * Loads the module archive and instantiates its module (InitModule is left to the caller).
     * @return the module, or null if the archive holds none
     */
    public static IL6Module LoadModule(File module_file) throws Exception {
        // The parent is this class's loader, so IL6Module inside the module is the same interface
        // as here and isAssignableFrom holds. The loader is left open: the module's classes load
        // through it after this returns.
        URLClassLoader loader = new URLClassLoader(new URL[] { module_file.toURI().toURL() },
                                                   L6ModuleUtils.class.getClassLoader());
        Class<?> module_class = null;

        try (JarFile jar = new JarFile(module_file)) {
            if (jar.getManifest() != null) {
                String name = jar.getManifest().getMainAttributes().getValue(new Attributes.Name("Module-Class"));
                if (name != null)
                    module_class = Class.forName(name.trim(), false, loader);
            }

            // The condition ends the scan at the first match, and skips it when the manifest named
            // a class.
            for (Enumeration<JarEntry> e = jar.entries(); module_class == null && e.hasMoreElements(); ) {
                String entry = e.nextElement().getName();
                // Entries with '$' are nested or anonymous classes.
                if (!entry.endsWith(".class") || entry.indexOf('$') >= 0) continue;

                // E.g. "com/x/MyModule.class" gives "com.x.MyModule"; 6 is the length of ".class".
                // A class that fails to load throws out of LoadModule.
                Class<?> c = Class.forName(entry.substring(0, entry.length() - 6).replace('/', '.'), false, loader);
                if (IL6Module.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers()))
                    module_class = c;
            }
        }

        // The manifest class is checked only here; one that does not implement IL6Module gives
        // null.
        if (module_class == null || !IL6Module.class.isAssignableFrom(module_class))
            return null;

        // Needs a no-argument constructor; this also runs the class's static initializers.
        IL6Module module = (IL6Module)module_class.getDeclaredConstructor().newInstance();
        g_modules.add(module);
        return module;
    }

    public static int GetNumLoadedModules() { return g_modules.size(); }

    public static IL6Module GetLoadedModule(int index) { return g_modules.get(index); }

}
