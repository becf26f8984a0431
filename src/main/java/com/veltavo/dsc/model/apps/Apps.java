/*
 * Shape of the more-apps feed: a top-level objects array whose entries give a name, an icon URL
 * and a store link for MoreAppsAdapter.
 */
package com.veltavo.dsc.model.apps;

import java.util.List;

/** The more apps list. */
public class Apps
{
	private List<App> objects;

	public List<App> getObjects() { return objects; }

	public static class App
	{
		private String name;
		private String icon_url;
		private String google_play_link;

		public String getName() { return name; }
		public String getIcon_url() { return icon_url; }
		public String getGoogle_play_link() { return google_play_link; }
	}
}
