/*
 * Tablet variant that swaps in a wider row and adds the next air date and a schedule button. It
 * does this after the base bindRow has filled in the badge, name, favorite mark and click
 * handlers.
 */
package com.veltavo.dsc.adapters;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import com.veltavo.dsc.R;
import com.veltavo.dsc.model.showlist.Objects;

import java.util.List;

/** Tablet rows: the phone row plus the next air date and a schedule button. */
public class ShowsViewListTabletAdapter extends ShowsViewListAdapter {

	public ShowsViewListTabletAdapter(Context context, List modelList) {
		super(context, modelList);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.shows_view_list_item_tablet;
	}

	@Override
	protected void bindRow(View row, final Objects model) {
		super.bindRow(row, model);
		// Stays null when there is no map, no entry, or a non-numeric id. The label is then set to
		// an empty string, so a recycled row doesn't keep another show's date.
		Time next = null;
		try {
			// series_id is text; parseInt turns "123" into the map key 123.
			if (mNextAirDates != null)
				next = mNextAirDates.get(Integer.parseInt(model.getSeries_id()));
		} catch (NumberFormatException e) {
			// no air date for a show without a numeric id
		}
		((TextView) row.findViewById(R.id.shows_item_air_date)).setText(next == null ? "" : next.format("%a %d %b %H:%M"));
		// Taps are ignored until a callback is set.
		row.findViewById(R.id.shows_item_schedule_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null)
					mCallback.onScheduleButtonClicked(model);
			}
		});
	}
}
