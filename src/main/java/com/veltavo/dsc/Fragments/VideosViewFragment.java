/*
 * Videos screen with two feeds, full episodes and most recent, each backed by its own
 * VideoGridItemBaseAdapter. onCreateView builds both adapters first and then wires the grids.
 * Tablets show both grids expanded at once, while phones show one grid at a time, switched by two
 * CategoryButtons. Every onResume starts fresh ModelDataProvider fetches that fill the two
 * adapters. Item clicks pass the tapped VideoListItemModel to MainActivity.onVideoClicked, so the
 * host activity must be a MainActivity.
 */
package com.veltavo.dsc.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.veltavo.dsc.Activities.MainActivity;
import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.ScreenInformation;
import com.veltavo.dsc.adapters.VideoGridItemBaseAdapter;
import com.veltavo.dsc.model.VideoListItemModel;
import com.veltavo.dsc.network.FeedListParser;
import com.veltavo.dsc.omniture.TrackingHelper;
import com.veltavo.dsc.providers.ModelDataProvider;
import com.veltavo.dsc.widgets.CategoryButton;
import com.veltavo.dsc.widgets.ExpandableGridView;

import java.util.ArrayList;

public class VideosViewFragment extends Fragment
{
	View mRootView = null;
	/**
	 * Set only by setupPhoneUi. On tablets these stay null, so the two button-click methods may be
	 * used only with the phone layout.
	 */
	GridView mFullEpisodesGridView = null;
	VideoGridItemBaseAdapter mFullEpisodesAdapter = null;
	VideoGridItemBaseAdapter mMostRecentVideosAdapter = null;
	GridView mMostRecentGridView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.videos_view_fragment, container, false);
		
		// Must run before either layout setup, because both attach these adapters to their grids.
		setupCommonUi();
		
		if(ScreenInformation.isTablet(getActivity()))
			setupTabletUi();
		else
			setupPhoneUi();
			
		return mRootView;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Sent on every start, not just the first.
		TrackingHelper.screenViewVideosView();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// A new fetch for both feeds runs on every resume; the providers write their results into
		// the adapters that the grids already show.
		loadFullEpisodesFeed();
		loadMostRecentEpisodesFeed();
	}
	
	private void loadFullEpisodesFeed()
	{	
		// The provider gets the adapter directly, so results reach the grid without passing back
		// through this fragment.
		ModelDataProvider provider = new ModelDataProvider(FeedListParser.ListType.VIDEO_LIST_FULL_EPISODES, "fullepisodes", mFullEpisodesAdapter, getActivity());
		provider.startDataFetch();
	}
	
	private void loadMostRecentEpisodesFeed()
	{	
		ModelDataProvider provider = new ModelDataProvider(FeedListParser.ListType.VIDEO_LIST_MOST_RECENT_VIDEOS, "mostrecent", mMostRecentVideosAdapter, getActivity());
		provider.startDataFetch();
	}
	
	private void setupCommonUi()
	{
		mMostRecentVideosAdapter = new VideoGridItemBaseAdapter(getActivity(), new ArrayList<VideoListItemModel>());
		mFullEpisodesAdapter = new VideoGridItemBaseAdapter(getActivity(), new ArrayList<VideoListItemModel>());
	}
	
	private void setupTabletUi()
	{
		LinearLayout fullEpisodesLayout = (LinearLayout)mRootView.findViewById(R.id.full_episodes_grid_wrapper);
		LinearLayout mostRecentLayout = (LinearLayout)mRootView.findViewById(R.id.most_popular_videos_grid_wrapper);
		
		// Only the tablet full-episodes adapter gets this call, so the phone layout and the
		// most-recent grid keep their default tag handling.
		mFullEpisodesAdapter.alwaysHideFullEpisodesTag();
		ExpandableGridView fullEpisodesGridView = (ExpandableGridView)fullEpisodesLayout.findViewById(R.id.full_episodes_grid_view);
		fullEpisodesGridView.setExpanded(true);
		fullEpisodesGridView.setAdapter(mFullEpisodesAdapter);
		
		fullEpisodesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				((MainActivity)getActivity()).onVideoClicked((VideoListItemModel)mFullEpisodesAdapter.getItem(position));
			}
		});
		
		ExpandableGridView mostRecentVideosGrid = (ExpandableGridView)mostRecentLayout.findViewById(R.id.most_popular_videos_grid);
		mostRecentVideosGrid.setExpanded(true);
		mostRecentVideosGrid.setAdapter(mMostRecentVideosAdapter);
		
		mostRecentVideosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				((MainActivity)getActivity()).onVideoClicked((VideoListItemModel)mMostRecentVideosAdapter.getItem(position));
			}
		});
	}
	
	private void setupPhoneUi()
	{
		mFullEpisodesGridView = (GridView)mRootView.findViewById(R.id.full_episodes_grid);
		mFullEpisodesGridView.setAdapter(mFullEpisodesAdapter);
		mFullEpisodesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				((MainActivity)getActivity()).onVideoClicked((VideoListItemModel)mFullEpisodesAdapter.getItem(position));
			}
		});
		
		mMostRecentGridView = (GridView)mRootView.findViewById(R.id.most_recent_videos_grid);
		mMostRecentGridView.setAdapter(mMostRecentVideosAdapter);
		mMostRecentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				((MainActivity)getActivity()).onVideoClicked((VideoListItemModel)mMostRecentVideosAdapter.getItem(position));
			}
		});
		
		final CategoryButton fullEpisodesButton = (CategoryButton)mRootView.findViewById(R.id.full_episodes_button);
		final CategoryButton mostRecentButton = (CategoryButton)mRootView.findViewById(R.id.most_recent_videos_button);
		
		// The button's starting state matches the onFullEpisodesButtonClick(null) call at the end,
		// which shows the full-episodes grid first.
		fullEpisodesButton.setActive();
		fullEpisodesButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both button states are set before the grids switch, so exactly one button is
				// active after any tap.
				fullEpisodesButton.setActive();
				mostRecentButton.setInactive();
				onFullEpisodesButtonClick(v);
			}
		});
		mostRecentButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				fullEpisodesButton.setInactive();
				mostRecentButton.setActive();
				onMostRecentButtonClick(v);
			}
		});
		
		// Passes null because the method ignores its View argument. This makes full episodes the
		// starting grid on phones.
		onFullEpisodesButtonClick(null);
	}
	
	/**
	 * Public and takes a View, yet it is called only from the listeners above. It reads the
	 * phone-only grid fields, which are null on tablets.
	 */
	public void onFullEpisodesButtonClick(View v)
	{
		mFullEpisodesGridView.setVisibility(View.VISIBLE);
		mMostRecentGridView.setVisibility(View.GONE);
	}
	
	public void onMostRecentButtonClick(View v)
	{
		mFullEpisodesGridView.setVisibility(View.GONE);
		mMostRecentGridView.setVisibility(View.VISIBLE);
	}
}
