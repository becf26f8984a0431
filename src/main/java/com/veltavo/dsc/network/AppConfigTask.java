/*
 * Binds JsonTask to AppConfig, so a request to the given URL is parsed into an AppConfig. The
 * context is passed through unchanged.
 */
package com.veltavo.dsc.network;

import com.veltavo.dsc.model.appconfig.AppConfig;

import fi.vincit.androidutilslib.context.WorkContext;
import fi.vincit.androidutilslib.task.JsonTask;

/** Loads the app config; callers override onFinishObject. */
public class AppConfigTask extends JsonTask<AppConfig> {
	public AppConfigTask(WorkContext context, String url) {
		super(context, url, AppConfig.class);
	}
}
