/*
 * These Robolectric tests cover ModelDataProvider's list cache. Each fetch runs a provider to
 * completion and returns what it handed to a recording adapter. The server is made unreachable by
 * switching the proxy port system property, and timestamps in the cache's shared preferences are
 * rewritten to force expiry or a future date. The finally blocks restore the port, so later tests
 * reach the server again.
 */
package com.veltavo.dsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.veltavo.dsc.R;
import com.veltavo.dsc.adapters.IModelDataAdapter;
import com.veltavo.dsc.model.VideoListItemModel;
import com.veltavo.dsc.model.showlist.Objects;
import com.veltavo.dsc.network.FeedListParser.ListType;
import com.veltavo.dsc.providers.ModelDataProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedCacheTest
{
	/**
	 * Keeps the last list it was given. It stays null when setModelList is never called, which the
	 * tests use to detect that no data arrived.
	 */
	static class Receiver implements IModelDataAdapter
	{
		/**
		 * The list is raw because its element type depends on the ListType fetched.
		 */
		List list;

		@Override
		public void setModelList(List modelList)
		{
			list = modelList;
		}
	}

	private static String sPort;

	@BeforeClass
	public static void startServers() throws Exception
	{
		Host.startFeedServer();
		// The port is saved after the server starts, so serverDown(false) restores that value.
		sPort = System.getProperty("http.proxyPort");
	}

	private static List fetch(ListType type, String name)
	{
		Receiver receiver = new Receiver();
		// The name becomes part of the cache key, as in featured-featuredshows-timestamp.
		ModelDataProvider provider = new ModelDataProvider(type, name, receiver, RuntimeEnvironment.getApplication());
		provider.startDataFetch();
		Host.idle(1500);
		// Asserting that the provider finished makes a slow fetch fail here instead of looking
		// like a missing result.
		assertTrue(provider.isFinished());
		return receiver.list;
	}

	/** Points the proxy at a closed port, or back at the feed stand-in. */
	private static void serverDown(boolean down)
	{
		System.setProperty("http.proxyPort", down ? "1" : sPort);
	}

	@Test
	public void servesFreshThenCachedListsAndFallsBackWhenTheServerIsDown()
	{
		// These fetches reach the server and fill the cache. The counts 3, 6 and 11 are the sizes
		// of the served feeds.
		List shows = fetch(ListType.SHOW_LIST_FEATURED, "featuredshows");
		assertEquals(3, shows.size());
		assertEquals("Deep Sea Salvage", ((Objects)shows.get(0)).getName());
		List episodes = fetch(ListType.VIDEO_LIST_FULL_EPISODES, "fullepisodes");
		// Every entry of the full-episodes feed must map to FULL_EPISODE.
		for(Object video : episodes)
			assertEquals(VideoListItemModel.VideoListItemType.FULL_EPISODE, ((VideoListItemModel)video).getType());
		assertEquals(6, episodes.size());
		assertEquals(11, fetch(ListType.VIDEO_LIST_MOST_RECENT_VIDEOS, "mostrecent").size());

		try
		{
			serverDown(true);
			// While valid, the cached list comes from disk without a request.
			assertEquals(3, fetch(ListType.SHOW_LIST_FEATURED, "featuredshows").size());

			// Expired: the refetch fails, so the cached list is used.
			Context context = RuntimeEnvironment.getApplication();
			// The timestamp is in seconds. It is set to 601 seconds before now, which the next
			// assertion treats as past the cache lifetime.
			context.getSharedPreferences("discovery-model-data-cache", Context.MODE_PRIVATE).edit()
					.putLong("featured-featuredshows-timestamp", System.currentTimeMillis() / 1000 - 601).commit();
			assertEquals(3, fetch(ListType.SHOW_LIST_FEATURED, "featuredshows").size());

			// Nothing cached and no answer: the offline message, and nothing for the adapter.
			assertNull(fetch(ListType.SHOW_LIST_FEATURED, "other"));
			// Only the empty result for "other" shows the offline toast.
			assertEquals(context.getString(R.string.offline_message), ShadowToast.getTextOfLatestToast());

			// Offline: the cache alone answers.
			shadowOf((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			// "fullepisodes" was cached earlier, but "none" never was.
			assertEquals(6, fetch(ListType.VIDEO_LIST_FULL_EPISODES, "fullepisodes").size());
			assertNull(fetch(ListType.VIDEO_LIST_MOST_RECENT_VIDEOS, "none"));
		}
		finally
		{
			serverDown(false);
		}
	}

	@Test
	public void timestampInTheFutureInvalidatesTheCache()
	{
		// Fills the cache first, so the only thing that changes afterwards is the timestamp.
		fetch(ListType.SHOW_LIST_FEATURED, "featuredshows");
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("discovery-model-data-cache", Context.MODE_PRIVATE).edit()
				.putLong("featured-featuredshows-timestamp", System.currentTimeMillis() / 1000 + 3600).commit();
		try
		{
			serverDown(true);
			// Unlike the expired case, a future-dated entry is not used even as a fallback, so the
			// adapter gets nothing.
			assertNull(fetch(ListType.SHOW_LIST_FEATURED, "featuredshows"));
		}
		finally
		{
			serverDown(false);
		}
	}
}
