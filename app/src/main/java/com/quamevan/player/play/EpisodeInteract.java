/*
 * Contract for adding stages and asking which stage index is selected.
 */
package com.quamevan.player.play;

import com.altevia.player.db.film.bean.FilmStage;

public interface EpisodeInteract {
    void addStageInfo(FilmStage stageInfo, boolean force);

    boolean isSelectedStage(long index);

    Long getSelectedIndex();
}
