/*
 * Binds the phone shows list and serves as the base of the tablet adapter. getView inflates
 * getRowLayout and delegates filling to bindRow, and a subclass overrides both. Favorite marks are
 * read from FavoritesStorage on each bind, so updateFavorites only has to redraw. A tap on the row
 * and a tap on the videos button both call onShowClicked, the button with goToVideosView true.
 */
package com.veltavo.dsc.adapters;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.FavoritesSerializators;
import com.veltavo.dsc.Utils.FavoritesStorage;
import com.veltavo.dsc.model.showlist.Objects;
import com.veltavo.dsc.widgets.ResizableWebImageView;

import java.util.List;
import java.util.Map;

/** Phone rows of the shows list: badge, name, favorite mark and videos button. */
public class ShowsViewListAdapter extends BaseAdapter implements IModelDataAdapter {
	protected Context mContext;
	protected List<Objects> mModels;
	/**
	 * Maps show id to next air time. This class never reads it, and setting it does not redraw.
	 */
	protected Map<Integer, Time> mNextAirDates = null;
	/**
	 * Protected so the subclass's schedule button can reach it; taps are ignored while it is null.
	 */
	protected ShowsViewListAdapterCallback mCallback = null;
	/**
	 * Opened for the SHOWS favorites type.
	 */
	private FavoritesStorage mFavoritesStorage;

	public interface ShowsViewListAdapterCallback {
		void onShowClicked(Objects model, boolean goToVideosView);
		void onScheduleButtonClicked(Objects model);
	}

	public ShowsViewListAdapter(Context context, List modelList) {
		mContext = context;
		mModels = modelList;
		mFavoritesStorage = new FavoritesStorage(context, FavoritesStorage.Type.SHOWS);
	}

	public void setCallback(ShowsViewListAdapterCallback callback) {
		mCallback = callback;
	}

	@Override
	public void setModelList(List modelList) {
		mModels = modelList;
		notifyDataSetChanged();
	}

	public void setNextAirDates(Map<Integer, Time> nextAirDates) {
		mNextAirDates = nextAirDates;
	}

	/** Redraws the rows, whose favorite marks are read from the storage as they bind. */
	public void updateFavorites() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mModels == null ? 0 : mModels.size();
	}

	@Override
	public Object getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Hook for a subclass to supply its own row layout.
	 */
	protected int getRowLayout() {
		return R.layout.shows_view_list_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(getRowLayout(), parent, false);
		bindRow(convertView, mModels.get(position));
		return convertView;
	}

	protected void bindRow(View row, final Objects model) {
		((ResizableWebImageView) row.findViewById(R.id.shows_item_badge)).setImageURI(model.getBadge_url());
		((TextView) row.findViewById(R.id.shows_item_name)).setText(model.getName());
		// The show is wrapped in a serializator for the storage lookup. The lookup runs on every
		// bind, so the marks follow the storage as it is now.
		boolean favorite = mFavoritesStorage.isFavorite(new FavoritesSerializators.ShowSerializator().setData(model));
		row.findViewById(R.id.shows_item_favorite).setVisibility(favorite ? View.VISIBLE : View.GONE);
		// Listeners are attached again on every bind, so a recycled row's handlers point to the
		// show it now displays.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null)
					mCallback.onShowClicked(model, false);
			}
		});
		row.findViewById(R.id.shows_item_videos_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null)
					mCallback.onShowClicked(model, true);
			}
		});
	}
}
