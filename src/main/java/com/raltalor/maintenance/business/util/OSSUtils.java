/*
 * Uploads a local JPEG in the background to a fixed bucket under photos/. The object is named with
 * the current millisecond time plus the file's own name, for example photos/123_a.jpg, and the
 * callback reports the outcome.
 */
package com.raltalor.maintenance.business.util;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.storage.OSSFile;

import java.io.File;

/**
 * 图片上传到 OSS
 */
public class OSSUtils {

    private static final String BUCKET = "maintenance-staff";

    public static void save(String path, SaveCallback callback) {
        OSSFile file = new OSSFile(BUCKET, "photos/" + System.currentTimeMillis() + "_" + new File(path).getName());
        file.setUploadFilePath(path, "image/jpeg");
        file.uploadInBackground(callback);
    }
}
