/*
 * Button whose typeface is the one RobotoMapper derives from its XML attributes. The context-only
 * constructor keeps the default typeface.
 */
package com.veltavo.dsc.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.veltavo.dsc.Utils.RobotoMapper;

public class RobotoButton extends Button {

	public RobotoButton(Context context) {
		super(context);
	}
	
	public RobotoButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Runs after super, so it replaces any typeface the base constructor set from the same
		// attributes.
		Typeface tf = RobotoMapper.parseAttributeSet(context, attributeSet);
		setTypeface(tf);
	}
	
	public RobotoButton(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		Typeface tf = RobotoMapper.parseAttributeSet(context, attributeSet);
		setTypeface(tf);
	}
}
