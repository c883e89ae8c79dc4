/*
 * Decodes the game's sprite bitmaps from drawable resources into static fields and arrays, then
 * hands them out by frame index to the rest of the game. Callers reach the shared store through
 * getInstance, call initImages once with a Context, and then use the getters; until then every
 * array slot is null. initImages reads Settings.isXmasOn, Settings.screenSize,
 * Settings.isLowGraphics and the current Map level to decide which frame sets to decode. Getters
 * that check the same flag or level again only find loaded bitmaps if those values have not
 * changed since loading. Land and water walkers are chosen by a boolean plus a numeric type code,
 * and matching size getters give the frame count of each animation.
 */
package com.obdalor.zeuslite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * Initializes all the needed images and stores them.
 * Also returns the requested image to any classes in game.
 */
public class ZeusImages {

	//environment objects
	static Bitmap safebox, energybox, pointbox, timebox;
	/**
	 * Level layers returned by getLevelImage: layer 1 gives foreground, any other value gives
	 * background.
	 */
	static BitmapDrawable background, foreground;
	static Bitmap background2, foreground2;
	
	/**
	 * Fifteen frames decoded from imageindexes. They serve land walker type 0 on every level and
	 * are the array that getbitmaps and getWalkerImage expose.
	 */
	private static Bitmap[] realImages = new Bitmap[15];
	/**
	 * Six land walker sets of 15 frames, each filled from the index list with the same number.
	 * getWalker uses them for types 1 to 8 when the level is not SUMMIT.
	 */
	private static Bitmap[] walk1Images = new Bitmap[15], walk2Images = new Bitmap[15],
							walk3Images = new Bitmap[15], walk4Images = new Bitmap[15],
							walk5Images = new Bitmap[15], walk6Images = new Bitmap[15];
	/**
	 * birdImages holds 15 flight frames. birddeadImages and planecrashImages hold 31 each and are
	 * filled from either the glow or the noglow id list, depending on Settings.isXmasOn at load
	 * time.
	 */
	private static Bitmap[] birdImages = new Bitmap[15], birddeadImages = new Bitmap[31], planecrashImages = new Bitmap[31];
	/**
	 * Seven slots, one per PowerUp constant, in the order getPowerUpImage reads them.
	 */
	private static Bitmap[] powerupImages = new Bitmap[7];
	private static Bitmap planeImage;
	/**
	 * Kayaker and kayaker death sets hold 8 frames, the motorboat sink set 7; all three are
	 * decoded only on the DOCK level.
	 */
	private static Bitmap[] kayakerImages = new Bitmap[8], kayakerdeadImages = new Bitmap[8], motorboatsinkImages = new Bitmap[7];
	/**
	 * Five-frame water sets, also decoded only on the DOCK level.
	 */
	private static Bitmap[] boatImages = new Bitmap[5], boatsinkImages = new Bitmap[5], 
							swimmingmanImages = new Bitmap[5], swimmingmandeadImages = new Bitmap[5], jetskideadImages = new Bitmap[5];
	/**
	 * final fixes only the array references; initImages still writes their elements. Of deadImages
	 * (26) and snowdeadImages (11), only the one picked by Settings.isXmasOn is filled.
	 * burntImages has 26 slots while burntimageindexes lists 29 ids, so only the first 26 ids are
	 * decoded.
	 */
	private static final Bitmap[] deadImages = new Bitmap[26], burntImages = new Bitmap[26],
							snowdeadImages = new Bitmap[11], 
							snowmanImages = new Bitmap[11], giftboxImages = new Bitmap[5],
							powerImages = new Bitmap[5];
	/**
	 * Single-frame SUMMIT images that getWalker returns for types 1 to 8 whatever frame index is
	 * passed.
	 */
	private static Bitmap ski1Image, ski2Image, ski3Image, ski4Image,
							snowboardImage, snowboard2Image, snowboard3Image, snowboard4Image;
	/**
	 * Single DOCK images for water types 4 and 5, which is why getWaterWalkerSize reports 1 frame
	 * for those types.
	 */
	private static Bitmap motorboatImage, jetskiImage;
	
	
	/**
	 * Context passed to the latest initImages call.
	 */
	Context cont;
	/**
	 * Created lazily by getInstance. The bitmaps themselves are static, so every instance would
	 * see the same images anyway.
	 */
	private static ZeusImages instance;
	
	/**
	 * Returns the walker images
	 * @return the walker image array
	 */
	public Bitmap[] getbitmaps(){
		// Returns the live array rather than a copy, so a caller writing into it changes what
		// getWalker returns for type 0.
		return realImages;
	}
	
	/**
	 * Get the current instance of the image store, and create a new one if the previous was null.
	 * @return The already existing image store we currently work with
	 */
	public static synchronized ZeusImages getInstance() {
		// The method is synchronized, so concurrent first callers cannot each create an instance;
		// the null check and the assignment happen as one step.
		if (null == instance) {
			instance = new ZeusImages();
		}
		return instance;
	}
	
	//resource ids of the claus run images
	private int[] imageindexes = new int[]{
									R.drawable.claus_run0000, 
									R.drawable.claus_run0001,
									R.drawable.claus_run0002,
									R.drawable.claus_run0003,
									R.drawable.claus_run0004,
									R.drawable.claus_run0005,
									R.drawable.claus_run0006,
									R.drawable.claus_run0007,
									R.drawable.claus_run0008,
									R.drawable.claus_run0009,
									R.drawable.claus_run0010,
									R.drawable.claus_run0011,
									R.drawable.claus_run0012,
									R.drawable.claus_run0013,
									R.drawable.claus_run0014,
									};
	
	/**
	 * 26 ids, one per deadImages slot, decoded only when Settings.isXmasOn is false. Each id list
	 * must hold at least as many entries as the bitmap array it fills, because initImages bounds
	 * its loops by the bitmap array's length and uses the same index for both arrays.
	 */
	private int[] deadimageindexes = new int[]{
			R.drawable.hit_render_2_0000, 
			R.drawable.hit_render_2_0001,
			R.drawable.hit_render_2_0002,
			R.drawable.hit_render_2_0003,
			R.drawable.hit_render_2_0004,
			R.drawable.hit_render_2_0005, 
			R.drawable.hit_render_2_0006,
			R.drawable.hit_render_2_0007,
			R.drawable.hit_render_2_0008,
			R.drawable.hit_render_2_0009,
			R.drawable.hit_render_2_0010, 
			R.drawable.hit_render_2_0011,
			R.drawable.hit_render_2_0012,
			R.drawable.hit_render_2_0013,
			R.drawable.hit_render_2_0014,
			R.drawable.hit_render_2_0015, 
			R.drawable.hit_render_2_0016,
			R.drawable.hit_render_2_0017,
			R.drawable.hit_render_2_0018,
			R.drawable.hit_render_2_0019,
			R.drawable.hit_render_2_0020, 
			R.drawable.hit_render_2_0021,
			R.drawable.hit_render_2_0022,
			R.drawable.hit_render_2_0023,
			R.drawable.hit_render_2_0024,
			R.drawable.hit_render_2_0025, 	
			
			};
	
	/**
	 * 11 ids, one per snowdeadImages slot, decoded only when Settings.isXmasOn is true.
	 */
	private int[] snowdeadimageindexes = new int[]{
			R.drawable.hobucka0000,
			R.drawable.hobucka0001,
			R.drawable.hobucka0002,
			R.drawable.hobucka0003,
			R.drawable.hobucka0004,
			R.drawable.hobucka0005,
			R.drawable.hobucka0006,
			R.drawable.hobucka0007,
			R.drawable.hobucka0008,
			R.drawable.hobucka0009,
			R.drawable.hobucka0010,
			
			};
	
	/**
	 * 11 ids for snowmanImages, decoded on every level and whatever the holiday flag.
	 */
	private int[] snowmanimageindexes = new int[]{
			R.drawable.hoember0000,
			R.drawable.hoember0001,
			R.drawable.hoember0002,
			R.drawable.hoember0003,
			R.drawable.hoember0004,
			R.drawable.hoember0005,
			R.drawable.hoember0006,
			R.drawable.hoember0007,
			R.drawable.hoember0008,
			R.drawable.hoember0009,
			R.drawable.hoember0010,
			
			};
	
	/**
	 * Five ids for giftboxImages, decoded on every level.
	 */
	private int[] giftboximageindexes = new int[]{
			R.drawable.gift0000,
			R.drawable.gift0001,
			R.drawable.gift0002,
			R.drawable.gift0003,
			R.drawable.gift0004,

			
			};
	
	
	/**
	 * 15 ids for walk1Images. The loop count taken from walk1Images is reused for walk2 to walk6,
	 * so those lists also need at least 15 entries.
	 */
	private int[] walk1indexes = new int[]{
			R.drawable.blue_run_man0000,
			R.drawable.blue_run_man0001,
			R.drawable.blue_run_man0002,
			R.drawable.blue_run_man0003,
			R.drawable.blue_run_man0004,
			R.drawable.blue_run_man0005,
			R.drawable.blue_run_man0006,
			R.drawable.blue_run_man0007,
			R.drawable.blue_run_man0008,
			R.drawable.blue_run_man0009,
			R.drawable.blue_run_man0010,
			R.drawable.blue_run_man0011,
			R.drawable.blue_run_man0012,
			R.drawable.blue_run_man0013,
			R.drawable.blue_run_man0014,
			
	};
	
	private int[] walk2indexes = new int[]{
			R.drawable.yellow_run_woman0000,
			R.drawable.yellow_run_woman0001,
			R.drawable.yellow_run_woman0002,
			R.drawable.yellow_run_woman0003,
			R.drawable.yellow_run_woman0004,
			R.drawable.yellow_run_woman0005,
			R.drawable.yellow_run_woman0006,
			R.drawable.yellow_run_woman0007,
			R.drawable.yellow_run_woman0008,
			R.drawable.yellow_run_woman0009,
			R.drawable.yellow_run_woman0010,
			R.drawable.yellow_run_woman0011,
			R.drawable.yellow_run_woman0012,
			R.drawable.yellow_run_woman0013,
			R.drawable.yellow_run_woman0014,
			
	};
	
	private int[] walk3indexes = new int[]{
			R.drawable.brown_run_man0000,
			R.drawable.brown_run_man0001,
			R.drawable.brown_run_man0002,
			R.drawable.brown_run_man0003,
			R.drawable.brown_run_man0004,
			R.drawable.brown_run_man0005,
			R.drawable.brown_run_man0006,
			R.drawable.brown_run_man0007,
			R.drawable.brown_run_man0008,
			R.drawable.brown_run_man0009,
			R.drawable.brown_run_man0010,
			R.drawable.brown_run_man0011,
			R.drawable.brown_run_man0012,
			R.drawable.brown_run_man0013,
			R.drawable.brown_run_man0014,
			

	};
	
	private int[] walk4indexes = new int[]{
			R.drawable.green_run_man0000,
			R.drawable.green_run_man0001,
			R.drawable.green_run_man0002,
			R.drawable.green_run_man0003,
			R.drawable.green_run_man0004,
			R.drawable.green_run_man0005,
			R.drawable.green_run_man0006,
			R.drawable.green_run_man0007,
			R.drawable.green_run_man0008,
			R.drawable.green_run_man0009,
			R.drawable.green_run_man0010,
			R.drawable.green_run_man0011,
			R.drawable.green_run_man0012,
			R.drawable.green_run_man0013,
			R.drawable.green_run_man0014,
			
	};
	
	private int[] walk5indexes = new int[]{
			R.drawable.pink_run_woman0000,
			R.drawable.pink_run_woman0001,
			R.drawable.pink_run_woman0002,
			R.drawable.pink_run_woman0003,
			R.drawable.pink_run_woman0004,
			R.drawable.pink_run_woman0005,
			R.drawable.pink_run_woman0006,
			R.drawable.pink_run_woman0007,
			R.drawable.pink_run_woman0008,
			R.drawable.pink_run_woman0009,
			R.drawable.pink_run_woman0010,
			R.drawable.pink_run_woman0011,
			R.drawable.pink_run_woman0012,
			R.drawable.pink_run_woman0013,
			R.drawable.pink_run_woman0014,
			
	};
	
	private int[] walk6indexes = new int[]{
			R.drawable.red_run_woman0000,
			R.drawable.red_run_woman0001,
			R.drawable.red_run_woman0002,
			R.drawable.red_run_woman0003,
			R.drawable.red_run_woman0004,
			R.drawable.red_run_woman0005,
			R.drawable.red_run_woman0006,
			R.drawable.red_run_woman0007,
			R.drawable.red_run_woman0008,
			R.drawable.red_run_woman0009,
			R.drawable.red_run_woman0010,
			R.drawable.red_run_woman0011,
			R.drawable.red_run_woman0012,
			R.drawable.red_run_woman0013,
			R.drawable.red_run_woman0014,
			
	};
	
	/**
	 * 15 ids for birdImages. This loop also runs with the count of 15 carried over from the walk
	 * loops.
	 */
	private int[] birdindexes = new int[]{
			R.drawable.bird_fly0000,
			R.drawable.bird_fly0001,
			R.drawable.bird_fly0002,
			R.drawable.bird_fly0003,
			R.drawable.bird_fly0004,
			R.drawable.bird_fly0005,
			R.drawable.bird_fly0006,
			R.drawable.bird_fly0007,
			R.drawable.bird_fly0008,
			R.drawable.bird_fly0009,
			R.drawable.bird_fly0010,
			R.drawable.bird_fly0011,
			R.drawable.bird_fly0012,
			R.drawable.bird_fly0013,
			R.drawable.bird_fly0013,
	};
	
	/**
	 * Glow death frames for the bird, used when Settings.isXmasOn is false.
	 */
	private int[] birddeadindexes = new int[]{
			R.drawable.bird_death00,
			R.drawable.bird_death01,
			R.drawable.bird_death02,
			R.drawable.bird_death03,
			R.drawable.bird_death04,
			R.drawable.bird_death05,
			R.drawable.bird_death06,
			R.drawable.bird_death07,
			R.drawable.bird_death08,
			R.drawable.bird_death09,
			R.drawable.bird_death10,
			R.drawable.bird_death11,
			R.drawable.bird_death12,
			R.drawable.bird_death13,
			R.drawable.bird_death14,
			R.drawable.bird_death15,
			R.drawable.bird_death16,
			R.drawable.bird_death17,
			R.drawable.bird_death18,
			R.drawable.bird_death19,
			R.drawable.bird_death20,
			R.drawable.bird_death21,
			R.drawable.bird_death22,
			R.drawable.bird_death23,
			R.drawable.bird_death24,
			R.drawable.bird_death25,
			R.drawable.bird_death26,
			R.drawable.bird_death27,
			R.drawable.bird_death28,
			R.drawable.bird_death29,
			R.drawable.bird_death30,
	};
	
	private int[] planecrashindexes = new int[]{
			R.drawable.plane_crash00,
			R.drawable.plane_crash01,
			R.drawable.plane_crash02,
			R.drawable.plane_crash03,
			R.drawable.plane_crash04,
			R.drawable.plane_crash05,
			R.drawable.plane_crash06,
			R.drawable.plane_crash07,
			R.drawable.plane_crash08,
			R.drawable.plane_crash09,
			R.drawable.plane_crash10,
			R.drawable.plane_crash11,
			R.drawable.plane_crash12,
			R.drawable.plane_crash13,
			R.drawable.plane_crash14,
			R.drawable.plane_crash15,
			R.drawable.plane_crash16,
			R.drawable.plane_crash17,
			R.drawable.plane_crash18,
			R.drawable.plane_crash19,
			R.drawable.plane_crash20,
			R.drawable.plane_crash21,
			R.drawable.plane_crash22,
			R.drawable.plane_crash23,
			R.drawable.plane_crash24,
			R.drawable.plane_crash25,
			R.drawable.plane_crash26,
			R.drawable.plane_crash27,
			R.drawable.plane_crash28,
			R.drawable.plane_crash29,
			R.drawable.plane_crash30,
	};
	
	/**
	 * Used instead of birddeadindexes when Settings.isXmasOn is true. It has the same 31 entries,
	 * so either list fills birddeadImages completely.
	 */
	private int[] birddeadnoglowindexes = new int[]{
			R.drawable.bird_death_noglow0000,
			R.drawable.bird_death_noglow0001,
			R.drawable.bird_death_noglow0002,
			R.drawable.bird_death_noglow0003,
			R.drawable.bird_death_noglow0004,
			R.drawable.bird_death_noglow0005,
			R.drawable.bird_death_noglow0006,
			R.drawable.bird_death_noglow0007,
			R.drawable.bird_death_noglow0008,
			R.drawable.bird_death_noglow0009,
			R.drawable.bird_death_noglow0010,
			R.drawable.bird_death_noglow0011,
			R.drawable.bird_death_noglow0012,
			R.drawable.bird_death_noglow0013,
			R.drawable.bird_death_noglow0014,
			R.drawable.bird_death_noglow0015,
			R.drawable.bird_death_noglow0016,
			R.drawable.bird_death_noglow0017,
			R.drawable.bird_death_noglow0018,
			R.drawable.bird_death_noglow0019,
			R.drawable.bird_death_noglow0020,
			R.drawable.bird_death_noglow0021,
			R.drawable.bird_death_noglow0022,
			R.drawable.bird_death_noglow0023,
			R.drawable.bird_death_noglow0024,
			R.drawable.bird_death_noglow0025,
			R.drawable.bird_death_noglow0026,
			R.drawable.bird_death_noglow0027,
			R.drawable.bird_death_noglow0028,
			R.drawable.bird_death_noglow0029,
			R.drawable.bird_death_noglow0030,
			
	};
	
	/**
	 * Used instead of planecrashindexes when Settings.isXmasOn is true, again with 31 entries.
	 */
	private int[] planecrashnoglowindexes = new int[]{
			R.drawable.plane_crash_noglow0000,
			R.drawable.plane_crash_noglow0001,
			R.drawable.plane_crash_noglow0002,
			R.drawable.plane_crash_noglow0003,
			R.drawable.plane_crash_noglow0004,
			R.drawable.plane_crash_noglow0005,
			R.drawable.plane_crash_noglow0006,
			R.drawable.plane_crash_noglow0007,
			R.drawable.plane_crash_noglow0008,
			R.drawable.plane_crash_noglow0009,
			R.drawable.plane_crash_noglow0010,
			R.drawable.plane_crash_noglow0011,
			R.drawable.plane_crash_noglow0012,
			R.drawable.plane_crash_noglow0013,
			R.drawable.plane_crash_noglow0014,
			R.drawable.plane_crash_noglow0015,
			R.drawable.plane_crash_noglow0016,
			R.drawable.plane_crash_noglow0017,
			R.drawable.plane_crash_noglow0018,
			R.drawable.plane_crash_noglow0019,
			R.drawable.plane_crash_noglow0020,
			R.drawable.plane_crash_noglow0021,
			R.drawable.plane_crash_noglow0022,
			R.drawable.plane_crash_noglow0023,
			R.drawable.plane_crash_noglow0024,
			R.drawable.plane_crash_noglow0025,
			R.drawable.plane_crash_noglow0026,
			R.drawable.plane_crash_noglow0027,
			R.drawable.plane_crash_noglow0028,
			R.drawable.plane_crash_noglow0029,
			R.drawable.plane_crash_noglow0030,
	};

	/**
	 * Seven ids for motorboatsinkImages, decoded only on DOCK.
	 */
	private int[] motorboatsinkindexes = new int[]{
			R.drawable.boat_death_0000,
			R.drawable.boat_death_0001,
			R.drawable.boat_death_0002,
			R.drawable.boat_death_0003,
			R.drawable.boat_death_0004,
			R.drawable.boat_death_0005,
			R.drawable.boat_death_0006,
			
	};
	
	/**
	 * Five ids for swimmingmanImages, water type 1.
	 */
	private int[] swimmingmanindexes = new int[]{
			R.drawable.uszo0000,
			R.drawable.uszo0001,
			R.drawable.uszo0002,
			R.drawable.uszo0003,
			R.drawable.uszo0004,
	};
	
	/**
	 * Five ids for swimmingmandeadImages, water type 1.
	 */
	private int[] swimmingmandeathindexes = new int[]{
			R.drawable.swimmingman_death_0000,
			R.drawable.swimmingman_death_0001,
			R.drawable.swimmingman_death_0002,
			R.drawable.swimmingman_death_0003,
			R.drawable.swimmingman_death_0004,
	};
	
	/**
	 * Five ids for boatImages, water type 2.
	 */
	private int[] smallboatindexes = new int[] {
			R.drawable.smallboat_0000,
			R.drawable.smallboat_0001,
			R.drawable.smallboat_0002,
			R.drawable.smallboat_0003,
			R.drawable.smallboat_0004,
	};
	
	/**
	 * Five ids for boatsinkImages, water type 2.
	 */
	private int[] smallboatsinkindexes = new int[] {
			R.drawable.smallboat_death_0000,
			R.drawable.smallboat_death_0001,
			R.drawable.smallboat_death_0002,
			R.drawable.smallboat_death_0003,
			R.drawable.smallboat_death_0004,
	};
	
	/**
	 * Eight ids for kayakerImages, water type 3 and the fallback for unknown water types.
	 * Numbering starts at 0001 here, not 0000.
	 */
	private int[] kayakerindexes = new int[] {
			R.drawable.kayaker_0001,
			R.drawable.kayaker_0002,
			R.drawable.kayaker_0003,
			R.drawable.kayaker_0004,
			R.drawable.kayaker_0005,
			R.drawable.kayaker_0006,
			R.drawable.kayaker_0007,
			R.drawable.kayaker_0008,
	};

	/**
	 * Eight ids for kayakerdeadImages, matching the kayaker frames one to one.
	 */
	private int[] kayakerdeathindexes = new int[] {
			R.drawable.kayaker_death_0001,
			R.drawable.kayaker_death_0002,
			R.drawable.kayaker_death_0003,
			R.drawable.kayaker_death_0004,
			R.drawable.kayaker_death_0005,
			R.drawable.kayaker_death_0006,
			R.drawable.kayaker_death_0007,
			R.drawable.kayaker_death_0008,
	};
	
	/**
	 * Five ids for jetskideadImages, water type 5.
	 */
	private int[] jetskidieimageindexes = new int[]{
			R.drawable.jetski_death_0001,
			R.drawable.jetski_death_0002,
			R.drawable.jetski_death_0003,
			R.drawable.jetski_death_0004,
			R.drawable.jetski_death_0005,
	};
	
	
	private int[] rainimageindexes = new int[]{
			R.drawable.rain0000,
			R.drawable.rain0001,
			R.drawable.rain0002,
			R.drawable.rain0003,
			R.drawable.rain0004,
			R.drawable.rain0005,
			R.drawable.rain0006,
			R.drawable.rain0007,
			R.drawable.rain0008,
			R.drawable.rain0009,
			R.drawable.rain0010,
			R.drawable.rain0011,
			R.drawable.rain0012,
			R.drawable.rain0013,
			R.drawable.rain0014,
			R.drawable.rain0015,
			R.drawable.rain0016,
			R.drawable.rain0017,
	};
	
	
	/**
	 * Only the first 26 of these 29 ids are decoded, because the loop is bounded by
	 * burntImages.length.
	 */
	private int[] burntimageindexes = new int[]{
			R.drawable.egesnyom_0001,
			R.drawable.egesnyom_0002,
			R.drawable.egesnyom_0003,
			R.drawable.egesnyom_0004,
			R.drawable.egesnyom_0005,
			R.drawable.egesnyom_0006,
			R.drawable.egesnyom_0007,
			R.drawable.egesnyom_0008,
			R.drawable.egesnyom_0009,
			R.drawable.egesnyom_0010,
			R.drawable.egesnyom_0011,
			R.drawable.egesnyom_0012,
			R.drawable.egesnyom_0013,
			R.drawable.egesnyom_0014,
			R.drawable.egesnyom_0015,
			R.drawable.egesnyom_0016,
			R.drawable.egesnyom_0017,
			R.drawable.egesnyom_0018,
			R.drawable.egesnyom_0019,
			R.drawable.egesnyom_0020,
			R.drawable.egesnyom_0021,
			R.drawable.egesnyom_0022,
			R.drawable.egesnyom_0023,
			R.drawable.egesnyom_0024,
			R.drawable.egesnyom_0025,
			R.drawable.egesnyom_0026,
			R.drawable.egesnyom_0027,
			R.drawable.egesnyom_0028,
			R.drawable.egesnyom_0029,
	};
	
	private int[] lightningimageindexes = new int[]{
			R.drawable.lightning_01,
			R.drawable.lightning_02,
			R.drawable.lightning_03,
			R.drawable.lightning_04,
	};
	
	private int[] lightningimageindexes2 = new int[]{
			R.drawable.lightning_01_left,
			R.drawable.lightning_02_left,
			R.drawable.lightning_03_left,
			R.drawable.lightning_04_left,
	};
	
	/**
	 * Fills powerImages in order, so getPowerImage(0) is energy_level1 and getPowerImage(4) is
	 * energy_level5.
	 */
	private int[] powerimageindexes = new int[]{
			R.drawable.energy_level1,
			R.drawable.energy_level2,
			R.drawable.energy_level3,
			R.drawable.energy_level4,
			R.drawable.energy_level5,
	};
	
	/**
	 * Loads all the images required for the gameplay
	 * @param cont
	 * @param width
	 * @param height
	 */
	public void initImages(Context cont, int width, int height){
		
		//set the environment objects
		safebox           = BitmapFactory.decodeResource(cont.getResources(), R.drawable.survival_miss_01);
		// The four HUD box bitmaps are decoded first and unconditionally, before any level or flag
		// checks.
		energybox         = BitmapFactory.decodeResource(cont.getResources(), R.drawable.energy_background);
		pointbox          = BitmapFactory.decodeResource(cont.getResources(), R.drawable.hits_01);
		timebox           = BitmapFactory.decodeResource(cont.getResources(), R.drawable.clock_01);
		
		//set the context
		this.cont = cont;
		
		// Every loop below reuses these two locals. tempimage points at the static array being
		// filled, so writing through it fills that field directly.
		int length = 0;			//tempval for array length
		Bitmap[] tempimage;		//temp array for storing loaded bitmaps

		//set the walker images
		length = realImages.length;
		// realImages is filled first, from imageindexes, giving the type 0 walker frames.
		tempimage = realImages;
		for(int i = 0 ; i < length ; i++){
			tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), imageindexes[i]);
		}
		
		//set power images
		length = powerImages.length;
		tempimage = powerImages;
		for(int i = 0 ; i < length ; i++){
			tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), powerimageindexes[i]);
		}
		
		// length is set to 15 here and kept for the walk2 to walk6 and bird loops; none of those
		// loops resets it.
		length = walk1Images.length;
		tempimage = walk1Images;
		for(int i = 0 ; i < length ; i++){
			tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), walk1indexes[i]);
		}
		
		tempimage = walk2Images;
		for(int i = 0 ; i < length ; i++){
			tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), walk2indexes[i]);
		}

		tempimage = walk3Images;
		for(int i = 0 ; i < length ; i++){
			tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), walk3indexes[i]);
		}
		
		tempimage = walk4Images;
		for(int i = 0 ; i < length ; i++){
			tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), walk4indexes[i]);
		}
		
		
		tempimage = walk5Images;
		for(int i = 0 ; i < length ; i++){
			tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), walk5indexes[i]);
		}
		
		tempimage = walk6Images;
		for(int i = 0 ; i < length ; i++){
			tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), walk6indexes[i]);
		}
		
		tempimage = birdImages;
		for(int i = 0 ; i < length ; i++){
			tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), birdindexes[i]);
		}
		
		
		// With Settings.isXmasOn true, frame i comes from the noglow list, otherwise from the glow
		// list; both lists have 31 entries.
		length = birddeadImages.length;
		tempimage = birddeadImages;
		for(int i = 0 ; i < length ; i++){
			tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), (Settings.isXmasOn?birddeadnoglowindexes[i]:birddeadindexes[i]));
		}
		
		length = planecrashImages.length;
		tempimage = planecrashImages;
		for(int i = 0 ; i < length ; i++){
			tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), (Settings.isXmasOn?planecrashnoglowindexes[i]:planecrashindexes[i]));
		}
		
		//load dead images
		if(Settings.isXmasOn)
		{
			// Only one death set is decoded. getDeadImage and getDeadSize read Settings.isXmasOn
			// again later, so if the flag changes after this call they point at an array whose
			// slots are still null unless an earlier call filled it.
			length = snowdeadImages.length;
			tempimage = snowdeadImages;
			for(int i = 0 ; i < length ; i++){
				tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), snowdeadimageindexes[i]);
			}
		}
		else
		{
			length = deadImages.length;
			tempimage = deadImages;
			for(int i = 0 ; i < length ; i++){
				tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), deadimageindexes[i]);
			}
		}
		
		//load burnt images
		length = burntImages.length;
		// Bounded by burntImages.length (26), not by the 29-entry id list.
		tempimage = burntImages;
		for(int i = 0 ; i < length ; i++){
			tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), burntimageindexes[i]);
		}
		
		// Single plane bitmap, which getFlyer returns for every type other than 0.
		planeImage = BitmapFactory.decodeResource(cont.getResources(), R.drawable.plane_fly00);
		
		
		//load powers
		if (Settings.screenSize > 1.5f && !Settings.isLowGraphics){
			//load tab version
			powerupImages[0] = BitmapFactory.decodeResource(cont.getResources(), R.drawable.curse_lucklesstab);
			// This tab branch runs only when Settings.screenSize is above 1.5 and low graphics is
			// off. For example, screenSize 2.0 with isLowGraphics false takes it, while 1.5
			// exactly falls to the else branch. Both branches fill slots 0 to 6 in the same
			// PowerUp order.
			powerupImages[1] = BitmapFactory.decodeResource(cont.getResources(), R.drawable.curse_weaknesstab);
			powerupImages[2] = BitmapFactory.decodeResource(cont.getResources(), R.drawable.powerup_doublertab);
			powerupImages[3] = BitmapFactory.decodeResource(cont.getResources(), R.drawable.powerup_freezetab);
			powerupImages[4] = BitmapFactory.decodeResource(cont.getResources(), R.drawable.powerup_nuketab);
			powerupImages[5] = BitmapFactory.decodeResource(cont.getResources(), R.drawable.powerup_hourglasstab);
			powerupImages[6] = BitmapFactory.decodeResource(cont.getResources(), R.drawable.powerup_ambrosiatab);
		}
		else{
			powerupImages[0] = BitmapFactory.decodeResource(cont.getResources(), R.drawable.curse_luckless);
			powerupImages[1] = BitmapFactory.decodeResource(cont.getResources(), R.drawable.curse_weakness);
			powerupImages[2] = BitmapFactory.decodeResource(cont.getResources(), R.drawable.powerup_doubler);
			powerupImages[3] = BitmapFactory.decodeResource(cont.getResources(), R.drawable.powerup_freeze);
			powerupImages[4] = BitmapFactory.decodeResource(cont.getResources(), R.drawable.powerup_nuke);
			powerupImages[5] = BitmapFactory.decodeResource(cont.getResources(), R.drawable.powerup_hourglass);
			powerupImages[6] = BitmapFactory.decodeResource(cont.getResources(), R.drawable.powerup_ambrosia);
		}
		
		// SUMMIT ski and snowboard images and DOCK water sets are decoded only for the level
		// active at this call. Every other level leaves them null, so initImages must run again
		// after the level changes before getWalker or the water getters are used.
		if(Map.getInstance().level == Map.SUMMIT)
		{
			ski1Image = BitmapFactory.decodeResource(cont.getResources(), R.drawable.ski_girl_1);
			ski2Image = BitmapFactory.decodeResource(cont.getResources(), R.drawable.ski_girl_2);
			ski3Image = BitmapFactory.decodeResource(cont.getResources(), R.drawable.ski_man);
			ski4Image = BitmapFactory.decodeResource(cont.getResources(), R.drawable.ski_man_green);
			
			snowboardImage = BitmapFactory.decodeResource(cont.getResources(), R.drawable.snowboradgirl_1);
			snowboard2Image = BitmapFactory.decodeResource(cont.getResources(), R.drawable.snowboradgirl_2);
			snowboard3Image = BitmapFactory.decodeResource(cont.getResources(), R.drawable.snowboradman_1);
			snowboard4Image = BitmapFactory.decodeResource(cont.getResources(), R.drawable.snowboradman_2);

		}
		else if(Map.getInstance().level == Map.DOCK)
		{
			// DOCK loads a single motorboat frame, a single jetski frame and five water animation
			// sets.
			motorboatImage = BitmapFactory.decodeResource(cont.getResources(), R.drawable.motorcsonak);
			
			length = motorboatsinkImages.length;
			tempimage = motorboatsinkImages;
			for(int i = 0 ; i < length ; i++){
				tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), motorboatsinkindexes[i]);
			}
			
			length = swimmingmanImages.length;
			tempimage = swimmingmanImages;
			for(int i = 0 ; i < length ; i++){
				tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), swimmingmanindexes[i]);
			}
			
			
			length = swimmingmandeadImages.length;
			tempimage = swimmingmandeadImages;
			for(int i = 0 ; i < length ; i++){
				tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), swimmingmandeathindexes[i]);
			}
			
			
			length = boatImages.length;
			tempimage = boatImages;
			for(int i = 0 ; i < length ; i++){
				tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), smallboatindexes[i]);
			}
			
			length = boatsinkImages.length;
			tempimage = boatsinkImages;
			for(int i = 0 ; i < length ; i++){
				tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), smallboatsinkindexes[i]);
			}
			
			
			length = kayakerImages.length;
			tempimage = kayakerImages;
			for(int i = 0 ; i < length ; i++){
				tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), kayakerindexes[i]);
			}
			
			
			length = kayakerdeadImages.length;
			tempimage = kayakerdeadImages;
			for(int i = 0 ; i < length ; i++){
				tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), kayakerdeathindexes[i]);
			}
			
			
			
			length = jetskideadImages.length;
			tempimage = jetskideadImages;
			for(int i = 0 ; i < length ; i++){
				tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), jetskidieimageindexes[i]);
			}
			
			jetskiImage = BitmapFactory.decodeResource(cont.getResources(), R.drawable.megy_jetski);
		}
		
		// Snowman and gift box frames are decoded on every level and whatever the value of
		// Settings.isXmasOn.
		length = snowmanImages.length;
		tempimage = snowmanImages;
		for(int i = 0 ; i < length ; i++){
			tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), snowmanimageindexes[i]);
		}
		
		length = giftboxImages.length;
		tempimage = giftboxImages;
		for(int i = 0 ; i < length ; i++){
			tempimage[i] = BitmapFactory.decodeResource(cont.getResources(), giftboximageindexes[i]);
		}

	}
	
	/**
	 * Get the bgr or fgr of the level
	 * @param layer 1 for the foreground, anything else for the background
	 * @return
	 */
	public BitmapDrawable getLevelImage(int layer) {
		// Only exactly 1 picks the foreground; 0, 2 or any negative value returns the background.
		if (layer == 1) return foreground;
		return background;
	}
	
	/**
	 * returns the given walker image
	 * @param index
	 * @return
	 */
	public Bitmap getWalkerImage(int index){
		// Valid indices are 0 to 14; any other index throws ArrayIndexOutOfBoundsException.
		return realImages[index];
	}

	/**
	 * returns the given snowman image
	 * @param index
	 * @return
	 */
	public Bitmap getSnowmanImage(int index){
		// Valid indices are 0 to 10, matching getSnowmanSize.
		return snowmanImages[index];
	}
	
	
	/**
	 * returns the given giftbox image
	 * @param index
	 * @return
	 */
	public Bitmap getGiftBoxImage(int index){
		// Valid indices are 0 to 4, matching getGiftBoxSize.
		return giftboxImages[index];
	}
	
	/**
	 * returns the number of snowman images
	 * @return
	 */
	public int getSnowmanSize(){
		return snowmanImages.length;
	}

	/**
	 * returns the number of giftbox images
	 * @return
	 */
	public int getGiftBoxSize(){
		return giftboxImages.length;
	}
	/**
	 * returns the given dead image
	 * @param iswaterwalker
	 * @param type
	 * @param indx
	 * @return
	 */
	public Bitmap getDeadImage(boolean iswaterwalker, int type, int indx){
		// Water walkers go to getWaterWalkerDead by type code and ignore the holiday flag.
		if(iswaterwalker)
		{
			return getWaterWalkerDead(type, indx);
		}
		
		// The holiday flag picks the 11-frame snow set (indx 0 to 10), otherwise the 26-frame set
		// (indx 0 to 25). The flag must match its value at load time, or the slots are null.
		if(Settings.isXmasOn)
		{
			return snowdeadImages[indx];
		}
		
		return deadImages[indx];
	}
	
	/**
	 * returns the given burnt image
	 * @param indx
	 * @return
	 */
	public static Bitmap getBurntImage(int indx){
		// Static, so it can be called without getInstance, but it still depends on initImages
		// having run; indx ranges over 0 to 25.
		return burntImages[indx];
	}
	/**
	 * returns the given dead bird image
	 * @param indx
	 * @return
	 */
	public static Bitmap getBirdDeadImage(int indx){
		// indx ranges over 0 to 30. Whether these are glow or noglow frames depends on
		// Settings.isXmasOn when initImages ran.
		return birddeadImages[indx];
	}
	
	/**
	 * returns the given plane crash image
	 * @param indx
	 * @return
	 */
	public static Bitmap getPlaneCrashImage(int indx){
		// indx ranges over 0 to 30, with the same glow or noglow choice as the bird death frames.
		return planecrashImages[indx];
	}
	
	/**
	 * return the given power image
	 * @param indx
	 * @return
	 */
	public Bitmap getPowerImage(int indx){
		// indx ranges over 0 to 4, energy level one through five.
		return powerImages[indx];
	}
	
	/**
	 * returns the given walkervariation size
	 * @param iswaterwalker
	 * @param type
	 * @return
	 */
	public int getWalkerSize(boolean iswaterwalker, int type){
		// Water walkers report the frame count for their type from getWaterWalkerSize.
		if(iswaterwalker)
		{
			return getWaterWalkerSize(type);
		}
		// Every land type reports 15 frames, including SUMMIT types whose single ski or snowboard
		// image ignores the index.
		return realImages.length;
	}
	
	/**
	 * returns the number of dead images
	 * @param iswaterwalker
	 * @param type
	 * @return
	 */
	public int getDeadSize(boolean iswaterwalker, int type){
		if(iswaterwalker)
		{
			// Water death counts come from the per-type switch in getWaterWalkerDeadSize.
			return getWaterWalkerDeadSize(type);
		}
		
		// Must agree with getDeadImage: 11 frames with the holiday flag on, 26 with it off.
		if(Settings.isXmasOn)
		{
			return snowdeadImages.length;
		}
		else
		{
			return deadImages.length;
		}
	}
	
	/**
	 * returns the number of burnt images
	 * @return
	 */
	public int getBurntSize(){
		// Reports 26, the slot count, not the 29 ids in burntimageindexes.
		return burntImages.length;
	}
	/**
	 * returns the number of dead bird images
	 * @return
	 */
	public int getBirdDeadSize(){
		// Always 31 frames, whichever of the glow or noglow lists was used.
		return birddeadImages.length;
	}
	
	/**
	 * returns the number of plane crash images
	 * @return
	 */
	public int getPlaneCrashSize(){
		return planecrashImages.length;
	}
	
	/**
	 * returns the number of dead images of the given water walker type
	 * @param type
	 * @return
	 */
	public  int getWaterWalkerDeadSize(int type){
		// The starting value 1 is replaced in every branch. Type 1 gives 5 frames, 2 gives 5, 3
		// gives 8, 4 gives 7, 5 gives 5, and any other code gives the kayaker count of 8; for
		// example, type 4 gives motorboatsinkImages.length, which is 7.
		int size = 1;
		switch(type)
		{
			case 1:
				size = swimmingmandeadImages.length;
				break;
			case 2:
				size = boatsinkImages.length;
				break;
			case 3:
				size = kayakerdeadImages.length;
				break;
			case 4:
				size = motorboatsinkImages.length;
				break;
			case 5:
				size = jetskideadImages.length;
				break;	
			default:
				size = kayakerdeadImages.length;
				break;
		}
				
		return size;
	}
	
	/**
	 * returns the given water walker variation size
	 * @param type
	 * @return
	 */
	public int getWaterWalkerSize(int type){
		// The starting value 1 is replaced in every branch. Types 4 and 5 report 1 because
		// getWaterWalker returns a single bitmap for them and ignores the index. Types 1 and 2
		// give 5, and type 3 or any unknown code gives 8.
		int size = 1;
		switch(type)
		{
			case 1:
				size = swimmingmanImages.length;
				break;
			case 2:
				size = boatImages.length;
				break;
			case 3:
				size = kayakerImages.length;
				break;	
			case 4:
				size = 1;
				break;	
			case 5:
				size = 1;
				break;	
			default:
				size = kayakerImages.length;
				break;
		}
				
		return size;
	}
	/**
	 * return the given walker type at the set index
	 * @param iswaterwalker
	 * @param type
	 * @param indx
	 * @return
	 */
	public Bitmap getWalker(boolean iswaterwalker, int type, int indx){
		
		// Water walkers are resolved entirely by getWaterWalker; land walkers use the switch
		// below.
		if(iswaterwalker)
		{
			return getWaterWalker(type, indx);
		}
		switch(type)
		{
			// Type 0 uses the same frames on every level, including SUMMIT.
			case 0:
				return realImages[indx];
			case 1:
				// On SUMMIT, types 1 to 4 return a fixed ski image and indx is not read.
				// Elsewhere, for example, type 3 with indx 4 returns walk3Images[4].
				return Map.getInstance().level == Map.SUMMIT?ski1Image:walk1Images[indx];
			case 2:
				return Map.getInstance().level == Map.SUMMIT?ski2Image:walk2Images[indx];
			case 3:
				return Map.getInstance().level == Map.SUMMIT?ski3Image:walk3Images[indx];
			case 4:
				return Map.getInstance().level == Map.SUMMIT?ski4Image:walk4Images[indx];
			case 5:
				// Off level 7, type 5 returns frames from walk5Images and types 6 to 8 from
				// walk6Images.
				return Map.getInstance().level == Map.SUMMIT?snowboardImage:walk5Images[indx];
			case 6:
				return Map.getInstance().level == Map.SUMMIT?snowboard2Image:walk6Images[indx];
			case 7:
				return Map.getInstance().level == Map.SUMMIT?snowboard3Image:walk6Images[indx];
			case 8:
				return Map.getInstance().level == Map.SUMMIT?snowboard4Image:walk6Images[indx];
		}
		// Type codes outside 0 to 8 reach this line: ski4Image on SUMMIT, otherwise
		// walk1Images[indx].
		return Map.getInstance().level == Map.SUMMIT?ski4Image:walk1Images[indx];
	}
	
	/**
	 * return the given water walker type at the set index
	 * @param type
	 * @param indx
	 * @return
	 */
	public Bitmap getWaterWalker(int type, int indx){
		
		// Stays null only if the chosen slot or single image was never decoded; every switch
		// branch assigns it.
		Bitmap tmpBmp = null;
		switch(type)
		{
			case 1:
				// Swimmer frames, indx 0 to 4.
				tmpBmp = swimmingmanImages[indx];
				break;
			case 2:

				// Small boat frames, indx 0 to 4.
				tmpBmp = boatImages[indx];
				break;
			case 3:

				// Kayaker frames, indx 0 to 7.
				tmpBmp = kayakerImages[indx];
				break;	
			case 4:
				// Types 4 and 5 return a single image and ignore indx, in line with the size of 1
				// from getWaterWalkerSize.
				tmpBmp = motorboatImage;
				break;	
			case 5:
				tmpBmp = jetskiImage;
				break;	
				
			default:
				// Unknown type codes fall back to the kayaker frames, matching the default in
				// getWaterWalkerSize.
				tmpBmp = kayakerImages[indx];
				break;	
		}
		
		return tmpBmp;
	}
	
	
	/**
	 * Uses the same type codes as getWaterWalker but returns death frames. Every type here reads
	 * indx, including 4 and 5, and getWaterWalkerDeadSize(type) gives the bound; for example, type
	 * 4 with indx 6 returns the last motorboat sink frame.
	 */
	public Bitmap getWaterWalkerDead(int type, int indx){
		
		Bitmap tmpBmp = null;
		switch(type)
		{
			case 1:
				tmpBmp = swimmingmandeadImages[indx];
				break;
			case 2:

				tmpBmp = boatsinkImages[indx];
				break;
			case 3:

				tmpBmp = kayakerdeadImages[indx];
				break;	
			case 4:

				tmpBmp = motorboatsinkImages[indx];
				break;	
			case 5:

				tmpBmp = jetskideadImages[indx];
				break;	
			default:
				// Unknown type codes fall back to the kayaker death frames, as
				// getWaterWalkerDeadSize does.
				tmpBmp = kayakerdeadImages[indx];
				break;	
		}
		
		return tmpBmp;
	}
	
	
	
	
	/**
	 * return a flier at the set type (bird or plane)
	 * @param type
	 * @param indx
	 * @return
	 */
	public Bitmap getFlyer(int type, int indx){
		// Type 0 returns bird flight frames 0 to 14. Any other type returns the single plane image
		// and ignores indx.
		if(type == 0) return birdImages[indx];
		return planeImage;
	}
	
	/**
	 * returns the safebox image
	 * @return
	 */
	public Bitmap getSafebox(){
		// The four HUD boxes are decoded at the start of initImages on every level.
		return safebox;
	}
	
	/**
	 * returns the energybox
	 * @return
	 */
	public  Bitmap getEnergybox(){
		return energybox;
	}
	
	/**
	 * returns the timebox
	 * @return
	 */
	public Bitmap getTimebox(){
		return timebox;
	}
	
	/**
	 * returns the hitbox
	 * @return
	 */
	public Bitmap getPointbox(){
		return pointbox;
	}

	/**
	 * Maps each PowerUp constant to a fixed slot 0 to 6 filled by initImages, whether the tab or
	 * normal variant was loaded. The switch needs the PowerUp values to be compile-time constants.
	 */
	public Bitmap getPowerUpImage(int pup) {
		switch(pup){
		case PowerUp.LUCKLESS:
			return powerupImages[0];
		case PowerUp.WEAKNESS:
			return powerupImages[1];
		case PowerUp.DOUBLER:
			return powerupImages[2];
		case PowerUp.FREEZE:
			return powerupImages[3];
		case PowerUp.NUKE:
			return powerupImages[4];
		case PowerUp.HOURGLASS:
			return powerupImages[5];
		case PowerUp.AMBROSIA:
			return powerupImages[6];
		}
		// Any code that is not one of the seven constants falls back to slot 0, the same image as
		// LUCKLESS.
		return powerupImages[0];
	}
	
	
	
	
}
