/*
 * Moves a bitmap from a top screen corner to its target point (x, y) and draws it there, with
 * timing driven by the shared counter stepindex. setThrown and setFlashed switch drawing on under
 * the object lock and notify any hit circle. step counts the counter up from -10 and hides the
 * shot once it reaches zero. draw reads the same counter both as a flight clock and as a shrinking
 * scale.
 */
package com.obdalor.zeuslite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class SnowBall extends Renderable implements Shot
{
	
	private static int size = 0;
	/**
	 * May stay null; every call on it is guarded.
	 */
	private HitCircle hitcircle;

	private volatile boolean isFlashed = false;
	private volatile boolean isThrown = false;
	private volatile boolean toDraw = false;

	private float secondx;
	private float secondy;
	private int actindex = 0;
	private int imageindex = 0;
	private Bitmap[] leftimages;
	private Bitmap[] rightimages;
	
	Matrix m;
	
	public boolean gotAKill = false;
	@Override
	public boolean gotAKill() { return gotAKill;}
	@Override
	public void setGotAKill(boolean killed) { gotAKill = killed;}

	
	public SnowBall(float _x, float _y)
	{
		x = _x;
		y = _y;
		m  = new Matrix();
	}	

	@Override
	public float getX() { return x; }
	@Override
	public float getY() { return y; } 
	@Override
	public void setX(float _x)
	{ x = _x; }	
	@Override
	public void setY(float _y)
	{ y = _y; }
	
	@Override
	synchronized public boolean isThrown()
	{
		return isThrown;
	}
	
	@Override
	synchronized public boolean isFlashed()
	{
		return isFlashed;
	}
	
	@Override
	public void setHitCircle(HitCircle hc)
	{ hitcircle = hc; }
	
	@Override
	synchronized public boolean toDraw()
	{ return toDraw; }
	
	@Override
	synchronized public void setFlashed(boolean fl)
	{ 
		isFlashed = fl;
		// The hit circle is notified even when fl is false; toDraw is only cleared by step.
		if (hitcircle != null) hitcircle.lightningFlashed();
		if (fl) toDraw = true;
	}
	
	@Override
	synchronized public void setThrown(boolean thr)
	{
		isThrown = thr; 
		if (hitcircle != null) hitcircle.lightningFlashed();
		if (thr) toDraw = true; 
	}

	/**
	 * Starting at -10 gives five flight steps (to -5), then five more resting at the target.
	 */
	private int stepindex = -10;
	@Override
	public void step()
	{
		try
		{
			if (stepindex < 0)
			{
				stepindex++;
				// From -10 the check always holds, so each counting step marks the shot flashed.
				if (stepindex > -15) isFlashed = true;
			}
			else 	
			{
				// Reached only once the counter is zero: drawing stops and the counter rewinds,
				// after which steps -24 to -15 no longer set isFlashed.
				stepindex = -25;
				toDraw = false;
			}
		}
		catch (NullPointerException e)
		{}
	}
	
	@Override
	public int getIndex() { return stepindex; }
	@Override
	public void setIndex(int i)
	{
		stepindex = i;
		// Values above -5, such as -4 or 0, mark the shot flashed at once.
		if (stepindex > -5)
			isFlashed = true;
	}
	
	@Override
	public float getSecondX()
	{	
		// Offsets by twice the first radius toward the screen centre: left on the right half,
		// right otherwise.
		if (x > Settings.screenWSize/2)
			return x-Settings.Radius[0]*2;
		else
			return x+Settings.Radius[0]*2;
	}
	
	
	
	@Override
	public void setImage(Bitmap image)
	{ 
		snowBallImage = image; 	
	}
	
	private Bitmap snowBallImage;
	
	@Override
	public void draw(Canvas canvas)
	{
		float ballSize = 0.5f;
		// Shrinks linearly with the counter: -10 gives 1 - 0/10 = 1, -8 gives 0.8 and -5 gives
		// 0.5; above -5 it stays 0.5.
		if(stepindex <= -5)
			ballSize = 1f - (10 - (stepindex*-1))/10f;
		
		float hsize =  snowBallImage.getHeight()*ballSize;
		float width = snowBallImage.getWidth()*ballSize;

		// The flight starts at the top-left corner, or flush with the right edge when the target
		// lies on the right half.
		float startX = 0;
		if (x > Settings.screenWSize/2)	// if in right side
			startX = Settings.screenWSize-width;

		float startY = 	0;

		// Subtracting half the scaled size centres the image on (x, y).
		float endX = x-width/2;
		float endY = y-hsize/2;
		
		// Motion from rest under constant acceleration: a = 2d/t² makes 0.5·a·t² equal the whole
		// distance d at t = 5.
		float wholetime = 5;
		float distance = (float) Math.sqrt(Math.pow(endX - startX, 2)
				+ Math.pow(endY - startY, 2));
		// x^2 + y^2 = z^2
		
		float accelerationX = (float) (2 * (endX - startX) / Math.pow(
				wholetime, 2));
		float accelerationY = (float) (2 * (endY - startY) / Math.pow(
				wholetime, 2));
		
		
		float time;
		// At stepindex -8, t = 2 and the ball has covered 4/25 of the way; from -5 on it is capped
		// at the end point.
		if (stepindex + 10 > 5)
			time = 5;
		else
			time = stepindex + 10;

		float actX = (float) (startX + 0.5 * accelerationX
				* Math.pow(time, 2));
		float actY = (float) (startY + 0.5 * accelerationY
				* Math.pow(time, 2));
				
		// setTranslate resets the reused matrix each frame; scaling about (actX, actY) keeps the
		// top-left corner at the computed point.
		m.setTranslate(actX, actY);
		m.postScale(ballSize, ballSize, actX, actY);
		
		canvas.drawBitmap(snowBallImage, m, null);
	}
	
	
	
	@Override
	public void setLeft(Bitmap[] left) { leftimages = left; } 
	@Override
	public void setRight(Bitmap[] right) { rightimages = right; }
	@Override
	public void setIsAFlash(boolean b) {isAFlash = b; }
}
