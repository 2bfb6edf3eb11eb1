/*
 * Empty fragment that adds nothing to BaseFragment.
 */
package com.quamevan.player.play;

import com.quamevan.player.BaseFragment;

public class VideoPlayerFragment extends BaseFragment {

}
