/*
 * Models one shop ability whose level is saved in SharedPreferences under "AbilityLevel"+id
 * together with a signature key, and whose upgrade and sell prices scale with that level. The
 * constructor seeds a signature when none exists. setLevel and addLevel recompute the prices and
 * write the level plus a fresh signature. getLevel reads the stored value back and falls to 0 when
 * the stored signature disagrees. The per-level bonus comes from levelAmounts, indexed by level
 * minus one.
 */
package com.obdalor.zeuslite.shop;

import android.content.SharedPreferences;

import com.obdalor.zeuslite.util.SHA1Encoder;

public class Ability {
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor mPrefsEditor;
	private int id, level, upgradeCost, downgradeCost, imageId;
	private int[] levelAmounts;
	private String name;
	private String description;
	private boolean isMaxed;
	
	public Ability(int id, int imageId, String name, String description, int level, int upgradeCost, int downgradeCost, int[] lvlAm, SharedPreferences shprefs) {
		this.id = id;
		this.imageId = imageId;
		this.name = name;
		this.description = description;
		this.level = level;
		// Prices scale with level: with a base of 2000 at level 1 the upgrade costs (1+1)*2000 =
		// 4000, and with a base of 1000 selling returns 1*1000 = 1000.
		this.upgradeCost = (1+level)*upgradeCost;
		this.downgradeCost = (level)*downgradeCost;
		this.levelAmounts = lvlAm;
		this.prefs = shprefs;
		
		this.mPrefsEditor = this.prefs.edit();
		
		// "b" marks a missing signature; the signature seeded here is for the level already in
		// preferences, not for the level argument.
		String lastlevel = this.prefs.getString("AbilityLevel" + this.id + "Signature", "b");
		if (lastlevel.compareTo("b")==0) {
			// no signature stored yet: store one for the current level
			SHA1Encoder.saveSignaturePref("AbilityLevel" + this.id + "Signature",
					((Integer)this.prefs.getInt("AbilityLevel" + this.id, 0)).toString(), this.mPrefsEditor);
		}
	}


	public void setImageId(int imageId) {
		this.imageId = imageId;
	}


	/**
	 * Level 1 maps to index 0, so with amounts {60,40,20} level 2 yields 40.
	 */
	public int getAmountOf() {
		// level 0 don't have any amount bonus
		if (this.level == 0) return 0;
		else			
		return levelAmounts[level-1];
		
	}
	
	/**
	 * Below the last level this returns the next level's entry; at the top level it repeats the
	 * current one, e.g. level 3 of three entries returns index 2.
	 */
	public int getNextAmountOf() {
		
		if (this.level < this.levelAmounts.length)
			return levelAmounts[level];
		else			
			return levelAmounts[level-1];
	}
	
	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Reads preferences rather than the level field. A missing signature defaults to the computed
	 * one, so an unsigned value is accepted; only a stored signature that differs resets the
	 * result to 0.
	 */
	public int getLevel() {
		int levele = this.prefs.getInt("AbilityLevel" + this.id, 0);
		String defValue = SHA1Encoder.encryptEncode("" + (levele));
		String signature = this.prefs.getString("AbilityLevel" + this.id + "Signature", defValue);
		// recompute the signature of the stored value to see if there's a match
		String computeSignature = SHA1Encoder.encryptEncode(levele + "");
		if (signature.compareTo(computeSignature)!=0) {
			// the loaded data is not valid
			levele = 0;
		}
		return levele;	
	}


	public void addLevel() {
		this.level++;
		// recompute price
		this.upgradeCost = (1+level)*2000;
		this.downgradeCost = (level)*1000;
		
		saveLevelPermanent();

	}
	
	public void setLevel(int level) {
		this.level = level;
		
		// recompute price
		this.upgradeCost = (1+level)*2000;
		this.downgradeCost = (level)*1000;
		
		saveLevelPermanent();
	}


	/**
	 * The plain level is committed before its signature is written, both through the editor
	 * created in the constructor.
	 */
	private void saveLevelPermanent() {
		this.mPrefsEditor.putInt("AbilityLevel" + this.id, this.level); // save the plain value
		this.mPrefsEditor.commit();
		// saves the signature of the value last saved
		SHA1Encoder.saveSignaturePref("AbilityLevel" + this.id + "Signature",
				((Integer)this.level).toString(), this.mPrefsEditor);
	}


	public int getUpgradeCost() {
		return upgradeCost;
	}


	public void setUpgradeCost(int upgradeCost) {
		this.upgradeCost = upgradeCost;
	}
	
	public int getDowngradeCost() {
		return this.downgradeCost ;
	}


	public void setDowngradeCost(int downgradeCost) {
		this.downgradeCost = downgradeCost;
	}


	public int getImageId() {
		return imageId;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	/**
	 * Depends only on the level field; the isMaxed field does not affect it.
	 */
	public boolean isMaxed() {
		// maxlevel is 3
		if (this.level==3)
			return true;
		else return false;
	}


	public void setMaxed(boolean isMaxed) {
		this.isMaxed = isMaxed;
	}


	public int getId() {
		return id;
	}


	
}
