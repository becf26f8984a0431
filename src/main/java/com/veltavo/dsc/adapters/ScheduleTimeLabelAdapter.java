/*
 * Supplies hour labels for the schedule's time column and tells a callback which calendar days
 * those labels cover. The label list is shared with the caller. After the caller changes it and
 * calls notifyDataSetChanged, each day not yet reported produces exactly one addDateItem.
 * clearList empties both the labels and the reported-day set before calling clearDateItems, so the
 * days can be reported again. Each label row is one hour tall, on the same sp-per-minute scale the
 * timetable rows use.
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

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ScheduleTimeLabelAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * This is the caller's list, not a copy; clearList empties it in place.
	 */
	private List<Time> mLabels;
	private ScheduleTimeLabelAdapterCallback mCallback;
	// days (year * 1000 + yearDay) already reported since the last clearList
	private Set<Integer> mReportedDays = new HashSet<Integer>();

	public interface ScheduleTimeLabelAdapterCallback {
		void clearDateItems();
		void addDateItem(Time date);
	}

	public ScheduleTimeLabelAdapter(Context context, List<Time> labels) {
		mContext = context;
		mLabels = labels;
	}

	public void setCallback(ScheduleTimeLabelAdapterCallback callback) {
		mCallback = callback;
	}

	/**
	 * Clearing the reported days together with the labels keeps the two in step; otherwise days
	 * reloaded later would never reach the callback again.
	 */
	public void clearList() {
		mLabels.clear();
		mReportedDays.clear();
		if (mCallback != null) {
			mCallback.clearDateItems();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mCallback == null) {
			return;
		}
		// one date item for each day the labels reach (a copy: receivers may change it)
		for (Time label : mLabels) {
			// The key is year * 1000 + yearDay, and yearDay never exceeds 365, so two days never
			// share a key; for example, yearDay 31 of year Y gives Y*1000 + 31. HashSet.add
			// returns false for a key it already holds, which skips repeats.
			if (mReportedDays.add(label.year * 1000 + label.yearDay)) {
				mCallback.addDateItem(new Time(label));
			}
		}
	}

	@Override
	public int getCount() {
		return mLabels.size();
	}

	@Override
	public Object getItem(int position) {
		return mLabels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each row shows only the zero-padded hour, for example hour 7 as 07:00. Locale.US keeps the
	 * digits ASCII.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// The height is set only when a row is inflated, because every label row is 60 minutes
			// times SCHEDULE_SP_PER_MINUTE, converted from sp to pixels; recycled rows already
			// carry it.
			view = LayoutInflater.from(mContext).inflate(R.layout.schedule_time_label_item, parent, false);
			// one hour per label
			view.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					60 * Constants.SCHEDULE_SP_PER_MINUTE, mContext.getResources().getDisplayMetrics());
		}
		((TextView) view.findViewById(R.id.schedule_time_label_item_text)).setText(String.format(Locale.US, "%02d:00", mLabels.get(position).hour));
		return view;
	}
}
