/*
 * Shows a list of download tasks, either still downloading or finished as chosen by mbDownloading,
 * backed by a DownloadDatasProvider and drawn by a DownloadHistoryAdapter. Subclasses call
 * steupDownloadingListView once their view exists, and most other methods use the adapter, so they
 * need that call first. Data comes in through addData, updateData and removeData, which change the
 * provider and refresh the adapter when the provider reports a change. User actions go out as
 * EventBus events. Playback posts a sticky PlayVideoEvent and then starts the play activity, and
 * deletion posts the selected list, trims the adapter and posts the new row count. Selection mode
 * switches the adapter's checkboxes, the action bar and the list's layout rule together.
 */
package com.quamevan.player.download;

import android.content.Intent;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadGroupTask;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.common.event.PlayerStickyEvent;
import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.paly.PlayVideoEvent;

import java.io.File;
import java.util.ArrayList;

import app.player.core.data.model.DownloadHistory;
import app.player.core.util.download.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class DownloadFragmentBase extends Fragment {
    public RelativeLayout mLayoutAction;
    public RelativeLayout mLayoutStartAll;
    public ListView mlstDownloaded;
    /**
     * Created with the fragment, so rows can be added before the view is set up; the add, feedback
     * and removal paths check the adapter for null for that reason.
     */
    public DownloadDatasProvider mDownloadedHistoryProvider = new DownloadDatasProvider();
    public DownloadHistoryAdapter mDownloadedHistoryAdapter;
    /**
     * Read only once, when steupDownloadingListView builds the adapter, so a handler must be
     * assigned before that call to reach the adapter.
     */
    public Handler mMsgRecevier = null;
    public Handler getMsgRecevier(){
        return mMsgRecevier;
    }

    public View mViewBase = null;

    /**
     * Set at setup. It picks the tap event (1049 or 1042), the delete path, the delete target and
     * which count event is posted.
     */
    public boolean mbDownloading = false;
    public void addData(DownloadDatasProvider.TaskShowUIInfo task){
        boolean bRet = mDownloadedHistoryProvider.addData(task);
        if(bRet == true && mDownloadedHistoryAdapter != null){
            mDownloadedHistoryAdapter.notifyDataSetChanged();
        }
    }
    public void updateFeedback(TaskCookFeedback feedback){
        boolean bRet = mDownloadedHistoryProvider.updateFeedback(feedback);
        if(bRet == true && mDownloadedHistoryAdapter != null){
            mDownloadedHistoryAdapter.notifyDataSetChanged();
        }
    }
    public void updateData(TaskStatus status){
        // A one-element array serves as an out-parameter, so the provider can report the affected
        // row position alongside its boolean.
        int [] nRetPos = new int[]{-1};
        boolean bRet = mDownloadedHistoryProvider.updateData(status, nRetPos);
        // True refreshes the whole list. False redraws only the row at the reported position in
        // place. Unlike its siblings, this path needs the adapter to exist.
        if(bRet == true){
            mDownloadedHistoryAdapter.notifyDataSetChanged();
        }
        else{
            mDownloadedHistoryAdapter.updataView(nRetPos[0], mlstDownloaded);
        }
    }
    public void updateData(DownloadPlayUrl urlInfo){
        boolean bRet = mDownloadedHistoryProvider.updateData(urlInfo);
        if(bRet == true && mDownloadedHistoryAdapter != null){
            mDownloadedHistoryAdapter.notifyDataSetChanged();
        }
    }
    public void removeData(TaskStatus status){
        removeData(status.mAutoId);
    }
    public void removeData(long nAutoId){
        // The provider returns the removed row's position, or -1 when no row has that id, so the
        // list refreshes only on a hit.
        int nPos = mDownloadedHistoryProvider.removeData(nAutoId);
        if(nPos > -1 && mDownloadedHistoryAdapter != null){
            mDownloadedHistoryAdapter.notifyDataSetChanged();
        }
    }
    public int getDataCount(){
        return mDownloadedHistoryProvider.getCount();
    }
    public void notifyChanged(){
        mDownloadedHistoryAdapter.notifyDataSetChanged();
    }
    public boolean mSelectedAll = false;
    /**
     * Runs after a row's selection is toggled. If every row is now selected, SelectAll(true)
     * records that and reselects all rows. The label then shows the "not selected all" text so the
     * button offers the opposite action; otherwise it shows the "select all" text.
     */
    public void onSelectedChange(){
        boolean bSelectAll = mDownloadedHistoryAdapter.isAllSelected();
        if(bSelectAll){
            SelectAll(bSelectAll);
        }
        mTxtselectall.setText(bSelectAll?R.string.downloadhistory_notselectedall:R.string.downloadhistory_selectedall);
    }
    public TextView mTxtselectall;


    /**
     * Call once the view is inflated and before anything that touches the adapter. txtselectall
     * must not be null, because onSelectedChange writes to it on every selection tap.
     */
    protected void steupDownloadingListView(View view, int nRid, boolean bIsDownloading, TextView txtselectall){
        mTxtselectall = txtselectall;
        mbDownloading = bIsDownloading;
        mViewBase = view;
        mlstDownloaded = (ListView)view.findViewById(nRid);
        mDownloadedHistoryAdapter = new DownloadHistoryAdapter(getContext(), mDownloadedHistoryProvider, getMsgRecevier(), bIsDownloading,  getFragmentManager());
        mlstDownloaded.setAdapter(mDownloadedHistoryAdapter);

        mlstDownloaded.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i){
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_IDLE:
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        mlstDownloaded.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The decision goes to the overridable hook. The base hook returns false, so the
                // long press is not consumed.
                boolean bRet = onListViewItemLongClick(adapterView, view, i, l);
                return bRet;
            }
        });
        mlstDownloaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In selection mode a tap toggles that row's checked state and rechecks
                // select-all. Otherwise the tapped position is posted: 1049 from the downloading
                // list, 1042 from the finished list.
                if(isShowSelected()){
                    if(mDownloadedHistoryAdapter.isSelectedIndex(i)){
                        mDownloadedHistoryAdapter.removeSelectedIndex(i);
                    }
                    else{
                        mDownloadedHistoryAdapter.addSelectedIndex(i);
                    }
                    mDownloadedHistoryAdapter.notifyDataSetChanged();
                    onSelectedChange();
                }
                else{
                    if(mbDownloading){
                        postEvent(1049, i);
                    }
                    else{
                        postEvent(1042, i);
                    }
                }
            }
        });
    }

    /**
     * A plain post reaches only subscribers registered at that moment.
     */
    public void postEvent(int nMsgType, Object Msg){
        DownloadTaskEvent event = new DownloadTaskEvent(nMsgType, Msg);
        EventBus.getDefault().post(event);
    }
    /**
     * Sticky, so a subscriber that registers after the post still receives the latest event of
     * this type.
     */
    public void postStickyEvent(int nMsgType, Object Msg){
        PlayerStickyEvent event = new PlayerStickyEvent(nMsgType, Msg);
        EventBus.getDefault().postSticky(event);
    }
    /**
     * Plays a finished row. A local path that is a directory goes to the handler named below
     * instead of the player.
     */
    public void onReqPlayDownloaed(int nPos){
        DownloadDatasProvider.TaskShowUIInfo task = mDownloadedHistoryProvider.getRowData(nPos);
        // a torrent task's folder opens in the torrent file browser (1083)
        if (task != null && task.mLocalUrl != null && new File(task.mLocalUrl).isDirectory()) {
            EventBus.getDefault().post(new MessageEvent(1083, task.mLocalUrl));
            return;
        }
        if(task != null){
            // Marked before the launch so the notifyChanged call after it redraws the row as
            // played.
            task.mIsPlayed = true;
            long nFilmAutoId = task.mFilmAutoId;
            long nStageId = task.mStageId;
            String strPath = task.mLocalUrl;
            // Task mode 2 gives group flag 1 and any other mode gives 0; for example, mode 0 gives
            // 0.
            int nGroupFlag = 2==task.mTaskMode?1:0;
            PlayVideoEvent event = new PlayVideoEvent(false, strPath,nFilmAutoId,null,nStageId, null);
            event.setGroupFlag(nGroupFlag);
            // Posted sticky before startActivity, so the player activity, which subscribes after
            // this post, can still pick the event up.
            EventBus.getDefault().postSticky(event);
            Intent intent = new Intent(getContext(), UtilBase.getPlayActivityClass());
            startActivity(intent);
            notifyChanged();
        }
    }

    /**
     * mViewBase is set in steupDownloadingListView, so the snackbar needs setup to have run.
     */
    public void SnackBarShow(String strShow){
        SnackbarUtil.ShortSnackbar(mViewBase, strShow, 1);
        SnackbarUtil.setSnackBarColor(SnackbarUtil.blue);
        SnackbarUtil.SnackBarAddView(R.layout.snackbar_addview,1);
        SnackbarUtil.show();
    }
    public void SnackBarShow(int nRid){
        String strShow = this.getResources().getString(nRid);
        SnackBarShow( strShow);
    }

    /**
     * Plays a row that is still downloading, which is allowed only once at least 15 percent is
     * present.
     */
    public void onReqPlayDownloading(int nPos) {
        DownloadDatasProvider.TaskShowUIInfo task = mDownloadedHistoryProvider.getRowData(nPos);
        // a torrent task (its .torrent on disk) shows its files, with their progress and play buttons (1087)
        if (task != null && task.mDownloadUrl != null && task.mDownloadUrl.endsWith(".torrent") && new File(task.mDownloadUrl).isFile()) {
            DownloadHistory.DownloadItem item = new DownloadHistory.DownloadItem();
            item.id = task.mAutoId;
            item.torrentUrl = task.mDownloadUrl;
            // The local path comes from the database record for the auto id, not from the row, and
            // the lookup is expected to find that task.
            item.localPath = new DownloadDBManager(getContext()).findTask(task.mAutoId).mTaskBase.mLocalUrl;
            EventBus.getDefault().post(new MessageEvent(1087, item));
            return;
        }
        if(task != null){
            boolean bPlayed = false;
            long nAutoId = task.mAutoId;
            // A row with no percent yet (zero or negative) takes the stored percent from the
            // database before the threshold check.
            if(task.mStatus.mPercent <= 0){
                task.mStatus.mPercent = DownloadDBManager.getDownloadPercent(getContext(), nAutoId);
            }
            // Mode 0 plays mLocalUrl directly. Other modes first build a play URL from source,
            // local path and init URL. In both, 14 percent shows the "cannot play" toast and 15
            // percent plays.
            if(task.mTaskMode == 0){
                if(task.mStatus.mPercent >= 15){
                    bPlayed = true;
                    long nFilmAutoId = task.mFilmAutoId;
                    long nStageId = task.mStageId;
                    String strPath = task.mLocalUrl;
                    int nGroupFlag = 0;
                    PlayVideoEvent event = new PlayVideoEvent(false, strPath,nFilmAutoId,null,nStageId, null);
                    event.setGroupFlag(nGroupFlag);
                    EventBus.getDefault().postSticky(event);
                    Intent intent = new Intent(getContext(), UtilBase.getPlayActivityClass());
                    startActivity(intent);
                    notifyChanged();
                    // After launching, the current percent is posted as sticky event 1052.
                    postStickyEvent(1052,task.mStatus.mPercent);
                }
                else {
                    ToastUtils.show(new int[]{R.string.downloading_cannot_play});
                }
            }
            else{
                if(task.mStatus.mPercent >= 15){
                    bPlayed = true;
                    String strPlayUrl = DownloadGroupTask.generatePlay(task.mSource, task.mLocalUrl, task.mInitUrl);
                    // An empty generated URL means nothing can be played, so a failure toast is
                    // shown instead.
                    if(strPlayUrl.length() > 0){
                        long nFilmAutoId = task.mFilmAutoId;
                        long nStageId = task.mStageId;
                        String strPath = strPlayUrl;
                        int nGroupFlag = 1;

                        PlayVideoEvent event = new PlayVideoEvent(false, strPath,nFilmAutoId,null,nStageId, null);
                        event.setGroupFlag(nGroupFlag);
                        EventBus.getDefault().postSticky(event);
                        Intent intent = new Intent(getContext(), UtilBase.getPlayActivityClass());
                        startActivity(intent);
                        notifyChanged();
                        postStickyEvent(1052,task.mStatus.mPercent);
                    }
                    else{
                        ToastUtils.show(new int[]{R.string.downloading_general_play_failed});
                    }
                }
                else {
                    ToastUtils.show(new int[]{R.string.downloading_cannot_play});
                }
            }
            // Any below-threshold case leaves bPlayed false, so mIsPlayed is reset on those taps.
            task.mIsPlayed = bPlayed;
        }
    }
    /**
     * Hook for subclasses. Returning false leaves the long press unconsumed.
     */
    public boolean onListViewItemLongClick(AdapterView<?> adapterView, View view, int i, long l){
        return false;
    }

    /**
     * Turning selection off also clears the selected indices, so selection mode always starts
     * empty. Anchoring the list above R.id.layout_action keeps the action bar from covering it;
     * anchor 0 drops the rule so the list fills the space again.
     */
    public void setShowSelected(boolean bShow){
        mDownloadedHistoryAdapter.setShowSelected(bShow);
        if(bShow == false){
            mDownloadedHistoryAdapter.clearSelectedIndex();
        }
        mDownloadedHistoryAdapter.notifyDataSetChanged();
        mLayoutAction.setVisibility(bShow == true? View.VISIBLE:View.GONE);
        if(bShow){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mlstDownloaded.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE,R.id.layout_action);
            mlstDownloaded.setLayoutParams(layoutParams);
        }
        else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mlstDownloaded.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE,0);
            mlstDownloaded.setLayoutParams(layoutParams);
        }
    }
    public boolean isShowSelected(){
        // Reports false before setup, when no adapter exists yet.
        boolean bRet = mDownloadedHistoryAdapter != null?mDownloadedHistoryAdapter.isShowSelected() : false;
        return bRet;
    }
    /**
     * mSelectedAll records only the last explicit request; toggling single rows does not clear it.
     */
    public void SelectAll(boolean bSelect){
        mSelectedAll = bSelect;
        if(bSelect){
            mDownloadedHistoryAdapter.selectAllSelectedIndex();
        }
        else {
            mDownloadedHistoryAdapter.clearSelectedIndex();
        }

        mDownloadedHistoryAdapter.notifyDataSetChanged();
    }
    public boolean IsSelectedAll(){
        return mSelectedAll;
    }


    /**
     * Posts event 1003 with the list and at once removes the selected rows from the adapter,
     * without waiting for the subscriber.
     */
    public void postDeleteEvent(ArrayList<DownloadDatasProvider.TaskRequestDelete> autoIdList){
        DownloadTaskEvent event = new DownloadTaskEvent(1003, autoIdList);
        EventBus.getDefault().post(event);

        onDeleteSelectedUI();
    }

    public void showDeleteConfirmDialog(final ArrayList<DownloadDatasProvider.TaskRequestDelete> deleteAutoIdList){
        final CustomDialogFragment customDialogFragment = new CustomDialogFragment();
        // A final local copy so the confirm listener can post it later.
        final ArrayList<DownloadDatasProvider.TaskRequestDelete> mPostList = deleteAutoIdList;
        String strAlertMsg = getResources().getString(R.string.DOWNLOAD_HISTORY_DELETE_CONFIRM);
        customDialogFragment.setContent(strAlertMsg);
        customDialogFragment.setConfirmText(getString(R.string.confirm));
        customDialogFragment.setConfirmBtColor(getResources().getColor(R.color.color_statusbar));
        customDialogFragment.setCancelText(getString(R.string.cancel));
        customDialogFragment.setIgnoreBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogFragment.dismiss();
            }
        });
        customDialogFragment.setConfirmBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogFragment.dismiss();
                postDeleteEvent(mPostList);

            }
        });
        customDialogFragment.show(getFragmentManager(), "app_downloa_cancel_by_backpress");
    }
    /**
     * The downloading list posts 1009 with no prompt. The finished list asks for confirmation only
     * when a selected row is unplayed, and otherwise posts the deletion directly. The count is
     * posted at the end even when nothing was selected. While the dialog is open it still shows
     * the pre-deletion count; onDeleteSelectedUI posts again after confirmation.
     */
    public void DeleteAllSelected(){
        final ArrayList<DownloadDatasProvider.TaskRequestDelete> arAutoId = mDownloadedHistoryAdapter.getSelectedAutoIdList();
        if(arAutoId.size() > 0){
            if(mbDownloading){
                DownloadTaskEvent event = new DownloadTaskEvent(1009,arAutoId);
                EventBus.getDefault().post(event);
                onDeleteSelectedUI();
            }
            else{
                if(mDownloadedHistoryAdapter.getUnplayedCount() > 0){
                    //显示确认删除对话框
                    showDeleteConfirmDialog(arAutoId);
                }
                else{
                    postDeleteEvent(arAutoId);
                }

            }
        }
        else{
            ToastUtils.show(new int[]{R.string.playhistory_no_selected});
        }
        postDownloadCount(mbDownloading, getDataCount());
    }

    public void onDeleteSelectedUI() {
        // deleteAllSelected returns the number of rows removed. Event 1039 goes out only when at
        // least one row was removed, with target 0 for the downloading list and 1 for the finished
        // list.
        int nDelCount = mDownloadedHistoryAdapter.deleteAllSelected();
        if(nDelCount > 0){
            int nTarget = 1;
            if(mbDownloading){
                nTarget = 0;
            }
            DownloadTaskEvent event = new DownloadTaskEvent(1039,nTarget);
            EventBus.getDefault().post(event);
            mDownloadedHistoryAdapter.notifyDataSetChanged();
        }
        postDownloadCount(mbDownloading, getDataCount());
    }
    /**
     * Counts adapter rows rather than provider rows, and gives 0 before setup.
     */
    public int getItemCount(){
        int nRet = 0;
        if(mDownloadedHistoryAdapter != null){
            nRet = mDownloadedHistoryAdapter.getCount();
        }
        return nRet;
    }
    public void clearDatas(){
        if (mDownloadedHistoryProvider != null) {
            mDownloadedHistoryProvider.clear();
            if (mDownloadedHistoryAdapter != null) {
                mDownloadedHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 1047 carries the downloading list's count and 1048 the finished list's.
     */
    public void postDownloadCount(boolean bDownloading, int nCount){
        int nEvent = 1048;
        if(bDownloading == true){
            nEvent = 1047;
        }
        postEvent(nEvent, nCount);
    }
}
