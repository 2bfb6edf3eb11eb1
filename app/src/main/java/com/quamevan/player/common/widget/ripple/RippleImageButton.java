/*
 * Adds a ripple to an image button through a RippleUtil subclass created in init. The view
 * supplies a radius of half its shorter side, an expand radius equal to its longer side and a
 * redraw callback, passes each touch event it receives to the ripple, and has it draw beneath the
 * image.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import androidx.appcompat.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RippleImageButton extends AppCompatImageButton {

    private RippleUtil rippleUtil;

    public RippleImageButton(Context context) {
        super(context);
        init();
    }

    public RippleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private View.OnClickListener onClickListener;




    private void init() {
        rippleUtil = new RippleUtil() {
            @Override
            public float getRadius() {
                // Reads the current size on each call; a 64x64 button gives 32 here and 64 for the
                // expand radius.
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
        // The ripple is drawn before super so the image paints over it.
        rippleUtil.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ripple sees the event first; super's result is returned unchanged so clicks still
        // fire.
        rippleUtil.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

}
