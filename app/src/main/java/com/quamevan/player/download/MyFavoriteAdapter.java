/*
 * Backs a list of favorite rows from a MyFavoriteDatasProvider and lets the user tick rows for
 * batch deletion. getView recycles row views and rebinds them through ViewMyFavoriteHolder.init,
 * which reads the show-selected flag and the shared selection list, then fills image, text and
 * date header. Ticking a box adds or removes that row's position and posts a DownloadTaskEvent.
 * Selections are row positions, not ids, so they must be turned into delete requests or cleared
 * before the provider's rows change.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.StringEncodeFunction;
import com.quamevan.player.common.download.DownloadTaskEvent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MyFavoriteAdapter extends BaseAdapter {
    private Context context;
    private MyFavoriteDatasProvider mDatas;
    /**
     * Takes effect for a row only the next time getView binds it.
     */
    private boolean mShowSelected = false;
    /**
     * Row positions of ticked items, guarded by context as monitor; positions shift when the
     * provider's rows are deleted or re-sorted.
     */
    private ArrayList<Integer> mSelectedIndexList = new ArrayList<>();

    public MyFavoriteAdapter(Context context,MyFavoriteDatasProvider datas){
        this.context=context;
        mDatas = datas;
    }

    public boolean isShowSelected(){return mShowSelected;}
    public void setShowSelected(boolean bSelected){
        mShowSelected = bSelected;
    }

    /**
     * Appends without checking for an existing entry, so adding 3 twice stores 3 twice and
     * getSelectedCount reports 2.
     */
    public void addSelectedIndex(int nIndex){
        synchronized (context) {
            mSelectedIndexList.add(nIndex);
        }
    }

    /**
     * Removes only the first entry equal to nDelIndex; a position not in the list leaves it
     * unchanged.
     */
    public void removeSelectedIndex(int nDelIndex){
        synchronized (context) {
            for(int i=0;i<mSelectedIndexList.size();i++){
                int nIndex = mSelectedIndexList.get(i);
                if(nDelIndex==nIndex){
                    mSelectedIndexList.remove(i);
                    break;
                }
            }
        }
    }

    public boolean isSelectedIndex(int nSelectedIndex){
        boolean bSelectedIndex = false;
        synchronized (context) {
            for(int i=0;i<mSelectedIndexList.size();i++){
                int nIndex = mSelectedIndexList.get(i);
                if(nSelectedIndex==nIndex){
                    bSelectedIndex = true;
                    break;
                }
            }
        }
        return bSelectedIndex;
    }

    public void clearSelectedIndex(){
        synchronized(context){
            mSelectedIndexList.clear();
        }
    }

    /**
     * Replaces any prior selection with positions 0 to getCount()-1, e.g. 4 rows give [0,1,2,3]; a
     * count of zero leaves the list empty.
     */
    public void selectAllSelectedIndex(){
        synchronized(context){
            mSelectedIndexList.clear();
            for(int i=0;i< mDatas.getCount();i++){
                mSelectedIndexList.add(i);
            }
        }
    }

    public int getSelectedCount(){
        synchronized (context){
            return mSelectedIndexList.size();
        }
    }

    /**
     * Compares sizes only: 5 rows with 5 entries gives true, and 0 rows with none selected also
     * gives true.
     */
    public boolean isAllSelected(){
        return getCount() == getSelectedCount();
    }

    /**
     * Passes the position list to the provider, then clears it because the remaining rows'
     * positions no longer match; returns how many entries were passed.
     */
    public int deleteAllSelected(){
        int nCount = mSelectedIndexList.size();
        mDatas.deleteData(mSelectedIndexList);
        mSelectedIndexList.clear();
        return nCount;
    }

    /**
     * Maps each ticked position to a request holding the row's auto id, 0L, the initial URL and
     * the film auto id; a null mFilmAutoId throws NullPointerException on unboxing.
     */
    public ArrayList<DownloadDatasProvider.TaskRequestDelete> getSelectedAutoIdList(){
        synchronized(context){
            ArrayList<DownloadDatasProvider.TaskRequestDelete> arDelList = new ArrayList<>();
            for(int i=0;i<mSelectedIndexList.size();i++){
                int nSelectIndex = mSelectedIndexList.get(i);
                MyFavoriteDB task = mDatas.getRowData(nSelectIndex);
                DownloadDatasProvider.TaskRequestDelete request = new DownloadDatasProvider.TaskRequestDelete(task.mAutoId,0L,task.mFavoriteBase.mInitUrl,task.mFavoriteBase.mFilmAutoId.longValue());
                arDelList.add(request);
            }
            return arDelList;
        }
    }

    public void sortDatas(){
       mDatas.sortDatas();
    }

    @Override
    public int getCount() {
        return mDatas.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.getRowData(position);
    }

    /**
     * The position itself is the id, so ids are not stable across deletes or sorts.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        // A fresh view gets a new holder stored as its tag; a recycled view reuses its holder,
        // rebound to the new position and row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myfavorite, null);
            ViewMyFavoriteHolder holder = new ViewMyFavoriteHolder(convertView,position,mDatas.getRowData(position));
            convertView.setTag(holder);
        }else{
            ViewMyFavoriteHolder holder = (ViewMyFavoriteHolder) convertView.getTag();
            holder.init(convertView,position,mDatas.getRowData(position));
        }
        return convertView;
    }


    public class ViewHolder{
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
        public void postSelectedChange(int nMsg){
            DownloadTaskEvent event = new DownloadTaskEvent(nMsg,null);
            EventBus.getDefault().post(event);
        }
    }

    public class ViewMyFavoriteHolder extends ViewHolder{
        private CheckBox mBox;
        private ImageView mMovieImg;
        private TextView mTxtMovieName;
        private TextView mTxtStage;
        private TextView mTxtActor;
        private LinearLayout mLayoutShowDate;
        private TextView mTxtShowDate;
        /**
         * Read by the click listener at click time, so a recycled holder reports the row it is
         * currently bound to.
         */
        private int mPosIndex;
        ViewMyFavoriteHolder(View view,int pos,Object data){
            super();
            init(view,pos,data);
        }

        public void initEvent(){
            mBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBox.isChecked()) {
                        addSelectedIndex(mPosIndex);
                    } else {
                        removeSelectedIndex(mPosIndex);
                    }
                    // selection-changed message
                    postSelectedChange(1511);
                }
            });
        }
        public void init(View view, int pos,Object data){
            mPosIndex = pos;
            MyFavoriteDB dataHis = (MyFavoriteDB)data;
            mBox = (CheckBox) view.findViewById(R.id.chk_radio_selected);
            mMovieImg = (ImageView) view.findViewById(R.id.img_movie);
            mTxtMovieName = (TextView) view.findViewById(R.id.txt_moviename);
            mTxtStage = (TextView) view.findViewById(R.id.txt_stage);
            mTxtActor = (TextView) view.findViewById(R.id.txt_actor);
            mLayoutShowDate = (LinearLayout) view.findViewById(R.id.layout_showdate);
            mTxtShowDate = (TextView) view.findViewById(R.id.txt_showDate);
            // Adding or removing RIGHT_OF on every bind keeps a recycled row's image in step with
            // the current mode rather than the mode it was first laid out in.
            if(isShowSelected()){
                if(mBox!=null&&mMovieImg!=null) {
                    mBox.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMovieImg.getLayoutParams();
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.chk_radio_selected);
                    mMovieImg.setLayoutParams(params);
                }
            }else{
                if(mBox!=null&&mMovieImg!=null) {
                    mBox.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMovieImg.getLayoutParams();
                    params.removeRule(RelativeLayout.RIGHT_OF);
                    mMovieImg.setLayoutParams(params);
                }
            }
            // setChecked does not fire an OnClickListener, so restoring the tick here does not
            // change the selection.
            mBox.setChecked(isSelectedIndex(mPosIndex));
            updateStatus(dataHis);
            initEvent();
        }

        /**
         * When mExternInfo is null the actor and stage texts keep whatever they held before.
         */
        public void updateStatus(MyFavoriteDB task) {
            String strImgPath = task.mFavoriteBase.mImageUrl;
            GlideUtils.load(context,strImgPath,mMovieImg,R.mipmap.ic_video_place_holder);
            String strText = task.mFavoriteBase.mName.toString();
            mTxtMovieName.setText(strText);
            if(task.mExternInfo!=null) {
                if (task.mExternInfo.mActors.length() > 0) {
                    mTxtActor.setText("主演:" + task.mExternInfo.mActors);
                } else {
                    mTxtActor.setText("");
                }
                // A count of zero shows region and year instead, e.g. region R and year Y give "R
                // / Y"; a count of 12 gives the update message with 12.
                if(task.mExternInfo.mMaxStageCount==0) {
                    String strUpdateText = task.mExternInfo.mRegion +" / "+task.mExternInfo.mYear;
                    mTxtStage.setText("剧集:"+strUpdateText);
                }else {
                    String strUpdateText = String.format("已更新至%d集",task.mExternInfo.mMaxStageCount);
                    mTxtStage.setText("剧集:"+strUpdateText);
                }
            }

            // The date header appears only on the first row of each calendar day; its text is set
            // either way.
            if(isShowDate(mPosIndex,task)){
                mLayoutShowDate.setVisibility(View.VISIBLE);
            }else{
                mLayoutShowDate.setVisibility(View.GONE);
            }
            mTxtShowDate.setText(StringEncodeFunction.DateTime2DayString(task.mFavoriteBase.mCreateTime.longValue()));
        }

        /**
         * Row 0 always starts a group; otherwise creation days are compared, so rows 3 and 4
         * created the same day give false for row 4. A null on either side shows the header.
         */
        public boolean isShowDate(int nPos,MyFavoriteDB hisCurrent){
            boolean bShow = false;
            if(nPos==0){
                bShow = true;
            }else{
                int nPrevPos = nPos -1;
                MyFavoriteDB hisPrev = (MyFavoriteDB) getItem(nPrevPos);
                if(hisPrev!=null&&hisCurrent!=null) {
                    long nDayPrev = StringEncodeFunction.DateTime2Day(hisPrev.mFavoriteBase.mCreateTime);
                    long nDayCurrent = StringEncodeFunction.DateTime2Day(hisCurrent.mFavoriteBase.mCreateTime);
                    if (nDayCurrent != nDayPrev) {
                        bShow = true;
                    }
                }else{
                    bShow = true;
                }
            }
            return bShow;
        }
    }
}
