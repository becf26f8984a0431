/*
 * Binds JsonTask to VideoPlayerObject, so the feed at the given URL is parsed into that type. The
 * context is passed through unchanged.
 */
package com.veltavo.dsc.network;

import com.veltavo.dsc.model.videoplayer.VideoPlayerObject;

import fi.vincit.androidutilslib.context.WorkContext;
import fi.vincit.androidutilslib.task.JsonTask;

/** Loads a video's feed; callers override onFinishObject. */
public class VideoPlayerFeedTask extends JsonTask<VideoPlayerObject> {
	public VideoPlayerFeedTask(WorkContext context, String url) {
		super(context, url, VideoPlayerObject.class);
	}
}
