/*
 * Read-only mirror of the remote config. The fields have no setters or constructor, so their
 * values arrive only through reflection-based deserialization, whose field names must match the
 * JSON keys, mixed styles included. Settings kept per platform are wrapped in Platforms, and
 * getAndroid picks the Android entry.
 */
package com.veltavo.dsc.model.appconfig;

/** The remote app config: feed URLs, app texts, tracking and ad settings. */
public class AppConfig
{
	/**
	 * The only underscored key here; renaming the field would stop it matching the JSON.
	 */
	private FeedSources feed_sources;
	private String appDescription;
	private String aboutAppPageURL;
	private String downloadAppPageURL;
	private String supportEmailAddress;
	private Platforms<Omniture> omniture;
	private Platforms<Freewheel> freewheel;

	public FeedSources getFeed_sources() { return feed_sources; }
	public String getAppDescription() { return appDescription; }
	public String getAboutAppPageURL() { return aboutAppPageURL; }
	public String getDownloadAppPageURL() { return downloadAppPageURL; }
	public String getSupportEmailAddress() { return supportEmailAddress; }
	public Platforms<Omniture> getOmniture() { return omniture; }
	public Platforms<Freewheel> getFreewheel() { return freewheel; }

	/**
	 * Each feed is an object carrying its own url, not a bare string.
	 */
	public static class FeedSources
	{
		private Feed videoDetailsBaseUrl;
		private Feed shows;
		private Feed videos;
		private Feed schedules;
		private Feed videoSearch;

		public Feed getVideoDetailsBaseUrl() { return videoDetailsBaseUrl; }
		public Feed getShows() { return shows; }
		public Feed getVideos() { return videos; }
		public Feed getSchedules() { return schedules; }
		public Feed getVideoSearch() { return videoSearch; }
	}

	public static class Feed
	{
		private String url;

		public String getUrl() { return url; }
	}

	/**
	 * Generic wrapper for settings keyed by platform; only an android member is mapped.
	 */
	public static class Platforms<T>
	{
		private T android;

		public T getAndroid() { return android; }
	}

	public static class Omniture
	{
		private String accountID;
		private String trackingServer;
		private String appName;

		public String getAccountID() { return accountID; }
		public String getTrackingServer() { return trackingServer; }
		public String getAppName() { return appName; }
	}

	public static class Freewheel
	{
		private String adManagerURL;
		/**
		 * The two numeric ids are ints, while the profile and custom ids stay strings.
		 */
		private int fallbackID;
		private int networkID;
		private String profileID;
		private String serverURL;
		private String customID;
		private String siteSectionID;

		public String getAdManagerURL() { return adManagerURL; }
		public int getFallbackID() { return fallbackID; }
		public int getNetworkID() { return networkID; }
		public String getProfileID() { return profileID; }
		public String getServerURL() { return serverURL; }
		public String getCustomID() { return customID; }
		public String getSiteSectionID() { return siteSectionID; }
	}
}
