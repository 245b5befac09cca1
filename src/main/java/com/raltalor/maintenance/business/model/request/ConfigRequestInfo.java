/*
 * Startup request describing the device: its id, the OS name and version, and the app version, all
 * set through the constructor.
 */
package com.raltalor.maintenance.business.model.request;

/**
 * 初始化请求
 */
public class ConfigRequestInfo {
    public String deviceId;
    public String os;
    public String osVersion;
    public String appVersion;

    public ConfigRequestInfo(String deviceId, String os, String osVersion, String appVersion) {
        this.deviceId = deviceId;
        this.os = os;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
    }
}
