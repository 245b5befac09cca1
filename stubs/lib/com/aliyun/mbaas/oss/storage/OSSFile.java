// Stand-in for the Aliyun OSS SDK's OSSFile: "uploads" by copying the file into a local store
// folder, <java.io.tmpdir>/oss/<bucket>/<objectKey>.
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSFile {

    private final String mBucket;
    private final String mObjectKey;
    private String mUploadFilePath;
    private String mContentType;

    public OSSFile(String bucket, String objectKey) {
        mBucket = bucket;
        mObjectKey = objectKey;
    }

    /**
     * The content type is stored but never used in this stub, whereas the Aliyun SDK sends it with
     * the uploaded object.
     */
    public void setUploadFilePath(String path, String contentType) {
        mUploadFilePath = path;
        mContentType = contentType;
    }

    public void uploadInBackground(final SaveCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                upload(callback);
            }
        }, "oss-upload-" + mObjectKey);
        thread.start();
    }

    private void upload(SaveCallback callback) {
        if (mUploadFilePath == null) {
            callback.onFailure(mObjectKey, new OSSException("no upload file set"));
            return;
        }
        File source = new File(mUploadFilePath);
        if (!source.isFile() || !source.canRead()) {
            callback.onFailure(mObjectKey, new OSSException("cannot read file: " + mUploadFilePath));
            return;
        }
        File target = new File(new File(new File(System.getProperty("java.io.tmpdir"), "oss"), mBucket), mObjectKey);
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            callback.onFailure(mObjectKey, new OSSException("cannot create store folder: " + parent));
            return;
        }
        long size;
        try {
            size = copy(source, target);
        } catch (IOException e) {
            callback.onFailure(mObjectKey, new OSSException("upload failed: " + e.getMessage()));
            return;
        }
        int total = (int) Math.min(size, Integer.MAX_VALUE);
        callback.onProgress(mObjectKey, total, total);
        callback.onSuccess(mObjectKey);
    }

    private static long copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                }
                return total;
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
