// Stand-in for the iFlytek SDK's SpeechError.
package com.iflytek.cloud;

public class SpeechError {
    private final String description;

    public SpeechError(String description) {
        this.description = description;
    }

    public String getErrorDescription() {
        return description;
    }
}
