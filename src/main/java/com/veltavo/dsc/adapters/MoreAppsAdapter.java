/*
 * Backs a list of other apps. setApps swaps in a list without notifying the view, so the caller
 * refreshes it. getView inflates or reuses a row, fills in the icon and name, and attaches a click
 * handler that passes that row's store link to the listener given to setListener.
 */
package com.veltavo.dsc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltavo.dsc.R;
import com.veltavo.dsc.model.apps.Apps;
import com.veltavo.dsc.widgets.ResizableWebImageView;

import java.util.ArrayList;
import java.util.List;

/** Rows of other apps; a tap hands the app's store link to the listener. */
public class MoreAppsAdapter extends BaseAdapter
{
	private Context mContext;
	private List<Apps.App> mApps = new ArrayList<Apps.App>();
	/**
	 * Stays null until setListener is called; taps before then do nothing.
	 */
	private StoreLaunch mListener = null;

	public interface StoreLaunch
	{
		void onStoreLaunch(String uri);
	}

	public MoreAppsAdapter(Context context)
	{
		mContext = context;
	}

	public void setListener(StoreLaunch listener)
	{
		mListener = listener;
	}

	public void setApps(List<Apps.App> apps)
	{
		mApps = apps;
	}

	@Override
	public int getCount()
	{
		// A null list from setApps counts as zero rows.
		return mApps == null ? 0 : mApps.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mApps.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.more_apps_item, parent, false);
		// Declared final so the click handler captures this row's app.
		final Apps.App app = mApps.get(position);
		((ResizableWebImageView) convertView.findViewById(R.id.more_apps_item_icon)).setImageURI(app.getIcon_url());
		((TextView) convertView.findViewById(R.id.more_apps_item_name)).setText(app.getName());
		// A new handler replaces the old one on every bind, so a recycled row never launches the
		// link of the app it showed before.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mListener != null)
					mListener.onStoreLaunch(app.getGoogle_play_link());
			}
		});
		return convertView;
	}
}
