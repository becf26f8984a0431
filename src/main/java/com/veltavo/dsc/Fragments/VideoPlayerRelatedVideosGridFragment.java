/*
 * Shows a grid of related videos beside the player and reports the chosen one to a callback.
 * setVideoList copies the incoming Body list, drops entries with no MP4 renditions, and turns the
 * rest into VideoListItemModel rows for the adapter, so position i in the grid is always
 * mVideoList.get(i). A tap or jumpToNextVideoIfAvailable goes through selectPayloadAtIndex, which
 * marks the adapter's selected index and sends the taxonomy node value and payload to the
 * callback. onCreateView must run before setVideoList or jumpToNextVideoIfAvailable, and
 * setCallback and setVideoList must run before any selection.
 */
package com.veltavo.dsc.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.veltavo.dsc.R;
import com.veltavo.dsc.adapters.VideoGridItemRelatedGridAdapter;
import com.veltavo.dsc.interfaces.VideoPlayerRelatedVideosCallback;
import com.veltavo.dsc.model.VideoListItemModel;
import com.veltavo.dsc.model.videoplayer.Body;
import com.veltavo.dsc.model.videoplayer.Payload;
import com.veltavo.dsc.omniture.TrackingHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Grid of related videos shown next to the video player; selecting an item hands its payload to the callback.
 */
public class VideoPlayerRelatedVideosGridFragment extends Fragment
{
	private VideoGridItemRelatedGridAdapter mAdapter = null;
	private GridView mGrid;
	/**
	 * Filtered copy that stays index-aligned with the adapter rows; null until setVideoList is
	 * called.
	 */
	private List<Body> mVideoList = null;
	private VideoPlayerRelatedVideosCallback mCallback = null;

	/**
	 * Passed back unchanged with every selected payload.
	 */
	private String mTaxonomyNodeValue = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.video_player_related_videos_grid_fragment, container, false);
		mGrid = (GridView)v.findViewById(R.id.video_player_related_videos_grid);
		
		mAdapter = new VideoGridItemRelatedGridAdapter(getActivity(), new ArrayList<VideoListItemModel>());
	    // The first row starts out selected, even before any list has been loaded.
	    mAdapter.setSelectedVideoIndex(0);
		mGrid.setAdapter(mAdapter);
		
	    mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				selectPayloadAtIndex(pos);
			}
	    });
		
		return v;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		

		if(!hidden)
			TrackingHelper.screenViewRelatedVideosView();
	}
	
	private void selectPayloadAtIndex(int pos)
	{
		// The grid position doubles as an index into mVideoList, which works only because both
		// lists are built in the same order.
		Payload clickedPayload = mVideoList.get(pos).getPayload();
		mAdapter.setSelectedVideoIndex(pos);
		mCallback.payloadSelected(mTaxonomyNodeValue, clickedPayload);
	}
	
	public void jumpToNextVideoIfAvailable()
	{
		// Advances only when the selected row is not the last one. With 5 rows and index 3 it
		// selects 4; at index 4 it does nothing. With 0 rows, 0 < -1 fails, so it also does
		// nothing.
		if(mAdapter.getSelectedVideoIndex() < mAdapter.getCount() - 1)
		{
			selectPayloadAtIndex(mAdapter.getSelectedVideoIndex() + 1);
		}
	}
	
	public void setCallback(VideoPlayerRelatedVideosCallback callback)
	{
		mCallback = callback;
	}
	
	public void setVideoList(String taxonomyNodeValue, List<Body> videoList)
	{
		mTaxonomyNodeValue = taxonomyNodeValue;
		
		/** In case the list passed in by the user has been modified (or something has a reference to the list that was passed in),
		 *  use a copy. */
		mVideoList = new ArrayList<Body>(videoList);
		
		/** Now, remove items that have no MP4 renditions. */
		for(Iterator<Body> it = mVideoList.iterator(); it.hasNext();)
		{
			Body nextVideo = it.next();
			// Entries whose rendition list is empty are dropped, and they go through the iterator
			// so the list can change during the loop.
			if(nextVideo.getPayload().getMp4_renditions().size() <= 0)
				it.remove();
		}
		
		/** Convert the Body objects to VideoListItemModel objects, as that's what the VideoGridItemRelatedGridAdapter takes. */
		List<VideoListItemModel> videoModelList = new ArrayList<VideoListItemModel>();
		// Rows are added in mVideoList order to keep the grid position and list index matched.
		for(Body nextVideo : mVideoList)
		{
			Payload payload = nextVideo.getPayload();
			VideoListItemModel.VideoListItemType type = VideoListItemModel.bodyToVideoListModelType(nextVideo);
			videoModelList.add(new VideoListItemModel(payload.getHref(), payload.getThumbnail_url(), type, 
													  payload.getSeries_title(), payload.getEpisode_title()));
		}
		
		// The selected index is not reset here, so it keeps its old value across a new list.
		mAdapter.setModelList(videoModelList);
		mAdapter.notifyDataSetChanged();
	}
}
