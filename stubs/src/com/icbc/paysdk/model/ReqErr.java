// Stand-in for the ICBC pay SDK error answer (com.icbc.paysdk, vendor AAR, not served).
package com.icbc.paysdk.model;

public class ReqErr {
    private final String errorType;
    private final String errorMsg;

    public ReqErr(String errorType, String errorMsg) {
        this.errorType = errorType;
        this.errorMsg = errorMsg;
    }

    public String getErrorType() { return errorType; }

    public String getErrorMsg() { return errorMsg; }
}
