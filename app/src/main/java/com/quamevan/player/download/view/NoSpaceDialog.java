/*
 * Builds a storage-full prompt around the formatted free-space figure and wires its three
 * controls. Confirm either jumps to tab 3 of a supplied pager or starts an activity, ignore opens
 * the download-history screen, and the checkbox stores a no-prompt-again preference. Both button
 * paths dismiss the dialog and clear the shared showing flag in States.
 */
package com.quamevan.player.download.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.text.format.Formatter;
import android.view.View;

import com.quamevan.player.common.States;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.download.DownloadDBManager;
import com.quamevan.player.download.R;

public class NoSpaceDialog extends CustomDialogFragment {

    public void showCleanDialog(Context context, DownloadDBManager.CacheFileSize fileSize,
                                FragmentManager fragmentManager, ViewPager pager, TabLayout tab_layout) {
        // The free size is turned into readable units for the context's locale and placed between
        // the lead-in string and the two trailing prompt strings.
        String title = TextUtil.getString(R.string.not_enough_room)
                + Formatter.formatFileSize(context, fileSize.mFreeSize)
                + context.getString(R.string.not_enough_room_plase)
                + context.getString(R.string.not_enough_room_install);

        // The inherited overload is called first, and the click handlers below are attached after
        // it.
        showCleanDialog(context, title, fragmentManager);
        setConfirmBtnOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab jump needs both the pager and the tab layout; if either is null, the
                // other branch runs.
                if (pager != null && tab_layout != null) {
                    pager.setCurrentItem(3);
                    tab_layout.getTabAt(3).select();
                } else {
                    // Without a pager, an activity is started only when isSoPackage holds;
                    // otherwise this click only dismisses.
                    if(UtilBase.isSoPackage()){
                        UtilBase.startActivity(context, UtilBase.getMyActivityClass());
                    }
                }
                dismiss();
                States.setIsCleanDilogShowing(false);
            }
        });
        setIgnoreBtnOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, UtilBase.getDownloadHistoryActivityClass());
                Bundle mBundle = new Bundle();
                // The receiving activity must read this exact key, spelling included.
                mBundle.putInt("defultFragmentIndex", 1);
                mIntent.putExtras(mBundle);
                context.startActivity(mIntent);
                dismiss();
                States.setIsCleanDilogShowing(false);
            }
        });

        showCheckBox(true, TextUtil.getString(com.quamevan.player.common.R.string.no_prompt));
        setOnCheckBtnClickListener(new OnCheckBtnClickListener() {
            @Override
            public void onClick(View v, boolean isChecked) {
                // The preference is written on every toggle, so unticking before closing stores
                // false.
                CacheSettingUtil.setIsNotPromptAnymore(getActivity(), isChecked);
            }
        });
    }
}
