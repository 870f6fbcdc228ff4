/*
 * Resolves reflective handles to hidden Android framework members once per process. These are
 * ClassLoader.findClass and its parent field, the AssetManager path methods,
 * ContextWrapper.attachBaseContext, Application.onCreate, and the PackageParser, Package and
 * Component classes with their constructors and component-list fields. The static initializer runs
 * four init steps in a fixed order, so the class handles exist before the field and constructor
 * steps test them for null. A failed lookup is logged and reported, and its static is left null
 * instead of throwing, so every caller must cope with a null handle.
 */
package com.qualator.framework.hack;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Build;

import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.runtime.Logger;

import java.util.ArrayList;

class HackRegistry extends HackDef.HackDeclaration implements HackDef.AssertionHandler {

    public static HackDef.MethodInvoker findClassMethod;
    public static HackDef.MethodInvoker addAssetPathMethod;
    public static HackDef.MethodInvoker addSharedLibraryMethod;
    public static HackDef.FieldAccessor parentField;
    public static HackDef.MethodInvoker attachBaseContextMethod;
    public static HackDef.MethodInvoker onCreateMethod;
    public static HackDef.ClassRef<Object> packageParserClass;
    public static HackDef.ClassRef<Object> packageClass;
    public static HackDef.ClassRef<Object> componentClass;
    public static HackDef.ConstructorRef parserConstructor;
    public static HackDef.ConstructorRef packageConstructor;
    public static HackDef.FieldAccessor<Object, ArrayList<Object>> intentsField;
    public static HackDef.FieldAccessor<Object, ArrayList<Object>> activitiesField;
    public static HackDef.FieldAccessor<Object, ArrayList<Object>> receiversField;
    public static HackDef.FieldAccessor<Object, ArrayList<Object>> servicesField;
    public static HackDef.FieldAccessor<Object, ArrayList<Object>> providersField;
    public static HackDef.FieldAccessor<Object, ApplicationInfo> applicationInfoField;

    private static final Logger log = Logger.getDefault();

    static {
        // Class lookups run first because initPackageFields and initConstructors return early when
        // packageClass, componentClass or packageParserClass is null; running those steps before
        // this one would leave all their handles unset.
        initParserClasses();
        initMethods();
        initPackageFields();
        initConstructors();
    }

    /**
     * The body is empty: calling it from another class forces this class to initialize and run the
     * static block, and later calls do nothing.
     */
    public static void init() {
        //do nothing, only trigger static block
    }

    public static void initParserClasses() {
        packageParserClass = findClass("android.content.pm.PackageParser");
        packageClass = findClass("android.content.pm.PackageParser$Package");
        componentClass = findClass("android.content.pm.PackageParser$Component");
    }

    public static void initPackageFields() {
        // This is resolved before the null check, so the ClassLoader parent handle exists even
        // where the parser classes are missing.
        parentField = findField(ClassLoader.class, "parent");
        if (componentClass == null || packageClass == null) {
            return;
        }
        // All six fields share one try block: if one lookup throws, the fields after it stay null
        // while those already assigned keep their handles.
        try {
            intentsField = componentClass.getField("intents").ofGenericType(ArrayList.class);
            activitiesField = packageClass.getField("activities").ofGenericType(ArrayList.class);
            receiversField = packageClass.getField("receivers").ofGenericType(ArrayList.class);
            servicesField = packageClass.getField("services").ofGenericType(ArrayList.class);
            providersField = packageClass.getField("providers").ofGenericType(ArrayList.class);
            applicationInfoField = packageClass.getField("applicationInfo").ofType(ApplicationInfo.class);
        } catch (HackAssertionException e) {
            log.errorWithThrowable("define fields error", e);
        }
    }

    public static void initConstructors() {
        if (packageParserClass == null || packageClass == null) {
            return;
        }
        try {
            // Up to SDK 20 the PackageParser constructor takes the archive path, and newer
            // versions use the no-argument form; ResourceHacks.newPackageParser makes the same SDK
            // split when calling it.
            if (Build.VERSION.SDK_INT <= 20) {
                parserConstructor = packageParserClass.getConstructor(String.class);
            } else {
                parserConstructor = packageParserClass.getConstructor();
            }
            packageConstructor = packageClass.getConstructor(String.class);
        } catch (HackAssertionException e) {
            // parserConstructor may already be set when only the Package constructor lookup
            // failed, so its value goes into the message.
            log.errorWithThrowable("define Constructor[" + String.valueOf(parserConstructor) + "] error", e);
        }
    }

    public static void initMethods() {
        findClassMethod = findMethod(ClassLoader.class, "findClass", String.class);
        addAssetPathMethod = findMethod(AssetManager.class, "addAssetPath", String.class);
        // This method is looked up only from SDK 24, so on older devices addSharedLibraryMethod
        // stays null.
        if (Build.VERSION.SDK_INT >= 24) {
            addSharedLibraryMethod = findMethod(AssetManager.class, "addAssetPathAsSharedLibrary", String.class);
        }
        attachBaseContextMethod = findMethod(ContextWrapper.class, "attachBaseContext", Context.class);
        onCreateMethod = findMethod(Application.class, "onCreate");
    }

    /**
     * Each helper turns a HackAssertionException into a log entry, a Monitor report and a null
     * result, so one missing member never aborts the static initializer.
     */
    private static HackDef.MethodInvoker findMethod(Class<?> clazz, String methodName, Class<?>... parameters) {
        try {
            return HackDef.getHackDeclaration(clazz).getMethod(methodName, parameters);
        } catch (HackAssertionException e) {
            log.errorWithThrowable("define method[" + clazz.getName() + "-" + methodName + "] error", e);
            Monitor.reportInfo("can't find method from class [" + clazz.getName() + "], method name[" + methodName + "]");
            return null;
        }
    }

    private static HackDef.FieldAccessor findField(Class<?> clazz, String fieldName) {
        try {
            return HackDef.getHackDeclaration(clazz).getField(fieldName);
        } catch (HackAssertionException e) {
            log.errorWithThrowable("define field[" + clazz.getName() + "-" + fieldName + "] error", e);
            Monitor.reportInfo("can't find field from class [" + clazz.getName() + "], field name[" + fieldName + "]");
            return null;
        }
    }

    private static <T> HackDef.ClassRef<T> findClass(String className) {
        try {
            return HackDef.getHackDeclaration(className);
        } catch (HackAssertionException e) {
            log.errorWithThrowable("define class[" + className + "] error", e);
            Monitor.reportInfo("can't find  class [" + className + "]");
            return null;
        }
    }

    /**
     * Answers true for every assertion failure without inspecting it.
     */
    @Override
    public boolean onAssertionFailure(HackAssertionException e) {
        return true;
    }
}
