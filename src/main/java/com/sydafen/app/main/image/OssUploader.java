/*
 * Uploads a queue of local files to an object storage bucket one at a time and reports each
 * resulting URL through a weakly held callback. The client is built lazily, on the first upload
 * call, from credentials kept in default shared preferences. Each upload removes the head path
 * only after success and then recurses for the next; empty or missing paths are dropped without
 * being uploaded, and an empty queue ends with onAllUploaded. A failure logs details and posts a
 * toast and onUploadFailed to the main thread, which stops the queue.
 */
package com.sydafen.app.main.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class OssUploader {
    /** 设置项：对象存储的地址，可带 http:// 或 https://（不带时为 https） */
    public static final String ENDPOINT_SETTING = "sydafen.oss.endpoint";
    /**
     * Stays null until initClient or setOssClient runs. Both upload methods call initClient before
     * touching it.
     */
    private OSSClient ossClient;
    private Context context;
    /**
     * Once this is set, initClient returns early, so credentials saved to preferences after the
     * first upload are not picked up by this instance.
     */
    private boolean initialized;
    /**
     * Read from a system property once per instance. A value that carries a scheme keeps it when
     * passed to the client.
     */
    private String endpointUrl = System.getProperty(ENDPOINT_SETTING, "oss-cn-beijing.aliyuncs.com");
    private String endpoint = endpointUrl.replaceFirst("^https?://", "");
    /**
     * useHeadBucket and useLogBucket replace this for every later request on the instance.
     */
    private String bucketName = "demoapp";
    private String headBucket = "demohead";
    private String logBucket = "demolog";
    private String dataPrefix = "data/";
    /**
     * Every notification goes through get(), so the uploader itself does not keep the callback
     * reachable.
     */
    private WeakReference<UploadCallback> callbackRef;

    public OssUploader(Context context, UploadCallback callback) {
        this.context = context;
        this.callbackRef = new WeakReference<>(callback);
        this.context = context;
    }

    /**
     * The three stored strings default to empty when absent and feed a token-based credential
     * provider together with the timeouts and retry limits below.
     */
    public void initClient(Context context) {
        if(initialized) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String AccessKeyId = preferences.getString("sstKe", "");
        String AccessKeySecret = preferences.getString("sstSec", "");
        String SecurityToken = preferences.getString("sstToken", "");
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId,
                AccessKeySecret, SecurityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        setOssClient(new OSSClient(context, endpointUrl, credentialProvider, conf));
        initialized = true;
    }

    // keepName 是否保持文件名不变
    public void uploadFiles(final List<String> files, final boolean keepName) {
        initClient(context);

        // The caller's list is the queue itself and is mutated. It must be modifiable, and it ends
        // up empty after full success.
        if(files.size() <= 0) {
            callbackRef.get().onAllUploaded();
            return ;
        }

        final String path = files.get(0);
        // Blank and missing entries are skipped at once, with no callback. For example, a queue of
        // an empty string then a.jpg uploads only a.jpg.
        if(TextUtils.isEmpty(path)) {
            files.remove(0);
            uploadFiles(files, keepName);
            return;
        }

        final File file = new File(path);
        if(file == null || !file.exists()) {
            files.remove(0);
            uploadFiles(files, keepName);
            return;
        }

        String objectKey = "";
        String suffix = "";
        if (file.isFile() && file.getName().lastIndexOf(".") >= 0) {
            // The suffix keeps the dot, e.g. "a.jpg" gives ".jpg" and a key like
            // "demo_1700000000000.jpg". Directories and names without a dot get no suffix.
            suffix = file.getName().substring(file.getName().lastIndexOf("."));
        }
        if(keepName) {
            objectKey = file.getName();
        } else {
            objectKey = "demo_" + System.currentTimeMillis() + suffix;
        }
        // With keepName, two files that share a name map to the same key. Without it, two uploads
        // in the same millisecond with the same suffix do too.
        PutObjectRequest putRequest = new PutObjectRequest(getBucketName(), objectKey, path);

        // Copied to a final local so that the anonymous callback can capture it.
        final String finalObjectKey = objectKey;
        putRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                handleProgress(request, currentSize, totalSize);
            }

            public void handleProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // asyncPutObject returns at once. The next file starts only from onSuccess, so uploads run
        // strictly one after another. onUploaded runs on whatever thread the client completes on,
        // not necessarily the main thread.
        ossClient.asyncPutObject(putRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                handleSuccess(request, result);
            }

            public void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                // Removing the head only here keeps the list's first entry equal to the file in
                // flight.
                files.remove(0);
                // Builds a scheme-less bucket.host/key string. The bucket is read again at
                // completion time, so switching buckets mid-upload changes the URL but not the
                // bucket the request went to.
                String uploadedUrl = getBucketName() + "." + endpoint + "/" + finalObjectKey;
                callbackRef.get().onUploaded(uploadedUrl);
                uploadFiles(files, keepName);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                handleFailure(request, clientExcepion, serviceException);
            }

            // The queue stops with the failed path still at index 0, and onAllUploaded is not
            // called; the caller hears of it through onUploadFailed.
            public void handleFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // String.valueOf turns any null field into the text null rather than throwing.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", String.valueOf(serviceException.getErrorCode()));
                    Log.e("RequestId", String.valueOf(serviceException.getRequestId()));
                    Log.e("HostId", String.valueOf(serviceException.getHostId()));
                    Log.e("RawMessage", String.valueOf(serviceException.getRawMessage()));
                }
                // Reached for any mix of the two exceptions, even when both are null.
                reportFailure();
            }
        });

    }

    /**
     * Follows the same queue flow as uploadFiles; only the key differs under keepName. It uploads
     * to whatever bucket is current, so useLogBucket must be called first to reach the log bucket.
     */
    public void uploadLogs(final List<String> files, final boolean keepName) {
        initClient(context);

        if(files.size() <= 0) {
            callbackRef.get().onAllUploaded();
            return ;
        }

        final String path = files.get(0);
        if(TextUtils.isEmpty(path)) {
            files.remove(0);
            uploadLogs(files, keepName);
            return;
        }

        final File file = new File(path);
        if(file == null || !file.exists()) {
            files.remove(0);
            uploadLogs(files, keepName);
            return;
        }

        String objectKey = "";
        String suffix = "";
        // The suffix is used only when keepName is false; with keepName the key always ends in
        // .log.
        if (file.isFile() && file.getName().lastIndexOf(".") >= 0) {
            suffix = file.getName().substring(file.getName().lastIndexOf("."));
        }
        if(keepName) {
            // Keeps the text before the first underscore, e.g. "app_123.txt" becomes
            // "<millis>_app.log"; a name without one is kept whole.
            int underscore = file.getName().indexOf("_");
            String plainName = underscore >= 0 ? file.getName().substring(0, underscore) : file.getName();
            objectKey = System.currentTimeMillis() + "_" + plainName + ".log";
        } else {
            objectKey = "demo_" + System.currentTimeMillis() + suffix;
        }
        PutObjectRequest putRequest = new PutObjectRequest(getBucketName(), objectKey, path);

        final String finalObjectKey = objectKey;
        putRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                handleProgress(request, currentSize, totalSize);
            }

            public void handleProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        ossClient.asyncPutObject(putRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                handleSuccess(request, result);
            }

            public void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                files.remove(0);
                // As in uploadFiles, the URL reflects the bucket current at completion.
                String uploadedUrl = getBucketName() + "." + endpoint + "/" + finalObjectKey;
                callbackRef.get().onUploaded(uploadedUrl);
                uploadLogs(files, keepName);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                handleFailure(request, clientExcepion, serviceException);
            }

            // As in uploadFiles, a failure stops the queue without onAllUploaded and is reported.
            public void handleFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", String.valueOf(serviceException.getErrorCode()));
                    Log.e("RequestId", String.valueOf(serviceException.getRequestId()));
                    Log.e("HostId", String.valueOf(serviceException.getHostId()));
                    Log.e("RawMessage", String.valueOf(serviceException.getRawMessage()));
                }
                reportFailure();
            }
        });

    }

    /** Tells the user and the caller, on the main thread, that an upload failed. */
    private void reportFailure() {
        // Posting through a main-looper Handler shows the toast and runs onUploadFailed on the
        // main thread, whichever thread reported the failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the Context given to the constructor, not the one passed to initClient.
                Toast.makeText(context, "上传失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT).show();
                callbackRef.get().onUploadFailed();
            }
        });
    }

    /**
     * Affects every later request on this instance; nothing switches back to the default bucket.
     */
    public void useHeadBucket() {
        this.bucketName = headBucket;
    }

    public void useLogBucket() {
        this.bucketName = logBucket;
    }

    public void setOssClient(OSSClient ossClient) {
        this.ossClient = ossClient;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /**
     * onUploaded fires once per successful file with its URL. onAllUploaded fires when the queue
     * is found empty, including when the starting list is empty.
     */
    public interface UploadCallback {
        void onUploaded(String url);
        void onAllUploaded();

        /** An upload failed and the queue stopped; called on the main thread. */
        default void onUploadFailed() {
        }
    }
}
