/*
 * Feeds the category list: it loads all categories once, at construction, through Category.getAll.
 * For each position it inflates a new row that shows only the category's name.
 */
package hu.zalrora.msd.CreepyTales;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

/**
 * Class for storing the categories in a list
 * Position p holds the category with ID p+1
 *
 */
public class CategoryListAdapter extends BaseAdapter 
{
	private Vector<Category> categories = null;
	
	public CategoryListAdapter(Context context)
	{
		categories = Category.getAll(context);
	}

	public int getCount() 
	{
		return categories.size();
	}

	public Object getItem(int position) 
	{
		return categories.get(position);
	}

	public long getItemId(int position) 
	{
		// The row ID is the list position and not any ID kept in the category.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = View.inflate(parent.getContext(), R.layout.category_list_item, null);
		
		((TextView)view.findViewById(R.id.categoryTitle)).setText(categories.get(position).getName());
		
		return view;
	}
}
