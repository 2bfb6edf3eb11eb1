/*
 * Feeds a ListView with download tasks taken from a DownloadDatasProvider, drawing either
 * in-progress rows or finished rows depending on a flag fixed at construction. Each recycled row
 * view carries a holder that looks up its child views, paints the task's state, and turns taps
 * into DownloadTaskEvent posts on the default EventBus instead of acting on downloads directly. A
 * selection mode shows a checkbox per row, and the chosen row positions are kept in one list that
 * the bulk helpers read for counting, deleting and building delete requests. That list stores
 * positions into the provider, not task ids, so it only matches the right rows while the
 * provider's order stays the same.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.StringEncodeFunction;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskStatus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DownloadHistoryAdapter extends BaseAdapter {

    private Context context = null;
    private DownloadDatasProvider mDatas = null;
    private Handler mMsgReceiver=null;

    /**
     * Chooses, for the adapter's whole life, the row layout and holder class used by getView, so a
     * recycled view's tag is always the holder type this flag expects.
     */
    private boolean mIsDownloading=true;

    /**
     * Selection mode: while true, rows show their checkbox and the start/pause taps on the image
     * area do nothing.
     */
    private boolean mShowSelected=false;

    /**
     * Row positions the user has ticked, in the order they were ticked; reads and writes below
     * lock on the Context object to guard it.
     */
    private ArrayList<Integer> mSelectedIndexList=new ArrayList<Integer>();
    
    private FragmentManager mFragmentMgr=null;

    public DownloadHistoryAdapter(Context ctx, DownloadDatasProvider datas, Handler msgHandler,
                                  boolean bIsDownloading, FragmentManager fm) {
        this.context = ctx;
        this.mDatas = datas;
        mMsgReceiver=msgHandler;
        mIsDownloading=bIsDownloading;
        mFragmentMgr=fm;
    }

    public boolean isShowSelected(){
        return mShowSelected;
    }

    public void setShowSelected(boolean bSelected){
        mShowSelected=bSelected;
    }

    public void addSelectedIndex(int nIndex){
        synchronized (context) {
            mSelectedIndexList.add(nIndex);
        }
    }

    /**
     * Removes only the first entry equal to the given position and stops, so asking to remove a
     * position that is not present leaves the list unchanged.
     */
    public void removeSelectedIndex(int nDelIndex){
        synchronized (context) {
            for (int i = 0; i < mSelectedIndexList.size(); i++) {
                int nIndex = mSelectedIndexList.get(i).intValue();
                if (nDelIndex == nIndex) {
                    mSelectedIndexList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Linear scan over the selected positions; returns false for an empty list.
     */
    public boolean isSelectedIndex(int nSelectedIndex){
        synchronized (context) {
            boolean bSelectedIndex = false;
            for (int i = 0; i < mSelectedIndexList.size(); i++) {
                int nIndex = mSelectedIndexList.get(i).intValue();
                if (nSelectedIndex == nIndex) {
                    bSelectedIndex = true;
                    break;
                }
            }
            return bSelectedIndex;
        }
    }

    public int getSelectedCount(){
        synchronized (context) {
            return mSelectedIndexList.size();
        }
    }

    /**
     * Compares sizes only: with 5 rows and 5 selected entries it returns true, and with zero rows
     * and nothing selected it also returns true.
     */
    public boolean isAllSelected(){
        if(getCount()==getSelectedCount()){
            return true;
        }
        return false;
    }

    public boolean isAllCancel(){
        if(getSelectedCount()==0){
            return true;
        }
        return false;
    }

    public void clearSelectedIndex(){
        synchronized (context) {
            mSelectedIndexList.clear();
        }
    }

    /**
     * Replaces the selection with every position 0..count-1, so 3 rows give [0, 1, 2].
     */
    public void selectAllSelectedIndex(){
        synchronized (context) {
            mSelectedIndexList.clear();
            for(int i=0;i<mDatas.getCount();i++){
                mSelectedIndexList.add(i);
            }
        }
    }

    /**
     * The count is taken before the provider call, and the list is cleared only afterwards because
     * the provider reads the same list to know which rows to delete; clearing first would delete
     * nothing and return 0.
     */
    public int deleteAllSelected(){
        int nCount=mSelectedIndexList.size();
        mDatas.deleteData(mSelectedIndexList);
        mSelectedIndexList.clear();
        return nCount;
    }

    /**
     * Redraws the list only when the provider reports that some row's waiting state actually
     * changed.
     */
    public void updateWaittingState(ArrayList<Long> arTask){
        boolean bRet=mDatas.updateWaittingState(arTask);
        if(bRet){
            notifyDataSetChanged();
        }
    }

    /**
     * Builds one delete request per selected position, in selection order, from the row data the
     * provider holds at that position now.
     */
    public ArrayList<DownloadDatasProvider.TaskRequestDelete> getSelectedAutoIdList(){
        synchronized (context) {
            ArrayList<DownloadDatasProvider.TaskRequestDelete> arDelList=new ArrayList<DownloadDatasProvider.TaskRequestDelete>();
            for(int i=0;i<mSelectedIndexList.size();i++){
                int nSelectIndex=mSelectedIndexList.get(i).intValue();
                DownloadDatasProvider.TaskShowUIInfo task=mDatas.getRowData(nSelectIndex);
                DownloadDatasProvider.TaskRequestDelete request=new DownloadDatasProvider.TaskRequestDelete(task);
                arDelList.add(request);
            }
            return arDelList;
        }
    }

    @Override
    public int getCount() {
        return mDatas.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.getRowData(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Both branches reuse convertView when the ListView supplies one and only rebind its
        // existing holder, so row views are inflated once and then recycled.
        if(mIsDownloading) {
            if (convertView == null) {
                // Inflated with a null parent, so the root's layout params are not taken from the
                // ListView.
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_downloading, null);
                ViewDownloadingHolder holder = new ViewDownloadingHolder(convertView, position, mDatas.getRowData(position));
                convertView.setTag(holder);
            }
            else{
                ViewDownloadingHolder holder=(ViewDownloadingHolder)convertView.getTag();
                holder.init(convertView, position, mDatas.getRowData(position));
            }
        }
        else{
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_downloaded, null);
                ViewDownloadedHolder holder = new ViewDownloadedHolder(convertView, position,mDatas.getRowData(position));
                convertView.setTag(holder);
            }
            else{
                ViewDownloadedHolder holder=(ViewDownloadedHolder)convertView.getTag();
                holder.init(convertView, position,mDatas.getRowData(position));
            }
        }
        return convertView;
    }

    /**
     * Stops at the first selected row that has not been played and counts it, so the result is 1
     * when any such row exists and 0 otherwise, including when nothing is selected.
     */
    public int getUnplayedCount(){
        synchronized (context) {
            int nCount=0;
            for(int i=0;i<mSelectedIndexList.size();i++){
                int nIndex=mSelectedIndexList.get(i).intValue();
                DownloadDatasProvider.TaskShowUIInfo dbTask=mDatas.getRowData(nIndex);
                if(!dbTask.mIsPlayed){
                    nCount++;
                    break;
                }
            }
            return nCount;
        }
    }

    /**
     * Refreshes one row in place without notifyDataSetChanged; rows scrolled out of view are
     * skipped because they will be bound again by getView when they reappear.
     */
    public void updataView(int posi, ListView listView){
        int visibleFirstPosi = listView.getFirstVisiblePosition();
        int visibleLastPosi = listView.getLastVisiblePosition();
        if( posi>=visibleFirstPosi && posi <=visibleLastPosi){
            // Child views are indexed from the first visible row, so with first visible 10 and
            // posi 12 the row is child 2.
            View view = listView.getChildAt(posi - visibleFirstPosi);
            // Cast to the base holder type; init and invalidate dispatch to whichever subclass
            // getView attached to this view.
            ViewdownloadHolder holder=(ViewdownloadHolder)view.getTag();
            holder.init(view, posi, mDatas.getRowData(posi));
            holder.invalidate();
            view.invalidate();
        }
    }

    /**
     * Base for both row holders: init and invalidate are empty defaults that the subclasses
     * override, and the helpers below wrap a message type and payload into a DownloadTaskEvent on
     * the default EventBus.
     */
    public class ViewdownloadHolder{
        public void init(View view, int pos,Object data){

        }

        public void invalidate(){

        }

        public void postSelectedChange(int nMsg){
            DownloadTaskEvent event=new DownloadTaskEvent(nMsg,null);
            EventBus.getDefault().post(event);
        }

        public void postEvent(int nMsgType,Object oData){
            DownloadTaskEvent event=new DownloadTaskEvent(nMsgType,oData);
            EventBus.getDefault().post(event);
        }

        /**
         * Decodes an image file from a local path; returns null when the file cannot be opened,
         * and BitmapFactory also yields null when the bytes are not a decodable image.
         */
        public Bitmap getLoacalBitmap(String url) {
            Bitmap bitmap = null;
            try {
                FileInputStream fis = new FileInputStream(url);
                bitmap = BitmapFactory.decodeStream(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    /**
     * Holder for an in-progress row; it is rebound through init each time its view is recycled for
     * another position.
     */
    public class ViewDownloadingHolder extends ViewdownloadHolder{
        private int mPosIndex = 0;
        private CheckBox mBox=null;
        private ImageView mImgStatus=null;
        private ProgressBar mPBdownload = null;
        private TextView mTxtdownloaddetail = null;
        private ImageView mImgMovie=null;
        private TextView mTxtmoviename = null;
        private TextView mTxtdownloadsize=null;
        private TextView mTxtdownloadspeed=null;
        private RelativeLayout mDownloadLayout=null;
        private TextView mTxtCanPlay=null;
        private TextView mTxtCannotPlay=null;
        private LinearLayout mlayout_can_play=null;
        private RelativeLayout mImageFrontLayout=null;
        private ImageView mImageState=null;
        private TextView mTextState=null;
        private RelativeLayout mLayoutRight=null;
        /**
         * Percent used for the can-play decision, taken from the live status or, when that is not
         * positive, from the stored value in the database.
         */
        private int mLastValidPercent=0;
        private View mView=null;

        ViewDownloadingHolder(View view, int pos,Object data){
            mView=view;
            init(view, pos, data);
        }

        public void invalidate(){
            mBox.invalidate();
            mImgMovie.invalidate();
            mImgStatus.invalidate();
            mTxtmoviename.invalidate();
            mTxtdownloaddetail.invalidate();
            mPBdownload.invalidate();
            mTxtdownloadsize.invalidate();
            mTxtdownloadspeed.invalidate();
            mDownloadLayout.invalidate();
            mTxtCanPlay.invalidate();
            mTxtCannotPlay.invalidate();
            mlayout_can_play.invalidate();
            mImageFrontLayout.invalidate();
            mImageState.invalidate();
            mTextState.invalidate();
        }

        /**
         * Maps a few error codes to short texts by pairing equal indexes of the two arrays; any
         * other code, or arrays of unequal length, gives null so the caller falls back to showing
         * the numeric code.
         */
        protected String getShortError(int nErrorCode){
            final int[] arCodes={111127,111046,111085};
            final String[] arErrStrings={"无网络或权限","无网络或地址失效","空间不足"};
            String strError=null;
            if(arCodes.length==arErrStrings.length){
                for(int i=0;i<arCodes.length;i++){
                    if(nErrorCode==arCodes[i]){
                        strError=arErrStrings[i];
                    }
                }
            }
            return strError;
        }

        /**
         * Repaints every status-dependent view of the row from the task's TaskStatus, and also
         * writes the freshly computed percent back into that status object.
         */
        public void updateStatus(DownloadDatasProvider.TaskShowUIInfo task) {
            TaskStatus Status = task.mStatus;
            // Label per status code, indexed by the code itself: 0 idle, 1 running, 2 successed, 3
            // failed, 4 stop.
            int[] arDetails={R.string.task_status_idle,R.string.task_status_running,R.string.task_status_successed,R.string.task_status_failed,R.string.task_status_stop};
            // status 1: running
            if(Status.mTaskStatus==1){
                mImgStatus.setImageResource(R.drawable.ic_pause_24dp);
                mImageState.setImageResource(R.drawable.ic_file_download_white);
                mTextState.setText(R.string.downloadhistory_downloading);
            }else {
                mImgStatus.setImageResource(R.drawable.ic_file_download_black_24dp);
                mImageState.setImageResource(R.drawable.ic_pause_circle_outline_white);
                mTextState.setText(R.string.task_status_stop);
            }
            // With a known file size the percent is computed from bytes, e.g. 3 MB of 12 MB gives
            // 25, and the size text shows both values; with no size but some bytes received, the
            // previous percent is reused and only the received amount is shown.
            if (Status.mFileSize > 0) {
                try{
                    // Float math keeps large byte counts from overflowing the multiplication by
                    // 100, and the cast truncates, so 99.9 shows as 99.
                    int nProgress = (int) ((float) Status.mDownloadSize * 100.0f / (float) Status.mFileSize);
                    mPBdownload.setProgress(nProgress);
                    Status.mPercent=nProgress;
                    String strDownloadSize = String.format("%s / %s ", StringEncodeFunction.byte2String(Status.mDownloadSize),
                            StringEncodeFunction.byte2String(Status.mFileSize));
                    mTxtdownloadsize.setText(strDownloadSize);
                }catch(Exception e){e.printStackTrace();}
            } else if(Status.mDownloadSize>0) {
                mPBdownload.setProgress(Status.mPercent);
                String strDownloadSize = String.format("%s",  StringEncodeFunction.byte2String(Status.mDownloadSize));
                mTxtdownloadsize.setText(strDownloadSize);
            }
            // A percent of 0 or less is treated as not yet known, so the last percent saved for
            // this task id is read back instead of resetting the playability hint.
            if(Status.mPercent<=0){
                mLastValidPercent=DownloadDBManager.getDownloadPercent(UtilBase.getAppContext(),Status.mAutoId);
            }
            else{
                mLastValidPercent=Status.mPercent;
            }
            // playback becomes possible once 15% has been downloaded
            if(mLastValidPercent>=15){
                mTxtCanPlay.setVisibility(View.VISIBLE);
                mTxtCannotPlay.setVisibility(View.GONE);
            }
            else if(Status.mTaskStatus==1||mLastValidPercent>0){
                mTxtCanPlay.setVisibility(View.GONE);
                mTxtCannotPlay.setVisibility(View.VISIBLE);
                int nLast=15-mLastValidPercent;
                mTxtCannotPlay.setText("再下"+nLast+"%可播放");
            }
            else{
                mTxtCanPlay.setVisibility(View.GONE);
                mTxtCannotPlay.setVisibility(View.VISIBLE);
            }
            if(UtilBase.isDebug()&&task.mFilmAutoId==1227671){
            }
            int nDetail=R.string.task_status_unknow;
            // Codes outside the array's range fall back to the unknown-status label instead of
            // indexing out of bounds.
            if(Status.mTaskStatus<arDetails.length&&Status.mTaskStatus>=0){
                nDetail=arDetails[Status.mTaskStatus];
            }
            // status 3: failed
            if(Status.mTaskStatus==3) {
                String strError=TextUtil.getString(nDetail);
                String strShortErr=getShortError(Status.mErrorCode);
                String strErrCode=null;
                // Without a short text the numeric code is formatted into the message, otherwise
                // the short text is; either way it is appended to the failed label.
                if(strShortErr==null){
                    strErrCode=TextUtil.getString(R.string.task_status_errcode,Status.mErrorCode);
                }
                else{
                    strErrCode=TextUtil.getString(R.string.task_status_short_error,strShortErr);
                }
                mTxtdownloaddetail.setText(strError+strErrCode);
            }
            else{
                mTxtdownloaddetail.setText(nDetail);
            }
            // Speed is shown only while running; every other state shows a fixed zero rate.
            String strSpeed="0B/s";
            if (Status.mTaskStatus == 1) {
                strSpeed = String.format("%sB/s", StringEncodeFunction.byte2String(Status.mDownloadSpeed));
            }
            mTxtdownloadspeed.setText(strSpeed);
            String strText = task.mName.toString();
            // The stage name, when present, is appended in brackets, e.g. a title and stage "2"
            // become "Title[2]".
            if (task.mFilm_stage_name != null && task.mFilm_stage_name.length() > 0) {
                strText += "[" + task.mFilm_stage_name + "]";
            }
            mTxtmoviename.setText(strText);
        }

        /**
         * Views are looked up again on every call, and all listeners are replaced, so a recycled
         * view never keeps references or handlers tied to its previous position.
         */
        public void init(View view, int pos,Object data){
            mPosIndex=pos;
            DownloadDatasProvider.TaskShowUIInfo dbTask=(DownloadDatasProvider.TaskShowUIInfo)data;
            mBox=(CheckBox)view.findViewById(R.id.chk_radio_selected);
            mImgMovie=(ImageView)view.findViewById(R.id.img_movie);
            mImgStatus=(ImageView)view.findViewById(R.id.img_start);
            mTxtmoviename=(TextView)view.findViewById(R.id.txt_moviename);
            mTxtdownloaddetail=(TextView)view.findViewById(R.id.txt_downloaddetail);
            mPBdownload=(ProgressBar)view.findViewById(R.id.pb_download);
            mTxtdownloadsize=(TextView)view.findViewById(R.id.txt_downloadsize);
            mTxtdownloadspeed=(TextView)view.findViewById(R.id.txt_downloadspeed);
            mDownloadLayout=(RelativeLayout)view.findViewById(R.id.downloading_item);
            mTxtCanPlay=(TextView)view.findViewById(R.id.txt_can_play);
            mLayoutRight=(RelativeLayout)view.findViewById(R.id.layout_right);
            mTxtCannotPlay=(TextView)view.findViewById(R.id.txt_cannot_play);
            mlayout_can_play=(LinearLayout)view.findViewById(R.id.layout_can_play);
            mImageFrontLayout=(RelativeLayout)view.findViewById(R.id.layout_image_front);
            mImageState=(ImageView)view.findViewById(R.id.img_state);
            mTextState=(TextView)view.findViewById(R.id.txt_state);
            // updateStatus at the end of init repaints these same three views, so the icon and
            // text it chooses are the ones finally shown.
            if (dbTask.mStatus.mTaskStatus==1) {
                mImgStatus.setImageResource(R.drawable.ic_pause_24dp);
                mImageState.setImageResource(R.drawable.ic_file_download_white);
                mTextState.setText(R.string.downloadhistory_downloading);
            }
            else{
                mImgStatus.setImageResource(R.drawable.ic_play_24dp);
                mImageState.setImageResource(R.drawable.ic_pause_circle_outline_white);
                mTextState.setText(R.string.task_status_stop);
            }
            // In selection mode the poster image is anchored to the right of the checkbox; outside
            // it the anchor is set to 0, which detaches the image from the hidden checkbox.
            if (isShowSelected()) {
                if (mBox != null && mImgMovie != null) {
                    mBox.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams )mImgMovie.getLayoutParams();
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.chk_radio_selected);
                    mImgMovie.setLayoutParams(params);
                }
            }
            else{
                if (mBox != null && mImgMovie != null) {
                    mBox.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams )mImgMovie.getLayoutParams();
                    params.addRule(RelativeLayout.RIGHT_OF, 0);
                    mImgMovie.setLayoutParams(params);
                }
            }
            // The listener reads the field mPosIndex rather than the pos argument, so after the
            // holder is rebound a tap always acts on the row it now shows.
            mBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(mBox.isChecked()){
                        addSelectedIndex(mPosIndex);
                    }
                    else{
                        removeSelectedIndex(mPosIndex);
                    }
                    // selection changed in the downloading list
                    postSelectedChange(1037);
                }
            });
            // Restores the tick from the shared selection list; setChecked does not fire the click
            // listener, so rebinding posts no selection events.
            mBox.setChecked(isSelectedIndex(pos));
            GlideUtils.load(context,dbTask.mImgPath, mImgMovie, R.mipmap.ic_video_place_holder);
            mImgStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnClickStart();
                }
            });
            // The image area starts or pauses the task only outside selection mode; in selection
            // mode it is made non-clickable so taps there do nothing.
            if(!isShowSelected()) {
                mImageFrontLayout.setClickable(true);
                mImageFrontLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OnClickStart();
                    }
                });
            }
            else{
                mImageFrontLayout.setClickable(false);
            }
            updateStatus(dbTask);
        }

        /**
         * Reads the task fresh from the provider by the bound position, then either asks for a
         * pause of a running task or, if the download settings allow it, asks for a start; the
         * holder itself never starts or stops anything.
         */
        public void OnClickStart(){
            if (!isShowSelected()) {
                DownloadDatasProvider.TaskShowUIInfo dbTask = mDatas.getRowData(mPosIndex);
                if (dbTask != null) {
                    long mAutoId=dbTask.mAutoId;
                    if (dbTask.mStatus.mTaskStatus == 1) {
                        // pause request
                        int nMsgType = 1013;
                        DownloadTaskEvent event = new DownloadTaskEvent(nMsgType, dbTask);
                        EventBus.getDefault().post(event);
                        mTxtdownloaddetail.setText(R.string.task_status_pause);
                    } else {
                        boolean bAllowStart = DownloadSettings.isAllowStartTask(context);
                        if (bAllowStart) {
                            // start request
                            int nMsgType = 1012;
                            DownloadTaskEvent event = new DownloadTaskEvent(nMsgType, dbTask);
                            EventBus.getDefault().post(event);
                            mTxtdownloaddetail.setText(R.string.task_status_idle);
                            // Marks the cached row as idle right away, so a redraw from this same
                            // data shows idle rather than the stopped state it had before the
                            // request.
                            dbTask.mStatus.mTaskStatus = 0;
                        } else {
                            mTxtdownloaddetail.setText(R.string.task_status_notallow);
                            // When starting is not allowed, the row states that and a toast is
                            // shown, and no event is posted.
                            ToastUtils.show(new int[]{R.string.download_start_all});
                        }
                    }
                }
            }
        }
    }

    /**
     * Holder for a finished row: checkbox, poster, name, size, a new-item badge, and buttons to
     * play, open or copy the path.
     */
    public class ViewDownloadedHolder extends ViewdownloadHolder{
        private CheckBox mBox=null;
        private ImageView mImg=null;
        private TextView mTxtMovieName=null;
        private TextView mTxtFileSize=null;
        private ImageView mImgPlay=null;
        private ImageView mImgOpen=null;
        private ImageView mImgCopyPath=null;
        private ImageView mImgNew=null;
        private int mPosIndex=0;

        ViewDownloadedHolder(View view, int pos,Object data){
            init(view,pos,data);
        }

        public void invalidate(){
            mBox.invalidate();
            mImg.invalidate();
            mTxtFileSize.invalidate();
            mTxtMovieName.invalidate();
        }

        public void init(View view, int pos,Object data) {
            mPosIndex=pos;
            DownloadDatasProvider.TaskShowUIInfo dbTask=(DownloadDatasProvider.TaskShowUIInfo)data;
            mBox = (CheckBox) view.findViewById(R.id.chk_radio_selected);
            mImg = (ImageView) view.findViewById(R.id.img_movie);
            mTxtMovieName = (TextView) view.findViewById(R.id.txt_moviename);
            mTxtFileSize = (TextView) view.findViewById(R.id.txt_filesize);
            mImgNew = (ImageView) view.findViewById(R.id.img_new);
            mImgPlay=(ImageView) view.findViewById(R.id.img_downloaded_play);
            mImgOpen=(ImageView) view.findViewById(R.id.img_downloaded_open);
            mImgCopyPath=(ImageView) view.findViewById(R.id.img_path_copy);
            // Only the checkbox visibility changes here; unlike the in-progress row, the poster's
            // layout anchor is left as is.
            if (isShowSelected()) {
                if (mBox != null && mImg != null) {
                    mBox.setVisibility(View.VISIBLE);
                }
            }
            else{
                if (mBox != null && mImg != null) {
                    mBox.setVisibility(View.GONE);
                }
            }
            mBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(mBox.isChecked()){
                        addSelectedIndex(mPosIndex);
                    }
                    else{
                        removeSelectedIndex(mPosIndex);
                    }
                    // selection changed in the downloaded list
                    postSelectedChange(1038);
                }
            });
            // Play sends the row position, while open and copy send the task's local path, each
            // read from the provider at tap time and skipped when the row has no data.
            mImgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    postEvent(1042,mPosIndex);
                }
            });
            mImgOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     DownloadDatasProvider.TaskShowUIInfo info= mDatas.getRowData(mPosIndex);
                    if(info!=null){
                        postEvent(1043,info.mLocalUrl);
                    }
                }
            });
            mImgCopyPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    DownloadDatasProvider.TaskShowUIInfo info= mDatas.getRowData(mPosIndex);
                    if(info!=null){
                        postEvent(1054,info.mLocalUrl);
                    }
                }
            });
            // Restores the tick from the shared selection list without firing the click listener.
            mBox.setChecked(isSelectedIndex(pos));

            updateStatus(dbTask);
        }

        /**
         * Repaints the finished row: poster, name with optional bracketed stage name, the new-item
         * badge, and the total file size.
         */
        public void updateStatus(DownloadDatasProvider.TaskShowUIInfo task) {
            TaskStatus mStatus = task.mStatus;
            GlideUtils.load(context, task.mImgPath, mImg, R.mipmap.ic_video_place_holder);
            String strText=task.mName.toString();
            if(task.mFilm_stage_name!=null&&task.mFilm_stage_name.length()>0){
                strText+= "["+task.mFilm_stage_name+"]";
            }
            mTxtMovieName.setText(strText);
            // A played task clears the badge image, and an unplayed one shows the badge drawable.
            if(task.mIsPlayed==true){
                mImgNew.setImageDrawable(null);
            }
            else{
                mImgNew.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_brightness_24dp));
            }
            mTxtFileSize.setText(StringEncodeFunction.byte2String(task.mStatus.mFileSize));
        }
    }
}
