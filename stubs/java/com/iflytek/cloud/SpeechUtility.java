// Stand-in for the iFlytek SDK's SpeechUtility: there is no speech service to register with.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
