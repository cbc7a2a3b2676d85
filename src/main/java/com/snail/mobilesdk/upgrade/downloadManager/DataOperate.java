/*
 * Declares a storage contract for download records: insert, update, delete and query take a long
 * key, ContentValues and SQL-style where clauses, and openFile opens the stored file of one
 * download.
 */
package com.snail.mobilesdk.upgrade.downloadManager;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

public interface DataOperate {
	void init();
    long insert(ContentValues values);
    int update(long key, ContentValues values, String where, String[] whereArgs);
    int delete(long key, String where, String[] whereArgs);
    Cursor query(long key, String[] projection, String where,
            String[] whereArgs, String sortOrder);
    /**
     * Returns a descriptor for the download's file opened in the given mode; implementations may
     * throw FileNotFoundException instead.
     */
    ParcelFileDescriptor openFile(long downloadId, String mode) throws FileNotFoundException;
}
