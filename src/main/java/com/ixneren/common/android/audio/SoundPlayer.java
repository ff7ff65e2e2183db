/*
 * Plays short sounds by resource id through a SoundPool on the music stream. Loading starts on a
 * background LoadSoundsThread from the constructor. playSound silently ignores ids with no entry
 * in soundIds. After release the pool is null and every call does nothing.
 */
package com.ixneren.common.android.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {
  static final String TAG = "SoundPlayer";

  SoundPool soundPool;
  Map<Integer, Integer> soundIds = new HashMap<Integer, Integer>();

  final int[] soundResIds;

  public SoundPlayer(final Context context, int[] soundResIds, int maxStreams) {
    this.soundResIds = soundResIds;
    soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);

    loadSounds(context);
  }  
  private void loadSounds(Context context) {
    new LoadSoundsThread(this, "load-sounds", context).start();
  }

  public void playSound(int soundResId) {
    if (soundPool == null) {
      return;
    }

    Integer soundId = soundIds.get(soundResId);
    if (soundId == null) {
      return;
    }

    // Half volume on both channels, priority 1, no looping, normal playback rate.
    soundPool.play(soundId, 0.5f, 0.5f, 1, 0, 1f);
  }

  public void release() {
    if (soundPool == null) {
      return;
    }

    soundPool.release();
    soundPool = null;
  }
}
