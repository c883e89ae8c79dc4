/*
 * A tappable power-up sprite that appears at a point, stays on the field for a limited time, and
 * when tapped either changes the shared Map state at once or starts a timed buff. popUp picks a
 * random type and shows it; addShownTime takes elapsed milliseconds and hides it after a time,
 * while addBuffTime counts a started buff down until endBuff clears the matching Map flag. onTap
 * also writes Settings.state and Settings.extrahit, and its return value reports a nuke to the
 * caller.
 */
package com.obdalor.zeuslite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.obdalor.zeuslite.badge.BadgeConditionCounter;

import java.util.Random;

public class PowerUp extends CanvasSprite{
	
	/**
	 * Milliseconds left on a started buff, counted down by addBuffTime.
	 */
	private long activeBuffTime;
	/**
	 * Milliseconds spent visible on the field, counted up by addShownTime.
	 */
	private long onFieldShownTime;
	private boolean onField = false;
	private boolean isBuff = false;
	private int type;
	public static final int LUCKLESS = 1;
	public static final int WEAKNESS = 2;
	public static final int DOUBLER = 3;
	public static final int FREEZE = 4;
	public static final int NUKE = 5;
	public static final int HOURGLASS = 6;
	public static final int AMBROSIA = 7;
	
	public static final int DOUBLERFREEZEBUFFTIME = 6000;
	public static final int LUCKLESSBUFFTIME = 8000;
	public static final int WEAKNESSBUFFTIME = 10000;
	public static final int MILLISTOSHOW = 3000;
	
	/**
	 * Width and height are taken from the LUCKLESS image and used to centre every type; type stays
	 * DOUBLER until popUp picks one.
	 */
	public PowerUp(Random r){
		transform = new Matrix();
		rand = r;
		type = PowerUp.DOUBLER;
		width = ZeusImages.getInstance().getPowerUpImage(PowerUp.LUCKLESS).getWidth();
		height = ZeusImages.getInstance().getPowerUpImage(PowerUp.LUCKLESS).getHeight();
	}
	
	public void popUp(float actX, float actY){
		x = actX;
		y = actY;
		//type is randomized
		float typegen = rand.nextFloat();
		if(typegen<=0.15f)
			type = PowerUp.LUCKLESS;
		else if(typegen<=0.3f)
			type = PowerUp.WEAKNESS;
		else if(typegen<=0.41f)
			type = PowerUp.DOUBLER;
		else if(typegen<=0.64f)
			type = PowerUp.FREEZE;
		else if(typegen<=0.8f)
			type = PowerUp.NUKE;
		else if(typegen<=0.94f)
			type = PowerUp.AMBROSIA;
		else
			type = PowerUp.HOURGLASS;	
		onFieldShownTime = 0; //set it to 0 each time it is shown on field
		mBitmap = ZeusImages.getInstance().getPowerUpImage(type);
		onField = true;
	}
	
	/**
	 * Does nothing and returns false unless the sprite is on the field; otherwise it always leaves
	 * the field. While the map's live buff is LUCKLESS or WEAKNESS, a tapped helpful type is used
	 * up with no effect, whereas LUCKLESS and WEAKNESS always apply and replace the running buff.
	 */
	public boolean onTap(){
		boolean isNuke = false;
		Map map = Map.getInstance();
		onFieldShownTime = 0;
		if(onField){
			switch(type){
				case DOUBLER:
					if(map.isActiveABuff && (map.activeBuff.getType() == PowerUp.LUCKLESS || map.activeBuff.getType() == PowerUp.WEAKNESS) ){
						//in this case we do not override the buff cause it is a loss
					} else {
						this.isBuff = true;
						// setActiveBuff comes before setting the flag because ending a previous
						// buff of the same type would clear it.
						Map.getInstance().setActiveBuff(this);
						Map.getInstance().doublerON = true;
						this.activeBuffTime = PowerUp.DOUBLERFREEZEBUFFTIME;
						Settings.extrahit = true;
						Settings.state = "doublerr";
						if(!Settings.isLowGraphics)
							ZeusSound.getInstance().playSound(18);
					}
					//in all cases we decrese onField
					onField = false;
					break;
				case FREEZE:
					if(map.isActiveABuff && (map.activeBuff.getType() == PowerUp.LUCKLESS || map.activeBuff.getType() == PowerUp.WEAKNESS) ){
						//in this case we do not override the buff cause it is a loss
					} else {
						this.isBuff = true;
						Map.getInstance().setActiveBuff(this);
						Map.getInstance().freezeON = true;
						this.activeBuffTime = PowerUp.DOUBLERFREEZEBUFFTIME;
						Settings.extrahit = true;
						Settings.state = "freeze";
						if(!Settings.isLowGraphics)
							ZeusSound.getInstance().playSound(17);
					}
					//in all cases we decrese onField
					
					onField = false;
					break;
				case HOURGLASS:
					if(map.isActiveABuff && (map.activeBuff.getType() == PowerUp.LUCKLESS || map.activeBuff.getType() == PowerUp.WEAKNESS) ){
						//in this case we do not override the buff cause it is a loss
					} else {
						// Only SURVIVAL turns the hourglass into an 8000 ms buff; other modes add
						// 8000 ms to the clock, e.g. 30000 becomes 38000, and only while time is
						// above zero.
						if(Map.getInstance().mode == Map.SURVIVAL){
							this.isBuff = true;
							Map.getInstance().setActiveBuff(this);
							Map.getInstance().hourglassON = true;
							this.activeBuffTime = PowerUp.LUCKLESSBUFFTIME;
							Settings.extrahit = true;
							Settings.state = "hourglass";
						} else{
							if(Map.getInstance().time > 0)
								Map.getInstance().time += PowerUp.LUCKLESSBUFFTIME;
						}
					}
					onField = false;
					break;
				case LUCKLESS:
					this.isBuff = true;
					Map.getInstance().setActiveBuff(this);
					Map.getInstance().lucklessON = true;
					this.activeBuffTime = PowerUp.LUCKLESSBUFFTIME;
					Settings.extrahit = true;
					Settings.state = "luckless";
					onField = false;
					// Counts curses picked up, for badge conditions.
					BadgeConditionCounter.cursesUsed++;
					if(!Settings.isLowGraphics)
						ZeusSound.getInstance().playSound(16);
					break;
				case NUKE:
					if(map.isActiveABuff && (map.activeBuff.getType() == PowerUp.LUCKLESS || map.activeBuff.getType() == PowerUp.WEAKNESS) ){
						//in this case we do not override the buff cause it is a loss
					} else {
						Settings.extrahit = true;
						Settings.state = "nuke";
						isNuke = true;
						// The nuke sound plays whatever isLowGraphics is, unlike the other types;
						// isBuff stays false, so no buff timer starts.
						ZeusSound.getInstance().playSound(20);
					}
					onField = false;
					break;
				case AMBROSIA:
					if(map.isActiveABuff && (map.activeBuff.getType() == PowerUp.LUCKLESS || map.activeBuff.getType() == PowerUp.WEAKNESS) ){
						//in this case we do not override the buff cause it is a loss
					} else {
						this.isBuff = true;
						Map.getInstance().setActiveBuff(this);
						Map.getInstance().ambrosiaON = true;
						this.activeBuffTime = PowerUp.DOUBLERFREEZEBUFFTIME;
						// Ambrosia raises power to 5; WEAKNESS sets it to 1.
						Map.getInstance().setPower(5);
						Settings.extrahit = true;
						Settings.state = "ambrosia";
					}
					//in all cases we decrese onField
					onField = false;
					break;
				case WEAKNESS:
					this.isBuff = true;
					Map.getInstance().setActiveBuff(this);
					Map.getInstance().weaknessON = true;
					this.activeBuffTime = PowerUp.WEAKNESSBUFFTIME;
					Map.getInstance().setPower(1);
					Settings.extrahit = true;
					Settings.state = "weakness";
					onField = false;
					BadgeConditionCounter.cursesUsed++;
					if(!Settings.isLowGraphics)
						ZeusSound.getInstance().playSound(19);
					break;
			}	
		}
		return isNuke;
	}
	
	@Override
	public void draw (Canvas canvas){
		if(onField){
			// Shifting by half the size centres the bitmap on (x, y).
			transform.setTranslate(x-(width/2.0f),y-(height/2.0f));
			canvas.drawBitmap(mBitmap, transform, null);
		}
	}
	
	/**
	 * Hides once more than 3000 ms have built up: 2000 then 1500 gives 3500, so it leaves the
	 * field and resets; exactly 3000 stays shown.
	 */
	public void addShownTime(long timeElapsed) {
		this.onFieldShownTime += timeElapsed;
		if( onFieldShownTime>PowerUp.MILLISTOSHOW ){
			onField = false;
			onFieldShownTime = 0;
		}
	}
	
	/**
	 * An overshoot still ends the buff, e.g. 500 ms left minus an 800 ms step gives -300.
	 */
	public void addBuffTime(long timeElapsed) {
		this.activeBuffTime -= timeElapsed;
		if(this.activeBuffTime <= 0){
			endBuff();
		}
	}
	
	/**
	 * Clears the Map flag only if this power-up started a buff, but always sets the map's
	 * isActiveABuff false, whichever buff the map currently holds; NUKE has no case because it
	 * never sets isBuff.
	 */
	public void endBuff(){
		if(isBuff){
			switch(type){
				case PowerUp.DOUBLER:
					Map.getInstance().doublerON  = false;
					break;
				case PowerUp.FREEZE:
					Map.getInstance().freezeON = false;
					break;
				case PowerUp.AMBROSIA:
					Map.getInstance().ambrosiaON = false;
					break;
				case PowerUp.HOURGLASS:
					Map.getInstance().hourglassON = false;
					break;
				case PowerUp.WEAKNESS:
					Map.getInstance().weaknessON = false;
					break;
				case PowerUp.LUCKLESS:
					Map.getInstance().lucklessON = false;
					break;
			}
		}
		Map.getInstance().setIsActiveBuff(false);
		isBuff = false;		
	}
	
	public int getBuffTimeInSec(){
		// The cast applies to activeBuffTime before the division. One second is added whenever a
		// part of a second remains, e.g. 5500 ms gives 6 and 6000 ms gives 6.
		int secc = (int) activeBuffTime / 1000;
		long secr = activeBuffTime % 1000;
		if( secr > 0){
			secc +=1;
		}
		return secc;
	}
	
	public boolean isActiveBuff(){
		return isBuff;
	}
	
	/**
	 * Stays true after a tap while the buff runs, even though the sprite is no longer drawn.
	 */
	public boolean isShown(){
		return (onField || isBuff);
	}
	
	public boolean isOnField(){
		return onField;
	}
	
	public float getX(){
		return x;
	}
	
	public float getY(){
		return y;
	}
	
	public float getWidth(){
		return width;
	}
	
	public float getHeight(){
		return height;
	}
	
	public int getType(){
		return type;
	}
	
	public Bitmap getImage(){
		return mBitmap;
	}
}
