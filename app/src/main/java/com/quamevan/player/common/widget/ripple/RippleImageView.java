/*
 * Adds a ripple to an image view through a RippleUtil subclass created in init. Construction
 * requires the view to be clickable. The code-only constructor sets it, while the attribute
 * constructors rely on the XML. The view supplies a radius of half its shorter side, an expand
 * radius equal to its longer side and a redraw callback, passes each touch event it receives to
 * the ripple, and draws the ripple before the image.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RippleImageView extends AppCompatImageView {

    private RippleUtil rippleUtil;

    public RippleImageView(Context context) {
        super(context);
        // Built in code there are no attributes to make it clickable.
        setClickable(true);
        init();
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private View.OnClickListener onClickListener;

    private void init() {
        // Clickable must already be set when the constructor runs, for example through a clickable
        // XML attribute or by the code-only constructor; otherwise construction throws.
        if (!isClickable()) {
            throw new IllegalStateException("You should enable clickable");
        }
        rippleUtil = new RippleUtil() {
            @Override
            public float getRadius() {
                // Reads the current size on each call; an 80x50 view gives 25 here and 80 for the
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
        // The ripple sees the event first; super's result is returned unchanged so click handling
        // is preserved.
        rippleUtil.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

}
