// Stand-in for iFlytek speech (com.iflytek.speech, old MSC SDK, not served): an error answer.
package com.iflytek.speech;

public class SpeechError {
    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorDesc() { return description; }
}
