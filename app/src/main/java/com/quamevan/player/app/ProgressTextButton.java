/*
 * Draws a rounded button that fills from the left in proportion to a 0–100 progress value. It
 * centres either a label or, when the label is empty, the percentage. Colours are held as color
 * resource ids resolved on every draw, with 0 meaning unset until init picks defaults. Sizes,
 * paints and shapes are built lazily on the first onDraw, once the view has been measured. The
 * colour and progress setters redraw at once; setText does not trigger a redraw by itself.
 */
package com.quamevan.player.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.quamevan.player.base.R;
import com.quamevan.player.common.TextUtil;

public class ProgressTextButton extends View {

    private boolean isInited;
    private String text = "";
    private Paint textPaint;
    private Paint backPaint;

    /**
     * These hold color resource ids, not ARGB values; 0 means unset and is replaced in init.
     */
    private int progressColor;
    private int textColor;
    private int backColor;

    private RectF backRectF;
    private RectF progressRectF;
    private Path clippath;          //圆角
    private float round;            //圆角程度

    private int progress;


    private int height;
    private int width;

    private PorterDuffXfermode src_atop_PorterDuffXfermode;

    public ProgressTextButton(Context context) {
        super(context);
        invalidate();
    }

    public ProgressTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Schedules one extra redraw 500 ms after construction, on the looper of the constructing
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressTextButton.this.invalidate();
            }
        }, 500);
    }

    public ProgressTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {

        // The offscreen layer lets SRC_ATOP below blend the progress rectangle only with the
        // rounded background drawn into this layer, so the fill takes the rounded corners and the
        // area outside them stays clear.
        int save = canvas.saveLayer(0, 0, width, height, null, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // Measured size is known only at draw time, so init runs on the first draw and fixes
        // width, height and corner radius from then on.
        if (!isInited) {
            init(canvas);
        }
        backPaint.setColor(getContext().getResources().getColor(backColor));
        textPaint.setColor(getContext().getResources().getColor(textColor));
        // The fill width is progress percent of width; for example, 40 on a 250 px button gives a
        // rectangle from 0 to 100.
        progressRectF.set(0, 0, width * ((float) progress / 100), height);

        canvas.drawRoundRect(backRectF, round, round, backPaint); //绘制背景

        backPaint.setXfermode(src_atop_PorterDuffXfermode); //设置混合模式
        //绘制进度
        if (progressColor != 0) {
            backPaint.setColor(getContext().getResources().getColor(progressColor));
        }

        // When progressColor is 0, as after setProgressCorlor(0), the fill is drawn in the
        // background colour.
        canvas.drawRect(progressRectF, backPaint);
        backPaint.setXfermode(null); //清除混合模式
        //绘制文字
        if (TextUtil.isEmpty(text)) {
            // For example, progress 40 draws "40%"; the baseline is height/2 + height/5, so on a
            // 50 px button text of size 25 sits on y 35.
            canvas.drawText(progress + "%", width / 2.0F, height / 2.0F + height / 5.0F, textPaint);
        } else {
            canvas.drawText(text, width / 2.0F, height / 2.0F + height / 5.0F, textPaint);
        }

        canvas.restoreToCount(save);
        super.onDraw(canvas);
    }

    private void init(Canvas canvas) {
        if (progressColor == 0) {
            progressColor = R.color.colorGreen;
        }
        if (backColor == 0) {
            backColor = R.color.light_grey;
        }
        if (textColor == 0) {
            textColor = R.color.white;
        }


        isInited = true;
        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();
        // For example, height 50 gives a 10 px corner radius.
        round = height / 5.0F;           //圆角半径为高度的1/5

        textPaint = new Paint();

        textPaint.setAntiAlias(true);           //抗锯齿
        textPaint.setColor(getResources().getColor(textColor));
        textPaint.setTextSize(height / 2.0F);      //字主要占中间的50%高度
        textPaint.setTextAlign(Paint.Align.CENTER);

        backPaint = new Paint();
        backPaint.setAntiAlias(true);           //抗锯齿

        progressRectF = new RectF(0, 0, 0, 0);
        backRectF = new RectF(0, 0, width, height);
        clippath = new Path();
        clippath.addRoundRect(backRectF, round, round, Path.Direction.CCW);
        src_atop_PorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    }

    synchronized public void setProgressCorlor(int corlor) {
        progressColor = corlor;
        invalidate();
    }

    synchronized public void setBackCorlor(int corlor) {
        backColor = corlor;
        invalidate();
    }

    synchronized public void setTextCorlor(int corlor) {
        textColor = corlor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowSystemUiVisibilityChanged(int visible) {
        super.onWindowSystemUiVisibilityChanged(visible);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
