/*
 * Headless fragment that issues the system permission request and turns the result into a listener
 * call. startRequest stores the listener and a name-to-Permission map under a fresh request code.
 * onRequestPermissionsResult looks both up by that code, updates each Permission's granted and
 * rationale flags, and picks onAllGranted, onDenied or onNeverAskAgain. It then drops the entries.
 * Both maps are keyed by request code, so several requests can be pending at once.
 */
package com.fenvolin.lib.wdpermission;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PermissionFragment extends Fragment {
    private PermissionRequester requester;
    private Map<Integer, HashMap<String, Permission>> pendingPermissions     = new HashMap<>();
    private Map<Integer, PermissionListener>          pendingActionList      = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the pending maps alive across configuration changes such as
        // rotation, so a result arriving after recreation still finds its request code.
        setRetainInstance(true);
    }

    /**
     * The listener is read from the requester now, so a later request that replaces the
     * requester's listener does not redirect this one. If two Permission objects share a name, the
     * map keeps the last but the name is requested twice.
     */
    void startRequest(PermissionRequester requester, List<Permission> permissionList) {
        this.requester = requester;

        final int requestCode = RequestCodeGenerator.nextRequestCode();
        List<String>     permissions = new ArrayList<>();
        HashMap<String, Permission> map = new HashMap<>();
        PermissionListener action = requester.getListener();
        pendingActionList.put(requestCode, action);
        for (Permission per : permissionList) {
            permissions.add(per.name);
            map.put(per.name, per);
        }
        pendingPermissions.put(requestCode, map);

        requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty array or an unknown code leaves nothing to match, so no listener is called and
        // nothing is removed.
        if (permissions.length == 0 || !pendingPermissions.keySet().contains(requestCode)
                || !pendingActionList.keySet().contains(requestCode)) {
            return;
        }

        // Rationale flags are read right after the result; a denied permission with no rationale
        // is treated as never-ask-again below.
        boolean[] rationales = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            rationales[i] = shouldShowRationale(permissions[i]);
        }

        boolean isAllGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            String name = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.get(requestCode).get(name).granted = true;
                PermissionLog.log.debug("用户授予了" + name + "权限");
            } else {
                pendingPermissions.get(requestCode).get(name).granted = false;
                PermissionLog.log.debug("用户未授予" + name + "权限");
                isAllGranted = false;
            }
            pendingPermissions.get(requestCode).get(name).shouldShowRequestPermissionRationale = rationales[i];
        }

        final PermissionListener action = pendingActionList.get(requestCode);
        if (!isAllGranted) {
            // The list handed to the listener holds every permission of the request, granted ones
            // included, in HashMap iteration order.
            List<Permission> deniedList = new ArrayList<>();
            Iterator<String> iterator = pendingPermissions.get(requestCode).keySet().iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                Permission per = pendingPermissions.get(requestCode).get(name);
                deniedList.add(per);
                PermissionLog.log.debug(per.toString());
            }
            boolean hasDeniedForever = false;
            // One permanently denied permission is enough. For CAMERA denied with no rationale and
            // READ_CONTACTS denied with rationale, onNeverAskAgain runs, not onDenied.
            for (String permission : pendingPermissions.get(requestCode).keySet()) {
                Permission per = pendingPermissions.get(requestCode).get(permission);
                if (!per.granted && !per.shouldShowRequestPermissionRationale) {
                    hasDeniedForever = true;
                    break;
                }
            }
            if (hasDeniedForever) {
                action.onNeverAskAgain(requester, deniedList);
            } else {
                action.onDenied(requester, deniedList);
            }
        } else {
            action.onAllGranted();
        }
        // Cleared after the callback, so each request code is answered once.
        pendingPermissions.remove(requestCode);
        pendingActionList.remove(requestCode);
    }

    boolean isGranted(String permission) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException(
                    "This fragment must be attached to an activity.");
        }

        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(activity,
                permission);
    }

    /**
     * True as soon as any given permission should show a rationale; false when called with no
     * arguments.
     */
    public boolean shouldShowRationale(String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                return true;
            }
        }

        return false;
    }
}
