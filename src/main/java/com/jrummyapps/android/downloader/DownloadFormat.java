package com.jrummyapps.android.downloader;

import com.jrummyapps.android.util.FileUtils;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formats byte counts and durations for download progress text.
 */
final class DownloadFormat {

  /**
   * Divides bytes by the divisor raised to the unit's position and keeps one decimal place. For
   * example, 1536 with 'k' and binary true gives "1.5". binary selects 1024, not 1000. Unit letters
   * other than b and k to y fall back to formatBytes.
   */
  static String formatSizeWithUnit(long bytes, char unit, boolean binary) {
    DecimalFormat df = new DecimalFormat("#.#");
    if (Character.toLowerCase(unit) != 'b') {
      long divisor = binary ? 1024 : 1000;
      char[] units = new char[]{'k', 'm', 'g', 't', 'p', 'e', 'z', 'y'};
      for (int i = 0; i < units.length; i++) {
        if (Character.toLowerCase(unit) == units[i]) {
          return df.format(bytes / Math.pow(divisor, i + 1));
        }
      }
      return FileUtils.formatBytes(bytes);
    }
    return df.format((double) bytes);
  }

  /**
   * Creates the text to update the downloading Progress Dialog.
   *
   * @param offset The downloaded offset.
   * @param length The total length.
   * @return String containing formatted download progress.
   */
  static String formatProgressText(long offset, long length) {
    String byteSize = FileUtils.formatBytes(length);
    String unit = "";
    for (char c : byteSize.toCharArray()) {
      if (Character.isLetter(c)) {
        unit += c;
      }
    }

    // A total whose text has no letters yields "0/0".
    if (unit.length() == 0) {
      return "0/0";
    }

    // The offset is scaled by the first letter of the total's unit, so both figures use the same
    // scale.
    String byteProgress = formatSizeWithUnit(offset, unit.toLowerCase(Locale.US).charAt(0), true);
    if (byteProgress.equals("0")) {
      byteProgress = FileUtils.formatBytes(offset);
    }
    return byteProgress + "/" + byteSize;
  }

  /**
   * Takes an input time length and formats it into a string displaying days, hours, minutes and seconds.
   *
   * @param length_ms The time length in milliseconds.
   * @return A string showing the time length in days, hours, minutes and seconds.
   */
  static String formatDuration(long length_ms) {
    return formatDurationVerbose(length_ms, false);
  }

  /**
   * Takes an input time length and formats it into a string displaying days, hours, minutes and seconds.
   *
   * @param length_ms The time length in milliseconds.
   * @param verbose   If the output should be in long format.
   * @return A string showing the time length in days, hours, minutes and seconds.
   */
  static String formatDurationVerbose(long length_ms, boolean verbose) {
    // Anything under one second returns zero seconds, since no unit would be appended and the trim
    // at the end needs at least two characters.
    if (length_ms < 1000) {
      return String.format("0 %s", verbose ? "seconds" : "secs");
    }

    String[] unitStrings = new String[]{"day", "hour", verbose ? "minute" : "min", verbose ? "second" : "sec"};
    long[] units = new long[4];
    // Each unit is subtracted before the next is taken. For example, 90061000 ms gives "1 day, 1
    // hour, 1 min, 1 sec".
    units[0] = TimeUnit.DAYS.convert(length_ms, TimeUnit.MILLISECONDS);
    length_ms -= TimeUnit.MILLISECONDS.convert(units[0], TimeUnit.DAYS);
    units[1] = TimeUnit.HOURS.convert(length_ms, TimeUnit.MILLISECONDS);
    length_ms -= TimeUnit.MILLISECONDS.convert(units[1], TimeUnit.HOURS);
    units[2] = TimeUnit.MINUTES.convert(length_ms, TimeUnit.MILLISECONDS);
    length_ms -= TimeUnit.MILLISECONDS.convert(units[2], TimeUnit.MINUTES);
    units[3] = TimeUnit.SECONDS.convert(length_ms, TimeUnit.MILLISECONDS);

    StringBuilder time = new StringBuilder();
    for (int i = 0; i < 4; i++) {
      if (units[i] > 0) {
        time.append(String.format(Locale.ENGLISH, "%d %s%s, ", units[i], unitStrings[i], units[i] <= 1 ? "" : "s"));
      }
    }
    // Drops the trailing ", ".
    return time.toString().substring(0, time.length() - 2);
  }
}
