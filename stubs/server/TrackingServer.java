/*
 * Keeps each device's latest report in memory and answers Report, GetTracking, SendCommandByAPP
 * and GetAddressByLatlng, either over HTTP on localhost or directly through answer. handle merges
 * the form body and the query into one map, where the query wins a clash, and turns a
 * RuntimeException into 400 and an unknown method into 404. GetTracking's status is 1 after ten
 * silent minutes, otherwise 4 above 120 km/h, 3 when moving and 2 when stopped. Commands are only
 * recorded and are never delivered.
 */
package com.yw.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the tracking server, which commands the trackers and can't be had here. It keeps each
 * device's last report in memory and answers the app's calls from it. Start it from the project's
 * root with `java stubs/server/TrackingServer.java [port]`; the port defaults to the one of the
 * app's serverUrl setting.
 *
 * Report (what a tracker would send): DeviceID, lat, lng, course, speed (km/h), isGPS (0 LBS, 1 GPS,
 * 2 WiFi), and optionally time (an ISO instant, else now), note, work, iccid.
 */
public class TrackingServer {

	/** A device that has sent nothing for this long is offline. */
	static final Duration	OFFLINE_AFTER	= Duration.ofMinutes(10);
	static final double		SPEED_LIMIT		= 120;

	static class Device {
		String			lat, lng, note, work, iccid;
		int				course, isGPS;
		double			speed;
		Instant			time, stoppedSince;
		List<String>	commands	= new ArrayList<>();
	}

	private final Map<String, Device>	devices	= new HashMap<>();
	private final HttpServer			server;

	private TrackingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static TrackingServer start(int port) throws IOException {
		return new TrackingServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	/** The commands sent to the device, each as "type parameter". */
	public synchronized List<String> commands(String deviceId) {
		Device device = devices.get(deviceId);
		return device == null ? List.of() : new ArrayList<>(device.commands);
	}

	public static void main(String[] args) throws IOException {
		int port;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		}
		else {
			Matcher url = Pattern.compile("name=\"serverUrl\">[^<]*:(\\d+)/").matcher(Files.readString(Path.of("src/main/res/values/strings.xml")));
			port = url.find() ? Integer.parseInt(url.group(1)) : 8088;
		}
		start(port);
		System.out.println("Tracking server on http://localhost:" + port + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (exchange.getRequestURI().getRawQuery() != null) {
			form += "&" + exchange.getRequestURI().getRawQuery();
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String method = exchange.getRequestURI().getPath().substring(1);
		int status = 200;
		String answer;
		try {
			answer = answer(method, params);
		}
		catch (RuntimeException e) {
			status = 400;
			answer = String.valueOf(e);
		}
		if (answer == null) {
			status = 404;
			answer = "no method " + method;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Answers one call, as over HTTP; null for an unknown method. */
	public synchronized String answer(String method, Map<String, String> params) {
		Device device = devices.get(params.get("DeviceID"));
		switch (method) {
			case "Report":
				return report(params);
			case "GetTracking":
				return device == null ? "{\"state\":-1}" : tracking(device, ZoneId.of(params.getOrDefault("TimeZones", "Z")));
			case "SendCommandByAPP":
				if (device == null) {
					return "-1";
				}
				device.commands.add(params.get("CommandType") + " " + params.getOrDefault("Paramter", ""));
				return String.valueOf(device.commands.size());
			case "GetAddressByLatlng":
				return String.format(Locale.ROOT, "%.5f, %.5f", Double.parseDouble(params.get("Lat")), Double.parseDouble(params.get("Lng")));
			default:
				return null;
		}
	}

	private String report(Map<String, String> params) {
		String id = params.get("DeviceID");
		if (id == null || params.get("lat") == null || params.get("lng") == null) {
			throw new IllegalArgumentException("DeviceID, lat and lng are needed");
		}
		Device device = devices.computeIfAbsent(id, key -> new Device());
		device.lat = String.valueOf(Double.parseDouble(params.get("lat")));
		device.lng = String.valueOf(Double.parseDouble(params.get("lng")));
		device.course = Integer.parseInt(params.getOrDefault("course", "0"));
		device.speed = Double.parseDouble(params.getOrDefault("speed", "0"));
		device.isGPS = Integer.parseInt(params.getOrDefault("isGPS", "1"));
		device.time = params.containsKey("time") ? Instant.parse(params.get("time")) : Instant.now();
		device.note = params.get("note");
		device.work = params.get("work");
		device.iccid = params.get("iccid");
		if (device.speed > 0) {
			device.stoppedSince = null;
		}
		else if (device.stoppedSince == null) {
			device.stoppedSince = device.time;
		}
		return "0";
	}

	private static String tracking(Device device, ZoneId zone) {
		Instant now = Instant.now();
		int status = Duration.between(device.time, now).compareTo(OFFLINE_AFTER) > 0 ? 1 : device.speed > SPEED_LIMIT ? 4 : device.speed > 0 ? 3 : 2;
		StringBuilder json = new StringBuilder("{\"state\":0");
		field(json, "positionTime", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(device.time.atZone(zone)));
		field(json, "lat", device.lat);
		field(json, "lng", device.lng);
		field(json, "course", String.valueOf(device.course));
		field(json, "speed", String.valueOf(device.speed));
		json.append(",\"isGPS\":").append(device.isGPS).append(",\"isStop\":").append(device.stoppedSince != null ? 1 : 0);
		field(json, "status", status + (device.note != null ? "-" + device.note : ""));
		if (device.stoppedSince != null) {
			field(json, "stm", String.valueOf(Duration.between(device.stoppedSince, now).toMinutes()));
		}
		field(json, "work", device.work);
		field(json, "iccid", device.iccid);
		return json.append('}').toString();
	}

	/** Adds "name":"value" unless the value is null. */
	private static void field(StringBuilder json, String name, String value) {
		if (value == null) {
			return;
		}
		json.append(",\"").append(name).append("\":\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			}
			else if (c < 0x20) {
				json.append(String.format("\\u%04x", (int) c));
			}
			else {
				json.append(c);
			}
		}
		json.append('"');
	}
}
