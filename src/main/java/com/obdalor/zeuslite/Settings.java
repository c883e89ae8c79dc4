/*
 * Global tuning values and per-run flags kept in static fields, plus helpers that map a game setup
 * to its high-score table name and read stored ad preferences. PowerUp.onTap writes state and
 * extrahit when a power-up is tapped, and Map constants choose the branch in getHSTableName. The
 * ad helpers read SharedPreferences and compare a stored signature with one built by SHA1Encoder.
 */
package com.obdalor.zeuslite;

import android.content.SharedPreferences;
import android.os.Build;

import com.obdalor.zeuslite.util.SHA1Encoder;

public class Settings {
	
	static int millisToKillRow = 550;
	static int clausRate = 14;
	/**
	 * Five radius values, indexed from 0 to 4.
	 */
	static float[] Radius = {17f, 21f, 26f, 34f, 48f};
	static float peopleSpeed = 85f;
	static int effectvolume = 2;
	static boolean effects = false;
	/**
	 * Private, unlike the other flags, so it is read and written only through setSounds and
	 * isSounds.
	 */
	private static boolean sounds = false;
	
	public static float screenSize = 1f;
	static float screenWSize = 480;
	static float screenHSize = 320;
	static boolean isTabletSize = false;
	static float density = 1f;
	static int humanSize = 1;
	public static boolean isXmasOn = false;
	public static String locale = "";
	public static final String NOADSKEY = "NOADS_KEY_PLACEHOLDER";
	static boolean isLowGraphics = true;
	
	//states
	static String state = "";
	/**
	 * PowerUp.onTap sets state to a label for the tapped type and sets extrahit to true.
	 */
	static boolean extrahit = false;

	/**
	 * Read from Build once, when the class is initialized.
	 */
	static String device = Build.DEVICE;
	static String model = Build.MODEL;
	static String version = Build.VERSION.RELEASE;
	
	//pup chance
	static float pupchance = 0.04f;
	

	/**
	 * The only instance field, so it exists per Settings object rather than being shared; Map
	 * keeps its own peopleMaxSafe.
	 */
	int peopleMaxSafe = 45;

	
	/**
	 * An unknown mode returns the empty string. Time challenge ignores difficulty and sends an
	 * unknown level to the bri table; survival picks by difficulty, then level, sending an unknown
	 * level to park at that difficulty and an unknown difficulty to park_normalsurvival_table,
	 * e.g. SURVIVAL, SUMMIT, HARD gives ski_hardsurvival_table.
	 */
	public static String getHSTableName(int mode, int level, int difficulty){
		String highscoretable ="";
		if(mode == Map.TIME_CHALLENGE){//timechall mode
			switch(level){
				case Map.BUS_STOP:
					highscoretable = "bus_timechallenge_table";
					break;
				case Map.PARK:
					highscoretable = "park_timechallenge_table";
					break;
				case Map.FARM:
					highscoretable = "farm_timechallenge_table";
					break;
				case Map.MILITARY_FIELD:
					highscoretable = "mil_timechallenge_table";
					break;
				case Map.BRIDGE:
					highscoretable = "bri_timechallenge_table";
					break;
				case Map.TOWN:
					highscoretable = "town_timechallenge_table";
					break;
				case Map.DOCK:
					highscoretable = "dock_timechallenge_table";
					break;
				case Map.SUMMIT:
					highscoretable = "ski_timechallenge_table";
					break;
				case Map.FOREST:
					highscoretable = "forest_timechallenge_table";
					break;
				default:
					highscoretable = "bri_timechallenge_table";
					break;
			}
		}
		// A separate if rather than else; a mode matches at most one of the two checks.
		if(mode == Map.SURVIVAL){//survival mode
			switch(difficulty){
			case Map.EASY:
				switch(level){
					case Map.BUS_STOP:
						highscoretable = "bus_easysurvival_table";
						break;
					case Map.PARK:
						highscoretable = "park_easysurvival_table";
						break;
					case Map.FARM:
						highscoretable = "farm_easysurvival_table";
						break;
					case Map.MILITARY_FIELD:
						highscoretable = "mil_easysurvival_table";
						break;
					case Map.BRIDGE:
						highscoretable = "bri_easysurvival_table";
						break;
					case Map.TOWN:
						highscoretable = "town_easysurvival_table";
						break;
					case Map.DOCK:
						highscoretable = "dock_easysurvival_table";
						break;
					case Map.SUMMIT:
						highscoretable = "ski_easysurvival_table";
						break;
					case Map.FOREST:
						highscoretable = "forest_easysurvival_table";
						break;
					default:
						highscoretable = "park_easysurvival_table";
						break;
				}
				break;
			case Map.NORMAL:
				switch(level){
					case Map.BUS_STOP:
						highscoretable = "bus_normalsurvival_table";
						break;
					case Map.PARK:
						highscoretable = "park_normalsurvival_table";
						break;
					case Map.FARM:
						highscoretable = "farm_normalsurvival_table";
						break;
					case Map.MILITARY_FIELD:
						highscoretable = "mil_normalsurvival_table";
						break;
					case Map.BRIDGE:
						highscoretable = "bri_normalsurvival_table";
						break;
					case Map.TOWN:
						highscoretable = "town_normalsurvival_table";
						break;
					case Map.DOCK:
						highscoretable = "dock_normalsurvival_table";
						break;
					case Map.SUMMIT:
						highscoretable = "ski_normalsurvival_table";
						break;
					case Map.FOREST:
						highscoretable = "forest_normalsurvival_table";
						break;
					default:
						highscoretable = "park_normalsurvival_table";
						break;
				}
				break;
			case Map.HARD:
				switch(level){
					case Map.BUS_STOP:
						highscoretable = "bus_hardsurvival_table";
						break;
					case Map.PARK:
						highscoretable = "park_hardsurvival_table";
						break;
					case Map.FARM:
						highscoretable = "farm_hardsurvival_table";
						break;
					case Map.MILITARY_FIELD:
						highscoretable = "mil_hardsurvival_table";
						break;
					case Map.BRIDGE:
						highscoretable = "bri_hardsurvival_table";
						break;
					case Map.TOWN:
						highscoretable = "town_hardsurvival_table";
						break;
					case Map.DOCK:
						highscoretable = "dock_hardsurvival_table";
						break;
					case Map.SUMMIT:
						highscoretable = "ski_hardsurvival_table";
						break;
					case Map.FOREST:
						highscoretable = "forest_hardsurvival_table";
						break;
					default:
						highscoretable = "park_hardsurvival_table";
						break;
				}
				break;
			case Map.EXTRAHARD:
				switch(level){
					case Map.BUS_STOP:
						highscoretable = "bus_extrahardsurvival_table";
						break;
					case Map.PARK:
						highscoretable = "park_extrahardsurvival_table";
						break;
					case Map.FARM:
						highscoretable = "farm_extrahardsurvival_table";
						break;
					case Map.MILITARY_FIELD:
						highscoretable = "mil_extrahardsurvival_table";
						break;
					case Map.BRIDGE:
						highscoretable = "bri_extrahardsurvival_table";
						break;
					case Map.TOWN:
						highscoretable = "town_extrahardsurvival_table";
						break;
					case Map.DOCK:
						highscoretable = "dock_extrahardsurvival_table";
						break;
					case Map.SUMMIT:
						highscoretable = "ski_extrahardsurvival_table";
						break;
					case Map.FOREST:
						highscoretable = "forest_extrahardsurvival_table";
						break;
					default:
						highscoretable = "park_extrahardsurvival_table";
						break;
				}
				break;
			default:
				highscoretable = "park_normalsurvival_table";
				break;
			}
			
		}
		return highscoretable;
	}
	
	public static void setSounds(boolean mSounds){
		sounds = mSounds;
	}
	
	public static boolean isSounds(){
		return sounds;
	}
	
	//methods for the ZeusLite applicaton
	
	public static boolean isThereAds(SharedPreferences prefs, SharedPreferences.Editor mPrefsEditor){
		// A missing ZeusAds value defaults to true, so ads are on unless the flag is stored false
		// and AdsSignature equals the encoding of NOADSKEY.
		boolean ads_b = prefs.getBoolean("ZeusAds", true);
		String defValue = "";
		defValue = SHA1Encoder.encryptEncode("true");
		String signature = prefs.getString("AdsSignature", defValue);
		// compareTo returning 0 means the two strings are equal.
		if(!ads_b && (signature.compareTo( SHA1Encoder.encryptEncode(Settings.NOADSKEY) )==0)){
			ads_b = false;
		} else {
			ads_b = true;
		}
		
		return ads_b;
	}
	
	public static boolean isSpecOffered(SharedPreferences prefs, SharedPreferences.Editor mPrefsEditor){
		// Same test with ZeusSpecOffered and SpecOfferSignature: returns false only when the flag
		// is false and the signature matches the NOADSKEY encoding, otherwise true.
		boolean ads_b = prefs.getBoolean("ZeusSpecOffered", false);
		String defValue = SHA1Encoder.encryptEncode("false");
		String signature = prefs.getString("SpecOfferSignature", defValue);
		if(!ads_b && (signature.compareTo( SHA1Encoder.encryptEncode(Settings.NOADSKEY) )==0)){
			ads_b = false;
		} else {
			ads_b = true;
		}
		
		return ads_b;
	}
}
