/*
 * Extends RippleImageView with a red circle holding a white number, drawn in the top-left corner
 * inside the padding. setBadgerVisibility and setBadgerTextSize store a value and request a
 * redraw, while setNumber only stores. Each onDraw lets the superclass draw the ripple and image,
 * runs init once to cache size-based values, then drawBadger recomputes the circle from the text
 * size and paints it with the number. The nested ColorUtils builds thumb and track ColorStateLists
 * for a switch from one tint colour.
 */
package com.quamevan.player.common.widget.badger;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.quamevan.player.common.widget.ripple.RippleImageView;

public class BadgerImageTextView extends RippleImageView  {

    private Paint paint;
    private int width;
    private int height;
    private boolean initialized;

    // whether should show the badger
    private boolean isShowBadger;
    private int badgerWidth;
    private int badgerNumber;
    private boolean alignLeft;
    /**
     * -1 marks the centre as unset so init can tell whether setBadgerPos already placed it.
     */
    private int badgerX=-1;
    private int badgerY;
    private static final String TAG = "BadgerImageTextView";
    private int offsetX = 0;

    public BadgerImageTextView(Context context) {
        super(context);
        initValues();
    }

    /**
     * RippleImageView's attribute constructors throw unless the XML makes the view clickable, so
     * this constructor and the next inherit that requirement.
     */
    public BadgerImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValues();
    }

    public BadgerImageTextView(Context context, AttributeSet attrs, int defStyle) {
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

    private void initValues() {
        paint = new Paint();
    }


    /**
     * Runs on the first draw only; a non-negative badgerX set earlier is kept.
     */
    private void init() {
        if (!initialized) {
            paint.setAntiAlias(true);
            width = getWidth();
            height = getHeight();
            badgerWidth = getBadgerWidth();
            initialized = true;
            if(badgerX<0){
                badgerX = width - badgerWidth;
            }
            badgerY = badgerWidth;
        }
    }

    public int getBadgerWidth() {
        // A quarter of the shorter side, truncated: 100x60 gives 15.
        return (int)(width > height ? height / 4.0f : width / 4.0f);
    }

    private int bargerPos = -1;
    /**
     * Negative means unset; drawBadger then derives a size from the width.
     */
    private int badgerTextSize = -1;
    /**
     * A negative argument returns the size to the width-based default on the next draw.
     */
    public void setBadgerTextSize(int size){
        this.badgerTextSize = size;
        invalidate();
    }

    public void setBadgerLeft(boolean left,int offsetX){
        this.alignLeft = left;
        this.offsetX = offsetX;
        invalidate();
    }
    /**
     * Places the centre two radii in from the chosen edges, using the height, width and radius
     * cached by init, which are all zero before the first onDraw.
     */
    public void setBadgerPos(boolean alignBottom,boolean alignRight){
        if(alignBottom){
            badgerY = height - badgerWidth * 2;
        }else{
            badgerY = badgerWidth * 2;
        }
        if(alignRight){
            badgerX = width - badgerWidth * 2;
        }else{
            badgerX = badgerWidth * 2;
        }
    }

    public void drawBadger(Canvas canvas) {
        if (isShowBadger) {
            paint.setColor(Color.RED);

            // The width-based size is stored, so later width changes keep it; a width of 80 gives
            // 20.
            if(badgerTextSize<0){
                badgerTextSize = (int)(getWidth() / 4.0f);
            }
            // Radius is half the text size plus 2: size 20 gives radius 12 and, with no padding, a
            // centre at (12, 12).
            badgerWidth =(int)(badgerTextSize/2.0f+2);
            badgerY = badgerWidth + getPaddingTop();
            badgerX = badgerWidth + getPaddingLeft();

            canvas.drawCircle(badgerX, badgerY, badgerWidth, paint);
            canvas.save();
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(badgerTextSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            int textX = badgerX;
            // Align.CENTER centres the text horizontally on badgerX; the baseline sits half a
            // radius below the centre, 18 in the example above.
            int textY = badgerY + badgerWidth/2;
            canvas.drawText(""+badgerNumber,textX,textY,paint);
            canvas.restore();
        }
    }

    /**
     * No invalidate here, so the new number appears on the next redraw triggered elsewhere, such
     * as setBadgerVisibility.
     */
    public void setNumber(int number){
        this.badgerNumber = number;
    }


    /**
     * In each list the first state row matching the view's states wins, so the disabled and
     * pressed rows must stay ahead of the plain checked and unchecked rows; a negative attribute
     * means that state must be off.
     */
    public static class ColorUtils {

        //标识属性
        private static final int CHECKED_ATTR = android.R.attr.state_checked;//选中
        private static final int ENABLE_ATTR  = android.R.attr.state_enabled;//启用
        private static final int PRESSED_ATTR = android.R.attr.state_pressed;//按下状态

        /**
         * 生成SwitchCompat滑块颜色
         *
         * @param tintColor 颜色
         * @return ColorStateList
         */
        public static ColorStateList generateThumbColorWithTintColor(int tintColor) {
            int[][] states = new int[][] {
                    new int[] {-ENABLE_ATTR, CHECKED_ATTR},
                    new int[] {-ENABLE_ATTR},
                    new int[] {PRESSED_ATTR, -CHECKED_ATTR},
                    new int[] {PRESSED_ATTR, CHECKED_ATTR},
                    new int[] {CHECKED_ATTR},
                    new int[] {-CHECKED_ATTR},
            };

            // Colours pair with the state rows by index; subtracting lowers only the alpha byte of
            // an opaque tint, e.g. 0xFF3F51B5 - 0xAA000000 = 0x553F51B5, while the checked row ORs
            // in 0xFF alpha to force full opacity.
            int[] colors = new int[] {
                    tintColor - 0xAA000000,
                    0xFFBABABA,
                    tintColor - 0x99000000,
                    tintColor - 0x99000000,
                    0xff << 24 | tintColor,
                    0xFFEEEEEE,
            };

            return new ColorStateList(states, colors);

        }

        /**
         * 生成SwitchCompat背景颜色
         *
         * @param tintColor 颜色
         * @return ColorStateList
         */
        public static ColorStateList generateBackColorWithTintColor(int tintColor) {
            int[][] states = new int[][] {
                    new int[] {-ENABLE_ATTR, CHECKED_ATTR},
                    new int[] {-ENABLE_ATTR},
                    new int[] {CHECKED_ATTR, PRESSED_ATTR},
                    new int[] {-CHECKED_ATTR, PRESSED_ATTR},
                    new int[] {CHECKED_ATTR},
                    new int[] {-CHECKED_ATTR},
            };

            // Same index pairing; for an opaque tint the disabled-checked row gets alpha 0x1E and
            // the checked rows 0x2F, while unchecked rows use fixed translucent black.
            int[] colors = new int[] {
                    tintColor - 0xE1000000,
                    0x10000000,
                    tintColor - 0xD0000000,
                    0x20000000,
                    tintColor - 0xD0000000,
                    0x20000000,
            };

            return new ColorStateList(states, colors);

        }
    }



}
