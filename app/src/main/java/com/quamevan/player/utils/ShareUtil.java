/*
 * Collects helpers for sharing: fetching a play URL's text, building share fields from a
 * PlayVideoEvent, remembering share state and opening the share panel. Share state lives in one
 * SharedPreferences file, which holds the last no-share timestamp under one fixed key and a true
 * flag under each shared film id. saveTime feeds isOverdueNonShare, and saveRecommMoveId feeds
 * isRecommMoveNeedShared.
 */
package com.quamevan.player.utils;

import android.app.Activity;
import android.content.Context;

import com.quamevan.player.base.R;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.paly.PlayVideoEvent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.altevia.player.db.film.DBFilmManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ShareUtil {


    private final static String TAG = "ShareUtil";
    //记录非分享检查时间等
    private static final String action_name = "noShareLastTimestamp";
    //跳转或分享后状态记录
    private static final String sharedPFShareStateFileName = "sharedpShareState";
    /**
     * Synchronous GET, so it must not run on the Android main thread. It returns the body text for
     * a 2xx reply and null on an IOException or any other status; with 200 ms write and 500 ms
     * read timeouts, a slow server also yields null.
     */
    public static String getPlayUrl(String base64_url) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(3 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(200, TimeUnit.MILLISECONDS)
                .readTimeout(500, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder().url(base64_url).build();

        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response != null && response.isSuccessful()) {
            try {
                String url = response.body().string();
                return url;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Map<String, String> getPlayEventData(PlayVideoEvent playVideoEvent) {

        Map<String,String> map = new HashMap<>();
        // The film-level share applies when there is no stage object, whatever the stage id.
        // Without a main film the method returns null, not an empty map.
        if (playVideoEvent.getFilmStage() == null){
            if (playVideoEvent.getFilmMain()!=null){
                map.put("url", playVideoEvent.getFilmMain().getUrl());
                map.put("img_url", playVideoEvent.getFilmMain().getImageurl());
                map.put("title",playVideoEvent.getFilmMain().getName());
                // The detail is used when it is non-null and non-empty; otherwise a fixed Chinese
                // invitation is built around the film name, followed by a newline.
                map.put("description", playVideoEvent.getFilmMain().getDetail()!=null &&
                        playVideoEvent.getFilmMain().getDetail().length()>0?playVideoEvent.getFilmMain().getDetail():
                        "我正在使用完美视频大全观看"+playVideoEvent.getFilmMain()
                        .getName()+"\n打开又惊喜");
            }else{
                map =null;
            }

        }else {

            // Episode share: the link comes from the stage, but the image and description come
            // from the main film, so a main film is required here; main film Film with stage Ep 3
            // gives the title Film[Ep 3].
            map.put("url", playVideoEvent.getFilmStage().getUrl());
            map.put("img_url", playVideoEvent.getFilmMain().getImageurl());
            String title_name = playVideoEvent.getFilmMain().getName() + "["+playVideoEvent
                    .getFilmStage().getName()+"]";
            map.put("title", title_name);
            map.put("description", playVideoEvent.getFilmMain().getDetail()!=null &&
                    playVideoEvent.getFilmMain().getDetail().length()>0?playVideoEvent.getFilmMain().getDetail():
                    "我正在使用完美视频大全观看"+playVideoEvent.getFilmMain()
                            .getName()+"\n打开又惊喜");


        }

        return map;
    }

    /**
     * 判断是否需要重新显示分享
     */
    public static boolean isOverdueNonShare() {
        // A stored time of 0 makes the gap far exceed seven days, so it returns true.
        long lastTime = (Long) SharedPreferencesUtil.instance(sharedPFShareStateFileName)
                .getData(UtilBase.getAppContext(), action_name, 0l);
        long nowTime = System.currentTimeMillis() ;
        LogUtil.d(TAG,"lastTime--:"+lastTime/1000/60+"--nowTime--:"+nowTime/1000);
        // The threshold is 7 days = 604,800,000 ms, which fits in an int; a gap of exactly seven
        // days still returns false.
        if (nowTime - lastTime > 7 * 24 * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only for a film id found by DBFilmManager.isExistsValue that has no true flag
     * saved under it; after saveRecommMoveId(film_id) it returns false for that id.
     */
    public static boolean isRecommMoveNeedShared(Context context, String film_id) {
        boolean hasMovieId = DBFilmManager.isExistsValue(context, film_id);
        if (hasMovieId) {
            //已经添加记录后在检测是否被分享取决于分享状态
            boolean isClick = (Boolean) SharedPreferencesUtil.instance(sharedPFShareStateFileName)
                    .getData(UtilBase.getAppContext(), film_id, false);
            if (isClick){
                return false;
            }
            return true;
        }
        return false;
    }

    public static void saveTime(long time) {
        SharedPreferencesUtil.instance(sharedPFShareStateFileName).saveData(UtilBase.getAppContext(), action_name, time);
    }
    public static void saveRecommMoveId(String film_id) {
        SharedPreferencesUtil.instance(sharedPFShareStateFileName).saveData(UtilBase.getAppContext(), film_id, true);
    }

    public static class NotifiShareStateEvent {
        public boolean isShow;
        public NotifiShareStateEvent(boolean isShow){
            this.isShow = isShow;
        }
    }


    /**
     * Builds a web card with a fixed link, a title and description from resources and the app icon
     * as thumbnail, then opens a panel limited to four SHARE_MEDIA targets; umShareListener
     * receives the outcome. context is used only for the thumbnail image.
     */
    public static void shareApp(Activity activity,Context context,UMShareListener umShareListener) {
        String url = "http://share.example/soso_superplayer_android_code.html";
        String steTitle = TextUtil.getString(R.string.share_app_title);
        String strDescription = TextUtil.getString(R.string.share_app_description);
        UMWeb web = new UMWeb(url);
        web.setTitle(steTitle);//标题
        UMImage thumb = new UMImage(context, R.mipmap.ic_super_app);
        web.setThumb(thumb);  //缩略图
        web.setDescription(strDescription);//描述
        new ShareAction(activity).setDisplayList(SHARE_MEDIA.QQ,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA
                        .QZONE)
                .setCallback(umShareListener).
                withMedia(web)
                .open();
    }
}
