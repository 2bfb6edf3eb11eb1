/*
 * Draws an image view that can show a red dot touching its top and right edges;
 * setBadgerVisibility stores the flag and requests a redraw. Each onDraw paints the image, then
 * init caches the size, dot radius and centre on the first draw only, and drawBadger paints the
 * dot on top. Size changes and setZoomMultiple calls after the first draw therefore leave the dot
 * as first computed.
 */
package com.quamevan.player.common.widget.badger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

public class BadgerImageView extends AppCompatImageView {
    private Paint paint;
    private boolean isShowBadger; // whether should show the badger
    private int width;
    private int height;
    private boolean initialized;
    /**
     * Divisor applied to the shorter side for the dot radius; zero makes the first draw throw
     * ArithmeticException.
     */
    private int zoom_multiple = 8; //缩放的倍数
    private int badgerWidth;
    private int badgerX;
    private int badgerY;

    public BadgerImageView(Context context) {
        super(context);
        initValues();
    }

    public BadgerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValues();
    }

    public BadgerImageView(Context context, AttributeSet attrs, int defStyle) {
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
    }

    private void init() {
        if (!initialized) {
            paint.setAntiAlias(true);
            width = getWidth();
            height = getHeight();
            // Integer division: a 64x64 view gives radius 8 and centre (56, 8), touching the right
            // and top edges; sides shorter than zoom_multiple give radius 0.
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
    }


    /**
     * Only affects the dot if called before the first onDraw, because init reads it once.
     */
    public void setZoomMultiple(int zoomMultiple) {
        this.zoom_multiple = zoomMultiple;
    }
}
