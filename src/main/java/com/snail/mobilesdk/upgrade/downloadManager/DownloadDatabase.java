package com.snail.mobilesdk.upgrade.downloadManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.ParcelFileDescriptor;

import com.snail.MobileSDK;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The SQLite store of downloads. A key above 0 picks the row with that id, any other key
 * leaves the rows to the where clause. Each change is announced on
 * {@link Downloads#ALL_DOWNLOADS_CONTENT_URI}, which DownloadService observes.
 */
public class DownloadDatabase implements DataOperate {
    private static final String DB_NAME = "snail_downloads.db";
    private static final int DB_VERSION = 1;

    private static DownloadDatabase sInstance;

    private Context mContext;
    private SQLiteOpenHelper mOpenHelper;

    private DownloadDatabase(Context context) {
        // The application context lives as long as the process, so the singleton keeps no activity
        // alive. The given context is used only when it has none.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so only one instance is created and initialized. DownloadService also locks
     * this instance around each pass.
     */
    public static synchronized DownloadDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadDatabase(MobileSDK.getContext());
            sInstance.init();
        }
        return sInstance;
    }

    @Override
    public void init() {
        mOpenHelper = new SQLiteOpenHelper(mContext, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(Downloads.CREATE_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public long insert(ContentValues values) {
        // insert returns -1 on failure. The change is announced either way.
        long id = mOpenHelper.getWritableDatabase().insert(Downloads.TABLE, null, values);
        notifyChange();
        return id;
    }

    @Override
    public int update(long key, ContentValues values, String where, String[] whereArgs) {
        Selection s = new Selection(key, where, whereArgs);
        int count = mOpenHelper.getWritableDatabase().update(Downloads.TABLE, values, s.where, s.args);
        // Nothing is announced when no row matched, so an update that changes nothing does not
        // cause another service pass.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(long key, String where, String[] whereArgs) {
        Selection s = new Selection(key, where, whereArgs);
        int count = mOpenHelper.getWritableDatabase().delete(Downloads.TABLE, s.where, s.args);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public Cursor query(long key, String[] projection, String where, String[] whereArgs, String sortOrder) {
        Selection s = new Selection(key, where, whereArgs);
        return mOpenHelper.getReadableDatabase().query(Downloads.TABLE, projection, s.where, s.args,
                null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(long downloadId, String mode) throws FileNotFoundException {
        Cursor cursor = query(downloadId, new String[]{"_data"}, null, null, null);
        String path = null;
        try {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        // A key of 0 or less would have matched any row, so such an id never gets a file, even if
        // a row came back.
        if (downloadId <= 0 || path == null) {
            throw new FileNotFoundException("no file for download " + downloadId);
        }
        // An unknown mode string makes parseMode throw IllegalArgumentException.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private void notifyChange() {
        mContext.getContentResolver().notifyChange(Downloads.ALL_DOWNLOADS_CONTENT_URI, null);
    }

    /** The where clause and its arguments, with the key's id as the last argument. */
    private static class Selection {
        String where;
        String[] args;

        Selection(long key, String where, String[] whereArgs) {
            this.where = where;
            this.args = whereArgs;
            if (key > 0) {
                // Example: key 7, where "status = ?" and args {"200"} give "(status = ?) AND _id =
                // ?" with {"200", "7"}. The parentheses keep an OR in the caller's clause from
                // escaping the id check. A null where gives "_id = ?" with {"7"}.
                this.where = (where == null ? "" : "(" + where + ") AND ") + "_id" + " = ?";
                int n = whereArgs == null ? 0 : whereArgs.length;
                this.args = new String[n + 1];
                if (n > 0) {
                    System.arraycopy(whereArgs, 0, this.args, 0, n);
                }
                this.args[n] = String.valueOf(key);
            }
        }
    }
}
