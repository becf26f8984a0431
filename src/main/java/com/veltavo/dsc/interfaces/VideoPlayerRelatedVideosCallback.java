/*
 * Called when a related video is picked, with that video's taxonomy node value and payload.
 */
package com.veltavo.dsc.interfaces;

import com.veltavo.dsc.model.videoplayer.Payload;

public interface VideoPlayerRelatedVideosCallback
{
	void payloadSelected(String taxonomyNodeValue, Payload payload);
}
