/*
 * These Robolectric tests open MainActivity on the Favorites tab through an intent built with
 * MainFragments.attachTo. One test stores a show and a video with FavoritesStorage and reloads the
 * tab. It then checks the rows, their thumbnails and the activity that each row starts. The other
 * test opens the more apps list, checks whether each app gets a store intent or a browser intent,
 * and checks the return to Favorites. Both tests depend on the feed server started once for the
 * class.
 */
package com.veltavo.dsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.veltavo.dsc.Activities.MainActivity;
import com.veltavo.dsc.Activities.ShowViewActivity;
import com.veltavo.dsc.Activities.VideoPlayerActivity;
import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.Constants;
import com.veltavo.dsc.Utils.DiscoveryObjectJsonSerializator;
import com.veltavo.dsc.Utils.FavoritesSerializators;
import com.veltavo.dsc.Utils.FavoritesStorage;
import com.veltavo.dsc.model.showlist.Objects;
import com.veltavo.dsc.model.videoplayer.Payload;
import com.veltavo.dsc.widgets.MainToolbar.MainFragments;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesAndMoreAppsTest
{
	@BeforeClass
	public static void startServers() throws Exception
	{
		// Runs once before any test in the class, before any activity is built.
		Host.startFeedServer();
	}

	private static ActivityController<MainActivity> favoritesTab()
	{
		Intent intent = new Intent();
		MainFragments.FAVORITES_FRAGMENT.attachTo(intent);
		// setup() drives the activity through create, start and resume, so its views exist when
		// this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	@Test
	public void favoritesTabListsStoredShowsAndVideosAndOpensThem()
	{
		ActivityController<MainActivity> controller = favoritesTab();
		MainActivity activity = controller.get();
		List<String> texts = Host.visibleTexts(activity.getWindow().getDecorView());
		// Nothing has been stored yet, so the tab shows its empty message.
		assertTrue(texts.contains(activity.getString(R.string.favorites_empty)));

		DiscoveryObjectJsonSerializator json = new DiscoveryObjectJsonSerializator();
		Objects show = json.fromJson("{series_id:'2041',name:'Deep Sea Salvage',badge_url:'http://images.media.example/shows/deep-sea-salvage/badge.png'}", Objects.class);
		Payload video = json.fromJson("{reference_id:'ref-330701',episode_title:'Timber and Stone',href:'http://dsc.media.example/tv-shows/frontier-builders/videos/timber-and-stone',thumbnail_url:'http://images.media.example/videos/330701.png'}", Payload.class);
		// The favorites are written straight into storage, so the list only learns of them when it
		// reloads.
		new FavoritesStorage(activity, FavoritesStorage.Type.SHOWS).addFavorite(new FavoritesSerializators.ShowSerializator().setData(show));
		new FavoritesStorage(activity, FavoritesStorage.Type.VIDEOS).addFavorite(new FavoritesSerializators.VideoSerializator().setData(video));
		FavoritesSerializators.ShowSerializator stored = new FavoritesSerializators.ShowSerializator();
		// Reads back the first stored show to check that serialization keeps the series id.
		stored.unSerialize(new FavoritesStorage(activity, FavoritesStorage.Type.SHOWS).getFavorites().get(0));
		assertEquals("2041", stored.getId());
		// Pausing and resuming makes the already created tab rebuild its list from storage.
		controller.pause().resume();
		ListView list = (ListView)activity.findViewById(R.id.favorites_list);
		// The thumbnails arrive in the background
		Host.until(() -> list.getChildCount() == 2 && ((ImageView)list.getChildAt(0).findViewById(R.id.favorites_item_thumbnail)).getDrawable() != null
				&& ((ImageView)list.getChildAt(1).findViewById(R.id.favorites_item_thumbnail)).getDrawable() != null);
		// The texts are read only after the wait above, when both rows are bound.
		texts = Host.visibleTexts(list);
		assertTrue(texts.contains("Deep Sea Salvage") && texts.contains("Timber and Stone"));
		for(int i = 0; i < list.getChildCount(); i++)
			assertNotNull(((ImageView)list.getChildAt(i).findViewById(R.id.favorites_item_thumbnail)).getDrawable());

		// The test does not fix the order of the show row and the video row, so each click
		// branches on the class of the started activity.
		for(int i = 0; i < 2; i++)
		{
			list.performItemClick(list.getChildAt(i), i, i);
			Intent started = shadowOf(activity).getNextStartedActivity();
			// detachFrom throws when the extra is missing, so this assertion also proves the tab
			// was forwarded.
			assertEquals(MainFragments.FAVORITES_FRAGMENT, MainFragments.detachFrom(started));
			if(started.getComponent().getClassName().equals(ShowViewActivity.class.getName()))
				assertEquals("2041", json.fromJson(started.getStringExtra(Constants.SHOW_MODEL_EXTRA), Objects.class).getSeries_id());
			else
			{
				assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
				// The video row carries its payload as JSON, and its href must match the stored
				// video.
				assertEquals(video.getHref(), json.fromJson(started.getStringExtra(Constants.VIDEO_PAYLOAD), Payload.class).getHref());
				// The player loads the favorite from its payload.
				VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
				// Gives the player time to finish its background work before its texts are read.
				Host.idle(3000);
				assertTrue(Host.visibleTexts(player.getWindow().getDecorView()).contains("Timber and Stone"));
			}
		}
	}

	@Test
	public void moreAppsListsBundledAppsAndOpensTheirStoreLinks()
	{
		MainActivity activity = favoritesTab().get();
		activity.findViewById(R.id.favorites_more_apps_button).performClick();
		// Runs the pending main-thread tasks so that the more apps screen is in place.
		shadowOf(activity.getMainLooper()).idle();
		List<String> texts = Host.visibleTexts(activity.getWindow().getDecorView());
		// The first visible text is the screen's header.
		assertEquals(activity.getString(R.string.info_more_apps), texts.get(0));
		assertTrue(texts.contains("Example App One"));

		// No store app: a browser chooser with the web link.
		ListView list = (ListView)activity.findViewById(R.id.more_apps_list_view);
		// The chooser wraps the browser intent in EXTRA_INTENT, which holds the web store address.
		list.getChildAt(0).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent browser = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://play.google.com/store/apps/details?id=com.example.app1", browser.getDataString());

		// A store app: the market link itself.
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app2"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new android.content.pm.ActivityInfo();
		store.activityInfo.packageName = "com.example.store";
		store.activityInfo.name = "Store";
		// Registering an activity for the market intent makes it resolvable, so the next click
		// starts it directly.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
		list.getChildAt(1).performClick();
		assertEquals("market://details?id=com.example.app2", shadowOf(activity).getNextStartedActivity().getDataString());

		// Going back shows Favorites again, with its header as the first visible text.
		activity.onBackPressed();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.tab_favorites), Host.visibleTexts(activity.getWindow().getDecorView()).get(0));
	}
}
