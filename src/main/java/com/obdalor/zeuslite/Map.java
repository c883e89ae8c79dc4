/*
 * Holds the state of one game session in a lazily created shared instance: mode, level,
 * difficulty, remaining time, kill and safe counters, power, and the flags of the single active
 * power-up buff. PowerUp.onTap reads this state and writes the buff flags directly, while
 * setActiveBuff decides whether a newly tapped buff replaces the current one. nullifyBuffs clears
 * all buff state at once. Fields are reached both directly within the package and through
 * accessors, and only getInstance is synchronized.
 */
package com.obdalor.zeuslite;

public class Map {

	public static final int PARK = 1;
	public static final int FARM = 2;
	public static final int MILITARY_FIELD = 3;
	public static final int BRIDGE = 4;
	public static final int TOWN = 5;
	public static final int DOCK = 6;
	public static final int SUMMIT = 7;
	public static final int FOREST = 8;
	public static final int BUS_STOP = 0;
	
	/**
	 * Values for mode; an HOURGLASS power-up becomes a timed buff only in SURVIVAL and otherwise
	 * adds to time.
	 */
	public static final int SURVIVAL = 2;
	public static final int TIME_CHALLENGE = 1;
	
	public static final int EASY = 1;
	public static final int NORMAL = 2;
	public static final int HARD = 3;
	public static final int EXTRAHARD = 4;
	
	/**
	 * Shared instance handed out by getInstance; the constructor is public, so separately built
	 * instances do not replace it.
	 */
	private static Map _instance = null;

	int level;
	int mode;
	int difficulty;
	long time;
	int peopleKilled = 0;
	int inARowKilled = 0;
	int inARowKilledR = 0;
	int peopleKilledR = 0;
	int santaMinusR = 0;
	int inARowPoint = 0;
	int power = 1;
	/**
	 * Starts equal to peopleMaxSafe, both 45.
	 */
	int peopleSafe = 45;
	int peopleMaxSafe = 45;
	boolean playtime = true;
	boolean suddendeath = false;
	boolean newHighScored = false;
	boolean nuke = false;
//	Power flyer----------------------------------------------
	int flyerTime = 60000;
	float flyerLimes = 1;
//	Power Nuke-----------------------------------------------
	int dropNukeTime = 60000;
	boolean dropNukeOn = false;
	int timeForDropNuke = 0;
	boolean dropNukeReady = false;
 
	float nukeAbiX = 100;
	float nukeAbiY = 100;
//	Power Lightning
	boolean multiLightningOn = false;
//	----------PowerUps
	PowerUp activeBuff;
	boolean isActiveABuff = false;
	boolean freezeON = false;
	boolean doublerON = false;
	boolean weaknessON = false;
	boolean lucklessON = false;
	boolean ambrosiaON = false;
	boolean hourglassON = false;
	
	public Map(int _mode, int _level){
		mode = _mode;
		level = _level;
		// 2*60*1000 gives 120000 ms at the start of a session.
		time = 2*60*1000; //twoMin
	}
	
	public static synchronized Map getInstance(){
		if(_instance == null){
			// The first call picks TIME_CHALLENGE on PARK; setMode and setLevel change them
			// afterwards.
			_instance = new Map(Map.TIME_CHALLENGE, Map.PARK);			
	    }
		return _instance;
	}
	
	public int getMode() {
		return mode;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public int getPeopleKilled() {
		return peopleKilled;
	}
	
	public void setPeopleKilled(int peopleKilled) {
		this.peopleKilled = peopleKilled;
	}
	
	public int getPower() {
		return power;
	}
	
	public void setPower(int power) {
		this.power = power;
	}
	
	public int getPeopleSafe() {
		return peopleSafe;
	}
	
	public void setPeopleSafe(int peopleSafe) {
		this.peopleSafe = peopleSafe;
	}
	
	public long getTime() {
		return time;
	}
	
	/**
	 * Takes an int although time is a long, so callers pass values within int range.
	 */
	public void setTime(int time) {
		this.time = time;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * Drops the reference and every flag without calling endBuff on the old buff, so that PowerUp
	 * keeps its own isBuff value.
	 */
	public void nullifyBuffs(){
		activeBuff = null;
		isActiveABuff = false;
		freezeON = false;
		doublerON = false;
		weaknessON = false;
		lucklessON = false;
		ambrosiaON = false;
		hourglassON = false;
	}
	
	public void setActiveBuff(PowerUp buff){
		// A running curse (LUCKLESS or WEAKNESS) is kept when a DOUBLER or FREEZE arrives; every
		// other pairing replaces the current buff.
		if( isActiveABuff && ( (activeBuff.getType() == PowerUp.LUCKLESS || activeBuff.getType() == PowerUp.WEAKNESS) && (buff.getType() == PowerUp.DOUBLER || buff.getType() == PowerUp.FREEZE) ) ){
			//in this case we do not override the buff cause it is a loss
		} else {
			// Ending the old buff clears its flag here and sets isActiveABuff false, so setting it
			// true must come after; when a type replaces itself, e.g. DOUBLER over DOUBLER, onTap
			// sets doublerON true again after this returns.
			if(isActiveABuff)
				activeBuff.endBuff();
			isActiveABuff = true;
			activeBuff = buff;			
		}
	}
	
	public void setIsActiveBuff(boolean buffer){
		isActiveABuff = buffer;
	}
	
	public boolean isActiveBuff(){
		return isActiveABuff;
	}
	
	public PowerUp getActiveBuff(){
		return activeBuff;
	}
}
