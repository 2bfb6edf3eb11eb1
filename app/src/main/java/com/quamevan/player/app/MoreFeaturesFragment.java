/*
 * Shows the recommended-app list. onCreateView starts and binds the download service, builds the
 * RecyclerView with its adapter, loads the list on a worker thread and subscribes to EventBus.
 * initData reduces each item list to one app through RecAppsInfo.filterApp, leaves out this app's
 * own package, checks any saved package against its MD5 and fills the adapter. It then posts an
 * AppFragmentEvent, which the main-thread subscriber turns into list visibility and a refresh. The
 * service binder is kept in a static field that the adapter also receives once connected, and
 * onDestroyView unbinds and unregisters both this fragment and the adapter.
 */
package com.quamevan.player.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.base.R;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.lidroid.xutils.http.HttpHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述：推荐应用软件列表
 */

public class MoreFeaturesFragment extends Fragment implements IAppDownloadListener {

    private static final String TAG = "MoreFeaturesFragment";

    private final int REC_APP_NONE = 1;     //推荐应用为空

    private final int REC_APP_NOT_NONE = 0;         //推荐应用不为空

    private RecyclerView moreFeaturesList;

    /**
     * Static, so it is shared by every instance of this fragment; it is null until
     * onServiceConnected and again after onServiceDisconnected, which is why each use checks it.
     */
    public static IAppDownloadService appDownloadService;

    MoreFeaturesListAdapter moreFeaturesListAdapter;
    private ServiceConnection con;
    private boolean isBind;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Binding callbacks are delivered later on the main thread, after this method has
        // returned, so the adapter built below already exists when onServiceConnected hands it the
        // service.
        startDownloadService();
        View rootView = inflater.inflate(R.layout.fragment_more_features, container, false);
        moreFeaturesList = (RecyclerView) rootView.findViewById(R.id.more_features_list);
        moreFeaturesListAdapter = new MoreFeaturesListAdapter(getContext());
        moreFeaturesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        moreFeaturesList.setAdapter(moreFeaturesListAdapter);

        // initData runs off the main thread because it hashes and deletes files; UI changes reach
        // the main thread through the event it posts at its end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }).start();

        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding every row on return pulls fresh download state from the service, since
        // onBindViewHolder queries it on each bind.
        if (moreFeaturesListAdapter != null) {
            moreFeaturesListAdapter.notifyDataSetChanged();
        }
    }

    public void initData() {
        RecAppsInfo recAppsInfo = RecAppsInfo.getRecAppsInfo(2);
        // A null result adds no apps and posts no AppFragmentEvent, so the list keeps whatever
        // visibility it had.
        if (recAppsInfo != null) {
            for (List<RecAppInfo> recApps : recAppsInfo.items) {
                RecAppInfo app = RecAppsInfo.filterApp(recApps);
                //剔除自己
                if (app != null && app.getPname().equals(UtilBase.getAppContext().getPackageName())) {
                    continue;
                }
                if (app != null) {
                    app.type = RecAppInfo.APP_TYPE.REC_APP_LIST;
                    // SUCCESS means a saved package matches the MD5, so the app is marked
                    // downloaded and, if the service is already bound, handed to it; LOADING means
                    // a file exists with another hash, so that file is deleted; STARTED changes
                    // nothing here.
                    HttpHandler.State state = getDownLoadState(app);
                    if (state == HttpHandler.State.SUCCESS) {
                        try {
                            app.downloadState = state;
                            // 服务可能尚未连接
                            if (appDownloadService != null) {
                                appDownloadService.addNewDownloadTask(app);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else if (state == HttpHandler.State.LOADING) {    //应用存在..未下完..干掉
                        try {
                            String appSavePath = RecAppDownloadManager.getAppSavePath(app);
                            FileFunction.deleteFile(appSavePath);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }

                    // Every kept app is added whatever its state; addApp drops repeats by id.
                    moreFeaturesListAdapter.addApp(app);
                }
            }
            //重新添加service中的应用
            if (RecAppManager.apps != null && RecAppManager.apps.size() > 0) {
                // Apps of type REC_APP_LIST that RecAppManager already holds are added too; any
                // already added above are skipped by id inside addApp.
                for (RecAppInfo recApp : RecAppManager.apps.values()) {
                    if (recApp.type == RecAppInfo.APP_TYPE.REC_APP_LIST) {
                        moreFeaturesListAdapter.addApp(recApp);
                    }
                }
            }
            AppFragmentEvent appFragmentEvent = new AppFragmentEvent();
            // A null or empty items list gives REC_APP_NONE (1), which hides the list; otherwise
            // REC_APP_NOT_NONE (0) shows it.
            appFragmentEvent.action = (recAppsInfo == null || recAppsInfo.items == null || recAppsInfo.items.size() == 0) ?
                    REC_APP_NONE : REC_APP_NOT_NONE;
            EventBus.getDefault().post(appFragmentEvent);
        }
    }

    /**
     * 获取下载状态
     *
     * @param appInfo
     * @return
     */
    private HttpHandler.State getDownLoadState(RecAppInfo appInfo) {
        // Three outcomes: STARTED when the app has no MD5, no saved file exists, or any step
        // throws (the error is reported to Umeng); SUCCESS when the file's MD5 equals the expected
        // one; LOADING when it differs.
        HttpHandler.State state = HttpHandler.State.STARTED;
        try {
            if (appInfo.getMd5() != null) {
                File file = new File(RecAppDownloadManager.getAppSavePath(appInfo));

                if (file.exists() && file.isFile()) {
                    String existFileMD5 = FileFunction.MD5(RecAppDownloadManager.getAppSavePath(appInfo));
                    if (existFileMD5.equals(appInfo.getMd5())) {
                        state = HttpHandler.State.SUCCESS;//认为安装包正常
                    } else {
                        state = HttpHandler.State.LOADING;//安装包不正常认为下载过程还没完
                    }
                } else {
                    state = HttpHandler.State.STARTED;//安装报不存在说明尚未开启下载
                }
            }
        } catch (Exception e) {
            MobclickAgent.reportError(UtilBase.getAppContext(), e);
        }

        return state;
    }


    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void callback(ServiceDownloadEvent msg) throws RemoteException {

    }

    public void startDownloadService() {
        // The service is both started and bound; being started keeps it alive after the unbind in
        // onDestroyView, until it is stopped.
        Intent intent = new Intent(getActivity(), RecommendAppManagerService.class);
        con = new ServiceConnection() {

            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected: onServiceDisconnected");
                appDownloadService = null;
            }

            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // This fragment becomes the service's listener, and the adapter gets the same
                // binder, so row clicks and state queries go through it.
                appDownloadService = IAppDownloadService.Stub.asInterface(service);
                try {
                    appDownloadService.registerListener(MoreFeaturesFragment.this);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                moreFeaturesListAdapter.setAppDownloadService(appDownloadService);
            }
        };

        getActivity().startService(intent);
        Log.d(TAG, "startDownloadService: con:" + con);
        // isBind records whether the system accepted the binding.
        isBind = getActivity().bindService(intent, con, Context.BIND_AUTO_CREATE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN) //在主线程中接收事件
    public void onEventMainThread(AppFragmentEvent action) {
        // REC_APP_NONE hides the list but keeps its space (INVISIBLE); REC_APP_NOT_NONE shows it
        // and redraws the rows the worker thread added. Any other action value is ignored.
        switch (action.action) {
            case REC_APP_NONE:
                moreFeaturesList.setVisibility(View.INVISIBLE);
                break;
            case REC_APP_NOT_NONE:
                moreFeaturesList.setVisibility(View.VISIBLE);
                moreFeaturesListAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        Activity activity = getActivity();
        // getActivity may be null once the fragment is detached, and con is null if
        // startDownloadService never ran.
        if (activity != null && con != null) {
            activity.unbindService(con);
        }
        EventBus.getDefault().unregister(this);
        // The adapter registered itself when onCreateView built it.
        EventBus.getDefault().unregister(moreFeaturesListAdapter);
        super.onDestroyView();
    }

    /**
     * A private event type, so only this fragment's subscriber can receive it; action carries one
     * of the two REC_APP constants.
     */
    private class AppFragmentEvent {
        Object content;    //展示的列表内容
        int action;         //动作
    }
}
