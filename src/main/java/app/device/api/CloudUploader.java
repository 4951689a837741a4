/*
 * Uploads local files to a COS object-storage bucket through the Tencent COS SDK. initCloud asks
 * ApiClient2 for the bucket and region. On success, handleInitResult stores them and calls
 * createCosService, which builds the shared CosXmlService with a credential provider that fetches
 * temporary keys from ApiClient2's configUrl, then sends an asynchronous bucket-creation request.
 * uploadFile reads the shared cosService, bucket and region, so a call made before that chain
 * finishes gets FAIL. Upload outcomes reach the caller through a ResultCodes.ResultCallback.
 */
package app.device.api;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.bucket.PutBucketRequest;
import com.tencent.cos.xml.model.bucket.PutBucketResult;
import com.tencent.cos.xml.transfer.COSXMLTask;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.SessionCredentialProvider;
import com.tencent.qcloud.core.http.HttpRequest;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/** 腾讯云上传器：封装 COS 服务的初始化与上传 */
public class CloudUploader {
    public static CloudUploader instance;
    /**
     * Creates the shared instance lazily, repeating the null check under the class lock so callers
     * racing past the first check do not each construct one here.
     */
    public static CloudUploader getInstance() {
        if (instance == null) {
            synchronized (CloudUploader.class) {
                if (instance == null) {
                    instance = new CloudUploader();
                }
            }
        }
        return instance;
    }

    // COS 服务实例
    public CosXmlService cosService;
    // 存储桶名称
    public String bucket;
    // 存储桶区域
    public String region;

    public CloudUploader(){}

    /** 初始化云资源 */
    public void initCloud(Context context) {
        // Asynchronous. Until the config arrives and the service is created, cosService is null
        // and uploadFile reports FAIL.
        ApiClient2.getInstance().requestCloudConfig("QCloudCtrl", response -> {
            ApiClient2.getInstance().handleResult(response, status -> handleInitResult(response, context, status));
        });
    }

    /** 处理初始化结果 */
    private void handleInitResult(ApiResponse response, Context context, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS){
            // Bucket and region come from the "data" map of the config response, and both values
            // are cast to String.
            Map<String,Object> data = MapUtils.getMap(response.getResultMap(), "data");
            bucket = (String) data.get("qcloud_bucket");
            region = (String) data.get("qcloud_region");
            // An empty or missing bucket or region ends here with no toast and no service, so
            // later uploadFile calls report FAIL while the fields keep what was read.
            if (TextUtils.isEmpty(bucket) || TextUtils.isEmpty(region)){
                return;
            }
            createCosService(context);
        } else {
            ToastUtils.show("init qcloud fail");
        }
    }

    /** 初始化 COS 服务 */
    public void createCosService(Context context) {
        // 创建CosXmlServiceConfig 对象
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder().setRegion(region).isHttps(true).setDebuggable(true).builder();
        // If configUrl is malformed, the stack trace is printed and url stays null, which is then
        // passed to the request builder as is.
        URL url = null;
        try {
            url = new URL(ApiClient2.getInstance().configUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The credential provider sends this GET request, carrying an appid header, to the config
        // URL whenever it needs temporary keys.
        HttpRequest request = new HttpRequest.Builder<String>()
                .url(url)
                .addHeader("appid", "YOUR_QCLOUD_APP_ID")
                .method("GET")
                .build();
        // 使用服务端获取临时密钥
        SessionCredentialProvider qCloudCredentialProvider = new SessionCredentialProvider(request);
        // 创建CosXmlService 对象
        cosService = new CosXmlService(context, serviceConfig, qCloudCredentialProvider);
        // 创建存储桶
        putBucket(cosService);
    }

    /** 上传本地文件 */
    public void uploadFile(String cosPath, String srcPath, ResultCodes.ResultCallback callback){
        // Reports FAIL to the callback while the service is missing.
        if (cosService == null) {
            // Reporting FAIL and returning stops the null service from being handed to
            // TransferManager.
            callback.onResult(ResultCodes.ResultStatus.FAIL);
            return;
        }
        // 初始化 TransferConfig
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        // 初始化TransferManager
        TransferManager transferManager = new TransferManager(cosService, transferConfig);
        // 上传文件
        COSXMLTask cosxmlTask = transferManager.upload(bucket, cosPath,
                srcPath, null);
        //设置上传结果回调

        if (cosxmlTask != null) {
            cosxmlTask.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    // The result is cast to the upload-task result so its accessUrl can travel to
                    // the caller as the SUCCESS message.
                    COSXMLUploadTask.COSXMLUploadTaskResult uploadResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                    Logger.info("QCloudCtrl", "upload success: " + uploadResult.accessUrl);
                    callback.onResult(ResultCodes.ResultStatus.SUCCESS.setMessage(uploadResult.accessUrl));
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                    //失败
                    String errMsg = exception == null ? serviceException.getMessage() : exception.toString();
                    Logger.info("QCloudCtrl", "upload failed: " + errMsg);
                    callback.onResult(ResultCodes.ResultStatus.FAIL);
                }
            });
        }
    }

    /** 异步创建存储桶 */
    public final void putBucket(final CosXmlService cosXmlService) {
        // 创建存储桶请求
        PutBucketRequest putBucketRequest = new PutBucketRequest(bucket);
        // 异步请求
        cosXmlService.putBucketAsync(putBucketRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                // The bucket result is only logged; nothing else reacts to success or failure of
                // bucket creation.
                PutBucketResult res = (PutBucketResult) result;
                Logger.info("QCloudCtrl", "todo Put Bucket success: " + res.httpMessage);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException,
                               CosXmlServiceException serviceException) {
                // 两种异常通常只有一个不为空
                Logger.info("QCloudCtrl", "todo Put Bucket failed " +
                        " clientException: " + (clientException == null ? null : clientException.getMessage()) +
                        "  serviceException: " + (serviceException == null ? null : serviceException.getMessage()));
            }
        });
    }
}
