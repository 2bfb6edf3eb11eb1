/*
 * Keeps a clamped 0..100 level and a charging flag. Each setter triggers a redraw, and onDraw
 * scales every shape from the view's current size.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small battery drawn as an outline filled to the level: green while charging, white otherwise,
 * red under 20%.
 */
public class BatteryView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 100;
    private boolean charging;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Values outside 0..100 are clamped, e.g. 120 draws as full and -5 as empty.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
        invalidate();
    }

    public boolean getCharging() {
        return charging;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // E.g. a 100x50 view: head 10 and stroke 5. The outline runs from x 2.5 to 87.5, the nub
        // fills x 90..100 over the middle third of the height, and at 50% the fill ends at 7.5 +
        // 40 - 5 = 42.5.
        float head = w / 10;
        float stroke = Math.max(1, h / 10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(stroke / 2, stroke / 2, w - head - stroke / 2, h - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w - head, h / 3, w, h * 2 / 3, paint);
        // Charging takes priority, so a charging battery under 20% is still green.
        paint.setColor(charging ? 0xFF4CAF50 : progress < 20 ? 0xFFF44336 : 0xFFFFFFFF);
        float inner = w - head - stroke * 2;
        canvas.drawRect(stroke * 1.5f, stroke * 1.5f, stroke * 1.5f + inner * progress / 100f - stroke,
                h - stroke * 1.5f, paint);
    }
}
