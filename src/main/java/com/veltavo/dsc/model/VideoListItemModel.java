/*
 * Serializable description of one video cell: link, thumbnail, type and titles, all fixed in the
 * constructor with no setters. A static helper maps a player Body to its type.
 */
package com.veltavo.dsc.model;

import com.veltavo.dsc.model.videoplayer.Body;

import java.io.Serializable;

/** One video in a video grid. */
public class VideoListItemModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum VideoListItemType
	{
		FULL_EPISODE,
		CLIP
	}

	private String mHref;
	private String mThumbnailUrl;
	private VideoListItemType mType;
	private String mSeriesTitle;
	private String mEpisodeTitle;

	public VideoListItemModel(String href, String thumbnailUrl, VideoListItemType type, String seriesTitle, String episodeTitle)
	{
		mHref = href;
		mThumbnailUrl = thumbnailUrl;
		mType = type;
		mSeriesTitle = seriesTitle;
		mEpisodeTitle = episodeTitle;
	}

	public static VideoListItemType bodyToVideoListModelType(Body body)
	{
		// Only the exact form "fullepisode" counts as a full episode; any other value gives CLIP.
		// The constant comes first, so a null form yields CLIP instead of throwing.
		return "fullepisode".equals(body.getPayload().getForm()) ? VideoListItemType.FULL_EPISODE : VideoListItemType.CLIP;
	}

	public String getHref() { return mHref; }
	public String getThumbnailUrl() { return mThumbnailUrl; }
	public VideoListItemType getType() { return mType; }
	public String getSeriesTitle() { return mSeriesTitle; }
	public String getEpisodeTitle() { return mEpisodeTitle; }
}
