// Stand-in helpers: start and stop both stand-in servers, and the bits they share (data files, query strings).
package standin;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class StandIns
{
	// Starts the fleet server (port 80) and the Places service (port 443)
	public static void startAll() throws Exception
	{
		FleetServer.start();
		PlacesService.start();
	}

	public static void stopAll()
	{
		FleetServer.stop();
		PlacesService.stop();
	}

	// Runs both until the process is killed
	public static void main(String[] args) throws Exception
	{
		startAll();
		Thread.currentThread().join();
	}

	// Reads /standin/<file> from the classpath as JSON
	static JSONObject load(String file)
	{
		try (InputStream in = StandIns.class.getResourceAsStream("/standin/" + file))
		{
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			throw new IllegalStateException("cannot load /standin/" + file, e);
		}
	}

	// Splits a raw query string into URL-decoded names and values
	static Map<String, String> query(String raw)
	{
		Map<String, String> q = new HashMap<>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return q;
	}
}
