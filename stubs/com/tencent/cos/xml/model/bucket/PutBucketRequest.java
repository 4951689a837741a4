package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

/** Stand-in for Tencent COS's PutBucketRequest: create a bucket. */
public class PutBucketRequest extends CosXmlRequest {
    public PutBucketRequest(String bucket) {
        super(bucket);
    }
}
