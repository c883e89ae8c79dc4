/*
 * Keeps one in-memory map of badges, keyed by the integer code that BadgeID and the parallel
 * tables in this class share. The map is built once from string resources plus the level and
 * progress that BadgeStore holds in SQLite. initBadgeRegister must run before any getter or
 * update, because until then the map and the store are null. Updates change the in-memory badge
 * first, then open the store, write that badge's level and progress, and close it again. The list
 * getters drop badges still marked NOT_IMPLEMENTED_YET and return the rest shuffled or sorted.
 */
package com.obdalor.zeuslite.badge;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdalor.zeuslite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class BadgeRegister {

	private static BadgeRegister _instance;
	private SharedPreferences prefs;
	private SharedPreferences.Editor mPrefsEditor;
	/**
	 * Created in initBadgeRegister and opened only around each read or write, then closed again.
	 */
	private BadgeStore bStore;
	
	/*** STATIC DATA ***/
	
	private Map<Integer, Badge> badges = null;
	
	/**
	 * Level-up thresholds per badge, indexed by badge code and passed whole to each Badge. Rows
	 * hold three thresholds, except codes 33 to 35, which hold one.
	 */
	int [][] lvlupAmounts = {
			{5, 15, 50},		//MILITARY_GOD(0),
			{5, 15, 50},		//URBAN_TERROR(1),
			{5, 15, 50},		//LOVEB_NIGHTM(2),
			{5, 15, 50},		//POSEIDON_BF(3),
			{5, 15, 50},		//FARMER_HUNTER(4),
			{20, 40, 100},		//SHARPSHOOTER(5),
			{5, 15, 40},		//ENERGY_JUNKIE(6),
			{5, 15, 40},		//MULTIHIT_JUNKIE(7),
			{4, 6, 8},			//EFFICIENT(8),
			{10, 20, 30},		//MALE_CHAUV(9),
			{10, 20, 30},		//FEMINIST(10),
			{10, 30, 100},		//REBEL(11),
			{5, 10, 20},		//DRUNK(12),
			{15, 30, 70},		//SECOND_SPEED(13),
			{15, 30, 70},		//THIRD_SPEED(14),
			{15, 30, 70},		//FOURTH_SPEED(15),
			{15, 30, 70},		//FIFTH_SPEED(16),
			{15, 30, 70},		//SIXTH_SPEED(17),
			{15, 75, 200},		//SKY_HORROR(18),
			{1, 2, 3},			//RELIABLE(19),
			{120, 120, 120},	//BERSERK(20),
			{750, 1500, 3000},	//LIFEIS2MINS(21),
			{120, 300, 600},	//ROOKIE_SURVIVOR(22),
			{120, 300, 600},	//PRO_SURVIVOR(23),
			{60, 150, 300},		//MASTER_SURVIVOR(24),
			{30, 60, 150},		//GRANDMASTER_SURVIVOR(25),
			{20, 50, 100},		//SURVIVOR(26),
			{20, 50, 100},		//TIME_MANIAC(27),
			{5, 15, 30},		//SOCIALIZED(28),
			{1, 2, 3},			//THUNDER_GOD(29),
			{20, 40, 60},		//ONESHOTONEKILL(30),
			{1000, 10000, 50000},//CARNAGE(31),
			{5, 15, 50},		//TOWN_MASSACRE(32),
			{1},				//NEWBORN(33),
			{1},				//MERCIFUL_GOD(34),
			{1}, 				//MASOCHIST(35)
			{5, 15, 50},		//HARBOR_HORROR(36),
			{5, 15, 50},		//SUMMIT_SAVAGE(37),
			{5, 15, 50}			//FOREST_FRENZY(38)
			
	};
	
	/**
	 * Drawable for each badge, indexed by badge code. A code at or past the length of this array
	 * gets no image id set.
	 */
	int[] imageResourceIds = {
			R.drawable.badge_military_god_01,
			R.drawable.badge_urban_terrorizer_01, 
			R.drawable.badge_lovebirdss_nightmare_01,
			R.drawable.badge_poseidons_best_friend_01,
			R.drawable.badge_farmer_hunter_01,
			R.drawable.badge_sharpshooter_01,
			R.drawable.badge_energy_junkie_01,
			R.drawable.badge_multihit_junkie_01,
			R.drawable.badge_efficient_01,
			R.drawable.badge_male_chauvinist_01,
			R.drawable.badge_feminist_01,
			R.drawable.badge_rebel_01,
			R.drawable.badge_drunk_01,
			R.drawable.badge_2nd_speed_01,
			R.drawable.badge_3rd_speed_01,
			R.drawable.badge_4th_speed_01,
			R.drawable.badge_5th_speed_01,
			R.drawable.badge_6th_speed_01,
			R.drawable.badge_skyhorror_01,
			R.drawable.badge_reliable_01,
			R.drawable.badge_berserk_01,
			R.drawable.badge_lifeis2min_01,
			R.drawable.badge_rookie_survivor_01,
			R.drawable.badge_pro_survivor_01,
			R.drawable.badge_master_survivor_01,
			R.drawable.badge_grandmaster_survivor_01,
			R.drawable.badge_survivor_01,
			R.drawable.badge_timemaniac_01,
			R.drawable.badge_social_networker_01,
			R.drawable.badge_thundergod_01,
			R.drawable.badge_oneshotonekill_01,
			R.drawable.badge_carnage_01,
			R.drawable.badge_town_massacre_01,
			R.drawable.badge_newborn_01,
			R.drawable.badge_merciful_god_01,
			R.drawable.badge_masochist_01,
			R.drawable.badge_harbor_horror_01,
			R.drawable.badge_summit_savage_01,
			R.drawable.badge_forest_frenzy_01
			};
	
	/**
	 * Lazily creates the single instance. It is synchronized so two threads can't both see null
	 * and each create one.
	 */
	public static synchronized BadgeRegister getInstance(){
		if (_instance==null){
			_instance=new BadgeRegister();
		}
		return _instance;
	}
	
	public Badge getBadge(int id){
		return badges.get(id);
	}
	
	public Badge getBadge(BadgeID bid){
		return badges.get(bid.getCode());
	}
	
	/**
	 * Walks codes 0 up to size minus one, which relies on the map keys being exactly the
	 * contiguous codes put in by initBadgeRegister.
	 */
	public ArrayList<Badge> getAllBadges(){
		ArrayList<Badge> badgelist = new ArrayList<Badge>();
		int badgesetsize = badges.size();
		Badge b;
		for(int bi = 0; bi < badgesetsize; bi++){
			b = getBadge(bi);
			if(b.getType() != Badge.Type.NOT_IMPLEMENTED_YET)
				{badgelist.add(b);}
		}
		// The order is randomized on each call.
		Collections.shuffle(badgelist);
		return badgelist;
	}
	
	public ArrayList<Badge> getAllBadgesSorted(String sortBy){
		ArrayList<Badge> badgelist = new ArrayList<Badge>();
		int badgesetsize = badges.size();
		Badge b;
		for(int bi = 0; bi < badgesetsize; bi++){
			b = getBadge(bi);
			if(b.getType() != Badge.Type.NOT_IMPLEMENTED_YET)
			{badgelist.add(b);}
		}
		// Collections.sort is stable, so shuffling first makes badges that tie come out in random
		// order among themselves. Any sortBy other than "level" or "name" returns the shuffled
		// list as is.
		Collections.shuffle(badgelist);
		
		if(sortBy.compareTo("level") == 0){
			Collections.sort(badgelist, new BadgeLevelComparator() );
		}else if(sortBy.compareTo("name") == 0){
			Collections.sort(badgelist, new BadgeNameComparator() );
		}		
		
		return badgelist;
	}
	
	
	/**
	 * Orders by level ascending. For example, a badge at level 2 compared with one at level 0
	 * gives 1, so the level-0 badge comes first.
	 */
	class BadgeLevelComparator implements Comparator<Badge> {
		  @Override
		  public int compare(Badge object1, Badge object2) {
		    return object1.getLevel() == object2.getLevel() ? 0 : object1.getLevel() > object2.getLevel() ? 1 : -1;
		  }
		}
	
	class BadgeNameComparator implements Comparator<Badge> {
		  @Override
		  public int compare(Badge object1, Badge object2) {
		    return object1.getName().compareTo(object2.getName());
		  }
		}
	
	/**
	 * Builds the map only on the first call; later calls return without reading resources or the
	 * database. Codes run from 0 to the length of the names array minus one, so the descriptions
	 * array and lvlupAmounts must have at least that many entries.
	 */
	public void initBadgeRegister(Context context){
		if(badges == null){
		
		// Codes 0 to 8, 13 to 18, 21, 26 to 29, 31, 32 and 36 to 38 become VISIBLE. Every other
		// code stays NOT_IMPLEMENTED_YET unless the secret range below applies.
		HashSet<Integer> implementedBadgeIDs = new HashSet<Integer>();
		for(int bi = 0; bi <= 8; bi++){
			implementedBadgeIDs.add(bi);
		}
		for(int bi = 13; bi <= 18; bi++){
			implementedBadgeIDs.add(bi);
		}
		for(int bi = 26; bi <= 29; bi++){
			implementedBadgeIDs.add(bi);
		}
		implementedBadgeIDs.add(32);
		implementedBadgeIDs.add(31);
		implementedBadgeIDs.add(21);
		
		implementedBadgeIDs.add(36);
		implementedBadgeIDs.add(37);
		implementedBadgeIDs.add(38);
		

		// load shared prefs:	
		prefs = context.getSharedPreferences("ZeusPrefs", 0);
	    mPrefsEditor = prefs.edit();
	    
	    badges = new HashMap<Integer, Badge>();
		String[] badgeDescriptions = context.getResources().getStringArray(R.array.badge_descripitons_array);
		String[] badgeNames = context.getResources().getStringArray(R.array.badge_names_array);
		
		// The store is opened once for the whole load loop and closed after it, so every row read
		// shares one connection.
		bStore = new BadgeStore(context);
		bStore.open();
		
		
		for(int id = 0; id < badgeNames.length; id++){
			Badge.Type type = Badge.Type.NOT_IMPLEMENTED_YET;
			if(implementedBadgeIDs.contains(id)){
				type = Badge.Type.VISIBLE;
			}
			
			// Codes 33, 34 and 35 become SECRET whatever the set above holds, because this check
			// runs after it.
			if(id >= 33 && id < 36){
				type = Badge.Type.SECRET;
			}
			// Level and progress come from the database row with the same code. A code with no row
			// gets 0 for both.
			Badge badge = new Badge(badgeNames[id], id, badgeDescriptions[id], bStore.getBadgeLevelFromDb(id), bStore.getBadgeProgressFromDb(id), type, lvlupAmounts[id]);
			
			badge.setResources(context.getResources());
			
			if(id < imageResourceIds.length )
				badge.setImageId(imageResourceIds[id]);
			badges.put(id, badge);
		}
		
		bStore.close();
		
		
		}
	}
	
	/**
	 * Treats progress as a high-water mark. With stored progress 10, a call with 7 changes nothing
	 * and returns false. A call with 12 sets the value, persists it, and returns what setProgress
	 * reports about a level-up.
	 */
	public boolean updateBadge(BadgeID bid, int progress){
		boolean isLevelUp = false;
		Badge badge = badges.get(bid.getCode());
		if(progress > badge.getProgress()){
			isLevelUp = badge.setProgress(progress);
			
			bStore.open();
			bStore.updateBadgeInDb(badge);
			bStore.close();
			
		}
		return isLevelUp;
	}
	
	/**
	 * Adds a delta instead of setting an absolute value, and persists even when the delta is zero
	 * or negative.
	 */
	public boolean updateBadgeAdd(BadgeID bid, int progress){
		Badge badge = badges.get(bid.getCode());
		boolean isLevelUp = badge.setProgress(badge.getProgress() + progress);
		bStore.open();
		bStore.updateBadgeInDb(badge);
		bStore.close();
		
		return isLevelUp;
	}
	
	/**
	 * Only the in-memory type changes, because the badge table has no column for type.
	 */
	public void badgeRevealed(BadgeID bid){
		Badge badge = badges.get(bid.getCode());
		badge.setType(Badge.Type.REVEALED);
	}
	
	/**
	 * Each code matches the index used by lvlupAmounts, imageResourceIds and the badge string
	 * arrays. Renumbering a code means realigning all of them.
	 */
	public enum BadgeID{
		MILITARY_GOD(0),
		URBAN_TERROR(1),
		LOVEB_NIGHTM(2),
		POSEIDON_BF(3),
		FARMER_HUNTER(4),
		SHARPSHOOTER(5),
		ENERGY_JUNKIE(6),
		MULTIHIT_JUNKIE(7),
		EFFICIENT(8),
		MALE_CHAUV(9),
		FEMINIST(10),
		REBEL(11),
		DRUNK(12),
		SECOND_SPEED(13),
		THIRD_SPEED(14),
		FOURTH_SPEED(15),
		FIFTH_SPEED(16),
		SIXTH_SPEED(17),
		SKY_HORROR(18),
		RELIABLE(19),
		BERSERK(20),
		LIFEIS2MINS(21),
		ROOKIE_SURVIVOR(22),
		PRO_SURVIVOR(23),
		MASTER_SURVIVOR(24),
		GRANDMASTER_SURVIVOR(25),
		SURVIVOR(26),
		TIME_MANIAC(27),
		SOCIALIZED(28),
		THUNDER_GOD(29),
		ONESHOTONEKILL(30),
		CARNAGE(31),
		TOWN_MASSACRE(32),
		NEWBORN(33),
		MERCIFUL_GOD(34),
		MASOCHIST(35),
		HARBOR_HORROR(36),
		SUMMIT_SAVAGE(37),
		FOREST_FRENZY(38);
		
		int code;
		
		private BadgeID(int code){
			this.code = code;
		}
		
		public int getCode(){
			return code;
		}
	}
	
}
