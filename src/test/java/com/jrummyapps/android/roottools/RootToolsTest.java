/*
 * Tests the root tool commands on Robolectric: finding su, copying a font into /system/fonts and
 * setting its mode and owner, reading modes and entries back through ls, remounting and rebooting.
 * Each test that writes RootToolsTest.ttf deletes it in a finally block. The remount and reboot
 * tests delete the file named by the DEVICE_LOG environment variable first and then check what was
 * written to it.
 */
package com.jrummyapps.android.roottools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.commands.FileCommands;
import com.jrummyapps.android.roottools.commands.LsCommand;
import com.jrummyapps.android.roottools.commands.LsEntry;
import com.jrummyapps.android.roottools.commands.PowerCommand;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The root tools against the device stand-in (stubs/device). */
@RunWith(RobolectricTestRunner.class)
public class RootToolsTest {

  @Test public void rootIsFoundThroughSu() {
    assertTrue(BinaryFinder.isSuAvailable());
    assertTrue(BinaryFinder.isRootAvailable());
  }

  @Test public void copiesAFontIntoSystemFontsWithModeAndOwner() throws Exception {
    File src = new File("/system/fonts/Roboto-Bold.ttf");
    LocalFile dest = new LocalFile("/system/fonts", "RootToolsTest.ttf");
    try {
      assertTrue(FileCommands.copy(src, dest));
      assertTrue(FileCommands.chmod("0640", dest));
      assertTrue(FileCommands.chown(1000, 1001, dest));
      FilePermission permission = dest.getPermission();
      // Mode 0640 reads as read and write for the owner, read for the group and nothing for
      // others.
      assertEquals("-rw-r-----", permission.permissions);
      assertEquals("640", permission.octalMode);
      assertEquals(1000, permission.uid);
      assertEquals(1001, permission.gid);
      assertEquals(src.length(), dest.length());
    } finally {
      dest.delete();
    }
  }

  @Test public void readsASetgidModeWithoutGroupExecuteFromLs() throws Exception {
    LocalFile file = new LocalFile("/system/fonts", "RootToolsTest.ttf");
    try {
      assertTrue(FileCommands.copy(new File("/system/fonts/Roboto-Bold.ttf"), file));
      assertTrue(FileCommands.chmod("2640", file));
      FilePermission permission = new LocalFile(LsCommand.getEntry(file.getPath())).getPermission();
      // Setgid without group execute shows as a capital S in the group's execute place; with group
      // execute it would be a lower-case s.
      assertEquals("-rw-r-S---", permission.permissions);
      // The octal mode keeps the setgid digit in front: 2 followed by 640.
      assertEquals("2640", permission.octalMode);
    } finally {
      file.delete();
    }
  }

  @Test public void listsAndReadsEntriesWithThisMachinesLs() {
    List<LsEntry> entries = LsCommand.listEntries(true, "/system/fonts/");
    // One entry per name in the directory, as File.list counts them.
    assertEquals(new File("/system/fonts").list().length, entries.size());
    LsEntry entry = LsCommand.getEntry("/system/fonts/Roboto-Regular.ttf");
    assertNotNull(entry);
    assertEquals("/system/fonts/Roboto-Regular.ttf", entry.path);
    assertEquals(new File(entry.path).length(), entry.size);
    // '-' is the type letter ls gives a regular file.
    assertEquals('-', entry.type);
    assertFalse(entry.directory);
    assertEquals(0, entry.getUid());
  }

  @Test public void aWritableMountIsNotRemounted() {
    File log = new File(System.getenv("DEVICE_LOG"));
    log.delete();
    File font = new File("/system/fonts/Roboto-Regular.ttf");
    assertTrue(BinaryFinder.runWithRemount(font, "true").isSuccessful());
    assertTrue(BinaryFinder.runWithRemountAll(new File[]{font}, "true").isSuccessful());
    // The mount is already writable, so no remount runs and the log file is never created.
    assertFalse(log.exists());
  }

  @Test public void rebootEndsInTheDeviceLog() throws Exception {
    File log = new File(System.getenv("DEVICE_LOG"));
    log.delete();
    // A one-element array lets the anonymous callback store its result where the test can read it.
    final boolean[] result = new boolean[1];
    PowerCommand.REBOOT_SYSTEM.createRunnable(new PowerCommand.Callback() {
      @Override public void onResult(boolean success) {
        result[0] = success;
      }
    }).run();
    // Checked right after run() returns, so the callback must have fired on this thread by then.
    assertTrue(result[0]);
    List<String> lines = Files.readAllLines(log.toPath());
    assertEquals("setprop sys.powerctl reboot", lines.get(0));
    assertTrue(lines.get(1), lines.get(1).startsWith("reboot"));
  }
}
