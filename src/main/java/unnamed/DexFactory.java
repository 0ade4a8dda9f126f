package unnamed;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

/**
 * Makes a class loader path element from a dex file and the DexFile loaded from it.
 */
public interface DexFactory {
    /**
     * Reflection failures while building the element are thrown to the caller.
     */
    Object newInstance(File file, DexFile dex)
            throws IllegalAccessException, InstantiationException, InvocationTargetException;
}
