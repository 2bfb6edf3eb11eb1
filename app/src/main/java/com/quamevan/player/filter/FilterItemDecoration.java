/*
 * Reserves room around rows in getItemOffsets and paints a filled rectangle into that room in
 * onDraw. Both methods decide which rows get a line through the same tests (hasLineBelow and the
 * lineAboveFirst check), so the space and the paint stay in step. onDraw runs before the children
 * are drawn, so the line sits beneath the row views.
 */
package com.quamevan.player.filter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider line under the rows of a vertical list.
 *
 * skipLast: 1 leaves the last row (the load-more footer of the film lists) without a line.
 * lineAboveFirst: 1 also draws a line above the first row.
 * dividerHeight: line thickness in px. space: extra px below each line.
 * padding: left and right inset of the line in px. color: line colour (ARGB).
 * Example: FilterListManager uses (1, 1, 3, 0, padding, divider colour).
 */
public class FilterItemDecoration extends RecyclerView.ItemDecoration {

    private final boolean skipLast;
    private final boolean lineAboveFirst;
    private final int dividerHeight;
    private final int space;
    private final int padding;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Any value above 0 turns a flag on, so 0 and negatives both mean off.
     */
    public FilterItemDecoration(int skipLast, int lineAboveFirst, int dividerHeight, int space, int padding, int color) {
        this.skipLast = skipLast > 0;
        this.lineAboveFirst = lineAboveFirst > 0;
        this.dividerHeight = dividerHeight;
        this.space = space;
        this.padding = padding;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * A view with no adapter position (NO_POSITION, e.g. one being removed) gets neither space nor
     * line. With skipLast set and 20 items, position 19 gets none.
     */
    private boolean hasLineBelow(int position, int count) {
        return position != RecyclerView.NO_POSITION && !(skipLast && position == count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int top = (lineAboveFirst && position == 0) ? dividerHeight : 0;
        // The bottom offset is dividerHeight + space, but only dividerHeight of it is painted and
        // the rest stays a gap. For example, a 3 px line with space 6 leaves 9 px under each row.
        int bottom = hasLineBelow(position, state.getItemCount()) ? dividerHeight + space : 0;
        outRect.set(0, top, 0, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans the list width minus the list's own padding and padding on each side. For
        // example, width 1080, no list padding and padding 30 give x from 30 to 1050.
        int left = parent.getPaddingLeft() + padding;
        int right = parent.getWidth() - parent.getPaddingRight() - padding;
        // The adapter's full item count is used, not the child count, so skipLast checks the real
        // last position rather than the last visible child.
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (lineAboveFirst && position == 0) {
                // Above the first row, the rectangle ends at the row's outer top edge and fills
                // the top offset.
                int bottom = child.getTop() - params.topMargin;
                c.drawRect(left, bottom - dividerHeight, right, bottom, paint);
            }
            if (hasLineBelow(position, count)) {
                // Below a row, the rectangle starts at the row's outer bottom edge, at the top of
                // the bottom offset, leaving the extra space below it.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(left, top, right, top + dividerHeight, paint);
            }
        }
    }
}
