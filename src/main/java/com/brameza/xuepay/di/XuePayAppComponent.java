/*
 * Describes the application-wide component. Its Builder takes the Application, build() creates the
 * component, and inject fills a XuePayApplication's fields.
 */
package com.brameza.xuepay.di;

import android.app.Application;

import brameza.commerce.application.XuePayApplication;

/**
 * 全局依赖
 */
public interface XuePayAppComponent {

    void inject(XuePayApplication xuePayApp);

    interface Builder {

        com.brameza.xuepay.di.XuePayAppComponent.Builder application(Application application);

        com.brameza.xuepay.di.XuePayAppComponent build();
    }
}
