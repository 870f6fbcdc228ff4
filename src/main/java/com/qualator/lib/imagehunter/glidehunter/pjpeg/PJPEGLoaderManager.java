/*
 * Keeps a weakly held list of loaders without duplicates and sends each update on to all of them
 * through DELEGATE. DELEGATE skips entries whose loader has been collected, and find removes them;
 * add and remove both go through find. Iteration over the copy-on-write list works on a snapshot,
 * so entries can be removed while a loop runs, including a loader removing itself during its own
 * update.
 */
package com.qualator.lib.imagehunter.glidehunter.pjpeg;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PJPEGLoaderManager {

    private static final List<WeakReference<PJPEGLoader>> LOADERS = new CopyOnWriteArrayList<>();

    public static final PJPEGLoader DELEGATE = new PJPEGLoader() {
        @Override
        public void update(String url, byte[] srcBitmap) {
            for (WeakReference<PJPEGLoader> ref : LOADERS) {
                PJPEGLoader loader = ref.get();
                if (loader != null) loader.update(url, srcBitmap);
            }
        }
    };

    private PJPEGLoaderManager() {
    }

    public static void add(PJPEGLoader loader) {
        if (loader == null) return;
        WeakReference<PJPEGLoader> ref = find(loader);
        // Entries are compared by identity, so adding the same loader twice leaves only one entry.
        if (ref == null) LOADERS.add(new WeakReference<>(loader));
    }

    public static void remove(PJPEGLoader loader) {
        if (loader == null) return;
        WeakReference<PJPEGLoader> ref = find(loader);
        if (ref != null) LOADERS.remove(ref);
    }

    private static WeakReference<PJPEGLoader> find(PJPEGLoader loader) {
        if (loader == null || LOADERS.isEmpty()) return null;
        for (WeakReference<PJPEGLoader> ref : LOADERS) {
            PJPEGLoader item = ref.get();
            // This removal does not disturb the loop, which runs on the list's snapshot.
            if (item == null) LOADERS.remove(ref);
            else if (item == loader) return ref;
        }
        return null;
    }
}
