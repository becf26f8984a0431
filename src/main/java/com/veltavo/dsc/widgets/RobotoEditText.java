/*
 * EditText that, when inflated from XML, sets the typeface RobotoMapper derives from its
 * attributes. The context-only constructor leaves the default typeface.
 */
package com.veltavo.dsc.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.veltavo.dsc.Utils.RobotoMapper;

public class RobotoEditText extends EditText {

	public RobotoEditText(Context context) {
		super(context);
	}
	
	public RobotoEditText(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Both attribute constructors repeat this step, so a change here belongs in each.
		Typeface tf = RobotoMapper.parseAttributeSet(context, attributeSet);
		setTypeface(tf);
	}
	
	public RobotoEditText(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		Typeface tf = RobotoMapper.parseAttributeSet(context, attributeSet);
		setTypeface(tf);
	}
}
