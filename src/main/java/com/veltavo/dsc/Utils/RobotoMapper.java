/*
 * Reads android:textStyle from an XML attribute set or from a style resource, and returns the
 * matching Roboto typeface from assets. Both entry points share one static cache, which loads each
 * of the four font files on first use.
 */
package com.veltavo.dsc.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

/** Maps a textStyle (normal, bold, italic, bold|italic) to the bundled Roboto typeface. */
public class RobotoMapper
{
	private static final String[] FONTS = { "Roboto-Regular", "Roboto-Bold", "Roboto-Italic", "Roboto-BoldItalic" };
	private static final Typeface[] sTypefaces = new Typeface[4];
	private static final int[] TEXT_STYLE_ATTR = { android.R.attr.textStyle };

	public static Typeface parseAttributeSet(Context context, AttributeSet attrs)
	{
		if(attrs == null)
			return get(context, Typeface.NORMAL);
		TypedArray a = context.obtainStyledAttributes(attrs, TEXT_STYLE_ATTR);
		int style = a.getInt(0, Typeface.NORMAL);
		// The style int is copied out before recycling, so the TypedArray can go back to the pool
		// before the typeface lookup.
		a.recycle();
		return get(context, style);
	}

	public static Typeface parseResourceId(Context context, int styleResId)
	{
		TypedArray a = context.obtainStyledAttributes(styleResId, TEXT_STYLE_ATTR);
		int style = a.getInt(0, Typeface.NORMAL);
		a.recycle();
		return get(context, style);
	}

	private static synchronized Typeface get(Context context, int style)
	{
		// Masking with BOLD_ITALIC (3) keeps only the bold and italic bits, so the index is always
		// 0..3 in FONTS order; for example, style 3 gives index 3, Roboto-BoldItalic. The method
		// is synchronized, so the check-then-create on a cache slot runs for one caller at a time.
		int i = style & Typeface.BOLD_ITALIC;
		if(sTypefaces[i] == null)
			sTypefaces[i] = Typeface.createFromAsset(context.getAssets(), "fonts/" + FONTS[i] + ".ttf");
		return sTypefaces[i];
	}
}
