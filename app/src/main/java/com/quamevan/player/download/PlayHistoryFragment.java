/*
 * Shows the saved play history in a list and lets the user replay an entry or delete several at
 * once, all through EventBus messages identified by numeric codes. onCreateView inflates the
 * layout, binds the views, builds the list over a shared data provider, registers for events and
 * asks for the history. Incoming records fill the provider, and a later event sorts and redraws
 * them. Select mode lives in the adapter: long press or the header label turns it on, and a tap
 * then toggles rows instead of starting the player. Deleting posts a request and removes the rows
 * only when a confirming event comes back.
 */
package com.quamevan.player.download;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.PlayVideoEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayHistoryFragment extends BaseFragment{
    private RelativeLayout mLayoutAction = null;
    private ListView mlstHistory = null;
    private TextView mTxtselectall = null;
    private TextView mTxtdelete = null;
    private ImageButton mImgBack = null;
    private TextView mImgShowSelect = null;
    private PlayHistoryAdapter mPlayHistoryAdapter = null;
    /**
     * Created with the fragment rather than the view, so it survives view recreation. The adapter
     * built in steupHistoryListView reads from it, and onResume empties it before asking for data
     * again.
     */
    private PlayHistoryDatasProvider mPlayHistoryProvider = new PlayHistoryDatasProvider();
    /**
     * Written only by SelectAll and read by IsSelectedAll. The select-all label is driven by the
     * adapter's isAllSelected instead.
     */
    public boolean mSelectedAll = false;
    /**
     * Root of the inflated layout. initView and steupHistoryListView look up their children here,
     * so they must run after the inflate.
     */
    private View mView = null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: views and adapter must exist before registering, and registering must
        // come before the request so that replies reach this subscriber even if they are posted
        // straight away.
        mView = inflater.inflate(R.layout.fragment_play_history,container,false);
        initView();
        steupHistoryListView();
        initEventBus();
        // The history arrives asynchronously as 1102 events, one record each, handled in
        // onEventMainThread.
        RequestRestoreData();
        return mView;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first means the list shows only records that arrive after this request, not
        // those left from the previous display.
        mPlayHistoryProvider.clearAll();
        mPlayHistoryAdapter.notifyDataSetChanged();
        RequestRestoreData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration happens in onCreateView, so unregistering here keeps each new view to a
        // single registration; EventBus rejects registering the same subscriber twice.
        unregisterEventBus();
    }

    /**
     * Finds the header and action-bar views and wires the back, select-mode, select-all and delete
     * buttons.
     */
    private void initView(){
        mLayoutAction = (RelativeLayout)mView.findViewById(R.id.layout_action);
        mImgBack = (ImageButton) mView.findViewById(R.id.img_back);
        mImgShowSelect = (TextView) mView.findViewById(R.id.img_showselect);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mImgShowSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bSelect = isShowSelect();
                // Entering select mode needs at least one row. Leaving it is always allowed, even
                // with an empty list.
                if (mPlayHistoryProvider.getCount() <= 0 && !bSelect){
                    ToastUtils.show(new int[]{R.string.playhistory_showselected_failed});
                }
                else{
                    SetShowSelect(!bSelect);
                    // The ternary equals !bSelect, so entering select mode makes the label read
                    // cancel-select and leaving it makes it read select again.
                    setImageShowSelectState(!bSelect?true:false);
                }
            }
        });
        mTxtselectall = (TextView) mView.findViewById(R.id.txt_selectedall);
        mTxtselectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 3 rows all selected, isAllSelected is true, so SelectAll(false)
                // clears every row and the label switches back to select-all.
                boolean bSelected = mPlayHistoryAdapter.isAllSelected();
                SelectAll(!bSelected);
                // The label shows the opposite action of the new state.
                mTxtselectall.setText(!bSelected?R.string.downloadhistory_notselectedall:R.string.downloadhistory_selectedall);
            }
        });
        mTxtdelete = (TextView) mView.findViewById(R.id.txt_delete);
        mTxtdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteAllSelected();
            }
        });
    }
    /**
     * Asks another part of the app for the stored history. This fragment ignores its own 1101 in
     * the handler's default case.
     */
    private  void RequestRestoreData(){
        // 1101 carries no payload.
        DownloadTaskEvent event = new DownloadTaskEvent(1101,null);
        EventBus.getDefault().post(event);
    }
    /**
     * Called once per created view. onDestroyView undoes it.
     */
    public void initEventBus(){
        EventBus.getDefault().register(this);
    }
    /**
     * Binds the list to an adapter over the shared provider and sets up scroll, long-press and tap
     * handling. The scroll listener has empty bodies.
     */
    protected void steupHistoryListView(){

        mlstHistory = (ListView) mView.findViewById(R.id.lst_playhistory);
        mPlayHistoryAdapter = new PlayHistoryAdapter(mlstHistory.getContext(),mPlayHistoryProvider);
        mlstHistory.setAdapter(mPlayHistoryAdapter);
        mlstHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        mlstHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Returning false leaves the long press unconsumed.
                boolean bRet = false;
                // Long press only switches select mode on. Once select mode is already on, it does
                // nothing here.
                if (!mPlayHistoryAdapter.isShowSelected()){
                    SetShowSelect(true);
                    // Posting 1107 with true switches the header label to cancel-select through
                    // the handler below.
                    DownloadTaskEvent event = new DownloadTaskEvent(1107,(Boolean)true);
                    EventBus.getDefault().post(event);
                }
                return bRet;
            }
        });
        mlstHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // In select mode a tap flips the row's selection, redraws it, and lets
                // onSelectedChange update the select-all label.
                if (mPlayHistoryAdapter.isShowSelected()){
                    if (mPlayHistoryAdapter.isSelectedIndex(position)){
                        mPlayHistoryAdapter.removeSelectedIndex(position);
                    }
                    else {
                        mPlayHistoryAdapter.addSelectedIndex(position);
                    }
                    mPlayHistoryAdapter.notifyDataSetChanged();
                    onSelectedChange();
                }
                else {
                    // A null record shows an error toast instead of starting playback.
                    PlayHistoryDB item = mPlayHistoryProvider.getRowData(position);
                    if (item != null){
                        long nFilmAutoId = item.mHistoryBase.mFilmAutoId;
                        String mFilmId = item.mHistoryBase.mFilmId;
                        long nStageId = item.mHistoryBase.mFilm_stage_id;
                        String strLocal = item.mHistoryBase.mLocal_path;
                        int nGroupFlag = item.mHistoryBase.mGroupFlag;
                        // Stays null unless the local path ends in a listed video extension; only
                        // then is the local file handed to the player.
                        String strUrl = null;
                        if (null != strLocal){
                            String strExtName = FileUtils.getExtNameNoFile(strLocal);
                            if (IsVedio(strExtName)){
                                //play local
                                strUrl = strLocal;
                            }
                        }
                        // History entries always play as non-live.
                        boolean bIsLive = false;
                        // The event reaches the player activity as a sticky event through
                        // startActivityWithStickyEvent. The group flag is copied from the record
                        // after construction.
                        PlayVideoEvent playEvent = new PlayVideoEvent(bIsLive,strUrl, nFilmAutoId,null,nStageId,null);
                        playEvent.setGroupFlag(nGroupFlag);
                        UtilBase.startActivityWithStickyEvent(getContext(),playEvent, UtilBase.getPlayActivityClass(),null,true);
                    }
                    else {
                        Toast.makeText(UtilBase.getAppContext(),R.string.playitem_data_error,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Runs after every tap in select mode and on a 1110 event, keeping the select-all label in
     * step with the adapter.
     */
    public void onSelectedChange(){
        boolean bSelectAll = false;
        // Example: with 2 of 3 rows selected this is false and the label offers select-all.
        // Tapping the third row makes it true, so SelectAll(true) runs and the label offers to
        // deselect all.
        bSelectAll = mPlayHistoryAdapter.isAllSelected();
        // Syncs mSelectedAll once the last unselected row is picked. The label then offers to
        // deselect all.
        if (bSelectAll){
            SelectAll(bSelectAll);
        }
        mTxtselectall.setText(bSelectAll?R.string.downloadhistory_notselectedall:R.string.downloadhistory_selectedall);
    }

    /**
     * strExtName must not be null, because compareToIgnoreCase is called on it.
     */
    public boolean IsVedio(String strExtName){
        boolean bRet = false;
        String[] arExtNames = new String[]{
                "mp4","rmvb","mkv",
                "avi","mov","mpeg","mpg","wmv","asf","qt","rm","dat","ra"
        };
        // Linear scan of the 13 entries. "mkv" stops at the third, while "txt" or an empty string
        // checks all 13 and returns false.
        for (int i =0;i < arExtNames.length;i++){
            // Case-insensitive, so "MP4" matches "mp4".
            if (strExtName.compareToIgnoreCase(arExtNames[i]) == 0){
                bRet = true;
                break;
            }
        }
        return bRet;
    }
    /**
     * Runs on the main thread, so each case may touch views. Codes this fragment does not handle,
     * including the 1101 and 1108 it posts itself, fall through to default.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event) {
        switch (event.mMsgType){
            case 1102:
                // Each 1102 payload must be a PlayHistoryDB. The provider drops duplicates by film
                // and stage.
                PlayHistoryDB his = (PlayHistoryDB)event.mMsgData;
                // Adding does not notify the adapter. The list is redrawn on 1103, after sorting.
                mPlayHistoryProvider.addData(his);
                break;
            case 1103:
                // Sorting goes through the adapter and the refresh follows it, so rows show in
                // sorted order once all records have arrived.
                mPlayHistoryAdapter.sortDatas();
                mPlayHistoryAdapter.notifyDataSetChanged();
                break;
            case 1107:
                // The payload must be a non-null Boolean, since unboxing null throws.
                boolean bShow = (Boolean)event.mMsgData;
                setImageShowSelectState(bShow);
                break;
            case 1109:
                // Confirmation that the requested delete went through. Only now are the selected
                // rows taken out of the list.
                onDeleteSelectedUI();
                break;
            case 1110:
                onSelectedChange();
                break;
            default:
                break;
        }
    }
    /**
     * Select mode is stored in the adapter, not in this fragment.
     */
    public boolean isShowSelect(){
        boolean bSelected = mPlayHistoryAdapter.isShowSelected();
        return bSelected;
    }
    /**
     * Leaving select mode also drops the selection, so it does not carry over to the next time.
     */
    public void SetShowSelect(boolean bShow){
        // The redraw comes after the optional clear, so rows lose their check marks in the same
        // pass that hides them.
        mPlayHistoryAdapter.setShowSelected(bShow);
        if (!bShow){
            mPlayHistoryAdapter.clearSelectedIndex();
        }
        mPlayHistoryAdapter.notifyDataSetChanged();
        // The action bar is visible only in select mode.
        mLayoutAction.setVisibility(bShow?View.VISIBLE:View.GONE);
        if (bShow){
            // In select mode the list sits above the action bar so the bar does not cover the last
            // rows.
            RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams) mlstHistory.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE,R.id.layout_action);
            mlstHistory.setLayoutParams(params);
        }
        else {
            RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams) mlstHistory.getLayoutParams();
            params.removeRule(RelativeLayout.ABOVE);
            mlstHistory.setLayoutParams(params);
        }
    }
    /**
     * Changes only the selection and mSelectedAll. Callers set the select-all label themselves.
     */
    public void SelectAll(boolean bSelected){
        mSelectedAll = bSelected;
        if (bSelected){
            mPlayHistoryAdapter.selectAllSelectedIndex();
        }
        else {
            mPlayHistoryAdapter.clearSelectedIndex();
        }
        mPlayHistoryAdapter.notifyDataSetChanged();
    }
    public boolean IsSelectedAll(){
        return mSelectedAll;
    }
    /**
     * Only changes the header text. The mode itself is set by SetShowSelect.
     */
    public void setImageShowSelectState(boolean bShow){
        if (!bShow){
            mImgShowSelect.setText(R.string.downloadhistory_select);
        }
        else {
            mImgShowSelect.setText(R.string.downloadhistory_cancelselect);
        }
        mImgShowSelect.invalidate();
    }
    public void DeleteAllSelected(){
        // One delete request per selected row, gathered by the adapter.
        ArrayList<DownloadDatasProvider.TaskRequestDelete> arAutoId = mPlayHistoryAdapter.getSelectedAutoIdList();
        if (arAutoId.size() > 0){
            // Only the request is posted here. The rows leave the list when a 1109 event triggers
            // onDeleteSelectedUI.
            DownloadTaskEvent event = new DownloadTaskEvent(1108,arAutoId);
            EventBus.getDefault().post(event);
        }
        else {
            // With nothing selected no event is posted and the user sees a toast.
            ToastUtils.show(new int[]{R.string.playhistory_no_selected});
        }
    }
    public void onDeleteSelectedUI(){
        // Select mode is left only if at least one row was actually removed.
        int nCount = mPlayHistoryAdapter.deleteAllSelected();
        if (nCount > 0){
            SetShowSelect(false);
            setImageShowSelectState(false);
            mPlayHistoryAdapter.notifyDataSetChanged();
        }
    }

}
