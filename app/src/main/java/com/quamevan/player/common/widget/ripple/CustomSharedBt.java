/*
 * Draws an image button with an optional red dot touching its top and right edges, plus a ripple
 * handled by a RippleUtil built in initValues. Each onDraw paints the button, runs init to cache
 * the dot geometry on the first draw only, paints the dot, then lets the ripple draw over
 * everything. Touch events are handed to the ripple before normal button handling, and the ripple
 * reads the view's current size through callbacks and redraws through invalidate.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomSharedBt extends AppCompatImageButton {

    private Paint paint;
    private boolean isShowBadger; // whether should show the badger
    private int width;
    private int height;
    private boolean initialized;
    /**
     * Divisor for the dot radius; zero makes the first draw throw ArithmeticException.
     */
    private int zoom_multiple = 8; //缩放的倍数
    private int badgerWidth;
    private int badgerX;
    private int badgerY;
    private RippleUtil rippleUtil;

    public CustomSharedBt(Context context) {
        super(context);
        initValues();
    }

    public CustomSharedBt(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValues();
    }

    public CustomSharedBt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initValues();
    }

    public void setBadgerVisibility(boolean isShowBadger) {
        this.isShowBadger = isShowBadger;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        init();
        drawBadger(canvas);
        // Drawn after the dot, so the ripple appears over both the image and the badge.
        rippleUtil.draw(canvas);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ripple sees the event first; returning super's result keeps normal click handling.
        rippleUtil.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private void init() {
        if (!initialized) {
            paint.setAntiAlias(true);
            width = getWidth();
            height = getHeight();
            // A 100x40 button gives radius 40/8 = 5 and centre (95, 5); results are cached after
            // the first draw.
            badgerWidth = width > height ? height / zoom_multiple : width / zoom_multiple; //默认8的倍数
            initialized = true;
            badgerX = width - badgerWidth;
            badgerY = badgerWidth;
        }
    }

    public void drawBadger(Canvas canvas) {
        if (isShowBadger) {
            paint.setColor(Color.RED);
            canvas.drawCircle(badgerX, badgerY, badgerWidth, paint);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(badgerWidth + 2);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    //初始化参数
    private void initValues() {
        paint = new Paint();
        // The callbacks read the current size on each call: a 120x40 button gives a radius of 20
        // (half the shorter side) and an expand radius of 120 (the longer side).
        rippleUtil = new RippleUtil() {
            @Override
            public float getRadius() {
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

    /**
     * Only affects the dot if called before the first onDraw.
     */
    public void setZoomMultiple(int zoomMultiple) {
        this.zoom_multiple = zoomMultiple;
    }

    public void setRadius(float radius) {
        rippleUtil.setRadius(radius);
    }

}
