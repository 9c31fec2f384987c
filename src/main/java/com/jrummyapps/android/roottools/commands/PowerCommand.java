/*
 * Provides power actions: shutdown, several kinds of reboot, and restarts of zygote or the system
 * UI. Each constant builds a Runnable that does its work through root shell commands and reports a
 * boolean to a Callback. Several first call PowerHelper.setPropertyAndWait and pause 2.5 seconds
 * when it returns true, then run the reboot binaries through runRebootCommand. execute() runs the
 * Runnable on BackgroundExecutor and discards the result. Callbacks are called from whichever
 * thread runs the Runnable.
 */
package com.jrummyapps.android.roottools.commands;

import android.text.TextUtils;

import com.jrummyapps.android.shell.ShellHolder;
import com.jrummyapps.android.roottools.BinaryFinder;
import com.jrummyapps.android.util.BackgroundExecutor;

public enum PowerCommand {

  SHUTDOWN_SYSTEM {
    @Override
    public Runnable createRunnable(final Callback callback) {
      return new Runnable() {
        @Override
        public void run() {
          // The pause happens only when the property call reports true; the reboot binary is then
          // run either way, and its outcome is what the callback receives.
          if (PowerHelper.setPropertyAndWait("sys.powerctl", "shutdown")) {
            try {
              Thread.sleep(2500);
            } catch (InterruptedException ignored) {
            }
          }
          callback.onResult(runRebootCommand("-p"));
        }
      };
    }
  },

  REBOOT_RECOVERY {
    @Override
    public Runnable createRunnable(final Callback callback) {
      return new Runnable() {
        @Override
        public void run() {
          if (PowerHelper.setPropertyAndWait("ctl.start", "pre-recovery")) {
            try {
              Thread.sleep(2500);
            } catch (InterruptedException ignored) {
            }
          }
          callback.onResult(runRebootCommand("recovery"));
        }
      };
    }
  },

  REBOOT_SYSTEM {
    @Override
    public Runnable createRunnable(final Callback callback) {
      return new Runnable() {
        @Override
        public void run() {
          if (PowerHelper.setPropertyAndWait("sys.powerctl", "reboot")) {
            try {
              Thread.sleep(2500);
            } catch (InterruptedException ignored) {
            }
          }
          callback.onResult(runRebootCommand(null));
        }
      };
    }
  },

  RESTART_ZYGOTE {
    @Override
    public Runnable createRunnable(final Callback callback) {
      return new Runnable() {
        @Override
        public void run() {
          if (PowerHelper.setPropertyAndWait("ctl.restart", "zygote")) {
            try {
              Thread.sleep(2500);
            } catch (InterruptedException ignored) {
            }
          }
          // Success is judged by whether system_server or zygote is found running after the pause,
          // not by the property call.
          boolean success = PowerHelper.isProcessRunning("system_server") || PowerHelper.isProcessRunning("zygote");
          callback.onResult(success);
        }
      };
    }
  },

  REBOOT_BOOTLOADER {
    @Override
    public Runnable createRunnable(final Callback callback) {
      return new Runnable() {
        @Override
        public void run() {
          // The bootloader goes straight to the reboot binaries, with no property step and no
          // pause.
          callback.onResult(runRebootCommand("bootloader"));
        }
      };
    }
  },

  RESTART_SYSTEMUI {
    @Override
    public Runnable createRunnable(final Callback callback) {
      return new Runnable() {
        @Override
        public void run() {
          // Both commands go to the root shell in one run, and the callback gets that run's
          // isSuccessful().
          callback.onResult(ShellHolder.ROOT.run(
              "service call activity 42 s16 com.android.systemui",
              "am startservice -n com.android.systemui/.SystemUIService"
          ).isSuccessful());
        }
      };
    }
  };

  /**
   * Each reboot binary found is tried in turn with the options appended, if there are any. The
   * first one that succeeds ends the loop; false means none did or none were found. Null or empty
   * options run the bare binary.
   */
  static boolean runRebootCommand(String options) {
    boolean success = false;
    for (String binary : BinaryFinder.findAllBinaries("reboot")) {
      if (!TextUtils.isEmpty(options)) {
        binary += " " + options;
      }
      if (ShellHolder.ROOT.run(binary).isSuccessful()) {
        success = true;
        break;
      }
    }
    return success;
  }

  public abstract Runnable createRunnable(Callback callback);

  /**
   * The callback ignores the result; call createRunnable directly to observe success.
   */
  public void execute() {
    BackgroundExecutor.execute(createRunnable(new Callback() {
      @Override
      public void onResult(boolean success) {
        // no-op
      }
    }));
  }

  public interface Callback {

    void onResult(boolean success);
  }
}
