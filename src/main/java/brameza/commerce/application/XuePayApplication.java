/*
 * Keeps the application instance in a static so that any code can reach a Context, along with a
 * list of open pages and a few payment flags. Pages join the list only through addActivity,
 * registerActivity or setCurrentActivity, and the lifecycle callback set up in onCreate takes each
 * page out when it is destroyed. instance is set first in onCreate, so getContext is non-null
 * while the rest of onCreate runs.
 */
package brameza.commerce.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.brameza.xuepay.di.AppInitializer;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import timber.log.Timber;

import brameza.commerce.network.VolleyRequests;

/**
 * 应用入口：保存全局 Context、打开的页面列表与支付状态，启动网络队列、依赖注入与推送
 */
public class XuePayApplication extends Application implements HasActivityInjector {

    private static XuePayApplication instance;
    /** 打开的页面，退出应用时逐个关闭 */
    private static final List<Activity> activities = new ArrayList<>();
    private static Activity currentActivity;

    /**
     * Package-private and filled from outside by XuePayApplicationInjector; it is null until that
     * has run.
     */
    DispatchingAndroidInjector<Activity> activityInjector;

    private boolean needOpenScanPay = false;
    /** 支付状态：1 未支付/取消，2 已返回支付结果 */
    private int payState;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A tree is planted only if none exists, so a tree planted earlier does not get a second
        // one that would log each line twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        VolleyRequests.initQueue(this);
        AppInitializer.initialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destruction is the only event with work: it keeps destroyed pages out of the
                // list and clears currentActivity if it pointed to this page.
                activities.remove(activity);
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
        JPushInterface.init(this);
    }

    public static XuePayApplication getInstance() {
        return instance;
    }

    /**
     * getContext and getAppContext both return the application object, and both return null before
     * onCreate.
     */
    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    public static void addActivity(Activity activity) {
        // contains compares pages by identity, since Activity does not override equals, so each
        // page is listed only once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void registerActivity(Activity activity) {
        addActivity(activity);
    }

    public static void setCurrentActivity(Activity activity) {
        // The current page also joins the list, so finishActivities closes it too.
        currentActivity = activity;
        addActivity(activity);
    }

    /**
     * 关闭所有记录的页面
     */
    static void finishActivities() {
        // Loops over a copy so that changes to the list during the loop cannot break it; pages
        // that are already finishing are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        currentActivity = null;
    }

    /**
     * 退出应用：关闭所有页面及当前页面
     */
    public void exitApp(Activity activity) {
        finishActivities();
        // Also closes the given page, which may never have been added to the list.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public boolean needOpenScanPay() {
        return needOpenScanPay;
    }

    public void setNeedOpenScanPay(boolean needOpenScanPay) {
        this.needOpenScanPay = needOpenScanPay;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }
}
