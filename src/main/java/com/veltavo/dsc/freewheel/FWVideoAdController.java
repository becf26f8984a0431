/*
 * Requests a pre-roll for one video when constructed and relays its events to the caller's
 * Listener, with ads-finished passed on as onContentStart. The hosting activity forwards its
 * pause, resume, start, stop and restart callbacks through the onActivity methods, so the ad
 * manager follows the activity's lifecycle.
 */
package com.veltavo.dsc.freewheel;

import android.app.Activity;

import com.veltavo.dsc.Utils.Constants;

import tv.freewheel.ad.AdManager;

/** Pre-roll for one video: the content starts once the ads are done (at once when there is none). */
public class FWVideoAdController
{
	public interface Listener
	{
		void onAdStarted();
		void onContentStart();
	}

	/**
	 * Kept after construction for the lifecycle calls.
	 */
	private AdManager mAdManager;

	public FWVideoAdController(Activity activity, String siteSectionAppendix, String videoId, final Listener listener)
	{
		mAdManager = new AdManager(activity);
		mAdManager.requestPreRoll(Constants.FW_SITE_SECTION_ID + siteSectionAppendix, videoId, new AdManager.PreRollListener()
		{
			@Override
			public void onAdStarted()
			{
				listener.onAdStarted();
			}

			@Override
			public void onAdsFinished()
			{
				// The caller starts its content on this call.
				listener.onContentStart();
			}
		});
	}

	public void onActivityPause() { mAdManager.setLifecycle(AdManager.Lifecycle.PAUSE); }
	public void onActivityResume() { mAdManager.setLifecycle(AdManager.Lifecycle.RESUME); }
	public void onActivityStart() { mAdManager.setLifecycle(AdManager.Lifecycle.START); }
	public void onActivityStop() { mAdManager.setLifecycle(AdManager.Lifecycle.STOP); }
	public void onActivityRestart() { mAdManager.setLifecycle(AdManager.Lifecycle.RESTART); }
}
