/*
 * Entry point for runtime permission requests from a FragmentActivity. Each request sorts the
 * permissions into granted, denied with rationale, or denied without. It then reports
 * onAllGranted, shows the configured rationale dialog, reports onShowRationale, or hands the list
 * to the headless PermissionFragment, which asks the system and later calls the listener. The
 * listener is one shared field, replaced by each requestWithRationale call and read by requestList
 * and the fragment.
 */
package com.fenvolin.lib.wdpermission;

import android.os.Build;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {
    private static final String TAG   = PermissionRequester.class.getSimpleName();
    private PermissionListener listener;
    private LazyProvider<PermissionFragment> fragmentProvider;
    private PermissionDialogHelper dialogHelper;

    /**
     * Only the fragment provider is created here; the FragmentManager is not touched until a
     * method needs the fragment.
     */
    public PermissionRequester(FragmentActivity activity) {
        fragmentProvider = createFragmentProvider(activity.getSupportFragmentManager());
        dialogHelper = new PermissionDialogHelper(activity);
    }

    /**
     * Create request with permission
     */
    public void request(PermissionListener listener, String... permissions) {
        requestWithRationale(listener, true, permissions);
    }

    /**
     * Create request with permission and need add rationale or not
     */
    public void requestWithRationale(PermissionListener listener, boolean isNeedAddRationale,
            String... permissions) {

        if (listener == null) {
            throw new IllegalArgumentException("WDPermission requires listener");
        }
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException(
                    "WDPermission requires at least one input permission");
        }
        // Replaces any earlier listener. requestList and pending dialog callbacks read this field,
        // so they report to the newest one.
        this.listener = listener;

        requestPermissions(isNeedAddRationale, permissions);
    }

    /**
     * Create request with permission list
     */
    public void requestList(List<Permission> permissionList) {
        // Skips the grant checks and the rationale dialog and asks the system for the whole list
        // at once. It needs an earlier request call to have set the listener.
        if (permissionList == null || permissionList.size() == 0) {
            throw new IllegalArgumentException("WDPermission requires at least one input permission");
        }
        if (listener == null) {
            throw new IllegalArgumentException("mRequestListener is null, you must call request first");
        }
        notifyDenied(permissionList);
    }

    /**
     * Check if the permissions are granted.
     *
     * @param permission the permission
     * @return grant or not
     */
    public boolean hasPermission(String permission) {
        // Below Android 6 permissions are granted at install, so every check passes.
        if (!needsRuntimePermission()) {
            return true;
        } else {
            PermissionFragment fragment = fragmentProvider.get();

            return fragment.isGranted(permission);
        }
    }

    /**
     * Whether the user has denied the permission for only once.
     *
     * @param permissions the permissions
     * @return can request or not
     */
    public boolean hasPermissions(String... permissions) {
        if (!needsRuntimePermission()) {
            return true;
        } else {
            // Returns the rationale check, true if any given permission should show a rationale;
            // it does not test whether they are granted.
            PermissionFragment fragment = fragmentProvider.get();
            return fragment.shouldShowRationale(permissions);
        }
    }

    /**
     * Get the current activity it attached.
     *
     * @return the FragmentActivity.
     */
    public FragmentActivity getActivity() {
        return fragmentProvider.get().getActivity();
    }

    public PermissionListener getListener() {
        return listener;
    }

    private LazyProvider<PermissionFragment> createFragmentProvider(final FragmentManager fragmentManager) {
        // Caches the fragment after the first lookup, so later calls reuse the same instance.
        return new LazyProvider<PermissionFragment>() {
            private PermissionFragment fragment;

            @Override
            public PermissionFragment get() {
                return getFragment();
            }

            public PermissionFragment getFragment() {
                if (fragment == null) {
                    fragment = getOrCreateFragment(fragmentManager);
                }

                return fragment;
            }
        };
    }

    private PermissionFragment getOrCreateFragment(FragmentManager fragmentManager) {
        PermissionFragment fragment = findFragment(fragmentManager);
        boolean isNewInstance = fragment == null;
        if (isNewInstance) {
            fragment = new PermissionFragment();
            // Committing now adds the fragment synchronously so it can be used right away, and
            // allowing state loss avoids an exception if the activity state is already saved.
            fragmentManager
                    .beginTransaction()
                    .add(fragment, TAG)
                    .commitNowAllowingStateLoss();
        }

        return fragment;
    }

    private PermissionFragment findFragment(FragmentManager fragmentManager) {
        return (PermissionFragment) fragmentManager.findFragmentByTag(TAG);
    }

    private void requestPermissions(boolean isNeedAddRationale, String... permissions) {
        final List<Permission> permissionList = new ArrayList<>();
        for (String p : permissions) {
            PermissionLog.log.debug("request permission" + p);
            if (hasPermission(p)) {
                // Each permission gets two flags from the checks above: granted, or else whether a
                // rationale should be shown.
                Permission permission = new Permission(p, true, false);
                permissionList.add(permission);
            } else {
                if (hasPermissions(p)) {
                    Permission permission = new Permission(p, false, true);
                    permissionList.add(permission);
                } else {
                    Permission permission = new Permission(p, false, false);
                    permissionList.add(permission);
                }
            }
        }

        boolean isAllGranted = true;
        for (Permission permission : permissionList) {
            if (!permission.granted) {
                isAllGranted = false;
                break;
            }
        }
        // Nothing to ask: the listener hears onAllGranted and no system dialog appears.
        if (isAllGranted) {
            listener.onAllGranted();
            return;
        }

        if (!isNeedAddRationale) {
            // Without the rationale step the whole list, granted ones included, goes to the system
            // request.
            notifyDenied(permissionList);
            return;
        }

        final List<Permission> notGrantedPermissionList = new ArrayList<>();
        List<String> notGrantedPermissions = new ArrayList<>();
        for (Permission permission : permissionList) {
            if (!permission.granted) {
                notGrantedPermissionList.add(permission);
                notGrantedPermissions.add(permission.name);
            }
        }
        // When the helper shows its dialog the method returns here, and the outcome comes later
        // through the callback below. Only not-granted names are checked, so a granted CAMERA
        // never brings up the camera dialog.
        if (dialogHelper.showRationaleIfNeeded(notGrantedPermissions,
                new PermissionDialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // The listener field is read at click time, so a newer request's listener
                        // is the one notified.
                        PermissionListener currentListener = listener;
                        if (currentListener instanceof SettingsPermissionListener) {
                            // Delegate to caller for settings navigation
                            ((SettingsPermissionListener) currentListener).onGoToSettings(PermissionRequester.this);
                        } else {
                            // Report every requested permission as denied
                            for (Permission permission : permissionList) {
                                permission.granted = false;
                            }
                            PermissionRequester.this.listener.onDenied(PermissionRequester.this, permissionList);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Sends the full list, granted ones included, to the system request.
                        notifyDenied(permissionList);
                    }
                })) {
            return;
        }

        // No dialog is configured for these names. If any requested permission should show a
        // rationale, the listener decides what to show; otherwise only the missing ones are
        // requested. For example, an unlisted permission that is not granted and was never asked
        // has no rationale, so it goes straight to the fragment.
        if (hasPermissions(permissions)) {
            listener.onShowRationale(this, permissionList);
        } else {
            notifyDenied(notGrantedPermissionList);
        }
    }

    /**
     * Starts a system request for the given list through the fragment, which later calls the
     * listener with the result.
     */
    private void notifyDenied(List<Permission> deniedPermissions) {
        PermissionFragment fragment = fragmentProvider.get();
        fragment.startRequest(this, deniedPermissions);
    }

    /**
     * Need runtime permission for Android 6+.
     */
    private boolean needsRuntimePermission() {
        // Android 6.0 start support runtime permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Lets the fragment be created on demand instead of in the constructor.
     */
    @FunctionalInterface
    public interface LazyProvider<V> {
        /**
         * Gets a value.
         *
         * @return a value
         */
        V get();
    }
}
