package android.support.v7.a;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for the support library's action bar, kept under its shortened name. It hands each
 * call on to the platform ActionBar.
 */
public class a {

    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Background drawable. */
    public void a(Drawable background) {
        bar.setBackgroundDrawable(background);
    }

    /** Title. */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    /** Shows the up arrow on the home button. */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Shows the title. */
    public void b(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    /** Display options under the mask. */
    public void a(int options, int mask) {
        bar.setDisplayOptions(options, mask);
    }

    /** Custom view. */
    public void a(View view, a_2 layoutParams) {
        bar.setCustomView(view, layoutParams);
    }

    /** Context themed for the bar. */
    public Context c() {
        return bar.getThemedContext();
    }

    /** Layout params of the custom view. */
    public static class a_2 extends ActionBar.LayoutParams {
        public a_2(int width, int height) {
            super(width, height);
        }
    }
}
