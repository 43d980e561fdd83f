/*
 * Calls a wallet pass service over AIDL. Each public call first checks with PackageUtil that the
 * wallet app is installed and returns that result unchanged if its code is not "0". Otherwise it
 * binds by intent action, blocks until the connection callback supplies the service proxy, and
 * forwards the call. A RemoteException is logged and leads to null, except in modifyNFCCard, which
 * reports through its callback.
 */
package com.wallet.pass;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.wallet.hmspass.service.IHwWalletHmsPassAidlInterface;
import com.huawei.wallet.hmspass.service.IpassModifyNFCCardImpl;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;

public class WalletPassClient {

    private static final String TAG = "";

    /**
     * Static, so every client instance shares it. notifyAll wakes all waiters, and each waiter
     * rechecks its own service field.
     */
    private static Object LOCK = new Object();

    private Context context;
    /**
     * Tells disconnectHmsPassService whether there is a binding to release.
     */
    private boolean bound = false;
    private IHwWalletHmsPassAidlInterface service;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.i(TAG, "onServiceConnected");
            synchronized (LOCK) {
                // Setting the proxy and notifying under LOCK lets the thread blocked in
                // bindHmsPassService see the new value when it wakes.
                service = IHwWalletHmsPassAidlInterface.Stub.asInterface(iBinder);
                bound = true;
                LOCK.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            synchronized (LOCK) {
                // Waiters wake, find service null and keep waiting until a reconnection.
                service = null;
                bound = false;
                LOCK.notifyAll();
            }
        }
    };

    public WalletPassClient(Context context) {
        // The application context is kept, and the same context is used later for unbindService.
        this.context = context.getApplicationContext();
    }

    /**
     * Android delivers ServiceConnection callbacks on the main thread, so this blocking wait must
     * run on another thread.
     */
    private void bindHmsPassService() {
        synchronized (LOCK) {
            // Binds only when there is no proxy yet; an already-connected client skips straight
            // past the wait.
            if (service == null) {
                Log.i(TAG, "begin to bind HmsPass service");
                Intent intent = new Intent();
                intent.setAction("com.huawei.wallet.hmspass.action.CALL_AIDL_SERVICE");
                intent.setPackage("");
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
            // Block until the connection callback delivers the service
            while (service == null) {
                // An interrupt is only logged, and the loop keeps waiting.
                try {
                    Log.i(TAG, "iHwWalletHmsPassAidlInterface is null, lock.wait()");
                    LOCK.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "bindHmsPassService() InterruptedException");
                }
            }
        }
    }

    public void disconnectHmsPassService() {
        if (bound) {
            Log.i(TAG, "disconnectHmsPassService");
            // unbindService does not trigger onServiceDisconnected, so the fields are reset here,
            // and the next call binds again.
            context.unbindService(connection);
            bound = false;
            service = null;
        }
    }

    public WalletPassApiResponse canAddPass(String appId, String card) {
        WalletPassApiResponse response = checkWalletInstalled();
        // A "9" response from the install check goes back to the caller without any binding.
        if (!"0".equals(response.getReturnCode())) {
            return response;
        }

        bindHmsPassService();
        try {
            return service.canAddPass(appId, card);
        } catch (RemoteException e) {
            Log.e(TAG, "canAddPass RemoteException");
        }
        // Reached only after a RemoteException.
        return null;
    }

    public WalletPassApiResponse addPass(String params) {
        WalletPassApiResponse response = checkWalletInstalled();
        if (!"0".equals(response.getReturnCode())) {
            return response;
        }

        bindHmsPassService();
        try {
            return service.addPass(params);
        } catch (RemoteException e) {
            Log.e(TAG, "addPass RemoteException");
        }
        return null;
    }

    public WalletPassApiResponse requireAccessToken(String appId) {
        WalletPassApiResponse response = checkWalletInstalled();
        if (!"0".equals(response.getReturnCode())) {
            return response;
        }

        bindHmsPassService();
        try {
            return service.requireAccessToken(appId);
        } catch (RemoteException e) {
            Log.e(TAG, "requireAccessToken RemoteException");
        }
        return null;
    }

    public WalletPassApiResponse requireAccessCardSec(String appId, String card, String seid) {
        WalletPassApiResponse response = checkWalletInstalled();
        if (!"0".equals(response.getReturnCode())) {
            return response;
        }

        bindHmsPassService();
        try {
            return service.requireAccessCardSec(appId, card, seid);
        } catch (RemoteException e) {
            Log.e(TAG, "requireAccessCardSec RemoteException");
        }
        return null;
    }

    public void modifyNFCCard(String appId, String cardType, String param, String appId2, String jsonObject, IpassModifyNFCCardImpl callback) {
        WalletPassApiResponse response = checkWalletInstalled();
        try {
            if (!"0".equals(response.getReturnCode())) {
                // Failures are reported through the callback rather than returned; a
                // RemoteException is only logged.
                callback.modifyCallBack(response);
            } else {
                bindHmsPassService();
                service.modifyNFCCard(appId, cardType, param, appId2, jsonObject, callback);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "modifyNFCCard RemoteException");
        }
    }

    // Returns code "0" when the wallet app is present, otherwise "9" with a message
    private WalletPassApiResponse checkWalletInstalled() {
        // Built fresh on each call, so callers may keep or change the returned object.
        WalletPassApiResponse response = new WalletPassApiResponse();
        if (!PackageUtil.isAppInstalled(context, "")) {
            response.setReturnCode("9");
            response.setReturnRes("Please install wallet app");
            return response;
        }
        response.setReturnCode("0");
        return response;
    }
}
