package com.umeng.socialize.media;

/** Stand-in for Umeng's BaseMediaObject: what a share carries. */
public abstract class BaseMediaObject {
    protected UMImage thumb;
    protected String title;
    protected String description;

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
