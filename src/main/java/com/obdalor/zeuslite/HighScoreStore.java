/*
 * Stores game high scores and a few app settings in one local SQLite database, with a five-entry
 * score table for each map and mode pair and a single-row settings table keyed by record equal to
 * 1. The nested helper builds and seeds every table on a fresh install, and when the stored
 * version is older it runs only the creation and settings steps that version lacks. open() must be
 * called before any other method, since every read and write goes through the handle it assigns,
 * and close() afterwards. putHighScore reads a table's current ranks in order, pushes lower rows
 * down one rank, drops the fifth row and inserts the new score in the freed place.
 */
package com.obdalor.zeuslite;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

/**
 * Holds only the context, the helper and the open handle; no score is cached between calls, so
 * each getter reflects the rows as they are when it runs.
 */
public class HighScoreStore {
	/*
	 * Table properties
	 */
	private static final String TAG = "High_Score_Store";
	/**
	 * The same name is given to the helper and to getDatabasePath, so m_DBFile points at the file
	 * the helper opens.
	 */
	private static final String DATABASE_NAME = "high_score";
	/**
	 * Static, so it holds the path from whichever helper was constructed last; it is assigned in
	 * the helper constructor before any database is opened.
	 */
	private static File m_DBFile;
    /*
     * TABLE NAMES
     */
    //Bus Stop
    public static final String TABLE_EASY_SURVIVAL_BUS = "bus_easysurvival_table";
	/**
	 * Tables come in sets of five per map (easy, normal, hard and extra-hard survival, and time
	 * challenge), all with one column layout; callers pass these public names as the tablename
	 * argument of every score method.
	 */
	public static final String TABLE_NORMAL_SURVIVAL_BUS = "bus_normalsurvival_table";
	public static final String TABLE_HARD_SURVIVAL_BUS = "bus_hardsurvival_table";
    public static final String TABLE_EXTRAHARD_SURVIVAL_BUS = "bus_extrahardsurvival_table";
	public static final String TABLE_TIME_CHALLENGE_BUS = "bus_timechallenge_table";
    //Military Field
    public static final String TABLE_EASY_SURVIVAL_MIL = "mil_easysurvival_table";
	public static final String TABLE_NORMAL_SURVIVAL_MIL = "mil_normalsurvival_table";
	public static final String TABLE_HARD_SURVIVAL_MIL = "mil_hardsurvival_table";
    public static final String TABLE_EXTRAHARD_SURVIVAL_MIL = "mil_extrahardsurvival_table";
	public static final String TABLE_TIME_CHALLENGE_MIL = "mil_timechallenge_table";
    //Farm
    public static final String TABLE_EASY_SURVIVAL_FARM = "farm_easysurvival_table";
    public static final String TABLE_NORMAL_SURVIVAL_FARM = "farm_normalsurvival_table";
    public static final String TABLE_HARD_SURVIVAL_FARM = "farm_hardsurvival_table";
    public static final String TABLE_EXTRAHARD_SURVIVAL_FARM = "farm_extrahardsurvival_table";
    public static final String TABLE_TIME_CHALLENGE_FARM = "farm_timechallenge_table";
    //Park
    public static final String TABLE_EASY_SURVIVAL_PARK = "park_easysurvival_table";
    public static final String TABLE_NORMAL_SURVIVAL_PARK = "park_normalsurvival_table";
    public static final String TABLE_HARD_SURVIVAL_PARK = "park_hardsurvival_table";
    public static final String TABLE_EXTRAHARD_SURVIVAL_PARK = "park_extrahardsurvival_table";
    public static final String TABLE_TIME_CHALLENGE_PARK = "park_timechallenge_table";
    //Bridge
    public static final String TABLE_EASY_SURVIVAL_BRI = "bri_easysurvival_table";
    public static final String TABLE_NORMAL_SURVIVAL_BRI = "bri_normalsurvival_table";
    public static final String TABLE_HARD_SURVIVAL_BRI = "bri_hardsurvival_table";
    public static final String TABLE_EXTRAHARD_SURVIVAL_BRI = "bri_extrahardsurvival_table";
    public static final String TABLE_TIME_CHALLENGE_BRI = "bri_timechallenge_table";
    //Town
    public static final String TABLE_EASY_SURVIVAL_TOWN = "town_easysurvival_table";
    public static final String TABLE_NORMAL_SURVIVAL_TOWN = "town_normalsurvival_table";
    public static final String TABLE_HARD_SURVIVAL_TOWN = "town_hardsurvival_table";
    public static final String TABLE_EXTRAHARD_SURVIVAL_TOWN = "town_extrahardsurvival_table";
    public static final String TABLE_TIME_CHALLENGE_TOWN = "town_timechallenge_table";
    //Dock
    public static final String TABLE_EASY_SURVIVAL_DOCK = "dock_easysurvival_table";
    public static final String TABLE_NORMAL_SURVIVAL_DOCK = "dock_normalsurvival_table";
    public static final String TABLE_HARD_SURVIVAL_DOCK = "dock_hardsurvival_table";
    public static final String TABLE_EXTRAHARD_SURVIVAL_DOCK = "dock_extrahardsurvival_table";
    public static final String TABLE_TIME_CHALLENGE_DOCK = "dock_timechallenge_table";
    //Ski
    public static final String TABLE_EASY_SURVIVAL_SKI = "ski_easysurvival_table";
    public static final String TABLE_NORMAL_SURVIVAL_SKI = "ski_normalsurvival_table";
    public static final String TABLE_HARD_SURVIVAL_SKI = "ski_hardsurvival_table";
    public static final String TABLE_EXTRAHARD_SURVIVAL_SKI = "ski_extrahardsurvival_table";
    public static final String TABLE_TIME_CHALLENGE_SKI = "ski_timechallenge_table";
    //Forest
    public static final String TABLE_EASY_SURVIVAL_FOREST = "forest_easysurvival_table";
    public static final String TABLE_NORMAL_SURVIVAL_FOREST = "forest_normalsurvival_table";
    public static final String TABLE_HARD_SURVIVAL_FOREST = "forest_hardsurvival_table";
    public static final String TABLE_EXTRAHARD_SURVIVAL_FOREST = "forest_extrahardsurvival_table";
    public static final String TABLE_TIME_CHALLENGE_FOREST = "forest_timechallenge_table";

	/**
	 * Holds one row, created with record 1, and every settings getter and setter selects or
	 * updates that row by record=1.
	 */
	public static final String TABLE_SETTINGS = "settings_table";

	// table fields
	public static final String KEY_ID = "id";
	/**
	 * Declared unique in every score table, so no two rows of a table can hold the same rank at
	 * any moment; this is why the rank shifts in putHighScore must run from the bottom up.
	 */
	public static final String KEY_RANK = "rank";
	public static final String KEY_NAME = "name";
	/**
	 * Declared integer, though the insert and update methods put it as a decimal string; SQLite's
	 * integer affinity stores such text as an integer, so ordering and getInt still work on it.
	 */
	public static final String KEY_POINTS = "points";
	public static final String KEY_MAP = "map";
	/**
	 * Seeded rows carry 0 and rows written through insertHighScore or putHighScore carry 1;
	 * getHighestHighScorePoint reads only rows with 1.
	 */
	public static final String KEY_ISPLAYER_SCORE = "isplayerscore";

	/**
	 * Unique key of the settings row; the seed uses 1 and all settings queries look up record=1.
	 */
	private static final String KEY_RECORD = "record";
	/**
	 * Stored as 0 or 1 by changeGraphics and read back by getGraphics; a fresh install seeds it as
	 * 1.
	 */
	private static final String KEY_GRAPHICS = "islowgraphics";
	/**
	 * Set to 1 by rateClicked and tested for 1 by isRateClicked; seeded as 0.
	 */
	private static final String KEY_RATECLICKED = "israteclicked";
	/**
	 * Integer counter written whole by addTime and returned by showedTimes; seeded as 0.
	 */
	private static final String KEY_SHOWEDTIMES = "showedtimes";
    /**
     * Flag read by isNoteShowed and set to 1 by noteDone; its seed value depends on whether the
     * row came from onCreate or from an upgrade.
     */
    private static final String KEY_NOTE = "note";
	
	/*
	 * SQL commands
	 */
    private static final String SKI_EASYSURV_CREATE = 
		"create table if not exists " + TABLE_EASY_SURVIVAL_SKI + " (id integer primary key autoincrement, "
	+ KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
	+ KEY_ISPLAYER_SCORE + " integer not null); ";
    /**
     * Every score table statement builds the same schema: autoincrement id, unique rank, name,
     * points, map and player flag. "if not exists" makes the statement do nothing when the table
     * is already there, so running it again during an upgrade keeps existing rows.
     */
    private static final String SKI_NORMALSURV_CREATE = 
            "create table if not exists " + TABLE_NORMAL_SURVIVAL_SKI + " (id integer primary key autoincrement, "
            + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
            + KEY_ISPLAYER_SCORE + " integer not null); ";
    private static final String SKI_HARDSURV_CREATE = 
            "create table if not exists " + TABLE_HARD_SURVIVAL_SKI + " (id integer primary key autoincrement, "
            + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
            + KEY_ISPLAYER_SCORE + " integer not null);";
    private static final String SKI_EXTRAHARDSURV_CREATE = 
            "create table if not exists " + TABLE_EXTRAHARD_SURVIVAL_SKI + " (id integer primary key autoincrement, "
            + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
            + KEY_ISPLAYER_SCORE + " integer not null);";
    private static final String SKI_TIMECH_CREATE =         
		"create table if not exists " + TABLE_TIME_CHALLENGE_SKI + " (id integer primary key autoincrement, "
	+ KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
	+ KEY_ISPLAYER_SCORE + " integer not null); ";
 
    /**
     * Dock, ski and forest statements are executed only from create3newmapTables.
     */
    private static final String DOCK_EASYSURV_CREATE = 
        "create table if not exists " + TABLE_EASY_SURVIVAL_DOCK + " (id integer primary key autoincrement, "
    + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
    + KEY_ISPLAYER_SCORE + " integer not null); ";
    private static final String DOCK_NORMALSURV_CREATE = 
                "create table if not exists " + TABLE_NORMAL_SURVIVAL_DOCK + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null); ";
    private static final String DOCK_HARDSURV_CREATE = 
                "create table if not exists " + TABLE_HARD_SURVIVAL_DOCK + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null);";
    private static final String DOCK_EXTRAHARDSURV_CREATE = 
                "create table if not exists " + TABLE_EXTRAHARD_SURVIVAL_DOCK + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null);";
    private static final String DOCK_TIMECH_CREATE =         
            "create table if not exists " + TABLE_TIME_CHALLENGE_DOCK + " (id integer primary key autoincrement, "
        + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
        + KEY_ISPLAYER_SCORE + " integer not null); ";
     
    private static final String FOREST_EASYSURV_CREATE = 
        "create table if not exists " + TABLE_EASY_SURVIVAL_FOREST + " (id integer primary key autoincrement, "
    + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
    + KEY_ISPLAYER_SCORE + " integer not null); ";
    private static final String FOREST_NORMALSURV_CREATE = 
                "create table if not exists " + TABLE_NORMAL_SURVIVAL_FOREST + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null); ";
    private static final String FOREST_HARDSURV_CREATE = 
                "create table if not exists " + TABLE_HARD_SURVIVAL_FOREST + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null);";
    private static final String FOREST_EXTRAHARDSURV_CREATE = 
                "create table if not exists " + TABLE_EXTRAHARD_SURVIVAL_FOREST + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null);";
    private static final String FOREST_TIMECH_CREATE =         
            "create table if not exists " + TABLE_TIME_CHALLENGE_FOREST + " (id integer primary key autoincrement, "
        + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
        + KEY_ISPLAYER_SCORE + " integer not null); "; 

    /**
     * Town statements are executed only from createTownTables.
     */
    private static final String TOWN_EASYSURV_CREATE = 
        "create table if not exists " + TABLE_EASY_SURVIVAL_TOWN + " (id integer primary key autoincrement, "
    + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
    + KEY_ISPLAYER_SCORE + " integer not null); ";
    private static final String TOWN_NORMALSURV_CREATE = 
                "create table if not exists " + TABLE_NORMAL_SURVIVAL_TOWN + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null); ";
    private static final String TOWN_HARDSURV_CREATE = 
                "create table if not exists " + TABLE_HARD_SURVIVAL_TOWN + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null);";
    private static final String TOWN_EXTRAHARDSURV_CREATE = 
                "create table if not exists " + TABLE_EXTRAHARD_SURVIVAL_TOWN + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null);";
    private static final String TOWN_TIMECH_CREATE =         
            "create table if not exists " + TABLE_TIME_CHALLENGE_TOWN + " (id integer primary key autoincrement, "
        + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
        + KEY_ISPLAYER_SCORE + " integer not null); ";

    //bridge
    private static final String BRI_EASYSURV_CREATE = 
        "create table if not exists " + TABLE_EASY_SURVIVAL_BRI + " (id integer primary key autoincrement, "
    + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
    + KEY_ISPLAYER_SCORE + " integer not null); ";
    /**
     * Bridge, park, bus, military and farm statements are executed from createNewTables.
     */
    private static final String BRI_NORMALSURV_CREATE = 
                "create table if not exists " + TABLE_NORMAL_SURVIVAL_BRI + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null); ";
    private static final String BRI_HARDSURV_CREATE = 
                "create table if not exists " + TABLE_HARD_SURVIVAL_BRI + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null);";
    private static final String BRI_EXTRAHARDSURV_CREATE = 
                "create table if not exists " + TABLE_EXTRAHARD_SURVIVAL_BRI + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null);";
    private static final String BRI_TIMECH_CREATE =         
            "create table if not exists " + TABLE_TIME_CHALLENGE_BRI + " (id integer primary key autoincrement, "
        + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
        + KEY_ISPLAYER_SCORE + " integer not null); ";
    
    // park
    private static final String PARK_EASYSURV_CREATE = 
        "create table if not exists " + TABLE_EASY_SURVIVAL_PARK + " (id integer primary key autoincrement, "
    + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
    + KEY_ISPLAYER_SCORE + " integer not null); ";
    private static final String PARK_NORMALSURV_CREATE = 
                "create table if not exists " + TABLE_NORMAL_SURVIVAL_PARK + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null); ";
    private static final String PARK_HARDSURV_CREATE = 
                "create table if not exists " + TABLE_HARD_SURVIVAL_PARK + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null);";
    private static final String PARK_EXTRAHARDSURV_CREATE = 
                "create table if not exists " + TABLE_EXTRAHARD_SURVIVAL_PARK + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null);";
    private static final String PARK_TIMECH_CREATE =         
            "create table if not exists " + TABLE_TIME_CHALLENGE_PARK + " (id integer primary key autoincrement, "
        + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
        + KEY_ISPLAYER_SCORE + " integer not null); ";
    
	//bus stop
	private static final String BUS_EASYSURV_CREATE = 
		"create table if not exists " + TABLE_EASY_SURVIVAL_BUS + " (id integer primary key autoincrement, "
	+ KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
	+ KEY_ISPLAYER_SCORE + " integer not null); ";
	private static final String BUS_NORMALSURV_CREATE = 
			"create table if not exists " + TABLE_NORMAL_SURVIVAL_BUS + " (id integer primary key autoincrement, "
			+ KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
			+ KEY_ISPLAYER_SCORE + " integer not null); ";
	private static final String BUS_HARDSURV_CREATE = 
			"create table if not exists " + TABLE_HARD_SURVIVAL_BUS + " (id integer primary key autoincrement, "
			+ KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
			+ KEY_ISPLAYER_SCORE + " integer not null);";
	private static final String BUS_EXTRAHARDSURV_CREATE = 
			"create table if not exists " + TABLE_EXTRAHARD_SURVIVAL_BUS + " (id integer primary key autoincrement, "
			+ KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
			+ KEY_ISPLAYER_SCORE + " integer not null);";
	private static final String BUS_TIMECH_CREATE =         
		"create table if not exists " + TABLE_TIME_CHALLENGE_BUS + " (id integer primary key autoincrement, "
	+ KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
	+ KEY_ISPLAYER_SCORE + " integer not null); ";
	
	//military
	private static final String MIL_EASYSURV_CREATE = 
		"create table if not exists " + TABLE_EASY_SURVIVAL_MIL + " (id integer primary key autoincrement, "
	+ KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
	+ KEY_ISPLAYER_SCORE + " integer not null); ";
	private static final String MIL_NORMALSURV_CREATE = 
			"create table if not exists " + TABLE_NORMAL_SURVIVAL_MIL + " (id integer primary key autoincrement, "
			+ KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
			+ KEY_ISPLAYER_SCORE + " integer not null); ";
	private static final String MIL_HARDSURV_CREATE = 
			"create table if not exists " + TABLE_HARD_SURVIVAL_MIL + " (id integer primary key autoincrement, "
			+ KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
			+ KEY_ISPLAYER_SCORE + " integer not null);";
	private static final String MIL_EXTRAHARDSURV_CREATE = 
			"create table if not exists " + TABLE_EXTRAHARD_SURVIVAL_MIL + " (id integer primary key autoincrement, "
			+ KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
			+ KEY_ISPLAYER_SCORE + " integer not null);";
	private static final String MIL_TIMECH_CREATE =         
		"create table if not exists " + TABLE_TIME_CHALLENGE_MIL + " (id integer primary key autoincrement, "
	+ KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
	+ KEY_ISPLAYER_SCORE + " integer not null); ";

    //farm
    private static final String FARM_EASYSURV_CREATE = 
        "create table if not exists " + TABLE_EASY_SURVIVAL_FARM + " (id integer primary key autoincrement, "
    + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
    + KEY_ISPLAYER_SCORE + " integer not null); ";
    private static final String FARM_NORMALSURV_CREATE = 
                "create table if not exists " + TABLE_NORMAL_SURVIVAL_FARM + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null); ";
    private static final String FARM_HARDSURV_CREATE = 
                "create table if not exists " + TABLE_HARD_SURVIVAL_FARM + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null);";
    private static final String FARM_EXTRAHARDSURV_CREATE = 
                "create table if not exists " + TABLE_EXTRAHARD_SURVIVAL_FARM + " (id integer primary key autoincrement, "
                + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
                + KEY_ISPLAYER_SCORE + " integer not null);";
    private static final String FARM_TIMECH_CREATE =         
            "create table if not exists " + TABLE_TIME_CHALLENGE_FARM + " (id integer primary key autoincrement, "
        + KEY_RANK + " integer not null unique, " + KEY_NAME + " text not null, " + KEY_POINTS + " integer not null, " + KEY_MAP + " text not null, "
        + KEY_ISPLAYER_SCORE + " integer not null); ";
	
	//settings table
	private static final String SETTINGS_CREATE = 
		"create table if not exists " + TABLE_SETTINGS + " (id integer primary key autoincrement, "
	+ KEY_RECORD + " integer not null unique, "
	+ KEY_GRAPHICS + " integer not null, "
	+ KEY_RATECLICKED + " integer not null, "
	+ KEY_SHOWEDTIMES + " integer not null, "
    + KEY_NOTE + " integer not null);";
	
	// fields index
	public static final int INDEX_ID         = 0;
	/**
	 * Column positions in the projection id, rank, name, points, map that the score queries
	 * request, so getInt(INDEX_POINTS) reads the points column; changing the order of a projection
	 * means changing these.
	 */
	public static final int INDEX_RANK       = 1;
	public static final int INDEX_NAME  	 = 2;
	public static final int INDEX_POINTS  	 = 3;
	public static final int INDEX_MAP  		 = 4;
	public static final int INDEX_ISPLAYER_SCORE 		 = 5;	
	
	// database and version
	private static final int DATABASE_VERSION = 17;
	
	
	/**
	 * Kept only to build the helper in the constructor.
	 */
	private final Context context;
	/**
	 * Created in the constructor; it opens the database in open() and is closed in close().
	 */
	private DatabaseHelper DBHelper;	
	/**
	 * Null until open() runs; every query, insert, update and settings method dereferences it.
	 */
	private SQLiteDatabase db;

	/**
	 * Database helper
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		HighScoreStore hst;

		/**
		 * Passes the name and version 17 to SQLiteOpenHelper, which opens nothing yet; the first
		 * getWritableDatabase call decides between onCreate and onUpgrade from the version stored
		 * in the file.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			
			// getDatabasePath only resolves the path under the app's database directory; the file
			// may not exist yet.
			m_DBFile = context.getDatabasePath (DATABASE_NAME );
		}

		/**
		 * Runs once, when the database file has no stored version. It builds all 45 score tables
		 * (nine maps of five tables each) through the same three methods that onUpgrade uses, so a
		 * new install and a fully upgraded one end up with the same score tables.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// create tables
			createNewTables(db);
			// Town tables and the dock, ski and forest tables are built by the methods that the
			// version 14 and 17 upgrade steps also call.
			createTownTables(db);
            create3newmapTables(db);
			
			// settings table
			db.execSQL(SETTINGS_CREATE);
			// Seeds the single settings row with record 1, low graphics 1, rate clicked 0, shown
			// times 0 and note 0; the upgrade path for versions below 11 seeds note as 1 instead.
			String insert = "INSERT INTO "+TABLE_SETTINGS+"("+KEY_RECORD+","+KEY_GRAPHICS+","+KEY_RATECLICKED+","+KEY_SHOWEDTIMES+","+KEY_NOTE+") VALUES (1,1,0,0,0 );";
            db.execSQL( insert );
		}
		
		/*
		 * creates new tables, used also in update
		 */
		public void createNewTables(SQLiteDatabase db) {
			// create tables
			//bus
			db.execSQL(BUS_TIMECH_CREATE);
			db.execSQL(BUS_EASYSURV_CREATE);
			db.execSQL(BUS_NORMALSURV_CREATE);
			db.execSQL(BUS_HARDSURV_CREATE);
			db.execSQL(BUS_EXTRAHARDSURV_CREATE);
			//farm
            db.execSQL(FARM_TIMECH_CREATE);
            db.execSQL(FARM_EASYSURV_CREATE);
            db.execSQL(FARM_NORMALSURV_CREATE);
            db.execSQL(FARM_HARDSURV_CREATE);
            db.execSQL(FARM_EXTRAHARDSURV_CREATE);
			//military
			db.execSQL(MIL_TIMECH_CREATE);
			db.execSQL(MIL_EASYSURV_CREATE);
			db.execSQL(MIL_NORMALSURV_CREATE);
			db.execSQL(MIL_HARDSURV_CREATE);
			db.execSQL(MIL_EXTRAHARDSURV_CREATE);
			//park
            db.execSQL(PARK_TIMECH_CREATE);
            db.execSQL(PARK_EASYSURV_CREATE);
            db.execSQL(PARK_NORMALSURV_CREATE);
            db.execSQL(PARK_HARDSURV_CREATE);
            db.execSQL(PARK_EXTRAHARDSURV_CREATE);
            //bridge
            db.execSQL(BRI_TIMECH_CREATE);
            db.execSQL(BRI_EASYSURV_CREATE);
            db.execSQL(BRI_NORMALSURV_CREATE);
            db.execSQL(BRI_HARDSURV_CREATE);
            db.execSQL(BRI_EXTRAHARDSURV_CREATE);

            //preload highscore table entries
            String tables[] = {
            		TABLE_TIME_CHALLENGE_MIL,
            		TABLE_HARD_SURVIVAL_MIL,
            		TABLE_NORMAL_SURVIVAL_MIL,
            		TABLE_EASY_SURVIVAL_MIL,
            		TABLE_EXTRAHARD_SURVIVAL_MIL,
            		
            		//farm
            		TABLE_TIME_CHALLENGE_FARM,
                    TABLE_HARD_SURVIVAL_FARM,
                    TABLE_NORMAL_SURVIVAL_FARM,
                    TABLE_EASY_SURVIVAL_FARM,
                    TABLE_EXTRAHARD_SURVIVAL_FARM,
					//park
                    TABLE_TIME_CHALLENGE_PARK,
                    TABLE_HARD_SURVIVAL_PARK,
                    TABLE_NORMAL_SURVIVAL_PARK,
                    TABLE_EASY_SURVIVAL_PARK,
                    TABLE_EXTRAHARD_SURVIVAL_PARK,
					//bus
                    TABLE_TIME_CHALLENGE_BUS,
                    TABLE_HARD_SURVIVAL_BUS,
                    TABLE_NORMAL_SURVIVAL_BUS,
                    TABLE_EASY_SURVIVAL_BUS,
                    TABLE_EXTRAHARD_SURVIVAL_BUS,
					//bridge
                    TABLE_TIME_CHALLENGE_BRI,
                    TABLE_HARD_SURVIVAL_BRI,
                    TABLE_NORMAL_SURVIVAL_BRI,
                    TABLE_EASY_SURVIVAL_BRI,
                    TABLE_EXTRAHARD_SURVIVAL_BRI
                };     
            // Walks the 25 names above, which are grouped five per map with the extra-hard table
            // fifth, so j%5 == 4 picks out the extra-hard tables, whose seeded points are half the
            // others. For j = 0, the military time challenge table, the rows get 2000, 1600, 1200,
            // 800 and 400; for j = 4 they get 1000, 800, 600, 400 and 200. The bound 25 must match
            // the array length.
            for(int j = 0; j < 25; j++){
                int point = 2000;
                if( j%5 == 4 )
                    point = 1000;
                // Ranks 1 to 5 are inserted with fixed names and map labels that do not depend on
                // the table, and isplayerscore 0 keeps these rows out of getHighestHighScorePoint.
                // Because rank is unique, this insert throws an SQLException if the table already
                // holds a rank 1 row.
                String insert = "INSERT INTO "+ tables[j] +"(rank,name,map,points,isplayerscore) VALUES (1,'Zeus','Bus Stop',"+point+", 0 );";
                db.execSQL( insert );        
                point = 1600;
                if( j%5 == 4 )
                    point = 800;
                insert = "INSERT INTO "+ tables[j] +"(rank,name,map,points,isplayerscore) VALUES (2,'Ares','Military Field',"+point+", 0 );";
                db.execSQL( insert );
                point = 1200;
                if( j%5 == 4 )
                    point = 600;
                insert = "INSERT INTO "+ tables[j] +"(rank,name,map,points,isplayerscore) VALUES (3,'Poseidon','Bridge',"+point+", 0 );";
                db.execSQL( insert );
                point = 800;
                if( j%5 == 4 )
                    point = 400;
                insert = "INSERT INTO "+ tables[j] +"(rank,name,map,points,isplayerscore) VALUES (4,'Demeter','Farm',"+point+", 0 );";
                db.execSQL( insert );
                point = 400;
                if( j%5 == 4 )
                    point = 200;
                insert = "INSERT INTO "+ tables[j] +"(rank,name,map,points,isplayerscore) VALUES (5,'Aphrodite','Park',"+point+", 0 );";
                db.execSQL( insert );
            }
		}
		
	    /**
	     * Creates the five town tables and seeds them with the same five rows as createNewTables
	     * does.
	     */
	    private void createTownTables(SQLiteDatabase db){
	        db.execSQL(TOWN_TIMECH_CREATE);
	        db.execSQL(TOWN_EASYSURV_CREATE);
	        db.execSQL(TOWN_NORMALSURV_CREATE);
	        db.execSQL(TOWN_HARDSURV_CREATE);
	        db.execSQL(TOWN_EXTRAHARDSURV_CREATE);
	        
            //preload highscore table entries
            String tables[] = {
                    TABLE_TIME_CHALLENGE_TOWN,
                    TABLE_HARD_SURVIVAL_TOWN,
                    TABLE_NORMAL_SURVIVAL_TOWN,
                    TABLE_EASY_SURVIVAL_TOWN,
                    TABLE_EXTRAHARD_SURVIVAL_TOWN      
                };     
            // The j%5 test keeps the pattern of the other seeding loops; with five names it is
            // true only at j = 4, the extra-hard town table, which gets 1000 down to 200.
            for(int j = 0; j < 5; j++){
                int point = 2000;
                if( j%5 == 4 )
                    point = 1000;
                String insert = "INSERT INTO "+ tables[j] +"(rank,name,map,points,isplayerscore) VALUES (1,'Zeus','Bus Stop',"+point+", 0 );";
                db.execSQL( insert );        
                point = 1600;
                if( j%5 == 4 )
                    point = 800;
                insert = "INSERT INTO "+ tables[j] +"(rank,name,map,points,isplayerscore) VALUES (2,'Ares','Military Field',"+point+", 0 );";
                db.execSQL( insert );
                point = 1200;
                if( j%5 == 4 )
                    point = 600;
                insert = "INSERT INTO "+ tables[j] +"(rank,name,map,points,isplayerscore) VALUES (3,'Poseidon','Bridge',"+point+", 0 );";
                db.execSQL( insert );
                point = 800;
                if( j%5 == 4 )
                    point = 400;
                insert = "INSERT INTO "+ tables[j] +"(rank,name,map,points,isplayerscore) VALUES (4,'Demeter','Farm',"+point+", 0 );";
                db.execSQL( insert );
                point = 400;
                if( j%5 == 4 )
                    point = 200;
                insert = "INSERT INTO "+ tables[j] +"(rank,name,map,points,isplayerscore) VALUES (5,'Aphrodite','Park',"+point+", 0 );";
                db.execSQL( insert );
            }
	    }
	    
        /**
         * Creates and seeds the dock, ski and forest tables; onUpgrade calls it for any stored
         * version below 17, and onCreate calls it on a fresh install.
         */
        private void create3newmapTables(SQLiteDatabase db){
            //dock
            db.execSQL(DOCK_TIMECH_CREATE);
            db.execSQL(DOCK_EASYSURV_CREATE);
            db.execSQL(DOCK_NORMALSURV_CREATE);
            db.execSQL(DOCK_HARDSURV_CREATE);
            db.execSQL(DOCK_EXTRAHARDSURV_CREATE);
            //ski
            db.execSQL(SKI_TIMECH_CREATE);
            db.execSQL(SKI_EASYSURV_CREATE);
            db.execSQL(SKI_NORMALSURV_CREATE);
            db.execSQL(SKI_HARDSURV_CREATE);
            db.execSQL(SKI_EXTRAHARDSURV_CREATE);
            //forest
            db.execSQL(FOREST_TIMECH_CREATE);
            db.execSQL(FOREST_EASYSURV_CREATE);
            db.execSQL(FOREST_NORMALSURV_CREATE);
            db.execSQL(FOREST_HARDSURV_CREATE);
            db.execSQL(FOREST_EXTRAHARDSURV_CREATE);

                String tables[] = {
            		TABLE_TIME_CHALLENGE_DOCK,
            		TABLE_HARD_SURVIVAL_DOCK,
            		TABLE_NORMAL_SURVIVAL_DOCK,
            		TABLE_EASY_SURVIVAL_DOCK,
            		TABLE_EXTRAHARD_SURVIVAL_DOCK,
            		
            		//ski
            		TABLE_TIME_CHALLENGE_SKI,
                    TABLE_HARD_SURVIVAL_SKI,
                    TABLE_NORMAL_SURVIVAL_SKI,
                    TABLE_EASY_SURVIVAL_SKI,
                    TABLE_EXTRAHARD_SURVIVAL_SKI,
					//forest
                    TABLE_TIME_CHALLENGE_FOREST,
                    TABLE_HARD_SURVIVAL_FOREST,
                    TABLE_NORMAL_SURVIVAL_FOREST,
                    TABLE_EASY_SURVIVAL_FOREST,
                    TABLE_EXTRAHARD_SURVIVAL_FOREST
                };     
            // Fifteen names in three groups of five, so j = 4, 9 and 14 (the extra-hard dock, ski
            // and forest tables) get 1000 down to 200, while the others get 2000 down to 400.
            for(int j = 0; j < 15; j++){
                int point = 2000;
                if( j%5 == 4 )
                    point = 1000;
                String insert = "INSERT INTO "+ tables[j] +"(rank,name,map,points,isplayerscore) VALUES (1,'Zeus','Bus Stop',"+point+", 0 );";
                db.execSQL( insert );        
                point = 1600;
                if( j%5 == 4 )
                    point = 800;
                insert = "INSERT INTO "+ tables[j] +"(rank,name,map,points,isplayerscore) VALUES (2,'Ares','Military Field',"+point+", 0 );";
                db.execSQL( insert );
                point = 1200;
                if( j%5 == 4 )
                    point = 600;
                insert = "INSERT INTO "+ tables[j] +"(rank,name,map,points,isplayerscore) VALUES (3,'Poseidon','Bridge',"+point+", 0 );";
                db.execSQL( insert );
                point = 800;
                if( j%5 == 4 )
                    point = 400;
                insert = "INSERT INTO "+ tables[j] +"(rank,name,map,points,isplayerscore) VALUES (4,'Demeter','Farm',"+point+", 0 );";
                db.execSQL( insert );
                point = 400;
                if( j%5 == 4 )
                    point = 200;
                insert = "INSERT INTO "+ tables[j] +"(rank,name,map,points,isplayerscore) VALUES (5,'Aphrodite','Park',"+point+", 0 );";
                db.execSQL( insert );
            }
        }

		/**
		 * Each step tests oldVersion on its own, so an old file runs every step it lacks, in
		 * order. For oldVersion 12, the first test fails, the settings row is kept and its note is
		 * set to 0, then the town tables and the dock, ski and forest tables are created. For
		 * oldVersion 16, only the last step runs.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
            if( oldVersion < 10 ){	
            	createNewTables(db);
            }
            // Below version 11 the settings table is dropped and rebuilt, which discards any
            // stored graphics, rate and count values and seeds note as 1.
            if( oldVersion < 11 ) {
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_SETTINGS);
    			db.execSQL(SETTINGS_CREATE);
    			String insert = "INSERT INTO "+TABLE_SETTINGS+"("+KEY_RECORD+","+KEY_GRAPHICS+","+KEY_RATECLICKED+","+KEY_SHOWEDTIMES+","+KEY_NOTE+") VALUES (1,1,0,0,1 );";
    			db.execSQL( insert );
            }else if( oldVersion < 16 ){
                String update = "UPDATE "+TABLE_SETTINGS+" SET "+KEY_NOTE+"=0 WHERE "+KEY_RECORD+"=1";
                db.execSQL( update );
            }
            // Files from version 14 to 16 already have the town tables and skip this step.
            if( oldVersion < 14 ){
                createTownTables(db);
            }
            // The dock, ski and forest tables are added for every file below 17, the current
            // version.
            if( oldVersion < 17 ){
                create3newmapTables(db);
            }
            
			// Logged at warning level on every upgrade, whatever steps ran.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which updates note data");
		}
	}

	/**
	 * Only builds the helper; no database file is opened until open() is called.
	 */
	public HighScoreStore(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * open DB connection
	 * @return
	 * @throws SQLException
	 */
	public HighScoreStore open() throws SQLException {
		// On a new or older file, the first call runs onCreate or onUpgrade before returning, and
		// it throws if the database cannot be opened for writing. Returning this lets a caller
		// write new HighScoreStore(ctx).open().
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * close DB connction
	 */
	public void close() {
		// Closes the handle, then the helper; db is not reset to null, so calls made after close()
		// reach a closed database.
		db.close();
		DBHelper.close();
	}

	/**
	 * Insert a HighScore into the database.
	 * @param rank
	 * @param tablename
	 * @param name
	 * @param map
	 * @param val
	 * @return
	 * @throws SQLException
	 */
	public long insertHighScore(int rank, String tablename, String name, String map, int val) throws SQLException {
		
		// The rank comes from the caller unchecked. Since rank is unique, a rank already in the
		// table makes the insert fail, and SQLiteDatabase.insert then returns -1 instead of a row
		// id. The row is marked as a player score.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_RANK, rank);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_POINTS, String.valueOf(val));
		initialValues.put(KEY_MAP, map);
		initialValues.put(KEY_ISPLAYER_SCORE, 1);
		
		// The single insert runs in its own transaction: setTransactionSuccessful before
		// endTransaction commits it, while an exception skips that call and endTransaction rolls
		// it back.
		db.beginTransaction();
		long ret = 0;
		try {
			ret = db.insert(tablename, null, initialValues);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		return ret;

	}

	/**
	 * Check player score
	 * 
	 * @param tablename
	 * @param name
	 * @param map
	 * @param val
	 * @return
	 */
	public int putHighScore(String tablename, String name, String map, int val, SharedPreferences.Editor mPrefsEditor ) {
		// Starts at 1 and gains one for each existing row whose points are at least val, so it
		// ends as the rank the new score takes, with ties placed below older equal scores. For a
		// table holding 2000, 1600, 1200, 800 and 400, val 1000 gives counter 4, and val 300 gives
		// 6.
		int counter = 1;
		boolean tmpInsert = false;
		Cursor hsCurs = getAllHighScores(tablename);
		int j = 0;
		// Holds row ids in rank order because getAllHighScores sorts by rank, so ids[0] is the
		// rank 1 row; a table with more than five rows would push the index past the array end.
		long [] ids = new long[5]; 
		if (hsCurs.moveToFirst()) {
			do {
				int sc = hsCurs.getInt(INDEX_POINTS);
				ids[j] = hsCurs.getLong(INDEX_ID);
				++j;
				if (val <= sc){
					counter++;
				}
			}
			while (hsCurs.moveToNext());
		}
		
		// Counter 6 means the score is below all five entries, and nothing is changed. Otherwise
		// the rank 5 row is deleted first; the int literal 5 selects the delete-by-rank overload,
		// not delete by id.
		if (counter < 6){
			deleteHighScore(tablename,5);
			tmpInsert = true;
		}
		// Shifts run from the bottom up, each moving a row into the rank freed just before it, so
		// the unique rank column never has to hold two equal values. With counter 4, rank 5 is
		// deleted, ids[3] moves from 4 to 5, ranks 1 to 3 stay, and the new row is inserted at 4.
		if (counter < 5)
			updateHighScore(tablename, ids[3], 5);
		if (counter < 4)
			updateHighScore(tablename, ids[2], 4);
		if (counter < 3)
			updateHighScore(tablename, ids[1], 3);
		if (counter < 2)
			updateHighScore(tablename, ids[0], 2);
		
		// Inserted at rank counter, which is now free, and flagged as a player score; each delete,
		// each update and this insert run in separate transactions.
		if (tmpInsert){
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_RANK, counter);
			initialValues.put(KEY_NAME, name);
			initialValues.put(KEY_POINTS, String.valueOf(val));
			initialValues.put(KEY_MAP, map);
			initialValues.put(KEY_ISPLAYER_SCORE, 1);
			
			db.beginTransaction();
			try {
				db.insert(tablename, null, initialValues);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		
		// The cursor stays open through the shifts and insert because ids were already copied out
		// of it.
		hsCurs.close();
		
		// Returns 1 to 5 for the rank given to the new score, or 6 when it did not place.
		return counter;
	}
	
	/**
	 * Delete High Score record.
	 * @param tablename
	 * @param rowId
	 * @return
	 */
	public boolean deleteHighScore(String tablename, long rowId) {
		// Deletes by the id column; an int argument resolves to the rank overload below, so only a
		// long value reaches this one.
		boolean retval = false;
		
		db.beginTransaction();
		try {
			retval = db.delete(tablename, KEY_ID + "=" + rowId, null) > 0;
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		return retval;
	}
	
	/**
	 * Delete HighScore by rank value.
	 * @param tablename
	 * @param r
	 * @return
	 */
	public boolean deleteHighScore(String tablename, int r) {
		boolean retval = false;
		
		db.beginTransaction();
		try {
			// Deletes the row holding rank r and returns true when a row was removed; putHighScore
			// uses this to free rank 5.
			retval = db.delete(tablename, KEY_RANK + "=" + r, null) > 0;
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		return retval;
	}

	/**
	 * Delete all HighScores.
	 * @param tablename
	 * @return true if any row was deleted
	 */
	public boolean deleteHighScores(String tablename) {
		boolean retval = false;
		
		db.beginTransaction();
		try {
			// The condition rank<=6 covers ranks 1 to 5, which seeding and putHighScore write, so
			// such a table ends up empty; this method does not reseed it.
			retval = db.delete(tablename, "rank<=6", null) > 0;
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		return retval;

	}
	
	/**
	 * Get all Highscores ordered by the ranks
	 * @param tablename
	 * @return
	 */
	public Cursor getAllHighScores(String tablename) {
		// Returns the columns id, rank, name, points and map in the order the INDEX_ constants
		// expect, sorted by ascending rank; the cursor is left before its first row, and the
		// caller must close it.
		return db.query(tablename, new String[] { KEY_ID, KEY_RANK,	KEY_NAME, KEY_POINTS, KEY_MAP  },
		null, null, null, null, KEY_RANK);
	}

	public Cursor getHighScore(String tablename, long rowId) throws SQLException {
		// A distinct query by id; the cursor is moved to its first row before it is returned, and
		// when no row has that id it is empty and reading a column from it throws.
		Cursor cursor = db.query(true, tablename, new String[] { KEY_ID, KEY_RANK,
		KEY_NAME, KEY_POINTS, KEY_MAP }, KEY_ID + "=" + rowId, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;

	}
	
	public int getLowestHighScorePoint(String tablename) {
		// Reads the points of the rank 5 row; putHighScore places a value only when it is greater
		// than this. A rank 5 row is required, because with none the cursor is empty and getInt
		// throws.
		Cursor cursor = db.query(true, tablename, new String[] { KEY_ID, KEY_RANK,
				KEY_NAME, KEY_POINTS, KEY_MAP }, KEY_RANK + "=5", null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		int points = cursor.getInt(INDEX_POINTS);
		cursor.close();
		return points;
	}
	
	public int getHighestHighScorePoint(String tablename, SharedPreferences prefs) {
		int points = 0;
		
		// Only player rows are read, ordered by rank, so the first row is the player's best placed
		// score. Seeded rows are ignored, and 0 is returned when the player has no row in the
		// table.
		Cursor cursor = db.query(true, tablename, new String[] { KEY_ID, KEY_RANK,
				KEY_NAME, KEY_POINTS, KEY_MAP }, KEY_ISPLAYER_SCORE + "=1", null, null, null, KEY_RANK, null);
		if (cursor != null) {
			cursor.moveToFirst();
			if(cursor.getCount() > 0){
				points = cursor.getInt(INDEX_POINTS);
			}
		}
		
		cursor.close();
		return points;
	}

	public boolean updateHighScore(String tablename, long rowId, int rank, String name, String map, int points) {
		
		// Rewrites rank, name, points and map of the row with that id and leaves its player flag
		// as it was; a rank already used by another row makes the update fail on the unique
		// constraint.
		ContentValues args = new ContentValues();
		args.put(KEY_RANK, String.valueOf(rank));
		args.put(KEY_NAME, name);
		args.put(KEY_POINTS, String.valueOf(points));
		args.put(KEY_MAP, map);
		
		boolean retval = false;
		
		db.beginTransaction();
		try {
			retval = db.update(tablename, args, KEY_ID + "=" + rowId, null) > 0;
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		return retval;
	}

	public boolean updateHighScore(String tablename, long rowId, int rank) {
		
		ContentValues args = new ContentValues();
		// Changes only the rank; putHighScore calls it to move each row down one place after the
		// place below has been freed.
		args.put(KEY_RANK, String.valueOf(rank));
		boolean retval = false;
		
		db.beginTransaction();
		try {
			retval = db.update(tablename, args, KEY_ID + "=" + rowId, null) > 0;
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		return retval;

	}
	
	/*	if low graphics then true */
	public void changeGraphics(boolean graphics){
		// True, meaning low graphics, is stored as 1 and false as 0.
		int gr = 0;
		if(graphics)
			gr = 1;
		// Updates the one settings row and returns nothing; without a record 1 row, the statement
		// changes nothing.
		String update = "Update "+TABLE_SETTINGS+" SET "+KEY_GRAPHICS+"="+gr+" WHERE "+KEY_RECORD+"=1";
		db.execSQL(update);
	}
	
	public boolean getGraphics(){
		boolean ret=false;
		// Reads the flag from the record 1 row, which is seeded on create and on upgrade from
		// below 11; without that row the cursor is empty and getInt throws.
		Cursor settingsCurs = db.query(true, TABLE_SETTINGS, new String[] { KEY_GRAPHICS }, 
				KEY_RECORD + "=1", null, null, null, null, null);
		if (settingsCurs != null) {
			settingsCurs.moveToFirst();
		}
		int gr = settingsCurs.getInt(0);
		settingsCurs.close();
		// Only a stored 1 counts as low graphics; any other value returns false.
		if(gr == 1)
			ret = true;
		return ret;
	}
	
	public boolean isRateClicked(){
		boolean ret=false;
		// Same lookup as getGraphics, on the rate column; a stored 1 gives true.
		Cursor settingsCurs = db.query(true, TABLE_SETTINGS, new String[] { KEY_RATECLICKED }, 
				KEY_RECORD + "=1", null, null, null, null, null);
		if (settingsCurs != null) {
			settingsCurs.moveToFirst();
		}
		int gr = settingsCurs.getInt(0);
		settingsCurs.close();
		if(gr == 1)
			ret = true;
		return ret;
	}
	
	public void rateClicked(){
		// Sets the rate flag to 1 on the record 1 row, after which isRateClicked returns true.
		String update = "Update "+TABLE_SETTINGS+" SET "+KEY_RATECLICKED+"=1 WHERE "+KEY_RECORD+"=1";
		db.execSQL(update);
	}
	
	public int showedTimes(){
		int sT=0;
		Cursor settingsCurs = db.query(true, TABLE_SETTINGS, new String[] { KEY_SHOWEDTIMES }, 
				KEY_RECORD + "=1", null, null, null, null, null);
		if (settingsCurs != null) {
			settingsCurs.moveToFirst();
		}
		// Returns the stored counter unchanged; it is 0 on a fresh install.
		sT = settingsCurs.getInt(0);
		settingsCurs.close();
		return sT;
	}
	
	public void addTime(int time){
		// Overwrites the counter with time rather than adding to it, so to count one more showing
		// a caller passes showedTimes() + 1, turning 3 into 4.
		String update = "Update "+TABLE_SETTINGS+" SET "+KEY_SHOWEDTIMES+"="+time+" WHERE "+KEY_RECORD+"=1";
		db.execSQL(update);
	}
    
    public boolean isNoteShowed(){
        boolean ret=false;
        // Returns true once the note flag is 1. It is 0 after a fresh install or an upgrade from
        // versions 11 to 15, and 1 after an upgrade from below 11.
        Cursor settingsCurs = db.query(true, TABLE_SETTINGS, new String[] { KEY_NOTE }, 
                KEY_RECORD + "=1", null, null, null, null, null);
        if (settingsCurs != null) {
            settingsCurs.moveToFirst();
        }
        int gr = settingsCurs.getInt(0);
        settingsCurs.close();
        if(gr == 1)
            ret = true;
        return ret;
    }
    
    public void noteDone(){
        // Sets the note flag to 1, after which isNoteShowed returns true.
        String update = "Update "+TABLE_SETTINGS+" SET "+KEY_NOTE+"=1 WHERE "+KEY_RECORD+"=1";
        db.execSQL(update);
    }

}
