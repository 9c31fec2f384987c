/*
 * A value holder for one storage volume, its type, state string and path, which are set once in
 * the constructor and have no setters; toString returns just the path.
 */
package com.jrummyapps.android.storage;

public class BasicVolumeInfo implements StorageVolume {
    private VolumeType type;
    private String state;
    private String path;

    public BasicVolumeInfo(VolumeType type, String state, String path) {
        this.type = type;
        this.state = state;
        this.path = path;
    }

    @Override public VolumeType getType() {
        return type;
    }

    @Override public String getState() {
        return state;
    }

    @Override public String getPath() {
        return path;
    }

    @Override public String toString() {
        return path;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a BasicVolumeInfo
     * with identical fields; a null state or path matches only null.
     */
    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        BasicVolumeInfo that = (BasicVolumeInfo)obj;
        return type == that.type && (state != null ? state.equals(that.state) : that.state == null) && (path != null ? path.equals(
                that.path) : that.path == null);
    }

    /**
     * Combines the three field hashes with the multiplier 31, counting a null field as 0, so equal
     * objects get equal hashes.
     */
    @Override public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }
}
