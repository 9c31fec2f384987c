/*
 * Exposes the toybox binary as one shared instance whose path is resolved by name in the parent
 * constructor. Its applet list comes from running the binary with no arguments and keeping every
 * whitespace-separated word of the output. Instances restored from a Parcel carry over any applet
 * set written before.
 */
package com.jrummyapps.android.roottools.box;

import android.os.Parcel;
import android.os.Parcelable;

import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.ShellHolder;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class ToyBox extends UtilityBox {

    private static final ToyBox instance = new ToyBox();

    public static ToyBox getInstance() {
        return instance;
    }

    private ToyBox() {
        super("toybox");
    }

    protected ToyBox(Parcel in) {
        super(in);
    }

    /**
     * Get a list of all available applets for this ToyBox binary.
     *
     * @return A {@link Set} containing all applets.
     */
    @Override
    public synchronized Set<String> getApplets() {
        // The set is built once and cached. Because the method is synchronized, simultaneous first
        // calls run the binary only once, and a failed run leaves an empty set that is returned
        // from then on without retrying.
        if (applets == null) {
            applets = new TreeSet<String>();
            CommandResult result = ShellHolder.unrootedShell.run(path);
            if (result.isSuccessful()) {
                for (String line : result.lines) {
                    // Each output line may name several applets: "cat ls" adds both "cat" and
                    // "ls".
                    Collections.addAll(applets, line.split("\\s+"));
                }
            }
        }
        return applets;
    }

    ////////////////////////////////////////////
    // Implement Parcelable
    ////////////////////////////////////////////

    public static final Parcelable.Creator<ToyBox> CREATOR = new Parcelable.Creator<ToyBox>() {
        @Override
        public ToyBox createFromParcel(Parcel in) {
            return new ToyBox(in);
        }

        @Override
        public ToyBox[] newArray(int size) {
            return new ToyBox[size];
        }
    };
}
