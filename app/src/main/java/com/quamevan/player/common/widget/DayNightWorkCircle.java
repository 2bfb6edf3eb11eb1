/*
 * Draws a stroked ring with a small disc riding on it. A second disc drawn with DST_OUT inside a
 * saved layer cuts a crescent out of the first, and the crescent's size depends on degree. A
 * background thread builds a 360-entry color table by blending between three fixed colors.
 * MHandler advances degree by one every 20 ms, moves the disc along the ring, recolors both paints
 * from the table and invalidates the view. Geometry is computed from the measured size on the
 * first onDraw, and the handler moves the disc only after that draw sets isInited.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DayNightWorkCircle extends View {

    /**
     * Paint for the ring, set to stroke style in init.
     */
    private Paint bigCirclePaint;

    /**
     * Paint for both discs. onDraw switches its xfermode to DST_OUT for the cutting disc and
     * clears it afterwards.
     */
    private Paint sunMoonPaint;

    /**
     * width/2 − smallRadius, so a disc at the ring's left or right edge still fits inside the
     * view's width.
     */
    private float bigRadius;

    /**
     * width/40, which also sets the ring's stroke width of smallRadius/5.
     */
    private float smallRadius;

    // x-coordinate of center point
    private float cx;

    // y-coordinate of center point
    private float cy;

    // bar color
    private int color;

    // width the view
    private int width;

    // height of the view
    private int height;

    // current progress
    private int degree = 1;

    /**
     * With DST_OUT, pixels already drawn in the layer are erased wherever the second disc covers
     * them.
     */
    private PorterDuffXfermode porterDuffXfermode;

    /**
     * Degrees added per handler tick. At one tick per 20 ms, a full turn takes at least 360 × 20
     * ms = 7.2 s.
     */
    private static final int stepDegree = 1;

    /**
     * Created lazily by startDayNightWork. Its no-argument constructor binds it to the looper of
     * the thread making that call.
     */
    private MHandler handler;

    /**
     * Set at the end of every onDraw. It gates the one-time geometry setup and the handler's
     * movement step.
     */
    private boolean isInited;

    /**
     * Filled by the background thread. getColor uses it only after it holds 360 entries.
     */
    private List<Integer> moonColors;

    /**
     * Center of the disc. init places it at the top of the ring (cy − bigRadius), and MHandler
     * moves it from there.
     */
    float sCx = 0;

    float sCy = 0;

    public DayNightWorkCircle(Context context) {
        super(context);
        initialize();
    }

    public DayNightWorkCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DayNightWorkCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Changes only degree, and with it the crescent shape. The disc's position changes only
     * through MHandler.
     */
    public void setProgress(int progress) {
        degree = progress;
        invalidate();
    }

    public void initialize() {
        bigCirclePaint = new Paint();
        sunMoonPaint = new Paint();
        invalidate();
        // Each pair of colors gets 360/3 = 120 blended steps, and the last pair wraps from the
        // third color back to the first, giving 3 × 120 = 360 entries.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] colors = new int[]{Color.parseColor("#EEB422"), Color.parseColor("#1663cb"), Color.parseColor("#47a51e")};
                moonColors = new ArrayList<>();
                for (int i = 0; i < colors.length; i++) {
                    if (i == colors.length - 1) {
                        moonColors.addAll(color_step(colors[i], colors[0], 360 / colors.length));
                    } else {
                        moonColors.addAll(color_step(colors[i], colors[i + 1], 360 / colors.length));
                    }
                }
            }
        }).start();
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInited) {
            // init needs the measured size, so it runs on the first draw and not in a constructor.
            init(canvas);
        }
        int degree = this.degree;
        canvas.drawCircle(cx, cy, bigRadius, bigCirclePaint);
        // The separate layer keeps the DST_OUT erase to the disc drawn inside it, so the ring
        // drawn before the layer stays intact.
        int layerId = canvas.saveLayer(0, 0, width, height, null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawCircle(sCx, sCy, smallRadius, sunMoonPaint);
        sunMoonPaint.setXfermode(porterDuffXfermode);
        float baseMoon = smallRadius / 2;
        // The cutting disc sits baseMoon + (2r − baseMoon)·f to the right, with f = (180 −
        // degree)/180 up to 180 and (degree − 180)/180 after. For r = 10: at degree 0 or 360, f =
        // 1 and the offset is 20, so the discs just touch and the full disc shows. At degree 180,
        // f = 0 and the offset is 5, which leaves only a thin sliver.
        if (degree <= 180) {
            canvas.drawCircle(sCx + baseMoon + (smallRadius * 2 - baseMoon) * ((180 - degree) / 180f), sCy, smallRadius, sunMoonPaint);
        } else {
            canvas.drawCircle(sCx + baseMoon + (smallRadius * 2 - baseMoon) * ((180 - (360 - degree)) / 180f), sCy, smallRadius, sunMoonPaint);
        }
        sunMoonPaint.setXfermode(null);
        // The xfermode is cleared before the layer is composited back, so the next frame draws its
        // first disc normally.
        canvas.restoreToCount(layerId);
        isInited = true;
    }

    /**
     * init
     *
     * @param canvas the canvas
     */
    private void init(Canvas canvas) {
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Example: width 400 gives smallRadius 10, bigRadius 190, center (200, height/2) and a
        // stroke width of 2.
        smallRadius = width / 40f;
        bigRadius = width / 2f - smallRadius;
        cx = width / 2f;
        cy = height / 2f;
        sCx = cx;
        sCy = cy - bigRadius;
        sunMoonPaint.setAntiAlias(true);
        int color = Color.parseColor("#EEB422");
        sunMoonPaint.setColor(color);
        bigCirclePaint.setAlpha(200);
        bigCirclePaint.setAntiAlias(true); // 消除锯齿
        bigCirclePaint.setStyle(Paint.Style.STROKE); // 绘制空心圆
        bigCirclePaint.setStrokeWidth(smallRadius / 5);
        bigCirclePaint.setColor(color);
        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public int getColor(int degree) {
        // Reads one step ahead of degree and wraps 359 to 1. For example, degree 10 reads index
        // 11.
        degree = degree >= 359 ? 0 + stepDegree : degree + stepDegree;
        int color = Color.parseColor("#EEB422");
        // Returns the fixed default color until the background thread has added all 360 entries.
        if (moonColors != null && moonColors.size() == 360) {
            color = moonColors.get(degree);
        } else {
            return color;
        }
        return color;
    }

    /**
     * Interpolates RGB linearly in nSteps steps, adding 0.5 before truncating to round. The first
     * entry is one step past color1 and the last equals color2. Alpha is not carried, because
     * Color.rgb returns opaque colors.
     */
    public List<Integer> color_step(int color1, int color2, int nSteps) {
        List<Integer> colors = new ArrayList<>();
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);
        int dr = r2 - r1;
        int dg = g2 - g1;
        int db = b2 - b1;
        float drStep = (float) dr / (float) nSteps;
        float dgStep = (float) dg / (float) nSteps;
        float dbStep = (float) db / (float) nSteps;
        float r = r1, g = g1, b = b1;
        for (int i = 0; i < nSteps; i++) {
            r += drStep;
            g += dgStep;
            b += dbStep;
            int color = Color.rgb((int) (r + 0.5), (int) (g * 1.0 + 0.5), (int) (b * 1.0 + 0.5));
            colors.add(color);
        }
        return colors;
    }

    /**
     * Start the day/night animation; stopWork stops it.
     */
    public void startDayNightWork() {
        if (handler == null) {
            handler = new MHandler(this);
        }
        // Message 0 sets goOnWorking again, so calling this after stopWork resumes stepping.
        handler.goOnWorking = true;
        handler.sendEmptyMessage(0);
    }

    /**
     * stop the work
     **/
    public void stopWork() {
        if (handler != null) {
            // Message 2 only clears goOnWorking. The loop ends when its next queued message 1 sees
            // the cleared flag and does not reschedule.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * handler on the SunMoon
     **/
    private static class MHandler extends Handler {
        /**
         * Holds the view directly so the handler can read and write its fields.
         */
        private DayNightWorkCircle dayNightWorkCircle;

        private boolean goOnWorking = true;

        private MHandler(DayNightWorkCircle dayNightWorkCircle) {
            this.dayNightWorkCircle = dayNightWorkCircle;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 has no break, so it runs the first step exactly as message 1 does.
                    goOnWorking = true;
                    // falls through to start the first step
                case 1:
                    if (goOnWorking) {
                        // Before the first draw the geometry is still zero, so the step is
                        // skipped. The loop keeps polling every 20 ms until then.
                        if (dayNightWorkCircle.isInited) {
                            dayNightWorkCircle.degree += stepDegree;
                            if (dayNightWorkCircle.degree >= 360) dayNightWorkCircle.degree = 0;
                            dayNightWorkCircle.color = dayNightWorkCircle.getColor(dayNightWorkCircle.degree);
                            dayNightWorkCircle.sunMoonPaint.setColor(dayNightWorkCircle.color);
                            dayNightWorkCircle.bigCirclePaint.setColor(dayNightWorkCircle.color);
                            dayNightWorkCircle.bigCirclePaint.setAlpha(200);
                            float sCx;
                            float sCy;
                            final int degree = dayNightWorkCircle.degree;
                            // All four branches equal cx + R·sin θ and cy − R·cos θ, moving
                            // clockwise from the top. For example, degree 90 gives (cx + R, cy)
                            // and degree 180 gives (cx, cy + R).
                            if (degree <= 90) {
                                sCx = dayNightWorkCircle.cx + (float) (dayNightWorkCircle.bigRadius * Math.sin(((double) degree) / 180 * Math.PI));
                                sCy = dayNightWorkCircle.cy - (float) (dayNightWorkCircle.bigRadius * Math.cos(((double) degree) / 180 * Math.PI));
                            } else if (degree < 180) {
                                sCx = dayNightWorkCircle.cx + (float) (dayNightWorkCircle.bigRadius * Math.cos((((double) degree) - 90) / 180 * Math.PI));
                                sCy = dayNightWorkCircle.cy + (float) (dayNightWorkCircle.bigRadius * Math.sin((((double) degree) - 90) / 180 * Math.PI));
                            } else if (degree < 270) {
                                sCx = dayNightWorkCircle.cx - (float) (dayNightWorkCircle.bigRadius * Math.sin((((double) degree) - 180) / 180 * Math.PI));
                                sCy = dayNightWorkCircle.cy + (float) (dayNightWorkCircle.bigRadius * Math.cos((((double) degree) - 180) / 180 * Math.PI));
                            } else {
                                sCx = dayNightWorkCircle.cx - (float) (dayNightWorkCircle.bigRadius * Math.cos((((double) degree) - 270) / 180 * Math.PI));
                                sCy = dayNightWorkCircle.cy - (float) (dayNightWorkCircle.bigRadius * Math.sin((((double) degree) - 270) / 180 * Math.PI));
                            }
                            dayNightWorkCircle.sCx = sCx;
                            dayNightWorkCircle.sCy = sCy;
                            dayNightWorkCircle.invalidate();
                        }
                        // The loop reschedules itself every 20 ms by posting message 1, and it
                        // does so even while the view is not yet initialized.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendEmptyMessage(1);
                            }
                        }, 20);
                    }
                    break;
                case 2:
                    goOnWorking = false;
                    break;
            }

            super.handleMessage(msg);
        }
    }

}
