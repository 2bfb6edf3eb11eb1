/*
 * Inflates the page, then wires the back button to the host's ClickOnBack and each menu row to
 * start the activity class UtilBase returns for it. The host's extra view goes into a frame below
 * the menu. setView must be called before the view is created to take effect, because it is read
 * only in onCreateView. mClickOnBack is read at click time, so it can be set at any point.
 */
package com.quamevan.player.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.base.R;
import com.quamevan.player.common.UtilBase;

/**
 * The "My" page: a menu whose rows open the screens the app registered in UtilBase (play history,
 * favourites, download manager, settings, about, disclaimer), plus an extra view from the host.
 */
public class MyInfoSoSoFragment extends BaseFragment {
    /**
     * The page root; it is set only in onCreateView, and setMenuRow finds its rows through it, so
     * setMenuRow must run after the inflate.
     */
    private View mView = null;
    private View mExtraView = null;
    private ClickOnBack mClickOnBack;

    /**
     * Lets the host decide what going back from this page does.
     */
    public interface ClickOnBack {
        void doBack();
    }

    public void setClickOnBack(ClickOnBack clickOnBack) {
        mClickOnBack = clickOnBack;
    }

    /**
     * A view of the host's, shown below the menu.
     */
    public void setView(View view) {
        mExtraView = view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_info_soso, container, false);

        mView.findViewById(R.id.imgbt_back_my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no ClickOnBack set, the back button does nothing.
                if (mClickOnBack != null) {
                    mClickOnBack.doBack();
                }
            }
        });

        setMenuRow(R.id.layout_my_play_history, UtilBase.getPlayHistoryActivityClass());
        setMenuRow(R.id.layout_my_favorite, UtilBase.getMyFavoriteActivityClass());
        setMenuRow(R.id.layout_my_download, UtilBase.getDownloadHistoryActivityClass());
        setMenuRow(R.id.layout_my_settings, UtilBase.getSettingsActivityClass());
        setMenuRow(R.id.layout_my_about, UtilBase.getAboutActivityClass());
        setMenuRow(R.id.layout_my_disclaimer, UtilBase.getDisclaimerActivityClass());

        FrameLayout layoutAddView = (FrameLayout) mView.findViewById(R.id.layout_add_view);
        // The extra view is added again each time the page view is recreated, for example when the
        // fragment returns from the back stack.
        if (mExtraView != null) {
            // A view keeps one parent: drop it from the previous page view first.
            if (mExtraView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mExtraView.getParent()).removeView(mExtraView);
            }
            layoutAddView.addView(mExtraView);
        }
        return mView;
    }

    /**
     * cls is captured when the row is wired; getContext() is read at click time.
     */
    private void setMenuRow(int rowId, final Class<?> cls) {
        mView.findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilBase.startActivity(getContext(), cls);
            }
        });
    }
}
