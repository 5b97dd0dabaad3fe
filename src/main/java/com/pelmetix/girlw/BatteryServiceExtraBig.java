/*
 * Battery service reporting size index 3, the extra-big widget provider.
 */
package com.pelmetix.girlw;

public class BatteryServiceExtraBig extends BatteryService {
	@Override
	public final int getWidgetSize() {
		return 3;
	}	
}
