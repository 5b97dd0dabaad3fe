/*
 * Battery service reporting size index 1, the medium widget provider.
 */
package com.pelmetix.girlw;

public class BatteryServiceMedium extends BatteryService {
	@Override
	public final int getWidgetSize() {
		return 1;
	}	
}
