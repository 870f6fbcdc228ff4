/*
 * Reads whole streams into bytes or text and prepares files and directories on disk. readString
 * relies on readBytes, and createFile relies on ensureDirectory for the parent folder, while
 * closeQuietly releases the in-memory buffer. Errors are logged or printed and turned into empty
 * or false results rather than thrown.
 */
package com.fenvolin.wdutils;

import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {

  private static Logger logger = LoggerFactory.getLogger("wdutils");

  /**
   * Decodes with the platform default charset; a null or failing stream gives an empty string
   * because readBytes returns an empty array in those cases.
   */
  public static String readString(InputStream input) {
    byte[] dat = readBytes(input);
    if (dat != null) {
      String string = new String(dat);
      return string;
    }
    return null;
  }

  private static final String LINE_SEPARATOR = System.getProperty("line.separator");

  private static int BUFFER_SIZE = 8 * 1024; // 8k

  /**
   * Reads in 8 KB chunks until end of stream; the caller keeps ownership of input, which is not
   * closed here. A read error returns an empty array, so a failure looks the same as an empty
   * stream.
   */
  public static byte[] readBytes(InputStream input) {

    if (input == null) {
      return new byte[]{};
    }
    byte[] buf = null;
    ByteArrayOutputStream bos = null;
    try {
      bos = new ByteArrayOutputStream();
      int count = 0;
      buf = new byte[BUFFER_SIZE];
      while ((count = input.read(buf))!= -1) {
        bos.write(buf,0,count);
      }
      return bos.toByteArray();
    } catch (Exception e) {
      logger.logException("convert stream to string error", e);
    } finally {
      closeQuietly(bos);
    }

    return new byte[]{};
  }

  public static File toFile(String path) {
    if (TextUtils.isEmpty(path)) {
      return null;
    }
    return new File(path);
  }

  /**
   * An existing plain file at the path returns false; mkdirs also creates any missing ancestors.
   */
  public static boolean ensureDirectory(File dir) {
    if (dir != null) {
      if (dir.exists()) {
        return dir.isDirectory();
      } else {
        return dir.mkdirs();
      }
    }
    return false;
  }

  /**
   * Any existing file is deleted first, so its contents are lost and a fresh empty file is made. A
   * bare file name has no parent, so ensureDirectory gets null and the method returns false.
   */
  public static boolean createFile(File file) {
    if (file == null) {
      return false;
    }

    if (file.exists()) {
      if (!file.delete()) {
        return false;
      }
    }

    File parent = file.getParentFile();
    if (!ensureDirectory(parent)) {
      return false;
    }

    try {
      return file.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Catches Throwable, so even an Error from close is printed and not rethrown.
   */
  public static void closeQuietly(Closeable stream) {
    if (stream == null) {
      return;
    }
    try {
      stream.close();
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }
}
