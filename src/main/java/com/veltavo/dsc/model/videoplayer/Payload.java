/*
 * Holds the fields of one video, named in snake_case to match the JSON keys so that Gson can fill
 * them by name. FeedListParser reads the href, the thumbnail and both titles from it. Each getter
 * returns its field as stored, so it gives null for a missing key and hands out the same
 * renditions list instance.
 */
package com.veltavo.dsc.model.videoplayer;

import java.util.List;

/** The video itself: titles, images and its MP4 renditions. */
public class Payload
{
	private Long content_id;
	private String reference_id;
	private String href;
	private String form;
	private String series_title;
	private String episode_title;
	private String thumbnail_url;
	private List<String> mp4_renditions;

	public Long getContent_id() { return content_id; }
	public String getReference_id() { return reference_id; }
	public String getHref() { return href; }
	public String getForm() { return form; }
	public String getSeries_title() { return series_title; }
	public String getEpisode_title() { return episode_title; }
	public String getThumbnail_url() { return thumbnail_url; }
	public List<String> getMp4_renditions() { return mp4_renditions; }
}
