/*
 * A lightning shot at (x, y) that animates by stepping through left or right frame arrays, chosen
 * by which half of the screen x falls in. setFlashed and setThrown mark it flashed, restart the
 * attached HitCircle fade, and on true turn drawing on; step advances the frame each tick and,
 * after the last one, rewinds and turns drawing off. draw takes bolt offsets and scale from
 * Settings.screenSize and, with multi-lightning on, repeats the bolt at getSecondX.
 */
package com.obdalor.zeuslite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class Lightning extends Renderable implements Shot {

	private float secondx, secondy;
	private Bitmap[] leftimages;
	private Bitmap[] rightimages;

	private volatile boolean isFlashed = false;
	private volatile boolean toDraw = false;

	/**
	 * Shared by all instances; setRight sets it to the last frame's index. step advances actindex
	 * up to size, then wraps to 0 and clears toDraw.
	 */
	private static int size = 0;
	private int actindex = 0;
	public boolean gotAKill=false;
	/**
	 * Optional; the flash calls skip it when unset.
	 */
	private HitCircle hitcircle;

	Matrix matrix;

	public Lightning(float _x, float _y) {
		x = _x;
		y = _y;
		matrix = new Matrix();
	}
	
	public boolean gotAKill(){
		return gotAKill;
	}
	public void setGotAKill(boolean v){
		gotAKill=v;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float _x) {
		x = _x;
	}

	public void setY(float _y) {
		y = _y;
	}

	public synchronized boolean isFlashed() {
		return isFlashed;
	}

	public void setHitCircle(HitCircle hc) {
		hitcircle = hc;
	}

	public synchronized boolean toDraw() {
		return toDraw;
	}

	/**
	 * Even false restarts the hit circle's fade; only true turns drawing on.
	 */
	public synchronized void setFlashed(boolean flashed) {
		isFlashed = flashed;
		if (hitcircle != null)
			hitcircle.lightningFlashed();
		if (flashed)
			toDraw = true;
	}
	
	/**
	 * Same effect as setFlashed.
	 */
	public synchronized void setThrown(boolean t) {
		isFlashed = t;
		if (hitcircle != null)
			hitcircle.lightningFlashed();
		if (t)
			toDraw = true;
	}

	/**
	 * With 6 right frames size is 5: indexes 0 to 5 are drawn, then the next step rewinds to 0 and
	 * hides the bolt.
	 */
	public void step() {
		try {
			if (actindex < size)
				actindex++;
			else {
				actindex = 0;
				toDraw = false;
			}
		} catch (NullPointerException e) {
		}
	}

	public int getIndex() {
		return actindex;
	}

	public void setIndex(int index) {
		actindex = index;
	}

	public void setLeft(Bitmap[] left) {
		leftimages = left;
	}

	public void setRight(Bitmap[] right) {
		rightimages = right;
		// Because size is static, the last array set on any instance bounds every instance's
		// frames.
		size = right.length - 1;
	}

	public void setIsAFlash(boolean flash) {
		isAFlash = flash;
	}

	public float getSecondX() {
		// Mirrors toward the screen centre: with screenWSize 800 and Radius[0] 50, x 500 gives 400
		// and x 200 gives 300.
		return x > Settings.screenWSize / 2.0f ? x - Settings.Radius[0] * 2
				: x + Settings.Radius[0] * 2;
	}

	public boolean isThrown() {
		return isFlashed;
	}

	public void draw(Canvas canvas) {

		// The bolt box is 400 by 300, 600 by 450 above screenSize 1.5 and 250 by 188 below 1.0;
		// hsize lifts the image top above y.
		int hsize = 400;
		int wsize = 300;

		if (Settings.screenSize > 1.5) {
			hsize = 600;
			wsize = 450;
		} else if (Settings.screenSize < 1.0f) {
			hsize = 250;
			wsize = 188;
		}

		if (x > Settings.screenWSize / 2.0f) {

			if (Settings.screenSize > 1.5) {
				matrix.setTranslate(x - 22,
						y - hsize + 22);
				// Scaling about the translated corner keeps that corner fixed while the image
				// grows 1.5 times.
				matrix.postScale(1.5f, 1.5f, x - 22, y - hsize
						+ 22);
				canvas.drawBitmap(rightimages[actindex], matrix, null);
				
				if(Map.getInstance().multiLightningOn){
					matrix.setTranslate(getSecondX() - 22,
							y - hsize + 22);
					matrix.postScale(1.5f, 1.5f, getSecondX() - 22, y - hsize
							+ 22);
					canvas.drawBitmap(rightimages[actindex], matrix, null);
				}

			} else if (Settings.screenSize < 1.0f) {
				matrix.setTranslate(x - 10, y - hsize
						+ 10);
				canvas.drawBitmap(rightimages[actindex], matrix, null);

				if(Map.getInstance().multiLightningOn){
					matrix.setTranslate(getSecondX() - 10,
							y - hsize + 10);
					canvas.drawBitmap(rightimages[actindex], matrix, null);
				}

			} else {
				canvas.drawBitmap(rightimages[actindex], x - 15,
						y - hsize + 15, null);

				if(Map.getInstance().multiLightningOn){
					canvas.drawBitmap(rightimages[actindex], getSecondX() - 15,
							y - hsize + 15, null);
				}
			}
		} else {

			if (Settings.screenSize > 1.5) {
				// For version strings containing 1.5 or 1.6, or with low graphics, left frames are
				// anchored at x like right ones instead of shifted left by wsize.
				if (Settings.version.contains("1.6")
						|| Settings.version.contains("1.5")
						|| Settings.isLowGraphics) {
					matrix.setTranslate(x - 22,
							y - hsize + 22);
					// This pivot is (x, y - hsize), so the corner at x - 22 lands at x - 33, y -
					// hsize + 33.
					matrix.postScale(1.5f, 1.5f, x, y - hsize);
					canvas.drawBitmap(leftimages[actindex], matrix, null);

					if(Map.getInstance().multiLightningOn){
						matrix.setTranslate(getSecondX() - 22,
								y - hsize + 22);
						matrix.postScale(1.5f, 1.5f, getSecondX(),
								y - hsize);
						canvas.drawBitmap(leftimages[actindex], matrix, null);
					}
				} else {

					matrix.setTranslate(x - wsize + 22, y
															- hsize + 22);
					matrix.postScale(1.5f, 1.5f, x - wsize + 22, y - hsize
							+ 22);
					canvas.drawBitmap(leftimages[actindex], matrix, null);

					
					if(Map.getInstance().multiLightningOn){
						matrix.setTranslate(getSecondX() - wsize + 22,
								y - hsize + 22);
						matrix.postScale(1.5f, 1.5f, getSecondX() - wsize + 22, y - hsize
								+ 22);
						canvas.drawBitmap(leftimages[actindex], matrix, null);
					}
				}
			} else if (Settings.screenSize < 1.0f) {
				matrix.setTranslate(x - 10, y - hsize
						+ 10);
				canvas.drawBitmap(leftimages[actindex], matrix, null);

				if(Map.getInstance().multiLightningOn){
					matrix.setTranslate(getSecondX() - 10,
							y - hsize + 10);
					canvas.drawBitmap(leftimages[actindex], matrix, null);
				}
			} else {
				if (Settings.version.contains("1.6")
						|| Settings.version.contains("1.5")
						|| Settings.isLowGraphics) {
					canvas.drawBitmap(leftimages[actindex], x - 15,
							y - hsize + 15, null);

					if(Map.getInstance().multiLightningOn){
						canvas.drawBitmap(leftimages[actindex], getSecondX() - 15,
								y - hsize + 15, null);
					}

				} else {
					canvas.drawBitmap(leftimages[actindex], x - wsize + 15,
							y - hsize + 15, null);

					if(Map.getInstance().multiLightningOn){
						canvas.drawBitmap(leftimages[actindex], getSecondX() - wsize + 15,
								y - hsize + 15, null);
					}
				}
			}
		}
	}

	@Override
	public void setImage(Bitmap left) {

	}
}
