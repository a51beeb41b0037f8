/*
 * Lets the user mark two faces on a photo, then cuts out each marked region, masks it and pastes
 * it over the other face as a sticker that can be moved. setImage scales the photo to the screen,
 * runs Android's FaceDetector on a grayscale copy to place two FaceBox ovals, and crops the photo
 * around them when two faces are found. Before applySwap, touches drag or resize the boxes.
 * applySwap builds two Sticker objects from the boxes' pixels and sets swapped, after which
 * touches select, move, pinch-scale or rotate a sticker. setImage must run before any touch or
 * applySwap, since both read firstFace and secondFace without checking for null.
 */
package com.briledor.msqrds.faceswap.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.FaceDetector;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;

public class InstaFaceSwapFaceView extends View {

    /**
     * Face regions in view pixels, indexed 1 and 2. The first swap sets them to null, so from then
     * on drawing and touch use the stickers instead.
     */
    FaceBox firstFace, secondFace;
    /**
     * Angle from pointerAngle, updated on every move that has more than one pointer down.
     */
    float rotation;
    /**
     * Selection code: 0 for none, 1 or 2 for the first or second sticker. It decides which sticker
     * moves, scales, rotates or flips, and which one gets the white border in rotateBitmap.
     */
    int selected;

    Sticker firstSticker, secondSticker;

    /**
     * Result of the last findFaces call, so never more than 2.
     */
    int faceCount = 0;
    boolean secondFaceSelected;
    ScaleGestureDetector scaleDetector;
    private int imageWidth, imageHeight;
    /**
     * Pinch factor shared by both stickers and clamped to 0.5–2. After a change of selection, the
     * next pinch applies the running value to the newly selected sticker.
     */
    float zoom = 1;
    /**
     * Composite of photo and stickers made at swap time. Later moves, scales and flips of the
     * stickers do not change it.
     */
    Bitmap swappedBitmap;
    /**
     * Touch position of the last event in swapped mode; sticker moves use the difference from it.
     */
    float lastX, lastY;

    public InstaFaceSwapFaceView(Context context) {
        super(context);
        initialize(context);
    }

    public InstaFaceSwapFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public InstaFaceSwapFaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Returns both boxes in order. After a swap, both entries are null.
     */
    ArrayList<FaceBox> getRectangles(){
        ArrayList<FaceBox> list = new ArrayList<>();
        list.add(firstFace);
        list.add(secondFace);
        return list;
    }

    Context context;

    Bitmap sideHandle, topHandle;
    float handleWidth, handleHeight, screenWidth, screenHeight;
    /**
     * Decodes the handle bitmaps, whose size sets both the touch radius and the minimum box size.
     * Reads the display size, which is used to fit the photo and to keep stickers on screen.
     * Routes pinch gestures to ScaleListener.
     */
    void initialize( Context context){
        this.context = context;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        sideHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.mu_camera_crop_width);
        topHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.mu_camera_crop_height);
        handleHeight = sideHandle.getHeight();
        handleWidth =  sideHandle.getWidth();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        getFaceArea();
        applyRotation(89f);

    }

    int getNoOffaceDetected(){
        return faceCount;
    }

    /**
     * A face cutout drawn with its top-left at posX,posY, with its own scale and rotation. Each
     * draw rebuilds the image from bitmap, so scale and rotation replace earlier values instead of
     * adding to them.
     */
    class Sticker {
        public float posX, posY;
        Bitmap rotatedBitmap, bitmap;
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float scale = 1;
        float rotation;
        int index;

        public Sticker(Bitmap bitmap, float posX, float posY) {
            this.rotatedBitmap = bitmap;
            this.bitmap = bitmap;
            this.posX = posX;
            this.posY = posY;
            borderPaint.setStrokeWidth(3);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.WHITE);
        }

        /**
         * Each axis is rolled back on its own when the top-left leaves 0..screen size, so a
         * diagonal drag past an edge still slides along the other axis. Example: posX 10 and x -15
         * gives -5, which is undone back to 10.
         */
        void move(float x, float y) {
            posX += x;
            posY += y;
            if (posX < 0 || posX > screenWidth) {
                posX -= x;
            }
            if (posY < 0 || posY > screenHeight) {
                posY -= y;
            }
        }
        void setScale(float scale){
            this.scale = scale;
        }
        /**
         * Draws the bitmap onto a canvas the size of its rotated bounding box. Example: w 100, h
         * 50 at 90° gives sin 1 and cos about 0, so newW 56, newH 106, and the draw offset is x
         * -22, y 28, which puts the bitmap's center on the canvas center.
         */
        Bitmap rotateBitmap(Bitmap bitmap, float degree) {

            double radian = Math.toRadians(degree);

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            double cos = Math.abs(Math.cos(radian));
            double sin = Math.abs(Math.sin(radian));

            // bounding box of the rotated bitmap, with a 6px margin for the border
            int newW = (int) ((h + 6) * sin + (w + 6) * cos);
            int newH = (int) ((w + 6) * sin + (h + 6) * cos);
            float x = (newW - w) / 2f;
            float y = (newH - h) / 2f;

            Bitmap rotatedBitmap = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(rotatedBitmap);
            canvas.rotate(degree, newW / 2f, newH / 2f);


            canvas.drawBitmap(bitmap, x, y, bitmapPaint);
            // The border is drawn inside the rotated canvas, so it turns with the face. At 0° the
            // 6px padding leaves 3px on each side.
            if (selected == index) {
                canvas.drawRect(x, y, x + w, y + h, borderPaint);
            }
            return rotatedBitmap;
        }

        void setRotation(float rotation) {
            this.rotation = rotation;
        }

        Bitmap getBitmap(){
            return bitmap;
        }

        void setBitmap(Bitmap bitmap){
            this.bitmap = bitmap;
        }
        /**
         * Allocates a scaled and a rotated bitmap on every frame. The result is kept in
         * rotatedBitmap for contains. Rotating grows the box from the fixed top-left, so the face
         * shifts on screen as it turns.
         */
        void draw(Canvas canvas) {
            rotatedBitmap = rotateBitmap(scaleBitmap(bitmap, scale), rotation);
            canvas.drawBitmap(rotatedBitmap, posX, posY, null);
        }

        /**
         * Hit-tests the axis-aligned, padded box from the last draw, with edges excluded. Before
         * the first draw, the test uses the unrotated bitmap set by the constructor.
         */
        boolean contains(float x, float y) {
            return x > posX && x < posX + rotatedBitmap.getWidth() &&
                    y > posY && y < posY + rotatedBitmap.getHeight();
        }


        void setIndex(int index){
            this.index = index;
        }


    }

    /**
     * Working photo in view pixels, drawn at 0,0. Box coordinates and the drag limits refer to it.
     */
    public Bitmap image;
    /**
     * scale divides source size into view size; getSwapedImage multiplies by it to get back to
     * source resolution. detectScale sizes the copy used for detection and stays 1 here.
     */
    float scale = 1, detectScale = 1;
    void setImage(Bitmap b) {

        imageWidth = b.getWidth();
        imageHeight = b.getHeight();
        // Only photos wider than half the screen are fitted to screen width. A square photo
        // matches neither branch and keeps the current scale. Example: a 2160-wide photo on a
        // 1080-wide screen gives scale 2 and a 1080-wide image.
        if (imageWidth <imageHeight && imageWidth > (screenWidth /2)) {
            scale = imageWidth * 1f / (screenWidth * 1f);
        } else if (imageWidth > imageHeight && imageWidth > (screenWidth /2)) {
            scale = imageWidth * 1f / (screenWidth * 1f);
        }
        image = scaleBitmap(b, (float) (1.0 / scale));
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        try {
            // Detection runs on the unscaled source b, so the points it finds are in source pixels
            // and are divided by scale below. FaceDetector accepts only RGB_565 bitmaps, which
            // toGrayscale produces.
            Bitmap bitmap = toGrayscale(Bitmap.createScaledBitmap(b, (int)(b.getWidth()*detectScale), (int)(b.getHeight()*detectScale), false ));
            FaceDetector.Face[] faces = new FaceDetector.Face[2];
            FaceDetector faceDetector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 2);
            faceCount = faceDetector.findFaces(bitmap, faces);
            Log.d("check", "No. of facedetected " + faceCount);
            for (int i = 0; i < faceCount; i++) {
                FaceDetector.Face face = faces[i];
                PointF pointF = new PointF();
                face.getMidPoint(pointF);
                float eyesDis = face.eyesDistance();
                // Box is midpoint ± eyesDistance across and ± 1.5 eyesDistance down, divided into
                // view pixels. Example: midpoint (800,600), eyes 100, scale 2 gives
                // (350,225,450,375).
                if(i==0) {
                    firstFace = new FaceBox((pointF.x -eyesDis)/scale,(float) ((pointF.y - eyesDis*1.5)/scale),(pointF.x+eyesDis)/scale,(float) ((pointF.y+eyesDis*1.5)/scale));
                    firstFace.setIndex(1);
                }else if (i==1){
                    secondFace = new FaceBox((pointF.x -eyesDis)/scale,(float) ((pointF.y - eyesDis*1.5)/scale),(pointF.x+eyesDis)/scale,(float) ((pointF.y+eyesDis*1.5)/scale));
                    secondFace.setIndex(2);
                }
            }

            // With both faces found, crops a region around them with a margin of one eye distance.
            // Its height follows the screen's aspect ratio. The crop is then scaled to screen
            // width and both boxes are mapped into it.
            if (firstFace!=null && secondFace != null) {

                int left = (int)Math.min(firstFace.left-faces[0].eyesDistance(), secondFace.left-faces[0].eyesDistance());
                int top = (int)Math.min(firstFace.top-faces[0].eyesDistance(), secondFace.top-faces[0].eyesDistance());
                // Clamped so the crop never starts outside the image.
                if(left < 0) left = 0;
                if(top < 0) top = 0;
                int width = (int) (Math.max(firstFace.right+faces[0].eyesDistance(), secondFace.right+faces[1].eyesDistance()) - left);
                width = Math.min(width, image.getWidth()-left);
                // Example: a 600-wide crop on a 1080×1920 screen wants height 1066, cut to
                // whatever is left below top.
                int height = (int) (width*screenHeight/screenWidth);
                height = Math.min(height, image.getHeight()-top);
                Log.d("check", "croped image (" +left +"," +top+"," +width+","+height+")");
                Log.d("check", "original image size ("+ image.getWidth()+ "," +image.getHeight()+")");
                Bitmap newImage = Bitmap.createBitmap(image, left, top, width, height);
                // Crop-to-screen factor. Example: width 600 on a 1080-wide screen gives 1.8, so a
                // box left of 350 with crop left 200 becomes 270.
                float ratio = screenWidth*1f/(width*1f);

                firstFace.setBounds((firstFace.left - left)*ratio,
                        (firstFace.top - top)*ratio,
                        (firstFace.right - left)*ratio,
                        (firstFace.bottom - top)*ratio);
                secondFace.setBounds((secondFace.left - left)*ratio,
                        (secondFace.top - top)*ratio,
                        (secondFace.right - left)*ratio,
                        (secondFace.bottom - top)*ratio);
                image = scaleBitmap(newImage, ratio);
                // Only the intermediate crop is recycled; image holds the scaled copy, or the crop
                // itself when the ratio is 1.
                if (image != newImage) {
                    newImage.recycle();
                }
            }else {
                Log.d("check", "image cropping not done");
            }



        }catch (Exception e){}
        // Refreshed because the crop may have changed the size. FaceBox uses these values as its
        // drag limits.
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        // Fallback boxes when detection found fewer faces, or failed: 10–40 % and 50–90 % of the
        // width, 10–60 % of the height, so the user can still place both by hand.
        if (firstFace == null) { firstFace = new FaceBox((float) (imageWidth * .1), (float) (imageHeight * .1), imageWidth * .4f, imageHeight * .6f); firstFace.setIndex(1); }
        if (secondFace == null) { secondFace = new FaceBox((float) (imageWidth * .5), (float) (imageHeight * .1), imageWidth * .9f, imageHeight * .6f); secondFace.setIndex(2);}
        invalidate();
    }

    /**
     * Oval face region in view pixels with a handle at the middle of each edge. onTouchDown sets
     * the flags, onTouchMove acts on them, and resetTouch clears them on release.
     */
    class FaceBox {
        float left, right, top, bottom;
        boolean leftHandle, topHandle, rightHandle, bottomHandle, inside, touched;
        float lastX, lastY;
        int index;
        public FaceBox(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }


        void setIndex(int index){
            this.index = index;
        }
        float getHeight(){
            return bottom-top;
        }

        float getWidth(){
            return right-left;
        }


        float getLeft(){
            return left;
        }

        float getTop(){
            return top;
        }
        void setBounds(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        /**
         * Side handles sit at the left and right mid-height points, top handles at the top and
         * bottom mid-width points. All are centered using the side handle's width and height.
         */
        void draw(Canvas canvas) {
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(3);
            canvas.drawOval(new RectF(left, top, right, bottom), p);
            canvas.drawBitmap(sideHandle, left-handleWidth/2, (top + bottom) / 2 - (handleHeight/2), null);
            canvas.drawBitmap(sideHandle, right-handleWidth/2, (top + bottom) / 2 - handleHeight/2, null);
            canvas.drawBitmap(InstaFaceSwapFaceView.this.topHandle, (right+left )/2 - handleWidth/2, top - handleHeight/2,  null);
            canvas.drawBitmap(InstaFaceSwapFaceView.this.topHandle, (right+left )/2 - handleWidth/2, bottom - handleHeight/2, null);
        }

        /**
         * Tests the left, top, right and bottom handles in that order, within a radius of the side
         * handle's height, and the first match wins; otherwise it tests the body. Example: handle
         * height 40, box 100–300 × 100–400, touch (110,250) is 10 from the left handle. Both boxes
         * receive every touch, so where they overlap both can react.
         */
        void onTouchDown(float x, float y) {
            lastX = x;
            lastY = y;
            if(Math.sqrt(Math.pow(left-x, 2)+ Math.pow(((top + bottom) /2 )- y, 2)) <= sideHandle.getHeight()) {
                leftHandle = true;
                touched = true;
            }else if(Math.sqrt(Math.pow(((left + right) /2 )-x,2) + Math.pow(top - y ,2))<=sideHandle.getHeight()){
                topHandle = true;
                touched = true;
            }else if (Math.sqrt(Math.pow(right-x, 2)+ Math.pow(((top + bottom) /2 )- y, 2)) <= sideHandle.getHeight()) {
                rightHandle = true;
                touched = true;
            }else if(Math.sqrt(Math.pow(((left + right) /2 )-x,2) + Math.pow(bottom - y ,2))<=sideHandle.getHeight()) {
                bottomHandle = true;
                touched = true;
            }else if(x > left && x < right && y < bottom && y > top){
                inside = true;
            }
        }

        /**
         * A handle drag moves the opposite edge the other way, so the center stays fixed. Example:
         * left 100, right 300, handle width 40, dX 70 gives 240 < 260, so the box becomes 170–230.
         * A dX of 90 gives 280, which fails the test, so nothing changes.
         */
        void onTouchMove(float currentX, float currentY) {
            float _dX = currentX-lastX, _dY = currentY - lastY;
            if (leftHandle && (left + 2* _dX < (right - sideHandle.getWidth()))) {
                left += _dX;
                right -= _dX;
            }else if(rightHandle && (right + 2* _dX > (left + sideHandle.getWidth()))){
                right += _dX; left -= _dX;
            }else if(bottomHandle && (bottom + 2* _dY > (top + sideHandle.getHeight()))){
                top -= _dY; bottom += _dY;
            }else if(topHandle && (top + sideHandle.getHeight() < (bottom - 2 * _dY))){
                top += _dY;
                bottom -= _dY;
            }
            // Body drag moves the whole box. If one axis would leave the image, it slides along
            // the other axis only.
            if (inside) {
                boolean outX = left + _dX < 0 || right + _dX >= imageWidth;
                boolean outY = top + _dY <= 0 || bottom + _dY >= imageHeight;
                if (!outY && !outX) {
                    left += _dX;
                    right += _dX;
                    top += _dY;
                    bottom += _dY;
                } else if (!outY || !outX){
                    // blocked on one axis: slide along the other
                    if (outY) {
                        left += _dX;
                        right += _dX;
                    } else if (outX) {
                        top += _dY;
                        bottom += _dY;
                    }
                }
            }
            // Final clamp to the image. Handle drags skip the bounds check, so this clamp can
            // leave the box off-center.
            if (left < 0) { left = 0; }
            if (right > imageWidth) right = imageWidth;
            if (top <= 0) { top = 0; }
            if (bottom > imageHeight) bottom = imageHeight;
            // Updated even when nothing was grabbed, so each delta is taken from the previous
            // event.
            lastX = currentX;
            lastY = currentY;
        }

        void resetTouch() {
            leftHandle = false;
            topHandle = false;
            rightHandle = false;
            bottomHandle = false;
            inside = false;
            touched = false;
        }
    }

    void getFaceArea() {
        for (int i=0; i < 100; i++) {
            ++i;
            int j = i + 1;
            int k = j + j + i;
        }
    }
    void applyRotation(float rotationX){
        for (int i=0; i < 100; i++) {
            ++i;
            int j = i + i;
            int k = j + j + i;
            Matrix matrix = new Matrix();
            matrix.setRotate(rotationX);
            matrix.setScale(1.3f, 1.4f);
        }
    }

    /**
     * Stretches the mask resource to the bitmap's size and draws it first. SRC_IN then keeps the
     * face pixels only where the mask has alpha, weighted by that alpha.
     */
    Bitmap applyMask(Bitmap bitmap) {
        Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.mu_option2);
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(Bitmap.createScaledBitmap(mask, bitmap.getWidth(), bitmap.getHeight(), true), 0, 0, null);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, 0, 0, paint);

        return out;
    }

    /**
     * A color matrix with saturation 0 removes color while drawing into an RGB_565 bitmap, the
     * format FaceDetector needs.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int height = bmpOriginal.getHeight();
        Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }


    /**
     * Before the swap it draws the photo and the boxes. After it, it draws the photo and the
     * stickers, and the stickers only when image is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!swapped) {
            if (image != null) {
                canvas.drawBitmap(image, 0, 0, null);
            }
            if (firstFace !=null) {
                firstFace.draw(canvas);
            }
            if (secondFace != null) {
                secondFace.draw(canvas);
            }
        }else{
            if(image != null){
                canvas.drawBitmap(image, 0, 0 , null);
                if (firstSticker != null) {
                    firstSticker.draw(canvas);
                }
                if (secondSticker != null) {
                    secondSticker.draw(canvas);
                }
            }
        }

    }


    /**
     * Set by applySwap after every call, including one where swapFaces built nothing.
     */
    boolean swapped;
    /**
     * On the first call it copies each box's pixels into a bitmap, optionally flips them, erases
     * everything outside the path, masks the result and scales it to the other box. Each cutout
     * becomes a sticker on the opposite face. Later calls either exchange the sticker bitmaps or
     * flip the selected sticker.
     */
    private void swapFaces(boolean swap) {
        if(!swapped) {
            Rect rect1 = new Rect((int) firstFace.left, (int) firstFace.top, (int) firstFace.right, (int) firstFace.bottom);
            Rect rect2 = new Rect((int) secondFace.left, (int) secondFace.top, (int) secondFace.right, (int) secondFace.bottom);
            int width1 = (int) firstFace.getWidth(), height1 = (int) firstFace.getHeight();
            int width2 = (int) secondFace.getWidth(), height2 = (int) secondFace.getHeight();
            // A box of zero width or height makes the call do nothing, so the stickers stay null
            // and onDraw shows only the photo.
            if (width1 > 0 && height1 > 0 && width2 > 0 && height2 > 0) {
                Bitmap newBitmap1 = Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_8888);
                Bitmap newBitmap2 = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(newBitmap1);
                Rect to1 = new Rect(0, 0, width1, height1);
                canvas1.drawBitmap(image, rect1, to1, null);
                if(swap) {
                    newBitmap1 = BitmapFlipper.flip(newBitmap1, 2);
                }
                Canvas canvas2 = new Canvas(newBitmap2);
                Rect to2 = new Rect(0, 0, width2, height2);
                canvas2.drawBitmap(image, rect2, to2, null);
                if(swap) {
                    newBitmap2 = BitmapFlipper.flip(newBitmap2, 2);
                }
                Path path1 = buildPath(firstFace);
                Canvas canvasForNewBitmap1 = new Canvas(newBitmap1);
                // Clipping to DIFFERENCE and then clearing erases every pixel outside the path
                // from buildPath.
                canvasForNewBitmap1.clipPath(path1, Region.Op.DIFFERENCE);
                canvasForNewBitmap1.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Path path2 = buildPath(secondFace);
                Canvas canvasForNewBitmap2 = new Canvas(newBitmap2);
                canvasForNewBitmap2.clipPath(path2, Region.Op.DIFFERENCE);
                canvasForNewBitmap2.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // Copy of the whole photo; both stickers are painted onto it to form the
                // composite.
                Bitmap newBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
                Canvas canvasForNewBitmap = new Canvas(newBitmap);
                canvasForNewBitmap.drawBitmap(image, new Matrix(), null);

                // The second face's pixels go onto the first box and the first face's onto the
                // second, each scaled to its destination box.
                firstSticker = new Sticker(Bitmap.createScaledBitmap(applyMask(newBitmap2), (int) firstFace.getWidth(), (int) firstFace.getHeight(), true), (int) firstFace.getLeft(), (int) firstFace.getTop());
                secondSticker = new Sticker(Bitmap.createScaledBitmap(applyMask(newBitmap1), (int) secondFace.getWidth(), (int) secondFace.getHeight(), true), (int) secondFace.getLeft(), (int) secondFace.getTop());

                firstSticker.setIndex(1);
                secondSticker.setIndex(2);
                // The swapped picture is the photo with both stickers drawn over it.
                firstSticker.draw(canvasForNewBitmap);
                secondSticker.draw(canvasForNewBitmap);
                firstFace =null;
                secondFace = null;

                swappedBitmap = newBitmap;
            }
        }else {
            if(firstSticker != null && secondSticker != null) {
                // Exchanges the bitmaps only, so each sticker keeps its position, scale and
                // rotation.
                if(!swap) {
                    Bitmap temp = firstSticker.getBitmap();
                    firstSticker.setBitmap(secondSticker.getBitmap());
                    secondSticker.setBitmap(temp);
                }else{
                    // Flips only the selected sticker. With nothing selected, a toast asks the
                    // user to pick one.
                    if(selected == 1){
                        Bitmap bitmap = firstSticker.getBitmap();
                        firstSticker.setBitmap(BitmapFlipper.flip(bitmap, 2));
                    }else if(selected ==2) {
                        Bitmap bitmap = secondSticker.getBitmap();
                        secondSticker.setBitmap(BitmapFlipper.flip(bitmap, 2));
                    }else {
                        Toast.makeText(context, "Select Face To Flip", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Multiplies by scale to undo the fitting done in setImage. Example: scale 2 turns a 1080-wide
     * composite into 2160. With no composite, it returns the working photo instead.
     */
    Bitmap getSwapedImage(){
        if(swappedBitmap != null) {
            return Bitmap.createScaledBitmap(swappedBitmap, (int) (swappedBitmap.getWidth()*scale), (int)(swappedBitmap.getHeight()*scale), false);
        }else {
            return Bitmap.createScaledBitmap(image, (int)(image.getWidth() * scale), (int)(image.getHeight() * scale),false);
        }
    }




    /**
     * Filtered resize through a scale matrix. Width and height are multiplied by factor.
     */
    private Bitmap scaleBitmap(Bitmap b, float factor) {
        Matrix matrix = new Matrix();
        matrix.setScale(factor, factor);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
    }


    /**
     * Joins two quarter arcs of a rectangle running from -h/2 to h, then an arcTo over the upper
     * half of a rectangle 0..h/2, all in box-local coordinates. It then adds an oval at the box's
     * position in view coordinates.
     */
    public Path buildPath(FaceBox face) {
        float h = face.getHeight();
        float w = face.getWidth();
        float ratio = 0.5f;
        float y = h * ratio;
        float oval = 90;
        float start = 180;
        float sweep = 180;
        RectF faceRect = new RectF(0, 0- y, w,h);
        RectF rectF2 = new RectF(0, 0, w,h - y);
        Path path = new Path();

        path.addArc(faceRect, 0, oval);
        path.addArc(faceRect, oval, oval);


        path.arcTo(rectF2, start, sweep);
        RectF toRect = new RectF(face.left, face.top, face.right, face.bottom);
        path.addOval(toRect, Path.Direction.CW);
        return  path;
    }



    /**
     * Sets an absolute angle, not an increment, on the selected sticker, then redraws.
     */
    void rotateSelected(float angle){
        if(selected == 1) {
            firstSticker.setRotation(angle);
        }else if (selected == 2) {
            secondSticker.setRotation(angle);
        }
        invalidate();
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Multiplies the running zoom by each gesture step, then clamps it. Example: 1.8 × 1.25 =
     * 2.25, clamped to 2. Only the selected sticker takes the value.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoom *= detector.getScaleFactor();
            zoom = Math.max(.5f, Math.min(zoom, 2f));
            if (selected == 1) {
                firstSticker.setScale(zoom);
            }else if(selected ==2) {
                secondSticker.setScale(zoom);
            }
            invalidate();
            return true;
        }
    }

    @Override
    public void addOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        super.addOnAttachStateChangeListener(listener);
    }

    @Override
    public void destroyDrawingCache() {
        super.destroyDrawingCache();
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public Bitmap getDrawingCache(boolean autoScale) {
        return super.getDrawingCache(autoScale);
    }

    @Override
    public void buildLayer() {
        super.buildLayer();
    }

    @Override
    public View findFocus() {
        return super.findFocus();
    }

    /**
     * Every event goes to the scale detector first. A down event always returns true, so the view
     * keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(!swapped) {
                    firstFace.onTouchDown(event.getX(), event.getY());
                    secondFace.onTouchDown(event.getX(), event.getY());
                }else{
                    lastX = event.getX(); lastY = event.getY();
                    if(firstSticker != null && firstSticker.contains(lastX, lastY)){
                        selected = 1;
                        invalidate();
                    }else if(secondSticker != null && secondSticker.contains(lastX, lastY)){
                        selected = 2;
                        invalidate();
                    }else {
                        selected = 0;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // With two or more pointers, only the angle is updated; no box or sticker moves.
                if (event.getPointerCount() > 1) {
                    rotation = pointerAngle(event);
                }else {
                    if (!swapped) {
                        firstFace.onTouchMove(event.getX(), event.getY());
                        secondFace.onTouchMove(event.getX(), event.getY());
                    }else {
                        if (selected == 1) {
                            firstSticker.move(event.getX() - lastX, event.getY() - lastY);
                        }else if(selected == 2) {
                            secondSticker.move(event.getX() - lastX, event.getY() - lastY);
                        }
                        // Updated even when no sticker is selected, so a later selection does not
                        // jump by the distance moved in between.
                        lastX = event.getX();
                        lastY = event.getY();

                    }

                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Clears the handle flags so the next drag starts without any grab.
                if (!swapped) {
                    firstFace.resetTouch();
                    secondFace.resetTouch();
                }
                break;
        }
        return super.onTouchEvent(event);

    }

    /**
     * Public entry point: the first call creates the stickers and each later call exchanges or
     * flips them, then the view redraws.
     */
    public void applySwap(boolean swap) {

        swapFaces(swap);
        swapped = true;
        invalidate();

    }

    private float pointerAngle(MotionEvent event) {
        // angle between the first two pointers, in degrees
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        // atan2 returns a value in -180..180 degrees. Example: pointer 0 at (200,100) and pointer
        // 1 at (100,100) give 0°, and swapping them gives 180°.
        double theta = Math.atan2(dy, dx);
        double degree = Math.toDegrees(theta);
        return (float) degree;
    }

}
