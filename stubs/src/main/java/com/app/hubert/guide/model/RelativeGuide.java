package com.app.hubert.guide.model;

/**
 * Stand-in for NewbieGuide's relative guide: a hint layout shown above (Gravity.TOP) or below the
 * highlighted view, padding pixels away.
 */
public class RelativeGuide {
    public final int layoutId;
    public final int gravity;
    public final int padding;

    public RelativeGuide(int layoutId, int gravity, int padding) {
        this.layoutId = layoutId;
        this.gravity = gravity;
        this.padding = padding;
    }
}
