/*
 * Gives fragments a state round trip from pause to resume. onPause builds a fresh bundle through
 * onSaveStateWhenPaused and keeps it, and onResume passes it to onRestoreSaveStateWhenResume.
 * onSaveInstanceState nests that bundle under one key, so onCreate can take it back after the
 * fragment is recreated. A partial wake lock is created on the first keepAwake call and is not
 * reference counted; onDestroyView releases it before the view goes. EventBus registration is
 * guarded both ways, so repeated register or unregister calls do nothing extra.
 */
package com.quamevan.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quamevan.player.common.LogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Base fragment: closing the host activity, EventBus registration, a wake lock held while the
 * view exists, and a state bundle saved on pause and handed back on resume.
 */
public class BaseFragment extends Fragment {

    private static final String KEY_PAUSED_STATE = "base_fragment_paused_state";

    private PowerManager.WakeLock mWakeLock;
    /**
     * Filled by onSaveStateWhenPaused; null until the first pause.
     */
    private Bundle mPausedState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle already held in memory wins over the saved copy; a new instance starts with
        // mPausedState null, so it takes the saved one.
        if (savedInstanceState != null && mPausedState == null) {
            mPausedState = savedInstanceState.getBundle(KEY_PAUSED_STATE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onRestoreSaveStateWhenResume(mPausedState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A new bundle is built on every pause, so keys written on an earlier pause but not on
        // this one are dropped.
        Bundle state = new Bundle();
        onSaveStateWhenPaused(state);
        mPausedState = state;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Subclasses may call this with the pause bundle itself, which must not contain itself.
        if (mPausedState != null && mPausedState != outState) {
            outState.putBundle(KEY_PAUSED_STATE, mPausedState);
        }
    }

    @Override
    public void onDestroyView() {
        // The lock is released before super.onDestroyView, so it never outlives the view, even
        // after a keepAwake call without a timeout.
        releaseAwake();
        super.onDestroyView();
    }

    /**
     * Called from onPause; write what onRestoreSaveStateWhenResume should get back.
     */
    public void onSaveStateWhenPaused(Bundle outState) {
    }

    /**
     * Called from onResume with the bundle of the last pause, or null before the first pause.
     */
    public void onRestoreSaveStateWhenResume(@Nullable Bundle savedState) {
    }

    /**
     * Finishes the host activity, if the fragment is attached.
     */
    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Registers this fragment on the default EventBus, once.
     */
    public void registerEventBus() {
        // EventBus rejects registering the same subscriber twice, so the check turns a second call
        // into a no-op.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        // A fragment that was never registered is not passed to EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Keeps the CPU awake until the view is destroyed, or for timeoutMs when it is not null.
     */
    public void keepAwake(Long timeoutMs, String tag) {
        Context context = getContext();
        // A detached fragment gets no lock at all.
        if (context == null) {
            return;
        }
        try {
            // The lock is created once and reused, so later calls only acquire it again, and the
            // tag of the first call stays.
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                if (pm == null) {
                    return;
                }
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
                // One release undoes any number of acquires.
                mWakeLock.setReferenceCounted(false);
            }
            // With a timeout the system drops the lock after timeoutMs, so 60000 ends it a minute
            // later; without one it is held until releaseAwake.
            if (timeoutMs != null) {
                mWakeLock.acquire(timeoutMs);
            } else {
                mWakeLock.acquire();
            }
        } catch (SecurityException e) {
            // Without the wake lock permission, acquire fails; the failure is logged and the
            // fragment goes on without the lock.
            LogUtil.e(e);
        }
    }

    private void releaseAwake() {
        // Only a held lock is released; a lock whose timeout has already passed is left alone.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
