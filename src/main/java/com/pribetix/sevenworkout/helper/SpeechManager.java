/*
 * Wraps a single TextToSpeech engine that speaks workout cues while voice is enabled in
 * Preferences. initialize shuts down any previous engine, creates a new one and leaves ready false
 * until onInit reports back. Text given to the two-argument initialize is spoken as soon as the
 * engine succeeds. onInit then sets ready, clears the pending text and notifies Observers, whether
 * or not the engine started.
 */
package com.pribetix.sevenworkout.helper;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.Locale;
import java.util.Observable;

public class SpeechManager extends Observable implements TextToSpeech.OnInitListener {
    private static SpeechManager manager;

    private TextToSpeech textToSpeech;
    /**
     * Set only by onInit after a successful start; speak does nothing while it is false.
     */
    private boolean ready;
    private String pendingText;

    private SpeechManager() {

    }

    public static SpeechManager getManager() {
        if (manager == null) {
            manager = new SpeechManager();
        }
        return manager;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Use the device's default language.
            // Note that a language may not be available, and the result will indicate this.
            try {
                textToSpeech.setLanguage(Locale.getDefault());
                // speak text queued before initialization finished
                if (pendingText != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        textToSpeech.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null, null);
                    } else {
                        textToSpeech.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
                // Reached only if setLanguage and the pending speech did not throw; an exception
                // leaves ready false.
                ready = true;
            } catch (Exception e) {
                ready = false;
            }
        } else {
            // Initialization failed.
            ready = false;
            // Dropping the failed engine means the next initialize has nothing to shut down.
            textToSpeech = null;
        }

        // Cleared on every path, so pending text is spoken at most once.
        pendingText = null;

        setChanged();
        notifyObservers();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The new engine's onInit arrives later, so ready stays false until then.
     */
    public void initialize(Context context) {
        ready = false;
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        textToSpeech = new TextToSpeech(context, this);
    }
    public void initialize(Context context, String speechText) {
        pendingText = speechText;
        initialize(context);
    }

    public void speak(String text) {
        // QUEUE_FLUSH cuts off whatever is being spoken, so only the latest cue is heard.
        if (Preferences.getPreferences().isVoiceEnabled() && ready) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }
}
