/*
 * Wraps the shared ADMS_Measurement instance in static calls that record screen views and user
 * events. configureAppMeasurement sets the report suite and server and fills the two static
 * strings that setGlobalProperties reads later; until it has run, those props are sent as null.
 * Every tracking method follows one sequence: clear variables, set app state and channel plus any
 * event-specific prop, copy the global props into eVars, then send a named event. startActivity
 * and stopActivity bracket an activity's lifecycle for the library.
 */
package com.veltavo.dsc.omniture;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.veltavo.dsc.Utils.Constants;

public class TrackingHelper {
	/**
	 * Built once in configureAppMeasurement as "<os.version> (API v<SDK level>)" and reused on
	 * every tracked call.
	 */
	private static String mOsVersion = null;
	/**
	 * Holds only the package versionName, or "1.0" if the package lookup fails.
	 */
	private static String mAppNameAndVersion = null;
	
	public static void startActivity(Activity activity) {
		ADMS_Measurement adms = ADMS_Measurement.sharedInstance(activity);
		adms.startActivity(activity);
	}
	
	public static void stopActivity() {
		ADMS_Measurement adms = ADMS_Measurement.sharedInstance();
		adms.stopActivity();
	}
	
	public static void configureAppMeasurement(Activity activity) {
		ADMS_Measurement adms = ADMS_Measurement.sharedInstance(activity);
		
		adms.configureMeasurement(Constants.OMNITURE_TRACKING_RSID, Constants.OMNITURE_TRACKING_SERVER);
		
		mOsVersion = System.getProperty("os.version") + " (API v" + Build.VERSION.SDK_INT + ")";
		// Fallback kept when getPackageInfo throws NameNotFoundException.
		String version = "1.0";
		PackageManager pm = activity.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
				version = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		mAppNameAndVersion = version;	
		adms.setDebugLogging(true);
	}
	
	/**
	 * Must run after clearVars and after the caller has set app state, channel and any event
	 * props, because the eVars copy those current values. For example, eventSearchWithPhrase sets
	 * prop 6 first, so eVar 18 carries the search phrase.
	 */
	private static void setGlobalProperties(ADMS_Measurement adms) {
		//Set properties
		adms.setProp(7, mOsVersion);
		adms.setProp(8, mAppNameAndVersion);
		adms.setProp(49, Constants.OMNITURE_APP_NAME);
		
		//Set variables
		adms.setEvar(2, adms.getProp(49));
		adms.setEvar(3, adms.getProp(1));
		adms.setEvar(5, adms.getProp(3));
		adms.setEvar(7, adms.getProp(7));
		adms.setEvar(11, adms.getChannel());
		adms.setEvar(18, adms.getProp(6));
		adms.setEvar(23, adms.getProp(27));
		adms.setEvar(33, adms.getAppState());
	}
	
	/**
	 * Shared path for plain screen views: every caller sends the same event, and only the app
	 * state and channel vary.
	 */
	private static void screenViewWithScreenName(String screenName, String channel) {
		ADMS_Measurement adms = ADMS_Measurement.sharedInstance();
		adms.clearVars();
		adms.setAppState(screenName);
		adms.setChannel(channel);
		setGlobalProperties(adms);
		adms.trackEvents("event4");
	}
	
	/**
	 * Stores the bare title in prop 27 while the app state wraps it as Video - "title", so eVar 23
	 * gets the bare form.
	 */
	private static void videoEvent(String event, String title) {
		ADMS_Measurement adms = ADMS_Measurement.sharedInstance();
		adms.clearVars();
		adms.setProp(27, title);
		String name = String.format("Video - \"%s\"", title);
		adms.setAppState(name);
		adms.setChannel("Videos");
		setGlobalProperties(adms);
		adms.trackEvents(event);
	}
	
	/**
	 * Defaults to the Videos channel and a video label, and switches both when isShow is true. For
	 * example, isShow true with "Title" gives app state Show - "Title" in channel Shows.
	 */
	private static void shareEvent(String event, boolean isShow, String videoTitle) {
		ADMS_Measurement adms = ADMS_Measurement.sharedInstance();
		adms.clearVars();
		String appState = String.format("Video - \"%s\"", videoTitle);
		adms.setChannel("Videos");
		if (isShow) {
			appState = String.format("Show - \"%s\"", videoTitle);
			adms.setChannel("Shows");
		}
		adms.setAppState(appState);
		setGlobalProperties(adms);
		adms.trackEvents(event);
	}
	
	public static void screenViewLaunchScreen() {
		ADMS_Measurement adms = ADMS_Measurement.sharedInstance();
		adms.clearVars();
		adms.setChannel("Launch Page");
		adms.setAppState("Launch Page");
		setGlobalProperties(adms);
		adms.trackEvents("event5");
	}
	
	public static void eventSearchWithPhrase(String searchPhrase) {
		ADMS_Measurement adms = ADMS_Measurement.sharedInstance();
		adms.clearVars();
		adms.setChannel("Search");
		adms.setAppState("Search");
		adms.setProp(6, searchPhrase);
		setGlobalProperties(adms);
		adms.trackEvents("event10");
	}
	
	public static void screenViewFeaturedScreen() {
		screenViewWithScreenName("Featured Page", "Featured");
	}
	
	public static void screenViewShowsView() {
		screenViewWithScreenName("Shows Page", "Shows");
	}
	
	public static void screenViewScheduleView() {
		screenViewWithScreenName("TV Schedule All", "TV Schedule");
	}
	
	public static void screenViewVideosView() {
		screenViewWithScreenName("Videos Home", "Videos");
	}
	
	/**
	 * The show name is quoted into the app state, so each show gets its own screen label under the
	 * Videos channel.
	 */
	public static void screenViewVideoPlayerForShowWithName(String showName) {
		String appState = String.format("Video Player - \"%s\"", showName);
		screenViewWithScreenName(appState, "Videos");
	}
	
	public static void screenViewFavoritesView() {
		screenViewWithScreenName("Favorites Page", "Favorites");
	}
	
	public static void screenViewRelatedVideosView() {
		screenViewWithScreenName("Related Videos", "Videos");
	}
	
	public static void screenViewShowDetailsViewForShowWithName(String showName) {
		String appState = String.format("Show Details - \"%s\"", showName);
		screenViewWithScreenName(appState, "Shows");
	}
	
	public static void screenViewVideoScreenForVideoWithTitle(String videoTitle) {
		String appState = String.format("Video - \"%s\"", videoTitle);
		screenViewWithScreenName(appState, "Videos");
	}
	
	public static void eventVideoAdStartedWithVideoTitle(String videoTitle) {
		videoEvent("event22", videoTitle);
	}
	
	public static void eventVideoStartWithVideoTitle(String videoTitle) {
		videoEvent("event24", videoTitle);
	}
	
	public static void eventVideoFinishedWithVideoTitle(String videoTitle) {
		videoEvent("event25", videoTitle);
	}
	
	public static void eventShareEmail(String title, boolean isShow) {
		shareEvent("event40", isShow, title);
	}
	
	public static void eventShareFacebook(String title, boolean isShow) {
		shareEvent("event46", isShow, title);
	}
	
	public static void eventShareTwitter(String title, boolean isShow) {
		shareEvent("event47", isShow, title);
	}
}
