/*
 * Plays short workout cue sounds from a SoundPool that holds five raw clips. initialize creates
 * the pool, using the builder with sonification attributes on Lollipop and later and the older
 * constructor before that. It then starts loading each clip and keeps the returned sample ids in
 * enum order. play maps a SoundIdentifier to its sample id and plays it only while sound is
 * enabled in Preferences; initialize must run first.
 */
package com.pribetix.sevenworkout.helper;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.pribetix.sevenworkout.R;

public class SoundManager {
    private static SoundManager manager;

    /**
     * The order of these constants matches the indexes in soundIds.
     */
    public enum SoundIdentifier {
        Complete,
        Rest,
        Second,
        SwitchAction,
        Whistles
    }

    private Context context;

    private SoundPool soundPool;
    private int soundIds[];

    private SoundManager() {

    }

    public static SoundManager getManager() {
        if (manager == null) {
            manager = new SoundManager();
        }
        return manager;
    }

    public void initialize(Context context) {
        this.context = context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            // At most two cues play at the same time.
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(2)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }

        // SoundPool.load is asynchronous, so a play call made right after initialize can find its
        // clip not loaded yet.
        soundIds = new int[5];
        soundIds[0] = soundPool.load(context, R.raw.complete, 1);
        soundIds[1] = soundPool.load(context, R.raw.rest, 1);
        soundIds[2] = soundPool.load(context, R.raw.second, 1);
        soundIds[3] = soundPool.load(context, R.raw.switch_action, 1);
        soundIds[4] = soundPool.load(context, R.raw.whistles, 1);
    }

    public void play(SoundIdentifier sound) {
        if (Preferences.getPreferences().isSoundEnabled()) {
            // Stays -1 only if the switch matches no case, and then nothing plays.
            int sampleId = -1;
            switch (sound) {
                case Complete:
                    sampleId = soundIds[0];
                    break;
                case Rest:
                    sampleId = soundIds[1];
                    break;
                case Second:
                    sampleId = soundIds[2];
                    break;
                case SwitchAction:
                    sampleId = soundIds[3];
                    break;
                case Whistles:
                    sampleId = soundIds[4];
                    break;
            }

            if (sampleId != -1) {
                AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                float currentVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                // Follows the music stream's volume with a floor of half volume, e.g. level 3 of
                // 15 gives 0.2, which is raised to 0.5, while 12 of 15 gives 0.8.
                float volume = currentVolume / maxVolume;
                if (volume < 0.5f) volume = 0.5f;

                // Priority 0, no loop, normal playback rate.
                soundPool.play(sampleId, volume, volume, 0, 0, 1);
            }
        }
    }
}
