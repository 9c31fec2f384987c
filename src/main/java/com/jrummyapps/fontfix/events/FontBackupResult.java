package com.jrummyapps.fontfix.events;

import com.jrummyapps.fontfix.models.FontBackup;

/**
 * Reports one backup and whether it was restored.
 */
public class FontBackupResult {

    public final FontBackup backup;

    public final boolean wasRestored;

    public FontBackupResult(FontBackup backup, boolean wasRestored) {
        this.backup = backup;
        this.wasRestored = wasRestored;
    }
}
