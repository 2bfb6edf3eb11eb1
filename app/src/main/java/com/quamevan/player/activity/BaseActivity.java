/*
 * Base for the app's activities. On create and destroy it registers and unregisters itself with
 * the application interface from UtilBase, when one exists. It reports resume and pause to Umeng
 * analytics while tracking whether it is in front, and pins the font scale to the default in
 * getResources. On destroy in the TV package it also drops Glide's in-memory image cache.
 */
package com.quamevan.player.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;

import com.quamevan.player.common.UtilBase;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能描述：activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * True between onResume and onPause; it starts true, so the activity reads as in front before
     * its first resume.
     */
    private boolean isTopActivity = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (UtilBase.getApplicationInterface() != null) {
            UtilBase.getApplicationInterface()._addActivity(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (UtilBase.getApplicationInterface() != null) {
            UtilBase.getApplicationInterface()._removeActivity(this);
        }
        super.onDestroy();
        if (UtilBase.isTVPackage()) {
            clearCacheMemory();
        }
    }


    // 加载前/加载后处理
    public void onLoading() {

    }

    public void loadComplete() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        this.isTopActivity = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        this.isTopActivity = true;
    }

    // 自定义实现的activity间的通信接口。可以自定义消息类型，实现多种不同的交流，activity可以实现其中某些，也可以实现全部
    public static interface BaseInteractive {
        public void doSomething(Object... inputs);
    }

    //当前activity是否处于顶层
    public boolean isTopActivity() {
        return isTopActivity;
    }

    @Override
    public Resources getResources() {
        //不支持字体动态设置
        Resources res = super.getResources();
        Configuration config = res.getConfiguration(); //获取设置对象
        // A fresh Configuration holds default values, fontScale 1 among them, so a user font size
        // such as 1.3 is undone and text keeps its designed size; the whole configuration is
        // replaced, not only the scale.
        if (config.fontScale != 1) {
            config = new Configuration();
            res.updateConfiguration(config, res.getDisplayMetrics()); //设置默认的
        }

        return res;
    }


    public boolean clearCacheMemory() {
        try {
            // Glide allows clearMemory only on the main thread; on any other thread nothing is
            // cleared and false is returned, as it also is when clearing throws.
            if (Looper.myLooper() == Looper.getMainLooper()) { //判断是否是主线程
                Glide.get(UtilBase.getAppContext()).clearMemory();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static interface OnFragmentInteractionListener {

        public void onBackPressed();
    }

}
