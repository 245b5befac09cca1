// Stand-in for the Aliyun OSS SDK's OSSException: a failed storage call.
package com.aliyun.mbaas.oss.model;

public class OSSException extends Exception {

    public OSSException(String message) {
        super(message);
    }
}
