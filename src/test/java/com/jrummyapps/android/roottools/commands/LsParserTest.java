/*
 * Checks that the ls-output parsers turn one line of `ls -lAn` into an LsEntry. The first test
 * lists a temporary file and two symlinks to it (one with an absolute target, one with a relative
 * target) using this machine's own ls, and gives each line to ToyBoxParser.parseLine with the
 * path. The second test gives a fixed line whose date has no year to both ToyBoxParser and
 * BusyBoxParser and expects the time to fall in last year.
 */
package com.jrummyapps.android.roottools.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Calendar;
import java.util.Scanner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LsParserTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Runs ls on the single path and returns the first line of its output. For a plain file or a
   * symlink, ls -l prints no "total" line, so that first line is the entry itself. -n prints
   * numeric owner and group ids. The Scanner blocks until the process has written a line.
   */
  private static String ls(File file) throws Exception {
    Process p = new ProcessBuilder("ls", "-lAn", file.getAbsolutePath()).start();
    try (Scanner s = new Scanner(p.getInputStream()).useDelimiter("\n")) {
      return s.next();
    }
  }

  @Test public void parsesThisMachinesListingOfAFileAndALink() throws Exception {
    File font = tmp.newFile("Roboto-Regular.ttf");
    Files.write(font.toPath(), new byte[1234]);
    // Sets the mode explicitly so the expected string does not depend on the umask. ls then shows
    // "-rw-r-----", where the leading '-' is the type character.
    Files.setPosixFilePermissions(font.toPath(), PosixFilePermissions.fromString("rw-r-----"));
    ToyBoxParser parser = new ToyBoxParser(true);

    LsEntry entry = parser.parseLine(font.getAbsolutePath(), ls(font));
    assertEquals(font.getAbsolutePath(), entry.path);
    assertEquals("-rw-r-----", entry.permissions);
    assertEquals(1234, entry.size);
    assertEquals('-', entry.type);
    assertFalse(entry.directory);

    // A link's listing ends in "link.ttf -> <target>", so the parser has to split the name from
    // the target and set symlink.
    File link = new File(tmp.getRoot(), "link.ttf");
    Files.createSymbolicLink(link.toPath(), font.toPath());
    entry = parser.parseLine(link.getAbsolutePath(), ls(link));
    assertTrue(entry.symlink);
    assertEquals(link.getAbsolutePath(), entry.path);
    assertEquals(font.getAbsolutePath(), entry.linkTarget);

    // The target is the bare name "Roboto-Regular.ttf". The test expects the parser to resolve it
    // against the link's directory, giving the font's absolute path.
    File relative = new File(tmp.getRoot(), "relative.ttf");
    Files.createSymbolicLink(relative.toPath(), Paths.get(font.getName()));
    entry = parser.parseLine(relative.getAbsolutePath(), ls(relative));
    assertEquals(font.getAbsolutePath(), entry.linkTarget);
  }

  /**
   * "Dec 31 23:59" carries no year. In the current year that moment still lies ahead of now,
   * except during the year's last minute, so both parsers must place it in the previous year.
   */
  @Test public void aShortDateAheadOfNowIsFromLastYear() throws Exception {
    Calendar lastYear = Calendar.getInstance();
    // Seconds are set to 0 here, and the next line clears the milliseconds that getInstance took
    // from the current time. Without that, the millisecond comparison below could never match.
    lastYear.set(lastYear.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31, 23, 59, 0);
    lastYear.set(Calendar.MILLISECOND, 0);
    String line = "-rw-r--r-- 1 0 0 1234 Dec 31 23:59 /system/fonts/Roboto-Regular.ttf";
    // Both parser kinds must produce the same time for the same line.
    for (LsParser parser : new LsParser[]{new ToyBoxParser(true), new BusyBoxParser(true)}) {
      assertEquals(lastYear.getTimeInMillis(), parser.parseLine("/system/fonts/Roboto-Regular.ttf", line).lastModified);
    }
  }
}
