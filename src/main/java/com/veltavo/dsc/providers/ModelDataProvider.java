/*
 * Fetches a feed list, hands it to an optional adapter, and keeps a serialized copy on disk so
 * that data can be shown offline or before the server answers. startDataFetch picks the online or
 * offline path. Both load the cache through loadModelData, which trusts it only when the
 * SharedPreferences timestamp and item count are present. The online path also starts a
 * FeedListParser whose callback sets the data, saves it, and falls back to the cache on failure.
 * Schedule feeds additionally get gap placeholders, minute offsets and a per-show next-air-time
 * map, and two static fields cache that schedule list and map across all instances.
 */
package com.veltavo.dsc.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.TypedValue;

import com.veltavo.dsc.R;
import com.veltavo.dsc.Utils.Constants;
import com.veltavo.dsc.Utils.InternetInformation;
import com.veltavo.dsc.Utils.InternetStatus;
import com.veltavo.dsc.Utils.ScheduleDateUtils;
import com.veltavo.dsc.adapters.IModelDataAdapter;
import com.veltavo.dsc.adapters.IScheduleModelDataAdapter;
import com.veltavo.dsc.application.DiscoveryApplication;
import com.veltavo.dsc.model.ScheduleItemModel;
import com.veltavo.dsc.network.FeedListParser;

import fi.vincit.androidutilslib.util.DateTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelDataProvider {
	 /**
     * Name for the SharedPreferences file.
     */
    private static final String PREF_FILE_NAME = "discovery-model-data-cache";
    
    /**
     * Prefix for the per-feed data name, which also becomes the cache file name and the base of
     * both SharedPreferences keys.
     */
    private static final String FEATURED_MODEL_DATA_NAME = "featured";
    private static final String VIDEO_LIST_MODEL_DATA_NAME = "videolist";
    private static final String SHOW_VIDEOS_MODEL_DATA_NAME = "show";
    private static final String SCHEDULED_MODEL_DATA_NAME = "scheduled";
    
    //This is just so that we don't fill the user's device completely
    //if there is very little space, we don't want to try to cache
    //and instead fail.
    private static final int MINIMAL_FREE_SPACE = 100 * 1024 * 1024; // 100MB
    
    //Temporary storage for our serializable schedule list
    private static List<ScheduleItemModel> mSavedScheduleList = new ArrayList<ScheduleItemModel>();
    //Temporary storage for the mapping of show ID -> next upcoming air time
    private static Map<Integer, Time> mSavedShowAirDatesMap = new HashMap<Integer, Time>();
    
    //The name of our data type. This is used for various purposes.
    private String mDataName = null;
    //The key name used in the SharedPreferences bundle to save the data timestamp
    private String mDataTimestampKey = null;
    //The key name used in the SharedPreferences bundle to save the count of items
    private String mDataCountKey = null;
    //Url for fetching user's data
    private String mUrlUserData = null;
    //The owner of the class.
    private IModelDataAdapter mAdapter = null;
    //SharedPreferences bundle for storing our keys.
    private SharedPreferences mModelDataInfo = null;
    //The maximum lifetime for all feeds other than the schedule feed
    private int mDataExpirationTime = Constants.DISCOVERY_DEFAULT_CACHE_LIFETIME_SECONDS;
    //Parser of the class. Used for fetching the data from the server.
    private FeedListParser mParser = null;
    //Is the provider finished?
    private boolean mIsFinished = false;
    //Do we want to execute the parse/save simultaneously with another provider
    private boolean mParallelExecution = false;
    
    //Type of feed that we are parsing
    private FeedListParser.ListType mFeedType;
    
    //Application context
    private Context mContext = null;
    private Context getContext() { return mContext; }
	
    /**
     * Derives the data name from the feed type and the caller's name. For example, SCHEDULE_LIST
     * with "schedule" gives "scheduled-schedule", with keys "scheduled-schedule-timestamp" and
     * "scheduled-schedule-count".
     */
    public ModelDataProvider(FeedListParser.ListType feedType, String dataName, String userFeedUrl, IModelDataAdapter adapter, Context context) {
		mAdapter = adapter;
		mContext = context;
		mFeedType = feedType;
		mUrlUserData = userFeedUrl;
		//Set the data name based on the type of feed
		if(mFeedType == FeedListParser.ListType.VIDEO_LIST_FULL_EPISODES || mFeedType == FeedListParser.ListType.VIDEO_LIST_MOST_RECENT_VIDEOS) {
			mDataName = VIDEO_LIST_MODEL_DATA_NAME + "-" + dataName;
		}
		else if(mFeedType == FeedListParser.ListType.SHOW_LIST_FEATURED) {
			mDataName = FEATURED_MODEL_DATA_NAME + "-" + dataName;
		}
		else if(mFeedType == FeedListParser.ListType.SCHEDULE_LIST) {
			mDataName = SCHEDULED_MODEL_DATA_NAME + "-" + dataName;
			mDataExpirationTime = Constants.DISCOVERY_SCHEDULE_FEED_CACHE_LIFETIME_SECONDS;
		}
		else if(mFeedType == FeedListParser.ListType.VIDEO_LIST_SHOW_VIDEOS) {
			mDataName = SHOW_VIDEOS_MODEL_DATA_NAME + "-" + dataName;
		}
		
		mDataTimestampKey = mDataName + "-timestamp";
		mDataCountKey = mDataName + "-count";
		// All providers share one preferences file and are kept apart only by these
		// data-name-based keys.
		mModelDataInfo = getContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}
	
	
	
	public ModelDataProvider(FeedListParser.ListType feedType, String dataName, IModelDataAdapter adapter, Context context) {
		this(feedType, dataName, null, adapter, context);
	}
	
	/**
	 * Only affects the parser that loadDataWhileOnline creates next, so it must be called before
	 * startDataFetch.
	 */
	public void enableParallelExecution() {
		mParallelExecution = true;
	}
	
	/**
	 * Returns true if the provider has finished. 
	 * @return True if the ModelDataProvider is finished with its execution.
	 */
	public boolean isFinished() {
		return mIsFinished;
	}
	
	/**
	 * Prefetch the small feeds
	 */
	public static void prefetchSmallFeeds(Context context) {
		// Each provider has a null adapter, so it only downloads and caches when the stored
		// timestamp is invalid or the data has expired.
		ModelDataProvider provider = new ModelDataProvider(FeedListParser.ListType.SHOW_LIST_FEATURED, "featuredshows", null, context);
		provider.startDataFetch();
		provider = new ModelDataProvider(FeedListParser.ListType.VIDEO_LIST_MOST_RECENT_VIDEOS, "mostrecent", null, context);
		provider.startDataFetch();
		provider = new ModelDataProvider(FeedListParser.ListType.VIDEO_LIST_FULL_EPISODES, "fullepisodes", null, context);
		provider.startDataFetch();
	}
	
	/**
	 * Prefetch the schedule feed.
	 */
	public static void prefetchScheduleFeed(Context context) {
		ModelDataProvider provider = new ModelDataProvider(FeedListParser.ListType.SCHEDULE_LIST, "schedule", null, context);
		//Let this feed's parse run in parallel with other providers
		provider.enableParallelExecution();
		provider.startDataFetch();
	}
	
	/**
	 * Initiates the fetching of data. If the user has an internet connection, the server is contacted.
	 * If the data is cached and still valid, it is immediately set to the owner, otherwise the server is contacted
	 * and the content is inspected. If the data on the server is not good enough, the app determines whether it can
	 * still use cached data and if it can, it is sent back to the adapter. If no cached data is available, and
	 * the server did not supply any data, the internet status is set to offline.
	 * 
	 * If, however, the user does not have an internet connection, the cache is checked for validity. If the cache is invalid
	 * or unavailable, nothing is sent to the adapter, otherwise it sends the cached data to the adapter.
	 */
	public void startDataFetch() {
		if(InternetInformation.isOnline(getContext()) == true) {
        	loadDataWhileOnline();
        }
        else {
        	loadDataWhileOffline();
        }
	}
	
	/**
	 * Acts only on a parser that was created; a provider served from cache has none and is left
	 * unchanged.
	 */
	public void cancelDataFetch() {
		if(mParser != null) {
			mParser.cancel();
			mIsFinished = false;
		}
	}
	
	private void loadDataWhileOnline() {
		// Final so the parser callback can fall back to it. It may hold expired data, which is
		// still preferred over marking the app offline.
		final List cachedList;
		
        // With no adapter, the fetch runs only when the cache is missing or stale; with an adapter
        // it always proceeds, so the adapter gets data.
        if(mAdapter != null || isDataTimestampInvalid() || isDataExpired()) {
        	cachedList = loadModelData();
        	
        	// A fresh cache is served directly and the network is skipped; an expired or missing
        	// cache falls through to a server fetch.
        	if(cachedList != null && isDataExpired() == false) {
        		setData(cachedList);    		
        		mIsFinished = true;
        	}
        	else {
		        mParser = new FeedListParser(DiscoveryApplication.instance.getWorkContext(), mFeedType, mUrlUserData, new FeedListParser.FeedListParserListener() {
		        	@Override
		        	public void onFeedParsingCompleted(List list) {
		        		// A null or empty result is treated like a failure: cached items are used
		        		// if any exist, otherwise the app is marked offline.
		        		if(list == null || list.size() == 0) {
		        			if(cachedList != null && cachedList.size() > 0) {
		        				setData(cachedList);
		        			}
		        			else {
		        				//Internet is not available, show error/message.
		        				InternetStatus.setOffline(getContext());
		        			}
		        			mIsFinished = true;        			
		        		}
		        		else {
		        			// Schedule processing runs before setData and saveModelData, so both
		        			// the adapter and the cache get the placeholder items and minute
		        			// offsets.
		        			if(mFeedType == FeedListParser.ListType.SCHEDULE_LIST) {
		        				doScheduleChecks(list);
		        			}
		        			
		        			setData(list);        													
		        			saveModelData(list);
		        			mIsFinished = true;
		        			InternetStatus.setOnline();
		        		}
		        	}
		        	@Override
		        	public void onParseError(java.lang.Exception ex) {
		        		if(cachedList != null && cachedList.size() > 0) {
		        			setData(cachedList);
		        		}
		        		else {
		        			InternetStatus.setOffline(getContext());
		        		}
		        		mIsFinished = true;
		        	}
		        });
		        
		        if(mParallelExecution) {
					mParser.enableParallelExecution();
				}
		        mParser.start();
	        }
        }
	}

    /**
     * Generates a complete mapping of all the upcoming show IDs to their next air dates, as long as that air date
     * is after the current time.
     * 
     * @param list The full schedule list
     * @return The upcoming show map
     */
    private Map<Integer, Time> populateShowAirDatesMap(List<ScheduleItemModel> list) {
    	//If our last map is not empty and the data has not expired, return our cached value.
    	if(!mSavedShowAirDatesMap.isEmpty() && !isDataExpired()) {
    		// While the saved map is non-empty and unexpired, it is returned as is and the list
    		// argument is not looked at.
    		return mSavedShowAirDatesMap;
    	}
    	//If, however, the list is null or empty, we will also return null;
    	else if(list == null || list.isEmpty()) {
    		return null;
    	}
    	
    	//In any other case, calculate our values from scratch and store them in the cache
    	Map<Integer, Time> upcomingShowsMap = new HashMap<Integer, Time>();
    	Time currentTime = ScheduleDateUtils.getCurrentTime();
        
        for(int i = 0; i < list.size(); i++) {
        	ScheduleItemModel it = list.get(i);
        	        	
        	    		
        	//Air time of this item, a candidate for the mapping of air times
        	Time aTime = ScheduleDateUtils.parseGmtTime(it.getGmtBroadcastDate()); 		
    		Integer showId = null;
    		
    		//We want to make sure that the show id's are actually numeric values
    		try {
    			//In some cases we have a show ID that is not a number. In this case
    			//we want to discard the entire entry so that we don't cause problems
    			//for the user.
    			showId = Integer.parseInt(it.getShowId());
    		}
    		catch(NumberFormatException ex) {
    			// Non-numeric IDs are skipped, including the empty ID given to placeholder items.
    			continue;
    		}
    		// Keeps the earliest future air time per show. For example, with the current time at
    		// 20:00, show 12 listed at 21:00 and 22:00 keeps 21:00, and a 19:00 listing is ignored
    		// as past.
    		if((upcomingShowsMap.get(showId) == null || aTime.before(upcomingShowsMap.get(showId))) && aTime.after(currentTime)) {
	    		upcomingShowsMap.put(showId, aTime);
	    	}
    	}
        mSavedShowAirDatesMap = upcomingShowsMap;
		return upcomingShowsMap;
	}
    
    
    /**
     * Check that the schedule is valid and contiguous
     * 
     * @param list The full schedule list
     */
    private void doScheduleChecks(List<ScheduleItemModel> list) {
    	// Placeholders are inserted first so the cumulative minutes include the gaps. The list
    	// must be non-empty, because calculateCumulativeTimes reads its first element.
    	processTimes(list);
    	calculateCumulativeTimes(list);
	}
    
    /**
     * Create an item that indicates what content time range
     * has no information available.
     * 
     * @param prevItemEndTime Time that the last item ended
     * @param index Index of the current item
     * @param currentItemStartTime Time of the next item
     */
    private ScheduleItemModel createNoContentAvailableItem(Time prevItemEndTime, int index, Time currentItemStartTime) {
    	ScheduleItemModel placeholderItem = new ScheduleItemModel();
    	placeholderItem.setDisplayDescription(getContext().getResources().getString(R.string.schedule_view_no_information_available));
    	placeholderItem.setDisplayEpisodeTitle(getContext().getResources().getString(R.string.schedule_view_no_information_available));
    	placeholderItem.setDisplayTitle(getContext().getResources().getString(R.string.schedule_view_no_information_available));
    	placeholderItem.setParentalRating("");
    	placeholderItem.setShowId("");
    	// Converts the gap from milliseconds to minutes. For example, 20:00 to 20:45 is 2,700,000
    	// ms, giving a slot of 45; the placeholder starts at the previous end time.
    	long timeDifference = currentItemStartTime.toMillis(false) - prevItemEndTime.toMillis(false);
    	timeDifference /= 1000 * 60;
    	placeholderItem.setSlotLength(timeDifference);
    	placeholderItem.setGmtBroadcastDate(prevItemEndTime.format3339(false));
    	return placeholderItem;
    }
    
	/**
	 * Offsets start at the first item's minute past the hour. A first item at 20:15 gets 15, and
	 * with 30-minute slots the next items get 45 and 75. Since 75 % 60 = 15, that item gets a
	 * pixel offset for 15 minutes, while a multiple of 60 gets none.
	 */
	private void calculateCumulativeTimes(List<ScheduleItemModel> list) {
    	int cumulativeTime = 0;
    	Time startTime = ScheduleDateUtils.parseGmtTime(list.get(0).getGmtBroadcastDate());
    	cumulativeTime = startTime.minute;
    	for (ScheduleItemModel model : list) {
			model.setMinutesFromFirst(cumulativeTime);
			if (cumulativeTime % 60 != 0) {
				model.setPixelDifferenceFromLastHour((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (cumulativeTime % 60) * Constants.SCHEDULE_SP_PER_MINUTE, getContext().getResources().getDisplayMetrics()));
			}
			cumulativeTime += model.getSlotLength().intValue();
		}
	}

	/**
	 * Tracks where the previous item ended, and any later start is filled with a placeholder. For
	 * example, an item at 20:00 lasting 30 minutes followed by one at 21:00 gets a 30-minute
	 * placeholder inserted at 20:30.
	 */
	private void processTimes(List<ScheduleItemModel> list) {
    	if(!list.isEmpty()) {
	    	ScheduleItemModel firstItem = list.get(0);
	    	ScheduleItemModel it = null;
	    	Time prevItemEndTime = ScheduleDateUtils.parseGmtTime(firstItem.getGmtBroadcastDate());
			Time currentItemStartTime = null;
	    	for(int i = 0; i < list.size(); i++) {
	    		it = list.get(i);
	    		currentItemStartTime = ScheduleDateUtils.parseGmtTime(it.getGmtBroadcastDate());
	    		if(currentItemStartTime.after(prevItemEndTime)) {
	    			ScheduleItemModel placeholderItem = createNoContentAvailableItem(prevItemEndTime, i, currentItemStartTime);
	    			// Inserting at i shifts the current item to i+1. The increment points i back
	    			// at it, so its own end time is used below and the next loop step moves past
	    			// it.
	    			list.add(i, placeholderItem);
	    			i++;
	    		}
	    		// The parsed start Time object is reused as the running end time and advanced by
	    		// the slot length. normalize carries the minutes into hours and days, e.g. 20:50
	    		// plus 30 becomes 21:20.
	    		prevItemEndTime = currentItemStartTime;
	    		prevItemEndTime.minute += it.getSlotLength().intValue();
	    		prevItemEndTime.normalize(false);
	    	}
    	}
	}
	
	/**
	 * Called when the user is not connected to the internet. All checks for timestamp validity
	 * are the same as they would be while online, except that no new connection to the server
	 * will be established, and therefore all the items in the cache will be sent to the owner.
	 */
	private void loadDataWhileOffline() {
		final List cachedList;
		
        // Without an adapter, nothing is loaded offline and mIsFinished stays false.
        if(mAdapter != null) {
        	cachedList = loadModelData();
        	if(cachedList != null) {
        		setData(cachedList);
        	}
        	mIsFinished = true;
        }
	}
	
	private void setData(List list) {
		if(mAdapter != null) {
			mAdapter.setModelList(list);
		}
		// The map is rebuilt or reused on every schedule delivery, but only adapters implementing
		// IScheduleModelDataAdapter receive it.
		if(mFeedType == FeedListParser.ListType.SCHEDULE_LIST) {
			Map<Integer, Time> map = populateShowAirDatesMap(list);
			if ( mAdapter instanceof IScheduleModelDataAdapter )
			{
				( (IScheduleModelDataAdapter )mAdapter).setShowAirDatesMap( map );
			}
		}
	}
	
	/**
	 * A zero timestamp means nothing was saved, and a timestamp later than now means the clock is
	 * behind the save time; either way the cache is rejected.
	 */
	private boolean isDataTimestampInvalid() {
		long timestamp = mModelDataInfo.getLong(mDataTimestampKey, 0);
    	long curTime = DateTime.getCurrentTime();
        if(timestamp == 0 || timestamp > curTime) {
        	//Either timestamp has never been set, or current system time
        	//is before the timestamp. Both are signs of an incorrect timestamp.
        	return true;
        }
       	return false;
	}
	
	/**
	 * For example, data saved at 1000 with a lifetime of 300 is expired at any current time above
	 * 1300. A missing timestamp reads as 0, so it counts as expired once the current time passes
	 * the lifetime.
	 */
	private boolean isDataExpired() {
		long timestamp = mModelDataInfo.getLong(mDataTimestampKey, 0);
    	long curTime = DateTime.getCurrentTime();
    	
    	if((curTime) > (timestamp + mDataExpirationTime)) {
    		return true;
    	}
        return false;
	}
	
	/**
	 * Requires a valid timestamp, a positive count and an existing file; otherwise the keys and
	 * files are removed and null is returned. Expiry is only checked for the in-memory schedule
	 * copy, so callers decide whether stale data is usable.
	 */
	private List loadModelData() {
    	List modelList;
    	final File inputFile; //The file that we will load from
    	final long dataCount; //The number of items we are expecting to receive
    	
    	if(isDataTimestampInvalid() == true) {
    		return null;
    	}
		dataCount = mModelDataInfo.getLong(mDataCountKey, 0);
		//Check all cache folders for a file for our model data.
		inputFile = getInputFile();
    	//If the staleness checks passed, everything is loaded.
		if(isDataTimestampInvalid() == false && dataCount > 0 && inputFile != null) {
			modelList = null;
			
			//Identify how the array list needs to be initialized
			if(mFeedType == FeedListParser.ListType.VIDEO_LIST_FULL_EPISODES || mFeedType == FeedListParser.ListType.VIDEO_LIST_MOST_RECENT_VIDEOS || mFeedType == FeedListParser.ListType.VIDEO_LIST_SHOW_VIDEOS) {
				modelList = new ArrayList<>();
			}
			else if(mFeedType == FeedListParser.ListType.SHOW_LIST_FEATURED) {
				modelList = new ArrayList<>();
			}
			else if(mFeedType == FeedListParser.ListType.SCHEDULE_LIST) {
				// Returns the shared static list itself rather than rereading the file.
				if(mSavedScheduleList.isEmpty() || isDataExpired()) {
					modelList = new ArrayList<>();
				}
				else {
					return mSavedScheduleList;
				}
			}
		}
		else {
			removeSavedModelData();
	    	return null;
		}
		
	    //Create the input stream for our cache file
	    try(FileInputStream fis = new FileInputStream(inputFile)) {
	    	ObjectInputStream in = new ObjectInputStream(fis);
	    	//For every data item in our cache, read the item from the file
	    	//and store the item in the list
	    	for(int i = 0; i < dataCount; i++) {
	        	Object obj = in.readObject();
	        	modelList.add(obj);
	    	}
	    }
	    catch(Exception ex) {
	    	removeSavedModelData();
	    	return null;
	    }
		
		if(mFeedType == FeedListParser.ListType.SCHEDULE_LIST) {
			//Save the schedule list in case we use it again
			mSavedScheduleList = modelList;
		}
	    return modelList;
    }
	
	/**
	 * Old keys and files are removed first, so a file left in the other cache directory cannot be
	 * paired with the new keys. The keys are then committed and the file written, and a write
	 * failure removes the keys and the file again.
	 */
	private void saveModelData(List dataList) {
		SharedPreferences.Editor ed;
		final File saveDir;
    	if(dataList == null || dataList.size() == 0) {
    		return;
    	}
    	if(mFeedType == FeedListParser.ListType.SCHEDULE_LIST) {
			//Save the schedule list in case we use it again
			mSavedScheduleList = dataList;
		}
    	removeSavedModelData();
    	saveDir = getSaveDirectory();
    	// If neither cache directory qualifies, nothing is saved and the earlier cache stays
    	// deleted.
    	if(saveDir == null) {
    		return;
    	}
    	ed = mModelDataInfo.edit();
    	//Store the time stamp and count value before writing the cache file
    	ed.putLong(mDataTimestampKey, DateTime.getCurrentTime());
   		ed.putLong(mDataCountKey, dataList.size());
        ed.commit();
        String filePath = constructFileName(saveDir, mDataName);
        File file = new File(filePath);
        //Create the output streams for our cache file
        try(FileOutputStream fos = new FileOutputStream(filePath)) {
            ObjectOutputStream out = new ObjectOutputStream(fos);
            for(int i = 0; i < dataList.size(); i++) {
            	out.writeObject(dataList.get(i));
            }
            out.flush();
            out.close();
        } catch (Exception ex) {
        	//Something went wrong with our file save, so remove index
        	//keys and file
        	ed.remove(mDataTimestampKey);
        	ed.remove(mDataCountKey);
        	ed.commit();
        	file.delete();
        }
	}
	
	/**
	 * Deletes from both the internal and external caches, because getInputFile may read from
	 * either.
	 */
	private void removeSavedModelData() {
		SharedPreferences.Editor ed;
		
    	ed = mModelDataInfo.edit();
        
        ed.remove(mDataTimestampKey);
        ed.remove(mDataCountKey);
        
        ed.commit();
        //Remove all cache data for this type from
        //internal and external cache
        
        File internalCacheDir = getContext().getCacheDir();
        File internalCacheFile = getCacheFile(internalCacheDir);
        //Then check for our external cache
        File externalCacheDir = getContext().getExternalCacheDir();
        File externalCacheFile = getCacheFile(externalCacheDir);
        // Each deletion requires the directory to be writable and the file to exist; getCacheFile
        // returns null for a missing file.
        if(internalCacheDir != null && internalCacheDir.canWrite() && internalCacheFile != null) {
        	internalCacheFile.delete();
        }
        if(externalCacheDir != null && externalCacheDir.canWrite() && externalCacheFile != null) {
        	externalCacheFile.delete();
        }
	}
	
	private File getCacheFile(File cacheDir) {
		File cacheFile = null;
		
		if(cacheDir != null) {
        	String filePath = constructFileName(cacheDir, mDataName);
        	cacheFile = new File(filePath);
        	if(cacheFile.exists() == false) {
        		cacheFile = null;
        	}
        }
		return cacheFile;
	}
	
	/**
	 * The internal cache wins when it is readable and holds the file; the external cache is used
	 * only as a fallback, otherwise the result is null.
	 */
	private File getInputFile() {
		//First we want to check our internal cache
        File internalCacheDir = getContext().getCacheDir();
        File internalCacheFile = getCacheFile(internalCacheDir);
        //Then check for our external cache
        File externalCacheDir = getContext().getExternalCacheDir();
        File externalCacheFile = getCacheFile(externalCacheDir);
        
        if(internalCacheDir == null || internalCacheDir.canRead() == false || internalCacheFile == null) {
        	if(externalCacheDir != null && externalCacheDir.canRead() && externalCacheFile != null) {
        		internalCacheFile = externalCacheFile;
        	}
        	else {
        		internalCacheFile = null;
        	}
        }
		return internalCacheFile;
	}
	
	private File getSaveDirectory() {
		File internalCacheDir = getContext().getCacheDir();
        File externalCacheDir = getContext().getExternalCacheDir();
        
		// A directory needs strictly more free space than MINIMAL_FREE_SPACE, which is 100 MB.
		if(internalCacheDir != null && internalCacheDir.canWrite() && internalCacheDir.getFreeSpace() > MINIMAL_FREE_SPACE) {
			//If our internal cache is writable, we will prefer that
			return internalCacheDir;
		}
		else if(externalCacheDir != null && externalCacheDir.canWrite() && externalCacheDir.getFreeSpace() > MINIMAL_FREE_SPACE) {
			//Otherwise, if our external cache is writable, we will prefer that
			return externalCacheDir;
		}
		return null;
	}
	
	/**
	 * Builds "<dir>/<data name>" from mDataName.
	 */
	private String constructFileName(File dir, String dataName) {
		String filePath = dir.getAbsolutePath();
		filePath += "/";
		filePath += mDataName;
		
		return filePath;
	}
}
