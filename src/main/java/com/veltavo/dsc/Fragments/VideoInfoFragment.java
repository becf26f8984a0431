/*
 * Plays one video payload at a time. setVideoPayload resets playback and shows the titles and
 * favorite state. When playback is allowed, it builds an ad controller whose onContentStart starts
 * the chosen MP4 rendition, and mPlayRequest ties that late callback to the request that made it.
 * Player events and the full-screen control reach the host through the callback, which must be set
 * before the view gets events. The favorite button toggles the payload's entry in the video
 * favorites store.
 */
package com.veltavo.dsc.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.Constants;
import com.veltavo.dsc.Utils.FavoritesSerializators;
import com.veltavo.dsc.Utils.FavoritesStorage;
import com.veltavo.dsc.freewheel.AdUtils;
import com.veltavo.dsc.freewheel.FWVideoAdController;
import com.veltavo.dsc.model.videoplayer.Payload;
import com.veltavo.dsc.omniture.TrackingHelper;
import com.veltavo.dsc.widgets.ResizableWebImageView;
import com.veltavo.dsc.widgets.VideoFullScreenControl;
import com.veltavo.dsc.widgets.VideoFullScreenControl.VideoFullScreenState;

import java.util.List;

/** The player: thumbnail, video, full-screen control, titles, favorite toggle (and on phones the related videos button). */
public class VideoInfoFragment extends Fragment
{
	/**
	 * A full-screen change calls videoFullScreenToggle and then onVideoFullScreenChange, with the
	 * same value.
	 */
	public interface VideoInfoFragmentCallback
	{
		void videoFullScreenToggle(boolean fullScreen);
		void onVideoCompleted();
		void onVideoError();
		void onVideoFullScreenChange(boolean fullScreen);
		void onRelatedVideosButtonClicked();
	}

	private VideoInfoFragmentCallback mCallback = null;
	private ResizableWebImageView mThumbnail;
	private VideoView mVideoView;
	private TextView mSeriesTitle;
	private TextView mEpisodeTitle;
	private View mNotAvailableText;
	private View mDetails;
	private ImageButton mFavoriteButton;
	/**
	 * Created in onCreateView, so the favorite methods need the view to exist first.
	 */
	private FavoritesStorage mFavoritesStorage;
	private Payload mPayload = null;
	private FWVideoAdController mAdController = null;
	// Bumped for every new video or clear, so a late ad answer for an older one does not play it
	private int mPlayRequest = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.video_info_fragment, container, false);
		mThumbnail = (ResizableWebImageView)v.findViewById(R.id.video_info_thumbnail);
		mThumbnail.setAspectRatio(16, 9);
		mVideoView = (VideoView)v.findViewById(R.id.video_info_video_view);
		mSeriesTitle = (TextView)v.findViewById(R.id.video_info_series_title);
		mEpisodeTitle = (TextView)v.findViewById(R.id.video_info_episode_title);
		mNotAvailableText = v.findViewById(R.id.video_info_not_available_text);
		mDetails = v.findViewById(R.id.video_info_details);

		mFavoritesStorage = new FavoritesStorage(getActivity(), FavoritesStorage.Type.VIDEOS);
		mFavoriteButton = (ImageButton)v.findViewById(R.id.video_info_favorite_button);
		// Disabled until a payload is set, because toggleFavorite works on mPayload.
		mFavoriteButton.setEnabled(false);
		mFavoriteButton.setOnClickListener(b -> toggleFavorite());

		final VideoFullScreenControl control = (VideoFullScreenControl)v.findViewById(R.id.video_info_full_screen_control);
		control.setListener(() -> {
			// The state is read after the control has changed it, and the details hide in full
			// screen.
			boolean fullScreen = control.getState() == VideoFullScreenState.FULL_SCREEN;
			mDetails.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
			mCallback.videoFullScreenToggle(fullScreen);
			mCallback.onVideoFullScreenChange(fullScreen);
		});

		// Phones only
		View related = v.findViewById(R.id.video_info_related_videos_button);
		// The button exists only in the phone layout, so findViewById returns null on tablets.
		if(related != null)
			related.setOnClickListener(b -> mCallback.onRelatedVideosButtonClicked());

		mVideoView.setOnPreparedListener(mp -> {
			// The thumbnail covers the video until the player is prepared.
			mThumbnail.setVisibility(View.INVISIBLE);
			TrackingHelper.eventVideoStartWithVideoTitle(mPayload.getEpisode_title());
		});
		mVideoView.setOnCompletionListener(mp -> {
			TrackingHelper.eventVideoFinishedWithVideoTitle(mPayload.getEpisode_title());
			mCallback.onVideoCompleted();
		});
		mVideoView.setOnErrorListener((mp, what, extra) -> {
			mCallback.onVideoError();
			// Returning true marks the error as handled, so VideoView shows no error dialog of its
			// own and the completion listener is not called.
			return true;
		});
		return v;
	}

	public void setCallback(VideoInfoFragmentCallback callback)
	{
		mCallback = callback;
	}

	public void setVideoThumbnailImageUrl(String url)
	{
		mThumbnail.setImageURI(url);
	}

	public Payload getVideoPayload()
	{
		return mPayload;
	}

	public FWVideoAdController getAdController()
	{
		return mAdController;
	}

	/** Stops playback and shows the thumbnail again. */
	public void clearVideoState()
	{
		// Bumping the counter makes any pending onContentStart from an earlier request do nothing.
		mPlayRequest++;
		mVideoView.stopPlayback();
		mThumbnail.setVisibility(View.VISIBLE);
	}

	public void showNotAvailableText()
	{
		mNotAvailableText.setVisibility(View.VISIBLE);
	}

	public void hideNotAvailableText()
	{
		mNotAvailableText.setVisibility(View.GONE);
	}

	/** Shows the payload's titles and favorite state; plays it (after the pre-roll) only when allowed. */
	public void setVideoPayload(String nodeValue, Payload payload, boolean allowed)
	{
		// Runs first, so the request number captured below is newer than any earlier one.
		clearVideoState();
		// Dropped even when the video is not allowed, so getAdController then returns null.
		mAdController = null;
		mPayload = payload;
		mSeriesTitle.setText(payload.getSeries_title());
		mEpisodeTitle.setText(payload.getEpisode_title());
		mFavoriteButton.setEnabled(true);
		updateFavoriteButton();
		// When playback is not allowed, the titles and favorite state are shown and nothing plays.
		if(!allowed)
			return;

		List<String> renditions = payload.getMp4_renditions();
		// Takes index MP4_BITRATE_800K, capped at the last rendition: were the index 3 and only
		// two renditions present, index 1 is taken. An empty list gives index -1, and get throws.
		final String url = renditions.get(Math.min(Constants.MP4_BITRATE_800K, renditions.size() - 1));
		final String title = payload.getEpisode_title();
		// Captured so that onContentStart can tell whether a newer video or a clear has come
		// since.
		final int request = mPlayRequest;
		mAdController = new FWVideoAdController(getActivity(), AdUtils.parseSiteSectionAppendixFromShowName(payload.getSeries_title()),
				String.valueOf(payload.getContent_id()), new FWVideoAdController.Listener()
		{
			@Override
			public void onAdStarted()
			{
				TrackingHelper.eventVideoAdStartedWithVideoTitle(title);
			}

			@Override
			public void onContentStart()
			{
				// Skips playback when a newer request or clear has come since, or when the
				// fragment is no longer added to its activity.
				if(request != mPlayRequest || !isAdded())
					return;
				mVideoView.setVideoPath(url);
				mVideoView.start();
			}
		});
	}

	private void toggleFavorite()
	{
		FavoritesSerializators.VideoSerializator serializator = new FavoritesSerializators.VideoSerializator();
		serializator.setData(mPayload);
		// The same serializator id is used for the check, the removal and the addition, so each
		// click flips between the two states.
		if(mFavoritesStorage.isFavorite(serializator))
			mFavoritesStorage.delFavorite(serializator);
		else
			mFavoritesStorage.addFavorite(serializator);
		updateFavoriteButton();
	}

	private void updateFavoriteButton()
	{
		// The icon follows storage, read fresh after every change.
		boolean favorite = mFavoritesStorage.isFavorite(new FavoritesSerializators.VideoSerializator().setData(mPayload));
		mFavoriteButton.setImageResource(favorite ? R.drawable.video_favorite_active : R.drawable.video_favorite);
	}
}
