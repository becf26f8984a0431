package com.veltavo.dsc.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltavo.dsc.Activities.MainActivity;
import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.Constants;
import com.veltavo.dsc.adapters.IModelDataAdapter;
import com.veltavo.dsc.model.appconfig.AppConfig;
import com.veltavo.dsc.network.AppConfigTask;
import com.veltavo.dsc.network.FeedListParser;
import com.veltavo.dsc.omniture.TrackingHelper;
import com.veltavo.dsc.providers.ModelDataProvider;
import com.veltavo.dsc.widgets.MainToolbar;

import fi.vincit.androidutilslib.activity.WorkActivity;

import java.util.List;

/**
 * Launch screen. It starts the config and featured-show fetches, then switches to the featured
 * fragment after a fixed delay.
 */
public class SplashScreenFragment extends Fragment {
    private final Handler mHandler = new Handler();
    private ModelDataProvider mFeaturedDataProvider = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash, container, false);

        // Runs alongside the featured fetch below; nothing waits for it.
        loadRemoteConfig();

        // Start data loading just as start screen is given to the user to have
        // small loading delay for 1st time user
        mFeaturedDataProvider = new ModelDataProvider(FeedListParser.ListType.SHOW_LIST_FEATURED,
                "featuredshows", new IModelDataAdapter() {

            // The schedule prefetch starts only after the featured list arrives, so the two
            // fetches run one after the other.
            @Override
            public void setModelList(List modelList) {
                // Shows Buy button will need state of buy-able content to be cached
                MainActivity.setShowBuyCache(modelList);
                // Start prefetching the schedule feed
                ModelDataProvider.prefetchScheduleFeed(getActivity());
            }
        }, getActivity());
        mFeaturedDataProvider.startDataFetch();

        // Show the splash screen for 6 seconds, then cancel any unfinished fetch
        // and proceed to the featured fragment
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Navigation happens whether or not the fetch finished. The host must be
                // MainActivity.
                if (!mFeaturedDataProvider.isFinished()) {
                    mFeaturedDataProvider.cancelDataFetch();
                }
                MainActivity activity = (MainActivity) getActivity();
                activity.showNewFragment(MainToolbar.MainFragments.FEATURED_FRAGMENT);
            }
        }, 6000);
        return view;
    }

    // Leaving the splash early stops the timer and the fetch, which both need the activity.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
        mFeaturedDataProvider.cancelDataFetch();
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackingHelper.screenViewLaunchScreen();
    }

    private void loadRemoteConfig() {
        // The host activity must be a WorkActivity to supply the work context.
        WorkActivity activity = (WorkActivity) getActivity();
        AppConfigTask loader = new AppConfigTask(activity.getWorkContext(), Constants.APP_CONFIG_URL_PROD) {
            @Override
            protected void onFinishObject(AppConfig result) {
                Constants.updateConstantsFromAppConfig(result, getActivity());
                // Tracking was configured before the config's account and server arrived
                TrackingHelper.configureAppMeasurement(activity);
            }
        };
        // Launches within the cache lifetime reuse the cached config instead of fetching it again.
        loader.setCacheEnabled(true);
        loader.setCacheLifeTime(Constants.DISCOVERY_APP_CONFIG_CACHE_LIFETIME_SECONDS);
        loader.start();
    }
}
