/*
 * Wraps one lazily created speech synthesizer behind a process-wide singleton. The first speak
 * creates it on the application context with a fixed voice and speed, and every later speak and
 * stop reuses it. Init failures and synthesis errors are only logged.
 */
package com.sollabex.hxr.ps.utils;

import com.bridevel.xlog.XLog;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.sollabex.hxr.ps.PaiSongApplication;

/**
 * 语音播报：讯飞语音合成，第一次播报时创建。PaiSongApplication 已先调用 SpeechUtility.createUtility。
 */
public class TTSUtils {
    private static TTSUtils instance;
    private SpeechSynthesizer speechSynthesizer;

    public static synchronized TTSUtils getInstance() {
        if (instance == null) {
            instance = new TTSUtils();
        }
        return instance;
    }

    private SpeechSynthesizer getSynthesizer() {
        if (speechSynthesizer == null) {
            // Voice and speed are set only here, once at creation, so later calls never reset
            // them.
            speechSynthesizer = SpeechSynthesizer.createSynthesizer(PaiSongApplication.getApplication(), initListener);
            speechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
            speechSynthesizer.setParameter(SpeechConstant.SPEED, "50");
        }
        return speechSynthesizer;
    }

    /**
     * 播报文字，正在播报的内容被打断
     */
    public void speak(String text) {
        getSynthesizer().startSpeaking(text, synthesizerListener);
    }

    public void stop() {
        // Before the first speak no synthesizer exists, so stop does nothing.
        if (speechSynthesizer != null && speechSynthesizer.isSpeaking()) {
            speechSynthesizer.stopSpeaking();
        }
    }

    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A code of 0 means initialisation succeeded; any other code goes to the log.
            if (code != 0) {
                XLog.makeLog().e("语音合成初始化失败: " + code);
            }
        }
    };

    private SynthesizerListener synthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onCompleted(SpeechError error) {
            // A null error means the text finished speaking normally.
            if (error != null) {
                XLog.makeLog().e(error.getErrorDescription());
            }
        }
    };
}
