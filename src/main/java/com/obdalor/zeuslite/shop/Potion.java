/*
 * Holds the fixed data of one shop potion: id, image, name, description, tier 1 price and the
 * amount each tier gives. The constructor sets every field once, and only the image id can change
 * later. getAmountOf turns the stored level into the amount in effect.
 */
package com.obdalor.zeuslite.shop;

import android.content.SharedPreferences;

/**
 * A shop potion. It lasts one game round: ShopRegister keeps the bought flag under
 * "PotionBought<id>". The level is the stored "PotionLevel<id>", which nothing raises, so a
 * bought potion works at tier 1.
 */
public class Potion {

	private int id, level, cost, imageId;
	/**
	 * Index N-1 holds the amount of tier N; getAmountOf needs the array to hold at least one
	 * entry.
	 */
	private int[] levelAmounts;
	private String name;
	private String description;

	/**
	 * cost is the price of tier 1; ShopRegister multiplies it by the tier bought. The preferences
	 * are not needed here, since the bought flag is kept by ShopRegister.
	 */
	public Potion(int id, int imageId, String name, String description, int level, int cost, int[] lvlAm, SharedPreferences shprefs) {
		this.id = id;
		this.imageId = imageId;
		this.name = name;
		this.description = description;
		this.level = level;
		this.cost = cost;
		this.levelAmounts = lvlAm;
	}


	public void setImageId(int imageId) {
		this.imageId = imageId;
	}


	/**
	 * Tier N maps to levelAmounts[N-1]. A stored level of 0 still gives the tier 1 amount, since
	 * a potion is always bought at tier 1; a level past the last tier gives the last amount.
	 */
	public int getAmountOf() {
		// Clamps the level to 1..length. With amounts {10, 20, 30}, level 0 gives tier 1 and 10,
		// level 2 gives 20, and level 5 gives tier 3 and 30.
		int tier = Math.min(Math.max(this.level, 1), levelAmounts.length);
		return levelAmounts[tier-1];
	}


	public String getName() {
		return name;
	}


	public String getDescription() {
		return description;
	}


	public int getLevel() {
		return level;
	}


	public int getCost() {
		return cost;
	}


	public int getImageId() {
		return imageId;
	}


	public int getId() {
		return id;
	}

}
