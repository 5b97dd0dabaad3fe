package com.pelmetix.girlw;

/**
 * Size 3, the extra big widget, drawn by BatteryServiceExtraBig.
 */
public class WidgetProviderExtraBig extends WidgetProvider {
	@Override
	public final int getWidgetSize() {
		return 3;
	}

	@Override
	public final Class<? extends BatteryService> getServiceClass() {
		return BatteryServiceExtraBig.class;
	}
}
