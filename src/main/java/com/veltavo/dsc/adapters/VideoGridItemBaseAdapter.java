/*
 * Video grid built from VideoListItemModel, with a 16:9 thumbnail, both titles and a full-episode
 * tag in each cell. setModelList stores the given list as is, without copying, and redraws.
 * alwaysHideFullEpisodesTag is a one-way switch that suppresses the tag for every cell. Subclasses
 * call getView and decorate the cell it returns.
 */
package com.veltavo.dsc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltavo.dsc.R;
import com.veltavo.dsc.model.VideoListItemModel;
import com.veltavo.dsc.widgets.ResizableWebImageView;

import java.util.List;

/** Video grid cells: thumbnail, series and episode titles, and the full episode tag. */
public class VideoGridItemBaseAdapter extends BaseAdapter implements IModelDataAdapter
{
	protected Context mContext;
	/**
	 * Private, so subclasses reach items through getItem.
	 */
	private List<VideoListItemModel> mModels;
	/**
	 * Once set to true, nothing in this class resets it.
	 */
	private boolean mAlwaysHideFullEpisodesTag = false;

	public VideoGridItemBaseAdapter(Context context, List<VideoListItemModel> modelList)
	{
		mContext = context;
		mModels = modelList;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setModelList(List modelList)
	{
		mModels = modelList;
		notifyDataSetChanged();
	}

	public void alwaysHideFullEpisodesTag()
	{
		mAlwaysHideFullEpisodesTag = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero cells.
		return mModels == null ? 0 : mModels.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_grid_item, parent, false);
		VideoListItemModel item = mModels.get(position);

		ResizableWebImageView thumbnail = (ResizableWebImageView)convertView.findViewById(R.id.video_grid_item_thumbnail);
		// Set on every bind, so a recycled cell always has the 16:9 shape.
		thumbnail.setAspectRatio(16, 9);
		thumbnail.setImageURI(item.getThumbnailUrl());
		((TextView)convertView.findViewById(R.id.video_grid_item_series_title)).setText(item.getSeriesTitle());
		((TextView)convertView.findViewById(R.id.video_grid_item_episode_title)).setText(item.getEpisodeTitle());
		// The tag shows only for FULL_EPISODE items while the switch is off. It is set both ways
		// because cells are recycled.
		boolean showTag = !mAlwaysHideFullEpisodesTag && item.getType() == VideoListItemModel.VideoListItemType.FULL_EPISODE;
		convertView.findViewById(R.id.video_grid_item_full_episode_tag).setVisibility(showTag ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
