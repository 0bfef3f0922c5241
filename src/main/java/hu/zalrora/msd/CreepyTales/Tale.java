/*
 * Holds one story, with its ID, since value, title, paragraph list and category, plus a lazily
 * built static cache of every tale. The first static lookup parses the tales XML resource into a
 * map keyed by tale ID, resolving each tale's category through Category.getById; later lookups
 * read that map. createShareDialog builds a two-choice dialog whose selection sends either the
 * full story or a short title message through a text/plain send chooser.
 */
package hu.zalrora.msd.CreepyTales;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

/**
 * Class for a tale
 */
public class Tale 
{
	/**
	 * Shared by every static lookup and filled by the first of them.
	 */
	private static HashMap<Integer, Tale> tales = null;
	
	private int id = -1;
	private int since = -1;
	private String title = null;
	private Vector<String> paragraphs = null;
	private Category category = null;
	
	public Tale(int id, int since, String title, Vector<String> paragraphs, Category category)
	{
		this.id = id;
		this.since = since;
		this.title = title;
		this.paragraphs = paragraphs;
		this.category = category;
	}
	
	public int getSince()
	{
		return since;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getFullText()
	{
		String text = "";
		
		for(String paragraph: paragraphs)
		{
			// The separator is added only once text is non-empty: paragraphs "A" and "B" give
			// "A\n\nB", and an empty list gives "".
			if(!text.equals("")) { text = text+"\n\n"; }
			
			text = text+paragraph;
		}
		
		return text;
	}
	
	public Vector<String> getParagraphs()
	{
		return paragraphs;
	}
	
	public Category getCategory()
	{
		return category;
	}
	
	public Dialog createShareDialog(final Context context)
	{
		// The index passed to onClick follows this array order: 0 is the full story, 1 is the
		// title message.
		final CharSequence[] items = { "Share full story", "Share title and link" };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Choose type");
		builder.setItems(items, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int item) {
		       String subject = "Creepy Tales: "+getTitle();
		       String text;
		       
		       if(item == 0)
		       {
		    	   text = getFullText();
		    	   text = text+"\n\nYou can find more stories like this in the Creepy Tales Android application: http://apps.example/android/creepy-tales/";
		       }
		       else
		       {
		    	   text = "Check out the short story titled \""+getTitle()+"\" in the Creepy Tales Android app! http://link.example/creepy-tales";
		       }
		       
		       Intent intent = new Intent(Intent.ACTION_SEND);
		       intent.setType("text/plain");
		       intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		       intent.putExtra(Intent.EXTRA_TEXT, text);
		       // createChooser asks the user to pick the receiving app for every share.
		       context.startActivity(Intent.createChooser(intent, "Share..."));
		    }
		});
		return builder.create();
	}
	
	/**
	 * Internal method for loading the tales from a XML file
	 * 
	 * @param context Application context
	 */
	private static void loadTales(Context context)
	{
		Resources res = context.getResources();
		
        // Assigned before parsing, so later calls see a non-null map and do not parse again even
        // if parsing stops early.
        tales = new HashMap<Integer, Tale>();
        
        XmlResourceParser xml = res.getXml(R.xml.tales);
        
        // These hold the current tale's fields from its start tag until its end tag.
        int id = -1;
        int since = -1;
        String title = null;
        Vector<String> paragraphs = null;
        Category category = null;
        
        try
        {
        	while(xml.getEventType() != XmlResourceParser.END_DOCUMENT)
        	{
        		if(xml.getEventType() == XmlResourceParser.START_TAG)
        		{
        			if(xml.getName().equals("tale"))
        			{
        				id = Integer.parseInt(xml.getAttributeValue(null, "id"));
        				since = Integer.parseInt(xml.getAttributeValue(null, "since"));
        				int catid = Integer.parseInt(xml.getAttributeValue(null, "categoryid"));
        				// The category is the instance from Category's cache, which getByCategory
        				// compares by reference.
        				category = Category.getById(context, catid);
        				title = xml.getAttributeValue(null, "title");
        				paragraphs = new Vector<String>();
        			}
        			else if(xml.getName().equals("p"))
        			{
        				// next() moves from the start tag to the text event inside it, whose text
        				// becomes the paragraph.
        				xml.next();
        				paragraphs.add(xml.getText());
        			}
        		}
        		else if(xml.getEventType() == XmlResourceParser.END_TAG)
        		{
        			if(xml.getName().equals("tale"))
        			{
        				// A tale is stored on its end tag, after all its paragraphs; a repeated ID
        				// replaces the earlier tale.
        				tales.put(id, new Tale(id, since, title, paragraphs, category));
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
	 * Get a tale by its ID
	 * 
	 * @param context Application context
	 * @param id ID of the tale
	 * @return Tale object
	 */
	public static Tale getById(Context context, int id)
	{
		if(tales == null)
		{
			loadTales(context);
		}
		
		return tales.containsKey(id) ? tales.get(id) : null;
	}
	
	/**
	 * Get all tales in a category
	 * 
	 * @param context Application context
	 * @param category The category
	 * @return Vector containing all tales in category
	 */
	public static Vector<Tale> getByCategory(Context context, Category category)
	{
		if(tales == null)
		{
			loadTales(context);
		}	
		
		Vector<Tale> ret = new Vector<Tale>();
		
		for(Tale t: tales.values())
		{
			// Reference comparison, which matches because tales and callers take categories from
			// the same cached Category map.
			if(t.getCategory() == category)
			{
				ret.add(t);
			}
		}
		
		return ret;
	}
	
	/**
	 * Get random tale id
	 * 
	 * @param context Application context
	 * @return ID of the randomly selected tale
	 */
	public static int getRandomId(Context context)
	{
		if(tales == null)
		{
			loadTales(context);
		}	
				
		Random generator = new Random();
		
		// nextInt(n) yields 0 to n-1; with five tales an index of 3 picks the fourth key in the
		// map's iteration order, not necessarily tale ID 4.
		int randomId = generator.nextInt(tales.size());
		
		return (Integer)tales.keySet().toArray()[randomId];
	}
	
	/**
	 * Get all tales as a vector
	 * The vector is ordered by tales ID
	 * 
	 * @param context Application context
	 * @return Vector containing all tales
	 */
	public static Vector<Tale> getAll(Context context)
	{
		if(tales == null)
		{
			loadTales(context);
		}	
		
		Vector<Tale> ret = new Vector<Tale>();
		
		// Requests IDs 1 through size, so three tales are looked up as IDs 1, 2 and 3; an ID
		// missing from the map adds a null.
		for(int i=1;i<tales.size()+1;i++)
		{
			ret.add(tales.get(i));
		}
		
		return ret;
	}
}
