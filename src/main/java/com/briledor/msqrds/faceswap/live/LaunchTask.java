/*
 * Broadcasts a request for a home-screen shortcut that opens InstaFaceWelcomeActivity with the
 * app's name and icon. It then commits the preference mark that LaunchCheck reads, so later
 * launches skip the task.
 */
package com.briledor.msqrds.faceswap.live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Asks the launcher for a home-screen shortcut to the welcome screen, then marks it done so that
 * LaunchCheck lets it run only once.
 */
public class LaunchTask {

    private final Context context;

    public LaunchTask(Context context) {
        this.context = context;
    }

    public void run() {
        // The shortcut relaunches the welcome screen as a main entry point.
        Intent shortcutIntent = new Intent(context, InstaFaceWelcomeActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        // The broadcast gets no reply, so the mark below is set whether or not any launcher
        // actually added the shortcut.
        Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
        context.sendBroadcast(addIntent);

        // commit writes synchronously, so the mark is stored before run returns; its boolean
        // result is not checked.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putBoolean(LaunchCheck.SHORTCUT_SET, true);
        e.commit();
    }
}
