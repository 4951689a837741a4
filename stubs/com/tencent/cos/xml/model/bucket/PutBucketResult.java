package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlResult;

/** Stand-in for Tencent COS's PutBucketResult. */
public class PutBucketResult extends CosXmlResult {
}
