/*
 * Keeps home-screen battery widgets current by listening for battery broadcasts while the service
 * runs. Each concrete subclass supplies a size index 0 to 3 that picks the widget provider, the
 * saved-status slot and the request code of the tap intent. On each broadcast the receiver builds
 * a BatteryStatus, redraws only if the level or charge status changed since the saved one, then
 * saves it. The widget image is a battery drawable chosen by rounding the percentage up to a
 * multiple of ten, with the percentage drawn over it from digit glyphs. The size calibration is
 * computed once and held in static fields.
 */
package com.pelmetix.girlw;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.pelmetix.girlw2015.R;

public abstract class BatteryService extends Service {
    /**
     * Bounds of the first battery drawable measured; all later layout ratios are taken against
     * these.
     */
    static int widgetWidth;
    static int widgetHeight;
    /**
     * Decode options fixed on the first buildBatteryBitmap call and reused for every later battery
     * drawable.
     */
    static BitmapFactory.Options bitmapOptions;
    BroadcastReceiver batteryReceiver = null;
    /**
     * Each of these four tables holds two layouts: index 1 when widgetWidth is at least 400, index
     * 0 otherwise, in the same units as widgetWidth.
     */
    private static final int[] digitOffsetsY = new int[]{13, 27};
    private static final int[] percentOffsetsX = new int[]{60, 98};
    private static final int[] percentWidths = new int[]{93, 159};
    private static final int[] digitHeights = new int[]{50, 80};
    private static Paint paint = new Paint();
    /**
     * Static, so the first build in the process sets the calibration for every subclass.
     */
    static boolean initialized = false;
    /**
     * Steps the percentage is rounded up to when picking a battery_N drawable.
     */
    private static int levels[] = new int[] { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };

    /**
     * Size index 0 to 3 passed to updateWidgets and saveStatus.
     */
    public abstract int getWidgetSize();

    @Override
    public IBinder onBind(Intent arg0) {
            return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
            // Asks the system to recreate the service after it is killed, which registers the
            // receiver again in onCreate.
            return START_STICKY;
    }

    @Override
    public void onCreate() {
            batteryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                            BatteryStatus status = new BatteryStatus();
                            // The defaults apply only when an extra is absent.
                            status.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                            status.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                            status.healthCode = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
                            status.pluggedCode = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
                            status.statusCode = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
                            status.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                            status.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 35);
                            status.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 3865);

                            // Must run before saveStatus: updateWidgets compares against the saved
                            // status, so saving first would make every reading look unchanged and
                            // skip the redraw.
                            updateWidgets(context, status, getWidgetSize(), false);
                            AppSettings.saveStatus(context, status, getWidgetSize());
                    }
            };
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
            // reading right after registering.
            registerReceiver(batteryReceiver, ifilter);
    }

	@Override
    public void onDestroy() {
            unregisterReceiver(batteryReceiver);
            super.onDestroy();
    }

	public static void updateWidgets(Context context, BatteryStatus status, int batteryType, boolean force) {
        BatteryStatus prevStatus = AppSettings.loadStatus(context, batteryType);
        // Without force, a change in scale, temperature or any other field alone does not redraw;
        // only level or status code does.
        if(prevStatus.level == status.level && prevStatus.statusCode == status.statusCode && !force)
        	return;

		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

		ComponentName cn = null;
		// Index 0 to 3 maps to the small, medium, big and extra-big providers.
		switch (batteryType) {
		case 0:
			cn = new ComponentName(context, WidgetProviderSmall.class);
			break;
		case 1:
			cn = new ComponentName(context, WidgetProviderMedium.class);
			break;
		case 2:
			cn = new ComponentName(context, WidgetProviderBig.class);
			break;
		case 3:
			cn = new ComponentName(context, WidgetProviderExtraBig.class);
			break;
		}

		Intent intent = new Intent(context, BatteryInfo_activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("EXTRA_BATTERY_TYPE", batteryType);

		// batteryType is the request code because PendingIntent identity ignores extras; one code
		// per size keeps each size's EXTRA_BATTERY_TYPE apart.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, batteryType,
				intent, 0);
				
		//baterja
		int levelPercent = BatteryInfo_activity.percent(status.level, status.scale);
        // A 0% reading is drawn as 1%.
        if(levelPercent == 0){
        	levelPercent = 1;
        }
		// One bitmap is built and set on every widget instance of this provider.
		Bitmap bat = buildBatteryBitmap(context, levelPercent);
		
		
		for (int widgetId : widgetManager.getAppWidgetIds(cn)) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

			remoteViews.setOnClickPendingIntent(R.id.widgetMainView, pendingIntent);
			remoteViews.setImageViewBitmap(R.id.imageView_battery, bat);
			
			widgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}
	
	public static Bitmap buildBatteryBitmap(Context context, int level) {		
		Resources res = context.getResources();
		// wczytaj grafike widgetow jesli jeszcze nie wczytana
        if (!initialized) {
            // Set at the start, so the calibration runs only once per process even for later
            // levels and sizes.
            initialized = true;
            int screenWidth = WidgetBitmaps.getScreenWidth(context);
            int screenHeight = WidgetBitmaps.getScreenHeight(context);

            // The reference size comes from the drawable for this first call's level; level 47
            // measures battery_50.
            int battResId = res.getIdentifier("battery_" + roundLevel(level), "drawable", context.getPackageName());

            BitmapFactory.Options op = new BitmapFactory.Options();
            // A bounds-only decode reads width and height without allocating pixels.
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, battResId, op);
            widgetWidth = op.outWidth;
            widgetHeight = op.outHeight;

            bitmapOptions = new BitmapFactory.Options();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                bitmapOptions.inSampleSize = 1;
            } else {
                bitmapOptions.inSampleSize = 2;
            }

            // Downsamples when the drawable is wider than half the shorter screen side: width 600
            // on a 720-wide portrait screen gives 600/360 = 1.67, rounded to 2, and this branch
            // never goes below 2.
            if (screenWidth < screenHeight) {
                if (widgetWidth > screenWidth / 2) {
                    bitmapOptions.inSampleSize = Math.max(Math.round((float) widgetWidth / (float) (screenWidth / 2)), 2);
                }
            } else {
                if (widgetWidth > screenHeight / 2) {
                    bitmapOptions.inSampleSize = Math.max(Math.round((float) widgetWidth / (float) (screenHeight / 2)), 2);
                }
            }

            // Turns off density scaling for the real decodes.
            bitmapOptions.inScaled = false;
        }

        // BitmapFactory returns an immutable bitmap, so the next step copies it to a mutable
        // ARGB_8888 bitmap that the Canvas can draw on.
        Bitmap oryginalLoaded = BitmapFactory.decodeResource(res, res.getIdentifier("battery_" + roundLevel(level), "drawable", context.getPackageName()), bitmapOptions);
        // modyfikowalna kopia
        Bitmap newImage = oryginalLoaded.copy(Bitmap.Config.ARGB_8888, true);

        // ostateczne wymiary cyfr przy dobranej rozdzielczosci ekranu (na bazie
        // rozmiaru zaladowanej grafiki)
        float hratio = (float) newImage.getHeight() / (float) widgetHeight;
        // Digit height is scaled by how the decoded image compares to the reference: a reference
        // of 50 at half height gives 25.
        int digitH = (int) ((float) (digitHeights[(widgetWidth >= 400 ? 1 : 0)]) * hratio);
        
        // Holds up to three digits plus the percent sign; unused slots stay null and are skipped
        // when measuring and drawing.
        Bitmap[] digitsAndPercent = new Bitmap[4];
		int lidx = 0;

        // Level 47 loads digits_4 and digits_7 and puts the percent sign at index 2; level 100
        // loads 1, 0, 0 and puts it at index 3.
        if (level < 10) {
            digitsAndPercent[0] = WidgetBitmaps.loadBitmap(res, res.getIdentifier("digits_" + level, "drawable", context.getPackageName()), -1, digitH);
            lidx++;
        } else if (level < 100) {
            digitsAndPercent[0] = WidgetBitmaps.loadBitmap(res, res.getIdentifier("digits_" + (level / 10), "drawable", context.getPackageName()), -1, digitH);
            digitsAndPercent[1] = WidgetBitmaps.loadBitmap(res, res.getIdentifier("digits_" + (level % 10), "drawable", context.getPackageName()), -1, digitH);
            lidx += 2;
        } else {
            digitsAndPercent[0] = WidgetBitmaps.loadBitmap(res, res.getIdentifier("digits_" + 1, "drawable", context.getPackageName()), -1, digitH);
            int digit0Id = res.getIdentifier("digits_" + 0, "drawable", context.getPackageName());
            digitsAndPercent[1] = WidgetBitmaps.loadBitmap(res, digit0Id, -1, digitH);
            digitsAndPercent[2] = WidgetBitmaps.loadBitmap(res, digit0Id, -1, digitH);
            lidx += 3;
        }
        digitsAndPercent[lidx] = WidgetBitmaps.loadBitmap(res, res.getIdentifier("percent", "drawable", context.getPackageName()), -1, digitH);

        // szerokosc napisu procent
        int percentTotalWidth = 0;
        for (int i = 0; i < digitsAndPercent.length; i++) {
            if (digitsAndPercent[i] != null) {
                percentTotalWidth += digitsAndPercent[i].getWidth();
            }
        }

        float imgWRatio = (float) newImage.getWidth() / (float) widgetWidth;
        float imgHRatio = (float) newImage.getHeight() / (float) widgetHeight;

        int percentX = (int) ((float) percentOffsetsX[(widgetWidth >= 400 ? 1 : 0)] * imgWRatio);
        int percentW = (int) ((float) percentWidths[(widgetWidth >= 400 ? 1 : 0)] * imgWRatio);
        int percentY = (int) ((float) digitOffsetsY[(widgetWidth >= 400 ? 1 : 0)] * imgHRatio);
        
        // Centers the row in the percent box: x 60, width 93 and a row 73 wide start at 60 + 10 =
        // 70.
        int currX = percentX + (percentW - percentTotalWidth) / 2;

        // rysuj cyfry
        Canvas tmpCanvas = new Canvas(newImage);
        for (int i = 0; i < digitsAndPercent.length; i++) {
            if (digitsAndPercent[i] != null) {
				tmpCanvas.drawBitmap(digitsAndPercent[i], currX, percentY, paint);
                currX += digitsAndPercent[i].getWidth();
            }
        }
        return newImage;
    }
	
	/**
	 * Returns the first step at or above level: 47 gives 50, 1 gives 10, 100 gives 100, and
	 * anything above 100 also gives 100.
	 */
	private static int roundLevel(int level){
		for (int i = 0; i < levels.length; i++) {
			if(level <= levels[i]) return levels[i];
		}
		return levels[levels.length - 1];
	}
}
