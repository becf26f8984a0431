/*
 * Lays out one day's schedule slots as rows whose height is proportional to slot length, so they
 * line up with the one-hour rows of the label column. setModelList copies the loaded list,
 * redraws, and then tells the callback that loading finished. The caller marks the on-air row and
 * the selected row by index. Those setters don't redraw, so the caller refreshes the view
 * afterwards.
 */
package com.veltavo.dsc.adapters;

import android.content.Context;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.Constants;
import com.veltavo.dsc.Utils.ScheduleDateUtils;
import com.veltavo.dsc.model.ScheduleItemModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScheduleTimetableAdapter extends BaseAdapter implements IModelDataAdapter {
	private Context mContext;
	private List<ScheduleItemModel> mItems;
	private ScheduleTimetableAdapterCallback mCallback;
	/**
	 * The row index of the programme on air, with -1 for none; no position equals -1, so the
	 * on-now marker stays hidden.
	 */
	private int mCurrentlyOn = -1;
	/**
	 * The selected row, following the same -1 convention.
	 */
	private int mSelected = -1;

	public interface ScheduleTimetableAdapterCallback {
		void onLoadingFinished();
	}

	@SuppressWarnings("unchecked")
	public ScheduleTimetableAdapter(Context context, List list) {
		mContext = context;
		mItems = list;
	}

	public void setCallback(ScheduleTimetableAdapterCallback callback) {
		mCallback = callback;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setModelList(List modelList) {
		// A copy, so later changes the loader makes to its own list don't alter rows the view is
		// showing.
		mItems = new ArrayList<ScheduleItemModel>(modelList);
		notifyDataSetChanged();
		if (mCallback != null) {
			// Called after notifyDataSetChanged, so the callback already sees the new count.
			mCallback.onLoadingFinished();
		}
	}

	public void setCurrentlyOn(int index) {
		mCurrentlyOn = index;
	}

	public void setSelectedItem(int index) {
		mSelected = index;
	}

	public int getSelectedItem() {
		return mSelected;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.schedule_timetable_item, parent, false);
		}
		// The row height is set on every bind, unlike the label rows, because a recycled row may
		// still carry another slot's length. For example, a 30-minute slot gets half the height of
		// an hour label.
		ScheduleItemModel item = mItems.get(position);
		// row height follows the slot length
		view.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				item.getSlotLength() * Constants.SCHEDULE_SP_PER_MINUTE, mContext.getResources().getDisplayMetrics());
		// The feed time is UTC; parseGmtTime yields local fields, so the row shows the local hour
		// and minute.
		Time start = ScheduleDateUtils.parseGmtTime(item.getGmtBroadcastDate());
		((TextView) view.findViewById(R.id.schedule_timetable_item_time)).setText(String.format(Locale.US, "%02d:%02d", start.hour, start.minute));
		((TextView) view.findViewById(R.id.schedule_timetable_item_title)).setText(item.getDisplayTitle());
		((TextView) view.findViewById(R.id.schedule_timetable_item_episode_title)).setText(item.getDisplayEpisodeTitle());
		((TextView) view.findViewById(R.id.schedule_timetable_item_rating)).setText(item.getParentalRating());
		// The marker and the background are set both ways on every bind, so a recycled row drops
		// the state of the row it showed before.
		view.findViewById(R.id.schedule_timetable_item_on_now).setVisibility(position == mCurrentlyOn ? View.VISIBLE : View.GONE);
		view.setBackgroundResource(position == mSelected ? R.color.schedule_item_background_selected : R.color.schedule_item_background);
		return view;
	}
}
