/*
 * Runs the main screen, a ViewFlipper that fades between a category list and a tale list, both
 * backed by adapters built in onCreate. Tapping a category fills the one shared TaleListAdapter
 * with that category's tales and flips forward. The options menu can load bookmarks into the same
 * list, open a random tale or show the About dialog. Tapping a tale starts TaleReader with the
 * tale ID in the "param_tale_id" extra, and a long press offers bookmark toggling through Database
 * or sharing. The flags inTaleList and inBookmarkList record which list is showing, and Back,
 * onResume and the bookmark actions all branch on them.
 */
package hu.zalrora.msd.CreepyTales;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

////
//
// STORIES COLLECTED FROM:
// http://4chan.org/x/
//
////
public class CreepyTales extends Activity 
{
	// Menu item IDs
	private static final int MENU_ABOUT = 0;
	private static final int MENU_BOOKMARK = 1;
	private static final int MENU_RANDOM = 2;
	
	// Context menu item IDs
	private static final int CONTEXT_REMOVE_BOOKMARK = 0;
	/**
	 * onCreateContextMenu adds only one of the two bookmark items, chosen by the current bookmark
	 * state, and always adds share.
	 */
	private static final int CONTEXT_ADD_BOOKMARK = 1;
	private static final int CONTEXT_SHARE = 2;
	
	// Dialog IDs
	private static final int ABOUT_DIALOG = 0;
	/**
	 * Keys for showDialog; the framework calls onCreateDialog once per key and keeps the dialog
	 * until removeDialog is called.
	 */
	private static final int SHARE_DIALOG = 1;
	
	/**
	 * Both adapters are created once in onCreate; the tale adapter's list is swapped in place for
	 * a category or for bookmarks rather than replaced.
	 */
	private CategoryListAdapter categoryListAdapter = null;
	private TaleListAdapter taleListAdapter = null;
	
	/**
	 * inTaleList is true while the tale list is the displayed child; inBookmarkList is true only
	 * when that list holds bookmarks.
	 */
	private boolean inTaleList = false;
	private boolean inBookmarkList = false;
	private Tale selectedTale = null;
	/**
	 * Kept so onResume can reload and re-sort the same category.
	 */
	private Category selectedCategory = null;
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean handled = false;
    	
	    // Only the first Back event, with repeat count 0, and only while a tale list is shown, is
	    // consumed; all other keys go to the default handling.
	    if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && inTaleList)
	    {
	    	ViewFlipper flipper = findViewById(R.id.ViewFlipper01);
            // Undoes the showNext made when the tale list was opened.
            flipper.showPrevious();
            
            inTaleList = false;
            inBookmarkList = false;
	    	
	    	handled = true;
	    }
	    else
	    {
	    	handled = super.onKeyDown(keyCode, event);
	    }
	    
	    return handled;
    }
	
	/**
     * Creates and returns the About Dialog
     * 
     * @return The inflated About dialog.
     */
    private Dialog createAboutDialog()
    {
    	// setCancelable(false) makes the Back key ignore the dialog, so only the Close button
    	// dismisses it.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	builder.setMessage(
    		"Stories collected from:\nhttp://4chan.org/x/\nBackground photo by:\nJane Placeholder\nApplication code by:\nExample Studio"
    	)
    	.setCancelable(false)
    	.setTitle("About")
    	.setPositiveButton("Close", new DialogInterface.OnClickListener() 
    	{
	    	public void onClick(DialogInterface dialog, int id) 
    		{
               dialog.cancel();
           }
    	});
    
    	return builder.create();
    }
    
    /**
     * Creates the About dialog or the share dialog of the selected tale
     * 
     * @return The created dialog, or null for an unknown ID
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog;
    	
    	// Runs only the first time an ID is shown, or again after removeDialog; after that the
    	// framework reuses the returned dialog.
    	switch(id)
    	{
    	case ABOUT_DIALOG:
    		dialog = createAboutDialog();
    		break;
    	case SHARE_DIALOG:
    		// selectedTale has to be set before SHARE_DIALOG is shown. The share branch of
    		// onContextItemSelected sets it first, and onCreate restores it after a restart.
    		dialog = selectedTale.createShareDialog(this);
    		break;
    	default:
    		dialog = null;
    	}
    	
    	return dialog;
    }
    
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, v, menuInfo);	
    	
    	// The row position from the long press becomes a tale ID through whatever list the adapter
    	// holds now.
    	int taleid = taleListAdapter.getIdAtPosition(((AdapterView.AdapterContextMenuInfo)menuInfo).position);
    	    		
    	if(Database.isBookmarked(this, taleid))
    	{
    		menu.add(0, CONTEXT_REMOVE_BOOKMARK, 0, "Remove bookmark");
    	}
    	else
    	{
    		menu.add(0, CONTEXT_ADD_BOOKMARK, 0, "Add bookmark");
    	}
    	
    	menu.add(0, CONTEXT_SHARE, 0, "Share");
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	boolean handled = false;
    	// Resolves the position against the same adapter list used when the menu was built.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    	
    	int taleid = taleListAdapter.getIdAtPosition(info.position);
    	
    	switch(item.getItemId())
    	{
    	case CONTEXT_REMOVE_BOOKMARK:
    		Database.removeBookmark(this, taleid);
    		
    		Toast.makeText(this, "Deleted from bookmarks.", Toast.LENGTH_SHORT).show();
    		
    		// Reloading removes the un-bookmarked tale from the bookmark list; rows of a category
    		// list show no bookmark state, so they need no reload.
    		if(inBookmarkList)
    		{
    			showBookmarks();
    		}
    		
    		handled = true;
    		break;
    	case CONTEXT_ADD_BOOKMARK:
    		Database.addBookmark(this, taleid);
    		
    		Toast.makeText(this, "Saved to bookmarks.", Toast.LENGTH_SHORT).show();
    		
    		if(inBookmarkList)
    		{
    			showBookmarks();
    		}
   		
    		handled = true;
    		break;
    	case CONTEXT_SHARE:
    		// getById returns null for an ID that is not in the loaded tales.
    		selectedTale = Tale.getById(this, taleid);
    		// The dialog is bound to a tale, so drop the cached one
    		removeDialog(SHARE_DIALOG);
    		showDialog(SHARE_DIALOG);
    		
    		handled = true;
    		break;
    	}
    	
    	return handled;
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_RANDOM, 0, "Random").setIcon(android.R.drawable.ic_menu_view);
		menu.add(0, MENU_BOOKMARK, 0, "Bookmarks").setIcon(R.drawable.ic_menu_star);
		menu.add(0, MENU_ABOUT, 0, "About").setIcon(android.R.drawable.ic_menu_info_details);
	
		// Returning true lets the menu be displayed.
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean handled = false;
    	
    	switch(item.getItemId())
    	{
    	case MENU_ABOUT:
    		showDialog(ABOUT_DIALOG);
    		
    		handled = true;
    		break;
    	case MENU_BOOKMARK:
    		showBookmarks();
    		
    		handled = true;
    		break;
    	case MENU_RANDOM:
    		showRandom();
    		
    		handled = true;
    		break;
    	}
    	
    	return handled;
    }
	
	private void showBookmarks()
	{
		// The bookmark list comes from Database in the order its query returns rows, not sorted
		// like a category list.
		taleListAdapter.loadBookmarks(this);
		taleListAdapter.notifyDataSetChanged();
		
		// Flip only from the category list; if a tale list is already showing, the same view is
		// refilled, and another showNext would move off it.
		if(!inTaleList)
		{
			ViewFlipper flipper = findViewById(R.id.ViewFlipper01);
			flipper.showNext();
		}
		
		TextView emptyText = findViewById(R.id.TaleListEmptyTextView);
		
        // The empty message is shown only here; the category click handler always hides it.
        if(taleListAdapter.getCount() == 0)
        {
        	emptyText.setVisibility(View.VISIBLE);
        }
        else
        {
        	emptyText.setVisibility(View.GONE);
        }
		
		((TextView)findViewById(R.id.TaleListTitleTextView)).setText("Bookmarks");
		
		inTaleList = true;
        inBookmarkList = true;
	}
	
	private void showRandom()
	{
		Intent intent = new Intent();
        intent.setClass(this, TaleReader.class);
     
        Bundle bun = new Bundle();
        // getRandomId chooses among the IDs parsed from the tales resource.
        bun.putInt("param_tale_id", Tale.getRandomId(this));
        intent.putExtras(bun);
        
        startActivity(intent);
	}
	
	@Override
    public void onResume()
    {
		// Reloads on return so the rows match any bookmark or new-tale changes saved to the
		// database while the activity was paused; at first start both flags are false and nothing
		// is reloaded.
		if(inBookmarkList)
		{
			showBookmarks();
		}
		else if(inTaleList)
		{
			// changeCategory also re-sorts, so a tale that lost its new marker moves back among
			// the titles.
			taleListAdapter.changeCategory(this, selectedCategory);
			taleListAdapter.notifyDataSetChanged();
		}
		
    	super.onResume();
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// The framework restores an open share dialog after a restart, such as a rotation.
		if(selectedTale != null)
		{
			outState.putInt("selected_tale_id", selectedTale.getId());
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // A missing key reads as 0, which no tale has, and leaves selectedTale null.
        if(savedInstanceState != null)
        {
        	selectedTale = Tale.getById(this, savedInstanceState.getInt("selected_tale_id"));
        }
        
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
             
        // Stores the current package versionCode in the last_version table on every start.
        Database.setLastVersion(this);
        
        setContentView(R.layout.main);
        
        // Final so the category click listener below can flip it.
        final ViewFlipper flipper = findViewById(R.id.ViewFlipper01);
		
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        
        categoryListAdapter = new CategoryListAdapter(this);
        // Built with no category, its list stays null and getCount reports 0 until a category or
        // bookmarks are chosen.
        taleListAdapter = new TaleListAdapter(this);
        
        ListView categoryLv = findViewById(R.id.CategoryListView);
        categoryLv.setAdapter(categoryListAdapter);
        
		ListView taleLv = findViewById(R.id.TaleListView);
	
		taleLv.setAdapter(taleListAdapter);
		
		// Only the tale list is registered, so the context-menu callbacks always receive tale-list
		// positions.
		this.registerForContextMenu(taleLv);
		
		categoryLv.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Category IDs start at 1 while list positions start at 0, so tapping position 0
				// selects category 1.
				selectedCategory = Category.getById(CreepyTales.this, position+1);
				taleListAdapter.changeCategory(CreepyTales.this, selectedCategory);
				taleListAdapter.notifyDataSetChanged();
				flipper.showNext();
				((TextView)findViewById(R.id.TaleListTitleTextView)).setText(selectedCategory.getName());
				// Hides the empty message that showBookmarks may have left visible.
				findViewById(R.id.TaleListEmptyTextView).setVisibility(View.GONE);
				inTaleList = true;
				inBookmarkList = false;
			}
		});
		
		taleLv.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				Intent intent = new Intent();
                intent.setClass(CreepyTales.this, TaleReader.class);
             
                Bundle bun = new Bundle();
                // The adapter turns the tapped position into the tale ID, the same way the
                // context-menu handlers do.
                bun.putInt("param_tale_id", taleListAdapter.getIdAtPosition(position));
                intent.putExtras(bun);
                
                startActivity(intent);
			}
		});
    }
}
