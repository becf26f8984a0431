// Stand-in for the Adobe AppMeasurement library (outside library): keeps props, eVars, channel and app state and
// records each trackEvents hit in memory with the configured account and server; it sends nothing.
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADMS_Measurement {
	public static class Hit {
		public final String events;
		public final String appState;
		public final String channel;
		public final Map<Integer, String> props;
		public final Map<Integer, String> evars;
		public final String account;
		public final String server;

		Hit(String events, String appState, String channel, Map<Integer, String> props, Map<Integer, String> evars,
				String account, String server) {
			this.events = events;
			this.appState = appState;
			this.channel = channel;
			this.props = props;
			this.evars = evars;
			this.account = account;
			this.server = server;
		}
	}

	private static ADMS_Measurement sInstance;

	private final Map<Integer, String> mProps = new HashMap<>();
	private final Map<Integer, String> mEvars = new HashMap<>();
	private final List<Hit> mHits = new ArrayList<>();
	private String mChannel;
	private String mAppState;
	private String mAccount;
	private String mServer;

	public static synchronized ADMS_Measurement sharedInstance(Context context) {
		return sharedInstance();
	}

	public static synchronized ADMS_Measurement sharedInstance() {
		if (sInstance == null) sInstance = new ADMS_Measurement();
		return sInstance;
	}

	/**
	 * The body is empty here, so no lifecycle data is gathered or sent; in the library,
	 * startActivity and stopActivity drive its lifecycle metrics.
	 */
	public void startActivity(Activity activity) {
	}

	public void stopActivity() {
	}

	public void configureMeasurement(String rsid, String server) {
		mAccount = rsid;
		mServer = server;
	}

	public void setDebugLogging(boolean enabled) {
	}

	public void setProp(int index, String value) {
		mProps.put(index, value);
	}

	public String getProp(int index) {
		return mProps.get(index);
	}

	public void setEvar(int index, String value) {
		mEvars.put(index, value);
	}

	public String getChannel() {
		return mChannel;
	}

	public String getAppState() {
		return mAppState;
	}

	public void clearVars() {
		mProps.clear();
		mEvars.clear();
		mChannel = null;
		mAppState = null;
	}

	public void setAppState(String appState) {
		mAppState = appState;
	}

	public void setChannel(String channel) {
		mChannel = channel;
	}

	public void trackEvents(String events) {
		mHits.add(new Hit(events, mAppState, mChannel, new HashMap<>(mProps), new HashMap<>(mEvars), mAccount, mServer));
	}

	public List<Hit> getHits() {
		return mHits;
	}
}
