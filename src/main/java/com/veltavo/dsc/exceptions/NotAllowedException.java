/*
 * Checked exception carrying a message, so callers must catch or declare it.
 */
package com.veltavo.dsc.exceptions;

/** The video's policy does not allow playback in the user's region. */
public class NotAllowedException extends Exception
{
	public NotAllowedException(String message)
	{
		super(message);
	}
}
