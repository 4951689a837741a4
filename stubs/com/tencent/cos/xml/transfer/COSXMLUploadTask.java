package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.model.CosXmlResult;

/** Stand-in for Tencent COS's COSXMLUploadTask: an upload of one local file. */
public class COSXMLUploadTask extends COSXMLTask {
    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }
}
