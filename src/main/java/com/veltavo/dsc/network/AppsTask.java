/*
 * Binds JsonTask to Apps, so a request to the given URL is parsed into an Apps object. The context
 * is passed through unchanged.
 */
package com.veltavo.dsc.network;

import com.veltavo.dsc.model.apps.Apps;

import fi.vincit.androidutilslib.context.WorkContext;
import fi.vincit.androidutilslib.task.JsonTask;

/** Loads the more apps list; callers override onFinishObject. */
public class AppsTask extends JsonTask<Apps> {
	public AppsTask(WorkContext context, String url) {
		super(context, url, Apps.class);
	}
}
