/*
 * Creates instances of a given class reflectively through its (File, File, DexFile) constructor.
 */
package unnamed;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class DexConstructorFactory implements DexFactory {

    public final Constructor<?> constructor;

    /**
     * getConstructor finds only public constructors, so a class without a public one of this
     * signature fails with NoSuchMethodException.
     */
    public DexConstructorFactory(Class<?> clazz) throws NoSuchMethodException {
        this.constructor = clazz.getConstructor(File.class,
                File.class, DexFile.class);
        this.constructor.setAccessible(true);
    }

    @Override
    public Object newInstance(File start, DexFile end)
            throws IllegalAccessException, InstantiationException,
            InvocationTargetException {
        // The same file fills both File parameters.
        return constructor.newInstance(start, start, end);
    }

}
