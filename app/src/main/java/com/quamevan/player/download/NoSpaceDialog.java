/*
 * Storage-shortage dialog: its message joins a "not enough room" text, the formatted size from the
 * error event and two follow-up strings. Clean and ignore listeners and a "no prompt" check box
 * are then attached.
 */
package com.quamevan.player.download;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import lib.player.core.common.ResourceHelper;
import lib.player.core.downloads.ConfirmCleanListener;
import lib.player.core.downloads.IgnoreCleanListener;
import lib.player.core.downloads.CheckBoxListener;
import lib.player.core.data.history.SpaceInfo;

import com.quamevan.player.common.widget.CustomDialogFragment;

public class NoSpaceDialog extends CustomDialogFragment {

    public void showCleanDialog(final Context ctx, SpaceInfo.ErrorEvent event, FragmentManager manager){

        showCleanDialog(ctx,
                ResourceHelper.getString(R.string.not_enough_room)
                        + ResourceHelper.formatSize(event.size)
                        + ctx.getString(R.string.not_enough_room_plase)
                        + ctx.getString(R.string.not_enough_room_install), manager);
        // Listeners and the check box are set after the base call has received the composed
        // message.
        this.setConfirmBtnOnBtnClickListener(new ConfirmCleanListener(this, ctx));
        this.setIgnoreBtnOnBtnClickListener(new IgnoreCleanListener(this, ctx));

        this.showCheckBox(true, ResourceHelper.getString(com.quamevan.player.common.R.string.no_prompt));
        this.setOnCheckBtnClickListener(new CheckBoxListener(this));
    }
}
