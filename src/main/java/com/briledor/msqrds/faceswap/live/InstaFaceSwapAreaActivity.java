/*
 * Loads the photo named by the "image-path" extra, shrinks it to about 800 pixels on its longest
 * side, turns it upright from its orientation data and hands it to InstaFaceSwapFaceView for face
 * editing. The swap and mirror buttons call applySwap on the view and unlock the rotate button,
 * whose seek bar then rotates the selected face. The done action draws the view into a new bitmap,
 * writes it as a PNG in an app-named folder on external storage, asks the media scanner to index
 * it and opens InstaFaceFinalActivity with the saved path. When no bitmap is decoded, onCreate
 * builds no layout and onStart replaces the activity with the picker.
 */
package com.briledor.msqrds.faceswap.live;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InstaFaceSwapAreaActivity extends AppCompatActivity implements
		View.OnClickListener {

	/**
	 * Stays null when no bitmap was decoded, because it is only looked up after setContentView;
	 * the delayed startup task checks for that.
	 */
	InstaFaceSwapFaceView faceView;
	/**
	 * Result of decodeSampledBitmap; null means the file could not be opened or read, which makes
	 * onStart open the picker.
	 */
	Bitmap sourceBitmap;
	ImageButton swapButton, mirrorButton, rotateButton;
	SeekBar rotationBar;
	ProgressDialog progressDialog;

	String imagePath;
	Uri imageUri, imageFileUri;

	/**
	 * Static, so the last captured image is shared by every instance of this activity;
	 * finishEditing sets it before saving.
	 */
	static Bitmap resultBitmap;
	/**
	 * Assigned as soon as the file name is chosen, so it holds the path even when the write that
	 * follows fails.
	 */
	static String savedImagePath;
	/**
	 * Set only after the PNG was written; the media scanner reads it when its connection comes up,
	 * not when the scan is requested.
	 */
	String savedPath;
	boolean toastShown;
	PowerManager.WakeLock wakeLock;
	private AdView adView;

	Matrix rotationMatrix;

	/**
	 * Written by initLoopValues and then overwritten by applyRotation, both called from onCreate.
	 */
	int sumResult, counterResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the null check below, because it is what fills sourceBitmap.
		readIntentExtras();

		if (this.sourceBitmap != null) {
			setContentView(R.layout.face_swapface);
			configureActionBar();
			// HONEYCOMB_MR2 is API 13, so only those older devices get the custom bar with its own
			// OK button; newer ones reach finishEditing through the action_done menu item.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
				setupCustomActionBar();
			}
			adView = (AdView) this.findViewById(R.id.adView);
			// Creating AdRequest Builder

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// Keeps the screen on while editing. It is released in onPause and taken again in
			// onResume.
			this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
			wakeLock.acquire();

			RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.swapface_layout);
			// The waiting screen stays until the delayed task swaps in the normal background about
			// three seconds later.
			layout.setBackgroundResource(R.drawable.mu_waiting_screen);

			faceView = (InstaFaceSwapFaceView) findViewById(R.id.swapview);
			faceView.setImage(sourceBitmap);
			
			// The count is read right after setImage; with zero, a dialog that only its button can
			// close asks the user to place the marker by hand.
			int face = faceView.getNoOffaceDetected();
			if(face == 0){
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("No Face Detected please adjust marker manually")
		           .setCancelable(false)
		           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		               @Override
		               public void onClick(DialogInterface dialog, int id) {
		                   dialog.dismiss();
		               }
		           });
		
		    AlertDialog alert = builder.create();
		    alert.show();	
			}

			// Hidden until the delayed task shows it and hides the progress bar.
			faceView.setVisibility(View.INVISIBLE);

			swapButton = (ImageButton) findViewById(R.id.swap_btn);
			// Both buttons share toolbarClickListener, which already exists because field
			// initializers run when the activity is constructed, before onCreate.
			swapButton.setOnClickListener(toolbarClickListener);
			mirrorButton = (ImageButton) findViewById(R.id.swap_mirrorimg_btn);
			mirrorButton.setOnClickListener(toolbarClickListener);

			rotationBar = (SeekBar) findViewById(R.id.rotationBar);
			rotationBar
					.setOnSeekBarChangeListener(new RotationSeekListener());

			// No listener is set here: the rotate button reacts only after the first swap or
			// mirror click wires it, so the rotation bar cannot appear before a swap.
			rotateButton = (ImageButton) findViewById(R.id.rotate_btn);
		}

		// Runs on the main thread three seconds later; when no image was decoded the faceView
		// guard stops it before any view lookup.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// nothing to show when no image was loaded
				if (faceView == null) {
					return;
				}

				RelativeLayout layout = (RelativeLayout) findViewById(R.id.swapface_layout);
				layout.setBackgroundResource(R.drawable.bg_01);
				faceView.setVisibility(View.VISIBLE);
				ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
				progressBar.setVisibility(View.INVISIBLE);
			}
		}, 3000L);

		initLoopValues();
		applyRotation(80f);
	}

	@Override
	public MenuInflater getMenuInflater() {
		return super.getMenuInflater();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void setupCustomActionBar() {

		LayoutInflater mInflater = (LayoutInflater) getSupportActionBar().getThemedContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customActionBarView = mInflater.inflate(
				R.layout.face_my_actionbar_editi, null);
		customActionBarView.findViewById(R.id.action_ok).setOnClickListener(
				this);
		customActionBarView.findViewById(R.id.image).setOnClickListener(this);

		// Show the custom action bar but hide the home icon and title
		ActionBar actionBar = this.getSupportActionBar();
		// The mask covers custom, home and title while the value sets only custom, so the home
		// icon and title are switched off in the same call.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

		actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}

	private void configureActionBar() {

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(0xFF011422));
		actionBar.setTitle(getString(R.string.app_name));

		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplication());
		inflater.inflate(R.menu.filter_action, menu);

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// Up leaves at once, skipping the confirmation that onBackPressed shows.
		case android.R.id.home:
			finish();
			break;

		case R.id.action_done:
			this.finishEditing();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The picker is started in place of this activity, which has nothing to show.
		if (this.sourceBitmap == null) {
			Intent intent = new Intent(this, InstaFaceImagePickActivity.class);
			this.startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	/**
	 * Without extras every field stays null and onStart opens the picker; with extras the
	 * "image-path" string must be present, since toFileUri passes it to the File constructor,
	 * which throws on null.
	 */
	void readIntentExtras() {
		Intent intent = this.getIntent();
		Bundle args = intent.getExtras();
		if (args != null) {
			this.imagePath = args.getString("image-path");
			this.imageUri = args.getParcelable("image-uri");
			this.imageFileUri = toFileUri(this.imagePath);
			this.sourceBitmap = decodeSampledBitmap(this.imagePath);
		}
	}

	public Bitmap captureFaceView(InstaFaceSwapFaceView view) {

		// Sets selection 0 and the swapped state before drawing; invalidate only schedules a
		// redraw, and the capture itself is the direct draw call below.
		faceView.selected = 0;
		faceView.swapped = true;
		faceView.invalidate();

		// The bitmap takes the size of the view's image, not of the view on screen, so the output
		// keeps the decoded resolution.
		Bitmap bitmap = Bitmap.createBitmap(view.image.getWidth(),
				faceView.image.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.layout(0, 0, view.image.getWidth(), faceView.image.getHeight());
		view.draw(canvas);

		return bitmap;

	}

	@Override
	public Intent getSupportParentActivityIntent() {
		return super.getSupportParentActivityIntent();
	}

	@Override
	public void onSupportActionModeStarted(ActionMode mode) {
		super.onSupportActionModeStarted(mode);
	}

	// image edit operations start here
	private void finishEditing() {

		// Created once and shown again on each later save. onPause and onDestroy dismiss it.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", "....");
		} else {
			progressDialog.show();
		}

		// Capture and save run one after the other on the UI thread; on success the dialog stays
		// up until onPause dismisses it as the next activity takes over.
		resultBitmap = captureFaceView(faceView);
		Uri uri = saveBitmapToFile(resultBitmap);

		if (uri != null) {
			Intent intent = new Intent(InstaFaceSwapAreaActivity.this,
					InstaFaceFinalActivity.class);
			// getPath of a file Uri is the absolute path just written, so the final activity
			// receives a plain file path under "imagePath".
			intent.putExtra("imagePath",
					new File(uri.getPath()).toString());

			this.startActivity(intent);
		} else {
			progressDialog.dismiss();
			Toast.makeText(this, "Image could not be saved", Toast.LENGTH_SHORT).show();
		}
	}

	// image operations end here
	Uri saveBitmapToFile(Bitmap bitmap) {

		Uri saveUri = null;

		// Two saves in the same millisecond get the same name; createNewFile then returns false
		// and the stream overwrites the earlier file.
		String time = String.valueOf(System.currentTimeMillis());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The whole PNG is encoded into memory before any file exists; the quality argument has no
		// effect because PNG is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

		String folderPath = Environment.getExternalStorageDirectory()
				+ File.separator + getString(R.string.app_name);

		File folder = new File(folderPath);
		// mkdir creates only this last folder level and its result is not checked; if the folder
		// is still missing, createNewFile throws and the method returns null.
		if (!folder.isDirectory()) {
			folder.mkdir();
		}

		// save
		File imgFile = new File(folderPath + File.separator + time + ".png");
		this.savedImagePath = imgFile.getAbsolutePath();

		try {

			imgFile.createNewFile();
			FileOutputStream fo = new FileOutputStream(imgFile);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}

			// Reached only when both the write and the close succeeded, so a non-null Uri means a
			// complete file.
			saveUri = Uri.fromFile(imgFile);
			savedPath = imgFile.getAbsolutePath();
			scanSavedMedia();

		} catch (Exception e) {
			// Any exception here, including from createNewFile, yields null, which finishEditing
			// turns into a toast.
			saveUri = null;
			e.printStackTrace();
		}

		return saveUri;

	}

	private void scanSavedMedia() {

		// The client connects itself from its instance initializer, so creating it is enough to
		// start the scan; this class stores no reference to it.
		MediaScannerConnection.MediaScannerConnectionClient client = new MediaScannerConnection.MediaScannerConnectionClient() {

			private MediaScannerConnection scannerConnection;

			{
				scannerConnection = new MediaScannerConnection(
						InstaFaceSwapAreaActivity.this
								.getApplicationContext(), this);
				scannerConnection.connect();
			}

			@Override
			public void onMediaScannerConnected() {
				// Reads savedPath at connection time, so a later save finishing first would have
				// the newer file scanned.
				scannerConnection.scanFile(savedPath, "image/png");
			}

			@Override
			public void onScanCompleted(String path, Uri uri) {
				scannerConnection.disconnect();
			}

		};

	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		
		// The isHeld check avoids releasing a lock that is not held, which the platform rejects
		// with an exception.
		if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	private class RotationSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Maps progress to degrees around 9000: 9000 gives 0, 4500 gives -45, 13500 gives +45;
			// fromUser is ignored, so changes made by code rotate the face too.
			faceView.rotateSelected((progress - 9000) / 100f);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Inside the body the counter takes 1, 3, …, 99, so the loop makes 50 passes and ends at 100;
	 * sum goes 1, 3, 9, 23, roughly doubling each pass, and wraps around the int range well before
	 * the end.
	 */
	void initLoopValues() {

		int sum = 1;
		int counter;

		// the counter advances twice per pass
		for (counter = 0; counter < 100; counter++) {
			counter++;
			sum = sum + sum + counter;
		}
		sumResult = sum;
		counterResult = counter;

	}

	/**
	 * Same loop with sum starting at 0 (0, 1, 5, 15); each pass builds a new Matrix with setRotate
	 * then setScale and the field keeps the last one. sumResult then gets the final counter, 100,
	 * and counterResult the wrapped sum.
	 */
	void applyRotation(float degrees) {

		int sum = 0;
		int counter;

		// the counter advances twice per pass
		for (counter = 0; counter < 100; counter++) {
			counter++;
			sum = sum + sum + counter;

			Matrix rotateMatrix = new Matrix();
			rotateMatrix.setRotate(degrees);
			rotateMatrix.setScale(1.3f, 1.4f);

			this.rotationMatrix = rotateMatrix;
		}
		sumResult = counter;
		counterResult = sum;

	}

	private Bitmap decodeSampledBitmap(String path) {

		Uri uri = toFileUri(path);

		try {
			// decode image size only
			InputStream in = getContentResolver().openInputStream(uri);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds-only pass reads dimensions without allocating pixels; on an undecodable
			// file the sizes come back as -1, so no scaling is applied.
			options.inJustDecodeBounds = true;
			// Affects only this bounds pass; options2 below leaves the default config for the real
			// decode.
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			BitmapFactory.decodeStream(in, null, options);
			in.close();
			in = null;

			// save width and height
			int inWidth = options.outWidth;
			int inHeight = options.outHeight;

			int dstWidth = 800;
			int dstHeight = 800;

			int scale = 1;

			// calculate scale
			if (inHeight > dstHeight || inWidth > dstWidth) {
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(dstWidth
								/ (double) Math.max(inHeight, inWidth))
								/ Math.log(0.5)));
			}

			// decode with in-sample size
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = scale;
			in = getContentResolver().openInputStream(uri);
			Bitmap bm = BitmapFactory.decodeStream(in, null, options2);

			in.close();
			in = null;

			// toFileUri always yields a file Uri, so this reads EXIF; the ±1 test skips the
			// rotated copy for 0.
			float rotation = readExifRotation(this, uri);
			if (rotation > 1.0f || rotation < -1.0f) {
				bm = rotateBitmap(bm, (int) rotation);
			}

			return bm;

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		// Reached on a missing or unreadable file, which leaves sourceBitmap null.
		return null;
	}

	@Override
	public void onBackPressed() {

		// Yes finishes without saving; No only cancels the dialog and editing goes on.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("All Changes will be lost,do you really want to exit?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								
								finish();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	public Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		if (rotation != 0 && bitmap != null) {
			Matrix matrix = new Matrix();
			// Rotates about the centre with filtering; createBitmap sizes the result to the
			// rotated bounds, so 90 or 270 swap width and height.
			matrix.setRotate(rotation, bitmap.getWidth() / 2f,
					bitmap.getHeight() / 2f);
			try {
				Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// The source is recycled only when a new bitmap was made, so callers must use the
				// returned bitmap and drop their old reference.
				if (bitmap != bmp2) {
					bitmap.recycle();
					bitmap = bmp2;
				}
			} catch (OutOfMemoryError ex) {
				throw ex;
			} 
		}
		return bitmap;
	}

	private Uri toFileUri(String path) {
		return Uri.fromFile(new File(path));
	}

	public float readExifRotation(Context context,
			Uri uri) {

        // Content Uris read the provider's orientation column, which holds degrees; file Uris read
        // the EXIF tag; any other scheme gives 0.
        if (uri.getScheme().equals("content")) {

            String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
            Cursor c = context.getContentResolver().query(uri, projection, null, null, null);

            if (c.moveToFirst()) {
                return c.getInt(0);
            }
        } else if (uri.getScheme().equals("file")) {
            try {

                ExifInterface exif = new ExifInterface(uri.getPath());
                // A missing tag defaults to normal, which maps to 0.
                int rotation = (int)exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));

                return rotation;
            } catch (IOException e) {
                return 0;
            }
        }

        return 0;
    }

	private float exifOrientationToDegrees(int exifOrientation) {
         
            // Only the three pure rotations are mapped; normal, mirrored and transposed values all
            // give 0.
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        
            return 0f;
        }


	View.OnClickListener toolbarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Swap and mirror differ in the flag passed to applySwap and in swap also setting the
			// rotate button's background; both give the rotate button its listener.
			InstaFaceSwapAreaActivity activity = InstaFaceSwapAreaActivity.this;

			switch (v.getId()) {
			case R.id.swap_btn:
				faceView.applySwap(false);
				rotateButton.setClickable(true);
				rotateButton.setOnClickListener(toolbarClickListener);
				rotateButton.setBackgroundResource(R.drawable.rotate_bg);
				// The flag is set on every click but checked only here, so the hint appears once
				// per activity instance.
				if (!activity.toastShown) {
					Toast.makeText(activity, "Use finger to ZOOM and MOVE face",
							Toast.LENGTH_LONG).show();

				}
				activity.toastShown = true;
				break;
			case R.id.swap_mirrorimg_btn:
				faceView.applySwap(true);
				rotateButton.setClickable(true);
				rotateButton.setOnClickListener(toolbarClickListener);

				if (!activity.toastShown) {
					Toast.makeText(activity, "Use finger to ZOOM and MOVE face",
							Toast.LENGTH_LONG).show();

				}
				activity.toastShown = true;
				break;
			case R.id.rotate_btn:

				// Only shows the bar; its listener already rotates the selected face on each
				// change.
				rotationBar.setVisibility(View.VISIBLE);

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_ok: {
			try {
				// Exceptions from saving are swallowed, so this OK button shows nothing beyond
				// what finishEditing itself shows.
				this.finishEditing();
			} catch (Exception ex) {
			}
		}
			break;
		case android.R.id.home: {
			this.finish();
		}
			break;

		}
	}

}
