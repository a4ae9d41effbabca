/*
 * Gives one shared, lazily created handle on the system vibrator and runs single vibrations with
 * it. It uses VibrationEffect on Android O and later, and the older duration call before that.
 */
package com.application.gameoftrades.Utility;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Short haptic feedback for taps. One instance per process, bound to the application context.
 */
public class VibrationHandler {

    /**
     * Created by the first getInstance call and kept for the process; context arguments on later
     * calls are ignored.
     */
    private static VibrationHandler instance;
    private final Vibrator vibrator;

    private VibrationHandler(Context context) {
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Synchronized so that two first calls from different threads cannot build two instances.
     */
    public static synchronized VibrationHandler getInstance(Context context) {
        if (instance == null) {
            instance = new VibrationHandler(context);
        }
        return instance;
    }

    /**
     * Vibrates once for the given number of milliseconds. Devices without a vibrator do nothing.
     */
    public void vibrate(long milliseconds) {
        // Also covers a device that returns no vibrator service at all.
        if (vibrator == null || !vibrator.hasVibrator())
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }
}
