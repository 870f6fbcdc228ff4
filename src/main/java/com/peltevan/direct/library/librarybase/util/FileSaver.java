/*
 * Saves a fixed list of files in parallel, with one AsyncTask per existing file on the shared
 * thread pool, and gives the caller one onSaved once every started task has finished. Each task
 * first offers the file to the caller's trySave and calls BitmapLoader.saveFile when that returns
 * false. The saving flag, savedCount and scheduledCount are shared between saveImages and the
 * per-task callbacks.
 */
package com.peltevan.direct.library.librarybase.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FileSaver {
    private boolean saving;
    private Context context;
    private List<File> files;
    private int savedCount = 0;
    private int scheduledCount = 0;

    public FileSaver(Context context, List<File> files) {
        this.context = context;
        // The list is copied, so later changes to the caller's list don't change which files are
        // saved.
        this.files = new ArrayList<>(files);
    }

    public boolean saveImages(final SaveCallback callback) {
        // Returns false while a batch is running; saving is reset only when savedCount reaches
        // the number of tasks started, or at once when no task is started.
        if (saving) {
            return false;
        }
        saving = true;
        savedCount = 0;
        scheduledCount = 0;
        // Files are walked from last to first, and null or missing entries start no task.
        for (int i=files.size()-1; i >= 0; i--) {
            File file = files.get(i);
            if (file == null || !file.exists()) {
                continue;
            }
            // Each task gets its own wrapper that passes trySave through and counts finishes in
            // onSaved. onPostExecute runs on the main thread, so when saveImages is also called
            // there, no finish is counted before the loop ends and scheduledCount is already
            // final. Example: three files exist, scheduledCount becomes 3, and the caller's
            // onSaved fires on the third finish.
            SaveTask saveTask = new SaveTask(context, new SaveCallback() {
                @Override
                public boolean trySave(Context context, File file) {
                    return callback.trySave(context, file);
                }

                @Override
                public void onSaved() {
                    savedCount++;
                    logger.debug("saved " + savedCount);
                    if (savedCount == scheduledCount) {
                        callback.onSaved();
                        saving = false;
                    }
                }
            });
            scheduledCount++;
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new File[]{file});
        }
        if (scheduledCount == 0) {
            saving = false;
            callback.onSaved();
        }
        return true;
    }

    com.fenvolin.lib.log.Logger logger = com.fenvolin.lib.log.Logger.getLogger("AsyncSaveImage");

    static class SaveTask extends AsyncTask {
        WeakReference<Context> contextRef;
        SaveCallback callback;

        @Override
        protected Object doInBackground(Object[] params) {
            return saveInBackground((File[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            notifyResult((Boolean)o);
        }

        public SaveTask(Context context, SaveCallback callback) {
            this.contextRef = new WeakReference<>(context);
            this.callback = callback;
        }

        /**
         * trySave runs here on a worker thread. A cleared context returns false, but notifyResult
         * ignores the result, so such a task still counts as finished.
         */
        protected Boolean saveInBackground(File... files) {
            Context context = contextRef.get();
            if (context == null) {
                return false;
            }
            File file = files[0];
            boolean saved = false;
            if (callback != null) {
                saved = callback.trySave(context, file);
            }
            if (!saved) {
                BitmapLoader.saveFile(context, file);
            }
            return true;
        }

        protected void notifyResult(Boolean result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.onSaved();
            }
        }
    }

    public interface SaveCallback {
        boolean trySave(Context context, File file);
        void onSaved();
    }
}
