/*
 * Reads facts about the running app and its process from the package manager and activity manager:
 * version name, an int kept in manifest meta-data, version code, channel and process name. The
 * version name and meta-data value are cached in static fields after the first successful lookup,
 * so later calls skip the package manager. Lookup failures are logged and turned into fallback
 * strings or 0 rather than thrown. compareVersion is a standalone helper for dotted numeric
 * strings, and isMainProcess builds on getProcessName.
 */
package com.fenvolin.wdutils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.channel.ChannelInfo;

import java.lang.reflect.Method;
import java.util.List;

public class AppUtils {

  private static Logger logger = LoggerFactory.getLogger("wdutils");

  /**
   * Returns the cached name when one is set; on a lookup failure it returns "unknown" without
   * caching it, so the next call tries again.
   */
  public static String getAppVersion(Context context) {
    if (!TextUtils.isEmpty(cachedVersionName)) {
      return cachedVersionName;
    }
    final PackageManager pm = context.getPackageManager();
    try {
      PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
      cachedVersionName  = pi.versionName;
      return cachedVersionName;
    } catch (PackageManager.NameNotFoundException e) {
      logger.logException("obtain app version error", e);
    }
    return "unknown";
  }

  /**
   * Meta-data key read as an int from the application's manifest entry.
   */
  private static final String PACKAGE_MANIFEST_API_VERSION = "KD_APIV";

  private static String cachedApiVersion;

  public static String getApiVersion(Context context) {
    if (!TextUtils.isEmpty(cachedApiVersion)) {
      return cachedApiVersion;
    }
    PackageManager pm = context.getPackageManager();
    try {
      ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),
          PackageManager.GET_META_DATA);

      // Bundle.getInt yields 0 when the key is absent or not an int, and a missing meta-data
      // bundle also maps to 0, so an unset value is cached and returned as "0".
      int apiVersion = info.metaData == null ? 0 : info.metaData.getInt(PACKAGE_MANIFEST_API_VERSION);

      cachedApiVersion = Integer.toString(apiVersion);
      if(!TextUtils.isEmpty(cachedApiVersion)){
        return cachedApiVersion;
      }else{
        logger.logWarning( "APIV not set , please check");
      }
    } catch (PackageManager.NameNotFoundException e) {
      logger.logException("obtain app APIV error",e);
    }
    // Reached when the package lookup fails; the empty result is not cached, so a later call
    // retries.
    return "";
  }

  public static String getPackageName(Context context) {

    return context.getPackageName();
  }

  public static String getChannel(Context context) {
    return ChannelInfo.getChannel(context);
  }

  private static String cachedVersionName;

  /**
   * Works for any installed package name, not only this app; an unknown package is logged and
   * yields 0.
   */
  public static int getVersionCode(Context context, String packageName) {
    int versionCode = 0;
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
      versionCode = info.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      logger.logError( "e=" + e + ":message=" + e.getMessage());
      versionCode = 0;
    }
    return versionCode;
  }

  // Compares dotted numeric versions; trailing zero parts are ignored.
  public static int compareVersion(String version1, String version2) {
    if(version1.equals(version2)){
      return 0;
    }
    // Each part goes through Integer.parseInt, so a non-numeric or empty part throws
    // NumberFormatException; identical strings return 0 above before any parsing.
    String[] version1Array = version1.split("\\.");
    String[] version2Array = version2.split("\\.");
    int index = 0;
    int minLen = Math.min(version1Array.length, version2Array.length);
    int diff = 0;
    // Walks the shared prefix and stops at the first unequal part with diff nonzero; e.g. "1.10"
    // vs "1.9" stops at index 1 with diff 10 - 9 = 1 and returns 1.
    while (index < minLen
        && (diff = Integer.parseInt(version1Array[index])
        - Integer.parseInt(version2Array[index])) == 0) {
      index++;
    }
    if (diff == 0) {
      for (int i = index; i < version1Array.length; i++) {
        if (Integer.parseInt(version1Array[i]) > 0) {
          return 1;
        }
      }

      for (int i = index; i < version2Array.length; i++) {
        if (Integer.parseInt(version2Array[i]) > 0) {
          return -1;
        }
      }
      return 0;
    } else {
      return diff > 0 ? 1 : -1;
    }
  }

  /**
   * An empty process name counts as the main process, so a failed name lookup never reports a
   * secondary process.
   */
  public static boolean isMainProcess(Context context) {
    String processName = getProcessName(context);
    if (TextUtils.isEmpty(processName)) {
      return true;
    }
    if (processName.equals(context.getPackageName())) {
      return true;
    }
    return false;
  }

  /**
   * synchronized on the class, so concurrent callers run the lookup one at a time; returns "" when
   * neither source yields a name.
   */
  public static synchronized String getProcessName(Context context) {
    String processName = "";
    try {
      // Reads the process name through the hidden DDM class first
      Class<?> name = Class.forName("android.ddm.DdmHandleAppName");
      Method method = name.getDeclaredMethod("getAppName");
      // getAppName is static, so the object passed to invoke is ignored; any failure is logged and
      // leaves the name empty so the fallback below runs.
      processName = (String) method.invoke(name);
    } catch (Exception e) {
      logger.logError("e=" + e + ":" + e.getMessage());
    }

    if(TextUtils.isEmpty(processName)) {
      // Fallback: match this process's pid against the running app processes; a null service or
      // null list returns "" at once.
      int pid = android.os.Process.myPid();
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      if (am == null) {
        return "";
      }
      List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
      if (processes == null) {
        return "";
      }
      for (ActivityManager.RunningAppProcessInfo info : processes) {
        if (info == null) {
          continue;
        }
        if (info.pid == pid) {
          processName = info.processName;
          break;
        }
      }
    }

    return processName;
  }

  private static String channelFilePath = "META-INF/channel.data";
}
