/*
 * Tallies the rewards of a finished game and fills the end-of-game screen that lists them. sumUp
 * must run before show. sumUp copies level, mode, difficulty and score from the Map singleton and
 * awards badges through BadgeRegister. It then totals energy from badges, score, high-score rank,
 * first play of the day, holy cows, gifts and the BIGGER_ENERGY ability, and adds the energy and
 * level gain to CharacterProperties. show reads the fields sumUp filled in and appends rows built
 * by makeRow and makeBadgeRow to the endgame layout. The post button sends a score message through
 * the Facebook SDK, with extra rewards when authorization was needed first.
 */
package com.obdalor.zeuslite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdalor.zeuslite.badge.Badge;
import com.obdalor.zeuslite.badge.BadgeConditionCounter;
import com.obdalor.zeuslite.badge.BadgeRegister;
import com.obdalor.zeuslite.shop.Ability;
import com.obdalor.zeuslite.shop.ShopRegister;
import com.obdalor.zeuslite.util.SHA1Encoder;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds one game's tally between sumUp and show. sumUp overwrites most fields on each call, but
 * rank and hsEnergy change only when a new high score sets them.
 */
public class EndGameSummary{
	
	/**
	 * Permission names passed to facebook.authorize when postToWall finds no valid session.
	 */
	private static final String[] FACEBOOK_PERMISSIONS = new String[] { "publish_stream", "email" };
	
	private GameActivity myActivity;
	
	/**
	 * Copied from the Map singleton at the start of sumUp; score is Map.peopleKilledR.
	 */
	private int level, difficulty, mode, score;
	/**
	 * Set by sumUp when today's date number is greater than the one stored for this level; show
	 * then lists the 10-energy bonus.
	 */
	private boolean newdateOnMap;
	
	/**
	 * Badges whose register update returned true during this sumUp, in award order; drives both
	 * the badge energy sum and the badge rows in show.
	 */
	private ArrayList<BadgeRegister.BadgeID> badgeUpList;
	
	/**
	 * One per entry in badgeUpList; sumUp adds it to the character level.
	 */
	private int earnedlevel;
	private int earnedEnergy	= 0;
	/**
	 * Stays 100 unless putHighScore returns a rank; only ranks below 6 pay energy.
	 */
	private int rank			= 100;
	/**
	 * The BIGGER_ENERGY amount taken as a percentage of everything else earned in this game.
	 */
	private int extraEnergy;
	private int scoreEnergy;
	private int hsEnergy		= 0;
	private int holycowsEnergy;
	
	/**
	 * Looked up in sumUp and read again by show, so show depends on sumUp having run.
	 */
	private Ability abiBigEnergy;
	
	/**
	 * Every value written through the editor is committed at once; the same pair is handed to
	 * FacebookRequestListener.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor mPrefsEditor;
	
	private String fullpoststring;
	/**
	 * Assigned by the makeRow variant that takes an energy amount and reused by makeBadgeRow;
	 * show's first row sets it before any badge row is built.
	 */
	Drawable energyIcon;
	
	Typeface tf;
	
	Facebook facebook;
	/**
	 * Created anew on each postToWall and used for the "me" request, including from inside the
	 * authorize callback.
	 */
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Kept in a field so the post callbacks can hide the button after a successful post.
	 */
	private Button postBtn;
	
	Resources r;
	
	
	/**
	 * Only stores its collaborators and the activity's resources; no game data is read until
	 * sumUp.
	 */
	public EndGameSummary(GameActivity myActivity, SharedPreferences prefs, 
			SharedPreferences.Editor mPrefsEditor, Typeface tf, Facebook facebook){
		
		this.myActivity 	= myActivity;
		
		this.mPrefsEditor	= mPrefsEditor;
		
		this.prefs 			= prefs;
		
		this.tf				= tf;
		
		this.facebook		= facebook;
		
		r 					= this.myActivity.getResources();
		
	}
	
	/**
	 * Order matters: every energy source is summed before the BIGGER_ENERGY percentage is taken,
	 * and the total reaches CharacterProperties only near the end, followed by the character level
	 * gain and the clearing of active potions.
	 */
	public void sumUp(){
		
		level 		= Map.getInstance().level;
		mode 		= Map.getInstance().mode;
		difficulty	= Map.getInstance().difficulty;
		score 		= Map.getInstance().peopleKilledR;
		
		// Reset so values from an earlier call on this instance do not leak into this game's
		// total.
		extraEnergy 	= 0;
		holycowsEnergy 	= 0;
		scoreEnergy		= 0;
		
		earnedEnergy	= 0;
		
		earnedlevel = 0;
		
		badgeUpList = new ArrayList<BadgeRegister.BadgeID>();
		
		// Because of the short-circuit, checkZeusBeaten runs, and marks this game type as beaten,
		// only when the score is above 2000; the THUNDER_GOD badge is offered only when that check
		// returns false.
		if(score > 2000 && !checkZeusBeaten()){
			if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.THUNDER_GOD, 1)){
				badgeUpList.add(BadgeRegister.BadgeID.THUNDER_GOD);
				earnedlevel++;
			}
		}
		// Runs before the badge and energy steps and does not affect them; it only records the
		// best score per mode key.
		saveGlobalScore();
		
		if(Map.getInstance().newHighScored){
			rank = putHighScore();
		}
		// 20/rank uses integer division: rank 1 gives 20, 2 gives 10, 3 gives 6, 4 gives 5, 5
		// gives 4.
		if(rank < 6){
			hsEnergy = 20/rank;
			earnedEnergy += hsEnergy;
		}
		
		// newborn: hai iniziato la partita
		if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.NEWBORN, 1)){
			badgeUpList.add(BadgeRegister.BadgeID.NEWBORN);
			earnedlevel++;
		}
		
		// Merciful god: nessun fulmine lanciato
		if(BadgeConditionCounter.totalLightningBolts == 0){
			if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.MERCIFUL_GOD, 1)){
				badgeUpList.add(BadgeRegister.BadgeID.MERCIFUL_GOD);
				earnedlevel++;
			}
		}
		
		// Masochist: Usa le maledizioni almeno 5 volte
		if(BadgeConditionCounter.cursesUsed >= 5){
			if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.MASOCHIST, 1)){
				badgeUpList.add(BadgeRegister.BadgeID.MASOCHIST);
				earnedlevel++;
			}
		}
		
		newdateOnMap = false;
		// Energy BOOST GIORNALIERO
		Calendar cal = Calendar.getInstance();
		// The sum of day, month and year is only a fallback; the digits of year, zero-based month
		// and day, each padded to two, normally replace it, so that a later day gives a larger
		// number. The result is compared only with values built the same way for this level.
		int date = cal.get(Calendar.DATE) + cal.get(Calendar.MONTH)+ cal.get(Calendar.YEAR);
		String dateString = String.format("%d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		// If parsing fails, the sum computed above stays as the date number.
		try{
			date = Integer.parseInt(dateString);
		} catch(NumberFormatException nfe){
			
		}
		
		// Date and signature are stored per level. When no signature is stored, its default is the
		// encoding of the stored date itself, so the check below passes.
		int lastdate = prefs.getInt("LastDateOnMap"+level, 11112011);
		String defValue = SHA1Encoder.encryptEncode("" + lastdate);
		String signature = prefs.getString("LastDateOnMap"+level+"Signature", defValue);
		// A signature that does not match the stored date makes lastdate equal today's number, so
		// no daily bonus is granted this time.
		if(signature.compareTo(SHA1Encoder.encryptEncode("" + lastdate)) != 0){
			lastdate = date;
		}
		// Today's number is saved and signed before the comparison, which still uses the local
		// lastdate read above.
		mPrefsEditor.putInt("LastDateOnMap"+level, date);
		mPrefsEditor.commit();
		SHA1Encoder.saveSignaturePref("LastDateOnMap"+level+"Signature", ""+date, mPrefsEditor);
		
		// Only a strictly greater number pays the 10 energy, so a second game on the same day on
		// the same level gets nothing.
		if(date > lastdate){
			newdateOnMap = true;
			earnedEnergy += 10;
		}
		
		// badge INTRODUCTION MAPS:
		switch(level){
		case Map.BUS_STOP:
			if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.URBAN_TERROR, 1)){
				badgeUpList.add(BadgeRegister.BadgeID.URBAN_TERROR);
				earnedlevel++;
			}
			break;
		case Map.PARK:
			if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.LOVEB_NIGHTM, 1)){
				badgeUpList.add(BadgeRegister.BadgeID.LOVEB_NIGHTM);
				earnedlevel++;
			}	
			break;
		case Map.FARM:
			if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.FARMER_HUNTER, 1)){
				badgeUpList.add(BadgeRegister.BadgeID.FARMER_HUNTER);
				earnedlevel++;
			}
			break;
		case Map.MILITARY_FIELD:
			if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.MILITARY_GOD, 1)){
				badgeUpList.add(BadgeRegister.BadgeID.MILITARY_GOD);
				earnedlevel++;
			}
			break;
		case Map.BRIDGE:
			if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.POSEIDON_BF, 1)){
				badgeUpList.add(BadgeRegister.BadgeID.POSEIDON_BF);
				earnedlevel++;
			}
			break;	
		case Map.TOWN:
			if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.TOWN_MASSACRE, 1)){
				badgeUpList.add(BadgeRegister.BadgeID.TOWN_MASSACRE);
				earnedlevel++;
			}
			break;	
		case Map.DOCK:
			if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.HARBOR_HORROR, 1)){
				badgeUpList.add(BadgeRegister.BadgeID.HARBOR_HORROR);
				earnedlevel++;
			}
			break;	
		case Map.SUMMIT:
			if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.SUMMIT_SAVAGE, 1)){
				badgeUpList.add(BadgeRegister.BadgeID.SUMMIT_SAVAGE);
				earnedlevel++;
			}
			break;	
		case Map.FOREST:
			if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.FOREST_FRENZY, 1)){
				badgeUpList.add(BadgeRegister.BadgeID.FOREST_FRENZY);
				earnedlevel++;
			}
			break;	
		}
		
		// check mode
		switch(mode){
		// Time challenge passes the raw score to LIFEIS2MINS through updateBadge, and converts it
		// to energy at one per full 250 points: a score of 1000 gives 4.
		case(Map.TIME_CHALLENGE):
			
			if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.TIME_MANIAC, 1)){
				badgeUpList.add(BadgeRegister.BadgeID.TIME_MANIAC);
				earnedlevel++;
			}
			if(BadgeRegister.getInstance().updateBadge(BadgeRegister.BadgeID.LIFEIS2MINS, score)){
				badgeUpList.add(BadgeRegister.BadgeID.LIFEIS2MINS);
				earnedlevel++;
			}
			scoreEnergy = score/250;
			break;
		case(Map.SURVIVAL):
			// aggiungi e check survivor
			if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.SURVIVOR, 1)){
				badgeUpList.add(BadgeRegister.BadgeID.SURVIVOR);
				earnedlevel++;
			}
			// Division happens before the multiplier, so a score of 749 counts as 2 units and
			// gives 2, 6, 10 or 20 energy from easy to extra hard; an unlisted difficulty leaves
			// scoreEnergy at 0.
			if(difficulty == Map.EASY){
				scoreEnergy = score/250;
				
			} else if(difficulty == Map.NORMAL){
				scoreEnergy = (score/250)*3;
				
			} else if(difficulty == Map.HARD){
				scoreEnergy = (score/250)*5;
				
			} else if(difficulty == Map.EXTRAHARD){
				scoreEnergy = (score/250)*10;
			}
			break;
		}
		
		// sharpshooter
		if(BadgeRegister.getInstance().updateBadge(BadgeRegister.BadgeID.SHARPSHOOTER, BadgeConditionCounter.sharpshootingSkill)){
			badgeUpList.add(BadgeRegister.BadgeID.SHARPSHOOTER);
			earnedlevel++;
		}
		
		// carnage 
		if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.CARNAGE, BadgeConditionCounter.numberOfSlain)){
			badgeUpList.add(BadgeRegister.BadgeID.CARNAGE);
			earnedlevel++;
		}
		
		// sky horror
		if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.SKY_HORROR, BadgeConditionCounter.flyingSlain)){
			badgeUpList.add(BadgeRegister.BadgeID.SKY_HORROR);
			earnedlevel++;
		}
		
		if(BadgeRegister.getInstance().updateBadge(BadgeRegister.BadgeID.SECOND_SPEED, BadgeConditionCounter.doublehits)){
			badgeUpList.add(BadgeRegister.BadgeID.SECOND_SPEED);
			earnedlevel++;
		}
		if(BadgeRegister.getInstance().updateBadge(BadgeRegister.BadgeID.THIRD_SPEED, BadgeConditionCounter.triplehits)){
			badgeUpList.add(BadgeRegister.BadgeID.THIRD_SPEED);
			earnedlevel++;
		}
		if(BadgeRegister.getInstance().updateBadge(BadgeRegister.BadgeID.FOURTH_SPEED, BadgeConditionCounter.multihits)){
			badgeUpList.add(BadgeRegister.BadgeID.FOURTH_SPEED);
			earnedlevel++;
		}
		if(BadgeRegister.getInstance().updateBadge(BadgeRegister.BadgeID.FIFTH_SPEED, BadgeConditionCounter.monsterhits)){
			badgeUpList.add(BadgeRegister.BadgeID.FIFTH_SPEED);
			earnedlevel++;
		}
		if(BadgeRegister.getInstance().updateBadge(BadgeRegister.BadgeID.SIXTH_SPEED, BadgeConditionCounter.holycows)){
			badgeUpList.add(BadgeRegister.BadgeID.SIXTH_SPEED);
			earnedlevel++;
		}
		
		// ENERGY JUNKIE
		if(BadgeRegister.getInstance().updateBadge(BadgeRegister.BadgeID.ENERGY_JUNKIE, BadgeConditionCounter.secsMaxEnergy/1000)){
			badgeUpList.add(BadgeRegister.BadgeID.ENERGY_JUNKIE);
			earnedlevel++;
		}
		// MULTIHIT JUNKIE
		if(BadgeRegister.getInstance().updateBadge(BadgeRegister.BadgeID.MULTIHIT_JUNKIE, BadgeConditionCounter.secsMultiHit/1000)){
			badgeUpList.add(BadgeRegister.BadgeID.MULTIHIT_JUNKIE);
			earnedlevel++;
		}
		
		// EFFICIENT
		if(BadgeRegister.getInstance().updateBadge(BadgeRegister.BadgeID.EFFICIENT, BadgeConditionCounter.hitsatonce)){
			badgeUpList.add(BadgeRegister.BadgeID.EFFICIENT);
			earnedlevel++;
		}
		
		// Badge energy is read from each listed badge after all the update calls above have run.
		for(int i = 0; i < badgeUpList.size(); i++){
			earnedEnergy += BadgeRegister.getInstance().getBadge(badgeUpList.get(i)).getPlusEnergy();
		}
		
		earnedEnergy += scoreEnergy;
		
		// Integer division truncates: 25 holy cows give 2 energy.
		holycowsEnergy = BadgeConditionCounter.holycows/10;
		earnedEnergy += holycowsEnergy;
		
		// Each tapped gift is worth 25 energy, counted only while the Christmas setting is on.
		if(Settings.isXmasOn){
			earnedEnergy += BadgeConditionCounter.giftTappedCounter*25;
		}
		
		
		// Initialised with the activity before the ability lookup below.
		ShopRegister.getInstance().initShopRegister(myActivity);
		
		// BIGGER_ENERGY: percentuale extra sull'energia guadagnata
		abiBigEnergy = ShopRegister.getInstance().getAbility(ShopRegister.AbilityID.BIGGER_ENERGY);
		// Example: amount 20 with 57 already earned gives 0.2 × 57 = 11.4, cast to 11, for a total
		// of 68. With the ability at level 0, extraEnergy stays at the 0 set above.
		if(abiBigEnergy.getLevel() > 0){
			extraEnergy = (int)(abiBigEnergy.getAmountOf()*0.01 * earnedEnergy);
		}
		earnedEnergy += extraEnergy;
		
		CharacterProperties cp = CharacterProperties.getInstance();
		cp.addEnergyAmount(earnedEnergy);
		
		// Adds one level per badge awarded in this game.
		cp.setCharacterLevel(cp.getCharacterLevel() + earnedlevel);
		
		// clear active potions in memory
		ShopRegister.getInstance().initShopRegister(myActivity.getApplicationContext());
		try {
			ShopRegister.getInstance().clearActivePotions();
		} catch (ShopRegister.TooManyException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reads badgeUpList, abiBigEnergy and the energy fields that sumUp sets. Rows are appended to
	 * endcenterlay in the order they appear on screen. The lint suppression covers the call
	 * guarded by the SDK version check.
	 */
	@SuppressLint("NewApi") public void show(){
		LinearLayout ll = (LinearLayout)myActivity.findViewById(R.id.endgame);
		ScrollView sv = (ScrollView)myActivity.findViewById(R.id.scrollview);
		
		
		// Keeps the scrollbar from fading out, on API 8 and later only.
		if (Build.VERSION.SDK_INT >= 8) {
	        sv.setScrollbarFadingEnabled(false);
	    }
		
		LinearLayout centerLay = (LinearLayout)ll.findViewById(R.id.endcenterlay);
		
		// This first row also sets energyIcon, which the badge rows built further down depend on.
		centerLay.addView(makeRow("Overall Energy gained:",earnedEnergy, 24, false));
		
		// stampa livello guadagnato
		centerLay.addView(makeRow("Character Level increased: " + earnedlevel, 24, false));
		
		// stampa energia base e punteggio
		int score = Map.getInstance().peopleKilledR;
		centerLay.addView(makeRow("Your Score: "+score, scoreEnergy, 24, true));
		
		// stampa high score
		if(Map.getInstance().newHighScored){
			centerLay.addView(makeRow(r.getString(R.string.hstexthigh1), 18, true));
			centerLay.addView(makeRow("Local highscore rank: "+rank, hsEnergy, 18, true));
		}
		
		// holycows made
		if(holycowsEnergy>0)
			centerLay.addView(makeRow(r.getString(R.string.holycowsmade)+" "+BadgeConditionCounter.holycows, holycowsEnergy, 18, true));
		
		// newdate on map
		if(newdateOnMap == true){
			// The 10 shown here matches the fixed daily bonus added in sumUp.
			centerLay.addView(makeRow(r.getString(R.string.mapplayedtoday), 10, 18, true));
		}
		
		// stampa +energia xmas
		if(BadgeConditionCounter.giftTappedCounter > 0){
			centerLay.addView(makeRow("Christmas Bonus Collected: " + BadgeConditionCounter.giftTappedCounter, 
					BadgeConditionCounter.giftTappedCounter*25, 18, true));
		}
		
		// se bigger energy e' acceso, stampa + energia abi
		if(abiBigEnergy.getLevel()>0){
			centerLay.addView(makeRow(r.getString(R.string.extraenergyabi)+abiBigEnergy.getAmountOf()+"%", 
					extraEnergy, 24, true));
		}
		
		//stampa all badges +energy
		if(!badgeUpList.isEmpty()){
			centerLay.addView(makeRow(r.getString(R.string.badgesgranted), 24, true));
			for(int i = 0; i < badgeUpList.size(); i++){
				
				BadgeRegister.BadgeID bid = badgeUpList.get(i);
				Badge b = BadgeRegister.getInstance().getBadge(bid);
				
				centerLay.addView(makeBadgeRow(bid, "+"+b.getPlusEnergy()));
			}
			centerLay.addView(makeRow("Overall Energy gained:",earnedEnergy, 24, false));
			centerLay.addView(makeRow("Character Level increased: " + earnedlevel, 24, false));
		} else {
			centerLay.addView(makeRow(r.getString(R.string.nobadgesgranted), 24, true));
		}
		
		// The endgame layout is made focusable, enabled and visible only after all rows are in
		// place.
		ll.setFocusable(true);
		ll.setEnabled(true);
		
		ll.setVisibility(View.VISIBLE);
		
		// An empty full-width horizontal row, appended last to centerLay.
		LinearLayout containerLayout = new LinearLayout(myActivity);
    	ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(
      			ViewGroup.LayoutParams.FILL_PARENT,  	// line width
      			ViewGroup.LayoutParams.WRAP_CONTENT);	// line height
      	containerLayout.setOrientation(LinearLayout.HORIZONTAL);
      	containerLayout.setLayoutParams(lp1);
      	containerLayout.setWeightSum(1f);
      	
      	Button okBtn = (Button)myActivity.findViewById(R.id.okbtn);
      	
      	postBtn = (Button)myActivity.findViewById(R.id.postbutton);
      	// OK saves isplayed as true, commits it, then finishes the activity.
      	okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPrefsEditor.putBoolean("isplayed", true);
				mPrefsEditor.commit();
				myActivity.finish();
			}
		});
      	postBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postToWall();
			}
		});
      	
      	// Styles the postplusentw text in the shared typeface, white at 24 dip.
      	TextView postEnergyplustv = (TextView)myActivity.findViewById(R.id.postplusentw);
      	postEnergyplustv.setTypeface(tf);
      	postEnergyplustv.setTextColor(Color.WHITE);
		postEnergyplustv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		
		ImageView iv = new ImageView(myActivity);
		iv.setImageDrawable(energyIcon);
      	
		centerLay.addView(containerLayout);
	}
	
	/**
	 * Builds a three-column row weighted 0.2, 0.6 and 0.2 out of a weight sum of 1: an empty left
	 * spacer, the centred text, then the amount followed by the energy icon.
	 */
	private LinearLayout makeRow(String text, int plusEnergy, int size, boolean isWhite){
		
		// Sets the shared energyIcon field as a side effect; makeBadgeRow relies on it.
		energyIcon = r.getDrawable(R.drawable.energy_icon_01);
		
		LinearLayout containerLayout = new LinearLayout(myActivity);
    	ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(
      			ViewGroup.LayoutParams.FILL_PARENT,  	// line width
      			ViewGroup.LayoutParams.WRAP_CONTENT);	// line height
      	containerLayout.setOrientation(LinearLayout.HORIZONTAL);
      	containerLayout.setLayoutParams(lp1);
      	containerLayout.setWeightSum(1f);
      	
      	
      	// fill layout 1
      	ViewGroup.LayoutParams lp2 = new LinearLayout.LayoutParams(
		        0,
		        ViewGroup.LayoutParams.FILL_PARENT,
		        0.2f);
      	LinearLayout fillLayout1 = new LinearLayout(myActivity);
      	
        LinearLayout fillLayout2 = new LinearLayout(myActivity);
        
        fillLayout1.setLayoutParams(lp2);
        fillLayout2.setLayoutParams(lp2);
        
        fillLayout2.setOrientation(LinearLayout.HORIZONTAL);
        fillLayout2.setGravity(Gravity.CENTER_VERTICAL);
      	
        
        
		LinearLayout textLay = new LinearLayout(myActivity);
		ViewGroup.LayoutParams lp3 = new LinearLayout.LayoutParams(
		        0,
		        ViewGroup.LayoutParams.FILL_PARENT,
		        0.6f);
      	LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT,  	// line width
        		ViewGroup.LayoutParams.WRAP_CONTENT);	// line height
      		
      
		textLay.setLayoutParams(lp3);
		textLay.setOrientation(LinearLayout.HORIZONTAL);
		
		textLay.setGravity(Gravity.CENTER);
		
		TextView tv = new TextView(myActivity);
      	tv.setText(text);
      	
      	tv.setGravity(Gravity.CENTER);
      	
      	tv.setTypeface(tf);
		if(isWhite){
			tv.setTextColor(Color.WHITE);
		} else{
			tv.setTextColor(Color.rgb(255, 215, 24));
		}
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
      	
		textLay.addView(tv);
		
		
		boolean lvlup = false;
		
		
		TextView tvE = new TextView(myActivity);
		// White rows pad by half the text size, so size 18 gives 9 above and 9 below, and put "+"
		// before the amount.
		if(isWhite){
			containerLayout.setPadding(0, (size)/2, 0, (size)/2);
			tvE.setText("+"+plusEnergy);
			tvE.setTextColor(Color.WHITE);
		} else if(text.contains("Character Level")){
			lvlup = true;
			tvE.setText(""+plusEnergy);
			containerLayout.setPadding(0, 10, 0, 20);
		} else {
			containerLayout.setPadding(0, 10, 0, 10);
			tvE.setText(""+plusEnergy);
			tvE.setTextColor(Color.rgb(255, 215, 24));
		}
		tvE.setTypeface(tf);
		tvE.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		
		ImageView iv = new ImageView(myActivity);
		iv.setImageDrawable(energyIcon);
		
		fillLayout2.addView(tvE);
		// The icon is added after the number, so it sits to its right.
		if(!lvlup) fillLayout2.addView(iv);
		
		containerLayout.addView(fillLayout1);
		containerLayout.addView(textLay);
		containerLayout.addView(fillLayout2);
		
		return containerLayout;
	}
	
	/**
	 * Text-only row. White text gets the same 0.2/0.6/0.2 columns as the energy row, with empty
	 * side columns; yellow text fills the width alone, padded 10 above and 20 below.
	 */
	private LinearLayout makeRow(String text, int size, boolean isWhite){
		LinearLayout containerLayout = new LinearLayout(myActivity);
    	ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(
      			ViewGroup.LayoutParams.FILL_PARENT,  	// line width
      			ViewGroup.LayoutParams.WRAP_CONTENT);	// line height
      	containerLayout.setOrientation(LinearLayout.HORIZONTAL);
      	containerLayout.setLayoutParams(lp1);
      	
      	
		LinearLayout textLay = new LinearLayout(myActivity);
		// lp1 is shared by the container and textLay; the white branch later replaces textLay's
		// params with the weighted lp3.
		textLay.setLayoutParams(lp1);
		textLay.setOrientation(LinearLayout.HORIZONTAL);
		textLay.setGravity(Gravity.CENTER);
		
		TextView tv = new TextView(myActivity);
      	tv.setText(text);
      	tv.setTypeface(tf);
      	tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		if(isWhite){
			containerLayout.setPadding(0, (size)/2, 0, (size)/2);
			containerLayout.setLayoutParams(lp1);
			containerLayout.setWeightSum(1f);
			// fill layout 1
	      	ViewGroup.LayoutParams lp2 = new LinearLayout.LayoutParams(
			        0,
			        ViewGroup.LayoutParams.FILL_PARENT,
			        0.2f);
	      	LinearLayout fillLayout1 = new LinearLayout(myActivity);
	      	
	        LinearLayout fillLayout2 = new LinearLayout(myActivity);
	        
	        fillLayout1.setLayoutParams(lp2);
	        fillLayout2.setLayoutParams(lp2);
	        
	        // risultato layout
	        ViewGroup.LayoutParams lp3 = new LinearLayout.LayoutParams(
			        0,
			        ViewGroup.LayoutParams.FILL_PARENT,
			        0.6f);
        	textLay.setLayoutParams(lp3);
			
			tv.setTextColor(Color.WHITE);
			textLay.addView(tv);
			
			containerLayout.addView(fillLayout1);
	        containerLayout.addView(textLay);
	        containerLayout.addView(fillLayout2);
			
		} else {
			containerLayout.setPadding(0, 10, 0, 20);
			tv.setTextColor(Color.rgb(255, 215, 24));
			textLay.addView(tv);
			containerLayout.addView(textLay);
		}
		
		return containerLayout;
	}
	
	/**
	 * Two columns: rowLay at 0.8 and the energy column at 0.2. Inside rowLay, the badge image with
	 * its name takes 0.3 and "Level N" takes 0.5 of a weight sum of 1, leaving 0.2 empty. en is
	 * the text shown beside the energy icon.
	 */
	private LinearLayout makeBadgeRow(BadgeRegister.BadgeID bid, String en){
		
		Badge badge = BadgeRegister.getInstance().getBadge(bid);
		
		LinearLayout containerLayout = new LinearLayout(myActivity);
    	ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(
      			ViewGroup.LayoutParams.FILL_PARENT,  	// line width
      			ViewGroup.LayoutParams.WRAP_CONTENT);	// line height
      	containerLayout.setOrientation(LinearLayout.HORIZONTAL);
      	containerLayout.setLayoutParams(lp1);
      	containerLayout.setWeightSum(1f);
      	
      	
      	// fill layouts
      	ViewGroup.LayoutParams lp2 = new LinearLayout.LayoutParams(
		        0,
		        ViewGroup.LayoutParams.FILL_PARENT,
		        0.2f);
        LinearLayout fillLayout2 = new LinearLayout(myActivity);
        LinearLayout fillLayout3 = new LinearLayout(myActivity);
        
        // row 1
        LinearLayout rowLay = new LinearLayout(myActivity);
        ViewGroup.LayoutParams lp5 = new LinearLayout.LayoutParams(
    			0,
    			ViewGroup.LayoutParams.FILL_PARENT,
    			0.8f);
        rowLay.setWeightSum(1f);
        rowLay.setOrientation(LinearLayout.HORIZONTAL);
        rowLay.setLayoutParams(lp5);
        // A
        LinearLayout badgeLay = new LinearLayout(myActivity);
        ViewGroup.LayoutParams lp4 = new LinearLayout.LayoutParams(
    			0,
    			ViewGroup.LayoutParams.FILL_PARENT,
    			0.3f);
        badgeLay.setOrientation(LinearLayout.VERTICAL);
        badgeLay.setLayoutParams(lp4);
        badgeLay.setGravity(Gravity.CENTER_VERTICAL);
        
        ImageView badgeiv = new ImageView(myActivity);
        
        // The badge image is decoded from its resource, and a frame for its level is drawn over it
        // below.
        Bitmap bitmapBase = BitmapFactory.decodeResource(myActivity.getResources(), badge.getImageId());
		
		int source;
		// Levels 1 to 3 have their own frame; any other level uses the level 1 frame.
		switch(badge.getLevel()){
		case 1:
			source = R.drawable.badge_level1;
			break;
		case 2:
			source = R.drawable.badge_level2;
			break;
		case 3:
			source = R.drawable.badge_level3;
			break;
		default:
			source = R.drawable.badge_level1;
			break;
		}
		
		Bitmap levelBitmap = BitmapFactory.decodeResource(myActivity.getResources(), source);
		
		// The result takes the base image's size and config, and both draws start at the origin
		// with an identity matrix, so any part of the frame beyond the base image's size is
		// cropped.
		Bitmap bmOverlay = Bitmap.createBitmap(
				bitmapBase.getWidth(), bitmapBase.getHeight(), bitmapBase.getConfig());
		
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bitmapBase, new Matrix(), null);
		canvas.drawBitmap(levelBitmap, new Matrix(), null);
		
		badgeiv.setImageBitmap(bmOverlay);
        
        fillLayout3.setLayoutParams(lp2);
        
        TextView badgetv = new TextView(myActivity);
    	badgetv.setText(badge.getName());
    	badgetv.setGravity(Gravity.CENTER);
    	badgetv.setTypeface(tf);
  		badgetv.setTextColor(Color.WHITE);
  		
  		badgetv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    	
    	badgeLay.addView(badgeiv);
    	badgeLay.addView(badgetv);
        // B 
    	
        LinearLayout textLay = new LinearLayout(myActivity);
        ViewGroup.LayoutParams lp3 = new LinearLayout.LayoutParams(
    			0,
    			ViewGroup.LayoutParams.FILL_PARENT,
    			0.5f);
        textLay.setLayoutParams(lp3);
        textLay.setOrientation(LinearLayout.HORIZONTAL);
        textLay.setGravity(Gravity.CENTER);
        TextView tv = new TextView(myActivity);
        tv.setText("Level " + badge.getLevel());
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(tf);
  		tv.setTextColor(Color.WHITE);
  		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
      	
  		textLay.addView(tv);
  		rowLay.addView(badgeLay);
  		rowLay.addView(textLay);
        //row 2
        fillLayout2.setLayoutParams(lp2);
		fillLayout2.setOrientation(LinearLayout.HORIZONTAL);
        fillLayout2.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvE = new TextView(myActivity);
		tvE.setText(en);
		tvE.setTypeface(tf);
  		tvE.setTextColor(Color.WHITE);
  		tvE.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		
  		fillLayout2.addView(tvE);
  		
  		ImageView iv = new ImageView(myActivity);
		// Uses energyIcon as last set by makeRow with an energy amount.
		iv.setImageDrawable(energyIcon);
		
		fillLayout2.addView(iv);
  		
        containerLayout.addView(rowLay);
        containerLayout.addView(fillLayout2);
        
		return containerLayout;
	}
	
	/**
	 * Returns whether this game type was already marked beaten, and marks it if not. Time
	 * challenge has one key and survival has one per difficulty; other modes and unlisted survival
	 * difficulties use the easy key.
	 */
	private boolean checkZeusBeaten(){
		String gametype = "ZeusEasyZeusBeaten";
		if(mode == Map.TIME_CHALLENGE){
			gametype = "ZeusTChZeusBeaten";
		} else if(mode == Map.SURVIVAL){
			switch(Map.getInstance().difficulty){
			case(Map.EASY):
				gametype = "ZeusEasyZeusBeaten";
				break;
			case(Map.NORMAL):
				gametype = "ZeusNormalZeusBeaten";
				break;
			case(Map.HARD):
				gametype = "ZeusHardZeusBeaten";
				break;
			case(Map.EXTRAHARD):
				gametype = "ZeusExtraHardZeusBeaten";
				break;
			}
		}
		boolean b = prefs.getBoolean(gametype, false);
		String defValue = SHA1Encoder.encryptEncode(""+b);
		String signature = prefs.getString(gametype+"Signature", defValue);
		// On a signature mismatch the value read is inverted: a stored true becomes false and is
		// rewritten as true below with a new signature, while a stored false becomes true and
		// nothing is written.
		if(signature.compareTo(SHA1Encoder.encryptEncode(""+b)) != 0){
			if(b == true){
				b = false;
			} else {
				b = true;
			}
		}
		
		// Writes before returning, so for a key whose value and signature agree, false is returned
		// only once.
		if(b == false){
			mPrefsEditor.putBoolean(gametype, true);
			mPrefsEditor.commit();
			SHA1Encoder.saveSignaturePref(gametype+"Signature", "true", mPrefsEditor);
		}
		
		return b;
	}
	
	/**
	 * Stores the score in the table for this mode, level and difficulty under the character's
	 * local name and a map label, and returns the rank that HighScoreStore reports. Levels without
	 * a label are stored as "-".
	 */
	private int putHighScore(){
		HighScoreStore db = new HighScoreStore(myActivity);
		db.open();
		
		String tablename = Settings.getHSTableName(Map.getInstance().mode, Map.getInstance().level, Map.getInstance().difficulty);
		
		String mapString = "-";
		int map = Map.getInstance().level;
		if(map==Map.BUS_STOP){
			mapString = "Bus Stop";
		} else if(map == Map.PARK){
			mapString = "Park";
		} else if(map == Map.FARM){
			mapString = "Farm";
		} else if(map == Map.MILITARY_FIELD){
			mapString = "Military Field";
		} else if(map == Map.BRIDGE){
			mapString = "Bridge";
		} else if(map == Map.TOWN){
			mapString = "Town";
		} else if(map == Map.DOCK){
			mapString = "Dock";
		} else if(map == Map.SUMMIT){
			mapString = "Summit";
		} else if(map == Map.FOREST){
			mapString = "Forest";
		}
		
		int rank = 100;

		int points = Map.getInstance().peopleKilledR;
		
		rank = db.putHighScore(tablename, CharacterProperties.getInstance().getCharacterLocalName(), mapString, points, mPrefsEditor);
		
		
		
		db.close();
		
		return rank;
		
	}
	
	/**
	 * Keeps the best score per mode key, writing only when this score is higher than the stored
	 * one, which is 0 if none exists.
	 */
	private void saveGlobalScore(){
		
		// controllo e salvataggio punti
		String mapmode;
		// Time challenge adds level and mode as numbers, then appends "0": 2 and 1 give "30".
		// Other modes concatenate the digits: level 2, mode 1 and difficulty 3 give "213".
		if(mode==Map.TIME_CHALLENGE){
			mapmode = ""+(level+mode)+"0";
		} else {
			mapmode = ""+level+mode+difficulty;
		}
		int points = Map.getInstance().peopleKilledR;
		int pointsbelow = prefs.getInt("Pointsbelow400"+mapmode, 0);
		if(points > pointsbelow){
			mPrefsEditor.putInt("Pointsbelow400"+mapmode, points);
			mPrefsEditor.commit();
			SHA1Encoder.saveSignaturePref("PointsBelowSignature", ""+points, mPrefsEditor);
			
		}
	}
	
	/**
	 * Uses the same table name and map label as putHighScore, but stores the score field under
	 * getCharacterName and does not keep the returned rank.
	 */
	private void checkHighScore(){
		String tablename = Settings.getHSTableName(Map.getInstance().mode, Map.getInstance().level, Map.getInstance().difficulty);
		String mapString = "-";
		int map = Map.getInstance().level;
		if(map==Map.BUS_STOP){
			mapString = "Bus Stop";
		} else if(map == Map.PARK){
			mapString = "Park";
		} else if(map == Map.FARM){
			mapString = "Farm";
		} else if(map == Map.MILITARY_FIELD){
			mapString = "Military Field";
		} else if(map == Map.BRIDGE){
			mapString = "Bridge";
		} else if(map == Map.TOWN){
			mapString = "Town";
		} else if(map == Map.DOCK){
			mapString = "Dock";
		} else if(map == Map.SUMMIT){
			mapString = "Summit";
		} else if(map == Map.FOREST){
			mapString = "Forest";
		}
		
		HighScoreStore db = new HighScoreStore(myActivity);
		db.open();
		
		db.putHighScore(tablename, CharacterProperties.getInstance().getCharacterName(), 
				mapString, score, mPrefsEditor);
		
		db.isRateClicked();
		
		db.close();
		
	}
	
	/**
	 * Builds the message, then posts it either after authorizing or straight away. Only the
	 * authorize path grants 10 energy and the SOCIALIZED badge after a post.
	 */
	public void postToWall(){
		
		String poststring1 = r.getString(R.string.poststring1);
		String poststring2 = r.getString(R.string.poststring2);
		String poststring3 = r.getString(R.string.poststring3);
		
		String modestring;
		// An unknown mode falls back to the time challenge label, and an unknown survival
		// difficulty to the easy label.
		switch(Map.getInstance().mode){
		case(Map.TIME_CHALLENGE):
			modestring = r.getString(R.string.time_challenge);
			break;
		case(Map.SURVIVAL):
			switch(Map.getInstance().difficulty){
			case(Map.EASY):
				modestring = r.getString(R.string.surv_easy);
				break;
			case(Map.NORMAL):
				modestring = r.getString(R.string.surv_normal);
				break;
			case(Map.HARD):
				modestring = r.getString(R.string.surv_hard);
				break;
			case(Map.EXTRAHARD):
				modestring = r.getString(R.string.surv_extrahard);
				break;
			default:
				modestring = r.getString(R.string.surv_easy);
				break;
			}
			break;
		default:
			modestring = r.getString(R.string.time_challenge);
			break;
		}
		
		
		int points = Map.getInstance().peopleKilledR;
		
		// Kept in a field because the authorize callback reads it later, after this method has
		// returned.
		fullpoststring = poststring1+" "+points+" "+poststring2+" "+modestring+poststring3+
				"\n\nhttps://market.android.com/details?id=com.obdalor.zeuslite \n";
		
		mAsyncRunner = new AsyncFacebookRunner(facebook);
	
		// Without a valid session, authorize starts the login flow and the post happens in
		// onComplete; the error and cancel callbacks post nothing and leave the button visible.
		if(!facebook.isSessionValid()){
			facebook.authorize(myActivity, FACEBOOK_PERMISSIONS, new Facebook.DialogListener() {
				
				@Override
				public void onFacebookError(FacebookError e) {
					@SuppressWarnings("unused")
					int count = 5;
					
					count++;
				}
				
				@Override
				public void onError(DialogError e) {
					@SuppressWarnings("unused")
					int count = 5;
					
					count++;
				}
				
				@Override
				public void onComplete(Bundle values) {
					// The "me" request goes through the async runner with FacebookRequestListener,
					// which gets the prefs and editor; the feed post below goes through
					// facebook.request directly.
					mAsyncRunner.request("me", new FacebookRequestListener(myActivity, myActivity, prefs, mPrefsEditor));
		        	
					Bundle parameters = new Bundle();
		            parameters.putString("message", fullpoststring);
		            
		            try {
		            	facebook.request("me/feed", parameters, 
		                        "POST");
		            	
		            	// Reached only if the post did not throw IOException; an exception leaves
		            	// the energy, the button and the badge unchanged.
		            	CharacterProperties.getInstance().addEnergyAmount(10);
		            	
		            	postBtn.setVisibility(Button.GONE);
		            	
						// If SOCIALIZED reports an update, its plus energy and one character level
						// are added, and a dialog names the badge level.
						if(BadgeRegister.getInstance().updateBadgeAdd(BadgeRegister.BadgeID.SOCIALIZED, 1)){
							Badge b = BadgeRegister.getInstance().getBadge(BadgeRegister.BadgeID.SOCIALIZED);
							CharacterProperties.getInstance().addEnergyAmount(b.getPlusEnergy());
							CharacterProperties.getInstance().addLevel();
							AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
							builder.setMessage("Socialized badge lvl"+b.getLevel()+" granted!")
							       .setCancelable(false)
							       .setNegativeButton(myActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							                dialog.dismiss();
							           }
							       });
							AlertDialog alert = builder.create();
							alert.show();
						}
		            	
		            } catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onCancel() {
					@SuppressWarnings("unused")
					int count = 5;
					
					count++;
				}
			});
		} else {
	        
			// Same requests as the authorize path, but a successful post here only hides the
			// button and grants no energy or badge.
			mAsyncRunner.request("me", new FacebookRequestListener(myActivity, myActivity, prefs, mPrefsEditor));
			
			Bundle parameters = new Bundle();
			parameters.putString("message", fullpoststring);
			
			try {
				facebook.request("me/feed", parameters, 
				        "POST");
				
				postBtn.setVisibility(Button.GONE);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			
		}
	
	}

}
