/*
 * Turns a plug-in file into classes the app can load, choosing the route from the app loader's
 * type. On a device it builds a throwaway DexClassLoader only to get its element objects, and
 * splices them into the app loader's pathList by reflection through getPathList, findField and
 * expandFieldArray. On the JVM it keeps a newest-first list of URLClassLoaders in sJarLoaders,
 * which MultiDexLoader shares through installJarLoader. loadClass falls back to that list when the
 * plain lookup fails.
 */
package com.quamevan.player.common.plugins;

import android.os.Build;

import com.quamevan.player.common.LogUtil;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dalvik.system.DexClassLoader;

/**
 * Puts a plug-in jar on the app's class path and finds classes in it.
 *
 * On a device the app class loader is a dalvik BaseDexClassLoader, and the jar's dex elements are
 * added to its pathList, so the app loader itself then finds the plug-in classes. On the JVM
 * (Robolectric) there is no pathList: the jar gets a URLClassLoader whose parent is the app loader,
 * and loadClass also looks there. The parent answers first, so the plug-in always sees the app's
 * own BasePluginDefault, NewVideoInfo and Kotlin classes, never copies from the jar.
 */
public class DexLoaderUtil {

    private static final String BASE_DEX_CLASS_LOADER = "dalvik.system.BaseDexClassLoader";

    /**
     * Loaders made on the JVM, the newest first.
     */
    private static final List<JarLoader> sJarLoaders = new CopyOnWriteArrayList<>();

    /**
     * Adds the jar or dex file at dexPath to the class loader of the app.
     *
     * Returns the loader that now finds the classes of dexPath (the app loader on a device, the
     * jar's own URLClassLoader on the JVM), or null when dexPath is not a file, the injection
     * fails or className cannot be found afterwards. Failures are logged, not thrown.
     *
     * @param optimizedDirectory where the optimized dex goes before API 26; ignored after
     * @param libraryPath        native library directories, given only to the DexClassLoader that
     *                           opens the file; they are not added to the app loader
     * @param className          a class of the file, loaded once to check the injection; may be null
     */
    public static ClassLoader injectAboveEqualApiLevel14(String dexPath, String optimizedDirectory,
                                                         String libraryPath, String className) {
        // The loader that loaded this class counts as the app loader; on a device it is the one
        // whose pathList receives the new elements.
        ClassLoader appLoader = DexLoaderUtil.class.getClassLoader();
        File dexFile = new File(dexPath);
        // Checked first, so a missing path or a directory never reaches DexClassLoader or
        // URLClassLoader; the caller just gets null.
        if (!dexFile.isFile()) {
            LogUtil.e("Plugin file not found:", dexPath);
            return null;
        }
        ClassLoader loader;
        if (isDexClassLoader(appLoader)) {
            try {
                // Done before the DexClassLoader is built, because its constructor already opens
                // the file.
                makeReadOnly(dexFile);
                // The DexClassLoader only opens the file. No class is loaded through it: on ART a
                // dex file that defined classes for one loader may not define them for another.
                DexClassLoader dexClassLoader = new DexClassLoader(dexPath, optimizedDirectory,
                        libraryPath, appLoader);
                // The temporary loader's dexElements array is appended to the app loader's array.
                // From then on the app loader resolves plug-in classes itself, which is why it is
                // the loader returned.
                Object dexElements = getField(getPathList(dexClassLoader), "dexElements");
                expandFieldArray(getPathList(appLoader), "dexElements", (Object[]) dexElements);
                loader = appLoader;
            } catch (Exception e) {
                LogUtil.e(e, "Inject plugin failed:", dexPath);
                return null;
            }
        } else {
            // installJarLoader returns null when a path cannot become a URL; the class check below
            // is then skipped and null comes back.
            loader = installJarLoader(appLoader, Collections.singletonList(dexFile));
        }
        if (loader != null && className != null) {
            try {
                // initialize is false, so this only proves the class resolves through loader; its
                // static initialisers run only when a later loadClass initialises it.
                Class.forName(className, false, loader);
            } catch (ClassNotFoundException e) {
                LogUtil.e(e, "Plugin class not found after injection:", className);
                return null;
            }
        }
        return loader;
    }

    /**
     * Loads and initialises className through classLoader (the app loader when null) or, when that
     * fails, through the loaders made on the JVM for classLoader or one of its parents, the newest
     * first.
     *
     * @throws ClassNotFoundException when none of them has the class
     */
    public static Class<?> loadClass(ClassLoader classLoader, String className)
            throws ClassNotFoundException {
        ClassLoader loader = classLoader != null ? classLoader : DexLoaderUtil.class.getClassLoader();
        try {
            // initialize is true here, so static initialisers run on the first successful load.
            return Class.forName(className, true, loader);
        } catch (ClassNotFoundException e) {
            // The list is a CopyOnWriteArrayList, so this loop reads a snapshot and a concurrent
            // installJarLoader cannot disturb it.
            for (JarLoader jarLoader : sJarLoaders) {
                // Only loaders installed over this loader or one of its ancestors apply. E.g. for
                // the app loader, a jar loader whose parent is the app loader matches, and one
                // made over an unrelated loader is skipped.
                if (!isSameOrParent(jarLoader.parent, loader)) {
                    continue;
                }
                try {
                    return Class.forName(className, true, jarLoader.loader);
                } catch (ClassNotFoundException ignored) {
                    // try an older one
                }
            }
            // The exception from the first lookup is rethrown, not one from a jar loader.
            throw e;
        }
    }

    /**
     * True when loader is a dalvik BaseDexClassLoader (PathClassLoader, DexClassLoader, ...). The
     * check goes by class name, so it holds no reference to the dalvik class on the JVM.
     */
    static boolean isDexClassLoader(ClassLoader loader) {
        // A null loader gives false.
        for (Class<?> c = loader != null ? loader.getClass() : null; c != null; c = c.getSuperclass()) {
            if (BASE_DEX_CLASS_LOADER.equals(c.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The JVM stand-in for injection: a URLClassLoader over files whose parent is parent,
     * remembered for loadClass. A loader made earlier for the same parent and files is forgotten
     * but not closed, since classes from it may still be in use. Returns null when a file cannot
     * be turned into a URL.
     */
    static synchronized ClassLoader installJarLoader(ClassLoader parent, List<File> files) {
        // Absolute path strings, used below to recognise an earlier loader over the same files in
        // the same order.
        List<String> paths = new ArrayList<>();
        URL[] urls = new URL[files.size()];
        try {
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i).getAbsoluteFile();
                paths.add(file.getPath());
                urls[i] = file.toURI().toURL();
            }
        } catch (MalformedURLException e) {
            LogUtil.e(e, "Bad plugin path:", files);
            return null;
        }
        // Removing while iterating is allowed because the iterator walks a snapshot. A match needs
        // the same parent instance and equal path lists in the same order.
        for (JarLoader old : sJarLoaders) {
            if (old.parent == parent && old.paths.equals(paths)) {
                sJarLoaders.remove(old);
            }
        }
        URLClassLoader loader = new URLClassLoader(urls, parent);
        // Index 0 puts it ahead of older loaders, giving the newest-first order loadClass searches
        // in.
        sJarLoaders.add(0, new JarLoader(parent, paths, loader));
        return loader;
    }

    /**
     * Android 14 refuses to load a dex file the app can still write to.
     */
    static void makeReadOnly(File file) {
        // Only a writable file is changed; when setReadOnly fails the error is logged and loading
        // is attempted anyway.
        if (Build.VERSION.SDK_INT >= 34 && file.canWrite() && !file.setReadOnly()) {
            LogUtil.e("Cannot make plugin read-only:", file);
        }
    }

    /**
     * The DexPathList of a BaseDexClassLoader.
     */
    static Object getPathList(ClassLoader loader) throws NoSuchFieldException, IllegalAccessException {
        return getField(loader, "pathList");
    }

    static Object getField(Object instance, String name) throws NoSuchFieldException, IllegalAccessException {
        return findField(instance, name).get(instance);
    }

    /**
     * Finds the field name in the class of instance or one of its superclasses and makes it
     * accessible.
     */
    static Field findField(Object instance, String name) throws NoSuchFieldException {
        // Superclasses are searched because a field such as pathList is declared in
        // BaseDexClassLoader, not in the PathClassLoader or DexClassLoader subclass that instance
        // actually is.
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    /**
     * Replaces the array in field fieldName of instance by a copy with extraElements appended, so
     * the original elements are still searched first.
     */
    static void expandFieldArray(Object instance, String fieldName, Object[] extraElements)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = findField(instance, fieldName);
        Object[] original = (Object[]) field.get(instance);
        // The new array keeps the original's runtime component type, so field.set accepts it for a
        // field typed as an element array, where a plain Object[] would be rejected. E.g. 3 app
        // elements plus 1 plug-in element give a 4-slot array with the plug-in element last.
        Object[] combined = (Object[]) Array.newInstance(original.getClass().getComponentType(),
                original.length + extraElements.length);
        System.arraycopy(original, 0, combined, 0, original.length);
        System.arraycopy(extraElements, 0, combined, original.length, extraElements.length);
        field.set(instance, combined);
    }

    /**
     * Walks from loader up its parent chain; true when candidate appears, loader itself included.
     */
    private static boolean isSameOrParent(ClassLoader candidate, ClassLoader loader) {
        for (ClassLoader l = loader; l != null; l = l.getParent()) {
            if (l == candidate) {
                return true;
            }
        }
        return false;
    }

    /**
     * One JVM-side install: the parent it was made over, the absolute paths it covers, and the
     * URLClassLoader itself.
     */
    private static class JarLoader {
        final ClassLoader parent;
        final List<String> paths;
        final ClassLoader loader;

        JarLoader(ClassLoader parent, List<String> paths, ClassLoader loader) {
            this.parent = parent;
            this.paths = paths;
            this.loader = loader;
        }
    }
}
