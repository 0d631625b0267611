package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.constant.ErrorConstant;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;

/**
 * @desc Crops the picture named by the "data" URI string (content:// or file://) to its centred
 *       square and returns it as the Bitmap extra "data" with RESULT_OK; back gives RESULT_CANCELED.
 */
public class CropPictureActivity extends Activity {
	private static final String TAG = CropPictureActivity.class.getSimpleName();
	// side of the returned square, small enough to travel in an Intent
	private static final int OUTPUT_SIZE = 300;
	private Bitmap mCropBitmap;

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_picture);
		FentanexApplication.getInstance().addActivity(this);

		Bitmap bitmap = decodeBitmap(Uri.parse(getIntent().getStringExtra("data")));
		if (bitmap == null) {
			Toast.makeText(this, ErrorConstant.IMAGE_FORMAT, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Centres the square. For example, 800x600 gives side 600 and origin (100, 0).
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		// Shrinks to at most 300 per side and never enlarges: a 200px side stays 200.
		mCropBitmap = Bitmap.createScaledBitmap(square, Math.min(side, OUTPUT_SIZE), Math.min(side, OUTPUT_SIZE), true);
		((ImageView) findViewById(R.id.crop_picture_image)).setImageBitmap(mCropBitmap);

		findViewById(R.id.crop_picture_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A 300x300 ARGB_8888 bitmap is 360,000 bytes, which fits in the Intent's
				// transaction.
				setResult(RESULT_OK, new Intent().putExtra("data", mCropBitmap));
				finish();
			}
		});
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps the shorter side at least
	 * OUTPUT_SIZE; null when the picture cannot be read.
	 */
	private Bitmap decodeBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The stream is opened twice, because the bounds pass consumes the first one.
			InputStream in = getContentResolver().openInputStream(uri);
			// Bounds only: no pixels are returned, only outWidth and outHeight. An unreadable
			// image leaves them at -1, so the loop below stops at 1 and the second decode returns
			// null.
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// Example: for a shorter side of 1300, 650 and 325 pass, giving 4; 162 fails, so the
			// decoded side is about 325.
			while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= OUTPUT_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}
}
