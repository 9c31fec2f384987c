package com.jrummyapps.android.files;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.roottools.BinaryFinder;
import com.jrummyapps.android.util.IoUtils;
import com.jrummyapps.android.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UriFileResolver {

  public static File getFileFromUri(Uri uri) throws IOException {
    return getFileFromUri(uri, true);
  }

  public static File getFileFromUri(Uri uri, boolean cache) throws IOException {
    if (isFileUri(uri)) {
      return new File(uri.getPath());
    }

    if (cache) {
      String filePath = getPathFromUri(uri);
      if (filePath != null) {
        File file = new File(filePath);
        // Root availability is enough here, since root tools can reach a path the app cannot.
        if (file.exists() && (file.canRead() || file.canWrite() || BinaryFinder.isSuAvailable())) {
          return file;
        }
      }
    }

    // openFileDescriptor throws FileNotFoundException for a URI it cannot open; the null check
    // covers a provider that returns null.
    ParcelFileDescriptor pfd = AppContextHolder.getContext().getContentResolver().openFileDescriptor(uri, "r");
    if (pfd == null) {
      throw new IOException("Error opening file descriptor");
    }

    androidx.documentfile.provider.DocumentFile documentFile = androidx.documentfile.provider.DocumentFile.fromSingleUri(AppContextHolder.getContext(), uri);
    String displayName = buildCacheFileName(documentFile);
    File cacheDir = AppContextHolder.getContext().getExternalCacheDir();
    File cacheFile = new File(cacheDir, displayName);
    // Canonical paths are compared, so a name whose ".." parts would leave the cache directory is
    // rejected; with no external cache directory the file is relative and is checked against the
    // working directory.
    if (!isInsideDirectory(cacheDir != null ? cacheDir : new File(""), cacheFile)) {
      pfd.close();
      throw new IOException("Invalid file name: " + displayName);
    }

    // An existing cache file is returned as is, without copying again. A copy that fails is
    // deleted, so it is never taken for a whole one.
    boolean create = !cacheFile.exists();
    if (create) {
      // The parent may be a subfolder made from the authority and path parts of the name.
      if (!cacheFile.getParentFile().isDirectory() && !cacheFile.getParentFile().mkdirs()) {
        pfd.close();
        throw new IOException("Error creating parent directory");
      }
      if (!cacheFile.createNewFile()) {
        pfd.close();
        throw new IOException("Error creating file");
      }
      // All three are closed in the finally block whether or not the copy succeeds.
      ReadableByteChannel in = Channels.newChannel(new FileInputStream(pfd.getFileDescriptor()));
      WritableByteChannel out = Channels.newChannel(new FileOutputStream(cacheFile));
      try {
        copyChannel(in, out);
      } catch (IOException e) {
        cacheFile.delete();
        throw e;
      } finally {
        in.close();
        out.close();
        pfd.close();
      }
    } else {
      pfd.close();
    }
    return cacheFile;
  }

  private static boolean isInsideDirectory(File directory, File file) throws IOException {
    String directoryPath = directory.getCanonicalPath();
    // The trailing separator stops a sibling such as /cache2 from passing as inside /cache.
    if (!directoryPath.endsWith(File.separator)) {
      directoryPath += File.separator;
    }
    return file.getCanonicalPath().startsWith(directoryPath);
  }

  /**
   * Example: last segment "primary:Music/a/song.mp3" keeps the text after the last colon,
   * "Music/a/song.mp3", whose parent "Music/a" gives
   * "com.android.externalstorage.documents/Music/a/" followed by the display name; a segment with
   * no colon is used whole.
   */
  private static String buildCacheFileName(androidx.documentfile.provider.DocumentFile documentFile) {
    StringBuilder name = new StringBuilder();
    Uri uri = documentFile.getUri();
    if (uri != null) {
      String authority = uri.getAuthority();
      if (authority != null) {
        name.append(authority).append('/');
      }
      String path = uri.getLastPathSegment();
      if (path != null) {
        Matcher matcher = Pattern.compile("[^:]*$").matcher(path);
        if (matcher.find()) {
          String volumeRelativePath = matcher.group();
          if (!TextUtils.isEmpty(volumeRelativePath)) {
            if (volumeRelativePath.contains("/")) {
              String directoryPath = new File(volumeRelativePath).getParent();
              // A parent of "/" is skipped so no bare slash is added.
              if (directoryPath != null && !directoryPath.equals("/")) {
                name.append(directoryPath).append('/');
              }
            }
          }
        }
      }
    }
    return name.append(documentFile.getName()).toString();
  }

  private static void copyChannel(ReadableByteChannel source, WritableByteChannel dest) throws IOException {
    final int BUFFER_SIZE = 16384;
    ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
    while (source.read(buffer) != -1) {
      buffer.flip();
      dest.write(buffer);
      // compact keeps bytes that a partial write left behind, and the loop after end of stream
      // drains whatever is still in the buffer.
      buffer.compact();
    }
    buffer.flip();
    while (buffer.hasRemaining()) {
      dest.write(buffer);
    }
  }

  public static String getPathFromUri(Uri uri) {
    if (androidx.documentfile.provider.DocumentFile.isDocumentUri(AppContextHolder.getContext(), uri)) {
      if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
        // A document ID such as "primary:Download/a.txt" splits into volume and relative path;
        // "primary" maps to external storage, any other volume is matched by UUID, and an ID with
        // more colons gives more than two parts and no path.
        final String[] split = getDocumentId(uri).split(":");
        if (split.length == 2) {
          File dest;
          if (split[0].equals("primary")) {
            dest = Environment.getExternalStorageDirectory();
          } else {
            dest = getStorageVolumeFile(split[0]);
          }
          if (dest != null)
            return new File(dest, split[1]).getAbsolutePath();
        }
      } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
        final String id = getDocumentId(uri);
        try {
          final String[] split = id.split(":");
          // The part before the first colon must parse as a long; anything else is caught and the
          // method ends with null.
          final long identifier = Long.parseLong(split[0]);
          final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), identifier);
          return queryDataColumn(AppContextHolder.getContext().getContentResolver(), contentUri, null, null);
        } catch (NumberFormatException ignored) {
          // the ID wasn't a long
        }
      } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
        final String[] split = getDocumentId(uri).split(":");
        if (split.length >= 2) {
          Uri contentUri = null;
          String type = split[0];
          if (type.equals("image")) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          } else if (type.equals("video")) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
          } else if (type.equals("audio")) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          }
          // The part after the colon is matched as the row's _id in the chosen media table. Any
          // other type has no table here, and the path is left unresolved.
          String[] selectionArgs = new String[]{split[1]};
          if (contentUri != null) {
            return queryDataColumn(AppContextHolder.getContext().getContentResolver(), contentUri, "_id=?", selectionArgs);
          }
        }
      }
    } else if (isContentUri(uri)) {
      if ("com.google.android.apps.photos.content".equals(uri.getAuthority()))
        return uri.getLastPathSegment();
      String uriPath = uri.getPath();
      if (uriPath != null) {
        // Only the first matching prefix is rewritten: "/external/x" becomes the external storage
        // directory plus "/x", "/root/x" becomes "/x"; the result is used only if it exists, else
        // the _data column is queried.
        String[][] mappings = {
            {"/root", "/"},
            {"/external", Environment.getExternalStorageDirectory().getAbsolutePath()}
        };
        for (String[] mapping : mappings) {
          String sourcePrefix = mapping[0];
          String destPrefix = mapping[1];
          if (uriPath.startsWith(sourcePrefix)) {
            uriPath = new File(destPrefix, uriPath.substring(sourcePrefix.length())).getAbsolutePath();
            break;
          }
        }
        if (new File(uriPath).exists())
          return uriPath;
      }
      return queryDataColumn(AppContextHolder.getContext().getContentResolver(), uri, null, null);
    } else if (isFileUri(uri)) {
      return uri.getPath();
    }
    return null;
  }

  public static String getDocumentId(Uri uri) {
    // From KitKat the platform parses the ID; before that the path segments must be
    // "document/<id>" or "tree/<tree>/document/<id>".
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return DocumentsContract.getDocumentId(uri);
    } else {
      final List<String> paths = uri.getPathSegments();
      if (paths.size() >= 2 && "document".equals(paths.get(0))) {
        // document
        return paths.get(1);
      }
      if (paths.size() >= 4 && "tree".equals(paths.get(0)) && "document".equals(paths.get(2))) {
        // tree
        return paths.get(3);
      }
      throw new IllegalArgumentException("Invalid URI: " + uri);
    }
  }

  public static boolean isContentUri(Uri uri) {
    return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
  }

  public static boolean isFileUri(Uri uri) {
    return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
  }

  private static File getStorageVolumeFile(String uuid) {
    try {
      final StorageManager storageManager = (StorageManager) AppContextHolder.getContext().getSystemService(
          Context.STORAGE_SERVICE
      );
      // Both methods are hidden, so they are looked up by reflection; any failure is printed and
      // null is returned, leaving the path unresolved.
      final Method getVolumeList = StorageManager.class.getDeclaredMethod("getVolumeList");
      if (!getVolumeList.isAccessible()) {
        getVolumeList.setAccessible(true);
      }
      final Method getPathFile = StorageVolume.class.getDeclaredMethod("getPathFile");
      if (!getPathFile.isAccessible()) {
        getPathFile.setAccessible(true);
      }
      final StorageVolume[] volumes = (StorageVolume[]) getVolumeList.invoke(storageManager);
      for (StorageVolume volume : volumes) {
        if (TextUtils.equals(uuid, volume.getUuid())) {
          return (File) getPathFile.invoke(volume);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private static String queryDataColumn(ContentResolver contentResolver, Uri uri, String selection, String[] selectionArgs) {
    try {
      final String column = "_data";
      final String[] projection = {column};
      // Only the first row's _data value is read; no cursor, no row or a SecurityException gives
      // null.
      Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
      try {
        if (cursor != null && cursor.moveToFirst()) {
          int column_index = cursor.getColumnIndexOrThrow(column);
          return cursor.getString(column_index);
        }
      } finally {
        IoUtils.closeQuietly(cursor);
      }
    } catch (SecurityException e) {
      Logger.logError(e);
    }
    return null;
  }
}
