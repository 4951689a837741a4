package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

/** Stand-in for Tencent COS's COSXMLTask: a finished transfer whose outcome is posted to the main thread. */
public abstract class COSXMLTask {
    CosXmlRequest request;
    CosXmlResult result;
    CosXmlClientException error;

    public void setCosXmlResultListener(final CosXmlResultListener listener) {
        if (listener == null) {
            return;
        }
        // Posts the outcome at once on the main thread; COS calls back off it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                listener.onSuccess(request, result);
            } else {
                listener.onFail(request, error, null);
            }
        });
    }
}
