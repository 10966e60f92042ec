/*
 * Custom ImageView that draws a rotated compass image beneath its own drawable. init decodes
 * compass_details and allocates a scratch bitmap of the same size. setAngle stores the rotation
 * and invalidates, and onDraw rotates the image about its centre into the scratch bitmap, then
 * draws its upper part scaled to the layout size.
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

public class GLImageView extends ImageView {

	/**
	 * Rotation in degrees; because Matrix rotation is periodic, 495 draws the same as 135.
	 */
	int mDegree = 0;
	Paint paint;
	Matrix matrix;

	Bitmap original;
	Bitmap result;

	public GLImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GLImageView(Context context) {
		super(context);
		init();
	}

	public GLImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		original = BitmapFactory.decodeResource(getResources(),
				R.drawable.compass_details);
		// Scratch bitmap reused on every draw.
		result = Bitmap.createBitmap(original.getWidth(), original.getHeight(),
				Bitmap.Config.ARGB_8888);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		matrix = new Matrix();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Canvas c = new Canvas(result);

		matrix.setRotate(mDegree, original.getWidth() / 2,
				original.getHeight() / 2);

		// Clears the previous frame so that earlier rotations don't show through.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		c.drawBitmap(original, matrix, paint);

		// draw our bitmap with appropriate width/height
		canvas.drawBitmap(result, new Rect(0, 0, original.getWidth(),
				(int) (original.getHeight() / 2.1)), new Rect(0, 0,
				getLayoutParams().width, (int) (getLayoutParams().height / 2.1)),
				paint);
		// Only the top 1/2.1 of the rotated image is drawn, scaled to the same fraction of the
		// layout height; super.onDraw then paints the view's own drawable over it.
		super.onDraw(canvas);
	}

	public void setAngle(int degree) {
		mDegree = degree;
		invalidate();
	}
}
