/*
 * Draws a fading impact ring at a shot's position: lightningFlashed sets alpha to 255, and each
 * later draw lowers it by 15 and scales the bitmap so its half-width matches Settings.Radius for
 * the current power. When multi-lightning is on it repeats the ring at getSecondX.
 */
package com.obdalor.zeuslite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class HitCircle {

	private int faderate = 0;
	Bitmap bitmap;
	Shot light;
	Paint paint;
	float widthpertwo;
	float heightpertwo;
	Matrix matrix;

	public HitCircle(Context cont, Shot light) {
		bitmap = BitmapFactory.decodeResource(cont.getResources(),
				R.drawable.hit_circle_01);
		this.light = light;
		paint = new Paint();
		this.widthpertwo = bitmap.getWidth() / 2;
		this.heightpertwo = bitmap.getHeight() / 2;
		matrix = new Matrix();
	}

	public void draw(Canvas canvas) {

		float x = light.getX();
		float y = light.getY();
		float secondx = light.getSecondX();

		if (faderate > 0  && Map.getInstance().power - 1 < Settings.Radius.length) {
			
			// With radius 60 and a 40 px half-width the scale is 1.5.
			float radiusrate = Settings.Radius[Map.getInstance().power - 1]/widthpertwo;
			// Alpha is lowered before drawing, so one flash shows 17 frames, from 240 down to 0.
			faderate -= 15;
			matrix.setTranslate(x - widthpertwo,
					y - heightpertwo);
			matrix.postScale(radiusrate, radiusrate, x,
					y);
			paint.setAlpha(faderate);
			canvas.drawBitmap(bitmap, matrix, paint);
			if(Map.getInstance().multiLightningOn){
				matrix.setTranslate(secondx - widthpertwo,
						y - heightpertwo);
				matrix.postScale(radiusrate, radiusrate, secondx,
						y);
				canvas.drawBitmap(bitmap, matrix, paint);
			
			}
		}
	}

	public void lightningFlashed() {
		faderate = 255;

	}

}
