/*
 * Keeps the signed-in account and a saved setup page in a local SQLite file. onCreate builds the
 * Client and Page tables the first time the file is opened. addClient empties Client before
 * inserting, so only the newest account stays. ListClient and PageSituation read through list,
 * which turns each row into a map keyed by column name. Each method opens and closes its own
 * database handle.
 */
package com.elrinex.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The phone's own store: the logged-in account (Client) and the setup page to return to (Page).
 */
public class Database extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "elrinex.db";
    /**
     * Raising the version makes SQLiteOpenHelper call onUpgrade, which as written leaves the
     * existing tables as they are.
     */
    private static final int DATABASE_VERSION = 1;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file does not exist yet. Installed copies see later
        // schema changes only through onUpgrade.
        db.execSQL("CREATE TABLE Client (id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, pass TEXT, role TEXT, name TEXT, userID TEXT)");
        db.execSQL("CREATE TABLE Page (id INTEGER PRIMARY KEY AUTOINCREMENT, page TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Keeps one account: the new one replaces any stored before.
     */
    public void addClient(String user, String pass, String role, String name, String userID) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting every row first keeps the table down to the single latest account.
        db.delete("Client", null, null);
        ContentValues values = new ContentValues();
        values.put("user", user);
        values.put("pass", pass);
        values.put("role", role);
        values.put("name", name);
        values.put("userID", userID);
        db.insert("Client", null, values);
        db.close();
    }

    public ArrayList<HashMap<String, String>> ListClient() {
        // Ordering by id returns rows in insertion order. Because addClient deletes first, there
        // is at most one row.
        return list("SELECT user, pass, role, name, userID FROM Client ORDER BY id");
    }

    public ArrayList<HashMap<String, String>> PageSituation() {
        return list("SELECT page FROM Page ORDER BY id");
    }

    public void deleteClient() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("Client", null, null);
        db.close();
    }

    private ArrayList<HashMap<String, String>> list(String sql) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // A null column becomes "", so callers can read any selected key, such as
                // "userID", without a null check.
                row.put(cursor.getColumnName(i), cursor.getString(i) == null ? "" : cursor.getString(i));
            }
            rows.add(row);
        }
        cursor.close();
        db.close();
        return rows;
    }
}
