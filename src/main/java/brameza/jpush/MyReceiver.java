/*
 * Handles broadcasts from the push SDK by branching on the intent action, after starting the SDK's
 * PushService and logging every extra. Custom messages are the only broadcasts turned into a
 * visible notification: the message's extra JSON yields a link that becomes the url extra of a
 * PendingIntent for WebMessageActivity. Notification-opened broadcasts build a web intent but
 * launch it only when pendingUrl holds text. Registration, notification-received, rich-push and
 * connection broadcasts, and any other action, are only logged.
 */
package brameza.jpush;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.service.PushService;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.R;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.utils.CodecUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.views.WebMessageActivity;

public class MyReceiver extends BroadcastReceiver {

    private static final String TAG = "JPush";

    /**
     * Never assigned, so opening a notification starts no activity while it
     * stays null or empty.
     */
    private String pendingUrl = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service is started for every broadcast before the action is examined, including
        // actions that fall to the unhandled branch.
        Intent serviceIntent = new Intent(context, PushService.class);
        context.startService(serviceIntent);

        Bundle bundle = intent.getExtras();
        // bundleToString walks the extras' keys, so each broadcast reaching here needs a non-null
        // extras bundle; the branches below also read it directly.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            // Only this branch posts a notification, built from this bundle's title, message and
            // extra JSON.
            showMessageNotification(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            // getInt yields 0 when the id key is absent.
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // Implicit intent for the WEB_MSG action; it is started from the application context,
            // which is not an activity, so FLAG_ACTIVITY_NEW_TASK is required.
            Intent webIntent = new Intent("WEB_MSG");
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webIntent.putExtra("JPush_title", "推送消息");
            if (!StringUtils.isEmpty(pendingUrl)) {
                webIntent.putExtra("url", pendingUrl);
                XuePayApplication.getContext().startActivity(webIntent);
            }

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            Log.d(TAG, "str " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Reads false when the extra is missing.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Each key is read with the getter for its type: the notification id as int, the
        // connection flag as boolean, the extra as JSON and everything else as a string. For
        // example, a notification id of 5 appends the line "key:cn.jpush.android.NOTIFICATION_ID,
        // value:5".
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra string is logged and skipped, so that key adds no line.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    // Each top-level JSON field gets its own line, so {"a":"1","b":"2"} adds one
                    // line ending "[a - 1]" and one ending "[b - 2]", both under the extra's key.
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Parsing fails before any field is read, so malformed JSON adds nothing for
                    // this key while lines for other keys are kept.
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void showMessageNotification(Context context, Bundle bundle) {
        String title = bundle.getString("cn.jpush.android.TITLE");
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        String extra = bundle.getString("cn.jpush.android.EXTRA");

        MessageMode messageMode = new MessageMode();
        messageMode.setTitle(title);
        messageMode.setMsg(message);
        messageMode.setExtra(extra);

        try {
            // Malformed extra JSON throws here; the exception is caught below and only printed, so
            // no notification is shown.
            JSONObject jsonObject = new JSONObject(extra);
            String pendingUrlKey = "_key";
            //服务端传进来的url加密串
            String encryptUrl = jsonObject.optString("message");
            // optString returns an empty string for a missing field, so a message without this
            // field posts no notification.
            if (!StringUtils.isEmpty(encryptUrl)) {
                //解码前把“*”和“|”还原为“+”和“/”
                encryptUrl = encryptUrl.replace("*", "+");
                encryptUrl = encryptUrl.replace("|", "/");
                String decodedUrl = CodecUtils.decode(encryptUrl);
                // A random UUID's hash gives almost always distinct ids, so a new message adds a
                // notification instead of replacing the last one. The same number is the
                // PendingIntent request code.
                int notificationId = UUID.randomUUID().hashCode();
                NotificationHelper helper = new NotificationHelper(context, notificationId);
                // The ticker is empty, sound and vibration are on and lights are off. The key is
                // non-empty, so the URL is attached whenever decoding returned non-null.
                helper.showBigTextNotification(createPendingIntent(context, notificationId, pendingUrlKey, decodedUrl, WebMessageActivity.class),
                        R.mipmap.launcher_tjac, "",
                        title, message, true, true, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The explicit intent is wrapped with FLAG_UPDATE_CURRENT, which replaces the extras of a
     * matching existing PendingIntent, and FLAG_IMMUTABLE, which stops fill-in intents from the
     * sender changing it.
     */
    private PendingIntent createPendingIntent(Context context, int requestCode, String keyValue, String urlValue, Class activityClass) {
        Intent i = new Intent(context, activityClass);

        // The new-task flag and both extras are added only when a key and a URL are given;
        // otherwise the intent just names the activity class. keyValue serves only this check and
        // is never stored as an extra name.
        if (!StringUtils.isEmpty(keyValue) && urlValue != null) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("JPush_title", "推送消息");
            i.putExtra("url", urlValue);
        }
        // Each notification has its own request code, so each keeps its own URL.
        return PendingIntent.getActivity(context, requestCode,
                i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
