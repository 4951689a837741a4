package com.tencent.cos.xml;

import android.content.Context;
import android.net.Uri;

import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.bucket.PutBucketRequest;
import com.tencent.cos.xml.model.bucket.PutBucketResult;
import com.tencent.qcloud.core.auth.SessionCredentialProvider;

import java.io.File;

/**
 * Stand-in for Tencent COS's CosXmlService (the SDK is not served here): object storage kept in
 * the app's files under cos/&lt;bucket&gt;/&lt;key&gt;. An object's URL has COS's form
 * (https://&lt;bucket&gt;.cos.&lt;region&gt;.myqcloud.com/&lt;key&gt;); objectFile gives the stored file
 * for such a URL, which is how the objects are found and served again.
 */
public class CosXmlService {
    final Context context;
    final CosXmlServiceConfig config;

    public CosXmlService(Context context, CosXmlServiceConfig config, SessionCredentialProvider provider) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
    }

    public static File root(Context context) {
        return new File(context.getFilesDir(), "cos");
    }

    public File bucketDir(String bucket) {
        return new File(root(context), bucket);
    }

    public String objectUrl(String bucket, String key) {
        return (config.https ? "https://" : "http://") + bucket + ".cos." + config.region + ".myqcloud.com/"
                + (key.startsWith("/") ? key.substring(1) : key);
    }

    /** The stored file for an object URL made by objectUrl, or null for another URL. */
    public static File objectFile(Context context, String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !host.endsWith(".myqcloud.com") || !host.contains(".cos.") || uri.getPath() == null) {
            return null;
        }
        File f = new File(new File(root(context), host.substring(0, host.indexOf(".cos."))), uri.getPath());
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
