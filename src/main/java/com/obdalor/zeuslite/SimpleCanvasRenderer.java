/*
 * Draws one game frame onto a Canvas in layers: the moving background on two levels, then the
 * sprites with the HitCircle and the XmasGift slotted between them, the thunder flash, shown
 * power-ups and sprite extras, and last a HUD with score, energy, power, active buff, survivors or
 * clock, the nuke button and a fading hit message. Setters hand in sprites, power-ups, flash,
 * backgrounds and context before drawing. setCont must run before setFlash and before any frame
 * that shows the nuke or a hit message, since both use the context or the overlay it builds. Game
 * state is read from the Map and Settings singletons, while the nuke overlay and the fade counters
 * persist between frames.
 */
package com.obdalor.zeuslite;

import android.content.Context;
import android.graphics.AvoidXfermode;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;

/**
 * Class used to render the Canvas surface
 *
 */
public class SimpleCanvasRenderer implements GameSurfaceView.Renderer {
	/**
	 * Drawn in index order, so later entries cover earlier ones.
	 */
	private CanvasSprite[] mSprites;
	/**
	 * Read in every frame that gets past the sprite check, so it must be set before then.
	 */
	private PowerUp[] mPowerUps;

	/**
	 * Reused for each scaled HUD bitmap; each setTranslate resets it, so a postScale only affects
	 * the bitmap drawn right after.
	 */
	private Matrix m = new Matrix();
	private Context cont; //ref to activity context
	private Bitmap bg, fg;

	/**
	 * HUD paint whose colour, size and alignment are rewritten during each frame, so each section
	 * sets what it needs before drawing.
	 */
	private Paint p = new Paint();
	/**
	 * Paint for the fading hit message: switchHitImage sets its colour and the fade counters set
	 * its alpha.
	 */
	private Paint p2 = new Paint();
	/**
	 * Translucent black that, through the AvoidXfermode set in setCont, paints only pixels that
	 * are exactly blue in the dim bitmap.
	 */
	private Paint pdim; 
	/**
	 * Clears pixels to full transparency, cutting the recharged part out of the dim overlay.
	 */
	private Paint pClear;

	Bitmap bmpNuke;

	/**
	 * Colour of the nuke bitmap's top-left pixel, taken as the background that stays out of the
	 * overlay.
	 */
	int colorTransp;
	/**
	 * Overlay the size of the nuke button, drawn through cDim; rows cleared by pClear stay cleared
	 * until a rebuild.
	 */
	Bitmap dim;
	private Canvas cDim;
	/**
	 * The nuke button's pixels with every pixel that differs from colorTransp set to blue, kept so
	 * the overlay can be rebuilt.
	 */
	int[] pixels;
	
	XmasGift xmasGift;
	private HitCircle hitcircle;

	private String timesec2;
	private int timesec,timemin; //used for the clock

	/**
	 * Fade state: alpha climbs by 15 per frame while up is true, holds for stayfor frames, then
	 * falls by 10 per frame; todraw stays true while the message shows.
	 */
	int alpha = 0;
	int stayfor = 25;
	boolean up = true;
	boolean todraw = false;


	String currentHit = "";
	private Shot flash;
	private BackgroundMovable bgm;

	/**
	 * Set by nukeCalled and cleared on the next recharging frame, which then restores the full dim
	 * overlay.
	 */
	boolean onceRefill = false;

	/**
	 * Set renderer sprites
	 * @param sprites
	 */
	public void setSprites(CanvasSprite[] sprites) {
		this.mSprites = sprites;
	}

	/**
	 * Set renderer thunder flash image
	 * @param fl
	 */
	public void setFlash(Shot fl) {
		this.flash=fl;
		// HitCircle is built with cont, so setCont must run first; the flash and this renderer
		// share the same HitCircle.
		this.hitcircle= new HitCircle(cont, flash);
		this.flash.setHitCircle(hitcircle);
	}

	/**
	 * Set renderer background and foreground images
	 * @param b
	 * @param f
	 */
	public void setGrounds(Bitmap b, Bitmap f) {
		this.bg = b;
		this.fg = f;
	}

	/**
	 * Set BackGroundMovable
	 * @param _bgm
	 */
	public void setBGM(BackgroundMovable _bgm){
		// Must be set before any frame on the BRIDGE or DOCK level, where drawFrame draws it.
		this.bgm=_bgm;
	}
	
	/**
	 * Set powerup sprites
	 * @param pus
	 */
	public void setPowerUps(PowerUp[] pus) {
		this.mPowerUps = pus;
	}

	/**
	 * See super class
	 * @param g
	 */
	@Override
	public void drawFrame(Canvas g) {

		//Draw backGroundmovable
		if( Map.getInstance().level==Map.BRIDGE || Map.getInstance().level==Map.DOCK )
			bgm.draw(g);	

		// Without sprites the frame stops here, HUD included.
		if(mSprites==null){
			return;
		}

		int x;
		for(x=0;x<mSprites.length;x++) {

			//draw sprites
			if (x==1){
				// Drawn just before sprite 1, so the circle lies over sprite 0 and under every
				// later sprite.
				hitcircle.draw(g);
			}
			
			//check if i'm drawing XmasGift
			if (x==mSprites.length-4 && Settings.isXmasOn){
				// Drawn just before the fourth sprite from the end, e.g. index 6 of 10, so the
				// last four sprites cover it.
				xmasGift.draw(g);
			}
			
			//call draw on the current CanvasSprite
			mSprites[x].draw(g);

		}

		//draw thunder
		if(Settings.isXmasOn){
			//check if thunder is thrown
			if(flash.isThrown()){
				flash.draw(g);
			}
		}else{
			//old style thunder
			//check if thunder is flashed
			if(flash.isFlashed()){
				flash.draw(g);
			}
		}
			
		//foreach power up check if i have to draw
		int i;
		for(i=0;i<mPowerUps.length;i++){
			if(mPowerUps[i].isShown())
				mPowerUps[i].draw(g);
		}

		//draw image extra
		for(x=0;x<mSprites.length;x++) {
			// A second pass after the power-ups, so every sprite extra lies above all sprites and
			// power-ups.
			if(mSprites[x].hasExtra())
				mSprites[x].drawExtra(g);
		}

		//draw info!
		p.setColor(Color.rgb(255, 215, 24));
		p.setTextSize(17);
		p.setTextAlign(Paint.Align.RIGHT);
		float constH = 3;
		float constW = 3;
		Bitmap energybox = ZeusImages.getInstance().getEnergybox();
		float screenWSize = Settings.screenWSize;

		// Settings.screenSize picks one of four HUD layouts: above 1.5, below 0.8, exactly 0.9f,
		// and anything else, e.g. 1.0, which scales bitmaps by 0.6 across and 2/3 down.
		if(Settings.screenSize > 1.5){
			p.setTextSize(28);
			constW = ( screenWSize*(1/160f));
			g.drawBitmap(ZeusImages.getInstance().getPointbox(), constW, 5, p);
			g.drawText(Map.getInstance().peopleKilledR + "", (constW + 127), 40, p);
			// The energy box is centred: on a 480-wide screen a 100-wide box starts at x 190.
			g.drawBitmap(energybox, (screenWSize/2) - energybox.getWidth()/2, 5, p);
			// Power images are indexed by power minus one, so power 1 shows image 0; this one sits
			// 27 pixels into the energy box.
			g.drawBitmap(ZeusImages.getInstance().getPowerImage(Map.getInstance().getPower()-1),
					((screenWSize/2) - (energybox.getWidth()/2)) + 27, constH + 11, p);
			if(Map.getInstance().isActiveBuff()){
				PowerUp buff = Map.getInstance().getActiveBuff();
				// The buff icon sits right of the energy box, with its seconds left drawn after
				// it.
				g.drawBitmap(buff.getImage(), (screenWSize/2) + energybox.getWidth()/2 + 15, 5, p);	
				p.setTextSize(20);
				g.drawText(buff.getBuffTimeInSec() + "", (screenWSize/2) + energybox.getWidth()/2 + 10 + buff.getImage().getWidth() , buff.getImage().getHeight() + 2, p);
				p.setTextSize(28);
			}
		}
		else if(Settings.screenSize < 0.8){ 
			p.setTextSize(11);
			m.setTranslate(constW, constH);
			m.postScale(0.98f, 0.98f, constW, constH);
			g.drawBitmap(ZeusImages.getInstance().getPointbox(), m, p);
			g.drawText(Map.getInstance().peopleKilledR + "", (constW + 47), 17, p);
			m.setTranslate(constW + 97, constH);
			g.drawBitmap(energybox, m, p);
			m.setTranslate(constW + 97 + (11), constH + 4);
			g.drawBitmap(ZeusImages.getInstance().getPowerImage(Map.getInstance().getPower()-1), m, p);
			if(Map.getInstance().isActiveBuff()){
				PowerUp buff = Map.getInstance().getActiveBuff();
				g.drawBitmap(buff.getImage(), (screenWSize/2) + energybox.getWidth()/2 + 8, 3, p);	
				p.setTextSize(7);
				g.drawText(buff.getBuffTimeInSec() + "", (screenWSize/2) + energybox.getWidth()/2 + 5 + buff.getImage().getWidth() , buff.getImage().getHeight() + 2, p);
				p.setTextSize(11);
			}
		}
		else if(Settings.screenSize == 0.9f){	   
			p.setTextSize(11);
			m.setTranslate(constW, constH);
			m.postScale(0.98f, 0.98f, constW, constH);
			g.drawBitmap(ZeusImages.getInstance().getPointbox(), m, p);
			g.drawText(Map.getInstance().peopleKilledR + "", (constW + 47), 17, p);
			m.setTranslate(constW + 137, constH);
			g.drawBitmap(ZeusImages.getInstance().getEnergybox(), m, p);
			m.setTranslate(constW + 137 + (11), constH + 4);
			g.drawBitmap(ZeusImages.getInstance().getPowerImage(Map.getInstance().getPower()-1), m, p);
			if(Map.getInstance().isActiveBuff()){
				PowerUp buff = Map.getInstance().getActiveBuff();
				g.drawBitmap(buff.getImage(), (screenWSize/2) + energybox.getWidth()/2 + 8, 3, p);	
				p.setTextSize(7);
				g.drawText(buff.getBuffTimeInSec() + "", (screenWSize/2) + energybox.getWidth()/2 + 5 + buff.getImage().getWidth() , buff.getImage().getHeight() + 2, p);
				p.setTextSize(11);
			}
		}
		else{  
			constW = ( screenWSize*(1/160f));
			m.setTranslate(constW, constH);
			m.postScale(0.6f, 2/3f, 3, 3);
			g.drawBitmap(ZeusImages.getInstance().getPointbox(), m, p);
			g.drawText(Map.getInstance().peopleKilledR + "", 84, 27, p);
			m.setTranslate(159, constH);
			m.postScale(0.6f, 2/3f, 159, constH);
			g.drawBitmap(ZeusImages.getInstance().getEnergybox(), m, p);
			m.setTranslate(screenWSize*0.36875f, 10);
			m.postScale(0.6f, 2/3f, screenWSize*0.36875f, 10);
			g.drawBitmap(ZeusImages.getInstance().getPowerImage(Map.getInstance().getPower()-1), m, p);
			if(Map.getInstance().isActiveBuff()){
				PowerUp buff = Map.getInstance().getActiveBuff();
				g.drawBitmap(buff.getImage(), (screenWSize/2) + (energybox.getWidth()*(2/3f))/2 + 12, 3, p);	
				p.setTextSize(14);
				g.drawText(buff.getBuffTimeInSec() + "", (screenWSize/2) + (energybox.getWidth()*(2/3f))/2 + 10 + buff.getImage().getWidth() , buff.getImage().getHeight() + 2, p);
				p.setTextSize(17);
			}
		}
		// White, centred text for the survivors count and the clock.
		p.setColor(Color.WHITE);
		p.setTextAlign(Paint.Align.CENTER);

		//show survivors if mode==2
		if(Map.getInstance().mode==Map.SURVIVAL){
			int survivalLeft = Map.getInstance().peopleSafe;
			
			if(Settings.screenSize < 0.8){	   
				p.setTextSize(14);
				m.setTranslate(260f, 3f);
				m.postScale(0.98f, 0.98f, 260f, 3f);
				g.drawBitmap(ZeusImages.getInstance().getSafebox(), m, p);
				g.drawText(survivalLeft+"",  260+32, 17, p);
			}
			else if(Settings.screenSize > 1.5){
				g.drawBitmap(ZeusImages.getInstance().getSafebox(), screenWSize*0.83125f, 5, p);
				g.drawText(survivalLeft+"", screenWSize*0.83125f + 80, 40, p);
			}
			else if(Settings.screenSize == 0.9f){	   
				p.setTextSize(14);
				m.setTranslate(340f, 3f);
				m.postScale(0.98f, 0.98f, 340f, 3f);
				g.drawBitmap(ZeusImages.getInstance().getSafebox(), m, p);
				g.drawText(survivalLeft+"",  340+32, 17, p);
			}
			else{
				m.setTranslate(395, 3);
				m.postScale(0.6f, 2/3f, 395, 3);
				g.drawBitmap(ZeusImages.getInstance().getSafebox(), m, p);
				g.drawText(survivalLeft+"", 445, 25, p);
			}
		}
		//show clock if mode==1
		else if(Map.getInstance().mode==Map.TIME_CHALLENGE){
			// Rounds milliseconds up to whole seconds, then splits off minutes: 61500 gives 61,
			// then 62 for the 500 remainder, so 1 minute and "02", shown as "1:02".
			timesec = (int)Map.getInstance().time/1000;
			
			//millisec so check for round up sec
			if(Map.getInstance().time>0 && (int)Map.getInstance().time%1000>0)
				timesec++;
			
			timemin = timesec/60;
			timesec -= timemin*60;
			// A negative remaining time is shown as zero seconds.
			timesec = timesec<=0 ? 0 : timesec;
			timesec2 = Integer.toString(timesec);
			
			if(timesec<10)
				timesec2 = "0" + timesec2;//add zero if less than 10 sec
			
			//draw clock image and time
			if(Settings.screenSize > 1.5){
				g.drawBitmap(ZeusImages.getInstance().getTimebox(), screenWSize*0.83125f, 5, p);
				g.drawText(timemin+":"+timesec2, screenWSize*0.83125f + 63, 40, p);
			}
			else if(Settings.screenSize < 0.8){ 
				m.setTranslate(260f, 3f);
				m.postScale(0.98f, 0.98f, 260f, 3f);
				g.drawBitmap(ZeusImages.getInstance().getTimebox(), m, p);
				g.drawText(timemin+":"+timesec2,  260+28, 17, p);
			}
			else if(Settings.screenSize == 0.9f){	    
				m.setTranslate(340f, 3f);
				m.postScale(0.98f, 0.98f, 340f, 3f);
				g.drawBitmap(ZeusImages.getInstance().getTimebox(), m, p);
				g.drawText(timemin+":"+timesec2,  340+28, 17,  p);
			}
			else{
				m.setTranslate(screenWSize*0.83125f, 3);
				m.postScale(0.6f, 2/3f, screenWSize*0.83125f, 3);
				g.drawBitmap(ZeusImages.getInstance().getTimebox(), m, p);
				g.drawText(timemin+":"+timesec2, 440, 25, p);
			}
		}

		//NUKE ABILITY!!
		if ( Map.getInstance().dropNukeOn ){

			//set abi coord of nuke
			Map.getInstance().nukeAbiX = screenWSize-bmpNuke.getWidth()/2 - 15;
			Map.getInstance().nukeAbiY = ZeusImages.getInstance().getTimebox().getHeight() + bmpNuke.getHeight()/2 + 15;

			// placeX and placeY are the button's top-left corner, 15 pixels in from the right and
			// below the time box; nukeAbiX and nukeAbiY above hold its centre. On a 480-wide
			// screen with a 64-wide button, placeX is 401 and nukeAbiX is 433.
			float placeX = screenWSize-bmpNuke.getWidth() - 15;
			float placeY = ZeusImages.getInstance().getTimebox().getHeight() + 15;

			//set text size for time left
			if(Settings.screenSize > 1.5)
				p.setTextSize(20);
			else if(Settings.screenSize < 0.95f)
				p.setTextSize(14);
			else
				p.setTextSize(9);
			
			// Right-aligned, so the seconds end just past the button's bottom-right corner.
			p.setTextAlign(Paint.Align.RIGHT);

			//Nuke not ready to drop
			if (!Map.getInstance().dropNukeReady){
				
				if(Map.getInstance().timeForDropNuke>(3*10000.000f)){
					i = 2;
				}
				
				//safety control
				int timeforNuke;
				// A zero timeForDropNuke is treated as 1, which leaves almost the whole button
				// dimmed.
				if(Map.getInstance().timeForDropNuke==0)
					timeforNuke = 1;
				else
					timeforNuke = Map.getInstance().timeForDropNuke;
				
				//calculate the filled part
				int height = (int) (bmpNuke.getHeight()*(1-(timeforNuke/(float)Map.getInstance().dropNukeTime)));

				//Rebuild image
				if(onceRefill){
					onceRefill = false;
					// Repaints the blue mask and dims it in full, undoing the rows cleared during
					// the previous recharge.
					dim.setPixels(pixels, 0, bmpNuke.getWidth(), 0, 0, bmpNuke.getWidth(), bmpNuke.getHeight());		

					cDim.drawRect(0,0,cDim.getWidth(),cDim.getHeight(), pdim);
				}

				//draw the button dimmed above the part already filled
				if (height>0){
					// height is the dimmed band from the top: with a 100-pixel button and 3000 of
					// 10000 ms elapsed, 1 - 0.3 gives 70, so rows 0 to 69 stay dim, rows 70 down
					// are cleared and the text shows 7.
					g.drawBitmap(bmpNuke, placeX, placeY, null);
					//set to transparent the part to unveil
					cDim.drawRect(0, height, bmpNuke.getWidth(), bmpNuke.getHeight(), pClear);
					g.drawBitmap(dim, placeX, placeY, null);

					//draw the time left to fill
					g.drawText(
							((Map.getInstance().dropNukeTime-Map.getInstance().timeForDropNuke)/1000) +"", 
							placeX+5+bmpNuke.getWidth(), 
							placeY+2+bmpNuke.getHeight(), p);
				}else{
					// With height 0 or less the recharge has finished, so the plain button is
					// shown.
					g.drawBitmap(bmpNuke, placeX, placeY, null);
				}

				//Nuke ready to drop
			}else{
				g.drawBitmap(bmpNuke, placeX, placeY, null);
			}
		}


		//Draw text over sprites when used extra
		if(Settings.extrahit){
			//a new extra replaces the current text, except the highscore one
			if(currentHit.compareTo("NEW HIGH SCORE!!!")!=0){
				switchHitImage();
				//set up and todraw
				alpha = 0;
				// Restarting from zero cuts short any message still fading.
				stayfor = 25;
				up = true;
				todraw = true;
			}
			//restore extrahit
			Settings.extrahit = false;
		}

		//fade the text in, keep it for a while, then fade it out
		if(todraw){
			if (up){
				//fade in
				p2.setAlpha(alpha);
				// From 0 in steps of 15, alpha reaches 255 after 17 frames; the paint is set
				// before each step, so the fade-in ends with the paint at 240.
				alpha = alpha + 15;
				if (alpha >= 255){
					alpha = 255;
					up = false;
				}
			}
			else{
				//keep the text fully shown for stayfor frames
				if( stayfor > 0){
					stayfor--;
				}else{
					//fade out
					p2.setAlpha(alpha);
					// Falling by 10 from 255, alpha reaches -5 after 26 frames, which ends the
					// message.
					alpha = alpha - 10;
				}
				//don't draw till next extra
				if (alpha <= 0){
					// The text is still drawn on this final frame with the last alpha set.
					alpha = 0;
					todraw = false;
					currentHit = "";
					stayfor = 25;
				}
			}
			//set x axis on the center alway
			p2.setTextAlign(Paint.Align.CENTER);
			// Only the baseline height changes with screen size; the text stays centred across the
			// width.
			if(Settings.screenSize > 1.5)
				g.drawText(currentHit, Settings.screenWSize/2, 87, p2);
			else if(Settings.screenSize < 0.95)
				g.drawText(currentHit, Settings.screenWSize/2, 43, p2);
			else
				g.drawText(currentHit, Settings.screenWSize/2, 58, p2);
		}

	}

	/**
	 * See super class
	 * @param w
	 * @param h
	 */
	@Override
	public void sizeChanged(int w, int h) {
		//Nothing to do
	}

	public void setCont(Context cont) {
		this.cont =cont;
		// Builds the recharge overlay once from the nuke bitmap, so this must run before drawFrame
		// shows the nuke.
		bmpNuke = BitmapFactory.decodeResource(cont.getResources(), R.drawable.ability_nuke_ingamebutton_01);

		//prepare the overlay that dims the nuke button while recharging
		colorTransp = bmpNuke.getPixel(0,0);
		pixels  = new int[(bmpNuke.getWidth()*bmpNuke.getWidth())];
		bmpNuke.getPixels(pixels, 0, bmpNuke.getWidth(), 0, 0, bmpNuke.getWidth(), bmpNuke.getWidth());

		dim =  Bitmap.createBitmap(bmpNuke.getWidth(), bmpNuke.getHeight(), Bitmap.Config.ARGB_8888);
		cDim = new Canvas(dim);

		pdim = new Paint();
		pdim.setARGB(160, 0, 0, 0);

		//set to blue all visible point
		for(int i=0;i<pixels.length;i++){
			int pix = pixels[i];
			if(pix!=colorTransp)
				pixels[i] = Color.BLUE;
		}
		dim.setPixels(pixels, 0, bmpNuke.getWidth(), 0, 0, bmpNuke.getWidth(), bmpNuke.getHeight());

		// TARGET mode with tolerance 0 lets pdim draw only onto pixels exactly equal to blue, so
		// the rectangle below darkens the button's shape and leaves its background transparent.
		pdim.setXfermode(new AvoidXfermode(Color.BLUE, 0, AvoidXfermode.Mode.TARGET) );

		//dim bitmap
		cDim.drawRect(0,0,cDim.getWidth(),cDim.getHeight(), pdim);
		
		
		pClear = new Paint();
		// Clear mode erases whatever it is drawn over, used to reveal the recharged part of the
		// button.
		pClear.setXfermode(new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );
	}

	public void setFont(Typeface font, Typeface font2) {	
		//set text font
		p.setTypeface(font);
		p2.setTypeface(font2);
		// 23 is kept for screen sizes from 0.95 up to 1.5; the other sizes override it.
		p2.setTextSize(23);
		
		
		if(Settings.screenSize > 1.5)
			p2.setTextSize(32);
		else if(Settings.screenSize < 0.95)
			p2.setTextSize(15);
	}


	private void switchHitImage() {

		// Maps Settings.state to a colour and a string resource; an empty or unrecognised state
		// leaves both as they were, so the previous text, possibly empty, fades in again.
		String tcase = Settings.state;

		if (tcase.compareTo("")!=0){
			if(tcase.compareTo("missed")==0){
				p2.setColor(Color.rgb(255, 24, 24));
				this.currentHit = cont.getResources().getString(R.string.missed_hit);
			}		
			else if(tcase.compareTo("wrong")==0){
				p2.setColor(Color.rgb(255, 24, 24));
				this.currentHit = cont.getResources().getString(R.string.wrong_hit);
			}
			else if(tcase.compareTo("double")==0){
				p2.setColor(Color.rgb(255, 215, 24));
				this.currentHit = cont.getResources().getString(R.string.double_hit);
			}
			else if(tcase.compareTo("triple")==0){
				p2.setColor(Color.rgb(255, 215, 24));
				this.currentHit = cont.getResources().getString(R.string.triple_hit);
			}
			else if(tcase.compareTo("multi")==0){
				p2.setColor(Color.rgb(255, 215, 24));
				this.currentHit = cont.getResources().getString(R.string.multi_hit);
			}
			else if(tcase.compareTo("monster")==0){
				p2.setColor(Color.rgb(255, 215, 24));
				this.currentHit = cont.getResources().getString(R.string.monster_hit);
			}
			else if(tcase.compareTo("holy")==0){
				p2.setColor(Color.rgb(255, 215, 24));
				this.currentHit = cont.getResources().getString(R.string.holy_cow);
			}
			else if(tcase.compareTo("highscore")==0){
				p2.setColor(Color.rgb(255, 138, 0));
				this.currentHit = cont.getResources().getString(R.string.new_high_score);
			}
			else if(tcase.compareTo("luckless")==0){
				p2.setColor(Color.rgb(255, 24, 24));
				this.currentHit = cont.getResources().getString(R.string.luckless);
			}
			else if(tcase.compareTo("weakness")==0){
				p2.setColor(Color.rgb(255, 24, 24));
				this.currentHit = cont.getResources().getString(R.string.weakness);
			}
			else if(tcase.compareTo("doublerr")==0){
				p2.setColor(Color.rgb(0, 0, 160));
				this.currentHit = cont.getResources().getString(R.string.doubler);
			}
			else if(tcase.compareTo("freeze")==0){
				p2.setColor(Color.rgb(0, 0, 175));
				this.currentHit = cont.getResources().getString(R.string.freeze);
			}
			else if(tcase.compareTo("nuke")==0){
				p2.setColor(Color.rgb(255, 138, 0));
				this.currentHit = cont.getResources().getString(R.string.nuke);
			}
			else if(tcase.compareTo("hourglass")==0){
				p2.setColor(Color.rgb(0, 0, 160));
				this.currentHit = cont.getResources().getString(R.string.hourglass);
			}
			else if(tcase.compareTo("ambrosia")==0){
				p2.setColor(Color.rgb(0, 0, 160));
				this.currentHit = cont.getResources().getString(R.string.ambrosia);
			}
		}
	}

	public void nukeCalled(){
		// drawFrame consumes this on its next recharging frame by rebuilding the full dim overlay.
		onceRefill = true;
	}

	public void setXmasGift(XmasGift _xmasGift) {
		this.xmasGift=_xmasGift;
		
	}
}
