/*
 * Keeps one lazily created registry that maps font names to asset paths, and loads each Typeface
 * from the app's assets the first time it is requested. The loaded Typeface is then cached in its
 * entry. The constructor registers a single font, so getTypeface returns null for every other
 * name.
 */
package com.fenvolin.weishop.ui.iconfont;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * 字体图标管理器
 */
public final class IconFontManager {

    private HashMap<String, FontEntry> fontEntries = new HashMap<String, FontEntry>();

    private static IconFontManager instance;

    private IconFontManager() {
        registerFonts();
    }

    public static synchronized IconFontManager getInstance() {
        if (instance == null) {
            instance = new IconFontManager();
        }
        return instance;
    }

    private void registerFonts() {
        register(new FontEntry(
                "qualator_iconfont",
                "fonts/qualator_iconfont.ttf"
        ));
    }

    private void register(FontEntry fontEntry) {
        fontEntries.put(fontEntry.getName(), fontEntry);
    }

    public Typeface getTypeface(Context context, String name) {
        FontEntry entry = fontEntries.get(name);
        if (entry == null) {
            return null;
        }
        return entry.loadTypeface(context);
    }

    private static class FontEntry {
        private String name;
        private String assetPath;
        private Typeface typeface;

        public FontEntry(String name, String assetPath) {
            this.name = name;
            this.assetPath = assetPath;
        }

        public String getName() {
            return name;
        }

        /**
         * Synchronized so concurrent first calls create the Typeface once; later calls return the
         * cached one whatever context they pass.
         */
        public synchronized Typeface loadTypeface(Context context) {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            }
            return typeface;
        }
    }
}
