/*
 * Hands out hot search keywords a batch at a time, cycling through a list loaded once from
 * DBFilmManager. onReqKeywords does the load and batch selection on a worker thread and posts the
 * batch as DownloadTaskEvent 1405 on the default EventBus. mCurrent carries the position from one
 * request to the next, and a request made while a worker is still alive is dropped.
 */
package com.quamevan.player.download;

import android.content.Context;

import com.quamevan.player.common.download.DownloadTaskEvent;
import com.altevia.player.db.film.DBFilmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * 管理系统的热搜词
 *
 */
public class HotKeywordsManager {
    /**
     * 热搜词列表
     */
    private List<String> mKeywordsList = null;
    // 热搜词列表加锁
    private Lock lockKeywords = new ReentrantLock();
    /**
     * 下次开始读取的热搜词位置
     */
    private int mCurrent = 0;
    /**
     * 请求多少个关键词
     */
    private int mReqKeywordsCount = 10;
    /**
     * 页面数据异步返回
     */
    private Thread mThread = null;
    /**
     * 上下文
     */
    private Context mContext = null;

    public HotKeywordsManager(Context context){
        mContext = context;
    }

    public Context getContext(){
        return mContext;
    }

    protected void loadDataFromDB()
    {
        mKeywordsList = DBFilmManager.getHotWordsAll(getContext());
    }

    /**
     * 获得前nTopCount个热词
     */
    protected ArrayList<String> getTopKeywords(int nTopCount)
    {
        ArrayList<String> keywords = new ArrayList<String>();
        if(mKeywordsList != null)
        {
            //轮询方式获取n个热词
            int nIndex = mCurrent;
            while(keywords.size() < nTopCount)
            {
                // Wraps to the start unless more keywords are wanted than exist, in which case it
                // stops at the end. With [a,b,c] and mCurrent 2, asking for two gives [c,a] and
                // sets mCurrent to 1. Asking for 5 from mCurrent 0 gives [a,b,c] and resets
                // mCurrent to 0, and an empty list yields nothing.
                if((nTopCount > mKeywordsList.size()) && (nIndex >= mKeywordsList.size()))
                {
                    nIndex = 0;
                    break;
                }
                nIndex = (nIndex < mKeywordsList.size())? nIndex : 0;
                keywords.add(mKeywordsList.get(nIndex++));
            }

            mCurrent = nIndex;
            return keywords;
        }
        return keywords;
    }

    public void onReqKeywords(int nTopCount)
    {
        if(mThread == null || !mThread.isAlive()){
            // The count reaches the worker through a field and is set only when a new worker
            // starts.
            mReqKeywordsCount = nTopCount;
            mThread = (new Thread(new Runnable() {
                @Override
                public void run() {
                    // The lock stops workers from overlapping on the one-time load and the
                    // mCurrent update. A null result from the database leaves the list null, so
                    // this request posts an empty batch and the next one loads again.
                    lockKeywords.lock();
                    try{
                        if(mKeywordsList == null){
                            loadDataFromDB();
                        }

                        ArrayList<String> arKeywords = getTopKeywords(mReqKeywordsCount);
                        //Notification the active to show
                        DownloadTaskEvent taskEvt = new DownloadTaskEvent(1405, arKeywords);
                        EventBus.getDefault().post(taskEvt);
                    }finally {
                        lockKeywords.unlock();
                    }

                }
            }));

            mThread.start();
        }
    }
}
