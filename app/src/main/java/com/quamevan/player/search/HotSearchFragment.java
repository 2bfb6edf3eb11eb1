/*
 * Builds a two-column grid and, every time the view is created, starts a background read of the
 * hot words from the film DB, then swaps the list contents in on the main thread. data is the one
 * list the adapter shows; it is never replaced and only changed on the main thread. The click
 * listener can be set before or after the view exists.
 */
package com.quamevan.player.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altevia.player.db.film.DBFilmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot searches of the search landing page: the top recommended film names of the film DB, two per
 * row. A tap goes to the listener set by the host (SearchHomeFragment).
 */
public class HotSearchFragment extends Fragment {
    /**
     * At most this many words are kept from the DB result.
     */
    private static final int HOT_WORDS_COUNT = 10;

    /**
     * The same instance is handed to the adapter, so the clear and addAll below are what the grid
     * shows.
     */
    private final List<String> data = new ArrayList<String>();
    private HotSearchWordsAdapter adapter;
    private HotSearchWordsAdapter.OnItemClickListener onItemClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_search_layout, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_hot_search);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        int space = (int) getResources().getDimension(R.dimen.margin_20);
        recyclerView.addItemDecoration(new RecyclerViewSpaceItemDecoration(0, 0, 0, space));
        adapter = new HotSearchWordsAdapter(getContext(), data);
        // Applies a listener set before the view was created; it may still be null here.
        adapter.setOnItemClickListener(onItemClickListener);
        recyclerView.setAdapter(adapter);
        // The application context is passed, so the worker thread holds no reference to the
        // activity.
        loadHotWords(getContext().getApplicationContext());
        return view;
    }

    /**
     * Reads the words on a worker thread and fills the list on the main thread.
     */
    private void loadHotWords(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> words = DBFilmManager.getHotWordsAll(context);
                final List<String> top = new ArrayList<String>();
                // Keeps the first 10 non-null words in DB order; later words are walked past but
                // not added.
                for (String word : words) {
                    if (word != null && top.size() < HOT_WORDS_COUNT) top.add(word);
                }
                // The list and the notify run on the main thread, so the adapter never sees data
                // change while it lays out.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        data.clear();
                        data.addAll(top);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    public void setOnItemClickListener(HotSearchWordsAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        // The adapter exists only after onCreateView; before that, the listener is stored and
        // applied there.
        if (adapter != null) {
            adapter.setOnItemClickListener(onItemClickListener);
        }
    }
}
