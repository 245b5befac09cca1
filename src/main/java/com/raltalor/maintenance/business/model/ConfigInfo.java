package com.raltalor.maintenance.business.model;

/**
 * 系统配置
 */
public class ConfigInfo {
    /**
     * Arrives as the data field of ConfigResultInfo.
     */
    public String  serviceTel;  //客服电话
    public String  appVersion;  //最新版本
    public String  appDownUrl;  //下载地址
    public String  upgradeInfo; //更新说明
    public boolean forceUpgrade;//强制更新
    public String  aboutUrl;    //关于我们
}
