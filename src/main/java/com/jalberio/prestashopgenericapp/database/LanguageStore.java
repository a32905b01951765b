/*
 * Reads and writes rows of the language_details table in the database opened through
 * DatabaseHelper. Each Translated_texts maps to the id_lang, iso_code and translated_text columns.
 * Every method creates its own helper and closes what it opened before returning, so no connection
 * is kept between calls. initDatabase only opens the database so the helper can prepare it.
 * Lookups match by key, ignoring case, and by iso code, while deletes and inserts work on one
 * language or one row at a time.
 */
package com.jalberio.prestashopgenericapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.jalberio.prestashopgenericapp.models.language.Translated_texts;

public class LanguageStore {
    /**
     * The translation's unique key is stored in the id_lang column.
     */
    public static ContentValues toContentValues(Translated_texts newLang) {
        ContentValues values = new ContentValues();
        values.put("id_lang", newLang.getUnique_key());
        values.put("iso_code", newLang.getIso_code());
        values.put("translated_text", newLang.getTrans_text());
        return values;
    }

    /**
     * Returns "" when isoCode is null or empty or no row matches; when several rows match, the
     * first one's text is returned.
     */
    public static String getTranslatedText(Context context, String translationUniqueKey, String isoCode) {
        String translatedText = "";
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        if (isoCode != null && !isoCode.isEmpty()) {
            // lower() on both sides lets "Cart_Title" match "cart_title"; iso_code must match
            // exactly.
            String selectQuery = "select * from language_details where lower(id_lang) = lower(?) AND iso_code = ?";
            // String.valueOf turns a null key into the text "null", which is then matched like any
            // other key.
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(translationUniqueKey), isoCode});
            c.moveToFirst();
            if (c != null && c.getCount() > 0) {
                translatedText = c.getString(c.getColumnIndex("translated_text"));
            }
            c.close();
        }
        db.close();
        return translatedText;
    }

    /**
     * Opening a writable database makes SQLiteAssetHelper create or copy the database from assets;
     * nothing is read, and the helper is closed at once.
     */
    public static void initDatabase(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        dbHelper.getWritableDatabase();
        dbHelper.close();
    }

    public static void deleteByIsoCode(Context context, String isoCode) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Every row for that language is removed; the iso code is bound as a parameter, not pasted
        // into the SQL.
        database.execSQL("delete from language_details where iso_code=?;", new Object[]{String.valueOf(isoCode)});
        database.close();
        dbHelper.close();
    }


    /**
     * Each row gets its own helper, connection and transaction, ended and closed even when its
     * insert fails, so a failed insert, such as a duplicate, skips only that row and the others
     * are still stored.
     */
    public static void insertTranslations(Context context, Translated_texts[] translatedArray) {
        for (Translated_texts translations : translatedArray) {
            try {
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    ContentValues contentValues = toContentValues(translations);
                    db.insertOrThrow("language_details", null, contentValues);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                    dbHelper.close();
                }
            } catch (Exception e) {
                // A toast appears for each failed row, so many failures show many toasts.
                Toast.makeText(context, "Something went wrong with the insertion operation. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
