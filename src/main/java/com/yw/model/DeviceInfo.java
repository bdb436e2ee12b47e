/*
 * A plain record with public fields and no logic; course and stopMinutes are strings, so readers
 * must parse them.
 */
package com.yw.model;

/** One device's last position and state as the tracking server gave it. */
public class DeviceInfo {

	public int		id;
	public String	name;
	public String	positionTime;
	public double	lat;
	public double	lng;
	public String	course;
	public double	speed;
	public boolean	isStop;
	/** Minutes since the device stopped. */
	public String	stopMinutes;
	/** 0 LBS, 1 GPS, 2 WiFi, 4 BeiDou, 5 GLONASS. */
	public int		locationType;
	/** 0 no data, 1 offline, 2 stopped, 3 moving, 4 over speed. */
	public int		status;
	public String	statusNote;
	public String	work;
	public String	iccid;
}
