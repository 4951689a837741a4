package com.baidu.tts.client;

/** Stand-in for Baidu TTS's SpeechError. */
public class SpeechError {
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
