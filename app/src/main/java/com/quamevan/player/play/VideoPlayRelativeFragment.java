/*
 * Lists films related to one film id in a RecyclerView and starts playback of a tapped film. The
 * id arrives as a string fragment argument under KEY. onViewCreated passes it to
 * initRelatedVideos, which wires a FilterListManager to a LoadListener that reads up to 20 related
 * entries from the film database a single time. Tapping an entry opens the play activity and hands
 * it the film id through a sticky PlayVideoEvent. onDestroyView cancels and resets the manager.
 */
package com.quamevan.player.play;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.filter.FilterListManager;
import com.quamevan.player.filter.FilteredFilmListAdapter;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.R;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.FilmDBUtil.FilmInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayRelativeFragment extends BaseFragment {
    public static final String KEY = ("film_id");
    RecyclerView recyclerView;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_play_relative, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        Bundle bData = getArguments();
        // With no arguments or no film id, no manager is created and the list stays empty. That is
        // why onDestroyView checks filterListManager for null.
        if (bData != null && bData.getString(KEY) != null) {
            initRelatedVideos(bData.getString(KEY));
        }
    }


    private void initRelatedVideos(String mainID) {
        LogUtil.d("Initialized related videos");

        recyclerView.setNestedScrollingEnabled(false);
        filterListManager = new FilterListManager(recyclerView, new LoadListener(mainID));
        filterListManager.initView(getContext(), false, 20, true);
        filterListManager.setOnItemClickListener(new FilteredFilmListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is checked against the adapter's item count before getItem. Only
                // FilmInfo items start playback.
                if (position < filterListManager.getAdapter().getItemCount()) {
                    Object item = filterListManager.getAdapter().getItem(position);
                    if (item instanceof FilmInfo) {
                        getContext().startActivity(new Intent(getContext(), UtilBase.getPlayActivityClass()));
                        Long filmId = ((FilmInfo) item).getRealFilmId();
                        // The event is sticky, so the play activity still receives it on
                        // registering, even though the activity is started before the post.
                        EventBus.getDefault().postSticky(new PlayVideoEvent(false, null, filmId, null, null, null, true));
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }
    private FilterListManager filterListManager;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (filterListManager != null) {
            filterListManager.cancel();
            filterListManager.reset();
        }
    }

    /**
     * Serves a single page. The first loadData call reads related films for film_id at offset 0
     * with size 20, whatever page and loadSize are passed. Every later call returns null, tracked
     * by the per-instance loaded flag.
     */
    class LoadListener implements FilterListManager.OnLoadListener {
        LoadListener(String mainID) {
            film_id = mainID;
        }
        private String film_id;
        private boolean loaded = false;

        @Override
        public List<FilmInfo> loadData(int page, int loadSize) {
            List<FilmInfo> list = null;
            LogUtil.d("Read related films from DB");
            if (!loaded) {
                loaded = true;
                list = FilmDBUtil.loadFilteredVideoInfo(getContext(), film_id, 0, 20);
            }
            return list;
        }

        @Override
        public void onLoaded(boolean reset, List<FilmInfo> list, FilterListManager.UIUpdateEvent.LOADED_STATE state, int newEventId) {
        }
    }
}
