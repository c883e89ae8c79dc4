package com.obdalor.zeuslite;

import java.util.Random;

/**
 * Edge between two path points, flagged when it lies on water.
 */
public class Edge {

	private boolean isOnWater;
	private Point startPoint;
	private Point endPoint;
	
	// Method to extract reversed point for random path
	public Point[] getRandomPoint() {
        // A new Random is created on every call.
        Random r = new Random();
        int ran = r.nextInt(2);
        Point[] p = new Point[2];

    	if (ran == 1) // select reversed order
        {
    		p[0] = endPoint;
    		p[1] = startPoint;
        }
        else {
    		p[0] = startPoint;
    		p[1] = endPoint;
        }
        
    	return p;
	}
	
	/**
	 * @return the a
	 */
	public Point getA() {
		// getA and getB always return the points in stored order, unlike getRandomPoint.
		return startPoint;
	}
	/**
	 * @param a the a to set
	 */
	public void setA(Point a) {
		this.startPoint = a;
	}
	/**
	 * @return the b
	 */
	public Point getB() {
		return endPoint;
	}
	/**
	 * @param b the b to set
	 */
	public void setB(Point b) {
		this.endPoint = b;
	}
	
	/**
	 * Constructor
	 * @param _a the first end point
	 * @param _b the second end point
	 */
	public Edge(Point _a, Point _b) {
		startPoint = _a;
		endPoint = _b;
	}

	/**
	 * @return the isOnWater
	 */
	public boolean isOnWater() {
		return isOnWater;
	}

	/**
	 * @param isOnWater the isOnWater to set
	 */
	public void setOnWater(boolean isOnWater) {
		this.isOnWater = isOnWater;
	}		
	
}
