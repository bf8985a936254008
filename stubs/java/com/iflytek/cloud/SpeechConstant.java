// Stand-in for the iFlytek SDK's SpeechConstant: the parameter names TTSUtils sets.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String VOICE_NAME = "voice_name";
    public static final String SPEED = "speed";
}
