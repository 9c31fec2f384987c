/*
 * Builds an `ls -l` command line for a path, runs it in a normal or root shell, and turns each
 * output line into an LsEntry through an LsParser chosen for the utility box in use.
 * LsCommandBuilder picks the utility box and parser; its build() hands itself to the
 * package-private constructor, which copies the settings into final fields. After that an
 * LsCommand is never changed, so getInstance() can share one instance. list() decides on root
 * through needsRoot(), then listUsing() picks the shell and parseListing() does the work.
 */
package com.jrummyapps.android.roottools.commands;

import android.os.Build;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.shell.ShellException;
import com.jrummyapps.android.shell.ShellHolder;
import com.jrummyapps.android.roottools.BinaryFinder;
import com.jrummyapps.android.roottools.box.BusyBox;
import com.jrummyapps.android.roottools.box.ToolBox;
import com.jrummyapps.android.roottools.box.ToyBox;
import com.jrummyapps.android.roottools.box.UtilityBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LsCommand {

  /**
   * Volatile so the double-checked locking in getInstance() never exposes a half-built instance to
   * another thread.
   */
  private static volatile LsCommand instance;

  public static LsCommand getInstance() {
    if (instance == null) {
      synchronized (LsCommand.class) {
        if (instance == null) {
          instance = builder().build();
        }
      }
    }
    return instance;
  }

  public static LsCommandBuilder builder() {
    return new LsCommandBuilder();
  }

  /**
   * Root is used only when su is present and the path is either unreadable to this process or one
   * of the four fixed system paths.
   */
  public static boolean needsRoot(LocalFile path) {
    return BinaryFinder.isSuAvailable()
        && (!path.canRead() || Arrays.asList("/", "/proc", "/system/bin", "/system/xbin").contains(path.path));
  }

  /**
   * Full path names are turned on here. A non-null result needs exactly one parsed line; zero or
   * several lines, or a shell failure, give null.
   */
  public static LsEntry getEntry(String path) {
    LsCommand cmd = builder().setFullPathNames(true).build();
    try {
      List<LsEntry> entries = cmd.list(path);
      if (entries.size() == 1) {
        return entries.get(0);
      }
    } catch (ShellException e) {
      // ignore
    }
    return null;
  }

  /**
   * A ShellException is swallowed, so callers get the empty list from Collections.emptyList(),
   * which cannot be added to.
   */
  public static List<LsEntry> listEntries(boolean runAsRoot, String path) {
    List<LsEntry> entries = Collections.emptyList();
    LsCommand cmd = getInstance();
    try {
      entries = cmd.listUsing(runAsRoot, path);
    } catch (ShellException e) {
      // ignore
    }
    return entries;
  }

  private final LsParser parser;
  private final UtilityBox utilityBox;
  private final boolean directoryOnly;
  private final boolean showAll;
  private final boolean showInodes;
  private final boolean numericIds;

  LsCommand(LsCommandBuilder builder) {
    parser = builder.parser;
    utilityBox = builder.utilityBox;
    directoryOnly = builder.fullPathNames;
    showAll = builder.directoryOnly;
    showInodes = builder.showAll;
    numericIds = builder.showInodes;
  }

  public String buildCommand(String path) {
    // This collapses doubled slashes in one left-to-right pass: "/system//bin" becomes
    // "/system/bin", but "///" only becomes "//".
    path = path.replaceAll("//", "/");
    StringBuilder cmd = new StringBuilder();

    if (utilityBox != null) {
      cmd.append(utilityBox.name).append(' ');
    }

    cmd.append("ls -l");

    // ToolBox gets 'a', which also lists "." and ".."; parseListing drops those two names later.
    if (showAll) {
      if (utilityBox instanceof ToolBox) {
        cmd.append('a');
      } else {
        cmd.append('A');
      }
    }

    if (directoryOnly) {
      cmd.append('d');
    }

    if (showInodes) {
      cmd.append('i');
    }

    if (numericIds) {
      cmd.append('n');
    }

    // The path is single-quoted so spaces and shell metacharacters reach ls literally.
    cmd.append(' ').append(quoteArgument(path));

    return cmd.toString();
  }

  /**
   * An embedded quote becomes quote, backslash-quote, quote, which closes, escapes and reopens the
   * quoting: it's becomes 'it'\''s'.
   */
  private static String quoteArgument(String value) {
    return "'" + value.replace("'", "'\\''") + "'";
  }

  public List<LsEntry> list(String path) throws ShellException {
    boolean runAsRoot = needsRoot(new LocalFile(path));
    return listUsing(runAsRoot, path);
  }

  public List<LsEntry> listUsing(boolean runAsRoot, String path) throws ShellException {
    // The shell comes from ShellHolder.ROOT or ShellHolder.SHELL.
    ShellHolder.Shell shell = runAsRoot ? ShellHolder.ROOT.get() : ShellHolder.SHELL.get();
    return parseListing(shell, path);
  }

  public List<LsEntry> parseListing(ShellHolder.Shell shell, String path) {
    List<LsEntry> entries = new ArrayList<LsEntry>();

    String cmd = buildCommand(path);
    List<String> results = shell.run(cmd).lines;
    for (String line : results) {
      // This skips the "total N" block-count line that ls prints before a directory listing.
      if (!line.startsWith("total")) {
        try {
          LsEntry entry = parser.parseLine(path, line);
          // "." and ".." are left out so callers see only real children.
          if (!".".equals(entry.name) && !"..".equals(entry.name)) {
            entries.add(entry);
          }
        } catch (LsParser.LsParseException e) {
          // A line the parser rejects is logged and left out; the rest of the listing is still
          // returned.
          e.printStackTrace();
        }
      }
    }

    return entries;
  }

  public static final class LsCommandBuilder {
    LsParser parser;
    UtilityBox utilityBox = BinaryFinder.getPreferredUtilityBox();
    boolean fullPathNames = false;
    boolean directoryOnly = true;
    boolean showAll = false;
    boolean showInodes = true;

    LsCommandBuilder() {
    }

    public LsCommandBuilder setFullPathNames(boolean fullPathNames) {
      this.fullPathNames = fullPathNames;
      return this;
    }

    /**
     * If no parser has been set, the type of the utility box decides: BusyBox, ToyBox or ToolBox
     * each get their own parser. With no known box, Android N and later get ToyBoxParser and older
     * releases get ToolBoxParser.
     */
    public LsCommand build() {
      if (parser == null) {
        if (utilityBox instanceof BusyBox) {
          parser = new BusyBoxParser(fullPathNames);
        } else if (utilityBox instanceof ToyBox) {
          parser = new ToyBoxParser(fullPathNames);
        } else if (utilityBox instanceof ToolBox) {
          parser = new ToolBoxParser(fullPathNames);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          parser = new ToyBoxParser(fullPathNames);
        } else {
          parser = new ToolBoxParser(fullPathNames);
        }
      }
      return new LsCommand(this);
    }
  }
}
