package com.snail.mobilesdk.upgrade.downloadManager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Owns {@link Downloads#ALL_DOWNLOADS_CONTENT_URI}: VersionUtil deletes the rows of a cleared APK
 * through it. The download manager itself uses DownloadDatabase.
 */
public class DownloadProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only delete works; query, insert, getType and update answer null or 0.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The key -1 leaves the rows to the caller's selection, so a null selection deletes every
        // download. The uri is not looked at.
        return DownloadDatabase.getInstance().delete(-1, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
