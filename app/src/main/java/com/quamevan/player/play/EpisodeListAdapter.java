/*
 * RecyclerView adapter that shows each FilmStage as one RadioButton in an episode list. Each stage
 * is wrapped in a StageButtonInfo, which is set as the button's tag so the shared checked-change
 * listener can tell which stage was toggled. On each bind the button is registered with
 * EpisodeManager, which also decides whether it shows as checked.
 */
package com.quamevan.player.play;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quamevan.player.utils.EpisodeUtils;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.ArrayList;
import java.util.List;

public class EpisodeListAdapter extends RecyclerView.Adapter<EpisodeListAdapter.ViewHolder> {

    private EpisodeManager episodeManager;
    private final List<StageButtonInfo> stageButtonInfoList = new ArrayList<>();
    private int itemLayout;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * Each wrapper starts unchecked, and a layout id of 0 or less falls back to item_episode_list.
     */
    EpisodeListAdapter(List<FilmStage> items, CompoundButton.OnCheckedChangeListener checkedChangeListener,
            EpisodeManager episodeManager, int itemLayout) {
        for (FilmStage stage : items) {
            stageButtonInfoList.add(new StageButtonInfo(stage, false));
        }
        this.checkedChangeListener = checkedChangeListener;
        this.episodeManager = episodeManager;
        if (itemLayout > 0) {
            this.itemLayout = itemLayout;
        }else {
            this.itemLayout = R.layout.item_episode_list;

        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        FilmStage filmStage = stageButtonInfoList.get(position).getFilmStage();
        long filmStageIndex = filmStage.getStage_index();
        String displayName = EpisodeUtils
                .getStageDisplayName(filmStage.getFilmMain().getChannel_id(),
                        filmStage.getName(), filmStageIndex);
        holder.mIdView.setText(displayName);
        // The listener is attached before setChecked below, so bind-time check changes also reach
        // it.
        holder.mIdView.setOnCheckedChangeListener(checkedChangeListener);
        // Tagging the wrapper, not the position, lets the listener get the stage even after the
        // holder is recycled.
        holder.mIdView.setTag(stageButtonInfoList.get(position));
        episodeManager.addRadioButton(filmStage, holder.mIdView);
        // The null check comes first because comparing a Long with a long unboxes it. A stage
        // counts as selected if its index matches the selected index or if isSelectedStage says
        // so.
        if ((episodeManager.getSelectedIndex() != null
                && episodeManager.getSelectedIndex() == filmStageIndex) ||
                episodeManager.isSelectedStage(filmStageIndex)) {
            holder.mIdView.setChecked(true);
        } else {
            holder.mIdView.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return stageButtonInfoList.size();
    }

    /**
     * Returns the stage at this adapter position; it throws for an index outside the list.
     */
    public FilmStage getItem(int index){
        return stageButtonInfoList.get(index).filmStage;
    }
    static class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton mIdView;

        ViewHolder(View view) {
            super(view);
            mIdView = (RadioButton) view.findViewById(R.id.episode_item);
        }
    }

    /**
     * Empties the list without notifying the RecyclerView, so the caller has to refresh the view.
     */
    public void clear() {
        if (stageButtonInfoList != null) {
            stageButtonInfoList.clear();
        }
    }

    /**
     * Pairs a stage with a checked flag; the adapter sets the flag to false on creation and never
     * changes it.
     */
    public static class StageButtonInfo{
        private FilmStage filmStage;
        private boolean isChecked;

        public StageButtonInfo(FilmStage filmStage, boolean isChecked) {
            this.filmStage = filmStage;
            this.isChecked = isChecked;
        }

        public FilmStage getFilmStage() {
            return filmStage;
        }

        public void setFilmStage(FilmStage filmStage) {
            this.filmStage = filmStage;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }
}
