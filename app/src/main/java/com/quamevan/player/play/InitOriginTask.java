/*
 * Loads the other sources of a film, or of one of its stages, from the film database on a
 * background thread, then fills the source spinner on the main thread. The lookup uses the event
 * passed to the constructor, not the execute arguments, and the source the user picks is handed to
 * the OnOriginSelectedListener.
 */
package com.quamevan.player.play;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.widget.Spinner;
import com.quamevan.player.paly.PlayVideoEvent;
import com.altevia.player.db.film.FilmDBUtil;

import java.util.List;

public class InitOriginTask extends AsyncTask<PlayVideoEvent, Integer, List<FilmDBUtil.SourceInfo>> {
    private PlayVideoEvent playVideoEvent;
    private Spinner origin;
    /**
     * Query result, kept so onPostExecute can pass it to the spinner; it is the same list
     * doInBackground returns.
     */
    private List<FilmDBUtil.SourceInfo> sourceInfoList;
    private OnOriginSelectedListener onOriginSelectedListener;
    public InitOriginTask(PlayVideoEvent playVideoEvent, Spinner origin, OnOriginSelectedListener onOriginSelectedListener){
        this.playVideoEvent = playVideoEvent;
        this.origin = origin;
        this.onOriginSelectedListener = onOriginSelectedListener;
    }
    @Override
    protected List<FilmDBUtil.SourceInfo> doInBackground(PlayVideoEvent... filmInfos) {
        // An event without a stage asks for the film's other sources by film id; with a stage, for
        // the other sources of that stage index.
        if (playVideoEvent.getFilmStage() == null) {
            LogUtil.d("Initialize stage video`s diff origin");
            sourceInfoList = FilmDBUtil.getDiffOriginFilm(UtilBase.getAppContext(), playVideoEvent.getFilmMain().getFilm_id());
        }else {
            LogUtil.d("Initialize film video`s diff origin");
            sourceInfoList = FilmDBUtil.getDiffOriginFilmStages(UtilBase.getAppContext(), playVideoEvent.getFilmMain().getFilm_id(),playVideoEvent.getFilmStage().getStage_index().intValue());
        }
        LogUtil.d("Initialize film video`s diff origin done");
        return sourceInfoList;
    }

    @Override
    protected void onPostExecute(List<FilmDBUtil.SourceInfo> sourceInfos) {
        super.onPostExecute(sourceInfos);
        // Passes the film's current source text together with the loaded list.
        origin.init(playVideoEvent.getFilmMain().getSource(), sourceInfoList,new Spinner.OnSpinnerItemListener() {
            @Override
            public void onChecked(final View v, int pos) {
                LogUtil.d("Switch to diff origin");
                // The picked item is cast to SourceInfo, so the spinner's items must be entries
                // from this list; the spinner is toggled before the listener runs.
                Object object = origin.getItem(pos);
                origin.toggle();
                onOriginSelectedListener.onSelected((FilmDBUtil.SourceInfo) object);
            }

            @Override
            public String getItemText(Object item) {
                // Items that aren't SourceInfo show as empty text.
                if (item instanceof FilmDBUtil.SourceInfo) {
                    FilmDBUtil.SourceInfo filmInfo = (FilmDBUtil.SourceInfo) item;
                    return filmInfo.getFilmMain().getSource();
                }
                return "";
            }

            @Override
            public Drawable getDrawable(Spinner.Location location, String item, int itemHeight) {
                // The icon comes from VideoUtil for the item's text.
                return VideoUtil.getOriginDrawable(item);
            }
        });
    }

    /**
     * Receives the source the user picked in the spinner.
     */
    public interface OnOriginSelectedListener{
        public void onSelected(FilmDBUtil.SourceInfo originInfo);
    }
}
