// Stand-in for iFlytek speech (com.iflytek.speech, old MSC SDK, not served): playback callbacks.
package com.iflytek.speech;

public interface SynthesizerPlayerListener {
    void onEnd(SpeechError error);

    void onBufferPercent(int percent, int beginPos, int endPos);

    void onPlayBegin();

    void onPlayPaused();

    void onPlayPercent(int percent, int beginPos, int endPos);

    void onPlayResumed();
}
