/*
 * Tests the picker screen: the storage permission request and its answers, the alternation of ads
 * across visits, and the two ways a photo reaches the swap screen. A content provider registered
 * under the media store authority answers the gallery query with a path held in a static field. A
 * helper writes a small JPEG wherever the gallery or camera is meant to have left one. The camera
 * tests delete the folder of tempImagePath first, and one recreates the activity between the
 * capture request and its result.
 */
package com.briledor.msqrds.faceswap.live;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstaFaceImagePickActivityTest {

    /**
     * Order matters: the request is compared element by element, and the same array is passed back
     * as the answer.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The gallery's media store: one image row whose DATA column is the file's path. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static, so the test can set it before registering the provider. Null gives an empty
         * cursor, and the test then expects no swap screen to start.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Whatever the Uri, projection or selection, the cursor has only the DATA column, so
            // any row id the test sends resolves to this path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (path != null) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is typed as PNG, even though the test stores a JPEG.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The store is read-only: inserts return null, and deletes and updates touch zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Granting before the build means the activity already holds the permission when it starts.
     */
    static InstaFaceImagePickActivity openGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return Robolectric.buildActivity(InstaFaceImagePickActivity.class).setup().get();
    }

    static void writePhoto(File file) throws Exception {
        // A 400 x 300 image in one solid colour. The parent folders are made first so the write
        // also works on a fresh path.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void storagePermissionIsAskedAndGrantingEnablesTheButtons() {
        InstaFaceImagePickActivity activity = Robolectric.buildActivity(InstaFaceImagePickActivity.class).setup().get();
        // Without a grant the activity asks for both storage permissions in one request, and the
        // gallery button has no listener until an answer arrives.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertFalse(activity.findViewById(R.id.imagegallery).hasOnClickListeners());

        // Answering the same request code with both permissions granted wires the buttons and
        // shows the granted toast.
        activity.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.permission_granted_msg), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.imagegallery).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void deniedOrEmptyPermissionAnswerOnlyToasts() {
        // A denial and an empty result array, which is what a cancelled request delivers, must
        // both leave the two buttons without listeners.
        for (int[] answer : Arrays.asList(new int[]{PackageManager.PERMISSION_DENIED}, new int[0])) {
            InstaFaceImagePickActivity activity = Robolectric.buildActivity(InstaFaceImagePickActivity.class).setup().get();
            activity.onRequestPermissionsResult(1, STORAGE, answer);
            assertEquals(activity.getString(R.string.permission_not_granted_msg), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.findViewById(R.id.imagegallery).hasOnClickListeners());
            assertFalse(activity.findViewById(R.id.imagecamera).hasOnClickListeners());
        }
    }

    @Test
    public void pickerVisitsTakeTurnsBetweenAppLovinAndMobileCore() {
        // On the first visit there is one message under the first ad tag, and show_interstitial is
        // set to true.
        openGranted();
        assertEquals(1, ShadowLog.getLogsForTag("AppLovinInterstitialAd stand-in").size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("show_interstitial", false));

        // The preferences persist into the second visit. That visit logs nothing new under the
        // first tag, shows the other ad over the picker and sets the flag back to false, so visits
        // take turns.
        openGranted();
        assertEquals(1, ShadowLog.getLogsForTag("AppLovinInterstitialAd stand-in").size());
        assertTrue(InstaFaceWelcomeActivityTest.logs("MobileCore stand-in").contains("showInterstitial over InstaFaceImagePickActivity"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("show_interstitial", true));
    }

    @Test
    public void galleryPickSendsTheImagePathToTheSwapScreen() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writePhoto(picked);
        GalleryProvider.path = picked.getPath();
        // Registered under MediaStore.AUTHORITY, the provider answers the activity's query on the
        // picked image Uri.
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);

        InstaFaceImagePickActivity activity = openGranted();
        activity.findViewById(R.id.imagegallery).performClick();
        // The pick is started for result, which is how receiveResult can deliver the returned Uri
        // back to the activity.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // Any id works here because the provider ignores the Uri.
        Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
        Intent swap = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstaFaceSwapAreaActivity.class.getName(), swap.getComponent().getClassName());
        // The path read from the DATA column travels on to the swap screen under "image-path".
        assertEquals(picked.getPath(), swap.getStringExtra("image-path"));

        // With no path the cursor is empty. The queue is cleared first, so the null check sees
        // only what this second result starts.
        GalleryProvider.path = null;
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cameraPhotoInFreshStorageReachesTheSwapScreen() throws Exception {
        // The camera path needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file goes before its folder, because a directory can only be deleted when it is
        // empty. The camera click must then create the folder again.
        File folder = new File(InstaFaceImagePickActivity.tempImagePath).getParentFile();
        new File(InstaFaceImagePickActivity.tempImagePath).delete();
        folder.delete();
        assertFalse(folder.exists());

        InstaFaceImagePickActivity activity = openGranted();
        activity.findViewById(R.id.imagecamera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture target arrives as a file Uri in EXTRA_OUTPUT. It is named temp.jpg and sits
        // in a folder that now exists.
        File output = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals("temp.jpg", output.getName());
        assertTrue(output.getParentFile().isDirectory());

        // Writing the JPEG takes the camera's place. The result carries no data, so the picker has
        // to find the photo at the path it chose itself.
        writePhoto(output);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent swap = shadowOf(activity).getNextStartedActivity();
        assertEquals(output.getPath(), swap.getStringExtra("image-path"));
        // Opening the swap screen with that intent shows that the path decodes into a source
        // bitmap.
        InstaFaceSwapAreaActivity swapScreen = Robolectric.buildActivity(InstaFaceSwapAreaActivity.class, swap).setup().get();
        assertNotNull(swapScreen.sourceBitmap);
    }

    @Test
    public void cameraPhotoReachesTheSwapScreenAfterThePickerIsRecreated() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<InstaFaceImagePickActivity> controller = Robolectric.buildActivity(InstaFaceImagePickActivity.class).setup();
        controller.get().findViewById(R.id.imagecamera).performClick();
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        // The result now reaches a new instance that never handled the click, yet the swap intent
        // must still carry the static tempImagePath.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
        Intent swap = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(InstaFaceImagePickActivity.tempImagePath, swap.getStringExtra("image-path"));
    }
}
