/*
 * Serves as the root type that VideoPlayerFeedTask passes to JsonTask: a content status, a node
 * value and the list of Pages, with absent keys left null.
 */
package com.veltavo.dsc.model.videoplayer;

import java.util.List;

/** The video feed of one href: its taxonomy node and its pages. */
public class VideoPlayerObject
{
	private String content_status;
	private String node_value;
	private List<Pages> pages;

	public String getContent_status() { return content_status; }
	public String getNode_value() { return node_value; }
	public List<Pages> getPages() { return pages; }
}
