package com.tencent.imsdk;

/** Stand-in for Tencent IM's TIMElem: one element of a message. */
public abstract class TIMElem {
    public abstract TIMElemType getType();
}
