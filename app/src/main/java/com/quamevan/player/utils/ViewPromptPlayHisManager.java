/*
 * Shows a resume prompt built from a play-history record and sets up a view to start playback of
 * that record. initPromptPlayHistoryView reads the record from a DownloadTaskEvent and uses
 * IsVedio to decide whether its local path can be passed as the play URL. Ten seconds later it
 * posts a sticky HidePromptPlayHisEvent for subscribers to act on.
 */
package com.quamevan.player.utils;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.download.PlayHistoryDB;
import com.quamevan.player.paly.PlayVideoEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ViewPromptPlayHisManager {

    public static void initPromptPlayHistoryView(RelativeLayout rl_play, final Context context, DownloadTaskEvent msg,
                                                  RelativeLayout rl_prompt_play_his, TextView tv_prompt_play_his){
        // Any payload other than a PlayHistoryDB hides the prompt and leaves rl_play's click
        // listener unchanged.
        if (msg.mMsgData == null || !(msg.mMsgData instanceof PlayHistoryDB)) {
            rl_prompt_play_his.setVisibility(View.GONE);//view gone
            return;
        }

        final PlayHistoryDB moveInfo = (PlayHistoryDB) msg.mMsgData;
        String strName = moveInfo.mHistoryBase.mName;
        // The text is a fixed prefix, then the history entry's name, then a question mark.
        final StringBuffer strPrompt =new StringBuffer("继续观看 ");
        strPrompt.append(strName).append("?");

        rl_prompt_play_his.setVisibility(View.VISIBLE);//view show

        tv_prompt_play_his.setText(strPrompt);//set view text  strPrompt

        final long filmAutoId = moveInfo.mHistoryBase.mFilmAutoId;
        final long stageId = moveInfo.mHistoryBase.mFilm_stage_id;
        final String strLocal = moveInfo.mHistoryBase.mLocal_path;
        final int groupFlag = moveInfo.mHistoryBase.mGroupFlag;

        String strUrl = null;
        // The local path is used as the URL only when its extension is a known video type.
        // Otherwise a null URL is sent along with the film and stage ids.
        if (strLocal != null &&
                IsVedio(FileUtils.getExtNameNoFile(strLocal))
        ){
            strUrl = strLocal;
        }
        final String finalStrUrl = strUrl;
        // play main
        rl_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These values are captured when the prompt is set up, so every later click
                // replays the same record.
                PlayVideoEvent msg = new PlayVideoEvent(false, finalStrUrl,Long.valueOf(filmAutoId), null, Long.valueOf(stageId),null);
                msg.setGroupFlag(groupFlag);
                UtilBase.startActivityWithStickyEvent(context, msg, UtilBase.getPlayActivityClass(),null,true);

            }
        });
        // hide prompt delay （10s）
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's thread after 10 seconds. The prompt view is not touched
                // here; only the sticky event is posted.
                EventBus.getDefault().postSticky(new HidePromptPlayHisEvent(true));
            }
        };
        timer.schedule(task, 10 * 1000);

    }


    /**
     * Matches an extension given without its dot against a fixed list, ignoring case. For example,
     * MP4 and mkv return true, and txt returns false.
     */
    public static boolean IsVedio(String strExtName) {
        boolean bRet = false;
        String[] arExtNames = {"mp4","rmvb","mkv","avi","mov","mpeg","mpg","wmv","asf","qt","rm","dat","ra"};
        for (int i = 0; i < arExtNames.length; i ++) {
            if (strExtName.compareToIgnoreCase(arExtNames[i]) == 0) {
                bRet = true;
                break;
            }
        }

        return  bRet;
    }


    /**
     * hidePrompt is set to true when the timer in initPromptPlayHistoryView posts this event.
     */
    public static class HidePromptPlayHisEvent {
        public boolean hidePrompt;

        public HidePromptPlayHisEvent(boolean flag) {
            hidePrompt = flag;
        }

    }
}
