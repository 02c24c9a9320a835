package com.bellenix.app.contact;

import com.bellenix.app.util.DataStore;

/**
 * Static fields shared process-wide; they start null and nothing here assigns them.
 */
public class AppState {
    public static DataStore primaryStore;
    public static DataStore secondaryStore;
}
