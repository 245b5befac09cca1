/*
 * Sets up the shared request queue and then loads the system configuration when the process
 * starts, before any activity is created.
 */
package com.raltalor.maintenance.business;

import android.app.Application;

import com.raltalor.maintenance.business.service.O2OService;
import com.zongyou.library.volley.RequestManager;

/**
 * 启动时初始化请求队列和系统配置
 */
public class O2OApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RequestManager.init(this);
        O2OService.initConfig(this);
    }
}
