/*
 * Drives the main activity as a user would and checks the screen flipper, list rows, toasts,
 * dialogs, started intents and Database state. Static helpers build the activity, tap rows, click
 * options-menu items, long-press rows and pick dialog items. Each helper drains the main looper
 * after it acts, so work the activity posts has run before the asserts. TaleReaderTest reuses
 * these helpers through a static import.
 */
package hu.zalrora.msd.CreepyTales;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreepyTalesTest
{
	static CreepyTales start()
	{
		// setup() creates, starts, resumes and shows the activity, so its lists are laid out and
		// their rows exist as children.
		return Robolectric.buildActivity(CreepyTales.class).setup().get();
	}
	
	static void idle()
	{
		// Runs the tasks already queued on the main looper, such as item clicks and dialog
		// callbacks. Without this, effects that the activity posts would not yet be visible to the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Taps the row at the position, as laid out on the screen. */
	static void tap(Activity a, int listId, int position)
	{
		shadowOf((ListView)a.findViewById(listId)).performItemClick(position);
		idle();
	}
	
	static CharSequence row(Activity a, int position)
	{
		ListView lv = a.findViewById(R.id.TaleListView);
		// getChildAt counts laid-out rows, so it matches the adapter position only while the list
		// is scrolled to the top.
		return ((TextView)lv.getChildAt(position).findViewById(R.id.taleTitle)).getText();
	}
	
	/** Clicks the options menu item with this label, as the activity builds its menu. */
	static void clickMenu(Activity a, String label)
	{
		// A fresh menu goes through both callbacks, so an item's current label counts, including
		// labels that change with state, such as Add and Remove bookmark.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		// Fails with the label as its message when no item carries it.
		assertNotNull(label, menu.findMenuItem(label));
		shadowOf(a).clickMenuItem(menu.findMenuItem(label).getItemId());
		idle();
	}
	
	/** Long presses a tale row and picks the context menu item with this label. */
	static void longPress(Activity a, int position, String label)
	{
		ListView lv = a.findViewById(R.id.TaleListView);
		// performLongClick returns true only when something handles the press. The handler opens a
		// dialog, which pickItem then reads.
		assertTrue(lv.getChildAt(position).performLongClick());
		idle();
		pickItem(label);
	}
	
	static void pickItem(String label)
	{
		// The long-press and share choices arrive as an AlertDialog whose list items are matched
		// by their toString text.
		ListView items = ((AlertDialog)ShadowDialog.getLatestDialog()).getListView();
		for(int i = 0; i < items.getAdapter().getCount(); i++)
		{
			if(items.getAdapter().getItem(i).toString().equals(label))
			{
				shadowOf(items).performItemClick(i);
				idle();
				return;
			}
		}
		// This is reached only when no item's text equals the label.
		fail("no item " + label);
	}
	
	@Test
	public void launchShowsHeaderAndCategoriesAndStoresVersion()
	{
		CreepyTales a = start();
		
		assertFalse(a.getWindow().hasFeature(Window.FEATURE_ACTION_BAR));
		assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView header = a.findViewById(R.id.ImageView01);
		assertTrue(header.isShown());
		assertNotNull(header.getDrawable());
		ListView lv = a.findViewById(R.id.CategoryListView);
		// Child 2 is the third and last category row.
		assertEquals(3, lv.getChildCount());
		assertEquals("In the House", ((TextView)lv.getChildAt(0).findViewById(R.id.categoryTitle)).getText().toString());
		assertEquals("Voices", ((TextView)lv.getChildAt(2).findViewById(R.id.categoryTitle)).getText().toString());
		assertEquals(3, Database.getLastVersion(a));
	}
	
	@Test
	public void categoryListsNewTalesFirstWithBoldMarkerThenByTitle()
	{
		CreepyTales a = start();
		// Tale 2 is flagged as new, so it sorts ahead of the rest of category 0 even though its
		// title would come second.
		Database.addNewTale(a, 2);
		
		tap(a, R.id.CategoryListView, 0);
		
		// Flipper child 1 is the tale list and child 0 the category list.
		assertEquals(1, ((ViewFlipper)a.findViewById(R.id.ViewFlipper01)).getDisplayedChild());
		assertEquals("In the House", ((TextView)a.findViewById(R.id.TaleListTitleTextView)).getText().toString());
		CharSequence first = row(a, 0);
		assertEquals("NEW: Mirror Game", first.toString());
		StyleSpan[] bold = ((Spanned)first).getSpans(0, first.length(), StyleSpan.class);
		assertEquals(Typeface.BOLD, bold[0].getStyle());
		assertEquals(0, ((Spanned)first).getSpanStart(bold[0]));
		// The bold span covers 0..3, which is the word NEW alone and leaves the title plain.
		assertEquals(3, ((Spanned)first).getSpanEnd(bold[0]));
		// The tales that are not new follow in title order: Knocking before The.
		assertEquals("Knocking at Three", row(a, 1).toString());
		assertEquals("The Extra Door", row(a, 2).toString());
	}
	
	@Test
	public void backReturnsToCategoriesThenLeaves()
	{
		CreepyTales a = start();
		ViewFlipper flipper = a.findViewById(R.id.ViewFlipper01);
		tap(a, R.id.CategoryListView, 1);
		clickMenu(a, "Bookmarks");
		
		// After a category and then Bookmarks, one back press returns straight to the categories
		// and not to the earlier tale list. Only a second back press finishes the activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(a.isFinishing());
		
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
	
	@Test
	public void randomOpensReaderOnATale()
	{
		CreepyTales a = start();
		
		clickMenu(a, "Random");
		
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(TaleReader.class.getName(), intent.getComponent().getClassName());
		// The reader receives the tale through the param_tale_id extra. A 0 default stands in when
		// the extra is absent, and the non-null lookup shows that the ID names a real tale.
		assertNotNull(Tale.getById(a, intent.getIntExtra("param_tale_id", 0)));
	}
	
	@Test
	public void bookmarksShowTitleAndEmptyText()
	{
		CreepyTales a = start();
		TextView empty = a.findViewById(R.id.TaleListEmptyTextView);
		
		clickMenu(a, "Bookmarks");
		
		assertEquals("Bookmarks", ((TextView)a.findViewById(R.id.TaleListTitleTextView)).getText().toString());
		assertEquals(1, ((ViewFlipper)a.findViewById(R.id.ViewFlipper01)).getDisplayedChild());
		// A fresh install has no bookmarks, so the empty-list text shows.
		assertEquals(View.VISIBLE, empty.getVisibility());
	}
	
	@Test
	public void longPressAddsAndRemovesBookmarkAndReloadsBookmarks()
	{
		CreepyTales a = start();
		tap(a, R.id.CategoryListView, 1);
		
		// Row 1 of category 1 is tale 4, Last Bus.
		longPress(a, 1, "Add bookmark");
		assertEquals("Saved to bookmarks.", ShadowToast.getTextOfLatestToast());
		assertTrue(Database.isBookmarked(a, 4));
		
		clickMenu(a, "Bookmarks");
		assertEquals("Last Bus", row(a, 0).toString());
		longPress(a, 0, "Remove bookmark");
		assertEquals("Deleted from bookmarks.", ShadowToast.getTextOfLatestToast());
		assertFalse(Database.isBookmarked(a, 4));
		// Removing the bookmark while viewing Bookmarks reloads that list at once, leaving 0 rows.
		assertEquals(0, ((ListView)a.findViewById(R.id.TaleListView)).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.TaleListEmptyTextView).getVisibility());
	}
	
	@Test
	public void longPressShareSendsFullStoryOrTitleAndLink()
	{
		// The controller is kept so that the activity can be recreated later in the test.
		ActivityController<CreepyTales> c = Robolectric.buildActivity(CreepyTales.class).setup();
		CreepyTales a = c.get();
		tap(a, R.id.CategoryListView, 1);
		
		longPress(a, 0, "Share");
		assertEquals("Choose type", shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).getTitle().toString());
		pickItem("Share full story");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Creepy Tales: Grey Hitchhiker", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// Full story text is the tale's paragraphs joined by blank lines, followed by a trailer
		// that names the app.
		assertTrue(text.startsWith(Tale.getById(a, 5).getParagraphs().get(0) + "\n\n" + Tale.getById(a, 5).getParagraphs().get(1) + "\n\n"));
		assertTrue(text.contains("Creepy Tales Android application"));
		
		longPress(a, 1, "Share");
		// A rotation recreates the activity. Robolectric keeps the dialogs that it shows to itself, so
		// the test asks the new activity for the share dialog (ID 1), as the framework does on restore.
		a = c.recreate().get();
		a.showDialog(1);
		pickItem("Share title and link");
		// The subject names Last Bus, the row picked before the recreation, so the chosen tale
		// survives it.
		send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Creepy Tales: Last Bus", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out the short story titled \"Last Bus\""));
	}
	
	@Test
	public void aboutShowsDialogThatCloses()
	{
		CreepyTales a = start();
		
		clickMenu(a, "About");
		
		AlertDialog about = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("About", shadowOf(about).getTitle().toString());
		assertEquals("Close", about.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The positive button dismisses the dialog once the looper has run.
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(about.isShowing());
	}
	
	@Test
	public void updateMarksTalesSinceTheLastVersionAsNew()
	{
		PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
			.getInternalMutablePackageInfo("hu.zalrora.msd.CreepyTales");
		// The first launch sees version 2, so Database records 2 as the last version. The version
		// is then raised to 3 before the replace broadcast arrives.
		installed.versionCode = 2;
		start();
		installed.versionCode = 3;
		
		// The package-replaced broadcast makes the app flag tales added after the recorded version
		// as new.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED));
		idle();
		
		CreepyTales a = start();
		tap(a, R.id.CategoryListView, 0);
		// Knocking at Three is flagged and Mirror Game is not, so only some tales count as added
		// after version 2.
		assertEquals("NEW: Knocking at Three", row(a, 0).toString());
		assertEquals("Mirror Game", row(a, 1).toString());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap(a, R.id.CategoryListView, 1);
		// Grey Hitchhiker in category 1 stays unflagged.
		assertEquals("Grey Hitchhiker", row(a, 0).toString());
	}
}
