/*
 * Lists featured shows and forwards taps on them to the hosting activity through
 * ShowsViewFragmentCallback. onCreateView picks a phone or tablet list adapter that starts empty.
 * Each onResume starts a fresh fetch of the featured-shows feed, delivered straight to that
 * adapter. On tablets it also fetches the schedule feed, and ShowAirDatesCallback passes the
 * resulting map of next air dates to the same adapter. The screen-view event tracked in onStart
 * depends on which tab MainActivity reports as current.
 */
package com.veltavo.dsc.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veltavo.dsc.Activities.MainActivity;
import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.ScreenInformation;
import com.veltavo.dsc.adapters.IScheduleModelDataAdapter;
import com.veltavo.dsc.adapters.ShowsViewListAdapter;
import com.veltavo.dsc.adapters.ShowsViewListTabletAdapter;
import com.veltavo.dsc.model.showlist.Objects;
import com.veltavo.dsc.network.FeedListParser;
import com.veltavo.dsc.omniture.TrackingHelper;
import com.veltavo.dsc.providers.ModelDataProvider;
import com.veltavo.dsc.widgets.MainToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowsViewFragment extends Fragment implements ShowsViewListAdapter.ShowsViewListAdapterCallback {
    View mRootView = null;
    ListView mListView = null;
    ShowsViewListAdapter mAdapter = null;
    ShowsViewFragmentCallback mCallback = null;
    ShowAirDatesCallback mShowAirDatesCallback = null;

    public void setCallback(ShowsViewFragmentCallback callback) {
        mCallback = callback;
    }

    public interface ShowsViewFragmentCallback {
        void onShowClicked(Objects model, boolean goToVideosView);
        void onScheduleButtonClicked(Objects model);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.shows_view_fragment, container, false);
        // Created before setupCommonUi, but it reads mAdapter only when the schedule data arrives,
        // after the adapter exists.
        mShowAirDatesCallback = new ShowAirDatesCallback();

        setupCommonUi();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same fragment serves more than one tab, so the tracked screen depends on the
        // activity's current tab.
        if (((MainActivity) getActivity()).getCurrentTab() == MainToolbar.MainFragments.FEATURED_FRAGMENT) {
            TrackingHelper.screenViewFeaturedScreen();
        } else {
            TrackingHelper.screenViewShowsView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the list is refetched each time the fragment comes back into
        // view.
        loadShowsFeed();
        // Only tablets load air dates, to match the tablet adapter chosen in setupCommonUi.
        if (ScreenInformation.isTablet(getActivity())) {
            loadShowAirDatesMap();
        }
    }

    private void setupCommonUi() {
        mListView = (ListView) mRootView.findViewById(R.id.shows_view_list);
        if (!ScreenInformation.isTablet(getActivity())) {
            // The adapter starts with an empty list, and loadShowsFeed fills it later through the
            // data provider.
            mAdapter = new ShowsViewListAdapter(getActivity(), new ArrayList());
        } else {
            mAdapter = new ShowsViewListTabletAdapter(getActivity(), new ArrayList());
        }
        mListView.setAdapter(mAdapter);
        // Registers this fragment to receive the adapter's row clicks, which it then passes on to
        // mCallback.
        mAdapter.setCallback(this);
    }

    private void loadShowAirDatesMap() {
        ModelDataProvider provider = new ModelDataProvider(FeedListParser.ListType.SCHEDULE_LIST, "schedule", mShowAirDatesCallback, getActivity());
        provider.startDataFetch();
    }

    private void loadShowsFeed() {
        ModelDataProvider provider = new ModelDataProvider(FeedListParser.ListType.SHOW_LIST_FEATURED, "featuredshows", mAdapter, getActivity());
        provider.startDataFetch();
    }

    @Override
    public void onShowClicked(Objects model, boolean goToVideosView) {
        if (mCallback != null) {
            mCallback.onShowClicked(model, goToVideosView);
        }
    }

    @Override
    public void onScheduleButtonClicked(Objects model) {
        mCallback.onScheduleButtonClicked(model);
    }

    /**
     * Only the air-dates map is used; the schedule's model list is ignored.
     */
    public class ShowAirDatesCallback implements IScheduleModelDataAdapter {
        @Override
        public void setModelList(List modelList) {
        }

        @Override
        public void setShowAirDatesMap(Map<Integer, Time> showAirDatesMap) {
            mAdapter.setNextAirDates(showAirDatesMap);
            // Redraws the visible rows so they show the new air dates.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lets the owner refresh favorite markers in the list after they change elsewhere.
     */
    public void updateFavorites() {
        mAdapter.updateFavorites();
    }
}
