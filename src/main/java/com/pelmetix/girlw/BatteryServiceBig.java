/*
 * Battery service reporting size index 2, the big widget provider.
 */
package com.pelmetix.girlw;

public class BatteryServiceBig extends BatteryService {
	@Override
	public final int getWidgetSize() {
		return 2;
	}	
}
