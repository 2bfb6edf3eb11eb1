/*
 * Adds a ripple to a standard check box through a RippleUtil subclass created in init. The view
 * supplies a radius of half its shorter side, an expand radius equal to its longer side and a
 * redraw callback, passes each touch event it receives to the ripple, and has it draw beneath the
 * check box's own content.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RippleCheckBox extends AppCompatCheckBox {

    private RippleUtil rippleUtil;

    public RippleCheckBox(Context context) {
        super(context);
        init();
    }

    public RippleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        rippleUtil = new RippleUtil() {
            @Override
            public float getRadius() {
                // Reads the current size on each call; a 48x96 check box gives 24.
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
        // The ripple is drawn before super so the box and label paint over it.
        rippleUtil.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ripple sees the event first; returning super's result keeps the checked toggling.
        rippleUtil.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

}
