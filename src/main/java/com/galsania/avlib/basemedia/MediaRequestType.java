package com.galsania.avlib.basemedia;

/** Format of the request strings handed to MediaNative. */
public enum MediaRequestType {
    XML_STREAM(1);

    private final int type;

    MediaRequestType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
