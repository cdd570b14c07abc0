/*
 * Draws a 1dp divider over each row, inside the bottom edge of every child currently attached to
 * the list.
 */
package com.belrovo.chatapp.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin grey line under each row of a vertical list, inside the list's padding.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint paint = new Paint();
    private float height;

    public SimpleDividerItemDecoration(Context context) {
        paint.setColor(Color.LTGRAY);
        // One dp in pixels, e.g. 2.75 on a display with density 2.75.
        height = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Follows translationY, so the line moves with rows during item animations.
            float bottom = child.getBottom() + child.getTranslationY();
            c.drawRect(left, bottom - height, right, bottom, paint);
        }
    }
}
