// Stand-in for the Baidu TTS SDK's SpeechSynthesizer: only named by a field, never used.
package com.baidu.tts.client;

public class SpeechSynthesizer {
}
