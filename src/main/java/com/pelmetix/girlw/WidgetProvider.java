package com.pelmetix.girlw;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * One subclass per widget size. Placing a widget starts the battery service of its size; removing
 * the last one stops it.
 */
public abstract class WidgetProvider extends AppWidgetProvider {
	public abstract int getWidgetSize();

	public abstract Class<? extends BatteryService> getServiceClass();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, getServiceClass()));
		// Forced, so a widget added while the service already runs is drawn at once.
		BatteryService.updateWidgets(context, AppSettings.loadStatus(context, getWidgetSize()), getWidgetSize(), true);
	}

	@Override
	public void onDisabled(Context context) {
		context.stopService(new Intent(context, getServiceClass()));
	}
}
