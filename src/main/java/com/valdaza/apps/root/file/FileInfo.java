package com.valdaza.apps.root.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdaza.apps.root.RootFileUtils;
import com.valdaza.apps.root.shell.FileStat;
import com.valdaza.apps.util.common.FormatUtils;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * One file entry built from a line of ls-style listing output, with its type, name, owner, size,
 * time and symlink target.
 */
public class FileInfo implements Parcelable {

  public char type;
  public String path;
  public File file;
  public boolean directory;
  public String name;
  public String permissions;
  public String owner;
  public String group;
  public long lastModified;
  public long size;
  public boolean symlink;
  public String linkTarget;
  public int flags = 0;
  public boolean checked;

  public FileInfo() {
  }

  public FileInfo(String dir) {
    // Lists the path itself rather than its contents, so only the first output line is needed.
    FileListParser parser = new FileListParser().setPath(dir).listSelf();
    final FileStat listing = parser.exec();
    final boolean toolboxLs = parser.isToolboxLs();
    final String[] lines = listing.output.split("[\r\n]+");
    final String line = lines[0];
    try {
      parseLine(dir, line, toolboxLs, true);
    } catch (Exception e) {
      // Any parse failure becomes a RuntimeException, so callers never get a half-filled entry.
      throw new RuntimeException("Failed getting any file info for '" + dir + "'");
    }
  }

  public FileInfo(String baseDir, String lsLine, boolean includeSeconds, boolean isAbsolutePath) {

    parseLine(baseDir, lsLine, includeSeconds, isAbsolutePath);
  }

  /**
   * Reads month, day and year-or-time from fields 5 to 7 of a long listing; a time in place of the
   * year means the last six months: the current year, or last year for a date past now.
   */
  private static long parseDate(final String[] split) {
    final String month = split[5].toLowerCase();
    final String day = split[6];
    final String yearOrTime = split[7];
    int m = 12;
    int d = 31;
    int y = 1969;
    int hour = 0;
    int minute = 0;

    // If no month prefix matches, m ends at 12, which Calendar rolls into January of the next
    // year.
    for (m = 0; m < 12; m++) {
      if (month.startsWith(FormatUtils.MONTHS[m].toLowerCase())) {
        break;
      }
    }

    if (yearOrTime.contains(":")) {
      y = Calendar.getInstance().get(Calendar.YEAR);
      final String[] timeSplit = yearOrTime.split(":");
      try {
        hour = Integer.parseInt(timeSplit[0]);
        minute = Integer.parseInt(timeSplit[1]);
      } catch (NumberFormatException e) {
      } catch (IndexOutOfBoundsException e) {
      }
    } else {
      try {
        y = Integer.parseInt(yearOrTime);
      } catch (NumberFormatException e) {
      }
    }

    try {
      d = Integer.parseInt(day);
    } catch (NumberFormatException e) {
    }

    final Calendar c = Calendar.getInstance();
    // Seconds are always 0, since this format only gives hours and minutes.
    c.set(y, m, d, hour, minute, 0);
    if (yearOrTime.contains(":") && c.after(Calendar.getInstance())) c.add(Calendar.YEAR, -1);

    return c.getTime().getTime();
  }

  private void parseLine(String baseDir, String lsLine, boolean includeSeconds, boolean isAbsolutePath) {
    String[] split = lsLine.split("\\s+");

    // The first character of the permission field tells the file type, such as 'd' for a directory
    // or 'l' for a link.
    type = lsLine.charAt(0);
    switch (type) {
      case 'd':
        directory = true;
        break;

      case 'l':
        int arrow = lsLine.lastIndexOf(" -> ");
        if (arrow != -1) {
          symlink = true;
          linkTarget = lsLine.substring(arrow + 4);
          // A relative target is taken from the link's directory: baseDir, or its parent when
          // baseDir is the link's own path.
          if (!linkTarget.startsWith(File.separator)) {
            linkTarget = (isAbsolutePath ? new File(baseDir).getParent() : baseDir) + File.separator + linkTarget;
          }
          // The " -> target" part is cut off so the name parsed below is the link's own name.
          lsLine = lsLine.substring(0, arrow);
          final File linkedFile = new File(linkTarget);

            /*
             * If the symlink goes to a directory, that directory might require root permissions to read. If so, we
             * need to get the information on the target instead of the symlink itself.
             */

          // Does the linked resource look like a directory?
          if (linkedFile.isDirectory()) {
            directory = true;
          } else {
            // It doesn't look like a normal directory, but that could be
            // because it needs to be accessed via su.

            // Let's see if we can get at the parent.
            final File parent = linkedFile.getParentFile();
            // When the target's parent can't be read, the target is listed directly to learn
            // whether it is a directory.
            if (parent != null && !parent.canRead()) {
              // The parent can't be read directly, so list the target
              // itself to tell if it's a real directory.
              FileStat listing = new FileListParser().listSelf().setPath(linkTarget).exec();
              if (listing.isSuccess() && listing.output != null) {
                directory = listing.output.charAt(0) == 'd';
              }
            }
          }
        }
        break;
    }

    // Directories, links, sockets and five-field lines have no size column, which moves where the
    // name starts.
    final boolean hasSize = !(directory || symlink || type == 's' || split.length == 5);
    int nameIndex;
    if (includeSeconds) {
      nameIndex = hasSize ? 5 : 4;
    } else {
      nameIndex = 7;
    }
    try {
      // The name is everything after the last occurrence of the field before it, so names with
      // spaces stay whole.
      final int end = lsLine.lastIndexOf(split[nameIndex]);
      name = lsLine.substring(end + split[nameIndex].length() + 1);
    } catch (IndexOutOfBoundsException e) {
      throw new IllegalArgumentException("Bad output: " + lsLine);
    }

    if (isAbsolutePath) {
      path = baseDir;
    } else {
      if (baseDir.endsWith(File.separator)) {
        path = baseDir + name;
      } else {
        path = baseDir + File.separator + name;
      }
    }

    file = new File(path);

    permissions = split[0];
    // The file system's time is tried first; the listing's time is parsed only when that returns
    // 0.
    lastModified = file.lastModified();
    owner = split[includeSeconds ? 1 : 2];
    group = split[includeSeconds ? 2 : 3];

    size = 0;
    if (hasSize) {
      int sizeIndex = includeSeconds ? 3 : 4;
      try {
        size = Long.parseLong(split[sizeIndex]);
      } catch (NumberFormatException e) {
        size = new File(path).length();
      }
    }

    if (lastModified == 0) {
      if (includeSeconds) {
        try {
          // Lines without a size column (directories, links, sockets) have the date and time fields
          // one place earlier.
          final String date = split[hasSize ? 4 : 3];
          final String time = split[hasSize ? 5 : 4];
          final Date d = FileListParser.DATE_FORMAT.parse(date + " " + time);
          final GregorianCalendar c = new GregorianCalendar();
          c.setTime(d);
          lastModified = c.getTime().getTime();
        } catch (ParseException e) {
        }
      } else {
        if (split.length >= 9) {
          lastModified = parseDate(split);
        }
      }
    }
  }

  public final String getConvertedPermissions() throws com.valdaza.apps.root.errors.RootException {
    return RootFileUtils.convertPermissions(permissions);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel p, int i) {
    // The read order in FileInfoCreator must match this write order exactly.
    p.writeString(path);
    p.writeString(name);
    p.writeInt(directory ? 1 : 0);
    p.writeInt(symlink ? 1 : 0);
    p.writeString("" + type);
    p.writeString(permissions);
    p.writeString(owner);
    p.writeString(group);
    p.writeString(linkTarget);
    p.writeLong(lastModified);
    p.writeLong(size);
    p.writeInt(flags);
    p.writeInt(checked ? 1 : 0);
  }

  public static final Parcelable.Creator<FileInfo> CREATOR = new FileInfoCreator();
}
