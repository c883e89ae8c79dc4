/*
 * Runs the game's whole menu inside one activity, swapping layouts with setContentView instead of
 * starting a new activity for each menu page. A loading screen built from chained handler delays
 * lasts about five seconds. Then toScreen records a screen id in activeScreen and builds that
 * page, and backScreen and the Back key use activeScreen to pick the parent page. The play path
 * goes from mode, through difficulty for survival, to the level gallery with its LockRegister
 * checks, and on to the extra-stuff page, whose OK button launches GameActivity with the chosen
 * level. Names, sound choices and first-run flags live in the ZeusPrefs preferences, while the
 * graphics and rating state go through HighScoreStore, which is opened and closed around each use.
 */
package com.obdalor.zeuslite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdalor.zeuslite.badge.BadgeActivity;
import com.obdalor.zeuslite.badge.LockRegister;
import com.obdalor.zeuslite.badge.LockRegister.LockItem;
import com.obdalor.zeuslite.highscore.HighScoreActivity;
import com.obdalor.zeuslite.highscore.HttpRequest;
import com.obdalor.zeuslite.shop.Ability;
import com.obdalor.zeuslite.shop.Potion;
import com.obdalor.zeuslite.shop.ShopActivity;
import com.obdalor.zeuslite.shop.ShopRegister;
import com.obdalor.zeuslite.shop.ShopRegister.TooManyException;
import com.obdalor.zeuslite.util.SHA1Encoder;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class MenuActivity extends Activity {
	
	/**
	 * Screen ids passed to toScreen and kept in activeScreen; backScreen and onKeyDown branch on
	 * these values, so a new page needs a case in toScreen and an entry in backScreen.
	 */
	private final static int MAIN_SCREEN = 0;
	private final static int HIGHSCORE_SCREEN = 1;
	private final static int SOUNDS_SCREEN = 2;
	private final static int TUTORIAL_SCREEN = 3;
	private final static int LEVEL_SCREEN = 4;
	private final static int MODE_SCREEN = 5;
	private final static int DIFFICULTY_SCREEN = 6;
	private final static int DEVELOPER_SCREEN = 7;
	private final static int EXTRASTUFF_SCREEN = 8;
		
	/**
	 * Dialog ids for showDialog. onCreateDialog builds EXTRASTUFF_FIRST_DIALOG, EXTRASTUFF_DIALOG,
	 * GIVENAME_DIALOG and CHANGENAME_DIALOG, and returns null for any other id, including
	 * RESULT_DIALOG.
	 */
	private final static int RESULT_DIALOG = 0;
	final static int CHANGENAME_DIALOG = 1;
	final static int GIVENAME_DIALOG = 2; 
	final static int EXTRASTUFF_DIALOG = 3;
	final static int EXTRASTUFF_FIRST_DIALOG = 4;
	
	private ToggleButton sound;
	private ToggleButton music;
	private Button back;
	private Button levelstartbutton;
	private Button okbutton;
	private Button startbutton;
	private Button nameOkButton;
	private Button postToWallButton;
	private Button bChangeName;
	Button cancelNameButton;
	private Handler handler;
	private DisplayMetrics dm;
	/**
	 * Opened and closed around each read or write in this class, including inside dialog
	 * callbacks, so no database handle stays open between events.
	 */
	private HighScoreStore highScoreStore;
	/**
	 * Shared preferences file ZeusPrefs, read by the pages and dialogs below; each write made
	 * directly here through mPrefsEditor is followed by commit().
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor mPrefsEditor;
	private Handler galleryclickhandler;
	Dialog quitDialog;
	private Dialog newstuffDialog;
	Dialog extrastuffDialog;
	private Dialog xmasDialog;
	private LinearLayout container;
	private TutoView tutorialImage;
	private int deltaY = 0;
	private int currentY;
	private int TUTORIALSIZE = 440;
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private Bitmap mainImageb;
	private Bitmap tutorialImageb;
	private EditText highScoreNameEdit;
	private EditText pupchance;
	private Typeface tf;
	private TextView postText;
	private TextView charLvlText;
	private TextView energyText;
	private String fullpoststring;
	/**
	 * Picks the after-game layout in highscoreScreen, which clears it on entry so a later visit
	 * shows the plain menu variant.
	 */
	private boolean afterplay = false;
	/**
	 * True until the loading sequence ends; onResume skips starting music while it is true, so the
	 * onResume that follows onCreate stays silent during the loading screen.
	 */
	boolean showSplash = true;
	/**
	 * True while the name dialog's edit field is in use, so OK reads a new name from editText
	 * instead of keeping the saved one.
	 */
	private boolean changingName;
	private Dialog noteDialog;
	TextView notemaintext;
	EditText editText;
	CheckBox sameNameCheckBox;
	private ImageAdapter galleryAdapter;
	private MenuItem xmasStuffItem;
	/**
	 * Id of the page now on screen, or of the last unknown id passed to toScreen; read by
	 * backScreen, onKeyDown and refreshLevelAndEnergy.
	 */
	private int activeScreen;
	
	private static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
	private static final String[] FACEBOOK_PERMISSIONS =
        new String[] { "publish_stream", "email" }; 
	
	private ImageView levelImageView;
	
	private ImageView mainImage;
	private Dialog progressDialog;
	private int unlockingCode = 0;
	
	/**
	 * Second stage of the loading sequence: its message arrives four seconds after onCreate, and
	 * it waits one more second before messaging handler, so the main page appears about five
	 * seconds after launch. The handler field is assigned later in onCreate than this field, but
	 * it is set long before the delayed message can arrive.
	 */
	private Handler telenorhandler = new Handler() { 
	     @Override 
	     public void handleMessage(Message msg) { 
	             handler.postDelayed(new Runnable() { 
	                     public void run() { 
	                             handler.sendEmptyMessage(0);
	                     } 
	             }, 1000); 
	     } 
	};
	
	/**
	 * Shows the loading layout, prepares the singletons, preferences and screen-size settings,
	 * then hands off to the delayed handlers; no menu page is built here.
	 */
	@Override 
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before any content is set, which is why this comes
	    // ahead of setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    setContentView(R.layout.loading);
	    
	    // Initialised before any page is built, because the level gallery and its start button ask
	    // LockRegister for lock states.
	    LockRegister.getInstance().initLockRegister(this);
	    
	    // for reading saved preferences
		String PREFERENCE_NAME = "ZeusPrefs";
		prefs = getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
		mPrefsEditor = prefs.edit();
		
		// Stores only the language code of the default locale, for example "en", not the country
		// part.
		Settings.locale = Locale.getDefault().getLanguage();

		CharacterProperties.getInstance().init(this);
		
		dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	
    	Settings.density = dm.density;
    	    	
		// A width of 950 pixels or more marks a tablet and copies the real size into Settings. The
		// height test below still runs and can overwrite screenWSize, so a 1280x800 display ends
		// with isTabletSize true, screenSize 1.60 and screenWSize 800.
		if (dm.widthPixels >= 950) {
			Settings.isTabletSize = true;
			Settings.screenWSize = dm.widthPixels;
			Settings.screenHSize = dm.heightPixels;

			TUTORIALSIZE = 1100 - dm.heightPixels;
		}
    	
		// The branches are tried in order, so height wins over width. 800x480 gives 1.60; 400x240
		// gives 0.90 because height 240 is under 400 and the width is exactly 400; 320x240 gives
		// 0.75. A 480x320 display matches none and keeps the screenSize already held in Settings.
		if (dm.heightPixels >= 400) {
			Settings.screenSize = 1.60f;
			Settings.screenWSize = 800;
			Settings.screenHSize = dm.heightPixels;
			TUTORIALSIZE = 1100 - dm.heightPixels;
		}
		else if (dm.widthPixels == 400) {
			Settings.screenSize = 0.90f;
			TUTORIALSIZE = 620 - dm.heightPixels;
		}
		else if (dm.heightPixels < 250) {
			Settings.screenSize = 0.75f;
			TUTORIALSIZE = 620 - dm.heightPixels;
		}
		
		// Only constructed here; the final loading handler and the pages open it when they need
		// it.
		highScoreStore = new HighScoreStore(this);
		
		// check if the signatures have been initialized		
		String pointsbelowkey = "PointsBelowSignature";
		
		// getString returns the default "b" when the key is absent, so "b" marks a signature that
		// was never written, and only then is the initial value of "0" saved through SHA1Encoder
		// with the shared editor.
		if (prefs.getString(pointsbelowkey, "b").compareTo("b") == 0) {
			// save
			SHA1Encoder.saveSignaturePref(pointsbelowkey, "0", mPrefsEditor);
		}
		
		String AdsSignatureKey = "AdsSignature";
		
		// Same first-run check for the ads flag, seeded with "true"; Settings.isThereAds later
		// receives prefs and the editor to decide whether banners are added.
		if (prefs.getString(AdsSignatureKey, "b").compareTo("b") == 0) {
			// save
			SHA1Encoder.saveSignaturePref(AdsSignatureKey, "true", mPrefsEditor);
		}
		
		// Four seconds after launch this swaps the loading image for the loading-screen drawable
		// and messages the second-stage handler; the Runnable runs on the main thread, so touching
		// the view is allowed.
		Handler h = new Handler();
		h.postDelayed(new Runnable() { 
            public void run() { 
                    ImageView iv = (ImageView)findViewById(R.id.loadingimage);
                    iv.setImageResource(R.drawable.loading_screen);
                    
                    telenorhandler.sendEmptyMessage(0);
            } 
    }, 4000);
		
		// Final stage of the loading sequence, on the main thread: loads the typeface used by the
		// pages and the shop panel, reads the stored graphics setting, clears showSplash and
		// builds the main page. tf stays null until this runs.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				tf = Typeface.createFromAsset(getAssets(), "Georgia_Bold.ttf");
				
				highScoreStore.open();
				
				// The graphics choice is kept in HighScoreStore, where the low-graphics checkboxes
				// on the mode and difficulty pages write it.
				Settings.isLowGraphics = highScoreStore.getGraphics();	
				
				highScoreStore.close();
				
				// Cleared before the main page is built, so every onResume from now on may start
				// the music.
				showSplash = false;
				
				toScreen(MAIN_SCREEN);
			}
		};

    }
	
	/**
	 * Stores the requested id in activeScreen and rebuilds that page from its layout. Each call
	 * replaces the whole content view, so views and listeners from the previous page are dropped
	 * and made again. An unknown id is recorded but builds nothing, which leaves the old page
	 * showing.
	 */
	public void toScreen(int _activeScreen) {
		
		// Only asks the runtime for a collection before the next page decodes its bitmaps; the
		// runtime is free to ignore it.
		System.gc();
		
		switch(_activeScreen) {
			case MAIN_SCREEN:
				activeScreen = _activeScreen;
				mainScreen();
				break;
			case HIGHSCORE_SCREEN:
				activeScreen = _activeScreen;
				highscoreScreen();
				break;
			case SOUNDS_SCREEN:
				activeScreen = _activeScreen;
				soundScreen();
				break;
			case TUTORIAL_SCREEN:
				activeScreen = _activeScreen;
				tutorialScreen();
				break;
			case LEVEL_SCREEN:
				activeScreen = _activeScreen;
				levelScreen();
				break;
			case MODE_SCREEN:
				activeScreen = _activeScreen;
				modeScreen();
				break;
			case DIFFICULTY_SCREEN:
				activeScreen = _activeScreen;
				difficultyScreen();
				break;
			case DEVELOPER_SCREEN:
				activeScreen = _activeScreen;
				developerScreen();
				break;
			case EXTRASTUFF_SCREEN:
				activeScreen = _activeScreen;
				extraStuffScreen();
				break;
			default:
				activeScreen = _activeScreen;
				break;
		}
    }
	
	/**
	 * Builds the main menu: an optional ad banner, the shop panel, buttons to the other pages and
	 * to outside links, then the first-run name prompts and the stored sound settings.
	 */
	private void mainScreen() {
		    
		   	setContentView(R.layout.main);
		   	
		   	// The banner goes into the adlay container of the main layout; with ads off that
		   	// container stays empty.
		   	if (Settings.isThereAds(prefs, mPrefsEditor)) {
		   		
		   		// Create the adView
			    AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

			    LinearLayout layout = (LinearLayout)findViewById(R.id.adlay);

			    // Add the adView to it
			    layout.addView(adView);

			    // Initiate a generic request to load it with an ad
			    AdRequest request = new AdRequest();
			    
			    adView.loadAd(request);
		   	}
			
		   	startbutton = (Button)findViewById(R.id.startbutton);
	        Button hsbutton = (Button)findViewById(R.id.hsbutton);
	        Button tutorialbutton = (Button)findViewById(R.id.tutorialbutton);
	        Button soundbutton = (Button)findViewById(R.id.soundbutton);
	        final Button webbutton = (Button)findViewById(R.id.webbutton);
	        final Button unlockbutton = (Button)findViewById(R.id.unlockbutton);
	        final Button fbbutton = (Button)findViewById(R.id.fbbutton);
	        final Button twbutton = (Button)findViewById(R.id.twbutton);
	        
	        Button badgebutton = (Button)findViewById(R.id.badgebutton);
	        
	        // xmas gift prefs are read, but not acted on
	        prefs.getBoolean("XmasGiftsGiven", false);
	        String falsesignature = SHA1Encoder.encryptEncode("false");
	        prefs.getString("XmasGiftsGivenSignature", falsesignature);
	        
	        // Needs the main layout already set, because addShopLayout looks up R.id.framelayout
	        // in the current content view and replaces the charLvlText and energyText fields.
	        addShopLayout();
	        
	        startbutton.setVisibility(View.VISIBLE);
		       hsbutton.setVisibility(View.VISIBLE);
		       tutorialbutton.setVisibility(View.VISIBLE);
		       soundbutton.setVisibility(View.VISIBLE);
		       webbutton.setVisibility(View.VISIBLE);
		       fbbutton.setVisibility(View.VISIBLE);
		       twbutton.setVisibility(View.VISIBLE);
	        
	        // Start leads into the play path: mode page, the difficulty page for survival, the
	        // level gallery, then the extra-stuff page that launches the game.
	        startbutton.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
		        	 toScreen(MODE_SCREEN);
		         }
	        });
	        
	        tutorialbutton.setOnClickListener(new View.OnClickListener() {
		           public void onClick(View v) {
		        	   toScreen(TUTORIAL_SCREEN);
		           }     
	        });

	        hsbutton.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  
		        	  toScreen(HIGHSCORE_SCREEN);
		         }   
	        });
	        
	        soundbutton.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  toScreen(SOUNDS_SCREEN);
		         }   
	          });
	        
	        webbutton.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  Uri uri = Uri.parse("http://www.game-site.example");
		        	  // Cleared so that onPause pauses the menu music while another app shows the
		        	  // page.
		        	  continueMusic = false;
		        	  startActivity(new Intent(Intent.ACTION_VIEW, uri));
		         }   
	          });
	        
	        fbbutton.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  
		        	  Uri uri = Uri.parse("http://social.example/pages/game-page");
		        	  continueMusic = false;
		        	  startActivity(new Intent(Intent.ACTION_VIEW, uri));
		        	  
		         }   
	          });
	        
	        twbutton.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  
		        	  Uri uri = Uri.parse("http://microblog.example/gamepage");
		        	  continueMusic = false;
		        	  startActivity(new Intent(Intent.ACTION_VIEW, uri));
		        	  
		         }   
	          });
	        
	        unlockbutton.setVisibility(View.GONE);
	        
	        // Opens BadgeActivity without touching continueMusic, so whether onPause pauses the
	        // music depends on the flag's value at that moment.
	        badgebutton.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  Intent i = new Intent(MenuActivity.this, BadgeActivity.class);
		        	  startActivity(i);
		          }   
	        });
	   	   	
	   	   	// FirstTimeNames defaults to true, so a fresh install prompts here: with no saved
	   	   	// global name the managed give-name dialog appears, otherwise the non-cancelable
	   	   	// change-name dialog. The change-name dialog writes the flag false as soon as it
	   	   	// opens, while the give-name dialog writes it only once OK accepts a name.
	   	   	if (prefs.getBoolean("FirstTimeNames", true)) {
	   	   		if (prefs.getString("ZeusGlobalName", "").compareTo("") == 0) {
	   	   			showDialog(GIVENAME_DIALOG);
	   	   		}
	   	   		else {
	   	   			showChangeNameDialog(false);
	   	   		}
	   	   	}
	   		
	   		// Both effects and music default to off until the player turns them on, either on the
	   		// sound page or through the first-time sound question.
	   		Settings.effects = prefs.getBoolean("effects", false);

	   		Settings.setSounds(prefs.getBoolean("sounds", false));
	   		
	   		// now start at max music
	   	   	if (Settings.isSounds() && !prefs.getBoolean("FirstTimeSounds", true)) {
	   	   		continueMusic = false;
				MusicManager.start(this, MenuActivity.MAIN_SCREEN);
			}
	    }
	   
	   /**
	    * Builds the level gallery. The selection listener tracks the centred map and restyles the
	    * start button, while the start button and direct item clicks decide between the unlock
	    * dialog and the extra-stuff page.
	    */
	   private void levelScreen() {
		   
		  System.gc();
			   
		  setContentView(R.layout.level);
		  
		  addShopLayout();
			  
	      // Made on the main thread, so the Runnables that MyItemClickListener posts to it run
	      // there after the click dispatch returns.
	      galleryclickhandler = new Handler();
	      
	      Gallery g = (Gallery) findViewById(R.id.gallery);
	       
	      // Kept in a field so the unlock dialog can call notifyDataSetChanged and have the
	      // gallery rebuild its views with the new lock state.
	      galleryAdapter = new ImageAdapter(this);
	      
	      g.setAdapter(galleryAdapter);
	      
	      back = (Button)findViewById(R.id.backbutton);
	      
	      back.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	  backScreen();
	          }     
	      });
	      
	      levelstartbutton = (Button)findViewById(R.id.levelstartbutton);
	      
	      startLevelString = getResources().getString(R.string.startgame);
	        
	        // Listener for feedback selection
	        g.setOnItemSelectedListener(new OnItemSelectedListener() {
	    	     public void onItemSelected(
	    	        AdapterView<?> arg0, View arg1, int position, long id) {
	    	     
	        	 // check if level is locked
	         	  selectedPosition = position;
	         	  
	         	  // selectedPosition follows the centred item as the gallery scrolls, and a direct item
	         	  // click sets it to the clicked position. The start button and startGame read it.
	         	  LockItem lockItem = getLockItem(position);
	         	  
	         	  // Only the button image changes here. Whether a press unlocks or starts is
	         	  // decided again from selectedPosition when the button is pressed.
	         	  if (LockRegister.getInstance().isItemLocked(lockItem.getCode())) {
	         		  // change button to unlock
	         		  levelstartbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.unlocklvlbtn));
	         		 startLevelString = getResources().getString(R.string.unlock_b); 
	         	  }
	         	  else {
	         		  levelstartbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.startgamebtn));
	         	  }
	    	    }
	   	 
	    	    public void onNothingSelected(AdapterView<?> arg0) {
	    	    }
	   	});
	        
	        levelstartbutton.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	          
	          // Frees the tutorial bitmap's pixels before moving on; tutorialScreen decodes a
	          // fresh one on its next visit, so no view here draws the recycled bitmap afterwards.
	          if (tutorialImageb != null) {
	        	  tutorialImageb.recycle();
	          }
	          
	          tutorialImage = null;
	          
	          Runtime.getRuntime().gc();
	          
	       	  // The lock is checked again at press time for selectedPosition, so a map unlocked in
	       	  // the dialog starts on the next press without reselecting it.
	       	  LockItem lockItem = getLockItem(selectedPosition);
	         	  
	         	  if (LockRegister.getInstance().isItemLocked(lockItem.getCode())) {
	         		  levelLockDialogShow(lockItem.getCode());
	         	  }
	         	  else {
	         		  toScreen(EXTRASTUFF_SCREEN);
	         	  }
	          }
	        });
	        
	        g.setOnItemClickListener(new MyItemClickListener());
	   }
	   
	   /**
	    * Holds 0 from field initialisation until the gallery first reports a selection or a click.
	    */
	   private int selectedPosition;
	   private String startLevelString;
	   
	   /**
	    * Mode choice: time challenge goes straight to the level gallery, survival goes through the
	    * difficulty page first; both write the choice into the Map singleton before moving on.
	    */
	   private void modeScreen() {
		   
		   setContentView(R.layout.modechoose);
		   
		   addShopLayout();
		   
		   Button timechbutton = (Button)findViewById(R.id.timechallengebutton);
		   Button survivalbutton = (Button)findViewById(R.id.survivalbutton);
		   CheckBox lowerGrCB = (CheckBox)findViewById(R.id.checkBox1);
		   
		   // Set before the listener is attached further down, so showing the stored value does
		   // not trigger a database write.
		   lowerGrCB.setChecked(Settings.isLowGraphics);
		   
		   back = (Button)findViewById(R.id.backbutton);
		      
		      back.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  backScreen();
		          }     
		      });
		      
		      timechbutton.setOnClickListener(new View.OnClickListener() {
				          public void onClick(View v) {
				       	   Map.getInstance().mode = Map.TIME_CHALLENGE;
				       	   
				       	   toScreen(LEVEL_SCREEN);
				          }     
				      });
		      
		      survivalbutton.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		       	   
		       	   Map.getInstance().mode = Map.SURVIVAL;
		       	   
		       	   toScreen(DIFFICULTY_SCREEN);
		          }     
		      });
		      
		      // low graphics option only if Android version > 1.6 and screen is not small
		      String v = Settings.version;
		      
		      // The checkbox is hidden when screenSize is below 1.0 or the version text contains
		      // 1.5 or 1.6; for example a screenSize of 0.90 hides it whatever the version.
		      if (Settings.screenSize < 1.0f || v.contains("1.6") || v.contains("1.5")) {
		    	  lowerGrCB.setVisibility(View.GONE);
		      }
		      else {
		    	  lowerGrCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				  
					  // Applies the choice to Settings at once and persists it through
					  // HighScoreStore, where the final loading handler reads it at the next
					  // launch.
					  public void onCheckedChanged(CompoundButton arg0, boolean arg1)
					  {
						  Settings.isLowGraphics = arg1;
						  
						  highScoreStore.open();
						  
						  highScoreStore.changeGraphics(arg1);
						  
						  highScoreStore.close();
					  }
				  });
		      }
	   }
	   
	   /**
	    * Unlock state of the four survival difficulties, recomputed by difficultyScreen on every
	    * visit and read by its button listeners.
	    */
	   private boolean easy, normal, hard, extrahard;
	   
	   /**
	    * Unlocks each survival difficulty by character level and hides the matching lock icon; a
	    * press on a locked difficulty shows the required level instead of continuing.
	    */
	   private void difficultyScreen() {
		   
		   setContentView(R.layout.difficultychoose);
		   
		   addShopLayout();
		   
		   Button easybutton = (Button)findViewById(R.id.easybutton);
		   Button normalbutton = (Button)findViewById(R.id.normalbutton);
		   Button hardbutton = (Button)findViewById(R.id.hardbutton);
		   Button extrahardbutton = (Button)findViewById(R.id.extrahardbutton);
		   
		   ImageView iw1 = (ImageView)findViewById(R.id.easybuttonLockImage);
		   ImageView iw2 = (ImageView)findViewById(R.id.normalbuttonLockImage);
		   ImageView iw3 = (ImageView)findViewById(R.id.hardbuttonLockImage);
		   ImageView iw4 = (ImageView)findViewById(R.id.extrahardbuttonLockImage);
		   
		   // Reset before the level checks, so the flags reflect only the character level read on
		   // this visit.
		   extrahard = false;
		   hard = false;
		   normal = false;
		   easy = false;
		   
		   int charlvl = CharacterProperties.getInstance().getCharacterLevel();
		   
		   // Thresholds are cumulative: character level 10 unlocks easy and normal (2 and 8) but
		   // not hard (14) or extra hard (26); level 1 unlocks none, so even easy shows its lock
		   // icon.
		   if (charlvl >= 2) {
			   easy = true;
		   }
		   if (charlvl >= 8) {
			   normal = true;
		   }
		   if (charlvl >= 14) {
			   hard = true;
		   }
		   if (charlvl >= 26) {
			   extrahard = true;
		   }
		   
		   if (easy) {
			   iw1.setVisibility(View.GONE);
		   }
		   if (normal) {
			   iw2.setVisibility(View.GONE);
		   }
		   if (hard) {
			   iw3.setVisibility(View.GONE);
		   }
		   if (extrahard) {
			   iw4.setVisibility(View.GONE);
		   }
		   
		   CheckBox lowerGrCB = (CheckBox)findViewById(R.id.checkBox2);
		   
		   lowerGrCB.setChecked(Settings.isLowGraphics);
		   
		   back = (Button)findViewById(R.id.backbutton);
		      
		      back.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  backScreen();
		          }     
		      });
		      
		      easybutton.setOnClickListener(new View.OnClickListener() {
				          public void onClick(View v) {
				        	  if (easy) {
					       	   Map.getInstance().difficulty = Map.EASY;
					       	   
					       	   toScreen(LEVEL_SCREEN);
				        	  }
				        	  else {
								// The level in the message is passed as a literal; the 2, 8, 14
								// and 26 used in these messages must stay in step with the
								// thresholds above.
								String lvlNeed = String.format(getResources().getString(R.string.alert_survival_lowlvl), 2, getResources().getString(R.string.easy));
								
								AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
								builder.setMessage(lvlNeed)
								       .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
								        	   dialog.cancel();
								           }
								       });
								AlertDialog alert = builder.create();
								alert.show();
				        	  }
				          }     
				      });
		      
		      normalbutton.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  if (normal) {
			       	   Map.getInstance().difficulty = Map.NORMAL;
			       	   
			       	   toScreen(LEVEL_SCREEN);
		        	  }
		        	  else {
						String lvlNeed = String.format(getResources().getString(R.string.alert_survival_lowlvl), 8, getResources().getString(R.string.normal));
						AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
						builder.setMessage(lvlNeed)
						       .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   dialog.cancel();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
		        	  }
		          }     
		      });
		      
		      hardbutton.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  if (hard) {
			       	   Map.getInstance().difficulty = Map.HARD;
			       	   
			       	   toScreen(LEVEL_SCREEN);
		        	  }
		        	  else {
						String lvlNeed = String.format(getResources().getString(R.string.alert_survival_lowlvl), 14, getResources().getString(R.string.hard));
						AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
						builder.setMessage(lvlNeed)
						       .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   dialog.cancel();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
		        	  }
		          }     
		      });
		      
		      extrahardbutton.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  if (extrahard) {
			       	   Map.getInstance().difficulty = Map.EXTRAHARD;
			       	   
			       	   toScreen(LEVEL_SCREEN);
		        	  }
		        	  else {
						String lvlNeed = String.format(getResources().getString(R.string.alert_survival_lowlvl), 26, getResources().getString(R.string.extrahard));
						AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
						builder.setMessage(lvlNeed)
						       .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   dialog.cancel();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
		        	  }
		          }     
		      });
		      
		      // low graphics option only if Android version > 1.6 and screen is not small
		      String v = Settings.version;
		      
		      if (Settings.screenSize < 1.0f || v.contains("1.6") || v.contains("1.5")) {
		    	  lowerGrCB.setVisibility(View.GONE);
		      }
		      else {
		    	  lowerGrCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				  
					  public void onCheckedChanged(CompoundButton arg0, boolean arg1)
					  {
						  Settings.isLowGraphics = arg1;
						  
						  highScoreStore.open();
						  
						  highScoreStore.changeGraphics(arg1);
						  
						  highScoreStore.close();
					  }
				  });
		      }
	   }
	   
	   /**
	    * Launches GameActivity for the level last centred or clicked in the gallery.
	    * onActivityResult here only calls super; the after-game work runs from onResume while the
	    * isplayed preference is true.
	    */
	   private void startGame() {
		   
		   System.gc();
		   
  			// start the game
  			Intent i = new Intent(MenuActivity.this, GameActivity.class);
  			// commit() writes synchronously, so the isFirst flag is stored before the game
  			// activity starts.
  			mPrefsEditor.putBoolean("isFirst", true);
  			mPrefsEditor.commit();

  			// The level reaches the game both through the Map singleton and as the level extra,
  			// and both come from selectedPosition, so gallery positions have to line up with the
  			// Map level constants.
  			Map.getInstance().level = selectedPosition;
  			i.putExtra("level", selectedPosition);
  			
  			continueMusic = false;
  			// Request code 0 is not checked anywhere; onActivityResult only forwards to the
  			// superclass.
  			startActivityForResult(i, 0);
	   }
	   
	   /**
	    * Maps a gallery position to its LockItem by comparing it with the Map level constants; a
	    * position matching none of them falls back to MAP_BRIDGE, so the adapter order and those
	    * constants must agree for thumbnails and locks to match.
	    */
	   private LockItem getLockItem(int position) {
		   LockItem lI = LockItem.MAP_BRIDGE;
		   
			if (position == Map.BRIDGE) {
				lI = LockItem.MAP_BRIDGE;
			}
			else if (position == Map.FARM) {
				lI = LockItem.MAP_FARM;
			}
			else if (position == Map.PARK) {
				lI = LockItem.MAP_PARK;
			}
			else if (position == Map.MILITARY_FIELD) {
				lI = LockItem.MAP_MIL_FIELD;
			}
			else if (position == Map.TOWN) {
				lI = LockItem.MAP_TOWN;
			}
			else if (position == Map.BUS_STOP) {
				lI = LockItem.MAP_BUSSTOP;
			}
			else if (position == Map.DOCK) {
				lI = LockItem.MAP_DOCK;
			}
			else if (position == Map.SUMMIT) {
				lI = LockItem.MAP_SKI;
			}
			else if (position == Map.FOREST) {
				lI = LockItem.MAP_FOREST;
			}
			
			return lI;
	   }
	   
	   /**
	    * The lock code is kept in unlockingCode because the Yes listener reads it later. A map
	    * whose requirements are not met gets only an information alert.
	    */
	   private void levelLockDialogShow(int lockCode) {
		   unlockingCode = lockCode;
		   
		   // isItemUnlockable decides between the two dialogs: a locked map whose requirements are
		   // not met gets an OK-only notice and nothing changes.
		   if (!LockRegister.getInstance().isItemUnlockable(lockCode)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.requirements_not_met_map))
				       .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
		   }
		   else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.unlock_map))
				       .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // unlock the map
				        	   LockRegister.getInstance().unlockItem(unlockingCode);
				        	   
				        	   // After the unlock the start button is restyled right away, and
				        	   // notifyDataSetChanged makes the gallery call getView again, where
				        	   // each GalleryImageView receives the lock code and can show the new
				        	   // state.
				        	   levelstartbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.startgamebtn));
				        	   startLevelString = getResources().getString(R.string.startgame);
				        	   galleryAdapter.notifyDataSetChanged();
				           }
				       })
				       .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
		   }
	   }
	   
	   /**
	    * Tuning page: the seek bars edit working copies held in fields, and only Save copies them
	    * into Settings, while Cancel discards them by rebuilding the main page. Nothing on this
	    * page writes preferences.
	    */
	   private void developerScreen() {
		   setContentView(R.layout.settings);
		   
		   Button saveButton = (Button) findViewById(R.id.OkButton11);
		   Button cancelButton = (Button) findViewById(R.id.CancelButton11);
		   killRowSeekBarText = (TextView) findViewById(R.id.killRowTextView);
		   speedSeekBarText = (TextView) findViewById(R.id.speedTextView);
		   volumeText = (TextView) findViewById(R.id.volumeTextView);
		   
		   SeekBar killRowSeekBar = (SeekBar) findViewById(R.id.killRowSeekBar);
		   SeekBar speedSeekBar = (SeekBar) findViewById(R.id.speedSeekBar);
		   SeekBar volumeSeekBar = (SeekBar) findViewById(R.id.volumeSeekBar);
		   
		   hsizeSeekBar = (SeekBar) findViewById(R.id.hsizeSeekBar);
		   
		   pupchance = (EditText) findViewById(R.id.pupchance);
		   
		   // Shows the current float as text, for example 0.25 becomes "0.25", which Save parses
		   // back.
		   pupchance.setText(new StringBuilder().append(Settings.pupchance).toString());
		   
		   // Seek bars hold ints, so each Settings value is copied into its working field first
		   // and the listeners overwrite only that field.
		   millis = Settings.millisToKillRow;
		   
		   killRowSeekBar.setProgress(millis);
		   
		   killRowSeekBarText.setText("Millis between killrow: " + millis + "ms");
		   
		   killRowSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() { 
		        
		        @Override 
		        public void onStopTrackingTouch(SeekBar seekBar) { 
		        } 
		        @Override 
		        public void onStartTrackingTouch(SeekBar seekBar) { 
		        } 
		        
		        @Override 
		        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
		                millis = progress;
		                killRowSeekBarText.setText("Millis between killrow: " + millis + "ms");
		        } 
		   });
		   
		   speed = Settings.peopleSpeed;
		   
		   // The float speed is truncated for the seek bar, so a stored 2.7 shows as progress 2,
		   // and moving the bar then yields whole numbers only.
		   speedSeekBar.setProgress((int)speed);
		   
		   speedSeekBarText.setText("people speed is: " + speed);
		   
		   speedSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() { 
		        
		        @Override 
		        public void onStopTrackingTouch(SeekBar seekBar) { 
		        } 
		        @Override 
		        public void onStartTrackingTouch(SeekBar seekBar) { 
		        } 
		        
		        @Override 
		        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
		                speed = (float)progress;
		                speedSeekBarText.setText("people speed is: " + speed);
		        } 
		   });
		   
		   vol = Settings.effectvolume;
		   
		   volumeSeekBar.setProgress(vol);
		   
		   volumeText.setText("people speed is: " + vol);
		   
		   volumeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() { 
		        
		        @Override 
		        public void onStopTrackingTouch(SeekBar seekBar) { 
		        } 
		        @Override 
		        public void onStartTrackingTouch(SeekBar seekBar) { 
		        } 
		        
		        @Override 
		        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
		                vol = progress;
		                volumeText.setText("people speed is: " + vol);
		        } 
		   });
		   
		   // hsize
		   hsize = Settings.humanSize;
		   
		   hsizeSeekBar.setProgress(hsize);
		   
		   hsizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() { 
		        
		        @Override 
		        public void onStopTrackingTouch(SeekBar seekBar) { 
		        } 
		        @Override 
		        public void onStartTrackingTouch(SeekBar seekBar) { 
		        } 
		        
		        @Override 
		        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
		                hsize = progress;
		        } 
		   });
		   
		   cancelButton.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
		        	 toScreen(MAIN_SCREEN);
		         }     
		    });
		   
		   // Commits the working values into Settings and returns to the main page.
		   saveButton.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
		        	 // save the data
		        	 
		        	 Settings.pupchance = Float.parseFloat(pupchance.getText().toString());
		        	 
		        	 Settings.effectvolume = vol;
		        	 
		        	 Settings.peopleSpeed = speed;
		        	 
		        	 Settings.millisToKillRow = millis;
		        	 
		        	 toScreen(MAIN_SCREEN);
		        	 
		        	 Settings.humanSize = hsize;
		         }     
		    });
	   }
	   
	   /**
	    * Working copies edited by the seek bars; they reach Settings only when Save is pressed.
	    */
	   private float speed;
	   private int vol;
	   private int millis;
	   private int hsize;
	   
	   private TextView killRowSeekBarText;
	   private TextView speedSeekBarText;
	   private TextView volumeText;
	   private SeekBar hsizeSeekBar;
	   
	   /**
	    * Sound page: two toggles flip the effects and music settings, write them to preferences
	    * right away and pause or start the music, with an optional banner at the bottom.
	    */
	   private void soundScreen() {
		   
		   setContentView(R.layout.sound);
		   
		   addShopLayout();
		   
		   sound = (ToggleButton)findViewById(R.id.soundeffbutton);
			 music = (ToggleButton)findViewById(R.id.musiccbutton);
			 back = (Button)findViewById(R.id.backbutton);
			 
					   back.setOnClickListener(new View.OnClickListener() {
					          public void onClick(View v) {
					        	  
					        	  backScreen();
					         }     
					      });
					    
					   if (Settings.effects) {
						  sound.setChecked(true);
					   }
					   else {
						   sound.setChecked(false);
					   }
					    
					    // OnClickListener for the toggleButton
					    sound.setOnClickListener(new View.OnClickListener() {
					          public void onClick(View v) {
					           //is the toggle on?
				        	  if (Settings.effects) {
					        	  sound.setChecked(false);
				        		  Settings.effects = false;
				        		  mPrefsEditor.putBoolean("effects", false);
				        		  mPrefsEditor.commit();
					           } else {
					              sound.setChecked(true);
					        		  Settings.effects = true;
					        		  mPrefsEditor.putBoolean("effects", true);
					        		  mPrefsEditor.commit();
					           }         
					          }     
					    });
					    
					    if (Settings.isSounds()) {
							  music.setChecked(true);
						   }
						   else {
							   music.setChecked(false);
						   }
					    
					    // OnClickListener for the toggleButton
					    music.setOnClickListener(new View.OnClickListener() {
					          public void onClick(View v) {
					           //is the toggle on?
				        	  if (Settings.isSounds()) {
					        	  music.setChecked(false);
				        		  Settings.setSounds(false);
				        		  mPrefsEditor.putBoolean("sounds", false);
				        		  mPrefsEditor.commit();
				        		  
				        		  MusicManager.pause();
					           } else {
					              music.setChecked(true);
					        		  Settings.setSounds(true);
					        		  mPrefsEditor.putBoolean("sounds", true);
					        		  mPrefsEditor.commit();
					        		  
					        		  continueMusic = false;
					        		  
									MusicManager.start(MenuActivity.this, MenuActivity.MAIN_SCREEN);
					           }  
					          }     
					    });
					    
					    // This page uses the adlay2 container, unlike the main and high-score
					    // pages, which use adlay.
					    if (Settings.isThereAds(prefs, mPrefsEditor)) {
					   		
					   		// Create the adView
						    AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

						    LinearLayout layout = (LinearLayout)findViewById(R.id.adlay2);

						    // Add the adView to it
						    layout.addView(adView);

						    // Initiate a generic request to load it with an ad
						    AdRequest request = new AdRequest();
						    
						    adView.loadAd(request);
					   	}
	   }
	   
	   /**
	    * Decodes the tutorial image, rescales it for small screens and density-1 tablets, and
	    * shows it in a TutoView under a back button.
	    */
	   private void tutorialScreen() {
		   
		   if (Settings.screenSize > 1.5) {
				tutorialImageb = BitmapFactory.decodeResource(getResources(), R.drawable.android_tutorial_03_empty);
		   }
		   else {
				tutorialImageb = BitmapFactory.decodeResource(getResources(), R.drawable.android_tutorial_03_empty);
		   }
		   
		   
		   // Scaling runs for screenSize up to 1.0 or for a tablet at density 1.0. Traces: 0.75
		   // gives factors 320/400 = 0.8 and 240/240 = 1.0; 0.9 gives 1.0 and 1.0; 1.0 gives
		   // 480/533.33 = 0.9 and 320/320 = 1.0; a density-1 tablet gives 800/400 = 2.0 and
		   // 480/320 = 1.5.
		   if (Settings.screenSize <= 1.0f || (Settings.isTabletSize && Settings.density == 1.0f)) {
			   float x = 800;
			   float y = 480;
			   
			   float scalemax = 400;
			   float scalemay = 240;
			   
			   if (Settings.screenSize == 0.75f) {
				   x = 320;
				   y = 240;
			   }
			   else if (Settings.screenSize == 0.9f) {
				   x = 400;
				   y = 240;
			   }
			   else if (Settings.screenSize == 1.0f) {
				   x = 480;
				   y = 320;
				   
				   scalemax = 533.3333f;
				   scalemay = 320;
			   }
			   else if (Settings.isTabletSize) {
				   x = 800;
				   y = 480;
				   scalemay = 320;
			   }
			   
			   
			   // createBitmap with the matrix returns a new scaled bitmap, and tutorialImageb is
			   // reassigned to it, so later code, including the recycle in levelScreen, works on
			   // the scaled copy.
			   int width = tutorialImageb.getWidth();
			   int height = tutorialImageb.getHeight();
			   float scaleWidth = x/scalemax;
			   float scaleHeight = y/scalemay;
			   // create a matrix for the manipulation
			   Matrix matrix = new Matrix();
			   // resize the bit map
			   matrix.postScale(scaleWidth, scaleHeight);
			   // recreate the new Bitmap
			   tutorialImageb = Bitmap.createBitmap(tutorialImageb, 0, 0, width, height, matrix, true);
		   }
		   
		   setContentView(R.layout.tuto2);
		   LinearLayout lay = (LinearLayout) findViewById(R.id.container2);
		   // Takes the shared tf, which is loaded only at the end of the loading sequence, so this
		   // page depends on that sequence having finished.
		   tutorialImage = new TutoView(this, tf);
		   tutorialImage.setImageBitmap(tutorialImageb);
		   
		   lay.addView(tutorialImage);
		   back = (Button)findViewById(R.id.backbutton);
			
		   back.setOnClickListener(new View.OnClickListener() {
				          public void onClick(View v) {
				        	  backScreen();
				          }     
				      });
	   }
	   
	   /**
	    * Consumes every touch that reaches the activity unhandled by a view, so such touches get
	    * no default handling.
	    */
	   @Override 
	    public boolean onTouchEvent(MotionEvent event) 
	    { 
	    	return true;
	    } 
	   
	    /**
	     * Builds the high-score page in one of two variants: after a game it shows the result,
	     * records the best score per mode key and lets the player save a named local entry; from
	     * the menu it only offers the local and global lists.
	     */
	    private void highscoreScreen() {
	    	
	       // Keeps the saved global name in glname for other code in this class.
	       glname = prefs.getString("ZeusGlobalName", "");
	       
	       if (afterplay) {
	    	   afterplay = false;
		       setContentView(R.layout.hs_afterplay);
		       
		       final Button localhsbutton = (Button)findViewById(R.id.localhsbutton);
		       final Button globalhsbutton = (Button)findViewById(R.id.globalhsbutton);
		       back = (Button)findViewById(R.id.backbutton);
		       
		       back.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  backScreen();
		          }     
		       });
		       
		       
		       localhsbutton.setOnClickListener(new View.OnClickListener() {
			          public void onClick(View v) {
			        	  Intent i = new Intent(MenuActivity.this, HighScoreActivity.class);
			        	  i.putExtra("type", "local");
			        	  startActivity(i);
			          }   
		       });
		       
		       globalhsbutton.setOnClickListener(new View.OnClickListener() {
			          public void onClick(View v) {
			        	  ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			        	  boolean connected = false;
			        	  
			        	  try {
			        		  // getActiveNetworkInfo returns null when no network is active; the
			        		  // NullPointerException from that case is caught, so connected stays
			        		  // false and the no-network alert is shown.
			        		  connected = cm.getActiveNetworkInfo().isConnected(); 
			        	  }
			        	  catch (NullPointerException np) {
			        		  
			        	  }
			        	  
			        	  if (connected) {
			        		  Intent i = new Intent(MenuActivity.this, HighScoreActivity.class);
				        	  i.putExtra("type", "global");
				        	  startActivity(i);
			        	  }
			        	  else {
			        		  AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
					            builder.setMessage(getResources().getString(R.string.nonetwork))
					                   .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					                       public void onClick(DialogInterface dialog, int id) {
					                    	   
					                       }
					                   });

					            // creating dialog
					            AlertDialog alert = builder.create();
					            alert.show();
			        	  }
			        	  
			         }   
		       });
		       
		       TextView tv = (TextView)findViewById(R.id.hscoreText);
		       
		       // Loaded again here rather than reusing the field, so this page has the typeface
		       // even if tf was still null.
		       tf = Typeface.createFromAsset(getAssets(), "Georgia_Bold.ttf");
		       
		       tv.setTypeface(tf);
	    	     tv.setTextColor(Color.WHITE);
	    	        
	    	    nameOkButton = (Button)findViewById(R.id.nameokbutton);
	    	    postToWallButton = (Button)findViewById(R.id.fbpostbutton);
	    	        
	    	    highScoreNameEdit = (EditText)findViewById(R.id.hscoreNameEditText);
	    	        
	    	        // Enter hides the soft keyboard and is consumed, so it does not reach the
	    	        // field as a line break; other keys pass through.
	    	        highScoreNameEdit.setOnKeyListener(new OnKeyListener() {
	    	     	      @Override 
	    	     	      public boolean onKey(View v, int keyCode, KeyEvent event) {

	    	     	         if ((event.getAction() == KeyEvent.ACTION_DOWN)
	    	     	           && (keyCode == KeyEvent.KEYCODE_ENTER)) {

	    	     	         InputMethodManager imm = (InputMethodManager)getSystemService(
	    	     	         Context.INPUT_METHOD_SERVICE);
    	     	             imm.hideSoftInputFromWindow(highScoreNameEdit.getWindowToken(), 0);

	    	     	            return true;
	    	     	         }

	    	     	         return false;
	    	     	      }
	    	     	   });
	    	        
	    	        postText = (TextView)findViewById(R.id.fbpostText);
	    	        
	    	        postText.setTypeface(tf);
	    	     	postText.setTextColor(Color.WHITE);

		       
		      Map map = Map.getInstance();
		       	
			String mapmode = "";
			
			// Builds the preference suffix for the result. Time challenge adds level and mode as
			// numbers and then appends "0", so level 3 with a mode value of 1 gives "40"; survival
			// concatenates the three digits, so level 3, mode 2, difficulty 1 gives "321".
			if (map.mode == Map.TIME_CHALLENGE) {
				mapmode = (map.level + map.mode) + "0";
			}
			else {
				mapmode = "" + map.level + map.mode + map.difficulty;
			}
			
			int pointsbelow = prefs.getInt("Pointsbelow400" + mapmode, 0);
			
			int lowpoint = Map.getInstance().peopleKilledR;
			
			// Keeps the largest peopleKilledR seen for each mode key: with 120 stored, a result of
			// 150 writes 150 and a result of 90 leaves 120.
			if (lowpoint > pointsbelow) {
				// save new points below
				mPrefsEditor.putInt("Pointsbelow400" + mapmode, lowpoint);
		         // Commit the edits!
		         mPrefsEditor.commit();
			}
		       
			if (Map.getInstance().newHighScored) {
				
				String dialogtext = getResources().getString(R.string.hstexthigh1) + "\n\n";
	        	dialogtext += getResources().getString(R.string.hstexthigh2) + " " + Map.getInstance().peopleKilledR + "\n";
	        	
	        	tv.setText(dialogtext);
	        	
	        	nameOkButton.setOnClickListener(new View.OnClickListener() {
			          public void onClick(View v) {
			        	  
		        	  // check name
		        	  if (highScoreNameEdit.getText().toString().compareTo("") == 0) {
		        		// dialog to give name!
		        		  
		        		  AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
				            builder.setMessage(getResources().getString(R.string.giveyourname))
				                   .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				                       public void onClick(DialogInterface dialog, int id) {
				                    	   
				                       }
				                   });

				            // creating dialog
				            AlertDialog alert = builder.create();
				            alert.show();
		        	  }
		        	  else if (highScoreNameEdit.getText().toString().length() > 24) { 
		        		// dialog to give a shorter name!
		        		  
		        		  AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
				            builder.setMessage(getResources().getString(R.string.lessthan25))
				                   .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				                       public void onClick(DialogInterface dialog, int id) {
				                    	   
				                       }
				                   });

				            // creating dialog
				            AlertDialog alert = builder.create();
				            alert.show();
		        	  }
		        	  else {
		        		// get the map played on
			        	  String name = highScoreNameEdit.getText().toString();
			           	   
			           	   highScoreStore.open();
			           	   
			           	   // The high-score table is chosen from mode, level and difficulty
			           	   // together, so each combination keeps its own list.
			           	   String tablename = Settings.getHSTableName(Map.getInstance().mode, Map.getInstance().level, Map.getInstance().difficulty);
			           		   
			           	   // Readable map label stored with the entry; levels not named below keep
			           	   // "-".
			           	   String mapString = "-";
			           		   
			           	   int level = Map.getInstance().level;
			           		   
			           	   if (level == Map.BUS_STOP) {
			           			   mapString = "Bus Stop";
			           	   }
			           	   else if (level == Map.PARK) {
			           			   mapString = "Park";
			           	   }
			           	   else if (level == Map.FARM) {
			           			   mapString = "Farm";
			           	   }
			           	   else if (level == Map.MILITARY_FIELD) {
			           			   mapString = "Military Field";
			           	   }
			           	   else if (level == Map.BRIDGE) {
			           			   mapString = "Bridge";
			           	   }
			           	   else if (level == Map.TOWN) {
			           			   mapString = "Town";
			           	   }
			           	   
			           	   // The saved score is the same peopleKilledR value shown in the text
			           	   // above.
			           	   int points = Map.getInstance().peopleKilledR;
			           		   
			           	   highScoreStore.putHighScore(tablename, name, mapString, points, mPrefsEditor);
			           	   
			           	   boolean isClicked = highScoreStore.isRateClicked();
			           	   
			           	   highScoreStore.close();
			           	   
			           	 if (!isClicked) {
			                	
			                	highScoreStore.open();
			                	int times;
			                	
			                	// The prompt counter is read, incremented and stored only while
			                	// the new value is below 6. From 0 stored, times becomes 1, is
			                	// saved and the prompt shows; from 5 stored, times becomes 6,
			                	// nothing is saved and no prompt shows, and every later pass
			                	// computes 6 again.
			                	times = highScoreStore.showedTimes();
			                	
			                	if (++times < 6) {
			                		highScoreStore.addTime(times);
			                	}
			                	
			                	highScoreStore.close();
			                	
			                	// Shown on the first, third and fifth count only, and only while
			                	// the rate button has never been pressed.
			                	if (times == 1 || times == 3 || times == 5) {
			                		AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
						            builder.setMessage(getResources().getString(R.string.rateit))
						                   .setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
						                       public void onClick(DialogInterface dialog, int id) {
						                    	   
						                       }
						                   })
						                   .setPositiveButton(getResources().getString(R.string.rate), new DialogInterface.OnClickListener() {
						                       public void onClick(DialogInterface dialog, int id) {
						                    	   // Records the press in HighScoreStore, so
						                    	   // isRateClicked stops every later prompt before the
						                    	   // market page opens.
						                    	   highScoreStore.open();
									             	   
									             	   highScoreStore.rateClicked();
									             	   
									             	   highScoreStore.close();
									             	   dialog.cancel();
									             	   Uri uri = Uri.parse("https://market.android.com/details?id=com.obdalor.zeuslite");
												      	  
												      	  startActivity(new Intent(Intent.ACTION_VIEW, uri));
						                       }
						                   });

						            // creating dialog
						            AlertDialog alert = builder.create();
						            alert.show();
			                	}
			                }
			           	   
			           	   // Hiding the field and button after a successful save stops the same
			           	   // result from being stored twice.
			           	   highScoreNameEdit.setVisibility(View.GONE);
			           	   nameOkButton.setVisibility(View.GONE);
			           	   
			           	   TextView namesavedText = (TextView)findViewById(R.id.nameSavedText);
			           	   namesavedText.setTypeface(tf);
			           	   namesavedText.setTextColor(Color.WHITE);
			           	   
			           	   namesavedText.setText(getResources().getString(R.string.hslocalsuccessful) + "\n");
		        	  }
			         }   
		        });
	        
			        postToWallButton.setOnClickListener(new View.OnClickListener() {
				          public void onClick(View v) {
					        	  ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
					        	  boolean connected = false;
					        	  
					        	  try {
					        		  connected = cm.getActiveNetworkInfo().isConnected(); 
					        	  }
					        	  catch (NullPointerException np) {
					        		  
					        	  }
					        	  
					        	  if (connected) {
					        		  postToWallButton.setVisibility(View.GONE);
					        	  }
					        	  else {
					        		  AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
							            builder.setMessage(getResources().getString(R.string.nonetwork))
							                   .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							                       public void onClick(DialogInterface dialog, int id) {
							                    	   
							                       }
							                   });

							            // creating dialog
							            AlertDialog alert = builder.create();
							            alert.show();
					        	  }
				         }   
			        });
	        }
			else {
				// No new high score: the text only reports the result, and the name entry is
				// hidden, so nothing can be saved.
				String dialogtext = getResources().getString(R.string.hstexthigh2) + " " + Map.getInstance().peopleKilledR + ".\n\n";
				dialogtext += getResources().getString(R.string.hstextlow1) + "\n\n";
				dialogtext += getResources().getString(R.string.hstextlow2) + "\n";
				
				tv.setText(dialogtext);
				
				highScoreNameEdit.setVisibility(View.GONE);
	       	   	nameOkButton.setVisibility(View.GONE);
			}
			
			if (Settings.isThereAds(prefs, mPrefsEditor)) {
				// Create the adView
				AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

				LinearLayout layout = (LinearLayout)findViewById(R.id.adlay);

				// Add the adView to it
				layout.addView(adView);

				// Initiate a generic request to load it with an ad
				AdRequest request = new AdRequest();

				adView.loadAd(request);
			}
	       }
	       else {
	    	    // Menu variant: just the two list buttons and a banner, with no result text.
	    	    setContentView(R.layout.hsfrommenu);
	    	    
	    	    final Button localhsbutton = (Button)findViewById(R.id.localhsbutton);
	 	       	final Button globalhsbutton = (Button)findViewById(R.id.globalhsbutton);
	 	       	back = (Button)findViewById(R.id.backbutton);
	 	     
	 	       	back.setOnClickListener(new View.OnClickListener() {
			          public void onClick(View v) {
			        	  backScreen();
			          }     
	 	       	});
	 	       
	       
	 	       	localhsbutton.setOnClickListener(new View.OnClickListener() {
				          public void onClick(View v) {
				        	  Intent i = new Intent(MenuActivity.this, HighScoreActivity.class);
				        	  i.putExtra("type", "local");
				        	  startActivity(i);
				          }   
	 	       	});
	 	       
	 	       	globalhsbutton.setOnClickListener(new View.OnClickListener() {
				          public void onClick(View v) {
				        	  ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				       	  	  boolean connected = false;
				        	  
				       	  	  try {
				       	  		  connected = cm.getActiveNetworkInfo().isConnected(); 
				       	  	  }
				       	  	  catch (NullPointerException np) {
				        		  
				       	  	  }
				        	  
				       	  	  if (connected) {
				       	  		  Intent i = new Intent(MenuActivity.this, HighScoreActivity.class);
				       	  		  i.putExtra("type", "global");
				       	  		  startActivity(i);
				       	  	  }
				       	  	  else {
				       	  		  AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
						            builder.setMessage(getResources().getString(R.string.nonetwork))
						                   .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						                       public void onClick(DialogInterface dialog, int id) {
						                    	   
						                       }
						                   });

						            // creating dialog
						            AlertDialog alert = builder.create();
						            alert.show();
				       	  	  }
				          }   
	 	       	});
	 	       
	 	       	if (Settings.isThereAds(prefs, mPrefsEditor)) {
	 	       		// Create the adView
	 	       		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

	 	       		LinearLayout layout = (LinearLayout)findViewById(R.id.adlay);

	 	       		// Add the adView to it
	 	       		layout.addView(adView);

	 	       		// Initiate a generic request to load it with an ad
	 	       		AdRequest request = new AdRequest();
	   		 
	 	       		adView.loadAd(request);
	 	       	}
	       }
		}
	    
	   /**
	    * Parent of each page: high scores, sounds, tutorial, developer and mode go to the main
	    * page; level and difficulty go to the mode page; extra stuff goes to the level gallery.
	    * The main page has no entry, so a call there does nothing, and onKeyDown handles Back on
	    * the main page itself.
	    */
	   private void backScreen() {
		   
		   System.gc();
		   
		   if (activeScreen == HIGHSCORE_SCREEN) {
			   toScreen(MAIN_SCREEN);
		   }
		   else if (activeScreen == SOUNDS_SCREEN) {
			   toScreen(MAIN_SCREEN);
		   }
		   else if (activeScreen == TUTORIAL_SCREEN) {
			   toScreen(MAIN_SCREEN);
		   }
		   else if (activeScreen == LEVEL_SCREEN) {
			   toScreen(MODE_SCREEN);
		   }
		   else if (activeScreen == DEVELOPER_SCREEN) {
			   toScreen(MAIN_SCREEN);
		   }
		   else if (activeScreen == MODE_SCREEN) {
			   toScreen(MAIN_SCREEN);
		   }
		   else if (activeScreen == DIFFICULTY_SCREEN) {
			   toScreen(MODE_SCREEN);
		   }
		   else if (activeScreen == EXTRASTUFF_SCREEN) {
			   toScreen(LEVEL_SCREEN);
		   }
	   }
	   
	 @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	    super.onActivityResult(requestCode, resultCode, intent);
	  }
	    
	    /**
	     * After-game work: empties the shop's active potions, then shows the main page, adding the
	     * rate prompt when the game ended normally with a new high score.
	     */
	    protected void resumedAfterPlay() {
	   	 	Runtime r = Runtime.getRuntime();
	  		
	  		afterplay = false;
	  		
		    r.gc();
	   	 	
		    // The shop register is initialised with the application context before use, since this
		    // can run on the first onResume after a game.
		    ShopRegister.getInstance().initShopRegister(getApplicationContext());
      	   
		    // remove everything from potionqueue
		    try {
		    ShopRegister.getInstance().clearActivePotions();
		    }
		    catch (TooManyException tme) {
		    	// clearActivePotions can throw TooManyException; it is only printed, and the
		    	// method carries on to the main page.
		    	tme.printStackTrace();
		    }
      	   
      	   // normalend defaults to true, so a missing value counts as a normal end.
      	   boolean normalend = prefs.getBoolean("normalend", true);
      		  
      		  // Both branches show the main page; only a new high score after a normal end adds
      		  // the rate prompt, using the same counter rules as the high-score page.
      		  if (normalend && Map.getInstance().newHighScored) {
      			toScreen(MAIN_SCREEN);
      			
	      			// check if ratethis has been clicked
	      	    	  
	      	    	  	highScoreStore.open();
	      	    	  
	      	    	  	boolean isClicked = highScoreStore.isRateClicked();
	      	    	  	
	      	    	  	highScoreStore.close();
		
	      	    	  	if (!isClicked) {
	      	    	  		
	      	    	  		highScoreStore.open();
	      		        	int times;
		       	                        	
		       	            // get number of times showed
		       				times = highScoreStore.showedTimes();
		       				
		       				if (++times < 6) {
		       					highScoreStore.addTime(times);
		       				}
		       				
		       				highScoreStore.close();
		       				
		       				if (times == 1 || times == 3 || times == 5) {
		       					AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
		          	    	  	builder.setMessage(getResources().getString(R.string.rateit))
		          	    	  	       .setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
		          	    	  	           public void onClick(DialogInterface dialog, int id) {
		          	    	  	        	   
		          	    	  	           }
		          	    	  	       })
		          	    	  	       .setPositiveButton(getResources().getString(R.string.rate), new DialogInterface.OnClickListener() {
		          	    	  	           public void onClick(DialogInterface dialog, int id) {
		          	    	  	        	   
		          	    	  	        	   highScoreStore.open();
		          		        	   
		          	    	  	        	   highScoreStore.rateClicked();
		          	    	  	        	   
		          		        	   highScoreStore.close();
		          	    	  	        	   dialog.cancel();
		          	    	  	        	   
		          	    	  	        	   // go to the market to rate
		          	    	  	        	  Uri uri = Uri.parse("https://market.android.com/details?id=com.obdalor.zeuslite");
		          	    	  	        	  
		          	    	  	        	  startActivity(new Intent(Intent.ACTION_VIEW, uri));
		          	    	  	       }
		          	    	  	   });
		          	    	  	AlertDialog alert = builder.create();
		          	    	  	alert.show();
		       				}
	      	    	  	}
      		  }
      		  else {
      			toScreen(MAIN_SCREEN);
      		}
	    }
	    
	    private void registerUser(boolean isfaceReg) {
	    	// call to webapi interface: form json string to send
	    	HttpRequest httpreq = new HttpRequest();
	    	
	    	java.util.Map<String, String> dataMap = new HashMap<String, String>();
	    	java.util.Map<String, String> requestMap = new HashMap<String, String>();
	    	
	    	TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
    	
			String deviceId = mTelephonyMgr.getDeviceId();
			
			dataMap.put("device_id", deviceId);
			dataMap.put("user_nickname", glname);
	    		
			String mail = prefs.getString("facebookEmail", "");
	    		
			if (mail.compareTo("") != 0) {
				dataMap.put("user_email", mail);
				
				String id = prefs.getString("facebookID", "");
				dataMap.put("user_fbconnect_id", id);
			}
				
			dataMap.put("user_phone_screen_resolution", "" + dm.widthPixels + "x" + dm.heightPixels);
			
			dataMap.put("user_phone_device_name", android.os.Build.MODEL);
    		
    		String urlwebapi = "https://highscore.example/web_api";

			JSONObject dataJson = new JSONObject(dataMap);
	    		
			requestMap.put("structure_version", "1.0");
			requestMap.put("api_action", "register_user");
			requestMap.put("api_key", "apikey");
			requestMap.put("signature", "signthis");
			requestMap.put("data", dataJson.toString());
	    	
			httpreq.sendJSONPost(urlwebapi, new JSONObject(requestMap));
	    	
			if (!isfaceReg) {
				mPrefsEditor.putString("ZeusGlobalName", glname);
			  	mPrefsEditor.commit();
				
				Intent i = new Intent(MenuActivity.this, HighScoreActivity.class);
	        	i.putExtra("type", "global");
	        	startActivity(i);
			}
	    }

	 	/**
	 	 * Runs on every return to the menu: refreshes the shop panel, restarts the music once the
	 	 * loading screen is over, and runs the after-game work once per finished game.
	 	 */
	 	@Override
	   protected void onResume() {
		   	super.onResume();
		   	
		   	refreshLevelAndEnergy();
		   
		   	if (!Settings.isThereAds(prefs, mPrefsEditor)) {
		   		adView = null;
		   	}
		   
		   	// now start at max music
	   	   	if (Settings.isSounds() && !showSplash) {
	   	   		continueMusic = false;
				MusicManager.start(this, MenuActivity.MAIN_SCREEN);
			}
		   	
		   	// The flag is cleared and committed before resumedAfterPlay, so a later resume, for
		   	// example back from the shop, does not repeat the after-game work.
		   	if (prefs.getBoolean("isplayed", false)) {
		   		mPrefsEditor.putBoolean("isplayed", false);
		   		mPrefsEditor.commit();
		   		
		   		resumedAfterPlay();
		   	}
	   }
	   
	   /**
	    * The menu music keeps playing through a pause only while continueMusic is true.
	    */
	   @Override
	  protected void onPause() {
		  super.onPause();
		  
		  if (!continueMusic) {
			  MusicManager.pause();
		  }
	  }
	   
	   @Override
	   protected void onStop() {
		   super.onStop();
	   }
	   
	   @Override
	   protected void onStart() {
		   
		   super.onStart();
	   }
	   
	   private AdView adView;

	   @Override
	   protected void onDestroy() {
		      if(adView != null)
		      {
		        adView = null;
		      }
		    super.onDestroy();
		  }
	   
	   /**
	    * Back on the main page releases the music player and lets the default handling close the
	    * activity; on any other page it goes to the parent page through backScreen and the key is
	    * consumed.
	    */
	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
		   
		   if (keyCode == KeyEvent.KEYCODE_BACK) {
			   
			   if (activeScreen == MAIN_SCREEN) {
				   MusicManager.release();
				   return super.onKeyDown(keyCode, event);
			   }
			   else {
				   backScreen();
			   }
			   
			   return true;
		   }
		   else {
			   return super.onKeyDown(keyCode, event);
		   }
	   }
	   	
	   	private String glname;
	   	
	   	private Dialog globalnamedialog;
	   	
	   	private AsyncFacebookRunner mAsyncRunner;

	   	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	   	
	   	/**
	   	 * Starts true; the code clears it before opening other activities and before starting the
	   	 * music, after which onPause pauses the music.
	   	 */
	   	boolean continueMusic = true;
	   	
	   	/**
	   	 * Step of the name dialogs: 0 while asking for the global name, 1 while asking for the
	   	 * local one. All three name dialogs share it, and showChangeNameDialog and the change
	   	 * dialog's cancel button reset it to 0.
	   	 */
	   	int dialog_state = 0;
	   	
	   	/**
	   	 * Rewrites the level and energy texts of the current shop panel with fresh
	   	 * CharacterProperties values; the texts are null until a page calls addShopLayout, and the
	   	 * check skips them then.
	   	 */
	   	public void refreshLevelAndEnergy() {
		   
		   	if (charLvlText != null && energyText != null) {
			   charLvlText.setText(String.format(
					   getResources().getString(R.string.charlvl),
						   CharacterProperties.getInstance().getCharacterLevel()));
			   
			   energyText.setText(String.format(
					   getResources().getString(R.string.energy),
						   CharacterProperties.getInstance().getEnergyAmount()));
		   	}
		   	
		   	// Rebuilds the extra-stuff page, which redraws its item images from ShopRegister, so
		   	// items bought in the shop show on return; this is reached from onResume.
		   	if (activeScreen == EXTRASTUFF_SCREEN) {
		   		extraStuffScreen();
		   	}
	   	}
	   	
	   	/**
	   	 * Adds the shop panel at the right of the current layout's framelayout: a level row, an
	   	 * energy row with icon and a shop row with cart icon, stacked vertically. It must run
	   	 * after setContentView of a layout with that id, and each call replaces the charLvlText
	   	 * and energyText fields with the new panel's views.
	   	 */
	   	public void addShopLayout() {
	   		FrameLayout mainframe = (FrameLayout)findViewById(R.id.framelayout);
	   		
	   		LinearLayout orderLayout = new LinearLayout(this);
	        ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        orderLayout.setLayoutParams(lp1);
	        orderLayout.setGravity(android.view.Gravity.RIGHT);
	        orderLayout.setOrientation(LinearLayout.VERTICAL);
	        
	        LinearLayout shopLayout = new LinearLayout(this);
	        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        shopLayout.setLayoutParams(lp);
	        shopLayout.setGravity(android.view.Gravity.RIGHT);
	        shopLayout.setOrientation(LinearLayout.VERTICAL);
	        
	        charLvlText = new TextView(this);
	        charLvlText.setText(String.format(getResources().getString(R.string.charlvl), CharacterProperties.getInstance().getCharacterLevel()));
	        charLvlText.setTypeface(tf);
	        charLvlText.setTextColor(Color.WHITE);
	        charLvlText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
	        
	        energyText = new TextView(this);
	        energyText.setText(String.format(getResources().getString(R.string.energy), CharacterProperties.getInstance().getEnergyAmount()));
	        energyText.setTypeface(tf);
	        energyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
	        energyText.setTextColor(Color.WHITE);
	        
	        TextView tv3 = new TextView(this);
	        tv3.setText(getResources().getString(R.string.shop));
	        tv3.setTypeface(tf);
	        tv3.setTextColor(Color.WHITE);
	        tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
	        
	        LinearLayout energyRow = new LinearLayout(this);
	        energyRow.setLayoutParams(lp);
	        energyRow.setGravity(android.view.Gravity.RIGHT);
	        energyRow.setOrientation(LinearLayout.HORIZONTAL);
	        
	        LinearLayout shopRow = new LinearLayout(this);
	        shopRow.setLayoutParams(lp);
	        shopRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
	        shopRow.setOrientation(LinearLayout.HORIZONTAL);
	        
	        LinearLayout levelRow = new LinearLayout(this);
	        levelRow.setLayoutParams(lp);
	        levelRow.setGravity(android.view.Gravity.RIGHT);
	        levelRow.setOrientation(LinearLayout.HORIZONTAL);
	        
	        Bitmap ba = BitmapFactory.decodeResource(getResources(), R.drawable.energy_icon_01);
			ImageView iv1 = new ImageView(this);
			iv1.setImageBitmap(ba);
			
			Bitmap ba3 = BitmapFactory.decodeResource(getResources(), R.drawable.shopping_cart_icon);
			ImageView iv2 = new ImageView(this);
			iv2.setImageBitmap(ba3);
			
			// padding: left, top, right bottom
			shopRow.setPadding(0, -2, 1, -1);
			energyRow.setPadding(0, -1, 1, -5);
			levelRow.setPadding(0, 0, 1, 0);
			
			energyRow.addView(energyText);
			energyRow.addView(iv1);
			shopRow.addView(tv3);
			shopRow.addView(iv2);
			levelRow.addView(charLvlText);
			shopLayout.addView(levelRow);
			shopLayout.addView(energyRow);
			shopLayout.addView(shopRow);
			
			shopLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutbgcolor));
			
			// A tap anywhere on the panel opens the shop on its ability tab.
			shopLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					startShopActivity("ability");
				}
			});
			
			orderLayout.addView(shopLayout);
			mainframe.addView(orderLayout);
	   	}
	   	
	   	/**
	   	 * Starts ShopActivity
	   	 * @param type shop tab to open
	   	 */
	   	private void startShopActivity(String type) {
	   		Intent i = new Intent(this, ShopActivity.class);
	   		i.putExtra("type", type);
	   		startActivity(i);
	   	}
	   	
	   	/**
	   	 * Builds the pre-game page: up to three active abilities and three active potions from
	   	 * ShopRegister, each ability marked with its level badge; tapping an item slot opens the
	   	 * shop on the matching tab, and OK starts the game.
	   	 */
	   	private void extraStuffScreen() {
		   
	 		  setContentView(R.layout.extrastuffscreen);
	 		  
	 		  TextView activeitemsTw = (TextView)findViewById(R.id.activeitemstext);
	 		  TextView infoTw = (TextView)findViewById(R.id.infotext);
	 		  
	 		  ImageView ability1 = (ImageView)findViewById(R.id.ability1);
	 		  ImageView ability2 = (ImageView)findViewById(R.id.ability2);
	 		  ImageView ability3 = (ImageView)findViewById(R.id.ability3);
	 		  
	 		  ImageView potion1 = (ImageView)findViewById(R.id.potion1);
	 		  ImageView potion2 = (ImageView)findViewById(R.id.potion2);
	 		  ImageView potion3 = (ImageView)findViewById(R.id.potion3);
	 		  
	 		  activeitemsTw.setTypeface(tf);
	 		  infoTw.setTypeface(tf);
	 		  
	 		  activeitemsTw.setTextColor(Color.WHITE);
	 		  activeitemsTw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23f);
	 		  
	 		  infoTw.setTextColor(Color.rgb(255, 215, 24));
	 		  
	 		  // Looked up before the ads check; only used when a banner is added.
	 		  LinearLayout layout = (LinearLayout)findViewById(R.id.adlay2);
			
	 		  if (Settings.isThereAds(prefs, mPrefsEditor)) {
	 			// Create the adView
	 			AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

	 			// Add the adView to it
	 			layout.addView(adView);

	 			// Initiate a generic request to load it with an ad
	 			AdRequest request = new AdRequest();    
	 			
	 			adView.loadAd(request);
	 		  }
			
	 		  // Called after the banner so the panel is added to the framelayout of this page's
	 		  // layout.
	 		  addShopLayout();
	 		  
	 		  Button okButton = (Button)findViewById(R.id.okbutton);
	 		  
	 		  okButton.setOnClickListener(new View.OnClickListener() {
				          public void onClick(View v) {
				        	  startGame();
				          }     
		 	  });
	 	      
	 	      back = (Button)findViewById(R.id.backbutton);
	      
		      back.setOnClickListener(new View.OnClickListener() {
				          public void onClick(View v) {
				        	  backScreen();
				          }     
		      });
		      
		      ShopOnClickListener socl = new ShopOnClickListener("ability");
		      ShopOnClickListener socl2 = new ShopOnClickListener("potion");
		      
		      ability1.setOnClickListener(socl);
		      ability2.setOnClickListener(socl);
		      ability3.setOnClickListener(socl);
		      
		      potion1.setOnClickListener(socl2);
		      potion2.setOnClickListener(socl2);
		      potion3.setOnClickListener(socl2);
		      
		      // Initialised before the two reads below, since this page can be the first user of
		      // ShopRegister in the process.
		      ShopRegister.getInstance().initShopRegister(getApplicationContext());
		      
		      try {
		    	  ArrayList<Ability> abilities = ShopRegister.getInstance().getActiveAbilites();
		    	  ArrayList<Potion> potions = ShopRegister.getInstance().getActivePotions();
		    	  // set images
		    	  
		    	  if (abilities.size() > 0) {
		    		  ability1.setImageDrawable(getResources().getDrawable(abilities.get(0).getImageId()));
		    	  }
		    	  
		    	  if (abilities.size() > 1) {
		    		  ability2.setImageDrawable(getResources().getDrawable(abilities.get(1).getImageId()));
		    	  }
		    	  
		    	  if (abilities.size() > 2) {
		    		  ability3.setImageDrawable(getResources().getDrawable(abilities.get(2).getImageId()));
		    	  }
		    	  
		    	  if (potions.size() > 0) {
		    		  potion1.setImageDrawable(getResources().getDrawable(potions.get(0).getImageId()));
		    	  }
		    	  
		    	  if (potions.size() > 1) {
		    		  potion2.setImageDrawable(getResources().getDrawable(potions.get(1).getImageId()));
		    	  }
		    	  if (potions.size() > 2) {
		    		  potion3.setImageDrawable(getResources().getDrawable(potions.get(2).getImageId()));
		    	  }
		    	  
		    	  // draw levels on top of it
		    	  ArrayList<ImageView> abilityimages = new ArrayList<ImageView>();
		    	  abilityimages.add(ability1);
		    	  abilityimages.add(ability2);
		    	  abilityimages.add(ability3);
		    	  
		    	  if (abilities.size() > 0) {
		    		  // For each ability, a bitmap with the base image's size and config is made,
		    		  // the ability image is drawn and the level badge drawn over it at the
		    		  // top-left; level 2 uses badge_level2, and any level outside 1 to 3 falls
		    		  // back to badge_level1.
		    		  for (int i = 0; i < abilities.size(); i++) {
		    			  Ability a = abilities.get(i);
		    			  
		    			// now set the bitmap for the ability certain number
		    			  int source = 0;
		    			  
		    			  Bitmap bitmapBase = BitmapFactory.decodeResource(
		    					  getResources(), abilities.get(i).getImageId());
		    			  
		    			  switch (a.getLevel()) {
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
		    			  }
		    			  
		    			  Bitmap levelBitmap = BitmapFactory.decodeResource(getResources(), source);
		    			  
		    			  Bitmap bmOverlay = Bitmap.createBitmap(bitmapBase.getWidth(), bitmapBase.getHeight(), bitmapBase.getConfig());

		    			  Canvas canvas = new Canvas(bmOverlay);
		    			  canvas.drawBitmap(bitmapBase, new Matrix(), null);
		    			  canvas.drawBitmap(levelBitmap, new Matrix(), null);
		    			  
		    			  abilityimages.get(i).setImageBitmap(bmOverlay);
		    		  }
		    	  }
		    	  
		      } catch (TooManyException e) {
		    	  e.printStackTrace();
		      }
		}
	   
	   	/**
	   	 * Both items use id 0; each carries its own click listener, so the ids never have to tell
	   	 * them apart.
	   	 */
	   	@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		   
		   MenuItem changeNameItem = menu.add(0, 0, 0, getResources().getString(R.string.name_settings));
		   
		   MenuItem newStuffItem = menu.add(0, 0, 0, getResources().getString(R.string.newstuff_info));
		   
		   changeNameItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
	           @Override
	           public boolean onMenuItemClick(MenuItem item) {

	        	showChangeNameDialog(true);
	        	   
	             return true;
	           }
		   });
		   
		   newStuffItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
	           @Override
	           public boolean onMenuItemClick(MenuItem item) {
	        	   
	        	   // A managed dialog: showDialog calls onCreateDialog only the first time for
	        	   // this id and reuses the same dialog afterwards.
	        	   showDialog(EXTRASTUFF_DIALOG);
	        	   
	             return true; 
	           } 
		   });
		   
		   return true;
		}
	   	
	   	/**
	   	 * Asks once whether sounds and music should be enabled
	   	 */
	   	private void firstEnableSound() {
				
	   		if (prefs.getBoolean("FirstTimeSounds", true)) {
				String s = getResources().getString(R.string.sounds_firsttime_dialog);
				
				// The flag is committed before the question is shown, so the question is asked at
				// most once even if it is dismissed without an answer.
				mPrefsEditor.putBoolean("FirstTimeSounds", false);
	        	mPrefsEditor.commit();
	        	
				AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
				builder.setMessage(s)
				       .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   Settings.effects = true;
				        	   Settings.setSounds(true);
				        	   
				        	   mPrefsEditor.putBoolean("sounds", true);
				        	   mPrefsEditor.putBoolean("effects", true);
				        	   mPrefsEditor.commit();
				        	   
				        	   // play as well
				        	   continueMusic = false;
				        	   
				        	   MusicManager.start(MenuActivity.this, MenuActivity.MAIN_SCREEN);
				           }
				       })
				       .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   
				        	   // close the dialog
				        	   dialog.dismiss();
				           }
				       });
				
				AlertDialog alert = builder.create();
				alert.show();
				
			}
	   	}
	   	
	   	/**
	   	 * Show change name dialog and actions
	   	 */
	   	private void showChangeNameDialog(boolean cancelable) {
	   		
	   		 // A new Dialog on every call, not a managed one, so each opening starts from the
	   		 // first step; cancelable is false for the first-run prompt from mainScreen and true
	   		 // from the options menu.
	   		 noteDialog = new Dialog(MenuActivity.this);
			 noteDialog.setContentView(R.layout.name_give_dialog);
			 noteDialog.setCancelable(cancelable);
			 
			 noteDialog.setTitle(getResources().getString(R.string.name_firsttime_dialog));
			 
			 // Written as soon as the dialog opens, so mainScreen does not prompt again even if
			 // the player never presses OK.
			 mPrefsEditor.putBoolean("FirstTimeNames", false);
			 mPrefsEditor.commit();
			 
			 String nameChange = String.format(getResources().getString(R.string.current_globalname_dialog), CharacterProperties.getInstance().getCharacterName());
			 
			 notemaintext = (TextView)noteDialog.findViewById(R.id.textView1);
			 notemaintext.setTypeface(tf);
			 notemaintext.setTextColor(Color.WHITE);
			 notemaintext.setText(nameChange);
			 
			 sameNameCheckBox = (CheckBox)noteDialog.findViewById(R.id.checkBox1);
			 
			 sameNameCheckBox.setText(getResources().getString(R.string.setsamename_dialog));
			 sameNameCheckBox.setTextColor(Color.WHITE);
			 sameNameCheckBox.setTypeface(tf);
			 
			 bChangeName = (Button)noteDialog.findViewById(R.id.button1);
			 
			 bChangeName.setText(getResources().getString(R.string.change_globalname_btn));
			 
			 changingName = false;
			 
			 Button bOk = (Button)noteDialog.findViewById(R.id.button2);
			 
			 cancelNameButton = (Button)noteDialog.findViewById(R.id.button3);
			 
			 cancelNameButton.setVisibility(View.GONE);
			 
			 dialog_state = 0;
			 
			 bChangeName.setOnClickListener(new View.OnClickListener() {
			          public void onClick(View v) {
			        	  // enable new name editing
			        	  changingName = true;
			        	  
			        	  editText.setVisibility(EditText.VISIBLE);
			        	  bChangeName.setVisibility(Button.GONE);
			         }   
			 });
			 
			 editText = (EditText) noteDialog.findViewById(R.id.editText1);
			 
			 // do not show edittext in the beginning
			 editText.setVisibility(EditText.GONE);
			 
			 editText.setOnKeyListener(new OnKeyListener() {
		     	      @Override 
		     	      public boolean onKey(View v, int keyCode, KeyEvent event) {

		     	         if ((event.getAction() == KeyEvent.ACTION_DOWN)
		     	           && (keyCode == KeyEvent.KEYCODE_ENTER)) {

		     	         InputMethodManager imm = (InputMethodManager)getSystemService(
		     	         Context.INPUT_METHOD_SERVICE);
	     	             imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		     	            return true;
		     	         }

		     	         return false;
		     	      }
		     	   });
			 
			 // initialize checkbox to true
			 sameNameCheckBox.setChecked(true);
			 
			 // set ok button to first action
			 bOk.setText(getResources().getString(R.string.ok));
			 // Two-step OK handler. Step 0 keeps or replaces the global name; with the checkbox
			 // ticked the local name copies it and the dialog closes. Unticked, it moves to step
			 // 1, which shows an existing local name with the change button, or asks for one with
			 // the field open. Step 1 stores the local name and closes.
			 bOk.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  
		        	  // check if has been changing name = means there is a new name in editText
		        	  if (changingName) {
		        		// check if name is valid
		        		  if (editText.getText().toString().compareTo("") == 0) {
		        			  // give popup
		        			  AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
		   			           builder.setMessage(getResources().getString(R.string.giveyourname))
		   			                  .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		   			                      public void onClick(DialogInterface dialog, int id) {
		   			                   	   
		   			                      }
		   			                  });

		   			           // creating dialog
		   			           AlertDialog alert = builder.create();
		   			           alert.show();
		        		  }
		        		  else if (editText.getText().toString().length() > 24) {
		        			// dialog to give a shorter name!
				        		  
			        		  AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
						            builder.setMessage(getResources().getString(R.string.lessthan25))
						                   .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						                       public void onClick(DialogInterface dialog, int id) {
						                    	   
						                       }
						                   });

						            // creating dialog
						            AlertDialog alert = builder.create();
						            alert.show();
				        	  }
		        		  else {
		        			  // new name is okay, so dialog 1st mode
		        			  if (dialog_state == 0) {
		        				  
		        				  String name = editText.getText().toString();
		        				  
		        				  // set chosen name for currentname
		        				  CharacterProperties.getInstance().setCharacterName(name); 
		        				  
		        				  if (sameNameCheckBox.isChecked()) {
		        					  // local name = global name
		        					  // and dialog is handled and removed
		        					  CharacterProperties.getInstance().setCharacterLocalName(name);
		        					  
		        					  CharacterProperties.getInstance().setSameName(true);
		        				  
		        					  if (editText.getVisibility() == EditText.GONE) {
		        						  CharacterProperties.getInstance().setCharacterLocalName(
		        								  CharacterProperties.getInstance().getCharacterName());
		        					  }
		        					  
		        					  noteDialog.dismiss();
		        				  }
		        				  else {
		        					  dialog_state = 1;
		        					  CharacterProperties.getInstance().setSameName(false);
		        					  
		        					  String localName = CharacterProperties.getInstance().getCharacterLocalName();
		        					  
		        					  // A saved local name is shown with the change button, as the
		        					  // global name was; without one the field stays open and
		        					  // changingName stays true, so the next OK validates the
		        					  // typed name.
		        					  if (localName.compareTo("") != 0) {
		        						  // got local name (name already given)
		        						  String nameLocalChange = String.format(
		        								  getResources().getString(R.string.current_localname_dialog), localName);
		        						  
		        						  notemaintext.setText(nameLocalChange);
		        						  
		        						  // same procedure as in the changing global name
		        						  editText.setVisibility(EditText.GONE);
		        						  bChangeName.setVisibility(Button.VISIBLE);
		        						  changingName = false;
		        					  }
		        					  else {
		        						  notemaintext.setText(getResources().getString(R.string.givelocalname_dialog));
		        						  
		        						  changingName = true;
		        					  }
		        					  
		        					  // initialize edit text
		        					  editText.setText("");
		        					  sameNameCheckBox.setVisibility(CheckBox.GONE);
		        				  }
		        			  }
		        			  // else 2nd mode
		        			  else if (dialog_state == 1) {
		        				  
		        				  String name = editText.getText().toString();
		        				  
		        				  // set chosen name for localname
		        				  CharacterProperties.getInstance().setCharacterLocalName(name);
		        				  
		        				  noteDialog.dismiss();
		        			  }
		        		  }
		        	  }
		        	  // else the global name stays as saved
		        	  else {
		        		
		        		  // 1st mode
		        		  if (dialog_state == 0) {
		        			  String name = CharacterProperties.getInstance().getCharacterName(); 
		        			  
			        		  if (sameNameCheckBox.isChecked()) {
			        			  // local name = global name
			        			  // and dialog is handled and removed
			        			  CharacterProperties.getInstance().setCharacterLocalName(name);
			        			  
			        			  CharacterProperties.getInstance().setSameName(true);
			        			  
			        			  noteDialog.dismiss();
			        		  }
			        		  else {
			        			  dialog_state = 1;
			        			  CharacterProperties.getInstance().setSameName(false);
			        			  
			        			  String localName = CharacterProperties.getInstance().getCharacterLocalName();
			        			  
						           		if (localName.compareTo("") != 0) {
						           			// got local name (name already given)
											String nameLocalChange = String.format(getResources().getString(R.string.current_localname_dialog), localName);
											
											notemaintext.setText(nameLocalChange);
											
											// same procedure as in the changing global name
											editText.setVisibility(EditText.GONE);
											bChangeName.setVisibility(Button.VISIBLE);
											changingName = false;
									   }
									   else {
											 notemaintext.setText(getResources().getString(R.string.givelocalname_dialog));
											 
											 changingName = true;
									   }
			        			  
			        			  editText.setText("");
			        			  sameNameCheckBox.setVisibility(CheckBox.GONE);
			        		  }
		        		  }
		        		  // else 2nd mode
		        		  else if (dialog_state == 1) {
		        			  
		        			  String name = editText.getText().toString();
		        			  
		        			  // In step 1 with the field unused, the text was cleared on entering
		        			  // the step, so OK closes the dialog and keeps the saved local name.
		        			  if (name.compareTo("") == 0) {
		        				  // so no change made, and finished
		        				  noteDialog.dismiss();
		        			  }
		        			  else {
		        				  // set chosen name for localname
			        			  CharacterProperties.getInstance().setCharacterLocalName(name);
			        			  
			        			  noteDialog.dismiss();
		        			  }
		        		  }
		        	  }
		        	  
		         }
		      });
			 
			 noteDialog.show();
	   	}
	   	
	   	private void newstuffDialog() {
	  		
       	   newstuffDialog = new Dialog(this);
       	   newstuffDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       	   
       	   newstuffDialog.setContentView(R.layout.newstuff_firsttime);
       	   newstuffDialog.setCancelable(true);

       	   TextView mainTw = (TextView)newstuffDialog.findViewById(R.id.maintw);
       	   TextView titleTw1 = (TextView)newstuffDialog.findViewById(R.id.titletw1);
       	   TextView titleTw2 = (TextView)newstuffDialog.findViewById(R.id.titletw2);
       	   TextView titleTw3 = (TextView)newstuffDialog.findViewById(R.id.titletw3);
       	   TextView titleTw4 = (TextView)newstuffDialog.findViewById(R.id.titletw4);
       	   TextView descrTw1 = (TextView)newstuffDialog.findViewById(R.id.descrtw1);
       	   TextView descrTw2 = (TextView)newstuffDialog.findViewById(R.id.descrtw2);
       	   TextView descrTw3 = (TextView)newstuffDialog.findViewById(R.id.descrtw3);
       	   TextView descrTw4 = (TextView)newstuffDialog.findViewById(R.id.descrtw4);
       	   TextView moreinfoTw1 = (TextView)newstuffDialog.findViewById(R.id.moreinfotw1);
       	   TextView moreinfoTw2 = (TextView)newstuffDialog.findViewById(R.id.moreinfotw2);
			TextView moreinfoTw3 = (TextView)newstuffDialog.findViewById(R.id.moreinfotw3);
       	   
       	   ArrayList<TextView> twal = new ArrayList<TextView>();
       	   twal.add(titleTw1);
       	   twal.add(titleTw2);
       	   twal.add(titleTw3);
       	   twal.add(titleTw4);
       	   twal.add(moreinfoTw1);
       	   twal.add(moreinfoTw2);
       	   twal.add(moreinfoTw3);
       	   twal.add(descrTw1);
       	   twal.add(descrTw2);
       	   twal.add(descrTw3);
       	   twal.add(descrTw4);
       	   twal.add(mainTw);
       	   
       	   for (int i = 0; i < twal.size(); i++) {
       		   
       		   TextView tww = twal.get(i);
       		   
       		   tww.setTypeface(tf);
       		   
       		   tww.setShadowLayer(1.6f, 1.5f, 1.3f, Color.parseColor("#000000"));
       		   
       		   if (i < 7) {
       			tww.setTextColor(Color.rgb(255, 215, 24));
       		   }
       		   else if (i == 11) {
       			   tww.setTextColor(Color.parseColor("#4188b2"));
       		   }
       		   else {
       			tww.setTextColor(Color.WHITE);
       		   }
       		   
       		   if (i < 4) {
       			   tww.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f);
       		   }
       		   else if (i < 7) {
       			   tww.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
       		   }
       		   else if (i == 11) {
       			   tww.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f);
       		   }
       		   else {
       			   tww.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
       		   }
       	   }
       	   

       	   Button okbtn = (Button)newstuffDialog.findViewById(R.id.okbtn);
       	   
       	   okbtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					
					newstuffDialog.dismiss();
				}
			});
       	   
       	 newstuffDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
       	   newstuffDialog.show();
	   	}

       /**
        * Managed dialogs: showDialog calls this only the first time an id is shown and reuses the
        * returned dialog, so fields such as dialog_state and the view states persist between
        * shows.
        */
       @Override
       protected Dialog onCreateDialog(int id) {
         
       	switch(id) {
       		
       		case EXTRASTUFF_FIRST_DIALOG:
       			
       			newstuffDialog = new Dialog(this);
       			
       			newstuffDialog.setCancelable(true);
       			
       			newstuffDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       			
       			newstuffDialog.setContentView(R.layout.newstuff_firsttime);
       			
       			Button okbtn = (Button)newstuffDialog.findViewById(R.id.okbtn);
       			
       			okbtn.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						
						newstuffDialog.cancel();
					}
				});
       			
       			ScrollView sv = (ScrollView)newstuffDialog.findViewById(R.id.scrollview);
       			
       			// scrollbar fading can be turned off from API level 8 on
       			if (Build.VERSION.SDK_INT >= 8) {
       				sv.setScrollbarFadingEnabled(false);
       			}
       			
       			return newstuffDialog;
       			
       		case EXTRASTUFF_DIALOG:
       			
       	   		extrastuffDialog = new Dialog(this);
       	   		
       	   		extrastuffDialog.setCancelable(true);
       	   		
       	   		extrastuffDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       	   		
	       	   	extrastuffDialog.setContentView(R.layout.newstuffdetailed);
	       	   	
	       	   	Button okbtn2 = (Button)extrastuffDialog.findViewById(R.id.okbtn);
	       	    
	       	   	okbtn2.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						
						extrastuffDialog.cancel();
					}
				});
	       	   	
	       	   	ScrollView sv2 = (ScrollView)extrastuffDialog.findViewById(R.id.scrollview);
	       	   	
	       	   	// scrollbar fading can be turned off from API level 8 on
               if (Build.VERSION.SDK_INT >= 8) {
               	sv2.setScrollbarFadingEnabled(false);
               }
	       	   	
	            return extrastuffDialog;
	            
       		// First-run name dialog: not cancelable, no change button, and the field open from the
       		// start, so OK must accept a valid name before it can close.
       		case GIVENAME_DIALOG:
           	  
           	  noteDialog = new Dialog(this);
           	  noteDialog.setContentView(R.layout.name_give_dialog);
           	  noteDialog.setCancelable(false);
           	  
           	  noteDialog.setTitle(getResources().getString(R.string.name_firsttime_dialog));
           	  
           	  String giveNameText = getResources().getString(R.string.giveglobalname_dialog);
           	  
           	  notemaintext = (TextView)noteDialog.findViewById(R.id.textView1);
           	  notemaintext.setTypeface(tf);
           	  notemaintext.setTextColor(Color.WHITE);
           	  notemaintext.setText(giveNameText);
           	  
           	  sameNameCheckBox = (CheckBox)noteDialog.findViewById(R.id.checkBox1);
           	  
           	  sameNameCheckBox.setText(getResources().getString(R.string.setsamename_dialog));
			  sameNameCheckBox.setTextColor(Color.WHITE);
			  sameNameCheckBox.setTypeface(tf);
			  
			  Button b = (Button)noteDialog.findViewById(R.id.button1);
			  b.setVisibility(View.GONE);
			  
			  Button b2 = (Button)noteDialog.findViewById(R.id.button2);
			  
			  cancelNameButton = (Button)noteDialog.findViewById(R.id.button3);
			  
			  cancelNameButton.setVisibility(View.GONE);
             
             cancelNameButton.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  // cancel dialog
		        	  noteDialog.cancel();
		         }   
			 });
             
             editText = (EditText) noteDialog.findViewById(R.id.editText1);
             
             editText.setVisibility(EditText.VISIBLE);
             
             editText.setOnKeyListener(new OnKeyListener() {
		     	      @Override 
		     	      public boolean onKey(View v, int keyCode, KeyEvent event) {

		     	         if ((event.getAction() == KeyEvent.ACTION_DOWN)
		     	           && (keyCode == KeyEvent.KEYCODE_ENTER)) {

		     	         InputMethodManager imm = (InputMethodManager)getSystemService(
		     	         Context.INPUT_METHOD_SERVICE);
	     	             imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		     	            return true;
		     	         }

		     	         return false;
		     	      }
		     	   });
             
             // just initialize it to be true
             sameNameCheckBox.setChecked(true);
             
             b2.setText(getResources().getString(R.string.ok));
			  
             b2.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  // check if fully right
		        	  if (editText.getText().toString().compareTo("") == 0) {
		        		// dialog to give name!
		        		  
		        		  AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
				            builder.setMessage(getResources().getString(R.string.giveyourname))
				                   .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				                       public void onClick(DialogInterface dialog, int id) {
				                    	   
				                       }
				                   });

				            // creating dialog
				            AlertDialog alert = builder.create();
				            alert.show();
		        	  }
		        	  else if (editText.getText().toString().length() > 24) {
		        		// dialog to give a shorter name!
		        		  
		        		  AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
				            builder.setMessage(getResources().getString(R.string.lessthan25))
				                   .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				                       public void onClick(DialogInterface dialog, int id) {
				                    	   
				                       }
				                   });

				            // creating dialog
				            AlertDialog alert = builder.create();
				            alert.show();
		        	  }
		        	  else {
		        		  if (dialog_state == 0) {
		        			  
			        		  String name = editText.getText().toString();
			        		  // set the current name to chosen name
			        		  CharacterProperties.getInstance().setCharacterName(name);  
	        				  
			        		  if (sameNameCheckBox.isChecked()) {
			        			  // local name = global name
			        			  CharacterProperties.getInstance().setCharacterLocalName(name);
			        			  CharacterProperties.getInstance().setSameName(true);
			        			  
			        			  mPrefsEditor.putBoolean("FirstTimeNames", false);
	                          	   mPrefsEditor.commit();
	                          	   
	                          	   // After the dialog closes, the handler's message runs
	                          	   // firstEnableSound from the main loop, so the sound question
	                          	   // follows the name question.
	                          	   namechangedHandler.sendEmptyMessage(0);
	                          	   
			        			  noteDialog.cancel();
			        		  }
			        		  else {
			        			  dialog_state = 1;
			        			  CharacterProperties.getInstance().setSameName(false);
			        			  
			        			  // ask for a local name
			        			  notemaintext.setText(getResources().getString(R.string.givelocalname_dialog));
			        			  editText.setText("");
			        			  sameNameCheckBox.setVisibility(CheckBox.GONE);
			        		  }
		        		  }
		        		  else if (dialog_state == 1) {
		        			  // global name already given, now the local one
		        			  
		        			  String name = editText.getText().toString();
		        			  // Reached only after the length checks above, so the local name also
		        			  // has 1 to 24 characters.
		        			  CharacterProperties.getInstance().setCharacterLocalName(name); 
		        			  
		        			  mPrefsEditor.putBoolean("FirstTimeNames", false);
                       	   	  mPrefsEditor.commit();
                       	   
                       	   	  namechangedHandler.sendEmptyMessage(0);
                       	   
		        			  noteDialog.cancel();
		        		  }
		        	  }
		        	  
		         }
		      }); 
           	  return noteDialog;

       	// Managed change-name dialog: like showChangeNameDialog, but cancel is visible and resets
       	// the dialog, because the same instance is reused at the next showDialog.
       	case CHANGENAME_DIALOG:
       		  
       	  noteDialog = new Dialog(this);
       	  noteDialog.setContentView(R.layout.name_give_dialog);
       	  noteDialog.setCancelable(false);
       	  
       	  noteDialog.setTitle(getResources().getString(R.string.name_firsttime_dialog));
       	  
       	  String nameChange = String.format(getResources().getString(R.string.current_globalname_dialog), CharacterProperties.getInstance().getCharacterName());
       	  
       	  notemaintext = (TextView)noteDialog.findViewById(R.id.textView1);
       	  notemaintext.setTypeface(tf);
       	  notemaintext.setTextColor(Color.WHITE);
       	  notemaintext.setText(nameChange);
       	  
       	  sameNameCheckBox = (CheckBox)noteDialog.findViewById(R.id.checkBox1);
       	  
       	  sameNameCheckBox.setText(getResources().getString(R.string.setsamename_dialog));
		  sameNameCheckBox.setTextColor(Color.WHITE);
		  sameNameCheckBox.setTypeface(tf);
		  
		  bChangeName = (Button)noteDialog.findViewById(R.id.button1);
		  
		  bChangeName.setText(getResources().getString(R.string.change_globalname_btn));
		  
		  changingName = false;
		  
		  Button bOk = (Button)noteDialog.findViewById(R.id.button2);
		  cancelNameButton = (Button)noteDialog.findViewById(R.id.button3);
		  
		  cancelNameButton.setText(getResources().getString(R.string.cancel));
		  
		  // Returns every control to its first-step state before dismissing, so the reused dialog
		  // opens at step 0 with the current global name next time.
		  cancelNameButton.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	 // cancel dialog and reset it to its first state
	        	 noteDialog.dismiss();
	        	 
	        	 dialog_state = 0;
	        	 changingName = false;
	        	 
	        	 bChangeName.setVisibility(View.VISIBLE);
	        	 editText.setVisibility(View.GONE);
	        	 editText.setText("");
	        	 sameNameCheckBox.setVisibility(View.VISIBLE);
	        	 
	        	 String nameChange = String.format(getResources().getString(R.string.current_globalname_dialog), CharacterProperties.getInstance().getCharacterName());
	        	 notemaintext.setText(nameChange);
	         }     
	          });
		  
		  bChangeName.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	  // enable new name editing
	        	  changingName = true;
	        	  
	        	  editText.setVisibility(View.VISIBLE);
	        	  bChangeName.setVisibility(View.GONE);
	         }   
		  });
		  
		  editText = (EditText) noteDialog.findViewById(R.id.editText1);
        
		  editText.setVisibility(EditText.GONE);
        
		  editText.setOnKeyListener(new OnKeyListener() {
		     	      @Override 
		     	      public boolean onKey(View v, int keyCode, KeyEvent event) {

		     	         if ((event.getAction() == KeyEvent.ACTION_DOWN)
		     	           && (keyCode == KeyEvent.KEYCODE_ENTER)) {

		     	         InputMethodManager imm = (InputMethodManager)getSystemService(
		     	         Context.INPUT_METHOD_SERVICE);
	     	             imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		     	            return true;
		     	         }

		     	         return false;
		     	      }
		  });
        
		  // just initialize it to be true
		  sameNameCheckBox.setChecked(true);
		  
		  bOk.setText(getResources().getString(R.string.ok));
		  // Unlike showChangeNameDialog, unticking the box without changing the global name here
		  // opens the field straight away for a local name and shows cancel.
		  bOk.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  if (changingName) {
			        	  // check if fully right
			        	  if (editText.getText().toString().compareTo("") == 0) {
			        		// dialog to give name!
			        		  
			        		  AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
					            builder.setMessage(getResources().getString(R.string.giveyourname))
					                   .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					                       public void onClick(DialogInterface dialog, int id) {
					                    	   
					                       }
					                   });

					            // creating dialog
					            AlertDialog alert = builder.create();
					            alert.show();
			        	  }
			        	  else if (editText.getText().toString().length() > 24) {
			        		// dialog to give a shorter name!
			        		  
			        		  AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
					            builder.setMessage(getResources().getString(R.string.lessthan25))
					                   .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					                       public void onClick(DialogInterface dialog, int id) {
					                    	   
					                       }
					                   });

					            // creating dialog
					            AlertDialog alert = builder.create();
					            alert.show();
			        	  }
			        	  else if (dialog_state == 0) {
			        			  
			        		  String name = editText.getText().toString();
			        		  // set the current name to chosen name
			        		  CharacterProperties.getInstance().setCharacterName(name);  
			        		  
		        			  if (sameNameCheckBox.isChecked()) {
		        				  // local name = global name
		        				  CharacterProperties.getInstance().setCharacterLocalName(name);
		        				  CharacterProperties.getInstance().setSameName(true);
		        				  changingName = false;
		        				  noteDialog.dismiss();
		        			  }
		        			  else {
		        				  dialog_state = 1;
		        				  CharacterProperties.getInstance().setSameName(false);
		        				  
		        				  notemaintext.setText(getResources().getString(R.string.givelocalname_dialog));
		        				  
		        				  editText.setText("");
		        				  sameNameCheckBox.setVisibility(View.GONE);
		        				  cancelNameButton.setVisibility(View.VISIBLE);
		        			  }
			        	  }
			        	  else if (dialog_state == 1) {
		        			  
		        			  String name = editText.getText().toString();
		        			  // set the local name to chosen name
		        			  CharacterProperties.getInstance().setCharacterLocalName(name);
		        			  changingName = false;
		        			  
		        			  noteDialog.dismiss();
			        	  }
		        	  }
		        	  else if (dialog_state == 0) {
		        		  
		        		  // global name stays as saved
		        		  String name = CharacterProperties.getInstance().getCharacterName();
		        		  
		        		  // Without a new global name, a ticked box copies the saved global name
		        		  // into the local name and closes.
		        		  if (sameNameCheckBox.isChecked()) {
		        			  // local name = global name
		        			  CharacterProperties.getInstance().setCharacterLocalName(name);
		        			  CharacterProperties.getInstance().setSameName(true);
		        			  noteDialog.dismiss();
		        		  }
		        		  else {
		        			  dialog_state = 1;
		        			  CharacterProperties.getInstance().setSameName(false);
		        			  
		        			  editText.setVisibility(View.VISIBLE);
		        			  bChangeName.setVisibility(View.GONE);
		        			  
		        			  notemaintext.setText(getResources().getString(R.string.givelocalname_dialog));
		        			  
		        			  editText.setText("");
		        			  sameNameCheckBox.setVisibility(View.GONE);
		        			  cancelNameButton.setVisibility(View.VISIBLE);
		        		  }
		        	  }
		        	  else if (dialog_state == 1) {
		        		  
		        		  String name = editText.getText().toString();
		        		  // set the local name to chosen name
		        		  CharacterProperties.getInstance().setCharacterLocalName(name);
		        		  
		        		  noteDialog.dismiss();
		        	  }
		        	  
		         }
		  }); 
		  
       	  return noteDialog;
       		
       	default:
       		return null;
       }
       }
	
	/**
	 * Runs firstEnableSound on the main thread once the give-name dialog has accepted a name.
	 */
	private Handler namechangedHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				firstEnableSound();
			}
	};
	
	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {
			progressDialog.hide();
		}
	};

     /**
      * Handles a direct tap on a gallery item: the work is posted to galleryclickhandler, which
      * sets selectedPosition to the tapped item and then opens the unlock dialog or the
      * extra-stuff page.
      */
     private class MyItemClickListener implements OnItemClickListener
     {
         public void onItemClick(AdapterView<?> arg0, View arg1, final int gallerypos,
                 long galleryid)
         {
        	 galleryclickhandler.post(new Runnable() {
        		 
        		 public void run() {
        			 selectedPosition = gallerypos;
        			 LockItem lockItem = getLockItem(gallerypos);
        			 
        			 if (LockRegister.getInstance().isItemLocked(lockItem.getCode())) {
        				 // offer unlocking the map
        				 levelLockDialogShow(lockItem.getCode());
        			 }
        			 else {
        				 toScreen(EXTRASTUFF_SCREEN);
        			 }
        		 }
        	 });
         }
     }
     
     /**
      * Gallery adapter with one thumbnail per map; item and id are just the position, so
      * getLockItem and startGame depend on this order matching the Map level constants.
      */
     public class ImageAdapter extends BaseAdapter
     {
         int mGalleryItemBackground;
         private Context mContext;
         
         private Integer[] mImageIds = {
                 R.drawable.level_bus_stop_thumb,
                 R.drawable.level_park_thumb,
                 R.drawable.level_farm_thumb,
                 R.drawable.level_military_field_thumb,
                 R.drawable.level_bridge_thumb,
                 R.drawable.level_town_thumb,
                 R.drawable.level_dock_thumb,
                 R.drawable.level_ski_thumb,
                 R.drawable.level_forest_thumb
         };

         public ImageAdapter(Context c)
         {
             mContext = c;
             // Reads the first attribute of the aGallery styleable from the activity theme, 0 if
             // unset, and recycles the TypedArray as the framework requires once its values are
             // read.
             TypedArray typedArray = obtainStyledAttributes(R.styleable.aGallery);
             mGalleryItemBackground = typedArray.getResourceId(0, 0);
             typedArray.recycle();
         }

         @Override
         public int getCount()
         {
             return mImageIds.length;
         }

         @Override
         public Object getItem(int position)
         {
             return position;
         }

         @Override
         public long getItemId(int position)
         {
             return position;
         }
         
         int actPosition;

         @Override
         public View getView(int position, View convertView, ViewGroup parent)
         {
        	// Makes a fresh GalleryImageView for each call and does not reuse convertView; the
        	// view gets the map's lock code and a newly decoded thumbnail.
        	LockItem lockItem = getLockItem(position);
         	  
         	  GalleryImageView i = new GalleryImageView(mContext, tf, lockItem.getCode());
             
             actPosition = position;
             
             i.setImageBitmap(BitmapFactory.decodeResource(getResources(), 
	                        mImageIds[position]));
             
             // Item size follows screenSize: above 1.5 gives 420x296, above 0.95 gives 280x197,
             // otherwise 215x148, so a 0.90 screen gets the smallest thumbnails.
             if (Settings.screenSize > 1.5f) {
            	 i.setLayoutParams(new Gallery.LayoutParams(420, 296));
             }
             else {
            	 if (Settings.screenSize > 0.95f) {
            		 i.setLayoutParams(new Gallery.LayoutParams(280, 197));
            	 }
            	 else {
            		 i.setLayoutParams(new Gallery.LayoutParams(215, 148));
            	 }
             }

             i.setScaleType(ImageView.ScaleType.FIT_CENTER);
            
             return i;
         }
     }
     
     /**
      * One listener per shop tab, shared by the three slots of that kind; the stored tab name is
      * passed to startShopActivity on each tap.
      */
     private class ShopOnClickListener implements OnClickListener {
 	   
 	   private String type;
 	   
 	   public ShopOnClickListener(String t) {
 		   this.type = t;
 	   }

		@Override
		public void onClick(View v) {
			startShopActivity(this.type);
		}
 	}
}
