/*
 * Main screen: a search box, a profile button and five site tiles, each opening a screen through
 * UtilBase's registered activity classes, plus handling of DownloadTaskEvent messages from
 * EventBus. The activity registers with EventBus in onCreate and unregisters in onDestroy, and in
 * between it reacts to three message codes: a cleanup dialog, a quit confirmation when the event
 * carries a positive count, and a conditional download request. Back presses go to a Handler that
 * posts event 1406 on the second press within three seconds. Exiting happens only through
 * VideoSoSoApp.exit in the 1407 case.
 */
package com.quamevan.so.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.download.DownloadDBManager;
import com.quamevan.player.download.view.NoSpaceDialog;
import com.quamevan.so.R;
import com.quamevan.so.VideoSoSoApp;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "HomeActivity";

    private EditText edit_search_soso;
    private LinearLayout ll_to_youku;
    private LinearLayout ll_to_souhu;
    private LinearLayout ll_to_mangguo;
    private LinearLayout ll_to_bilibili;
    private LinearLayout ll_to_dyg;

    private ImageButton img_bt_my;

    /**
     * One handler per activity instance, created on the main thread along with the activity, so
     * its press count starts at 0 for each new HomeActivity.
     */
    private BackPressHandler handler = new BackPressHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_soso);

        // Binds views found under the content view; every field used below must be non-null
        // afterwards, or the listener calls that follow throw NullPointerException.
        ViewUtils.bindViews(getWindow().getDecorView().findViewById(android.R.id.content), this);
        img_bt_my.setOnClickListener(this);

        edit_search_soso.setOnClickListener(this);

        ll_to_youku.setOnClickListener(this);
        ll_to_souhu.setOnClickListener(this);
        ll_to_mangguo.setOnClickListener(this);
        ll_to_bilibili.setOnClickListener(this);
        ll_to_dyg.setOnClickListener(this);

        StatusBarUtils.setWindowStatusBarColor(this, Color.WHITE);
        // Registering before the two posts below means this activity is already a subscriber when
        // they are sent. Because the subscription is sticky, the last sticky DownloadTaskEvent, if
        // any, is also delivered during this call.
        EventBus.getDefault().register(this);
        initDownLoadCountAndLeftSpace();
    }

    /**
     * Posts codes 1401 and 1408 with no payload; this activity receives them too, but its switch
     * has no case for either, so only other subscribers act on them.
     */
    private void initDownLoadCountAndLeftSpace(){
        EventBus.getDefault().post(new DownloadTaskEvent(1401, null));
        EventBus.getDefault().post(new DownloadTaskEvent(1408, null));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Handles DownloadTaskEvent on the main thread. mMsgData has a different expected type for
     * each code, and a payload of the wrong type makes that case's cast throw ClassCastException.
     */
    @Subscribe(sticky = true,
            threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event){
        switch (event.mMsgType){
            case 1402:
                // The cleanup dialog appears only while this activity is on top and the user has
                // not chosen to stop these prompts; otherwise the event is dropped.
                if (isTopActivity() && !CacheSettingUtil.getIsNotPromptAnymore(this)) {
                    // 弹窗提示
                    NoSpaceDialog noSpaceDialog = new NoSpaceDialog();
                    noSpaceDialog.showCleanDialog(
                            this,
                            (DownloadDBManager.CacheFileSize) event.mMsgData,
                            getSupportFragmentManager(), null, null);
                }
                break;
            case 1407:
                // The cast unboxes through Long, so the payload must be a non-null Long: null
                // gives a NullPointerException and an Integer gives a ClassCastException.
                long not_complete_task_count = (long) event.mMsgData;
                // A count of 0 or less skips the dialog and exits at once.
                if(not_complete_task_count > 0){

                    // 提示有任务没结束
                    String str_content = TextUtil.getString(R.string.make_sure_equip_whith_task_not_compelete);
                    // The count fills the string's format placeholder; for example, 3 unfinished
                    // tasks puts 3 in place of the specifier, and the result is then parsed as
                    // HTML.
                    str_content = String.format(str_content, not_complete_task_count);

                    final CustomDialogFragment mCustomDialogFragment = new CustomDialogFragment();
                    String strTitle = TextUtil.getString(R.string.make_sure_quit);
                    // The title template is filled with the app name taken from resources.
                    strTitle = String.format(strTitle, getResources().getString(R.string.app_name));
                    mCustomDialogFragment.setTitle(strTitle);
                    // API 24 and later use the two-argument fromHtml; older versions only have the
                    // one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mCustomDialogFragment.setContent(Html.fromHtml(str_content, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        mCustomDialogFragment.setContent(Html.fromHtml(str_content));
                    }
                    // The confirm button carries the stay label and only dismisses the dialog;
                    // quitting is wired through the ignore-button listener, which dismisses and
                    // then calls VideoSoSoApp.exit.
                    mCustomDialogFragment.setConfirmText(TextUtil.getString(R.string.not_quit));

                    mCustomDialogFragment.setConfirmBtColor(ContextCompat.getColor(this, R.color.colorBlueText));

                    mCustomDialogFragment.setCancelText(TextUtil.getString(R.string.quit_app));

                    mCustomDialogFragment.setIgnoreBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mCustomDialogFragment.dismiss();
                            VideoSoSoApp.exit();
                        }
                    });

                    mCustomDialogFragment.setConfirmBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mCustomDialogFragment.dismiss();
                        }
                    });

                    mCustomDialogFragment.show(getSupportFragmentManager(), "HomeAct_end_downloading_task_dialogfragment");

                    mCustomDialogFragment.setIfCloseWhenTouchBlank(false);

                    mCustomDialogFragment.setOnCancelListener(new CustomDialogFragment.OnCancelListener() {
                        @Override
                        public void onCancel(CustomDialogFragment dialog) {
                        }
                    });
                }else{

                    // 退出
                    VideoSoSoApp.exit();
                }
                break;
            case 1409:
                // Same unboxing rule as above: a non-null Long is required.
                long complete_count = (long)event.mMsgData;

                // Nothing happens unless the count is positive, automatic downloading is enabled
                // in CacheSettingUtil and getNetInfoType returns 1; only then is code 1044 posted
                // with no payload.
                if( complete_count> 0){

                    // 网络是wifi打开
                    if(!CacheSettingUtil.getIsAutomaticDown(this)){
                        return;
                    }

                    if(CacheSettingUtil.getNetInfoType(getBaseContext()) == 1) {
                        EventBus.getDefault().post(new DownloadTaskEvent(1044, null));
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The profile and search entries open classes registered with
        // UtilBase, and each site tile passes its page address under "url" and its display name
        // under "title" to the registered web activity.
        switch (view.getId()){
            case R.id.img_bt_my:
                UtilBase.startActivity(this, UtilBase.getMyActivityClass());
                break;
            case R.id.edit_search_soso:
                UtilBase.startActivity(this, UtilBase.getSearchByKeywordsActivityClass());
                break;
            case R.id.ll_to_youku:
                String url_yk = "http://www.youku.com";
                Bundle bundle_yk = new Bundle();
                bundle_yk.putString("url", url_yk);
                bundle_yk.putString("title", "优酷");

                // The same call is repeated for all five tiles; only the url and title differ.
                UtilBase.startActivity(this, UtilBase.getWebActivityClass(), bundle_yk, false);
                break;
            case R.id.ll_to_souhu:
                String url_sh = "http://m.tv.sohu.com";
                Bundle bundle_sh = new Bundle();
                bundle_sh.putString("url", url_sh);
                bundle_sh.putString("title", "搜狐");

                UtilBase.startActivity(this, UtilBase.getWebActivityClass(), bundle_sh, false);
                break;
            case R.id.ll_to_mangguo:
                String url_mg = "https://m.mgtv.com/channel/home";
                Bundle bundle_mg = new Bundle();
                bundle_mg.putString("url", url_mg);
                bundle_mg.putString("title", "芒果");

                UtilBase.startActivity(this, UtilBase.getWebActivityClass(), bundle_mg, false);
                break;
            case R.id.ll_to_bilibili:
                String url_bili = "https://m.bilibili.com/index.html";
                Bundle bundle_bili = new Bundle();
                bundle_bili.putString("url", url_bili);
                bundle_bili.putString("title", "哔哩哔哩");

                UtilBase.startActivity(this, UtilBase.getWebActivityClass(), bundle_bili, false);
                break;
            case R.id.ll_to_dyg:
                String url_dyg = "http://www.dygang.net";
                Bundle bundle_dyg = new Bundle();
                bundle_dyg.putString("url", url_dyg);
                bundle_dyg.putString("title", "电影港");

                UtilBase.startActivity(this, UtilBase.getWebActivityClass(), bundle_dyg, false);
                break;
            default:
                break;
        }
    }


    /**
     * Opens the address with an implicit ACTION_VIEW intent so that another app handles it. Any
     * exception, such as ActivityNotFoundException when nothing can handle the URI, is reported to
     * analytics instead of propagating.
     */
    private void openWebpage(String url) {

        try{
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }catch(Exception ex){
            MobclickAgent.reportError(UtilBase.getAppContext(), ex);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes this activity directly; the
        // press is only counted by the handler.
        handler.sendEmptyMessage(0);
    }

    /**
     * A static nested class holds no reference to the activity, so it reaches resources through
     * VideoSoSoApp.appContext instead.
     */
    private static class BackPressHandler extends Handler {

        /**
         * Presses counted since the last reset; only this handler's own messages change it, all on
         * the main looper.
         */
        int times = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // what 0 is a back press, and any other value resets the count; the delayed reset is
            // sent as 1.
            if(msg.what == 0){
                times ++;
                // Trace: a press at 0 ms makes times 1, shows the toast and schedules a reset for
                // 3000 ms; a press at 1500 ms makes times 2 and posts 1406. A third press before
                // the reset makes times 3 and shows the toast again, since only exactly 2 posts.
                if(times == 2){
                    EventBus.getDefault().post(new DownloadTaskEvent(1406, null));
                }else{
                    Toast.makeText(VideoSoSoApp.appContext, VideoSoSoApp.appContext.getString(R.string.exit_after_one_more_back, VideoSoSoApp.appContext.getString(R.string.app_name)),Toast.LENGTH_SHORT).show();
                    // Every press that shows the toast schedules another reset, and none is ever
                    // removed, so each one clears the count 3 seconds after its own press,
                    // regardless of presses in between.
                    this.sendEmptyMessageDelayed(1, 3000);
                }
            }else{
                // After a reset, the next back press starts again at 1 and shows the toast.
                times = 0;
            }
        }
    }
}
