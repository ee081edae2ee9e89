// Stand-in for Google's Places web service: serves nearbysearch, autocomplete and details over HTTPS from places.json.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;

import javax.net.ssl.*;

import org.json.*;

// A plain TLS socket server, not HttpsServer: the app sends a raw '|' in its URLs, which HttpsServer rejects with 400
public final class PlacesService
{
	private static ServerSocket socket;
	private static JSONObject data;

	// Serves on 127.0.0.1:443 with the key store named by javax.net.ssl.trustStore; does nothing if already started or the port is taken
	public static synchronized void start() throws Exception
	{
		if (socket != null)
			return;
		data();
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore")))
		{
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		try
		{
			socket = tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
		}
		catch (BindException e)
		{
			return;
		}
		ServerSocket server = socket;
		daemon(() ->
		{
			try
			{
				while (true)
				{
					Socket s = server.accept();
					daemon(() -> serve(s));
				}
			}
			catch (IOException e)
			{
				// closed by stop()
			}
		});
	}

	public static synchronized void stop()
	{
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
		}
		socket = null;
	}

	// The live data ({"places":[...]}); answers are computed from it per request
	public static synchronized JSONObject data()
	{
		if (data == null)
			reload();
		return data;
	}

	public static synchronized void reload()
	{
		data = StandIns.load("places.json");
	}

	private static void daemon(Runnable r)
	{
		Thread t = new Thread(r, "places-stand-in");
		t.setDaemon(true);
		t.start();
	}

	// One GET per connection, answered with Connection: close
	private static void serve(Socket s)
	{
		try (s)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] target = in.readLine().split(" ")[1].split("\\?", 2);
			while (!in.readLine().isEmpty())
				;
			String body = answer(target[0], StandIns.query(target.length > 1 ? target[1] : null));
			byte[] bytes = (body == null ? "{\"status\":\"NOT_FOUND\"}" : body).getBytes(StandardCharsets.UTF_8);
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + (body == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: "
				+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(bytes);
			out.flush();
		}
		catch (Exception e)
		{
			// client went away or sent garbage
		}
	}

	// The JSON for /maps/api/place/<page>/json, or null for an unknown page
	static synchronized String answer(String path, Map<String, String> q) throws Exception
	{
		// The key parameter is never read here, whereas the real service answers REQUEST_DENIED
		// for a missing or invalid key.
		String page = path.replaceFirst("^/maps/api/place/(\\w+)/json$", "$1");
		String[] at = q.getOrDefault("location", "0,0").split(",");
		double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]), radius = Double.parseDouble(q.getOrDefault("radius", "0"));
		List<String> types = Arrays.asList(q.getOrDefault("types", "").split("\\|"));
		String input = q.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
		JSONArray places = data().getJSONArray("places"), found = new JSONArray();
		List<JSONObject> hits = new ArrayList<>();
		for (int i = 0; i < places.length(); i++)
		{
			JSONObject p = places.getJSONObject(i);
			if (switch (page)
			{
				// Google's nearbysearch requires a radius or rankby=distance. Here a missing
				// radius counts as 0 metres, so only places exactly at the location match, and
				// types matches any one of the '|'-separated names.
				case "nearbysearch" -> distance(lat, lng, p) <= radius && (String.join("", types).isEmpty() || shares(p.getJSONArray("types"), types));
				case "autocomplete" -> !input.isEmpty() && (p.getString("name").toLowerCase(Locale.ROOT).contains(input) || p.getString("vicinity").toLowerCase(Locale.ROOT).contains(input));
				case "details" -> p.getString("place_id").equals(q.get("placeid"));
				default -> false;
			})
				hits.add(p);
		}
		hits.sort(Comparator.comparingDouble(p -> page.equals("nearbysearch") ? distance(lat, lng, p) : 0));
		// Google returns at most five autocomplete predictions, as here, but at most 20 nearby
		// results per page with a next_page_token. This stub returns up to 99 in one list, nearest
		// first.
		for (JSONObject p : hits.subList(0, Math.min(hits.size(), page.equals("autocomplete") ? 5 : 99)))
			found.put(page.equals("autocomplete") ? new JSONObject().put("description", p.getString("name") + ", " + p.getString("vicinity")).put("place_id", p.get("place_id"))
				: new JSONObject().put("place_id", p.get("place_id")).put("name", p.get("name")).put("types", p.get("types")).put("vicinity", p.get("vicinity"))
					.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng")))));
		JSONObject answer = new JSONObject().put("status", found.length() > 0 ? "OK" : page.equals("details") ? "NOT_FOUND" : "ZERO_RESULTS");
		switch (page)
		{
			case "nearbysearch": return answer.put("results", found).toString();
			case "autocomplete": return answer.put("predictions", found).toString();
			case "details": return found.length() > 0 ? answer.put("result", found.get(0)).toString() : answer.toString();
			default: return null;
		}
	}

	private static boolean shares(JSONArray have, List<String> wanted) throws Exception
	{
		for (int i = 0; i < have.length(); i++)
			if (wanted.contains(have.getString(i)))
				return true;
		return false;
	}

	// Haversine distance in metres from (lat, lng) to a place
	static double distance(double lat, double lng, JSONObject p)
	{
		double dLat = Math.toRadians(p.optDouble("lat") - lat), dLng = Math.toRadians(p.optDouble("lng") - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.optDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
