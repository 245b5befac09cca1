// Stand-in for the Aliyun OSS SDK's SaveCallback: upload progress, success and failure.
package com.aliyun.mbaas.oss.callback;

import com.aliyun.mbaas.oss.model.OSSException;

public interface SaveCallback {

    void onProgress(String objectKey, int byteCount, int totalSize);

    void onSuccess(String objectKey);

    void onFailure(String objectKey, OSSException e);
}
