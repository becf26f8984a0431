/*
 * Runs the Videos tab and VideoPlayerActivity against the served catalogue. It covers the grids
 * and their taps, the stream the player picks, the full-screen and related-videos states,
 * advancing on completion, region refusal, favourites and feed errors. Helpers build intents and
 * activities and wait with until for loading that finishes later. Playback is simulated by calling
 * the listeners that ShadowVideoView captured, and analytics are checked by scanning every hit
 * ADMS_Measurement kept.
 */
package com.veltavo.dsc;

import static com.veltavo.dsc.Host.until;
import static com.veltavo.dsc.Utils.Constants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.veltavo.dsc.Activities.MainActivity;
import com.veltavo.dsc.Activities.VideoPlayerActivity;
import com.veltavo.dsc.Utils.FavoritesStorage;
import com.veltavo.dsc.application.DiscoveryApplication;
import com.veltavo.dsc.model.VideoListItemModel;
import com.veltavo.dsc.widgets.MainToolbar.MainFragments;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs 5-6: the Videos screen and the video player, against the feed stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class VideosAndPlayerTest
{
	/**
	 * Prefix shared by every video href; FeedServer.body builds an href as this site plus
	 * tv-shows/, the show slug, /videos/ and the video slug.
	 */
	static final String H = "http://dsc.media.example/tv-shows/";

	@BeforeClass
	public static void start() throws Exception
	{
		Host.startFeedServer();
	}

	/**
	 * Returns right after setup with no wait; each test then waits with until for the grids it
	 * needs.
	 */
	static Activity videos()
	{
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		MainFragments.VIDEOS_FRAGMENT.attachTo(i);
		return Robolectric.buildActivity(MainActivity.class, i).setup().get();
	}

	static VideoPlayerActivity play(Intent i, Predicate<Activity> done)
	{
		// Waits for the geo region first, so the region is known before the player starts.
		until(() -> DiscoveryApplication.geoRegion != null);
		VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class, i).setup().get();
		// done decides when the player counts as ready: a video path is set, a refusal is shown,
		// or a new dialog has appeared.
		until(() -> done.test(a));
		return a;
	}

	static Intent href(String h)
	{
		return new Intent().putExtra(VIDEO_URL_EXTRA, H + h);
	}

	/**
	 * The 800 kbps rendition. The feed lists seven bitrates for each content id, and the tests
	 * expect the player to set this one.
	 */
	static String mp4(int id)
	{
		return "http://videos.media.example/" + id + "/800k.mp4";
	}

	static ShadowVideoView video(Activity a)
	{
		// The shadow records the path set on the VideoView and the prepared, error and completion
		// listeners, which the tests call by hand to simulate playback.
		return shadowOf((VideoView)a.findViewById(R.id.video_info_video_view));
	}

	static String header(Activity a)
	{
		return ((TextView)a.findViewById(R.id.main_toolbar_header)).getText().toString();
	}

	static void assertHit(String event, String title)
	{
		// Scans every hit, not only the last, because other hits may follow the one sought; prop
		// 27 holds the video title. The failure message names the event and title when nothing
		// matches.
		for(ADMS_Measurement.Hit hit : ADMS_Measurement.sharedInstance().getHits())
		{
			if(hit.events.equals(event) && title.equals(hit.props.get(27)))
				return;
		}
		fail(event + " " + title);
	}

	static boolean shown(Activity a, int id)
	{
		return a.findViewById(id).isShown();
	}

	@Test
	public void videosTabGridsAndTap()
	{
		Activity m = videos();
		GridView f = m.findViewById(R.id.full_episodes_grid), r = m.findViewById(R.id.most_recent_videos_grid);
		// Both grids fill later, and waiting for both keeps the counts below stable.
		until(() -> f.getCount() > 0 && r.getCount() > 0);
		assertTrue(f.isShown());
		assertFalse(r.isShown());
		// The phone layout shows one grid at a time, with the six full episodes first, each of
		// type FULL_EPISODE.
		assertEquals(6, f.getCount());
		for(int n = 0; n < 6; n++)
			assertEquals(VideoListItemModel.VideoListItemType.FULL_EPISODE, ((VideoListItemModel)f.getItemAtPosition(n)).getType());
		assertTrue(Host.visibleTexts(f).contains("The Long Haul"));
		// Switching to most recent hides the full episodes and shows eleven videos, newest first
		// as the feed lists them. Cell 0 is therefore Engine Swap, whose title is the second
		// visible text.
		m.findViewById(R.id.most_recent_videos_button).performClick();
		Host.idle(200);
		assertFalse(f.isShown());
		assertEquals(11, r.getCount());
		assertEquals("Engine Swap", Host.visibleTexts(r).get(1));
		r.performItemClick(r.getChildAt(0), 0, 0);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(H + "desert-mechanics/videos/engine-swap", i.getStringExtra(VIDEO_URL_EXTRA));
		// Switching back must restore both visibilities at once, with no wait.
		m.findViewById(R.id.full_episodes_button).performClick();
		assertTrue(f.isShown());
		assertFalse(r.isShown());
	}

	@Test
	@Config(qualifiers = "sw600dp-w800dp-h1280dp")
	public void tabletShowsBothGridsAndFullScreen()
	{
		// The tablet layout shows both grids together, under other view ids.
		Activity m = videos();
		GridView f = m.findViewById(R.id.full_episodes_grid_view), r = m.findViewById(R.id.most_popular_videos_grid);
		until(() -> f.getCount() > 0 && r.getCount() > 0);
		assertTrue(f.isShown() && r.isShown());
		assertEquals(6, f.getCount());
		assertEquals(11, r.getCount());
		// Thumbnails arrive in the background, each changing its cell's height
		until(() -> {
			// The c >= getChildCount test runs first so that getChildAt is never called for a cell
			// that is not yet laid out.
			for(GridView g : new GridView[] { f, r })
				for(int c = 0; c < g.getCount(); c++)
					if(c >= g.getChildCount() || g.getChildAt(c).findViewById(R.id.video_grid_item_thumbnail).getHeight() == 0)
						return false;
			return true;
		});
		for(GridView g : new GridView[] { f, r })
		{
			// Every item must have a laid-out cell and the last cell must end inside the grid, so
			// neither grid needs scrolling after the thumbnails grow.
			assertEquals(g.getCount(), g.getChildCount());
			assertTrue(g.getChildAt(g.getCount() - 1).getBottom() <= g.getHeight());
			assertTrue(g.getChildAt(g.getCount() - 1).findViewById(R.id.video_grid_item_thumbnail).getHeight() > 0);
		}
		f.performItemClick(f.getChildAt(0), 0, 0);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(H + "desert-mechanics/videos/the-long-haul", i.getStringExtra(VIDEO_URL_EXTRA));
		// The Long Haul, content 512002, must play its 800k rendition, and the related grid lists
		// the other videos of its show.
		VideoPlayerActivity a = play(i, x -> video(x).getVideoPath() != null);
		assertEquals(mp4(512002), video(a).getVideoPath());
		assertTrue(Host.visibleTexts(a.findViewById(R.id.video_player_related_videos_grid)).contains("Salvage Yard Gold"));
		int[] ids = { R.id.video_player_main_toolbar, R.id.video_activity_ad_banner_container, R.id.video_related_videos_fragment };
		// The first click goes to full screen, hiding the toolbar, the ad banner and the related
		// videos; the second shows them again. The video view stays shown both times.
		for(boolean full : new boolean[] { true, false })
		{
			a.findViewById(R.id.video_info_full_screen_control).performClick();
			Host.idle(300);
			for(int id : ids)
				assertEquals(!full, shown(a, id));
			assertTrue(shown(a, R.id.video_info_video_view));
		}
	}

	@Test
	public void playerPlaysRelatedAdvancesAndBack()
	{
		// Storm Window is content 204102; the header shows the episode title and the related grid
		// starts hidden.
		VideoPlayerActivity a = play(href("deep-sea-salvage/videos/storm-window"), x -> video(x).getVideoPath() != null);
		ShadowVideoView v = video(a);
		GridView g = a.findViewById(R.id.video_player_related_videos_grid);
		assertEquals(mp4(204102), v.getVideoPath());
		assertEquals("Storm Window", header(a));
		assertFalse(g.isShown());
		// Leaving full screen returns to the screen before it
		int h = a.findViewById(R.id.video_info_video_view).getHeight();
		// h is the normal-size height, and the player must return to it after a click into full
		// screen and a click out.
		for(int n = 0; n < 2; n++)
		{
			a.findViewById(R.id.video_info_full_screen_control).performClick();
			Host.idle(300);
		}
		assertFalse(g.isShown());
		assertTrue(shown(a, R.id.video_player_main_toolbar));
		assertEquals(h, a.findViewById(R.id.video_info_video_view).getHeight());
		// Calling the prepared listener by hand must record event24 with the title.
		v.getOnPreparedListener().onPrepared(null);
		assertHit("event24", "Storm Window");
		// A failed video does not advance on completion
		v.getOnErrorListener().onError(null, 1, 0);
		v.getOnCompletionListener().onCompletion(null);
		Host.idle(1000);
		assertEquals(mp4(204102), v.getVideoPath());
		// The related button shows the grid in place of the info fragment and locks the screen to
		// portrait.
		a.findViewById(R.id.video_info_related_videos_button).performClick();
		Host.idle(300);
		assertTrue(g.isShown());
		assertFalse(shown(a, R.id.video_info_fragment));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		String D = "Deep Sea Salvage", F = "Full episode";
		// A cell reads as an optional Full episode mark, then the show name, then the title. The
		// playing video comes first, then the rest of its show newest first, in the order
		// FeedServer.content builds the feed.
		assertEquals(List.of(F, D, "Storm Window", D, "Cutting Through Steel", F, D, "The Iron Hull", D, "First Dive"), Host.visibleTexts(g));
		// Back closes the grid, restores the info fragment and releases the orientation lock, and
		// the player does not finish.
		a.onBackPressed();
		Host.idle(300);
		assertFalse(g.isShown());
		assertTrue(shown(a, R.id.video_info_fragment));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.video_info_related_videos_button).performClick();
		Host.idle(300);
		// Cell 2 is The Iron Hull, content 204101.
		g.performItemClick(g.getChildAt(2), 2, 2);
		until(() -> mp4(204101).equals(v.getVideoPath()));
		assertTrue(shown(a, R.id.video_info_fragment));
		assertEquals("The Iron Hull", header(a));
		// Completion records event25 for the title that finished and moves on to the next related
		// video, First Dive (204104).
		v.getOnCompletionListener().onCompletion(null);
		assertHit("event25", "The Iron Hull");
		until(() -> mp4(204104).equals(v.getVideoPath()));
		assertEquals("First Dive", header(a));
		// The last one stays
		v.getOnCompletionListener().onCompletion(null);
		Host.idle(1000);
		assertEquals(mp4(204104), v.getVideoPath());
		assertEquals("First Dive", header(a));
	}

	@Test
	public void geoRefusalBadHrefAndFavoritePayload() throws Exception
	{
		// The refusal case counts as ready once the not-available text is shown.
		Predicate<Activity> refused = x -> shown(x, R.id.video_info_not_available_text);
		// This video must be refused for the reported region, so no path is ever set, yet the
		// title still shows.
		VideoPlayerActivity a = play(href("frontier-builders/videos/race-against-winter"), refused);
		assertTrue(refused.test(a));
		assertEquals("Race Against Winter", header(a));
		assertNull(video(a).getVideoPath());
		// A refused video can still be favourited, which stores one payload. Relaunched through
		// VIDEO_PAYLOAD, that payload gives the same refusal and title, and a second favourite
		// click removes it.
		a.findViewById(R.id.video_info_favorite_button).performClick();
		FavoritesStorage s = new FavoritesStorage(a, FavoritesStorage.Type.VIDEOS);
		List<String> favs = s.getFavorites();
		assertEquals(1, favs.size());
		VideoPlayerActivity b = play(new Intent().putExtra(VIDEO_PAYLOAD, favs.get(0)), refused);
		assertTrue(refused.test(b));
		assertEquals("Race Against Winter", header(b));
		b.findViewById(R.id.video_info_favorite_button).performClick();
		assertTrue(s.getFavorites().isEmpty());
		// No "tv-shows" in the href, then a feed the server does not have
		AlertDialog[] last = { null };
		// last holds the previous dialog in an array so the lambda sees it change; each bad href
		// must raise a new dialog carrying the feed error message.
		for(String bad : new String[] { "http://dsc.media.example/videos/x", H + "none" })
		{
			play(new Intent().putExtra(VIDEO_URL_EXTRA, bad), x -> ShadowAlertDialog.getLatestAlertDialog() != last[0]);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(last[0], d);
			assertTrue(d.isShowing());
			assertEquals(a.getString(R.string.video_player_feed_error), shadowOf(d).getMessage());
			last[0] = d;
		}
		// A feed that answers REDIRECT: the same error, and the player stays
		HttpServer redirect = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every path with status 200 and the REDIRECT body.
		redirect.createContext("/", x -> {
			byte[] body = "{\"content_status\":\"REDIRECT\"}".getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		redirect.start();
		String port = System.getProperty("http.proxyPort");
		// Points the http proxy port at this server so the player's feed request reaches it; the
		// finally block puts the old value back and stops the server.
		System.setProperty("http.proxyPort", Integer.toString(redirect.getAddress().getPort()));
		try
		{
			// The href is a valid one, so the REDIRECT status alone must bring up the feed error.
			play(href("deep-sea-salvage/videos/storm-window"), x -> ShadowAlertDialog.getLatestAlertDialog() != last[0]);
			assertEquals(a.getString(R.string.video_player_feed_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		finally
		{
			System.setProperty("http.proxyPort", port);
			redirect.stop(0);
		}
	}
}
