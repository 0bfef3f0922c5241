/*
 * Supplies tale rows to a ListView from a vector that changeCategory fills with one category's
 * tales, sorted, or that loadBookmarks fills with bookmarked tales. The caller must call
 * notifyDataSetChanged after either. Each row shows the title, prefixed with a marker for tales
 * that Database marks as new.
 */
package hu.zalrora.msd.CreepyTales;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Class for storing the tales of a certain category in a list
 * Makes the list of all tales
 *
 */
public class TaleListAdapter extends BaseAdapter 
{
	private Vector<Tale> tales = null;
	
	public TaleListAdapter(Context context)
	{
		
	}
	
	public TaleListAdapter(Context context, Category category)
	{
		changeCategory(context, category);
	}
	
	public void changeCategory(final Context context, Category category)
	{	
		tales = Tale.getByCategory(context, category);
		
		Collections.sort(tales, new Comparator<Tale>()
		{
			public int compare(Tale t1, Tale t2)
			{
				// Each comparison queries the database twice; new tales (1) sort before others
				// (0), and ties fall back to case-sensitive title order.
				int t1New = Database.isNewTale(context, t1.getId()) ? 1 : 0;
				int t2New = Database.isNewTale(context, t2.getId()) ? 1 : 0;
				
				if(t1New < t2New) { return 1; }
				if(t1New > t2New) { return -1; }
				
				return t1.getTitle().compareTo(t2.getTitle());
			}
		});
	}

	public int getCount() 
	{
		return tales != null ? tales.size() : 0;
	}

	public Object getItem(int position) 
	{
		return null;
	}

	public long getItemId(int position) 
	{
		// Callers read tale IDs through getIdAtPosition.
		return position;
	}
	
	public int getIdAtPosition(int position)
	{
		return tales.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		CharSequence text = tales.get(position).getTitle();
		
		if(Database.isNewTale(parent.getContext(), tales.get(position).getId()))
		{
			// The marker and title go to Utils.setSpanBetweenTokens with "##" as the token and a
			// bold span.
			text = Utils.setSpanBetweenTokens("##NEW##: "+text, "##", new StyleSpan(Typeface.BOLD));
		}
		
      	// A fresh row view is inflated on every call; convertView is not reused.
      	View view = View.inflate(parent.getContext(), R.layout.tale_list_item, null);
		
		((TextView)view.findViewById(R.id.taleTitle)).setText(text);
			
        return view;
	}
	
	public void loadBookmarks(Context context)
	{
		tales = Database.getAllBookmarked(context);
	}
}
