/*
 * Models a holiday pop-up target, either a gift box or a snowman, that appears at a random spot on
 * the current map level, plays its animation frames and then hides. popUp picks a spot and a type
 * and turns the target on. addShownTime and raiseActindex advance the display timer and the
 * animation frame, and either one can switch the target off. draw renders the current frame
 * centred on the spot, scaled down on smaller screens. onTap marks the target hit and counts the
 * tap in BadgeConditionCounter.
 */
package com.obdalor.zeuslite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.obdalor.zeuslite.badge.BadgeConditionCounter;

import java.util.Random;

public class XmasGift {
	private static final int GIFTBOX = 0;
	private static final int SNOWMAN = 1;
	/**
	 * Limit for the accumulated shown time; once addShownTime pushes the total past it, the target
	 * is hidden.
	 */
	private static final int ONMAXTIME = 6000;	

	private boolean isOn = false;
	private boolean isHit = false;
	private int shownOnTime=0;
	private int actindex=0;
	/**
	 * Number of animation frames, read from the image set chosen in the constructor; raiseActindex
	 * wraps the frame index at this count.
	 */
	private int  maxindex = 0;	
	Bitmap actBitmap;
	private int type;
	private Random random;
	/**
	 * Reused for every draw; setTranslate overwrites its previous contents, so transforms never
	 * pile up across frames.
	 */
	private Matrix m;
	private int coordY = 0;
	private int coordX = 0;

	
	
	public XmasGift(){
		shownOnTime=0;
		random = new Random();
		type = random.nextInt(1);

		if(type==SNOWMAN){
			maxindex = ZeusImages.getInstance().getSnowmanSize();
			actBitmap = ZeusImages.getInstance().getSnowmanImage(actindex);
		}else if(type==GIFTBOX){
			maxindex = ZeusImages.getInstance().getGiftBoxSize();
			actBitmap = ZeusImages.getInstance().getGiftBoxImage(actindex);
		}
		
		m=new Matrix();	
		isHit = false;
	}
	
	public void addShownTime(long timeAdd){
		// Time only accumulates while the target is shown, and it resets to 0 whenever it expires.
		// For example, with steps of 1000 the sixth step reaches 6000, which is not over the
		// limit, so the seventh step hides the target.
		shownOnTime += timeAdd;
		if(shownOnTime>ONMAXTIME){
			isOn=false;
			shownOnTime=0;
		}
	}
	
	public void popUp(){
		
		// The position is chosen before the type, so a snowman and a gift box use the same level
		// bounds.
		spawnPoint();
		//change type randomly on every pop-up

		if(random.nextBoolean()){
			type=SNOWMAN;
			actBitmap = ZeusImages.getInstance().getSnowmanImage(actindex);
		}else{
			type=GIFTBOX;
			actBitmap = ZeusImages.getInstance().getGiftBoxImage(actindex);
		}
		//if it's popped it must be turned on
		isOn=true;
	}
	
	public void onTap(){
		// The counter is static and is raised on every call, so repeated taps on one target each
		// count.
		BadgeConditionCounter.giftTappedCounter ++;
		isHit=true;	
	}


	public void draw(Canvas canvas){
		
		if(isOn){
			Bitmap scaled;
			
			if(type==GIFTBOX){
				scaled = ZeusImages.getInstance().getGiftBoxImage(actindex);
				int coordinateX = coordX-scaled.getWidth()/2;
				int coordinateY = coordY-scaled.getHeight()/2;
				// Shifting by half the bitmap size puts the image's centre on (coordX, coordY).
				m.setTranslate(coordinateX, coordinateY);
				if(!(Settings.screenSize>1.5)){
					// Scaling about the target's own spot keeps the image centred there while it
					// shrinks.
					m.postScale((float) 0.6666667, (float) 0.6666667, coordX, coordY);
				}
				// Both scales can apply: a screenSize below 1 gets 0.6666667 × 0.75, so a 120 px
				// wide frame is drawn at about 60 px.
				if(Settings.screenSize<1){
					m.postScale((float) 0.75, (float) 0.75, coordX, coordY);
				}
				canvas.drawBitmap(scaled, m, null);
			}else if(type==SNOWMAN){
				scaled = ZeusImages.getInstance().getSnowmanImage(actindex);
				int coordinateX = coordX-scaled.getWidth()/2;
				int coordinateY = coordY-scaled.getHeight()/2;
				m.setTranslate(coordinateX, coordinateY);
				if(!(Settings.screenSize>1.5)){
					m.postScale((float)0.6666667, (float)0.6666667, coordX, coordY);
				}
				
				if(Settings.screenSize<1){
					m.postScale((float) 0.75, (float) 0.75, coordX, coordY);
				}
				canvas.drawBitmap(scaled, m, null);
			}
			
		}
	}
	

	public boolean isOn() {
		return isOn;
	}
	
	
	public boolean isHit() {
		return isHit;
	}


	public int getShownOnTime() {
		return shownOnTime;
	}

	
	public int getActindex() {
		return actindex;
	}


	/**
	 * Bounds are given per level in an 800x480 reference area. A level outside 0 to 5 keeps the
	 * starting bounds, which are the bus stop's (level 0).
	 */
	private void spawnPoint() {
		
		int minx = 5;

		int maxx = 792;

		int miny = 135;

		int maxy = 333;
		
		if(Map.getInstance().level == Map.BRIDGE){
			minx = 76;
			maxx = 790;
			miny = 204;
			maxy= 430;
		}else if(Map.getInstance().level == Map.BUS_STOP){
			minx = 5;
			maxx = 792;
			miny = 135;
			maxy= 333;
		}else if(Map.getInstance().level == Map.FARM){
			minx = 245;
			maxx = 588;
			miny = 74;
			maxy= 437;
		}else if(Map.getInstance().level == Map.MILITARY_FIELD){
			minx = 295;
			maxx = 528;
			miny = 45;
			maxy= 448;
		}else if(Map.getInstance().level == Map.PARK){
			minx = 244;
			maxx = 670;
			miny = 116;
			maxy= 403;
		}else if(Map.getInstance().level == Map.TOWN){
			minx = 86;
			maxx = 710;
			miny = 139;
			maxy= 362;
		}
		
		// On other screens the 800x480 reference values are used directly as pixels. For example,
		// a width of 1280 turns the bus stop's maxx of 792 into 1267.
		if(Settings.isTabletSize ||Settings.screenSize < 1.3){
			// scale the 800x480 reference area to the actual screen
			minx = (int) (minx*((Settings.screenWSize/800.0F)));
			maxx = (int) (maxx*((Settings.screenWSize/800.0F)));
			
			miny = (int) (miny*(Settings.screenHSize/480.0F));
			maxy = (int) (maxy*(Settings.screenHSize/480.0F));		}
		
		
		
		// nextInt excludes its bound, so coordX falls in minx to maxx-1; each range must stay
		// positive, or nextInt throws.
		coordX = random.nextInt(maxx-minx)+minx;
		coordY = random.nextInt(maxy-miny)+miny;
	}



	public void raiseActindex() {
		actindex++;
		// With 4 frames the indexes run 0 to 3; the fourth raise wraps to 0 and fully resets the
		// target: off, not hit, timer cleared.
		if(actindex>(maxindex-1)){
			actindex=0;
			isOn = false;
			isHit = false;
			shownOnTime=0;
		}
	}
	
	public int getWidth(){
		// Uses the bitmap chosen at popUp and applies the same scale factors as draw.
		int width = actBitmap.getWidth();
		
		if(!(Settings.screenSize>1.5)){
			width = (int) (width*(float)0.6666667);
		}
		if(Settings.screenSize < 1){
			width = (int) (width*(float)0.75);
		}
		
		return width;
	}
	public int getHeight(){
		int height = actBitmap.getHeight();
		
		if(!(Settings.screenSize>1.5)){
			height = (int) (height*(float)0.6666667);
		}
		if(Settings.screenSize < 1){
			height = (int) (height*(float)0.75);
		}
		
		return height;
	}
	
	public int getMaxindex() {
		return maxindex;
	}


	public int getType() {
		return type;
	}


	public int getCoordX() {
		return coordX;
	}


	public int getCoordY() {
		return coordY;
	}
	
	
	public Random getRandom() {
		return random;
	}

	public Matrix getM() {
		return m;
	}
	
	
	
}
