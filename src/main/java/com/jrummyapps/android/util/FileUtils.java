package com.jrummyapps.android.util;

import android.os.StatFs;

import com.jrummyapps.android.files.FileOperations;
import com.jrummyapps.android.storage.ExternalStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.Locale;

public class FileUtils {

  public static String getMd5(File file) {
    return digest(file, "MD5");
  }

  public static String getSha1(File file) {
    return digest(file, "SHA-1");
  }

  /** @return the lowercase hex digest of the file's bytes, or {@code null} if it can't be read. */
  private static String digest(File file, String algorithm) {
    InputStream in = null;
    try {
      MessageDigest digest = MessageDigest.getInstance(algorithm);
      in = new FileInputStream(file);
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) != -1; ) {
        digest.update(buffer, 0, n);
      }
      StringBuilder hex = new StringBuilder();
      for (byte b : digest.digest()) {
        // Each byte becomes two lowercase hex digits, zero padded. For example, 0x0a gives "0a",
        // so an MD5 is 32 characters.
        hex.append(String.format(Locale.ENGLISH, "%02x", b));
      }
      return hex.toString();
    } catch (Exception e) {
      return null;
    } finally {
      IoUtils.closeQuietly(in);
    }
  }

  /** @return the text after the name's last dot, or "" when it has none. */
  public static String getFileExtension(File file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    // For example, "a.tar.gz" gives "gz" and ".hidden" gives "hidden".
    return dot == -1 ? "" : name.substring(dot + 1);
  }

  /** @return the name without its extension. */
  public static String getBaseName(File file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    // A name that starts with its only dot, such as ".hidden", gives an empty base name.
    return dot == -1 ? name : name.substring(0, dot);
  }

  public static boolean copyFile(File src, File dest) {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new FileInputStream(src);
      out = new FileOutputStream(dest);
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) != -1; ) {
        out.write(buffer, 0, n);
      }
      return true;
    } catch (IOException e) {
      // Returns false on any read or write error, and dest may then hold part of the data.
      return false;
    } finally {
      IoUtils.closeQuietly(in);
      IoUtils.closeQuietly(out);
    }
  }

  public static void writeString(File file, CharSequence text) throws IOException {
    Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
    try {
      writer.append(text);
    } finally {
      // The writer is closed even when append fails, and closing it also closes the file stream.
      writer.close();
    }
  }

  /** Deletes the directory with everything in it. */
  public static boolean deleteDirectory(File directory) {
    return FileOperations.deleteDirectoryContents(directory);
  }

  /** @return the bytes free for the app on the file system that holds the path. */
  public static long getFreeSpace(String path) {
    return ExternalStorage.getAvailableBytes(new StatFs(path));
  }

  /** @return the size in the largest unit that keeps it at 1 or more, e.g. "1.5 MB". */
  public static String formatBytes(long bytes) {
    if (bytes < 1024) {
      return bytes + " B";
    }
    // unit is the power of 1024 at or below the size. For example, 1536 bytes gives unit 1 and
    // "1.5 KB".
    int unit = (int) (Math.log(bytes) / Math.log(1024));
    return String.format(Locale.ENGLISH, "%.1f %cB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
  }
}
