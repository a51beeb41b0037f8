/*
 * Shows the finished image and lets the user send it to another app. onCreate reads the image path
 * from the launching intent, starts the ad SDKs, shows one interstitial chosen by a flag in the
 * default shared preferences, builds one share button per entry in shareTargets, and loads a
 * banner. Each button's view id is looked up from its entry's name, so onClick can map a tap back
 * to a share method. Every share method sends imagePath as a file uri in an ACTION_SEND intent.
 * The methods aimed at a single package first check that it is installed and show a toast when it
 * is not.
 */
package com.briledor.msqrds.faceswap.live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.MobileCore;

import java.io.File;
import java.util.List;

public class InstaFaceFinalActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each name must match a view id resource and a drawable named pip_<name>_button_selector,
     * because addShareButton resolves both by name with getIdentifier; the name is also the
     * button's label. If no such id exists, getIdentifier returns 0 and no case in onClick matches
     * that button.
     */
    private static final String[] shareTargets = {"whatsapp", "facebook", "instagram", "messenger", "twitter", "others"};
    private LinearLayout shareContainer;
    /**
     * Path of the image to share, read once in onCreate from the imagePath extra; null when the
     * extra is absent.
     */
    private String imagePath;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_result);

        setupActionBar();
        readImagePath();
        // Both SDKs are initialised before the interstitial choice below, which may call into
        // either of them.
        MobileCore.init(this, getResources().getString(R.string.dev_hash_id), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNITS.STICKEEZ);
        AppLovinSdk.initializeSdk(this);
        // The flag toggles on every visit so that the ad networks take turns
        SharedPreferences setPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is false, so the first visit takes the else branch and stores true; the next
        // visit shows the MobileCore ad and stores false. In the else branch AppLovin is tried
        // first, then the helper's loaded ad, and MobileCore last.
        if (setPrefs.getBoolean("show_intersitial", false)) {
            SharedPreferences.Editor editor = setPrefs.edit();
            editor.putBoolean("show_intersitial", false);
            editor.commit();
            MobileCore.showInterstitial(this, null);
        } else {
            SharedPreferences.Editor editor = setPrefs.edit();
            editor.putBoolean("show_intersitial", true);
            editor.commit();

            if (AppLovinInterstitialAd.isAdReadyToDisplay(this)) {
                AppLovinInterstitialAd.show(this);
            } else {
                if (InterstitialHelper.isInterstitialLoaded()) {
                    InterstitialHelper.showInterstitialAd();
                    // A new load is requested right after showing, so that isInterstitialLoaded
                    // can be checked again on a later visit.
                    InterstitialHelper.loadInterstitialAd(this);
                } else {
                    MobileCore.showInterstitial(this, null);
                }
            }
        }
        shareContainer = (LinearLayout) findViewById(R.id.share_imageLayout_container);
        for (int i = 0; i < shareTargets.length; i++) {
            // Example: for "others" the button gets id R.id.others and drawable
            // pip_others_button_selector, and onClick routes it to shareToAny.
            addShareButton(getResources().getIdentifier(shareTargets[i], "id", getPackageName()), getResources().getIdentifier("pip_" + shareTargets[i] + "_button_selector", "drawable", getPackageName()), shareTargets[i]);
        }
        loadBannerAd();
    }

    private void loadBannerAd() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void readImagePath() {
        // The extra's presence is taken to mean the image was saved, so the toast appears only
        // then.
        imagePath = getIntent().getStringExtra("imagePath");
        if (imagePath != null) {
            Toast.makeText(this, getString(R.string.save_to_sdcard_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }

    /**
     * Inflates one item_shareview cell, puts an image button above a text label in its inner
     * shareViewLayout, and appends the cell to shareContainer, so the buttons appear in
     * shareTargets order. Only the ImageView carries buttonId and the click listener; the label
     * does not respond to taps.
     */
    private void addShareButton(int buttonId, int buttonDrawable, String buttonName) {
        View shareItemView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_shareview, shareContainer, false);
        ImageView image_for_share = new ImageView(this);
        image_for_share.setId(buttonId);
        image_for_share.setBackgroundResource(buttonDrawable);
        image_for_share.setOnClickListener(this);
        TextView shareTextView = new TextView(this);
        shareTextView.setText(buttonName);
        shareTextView.setGravity(Gravity.CENTER);
        // The 10 is in pixels, not dp, and sets the gap between the icon and its label.
        shareTextView.setPadding(0, 10, 0, 0);
        LinearLayout shareViewLayout = (LinearLayout) shareItemView.findViewById(R.id.shareViewLayout);
        shareViewLayout.addView(image_for_share);
        shareViewLayout.addView(shareTextView);

        shareContainer.addView(shareItemView);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the ids assigned in addShareButton; any other id, including 0 from a
        // missing resource, does nothing.
        switch (view.getId()) {
            case R.id.whatsapp:
                shareToWhatsapp();
                break;
            case R.id.facebook:
                shareToFacebook();
                break;
            case R.id.instagram:
                shareToInstagram();
                break;
            case R.id.messenger:
                shareToMessenger();
                break;
            case R.id.twitter:
                shareToTwitter();
                break;
            case R.id.others:
                shareToAny();
                break;
        }
    }

    /**
     * Sends the image straight to one app by setting the intent's package, so no chooser appears.
     * If isAppInstalled finds no such package, a toast asks the user to install the app. The other
     * single-app methods follow the same pattern.
     */
    public void shareToTwitter() {
        if (isAppInstalled("com.twitter.android")) {
            Intent tweetIntent = new Intent();
            tweetIntent.setAction(Intent.ACTION_SEND);
            tweetIntent.setType("image/*");
            tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            tweetIntent.setPackage("com.twitter.android");
            startActivity(tweetIntent);
        } else {
            Toast.makeText(this, getResources().getString(R.string.install_twitter_app_msg), Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume; the null checks
        // cover the case where adView was never assigned.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // Destroying the banner before super.onDestroy releases its resources while the
            // activity still exists.
            adView.destroy();
        }
        super.onDestroy();
    }

    private void shareToMessenger() {
        if (isAppInstalled("com.facebook.orca")){
        Intent messengerIntent = new Intent(Intent.ACTION_SEND);
        messengerIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        messengerIntent.setType("image/png");
        messengerIntent.setPackage("com.facebook.orca");
        startActivity(messengerIntent);
        } else {
            Toast.makeText(this, getResources().getString(R.string.install_messenger_app_msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToFacebook() {
        if (isAppInstalled("com.facebook.katana")){
        Intent facebookIntent = new Intent(Intent.ACTION_SEND);
        facebookIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        facebookIntent.setType("image/png");
        facebookIntent.setPackage("com.facebook.katana");
        startActivity(facebookIntent);
        } else {
            Toast.makeText(this, getResources().getString(R.string.install_facebook_app_msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToWhatsapp() {
        if (isAppInstalled("com.whatsapp")){
        Intent whatsapp = new Intent(Intent.ACTION_SEND);
        // The caption is sent in EXTRA_TEXT alongside the image stream.
        String text = "Created by : \n http://app-link.example/download";
        whatsapp.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        whatsapp.putExtra(Intent.EXTRA_TEXT, text);
        whatsapp.setType("image/png");
        whatsapp.setPackage("com.whatsapp");
        startActivity(whatsapp);
        } else {
            Toast.makeText(this, getResources().getString(R.string.install_whatsapp_app_msg), Toast.LENGTH_SHORT).show();
        }
    }

    public void shareToInstagram() {
        if (isAppInstalled("com.instagram.android")){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // Only this share method adds FLAG_ACTIVITY_NEW_TASK, so the target activity starts in its
        // own task.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        shareIntent.setPackage("com.instagram.android");
        startActivity(shareIntent);
    } else {
            Toast.makeText(this, getResources().getString(R.string.install_instagram_app_msg), Toast.LENGTH_SHORT).show();
        }
    }

    public void shareToAny() {
        Intent genericShareIntent = new Intent(Intent.ACTION_SEND);
        genericShareIntent.setType("*/*");
        genericShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        // The body takes the app name from the application's labelRes, while the subject below
        // uses R.string.app_name.
        StringBuilder str = new StringBuilder("\n\nHey there, I made this wonderful image using ")
                .append(getString(this.getApplicationInfo().labelRes))
                .append(" on Android. You can download it here :http://app-link.example/download");
        genericShareIntent.putExtra(Intent.EXTRA_SUBJECT, "Awesome Image created using " + getString(R.string.app_name));
        genericShareIntent.putExtra(Intent.EXTRA_TEXT, str.toString());
        startActivity(Intent.createChooser(genericShareIntent, "Choose"));
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(0xFF090233));
        actionBar.setTitle("Face Swap");
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Scans every installed application with flags 0 and returns true at the first exact
     * package-name match, or false if none matches.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> installedPackages = pm.getInstalledApplications(0);
        for (ApplicationInfo info : installedPackages) {
            if (info.packageName.equals(packageName))
                return true;
        }
        return false;
    }
}
