/*
 * Holds one page's list of Body entries; the list stays null when the key is absent.
 */
package com.veltavo.dsc.model.videoplayer;

import java.util.List;

public class Pages
{
	private List<Body> body;

	public List<Body> getBody() { return body; }
}
