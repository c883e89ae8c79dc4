/*
 * Models one moving game figure: a walker or swimmer following a random Graph edge, a bird or
 * plane crossing the screen, or a full-screen hatter or rain overlay chosen by inherited flags. A
 * constructor or respawn sets the start, end, identity and velocity, and angle, road and the
 * sinVel/cosVel steps follow from these. draw renders ZeusImages frames rotated to that heading.
 * Once a hit figure with a nonzero bonus is drawn, extra is set and drawExtra prints the bonus
 * until respawn clears it. Flyer setup also writes Map's shared flyerTime.
 */
package com.obdalor.zeuslite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Random;

// Extensible Sprite class with graph
public class CanvasSprite extends Renderable {
	private Bitmap[] mBitmaps;
	/**
	 * Set by draw when a hit sprite with a nonzero bonus is shown, read by hasExtra, and cleared
	 * by both respawn methods.
	 */
	boolean extra = false;
	boolean isflyer = false;
	Paint paint;
	
	Matrix transform;
	
	protected Bitmap mBitmap;
	protected Random rand;
	public Graph gr;
		
	public CanvasSprite() {
		this.actindex = 0;
		transform = new Matrix();
		
		//----- show bonus
		paint = new Paint();
		paint.setColor(Color.YELLOW);
		paint.setTextSize(40);
		//-----------------
		
		rand = new Random();
		if (Settings.screenSize<1.5)
			paint.setTextSize(25);
		
		// Clauses probability
		float cl = rand.nextFloat();
		// Identity 0 is chosen with probability clausRate/100, so clausRate 5 gives 5%; otherwise
		// identity is 1 to 7 on the SUMMIT level and 1 to 5 elsewhere.
		if ( cl < (Settings.clausRate/100f))
			myIdentity = 0;
		else if (Map.getInstance().level==Map.SUMMIT)
			myIdentity = rand.nextInt(7) + 1;
		else
			myIdentity = rand.nextInt(5) + 1;		
		
		// velocity +/- 12.5%
		float s = (rand.nextFloat() - 0.5f) / 4f;
		
		// s lies in [-0.125, 0.125), so 1 - s scales speed between 0.875 and 1.125; off tablets,
		// speed is also multiplied by density/1.5, which is 2/3 at density 1.
		if (Settings.isTabletSize) {
			if (Map.getInstance().level==Map.SUMMIT && myIdentity != 0)
				velocity = Settings.peopleSpeed * 1.7f * (1f-s);
			else
				velocity = Settings.peopleSpeed * (1f-s);
		}
		else { 
			if (Map.getInstance().level==Map.SUMMIT && myIdentity != 0)
				velocity = Settings.peopleSpeed * 1.7f * (1f-s);
			else
				velocity = Settings.peopleSpeed * (1f-s) * (Settings.density / 1.5f);
		}

	}
	
	public CanvasSprite(Bitmap bitmap) {
		mBitmap = bitmap;
		this.actindex = 0;
		
		transform = new Matrix();		
		
		// velocity +/- 10%
		Random rfl = new Random();
		float s = (rfl.nextFloat() - 0.5f) / 5f;
		
		if (Settings.isTabletSize) {
			if (Map.getInstance().level==Map.SUMMIT && myIdentity != 0)
				velocity = Settings.peopleSpeed * 1.7f * (1f-s);
			else
				velocity = Settings.peopleSpeed * (1f-s);
		}
		else { 
			if (Map.getInstance().level==Map.SUMMIT && myIdentity != 0)
				velocity = Settings.peopleSpeed * 1.7f * (1f-s);
			else
				velocity = Settings.peopleSpeed * (1f-s) * (Settings.density / 1.5f);
		}
		
		rand = new Random();
	}
	
	// Constructor with common rand and Graph
	public CanvasSprite(Random r, Graph graph) {
		// gr and rand must be assigned before setEdgeAndIdAndVelocity runs, because it reads both;
		// a Random passed to many sprites gives them one shared sequence.
		gr = graph;
		
		this.actindex = 0;		
		transform = new Matrix();
		
		//----- show bonus
		paint = new Paint();
		paint.setColor(Color.YELLOW);
		paint.setTextSize(40);
		//-----------------
		
		rand = r;
		if (Settings.screenSize<1.5)
			paint.setTextSize(25);
		
		setEdgeAndIdAndVelocity();
	}
	
	//Constructor for Flyer
	public CanvasSprite(boolean flyer) {
		this.actindex = 0;
		isflyer = true;
		
		transform = new Matrix();			
		
		//----- show bonus
		paint = new Paint();
		paint.setColor(Color.YELLOW);
		paint.setTextSize(45);
		//-----------------
				
		// selects flyer type (birds are 70%, planes 30%)
		rand = new Random();
		if (rand.nextFloat() < 0.7f)  
			myIdentity = 0; //bird
		else
			myIdentity = 1; //plane
		
		if (Settings.screenSize<1.5)
			paint.setTextSize(28);
		
		// timer for max flyer screening
		int tr = rand.nextInt(20) + ((int)(40 * Map.getInstance().flyerLimes));
		// With flyerLimes 0.5, tr is 20 plus 0 to 19, so the shared flyerTime falls between 20000
		// and 39000.
		Map.getInstance().flyerTime =  tr * 1000;

		// velocity +/- 12.5%
		float s = (rand.nextFloat() - 0.5f) / 4f;
		
		// The factor (identity + 2) makes a bird move at twice and a plane at three times
		// peopleSpeed, before jitter and density scaling.
		if (Settings.isTabletSize) 
			velocity = (myIdentity+2) * Settings.peopleSpeed * (1f-s);		
		else
			velocity = (myIdentity+2) * Settings.peopleSpeed * (1f-s) * (Settings.density / 1.5f);		
	}

	/**
	 * Sets edge and identity and velocity
	 */
	private void setEdgeAndIdAndVelocity() {
		// gets random edge
		Edge e = gr.getRandomEdge();
		isWaterWalker = e.isOnWater();
		
		// getRandomPoint returns the edge's end points in either order, so the figure may travel
		// the edge in either direction.
		Point po[] = e.getRandomPoint();
		Point a = po[0];
		Point b = po[1];

			if (Settings.isTabletSize) {
				float wsize = Settings.screenWSize;
				float hsize = Settings.screenHSize;
				
				// Graph coordinates live in an 800 by 480 space and are scaled to the screen; on a
				// 1280 by 800 tablet, point (400, 240) becomes (640, 400).
				x = (a.getX() * wsize) / 800;
				y = (a.getY() * hsize) / 480;			
				endx = (int) ((b.getX() * wsize ) / 800 );
				endy = (int) ((b.getY() * hsize) / 480);		
				y = (y >= hsize) ? hsize : y;
				endy = (endy >=  hsize) ? (int)hsize : endy;
			} else {
			
			// Phones pick a target space by screenSize: above 1.5 the graph coordinates are used
			// as they are, below 0.8 they map to 320 by 240, exactly 0.9 maps to 400 by 240, and
			// every other value, 1.5 included, maps to 480 by 320.
			if (Settings.screenSize>1.5) {
				x = (a.getX());
				y = (a.getY());			
				endx = (b.getX());
				endy = (b.getY());								
			}
			else if (Settings.screenSize<0.8) {
				x = (a.getX() *320) / 800;
				y = (a.getY() *240)/ 480;								
				
				endx = (b.getX() *320) / 800;
				endy = (b.getY() *240)/ 480;								
			}
			else if (Settings.screenSize==0.9f) {
				x = (a.getX() *400) / 800;
				y = (a.getY() *240) / 480;								
				
				endx = (b.getX() *400) / 800;
				endy = (b.getY() *240) / 480;								
			}			
			else {
				x = (a.getX() * 480) / 800;
				y = (a.getY() * 320) / 480;								
				
				endx = (b.getX() * 480) / 800;
				endy = (b.getY() * 320)/ 480;								
			}
		}
		deltax = endx - x;
		deltay = endy - y;
		
		// atan2 takes deltax first, so the angle is measured from the downward y axis: moving
		// straight down gives 0 and moving right gives -90 degrees, and draw rotates the bitmap by
		// this value.
		angle =  (float) -(Math.atan2(deltax, deltay) * 180 / Math.PI);
		road = (float)Math.sqrt(Math.pow(deltax, 2) + Math.pow(deltay, 2));				
						
		if (!isWaterWalker) { // if human on land
			width = 35;
			height = 56;
		
			// Clauses probability
			float cl = rand.nextFloat();
			if ( cl < (Settings.clausRate/100f))
				myIdentity = 0;
			else if (Map.getInstance().level==Map.SUMMIT)
				myIdentity = rand.nextInt(7) + 1;
			else
				myIdentity = rand.nextInt(5) + 1;				
			
			// velocity +/- 12.5%
			float s = (rand.nextFloat() - 0.5f) / 4f;
			
			if (Settings.isTabletSize) {
				if (Map.getInstance().level==Map.SUMMIT && myIdentity != 0)
					velocity = Settings.peopleSpeed * 1.5f * (1f-s);
				else
					velocity = Settings.peopleSpeed * (1f-s);
			}
			else { 
				if (Map.getInstance().level==Map.SUMMIT && myIdentity != 0)
					velocity = Settings.peopleSpeed * 1.5f * (1f-s);
				else
					velocity = Settings.peopleSpeed * (1f-s) * (Settings.density / 1.5f);
			}
		}
		else {
			// Swimmer properties
			myIdentity = rand.nextInt(5) + 1; 
			
			// velocity +/- 6.25%
			float s = (rand.nextFloat() - 0.5f) / 8f;			
			// Each swimmer identity gets its own speed factor, from 0.6 for identity 1 up to 2 for
			// identity 4, with 6.25% jitter from s.
			switch(myIdentity) {
				case 1: velocity = 0.6f * Settings.peopleSpeed * (1f-s) * (Settings.density / 1.5f); break;
				case 2: velocity = 1f * Settings.peopleSpeed * (1f-s) * (Settings.density / 1.5f); break;
				case 3: velocity = 1.3f * Settings.peopleSpeed * (1f-s) * (Settings.density / 1.5f); break;
				case 4: velocity = 2f * Settings.peopleSpeed * (1f-s) * (Settings.density / 1.5f); break;
				case 5: velocity = 1.5f * Settings.peopleSpeed * (1f-s) * (Settings.density / 1.5f); break;
				default: velocity = 1f * Settings.peopleSpeed * (1f-s) * (Settings.density / 1.5f); break;
			}
			
			// tablets ignore the density factor
			if (Settings.isTabletSize) 
				velocity /= (Settings.density / 1.5f);		
			
			width = 1.5f * ZeusImages.getInstance().getWalker(true, myIdentity, 0).getWidth();
			height = 1.5f * ZeusImages.getInstance().getWalker(true, myIdentity, 0).getHeight(); 
		}
		
		// sinVel and cosVel split velocity into y and x parts, since sin(angle + 90) equals
		// deltay/road and cos(angle + 90) equals deltax/road; a rightward path gives cosVel =
		// velocity and sinVel = 0.
		sinVel = velocity * Math.sin( (angle + 90) * Math.PI / 180);
		cosVel = velocity * Math.cos( (angle + 90) * Math.PI / 180); 
	}
	
	public void setFont(Typeface font) {
		paint.setTypeface(font);
	}
	
	/**
	 * Reuses a graph sprite with a new edge, identity and speed, clearing its hit, death,
	 * animation and bonus state.
	 */
	public void respawn() {
		setEdgeAndIdAndVelocity();
		isHit = false;
		isDead = false;
		actindex = 0;			
		actburnindex = 0;
		bonus = 0;
		extra = false;
	}
	
	/**
	 * Sends a flyer from a random screen side towards the opposite side, keeping the end point 20
	 * pixels from the top and bottom or 30 pixels from the left and right.
	 */
	public void respawn(boolean flies) {		
		int sw = (int) Settings.screenWSize;
		int sh = (int) Settings.screenHSize;

		if (rand.nextBoolean()) { // spawn on left or right edge
			
			if (rand.nextBoolean()) {
				x = 0f;
				endx = sw;
			}
			else {
				x = sw;
				endx = 0f;
			}
			y = rand.nextInt(sh);
			endy = rand.nextInt(sh);
			
			endy = (endy >= sh-20 ) ? (sh-20) : endy;
			endy = (endy <= 20) ? 20f : endy;
		}
		else {
			if (rand.nextBoolean()) {
				y = 0f;
				endy = sh;
			}
			else {
				y = sh;
				endy = 0f;
			}
			x = rand.nextInt(sw);
			endx = rand.nextInt(sw);
			
			endx = (endx >= sw-30) ? (sw-30) : endx;
			endx = (endx <= 30) ? 30f : endx;
		}
					
		deltax = endx - x;
		deltay = endy - y;
		
		angle = (float) -(Math.atan2(deltax, deltay) * 180 / Math.PI);
		road = (float)Math.sqrt(Math.pow(deltax, 2) + Math.pow(deltay, 2));			
				
		// selects flyer
		if (rand.nextFloat() < 0.7f)  
			myIdentity = 0; //bird
		else
			myIdentity = 1; //plane
					
		// timer for max flyer screening
		int tr = rand.nextInt(20) + ( (int) (40 * Map.getInstance().flyerLimes) );
		Map.getInstance().flyerTime =  tr * 1000;

		// velocity +/- 12.5%
		float s = (rand.nextFloat() - 0.5f) / 4f;
		
		if (Settings.isTabletSize) 
			velocity = (myIdentity+2) * Settings.peopleSpeed * (1f-s);		
		else
			velocity = (myIdentity+2) * Settings.peopleSpeed * (1f-s) * (Settings.density / 1.5f);		
		
		sinVel = velocity * Math.sin( (angle + 90) * Math.PI / 180);
		cosVel = velocity * Math.cos( (angle + 90) * Math.PI / 180); 
		
		isHit = false;
		// The flyer comes back with isDead set, and draw shows nothing in its sprite branch while
		// isDead holds, so it stays hidden until isDead is cleared.
		isDead = true;
		actindex = 0;			
		bonus = 0;
		extra = false;
	}
	
	public void draw(Canvas c) {
		Bitmap b;

		// On screen size 0.9 the hatter bitmap is scaled by 0.8333333 and 0.75, which equal
		// 400/480 and 240/320, the ratios between the 400 by 240 and 480 by 320 phone coordinate
		// spaces.
		if (isHatter) {
			transform.setTranslate(0f, 0f);

			if (Settings.screenSize==0.9f) 
				transform.postScale(0.8333333f, 0.75f);
			
			c.drawBitmap(mBitmap, transform, null);
		}			
		else if (isRain) {
			
			transform.setTranslate(0f, 0f);
			
			if (Settings.isTabletSize && Settings.density==1) 
				transform.postScale(
						1.5f * Settings.screenWSize / 400f,
						1.5f * Settings.screenHSize / 400f);
			else if (Settings.isTabletSize) 
				transform.postScale(
						(Settings.screenWSize) / 400f,
						(Settings.screenHSize * 2) / 480f);
			else 
				transform.postScale(2f, 2f);
			
			// Rain is not drawn on screen sizes below 1, on platform versions whose string
			// contains 1.5 or 1.6, or with low graphics.
			if (Settings.screenSize<1 ||  
					Settings.version.contains("1.6") ||
					Settings.version.contains("1.5") ||
					(Settings.isLowGraphics)) {				
				;
			}
			else {
				c.drawBitmap(mBitmaps[actindex], transform, null);
			}
			 
		}
		else {
			if (!isDead) {
			
			if (!isflyer)
				b = ZeusImages.getInstance().getWalker(isWaterWalker,  	//swimming
						myIdentity,
						0);
			else
				b = ZeusImages.getInstance().getFlyer(0, 0);  //flying				

			// The first frame b only centres the bitmap on (x, y); every later scale and the
			// rotation pivot on (x, y), so the figure stays centred on its position.
			transform.setTranslate(x-b.getWidth() / 2, y-b.getHeight() / 2);
			
			if (Settings.screenSize>1.5)
				transform.postScale(1.6f, 1.6f, x, y);
			else
				transform.postScale(1.0666667f, 1.0666667f, x, y);
			
			if (Settings.screenSize<1)
				transform.postScale(0.75f, 0.75f, x, y);			
			
			transform.postScale( (1 + Settings.humanSize/4),
					(1 + Settings.humanSize/4), x, y);
			
			
			transform.postRotate(angle, x, y);
			
			if (!isHit) {
				if (!isflyer)
					c.drawBitmap(ZeusImages.getInstance().getWalker(isWaterWalker,  	//swimming
								myIdentity,
								actindex), transform, null);
				else
					c.drawBitmap(ZeusImages.getInstance().getFlyer(myIdentity, actindex), transform, null);	
			}
			else {
				
				// (custom for xmas!!)
				if (!isflyer) {
				// Burn frames overlay a land figure only after dead frame 13, only while burn
				// frames remain, and never with Christmas mode on.
				if (actindex>13 && 
					actburnindex < ZeusImages.getInstance().
						getBurntSize() &&
					!(Settings.isXmasOn)) 

					c.drawBitmap(ZeusImages.getInstance().getBurntImage(
								actburnindex), transform, null);
				
				// Dead frames play while actindex is below the count for this walker type; past
				// that, only burn frames can still appear.
				if (actindex < ZeusImages.getInstance().getDeadSize(isWaterWalker, myIdentity))
					c.drawBitmap(ZeusImages.getInstance().getDeadImage
							(isWaterWalker, 
									myIdentity, 
									actindex), transform, null);
				
				if (bonus!=0)  extra = true;
				}
				
				else if (isflyer) {
					if (actindex < ZeusImages.getInstance().getBirdDeadSize()) {
						
						if (myIdentity == 0) 
							c.drawBitmap(ZeusImages.getInstance().getBirdDeadImage(actindex), transform, null);
						else
							c.drawBitmap(ZeusImages.getInstance().getPlaneCrashImage(actindex), transform, null);
						
					}
					if (bonus!=0)  extra = true;
				}
				
			}
		}
		}
	}
	
	/**
	 * Prints the bonus at the sprite position: positive values as yellow +n sized for flyer and
	 * screen, negative values in larger red text.
	 */
	public void drawExtra(Canvas c) {
				
		if (bonus!=0) {		
			if(bonus>0) {
				
				if (isflyer && Settings.screenSize < 1.5)
					paint.setTextSize(28);
				else if (isflyer)
					paint.setTextSize(45);
				else if (Settings.screenSize<1.5)
					paint.setTextSize(25);
				else 
					paint.setTextSize(40);
				c.drawText("+"+bonus,x, y, paint);
				
			}
			else
			{
				paint.setColor(Color.RED);
				paint.setTextSize(50);
				if (Settings.screenSize<1.5) {
					paint.setTextSize(30);
				}
				c.drawText(""+bonus,x, y, paint);	
				paint.setColor(Color.YELLOW);
			}
		}
	}
	
	public boolean hasExtra() {
		return extra;
	}

	public void setmBitmaps(Bitmap[] mBitmaps) {
		this.mBitmaps = mBitmaps;
	}
}
