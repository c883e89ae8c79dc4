/*
 * Singleton that plays the game's sound effects. Short clips are loaded into a SoundPool under
 * game indexes with addSound and played with playSound. Index 12 instead goes to a separate
 * MediaPlayer clip and does not restart while that clip is still playing. initSounds must run
 * before the other methods, since it creates the pool, the index map and the players. cleanup
 * releases all of them and drops the instance, so the next getInstance call needs initSounds
 * again.
 */
package com.obdalor.zeuslite;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class ZeusSound {

    private static ZeusSound _instance;
    private static SoundPool mSoundPool;
    /**
     * Maps a game index to the sample id that SoundPool.load returned for it.
     */
    private static HashMap<Integer, Integer> mSoundPoolMap;
    // the stream each looped sound plays on, by its game index
    private static HashMap<Integer, Integer> mLoopStreamMap = new HashMap<Integer, Integer>();
    private static AudioManager  mAudioManager;
    private Context mContext;

    private static MediaPlayer mp;
    private static MediaPlayer mp2;
    private static MediaPlayer mp3;
    float streamVolume;

    private volatile boolean play = false;	
    private volatile int actindex;
    public GameActivity cta;


    public boolean isPlay() {
            return play;
    }

    public void setPlay(boolean b) {
            this.play = b;
    }


    public int getActindex() {
            return actindex;
    }


    public void setActindex(int actindex) {
            this.actindex = actindex;

    }

    /** Populate the SoundPool*/
    public void initSounds(Context theContext) { 
            mContext = theContext;
            // The pool mixes at most 4 streams at once on the music stream.
            mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            mSoundPoolMap = new HashMap<Integer, Integer>();
            mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            mp = new MediaPlayer();
            mp2 = new MediaPlayer();
            // create replaces the player made two lines above, which is released first.
            mp.release();
            mp = MediaPlayer.create(mContext, R.raw.missed_hit);
            // set global volume
            streamVolume = MusicManager.getMusicVolume(theContext);

            mp.setVolume(streamVolume, streamVolume);
    }

    /** Add a new Sound to the SoundPool*/
    public void addSound(int Index,int SoundID) {			
            // load returns the sample id at once while decoding continues in the background, so a
            // sound played immediately afterwards may stay silent.
            mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
    }

    /** Plays a Sound */
    public void playSound(int index) {
            if (Settings.effects) {
                    // The volume is the current music level as a fraction of its maximum; for
                    // example, level 9 of 15 gives 0.6.
                    if (!mp.isPlaying() && index == 12) {
                            float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            streamVolumeCurrent = streamVolumeCurrent / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            mp.setVolume(streamVolumeCurrent, streamVolumeCurrent);
                            mp.start();
                    }else if(index != 12){
                             float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                             // Only indexes 7 and 10 are normalised to a fraction here; the other
                             // indexes pass the raw stream level on to play.
                             if (index == 7 || index == 10) {
                                streamVolumeCurrent = streamVolumeCurrent/mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                             }

                             if(index>=16 && index != 18){
                            	 streamVolumeCurrent = streamVolumeCurrent * 10;
                             }

                             // The index must have been added with addSound, because an absent key
                             // makes get return null and unboxing it throws.
                             mSoundPool.play(mSoundPoolMap.get(index), streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1f);
                    }
            }
    }

    /** Stop a Sound */
    public void stopSound(int index) {
            // remove keeps the map to streams that are still playing, so stopping the same index
            // twice does nothing the second time.
            Integer stream = mLoopStreamMap.remove(index);
            if (stream != null) mSoundPool.stop(stream);
    }


    /** Play a looped Sound (used for BG sound)*/
    public void playLoopedSound(int index) {				
            // A loop count of -1 repeats the sound until it is stopped; the stream id is kept so
            // that stopSound can stop it.
            mLoopStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f));
    }

    /** Get the Instance, creating it if needed */
    public static synchronized ZeusSound getInstance() {
            // synchronized so that concurrent first calls still create a single instance.
            if (_instance == null) {
                    _instance = new ZeusSound();
            }
            return _instance;
    }

    /** Release the SoundPool resources */
    public static void cleanup() {
            // Requires an earlier initSounds call; afterwards the pool is null until initSounds
            // runs again.
            mSoundPool.release();
            mSoundPool = null;
            mSoundPoolMap.clear();
            mLoopStreamMap.clear();
            mAudioManager.unloadSoundEffects();
            mp.reset();
            mp2.reset();
            mp.release();
            mp2.release();
            _instance = null;
    }
}
