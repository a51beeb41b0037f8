package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the Google+ +1 button: a plain "+1" label for layouts; no sign-in, no network.
 */
public class PlusOneButton extends TextView {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    /** Keeps the url the button would recommend. */
    public void initialize(String url, int activityRequestCode) {
        // Ignores the request code, unlike the Google+ button.
        setTag(url);
    }
}
