/*
 * Posts one start-all request on the default bus per click; the listener keeps its activity only
 * to ignore clicks while that activity finishes.
 */
package app.browser.ui.listener;

import android.app.Activity;
import android.view.View;

import com.quamevan.player.common.download.DownloadTaskEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The download screen's "download" button: asks the download service to start every unfinished
 * task (1044, MSG_DOWNLOAD_REQ_ALL_STARTDOWNLOAD).
 */
public class DownloadClickListener implements View.OnClickListener {

    private final Activity activity;

    public DownloadClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A click that lands while the activity is finishing posts nothing; the activity passed in
        // must not be null.
        if (activity.isFinishing()) {
            return;
        }
        // No payload is needed, because the code alone selects the request.
        EventBus.getDefault().post(new DownloadTaskEvent(1044, null));
    }
}
