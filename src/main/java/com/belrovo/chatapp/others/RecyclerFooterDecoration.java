/*
 * An ItemDecoration that keeps one inflated footer view and draws it under the last adapter row.
 * getItemOffsets reserves the footer's measured height below that row, and onDraw paints the
 * footer into that space. Both methods measure and lay out the footer again each time, so it
 * follows the list's current width.
 */
package com.belrovo.chatapp.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Shows the given footer layout below the last row. The last row gets a bottom offset of the
 * footer's height, so a floating button over the list never covers it.
 */
public class RecyclerFooterDecoration extends RecyclerView.ItemDecoration {

    private View footer;

    public RecyclerFooterDecoration(Context context, RecyclerView recyclerView, int layoutRes) {
        footer = LayoutInflater.from(context).inflate(layoutRes, recyclerView, false);
    }

    private void measureFooter(RecyclerView parent) {
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // The width is exact: list width minus its horizontal padding, e.g. 1080 - 16 - 16 = 1048,
        // and clamped at 0 before the list is laid out. The height is unspecified, so the footer
        // takes its own wrap height.
        footer.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A view must be laid out before draw gives it a size; without this the footer would draw
        // nothing.
        footer.layout(0, 0, footer.getMeasuredWidth(), footer.getMeasuredHeight());
    }

    private boolean isLast(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // A child being removed has NO_POSITION and never counts as last.
        return position != RecyclerView.NO_POSITION && parent.getAdapter() != null
                && position == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent)) {
            measureFooter(parent);
            outRect.bottom = footer.getMeasuredHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                measureFooter(parent);
                c.save();
                // Adds translationY so the footer moves along with the last row during item
                // animations.
                c.translate(parent.getPaddingLeft(), child.getBottom() + child.getTranslationY());
                footer.draw(c);
                c.restore();
            }
        }
    }
}
