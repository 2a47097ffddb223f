// Stand-in for the maker's audio device mode switch: puts the device's audio into and out of call mode.
package com.voipswitch.media.audio;

import android.content.Context;
import android.media.AudioManager;

public final class AudioModeManager {

    private AudioModeManager() {
    }

    public static void enterCallMode(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public static void exitCallMode(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
    }
}
