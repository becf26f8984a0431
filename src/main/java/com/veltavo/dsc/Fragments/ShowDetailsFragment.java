/*
 * Shows one show's details and the action buttons for it: favorite, share, schedule, buy and, on
 * phones only, play. onCreateView must run first, because it looks up the views, creates the
 * favorites storage and wires the buttons. setModel then binds a show into those views and enables
 * the favorite button. Every click handler reads the shared mModel field, so each one acts on the
 * show most recently passed to setModel. The owner calls updateScheduleButton separately, once it
 * knows the show's first air date, to show or collapse the schedule button.
 */
package com.veltavo.dsc.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltavo.dsc.Activities.ShowViewActivity;
import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.FavoritesSerializators;
import com.veltavo.dsc.Utils.FavoritesStorage;
import com.veltavo.dsc.Utils.ScreenInformation;
import com.veltavo.dsc.Utils.ShareUtils;
import com.veltavo.dsc.model.showlist.Objects;
import com.veltavo.dsc.widgets.ResizableWebImageView;

/**
 * The host must call setCallback for schedule clicks to reach it; the other buttons act here or
 * through the activity.
 */
public class ShowDetailsFragment extends Fragment {
    // UI references.
    private ResizableWebImageView mImageView = null;
    private TextView mAboutTextView = null;
    private TextView mNameTextView = null;
    private TextView mScheduleButtonDateOverlay = null;
    private View mScheduleButtonContainer = null;
    private View mFavoriteShowButton = null;
    private View mScheduleButton = null;

    /**
     * Stays null until setModel runs; every button handler reads it when clicked.
     */
    private Objects mModel = null;
    private FavoritesStorage mFavoritesStorage = null;

    private ShowDetailsFragmentCallback mCallback = null;

    public void setCallback(ShowDetailsFragmentCallback callback) {
        mCallback = callback;
    }

    public interface ShowDetailsFragmentCallback {
        void onScheduleButtonClick(Objects model);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_details_fragment, container, false);

        mImageView = (ResizableWebImageView) view.findViewById(R.id.show_details_image);
        mAboutTextView = (TextView) view.findViewById(R.id.show_details_description_text);
        mNameTextView = (TextView) view.findViewById(R.id.show_details_series_title_text);

        // Phone layouts only: the click is passed to the hosting activity, which must be a
        // ShowViewActivity or the cast fails.
        if (!ScreenInformation.isTablet(getActivity())) {
            view.findViewById(R.id.show_details_fragment_play_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowViewActivity activity = (ShowViewActivity) getActivity();
                    activity.onPlayButtonClick();
                }
            });
        }

        // Fixes the image view's shape at 16:9, whatever the image size.
        mImageView.setAspectRatio(16, 9);
        mFavoritesStorage = new FavoritesStorage(getActivity(), FavoritesStorage.Type.SHOWS);

        initFavoriteButton(view);
        initShareButton(view);
        initScheduleButton(view);
        return view;
    }

    /**
     * The button starts disabled and only setModel enables it, so a click always has a model to
     * serialize.
     */
    private void initFavoriteButton(View view) {
        mFavoriteShowButton = view.findViewById(R.id.show_details_fragment_favourite_button);
        if (mFavoriteShowButton != null) {
            mFavoriteShowButton.setEnabled(false);
            mFavoriteShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavoritesSerializators.ShowSerializator showSerializer = new FavoritesSerializators.ShowSerializator();
                    showSerializer.setData(mModel);

                    // Toggles the favorite state. Adding changes the button only if addFavorite
                    // reports success, while removing always resets it to inactive.
                    if (!mFavoritesStorage.isFavorite(showSerializer)) {
                        if (mFavoritesStorage.addFavorite(showSerializer)) {
                            setFavoriteButton(true);
                        }
                    } else {
                        mFavoritesStorage.delFavorite(showSerializer);
                        setFavoriteButton(false);
                    }
                }
            });
        }
    }

    /**
     * The share chooser is built from the current mModel at click time, not when the button is
     * wired.
     */
    private void initShareButton(View view) {
        View btn = view.findViewById(R.id.show_details_fragment_share_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ShareUtils.createSoMeChooser(getActivity(), mModel);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Some layouts have no schedule button, so it is wired and made visible only when present. A
     * click does nothing until setCallback has supplied a callback.
     */
    private void initScheduleButton(View view) {
        mScheduleButton = view.findViewById(R.id.show_details_fragment_schedule_button);
        mScheduleButtonDateOverlay = (TextView) view.findViewById(R.id.show_details_fragment_schedule_button_date_overlay);
        mScheduleButtonContainer = view.findViewById(R.id.show_details_fragment_schedule_button_container);
        if (mScheduleButton != null) {
            mScheduleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onScheduleButtonClick(mModel);
                    }
                }
            });
            mScheduleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from setModel with the fragment's root view. The button is shown only for a non-null,
     * non-empty link; otherwise it is hidden.
     */
    private void initBuyButton(View view) {
        View button = view.findViewById(R.id.show_details_fragment_buy_button);
        String link = mModel.getGoogle_play_download_link();
        if (link != null && !link.equals("") && button != null) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is read again at click time, so it always matches the show bound
                    // when clicked.
                    Intent buy = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(mModel.getGoogle_play_download_link()));
                    // These flags keep the store screen out of this app's back stack.
                    buy.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    String title = getString(R.string.select_preferred_intent);
                    startActivity(Intent.createChooser(buy, title));
                }
            });
        } else if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a show into the views, the favorite button showing whether this show is a favorite.
     */
    public void setModel(Objects model) {
        // Needs onCreateView to have run, since it uses the views, the favorites storage and
        // getView().
        mModel = model;

        if (mFavoriteShowButton != null) {
            mFavoriteShowButton.setEnabled(true);
            // The stored favorite state is checked through a serializer built from this model, so
            // the button matches storage when the show opens.
            setFavoriteButton(mFavoritesStorage.isFavorite(new FavoritesSerializators.ShowSerializator().setData(model)));
        }

        // Tablets load the retina image URL and phones the normal one.
        if (ScreenInformation.isTablet(getActivity()))
            mImageView.setImageURI(model.getAbout_image_retina_url());
        else
            mImageView.setImageURI(model.getAbout_image_url());

        mAboutTextView.setText(model.getAbout());
        mNameTextView.setText(model.getName());

        initBuyButton(getView());
    }

    /**
     * Takes the show's first air date in the schedule, or null when none is known.
     */
    public void updateScheduleButton(Time firstAirDateInSchedule) {
        if (mScheduleButton != null) {
            if (firstAirDateInSchedule != null) {
                if (mScheduleButtonDateOverlay != null) {
                    // The overlay shows only the day of the month. For example, monthDay 7
                    // displays "7".
                    mScheduleButtonDateOverlay.setText(Integer.toString(firstAirDateInSchedule.monthDay));
                }

                // Undoes the shrinking below, back to the layouts' wrap_content.
                ViewGroup.LayoutParams params = mScheduleButtonContainer.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mScheduleButtonContainer.setLayoutParams(params);
                mScheduleButtonContainer.setVisibility(View.VISIBLE);
            } else {
                // The cast assumes the container sits in a RelativeLayout. Width, height, margins
                // and padding are zeroed because an INVISIBLE view still takes space, so this
                // collapses it completely.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScheduleButtonContainer.getLayoutParams();
                params.width = 0;
                params.height = 0;
                params.leftMargin = 0;
                params.topMargin = 0;
                mScheduleButtonContainer.setLayoutParams(params);
                mScheduleButtonContainer.setPadding(0, 0, 0, 0);
                mScheduleButtonContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Tablet layouts use a Button with a left drawable and a text label, phone layouts an
     * ImageButton with only an icon. The cast must match the inflated layout.
     */
    private void setFavoriteButton(boolean setActive) {
        if (ScreenInformation.isTablet(getActivity())) {
            Button fav = (Button) mFavoriteShowButton;

            if (setActive) {
                fav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_favorite_active, 0, 0, 0);
                fav.setText(R.string.make_favorite_button_unfavorite);
            } else {
                fav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_favorite, 0, 0, 0);
                fav.setText(R.string.make_favorite_button);
            }
        } else {
            ImageButton fav = (ImageButton) mFavoriteShowButton;

            if (setActive)
                fav.setImageResource(R.drawable.add_favorite_active);
            else
                fav.setImageResource(R.drawable.add_favorite);
        }
    }
}
