/*
 * Holds one achievement badge: its level, its progress toward the next threshold in
 * levelUpAmounts, and whether it is maxed. It also builds its display text from format strings.
 * levelUpAmounts[level] is the amount needed for the next level, so a badge is maxed once level
 * reaches the array length. setResources must be called before getDescription whenever that text
 * needs the next-level string.
 */
package com.obdalor.zeuslite.badge;

import android.content.res.Resources;

import com.obdalor.zeuslite.R;

public class Badge {
	private int id;
	private String name;	// name of the badge
	private String description;	// description of the badge
	private int level;	// level of the badge
	private Type type;
	private int imageId;
	private int[] levelUpAmounts;	// amounts for a level up
	private int nextAmount; // amount to next level up
	private boolean isMaxed = false;
	private int progress; // number of gained points
	private Resources r;
	
	public Badge(String name, int id, String description, int level, int progress, Type type, int[] lvlUpAm) {
		this.name = name;
		setId(id);
		this.progress = progress;
		this.description = description;
		this.level = level;
		this.type = type;

		// A secret badge that already has a level counts as revealed.
		if(type == Type.SECRET)
			if(level > 0)
				this.type = Type.REVEALED;
		
		levelUpAmounts = lvlUpAm;
		// With amounts {10, 25, 50}, level 3 reaches the length, so the badge starts maxed.
		if(lvlUpAm.length <= level) // maxed
			isMaxed = true;
		else 
			isMaxed = false;
	}
	
	public void setResources(Resources res) { this.r = res; }
	
	public String getName() { return name; }
	
	public void setName(String name) { this.name = name; }

	public String getDescription() {
		String rest = "";
		if(level > 0 && !isMaxed)
			rest = r.getString(R.string.nextlevelof);
		
		String desc = "";
		// The difficulty badge describes its level by name rather than by an amount.
		if(id == 19) {	// difficulty badge		
			desc = getDifficultyString(true);
		}
		else if(id > 8 && id != 11 && id !=28 && id < 13 && id > 21 && 
				id != 26 && id != 27 && id != 30  && id != 31 && id!= 32)
			desc = String.format(description, getNextAmount());
		else
			desc = String.format(description, getNextAmount(), rest);
		
		return desc;
	}

	public void setDescription(String description) { this.description = description; }

	public int getLevel() { return level; }

	public void setLevel(int level) { this.level = level; }

	public Type getType() { return type; }

	public void setType(Type type) { this.type = type; }

	public int[] getLevelUpAmounts() { return levelUpAmounts; }

	public void setLevelUpAmounts(int[] levelUpAmounts) { this.levelUpAmounts = levelUpAmounts; }

	public boolean isMaxed() { return isMaxed; }

	public void setMaxed(boolean isMaxed) { this.isMaxed = isMaxed; }

	public int getProgress() { return progress; }
	
	public boolean setProgress(int progress) {
		boolean ret = false;
		this.progress = progress;
		
		if(isMaxed) {
			// A maxed badge keeps its progress at the last threshold; this needs level to be at
			// least 1.
			this.progress = levelUpAmounts[level-1];
		} else {
			// At most one level is gained per call, and any excess is dropped. With {10, 25, 50}
			// at level 1, progress 60 becomes 25, the level becomes 2 and the method returns true.
			if(progress >= levelUpAmounts[level]) {
				this.progress = levelUpAmounts[level];
				level++;
				ret = true;
				
				if(type == Type.SECRET)
					type = Type.REVEALED;
				
				if(levelUpAmounts.length <= level)
					isMaxed = true;
			}
		}
		
		return ret;
	}
	
	public void levelUp() {}
	
	public void setId(int id) { this.id = id;}
	
	public int getId() {return this.id;}

	public int getImageId() {return this.imageId;}
	
	public void setImageId(int imageId) { this.imageId = imageId;}
	
	public void setNextAmount(int nextAmount) { this.nextAmount = nextAmount;}
	
	public int getNextAmount() { 
		
		// Uses the same indexing as setProgress: the final threshold once maxed, otherwise the
		// next one.
		if(isMaxed) nextAmount = levelUpAmounts[level-1];
		else		nextAmount = levelUpAmounts[level];
		
		return nextAmount;
	}
	
	public int getPlusEnergy() {
		int plus = 0;
		
		// These two badges always give 50; the others give 20, 50 or 100 by level, and 0 at any
		// other level.
		if(id == BadgeRegister.BadgeID.MASOCHIST.getCode() || id == BadgeRegister.BadgeID.MERCIFUL_GOD.getCode())
			plus = 50;
		else if(level == 1)
			plus = 20;
		else if(level == 2)
			plus = 50;
		else if(level == 3)
			plus = 100;
		
		return plus;
	}

	private String getDifficultyString(boolean nextlvl) {
		String newstr = "";
		
		String rest = r.getString(R.string.nextlevelof);
		// The "next level" suffix is shown only for a badge that has started but is not yet maxed.
		if(level == 0 || isMaxed)
			rest = "";
		
		// Level 0 reads easy, 1 reads normal, and every higher level reads hard.
		switch(level) {
		case 0:
			newstr = String.format(description, "easy", rest);
			break;
		case 1:
			newstr = String.format(description, "normal", rest);
			break;
		case 2:
		case 3:
			newstr = String.format(description, "hard", rest);
			break;
		default:
			newstr = String.format(description, "hard", rest);
		}
		
		return newstr;
	}

	// enums
	public enum Type {
		VISIBLE (0), 
		SECRET (1), 
		REVEALED (2), 
		NOT_IMPLEMENTED_YET(3);
		
		int code;
		
		private Type(int code) {
			this.code = code;
		}
	};
	
}
