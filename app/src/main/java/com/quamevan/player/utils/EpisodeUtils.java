/*
 * Tracks and chooses a film's episodes, called stages. An instance keeps the stage list and the
 * current and previous selection, so that getNextStage can find what follows. The static methods
 * load stages grouped by source, merge them into one list per index, and pick the highest or the
 * starting stage. Stages whose index is null are never chosen or compared by index.
 */
package com.quamevan.player.utils;

import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Episode (stage) helpers of the play screen: which stage is selected, which comes next, and how
 * a stage is named on its button.
 */
public class EpisodeUtils {
    /**
     * Set by the caller and not copied; null makes getNextStage return null.
     */
    private List<FilmStage> filmStages;
    /**
     * A Long so that null can mean nothing selected yet.
     */
    private Long selectedIndex;
    private Long lastSelectedIndex;

    public void setFilmStages(List<FilmStage> filmStages) {
        this.filmStages = filmStages;
    }

    /** The stage selected before becomes the last selected one (the first selection is its own last). */
    public void setSelectedIndex(int index) {
        // Selecting 3 and then 5 leaves last at 3 and selected at 5; a first selection of 2 sets
        // both to 2.
        lastSelectedIndex = selectedIndex == null ? Long.valueOf(index) : selectedIndex;
        selectedIndex = (long) index;
    }

    public Long getSelectedIndex() {
        return selectedIndex;
    }

    public Long getLastSelectedIndex() {
        return lastSelectedIndex;
    }

    /** The stage with the smallest index above the selected one; null when none. */
    public FilmStage getNextStage() {
        if (filmStages == null || selectedIndex == null) return null;
        FilmStage next = null;
        for (FilmStage stage : filmStages) {
            Long idx = stage.getStage_index();
            // The smallest index above the selection wins in any list order: with 1, 7, 4, 2 and 2
            // selected, the result is 4; stages with a null index are skipped.
            if (idx != null && idx > selectedIndex
                    && (next == null || idx < next.getStage_index())) {
                next = stage;
            }
        }
        return next;
    }

    /** Channel 3 (shows by date) names a stage "MM-dd期" from its yyyyMMdd name; others by number. */
    public static String getStageDisplayName(Long channelId, String name, long index) {
        if (channelId != null && channelId == 3) {
            // For other channels, or a null channel, the name is ignored and index 12 shows as
            // "12".
            return TextUtil.convertDateFormat("yyyyMMdd", "MM-dd期", name, name);
        }
        return String.valueOf(index);
    }

    /** The film's stages grouped by source, from the film database. */
    public static Map<String, List<FilmStage>> getClassifyStage(String filmId) {
        return FilmDBUtil.getClassifyStage(UtilBase.getAppContext(), filmId);
    }

    /**
     * One stage per episode index across all sources, ordered by index; where several sources
     * have an episode, the source listed first keeps it.
     */
    public static List<FilmStage> filterStage(Map<String, List<FilmStage>> stageMap) {
        // A LinkedHashMap, so the first stage seen for each index is kept and later ones are
        // ignored.
        Map<Long, FilmStage> byIndex = new LinkedHashMap<>();
        if (stageMap != null) {
            // Sources are visited in the map's own iteration order, so that order decides which
            // source wins: with A holding 1 and 2 and B holding 2 and 3, the result is 1 and 2
            // from A and 3 from B.
            for (List<FilmStage> stages : stageMap.values()) {
                for (FilmStage stage : stages) {
                    if (stage.getStage_index() != null && !byIndex.containsKey(stage.getStage_index())) {
                        byIndex.put(stage.getStage_index(), stage);
                    }
                }
            }
        }
        List<FilmStage> result = new ArrayList<>(byIndex.values());
        // Sorting cannot hit a null index, because stages with a null index never enter the map; a
        // null map gives an empty list.
        result.sort((a, b) -> Long.compare(a.getStage_index(), b.getStage_index()));
        return result;
    }

    /** The stage with the highest index; null for no stages. */
    public static FilmStage getMaxStage(List<FilmStage> stages) {
        FilmStage max = null;
        if (stages != null) {
            for (FilmStage stage : stages) {
                if (stage.getStage_index() != null
                        && (max == null || stage.getStage_index() > max.getStage_index())) {
                    max = stage;
                }
            }
        }
        return max;
    }

    /**
     * The stage to start a film with: the lowest index among the stages of this film's own source,
     * else the lowest index of all.
     */
    public static FilmStage getFirstPlayStage(FilmMain film, List<FilmStage> stages) {
        FilmStage first = null;
        FilmStage firstOfFilm = null;
        // The list must not be null; for an empty list the result is null.
        for (FilmStage stage : stages) {
            if (first == null || lower(stage, first)) first = stage;
            FilmMain main = stage.getFilmMain();
            // A stage counts for the film only when both ids are present and equal; a null film
            // leaves firstOfFilm null, so the overall lowest stage is returned.
            if (film != null && main != null && film.getId() != null && film.getId().equals(main.getId())
                    && (firstOfFilm == null || lower(stage, firstOfFilm))) {
                firstOfFilm = stage;
            }
        }
        return firstOfFilm != null ? firstOfFilm : first;
    }

    private static boolean lower(FilmStage a, FilmStage b) {
        // A stage with a null index is never lower, and any indexed stage beats one without an
        // index; so a null-index stage is chosen only when it is the first stage seen and no
        // indexed stage follows.
        if (a.getStage_index() == null) return false;
        return b.getStage_index() == null || a.getStage_index() < b.getStage_index();
    }
}
