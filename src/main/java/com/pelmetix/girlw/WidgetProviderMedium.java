package com.pelmetix.girlw;

/**
 * Size 1, the medium widget, drawn by BatteryServiceMedium.
 */
public class WidgetProviderMedium extends WidgetProvider {
	@Override
	public final int getWidgetSize() {
		return 1;
	}

	@Override
	public final Class<? extends BatteryService> getServiceClass() {
		return BatteryServiceMedium.class;
	}
}
