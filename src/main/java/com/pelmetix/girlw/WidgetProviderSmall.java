package com.pelmetix.girlw;

/**
 * Size 0, the small widget, drawn by BatteryServiceSmall.
 */
public class WidgetProviderSmall extends WidgetProvider {
	@Override
	public final int getWidgetSize() {
		return 0;
	}

	@Override
	public final Class<? extends BatteryService> getServiceClass() {
		return BatteryServiceSmall.class;
	}
}
