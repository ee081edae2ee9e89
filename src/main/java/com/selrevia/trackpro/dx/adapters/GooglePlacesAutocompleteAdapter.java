/*
 * Supplies place suggestions to a filterable text widget. Each filter pass sends the typed text to
 * the Places autocomplete web service on the filter's worker thread. The results are then
 * published as the adapter's items, with their place ids in the static placeIds list. getCount and
 * getItem read resultList rather than the ArrayAdapter's own storage, so only publishResults
 * changes what is shown.
 */
package com.selrevia.trackpro.dx.adapters;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.selrevia.trackpro.dx.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlacesAutocompleteAdapter extends ArrayAdapter<String> implements Filterable
{
	// Place ids of the suggestions shown, in the same order
	public static ArrayList<String> placeIds = new ArrayList<String>();
	
	Context context;
	private ArrayList<String> resultList = new ArrayList<String>();

	public GooglePlacesAutocompleteAdapter(Context context, int resourceId)
	{
		super(context, resourceId);
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return resultList.size();
	}

	@Override
	public String getItem(int index)
	{
		return resultList.get(index);
	}
	
	// Asks the Places web service for the places matching the typed text
	public ArrayList<String[]> autocomplete(String input)
	{
		ArrayList<String[]> results = new ArrayList<String[]>();
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		
		try
		{
			// URL-encoding the input keeps spaces or '&' in typed text from breaking the query,
			// and the key comes from the google_places_API_key string resource.
			URL url = new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + URLEncoder.encode(input, "utf8") + "&key=" + context.getResources().getString(R.string.google_places_API_key));
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			
			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1)
				jsonResults.append(buff, 0, read);
			
			JSONArray predictions = new JSONObject(jsonResults.toString()).getJSONArray("predictions");
			
			// Each prediction becomes {description, place_id}, and publishResults later splits the
			// pair across resultList and placeIds at the same index.
			for (int i = 0; i < predictions.length(); i++)
			{
				JSONObject obj = predictions.getJSONObject(i);
				results.add(new String[] { obj.getString("description"), obj.getString("place_id") });
			}
		}
		catch (IOException e)
		{
			// Errors are logged, not thrown, so the caller gets whatever predictions were parsed
			// before the failure, often none.
			Log.e("PlacesAutocomplete", "Error connecting to Places API", e);
		}
		catch (JSONException e)
		{
			Log.e("PlacesAutocomplete", "Cannot process JSON results", e);
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		
		return results;
	}

	@Override
	public Filter getFilter()
	{
		return new Filter()
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults filterResults = new FilterResults();
				
				// A null constraint makes no request and publishes a count of 0.
				if (constraint != null)
				{
					ArrayList<String[]> results = autocomplete(constraint.toString());
					filterResults.values = results;
					filterResults.count = results.size();
				}
				
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// With no results, the old suggestions and their ids stay as they were and the
				// view is only invalidated, so placeIds keeps matching resultList.
				if (results != null && results.count > 0)
				{
					resultList.clear();
					placeIds.clear();
					
					for (String[] place : (ArrayList<String[]>) results.values)
					{
						resultList.add(place[0]);
						placeIds.add(place[1]);
					}
					
					notifyDataSetChanged();
				}
				else
					notifyDataSetInvalidated();
			}
		};
	}
}
