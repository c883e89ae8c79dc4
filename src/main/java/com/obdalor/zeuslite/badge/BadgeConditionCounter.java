/*
 * Holds game-wide static integer counters that feed badge conditions, readable and writable from
 * anywhere in the process without an instance. allToZero sets every one of them back to zero,
 * giftTappedCounter included.
 */
package com.obdalor.zeuslite.badge;

public class BadgeConditionCounter {

	/**
	 * Each counter starts at zero when the class loads, and values build up across activities
	 * until allToZero is called.
	 */
	public static int giftTappedCounter = 0;

	public static int sharpshootingSkill = 0;

	public static int multihitSkill = 0;

	public static int efficentMax = 0;

	public static int maleKillSkill = 0;

	public static int femaleKillSkill = 0;

	public static int wronghits = 0;

	public static int goodhits = 0;

	public static int missedhits = 0;

	public static int doublehits = 0;

	public static int triplehits = 0;

	public static int multihits = 0;

	public static int monsterhits = 0;

	public static int holycows = 0;

	public static int secsInEasy = 0;

	public static int secsInNormal = 0;

	public static int secsInHard = 0;

	public static int secsInExtraHard = 0;

	public static int numberOfSlain = 0;

	public static int flyingSlain = 0;

	public static int oneshotsInLine = 0;

	public static int powerupKindsUsed = 0;

	public static int powerupsUsed = 0;

	public static int cursesUsed = 0;

	public static int totalLightningBolts = 0;

	public static int secsMaxEnergy = 0;

	public static int secsMultiHit = 0;

	public static int hitsatonce = 0;

	/**
	 * Resets all 28 counters in one pass; a counter added to the fields above stays untouched by
	 * this method unless it is also assigned here.
	 */
	public static void allToZero() {

		sharpshootingSkill = 0;

		multihitSkill = 0;

		efficentMax = 0;

		maleKillSkill = 0;

		femaleKillSkill = 0;

		wronghits = 0;

		goodhits = 0;

		missedhits = 0;

		doublehits = 0;

		triplehits = 0;

		multihits = 0;

		monsterhits = 0;

		holycows = 0;

		secsInEasy = 0;

		secsInNormal = 0;

		secsInHard = 0;

		secsInExtraHard = 0;

		numberOfSlain = 0;

		flyingSlain = 0;

		oneshotsInLine = 0;

		powerupKindsUsed = 0;

		powerupsUsed = 0;

		cursesUsed = 0;

		totalLightningBolts = 0;

		secsMaxEnergy = 0;

		secsMultiHit = 0;

		hitsatonce = 0;
		giftTappedCounter = 0;

	}

}
