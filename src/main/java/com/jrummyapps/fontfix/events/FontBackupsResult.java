/*
 * Result of loading font backups. It holds the list and any exception raised while producing it.
 */
package com.jrummyapps.fontfix.events;

import com.jrummyapps.fontfix.models.FontBackup;

import java.util.ArrayList;

public class FontBackupsResult {

    public final ArrayList<FontBackup> backups;

    public final Exception error;

    public FontBackupsResult(ArrayList<FontBackup> backups, Exception error) {
        this.backups = backups;
        this.error = error;
    }
}
