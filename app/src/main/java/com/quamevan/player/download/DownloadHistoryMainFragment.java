/*
 * Shows download tasks in two tabbed child lists, one for tasks in progress and one for finished
 * tasks, inside a ViewPager, and keeps them in step with DownloadTaskEvent messages from the
 * default EventBus. Creating the view builds both child fragments, binds them to the pager and
 * tabs, wires the tab, page and button listeners, and then registers for events. Each resume
 * empties both lists and posts 1016; the switch in onEventMainThread then adds, moves, updates or
 * removes rows by each payload's task mode and status. A header text button toggles selection mode
 * on the current page's fragment. Counts from event 1007 are kept so that 1056 can be posted once
 * the lists hold that many rows.
 */
package com.quamevan.player.download;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.view.NoSpaceDialog;

import app.player.core.util.download.MessageEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadHistoryMainFragment extends BaseFragment {

    private TabLayout mTabs;
    private ViewPager mViewPager;
    private TextView mImgShowSelect;
    private ImageButton mImgBack;
    /**
     * Tab titles in page order: index 0 is the downloading list and index 1 the downloaded list.
     * The same list object goes to the adapter, and the count events rewrite entries in place.
     */
    private List<String> mTitle = new ArrayList<>();
    /**
     * Pages in the same order as mTitle. The index helpers cast each entry to
     * DownloadFragmentBase, so every entry added here must extend it.
     */
    private  List<Fragment> mFragment = new ArrayList<>();
    private DownloadPaperAdapter mAdapter = null;
    private View mView = null;
    /**
     * These two references point to the same objects held in mFragment. The event handlers call
     * them directly instead of looking them up by index.
     */
    DownloadingHistoryFragment mDownloadingFragment;
    DownloadedHistoryFragment mDownloadedFragment;
    /**
     * Downloading plus done totals from the last 1007 report, or 0 when that report was null.
     * postReqwaitlist compares the combined list sizes against this value.
     */
    private int mTaskCount = 0;

    /**
     * Starting page index. setupViewPaper reads it from the arguments and keeps 0 when none were
     * set.
     */
    private int defultFragmentIndex = 0;

    /**
     * Stores the starting page under the same key that setupViewPaper reads. The value indexes the
     * page order built in initView, so 0 opens the downloading list and 1 the downloaded list.
     */
    public static DownloadHistoryMainFragment newInstance(int defultFragmentIndex) {
        DownloadHistoryMainFragment mDownloadHistoryMainFragment = new DownloadHistoryMainFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("defultFragmentIndex", defultFragmentIndex);
        mDownloadHistoryMainFragment.setArguments(bundle);
        return mDownloadHistoryMainFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here. initView must fill mTitle and mFragment before setupViewPaper hands
        // them to the adapter. Listeners and bus registration come last, so no handler runs before
        // the fields it touches are set.
        mView = inflater.inflate(R.layout.fragment_download_history_main, container, false);
        initView();
        setupViewPaper();
        initEvents();
        initEventBus();
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first one, so coming back to this screen always
        // rebuilds both lists.
        RequestRestoreData();
    }

    /**
     * Clears both lists before posting 1016, so rows added afterwards start from empty lists
     * instead of piling onto rows from the last visit. The null checks cover a resume with no view
     * created.
     */
    private void RequestRestoreData(){
        if(mDownloadedFragment != null){
            mDownloadedFragment.clearDatas();
        }
        if(mDownloadingFragment != null){
            mDownloadingFragment.clearDatas();
        }

        DownloadTaskEvent event = new DownloadTaskEvent(1016, null);
        EventBus.getDefault().post(event);
    }

    private void initView(){
        mTabs = (TabLayout)mView.findViewById(R.id.downloadhistory_tab);
        mViewPager = (ViewPager)mView.findViewById(R.id.main_viewpaper);
        mImgShowSelect = (TextView) mView.findViewById(R.id.img_showselect);
        mImgBack = (ImageButton)mView.findViewById(R.id.img_back);

        // Titles come from the application context's resources, so they do not depend on this
        // fragment being attached.
        Context context = UtilBase.getAppContext();
        Resources res = context.getResources();
        // Cleared first because onCreateView can run again on the same instance. Without clearing,
        // titles would repeat.
        mTitle.clear();
        mTitle.add(res.getString(R.string.downloadhistory_downloading));
        mTitle.add(res.getString(R.string.downloadhistory_downloaded));

        getActivity().getSupportFragmentManager();
        // Fresh child fragments are made on each view creation, so any earlier selection or row
        // state in the old pages is not carried over.
        mDownloadingFragment = DownloadingHistoryFragment.newInstance(null);
        mDownloadedFragment = DownloadedHistoryFragment.newInstance(null);

        // Cleared for the same reason as mTitle: duplicate entries would add extra pages and shift
        // the index-based helpers.
        mFragment.clear();
        mFragment.add(mDownloadingFragment);
        mFragment.add(mDownloadedFragment);
    }

    private void setupViewPaper(){
        // Uses the child fragment manager because the pages are nested inside this fragment.
        mAdapter = new DownloadPaperAdapter(getChildFragmentManager(), mTitle, mFragment);
        mViewPager.setAdapter(mAdapter);
        // Builds the tabs from the adapter's pages, so the tab order follows mFragment.
        mTabs.setupWithViewPager(mViewPager);

        // Bundle.getInt returns 0 for a missing key, so arguments without that key also open page
        // 0.
        Bundle bundle = getArguments();
        if(bundle != null){
            defultFragmentIndex = bundle.getInt("defultFragmentIndex");
        }
        mViewPager.setCurrentItem(defultFragmentIndex);

    }

    private void initEvents(){

        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab taps drive the pager. The page listener below drives the header text in the
                // other direction.
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page keeps its own selection flag. On a page change the header text is
                // reset to match the new page, showing the select label or the cancel label.
                TabLayout.Tab tab = mTabs.getTabAt(position);
                if(tab != null){
                    mViewPager.setCurrentItem(tab.getPosition());
                    boolean bSelect = isTabShowSelect(tab.getPosition());
                    setImageShowSelectState(bSelect);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mImgShowSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning selection mode on needs at least one row. With 0 items and mode off, a
                // toast refuses. Mode that is already on can always be turned off, even on an
                // empty page. Example: 3 items and mode off gives mode on, and the text becomes
                // the cancel label.
                int nPos = mTabs.getSelectedTabPosition();
                boolean bSelect = isTabShowSelect(nPos);
                if(getTabSubItemCount(nPos) <= 0 && !bSelect){
                    Toast.makeText(UtilBase.getAppContext(), R.string.download_showselected_failed, Toast.LENGTH_SHORT).show();
                }else{
                    SetTabShowSelect(nPos, !bSelect);
                    setImageShowSelectState(!bSelect ? true:false);
                }
            }
        });
    }

    /**
     * Turns off both the page's selection flag and the header label together. Event 1039 uses this
     * with the page index as payload.
     */
    protected void onHideSelect(int nPos){
        SetTabShowSelect(nPos, false);
        setImageShowSelectState(false);
    }
    /**
     * Positions outside 0 to page count minus 1, such as -1 from getSelectedTabPosition when no
     * tab is selected, give false instead of throwing.
     */
    public boolean isTabShowSelect(int nPos){
        boolean bSelected = false;
        if(nPos >= 0 && nPos < mFragment.size()){
            DownloadFragmentBase frame = (DownloadFragmentBase) mFragment.get(nPos);
            if(frame != null){
                bSelected = frame.isShowSelected();
            }
        }
        return bSelected;
    }
    /**
     * An out-of-range position yields 0, which the header click treats as an empty page.
     */
    public int getTabSubItemCount(int nPos){
        int nCount = 0;
        if(nPos >= 0 && nPos < mFragment.size()){
            DownloadFragmentBase frame = (DownloadFragmentBase) mFragment.get(nPos);
            nCount = frame.getItemCount();
        }
        return nCount;
    }
    /**
     * Ignores out-of-range positions. It changes only the page's flag, so callers pair it with
     * setImageShowSelectState to keep the header text matching.
     */
    public void SetTabShowSelect(int nPos, boolean bShow){
        if(nPos >= 0 && nPos < mFragment.size()){
            DownloadFragmentBase frame = (DownloadFragmentBase) mFragment.get(nPos);
            frame.setShowSelected(bShow);
            mTabs.invalidate();
        }
    }
    /**
     * false shows the select label and true shows the cancel label. The text describes the action
     * the next tap will take.
     */
    public void setImageShowSelectState(boolean bShow){

        if(!bShow){
            mImgShowSelect.setText(R.string.downloadhistory_select);
        }else {
            mImgShowSelect.setText(R.string.downloadhistory_cancelselect);
        }
        mImgShowSelect.invalidate();
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 事件相关
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void initEventBus(){
        // EventBus rejects registering the same subscriber twice. This depends on onDestroyView's
        // unregisterEventBus running before the view is created again.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread, so the cases touch views directly. Each case casts mMsgData to
     * the type it expects. Any other payload type throws ClassCastException, and a null Integer or
     * Boolean payload throws when unboxed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event){
        switch(event.mMsgType){
            case 1005:
                {
                    DownloadDBTask dbTask = (DownloadDBTask)event.mMsgData;
                    String strTxt = String.format("任务URL=[%s],片名=%s", dbTask.mTaskBase.mDownloadUrl, dbTask.mTaskBase.mName);
                }
                break;
            case 1006:
                //更新下载进度，下载完成后，要在下载中的列表删除记录
                {
                    // Only mode 0 is handled. Status 2 drops the row from the downloading list
                    // with a success toast, and any other status updates the row in place. Both
                    // branches then repost tab counts from the current list sizes.
                    TaskStatus status = (TaskStatus)event.mMsgData;
                    if(status.mTaskMode == 0){
                        if(status.mTaskStatus == 2){
                            mDownloadingFragment.removeData(status);
                            ToastUtils.show(new int[]{R.string.download_successed} );
                        }else{
                            mDownloadingFragment.updateData(status);
                        }
                        postDownloadCount();
                    }
                }
                break;
            case 1007://任务数量统计
                {
                    // Example: a report of 3 downloading and 5 done sets mTaskCount to 8. The
                    // reported counts, not the list sizes, go to the tabs. postReqwaitlist then
                    // checks whether the lists already hold 8 rows.
                    DownloadDBManager.ReportDownloadCount reportCount = (DownloadDBManager.ReportDownloadCount)event.mMsgData;
                    if(reportCount != null){
                        mTaskCount = reportCount.mDownloadingCount + reportCount.mDoneCount;
                    }else{
                        mTaskCount = 0;
                    }
                    postDownloadCount(reportCount);
                    postReqwaitlist();
                }
                break;
            case 1011:
                {
                    TaskCookFeedback taskFeedback = (TaskCookFeedback)event.mMsgData;

                    // Code 9000 only refreshes the row, and only for modes 0 and 2. Any other code
                    // refreshes the row for every mode and also toasts the text that getTaskError
                    // returns for that code.
                    if(taskFeedback.nErrorCode == 9000){
                        if(taskFeedback.mTaskMode == 0 || taskFeedback.mTaskMode == 2){
                            mDownloadingFragment.updateFeedback(taskFeedback);
                        }
                    }else{
                        mDownloadingFragment.updateFeedback(taskFeedback);

                        String strText = DownloadMainManager.getTaskError(getContext(), taskFeedback.nErrorCode);

                        ToastUtils.show(new String[]{strText} );
                    }
                }
                break;
            case 1026:
                //从下载中的列表删除
                {
                    TaskStatus status = (TaskStatus)event.mMsgData;
                    // Unlike 1006, this removes the row with no mode or status check.
                    mDownloadingFragment.removeData(status);
                    ToastUtils.show(new int[]{R.string.download_successed} );

                    postDownloadCount();
                }
                break;
            case 1046:
                {
                    TaskStatus status = (TaskStatus)event.mMsgData;
                    // Modes 0, 2 (group) and 9 update the downloading list; other modes are ignored.
                    if(status.mTaskMode == 0 || status.mTaskMode == 2 || status.mTaskMode == 9){
                        mDownloadingFragment.updateData(status);
                    }
                }
                break;
            case 1025:
                //更新暂停进度
                {
                    TaskStatus status = (TaskStatus)event.mMsgData;
                    // Only mode 2 rows not at status 2 are refreshed. Every other mode and status
                    // is ignored here.
                    if(status.mTaskMode == 2 && status.mTaskStatus != 2){
                        mDownloadingFragment.updateData(status);
                    }
                }
                break;
            case 1002:
            {
                DownloadDatasProvider.TaskShowUIInfo TaskInfo = (DownloadDatasProvider.TaskShowUIInfo)event.mMsgData;
                // Mode 1 tasks are skipped. Status 2 removes the task by mAutoId from the
                // downloading list and adds it to the downloaded list. Any other status moves it
                // the other way. Counts are reposted only for the move into the downloaded list.
                if(TaskInfo.mTaskMode != 1){
                    if(TaskInfo.mStatus.mTaskStatus == 2){
                        mDownloadingFragment.removeData(TaskInfo.mAutoId);
                        mDownloadedFragment.addData(TaskInfo);
                        postDownloadCount();
                    }else{
                        mDownloadedFragment.removeData(TaskInfo.mAutoId);
                        mDownloadingFragment.addData(TaskInfo);
                    }

                    // Checked after every move, so 1056 goes out once the two lists together reach
                    // the last reported total.
                    postReqwaitlist();
                }

            }
                break;
            case 1037:
                // 1037 and 1038 go only to the matching page: 1037 to the downloading list and
                // 1038 to the downloaded list.
                mDownloadingFragment.onSelectedChange();
                break;

            case 1038: {
                mDownloadedFragment.onSelectedChange();
            }break;

                case 1008://历史记录页面删除选中数据的消息
                mDownloadedFragment.onDeleteSelectedUI();
                break;

            case 1010://正在下载页面任务删除消息
                mDownloadingFragment.onDeleteSelectedUI();
                break;

            case 1047://正在下载数目
            {
                // Example: a count of 4 makes the tab read the downloading label followed by "
                // (4)", while 0 leaves the bare label. mTitle is updated too, so the adapter's
                // titles match the tab. Start-all is shown only when the count is above 0.
                int nCount =  (Integer)event.mMsgData;
                Resources res = this.getResources();
                String strText = res.getString(R.string.downloadhistory_downloading);
                if(nCount > 0){
                    strText += " ("+nCount + ")";
                }

                int nIndex = 0;
                TabLayout.Tab tab = mTabs.getTabAt(nIndex);
                if(tab != null){
                    tab.setText(strText);
                    mTitle.set(nIndex, strText);
                    mTabs.invalidate();
                }
                mDownloadingFragment.showStartAll(nCount > 0);
            }break;
            case 1048://下载完成数目

            {
                int nCount =  (Integer)event.mMsgData;
                Resources res = this.getResources();
                String strText = res.getString(R.string.downloadhistory_downloaded);
                if(nCount > 0){
                    strText += " ("+nCount + ")";
                }

                // Same rule as 1047, but for tab 1 and with no start-all control.
                int nIndex = 1;
                TabLayout.Tab tab = mTabs.getTabAt(nIndex);
                if(tab != null){
                    tab.setText(strText);
                    mTitle.set(nIndex, strText);
                    mTabs.invalidate();
                }

            }break;

            case 1042: //请求播放已下载界面点击进行播放
            {
                if(mDownloadedFragment != null){
                    // The payload is an index into the downloaded list and is handed to that page
                    // unchanged.
                    int nIndex = (Integer)event.mMsgData;
                    mDownloadedFragment.onReqPlayDownloaed(nIndex);
                }
            }break;
            case 1049://请求播放下载中界面的任务
            {
                if(mDownloadingFragment != null){
                    int nCount = (Integer)event.mMsgData;
                    mDownloadingFragment.onReqPlayDownloading(nCount);
                }
            }break;
            case 1053:
            {
                // Only the downloading page has a start-all state. A null payload fails on
                // unboxing.
                boolean bStartAll = (Boolean)event.mMsgData;
                mDownloadingFragment.setStartAllState(bStartAll);
            }break;
            case 1055:
            {
                ArrayList<Long> arTask = (ArrayList<Long>) event.mMsgData;
                // A null or empty id list is ignored, so the page keeps its current waiting list.
                if(arTask != null && arTask.size() > 0){
                    mDownloadingFragment.updateWaittingList(arTask);
                }
            }break;
            case 1043://打开文件夹
            {
                String strPath = (String) event.mMsgData;
                boolean bRet = false;
                if(strPath != null && strPath.length() > 0){
                    String strFolder;
                    // A directory path is opened as is, and a file path opens its parent. A toast
                    // reports failure when the path is empty or no parent path is found.
                    if(FileUtils.isDirecotry(strPath)){//如果传递的是目录，就直接打开
                        strFolder = strPath;
                    }else{
                        strFolder = FileUtils.getParentPath(strPath);
                    }
                    if(strFolder != null && strFolder.length() > 0){
                        CacheSettingUtil.openFileLocation(getContext(), strFolder);
                        bRet = true;
                    }
                }
                if(!bRet){
                    ToastUtils.show(new int[]{R.string.download_openfolder_failed});
                }
            }break;
            case 1054://复制路径
            {
                String strPath = (String)event.mMsgData;
                boolean bRet = false;
                if(strPath != null && strPath.length() > 0){
                    // The toast reports success only when a clip was actually set. An empty path,
                    // no clipboard service or no clip all show the failure text.
                    ClipboardManager cm = (ClipboardManager)getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                    if(cm != null){
                        ClipData clipData = ClipData.newPlainText("text", strPath);
                        if(clipData != null){
                            cm.setPrimaryClip(clipData);
                            bRet = true;
                        }
                    }
                }

                ToastUtils.show(new int[] {bRet ? R.string.copy_path_successed : R.string.copy_path_failed});
            }break;
            case 1040://网络状态变化
            {
                NetworkInfo networkInfo = (NetworkInfo)event.mMsgData;
                boolean bAllow = true;
                // A null NetworkInfo counts as disconnected. Otherwise only the DISCONNECTED state
                // warns, so states such as CONNECTING pass silently.
                if(networkInfo != null){
                    if(networkInfo.getState() == NetworkInfo.State.DISCONNECTED){
                        bAllow = false;
                    }
                }else{
                    bAllow = false;
                }
                if(!bAllow){
                    ToastUtils.show(new int[] {R.string.download_network_disconnect});
                }
            }break;

            case 1018: {
                // Sets only the header text. The page's own selection flag is left as it is.
                boolean bShow = (Boolean) event.mMsgData;
                setImageShowSelectState(bShow);
            }break;

            case 1039: {
                int nPos = (Integer) event.mMsgData;
                onHideSelect(nPos);
            } break;

            case 1402: {//清理缓存信息
                // The dialog appears only while this fragment is visible and the user has not
                // opted out. The payload must be a CacheFileSize.
                if(isVisible() && !CacheSettingUtil.getIsNotPromptAnymore(getActivity())){
                    NoSpaceDialog mCacheDialog = new NoSpaceDialog();
                    mCacheDialog.showCleanDialog(this.getContext(), (DownloadDBManager.CacheFileSize)event.mMsgData, this.getFragmentManager(), null, null);
                }
            } break;

        }//end switch
    }
    /**
     * Entry for the MessageEvents the host activity (com.welnolio.browser.act.DownloadHistoryActivity)
     * does not handle itself. They carry the same codes and payloads as DownloadTaskEvent, so they
     * go through the same switch.
     */
    public void onHermesEvent(MessageEvent event) {
        if (event == null) {
            return;
        }
        onEventMainThread(new DownloadTaskEvent(event.code, event.data));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with initEventBus in onCreateView, so events stop reaching this fragment once its
        // views are gone.
        unregisterEventBus();
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 界面显示相关
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void postDownloadCount(){
        {
            // Counts come from the current list sizes. false marks the done count and true marks
            // the downloading count for each page.
            int nDoneCount = mDownloadedFragment.getDataCount();
            mDownloadedFragment.postDownloadCount(false, nDoneCount);
        }

        {
            int nDownloadingCount = mDownloadingFragment.getDataCount();
            mDownloadingFragment.postDownloadCount(true, nDownloadingCount);
        }
    }
    /**
     * Prefers the counts in the report and falls back to each list's size when the report is null.
     */
    public void postDownloadCount(DownloadDBManager.ReportDownloadCount reportCount){
        {
            int nDoneCount = mDownloadedFragment.getDataCount();
            if(reportCount != null){
                nDoneCount = reportCount.mDoneCount;
            }
            mDownloadedFragment.postDownloadCount(false, nDoneCount);
        }

        {
            int nDownloadingCount = mDownloadingFragment.getDataCount();
            if(reportCount != null){
                nDownloadingCount = reportCount.mDownloadingCount;
            }
            mDownloadingFragment.postDownloadCount(true, nDownloadingCount);
        }
    }
    public void postReqwaitlist(){
        // Uses >= so a total that is reached or passed triggers the post. Example: mTaskCount 8
        // with 3 plus 5 rows posts 1056, while 3 plus 4 rows does not. With mTaskCount 0, any
        // sizes pass.
        if((mDownloadedFragment.getDataCount() + mDownloadingFragment.getDataCount())  >= mTaskCount){
            DownloadTaskEvent e = new DownloadTaskEvent(1056, null);
            EventBus.getDefault().post(e);
        }
    }



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 静态函数
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void setIndicator(Context context, TabLayout tabs, int leftDip, int rightDip) {
        // Reaches the private mTabStrip field by reflection. getDeclaredField looks only at the
        // exact runtime class, so on a TabLayout subclass, or a layout without that field, the
        // method returns after logging.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        // Dip values are converted with the system display metrics rather than the context's
        // metrics.
        int left  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,leftDip,Resources.getSystem().getDisplayMetrics());
        int right =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {

            View child = llTab.getChildAt(i);

            child.setPadding(0, 0, 0, 0);

            // Width 0 with weight 1 splits the strip evenly between tabs, with the given margins
            // on each side. Padding is cleared first so only these margins space the tabs.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;

            params.rightMargin = right;

            child.setLayoutParams(params);

            child.invalidate();

        }

    }

    //获取屏幕的宽和高
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // The context must be an Activity because of the cast. The metrics are read from that
        // window's default display.
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    //dp进行与px的转换
    public static float getPXfromDP(float value,  Context context) {
        // Scales by the context's display density. For example, 10 dp at density 2.0 gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,context.getResources().getDisplayMetrics());


    }

}
