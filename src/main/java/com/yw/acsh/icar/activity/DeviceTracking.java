/*
 * Shows one tracked device's latest reported position on a map, together with the phone's own
 * location, and refreshes it on a countdown. While the activity is resumed, a background thread
 * posts a tick to countdownHandler once a second. When countdown reaches zero, that handler calls
 * requestTracking. onRequestResult routes each server reply by its request code, and a tracking
 * reply becomes a DeviceInfo that trackingHandler draws as a marker, an info text, an address, a
 * track line and a distance label. The phone position comes in through the map fragment's location
 * listener. mode picks which point the camera follows, and onResume resets state whenever the
 * selected device changes.
 */
package com.yw.acsh.icar.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.acsh.icar.R;
import com.yw.acsh.icar.service.Alert;
import com.yw.map.GeoPoint;
import com.yw.map.MapFragment;
import com.yw.map.MapUpdate;
import com.yw.map.MapConstants;
import com.yw.map.Marker;
import com.yw.map.MapListeners;
import com.yw.map.Polyline;
import com.yw.map.utils.DistanceUtil;
import com.yw.model.DeviceInfo;
import com.yw.util.Application;
import com.yw.util.MapIcons;
import com.yw.util.NetRequest;
import com.yw.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTracking extends BActivity implements View.OnClickListener, NetRequest.RequestListener, Marker.MarkerClickListener {

	/**
	 * Reloaded from UserSession on every onResume and sent as DeviceID with each GetTracking
	 * request.
	 */
	private int							deviceId			= 0;
	private DeviceInfo					device;

	/**
	 * Device position after MapFragment.toGeoPoint; null until the first good tracking reply, and
	 * cleared again on a failure state or a device change.
	 */
	private GeoPoint					deviceLocation;
	/**
	 * Phone position from the map's my-location listener; fixes at or near 0,0 are never stored
	 * here.
	 */
	private GeoPoint					currentLocation;

	private MapFragment					mapFragment			= null;
	/**
	 * Number of ticks between tracking requests; each tick is one second when only the refresh
	 * thread posts. Example: countdown 1 drops to 0 on the next tick, a request is sent, and
	 * countdown is reset to 15.
	 */
	private int							refreshInterval		= 15;
	private int							countdown			= 15;
	/**
	 * One-shot flag: the next tracking update opens the info window and recenters, after which
	 * trackingHandler clears it.
	 */
	boolean								shouldCenter		= false;
	/**
	 * In mode 0, only the first phone fix after onCreate triggers fitBothMarkers.
	 */
	boolean								firstLocation		= false;
	private Thread						refreshThread		= null;
	private int							mode				= 0;									// 0
																									// 双显，
																									// 1
																									// 手机，2设备
	private TextView					addressView;
	private TextView					countdownView;
	private CheckBox					locationCheck;
	private CheckBox					deviceCheck;
	private int							permissionRequestCode = 1;
	/**
	 * Starts at 0, so the first onResume with a nonzero device id takes the reset branch.
	 */
	int									lastDeviceId;
	/** android 6.0 后运行时权限申请 */
	private void requestLocationPermissions() {
		// Runtime permission checks exist only from Android 6.0; earlier versions grant these at
		// install.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		// If any one of the five is missing, all five are requested together.
		if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.VIBRATE }, permissionRequestCode);
		}
	}

	/**
	 * Created during construction on the main thread, so its messages run on the main thread and
	 * may touch views; each message is one countdown tick.
	 */
	private Handler	countdownHandler	= new Handler() {

											@Override
											public void handleMessage(Message msg) {

												try {
													super.handleMessage(msg);
													countdown--;
													if (countdown <= 0) {
														// The request goes out before the reset, so the
														// label right after a request shows the full
														// interval.
														requestTracking();
														countdown = refreshInterval;
													}
													// Fills the "#n" placeholder in the countdown string
													// with the seconds left.
													countdownView.setText(getResources().getString(R.string.refreshCountdown).replace("#n", String.valueOf(countdown)));
												}
												catch (Exception e) {

													e.printStackTrace();
												}
											}
										};

	int									model;
	/**
	 * Passed as the third NetRequest argument of the next tracking request; true at start and
	 * after a refresh button, false once any request is sent.
	 */
	private boolean						firstFetch			= true;
	/**
	 * While true, updateAddress first puts the wait text in the address view; only the server
	 * lookup path clears it.
	 */
	private boolean						showWaitText		= true;

	/**
	 * Each message sends one CR command; only the refresh buttons post to it.
	 */
	private Handler refreshHandler = new Handler() {

											@Override
											public void handleMessage(Message msg) {
												
												try {
													super.handleMessage(msg);
													sendCheckCommand();
												}
												catch (Exception e) {

													e.printStackTrace();
												}
											}
										};

	/**
	 * Gates my-location handling so fixes that arrive while paused are stored but move nothing.
	 */
	private boolean		resumed;

	/**
	 * Sends the CR command for the session device, using the model found in onResume; the reply
	 * returns to onRequestResult under code 101.
	 */
	private void sendCheckCommand() {

		NetRequest request = new NetRequest(this, 101, false, "SendCommandByAPP");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", UserSession.getInstance(this).getDeviceId());
		params.put("CommandType", "CR");
		params.put("Model", String.valueOf(model));
		params.put("Paramter", "");
		request.setOnResultListener(this);
		request.send(params);
	}

	/**
	 * Same request as sendCheckCommand but with the TOUCHUAN type and a fixed parameter; the reply
	 * comes back under code 102.
	 */
	private void sendTouchCommand() {
		NetRequest request = new NetRequest(this, 102, false, "SendCommandByAPP");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", UserSession.getInstance(this).getDeviceId());
		params.put("CommandType", "TOUCHUAN");
		params.put("Model", String.valueOf(model));
		params.put("Paramter", "DMSC#");
		request.setOnResultListener(this);
		request.send(params);

	}

	/**
	 * Shows the device-to-phone distance, a same-location text, or nothing.
	 */
	private void updateDistanceLabel() {

		// Hidden when either point is missing or the phone latitude or longitude is exactly 0 or
		// -1.
		if (deviceLocation == null || currentLocation == null || currentLocation.getGeoLat() == 0 || currentLocation.getGeoLng() == 0 || currentLocation.getGeoLat() == -1 || currentLocation.getGeoLng() == -1) {
			findViewById(R.id.distanceInfo).setVisibility(View.GONE);
			return;
		}

		findViewById(R.id.distanceInfo).setVisibility(View.VISIBLE);

		// The distance is handled in metres by the m/km labels below.
		double d = DistanceUtil.getDistance(deviceLocation.getGeoLat(), deviceLocation.getGeoLng(), currentLocation.getGeoLat(), currentLocation.getGeoLng());
		// Over 3,000,000 m the label is hidden instead of shown.
		if (d > 3000000) {
			findViewById(R.id.distanceInfo).setVisibility(View.GONE);
		}
		else if ((device.locationType == 2 && d <= 200) || (device.locationType == 0 && d <= 500)) {
			((TextView) findViewById(R.id.tvDistance)).setText(getString(R.string.sameLocation));
		}
		else {
			// Whole metres under 1000, otherwise kilometres truncated: 850.7 shows "850m" and 1999
			// shows "1km".
			if (d < 1000) {
				((TextView) findViewById(R.id.tvDistance)).setText(getResources().getString(R.string.distance) + " " + (int) d + "m");
			}
			else {
				((TextView) findViewById(R.id.tvDistance)).setText(getResources().getString(R.string.distance) + " " + (int) (d / 1000) + "km");
			}
		}
	}

	/**
	 * With both points, the camera fits them both; with only one, it zooms to 16 on that point;
	 * with neither, it stays put.
	 */
	private void fitBothMarkers() {

		if (currentLocation != null && deviceLocation != null) {
			List<GeoPoint> geoPoints = new LinkedList<GeoPoint>();
			geoPoints.add(deviceLocation);
			geoPoints.add(currentLocation);
			mapFragment.fitPoints(geoPoints);
		}
		else if (deviceLocation != null) {

			MapUpdate cu = new MapUpdate();
			cu.setZoom(16);
			cu.setTarget(deviceLocation);
			mapFragment.animateTo(cu);
		}
		else if (currentLocation != null) {
			MapUpdate cu = new MapUpdate();
			cu.setZoom(16);
			cu.setTarget(currentLocation);
			mapFragment.animateTo(cu);
		}
	}

	/**
	 * Looks up a text address for loc; the answer lands in the address view through one of two
	 * callbacks.
	 */
	private void updateAddress(GeoPoint loc) {

		if (showWaitText) {
			addressView.setText(UserSession.getInstance(this).getDeviceName() + ":" + getResources().getString(R.string.pleaseWait));
		}
		// Matches locale strings such as zh_CN. These go to the server lookup, whose reply arrives
		// under code 200 in the last branch of onRequestResult; all others use the map's reverse
		// geocoder and the onGeocode listener.
		if (Locale.getDefault().toString().toLowerCase().contains("zh") && Locale.getDefault().toString().toLowerCase().contains("cn")) {

			NetRequest request = new NetRequest(this, 200, false, "GetAddressByLatlng");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("Lat", String.valueOf(loc.getLat()));
			params.put("Lng", String.valueOf(loc.getLng()));
			params.put("MapType", MapFragment.getMapTypeName());
			params.put("Language", Locale.getDefault().toString());
			request.setOnResultListener(this);
			request.send(params);
			// Later automatic refreshes keep the previous address shown until the new one arrives;
			// the refresh buttons set the flag again.
			showWaitText = false;
		}
		else {
			mapFragment.reverseGeocode(loc);
		}
	}

	/**
	 * Asks for the latest position of deviceId; the reply is handled under code 0. Model is always
	 * sent as 0 here, not the model field.
	 */
	private void requestTracking() {

		NetRequest request = new NetRequest(this, 0, firstFetch, "GetTracking");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		params.put("Model", 0);
		params.put("TimeZones", UserSession.getInstance(this).getTimeZone());
		params.put("MapType", MapFragment.getMapTypeName());
		params.put("Language", Locale.getDefault().toString());
		request.setOnResultListener(this);
		request.send(params);
		firstFetch = false;

	}

	/**
	 * On confirm, it clears the shared caches and the session token, exits the app and stops the
	 * Alert service; cancel just closes the dialog.
	 */
	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.doYouWantToQuit);
		builder.setTitle(R.string.reminder);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Application.cachedList = new ArrayList<>();
				Application.cachedMap = new HashMap<>();
				UserSession.getInstance(DeviceTracking.this).setToken("");
				Application.getInstance().exitApp();
				Intent intent = new Intent();
				intent.setClass(DeviceTracking.this, Alert.class);
				stopService(intent);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * A single polyline, reused, that joins the device and the phone; it is created on first use.
	 */
	Polyline	trackLine;

	/**
	 * Needs both points; each call replaces the line's points with the current device and phone
	 * positions and hands it to the map again.
	 */
	public void drawTrack() {
		if (deviceLocation == null || currentLocation == null) {
			return;
		}
		if (trackLine == null) {
			trackLine = new Polyline();
			trackLine.setColor(Color.rgb(0x00, 0x99, 0xfc));
			trackLine.setWidth(10);
		}
		List<GeoPoint> trackPoints = new ArrayList<GeoPoint>();
		trackPoints.add(deviceLocation);
		trackPoints.add(currentLocation);
		trackLine.setPoints(trackPoints);
		mapFragment.addPolyline(trackLine);
	}

	/**
	 * Created on the first tracking update and reused after that, with only its position, icon and
	 * info changing.
	 */
	Marker	deviceMarker;

	@Override
	public void onMarkerClick(Marker m) {

		mapFragment.showInfoWindow(m);
	}

	/**
	 * The code is the one passed to NetRequest: 0 is tracking, 101 is the CR command,
	 * 102 is the TOUCHUAN command, and anything else, such as 200, is the server address lookup.
	 */
	@Override
	public void onRequestResult(String tag, int code, String result) {

		// Any nonzero state means no usable position.
		if (code == 0) {
			try {
				JSONObject data = new JSONObject(result);
				if (data.getInt("state") != 0) {

					// mode 1 hands the camera to the phone, and a null device makes
					// trackingHandler return without drawing.
					device = null;
					deviceLocation = null;
					mode = 1;
					mapFragment.removeMarkers();
					mapFragment.clear();
					addressView.setText(UserSession.getInstance(this).getDeviceName() + ":" + getString(R.string.noConnection));
					((TextView) findViewById(R.id.tvDistance)).setText(R.string.distance);
					findViewById(R.id.distanceInfo).setVisibility(View.GONE);

				}
				else {

					device = new DeviceInfo();
					device.id = UserSession.getInstance(this).getDeviceId();
					device.name = UserSession.getInstance(this).getDeviceName();
					device.positionTime = data.getString("positionTime");
					// The server sends these numbers as strings, so they are parsed here rather
					// than read with getDouble.
					device.lng = Double.parseDouble(data.getString("lng"));
					device.lat = Double.parseDouble(data.getString("lat"));
					device.course = data.getString("course");
					device.speed = Double.parseDouble(data.getString("speed"));
					device.isStop = data.getInt("isStop") == 1;
					// stm is optional; a missing key leaves stopMinutes unset, and the rest of the
					// parse goes on.
					try {
						device.stopMinutes = data.getString("stm");
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					device.locationType = data.getInt("isGPS");
					device.statusNote = "";
					// status may be "code-note", so "2-abc" gives status 2 and note "abc"; a plain
					// value such as "3" is read as an int.
					if (data.getString("status").indexOf("-") >= 0) {

						String[] parts = data.getString("status").split("-");
						device.status = Integer.parseInt(parts[0]);
						if (parts.length > 1) {
							device.statusNote = parts[1];
						}
					}
					else {

						device.status = data.getInt("status");
					}
					if (data.has("work")) {
						device.work = data.getString("work");
					}
					if (data.has("iccid")) {
						device.iccid = data.getString("iccid");
					}
				}

				// The drawing is queued to trackingHandler on the main thread instead of being
				// done inline.
				trackingHandler.sendEmptyMessage(0);
			}
			catch (JSONException e) {

				e.printStackTrace();
			}
		}
		else if (code == 101) {

			// CR replies -1 to -3 each show a toast; -4 and any other value show nothing.
			if (result.equals("-1")) {
				Toast.makeText(this, R.string.sendCommandF1, 3000).show();
			}
			else if (result.equals("-2")) {
				Toast.makeText(this, R.string.sendCommandF2, 3000).show();
			}
			else if (result.equals("-3")) {
				Toast.makeText(this, R.string.sendCommandF3, 3000).show();
			}
			else if (result.equals("-4")) {
			}
		}
		else if (code == 102) {
			// TOUCHUAN replies -1 to -5 map to sendCommandF1 to F5, and any other reply, success
			// included, shows sendCommandF6.
			if (result.equals("-1")) {
				Toast.makeText(this, R.string.sendCommandF1, 3000).show();
			}
			else if (result.equals("-2")) {
				Toast.makeText(this, R.string.sendCommandF2, 3000).show();
			}
			else if (result.equals("-3")) {
				Toast.makeText(this, R.string.sendCommandF3, 3000).show();
			}
			else if (result.equals("-4")) {
				Toast.makeText(this, R.string.sendCommandF4, 3000).show();
			}
			else if (result.equals("-5")) {
				Toast.makeText(this, R.string.sendCommandF5, 3000).show();
			}
			else {
				Toast.makeText(this, R.string.sendCommandF6, 3000).show();
			}
		}
		else {

			// An empty address hides the view instead of showing only the device name.
			if (result.length() > 0) {
				addressView.setVisibility(View.VISIBLE);
				addressView.setText(UserSession.getInstance(this).getDeviceName() + ":" + result);

			}
			else {
				addressView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Turns the parsed device into the map's marker, info text, camera move, track line and
	 * distance label.
	 */
	private Handler	trackingHandler		= new Handler() {

											@Override
											public void handleMessage(Message msg) {

												try {
													super.handleMessage(msg);
													if (device == null)
														return;
													GeoPoint location = MapFragment.toGeoPoint(device.lat, device.lng);

													if (deviceLocation != null) {

														// When the position has changed, a green segment
														// from the old point to the new one is drawn, with a
														// new polyline for each move.
														if (deviceLocation.getLng() != location.getLng() || deviceLocation.getLat() != location.getLat()) {
															drawMoveLine(deviceLocation, location);
														}
													}
													deviceLocation = location;
													// The address is looked up again on every update,
													// even when the position is unchanged.
													updateAddress(deviceLocation);
													if (deviceMarker == null) {

														deviceMarker = new Marker();
														deviceMarker.setId("marker_" + deviceId);
														deviceMarker.setAnchor(MapConstants.DEFAULT_ANCHOR);
														deviceMarker.setOnMarkerClickListener(DeviceTracking.this);
													}
													deviceMarker.setPosition(deviceLocation);
													// course arrives as a string and is parsed to an int
													// for the heading icon, and again below for the
													// direction name.
													deviceMarker.setIcon(MapIcons.getMarkerIcon(Integer.parseInt(device.course), device.status));

													String statusName = "";

													// Only statuses 0 to 4 have names; any other value
													// leaves statusName empty.
													switch (device.status)
													{

														case 0:
															statusName = getResources().getString(R.string.deviceStatusNoData);
															break;
														case 1:
															statusName = getResources().getString(R.string.deviceStatusOffline);
															break;
														case 2:
															statusName = getResources().getString(R.string.deviceStatusStoped);
															break;
														case 3:
															statusName = getResources().getString(R.string.deviceStatusMoving);
															break;
														case 4:
															statusName = getResources().getString(R.string.deviceStatusOverSpeed);
															break;

													}
													if (device.statusNote != null && device.statusNote.length() > 0) {
														statusName += "\n" + device.statusNote;
													}

													String locationTypeName = "";
													switch (device.locationType) {
														case 0:
															locationTypeName = "LBS";
															break;
														case 1:
															locationTypeName = getResources().getString(R.string.gps);
															break;
														case 2:
															locationTypeName = "WIFI";
															break;
														case 3:
															locationTypeName = "";
															break;
														case 4:
															locationTypeName = "北斗";
															break;
														case 5:
															locationTypeName = "GLONASS";
															break;
														default:
															break;
													}

													// locationTypeName is empty for location type 3 and for unknown
													// types.
													String info = device.name + " " + locationTypeName + " " + statusName + "\n";

													// work and iccid get their own lines only when the
													// server sent them.
													if (!TextUtils.isEmpty(device.work)) {

														info += device.work + "\n";
													}
													if (!TextUtils.isEmpty(device.iccid)) {
														info += "iccid:" + device.iccid + "\n";
													}
													info += device.positionTime + "\n" + getResources().getString(R.string.tvLabelSpeed) + ":" + device.speed + "Km/h  " + getResources().getString(R.string.direction) + ":" + getResources().getString(MapIcons.getDirectionName(Integer.parseInt(device.course)));

													// stopMinutes splits into days, hours and minutes:
													// 1565 gives 1 day (1565/1440), 2 hours (125/60) and
													// 5 minutes. Hours still show as 0 when days are
													// present, as with 1445, which gives 1 day 0 hours 5
													// min. Minutes always show.
													if (device.isStop && device.stopMinutes != null && device.stopMinutes.length() > 0) {

														int day = Integer.parseInt(device.stopMinutes) / (24 * 60);
														int hour = (Integer.parseInt(device.stopMinutes) - day * 24 * 60) / 60;
														int min = Integer.parseInt(device.stopMinutes) - day * 24 * 60 - hour * 60;
														info += "\n" + getResources().getString(R.string.stopTime) + ":";
														if (day > 0) {
															info += day + getResources().getString(R.string.day);
														}
														else {
															info += "";
														}

														if (hour > 0 || day > 0) {
															info += hour + getResources().getString(R.string.hour);
														}
														else {
															info += "";
														}

														info += min + getResources().getString(R.string.minute);
													}

													deviceMarker.setInfo(info);

													mapFragment.addMarker(deviceMarker);
													if (shouldCenter) {

														mapFragment.showInfoWindow(deviceMarker);
													}

													// Mode 2 follows the device on every update but
													// zooms to 16 only on a centering update. Mode 0
													// refits only when shouldCenter is set, and mode 1
													// leaves the camera alone.
													if (mode == 2) {
														MapUpdate cu = new MapUpdate();
														cu.setTarget(deviceLocation);
														if (shouldCenter) cu.setZoom(16);
														mapFragment.animateTo(cu);
													}
													else if (mode == 0) {
														if (shouldCenter) {
															fitBothMarkers();
														}
													}

													// Cleared before drawing, so only the first update
													// after a refresh or a device change recenters.
													shouldCenter = false;
													drawTrack();
													updateDistanceLabel();
												}
												catch (Exception e) {
													e.printStackTrace();
												}
											}
										};

	/**
	 * Draws one green segment for each observed move; the segments are added to the map and never
	 * kept in a field.
	 */
	public void drawMoveLine(GeoPoint oldPoint, GeoPoint newPoint) {
		Polyline moveLine = new Polyline();
		moveLine.setColor(Color.rgb(0x00, 0xff, 0x33));
		moveLine.setWidth(10);
		List<GeoPoint> moveLinePoints = new ArrayList<GeoPoint>();
		moveLinePoints.add(oldPoint);
		moveLinePoints.add(newPoint);
		moveLine.setPoints(moveLinePoints);
		mapFragment.addPolyline(moveLine);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.back:
				startActivity(new Intent(this, Home.class));
				break;
			case R.id.more:
				startActivity(new Intent(this, Setting.class));
				break;
			case R.id.street:
				if (deviceLocation == null) {
					break;
				}
				try {
					Uri gmmIntentUri;
					// For locales such as zh_HK on the Google map type, Google coordinates are
					// used; every other case uses the geo coordinates.
					if (Locale.getDefault().toString().toLowerCase().contains("zh") && Locale.getDefault().toString().toLowerCase().contains("hk")) {
						if (MapFragment.getMapTypeName().toLowerCase().equals("google")) {
							gmmIntentUri = Uri.parse("geo:" + deviceLocation.getGoogleLat() + "," + deviceLocation.getGoogleLng());
						}
						else {
							gmmIntentUri = Uri.parse("geo:" + deviceLocation.getGeoLat() + "," + deviceLocation.getGeoLng());
						}
					}
					else {
						gmmIntentUri = Uri.parse("geo:" + deviceLocation.getGeoLat() + "," + deviceLocation.getGeoLng());
					}
					// An external map app handles the geo: URI; when no app handles it, a toast is
					// shown instead.
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

					startActivity(mapIntent);
				}
				catch (ActivityNotFoundException e) {
					Toast.makeText(this, getResources().getString(R.string.toNavi), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.pano:
				if (mapFragment.getMapType() == MapFragment.MAP_GOOGLE) {
					startActivity(new Intent(this, PanoViewG.class));
				}
				else {
					startActivity(new Intent(this, PanoViewB.class));
				}
				break;
			// Setting countdown to 1 and posting a tick drops it to 0 at once, so tracking is
			// requested right away, recentered, and followed by a CR command.
			case R.id.refresh:
				showWaitText = true;
				firstFetch = true;
				shouldCenter = true;
				countdown = 1;
				countdownHandler.sendEmptyMessage(0);
				refreshHandler.sendEmptyMessage(0);
				break;
			// Same as refresh, plus the TOUCHUAN command.
			case R.id.refreshNew:
				showWaitText = true;
				firstFetch = true;
				shouldCenter = true;
				countdown = 1;
				countdownHandler.sendEmptyMessage(0);
				refreshHandler.sendEmptyMessage(0);
				sendTouchCommand();
				break;
			// Clears both follow toggles and returns to mode 0 with both points in view.
			case R.id.fitZoom:
				deviceCheck.setChecked(false);
				locationCheck.setChecked(false);
				mode = 0;
				fitBothMarkers();
				break;
			case R.id.myLocation:
				// The CheckBox has already toggled by the time onClick runs, so isChecked is its
				// new state.
				if (locationCheck.isChecked()) {
					deviceCheck.setChecked(false);
					if (currentLocation != null) {
						MapUpdate cu = new MapUpdate();
						cu.setZoom(16);
						cu.setTarget(currentLocation);
						mapFragment.animateTo(cu);
					}
					mode = 1;
				}
				else {

					mode = 0;
				}
				break;
			case R.id.deviceLocation:

				if (deviceCheck.isChecked()) {
					locationCheck.setChecked(false);

					if (deviceLocation != null) {
						MapUpdate cu = new MapUpdate();
						cu.setZoom(16);
						cu.setTarget(deviceLocation);
						mapFragment.animateTo(cu);
					}
					mode = 2;
				}
				else {

					mode = 0;
				}
				break;
			case R.id.panoView:
				{
					Intent intent = new Intent();
					intent.setClass(this, Audio.class);
					startActivity(intent);
					break;
				}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		shouldCenter = true;
		firstLocation = true;
		// The layout must hold every view id looked up below, or findViewById returns null.
		setContentView(R.layout.devicetracking);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.refresh).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);
		findViewById(R.id.street).setOnClickListener(this);
		findViewById(R.id.pano).setOnClickListener(this);
		findViewById(R.id.fitZoom).setOnClickListener(this);
		findViewById(R.id.myLocation).setOnClickListener(this);
		findViewById(R.id.deviceLocation).setOnClickListener(this);
		findViewById(R.id.panoView).setOnClickListener(this);
		findViewById(R.id.refreshNew).setOnClickListener(this);
		locationCheck = findViewById(R.id.myLocation);
		deviceCheck = findViewById(R.id.deviceLocation);

		addressView = findViewById(R.id.tv_GPRS);
		addressView.setText(UserSession.getInstance(this).getDeviceName() + ":" + getResources().getString(R.string.pleaseWait));

		countdownView = findViewById(R.id.refreshCountDownTime);
		mapFragment = MapFragment.newInstance();

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, mapFragment);
		transaction.commit();

		mapFragment.setMyLocationEnabled(true);
		// In modes 1 and 2, when a camera move settles more than 0.00001 degrees from the followed
		// point, the camera animates back, which locks the view; mode 0 leaves it free.
		mapFragment.setOnFMapStatusChangedListener(new MapListeners.MapStatusListener() {

			@Override
			public void onMapStatusChangeFinish(MapUpdate mapStatusUpdate) {

				GeoPoint ct = null;
				if (mode == 1) {

					ct = currentLocation;
				}
				else if (mode == 2) {

					ct = deviceLocation;
				}

				if (ct != null) {
					if (Math.abs(ct.getGeoLat() - mapStatusUpdate.getTarget().getGeoLat()) > 0.00001 || Math.abs(ct.getGeoLng() - mapStatusUpdate.getTarget().getGeoLng()) > 0.00001) {
						MapUpdate cu = new MapUpdate();
						cu.setTarget(ct);
						mapFragment.animateTo(cu);
					}
				}
			}

		});
		mapFragment.setOnFMyLocationListener(new MapListeners.MyLocationListener() {

			@Override
			public void onMyLocationChanged(GeoPoint geoPoint) {

				// Drops null fixes and any fix within 1e-8 of 0,0 on both axes.
				if (geoPoint == null || (geoPoint.getGeoLat() == 0 && geoPoint.getGeoLng() == 0)) {
					return;
				}
				if (geoPoint.getGeoLat() < 0.00000001 && geoPoint.getGeoLng() < 0.00000001 && geoPoint.getGeoLat() > -0.00000001 && geoPoint.getGeoLng() > -0.00000001) {
					return;
				}

				currentLocation = geoPoint;
				// Fixes that arrive while paused update currentLocation only; the camera, line and
				// label wait for the next fix after resume.
				if (resumed) {

					if (mode == 0) {

						if (firstLocation) {
							fitBothMarkers();
						}
					}
					else if (mode == 1) {

						MapUpdate cu = new MapUpdate();
						cu.setTarget(currentLocation);
						mapFragment.animateTo(cu);
					}
					firstLocation = false;
					drawTrack();
					updateDistanceLabel();
				}
			}
		});
		mapFragment.setOnGeocodeListener(new MapListeners.GeocodeListener() {

			@Override
			public void onGeocode(String address) {

				if (address.length() > 0) {
					addressView.setVisibility(View.VISIBLE);
					addressView.setText(UserSession.getInstance(DeviceTracking.this).getDeviceName() + ":" + address);

				}
				else {
					addressView.setVisibility(View.GONE);
				}

			}
		});

		// 放大
		findViewById(R.id.zoomup).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each zoom button is disabled at its limit, and the other is enabled again.
				mapFragment.zoomTo(mapFragment.getMapStatus().getZoom() + 1);
				if (mapFragment.getMapStatus().getZoom() >= mapFragment.getMaxZoomLevel()) {
					findViewById(R.id.zoomup).setEnabled(false);
				}
				findViewById(R.id.zoomdown).setEnabled(true);
			}
		});

		// 缩小
		findViewById(R.id.zoomdown).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mapFragment.zoomTo(mapFragment.getMapStatus().getZoom() - 1);
				if (mapFragment.getMapStatus().getZoom() <= mapFragment.getMinZoomLevel()) {
					findViewById(R.id.zoomdown).setEnabled(false);
				}
				findViewById(R.id.zoomup).setEnabled(true);
			}
		});

		((CheckBox) findViewById(R.id.tv_traffic)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				mapFragment.getMapStatus();

				// Keeps the current map type and switches only the traffic layer.
				if (((CheckBox) findViewById(R.id.tv_traffic)).isChecked()) {
					mapFragment.setMapType(mapFragment.getMapType(), MapFragment.LAYER_TRAFFIC);
				}
				else {
					mapFragment.setMapType(mapFragment.getMapType(), MapFragment.LAYER_NORMAL);
				}

			}
		});

		// Runs onClick for the device toggle as if tapped, so mode and the camera follow its
		// resulting checked state.
		findViewById(R.id.deviceLocation).performClick();

		Intent intent = new Intent();

		intent.setClass(this, Alert.class);

		// From Android 8.0, a service that must run in the foreground is started with
		// startForegroundService.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			startForegroundService(intent);
		}
		else {

			startService(intent);
		}

		requestLocationPermissions();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as handled; only the first back press, not a repeat, opens the
		// exit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
		}
		return true;
	}

	@Override
	protected void onPause() {

		// Interrupting the thread wakes its sleep with InterruptedException, which ends the loop,
		// so no ticks come while paused.
		resumed = false;
		if (refreshThread != null) {

			refreshThread.interrupt();
		}
		mapFragment.onPause();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (1 == grantResults.length) {
			// 同意授权 or 拒绝授权弹框, 回调结果
			int ret = grantResults[0];
		}
	}

	@Override
	protected void onResume() {

		resumed = true;

		// Makes the first tick after resuming request tracking at once.
		countdown = 1;

		deviceId = UserSession.getInstance(DeviceTracking.this).getDeviceId();
		// A new device gets a fresh start: recentering, device-follow mode and a lookup of its
		// model. Clearing the map and deviceLocation keeps a move line from being drawn from the
		// old device's position.
		if (lastDeviceId != deviceId) {
			lastDeviceId = deviceId;
			shouldCenter = true;
			mode = 2;
			countdownHandler.sendEmptyMessage(0);
			// For login type 0, the model comes from the shared device array entry whose id
			// matches; otherwise it comes from the session.
			if (UserSession.getInstance(DeviceTracking.this).getLoginType() == 0) {
				for (int i = 0; i < Application.getDeviceArray().length(); i++) {

					try {
						JSONObject item = Application.getDeviceArray().getJSONObject(i);

						if (UserSession.getInstance(DeviceTracking.this).getDeviceId() == item.getInt("id")) {
							model = item.getInt("model");
							break;
						}
					}
					catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}
			else {
				model = UserSession.getInstance(DeviceTracking.this).getDeviceModel();
			}
			mapFragment.clear();
			deviceLocation = null;
		}

		// A new thread is made on each resume and posts one tick per second until onPause
		// interrupts it.
		refreshThread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					while (true) {

						countdownHandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					}
				}
				catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		});

		refreshThread.start();

		// The button that opens Audio shows for the listed models or when audio is enabled for the
		// session.
		if (model == 93 || model == 91 || model == 182 || model == 183 || UserSession.getInstance(this).isAudioEnabled() || model == 184 || model == 493) {

			findViewById(R.id.panoView).setVisibility(View.VISIBLE);

		}
		else {

			findViewById(R.id.panoView).setVisibility(View.GONE);
		}

		// Model 493 alone turns on the map feature and shows the second refresh button.
		if (model == 493) {
			mapFragment.setFeatureEnabled(true);
		}
		else {
			mapFragment.setFeatureEnabled(false);

		}

		if (model == 493) {
			findViewById(R.id.refreshNew).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.refreshNew).setVisibility(View.GONE);
		}

		mapFragment.onResume();
		super.onResume();

	}
}
