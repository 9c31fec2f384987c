/*
 * Probes the su binary found on the executable search path and records its file, permissions,
 * version text, and whether it looks usable. A single shared result is built lazily through a
 * holder class, so root checks that ask for it probe su only once. If no su is found or the lookup
 * throws IOException, the result has exists and usable false and every other field null. The
 * result can be sent through a Parcel.
 */
package com.jrummyapps.android.roottools.checks;

import android.os.Parcel;
import android.os.Parcelable;

import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.shell.ShellHolder;
import com.jrummyapps.android.storage.ExternalStorage;

import java.io.File;
import java.io.IOException;

/**
 * This class contains various checks related to the su binary.
 */
public class SuCheck implements Parcelable {

    public final LocalFile file;
    public final FilePermission permission;
    public final boolean exists;
    public final boolean usable;
    public final String versionOutput;

    /**
     * Get the singleton instance of this class.
     */
    public static SuCheck getInstance() {
        return SuCheckHolder.INSTANCE;
    }

    /**
     * Class initialization runs detect() on the first getInstance() call and keeps that one
     * result.
     */
    private static final class SuCheckHolder {
        static final SuCheck INSTANCE = detect();
    }

    /**
     * Check if the {@link SuCheck#file} is working.
     */
    public static SuCheck detect() {
        try {
            File suFile = ExternalStorage.findInPath("su");
            if (suFile != null) {
                LocalFile file = new LocalFile(suFile);
                // su counts as usable when either the root shell returns version text or the file
                // itself reports that it can execute.
                String versionOutput = ShellHolder.rootShell.getSuVersion(false);
                FilePermission permission = FilePermission.fromPath(file.path);
                boolean usable = versionOutput != null || file.canExecute();
                return new SuCheck(file, permission, true, usable, versionOutput);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached both when su is not on the path and after an IOException, giving the same empty
        // result.
        return new SuCheck(null, null, false, false, null);
    }

    private SuCheck(LocalFile file, FilePermission permission, boolean exists, boolean usable, String versionOutput) {
        this.file = file;
        this.permission = permission;
        this.exists = exists;
        this.usable = usable;
        this.versionOutput = versionOutput;
    }

    SuCheck(Parcel in) {
        file = in.readParcelable(LocalFile.class.getClassLoader());
        permission = in.readParcelable(FilePermission.class.getClassLoader());
        exists = in.readByte() != 0;
        usable = in.readByte() != 0;
        versionOutput = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor, which reads file, permission, two
        // flag bytes, then the version text.
        dest.writeParcelable(file, flags);
        dest.writeParcelable(permission, flags);
        dest.writeByte(exists ? (byte) 0x01 : (byte) 0x00);
        dest.writeByte(usable ? (byte) 0x01 : (byte) 0x00);
        dest.writeString(versionOutput);
    }

    public static final Parcelable.Creator<SuCheck> CREATOR = new Parcelable.Creator<SuCheck>() {

        @Override
        public SuCheck createFromParcel(Parcel source) {
            return new SuCheck(source);
        }

        @Override
        public SuCheck[] newArray(int size) {
            return new SuCheck[size];
        }
    };
}
