/*
 * Runs the launcher screen: onCreate starts several ad SDKs, shows a promo dialog, loads a banner
 * and interstitials, and on first run schedules a daily reminder broadcast. The start button opens
 * either the help screen or the image picker, based on a flag in the "iconadpref" preferences, and
 * shows a StartApp ad only when it opens the picker. The banner follows the activity lifecycle
 * through onPause, onResume and onDestroy. backPressCount makes the first back press try an
 * interstitial and every later press leave.
 */
package com.briledor.msqrds.faceswap.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;
import com.ironsource.mobilcore.MobileCore;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Calendar;

public class    InstaFaceWelcomeActivity extends Activity {

    /**
     * Assigned in onCreate. onPause, onResume and onDestroy dereference it, so it must be set
     * before they run.
     */
    private AdView adView;
    private PlusOneButton plusOneButton;
    /**
     * Per-activity interstitial, separate from the static one InterstitialHelper loads. Only
     * onBackPressed shows it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Counts presses for this instance and is never reset.
     */
    private int backPressCount;
	/**
	 * Built during field initialisation, before onCreate. It is loaded in onCreate and reloaded
	 * after each show.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

    boolean adShown = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);
	    StartAppSDK.init(this, getResources().getString(R.string.startapp_dev_id), getResources().getString(R.string.startapp_app_id), true);
        InterstitialHelper.loadInterstitialAd(this);
        MobileCore.init(InstaFaceWelcomeActivity.this, getResources().getString(R.string.dev_hash_id), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL,MobileCore.AD_UNITS.STICKEEZ);
	    // Shown on every onCreate, because no stored flag gates it.
	    showPromoDialog();
        findViewById(R.id.start_btn).setOnClickListener(startButtonListener);

        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

        interstitialAd = new InterstitialAd(InstaFaceWelcomeActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interestial_id));

        // Requested once here; showInterstitialAd does not request another.
        loadInterstitialAd();
		startAppAd.loadAd();
	    SharedPreferences _sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // The flag is committed before scheduling, so the alarm is set only on a run with fresh
	    // preferences. Clearing app data makes it schedule again.
	    if(_sharedPrefs.getBoolean("alarmset",false)==false) {
			SharedPreferences.Editor e = _sharedPrefs.edit();
			e.putBoolean("alarmset",true);
			e.commit();
			scheduleAlarm();
	    }
        if(LaunchCheck.shouldRun(this)){
            new LaunchTask(this).run();
        }
    }

    /**
     * Schedules an inexact daily broadcast to NotificationReceiver, starting at the next 20:15.
     * Request code 0 with flags 0 matches the same PendingIntent on a repeat call, so
     * AlarmManager replaces the earlier alarm.
     */
    public void scheduleAlarm() {
        // Construct an intent that will execute the NotificationReceiver
        Intent intent = new Intent(this, NotificationReceiver.class);
        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, 0,
                intent, 0);
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();

// Set the alarm to start at approximately 8:15 p.m.
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Seconds and milliseconds keep their current values. A call at 18:02:37 gives a trigger
        // of 20:15:37.
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 15);
        // Past 20:15 today, the first reminder waits for tomorrow evening.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Repeat once a day
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pIntent);
    }
	/**
	 * Shows the ad only when one is ready, then requests the next one at once so a later call can
	 * show again. Each show writes startAppAdShown to the default preferences.
	 */
	private void showStartAppAd() {
		SharedPreferences _sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		if(startAppAd.isReady()){
			startAppAd.showAd();
			startAppAd.loadAd();
			SharedPreferences.Editor editor = _sharedPrefs.edit();
			editor.putBoolean("startAppAdShown",true);
			editor.commit();
		}
	}

	@SuppressLint("NewApi")
    private void showPromoDialog(){
		AlertDialog.Builder alertDialog ;
		// The themed two-argument constructor is only reached on API 11 and up, which is why the
		// NewApi lint is suppressed. Older devices use the default dialog theme.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			alertDialog = new AlertDialog.Builder(this ,android.R.style.Theme_Holo_Light_Panel);
		else
			alertDialog = new AlertDialog.Builder(this );

		alertDialog.setMessage("I'm sure, you would love these free apps, Give it a try!");
		alertDialog.setPositiveButton("Let's Try", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Resolved through any app that handles ACTION_VIEW for the URL. startActivity
				// throws ActivityNotFoundException if none does.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
			}
		});
		// The button only dismisses the dialog; builder buttons close it on click.
		alertDialog.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.create().show();
	}

    View.OnClickListener startButtonListener = new View.OnClickListener() {
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.start_btn:

                        // Reads "called" from the separate "iconadpref" file, not from the default
                        // preferences used elsewhere. While it is false, the help screen opens,
                        // and the break skips both the picker and the StartApp ad.
                        SharedPreferences prefs = getSharedPreferences("iconadpref", MODE_PRIVATE);
                        Log.d("check","iconad Status "+prefs.getBoolean("called",false));
                        if(!prefs.getBoolean("called",false)) {
                            startActivity(new Intent(InstaFaceWelcomeActivity.this, InstaFaceHelpScreenActivity.class));
                            break;
                        }
                    // Reached only once the flag is true. showStartAppAd then runs and shows an ad
                    // if one is ready.
                    startActivity(new Intent(InstaFaceWelcomeActivity.this, InstaFaceImagePickActivity.class));
                    showStartAppAd();
                    break;
            }
        }
    };

    @Override
    public void closeContextMenu() {
        super.closeContextMenu();
    }

    @Override
    public PendingIntent createPendingResult(int i, Intent intent, int i2) {
        return super.createPendingResult(i, intent, i2);
    }

    @Override
    public void finishActivity(int i) {
        super.finishActivity(i);
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    @Override
    public boolean isTaskRoot() {
        return super.isTaskRoot();
    }

    @Override
    public boolean onCreatePanelMenu(int i, Menu menu) {
        return super.onCreatePanelMenu(i, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    protected void onPause() {
        // The banner pauses before super.onPause and resumes after super.onResume.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        adView.resume();
        // Re-initialised on every resume with this app's store URL built from the package name,
        // using request code 0.
        plusOneButton.initialize("https://play.google.com/store/apps/details?id="+getPackageName(), 0);
    }

    public void loadInterstitialAd(){
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitialAd(){

        // When nothing is loaded, the call does nothing, and that back press is used up without
        // leaving.
        if(interstitialAd.isLoaded()){
            interstitialAd.show();

        }
    }

    // The first back press shows an interstitial, the second one leaves
    @Override
    public void onBackPressed() {
        // Press 1 sets the count to 1 and only tries the ad. Press 2 and every later press go to
        // super, which leaves.
        backPressCount++;
        if(backPressCount == 1){
            showInterstitialAd();
        }
        else
            super.onBackPressed();
    }
}
