/*
 * Checks the analytics hits that screens record, and the measuring and state rules of a few custom
 * widgets, all inside MainActivity under Robolectric. Hits are read from the shared
 * ADMS_Measurement instance, whose list keeps every trackEvents call in order, so lastHit sees the
 * most recent one. The widget checks build views directly and call measure or performClick on
 * them.
 */
package com.veltavo.dsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.veltavo.dsc.Activities.MainActivity;
import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.Constants;
import com.veltavo.dsc.widgets.ResizableWebImageView;
import com.veltavo.dsc.widgets.ScheduleTimeLabelsListView;
import com.veltavo.dsc.widgets.VideoFullScreenControl;
import com.veltavo.dsc.widgets.VideoFullScreenControl.VideoFullScreenState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingAndWidgetsTest
{
	@BeforeClass
	public static void startServers() throws Exception
	{
		Host.startFeedServer();
	}

	/**
	 * Throws IndexOutOfBoundsException when nothing has been tracked yet; clearVars leaves the hit
	 * list alone, so earlier hits stay in it.
	 */
	private static ADMS_Measurement.Hit lastHit()
	{
		List<ADMS_Measurement.Hit> hits = ADMS_Measurement.sharedInstance().getHits();
		return hits.get(hits.size() - 1);
	}

	@Test
	public void screensRecordTheirViews()
	{
		// As on a fresh start, before the config has arrived
		Constants.OMNITURE_TRACKING_RSID = "YOUR_OMNITURE_RSID";
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup() alone must record the launch hit with event5.
		assertEquals("Launch Page", lastHit().appState);
		assertEquals("event5", lastHit().events);
		// After 6500 ms the featured screen has recorded its hit. That hit carries the account
		// from the config rather than the placeholder set above, because a hit takes whatever
		// configureMeasurement last received.
		Host.idle(6500);
		assertEquals("Featured Page", lastHit().appState);
		assertEquals("dscandroidexample", lastHit().account);
		int[] tabs = { R.id.main_toolbar_shows, R.id.main_toolbar_videos, R.id.main_toolbar_schedule, R.id.main_toolbar_favorites };
		String[] states = { "Shows Page", "Videos Home", "TV Schedule All", "Favorites Page" };
		// Each tab click must record a hit with event4, the page name as app state and as eVar 33,
		// and the app name in prop 49. Hits copy props and eVars when tracked, so one tab's values
		// cannot change an earlier hit.
		for(int i = 0; i < tabs.length; i++)
		{
			activity.findViewById(tabs[i]).performClick();
			// Runs the main thread's pending work, so a hit posted by the click is recorded before
			// it is read.
			shadowOf(activity.getMainLooper()).idle();
			ADMS_Measurement.Hit hit = lastHit();
			assertEquals(states[i], hit.appState);
			assertEquals("event4", hit.events);
			assertEquals("DSC Android", hit.props.get(49));
			assertEquals(states[i], hit.evars.get(33));
		}
	}

	@Test
	public void widgetsUseBundledFontsAndKeepTheirSizes()
	{
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView header = (TextView)activity.findViewById(R.id.main_toolbar_header);
		TextView tab = (TextView)activity.findViewById(R.id.main_toolbar_shows);
		// Robolectric's legacy typeface shadow keeps the asset path a typeface was made from as
		// its family name, so this shows the header uses the bold bundled font and the tabs the
		// regular one.
		assertEquals("fonts/Roboto-Bold.ttf", ((ShadowLegacyTypeface)org.robolectric.shadow.api.Shadow.extract(header.getTypeface())).getFontDescription().getFamilyName());
		assertEquals("fonts/Roboto-Regular.ttf", ((ShadowLegacyTypeface)org.robolectric.shadow.api.Shadow.extract(tab.getTypeface())).getFontDescription().getFamilyName());

		ResizableWebImageView image = new ResizableWebImageView(activity, null);
		image.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
		// A 200x100 image given an exact width of 301 must take its height from the image's 2:1
		// ratio, with 150.5 becoming 151, and ignore the exact height of 10.
		image.measure(MeasureSpec.makeMeasureSpec(301, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(10, MeasureSpec.EXACTLY));
		assertEquals(151, image.getMeasuredHeight());
		// A set aspect ratio wins over the image's own: 320 × 9 / 16 = 180.
		image.setAspectRatio(16, 9);
		image.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(10, MeasureSpec.EXACTLY));
		assertEquals(180, image.getMeasuredHeight());

		ScheduleTimeLabelsListView labels = new ScheduleTimeLabelsListView(activity);
		// Measured at 1000 and then at 500 wide, the label column must report 200 after the
		// narrower pass, neither the width offered nor one kept from the wider pass.
		labels.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
		labels.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
		assertEquals(200, labels.getMeasuredWidth());

		VideoFullScreenControl control = new VideoFullScreenControl(activity);
		// With no listener set, a click must change nothing and leave no icon.
		control.performClick();
		assertEquals(VideoFullScreenState.NOT_FULL_SCREEN, control.getState());
		assertNull(control.getDrawable());
		final int[] changes = { 0 };
		control.setListener(new VideoFullScreenControl.VideoFullScreenListener()
		{
			@Override
			public void onFullScreenStateChanged()
			{
				changes[0]++;
			}
		});
		// With a listener, each click toggles the state and sets the icon for the opposite action,
		// make smaller while in full screen and make larger after. It also calls the listener once
		// per click: two clicks, two calls.
		control.performClick();
		assertEquals(VideoFullScreenState.FULL_SCREEN, control.getState());
		assertEquals(R.drawable.videoplayer_resize_makesmaller, shadowOf(control.getDrawable()).getCreatedFromResId());
		control.performClick();
		assertEquals(VideoFullScreenState.NOT_FULL_SCREEN, control.getState());
		assertEquals(R.drawable.videoplayer_resize_makelarge, shadowOf(control.getDrawable()).getCreatedFromResId());
		assertEquals(2, changes[0]);
	}
}
