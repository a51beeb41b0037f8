/*
 * Shows help pictures as horizontal pages and closes when the user scrolls to the end. onCreate
 * stores a "called" flag in the iconadpref preferences, then builds a PagedScrollView for five
 * pages of screen width. It fills the scroller with a row of five images of that width, the last
 * of them blank. The scroller's end listener calls finish, so reaching the blank fifth page closes
 * the screen. The remaining overrides only pass through to Activity.
 */
package com.briledor.msqrds.faceswap.live;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class InstaFaceHelpScreenActivity extends Activity {
    private PagedScrollView scroller;
    private LinearLayout layer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_help);
        SharedPreferences pref = getSharedPreferences("iconadpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        // The flag is set on every launch of this screen; commit writes it synchronously before
        // the pages are built.
        edt.putBoolean("called", true);

        edt.commit();

        Display display = getWindowManager().getDefaultDisplay();
        // The display width in pixels; every page image is given this width, so one image fills
        // the screen.
        int width = display.getWidth();

        // The 5 matches the five images added to lnr below, and width is the same value given to
        // each image.
        scroller = new PagedScrollView(this, 5, width);

        // setOverScrollMode exists from Gingerbread on, so overscroll is turned off only there;
        // getSdkVersion returns 0 when it cannot read the version, which skips this call.
        if (getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            scroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        scroller.setHorizontalScrollBarEnabled(false);
        scroller.setVerticalScrollBarEnabled(false);

        // The listener is set before any pages are added; when PagedScrollView reports the end,
        // the activity finishes.
        scroller.setEndAction(new PagedScrollView.PageEndListener() {
            @Override
            public void onEndReached() {
                Log.i("check", "onend");
                InstaFaceHelpScreenActivity.this.finish();
            }
        });

        layer = (LinearLayout) findViewById(R.id.layer);

        layer.addView(scroller);

        // A LinearLayout is horizontal by default, so the images sit side by side; it becomes the
        // scroller's single child once all five are added.
        LinearLayout lnr = new LinearLayout(this);
        lnr.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView img;

        img = new ImageView(this);
        img.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT));
        img.setImageResource(R.drawable.mu_help1);
        // FIT_XY stretches the picture to the full width and height of its view, ignoring the
        // aspect ratio.
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        lnr.addView(img);

        img = new ImageView(this);
        img.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT));
        img.setImageResource(R.drawable.mu_help2);

        img.setScaleType(ImageView.ScaleType.FIT_XY);
        lnr.addView(img);

        img = new ImageView(this);
        img.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT));
        img.setImageResource(R.drawable.mu_help3);

        img.setScaleType(ImageView.ScaleType.FIT_XY);
        lnr.addView(img);

        img = new ImageView(this);
        img.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT));
        img.setImageResource(R.drawable.mu_help4);

        img.setScaleType(ImageView.ScaleType.FIT_XY);
        lnr.addView(img);

        // Empty trailing page; scrolling onto it ends the help screen
        img = new ImageView(this);
        img.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT));

        lnr.addView(img);

        // The scroller gets the row only after all pages are in it.
        scroller.addView(lnr);

    }

    @Override
    public void closeContextMenu() {
        super.closeContextMenu();
    }

    @Override
    public void closeOptionsMenu() {
        super.closeOptionsMenu();
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        return super.createPendingResult(requestCode, data, flags);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public FragmentManager getFragmentManager() {
        return super.getFragmentManager();
    }

    @Override
    public WindowManager getWindowManager() {
        return super.getWindowManager();
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads SDK_INT by reflection, falls back to parsing the older string field SDK, and returns 0
     * when both attempts throw.
     */
    public int getSdkVersion() {
        try {
            return Class.forName("android.os.Build$VERSION").getField("SDK_INT").getInt(null);
        } catch (Exception e) {
            try {
                return Integer.parseInt((String) Class.forName("android.os.Build$VERSION").getField("SDK").get(null));
            } catch (Exception e2) {
            }
        }
        return 0;
    }
}
