/*
 * Serializable holder for one playback request: source, title, path, cookie, referer, start
 * position and an autoplay flag.
 */
package com.quamevan.player.paly;

import java.io.Serializable;

public class ControlInputData implements Serializable {
    public int position = 0;
    public String url;
    public String title;
    public String path;
    public String cookie;
    public String referer;
    public boolean autoPlay = true;
}
