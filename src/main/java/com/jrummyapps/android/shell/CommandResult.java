package com.jrummyapps.android.shell;

import android.text.TextUtils;

import java.util.List;

/**
 * The output lines and exit code of commands run in a shell.
 */
public class CommandResult {

  public final List<String> stdout;
  public final List<String> stderr;
  /** The output lines: the same list as {@link #stdout}. */
  public final List<String> lines;
  /** The exit code of the last command, or -1 when the shell could not be run. */
  public final int exitCode;

  public CommandResult(List<String> stdout, List<String> stderr, int exitCode) {
    this.stdout = stdout;
    this.stderr = stderr;
    // An alias of stdout, not a copy, so a change to one shows in the other.
    this.lines = stdout;
    this.exitCode = exitCode;
  }

  /**
   * The -1 from a shell that failed to run also counts as unsuccessful.
   */
  public boolean isSuccessful() {
    return exitCode == 0;
  }

  /** The output lines joined by newlines. */
  public String getStdout() {
    // Adds no trailing newline; empty output gives an empty string.
    return TextUtils.join("\n", stdout);
  }

  @Override
  public String toString() {
    return getStdout();
  }
}
