/*
 * Adapter for the recommended-app list. Apps are appended through addApp, and map records each id
 * string's index so that EventBus DownloadEvents can find their row. Each bind reads the latest
 * targetPath and downloadState from the download service when one is set, then draws the
 * ProgressTextButton from that state and the progress. A tap on the button, depending on state,
 * starts, stops or resumes a download through the service, or installs, upgrades or opens the app
 * through RecommendAppManagerService.recAppManager. The service arrives later through
 * setAppDownloadService; until then, start, stop and resume taps show a wait toast.
 */
package com.quamevan.player.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.RemoteException;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.base.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述：推荐应用列表适配器
 */

public class MoreFeaturesListAdapter extends RecyclerView.Adapter<MoreFeaturesListAdapter.RecAppHolder> {

    private static final String TAG = "MoreFeaturesListAdapter";

    private Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Null until the first addApp; getItemCount treats null as zero rows.
     */
    private List<RecAppInfo> apps;
    /**
     * Keys are app.id turned into a string, and values are indexes into apps; entries are only
     * ever appended, so an index stays equal to that row's position.
     */
    private Map<String, Integer> map;
    /**
     * Null until the fragment's service connection calls setAppDownloadService.
     */
    private IAppDownloadService appDownloadService;
    private BitmapDisplayConfig bitmapDisplayConfig;
    private BitmapUtils bitmapUtils;


    public void setAppDownloadService(IAppDownloadService appDownloadService) {
        this.appDownloadService = appDownloadService;
        Log.d(TAG, "setAppDownloadService:" + appDownloadService);
    }

    public MoreFeaturesListAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        map = new HashMap<>();
        bitmapDisplayConfig = new BitmapDisplayConfig();
        bitmapUtils = new BitmapUtils(mContext);
        // Receives DownloadEvent on the main thread for every row this adapter holds, until
        // MoreFeaturesFragment.onDestroyView unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    public void addApp(RecAppInfo app) {
        // A duplicate id is ignored and the first app is kept; for example, adding ids 7, 9 and 7
        // leaves two rows, with "7" at 0 and "9" at 1.
        if (!map.containsKey(app.id + "")) {
            if (apps == null) {
                apps = new ArrayList<>();
            }
            apps.add(app);
            map.put(app.id + "", apps.size() - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecAppHolder holder, int position) {
        // Progress below is current over total in float: 512 of 2048 gives 0.25 × 100 = 25; with
        // both at 0 the quotient is NaN, which the int cast turns into 0.
        final RecAppInfo app = apps.get(position);
        // holder.position starts at -1, so the first bind always fills the row; a holder rebound
        // to the same position keeps its text, icon and listener, and only its state is refreshed
        // below.
        if (holder.position != position) {  //新数据
            holder.position = position;
            holder.title.setText(app.name);
            holder.content.setText(app.prop_describe);
            // The listener holds this RecAppInfo, so taps act on the app the row was last filled
            // with.
            holder.downloadBtn.setOnClickListener(new DownloadBtnOnClickListener(app));
            bitmapUtils.display(holder.icon, app.icon_url, bitmapDisplayConfig);
        }
        //计算进度
        int progress = (int) ((app.current / (float) app.total) * 100);

        // When the service knows the app, its path and state replace the local ones; a
        // RemoteException leaves the local values in place.
        if (appDownloadService != null) {
            try {
                RecAppInfo tmpApp = appDownloadService.getDownloadInfo(app);
                if (tmpApp != null) {
                    app.targetPath = tmpApp.targetPath;
                    app.downloadState = tmpApp.downloadState;
                }
            } catch (RemoteException e) {
            }
        }

        if (app.downloadState != null) {
            setBtnByState(holder, app, progress);
        } else {    //第一次下
            holder.downloadBtn.setText("下载");
            holder.downloadBtn.setBackCorlor(R.color.blueStatus);
        }
    }

    //根据下载情况更改按钮状态
    public void setBtnByState(RecAppHolder holder, RecAppInfo app, int progress) {
        // LOADING shows the bar, SUCCESS fills it and picks install, upgrade or open, and the
        // other states show a grey label without changing progress.
        if (app.downloadState != null) {
            switch (app.downloadState) {
                case LOADING:
                    // Empty text makes ProgressTextButton draw the progress followed by "%"
                    // instead of a label.
                    holder.downloadBtn.setText("");
                    holder.downloadBtn.setBackCorlor(R.color.colorGray);
                    holder.downloadBtn.setProgress(progress);
                    break;
                case SUCCESS:
                    // Install is shown when RecAppManager reports the package absent; otherwise
                    // the installed versionCode is compared with ver_code, and a lower one shows
                    // upgrade while an equal or higher one shows open.
                    if (!RecAppManager.isPackageInstalled(app.pname, app.ver_code)) {
                        holder.downloadBtn.setText("安装");
                    } else {    //已安装
                        PackageInfo info = RecAppManager.getAppPackageInfo(app);
                        if (info.versionCode < app.ver_code) {
                            holder.downloadBtn.setText("升级");
                        } else {    //已安装且已是最新版本
                            holder.downloadBtn.setText("打开");
                        }
                    }
                    holder.downloadBtn.setProgress(100);
                    holder.downloadBtn.setBackCorlor(R.color.colorGreen);
                    break;
                case FAILURE:
                    holder.downloadBtn.setText("重试");
                    holder.downloadBtn.setBackCorlor(R.color.light_grey);
                    break;
                case STARTED:
                    holder.downloadBtn.setText("启动中");
                    holder.downloadBtn.setBackCorlor(R.color.light_grey);
                    break;
                case WAITING:
                    holder.downloadBtn.setText("等待中");
                    holder.downloadBtn.setBackCorlor(R.color.light_grey);
                    break;
                case CANCELLED:
                    holder.downloadBtn.setText("恢复");
                    holder.downloadBtn.setBackCorlor(R.color.light_grey);
                    break;
            }
        } else {
            holder.downloadBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blueStatus));
            holder.downloadBtn.setText("下载");
        }
    }

    @Override
    public RecAppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecAppHolder recAppHolder = new RecAppHolder(mLayoutInflater.inflate(R.layout.item_more_features_list, parent, false));
        return recAppHolder;
    }

    /**
     * 下载点击事件
     */
    private class DownloadBtnOnClickListener implements View.OnClickListener {

        RecAppInfo app;     //点击下载按钮时的应用信息

        public DownloadBtnOnClickListener(RecAppInfo app) {
            this.app = app;
        }

        public void onClick(View view) {
            // The action follows the label: a null state starts a download, LOADING, STARTED or
            // WAITING stop it, SUCCESS installs, upgrades or opens, and FAILURE or CANCELLED
            // resume it.
            if (app.downloadState == null) {    //初始状态
                // Set before the service call, so a second tap goes to the stop branch instead of
                // adding the task again.
                app.downloadState = HttpHandler.State.STARTED;      //先置为STARTED
                try {
                    if (appDownloadService != null) {
                        appDownloadService.addNewDownloadTask(app);
                    } else {
                        Toast.makeText(mContext, "服务启动中..请稍后", Toast.LENGTH_SHORT).show();
                    }
                } catch (RemoteException e) {
                }
            } else {                            //其它状态..根据状态停止、安装/打开或恢复
                switch (app.downloadState) {
                    case LOADING:
                    case STARTED:
                    case WAITING:
                        try {
                            if (appDownloadService != null) {
                                appDownloadService.stopDownload(app);
                            } else {
                                Toast.makeText(mContext, "服务启动中..请稍后", Toast.LENGTH_SHORT).show();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case SUCCESS:
                        try {
                            // The service's targetPath is copied first because startApk is given
                            // that path; nothing happens when the service has no record of the
                            // app.
                            RecAppInfo tmpApp = appDownloadService.getDownloadInfo(app);
                            if (tmpApp != null) {
                                app.targetPath = tmpApp.targetPath;
                                if (!RecAppManager.isPackageInstalled(app.pname, app.ver_code)) {   //第一次安装
                                    RecommendAppManagerService.recAppManager.startApk(app, app.targetPath, false);
                                } else {    //已安装
                                    PackageInfo info = RecAppManager.getAppPackageInfo(app);
                                    if (info.versionCode < app.ver_code) {
                                        RecommendAppManagerService.recAppManager.startApk(app, app.targetPath, false);
                                        // Redraw so that labels derived from installed versions
                                        // are read again.
                                        notifyDataSetChanged();
                                    } else {    //已安装且已是最新版本
                                        RecommendAppManagerService.recAppManager.startApp(mContext, app, false, true);
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (RemoteException e) {
                        }
                        break;
                    case FAILURE:
                    case CANCELLED:
                        try {
                            if (appDownloadService != null) {
                                appDownloadService.resumeDownload(app);
                            } else {
                                Toast.makeText(mContext, "服务启动中..请稍后", Toast.LENGTH_SHORT).show();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) //在主线程中接收下载事件
    public void onEvent(RecAppDownloadManager.DownloadEvent downloadEvent) {
        // The index comes from map; events whose key was never passed through addApp are ignored.
        Integer index = map.get(downloadEvent.key);
        if (index == null) {
            return;
        }
        RecAppInfo recAppInfo = apps.get(index);
        // LOADING also copies current and total so the next bind can compute progress; any other
        // state changes only downloadState.
        switch (downloadEvent.state) {
            case LOADING:   //下载中
                recAppInfo.downloadState = downloadEvent.state;
                recAppInfo.current = downloadEvent.current;
                recAppInfo.total = downloadEvent.total;
                break;
            default:
                recAppInfo.downloadState = downloadEvent.state;
                break;
        }
        // Redraws just this row; onBindViewHolder then merges service state and computes progress
        // from the copied counts.
        notifyItemChanged(index);
    }

    /**
     * 数据载体
     */
    public static class RecAppHolder extends RecyclerView.ViewHolder {

        /**
         * -1 never equals a real position, so the first bind of a holder is always a full one.
         */
        public int position = -1;
        public ImageView icon;
        public TextView title;
        public TextView content;
        public ProgressTextButton downloadBtn;

        public RecAppHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            downloadBtn = (ProgressTextButton) itemView.findViewById(R.id.download_btn);
        }
    }

}
