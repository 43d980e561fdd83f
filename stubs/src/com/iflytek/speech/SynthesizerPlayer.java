// Stand-in for iFlytek speech synthesis (com.iflytek.speech, old MSC SDK, not served). No iFlytek
// engine is present, so nothing is spoken: every playText ends at once with an error.
package com.iflytek.speech;

import android.content.Context;

public class SynthesizerPlayer {
    public static final int ERROR_ENGINE_NOT_PRESENT = 21001;

    private String voiceName;

    public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
        return new SynthesizerPlayer();
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public void playText(String text, String params, SynthesizerPlayerListener listener) {
        if (listener != null) {
            listener.onEnd(new SpeechError(ERROR_ENGINE_NOT_PRESENT, "语音合成引擎不存在"));
        }
    }
}
