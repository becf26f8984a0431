/*
 * Shared helpers for host-side runs. startFeedServer must run before any request so the proxy
 * properties are in place. idle and until then drive the main looper's virtual clock while real
 * threads get time to answer, and visibleTexts and screenshot read the resulting view tree.
 */
package com.veltavo.dsc;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import feedserver.FeedServer;

/**
 * The host's part for Robolectric runs: the feed stand-in as the JVM's HTTP proxy, the main
 * looper's clock, and what the screen shows.
 */
public class Host
{
	/** Starts the feed stand-in once per JVM and points the JVM's HTTP proxy at it. */
	public static void startFeedServer() throws java.io.IOException
	{
		// The proxy port property doubles as the started flag, so a second call in the same JVM,
		// or a port already given on the command line, starts nothing.
		if(System.getProperty("http.proxyPort") == null)
		{
			// Port 0 lets the server take any free port, and getPort reports the one it chose.
			FeedServer server = FeedServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
		}
	}

	/** Lets the main looper's clock run for millis while background work finishes in real time. */
	public static void idle(long millis)
	{
		// Each step advances the looper clock by 100 ms but sleeps only 25 ms of real time, so
		// looper time runs four times faster than the wall clock: idle(8000) takes about two
		// seconds. A millis value that is not a multiple of 100 rounds up, so idle(150) runs two
		// steps. An interrupt ends the loop early.
		for(long passed = 0; passed < millis; passed += 100)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try
			{
				Thread.sleep(25);
			}
			catch(InterruptedException e)
			{
				return;
			}
		}
	}

	/** Waits out a schedule slot change (every half hour) that is under half a minute away, so one slot stays on air. */
	public static void awayFromSlotChange() throws InterruptedException
	{
		// Milliseconds to the next half-hour boundary. For example, 1,790,000 ms into the current
		// half hour gives a left of 10,000, which is under 30,000, so the method sleeps 11 s and
		// resumes just past the boundary.
		long left = 1800000 - System.currentTimeMillis() % 1800000;
		if(left < 30000)
			Thread.sleep(left + 1000);
	}

	/** Idles until c holds (twenty seconds of real time at most, for slow machines), then a little more. */
	public static void until(BooleanSupplier c)
	{
		// The condition is checked before each 100 ms idle; if it never holds, the loop gives up
		// after 20 s of real time without failing, so the caller must check the outcome itself.
		for(long end = System.currentTimeMillis() + 20000; !c.getAsBoolean() && System.currentTimeMillis() < end; )
			idle(100);
		// The extra looper time lets work queued by whatever made c true run as well.
		idle(200);
	}

	/** The texts of the TextViews that are shown, in layout order. */
	public static List<String> visibleTexts(View view)
	{
		List<String> texts = new ArrayList<String>();
		// isShown is false when the view or any ancestor is not visible, so hidden subtrees are
		// skipped whole; empty TextViews are skipped too.
		if(view.isShown())
		{
			if(view instanceof TextView && ((TextView)view).getText().length() > 0)
				texts.add(((TextView)view).getText().toString());
			if(view instanceof ViewGroup)
			{
				// Depth-first, with the parent before its children, in child index order.
				for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
					texts.addAll(visibleTexts(((ViewGroup)view).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * Draws the view at its current laid-out size into an ARGB bitmap and writes it as a lossless
	 * PNG; a view with zero width or height makes createBitmap throw.
	 */
	public static void screenshot(View view, String path) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try(FileOutputStream out = new FileOutputStream(path))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
