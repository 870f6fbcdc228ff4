/*
 * Serializable holder for app-level reporting details such as app key, user ids, phone number,
 * location, channel and patch version.
 */
package com.jalnelix.android.lib.ut.bean;

import java.io.Serializable;

/**
 * @desc UT info
 */

public class UTInfo implements Serializable {
    public  String appKey;
    public  String userId;
    public  String formatUserId;
    public  String phoneNumber;
    public  String longitude;
    public  String latitude;
    public  String channel;
    public  String patchVersion;
}
