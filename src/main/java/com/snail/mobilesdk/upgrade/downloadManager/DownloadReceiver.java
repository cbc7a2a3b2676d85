package com.snail.mobilesdk.upgrade.downloadManager;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * Taps on a finished download's notification: DOWNLOAD_OPEN installs the file, DOWNLOAD_HIDE
 * only dismisses. Either way the download stops being notified.
 */
public class DownloadReceiver extends BroadcastReceiver {
    public static final String ACTION_OPEN = "com.snail.mobilesdk.DOWNLOAD_OPEN";

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra("id", -1);
        // A missing id returns early. Passed on as a key, -1 would select every row.
        if (id == -1) {
            return;
        }
        DownloadDatabase database = DownloadDatabase.getInstance();
        // Cancelled before any lookup, so a tap removes the notification even when the row is
        // gone.
        RealSystemFacade.getInstance().cancelNotification(id);

        if (ACTION_OPEN.equals(intent.getAction())) {
            Cursor cursor = database.query(id, new String[]{"_data", "mimetype"}, null, null, null);
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    Intent view = new Intent(Intent.ACTION_VIEW);
                    File file = new File(cursor.getString(0));
                    view.setDataAndType(Uri.fromFile(file), cursor.getString(1));
                    // NEW_TASK is required to start an activity from a receiver's context.
                    view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(view);
                }
            } finally {
                cursor.close();
            }
        }

        ContentValues values = new ContentValues();
        // Leaving VISIBLE_NOTIFY_COMPLETED stops this download from being notified again, after
        // either action.
        values.put("visibility", Downloads.VISIBILITY_VISIBLE);
        database.update(id, values, null, null);
    }
}
