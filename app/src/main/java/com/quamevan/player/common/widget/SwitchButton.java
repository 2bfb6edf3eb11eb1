/*
 * Keeps the caller's listener in mListener and installs its own listener on CompoundButton once.
 * Every state change passes through that wrapper, which drops the change while mSilent is set.
 * onMeasure asks for 48x28dp, and onDraw paints the track and thumb from isChecked on each frame.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb. setCheckedForFirst sets the stored
 * state without calling the change listener, so a screen can show saved settings before it
 * listens for the user's changes.
 */
public class SwitchButton extends CompoundButton {
    private static final int COLOR_ON = 0xff1e88e5;
    private static final int COLOR_OFF = 0xffcccccc;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private OnCheckedChangeListener mListener;
    private boolean mSilent = false;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        setButtonDrawable(null);
        setBackground(null);
        // Installed through super because this class's override only stores the listener; this
        // wrapper is what CompoundButton actually calls.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!mSilent && mListener != null) {
                    mListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Replacing or clearing the listener never removes the wrapper; null just stops the
        // forwarding.
        mListener = listener;
    }

    /**
     * Shows the initial state; the listener is not told.
     */
    public void setCheckedForFirst(boolean checked) {
        // setChecked notifies synchronously, so raising mSilent only around this call mutes
        // exactly this change. If checked already matches the current state, nothing is notified
        // anyway.
        mSilent = true;
        setChecked(checked);
        mSilent = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (48 * density), widthMeasureSpec);
        int height = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // The track's ends are half circles, and the thumb centre sits one radius in from the
        // chosen end. E.g. h = 56 gives radius 28, inset 5.6 and a thumb radius of 22.4.
        float radius = h / 2;
        mTrack.set(left, top, left + w, top + h);
        mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);
        float inset = h / 10;
        float cx = isChecked() ? left + w - radius : left + radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
    }
}
