/*
 * Gathers details about the running processes of one package from the per-process data that the
 * processes library reads, and posts them as FileMeta lists on the default EventBus. run lists the
 * running app processes, keeps those whose package name matches, and builds one list per match
 * through collectMetadata. Each group of values sits in its own try, so a process whose stat,
 * status or statm cannot be read still gets every entry that did succeed.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.os.SystemClock;
import android.text.format.Formatter;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Stat;
import com.jaredrummler.android.processes.models.Statm;
import com.jaredrummler.android.processes.models.Status;
import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.fileproperties.FilePropertiesResources;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.files.PermissionFormat;
import com.jrummyapps.android.util.DateFormats;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Posts one ProcessInfoEvent for each running process whose package name equals packageName, so a
 * package with several processes yields several events and one with none yields no event.
 */
public class ProcessInfoTask implements Runnable {

  private final String packageName;

  public ProcessInfoTask(String packageName) {
    this.packageName = packageName;
  }

  @Override
  public void run() {
    List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
    for (AndroidAppProcess process : processes) {
      if (process.getPackageName().equals(packageName)) {
        ArrayList<FileMeta> metas = collectMetadata(process);
        EventBus.getDefault().post(new ProcessInfoEvent(metas, process.name));
      }
    }
  }

  /**
   * Entries appear in a fixed order: name, policy and pid first, then the stat, status, statm and
   * oom values, with each group present only if it was read without error.
   */
  private ArrayList<FileMeta> collectMetadata(AndroidAppProcess process) {
    ArrayList<FileMeta> metas = new ArrayList<>();
    metas.add(new FileMeta(FilePropertiesResources.Labels.process_name, process.name));
    metas.add(new FileMeta(FilePropertiesResources.Labels.policy, process.foreground ? "fg" : "bg"));
    metas.add(new FileMeta(FilePropertiesResources.Labels.pid, Integer.toString(process.pid)));
    try {
      Stat stat = process.stat();
      metas.add(new FileMeta(FilePropertiesResources.Labels.ppid, Integer.toString(stat.ppid())));
      // start time is counted in clock ticks since boot
      long startTimeMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime() + 10L * stat.starttime();
      SimpleDateFormat format = DateFormats.get();
      metas.add(new FileMeta(FilePropertiesResources.Labels.start_time, format.format(startTimeMillis)));

      // Integer division turns ticks into whole seconds, so 250 system ticks plus 130 user ticks
      // show as 3.
      long cpuTime = (stat.stime() + stat.utime()) / 100L; // utime and stime
      metas.add(new FileMeta(FilePropertiesResources.Labels.cpu_time, Long.toString(cpuTime)));

      int nice = stat.nice();
      metas.add(new FileMeta(FilePropertiesResources.Labels.nice, Integer.toString(nice)));
      int schedulingPriority = stat.rt_priority();
      // 0 reads as non-real-time and 1 to 99 as real-time; any other value adds no scheduling
      // entry.
      if (schedulingPriority == 0) {
        metas.add(new FileMeta(FilePropertiesResources.Labels.scheduling_priority, "non-real-time"));
      } else if (schedulingPriority >= 1 && schedulingPriority <= 99) {
        metas.add(new FileMeta(FilePropertiesResources.Labels.scheduling_priority, "real-time"));
      }

      long user = stat.utime();
      long system = stat.stime();
      long total = user + system;
      // Skipped when no CPU time has been used, which keeps the percentages from dividing by zero.
      // Each share rounds down, so 1 user tick and 2 system ticks show as 33% and 66%.
      if (total > 0) {
        long userPercent = user * 100L / total;
        long kernelPercent = system * 100L / total;
        metas.add(new FileMeta(FilePropertiesResources.Labels.user_mode,
            String.format(Locale.ENGLISH, "%d%%", userPercent)));
        metas.add(new FileMeta(FilePropertiesResources.Labels.kernel_mode,
            String.format(Locale.ENGLISH, "%d%%", kernelPercent)));
      }
    } catch (Exception ignored) {
    }

    try {
      Status status = process.status();
      int uid = status.getUid();
      int gid = status.getGid();
      String userPermission = PermissionFormat.format(uid);
      String groupPermission = PermissionFormat.format(gid);
      metas.add(new FileMeta(FilePropertiesResources.Labels.uid,
          String.format(Locale.ENGLISH, "%d/%s", uid, userPermission)));
      metas.add(new FileMeta(FilePropertiesResources.Labels.gid,
          String.format(Locale.ENGLISH, "%d/%s", gid, groupPermission)));
    } catch (Exception ignored) {
    }

    try {
      // Both sizes are turned into display strings by the platform Formatter using the app
      // context.
      Statm statm = process.statm();
      metas.add(new FileMeta(FilePropertiesResources.Labels.size,
          Formatter.formatFileSize(AppContextHolder.getContext(), statm.getSize())));
      metas.add(new FileMeta(FilePropertiesResources.Labels.rss,
          Formatter.formatFileSize(AppContextHolder.getContext(), statm.getResidentSetSize())));
    } catch (Exception ignored) {
    }

    // oom_adj and oom_score_adj are read in separate tries so that one can fail without dropping
    // the other.
    try {
      metas.add(new FileMeta(FilePropertiesResources.Labels.oom_adj, Integer.toString(process.oom_adj())));
    } catch (Exception ignored) {
    }
    try {
      metas.add(new FileMeta(FilePropertiesResources.Labels.oom_score_adj,
          Integer.toString(process.oom_score_adj())));
    } catch (Exception ignored) {
    }
    return metas;
  }

  /**
   * processName lets a subscriber tell apart the events from several processes of the same
   * package.
   */
  public static class ProcessInfoEvent {

    public final ArrayList<FileMeta> metas;
    public final String processName;

    public ProcessInfoEvent(ArrayList<FileMeta> metas, String processName) {
      this.metas = metas;
      this.processName = processName;
    }
  }
}
