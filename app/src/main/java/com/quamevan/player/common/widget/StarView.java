/*
 * Draws five stars in a row, each a square as tall as the content height. setRating clamps and
 * redraws, and onMeasure asks for a 14dp-tall strip. onDraw draws every star empty, then fills it
 * through a clip sized by how much of that star the rating covers.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five-star score bar. setRating takes 0..5 (the film score out of 10, halved); the stars are
 * filled from the left up to that value, e.g. 4.3 fills four stars and 30% of the fifth.
 */
public class StarView extends View {
    private static final int STAR_COUNT = 5;

    private float rating = 0;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        emptyPaint.setColor(Color.parseColor("#DDDDDD"));
        fillPaint.setColor(Color.parseColor("#FFB300"));
    }

    /**
     * Values outside 0..5 are clamped; a negative score (none) shows five empty stars.
     */
    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. at density 2 with no padding: the height is 28px unless the parent fixes it, each
        // star is 28px, and the width asked for is 140px.
        int defHeight = (int) (14 * getResources().getDisplayMetrics().density);
        int height = resolveSize(defHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int starSize = height - getPaddingTop() - getPaddingBottom();
        int width = resolveSize(starSize * STAR_COUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The star size is the smaller of the content height and a fifth of the content width, so
        // the stars stay square and all five fit when the view is squeezed.
        float size = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(),
                (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STAR_COUNT);
        // Nothing is drawn when padding leaves no room.
        if (size <= 0) return;
        float top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * size;
            buildStar(left, top, size);
            canvas.drawPath(starPath, emptyPaint);
            // The share of star i that is covered, 0..1. Rating 4.3 gives 1 for i from 0 to 3 and
            // 0.3 for i = 4, so the clip keeps the left 30% of the last star.
            float part = Math.max(0, Math.min(1, rating - i));
            if (part > 0) {
                // save and restore keep the clip to this one star.
                canvas.save();
                canvas.clipRect(left, top, left + size * part, top + size);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Five-pointed star inscribed in the square (left, top, size).
     */
    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            // Ten points 36 degrees apart, starting at -90 degrees, which is straight up on screen
            // because y grows downward. Even k are the outer tips; odd k are the inner corners at
            // 40% of the radius.
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = (k % 2 == 0) ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) starPath.moveTo(x, y);
            else starPath.lineTo(x, y);
        }
        starPath.close();
    }
}
