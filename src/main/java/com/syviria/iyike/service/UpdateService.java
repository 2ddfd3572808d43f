/*
 * Android service that downloads an APK and shows its progress in a custom notification. onCreate
 * builds the notification and its RemoteViews once. onStartCommand reads the URL and the target
 * screen from the intent, marks the app as updating, posts the notification and starts the
 * download with this service as the callback. The download reports back through updateProgressBar,
 * downloadFinished or downloadFailed, which update or cancel the same notification, clear the
 * updating flag and stop the service.
 */
package com.syviria.iyike.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MainManageActivity;
import com.syviria.iyike.activity.SettingActivity;
import com.syviria.iyike.model.InitAPKInterface;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.MethodUtil;

public class UpdateService extends Service implements InitAPKInterface {

    private NotificationManager mNotificationManager = null;
    private Notification mNotification = null;
    private RemoteViews mRemoteViews;

    /**
     * A fixed ID, so every notify and cancel call targets the same notification.
     */
    private int mNotificationId = 1234;
    /**
     * The last percentage shown; downloadFailed reuses it so the bar stays where the download
     * stopped.
     */
    private int mProgress = 0;

    private String mUrl = null;

    /**
     * A value of 1 makes the notification open SettingActivity, and any other value opens
     * MainManageActivity.
     */
    private int mStartActivity = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotification = new Notification();
        mNotification.icon = android.R.drawable.stat_sys_download;
        mNotification.tickerText = getString(R.string.app_name) + "更新";
        mNotification.when = System.currentTimeMillis();
        mNotification.defaults = Notification.DEFAULT_LIGHTS;

        mRemoteViews = new RemoteViews(getPackageName(), R.layout.service_update_version);
        mNotification.contentView = mRemoteViews;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent nothing is downloaded and the updating flag is cleared.
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            mStartActivity = intent.getIntExtra("startActivity", 0);
            // Sets the flag before the download starts; downloadFinished, downloadFailed and
            // onDestroy each clear it again.
            ARUtil.getInstance().saveIsUpdating(this, true);
            MethodUtil.getInstance().showCustomToast(this, getString(R.string.downloading_msg), 2000);
            // Must be built after mStartActivity is read, because getPendingIntent picks its
            // target from that field.
            PendingIntent pendingIntent = getPendingIntent();
            mNotification.setLatestEventInfo(this, "", "", pendingIntent);
            mNotificationManager.notify(mNotificationId, mNotification);
            ARUtil.getInstance().downloadAPK(mUrl, this);
        } else {
            ARUtil.getInstance().saveIsUpdating(this, false);
        }
        // If the process is killed, the system restarts the service with the last intent, so the
        // download starts again with the same URL.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void updateProgressBar(long totalSize, long currSize) {
        // The percentage is currSize divided by totalSize, times 100, truncated. For example, 3 of
        // 8 gives 37.5, shown as 37. With totalSize 0 the float result is Infinity or NaN, which
        // the int cast turns into Integer.MAX_VALUE or 0.
        mProgress = (int) (currSize * 1.0f / totalSize * 100);
        mRemoteViews.setTextViewText(R.id.tv_progress, getString(R.string.app_downloaded_progress, mProgress));
        mRemoteViews.setProgressBar(R.id.pb_download, 100, mProgress, false);
        // Reassigns contentView each time, since setLatestEventInfo in onStartCommand can replace
        // it, then notifies again so the status bar shows the change.
        mNotification.contentView = mRemoteViews;
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    @Override
    public void downloadFinished() {
        // Removes the notification on success, whereas a failure leaves it up with an error
        // message.
        mNotificationManager.cancel(mNotificationId);
        ARUtil.getInstance().saveIsUpdating(this, false);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag here as well resets it however the service ends, including when the
        // system stops it.
        ARUtil.getInstance().saveIsUpdating(this, false);
    }

    @Override
    public void downloadFailed() {
        // Keeps the notification on screen with the failure text and the last progress value
        // before clearing the flag and stopping.
        mRemoteViews.setTextViewText(R.id.tv_progress, getString(R.string.app_download_failed));
        mRemoteViews.setProgressBar(R.id.pb_download, 100, mProgress, false);
        mNotification.contentView = mRemoteViews;
        mNotificationManager.notify(mNotificationId, mNotification);
        ARUtil.getInstance().saveIsUpdating(this, false);
        stopSelf();
    }

    /**************************       Private       **************************/

    private PendingIntent getPendingIntent() {
        // Chooses which screen opens when the notification is tapped.
        if (mStartActivity == 1) {
            return PendingIntent.getActivity(this, 0, new Intent(this, SettingActivity.class), 0);
        } else {
            return PendingIntent.getActivity(this, 0, new Intent(this, MainManageActivity.class), 0);
        }
    }
}
