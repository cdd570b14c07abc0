// Stands in for daasuu's BubbleLayout: a LinearLayout (android:orientation applies) drawn on a rounded
// bubble of the colour setBubbleColor gives (white until then).
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BubbleLayout extends LinearLayout {
    private final GradientDrawable bubble = new GradientDrawable();

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubble.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        bubble.setColor(Color.WHITE);
        setBackground(bubble);
    }

    public void setBubbleColor(int color) {
        bubble.setColor(color);
    }
}
