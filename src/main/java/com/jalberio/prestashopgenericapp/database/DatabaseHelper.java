package com.jalberio.prestashopgenericapp.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens the bundled asset database, stored under the app's external files directory.
 */
public class DatabaseHelper extends SQLiteAssetHelper {
    public DatabaseHelper(Context context) {
        // The assets hold no upgrade scripts, so a copy older than version 3 throws. getExternalFilesDir can
        // return null when storage is unavailable, which throws here.
        super(context, "prestashopgeneric_mobile_app.db", context.getExternalFilesDir(null).getAbsolutePath(), null, 3);
    }
}
