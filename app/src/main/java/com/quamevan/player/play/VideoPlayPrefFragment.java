/*
 * Shows a film's score, issue time, title with play count, and detail text in one panel. Callers
 * use showPref, which posts the FilmMain as a sticky PrefEvent and then adds or replaces a new
 * fragment in the given container. When that fragment registers with EventBus in onViewCreated,
 * the sticky subscriber onEventReceive receives the event on the main thread and fills the views
 * through initViewInfo. Because the event is sticky, the most recently posted film still arrives
 * even though it was posted before the fragment existed.
 */
package com.quamevan.player.play;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.widget.ExpandableTextView;
import com.quamevan.player.play.R;
import com.altevia.player.db.film.bean.FilmMain;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayPrefFragment extends BaseFragment {
    private TextView timeText;
    private ExpandableTextView expandableTextView;
    private TextView scoreText;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_play_pref, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unregisterEventBus();
        timeText = (TextView) view.findViewById(R.id.video_pref_time);
        expandableTextView = (ExpandableTextView) view.findViewById(R.id.video_pref_expandable_text);
        scoreText = (TextView) view.findViewById(R.id.video_pref_score);

        // Registration comes after the views are looked up. A pending sticky PrefEvent is
        // delivered during registration, and initViewInfo writes straight into these fields.
        registerEventBus();
    }


    /**
     * Returns early for a null film. Each block below builds a two-colour span: a light grey label
     * followed by the value in its own colour.
     */
    private void initViewInfo(FilmMain filmMain) {
        if (filmMain == null) {
            return;
        }
        LogUtil.d("Initialize video`s related info");
        {
            Double score = filmMain.getScore();
            // A null score is coloured as 0.0. A null or zero score shows a fixed placeholder text
            // instead of the number.
            int color = getColor(score == null ? 0.0D : score);
            SpannableStringBuilder scoreStr = TextUtil.getMultiColorText(
                    new String[]{TextUtil.getString(R.string.score) + ": ", (score == null || score == 0.0) ? "暂无" : (score + "")},
                    new int[]{ContextCompat.getColor(getContext(), R.color.light_grey), color}
            );
            scoreText.setText(scoreStr);
        }
        {
            SpannableStringBuilder time = TextUtil.getMultiColorText(
                    new String[]{TextUtil.getString(R.string.time) + ": ", filmMain.getIssue_time()+""},
                    new int[]{ContextCompat.getColor(getContext(), R.color.light_grey),
                            ContextCompat.getColor(getContext(), R.color.colorAccent)}
            );
            timeText.setText(time);
        }
        {
            // The play-count suffix is left out when the count is null or zero. Otherwise the
            // title becomes the name followed by "(", the play-count label, the count formatted by
            // TextUtil.getChineseNumber, and ")".
            Long playCount = (filmMain.getPlaycount() == null ? 0L : filmMain.getPlaycount());
            String playCountText = playCount == 0 ? "" : ("(" + TextUtil.getString(R.string.video_play_count) + TextUtil.getChineseNumber(filmMain.getPlaycount())) + ")";
            expandableTextView.setTitle(filmMain.getName() + playCountText);
            expandableTextView.invalidate();
        }

        String detail = filmMain.getDetail();
        if (detail != null) {
            expandableTextView.setText(detail);
        } else {
            // Without detail text the whole expandable view is hidden, so the title set above is
            // not shown either.
            expandableTextView.setVisibility(View.GONE);
        }
    }

    /**
     * A 100-entry gradient shared by all instances, built on the first getColor call and reused
     * after that.
     */
    private static List<Integer> colors;

    /**
     * Maps a score to a colour on the green (#01d009), yellow (#f7e11e), red (#e12016) gradient at
     * index (int)(score * 10). For example, 8.6 gives index 86 and 0.0 gives the first, green,
     * entry.
     */
    int getColor(double score) {
        int[] args = {
                Color.parseColor("#01d009"),
                Color.parseColor("#f7e11e"),
                Color.parseColor("#e12016")};
        if (colors == null) {
            colors = ColorUtil.getLineGradientColors(args, 100);
        }
        return ColorUtil.getColor(colors, (int) (score * 10));
    }

    public static void showPref(FilmMain filmMain, ViewGroup prefView, FragmentManager fragmentManager) {
        EventBus.getDefault().postSticky(new PrefEvent(filmMain));
        // Replaces when the container already holds a view, so it keeps one pref fragment instead
        // of stacking a new one on top. Otherwise it adds.
        if (prefView.getChildCount() > 0) {
            fragmentManager.beginTransaction().replace(prefView.getId(), new VideoPlayPrefFragment()).commit();
        } else {
            fragmentManager.beginTransaction().add(prefView.getId(), new VideoPlayPrefFragment()).commit();
        }
    }

    public static class PrefEvent {
        public PrefEvent(FilmMain filmMain) {
            this.filmMain = filmMain;
        }

        public FilmMain filmMain;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceive(PrefEvent event) {
        initViewInfo(event.filmMain);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops later PrefEvents from calling initViewInfo once this view is
        // gone.
        unregisterEventBus();
    }
}
