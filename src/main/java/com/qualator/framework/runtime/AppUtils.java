/*
 * Static helpers for a plugin-hosting Android runtime. They cover version comparison and padding,
 * lookups of process, launcher and version identity, memory and storage queries, running work
 * under a cross-process file lock, finding classes in loaded plugin bundles, and shutting the app
 * down. The static initializers read HostContext.application when the class loads. That
 * application must therefore be set, and be a HostApplication, before any member is used.
 * processName, launcherActivityName and versionName are lazy caches written without
 * synchronization.
 */
package com.qualator.framework.runtime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.qualator.framework.bundle.BundleClassLoader;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.bundle.HostApplication;
import com.qualator.framework.bundle.PluginBundle;
import com.qualator.framework.init.AppStatusMonitor;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.install.InstallManager;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.tinker.TinkerHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppUtils {

    private final static Logger logger = Logger.getDefault();

    /**
     * Read once during class initialization; if the application is not a HostApplication, the cast
     * fails and the class cannot initialize.
     */
    private final static String[] packagePrefixes = ((HostApplication) HostContext.application).getPackagePrefix();

    /**
     * Cache for getProcessName; only null triggers a new lookup, so an empty string from the last
     * fallback is cached as well.
     */
    private static String processName;

    /**
     * Cache for getLauncherActivityName; it stays null when no launcher activity of this package
     * is found, so the query repeats on every call.
     */
    private static String launcherActivityName;

    private static String versionName;

    /**
     * App-private "lock" directory from getDir; it holds the lock files that runWithFileLock
     * names.
     */
    private static File lockDir = HostContext.application.getDir("lock", Context.MODE_PRIVATE);

    /**
     * execute task
     *
     * @param runnable task
     */
    public static void runAsync(Runnable runnable) {
        TaskExecutor.execute(runnable);
    }

    /**
     * is main activity
     *
     * @param activity
     * @return
     */
    public static boolean isMainActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        // An unset or empty main activity name means no activity counts as main.
        String mainActivityName = ((HostApplication) HostContext.application).getMainActivityName();
        if (TextUtils.isEmpty(mainActivityName)) {
            return false;
        }
        return activity.getClass().getName().equals(mainActivityName);
    }

    /**
     * get launcher activity name
     *
     * @param context
     * @return launcher activity name
     */
    public static String getLauncherActivityName(Context context) {

        if (!TextUtils.isEmpty(launcherActivityName)) {
            return launcherActivityName;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        // Asks the package manager for every activity answering MAIN/LAUNCHER, across all
        // installed packages.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        for (int i = 0; i < list.size(); i++) {
            String packageName = list.get(i).activityInfo.packageName;
            String className = list.get(i).activityInfo.name;
            // Only the first match belonging to this package is cached; any later launcher entries
            // of the same package are ignored.
            if (packageName.equals(context.getPackageName())) {
                launcherActivityName = className;
                break;
            }
        }
        return launcherActivityName;
    }

    /**
     * compare plugin version
     *
     * @param version1
     * @param version2
     * @return
     */
    public static int compareVersion(String version1, String version2) {

        try {
            // Both strings are reduced to their numeric dotted part first, e.g. "2.3.1-snapshot"
            // becomes "2.3.1". A null or non-numeric part such as "1.a" throws, and the catch
            // below returns 0, so invalid input compares as equal.
            version1 = normalizeVersion(version1);
            version2 = normalizeVersion(version2);

            if (version1.equals(version2)) {
                return 0;
            }
            String[] oldVersionArray = version1.split("\\.");
            String[] newVersionArray = version2.split("\\.");
            int idx = 0;
            int difference = 0;
            int minLength = Math.min(oldVersionArray.length, newVersionArray.length);
            // Compares parts pairwise up to the shorter length and stops at the first difference,
            // e.g. "1.10" vs "1.9" gives 10-9=1 and the method returns 1.
            for (; idx < minLength; idx++) {
                difference = Integer.parseInt(oldVersionArray[idx]) - Integer.parseInt(newVersionArray[idx]);
                if (difference != 0) {
                    break;
                }
            }
            if (difference != 0) {
                return difference > 0 ? 1 : -1;
            }
            // Here idx equals the shorter length. A longer version is newer only if one of its
            // extra parts is above zero: "1.2.1" vs "1.2" returns 1, while "1.2.0" vs "1.2" falls
            // through to 0.
            for (int i = idx; i < oldVersionArray.length; i++) {
                if (Integer.parseInt(oldVersionArray[i]) > 0) {
                    return 1;
                }
            }
            for (int i = idx; i < newVersionArray.length; i++) {
                if (Integer.parseInt(newVersionArray[i]) > 0) {
                    return -1;
                }
            }
            return 0;

        } catch (Exception e) {
        	String msg = "The version number is invalid";
        	logger.errorWithThrowable(msg, e);
            Monitor.reportThrowable(msg, e);
            return 0;
        }
    }

    private static String normalizeVersion(String version) {
        // The result is uppercased; after "-SNAPSHOT" is removed, everything from the first hyphen
        // is cut, e.g. "2.3-beta" gives "2.3". A hyphen at index 0 is kept.
        String newVersion = version.toUpperCase().replace("-SNAPSHOT", "");
        int index = newVersion.indexOf("-");
        if (index > 0) {
            newVersion = newVersion.substring(0, index);
        }
        return newVersion;
    }

	/**
	 * 版本号补位
	 * @param version
	 * @return
	 */
	public static String padVersion(String version) {

		if (TextUtils.isEmpty(version)) {
			return null;
		}
		String[] temp = version.split("-");
		String newVersion = temp.length > 0 ? temp[0] : version;
		String[] versionArray = newVersion.split("\\.");
		if (versionArray.length == 3) {
			newVersion += ".0";
		}

		// Falls back to the input when the part before the hyphen is empty, e.g. for "-1".
		return !TextUtils.isEmpty(newVersion) ? newVersion : version;
	}

	/**
	 * is main process
	 *
	 * @param context
	 * @return
	 */
	public static final boolean isMainProcess(Context context) {

		String currentProcessName = getProcessName(context);
		// If no process name can be determined, the caller is treated as the main process.
		// Secondary processes carry a ":suffix" after the package name and so fail the equality
		// below.
		if (TextUtils.isEmpty(currentProcessName)) {
			return true;
		}
		return context.getPackageName().equals(currentProcessName);
	}

    /**
     * get process name
     *
     * @param context
     * @return
     */
    public static String getProcessName(Context context) {

		if (processName == null) {
			// Up to three sources are tried in order, each only if the previous one gave nothing:
			// the hidden DdmHandleAppName.getAppName via reflection, then /proc/<pid>/cmdline,
			// then the ActivityManager process list.
			try {
				Class cls = Class.forName("android.ddm.DdmHandleAppName");
				Method declaredMethod = cls.getDeclaredMethod("getAppName");
				// getAppName is static, so the receiver passed to invoke is ignored.
				processName = (String) declaredMethod.invoke(cls);
			} catch (Exception ignored) {
			}
			if (TextUtils.isEmpty(processName)) {
				processName = readProcessCmdline(Process.myPid());
			}
			if (TextUtils.isEmpty(processName)) {
				processName = findProcessName(context, Process.myPid());
			}
		}
		return processName;
	}

    private static String readProcessCmdline(int pid) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline separates arguments with NUL characters rather than newlines, so readLine
            // can return trailing NULs; trim removes them, since it strips every character up to
            // and including space.
            String processName = br.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable t) {
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String findProcessName(Context context, int pid) {

		// Returns "" when the service or its process list is unavailable, and null when no entry
		// has this pid; getProcessName treats both as empty.
		String processName = "";
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null) {
			return processName;
		}
		List<ActivityManager.RunningAppProcessInfo> infoList = manager.getRunningAppProcesses();
		if (infoList == null) {
			return processName;
		}
		for (ActivityManager.RunningAppProcessInfo info : infoList) {
			if (info == null) {
				continue;
			}
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

    /**
     * get available memory
     *
     * @return available memory in bytes
     */
    @SuppressLint("NewApi")
    public static long getAvailableMemory() {
        try {
            ActivityManager am = (ActivityManager) HostContext.application.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return mi.availMem;
        } catch (Exception e) {
            // Any failure reports Integer.MAX_VALUE bytes (about 2 GiB), so an error looks like
            // plenty of free memory rather than a distinct error value.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * get available phone space
     *
     * @return
     */
    public static long getDataAvailableSpace() {

        return getAvailableSpace(Environment.getDataDirectory());
    }

    /**
     * Returns number of bytes available in the given path.
     * Returns {@code -1} if the path is null.
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableSpace(final File path) {
        if (path == null) {
            return -1;
        }
        // On Android 2.3 and above, use getUsableSpace
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return path.getUsableSpace();
        }
        if (!path.exists()){
            return 0;
        }
        final StatFs stats;
        stats = new StatFs(path.getPath());
        // The block size is widened to long before multiplying to avoid int overflow, e.g. 4096
        // bytes times 1,000,000 blocks is 4,096,000,000.
        final long size = (long) stats.getBlockSize() * stats.getAvailableBlocks();
        return size;
    }

    /**
     * get call stack for debug
     */
    public static void logStackTrace() {
        if (!Logger.isDebug()) {
            return;
        }
        String traceInfo = "";
        // The first frame is this method itself; every frame is written as one line of
        // class.method (file:line).
        StackTraceElement[] rl = new Throwable().getStackTrace();
        StringBuffer strbuff = new StringBuffer();
        if (rl != null) {
            for (int i = 0; i < rl.length; i++) {
                String item = rl[i].getClassName() + "." + rl[i].getMethodName() + "" + " (" + rl[i].getFileName() + ":"
                        + rl[i].getLineNumber() + ")";
                strbuff.append(item + "\n");
            }
        }
        traceInfo = strbuff.toString();
        logger.warn(traceInfo);
    }

    /**
     * run with file lock
     *
     * @param runnable
     * @param lockFileName
     */
    public static void runWithFileLock(Runnable runnable, String lockFileName) {
        RandomAccessFile randomAccessFile = null;
        boolean started = false;
        FileLock fileLock = null;
        FileChannel channel = null;
        try {
            File file = new File(lockDir, lockFileName);
            // The file is created on first use and opened read-write, which FileChannel.lock
            // requires for an exclusive lock.
            randomAccessFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
            long l = System.currentTimeMillis();
            channel = randomAccessFile.getChannel();
            // Blocks until no other process holds the lock, serializing callers that pass the same
            // name across the app's processes. If this process already holds an overlapping lock,
            // lock() throws OverlappingFileLockException and the runnable then runs unlocked.
            fileLock = channel.lock();
            logger.debug("[" + getProcessName(HostContext.application) + "]obtain file lock spent time:" + (System.currentTimeMillis() - l));
            // Set before run so that an exception from the runnable itself is only logged, not
            // followed by a second run.
            started = true;
            runnable.run();
        } catch (Throwable e) {
            logger.warnWithThrowable("create file lock error", e);
            if (!started) {
                // When the lock cannot be taken, the runnable still runs once, without
                // serialization.
                runnable.run();
            }
        } finally {
            // The lock and channel are released when the lock was obtained; the file is closed
            // in every case.
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                }
                try {
                    channel.close();
                } catch (IOException e) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * cannot load class from host bundle.it is necessary to load class from plugin case to ClassNotFoundException
     *
     * @param className
     * @return
     * @throws ClassNotFoundException
     */
    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        return findClassInBundles(className, null);
    }

    /**
     * find the class name in all plugin bundles
     *
     * @param className
     * @param excludedBundle
     * @return
     * @throws ClassNotFoundException
     */
    public static Class<?> findClassInBundles(String className, PluginBundle excludedBundle) throws ClassNotFoundException {
        // Bundles are tried in the map's iteration order, skipping the excluded bundle and those
        // not yet loaded. The first non-null result wins, and errors from a single bundle are
        // swallowed so the search continues.
        Map<String, PluginBundle> bundles = BundleManager.getInstance(HostContext.application).getBundles();
        Class<?> classInBundle = null;
        if (bundles != null && bundles.size() != 0) {
            Iterator<PluginBundle> iterator = bundles.values().iterator();
            while (iterator.hasNext()) {
                PluginBundle bundle = iterator.next();
                try {
                    if (excludedBundle != null && excludedBundle.equals(bundle)) {
                        continue;
                    }
                    if (bundle.getLoaded()) {
                        BundleClassLoader bundleClassLoader = (BundleClassLoader) bundle.getClassLoader();
                        classInBundle = bundleClassLoader.loadClassFromDex(className);
                        if (classInBundle != null) {
                            break;
                        }
                    }
                } catch (Throwable t) {}
            }

            if (classInBundle == null) {
                // Bundles exist but none has the class. With no bundles at all, null is returned
                // after a fatal report instead, so callers must handle both outcomes.
                throw new ClassNotFoundException(className);
            }
            return classInBundle;
        } else {
        	String msg = "There is nothing bundle, it is impossible";
        	logger.error(msg);
            Monitor.reportFatal(msg);
            return null;
        }
    }


    /**
     * get host app versionCode
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            // Stays 0 when this package's info cannot be found.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        	String msg = "obtain app version error";
            logger.errorWithThrowable(msg, e);
            Monitor.reportThrowable(msg, e);
        }
        return versionCode;
    }

    public static boolean hasPackagePrefix(String packageName) {
        if (packagePrefixes != null && packagePrefixes.length > 0) {
            for (int i = 0; i < packagePrefixes.length; i++) {
                // Plain startsWith, so a prefix "com.a" also matches "com.ab". A null packageName
                // throws only when prefixes are configured.
                if (packageName.startsWith(packagePrefixes[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Show a toast instead of {@link android.widget.Toast#makeText(Context, CharSequence, int)}
     * to avoid {@link java.lang.RuntimeException} caused by call the method from the sub thread
     *
     * @param message The shown message
     */
    public static void showToast(final String message) {
        // Posting to the main looper lets any thread call this; the toast appears once the main
        // thread reaches the message.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HostContext.application, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static boolean isTransparentActivity(ActivityInfo info) {
        boolean isTransparent = false;
        if (info != null && info.theme != 0) {
            Resources.Theme theme = HostContext.application.getResources().newTheme();
            // The activity's theme is applied to a fresh theme built from the host's resources,
            // and windowIsTranslucent is read from it; theme 0 means no theme is declared, and the
            // result is false.
            theme.applyStyle(info.theme, true);
            TypedArray typedArray = theme.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
            isTransparent = typedArray.getBoolean(0, false);
            // The TypedArray from obtainStyledAttributes must be recycled once read.
            typedArray.recycle();
            if (isTransparent) {
                logger.debug("This is a transparent activity, activity:" + info.name);
            }
        }
        return isTransparent;
    }

    public static final String getVersionName(Context context) {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        	String msg = "obtain app version error";
            logger.errorWithThrowable(msg, e);
            Monitor.reportThrowable(msg, e);
        }
        // "unknown" is returned but not cached, so a missing version name is looked up again on
        // the next call.
        return TextUtils.isEmpty(versionName) ? "unknown" : versionName;
    }

    public static void exitApplication() {

        // Exits nothing while the patch service reported by TinkerHelper is running.
        if (TinkerHelper.isPatchServiceRunning(HostContext.application)) {
            return;
        }
        logger.error("Have a plug-in or HotFixes, exit the application");
        try {
            ActivityManager am = (ActivityManager) HostContext.application.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
            if(procList != null){
                for(ActivityManager.RunningAppProcessInfo appProcess : procList){
                    // Only processes named "<package>:<suffix>" are killed here; the current
                    // process is killed last, after the top activity is finished. Errors while
                    // listing are swallowed so the own-process exit still happens.
                    if(appProcess.processName.startsWith(HostContext.application.getPackageName() + ":")){
                        Process.killProcess(appProcess.pid);
                    }
                }
            }
        }
        catch (Exception e){

        }
        Activity mainActivity = AppStatusMonitor.getTopActivity();
        if (mainActivity != null) {
            mainActivity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * 判断app是否处于前台
     *
     * @param context
     * @return
     */
    public static boolean isAppForeground(Context context) {

        AppStatusMonitor appStatusMonitor = InstallManager.getInstance().getAppStatusMonitor();
        if (null != appStatusMonitor) {
            return appStatusMonitor.isAppForeground();
        }
        // Without a status monitor the app is assumed to be in the foreground.
        return true;
    }

	public static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) { }
		}
	}

	/**
	 * Has no body; calling it forces class initialization, which runs the static field
	 * initializers above.
	 */
	public static void init() {
	}

	public static String getFileMd5(File file) {
		FileInputStream fis = null;
		try {

			fis = new FileInputStream(file);
			// Maps the whole file read-only, so a file over Integer.MAX_VALUE bytes makes map
			// throw; that and any other failure ends in "" being returned.
			MappedByteBuffer byteBuffer = fis.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			// The digest is read as a positive BigInteger, and %032x pads leading zeros so the
			// result is always 32 hex digits.
			return String.format("%032x", new BigInteger(1, md5.digest())).toLowerCase();

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (fis!=null){
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return "";
	}
}
