/*
 * Builds a plain-text share chooser for a show, and reads a whole raw resource into a string.
 */
package com.veltavo.dsc.Utils;

import android.content.Context;
import android.content.Intent;

import com.veltavo.dsc.R;
import com.veltavo.dsc.model.showlist.Objects;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ShareUtils
{
	/** A chooser for sharing the show's name and link as plain text. */
	public static Intent createSoMeChooser(Context context, Objects show)
	{
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, show.getName());
		// The name and the link are joined with one space into a single text; string concatenation
		// writes a null value as the text "null".
		share.putExtra(Intent.EXTRA_TEXT, show.getName() + " " + show.getUrl());
		return Intent.createChooser(share, context.getString(R.string.share_chooser_title));
	}

	/** The whole raw resource as UTF-8 text, or null when it cannot be read. */
	public static String readRawResource(Context context, int resId)
	{
		try
		{
			InputStream in = context.getResources().openRawResource(resId);
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Reads in 4 KB chunks and writes only the n bytes actually read, since the last
				// chunk is usually partial.
				byte[] buf = new byte[4096];
				int n;
				while((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
				return out.toString("UTF-8");
			}
			finally
			{
				// The finally block closes the stream even when reading or decoding throws. The
				// outer catch then turns any failure, including a missing resource, into null.
				in.close();
			}
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
