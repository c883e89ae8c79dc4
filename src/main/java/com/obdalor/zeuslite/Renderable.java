/*
 * Base fields shared by moving drawable objects: position, size, kind and hit flags, and movement
 * values. velocity is read from Settings.peopleSpeed when each instance is created, so later
 * changes to that setting reach only newer objects.
 */
package com.obdalor.zeuslite;

public abstract class Renderable {
	public float velocity = Settings.peopleSpeed;
	public float x, y;
	public float width, height;
	public float road;
	public boolean isHatter = false;
	public boolean isRain = false;
	public boolean isAFlash = false;
	public boolean isHuman = false;
	public boolean isHit = false;
	public boolean isDead = false;
	public int myIdentity = 1;
	public int changepic = 0;
	public int bonus = 0;
	public boolean isWaterWalker = false;
	
	public float angle;
	public float endx;
	public float endy;
	public float deltax, deltay;
	public double sinVel, cosVel;
	public int actburnindex;
	public int actindex;
}
