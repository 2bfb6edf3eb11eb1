/*
 * Shows a message with retry and cancel buttons for the database update and answers only through
 * EventBus, never through a return value. The owner calls setContent before the view is created,
 * because onCreateView reads the text and retry type only once. Retry closes the dialog and then
 * posts the retry type; cancel posts 1216.
 */
package com.quamevan.player.updatedb;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.base.R;
import com.quamevan.player.common.download.DownloadTaskEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Retry dialog of the database update: retry posts the retry type (1215), cancel posts 1216.
 */
public class RetryFragment extends DialogFragment {

    private String mContent = "";
    /**
     * Used when setContent is never called; setContent lets the same dialog post a different retry
     * type.
     */
    private int mRetryType = 1215;

    public void setContent(String strText, int nRetryType) {
        mContent = strText;
        mRetryType = nRetryType;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Back and outside taps do not close the dialog, so it ends only through one of the
        // buttons.
        setCancelable(false);
        View view = inflater.inflate(R.layout.fragment_retry, container, false);
        ((TextView) view.findViewById(R.id.txt_retry_content)).setText(mContent);
        view.findViewById(R.id.txt_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the event is posted, so a handler that shows the
                // dialog again does not find this one still open.
                dismissAllowingStateLoss();
                EventBus.getDefault().post(new DownloadTaskEvent(mRetryType, null));
            }
        });
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DownloadTaskEvent(1216, null));
            }
        });
        return view;
    }

    @Override
    public void dismiss() {
        // UpdateDBFragment dismisses it on its own teardown too, also when it was never shown.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
