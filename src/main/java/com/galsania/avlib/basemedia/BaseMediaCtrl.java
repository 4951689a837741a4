package com.galsania.avlib.basemedia;

/** Base of the media controllers. */
public abstract class BaseMediaCtrl {
}
