/*
 * Drives the swap screen on a generated gradient photo and reads the results back from the view's
 * face boxes, stickers and rendered pixels. Each test opens the screen with a path in
 * "image-path"; openReady also advances the main looper by three seconds, past the wait after
 * which the face view appears. The touch helpers send single-pointer events stamped at one time,
 * and pinch adds a second pointer. Colour checks rely on the gradient: the red value at a view
 * position shows which part of the photo was drawn there, within a tolerance of 8.
 */
package com.briledor.msqrds.faceswap.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo is a gradient whose red grows from left to right and green from top to bottom, so a
 * pixel tells where in the photo it came from. On the 320 px wide test screen a 4:3 photo shows at
 * 320 x 240, with the default face boxes at (32, 24)-(128, 144) and (160, 24)-(288, 144).
 */
@RunWith(RobolectricTestRunner.class)
public class InstaFaceSwapAreaActivityTest {

    private InstaFaceSwapAreaActivity activity;
    private InstaFaceSwapFaceView view;

    /**
     * Red is x * 255 / width and green is y * 255 / height in integer arithmetic; on a 1600 px
     * width, x = 800 gives red 127. EXIF is written only for a non-zero orientation, so 0 means no
     * orientation tag at all.
     */
    private static File photo(int width, int height, Bitmap.CompressFormat format, int exifOrientation) throws Exception {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = Color.rgb(x * 255 / width, y * 255 / height, 0);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("photo", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 95, out);
        }
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return file;
    }

    private void open(File photo) {
        Intent intent = new Intent().putExtra("image-path", photo.getPath());
        activity = Robolectric.buildActivity(InstaFaceSwapAreaActivity.class, intent).setup().get();
        view = activity.faceView;
    }

    private void openReady() throws Exception {
        open(photo(1600, 1200, Bitmap.CompressFormat.PNG, 0));
        // Three seconds covers the delay before the face view turns visible and the progress bar
        // hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time equals the event time, and each event carries a single pointer.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /** Two fingers on the first face, spread from startSpan to endSpan pixels apart. */
    private void pinch(float startSpan, float endSpan) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        long start = SystemClock.uptimeMillis();
        // The first finger lands on the centre of the first default box, (80, 84).
        touch(MotionEvent.ACTION_DOWN, 80, 84);
        int steps = 10;
        for (int step = 0; step <= steps; step++) {
            // The span changes linearly over 11 events, so 200 to 800 steps through 200, 260 and
            // on up to 800, with the fingers at 80 - span/2 and 80 + span/2.
            float span = startSpan + (endSpan - startSpan) * step / steps;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = 80 + (i == 0 ? -span / 2 : span / 2);
                coords[i].y = 84;
            }
            // The first event adds pointer index 1 as a pointer-down, and the rest are moves
            // carrying both pointers.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20L * step, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
        touch(MotionEvent.ACTION_UP, 80, 84);
    }

    /** Red of the pixel the view shows at x, y. */
    private int red(float x, float y) {
        // Each call renders the whole view into a fresh bitmap and samples one pixel from it.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return Color.red(shot.getPixel((int) x, (int) y));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void photoOpensDownsampledWithDefaultBoxesAfterTheWait() throws Exception {
        // A 1600 x 1200 photo decodes at half size, 800 x 600. The no-face dialog appears at once,
        // and the view stays hidden behind the progress bar until the looper advances.
        open(photo(1600, 1200, Bitmap.CompressFormat.PNG, 0));
        assertEquals(800, activity.sourceBitmap.getWidth());
        assertEquals(600, activity.sourceBitmap.getHeight());
        assertEquals("No Face Detected please adjust marker manually", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
        // Box coordinates are in the 320 x 240 displayed area, not in the 800 x 600 bitmap.
        assertEquals(32, view.firstFace.left, 0.01);
        assertEquals(128, view.firstFace.right, 0.01);
        assertEquals(160, view.secondFace.left, 0.01);
        assertEquals(144, view.secondFace.bottom, 0.01);
    }

    @Test
    public void withoutAPhotoThePickerOpens() {
        // With no extra at all, the screen starts the picker and finishes, and no swap view is
        // found.
        activity = Robolectric.buildActivity(InstaFaceSwapAreaActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstaFaceImagePickActivity.class.getName(), next.getComponent().getClassName());
        assertNull(activity.findViewById(R.id.swapview));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoIsDecodedWholeUnderTheRoundingLimitAndTurnedByExif() throws Exception {
        // A 1000 x 750 photo keeps its full width while 1600 x 1200 is halved, so the downsampling
        // threshold lies between the two.
        open(photo(1000, 750, Bitmap.CompressFormat.PNG, 0));
        assertEquals(1000, activity.sourceBitmap.getWidth());

        // A 90 degree EXIF tag turns a 400 x 300 photo into a 300 x 400 bitmap.
        open(photo(400, 300, Bitmap.CompressFormat.JPEG, ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(300, activity.sourceBitmap.getWidth());
        assertEquals(400, activity.sourceBitmap.getHeight());
    }

    @Test
    public void handlesResizeAboutTheCentreAndADragMovesTheBox() throws Exception {
        openReady();
        // (32, 84) is the handle at the middle of the left edge. Moving it 10 px left also moves
        // the right edge 10 px right, so 32..128 becomes 22..138.
        drag(32, 84, 22, 84);
        assertEquals(22, view.firstFace.left, 0.01);
        assertEquals(138, view.firstFace.right, 0.01);

        // (80, 84) lies inside the box but on no handle, so the whole box shifts by (10, 10). The
        // box at 22..138 by 24..144 becomes 32..148 by 34..154, and the second box does not move.
        drag(80, 84, 90, 94);
        assertEquals(32, view.firstFace.left, 0.01);
        assertEquals(34, view.firstFace.top, 0.01);
        assertEquals(148, view.firstFace.right, 0.01);
        assertEquals(154, view.firstFace.bottom, 0.01);
        assertEquals(160, view.secondFace.left, 0.01);
    }

    @Test
    public void faceBoxesKeepAboveHandleSizeAndInsideTheImage() throws Exception {
        openReady();
        // Moving the left handle 40 px right would leave 72..88, only 16 px wide, and is refused.
        // Moving it 30 px gives 62..98, 36 px wide, and is kept.
        drag(32, 84, 72, 84);
        assertEquals(32, view.firstFace.left, 0.01);
        drag(32, 84, 62, 84);
        assertEquals(62, view.firstFace.left, 0.01);
        assertEquals(98, view.firstFace.right, 0.01);

        // Moving the second box by (10, -30) would put its top at -6. The horizontal part still
        // applies, taking the left edge to 170, while the top stays at 24.
        drag(224, 84, 234, 54);
        assertEquals(170, view.secondFace.left, 0.01);
        assertEquals(24, view.secondFace.top, 0.01);

        // Dragging the bottom handle of the moved box 200 px down resizes both edges about the
        // centre and then clamps them to the image, giving top 0 and bottom 240.
        drag(234, 144, 234, 344);
        assertEquals(0, view.secondFace.top, 0.01);
        assertEquals(240, view.secondFace.bottom, 0.01);
    }

    @Test
    public void swapPutsEachFaceOnTheOtherAndHintsOnce() throws Exception {
        openReady();
        // Given the gradient, the first centre reads about 63 before the swap and the second about
        // 178.
        int firstRed = red(80, 84);
        int secondRed = red(224, 84);
        assertFalse(activity.findViewById(R.id.rotate_btn).isClickable());

        // After one swap each centre shows the other face's red within 8, rotate becomes
        // clickable, and the first swap shows the hint toast.
        click(R.id.swap_btn);
        assertEquals(secondRed, red(80, 84), 8);
        assertEquals(firstRed, red(224, 84), 8);
        assertTrue(activity.findViewById(R.id.rotate_btn).isClickable());
        assertEquals("Use finger to ZOOM and MOVE face", ShadowToast.getTextOfLatestToast());

        // A second swap brings the first face back, so its centre falls below the midpoint of
        // about 120, and no second toast appears.
        click(R.id.swap_btn);
        assertTrue(red(80, 84) < (firstRed + secondRed) / 2);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void mirrorSwapMirrorsTheFacesThenFlipsTheSelectedOne() throws Exception {
        openReady();
        // 42 and 118 lie 38 px either side of the first centre, and unmirrored red rises about 60
        // between them. Red at 42 exceeding red at 118 by more than 40 therefore means the face is
        // drawn mirrored.
        click(R.id.swap_mirrorimg_btn);
        assertTrue(red(42, 84) > red(118, 84) + 40);
        assertTrue(activity.findViewById(R.id.rotate_btn).isClickable());

        // Tapping the first face selects it, and the same button then flips only that face,
        // restoring the rising order.
        tap(80, 84);
        click(R.id.swap_mirrorimg_btn);
        assertTrue(red(42, 84) + 40 < red(118, 84));
    }

    @Test
    public void flipWithNoFaceSelectedAsksForOne() throws Exception {
        openReady();
        click(R.id.swap_btn);
        int before = red(42, 84);
        // (150, 200) is below both boxes, so the tap leaves no face selected. The flip then only
        // shows a toast, and the pixel stays exactly the same.
        tap(150, 200);
        click(R.id.swap_mirrorimg_btn);
        assertEquals("Select Face To Flip", ShadowToast.getTextOfLatestToast());
        assertEquals(before, red(42, 84));
    }

    @Test
    public void tapSelectsDragMovesAndPinchZoomsBetweenHalfAndDouble() throws Exception {
        openReady();
        click(R.id.swap_btn);
        // The drag starts on the first face, which selects it as 1. Its sticker shifts by (10, 5),
        // from the box corner (32, 24) to (42, 29), and the second sticker keeps x 160.
        drag(80, 84, 90, 89);
        assertEquals(1, view.selected);
        assertEquals(42, view.firstSticker.posX, 0.01);
        assertEquals(29, view.firstSticker.posY, 0.01);
        assertEquals(160, view.secondSticker.posX, 0.01);

        // Spreading from 200 to 800 would scale by four and is capped at 2. Closing from 800 to
        // 180 shrinks by 0.225, which goes below 0.5 and is floored there. Only the selected face
        // changes scale.
        pinch(200, 800);
        assertEquals(2f, view.firstSticker.scale, 0.001);
        pinch(800, 180);
        assertEquals(0.5f, view.firstSticker.scale, 0.001);
        assertEquals(1f, view.secondSticker.scale, 0.001);
    }

    @Test
    public void rotateButtonShowsTheBarThatTurnsTheSelectedFace() throws Exception {
        openReady();
        click(R.id.swap_btn);
        tap(80, 84);
        SeekBar bar = activity.findViewById(R.id.rotationBar);
        // The bar stays gone until the rotate button is pressed.
        assertEquals(View.GONE, bar.getVisibility());
        click(R.id.rotate_btn);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Progress 13500 gives 45 degrees and 9001 gives 0.01, a hundredth of a degree per step
        // from 9000, and only the selected face turns.
        bar.setProgress(13500);
        assertEquals(45f, view.firstSticker.rotation, 0.001);
        bar.setProgress(9001);
        assertEquals(0.01f, view.firstSticker.rotation, 0.0001);
        assertEquals(0f, view.secondSticker.rotation, 0.0001);
    }

    @Test
    public void doneSavesThePictureAndOpensTheResultScreen() throws Exception {
        openReady();
        click(R.id.swap_btn);
        int swappedRed = red(80, 84);
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_done));
        // The saved picture is 320 px wide, the view's size rather than the 800 px source, and
        // holds the swapped face at the same place as on screen.
        shadowOf(activity).clickMenuItem(R.id.action_done);

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstaFaceFinalActivity.class.getName(), result.getComponent().getClassName());
        File saved = new File(result.getStringExtra("imagePath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Insta Face Swap"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap picture;
        try (FileInputStream in = new FileInputStream(saved)) {
            picture = BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals("image/png", options.outMimeType);
        assertEquals(320, picture.getWidth());
        assertEquals(swappedRed, Color.red(picture.getPixel(80, 84)), 8);
    }

    @Test
    public void aFailedSaveClosesItsDialogAndTheNextSaveShowsItAgain() throws Exception {
        openReady();
        File blocker = new File(Environment.getExternalStorageDirectory(), "Insta Face Swap");
        // A plain file with the folder's name stops the folder from being made, so the save fails.
        // No result screen starts, the progress dialog is dismissed, and a failure toast appears.
        assertTrue(blocker.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.progressDialog.isShowing());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());

        blocker.delete();
        // With the file gone, the same action shows the dialog again and succeeds, and the dialog
        // is still showing when the result screen starts.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertTrue(activity.progressDialog.isShowing());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeLosingChangesAndUpCloses() throws Exception {
        openReady();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("All Changes will be lost,do you really want to exit?", shadowOf(dialog).getMessage());
        // The negative button only closes the dialog, idling the looper runs its handling, and the
        // activity stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The positive button in a new confirmation finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        openReady();
        // On a freshly opened screen the Up item finishes at once, without asking for
        // confirmation.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
