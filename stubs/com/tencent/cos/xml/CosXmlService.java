package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.bucket.PutBucketRequest;
import com.tencent.cos.xml.model.bucket.PutBucketResult;
import com.tencent.qcloud.core.auth.SessionCredentialProvider;

import java.io.File;

import app.device.api.ApiClient2;

/**
 * Stand-in for Tencent COS's CosXmlService (the SDK is not served here): object storage kept in
 * files under root()/&lt;bucket&gt;/&lt;key&gt; (system property "cos.dir", else cos-standin in the temp
 * folder) and served by the stand-in cloud server: an object's URL is the server's address
 * (ApiClient2.server, where the app's cloud calls go) + "/cos/&lt;bucket&gt;/&lt;key&gt;".
 * objectFile gives the stored file for such a URL.
 */
public class CosXmlService {
    final Context context;
    final CosXmlServiceConfig config;

    public CosXmlService(Context context, CosXmlServiceConfig config, SessionCredentialProvider provider) {
        this.context = context;
        this.config = config;
    }

    public static File root() {
        return new File(System.getProperty("cos.dir", new File(System.getProperty("java.io.tmpdir"), "cos-standin").getPath()));
    }

    public File bucketDir(String bucket) {
        return new File(root(), bucket);
    }

    public static String baseUrl() {
        return ApiClient2.server + "/cos/";
    }

    public String objectUrl(String bucket, String key) {
        return baseUrl() + bucket + "/" + (key.startsWith("/") ? key.substring(1) : key);
    }

    /** The stored file for an object URL made by objectUrl, or null for another URL or a missing object. */
    public static File objectFile(String url) {
        if (url == null || !url.startsWith(baseUrl()) || url.contains("..")) {
            return null;
        }
        File f = new File(root(), url.substring(baseUrl().length()));
        return f.isFile() ? f : null;
    }

    public void putBucketAsync(PutBucketRequest request, CosXmlResultListener listener) {
        File dir = bucketDir(request.bucket);
        if (dir.isDirectory() || dir.mkdirs()) {
            PutBucketResult result = new PutBucketResult();
            result.httpCode = 200;
            result.httpMessage = "OK";
            listener.onSuccess(request, result);
        } else {
            listener.onFail(request, new com.tencent.cos.xml.exception.CosXmlClientException("cannot create " + dir), null);
        }
    }
}
