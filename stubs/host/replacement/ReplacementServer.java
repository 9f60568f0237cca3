// Replacement (stubs/) for the forecast and geocoding web services that the code's URLs name: a
// small HTTP server on port 80 of this machine that computes every answer from the request. The
// services' host names reach it through stubs/hosts, given to the JVM as -Djdk.net.hosts.file.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplacementServer {

	/** Icon codes of the forecast service and their descriptions. */
	static final String[] ICONS = {"01d", "02d", "03d", "04d", "09d", "10d", "11d", "13d", "50d", "01n", "02n"};
	static final String[] DESCRIPTIONS = {"clear sky", "few clouds", "scattered clouds", "broken clouds",
			"shower rain", "rain", "thunderstorm", "snow", "mist", "clear sky", "few clouds"};

	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/data/2.5/forecast/daily", exchange -> answer(exchange, true));
		server.createContext("/geocoding/v1/address", exchange -> answer(exchange, false));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void answer(HttpExchange exchange, boolean isForecast) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			body = (isForecast ? forecast(query) : geocode(query)).toString();
		} catch (RuntimeException | JSONException e) {
			// Any bad or missing parameter gives status 400 with the exception's text under
			// "error", a body of this server's own rather than the services' error format.
			status = 400;
			body = "{\"error\":\"" + e + "\"}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : rawQuery.split("&")) {
			int equals = pair.indexOf('=');
			query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	/** cnt days for lat/lon: warm at the equator, cold at the poles, the sky picked by place and day. */
	static JSONObject forecast(Map<String, String> query) throws JSONException {
		double lat = Double.parseDouble(query.get("lat"));
		double lon = Double.parseDouble(query.get("lon"));
		int cnt = Integer.parseInt(query.get("cnt"));
		boolean imperial = "imperial".equals(query.get("units"));
		JSONArray list = new JSONArray();
		for (int day = 0; day < cnt; day++) {
			// Each value below comes from lat, lon and the day index alone, whereas the real
			// forecast service returns actual forecasts; query parameters other than lat, lon, cnt
			// and units are ignored.
			int sky = Math.floorMod((int) Math.round(lat * 3 + lon * 7) + day * 5, ICONS.length);
			double tempDay = 30 - 0.6 * Math.abs(lat) - day;
			double windSpeed = 1 + Math.abs(lon) % 9 + day;
			JSONObject temp = new JSONObject()
					.put("morn", temperature(tempDay - 4, imperial))
					.put("day", temperature(tempDay, imperial))
					.put("eve", temperature(tempDay - 2, imperial))
					.put("night", temperature(tempDay - 7, imperial));
			JSONObject weather = new JSONObject().put("description", DESCRIPTIONS[sky]).put("icon", ICONS[sky]);
			list.put(new JSONObject()
					.put("pressure", 1000 + Math.abs(lat + lon) % 30)
					.put("humidity", 40 + (int) Math.abs(lon) % 50 + day)
					.put("speed", Math.round((imperial ? windSpeed * 2.237 : windSpeed) * 10) / 10.0)
					.put("temp", temp)
					.put("weather", new JSONArray().put(weather)));
		}
		return new JSONObject().put("cnt", cnt).put("list", list);
	}

	private static double temperature(double celsius, boolean imperial) {
		return Math.round((imperial ? celsius * 1.8 + 32 : celsius) * 10) / 10.0;
	}

	/** Every place in stubs/places.txt whose city is the location, case aside. */
	static JSONObject geocode(Map<String, String> query) throws JSONException {
		JSONArray locations = new JSONArray();
		try {
			for (String line : Files.readAllLines(Paths.get("stubs/places.txt"))) {
				String[] place = line.split(";");
				if (line.startsWith("#") || !place[0].equalsIgnoreCase(query.get("location")))
					continue;
				locations.put(new JSONObject()
						.put("adminArea5", place[0]).put("adminArea5Type", "City")
						.put("adminArea3", place[1]).put("adminArea3Type", "State")
						.put("adminArea1", place[2]).put("adminArea1Type", "Country")
						.put("latLng", new JSONObject().put("lat", Double.parseDouble(place[3]))
								.put("lng", Double.parseDouble(place[4]))));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new JSONObject().put("results", new JSONArray().put(new JSONObject().put("locations", locations)));
	}
}
