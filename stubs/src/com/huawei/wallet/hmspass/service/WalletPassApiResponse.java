// Stand-in for the Huawei wallet pass SDK (com.huawei.wallet.hmspass, not served): the answer of a
// wallet pass call, a return code ("0" = done) and its text.
package com.huawei.wallet.hmspass.service;

public class WalletPassApiResponse {
    private String returnCode;
    private String returnRes;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnRes() {
        return returnRes;
    }

    public void setReturnRes(String returnRes) {
        this.returnRes = returnRes;
    }
}
