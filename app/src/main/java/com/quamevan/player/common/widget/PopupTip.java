/*
 * Shows a short text tip in a non-touchable PopupWindow dropped below an anchor view, pulses it
 * vertically, and can close it on a timer. showTip inflates the layout, sets the text and builds
 * the window. It shows the window only while the iFShow flag is still set and the anchor is
 * attached to a window. dismiss clears that flag and closes, on the main thread, whichever window
 * the popupWindow field holds at that moment. With a positive timeOut, showTip schedules dismiss
 * itself; otherwise the caller has to call dismiss.
 */
package com.quamevan.player.common.widget;

import android.app.Activity;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PopupTip {

    private PopupWindow popupWindow;
    /**
     * Set by showTip and cleared by dismiss; the show step checks it, so a dismiss that ran after
     * the call began keeps the window from appearing.
     */
    private AtomicBoolean iFShow = new AtomicBoolean(false);

    public void showTip(final String tip, View anchor, final int delay, final int timeOut,
                        final int offsetX, final int offsetY, @Nullable Integer layoutId) {
        iFShow.set(true);
        try {
            // A null layoutId falls back to the default tip layout. A custom layout needs a
            // TextView with id tv_popup_tip_msg, or the cast or setText below throws and is
            // caught.
            View contentView = LayoutInflater.from(anchor.getContext()).inflate(
                    layoutId == null ? R.layout.widget_popup_tip : layoutId, null, false);
            TextView msgTxt = (TextView) contentView.findViewById(R.id.tv_popup_tip_msg);
            msgTxt.setText(tip);
            popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(
                    ContextCompat.getDrawable(anchor.getContext(), R.drawable.shap_spinner_background));
            popupWindow.setTouchable(false);
            popupWindow.update();
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            // A null window token means the anchor is not attached yet, and showing a popup
            // against it would fail, so the tip is skipped.
            if(iFShow.get() && anchor.getWindowToken() != null) {
                popupWindow.showAsDropDown(anchor, offsetX, offsetY);
                // CycleInterpolator(5) swings the scale through five full cycles over timeOut
                // milliseconds; with timeOut 2000 each pulse lasts 400 ms.
                ViewCompat.animate(popupWindow.getContentView())
                        .scaleY(1.05f)
                        .scaleY(1.05f)
                        .setInterpolator(new CycleInterpolator(5))
                        .setDuration(timeOut)
                        .start();
            }
        } catch (Exception e) {
            // Errors while building or showing are only logged, so the auto-dismiss timer below is
            // still scheduled.
            LogUtil.e(e);
            e.printStackTrace();
        }

        if (timeOut > 0) {
            // delay is only added to the timer and does not postpone showing; delay 500 and
            // timeOut 2000 close the tip 2500 ms after the call.
            Observable.timer(delay + timeOut, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            dismiss();
                        }
                    });
        }
    }

    public void dismiss() {
        iFShow.set(false);
        if (popupWindow != null) {

            if(popupWindow.getContentView() != null) {

                if(popupWindow.getContentView().getContext() instanceof Activity) {
                    Activity activity = (Activity) popupWindow.getContentView().getContext();
                    // Returns without closing when the window's context is an Activity that is
                    // finishing or, from API 17, destroyed. && binds tighter than ||, so each half
                    // checks its own case.
                    if(activity != null && activity.isFinishing()
                            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                            && activity != null && activity.isDestroyed()) {
                        return ;
                    }
                }
            }

            // The close is posted to the main thread and reads popupWindow when it runs, so a
            // showTip made in between gets its newer window closed instead.
            Observable.just("")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            if(popupWindow != null) {
                                if(popupWindow.getContentView() != null) {
                                    popupWindow.getContentView().clearAnimation();
                                }
                                popupWindow.dismiss();
                            }
                        }
                    });
        }
    }
}
