/*
 * Static settings shared across the app. Fragment tags and intent extra keys are final. URLs,
 * analytics and ad settings are plain statics with defaults, and updateConstantsFromAppConfig
 * overwrites them once an AppConfig is available. Code that reads them before that call sees the
 * defaults. Several URLs are String.format templates whose %s slots callers fill.
 */
package com.veltavo.dsc.Utils;

import android.content.Context;

import com.veltavo.dsc.model.appconfig.AppConfig;

@SuppressWarnings("unused")
public class Constants
{
	public static final String MAIN_FRAGMENT_TAG = "MAIN_FRAGMENT_TAG";
	public static final String TIMETABLE_FRAGMENT_TAG = "TIMETABLE_FRAGMENT_TAG";
	public static final String DATE_AND_TIMETABLE_FRAGMENT_TAG = "DATE_AND_TIMETABLE_FRAGMENT_TAG";
	public static final String DATE_FRAGMENT_TAG = "DATE_FRAGMENT_TAG";
	public static final String SCHEDULE_VIDEO_INFO_FRAGMENT_TAG = "SCHEDULE_VIDEO_INFO_FRAGMENT_TAG";
	public static final String FAVORITES_FRAGMENT_TAG = "FAVORITES_FRAGMENT_TAG";	
	public static final int SCHEDULE_PRIME_TIME_HOUR = 20;
	public static final int SCHEDULE_SP_PER_MINUTE = 3;
	
    public static final String VIDEO_EPISODE_NAME_EXTRA = "video_episode_name_extra";
	public static final String VIDEO_THUMBNAIL_URL_EXTRA = "video_thumbnail_url";
	public static final String VIDEO_URL_EXTRA = "video_url_extra";
	public static final String VIDEO_PAYLOAD = "video_payload";

    public static final String MAIN_TOOLBAR_HIGHLIGHTED_TAB = "main_toolbar_highlighted_tab";
    
	public static final String SHOW_MODEL_EXTRA = "show_model_extra";
	public static final String SHOW_GO_TO_VIDEOS_VIEW_EXTRA = "show_go_to_videos_view_extra";
	
	/**
	 * updateConstantsFromAppConfig never changes the two config URLs or the two geo URLs.
	 */
	public static String APP_CONFIG_URL_TEST = "http://config.media.example/configs/dsc-android-dev-1.json";
	public static String APP_CONFIG_URL_PROD = "http://config.media.example/configs/dsc-android-prod-1.json";
	
	public static String FEED_URL_GEO_REGION_QUERY = "http://geoip.media.example";
	/**
	 * Two %s slots, filled in order by String.format: the first sits in the path and the second is
	 * the locale parameter.
	 */
	public static String FEED_URL_GEO_CHECK = "http://services.media.example/videos/%s/policy?schema=policy/1&format=application/json&application=long-form&parent=media.example&locale=%s";

	/**
	 * Default only. updateConstantsFromAppConfig replaces it with the config's videos URL.
	 */
	public static String FEED_URL_MOST_RECENT_VIDEOS = "http://api.media.example/taxonomy/Discovery/contents?debug=1&schema=taxonomy/video/1&format=application/json&num=100&feedGroup=video";
	/**
	 * The default puts formFilter=fullepisode mid-query. After a config update this URL is rebuilt
	 * by appending FEED_PARAM_FULL_EPISODES at the end instead.
	 */
	public static String FEED_URL_FULL_EPISODES = "http://api.media.example/taxonomy/Discovery/contents?debug=1&schema=taxonomy/video/1&format=application/json&num=100&formFilter=fullepisode&feedGroup=video";
	/**
	 * The %s receives the search terms.
	 */
	public static String FEED_URL_VIDEO_SEARCH = "http://api.media.example/taxonomy/Discovery/contents?debug=1&schema=taxonomy/video/1&format=application/json&num=100&feedGroup=video&terms=%s";
	/**
	 * The %s is a taxonomy path segment.
	 */
	public static String FEED_URL_SHOW_VIDEOS = "http://api.media.example/taxonomy/%s/contents?debug=1&schema=taxonomy/video/1&format=application/json&num=100&feedGroup=video";
	public static String FEED_URL_SCHEDULE = "http://api.media.example/tv-schedules?network_id[]=1&debug=1&format=application/json&schema=schedule/1";
	public static String FEED_URL_FEATURED_SHOWS = "http://mws.media.example/api/v1/showsites/show/?format=json&username=YOUR_USERNAME&api_key=YOUR_API_KEY&network__identifier=DSC&limit=100";
	public static String FEED_URL_MORE_APPS = "http://mws.media.example/api/v1/apps/app/?api_key=YOUR_API_KEY&username=YOUR_USERNAME&format=json";
	public static String FEED_URL_PRIVACY = "http://mws.media.example/api/v1/showsites/policy/2/?format=json";
	
	/**
	 * Starts with "&", so it can only be appended to a URL that already has a query string.
	 */
	public static String FEED_PARAM_FULL_EPISODES = "&formFilter=fullepisode";
	
	public static String OMNITURE_TRACKING_RSID = "YOUR_OMNITURE_RSID";
	public static String OMNITURE_TRACKING_SERVER = "metrics.media.example";
	public static String OMNITURE_APP_NAME = "DSC Android";
	
	public static String FW_ADM_URL = "http://adm.fwmrm.net/p/YOUR_FW_PROFILE/AdManager.fpk";
	/**
	 * Both are 0 until updateConstantsFromAppConfig loads the real values.
	 */
	public static int FW_NETWORK_ID = 0;
	public static int FW_FALLBACK_ID = 0;
	public static String FW_ADS_URL = "http://YOUR_FW_NETWORK.v.fwmrm.net/";
	public static String FW_PROFILE = "YOUR_FW_NETWORK_ID:YOUR_FW_PROFILE";
	public static String FW_SITE_SECTION_ID = "dscaphoneapp";
	public static String FW_CUSTOM_ID = "nontemporal-slot-landscape";
	
	/**
	 * Three sections share "/video". SITE_SECTION_SHOW takes a %s.
	 */
	public static String SITE_SECTION_SHOWS = "/video";
	public static String SITE_SECTION_VIDEOS = "/video";
	public static String SITE_SECTION_FEATURED = "/video";
	public static String SITE_SECTION_SHOW = "/shows/%s";
	public static String SITE_SECTION_SCHEDULE = "/schedule";
	public static String SITE_SECTION_FAVORITES = "/favorites";
	
	/**
	 * 10 × 1024 × 1024 × 2 = 20,971,520, or 20 MiB, which fits well within int range.
	 */
	public static int DISCOVERY_DEFAULT_DISK_CACHE_SIZE = 10 * 1024 * 1024 * 2;
	/**
	 * 60 × 10 = 600 seconds.
	 */
	public static int DISCOVERY_DEFAULT_CACHE_LIFETIME_SECONDS = 60 * 10; // 10 minutes
	/**
	 * 60 × 60 × 24 = 86,400 seconds.
	 */
	public static int DISCOVERY_SCHEDULE_FEED_CACHE_LIFETIME_SECONDS = 60 * 60 * 24; // 24 hours
	public static int DISCOVERY_APP_CONFIG_CACHE_LIFETIME_SECONDS = 60 * 60 * 24; // 24 hours
	
	/** These control how much space we allocate for bitmap caching. */
	public static int DISCOVERY_DEFAULT_BITMAP_CACHE_SIZE = 5 * 1024 * 1024;
	/**
	 * 2 × 1024 × 1024 = 2,097,152, well below the 5,242,880 total bitmap cache.
	 */
	public static int DISCOVERY_DEFAULT_MAX_CACHED_BITMAP_SIZE = 2 * 1024 * 1024;
	
	/** MP4 bit rates. */
	public static int MP4_BITRATE_110K = 0;
	/**
	 * These are ordinal codes, not rates. Each higher bitrate adds one, from 0 for 110K to 6 for
	 * 3500K.
	 */
	public static int MP4_BITRATE_200K = 1;
	public static int MP4_BITRATE_400K = 2;
	public static int MP4_BITRATE_600K = 3;
	public static int MP4_BITRATE_800K = 4;
	public static int MP4_BITRATE_1500K = 5;
	public static int MP4_BITRATE_3500K = 6;
	
	/** No good default value can be assigned here. These values are loaded in from the app config
	 *  file. */
	public static String APP_DESCRIPTION = "";
	/**
	 * Empty until updateConstantsFromAppConfig runs.
	 */
	public static String APP_ABOUT_PAGE = "";
	public static String APP_DOWNLOAD_PAGE = "";
	public static String APP_SUPPORT_EMAIL = "";
				
	/**
	 * Overwrites the statics from a parsed AppConfig. No nested getter is null-checked, so every
	 * section used here (feed sources, omniture android, freewheel android) must be present, or a
	 * NullPointerException stops the update partway.
	 */
	public static void updateConstantsFromAppConfig(AppConfig config, Context context)
	{
		/** Feed URLs. */
		FEED_URL_SHOW_VIDEOS = config.getFeed_sources().getVideoDetailsBaseUrl().getUrl();
		FEED_URL_FEATURED_SHOWS = config.getFeed_sources().getShows().getUrl();
		FEED_URL_MOST_RECENT_VIDEOS = config.getFeed_sources().getVideos().getUrl();
		// Must come after the videos URL is assigned. For example, ".../contents?feedGroup=video"
		// becomes ".../contents?feedGroup=video&formFilter=fullepisode".
		FEED_URL_FULL_EPISODES = FEED_URL_MOST_RECENT_VIDEOS + FEED_PARAM_FULL_EPISODES;
		FEED_URL_SCHEDULE = config.getFeed_sources().getSchedules().getUrl();
		FEED_URL_VIDEO_SEARCH = config.getFeed_sources().getVideoSearch().getUrl();
		
		/** Log the updates. */
		Logger.Log("Parsed app config: \n\n\n\n");
		// Logs the geo URL too, although the config never changes it.
		Logger.Log("FEED_URL_GEO_REGION_QUERY: " + FEED_URL_GEO_REGION_QUERY);
		Logger.Log("FEED_URL_MOST_RECENT_VIDEOS: " + FEED_URL_MOST_RECENT_VIDEOS);
		Logger.Log("FEED_URL_SHOW_VIDEOS: " + FEED_URL_SHOW_VIDEOS);
		Logger.Log("FEED_URL_FEATURED_SHOWS: " + FEED_URL_FEATURED_SHOWS);
		Logger.Log("FEED_URL_FULL_EPISODES: " + FEED_URL_FULL_EPISODES);
		Logger.Log("FEED_URL_SCHEDULE: " + FEED_URL_SCHEDULE);
		Logger.Log("FEED_URL_SEARCH: " + FEED_URL_VIDEO_SEARCH);
		
		/** Load a bunch of constant values... */
		APP_DESCRIPTION = config.getAppDescription();
		APP_ABOUT_PAGE = config.getAboutAppPageURL();
		APP_DOWNLOAD_PAGE = config.getDownloadAppPageURL();
		APP_SUPPORT_EMAIL = config.getSupportEmailAddress();
				
		/** Now set up the Omniture tracking. */
		OMNITURE_TRACKING_RSID = config.getOmniture().getAndroid().getAccountID();
		OMNITURE_TRACKING_SERVER = config.getOmniture().getAndroid().getTrackingServer();
		OMNITURE_APP_NAME = config.getOmniture().getAndroid().getAppName();
		
		/** Finally, freewheel. */
		FW_ADM_URL = config.getFreewheel().getAndroid().getAdManagerURL();
		// These two are ints, unlike the string settings around them.
		FW_FALLBACK_ID = config.getFreewheel().getAndroid().getFallbackID();
		FW_NETWORK_ID = config.getFreewheel().getAndroid().getNetworkID();
		FW_PROFILE = config.getFreewheel().getAndroid().getProfileID();
		FW_ADS_URL = config.getFreewheel().getAndroid().getServerURL();
		FW_CUSTOM_ID = config.getFreewheel().getAndroid().getCustomID();
		FW_SITE_SECTION_ID = config.getFreewheel().getAndroid().getSiteSectionID();
	}
}
