package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the support library's permission helpers, kept under the shortened name the app
 * calls. Both hand on to the platform's runtime permission calls.
 */
public class a {

    /** Checks a permission for this process; PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** Asks for permissions; the answer comes to the activity's onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
