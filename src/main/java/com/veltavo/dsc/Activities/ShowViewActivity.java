/*
 * Builds one show's screen from the JSON in the launching intent, preferring the cached featured
 * entry with the same series id. The details fragment is fixed in the layout, and the videos grid
 * is filled by a feed request for the show's videos. A second, schedule request is used only for
 * its air-date map, which sets the details' schedule button. On phones the grid and the details
 * take turns, swapped by the play button and by back. The toolbar and the schedule button return
 * to MainActivity with activities above it cleared.
 */
package com.veltavo.dsc.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.veltavo.dsc.Fragments.ShowDetailsFragment;
import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.Constants;
import com.veltavo.dsc.Utils.DiscoveryObjectJsonSerializator;
import com.veltavo.dsc.Utils.ScreenInformation;
import com.veltavo.dsc.adapters.IScheduleModelDataAdapter;
import com.veltavo.dsc.adapters.VideoGridItemBaseAdapter;
import com.veltavo.dsc.model.VideoListItemModel;
import com.veltavo.dsc.model.showlist.Objects;
import com.veltavo.dsc.network.FeedListParser;
import com.veltavo.dsc.omniture.TrackingHelper;
import com.veltavo.dsc.providers.ModelDataProvider;
import com.veltavo.dsc.widgets.MainToolbar;
import com.veltavo.dsc.widgets.MainToolbar.MainFragments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One show: its details and its videos. Phones show one of them at a time, tablets both.
 */
public class ShowViewActivity extends DiscoveryWorkActivity implements ShowDetailsFragment.ShowDetailsFragmentCallback,
		MainToolbar.MainToolBarListener, IScheduleModelDataAdapter
{
	private Objects mShow = null;
	private MainFragments mTab = MainFragments.SHOWS_FRAGMENT;
	private ShowDetailsFragment mDetailsFragment = null;
	private View mDetailsView = null;
	private GridView mVideosGrid = null;
	private VideoGridItemBaseAdapter mVideosAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_view_activity);

		DiscoveryObjectJsonSerializator serializator = new DiscoveryObjectJsonSerializator();
		// The activity needs a valid show extra, since mShow is dereferenced right after and
		// fromJson yields null for malformed JSON.
		mShow = serializator.fromJson(getIntent().getStringExtra(Constants.SHOW_MODEL_EXTRA), Objects.class);
		// The cached entry replaces the decoded one whole, so its current fields, such as the
		// store link, win over what the intent carried.
		Objects cached = MainActivity.getCachedShow(mShow.getSeries_id());
		if(cached != null)
			mShow = cached;

		MainToolbar toolbar = (MainToolbar)findViewById(R.id.show_view_main_toolbar);
		toolbar.setListener(this);
		try
		{
			// Without a tab in the intent, mTab keeps its SHOWS default.
			mTab = MainFragments.detachFrom(getIntent());
		}
		catch(IllegalStateException e)
		{
		}
		toolbar.updateHeaderText(mTab);
		// Set after updateHeaderText, so the show's name is the last header text applied.
		toolbar.setHeaderText(mShow.getName());

		mDetailsFragment = (ShowDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.show_details_fragment);
		mDetailsFragment.setCallback(this);
		mDetailsFragment.setModel(mShow);
		mDetailsView = findViewById(R.id.show_details_fragment);

		// Starts empty; the videos feed request fills it later.
		mVideosAdapter = new VideoGridItemBaseAdapter(this, new ArrayList<VideoListItemModel>());
		mVideosGrid = (GridView)findViewById(R.id.show_view_videos_grid);
		mVideosGrid.setAdapter(mVideosAdapter);
		mVideosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				VideoListItemModel item = (VideoListItemModel)mVideosAdapter.getItem(position);
				Intent intent = new Intent(ShowViewActivity.this, VideoPlayerActivity.class);
				intent.putExtra(Constants.VIDEO_URL_EXTRA, item.getHref());
				intent.putExtra(Constants.VIDEO_THUMBNAIL_URL_EXTRA, item.getThumbnailUrl());
				intent.putExtra(Constants.VIDEO_EPISODE_NAME_EXTRA, item.getEpisodeTitle());
				// The tab this screen was opened from is passed on to the player.
				mTab.attachTo(intent);
				startActivity(intent);
			}
		});
		// Phones hide the grid at first, and tablets show both. When the caller asked to go
		// straight to the videos, the details are swapped out at once.
		if(!ScreenInformation.isTablet(this))
		{
			mVideosGrid.setVisibility(View.GONE);
			if(getIntent().getBooleanExtra(Constants.SHOW_GO_TO_VIDEOS_VIEW_EXTRA, false))
				onPlayButtonClick();
		}

		// The URL is FEED_URL_SHOW_VIDEOS formatted with the series id, and the parsed videos go
		// into mVideosAdapter.
		new ModelDataProvider(FeedListParser.ListType.VIDEO_LIST_SHOW_VIDEOS, mShow.getSeries_id(),
				String.format(Constants.FEED_URL_SHOW_VIDEOS, mShow.getSeries_id()), mVideosAdapter, this).startDataFetch();
		// This activity is the schedule request's data adapter, and only setShowAirDatesMap acts
		// on the result.
		new ModelDataProvider(FeedListParser.ListType.SCHEDULE_LIST, "schedule", this, this).startDataFetch();
		TrackingHelper.screenViewShowDetailsViewForShowWithName(mShow.getName());
	}

	/** Phones: brings the show's videos forward. */
	public void onPlayButtonClick()
	{
		mDetailsView.setVisibility(View.GONE);
		mVideosGrid.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed()
	{
		// On phones, back from the videos grid returns to the details first; when the details are
		// showing, back finishes the activity.
		if(mDetailsView.getVisibility() != View.VISIBLE)
		{
			mVideosGrid.setVisibility(View.GONE);
			mDetailsView.setVisibility(View.VISIBLE);
		}
		else
			finish();
	}

	@Override
	public void onScheduleButtonClick(Objects model)
	{
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP removes the activities above an existing MainActivity, and handleTabIntent
		// there reads the tab and show extras.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MainFragments.SCHEDULE_FRAGMENT.attachTo(intent);
		intent.putExtra(Constants.SHOW_MODEL_EXTRA, new DiscoveryObjectJsonSerializator().toJson(model));
		startActivity(intent);
	}

	@Override
	public void onNavigationItemSelected(MainFragments selectedItem)
	{
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		selectedItem.attachTo(intent);
		startActivity(intent);
	}

	/** The schedule list itself is not shown here; only its air-date map is used. */
	@Override
	public void setModelList(List modelList)
	{
	}

	@Override
	public void setShowAirDatesMap(Map<Integer, Time> showAirDatesMap)
	{
		Time firstAirDate = null;
		if(showAirDatesMap != null)
		{
			try
			{
				// The map is keyed by numeric series id, so a non-numeric id, or a show missing
				// from the map, leaves firstAirDate null.
				firstAirDate = showAirDatesMap.get(Integer.parseInt(mShow.getSeries_id()));
			}
			catch(NumberFormatException e)
			{
			}
		}
		// Called even with null, so every schedule result sets the button state.
		mDetailsFragment.updateScheduleButton(firstAirDate);
	}
}
