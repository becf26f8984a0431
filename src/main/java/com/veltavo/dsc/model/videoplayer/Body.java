/*
 * Holds one Payload, which Gson leaves null when the JSON entry has no payload key.
 */
package com.veltavo.dsc.model.videoplayer;

/** One entry of a video list: a page body or a taxonomy content. */
public class Body
{
	private Payload payload;

	public Payload getPayload() { return payload; }
}
