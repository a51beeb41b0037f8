package android.support.v7.a;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the support library's compat activity, kept under the shortened name the app
 * extends. It hands each call on to the platform Activity.
 */
public class b extends Activity {

    /** The screen's action bar. */
    public a g() {
        return new a(getActionBar());
    }

    /** The intent of the parent activity. */
    public Intent a() {
        return getParentActivityIntent();
    }

    /** Called when an action mode starts; nothing to do here. */
    public void a(android.support.v7.view.b mode) {
    }
}
