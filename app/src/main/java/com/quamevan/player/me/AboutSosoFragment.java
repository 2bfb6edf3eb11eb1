/*
 * Builds the about screen: app name, version, a back button handed to an AboutClickOnBack
 * callback, and a text link that starts an external activity through a custom URI. A hidden tap
 * counter on the icon opens the error log screen. Icon taps and their reset both travel through
 * iconClickHandler as messages, so counting and resetting happen in the order they are queued.
 */
package com.quamevan.player.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.activity.ErrorLogActivity;
import com.quamevan.player.base.R;
import com.quamevan.player.common.UtilBase;

public class AboutSosoFragment extends BaseFragment {
    private View mView = null;

    private ImageView icon;
    private ImageButton imgbt_back_about;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_about_soso, container, false);
        icon = (ImageView) mView.findViewById(R.id.icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending reset so that taps less than 3 s apart keep adding to the
                // same count.
                iconClickHandler.removeMessages(1);
                iconClickHandler.sendEmptyMessage(0);
            }
        });
        imgbt_back_about = (ImageButton) mView.findViewById(R.id.imgbt_back_about);
        if (imgbt_back_about != null) {
            imgbt_back_about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (aboutClickOnBack != null) {
                        aboutClickOnBack.doBack();
                    }
                }
            });
        }
        TextView txt_name = (TextView) mView.findViewById(R.id.txt_name);
        // The name and version views are looked up without null checks, so the layout must contain
        // them, unlike the optional back button.
        txt_name.setText(R.string.app_name);

        TextView txt_version = (TextView) mView.findViewById(R.id.txt_version);
        txt_version.setText(getString(R.string.version, UtilBase.getVersionName()));

        TextView txtGroup = (TextView) mView.findViewById(R.id.txt_group);
        txtGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String key = "YOUR_QQ_GROUP_KEY";
                Intent intent = new Intent();
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
                // startActivity throws when no installed activity handles the URI, and the catch
                // turns that into a toast instead of a crash.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // 未安装手Q或安装的版本不支持
                    Toast.makeText(getContext(), R.string.no_install_qq, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return mView;
    }


    // Counts taps on the icon; message 1, sent 3 s after the last tap, resets the count.
    Handler iconClickHandler = new Handler(new Handler.Callback() {

        // Kept inside the callback, so the count lasts as long as this fragment's handler.
        int count = 0;

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                count = 0;
            } else {
                // Each tap schedules a new reset; the next tap cancels it, so only the reset after
                // the final tap runs.
                iconClickHandler.sendEmptyMessageDelayed(1, 3000);
                // Toasts begin on the fourth tap (count 3, showing 5 - 3 = 2) and the log opens on
                // the sixth (count 5). Further taps inside the window keep opening it, because
                // count is only cleared by the reset.
                if (count > 2) {
                    Toast.makeText(getContext(), String.format("再点击%s次打开错误日志", "" + (5 - count)), Toast.LENGTH_SHORT).show();
                    if (count > 4) {
                        ErrorLogActivity.Companion.openInstance(getContext());
                    }
                }
                count++;
            }
            return true;
        }
    });

    private AboutClickOnBack aboutClickOnBack;

    public interface AboutClickOnBack {
        void doBack();
    }

    /**
     * With no listener set, the back button does nothing.
     */
    public void setAboutClickOnBack(AboutClickOnBack mAboutClickOnBack) {
        this.aboutClickOnBack = mAboutClickOnBack;
    }
}
