package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.model.CosXmlRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Stand-in for Tencent COS's TransferManager: uploads copy the file into the service's bucket. */
public class TransferManager {
    private final CosXmlService service;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask();
        task.request = new CosXmlRequest(bucket) {
        };
        String key = cosPath.startsWith("/") ? cosPath.substring(1) : cosPath;
        File dst = new File(service.bucketDir(bucket), key);
        try {
            File parent = dst.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            // The copy runs on the calling thread before upload returns, while the COS SDK uploads
            // in the background, so a large file blocks the caller.
            Files.copy(new File(srcPath).toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            COSXMLUploadTask.COSXMLUploadTaskResult result = new COSXMLUploadTask.COSXMLUploadTaskResult();
            result.httpCode = 200;
            result.httpMessage = "OK";
            result.accessUrl = service.objectUrl(bucket, key);
            task.result = result;
        } catch (IOException | RuntimeException e) {
            task.error = new CosXmlClientException(String.valueOf(e.getMessage()));
        }
        return task;
    }
}
