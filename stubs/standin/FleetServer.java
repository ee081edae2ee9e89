// Stand-in for the fleet-tracking server: serves getcurrentlocation.aspx and the report pages from fleet.json.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

import org.json.*;

import com.sun.net.httpserver.*;

public final class FleetServer
{
	static final String EMPTY = "<NewDataSet />";
	static final String[] VEHICLE = { "add", "speed", "acstatus", "VehicleRegNo", "imei", "ignition", "vehicleid", "latitude", "longitude", "userid", "dt" };
	static final String[] IGNITION = { "Status", "TotalTime", "KmTravelled", "StartLocation", "EndLocation", "StartTime", "EndTime" };
	static final String[] SUMMARY = { "RunDuration", "DistTravel", "StartAddress", "EndAddress", "DayStartDt", "DayEndDt" };

	private static HttpServer server;
	private static JSONObject data;

	// Serves on 127.0.0.1:80; does nothing if already started or the port is taken
	public static synchronized void start() throws IOException
	{
		if (server != null)
			return;
		data();
		try
		{
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		}
		catch (BindException e)
		{
			return;
		}
		server.createContext("/", FleetServer::handle);
		server.start();
	}

	public static synchronized void stop()
	{
		if (server != null)
			server.stop(0);
		server = null;
	}

	// The live data (users, vehicles, report rows); answers are computed from it per request
	public static synchronized JSONObject data()
	{
		if (data == null)
			reload();
		return data;
	}

	// Throws away changes and reads fleet.json again
	public static synchronized void reload()
	{
		data = StandIns.load("fleet.json");
	}

	private static void handle(HttpExchange x) throws IOException
	{
		String body;
		try
		{
			body = answer(x.getRequestURI().getPath().toLowerCase(Locale.US), StandIns.query(x.getRequestURI().getRawQuery()));
		}
		catch (Exception e)
		{
			body = EMPTY;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		x.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = x.getResponseBody())
		{
			out.write(bytes);
		}
	}

	// The XML for one page, computed from the data as it is now
	static synchronized String answer(String page, Map<String, String> q) throws Exception
	{
		long now = System.currentTimeMillis();
		StringBuilder xml = new StringBuilder();
		if (page.equals("/getcurrentlocation.aspx"))
		{
			JSONObject user = data().getJSONObject("users").optJSONObject(q.getOrDefault("username", ""));
			if (user == null || !user.getString("password").equals(q.get("password")))
				return EMPTY;
			JSONArray vehicles = user.getJSONArray("vehicles");
			for (int i = 0; i < vehicles.length(); i++)
			{
				JSONObject v = vehicles.getJSONObject(i);
				String form = v.optBoolean("millis") ? "MMM dd yyyy hh:mm:ss:SSSa" : "MMM dd yyyy hh:mm:ssa";
				String dt = new SimpleDateFormat(form, Locale.US).format(new Date(now - age(v.getString("reported"))));
				table(xml, VEHICLE, v, user.get("userid"), dt);
			}
		}
		else
		{
			boolean ignition = page.equals("/getignitiononoffreport.aspx");
			if (!ignition && !page.equals("/getsummaryreport.aspx"))
				return EMPTY;
			SimpleDateFormat in = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
			SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+05:30'", Locale.US);
			long from = in.parse(q.get("fromdate")).getTime(), to = in.parse(q.get("todate")).getTime();
			JSONObject v = vehicle(q.getOrDefault("imei", ""));
			JSONArray rows = v == null ? new JSONArray() : v.getJSONArray(ignition ? "ignitionReport" : "summaryReport");
			for (int i = 0; i < rows.length(); i++)
			{
				JSONObject r = rows.getJSONObject(i);
				long start = now - age(r.getString("start"));
				if (start < from || start > to)
					continue;
				long end = start + (ignition ? r.getLong("TotalTime") * 60000L : age(r.getString("span")));
				table(xml, ignition ? IGNITION : SUMMARY, r, out.format(new Date(start)), out.format(new Date(end)));
			}
		}
		return xml.length() == 0 ? EMPTY : "<NewDataSet>\n" + xml + "</NewDataSet>";
	}

	// The vehicle with this imei, whoever owns it
	private static JSONObject vehicle(String imei) throws Exception
	{
		JSONObject users = data().getJSONObject("users");
		for (Iterator<?> it = users.keys(); it.hasNext();)
		{
			JSONArray vehicles = users.getJSONObject((String) it.next()).getJSONArray("vehicles");
			for (int i = 0; i < vehicles.length(); i++)
				if (imei.equals(vehicles.getJSONObject(i).optString("imei")))
					return vehicles.getJSONObject(i);
		}
		return null;
	}

	// One <Table> element with a child element per name: taken from row, the last few from last
	private static void table(StringBuilder xml, String[] names, JSONObject row, Object... last)
	{
		xml.append("  <Table>\n");
		for (int i = 0, n = names.length - last.length; i < names.length; i++)
		{
			String text = String.valueOf(i < n ? row.opt(names[i]) : last[i - n]);
			xml.append("    <" + names[i] + ">").append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</" + names[i] + ">\n");
		}
		xml.append("  </Table>\n");
	}

	// "2d 3h 15m" (s for seconds) in milliseconds
	static long age(String text)
	{
		long ms = 0;
		for (Matcher m = Pattern.compile("(\\d+)\\s*([dhms])").matcher(text); m.find();)
			ms += Long.parseLong(m.group(1)) * new long[] { 86400000L, 3600000L, 60000L, 1000L }["dhms".indexOf(m.group(2))];
		return ms;
	}
}
