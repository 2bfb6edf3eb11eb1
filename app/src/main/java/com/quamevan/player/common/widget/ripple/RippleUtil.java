/*
 * The ripple's state is the press point plus two uptime stamps, where -1 means no press or no
 * release. handleTouchEvent only records times and asks for a redraw. draw works out radius and
 * alpha from the clock on each frame and keeps requesting frames until the fade ends, then clears
 * both stamps.
 */
package com.quamevan.player.common.widget.ripple;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * The touch ripple shared by the Ripple* widgets. The host view supplies its sizes and redraw
 * through the three abstract methods, calls initialize() once, draw(canvas) before drawing its own
 * content, and handleTouchEvent(event) for every touch event.
 *
 * On press a translucent circle appears at the touch point with getRadius() and grows to
 * getExpandRadius() over {@link #EXPAND_MILLIS}; on release or cancel it fades out over
 * {@link #FADE_MILLIS}. setRadius overrides the starting radius.
 */
public abstract class RippleUtil {

    static final long EXPAND_MILLIS = 300;
    static final long FADE_MILLIS = 200;
    /** Black at about 12% alpha, the usual pressed overlay. */
    static final int RIPPLE_COLOR = 0x1F000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means unset, so draw falls back to getRadius(); any value from 0 up overrides it.
     */
    private float startRadius = -1f;
    private float centerX;
    private float centerY;
    private long pressedAt = -1;
    private long releasedAt = -1;

    public abstract float getRadius();

    public abstract float getExpandRadius();

    public abstract void invalidateUI();

    public void initialize() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(RIPPLE_COLOR);
    }

    public void setRadius(float radius) {
        this.startRadius = radius;
        invalidateUI();
    }

    public void handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                centerX = event.getX();
                centerY = event.getY();
                pressedAt = SystemClock.uptimeMillis();
                releasedAt = -1;
                invalidateUI();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release with no recorded press is ignored, so no fade starts from nothing.
                if (pressedAt >= 0) {
                    releasedAt = SystemClock.uptimeMillis();
                    invalidateUI();
                }
                break;
            default:
                break;
        }
    }

    public void draw(Canvas canvas) {
        if (pressedAt < 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        float from = startRadius >= 0 ? startRadius : getRadius();
        // to is never below from, so the circle never shrinks. E.g. from 10 and to 50, 150ms after
        // the press: grow is 0.5 and the radius is 30.
        float to = Math.max(from, getExpandRadius());
        float grow = Math.min(1f, (now - pressedAt) / (float) EXPAND_MILLIS);
        float radius = from + (to - from) * grow;
        // The top byte of 0x1F000000 is 31. E.g. 100ms after release, fade is 0.5 and alpha is
        // round(15.5) = 16.
        int baseAlpha = RIPPLE_COLOR >>> 24;
        int alpha = baseAlpha;
        if (releasedAt >= 0) {
            float fade = Math.min(1f, (now - releasedAt) / (float) FADE_MILLIS);
            alpha = Math.round(baseAlpha * (1f - fade));
            // Once fully faded, the state is reset and nothing is drawn, so the redraw loop stops
            // here.
            if (fade >= 1f) {
                pressedAt = -1;
                releasedAt = -1;
                return;
            }
        }
        paint.setAlpha(alpha);
        canvas.drawCircle(centerX, centerY, radius, paint);
        // Keep animating while growing or fading.
        if (grow < 1f || releasedAt >= 0) {
            invalidateUI();
        }
    }
}
