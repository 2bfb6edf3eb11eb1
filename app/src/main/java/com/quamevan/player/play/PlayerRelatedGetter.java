/*
 * Gives one object's access to the current play event, the player operator, the content view and
 * the play duration extension.
 */
package com.quamevan.player.play;

import android.view.View;

import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.controller.PlayerOperator;

public interface PlayerRelatedGetter {
    public PlayVideoEvent getPlayVideoEvent();
    public PlayerOperator getPlayerOperator();
    public View getContentView();
    public VideoBaseInfoReportUtil.PlayDurationExt getPlayDurationExt();
}
