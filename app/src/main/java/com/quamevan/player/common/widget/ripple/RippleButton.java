/*
 * Adds a ripple to a standard button through a RippleUtil subclass created in init. The view
 * supplies a radius of half its shorter side, an expand radius equal to its longer side and a
 * redraw callback, passes each touch event it receives to the ripple, and has it draw beneath the
 * button's own content.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import androidx.appcompat.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RippleButton extends AppCompatButton {

    private RippleUtil rippleUtil;

    public RippleButton(Context context) {
        super(context);
        init();
    }

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        rippleUtil = new RippleUtil() {
            @Override
            public float getRadius() {
                // Reads the current size on each call; integer halving turns 120x45 into 22.
                return getWidth() > getHeight() ? getHeight() / 2 : getWidth() / 2;
            }

            @Override
            public float getExpandRadius() {
                return getWidth() > getHeight() ? getWidth() : getHeight();
            }

            @Override
            public void invalidateUI() {
                invalidate();
            }
        };
        rippleUtil.initialize();
    }

    public void setRadius(float radius) {
        rippleUtil.setRadius(radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ripple is drawn before super so the label and background painting sit over it.
        rippleUtil.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ripple sees the event first; super's result is returned unchanged so clicks still
        // work.
        rippleUtil.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

}
