/*
 * Shows the list of downloading tasks with actions to select all rows, delete the selected ones,
 * and start or pause every listed task. The base class sets up the list, adapter and data provider
 * through steupDownloadingListView. The actions leave this fragment as DownloadTaskEvent posts on
 * the default EventBus: 1022 from the start branch, 1021 from the pause branch and 1018 when
 * selection mode is entered. mStartAll records what the toggle does next, setStartAllBtn keeps its
 * icon and text in step, and setStartAllState lets outside code sync it from a flag.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment showing the downloading task list.
 * Use the {@link DownloadingHistoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DownloadingHistoryFragment extends DownloadFragmentBase {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Stays false until setStartAllState first runs, so that first call always updates the button.
     */
    private boolean mInitStartBtn = false;
    /**
     * True when the next tap on the toggle starts all tasks and false when it pauses them; it
     * starts true to match the play-all text set in onCreateView.
     */
    private boolean mStartAll = true;


    private View mView = null;

    TextView mTxtStartAll;
    TextView mTxtdelete;
    TextView mTxtselectall;

    public DownloadingHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DownloadingHistoryFragment.
     */
    public static DownloadingHistoryFragment newInstance(String param1, String param2) {
        DownloadingHistoryFragment fragment = new DownloadingHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static DownloadingHistoryFragment newInstance(Handler hHandler) {
        DownloadingHistoryFragment fragment = new DownloadingHistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.mMsgRecevier = hHandler;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor; the Handler
        // factory gives an empty bundle, so both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_downloading_history, container, false);

        // These layout fields belong to the base class; showStartAll checks mLayoutStartAll for
        // null to cover calls made before this view exists.
        mLayoutAction = (RelativeLayout)mView.findViewById(R.id.layout_action);

        mTxtselectall = (TextView)mView.findViewById(R.id.txt_selectedall);
        mLayoutStartAll = (RelativeLayout)mView.findViewById(R.id.layout_all);

        steupDownloadingListView(mView, R.id.lst_downloading, true, mTxtselectall);


        mTxtselectall.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // If every row is selected, the tap clears the selection; otherwise it selects
                // all. With 3 of 3 selected, bSelAll is true, SelectAll(false) runs and the label
                // goes back to the select-all text. An empty list counts as all selected.
                boolean bSelAll = (mDownloadedHistoryAdapter.getSelectedCount() == mDownloadedHistoryAdapter.getCount())? true:false;
                SelectAll(!bSelAll);
                mTxtselectall.setText((!bSelAll)?R.string.downloadhistory_notselectedall:R.string.downloadhistory_selectedall);
            }
        });

        mTxtdelete = (TextView)mView.findViewById(R.id.txt_delete);
        mTxtdelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DeleteAllSelected();
            }
        });

        mTxtStartAll = (TextView)mView.findViewById(R.id.txt_start_all);
        mTxtStartAll.setText(R.string.downloadhistory_play_all);
        mTxtStartAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list only shows a notice and returns before the toggle flips.
                if(mDownloadedHistoryProvider.getCount() <= 0)
                {
                    SnackbarUtil.LongSnackBar(mView, TextUtil.getString(R.string.download_no_task), 1).show();
                    return;
                }

                if(mStartAll)
                {
                    // Starting all is gated by DownloadSettings, but pausing is always posted.
                    boolean bAllStart = DownloadSettings.isAllowStartTask(getContext());
                    if(bAllStart)
                    {
                        DownloadTaskEvent evt = new DownloadTaskEvent(1022, mDownloadedHistoryProvider.getDatas());
                        EventBus.getDefault().post(evt);
                    }else{
                        SnackbarUtil.LongSnackBar(mView, TextUtil.getString(R.string.download_start_all), 1).show();
                    }
                }else{
                    DownloadTaskEvent evt = new DownloadTaskEvent(1021, mDownloadedHistoryProvider.getDatas());
                    EventBus.getDefault().post(evt);
                }
                // Reached on every tap with a non-empty list, whichever branch ran; passing the
                // current mStartAll makes setStartAllBtn invert it.
                setStartAllBtn(mStartAll);
            }
        });

        return mView;
    }

    private void setStartAllBtn(boolean bStart)
    {
        // bStart is the state before the flip: true stores false, so the next tap pauses and the
        // pause icon and text are shown.
        mStartAll = !bStart;
        int id  = !mStartAll? R.drawable.ic_pause_all_24dp: R.drawable.ic_play_all_24dp;
        int nStrId = !mStartAll? R.string.downloadhistory_pause_all: R.string.downloadhistory_play_all;
        Drawable drawdelete = getResources().getDrawable(id);
        int w = drawdelete.getIntrinsicWidth();
        int h = drawdelete.getIntrinsicHeight();
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first.
        drawdelete.setBounds(  0, 0, w, h);
        mTxtStartAll.setCompoundDrawables(drawdelete, null, null, null);
        mTxtStartAll.setText(nStrId);
        mTxtStartAll.invalidate();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setStartAllState(boolean bIsMaxTask)
    {
        // After the first call, the button changes only when it disagrees with the flag:
        // bIsMaxTask true with mStartAll true, or false with false, triggers the flip.
        if(!mInitStartBtn || (mStartAll == bIsMaxTask))
        {
            //置反，当bIsMaxTask=true时，显示暂停，否则显示全部开始
            setStartAllBtn(bIsMaxTask);
            mInitStartBtn = true;
        }

    }

    public void updateWaittingList(ArrayList<Long> arTask)
    {
        mDownloadedHistoryAdapter.updateWaittingState(arTask);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public boolean onListViewItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only the first long press enters selection mode and posts event 1018; while selection is
        // shown, further long presses change nothing.
        if(!mDownloadedHistoryAdapter.isShowSelected())
        {
            setShowSelected(true);
            DownloadTaskEvent evt = new DownloadTaskEvent(1018, true);
            EventBus.getDefault().post(evt);
        }
        return false;
    }

    public void showStartAll(boolean bShow)
    {
        if(mLayoutStartAll != null)
        {
            // GONE also removes the bar from the layout instead of only hiding it.
            int nShow = bShow? View.VISIBLE : View.GONE;
            mLayoutStartAll.setVisibility(nShow);
        }
    }
    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
