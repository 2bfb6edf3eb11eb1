/*
 * Starts the owner's play url as another app's content uri, without caching; no url, no playback.
 */
package com.welnolio.browser.player

import androidx.lifecycle.LifecycleOwner

/**
 * Plays PLAY_URI as a content uri of another app.
 */
class LocalContentPlayerPresenter : PlayerBasePresenter() {
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        getPlayUrl(owner)?.let { play(owner, player, it, false) }
    }
}
