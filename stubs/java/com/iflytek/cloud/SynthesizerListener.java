// Stand-in for the iFlytek SDK's SynthesizerListener: error is null when speaking ended normally.
package com.iflytek.cloud;

public interface SynthesizerListener {
    void onSpeakBegin();

    void onCompleted(SpeechError error);
}
