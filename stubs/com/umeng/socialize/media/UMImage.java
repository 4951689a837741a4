package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/** Stand-in for Umeng's UMImage: an image given by URL, local file or resource id. */
public class UMImage extends BaseMediaObject {
    final Object source;

    public UMImage(Context context, String url) {
        source = url;
    }

    public UMImage(Context context, File file) {
        source = file;
    }

    public UMImage(Context context, int resId) {
        source = resId;
    }
}
