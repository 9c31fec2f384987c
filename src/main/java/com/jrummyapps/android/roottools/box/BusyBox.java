package com.jrummyapps.android.roottools.box;

import android.os.Parcel;
import android.os.Parcelable;

import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.ShellHolder;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * BusyBox is a single executable file that includes a collection of small Unix utilities.
 */
public class BusyBox extends UtilityBox {

    private static final BusyBox instance = new BusyBox();

    /**
     * Get the singleton instance of the BusyBox class.
     */
    public static BusyBox getInstance() {
        return instance;
    }

    private BusyBox() {
        super("busybox");
    }

    protected BusyBox(Parcel in) {
        super(in);
    }

    /**
     * Get a list of all available applets for this BusyBox binary.
     *
     * @return A {@link Set} containing all applets.
     */
    @Override
    public synchronized Set<String> getApplets() {
        // The result is computed once and cached, even when empty, so a failed shell run is never
        // retried for this object.
        if (applets == null) {
            // Runs without root; a successful --list prints one applet name per line, and the
            // TreeSet keeps them sorted and unique.
            CommandResult result = ShellHolder.unrootedShell.run(path + " --list");
            if (result.isSuccessful()) {
                applets = new TreeSet<String>(result.lines);
            } else {
                // --list is probably not supported
                applets = new TreeSet<String>();
                // Fallback: running the binary with no arguments prints a usage text that ends
                // with a comma-separated applet list.
                result = ShellHolder.unrootedShell.run(path);
                if (result.isSuccessful()) {
                    boolean add = false;
                    for (String line : result.lines) {
                        // Everything up to and including the "currently defined functions:" header
                        // is skipped; the lowercase match makes the header case-insensitive.
                        if (!add && line.toLowerCase(Locale.ENGLISH).contains("currently defined functions:")) {
                            add = true;
                            continue;
                        }

                        if (add) {
                            String[] appletsLine = line.split(",");
                            for (String applet : appletsLine) {
                                // Trimming drops the indentation and the space after each comma; a
                                // trailing comma on a line yields an empty string, which is added
                                // as well.
                                applets.add(applet.trim());
                            }
                        }
                    }
                }
            }
        }
        return applets;
    }

    ////////////////////////////////////////////
    // Implement Parcelable
    ////////////////////////////////////////////

    public static final Parcelable.Creator<BusyBox> CREATOR = new Parcelable.Creator<BusyBox>() {

        @Override
        public BusyBox createFromParcel(Parcel in) {
            return new BusyBox(in);
        }

        @Override
        public BusyBox[] newArray(int size) {
            return new BusyBox[size];
        }
    };
}
