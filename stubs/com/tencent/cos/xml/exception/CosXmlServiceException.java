package com.tencent.cos.xml.exception;

/** Stand-in for Tencent COS's CosXmlServiceException: a failure reported by the store. */
public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
