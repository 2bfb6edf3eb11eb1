/*
 * Builds the about screen: it inflates the layout, shows the app name and version, renders the
 * group text from HTML markup, and makes that text open a custom-scheme link. Taps on the icon
 * post messages to a handler, which clears any pending message 1 first. The handler runs on the
 * Looper of the thread that creates the fragment, so posting order is kept.
 */
package com.quamevan.player.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.base.R;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;

public class AboutFragment extends Fragment {
    /**
     * Reassigned on every onCreateView call, so it always holds the latest inflated root, which is
     * also the method's return value.
     */
    private View mView = null;

    private ImageView icon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_about, container, false);
        // Looked up in the freshly inflated layout; the click listener below depends on this id
        // being present there.
        icon = (ImageView) mView.findViewById(R.id.icon);
        // Drops any pending reset message 1 before sending tap message 0.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconClickHandler.removeMessages(1);
                iconClickHandler.sendEmptyMessage(0);
            }
        });
        TextView txt_name = (TextView) mView.findViewById(R.id.txt_name);
        txt_name.setText(R.string.app_name);

        TextView txt_version = (TextView) mView.findViewById(R.id.txt_version);
        // The version resource is a format string; the version name is passed as its single
        // argument.
        txt_version.setText(getString(R.string.version, UtilBase.getVersionName()));

        TextView txtGroup = (TextView) mView.findViewById(R.id.txt_group);
        // Fetched as raw markup so fromHtml can turn its tags into styled spans before display.
        String txtGroupStr = TextUtil.getString(R.string.about_group);
        // The two-argument fromHtml exists only from API 24; older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtGroup.setText(Html.fromHtml(txtGroupStr, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtGroup.setText(Html.fromHtml(txtGroupStr));
        }

        txtGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String key = "YOUR_QQ_GROUP_KEY";
                Intent intent = new Intent();
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
                // With no app for this scheme, startActivity throws, and a toast is shown instead.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // 未安装手Q或安装的版本不支持
                    Toast.makeText(getContext(), R.string.no_install_qq, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The returned view becomes the fragment's view; the framework attaches it to the
        // container itself, since attachToRoot was false.
        return mView;
    }


    /**
     * Bound to the Looper of the thread that builds the fragment; every message is consumed and
     * nothing else happens.
     */
    Handler iconClickHandler = new Handler(new Handler.Callback() {

        int count = 0;

        @Override
        public boolean handleMessage(Message msg) {
            // Returning true marks the message handled, so the Handler's own handleMessage is not
            // called afterwards.
            return true;
        }
    });
}
