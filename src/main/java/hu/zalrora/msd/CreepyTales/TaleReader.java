package hu.zalrora.msd.CreepyTales;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdManager;

public class TaleReader extends Activity {	
	/** Holds the reference to the Tale object. */
	private Tale tale = null;
	
	/** Menu item ID definitions */
	private static final int MENU_SHARE = 0;
	private static final int MENU_BOOKMARK = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title bar must be removed before setContentView, because Android rejects window
        // feature requests once content has been added.
        super.onCreate(savedInstanceState);

        // Configure the UI:
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full size (hide status bar)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                			 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Create layout
        setContentView(R.layout.tale_reader);
        
        // Load tale
        // getInt yields 0 when the extras lack this key.
        int taleId = getIntent().getExtras().getInt("param_tale_id");
		tale = Tale.getById(this, taleId);
		
		// Was the tale marked as new? Clear the mark.
		if (Database.isNewTale(this, taleId)) {
			// Opening a tale counts as reading it, so it stops being flagged as new.
			Database.removeNewTale(this, taleId);
		}
        
        // Set the tale title
        TextView taleTitleTextView = findViewById(R.id.TaleTitleTextView);
        taleTitleTextView.setText("Creepy Tales - " + tale.getTitle());
        
        // Set the tale text
        TextView taleTextView = findViewById(R.id.TaleTextView);
        taleTextView.setText(tale.getFullText());
        
        // Initialize Admob
        AdManager.setTestDevices( new String[] {	// Test mode (emulators only)
                "emulator",
        });
        AdManager.setPublisherId("YOUR_ADMOB_PUBLISHER_ID");
    }
    
	/**
	 * Creates the dialogs.
	 */
	private static final int SHARE_DIALOG = 0;
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    // Android builds each dialog id once and reuses it for later showDialog calls.
	    case SHARE_DIALOG:
	    	dialog = tale.createShareDialog(this);
	    	break;
	    default:
	        dialog = null;
	        break;
	    }
	    return dialog;
	}
	
    /**
     * Assembles the application menu (executed whenever the user presses the
     * menu button).
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// This runs each time the menu opens, so old items are cleared first to avoid duplicates
    	// and to keep the bookmark label matching the stored state.
    	menu.clear();
    	
    	// Share tale
    	menu.add(0, MENU_SHARE, 0, "Share").setIcon(android.R.drawable.ic_menu_share);
    	
    	// Toggle bookmark
    	if (Database.isBookmarked(this, tale.getId())) {
    		menu.add(0, MENU_BOOKMARK, 0, "Remove bookmark").setIcon(android.R.drawable.ic_menu_delete);
    	} else {
    		menu.add(0, MENU_BOOKMARK, 0, "Add bookmark").setIcon(android.R.drawable.ic_menu_add);
    	}
    	
    	return true;
	}
    
	/**
	 * Handles the event in which the user has selected a menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch (item.getItemId()) {

			// Share tale
			case MENU_SHARE:
				showDialog(SHARE_DIALOG);
				ret = true;
				break;
			
			// Toggle bookmark
			case MENU_BOOKMARK:
				// The bookmark state is read fresh from the database so the toggle matches the
				// label just shown.
				if (Database.isBookmarked(this, tale.getId())) {
					Database.removeBookmark(this, tale.getId());
					Toast.makeText(this, "Deleted from bookmarks.", Toast.LENGTH_SHORT).show();
				} else {
					Database.addBookmark(this, tale.getId());
					Toast.makeText(this, "Saved to bookmarks.", Toast.LENGTH_SHORT).show();
				}
				ret = true;
				break;
		}

		// Unknown item ids return false, leaving them to the framework.
		return ret;
	}
}
