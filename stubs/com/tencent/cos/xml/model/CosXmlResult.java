package com.tencent.cos.xml.model;

/** Stand-in for Tencent COS's CosXmlResult. */
public class CosXmlResult {
    public int httpCode;
    public String httpMessage;
    public String accessUrl;
}
