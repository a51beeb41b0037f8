/*
 * Lets the user pick a photo from the gallery or take one with the camera, then opens
 * InstaFaceSwapAreaActivity with it. onCreate sets up the action bar; the ads and click handlers
 * are built in initUi only once storage write permission is granted, either already or through the
 * permission callback. Camera results return with request code 1 and gallery results with code 2.
 * onActivityResult turns either result into a path and a uri and passes both, plus a scale flag,
 * to the swap screen. Camera photos go to a fixed temp.jpg in a Face Swap folder on external
 * storage.
 */
package com.briledor.msqrds.faceswap.live;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.MobileCore;

import java.io.File;

public class InstaFaceImagePickActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The last uri returned by the gallery; it is static, so all instances share it.
     */
    static Uri galleryUri;
    /**
     * Built once when the class loads, from the external storage root at that moment.
     */
    static final String tempImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "Face Swap" + File.separator + "temp.jpg";
    /**
     * Both permissions are requested together, but only WRITE_EXTERNAL_STORAGE is checked before
     * asking, and only the first grant result is read in onRequestPermissionsResult.
     */
    private static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    AlertDialog dialog = null;
    /**
     * Always the uri of tempImagePath, so it is still set when the camera's result reaches a
     * recreated activity.
     */
    private Uri cameraUri = Uri.fromFile(new File(tempImagePath));
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_imagepicker);

        setupActionBar();
        // Without the grant, initUi waits for onRequestPermissionsResult, so the gallery and
        // camera buttons do nothing until then.
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            initUi();
        } else {
            requestStoragePermission(this);
        }
    }

    private void initUi() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Only the interstitial ad unit is initialised on this screen.
        MobileCore.init(this, getResources().getString(R.string.dev_hash_id), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
        AppLovinSdk.initializeSdk(this);
        ImageView imagegallery = (ImageView) findViewById(R.id.imagegallery);
        ImageView imagecamera = (ImageView) findViewById(R.id.imagecamera);
        imagegallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        imagecamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();

            }
        });

        // The flag toggles on every visit so that the ad networks take turns
        SharedPreferences setPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is false, so the first visit calls AppLovin's show and stores true; the next
        // visit shows the MobileCore ad and stores false.
        if (setPrefs.getBoolean("show_interstitial", false)) {
            SharedPreferences.Editor editor = setPrefs.edit();
            editor.putBoolean("show_interstitial", false);
            editor.commit();
            MobileCore.showInterstitial(this, null);

        } else {
            SharedPreferences.Editor editor = setPrefs.edit();
            editor.putBoolean("show_interstitial", true);
            editor.commit();
            AppLovinInterstitialAd.show(this);


        }
    }

    private void requestStoragePermission(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 matches the case handled in onRequestPermissionsResult; when the
            // permission is already granted, nothing is requested.
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array, which happens when the request is interrupted, counts as
                // a refusal; after a refusal the UI stays uninitialised until the activity is
                // created again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.permission_granted_msg), Toast.LENGTH_SHORT).show();
                    initUi();
                } else {
                    Toast.makeText(this, getString(R.string.permission_not_granted_msg), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(0xFF090233));
        actionBar.setTitle("Insta Face Swap");
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

    }

    @Override
    public MenuInflater getMenuInflater() {
        return super.getMenuInflater();
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return super.onPreparePanel(featureId, view, menu);
    }

    private void openGallery() {
        Intent gallery_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            // Request code 2 sends the picked image to the gallery branch of onActivityResult; if
            // no picker app exists, the error is only logged.
            startActivityForResult(gallery_intent, 2);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Resolves a content uri to a file path through the MediaStore DATA column of the first row,
     * and returns null when the query gives no cursor.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        startManagingCursor(cursor);
        // null when the provider has no DATA column, no row, or no path in it.
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("check", "on activity result " + requestCode);
        switch (requestCode) {
            case 1:
                // Any result other than cancel counts as success. The photo is read from cameraUri
                // rather than from data, which can be null when the capture used EXTRA_OUTPUT.
                if (resultCode != Activity.RESULT_CANCELED) {
                    Intent intent = new Intent(this, InstaFaceSwapAreaActivity.class);
                    // image-path gets the plain file path of temp.jpg, and image-uri gets its file
                    // uri.
                    intent.putExtra("image-path", new File(cameraUri.getPath()).toString());
                    intent.putExtra("image-uri", cameraUri);
                    intent.putExtra("scale", true);
                    startActivity(intent);
                }
                break;
            case 2:
                if (resultCode != Activity.RESULT_CANCELED) {
                    Intent intent = new Intent(this, InstaFaceSwapAreaActivity.class);
                    // The uri is normally in getData; the "uri" extra is tried only when getData
                    // is null.
                    galleryUri = data.getData();
                    if (galleryUri == null) {
                        galleryUri = data.getParcelableExtra("uri");
                    }
                    String path = getRealPathFromUri(galleryUri);
                    // Without a file path there is no image to swap, so the picker stays open.
                    if (path == null) {
                        break;
                    }
                    intent.putExtra("image-path", path);
                    intent.putExtra("image-uri", galleryUri);
                    intent.putExtra("scale", true);
                    startActivity(intent);
                }
                break;
        }
    }

    private void openCamera() {
        try {
            // When external storage is not mounted, nothing happens and no message is shown.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // The Face Swap folder is created first so that the camera app has somewhere to
                // write temp.jpg.
                File f = new File(tempImagePath).getParentFile();
                if (!f.exists())
                    f.mkdirs();
                Intent caIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                caIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                // Request code 1 sends the result to the camera branch of onActivityResult.
                startActivityForResult(caIntent, 1);
            }

        } catch (Exception e) {
            // Any failure here, including a missing camera app, is only logged.
            e.printStackTrace();
        }
    }
}
