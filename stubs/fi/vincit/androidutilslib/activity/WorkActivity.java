// Stand-in for the androidutilslib work activity (outside library): a FragmentActivity owning a WorkContext.
package fi.vincit.androidutilslib.activity;

import android.support.v4.app.FragmentActivity;

import fi.vincit.androidutilslib.context.WorkContext;

public class WorkActivity extends FragmentActivity {
	private WorkContext mWorkContext;

	public WorkContext getWorkContext() {
		if (mWorkContext == null) mWorkContext = new WorkContext(this);
		return mWorkContext;
	}
}
