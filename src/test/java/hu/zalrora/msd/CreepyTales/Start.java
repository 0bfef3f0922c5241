/*
 * Renders the launched main activity for inspection. After start and idle it walks the decor view
 * tree, printing the text of each shown TextView. It then draws the decor view into a bitmap and
 * saves that as a PNG. Native graphics mode makes the drawing produce real pixels rather than
 * Robolectric's placeholder rendering.
 */
package hu.zalrora.msd.CreepyTales;

import static hu.zalrora.msd.CreepyTales.CreepyTalesTest.idle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: launches CreepyTales, prints the texts that its screen
 * shows and writes a picture of the screen to target/screen.png. Run it with
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		CreepyTales activity = CreepyTalesTest.start();
		idle();
		
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		
		// The decor view has a size only because setup laid it out. A zero width or height would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		
		// The path is relative to the working directory, and the target folder must already exist
		// or the stream fails to open.
		File file = new File("target/screen.png");
		try(FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + file.getAbsolutePath());
	}
	
	private static void printTexts(View view)
	{
		// isShown is true only when the view and all its ancestors are visible, so hidden flipper
		// pages print nothing.
		if(view instanceof TextView && view.isShown())
		{
			System.out.println(((TextView)view).getText());
		}
		if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				printTexts(((ViewGroup)view).getChildAt(i));
			}
		}
	}
}
