/*
 * DialogFragment base that adds a dismiss callback, EventBus registration helpers and a show
 * variant that works after state is saved. onDismiss notifies the listener, then runs the
 * framework's own dismissal. registerEventBus always clears an earlier registration first.
 * showAllowingStateLoss sets DialogFragment's shown flags by reflection, then adds itself in a
 * transaction that may commit after state is saved. EventBus errors are logged and not rethrown.
 */
package com.quamevan.player.common.widget;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quamevan.player.common.LogUtil;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Holds at most one listener: setting another replaces it, and null turns the callback off.
     */
    public DismissListener disListener = null;

    public void setDisListener(DismissListener disListener) {
        this.disListener = disListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs before the superclass dismissal handling.
        if(disListener!=null) {
            disListener.onDismissed();
        }
        super.onDismiss(dialog);
    }

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Registers on the default EventBus. This was HermesEventBus (xiaofei.library:hermes-eventbus,
     * not served by any registry here), whose register/unregister delegate to
     * EventBus.getDefault(); only its cross-process post is lost.
     */
    public void registerEventBus() {
        // Unregistering first keeps repeated calls from leaving the fragment subscribed more than
        // once.
        unregisterEventBus();
        try {
            if(!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (Exception e) {
            // EventBus.register throws when the class has no @Subscribe methods; that is logged
            // here, and the fragment stays unregistered.
            LogUtil.e(e);
        }
    }

    public void unregisterEventBus() {
        try {
            // The isRegistered check makes calling this on an unregistered fragment do nothing.
            if(EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 通过反射设置mDismissed和mShownByMe，再用commitAllowingStateLoss添加dialog；
     * 取不到字段时退回show
     *
     * @param manager fragment manager
     * @param tag     fragment tag
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        try {
            Field dismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            Field shownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            if (dismissedField != null && shownByMeField != null) {
                // These are the two flags DialogFragment.show sets, so a later dismiss treats the
                // dialog as shown by this fragment.
                dismissedField.setAccessible(true);
                dismissedField.set(this, false);
                shownByMeField.setAccessible(true);
                shownByMeField.set(this, true);
            } else {
                show(manager, tag);
                return;
            }
        } catch (Exception e) {
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Unlike commit, this does not throw IllegalStateException after onSaveInstanceState, but
        // the add can be lost if that saved state is restored.
        ft.commitAllowingStateLoss();
    }
}
