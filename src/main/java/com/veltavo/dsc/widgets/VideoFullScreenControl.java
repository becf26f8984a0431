/*
 * Image button that flips between two full-screen states on each click, swaps its icon to match,
 * and then notifies one listener. The callback carries no arguments, so the listener reads the new
 * state through getState. Clicks change nothing until a listener is set.
 */
package com.veltavo.dsc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.veltavo.dsc.R;

public class VideoFullScreenControl extends ImageButton implements View.OnClickListener {

	public enum VideoFullScreenState {
		NOT_FULL_SCREEN,
		FULL_SCREEN,
	}
	
	public interface VideoFullScreenListener {
		void onFullScreenStateChanged();
	}

	/**
	 * Starts as NOT_FULL_SCREEN without setting the matching icon, so whatever image the layout or
	 * code gave the button shows until the first click.
	 */
	private VideoFullScreenState mState = VideoFullScreenState.NOT_FULL_SCREEN;
	private VideoFullScreenListener mListener = null;

	public VideoFullScreenControl(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public VideoFullScreenControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public VideoFullScreenControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}

	public void setListener(VideoFullScreenListener listener) {
		mListener = listener;
	}

	public VideoFullScreenState getState() {
		return mState;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			if (mState == VideoFullScreenState.NOT_FULL_SCREEN) {
				setState(VideoFullScreenState.FULL_SCREEN);
			}
			else {
				setState(VideoFullScreenState.NOT_FULL_SCREEN);
			}
			
			// Called after setState, so getState already returns the new value inside the
			// callback.
			mListener.onFullScreenStateChanged();
		}
	}
	
	/**
	 * Picks the drawable for the new state first, then stores the state.
	 */
	private void setState(VideoFullScreenState state) {
		if (state == VideoFullScreenState.NOT_FULL_SCREEN) {
			setImageDrawable(getContext().getResources().getDrawable(R.drawable.videoplayer_resize_makelarge));
		}
		else {
			setImageDrawable(getContext().getResources().getDrawable(R.drawable.videoplayer_resize_makesmaller));
		}
		
		mState = state;
	}
	
}
