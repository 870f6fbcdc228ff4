/*
 * Injects patch dex files into an existing class loader by reflection so their classes load
 * through it. installPatch picks a strategy by API level. Newer levels turn the files into dex
 * elements with the path list's own factory method and splice them into its dexElements array. The
 * oldest level extends four parallel arrays on the loader itself. The first flag decides whether
 * the patch entries go before the original entries, so they win on duplicate class names, or after
 * them. Missing fields or methods are reported through Monitor and rethrown to the caller.
 */
package com.qualator.framework.patch;

import android.os.Build;
import android.util.Log;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.monitor.Monitor;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.zip.ZipFile;

@Export
final class ClassLoaderPatcher {

    private ClassLoaderPatcher() {
    }

    /**
     * 使用本类将patch.dex注入到系统ClassLoader
     *
     * @param classLoader 内部的pathList
     * @param patchFiles  补丁文件Dex列表
     * @param first       是否始终优先加载补丁
     */
    public static void installPatch(ClassLoader classLoader, File optDir, List<File> patchFiles, boolean first) throws IllegalArgumentException,
            IllegalAccessException, NoSuchFieldException, InstantiationException, InvocationTargetException, NoSuchMethodException, IOException {

        // Null or empty input leaves the class loader untouched.
        if (patchFiles == null || patchFiles.isEmpty()) {
            return;
        }

        // 6.0 + 注入补丁到dexPathList
        if (Build.VERSION.SDK_INT >= 23) {
            // API 23 and above builds elements with makePathElements and falls back to the API 19
            // method if that is absent.
            MarshmallowPatcher.inject(classLoader, patchFiles, optDir, first);
        }
        // 4.4 - 6.0 注入补丁到dexPathList
        else if (Build.VERSION.SDK_INT >= 19) {
            KitKatPatcher.inject(classLoader, patchFiles, optDir, first);
        }
        // 4.0 - 4.4注入补丁到dexPathList
        else if (Build.VERSION.SDK_INT >= 14) {
            IcsPatcher.inject(classLoader, patchFiles, optDir, first);
        }
        // 4.0以下注入补丁到mDexs
        else {
            // Below API 14 there is no pathList, so the legacy branch also takes no optimized
            // directory.
            LegacyPatcher.inject(classLoader, patchFiles, first);
        }
    }

    /**
     * 通过反射注入到Field
     *
     * @param obj        对象
     * @param fieldName  字段名
     * @param extraArray 注入List
     * @param first      是否优先加载
     */
    private static void injectArray(Object obj, String fieldName, Object[] extraArray, boolean first)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // Reading the array, building the combined copy and writing it back must not interleave,
        // or two concurrent injections into the same field would each start from the same original
        // and one would be lost.
        synchronized (ClassLoaderPatcher.class) {
            Field jlrField = findField(obj, fieldName);
            Object[] originalArray = (Object[]) jlrField.get(obj);
            // The new array uses the original's component type, not Object, so the reflective set
            // accepts it; its length is the sum of both arrays.
            Object[] combined = (Object[]) Array.newInstance(originalArray.getClass().getComponentType(), originalArray.length
                    + extraArray.length);
            // With first, original [a, b] and extra [p] combine to [p, a, b] so the patch is
            // searched first; otherwise the result is [a, b, p].
            if (first) {
                System.arraycopy(extraArray, 0, combined, 0, extraArray.length);
                System.arraycopy(originalArray, 0, combined, extraArray.length, originalArray.length);
            } else {
                System.arraycopy(originalArray, 0, combined, 0, originalArray.length);
                System.arraycopy(extraArray, 0, combined, originalArray.length, extraArray.length);
            }
            // The field now refers to a new array; the original array object is left unchanged.
            jlrField.set(obj, combined);
        }
    }

    private static Field findField(Object instance, String name) throws NoSuchFieldException {

        // Starts at the runtime class and walks up the superclass chain, so fields declared on a
        // base loader class are found too.
        Class clazz = instance.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(name);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        // Reached only after every class up to Object lacks the field; it is reported before the
        // exception propagates.
        Monitor.reportInfo("can't find field from class [" + instance.getClass().getName() + "], field name[" + name + "]");
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    private static Method findMethod(Object instance, String name, Class<?>... parameterTypes) throws NoSuchMethodException {

        // Same superclass walk as findField; the parameter types must match the declaration
        // exactly, which is why callers try both List and ArrayList signatures.
        Class clazz = instance.getClass();
        while (clazz != null) {
            try {
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            }
        }
        Monitor.reportInfo("can't find method from class [" + instance.getClass().getName() + "], method name[" + name + "]");
        throw new NoSuchMethodException("Method "
                + name
                + " with parameters "
                + Arrays.asList(parameterTypes)
                + " not found in " + instance.getClass());
    }

    /**
     * SDK 23
     */
    private static final class MarshmallowPatcher {
        private static void inject(ClassLoader classLoader, List<File> additionalClassPathEntries, File optimizedDirectory,
                                   boolean first)
                throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InvocationTargetException,
                NoSuchMethodException, InstantiationException, IOException {

            // The path list is read once from the loader and modified in place through
            // injectArray.
            Field pathListField = ClassLoaderPatcher.findField(classLoader, "pathList");
            Object dexPathList = pathListField.get(classLoader);
            ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
            // The files are copied into an ArrayList because some platform signatures declare
            // ArrayList parameters and the reflective invoke needs an argument of that type.
            ClassLoaderPatcher.injectArray(dexPathList, "dexElements", makeElements(dexPathList,
                    new ArrayList<File>(additionalClassPathEntries), optimizedDirectory, suppressedExceptions), first);
            // Elements that were built are injected before this check, so a partial failure still
            // leaves the good entries in place and then rethrows the first IOException after
            // logging them all.
            if (suppressedExceptions.size() > 0) {
                for (IOException e : suppressedExceptions) {
                    Log.e("patch", "Exception in makeDexElement", e);
                }
                throw suppressedExceptions.get(0);
            }
        }

        /**
         * A wrapper around the pathList's {@code makePathElements},
         * falling back to the SDK 19 variant.
         */
        private static Object[] makeElements(Object pathList, ArrayList<File> files,
                                             File optimizedDirectory, ArrayList<IOException> suppressedExceptions)
                throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

            Method makeDexElements;
            try {
                // Tries makePathElements(List, File, List) first, then the ArrayList signature,
                // and finally the API 19 makeDexElements.
                makeDexElements = ClassLoaderPatcher.findMethod(pathList, "makePathElements",
                        List.class, File.class, List.class);

            } catch (NoSuchMethodException e) {
                Log.e("ContentValues", "NoSuchMethodException: makePathElements(List,File,List) failure");

                try {
                    makeDexElements = ClassLoaderPatcher.findMethod(pathList, "makePathElements",
                            ArrayList.class, File.class, ArrayList.class);
                } catch (NoSuchMethodException e2) {
                    Log.e("ContentValues", "NoSuchMethodException: makeDexElements(ArrayList,File,ArrayList) failure");
                    try {
                        Log.e("ContentValues", "NoSuchMethodException: try use v19 instead");
                        // Any NoSuchMethodException from the API 19 lookup is logged and rethrown
                        // to the caller.
                        return KitKatPatcher.makeElements(pathList, files, optimizedDirectory, suppressedExceptions);
                    } catch (NoSuchMethodException e3) {
                        Log.e("ContentValues", "NoSuchMethodException: makeDexElements(List,File,List) failure");
                        throw e3;
                    }
                }
            }

            // The platform method appends any per-file IOExceptions to the list passed in instead
            // of throwing them.
            return (Object[]) makeDexElements.invoke(pathList, files, optimizedDirectory,
                    suppressedExceptions);
        }
    }

    /**
     * SDK 19
     */
    private static final class KitKatPatcher {

        /**
         * 将指定的文件添加到classLoader
         */
        private static void inject(ClassLoader classLoader, List<File> additionalClassPathEntries, File optimizedDirectory,
                                   boolean first) throws IllegalArgumentException, IllegalAccessException,
                NoSuchFieldException, InvocationTargetException, NoSuchMethodException, IOException {

            // 获取classLoader的pathList
            Field pathListField = ClassLoaderPatcher.findField(classLoader, "pathList");
            Object dexPathList = pathListField.get(classLoader);
            ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
            // 注入到pathList的dexElements数组内
            ClassLoaderPatcher.injectArray(dexPathList, "dexElements", makeElements(dexPathList, new ArrayList<File>(
                    additionalClassPathEntries), optimizedDirectory, suppressedExceptions), first);
            // inject dex element failed
            if (suppressedExceptions.size() > 0) {
                for (IOException e : suppressedExceptions) {
                    Log.e("patch", "Exception in makeDexElement", e);
                }
                throw suppressedExceptions.get(0);
            }
        }

        /**
         * 封装pathList的makeDexElements方法并执行，生成待注入的元素
         */
        private static Object[] makeElements(Object dexPathList, ArrayList<File> files, File optimizedDirectory, ArrayList<IOException> suppressedExceptions)
                throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

            Method makeDexElements;
            try {

                // Tries the ArrayList signature first and then the List signature before giving
                // up.
                makeDexElements = ClassLoaderPatcher.findMethod(dexPathList, "makeDexElements", ArrayList.class, File.class, ArrayList.class);
            } catch (NoSuchMethodException e) {
                try {
                    makeDexElements = ClassLoaderPatcher.findMethod(dexPathList, "makeDexElements", List.class, File.class, List.class);
                } catch (NoSuchMethodException e1) {
                    Log.e("ContentValues", "NoSuchMethodException: makeDexElements(List,File,List) failure");
                    throw e1;
                }
            }
            // Failures for individual files end up in suppressedExceptions, which inject checks
            // after splicing.
            return (Object[]) makeDexElements.invoke(dexPathList, files, optimizedDirectory, suppressedExceptions);
        }

    }

    /**
     * SDK 14
     */
    private static final class IcsPatcher {

        private static void inject(ClassLoader classLoader, List<File> additionalClassPathEntries, File optimizedDirectory, boolean first)
                throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InvocationTargetException, NoSuchMethodException {
            Field pathListField = ClassLoaderPatcher.findField(classLoader, "pathList");
            Object dexPathList = pathListField.get(classLoader);
            ClassLoaderPatcher.injectArray(dexPathList, "dexElements", makeElements(dexPathList,
                    new ArrayList<File>(additionalClassPathEntries), optimizedDirectory), first);
        }
        private static Object[] makeElements(Object pathList, ArrayList<File> files, File optimizedDirectory)
                throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
            // The API 14 factory takes no exception list, so a failing file surfaces as
            // InvocationTargetException instead.
            Method makeDexElements = ClassLoaderPatcher.findMethod(pathList, "makeDexElements", ArrayList.class, File.class);

            return (Object[]) makeDexElements.invoke(pathList, files, optimizedDirectory);
        }
    }

    /**
     * SDK 4.0以下 mPaths为直接是补丁路径
     */
    private static final class LegacyPatcher {

        private static void inject(ClassLoader classLoader, List<File> additionalClassPathEntries, boolean first)
                throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, IOException {

            // The four arrays below are index-aligned: entry i of each describes the i-th patch
            // file.
            int extraSize = additionalClassPathEntries.size();

            Field pathField = ClassLoaderPatcher.findField(classLoader, "path");

            // The colon-separated path string gets each patch appended at its end, while the
            // arrays below follow the first flag.
            StringBuilder path = new StringBuilder((String) pathField.get(classLoader));
            String[] extraPaths = new String[extraSize];
            File[] extraFiles = new File[extraSize];
            ZipFile[] extraZips = new ZipFile[extraSize];
            DexFile[] extraDexs = new DexFile[extraSize];
            for (ListIterator<File> iterator = additionalClassPathEntries.listIterator(); iterator.hasNext(); ) {
                File additionalEntry = iterator.next();
                String entryPath = additionalEntry.getAbsolutePath();
                path.append(':').append(entryPath);
                // previousIndex after next gives the index of the element just returned, e.g. 0
                // for the first file.
                int index = iterator.previousIndex();
                extraPaths[index] = entryPath;
                extraFiles[index] = additionalEntry;
                // Opening the zip or loading the dex throws IOException and aborts before any
                // field is modified except possibly none.
                extraZips[index] = new ZipFile(additionalEntry);
                // The optimized dex is written next to the source file with a .dex suffix added to
                // its path.
                extraDexs[index] = DexFile.loadDex(entryPath, entryPath + ".dex", 0);
            }
            // The path string is written before the arrays are extended.
            pathField.set(classLoader, path.toString());

            // All four arrays are extended with the same first flag so their indices stay aligned.
            ClassLoaderPatcher.injectArray(classLoader, "mPaths", extraPaths, first);
            ClassLoaderPatcher.injectArray(classLoader, "mFiles", extraFiles, first);
            ClassLoaderPatcher.injectArray(classLoader, "mZips", extraZips, first);
            ClassLoaderPatcher.injectArray(classLoader, "mDexs", extraDexs, first);
        }

    }

}
