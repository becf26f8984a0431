/*
 * Sizes a web-loaded image view so its height follows its width. When a drawable is present, the
 * width offered by the parent is kept, and the height comes either from the caller-set aspect
 * ratio or from the drawable's intrinsic proportions. Without a drawable, measuring falls back to
 * the base view.
 */
package com.veltavo.dsc.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import fi.vincit.androidutilslib.view.WebImageView;

public class ResizableWebImageView extends WebImageView
{
	/**
	 * -1 means no ratio is set. Both fields must be positive for the setAspectRatio values to take
	 * effect.
	 */
	private float mAspectWidth = -1;
	private float mAspectHeight = -1;

	public ResizableWebImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ResizableWebImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void setAspectRatio(int width, int height)
	{
		mAspectWidth = width;
		mAspectHeight = height;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    Drawable d = getDrawable();

	    if(d != null)
	    {
	        // Takes the offered size whatever the spec's mode is.
	        int width = MeasureSpec.getSize(widthMeasureSpec);
	        // Rounds up, so width 100 with a 300x200 drawable gives 66.67, which becomes 67.
	        int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
	        
	        // A set aspect ratio overrides the drawable's own proportions
	        if( mAspectWidth > 0 && mAspectHeight > 0 )
	        	height = (int)(width * (mAspectHeight / mAspectWidth));
	        
	        setMeasuredDimension(width, height);
	    }
	    else
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
