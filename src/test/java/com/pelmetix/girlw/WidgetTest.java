/*
 * Checks the widget and wallpaper paths under Robolectric with native graphics, so bitmaps hold
 * real pixels. A placed widget must start the service of its size, which draws the level image and
 * saves the reading under that size only. Unchanged level and status must not redraw, and the
 * wallpaper engine must draw at each new surface size. Drawables are told apart by their top-left
 * pixel.
 */
package com.pelmetix.girlw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.pelmetix.girlw2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	/**
	 * Each drawable's top-left pixel serves as its marker color, and the composed bitmaps are
	 * compared against it.
	 */
	private int color(int resId) {
		return BitmapFactory.decodeResource(app.getResources(), resId).getPixel(0, 0);
	}

	/**
	 * Scans every pixel, because the test does not fix where the digits and the percent sign sit.
	 */
	private static boolean contains(Bitmap bitmap, int color) {
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == color) return true;
		return false;
	}

	@Test
	public void placedWidgetStartsItsServiceWhichDrawsTheLevelAndSavesIt() {
		// The four provider subclasses are the receivers, one for each widget size.
		assertEquals(4, app.getPackageManager().queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), 0).size());
		int id = widgets.createWidgets(WidgetProviderMedium.class, R.layout.widget_layout, 1)[0];
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BatteryServiceMedium.class.getName(), started.getComponent().getClassName());

		// Sent sticky before the service is created, so the battery receiver that the service
		// registers gets this reading at once.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		Robolectric.buildService(BatteryServiceMedium.class, started).create();

		ImageView image = widgets.getViewFor(id).findViewById(R.id.imageView_battery);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// 57 rounds up to the next step of ten, so the 60 image is the background at (0,0).
		assertEquals(color(R.drawable.battery_60), bitmap.getPixel(0, 0));
		assertTrue(contains(bitmap, color(R.drawable.digits_5)));
		assertTrue(contains(bitmap, color(R.drawable.digits_7)));
		assertTrue(contains(bitmap, color(R.drawable.percent)));
		assertEquals(57, AppSettings.loadStatus(app, 1).level);
		// Size 0 was never saved, so it loads the default zero.
		assertEquals(0, AppSettings.loadStatus(app, 0).level);
	}

	@Test
	public void levelTakesTheImageOfTheNextStepOfTenAndItsDigits() {
		// 1 rounds up to 10, 41 and 50 both give 50, and 100 keeps 100 with the digits 1 and 0.
		assertEquals(color(R.drawable.battery_10), BatteryService.buildBatteryBitmap(app, 1).getPixel(0, 0));
		assertEquals(color(R.drawable.battery_50), BatteryService.buildBatteryBitmap(app, 41).getPixel(0, 0));
		assertEquals(color(R.drawable.battery_50), BatteryService.buildBatteryBitmap(app, 50).getPixel(0, 0));
		Bitmap full = BatteryService.buildBatteryBitmap(app, 100);
		assertEquals(color(R.drawable.battery_100), full.getPixel(0, 0));
		assertTrue(contains(full, color(R.drawable.digits_1)) && contains(full, color(R.drawable.digits_0)));
	}

	@Test
	public void unchangedLevelAndStatusRedrawNothing() {
		// Every update that is pushed now builds a new view, so finding the same view object
		// afterwards proves that nothing was pushed.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int id = widgets.createWidgets(WidgetProviderSmall.class, R.layout.widget_layout, 1)[0];
		BatteryStatus status = AppSettings.loadStatus(app, 0);
		View drawn = widgets.getViewFor(id);
		status.voltage = 4000;
		// A voltage change alone, with level and status as saved, must not redraw.
		BatteryService.updateWidgets(app, status, 0, false);
		assertSame(drawn, widgets.getViewFor(id));

		status.level = 30;
		BatteryService.updateWidgets(app, status, 0, false);
		assertNotSame(drawn, widgets.getViewFor(id));
	}

	@Test
	public void wallpaperIsLoadedAtTheSurfaceSizeAndDrawnWhenVisible() {
		assertEquals(1, app.getPackageManager().queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), 0).size());
		WallpaperService.Engine engine = Robolectric.buildService(GirlWallpaperService.class).create().get().onCreateEngine();
		// Robolectric attaches no window surface to the engine: this one draws into a bitmap.
		Bitmap screen = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
		// The engine needs drawing allowed and a surface; this surface hands out a canvas over the
		// screen bitmap.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		ReflectionHelpers.setField(engine.getSurfaceHolder(), "mSurface", new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		});
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 600, 1000);
		// Cleared to 0 so that the pixel read after becoming visible can only come from a new
		// draw.
		screen.eraseColor(0);
		engine.onVisibilityChanged(true);
		// The bottom-right corner of the 600 by 1000 surface holds the wallpaper color, so the
		// image covers the whole surface.
		assertEquals(color(R.drawable.wallpaper), screen.getPixel(599, 999));
		// Turned: the live bitmap is loaded again at the new size and drawn.
		screen.eraseColor(0);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1000, 600);
		assertEquals(color(R.drawable.wallpaper), screen.getPixel(999, 599));
	}
}
