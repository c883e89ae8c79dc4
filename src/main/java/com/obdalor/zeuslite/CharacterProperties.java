/*
 * Keeps the player's name, level, energy and a few flags in the private SharedPreferences file
 * ZeusPrefs, through a lazily created singleton. init must run before any other method, because
 * every accessor uses the prefs and editor it sets. Level and energy are stored next to a
 * signature string built by SHA1Encoder, and their getters return 0 when that signature no longer
 * matches the stored value.
 */
package com.obdalor.zeuslite;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdalor.zeuslite.util.SHA1Encoder;

public class CharacterProperties {

	private static CharacterProperties _instance;
	private SharedPreferences.Editor mPrefsEditor;
	private SharedPreferences prefs;
	
	public static synchronized CharacterProperties getInstance() {
		if (_instance == null) {
			_instance = new CharacterProperties();
		}
		return _instance;
	}
	
	public void init(Context context) {
		prefs = context.getSharedPreferences("ZeusPrefs", Context.MODE_PRIVATE);
		mPrefsEditor = prefs.edit();
		
		//--------------------------
		// sign first time
		//--------------------------
		
		// Character Level
		if (prefs.getString("CharLvlSignature", "b").compareTo("b") == 0) {
			// A signature still holding the default "b" means none has been written yet, so the
			// current value is signed once: level 0 or energy 1000 when unset.
			SHA1Encoder.saveSignaturePref( "CharLvlSignature" , 
					((Integer)(prefs.getInt("ZeusCharacterLevel", 0))).toString() , mPrefsEditor );
		}
		
		// Amount of Energy
		if (prefs.getString("EnergyAmSignature", "b").compareTo("b") == 0) {
			SHA1Encoder.saveSignaturePref( "EnergyAmSignature" , 
					((Integer)(prefs.getInt("ZeusEnergy", 1000))).toString() , mPrefsEditor );
		}
	}
	
	public String getCharacterName() {
		return prefs.getString("ZeusGlobalName", "");
	}

	public void setCharacterName(String characterName) {
		// Also marks the name as changed under ZeusGlobalNameChanged.
		mPrefsEditor.putString("ZeusGlobalName", characterName);
		mPrefsEditor.putBoolean("ZeusGlobalNameChanged", true);
		mPrefsEditor.commit();
	}	
	
	public int getCharacterLevel() {
		
		int lvl = prefs.getInt("ZeusCharacterLevel", 0);

		// A missing signature defaults to the value's own encoding and so passes; a stored
		// signature that differs from the encoding of the stored level makes the method return 0.
		String defValue = SHA1Encoder.encryptEncode(lvl+"");
		String signature = prefs.getString("CharLvlSignature", defValue);
		if ( signature.compareTo( SHA1Encoder.encryptEncode(lvl+"") ) != 0)
			lvl = 0;
		
		return lvl;
	}
	
	public void addLevel() {

		// Starts from the checked level, so a level whose signature fails restarts at 1; the value
		// is committed before its new signature is saved.
		int characterLevel = getCharacterLevel();
		characterLevel++;
		
		mPrefsEditor.putInt("ZeusCharacterLevel", characterLevel);
		mPrefsEditor.commit();

		SHA1Encoder.saveSignaturePref( "CharLvlSignature" , 
				((Integer)characterLevel).toString() , mPrefsEditor );
		
	}	
	
	public void setCharacterLevel(int characterLevel) {
		
		mPrefsEditor.putInt("ZeusCharacterLevel", characterLevel);
		mPrefsEditor.commit();

		SHA1Encoder.saveSignaturePref( "CharLvlSignature" , 
				((Integer)characterLevel).toString() , mPrefsEditor );
		
	}
	
	public int getEnergyAmount() {			

		int energy = prefs.getInt("ZeusEnergy", 1000);
		
		String defValue = SHA1Encoder.encryptEncode(energy+"");
		String signature = prefs.getString("EnergyAmSignature", defValue);
		if ( signature.compareTo( SHA1Encoder.encryptEncode(energy+"") ) != 0)
			energy = 0;

		return energy;
	}
	
	/**
	 * Adds to the checked energy and re-signs the result, so 1000 plus 50 stores 1050; a negative
	 * argument lowers the amount.
	 */
	public void addEnergyAmount(int plusenergy) {

		int energyAmount = getEnergyAmount();
		energyAmount += plusenergy;
		
		mPrefsEditor.putInt("ZeusEnergy", energyAmount);
		mPrefsEditor.commit();

		SHA1Encoder.saveSignaturePref( "EnergyAmSignature" , 
				((Integer)energyAmount).toString() , mPrefsEditor );
		
	}
	
	public void setEnergyAmount(int energyAmount) {

		mPrefsEditor.putInt("ZeusEnergy", energyAmount);
		mPrefsEditor.commit();

		SHA1Encoder.saveSignaturePref( "EnergyAmSignature" , 
				((Integer)energyAmount).toString() , mPrefsEditor );
	}
	
	public String getCharacterLocalName() {
		return prefs.getString("ZeusLocalName", "");
	}

	public void setCharacterLocalName(String characterLocalName) {
		mPrefsEditor.putString("ZeusLocalName", characterLocalName);
		mPrefsEditor.commit();
	}
	
	public boolean isSameName() {
		return prefs.getBoolean("ZeusSameName", false);
	}

	public void setSameName(boolean isSameName) {
		mPrefsEditor.putBoolean("ZeusSameName", isSameName);
		mPrefsEditor.commit();
	}
	
	public boolean isLocalNameSet() {
		return prefs.getBoolean("ZeusIsLocalNameSet", false);
	}

	public void setLocalNameSet(boolean isLocalNameSet) {
		mPrefsEditor.putBoolean("ZeusIsLocalNameSet", isLocalNameSet);
		mPrefsEditor.commit();
	}	
	
	public boolean isFirstCharacterSheet() {
		// Defaults to true until setFirstCharacterSheet stores a value.
		return prefs.getBoolean("ZeusFirstCharacterSheet", true);
	}

	public void setFirstCharacterSheet(boolean firstCharacterSheet) {
		mPrefsEditor.putBoolean("ZeusFirstCharacterSheet", firstCharacterSheet);
		mPrefsEditor.commit();
	}		
	
}
