/*
 * Draws the view's own image, then paints sixteen tutorial labels over it, each text read from
 * string resources. onDraw picks one set of scale factors from the static Settings values. For
 * each label it builds a throwaway TextView and gives it a fixed box from a reference grid
 * multiplied by those factors. It then renders the view to its drawing cache and copies that
 * bitmap onto the canvas at the box's top-left corner. Only the two-argument constructor supplies
 * a typeface; the other two leave tf null.
 */
package com.obdalor.zeuslite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

public class TutoView extends ImageView{
	
	/**
	 * Source of the label strings and the context for every label view.
	 */
	Context context;
	/**
	 * Applied to every label; null unless the two-argument constructor set it.
	 */
	Typeface tf;
	
	public TutoView(Context context, Typeface tf) {
		super(context);
		this.context = context;
		this.tf = tf;
	}

	public TutoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TutoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn first so that the labels land on top of the image.
		super.onDraw(canvas);

		// scale sizes the text, while scalex and scaley map the reference boxes; all stay 1 when
		// no case below matches.
		float scale = 1;
		float scalex = 1;
		float scaley = 1;
		// Exact float match: density 1.0 maps boxes to 0.6 across and two thirds down, except on
		// tablet-sized screens, which keep full scale.
		if( Settings.density == 1.0f ){
			scale = 0.6666667f;
			scalex = 0.6f;
			scaley = 0.6666667f;
			if( Settings.isTabletSize ){
				scale = 1;
				scalex = 1;
				scaley = 1;
			}
		}else{
			// Only reached when density is not exactly 1.0.
			if( Settings.screenSize == 0.75f ){
				scale = 0.4f;
				scalex = 0.4f;
				scaley = 0.5f;
			}
		}
		// Checked after the density cases, so it overrides every one of them, even a density-1
		// tablet.
		if( Settings.screenSize == 0.9f ){
			scale = 0.4f;
			scaley = 0.5f;
			scalex = 0.5f;
		}
		Paint paint = new Paint();
		paint.setTextSize(40*scale*scale);
		paint.setColor(Color.YELLOW);
		
		Resources r = context.getResources();

		// Each box holds left, top, right and bottom in reference units; every later label
		// overwrites all four entries. At density 1.0 on a non-tablet this one maps to 474·0.6 =
		// 284.4 → 284, 48 → 32, 688·0.6 = 412.8 → 413 and 200 → 133.
		int[] parameters = { Math.round(474*scalex), Math.round(48*scaley), Math.round(688*scalex),Math.round(200*scaley)};
		
		//Label for touch
		TextView textView = new TextView(this.context);
		// The size is in raw pixels with no density conversion, so the 0.4 scale gives 20 × 0.4 =
		// 8 px.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
		textView.setTypeface(tf);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView.setText(r.getString(R.string.tut_tch));
		// The view is never attached or measured, so this call alone gives it a size; without it,
		// width and height stay zero and the cache has no area.
		textView.layout(parameters[0], parameters[1], parameters[2], parameters[3]);
		// getDrawingCache then renders the text and its shadow into a bitmap the size of the box.
		textView.setDrawingCacheEnabled(true);
		// Only left and top place the bitmap; right and bottom serve just for sizing.
		canvas.drawBitmap(textView.getDrawingCache(), parameters[0], parameters[1], null); 
		
		//Label for throwing line
		parameters[0] = Math.round(144*scalex);
		// At density 1.0 this box maps to 86, 62, 242, 110, a strip 156 by 48 px.
		parameters[1] = Math.round(93*scaley);
		parameters[2] = Math.round(404*scalex);
		parameters[3] = Math.round(165*scaley);
		TextView textView2 = new TextView(this.context);
		textView2.layout(parameters[0], parameters[1], parameters[2], parameters[3]);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
		textView2.setTypeface(tf);
		textView2.setTextColor(Color.WHITE);
		textView2.setGravity(Gravity.CENTER_HORIZONTAL);
		textView2.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView2.setText(r.getString(R.string.tut_pick));
		textView2.setDrawingCacheEnabled(true);
		canvas.drawBitmap(textView2.getDrawingCache(), parameters[0], parameters[1], null);
		
		//Label for 2nd throwing line
		parameters[0] = Math.round(180*scalex);
		// Under the 0.4/0.5 factors this becomes 72, 106, 172, 166, as 211 × 0.5 = 105.5 rounds
		// up.
		parameters[1] = Math.round(211*scaley);
		parameters[2] = Math.round(430*scalex);
		parameters[3] = Math.round(332*scaley);
		TextView textView3 = new TextView(this.context);
		textView3.layout(parameters[0], parameters[1], parameters[2], parameters[3]);
		textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
		textView3.setTypeface(tf);
		textView3.setTextColor(Color.WHITE);
		textView3.setGravity(Gravity.CENTER_HORIZONTAL);
		textView3.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView3.setText(r.getString(R.string.tut_multi));
		textView3.setDrawingCacheEnabled(true);
		canvas.drawBitmap(textView3.getDrawingCache(), parameters[0], parameters[1], null);
		
		//Label for the Zeus' bird
		TextView textView4 = new TextView(this.context);
		// Under the 0.5 factors of the 0.9 case this lands at 212, 265, 288, 313.
		parameters[0] = Math.round(424*scalex);
		parameters[1] = Math.round(530*scaley);
		parameters[2] = Math.round(576*scalex);
		parameters[3] = Math.round(626*scaley);
		textView4.layout(parameters[0], parameters[1], parameters[2], parameters[3]);
		textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
		textView4.setTypeface(tf);
		textView4.setTextColor(Color.WHITE);
		textView4.setGravity(Gravity.CENTER_HORIZONTAL);
		textView4.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView4.setText(r.getString(R.string.tut_bird));
		textView4.setDrawingCacheEnabled(true);
		canvas.drawBitmap(textView4.getDrawingCache(), parameters[0], parameters[1], null);		
		
		//Label for Bonus multiplier
		TextView textView5 = new TextView(this.context);
		// When all factors stay 1, the box is used as is: 125 by 68 px.
		parameters[0] = Math.round(38*scalex);
		parameters[1] = Math.round(606*scaley);
		parameters[2] = Math.round(163*scalex);
		parameters[3] = Math.round(674*scaley);
		textView5.layout(parameters[0], parameters[1], parameters[2], parameters[3]);
		textView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
		textView5.setTypeface(tf);
		textView5.setTextColor(Color.WHITE);
		textView5.setGravity(Gravity.CENTER_HORIZONTAL);
		textView5.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView5.setText(r.getString(R.string.tut_spec));
		textView5.setDrawingCacheEnabled(true);
		canvas.drawBitmap(textView5.getDrawingCache(), parameters[0], parameters[1], null);
		
		//Label for Missed bonus
		TextView textView6 = new TextView(this.context);
		// A wide box, 262 by 92 reference units.
		parameters[0] = Math.round(32*scalex);
		parameters[1] = Math.round(865*scaley);
		parameters[2] = Math.round(294*scalex);
		parameters[3] = Math.round(957*scaley);
		textView6.layout(parameters[0], parameters[1], parameters[2], parameters[3]);
		textView6.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
		textView6.setTypeface(tf);
		textView6.setTextColor(Color.WHITE);
		textView6.setGravity(Gravity.CENTER_HORIZONTAL);
		textView6.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView6.setText(r.getString(R.string.tut_miss));
		textView6.setDrawingCacheEnabled(true);
		canvas.drawBitmap(textView6.getDrawingCache(), parameters[0], parameters[1], null);
		
		//Label for surviving
		TextView textView7 = new TextView(this.context);
		// Beside the previous label at about the same height, spanning 418 to 676 across.
		parameters[0] = Math.round(418*scalex);
		parameters[1] = Math.round(874*scaley);
		parameters[2] = Math.round(676*scalex);
		parameters[3] = Math.round(990*scaley);
		textView7.layout(parameters[0], parameters[1], parameters[2], parameters[3]);
		textView7.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
		textView7.setTypeface(tf);
		textView7.setTextColor(Color.WHITE);
		textView7.setGravity(Gravity.CENTER_HORIZONTAL);
		textView7.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView7.setText(r.getString(R.string.tut_surv));
		textView7.setDrawingCacheEnabled(true);
		canvas.drawBitmap(textView7.getDrawingCache(), parameters[0], parameters[1], null);
		
		//Label for Powerups & Curses
		TextView textView8 = new TextView(this.context);
		parameters[0] = Math.round(206*scalex);
		parameters[1] = Math.round(1181*scaley);
		parameters[2] = Math.round(497*scalex);
		parameters[3] = Math.round(1220*scaley);
		textView8.layout(parameters[0],parameters[1],parameters[2],parameters[3]);
		// The heading gets 26 × scale instead of 20, so 10.4 px at scale 0.4 against 8 px for the
		// rest.
		textView8.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		textView8.setTypeface(tf);
		textView8.setTextColor(Color.WHITE);
		textView8.setGravity(Gravity.CENTER_HORIZONTAL);
		textView8.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView8.setText(r.getString(R.string.tut_powerupcurse));
		textView8.setDrawingCacheEnabled(true);
		canvas.drawBitmap(textView8.getDrawingCache(), parameters[0], parameters[1], null);
		TextView textView9 = new TextView(this.context);
		// The description spans almost the whole reference width, 13 to 687, and is 157 units
		// tall, the largest box here.
		parameters[0] = Math.round(13*scalex);
		parameters[1] = Math.round(1216*scaley);
		parameters[2] = Math.round(687*scalex);
		parameters[3] = Math.round(1373*scaley);
		textView9.layout(parameters[0], parameters[1], parameters[2], parameters[3]);
		textView9.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
		textView9.setTypeface(tf);
		textView9.setTextColor(Color.WHITE);
		textView9.setGravity(Gravity.CENTER_HORIZONTAL);
		textView9.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView9.setText(r.getString(R.string.tut_powerupcurse_descr));
		textView9.setDrawingCacheEnabled(true);
		canvas.drawBitmap(textView9.getDrawingCache(), parameters[0], parameters[1], null);
		
		
		//doubler
		TextView textView10 = new TextView(this.context);
		// The remaining seven item labels share one column from 133 to 665 and are left-aligned;
		// with scalex 0.5, 133 × 0.5 = 66.5 rounds to 67.
		parameters[0] = Math.round(133*scalex);
		parameters[1] = Math.round(1394*scaley);
		parameters[2] = Math.round(665*scalex);
		parameters[3] = Math.round(1442*scaley);
		textView10.layout(parameters[0], parameters[1], parameters[2], parameters[3]);
		textView10.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
		textView10.setTypeface(tf);
		textView10.setTextColor(Color.WHITE);
		textView10.setGravity(Gravity.LEFT);
		textView10.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView10.setText(r.getString(R.string.tut_doubler));
		textView10.setDrawingCacheEnabled(true);
		canvas.drawBitmap(textView10.getDrawingCache(), parameters[0], parameters[1], null);
		
		//freeze
		TextView textView11 = new TextView(this.context);
		// Only top and bottom change between item rows; this one runs 1452 to 1487, 35 units tall.
		parameters[0] = Math.round(133*scalex);
		parameters[1] = Math.round(1452*scaley);
		parameters[2] = Math.round(665*scalex);
		parameters[3] = Math.round(1487*scaley);
		textView11.layout(parameters[0], parameters[1], parameters[2], parameters[3]);
		textView11.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
		textView11.setTypeface(tf);
		textView11.setTextColor(Color.WHITE);
		textView11.setGravity(Gravity.LEFT);	
		textView11.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView11.setText(r.getString(R.string.tut_freeze));
		textView11.setDrawingCacheEnabled(true);
		canvas.drawBitmap(textView11.getDrawingCache(), parameters[0], parameters[1], null);

		
		//nuke
		TextView textView12 = new TextView(this.context);
		// With scaley two thirds, 1500 maps to 1000 and 1537 to 1024.67 → 1025.
		parameters[0] = Math.round(133*scalex);
		parameters[1] = Math.round(1500*scaley);
		parameters[2] = Math.round(665*scalex);
		parameters[3] = Math.round(1537*scaley);
		textView12.layout(parameters[0], parameters[1], parameters[2], parameters[3]);
		textView12.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
		textView12.setTypeface(tf);
		textView12.setTextColor(Color.WHITE);
		textView12.setGravity(Gravity.LEFT);	
		textView12.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView12.setText(r.getString(R.string.tut_nuke));
		textView12.setDrawingCacheEnabled(true);
		canvas.drawBitmap(textView12.getDrawingCache(), parameters[0], parameters[1], null);

		
		//hourglass
		TextView textView13 = new TextView(this.context);
		// Starts 98 units below the previous row's bottom, the largest gap in the column.
		parameters[0] = Math.round(133*scalex);
		parameters[1] = Math.round(1635*scaley);
		parameters[2] = Math.round(665*scalex);
		parameters[3] = Math.round(1685*scaley);
		textView13.layout(parameters[0], parameters[1], parameters[2], parameters[3]);
		textView13.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
		textView13.setTypeface(tf);
		textView13.setTextColor(Color.WHITE);
		textView13.setGravity(Gravity.LEFT);		
		textView13.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView13.setText(r.getString(R.string.tut_hourglass));
		textView13.setDrawingCacheEnabled(true);
		canvas.drawBitmap(textView13.getDrawingCache(), parameters[0], parameters[1], null);

		
		//ambrosia
		TextView textView14 = new TextView(this.context);
		// With scaley 0.5 this row spans 845 to 872, 27 px tall.
		parameters[0] = Math.round(133*scalex);
		parameters[1] = Math.round(1690*scaley);
		parameters[2] = Math.round(665*scalex);
		parameters[3] = Math.round(1744*scaley);
		textView14.layout(parameters[0], parameters[1], parameters[2], parameters[3]);
		textView14.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
		textView14.setTypeface(tf);
		textView14.setTextColor(Color.WHITE);
		textView14.setGravity(Gravity.LEFT);	
		textView14.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView14.setText(r.getString(R.string.tut_ambrosia));
		textView14.setDrawingCacheEnabled(true);
		canvas.drawBitmap(textView14.getDrawingCache(), parameters[0], parameters[1], null);
		
	
		//weakness
		TextView textView15 = new TextView(this.context);
		// With scaley 0.5 this row spans 870 to 895.
		parameters[0] = Math.round(133*scalex);
		parameters[1] = Math.round(1740*scaley);
		parameters[2] = Math.round(665*scalex);
		parameters[3] = Math.round(1790*scaley);
		textView15.layout(parameters[0], parameters[1], parameters[2], parameters[3]);
		textView15.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
		textView15.setTypeface(tf);
		textView15.setTextColor(Color.WHITE);
		textView15.setGravity(Gravity.LEFT);	
		textView15.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView15.setText(r.getString(R.string.tut_weakness));
		textView15.setDrawingCacheEnabled(true);
		canvas.drawBitmap(textView15.getDrawingCache(), parameters[0], parameters[1], null);
		
		//luckless
		TextView textView16 = new TextView(this.context);
		// The shortest row at 28 units: with scaley 0.5 it spans 896 to 910, a 14 px box for 8 px
		// text.
		parameters[0] = Math.round(133*scalex);
		parameters[1] = Math.round(1792*scaley);
		parameters[2] = Math.round(665*scalex);
		parameters[3] = Math.round(1820*scaley);
		textView16.layout(parameters[0], parameters[1], parameters[2], parameters[3]);
		textView16.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
		textView16.setTypeface(tf);
		textView16.setTextColor(Color.WHITE);
		textView16.setGravity(Gravity.LEFT);	
		textView16.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
		textView16.setText(r.getString(R.string.tut_luckless));
		textView16.setDrawingCacheEnabled(true);
		canvas.drawBitmap(textView16.getDrawingCache(), parameters[0], parameters[1], null);
		
	}
}
