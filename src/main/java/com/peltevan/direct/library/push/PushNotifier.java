/*
 * Sets up the push library with two channels and decides how each incoming payload becomes a
 * system notification. When the channel has not displayed a payload itself, showNotification
 * decodes its fields, builds click and delete broadcasts that MTPushReceiver handles, picks or
 * recreates an Android O notification channel, and posts the notification. A successful post, or a
 * payload the channel already showed, is dispatched as shown. Each payload that gets past the
 * display step is also added to a capped debug history in preferences. Channel ids and the audio
 * and display flags live in one package-named preferences file.
 */
package com.peltevan.direct.library.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fenvolin.lib.gtpush.GetuiPlusPushChannel;
import com.fenvolin.lib.gtpush.GetuiPushChannel;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.PushConfig;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushManager;
import com.fenvolin.lib.push.PushTokenChangeCallback;
import com.peltevan.direct.R;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.librarybase.util.TimeUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier {

    private static final Logger logger = LoggerFactory.getLogger("push");

    /**
     * The library PushManager is configured here. The app's own PushManager from this package is
     * added as a listener, and a PushTokenReporter is set as the report delegate.
     */
    public static void init() {
        final PushManager pushManager = PushManager.getInstance(WDLiveApp.WDLiveAppContext);
        // Debug mode is on only when the environment name equals daily_env, ignoring case.
        PushManager.setDebugMode("daily_env".equalsIgnoreCase(AppConfig.getEnv()));
        List<IPushChannel> channels = new ArrayList<>();
        channels.add(new GetuiPushChannel());
        channels.add(new GetuiPlusPushChannel());
        PushConfig.PushConfigBuilder builder = new PushConfig.PushConfigBuilder();
        builder.addListener(com.peltevan.direct.library.push.PushManager.getInstance(WDLiveApp.WDLiveAppContext));
        builder.setReportDelegate(new PushTokenReporter(WDLiveApp.WDLiveAppContext));
        builder.setTokenCallback(new PushTokenChangeCallback() {

            // Token arrivals are not handled in this callback.
            @Override
            public void onTokenReceived(PushConstants.PushType pushType, String token) {
            }

            @Override
            public void onPayloadReceived(PushConstants.PushType pushType, String payload, boolean showNotification) {
                try {
                    logger.debug(payload + showNotification);
                    Context context = WDLiveApp.WDLiveAppContext;
                    // If the channel did not display the payload, this method posts it and
                    // dispatches it as shown only when the post succeeds. If the channel did
                    // display it, it is dispatched straight away. A false return from
                    // showNotification has already dispatched its own parse error.
                    if ((!showNotification && showNotification(payload, pushType))) {
                        pushManager.dispatchMessageShown(pushType, payload);
                    } else if (showNotification) {
                        pushManager.dispatchMessageShown(pushType, payload);
                    }
                    // The record is saved only when no exception came first. A missing title key
                    // or bad encoding below also ends in the catch, which dispatches a parse error
                    // with the exception message.
                    saveReceivedPush(context, pushType, payload);
                    JSONObject jsonObject = new JSONObject(payload);
                    String title = URLDecoder.decode(jsonObject.getString("title"), "UTF-8");
                    logger.debugFields("push", "Receive payload push", "title", title, "isDaemon",
                            isShowNotification());
                } catch (Exception e) {
                    pushManager.dispatchParseError(WDLiveApp.WDLiveAppContext, pushType, payload, e.getMessage());
                    logger.error("An exception occur when deal with push", e);
                }
            }

            // Arrived messages are only logged; display and dispatch happen in onPayloadReceived.
            @Override
            public void onMessageArrived(PushConstants.PushType pushType, String payload, boolean showNotification) {
                logger.debug(payload + showNotification);
            }

        });
        pushManager.init(channels, builder.build());
    }

    /**
     * Returns true only after a notification has been posted. Missing keys or a non-numeric id
     * throw to the caller. An empty title, body or uri, or a null PendingIntent, dispatches a
     * parse error and returns false before anything is shown.
     */
    private static boolean showNotification(String pushData, PushConstants.PushType pushType) throws Exception {
        PushManager pushManager = PushManager.getInstance(WDLiveApp.WDLiveAppContext);

        JSONObject pushJson = new JSONObject(pushData);
        String title = URLDecoder.decode(pushJson.getString("title"), "UTF-8");
        String body = URLDecoder.decode(pushJson.getString("description"), "UTF-8");
        String uri = URLDecoder.decode(pushJson.getString(""), "UTF-8");
        String sound = URLDecoder.decode(pushJson.getString("sound"), "UTF-8");

        boolean isAllCheckOk = !TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)
                && !TextUtils.isEmpty(uri);
        if (!isAllCheckOk) {
            pushManager.dispatchParseError(WDLiveApp.WDLiveAppContext, pushType, pushData, "pushData－incomplete content");
            return false;
        }

        // The same id serves as the notify id and as the request code of both PendingIntents. With
        // FLAG_UPDATE_CURRENT, a repeated id would replace the extras of the earlier
        // notification's intents.
        int notificationId = notificationId(Integer.parseInt(pushJson.getString("")));
        PendingIntent contentIntent = createClickIntent(pushData, pushType, notificationId);
        if (contentIntent == null) {
            pushManager.dispatchParseError(WDLiveApp.WDLiveAppContext, pushType, pushData, "contentIntent is null");
            return false;
        }
        PendingIntent deleteIntent = createDeleteIntent(pushData, pushType, notificationId);
        if (deleteIntent == null) {
            pushManager.dispatchParseError(WDLiveApp.WDLiveAppContext, pushType, pushData, "deleteIntent is null");
            return false;
        }

        // Channels exist only from Android O onward; below that the id stays null and the compat
        // builder ignores it.
        String channelId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = resolveChannelId(WDLiveApp.WDLiveAppContext, pushJson);
        }

        // Auto-cancel removes the notification once it is tapped, and only-alert-once stops
        // updates under the same id from sounding again. The small icon is chosen by API level.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(WDLiveApp.WDLiveAppContext, channelId);
        builder.setAutoCancel(true)
                .setContentTitle(title)
                .setTicker(body)
                .setContentText(body)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setWhen(TimeUtils.currentTimeMillis())
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.ic_lv_launcher_small : R.mipmap.ic_launcher)
                .setOnlyAlertOnce(true);
        // From Android O onward the channel's own sound decides what plays, so this sound takes
        // effect only on older versions.
        Uri soundUri = getSoundUri(sound);
        builder.setSound(soundUri);
        Notification notification = builder.build();
        ((NotificationManager) WDLiveApp.WDLiveAppContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);

        return true;
    }

    /**
     * The group bell name maps to the group_notify resource, and every other name maps to wd_push.
     * The URI is built from the package name and the resource id.
     */
    private static Uri getSoundUri(String sound) {
        int soundResId = 0;
        if ("".equals(sound)) {
            soundResId = R.raw.wd_push;
        } else if ("wd_groupBell.caf".equals(sound)) {
            soundResId = R.raw.group_notify;
        }

        if (soundResId == 0) {
            soundResId = R.raw.wd_push;
        }

        return Uri.parse("android.resource://" + WDLiveApp.WDLiveAppContext.getPackageName() + "/" + soundResId);
    }

    /**
     * The delete action reaches MTPushReceiver, which reports the push as received. Both intents
     * carry the raw payload and the channel name, are limited to this package, and are immutable
     * as newer Android versions require.
     */
    private static PendingIntent createDeleteIntent(String pushData, PushConstants.PushType pushType, int requestCode) {
        Intent intent = new Intent("com.peltevan.direct.action.PUSH_NOTIFICATION_DELETE");
        intent.putExtra("pushData", pushData);
        intent.putExtra("pushChannel", pushType.getPushName());
        intent.setPackage(WDLiveApp.WDLiveAppContext.getPackageName());
        return PendingIntent
                .getBroadcast(WDLiveApp.WDLiveAppContext, requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The click action matches the one MTPushReceiver routes to openPushTransfer.
     */
    private static PendingIntent createClickIntent(String pushData, PushConstants.PushType pushType, int requestCode) {
        Intent intent = new Intent("com.peltevan.direct.action.PUSH_NOTIFICATION_ONCLICK");
        intent.putExtra("pushData", pushData);
        intent.putExtra("pushChannel", pushType.getPushName());
        intent.setPackage(WDLiveApp.WDLiveAppContext.getPackageName());
        return PendingIntent.getBroadcast(WDLiveApp.WDLiveAppContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A pushType of 10 always gets the same id, so each new push of that type replaces the
     * previous notification. Other values add the current second count to a random int times
     * 10000; int arithmetic wraps, so the id can be any int, negative values included.
     */
    private static int notificationId(int pushType) {
        if (pushType == 10) {
            return Integer.MAX_VALUE - 5;
        } else {
            int bt = (int) (TimeUtils.currentTimeMillis() / 1000);
            int wt = new Random().nextInt() * 10000;
            return bt + wt;
        }
    }

    /**
     * The sound value selects one of two channel kinds, each with its own stored id. A missing or
     * undecodable sound leaves the value set before the try.
     */
    private static String resolveChannelId(Context context, JSONObject pushJson) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }

        String sound = "";
        boolean isOrderChannel = false;
        try {
            sound = URLDecoder.decode(pushJson.getString("sound"), "UTF-8");
            isOrderChannel = "".equals(sound);
        } catch (Exception e) {
            // missing or undecodable sound falls back to the other channel
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = getChannelId(isOrderChannel);
        NotificationChannel channel = nm.getNotificationChannel(channelId);

        // An existing channel is reused when the audio preference is on, or when its sound is an
        // app resource or the system default. Otherwise it is deleted and replaced under a new id
        // taken from the current millis, and that id is saved, because a channel's sound cannot be
        // changed once the channel exists. If no channel exists, one is created under the stored
        // or default id.
        if (channel != null && isAudioEnabled(context)) {
            return channelId;
        } else if (channel != null) {
            Uri soundUri = channel.getSound();
            if (soundUri != null && !soundUri.toString().startsWith("android.resource")
                    && !soundUri.toString().equals("content://settings/system/notification_sound")) {
                nm.deleteNotificationChannel(channelId);
                logger.debugFields("push", "reset notification sound");
                channelId = TimeUtils.currentTimeMillis() + "";
                saveChannelId(isOrderChannel, channelId);
            } else {
                return channelId;
            }
        }

        // The group is created first so that the channel's setGroup refers to a group that exists.
        createChannelGroup(WDLiveApp.WDLiveAppContext);

        String groupId = "default_notification_channel_group_id";
        String name = "";
        // High importance lets the notification pop up. The channel also bypasses Do Not Disturb,
        // shows a badge, vibrates, lights in the primary colour and limits what the lock screen
        // shows.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        channel = new NotificationChannel(channelId, name, importance);
        channel.enableLights(true);
        channel.setLightColor(ContextCompat.getColor(context, R.color.colorPrimary));
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setBypassDnd(true);
        channel.setGroup(groupId);
        channel.enableVibration(true);
        // The channel sound comes from the same mapping the notification builder uses.
        channel.setSound(getSoundUri(sound), Notification.AUDIO_ATTRIBUTES_DEFAULT);
        if (nm != null) {
            nm.createNotificationChannel(channel);
        }

        return channelId;
    }

    private static void createChannelGroup(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        List<NotificationChannelGroup> channelGroups = new ArrayList<>();
        channelGroups.add(new NotificationChannelGroup("default_notification_channel_group_id", ""));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.createNotificationChannelGroups(channelGroups);
        }
    }

    /**
     * JSON errors are logged and swallowed here; any other exception reaches the caller's catch.
     */
    private static void saveReceivedPush(Context context, PushConstants.PushType pushType, String data) {
        try {
            String dataString = loadDebugData(context);
            JSONArray pushArray = null;
            if (!TextUtils.isEmpty(dataString)) {
                pushArray = new JSONArray(dataString);
            } else {
                pushArray = new JSONArray();
            }
            JSONObject pushData = new JSONObject();
            pushData.put("receiveDate", TimeUtils.currentTimeMillis());
            pushData.put("data", data);
            pushData.put("channel", pushType.getPushName());
            // appendRecord puts the new record at index 0, so copying the first 20 keeps the
            // newest. Example: 40 stored plus one new makes 41, which is over 40, so 20 remain.
            JSONArray newArray = appendRecord(pushArray, pushData);
            // keep only the newest 20 records once more than 40 have piled up
            if (newArray.length() > 40) {
                JSONArray temp = new JSONArray();
                for (int i = 0; i < 20; i++) {
                    temp.put(newArray.getJSONObject(i));
                }
                saveDebugData(context, temp.toString());
            } else {
                saveDebugData(context, newArray.toString());
            }
        } catch (JSONException e) {
            logger.error("save push data error", e);
        }
    }

    /**
     * Looks up the saved id for the kind and falls back to channel_id_order or channel_id_other
     * until a replacement has been saved.
     */
    private static String getChannelId(boolean isOrderChannel) {
        String defaultValue = isOrderChannel ? "channel_id_order" : "channel_id_other";
        SharedPreferences sp = getPrefs(WDLiveApp.WDLiveAppContext);
        return sp.getString(channelPrefKey(isOrderChannel), defaultValue);
    }

    private static void saveChannelId(boolean isOrderChannel, String channelId) {
        SharedPreferences sp = getPrefs(WDLiveApp.WDLiveAppContext);
        // commit writes synchronously, so the new id is stored before the channel is created with
        // it.
        sp.edit().putString(channelPrefKey(isOrderChannel), channelId).commit();
    }

    /**
     * Builds a new array with the record first and the existing entries after it in their old
     * order. A null or empty input gives just the record.
     */
    private static JSONArray appendRecord(JSONArray records, Object record) {
        JSONArray ret = new JSONArray();
        ret.put(record);
        if (records == null || records.length() <= 0) {
            return ret;
        }
        for (int i = 0; i < records.length(); ++i) {
            try {
                ret.put(records.get(i));
            } catch (JSONException ex) {
                continue;
            }
        }
        return ret;
    }

    /**
     * The debug history is a JSON array string kept in its own preferences store and read as empty
     * when absent.
     */
    private static String loadDebugData(Context context) {
        return com.fenvolin.wdutils.PrefUtils.getStringOrDefault(context, "debug_push", "debug_push_data", "");
    }

    private static void saveDebugData(Context context, String data) {
        com.fenvolin.wdutils.PrefUtils.putString(context, "debug_push", "debug_push_data", data);
    }

    /**
     * Read only to tag the log entry in onPayloadReceived; it defaults to false.
     */
    private static boolean isShowNotification() {
        SharedPreferences sp = getPrefs(WDLiveApp.WDLiveAppContext);
        return sp.getBoolean("sp_key_show_notification", false);
    }

    /**
     * Defaults to false, so without this preference an existing channel whose sound is neither an
     * app resource nor the system default gets recreated.
     */
    private static boolean isAudioEnabled(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getBoolean("key_push_audio_enable", false);
    }

    /**
     * Channel ids and flags share one private file named after the package with a _float suffix.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_float", Context.MODE_PRIVATE);
    }

    private static String channelPrefKey(boolean isOrderChannel) {
        return isOrderChannel ? "key_channel_order" : "key_channel_other";
    }
}
