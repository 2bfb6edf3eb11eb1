/*
 * Dialog that offers an app update, shows the download progress and reports the user's choice as
 * events. The "tips", "version" and "force" arguments set the text and choose between a
 * force-update row and an update-or-ignore row. configLowAppVersion switches to a mode whose
 * custom texts replace those defaults in onViewCreated. onBtnClick posts AutoUpdateEvent codes for
 * the button pressed. AutoUpdateEvent messages received on the main thread drive the progress bar,
 * detail text and retry state through onAutoUpdateMessage. registerEventBus is called at the end
 * of onCreateView and unregisterEventBus in onDestroyView.
 */
package com.quamevan.player.updateApk;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.player.core.update.CloseClickListener;
import app.player.core.update.ForceUpdateClickListener;
import app.player.core.update.IgnoreClickListener;
import app.player.core.update.OkClickListener;

import com.quamevan.player.common.R;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.widget.BaseDialogFragment;
import com.lidroid.xutils.exception.HttpException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoUpdateFragment extends BaseDialogFragment {

    public ProgressBar mPBDownloadBar;
    public TextView mTxtDownloadDetail;
    public Button m_btnOk = null;
    public Button m_btnIgnore = null;
    public Button m_btnForce = null;
    public RelativeLayout mLayoutOption = null;
    public RelativeLayout mLayoutForce = null;
    public TextView m_txtVersion = null;
    public TextView m_txtTips = null;
    public RelativeLayout mLayoutTitle;
    public ImageButton mImgClose;
    /**
     * Defaults kept when no arguments are given: empty texts and no forced update.
     */
    public String m_strTips = "";
    public String m_strVersion = "";
    public Boolean m_bForce_update = false;

    /**
     * Set only by configLowAppVersion, and read in onViewCreated and onBtnClick, so it must be set
     * before the view is created.
     */
    public boolean mIsLowAppVersion = false;

    public String mShowTitle;
    public String mTextContentText;
    public String mBtnCancelText;
    public String mBtnOkText;
    public String mBtnForceText;

    public boolean IsLowAppVersion() {
        return mIsLowAppVersion;
    }

    /**
     * Every string must be non-null because onViewCreated calls length() on each one. An empty
     * string keeps the layout's own text.
     */
    public void configLowAppVersion(String strTitle, String textContent, String cancelText, String okText, String forceText) {
        mShowTitle = strTitle;
        mBtnCancelText = cancelText;
        mBtnOkText = okText;
        mBtnForceText = forceText;
        mTextContentText = textContent;
        mIsLowAppVersion = true;
    }

    /**
     * Enables or disables all three buttons together. This blocks repeated presses while a
     * download runs and re-allows them after a failure.
     */
    public void enabledCtrls(boolean isEnable) {
        m_btnOk.setEnabled(isEnable);
        m_btnForce.setEnabled(isEnable);
        m_btnIgnore.setEnabled(isEnable);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_update, null);

        Bundle bundle = getArguments();
        if (bundle != null) {
            m_strTips = bundle.getString("tips");
            m_strVersion = bundle.getString("version");
            m_bForce_update = bundle.getBoolean("force");
        }
        // A window feature has to be requested before the dialog's content is set, and this runs
        // before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close the dialog, so only the buttons can end
        // it.
        setCancelable(false);
        mPBDownloadBar = view.findViewById(R.id.pb_download);
        mTxtDownloadDetail = view.findViewById(R.id.txt_progress_detail);

        mLayoutOption = view.findViewById(R.id.layout_update_option);
        mLayoutForce = view.findViewById(R.id.layout_update_force);
        m_btnForce = view.findViewById(R.id.btn_update_force);
        m_btnForce.setOnClickListener(new ForceUpdateClickListener(this));

        m_btnOk = view.findViewById(R.id.btn_update_ok);
        m_btnOk.setOnClickListener(new OkClickListener(this));

        m_btnIgnore = view.findViewById(R.id.btn_update_ignore);
        m_btnIgnore.setOnClickListener(new IgnoreClickListener(this));

        mImgClose = view.findViewById(R.id.img_bt_close);
        mImgClose.setOnClickListener(new CloseClickListener(this));

        mLayoutTitle = view.findViewById(R.id.layout_title);
        m_txtTips = (TextView) view.findViewById(R.id.version_tip_text);

        m_txtVersion = (TextView) view.findViewById(R.id.version_description_text);

        // Builds the heading from fixed text plus "V" and the version, so version "2.1" shows as
        // "V2.1" inside the parentheses.
        m_txtTips.setText("版本升级( " + "V" + m_strVersion + " )");
        m_txtVersion.setText(m_strTips);
        // A forced update shows only the force button row, which hides the option to ignore.
        if (m_bForce_update) {
            mLayoutForce.setVisibility(View.VISIBLE);
            mLayoutOption.setVisibility(View.GONE);
        } else {
            mLayoutForce.setVisibility(View.GONE);
            mLayoutOption.setVisibility(View.VISIBLE);
        }

        if (getDialog().getWindow() != null) {
            // A transparent window background lets the layout's own shape show.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        // Subscribes last, after every view the handlers touch has been found.
        registerEventBus();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery once the views are gone.
        unregisterEventBus();
    }

    /**
     * Delivered on the main thread because the handler updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AutoUpdateEvent msg) {
        onAutoUpdateMessage(msg);
    }

    public void postMessage(AutoUpdateEvent msg) {
        EventBus.getDefault().post(msg);
    }

    public void postMessage(int code, Object data) {
        AutoUpdateEvent msg = new AutoUpdateEvent(code, data);
        EventBus.getDefault().post(msg);
    }

    /**
     * The force and OK buttons share one path: they post 1808 and reveal the progress views. In
     * normal mode the dialog then disables its buttons, re-enables ignore, and dismisses at once.
     * In low-version mode it stays open so progress can be shown in it.
     */
    public final void onBtnClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_update_force || id == R.id.btn_update_ok) {
            postMessage(1808, null);
            mPBDownloadBar.setVisibility(View.VISIBLE);
            mTxtDownloadDetail.setVisibility(View.VISIBLE);
            if (!this.IsLowAppVersion()) {
                enabledCtrls(false);
                m_btnIgnore.setEnabled(true);
                this.dismiss();
            }
        } else if (id == R.id.btn_update_ignore || id == R.id.img_bt_close) {
            // In low-version mode a forced update cannot be declined: a toast appears and the
            // dialog stays. A non-forced one posts DownloadTaskEvent 1216 without dismissing.
            if (IsLowAppVersion()) {
                if (m_bForce_update) {
                    ToastUtils.show(R.string.updatedb_lowapp_cancel_tips);
                    return;
                }
                DownloadTaskEvent eb = new DownloadTaskEvent(1216, null);
                EventBus.getDefault().post(eb);
            } else {
                // In normal mode, declining posts 1817 and closes the dialog.
                postMessage(1817, null);
                this.dismiss();
            }
        }
    }

    public void onAutoUpdateMessage(AutoUpdateEvent msg) {
        switch (msg.type) {
            case 1809:
                // The payload must be an Integer percentage.
                setDownloading((Integer) msg.data);
                break;
            case 1814:
                // Codes 1814 and 1816 end the same way: an error text is shown, every button is
                // re-enabled, and the update buttons are relabelled as retry.
                setDownloadDetail(R.string.downloadapp_parsefailed);
                enabledCtrls(true);
                setBtnTry(R.string.downloadapp_retry);
                m_btnIgnore.setEnabled(true);
                break;
            case 1810:
                // Completion is shown as 100 percent, which selects the download-finished text.
                setDownloading(100);
                break;
            case 1816:
                HttpException e = (HttpException) msg.data;
                // A null exception leaves the dialog unchanged.
                if (e != null) {
                    // The exception message and code are joined as message + "(" + code + ")" and
                    // inserted into the failure template, so message "timeout" with code 0 gives
                    // "timeout(0)".
                    String text = String.format(getResources().getString(R.string.downloadapp_downloadfailed), e.getMessage() + "(" + e.getExceptionCode() + ")");
                    setDownloadDetail(text);
                    enabledCtrls(true);
                    setBtnTry(R.string.downloadapp_retry);
                    m_btnIgnore.setEnabled(true);
                }
                break;
            default:
        }
    }

    public void setDownloadDetail(int resId) {
        mTxtDownloadDetail.setText(resId);
    }
    public void setDownloadDetail(String text) {
        mTxtDownloadDetail.setText(text);
    }
    /**
     * Relabels both update buttons, because either of the two rows may be the one on screen.
     */
    public void setBtnTry(int resId) {
        m_btnOk.setText(resId);
        m_btnForce.setText(resId);
    }
    public void setDownloading(int percent) {
        //show progress
        mPBDownloadBar.setProgress(percent);
        // Values of 100 or more show the finished text. Below that, the percentage fills the
        // downloading template, so 42 is inserted as 42.
        if (percent >= 100) {
            setDownloadDetail(getString(R.string.downloadapp_downloadend));
        } else {
            String text = String.format(getResources().getString(R.string.downloadapp_downloading), percent);
            setDownloadDetail(text);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            // Sizes the window to its content each time the dialog starts.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In low-version mode each custom text replaces the default only when it is non-empty. The
        // progress area is shown at once and the title row is hidden.
        if (IsLowAppVersion()) {
            if (mBtnForceText.length() > 0) {
                m_btnForce.setText(mBtnForceText);
            }
            if (mBtnCancelText.length() > 0) {
                m_btnIgnore.setText(mBtnCancelText);
            }
            if (mBtnOkText.length() > 0) {
                m_btnOk.setText(mBtnOkText);
            }
            if (mShowTitle.length() > 0) {
                m_txtTips.setText(mShowTitle);
            }

            if (mTextContentText.length() > 0) {
                m_txtVersion.setText(mTextContentText);
            }

            mTxtDownloadDetail.setText("");
            mPBDownloadBar.setVisibility(View.VISIBLE);
            mTxtDownloadDetail.setVisibility(View.VISIBLE);
            mLayoutTitle.setVisibility(View.INVISIBLE);
        } else {
            mTxtDownloadDetail.setText("");
            // Normal mode hides the progress area until a button starts the download. INVISIBLE
            // keeps the space reserved, so the dialog does not resize when the area appears.
            mPBDownloadBar.setVisibility(View.INVISIBLE);
            mTxtDownloadDetail.setVisibility(View.INVISIBLE);
            mLayoutTitle.setVisibility(View.VISIBLE);
        }
    }
}
