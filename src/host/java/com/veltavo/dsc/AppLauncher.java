/*
 * Resolves the app's launcher activity through the package manager and builds it through the full
 * Robolectric lifecycle. It then advances the main looper so the splash can finish, prints every
 * visible text and writes a PNG of the window. The feed server is started once in a class-level
 * hook before the test, so the activity's HTTP requests reach it through the JVM proxy settings.
 */
package com.veltavo.dsc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches the manifest's launcher activity under Robolectric with the feed
 * stand-in running, lets the splash pass, prints what the screen shows and saves a screenshot.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher
{
	@BeforeClass
	public static void startServers() throws Exception
	{
		Host.startFeedServer();
	}

	@Test
	public void launch() throws Exception
	{
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The MAIN/LAUNCHER intent, limited to this package, resolves to the manifest's launcher
		// entry; if none is declared, info is null and the next line throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Eight seconds of looper time, so the splash and the first feed loads must finish within
		// it, or the screen still shows them.
		Host.idle(8000);
		View screen = activity.getWindow().getDecorView();
		System.out.println("Screen of " + launcher.getSimpleName() + ":");
		for(String text : Host.visibleTexts(screen))
			System.out.println("  " + text);
		// The output path can be overridden with the screenshot system property; a relative path
		// resolves against the working directory.
		String path = System.getProperty("screenshot", "target/screenshot.png");
		Host.screenshot(screen, path);
		System.out.println("Screenshot: " + path);
	}
}
