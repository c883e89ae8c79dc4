package com.obdalor.zeuslite;

/**
 * Class for walking people on screen
 *          <p>
 *          This class handles the routes for the walking people,
 *          and the actions to do when the person is hit
 */
public class Walker {
	/**
	 * Size of the walker images
	 */
	private static int livesize = 0, deadsize = 0;
	/**
	 * Flags for hit or dead walker, speed and current action on animation
	 */
	private boolean isDead, isHit;
	public int speed;
	private int actindex;
	/**
	 * Walker coordinates
	 */
	private int xCoord, xBegin, xEnd;
	/**
	 * yCoord is written by both setY and setyCoord.
	 */
	private int yCoord, yBegin, yEnd;
	
	/**
	 * Constructor
	 * 
	 * @param _xBegin
	 * 			X coordinate of begin route
	 * @param _yBegin
	 * 			Y coordinate of begin route
	 * @param _xEnd
	 * 			X coordinate of end route
	 * @param _yEnd
	 * 			Y coordinate of end route
	 */
	public Walker(int _xBegin, int _yBegin, int _xEnd, int _yEnd) {
		
		isDead = false; 
		isHit = false;
		// speed is public and starts at 1 for every new walker.
		speed = 1;
		actindex = 0; 
		// The walker starts at the route's begin point. xBegin and yBegin are kept apart from
		// xCoord and yCoord, so moving the walker with setX or setY leaves the route unchanged.
		xCoord = xBegin = _xBegin;
		xEnd = _xEnd;
		yCoord = yBegin = _yBegin;
		yEnd = _yEnd;
		
	}
	
	/**
	 * Static method to set image size, loads image size from zeusimages
	 */
	static public void initsize() {
		
		// These sizes are static and shared by every walker. They stay 0 until initsize runs, so
		// ZeusImages must be ready before this call.
		livesize = ZeusImages.getInstance().getWalkerSize(false, 1);
		deadsize = ZeusImages.getInstance().getDeadSize(false, 1);
		
	}
	
	/** Method to get X coordinate
	 * @return Int x coordinate
	 */
	public int getX() { return xCoord; }

	/** Method to get Y coordinate
	 * @return Int y coordinate
	 */
	public int getY() { return yCoord; }	

	/** Method to get X begin coordinate
	 * @return Int X coordinate
	 */
	public int getBeginX() { return xBegin; }

	/** Method to get Y begin coordinate
	 * @return Int Y coordinate
	 */
	public int getBeginY() { return yBegin; }	

	/** Method to get X end coordinate
	 * @return Int X coordinate of end route
	 */
	public int getEndX() { return xEnd; }	

	/** Method to get Y end coordinate
	 * @return Int Y coordinate
	 */
	public int getEndY() { return yEnd; }
	
	/** Method to set X coordinate
	 * @param x 
	 * 		New X coordinate
	 */
	public void setX(int x) { xCoord = x; }
	
	/** Method to set Y coordinate
	 * @param y 
	 * 		New Y coordinate
	 */
	public void setY(int y) { yCoord = y; }
	
	/** Check if Walker is dead
	 * @return True if walker is dead, false otherwise
	 */
	public boolean IsDead() { return isDead; }
	
	/** Check if Walker is being hit
	 * @return True if walker is being hit, false otherwise
	 */
	public boolean IsHit() { return isHit; }	
	
	/**
	 * Method to hit walker
	 */
	public void Kill() { 
		
		// Marking a hit sets actindex to -1, apart from the 0 a new walker starts with, so
		// getIndex can tell a hit walker from a fresh one. isDead is left false here.
		actindex = -1; 
		isHit = true; 
		
	}

	/** Get action index count
	 * @return Action index count
	 */
	public int getIndex() { return actindex; }
	
	/** Get Y coordinate for this walker
	 * @return Int y coordinate
	 */
	public int getyCoord() { return yCoord; }
	
	/** Set Y coordinate for this walker
	 * @param yCoord the yCoord to set
	 */
	public void setyCoord(int yCoord) { this.yCoord = yCoord; }    

	/** Set X begin coordinate for this walker
	 * @param xBegin the xBegin to set
	 */
	public void setxBegin(int xBegin) { this.xBegin = xBegin; }

	/** Set X end coordinate for this walker
	 * @param xEnd the xEnd to set
	 */
	public void setxEnd(int xEnd) { this.xEnd = xEnd; }

	/** Set Y end coordinate for this walker
	 * @param yEnd the yEnd to set
	 */
	public void setyEnd(int yEnd) { this.yEnd = yEnd; }
	
	
	/** Set Y begin coordinate for this walker
	 * @param yBegin the yBegin to set
	 */
	public void setyBegin(int yBegin) { this.yBegin = yBegin; }
}
