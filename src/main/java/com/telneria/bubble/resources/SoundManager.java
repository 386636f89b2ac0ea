/*
 * Loads five sound clips into a SoundPool once, at construction, and plays them by index at a
 * volume that follows the music stream's current level. Each clip is read from an asset named
 * after its raw resource id in hex, the same way Textures finds its images. After cleanUp the pool
 * and context are gone, so no other method may be called.
 */
package com.telneria.bubble.resources;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.telneria.bubble.R;

public class SoundManager {
	Context context;
	private SoundPool soundPool;
	private int[] soundIds;

	public SoundManager(Context context) {
		this.context = context;
		// Up to six clips can play at once, all on the music stream.
		soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		soundIds = new int[5];
		soundIds[0] = loadSoundFromAsset(R.raw.sound_a);
		soundIds[1] = loadSoundFromAsset(R.raw.sound_b);
		soundIds[2] = loadSoundFromAsset(R.raw.sound_c);
        soundIds[3] = loadSoundFromAsset(R.raw.sound_d);
		soundIds[4] = loadSoundFromAsset(R.raw.sound_e);
    }

	public final void playSound(int index) {
		if (index < 0 || index > 4)
			return;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example, a stream set to 5 of 15 plays the clip at about 0.33 on both channels.
		float ratio = volume / maxVolume;
		soundPool.play(soundIds[index], ratio, ratio, 1, 0, 1.0F);
    }

	public int loadSoundFromAsset(int resource) {
		int soundID = 0;

		String path = "0x" + Integer.toHexString(resource) + ".ogg";
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(path);
			soundID = soundPool.load(afd, 1);
			afd.close();
		} catch (Exception e) {
			e.printStackTrace();
			// -1 is stored in soundIds to mark a clip that failed to load.
			return -1;
		}
		return soundID;
	}

	/**
	 * Releases the sound pool and drops the held references.
	 */
	public final void cleanUp() {
		this.soundIds = null;
		this.context = null;
		soundPool.release();
		soundPool = null;
	}
}
