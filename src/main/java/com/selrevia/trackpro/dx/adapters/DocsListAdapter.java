/*
 * Binds each DocsListItem to a row holding a placeholder, a main image and an add button. An item
 * whose image string is non-empty is decoded from Base64 into a bitmap and shown over the hidden
 * placeholder; an empty string shows the placeholder instead. Tapping add passes the item's own
 * stored position to DocumentsActivity.getInstance().showImageChooser. BitMapToString and
 * StringToBitmap convert between bitmaps and the Base64 text kept in the items.
 */
package com.selrevia.trackpro.dx.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrevia.trackpro.dx.DocumentsActivity;
import com.selrevia.trackpro.dx.POJO.DocsListItem;
import com.selrevia.trackpro.dx.R;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class DocsListAdapter extends ArrayAdapter<DocsListItem> 
{	
	Context context;

	public DocsListAdapter(Context context, int resourceId,List<DocsListItem> items) 
	{
		super(context, resourceId, items);
		this.context = context;
	}
	
	
	/**
	 * Encodes the bitmap as PNG bytes and returns them as Base64 text that StringToBitmap can turn
	 * back into a bitmap.
	 */
	public String BitMapToString(Bitmap bitmap)
	{
	    ByteArrayOutputStream baos = new  ByteArrayOutputStream();
	    // The "100" denotes the compression quality
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    byte [] b=baos.toByteArray();
	    // Base64.DEFAULT breaks the output into lines; decoding with the same flag accepts them.
	    return Base64.encodeToString(b, Base64.DEFAULT);
	}
	
	public static Bitmap StringToBitmap(String input)
	{
		// Malformed Base64 makes decode throw IllegalArgumentException, and bytes in no known
		// image format make decodeByteArray return null.
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	
	/*private view holder class */
	private class ViewHolder 
	{
		RelativeLayout placeHolder; 
		ImageView add, main;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		final DocsListItem rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		if (view == null) 
		{
			view = mInflater.inflate(R.layout.docs_list_item, parent, false);
			holder = new ViewHolder();
			
			holder.placeHolder = (RelativeLayout) view.findViewById(R.id.placeholder);
			holder.add = (ImageView) view.findViewById(R.id.imageView1);
			holder.main = (ImageView) view.findViewById(R.id.imageView2);
			
			view.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) view.getTag();
		}
		
		// getImage() must not be null; the empty string marks an item with no image yet.
		if(!rowItem.getImage().equalsIgnoreCase(""))
		{
			// INVISIBLE rather than GONE keeps the placeholder's space, so the row keeps its size
			// in both states.
			holder.placeHolder.setVisibility(RelativeLayout.INVISIBLE);
			
			holder.main.setImageBitmap(StringToBitmap(rowItem.getImage()));
			
			holder.main.setVisibility(ImageView.VISIBLE);
		}
		else
		{
			holder.placeHolder.setVisibility(RelativeLayout.VISIBLE);
			
			holder.main.setVisibility(ImageView.INVISIBLE);
		}
		
		holder.add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Passes the position stored in the item, not the adapter position, so the value
				// is whatever index the item was built with.
				DocumentsActivity.getInstance().showImageChooser(rowItem.getPosition());
			}
		});
		
		return view;
	}
}
