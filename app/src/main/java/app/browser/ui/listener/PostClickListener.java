/*
 * Posts one reload request on the default bus per click; the listener keeps its activity only to
 * ignore clicks while that activity finishes.
 */
package app.browser.ui.listener;

import android.app.Activity;
import android.view.View;

import com.quamevan.player.common.download.DownloadTaskEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The download screen's "post" button: asks the download service to send the task lists again
 * (1016, MSG_DOWNLOAD_REQ_RESTOREFROMDB), which refreshes both tabs.
 */
public class PostClickListener implements View.OnClickListener {

    private final Activity activity;

    public PostClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A click that lands while the activity is finishing posts nothing; the activity passed in
        // must not be null.
        if (activity.isFinishing()) {
            return;
        }
        // The payload is null because the code alone selects the request.
        EventBus.getDefault().post(new DownloadTaskEvent(1016, null));
    }
}
