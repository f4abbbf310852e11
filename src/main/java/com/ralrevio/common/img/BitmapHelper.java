/*
 * Static image utilities for decoding bitmaps from byte arrays, files and resources, cropping a
 * bitmap to a circle, tinting a resource, and encoding bitmaps to PNG files, JPEG bytes or Base64
 * text. Most operations come as a synchronous method that begins with ThreadChecker.assertWorker,
 * plus an overload that runs that method inside an AsyncTask and reports the result through a
 * callback. In each async overload, onBackground hands the result to the callback's onPreComplete,
 * and the task's onComplete later passes the same value to the callback's onComplete. decodeFile
 * reads the image bounds first, then downsamples using calculateInSampleSize.
 */
package com.ralrevio.common.img;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class BitmapHelper {
	
	private static final String TAG = "BitmapHelper";
	
	public static Bitmap decodeData(byte[] bitmapData) {
		ThreadChecker.assertWorker();
		return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
	}
	
	public static void decodeData(final byte[] bitmapData, final BitmapCallback callback) {
		new AsyncTask<Void, Void, Bitmap>(TAG, "decodeData") {
			@Override
			protected Bitmap onBackground(Void[] params) {
				
				Bitmap result = decodeData(bitmapData);
				
				// onPreComplete is invoked from inside onBackground, so it sees the result before
				// onComplete does; every async overload below keeps this order.
				callback.onPreComplete(result);
				
				return result;
			}
			
			@Override
			protected void onComplete(Bitmap result, boolean restartPending) {
				callback.onComplete(result);
			}
		}.start();
	}

	public static void decodeFile(final String pathName, final int reqWidth, final int reqHeight, final BitmapCallback callback) {
		new AsyncTask<Void, Void, Bitmap>(TAG, "decodeFile") {
			@Override
			protected Bitmap onBackground(Void[] params) {

				Bitmap result = decodeFile(pathName, reqWidth, reqHeight);

				callback.onPreComplete(result);
				
				return result;
			}
			
			@Override
			protected void onComplete(Bitmap result, boolean restartPending) {
				callback.onComplete(result);
			}
		}.start();
	}
	
	public static Bitmap decodeFile(String pathName, int reqWidth, int reqHeight) {
		ThreadChecker.assertWorker();

		Options opts = new Options();
		// This is a bounds-only pass: decodeFile returns no bitmap but fills outWidth and
		// outHeight, which calculateInSampleSize reads.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, opts);

		opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
		// This must be reset, or the second decode would again return only bounds; with
		// inSampleSize set, the second call loads a downsampled bitmap, or returns null if the
		// file cannot be decoded.
		opts.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(pathName, opts);
	}
	
	public static Bitmap decodeResource(Context context, int resId) {
		ThreadChecker.assertWorker();
		
		Resources res = context.getResources();
		return BitmapFactory.decodeResource(res, resId);
	}
	
	public static void decodeResource(final Context context, final int resId, final BitmapCallback callback) {
		new AsyncTask<Void, Void, Bitmap>(TAG, "decodeResource") {
			@Override
			protected Bitmap onBackground(Void[] params) {
				
				Bitmap result = decodeResource(context, resId);
				
				callback.onPreComplete(result);
				
				return result;
			}
			
			@Override
			protected void onComplete(Bitmap result, boolean restartPending) {
				callback.onComplete(result);
			}
		}.start();
	}
	
	public static void getRoundBitmap(final Bitmap bitmap, final BitmapCallback callback) {
		new AsyncTask<Void, Void, Bitmap>(TAG, "getRoundBitmap") {

			@Override
			protected Bitmap onBackground(Void[] params) {
				
				Bitmap result = getRoundBitmap(bitmap);
				
				callback.onPreComplete(result);
				
				return result;
			}
			
			@Override
			protected void onComplete(Bitmap bitmap, boolean restartPending) {
				callback.onComplete(bitmap);
			}
		}.start();
	}
	
	public static Bitmap getRoundBitmap(final Bitmap bitmap) {
		ThreadChecker.assertWorker();
		
		// ARGB_8888 gives the output an alpha channel, so the area outside the circle can stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// The radius is half the width on both axes; for a 200x100 bitmap, the circle centred at
		// (100, 50) with radius 100 still leaves corner (0, 0) outside it, at a distance of about
		// 112.
		canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, bitmap.getWidth() / 2f, paint);
		// SRC_IN keeps source pixels only where the destination already has alpha, so the bitmap
		// drawn next survives only inside the opaque circle, and the grey colour itself never
		// shows.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));

		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	
	public static BitmapDrawable getTintedBitmapDrawable(Context context, int resId, int tintColor) {
		Resources resources = context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
		// SRC_ATOP paints the tint only over non-transparent pixels, so the image keeps its alpha
		// shape.
		bitmapDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
		return bitmapDrawable;
	}

	public static boolean saveToPng(Bitmap bitmap, String path) {
		ThreadChecker.assertWorker();

		boolean rv = false;
		
		try (FileOutputStream fos = new FileOutputStream(path)) {
			// PNG is lossless, so the quality of 100 has no effect; rv stays false if opening or
			// writing throws, and try-with-resources closes the stream either way.
			rv = bitmap.compress(CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			Log.e(TAG, "saveToPng Exception", e);
			e.printStackTrace();
		}
		
		return rv;
	}
	
	public static String toBase64Str(final Bitmap bitmap, final String nullValue) {
		String rv = toBase64Str(bitmap);
		// nullValue is returned in place of a null encoding.
		return rv != null ? rv : nullValue;
	}
	
	public static String toBase64Str(final Bitmap bitmap) {
		ThreadChecker.assertWorker();
		// NO_WRAP yields a single line of text with no line breaks.
		return Base64.encodeToString(toJpgBytes(bitmap), Base64.NO_WRAP);
	}
	
	public static byte[] toJpgBytes(final Bitmap bitmap) {
		ThreadChecker.assertWorker();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); 
		return out.toByteArray();
	}
	
	public static void toJpgBytes(final Bitmap bitmap, final BytesCallback callback) {
		new AsyncTask<Void, Void, byte[]>(TAG, "toJpgBytes") {

			@Override
			protected byte[] onBackground(Void[] params) {
				
				byte[] result = toJpgBytes(bitmap);
				
				callback.onPreComplete(result);
				
				return result;
			}
			
			@Override
			protected void onComplete(byte[] result, boolean restartPending) {
				callback.onComplete(result);
			}
		}.start();
	}
	
//	////////////////////////////////////////////////////////////////////////////////////////////
//	// PRIVATE HELPERS
//	////////////////////////////////////////////////////////////////////////////////////////////

	private static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// For example, a 4000x3000 image with a 1000x750 request halves to 2000x1500; sample sizes
		// 1 and 2 pass the loop test, while 4 gives 375 < 750 and stops the loop, so 4 is returned
		// and the image decodes at 1000x750. An image already within the request keeps 1.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Double inSampleSize while the halved dimensions, divided by it,
			// are still at least the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	
	/**
	 * Both hooks are no-ops by default, so a caller overrides only the stage it needs.
	 */
	public static abstract class BitmapCallback {
		public void onPreComplete(Bitmap bitmap) {}
		public void onComplete(Bitmap bitmap) {}
	}
	
	public static abstract class BytesCallback {
		public void onPreComplete(byte[] bitmapData) {}
		public void onComplete(byte[] bitmapData) {}
	}
}
