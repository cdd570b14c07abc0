package com.ralsavik.paintview.pojo;

import android.graphics.Paint;

/**
 * A Paint for pen strokes: anti-aliased outline with round caps and joins.
 */
public class StrokePaint extends Paint {

    public StrokePaint() {
        super(Paint.ANTI_ALIAS_FLAG);
        setStyle(Paint.Style.STROKE);
        setStrokeCap(Paint.Cap.ROUND);
        setStrokeJoin(Paint.Join.ROUND);
        setDither(true);
    }
}
