package com.jrummyapps.android.roottools.box;

import android.os.Parcel;
import android.os.Parcelable;

import com.jrummyapps.android.files.LocalFile;

import java.util.Set;
import java.util.TreeSet;

/**
 * The toolbox utility is a collection of basic commands.
 */
public class ToolBox extends UtilityBox {

    private static final ToolBox instance = new ToolBox();

    /**
     * Get the singleton instance of the ToolBox class.
     */
    public static ToolBox getInstance() {
        return instance;
    }

    private ToolBox() {
        super("toolbox");
    }

    protected ToolBox(Parcel in) {
        super(in);
    }

    /**
     * Get a list of all available applets for this ToolBox binary.
     *
     * @return A {@link Set} containing all applets.
     */
    @Override
    public synchronized Set<String> getApplets() {
        // Built once from the files that resolve to this binary, so adding new links later does
        // not change the cached set.
        if (applets == null) {
            applets = new TreeSet<String>();
            for (LocalFile file : getLinkedFiles()) {
                // Each link's file name is taken as an applet name, e.g. a link "ls" pointing to
                // toolbox gives "ls".
                applets.add(file.name);
            }
        }
        return applets;
    }

    ////////////////////////////////////////////
    // Implement Parcelable
    ////////////////////////////////////////////

    public static final Parcelable.Creator<ToolBox> CREATOR = new Parcelable.Creator<ToolBox>() {

        @Override
        public ToolBox createFromParcel(Parcel in) {
            return new ToolBox(in);
        }

        @Override
        public ToolBox[] newArray(int size) {
            return new ToolBox[size];
        }
    };
}
