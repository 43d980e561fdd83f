/*
 * Counters live in "xp_analytics": int counts under keys that start with event_, page_ or
 * session_, and long millisecond totals under duration_. register and unregister share the
 * singleton's resumedPage and resumedAt, so each page needs both calls in order for its time to be
 * added. Closing pages is handed to XuePayApplication.
 */
package brameza.commerce.application;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 统计：页面会话（register/unregister）、页面访问、事件次数与登录用户，记录在 SharedPreferences
 * "xp_analytics" 中；并负责关闭全部页面 / 退出应用
 */
public class AppLifecycleTracker {
    private static final String TAG = "AppLifecycleTracker";
    private static final AppLifecycleTracker instance = new AppLifecycleTracker();

    private String userId;
    private String resumedPage;
    private long resumedAt;

    public static AppLifecycleTracker getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("xp_analytics", Context.MODE_PRIVATE);
    }

    private static void count(Context context, String key) {
        // A null context falls back to the application; if that is null too, the count is skipped
        // without notice.
        Context ctx = context != null ? context : XuePayApplication.getContext();
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = prefs(ctx);
        // A missing key starts at 0, so the first count stores 1; apply writes to disk in the
        // background.
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }

    /** 绑定统计用户（登录后） */
    public static void bindUser(AppLifecycleTracker tracker, String userId) {
        // userId is kept in memory even when there is no context to store it.
        tracker.userId = userId;
        Context ctx = XuePayApplication.getContext();
        if (ctx != null) {
            prefs(ctx).edit().putString("user_id", userId).apply();
        }
        Log.d(TAG, "bindUser " + userId);
    }

    public static void trackEvent(Context context, String eventId) {
        count(context, "event_" + eventId);
        Log.d(TAG, "event " + eventId);
    }

    public static void recordEvent(Context context, String eventId) {
        trackEvent(context, eventId);
    }

    public static void trackPage(String pageName) {
        count(null, "page_" + pageName);
        Log.d(TAG, "page " + pageName);
    }

    public static void trackPage(Activity activity, String pageName) {
        count(activity, "page_" + pageName);
        Log.d(TAG, "page " + pageName);
    }

    public static void track(Activity activity, String pageName) {
        trackPage(activity, pageName);
    }

    /** 页面会话开始（onResume） */
    public static void register(Activity activity) {
        // Only one page is tracked at a time: a second register before unregister replaces the
        // first page and its start time.
        instance.resumedPage = activity.getClass().getSimpleName();
        instance.resumedAt = System.currentTimeMillis();
        count(activity, "session_" + instance.resumedPage);
    }

    /** 页面会话结束（onPause），累计停留时长 */
    public static void unregister(Activity activity) {
        String page = activity.getClass().getSimpleName();
        // Pausing any page other than the last one registered adds nothing; for example, if A is
        // registered and then B, pausing A adds no time. The key is the class's simple name, so
        // two instances of one Activity class share a total.
        if (page.equals(instance.resumedPage)) {
            SharedPreferences sp = prefs(activity);
            String key = "duration_" + page;
            // Adds the elapsed milliseconds: resumed at 1000 and paused at 4000 adds 3000.
            sp.edit().putLong(key, sp.getLong(key, 0) + System.currentTimeMillis() - instance.resumedAt).apply();
            instance.resumedPage = null;
        }
    }

    /** 关闭全部页面 */
    public static void finishAllActivities() {
        XuePayApplication.finishActivities();
    }

    /** 退出应用：结束会话并关闭全部页面 */
    public static void exit() {
        // Drops the open session without storing its time.
        instance.resumedPage = null;
        XuePayApplication.finishActivities();
    }
}
