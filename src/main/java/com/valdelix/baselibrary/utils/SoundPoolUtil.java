package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short sounds (shutter, countdown) from raw resources. A sound is loaded on its first use
 * and played as soon as it is loaded.
 */
public class SoundPoolUtil {
    private static SoundPool soundPool;
    /**
     * Raw resource id to SoundPool sound id.
     */
    private static final SparseIntArray sounds = new SparseIntArray();

    public static synchronized void play(Context context, int resId) {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(4)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                    .build();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    if (status == 0) {
                        pool.play(sampleId, 1f, 1f, 1, 0, 1f);
                    }
                }
            });
        }
        int soundId = sounds.get(resId);
        if (soundId == 0) {
            sounds.put(resId, soundPool.load(context.getApplicationContext(), resId, 1));
        } else {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
