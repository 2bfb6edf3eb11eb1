/*
 * Starts the owner's play url with caching on as soon as created; no url means no playback.
 */
package com.welnolio.browser.player

import androidx.lifecycle.LifecycleOwner

/**
 * Plays PLAY_URI as an online stream, cached while it plays.
 */
class CachingOnlinePlayerPresenter : PlayerBasePresenter() {
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        getPlayUrl(owner)?.let { play(owner, player, it, true) }
    }
}
