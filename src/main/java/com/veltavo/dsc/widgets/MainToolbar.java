/*
 * Inflates a header TextView and one view per MainFragments tab, listens for clicks on every tab
 * and reports the clicked tab to a single listener. Each enum constant ties a tab to its header
 * string and its view id. A constant can also travel through an Intent extra by its name, so
 * another screen can open on that tab.
 */
package com.veltavo.dsc.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.Constants;

/**
 * The app's own toolbar: a header text above the tabs that switch the main screen.
 */
public class MainToolbar extends LinearLayout implements View.OnClickListener
{
	public enum MainFragments
	{
		FEATURED_FRAGMENT(R.string.tab_featured, R.id.main_toolbar_featured),
		SHOWS_FRAGMENT(R.string.tab_shows, R.id.main_toolbar_shows),
		VIDEOS_FRAGMENT(R.string.tab_videos, R.id.main_toolbar_videos),
		SCHEDULE_FRAGMENT(R.string.tab_schedule, R.id.main_toolbar_schedule),
		FAVORITES_FRAGMENT(R.string.tab_favorites, R.id.main_toolbar_favorites);

		private final int mHeaderRes;
		private final int mTabId;

		MainFragments(int headerRes, int tabId)
		{
			mHeaderRes = headerRes;
			mTabId = tabId;
		}

		public void attachTo(Intent intent)
		{
			// The tab is stored by name(), so renaming a constant makes intents built with the old
			// name fail in detachFrom.
			intent.putExtra(Constants.MAIN_TOOLBAR_HIGHLIGHTED_TAB, name());
		}

		/** The tab that attachTo put in the intent; IllegalStateException when there is none. */
		public static MainFragments detachFrom(Intent intent)
		{
			String name = intent.getStringExtra(Constants.MAIN_TOOLBAR_HIGHLIGHTED_TAB);
			if(name == null)
				throw new IllegalStateException("No tab in the intent");
			try
			{
				return valueOf(name);
			}
			catch(IllegalArgumentException e)
			{
				// This wraps valueOf's IllegalArgumentException, so callers only have to handle
				// IllegalStateException.
				throw new IllegalStateException("Unknown tab " + name);
			}
		}
	}

	public interface MainToolBarListener
	{
		void onNavigationItemSelected(MainFragments selectedItem);
	}

	private TextView mHeaderText;
	private MainToolBarListener mListener = null;

	public MainToolbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		// attachToRoot is true, so the layout's views become children of this LinearLayout and
		// findViewById works on the next line.
		LayoutInflater.from(context).inflate(R.layout.main_toolbar, this, true);
		mHeaderText = (TextView)findViewById(R.id.main_toolbar_header);
		// Every enum tab id must exist in main_toolbar; a missing id would make findViewById
		// return null and the constructor throw.
		for(MainFragments tab : MainFragments.values())
			findViewById(tab.mTabId).setOnClickListener(this);
	}

	public void setListener(MainToolBarListener listener)
	{
		mListener = listener;
	}

	public void setHeaderText(String text)
	{
		mHeaderText.setText(text);
	}

	/** Shows the tab's header and marks the tab as the current one. */
	public void updateHeaderText(MainFragments tab)
	{
		mHeaderText.setText(tab.mHeaderRes);
		// Only the given tab ends up selected; every other tab is explicitly deselected.
		for(MainFragments other : MainFragments.values())
			findViewById(other.mTabId).setSelected(other == tab);
	}

	@Override
	public void onClick(View v)
	{
		for(MainFragments tab : MainFragments.values())
		{
			// Tab ids are distinct, so a click calls the listener at most once. Without a
			// listener, clicks are ignored.
			if(tab.mTabId == v.getId() && mListener != null)
				mListener.onNavigationItemSelected(tab);
		}
	}
}
