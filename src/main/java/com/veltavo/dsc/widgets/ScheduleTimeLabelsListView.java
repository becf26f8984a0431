/*
 * ListView that narrows itself to a fifth of the width its parent offers. It keeps the offered
 * measure mode and passes the height spec through unchanged.
 */
package com.veltavo.dsc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScheduleTimeLabelsListView extends ListView
{
    // The list takes this fraction of the width it is offered
    private static final int WIDTH_DIVISOR = 5;

    private Context mContext;
    /**
     * -1 until the first measure pass. Later passes reuse the cached value even if the offered
     * width changes.
     */
    private int     mWidth = -1;

    public ScheduleTimeLabelsListView(Context context)
    {
    	super(context);
        mContext = context;
    }

    public ScheduleTimeLabelsListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public ScheduleTimeLabelsListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	if (mWidth == -1)
    	{
    		// Integer division, so an offered 1003 px gives 200 px.
    		mWidth = MeasureSpec.getSize(widthMeasureSpec) / WIDTH_DIVISOR;
    	}

    	super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
    }
}
