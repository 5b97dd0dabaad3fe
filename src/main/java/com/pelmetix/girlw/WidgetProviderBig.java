package com.pelmetix.girlw;

/**
 * Size 2, the big widget, drawn by BatteryServiceBig.
 */
public class WidgetProviderBig extends WidgetProvider {
	@Override
	public final int getWidgetSize() {
		return 2;
	}

	@Override
	public final Class<? extends BatteryService> getServiceClass() {
		return BatteryServiceBig.class;
	}
}
