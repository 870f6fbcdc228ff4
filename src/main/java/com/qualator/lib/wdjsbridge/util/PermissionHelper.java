/*
 * Asks for the camera permission. If it is already granted, the callback fires at once; otherwise
 * a RequestFragment is added to the activity. In onStart the fragment launches the system request,
 * then maps the answer to granted, denied or denied for good, and removes itself.
 */
package com.qualator.lib.wdjsbridge.util;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 相机权限: asks for the camera permission through a headless fragment and reports the answer.
 */
public class PermissionHelper {

    public interface Callback {
        void onGranted();

        void onDenied();

        void onDeniedForever();
    }

    public static void requestCameraPermission(FragmentActivity activity, Callback callback) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }
        // commitNow adds the fragment synchronously, so it moves through its lifecycle with the
        // activity and reaches onStart, where the request is launched.
        activity.getSupportFragmentManager().beginTransaction().add(new RequestFragment(callback), "camera_permission").commitNowAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        private final Callback callback;
        private final ActivityResultLauncher<String> launcher;

        /**
         * The fragment manager uses the no-argument constructor when it recreates the fragment.
         * Such an instance has no callback, so it never launches a request and, if a result still
         * arrives, only removes itself.
         */
        public RequestFragment() {
            this(null);
        }

        public RequestFragment(Callback callback) {
            this.callback = callback;
            // The launcher is registered in the constructor because registration has to happen
            // before the fragment reaches the started state.
            launcher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (callback == null) {
                    getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                    return;
                }
                if (granted) {
                    callback.onGranted();
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    callback.onDenied();
                } else {
                    callback.onDeniedForever();
                }
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            });
        }

        @Override
        public void onStart() {
            super.onStart();
            if (callback != null) {
                launcher.launch(Manifest.permission.CAMERA);
            }
        }
    }
}
