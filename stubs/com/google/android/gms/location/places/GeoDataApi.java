// Stand-in for Google Play services' GeoDataApi: looks places up on Google's Places web service.
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GeoDataApi
{
	static final String DETAILS_URL = "https://maps.googleapis.com/maps/api/place/details/json";

	GeoDataApi()
	{
	}

	// Fetches on a background thread; the result comes to the callback on the main looper.
	public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... ids)
	{
		// Play services answers through the connected GoogleApiClient, but this stub uses the
		// client only for its Context. It calls the Places details web service over HTTPS with the
		// app's google_places_API_key string resource, and without that resource the callback gets
		// a failed Status and no places.
		final Result result = new Result();
		Context c = client.getContext();
		int keyId = c.getResources().getIdentifier("google_places_API_key", "string", c.getPackageName());
		final String key = keyId == 0 ? null : c.getString(keyId);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final PlaceBuffer buffer = key == null
						? new PlaceBuffer(new Status(false, "no google_places_API_key string resource"), new ArrayList<Place>())
						: fetch(ids, key);
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						result.deliver(buffer);
					}
				});
			}
		}, "GeoDataApi").start();
		return result;
	}

	static PlaceBuffer fetch(String[] ids, String key)
	{
		List<Place> places = new ArrayList<Place>();
		try
		{
			for (String id : ids)
			{
				JSONObject answer = get(DETAILS_URL + "?placeid=" + URLEncoder.encode(id, "UTF-8")
						+ "&key=" + URLEncoder.encode(key, "UTF-8"));
				String status = answer.optString("status");
				if (!"OK".equals(status))
				{
					String why = answer.optString("error_message");
					return new PlaceBuffer(new Status(false, "Places status " + status
							+ (why.isEmpty() ? "" : ": " + why) + " for " + id), new ArrayList<Place>());
				}
				JSONObject r = answer.getJSONObject("result");
				JSONObject loc = r.getJSONObject("geometry").getJSONObject("location");
				// Each Place here holds only its coordinates, whereas Play services' Place also
				// carries name, address and more.
				places.add(new Place(new LatLng(loc.getDouble("lat"), loc.getDouble("lng"))));
			}
			return new PlaceBuffer(new Status(true, "OK"), places);
		}
		catch (IOException e)
		{
			return new PlaceBuffer(new Status(false, "I/O error: " + e), new ArrayList<Place>());
		}
		catch (JSONException e)
		{
			return new PlaceBuffer(new Status(false, "bad answer: " + e.getMessage()), new ArrayList<Place>());
		}
	}

	static JSONObject get(String url) throws IOException, JSONException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code);
			StringBuilder sb = new StringBuilder();
			Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
			char[] buf = new char[4096];
			for (int n; (n = in.read(buf)) != -1; )
				sb.append(buf, 0, n);
			in.close();
			return new JSONObject(sb.toString());
		}
		finally
		{
			conn.disconnect();
		}
	}

	// Hands the buffer to the callback once both are there; main looper only.
	static final class Result implements PendingResult<PlaceBuffer>
	{
		private ResultCallback<PlaceBuffer> callback;
		private PlaceBuffer buffer;

		@Override
		public void setResultCallback(ResultCallback<PlaceBuffer> cb)
		{
			callback = cb;
			if (buffer != null)
				cb.onResult(buffer);
		}

		void deliver(PlaceBuffer b)
		{
			buffer = b;
			if (callback != null)
				callback.onResult(b);
		}
	}
}
