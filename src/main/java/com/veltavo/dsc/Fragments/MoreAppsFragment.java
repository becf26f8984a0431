/*
 * Shows a list of other apps in a ListView, filled from a JSON raw resource bundled with the app,
 * and opens a chosen entry in a store app or, failing that, in a browser picked from a chooser.
 * The fragment registers itself as the adapter's store-launch listener, so taps on entries come
 * back through onStoreLaunch. A toolbar passed in through setHeaderUpdater gets this screen's
 * header while the view is built, and is switched back to the favourites header when the fragment
 * is destroyed.
 */
package com.veltavo.dsc.Fragments;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veltavo.dsc.Activities.DiscoveryWorkActivity;
import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.Constants;
import com.veltavo.dsc.Utils.DiscoveryObjectJsonSerializator;
import com.veltavo.dsc.Utils.ShareUtils;
import com.veltavo.dsc.adapters.MoreAppsAdapter;
import com.veltavo.dsc.model.apps.Apps;
import com.veltavo.dsc.network.AppsTask;
import com.veltavo.dsc.widgets.MainToolbar;

import java.util.List;

public class MoreAppsFragment extends Fragment implements MoreAppsAdapter.StoreLaunch
{
	private View mRootView = null;
	private MainToolbar mToolbar = null;
	private MoreAppsAdapter mAdapter = null;
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.more_apps_view, container, false);

		mAdapter = new MoreAppsAdapter(getActivity());

		ListView list = (ListView) mRootView.findViewById(R.id.more_apps_list_view);
		
		list.setAdapter(mAdapter);
		mAdapter.setListener(this);
		
		// The header is set only if setHeaderUpdater ran before the view was created; a toolbar
		// supplied later is used only in onDestroy.
		if(mToolbar != null) mToolbar.setHeaderText(getActivity().getString(R.string.info_more_apps));
		loadMoreAppsStatic();
		
		return mRootView;
	}

	/**
	 * Fetches the list from the feed URL through AppsTask on the activity's work context, so the
	 * host must be a DiscoveryWorkActivity; a null result leaves the current list as it is.
	 */
	private void loadMoreApps()
	{
		DiscoveryWorkActivity activity = (DiscoveryWorkActivity) getActivity();
		AppsTask task = new AppsTask(activity.getWorkContext(), Constants.FEED_URL_MORE_APPS) {
			@Override
			protected void onFinishObject(Apps result) {
				if(result != null) {
					mAdapter.setApps(result.getObjects());
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		
		task.start();
	}
	
	private void loadMoreAppsStatic()
	{
		String apps = ShareUtils.readRawResource(getActivity(), R.raw.apps);
		DiscoveryObjectJsonSerializator serializator = new DiscoveryObjectJsonSerializator();
		Apps appsObj = serializator.fromJson(apps, Apps.class);
		// A parse that yields null leaves the adapter untouched.
		if(appsObj != null)
		{
			mAdapter.setApps(appsObj.getObjects());
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void setHeaderUpdater(MainToolbar toolbar)
	{
		mToolbar = toolbar;
	}
	
	@Override
	public void onDestroy() 
	{
		if(mToolbar != null) mToolbar.updateHeaderText(MainToolbar.MainFragments.FAVORITES_FRAGMENT);
		super.onDestroy();
	}
	@Override
	public void onStoreLaunch(String uri) 
	{
		String marketUri = uri.replace("play.google.com/store/apps/", "").replaceFirst("^https?://", "market://");
		
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		List<ResolveInfo> activities =  getActivity().getPackageManager().queryIntentActivities(marketIntent, 0);
		
		// If no installed activity can handle the market URI, the unchanged web link is offered in
		// a chooser instead.
		if (!activities.isEmpty()) 
		{
		    startActivity(marketIntent);
		} 
		else 
		{
		    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		    Intent chooser = Intent.createChooser(browserIntent, getActivity().getString(R.string.select_preferred_intent));
		    startActivity(chooser);
		}
	}
}
