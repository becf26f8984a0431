// Stand-in for the FreeWheel ad service, which is not rebuilt; answers every request with no ad.
package tv.freewheel.ad;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public class AdManager
{
	public enum Lifecycle { START, RESTART, RESUME, PAUSE, STOP }

	/** ad is null when there is no ad. */
	public interface BannerListener
	{
		void onBanner(View ad);
	}

	public interface PreRollListener
	{
		void onAdStarted();
		void onAdsFinished();
	}

	private final Handler mHandler;
	private Lifecycle mLifecycle = null;

	public AdManager(Context context)
	{
		mHandler = new Handler(context.getMainLooper());
	}

	public void requestBanner(String siteSection, String slotId, final BannerListener listener)
	{
		mHandler.post(() -> listener.onBanner(null));
	}

	public void requestPreRoll(String siteSection, String videoId, final PreRollListener listener)
	{
		mHandler.post(listener::onAdsFinished);
	}

	/** The host activity's lifecycle, passed on by the controllers. */
	public void setLifecycle(Lifecycle lifecycle)
	{
		mLifecycle = lifecycle;
	}
}
