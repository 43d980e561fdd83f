// Stand-in for the JPush SDK (cn.jpush.android, not served): the push service. A started intent
// that carries a message (extras cn.jpush.android.MESSAGE / TITLE / EXTRA) is delivered to this
// app as the MESSAGE_RECEIVED broadcast, the way the SDK hands custom messages to the app's
// receiver. A start without a message (the receiver starts it on every broadcast) does nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(JPushInterface.EXTRA_MESSAGE)) {
            Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
            message.setPackage(getPackageName());
            message.putExtras(intent.getExtras());
            sendBroadcast(message);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
