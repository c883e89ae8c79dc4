/*
 * Persists each badge's level and progress in one SQLite table keyed by badge code. The nested
 * helper creates the table on first use and fills it with one zero row per name in the badge names
 * array. When upgrading from a version below 2, it adds rows for codes 36 upward. Callers must
 * call open before any query or update and close afterwards, since every method uses the db field
 * that open sets.
 */
package com.obdalor.zeuslite.badge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdalor.zeuslite.R;

import java.io.File;

public class BadgeStore {
    // Database fields
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	private static final String DATABASE_NAME = "badge_store";
	/**
	 * Raising this number runs onUpgrade for existing databases, and onUpgrade only acts on
	 * versions below 2.
	 */
	private static final int DATABASE_VERSION = 2;
	private static File m_DBFile = null;
	private final Context context; 
	public static final String TABLE_BADGES = "badges_table";
	
	public static final String KEY_ID = "id";
	public static final int INDEX_ID = 0;
	public static final String KEY_NAME = "name";
	public static final int INDEX_NAME = 1;
	public static final String KEY_LEVEL = "level";
	public static final int INDEX_LEVEL = 2;
	public static final String KEY_PROGRESS = "progress";
	public static final int INDEX_PROGRESS = 3;

	
	/**
	 * "if not exists" lets the statement run without failing when the table is already there.
	 */
	private static final String BADGES_CREATE = "create table if not exists badges_table ("
			+ "id integer primary key, "+
			"name text not null, "+
			"level integer not null, "+
			"progress integer not null"+
			"); ";

    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
    	Context ctx;
    	BadgeStore bst;
    	
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            ctx = context;
            m_DBFile = context.getDatabasePath(DATABASE_NAME);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	db.execSQL(BADGES_CREATE);
        	// Seeds the rows right after creating the table. Later writes only UPDATE and never
        	// INSERT, so they need a row to exist for each code.
        	initBadges(db);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version-1 database lacks rows for the newer map badges. Adding them here lets
            // updateBadgeInDb find those rows.
            if (oldVersion < 2)
            {
            	addNew3MapBadges(db);
            } 
        }
        
        public  void addNew3MapBadges(SQLiteDatabase db){
        	String[] badgeNames = ctx.getResources().getStringArray(R.array.new3mapbadges);
        	// Codes start at 36, so the first name in new3mapbadges is stored under code 36, the
        	// second under 37, and so on.
        	for(int badgeId = 36; badgeId < badgeNames.length + 36; badgeId++){
    			
    			ContentValues args = new ContentValues();
    			args.put(KEY_ID, badgeId);
    			args.put(KEY_NAME, badgeNames[badgeId - 36]);
    			args.put(KEY_LEVEL, 0);
    			args.put(KEY_PROGRESS, 0);
    			
    			db.beginTransaction();
    	        try{
    	           // SQLiteDatabase.insert returns -1 instead of throwing when a row fails to
    	           // insert, so the loop carries on to the next code.
    	           if(db.insert(TABLE_BADGES, null, args) > 0){
    	           }
    	           db.setTransactionSuccessful();
    	        }finally{
    	           db.endTransaction();
    	        }
    		}
        	
        }
        
        public void initBadges(SQLiteDatabase db){
        	String[] badgeNames = ctx.getResources().getStringArray(R.array.badge_names_array);
			
        	for(int badgeId = 0; badgeId < badgeNames.length; badgeId++){
    			
    			ContentValues args = new ContentValues();
    			args.put(KEY_ID, badgeId);
    			args.put(KEY_NAME, badgeNames[badgeId]);
    			args.put(KEY_LEVEL, 0);
    			args.put(KEY_PROGRESS, 0);
    			
    			db.beginTransaction();
    	        try{
    	           if(db.insert(TABLE_BADGES, null, args) > 0){
    	           }
    	           db.setTransactionSuccessful();
    	        }finally{
    	           db.endTransaction();
    	        }
    		}
        }
       

    }    
  
    
    
    
    public BadgeStore(Context ctx) 
    {
        context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
        
    /**
     * getWritableDatabase creates or opens the file and runs onCreate or onUpgrade when needed, so
     * the first open also seeds the rows.
     */
    public BadgeStore open() throws SQLException 
    {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() 
    {
        db.close();
        DBHelper.close();
    }

    /**
     * Returns true only when a row with the badge's code existed and was updated. A missing row
     * leaves the table unchanged and returns false.
     */
    public boolean updateBadgeInDb(Badge badge) {
         boolean success = false;
         ContentValues args = new ContentValues();
         args.put(KEY_LEVEL, badge.getLevel());
         args.put(KEY_PROGRESS, badge.getProgress());
         db.beginTransaction();
         try{
             if(db.update(TABLE_BADGES, args, KEY_ID + "=" + badge.getId(), null) > 0)
                success = true;
             db.setTransactionSuccessful();
         }finally{
            db.endTransaction();
         }
         return success;
    }
    
    public int getBadgeLevelFromDb(int badgeId) {
    	int lvl = 0;
        // A distinct query on the primary key yields at most one row. When there is none, the
        // level stays 0.
        Cursor mCursor = db.query(true, TABLE_BADGES, new String[]{KEY_LEVEL}, KEY_ID + "=" + badgeId, null, null, null, null, null);
        if (mCursor != null) {
        	mCursor.moveToFirst();
        	if (mCursor.getCount() == 1)
        		lvl = mCursor.getInt(0);
        }
        mCursor.close(); 
        return lvl;
   }
    

    /**
     * Works like the level lookup but reads the progress column. A missing row reads as 0.
     */
    public int getBadgeProgressFromDb(int badgeId) {
    	int progress = 0;
        Cursor mCursor = db.query(true, TABLE_BADGES, new String[]{KEY_PROGRESS}, KEY_ID + "=" + badgeId, null, null, null, null, null);
        if (mCursor != null) {
        	mCursor.moveToFirst();
        	if (mCursor.getCount() == 1)
        		progress = mCursor.getInt(0);
        }
        mCursor.close(); 
        return progress;
   }
    
}
