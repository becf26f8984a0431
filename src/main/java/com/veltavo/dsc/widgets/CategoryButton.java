/*
 * Toggles a button between two colour schemes. setActive and setInactive both go through setLook,
 * which updates the selected state, the background colour and the text colour together, so the
 * three never disagree. The constructor applies the inactive look.
 */
package com.veltavo.dsc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.veltavo.dsc.R;

/** A category tab button; starts inactive. */
public class CategoryButton extends Button
{
	public CategoryButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setInactive();
	}

	public void setActive()
	{
		setLook(true);
	}

	public void setInactive()
	{
		setLook(false);
	}

	private void setLook(boolean active)
	{
		setSelected(active);
		setBackgroundColor(getResources().getColor(active ? R.color.category_button_active_background : R.color.category_button_inactive_background));
		setTextColor(getResources().getColor(active ? R.color.category_button_active_text : R.color.category_button_inactive_text));
	}
}
