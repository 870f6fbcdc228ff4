/*
 * Loads a native library by name through three routes in turn: the system loader, then a copy kept
 * in the app's files directory, then a fresh copy taken from an archive. loadLibrary drives the
 * flow. getBackupSoPath builds the one copy path that backupSoExists, loadBackupSo and
 * deleteBackupSo all use, and extractSo writes that same file name through openFileOutput.
 * Extraction takes the archive from the resolver or from the app's sourceDir, copies the entry for
 * one ABI, checks the copy's CRC-32 against the zip entry, and then loads it. The copy's file name
 * includes apkVersionCode, so each version code has its own file.
 */
package com.jalnelix.android.lib.nativeloader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 本地库加载类(加强版)
 *
 */
public class NativeLoader {
    
	/**
	 * Returns true as soon as any route loads the library. Throwable is caught so that an
	 * UnsatisfiedLinkError from System.loadLibrary moves on to the fallbacks instead of ending the
	 * call.
	 */
	public static boolean loadLibrary(Context context, String libName, int apkVersionCode, ApkPathResolver resolver) {
        boolean result = false;
        try {
            System.loadLibrary(libName);
            result = true;
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        if (!result) {
            // A copy left by an earlier extraction for this version code is tried first. If it
            // fails to load, it is deleted so that the extraction below writes a fresh one.
            if (backupSoExists(context, libName, apkVersionCode)) {
                result = loadBackupSo(context, libName, apkVersionCode);
                if (result) {
                    return result;
                } else {
                    // 删除
                    deleteBackupSo(context, libName, apkVersionCode);
                }
            }

            // Each branch puts the device ABI first, followed by the ABIs it falls back to. For
            // example, "arm64-v8a" gives arm64-v8a, armeabi-v7a, armeabi. An ABI that no branch
            // matches leaves the list empty, so the loop does not run and false is returned.
            String cpuType = getCpuAbi();
            Log.e("WDNativeHelper", "cpu type:" + cpuType);
            List<String> cpuFormat = new ArrayList<String>();
            if (cpuType.equalsIgnoreCase("mips")) {
                cpuFormat.clear();
                cpuFormat.add("mips");
            } else if (cpuType.equalsIgnoreCase("mips64")) {
                cpuFormat.clear();
                cpuFormat.add("mips64");
                cpuFormat.add("mips");
            } else if (cpuType.equalsIgnoreCase("armeabi")) {
                cpuFormat.clear();
                cpuFormat.add("armeabi");
                cpuFormat.add("armeabi-v7a");
                cpuFormat.add("arm64-v8a");
                cpuFormat.add("x86");
                cpuFormat.add("x86_64");
            } else if (cpuType.equalsIgnoreCase("armeabi-v7a")) {
                cpuFormat.clear();
                cpuFormat.add("armeabi-v7a");
                cpuFormat.add("armeabi");
            } else if (cpuType.equalsIgnoreCase("arm64-v8a")) {
                cpuFormat.clear();
                cpuFormat.add("arm64-v8a");
                cpuFormat.add("armeabi-v7a");
                cpuFormat.add("armeabi");
            } else if (cpuType.equalsIgnoreCase("x86")) {
                cpuFormat.clear();
                cpuFormat.add("x86");
                cpuFormat.add("armeabi-v7a");
                cpuFormat.add("armeabi");
            } else if (cpuType.equalsIgnoreCase("x86_64")) {
                cpuFormat.clear();
                cpuFormat.add("x86_64");
                cpuFormat.add("x86");
                cpuFormat.add("armeabi-v7a");
                cpuFormat.add("armeabi");
            }

            // Candidates are tried in list order. An exception for one ABI is logged and the next
            // ABI is tried, and the loop stops at the first successful load.
            for (int i = 0; i < cpuFormat.size(); i++) {
                String cpuType_sub = cpuFormat.get(i);
                try {
					result = extractSo(context, cpuType_sub, libName, apkVersionCode, resolver);
				} catch (Exception e) {
					e.printStackTrace();
				}
                if (result) {
                    Log.e("WDNativeHelper", String.format("load %s so", cpuType_sub));
                    break;
                }
            }
        }
        return result;
    }

	/**
     * 获取当前设备的Abi
     */
    private static String getCpuAbi() {
        // On API 21 and later the first entry of SUPPORTED_ABIS, the device's preferred ABI, is
        // used, with CPU_ABI as the fallback. An empty value or "Unknown" becomes "armeabi" and
        // the result is lower-cased, so loadLibrary always compares a non-empty lower-case string.
        String cpuAbi = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.SUPPORTED_ABIS.length > 0) {
                cpuAbi = Build.SUPPORTED_ABIS[0];
            } else {
                cpuAbi = Build.CPU_ABI;
            }
        } else {
            cpuAbi = Build.CPU_ABI;
        }

        if (TextUtils.isEmpty(cpuAbi) || cpuAbi.equalsIgnoreCase("Unknown")) {
            cpuAbi = "armeabi";
        }

        cpuAbi = cpuAbi.toLowerCase();
        return cpuAbi;
    }

    private static String getBackupSoPath(Context context, String libName, int apkVersionCode) {
        if (context == null) {
            return "";
        }
        // This fixed path is used only when getFilesDir returns null. For example, libName "foo"
        // and version 12 give <filesDir>/libfoobk12.so. A null context yields an empty path.
        String dataDir = "/data/data/" + context.getPackageName() + "/files";
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            dataDir = filesDir.getPath();
        }
        dataDir = dataDir + "/" + "lib" + libName + "bk" + apkVersionCode + ".so";
        return dataDir;
    }

    private static void deleteBackupSo(Context context, String libName, int apkVersionCode) {
        String backupSoPath = getBackupSoPath(context, libName, apkVersionCode);
        File localFile = new File(backupSoPath);
        if (localFile.exists()) {
            boolean deleteResult = localFile.delete();
            if (!deleteResult) {
                // If the file cannot be deleted now, it is marked for deletion when the VM exits.
                localFile.deleteOnExit();
            }
        }
    }

    private static boolean backupSoExists(Context context, String libName, int apkVersionCode) {
        String backupSoPath = getBackupSoPath(context, libName, apkVersionCode);
        File localFile = new File(backupSoPath);
        return localFile.exists();
    }

    /**
     * Wraps System.load so that a load failure comes back as false instead of being thrown.
     */
    private static boolean loadBackupSo(Context context, String libName, int apkVersionCode) {
        boolean result = false;
        try {
            if (backupSoExists(context, libName, apkVersionCode)) {
                System.load(getBackupSoPath(context, libName, apkVersionCode));
            }
            result = true;
        } catch (Throwable tr) {
            result = false;
            tr.printStackTrace();
        }
        return result;
    }

    @SuppressWarnings("resource")
	private static boolean extractSo(Context context, String cpuType, String libName, int apkVersionCode, ApkPathResolver resolver) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel channel = null;
        ZipFile zipFile = null;
        // This is the entry name inside the archive. For example, cpuType "x86" and libName "foo"
        // give "lib/x86/libfoo.so".
        String currentArchPath = "lib/" + cpuType + "/lib" + libName + ".so";
        if (context == null) {
            return false;
        }
        String apkPath = "";
        // The resolver's path takes priority. A null resolver or an empty answer falls back to the
        // installed APK's sourceDir.
        if (resolver != null) {
        	apkPath = resolver.apkPath(context, cpuType, libName);
        }
        if (TextUtils.isEmpty(apkPath)) {
        	ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
            	apkPath = applicationInfo.sourceDir;
            }
        }
        try {
            zipFile = new ZipFile(apkPath);
            ZipEntry soEntry = zipFile.getEntry(currentArchPath);
            // If the archive has no entry for this ABI, false is returned so the caller tries the
            // next ABI.
            if (soEntry == null) {
                return false;
            }
            boolean isExtractionSuccessful = false;
            int numAttempts = 0;
            // Extraction is tried at most three times. Each attempt resets the stream variables so
            // that its finally block closes only the streams opened by that attempt.
            while (numAttempts < 3 && !isExtractionSuccessful) {
                ++numAttempts;
                try {
                    inputStream = null;
                    outputStream = null;
                    channel = null;

                    // Any old copy is removed before writing, so a failed attempt never leaves an
                    // earlier file that could pass as the new one.
                    deleteBackupSo(context, libName, apkVersionCode);
                    inputStream = zipFile.getInputStream(soEntry);
                    String backupSoFile = "lib" + libName + "bk" + apkVersionCode + ".so";
                    // openFileOutput writes into the app's files directory. The name must match
                    // the format built in getBackupSoPath, or the load and delete helpers would
                    // not find the file.
                    outputStream = context.openFileOutput(backupSoFile, Context.MODE_PRIVATE);
                    
                    channel = outputStream.getChannel();
                    byte[] buffer = new byte[4096];
                    int bytesRead = 0;
                    int totalBytesWritten = 0;
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        channel.write(ByteBuffer.wrap(buffer, 0, bytesRead));
                        totalBytesWritten += bytesRead;
                    }

                    // The CRC-32 stored in the zip entry is compared with the checksum of the copy
                    // read back from disk, so a truncated or corrupted write fails the attempt.
                    isExtractionSuccessful = verifyCrc32(soEntry.getCrc(), context.openFileInput(backupSoFile));
                    Log.e("WDNativeHelper", "verifyCrc32 isExtractionSuccessful：" + isExtractionSuccessful + " numAttempts:" + numAttempts);
                    // if the unzipped file is broken or file size is zero, then
                    // delete the file
                    if (totalBytesWritten <= 0 || !isExtractionSuccessful) {
                        deleteBackupSo(context, libName, apkVersionCode);
                    } 
                } catch (IOException e) {
                    // An IOException still counts as an attempt. isExtractionSuccessful stays
                    // false, so the loop retries until three attempts are used.
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (channel != null) {
                        try {
                            channel.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            // After three failed attempts any partial copy is deleted and this ABI is reported as
            // failed.
            if (!isExtractionSuccessful) {
                deleteBackupSo(context, libName, apkVersionCode);
                return false;
            } 
            // try to load the so file N times if all are failed return false
            int loadNumAttempts = 0;
            boolean isLoadSuccessful = false;
            // The verified copy is loaded up to three times. The result of the last attempt is
            // returned.
            while (loadNumAttempts < 3 && !isLoadSuccessful) {
                ++loadNumAttempts;
                isLoadSuccessful = loadBackupSo(context, libName, apkVersionCode);
                Log.e("WDNativeHelper", "loadUnzipSo isLoadSuccessful：" + isLoadSuccessful + " loadNumAttempts:" + loadNumAttempts);
            } 
            return isLoadSuccessful;
        } catch (Throwable ex) {
            // Throwable also covers ZipFile failing to open an empty or unreadable path, which is
            // reported as false. The finally block closes the archive whether the method returned
            // early or not.
            ex.printStackTrace();
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The stream is read in 4096-byte chunks into a CRC32, and true is returned only when the
     * result equals the first argument, which is the expected checksum. A null stream, a read
     * error or a mismatch returns false. ZipEntry.getCrc returns -1 when the CRC is unknown, and
     * that value never matches, since a CRC32 value is never negative.
     */
    private static boolean verifyCrc32(long fileSize, InputStream file) {
        if (file == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(file);
            byte[] buf = new byte[4096];
            int nread = 0;
            CRC32 crc = new CRC32();
            // The loop reads until end of stream (-1). Short reads are handled by updating with
            // only nread bytes.
            while ((nread = file.read(buf)) != -1) {
                crc.update(buf, 0, nread);
            }
            if (fileSize == crc.getValue()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException exceptionOnClose) {
                    exceptionOnClose.printStackTrace();
                }
            }
        }
        return false;
    }
}
