/*
 * Posts a single notification whose badge number is the current user's upload count, read from the
 * upload content provider. setNotice builds it with the application context and points taps at the
 * dashboard activity. It then queries the count and posts under a fixed id, so each call replaces
 * the earlier notification instead of adding another. cancelNoticeAll clears the static
 * SparseArray that all instances share and removes all notifications the application has posted.
 */
package com.fentanex.android.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.provider.VideoInfoProvider;
import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.StringUtil;

public class Notice {

    private static SparseArray<Integer> mSpare = new SparseArray<Integer>();

    private Notification mNotice;

    private NotificationManager mNoticeManager;

    private String TAG = Notice.class.getSimpleName();

    /**
     * Constant id passed to notify; reusing it makes each post replace the previous one.
     */
    private int id = 1;

    /**
     * Kept between calls, so when there is no user id or the cursor has no row, the previously
     * read count is posted again.
     */
    int count = 0;

    private Context mContext = FentanexApplication.getInstance().getApplicationContext();

    public Notice(Context context) {
        mNoticeManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setNotice (String title ,String text) {
        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, DashboardActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setWhen(System.currentTimeMillis())
                .setContentText(text)   // text of the notification
                .setContentTitle(title)
                .setTicker(text)
                .setSmallIcon(R.drawable.ic_launcher_logo)
                .setAutoCancel(false)
                .setOngoing(false);
        mBuilder.setContentIntent(mPendingIntent);

        String userId = (String) BeanUtil.getUserInfoByMap().get("id");
        if (StringUtil.hasLength(userId)) {
            // The user id is the only selection argument, with a null selection string, and only
            // the num column of the first row is read.
            Cursor cursor = mContext.getContentResolver().query(VideoInfoProvider.CONTENT_URI_UPLOAD, null, null, new String[]{userId}, null);
            if (cursor.moveToNext()){
                count = cursor.getInt(cursor.getColumnIndex("num"));
            }
            cursor.close();
        }
        mBuilder.setNumber(count);
        mNotice = mBuilder.getNotification();
        // The icon is replaced after building, so the posted icon differs from the small icon
        // given to the builder.
        mNotice.icon = R.drawable.ic_launcher_logo_on;
        Log.d(TAG,"upload count :" + count);
        mNotice.number = count;
        mNoticeManager.notify(id, mNotice);
    }

    public void cancelNoticeAll () {
        mSpare.clear();
        mNoticeManager.cancelAll();
    }

}
