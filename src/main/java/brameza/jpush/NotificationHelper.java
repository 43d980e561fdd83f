/*
 * Posts one system notification under the id given at construction. It goes either through the
 * support-library compat builder or, for big-text notifications on API 16 and above, through the
 * platform builder with BigTextStyle. Both paths set the content intent, small icon, ticker,
 * timestamp and auto-cancel, and turn the three boolean switches into a mask of default sound,
 * vibration and lights. Posting again through the same helper replaces the earlier notification,
 * because the id is fixed per instance.
 */
package brameza.jpush;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {
    int uniqueId = (int) SystemClock.uptimeMillis();
    private NotificationManager notificationManager;
    private Context context;
    /**
     * Holds the most recently built notification; each show call overwrites it.
     */
    private Notification notification;
    /**
     * Created once in the constructor and updated in place by buildCompatNotification, so repeated
     * showNotification calls reuse it.
     */
    private NotificationCompat.Builder compatBuilder;
    /**
     * Assigned only in buildNotification, which showBigTextNotification calls just before reading
     * it.
     */
    private Notification.Builder builder;
    /**
     * Passed to every notify call; posting with an id that is already showing replaces that
     * notification.
     */
    private int notifyId;

    public NotificationHelper(Context context, int notifyId) {
        this.notifyId = notifyId;
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(context.NOTIFICATION_SERVICE);
        compatBuilder = new NotificationCompat.Builder(this.context);
    }

    /*
   * notification with default style
   */
    public void showNotification(PendingIntent pendingIntent, int smallIconResId, String ticker, String title, String content,
                                 boolean needSound, boolean needVibrate, boolean needLights) {
        buildCompatNotification(pendingIntent, smallIconResId, ticker, title, content, needSound, needVibrate, needLights);
        postNotification();
    }

    /*
     * 大文本通知，低于 API 16 的设备使用普通布局
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showBigTextNotification(PendingIntent pendingIntent, int smallIconResId, String ticker, String title, String content,
                                        boolean needSound, boolean needVibrate, boolean needLights) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            showNotification(pendingIntent, smallIconResId, ticker, title, content, needSound, needVibrate, needLights);
        } else {
            buildNotification(pendingIntent, smallIconResId, ticker, needSound, needVibrate, needLights);
            // Title and content are set here because buildNotification sets only the fields shared
            // with other notification styles.
            builder.setContentTitle(title);
            builder.setContentText(content);
            //单击后自动关闭
            builder.setAutoCancel(true);
            // setContentText gives the collapsed single line, while bigText shows the full content
            // when the notification is expanded; build() on the style returns the finished
            // notification.
            notification = new Notification.BigTextStyle(builder).bigText(content).build();
            notificationManager.notify(notifyId, notification);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void buildNotification(PendingIntent pendingIntent, int smallIconResId, String ticker, boolean needSound, boolean needVibrate,
                                   boolean needLights) {
        builder = new Notification.Builder(context);
        // Creating the "jpush" channel again on later calls does not add a second channel with
        // that id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26+ shows a notification only on a channel.
            notificationManager.createNotificationChannel(new android.app.NotificationChannel("jpush", "推送消息", NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId("jpush");
        }
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(smallIconResId);
        builder.setTicker(ticker);
        builder.setWhen(System.currentTimeMillis());

        // Example: needSound true, needVibrate true and needLights false give DEFAULT_SOUND |
        // DEFAULT_VIBRATE, the mask used for custom push messages.
        int defaults = 0;

        if (needSound) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (needVibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (needLights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }

        builder.setDefaults(defaults);
    }

    private void buildCompatNotification(PendingIntent pendingIntent, int smallIconResId, String ticker, String title, String content,
                                         boolean needSound, boolean needVibrate, boolean needLights) {
        compatBuilder.setContentIntent(pendingIntent);
        compatBuilder.setSmallIcon(smallIconResId);
        compatBuilder.setTicker(ticker);
        compatBuilder.setContentTitle(title);
        compatBuilder.setContentText(content);
        compatBuilder.setWhen(System.currentTimeMillis());
        compatBuilder.setAutoCancel(true);
        // Only the compat path sets a priority; on API 26 and above the platform path takes the
        // channel's high importance instead.
        compatBuilder.setPriority(Notification.PRIORITY_MAX);
        // Built from the three switches in the same way as in buildNotification.
        int defaults = 0;

        if (needSound) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (needVibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (needLights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }

        compatBuilder.setDefaults(defaults);
    }

    private void postNotification() {
        notification = compatBuilder.build();
        notificationManager.notify(notifyId, notification);
    }


}
