/*
 * Filters the given files down to the ones that exist, then takes the route that fits the loader:
 * the shared JVM path in DexLoaderUtil.installJarLoader, or reflection on the dalvik pathList. On
 * the dalvik route it tries DexPathList.addDexPath first. When that method is missing, it calls
 * whichever static element factory is present and appends the result with
 * DexLoaderUtil.expandFieldArray.
 */
package com.quamevan.player.common.plugins;

import com.quamevan.player.common.LogUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds secondary dex or jar files to an existing class loader, the way MultiDex does: on a dalvik
 * BaseDexClassLoader the files become new elements at the end of its pathList, so the loader
 * itself finds their classes. On the JVM (Robolectric) the files get a URLClassLoader child of
 * the loader instead, which DexLoaderUtil.loadClass also searches.
 */
public class MultiDexLoader {

    /**
     * Installs files into loader (the app loader when null). Files that do not exist are skipped.
     *
     * Returns the loader that now finds the classes of the files (loader itself on a device, the
     * URLClassLoader on the JVM), or null when no file exists or the install fails. Failures are
     * logged, not thrown; a later DexLoaderUtil.loadClass then throws ClassNotFoundException.
     *
     * @param dexDir where the optimized dex files go before API 26; ignored after
     */
    public static ClassLoader installSecondaryDexes(ClassLoader loader, File dexDir, List<File> files) {
        // A null loader means the loader of this class.
        if (loader == null) {
            loader = MultiDexLoader.class.getClassLoader();
        }
        List<File> dexFiles = new ArrayList<>();
        // Missing files are logged and dropped; e.g. of three paths with one absent, only the
        // other two are installed.
        for (File file : files) {
            if (file.isFile()) {
                dexFiles.add(file);
            } else {
                LogUtil.e("Secondary dex not found:", file);
            }
        }
        if (dexFiles.isEmpty()) {
            return null;
        }
        // On the JVM no dexDir or read-only step applies; the URLClassLoader covers the files that
        // remain.
        if (!DexLoaderUtil.isDexClassLoader(loader)) {
            return DexLoaderUtil.installJarLoader(loader, dexFiles);
        }
        try {
            // Created only when absent; a null dexDir is passed on as it is.
            if (dexDir != null && !dexDir.exists()) {
                dexDir.mkdirs();
            }
            for (File file : dexFiles) {
                DexLoaderUtil.makeReadOnly(file);
            }
            Object pathList = DexLoaderUtil.getPathList(loader);
            // The API 24+ method is tried first; building the elements by hand is the fallback for
            // older pathLists.
            if (!addDexPath(pathList, dexFiles, dexDir)) {
                appendDexElements(pathList, dexFiles, dexDir, loader);
            }
            return loader;
        } catch (Exception e) {
            LogUtil.e(e, "Install secondary dexes failed:", dexFiles);
            return null;
        }
    }

    /**
     * DexPathList.addDexPath(String, File), present from API 24, builds and appends the elements
     * itself. Returns false when the method is missing.
     */
    private static boolean addDexPath(Object pathList, List<File> files, File dexDir)
            throws IllegalAccessException, InvocationTargetException {
        Method method = findMethod(pathList, "addDexPath", String.class, File.class);
        if (method == null) {
            return false;
        }
        // The files are joined into one path string with File.pathSeparator, e.g.
        // "/d/a.dex:/d/b.dex" on Android.
        StringBuilder dexPath = new StringBuilder();
        for (File file : files) {
            if (dexPath.length() > 0) {
                dexPath.append(File.pathSeparator);
            }
            dexPath.append(file.getAbsolutePath());
        }
        method.invoke(pathList, dexPath.toString(), dexDir);
        return true;
    }

    /**
     * The MultiDex way: let DexPathList make the elements, then append them to dexElements. The
     * factory method changed over the releases, so each known form is tried.
     */
    private static void appendDexElements(Object pathList, List<File> files, File dexDir,
                                          ClassLoader loader) throws Exception {
        ArrayList<IOException> suppressed = new ArrayList<>();
        // An ArrayList copy is passed because one factory form declares ArrayList parameters, and
        // reflection rejects a plain List argument there.
        ArrayList<File> fileList = new ArrayList<>(files);
        Object[] elements;
        Method method;
        if ((method = findMethod(pathList, "makePathElements", List.class, File.class, List.class)) != null) {
            // The factories are static, so invoke gets null as receiver. Files that fail to open
            // are reported into suppressed rather than thrown.
            elements = (Object[]) method.invoke(null, fileList, dexDir, suppressed);
        } else if ((method = findMethod(pathList, "makeDexElements", List.class, File.class, List.class,
                ClassLoader.class)) != null) {
            elements = (Object[]) method.invoke(null, fileList, dexDir, suppressed, loader);
        } else if ((method = findMethod(pathList, "makeDexElements", ArrayList.class, File.class,
                ArrayList.class)) != null) {
            elements = (Object[]) method.invoke(null, fileList, dexDir, suppressed);
        } else {
            throw new NoSuchMethodException("No dex element factory in " + pathList.getClass());
        }
        // Appended after the existing elements, so the loader's own classes still win over
        // duplicates.
        DexLoaderUtil.expandFieldArray(pathList, "dexElements", elements);
        // Logged only after the append, so one failed file does not stop the others from being
        // installed.
        for (IOException e : suppressed) {
            LogUtil.e(e, "Exception in makeDexElements");
        }
    }

    /**
     * Works like DexLoaderUtil.findField but returns null instead of throwing, which lets callers
     * test each method form in turn.
     */
    private static Method findMethod(Object instance, String name, Class<?>... parameterTypes) {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
