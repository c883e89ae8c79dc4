/*
 * Keeps one shared registry of the seven abilities and seven potions, builds them from resource
 * arrays and saved preferences, and applies the shop rules for buying, selling and counting active
 * items. getInstance returns the shared object, and initShopRegister must run before any other
 * method because it sets the preferences, context, editor and both maps. The can-methods check
 * slot limits, energy from CharacterProperties and character level, and throw TooManyException
 * with a resource message on the first failed check. The buy-methods call them and then change
 * energy and the saved state, with potion purchases stored as signed flags and abilities as signed
 * levels.
 */
package com.obdalor.zeuslite.shop;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdalor.zeuslite.CharacterProperties;
import com.obdalor.zeuslite.R;
import com.obdalor.zeuslite.util.SHA1Encoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ShopRegister {

	private SharedPreferences prefs;
	private SharedPreferences.Editor mPrefsEditor;
	private static ShopRegister _instance = null;
	private Map<Integer,Ability> abilities;
	private Map<Integer,Potion> potions;

	/**
	 * Rows are indexed by ability or potion id and columns by level minus one; each row is handed
	 * to the matching Ability or Potion.
	 */
	int[][] abilityLvlAmounts = new int[][]{{60,40,20},{5,10,20},{5,10,20},{10,20,50},{10,20,50},{1,2,3},{50,100,250}};
	int[][] potionLvlAmounts = new int[][]{{1,2,3},{10,15,25},{15,25,50},{10,20,50},{10,20,30},{25,15,10},{2,3,4}};

	/**
	 * Array order defines ids: index i here is the item whose code is i in the enums below, and
	 * the loop bounds in initShopRegister come from these lengths.
	 */
	int[] imageAbilityResourceIds = new int[]{R.drawable.ability_nuke_01, R.drawable.ability_bigger_energy_01,
			R.drawable.ability_timewarp_01, R.drawable.ability_more_powerups_01, R.drawable.ability_more_special_01,
			R.drawable.ability_regeneration_01, R.drawable.ability_autoscore_01};
	int[] imagePotionResourceIds = new int[]{R.drawable.potion_ambrosia_01, R.drawable.potion_timewarp_01,
			R.drawable.potion_more_powerups_01, R.drawable.potion_more_special_01, R.drawable.potion_more_flying_01,
			R.drawable.potion_popup_powerups_01, R.drawable.potion_multi_lightning_01};

	// Get the instance of a singleton class (one memory instance for the whole app)
	public static synchronized ShopRegister getInstance() {
		if (_instance == null) {
			_instance = new ShopRegister();
		}
		return _instance;
	}

	private Context context;

	/**
	 * 
	 * @param context
	 *            : the activity from whom we are calling the ShopRegister
	 */
	public void initShopRegister(Context context) {
		// Preferences and context are replaced on every call, but the maps and the editor are
		// built only on the first call, so later calls keep the existing items.
		this.prefs = context.getSharedPreferences("ZeusPrefs",
				Context.MODE_PRIVATE);
		this.context = context;

		// if this is the first time we are initializing
		if (abilities == null || potions == null) {
			mPrefsEditor = prefs.edit();

			// init abilities
			abilities = new HashMap<Integer, Ability>();

			String[] abilityDescriptions = context.getResources()
					.getStringArray(R.array.ability_descriptions_array);
			String[] abilityNames = context.getResources().getStringArray(
					R.array.ability_names_array);

			int id;
			// initialize the list of abilities
			for (id = 0; id < imageAbilityResourceIds.length; id++) {
				// The stored level sets the initial prices; Ability's getLevel re-reads and
				// verifies it later.
				int level = prefs.getInt("AbilityLevel" + id, 0);
				Ability ability = new Ability(id, imageAbilityResourceIds[id],
						abilityNames[id], abilityDescriptions[id], level, 2000,
						1000, abilityLvlAmounts[id], this.prefs);
				if (id < imageAbilityResourceIds.length)
					ability.setImageId(imageAbilityResourceIds[id]);
				abilities.put(id, ability);
			}

			// init potions
			potions = new HashMap<Integer, Potion>();
			String[] potionDescriptions = context.getResources()
					.getStringArray(R.array.potion_descriptions_array);
			String[] potionNames = context.getResources().getStringArray(
					R.array.potion_names_array);

			for (id = 0; id < imagePotionResourceIds.length; id++) {
				int level = prefs.getInt("PotionLevel" + id, 0);
				Potion potion = new Potion(id, imagePotionResourceIds[id],
						potionNames[id], potionDescriptions[id], level, 200,
						potionLvlAmounts[id], this.prefs);
				if (id < imagePotionResourceIds.length)
					potion.setImageId(imagePotionResourceIds[id]);
				potions.put(id, potion);
			}
		}
	}

	public Ability getAbility(AbilityID aid) {
		return abilities.get(aid.getCode());
	}

	/**
	 * Looks items up by keys 0 to size-1, which works because initShopRegister fills contiguous
	 * ids. MORE_SPECIAL (id 4) is left out and the list is shuffled, so the order differs between
	 * calls.
	 */
	public ArrayList<Ability> getAbilites() {
		ArrayList<Ability> abilitylist = new ArrayList<Ability>();
		int abilitysetsize = abilities.size();
		for (int i = 0; i < abilitysetsize; i++) {
			Ability ability = abilities.get(i);
			if (ability.getId() != AbilityID.MORE_SPECIAL.getCode())
				abilitylist.add(ability);
		}

		Collections.shuffle(abilitylist);

		return abilitylist;
	}

	/**
	 * Same pattern as getAbilites; the excluded potion is MORE_SPECIAL with id 3.
	 */
	public ArrayList<Potion> getPotions() {
		ArrayList<Potion> potionlist = new ArrayList<Potion>();
		int potionsetsize = potions.size();
		for (int i = 0; i < potionsetsize; i++) {
			Potion potion = potions.get(i);
			if (potion.getId() != PotionID.MORE_SPECIAL.getCode())
				potionlist.add(potion);
		}

		Collections.shuffle(potionlist);

		return potionlist;
	}

	/**
	 * A missing signature defaults to the computed one and so passes; only a stored signature that
	 * differs makes the flag read as false.
	 */
	public boolean isPotionBought(int pid) {
		boolean isBought = this.prefs.getBoolean("PotionBought" + pid, false);
		String defValue = SHA1Encoder.encryptEncode("" + (isBought));
		String signature = this.prefs.getString("PotionBought" + pid
				+ "Signature", defValue);
		// recompute the signature of the stored value to see
		// if there's a match
		String computeSignature = SHA1Encoder.encryptEncode(isBought + "");
		if (signature.compareTo(computeSignature) != 0) {
			isBought = false;
		}
		return isBought;
	}

	/**
	 * Checks run in a fixed order and the first failure throws: three active potions, then cost
	 * times level against current energy (a cost of 200 at level 2 needs 400), then character
	 * level 10, 25 or 50 for potion level 1, 2 or 3.
	 */
	public boolean canBuyPotion(int pid, int level) throws TooManyException {
		int size = this.getActivePotions().size();
		// maxed the number of potions
		if (size >= 3)
			throw new ShopRegister.TooManyException(
					this.context.getResources().getString(R.string.warning_potion_5));
		// can the user afford the potion?
		// are the requirements met?
		if ((potions.get(pid).getCost()*level) > CharacterProperties.getInstance()
				.getEnergyAmount())
			throw new ShopRegister.TooManyException(
					this.context.getResources().getString(R.string.warning_potion_1));

		if (level == 1 && CharacterProperties.getInstance().getCharacterLevel() < 10) {
			throw new ShopRegister.TooManyException(
					this.context.getResources().getString(R.string.warning_potion_2));
		}
		if (level == 2 && CharacterProperties.getInstance().getCharacterLevel() < 25) {
			throw new ShopRegister.TooManyException(
					this.context.getResources().getString(R.string.warning_potion_3));
		}
		if (level == 3 && CharacterProperties.getInstance().getCharacterLevel() < 50) {
			throw new ShopRegister.TooManyException(
					this.context.getResources().getString(R.string.warning_potion_4));
		}
		return true;
	}

	/**
	 * If a check fails, the exception propagates before any energy is removed. A potion that is
	 * already bought is not charged again.
	 */
	public boolean buyPotion(int pid, int level) throws TooManyException {
		// canBuyPotion runs first, so its exceptions propagate even for a potion already bought;
		// the result is true whenever nothing is thrown.
		if (canBuyPotion(pid, level) && !isPotionBought(pid)) {
			// remove energy
			int plusenergy = potions.get(pid).getCost()*level;
			CharacterProperties.getInstance().addEnergyAmount(-plusenergy);
			// do it

			this.mPrefsEditor.putBoolean("PotionBought" + pid, true);
			this.mPrefsEditor.commit();

			// saves the signature of the value last saved
			SHA1Encoder.saveSignaturePref("PotionBought" + pid + "Signature",
					((Boolean) true).toString(), this.mPrefsEditor);

		}
		return true;
	}

	/**
	 * Only the plain flags are reset; each stored signature still belongs to true, so
	 * isPotionBought reads these potions as not bought, and a later buyPotion writes a new
	 * signature.
	 */
	public void clearActivePotions() throws TooManyException {

		// clear the potions for this game round
		ArrayList<Potion> activePotions = this.getActivePotions();
		for (int i = 0; i < activePotions.size(); i++) {
			Potion p = activePotions.get(i);
			this.mPrefsEditor.putBoolean("PotionBought" + p.getId(), false);

			this.mPrefsEditor.commit();
		}
	}

	/**
	 * The three-slot limit applies only to an ability at level 0, so active ones can still be
	 * upgraded. Levels come from getLevel, so a level whose signature fails counts as 0. The
	 * required character level is 15, 30 or 60 to move up from level 0, 1 or 2.
	 */
	public boolean canBuyAbility(int aid) throws TooManyException {

		Ability a = abilities.get(aid);

		int size = this.getActiveAbilites().size();
		// maxed the number of abilities, but still we could upgrade them..
		if (a.getLevel() == 0 && size >= 3)
			throw new ShopRegister.TooManyException(
					this.context.getResources().getString(R.string.warning_ability_5));
		// can the user afford the ability?
		if (a.getUpgradeCost() > CharacterProperties.getInstance()
				.getEnergyAmount())
			throw new ShopRegister.TooManyException(
					this.context.getResources().getString(R.string.warning_ability_1));

		// are the requirements matched?
		if (a.getLevel() == 0
				&& CharacterProperties.getInstance().getCharacterLevel() < 15) {
			throw new ShopRegister.TooManyException(
					this.context.getResources().getString(R.string.warning_ability_2));
		}
		if (a.getLevel() == 1
				&& CharacterProperties.getInstance().getCharacterLevel() < 30) {
			throw new ShopRegister.TooManyException(
					this.context.getResources().getString(R.string.warning_ability_3));
		}
		if (a.getLevel() == 2
				&& CharacterProperties.getInstance().getCharacterLevel() < 60) {
			throw new ShopRegister.TooManyException(
					this.context.getResources().getString(R.string.warning_ability_4));
		}

		return true;
	}

	/**
	 * If upgrade is false, one level is sold back for the downgrade cost. If upgrade is true, an
	 * upgrade happens after canBuyAbility passes.
	 */
	public boolean buyAbility(int aid, boolean upgrade) throws TooManyException {

		Ability a = abilities.get(aid);

		// Selling skips canBuyAbility; the refund uses the price for the current level field, e.g.
		// level 2 returns 2*1000 = 2000 and leaves level 1.
		if (!upgrade) {
			// sell (downgrade by one) ability and get back some energy
			CharacterProperties.getInstance().addEnergyAmount(
					a.getDowngradeCost());
			// do it (downgrade)

			a.setLevel(a.getLevel() - 1);
		} else {

			if (canBuyAbility(aid)) {
				// remove energy
				int plusenergy = a.getUpgradeCost();
				CharacterProperties.getInstance().addEnergyAmount(-plusenergy);
				// do it (upgrade)
				a.addLevel();
			}
		}
		return true;

	}

	/**
	 * Counts abilities with a verified level above 0; more than three means the saved state broke
	 * the limit that canBuyAbility keeps, so it throws.
	 */
	public ArrayList<Ability> getActiveAbilites() throws TooManyException {
		// user can have in each time AT MAX 3 ACTIVE ABILITIES

		ArrayList<Ability> activeAbilities = new ArrayList<Ability>();
		for (int id = 0; id < abilities.size(); id++) {
			Ability a = abilities.get(id);
			if (a.getLevel() > 0) {
				activeAbilities.add(a);
			}
		}

		if (activeAbilities.size() > 3)
			throw new TooManyException(
					"Too many active abilites, something went wrong");

		return activeAbilities;

	}

	/**
	 * Counts potions whose signed bought flag reads true; more than three throws, matching the cap
	 * checked in canBuyPotion.
	 */
	public ArrayList<Potion> getActivePotions() throws TooManyException {
		// user can have in each time AT MAX 3 ACTIVE POTIONS
		ArrayList<Potion> activePotions = new ArrayList<Potion>();
		for (int id = 0; id < potions.size(); id++) {
			Potion p = potions.get(id);
			if (isPotionBought(p.getId())) {
				activePotions.add(p);
			}
		}

		if (activePotions.size() > 3)
			throw new TooManyException(
					"Too many active potions, something went wrong");

		return activePotions;

	}

	/**
	 * An inner, non-static class, so instances are created from within a ShopRegister object, as
	 * every throw site here does.
	 */
	public class TooManyException extends Exception {

		private static final long serialVersionUID = 1L;

		public TooManyException(String string) {
			super(string);
		}
	}
	
	 /**
	  * Codes are the keys of the abilities map and indices into the ability arrays above, so they
	  * must stay in the same order.
	  */
	 public enum AbilityID {
		 NUKE(0),
		 BIGGER_ENERGY(1),
		 TIMEWARP(2),
		 MORE_POWERUPS(3),
		 MORE_SPECIAL(4),
		 REGENERATION(5),
		 AUTOSCORE(6);
		 
			int code; 

		    private AbilityID(int c) {
		        code = c;
		    }

		    public int getCode() {
		        return code;
		    }
	 }
	 
	 /**
	  * Codes are the keys of the potions map and indices into the potion arrays above.
	  */
	 public enum PotionID {
		 AMBROSIA(0),
		 TIMEWARP(1),
		 MORE_POWERUPS(2),
		 MORE_SPECIAL(3),
		 MORE_FLYING(4),
		 POPUP_POWERUPS(5),
		 MULTI_LIGHTNING(6);
		 
			int code; 

		    private PotionID(int c) {
		        code = c;
		    }

		    public int getCode() {
		        return code;
		    }
	 }

}
