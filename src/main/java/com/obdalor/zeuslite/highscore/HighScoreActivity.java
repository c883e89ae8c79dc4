/*
 * Shows a game high-score table, read either from the local HighScoreStore database or from a
 * remote score server, chosen by the "type" intent extra. A spinner change or a registration posts
 * to `handler`, which shows a loading dialog and starts a ProgressThread. That thread fills
 * `m_orders` through getLocalScores or getGlobalScores and then runs `returnRes` on the UI thread
 * to refill the list and scroll to the player's rank. The global path first uploads any better
 * local score, then downloads the table. Renaming, registration and the Facebook wall post run
 * through dialogs and a RegisterProgressThread that share the progress dialog and preference
 * fields.
 */
package com.obdalor.zeuslite.highscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdalor.zeuslite.CharacterProperties;
import com.obdalor.zeuslite.ContactsSpinnerAdapater;
import com.obdalor.zeuslite.FacebookRequestListener;
import com.obdalor.zeuslite.HighScoreStore;
import com.obdalor.zeuslite.MusicManager;
import com.obdalor.zeuslite.R;
import com.obdalor.zeuslite.Settings;
import com.obdalor.zeuslite.UserRegisterActivity;
import com.obdalor.zeuslite.util.SHA1Encoder;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker threads read the selection fields actmode, actdifficulty and actlevel set by the spinner
 * listeners on the UI thread. They write m_orders and myrank, which returnRes then reads on the UI
 * thread.
 */
public class HighScoreActivity extends Activity implements UserRegisterActivity{

	private ListView mListView;
	private Button backButton, postButton;
	private Spinner levelSpinner, modeSpinner;
	private OrderAdapter m_adapter;
	private Runnable viewOrders;
	/**
	 * Each load replaces this with a fresh list, so it is not the list the adapter was built on;
	 * returnRes copies its rows into the adapter.
	 */
	private ArrayList<PersonInfo> m_orders = null;

	private SharedPreferences prefs;
	private SharedPreferences.Editor mPrefsEditor;

	private JSONObject dataJson, requestJson;

	private boolean firstMode = true, firstLevel = true;
	/**
	 * Set only by uploadAllHighScore, to the highest server score seen across levels 0 to 5, or -1
	 * when no reply parsed.
	 */
	private int myscore = -1;// best own score on the server
	/**
	 * 1 selects the time-challenge tables (difficulty forced to 0); 2 selects the survival tables,
	 * with the difficulty taken from the mode spinner.
	 */
	private int actmode = 1;
	private int actdifficulty = 0;
	/**
	 * In local mode this is the level spinner position; in global mode it is the position minus
	 * one, so -1 means all levels.
	 */
	private int actlevel = 0;
	private String actualrank = "";
	ProgressDialog progressDialog;
	ProgressThread progressThread;
	RegisterProgressThread regProgressThread;
	private Typeface tf;
	private String type;// local, or global HS
	List<NameValuePair> nameValuePairs2;
	/**
	 * Rank string returned by the server for the selected level; it drives row highlighting, the
	 * scroll position and the wall-post text, and stays "" in all-levels mode.
	 */
	private String myrank = ""; //own rank for highlighting
	private HighScoreStore hst;
	Dialog globalnamedialog;
	EditText et;

	/**
	 * Every message opens a new cancellable loading dialog and starts a new ProgressThread;
	 * progressDialog always points at the latest dialog, which returnRes dismisses when loading
	 * ends.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			progressDialog = ProgressDialog.show(HighScoreActivity.this, "",
					getResources().getString(R.string.loading), true);
			progressDialog.setCancelable(true);
			// Cancelling the load closes the whole screen instead of leaving an empty table.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					finish();
				}

			});
			progressThread = new ProgressThread(handler);
			progressThread.start();
		}
	};
	/**
	 * Worker threads send to this Handler so the alert is built on the main thread where it was
	 * created; pressing OK finishes the activity.
	 */
	private Handler noNetHandler = new Handler() {
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					HighScoreActivity.this);
			builder.setMessage(
					getResources().getString(R.string.nonetwork))
					.setNegativeButton(getResources().getString(R.string.ok),
					
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}; // handler
	/**
	 * Confirms a successful wall post; its OK button only closes the alert.
	 */
	private Handler postSuccessfulHandler = new Handler() {
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					HighScoreActivity.this);
			builder.setMessage(
					getResources().getString(R.string.facebookranksuccessful))
					.setNegativeButton(getResources().getString(R.string.ok),
					
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}; // handler
	
	/**
	 * Shown when the wall-post reply contains "error" or the request throws IOException.
	 */
	private Handler fbErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					HighScoreActivity.this);
			builder.setMessage(
					getResources().getString(R.string.fberror))
					.setNegativeButton(getResources().getString(R.string.ok),
					
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}; // handler

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (Settings.isSounds())
			MusicManager.start(this, 0);

		prefs = getSharedPreferences("ZeusPrefs", MODE_PRIVATE);
		mPrefsEditor = prefs.edit();

		setContentView(R.layout.hschoose);

		tf = Typeface.createFromAsset(getAssets(), "Georgia_Bold.ttf");

		backButton = (Button) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();
			} //onclick
		});
		// Posting needs a single-level server rank, so the button stays hidden until the level
		// listener picks a real level, and is removed entirely for local tables.
		postButton = (Button) findViewById(R.id.fbpostbutton);
		postButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Without an active connection only the no-network alert appears, and its OK
				// button ends the activity.
				if (!checkNet()) {
					noNetHandler.sendEmptyMessage(0);
				} else {
					postToWall();
				} 
				
				} //onclick
		});postButton.setVisibility(View.INVISIBLE);

		hst = new HighScoreStore(this);
		hst.open();
		hst.close();
		
		// Must be "local" or "global"; every later branch compares against these, and a missing
		// extra makes compareTo throw.
		type = this.getIntent().getStringExtra("type");

		TextView twglobal = (TextView) findViewById(R.id.globaltext);
		twglobal.setTypeface(tf);
		twglobal.setTextColor(Color.WHITE);

		if (type.compareTo("local") == 0) {
			twglobal.setText(this.getResources().getString(R.string.local_hs));
			postButton.setVisibility(View.GONE);
		}
		else{
			// Global lists start with an all-levels entry at spinner position 0, so the default -1
			// matches that first item.
			actlevel = -1; // -1 == all levels
		}
		

		TextView twname = (TextView) findViewById(R.id.hsusername);
		twname.setTypeface(tf);
		twname.setTextColor(Color.WHITE);
		TextView twscore = (TextView) findViewById(R.id.hsscore);
		twscore.setTypeface(tf);
		twscore.setTextColor(Color.WHITE);
		
		TextView twrank = (TextView) findViewById(R.id.hsrank);
		twrank.setTypeface(tf);
		twrank.setTextColor(Color.WHITE);

		levelSpinner = (Spinner) findViewById(R.id.modespinner);
		modeSpinner = (Spinner) findViewById(R.id.levelspinner);

		List<String> lvlContent = Arrays.asList(getResources().getStringArray(
				R.array.level_array));
		if (type.compareTo("global") == 0) { //global list starts with an all-levels entry
			 lvlContent = Arrays.asList(getResources().getStringArray(
					R.array.level_array2));
		}
			

		ContactsSpinnerAdapater lvlAdapter = new ContactsSpinnerAdapater(
				lvlContent, this, tf);
		List<String> modeContent = Arrays.asList(getResources().getStringArray(
				R.array.mode_array));
		ContactsSpinnerAdapater modeAdapter = new ContactsSpinnerAdapater(
				modeContent, this, tf);

		levelSpinner.setAdapter(lvlAdapter);
		modeSpinner.setAdapter(modeAdapter);
		// Both listeners skip their first callback, because that callback is the spinner's initial
		// selection and the initial load is started below.
		levelSpinner.setOnItemSelectedListener(new LevelOnItemSelectedListener());

		modeSpinner.setOnItemSelectedListener(new ModeOnItemSelectedListener());
		m_orders = new ArrayList<PersonInfo>();
		// The adapter keeps this first list; later loads assign new lists to m_orders, so rows
		// reach the adapter only through returnRes.
		this.m_adapter = new OrderAdapter(this, R.layout.hs_listitem, m_orders);
		mListView = (ListView) findViewById(R.id.hslist);
		mListView.setAdapter(this.m_adapter);
		
		// A pending name change must be sent to the server first; registering then triggers the
		// table load through registerUser, so the load is not also started here.
		if (type.compareTo("global") == 0 && prefs.getBoolean("ZeusGlobalNameChanged", false) == true) {
			registering(false,true);
			
		} else {
			handler.sendEmptyMessage(0);
		}
		
		
		
		
		if (type.compareTo("local") == 0) { // only in local Highscore there is
			if (Settings.isThereAds(prefs, mPrefsEditor)){ // advertisement
				AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
				LinearLayout layout = (LinearLayout)findViewById(R.id.adlay);
				layout.addView(adView);
				AdRequest request = new AdRequest();
				adView.loadAd(request);
			} //if ads
			
		}//local hs
	}//Oncreate

	/**
	 * Runs on the UI thread after a load: it refills the adapter from m_orders, closes the loading
	 * dialog and scrolls near the player's own row.
	 */
	private Runnable returnRes = new Runnable() {

		public void run() {
			// Clearing first keeps rows from the previous mode or level out of the new table, even
			// when the new load returned nothing.
			m_adapter.clear();
			if (m_orders != null && m_orders.size() > 0) {
				m_adapter.notifyDataSetChanged();
				for (int i = 0; i < m_orders.size(); i++)
					m_adapter.add(m_orders.get(i));
			}
			progressDialog.dismiss();
			m_adapter.notifyDataSetChanged();
			
			// For rank "12", rankgoto is 11, then 7, so the own row appears a few lines below the
			// top. For rank "3", rankgoto is 2, which falls back to 0. An empty myrank scrolls to
			// the top.
			if (myrank.compareTo("") != 0){
				int rankgoto = Integer.parseInt(myrank)-1;
				if (rankgoto > 5){
					rankgoto = rankgoto -4;
				} else rankgoto = 0;
				
				// Only 500 rows are requested, so a position of 500 or more cannot be in the list
				// and the view stays at the top.
				if (rankgoto >= 500) rankgoto = 0;
				mListView.setSelection(rankgoto);
			
			} else mListView.setSelection(0);
			
		}
	};

	private void getOrders() {
		try {
			m_orders = new ArrayList<PersonInfo>();
			for (int i = 0; i < 50; i++) {
				PersonInfo o = new PersonInfo();
				o.setPersonRank(i + 1 + ".");
				o.setPersonName("player" + i);
				if (i % 3 == 0)
					o.setPersonName("hosszujancsioszthat");
				o.setPersonScore((50 - i) * 1000);
				m_orders.add(o);
			}
			Log.i("ARRAY", "" + m_orders.size());
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", e.getMessage());
		}
		runOnUiThread(returnRes);
	}

/**
 * Runs on ProgressThread. It first pushes any better local score to the server, then requests up
 * to 500 rows of the selected table and parses the JSON array into PersonInfo rows.
 */
private void getGlobalScores(){
	if (!checkNet()){
		noNetHandler.sendEmptyMessage(0);
		
	} else{
		HttpRequest httpreq = new HttpRequest();

		m_orders = new ArrayList<PersonInfo>();
		Map<String, String> dataMap = new HashMap<String, String>();
		Map<String, String> requestMap = new HashMap<String, String>();
		String reply;
		

		

		
		// Uploading before the query means the downloaded table already contains the player's
		// newest best score, and it also sets myrank and myscore.
		if (actlevel >= 0) {// single level
			this.uploadHighScores();

		} else {
			// all levels: upload the best score of every level
			this.uploadAllHighScore();
		} //else
		
		dataMap.clear();
		dataMap.put("game_id", "1");
		// The server mode number is the sum: time challenge gives 1 + 0 = 1, and survival at
		// spinner position 2 gives 2 + 2 = 4.
		dataMap.put("game_mode", "" + (actmode + actdifficulty));
		dataMap.put("per_page", "500");
		if (actlevel >= 0) dataMap.put("map", "" + getChangedLevel(actlevel)); //all levels: no map filter
		dataMap.put("lobby_id", "1");
		
		dataJson = new JSONObject(dataMap);
		requestMap.clear();
		requestMap.put("structure_version", "1.0");
		requestMap.put("api_action", "get_highscore_table");
		requestMap.put("api_key", "apikey");
		requestMap.put("signature", "signthis");
		requestMap.put("data", dataJson.toString());

		requestJson = new JSONObject(requestMap);
		// Read requests go to urlquery; score updates and registration go to urlwebapi.
		reply = httpreq.sendJSONPost(urlquery, requestJson);
		
		try {

			JSONArray responseJSON = new JSONArray(reply);

			String x = "JSON parsed.\nThere are [" + responseJSON.length()
					+ "]\n\n";

			// Set to the number of rows in the reply.
			ownposition = responseJSON.length();
			
			
			
			for (int i = 0; i < responseJSON.length(); i++) {
				JSONObject post = responseJSON.getJSONObject(i);
				x += "------------\n";
				x += "rank:" + post.getString("rank") + "\n";
				x += "score:" + post.getString("score") + "\n";
				x += "name:" + post.getString("nickname") + "\n\n";
				
				PersonInfo o = new PersonInfo();
				o.setPersonRank(post.getString("rank") + ".");
				o.setPersonName(post.getString("nickname"));
				o.setPersonScore(Integer.parseInt(post.getString("score")));
				m_orders.add(o);
				
				
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply shows the no-network alert, but the rows parsed before the error
			// stay in m_orders and returnRes still runs.
			noNetHandler.sendEmptyMessage(0);
		}
		
		
		
		runOnUiThread(returnRes);
	}//else
}

/**
 * Runs on ProgressThread. It reads every row of the table named by Settings.getHSTableName for the
 * current mode, level and difficulty, in cursor order, using the HighScoreStore column indexes.
 */
private void getLocalScores(){
	 m_orders = new ArrayList<PersonInfo>();

		hst.open();
		String tablename = Settings.getHSTableName(actmode, actlevel,
				actdifficulty);
		Cursor c = hst.getAllHighScores(tablename);
		// moveToFirst returns false for an empty table, which leaves m_orders empty so returnRes
		// shows a blank list.
		if (c.moveToFirst()) {// if scores are available
			do {

				PersonInfo o = new PersonInfo();
				o.setPersonRank(c.getInt(HighScoreStore.INDEX_RANK) + ".");
				o.setPersonName(c.getString(HighScoreStore.INDEX_NAME));
				o.setPersonScore(c.getInt(HighScoreStore.INDEX_POINTS));
				m_orders.add(o);
			} while (c.moveToNext());
		}
		c.close();
		hst.close();
		runOnUiThread(returnRes);

}
/**
 * All-levels counterpart of uploadHighScores: for each level 0 to 5 it asks the server for the
 * player's record and uploads the local best when it is higher. It reads rather than keeps the
 * server rank.
 */
private void uploadAllHighScore(){
	HttpRequest httpreq = new HttpRequest();

	m_orders = new ArrayList<PersonInfo>();
	Map<String, String> dataMap = new HashMap<String, String>();
	Map<String, String> requestMap = new HashMap<String, String>();
	String reply;
	
	int helpbestmyscore = -1;
	int actualscore = -1;
	
	TelephonyManager mTelephonyMgr;
	mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	String deviceId = mTelephonyMgr.getDeviceId();
	
	// Fixed to levels 0 to 5; each level's server map number comes from getChangedLevel.
	for (int incrementLevel = 0; incrementLevel <= 5; incrementLevel++) {
		dataMap.put("device_id",deviceId);
		dataMap.put("game_id", "1");
		dataMap.put("game_mode", "" + (actmode + actdifficulty));
		dataMap.put("map", "" + getChangedLevel(incrementLevel));
		dataMap.put("lobby_id", "1");
		
		dataJson = new JSONObject(dataMap);
		requestMap.clear();
		requestMap.put("structure_version", "1.0");
		requestMap.put("api_action", "get_rank_and_highscore_for_user");// get	own
		// results
		requestMap.put("api_key", "apikey");
		requestMap.put("signature", "signthis");
		requestMap.put("data", dataJson.toString());

		requestJson = new JSONObject(requestMap);
		reply = httpreq.sendJSONPost(urlquery, requestJson);
		
		// Reset for every level, so a failed lookup counts as -1 and cannot carry over a score
		// from the level before.
		actualscore = -1;// actual player's score
		try {
			JSONObject responseObj = new JSONObject(reply);
			actualscore = responseObj.getInt("highscore");
			responseObj.getInt("rank");
			// Keeps the highest server score over all levels; it becomes myscore after the loop.
			if (helpbestmyscore < actualscore) helpbestmyscore = actualscore;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		hst.open();
		
		// The local best is the larger of the database value and the preference value read below.
		int highest = hst.getHighestHighScorePoint(Settings.getHSTableName(
				actmode, incrementLevel, actdifficulty), prefs);
		hst.close();
		// upload highscore
		com.obdalor.zeuslite.Map m = com.obdalor.zeuslite.Map
				.getInstance();
		
				String mapmode;
				// Builds the preference key suffix. For time challenge at level 2 it is (1 + 2) +
				// "0" = "30". For mode 2, level 2 and difficulty 3 it is "2" + "2" + "3" = "223".
				if (actmode == 1) // if tc
					mapmode = (new StringBuilder(String.valueOf(actmode + incrementLevel))).append("0")
							.toString();
				else
					mapmode = (new StringBuilder(
							String.valueOf(incrementLevel))).append(
							String.valueOf(actmode)).append(
							String.valueOf(actdifficulty)).toString();
				
			
		
			// A missing key counts as 0.
			int prefhighest = prefs.getInt(
					"Pointsbelow400" + mapmode, 0);
	
			if (prefhighest > highest)
				highest = prefhighest;

		
		// The upload happens only when the local best beats the server value. Because a failed
		// lookup leaves -1, any local best of 0 or more is then sent.
		if (actualscore < highest) {
			// it is high score.
			dataMap.clear();
			dataMap.put("device_id",deviceId);
			dataMap.put("game_id", "1");
			dataMap.put("game_mode", "" + (actmode + actdifficulty));
			dataMap.put("map", "" + getChangedLevel(incrementLevel));
			dataMap.put("lobby_id", "1");
			dataMap.put("score", "" + highest);
			dataJson = new JSONObject(dataMap);
			requestMap.clear();
			requestMap.put("structure_version", "1.0");
			requestMap.put("api_action", "update_highscore");
			requestMap.put("api_key", "apikey");
			requestMap.put("signature", "signthis");
			requestMap.put("data", dataJson.toString());

			requestJson = new JSONObject(requestMap);
			reply = httpreq.sendJSONPost(urlwebapi, requestJson);
		}//if
		
		
		// Both maps are reused on the next level, so they are emptied to keep no key from this
		// pass.
		dataMap.clear();
		requestMap.clear();
	}//for
	// No single rank covers every level, so this empty value turns off highlighting and scrolling
	// in returnRes.
	myrank = "";//there is no single rank over all levels
	myscore = helpbestmyscore;
}
/**
 * Single-level upload. It fetches the player's server score and rank for actlevel, works out the
 * local best from the database and preferences, and sends update_highscore only when the local
 * value is higher.
 */
private void uploadHighScores() {
	
		HttpRequest httpreq = new HttpRequest();

		m_orders = new ArrayList<PersonInfo>();
		Map<String, String> dataMap = new HashMap<String, String>();
		Map<String, String> requestMap = new HashMap<String, String>();
		String reply;
		int actualscore = -1;// actual player's score
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = mTelephonyMgr.getDeviceId();
		dataMap.put("device_id",deviceId);
		dataMap.put("game_id", "1");
		dataMap.put("game_mode", "" + (actmode + actdifficulty));
		dataMap.put("map", "" + getChangedLevel(actlevel));
		dataMap.put("lobby_id", "1");
		
		dataJson = new JSONObject(dataMap);
		requestMap.clear();
		requestMap.put("structure_version", "1.0");
		requestMap.put("api_action", "get_rank_and_highscore_for_user");// get	own
		// results
		requestMap.put("api_key", "apikey");
		requestMap.put("signature", "signthis");
		requestMap.put("data", dataJson.toString());

		requestJson = new JSONObject(requestMap);
		reply = httpreq.sendJSONPost(urlquery, requestJson);
		
		try {
			JSONObject responseObj = new JSONObject(reply);
			actualscore = responseObj.getInt("highscore");
			// This rank is what later highlights the row, positions the list and fills the wall
			// post.
			myrank = responseObj.getString("rank");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// get actual highscore
		
		hst.open();
		int highest = hst.getHighestHighScorePoint(Settings.getHSTableName(actmode,	actlevel, actdifficulty), prefs);
		hst.close();
		com.obdalor.zeuslite.Map m = com.obdalor.zeuslite.Map.getInstance();

		String mapmode;
			// Same key scheme as uploadAllHighScore; for mode 2, level 1 and difficulty 4 the
			// string concatenation gives "124".
			if (actmode == 1) // if tc
				mapmode = (new StringBuilder(	String.valueOf(actlevel + actmode))).append("0").toString();
			else mapmode = "" + actlevel + actmode + actdifficulty;
										
		
		
		int prefhighest = prefs.getInt(
				"Pointsbelow400" + mapmode, 0);
		// The expected signature is the SHA1Encoder output for the stored number.
		String revealmsg = SHA1Encoder.encryptEncode(""+prefhighest);
		
		// The signature preference defaults to that expected value, so when no signature is stored
		// the preference score is accepted as-is.
		String realhex = prefs.getString("PointsBelowSignature", revealmsg);
		
		if (realhex.compareTo(SHA1Encoder.encryptEncode(""+prefhighest)) != 0) prefhighest = 0; //ignore a value whose signature doesn't match

		if (prefhighest > highest)
			highest = prefhighest;

		// The server keeps its score when it is equal or higher; only a strictly higher local
		// value is sent.
		if (actualscore < highest) {
			// it is high score.
			dataMap.clear();
			dataMap.put("device_id",deviceId);
			dataMap.put("game_id", "1");
			dataMap.put("game_mode", "" + (actmode + actdifficulty));
			dataMap.put("map", "" + getChangedLevel(actlevel));
			dataMap.put("lobby_id", "1");
			dataMap.put("score", "" + highest);
			dataJson = new JSONObject(dataMap);
			requestMap.clear();
			requestMap.put("structure_version", "1.0");
			requestMap.put("api_action", "update_highscore");
			requestMap.put("api_key", "apikey");
			requestMap.put("signature", "signthis");
			requestMap.put("data", dataJson.toString());

			requestJson = new JSONObject(requestMap);
			reply = httpreq.sendJSONPost(urlwebapi, requestJson);
		}
	}


	

	@Override
	protected void onPause() {
		super.onPause();
		// Music keeps playing only when the back key set continueMusic just before leaving.
		if (!this.continueMusic)
			MusicManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so that a later pause, for example the screen turning off, pauses the music.
		continueMusic = false;
		if (Settings.isSounds())
			MusicManager.start(this, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared when the activity is no longer visible.
		continueMusic = false;
	}

	/**
	 * Starts as true, so a pause before the first onResume does not pause the music.
	 */
	boolean continueMusic = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving with back hands the music on to the previous screen instead of pausing it in
			// onPause.
			continueMusic = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Name changes apply only to server tables, so local mode gets an empty menu.
		if (type.compareTo("global") == 0){
			MenuItem i = menu.add(0, 0, 0, this.getResources().getString(R.string.changename));
			 i.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						//Show a dialog for change name
						globalnamedialog = new Dialog(HighScoreActivity.this);
						globalnamedialog.setContentView(R.layout.highscoredialog);
						globalnamedialog
								.setTitle(HighScoreActivity.this.getResources().getString(R.string.global_hs_name_title));
						Button bt = (Button) globalnamedialog.findViewById(R.id.okaybtn);
						et = (EditText) globalnamedialog
								.findViewById(R.id.editName);
						TextView tv = (TextView) globalnamedialog
								.findViewById(R.id.hsText);
						// Enter only hides the soft keyboard; returning true consumes the key so
						// no newline is added to the name.
						et.setOnKeyListener(new EditText.OnKeyListener() {

							public boolean onKey(View v, int keyCode, KeyEvent event) {
								boolean handled = false;

								if ((event.getAction() == KeyEvent.ACTION_DOWN)
										&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
									handled = true;
								}
								return handled;
							}
						});

						tv.setText(getResources().getString(R.string.globalhsname));

						
						//ok btn pressed
						bt.setOnClickListener(new View.OnClickListener() {

							public void onClick(View arg0) {
								if (et.getText().toString().compareTo("") == 0) { //too short
									AlertDialog.Builder builder = new AlertDialog.Builder(
											HighScoreActivity.this);
									builder.setMessage(
											getResources().getString(R.string.giveyourname))
											.setNegativeButton(getResources()
													.getString(R.string.ok),
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int id) {

														}
													});
									AlertDialog alert = builder.create();
									alert.show();

								} else

								if (et.getText().toString().length() > 24) { //too long
									// An empty name or one over 24 characters only brings up an
									// alert and leaves the name dialog open for another try.
									AlertDialog.Builder builder2 = new AlertDialog.Builder(
											HighScoreActivity.this);
									builder2.setMessage(
											getResources()
													.getString(R.string.lessthan25))
											.setNegativeButton(getResources()
													.getString(R.string.ok),
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int id) {

														}
													}); // negativebutton
									AlertDialog alert2 = builder2.create();
									alert2.show();
								} else { //good length
									//update name in charprop
								
									CharacterProperties.getInstance().setCharacterName(
											et.getText().toString());
									
									// Stores the new name locally, then registers it with the
									// server, which closes the name dialog and reloads the table.
									registering(false,false);
									
								} // else
							} //onclick
						});//okbtn

						
						
						globalnamedialog.show();
						
						
						return true;
					}
				});

		}//if global hs
		
		return true;
	} //creatoptionsmenu
	
	/**
	 * Shows a "registering" dialog and starts RegisterProgressThread. The name dialog exists only
	 * when called from the rename menu, so it is dismissed only for the non-Facebook, non-startup
	 * case.
	 */
	public void registering(boolean isFb, boolean isNewName){
		progressDialog = ProgressDialog.show(this, "",
				this.getResources().getString(R.string.registering), true);
		progressDialog.setCancelable(true);
		
		if (!isFb && !isNewName) globalnamedialog.dismiss();
		
	
		// The new thread captures the registering dialog now, before registerUser's reload
		// replaces progressDialog with a loading dialog.
		regProgressThread = new RegisterProgressThread(isFb,isNewName);
		regProgressThread.start();
		
	}
	/**
	 * Runs on RegisterProgressThread. It sends the device id, the current character name, the
	 * stored Facebook e-mail and id, the screen size and the device model as a register_user
	 * request.
	 */
	private void registerUser(boolean isfaceReg){
		HttpRequest httpreq = new HttpRequest();

		Map<String, String> dataMap = new HashMap<String, String>();
		Map<String, String> requestMap = new HashMap<String, String>();
		String reply;
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = mTelephonyMgr.getDeviceId();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		dataMap.put("device_id",deviceId);
		dataMap.put("user_nickname",
				CharacterProperties.getInstance().getCharacterName());

		// When no Facebook login is stored, fixed placeholder e-mail and id values are sent.
		dataMap.put("user_email",
				prefs.getString("facebookEmail", "nomail@nomail.com"));

		dataMap.put("user_fbconnect_id",
				prefs.getString("facebookID", "noID"));

		dataMap.put("user_phone_screen_resolution", "" + dm.widthPixels
				+ "x" + dm.heightPixels);

		dataMap.put("user_phone_device_name", Build.MODEL);

		JSONObject dataJson = new JSONObject(dataMap);
		requestMap.put("structure_version", "1.0");
		requestMap.put("api_action", "register_user");
		requestMap.put("api_key", "apikey");
		requestMap.put("signature", "signthis");

		requestMap.put("data", dataJson.toString());

		JSONObject requestJson = new JSONObject(requestMap);
		reply = httpreq.sendJSONPost(urlwebapi, requestJson);
		// For a name registration the pending-name flag is cleared and committed, and a table
		// reload is queued; a Facebook registration does neither.
		if (!isfaceReg){
			 mPrefsEditor.putBoolean("ZeusGlobalNameChanged", false);
			 mPrefsEditor.commit();
			 handler.sendEmptyMessage(0);
		}
			
	}
	private String fullpoststring;
	/**
	 * Builds a message from resource strings, the current rank, mode and level labels, the local
	 * date and the store page. After Facebook authorization it posts this to the user's feed and
	 * reports the result through Handler dialogs.
	 */
	private void postToWall() {
		
		String poststring1 = getResources().getString(R.string.glpoststring1);
		String poststring2 = getResources().getString(R.string.glpoststring2);
		String poststring3 = getResources().getString(R.string.glpoststring3);
		
		String modestring,levelstring;
		// Mode 2 maps difficulty 1 to 4 to the survival labels, with any other value shown as
		// easy; every mode other than 2 is labelled time challenge.
		switch(actmode){
		case 1:
			modestring = getResources().getString(R.string.time_challenge);
			break;
			
		case 2:
			
			switch(actdifficulty){
			case 1:
				modestring = getResources().getString(R.string.surv_easy);
				break;
			case 2:
				modestring = getResources().getString(R.string.surv_normal);
				break;
			case 3:
				modestring = getResources().getString(R.string.surv_hard);
				break;
			case 4:
				modestring = getResources().getString(R.string.surv_extrahard);
				break;
				default:
					modestring = getResources().getString(R.string.surv_easy);
					break;
			}
			break;
			default:
				modestring = getResources().getString(R.string.time_challenge);
				break;
			
		}
		String []levels = getResources().getStringArray(R.array.level_array2);
		
		// For example, actlevel 2 reads index 3. The post button is visible only when actlevel is
		// 0 or more, so index 0 is never used here.
		levelstring = levels[actlevel+1]; //first level is the allscores. actlevel is menu-1
		
		
		
		// Kept in a field because the authorization callback below builds the request from it.
		fullpoststring = poststring1+" "+this.myrank+ " "+ poststring2+" "+modestring+" - "+levelstring+poststring3+"\n"+(new Date()).toLocaleString()+"\n\n"+"https://market.android.com/details?id=com.obdalor.zeuslite \n";
		
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		// On success, the "me" request goes through the async runner, while the feed post runs
		// directly inside this callback. Errors and cancellation show nothing.
		facebook.authorize(this, FACEBOOK_PERMISSIONS, new Facebook.DialogListener() {
		    public void onComplete(Bundle values) {
		    	 mAsyncRunner.request("me",
		                 new FacebookRequestListener(HighScoreActivity.this,HighScoreActivity.this,prefs,mPrefsEditor));
		    	Bundle parameters = new Bundle();
		            parameters.putString("message", fullpoststring);
		            try{
		            	String response = facebook.request("me/feed", parameters, "POST");
		            	// Success is decided by a substring test on the raw response text, not by
		            	// parsing it.
		            	if (!response.contains("error")) postSuccessfulHandler.sendEmptyMessage(0); else fbErrorHandler.sendEmptyMessage(0);
		            	
		            }catch(IOException e){
		            	e.printStackTrace();
		            	fbErrorHandler.sendEmptyMessage(0);
		            }
		    }
		    public void onFacebookError(FacebookError error) {}
		    public void onError(DialogError e) {}

			public void onCancel() {
				
			}
		});

		
	}//postToWall
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login result back to the Facebook object so that authorize can call its
		// listener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Returns true only when an active network exists and reports itself connected.
	 */
	public boolean checkNet() {
		boolean netok = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			// getActiveNetworkInfo returns null when no network is active; the resulting
			// NullPointerException is caught and treated as offline.
			netok = cm.getActiveNetworkInfo().isConnected();

		} catch (NullPointerException e) {
			netok = false;
		}
		return netok;
	}
	
	/**
	 * Draws one table row per PersonInfo using the shared Georgia bold typeface, and highlights
	 * the player's own row.
	 */
	private class OrderAdapter extends ArrayAdapter<PersonInfo> {

		private ArrayList<PersonInfo> items;

		public OrderAdapter(Context context, int textViewResourceId,
				ArrayList<PersonInfo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled views are reused as they are, so every property set below must be set on
			// both branches.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.hs_listitem, null);
			}

			PersonInfo o = items.get(position);
			String rowRank = o.getPersonRank();
			String myRankLabel = myrank + ".";
			String glname = CharacterProperties.getInstance()
					.getCharacterName();
			// Both rank and name must match; matching the rank alone could mark another player at
			// the same rank. With myrank "" the label "." never equals a rank like "1.", so
			// nothing is highlighted.
			if (rowRank.compareTo(myRankLabel) == 0
					&& glname.compareTo(o.getPersonName()) == 0) {
								
				v.setBackgroundColor(Color.parseColor("#4188b2"));
			} else
				v.setBackgroundColor(0x00000000);

			TextView rank = (TextView) v.findViewById(R.id.itemrank);
			TextView name = (TextView) v.findViewById(R.id.itemusername);
			TextView score = (TextView) v.findViewById(R.id.itemscore);

			// Each field is filled only when the inflated layout contains it.
			if (rank != null) {
				rank.setTypeface(tf);
				rank.setTextColor(Color.WHITE);
				rank.setText(o.getPersonRank() + "");
			}
			if (name != null) {
				name.setTypeface(tf);
				name.setTextColor(Color.WHITE);
				name.setText(o.getPersonName() + "");
			}
			if (score != null) {
				score.setTypeface(tf);
				score.setTextColor(Color.WHITE);
				score.setText("" + o.getPersonScore());
			}

			return v;
		}
	}
	
	/**
	 * Converts a spinner level index into the server's map number: 0 becomes 1, 1 becomes 4 and 4
	 * becomes 0, 2 and 3 and 5 to 8 stay the same, and anything else, including -1, becomes 1.
	 */
	private int getChangedLevel(int gotActLevel) {
		int changedLevel = 0;

		switch (gotActLevel) {
		case 0:
			changedLevel = 1;
			break;
		case 1:
			changedLevel = 4;
			break;
		case 2:
			changedLevel = 2;
			break;
		case 3:
			changedLevel = 3;
			break;
		case 4:
			changedLevel = 0;
			break;
		case 5:
			changedLevel = 5;
			break;
		case 6:
			changedLevel = 6;
			break;

		case 7:
			changedLevel = 7;
			break;
		case 8:
			changedLevel = 8;
			break;
		default:
			changedLevel = 1;
			break;

		}
		return changedLevel;

	}
	public class LevelOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view,
				int pos, long id) {
			if (type.compareTo("global") == 0){
			// Spinner position 0 is the all-levels entry, so position 3 gives actlevel 2 and
			// position 0 gives -1, which hides the post button.
			actlevel = pos-1;
			if (actlevel >= 0) postButton.setVisibility(View.VISIBLE);
			else postButton.setVisibility(View.INVISIBLE);
			}
			else actlevel = pos;
			
			// The first callback is the initial selection made while the layout is built; onCreate
			// already started that load.
			if (!firstLevel)
				handler.sendEmptyMessage(0);
			firstLevel = false;
		}

		public void onNothingSelected(AdapterView parent) {
		}
	}
	public class ModeOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view,
				int pos, long id) {
			// Position 0 is time challenge (mode 1, difficulty 0); position n > 0 is survival with
			// difficulty n, for example position 3 gives mode 2, difficulty 3.
			actmode = (pos > 0) ? 2 : 1;
			actdifficulty = pos;
			if (actmode == 1)
				actdifficulty = 0;

			// Reloads only for a real user choice after the initial selection; the database lookup
			// here leaves its result in a local variable.
			if (!firstMode) {
				handler.sendEmptyMessage(0);
				hst.open();
				int highest = hst.getHighestHighScorePoint(Settings
						.getHSTableName(actmode, actlevel, actdifficulty), prefs);
				hst.close();

			}

			firstMode = false;
		}

		public void onNothingSelected(AdapterView parent) {
		}
	}

	/**
	 * Background registration. It dismisses the dialog captured when it was created, the
	 * registering dialog, and not the loading dialog that registerUser's reload may have placed in
	 * progressDialog by then.
	 */
	private class RegisterProgressThread extends Thread {
		
		private boolean isFb;
		private boolean isNewName;
		// the registering dialog, before registerUser's reload puts a loading one in the field
		private ProgressDialog registerDialog = progressDialog;
		
		RegisterProgressThread(boolean isFb, boolean isNewName){
			this.isFb = isFb;
			this.isNewName = isNewName;
			
			
		}
		public void run(){
			// Blocks on the network request, so it must stay off the UI thread.
			registerUser(isFb);
			
			registerDialog.dismiss();
			
		}
	}

	/**
	 * Background loader started by `handler` for each load; it picks the local or server source
	 * from `type`.
	 */
	private class ProgressThread extends Thread {
		Handler mHandler;
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;
		int mState;
		int total;
		private Random randomgen;

		ProgressThread(Handler h) {
			mHandler = h;
		}

		public void run() {
			
				// Both loaders end by posting returnRes, which closes the loading dialog this
				// thread was started with.
				if (type.compareTo("local") == 0){
		        	  getLocalScores();
		          
				}else  getGlobalScores();
		}

		/* sets the current state for the thread */
		public void setState(int state) {
			mState = state;
		}
	}
	/**
	 * Score-table and own-rank queries go to urlquery; score updates and user registration go to
	 * urlwebapi.
	 */
	private static final String urlquery = "https://scoreboard.example/web_api/query";
	private static final String urlwebapi = "https://scoreboard.example/web_api";
	/**
	 * Row count of the last server table reply.
	 */
	private int ownposition;
	
    private AsyncFacebookRunner mAsyncRunner;
        
    // Instance of Facebook Class
    Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    
    /**
     * Requested at authorization: feed posting for the wall message, plus the e-mail address.
     */
    private static final String[] FACEBOOK_PERMISSIONS = new String[] {
		"publish_stream", "email"
    };
}// class
