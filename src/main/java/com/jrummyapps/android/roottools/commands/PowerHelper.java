package com.jrummyapps.android.roottools.commands;

import com.jrummyapps.android.shell.ShellHolder;

/**
 * Root helpers for {@link PowerCommand}.
 */
class PowerHelper {

  /**
   * Sets a system property as root and waits for setprop to finish.
   *
   * @return {@code true} if setprop succeeded.
   */
  static boolean setPropertyAndWait(String key, String value) {
    return FileCommands.setProp(key, value);
  }

  /** @return {@code true} if a process with the given name is running. */
  static boolean isProcessRunning(String processName) {
    // pidof exits with 0 only when at least one process matches the name.
    return ShellHolder.ROOT.run("pidof " + processName).isSuccessful();
  }
}
