package com.jrummyapps.android.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's shells. The root shell runs its commands through su and the plain one through sh, as
 * on a device: each run starts the shell, writes the commands to its input and collects the output
 * lines and the exit code.
 */
public final class ShellHolder {

  public static final Shell ROOT = new Shell("su");
  public static final Shell SHELL = new Shell("sh");

  /** The root shell under the names its callers use. */
  public static final Shell root = ROOT, rootShell = ROOT, shell = ROOT;

  /** The plain shell under the name its callers use. */
  public static final Shell unrootedShell = SHELL;

  private ShellHolder() {
  }

  public static final class Shell {

    private final String command;

    Shell(String command) {
      this.command = command;
    }

    /**
     * @return this shell, once it has been seen to start and run a command.
     * @throws ShellException if it cannot (e.g. su is missing or denied).
     */
    public Shell get() throws ShellException {
      // Each check runs a new process, so a success here does not keep the shell open.
      if (!run("true").isSuccessful()) {
        throw new ShellException("Could not open the shell '" + command + "'");
      }
      return this;
    }

    /** Runs the commands one after another; the result's exit code is the last command's. */
    public CommandResult run(String... commands) {
      // Every run starts a new process, so no state such as the working directory carries over
      // between runs.
      return execute(new String[]{command}, commands);
    }

    /** @return {@code true} if commands in this shell run as root (uid 0). */
    public boolean isRooted() {
      return run("id").getStdout().contains("uid=0");
    }

    /**
     * @param internal {@code true} for su's internal version code ({@code su -V}), {@code false}
     *     for its version name ({@code su -v}).
     * @return the first line su prints, or {@code null} when su fails.
     */
    public String getSuVersion(boolean internal) {
      // su is started directly with the flag, whichever shell this is, and no input is written to
      // it.
      CommandResult result = execute(new String[]{"su", internal ? "-V" : "-v"});
      // Also null when su succeeds but prints nothing.
      return result.isSuccessful() && !result.stdout.isEmpty() ? result.stdout.get(0) : null;
    }

    private static CommandResult execute(String[] argv, String... input) {
      List<String> stdout = new ArrayList<>();
      List<String> stderr = new ArrayList<>();
      int exitCode;
      try {
        Process process = new ProcessBuilder(argv).start();
        // stderr is drained on its own thread from the start, so a full error pipe cannot stall
        // the process while input is being written.
        Thread errorReader = readLines(process.getErrorStream(), stderr);
        OutputStream in = process.getOutputStream();
        try {
          for (String line : input) {
            // One command per line; closing the input afterwards lets the shell exit after the
            // last command.
            in.write((line + "\n").getBytes("UTF-8"));
          }
        } finally {
          in.close();
        }
        // Both readers are joined before waitFor, so all output is collected by the time the exit
        // code is taken.
        readLines(process.getInputStream(), stdout).join();
        errorReader.join();
        exitCode = process.waitFor();
      } catch (IOException | InterruptedException e) {
        // On failure, the exception text becomes an error line and the exit code becomes -1.
        stderr.add(e.toString());
        exitCode = -1;
      }
      return new CommandResult(stdout, stderr, exitCode);
    }

    private static Thread readLines(final InputStream stream, final List<String> lines) {
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
              // The list is filled on this thread; callers read it only after join.
              lines.add(line);
            }
          } catch (IOException ignored) {
          }
        }
      });
      thread.start();
      return thread;
    }
  }
}
