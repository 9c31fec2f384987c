package com.jrummyapps.android.files.sort;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.util.NameUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders files by the selected sort mode, optionally putting directories ahead of files.
 */
public class FileComparator implements Comparator<FileProxy> {

  public int sortMode = 0;
  public boolean directoriesFirst = true;

  public static void sort(List<? extends FileProxy> files, int sortMode, boolean directoriesFirst) {
    // A new comparator is built for each call, so the static method shares no state between sorts.
    Collections.sort(files, new FileComparator().setSortMode(sortMode).setDirectoriesFirst(directoriesFirst));
  }

  public FileComparator setSortMode(int sortMode) {
    this.sortMode = sortMode;
    return this;
  }

  public FileComparator setDirectoriesFirst(boolean directoriesFirst) {
    this.directoriesFirst = directoriesFirst;
    return this;
  }

  /**
   * Compare two file system objects.
   *
   * @param file1 first file system object
   * @param file2 second file system object
   * @return an integer value which indicates the result of the comparison
   */
  @Override
  public int compare(FileProxy file1, FileProxy file2) {

    // When enabled, directories go first in every mode, including the descending ones.
    if (directoriesFirst) {

      final boolean fileIsDir = file1.isDirectory();
      final boolean fileToCompareIsDir = file2.isDirectory();

      // When one entry is a directory and the other is not, the directory sorts first. Two
      // directories fall through to the mode comparison.
      if (fileIsDir || fileToCompareIsDir) {
        if (fileIsDir && fileToCompareIsDir) {
          // both are directories = same file type
        } else {
          if (fileIsDir) {
            return -1;
          } else {
            return 1;
          }
        }
      }
    }

    switch (sortMode) {
      case 0: // name, ascending
        return NaturalOrder.compareNatural(file1.getName(), file2.getName());
      case 1: // name, descending
        return NaturalOrder.compareNatural(file2.getName(), file1.getName());
      case 2: // last modified, ascending
        return file1.lastModified() > file2.lastModified() ? 1 :
            file1.lastModified() < file2.lastModified() ? -1 : 0;
      case 3: // last modified, descending
        return file1.lastModified() < file2.lastModified() ? 1 :
            file1.lastModified() > file2.lastModified() ? -1 : 0;
      case 4: // size, ascending

        // Two directories are ordered by name, because their lengths are not compared. Against a
        // file, a directory counts as -1, smaller than any file, so the order stays consistent.
        if (file1.isDirectory() && file2.isDirectory()) {
          return NaturalOrder.compareNatural(file1.getName(), file2.getName());
        } else {
          final long file1Size = file1.isDirectory() ? -1 : file1.length();
          final long file2Size = file2.isDirectory() ? -1 : file2.length();
          return file1Size > file2Size ? 1 :
              file1Size < file2Size ? -1 : NaturalOrder.compareNatural(file1.getName(), file2.getName());
        }

      case 5: // size, descending
        if (file1.isDirectory() && file2.isDirectory()) {
          return NaturalOrder.compareNatural(file1.getName(), file2.getName());
        } else {
          final long file1Size = file1.isDirectory() ? -1 : file1.length();
          final long file2Size = file2.isDirectory() ? -1 : file2.length();
          // Unlike mode 4, equal sizes compare as 0 here rather than falling back to name order.
          return file1Size < file2Size ? 1 :
              file1Size > file2Size ? -1 : 0;
        }

      // Modes 6 and 7 put directories first regardless of directoriesFirst and compare normalized
      // names; they behave the same.
      case 6:
        if (file2.isDirectory() && !file1.isDirectory())
          return 1;
        if (file1.isDirectory() && !file2.isDirectory())
          return -1;
        else {
          final String file1Name = NameUtils.normalizeName(file1.getName());
          final String file2Name = NameUtils.normalizeName(file2.getName());
          return NaturalOrder.compareNatural(file1Name, file2Name);
        }
      case 7:
        if (file1.isDirectory() && !file2.isDirectory())
          return -1;
        else if (file2.isDirectory() && !file1.isDirectory())
          return 1;
        else {
          final String file1Name = NameUtils.normalizeName(file1.getName());
          final String file2Name = NameUtils.normalizeName(file2.getName());
          return NaturalOrder.compareNatural(file1Name, file2Name);
        }
      default:
        // Unknown modes sort by name ascending.
        return NaturalOrder.compareNatural(file1.getName(), file2.getName());
    }
  }
}
