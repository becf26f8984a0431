/*
 * Drives the main screen, the shows list and the show detail screen under Robolectric, and checks
 * what each tap shows or starts; Host.startFeedServer runs once for the class. Small static
 * helpers build activities, tap list rows, read favourite icons and unwrap chooser intents. Each
 * helper returns the started Intent or activity so a test can pass it on, as tap's result goes to
 * show. Started intents are read with shadowOf(...).getNextStartedActivity(), which takes each one
 * off the queue, so every tap must be read once and in order. Times that appear on screen are
 * recomputed by next(), which follows the served schedule's slot cycle.
 */
package com.veltavo.dsc;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.format.Time;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavo.dsc.Activities.MainActivity;
import com.veltavo.dsc.Activities.ShowViewActivity;
import com.veltavo.dsc.Activities.VideoPlayerActivity;
import com.veltavo.dsc.Fragments.FavoritesFragment;
import com.veltavo.dsc.Fragments.ShowsViewFragment;
import com.veltavo.dsc.Fragments.VideosViewFragment;
import com.veltavo.dsc.Utils.Constants;
import com.veltavo.dsc.Utils.DiscoveryObjectJsonSerializator;
import com.veltavo.dsc.Utils.ScheduleDateUtils;
import com.veltavo.dsc.model.ScheduleItemModel;
import com.veltavo.dsc.model.showlist.Objects;
import com.veltavo.dsc.widgets.MainToolbar.MainFragments;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ShowsTest
{
	/**
	 * Name of the first show: row 0 of the Shows tab and the show that tap(m, 0, 0) opens.
	 */
	static final String DSS = "Deep Sea Salvage";

	@BeforeClass
	public static void feed() throws Exception
	{
		// Runs once before all tests of the class, so every test reads the same served catalogue.
		Host.startFeedServer();
	}

	// What is on air must not change within a test
	@Before
	public void slot() throws Exception
	{
		Host.awayFromSlotChange();
	}

	/**
	 * Casts to TextView, so an id that names another kind of view gives a ClassCastException, and
	 * an id not in the layout gives a NullPointerException.
	 */
	static String text(Activity a, int id)
	{
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the controller rather than the activity, so a test can later pause, resume or send a
	 * new intent to this same instance.
	 */
	static ActivityController<MainActivity> main(MainFragments tab, long ms)
	{
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// The tab travels in the launch intent; startAndTabs checks that the header and fragment
		// then follow it.
		tab.attachTo(i);
		// setup() takes the activity through create, start and resume; callers choose ms by what
		// must load, 200 for a tab switch and 1500 or 3000 where list rows must be filled.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i).setup();
		Host.idle(ms);
		return c;
	}

	// Row k's view (or its button), clicked; the intent it started
	static Intent tap(Activity a, int k, int button)
	{
		// getChildAt counts laid-out rows, not adapter positions, so k must be a row that is on
		// screen now. A button of 0 clicks the whole row; any other value is a view id inside the
		// row, such as shows_item_videos_button.
		View row = ((ListView)a.findViewById(R.id.shows_view_list)).getChildAt(k);
		(button == 0 ? row : row.findViewById(button)).performClick();
		// Takes the intent off the shadow's queue, so a second call for the same tap returns the
		// next intent or null.
		return shadowOf(a).getNextStartedActivity();
	}

	static ShowViewActivity show(Intent s)
	{
		// Builds a new ShowViewActivity on each call; tests open the same intent several times to
		// see which state outlives an instance, such as the favourite flag.
		ShowViewActivity v = Robolectric.buildActivity(ShowViewActivity.class, s).setup().get();
		Host.idle(1500);
		return v;
	}

	static int fav(Activity v, boolean click)
	{
		ImageButton f = (ImageButton)v.findViewById(R.id.show_details_fragment_favourite_button);
		if(click)
			f.performClick();
		// Reads the drawable after the optional click, so fav(v, true) reports the state the click
		// led to: add_favorite_active when the show is now a favourite, add_favorite when it is
		// not.
		return shadowOf(f.getDrawable()).getCreatedFromResId();
	}

	static Intent chosen(Activity a)
	{
		Intent c = shadowOf(a).getNextStartedActivity();
		// Share and buy start a chooser, so the intent to check is the one wrapped in
		// EXTRA_INTENT; any other started intent fails here.
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		return (Intent)c.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	// Next airing of show k in the stand-in's schedule (slots 60/30/60 min cycling from yesterday 00:00 UTC)
	static Time next(int k)
	{
		// t starts at midnight UTC of the day before: now minus its remainder within the day,
		// minus one more day.
		long now = System.currentTimeMillis() / 1000, t = now - now % 86400 - 86400;
		// The cycle lasts 60 + 30 + 60 = 150 minutes, so every show's next airing starts less than
		// three hours from now and never falls on the one slot FeedServer.schedule leaves out.
		int[] slot = {60, 30, 60};
		// Stops at the first slot that starts after now and whose index modulo 3 is k. Example: if
		// now is 100 minutes past that midnight, t goes 0, 60, 90, 150; next(0) is then 150,
		// next(1) 210 and next(2) 240 minutes past it.
		for(int i = 0; t <= now || i % 3 != k; i++)
			t += slot[i % 3] * 60;
		Time e = new Time();
		// Time built with no argument uses the default time zone, so the format calls later render
		// this instant in local time.
		e.set(t * 1000);
		return e;
	}

	@Test
	public void startAndTabs()
	{
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Leaving during the splash: its timer and featured fetch must not outlive it
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		View bar = m.findViewById(R.id.main_toolbar);
		// At 5500 ms the splash must still be up, with the toolbar gone and only the splash text
		// DSC visible; by 6500 ms the featured list has replaced it.
		Host.idle(5500);
		assertEquals(GONE, bar.getVisibility());
		assertEquals(List.of("DSC"), Host.visibleTexts(m.getWindow().getDecorView()));
		Host.idle(1000);
		assertEquals(VISIBLE, bar.getVisibility());
		assertEquals("Featured", text(m, R.id.main_toolbar_header));
		// containsAll rather than equals, because the featured rows may show other texts besides
		// the show names.
		assertTrue(Host.visibleTexts(m.findViewById(R.id.shows_view_list)).containsAll(List.of(DSS, "Frontier Builders", "Desert Mechanics")));

		// Each row holds the tab button id, the expected header and the fragment class expected
		// under MAIN_FRAGMENT_TAG; null marks Schedule, which shows schedule_container and has no
		// such fragment.
		Object[][] tabs = {{R.id.main_toolbar_shows, "Shows", ShowsViewFragment.class}, {R.id.main_toolbar_videos, "Videos", VideosViewFragment.class},
				{R.id.main_toolbar_schedule, "Schedule", null}, {R.id.main_toolbar_favorites, "Favorites", FavoritesFragment.class}};
		for(Object[] t : tabs)
		{
			View tab = m.findViewById((Integer)t[0]);
			tab.performClick();
			Host.idle(200);
			assertEquals(t[1], text(m, R.id.main_toolbar_header));
			assertTrue(tab.isSelected());
			Object f = m.getSupportFragmentManager().findFragmentByTag(Constants.MAIN_FRAGMENT_TAG);
			assertTrue(t[2] == null ? f == null : f.getClass() == t[2]);
			// Exactly one of the two containers is shown for each tab, the schedule one only for
			// Schedule.
			assertEquals(t[2] == null, m.findViewById(R.id.schedule_container).isShown());
			assertEquals(t[2] != null, m.findViewById(R.id.main_fragment_container).isShown());
		}

		// A tab carried in the launch intent must open directly, with only a 200 ms wait.
		ActivityController<MainActivity> c = main(MainFragments.VIDEOS_FRAGMENT, 200);
		assertEquals("Videos", text(c.get(), R.id.main_toolbar_header));
		assertTrue(c.get().getSupportFragmentManager().findFragmentByTag(Constants.MAIN_FRAGMENT_TAG) instanceof VideosViewFragment);
		Intent i = new Intent();
		MainFragments.FAVORITES_FRAGMENT.attachTo(i);
		// newIntent delivers the intent to the running instance, which must switch to Favorites
		// without a new activity.
		c.newIntent(i);
		Host.idle(200);
		assertEquals("Favorites", text(c.get(), R.id.main_toolbar_header));
		assertTrue(c.get().getSupportFragmentManager().findFragmentByTag(Constants.MAIN_FRAGMENT_TAG) instanceof FavoritesFragment);
	}

	@Test
	public void showsListOpensShows()
	{
		ActivityController<MainActivity> c = main(MainFragments.SHOWS_FRAGMENT, 1500);
		MainActivity m = c.get();
		ListView l = (ListView)m.findViewById(R.id.shows_view_list);
		// Each row shows the show name and then the label of its Videos button, so the visible
		// texts alternate between the two.
		assertEquals(List.of(DSS, "Videos", "Frontier Builders", "Videos", "Desert Mechanics", "Videos"), Host.visibleTexts(l));
		Intent s = tap(m, 0, 0);
		assertEquals(ShowViewActivity.class.getName(), s.getComponent().getClassName());
		// The show reaches ShowViewActivity as JSON in SHOW_MODEL_EXTRA, read back here with the
		// app's own serializer.
		assertEquals(DSS, new DiscoveryObjectJsonSerializator().fromJson(s.getStringExtra(Constants.SHOW_MODEL_EXTRA), Objects.class).getName());
		// The default is true, so this passes only if the extra is present and false.
		assertFalse(s.getBooleanExtra(Constants.SHOW_GO_TO_VIDEOS_VIEW_EXTRA, true));
		Intent s2 = tap(m, 1, R.id.shows_item_videos_button);
		assertEquals("Frontier Builders", new DiscoveryObjectJsonSerializator().fromJson(s2.getStringExtra(Constants.SHOW_MODEL_EXTRA), Objects.class).getName());
		// The default is false here, so the videos button must set the extra to true.
		assertTrue(s2.getBooleanExtra(Constants.SHOW_GO_TO_VIDEOS_VIEW_EXTRA, false));

		// The main screen is paused while the show screen marks Deep Sea Salvage as a favourite,
		// so the rows must refresh on resume: row 0 then shows the favourite mark and row 1 does
		// not.
		c.pause();
		fav(show(s), true);
		c.resume();
		Host.idle(200);
		assertEquals(VISIBLE, l.getChildAt(0).findViewById(R.id.shows_item_favorite).getVisibility());
		assertEquals(GONE, l.getChildAt(1).findViewById(R.id.shows_item_favorite).getVisibility());
	}

	@Test
	@Config(qualifiers = "sw600dp-w800dp-h1280dp")
	public void tabletRowsOpenScheduleOnShow()
	{
		// Airing times are worked out first and compared with the rows and the schedule later.
		Time[] n = {next(0), next(1), next(2)};
		MainActivity m = main(MainFragments.SHOWS_FRAGMENT, 3000).get();
		ShowViewActivity v = show(tap(m, 0, 0));
		for(int id : new int[] {R.id.show_details_fragment_share_button, R.id.show_details_fragment_buy_button})
		{
			View b = v.findViewById(id);
			// On this tablet configuration, share and buy must have a width and be at least partly
			// on screen.
			assertTrue(b.getWidth() > 0 && b.getGlobalVisibleRect(new Rect()));
			b.performClick();
			// Each click must start a chooser; chosen also takes that intent off the queue, so the
			// next button's check starts clean.
			chosen(v);
		}
		ListView l = (ListView)m.findViewById(R.id.shows_view_list);
		int f = 0;
		for(int k = 0; k < 3; k++)
		{
			// Row k's air date must equal next(k) formatted in local time, which also shows that
			// row k is show k.
			assertEquals(n[k].format("%a %d %b %H:%M"), ((TextView)l.getChildAt(k).findViewById(R.id.shows_item_air_date)).getText().toString());
			// f ends as the row with the earliest next airing; in the example at next, f is 0
			// because 150 < 210 < 240.
			f = n[k].toMillis(false) < n[f].toMillis(false) ? k : f;
		}
		// the show airing next (not the one on now, where the schedule starts anyway)
		l.getChildAt(f).findViewById(R.id.shows_item_schedule_button).performClick();
		Host.idle(1500);
		assertEquals("Schedule", text(m, R.id.main_toolbar_header));
		ListView t = (ListView)m.findViewById(R.id.schedule_timetable_fragment_timetable);
		// The schedule must open scrolled so that its first visible entry is that airing.
		ScheduleItemModel it = (ScheduleItemModel)t.getItemAtPosition(t.getFirstVisiblePosition());
		// Show ids in row order, which is also the order of next's slot cycle.
		assertEquals(new String[] {"2041", "3307", "5120"}[f], it.getShowId());
		assertEquals(n[f].toMillis(false), ScheduleDateUtils.parseGmtTime(it.getGmtBroadcastDate()).toMillis(false));
	}

	@Test
	public void showViewFavoriteShareBuyAndVideos()
	{
		MainActivity m = main(MainFragments.SHOWS_FRAGMENT, 1500).get();
		Intent s = tap(m, 0, 0), s2 = tap(m, 1, R.id.shows_item_videos_button);
		ShowViewActivity v = show(s);
		View d = v.findViewById(R.id.show_details_fragment);
		assertEquals(DSS, text(v, R.id.main_toolbar_header));
		assertEquals(DSS, text(v, R.id.show_details_series_title_text));
		assertEquals("Divers raise lost cargo from the floor of the North Atlantic.", text(v, R.id.show_details_description_text));
		// The overlay holds only the day of the month of show 0's next airing, with no padding.
		assertEquals("" + next(0).monthDay, text(v, R.id.show_details_fragment_schedule_button_date_overlay));
		assertTrue(v.findViewById(R.id.show_details_fragment_schedule_button).isShown());

		// Favourite state must outlive the activity: it is set in v, read back in the new v2,
		// cleared there, and read back cleared in a third instance.
		assertEquals(R.drawable.add_favorite_active, fav(v, true));
		ShowViewActivity v2 = show(s);
		assertEquals(R.drawable.add_favorite_active, fav(v2, false));
		assertEquals(R.drawable.add_favorite, fav(v2, true));
		assertEquals(R.drawable.add_favorite, fav(show(s), false));

		v.findViewById(R.id.show_details_fragment_share_button).performClick();
		Intent sh = chosen(v);
		assertEquals(DSS, sh.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text is the name, a space, and the show's url field, which FeedServer.shows
		// builds from the slug.
		assertEquals(DSS + " http://dsc.media.example/tv-shows/deep-sea-salvage", sh.getStringExtra(Intent.EXTRA_TEXT));
		View buy = v.findViewById(R.id.show_details_fragment_buy_button);
		assertTrue(buy.isShown());
		buy.performClick();
		assertEquals(Uri.parse("https://play.google.com/store/tv/show?id=deep_sea_salvage"), chosen(v).getData());

		GridView g = (GridView)v.findViewById(R.id.show_view_videos_grid);
		// The video grid starts hidden; the play button swaps the details out for it.
		assertEquals(GONE, g.getVisibility());
		v.findViewById(R.id.show_details_fragment_play_button).performClick();
		Host.idle(200);
		assertEquals(GONE, d.getVisibility());
		// getCount reads the adapter, so all four of the show's videos must be there even if not
		// all of them are laid out.
		assertEquals(4, g.getCount());
		assertTrue(Host.visibleTexts(g).containsAll(List.of("Cutting Through Steel", "Storm Window", "The Iron Hull", "First Dive")));
		// Tapping cell 0 must start the player with that video's href in VIDEO_URL_EXTRA.
		g.performItemClick(g.getChildAt(0), 0, 0);
		Intent p = shadowOf(v).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), p.getComponent().getClassName());
		assertEquals("http://dsc.media.example/tv-shows/deep-sea-salvage/videos/cutting-through-steel", p.getStringExtra(Constants.VIDEO_URL_EXTRA));
		// Back first closes the grid and brings the details back, and the activity stays open.
		v.onBackPressed();
		assertEquals(VISIBLE, d.getVisibility());
		assertEquals(GONE, g.getVisibility());
		assertFalse(v.isFinishing());

		// A toolbar tab here returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and the chosen
		// tab on the intent, read back by detachFrom.
		v.findViewById(R.id.main_toolbar_videos).performClick();
		Intent t = shadowOf(v).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), t.getComponent().getClassName());
		assertTrue((t.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(MainFragments.VIDEOS_FRAGMENT, MainFragments.detachFrom(t));

		// An intent with the go-to-videos extra opens straight on the grid, and in that state the
		// buy button is gone.
		ShowViewActivity w = show(s2);
		assertEquals(GONE, w.findViewById(R.id.show_details_fragment).getVisibility());
		assertEquals(VISIBLE, w.findViewById(R.id.show_view_videos_grid).getVisibility());
		assertEquals(GONE, w.findViewById(R.id.show_details_fragment_buy_button).getVisibility());
	}
}
