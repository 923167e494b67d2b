/*
 * Application subclass that publishes itself through a static accessor in onCreate and initialises
 * UserInfoStore there; getInstance returns null until onCreate has run.
 */
package com.sydafen.app;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.sydafen.app.main.image.UserInfoStore;

/**
 * 应用入口：进程内唯一实例，启动时初始化用户信息存储。
 */
public class DemoApplication extends Application {

    private static DemoApplication instance;

    public static DemoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UserInfoStore.init(this);
    }

    public JSONObject getUserInfo() {
        return UserInfoStore.getInstance().getUserInfo();
    }
}
