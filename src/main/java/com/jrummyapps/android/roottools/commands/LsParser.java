/*
 * Holds the parsing steps shared by the format-specific `ls -l` parsers. A subclass supplies the
 * line regex and parseLine(), then feeds the captured groups through these helpers:
 * stripLinkTarget and resolveLinkTarget split "name -> target", joinPath builds the entry path,
 * parseDate turns any of three date layouts into epoch milliseconds, and parseSize,
 * parseLongOrDefault and isDirectory fill in the rest. The formats, patterns and current year are
 * static, so all parser instances share them.
 */
package com.jrummyapps.android.roottools.commands;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LsParser {

  /**
   * Locale.ENGLISH makes month abbreviations such as "Mar" parse whatever the device locale is.
   */
  static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM d HH:mm", Locale.ENGLISH);
  static final SimpleDateFormat yearDateFormat = new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH);
  static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

  static final Pattern shortDatePattern = Pattern.compile("([A-Z][a-z]{2})\\s+([0-9]{1,2})\\s+([0-9]{1,2}:[0-9]{1,2})");
  static final Pattern yearDatePattern = Pattern.compile("([A-Z][a-z]{2})\\s+([0-9]{1,2})\\s+([0-9]{4})");
  static final Pattern fullDatePattern = Pattern.compile("([0-9]{4}-[0-9]{2}-[0-9]{2})\\s+([0-9]{2}:[0-9]{2})");

  /**
   * This is read once when the class loads, so a process still running into a new year keeps the
   * old value.
   */
  static final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
  final Pattern pattern;
  final boolean fullPathNames;

  public LsParser(Pattern pattern, boolean fullPathNames) {
    this.pattern = pattern;
    this.fullPathNames = fullPathNames;
  }

  public abstract LsEntry parseLine(String path, String line) throws LsParseException;

  /**
   * With full path names, ls already printed the whole path, so the name is returned unchanged.
   * Otherwise "/system" plus "bin" gives "/system/bin", and "/" plus "system" gives "/system".
   */
  protected String joinPath(String path, String filename) {
    if (!fullPathNames) {
      if (path.endsWith(File.separator)) {
        path += filename;
      } else {
        path += File.separator + filename;
      }
    }
    return path;
  }

  protected long parseDate(String value) throws ParseException {
    long date;

    // Layouts are tried in a fixed order: "2016-03-04 12:30", then "Mar 4 12:30", then "Mar 4
    // 2015". Anything else throws ParseException.
    if (fullDatePattern.matcher(value).matches()) {
      date = fullDateFormat.parse(value).getTime();
    } else {
      Matcher m = shortDatePattern.matcher(value);
      if (m.matches()) {
        String month = m.group(1);
        String day = m.group(2);
        String time = m.group(3);
        Date parsed = shortDateFormat.parse(month + " " + day + " " + time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        calendar.set(Calendar.YEAR, currentYear);
        // ls prints this form only for dates in the last six months, so a date past now is from
        // last year (a December file listed in January).
        if (calendar.getTimeInMillis() > System.currentTimeMillis()) calendar.add(Calendar.YEAR, -1);
        date = calendar.getTime().getTime();
      } else {
        m = yearDatePattern.matcher(value);
        if (m.matches()) {
          String month = m.group(1);
          String day = m.group(2);
          String year = m.group(3);
          // This form has no time of day, so the result is local midnight of that date.
          date = yearDateFormat.parse(month + " " + day + " " + year).getTime();
        } else {
          throw new ParseException("Unknown date string: " + value, 0);
        }
      }
    }

    return date;
  }

  /**
   * Character devices, directories and sockets get size 0 whatever the column says. A null value,
   * or text that Long.parseLong rejects, also gives 0.
   */
  protected long parseSize(String value, char type) {
    long size = 0;
    if (value != null) {
      switch (type) {
        case 'c': // character special file
        case 'd': // directory
        case 's': // socket
          break;

        default:
          try {
            size = Long.parseLong(value);
          } catch (NumberFormatException e) {
            // ignore
          }
          break;
      }
    }
    return size;
  }

  /**
   * Only links are trimmed: "sh -> mksh" becomes "sh". lastIndexOf keeps an arrow inside the
   * link's own name as part of that name.
   */
  protected String stripLinkTarget(String name, char type) {
    if (type == 'l') {
      int idx = name.lastIndexOf(" -> ");
      if (idx != -1) {
        name = name.substring(0, idx);
      }
    }
    return name;
  }

  /**
   * A relative target is made absolute against the link's directory: the listed path, e.g.
   * "/system/bin" plus "toolbox" gives "/system/bin/toolbox", or with full path names, where the
   * path is the link itself, its parent; no ".." resolution is done.
   */
  protected String resolveLinkTarget(String path, String name, char type) {
    String linkTarget = null;
    if (type == 'l') {
      int idx = name.lastIndexOf(" -> ");
      if (idx != -1) {
        // 4 is the length of " -> ", so the target starts just after the arrow.
        linkTarget = name.substring(idx + 4);

        if (!linkTarget.startsWith("/")) {
          linkTarget = (fullPathNames ? new File(path).getParent() : path) + "/" + linkTarget;
        }
      }
    }
    return linkTarget;
  }

  /**
   * Directories are known from the mode; a link counts only if its resolved target is a directory
   * on this device's filesystem, checked as seen by this process.
   */
  protected boolean isDirectory(String linkTarget, char type) {
    boolean directory = false;
    switch (type) {
      case 'd':
        directory = true;
        break;

      case 'l':
        if (linkTarget != null) {
          File file = new File(linkTarget);
          directory = !file.isFile() && file.isDirectory();
        }
        break;
    }
    return directory;
  }

  /**
   * Null or unparsable text gives defVal; callers pass -1 to mean "not shown".
   */
  protected long parseLongOrDefault(String value, long defVal) {
    if (value != null) {
      try {
        defVal = Long.parseLong(value);
      } catch (NumberFormatException e) {
        // ignore
      }
    }
    return defVal;
  }

  public static class LsParseException extends Exception {

    public LsParseException(String message) {
      super(message);
    }

    public LsParseException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
