/*
 * Checks connectivity when the connectivity broadcast arrives and posts a disconnected
 * NetworkStateEvent on the default EventBus when no active network is connected. A restored
 * connection posts nothing.
 */
package com.brameza.xuepay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络状态广播（CONNECTIVITY_ACTION，页面动态注册）：网络断开时通过 EventBus 发出 {@link NetworkStateEvent}。
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores any other action the receiver might be registered for.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as disconnected.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        boolean connected = info != null && info.isConnected();
        if (!connected) {
            EventBus.getDefault().post(new NetworkStateEvent(false));
        }
    }

    /**
     * 网络状态事件
     */
    public static class NetworkStateEvent {
        /**
         * This receiver only ever constructs the event with false.
         */
        public final boolean connected;

        public NetworkStateEvent(boolean connected) {
            this.connected = connected;
        }
    }
}
