// Stand-in for the iFlytek SDK's SpeechSynthesizer, a speech device: it logs what it would say and is
// speaking from startSpeaking until stopSpeaking.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechSynthesizer {
    private static SpeechSynthesizer synthesizer;
    private SynthesizerListener listener;
    private boolean speaking;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        if (initListener != null) {
            initListener.onInit(0);
        }
        return synthesizer;
    }

    public static SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    /**
     * Only logs the text, and speaking never ends by itself, unlike iFlytek, which plays the audio
     * and completes when it ends.
     */
    public void startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        Log.i("SpeechSynthesizer", text);
        this.listener = listener;
        speaking = true;
        if (listener != null) {
            listener.onSpeakBegin();
        }
    }

    public void stopSpeaking() {
        if (speaking) {
            speaking = false;
            if (listener != null) {
                listener.onCompleted(null);
            }
        }
    }

    public boolean isSpeaking() {
        return speaking;
    }
}
