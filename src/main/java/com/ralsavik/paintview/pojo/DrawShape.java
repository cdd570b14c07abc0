/*
 * Base for shapes that draw onto a Canvas under a Matrix.
 */
package com.ralsavik.paintview.pojo;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class DrawShape {
    StrokePaint paint;

    public abstract void draw(Canvas canvas, Matrix matrix);
}
