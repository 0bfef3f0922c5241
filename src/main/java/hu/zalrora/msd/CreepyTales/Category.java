package hu.zalrora.msd.CreepyTales;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Vector;

/**
 * Class for a tale category
 */
public class Category 
{
	/**
	 * Null means not loaded yet. After the first lookup the map lives for the rest of the process.
	 */
	private static HashMap<Integer, Category> categories = null;
	
	private String name;
	
	public Category(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * Internal method for loading the categories from a XML file
	 * 
	 * @param context Application context
	 */
	private static void loadCategories(Context context)
	{
		Resources res = context.getResources();
		
        // The map is assigned before parsing starts, so a parse that stops early still counts as
        // loaded and is not run again.
        categories = new HashMap<Integer, Category>();
        
        XmlResourceParser xml = res.getXml(R.xml.categories);
        
        try
        {
        	while(xml.getEventType() != XmlResourceParser.END_DOCUMENT)
        	{
        		if(xml.getEventType() == XmlResourceParser.START_TAG)
        		{
        			if(xml.getName().equals("category"))
        			{
        				int id = Integer.parseInt(xml.getAttributeValue(null, "id"));
        				// Steps from the category start tag to its text event. The category name
        				// is the element's text content.
        				xml.next();
        				String name = xml.getText();
        				
        				categories.put(id, new Category(name));
        			}
        		}
        		
        		xml.next();
        	}
        
        	xml.close();
        }
        catch(Exception ex)
        {
        }
	}
	
	/**
	 * Get a category by its ID
	 * 
	 * @param context Application context
	 * @param id ID of the category
	 * @return Category object
	 */
	public static Category getById(Context context, int id)
	{
		if(categories == null)
		{
			loadCategories(context);
		}
		
		// Returns null for an ID that is not in the XML.
		return categories.containsKey(id) ? categories.get(id) : null;
	}
	
	/**
	 * Get all categories as a vector
	 * The vector is ordered by categories ID
	 * 
	 * @param context Application context
	 * @return Vector of the categories
	 */
	public static Vector<Category> getAll(Context context)
	{
		if(categories == null)
		{
			loadCategories(context);
		}	
		
		Vector<Category> ret = new Vector<Category>();
		
		// IDs are expected to run from 1 to size. For example, IDs 1, 2 and 3 give a vector in
		// that order, and a gap in the IDs puts a null entry in the vector.
		for(int i=1;i<categories.size()+1;i++)
		{
			ret.add(categories.get(i));
		}
		
		return ret;
	}
}
