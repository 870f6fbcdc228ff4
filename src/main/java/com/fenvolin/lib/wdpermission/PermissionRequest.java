/*
 * Asks for runtime permissions from an activity or a fragment. request(callback, names) classifies
 * each permission, then reports all granted, returns the list through onRationale, or hands it to
 * a headless PermissionFragment that asks the system. request(list) repeats only that last step,
 * typically after a rationale dialog. The fragment is found or created lazily through a cached
 * Provider, and the fragment later calls the callback stored by the first request. Below API 23
 * every permission counts as granted and no fragment is touched.
 */
package com.fenvolin.lib.wdpermission;

import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求申请权限
 */
public class PermissionRequest {
    private static final String TAG = PermissionRequest.class.getSimpleName();
    private PermissionCallback listener;
    /**
     * Lazily yields the one PermissionFragment bound to the chosen manager: the activity's manager
     * for activities, the child manager for fragments.
     */
    private Provider<PermissionFragment> fragmentProvider;

    // 供 Activity 使用的构造方法
    public PermissionRequest(FragmentActivity activity) {
        fragmentProvider = createFragmentProvider(activity.getSupportFragmentManager());
    }
    // 供 Fragment 使用的构造方法
    public PermissionRequest(Fragment fragment) {
        fragmentProvider = createFragmentProvider(fragment.getChildFragmentManager());
    }

    /**
     * 请求申请权限，第一时间申请的方法
     * @param listener 权限申请回调
     * @param permissionList 需要申请的权限
     */
    public void request(PermissionCallback listener, String... permissionList) {
        if(listener == null) {
            throw new IllegalArgumentException("WDPermission requires listener");
        }
        if(permissionList == null || permissionList.length == 0) {
            throw new IllegalArgumentException("WDPermission requires at least one input permission");
        }
        // Stored before starting, because PermissionFragment reads it through getListener when it
        // registers the pending request code.
        this.listener = listener;
        startRequest(permissionList);
    }
    /**
     * 再次请求动态权限，需先调用 request(listener, permissions)
     * @param permissionList 需要申请的权限
     */
    public void request(List<Permission> permissionList) {
        if(permissionList == null || permissionList.size() == 0) {
            throw new IllegalArgumentException("WDPermission requires at least one input permission");
        }
        // Only the varargs request sets listener, so calling this overload first fails here.
        if(listener == null) {
            throw new IllegalArgumentException("mRequestListener is null, you must call request first");
        }
        dispatchRequest(permissionList);
    }

    /**
     * 判断某个权限是否授予了
     */
    public boolean hasPermission(String permission) {
        return !shouldUseRuntimePermissions() || fragmentProvider.get().isGranted(permission);
    }
    /**
     * 判断是否有权限需要向用户解释原因（低于 Android 6.0 时返回 true）
     */
    public boolean hasPermissions(String... permissionList) {
        // Returns true when at least one listed permission should show a rationale, or when the
        // API level is below 23. It does not mean all are granted.
        return !shouldUseRuntimePermissions() || fragmentProvider.get().shouldShowRationale(permissionList);
    }

    public FragmentActivity getActivity() {
        return fragmentProvider.get().getActivity();
    }
    public PermissionCallback getListener() {
        return listener;
    }

    private Provider<PermissionFragment> createFragmentProvider(final FragmentManager fragmentManager) {
        return new Provider<PermissionFragment>() {
            private PermissionFragment fragment;
            @Override
            public PermissionFragment get() {
                // Caches the first lookup, so later get calls reuse the same fragment without
                // searching the manager again.
                if(fragment == null) {
                    fragment = getOrCreateFragment(fragmentManager);
                }
                return fragment;
            }
        };
    }
    private PermissionFragment getOrCreateFragment(FragmentManager fragmentManager) {
        PermissionFragment fragment = findFragment(fragmentManager);
        boolean isNewInstance = fragment == null;
        // 创建/获取一个 fragment 来接收 onRequestPermissionsResult 回调
        if(isNewInstance) {
            // Added under TAG, so a later PermissionRequest on the same manager finds and reuses
            // it instead of adding a second one.
            fragment = new PermissionFragment();
            fragmentManager.a().add(fragment, TAG).e();
        }
        return fragment;
    }
    // 如果已经被 Activity/Fragment 添加了PermissionFragment，这里就返回了，只有从未添加过才从这里创建新的
    private PermissionFragment findFragment(FragmentManager fragmentManager) {
        return (PermissionFragment) fragmentManager.findFragmentByTag(TAG);
    }

    private void startRequest(String... permissionList) {
        List<Permission> permissions = new ArrayList<>();
        boolean allGranted = true;
        for(String permission : permissionList) {
            ScreenUtils.logger.debug("request permission" + permission);
            // Each name lands in exactly one bucket: granted (true,false), rationale wanted
            // (false,true) or plain denied (false,false). Example: CAMERA granted and RECORD_AUDIO
            // denied with no rationale gives [(CAMERA,true,false),(RECORD_AUDIO,false,false)].
            if(hasPermission(permission)) {
                permissions.add(new Permission(permission, true, false));
            } else if(hasPermissions(permission)) {
                // 只要有一个没有提供就没法完成权限申请了
                allGranted = false;
                permissions.add(new Permission(permission, false, true));
            } else {
                allGranted = false;
                permissions.add(new Permission(permission, false, false));
            }
        }
        // 所有权限都授予了 -> 成功 onAllGranted 回调
        if(allGranted) {
            listener.onAllGranted();
            return;
        }
        // 有部分权限需要提供解释&引导用户开启 -> rationale 回调
        if(hasPermissions(permissionList)) {
            listener.onRationale(this, permissions);
            return;
        }
        // 否则，弹出系统权限申请，结果经 onAllGranted｜onDenied｜onNeverAskAgain 回调
        if(permissions.isEmpty()) {
            return;
        }
        // In the example above both CAMERA and RECORD_AUDIO reach the system request, because
        // granted entries are not filtered out.
        dispatchRequest(permissions);
    }
    private void dispatchRequest(List<Permission> permissionList) {
        fragmentProvider.get().startRequest(this, permissionList);
    }

    private boolean shouldUseRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @FunctionalInterface
    public interface Provider<V> {
        V get();
    }
}
