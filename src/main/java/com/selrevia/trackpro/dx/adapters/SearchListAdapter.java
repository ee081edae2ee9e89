/*
 * Backs a searchable list of SearchListItem rows and supplies the filter that narrows them by
 * name. The constructor keeps a full copy of the starting items in itemsAll; every filter pass
 * matches against that copy, so replacing the shown list with matches never loses entries. Matches
 * are published into the adapter, and the static MainActivity.et_search field gets a normal or
 * invalid background depending on whether anything matched.
 */
package com.selrevia.trackpro.dx.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selrevia.trackpro.dx.MainActivity;
import com.selrevia.trackpro.dx.POJO.SearchListItem;
import com.selrevia.trackpro.dx.R;
import com.selrevia.trackpro.dx.TrackProApplication;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class SearchListAdapter extends ArrayAdapter<SearchListItem> implements Filterable
{	
	Context context;
	private ArrayList<SearchListItem> items, itemsAll, suggestions;

	public SearchListAdapter(Context context, int resourceId,List<SearchListItem> items) 
	{
		super(context, resourceId, items);
		this.context = context;
		// The list passed in must be an ArrayList, or this cast throws ClassCastException.
		this.items = (ArrayList<SearchListItem>) items;
		// Snapshot taken once; items added to the adapter later are not searched.
		this.itemsAll = new ArrayList<SearchListItem>(items);
		this.suggestions = new ArrayList<SearchListItem>();
	}
	
	/*private view holder class */
	private class ViewHolder 
	{
		TextView name, location;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		SearchListItem rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.search_list_item, parent,false);
			holder = new ViewHolder();
			
			holder.name = (TextView) convertView.findViewById(R.id.textViewName);
			holder.location = (TextView) convertView.findViewById(R.id.textViewLocation);
			
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(rowItem.getName());
		holder.location.setText(rowItem.getLocation());
		
		holder.name.setTypeface(TrackProApplication.tf);
		holder.location.setTypeface(TrackProApplication.tf);
		
		return convertView;
	}
	
	Filter nameFilter = new Filter()
	{
		@Override
		public String convertResultToString(Object resultValue) 
		{
			// The text used for a chosen result is the item's name.
			String str = ( (SearchListItem) resultValue).getName();
			return str;
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults results = new FilterResults();
			
			synchronized (suggestions) 
			{
				if (constraint != null) 
				{
					suggestions = new ArrayList<SearchListItem>();
					for (SearchListItem obj : itemsAll)
					{
						// Both sides are lower-cased with spaces removed before a substring test,
						// so the name "MH 12 AB" becomes "mh12ab" and matches typed text "h12 a",
						// which becomes "h12a".
						if (obj.getName().toLowerCase().replaceAll(" ", "").contains(constraint.toString().toLowerCase().replaceAll(" ", "")))
						{
							suggestions.add(obj);
						}
					}
					results.values = suggestions;
					results.count = suggestions.size();
					
					return results;
				} 
				else 
				{
					// A null constraint yields empty results with count 0, which publishResults
					// treats like no match.
					results = new FilterResults();
				}
				
				return results;
			}
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) 
		{
			synchronized(results)
			{
				try
				{
					// Only a non-empty result replaces the adapter's contents; with no match the
					// rows already shown stay as they were.
					if (results != null && results.count > 0) 
					{
						@SuppressWarnings("unchecked")
						ArrayList<SearchListItem> filteredList = (ArrayList<SearchListItem>) results.values;
						clear();
						for (SearchListItem c : filteredList) 
						{
							add(c);
						}
						notifyDataSetChanged();
						MainActivity.et_search.setBackgroundResource(R.drawable.bg_search);
					} 
					else if (MainActivity.et_search.getText().toString().length() > 0) 
					{
						MainActivity.et_search.setBackgroundResource(R.drawable.bg_search_invalid);
					}
					else
					{
						MainActivity.et_search.setBackgroundResource(R.drawable.bg_search);
					}
				}
				catch(ConcurrentModificationException e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public Filter getFilter() 
	{
		return nameFilter;
	};
}
