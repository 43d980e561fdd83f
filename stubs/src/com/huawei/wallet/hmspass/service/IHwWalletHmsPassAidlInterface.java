// Stand-in for the Huawei wallet pass SDK (com.huawei.wallet.hmspass, not served): the wallet's pass
// service interface, the calls WalletPassClient makes. Stub.asInterface gives the service object of
// a binder in this process (the wallet itself is another app; no cross-process proxy is written).
package com.huawei.wallet.hmspass.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHwWalletHmsPassAidlInterface extends IInterface {
    WalletPassApiResponse canAddPass(String appId, String passTypeId) throws RemoteException;

    WalletPassApiResponse addPass(String hwPassData) throws RemoteException;

    WalletPassApiResponse requireAccessToken(String passTypeId) throws RemoteException;

    WalletPassApiResponse requireAccessCardSec(String passTypeId, String passId, String sign) throws RemoteException;

    void modifyNFCCard(String passTypeId, String passId, String cardParams, String reason, String sign,
                       IpassModifyNFCCardImpl callback) throws RemoteException;

    abstract class Stub extends Binder implements IHwWalletHmsPassAidlInterface {
        private static final String DESCRIPTOR = "com.huawei.wallet.hmspass.service.IHwWalletHmsPassAidlInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHwWalletHmsPassAidlInterface asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHwWalletHmsPassAidlInterface ? (IHwWalletHmsPassAidlInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
