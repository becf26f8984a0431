// Stand-in for the androidutilslib work context (outside library): runs work in the background and posts results to the main thread.
package fi.vincit.androidutilslib.context;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkContext {
	private static final ExecutorService sSerial = Executors.newSingleThreadExecutor(WorkContext::daemon);
	private static final ExecutorService sParallel = Executors.newCachedThreadPool(WorkContext::daemon);

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public WorkContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	// Serial work runs one job at a time; parallel work runs on its own pool.
	public void execute(Runnable work, boolean parallel) {
		(parallel ? sParallel : sSerial).execute(work);
	}

	public void post(Runnable onMainThread) {
		mHandler.post(onMainThread);
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "work-context");
		t.setDaemon(true);
		return t;
	}
}
