/*
 * Application subclass that exposes itself through a static field and owns a WorkContext shared by
 * background tasks. At launch it starts a geo-IP lookup that fills the static geoRegion when the
 * reply has a "region" value.
 */
package com.veltavo.dsc.application;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltavo.dsc.Utils.Constants;

import fi.vincit.androidutilslib.context.WorkContext;
import fi.vincit.androidutilslib.task.JsonTask;

public class DiscoveryApplication extends Application {
	public static DiscoveryApplication instance;
	// The user's region code from the geo-IP service, or null while unknown.
	public static String geoRegion;

	private WorkContext mWorkContext;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Reset on every process start. Readers see null until the lookup succeeds, and go on
		// seeing null if it fails or the field is missing.
		geoRegion = null;
		mWorkContext = new WorkContext(this);
		// The geo-IP service answers {"region":"us"}
		new JsonTask<JsonObject>(mWorkContext, Constants.FEED_URL_GEO_REGION_QUERY, JsonObject.class) {
			@Override
			protected void onFinishObject(JsonObject result) {
				JsonElement region = result.get("region");
				// The isJsonPrimitive check skips a region given as an object or array, since
				// getAsString could not read it as a single value.
				if (region != null && region.isJsonPrimitive()) geoRegion = region.getAsString();
			}
		}.start();
	}

	public WorkContext getWorkContext() {
		return mWorkContext;
	}
}
