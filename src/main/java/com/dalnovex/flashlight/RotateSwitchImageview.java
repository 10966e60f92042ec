/*
 * Draws an image rotated to a set angle, showing only its lower half. The source bitmap and a
 * same-sized scratch bitmap are made once at construction. setAngle stores the angle and asks for
 * a redraw, and onDraw rotates the source about its center into the scratch bitmap, then scales
 * that bitmap's lower half onto the view's lower half.
 */
package com.dalnovex.flashlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateSwitchImageview extends ImageView {
    Bitmap original;

    Paint paint;

    Bitmap result;
    Matrix matrix;
    /**
     * Rotation in degrees, applied about the bitmap's center; 0 leaves the image unrotated.
     */
    int mDegree = 0;

    public RotateSwitchImageview(Context context) {
        super(context);
        init();
    }

    public RotateSwitchImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateSwitchImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.original = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_switch);
        this.result = Bitmap.createBitmap(this.original.getWidth(), this.original.getHeight(), Bitmap.Config.ARGB_8888);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotate the switch bitmap off-screen, then draw only its lower half into the view
        Canvas c = new Canvas(this.result);
        this.matrix.setRotate(this.mDegree, this.original.getWidth() / 2, this.original.getHeight() / 2);
        this.paint.setColor(Color.RED);
        // Clearing first keeps the previous angle's pixels from showing where the new rotation
        // leaves transparent corners.
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        c.drawBitmap(this.original, this.matrix, this.paint);
        // Example: a 200x200 bitmap and a 300x300 view map source Rect(0,100,200,200) to
        // Rect(0,150,300,300). The view size comes from layout params, so this relies on them
        // holding pixel sizes.
        canvas.drawBitmap(this.result, new Rect(0, this.original.getHeight() >> 1, this.original.getWidth(), this.original.getHeight()), new Rect(0, getLayoutParams().height >> 1, getLayoutParams().width, getLayoutParams().height), this.paint);
        super.onDraw(canvas);
    }

    public void setAngle(int degree) {
        this.mDegree = degree;
        invalidate();
    }
}
