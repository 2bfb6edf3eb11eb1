/*
 * Play-request event that adds an integer id and a reset flag to the film, stage and URL data kept
 * in PlayVideoEventBase. Ids come from one static counter that all instances share.
 */
package com.quamevan.player.paly;

import androidx.annotation.Nullable;

import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.concurrent.atomic.AtomicInteger;

public class PlayVideoEvent extends PlayVideoEventBase {
    private int id;
    /**
     * Atomic, so events made on different threads still get distinct ids; the first value handed
     * out is 1.
     */
    private static AtomicInteger IdGenerator = new AtomicInteger(0);
    private boolean reset;

    public PlayVideoEvent() {
        super();
        // Only this constructor draws an id from the counter; the others leave id at 0 until setId
        // is called.
        id = nextId();
    }

    public PlayVideoEvent(boolean isLive, long filmID, @Nullable FilmMain filmMain) {
        super(isLive, filmID, filmMain);
    }

    public PlayVideoEvent(boolean isLive, long filmStageId, FilmStage filmStage) {
        super(isLive, filmStageId, filmStage);

    }

    public PlayVideoEvent(boolean isLive, String url, Long filmID, FilmMain filmMain,
            Long filmStageId, FilmStage filmStage) {
        super(isLive, url, filmID, filmMain, filmStageId, filmStage);
    }

    public PlayVideoEvent(boolean isLive, String url, Long filmID, FilmMain filmMain,
            Long filmStageId, FilmStage filmStage, boolean isReset) {
        super(isLive, url, filmID, filmMain, filmStageId, filmStage);
        setReset(isReset);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Each call advances the shared counter, so calling it from outside also uses up ids.
     */
    public static int nextId() {
        return IdGenerator.incrementAndGet();
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }
}
