package com.jrummyapps.android.roottools.box;

import android.os.Parcel;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.shell.ShellHolder;
import com.jrummyapps.android.roottools.BinaryFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class used to represent a UNIX-like utility binary.
 */
public abstract class UtilityBox extends LocalFile {

    /**
     * Null means not yet computed; subclasses fill it lazily, and the parcel writes -1 for that
     * state.
     */
    Set<String> applets;

    private final Object lock = new Object();

    /** uninitialized by default. */
    private Boolean executable = null;

    protected UtilityBox(Parcel in) {
        super(in);
        // -1 marks a null applet set, so an unparcelled copy still computes its applets lazily.
        int size = in.readInt();
        if (size != -1) {
            String[] appletsArray = new String[size];
            in.readStringArray(appletsArray);
            applets = new TreeSet<String>(Arrays.asList(appletsArray));
        }
        // Read in the same order writeToParcel writes: super fields, applet count and array, then
        // executable, which may be null.
        executable = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public UtilityBox(String name) {
        // The path is resolved once when the object is built; the singletons keep it for the life
        // of the process.
        super(BinaryFinder.resolveBinary(name));
    }

    /**
     * Get a list of files that are linked to the same executable file.
     *
     * @return A {@link List} object containing all linked files.
     */
    public List<LocalFile> getLinkedFiles() {
        List<LocalFile> linkedFiles = new ArrayList<LocalFile>();

        LocalFile executableFile = getParentLocalFile();
        if (executableFile != null && executableFile.canRead()) {
            LocalFile[] files = executableFile.listLocalFiles();
            if (files != null) {
                for (LocalFile file : files) {
                    // Keeps sibling entries other than this file whose real file is this binary,
                    // i.e. links to it in the same directory.
                    if (!file.equals(this) && resolveCanonical(file).equals(this)) {
                        linkedFiles.add(file);
                    }
                }
            }
        }
        return linkedFiles;
    }

    /**
     * Check whether a certain applet is present in this binary.
     *
     * @param applet The applet to look for.
     */
    public boolean hasApplet(String applet) {
        return getApplets().contains(applet);
    }

    /**
     * Get a list of all available applets for this UtilityBox binary.
     *
     * @return A {@link Set} containing all applets.
     */
    public abstract Set<String> getApplets();

    public String formatCommand(String command) {
        return String.format("%s %s", path, command);
    }

    @Override
    public boolean canExecute() {
        // Double-checked so the shell probe runs at most once; the answer, true or false, is then
        // cached.
        if (executable == null) {
            synchronized (lock) {
                if (executable == null) {
                    // The binary counts as executable only if it exists and a plain unrooted run
                    // succeeds.
                    executable = exists() && ShellHolder.unrootedShell.run(path).isSuccessful();
                }
            }
        }
        return executable;
    }

    ////////////////////////////////////////////
    // Implement Parcelable
    ////////////////////////////////////////////

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (applets == null) {
            dest.writeInt(-1);
        } else {
            int size = applets.size();
            dest.writeInt(size);
            // The count written first lets the reader size the array before readStringArray.
            dest.writeStringArray(applets.toArray(new String[size]));
        }
        dest.writeValue(executable);
    }
}
