/*
 * Parses one line of ToyBox `ls -l` output into an LsEntry. It works like ToolBoxParser, but its
 * regex also captures a link count after the mode, which shifts every later group number by one.
 * Captured text runs through the shared LsParser helpers, and any failure is rethrown as
 * LsParseException with the line included.
 */
package com.jrummyapps.android.roottools.commands;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToyBoxParser extends LsParser {

  /**
   * The optional link-count group sits between mode and user. With it, user is group 4, the date
   * group 8 and the name group 9.
   */
  private static final Pattern listingPattern = Pattern.compile(
      "^"
          + "\\s*(\\d+)?\\s?"               // inode
          + "([rwxSTstdcb\\-lp?]{10})\\s+"  // file mode
          + "(\\d+)?\\s?"                   // link count
          + "(\\S+)\\s+"                    // user
          + "(\\S+)\\s+"                    // group
          + "([0-9,]+)?\\s+"                // size
          + "(\\d+)?\\s?"                   // device id
          + "([0-9\\-]{10}\\s+[0-9:]{5}|[A-Z][a-z]{2}\\s+[0-9]{1,2}\\s+[0-9:]{4,5})\\s" // date
          + "(.*)"                          // filename
  );

  public ToyBoxParser(boolean fullPathNames) {
    super(listingPattern, fullPathNames);
  }

  @Override
  public LsEntry parseLine(String path, String line) throws LsParseException {
    try {
      final Matcher matcher = this.pattern.matcher(line);
      if (!matcher.matches()) {
        throw new LsParseException("The line does not match the regex");
      }

      final String inode = matcher.group(1);
      final String permissions = matcher.group(2);
      final String linkCount = matcher.group(3);
      final String owner = matcher.group(4);
      final String group = matcher.group(5);
      final String size = matcher.group(6);
      final String lastModified = matcher.group(8);
      final String name = matcher.group(9);

      char type = permissions.charAt(0);
      String realName = stripLinkTarget(name, type);
      String linkTarget = resolveLinkTarget(path, name, type);

      return LsEntry.builder()
          .setPath(joinPath(path, realName))
          .setPermissions(permissions)
          .setName(realName)
          .setLinkTarget(linkTarget)
          .setOwner(owner)
          .setGroup(group)
          .setSize(parseSize(size, type))
          .setLastModified(parseDate(lastModified))
          .setInode(parseLongOrDefault(inode, -1))
          .setLinkCount(parseIntOrDefault(linkCount, -1))
          .setDirectory(isDirectory(linkTarget, type))
          .setSymlink(type == 'l')
          .setType(type)
          .build();
    } catch (Exception e) {
      // Every exception, including a date ParseException, is wrapped with the raw line, so callers
      // handle a single exception type.
      throw new LsParseException("Error parsing line: '" + line + "'", e);
    }
  }

  /**
   * This is the int counterpart of parseLongOrDefault: null or non-numeric text returns defVal.
   */
  private int parseIntOrDefault(String value, int defVal) {
    if (value != null) {
      try {
        defVal = Integer.parseInt(value);
      } catch (NumberFormatException e) {
        // ignore
      }
    }
    return defVal;
  }
}
