/*
 * Tracks the lock state of survival difficulties and maps, each keyed by a LockItem code together
 * with the energy and character level needed to unlock it. initLockRegister reads the stored flags
 * from the "ZeusPrefs" preferences and builds one LockProperties per item. It must run before any
 * lookup, which otherwise finds a null map. Each lock flag is paired with a SHA1Encoder signature
 * in the same preferences. isLocked returns the flag only when its signature matches, and
 * unlocking writes both the flag and a new signature, then deducts energy through
 * CharacterProperties.
 */
package com.obdalor.zeuslite.badge;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdalor.zeuslite.CharacterProperties;
import com.obdalor.zeuslite.util.SHA1Encoder;

import java.util.HashMap;

public class LockRegister {
	/**
	 * This class is a singleton and wraps and utilize the logics of the locking mechanism.
	 * 
	 */
	
	private HashMap<Integer, LockProperties> lockProps;
	private static LockRegister _instance;
	private SharedPreferences prefs;
	private SharedPreferences.Editor mPrefsEditor;
	
	public enum LockItem {
		SURV_EASY (0), SURV_NORM (1), SURV_HARD (2), SURV_EXTRAHARD(3), MAP_BUSSTOP(4), MAP_PARK (5), MAP_FARM(6), MAP_MIL_FIELD(7), MAP_BRIDGE(8), MAP_TOWN(9), MAP_DOCK(10), MAP_SKI(11), MAP_FOREST(12)
        ;
		
        int code;
        boolean isLocked;
	
        private LockItem(int code){
            this.code = code;
        }
        
        public int getCode(){
            return code;
        }
	}
	
	/**
	 * Holds one item's unlock costs. Its lock state lives in shared preferences under
	 * "Item_<id>_lock" and is read fresh on each isLocked call.
	 */
	private class LockProperties {

		private int id, energyNeed, charLevelNeed;
		private boolean isLocked;
		
		
		LockProperties(int id, int energy, int charLevel, boolean locked){
			this.id = id; energyNeed = energy; charLevelNeed = charLevel; this.isLocked = locked;
			
			// Writes the flag passed in, so the value read in initLockRegister becomes the stored
			// one, including its default when the key was absent.
			mPrefsEditor.putBoolean("Item_" + id + "_lock", locked);
	        mPrefsEditor.commit();
	        
	        // store a signature for the lock state if none exists yet
	        if(prefs.getString("Item" + id + "lockSignature", "b").compareTo("b") == 0 ){
	        	// A signature is written only when the key is missing, which the "b" default
	        	// detects. An existing signature is kept as it is.
	        	SHA1Encoder.saveSignaturePref("Item" + id + "lockSignature", prefs.getBoolean("Item_" + id + "_lock", true) + "", mPrefsEditor);
	        }
		}
		
		public int getEnergyNeed() {
			return energyNeed;
		}
		public int getCharLevelNeed() {
			return charLevelNeed;
		}
    	
    	public boolean isLocked(){
    		// Re-reads the stored flag on each call and overwrites the cached field with it.
    		isLocked = prefs.getBoolean("Item_" + id + "_lock", true);
    		
    		// defValue and sig are computed the same way, so when no signature is stored the
    		// comparison passes and the flag is returned.
    		String defValue = SHA1Encoder.encryptEncode(isLocked + "");
    		String signature = prefs.getString("Item" + id + "lockSignature", defValue);
    		String sig = SHA1Encoder.encryptEncode(isLocked + "");

    		// A stored signature that differs from the hash of the current flag makes the item
    		// report locked.
    		if(signature.compareTo(sig) == 0){
    			return isLocked;
    		}else{
    			return true; // behaves the same as the LockItem was locked off for the life length of the app
    		}
    	}
    	
    	public boolean isUnlockable(){
    		// Both requirements must hold. For example, the farm, which needs level 8 and 200
    		// energy, is not unlockable at level 8 with only 150 energy.
    		if((CharacterProperties.getInstance().getCharacterLevel() >= charLevelNeed)
    		 &&(CharacterProperties.getInstance().getEnergyAmount() >= energyNeed))
    			return true;
    		else return false;
    	}
    	
    	// unlocks the item if it is unlockable and deducts the needed energy
    	public boolean unlock(){
    		
    		// Energy is taken only when isUnlockable held, and only after the flag and its
    		// signature have been written.
    		if(isUnlockable()){
        		mPrefsEditor.putBoolean("Item_" + id + "_lock", false);
        		mPrefsEditor.commit();
        		SHA1Encoder.saveSignaturePref("Item" + id + "lockSignature", "false", mPrefsEditor);

        		isLocked = false;
        		 
        		// Subtracts exactly energyNeed, so items that cost 0 energy leave the amount
        		// unchanged.
        		CharacterProperties.getInstance().addEnergyAmount(-energyNeed);
        		return true;
        	}else return false;
    	}
	}
	
	
	
	/**
	 * Lookups take either the enum's code or a raw int. An int with no entry gets null from the
	 * map, and the call then throws.
	 */
	public boolean isItemLocked(LockItem li){
		return lockProps.get(li.code).isLocked();
	}
	
	public boolean isItemLocked(int i){
		return lockProps.get(i).isLocked();
	}
	
	public boolean isItemUnlockable(int i){
		return lockProps.get(i).isUnlockable();
	}

	public int energyNeed(LockItem li) {
		return lockProps.get(li.code).getEnergyNeed();
	}
	
	public int energyNeed(int id) {
		return lockProps.get(id).getEnergyNeed();
	}

	
	public int levelNeed(LockItem li) {
		return lockProps.get(li.code).getCharLevelNeed();
	}
	
	public int levelNeed(int i) {
		return lockProps.get(i).getCharLevelNeed();
	}
	
	public boolean unlockItem(LockItem li){
		return lockProps.get(li.code).unlock();
	}
	
	public boolean unlockItem(int i){
		return lockProps.get(i).unlock();
	}
	
	/**
	 * Lazily creates the single instance under synchronization. Its state stays empty until
	 * initLockRegister runs.
	 */
	public static synchronized LockRegister getInstance(){
		if (_instance==null){
			_instance=new LockRegister();
		}
		return _instance;
	}
	
	
	
	/**
	 * Rebuilds the map on every call, and each LockProperties constructor rewrites its flag to
	 * preferences.
	 */
	public void initLockRegister(Context context){
		
		// load shared prefs:	
		prefs = context.getSharedPreferences("ZeusPrefs", 0);
	    mPrefsEditor = prefs.edit();
	    
	    lockProps = new HashMap<Integer, LockProperties>();
	    	    
	    // The bus stop defaults to unlocked when no flag is stored. Every other item defaults to
	    // locked.
	    boolean busstopIsLocked = prefs.getBoolean("Item_" + LockItem.MAP_BUSSTOP.code + "_lock", false);
	    boolean bridgeIsLocked = prefs.getBoolean("Item_" + LockItem.MAP_BRIDGE.code + "_lock", true);
	    boolean townIsLocked = prefs.getBoolean("Item_" + LockItem.MAP_TOWN.code + "_lock", true);
	    boolean parkIsLocked = prefs.getBoolean("Item_" + LockItem.MAP_PARK.code + "_lock", true);
	    boolean milfieldIsLocked = prefs.getBoolean("Item_" + LockItem.MAP_MIL_FIELD.code + "_lock", true);
	    boolean farmIsLocked = prefs.getBoolean("Item_" + LockItem.MAP_FARM.code + "_lock", true);
	    
	    boolean dockIsLocked = prefs.getBoolean("Item_" + LockItem.MAP_DOCK.code + "_lock", true);
	    boolean skiIsLocked = prefs.getBoolean("Item_" + LockItem.MAP_SKI.code + "_lock", true);
	    boolean forestIsLocked = prefs.getBoolean("Item_" + LockItem.MAP_FOREST.code + "_lock", true);
	    
	    boolean surveasyLocked = prefs.getBoolean("Item_" + LockItem.SURV_EASY.code + "_lock", true);
	    boolean survnormalLocked = prefs.getBoolean("Item_" + LockItem.SURV_NORM.code + "_lock", true);
	    boolean survhardIsLocked = prefs.getBoolean("Item_" + LockItem.SURV_HARD.code + "_lock", true);
	    boolean survextrahardIsLocked = prefs.getBoolean("Item_" + LockItem.SURV_EXTRAHARD.code + "_lock", true);
	    
	    // The arguments are the code, the energy cost, then the character level. The survival
	    // difficulties cost no energy and are gated only by level.
	    LockProperties lp0 = new LockProperties(LockItem.SURV_EASY.getCode(),		0, 2, surveasyLocked);
	    LockProperties lp1 = new LockProperties(LockItem.SURV_NORM.getCode(), 		0, 8, survnormalLocked);
	    LockProperties lp2 = new LockProperties(LockItem.SURV_HARD.getCode(), 		0, 14,  survhardIsLocked);
	    LockProperties lp3 = new LockProperties(LockItem.SURV_EXTRAHARD.getCode(), 	0, 26, survextrahardIsLocked);
	    
	    LockProperties lp4 = new LockProperties(LockItem.MAP_FARM.getCode(), 		200, 8, farmIsLocked);
	    LockProperties lp5 = new LockProperties(LockItem.MAP_BRIDGE.getCode(), 		400, 22, bridgeIsLocked);
	    LockProperties lp6 = new LockProperties(LockItem.MAP_PARK.getCode(), 		100, 3, parkIsLocked);
	    LockProperties lp7 = new LockProperties(LockItem.MAP_MIL_FIELD.getCode(), 	300, 14, milfieldIsLocked);
	    LockProperties lp8 = new LockProperties(LockItem.MAP_TOWN.getCode(), 		500, 30, townIsLocked);
	    
	    // The bus stop needs zero energy and character level zero.
	    LockProperties lp9 = new LockProperties(LockItem.MAP_BUSSTOP.getCode(), 	0, 0, busstopIsLocked);
	    
	    LockProperties lp10 = new LockProperties(LockItem.MAP_DOCK.getCode(), 		600, 35, dockIsLocked);
	    LockProperties lp11 = new LockProperties(LockItem.MAP_SKI.getCode(), 		700, 40, skiIsLocked);
	    LockProperties lp12 = new LockProperties(LockItem.MAP_FOREST.getCode(), 	800, 45, forestIsLocked);
	    
	  	    
	    // Keys come from each item's own id, so a lookup by LockItem code and one by the same int
	    // reach the same entry.
	    lockProps.put(lp0.id, lp0); 
	    lockProps.put(lp1.id, lp1); 
	    lockProps.put(lp2.id, lp2); 
	    lockProps.put(lp3.id, lp3); 
	    lockProps.put(lp4.id, lp4); 
	    lockProps.put(lp5.id, lp5);
	    lockProps.put(lp6.id, lp6); 
	    lockProps.put(lp7.id, lp7); 
	    lockProps.put(lp8.id, lp8); 
	    lockProps.put(lp9.id, lp9); 
	    lockProps.put(lp10.id, lp10); 
	    lockProps.put(lp11.id, lp11); 
	    lockProps.put(lp12.id, lp12); 
	}
}
