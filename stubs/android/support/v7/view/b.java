package android.support.v7.view;

/**
 * Stand-in for the support library's action mode type, kept under its shortened name. The app
 * calls none of its members.
 */
public abstract class b {
}
