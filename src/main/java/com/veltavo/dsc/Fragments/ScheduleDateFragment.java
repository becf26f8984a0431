/*
 * Builds a horizontally scrolling strip of day items for a schedule, with a month-and-year heading
 * and an "on now" button. Callers add items with addItem, and each item shows its weekday and day
 * of month. The first item added becomes the highlighted day. Later highlighting goes through
 * setVisibleDate, which also scrolls the strip so the item is in view. Taps on a day or on the
 * button are only passed to the callback, which decides what to show. The scroll offset is saved
 * in onPause and restored, together with the highlight, after the next layout in onResume.
 */
package com.veltavo.dsc.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.ScheduleDateUtils;

import java.util.Locale;

public class ScheduleDateFragment extends Fragment 
{
	private LayoutInflater                   mInflater;
	private ScheduleDateFragmentCallback     mCallback;
	private ViewGroup                        mDateListView;
	/**
	 * Index of the highlighted child in mDateListView; -1 and out-of-range values are ignored by
	 * the select and deselect methods.
	 */
	private int                              mVisibleDateIndex = 0;
	private HorizontalScrollView             mScrollView = null;
	private int                              mSavedScrollPosition = 0;
	private boolean                          mVisibleDateSet = false;
	
	public static interface ScheduleDateFragmentCallback 
	{
		public void scrollToDate (Time date);
		public void scrollToNow();
	}
	
	public ScheduleDateFragment() 
	{}
	
	public void setCallback(ScheduleDateFragmentCallback callback) 
	{
		mCallback = callback;
	}
	
	public void clearDateItems() 
	{
		mDateListView.removeAllViews();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(mScrollView != null)
		{
			// Restoring waits for a layout pass so the children have positions to scroll to; the
			// listener removes itself, so it runs once per resume.
			mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
			{  
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() 
				{ 
					ViewTreeObserver obs = mScrollView.getViewTreeObserver();
					obs.removeGlobalOnLayoutListener(this);
					   
				    mScrollView.scrollTo(mSavedScrollPosition, 0);
				    setItemSelected(mVisibleDateIndex);
				} 
			});
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		mSavedScrollPosition = mScrollView.getScrollX();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view =                        inflater.inflate(R.layout.schedule_date_fragment, container, false);
		mDateListView = (ViewGroup)        view.findViewById(R.id.schedule_date_fragment_date_items_holder);
		mScrollView = (HorizontalScrollView) view.findViewById(R.id.schedule_date_fragment_date_items_scrollview);
		mInflater = inflater;
		setMonthText(view);
		setupOnNowButton(view);
		return view;
	}
	
	private void setupOnNowButton(View view) 
	{
		View.OnClickListener buttonClickListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View clickedView) 
			{
				scrollToNow();
			}
		};
		view.findViewById(R.id.schedule_date_fragment_button_on_now_button).setOnClickListener(buttonClickListener);
	}
	
	private void setMonthText(View view) 
	{
		Time date = ScheduleDateUtils.getCurrentTime();  
		TextView monthText = (TextView) view.findViewById(R.id.schedule_date_fragment_month_text);
		// Time.month counts from 0, so it is shifted to 1–12 for the month name lookup, and the "
		// %Y" pattern appends a space and the year.
		monthText.setText(ScheduleDateUtils.getLocalisedMonthName(date.month + 1) + date.format(" %Y"));
	}
	
	public void addItem(final Time date) 
	{
		final ViewGroup item = (ViewGroup) mInflater.inflate(R.layout.schedule_date_item, mDateListView, false);
		
		((TextView) item.findViewById(R.id.schedule_date_item_weekday_text)).setText(date.format("%A").toUpperCase(Locale.getDefault()));
		((TextView) item.findViewById(R.id.schedule_date_item_date_number)).setText(Integer.toString(date.monthDay));
		
		item.findViewById(R.id.schedule_date_item_date_frame).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				selectDate(date);
			}
		});
		
		// The tag holds a copy of the date, so setVisibleDate can match items later without
		// depending on the caller's Time object.
		item.setTag(new Time(date));
		mDateListView.addView(item, -1);
		
		// Only the first item added after the fragment is created is highlighted automatically;
		// clearDateItems does not reset this flag.
		if(!mVisibleDateSet)
		{
			setVisibleDate(date);
		    mVisibleDateSet = true;
		}
	}
	
	private void selectDate(Time date) 
	{
		if (mCallback != null) 
		{
			mCallback.scrollToDate(date);
		}
	}
	
	public void setVisibleDate(Time date) 
	{
		for (int i = 0; i < mDateListView.getChildCount(); ++i) 
		{
			Time itemDate  = (Time) mDateListView.getChildAt(i).getTag();
			
			// Items are matched by day of year only, and the loop does not stop at a match, so if
			// several items share it the last one ends up highlighted.
			if(itemDate.yearDay == date.yearDay)
			{
				deselectCurrentlySelectedItem();
				setItemSelected(i);
				scrollDateSelector(i);
				mVisibleDateIndex = i;
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setItemSelected(int i) 
	{
		// This only applies the selected colours; the previous highlight must be cleared
		// separately with deselectCurrentlySelectedItem.
		if (i == -1 || mDateListView.getChildCount() <= i)
			return;
		View selectedItemFrame = mDateListView.getChildAt(i);
		selectedItemFrame.setBackgroundColor(getResources().getColor(R.color.schedule_date_background_selected));
		((TextView) selectedItemFrame.findViewById(R.id.schedule_date_item_weekday_text)).setTextColor(getResources().getColor(R.color.schedule_date_text_selected));
		((TextView) selectedItemFrame.findViewById(R.id.schedule_date_item_date_number)).setTextColor(getResources().getColor(R.color.schedule_date_number_selected));
	}
	
	@SuppressWarnings("deprecation")
	private void deselectCurrentlySelectedItem() 
	{
		if (mVisibleDateIndex == -1 || mDateListView.getChildCount() <= mVisibleDateIndex)
			return;
		View selectedItemFrame = mDateListView.getChildAt(mVisibleDateIndex);
		selectedItemFrame.setBackgroundColor(getResources().getColor(R.color.schedule_date_background));
		((TextView) selectedItemFrame.findViewById(R.id.schedule_date_item_weekday_text)).setTextColor(getResources().getColor(R.color.schedule_date_text));
		((TextView) selectedItemFrame.findViewById(R.id.schedule_date_item_date_number)).setTextColor(getResources().getColor(R.color.schedule_date_number));
	}
	
	private void scrollDateSelector(int newIndex) 
	{
		if (mScrollView != null) 
		{
			// Scrolls just enough to bring the item into view. With scrollX 300 and width 400, an
			// item whose left edge is at 100 scrolls the strip to 100. An item ending at 800, past
			// the visible edge at 700, scrolls it to 800 - 400 = 400. An item already fully
			// visible causes no scroll.
			if (mScrollView.getScrollX() > mDateListView.getChildAt(newIndex).getLeft()) 
			{
				mScrollView.smoothScrollTo(mDateListView.getChildAt(newIndex).getLeft(), 0);
			} 
			else if (mScrollView.getScrollX() + mScrollView.getWidth() < mDateListView.getChildAt(newIndex).getRight())
			{
				mScrollView.smoothScrollTo(mDateListView.getChildAt(newIndex).getRight() - mScrollView.getWidth(), 0);
			}
		}
	}
	
	private void scrollToNow() 
	{
		if (mCallback != null) 
		{
			mCallback.scrollToNow();
		}
	}
}
