/*
 * Requests a banner when constructed, for the base site section plus the show suffix. When the
 * callback delivers an ad, it replaces whatever the container held; a null answer leaves the
 * container unchanged.
 */
package com.veltavo.dsc.freewheel;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.veltavo.dsc.Utils.Constants;

import tv.freewheel.ad.AdManager;

/** Asks for a banner for the site section and puts an answered ad into the container. */
public class FWBannerAdController
{
	public FWBannerAdController(Activity activity, final RelativeLayout container, String siteSectionAppendix)
	{
		new AdManager(activity).requestBanner(Constants.FW_SITE_SECTION_ID + siteSectionAppendix, Constants.FW_CUSTOM_ID, ad -> {
			if(ad != null)
			{
				container.removeAllViews();
				container.addView(ad);
			}
		});
	}
}
