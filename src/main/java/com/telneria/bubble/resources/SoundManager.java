package com.telneria.bubble.resources;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.telneria.bubble.R;

/**
 * Loads five sounds from assets into a SoundPool and plays them by index 0 to 4.
 */
public class SoundManager {
	Context context;
	private SoundPool soundPool;
	private int[] sm;

	public SoundManager(Context c) {
		context = c;
		soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		sm = new int[5];
		int[] sounds = sm;
		sounds[0] = loadSoundFromAsset(R.raw.sound_a);
		sounds[1] = loadSoundFromAsset(R.raw.sound_b);
		sounds[2] = loadSoundFromAsset(R.raw.sound_c);
        sounds[3] = loadSoundFromAsset(R.raw.sound_d);
		sounds[4] = loadSoundFromAsset(R.raw.sound_e);
    }

	public final void playSound(int k) {
		if (k < 0 || k > 4)
			return;
		AudioManager audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float f = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float f1 = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Scales playback to the music stream volume, e.g. 7 of 15 gives about 0.47.
		float f2 = f / f1;
		soundPool.play(sm[k], f2, f2, 1, 0, 1.0F);
    }

	public int loadSoundFromAsset(int resource) {
		int soundID = 0;

		// Assets are named by the resource id in lowercase hex, e.g. 255 gives "0xff.ogg". Returns
		// -1 if opening or loading fails.
		String path = "0x" + Integer.toHexString(resource) + ".ogg";
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(path);
			soundID = soundPool.load(afd, 1);
			afd.close();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return soundID;
	}

	/**
	 * Releases the sound pool and drops the held references.
	 */
	public final void cleanUp() {
		// playSound must not be called after this.
		this.sm = null;
		this.context = null;
		soundPool.release();
		soundPool = null;
	}
}
