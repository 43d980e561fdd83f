// Stand-in for the Huawei wallet pass SDK (com.huawei.wallet.hmspass, not served): the callback that
// receives the answer of modifyNFCCard.
package com.huawei.wallet.hmspass.service;

import android.os.RemoteException;

public interface IpassModifyNFCCardImpl {
    void modifyCallBack(WalletPassApiResponse response) throws RemoteException;
}
