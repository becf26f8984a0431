// Stand-in for the androidutilslib web image view (outside library): an ImageView that loads its image from a URL
// and keeps loaded images in memory by URL.
package fi.vincit.androidutilslib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebImageView extends ImageView {
	private static final ExecutorService sLoader = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "web-image");
		t.setDaemon(true);
		return t;
	});

	private static final LruCache<String, Bitmap> sCache = new LruCache<>(100);

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mUrl = null;

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageURI(final String url) {
		Bitmap cached = url == null ? null : sCache.get(url);
		// The same URL again, not cached yet: its image is on its way.
		if (cached == null && url != null && url.equals(mUrl)) return;
		mUrl = url;
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		setImageDrawable(null);
		if (url == null || url.isEmpty()) return;
		sLoader.execute(() -> {
			Bitmap bitmap = null;
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setConnectTimeout(15000);
				c.setReadTimeout(15000);
				try (InputStream in = c.getInputStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					c.disconnect();
				}
			} catch (Exception e) {
				// No image
			}
			final Bitmap result = bitmap;
			if (result != null) sCache.put(url, result);
			// Only the newest request may set the image; a failed one may be tried again.
			mHandler.post(() -> {
				if (!url.equals(mUrl)) return;
				if (result != null) setImageBitmap(result);
				else mUrl = null;
			});
		});
	}
}
