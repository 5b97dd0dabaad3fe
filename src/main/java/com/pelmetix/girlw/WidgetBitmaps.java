package com.pelmetix.girlw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Screen size and scaled drawables for the widget image and the live wallpaper.
 */
public class WidgetBitmaps {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Decodes the drawable scaled to width x height; a width of -1 keeps the image's aspect ratio
	 * for the given height.
	 */
	public static Bitmap loadBitmap(Resources res, int resId, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
		if (width == -1) {
			width = bitmap.getWidth() * height / bitmap.getHeight();
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
