/*
 * Lists stored favorites. Each resume reloads shows and then videos from their two
 * FavoritesStorage stores into mItems, which the inner adapter renders and item clicks open. Shows
 * open ShowViewActivity and videos open the player, both with the Favorites tab attached. More
 * apps is pushed onto the back stack in MainActivity's main container, which showNewFragment pops
 * on the next tab change.
 */
package com.veltavo.dsc.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavo.dsc.Activities.MainActivity;
import com.veltavo.dsc.Activities.ShowViewActivity;
import com.veltavo.dsc.Activities.VideoPlayerActivity;
import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.Constants;
import com.veltavo.dsc.Utils.DiscoveryObjectJsonSerializator;
import com.veltavo.dsc.Utils.FavoritesSerializators;
import com.veltavo.dsc.Utils.FavoritesStorage;
import com.veltavo.dsc.model.showlist.Objects;
import com.veltavo.dsc.model.videoplayer.Payload;
import com.veltavo.dsc.omniture.TrackingHelper;
import com.veltavo.dsc.widgets.MainToolbar;
import com.veltavo.dsc.widgets.ResizableWebImageView;

import java.util.ArrayList;
import java.util.List;

/** The Favorites tab: stored favorite shows and videos, and an entry to More apps. */
public class FavoritesFragment extends Fragment {
	// Objects (shows) and Payloads (videos)
	private List<Object> mItems = new ArrayList<Object>();
	private FavoritesAdapter mAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favorites_fragment, container, false);
		ListView list = (ListView) view.findViewById(R.id.favorites_list);
		// The empty view takes the list's place whenever the adapter has no items.
		list.setEmptyView(view.findViewById(R.id.favorites_empty_text));
		mAdapter = new FavoritesAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A position maps straight into mItems, the same list the adapter reads.
				openItem(mItems.get(position));
			}
		});
		view.findViewById(R.id.favorites_more_apps_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreAppsFragment f = new MoreAppsFragment();
				// The host must be MainActivity, whose toolbar serves as More apps' header
				// updater.
				f.setHeaderUpdater(((MainActivity) getActivity()).getMainToolbar());
				// replace with addToBackStack lets back return to the favorites list.
				getFragmentManager().beginTransaction().replace(R.id.main_fragment_container, f).addToBackStack(null).commit();
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		TrackingHelper.screenViewFavoritesView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt from storage on every resume, so changes made in other screens show on return.
		// Shows come first and videos after, each in the order getAll's map yields, which is not
		// sorted.
		mItems.clear();
		FavoritesSerializators.ShowSerializator shows = new FavoritesSerializators.ShowSerializator();
		for (String json : new FavoritesStorage(getActivity(), FavoritesStorage.Type.SHOWS).getFavorites())
			mItems.add(shows.unSerialize(json));
		FavoritesSerializators.VideoSerializator videos = new FavoritesSerializators.VideoSerializator();
		for (String json : new FavoritesStorage(getActivity(), FavoritesStorage.Type.VIDEOS).getFavorites())
			mItems.add(videos.unSerialize(json));
		// The adapter reads mItems directly, so this notification is what redraws the rebuilt
		// list.
		mAdapter.notifyDataSetChanged();
	}

	private void openItem(Object item) {
		// Serialized before the type test: a show's JSON goes to the show screen, and a video's
		// JSON to the player's payload extra.
		String json = new DiscoveryObjectJsonSerializator().toJson(item);
		Intent intent;
		// Anything that is not an Objects is treated as a video Payload.
		if (item instanceof Objects) {
			intent = new Intent(getActivity(), ShowViewActivity.class);
			intent.putExtra(Constants.SHOW_MODEL_EXTRA, json);
		} else {
			intent = new Intent(getActivity(), VideoPlayerActivity.class);
			intent.putExtra(Constants.VIDEO_PAYLOAD, json);
		}
		MainToolbar.MainFragments.FAVORITES_FRAGMENT.attachTo(intent);
		startActivity(intent);
	}

	private class FavoritesAdapter extends BaseAdapter {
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
			// The position is the id, since items carry no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a row is inflated only when none is offered, and both fields
			// are then overwritten.
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.favorites_item, parent, false);
			Object item = mItems.get(position);
			String thumbnail, name;
			if (item instanceof Objects) {
				// The thumbnail comes from the matching serializator, loaded through setData, so
				// both item types read it the same way.
				thumbnail = new FavoritesSerializators.ShowSerializator().setData((Objects) item).getThumbnail();
				name = ((Objects) item).getName();
			} else {
				thumbnail = new FavoritesSerializators.VideoSerializator().setData((Payload) item).getThumbnail();
				name = ((Payload) item).getEpisode_title();
			}
			((ResizableWebImageView) convertView.findViewById(R.id.favorites_item_thumbnail)).setImageURI(thumbnail);
			((TextView) convertView.findViewById(R.id.favorites_item_name)).setText(name);
			return convertView;
		}
	}
}
