/*
 * TextView whose typeface follows RobotoMapper at inflation, read from the attribute set, and
 * again whenever a text appearance style is applied, read from that style's resource id.
 */
package com.veltavo.dsc.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veltavo.dsc.Utils.RobotoMapper;

public class RobotoTextView extends TextView{
	
	public RobotoTextView(Context context)
	{
		super(context);
	}
	
	public RobotoTextView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		Typeface tf = RobotoMapper.parseAttributeSet(context, attributeSet);
		setTypeface(tf);
	}
	
	public RobotoTextView(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context, attributeSet, defStyle);
		Typeface tf = RobotoMapper.parseAttributeSet(context, attributeSet);
		setTypeface(tf);
	}
	
	@Override
	public void setTextAppearance(Context context, int resId) {
		super.setTextAppearance(context, resId);
		// Runs after super, so the mapped typeface replaces the one the style applied.
		Typeface tf = RobotoMapper.parseResourceId(context, resId);
		setTypeface(tf);
	}
}
