package hu.zalrora.msd.CreepyTales;

import static org.junit.Assert.*;

import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreepyTalesTest
{
	static CreepyTales start()
	{
		return Robolectric.buildActivity(CreepyTales.class).setup().get();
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
		assertEquals(3, lv.getChildCount());
		assertEquals("In the House", ((TextView)lv.getChildAt(0).findViewById(R.id.categoryTitle)).getText().toString());
		assertEquals("Voices", ((TextView)lv.getChildAt(2).findViewById(R.id.categoryTitle)).getText().toString());
		assertEquals(3, Database.getLastVersion(a));
	}
}
