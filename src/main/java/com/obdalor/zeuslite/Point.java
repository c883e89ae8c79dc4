/*
 * An immutable pair of integer coordinates that has only getters.
 */
package com.obdalor.zeuslite;

/**
 * A point of a map's path graph, in the 800x480 reference coordinates of the map xml.
 */
public class Point {

	private int x;
	private int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
