/*
 * Hosts the toolbar and swaps one set of fragments per tab. The Schedule tab uses three
 * containers, and this activity passes each schedule fragment's callbacks on to the others. A tab
 * can be chosen by the toolbar, by an intent from another activity (at creation or through
 * onNewIntent), or by a show's schedule button. A show to scroll to is held in
 * mPendingScrollToShow until the timetable reports its first load finished. When the launching
 * intent names no tab, the splash is shown and the toolbar is hidden.
 */
package com.veltavo.dsc.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Time;
import android.view.View;

import com.veltavo.dsc.Fragments.FavoritesFragment;
import com.veltavo.dsc.Fragments.ScheduleDateFragment;
import com.veltavo.dsc.Fragments.ScheduleTimetableFragment;
import com.veltavo.dsc.Fragments.ShowDetailsFragment;
import com.veltavo.dsc.Fragments.ShowsViewFragment;
import com.veltavo.dsc.Fragments.SplashScreenFragment;
import com.veltavo.dsc.Fragments.VideosViewFragment;
import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.Constants;
import com.veltavo.dsc.Utils.DiscoveryObjectJsonSerializator;
import com.veltavo.dsc.Utils.ScheduleDateUtils;
import com.veltavo.dsc.Utils.ScreenInformation;
import com.veltavo.dsc.model.ScheduleItemModel;
import com.veltavo.dsc.model.VideoListItemModel;
import com.veltavo.dsc.model.showlist.Objects;
import com.veltavo.dsc.omniture.TrackingHelper;
import com.veltavo.dsc.widgets.MainToolbar;
import com.veltavo.dsc.widgets.MainToolbar.MainFragments;

import java.util.List;

/**
 * The launcher: the splash, then the toolbar's tabs. The Schedule tab holds the day strip, the
 * timetable and, on tablets, a show details panel, and joins them.
 */
public class MainActivity extends DiscoveryWorkActivity implements MainToolbar.MainToolBarListener,
		ShowsViewFragment.ShowsViewFragmentCallback, ScheduleDateFragment.ScheduleDateFragmentCallback,
		ScheduleTimetableFragment.ScheduleTimetableFragmentCallback, ShowDetailsFragment.ShowDetailsFragmentCallback
{
	/**
	 * Static, so it outlives this activity and is read by ShowViewActivity; until setShowBuyCache
	 * is called it stays null and getCachedShow finds nothing.
	 */
	private static List<Objects> mShowBuyCache = null;

	private MainToolbar mMainToolbar = null;
	private MainFragments mCurrentTab = MainFragments.FEATURED_FRAGMENT;
	private Fragment mMainFragment = null;
	private ScheduleDateFragment mDateFragment = null;
	private ScheduleTimetableFragment mTimetableFragment = null;
	private ShowDetailsFragment mScheduleDetailsFragment = null;
	/**
	 * Set from an intent extra or a schedule button, then consumed and cleared in
	 * onLoadingFinished.
	 */
	private Objects mPendingScrollToShow = null;

	/** Keeps the featured list, so a show view sees the current store link. */
	public static void setShowBuyCache(List modelList)
	{
		// The list is kept as given, and getCachedShow reads its elements back as Objects.
		mShowBuyCache = modelList;
	}

	/** The cached featured entry with this series id, or null. */
	public static Objects getCachedShow(String seriesId)
	{
		if(mShowBuyCache != null)
		{
			for(Objects show : mShowBuyCache)
			{
				// Linear search; when ids repeat, the first entry with an equal id is returned.
				if(show.getSeries_id().equals(seriesId))
					return show;
			}
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		mMainToolbar = (MainToolbar)findViewById(R.id.main_toolbar);
		mMainToolbar.setListener(this);
		// handleTabIntent returns false only when the intent names no tab, and only then does the
		// splash go in.
		if(!handleTabIntent(getIntent()))
		{
			mMainToolbar.setVisibility(View.GONE);
			mMainFragment = new SplashScreenFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, mMainFragment).commit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see the new tab request rather
		// than the launch intent.
		setIntent(intent);
		handleTabIntent(intent);
	}

	/** Opens the tab that another activity asked for, scrolled to its show if it gave one. */
	private boolean handleTabIntent(Intent intent)
	{
		try
		{
			// An IllegalStateException from detachFrom is taken to mean there is no tab request,
			// and the show extra is then not read.
			MainFragments tab = MainFragments.detachFrom(intent);
			String show = intent.getStringExtra(Constants.SHOW_MODEL_EXTRA);
			if(show != null)
				mPendingScrollToShow = new DiscoveryObjectJsonSerializator().fromJson(show, Objects.class);
			showNewFragment(tab);
			return true;
		}
		catch(IllegalStateException e)
		{
			return false;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshes the shows list's favorites on return from another screen, but only once its
		// view exists.
		if(mMainFragment instanceof ShowsViewFragment && mMainFragment.getView() != null)
			((ShowsViewFragment)mMainFragment).updateFavorites();
	}

	public MainFragments getCurrentTab()
	{
		return mCurrentTab;
	}

	public MainToolbar getMainToolbar()
	{
		return mMainToolbar;
	}

	/** Puts the tab's screen in place under the tab's header. */
	public void showNewFragment(MainFragments tab)
	{
		FragmentManager manager = getSupportFragmentManager();
		// Pops back-stack entries such as More apps first, so the removals below act on the tab's
		// own fragments.
		while(manager.getBackStackEntryCount() > 0)
			manager.popBackStackImmediate();

		mCurrentTab = tab;
		mMainToolbar.setVisibility(View.VISIBLE);
		mMainToolbar.updateHeaderText(tab);

		FragmentTransaction transaction = manager.beginTransaction();
		// All four fragments are removed and nulled whichever tab was shown. The callbacks that
		// dereference mDateFragment or mTimetableFragment therefore rely on the Schedule tab being
		// current.
		for(Fragment old : new Fragment[] { mMainFragment, mDateFragment, mScheduleDetailsFragment, mTimetableFragment })
		{
			if(old != null)
				transaction.remove(old);
		}
		mMainFragment = null;
		mDateFragment = null;
		mScheduleDetailsFragment = null;
		mTimetableFragment = null;

		boolean schedule = tab == MainFragments.SCHEDULE_FRAGMENT;
		// The two containers are exclusive: the Schedule tab shows only schedule_container, and
		// every other tab shows only main_fragment_container.
		findViewById(R.id.main_fragment_container).setVisibility(schedule ? View.GONE : View.VISIBLE);
		findViewById(R.id.schedule_container).setVisibility(schedule ? View.VISIBLE : View.GONE);
		if(schedule)
		{
			// Created before the timetable, whose first load already reaches them.
			mDateFragment = new ScheduleDateFragment();
			mDateFragment.setCallback(this);
			transaction.add(R.id.schedule_date_container, mDateFragment, Constants.DATE_FRAGMENT_TAG);
			// Only tablets get the details panel. On phones mScheduleDetailsFragment stays null,
			// which onItemClick and updateShowInfo use to choose between updating the panel and
			// opening the show screen.
			if(ScreenInformation.isTablet(this))
			{
				findViewById(R.id.schedule_details_container).setVisibility(View.VISIBLE);
				mScheduleDetailsFragment = new ShowDetailsFragment();
				mScheduleDetailsFragment.setCallback(this);
				transaction.add(R.id.schedule_details_container, mScheduleDetailsFragment, Constants.SCHEDULE_VIDEO_INFO_FRAGMENT_TAG);
			}
			// The fragment manager reuses freed slots, so the timetable goes in a later transaction.
			transaction.commit();
			// Applies the first transaction now, so the date strip and the panel are attached
			// before the timetable's transaction is even begun.
			manager.executePendingTransactions();
			transaction = manager.beginTransaction();
			mTimetableFragment = new ScheduleTimetableFragment();
			mTimetableFragment.setCallback(this);
			transaction.add(R.id.schedule_timetable_container, mTimetableFragment, Constants.TIMETABLE_FRAGMENT_TAG);
			TrackingHelper.screenViewScheduleView();
		}
		else
		{
			// Any tab other than Videos, Favorites or Schedule, including the featured default,
			// gets the shows list, the only one of these fragments given this activity as its
			// callback.
			if(tab == MainFragments.VIDEOS_FRAGMENT)
				mMainFragment = new VideosViewFragment();
			else if(tab == MainFragments.FAVORITES_FRAGMENT)
				mMainFragment = new FavoritesFragment();
			else
			{
				ShowsViewFragment shows = new ShowsViewFragment();
				shows.setCallback(this);
				mMainFragment = shows;
			}
			transaction.add(R.id.main_fragment_container, mMainFragment, Constants.MAIN_FRAGMENT_TAG);
		}
		// For the Schedule tab this commits the second transaction, which holds only the
		// timetable.
		transaction.commit();
	}

	@Override
	public void onNavigationItemSelected(MainFragments selectedItem)
	{
		showNewFragment(selectedItem);
	}

	public void onVideoClicked(VideoListItemModel item)
	{
		Intent intent = new Intent(this, VideoPlayerActivity.class);
		intent.putExtra(Constants.VIDEO_URL_EXTRA, item.getHref());
		intent.putExtra(Constants.VIDEO_THUMBNAIL_URL_EXTRA, item.getThumbnailUrl());
		intent.putExtra(Constants.VIDEO_EPISODE_NAME_EXTRA, item.getEpisodeTitle());
		// The current tab travels in the intent so that the next screen can read which tab it came
		// from.
		mCurrentTab.attachTo(intent);
		startActivity(intent);
	}

	@Override
	public void onShowClicked(Objects model, boolean goToVideosView)
	{
		Intent intent = new Intent(this, ShowViewActivity.class);
		// The show is sent as JSON and decoded on the other side with the same serializer.
		intent.putExtra(Constants.SHOW_MODEL_EXTRA, new DiscoveryObjectJsonSerializator().toJson(model));
		intent.putExtra(Constants.SHOW_GO_TO_VIDEOS_VIEW_EXTRA, goToVideosView);
		mCurrentTab.attachTo(intent);
		startActivity(intent);
	}

	@Override
	public void onScheduleButtonClicked(Objects model)
	{
		// Set before the switch, so the new timetable scrolls to this show when its first load
		// finishes.
		mPendingScrollToShow = model;
		showNewFragment(MainFragments.SCHEDULE_FRAGMENT);
	}

	@Override
	public void onScheduleButtonClick(Objects model)
	{
		// The tablet's details panel has no show until an item is chosen
		if(model != null)
			mTimetableFragment.scrollToShow(model);
	}

	@Override
	public void scrollToDate(Time date)
	{
		// Valid only while the Schedule tab is up; at any other time mTimetableFragment is null.
		mTimetableFragment.scrollToDate(date);
	}

	@Override
	public void scrollToNow()
	{
		mTimetableFragment.scrollToNow();
	}

	@Override
	public void onItemClick(ScheduleItemModel itemModel)
	{
		// Tablets show the tapped item in the panel; phones open the show screen, and an item
		// without a show model does nothing there.
		if(mScheduleDetailsFragment != null)
			updateShowInfo(itemModel);
		else if(itemModel.getShowModel() != null)
			onShowClicked(itemModel.getShowModel(), false);
	}

	@Override
	public void onLoadingFinished()
	{
		// After the timetable's load, the strip marks the current date. A pending show scroll then
		// runs once and is cleared, so later loads do not repeat it.
		mDateFragment.setVisibleDate(ScheduleDateUtils.getCurrentTime());
		if(mPendingScrollToShow != null)
		{
			mTimetableFragment.scrollToShow(mPendingScrollToShow);
			mPendingScrollToShow = null;
		}
	}

	@Override
	public void addDateItem(Time startTime)
	{
		// The strip holds only what the timetable reports through addDateItem and clearDateItems.
		mDateFragment.addItem(startTime);
	}

	@Override
	public void clearDateItems()
	{
		mDateFragment.clearDateItems();
	}

	@Override
	public void selectDate(Time date)
	{
		mDateFragment.setVisibleDate(date);
	}

	@Override
	public void updateShowInfo(ScheduleItemModel showModel)
	{
		// A model without a show leaves the panel on the show it had before.
		if(mScheduleDetailsFragment != null && showModel.getShowModel() != null)
			mScheduleDetailsFragment.setModel(showModel.getShowModel());
	}
}
