/*
 * Runs one game round: onCreate sizes everything from the display and the chosen mode and
 * difficulty, then a ProgressThread decodes the level's layered backgrounds, animation frames and
 * lightning or snowball images and builds the sprites, the Mover simulation and the
 * SimpleCanvasRenderer off the UI thread. When the thread finishes it posts to handler, whose
 * afterGotImages inflates the playfield, binds renderer and Mover to the GameSurfaceView and
 * starts play. State is shared through the Map singleton and the static Settings fields, chiefly
 * Map.playtime, which touch, the pause button, the pause dialog and the lifecycle callbacks switch
 * on and off. The Mover reports back through endGameHandler at the end of a round and through
 * nukeHandler for nukes. restartGame rebuilds Mover and renderer over the sprites already loaded
 * and replays the same handler path without decoding images again.
 */
package com.obdalor.zeuslite;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.obdalor.zeuslite.badge.BadgeConditionCounter;
import com.obdalor.zeuslite.badge.BadgeRegister;
import com.obdalor.zeuslite.shop.Potion;
import com.obdalor.zeuslite.shop.ShopRegister;
import com.facebook.android.Facebook;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Its fields are filled in stages: onCreate sets screen metrics, counts and preferences, the
 * ProgressThread fills bitmaps, sprites, renderer, Mover and the players, and afterGotImages fills
 * the views. A method that reads a later stage's fields must not run before that stage has
 * finished. UserRegisterActivity is met only through the empty registering callback near the end.
 */
public class GameActivity extends Activity implements UserRegisterActivity {


	static final int PROGRESS_DIALOG = 0;
	static final int PAUSE_DIALOG = 1;

	/**
	 * Left true only when the launcher stored isFirst as true before starting this activity (see
	 * the end of onCreate). When false, nothing is loaded: onResume finishes the activity at once
	 * and onDestroy skips all teardown apart from storing isplayed as false.
	 */
	private boolean normalend = true;

	private LinearLayout adslayout;
	private GameSurfaceView mGameSurfaceView;
	private int level;
	private int robotCount;
	private DisplayMetrics dm;

	/**
	 * Shared by every loadBitmap call. onCreate sets its preferred config before the loading
	 * thread starts, and because the field is static that setting carries over to later instances
	 * of the activity.
	 */
	private static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

	/**
	 * Built in setAllElse on the loading thread and built again by restartGame; afterGotImages
	 * hands the current one to the surface view through setEvent.
	 */
	private Mover simulationRuntime;
	/**
	 * Created in onCreate, configured in setAllElse and replaced by restartGame, which gives the
	 * new renderer the same sprites, flash and fonts.
	 */
	private SimpleCanvasRenderer spriteRenderer;

	/**
	 * A new summary is created at each round end, so postToWall reaches the latest one and does
	 * nothing before the first round has ended.
	 */
	private EndGameSummary eGS;
	/**
	 * Animated water strip, built only for BRIDGE and DOCK, which are also the only levels that
	 * pass it to the Mover and the renderer.
	 */
	BackgroundMovable bgm;
	BackgroundMovable rain;

	FrameLayout rl;

	MediaPlayer mp;
	MediaPlayer rainPlayer;

	private Typeface tf;

	SharedPreferences.Editor mPrefsEditor;
	SharedPreferences prefs;

	public boolean play;
	private boolean stopped=false;

	public int playNumber;

	/**
	 * Two full-screen layers: index 0 becomes the background sprite and index 1 the foreground
	 * sprite. After loading, both are scaled to Settings.screenWSize by screenHSize, except on
	 * non-tablet screens with screenSize 1.5 or more, which keep the decoded size.
	 */
	private Bitmap[] mBitmaps;

	/**
	 * Layout, with n = robotCount: index 0 background, 1 to n walkers, n+1 foreground, n+2 flyer,
	 * n+3 rain; the array holds n + 4 entries in all.
	 */
	private CanvasSprite[] spriteArrays;

	/**
	 * Layout, with n = robotCount: index 0 flyer, 1 to n walkers, n+1 rain, n+2 the flash; n + 3
	 * entries in all. The Mover receives this array, while the renderer receives spriteArrays.
	 */
	private Renderable[] renderableArray;

	/**
	 * True from onCreate until afterGotImages; while it is set, onStop leaves ZeusSound alone.
	 * Being static, it is shared by every instance of the activity.
	 */
	static boolean isLoading = false;
	/**
	 * A SnowBall or a Lightning, chosen once in onCreate; touches move it and set it thrown, and
	 * the Mover and renderer both receive this same object.
	 */
	private Shot flash;
	private Bitmap[] lightningImages;
	private Bitmap[] lightningImages2;
	private XmasGift xmasGift;
	/**
	 * Static, so decoded frames outlive the activity until onDestroy recycles them; the sizes 25,
	 * 50 and 18 match the resource lists below entry for entry, since frame i is decoded from
	 * index list entry i.
	 */
	private static final Bitmap[] waterImages = new Bitmap[25];
	private static final Bitmap[] water2Images = new Bitmap[50];
	private static final Bitmap[] rainImages = new Bitmap[18];
	/**
	 * BRIDGE water frames in play order; the loaders decode all 25 with full graphics, otherwise
	 * only the first.
	 */
	private int[] waterimageindexes = new int[] { R.drawable.water_anim_0000,
			R.drawable.water_anim_0001, R.drawable.water_anim_0002,
			R.drawable.water_anim_0003, R.drawable.water_anim_0004,
			R.drawable.water_anim_0005, R.drawable.water_anim_0006,
			R.drawable.water_anim_0007, R.drawable.water_anim_0008,
			R.drawable.water_anim_0009, R.drawable.water_anim_0010,
			R.drawable.water_anim_0011, R.drawable.water_anim_0012,
			R.drawable.water_anim_0013, R.drawable.water_anim_0014,
			R.drawable.water_anim_0015, R.drawable.water_anim_0016,
			R.drawable.water_anim_0017, R.drawable.water_anim_0018,
			R.drawable.water_anim_0019, R.drawable.water_anim_0020,
			R.drawable.water_anim_0021, R.drawable.water_anim_0022,
			R.drawable.water_anim_0023, R.drawable.water_anim_0024 };
	/**
	 * DOCK water frames, decoded into water2Images by the same rule as the BRIDGE frames.
	 */
	private int[] water2imageindexes = new int[] { R.drawable.water_00,
			R.drawable.water_01, R.drawable.water_02, R.drawable.water_03,
			R.drawable.water_04, R.drawable.water_05, R.drawable.water_06,
			R.drawable.water_07, R.drawable.water_08, R.drawable.water_09,
			R.drawable.water_10, R.drawable.water_11, R.drawable.water_12,
			R.drawable.water_13, R.drawable.water_14, R.drawable.water_15,
			R.drawable.water_16, R.drawable.water_17, R.drawable.water_18,
			R.drawable.water_19, R.drawable.water_20, R.drawable.water_21,
			R.drawable.water_22, R.drawable.water_23, R.drawable.water_24,
			R.drawable.water_25, R.drawable.water_26, R.drawable.water_27,
			R.drawable.water_28, R.drawable.water_29, R.drawable.water_30,
			R.drawable.water_31, R.drawable.water_32, R.drawable.water_33,
			R.drawable.water_34, R.drawable.water_35, R.drawable.water_36,
			R.drawable.water_37, R.drawable.water_38, R.drawable.water_39,
			R.drawable.water_40, R.drawable.water_41, R.drawable.water_42,
			R.drawable.water_43, R.drawable.water_44, R.drawable.water_45,
			R.drawable.water_46, R.drawable.water_47, R.drawable.water_48,
			R.drawable.water_49 };

	/**
	 * Rain frames; they fill rainImages unless the level is TOWN or Christmas mode is on.
	 */
	private int[] rainimageindexes = new int[] { R.drawable.rain0000,
			R.drawable.rain0001, R.drawable.rain0002, R.drawable.rain0003,
			R.drawable.rain0004, R.drawable.rain0005, R.drawable.rain0006,
			R.drawable.rain0007, R.drawable.rain0008, R.drawable.rain0009,
			R.drawable.rain0010, R.drawable.rain0011, R.drawable.rain0012,
			R.drawable.rain0013, R.drawable.rain0014, R.drawable.rain0015,
			R.drawable.rain0016, R.drawable.rain0017 };

	/**
	 * Snow frames use the same rainImages slots, so this list must stay as long as rainImages
	 * (18).
	 */
	private int[] snowimageindexes = new int[] { R.drawable.snow00,
			R.drawable.snow01, R.drawable.snow02, R.drawable.snow03,
			R.drawable.snow04, R.drawable.snow05, R.drawable.snow06,
			R.drawable.snow07, R.drawable.snow08, R.drawable.snow09,
			R.drawable.snow10, R.drawable.snow11, R.drawable.snow12,
			R.drawable.snow13, R.drawable.snow14, R.drawable.snow15,
			R.drawable.snow16, R.drawable.snow17 };
	/**
	 * Right-side lightning frames; only the first lightningImages.length are decoded, so 2 of the
	 * 4 with low graphics or a screenSize under 1.
	 */
	private int[] lightningimageindexes = new int[] { R.drawable.lightning_01,
			R.drawable.lightning_02, R.drawable.lightning_03,
			R.drawable.lightning_04 };
	/**
	 * allocateImages2 decodes these in place of lightningimageindexes when screenSize is under 1.
	 */
	private int[] slightningimageindexes = new int[] {
			R.drawable.slightning_01, R.drawable.slightning_02,
			R.drawable.slightning_03, R.drawable.slightning_04 };
	/**
	 * Left-side frames, decoded only with full graphics on a Settings.version without 1.6 or 1.5;
	 * otherwise setLeft receives the right-side frames.
	 */
	private int[] lightningimageindexes2 = new int[] {
			R.drawable.lightning_01_left, R.drawable.lightning_02_left,
			R.drawable.lightning_03_left, R.drawable.lightning_04_left };

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there even though the
	 * Mover sends the messages; the view and dialog calls below depend on that.
	 */
	private Handler endGameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A what of 0 ends the round: it stops the Mover and drawing, hides the ad row and
			// shows the summary, once: walkers escaping in the same frame each send a 0. Any
			// other value closes the activity.
			if (msg.what == 0) {
				if (gameEnd) return;
				// Marking stopped makes the next onStart register the sounds and prepare the
				// players again.
				stopped=true;
				Map.getInstance().playtime = false;
				mGameSurfaceView.clearEvent();
				mGameSurfaceView.stopDrawing();
				// The level test matches the one in afterGotImages that created the ad row, so
				// adslayout is set whenever this line hides it.
				if(Settings.isThereAds(prefs, mPrefsEditor)&&(!(Map.getInstance().level==Map.BRIDGE))&&(!(Map.getInstance().level==Map.DOCK))){
					adslayout.setVisibility(View.GONE);
				}
				gameEnd = true;
				// The summary receives the preferences, the shared editor, the title font and the
				// facebook object; sumUp has to run before show.
				eGS = new EndGameSummary(GameActivity.this, prefs,
						mPrefsEditor,tf,facebook);

				eGS.sumUp();
				eGS.show();

			} else {
				finish();

			}
		}
	};

	private AdView adView2;

	private boolean notFirst = false;


	/**
	 * Runs the setup steps in order: window flags, preferences and badges, screen class into
	 * Settings, flash type, walker count by mode and difficulty, reset of the per-round Map
	 * fields, the lowest high score, then the launch check that either starts the loading thread
	 * or leaves the activity to be finished in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("ZEUSDEBUG", "oncreate called");

		// Both window calls have to come before any setContentView, which happens only later in
		// afterGotImages.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dm = new DisplayMetrics();

		// Every key read or written here (isFirst, normalend, isplayed, effects, sounds) lives in
		// this one file and goes through the single editor mPrefsEditor.
		String PREFERENCE_NAME = "ZeusPrefs";
		prefs = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		BadgeRegister.getInstance().initBadgeRegister(getApplicationContext());
		mPrefsEditor = prefs.edit();

		tf = Typeface.createFromAsset(getAssets(), "Georgia_Bold.ttf");

		// This is logged before getMetrics fills dm, so dm.density still shows the new object's
		// default value.
		Log.d("ZEUSDEBUG", "calles density=" + dm.density + " settings.density="
				+ Settings.density);

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Settings.density = dm.density;

		// The first matching test wins: 1024×600 is a tablet, 800×480 takes the second branch with
		// screenWSize fixed at 800, 400×240 the third, 320×240 the fourth, and 480×320 falls to
		// the last, which leaves Settings.screenSize at whatever value it already held. Every
		// branch sets all five Radius entries.
		if (dm.widthPixels >= 950) {
			Settings.isTabletSize = true;
			Settings.screenSize = 1.9f;
			Settings.peopleSpeed = 125;
			Settings.screenWSize = dm.widthPixels;
			Settings.screenHSize = dm.heightPixels;
			Settings.Radius[0] = 34.5f;
			Settings.Radius[1] = 39.1f;
			Settings.Radius[2] = 47.149998f;
			Settings.Radius[3] = 62.1f;
			Settings.Radius[4] = 88.549995f;
		} else if (dm.heightPixels >= 400) {
			Settings.screenSize = 1.60f;
			Settings.screenWSize = 800;
			Settings.screenHSize = dm.heightPixels;
			Settings.Radius[0] = 31.05f;
			Settings.Radius[1] = 39.1f;
			Settings.Radius[2] = 47.149998f;
			Settings.Radius[3] = 62.1f;
			Settings.Radius[4] = 88.549995f;
		} else if (dm.widthPixels == 400) {
			Settings.screenSize = .9f;
			Settings.screenWSize = dm.widthPixels;
			Settings.screenHSize = dm.heightPixels;
			Settings.Radius[0] = 16.1f;
			Settings.Radius[1] = 18.4f;
			Settings.Radius[2] = 23.0f;
			Settings.Radius[3] = 29.9f;
			Settings.Radius[4] = 34.5f;
		} else if (dm.heightPixels < 250) {
			Settings.screenSize = .75f;
			Settings.screenWSize = dm.widthPixels;
			Settings.screenHSize = dm.heightPixels;
			Settings.Radius[0] = 16.1f;
			Settings.Radius[1] = 18.4f;
			Settings.Radius[2] = 23.0f;
			Settings.Radius[3] = 29.9f;
			Settings.Radius[4] = 34.5f;
		} else {
			Settings.Radius[0] = 20.699999f;
			Settings.Radius[1] = 25.3f;
			Settings.Radius[2] = 31.05f;
			Settings.Radius[3] = 39.1f;
			Settings.Radius[4] = 57.5f;
			Settings.screenWSize = dm.widthPixels;
			Settings.screenHSize = dm.heightPixels;
		}

		// For example, screenSize 0.9 or 0.75, or low graphics, gives two-frame arrays.
		if ((!(Settings.isLowGraphics))&&(!(Settings.screenSize < 1.f))) {
			lightningImages = new Bitmap[4]; // sized here because the
												// image loading fills it
			lightningImages2 = new Bitmap[4];
		} else {
			lightningImages = new Bitmap[2]; // sized here because the
												// image loading fills it
			lightningImages2 = new Bitmap[2];
		}
		

		spriteRenderer = new SimpleCanvasRenderer();

		// Set before the ProgressThread starts, because loadBitmap reads these options on that
		// thread.
		sBitmapOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;

		// setAllElse later casts flash back to SnowBall or Lightning by the same isXmasOn test, so
		// the class picked here and that test have to agree.
		if (Settings.isXmasOn) {
			flash = new SnowBall(0, 0);
		} else {
			flash = new Lightning(0, 0);
		}
		Intent callingIntent = getIntent();

		isLoading = true;
		// Outside survival mode these counts stand: 14, or 13 when screenSize is under 1.3, or 18
		// on a tablet. Survival mode replaces them below.
		robotCount = 14;
		if (Settings.screenSize < 1.3) {
			robotCount = 13;
		}
		if (Settings.isTabletSize) {
			robotCount = 18;
		}

		String highscoretable = Settings.getHSTableName(
				Map.getInstance().mode, Map.getInstance().level,
				Map.getInstance().difficulty);

		// peopleSpeed is reset on every launch before the multipliers, so they never stack: to
		// 125 on a tablet, else 85. Difficulty 3 gives 85 × 1.15 = 97.75 and difficulty 4 gives
		// 127.5.
		Settings.peopleSpeed = Settings.isTabletSize ? 125 : 85;
		// For example, NORMAL on a 1.6 screen gives 13 walkers, and SUMMIT lowers that to 11; a
		// tablet (screenSize 1.9) gets 13, then 11 on SUMMIT, then plus 2. The default branch
		// skips both the screen bump and the SUMMIT cut. In every case peopleSafe and
		// peopleMaxSafe start equal.
		if (Map.getInstance().mode == Map.SURVIVAL) {
			switch (Map.getInstance().difficulty) {
			case Map.EASY:
				robotCount = 9;
				if (Settings.screenSize > 1.5f) {
					robotCount = 12;
				}
				Map.getInstance().peopleMaxSafe = 20;
				Map.getInstance().peopleSafe = Map.getInstance().peopleMaxSafe;
				if(Map.getInstance().level==Map.SUMMIT){
					robotCount= robotCount-2;
				}
				break;
			case Map.NORMAL:
				robotCount = 10;
				if (Settings.screenSize > 1.5f) {
					robotCount = 13;
				}
				Map.getInstance().peopleSafe = 15;
				Map.getInstance().peopleMaxSafe = Map.getInstance().peopleSafe;
				if(Map.getInstance().level==Map.SUMMIT){
					robotCount= robotCount-2;
				}
				break;
			case Map.HARD:
				robotCount = 11;
				Map.getInstance().peopleSafe = 10;
				Map.getInstance().peopleMaxSafe = Map.getInstance().peopleSafe;
				Settings.peopleSpeed *= 1.15f;
				if (Settings.screenSize > 1.5f) {
					robotCount = 14;
				}
				if(Map.getInstance().level==Map.SUMMIT){
					robotCount= robotCount-2;
				}
				break;
			case Map.EXTRAHARD:
				robotCount = 12;
				Map.getInstance().peopleSafe = 3;
				Map.getInstance().peopleMaxSafe = Map.getInstance().peopleSafe;
				Settings.peopleSpeed *= 1.5f;
				if (Settings.screenSize > 1.5f) {
					robotCount = 14;
				}
				if(Map.getInstance().level==Map.SUMMIT){
					robotCount= robotCount-2;
				}
				break;
			default:
				Map.getInstance().peopleSafe = 15;
				Map.getInstance().peopleMaxSafe = Map.getInstance().peopleSafe;
				robotCount = 10;
				break;
			}
			if (Settings.isTabletSize) {
				robotCount = robotCount + 2;
			}
		}
		// Per-round counters and flags are reset before any Mover exists; restartGame repeats this
		// block for a replay.
		Map.getInstance().time = 120000;
		Map.getInstance().peopleKilledR = 0;
		Map.getInstance().inARowPoint = 0;
		Map.getInstance().inARowKilled = 0;
		Map.getInstance().power = 1;
		Map.getInstance().inARowKilledR = 0;
		Map.getInstance().dropNukeTime = 0;
		Map.getInstance().timeForDropNuke = 0;
		Map.getInstance().dropNukeReady = false;
		Map.getInstance().dropNukeOn = false;
		Map.getInstance().multiLightningOn = false;

		BadgeConditionCounter.allToZero();
		// The store is opened only long enough to read the lowest score of the table named by
		// mode, level and difficulty; both Mover builds pass that value to setLowestScore.
		hst = new HighScoreStore(this);
		hst.open();

		lowestHighScore = hst.getLowestHighScorePoint(highscoretable);
		hst.close();

		// The loaders pick their image branch from this value and overwrite
		// Map.getInstance().level with it, while the code above has already read the Map level set
		// before launch.
		level = callingIntent.getIntExtra("level", 1); // 1 is the default level

		Runtime runtime = Runtime.getRuntime();
		runtime.gc();
		System.gc();

		// Sized once from robotCount; restartGame reuses this array, so its length stays fixed for
		// the life of the activity.
		spriteArrays = new CanvasSprite[robotCount + 4]; // + background

		// isFirst defaults to false, so a start without the launcher setting it, or a recreated
		// activity after this method has stored false, ends up with normalend false and is
		// finished in onResume. A normal start stores false back at once so that the flag works
		// only once.
		boolean isFirst=prefs.getBoolean("isFirst", false);
		if(!isFirst){
			normalend = false;
			mPrefsEditor.putBoolean("normalend", false);
			mPrefsEditor.commit();

		}
		else{
			mPrefsEditor.putBoolean("normalend", true);
			mPrefsEditor.putBoolean("isFirst", false);
			mPrefsEditor.commit();

			// The dialog stays up until handler dismisses it after the ProgressThread reports
			// back.
			progressDialog = ProgressDialog
					.show(GameActivity.this, "", getResources().getString(R.string.loading), true);
			progressThread = new ProgressThread(handler);
			progressThread.start();
		}

	}


	/**
	 * Stores isplayed as true before finishing; onDestroy stores false for a launch that was not
	 * normal.
	 */
	public void quitActivity(){
		mPrefsEditor.putBoolean("isplayed", true);
		mPrefsEditor.commit();
		finish();
	}
	
	/**
	 * Replays the round on the images already loaded: it repeats onCreate's difficulty setup,
	 * resets the sprites, builds a new Mover and a new renderer, then starts a restart-mode
	 * ProgressThread so that afterGotImages binds them to a newly inflated view. The View
	 * parameter lets a layout's onClick attribute call it.
	 */
	public void restartGame(View v) {

		// robotCount may change here, but spriteArrays and renderableArray keep the length from
		// the first load, and only setRunnerMax receives the new count.
		Settings.peopleSpeed = Settings.isTabletSize ? 125 : 85;
		if (Map.getInstance().mode == Map.SURVIVAL) {
			switch (Map.getInstance().difficulty) {
			case Map.EASY:
				robotCount = 9;
				if (Settings.screenSize > 1.5f) {
					robotCount = 12;
				}
				Map.getInstance().peopleMaxSafe = 20;
				Map.getInstance().peopleSafe = Map.getInstance().peopleMaxSafe;
				if(Map.getInstance().level==Map.SUMMIT){
					robotCount= robotCount-2;
				}
				break;
			case Map.NORMAL:
				robotCount = 10;
				if (Settings.screenSize > 1.5f) {
					robotCount = 13;
				}
				Map.getInstance().peopleSafe = 15;
				Map.getInstance().peopleMaxSafe = Map.getInstance().peopleSafe;
				if(Map.getInstance().level==Map.SUMMIT){
					robotCount= robotCount-2;
				}
				break;
			case Map.HARD:
				robotCount = 11;
				Map.getInstance().peopleSafe = 10;
				Map.getInstance().peopleMaxSafe = Map.getInstance().peopleSafe;
				Settings.peopleSpeed *= 1.15f;
				if (Settings.screenSize > 1.5f) {
					robotCount = 14;
				}
				if(Map.getInstance().level==Map.SUMMIT){
					robotCount= robotCount-2;
				}
				break;
			case Map.EXTRAHARD:
				robotCount = 12;
				Map.getInstance().peopleSafe = 3;
				Map.getInstance().peopleMaxSafe = Map.getInstance().peopleSafe;
				Settings.peopleSpeed *= 1.5f;
				if (Settings.screenSize > 1.5f) {
					robotCount = 14;
				}
				if(Map.getInstance().level==Map.SUMMIT){
					robotCount= robotCount-2;
				}
				break;
			default:
				Map.getInstance().peopleSafe = 15;
				Map.getInstance().peopleMaxSafe = Map.getInstance().peopleSafe;
				robotCount = 10;
				break;
			}
			if (Settings.isTabletSize) {
				robotCount = robotCount + 2;
			}
		}
		Map.getInstance().time = 120000;
		Map.getInstance().peopleKilledR = 0;
		Map.getInstance().inARowPoint = 0;
		Map.getInstance().inARowKilled = 0;
		Map.getInstance().power = 1;
		Map.getInstance().inARowKilledR = 0;
		Map.getInstance().dropNukeTime = 0;
		Map.getInstance().timeForDropNuke = 0;
		Map.getInstance().dropNukeReady = false;
		Map.getInstance().dropNukeOn = false;
		Map.getInstance().multiLightningOn = false;

		BadgeConditionCounter.allToZero();

		System.gc();

		// Fresh power-ups, each with its own Random, go to both the new Mover and the new renderer
		// so that both work on the same objects.
		PowerUp[] powerUps = new PowerUp[4];
		for (int i = 0; i < powerUps.length; i++)
			powerUps[i] = new PowerUp(new Random());

		// Walkers respawn, the flyer respawns through respawn(true), and then every sprite is
		// marked dead with bonus and extra cleared. The flash flags are cleared on each pass,
		// which leaves them false.
		for (CanvasSprite c : spriteArrays) {
			if (c.isHuman && !c.isflyer) {
				c.respawn();
			}
			if (c.isflyer) {
				c.respawn(true);
			}
			c.isDead = true;
			c.bonus = 0;
			c.extra = false;

			flash.setFlashed(false);
			flash.setThrown(false);
		}
		if(Settings.isXmasOn){
			xmasGift = new XmasGift();
		}

		// The new Mover gets the same handlers, the lowestHighScore read in onCreate, the existing
		// renderables and the bgm from the first load, so none of these are rebuilt.
		simulationRuntime = new Mover();
		simulationRuntime.setNukeHandler(nukeHandler);
		if(Settings.isXmasOn){
			simulationRuntime.setXmasGift(xmasGift);
		}
		simulationRuntime.setFlyerTime();
		simulationRuntime.setLowestScore(lowestHighScore);

		simulationRuntime.setRunnerMax(robotCount);

		simulationRuntime.setFlash(flash);

		simulationRuntime.setEndHandler(endGameHandler);
		simulationRuntime.setPowerUps(powerUps);

		if ((Map.getInstance().level == Map.BRIDGE) || (Map.getInstance().level==Map.DOCK)) {
			simulationRuntime.setBGM(bgm);
		}

		simulationRuntime.setRenderables(renderableArray);
		simulationRuntime.setViewSize(dm.widthPixels, dm.heightPixels);

		// The old Mover and drawing are detached from the current view before afterGotImages binds
		// the new pair to a freshly inflated one.
		mGameSurfaceView.clearEvent();
		mGameSurfaceView.stopDrawing();

		spriteRenderer = new SimpleCanvasRenderer();

		spriteRenderer.setPowerUps(powerUps);
		if (Settings.isXmasOn) {
			spriteRenderer.setXmasGift(xmasGift);
		}

		if ((Map.getInstance().level == Map.BRIDGE) || (Map.getInstance().level==Map.DOCK)) {
			spriteRenderer.setBGM(bgm);
		}

		spriteRenderer.setSprites(spriteArrays);

		spriteRenderer.setCont(this);
		spriteRenderer.setFlash(flash);

		Typeface font2 = Typeface.createFromAsset(getAssets(), "georgiaz.ttf");

		spriteRenderer.setFont(tf, font2);

		// Play stays off until afterGotImages switches it on.
		Map.getInstance().playtime = false;

		Settings.state = "";
		Settings.extrahit = false;
		stopped=false;
		// Clearing gameEnd lets endGameHandler accept the next round end and lets Back and Menu
		// open the pause dialog again.
		gameEnd = false;

		System.gc();
		// In restart mode the thread skips all loading and only posts to handler, so
		// afterGotImages runs again on the loaded images.
		progressDialog = ProgressDialog
				.show(GameActivity.this, "", getResources().getString(R.string.loading), true);
		progressThread = new ProgressThread(handler, true);
		progressThread.start();

	}

	/**
	 * The View parameter lets a layout's onClick attribute call this method.
	 */
	public void postToWall(View v) {
		if (eGS != null) {
			eGS.postToWall();
		}
	}

	/**
	 * The teardown runs only for a normal launch, because only then were the bitmaps, players and
	 * view created; otherwise it just stores isplayed as false.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
			Log.d("ZEUSDEBUG", "ondestroy called");
			if(normalend){
			mGameSurfaceView.clearEvent();
			mGameSurfaceView.stopDrawing();

			// Clearing the Map time and sudden death matters because Map is a singleton that
			// outlives this activity.
			Map.getInstance().time = 0;
			Map.getInstance().suddendeath = false;
			// rainPlayer exists only when low graphics is off, hence the inner test.
			if (mp != null) {
			    mp.reset();

			    if (!Settings.isLowGraphics){
				rainPlayer.reset();
				    rainPlayer.release();
			    }
			    mp.release();
			}
			// mBitmaps holds the two layers built by the loading thread; each entry is recycled
			// and then nulled.
			for (int x = 0; x < (mBitmaps.length); x++) {
				mBitmaps[x].recycle();
				mBitmaps[x] = null;
			}
			// These are the same tests under which the BRIDGE loader decoded all 25 frames; on the
			// other path only frame 0 exists, and that frame is not recycled here.
			if ((Map.getInstance().level == Map.BRIDGE) &&
					(!(Settings.screenSize < 1.f)) && !Settings.version.contains("1.6") && !Settings.version.contains("1.5")
					&& !(Settings.isLowGraphics)) {
				for (int x = 0; x < (waterImages.length); x++) {
					waterImages[x].recycle();
					waterImages[x] = null;
				}

			}
			// The same graphics tests that filled all 18 rain or snow frames; nulling the static
			// slots lets the next load decode them afresh.
			if ((!(Settings.screenSize < 1.f)) && !Settings.version.contains("1.6") && !Settings.version.contains("1.5")
					&& !(Settings.isLowGraphics)) {
				for (int x = 0; x < (rainImages.length); x++) {
					rainImages[x].recycle();
					rainImages[x] = null;
				}
			}

			// Buffs, state and extrahit are reset on the shared Map and Settings so the next
			// activity starts clean; flash is dropped with the rest.
			Map.getInstance().nullifyBuffs();
			Settings.state = "";
			Settings.extrahit = false;
			flash = null;
			}else{
				mPrefsEditor.putBoolean("isplayed", false);
				mPrefsEditor.commit();
			}
	}

	/**
	 * Only a finger-down during play counts: it moves the flash to the touch point and marks it
	 * thrown. Every other event is ignored, and true is returned in all cases.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN&&(Map.getInstance().playtime)) {
			float x = event.getX();
			float y = event.getY();
			// On non-tablets, touches with x over 800 are ignored, matching the 800-wide
			// background sprite; tablets accept the whole screen.
			if(!Settings.isTabletSize){
				if(x<=800){
					flash.setX(x);
					flash.setY(y);
					flash.setThrown(true);
				}
			}
			else{
				flash.setX(x);
				flash.setY(y);
				flash.setThrown(true);
			}
		}

		return true;
	}

	/**
	 * Search is swallowed. Back and Menu stop play, and open the pause dialog while a round runs
	 * or leave through quitActivity once it has ended; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;

		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			returnValue = true;
			break;

		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			returnValue = true;

			Map.getInstance().playtime = false;
			if (!gameEnd) {
				showDialog(PAUSE_DIALOG);
			}
			else{
				quitActivity();
			}

			break;
			
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}

		return returnValue;
	}

	/**
	 * Decodes a raw resource with the shared sBitmapOptions. The result is null when context is
	 * null or decoding fails; the stream is closed in every case, and a failure to close is
	 * ignored.
	 */
	protected Bitmap loadBitmap(Context context, int resourceId) {
		Bitmap bitmap = null;
		if (context != null) {
			// Load bitmap from resource
			InputStream is = context.getResources().openRawResource(resourceId);
			try {
				bitmap = BitmapFactory.decodeStream(is, null, sBitmapOptions);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					// Ignore.
				}
			}
		}
		return bitmap;
	}

	@Override
	protected void onResume() { // finishes the activity when it was not
								// started normally
		super.onResume();
		Log.d("ZEUSDEBUG", "onresume called");
		// notFirst is set only by afterGotImages, so the resume right after onCreate does nothing,
		// and play then starts from afterGotImages instead.
		if (normalend) {
			if (notFirst) {
				if ((Settings.device.compareTo("GT-I9000")) == 0) {

				}

				// The players normally exist from setAllElse; these lines recreate them when they
				// are null, with rainPlayer only when low graphics is off.
				if (mp == null) {
					mp = MediaPlayer.create(getApplicationContext(), R.raw.blackhorse);
					mp.setVolume(MusicManager.getMusicVolume(this),
							MusicManager.getMusicVolume(this));
					if (!Settings.isLowGraphics){
					    rainPlayer = MediaPlayer.create(getApplicationContext(),
						R.raw.rain); // rain
					    rainPlayer.setVolume(MusicManager.getMusicVolume(this, true),
						MusicManager.getMusicVolume(this, true));
					}
				}
				// In time challenge the Mover's timing is reset on each resume, before playtime is
				// switched back on.
				if (Map.getInstance().mode == Map.TIME_CHALLENGE) {
					simulationRuntime.setFlyerTime();
					simulationRuntime.setDiffTime();
				}
				Map.getInstance().playtime = true;
				if(Settings.isSounds()){
				try {
					// A player from MediaPlayer.create is already prepared, so prepare can throw
					// IllegalStateException here; that is caught and printed, and start still
					// follows. After a stop, prepare is required before start.
					mp.prepare();
					if (!Settings.isLowGraphics){
						rainPlayer.prepare();
					}
				} catch (IllegalStateException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
				if (!Settings.isLowGraphics){
					rainPlayer.start();
				}
				mp.start();
			}
			}
		} else {
			finish();
		}

	}

	/**
	 * Every pause stops play and pauses the music; the pause dialog appears unless the round is
	 * over. Play resumes when playtime is set true again, by onResume, the pause button or the
	 * dialog's continue button.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		Log.d("ZEUSDEBUG", "onpause called");

		if (mp != null) {
			muteMusic();
		}
		Map.getInstance().playtime = false;

		if (!gameEnd) {
			showDialog(PAUSE_DIALOG);
		}

	}

	/**
	 * Only after a stop (set by onStop or by the end of a round) are the sounds registered again,
	 * since onStop may have cleaned up ZeusSound. The ids must match those in afterGotImages,
	 * because both fill the same ZeusSound. The players stopped by onStop need prepare before they
	 * can start again.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		Log.d("ZEUSDEBUG", "onstart called");

		if (stopped) {

			ZeusSound.getInstance().initSounds(this);
			ZeusSound.getInstance().addSound(7, R.raw.razas_villamhang);
			ZeusSound.getInstance().addSound(4, R.raw.double_hit);
			ZeusSound.getInstance().addSound(3, R.raw.villam);
			ZeusSound.getInstance().addSound(6, R.raw.triple_hit);
			ZeusSound.getInstance().addSound(5, R.raw.sudden_death_mode);
			ZeusSound.getInstance().addSound(10, R.raw.wrong_hit);
			ZeusSound.getInstance().addSound(8, R.raw.monster_hit);
			ZeusSound.getInstance().addSound(9, R.raw.multi_hit);
			ZeusSound.getInstance().addSound(11, R.raw.holy_cow);
			ZeusSound.getInstance().addSound(12, R.raw.missed_hit);
			ZeusSound.getInstance().addSound(15, R.raw.new_hig_score);
			ZeusSound.getInstance().addSound(20, R.raw.nuke);
			if (!Settings.isLowGraphics){
				ZeusSound.getInstance().addSound(16, R.raw.luckless);
				ZeusSound.getInstance().addSound(17, R.raw.freez);
				ZeusSound.getInstance().addSound(18, R.raw.doubler);
				ZeusSound.getInstance().addSound(19, R.raw.weakness);
			}

			try {
				if (mp != null){
					mp.prepare();
				}
				if (!Settings.isLowGraphics && rainPlayer != null) {
					rainPlayer.prepare();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Clears the kill counters on the shared Map, stops both players if they are playing, and
	 * marks the activity stopped for onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		Log.d("ZEUSDEBUG", "onstop called");

		Map.getInstance().peopleKilled = 0;
		Map.getInstance().inARowKilled = 0;
		
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
		}

		if (!Settings.isLowGraphics && rainPlayer!=null) {
			if (rainPlayer.isPlaying()) {
				rainPlayer.stop();
			}
		}
		// Cleanup is skipped while loading so that it cannot run between onCreate and
		// afterGotImages.
		if (!isLoading)
			ZeusSound.getInstance().cleanup();

		stopped=true;
		Map.getInstance().playtime = false;
	}

	/**
	 * Requires mp to be non-null, and rainPlayer too when low graphics is off.
	 */
	public void muteMusic() {
		mp.pause();
		if (!Settings.isLowGraphics){
			rainPlayer.pause();
		}

	}

	/**
	 * Creates any player that is still null, then starts playback; rainPlayer only when low graphics is
	 * off.
	 */
	public void demuteMusic() {
		if (mp == null) {
			mp = MediaPlayer.create(getApplicationContext(), R.raw.blackhorse);
			mp.setVolume(MusicManager.getMusicVolume(this),
					MusicManager.getMusicVolume(this));
		}
		if ((!Settings.isLowGraphics) ) {
			if (rainPlayer == null) {
				rainPlayer = MediaPlayer.create(getApplicationContext(), R.raw.rain); // rain
				rainPlayer.setVolume(MusicManager.getMusicVolume(this, true),
						MusicManager.getMusicVolume(this, true));
			}
		}
		
		// mp is already set to loop in setAllElse; rainPlayer is set to loop here each time and
		// started before mp.
		if (mp.isPlaying()) {
			mp.setLooping(true);
		}
		if (!Settings.isLowGraphics){
			rainPlayer.setLooping(true);
			rainPlayer.start();
		}

		mp.start();

	}

	/**
	 * Builds mBitmaps, the water, rain or snow frames and the flash images on the calling thread.
	 * The loading thread uses allocateImages2 instead; this variant fills mBitmaps only for the
	 * six levels it branches on.
	 */
	public void allocateImages(boolean memoryGain) {
		ZeusImages.getInstance().initImages(this, dm.widthPixels,
				dm.heightPixels);

		ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		Log.e("memoryatgambeginning", memoryInfo.availMem + "");
		// With memoryGain on a screenSize of 1 or more, it decodes mainscreen over and over into a
		// local list until the low-memory flag is raised, a decode throws, or 500 decodes have
		// been made. memoryInfo is not filled before the first test, so the loop always makes at
		// least one pass.
		if (memoryGain&&(!(Settings.screenSize < 1.f))) {
			boolean keepLoading = true;
			int decodeCount = 0;
			while (keepLoading && (!memoryInfo.lowMemory)) {

				try {

					Bitmap bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.mainscreen);
					bitmapList.add(bm);
					activityManager.getMemoryInfo(memoryInfo);
					if (memoryInfo.lowMemory) {
						keepLoading = false;
					}
				} catch (Exception e) {
					activityManager.getMemoryInfo(memoryInfo);

					Log.e("pp2", " memoryInfo.availMem " + memoryInfo.availMem
							+ "\n");
					Log.e("pi2", " memoryInfo.lowMemory "
							+ memoryInfo.lowMemory + "\n");
					Log.e("pu2", " memoryInfo.threshold "
							+ memoryInfo.threshold + "\n");

					break;
				} catch (Error e) {
					activityManager.getMemoryInfo(memoryInfo);
					Log.e("pp3", " memoryInfo.availMem " + memoryInfo.availMem
							+ "\n");
					Log.e("pi3", " memoryInfo.lowMemory "
							+ memoryInfo.lowMemory + "\n");
					Log.e("pu3", " memoryInfo.threshold "
							+ memoryInfo.threshold + "\n");
					break;
				}
				decodeCount++;
				if (decodeCount > 500) {
					keepLoading = false;
				}
			}

		}

		System.gc();

		// A new two-slot array each time; the branches below fill index 0 with the back layer and
		// index 1 with the front layer.
		mBitmaps = new Bitmap[2];

		String version = Settings.version;
		if (level == Map.BRIDGE) {



			// Tablets and screens with screenSize 1.5 or more keep the decoded size here; tablets
			// are scaled after the branches.
			if ((Settings.isTabletSize) || (Settings.screenSize >= 1.5f)) {

				mBitmaps[0] = loadBitmap(this, R.drawable.tablevel_bridge_lvl1);
				mBitmaps[1] = loadBitmap(this, R.drawable.tablevel_bridge_lvl2);

			} else {
				mBitmaps[0] = loadBitmap(this, R.drawable.tablevel_bridge_lvl1);
				mBitmaps[1] = loadBitmap(this, R.drawable.tablevel_bridge_lvl2);
				Bitmap tempBitmap = mBitmaps[0];

				// Both layers are scaled by layer 0's size to the screen size: a 800×480 layer on
				// a 480×320 screen gives factors of 0.6 and about 0.667. Layer 1 is cut with layer
				// 0's width and height, so the two must be the same size.
				int width = mBitmaps[0].getWidth();
				int height = mBitmaps[0].getHeight();

				int newWidth = (int) Settings.screenWSize;
				int newHeight = (int) Settings.screenHSize;

				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
						height, matrix, true);

				tempBitmap = mBitmaps[1];

				mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
						height, matrix, true);
			}

			Map.getInstance().level = Map.BRIDGE;

			int length = waterImages.length;
			Bitmap[] targetImages = waterImages;


			// With full graphics all 25 frames are decoded; otherwise only frame 0, and the other
			// slots keep whatever they already held.
			if (!(Settings.screenSize < 1.f) && !version.contains("1.6") && !version.contains("1.5")
					&& !(Settings.isLowGraphics)) {
				for (int i = 0; i < length; i++) {
					targetImages[i] = BitmapFactory.decodeResource(
							getResources(), waterimageindexes[i]);
				}
			} else {
				targetImages[0] = BitmapFactory.decodeResource(getResources(),
						waterimageindexes[0]);
			}
			bgm = new BackgroundMovable(waterImages);
		}else if (level == Map.BUS_STOP) {			
			Map.getInstance().level = Map.BUS_STOP;

			if ((Settings.isTabletSize) || (Settings.screenSize >= 1.5f)) {

				mBitmaps[0] = loadBitmap(this,
						R.drawable.tablevel_bus_stop_lvl1);
				mBitmaps[1] = loadBitmap(this,
						R.drawable.tablevel_bus_stop_lvl2);

			} else {
				mBitmaps[0] = loadBitmap(this,
						R.drawable.tablevel_bus_stop_lvl1);
				mBitmaps[1] = loadBitmap(this,
						R.drawable.tablevel_bus_stop_lvl2);
				Bitmap tempBitmap = mBitmaps[0];

				int width = mBitmaps[0].getWidth();
				int height = mBitmaps[0].getHeight();

				int newWidth = (int) Settings.screenWSize;
				int newHeight = (int) Settings.screenHSize;

				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
						height, matrix, true);

				tempBitmap = mBitmaps[1];

				mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
						height, matrix, true);
			}

		}else if (level == Map.FARM) {
			Map.getInstance().level = Map.FARM;

			if ((Settings.isTabletSize) || (Settings.screenSize >= 1.5f)) {


				mBitmaps[0] = loadBitmap(this, R.drawable.tablevel_farm_lvl1);
				mBitmaps[1] = loadBitmap(this, R.drawable.tablevel_farm_lvl2);

			} else {
				mBitmaps[0] = loadBitmap(this, R.drawable.tablevel_farm_lvl1);
				mBitmaps[1] = loadBitmap(this, R.drawable.tablevel_farm_lvl2);
				Bitmap tempBitmap = mBitmaps[0];

				int width = mBitmaps[0].getWidth();
				int height = mBitmaps[0].getHeight();

				int newWidth = (int) Settings.screenWSize;
				int newHeight = (int) Settings.screenHSize;

				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
						height, matrix, true);

				tempBitmap = mBitmaps[1];

				mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
						height, matrix, true);
			}

		} else if (level == Map.MILITARY_FIELD) {

			Map.getInstance().level = Map.MILITARY_FIELD;


			if ((Settings.isTabletSize) || (Settings.screenSize >= 1.5f)) {
				mBitmaps[0] = loadBitmap(this,
						R.drawable.tablevel_military_field_lvl1);
				mBitmaps[1] = loadBitmap(this,
						R.drawable.tablevel_military_field_lvl2);

			} else {
				mBitmaps[0] = loadBitmap(this,
						R.drawable.tablevel_military_field_lvl1);
				mBitmaps[1] = loadBitmap(this,
						R.drawable.tablevel_military_field_lvl2);
				Bitmap tempBitmap = mBitmaps[0];

				int width = mBitmaps[0].getWidth();
				int height = mBitmaps[0].getHeight();

				int newWidth = (int) Settings.screenWSize;
				int newHeight = (int) Settings.screenHSize;

				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
						height, matrix, true);

				tempBitmap = mBitmaps[1];

				mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
						height, matrix, true);
			}
		}else if (level == Map.PARK) {
			Map.getInstance().level = Map.PARK;

			if ((Settings.isTabletSize) || (Settings.screenSize >= 1.5f)) {

				mBitmaps[0] = loadBitmap(this, R.drawable.tablevel_park_lvl1);
				mBitmaps[1] = loadBitmap(this, R.drawable.tablevel_park_lvl2);

			} else {
				mBitmaps[0] = loadBitmap(this, R.drawable.tablevel_park_lvl1);
				mBitmaps[1] = loadBitmap(this, R.drawable.tablevel_park_lvl2);
				Bitmap tempBitmap = mBitmaps[0];

				int width = mBitmaps[0].getWidth();
				int height = mBitmaps[0].getHeight();

				int newWidth = (int) Settings.screenWSize;
				int newHeight = (int) Settings.screenHSize;

				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
						height, matrix, true);

				tempBitmap = mBitmaps[1];

				mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
						height, matrix, true);
			}
		}else if (level == Map.TOWN) {
			Map.getInstance().level = Map.TOWN;

			if ((Settings.isTabletSize) || (Settings.screenSize >= 1.5f)) {

				mBitmaps[0] = loadBitmap(this, R.drawable.level_town_lvl1);
				mBitmaps[1] = loadBitmap(this, R.drawable.level_town_lvl2);

			} else {
				mBitmaps[0] = loadBitmap(this, R.drawable.level_town_lvl1);
				mBitmaps[1] = loadBitmap(this, R.drawable.level_town_lvl2);
				Bitmap tempBitmap = mBitmaps[0];

				int width = mBitmaps[0].getWidth();
				int height = mBitmaps[0].getHeight();

				int newWidth = (int) Settings.screenWSize;
				int newHeight = (int) Settings.screenHSize;

				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
						height, matrix, true);

				tempBitmap = mBitmaps[1];

				mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
						height, matrix, true);
			}
		}

		// A tablet's layers came in at decoded size, so both are scaled here to the tablet's
		// screen size by the same method.
		if (Settings.isTabletSize) {
			Bitmap tempBitmap = mBitmaps[0];

			int width = mBitmaps[0].getWidth();
			int height = mBitmaps[0].getHeight();

			int newWidth = (int) Settings.screenWSize;
			int newHeight = (int) Settings.screenHSize;

			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width, height,
					matrix, true);

			tempBitmap = mBitmaps[1];

			mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width, height,
					matrix, true);
		}
		// Scales the bridge top snow layer by the foreground's size ratio, draws the foreground
		// and then the scaled layer onto it, and makes the result the new foreground.
		if (Settings.isXmasOn) {
			int width = mBitmaps[1].getWidth();
			int height = mBitmaps[1].getHeight();
				Bitmap snowLayer = loadBitmap(this, R.drawable.level_bridge_christmas_top);
			int newWidth = (int) Settings.screenWSize;
			int newHeight = (int) Settings.screenHSize;

			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			Bitmap temp = Bitmap.createBitmap(snowLayer, 0, 0, width,
					height, matrix, true);
			
			
			Canvas canvas = new Canvas(temp);

			canvas.drawBitmap(mBitmaps[1], 0, 0, null);
			canvas.drawBitmap(temp, 0, 0, null);
			
			mBitmaps[1] = temp;
		}

		// end of backgrounds

		Bitmap[] targetImages = rainImages;
		int length = rainImages.length;

		// With full graphics all 18 frames are filled, as snow for TOWN or in Christmas mode and
		// as rain otherwise; without it the static slots keep whatever they already held.
		if (!(Settings.screenSize < 1.f) && !version.contains("1.6") && !version.contains("1.5")
				&& !(Settings.isLowGraphics)) {
			for (int i = 0; i < length; i++) {
				if ((Map.getInstance().level == Map.TOWN) || Settings.isXmasOn  ) {
					targetImages[i] = BitmapFactory.decodeResource(
							getResources(), snowimageindexes[i]);
				} else {
					targetImages[i] = BitmapFactory.decodeResource(
							getResources(), rainimageindexes[i]);
				}
			}

		}

		// Lightning mode fills lightningImages.length frames for the right side; the left side
		// either reuses them or gets its own frames. Christmas mode decodes only the snowball
		// image.
		if (!Settings.isXmasOn) {
			length = lightningImages.length;
			for (int i = 0; i < length; i++) {
				if ((Settings.screenSize < 1.f)) {
					lightningImages[i] = BitmapFactory.decodeResource(
							getResources(), lightningimageindexes[i]);
				} else {
					lightningImages[i] = BitmapFactory.decodeResource(
							getResources(), lightningimageindexes[i]);
				}
			}

			flash.setRight(lightningImages);
			length = lightningImages2.length;
			if (version.contains("1.6") || version.contains("1.5") || (Settings.isLowGraphics)) {
				flash.setLeft(lightningImages);
			} else {
				for (int i = 0; i < length; i++) {
					lightningImages2[i] = BitmapFactory.decodeResource(
							getResources(), lightningimageindexes2[i]);
				}
				flash.setLeft(lightningImages2);

			}
		} else {
				flash.setImage( BitmapFactory.decodeResource(
						getResources(), R.drawable.snowball));
		}

		// On a later load the renderer is given the activity again.
		if (notFirst) {
			spriteRenderer.setCont(this);
		}

	}

	/**
	 * Runs on the UI thread from handler once the loading thread is done: it registers the sounds,
	 * inflates the playfield, adds the ad row, wires the pause button, resets the round flags,
	 * binds renderer and Mover to the surface view, starts the music and switches play on. It runs
	 * again after each restartGame.
	 */
	private void afterGotImages() {
		// Sound ids and resources must match the list in onStart, which refills the same ZeusSound
		// after a stop; the last four are only registered with full graphics.
		ZeusSound.getInstance().initSounds(this);
		ZeusSound.getInstance().addSound(7, R.raw.razas_villamhang);
		ZeusSound.getInstance().addSound(4, R.raw.double_hit);
		ZeusSound.getInstance().addSound(3, R.raw.villam);
		ZeusSound.getInstance().addSound(6, R.raw.triple_hit);
		ZeusSound.getInstance().addSound(5, R.raw.sudden_death_mode);
		ZeusSound.getInstance().addSound(10, R.raw.wrong_hit);
		ZeusSound.getInstance().addSound(8, R.raw.monster_hit);
		ZeusSound.getInstance().addSound(9, R.raw.multi_hit);
		ZeusSound.getInstance().addSound(11, R.raw.holy_cow);
		ZeusSound.getInstance().addSound(12, R.raw.missed_hit);
		ZeusSound.getInstance().addSound(15, R.raw.new_hig_score);
		ZeusSound.getInstance().addSound(20, R.raw.nuke);
		if (!Settings.isLowGraphics){
			ZeusSound.getInstance().addSound(16, R.raw.luckless);
			ZeusSound.getInstance().addSound(17, R.raw.freez);
			ZeusSound.getInstance().addSound(18, R.raw.doubler);
			ZeusSound.getInstance().addSound(19, R.raw.weakness);
		}

		// Inflated anew on each call, so after a restart the views found below belong to the new
		// layout, and the old surface view is dropped.
		setContentView(R.layout.playfield);

		// The end-game panel starts hidden, disabled and not focusable; it is set the same way
		// again at the end of this method.
		LinearLayout ll = (LinearLayout) findViewById(R.id.endgame);
		ll.setFocusable(false);
		ll.setEnabled(false);
		ll.setVisibility(View.INVISIBLE);

		// BRIDGE and DOCK get no ad row, and endGameHandler tests the same levels before it hides
		// adslayout.
		if (!(level == Map.BRIDGE)&&!(level == Map.DOCK)) {
			if(Settings.isThereAds(prefs, mPrefsEditor)){
			AdView adView = new AdView(this, AdSize.BANNER,
					"YOUR_ADMOB_PUBLISHER_ID");
			adslayout = (LinearLayout) findViewById(R.id.adlayplay);
			adslayout.addView(adView);

			AdRequest request = new AdRequest();
			
			adView.loadAd(request);
			}
		}

		pauseButton= (ToggleButton) findViewById(R.id.pausebutton);
		pauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pause pauseButton flips playtime, and opens the pause dialog only when the game
				// was running.
				boolean plt=Map.getInstance().playtime;
				if(!plt){

					pauseButton.setChecked(true);
					Map.getInstance().playtime=true;
				}else{
					pauseButton.setChecked(false);
					Map.getInstance().playtime=false;
				}
				if(plt){
					showDialog(PAUSE_DIALOG);
				}
			}
		});
		// The round flags on the shared Map and Settings are cleared before the view starts
		// drawing.
		simulationRuntime.setFlyerTime();
		Map.getInstance().newHighScored = false;
		Map.getInstance().suddendeath = false;
		Map.getInstance().nullifyBuffs();
		Settings.state = "";
		Settings.extrahit = false;
		simulationRuntime.setDiffTime();

		// Binding the renderer and the Mover here is the point where the game loop gets the
		// objects built on the loading thread.
		mGameSurfaceView = ((GameSurfaceView) findViewById(R.id.canvassurface));
		mGameSurfaceView.setRenderer(spriteRenderer);
		mGameSurfaceView.setEvent(simulationRuntime);

		simulationRuntime.setFlyerTime();
		// From here onResume restarts the music and play after a pause, and onStop may clean up
		// sounds.
		notFirst = true;
		isLoading = false;
		if (Settings.isSounds()) {
			demuteMusic();
		}
		simulationRuntime.setFlyerTime();
		Map.getInstance().playtime = true;
		simulationRuntime.setFlyerTime();
		// The progress dialog was already dismissed in handler; dismissing it again is harmless.
		progressDialog.dismiss();
		ll.setFocusable(false);
		ll.setEnabled(false);
		ll.setVisibility(View.INVISIBLE);
	}

	ProgressDialog progressDialog;
	ProgressThread progressThread;
	/**
	 * Created with the activity on the UI thread, so it runs afterGotImages there after the
	 * ProgressThread posts its message; it first marks the thread done.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			progressDialog.dismiss();
			progressThread.setState(ProgressThread.STATE_DONE);
			afterGotImages();
		}
	};

	/** Loads the images and sets up the game objects off the UI thread */
	private class ProgressThread extends Thread {
		private Random randomgen;
		Handler mHandler;
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;
		int mState;
		int total;
/**
 * Set by the second constructor for restartGame; run then skips loading and only posts to the
 * handler.
 */
boolean restart=false;
		ProgressThread(Handler messageHandler) {
			mHandler = messageHandler;
		}
		
		
		ProgressThread(Handler messageHandler, boolean isRestart) {
			mHandler = messageHandler;
			restart=isRestart;
		}
		



		/**
		 * A first launch decodes the images, with memoryGain only when Settings.device equals the
		 * one model string tested, then builds the sprites and the Mover; a restart skips both.
		 * Either way exactly one message reaches handler.
		 */
		@Override
		public void run() {
			if(!restart){
			if (Settings.device.compareTo("GT-I9000")==0) {

				allocateImages2(true);
			} else {
				allocateImages2(false);
			}
			setAllElse();
			}
			Message msg = mHandler.obtainMessage();
			msg.arg1 = total;
			mHandler.sendMessage(msg);

		}

		public void setState(int state) {
			mState = state;
		}

		/**
		 * Builds every game object from the images allocateImages2 left behind, so it must run
		 * after that method: background, walkers, foreground, flyer and rain in spriteArrays and
		 * renderableArray, the power-ups, the renderer settings, the two players, and a fully
		 * wired Mover.
		 */
		public void setAllElse() {

			// Both layers are given an 800×480 size as sprites, whatever their bitmap size.
			CanvasSprite background = new CanvasSprite(mBitmaps[0]);
			background.isHatter = true;
			background.width = 800.0f;
			background.height = 480.0f;

			spriteArrays[0] = background;

			// One Graph for the level is shared by every walker and the flyer.
			Graph graph = new Graph(Map.getInstance().level, GameActivity.this);

			Typeface font2 = Typeface
					.createFromAsset(getAssets(), "georgiaz.ttf");

			renderableArray = new Renderable[robotCount + 3]; // +hatter

			randomgen = new Random();

			// Walker x sits at index x + 1 in both arrays; only the first starts alive, and the
			// others start dead.
			for (int x = 0; x < robotCount; x++) {
				CanvasSprite robot = new CanvasSprite(randomgen, graph);
				robot.gr = graph;
				spriteArrays[x + 1] = robot; // +hatter because of index
				renderableArray[x + 1] = robot;
				robot.isHuman = true;
				robot.setFont(tf);

				if (x > 0) {
					robot.isDead = true;

				}
			}

			int length = spriteArrays.length;

			CanvasSprite foreground = new CanvasSprite(mBitmaps[1]);
			foreground.isHatter = true;
			foreground.width = 800.0f;
			foreground.height = 480.0f;
			spriteArrays[length - 3] = foreground;

			// Starts at 1, and each active MORE_FLYING potion sets it to 1 minus 0.01 times its
			// amount: an amount of 5 gives 0.95 and 20 gives 0.8. A later potion overwrites an
			// earlier one. If getActivePotions throws TooManyException, the value stays 1.
			Map.getInstance().flyerLimes = 1;
			try {
				ArrayList<Potion> activepot = ShopRegister.getInstance()
						.getActivePotions();

				for (int i = 0; i < activepot.size(); i++) {
					final Potion poti = activepot.get(i);
					if (poti.getId() == ShopRegister.PotionID.MORE_FLYING
							.getCode()) {
						Map.getInstance().flyerLimes = 1 - (0.01f * poti
								.getAmountOf());
					}
				}
			} catch (ShopRegister.TooManyException e) {
			}

			// The flyer starts dead; its path is chosen at random below.
			CanvasSprite flyingObject = new CanvasSprite(true);

			flyingObject.isflyer = true;
			flyingObject.width = 60.0f;
			flyingObject.height = 40.f;
			flyingObject.gr = graph;

			// random positions
			int sw = (int) Settings.screenWSize;
			int sh = (int) Settings.screenHSize;

			// Half the time it crosses from the left or right edge with a random start height and
			// an end height held to 20..sh-20 (20..460 when sh is 480). Otherwise it crosses from
			// the top or bottom with an end x held to 30..sw-30 (30..770 when sw is 800). The
			// start coordinate along the edge is not clamped.
			int x, y, endx, endy;
			if (randomgen.nextBoolean()) {
				if (randomgen.nextBoolean()) {
					x = 0;
					endx = sw;
				} else {
					x = sw;
					endx = 0;
				}
				y = randomgen.nextInt(sh);
				endy = randomgen.nextInt(sh);
				if (endy >= sh - 20) {
					endy = sh - 20;
				}
				if (endy <= 20) {
					endy = 20;
				}

			} else {
				if (randomgen.nextBoolean()) {
					y = 0;
					endy = sh;
				} else {
					y = sh;
					endy = 0;
				}

				x = randomgen.nextInt(sw);
				endx = randomgen.nextInt(sw);
				if (endx >= sw - 30) {
					endx = sw - 30;
				}
				if (endx <= 30) {
					endx = 30;
				}
			}
			PowerUp[] powerUps = new PowerUp[4];
			for (int i = 0; i < powerUps.length; i++){
				powerUps[i] = new PowerUp(randomgen);
			}
			flyingObject.x = x;
			flyingObject.y = y;
			flyingObject.endx = endx;
			flyingObject.endy = endy;

			flyingObject.deltax = flyingObject.endx - flyingObject.x;
			flyingObject.deltay = flyingObject.endy - flyingObject.y;

			// compute flight angle and velocity components

			flyingObject.angle = -(float) (Math.atan2(flyingObject.deltax,
					flyingObject.deltay) * 180 / Math.PI);
			flyingObject.road = (float) Math.sqrt(Math.pow(flyingObject.deltax,
					2) + Math.pow(flyingObject.deltay, 2));
			flyingObject.sinVel = flyingObject.velocity
					* Math.sin(((flyingObject.angle + 90) * Math.PI) / 180);
			flyingObject.cosVel = flyingObject.velocity
					* Math.cos(((flyingObject.angle + 90) * Math.PI) / 180);

			flyingObject.setFont(tf);
			flyingObject.isDead = true;

			spriteArrays[length - 2] = flyingObject;
			renderableArray[0] = flyingObject;

			// The rain or snow overlay uses the static rainImages frames as a 400×240 sprite.
			CanvasSprite rain = new CanvasSprite();
			rain.isRain = true;
			rain.width = 400;
			rain.height = 240;
			rain.setmBitmaps(rainImages);

			spriteArrays[length - 1] = rain;
			renderableArray[robotCount + 1] = rain;

			// The flash goes last in renderableArray, at robotCount + 2.
			flash.setIsAFlash(true);
			System.gc();

			if(Settings.isXmasOn){
			// The cast follows the same isXmasOn test that chose the flash's class in onCreate.
			renderableArray[robotCount + 2] = (SnowBall) flash;
			}
			else{
			renderableArray[robotCount + 2] = (Lightning) flash;
			}
			
			spriteRenderer.setPowerUps(powerUps);
			
			// Always created, but handed to the renderer and the Mover only in Christmas mode.
			xmasGift = new XmasGift();

			if ((Map.getInstance().level == Map.BRIDGE)||(Map.getInstance().level==Map.DOCK)) {
				spriteRenderer.setBGM(bgm);
			}

			spriteRenderer.setSprites(spriteArrays);

			spriteRenderer.setCont(GameActivity.this);
			
			spriteRenderer.setFlash(flash);

			spriteRenderer.setFont(tf, font2);
			if (Settings.isXmasOn) {
				spriteRenderer.setXmasGift(xmasGift);
			}
			System.gc();

			// mp and rainPlayer are created here on the loading thread. rainPlayer is created only when low
			// graphics is off, which is why every later use of rainPlayer sits behind the same
			// isLowGraphics test.
			mp = MediaPlayer
					.create(getApplicationContext(), R.raw.blackhorse);
			mp.setVolume(MusicManager.getMusicVolume(GameActivity.this),
					MusicManager.getMusicVolume(GameActivity.this));
			if (!Settings.isLowGraphics){
			    rainPlayer = MediaPlayer
				.create(getApplicationContext(), R.raw.rain); // rain
			    rainPlayer.setVolume(MusicManager.getMusicVolume(GameActivity.this,
								      true), MusicManager.getMusicVolume(
													 GameActivity.this, true));
			}

			mp.setLooping(true);
			if (!Settings.isLowGraphics){
				rainPlayer.setLooping(true);
			}
			ShopRegister.getInstance().initShopRegister(GameActivity.this);

			// The Mover receives every shared object before afterGotImages hands it to the view,
			// so none of these setters must move after that point.
			simulationRuntime = new Mover();
			
			if (Settings.isXmasOn) {
				simulationRuntime.setXmasGift(xmasGift);
			}
			
			simulationRuntime.setNukeHandler(nukeHandler);
			simulationRuntime.setLowestScore(lowestHighScore);

			simulationRuntime.setRunnerMax(robotCount);

			simulationRuntime.setFlash(flash);

			simulationRuntime.setEndHandler(endGameHandler);
			simulationRuntime.setPowerUps(powerUps);

			if ((Map.getInstance().level == Map.BRIDGE)||(Map.getInstance().level==Map.DOCK)) {
				simulationRuntime.setBGM(bgm);
			}

			simulationRuntime.setRenderables(renderableArray);
			simulationRuntime.setViewSize(dm.widthPixels, dm.heightPixels);
		}

		/**
		 * The loader used by the ProgressThread. It decodes the two layers for all nine levels,
		 * scales them to the screen, lays the Christmas snow on them, then decodes the water, rain
		 * or snow frames and the flash images. Tablets decode into temp and are scaled at the end.
		 */
		public void allocateImages2(boolean memoryGain) {
			ZeusImages.getInstance().initImages(GameActivity.this,
					dm.widthPixels, dm.heightPixels);

			ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			Log.e("memoryatgambeginning", memoryInfo.availMem + "");
			// The same memory probe as in allocateImages, but capped at 1500 decodes.
			if (memoryGain&&(!(Settings.screenSize < 1.f))) {
				boolean keepLoading = true;
				int decodeCount = 0;
				while (keepLoading && (!memoryInfo.lowMemory)) {

					try {

						Bitmap bm = BitmapFactory.decodeResource(
								GameActivity.this.getResources(),
								R.drawable.mainscreen);
						bitmapList.add(bm);
						activityManager.getMemoryInfo(memoryInfo);
						if (memoryInfo.lowMemory) {
							keepLoading = false;
						}
					} catch (Exception e) {
						activityManager.getMemoryInfo(memoryInfo);

						Log.e("pp2", " memoryInfo.availMem "
								+ memoryInfo.availMem + "\n");
						Log.e("pi2", " memoryInfo.lowMemory "
								+ memoryInfo.lowMemory + "\n");
						Log.e("pu2", " memoryInfo.threshold "
								+ memoryInfo.threshold + "\n");

						break;
					} catch (Error e) {
						activityManager.getMemoryInfo(memoryInfo);
						Log.e("pp3", " memoryInfo.availMem "
								+ memoryInfo.availMem + "\n");
						Log.e("pi3", " memoryInfo.lowMemory "
								+ memoryInfo.lowMemory + "\n");
						Log.e("pu3", " memoryInfo.threshold "
								+ memoryInfo.threshold + "\n");
						break;
					}
					decodeCount++;
					if (decodeCount > 1500) {
						keepLoading = false;
					}
				}

			}

			System.gc();

			mBitmaps = new Bitmap[2];

			String version = Settings.version;

			// temp exists only on tablets, and only the tablet branches below write to it.
			Bitmap[] temp = null;
			if (Settings.isTabletSize) {
				temp = new Bitmap[2];

			}
			
			Bitmap snowLayer = null;
			Bitmap snowLayer2 = null;
			if (level == Map.BRIDGE) {

				// Non-tablets with screenSize 1.5 or more keep the decoded size; smaller screens
				// scale both layers by layer 0's size.
				if ((Settings.isTabletSize) || (Settings.screenSize >= 1.5f)) {

					if (Settings.isTabletSize) {
						temp[0] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_bridge_lvl1);
						temp[1] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_bridge_lvl2);
					} else {

						mBitmaps[0] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_bridge_lvl1);
						mBitmaps[1] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_bridge_lvl2);
					}

				} else {
					mBitmaps[0] = loadBitmap(GameActivity.this,
							R.drawable.tablevel_bridge_lvl1);
					mBitmaps[1] = loadBitmap(GameActivity.this,
							R.drawable.tablevel_bridge_lvl2);
					Bitmap tempBitmap = mBitmaps[0];

					int width = mBitmaps[0].getWidth();
					int height = mBitmaps[0].getHeight();

					int newWidth = (int) Settings.screenWSize;
					int newHeight = (int) Settings.screenHSize;

					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);

					mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);

					tempBitmap = mBitmaps[1];

					mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);
				}

				Map.getInstance().level = Map.BRIDGE;

				int length = waterImages.length;
				Bitmap[] targetImages = waterImages;

				// With full graphics all 25 BRIDGE frames are decoded; otherwise only frame 0, and
				// bgm still receives the whole array.
				if (!(Settings.screenSize < 1.f) && !version.contains("1.6") && !version.contains("1.5")
						&& !(Settings.isLowGraphics)) {
					for (int i = 0; i < length; i++) {
						targetImages[i] = BitmapFactory.decodeResource(
								GameActivity.this.getResources(),
								waterimageindexes[i]);
					}
				} else {
					targetImages[0] = BitmapFactory.decodeResource(
							GameActivity.this.getResources(),
							waterimageindexes[0]);
				}
				// In Christmas mode each snowy level loads a ground layer (snowLayer2) and a top
				// layer (snowLayer), and they are merged after the branches.
				bgm = new BackgroundMovable(waterImages);
				if (Settings.isXmasOn) {
					snowLayer2 =  loadBitmap(GameActivity.this, R.drawable.level_bridge_snow);
					snowLayer =  loadBitmap(GameActivity.this, R.drawable.level_bridge_christmas_top);
				}

			} else if (level == Map.BUS_STOP) {
				Map.getInstance().level = Map.BUS_STOP;

				if ((Settings.isTabletSize) || (Settings.screenSize >= 1.5f)) {

					if (Settings.isTabletSize) {
						temp[0] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_bus_stop_lvl1);
						temp[1] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_bus_stop_lvl2);
					} else {

						mBitmaps[0] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_bus_stop_lvl1);
						mBitmaps[1] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_bus_stop_lvl2);
					}

				} else {
					mBitmaps[0] = loadBitmap(GameActivity.this,
							R.drawable.tablevel_bus_stop_lvl1);
					mBitmaps[1] = loadBitmap(GameActivity.this,
							R.drawable.tablevel_bus_stop_lvl2);
					Bitmap tempBitmap = mBitmaps[0];

					int width = mBitmaps[0].getWidth();
					int height = mBitmaps[0].getHeight();

					int newWidth = (int) Settings.screenWSize;
					int newHeight = (int) Settings.screenHSize;

					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);

					mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);

					tempBitmap = mBitmaps[1];

					mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);
				}
				if (Settings.isXmasOn) {
					snowLayer2 =  loadBitmap(GameActivity.this, R.drawable.level_bus_stop_snow);
					snowLayer =  loadBitmap(GameActivity.this, R.drawable.level_bus_stop_christmas_top);
				}

			} else if (level == Map.FARM) {
				Map.getInstance().level = Map.FARM;

				if ((Settings.isTabletSize) || (Settings.screenSize >= 1.5f)) {

					if (Settings.isTabletSize) {
						temp[0] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_farm_lvl1);
						temp[1] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_farm_lvl2);
					} else {

						mBitmaps[0] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_farm_lvl1);
						mBitmaps[1] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_farm_lvl2);
					}

				} else {
					mBitmaps[0] = loadBitmap(GameActivity.this,
							R.drawable.tablevel_farm_lvl1);
					mBitmaps[1] = loadBitmap(GameActivity.this,
							R.drawable.tablevel_farm_lvl2);
					Bitmap tempBitmap = mBitmaps[0];

					int width = mBitmaps[0].getWidth();
					int height = mBitmaps[0].getHeight();

					int newWidth = (int) Settings.screenWSize;
					int newHeight = (int) Settings.screenHSize;

					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);

					mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);

					tempBitmap = mBitmaps[1];

					mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);
				}
				if (Settings.isXmasOn) {
					snowLayer2 =  loadBitmap(GameActivity.this, R.drawable.level_farm_snow);
					snowLayer =  loadBitmap(GameActivity.this, R.drawable.level_farm_christmas_top);
				}

			} else if (level == Map.MILITARY_FIELD) {
				Map.getInstance().level = Map.MILITARY_FIELD;

				if ((Settings.isTabletSize) || (Settings.screenSize >= 1.5f)) {

					if (Settings.isTabletSize) {
						temp[0] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_military_field_lvl1);
						temp[1] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_military_field_lvl2);
					} else {

						mBitmaps[0] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_military_field_lvl1);
						mBitmaps[1] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_military_field_lvl2);
					}

				} else {
					mBitmaps[0] = loadBitmap(GameActivity.this,
							R.drawable.tablevel_military_field_lvl1);
					mBitmaps[1] = loadBitmap(GameActivity.this,
							R.drawable.tablevel_military_field_lvl2);
					Bitmap tempBitmap = mBitmaps[0];

					int width = mBitmaps[0].getWidth();
					int height = mBitmaps[0].getHeight();

					int newWidth = (int) Settings.screenWSize;
					int newHeight = (int) Settings.screenHSize;

					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);

					mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);

					tempBitmap = mBitmaps[1];

					mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);
				}
				if (Settings.isXmasOn) {
					snowLayer2 =  loadBitmap(GameActivity.this, R.drawable.level_military_field_snow);
					snowLayer =  loadBitmap(GameActivity.this, R.drawable.level_military_field_christmas_top);
				}

			} else if (level == Map.PARK) {
				Map.getInstance().level = Map.PARK;

				if ((Settings.isTabletSize) || (Settings.screenSize >= 1.5f)) {

					if (Settings.isTabletSize) {
						temp[0] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_park_lvl1);
						temp[1] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_park_lvl2);
					} else {

						mBitmaps[0] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_park_lvl1);
						mBitmaps[1] = loadBitmap(GameActivity.this,
								R.drawable.tablevel_park_lvl2);
					}

				} else {
					mBitmaps[0] = loadBitmap(GameActivity.this,
							R.drawable.tablevel_park_lvl1);
					mBitmaps[1] = loadBitmap(GameActivity.this,
							R.drawable.tablevel_park_lvl2);
					Bitmap tempBitmap = mBitmaps[0];

					int width = mBitmaps[0].getWidth();
					int height = mBitmaps[0].getHeight();

					int newWidth = (int) Settings.screenWSize;
					int newHeight = (int) Settings.screenHSize;

					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);

					mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);

					tempBitmap = mBitmaps[1];

					mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);
				}
				if (Settings.isXmasOn) {
					snowLayer2 =  loadBitmap(GameActivity.this, R.drawable.level_park_snow);
					snowLayer =  loadBitmap(GameActivity.this, R.drawable.level_park_christmas_top);
				}

			} else if (level == Map.TOWN) {
				Map.getInstance().level = Map.TOWN;

				if ((Settings.isTabletSize) || (Settings.screenSize >= 1.5f)) {

					if (Settings.isTabletSize) {
						temp[0] = loadBitmap(GameActivity.this,
								R.drawable.level_town_lvl1);
						temp[1] = loadBitmap(GameActivity.this,
								R.drawable.level_town_lvl2);
					} else {

						mBitmaps[0] = loadBitmap(GameActivity.this,
								R.drawable.level_town_lvl1);
						mBitmaps[1] = loadBitmap(GameActivity.this,
								R.drawable.level_town_lvl2);
					}

				} else {
					mBitmaps[0] = loadBitmap(GameActivity.this,
							R.drawable.level_town_lvl1);
					mBitmaps[1] = loadBitmap(GameActivity.this,
							R.drawable.level_town_lvl2);
					Bitmap tempBitmap = mBitmaps[0];

					int width = mBitmaps[0].getWidth();
					int height = mBitmaps[0].getHeight();

					int newWidth = (int) Settings.screenWSize;
					int newHeight = (int) Settings.screenHSize;

					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);

					mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);

					tempBitmap = mBitmaps[1];

					mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);
				}
				if (Settings.isXmasOn) {
					snowLayer =  loadBitmap(GameActivity.this, R.drawable.level_town_christmas_layer);
				}

			}  else if (level == Map.DOCK) {
				Map.getInstance().level = Map.DOCK;

				if ((Settings.isTabletSize) || (Settings.screenSize >= 1.5f)) {

					if (Settings.isTabletSize) {
						temp[0] = loadBitmap(GameActivity.this,
								R.drawable.level_dock_lvl1);
						temp[1] = loadBitmap(GameActivity.this,
								R.drawable.level_dock_lvl2);
					} else {

						mBitmaps[0] = loadBitmap(GameActivity.this,
								R.drawable.level_dock_lvl1);
						mBitmaps[1] = loadBitmap(GameActivity.this,
								R.drawable.level_dock_lvl2);
					}

				} else {
					mBitmaps[0] = loadBitmap(GameActivity.this,
							R.drawable.level_dock_lvl1);
					mBitmaps[1] = loadBitmap(GameActivity.this,
							R.drawable.level_dock_lvl2);
					Bitmap tempBitmap = mBitmaps[0];

					int width = mBitmaps[0].getWidth();
					int height = mBitmaps[0].getHeight();

					int newWidth = (int) Settings.screenWSize;
					int newHeight = (int) Settings.screenHSize;

					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);

					mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);

					tempBitmap = mBitmaps[1];

					mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);
				}

				// DOCK fills water2Images by the same rule, all 50 frames or only frame 0, and
				// builds its own bgm.
				int length = water2Images.length;
				Bitmap[] targetImages = water2Images;
				if (!(Settings.screenSize < 1.f) && !version.contains("1.6") && !version.contains("1.5")
						&& !(Settings.isLowGraphics)) {
					for (int i = 0; i < length; i++) {
						targetImages[i] = BitmapFactory.decodeResource(
								GameActivity.this.getResources(),
								water2imageindexes[i]);
					}
				} else {
					targetImages[0] = BitmapFactory.decodeResource(
							GameActivity.this.getResources(),
							water2imageindexes[0]);
				}
				bgm = new BackgroundMovable(water2Images);
				
				
			} else if (level == Map.FOREST) {

				Map.getInstance().level = Map.FOREST;

				if ((Settings.isTabletSize) || (Settings.screenSize >= 1.5f)) {

					if (Settings.isTabletSize) {
						temp[0] = loadBitmap(GameActivity.this,
								R.drawable.level_forest_lv1);
						temp[1] = loadBitmap(GameActivity.this,
								R.drawable.level_forest_lvl2);
					} else {

						mBitmaps[0] = loadBitmap(GameActivity.this,
								R.drawable.level_forest_lv1);
						mBitmaps[1] = loadBitmap(GameActivity.this,
								R.drawable.level_forest_lvl2);
					}

				} else {
					mBitmaps[0] = loadBitmap(GameActivity.this,
							R.drawable.level_forest_lv1);
					mBitmaps[1] = loadBitmap(GameActivity.this,
							R.drawable.level_forest_lvl2);
					Bitmap tempBitmap = mBitmaps[0];

					int width = mBitmaps[0].getWidth();
					int height = mBitmaps[0].getHeight();

					int newWidth = (int) Settings.screenWSize;
					int newHeight = (int) Settings.screenHSize;

					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);

					mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);

					tempBitmap = mBitmaps[1];

					mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);
				}

			}else if (level == Map.SUMMIT) {

				Map.getInstance().level = Map.SUMMIT;

				if ((Settings.isTabletSize) || (Settings.screenSize >= 1.5f)) {

					if (Settings.isTabletSize) {
						temp[0] = loadBitmap(GameActivity.this,
								R.drawable.level_ski_lvl1);
						temp[1] = loadBitmap(GameActivity.this,
								R.drawable.level_ski_lvl2);
					} else {

						mBitmaps[0] = loadBitmap(GameActivity.this,
								R.drawable.level_ski_lvl1);
						mBitmaps[1] = loadBitmap(GameActivity.this,
								R.drawable.level_ski_lvl2);
					}

				} else {
					mBitmaps[0] = loadBitmap(GameActivity.this,
							R.drawable.level_ski_lvl1);
					mBitmaps[1] = loadBitmap(GameActivity.this,
							R.drawable.level_ski_lvl2);
					Bitmap tempBitmap = mBitmaps[0];

					int width = mBitmaps[0].getWidth();
					int height = mBitmaps[0].getHeight();

					int newWidth = (int) Settings.screenWSize;
					int newHeight = (int) Settings.screenHSize;

					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);

					mBitmaps[0] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);

					tempBitmap = mBitmaps[1];

					mBitmaps[1] = Bitmap.createBitmap(tempBitmap, 0, 0, width,
							height, matrix, true);
				}

			}

			// Both tablet layers are scaled by temp[0]'s size to the screen; the decoded originals
			// are then recycled and dropped, so only the scaled copies stay in memory.
			if (Settings.isTabletSize) {

				int width = temp[0].getWidth();
				int height = temp[0].getHeight();

				int newWidth = (int) Settings.screenWSize;
				int newHeight = (int) Settings.screenHSize;

				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				mBitmaps[0] = Bitmap.createBitmap(temp[0], 0, 0, width, height,
						matrix, true);
				mBitmaps[1] = Bitmap.createBitmap(temp[1], 0, 0, width, height,
						matrix, true);

				temp[0].recycle();
				temp[1].recycle();
				temp[0] = null;
				temp[1] = null;

			}
			
			// snowLayer is scaled to the screen and drawn over the foreground into a new ARGB_8888
			// bitmap of the scaled size. snowLayer2 goes over the background the same way.
			// snowLayer2 reuses snowLayer's width and height, so the two images must match. Level
			// 5 loads no snowLayer2, so the second pass is skipped for it; levels 6 to 8 load no
			// snow layer at all and keep their plain layers.
			if (Settings.isXmasOn && snowLayer != null) {
				int width = snowLayer.getWidth();
				int height = snowLayer.getHeight();
				
				int newWidth = (int) Settings.screenWSize;
				int newHeight = (int) Settings.screenHSize;

				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				
				Bitmap tempBitmap = Bitmap.createBitmap(snowLayer, 0, 0, width,
						height, matrix, true);
				
				Bitmap combined = Bitmap.createBitmap(tempBitmap.getWidth(), 
						tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				
				Canvas canvas = new Canvas(combined);
				
				
				canvas.drawBitmap(GameActivity.this.mBitmaps[1], 0, 0, null);
				canvas.drawBitmap(tempBitmap, 0, 0, null);
				
				GameActivity.this.mBitmaps[1] = combined;
				
				// TOWN loads only a top layer, so only the foreground is merged for it.
				if(level != Map.TOWN) {
					Bitmap scaledSnowLayer2 = Bitmap.createBitmap(snowLayer2, 0, 0, width,
						height, matrix, true);
					
					Bitmap combined2 = Bitmap.createBitmap(scaledSnowLayer2.getWidth(), 
							scaledSnowLayer2.getHeight(), Bitmap.Config.ARGB_8888);
					
					Canvas canvas2 = new Canvas(combined2);
					
					
					canvas2.drawBitmap(GameActivity.this.mBitmaps[0], 0, 0, null);
					canvas2.drawBitmap(scaledSnowLayer2, 0, 0, null);
					
					GameActivity.this.mBitmaps[0] = combined2;
				}
			}

			Bitmap[] targetImages = rainImages;
			int length = rainImages.length;

			// The same rain or snow fill as in allocateImages: 18 snow frames for TOWN or in
			// Christmas mode, otherwise rain, and only with full graphics.
			if (!(Settings.screenSize < 1.f) && !version.contains("1.6") && !version.contains("1.5")
					&& !(Settings.isLowGraphics)) {
				for (int i = 0; i < length; i++) {
					if ((Map.getInstance().level == Map.TOWN) || Settings.isXmasOn ) {
						targetImages[i] = BitmapFactory.decodeResource(
								GameActivity.this.getResources(),
								snowimageindexes[i]);
					} else {
						targetImages[i] = BitmapFactory.decodeResource(
								GameActivity.this.getResources(),
								rainimageindexes[i]);
					}
				}

			}

			if (!Settings.isXmasOn) {
				length = lightningImages.length;
				for (int i = 0; i < length; i++) {
					// Small screens decode the slightning frames, while the others decode the
					// full-size set.
					if ((Settings.screenSize < 1.f)) {
						lightningImages[i] = BitmapFactory.decodeResource(
								GameActivity.this.getResources(),
								slightningimageindexes[i]);
					} else {
						lightningImages[i] = BitmapFactory.decodeResource(
								GameActivity.this.getResources(),
								lightningimageindexes[i]);
					}
				}

				flash.setRight(lightningImages);
				length = lightningImages2.length;
				if (version.contains("1.6") || version.contains("1.5") || (Settings.isLowGraphics)) {
					flash.setLeft(lightningImages);
				} else {
					for (int i = 0; i < length; i++) {
						lightningImages2[i] = BitmapFactory.decodeResource(
								GameActivity.this.getResources(),
								lightningimageindexes2[i]);
					}
					flash.setLeft(lightningImages2);

				}
			} else {
					flash.setImage( BitmapFactory.decodeResource(
							getResources(), R.drawable.snowball));	
			}
			// Skipped on a first load, since notFirst becomes true only in afterGotImages.
			if (notFirst) {
				spriteRenderer.setCont(GameActivity.this);
			}

		}
	}

	/**
	 * Android calls this once for each id and reuses the dialog on later showDialog calls, so the
	 * listeners below are installed once and onPrepareDialog does the work needed on each showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case PAUSE_DIALOG:
			pauseDialog = new Dialog(this);
			pauseDialog.setContentView(R.layout.dialog);
			pauseDialog.setCancelable(false);
			// The banner is added only when ads are on, and onPrepareDialog reloads it under the
			// same test.
			if (Settings.isThereAds(prefs, mPrefsEditor) ) {
				adView2 = new AdView(this, AdSize.BANNER,
						"YOUR_ADMOB_PUBLISHER_ID");
				LinearLayout layout = (LinearLayout) pauseDialog
						.findViewById(R.id.adlaypause);
				layout.addView(adView2);
				AdRequest request = new AdRequest();
				
				adView2.loadAd(request);

			}
			pauseDialog.setTitle(this.getResources().getString(
					R.string.pause_menu));
			Button continueButton = (Button) pauseDialog.findViewById(R.id.contbtn);
			continueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Continue switches play back on and resets the flyer timer before closing.
					Map.getInstance().playtime = true;
					simulationRuntime.setFlyerTime();
					pauseDialog.cancel();
				}
			});

			Button menuButton = (Button) pauseDialog.findViewById(R.id.menubtn);
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Quitting asks for confirmation first; OK stores isplayed as true, then
					// finishes the activity.
					AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
					builder.setMessage(getResources().getString(R.string.quit))
					       .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					           @Override
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       }).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					           @Override
					           public void onClick(DialogInterface dialog, int id) {
					        	   mPrefsEditor.putBoolean("isplayed", true);
								   mPrefsEditor.commit();
								   dialog.cancel();
									finish();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

			// The toggle starts in the state of Settings.effects. Its changes are put into the
			// shared editor without a commit here, so they are written by the next commit on
			// mPrefsEditor, such as the one in quitActivity.
			effectsButton = (ToggleButton) pauseDialog.findViewById(R.id.volumonbt);
			if (Settings.effects) {
				effectsButton.setChecked(true);
			}
			effectsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Settings.effects) {
						Settings.effects = false;
						mPrefsEditor.putBoolean("effects", false);
						effectsButton.setChecked(false);
					} else {
						Settings.effects = true;
						mPrefsEditor.putBoolean("effects", true);
						effectsButton.setChecked(true);
					}
				}
			});
			// Sound changes act at once through muteMusic or demuteMusic; the preference is put
			// into the shared editor, which commits it later.
			musicButton = (ToggleButton) pauseDialog.findViewById(R.id.musiconbt);
			if (Settings.isSounds()) {
				musicButton.setChecked(true);
			}
			musicButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Settings.isSounds()) {

						musicButton.setChecked(false);
						Settings.setSounds(false);
						mPrefsEditor.putBoolean("sounds", false);

						muteMusic();

					} else {
						musicButton.setChecked(true);
						Settings.setSounds(true);
						mPrefsEditor.putBoolean("sounds", true);

						demuteMusic();

					}
				}
			});

			Button replayButton = (Button) pauseDialog
					.findViewById(R.id.replaybutton);
			// Replay closes the dialog and rebuilds the round through restartGame.
			replayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pauseDialog.cancel();
					restartGame(v);
				}
			});
			dialog = pauseDialog;
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	/**
	 * Runs before each showing of the pause dialog, so a new ad is requested every time it opens.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	  switch (id) {
      case PAUSE_DIALOG:
	  if (Settings.isThereAds(prefs, mPrefsEditor)) {
		adView2.loadAd(new AdRequest());
	  }
	  break;
	  default:
	  }
	}

	/**
	 * Set by endGameHandler and cleared by restartGame; it decides whether Back, Menu and onPause
	 * show the pause dialog.
	 */
	boolean gameEnd = false;
	/**
	 * Created on the UI thread, so the renderer's nukeCalled runs there whenever the Mover sends a
	 * message.
	 */
	private Handler nukeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			spriteRenderer.nukeCalled();

		}
	};
	private ToggleButton pauseButton;
	Dialog pauseDialog;
	private ToggleButton effectsButton;
	private ToggleButton musicButton;
	/**
	 * Read once in onCreate; both Mover builds get this same value.
	 */
	private int lowestHighScore;
	private HighScoreStore hst;

	/**
	 * Required by UserRegisterActivity; it does nothing here.
	 */
	@Override
	public void registering(boolean isFb, boolean iseg) {
	}

	/**
	 * Handed to each EndGameSummary so it can post; onActivityResult completes its authorization.
	 */
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	/**
	 * Forwards every activity result to facebook.authorizeCallback, which completes an
	 * authorization started from the summary.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

}
