/*
 * Drives the result screen under Robolectric and checks what it shows and starts. Each test opens
 * it with an image path extra and then checks the six share buttons and the intents they start,
 * with and without each target app installed. A third test checks how repeated visits pick which
 * interstitial to show. Preferences, the shadow package manager and the recorded logs carry over
 * between the opens inside one test, so the order of steps in each test matters.
 */
package com.briledor.msqrds.faceswap.live;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstaFaceFinalActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The test never creates this file; the checks only compare its file Uri.
     */
    private final String imagePath = new File(app.getCacheDir(), "Insta Face Swap/1.png").getPath();

    /**
     * Each call builds a new activity and runs it through create, start and resume, so the work
     * the screen does on opening repeats on every call.
     */
    private InstaFaceFinalActivity open() {
        Intent intent = new Intent(app, InstaFaceFinalActivity.class).putExtra("imagePath", imagePath);
        return Robolectric.buildActivity(InstaFaceFinalActivity.class, intent).setup().get();
    }

    @Test
    public void resultScreenShowsSixShareButtonsAndOthersOpensAChooser() {
        InstaFaceFinalActivity activity = open();
        // Opening the screen on its own already shows the saved-to-storage toast.
        assertEquals(activity.getString(R.string.save_to_sdcard_msg), ShadowToast.getTextOfLatestToast());
        LinearLayout container = activity.findViewById(R.id.share_imageLayout_container);
        assertEquals(6, container.getChildCount());
        // The cell at index 4 holds the share button as its first child and the text label as its
        // second.
        LinearLayout twitter = (LinearLayout) container.getChildAt(4);
        assertEquals(R.id.twitter, twitter.getChildAt(0).getId());
        assertEquals("twitter", ((TextView) twitter.getChildAt(1)).getText().toString());

        // The generic button names no app. It starts a chooser whose EXTRA_INTENT is the SEND
        // intent carrying the picture Uri, the subject and the text.
        activity.findViewById(R.id.others).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(imagePath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Awesome Image created using Insta Face Swap", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("using Insta Face Swap on Android"));
    }

    @Test
    public void eachShareAppGetsThePictureWhenInstalledElseAnInstallToast() {
        // These are parallel arrays: index i pairs a button id with the package it targets and the
        // toast shown when that package is missing.
        int[] ids = {R.id.whatsapp, R.id.facebook, R.id.instagram, R.id.messenger, R.id.twitter};
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", "com.facebook.orca", "com.twitter.android"};
        int[] toasts = {R.string.install_whatsapp_app_msg, R.string.install_facebook_app_msg, R.string.install_instagram_app_msg,
                R.string.install_messenger_app_msg, R.string.install_twitter_app_msg};
        InstaFaceFinalActivity activity = open();
        for (int i = 0; i < ids.length; i++) {
            // Nothing is installed yet, so the click only shows a toast and starts no activity.
            activity.findViewById(ids[i]).performClick();
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());

            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packages[i];
            // Installing the package into the shadow package manager makes the same click succeed.
            // The package stays installed for the rest of the loop, which is harmless because each
            // index targets its own package.
            shadowOf(app.getPackageManager()).installPackage(info);
            activity.findViewById(ids[i]).performClick();
            Intent send = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The SEND intent is pinned to that package, so the share goes straight to the app
            // with no chooser.
            assertEquals(packages[i], send.getPackage());
            assertEquals(Uri.fromFile(new File(imagePath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void resultVisitsTurnFromTheFallbackChainToMobileCore() {
        // Loading an ad and setting the flag first means the first visit starts with an ad ready
        // and show_interstitial set to true.
        InterstitialHelper.loadInterstitialAd(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_interstitial", true).commit();

        open();
        // On the first visit there is exactly one message under the first ad tag, the ad is still
        // loaded, and nothing is logged under the second tag for this screen.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd stand-in").size());
        assertTrue(InterstitialHelper.isInterstitialLoaded());
        assertFalse(InstaFaceWelcomeActivityTest.logs("MobileCore stand-in").contains("showInterstitial over InstaFaceFinalActivity"));

        // The second visit, with the ad still loaded, logs a show over this screen under the
        // second tag and adds nothing under the first.
        open();
        assertTrue(InstaFaceWelcomeActivityTest.logs("MobileCore stand-in").contains("showInterstitial over InstaFaceFinalActivity"));
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd stand-in").size());

        // Consuming the ad and then clearing the log makes every count start from zero for the
        // third visit. That visit must again use the second tag and log nothing under the first or
        // third tag.
        InterstitialHelper.showInterstitialAd();
        ShadowLog.reset();
        open();
        assertEquals(0, ShadowLog.getLogsForTag("InterstitialAd stand-in").size());
        assertTrue(InstaFaceWelcomeActivityTest.logs("MobileCore stand-in").contains("showInterstitial over InstaFaceFinalActivity"));
        assertEquals(0, ShadowLog.getLogsForTag("AppLovinInterstitialAd stand-in").size());
    }
}
