/*
 * Paints a lock overlay on top of the normal image whenever LockRegister reports this view's item
 * id as locked. It draws a centred lock bitmap, whose art depends on whether the item is already
 * unlockable, then the energy cost with an energy icon and the required character level below it.
 * Only the three-argument constructor sets the id and typeface; the attribute-set constructors
 * leave id at 0 and typeface null.
 */
package com.obdalor.zeuslite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;

import com.obdalor.zeuslite.badge.LockRegister;

// image view that draws a lock overlay with its requirements over locked items
public class GalleryImageView extends ImageView {

	Context context;
	Typeface typeface;
	int id;
	Button button;

	public GalleryImageView(Context context, Typeface t, int id) {
		super(context);
		this.context = context;
		this.typeface = t;
		this.id = id;
		button = new Button(context);
	}

	public GalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public GalleryImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (LockRegister.getInstance().isItemLocked(id)) {

			Paint paint = new Paint();
			// Size is 30 by default, 24 when screenSize is under 1.4 and 17 under 0.95; both tests
			// run in order, so 0.9 ends at 17.
			paint.setTextSize(30);
			if (Settings.screenSize < 1.4) {
				paint.setTextSize(24);
			}
			if (Settings.screenSize < 0.95) {
				paint.setTextSize(17);
			}
			paint.setTypeface(typeface);
			paint.setColor(Color.rgb(255, 215, 24));
			paint.setTextAlign(Paint.Align.CENTER);

			Bitmap bitmap;
			if ((LockRegister.getInstance().isItemUnlockable(id) == true)) {
				bitmap = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.level_locked_icon_unlocked);
			} else {
				bitmap = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.level_locked_icon_locked);
			}

			// Centres the lock: on a 200 px wide view with an 80 px bitmap the left edge is 100 -
			// 40 = 60.
			canvas.drawBitmap(bitmap,
					getWidth() / 2 - bitmap.getWidth() / 2,
					getHeight() / 2 - bitmap.getHeight() / 2,
					paint);

			// Right alignment makes the energy number end at width/2 + 15, just left of the icon
			// placed at width/2 + 20.
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setShadowLayer(1.6f, 1.5f, 1.3f,
					Color.parseColor("#000000"));
			canvas.drawText(
					"" + LockRegister.getInstance().energyNeed(id),
					getWidth() / 2
							+ 15,
					getHeight() / 2 + bitmap.getHeight() / 2
							+ bitmap.getHeight() / 5 + 3, paint);

			Bitmap energyimage = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.energy_icon_01);
			canvas.drawBitmap(energyimage,
					getWidth() / 2 + 20,
					getHeight() / 2 + bitmap.getHeight() / 2
							+ bitmap.getHeight()
							/ 5 - energyimage.getHeight() * 3 / 4, paint);
			paint.setTextAlign(Paint.Align.CENTER);
			// Its baseline sits 27 px below the energy number's baseline.
			canvas.drawText(
					"Character level: "
							+ LockRegister.getInstance().levelNeed(id),
					getWidth() / 2,
					getHeight() / 2 + bitmap.getHeight() / 2
							+ bitmap.getHeight() / 5 + 30, paint);
		}
	}
}
