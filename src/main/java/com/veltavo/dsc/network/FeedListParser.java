/*
 * Fetches a feed with a plain HTTP GET inside a WorkContext job and maps the JSON with Gson to a
 * list whose shape ListType decides. The result or the error is then handed to the listener
 * through WorkContext.post. The URL is either given or derived from the type when start runs; the
 * geo-check constructor supplies the content id and region that are formatted into it.
 * enableParallelExecution only has an effect if it is called before start. cancel only suppresses
 * the pending callback; the request itself still runs to completion.
 */
package com.veltavo.dsc.network;

import com.google.gson.Gson;
import com.veltavo.dsc.Utils.Constants;
import com.veltavo.dsc.exceptions.NotAllowedException;
import com.veltavo.dsc.model.ScheduleItemModel;
import com.veltavo.dsc.model.VideoListItemModel;
import com.veltavo.dsc.model.showlist.Objects;
import com.veltavo.dsc.model.videoplayer.Body;
import com.veltavo.dsc.model.videoplayer.Payload;

import fi.vincit.androidutilslib.context.WorkContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches and parses one list feed (or a video's geo policy) in the background and reports on the main thread.
 */
public class FeedListParser {
	/**
	 * The type chooses both the default URL and the JSON shape. The three VIDEO_LIST_ values share
	 * one Contents parse, and GEO_CHECK yields either an empty list or a NotAllowedException.
	 */
	public enum ListType {
		SHOW_LIST_FEATURED,
		VIDEO_LIST_FULL_EPISODES,
		VIDEO_LIST_MOST_RECENT_VIDEOS,
		VIDEO_LIST_SHOW_VIDEOS,
		SCHEDULE_LIST,
		GEO_CHECK
	}

	/**
	 * The list is raw because its element type depends on ListType. Each start calls exactly one
	 * of these methods, unless cancel came first.
	 */
	public interface FeedListParserListener {
		void onFeedParsingCompleted(List list);
		void onParseError(Exception ex);
	}

	// Feed shapes
	private static class ShowList { List<Objects> objects; }
	/**
	 * Used for all three video list types.
	 */
	private static class Contents { List<Body> contents; }
	private static class Schedule { List<ScheduleItemModel> items; }
	/**
	 * Gson leaves an absent key at the primitive default false, so a response without "allowed" is
	 * treated as not allowed.
	 */
	private static class Policy { boolean allowed; }

	private final WorkContext mWorkContext;
	private final ListType mType;
	private final String mUrl;
	private final FeedListParserListener mListener;
	private String mContentId = null;
	private String mRegion = null;
	private boolean mParallel = false;
	/**
	 * The field is volatile so that a cancel made on another thread is seen by the posted
	 * callback.
	 */
	private volatile boolean mCancelled = false;

	public FeedListParser(WorkContext context, ListType type, String url, FeedListParserListener listener) {
		mWorkContext = context;
		mType = type;
		mUrl = url;
		mListener = listener;
	}

	public FeedListParser(WorkContext context, ListType type, String contentId, String region, FeedListParserListener listener) {
		// Passes a null URL so that start falls back to defaultUrl.
		this(context, type, null, listener);
		mContentId = contentId;
		mRegion = region;
	}

	public void enableParallelExecution() {
		mParallel = true;
	}

	// No callback follows a cancel.
	public void cancel() {
		mCancelled = true;
	}

	public void start() {
		// The URL is resolved on the calling thread before the job is queued.
		final String url = mUrl != null ? mUrl : defaultUrl();
		mWorkContext.execute(() -> {
			List list = null;
			Exception error = null;
			try {
				// Every failure is caught here and reported through onParseError: HTTP errors,
				// Gson syntax errors, NotAllowedException and a null field access.
				list = parse(get(url));
			} catch (Exception e) {
				error = e;
			}
			// The results are copied into finals so that the posted lambda can capture them.
			final List l = list;
			final Exception err = error;
			mWorkContext.post(() -> {
				// The check runs at delivery time, so a cancel made after the fetch finished but
				// before the post ran still drops the result.
				if (mCancelled) return;
				if (err != null) mListener.onParseError(err);
				else mListener.onFeedParsingCompleted(l);
			});
		}, mParallel);
	}

	// Read when starting, so an updated app config applies.
	private String defaultUrl() {
		switch (mType) {
			case SHOW_LIST_FEATURED: return Constants.FEED_URL_FEATURED_SHOWS;
			case VIDEO_LIST_FULL_EPISODES: return Constants.FEED_URL_FULL_EPISODES;
			case VIDEO_LIST_MOST_RECENT_VIDEOS: return Constants.FEED_URL_MOST_RECENT_VIDEOS;
			case VIDEO_LIST_SHOW_VIDEOS: return Constants.FEED_URL_SHOW_VIDEOS;
			case SCHEDULE_LIST: return Constants.FEED_URL_SCHEDULE;
			// Reached for GEO_CHECK. The content id fills the first format slot and the region the
			// second.
			default: return String.format(Constants.FEED_URL_GEO_CHECK, mContentId, mRegion);
		}
	}

	/**
	 * An empty body makes fromJson return null; the field access that follows then throws, and
	 * start reports that as a parse error.
	 */
	private List parse(String json) throws Exception {
		Gson gson = new Gson();
		switch (mType) {
			case SHOW_LIST_FEATURED:
				return copy(gson.fromJson(json, ShowList.class).objects);
			case SCHEDULE_LIST:
				return copy(gson.fromJson(json, Schedule.class).items);
			case GEO_CHECK:
				// Throws instead of returning, so a disallowed video reaches the listener as an
				// error rather than as a list.
				if (!gson.fromJson(json, Policy.class).allowed) {
					throw new NotAllowedException("Video " + mContentId + " is not allowed in region " + mRegion);
				}
				return new ArrayList<>();
			default:
				List<VideoListItemModel> items = new ArrayList<>();
				for (Body body : copy(gson.fromJson(json, Contents.class).contents)) {
					// Each entry needs a payload. A single null payload throws and fails the whole
					// list.
					Payload p = body.getPayload();
					items.add(new VideoListItemModel(p.getHref(), p.getThumbnail_url(), VideoListItemModel.bodyToVideoListModelType(body), p.getSeries_title(), p.getEpisode_title()));
				}
				return items;
		}
	}

	private static <E> List<E> copy(List<E> list) {
		// A missing array becomes an empty list, so listeners never receive null on success.
		return list != null ? new ArrayList<>(list) : new ArrayList<>();
	}

	private static String get(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are in milliseconds, so each one waits 15 seconds.
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		try {
			// Integer division keeps only the status class. For example, 404 / 100 = 4, which is
			// not 2, so a 404 throws.
			if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				// read returns -1 at the end of the stream, which ends the loop. The body is
				// decoded as UTF-8 whatever the response header says.
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// The connection is disconnected on every path, including the throw for a non-2xx
			// status.
			c.disconnect();
		}
	}
}
