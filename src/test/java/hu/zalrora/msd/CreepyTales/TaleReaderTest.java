/*
 * Tests the tale reader the way a user reaches it. The main activity's own clicks open a tale, and
 * the intent it starts is used to build the reader. The tests check the reader's title, text, ad
 * slot and options menu, and how reading feeds back into Database and the main list.
 */
package hu.zalrora.msd.CreepyTales;

import static hu.zalrora.msd.CreepyTales.CreepyTalesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaleReaderTest
{
	/** Opens the first tale of the first category from the app's start. */
	private static TaleReader openTale(ActivityController<CreepyTales> main)
	{
		tap(main.get(), R.id.CategoryListView, 0);
		tap(main.get(), R.id.TaleListView, 0);
		// The reader is built from the exact intent the main activity started, so it gets the same
		// tale ID extra.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// The main activity is paused as if the reader covered it, so a later resume can refresh
		// its list.
		main.pause();
		return Robolectric.buildActivity(TaleReader.class, intent).setup().get();
	}
	
	@Test
	public void tapOpensReaderThatClearsNewMarker()
	{
		ActivityController<CreepyTales> main = Robolectric.buildActivity(CreepyTales.class).setup();
		// Tale 3 is flagged as new, which makes it the first row of category 0.
		Database.addNewTale(main.get(), 3);
		
		TaleReader reader = openTale(main);
		
		assertEquals("Creepy Tales - Knocking at Three", ((TextView)reader.findViewById(R.id.TaleTitleTextView)).getText().toString());
		String text = ((TextView)reader.findViewById(R.id.TaleTextView)).getText().toString();
		assertTrue(text.startsWith("Every night at three there are three knocks on my bedroom wall.\n\nI live alone"));
		// Three parts show the reader joins the tale's paragraphs with blank lines.
		assertEquals(3, text.split("\n\n").length);
		assertTrue(reader.findViewById(R.id.ad) instanceof AdView);
		assertTrue(reader.findViewById(R.id.ad).isShown());
		// Opening the tale clears its new flag.
		assertFalse(Database.isNewTale(reader, 3));
		
		main.resume();
		idle();
		// After the resume, the main list shows the row without the NEW marker.
		assertEquals("Knocking at Three", row(main.get(), 0).toString());
	}
	
	@Test
	public void readerMenuTogglesBookmarkAndShares()
	{
		TaleReader reader = openTale(Robolectric.buildActivity(CreepyTales.class).setup());
		
		clickMenu(reader, "Add bookmark");
		assertEquals("Saved to bookmarks.", ShadowToast.getTextOfLatestToast());
		assertTrue(Database.isBookmarked(reader, 3));
		// The second click finds the item under its new label, so the menu label follows the
		// bookmark state.
		clickMenu(reader, "Remove bookmark");
		assertEquals("Deleted from bookmarks.", ShadowToast.getTextOfLatestToast());
		assertFalse(Database.isBookmarked(reader, 3));
		
		clickMenu(reader, "Share");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		pickItem("Share title and link");
		Intent send = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Creepy Tales: Knocking at Three", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
