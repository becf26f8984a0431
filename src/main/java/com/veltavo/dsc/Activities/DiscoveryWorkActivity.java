/*
 * Ties the tracking session to every subclass's lifecycle. Measurement is configured once at
 * creation, and tracking starts on each resume and stops on each pause, each after the base class
 * has handled the event.
 */
package com.veltavo.dsc.Activities;

import android.os.Bundle;

import com.veltavo.dsc.omniture.TrackingHelper;

import fi.vincit.androidutilslib.activity.WorkActivity;

/**
 * Base of the app's activities: the work context for background work, and the tracking session.
 */
public class DiscoveryWorkActivity extends WorkActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TrackingHelper.configureAppMeasurement(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		TrackingHelper.startActivity(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		TrackingHelper.stopActivity();
	}
}
