/*
 * Reads and writes the JSON plugin configuration and the files behind plugin bundles.
 * loadStaticConfig and loadInstalledPlugins both read a document whose "bundle" array holds one
 * PluginInfo per entry, keyed by package name. Static entries also get a native-library path: the
 * app's lib directory if the file is there, or else the bundle's apk path, filled from the host
 * class loader's resources. Native-library lookups share one cached ABI name, read once from the
 * bundled plugins.cfg asset, which forms the "lib/<abi>/<name>" entry paths in both plugin zips
 * and class loader resources. The other helpers copy, save, read and delete files, and most of
 * them report failures through Monitor and the logger rather than throwing.
 */
package com.qualator.framework.bundle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.qualator.framework.install.HostContext;
import com.qualator.framework.monitor.IMonitor;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.runtime.AppUtils;
import com.qualator.framework.runtime.Logger;
import com.qualator.framework.tinker.TinkerHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BundleFileUtils {

    private static final Logger log = Logger.getDefault();

    /**
     * Returns an empty map when the content is empty, and if parsing fails part-way it returns the
     * entries accepted before the failure. Entries that fail to parse, are incomplete or lack a
     * "fileName" are logged and skipped, and a later entry with the same packageName replaces an
     * earlier one.
     */
    public static Map<String, PluginInfo> loadStaticConfig(Context context, InputStream is) {
        Map<String, PluginInfo> plugins = new HashMap<>();
        try {
            String content = readStreamToString(is);
            if (TextUtils.isEmpty(content)) {
                log.error("Configuration information is empty");
            } else {
                JSONObject config = new JSONObject(content);
                JSONArray array = config.getJSONArray("bundle");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    PluginInfo pluginInfo = PluginInfo.fromJson(jsonObject);
                    if (pluginInfo == null || pluginInfo.isIncomplete()) {
                        log.error("Configuration is invalid，plugin:" + (pluginInfo == null ? "parser error" : pluginInfo.toString()));
                    } else {
                        String soFileName = jsonObject.optString("fileName");
                        if (TextUtils.isEmpty(soFileName)) {
                            log.error("Static bundle must specify a file name");
                        } else {
                            // The file name becomes both soLibName and the input for filePath. For
                            // fileName "libfoo.so" the path is <dataDir>/lib/libfoo.so when that
                            // file exists. The empty check just above means resolveBundleSoPath's
                            // own empty check cannot throw here.
                            pluginInfo.soLibName = soFileName;
                            // 解析出来 pluginInfo.soLibName 后，交给下面方法处理
                            pluginInfo.filePath = resolveBundleSoPath(context, pluginInfo, jsonObject.optString("fileName"));
                            plugins.put(pluginInfo.packageName, pluginInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The failure is reported to Monitor twice, as an exception and as a throwable, then
            // logged; the method still returns whatever was collected.
            Monitor.reportException("read static config file error", e);
            Monitor.reportThrowable("read static config file error", e);
            log.errorWithThrowable("read plugins error", e);
        }

        return plugins;
    }


    /**
     * Returns null only when the file is missing, and an empty map when it holds no content.
     * Unlike the static loader it keeps incomplete entries, and it drops a null result from
     * PluginInfo.fromJson without logging.
     */
    public static Map<String, PluginInfo> loadInstalledPlugins(Context context, final File configFile) {
        if (configFile == null || !configFile.exists()) {
            return null;
        }

        Map<String, PluginInfo> plugins = new HashMap<>();
        try {
            // readStreamToString closes this FileInputStream itself.
            String content = readStreamToString(new FileInputStream(configFile));
            if (!TextUtils.isEmpty(content)) {
                JSONObject config = new JSONObject(content);
                JSONArray array = config.getJSONArray("bundle");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    PluginInfo pluginInfo = PluginInfo.fromJson(jsonObject);
                    if (pluginInfo != null) {
                        // Bundles marked RESTORE or WILL_UNINSTALL are left out of the result, so
                        // callers see only plugins in any other status.
                        if (pluginInfo.status == PluginInfo.Status.RESTORE) {
                            log.debug("The bundle should restore, bundle: " + pluginInfo.toString());
                        } else if (pluginInfo.status == PluginInfo.Status.WILL_UNINSTALL) {
                            // do nothing
                            // 已经标记为卸载状态的Bundle
                        } else {
                            plugins.put(pluginInfo.packageName, pluginInfo);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Monitor.reportException("read installed plugins file error", e);
            Monitor.reportThrowable("read installed plugins file error", e);
            log.errorWithThrowable("read installed plugins error", e);
        }
        return plugins;
    }


    /**
     * Writes only from the main process or the Tinker patch process; any other process logs and
     * returns. Empty or null content is also ignored, so an existing file is never truncated to
     * nothing by this path.
     */
    public static void writeIfMainProcess(File file, String content) {
        if (!AppUtils.isMainProcess(HostContext.application) &&
                !TinkerHelper.isTinkerPatchProcess(HostContext.application)) {
            log.debug("Not in the main process, we ignore the update, process:" + AppUtils.getProcessName(HostContext.application));
            return;
        }

        if (TextUtils.isEmpty(content)) {
            return;
        }

        writeStringToFile(file, content);
    }


    /**
     * Truncates and replaces the file. Errors are reported and logged but never thrown, and the
     * stream is closed here because writeUtf8 only flushes.
     */
    public static void writeStringToFile(File file, String content) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            writeUtf8(fileOutputStream, content);
        } catch (Exception e) {
            Monitor.reportException("Failed to write file[" + file.getAbsolutePath()+"]", e);
            Monitor.reportThrowable("Failed to write file[" + file.getAbsolutePath()+"]", e);
            log.errorWithThrowable("Failed to write file[" + file.getAbsolutePath()+"]", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Empties a directory recursively and, when deleteSelf is true, removes it too, returning
     * node.delete()'s result in that case. Otherwise it returns true unless an exception occurs. A
     * null, missing or non-directory node is left alone and yields true.
     */
    public static boolean deleteDirectory(File node, boolean deleteSelf) {
        return deleteDirectoryContents(node, deleteSelf, false);
    }

    /**
     * When keepBundleApk is true, files named bundle.apk directly inside node survive and node
     * itself is kept. Subdirectories still go through deleteDirectory, which clears them
     * completely.
     */
    private static boolean deleteDirectoryContents(File node, boolean deleteSelf, boolean keepBundleApk) {
        try {
            if (node != null && node.exists() && node.isDirectory()) {
                File[] child = node.listFiles();
                for (int i = 0; i < child.length; i++) {
                    if (child[i].isDirectory()) {
                        deleteDirectory(child[i], true);
                    } else {
                        // 需要保留时跳过bundle.apk，其余文件删除
                        if (keepBundleApk && child[i].getName().equals("bundle.apk")) {
                            continue;
                        }
                        child[i].delete();
                    }
                }

                // node.delete() only succeeds on an empty directory, so it runs after the loop.
                // Keeping bundle.apk leaves the directory non-empty, hence the extra condition.
                if (deleteSelf && !keepBundleApk) {
                    return node.delete();
                }
            }
        } catch (Exception e) {
            Monitor.reportException("delete directory error", e);
            log.errorWithThrowable("delete directory error", e);
            return false;
        }
        return true;
    }

    /**
     * Adds a trailing separator so a bare file name can be appended: dataDir /data/data/<pkg>
     * gives /data/data/<pkg>/lib/.
     */
    public static String getLibDir(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.dataDir + File.separator + "lib" + File.separator;
    }


    /**
     * Returns <lib dir>/soLibName when that file exists. Otherwise it returns the bundle's apk
     * path from BundleManager, first copying the library there from the class loader's lib/<abi>/
     * resources if nothing is at that path yet. If the copy throws, the partly written file is
     * removed and the lib-directory path is returned instead.
     */
    private static String resolveBundleSoPath(Context context, PluginInfo pluginInfo, String soLibName) {
        if (TextUtils.isEmpty(soLibName)) {
            throw new RuntimeException("Static bundle must config file name");
        }

        String soPath = getLibDir(context)+soLibName;
        File so = new File(soPath);
        if (!so.exists()) {
            String apkPath = BundleManager.getApkPath(pluginInfo);
            File apkFile = new File(apkPath);
            try {
                // 宿主 apk 中寻找
                if (!apkFile.exists()) {
                    // copyLibFromClassLoader returns quietly when the resource is absent, so the
                    // warning below is sent after any attempt that did not throw.
                    copyLibFromClassLoader(context.getClassLoader(), soLibName, apkPath);
                    // 严重问题要进行报警
                    Monitor.reportPluginWarning("The installation process does not copy the so package", pluginInfo);
                }
                soPath = apkPath;
            } catch (IOException e) {
                if (apkFile.exists()) {
                    // 删除文件，避免不完全copy的影响
                    if (!apkFile.delete()) {
                        apkFile.delete();
                    }
                }
                Monitor.reportException("copy from lib error", e);
                Monitor.reportThrowable("copy from lib error", e);
                log.errorWithThrowable("copy from lib error", e);
            }
        }
        return soPath;
    }


    /**
     * Trims every line, drops blank ones and joins the rest with no separator, so "  {" + newline
     * + newline + "  \"a\": 1" + newline + "}" becomes {"a": 1}. Decodes with the platform default
     * charset. Closes both the reader and the given stream; on an IOException it logs, reports and
     * returns the text read so far.
     */
    public static String readStreamToString(InputStream in) {
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        try {
            br = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = br.readLine()) != null) {
                if (line.trim().length() > 0) {
                    sb.append(line.trim());
                }
            }
        } catch (IOException e) {
            log.errorWithThrowable("read file error", e);
            Monitor.reportThrowable("read file error", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * 插件中若存在so文件，则需要解压出来才能去load
     */
    public static void extractSoFiles(PluginInfo pluginInfo, File targetDir) {
        // Each comma-separated name in soFiles is looked up as lib/<abi>/<name> inside the plugin
        // file at filePath and written to targetDir under the same name. For example
        // "liba.so,libb.so" with ABI armeabi reads lib/armeabi/liba.so and lib/armeabi/libb.so.
        if (TextUtils.isEmpty(pluginInfo.soFiles)) {
            return;
        }
        // Names are not trimmed, so the list must have no spaces around the commas to match zip
        // entries.
        String[] soFiles = pluginInfo.soFiles.split(",");
        ZipFile zipFile = null;
        ZipEntry zipEntry;
        String soFileEntryName;
        InputStream in = null;
        File soFile;
        try {
            zipFile = new ZipFile(new File(pluginInfo.filePath));
            for (String soFileName : soFiles) {
                soFile = new File(targetDir, soFileName);
                soFileEntryName = LIB_PATH + File.separator + getPlatformAbi() + File.separator + soFileName;
                zipEntry = zipFile.getEntry(soFileEntryName);
                // A missing entry is logged and skipped; the remaining names are still processed.
                if (zipEntry == null) {
                    log.error("Can't load so file, please check");
                    continue;
                }
                // Extraction is skipped when a file of the same length already exists.
                // ZipEntry.getSize() is -1 when the size is unknown, which never equals a file
                // length, so such entries are extracted on every call.
                if (!soFile.exists() || zipEntry.getSize() != soFile.length()) {
                    in = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    // copyStreamToFile closes in, so each entry's stream is released before the
                    // next one is opened.
                    copyStreamToFile(in, soFile);
                    log.debug("save so file[" + soFileName + "] to [" + targetDir + "]");
                }
            }
        } catch (Exception e) {
            // Any exception, including one from copying, ends the loop, so names after the failing
            // one are not extracted on this call.
            Monitor.reportException("depress so file error", e);
            Monitor.reportThrowable("depress so file error", e);
            log.errorWithThrowable("depress so file error", e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                }
            }
        }
    }

    // 判断当前平台支持的Abi，以便选择加载正确的so
    private static final String LIB_PATH = "lib";
    /**
     * Cached ABI directory name, set on the first getPlatformAbi call and reused for the rest of
     * the process; only that synchronized method reads or writes it.
     */
    private static String platformAbi;


    /**
     * 适用于把lib文件直接打到宿主内的情况
     */
    public static void copyLibFromClassLoader(ClassLoader cl, String soLibName, String destDirName) throws IOException {
        // Looks up lib/<abi>/soLibName as a class loader resource. destDirName is used as the
        // destination file's own path, and its parent directories are created as needed. An absent
        // resource returns without writing anything, while copy failures are thrown to the caller.
        String soName = "lib" + File.separator + getPlatformAbi() + File.separator + soLibName;
        InputStream soStream = cl.getResourceAsStream(soName);
        if (soStream == null) {
            return;
        }
        copyStreamToFile(soStream, new File(destDirName));
    }

    /**
     * Synchronized so that a first call completes and caches its value before any other caller
     * reads it. Takes the first element of the "platform" array in assets/bundle/plugins.cfg. A
     * missing asset, bad JSON or an empty array falls back to "armeabi", and that fallback is
     * cached too, so the asset is not read again.
     */
    private static synchronized String getPlatformAbi() {
        if (!TextUtils.isEmpty(platformAbi)) {
            return platformAbi;
        }
        InputStream in = null;
        try {
            in = HostContext.application.getAssets().open("bundle/plugins.cfg");
            String configContent = readStreamToString(in);
            JSONObject config = new JSONObject(configContent);
            JSONArray platforms = config.optJSONArray("platform");
            if (platforms != null && platforms.length() > 0) {
                platformAbi = platforms.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        platformAbi = TextUtils.isEmpty(platformAbi) ? "armeabi" : platformAbi;
        return platformAbi;
    }

    /**
     * Creates missing parent directories, truncates dest and copies in 1 KB chunks. The input
     * stream is closed in the finally block, so callers hand over ownership of in. IOExceptions
     * are rethrown after the streams are closed.
     */
    private static void copyStreamToFile(InputStream in, File dest) throws IOException {
        FileOutputStream fos = null;
        FileChannel sourceChannel = null;
        try {
            final File parentFile = dest.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }

            fos = new FileOutputStream(dest);
            sourceChannel = fos.getChannel();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                sourceChannel.write(ByteBuffer.wrap(buf, 0, len));
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (sourceChannel != null) {
                sourceChannel.close();
            }
            if (fos != null) {
                fos.close();
            }
            if (in != null) {
                AppUtils.closeQuietly(in);
            }
        }
    }

    public static void writeUtf8(OutputStream out, String content) throws IOException {
        writeEncodedString(out, content, "UTF-8");
    }

    /**
     * An empty or null charset name means UTF-8, and an unknown one throws
     * UnsupportedEncodingException. The writer is flushed but neither it nor out is closed, so the
     * caller must close the stream.
     */
    public static void writeEncodedString(OutputStream out, String content, String charsetName) throws IOException {
        if (TextUtils.isEmpty(charsetName)) {
            charsetName = "UTF-8";
        }
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(out,charsetName);
        outputStreamWriter.write(content);
        outputStreamWriter.flush();
    }


    /**
     * 单个文件复制
     *
     * @param srcFile  源文件
     * @param destFile 目标文件
     * @return true 为复制成功 false失败
     */
    public static boolean copyFile(File srcFile, File destFile) {
        // Overwrites destFile, copying through 5 KB buffered chunks. Any failure is reported and
        // returns false, and destFile may then hold a partial copy.
        FileInputStream fin = null;
        FileOutputStream fout = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        int bufLength = 5 * 1024;
        int length = -1;
        try {
            fin = new FileInputStream(srcFile);
            bis = new BufferedInputStream(fin);
            fout = new FileOutputStream(destFile);
            bos = new BufferedOutputStream(fout);
            byte[] buf = new byte[bufLength];
            while ((length = bis.read(buf)) != -1) {
                bos.write(buf, 0, length);
            }
            bos.flush();

        } catch (Exception e) {
            Monitor.reportException("copy file error", e);
            Monitor.reportThrowable("copy file error", e);
            log.errorWithThrowable("copy file error", e);
            return false;
        } finally {
            // The buffered wrappers are closed before the raw streams they wrap; closing bos also
            // flushes it.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                }
            }
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                }
            }
        }

        return true;
    }


    /**
     * Null or empty arrays write nothing, so an existing file keeps its contents. Failures are
     * only logged.
     */
    public static void saveBytes(File file, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        try {
            InputStream is = new ByteArrayInputStream(bytes);
            copyStreamToFile(is, file);
        } catch (Exception e) {
            log.errorWithThrowable("save component info error", e);
        }
    }


    /**
     * Returns null for a null or missing file and for any read failure; otherwise it returns the
     * whole contents.
     */
    public static byte[] readFileBytes(File file) {
        if (file == null || !file.exists()) {
            return null;
        }

        FileInputStream fInputStream = null;
        try {
            fInputStream = new FileInputStream(file);
            return readAllBytes(fInputStream);
        } catch (Exception e) {
            log.errorWithThrowable("load component info error", e);
            Monitor.reportThrowable("load component info error", e);
        } finally {
            if (fInputStream != null) {
                try {
                    fInputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }

    /**
     * Reads to the end of the stream in 2 KB chunks. The caller keeps ownership of the stream and
     * closes it. Returns null for a null stream or a read error.
     */
    private static byte[] readAllBytes(InputStream stream) {
        if (stream == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int length;
            while ((length = stream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }

            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            log.errorWithThrowable("convert stream to string error", e);
            Monitor.reportThrowable("convert stream to string error", e);
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }


    /**
     * 可用空间低于阈值时上报，并清理已安装的废弃Bundle目录和旧版本目录
     */
    public static void clearStaleBundles(Map<String, PluginBundle> bundleMap) {
        // bundleMap holds the packages to keep, keyed by package name. A null or empty map returns
        // at once, so nothing is reported or deleted.
        if (bundleMap == null || bundleMap.size() == 0) {
            return;
        }

        // 50 MiB, or 52,428,800 bytes, is the threshold for both free disk space and free memory.
        // Falling below it is only reported and does not change the cleanup below.
        long minSpace = 50 * 1024 * 1024;

        // 磁盘空间不足
        long availableSpace = AppUtils.getDataAvailableSpace();
        // Integer division rounds down, so 52,428,799 free bytes are logged as 49M.
        log.verbose("free disk space:" + availableSpace / 1024 / 1024 + "M");
        if (availableSpace < minSpace) {
            Monitor.reportSpace(IMonitor.SpaceType.DISK, availableSpace);
        }

        // 内存不足
        long availableMemory = AppUtils.getAvailableMemory();
        log.verbose("free memory space:" + availableMemory / 1024 / 1024 + "M");
        if (availableMemory < minSpace) {
            Monitor.reportSpace(IMonitor.SpaceType.MEMORY, availableMemory);
        }

        try {
            // Directories under the plugins directory are treated as package names, and their
            // subdirectories as version names.
            File pluginDir = new File(BundleManager.getPluginsDir(HostContext.application));
            if (!pluginDir.exists()) {
                return;
            }
            File[] pluginChilds = pluginDir.listFiles();
            if (pluginChilds == null || pluginChilds.length == 0) {
                return;
            }

            Set<String> keys = bundleMap.keySet();
            for (File host : pluginChilds) {
                String pkg = host.getName();
                // Plain files and the host app's own package directory are never removed.
                if (host.isFile() || pkg.equals(HostContext.application.getPackageName())) {
                    continue;
                }

                // 删除无用的包
                if (!keys.contains(pkg)) {
                    // A package missing from bundleMap loses its whole directory. host.listFiles()
                    // then returns null, so the version loop below does nothing for it.
                    deleteDirectory(host, true);
                    log.warn("Clear the bundle installation directory when bundle removed, plugin:" + pkg);
                }

                // 删除废弃的版本
                File[] versionChilds = host.listFiles();
                if (versionChilds != null && versionChilds.length > 0) {
                    for (File versionChild : versionChilds) {
                        // Only versions of a bundle with a pluginInfo are pruned. Each
                        // subdirectory whose name differs from AppUtils.padVersion(versionName) is
                        // deleted, which keeps the current version's directory and any plain
                        // files.
                        PluginBundle bundle = bundleMap.get(pkg);
                        if (bundle != null && bundle.pluginInfo != null) {
                            if (!AppUtils.padVersion(bundle.pluginInfo.versionName).equals(versionChild.getName())) {
                                if (versionChild.isDirectory()) {
                                    deleteDirectory(versionChild, true);
                                    log.warn("Clear the bundle installation directory when bundle upgrade, plugin:" + pkg
                                            + ",version:" + versionChild.getName() + "-" + bundle.pluginInfo.versionName);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged, and they end the scan.
            log.errorWithThrowable("clear bundle cache error", e);
        }
    }
}
