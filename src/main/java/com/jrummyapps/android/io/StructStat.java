/*
 * Holds the results of an lstat call as plain Java fields and carries them across Android Parcels.
 * On API 21 and later lstat calls android.system.Os and copies its StructStat directly; on older
 * releases it asks ReflectiveStat for an object and copies the same st_* fields by name through
 * reflection. Every failure in either path is swallowed and shows up as a null return, which
 * callers must check. The Parcel writer and the Parcel constructor share one fixed field order.
 */
package com.jrummyapps.android.io;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.system.Os;

import com.jrummyapps.android.x.ReflectiveStat;

import java.lang.reflect.Field;

public class StructStat implements Parcelable {

  public static StructStat lstat(String path) {
    StructStat stat = null;

    // Os.lstat exists only from Lollipop on, so older devices go through the reflective path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        android.system.StructStat nativeStat = Os.lstat(path);
        stat = new StructStat(nativeStat);
      } catch (Exception ignored) {
        // ignored
      }
    } else {
      try {
        // A null from ReflectiveStat leaves stat null, the same result as a thrown exception.
        Object nativeStat = ReflectiveStat.lstat(path);

        if (nativeStat != null) {
          stat = new StructStat(nativeStat);
        }
      } catch (Exception ignored) {
        // ignored
      }
    }

    return stat;
  }

  /** Reads a long field of the given object by reflection. */
  private static long getLongField(Class clazz,
                                   String name,
                                   Object object) {
    try {
      // getField finds only public fields, declared or inherited; a missing name throws, and that
      // exception is wrapped below.
      Field field = clazz.getField(name);

      if (!field.isAccessible()) {
        field.setAccessible(true);
      }

      // Field.getLong also accepts int fields by widening, so this works whichever of the two
      // types the source class declares.
      return field.getLong(object);
    } catch (Exception e) {
      // Reflection errors become unchecked so the constructor needs no throws clause; lstat
      // catches them and returns null.
      throw new RuntimeException(e);
    }
  }

  /** Reads an int field of the given object by reflection. */
  private static int getIntField(Class clazz,
                                 String name,
                                 Object object) {
    try {
      Field field = clazz.getField(name);

      if (!field.isAccessible()) {
        field.setAccessible(true);
      }

      // getInt rejects a long field, so st_mode, st_uid and st_gid must be int or narrower in the
      // source class.
      return field.getInt(object);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** ID of device containing file */
  public final long device;

  /** inode number */
  public final long inode;

  /** Protection */
  public final int mode;

  /** Number of hard links */
  public final long linkCount;

  /** User ID of owner */
  public final int uid;

  /** Group ID of owner */
  public final int gid;

  /** Device ID (if special file) */
  public final long rdevice;

  /** Total size, in bytes */
  public final long size;

  /** Blocksize for filesystem I/O */
  public final long blockSize;

  /** Number of 512B blocks allocated */
  public final long blockCount;

  /** Time of last access. Seconds since epoch. */
  public final long accessTime;

  /** Time of last modification. Seconds since epoch. */
  public final long modifyTime;

  /** Time of last status change. Seconds since epoch. */
  public final long changeTime;


  /**
   * TargetApi only silences lint; lstat guards the call with an SDK check before using this
   * constructor.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  protected StructStat(android.system.StructStat nativeStat) {
    this.device = nativeStat.st_dev;
    this.inode = nativeStat.st_ino;
    this.mode = nativeStat.st_mode;
    this.linkCount = nativeStat.st_nlink;
    this.uid = nativeStat.st_uid;
    this.gid = nativeStat.st_gid;
    this.rdevice = nativeStat.st_rdev;
    this.size = nativeStat.st_size;
    this.accessTime = nativeStat.st_atime;
    this.modifyTime = nativeStat.st_mtime;
    this.changeTime = nativeStat.st_ctime;
    this.blockSize = nativeStat.st_blksize;
    this.blockCount = nativeStat.st_blocks;
  }

  /**
   * Any absent or mistyped st_* field makes a helper throw a RuntimeException, so a partly filled
   * object is never returned.
   */
  protected StructStat(Object nativeStat) {
    Class clazz = nativeStat.getClass();

    this.device = getLongField(clazz, "st_dev", nativeStat);
    this.inode = getLongField(clazz, "st_ino", nativeStat);
    this.mode = getIntField(clazz, "st_mode", nativeStat);
    this.linkCount = getLongField(clazz, "st_nlink", nativeStat);
    this.uid = getIntField(clazz, "st_uid", nativeStat);
    this.gid = getIntField(clazz, "st_gid", nativeStat);
    this.rdevice = getLongField(clazz, "st_rdev", nativeStat);
    this.size = getLongField(clazz, "st_size", nativeStat);
    this.accessTime = getLongField(clazz, "st_atime", nativeStat);
    this.modifyTime = getLongField(clazz, "st_mtime", nativeStat);
    this.changeTime = getLongField(clazz, "st_ctime", nativeStat);
    this.blockSize = getLongField(clazz, "st_blksize", nativeStat);
    this.blockCount = getLongField(clazz, "st_blocks", nativeStat);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // blockSize and blockCount are written after the three times, unlike the field declaration
    // order; the Parcel constructor follows this write order.
    dest.writeLong(this.device);
    dest.writeLong(this.inode);
    dest.writeInt(this.mode);
    dest.writeLong(this.linkCount);
    dest.writeInt(this.uid);
    dest.writeInt(this.gid);
    dest.writeLong(this.rdevice);
    dest.writeLong(this.size);
    dest.writeLong(this.accessTime);
    dest.writeLong(this.modifyTime);
    dest.writeLong(this.changeTime);
    dest.writeLong(this.blockSize);
    dest.writeLong(this.blockCount);
  }

  /**
   * Must read exactly the sequence writeToParcel writes: ten longs and three ints, thirteen values
   * in all, interleaved.
   */
  protected StructStat(Parcel in) {
    this.device = in.readLong();
    this.inode = in.readLong();
    this.mode = in.readInt();
    this.linkCount = in.readLong();
    this.uid = in.readInt();
    this.gid = in.readInt();
    this.rdevice = in.readLong();
    this.size = in.readLong();
    this.accessTime = in.readLong();
    this.modifyTime = in.readLong();
    this.changeTime = in.readLong();
    this.blockSize = in.readLong();
    this.blockCount = in.readLong();
  }

  /**
   * Android reads this static field by name to rebuild StructStat values, for instance when the
   * FilePermissions Parcel constructor calls readParcelable.
   */
  public static final Parcelable.Creator<StructStat> CREATOR = new StructStatCreator();

}
