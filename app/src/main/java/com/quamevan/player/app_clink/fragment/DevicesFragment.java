/*
 * Shows a bottom dialog that lists UPnP devices found on the current Wi-Fi and lets the user pick
 * one as the playback target. onCreateView builds the list over a DeviceDataProvider, registers on
 * the default EventBus and starts a search on a background thread; device events delivered on the
 * main thread add or remove entries and redraw the adapter. Picking a row posts a 1604 event that
 * this same subscriber handles: it stores the device UDN in shared preferences, hands the device
 * to DLNAContainer, posts a DownloadTaskEvent carrying the input data and closes the dialog.
 */
package com.quamevan.player.app_clink.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.player.app_clink.R;
import com.quamevan.player.app_clink.comm.DeviceEvent;
import com.quamevan.player.app_clink.comm.NetworkUtils;
import com.quamevan.player.app_clink.dlna.ControlInputData;
import com.quamevan.player.app_clink.dlna.ControlPointWrap;
import com.quamevan.player.app_clink.dlna.DLNAContainer;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;

import org.cybergarage.upnp.Device;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevicesFragment extends DialogFragment {
    /**
     * Name of the private preferences file shared by saveDevice and getDevice; SELECTED_DEVICE is
     * the key that holds the chosen UDN.
     */
    protected static final String DEVICE = "DEVICE";
    protected static final String SELECTED_DEVICE = "SELECTED_DEVICE";

    private View mView = null;
    private ListView mlstDevices = null;
    private DevicesAdapter mAdapter = null;
    /**
     * The adapter and the event handler read this same provider, so a clicked position indexes the
     * same entry the row was drawn from.
     */
    private DeviceDataProvider mDataProvider = new DeviceDataProvider();
    private TextView mTxtView = null;
    private ControlInputData mInputData = null;
    /**
     * Message type of the DownloadTaskEvent that startPlay posts; it stays 1603 unless
     * setPostMsgType changes it.
     */
    private int mPostMsgType = 1603;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_devices, container, false);
        mTxtView = (TextView) mView.findViewById(R.id.txt_wifiname);

        String strWifiName = NetworkUtils.getConnectedWifiName(UtilBase.getAppContext());
        String strText = String.format(getResources().getString(R.string.device_title), strWifiName);
        mTxtView.setText(strText);

        // initView must come before refreshDevices, because refreshDevices calls mAdapter, which
        // steupHistoryListView creates, and the bus registration it makes is then in place before
        // the search starts.
        initView();
        initEvents();
        refreshDevices();

        return mView;
    }


    @Override
    public void onStart() {
        super.onStart();

        boolean bRet = false;

        // onStart checks the orientation the activity requested, while onConfigurationChanged
        // checks the new configuration; both pass the result to onResetSize.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            bRet = true;
        }

        onResetSize(bRet);
    }

    protected void onResetSize(boolean bLandscape) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int nWidth;
        int nHeight;

        // Landscape on a 2400x1080 screen gives 960x1080 (2400 / 2.5); portrait on 1080x2400 gives
        // 1080x960.
        if (bLandscape) {
            //横屏
            nWidth = (int)(dm.widthPixels / 2.5);
            nHeight = dm.heightPixels;
        } else {
            //竖屏
            nWidth = dm.widthPixels;
            nHeight = (int)(dm.heightPixels / 2.5);
        }


        getDialog().getWindow().setLayout(nWidth, nHeight);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean bRet = false;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bRet = true;
        }
        onResetSize(bRet);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No title, pinned to the bottom at full width; a touch outside cancels the dialog.
        Dialog dialog = new Dialog(getActivity(), R.style.myDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);                   //无Title
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(wlp);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so back never closes the dialog; other
                // keys get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }

    public void initView() {
        steupHistoryListView();
        registeEvent();
    }

    protected void initEvents() {
        TextView txtCancel = (TextView) mView.findViewById(R.id.txt_cancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView txtRefresh = (TextView) mView.findViewById(R.id.txt_refresh);
        txtRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDevices();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void refreshDevices() {
        // The list is emptied and redrawn before the new search, so stale rows vanish at once and
        // rows return as 1601 events arrive.
        mDataProvider.clear();
        mAdapter.notifyDataSetChanged();

        ControlPointWrap.getInstance().readContainerData();

        startSeachService();
    }


    protected void steupHistoryListView() {
        mlstDevices = (ListView) mView.findViewById(R.id.lst_devices);
        // The saved UDN is read once here; getDevice needs mView, which onCreateView sets before
        // this runs.
        mAdapter = new DevicesAdapter(mView.getContext(), mDataProvider, getDevice());
        mlstDevices.setAdapter(mAdapter);

        mlstDevices.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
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

        mlstDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Device dev = mDataProvider.getData(position);
                // The click goes through the bus instead of being handled here; since this
                // fragment is registered, onEventMainThread receives it back, as does any other
                // DeviceEvent subscriber.
                postEvent(1604, dev);

            }
        });


    }

    protected void postEvent(int nMsgType, Object dev) {
        DeviceEvent event = new DeviceEvent(nMsgType, dev);
        EventBus.getDefault().post(event);
    }
    protected void postSticky(int nMsgType, Object dev) {
        DeviceEvent event = new DeviceEvent(nMsgType, dev);
        EventBus.getDefault().postSticky(event);
    }



    /**
     * If setInputData was never called, the posted event carries null data.
     */
    protected void startPlay(ControlInputData data) {
        DownloadTaskEvent event = new DownloadTaskEvent(mPostMsgType, data);
        EventBus.getDefault().post(event);
    }

    protected void saveDevice(Device dev) {
        if (null != dev) {
            SharedPreferences sp = mView.getContext().getSharedPreferences(DEVICE, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SELECTED_DEVICE, dev.getUDN());
            // commit writes synchronously; its result is not checked.
            editor.commit();
        }
    }

    public String getDevice() {
        String strValue = mView.getContext().getSharedPreferences(DEVICE, 0).getString(SELECTED_DEVICE, "");
        return strValue;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in initView, so events stop reaching the fragment once its
        // view is gone and a recreated view registers again.
        unRegisteEvent();
    }


    public boolean startSeachService() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = ControlPointWrap.getInstance().start();
                // search is attempted even when start reports failure; the return value below is
                // always true and says nothing about either call.
                if (!result) {
                    // a Toast needs a Looper thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(R.string.device_start_seach_failed);
                        }
                    });
                }
                ControlPointWrap.getInstance().search();
            }
        });
        thread.start();

        return true;
    }

    protected void registeEvent() {
        EventBus.getDefault().register(this);
    }

    protected void unRegisteEvent() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery keeps provider and adapter changes on the UI thread, whatever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceEvent event) {
        switch (event.mMsgType) {
            case 1601: {
                Device dev = (Device) event.mMsgData;

                if (null != dev) {
                    boolean bRet = mDataProvider.addDevice(dev);
                    // The redraw happens only when the provider reports a change.
                    if (bRet) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

                break;
            }
            case 1602: {
                Device dev = (Device) event.mMsgData;
                if (null != dev) {
                    boolean bRet = mDataProvider.removeDevice(dev);
                    if (bRet) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 1604: {
                Device dev = (Device) event.mMsgData;

                if (null != dev) {
                    // Saving, selecting and posting the play event all happen before dismiss,
                    // which leads to onDestroyView and unregisters this subscriber.
                    saveDevice(dev);

                    DLNAContainer.getInstance().setSelectedDevice(dev);
                    startPlay(getInputData());

                    DevicesFragment.this.dismiss();
                }

                break;
            }
            default:
                break;
        }
    }


    /** The message startPlay posts with the input data when a device is picked. */
    public void setPostMsgType(int type) {
        mPostMsgType = type;
    }

    public void setInputData(ControlInputData data) {
        mInputData = data;
    }

    public ControlInputData getInputData() {
        return mInputData;
    }
}
