package com.pelmetix.girlw;

/**
 * One battery reading, as the service's receiver fills it and AppSettings keeps it per widget size.
 */
public class BatteryStatus {
	public int level;
	public int scale;
	public int healthCode;
	public int pluggedCode;
	public int statusCode;
	public int temperature;
	public int voltage;
	public String technology;
}
