/*
 * Reads the shortcut-done mark from the default preferences; LaunchTask is what sets it.
 */
package com.briledor.msqrds.faceswap.live;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Tells whether LaunchTask still has to add the home-screen shortcut. The mark is kept in the
 * default preferences, like "alarmset".
 */
public class LaunchCheck {

    static final String SHORTCUT_SET = "shortcutset";

    public static boolean shouldRun(Context context) {
        // A missing key reads as false, so this stays true, as on a first launch, until LaunchTask
        // has committed the mark.
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHORTCUT_SET, false);
    }
}
