/*
 * Runs the in-game shop screen. One ListView shows abilities or potions, and a spinner swaps its
 * adapter and column weights or replaces it with a single offer panel: ad removal, a paid upgrade,
 * or a Christmas theme. Energy, character level and item ownership are read and changed through
 * the CharacterProperties and ShopRegister singletons, and unlocked features are written to the
 * "ZeusPrefs" preferences together with a signature from SHA1Encoder. Billing starts in onCreate,
 * which builds BillingService, registers ZeusPurchaseObserver with ResponseHandler and asks
 * whether billing is supported; the observer's callbacks then enable the energy buttons, restore
 * transactions once, and apply completed purchases. Row clicks open confirmation dialogs whose
 * BuyClickListener performs the purchase and then refreshes the header texts and adapters.
 */
package com.obdalor.zeuslite.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdalor.zeuslite.CharacterProperties;
import com.obdalor.zeuslite.ContactsSpinnerAdapater;
import com.obdalor.zeuslite.MusicManager;
import com.obdalor.zeuslite.R;
import com.obdalor.zeuslite.Settings;
import com.obdalor.zeuslite.billing.BillingService;
import com.obdalor.zeuslite.billing.BillingService.RequestPurchase;
import com.obdalor.zeuslite.billing.BillingService.RestoreTransactions;
import com.obdalor.zeuslite.billing.Consts.PurchaseState;
import com.obdalor.zeuslite.billing.Consts.ResponseCode;
import com.obdalor.zeuslite.billing.PurchaseObserver;
import com.obdalor.zeuslite.billing.ResponseHandler;
import com.obdalor.zeuslite.shop.ShopRegister.TooManyException;
import com.obdalor.zeuslite.util.SHA1Encoder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity holding every shop view, listener and billing callback as inner classes, so they all
 * share the fields below and the single preferences editor.
 */
public class ShopActivity extends Activity 
{	
	/**
	 * Product ids passed to BillingService.requestPurchase by the energy buttons; each button
	 * pairs one of these with its dollar amount in onCreate.
	 */
	public static final String ITEM_ID_FIVE_DOLLAR = "five";
	public static final String ITEM_ID_THREE_DOLLAR = "three";
	public static final String ITEM_ID_TWO_DOLLAR = "two";
	public static final String ITEM_ID_ONE_DOLLAR = "one";
	public static final String ITEM_ID_TEN_DOLLAR = "ten";
	
	/**
	 * Product id of the paid upgrade; onPurchaseStateChange compares the returned item id against
	 * it to grant energy and turn ads off.
	 */
	public static final String ITEM_ID_GO_PRO = "gopro";
	
	/**
	 * Kept in a field so the OK button's listener, created inside onCreateDialog, can cancel this
	 * same dialog.
	 */
	private Dialog gatherDialog;
	/**
	 * Dialog id shown by the buy listeners when ConnectivityManager reports no connected network.
	 */
	private static final int NO_NET_DIALOG = 3;
	    
    private Handler mHandler;
    private BillingService mBillingService;
    private ZeusPurchaseObserver mZeusPurchaseObserver;
    /**
     * Developer payload sent with every purchase request; nothing in this class assigns it, so it
     * stays null.
     */
    private String mPayloadContents = null;
    
    /**
     * Ids for the billing warning dialogs; both are built by createDialog with an extra "learn
     * more" button.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    /**
     * Key in the activity-scoped preferences from getPreferences, not in "ZeusPrefs"; once true,
     * restoreDatabase skips the restore request.
     */
    private final static String DB_INITIALIZED = "db_initialized";
	private static final int GATHER_DIALOG = 0;
    private static final String TAG = "Zeus";
    // salt used when signing unlocked-feature preferences
    private static final String SIGNATURE_SALT = "SIGNATURE_SALT_PLACEHOLDER";
	
	/**
	 * Single editor shared by all click handlers and billing callbacks; every write path here
	 * calls commit before relying on the stored value.
	 */
	private SharedPreferences mPrefs;
	private Editor mPrefsEditor;
	
	/**
	 * Bold typeface loaded from assets in onCreate and applied to every text view the screen and
	 * its adapters style.
	 */
	Typeface tf;
	private ShopRegister shopRegister;
		
	LinearLayout shopTitlesLay, adRemoveLay,
	nameLay, levelLay, cureEffLay, UpgLay, downgLay;
	private AbilityAdapter ability_adapter;
	private PotionAdapter potion_adapter;
	private ArrayList<Ability> m_abilities = null;
	private ArrayList<Potion> m_potions = null;
	
	/**
	 * Column weights for the title row. In ability mode the five columns take 0.2 + 0.1 + 0.3 +
	 * 0.18 + 0.18 = 0.96; in potion mode level and upgrade get 0 and the rest take 0.2 + 0.55 +
	 * 0.21 = 0.96.
	 */
	private LinearLayout.LayoutParams nameParams, levelParams,
	cureEffParams, abilityUpgParams, unusedParams,
	potionDowngParams, potionCureEffParams, emptyParams;
	
	private ListView mListView;
	/**
	 * dollar10 is looked up only when display density is above 0.9, so on smaller screens it
	 * remains null.
	 */
	private LinearLayout dollar1, dollar2, dollar3, dollar5, dollar10;
	private TextView energyTw;
	private TextView charLevelTw;
	private TextView twName, twLvl, twCurEff, twUpg, twDown;
	/**
	 * Controls whether onPause stops the music. The back key sets it true so music keeps playing
	 * into the previous screen, while onResume and onStop reset it to false.
	 */
	boolean continueMusic = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the title bar and fullscreen
		// flags are set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(Settings.isSounds()) MusicManager.start(this, 0);
		setContentView(R.layout.shop);			
		mHandler = new Handler();
        // The observer receives the Handler created here on the UI thread, and BillingService gets
        // this activity as its context before any request is made.
        mZeusPurchaseObserver = new ZeusPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);

        final String PREFERENCE_NAME = "ZeusPrefs";
        // Private preferences file shared with Settings, which reads ad and offer flags through
        // the same prefs and editor pair.
        mPrefs = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        mPrefsEditor = mPrefs.edit();	
		tf = Typeface.createFromAsset(getAssets(), "Georgia_Bold.ttf");
		
		shopRegister = ShopRegister.getInstance();
		// ShopRegister must be initialized with the application context before its ability and
		// potion lists are read for the adapters.
		shopRegister.initShopRegister(getApplicationContext());
		m_abilities = shopRegister.getAbilites();
		m_potions = shopRegister.getPotions();
		
		// Both adapters are built over the lists returned by ShopRegister; list changes are
		// redrawn only through notifyDataSetChanged.
		ability_adapter = new AbilityAdapter(this, R.layout.ability_listitem, m_abilities);
		potion_adapter = new PotionAdapter(this, R.layout.potion_listitem, m_potions);
		
		// Abilities are shown first by default; the spinner listener later swaps in the potion
		// adapter on the same ListView.
		mListView = (ListView) findViewById(R.id.abilist);
		mListView.setAdapter(ability_adapter);
		
		nameParams = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.FILL_PARENT, 0.2f);
		levelParams = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.FILL_PARENT, 0.1f);
		cureEffParams = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.FILL_PARENT, 0.3f);
		abilityUpgParams = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.FILL_PARENT, 0.18f);
		unusedParams = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.FILL_PARENT, 0.18f);
		potionCureEffParams = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.FILL_PARENT, 0.55f);
		potionDowngParams = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.FILL_PARENT, 0.21f);
		emptyParams = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.FILL_PARENT, 0.0f);
		// twList collects every header and price text view so the font and white color can be
		// applied in one loop below.
		ability_adapter.notifyDataSetChanged();
		
		//all strings
		ArrayList<TextView> twList = new ArrayList<TextView>();
				
		//titles for all additions
		shopTitlesLay = (LinearLayout) findViewById(R.id.shopTitlesLay);
		adRemoveLay = (LinearLayout) findViewById(R.id.adRemoveLay);
		
		charLevelTw = (TextView) findViewById(R.id.charlvltext);		
		twList.add(charLevelTw);
		// Screens with density below 0.95 use a shorter level string; this same density test is
		// repeated wherever the level label is refreshed.
		if(getResources().getDisplayMetrics().density < 0.95f) {
			charLevelTw.setText(String.format(getResources().getString(R.string.charlvlsmall), 
				CharacterProperties.getInstance().getCharacterLevel()));
		}
		else {
			charLevelTw.setText(String.format(getResources().getString(R.string.charlvl), 
				CharacterProperties.getInstance().getCharacterLevel()));
		}
		
		energyTw = (TextView) findViewById(R.id.energytext);
		twList.add(energyTw);
		energyTw.setText(String.format(getResources().getString(R.string.energy), 
				CharacterProperties.getInstance().getEnergyAmount()));
		
		TextView pressInfoTw = (TextView) findViewById(R.id.infoshop);
		// Only screens with density above 0.95 switch to the short info text; lower densities keep
		// the text from the layout.
		if(getResources().getDisplayMetrics().density > 0.95f) {
			pressInfoTw.setText(getResources().getString(R.string.shopinfoshort));
		}
		twList.add(pressInfoTw);

		
		//titles
		nameLay = (LinearLayout) findViewById(R.id.nameLay);
		levelLay = (LinearLayout) findViewById(R.id.levelLay);
		cureEffLay = (LinearLayout) findViewById(R.id.cureffLay);
		UpgLay = (LinearLayout) findViewById(R.id.upgLay);
		downgLay = (LinearLayout) findViewById(R.id.downgLay);
		
		twName = (TextView) findViewById(R.id.ability);
		twLvl = (TextView) findViewById(R.id.level);
		twCurEff = (TextView) findViewById(R.id.abicurreff);
		twUpg = (TextView) findViewById(R.id.upgrade);
		twDown = (TextView) findViewById(R.id.downgrade);
		twList.add(twName);
		twList.add(twLvl);
		twList.add(twCurEff);
		twList.add(twDown);
		twList.add(twUpg);
		
		//buy energy panel
		TextView dollar1Tw = (TextView) findViewById(R.id.price1);
		// Price sizes are fixed in dip, so they scale with density and not with the user's font
		// size setting.
		dollar1Tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
		TextView energyAmount1Tw = (TextView) findViewById(R.id.amount1);
		twList.add(dollar1Tw);
		twList.add(energyAmount1Tw);
		
		TextView dollar2Tw = (TextView) findViewById(R.id.price2);
		dollar2Tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
		TextView energyAmount2Tw = (TextView) findViewById(R.id.amount2);
		twList.add(dollar2Tw);
		twList.add(energyAmount2Tw);
		
		TextView dollar3Tw = (TextView) findViewById(R.id.price3);
		dollar3Tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
		TextView energyAmount3Tw = (TextView) findViewById(R.id.amount3);
		twList.add(dollar3Tw);
		twList.add(energyAmount3Tw);
		
		TextView dollar4Tw = (TextView) findViewById(R.id.price4);
		dollar4Tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
		TextView energyAmount4Tw = (TextView) findViewById(R.id.amount4);
		twList.add(dollar4Tw);
		twList.add(energyAmount4Tw);
		
		TextView dollar5Tw = null;
		TextView energyAmount5Tw = null;
		// The fifth price pair exists only when density is above 0.9; otherwise both references
		// stay null and every later use repeats the same density test.
		if(getResources().getDisplayMetrics().density > 0.9f) {
			dollar5Tw = (TextView) findViewById(R.id.price5);
			dollar5Tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
			energyAmount5Tw = (TextView) findViewById(R.id.amount5);
			twList.add(dollar5Tw);
			twList.add(energyAmount5Tw);
		}	
				
		//set fonts
		for(TextView tw : twList) {
			tw.setTypeface(tf);
			tw.setTextColor(Color.WHITE);
		}
		
		//buy energies layouts
		dollar1 = (LinearLayout) findViewById(R.id.doll1Lay);
		dollar2 = (LinearLayout) findViewById(R.id.doll2Lay);
		dollar3 = (LinearLayout) findViewById(R.id.doll3Lay);
		dollar5 = (LinearLayout) findViewById(R.id.doll5Lay);
		if(getResources().getDisplayMetrics().density > 0.9f) {
			dollar10 = (LinearLayout) findViewById(R.id.doll10Lay);
		}

		//activate buy energies buttons
		dollar1.setOnClickListener(
				new BuyEnergyClickListener(1, ITEM_ID_ONE_DOLLAR));
		dollar2.setOnClickListener(
				new BuyEnergyClickListener(2, ITEM_ID_TWO_DOLLAR));
		dollar3.setOnClickListener(
				new BuyEnergyClickListener(3, ITEM_ID_THREE_DOLLAR));
		dollar5.setOnClickListener(
				new BuyEnergyClickListener(5, ITEM_ID_FIVE_DOLLAR));
		if(getResources().getDisplayMetrics().density > 0.9f) {
			dollar10.setOnClickListener(
				new BuyEnergyClickListener(10, ITEM_ID_TEN_DOLLAR));
		}
		
		energyAmount1Tw.setTextColor(Color.YELLOW);
		energyAmount2Tw.setTextColor(Color.YELLOW);
		energyAmount3Tw.setTextColor(Color.YELLOW);
		energyAmount4Tw.setTextColor(Color.YELLOW);
		if(getResources().getDisplayMetrics().density > 0.9f) {
			energyAmount5Tw.setTextColor(Color.YELLOW);		
		}
		energyAmount1Tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		energyAmount2Tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		energyAmount3Tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		energyAmount4Tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		if(getResources().getDisplayMetrics().density > 0.9f) {
			energyAmount5Tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		}
		
		//spinner
		Spinner shopSpinner = (Spinner) findViewById(R.id.shopspinner);
		ArrayList<String> shopChoices = new ArrayList<String>();
		shopChoices.add(0, "Abilities");
		shopChoices.add(1, "Potions");
		// The spinner layout depends on two settings. With ads on and the special offer available
		// there are five entries, and "Fun Stuff" is at position 4; otherwise there are three, and
		// it is at position 2.
		if(Settings.isThereAds(mPrefs, mPrefsEditor) && Settings.isSpecOffered(mPrefs, mPrefsEditor)) {
			shopChoices.add(2, "Remove Ads");
			shopChoices.add(3, "Special offer");
			shopChoices.add(4, "Fun Stuff");
		} else shopChoices.add(2, "Fun Stuff");
		ContactsSpinnerAdapater shopChoiceAdapter = new ContactsSpinnerAdapater(shopChoices, this, tf);
		shopSpinner.setAdapter(shopChoiceAdapter);
		shopSpinner.setOnItemSelectedListener(new ShopChoiceOnItemSelectedListener());
		// An Intent extra "type" equal to "potion" preselects the potion tab; selecting it fires
		// the listener, which installs the potion adapter.
		if("potion".equals(getIntent().getStringExtra("type"))) shopSpinner.setSelection(1);
		
		//info button
		Button infoButton = (Button) findViewById(R.id.infobutton);
		infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(GATHER_DIALOG); 
            }
        });
		
        // Monitor purchase notifications
        ResponseHandler.register(mZeusPurchaseObserver);
        // Verify that in-app billing is supported
        if (!mBillingService.checkBillingSupported()) {
            showDialog(DIALOG_CANNOT_CONNECT_ID);
        }
	}
	
	@Override
    protected void onStart() {
		super.onStart();
        // Registration is repeated on every start because onStop unregisters the observer each
        // time the activity leaves the screen.
        ResponseHandler.register(mZeusPurchaseObserver);
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbind from the service
        mBillingService.unbind();
    }

	@Override
	protected void onPause() {
	    super.onPause();
	    // Music pauses only when the screen is left some way other than the back key.
	    if(!continueMusic) MusicManager.pause();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    // Resets the flag so that leaving by anything except back pauses the music; music is
	    // restarted if sounds are enabled.
	    continueMusic = false;
	    if(Settings.isSounds()) MusicManager.start(this, 0);
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        ResponseHandler.unregister(mZeusPurchaseObserver);
        continueMusic = false;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		 // Back marks the exit so that onPause leaves the music running for the screen underneath.
		 if (keyCode == KeyEvent.KEYCODE_BACK)
		 {
			 continueMusic = true;
		 }
			 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Switches the shop between its modes according to the selected item's id. The id tests mirror
	 * how onCreate built the list, so entries 2 and 3 mean different panels depending on the ad
	 * and offer settings.
	 */
	public class ShopChoiceOnItemSelectedListener implements OnItemSelectedListener 
	{
		/**
		 * Shared with the Christmas panel's click listener so that toggling can relabel the text
		 * view found when the panel was opened.
		 */
		private TextView xmasActivateText;
		private boolean isXmasBought;
		
	    public void onItemSelected(AdapterView<?> parent,
	        View view, int pos, long id) 
	    {
	    	// Ability mode restores the list and the five-column title layout, and makes both cost
	    	// columns share the 0.18 upgrade weight.
	    	if(id == 0) { //abilities
	    		mListView.setVisibility(View.VISIBLE);
	    		shopTitlesLay.setVisibility(View.VISIBLE);
	    		adRemoveLay.setVisibility(View.GONE);
	    		mListView.setAdapter(ability_adapter);
	    		ability_adapter.notifyDataSetChanged();
	    		nameLay.setLayoutParams(nameParams);
	    		levelLay.setLayoutParams(levelParams);
	    		cureEffLay.setLayoutParams(cureEffParams);
	    		UpgLay.setLayoutParams(abilityUpgParams);
	    		downgLay.setLayoutParams(abilityUpgParams);
	    		
	    		twName.setText(getResources().getString(R.string.ability));
	    		twCurEff.setText(getResources().getString(R.string.abicurreff));
				twDown.setText(getResources().getString(R.string.downgrade));
				twCurEff.setClickable(false);
	    	}
	    	else if(id == 1) { //potions
	    		shopTitlesLay.setVisibility(View.VISIBLE);
	    		adRemoveLay.setVisibility(View.GONE);
	    		mListView.setVisibility(View.VISIBLE);
	    		// The list is fetched again from the layout before the potion adapter is attached;
	    		// this is the same view found in onCreate.
	    		mListView = (ListView) findViewById(R.id.abilist);
	    		mListView.setAdapter(potion_adapter);
	    		
	    		nameLay.setLayoutParams(nameParams);
	    		levelLay.setLayoutParams(emptyParams);
	    		cureEffLay.setLayoutParams(potionCureEffParams);
	    		UpgLay.setLayoutParams(emptyParams);
	    		downgLay.setLayoutParams(potionDowngParams);
	    		
	    		twName.setText(getResources().getString(R.string.potion));
	    		twCurEff.setText("Effect");
				twDown.setText(getResources().getString(R.string.abuypotion));
				twCurEff.setClickable(false);
				potion_adapter.notifyDataSetChanged();
	    	}
	    	else if(id == 2 && Settings.isThereAds(mPrefs, mPrefsEditor) 
	    			&& Settings.isSpecOffered(mPrefs, mPrefsEditor)) {
	    		mListView.setVisibility(View.GONE);
	    		shopTitlesLay.setVisibility(View.GONE);
	    		ability_adapter.notifyDataSetChanged();
	    		potion_adapter.notifyDataSetChanged();
	    		
	    		TextView adRemoveText = (TextView) findViewById(R.id.removeadsText);
	    		TextView adRemovePrice = (TextView) findViewById(R.id.removeadsPrice);
	    		adRemoveText.setText("REMOVE ADS");
	    		adRemovePrice.setText("-15000");
	    		adRemoveText.setTypeface(tf);
	    		adRemovePrice.setTypeface(tf);
	    		adRemoveText.setTextColor(Color.WHITE);
	    		adRemovePrice.setTextColor(Color.WHITE);
	    		adRemoveLay.setVisibility(View.VISIBLE);
	    		adRemoveLay.setBackgroundDrawable(getResources().
	    				getDrawable(R.drawable.layoutbgcolor));
	    		adRemoveLay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String s = "";
						// The check uses the current energy: exactly 15000 is accepted and leaves
						// 0, while 14999 shows the "need more energy" message and changes nothing.
						if(CharacterProperties.getInstance().getEnergyAmount() >= 15000) {
							// The ads flag is committed first, then SHA1Encoder stores its
							// signature through the same editor, and only then is the energy
							// deducted.
							mPrefsEditor.putBoolean("ZeusAds", false);
							mPrefsEditor.commit();
							SHA1Encoder.saveSignaturePref("AdsSignature", 
									Settings.NOADSKEY, mPrefsEditor);
							CharacterProperties.getInstance().addEnergyAmount(-15000);	
							s = getResources().getString(R.string.nomoreads);
							energyTw.setText(String.format(getResources().getString(R.string.energy), 
									CharacterProperties.getInstance().getEnergyAmount()));	
						}
						else s = getResources().getString(R.string.needmoreenergy);
												
						AlertDialog.Builder builder = new AlertDialog.Builder(ShopActivity.this);
						builder.setMessage(s)
						       .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   // Closing this result dialog also finishes the activity,
						        	   // whether the purchase succeeded or not.
						        	   finish();
						                dialog.dismiss();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
					}
					
				});	    		
	    	}
	    	else if(id == 3 && Settings.isThereAds(mPrefs, mPrefsEditor) 
	    			&& Settings.isSpecOffered(mPrefs, mPrefsEditor)) {
	    		mListView.setVisibility(View.GONE);
	    		shopTitlesLay.setVisibility(View.GONE);
	    		ability_adapter.notifyDataSetChanged();
	    		potion_adapter.notifyDataSetChanged();
	    		
	    		TextView adRemoveText = (TextView) findViewById(R.id.removeadsText);
	    		TextView adRemovePrice = (TextView) findViewById(R.id.removeadsPrice);
	    		adRemoveText.setText("3$");
	    		adRemovePrice.setText(getResources().getString(R.string.goprostring));
	    		adRemoveText.setTypeface(tf);
	    		adRemovePrice.setTypeface(tf);
	    		adRemoveText.setTextColor(Color.WHITE);
	    		adRemovePrice.setTextColor(Color.WHITE);
	    		adRemoveLay.setVisibility(View.VISIBLE);
	    		adRemoveLay.setBackgroundDrawable(getResources().
	    				getDrawable(R.drawable.layoutbgcolor));
	    		adRemoveLay.setOnClickListener(new GoProClickListener(ITEM_ID_GO_PRO));	    		
	    	}
	    	else if(id == 4 || (id == 2 && 
	    			(!Settings.isThereAds(mPrefs, mPrefsEditor) || 
	    					!Settings.isSpecOffered(mPrefs, mPrefsEditor)))) {
	    		mListView.setVisibility(View.GONE);
	    		shopTitlesLay.setVisibility(View.GONE);
	    		// The bought flag is re-read from preferences each time the panel opens, so the
	    		// labels reflect purchases made earlier.
	    		isXmasBought = mPrefs.getBoolean("ZeusXmasTheme", false);
	    		ability_adapter.notifyDataSetChanged();
	    		potion_adapter.notifyDataSetChanged();
	    		
	    		xmasActivateText = (TextView) findViewById(R.id.removeadsText);
	    		TextView adRemovePrice = (TextView) findViewById(R.id.removeadsPrice);
	    		ImageView enImage = (ImageView) findViewById(R.id.EnImage);
	    		// Before purchase the panel shows a -1000 energy price. After purchase it becomes
	    		// an on/off toggle with no price and the energy icon hidden.
	    		if(!isXmasBought) {
	    			xmasActivateText.setText("Activate Christmas theme");
	    			adRemovePrice.setText("-1000");
	    		}
	    		else {
	    			if(mPrefs.getBoolean("xmasStuff", false)) 
	    				xmasActivateText.setText("Turn Christmas off");
	    			else xmasActivateText.setText("Turn Christmas on");
	    			adRemovePrice.setText("");
	    			enImage.setVisibility(View.GONE);
	    		}
	    		xmasActivateText.setTypeface(tf);
	    		adRemovePrice.setTypeface(tf);
	    		xmasActivateText.setTextColor(Color.WHITE);
	    		adRemovePrice.setTextColor(Color.WHITE);
	    		adRemoveLay.setVisibility(View.VISIBLE);
	    		adRemoveLay.setBackgroundDrawable(getResources().
	    				getDrawable(R.drawable.layoutbgcolor));
	    		adRemoveLay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Once bought, a click only flips "xmasStuff" and Settings.isXmasOn
						// together and relabels the panel; no energy is spent.
						if(isXmasBought) {
							if(mPrefs.getBoolean("xmasStuff", false)) {
								Settings.isXmasOn = false;
								xmasActivateText.setText("Turn on Xmas stuff");
								mPrefsEditor.putBoolean("xmasStuff", false);
								mPrefsEditor.commit();
							}
							else {
								Settings.isXmasOn = true;
								xmasActivateText.setText("Turn off Xmas stuff");
								mPrefsEditor.putBoolean("xmasStuff", true);
								mPrefsEditor.commit();
							}
						}
						else {
							String s = "";
							// Buying needs at least 1000 energy. It stores the bought flag and its
							// signature, deducts 1000, and switches the theme on at once.
							if(CharacterProperties.getInstance().getEnergyAmount() >= 1000) {
								mPrefsEditor.putBoolean("ZeusXmasTheme", true);
								mPrefsEditor.commit();
								SHA1Encoder.saveSignaturePref("XmasThemeSignature", 
										SIGNATURE_SALT, mPrefsEditor);
								CharacterProperties.getInstance().addEnergyAmount(-1000);	
								s = "Christmas theme activated! You can turn it off/on here.";
								energyTw.setText(String.format(getResources().getString(R.string.energy), 
										CharacterProperties.getInstance().getEnergyAmount()));
								Settings.isXmasOn = true;
								mPrefsEditor.putBoolean("xmasStuff", true);
								mPrefsEditor.commit();
							}
							else s = getResources().getString(R.string.needmoreenergy);
													
							AlertDialog.Builder builder = new AlertDialog.Builder(ShopActivity.this);
							builder.setMessage(s)
							       .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							        	   finish();
							                dialog.dismiss();
							           }
							       });
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
					
				});	    				    		
	    	}
	    }

	    public void onNothingSelected(AdapterView parent) {
	      // Do nothing.
	    }
	}
	
	/**
	 * Listener for a row's cost area. canbuy chooses between a confirmation dialog that leads to
	 * BuyClickListener and a warning dialog that only shows the message.
	 */
	private class ItemBuyClickListener implements View.OnClickListener
	{
		boolean canbuy;
		Ability ability;
		Potion potion;
		boolean ispot;
		boolean upgrade;
		String message;
		
		/**
		 * For potions, message is the text passed in (a ShopRegister exception message, or empty)
		 * unless buying is allowed, in which case the confirmation text replaces it.
		 */
		ItemBuyClickListener(boolean canBuyItem, String text, Potion pot) {
			canbuy = canBuyItem;
			message = text;
			potion = pot;
			if(canbuy) message = getResources().getString(R.string.areusurepotion);
			ispot = true;
		}

		/**
		 * For abilities, a downgrade always uses the downgrade confirmation text, overriding both
		 * the text passed in and the upgrade confirmation.
		 */
		ItemBuyClickListener(boolean canBuyItem, String text, Ability abi, boolean upg) {
			canbuy = canBuyItem;
			message = text;
			ability = abi;
			ispot = false;
			upgrade = upg;
			if(canbuy) message = getResources().getString(R.string.areusureability);
			if(!upgrade) message = getResources().getString(R.string.areusureabilitydown);
		}

		/**
		 * Builds a fresh dialog on every click, so the message reflects what the adapter computed
		 * when the row was last drawn.
		 */
		public void onClick(View v) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(ShopActivity.this);
			if(canbuy) {
				DialogInterface.OnClickListener pbcl;
				// The OK button carries the item and direction into a BuyClickListener, which
				// performs the actual purchase.
				if(ispot) pbcl = new BuyClickListener(potion);
				else pbcl = new BuyClickListener(ability, upgrade);
				builder.setMessage(message)
				       .setPositiveButton(getResources().getString(R.string.ok), pbcl)
				       .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
				           }
				       });				
			}
			else {
				builder.setMessage(message)
				       .setTitle(getResources().getString(R.string.warning))
				       .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
				           }
				       });				
			}
			AlertDialog alert = builder.create();
			alert.show();			
		}
	}
	
	/**
	 * Dialog button listener that performs a purchase. The type string, set by whichever
	 * constructor was used, chooses the potion or ability path in onClick.
	 */
	private class BuyClickListener implements DialogInterface.OnClickListener
	{
		String type;
		Ability ability;
		Potion potion;
		boolean upgrade;

		BuyClickListener(Potion potion) {
			this.type = "potion";
			this.potion = potion;
		}
		
		BuyClickListener(Ability ability, boolean upgrade) {
			this.type = "ability";
			this.ability = ability;
			this.upgrade = upgrade;
		}

		public void onClick(DialogInterface dialog, int which) {
			
			// Buys one unit of the potion. If buyPotion returns false without throwing, s and t
			// stay empty and an empty dialog is still shown.
			if(type.compareTo("potion") == 0) {
				String s = ""; 
				String t = "";
				try {
					if(shopRegister.buyPotion(potion.getId(), 1)) {
						s = "Potion " + potion.getName() + " bought";
						t = "Success";					
					}
				} catch (TooManyException e) {
					t = getResources().getString(R.string.warning);
					s = e.getMessage();
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ShopActivity.this);
				builder.setMessage(s).
				setTitle(t).
				setNegativeButton(getResources().getString(R.string.ok), 
						new DialogInterface.OnClickListener() 
				{ public void onClick(DialogInterface dialog, int id) { dialog.dismiss(); } }); 
				AlertDialog alert = builder.create(); alert.show();
				
				// Header texts are refreshed after every attempt because a purchase may have
				// changed energy or character level.
				energyTw.setText(String.format(getResources().getString(R.string.energy), 
						CharacterProperties.getInstance().getEnergyAmount()));
				if(getResources().getDisplayMetrics().density < 0.95f) 
					charLevelTw.setText(String.format(getResources().getString(R.string.charlvlsmall), 
						CharacterProperties.getInstance().getCharacterLevel()));
				else charLevelTw.setText(String.format(getResources().getString(R.string.charlvl), 
					CharacterProperties.getInstance().getCharacterLevel()));
			
		        potion_adapter.notifyDataSetChanged();
			}
			else if(type.compareTo("ability") == 0) {
				String s = "";
				try {
					if(upgrade) {	
						// Level 3 is treated as the cap; the message is set without calling
						// ShopRegister.
						if(ability.getLevel() >= 3) {
							s = "Can't upgrade ability: max level";
						}
						else {
							if(ShopRegister.getInstance().buyAbility(ability.getId(), true)) {						
								s = "Ability " + ability.getName() + 
										" level " + ability.getLevel() + " upgraded";
							}
						}
					}
					else { //downgrade
						// Downgrading a level-0 ability returns early, so no dialog is shown and
						// no views are refreshed.
						if(ability.getLevel() == 0) return;
						else {
							if(ShopRegister.getInstance().buyAbility(ability.getId(), false)) {
								s = "Ability " + ability.getName() + 
										" level " + ability.getLevel() + " downgraded";
							}
						}
					}
					
				} catch (TooManyException tme) {
					s = tme.getMessage();			
				}
				
				// The result dialog shows s, which stays empty if buyAbility returned false
				// without throwing.
				AlertDialog.Builder builder = new AlertDialog.Builder(ShopActivity.this);
				builder.setMessage(s)
				       .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
				           }
				       });			
				AlertDialog alert = builder.create();
				alert.show();
				
		        // The ability list is redrawn so levels, costs and badges match the new state.
		        ability_adapter.notifyDataSetChanged();
		        
		        energyTw.setText(String.format(getResources().getString(R.string.energy), 
		        		CharacterProperties.getInstance().getEnergyAmount()));
		        if(getResources().getDisplayMetrics().density < 0.95f) 
					charLevelTw.setText(String.format(getResources().getString(R.string.charlvlsmall), 
						CharacterProperties.getInstance().getCharacterLevel()));
				else charLevelTw.setText(String.format(getResources().getString(R.string.charlvl), 
					CharacterProperties.getInstance().getCharacterLevel()));
			}
		}
	}
	
	//info dialog
	private class InfoClickListener implements View.OnClickListener
	{
		/**
		 * Ability whose details this listener shows when its row is tapped.
		 */
		Ability abi;
		
		public InfoClickListener(Ability ability) {
			this.abi = ability;
		}
		
		/**
		 * Opens a detail dialog for one ability, with the effect text formatted using the next
		 * level's amount.
		 */
		public void onClick(View v) 
		{			
			final Dialog abiDialog = new Dialog(ShopActivity.this);
			abiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			abiDialog.setContentView(R.layout.abilitydialog);
			abiDialog.setCancelable(true);
			
			TextView nameTw = (TextView) abiDialog.findViewById(R.id.abilityname);
			TextView currlvlTw = (TextView) abiDialog.findViewById(R.id.currentlvl);
			TextView effectTw = (TextView) abiDialog.findViewById(R.id.effecttext);
			TextView req1Tw = (TextView) abiDialog.findViewById(R.id.req1);
			TextView req2Tw = (TextView) abiDialog.findViewById(R.id.req2);
			
			String nextdescription = String.format(abi.getDescription(), abi.getNextAmountOf());
			nameTw.setText(abi.getName());
			currlvlTw.setText("Current level: " + abi.getLevel());
			effectTw.setText(nextdescription);
			
			ImageView iw = (ImageView)abiDialog.findViewById(R.id.abicon);
			iw.setImageDrawable(getResources().getDrawable(abi.getImageId()));
			int needlvl = 0;
			// Character level required for the next upgrade depends on the current ability level:
			// 0 needs 15, 1 needs 30, 2 and anything higher need 60.
			switch(abi.getLevel()) {
			case 0 : needlvl = 15; break;
			case 1 : needlvl = 30; break;
			case 2 : needlvl = 60; break;
			default : needlvl = 60;
			}
			req2Tw.setText("Character level: " + needlvl);
			
			Button b = (Button) abiDialog.findViewById(R.id.okbtn);
			b.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { abiDialog.cancel(); } });

			// Maxed abilities show "-" for the effect and "Maxed" in the cost field instead of an
			// upgrade cost.
			if(!abi.isMaxed()) {
				req1Tw.setText("" + abi.getUpgradeCost());
			}
			else {
				effectTw.setText("-");
				req1Tw.setText("-");
				req1Tw.setText("Maxed");
			}
			abiDialog.show();
		}
	}

	/**
	 * Draws ability rows, wiring each row's upgrade, downgrade and info clicks.
	 */
	private class AbilityAdapter extends ArrayAdapter<Ability> 
	{
		private ArrayList<Ability> items;

		public AbilityAdapter(Context context, int textViewResourceId, ArrayList<Ability> items) 
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}

	    /**
	     * Rows are recycled: a non-null convertView is reused, so every view state changed below
	     * must also be reset for the next ability.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	View v = convertView;
	        if (v == null) 
	        {
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.ability_listitem, null);
	        }
	        Ability ability = items.get(position);

    		String abilityname = ability.getName();
    		String description = ability.getDescription();
    		int level = ability.getLevel();
    		int imageID = ability.getImageId();
    		
	        TextView abilityName = (TextView) v.findViewById(R.id.abilityname);
	        TextView abilityLvl = (TextView) v.findViewById(R.id.abilitylevel);
	        TextView abilitydescription = (TextView) v.findViewById(R.id.abcureff);
	        TextView upgradeTw = (TextView) v.findViewById(R.id.abupgcost);
	        TextView downgradeTw = (TextView) v.findViewById(R.id.abdowngcost);
	        ImageView abilityimage = (ImageView) v.findViewById(R.id.abilityimage);
	                        	            
	        abilityName.setTypeface(tf);
	        abilityName.setTextColor(Color.WHITE);
	        abilityName.setText("" + abilityname);
	            
	        abilityLvl.setTypeface(tf);
	        abilityLvl.setTextColor(Color.WHITE);
	        abilityLvl.setText(""+ level);
	        abilityLvl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
	        
	        abilitydescription.setTypeface(tf);
	        abilitydescription.setTextColor(Color.WHITE);
	        // Level 0 has no active effect, so "-" is shown instead of the formatted description.
	        if(ability.getLevel() > 0) {
	            String wholeDescription = String.format(description, ability.getAmountOf());
	            abilitydescription.setText(wholeDescription);
	        }
	        else abilitydescription.setText("-");
	        
	        upgradeTw.setTypeface(tf);
	        upgradeTw.setTextColor(Color.WHITE);
	        upgradeTw.setText("" + ability.getUpgradeCost());
	        upgradeTw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
	        downgradeTw.setTypeface(tf);
	        downgradeTw.setTextColor(Color.WHITE);
	        downgradeTw.setText("" + ability.getDowngradeCost());
	        downgradeTw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
            
	        ImageView upgEn = (ImageView) v.findViewById(R.id.upgEnImage);
	        ImageView dEn = (ImageView) v.findViewById(R.id.downgEnImage);
	        // Resets icons that an earlier maxed or level-0 row may have hidden on this recycled
	        // view.
	        upgEn.setVisibility(View.VISIBLE);
	        dEn.setVisibility(View.VISIBLE);
	        
	        LinearLayout costLayout = (LinearLayout) v.findViewById(R.id.upgradeabilitylay);
        	costLayout.setClickable(true);
        	boolean buy = false;
        	String s = "";
			// Affordability is checked while the row is drawn; a TooManyException message becomes
			// the warning text shown when the cost is tapped.
			try {
				buy = ShopRegister.getInstance().canBuyAbility(ability.getId());
			} catch (TooManyException e) {
				s = e.getMessage();
			}
	        costLayout.setOnClickListener(new ItemBuyClickListener(buy, s, ability, true));

	        LinearLayout sellLayout = (LinearLayout) v.findViewById(R.id.downgradeabilitylay);
            sellLayout.setClickable(true);
	        // The downgrade area always opens a confirmation dialog; for level-0 rows it is made
	        // unclickable just below.
	        sellLayout.setOnClickListener(new ItemBuyClickListener(true, s, ability, false));
           
	        // setOnClickListener makes a view clickable, so the setClickable(false) calls here
	        // must come after the listeners are set.
	        if(ability.isMaxed()) {
	        	costLayout.setClickable(false);
	        	upgradeTw.setTextColor(Color.YELLOW);
	        	upgradeTw.setText("Max.");
	        	upgEn.setVisibility(View.GONE);
	        }
	        // Level-0 rows show the plain icon; higher levels get a badge drawn over it.
	        if(level == 0) {
	        	sellLayout.setClickable(false);
	        	downgradeTw.setText("-");
	        	dEn.setVisibility(View.GONE);
	            abilityimage.setImageBitmap(
	            		BitmapFactory.decodeResource(getResources(), imageID));
	        }
	        else {	            	
	        	Bitmap bitmapBase =
	        		BitmapFactory.decodeResource(getResources(), imageID);
	        	Bitmap levelBitmap;
	        	// Levels 1 to 3 use their own badge; any other level falls back to the level-1
	        	// badge.
	        	switch(level) {
	        	case 1: levelBitmap = BitmapFactory.decodeResource(
	        			getResources(), R.drawable.badge_level1); break;
	        	case 2: levelBitmap = BitmapFactory.decodeResource(
	        			getResources(), R.drawable.badge_level2); break;
	        	case 3: levelBitmap = BitmapFactory.decodeResource(
	        			getResources(), R.drawable.badge_level3); break;
	    		default: levelBitmap = BitmapFactory.decodeResource(
	    				getResources(), R.drawable.badge_level1);
	        	}
	        	// The overlay has the icon's size and format. Both bitmaps are drawn at the
	        	// origin, so a larger badge is clipped to the icon's bounds.
	        	Bitmap bmOverlay = Bitmap.createBitmap(
	        			bitmapBase.getWidth(), 
	        			bitmapBase.getHeight(), 
	        			bitmapBase.getConfig());
	        	
	        	// draw the level badge over the ability icon
	        	Canvas canvas = new Canvas(bmOverlay);
	        	canvas.drawBitmap(bitmapBase, new Matrix(), null);
	        	canvas.drawBitmap(levelBitmap, new Matrix(), null);

	        	abilityimage.setImageBitmap(bmOverlay);
	        }
            // Tapping elsewhere in the row opens the ability detail dialog.
            v.setOnClickListener(new InfoClickListener(ability));
	        return v;
	    }
	}
	
//////////////POTIONS//////////////////	
	private class PotionAdapter extends ArrayAdapter<Potion> 
	{
		/**
		 * Same list that was passed to ArrayAdapter, read directly by position in getView.
		 */
		private ArrayList<Potion> items;
		
		public PotionAdapter(Context context, int textViewResourceId, ArrayList<Potion> items) 
		{
        	super(context, textViewResourceId, items);
            this.items = items;
		}

	    /**
	     * Draws potion rows, recycling convertView like the ability adapter.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	View v = convertView;
	        if (v == null) 
	        {
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.potion_listitem, null);
	        }
	        Potion potion = items.get(position);

    		String potionname = potion.getName();
    		String description = potion.getDescription();
    		int imageID = potion.getImageId();
    		
	        TextView potionName = (TextView) v.findViewById(R.id.potionname);
	        TextView potiondescription = (TextView) v.findViewById(R.id.potcureff);
	        TextView costTw = (TextView) v.findViewById(R.id.potcost);
	        ImageView potionimage = (ImageView) v.findViewById(R.id.potionimage);
	                        	            
	        potionName.setTypeface(tf);
	        potionName.setTextColor(Color.WHITE);
	        potionName.setText(potionname+"");
	        potiondescription.setTypeface(tf);
	        potiondescription.setTextColor(Color.WHITE);
            String wholeDescription = String.format(description, potion.getAmountOf());
            potiondescription.setText(wholeDescription);
	        costTw.setTypeface(tf);
	        // Color and icon are reset before the "bought" check because a recycled row may carry
	        // the yellow "active" state.
	        costTw.setTextColor(Color.WHITE);
	        costTw.setText("" + potion.getCost());
	        costTw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
	        
	        ImageView costEn = (ImageView) v.findViewById(R.id.costEnImage);
	        potionimage.setImageBitmap(BitmapFactory.decodeResource(getResources(), imageID));
	        costEn.setVisibility(View.VISIBLE);
	        
	        // A potion already bought shows the "active" label in yellow instead of its price.
	        if(ShopRegister.getInstance().isPotionBought(potion.getId())) {
	        	costEn.setVisibility(View.GONE);
	        	costTw.setText(getResources().getString(R.string.potion_active));
	        	costTw.setTextColor(Color.YELLOW);
	        }
	        
	        LinearLayout costLayout = (LinearLayout) v.findViewById(R.id.costlay);
        	boolean buy = false;
        	String s = "";
			try {
				// Checks whether one unit can be bought; an exception message becomes the warning
				// text for this row.
				buy = ShopRegister.getInstance().canBuyPotion(potion.getId(), 1);
			} catch (TooManyException e) {
				s = e.getMessage();
			}
	        costLayout.setOnClickListener(new ItemBuyClickListener(buy, s, potion));           
	        return v;
	    }
	}
	
	/**
	 * Activity calls this only the first time each id is shown and then reuses the dialog; unknown
	 * ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case GATHER_DIALOG:
			gatherDialog = new Dialog(this);
			gatherDialog.setCancelable(true);
			gatherDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			gatherDialog.setContentView(R.layout.gatherenergydialog);
			Button okbtn = (Button)gatherDialog.findViewById(R.id.okbtn);
			okbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gatherDialog.cancel();
				}
			});
			ScrollView sv = (ScrollView)gatherDialog.findViewById(R.id.scrollview);
			// Scrollbar fading is switched off only when the SDK version check passes, so the
			// scrollbar stays visible.
			if(Build.VERSION.SDK_INT >= 8) sv.setScrollbarFadingEnabled(false); 
			dialog = gatherDialog;
			break;
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = createDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;
		case NO_NET_DIALOG:
			dialog = createDialog(R.string.error,
					R.string.nonetwork);
			break;
		}
		return dialog;
	}
	
	/**
	 * Replaces the %lang% and %region% placeholders with the default locale's values.
	 */
	private String replaceLanguageAndRegion(String str) {
		// Example: with the default locale en_US, "%lang%" becomes "en" and "%region%" becomes
		// "us"; strings without either placeholder are returned unchanged.
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}
	
	 // Billing -- START
	 private Dialog createDialog(int titleId, int messageId) {
		Dialog dialog;
		// The no-network dialog has only an OK button; the billing dialogs add a "learn more"
		// button that opens the help URL.
		if(messageId == R.string.nonetwork) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
				.setTitle(titleId)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null);			
			dialog = builder.create();
		}
		else {
	        // The help URL comes from resources with locale placeholders filled in, and is parsed
	        // once and captured by the button's listener.
	        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
	        Log.i(TAG, helpUrl);
	        final Uri helpUri = Uri.parse(helpUrl);
	
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder
	        	.setTitle(titleId)
	        	.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
						startActivity(intent);
					};
				});
	        dialog = builder.create();
		}
		return dialog;
	 }

	 /**
	 * Sends a RESTORE_TRANSACTIONS request to the billing service unless
	 * DB_INITIALIZED is already set in the activity preferences.
	 */
	 private void restoreDatabase() {
	     // Activity-scoped preferences; onRestoreTransactionsResponse writes DB_INITIALIZED here
	     // after a successful restore.
	     SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	     boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
	     if (!initialized) {
	         mBillingService.restoreTransactions();
	     }
	 }

	 /**
	 * Callback invoked when a purchase is processed. Based on the purchase
	 * state, the user's account is updated and the result is reported.
	 */
	 private class ZeusPurchaseObserver extends PurchaseObserver {
	     /**
	      * Receives billing results for this activity; the Handler passed in is the one created on
	      * the UI thread in onCreate.
	      */
	     public ZeusPurchaseObserver(Handler handler) {
	         super(ShopActivity.this, handler);
	     }

	     @Override
	     public void onBillingSupported(boolean supported) {
	         Log.i(TAG, "supported: " + supported);
	         // When billing is supported, a one-time restore is requested and the energy buttons
	         // are enabled. dollar10 is enabled only when Settings.screenSize exceeds 0.95.
	         if (supported) {
	        	 restoreDatabase();
	        	 dollar1.setEnabled(true);
	        	 dollar2.setEnabled(true);
	        	 dollar3.setEnabled(true);
	        	 dollar5.setEnabled(true);
	        	 if(Settings.screenSize > 0.95f) dollar10.setEnabled(true);
	         } else {
	             showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
	         }
	     }

	     @Override
	     public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
	             int quantity, long purchaseTime, String developerPayload) {
	        
	    	 Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);

	         // Only PURCHASED changes state. The upgrade grants 5000 energy, turns ads off with
	         // its signature, and shows a dialog that finishes the activity; any other item only
	         // refreshes the energy label here.
	         if (purchaseState == PurchaseState.PURCHASED) {
	        	 if(itemId.compareTo(ITEM_ID_GO_PRO) == 0) {
	        		 CharacterProperties.getInstance().addEnergyAmount(5000);
	        		 mPrefsEditor.putBoolean("ZeusAds", false);
	        		 mPrefsEditor.commit();
						SHA1Encoder.saveSignaturePref("AdsSignature", 
								Settings.NOADSKEY, mPrefsEditor);
	        		 AlertDialog.Builder builder = new AlertDialog.Builder(ShopActivity.this);
						builder.setMessage(getResources().getString(R.string.goprosuccess))
						       .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   finish();
						                dialog.dismiss();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();	
	        	 }
	        	 energyTw.setText(String.format(getResources().getString(R.string.energy), 
		        		CharacterProperties.getInstance().getEnergyAmount()));
	         }
	     }

	     @Override
	     public void onRequestPurchaseResponse(RequestPurchase request,
	             ResponseCode responseCode) {
	         Log.d(TAG, request.mProductId + ": " + responseCode);
	         // The response code is only logged; completed purchases are applied in
	         // onPurchaseStateChange.
	         if (responseCode == ResponseCode.RESULT_OK) {
	             Log.i(TAG, "purchase was successfully sent to server");
	         } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
	             Log.i(TAG, "user canceled purchase");
	         } else {
	             Log.i(TAG, "purchase failed");
	         }
	     }

	     @Override
	     public void onRestoreTransactionsResponse(RestoreTransactions request,
	             ResponseCode responseCode) {
	         // Recording success stops restoreDatabase from sending another restore request; on
	         // error the flag is left unset, so a later billing check retries.
	         if (responseCode == ResponseCode.RESULT_OK) {
	             Log.d(TAG, "completed RestoreTransactions request");
	             // Update the shared preferences so that we don't perform
	             // a RestoreTransactions again.
	             SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	             Editor edit = prefs.edit();
	             edit.putBoolean(DB_INITIALIZED, true);
	             edit.commit();
	         } else {
	             Log.d(TAG, "RestoreTransactions error: " + responseCode);
	         }
	     }
	 }
	 // Billing -- END

	private class BuyEnergyClickListener implements View.OnClickListener {
		/**
		 * Dollar value is stored alongside the product id but is not read by onClick.
		 */
		int dollarAmount;
		String purchaseString;
		
		BuyEnergyClickListener(int amount, String purchaseItem) {
			this.dollarAmount = amount;
			this.purchaseString = purchaseItem;
		}

		public void onClick(View v) {
			ConnectivityManager cm =
		        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean b = false;
			// getActiveNetworkInfo returns null when no network is active; the caught
			// NullPointerException leaves b false, so the no-network dialog is shown.
			try {
				b = cm.getActiveNetworkInfo().isConnected();
			}
			catch(NullPointerException npe) {}
	    	
	    	if(!b) showDialog(NO_NET_DIALOG);
	    	else if (!mBillingService.requestPurchase(purchaseString, mPayloadContents)) {		
	            showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
	        }
		}
		
	}
	
	/**
	 * Starts the paid upgrade purchase with the same network check and error dialogs as the energy
	 * buttons.
	 */
	private class GoProClickListener implements View.OnClickListener {
		String purchaseString;
		
		GoProClickListener(String purchaseItem) {
			this.purchaseString = purchaseItem;
		}

		public void onClick(View v) {
			ConnectivityManager cm =
		        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean b = false;
			try {
				b = cm.getActiveNetworkInfo().isConnected();
			}
			catch(NullPointerException npe) {}
	    	
	    	if(!b) showDialog(NO_NET_DIALOG);
	    	else if (!mBillingService.requestPurchase(purchaseString, mPayloadContents)) {		
	            showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
	        }
		}
		
	}
}
