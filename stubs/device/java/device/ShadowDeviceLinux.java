package device;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/**
 * Stand-in for a device's stat, for the runs under Robolectric
 * (robolectric.properties): Robolectric makes a file's mode up from what the JVM may do with it and
 * reports uid, gid and inode 0; with this, Os.stat and Os.lstat report the file's real mode, owner,
 * group, inode and times, as a device's do, and fail with ENOENT for a missing file.
 */
@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
public class ShadowDeviceLinux extends ShadowLinux {

  @Implementation
  @Override
  public StructStat stat(String path) throws ErrnoException {
    return stat(path, new LinkOption[0]);
  }

  @Implementation
  @Override
  protected StructStat lstat(String path) throws ErrnoException {
    return stat(path, LinkOption.NOFOLLOW_LINKS);
  }

  private static StructStat stat(String path, LinkOption... options) throws ErrnoException {
    Map<String, Object> a;
    try {
      a = Files.readAttributes(Paths.get(path), "unix:*", options);
    } catch (IOException e) {
      // Every failure gives ENOENT here; a real stat also reports EACCES, ENOTDIR and others.
      throw new ErrnoException("stat", OsConstants.ENOENT);
    }
    long size = (Long) a.get("size");
    return new StructStat((Long) a.get("dev"), (Long) a.get("ino"), (Integer) a.get("mode"),
        (Integer) a.get("nlink"), (Integer) a.get("uid"), (Integer) a.get("gid"), (Long) a.get("rdev"),
        size, seconds(a.get("lastAccessTime")), seconds(a.get("lastModifiedTime")),
        seconds(a.get("ctime")), 4096, (size + 511) / 512);
  }

  private static long seconds(Object time) {
    return ((FileTime) time).toMillis() / 1000;
  }
}
