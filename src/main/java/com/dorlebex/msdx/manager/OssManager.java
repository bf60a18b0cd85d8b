/*
 * Uploads a local image file to an OSS bucket using temporary STS credentials. saveInfo stores the
 * credential bean, and asyncUpload builds a new client from it and starts an asynchronous put.
 * saveInfo therefore has to run before asyncUpload, since the endpoint, bucket and keys all come
 * from that bean. Progress goes to the static OnCallback set through setCallBack on the SDK's
 * calling thread, while success and failure are posted to the main thread. Because the callback is
 * static, one listener serves every upload, and a later setCallBack call replaces it even for
 * uploads already running.
 */
package com.dorlebex.msdx.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.dorlebex.msdx.entity.OssBean;

import java.util.Random;

/**
 * Oss图片上传
 */
public class OssManager {
    /**
     * Static and read only when events fire, so it is null-checked at each use and whichever
     * listener is set at that moment receives the event.
     */
    private static OssManager.OnCallback callBack;
    private OssBean ossBean;

    private OssManager() {
    }

    public static OssManager getInstance() {
        return Single.instance;
    }

    /**
     * Holder class: the instance is created the first time getInstance loads this class, and the
     * JVM initialises a class only once.
     */
    private static class Single {
        private final static OssManager instance = new OssManager();
    }

    public void saveInfo(OssBean ossBean) {
        this.ossBean = ossBean;
        Log.d("PutObject", ossBean.toString());
    }

    /**
     * Builds a new client on every call with 15 s connection and socket timeouts, at most 5
     * concurrent requests and 2 retries on error.
     */
    public OSSAsyncTask asyncUpload(Context context, String imagePath) {

        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossBean.getAccessKeyId(),
                ossBean.getAccessKeySecret(), ossBean.getSecurityToken());
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        OSS oss = new OSSClient(context, ossBean.getEndpoint(), credentialProvider, conf);


        // The clock value and the random non-negative int are added as numbers before ".jpg" is
        // appended, so the key is their sum: 1000 ms plus 25 gives 1025.jpg.
        String objectKey = System.currentTimeMillis() + new Random().nextInt(Integer.MAX_VALUE) + ".jpg";

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(ossBean.getBucket(), objectKey, imagePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // Progress is forwarded directly, without posting to the main thread as the
                // completion callbacks do.
                if (callBack != null) {
                    callBack.onProgress(request, currentSize, totalSize);
                }
            }
        });


        OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess: request=" + request.getBucketName() + ":" + request.getObjectKey() + ":" + request.getUploadFilePath()
                        + " ; " + "result=" + result.toString());
                // The result goes to the main thread, where the callers update their views.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (callBack != null) {
                        callBack.onSuccess(request, result);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                Log.d("PutObject", "UploadFail:" + (clientException != null ? clientException.getMessage() : null) + " ; " +
                        (serviceException != null ? serviceException.getMessage() : null));
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                // Service exceptions carry server-side details, each logged under its own tag.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                // Posted whether the cause was client-side, service-side or both; the listener
                // receives both references, either of which may be null.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (callBack != null) {
                        callBack.onFailure(request, clientException, serviceException);
                    }
                });
            }
        });

        // The task is returned at once while the upload continues and reports through the
        // callbacks above.
        return task;
    }

    public interface OnCallback {
        void onSuccess(PutObjectRequest request, PutObjectResult result);

        void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, ClientException clientException, ServiceException serviceException);

        void onProgress(PutObjectRequest request, long currentSize, long totalSize);
    }

    public void setCallBack(OnCallback callBack) {
        OssManager.callBack = callBack;
    }
}
