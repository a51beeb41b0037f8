/*
 * Robolectric tests that launch the welcome activity and check its screen, its preferences, alarms
 * and broadcasts, and how it drives its ad classes. Ad calls are checked by counting the lines
 * those classes write to the log under fixed tags, read back through ShadowLog. Repeated launches
 * within one test share the application's default preferences, so a second launch sees the flags
 * the first one wrote; the alarm, shortcut and help-screen tests depend on that.
 */
package com.briledor.msqrds.faceswap.live;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstaFaceWelcomeActivityTest {

    /**
     * Robolectric sets up a fresh application for each test, so broadcasts, alarms, preferences
     * and logs start empty in every test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume and makes the window visible, so all start-up work is
     * done when this returns.
     */
    private InstaFaceWelcomeActivity launch() {
        return Robolectric.buildActivity(InstaFaceWelcomeActivity.class).setup().get();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Keeps only the launcher install-shortcut broadcasts from every broadcast the application has
     * sent in this test, so the count includes earlier launches in the same test.
     */
    private List<Intent> shortcutBroadcasts() {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void launcherOpensWelcomeScreenWithAdsAndPromo() {
        // Resolves the launcher entry from the manifest; get(0) throws if no activity in the
        // package answers MAIN/LAUNCHER.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(InstaFaceWelcomeActivity.class.getName(), launcher.activityInfo.name);

        InstaFaceWelcomeActivity activity = launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_btn).getVisibility());
        assertTrue(activity.findViewById(R.id.adView).isShown());
        assertTrue(activity.findViewById(R.id.plus_one_button).isShown());
        assertEquals(1, ShadowLog.getLogsForTag("StartAppSDK stand-in").size());
        assertEquals(1, ShadowLog.getLogsForTag("MobileCore stand-in").size());
        assertTrue(logs("AdView stand-in").contains("loadAd"));
        // The promo dialog opens during launch without any click, so the latest dialog after setup
        // is the promo.
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(promo.isShowing());
        assertEquals("I'm sure, you would love these free apps, Give it a try!", shadowOf(promo).getMessage());
    }

    @Test
    public void promoLetsTryOpensStorePageAndNotNowJustCloses() {
        InstaFaceWelcomeActivity first = launch();
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        // Idling the main looper runs the work the click posted, so the dialog has closed before
        // the asserts.
        promo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(promo.isShowing());
        assertNull(shadowOf(first).getNextStartedActivity());

        InstaFaceWelcomeActivity second = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity gives null when nothing was started, so the store intent must
        // come from the positive button.
        Intent store = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", store.getDataString());
    }

    @Test
    public void firstLaunchSetsDailyReminderOnlyOnce() {
        launch();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The trigger time is read in the default time zone, so 20:15 is checked as local
        // wall-clock time and holds only if the activity uses the same zone.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        assertEquals(NotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("alarmset", false));

        // Cancelling first empties the list, so an empty list after the second launch proves that
        // launch scheduled nothing; without the cancel, the first alarm would be listed either
        // way.
        alarmManager.cancel(alarm.operation);
        launch();
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void firstLaunchAddsHomeScreenShortcutOnce() {
        launch();
        List<Intent> sent = shortcutBroadcasts();
        assertEquals(1, sent.size());
        Intent shortcut = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(InstaFaceWelcomeActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals("Insta Face Swap", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.drawable.icon), icon.resourceName);

        // Broadcasts add up across launches in one test, so a count still at one means the second
        // launch sent no shortcut.
        launch();
        assertEquals(1, shortcutBroadcasts().size());
    }

    @Test
    public void startGoesToHelpUntilSeenThenToPickerWithAd() {
        InstaFaceWelcomeActivity activity = launch();
        activity.findViewById(R.id.start_btn).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstaFaceHelpScreenActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("StartAppAd stand-in").isEmpty());

        // Running the help screen through setup is what changes the next click's target; the test
        // relies on that screen storing state the welcome activity reads.
        Robolectric.buildActivity(InstaFaceHelpScreenActivity.class, help).setup();
        activity.findViewById(R.id.start_btn).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstaFaceImagePickActivity.class.getName(), picker.getComponent().getClassName());
        // The interstitial shows once on the way to the picker, and the startAppAdShown flag
        // records it.
        assertEquals(1, ShadowLog.getLogsForTag("StartAppAd stand-in").size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("startAppAdShown", false));
    }

    @Test
    public void firstBackShowsInterstitialSecondLeaves() {
        InstaFaceWelcomeActivity activity = launch();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd stand-in").size());

        // The second back press finishes the activity without another interstitial, so the count
        // stays at one.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd stand-in").size());
    }

    @Test
    public void bannerFollowsTheScreenLifecycle() {
        ActivityController<InstaFaceWelcomeActivity> controller = Robolectric.buildActivity(InstaFaceWelcomeActivity.class).setup();
        // stop() writes no log line, so the expected list holds four calls in exact order: load at
        // create, then resume, pause and destroy following the lifecycle.
        controller.pause().stop().destroy();
        List<String> calls = logs("AdView stand-in");
        assertEquals(List.of("loadAd", "resume", "pause", "destroy"), calls);
    }
}
