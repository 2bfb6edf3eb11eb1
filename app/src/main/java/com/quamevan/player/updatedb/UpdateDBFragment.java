/*
 * Runs the database-update screen: it sets up the views, starts the shared UpdateDBManager on a
 * background thread, and then follows the pipeline through DownloadTaskEvent messages delivered on
 * the main thread. Each event goes to the manager first, so the manager can start the next stage
 * or record which step failed. The event then updates the status text and a single progress bar,
 * where reCalcPercent maps each stage's own percentage into one overall range. A failure opens a
 * RetryFragment tagged with retry type 1215. A finish or cancel event starts the home activity,
 * posts event 1401 and closes this screen.
 */
package com.quamevan.player.updatedb;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.base.R;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.StringEncodeFunction;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadSpaceChecker;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateDBFragment extends BaseFragment{

    /**
     * Base address of the version check; the manager appends the saved data version after the
     * trailing "=".
     */
    private static final String UPDATEDB_URL = "https://recommend.example/gsbtools/get_scrapyversion?db_version=";
    private TextView mTxtDetail;
    private RelativeLayout mLayoutRetry;
    private ProgressBar mPbdownloading;
    private TextView mTxtRetry;
    private TextView mTxtCancel;
    /**
     * Shared singleton, created once in initDB and kept for the life of the view; every event
     * received here is also passed to it.
     */
    private UpdateDBManager mUpdateMgr = null;
    /**
     * The retry dialog now shown, if any; showRetry dismisses the old one first, so at most one is
     * open.
     */
    protected RetryFragment mRetryFrame = null;


    /**
     * The app's internal files directory; it must be set before initDB, which hands it to the
     * manager.
     */
    private String mSavePath;
    private View mView = null;
    private CacheSettingUtil mCacheSettingUtil;


    public UpdateDBFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.d("UpdateDBFragment->Time:", System.currentTimeMillis());
        mView = inflater.inflate(R.layout.fragment_update_db, container, false);
        // Computed before initDB runs because the manager is created with this path.
        mSavePath = getContext().getFilesDir().getAbsolutePath();
        LogUtil.d("UpdateDBFragment->Time:", System.currentTimeMillis());
        // Views are looked up before registering for events, since the handlers write to
        // mTxtDetail and mPbdownloading.
        initView();
        initEvent();
        LogUtil.d("UpdateDBFragment->Time:", System.currentTimeMillis());
        initDB();
        LogUtil.d("UpdateDBFragment->Time:", System.currentTimeMillis());
        keepAwake(null, "UpdateDBFragment");
        return mView;
    }



    /**
     * The null check lets only the first call per fragment create the manager and start the
     * pipeline. The cache path is fixed up off the main thread, and there is a one-second pause
     * before start(), which begins the version check and download.
     */
    public void initDB() {
        if (mUpdateMgr == null) {
            mUpdateMgr = UpdateDBManager.getInstance(UtilBase.getAppContext(), UPDATEDB_URL, mSavePath);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        initDefaultCachePath();
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Runs even when the sleep is interrupted, because the catch only logs the
                    // exception.
                    mUpdateMgr.start();
                }
            }).start();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Writes a default cache path on the first run, or whenever the saved default is no longer
     * valid. It then clears the first-run flag, so later launches reset the path only when it is
     * invalid.
     */
    public void initDefaultCachePath() {
        boolean bFirstIn = CacheSettingUtil.isFirstRun(getContext());
        boolean bValidCachePath = CacheSettingUtil.isValidDefaultPath(getContext());
        if (bFirstIn || !bValidCachePath) {
            mCacheSettingUtil = new CacheSettingUtil(getContext());
            mCacheSettingUtil.setDefaultPathForCache(getContext());
            CacheSettingUtil.setFirstRun(getContext(), false);
        }
    }

    protected void initEvent() {
        // Paired with the unregister call in onDestroyView; without it, onEventMainThread never
        // receives pipeline messages.
        EventBus.getDefault().register(this);
    }

    protected void initView() {
        mTxtDetail = (TextView) mView.findViewById(R.id.txt_showdetail);
        mLayoutRetry = (RelativeLayout) mView.findViewById(R.id.layout_retry);
        mPbdownloading = (ProgressBar) mView.findViewById(R.id.pb_download);

        TextView mTxtAppName = (TextView) mView.findViewById(R.id.app_label);
        // Uses the application's own launcher icon as the label's left image, at the size given by
        // the splash icon dimension.
        Drawable drawableTop = getContext().getApplicationInfo().loadIcon(getContext().getPackageManager());
        float fImgSize = getContext().getResources().getDimension(R.dimen.splash_app_icon_size);
        // Bounds must be set here because setCompoundDrawables draws with the drawable's existing
        // bounds and does not measure it.
        drawableTop.setBounds(0, 0, (int)fImgSize, (int)fImgSize);
        mTxtAppName.setCompoundDrawables(drawableTop, null, null, null);
    }

    /**
     * Maps a stage's own 0–100 percent into one overall bar: download 0–80, merge 80–85, unzip
     * 85–95, increment 95–100. For example, 50% of a download (1202) gives 40, 50% of a merge
     * (1206) gives 2 + 80 = 82, and 100% of an increment (1221) gives 5 + 95 = 100. Casting to int
     * truncates.
     */
    public int reCalcPercent(int nMsgType, int nCurPercent) {
        int nRePercent = nCurPercent;
        if (nMsgType >= 1201 && nMsgType <= 1204) {
            nRePercent = (int) (nCurPercent * 1.0f * 0.80);
        }
        else if (nMsgType >= 1205 && nMsgType <= 1208) {
            nRePercent = (int) (nCurPercent * 1.0f * 0.05)  + 80;
        }
        else if (nMsgType >= 1209 && nMsgType <= 1212) {
            nRePercent = (int) (nCurPercent * 1.0f * 0.10) + 85;
        }
        else if (nMsgType >= 1218 && nMsgType <= 1221) {
            nRePercent = (int) (nCurPercent * 1.0f * 0.05) + 95;
        }
        return nRePercent;
    }

    private void setDetailText(int nResId) {
        mTxtDetail.setText(nResId);
    }

    private void setProgressValue(int nMsgType, int nPercent) {
        int nTotalPercent = reCalcPercent(nMsgType, nPercent);
        mPbdownloading.setProgress(nTotalPercent);
    }

    /**
     * The string resource must contain one integer placeholder, which receives the overall
     * percent, not the stage percent.
     */
    private void setDetailText(int nMsgType, int nResId, int nPercent) {
        String strFormatText = getResources().getString(nResId);
        int nTotalPercent = reCalcPercent(nMsgType, nPercent);
        String strText = String.format(strFormatText, nTotalPercent);
        mTxtDetail.setText(strText);
    }
    /**
     * The string resource takes the overall percent first and the formatted speed text second.
     */
    private void setDetailText(int nMsgType, int nResId, int nPercent, String strSpeed) {
        String strFormatText = getResources().getString(nResId);
        int nTotalPercent = reCalcPercent(nMsgType, nPercent);
        String strText = String.format(strFormatText, nTotalPercent, strSpeed);
        mTxtDetail.setText(strText);
    }

    /**
     * Dismisses any open retry dialog before showing a new one, so repeated failures do not stack
     * dialogs.
     */
    private void showRetry(String strText, int nRetryType) {
        if (mRetryFrame != null) {
            mRetryFrame.dismiss();
            mRetryFrame = null;
        }
        mRetryFrame = new RetryFragment();
        mRetryFrame.setContent(strText, nRetryType);
        mRetryFrame.show(getFragmentManager(), "retry");
    }

    private void showRetry(int nResId, int nRetryType) {
        String strText = getResources().getString(nResId);
        showRetry(strText, nRetryType);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event) {
        // The manager handles the event first, so it can launch the next stage or record the
        // failed step before the UI reacts.
        mUpdateMgr.onEvent(event);
        switch (event.mMsgType) {
            case 1201:
                setProgressValue(event.mMsgType, 0);
                setDetailText(R.string.updatedb_download_start);
                break;
            case 1202:
                // Progress events may carry no percent; in that case only the plain status text is
                // shown and the bar stays as it was.
                if (event.mMsgData != null) {
                    int nPercent = (int) event.mMsgData;
                    setDetailText(event.mMsgType, R.string.updatedb_downloading, nPercent);
                    setProgressValue(event.mMsgType, nPercent);
                } else {
                    setDetailText(R.string.updatedb_downloading);
                }
                break;
            case 1204:
                setDetailText(R.string.updatedb_download_successed);
                // 100 through the 1204 range puts the bar at 80, the start of the merge range.
                setProgressValue(event.mMsgType, 100);
                break;
            case 1203:{
                setDetailText(R.string.updatedb_download_failed);
                // The dialog text is the failure message plus the error prefix plus the event's
                // string payload.
                String strText = getResources().getString(R.string.updatedb_download_failed);
                String strPrefix = getResources().getString(R.string.error_prefix);
                strText = strText + strPrefix + (String) event.mMsgData;
                // 1215 is the type the manager's onEvent treats as "retry the current step".
                showRetry(strText, 1215);
            }
            break;
            case 1205:
                setDetailText(R.string.updatedb_merge_start);
                setProgressValue(event.mMsgType, 0);
                break;
            case 1206:
                if (event.mMsgData != null) {
                    int nPercent = (int) event.mMsgData;
                    setDetailText(event.mMsgType, R.string.updatedb_merging, nPercent);
                    setProgressValue(event.mMsgType, nPercent);
                } else {
                    setDetailText(R.string.updatedb_merging);
                }
                break;
            case 1208:
                setDetailText(R.string.updatedb_merge_successed);
                setProgressValue(event.mMsgType, 100);
                break;
            case 1207:
                setDetailText(R.string.updatedb_merge_failed);
                showRetry(R.string.updatedb_merge_failed,  1215);
                break;
            case 1209:
                setDetailText(R.string.updatedb_unzip_start);
                setProgressValue(event.mMsgType, 0);
                break;
            case 1210:
                if (event.mMsgData != null) {
                    int nPercent = (int) event.mMsgData;
                    setDetailText(event.mMsgType, R.string.updatedb_unziping, nPercent);
                    setProgressValue(event.mMsgType, nPercent);
                } else {
                    setDetailText(R.string.updatedb_unziping);
                }
                break;
            case 1212:
                setDetailText(R.string.updatedb_unzip_successed);
                setProgressValue(event.mMsgType, 100);
                break;
            case 1211:
                setDetailText(R.string.updatedb_unzip_failed);
                showRetry(R.string.updatedb_unzip_failed, 1215);
                break;
            case 1218:
                setDetailText(R.string.updatedb_increment_start);
                setProgressValue(event.mMsgType, 0);
                break;
            case 1220:
                if (event.mMsgData != null) {
                    int nPercent = (int) event.mMsgData;
                    setDetailText(event.mMsgType, R.string.updatedb_incrementing_db, nPercent);
                    setProgressValue(event.mMsgType, nPercent);
                } else {
                    setDetailText(R.string.updatedb_incrementing_db);
                }
                break;
            case 1221:
                setDetailText(R.string.updatedb_incrementing_successed);
                setProgressValue(event.mMsgType, 100);
                break;
            case 1219:
                setDetailText(R.string.updatedb_incrementing_failed);
                showRetry(R.string.updatedb_incrementing_failed, 1215);
                break;
            case 1216:
                // The cancel path leaves this screen only when the incremented database file is
                // already on disk; otherwise the user gets a toast and stays here.
                if (mUpdateMgr.isDBFileExist()) {
                    mRetryFrame.dismiss();
                    UtilBase.startActivity(getContext(), UtilBase.getHomeActivityClass());
                    // Event 1401 is posted after the home activity has been started and before
                    // this screen finishes.
                    EventBus.getDefault().post(new DownloadTaskEvent(1401, null));
                    finish();
                } else {
                    Toast.makeText(UtilBase.getAppContext(), R.string.updatedb_cancel_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case 1222:
                UtilBase.startActivity(getContext(), UtilBase.getHomeActivityClass());
                EventBus.getDefault().post(new DownloadTaskEvent(1401, null));
                finish();
                break;
            case 1223:{
                int prefUpdateDBStep = mUpdateMgr.getPrefUpdateDBStep();
                // A stored step of 4 or more is the same threshold at which CheckUpdateDB reports
                // that no update is needed, so the network error is ignored and the app goes home.
                if (prefUpdateDBStep >= 4) {
                    UtilBase.startActivity(getContext(), UtilBase.getHomeActivityClass());
                    EventBus.getDefault().post(new DownloadTaskEvent(1401, null));
                    finish();
                    break;
                }
                setDetailText(R.string.updatedb_networkerror);
                showRetry(R.string.updatedb_networkerror, 1215);
            }
                break;
            case 1213:{
                int nResShowId = R.string.updatedb_networkerror;
                if (mUpdateMgr != null) {
                    String strPath = mUpdateMgr.getSavePath();
                    // When the download location has less than 209715200 bytes (200 MiB) free, the
                    // not-enough-space text replaces the network-error text.
                    long nFreeSize = DownloadSpaceChecker.getFreeExternalSize(strPath);
                    if (nFreeSize < 209715200L) {
                        nResShowId = R.string.updatedb_not_enough_space;
                    }
                }
                setDetailText(nResShowId);
                showRetry(nResShowId, 1215);
            }
                break;
            case 1224:{
                int nResShowId = R.string.updatedb_file_error;
                if (mUpdateMgr != null) {
                    String strPath = mUpdateMgr.getSavePath();
                    long nFreeSize = DownloadSpaceChecker.getFreeExternalSize(strPath);
                    // The same free-space check as above, here replacing the file-error text.
                    if (nFreeSize < 209715200L) {
                        nResShowId = R.string.updatedb_not_enough_space;
                    }
                }
                setDetailText(nResShowId);
                showRetry(nResShowId, 1215);
            }

                break;
            case 1217:
                setDetailText(R.string.updatedb_lowapp);
                showRetry(R.string.updatedb_lowapp, 1215);
                break;
            case 1298:
                setDetailText(R.string.updatedb_done);
                UtilBase.startActivity(getContext(), UtilBase.getHomeActivityClass());
                EventBus.getDefault().post(new DownloadTaskEvent(1401, null));
                finish();
                break;
            case 1011:{
                TaskCookFeedback cookFeedback =(TaskCookFeedback) event.mMsgData;
                if (cookFeedback != null) {
                    int nRes = R.string.updatedb_download_p2p_start_failed;
                    // Error code 9000 selects the "start" text; any other code selects "start
                    // failed". A null payload changes nothing.
                    if (cookFeedback.nErrorCode == 9000) {
                        nRes = R.string.updatedb_download_p2p_start;
                    }
                    // Resets the bar using the download range, so it shows 0.
                    setProgressValue(1201, 0);
                    setDetailText(nRes);
                }
            }
                break;
            case 1006: {
                TaskStatus downloadStatus = (TaskStatus) event.mMsgData;
                if (downloadStatus.mTaskStatus == 1) {
                    // Percent of the file downloaded so far; for example, 50 of 200 bytes gives
                    // 25, which the 1202 range then shows as 20.
                    int nPercent = (int) (downloadStatus.mDownloadSize * 100.0f / downloadStatus.mFileSize);
                    setDetailText(1202, R.string.updatedb_p2p_downloading, nPercent, StringEncodeFunction.byte2String(downloadStatus.mDownloadSpeed));
                    setProgressValue(1202, nPercent);
                } else if (downloadStatus.mTaskStatus == 2) {
                    setDetailText(R.string.updatedb_p2p_download_successed);
                    // Shown through the 1204 range, so the bar ends at 80, as it does for a plain
                    // download.
                    setProgressValue(1204, 100);
                } else if (downloadStatus.mTaskStatus == 3 ||
                        downloadStatus.mTaskStatus == 4) {
                    setDetailText(R.string.updatedb_p2p_download_failed);
                    String strText = getResources().getString(R.string.updatedb_p2p_download_failed);
                    String strPrefix = getResources().getString(R.string.error_prefix);
                    strText = strText + strPrefix + String.valueOf(downloadStatus.mErrorCode);
                    showRetry(strText, 1215);
                }

            }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown stops event delivery, closes any retry dialog and lets the download helper
        // clean up. The manager singleton itself is kept.
        unregisterEventBus();
        if (mRetryFrame != null) {
            mRetryFrame.dismiss();
            mRetryFrame = null;
        }
        if (mUpdateMgr != null) {
            mUpdateMgr.onDestory();
        }
    }
}
