/*
 * Draws a red circular badge with a white number over a TextView's normal drawing, plus a helper
 * for building thumb and track color state lists from one tint. The badge's size and default
 * position come from the view's size on its first draw. Position and visibility setters change
 * shared coordinate fields, and onDraw reads them. The badge shows only after
 * setBadgerVisibility(true).
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BadgerTextView extends TextView {

	private static final String TAG = "BadgerTextView";
	private Paint paint;

	/**
	 * A value of -1, or any value up to zero, means drawBadger derives the text size from the
	 * badge radius.
	 */
	private int bargerTextSize = -1;

	private int badgerNumber;

	private int badgerX;
	private int badgerY;
	private int height;
	private int width;
    private int bargerPos = -1;

    private boolean initialized;
	private boolean isShowBadger;
	private int badgerWidth;


	public BadgerTextView(Context context) {
		super(context);
		initValues();
	}

	public BadgerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initValues();
	}

	public BadgerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initValues();
	}

	public void setBadgerVisibility(boolean isShow){
		this.isShowBadger = isShow;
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
	 * Reads the size only once, on the first draw, so later layout changes do not move or resize
	 * the badge.
	 */
	private void init() {
		if (!initialized) {
			paint.setAntiAlias(true);

			width = getWidth();
			height = getHeight();

			// Radius is a quarter of the shorter side. For example, a 200 by 80 view gives a
			// radius of 20, and the circle is centered at (180, 20).
			badgerWidth = width > height ? (int) (height / 4) : (int) (width / 4);
			initialized = true;

			//once the init method has been invoked in draw, 
			//return the badger to right top side of TextView
			badgerX = width - badgerWidth;
			badgerY = badgerWidth;
		}
	}

	/**
	 * Uses the width and height captured by init, so it takes effect only after the first draw.
	 * Before that, init overwrites these coordinates. It does not invalidate, so the new position
	 * appears on the next redraw. For example, with width 200, height 80 and radius 20,
	 * bottom-left gives (40, 40).
	 */
	public void setBadgerPos(boolean bottom, boolean rightSide){
		if (bottom) {
			badgerY = height - badgerWidth * 2;
		}else {
			badgerY = badgerWidth * 2;
		}

		if(rightSide){
			badgerX = width - badgerWidth * 2;
		}else {
			badgerX = badgerWidth * 2;
		}
	}
	
	public void drawBadger(Canvas canvas) {
		if (isShowBadger) {
			paint.setColor(Color.RED);
			canvas.drawCircle(badgerX, badgerY, badgerWidth, paint);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Align.CENTER);
			if (bargerTextSize > 0) {
				paint.setTextSize(bargerTextSize);
			}else {
				// Without an explicit size, text is two pixels larger than the radius. A radius of
				// 20 gives 22.
				paint.setTextSize(badgerWidth + 2);
			}
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// Baseline sits half a radius below the center. With center y 20 and radius 20, the
			// baseline is 30.
			int  pos = (int)(badgerY + badgerWidth - badgerWidth/2f);
			canvas.drawText(badgerNumber + "", badgerX, pos, paint);
		}
	}

	public void setNumber(int num) {
		this.badgerNumber = num;
	}
	/**
	 * ColorStateList picks the first row whose states all match, so the disabled rows must stay
	 * ahead of the pressed and checked rows. Alpha is lowered by subtracting from the top byte.
	 * With an opaque tint such as 0xFF2196F3, subtracting 0x99000000 leaves alpha 0x66.
	 */
	public static class ColorUtils {
		public static ColorStateList generateThumbColorWithTintColor(int tintColor) {
			final int THUMB_DISABLE_COLOR = 0xFFBABABA;
			final int THUMB_NORMAL_COLOR = 0xFFEEEEEE;

			final int PRESSED_ALPHA = 0x99;

			int thumbUnCheckedPressedColor = tintColor - 0x99000000;

			int[][] states = new int[][] {
					new int[] {-ENABLE_ATTR, CHECKED_ATTR},
					new int[] {-ENABLE_ATTR},
					new int[] {PRESSED_ATTR, -CHECKED_ATTR},
					new int[] {PRESSED_ATTR, CHECKED_ATTR},
					new int[] {CHECKED_ATTR},
					new int[] {-CHECKED_ATTR},
			};

			int[] colors = new int[] {
					tintColor - 0xAA000000,
					THUMB_DISABLE_COLOR,
					thumbUnCheckedPressedColor,
					tintColor - (PRESSED_ALPHA << 24),
					0xFF000000 | tintColor,
					THUMB_NORMAL_COLOR,
			};
			// Row five forces full alpha on the tint for the checked, unpressed thumb.
			ColorStateList colorStateList = new ColorStateList(states, colors);
			return colorStateList;
		}

		/**
		 * The checked rows use the tint minus 0xD0 in alpha. An opaque tint leaves alpha 0x2F, and
		 * the disabled checked row leaves 0x1E.
		 */
		public static ColorStateList generateBackColorWithTintColor(int tintColor) {
			final int DISABLE_COLOR = 0x10000000;
			final int UN_CHECKED_COLOR = 0x20000000;
			final int TINT_OFF_ALPHA = 0xD0;
			int[][] states = new int[][] {
					new int[] {-ENABLE_ATTR, CHECKED_ATTR},
					new int[] {-ENABLE_ATTR},
					new int[] {CHECKED_ATTR, PRESSED_ATTR},
					new int[] {-CHECKED_ATTR, PRESSED_ATTR},
					new int[] {CHECKED_ATTR},
					new int[] {-CHECKED_ATTR},
			};
			int[] colors = new int[] {
					tintColor - 0xE1000000,
					DISABLE_COLOR,
					tintColor - (TINT_OFF_ALPHA << 24),
					UN_CHECKED_COLOR,
					tintColor - (TINT_OFF_ALPHA << 24),
					UN_CHECKED_COLOR,
			};
			ColorStateList colorStateList = new ColorStateList(states, colors);
			return colorStateList;
		}

		private static final int PRESSED_ATTR = android.R.attr.state_pressed;
		private static final int ENABLE_ATTR = android.R.attr.state_enabled;
		private static final int CHECKED_ATTR = android.R.attr.state_checked;
	}
}
