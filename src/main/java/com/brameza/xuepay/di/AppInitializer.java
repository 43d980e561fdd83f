/*
 * Builds the application-wide component from the XuePayApplication and injects that application's
 * fields. It then registers a listener that logs each activity lifecycle step through Timber at
 * debug level. Call initialize early in startup, because the application's injected fields stay
 * unset until it runs. Each call registers one more listener.
 */
package com.brameza.xuepay.di;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import brameza.commerce.application.XuePayApplication;
import timber.log.Timber;

/**
 * 全局组件
 *
 */
public class AppInitializer {

    public static void initialize(XuePayApplication xuePayApp) {
        // The builder needs application(...) before build(). The built component serves only this
        // one inject call and is not stored.
        com.brameza.xuepay.di.XuePayAppComponentFactory
                .builder()
                .application(xuePayApp)
                .build()
                .inject(xuePayApp);

        // Every callback only logs the activity's fully qualified class name followed by the event
        // word, for example "<class name> paused".
        xuePayApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Timber.d("%s created", activity.getClass().getName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Timber.d("%s started", activity.getClass().getName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Timber.d("%s resumed", activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Timber.d("%s paused", activity.getClass().getName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Timber.d("%s stopped", activity.getClass().getName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Timber.d("%s saveInstanceState", activity.getClass().getName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Timber.d("%s destroyed", activity.getClass().getName());
            }
        });
    }
}
