/*
 * Parses one line of ToolBox `ls -l` output into an LsEntry. The regex splits the line into inode,
 * mode, owner, group, size, device id, date and name. The captured text then goes through the
 * LsParser helpers for link handling, path joining, size, date and directory detection. Any
 * failure, including a line the regex rejects, comes back as an LsParseException carrying the
 * offending line.
 */
package com.jrummyapps.android.roottools.commands;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolBoxParser extends LsParser {

  /**
   * There is no link-count group here, unlike ToyBoxParser. Inode, size and device id are
   * optional, so lines without them still match, and the date accepts the full form or the
   * month-day form with time or year.
   */
  private static final Pattern listingPattern = Pattern.compile(
      "^"
          + "\\s*(\\d+)?\\s?"               // inode
          + "([rwxSTstdcb\\-lp?]{10})\\s+"  // file mode
          + "(\\S+)\\s+"                    // user
          + "(\\S+)\\s+"                    // group
          + "([0-9,]+)?\\s+"                // size
          + "(\\d+)?\\s?"                   // device id
          + "([0-9\\-]{10}\\s+[0-9:]{5}|[A-Z][a-z]{2}\\s+[0-9]{1,2}\\s+[0-9:]{4,5})\\s" // date
          + "(.*)"                          // filename
  );

  public ToolBoxParser(boolean fullPathNames) {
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
      final String owner = matcher.group(3);
      final String group = matcher.group(4);
      final String size = matcher.group(5);
      // Group 6, the device id, is matched but not used.
      final String lastModified = matcher.group(7);
      final String name = matcher.group(8);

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
          .setDirectory(isDirectory(linkTarget, type))
          .setSymlink(type == 'l')
          .setType(type)
          .build();
    } catch (Exception e) {
      // Wrapping every exception, including a date ParseException, means callers handle only
      // LsParseException and can see the raw line.
      throw new LsParseException("Error parsing line: '" + line + "'", e);
    }
  }
}
