/*
 * A CategoryButton built from XML that applies the typeface RobotoMapper derives from its
 * attribute set, once the base constructor has run.
 */
package com.veltavo.dsc.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.veltavo.dsc.Utils.RobotoMapper;

public class RobotoCategoryButton extends CategoryButton {
	public RobotoCategoryButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		Typeface tf = RobotoMapper.parseAttributeSet(context, attributeSet);
		setTypeface(tf);
	}
}
