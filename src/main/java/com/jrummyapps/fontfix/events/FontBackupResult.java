package com.jrummyapps.fontfix.events;

import com.jrummyapps.fontfix.models.FontBackup;

/**
 * Reports one backup and whether it was deleted.
 */
public class FontBackupResult {

    public final FontBackup backup;

    public final boolean wasDeleted;

    public FontBackupResult(FontBackup backup, boolean wasDeleted) {
        this.backup = backup;
        this.wasDeleted = wasDeleted;
    }
}
