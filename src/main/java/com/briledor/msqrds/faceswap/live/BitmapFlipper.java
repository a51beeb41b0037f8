/*
 * Makes a mirrored copy of a bitmap by drawing it through a scale matrix, leaving the source
 * bitmap unchanged.
 */
package com.briledor.msqrds.faceswap.live;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Mirrored copies of bitmaps for the mirror swap and the face flip.
 */
public class BitmapFlipper {

    /**
     * Returns a mirrored copy: direction 2 mirrors left to right, 1 top to bottom.
     */
    public static Bitmap flip(Bitmap bitmap, int direction) {
        Matrix matrix = new Matrix();
        // Any other direction leaves the matrix as identity, so the copy is not mirrored at all.
        if (direction == 2) {
            matrix.preScale(-1, 1);
        } else if (direction == 1) {
            matrix.preScale(1, -1);
        }
        // createBitmap moves the mirrored content back into the full width and height. Filtering
        // is off, and an exact scale of -1 does not need it.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }
}
