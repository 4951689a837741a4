package com.tencent.cos.xml.exception;

/** Stand-in for Tencent COS's CosXmlClientException: a failure on this side. */
public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
