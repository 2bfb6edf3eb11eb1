/*
 * Supplies playback data for a film being cast. It holds the current ControlInputData and answers
 * questions about it from the play-history, download and film databases. Callers can read the
 * saved play position, ask for the next stage to play (preferring a finished local download over
 * the remote URL), and check whether a stage can play. The onSwitchDevice, onSwitchFilm, onPlayEnd
 * and onPlayError hooks have empty bodies.
 */
package com.quamevan.player.app_clink.dlna;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.download.DownloadDBManager;
import com.quamevan.player.download.PlayHistoryDBManager;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.List;

public class ControlDataManager {
    private Context mContext = null;

    private ControlInputData mFilmData = null;

    public ControlDataManager(Context context) {
        mContext = context;
    }
    public ControlDataManager(Context context,ControlInputData data) {
        mContext = context;
        setFilmData(data);
    }
    public Context getContext()
    {
        return mContext;
    }
    public void setFilmData(ControlInputData data)
    {
        mFilmData = data;
    }
    public ControlInputData getFilmData()
    {
        return mFilmData;
    }
    public long getPlaySeconds(ControlInputData data)
    {
        // The saved position is looked up by the film's auto id and the stage index.
        long nSeconds = PlayHistoryDBManager.getPlayseconds(getContext(), data.mFilmAutoID, data.mStageIndex);
        return nSeconds;
    }
    /**
     * Returns null when dataCur is null or when no stage follows the current one.
     */
    public ControlInputData getNextStage(ControlInputData dataCur)
    {
        ControlInputData dataNext = null;
        if (dataCur != null) {
            List<FilmStage> lstStage = FilmDBUtil.getFilmStage(getContext(), Long.valueOf(dataCur.mStageAutoId),Long.valueOf(dataCur.mFilmAutoID),dataCur.mFilmId,Long.valueOf(dataCur.mStageIndex));
            int nIndex = -1;
            // Takes the first stage in list order whose index is greater than the current one.
            // With a current index of 2 and stages listed 1, 2, 3, 4, stage 3 is chosen.
            for(int i = 0;i < lstStage.size();i++) {
                if (lstStage.get(i).getStage_index() > dataCur.mStageIndex)
                {
                    nIndex = i;
                    break;
                }
            }

            if (nIndex > -1) {
                FilmStage Stage = lstStage.get(nIndex);
                dataNext = new ControlInputData(dataCur,Stage);
                //如果有本地下任务成功，优先使用
                String strLocalUrl = DownloadDBManager.getDownloadUrl(getContext(),dataNext.mFilmAutoID,dataNext.mStageAutoId);
                // A non-empty local path replaces the play URL. This relies on getDownloadUrl
                // returning a non-null string.
                if (strLocalUrl.length() > 0) {
                    dataNext.mPlayUrl = strLocalUrl;
                }
            }
        }
        return dataNext;
    }
    /**
     * A BT-sourced stage is playable only if a file exists at its play URL. Any other non-null
     * data counts as playable, and null data does not.
     */
    public boolean isCanPlay(ControlInputData data) {
        boolean bRet = false;
        if (data != null) {
            if (data.mIsBTSource) {
                bRet = FileFunction.fileIsExists(data.mPlayUrl);
            }
            else {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Empty hook. Any behaviour for these events would go in these methods.
     */
    public void onSwitchDevice() {
        return;
    }

    public void onSwitchFilm()
    {
        return;
    }

    public void onPlayEnd()
    {
        return;
    }

    public void onPlayError()
    {
        return;
    }
}
