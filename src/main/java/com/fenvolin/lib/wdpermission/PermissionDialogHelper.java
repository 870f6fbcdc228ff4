/*
 * Builds a lookup from Android permission names to the texts shown in a rationale dialog, and
 * shows that dialog for the first requested permission that has an entry. The constructor fills
 * the lookup by parsing the config center result as a JSON array. If that throws, it falls back to
 * a built-in table of the same five groups. Permissions in one group share one item, so asking for
 * either contacts permission finds the same texts. The user's button press comes back through
 * DialogCallback.
 */
package com.fenvolin.lib.wdpermission;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.qualator.configcenter.ConfigCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionDialogHelper {
    private Context context;
    /**
     * Keyed by permission name. Several keys can point to one item, and a later item listing the
     * same name replaces an earlier one.
     */
    private Map<String, PermissionItem> permissionMap = new HashMap<>();

    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    public PermissionDialogHelper(Context context) {
        this.context = context;

        // The JSON text passed here lists the same groups and texts as buildPermissionTable;
        // whatever string comes back is what gets parsed below.
        String str = ConfigCenter.getInstance().getConfigParams(context, "\n" +
                "[\n" +
                "    {\n" +
                "        \"desc\": \"我们需要相册权限用于拍摄上传照片、识别条码信息、扫描二维码。\",\n" +
                "        \"permissions\": [\n" +
                "            \"android.permission.CAMERA\"\n" +
                "        ],\n" +
                "        \"open\": \"已开启\",\n" +
                "        \"close\": \"去开启\",\n" +
                "        \"title\": \"允许访问相机权限\",\n" +
                "        \"tipTitle\": \"需要启用相机权限\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"desc\": \"启用后可通过电话号码联系客户、智能补全客户资料。\",\n" +
                "        \"permissions\": [\n" +
                "            \"android.permission.READ_CONTACTS\",\n" +
                "            \"android.permission.WRITE_CONTACTS\"\n" +
                "        ],\n" +
                "        \"open\": \"已开启\",\n" +
                "        \"close\": \"去开启\",\n" +
                "        \"title\": \"允许访问通讯录权限\",\n" +
                "        \"tipTitle\": \"需要启用通讯录权限\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"desc\": \"用于计算你的店铺地址，真实的店铺地址有助于消费者更好地决策下单，并为你推荐本地活动。\",\n" +
                "        \"permissions\": [\n" +
                "            \"android.permission.ACCESS_COARSE_LOCATION\",\n" +
                "            \"android.permission.ACCESS_FINE_LOCATION\"\n" +
                "        ],\n" +
                "        \"open\": \"已开启\",\n" +
                "        \"close\": \"去开启\",\n" +
                "        \"title\": \"允许访问地理位置权限\",\n" +
                "        \"tipTitle\": \"需要启用定位权限\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"desc\": \"我们需要您的麦克风权限用于语音聊天或拍摄视频。\",\n" +
                "        \"permissions\": [\n" +
                "            \"android.permission.RECORD_AUDIO\"\n" +
                "        ],\n" +
                "        \"open\": \"已开启\",\n" +
                "        \"close\": \"去开启\",\n" +
                "        \"title\": \"允许访问麦克风权限\",\n" +
                "        \"tipTitle\": \"需要启用麦克风权限\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"desc\": \"下载的图片需要存储到手机上。\",\n" +
                "        \"permissions\": [\n" +
                "            \"android.permission.READ_EXTERNAL_STORAGE\",\n" +
                "            \"android.permission.WRITE_EXTERNAL_STORAGE\"\n" +
                "        ],\n" +
                "        \"open\": \"已开启\",\n" +
                "        \"close\": \"去开启\",\n" +
                "        \"title\": \"允许访问手机储存权限\",\n" +
                "        \"tipTitle\": \"需要启用手机储存权限\"\n" +
                "    }\n" +
                "]\n", "setting", "permissions");
        Log.d("IllustrateInterceptor", "permissions: " + str);

        List<PermissionItem> list;
        // Any exception here, for example from a null or malformed string, switches to the
        // built-in table. Items already put into the map before the failure stay, and the table
        // then overwrites its own eight keys.
        try {
            list = JSON.parseArray(str, PermissionItem.class);
            Log.d("IllustrateInterceptor", "parse permission list size: " + list.size());
            for (PermissionItem item : list) {
                // Each permission named by an item becomes its own key; an item with two
                // permissions, such as the location pair, is stored under both.
                for (String per : item.permissions) {
                    permissionMap.put(per, item);
                }
            }
        } catch (Exception e) {
            buildPermissionTable();
            e.printStackTrace();
        }
    }

    /**
     * Returns true once a dialog has been shown, so the caller should wait for the callback.
     * Returns false for a null or empty list, or when no name has an entry. Only the first match
     * in list order gets a dialog: for [RECORD_AUDIO, CAMERA] only the microphone texts appear,
     * even if CAMERA is also missing.
     */
    public boolean showRationaleIfNeeded(List<String> permissions, DialogCallback callback) {
        if (permissions == null || permissions.isEmpty()) {
            return false;
        }
        for (String permission : permissions) {
            PermissionItem item = permissionMap.get(permission);
            if (item != null) {
                showRationaleDialog(item, callback);
                return true;
            }
        }
        return false;
    }

    private void showRationaleDialog(final PermissionItem item, final DialogCallback callback) {
        // Not cancelable, so back presses and outside taps do not close it and the user has to
        // pick a button. The item's desc becomes the title and its tipTitle the message.
        SimpleDialog dialog = new SimpleDialog.SimpleDialogBuilder(context)
                .setCancelable(false)
                .setMessage(item.tipTitle)
                .setTitle(item.desc)
                .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Fallback data with the same five groups and texts as the JSON in the constructor. Every
     * permission in a group is put as its own key pointing at the shared item, eight keys in all.
     */
    private void buildPermissionTable() {
        PermissionItem camera = new PermissionItem();
        camera.title = "允许访问相机权限";
        camera.tipTitle = "需要启用相机权限";
        camera.open = "已开启";
        camera.close = "去开启";
        camera.permissions = new ArrayList<>();
        camera.permissions.add("android.permission.CAMERA");
        camera.desc = "我们需要相册权限用于拍摄上传照片、识别条码信息、扫描二维码。";
        permissionMap.put("android.permission.CAMERA", camera);

        PermissionItem contacts = new PermissionItem();
        contacts.title = "允许访问通讯录权限";
        contacts.tipTitle = "需要启用通讯录权限";
        contacts.open = "已开启";
        contacts.close = "去开启";
        contacts.permissions = new ArrayList<>();
        contacts.permissions.add("android.permission.READ_CONTACTS");
        contacts.permissions.add("android.permission.WRITE_CONTACTS");
        contacts.desc = "启用后可通过电话号码联系客户、智能补全客户资料。";
        permissionMap.put("android.permission.READ_CONTACTS", contacts);
        permissionMap.put("android.permission.WRITE_CONTACTS", contacts);

        PermissionItem location = new PermissionItem();
        location.title = "允许访问地理位置权限";
        location.tipTitle = "需要启用定位权限";
        location.open = "已开启";
        location.close = "去开启";
        location.permissions = new ArrayList<>();
        location.permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        location.permissions.add("android.permission.ACCESS_FINE_LOCATION");
        location.desc = "用于计算你的店铺地址，真实的店铺地址有助于消费者更好地决策下单，并为你推荐本地活动。";
        permissionMap.put("android.permission.ACCESS_COARSE_LOCATION", location);
        permissionMap.put("android.permission.ACCESS_FINE_LOCATION", location);

        PermissionItem audio = new PermissionItem();
        audio.title = "允许访问麦克风权限";
        audio.tipTitle = "需要启用麦克风权限";
        audio.open = "已开启";
        audio.close = "去开启";
        audio.permissions = new ArrayList<>();
        audio.permissions.add("android.permission.RECORD_AUDIO");
        audio.desc = "我们需要您的麦克风权限用于语音聊天或拍摄视频。";
        permissionMap.put("android.permission.RECORD_AUDIO", audio);

        PermissionItem storage = new PermissionItem();
        storage.title = "允许访问手机储存权限";
        storage.tipTitle = "需要启用手机储存权限";
        storage.open = "已开启";
        storage.close = "去开启";
        storage.permissions = new ArrayList<>();
        storage.permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        storage.permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        storage.desc = "下载的图片需要存储到手机上。";
        permissionMap.put("android.permission.READ_EXTERNAL_STORAGE", storage);
        permissionMap.put("android.permission.WRITE_EXTERNAL_STORAGE", storage);
    }

    /**
     * Plain holder whose public field names match the JSON keys, so fastjson can fill it through
     * the no-argument constructor.
     */
    private static class PermissionItem {
        public List<String> permissions;
        public String open;
        public String close;
        public String title;
        public String tipTitle;
        public String desc;

        public PermissionItem() {
        }
    }
}
