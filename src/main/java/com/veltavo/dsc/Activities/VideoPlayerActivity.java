/*
 * Plays one video chosen through the launching intent and lists related videos beside it. An href,
 * taken directly or from a serialized payload, is turned into a feed URL; a feed task fetches it,
 * and the first body of the first page becomes the playing video while the whole body list fills
 * the related grid. Each selected payload goes through a geo-availability check before the info
 * fragment receives it. The isError flag links the error dialog, player errors, auto-advance and
 * reloading. On phones the info and related fragments take turns on screen and orientation follows
 * which one is shown; on tablets that swap is skipped.
 */
package com.veltavo.dsc.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veltavo.dsc.Fragments.VideoInfoFragment;
import com.veltavo.dsc.Fragments.VideoInfoFragment.VideoInfoFragmentCallback;
import com.veltavo.dsc.Fragments.VideoPlayerRelatedVideosGridFragment;
import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.Constants;
import com.veltavo.dsc.Utils.DiscoveryObjectJsonSerializator;
import com.veltavo.dsc.Utils.Logger;
import com.veltavo.dsc.Utils.ScreenInformation;
import com.veltavo.dsc.application.DiscoveryApplication;
import com.veltavo.dsc.exceptions.NotAllowedException;
import com.veltavo.dsc.freewheel.AdUtils;
import com.veltavo.dsc.freewheel.FWBannerAdController;
import com.veltavo.dsc.interfaces.VideoPlayerRelatedVideosCallback;
import com.veltavo.dsc.model.videoplayer.Body;
import com.veltavo.dsc.model.videoplayer.Pages;
import com.veltavo.dsc.model.videoplayer.Payload;
import com.veltavo.dsc.model.videoplayer.VideoPlayerObject;
import com.veltavo.dsc.network.FeedListParser;
import com.veltavo.dsc.network.VideoPlayerFeedTask;
import com.veltavo.dsc.omniture.TrackingHelper;
import com.veltavo.dsc.widgets.MainToolbar;
import com.veltavo.dsc.widgets.MainToolbar.MainFragments;
import com.veltavo.dsc.widgets.MainToolbar.MainToolBarListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayerActivity extends DiscoveryWorkActivity implements VideoPlayerRelatedVideosCallback
																		  , VideoInfoFragmentCallback
																		  , MainToolBarListener
																		  {

	private static String PLAYLIST_BODY_GROUP = "Body";
	/**
	 * parseVideoHref keeps the href from the last occurrence of this text onward, so the separator
	 * itself stays in the feed path.
	 */
	private static String VIDEO_HREF_SEPARATOR = "tv-shows";
	
	/**
	 * The single %s receives the doubly URL-encoded path produced by parseVideoHref.
	 */
	private static String VIDEO_FEED_BASE_URI = "http://api.media.example/contents/content.example/%s?debug=1&schema=contents/1&format=application/json&embed=pages.body";
	
	/**
	 * Holds the href last passed to loadVideoFeed.
	 */
	private String mVideoHref = null;
	/**
	 * Full feed URL read by initFeedTask, so it must be assigned before initFeedTask is called.
	 */
	private String mVideoURI = null;
	
	// VideoInfoBar
	private VideoInfoFragment mVideoInfoFragment = null; 
	private VideoPlayerRelatedVideosGridFragment mRelatedVideosFragment = null;
	private MainToolbar mMainToolbar = null;
	
	private FWBannerAdController mAdController = null;
	
	private FeedListParser mFeedListParser = null;
	/**
	 * Captured once in onCreate as the non-fullscreen layout of the info fragment; stays null when
	 * the container is not inside a LinearLayout, and then videoFullScreenToggle does nothing.
	 */
	private LinearLayout.LayoutParams mVideoInfoFragmentNotFullScreenParams = null;
	
	/**
	 * Set by showVideoFeedErrorDialog and onVideoError, cleared only by a successful geo check;
	 * while set, auto-advance is suppressed, the same payload may be reloaded, and setVideoPayload
	 * clears the player state first.
	 */
	private boolean isError = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_activity);
		
		// Get toolbar
		mMainToolbar = (MainToolbar)findViewById(R.id.video_player_main_toolbar);
		// Both fragment callbacks and the toolbar listener are set before handleIntentExtras,
		// because loading a feed updates the toolbar and the related grid.
		mMainToolbar.setListener(this);
		
		//Set callback for video inforbar
		mVideoInfoFragment = (VideoInfoFragment)getSupportFragmentManager().findFragmentById(R.id.video_info_fragment);
		mVideoInfoFragment.setCallback(this);

		//Set callback for video related videos list
		mRelatedVideosFragment = (VideoPlayerRelatedVideosGridFragment)getSupportFragmentManager().findFragmentById(R.id.video_related_videos_fragment);
		mRelatedVideosFragment.setCallback(this);
		
		try {
			mVideoInfoFragmentNotFullScreenParams = (LinearLayout.LayoutParams)findViewById(R.id.video_info_fragment).getLayoutParams();
		} catch (ClassCastException e) {
			mVideoInfoFragmentNotFullScreenParams = null;
		}
		
		// Loading may start here, before the first changeFragment below has run.
		handleIntentExtras();
		
		// Remove animation in first load
		changeFragment(mRelatedVideosFragment, mVideoInfoFragment,R.anim.none,R.anim.none);
		
	}


	/**
	 * A URL extra takes precedence over a payload extra. With no extras at all nothing loads and
	 * no dialog appears; with extras but neither source, the error dialog shows and the thumbnail
	 * and header steps are skipped.
	 */
	private void handleIntentExtras() {
		final Bundle extras = getIntent().getExtras();
		
		// Prefer video_url_extra if it exists!
		if(extras != null) {
			if(extras.getString(Constants.VIDEO_URL_EXTRA) != null) {
				String href = extras.getString(Constants.VIDEO_URL_EXTRA);
				loadVideoFeed(href);
			} else if(extras.getString(Constants.VIDEO_PAYLOAD) != null) {
				
				String payloadStr = extras.getString(Constants.VIDEO_PAYLOAD);
				DiscoveryObjectJsonSerializator serializer = new DiscoveryObjectJsonSerializator();
				// The payload arrives as JSON and is deserialized only to read its href.
				Payload  payload = serializer.fromJson(payloadStr, Payload.class);
				
				loadVideoFeed(payload.getHref());
				
			} else {
				// Neither a video url nor a payload was given
				showVideoFeedErrorDialog();
				return;
			}
			
			if(extras.getString(Constants.VIDEO_THUMBNAIL_URL_EXTRA) != null) {
				mVideoInfoFragment.setVideoThumbnailImageUrl(extras.getString(Constants.VIDEO_THUMBNAIL_URL_EXTRA));			
			}
			
			try {
				// An intent with no attached tab makes detachFrom throw IllegalStateException,
				// which falls back to the shows tab header.
				MainFragments activeTab = MainFragments.detachFrom(getIntent());
				mMainToolbar.updateHeaderText(activeTab);
			} catch (IllegalStateException e) {
				mMainToolbar.updateHeaderText(MainFragments.SHOWS_FRAGMENT);
			}
			
			// Runs after updateHeaderText so the episode name wins; setVideoPayload later replaces
			// it with the payload's episode title.
			if(extras.getString(Constants.VIDEO_EPISODE_NAME_EXTRA) != null) {
				mMainToolbar.setHeaderText(extras.getString(Constants.VIDEO_EPISODE_NAME_EXTRA));
			}	
		}
		

	}
	
	
	/**
	 * The dialog only dismisses itself and leaves the activity open; isError stays set until a geo
	 * check succeeds.
	 */
	private void showVideoFeedErrorDialog() {
		isError = true;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.video_player_feed_error)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Hides the toolbar and the ad banner while the video is fullscreen and restores both
	 * otherwise; it does nothing before onCreate has found the toolbar.
	 */
	public void onVideoFullScreenChange(boolean fullScreen) {
		if(mMainToolbar != null) {
			if(fullScreen) {
				mMainToolbar.setVisibility(View.GONE);
				findViewById(R.id.video_activity_ad_banner_container).setVisibility(View.GONE);
			} else {
				mMainToolbar.setVisibility(View.VISIBLE);
				findViewById(R.id.video_activity_ad_banner_container).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Swaps the info fragment out for the related grid, which locks a phone to portrait.
	 */
	public void onRelatedVideosButtonClicked() {
		changeFragment(mVideoInfoFragment, mRelatedVideosFragment,R.anim.slide_in_from_right,R.anim.slide_out_to_left);
	}

	@Override
	public void onBackPressed() {
		
		// If related videos are shown, return to the video info fragment
		if(!mVideoInfoFragment.isVisible()) {
			changeFragment(mRelatedVideosFragment, mVideoInfoFragment,R.anim.slide_in_from_left,R.anim.slide_out_to_right);
		} else {
			finish();
		}
	}
	
	/**
	 * Hide and show are added to the back stack. The orientation request is posted to the main
	 * looper so it runs after the current message: showing the info fragment unlocks orientation,
	 * and showing the related grid forces portrait.
	 */
	private void changeFragment(Fragment fragmentToHide, final Fragment fragmentToShow, int enterAnim, int exitAnim) {
		// Allow fragment replace only for non tablets!
		if(!ScreenInformation.isTablet(this)) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(enterAnim, exitAnim);
			transaction.hide(fragmentToHide);
			transaction.show(fragmentToShow);
			transaction.addToBackStack(null);
			transaction.commit();
			
	         new Handler(Looper.getMainLooper()).post(new Runnable() {
		            @Override
		            public void run() {
		            	if(fragmentToShow == mVideoInfoFragment) {
		            		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		            	} else if(fragmentToShow == mRelatedVideosFragment) {
		            		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		            	}
		            }
		        });
		}
	}

	/**
	 * If the href cannot be parsed, only the error dialog appears and no task starts.
	 */
	private void loadVideoFeed(String videoHref) {
		mVideoHref = videoHref;

		String videoFeedBaseUrl;
		
		try {

			videoFeedBaseUrl = parseVideoHref(mVideoHref);
			
		} catch (VideoHrefParseException e) {
			showVideoFeedErrorDialog();
			return;
		}

		// initFeedTask reads mVideoURI, so this assignment must come first.
		mVideoURI = String.format(VIDEO_FEED_BASE_URI, videoFeedBaseUrl);
		
		VideoPlayerFeedTask feedTask = initFeedTask();
		feedTask.setProgressDialog(R.string.video_player_view_loading_video, true);
		// Empties the related grid so entries from a previous feed are not shown while the new one
		// loads.
		mRelatedVideosFragment.setVideoList(null, new ArrayList<Body>());
		feedTask.start();
		
	}
	

	private VideoPlayerFeedTask initFeedTask() {
		VideoPlayerFeedTask feedTask = new VideoPlayerFeedTask(getWorkContext(), mVideoURI) {
			
			@Override
			protected void onFinishObject(VideoPlayerObject result) {
				VideoPlayerActivity.this.handleVideoFeedResponse(result);
			}
			
			@Override
			protected void onError() {
				Logger.LogError("Unable to load video feed.");
				showVideoFeedErrorDialog();
			}
			
			// Cancelling the load, for example from the progress dialog, closes the whole
			// activity.
			@Override
			protected void onCancel() {
				super.onCancel();
				VideoPlayerActivity.this.finish();
			}
		};
		return feedTask;
	}


	/**
	 * A REDIRECT content status is treated as a load error. Otherwise the feed needs at least one
	 * page with at least one body entry, because get(0) on an empty list throws.
	 */
	private void handleVideoFeedResponse(VideoPlayerObject videoPlayerObject)  {

		Logger.Log("Video feed loaded");
				
		if(videoPlayerObject.getContent_status().equals("REDIRECT")) {
			showVideoFeedErrorDialog();
			return;
		}

		Pages videoPage = videoPlayerObject.getPages().get(0);
		Body primaryVideoBody = videoPage.getBody().get(0);
		
		Payload videoPayload = primaryVideoBody.getPayload();
		String taxonomyNodeValue = videoPlayerObject.getNode_value();
		
		setVideoPayload(taxonomyNodeValue, videoPayload);
		// The full body list, including the primary entry, goes to the grid with the taxonomy node
		// value.
		mRelatedVideosFragment.setVideoList(taxonomyNodeValue, videoPage.getBody());
	}



	/**
	 * Example: for "/tv-shows/a/b" the substring is "tv-shows/a/b"; the first encoding gives
	 * "tv-shows%2Fa%2Fb" and the second gives "tv-shows%252Fa%252Fb". When the separator is
	 * missing, lastIndexOf returns -1, substring throws, and the catch turns that into
	 * VideoHrefParseException.
	 */
	private String parseVideoHref(String videoHrefString) throws VideoHrefParseException {
		// Feed uri is the part of the href starting at the last VIDEO_HREF_SEPARATOR,
		// URL-encoded twice
		
		int indexOfSeparator = videoHrefString.lastIndexOf(VIDEO_HREF_SEPARATOR);

		try 
		{
			return  URLEncoder.encode(URLEncoder.encode(videoHrefString.substring(indexOfSeparator), "UTF-8"), "UTF-8");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new VideoHrefParseException(e.getMessage());
		}
		
	}
	
	private class VideoHrefParseException extends Exception {

		public VideoHrefParseException() {
			super();
		}

		public VideoHrefParseException(String message) {
			super(message);
		}
	}

	@Override
	public void payloadSelected(String taxonomyNodeValue, Payload payload) {

		// When payload is selected in related videos, switch back to video info fragment
		if(!mVideoInfoFragment.isVisible()) {
			changeFragment(mRelatedVideosFragment, mVideoInfoFragment, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
		
		// If we're trying to select the same video as is currently selected, do not load it once again.
		if(!isError && mVideoInfoFragment.getVideoPayload() == payload) {
			Logger.Log("payloadSelected: video payload is the same as before, not reloading!");
		} else {
			setVideoPayload(taxonomyNodeValue, payload);	
		}
		
		
	}

	@Override
	public void videoFullScreenToggle(boolean fullScreen) {
		
		// With no saved LinearLayout params there is nothing to restore, so the toggle is ignored
		// in both directions.
		if(mVideoInfoFragmentNotFullScreenParams == null) {
			return;
		}
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Video fullscreen mode
		if(fullScreen) {
			findViewById(R.id.video_player_divider).setVisibility(View.GONE);
			// Copies the saved margins into new params, then zeroes them and fills the parent,
			// leaving the saved object untouched for the restore below.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) mVideoInfoFragmentNotFullScreenParams);
			params.setMargins(0, 0, 0, 0);
			params.height = FrameLayout.LayoutParams.MATCH_PARENT;
			params.width = FrameLayout.LayoutParams.MATCH_PARENT;
		
			findViewById(R.id.video_info_fragment).setLayoutParams(params);
			
			transaction.hide(mRelatedVideosFragment).commit();
			
		} else {
			// Normal mode of operation
			findViewById(R.id.video_player_divider).setVisibility(View.VISIBLE);
			// Reapplies the exact params object captured in onCreate.
			findViewById(R.id.video_info_fragment).setLayoutParams(mVideoInfoFragmentNotFullScreenParams);
			
			transaction.show(mRelatedVideosFragment).commit();
		}
		
	}


	@Override
	public void onVideoCompleted() {
		
		// Auto-advance to the next grid entry happens only while no error is flagged.
		if(!isError) {
			mRelatedVideosFragment.jumpToNextVideoIfAvailable();
		}
	}
							

	@Override
	public void onVideoError() {
		isError = true;
	}
	
	private void setVideoPayload(final String nodeValue, final Payload payload) {

		// Reset ad controller, a new one is created for every video
		if(mAdController != null) {
			mAdController = null;
		}
				
		// If we're in error state (eg. can't play clip), clear current state
		if(isError) {
			// Clears the player before a new payload is set whenever an earlier load or playback
			// failed.
			mVideoInfoFragment.clearVideoState();
		}
		
		// The ad site section is derived from the series title, and a new banner controller is
		// built into the banner container for each video.
		final String adAppendix = AdUtils.parseSiteSectionAppendixFromShowName(payload.getSeries_title());
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.video_activity_ad_banner_container);
		mAdController = new FWBannerAdController(this, layout, adAppendix);

		// Tracking
		TrackingHelper.screenViewVideoPlayerForShowWithName(payload.getSeries_title());
		TrackingHelper.screenViewVideoScreenForVideoWithTitle(payload.getEpisode_title());
	

		
		mMainToolbar.setHeaderText(payload.getEpisode_title());

		// With no known region, the video is marked not available and handed over with the flag
		// false, skipping the geo check.
		if(DiscoveryApplication.geoRegion == null || DiscoveryApplication.geoRegion.isEmpty()) {
			try {
				mVideoInfoFragment.showNotAvailableText();
				mVideoInfoFragment.setVideoPayload(nodeValue, payload, false);
			} catch (Exception e) {
				showVideoFeedErrorDialog();
			}
		} else {
			// Check geo-referenced availability (setVideoPayload() is called after checking!)
			mVideoInfoFragment.hideNotAvailableText();
			// Cancels a geo check that is still pending, so a result for an earlier selection
			// cannot overwrite this one.
			if(mFeedListParser != null) mFeedListParser.cancel();
			mFeedListParser = new FeedListParser(getWorkContext(), FeedListParser.ListType.GEO_CHECK, payload.getContent_id().toString(), DiscoveryApplication.geoRegion, new FeedListParser.FeedListParserListener() {
				
				@Override
				public void onParseError(Exception e) {
					mFeedListParser = null;
					// If the video is not allowed, show the "not-available-in-region" text
					if(e.getClass().equals(NotAllowedException.class)) {
						try {
							mVideoInfoFragment.showNotAvailableText();
							mVideoInfoFragment.setVideoPayload(nodeValue, payload, false);	
						} catch (Exception e1) {
							showVideoFeedErrorDialog();
						}
					} else {
						// Just hide the "not-available-in-region" text and proceed with loading video
						mVideoInfoFragment.hideNotAvailableText();
						try {
							mVideoInfoFragment.setVideoPayload(nodeValue, payload, true);
							mVideoInfoFragment.setVideoThumbnailImageUrl(payload.getThumbnail_url());
						} catch (Exception e1) {
							showVideoFeedErrorDialog();
						}
					}
				}
				
				@Override
				public void onFeedParsingCompleted(List itemList) {
					// Only a completed geo check clears isError.
					isError = false;
					mFeedListParser = null;
					// Geo-availability check has been successful
					try {
						mVideoInfoFragment.setVideoPayload(nodeValue, payload, true);
						mVideoInfoFragment.setVideoThumbnailImageUrl(payload.getThumbnail_url());
					} catch (Exception e1) {
						showVideoFeedErrorDialog();
					}
				}
			});
			mFeedListParser.start();
		}
	

	}

	@Override
	public void onNavigationItemSelected(MainFragments selectedItem) {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP brings back an existing MainActivity above which this one sits, and the chosen
		// tab travels attached to the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		selectedItem.attachTo(intent);
		startActivity(intent);	
		
	}
	
	/**
	 * This and the following lifecycle methods forward each event to the ad controller held by the
	 * info fragment, not to mAdController, and skip the call when the fragment has no controller.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if(mVideoInfoFragment != null && mVideoInfoFragment.getAdController() != null) {
			mVideoInfoFragment.getAdController().onActivityPause();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(mVideoInfoFragment != null && mVideoInfoFragment.getAdController() != null) {
			mVideoInfoFragment.getAdController().onActivityResume();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if(mVideoInfoFragment != null && mVideoInfoFragment.getAdController() != null) {
			mVideoInfoFragment.getAdController().onActivityStart();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(mVideoInfoFragment != null && mVideoInfoFragment.getAdController() != null) {
			mVideoInfoFragment.getAdController().onActivityStop();
		}
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if(mVideoInfoFragment != null && mVideoInfoFragment.getAdController() != null) {
			mVideoInfoFragment.getAdController().onActivityRestart();
		}
	}


}
