package com.umeng.socialize.media;

/** Stand-in for Umeng's UMVideo: a video given by URL. */
public class UMVideo extends BaseMediaObject {
    final String url;

    public UMVideo(String url) {
        this.url = url;
    }
}
