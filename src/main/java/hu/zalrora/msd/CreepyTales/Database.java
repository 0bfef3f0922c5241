package hu.zalrora.msd.CreepyTales;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

/**
 * Database class
 *
 */
public class Database 
{
	private static final String DBNAME = "CreepyTalesDb";
	private static final String BOOKMARK_TABLE = "bookmark";
	private static final String NEW_TALES_TABLE = "new_tales";
	private static final String LAST_VERSION_TABLE = "last_version";
	
	/**
	 * Every public method opens this handle and closes it before returning, so no connection is
	 * held between calls.
	 */
	private static SQLiteDatabase db = null;
	
	/**
	 * Open the database connection and make sure the tables exist
	 * 
	 * @param c Application context
	 */
	private static void open(Context c)
	{
		if(db == null || !db.isOpen())
		{
			
			try
			{
				db = c.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
				
				// IF NOT EXISTS makes these statements harmless on every open after the first.
				db.execSQL("CREATE TABLE IF NOT EXISTS "+BOOKMARK_TABLE+" (taleid INTEGER);");
				db.execSQL("CREATE TABLE IF NOT EXISTS "+NEW_TALES_TABLE+" (taleid INTEGER);");
				db.execSQL("CREATE TABLE IF NOT EXISTS "+LAST_VERSION_TABLE+" (version INTEGER);");
			}
			catch(Exception ex)
			{
			}
		}
	}
	
	/**
	 * Close the database connection
	 */
	private static void close()
	{
		if(db != null)
		{
			db.close();
			db = null;
		}
	}
	
	/**
	 * Get the last version by checking the database
	 * 
	 * @param context Application context
	 * @return Number of the last version (which is the applications version number)
	 */
	public static int getLastVersion(Context context)
	{
		open(context);
		
		// 1 is returned when no version row has been stored yet.
		int lastVersion = 1;
		
		String[] columns = { "version" };
		
		Cursor dbCursor = db.query(LAST_VERSION_TABLE, columns, null, null, null, null, null);
		
		if(dbCursor.moveToFirst())
		{
			lastVersion = dbCursor.getInt(dbCursor.getColumnIndex("version"));
		}
		
		dbCursor.close();
		
		close();
		
		return lastVersion;
	}
	
	/**
	 * Save the current version of the application to the database
	 * 
	 * @param context Application context
	 */
	public static void setLastVersion(Context context)
	{
		open(context);
		
		PackageManager pm = context.getPackageManager();

        // Falls back to 1 if the package cannot be found.
        int version = 1;

        try
        {
                PackageInfo pi = pm.getPackageInfo("hu.zalrora.msd.CreepyTales", 0);
                version = pi.versionCode;
        }
        catch(PackageManager.NameNotFoundException nnfe)
        {
        }
		
        String[] columns = { "version" };
		
		Cursor dbCursor = db.query(LAST_VERSION_TABLE, columns, null, null, null, null, null);
		
		ContentValues values = new ContentValues();
		values.put("version", version);
		
		// The table holds a single row: it is updated if one exists, otherwise inserted. The
		// update has no where clause, so it changes every row.
		if(dbCursor.moveToFirst())
		{
			db.update(LAST_VERSION_TABLE, values, null, null);
		}
		else
		{
			db.insert(LAST_VERSION_TABLE, null, values);
		}
		
		dbCursor.close();
		
		close();
	}
	
	/**
	 * Checks if a tale has been marked as new
	 * 
	 * @param context Application context
	 * @param taleid ID of the tale to check
	 * @return True if the tale is marked as new
	 */
	public static boolean isNewTale(Context context, int taleid)
	{
		open(context);
		
		boolean isnew = false;
		
		String[] columns = { "taleid" };
		
		// taleid is an int, so the where clause built from it can only contain a number.
		Cursor dbCursor = db.query(NEW_TALES_TABLE, columns, "taleid = "+String.valueOf(taleid), null, null, null, null);
		
		if(dbCursor.moveToFirst())
		{
			isnew = true;
		}
		
		dbCursor.close();
		
		close();
		
		return isnew;
	}
	
	/**
	 * Marks a tale as new
	 * 
	 * @param context Application context
	 * @param taleid ID of the tale to mark as new
	 */
	public static void addNewTale(Context context, int taleid)
	{
		open(context);
		
		ContentValues values = new ContentValues();
		values.put("taleid", taleid);
		
		// The column has no uniqueness constraint, so marking a tale twice stores two rows.
		// removeNewTale deletes all of them.
		db.insert(NEW_TALES_TABLE, null, values);
		
		close();
	}
	
	/**
	 * Removes the new tale marker from a tale
	 * 
	 * @param context Application context
	 * @param taleid ID of the tale to remove the marker from
	 */
	public static void removeNewTale(Context context, int taleid)
	{
		open(context);
		
		db.delete(NEW_TALES_TABLE, "taleid = "+String.valueOf(taleid), null);
		
		close();
	}
	
	/**
	 * Checks if a tale has been marked as bookmarked
	 * 
	 * @param context Application context
	 * @param taleid ID of the tale to check
	 * @return True if the tale is marked as bookmarked
	 */
	public static boolean isBookmarked(Context context, int taleid)
	{
		open(context);
		
		boolean bookmarked = false;
		
		String[] columns = { "taleid" };
		
		Cursor dbCursor = db.query(BOOKMARK_TABLE, columns, "taleid = "+String.valueOf(taleid), null, null, null, null);
		
		if(dbCursor.moveToFirst())
		{
			bookmarked = true;
		}
		
		dbCursor.close();
		
		close();
		
		return bookmarked;
	}
	
	/**
	 * Marks a tale as bookmarked
	 * 
	 * @param context Application context
	 * @param taleid ID of the tale to mark as bookmarked
	 */
	public static void addBookmark(Context context, int taleid)
	{
		open(context);
		
		ContentValues values = new ContentValues();
		values.put("taleid", taleid);
		
		// The column has no uniqueness constraint, so bookmarking a tale twice stores two rows and
		// getAllBookmarked lists it twice.
		db.insert(BOOKMARK_TABLE, null, values);
		
		close();
	}
	
	/**
	 * Removes the bookmarked marker from a tale
	 * 
	 * @param context Application context
	 * @param taleid ID of the tale to remove the marker from
	 */
	public static void removeBookmark(Context context, int taleid)
	{
		open(context);
		
		db.delete(BOOKMARK_TABLE, "taleid = "+String.valueOf(taleid), null);
		
		close();
	}
	
	/**
	 * Get a vector of tales that has been bookmarked
	 * 
	 * @param context Application context
	 * @return Vector of bookmarked tales
	 */
	public static Vector<Tale> getAllBookmarked(Context context)
	{
		Vector<Tale> tales = new Vector<Tale>();
		
		open(context);
		
		Cursor dbCursor = db.query(BOOKMARK_TABLE, null, null, null, null, null, null);
		
		// An empty table gives an empty vector.
		if(dbCursor.moveToFirst())
		{
			int taleidColumn = dbCursor.getColumnIndex("taleid");
			
			do
			{
				int taleid = dbCursor.getInt(taleidColumn);
				
				// Tale.getById returns null for an ID missing from the tale XML, and that null is
				// added to the result.
				tales.add(Tale.getById(context, taleid));
			}
			while(dbCursor.moveToNext());
		}
		
		if(dbCursor != null && !dbCursor.isClosed())
		{
			dbCursor.close();
		}
		
		close();
		
		return tales;
	}
}
