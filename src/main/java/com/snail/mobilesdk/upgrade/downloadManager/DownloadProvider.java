package com.snail.mobilesdk.upgrade.downloadManager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * Owns {@link Downloads#ALL_DOWNLOADS_CONTENT_URI} (and ".../all_downloads/<id>") and hands each
 * call to DownloadDatabase.
 */
public class DownloadProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private static long keyOf(Uri uri) {
        return uri.getPathSegments().size() > 1 ? ContentUris.parseId(uri) : -1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return DownloadDatabase.getInstance().query(keyOf(uri), projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/download";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = DownloadDatabase.getInstance().insert(values);
        return id == -1 ? null : ContentUris.withAppendedId(Downloads.ALL_DOWNLOADS_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return DownloadDatabase.getInstance().delete(keyOf(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return DownloadDatabase.getInstance().update(keyOf(uri), values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return DownloadDatabase.getInstance().openFile(keyOf(uri), mode);
    }
}
