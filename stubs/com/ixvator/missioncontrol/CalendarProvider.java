package com.ixvator.missioncontrol;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar), which
 * MainActivity.calendar() queries. It holds only the events table (_id and title) in SQLite.
 */
public class CalendarProvider extends ContentProvider
{
    SQLiteDatabase database;

    @Override
    public boolean onCreate()
    {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return database.query("events", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Makes an event, as the calendar app does after the app's INSERT intent.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return ContentUris.withAppendedId(uri, database.insert("events", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }

    @Override
    public String getType(Uri uri) { return null; }
}
