/*
 * Holds the result of an lstat call on a path as plain fields and lets it travel in a Parcel. On
 * Lollipop and later, lstat goes through android.system.Os and copies its StructStat. On older
 * releases it gets the hidden libcore stat object from LibcoreOs and reads its st_* fields by
 * reflection. Every failure on either path ends in a null result rather than an exception. The
 * Parcel constructor and writeToParcel share one fixed field order, which CREATOR relies on to
 * rebuild instances.
 */
package com.jrummyapps.android.os;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.system.Os;

import java.lang.reflect.Field;

public class StructStat implements Parcelable
{
  public final long atime;
  public final long blksize;
  public final long blocks;
  public final long ctime;
  public final long dev;
  public final int gid;
  public final long ino;
  public final int mode;
  public final long mtime;
  public final long nlink;
  public final long rdev;
  public final long size;
  public final int uid;

  /**
   * Returns null when the path can't be stat'ed, for example because it doesn't exist, or when the
   * reflective path fails, so callers must check for null.
   */
  public static StructStat lstat(String source)
  {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        return new StructStat(Os.lstat(source));
      }
      catch(Exception e) {
        return null;
      }
    }
    try {
      Object structStat = LibcoreOs.lstat(source);
      // LibcoreOs.lstat signals failure with null rather than throwing, so null is checked before
      // the reflective constructor runs.
      return structStat != null ? new StructStat(structStat) : null;
    }
    catch(Exception e) {
      // Catches the RuntimeException that getLongField or getIntField throw when a field is
      // missing or unreadable.
      return null;
    }
  }

  private static long getLongField(Class clazz, String name, Object object)
  {
    try {
      // getField finds only public fields, inherited ones included; any lookup or read failure is
      // rethrown unchecked so the caller's catch turns it into null.
      Field field = clazz.getField(name);
      if(!field.isAccessible()) {
        field.setAccessible(true);
      }
      // Field.getLong widens an int field, so it also reads values that the stat class stores as
      // int.
      return field.getLong(object);
    }
    catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static int getIntField(Class clazz, String name, Object object)
  {
    try {
      Field field = clazz.getField(name);
      if(!field.isAccessible()) {
        field.setAccessible(true);
      }
      return field.getInt(object);
    }
    catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private StructStat(android.system.StructStat stat)
  {
    this.dev = stat.st_dev;
    this.ino = stat.st_ino;
    this.mode = stat.st_mode;
    this.nlink = stat.st_nlink;
    this.uid = stat.st_uid;
    this.gid = stat.st_gid;
    this.rdev = stat.st_rdev;
    this.size = stat.st_size;
    this.atime = stat.st_atime;
    this.mtime = stat.st_mtime;
    this.ctime = stat.st_ctime;
    this.blksize = stat.st_blksize;
    this.blocks = stat.st_blocks;
  }

  /**
   * Reads the same thirteen values by name from the libcore stat object; mode, uid and gid are
   * read as int to match this class's field types.
   */
  private StructStat(Object structStat)
  {
    Class statClass = structStat.getClass();
    this.dev = getLongField(statClass, "st_dev", structStat);
    this.ino = getLongField(statClass, "st_ino", structStat);
    this.mode = getIntField(statClass, "st_mode", structStat);
    this.nlink = getLongField(statClass, "st_nlink", structStat);
    this.uid = getIntField(statClass, "st_uid", structStat);
    this.gid = getIntField(statClass, "st_gid", structStat);
    this.rdev = getLongField(statClass, "st_rdev", structStat);
    this.size = getLongField(statClass, "st_size", structStat);
    this.atime = getLongField(statClass, "st_atime", structStat);
    this.mtime = getLongField(statClass, "st_mtime", structStat);
    this.ctime = getLongField(statClass, "st_ctime", structStat);
    this.blksize = getLongField(statClass, "st_blksize", structStat);
    this.blocks = getLongField(statClass, "st_blocks", structStat);
  }

  /**
   * The read order must match writeToParcel exactly. Parcel carries no field tags, so swapping two
   * reads would silently mix values up.
   */
  StructStat(Parcel in)
  {
    this.dev = in.readLong();
    this.ino = in.readLong();
    this.mode = in.readInt();
    this.nlink = in.readLong();
    this.uid = in.readInt();
    this.gid = in.readInt();
    this.rdev = in.readLong();
    this.size = in.readLong();
    this.atime = in.readLong();
    this.mtime = in.readLong();
    this.ctime = in.readLong();
    this.blksize = in.readLong();
    this.blocks = in.readLong();
  }

  @Override public String toString()
  {
    return "StructStat{st_atime=" + this.atime +
        ", st_blksize=" + this.blksize +
        ", st_blocks=" + this.blocks +
        ", st_ctime=" + this.ctime +
        ", st_dev=" + this.dev +
        ", st_gid=" + this.gid +
        ", st_ino=" + this.ino +
        ", st_mode=" + this.mode +
        ", st_mtime=" + this.mtime +
        ", st_nlink=" + this.nlink +
        ", st_rdev=" + this.rdev +
        ", st_size=" + this.size +
        ", st_uid=" + this.uid + '}';
  }

  public int describeContents()
  {
    // No file descriptors are written, so no content flags are set.
    return 0;
  }

  /**
   * The flags argument is unused; the fields are written in the order the Parcel constructor reads
   * them back.
   */
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeLong(this.dev);
    dest.writeLong(this.ino);
    dest.writeInt(this.mode);
    dest.writeLong(this.nlink);
    dest.writeInt(this.uid);
    dest.writeInt(this.gid);
    dest.writeLong(this.rdev);
    dest.writeLong(this.size);
    dest.writeLong(this.atime);
    dest.writeLong(this.mtime);
    dest.writeLong(this.ctime);
    dest.writeLong(this.blksize);
    dest.writeLong(this.blocks);
  }

  public static final Creator<StructStat> CREATOR = new Creator<StructStat>()
  {
    public StructStat createFromParcel(Parcel in)
    {
      return new StructStat(in);
    }

    public StructStat[] newArray(int size)
    {
      return new StructStat[size];
    }
  };
}
