package com.belrovo.chatapp.pait_package;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ralsavik.paintview.pojo.StrokePaint;

/**
 * A white sheet drawn on with a finger. Strokes go into a bitmap the size of the display, so a
 * white pen works as an eraser and the bitmap can be saved as JPEG.
 */
public class PaintView extends View {

    private Bitmap bitmap;
    private Canvas canvas;
    private Path path = new Path();
    private StrokePaint paint = new StrokePaint();
    private boolean drawn = false;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
    }

    /** Sizes the bitmap from the display, since the view is not laid out yet. */
    public void init(DisplayMetrics metrics) {
        bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
    }

    public void penColor(int color) {
        paint.setColor(color);
    }

    public void clear() {
        if (canvas != null) {
            canvas.drawColor(Color.WHITE);
        }
        path.reset();
        drawn = false;
        invalidate();
    }

    /** The drawing, or null while nothing has been drawn. */
    public Bitmap getImageBitmap() {
        return drawn ? bitmap : null;
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        viewCanvas.drawColor(Color.WHITE);
        if (bitmap != null) {
            viewCanvas.drawBitmap(bitmap, 0, 0, null);
        }
        viewCanvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // A tap without movement still leaves a dot
                path.lineTo(x + 0.1f, y);
                canvas.drawPath(path, paint);
                path.reset();
                drawn = true;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
