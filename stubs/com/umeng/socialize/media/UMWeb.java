package com.umeng.socialize.media;

/** Stand-in for Umeng's UMWeb: a web page link. */
public class UMWeb extends BaseMediaObject {
    final String url;

    public UMWeb(String url, String title, String description, UMImage thumb) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
    }

    public String toUrl() {
        return url;
    }
}
