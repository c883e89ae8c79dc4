/*
 * Shows a full-screen list of badges from BadgeRegister, where each row draws the badge's name,
 * level, progress toward its next amount and description, with the badge image overlaid by a frame
 * chosen by its level. onCreate initialises the register, fills OrderAdapter with its badges and
 * adds a panel with character level and energy that opens ShopActivity when tapped. An options
 * menu item re-sorts the list by name or level, or restores the register's unsorted order. An info
 * button opens a scrollable dialog. The continueMusic flag is set by the back key and cleared on
 * resume and stop, and it decides whether onPause pauses the music.
 */
package com.obdalor.zeuslite.badge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdalor.zeuslite.CharacterProperties;
import com.obdalor.zeuslite.MusicManager;
import com.obdalor.zeuslite.R;
import com.obdalor.zeuslite.Settings;
import com.obdalor.zeuslite.shop.ShopActivity;

import java.util.ArrayList;

public class BadgeActivity extends Activity {

	/**
	 * Badges read from the register in onCreate; the adapter is built over this list.
	 */
	private ArrayList<Badge> m_badges = null;
	private OrderAdapter m_adapter;
	private ListView mListView;
	Typeface tf; 
	private Runnable viewOrders;
	/**
	 * Id passed to showDialog and matched in onCreateDialog for the info dialog.
	 */
	private static final int NEWSTUFF_DIALOG = 0;
	private Dialog newstuffDialog;

	/**
	 * Index of the current sort choice, also used as the checked row in the sort dialog, so the
	 * SORTBY values must match the order of entries in sortby_array. It starts at 2, the
	 * register's unsorted order.
	 */
	private int actSortby=2;
	private final int SORTBY_NAME=0;
	private final int SORTBY_LEVEL=1;
	private final int SORTBY_RANDOM=2;
	
	/**
	 * When true, onPause leaves the music running; only the back key sets it, while onResume and
	 * onStop clear it, so leaving any other way pauses the music.
	 */
	boolean continueMusic = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.loading);

		if (Settings.isSounds()) {
			MusicManager.start(this, 0);
		}

		setContentView(R.layout.badgelayout);
		
		tf = Typeface.createFromAsset(getAssets(), "Georgia_Bold.ttf");

		Button infoButton = (Button) findViewById(R.id.infobutton);
		infoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(NEWSTUFF_DIALOG);
			}
		});

		// The register must be initialised with this context before its badges are read below.
		BadgeRegister.getInstance().initBadgeRegister(this);

		/* Reading the REGISTER */
		m_badges = BadgeRegister.getInstance().getAllBadges();

		this.m_adapter = new OrderAdapter(this, R.layout.hs_listitem,
				m_badges);
		mListView = (ListView) findViewById(R.id.badgelist);
		mListView.setAdapter(m_adapter);
		
		addShopLayout();

		m_adapter.notifyDataSetChanged();

	}
	
	@Override  
    protected void onPause() {
       super.onPause();
       // Example: after onResume the flag is false, so pressing home pauses the music here; after
       // the back key it is true and the music carries on.
       if(!continueMusic) MusicManager.pause(); 
    }  
  
	@Override
	 protected void onResume() {
	    super.onResume(); 
	    // Cleared on every resume so that only a back press made after this point keeps the music
	    // playing.
	    continueMusic = false;
		if (Settings.isSounds()) {
			MusicManager.start(this, 0);
		}
	 }
	 
	@Override  
	protected void onStop(){
	   super.onStop();
	   continueMusic = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ( keyCode == KeyEvent.KEYCODE_BACK )
	    {
	        // Set before the default handling finishes the activity, so the onPause that follows
	        // sees it true.
	        continueMusic = true ;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	//Adds the level/energy/shop panel that opens the shop when tapped
	public void addShopLayout(){
		// The panel is added to the frame after the list, so it is drawn over the list, and the
		// outer vertical layout aligns it to the right.
		FrameLayout mainframe = (FrameLayout)findViewById(R.id.framelayout);
		LinearLayout orderLayout = new LinearLayout(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		orderLayout.setLayoutParams(layoutParams);
		orderLayout.setGravity(Gravity.RIGHT);
		orderLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout shopLayout = new LinearLayout(this);

		// One params object is shared by the panel and its three rows, each sized to wrap its
		// content.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		shopLayout.setLayoutParams(params);
		shopLayout.setGravity(Gravity.RIGHT);
		shopLayout.setOrientation(LinearLayout.VERTICAL);

		TextView charLvlText = new TextView(this);
		// Level and energy are read once here, so the panel shows the values as they were when the
		// activity was created.
		charLvlText.setText(String.format(getResources().getString(R.string.charlvl),CharacterProperties.getInstance().getCharacterLevel()));
		charLvlText.setTypeface(tf);
		charLvlText.setTextColor(Color.WHITE);
		charLvlText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		

		TextView energyText = new TextView(this);
		energyText.setText(String.format(getResources().getString(R.string.energy),
				CharacterProperties.getInstance().getEnergyAmount()));
		energyText.setTypeface(tf);
		energyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		energyText.setTextColor(Color.WHITE);

		TextView shopText = new TextView(this);
		shopText.setText(getResources().getString(R.string.shop));
		shopText.setTypeface(tf);
		shopText.setTextColor(Color.WHITE);
		shopText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

		LinearLayout energyLayout = new LinearLayout(this);
		energyLayout.setLayoutParams(params);
		energyLayout.setGravity(Gravity.RIGHT);
		energyLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout cartLayout = new LinearLayout(this);
		cartLayout.setLayoutParams(params);
		cartLayout.setGravity(Gravity.CENTER_VERTICAL);
		cartLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout lvlLayout = new LinearLayout(this);
		lvlLayout.setLayoutParams(params);
		lvlLayout.setGravity(Gravity.RIGHT);
		lvlLayout.setOrientation(LinearLayout.HORIZONTAL);

		Bitmap energypic = BitmapFactory.decodeResource(getResources(),
				R.drawable.energy_icon_01);
		ImageView energyImage = new ImageView(this);
		energyImage.setImageBitmap(energypic);
		
		Bitmap cartpic = BitmapFactory.decodeResource(getResources(),
				R.drawable.shopping_cart_icon);
		ImageView cartImage = new ImageView(this);
		cartImage.setImageBitmap(cartpic);
		 
		// Negative top and bottom paddings pull the rows closer together than their text and icon
		// heights would otherwise leave them.
		cartLayout.setPadding(0,-2,1, -1);
		energyLayout.setPadding(0, -1, 1, -5);
		lvlLayout.setPadding(0, 0, 1,0);
	    energyLayout.addView(energyText);
	    energyLayout.addView(energyImage);
	    
	    cartLayout.addView(shopText);
	    cartLayout.addView(cartImage);
	    
	    lvlLayout.addView(charLvlText);
	    
	    shopLayout.addView(lvlLayout);
	    shopLayout.addView(energyLayout);
	    shopLayout.addView(cartLayout);
	    shopLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutbgcolor));
	    shopLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Opens the shop on its ability section and finishes this activity, which removes
				// this list from the back stack.
				startShopActivity("ability");
				finish();
			}
		});
		orderLayout.addView(shopLayout);
		mainframe.addView(orderLayout);
	}
	
	private void startShopActivity(String type){
		Intent startShopIntent = new Intent(this, ShopActivity.class);
		startShopIntent.putExtra("type", type);
		startActivity(startShopIntent);
	}
	
	/**
	 * Called once per id by the managed showDialog mechanism, which keeps and reuses the returned
	 * dialog on later calls; any other id yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case NEWSTUFF_DIALOG:
			newstuffDialog = new Dialog(this);
			newstuffDialog.setCancelable(true);
			newstuffDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			newstuffDialog.setContentView(R.layout.newstuffdetailed);
			
			Button okButton = (Button) newstuffDialog.findViewById(R.id.okbtn);
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					newstuffDialog.cancel();
				}
			});
			
			//Disable fading scrollbars
			ScrollView sv =(ScrollView) newstuffDialog.findViewById(R.id.scrollview);
		    // The guard matters because the method does not exist below that API level, where the
		    // scrollbars keep fading.
		    if(Build.VERSION.SDK_INT >= 8) sv.setScrollbarFadingEnabled( false ); // 8 is version froyo Build.VERSION_CODES.FROYO
		    
			dialog = newstuffDialog;
			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// A single menu item whose own click listener builds the sort dialog, so no
		// onOptionsItemSelected handling is needed.
		MenuItem menuItem = menu.add(0, 0, 0, getResources().getString(R.string.sortby));
		menuItem.setIcon(R.drawable.sort_by);
		
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() { 

	        public boolean onMenuItemClick (MenuItem item){
				AlertDialog.Builder builder = new AlertDialog.Builder(BadgeActivity.this);
				// Passing actSortby checks the current choice; picking a row swaps the adapter's
				// list, refreshes the view and closes the dialog.
				builder.setSingleChoiceItems(R.array.sortby_array, actSortby, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	actSortby=which;
				    	
				    	if(actSortby==SORTBY_LEVEL){
				    		m_adapter.setBadges(BadgeRegister.getInstance().getAllBadgesSorted("level"));
				    		
				    	}
				    	
				    	if(actSortby==SORTBY_NAME){
				    		m_adapter.setBadges(BadgeRegister.getInstance().getAllBadgesSorted("name"));
				    	}
				    	
				    	if(actSortby==SORTBY_RANDOM){
				    		m_adapter.setBadges(BadgeRegister.getInstance().getAllBadges());
				    		
				    	}
				    	m_adapter.notifyDataSetChanged();
				        dialog.cancel();
				    }
				});
				AlertDialog alert = builder.create();
				// Makes the dialog window full screen so showing it does not bring back the status
				// bar hidden in onCreate.
				alert.getWindow().setFlags(   
				        WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				        WindowManager.LayoutParams.FLAG_FULLSCREEN);  
				alert.show();
			return true;
	        }
		});
		return true;
	}

	private class OrderAdapter extends ArrayAdapter<Badge> {

		/**
		 * The list that getView reads rows from; setBadges points it at another list.
		 */
		private ArrayList<Badge> items;

		public OrderAdapter(Context context, int textViewResourceId,
				ArrayList<Badge> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		public void setBadges(ArrayList<Badge> items) {
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A new row is inflated only when the list has no recycled view to reuse.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.badge_listitem, null);
			}
			Badge badge = items.get(position);
			String badgename = badge.getName();
			int level = badge.getLevel();
			int imageID = badge.getImageId();
			int nextAmount = badge.getNextAmount();
			int progress = badge.getProgress();
			String description = badge.getDescription();
			boolean isSecret = false;
			// A secret badge is hidden only while it is still at level zero; once earned it shows
			// like any other.
			if((badge.getType() == Badge.Type.SECRET) && (badge.getLevel() == 0)){
				isSecret = true;
			}
		

			TextView badgeName = (TextView) v.findViewById(R.id.badgename);
			TextView badgeLvl = (TextView) v.findViewById(R.id.badgelevel);
			TextView badgeProgress = (TextView) v
					.findViewById(R.id.progresstext);
			TextView slash = (TextView) v.findViewById(R.id.slashtext);

			TextView goal = (TextView) v.findViewById(R.id.nextamounttext);
			TextView badgedescription = (TextView) v
					.findViewById(R.id.badgedescr);

			ImageView badgeimage = (ImageView) v
					.findViewById(R.id.badgeimage);

			badgeName.setTypeface(tf);
			badgeName.setTextColor(Color.WHITE);
			badgeName.setText(badgename + "");

			badgeLvl.setTypeface(tf);
			badgeLvl.setTextColor(Color.WHITE);
			badgeLvl.setText(level + "");

			badgeProgress.setTypeface(tf);
			badgeProgress.setTextColor(Color.WHITE);
			badgeProgress.setText(progress + "");

			slash.setTypeface(tf);
			slash.setTextColor(Color.WHITE);
			slash.setText("/");
			// Visibility, text and colour are reset on every call because a recycled row may still
			// carry the hidden or yellow state left by a previous secret or maxed badge.
			slash.setVisibility(View.VISIBLE);

			goal.setTypeface(tf);
			goal.setTextColor(Color.WHITE);
			goal.setText(nextAmount + "");
			goal.setVisibility(View.VISIBLE);

			badgeProgress.setVisibility(View.VISIBLE);
			badgeProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			slash.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			goal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			badgeLvl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

			badgedescription.setTypeface(tf);
			badgedescription.setTextColor(Color.WHITE);
			badgedescription.setText(description + "");
			badgedescription.setGravity(Gravity.CENTER);

			// Level zero shows a generic unknown image instead of the badge picture.
			if(level == 0){
				badgeimage.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.badge_unknown_01));
			} else {
			
				Bitmap badgeBitmap = BitmapFactory.decodeResource(getResources(),
					imageID);
				
				int levelFrameId;
				// Levels 1 to 3 each pick their own frame; any other level, such as 4, falls back
				// to the level 1 frame.
				switch (level) {
				case 1:
					levelFrameId = R.drawable.badge_level1;
					break;
				case 2:
					levelFrameId = R.drawable.badge_level2;
					break;
				case 3:
					levelFrameId = R.drawable.badge_level3;
					break;
				default:
					levelFrameId = R.drawable.badge_level1;
					break;
				}

				
				Bitmap levelFrameBitmap = BitmapFactory.decodeResource(getResources(),
						levelFrameId);
				
				// A new bitmap the size of the badge image receives the badge and then the frame,
				// both drawn at the top-left with an identity matrix, so the frame lies on top and
				// any part of it beyond the badge's size is cut off.
				Bitmap bmOverlay = Bitmap.createBitmap(badgeBitmap.getWidth(),
						badgeBitmap.getHeight(), badgeBitmap.getConfig());
				Canvas canvas = new Canvas(bmOverlay);

				canvas.drawBitmap(badgeBitmap, new Matrix(), null);
				canvas.drawBitmap(levelFrameBitmap, new Matrix(), null);

				badgeimage.setImageBitmap(bmOverlay);
			}
			// Runs after the common setup so it overrides the name, description and progress just
			// set.
			if (isSecret) {
				badgeProgress.setVisibility(View.INVISIBLE);
				goal.setVisibility(View.INVISIBLE);
				slash.setText("");
				badgeName.setText("Secret");
				badgedescription.setText("");
			}
			// Checked last, so a maxed badge shows Max. in yellow in place of its progress, even
			// if the secret block ran.
			if (badge.isMaxed()){
				slash.setText("Max.");
				slash.setTextColor(Color.YELLOW);
				badgeProgress.setVisibility(View.INVISIBLE);
				goal.setVisibility(View.INVISIBLE);
			}

			return v;
		}
	}
}
