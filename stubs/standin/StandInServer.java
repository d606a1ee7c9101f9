/*
 * Stand-in for the two web services that the app calls and that can't be reached here: the bus
 * arrivals and stop markers service, and the geocoder. It answers on 127.0.0.1 port 80, which
 * stubs/hosts maps both host names to, from the stops and places in london.txt beside it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class StandInServer {
	private static final int HORIZON_SECONDS = 30 * 60;

	private final List<String[]> stops = new ArrayList<String[]>();
	private final List<String[]> places = new ArrayList<String[]>();

	private static HttpServer running;

	/**
	 * Starts the server once and returns it; null when another class loader's server has the port.
	 */
	public static synchronized HttpServer start() throws IOException {
		if (running != null)
			return running;
		try {
			running = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException alreadyRunning) {
			return null;
		}
		StandInServer server = new StandInServer();
		running.createContext("/stopBoard/", exchange -> reply(exchange, server.stopBoard(exchange.getRequestURI().getPath())));
		running.createContext("/markers/", exchange -> reply(exchange, server.markers(exchange.getRequestURI().getPath())));
		running.createContext("/maps/api/geocode/json", exchange -> reply(exchange, server.geocode(exchange.getRequestURI().getQuery())));
		running.start();
		return running;
	}

	StandInServer() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				StandInServer.class.getResourceAsStream("london.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] f = line.split("\\|");
			if (f[0].equals("stop"))
				stops.add(f);
			else if (f[0].equals("place"))
				places.add(f);
		}
		in.close();
	}

	/**
	 * The buses of each route of the stop due within the next 30 minutes, soonest first. Each
	 * route runs every so many minutes, at an offset taken from the stop and route ids.
	 */
	String stopBoard(String path) {
		String id = path.split("/")[2];
		LocalTime now = LocalTime.now();
		int nowSec = now.toSecondOfDay();
		TreeMap<Integer, String> byWait = new TreeMap<Integer, String>();
		for (String[] stop : stops) {
			if (!stop[1].equals(id))
				continue;
			for (String route : stop[6].split(",")) {
				String[] r = route.split(">");
				int headway = Integer.parseInt(r[2]) * 60;
				int offset = Math.floorMod((id + r[0]).hashCode(), headway);
				int wait = Math.floorMod(offset - nowSec, headway);
				for (; wait <= HORIZON_SECONDS; wait += headway) {
					String estimatedWait = wait < 60 ? "due" : wait / 60 + " min";
					String time = now.plusSeconds(wait).toString().substring(0, 5);
					byWait.put(wait * 100 + byWait.size(), "{\"routeId\":" + q(r[0]) + ",\"routeName\":" + q(r[0])
							+ ",\"destination\":" + q(r[1]) + ",\"estimatedWait\":" + q(estimatedWait)
							+ ",\"scheduledTime\":" + q(time) + ",\"isRealTime\":true,\"isCancelled\":false}");
				}
			}
		}
		return "{\"arrivals\":[" + String.join(",", byWait.values()) + "]}";
	}

	/**
	 * The stops inside the box of the path's two corners, taken in either order.
	 */
	String markers(String path) {
		String[] p = path.split("/");
		double lat1 = Double.parseDouble(p[3]), lng1 = Double.parseDouble(p[5]);
		double lat2 = Double.parseDouble(p[7]), lng2 = Double.parseDouble(p[9]);
		List<String> found = new ArrayList<String>();
		for (String[] stop : stops) {
			double lat = Double.parseDouble(stop[4]), lng = Double.parseDouble(stop[5]);
			if (lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2)
					&& lng >= Math.min(lng1, lng2) && lng <= Math.max(lng1, lng2)) {
				List<String> routes = new ArrayList<String>();
				for (String route : stop[6].split(","))
					routes.add(q(route.split(">")[0]));
				found.add("{\"id\":" + q(stop[1]) + ",\"name\":" + q(stop[2]) + ",\"towards\":" + q(stop[3])
						+ ",\"lat\":" + stop[4] + ",\"lng\":" + stop[5] + ",\"routes\":[" + String.join(",", routes) + "]}");
			}
		}
		return "{\"markers\":[" + String.join(",", found) + "]}";
	}

	/**
	 * The places whose address contains the query given before ",London,UK", ignoring case.
	 */
	String geocode(String query) {
		String address = "";
		for (String param : query.split("&")) {
			if (param.startsWith("address="))
				address = param.substring(8);
		}
		String wanted = address.replaceFirst("(?i),\\s*London,\\s*UK$", "").trim().toLowerCase(Locale.UK);
		List<String> found = new ArrayList<String>();
		for (String[] place : places) {
			if (!wanted.isEmpty() && place[1].toLowerCase(Locale.UK).contains(wanted))
				found.add("{\"formatted_address\":" + q(place[1]) + ",\"geometry\":{\"location\":{\"lat\":" + place[2]
						+ ",\"lng\":" + place[3] + "}}}");
		}
		return "{\"status\":" + q(found.isEmpty() ? "ZERO_RESULTS" : "OK") + ",\"results\":[" + String.join(",", found) + "]}";
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
