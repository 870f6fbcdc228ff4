package com.jalnelix.wdupdate.lib.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {

    /**
     * The group must exist before a channel joins it, hence this order.
     */
    public static void createNotificationChannels(Context context) {
        createChannelGroup(context, "com.jalnelix.wdupdate.lib", "应用升级");
        // This channel id is the observer's class name, so notifications posted by it must use the
        // same string.
        createChannel(context, "com.jalnelix.wdupdate.lib", "com.jalnelix.wdupdate.lib.download.observer.NotifyObserver", "升级包下载");
    }

    /**
     * Create a notification channel group
     *
     * @param channelGroupId Id of the channel group
     * @param name           Name of the channel group
     * @return Channel group id
     */
    private static String createChannelGroup(Context context, String channelGroupId, String name) {

        // Channel groups exist only from API 26; earlier versions skip this and still get the id
        // back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final List<NotificationChannelGroup> channelGroups = new ArrayList<>();
            channelGroups.add(new NotificationChannelGroup(
                    channelGroupId,
                    name
            ));
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannelGroups(channelGroups);
            }
        }
        return channelGroupId;
    }

    /**
     * Create a notification channel
     *
     * @param channelGroupId Id of the channel group
     * @param channelId Id of the channel
     * @param channelName Name of the channel
     * @return Channel id
     */
    private static String createChannel(Context context, String channelGroupId, String channelId, String channelName) {
        // Channels exist only from API 26; the id is returned either way so callers need no
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Asks to bypass Do Not Disturb; the system may not honor this for a low-importance
            // channel.
            channel.setBypassDnd(true);
            channel.setGroup(channelGroupId);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        return channelId;
    }
}
