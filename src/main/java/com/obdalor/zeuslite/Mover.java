/*
 * Advances the game by one frame on each run() call. It measures the uptime since the last call,
 * counts down the time-challenge clock, and releases dead ground runners at popTime intervals. It
 * also runs timers for power decay, shop abilities, potions and the Christmas gift. While Map
 * reports playtime, it tests the Shot against the nuke button, power-ups and each Renderable,
 * moves live sprites, and steps animations on a 45 ms tick. Hits are scored through pointAdd,
 * which also raises Settings.peopleSpeed in survival mode. State is shared with the Map singleton,
 * Settings statics and BadgeConditionCounter, so the setters must supply renderables, power-ups,
 * flash, handlers, background and gift before run() uses them.
 */
package com.obdalor.zeuslite;

import android.os.Handler;
import android.os.SystemClock;

import com.obdalor.zeuslite.badge.BadgeConditionCounter;
import com.obdalor.zeuslite.shop.Ability;
import com.obdalor.zeuslite.shop.Potion;
import com.obdalor.zeuslite.shop.ShopRegister;

import java.util.ArrayList;
import java.util.Random;

public class Mover implements Runnable {

	/**
	 * Milliseconds since the last runner release; cleared once it reaches popTime.
	 */
	private long timeDeltaPop = 0;
	/**
	 * Milliseconds still to subtract from the time-challenge clock; cleared after each use or when
	 * outside 0 to 120000.
	 */
	private long timeDeltaNeg = 0;
	/**
	 * Collects elapsed time toward the 45 ms animation tick that sets letsGo.
	 */
	private long timeDeltaGo = 0;
	/**
	 * Milliseconds since the last kill while moreKill is set; reaching Settings.millisToKillRow
	 * ends the combo.
	 */
	private long timeMoreKill = 0;
	/**
	 * Milliseconds toward Map.flyerTime before a flyer is revived; frames of 2000 ms or more are
	 * not added.
	 */
	private long timeCheckForFly = 0;
	/**
	 * Hits in the current combo window; values 2 to 6 and above choose the double, triple, multi,
	 * monster and holy bonus tiers.
	 */
	private int killed = 0;
	/**
	 * Set on the frame the flash animation completes, handled once at the end of that frame.
	 */
	private boolean FlashEnded = false;
	private boolean moreKill = false;
	/**
	 * Set when a flyer is struck by the current flash; while set, other sprites skip the
	 * ground-runner test for that flash.
	 */
	private boolean gotAFlyer = false;
	/**
	 * Set when a strike lands on a power-up, the nuke button or the gift; it suppresses ground
	 * hits and the missed penalty until the flash ends.
	 */
	private boolean tappedOnPowerUp = false;

	/**
	 * Every entry that is neither the flash nor rain is cast to CanvasSprite, so the array must
	 * hold only those kinds; run() does nothing while it is null.
	 */
	private Renderable mRenderables[];
	private BackgroundMovable bgm;
	private Handler endHandler;
	private Handler nukeHandler;
	/**
	 * Uptime of the previous frame; zero makes the next frame use no elapsed time for movement and
	 * timers.
	 */
	private long mLastTime;
	private int mViewWidth;
	private int mViewHeight;
	private Map map;

	/**
	 * Compared with a random float in [0, 1) on each ground kill; reset from Settings.pupchance by
	 * every constructor before shop bonuses scale it.
	 */
	static float POWERUPCHANCE = Settings.pupchance; // chance for a powerup to pop up on a kill

	/**
	 * Milliseconds between runner releases; 500 when base speed exceeds 110.
	 */
	private int popTime = 1000;
	private int runnernumber = 0;
	private int runnermax = 0;
	/**
	 * Count of consecutive bolts; cleared by a miss or by hitting an identity-0 runner, and its
	 * peak is recorded as a badge.
	 */
	private int actSharpshooting = 0;
	/**
	 * Keeps the high-score cue to one play per Mover.
	 */
	private boolean newHSSaid = false;

	/**
	 * Hit radius for ground runners, refreshed each frame from Settings.Radius[power - 1].
	 */
	float RADIUSX = 28.0f;
	float RADIUSY = 28.0f;

	private PowerUp mPowerUps[];
	private Shot flash;

	/**
	 * Speed after time-warp effects; survival speed-ups in pointAdd are added to it, not to the
	 * current speed.
	 */
	private float baseSpeed = Settings.peopleSpeed;
	/**
	 * Score that must be exceeded to flag a new high score.
	 */
	private int lowestScore;

	private Random random;

	// Power
	private static final int LOSEPOWERTIME = 3000;
	/**
	 * Consecutive milliseconds at power 5; the longest run is stored in BadgeConditionCounter.
	 */
	private int timeWithMaxEnergy = 0;
	private int timeMulihits = 0;
	/**
	 * Milliseconds since a flash was last thrown; every LOSEPOWERTIME of idle lowers power by one.
	 */
	private int timeToLosePower = 0;
	/**
	 * Ground hits scored during the current frame; its largest value becomes a badge record.
	 */
	private int hitsAtOnce = 0;
	/**
	 * Turned on once killed reaches 2 and off when the combo window ends; it drives the multi-hit
	 * duration badge.
	 */
	private boolean multiHitOn = false;

	// Power Ups
	private static final int REGENTIME = 1000 * 60;
	/**
	 * Safe people restored per REGENTIME in survival mode, from the regeneration ability amount.
	 */
	private int regenerationRate = 0;
	private boolean regenerationOn = false;
	private int timeForRegen = 0;

	private static final int AUTOSCORETIME = 1000 * 30;
	/**
	 * Points added per AUTOSCORETIME, from the autoscore ability amount.
	 */
	private int autoscoreRate = 0;
	private boolean autoscoreOn = false;
	private int timeForAutoScore = 0;

	/**
	 * Charge time of the nuke in milliseconds; the counter and ready flag are mirrored into Map
	 * for display.
	 */
	private int dropNukeTime = 0;
	private boolean dropNukeOn = false;
	private boolean dropNukeReady = false;
	private int timeForDropNuke = 0;

	private boolean ambrosiaOn = false;
	/**
	 * Floor for power: 1 plus the ambrosia potion amount; power is clamped to it every frame.
	 */
	private int powerMinimum = 1;

	private boolean popUpPupOn = false;
	private int timeForPopUp =0;
	/**
	 * Interval in milliseconds between automatic power-up appearances from the popup potion.
	 */
	private int PopUpPupTime=0;

	// Christmas
	private int xmasBonusMinute = 0;
	/**
	 * Second (5 to 54) within the current minute window at which the gift appears.
	 */
	private int xmasBonusTime = 0;
	private boolean xmasBonusOn = false;
	XmasGift xmasGift;

	/**
	 * Reads the active shop abilities and potions and applies their effects to this Mover,
	 * Settings and Map before the first frame.
	 */
	public Mover() {
		random = new Random();

		if (Settings.isXmasOn) {
			xmasBonusOn = true;
			if (xmasBonusOn) {
				// nextInt(50) + 5 gives a delay of 5 to 54 seconds for the first gift.
				xmasBonusTime = random.nextInt(50) + 5;
			}
		}

		if (baseSpeed>110f){
			popTime=500;
		}
		// abilities here
		POWERUPCHANCE = Settings.pupchance;

		// Both lists are fetched before either loop, so if either lookup throws TooManyException
		// no ability or potion effect is applied.
		try {
			ArrayList<Ability> activeabi = ShopRegister.getInstance().getActiveAbilites();
			ArrayList<Potion> activepot = ShopRegister.getInstance().getActivePotions();
			for (int i = 0; i < activeabi.size(); i++) {
				Ability v = activeabi.get(i);
				if (v.getId() == ShopRegister.AbilityID.MORE_POWERUPS.getCode()) {
					// Scales the chance by 1 + amount percent: 0.05 with amount 20 gives 0.05 ×
					// 1.2 = 0.06; the potion below compounds on the result.
					POWERUPCHANCE = (float) (POWERUPCHANCE * (v.getAmountOf() * 0.01 + 1));
				} else if (v.getId() == ShopRegister.AbilityID.TIMEWARP.getCode()) {
					// Slows people by the amount in percent: speed 100 with amount 10 becomes 90,
					// and baseSpeed takes that value so later speed-ups start from it.
					Settings.peopleSpeed = baseSpeed * (1.0f - v.getAmountOf() * 0.01f);
					baseSpeed=Settings.peopleSpeed;
				} else if (v.getId() == ShopRegister.AbilityID.REGENERATION.getCode()) {
					regenerationOn = true;
					regenerationRate = v.getAmountOf();
				} else if (v.getId() == ShopRegister.AbilityID.AUTOSCORE.getCode()) {
					autoscoreOn = true;
					autoscoreRate = v.getAmountOf();
				} else if (v.getId() == ShopRegister.AbilityID.NUKE.getCode()) {
					dropNukeOn = true;
					// Amount is in seconds; e.g. 45 gives a 45000 ms charge time shared with Map.
					dropNukeTime = v.getAmountOf() * 1000;
					Map.getInstance().dropNukeTime = dropNukeTime;
					Map.getInstance().dropNukeOn = true;
				}
			}
			for (int i = 0; i < activepot.size(); i++) {
				Potion p = activepot.get(i);
				if (p.getId() == ShopRegister.PotionID.MORE_POWERUPS.getCode()) {
					POWERUPCHANCE = (float) (POWERUPCHANCE * (p.getAmountOf() * 0.01 + 1));
				} else if (p.getId() == ShopRegister.PotionID.TIMEWARP.getCode()) {
					Settings.peopleSpeed = baseSpeed * (1.0f - p.getAmountOf() * 0.01f);
					baseSpeed = Settings.peopleSpeed;
				} else if (p.getId() == ShopRegister.PotionID.AMBROSIA.getCode()) {
					ambrosiaOn = true;
					// Raises the floor cumulatively: amount 2 makes powerMinimum 3, so power never
					// drops below 3.
					powerMinimum += p.getAmountOf();
				}else if (p.getId() == ShopRegister.PotionID.POPUP_POWERUPS.getCode()) {
					popUpPupOn = true;
					timeForPopUp=0;
					PopUpPupTime = p.getAmountOf() * 1000;
				}else if (p.getId() == ShopRegister.PotionID.MULTI_LIGHTNING.getCode()) {
					Map.getInstance().multiLightningOn = true;
				}

			}

		} catch (ShopRegister.TooManyException e) {
			// Only the stack trace is printed; the Mover stays usable with the base settings.
			e.printStackTrace();
		}

	}

	/**
	 * One frame: timers and spawns first, then hit tests and movement while playing, then
	 * end-of-flash handling; the order matters because the flash-end block reads flags set by the
	 * sprite loop.
	 */
	@Override
	public void run() {

		if (mRenderables != null) {
			boolean letsGo = false;
			hitsAtOnce=0;
			// Power is clamped to the floor and written back, so potions keep Map above the
			// minimum even after it was lowered elsewhere.
			int power=Map.getInstance().getPower();

			if (power<powerMinimum){
				power=powerMinimum;
				Map.getInstance().power=powerMinimum;
			}

			// when it starts there will be the age of the last update
			long now = SystemClock.uptimeMillis();
			long timeDelta = now - mLastTime;
			// On the first frame after mLastTime was zeroed, timeDelta is the whole uptime; the
			// true values are forced to 0, but the raw delta still feeds the pop, go and clock
			// accumulators.
			float timeDeltaTrue = mLastTime > 0 ? timeDelta : 0;
			float timeDeltaSeconds = mLastTime > 0 ? timeDelta / 1000.0f : 0;

			mLastTime = now;
			long timing = Map.getInstance().time;
			timeDeltaNeg += timeDelta;
			timeDeltaGo += timeDelta;

			// A gap of 2000 ms or more, such as the first frame after a reset, does not count
			// toward the flyer timer.
			if (timeDelta < 2000)
				timeCheckForFly += timeDelta;

			// Leftover time past 45 ms is dropped: with 16 ms frames letsGo becomes true every
			// third frame, at 48 ms.
			if (timeDeltaGo >= 45) {

				letsGo = true;
				timeDeltaGo = 0;
			}

			// Removes time
			if ((timeDeltaNeg > 0 && timeDeltaNeg <= 120000) && (Map.getInstance().playtime) && (!Map.getInstance().suddendeath)
					&& (Map.getInstance().mode == Map.TIME_CHALLENGE)) {

				// timing was read before this frame's subtraction, so a clock that reaches zero
				// starts sudden death on the next frame; after that suddendeath stops this block
				// from running.
				if (timing > 0)
					Map.getInstance().time = timing - timeDeltaNeg;
				if (timing <= 0) {
					ZeusSound.getInstance().playSound(5);
					Map.getInstance().suddendeath = true;
					Settings.peopleSpeed = 115.0f;
				}

				timeDeltaNeg = 0;
			} else if (timeDeltaNeg > 120000 || timeDeltaNeg < 0) {
				// Negative elapsed time, or more than two minutes, is discarded instead of charged
				// to the clock.
				timeDeltaNeg = 0;

			}

			// check if the pop timer elapsed and if there are runners left to show
			timeDeltaPop += timeDelta;
			// Releases at most one runner per popTime, the first dead non-flyer found; the scan
			// stops at index length - 2 without checking it, so with 10 renderables only indices 0
			// to 7 can be released.
			if (runnernumber < runnermax && timeDeltaPop >= popTime) {

				int i = 0;
				boolean igen = true;

				while (igen) {
					CanvasSprite cs = (CanvasSprite) mRenderables[i];
					if (i >= mRenderables.length - 2)
						igen = false;
					else if (!cs.isflyer && mRenderables[i].isDead) {
						cs.isDead = false;
						igen = false;
						runnernumber++;
					}
					i++;
				}
				// The pop timer resets even when no dead runner was found, so the next attempt
				// waits another popTime.
				timeDeltaPop = 0;
			}

			if (moreKill) {
				timeMoreKill += timeDelta;

			}
			// Once the combo window expires, the combo counters and the multi-hit flag are cleared
			// together.
			if (timeMoreKill >= Settings.millisToKillRow) {
				Map.getInstance().inARowPoint = 0;
				killed = 0;
				timeMoreKill = 0;
				moreKill = false;
				multiHitOn = false;
			}

			// Crystal Power
			if (power == 5) {
				// Uses the true delta so a resumed frame adds nothing to the max-energy record.
				timeWithMaxEnergy += timeDeltaTrue;
			} else {
				timeWithMaxEnergy = 0;
			}
			if (timeWithMaxEnergy > BadgeConditionCounter.secsMaxEnergy) {
				BadgeConditionCounter.secsMaxEnergy = timeWithMaxEnergy;
			}

			// Example: at power 4, 3000 ms without a throw drops power to 3 and sets inARowKilledR
			// to 9; five more hits (pk 9 to 13) keep power 3, and the sixth, with pk 14, restores
			// power 4.
			timeToLosePower += timeDeltaTrue;
			if (timeToLosePower > LOSEPOWERTIME) {
				timeToLosePower = 0;
				power--;
				if (power<powerMinimum){
					power=powerMinimum;
				}

				Map.getInstance().power = power;
				Map.getInstance().inARowKilledR = 0;


				if (power == 4) {
					Map.getInstance().inARowKilledR = 14;
				} else if (power == 3) {
					Map.getInstance().inARowKilledR = 9;
				} else if (power == 2) {
					Map.getInstance().inARowKilledR = 4;
				} else if (power == 2) {
					Map.getInstance().inARowKilledR = 0;
				}
			}

			// Requires power from 1 up to the length of Settings.Radius, which the clamp above
			// guarantees at the low end.
			RADIUSX=RADIUSY=Settings.Radius[power-1];

			// Counts how long killed has stayed at 2 or more; the longest span is stored as a
			// badge record.
			if (multiHitOn) {
				timeMulihits += timeDeltaTrue;
			} else {
				timeMulihits = 0;
			}

			if (timeMulihits > BadgeConditionCounter.secsMultiHit) {
				BadgeConditionCounter.secsMultiHit = timeMulihits;
				if (timeMulihits > 5000) {
					final int delayBadge = 5;
					timeMulihits += delayBadge;
					timeMulihits -= delayBadge;
				}
			}



			// The gift shows once xmasBonusMinute passes xmasBonusTime seconds; e.g. a time of 20
			// pops it 20000 ms into the window, and each 60000 ms window ends with a 6% chance of
			// another gift at a new 5 to 54 second mark.
			if (Settings.isXmasOn) {
				xmasBonusMinute += timeDeltaTrue;
				if (xmasGift.isOn()) {
					xmasGift.addShownTime((long) timeDeltaTrue);
				}

				if (xmasBonusOn && ((xmasBonusTime * 1000) <= xmasBonusMinute)) {
					if (!xmasGift.isOn()) {
						xmasGift.popUp();
					}
					xmasBonusTime = 0;
					xmasBonusOn = false;
				}

				if (xmasBonusMinute > 1000 * 60) {
					float r = random.nextFloat();
					xmasBonusOn = r < 0.06f;

					xmasBonusMinute = 0;
					xmasBonusTime = random.nextInt(50) + 5;
				}
			}

			// Every 60 s in survival, safe people rise by the rate, capped at the maximum: safe 8,
			// max 10 and rate 3 give 10.
			if (Map.getInstance().mode == Map.SURVIVAL && regenerationOn) {
				timeForRegen += timeDeltaTrue;
				if (timeForRegen > REGENTIME) {
					timeForRegen = 0;
					if (Map.getInstance().peopleSafe < Map.getInstance().peopleMaxSafe) {
						Map.getInstance().peopleSafe += regenerationRate;
						if (Map.getInstance().peopleSafe > Map.getInstance().peopleMaxSafe) {
							Map.getInstance().peopleSafe = Map.getInstance().peopleMaxSafe;
						}

					}

				}
			}

			// Every 30 s the rate is added straight to the score, bypassing pointAdd, so the
			// doubler, high-score check and speed-ups do not apply.
			if (autoscoreOn) {
				timeForAutoScore += timeDeltaTrue;
				if (timeForAutoScore > AUTOSCORETIME) {
					timeForAutoScore = 0;
					Map.getInstance().peopleKilledR += autoscoreRate;
				}
			}

			// The charge counter stops while the nuke is ready and restarts from zero after it
			// fires.
			if (dropNukeOn && !dropNukeReady) {
				timeForDropNuke += timeDeltaTrue;
				Map.getInstance().timeForDropNuke = timeForDropNuke;
				if (timeForDropNuke > dropNukeTime) {
					timeForDropNuke = 0;
					Map.getInstance().timeForDropNuke = 0;
					dropNukeReady = true;
					Map.getInstance().dropNukeReady = true;

				}
			}
			// After each interval, the first hidden power-up is placed with its centre between w/2
			// and screen width - w/2 - 1; nextInt needs the screen to be larger than the power-up
			// in both directions.
			if (popUpPupOn) {
				timeForPopUp += timeDeltaTrue;
				if (timeForPopUp > PopUpPupTime) {
					timeForPopUp = 0;

					for (int i = 0; i < mPowerUps.length; i++) {
						PowerUp pUp = mPowerUps[i];
						if (!pUp.isShown()) {

							float w = pUp.getWidth();
							float h = pUp.getHeight();
							int randw = random.nextInt((int) (Settings.screenWSize - w));
							int randh = random.nextInt((int) (Settings.screenHSize - h));
							pUp.popUp(((int)(w/2)) + randw, ((int)(h/2)) + randh);

							break;
						}
					}
				}
			}

			// The background frame advances on the 45 ms tick on these levels and is held at 0 on
			// small screens, low graphics, or when Settings.version contains "1.6" or "1.5".
			if ((Map.getInstance().level == Map.BRIDGE || Map.getInstance().level == Map.DOCK) && letsGo) {

				String v = Settings.version;
				if (Settings.screenSize < 1.0f || v.contains("1.6") || v.contains("1.5") || Settings.isLowGraphics) {
					bgm.actindex = 0;

				} else if (bgm.actindex < bgm.getLength() - 1) {
					bgm.actindex = bgm.actindex + 1;
				} else
					bgm.actindex = 0;

			}

			// Outside playtime nothing moves, and mLastTime is zeroed so the frame after resuming
			// counts no elapsed time.
			if (Map.getInstance().playtime) {
				// Set when the nuke button or a nuke power-up fires this frame; it makes every
				// eligible sprite a hit regardless of position.
				boolean isNuke = false;

				if (Settings.isXmasOn) {
					// A gift already hit only advances its animation; otherwise a thrown flash at
					// index -1 within 20 px of the gift's box opens it.
					if (xmasGift.isHit()) {
						xmasGift.raiseActindex();
					} else if (xmasGift.isOn() && flash.isThrown() && flash.getIndex() == -1
							&& flash.getX() >= xmasGift.getCoordX() - xmasGift.getWidth() / 2 - 20
							&& flash.getX() <= xmasGift.getCoordX() + xmasGift.getWidth() / 2 + 20
							&& flash.getY() >= xmasGift.getCoordY() - xmasGift.getHeight() / 2 - 20
							&& flash.getY() <= xmasGift.getCoordY() + xmasGift.getHeight() / 2 + 20) {
						xmasGift.onTap();
						tappedOnPowerUp = true;
					}
				}

				// The button box is the size of the first power-up, plus 2 px, around
				// Map.nukeAbiX/Y, so at least one power-up must exist; a tap there always counts
				// as a power-up tap even when the nuke is not ready.
				if (dropNukeOn) {

					PowerUp pUp = mPowerUps[0];
					if (flash.isThrown() && flash.getX() >= Map.getInstance().nukeAbiX - pUp.getWidth() / 2.0f - 2
							&& flash.getX() <= Map.getInstance().nukeAbiX + pUp.getWidth() / 2.0f + 2
							&& flash.getY() >= Map.getInstance().nukeAbiY - pUp.getHeight() / 2.0f - 2
							&& flash.getY() <= Map.getInstance().nukeAbiY + pUp.getHeight() / 2.0f + 2) {

						if (dropNukeReady) {
							// A strike frame is index 0 of a flashed bolt normally, or index -8 or
							// lower of a thrown bolt in Christmas mode; the same test gates
							// power-up taps below.
							if ((flash.isFlashed() && flash.getIndex() == 0 && !Settings.isXmasOn)
									|| (flash.isThrown() && flash.getIndex() <= -8 && Settings.isXmasOn)) {
								isNuke = true;
								dropNukeReady = false;
								Map.getInstance().dropNukeReady = false;
								nukeHandler.sendEmptyMessage(0);

							}
						}
						tappedOnPowerUp = true;
					}
				}

				// POWERUPS hit DETECTION
				for (int i = 0; i < mPowerUps.length; i++) {
					PowerUp pUp = mPowerUps[i];

					if (pUp.isOnField()) {
						pUp.addShownTime(timeDelta);

						if (((flash.isFlashed() && flash.getIndex() == 0 && !Settings.isXmasOn)
								|| (flash.isThrown() && flash.getIndex() <= -8 && Settings.isXmasOn))
								&& (flash.getX() >= pUp.x - pUp.getWidth() / 2.0f - 2)
								&& (flash.getX() <= pUp.x + pUp.getWidth() / 2.0f + 2)
								&& (flash.getY() <= pUp.y + pUp.getHeight() / 2.0f + 2)
								&& (flash.getY() >= pUp.y - pUp.getHeight() / 2.0f - 2)) {
							if (pUp.onTap()) {
								isNuke = true;
							}
							tappedOnPowerUp = true;
						}
					}

					// Active buffs count down even when their power-up is no longer on the field.
					if (pUp.isActiveBuff()) {
						pUp.addBuffTime(timeDelta);
					}

				}

				// MOVING BITMAPS START HERE
				for (int x = 0; x < mRenderables.length; x++) {
					Renderable object = mRenderables[x];
					if (object != null) {
						// LIGHTNING
						if (object.isAFlash) {

							// Each frame of a thrown bolt advances its index; reaching index 0
							// counts one bolt. Past the bound the bolt resets (to -10 at
							// Christmas, else 0) and FlashEnded is set: with bound 3, index 0 runs
							// 1, 2, 3, 4 and resets on the fourth frame.
							if (flash.isThrown()) {
								timeToLosePower = 0;
								int flashindex = flash.getIndex();
								if (flashindex == 0) {
									actSharpshooting++;
									BadgeConditionCounter.totalLightningBolts++;
								}
								// Sprites later in the array see the advanced index in their hit
								// tests, so the position of the flash entry affects which frame
								// those tests use.
								flash.setIndex(flashindex + 1);
								
								//bitmap arrangement of flash
								int bound;
								if (Settings.isLowGraphics || Settings.screenSize < 1.0f) {
									bound = 1;
								} else {
									bound = 3;
								}

								if (flash.getIndex() > bound) {
									if (Settings.isXmasOn) {
										flash.setIndex(-10);
									} else {
										flash.setIndex(0);
									}
									flash.setFlashed(false);
									flash.setThrown(false);
									FlashEnded = true;
									gotAFlyer = false;

								}

							}

						}
						// RAIN
						else if (object.isRain) {
							// Rain cycles through frames 0 to 16 on each tick.
							if (letsGo) {
								if (object.actindex < 16) {
									object.actindex = object.actindex + 1;
								} else
									object.actindex = 0;
							}
						}
						// ALL THE REST
						else {
							// Only the first flyer processed after the timer elapses is revived,
							// because the timer resets at once.
							if ((timeCheckForFly >= Map.getInstance().flyerTime) && ((CanvasSprite) object).isflyer) {

								((CanvasSprite) object).isDead = false;
								timeCheckForFly = 0;

							}

							// gets new y and x value for runner
							if (!object.isDead && !object.isHit) {
								// Velocities are in pixels per second; with freeze on, a sprite at
								// cosVel 100 moves 50 px in one second.
								float freeze;
								if (Map.getInstance().freezeON)
									freeze = 0.5F;
								else
									freeze = 1.0F;

								object.x += (timeDeltaSeconds * freeze * object.cosVel);
								object.y += (timeDeltaSeconds * freeze * object.sinVel);

								// check if we hit the target
								if ((object.x > object.endx - 5 && object.x < object.endx + 5
										&& object.y > object.endy - 5 && object.y < object.endy + 5)
										|| object.x < 0 || object.x > mViewWidth || object.y < 0
										|| object.y > mViewHeight) {
									// Reaching the target within 5 px or leaving the view counts
									// as an escape: in sudden death an escaping human of non-zero
									// identity ends the game, and in survival it costs one safe
									// person unless the hourglass is on.
									CanvasSprite csp = (CanvasSprite) object;
									if (Map.getInstance().mode == Map.TIME_CHALLENGE) {
										if (Map.getInstance().suddendeath && csp.isHuman && object.myIdentity != 0) {
											endHandler.sendEmptyMessage(0);
											Map.getInstance().playtime = false;
										}
									} else if (Map.getInstance().mode == Map.SURVIVAL) {
										if (object.myIdentity != 0 && csp.isHuman
												&& !Map.getInstance().hourglassON) {
											Map.getInstance().peopleSafe -= 1;
										}
										// The end check needs peopleSafe to equal 0 exactly.
										if (Map.getInstance().peopleSafe == 0) {
											endHandler.sendEmptyMessage(0);
											Map.getInstance().playtime = false;
										}
									}
									// Flyers respawn through the flyer variant of respawn.
									if (!csp.isflyer) {

										csp.respawn();
									} else
										csp.respawn(true);
								}
								
							}
							
							// PEOPLE which are not hit, not dead - their
							// sprites must move now
							if (letsGo) {

								// changepic cycles 0 to 99 on each tick; its parity sets the pace
								// of the burn animation.
								if (object.changepic < 99) {
									object.changepic = object.changepic + 1;

								} else
									object.changepic = 0;

								// if u r not hit and not dead, u just
								// run on pure air brother

								if (!object.isHit) {
									// Frame counts come from ZeusImages per walker kind and
									// identity, so the index wraps before running past the last
									// frame.
									if (object.actindex < ZeusImages.getInstance().getWalkerSize(object.isWaterWalker, object.myIdentity) - 1) {
										object.actindex = object.actindex + 1;
									} else
										object.actindex = 0;

								}

								// BURN
								else if (!object.isDead) {
									CanvasSprite cs = (CanvasSprite) object;

									if (!cs.isflyer) {
										// XMAS SPECIFIC
										if (Settings.isXmasOn) {
											// At Christmas a hit runner plays its death frames
											// once, then is marked dead, respawned and counted as
											// slain.
											if (object.actindex < ZeusImages.getInstance().getDeadSize(object.isWaterWalker, object.myIdentity) - 1) {
												object.actindex = object.actindex + 1;
											} else {
												object.isDead = true;
												cs.respawn();

												BadgeConditionCounter.numberOfSlain++;

												object.actindex = 0;
											}
										}
										// NON-XMAS SPECIFIC
										else {
											// DEADPEOPLE
											if (object.actindex < ZeusImages.getInstance().getDeadSize(object.isWaterWalker, object.myIdentity) - 1) {
												// Death frames stop on the last one while burning
												// continues; the burn index steps only on even
												// changepic, so a 6-frame burn takes about 10 ticks,
												// roughly 450 ms.
												object.actindex = object.actindex + 1;
											}
											// BURNING PEOPLE
											if (object.actburnindex < ZeusImages.getInstance().getBurntSize() - 1) {
												if (object.changepic % 2 == 0) {
													object.actburnindex = object.actburnindex + 1;
												}
											} else {
												object.isDead = true;
												cs.respawn();

												BadgeConditionCounter.numberOfSlain++;

												object.actindex = 0;
											}

										}
									} else {
										// Identity-0 flyers use the bird death frames; others use
										// the crash frames, and both count as flying slain.
										if (object.myIdentity == 0) {
											if (object.actindex < (ZeusImages.getInstance().getBirdDeadSize() - 1)) {
												object.actindex = object.actindex + 1;
											} else {
												object.isDead = true;
												BadgeConditionCounter.flyingSlain++;
												cs.respawn(true);
												object.actindex = 0;
											}

										}
										// PLANE CRASH
										else {
											if (object.actindex < ZeusImages.getInstance().getPlaneCrashSize() - 1) {
												object.actindex = object.actindex + 1;
											} else {
												object.isDead = true;
												BadgeConditionCounter.flyingSlain++;
												cs.respawn(true);
												object.actindex = 0;
											}
										}
									}
								}

							}

							// WATCH OUT FOR HIT RADIUS
							if (!object.isHit && !object.isDead && !object.isHatter
									&& (( flash.isFlashed() && !tappedOnPowerUp) || isNuke)) {
								// A sprite can be hit if it is not hit, dead or a hatter, and
								// either the bolt is flashed without a power-up tap or a nuke
								// fired.
								float yy = object.y;
								CanvasSprite cs = (CanvasSprite) object;
								// Flyers use the smallest radius as a square box at every power
								// level; ground runners use the circle in checkInCircle.
								float rx = Settings.Radius[0];
								float	ry = rx;

								// FLYERS
								if (cs.isflyer && (isNuke || (flash.getIndex() == 0 && cs.isflyer
										&& (object.x <= flash.getX() + rx) && (object.x > flash.getX() - rx)
										&& (yy <= flash.getY() + ry) && (yy > flash.getY() - ry)))) {
									// Flyers are hit only at flash index 0 or by a nuke; identity
									// 0 is worth 50 points and any other identity 150.
									object.isHit = true;
									object.actindex = 0;

									if (!Settings.isXmasOn) {
										ZeusSound.getInstance().playSound(7);
									}

									gotAFlyer = true;
									killed++;

									int pluspoint;
									if (cs.myIdentity == 0) {
										pluspoint = 50;
									} else {
										pluspoint = 150;
									}

									// pk is the streak before this hit: pk 4, 9, 14 and 19 raise
									// power to 2, 3, 4 and 5, lower values leave it, ambrosia
									// forces 5 and weakness forces 1.
									Map.getInstance().inARowPoint += 1;

									int pk = Map.getInstance().inARowKilledR;
									Map.getInstance().inARowKilledR = pk + 1;
									if (Map.getInstance().ambrosiaON) {
										Map.getInstance().power = 5;
										Map.getInstance().inARowKilledR = 20;

									} else if (Map.getInstance().weaknessON) {
										Map.getInstance().power = 1;
										Map.getInstance().inARowKilledR = 0;
									} else if (pk >= 19) {
										Map.getInstance().power = 5;

									} else if (pk >= 14) {
										Map.getInstance().power = 4;

									} else if (pk >= 9) {
										Map.getInstance().power = 3;
									} else if (pk >= 4) {
										Map.getInstance().power = 2;
									}

									// The first kill scores the base value; later kills add a tier
									// bonus, e.g. a 150-point flyer as second kill scores 151, and
									// pointAdd doubles it again when the doubler is on.
									if (killed == 1) {
										pointAdd(pluspoint);
										object.bonus = pluspoint;
									}

									if (!Map.getInstance().lucklessON) {
										if (killed == 2) {

											Settings.extrahit = true;
											Settings.state = "double";
											ZeusSound.getInstance().playSound(4);

											pointAdd(pluspoint + 1);

											Map.getInstance().inARowPoint = 1;
											object.bonus = pluspoint + 1;
											BadgeConditionCounter.doublehits++;

										} else if (killed == 3) {

											Settings.extrahit = true;
											Settings.state = "triple";
											ZeusSound.getInstance().playSound(6);

											pointAdd(pluspoint + 2);

											Map.getInstance().inARowPoint = 2;
											object.bonus = pluspoint + 2;
											BadgeConditionCounter.triplehits++;

										} else if (killed == 4) {

											Settings.extrahit = true;
											Settings.state = "multi";
											ZeusSound.getInstance().playSound(9);

											pointAdd(pluspoint + 4);

											Map.getInstance().inARowPoint = 4;
											object.bonus = pluspoint + 4;
											BadgeConditionCounter.multihits++;

										} else if (killed == 5) {

											Settings.extrahit = true;
											Settings.state = "monster";
											ZeusSound.getInstance().playSound(8);

											pointAdd(pluspoint + 6);

											Map.getInstance().inARowPoint = 6;
											object.bonus = pluspoint + 6;
											BadgeConditionCounter.monsterhits++;

										} else if (killed >= 6) {

											Settings.extrahit = true;
											Settings.state = "holy";
											ZeusSound.getInstance().playSound(11);

											pointAdd(pluspoint + 10);

											Map.getInstance().inARowPoint = 10;
											object.bonus = pluspoint + 10;
											BadgeConditionCounter.holycows++;

										}
										if (Map.getInstance().doublerON) {
											// Only the displayed bonus is doubled here; the score
											// was doubled inside pointAdd.
											object.bonus = (object.bonus) * 2;
										}
									} else {
										// With luckless on, killed returns to 0 after every hit,
										// so bonus tiers never trigger.
										killed = 0;
									}

									moreKill = true;
									timeMoreKill = 0;
									flash.setGotAKill(true);

								}
								else if (gotAFlyer) {
									// While a flyer was hit in this flash, each other eligible
									// sprite adds 1 ms to the combo timer and skips the
									// ground-runner test.
									timeMoreKill += 1;

								}

								// GROUND RUNNERS
								else if (!cs.isflyer && checkInCircle(object.x, object.y)) {

									// A ground runner is hit when inside the radius of either
									// bolt.
									object.isHit = true;
									object.actindex = 0;

									if (!Settings.isXmasOn) {
										ZeusSound.getInstance().playSound(7);
									}

									// A kill can reveal the first hidden power-up at the runner's
									// position; if all are shown none appears.
									float perck = random.nextFloat();

									if (perck <= POWERUPCHANCE) {
										for (int i = 0; i < mPowerUps.length; i++) {
											PowerUp pUp = mPowerUps[i];
											if (!pUp.isShown()) {

												pUp.popUp(object.x, object.y);
												break;
											}
										}

									}

									if (killed >= 0) {
										killed++;
									} else {
										killed--;
									}

									// Non-zero identities score 1 plus the tier bonus: the second
									// kill in the window scores 1 + 1, the third 1 + 2, the fourth
									// 1 + 4.
									if (object.myIdentity != 0) {
										pointAdd(1);
										hitsAtOnce++;

										Map.getInstance().inARowPoint += 1;

										int pk = Map.getInstance().inARowKilledR;
										Map.getInstance().inARowKilledR = pk + 1;
										if (Map.getInstance().ambrosiaON) {
											Map.getInstance().power = 5;
											Map.getInstance().inARowKilledR = 20;

										} else if (Map.getInstance().weaknessON) {
											Map.getInstance().power = 1;
											Map.getInstance().inARowKilledR = 0;
										} else if (pk >= 19) {
											Map.getInstance().power = 5;

										} else if (pk >= 14) {
											Map.getInstance().power = 4;

										} else if (pk >= 9) {
											Map.getInstance().power = 3;
										} else if (pk >= 4) {
											Map.getInstance().power = 2;
										}

										if (!Map.getInstance().lucklessON) {
											if (killed == 2) {

												Settings.extrahit = true;
												Settings.state = "double";
												ZeusSound.getInstance().playSound(4);

												pointAdd(1);

												Map.getInstance().inARowPoint = 1;
												object.bonus = 1;
												BadgeConditionCounter.doublehits++;

											} else if (killed == 3) {

												Settings.extrahit = true;
												Settings.state = "triple";
												ZeusSound.getInstance().playSound(6);

												pointAdd(2);

												Map.getInstance().inARowPoint = 2;
												object.bonus = 2;
												BadgeConditionCounter.triplehits++;

											} else if (killed == 4) {

												Settings.extrahit = true;
												Settings.state = "multi";
												ZeusSound.getInstance().playSound(9);

												pointAdd(4);

												Map.getInstance().inARowPoint = 4;
												object.bonus = 4;
												BadgeConditionCounter.multihits++;

											} else if (killed == 5) {

												Settings.extrahit = true;
												Settings.state = "monster";
												ZeusSound.getInstance().playSound(8);

												pointAdd(6);

												Map.getInstance().inARowPoint = 6;
												object.bonus = 6;
												BadgeConditionCounter.monsterhits++;

											} else if (killed >= 6) {

												Settings.extrahit = true;
												Settings.state = "holy";
												ZeusSound.getInstance().playSound(11);

												pointAdd(10);

												Map.getInstance().inARowPoint = 10;
												object.bonus = 10;
												BadgeConditionCounter.holycows++;

											}
											if (Map.getInstance().doublerON) {
												object.bonus = (object.bonus) * 2;
											}
										} else {
											killed = 0;
										}

									}

									// Hitting an identity-0 runner costs points: bonus -1 with no
									// streak, else -2 per streak point, e.g. streak 3 gives -6; it
									// also drops power to the floor unless ambrosia is on, and
									// clears the streak.
									moreKill = true;
									if (object.myIdentity == 0) {
										actSharpshooting = 0;

										Settings.extrahit = true;
										Settings.state = "wrong";
										ZeusSound.getInstance().playSound(10);
										if (!Map.getInstance().ambrosiaON){
											Map.getInstance().setPower(powerMinimum);}
										Map.getInstance().inARowKilledR = 0;

										if (Map.getInstance().inARowPoint < 1) {
											object.bonus = -1;
										} else
											object.bonus = Map.getInstance().inARowPoint * -2;
										pointAdd(object.bonus);
										Map.getInstance().inARowPoint = 0;

										killed = 0;
									} else {
										// Only kills of non-zero identity extend the combo window.
										timeMoreKill = 0;
									}

									flash.setGotAKill(true);

								}

								// The nuke hits every ground runner not already hit, scoring 1
								// plus tier bonuses for any identity, with no sound cues or badge
								// counts for tiers.
								if (isNuke) {
									if (!cs.isflyer && !object.isHit && !object.isDead) {
										object.isHit = true;
										object.actindex = 0;

										if (!Settings.isXmasOn) {
											ZeusSound.getInstance().playSound(7);
										}

										float perck = random.nextFloat();

										if (perck <= POWERUPCHANCE) {
											for (int i = 0; i < mPowerUps.length; i++) {
												PowerUp pUp = mPowerUps[i];
												if (!pUp.isShown()) {

													pUp.popUp(object.x, object.y);
													break;
												}
											}

										}

										if (killed >= 0) {
											killed++;
										} else {
											killed--;
										}

										pointAdd(1);

										Map.getInstance().inARowPoint += 1;

										int pk = Map.getInstance().inARowKilledR;
										Map.getInstance().inARowKilledR = pk + 1;
										if (Map.getInstance().ambrosiaON) {
											Map.getInstance().power = 5;
											Map.getInstance().inARowKilledR = 20;

										} else if (Map.getInstance().weaknessON) {
											Map.getInstance().power = 1;
											Map.getInstance().inARowKilledR = 0;
										} else if (pk >= 19) {
											Map.getInstance().power = 5;

										} else if (pk >= 14) {
											Map.getInstance().power = 4;

										} else if (pk >= 9) {
											Map.getInstance().power = 3;
										} else if (pk >= 4) {
											Map.getInstance().power = 2;
										}

										if (!Map.getInstance().lucklessON) {
											if (killed == 2) {

												pointAdd(1);

												Map.getInstance().inARowPoint = 1;
												object.bonus = 1;

											} else if (killed == 3) {

												pointAdd(2);

												Map.getInstance().inARowPoint = 2;
												object.bonus = 2;

											} else if (killed == 4) {

												pointAdd(4);

												Map.getInstance().inARowPoint = 4;
												object.bonus = 4;

											} else if (killed == 5) {

												pointAdd(6);

												Map.getInstance().inARowPoint = 6;
												object.bonus = 6;

											} else if (killed >= 6) {

												pointAdd(10);

												Map.getInstance().inARowPoint = 10;
												object.bonus = 10;

											}
											if (Map.getInstance().doublerON) {
												object.bonus = (object.bonus) * 2;
											}
										} else {
											killed = 0;
										}

										moreKill = true;
									}

								}
							}

						}
					}
					// Checked after each sprite, so badge records and multiHitOn update mid-frame.
					if (hitsAtOnce > BadgeConditionCounter.hitsatonce)
						BadgeConditionCounter.hitsatonce = hitsAtOnce;
					if (killed >= 2) {
						multiHitOn = true;
					}
				}

			} else
				mLastTime = 0;

			// At end of Lightning flash
			if (FlashEnded) {
				
				// A bolt that hit nothing clears the streak; without a power-up tap it also resets
				// sharpshooting and, unless ambrosia is on, drops power to the floor with the
				// missed cue.
				if (!flash.gotAKill()) {
					Map.getInstance().inARowKilled = 0;
					Map.getInstance().inARowPoint = 0;
					Map.getInstance().inARowKilledR = 0;

					if (!tappedOnPowerUp){
						actSharpshooting = 0;
						if (!Map.getInstance().ambrosiaON){
							Map.getInstance().setPower(powerMinimum);
							ZeusSound.getInstance().playSound(12);
							Settings.extrahit = true;
							Settings.state = "missed";
						}
					}

					moreKill = false;
					// With moreKill off this value is not increased, so the combo check on the
					// next frame ends the combo only if Settings.millisToKillRow is at most 1000.
					timeMoreKill = 1000;
				} else if (actSharpshooting > BadgeConditionCounter.sharpshootingSkill) {
					BadgeConditionCounter.sharpshootingSkill = actSharpshooting;
				}

				// Flags are cleared so the next bolt starts with no kill and no tap recorded.
				FlashEnded = false;
				tappedOnPowerUp = false;
				flash.setGotAKill(false);

			}
		}

	}

	// Setters & Getters

	public void setRenderables(Renderable renderables[]) {
		// The array reference is kept, so the caller's later changes to its entries are seen by
		// run().
		mRenderables = renderables;
	}

	public void setPowerUps(PowerUp powerUps[]) {
		this.mPowerUps = powerUps;
	}

	public void setFlash(Shot flash) {
		this.flash = flash;
	}

	/**
	 * The bounds for the off-screen test are 800 by 480, or the Settings screen size truncated to
	 * int on tablet-sized screens.
	 */
	public void setViewSize(int width, int height) {

		mViewHeight = 480;
		mViewWidth = 800;
		if (Settings.isTabletSize) {
			mViewHeight = (int) Settings.screenHSize;
			mViewWidth = (int) Settings.screenWSize;

		}

	}

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	public void setBGM(BackgroundMovable bgm) {

		this.bgm = bgm;

	}

	public void setEndHandler(Handler h) {
		endHandler = h;
	}

	/**
	 * The score must exceed this value, not equal it, to flag a new high score.
	 */
	public void setLowestScore(int ls) {
		lowestScore = ls;
	}

	/**
	 * Points are doubled while the doubler is on; the high-score flag is recomputed on every call,
	 * so negative points can clear it, while the cue plays once.
	 */
	public void pointAdd(int plus) {
		int doubler;
		if (Map.getInstance().doublerON)
			doubler = 2;
		else
			doubler = 1;

		Map.getInstance().peopleKilledR += (plus * doubler);

		if (Map.getInstance().peopleKilledR <= lowestScore)
			Map.getInstance().newHighScored = false;
		if (Map.getInstance().peopleKilledR > lowestScore) {
			Map.getInstance().newHighScored = true;
			if (!newHSSaid) {
				ZeusSound.getInstance().playSound(15);
				Settings.state = "highscore";
				Settings.extrahit = true;
				newHSSaid = true;
			}
		}

		if (Map.getInstance().mode == Map.SURVIVAL) {
			// In survival, speed rises in 250-point bands from baseSpeed: 600 points gives
			// baseSpeed + 8. Bands not listed for a difficulty change nothing, e.g. 1300 on extra
			// hard keeps the previous speed.
			if (Map.getInstance().peopleKilledR >= 250) {

				if (Map.getInstance().peopleKilledR >= 250 && Map.getInstance().peopleKilledR < 500)
					Settings.peopleSpeed = baseSpeed + 4.0f;
				else if (Map.getInstance().peopleKilledR >= 500 && Map.getInstance().peopleKilledR < 750)
					Settings.peopleSpeed = baseSpeed + 8.0f;
				else if (Map.getInstance().peopleKilledR >= 750 && Map.getInstance().peopleKilledR < 1000)
					Settings.peopleSpeed = baseSpeed + 12.0f;
				else if (Map.getInstance().peopleKilledR >= 1000 && Map.getInstance().peopleKilledR < 1250)
					Settings.peopleSpeed = baseSpeed + 16.0f;
				else if (Map.getInstance().peopleKilledR >= 4500 && Map.getInstance().peopleKilledR < 7500 && Map.getInstance().difficulty == Map.EXTRAHARD)
					Settings.peopleSpeed = baseSpeed + 28.0f;
				else if (Map.getInstance().peopleKilledR >= 7500 && Map.getInstance().difficulty == Map.EXTRAHARD)
					Settings.peopleSpeed = baseSpeed + 32.0f;
				else if (Map.getInstance().difficulty != Map.EXTRAHARD) {
					if (Map.getInstance().peopleKilledR >= 1250 && Map.getInstance().peopleKilledR < 1500)
						Settings.peopleSpeed = baseSpeed + 20.0f;
					else if (Map.getInstance().peopleKilledR >= 1500 && Map.getInstance().peopleKilledR < 1750)
						Settings.peopleSpeed = baseSpeed + 24.0f;
					else if (Map.getInstance().peopleKilledR >= 1750 && Map.getInstance().peopleKilledR < 2000)
						Settings.peopleSpeed = baseSpeed + 28.0f;
					else if (Map.getInstance().peopleKilledR >= 2000 && Map.getInstance().peopleKilledR < 2250)
						Settings.peopleSpeed = baseSpeed + 32.0f;
					else if (Map.getInstance().peopleKilledR >= 2250 && Map.getInstance().peopleKilledR < 2500)
						Settings.peopleSpeed = baseSpeed + 36.0f;
					else if (Map.getInstance().peopleKilledR >= 2500 && Map.getInstance().peopleKilledR < 2750)
						Settings.peopleSpeed = baseSpeed + 40.0f;

					else if (Map.getInstance().peopleKilledR >= 4500 && Map.getInstance().peopleKilledR < 7500 && Map.getInstance().difficulty == Map.HARD)
						Settings.peopleSpeed = baseSpeed + 56.0f;
					else if (Map.getInstance().peopleKilledR >= 7500 && Map.getInstance().difficulty == Map.HARD)
						Settings.peopleSpeed = baseSpeed + 68.0f;
					else if (Map.getInstance().difficulty != Map.HARD) {
						if (Map.getInstance().peopleKilledR >= 2750 && Map.getInstance().peopleKilledR < 3000)
							Settings.peopleSpeed = baseSpeed + 44.0f;
						else if (Map.getInstance().peopleKilledR >= 3000 && Map.getInstance().peopleKilledR < 3250)
							Settings.peopleSpeed = baseSpeed + 48.0f;
						else if (Map.getInstance().peopleKilledR >= 3250 && Map.getInstance().peopleKilledR < 3500)
							Settings.peopleSpeed = baseSpeed + 52.0f;

						else if (Map.getInstance().peopleKilledR >= 4500 && Map.getInstance().peopleKilledR < 7500)
							Settings.peopleSpeed = baseSpeed + 80.0f;
						else if (Map.getInstance().peopleKilledR >= 7500)
							Settings.peopleSpeed = baseSpeed + 100.0f;
					}
				}

			}

		}
	}

	/**
	 * The next frame then moves nothing and counts no time toward the frame-based timers.
	 */
	public void setDiffTime() {
		mLastTime = 0;
	}

	/**
	 * Restarts the wait before the next flyer is revived.
	 */
	public void setFlyerTime() {
		timeCheckForFly = 0;
	}

	/**
	 * Sets the maximum number of runners to spawn.
	 */
	public void setRunnerMax(int runnerMax) {
		this.runnermax = runnerMax;
	}

	/**
	 * Receives one empty message each time the nuke button fires.
	 */
	public void setNukeHandler(Handler handler) {
		this.nukeHandler = handler;
	}

	/**
	 * Compares squared distance with the squared radius: with radius 28, a point 20 px away on
	 * both axes gives 800 > 784, so it is outside; with multi lightning a miss is retried at the
	 * second bolt's x and the same y.
	 */
	boolean checkInCircle(float x, float y) {
		boolean b = Math.pow((x - flash.getX()), 2) + Math.pow((y - flash.getY()), 2) <= Math.pow(RADIUSX, 2);

		if(Map.getInstance().multiLightningOn&&!b ){
			b = Math.pow((x - flash.getSecondX()), 2) + Math.pow((y - flash.getY()), 2) <= Math.pow(RADIUSX, 2);
		}
		return b;
	}

	/**
	 * Required before run() when Settings.isXmasOn is set, because each frame then calls the
	 * gift's methods.
	 */
	public void setXmasGift(XmasGift gift) {
		xmasGift = gift;

	}
}
