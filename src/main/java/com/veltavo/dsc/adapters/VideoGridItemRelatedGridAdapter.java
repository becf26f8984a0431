/*
 * Related-videos grid that reuses the base cell and colours the background of the selected video's
 * cell.
 */
package com.veltavo.dsc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.veltavo.dsc.R;
import com.veltavo.dsc.model.VideoListItemModel;

import java.util.List;

/** Related videos grid: the selected video's cell gets a highlight background. */
public class VideoGridItemRelatedGridAdapter extends VideoGridItemBaseAdapter
{
	/**
	 * Starts at 0, so the first cell is highlighted before anything is selected; the setter
	 * redraws at once.
	 */
	private int mSelectedVideoIndex = 0;

	public VideoGridItemRelatedGridAdapter(Context context, List<VideoListItemModel> modelList)
	{
		super(context, modelList);
	}

	public void setSelectedVideoIndex(int index)
	{
		mSelectedVideoIndex = index;
		notifyDataSetChanged();
	}

	public int getSelectedVideoIndex()
	{
		return mSelectedVideoIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = super.getView(position, convertView, parent);
		// Set on every cell, both ways, so a recycled cell loses an old highlight.
		v.setBackgroundColor(mContext.getResources().getColor(position == mSelectedVideoIndex ? R.color.video_selected_item_background : R.color.video_item_background));
		return v;
	}
}
