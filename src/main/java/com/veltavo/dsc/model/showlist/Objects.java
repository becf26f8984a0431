/*
 * Serializable show record from the feed, with getters only; the field names follow the feed's
 * snake_case keys. series_id is text, so the tablet adapter parses it to an int before looking up
 * air dates.
 */
package com.veltavo.dsc.model.showlist;

import java.io.Serializable;

/** One show of the featured shows feed. */
public class Objects implements Serializable
{
	/**
	 * A fixed UID keeps serialized shows readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String series_id;
	private String name;
	private String about;
	private String url;
	private String badge_url;
	private String about_image_url;
	private String about_image_retina_url;
	private String google_play_download_link;

	public String getSeries_id() { return series_id; }
	public String getName() { return name; }
	public String getAbout() { return about; }
	public String getUrl() { return url; }
	public String getBadge_url() { return badge_url; }
	public String getAbout_image_url() { return about_image_url; }
	public String getAbout_image_retina_url() { return about_image_retina_url; }
	public String getGoogle_play_download_link() { return google_play_download_link; }
}
