package com.tencent.cos.xml.model;

/** Stand-in for Tencent COS's CosXmlRequest: a request on a bucket. */
public abstract class CosXmlRequest {
    public final String bucket;

    protected CosXmlRequest(String bucket) {
        this.bucket = bucket;
    }
}
