/*
 * Static entry point that owns the single shared HunterConfiguration. When the class loads, it
 * tries to build the Fresco-based factory by reflection and installs it if that succeeds. Each
 * with overload checks that a factory is set, records the screen metrics from the given context,
 * and hands creation of the IHunter to the factory.
 */
package com.qualator.lib.imagehunter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.qualator.lib.imagehunter.interfaces.IHunter;
import com.qualator.lib.imagehunter.interfaces.IHunterFactory;

import java.util.ArrayList;
import java.util.List;

public class ImageHunter {

    private static final HunterConfiguration CONFIGURATION = new HunterConfiguration();

    static {
        List<IHunterFactory> factories = null;
        try {
            // Class.forName fails if that class is not on the classpath, and newInstance needs a
            // public no-argument constructor. Catching Throwable also covers linkage errors, so
            // class loading still succeeds and the factory stays unset.
            IHunterFactory fresco = Class.forName("com.qualator.lib.imagehunter.frescohunter.FrescoHunterFactory")
                    .asSubclass(IHunterFactory.class).newInstance();
            factories = new ArrayList<>();
            factories.add(fresco);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // The list holds at most one candidate. The first non-null one is installed.
        if (factories != null && factories.size() > 0) {
            for (int i = 0; i < factories.size(); i++) {
                IHunterFactory factory = factories.get(i);
                if (null != factory) {
                    CONFIGURATION.setFactory(factory);
                    break;
                }
            }
        }
    }

    /**
     * The first factory wins: if the reflective lookup already installed one, the factory passed
     * here is silently ignored. A null factory is rejected even then.
     */
    public static void init(IHunterFactory factory) {
        if (null == factory) {
            throw new IllegalArgumentException("factory can not null");
        }

        if (null != CONFIGURATION.getFactory()) {
            return;
        }
        CONFIGURATION.setFactory(factory);
    }

    public static boolean isInitialized() {
        return null != CONFIGURATION.getFactory();
    }

    public static HunterConfiguration configuration() {
        return CONFIGURATION;
    }

    /**
     * Throws if no factory is installed. The metrics are taken before create, so sizes computed
     * later can use them.
     */
    public static IHunter with(Context context) {
        if (null == CONFIGURATION.getFactory()) {
            throw new RuntimeException("ImageHunter Uninitialized, please call init() to initialize");
        }
        CONFIGURATION.initResolution(context);
        return CONFIGURATION.getFactory().create(context);
    }

    public static IHunter with(Activity activity) {
        if (null == CONFIGURATION.getFactory()) {
            throw new RuntimeException("ImageHunter Uninitialized, please call init() to initialize");
        }
        CONFIGURATION.initResolution(activity);
        return CONFIGURATION.getFactory().create(activity);
    }

    public static IHunter with(FragmentActivity activity) {
        if (null == CONFIGURATION.getFactory()) {
            throw new RuntimeException("ImageHunter Uninitialized, please call init() to initialize");
        }
        CONFIGURATION.initResolution(activity);
        return CONFIGURATION.getFactory().create(activity);
    }

    public static IHunter with(Fragment fragment) {
        if (null == CONFIGURATION.getFactory()) {
            throw new RuntimeException("ImageHunter Uninitialized, please call init() to initialize");
        }
        // A detached fragment returns a null activity. The resulting failure is caught and logged
        // inside initResolution, and create still runs.
        CONFIGURATION.initResolution(fragment.getActivity());
        return CONFIGURATION.getFactory().create(fragment);
    }

    public static IHunter with(androidx.fragment.app.Fragment fragment) {
        if (null == CONFIGURATION.getFactory()) {
            throw new RuntimeException("ImageHunter Uninitialized, please call init() to initialize");
        }
        CONFIGURATION.initResolution(fragment.getActivity());
        return CONFIGURATION.getFactory().create(fragment);
    }
}
