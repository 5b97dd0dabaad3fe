/*
 * Battery service reporting size index 0, the small widget provider.
 */
package com.pelmetix.girlw;

public class BatteryServiceSmall extends BatteryService {
	@Override
	public final int getWidgetSize() {
		return 0;
	}	
}
