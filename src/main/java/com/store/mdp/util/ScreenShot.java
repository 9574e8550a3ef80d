/*
 * Captures the activity's decor view through its drawing cache and crops away a top strip and a
 * density-dependent amount of height. cutScreen saves the result as a JPEG at the fixed path in
 * fname. takeScreenShot stores the display density in a static field, which get_height then maps
 * to the height to cut.
 */
package com.store.mdp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {
	@SuppressLint("SdCardPath")
	public static String fname = "/sdcard/genen/code/money.png";
	/**
	 * Overwritten by every takeScreenShot call and shared by all callers.
	 */
	private static float density;

	public static Bitmap takeScreenShot(Activity activity) {
		Bitmap bitmap;
		try {
			View view = activity.getWindow().getDecorView();
			activity.getWindowManager().getDefaultDisplay().getWidth();
			int height = activity.getWindowManager().getDefaultDisplay().getHeight();
			// Lays the view out at its measured size so buildDrawingCache renders its current
			// content.
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.buildDrawingCache();
			Bitmap drawingCache = view.getDrawingCache();
			Rect frame = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int top = frame.top;
			DisplayMetrics metric = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			density = metric.density;
			int cutHeight = (int) get_height(density);

			// Keeps rows from y = 170 down for height − cutHeight rows. Example: display height
			// 1920 at density 3 gives 1920 − 500 = 1420 rows. The cache is recycled afterwards and
			// only the cropped copy is returned.
			bitmap = Bitmap.createBitmap(drawingCache, 0, 170, drawingCache.getWidth(), height - cutHeight);
			drawingCache.recycle();
			view.destroyDrawingCache();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a crop outside the cached bitmap, yields null.
			bitmap = null;
		}

		return bitmap;
	}

	public static float get_height(float density) {
		float cutHeight = 0;
		// Density 3 or above cuts 500, density from 2 up to below 3 cuts 436, and every lower
		// density cuts 305.
		if (density >= 3) {
			cutHeight = 500;
		} else if ((density >= 2) && (density < 3)) {
			cutHeight = 436;
		} else if ((density >= 1.5) && (density < 2)) {
			cutHeight = 305;
		} else if ((density >= 1) && (density < 1.5)) {
			cutHeight = 305;
		} else {
			cutHeight = 305;
		}
		return cutHeight;
	}

	public static void savePicture(Bitmap b, String strFileName) {
		// The directory created is always /sdcard/genen/code/, whatever strFileName is.
		File file = new File("/sdcard/genen/code/");
		if (!file.exists() && !file.isDirectory())// 判断文件目录是否存在
		{
			file.mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(strFileName);
			if (fos != null) {
				// Compresses as JPEG at quality 80. A failure to open or write the file is only
				// printed.
				b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void cutScreen(Activity activity) {
		// A failed capture (null) saves nothing.
		Bitmap bitmap = takeScreenShot(activity);
		if (bitmap != null) {
			savePicture(bitmap, fname);
		}
	}

}
