/*
 * Draws one frame of an animated background by repeating the current bitmap across the screen. The
 * frame is chosen by actindex, and getLength reports how many frames there are.
 */
package com.obdalor.zeuslite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class BackgroundMovable extends Renderable {
	
	public Bitmap[] images;
	
	private int sizeX, sizeY;
			
	Matrix transform, midentity;
	
	public BackgroundMovable(Bitmap[] b) {
		images = b;
				
		transform = new Matrix();
		midentity = new Matrix();
				
		if (Settings.isTabletSize) {
			
			if (Settings.density==1) 
				transform.postScale(
								(Settings.screenWSize/800) * 3,
								(Settings.screenHSize/480) * 3);
			else 
				transform.postScale(
						(Settings.screenWSize/800) * 2,
						(Settings.screenHSize/480) * 3);
		} 
		else transform.postScale(2, 2);	
		
		// Tile size comes from the first frame, and draw spaces every frame by it.
		sizeY = images[0].getHeight();
		sizeX = images[0].getWidth();
	}
		 	 
	
	public void draw(Canvas c) {
		// One extra tile per axis covers the remainder; for example, an 800-pixel-wide screen with
		// 256-pixel tiles gives 800/256 + 1 = 4 columns.
		int repeatX = (int) (Settings.screenWSize / sizeX + 1);
		int repeatY = (int) (Settings.screenHSize / sizeY + 1);
		
		c.drawBitmap(images[actindex], 0, 440, null);
		
		// tile the current image over the whole screen
		for (int i=0; i<repeatX; i++)
			for (int j=0; j<repeatY; j++) {
				transform.setTranslate(sizeX*i, sizeY*j);
				c.drawBitmap(images[actindex], transform, null);
			}
		
	}
	
	// number of frames
	public int getLength() {
		return images.length;
	}
}
