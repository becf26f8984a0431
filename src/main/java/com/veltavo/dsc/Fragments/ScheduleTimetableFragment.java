package com.veltavo.dsc.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.Constants;
import com.veltavo.dsc.Utils.ScheduleDateUtils;
import com.veltavo.dsc.Utils.ScreenInformation;
import com.veltavo.dsc.Utils.StopListFling;
import com.veltavo.dsc.adapters.IModelDataAdapter;
import com.veltavo.dsc.adapters.ScheduleTimeLabelAdapter;
import com.veltavo.dsc.adapters.ScheduleTimetableAdapter;
import com.veltavo.dsc.model.ScheduleItemModel;
import com.veltavo.dsc.model.showlist.Objects;
import com.veltavo.dsc.network.FeedListParser;
import com.veltavo.dsc.providers.ModelDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment providing schedule timetable view.
 */
public class ScheduleTimetableFragment extends Fragment implements ScheduleTimetableAdapter.ScheduleTimetableAdapterCallback, ScheduleTimeLabelAdapter.ScheduleTimeLabelAdapterCallback {
	// UI
	private View mRootView = null;

	// model data providers
	private ModelDataProvider mScheduleModelDataProvider = null;
	private ModelDataProvider mShowModelDataProvider = null;
	
	private ScheduleTimetableAdapter mTimetableAdapter = null;
	private ScheduleTimeLabelAdapter mTimeLabelAdapter = null;
	
	private ListView mTimeLabelsListView = null;
	private ListView mTimetableListView = null;
	
	private Time mLastLabeledTime = null;
	
	private List<Time> mTimeLabelsList = null;
	private List<Objects> mShowModelList = null;
	
	private ScheduleTimetableFragmentCallback mCallback = null;

	// timer update for on now tags
	private Runnable mUpdateTimeTask;
	private Handler mHandler;
	
	/**
	 * The value -1 means no such item.
	 */
	private int mCurrentlyOnIndex = -1;
	private int mNextOnIndex = -1;
	
	private int mRestoreSelection = -1;

	/*
	 * Callback & can be used to communicate parents.
	 */
	public interface ScheduleTimetableFragmentCallback {
		public void onItemClick(ScheduleItemModel itemModel);
		public void onLoadingFinished();
		public void addDateItem(Time startTime);
		public void clearDateItems();
		public void selectDate(Time date);
		public void updateShowInfo(ScheduleItemModel showModel);
	}
	
	public void setCallback(ScheduleTimetableFragmentCallback callback) {
		mCallback = callback;
	}
	
	/*
	 * Scrolls to first occurrence of argument show.
	 */
	public void scrollToShow(Objects show) {
		// The search starts at the item on air so earlier airings are skipped. The value -1 means
		// nothing is on air, so the search starts at 0.
		int firstItem = mCurrentlyOnIndex;
		if (mCurrentlyOnIndex == -1) {
			firstItem = 0;
		}
		
		for (int i = firstItem; i < mTimetableAdapter.getCount(); i++) {
			ScheduleItemModel item = (ScheduleItemModel)mTimetableAdapter.getItem(i);
			if (item != null && item.getShowId().equals(show.getSeries_id())) {
				scrollToTimetableItemAt(i);
				return;
			}
		}
		
		// show not found
		Toast.makeText(
				getActivity(), R.string.schedule_error_show_not_in_schedule, Toast.LENGTH_LONG).show();
	}
	
	/*
	 * Call parent to update show information.
	 */
	private void updateShowInfo(ScheduleItemModel scheduleItem) {
		if (mCallback != null) {
			mCallback.updateShowInfo(scheduleItem);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// load feed(s)
		loadScheduleFeed();
		loadShowsFeed();
	}
	
	/*
	 * Initializations done on Fragment UI creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.schedule_timetable_fragment, container, false);
		
		mTimeLabelsList = new ArrayList<Time>();
		
		mTimetableAdapter = new ScheduleTimetableAdapter(getActivity(), new ArrayList<>());
		
		mTimetableAdapter.setCallback(this);
		
		mTimeLabelAdapter = new ScheduleTimeLabelAdapter(getActivity(), mTimeLabelsList);
		
		mTimeLabelAdapter.setCallback(this);
		
		// This must exist before onResume, because loadShowsFeed passes it to the provider.
		mShowModelDataProviderListener = new ShowModelDataProviderListener();

		mHandler = new Handler();
		mUpdateTimeTask = getTimeUpdateRunnable();
		
		setupCommonUi();
		
		return mRootView;
	}
	
	/*
	 * Setup common UI elements.
	 */
	private void setupCommonUi() {
		setupTimeLabelsListView();
		setupTimetableListView();
	}
	
	/*
	 * Returns a Runnable for updating on now tags.
	 */
	private Runnable getTimeUpdateRunnable() {
		return new Runnable() {
			public void run() {
				updateOnNowTag(true);
			}
		};
	}
	
	/*
	 * Adds timer to next program beginning.
	 * To keep on now tag up to date.
	 */
	private void addTimerToProgramChange() {
		// Only one program change timer may be pending, so any earlier one is dropped first.
		mHandler.removeCallbacks(mUpdateTimeTask);
		
		mNextOnIndex = findNextOnItem();
		if (mNextOnIndex != -1) {
			Time now = ScheduleDateUtils.getCurrentTime();
			// The delay is the next item's start minus now. For example, a 20:00 start at 19:45
			// gives 900000 ms.
			long milliDiff = ScheduleDateUtils.parseGmtTime(
					((ScheduleItemModel)mTimetableAdapter.getItem(mNextOnIndex)).getGmtBroadcastDate()).toMillis(false) - now.toMillis(false);
			mHandler.postDelayed(mUpdateTimeTask, milliDiff);
		}
	}
	
	/*
	 * Setup timetable list view.
	 */
	private void setupTimetableListView() {
		mTimetableListView = (ListView) mRootView.findViewById(R.id.schedule_timetable_fragment_timetable);
		mTimetableListView.setAdapter(mTimetableAdapter);
		mTimetableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mTimetableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ScheduleTimetableFragment.this.onItemClick(position);
			}
		});
		mTimetableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// no op
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With no visible rows, getChildAt(0) returns null, so syncing is skipped.
				if (visibleItemCount == 0) {
					return;
				}
				int minute = ((ScheduleItemModel)mTimetableAdapter.getItem(firstVisibleItem)).getMinutesFromFirst();
				int pixelDiff = ((ScheduleItemModel)mTimetableAdapter.getItem(firstVisibleItem)).getPixelDifferenceFromLastHour();
				// Label rows are one hour each, so the minutes from the first item divided by 60
				// pick the label row. For example, 135 minutes gives row 2. The pixel offset
				// within the hour shifts that row so it stays aligned with the top timetable item.
				mTimeLabelsListView.setSelectionFromTop(minute / 60, view.getChildAt(0).getTop() - pixelDiff);
			}
		});
	}
	
	/*
	 * Handle click on timetable item.
	 */
	private void onItemClick(int clickedPosition) {
		// set selected item
		setSelectedItem(clickedPosition);
		
		// get clicked (ScheduleItemModel) data
		ScheduleItemModel clickedItem = new ScheduleItemModel((ScheduleItemModel)mTimetableAdapter.getItem(clickedPosition));
		
		setShowInformation(clickedItem);
		
		if (ScreenInformation.isTablet(getActivity())) {
			// Feeds reload on every resume. On tablets, the next onLoadingFinished scrolls back to
			// this item instead of to the current program.
			mRestoreSelection = clickedPosition;
		}
		
		// call parent
		mCallback.onItemClick(clickedItem);
	}
	
	/*
	 * Setup time labels list view.
	 */
	private void setupTimeLabelsListView() {
		mTimeLabelsListView = (ListView) mRootView.findViewById(R.id.schedule_timetable_fragment_time_labels);
		mTimeLabelsListView.setAdapter(mTimeLabelAdapter);
		mTimeLabelsListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mTimeLabelsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			Time nextDate = null;
			Time previousDate = null;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// no op
			}
			
			/*
			 * Reset next & previous dates.
			 */
			private void resetDates(Time newDate) {
				// next date is last second of the day
				nextDate = new Time(newDate);
				nextDate.hour = 23;
				nextDate.minute = 59;
				nextDate.second = 59;
				
				// previous date is first second of the day
				previousDate = new Time(newDate);
				previousDate.hour = 0;
				previousDate.minute = 0;
				previousDate.second = 0;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (visibleItemCount == 0) {
					return;
				}
				
				// get current date
				Time date = (Time)mTimeLabelAdapter.getItem(firstVisibleItem);
				
				// store 'next' date if not yet set
				if (nextDate == null) {
					resetDates(date);
				}
				
				// scroll over day border
				if (date.after(nextDate) || date.before(previousDate)) {
					mCallback.selectDate(date);
					resetDates(date);
				}
			}
		});
	}
	
	/*
	 * Clear selection when the fragment becomes visible.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Selection is cleared whenever the fragment is shown again.
		if (!hidden) {
			setSelectedItem(-1);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (mScheduleModelDataProvider != null) {
			mScheduleModelDataProvider.cancelDataFetch();
		}
		if(mShowModelDataProvider != null) {
			mShowModelDataProvider.cancelDataFetch();
		}
		
		// Stops the program change timer while paused. onResume reloads the schedule, and its
		// onLoadingFinished starts the timer again.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}
	
	/*
	 * Load feed for schedule model.
	 */
	private void loadScheduleFeed() {
		mScheduleModelDataProvider = new ModelDataProvider(
				FeedListParser.ListType.SCHEDULE_LIST,
				"schedule",
				mTimetableAdapter,
				getActivity()
		);
		mScheduleModelDataProvider.startDataFetch();
	}
	
	/*
	 * Load feed for shows model.
	 */
	private void loadShowsFeed() {
		mShowModelDataProvider = new ModelDataProvider(
				FeedListParser.ListType.SHOW_LIST_FEATURED,
				"featuredshows",
				mShowModelDataProviderListener,
				getActivity()
		);
		mShowModelDataProvider.startDataFetch();
	}
	
	/*
	 * Set show information for schedule item.
	 */
	private void setShowInformation(ScheduleItemModel scheduleItem) {
		// use the first show matching the item's showId
		if (mShowModelList != null) {
			for (Objects show : mShowModelList) {
				// The first show with a matching series id wins.
				if (show.getSeries_id().equals(scheduleItem.getShowId())) {
					scheduleItem.setShowModel(show);
					break;
				}
			}
		}
	}

	/*
	 * Scroll to current time & set addOnNow tags to relevant elements.
	 */
	@Override
	public void onLoadingFinished() {
		createTimeLabelItems();
		
		updateOnNowTag(false);
		// The stored selection is used once, then cleared, so later loads scroll to now again.
		if (mRestoreSelection == -1) {
			scrollToNow();
		}
		else {
			// restore selection
			scrollToTimetableItemAt(mRestoreSelection);
			mRestoreSelection = -1;
		}
		
		mCallback.onLoadingFinished();
	}
	
	/*
	 * Create time label items based on Time information from the model.
	 */
	private void createTimeLabelItems() {
		// With an empty schedule, no labels are built and the previous labels stay.
		if (mTimetableAdapter.getCount() == 0) {
			return;
		}
		
		// reset previous data just in case of mulitple loadings
		mTimeLabelAdapter.clearList();
		
		// labeling starts from the whole hour of the first item
		mLastLabeledTime = ScheduleDateUtils.parseGmtTime(
				((ScheduleItemModel)mTimetableAdapter.getItem(0)).getGmtBroadcastDate()
		);
		mLastLabeledTime.minute = 0;
		
		for (int i = 0; i < mTimetableAdapter.getCount(); i++) {
			// create labels for each missing hour between labeled & current item times.
			ScheduleItemModel scheduleItem = (ScheduleItemModel)mTimetableAdapter.getItem(i);
			Time date = ScheduleDateUtils.parseGmtTime(scheduleItem.getGmtBroadcastDate());
			// This computes the item's end time. Minutes are only normalized when they pass 59, so
			// 22:45 plus a 30 minute slot gives minute 75, which becomes 23:15.
			date.minute = date.minute + scheduleItem.getSlotLength().intValue();
			if (date.minute > 59) {
				date.normalize(false);
			}
			createTimeLabelItem(date);
		}
		
		// update list
		mTimeLabelAdapter.notifyDataSetChanged();
	}
	
	/*
	 * Pass a date item of the data to the parent.
	 */
	@Override
	public void addDateItem(Time date) {
		if (mCallback != null) {
			mCallback.addDateItem(date);
		}
	}
	
	/*
	 * Clear date items in the parent.
	 */
	@Override
	public void clearDateItems() {
		// mCallback must be set before this runs, as it is not checked for null here.
		mCallback.clearDateItems();
	}
	
	/*
	 * Creates time label items for the date.
	 */
	private void createTimeLabelItem(Time date) {
		// One label is added per whole hour up to the item's end. With a last label of 20:00 and
		// an end of 22:15, labels for 20:00, 21:00 and 22:00 are added and the next label becomes
		// 23:00. An hour past 23 rolls into the next day.
		while (date.after(mLastLabeledTime)) {
			Time labelTime = new Time(mLastLabeledTime);
			mTimeLabelsList.add(labelTime);
			mLastLabeledTime.hour += 1;
			if (mLastLabeledTime.hour > 23) {
				mLastLabeledTime.normalize(true);
			}
		}
	}
	
	/*
	 * Scroll to the timetable item on air at the passed date.
	 */
	public void scrollToDate(Time date) {
		if (mTimetableAdapter.getCount() == 0) {
			return;
		}
		
		// if scrolling to another day
		Time now = ScheduleDateUtils.getCurrentTime();
		// For another day the target is prime time (20:00) on that day, set on the passed Time itself. For
		// today the target is the current time.
		if (date.yearDay != now.yearDay || date.year != now.year) {
			date.hour = Constants.SCHEDULE_PRIME_TIME_HOUR;
		}
		else {
			// if scrolling to today
			date = now;
		}
		
		int i;
		for (i = 0; i < mTimetableAdapter.getCount(); i++) {
			ScheduleItemModel scheduleItem = (ScheduleItemModel)mTimetableAdapter.getItem(i);
			Time itemTime = ScheduleDateUtils.parseGmtTime(scheduleItem.getGmtBroadcastDate());
			if (itemTime.after(date)) {
				break;
			}
		}
		
		// scroll to the item before the first one starting after the date
		if (i != 0) {
			scrollToTimetableItemAt(i - 1);
		}
	}
	
	/*
	 * Scrolls to the passed position.
	 */
	private void scrollToTimetableItemAt(final int position) {
		// On tablets, scrolling also selects the item, which stores it in mRestoreSelection.
		if (ScreenInformation.isTablet(getActivity())) {
			onItemClick(position);
		}
		
		// stop any fling before scrolling programmatically
		StopListFling.stop(mTimetableListView);
		StopListFling.stop(mTimeLabelsListView);
		mTimetableListView.setSelectionFromTop(position, 0);
		
		// sync time labels with the timetable once it has been laid out
		new Handler().post(new Runnable() { 
		     public void run() { 
		    	 if (mTimetableListView.getChildCount() == 0) {
		    		 return;
		    	 }
		    	 int minute = ((ScheduleItemModel)mTimetableAdapter.getItem(mTimetableListView.getFirstVisiblePosition())).getMinutesFromFirst();
		    	 int pixelDiff = ((ScheduleItemModel)mTimetableAdapter.getItem(mTimetableListView.getFirstVisiblePosition())).getPixelDifferenceFromLastHour();
		    	 mTimeLabelsListView.setSelectionFromTop(minute / 60, mTimetableListView.getChildAt(0).getTop() - pixelDiff);
		     } 
		});
	}
	
	/*
	 * Scroll timetable to current item.
	 */
	public void scrollToNow() {
		if (mCurrentlyOnIndex != -1) {
			scrollToTimetableItemAt(mCurrentlyOnIndex);
		}
	}
	
	/*
	 * Get the item that's currently on.
	 */
	private int findCurrentlyOnItem() {
		// scan & find currently on index
		Time now = ScheduleDateUtils.getCurrentTime();
		int onNowIndex = -1;
		for (int i = 0; i < mTimetableAdapter.getCount(); i++) {
			ScheduleItemModel scheduleItem = (ScheduleItemModel)mTimetableAdapter.getItem(i);
			Time itemTime = ScheduleDateUtils.parseGmtTime(scheduleItem.getGmtBroadcastDate());
			// The first item starting at or after now ends the scan, and the item before it is the
			// one on air. The result is -1 when the first item is still in the future or when
			// every item started before now.
			if (!itemTime.before(now)) {
				onNowIndex = i - 1;
				break;
			}
		}
		return onNowIndex;
	}
	
	/*
	 * Get the item that is going to be on.
	 */
	private int findNextOnItem() {
		// scan & find next on index
		int onNowIndex = -1;
		Time now = ScheduleDateUtils.getCurrentTime();
		for (int i = 0; i < mTimetableAdapter.getCount(); i++) {
			ScheduleItemModel scheduleItem = (ScheduleItemModel)mTimetableAdapter.getItem(i);
			Time itemTime = ScheduleDateUtils.parseGmtTime(scheduleItem.getGmtBroadcastDate());
			if (!itemTime.before(now)) {
				onNowIndex = i;
				break;
			}
		}
		return onNowIndex;
	}
	
	/*
	 * Update currently on tag.
	 */
	private void updateOnNowTag(boolean fromTimer) {
		if (fromTimer) {
			// A timer run promotes the item whose start it waited for without rescanning.
			// mNextOnIndex is cleared here and recomputed by addTimerToProgramChange below.
			mCurrentlyOnIndex = mNextOnIndex;
			mNextOnIndex = -1;
		}
		else {
			mCurrentlyOnIndex = findCurrentlyOnItem();
		}
		if (mCurrentlyOnIndex != -1) {
			mTimetableAdapter.setCurrentlyOn(mCurrentlyOnIndex);
	
			// refresh whole list since there's still need to update
			// items following currently on item.
			mTimetableAdapter.notifyDataSetChanged();
		}
		
		addTimerToProgramChange();
	}
	
	/*
	 * Set selected item.
	 */
	private void setSelectedItem(int index) {
		mTimetableAdapter.setSelectedItem(index);
		mTimetableAdapter.notifyDataSetChanged();
	}
	
	/*
	 * Show model data provider listener implementation.
	 */
	private ShowModelDataProviderListener mShowModelDataProviderListener;
	public class ShowModelDataProviderListener implements IModelDataAdapter {
		
		/*
		 * Set show information and update view.
		 */
		@SuppressWarnings({"unchecked", "rawtypes"})
		@Override
		public void setModelList(List modelList) {
			// keep modelList for source info
			mShowModelList = (List<Objects>)modelList;
			
			// handling show info upon loading show model
			int selection = mTimetableAdapter.getSelectedItem();
			// The stored selection may point past the end of a reloaded schedule, so it is only
			// used while in range.
			if (selection != -1 && mTimetableAdapter.getCount() > selection) {
				ScheduleItemModel selected = new ScheduleItemModel((ScheduleItemModel)mTimetableAdapter.getItem(selection));
				setShowInformation(selected);
				updateShowInfo(selected);
			}
		}
	}
}
