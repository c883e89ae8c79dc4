/*
 * Declares what the game needs from a thrown object: a position with a second x value, thrown and
 * flashed state, an index, left and right bitmap arrays, a hit circle, a kill flag, and step, draw
 * and toDraw for its updates.
 */
package com.obdalor.zeuslite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public interface Shot {
	
	public void setIsAFlash(boolean isAFlash);
	
	public void setImage(Bitmap image);
	
	public void setHitCircle(HitCircle circle);
	
	public int getIndex();
	
	public void setIndex(int index);
	
	public void step();
	
	public boolean isFlashed();
	
	public void setFlashed(boolean flas);
	
	public float getX();
	
	public float getSecondX();
	
	public float getY();
	
	public void setX(float x);
	
	public void setY(float y);
	
	public boolean isThrown();
	
	public void setThrown(boolean thrown);
	
	public void draw (Canvas canvas);
	
	public void setRight(Bitmap[] right);
	
	public void setLeft(Bitmap[] Left);
	
	public boolean toDraw();
	
	public boolean gotAKill();
	
	public void setGotAKill(boolean hit);

}
