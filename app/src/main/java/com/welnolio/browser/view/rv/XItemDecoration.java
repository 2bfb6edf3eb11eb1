/*
 * Dp values become pixels once, in the constructor. getItemOffsets then reserves room around every
 * row, and onDraw paints each divider inside that room, so both methods must place a divider the
 * same way. A divider always sits beyond the row's margin and its offset on that side. Neither
 * method reserves or draws one after the last position.
 */
package com.welnolio.browser.view.rv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines between RecyclerView rows, plus fixed spacing around each row. Sizes are in dp.
 *
 * Arguments: orientation (RecyclerView.VERTICAL = 1 draws horizontal lines below rows,
 * HORIZONTAL = 0 draws vertical lines right of them), divider thickness, the two insets of the
 * line from the list's edges (start/end for a vertical list, top/bottom for a horizontal one), the
 * line colour (ARGB), and the row offsets left, top, right, bottom. The last row gets no divider.
 * With setIfAddLeftStartDecoration(true) a divider is also drawn before the first row.
 */
public class XItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int dividerSize;
    private final int insetStart;
    private final int insetEnd;
    private final int offsetLeft;
    private final int offsetTop;
    private final int offsetRight;
    private final int offsetBottom;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read by both getItemOffsets and onDraw, so the reserved space and the drawn line change
     * together.
     */
    private boolean addStartDecoration = false;

    public XItemDecoration(Context context, int orientation, int dividerSizeDp, int insetStartDp,
                           int insetEndDp, int dividerColor, int offsetLeftDp, int offsetTopDp,
                           int offsetRightDp, int offsetBottomDp) {
        this.orientation = orientation;
        this.dividerSize = px(context, dividerSizeDp);
        this.insetStart = px(context, insetStartDp);
        this.insetEnd = px(context, insetEndDp);
        this.offsetLeft = px(context, offsetLeftDp);
        this.offsetTop = px(context, offsetTopDp);
        this.offsetRight = px(context, offsetRightDp);
        this.offsetBottom = px(context, offsetBottomDp);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setIfAddLeftStartDecoration(boolean add) {
        this.addStartDecoration = add;
    }

    private static int px(Context context, int dp) {
        if (dp == 0) {
            return 0;
        }
        // applyDimension multiplies by the screen density and the result is rounded: 1 dp at
        // density 1.5 is 1.5 px, which becomes 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    private boolean vertical() {
        return orientation == RecyclerView.VERTICAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The state's item count, not the number of visible children, decides which row is last.
        int count = state.getItemCount();
        boolean last = position == count - 1;
        boolean first = position == 0;
        int after = last ? 0 : dividerSize;
        // Example, a vertical list with a 2 px divider and zero offsets: the first row gets top 2
        // only with the start decoration, middle rows get bottom 2, and the last row gets bottom
        // 0.
        int before = first && addStartDecoration ? dividerSize : 0;
        if (vertical()) {
            outRect.set(offsetLeft, offsetTop + before, offsetRight, offsetBottom + after);
        } else {
            outRect.set(offsetLeft + before, offsetTop, offsetRight + after, offsetBottom);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Zero thickness or a colour value of 0 (fully transparent) draws nothing, though the
        // space from getItemOffsets stays.
        if (dividerSize <= 0 || paint.getColor() == 0) {
            return;
        }
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Children without an adapter position, such as rows being removed, are skipped.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical()) {
                int left = parent.getPaddingLeft() + insetStart;
                // The line spans the inner width minus both insets; for example, width 1080 with
                // no padding and insets of 16 runs from 16 to 1064.
                int right = parent.getWidth() - parent.getPaddingRight() - insetEnd;
                if (position < count - 1) {
                    // Starts just past the reserved offsetBottom, so the divider fills the extra
                    // dividerSize that getItemOffsets added below the row.
                    int top = child.getBottom() + lp.bottomMargin + offsetBottom;
                    c.drawRect(left, top, right, top + dividerSize, paint);
                }
                if (position == 0 && addStartDecoration) {
                    // Mirrors the bottom case: the line ends where the reserved offsetTop begins,
                    // filling the extra top space of the first row.
                    int bottom = child.getTop() - lp.topMargin - offsetTop;
                    c.drawRect(left, bottom - dividerSize, right, bottom, paint);
                }
            } else {
                int top = parent.getPaddingTop() + insetStart;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - insetEnd;
                if (position < count - 1) {
                    int left = child.getRight() + lp.rightMargin + offsetRight;
                    c.drawRect(left, top, left + dividerSize, bottom, paint);
                }
                if (position == 0 && addStartDecoration) {
                    int right = child.getLeft() - lp.leftMargin - offsetLeft;
                    c.drawRect(right - dividerSize, top, right, bottom, paint);
                }
            }
        }
    }
}
